/*
 * Holds one parsed event-log record returned by the check-event-log-data call.
 * MdmCheckEventLogDataResponse fills it through the setters and uses the public key constants here
 * as the reply's element names. The class is plain get/set state, and its setters never call
 * addProperty, even though it extends MdmSoapObject.
 */
package com.jalvovik.mdm.service.vo;

import java.util.List;

/* Value Object for service call checkEventLogData
 */
public class MdmCheckEventLogDataVo extends MdmSoapObject implements ValueObject
{
	/**
	 * Operation name passed to the superclass. The public constants below are instead the element
	 * names read from each reply record.
	 */
	private static final String METHOD_NAME = "checkEventLogData";

	/**
	 * Public because MdmCheckEventLogDataResponse reads reply fields by these names, so changing a
	 * value changes which reply element is read.
	 */
	public static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";

	public static final String DATA_ENTRY_METHOD_PROPERTY = "dataEntryMethod";

	public static final String ORIGINATING_STOP_PROPERTY = "originatingStop";

	public static final String MODIFIED_BY_USER_PROPERTY = "modifiedByUser";

	/**
	 * vehicleCode is read into equipmentCode and locationCode into stopLocationCode, so the field
	 * names and key names differ.
	 */
	public static final String VEHICLE_CODE_PROPERTY = "vehicleCode";

	public static final String LOCATION_CODE_PROPERTY = "locationCode";

	public static final String EVENT_MSG_PROPERTY = "eventMessage";

	public static final String SORT_AREA_CODE_PROPERTY = "sortAreaCode";

	/**
	 * The event type key is eventType, while the field it fills is eventTypeCode.
	 */
	public static final String EVENT_TYPE_CODE_PROPERTY = "eventType";

	public static final String STOP_CODE_PROPERTY = "stopCode";
	
	public static final String HAS_ATTACHMENT = "hasAttachment";

	private String modifiedByUser;

	private String originatingStop;

	private String dataEntryMethod;

	private String trackingNumber;

	private String stopLocationCode;

	private String equipmentCode;

	private String stopCode;
	
	private String sortAreaCode;
	
	private String eventTypeCode;
	
	/**
	 * A primitive boolean, so it is false until setHasAttachment runs.
	 */
	private boolean hasAttachment;
	
	private String eventMessage;
	
	/**
	 * Backs both the TrackingNumList and the TrackingNumbers accessor pairs, so a value set
	 * through one is seen through the other. It stays null unless one of those setters is called.
	 */
	private List<String> trackingNumList;
	
	public String getTrackingNumber()
	{
		return trackingNumber;
	}

	public void setTrackingNumber(String trackingNumber)
	{
		this.trackingNumber = trackingNumber;
	}

	public String getModifiedByUser()
	{
		return modifiedByUser;
	}

	public void setModifiedByUser(String modifiedByUser)
	{
		this.modifiedByUser = modifiedByUser;
	}

	public String getOriginatingStop()
	{
		return originatingStop;
	}

	public void setOriginatingStop(String originatingStop)
	{
		this.originatingStop = originatingStop;
	}

	public String getDataEntryMethod()
	{
		return dataEntryMethod;
	}

	public void setDataEntryMethod(String dataEntryMethod)
	{
		this.dataEntryMethod = dataEntryMethod;
	}

	public List<String> getTrackingNumList()
	{
		return trackingNumList;
	}

	public void setTrackingNumList(List<String> trackingNumList)
	{
		this.trackingNumList = trackingNumList;
	}

	public String getEventTypeCode()
	{
		return eventTypeCode;
	}

	public void setEventTypeCode(String eventTypeCode)
	{
		this.eventTypeCode = eventTypeCode;
	}

	public String getSortAreaCode()
	{
		return sortAreaCode;
	}

	public void setSortAreaCode(String sortAreaCode)
	{
		this.sortAreaCode = sortAreaCode;
	}
	

	public List<String> getTrackingNumbers()
	{
		return trackingNumList;
	}

	public void setTrackingNumbers(List<String> trackingNumList)
	{
		this.trackingNumList = trackingNumList;
	}

	public String getStopLocationCode()
	{
		return stopLocationCode;
	}

	public void setStopLocationCode(String stopLocationCode)
	{
		this.stopLocationCode = stopLocationCode;
	}

	public String getEquipmentCode()
	{
		return equipmentCode;
	}

	public void setEquipmentCode(String equipmentCode)
	{
		this.equipmentCode = equipmentCode;
	}

	/**
	 * The namespace is set to the empty string after super, as in the parameter objects in this
	 * package.
	 */
	public MdmCheckEventLogDataVo()
	{
		super(METHOD_NAME);
		this.namespace = "";
	}

	public String getStopCode()
	{
		return stopCode;
	}

	public void setStopCode(String stopCode)
	{
		this.stopCode = stopCode;
	}
	
	public String getEventMessage()
	{
		return eventMessage;
	}

	public void setEventMessage(String eventMessage)
	{
		this.eventMessage = eventMessage;
	}

	public boolean isHasAttachment()
	{
		return hasAttachment;
	}

	public void setHasAttachment(boolean hasAttachment)
	{
		this.hasAttachment = hasAttachment;
	}
}
