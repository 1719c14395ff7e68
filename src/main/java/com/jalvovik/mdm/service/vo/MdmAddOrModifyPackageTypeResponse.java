/*
 * Wraps the reply to an add-or-modify package type call, with no parsing beyond what
 * MdmMessageResponse does.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyPackageTypeResponse extends MdmMessageResponse {

	public MdmAddOrModifyPackageTypeResponse(SoapObject pSoapObject) {
		super(pSoapObject);
	}
}
