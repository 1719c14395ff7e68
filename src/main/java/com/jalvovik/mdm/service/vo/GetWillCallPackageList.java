/*
 * Builds the request for the "getWillCallPackagesForStop" SOAP operation from a will-call package
 * list request object.
 */
package com.jalvovik.mdm.service.vo;

public class GetWillCallPackageList extends MdmRequestSoapObject {
	private static final String METHOD_NAME = "getWillCallPackagesForStop";

	public GetWillCallPackageList(MdmWsGetWillCallPackageListRequest request) {
		super(METHOD_NAME, request);
	}
}
