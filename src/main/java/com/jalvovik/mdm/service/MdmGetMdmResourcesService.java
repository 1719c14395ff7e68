/*
 * Sends a resources request through the inherited callService, with the inherited timeout, and
 * wraps the SoapObject reply in a GetMdmResourcesResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetMdmResources;
import com.jalvovik.mdm.service.vo.GetMdmResourcesResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmGetMdmResourcesService extends MdmService {

	/**
	 * Exceptions propagate to the caller, so the result is never null.
	 */
	public GetMdmResourcesResponse getMdmResources(GetMdmResources getMdmResources) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(getMdmResources);
		return new GetMdmResourcesResponse(soapObject);
	}
	
}
