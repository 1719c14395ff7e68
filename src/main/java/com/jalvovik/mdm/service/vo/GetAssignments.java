package com.jalvovik.mdm.service.vo;

/**
 * The Class GetAssignments.
 */
public class GetAssignments extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "getAssignments";

	/**
	 * Instantiates a new gets the assignments.
	 *
	 * @param wsRequestData the ws request data
	 */
	public GetAssignments(MdmWsGetAssignmentsRequest wsRequestData) {
		// The request data is handed on unchanged under the "getAssignments" name.
		super(METHOD_NAME, wsRequestData);


	}

}
