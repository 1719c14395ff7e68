/*
 * Sends a create-stop request through the inherited callService and wraps the SoapObject reply in
 * an MdmCreateStopResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CreateStop;
import com.jalvovik.mdm.service.vo.MdmCreateStopResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCreateStopService extends MdmService {

	public MdmCreateStopResponse createStop(CreateStop createStop)
	{
		MdmCreateStopResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(createStop);
			response = new MdmCreateStopResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
