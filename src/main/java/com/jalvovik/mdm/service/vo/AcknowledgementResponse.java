package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

/**
 * Class containing the acknowledgement response information.
 */
public class AcknowledgementResponse extends MdmMessageResponse {

	/**
	 * Creates a new instance of this class.
	 * @param soapObject - The SoapObject containing the response information
	 */
	public AcknowledgementResponse(SoapObject soapObject) {
		// All parsing is left to the base class; this type adds no fields of its own.
		super(soapObject);
	}
	
}
