package com.jalvovik.mdm.service.vo;

/**
 * The Class AddOrModifyManifestStop.
 */
public class AddOrModifyManifestStop extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "addOrModifyManifestStop";

	/**
	 * Instantiates a new adds the or modify manifest stop.
	 *
	 * @param wsAddOrModifyManifestStopRequest the ws add or modify manifest stop request
	 */
	public AddOrModifyManifestStop(MdmWsAddOrModifyManifestStopRequest wsAddOrModifyManifestStopRequest) {
		// The operation name must stay "addOrModifyManifestStop" for this wrapper to reach the
		// same service call.
		super(METHOD_NAME, wsAddOrModifyManifestStopRequest);
	}

}
