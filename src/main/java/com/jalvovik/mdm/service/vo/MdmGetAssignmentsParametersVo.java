/*
 * Builds a SOAP parameter object carrying a stop code and a sort-area-or-location value. The
 * setters call addProperty directly with no backing fields, so nothing can be read back, and null
 * is passed through.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetAssignmentsParametersVo extends MdmSoapObject implements ValueObject{
    
    private static final String STOP_CODE_PROPERTY = "stopCode";
    
    private static final String SORT_AREA_OR_LOCATION_CODE_PROPERTY = "sortAreaCodeOrStopLocation";
    
   private static final String METHOD_NAME = "mdmGetAssignmentsParametersVo";
   
  public MdmGetAssignmentsParametersVo() {
      super(METHOD_NAME);
      this.namespace = "";
  }

  public void setSortAreaCodeOrStopLocation(String sortAreaCodeOrStopLocation){
      addProperty(SORT_AREA_OR_LOCATION_CODE_PROPERTY, sortAreaCodeOrStopLocation);
  }
  
  public void setStopCode(String stopCode){
      addProperty(STOP_CODE_PROPERTY, stopCode);
  }

}
