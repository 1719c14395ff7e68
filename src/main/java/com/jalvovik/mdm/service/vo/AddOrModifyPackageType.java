package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyPackageType.
 */
public class AddOrModifyPackageType extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyPackageType";

	/**
	 * Instantiates a new adds the or modify package type.
	 *
	 * @param mdmWsWsAddOrModifyPackageTypeRequest the mdm ws ws add or modify package type request
	 */
	public AddOrModifyPackageType(MdmWsAddOrModifyPackageTypeRequest mdmWsWsAddOrModifyPackageTypeRequest) {
		// The base class receives the operation name and the request; this class adds nothing
		// else.
		super(METHOD_NAME, mdmWsWsAddOrModifyPackageTypeRequest);
	}

}
