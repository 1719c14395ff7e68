/*
 * Builds the parameter object for the mdmCheckPackageDataParametersVo SOAP call. As in the
 * event-log variant, setters pass values straight to the inherited addProperty and keep no fields.
 * Tracking numbers become one trackingNumberData property per element.
 */
package com.jalvovik.mdm.service.vo;

/**
 * Value Object for service call checkpackagedata
 */
public class MdmCheckPackageDataParametersVo extends MdmSoapObject implements ValueObject
{
	private static final String STOP_LOCATION_PROPERTY = "stopLocation";

	private static final String OUTER_SORT_AREA_PROPERTY = "outerSortArea";

	private static final String INNER_SORT_AREA_PROPERTY = "innerSortArea";

	private static final String VEHICLE_PROPERTY = "vehicle";

	private static final String CURRENT_STOP_PROPERTY = "currentStop";

	private static final String TRACKING_NUMBER_DATA_PROPERTY = "trackingNumberData";
	

	private static final String METHOD_NAME = "mdmCheckPackageDataParametersVo";

	private MdmCheckPackageDataVo packageDataRecords;

	public MdmCheckPackageDataParametersVo()
	{
		super(METHOD_NAME);
		this.namespace = "";
	}

	/**
	 * @param packageDataRecords the {@code MdmCheckPackageDataVo} to set
	 */
	public void setpackageDataRecords(MdmCheckPackageDataVo packageDataRecords)
	{
		this.packageDataRecords = packageDataRecords;
	}

	/**
	 * A null array adds one trackingNumberData property with a null value instead of failing in
	 * the loop, and an empty array adds none. So {} yields zero such properties and null yields
	 * one.
	 */
	public void setTrackingNumberData(String[] trackingNumberData)
	{
		if(trackingNumberData != null)
		{
			for (String trackingNumber : trackingNumberData)
			{
				this.addProperty(TRACKING_NUMBER_DATA_PROPERTY, trackingNumber);
			}
		}else{
			this.addProperty(TRACKING_NUMBER_DATA_PROPERTY, null);
		}
	}

	/**
	 * Inner and outer sort areas are separate properties, and either can be set without the other.
	 */
	public void setInnerSortArea(String innerSortArea)
	{
		this.addProperty(INNER_SORT_AREA_PROPERTY, innerSortArea);
	}

	public void setOuterSortArea(String outerSortArea)
	{
		this.addProperty(OUTER_SORT_AREA_PROPERTY, outerSortArea);
	}
	
	public void setStopLocation(String stopLocation)
	{
		this.addProperty(STOP_LOCATION_PROPERTY, stopLocation);
	}
	
	public void setCurrentStop(String currentStop)
	{
		this.addProperty(CURRENT_STOP_PROPERTY, currentStop);
	}
	
	public void setVehicle(String vehicle)
	{
		this.addProperty(VEHICLE_PROPERTY, vehicle);
	}

	
}
