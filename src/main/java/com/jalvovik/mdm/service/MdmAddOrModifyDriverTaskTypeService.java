/*
 * Sends a driver-task-type add-or-modify request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the SoapObject reply in an
 * MdmAddOrModifyDriverTaskTypeResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyDriverTaskType;
import com.jalvovik.mdm.service.vo.MdmAddOrModifyDriverTaskTypeResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmAddOrModifyDriverTaskTypeService extends MdmService {
	public MdmAddOrModifyDriverTaskTypeService()
	{
		this.timeout = 90000;
	}

	/**
	 * Exceptions are not caught here, so the caller sees IOException or XmlPullParserException
	 * rather than a null result.
	 */
	public MdmAddOrModifyDriverTaskTypeResponse addOrModifyDriverTaskType(AddOrModifyDriverTaskType mdmAddOrModifyDriverTaskType) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(mdmAddOrModifyDriverTaskType);
		return new MdmAddOrModifyDriverTaskTypeResponse(soapObject);
	}
	
}
