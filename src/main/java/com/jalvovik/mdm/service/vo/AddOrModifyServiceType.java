package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyServiceType.
 */
public class AddOrModifyServiceType extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyServiceType";

	/**
	 * Instantiates a new adds the or modify service type.
	 *
	 * @param mdmWsAddOrModifyServiceTypeRequest the mdm ws add or modify service type request
	 */
	public AddOrModifyServiceType(MdmWsAddOrModifyServiceTypeRequest mdmWsAddOrModifyServiceTypeRequest) {
		// Only the constant "addOrModifyServiceType" tells this request apart from the other
		// add-or-modify wrappers.
		super(METHOD_NAME, mdmWsAddOrModifyServiceTypeRequest);
	}

}
