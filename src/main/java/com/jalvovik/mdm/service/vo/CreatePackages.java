package com.jalvovik.mdm.service.vo;

/**
 * The Class CreatePackages.
 */
public class CreatePackages extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "createPackages";

	/**
	 * Instantiates a new creates the packages.
	 *
	 * @param wsRequestData the ws request data
	 */
	public CreatePackages(MdmWsCreatePackagesRequest wsRequestData) {
		// The request is sent under "createPackages" with the data unchanged.
		super(METHOD_NAME, wsRequestData);
	}

}
