package com.jalvovik.mdm.service.vo;

/**
 * The Class CheckEventLogData.
 */
public class CheckEventLogData extends MdmRequestSoapObject {

	/** The Constant METHOD_NAME. */
	private static final String METHOD_NAME = "checkEventLogData";

	/**
	 * Instantiates a new check event log data.
	 *
	 * @param wsRequestData the ws request data
	 */
	public CheckEventLogData(MdmWsCheckEventLogDataRequest wsRequestData) {
		// The name passed here is "checkEventLogData", and it matches the constant above.
		super(METHOD_NAME, wsRequestData);
	}

}
