/*
 * Sends a Login request through callService and wraps the reply in LoginResponse. Nothing is
 * caught, so IOException and XmlPullParserException reach the caller, and null is never returned.
 */
package com.jalvovik.mdm.service;

import com.jalvovik.mdm.service.vo.Login;
import com.jalvovik.mdm.service.vo.LoginResponse;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MdmLoginService extends MdmService {

	public LoginResponse login(final Login login) throws IOException,
			XmlPullParserException {

		LoginResponse loginResponse = null;
		final SoapObject soapObject = super.callService(login);
		loginResponse = new LoginResponse(soapObject);
		return loginResponse;
	}
}
