/*
 * Wraps a lock SOAP reply, adding nothing to what MdmMessageResponse parses.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class LockResponse extends MdmMessageResponse {

	public LockResponse(SoapObject pSoapObject) {
		super(pSoapObject);
	}
}
