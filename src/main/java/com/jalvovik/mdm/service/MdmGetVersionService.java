/*
 * Sends a GetVersion request through callService and wraps the reply in GetVersionResponse.
 * IOException and XmlPullParserException propagate to the caller, so this method never returns
 * null.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.GetVersion;
import com.jalvovik.mdm.service.vo.GetVersionResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmGetVersionService extends MdmService {

	public GetVersionResponse getVersion(final GetVersion getVersion)
			throws IOException, XmlPullParserException {

		GetVersionResponse getVersionResponse = null;

		final SoapObject soapObject = super.callService(getVersion);
		getVersionResponse = new GetVersionResponse(soapObject);

		return getVersionResponse;
	}
}
