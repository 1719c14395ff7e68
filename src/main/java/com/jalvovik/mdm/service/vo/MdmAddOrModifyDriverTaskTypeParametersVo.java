/*
 * Builds the SOAP parameter element for creating or changing a driver task type. Each setter
 * appends one named property, so only called setters are sent, in call order, and calling one
 * twice appends a second copy. Flags are sent as the strings "1" and "0", numbers as ints, and
 * everything else as the given strings.
 */
package com.jalvovik.mdm.service.vo;

public class MdmAddOrModifyDriverTaskTypeParametersVo extends MdmSoapObject implements ValueObject {

	private static final String METHOD_NAME = "mdmAddOrModifyDriverTaskTypeParametersVo";

	private static final String DRIVER_TASK_TYPE_CODE_PROPERTY = "driverTaskTypeCode";

	private static final String IS_CREATE_LABELS_PROPERTY = "isCreateLabels";

	private static final String DESCRIPTION_1_PROPERTY = "description1";

	private static final String DESCRIPTION_2_PROPERTY = "description2";

	private static final String IS_ACTIVE_PROPERTY = "isActive";

	private static final String PACKAGE_TYPE_PROPERTY = "packageType";

	private static final String SERVICE_TYPE_PROPERTY = "serviceType";

	private static final String DRIVER_TASK_COMPLETE_BARCODE_PROPERTY = "driverTaskCompleteBarcode";

	private static final String NEXT_VALUE_PROPERTY = "nextValue";

	private static final String VALUE_LENGTH_PROPERTY = "valueLength";

	private static final String PICKUP_ORDER_NUMBER_PREFIX_PROPERTY = "pickupOrdNumPrefix";

	private static final String IS_GENERATE_PICKUP_NUMBER_PROPERTY = "isGeneratePickupNumber";

	private static final String COMPLETION_CONFIRMATION_METHOD_PROPERTY = "completionConfirmationMethod";

	public MdmAddOrModifyDriverTaskTypeParametersVo() {
		// Emptying the namespace after the superclass constructor replaces whatever that
		// constructor set.
		super(METHOD_NAME);
		namespace = "";
	}

	public void setDriverTaskTypeCode(String driverTaskTypeCode) {
		this.addProperty(DRIVER_TASK_TYPE_CODE_PROPERTY, driverTaskTypeCode);
	}

	public void setIsCreateLabels(boolean isCreateLabels) {
		// True is sent as "1" and false as "0", and setIsActive and setIsGeneratePickupNumber use
		// the same encoding, so the service receives text rather than a boolean.
		this.addProperty(IS_CREATE_LABELS_PROPERTY, isCreateLabels ? "1" : "0");
	}

	public void setDescription1(String description1) {
		this.addProperty(DESCRIPTION_1_PROPERTY, description1);
	}

	public void setDescription2(String description2) {
		this.addProperty(DESCRIPTION_2_PROPERTY, description2);
	}

	public void setIsActive(boolean isActive) {
		this.addProperty(IS_ACTIVE_PROPERTY, isActive ? "1" : "0");
	}

	public void setPackageType(String packageType) {
		this.addProperty(PACKAGE_TYPE_PROPERTY, packageType);
	}

	public void setServiceType(String serviceType) {
		this.addProperty(SERVICE_TYPE_PROPERTY, serviceType);
	}

	public void setDriverTaskCompleteBarcode(String driverTaskCompleteBarcode) {
		this.addProperty(DRIVER_TASK_COMPLETE_BARCODE_PROPERTY, driverTaskCompleteBarcode);
	}

	public void setNextValue(int nextValue) {
		// Unlike the flags, nextValue and valueLength go out as int properties, so
		// setNextValue(100) adds the number 100, not the text "100".
		this.addProperty(NEXT_VALUE_PROPERTY, nextValue);
	}

	public void setValueLength(int valueLength) {
		this.addProperty(VALUE_LENGTH_PROPERTY, valueLength);
	}

	public void setPickupOrdNumPrefix(String pickupOrdNumPrefix) {
		this.addProperty(PICKUP_ORDER_NUMBER_PREFIX_PROPERTY, pickupOrdNumPrefix);
	}

	public void setIsGeneratePickupNumber(boolean isGeneratePickupNumber) {
		this.addProperty(IS_GENERATE_PICKUP_NUMBER_PROPERTY, isGeneratePickupNumber ? "1" : "0");
	}

	public void setCompletionConfirmationMethod(String completionConfirmationMethod) {
		// The confirmation method is sent as the given string, with no check on its value.
		this.addProperty(COMPLETION_CONFIRMATION_METHOD_PROPERTY, completionConfirmationMethod);
	}

}
