package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyStop.
 */
public class AddOrModifyStop extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyStop";

	/**
	 * Instantiates a new adds the or modify stop.
	 *
	 * @param mdmWsAddOrModifyStopRequest the mdm ws add or modify stop request
	 */
	public AddOrModifyStop(MdmWsAddOrModifyStopRequest mdmWsAddOrModifyStopRequest) {
		// Sends the request under "addOrModifyStop"; all other handling is in the base class.
		super(METHOD_NAME, mdmWsAddOrModifyStopRequest);
	}

}
