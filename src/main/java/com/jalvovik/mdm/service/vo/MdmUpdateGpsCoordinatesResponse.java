/*
 * Wraps a SOAP reply, leaving all parsing to the base response constructor.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmUpdateGpsCoordinatesResponse extends MdmMessageResponse {

	public MdmUpdateGpsCoordinatesResponse( final SoapObject soapResult ) {
		super(soapResult);
	}
}
