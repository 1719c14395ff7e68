/*
 * Sends a manifest-stop add-or-modify request through the inherited callService, after the
 * constructor sets the timeout to 90000, and wraps the reply in an
 * MdmAddOrModifyManifestStopResponse.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.AddOrModifyManifestStop;
import com.jalvovik.mdm.service.vo.MdmAddOrModifyManifestStopResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmAddOrModifyManifestStopService extends MdmService {

	public MdmAddOrModifyManifestStopService()
	{
		this.timeout = 90000;
	}
	
	/**
	 * IOException and XmlPullParserException propagate to the caller, so a returned value is never
	 * null.
	 */
	public MdmAddOrModifyManifestStopResponse addOrModifyManifestStop(AddOrModifyManifestStop addOrModifyManifestStop) throws IOException, XmlPullParserException
	{
		SoapObject soapObject = super.callService(addOrModifyManifestStop);
		return new MdmAddOrModifyManifestStopResponse(soapObject);
	}
	
}
