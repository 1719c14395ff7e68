package com.jalvovik.mdm.service.vo;

/**
 * The Class CreateUnAssignment.
 */
public class CreateUnAssignment extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "unAssign";

	/**
	 * Instantiates a new creates the un assignment.
	 *
	 * @param createUnAssignmentRequest the creates the un assignment request
	 */
	public CreateUnAssignment(MdmWsCreateUnAssignmentRequest createUnAssignmentRequest) {
		// The operation name is "unAssign", which does not match the class name.
		super(METHOD_NAME, createUnAssignmentRequest);
	}

}
