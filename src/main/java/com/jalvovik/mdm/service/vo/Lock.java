/*
 * Builds the request for the "lock" SOAP operation from a lock request object.
 */
package com.jalvovik.mdm.service.vo;

public class Lock extends MdmRequestSoapObject {

	private static final String METHOD_NAME = "lock";

	public Lock(MdmWsLockRequest lockRequest) {
		super(METHOD_NAME, lockRequest);
	}

}
