package com.jalvovik.mdm.service.vo;

/**
 * The Class CheckTask.
 */
public class CheckTask extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "checkTask";

	/**
	 * Instantiates a new check task.
	 *
	 * @param checkTaskRequest the check task request
	 */
	public CheckTask(MdmWsCheckTaskRequest checkTaskRequest) {
		// The base class handles everything; only the operation name is set here.
		super(METHOD_NAME, checkTaskRequest);
	}
	
}
