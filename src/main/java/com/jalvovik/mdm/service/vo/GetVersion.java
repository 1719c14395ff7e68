/*
 * Builds the request for the "getVersion" SOAP operation around the given MdmSoapObject.
 */
package com.jalvovik.mdm.service.vo;

public class GetVersion extends MdmRequestSoapObject {
	private static final String METHOD_NAME = "getVersion";

	public GetVersion(MdmSoapObject mdmObject) {
		super(METHOD_NAME, mdmObject);
	}
}
