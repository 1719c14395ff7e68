package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyDriverTask.
 */
public class AddOrModifyDriverTask extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyDriverTask";

	/**
	 * Instantiates a new adds the or modify driver task.
	 *
	 * @param wsAddOrModifyDriverTaskRequest the ws add or modify driver task request
	 */
	public AddOrModifyDriverTask(MdmWsAddOrModifyDriverTaskRequest wsAddOrModifyDriverTaskRequest) {
		// Only METHOD_NAME and the parameter type differ from the other request wrappers in this
		// package.
		super(METHOD_NAME, wsAddOrModifyDriverTaskRequest);
	}

}
