package com.jalvovik.mdm.service.vo;

/**
 * The Class AddModifyRouteStop.
 */
public class AddModifyRouteStop extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addModifyRouteStop";

	/**
	 * Instantiates a new adds the modify route stop.
	 *
	 * @param wsRequestData the ws request data
	 */
	public AddModifyRouteStop(MdmWsAddModifyRouteStopRequest wsRequestData) {
		// The name "addModifyRouteStop" is handed to the base class with the request data.
		super(METHOD_NAME, wsRequestData);
	}

}
