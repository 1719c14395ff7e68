package com.jalvovik.mdm.service.vo;

/**
 * The Class CreateAssignment.
 */
public class CreateAssignment extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "assign";

	/**
	 * Instantiates a new creates the assignment.
	 *
	 * @param createAssignmentRequest the creates the assignment request
	 */
	public CreateAssignment(MdmWsCreateAssignmentRequest createAssignmentRequest) {
		// The operation name is "assign", which does not match the class name.
		super(METHOD_NAME, createAssignmentRequest);
	}

}
