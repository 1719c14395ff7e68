/*
 * Sends a task check through the inherited callService and wraps the SoapObject reply in an
 * MdmCheckTaskResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;

import org.ksoap2.serialization.SoapObject;

public class MdmCheckTaskService extends MdmService {

	public MdmCheckTaskResponse checkTask(CheckTask checkTask)
	{
		MdmCheckTaskResponse response = null;
		try
		{
			SoapObject soapResponse = super.callService(checkTask);
			response = new MdmCheckTaskResponse(soapResponse);
		} catch (Exception e)
		{
			// a failed call returns null
		}
		
		return response;
	}
	
}
