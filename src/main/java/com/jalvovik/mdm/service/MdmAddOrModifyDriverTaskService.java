/*
 * Sends a driver-task add-or-modify request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the reply in an
 * MdmAddOrModifyDriverTaskResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyDriverTask;
import com.jalvovik.mdm.service.vo.MdmAddOrModifyDriverTaskResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmAddOrModifyDriverTaskService extends MdmService {
	
	public MdmAddOrModifyDriverTaskService()
	{
		this.timeout = 90000;
	}

	/**
	 * IOException and XmlPullParserException propagate to the caller, so any returned response is
	 * non-null.
	 */
	public MdmAddOrModifyDriverTaskResponse addOrModifyDriverTask(AddOrModifyDriverTask addOrModifyDriverTask) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(addOrModifyDriverTask);
		return new MdmAddOrModifyDriverTaskResponse(soapObject);
	}
	
}
