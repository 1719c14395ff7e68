package com.jalvovik.mdm.service.vo;

/**
 * The Class CheckSortArea.
 */
public class CheckSortArea extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "checkSortArea";

	/**
	 * Instantiates a new check sort area.
	 *
	 * @param checkSortAreaRequest the check sort area request
	 */
	public CheckSortArea(MdmWsCheckSortAreaRequest checkSortAreaRequest) {
		// This wrapper is distinguished only by the constant "checkSortArea" and its parameter
		// type.
		super(METHOD_NAME, checkSortAreaRequest);
	}

}
