/*
 * Wraps the reply to an add-item-to-package call, adding no parsing of its own to what
 * MdmMessageResponse does.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddItemToPkgResponse extends MdmMessageResponse {

	private static final String ADD_ITEM_TO_PKG_RESULTS_PROPERTY = "addItemToPkgResults";

	public MdmAddItemToPkgResponse(SoapObject pSoapObject) {
		super(pSoapObject);
	}
}
