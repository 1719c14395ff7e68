/*
 * Fetches a manifest number by sending the request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the reply in an MdmGetManifestNumResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetManifestNumber;
import com.jalvovik.mdm.service.vo.MdmGetManifestNumResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmGetManifestNumService extends MdmService {

	public MdmGetManifestNumService()
	{
		this.timeout = 90000; //90 seconds
	}
	
	/**
	 * IOException and XmlPullParserException propagate, so callers must handle them, and a
	 * returned value is never null.
	 */
	public MdmGetManifestNumResponse getManifestNum(GetManifestNumber getManifestNumber) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(getManifestNumber);
		return new MdmGetManifestNumResponse(soapObject);
	}
	
}
