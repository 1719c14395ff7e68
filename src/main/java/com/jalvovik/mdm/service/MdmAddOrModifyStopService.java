/*
 * Sends a stop add-or-modify request through the inherited callService, with a timeout of 90000,
 * and wraps the reply in an MdmAddOrModifyStopResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyStop;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmAddOrModifyStopService extends MdmService {

	public MdmAddOrModifyStopService()
	{
		this.timeout = 90000;
	}
	
	/**
	 * IOException and XmlPullParserException propagate, so a returned response is never null.
	 */
	public MdmAddOrModifyStopResponse addOrModifyStop(AddOrModifyStop addOrModifyStop) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(addOrModifyStop);
		return new MdmAddOrModifyStopResponse(soapObject);
	}
	
}
