/*
 * Builds the SOAP parameter element for creating or changing a driver task, with each setter
 * appending one named property. Only the setters that are called contribute properties, and
 * repeated calls append duplicates rather than replacing earlier values.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddOrModifyDriverTaskParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddOrModifyDriverTaskParametersVo";

	private static final String MANIFEST_NUM_PROPERTY = "manifestNum";

	private static final String ORIG_STOP_CODE_PROPERTY = "origStopCode";

	private static final String DEST_STOP_CODE_PROPERTY = "destStopCode";

	private static final String DRIVER_TASK_ID_PROPERTY = "driverTaskId";

	private static final String DRIVER_TASK_TYPE_CODE_PROPERTY = "driverTaskTypeCode";

	private static final String NUM_OF_PACKAGES_PROPERTY = "numberOfPackages";

	private static final String NOTES_PROPERTY = "notes";

	public MdmAddOrModifyDriverTaskParametersVo() {
		// The namespace is emptied after the superclass constructor runs, overriding whatever that
		// constructor set.
		super(METHOD_NAME);
		namespace = "";
	}

	public void setManifestNum(String manifestNum) {
		this.addProperty(MANIFEST_NUM_PROPERTY, manifestNum);
	}

	public void setOrigStopCode(String origStopCode) {
		this.addProperty(ORIG_STOP_CODE_PROPERTY, origStopCode);
	}

	public void setDestStopCode(String destStopCode) {
		this.addProperty(DEST_STOP_CODE_PROPERTY, destStopCode);
	}

	public void setDriverTaskId(String driverTaskId) {
		this.addProperty(DRIVER_TASK_ID_PROPERTY, driverTaskId);
	}

	public void setDriverTaskTypeCode(String driverTaskTypeCode) {
		this.addProperty(DRIVER_TASK_TYPE_CODE_PROPERTY, driverTaskTypeCode);
	}

	public void setNumOfPackages(int numOfPackages) {
		// The package count is added as an int, while the task id and other identifiers are passed
		// as strings.
		this.addProperty(NUM_OF_PACKAGES_PROPERTY, numOfPackages);
	}

	public void setNotes(String notes) {
		this.addProperty(NOTES_PROPERTY, notes);
	}
}
