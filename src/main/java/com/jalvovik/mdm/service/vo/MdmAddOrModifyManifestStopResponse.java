/*
 * Wraps the reply to an add-or-modify manifest stop call, with no parsing beyond what
 * MdmMessageResponse does.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyManifestStopResponse extends MdmMessageResponse {

	public MdmAddOrModifyManifestStopResponse(SoapObject pSoapObject) {
		super(pSoapObject);
	}
}
