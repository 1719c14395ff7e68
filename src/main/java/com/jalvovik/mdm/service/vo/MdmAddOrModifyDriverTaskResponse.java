/*
 * Extracts the id of a created or modified driver task from a SOAP reply, and leaves it null
 * unless the status code equals SUCCESS.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class MdmAddOrModifyDriverTaskResponse extends MdmMessageResponse {

	private static final String ADD_OR_MODIFY_DRIVER_TASK_RESPONSE = "addOrModifyDriverTaskResults";

	private static final String TASK_ID = "taskId";

	private String taskId;

	public MdmAddOrModifyDriverTaskResponse(SoapObject pSoapObject) {
		super(pSoapObject);
		buildAddOrModifyDriverTaskResponse(pSoapObject);
	}

	private void buildAddOrModifyDriverTaskResponse(final SoapObject pSoapObject) {
		if (pSoapObject != null && SUCCESS.equals(getStatus().getCode())) {
			SoapObject soapResult = (SoapObject)soapObject.getPropertySafely(ADD_OR_MODIFY_DRIVER_TASK_RESPONSE, null);
			// The id comes from the addOrModifyDriverTaskResults element, with null as the
			// fallback when taskId is absent there.
			this.setTaskId(soapResult.getPropertySafelyAsString(TASK_ID, null));
		}
	}

	private void setTaskId(final String pTaskId) {
		this.taskId = pTaskId;
	}

	public String getTaskId() {
		return taskId;
	}
}
