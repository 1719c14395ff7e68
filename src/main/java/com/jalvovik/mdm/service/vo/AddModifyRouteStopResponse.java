package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * The Class AddModifyRouteStopResponse.
 */
public class AddModifyRouteStopResponse extends MdmMessageResponse {

	/**
	 * Instantiates a new adds the modify route stop response.
	 *
	 * @param soapObject the soap object
	 */
	public AddModifyRouteStopResponse(SoapObject soapObject) {
		// There is no extra parsing, so only the base class fields are filled.
		super(soapObject);
	}

}
