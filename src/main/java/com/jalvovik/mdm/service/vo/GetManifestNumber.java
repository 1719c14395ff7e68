package com.jalvovik.mdm.service.vo;

/**
 * Class used to contain information for a Get Manifest Number request in SOAP
 * format
 * 
 */
public class GetManifestNumber extends MdmRequestSoapObject {

	private static final String METHOD_NAME = "getCurrentManifest";

	//CONSTRUCTORS
	public GetManifestNumber(MdmWsGetManifestNumRequest getManiRequest) {
		// The service operation is "getCurrentManifest", not a name taken from the class.
		super(METHOD_NAME, getManiRequest);
	}
	
}
