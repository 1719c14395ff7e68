package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyDriverTaskType.
 */
public class AddOrModifyDriverTaskType extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyDriverTaskType";

	/**
	 * Instantiates a new adds the or modify driver task type.
	 *
	 * @param driverTaskTypeRequest the driver task type request
	 */
	public AddOrModifyDriverTaskType(MdmWsAddOrModifyDriverTaskTypeRequest driverTaskTypeRequest) {
		// The "addOrModifyDriverTaskType" operation name goes to the base class together with the
		// request.
		super(METHOD_NAME, driverTaskTypeRequest);
	}

}
