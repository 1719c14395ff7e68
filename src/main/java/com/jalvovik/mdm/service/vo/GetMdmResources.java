package com.jalvovik.mdm.service.vo;

/**
 * This is the request wrapper for the "getMdmResources" operation; it adds nothing beyond the
 * name.
 */
public class GetMdmResources extends MdmRequestSoapObject {
	
	private static final String METHOD_NAME = "getMdmResources";

	/**
	 * Creates a new instance of this class
	 * @param getMdmResourcesRequest -  The GetMdmResourcesRequest information
	 */
	public GetMdmResources(MdmWsGetMdmResourcesRequest getMdmResourcesRequest) {
		super(METHOD_NAME, getMdmResourcesRequest);
	}
	
	
}
