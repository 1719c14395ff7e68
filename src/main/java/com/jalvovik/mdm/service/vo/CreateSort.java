package com.jalvovik.mdm.service.vo;

/**
 * The Class CreateSort.
 */
public class CreateSort extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "createSort";

	/**
	 * Instantiates a new creates the sort.
	 *
	 * @param wsRequestData the ws request data
	 */
	public CreateSort(MdmWsCreateSortRequest wsRequestData) {
		// Only the operation name "createSort" is set here.
		super(METHOD_NAME, wsRequestData);
	}

}
