/*
 * Builds the request for the "login" SOAP operation from a login request object.
 */
package com.jalvovik.mdm.service.vo;

public class Login extends MdmRequestSoapObject {
	private static final String METHOD_NAME = "login";

	public Login(MetaWsLoginRequest loginRequest) {
		super(METHOD_NAME, loginRequest);
	}
}
