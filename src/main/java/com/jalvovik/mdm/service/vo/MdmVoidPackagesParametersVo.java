/*
 * Builds the parameters of a void-packages request as a SOAP object: the constructor names the
 * element and sets the namespace, and each setter adds one named property through addProperty
 * inherited from MdmSoapObject. Nothing is kept in fields, so there are no getters, and each key
 * is written as a literal equal to its private constant.
 */
package com.jalvovik.mdm.service.vo;

public class MdmVoidPackagesParametersVo
  extends MdmSoapObject
  implements ValueObject
{
  private static final String METHOD_NAME = "mdmVoidPackageParametersVo";
  private static final String TRACKING_NUMBER_DATA_PROPERTY = "trackingNumberData";
  private static final String INNER_SORT_AREA_PROPERTY = "innerSortArea";
  private static final String OUTER_SORT_AREA_PROPERTY = "outerSortArea";
  private static final String STOP_LOCATION_PROPERTY = "stopLocation";
  private static final String CURRENT_STOP_PROPERTY = "currentStop";
  private static final String VEHICLE_PROPERTY = "vehicle";
  private static final String TRACKING_NUMBER_PREFIX_PROPERTY = "trackingNumberPrefix";
  
  public MdmVoidPackagesParametersVo()
  {
    super("mdmVoidPackageParametersVo");
    // The namespace is assigned after super returns, so it replaces whatever the superclass
    // constructor set with an empty string.
    this.namespace = "";
  }
  
  public void setTrackingNumberData(String[] trackingNumbers)
  {
    // One trackingNumberData property is added per element under the same name, so three numbers
    // give three entries; an empty array adds none and a null array throws NullPointerException.
    for (String tn : trackingNumbers) {
      addProperty("trackingNumberData", tn);
    }
  }
  
  public void setTrackingNumberPrefix(String trackingNumberPrefix)
  {
    addProperty("trackingNumberPrefix", trackingNumberPrefix);
  }
  
  public void setInnerSortArea(String innerSortArea)
  {
    addProperty("innerSortArea", innerSortArea);
  }
  
  public void setOuterSortArea(String outerSortArea)
  {
    addProperty("outerSortArea", outerSortArea);
  }
  
  public void setStopLocation(String stopLocation)
  {
    addProperty("stopLocation", stopLocation);
  }
  
  public void setCurrentStop(String currentStop)
  {
    addProperty("currentStop", currentStop);
  }
  
  public void setVehicle(String vehicle)
  {
    addProperty("vehicle", vehicle);
  }
}
