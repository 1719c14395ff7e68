/*
 * Builds the parameter object for the mdmCheckEventLogDataParametersVo SOAP call, which checks
 * event-log data for a set of tracking numbers. Each setter forwards its value straight to the
 * inherited addProperty without keeping a field. setTrackingNumberData adds one trackingNumberData
 * property per array element, in array order.
 */
package com.jalvovik.mdm.service.vo;

/* Value Object for service call checkeventlogdata
 */
public class MdmCheckEventLogDataParametersVo extends MdmSoapObject implements ValueObject
{
	private static final String CURRENT_STOP_PROPERTY = "currentStop";

	private static final String VEHICLE_PROPERTY = "vehicle";

	private static final String TRACKING_NUMBER_DATA_PROPERTY = "trackingNumberData";

	private static final String SORT_AREA_PROPERTY = "sortArea";

	private static final String STOP_LOCATION_PROPERTY = "stopLocation";

	private static final String EVENT_TYPE_PROPERTY = "eventType";

	private static final String DRIVER_TASK_ID_PROPERTY = "driverTaskId";

	private static final String METHOD_NAME = "mdmCheckEventLogDataParametersVo";

	private MdmCheckEventLogDataVo eventLogDataRecords;

	public void setEventType(String eventType)
	{
		this.addProperty(EVENT_TYPE_PROPERTY, eventType);
	}

	public MdmCheckEventLogDataParametersVo()
	{
		super(METHOD_NAME);
		this.namespace = "";
	}

	public void setEventLogDataRecords(MdmCheckEventLogDataVo checkEventLogDataVo)
	{
		this.eventLogDataRecords = checkEventLogDataVo;
	}

	/**
	 * A null array throws NullPointerException in the for-each, and an empty array adds no
	 * trackingNumberData property at all. For example, {"A","B"} makes two addProperty calls, both
	 * named trackingNumberData.
	 */
	public void setTrackingNumberData(String[] trackingNumberData)
	{
		for (String trackingNumber : trackingNumberData)
		{
			this.addProperty(TRACKING_NUMBER_DATA_PROPERTY, trackingNumber);
		}
	}

	public void setSortArea(String sortArea)
	{
		this.addProperty(SORT_AREA_PROPERTY, sortArea);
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

	public void setDriverTaskId(String driverTaskId)
	{
		this.addProperty(DRIVER_TASK_ID_PROPERTY, driverTaskId);
	}
}
