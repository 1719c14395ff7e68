package com.jalvovik.mdm.service.vo;

/**
 * The Class CheckPackageData.
 */
public class CheckPackageData extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "checkPackageData";

	/**
	 * Instantiates a new check package data.
	 *
	 * @param wsRequestData the ws request data
	 */
	public CheckPackageData(MdmWsCheckPackageDataRequest wsRequestData) {
		// The base class builds the request from this name and the request data.
		super(METHOD_NAME, wsRequestData);
	}

}
