/*
 * Wraps the reply to an add-or-modify driver task type call, adding nothing to what
 * MdmMessageResponse parses.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyDriverTaskTypeResponse extends MdmMessageResponse {

	private static final String ADD_OR_MODIFY_DRIVER_TASK_TYPE_RESPONSE = "addOrModifyDriverTaskTypeResults";

	public MdmAddOrModifyDriverTaskTypeResponse(SoapObject pSoapObject) {
		super(pSoapObject);
	}
}
