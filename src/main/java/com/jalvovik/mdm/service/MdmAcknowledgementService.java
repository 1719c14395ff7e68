/*
 * Sends an acknowledgement through the inherited callService and wraps the SoapObject reply in an
 * AcknowledgementResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AcknowledgementResponse;
import com.jalvovik.mdm.service.vo.SendAcknowledgement;

import org.ksoap2.serialization.SoapObject;

public class MdmAcknowledgementService extends MdmService {

	public AcknowledgementResponse acknowledge(SendAcknowledgement sendAck)
	{
		AcknowledgementResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(sendAck);
			response = new AcknowledgementResponse(soapResponse);
		}catch (Exception e)
		{
			// Any exception, including one thrown while the AcknowledgementResponse is being
			// built, is printed here and the method then returns null.
			e.printStackTrace();
		}
		
		return response;
	}
	
}
