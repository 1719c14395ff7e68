package com.jalvovik.mdm.service.vo;

/**
 * The Class CreateStop.
 */
public class CreateStop extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "createStop";

	/**
	 * Instantiates a new creates the stop.
	 *
	 * @param wsRequestData the ws request data
	 */
	public CreateStop(MdmWsCreateStopRequest wsRequestData) {
		// The base class builds the request for the "createStop" operation.
		super(METHOD_NAME, wsRequestData);
	}

}
