/*
 * Sends an add-or-modify route stop request through the inherited callService, with a timeout of
 * 20000, and wraps the SoapObject reply in an AddModifyRouteStopResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddModifyRouteStop;
import com.jalvovik.mdm.service.vo.AddModifyRouteStopResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmAddModifyRouteStopService extends MdmService {

	public MdmAddModifyRouteStopService()
	{
		this.timeout = 20000;
	}
	
	/**
	 * IOException and XmlPullParserException reach the caller instead of being caught, so a
	 * returned value is never null.
	 */
	public AddModifyRouteStopResponse addModifyRouteStop(AddModifyRouteStop addModifyRouteStop) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(addModifyRouteStop);
		return new AddModifyRouteStopResponse(soapObject);
	}
	
}
