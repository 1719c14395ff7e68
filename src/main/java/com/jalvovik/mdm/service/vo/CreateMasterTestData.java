package com.jalvovik.mdm.service.vo;

/**
 * The Class CreateMasterTestData.
 */
public class CreateMasterTestData extends MdmRequestSoapObject {
	
	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "createMasterTestData";

	/**
	 * Instantiates a new creates the master test data.
	 *
	 * @param createMasterTestDataRequest the creates the master test data request
	 */
	public CreateMasterTestData(MdmWsCreateMasterTestDataRequest createMasterTestDataRequest) {
		// The base class gets the "createMasterTestData" name together with the request.
		super(METHOD_NAME, createMasterTestDataRequest);
	}

	
	
}
