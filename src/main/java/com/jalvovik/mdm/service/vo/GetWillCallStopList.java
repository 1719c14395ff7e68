/*
 * Builds the request for the "getWillCallStopList" SOAP operation from the given will-call stop
 * list request object.
 */
package com.jalvovik.mdm.service.vo;

public class GetWillCallStopList extends MdmRequestSoapObject {

	private static final String METHOD_NAME = "getWillCallStopList";

	public GetWillCallStopList(MdmWsGetWillCallStopListRequest request) {
		super(METHOD_NAME, request);
	}

}
