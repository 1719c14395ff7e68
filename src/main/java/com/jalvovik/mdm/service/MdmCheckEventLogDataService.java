/*
 * Sends an event-log data check through the inherited callService and wraps the SoapObject reply
 * in an MdmCheckEventLogDataResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CheckEventLogData;
import com.jalvovik.mdm.service.vo.MdmCheckEventLogDataResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCheckEventLogDataService extends MdmService {

	public MdmCheckEventLogDataResponse checkEventLogData(CheckEventLogData checkEventLogData)
	{
		MdmCheckEventLogDataResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(checkEventLogData);
			response = new MdmCheckEventLogDataResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
