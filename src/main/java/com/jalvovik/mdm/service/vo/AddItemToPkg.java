package com.jalvovik.mdm.service.vo;

/**
 * The Class AddItemToPkg.
 */
public class AddItemToPkg extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addItemToPkg";

	/**
	 * Instantiates a new adds the item to pkg.
	 *
	 * @param mdmWsAddItemToPkgRequest the mdm ws add item to pkg request
	 */
	public AddItemToPkg(MdmWsAddItemToPkgRequest mdmWsAddItemToPkgRequest) {
		// The operation name is the only thing that sets this request apart from the other request
		// types.
		super(METHOD_NAME, mdmWsAddItemToPkgRequest);
}
	
}
