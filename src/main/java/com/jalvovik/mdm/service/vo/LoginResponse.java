/*
 * Reads the session id from a login SOAP reply.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class LoginResponse extends MdmResponse {

	private static final String SESSION_ID_PROPERTY = "sessionId";

	private String sessionId;

	public LoginResponse(SoapObject pSoapObject) {
		super(pSoapObject);
		buildMdmLoginResponse();
	}

	// Getters and Setters
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	// private methods
	private void buildMdmLoginResponse() {
		// Any RuntimeException, such as one for an absent sessionId property, is swallowed, so
		// getSessionId returns null when the reply carries no session.
		try {
			sessionId = this.soapObject.getProperty(SESSION_ID_PROPERTY).toString();
		} catch (RuntimeException rte) {
			// Do nothing - for exception handling		
		}
	}
}
