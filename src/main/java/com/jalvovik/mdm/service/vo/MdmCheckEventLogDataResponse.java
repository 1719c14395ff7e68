/*
 * Turns the SOAP reply of the check-event-log-data call into a list of MdmCheckEventLogDataVo
 * records. The constructor lets MdmMessageResponse take the raw soapObject and then parses it at
 * once, so checkEventLogDataVo only returns a list built at construction. Parsing finds the
 * checkEventLogDataResults child and reads each of its children's primitive fields by the public
 * key constants of MdmCheckEventLogDataVo.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/* Response for service call checkEventLogData
 */
public class MdmCheckEventLogDataResponse extends MdmMessageResponse
{
	private static final String CHECK_EVENT_LOG_DATA_PROPERTY = "checkEventLogDataResults";

	private static final String EVENT_TEST_DATA_PROPERTY = "eventLogTestData";

	private MdmCheckEventLogDataVo mdmCheckEventLogDataVo;

	private List<MdmCheckEventLogDataVo> eventLogCheckDataList;

	public MdmCheckEventLogDataResponse(SoapObject soapObject)
	{
		// Parsing runs after super so that it can read the inherited soapObject field.
		super(soapObject);
		this.buildCheckPackageDataVo();
	}

	/**
	 * Returns the list built in the constructor; it is empty, not null, when the reply has no
	 * checkEventLogDataResults element.
	 */
	public List<MdmCheckEventLogDataVo> checkEventLogDataVo()
	{
		return this.eventLogCheckDataList;
	}

	private void buildCheckPackageDataVo()
	{
		this.mdmCheckEventLogDataVo = new MdmCheckEventLogDataVo();
		this.eventLogCheckDataList = new ArrayList<MdmCheckEventLogDataVo>();
		// getPropertySafely returns the given default, null, when the element is missing, so such
		// a reply leaves the list empty instead of throwing.
		SoapObject resultsSoapObject = (SoapObject) soapObject.getPropertySafely(CHECK_EVENT_LOG_DATA_PROPERTY, null);
		if (resultsSoapObject != null)
		{
			int checkEventLogDataPropertyCount = resultsSoapObject.getPropertyCount();

			// The add sits outside the null check, so the list always gets exactly one entry per
			// property of the results element.
			for (int iCount = 0; iCount < checkEventLogDataPropertyCount; iCount++)
			{
				if (resultsSoapObject.getProperty(iCount) != null)
				{
					SoapObject checkPackageDataSoapObject = (SoapObject) resultsSoapObject.getProperty(iCount);

					// A fresh object is created for each record, so the fields of one entry are
					// not overwritten while the next is read.
					this.mdmCheckEventLogDataVo = new MdmCheckEventLogDataVo();

					String trackingNumber = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.TRACKING_NUMBER_PROPERTY);
					this.mdmCheckEventLogDataVo.setTrackingNumber(trackingNumber);

					String sortAreaCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.SORT_AREA_CODE_PROPERTY);
					this.mdmCheckEventLogDataVo.setSortAreaCode(sortAreaCode);
					
					String stopLocationCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.LOCATION_CODE_PROPERTY);
					this.mdmCheckEventLogDataVo.setStopLocationCode(stopLocationCode);
					
					// The reply's vehicleCode value is stored as the record's equipmentCode.
					String vehicleCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.VEHICLE_CODE_PROPERTY);
					this.mdmCheckEventLogDataVo.setEquipmentCode(vehicleCode);
					
					String modifiedByUser = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.MODIFIED_BY_USER_PROPERTY);
					this.mdmCheckEventLogDataVo.setModifiedByUser(modifiedByUser);
					
					String eventTypeCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.EVENT_TYPE_CODE_PROPERTY);
					this.mdmCheckEventLogDataVo.setEventTypeCode(eventTypeCode);
					
					String originatingStop = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.ORIGINATING_STOP_PROPERTY);
					this.mdmCheckEventLogDataVo.setOriginatingStop(originatingStop);
					
					String dataEntryMethod = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.DATA_ENTRY_METHOD_PROPERTY);
					this.mdmCheckEventLogDataVo.setDataEntryMethod(dataEntryMethod);

					String stopCode = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.STOP_CODE_PROPERTY);
					this.mdmCheckEventLogDataVo.setStopCode(stopCode);
					
					String eventMessage = checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.EVENT_MSG_PROPERTY);
					this.mdmCheckEventLogDataVo.setEventMessage(eventMessage);
					
					// Only the exact lower-case string true sets the flag, because equals is
					// case-sensitive; TRUE or True yields false.
					String hasAttachment= checkPackageDataSoapObject.getPrimitivePropertySafelyAsString(MdmCheckEventLogDataVo.HAS_ATTACHMENT);
					this.mdmCheckEventLogDataVo.setHasAttachment(hasAttachment.equals("true"));
				}
				this.eventLogCheckDataList.add(this.mdmCheckEventLogDataVo);
			}
		}
	}

}
