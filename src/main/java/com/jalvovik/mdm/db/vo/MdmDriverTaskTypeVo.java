package com.jalvovik.mdm.db.vo;

/**
 * The Class MdmDriverTaskTypeVo.
 */
public class MdmDriverTaskTypeVo extends MdmBaseValueObject {

	/** The Constant TABLE_DRIVER_TASK_TYPE. */
	public static final String TABLE_DRIVER_TASK_TYPE = "driver_task_type";

	/** The Constant KEY_DRIVER_TASK_TYPE_CODE. */
	public static final String KEY_DRIVER_TASK_TYPE_CODE = "driver_task_type_code";

	/** The Constant PROPERTY_DRIVER_TASK_TYPE_CODE. */
	public static final String PROPERTY_DRIVER_TASK_TYPE_CODE = "driverTaskTypeCode";

	/** The Constant PROPERTY_DESC_1. */
	public static final String PROPERTY_DESC_1 = "desc1";

	/** The Constant PROPERTY_DESC_2. */
	public static final String PROPERTY_DESC_2 = "desc2";

	/** The Constant PROPERTY_PACKAGETYPE_CODE. */
	public static final String PROPERTY_PACKAGETYPE_CODE = "packageTypeCode";

	/** The Constant PROPERTY_SERVICE_TYPE_CODE. */
	public static final String PROPERTY_SERVICE_TYPE_CODE = "serviceTypeCode";

	/** The Constant PROPERTY_DRIVER_TASK_COMPLETE_BARCODE. */
	public static final String PROPERTY_DRIVER_TASK_COMPLETE_BARCODE = "driverTaskCompleteBarcode";

	/** The Constant PROPERTY_PICKUP_ORDER_NUMBER_PREFIX. */
	public static final String PROPERTY_PICKUP_ORDER_NUMBER_PREFIX = "pickupOrderNumberPrefix";

	/** The Constant PROPERTY_COMPLETION_CONFIRMATION_METHOD. */
	public static final String PROPERTY_COMPLETION_CONFIRMATION_METHOD = "completionConfirmationMethod";

	/** The Constant COLUMN_DESC_1. */
	public static final String COLUMN_DESC_1 = "desc_1";

	/** The Constant COLUMN_DESC_2. */
	public static final String COLUMN_DESC_2 = "desc_2";
	
	/** The Constant COLUMN_SERVICE_TYPE_CODE. */
	public static final String COLUMN_SERVICE_TYPE_CODE = "service_type_code";
	
	/** The Constant COLUMN_PACKAGETYPE_CODE. */
	public static final String COLUMN_PACKAGETYPE_CODE = "packagetype_code";
	
	/** The Constant COLUMN_DRIVER_TASK_COMPLETE_BARCODE. */
	public static final String COLUMN_DRIVER_TASK_COMPLETE_BARCODE = "driver_task_complete_barcode";
	
	/** The Constant COLUMN_PICKUP_ORDER_NUMBER_PREFIX. */
	public static final String COLUMN_PICKUP_ORDER_NUMBER_PREFIX = "pickup_order_number_prefix";
	
	/** The Constant COLUMN_COMPLETION_CONFIRMATION_METHOD. */
	public static final String COLUMN_COMPLETION_CONFIRMATION_METHOD = "completion_confirmation_method";
	
	/** The Constant COMPLETION_CONFIRMATION_METHOD_DONOTHING. */
	public static final String COMPLETION_CONFIRMATION_METHOD_DONOTHING = "0";
	
	/** The Constant COMPLETION_CONFIRMATION_METHOD_YESORNOPROMPT. */
	public static final String COMPLETION_CONFIRMATION_METHOD_YESORNOPROMPT = "1";
	
	/** The Constant COMPLETION_CONFIRMATION_METHOD_ENTERVALUEPROMPT. */
	public static final String COMPLETION_CONFIRMATION_METHOD_ENTERVALUEPROMPT = "2";
	
	/** The driver task type code. */
	private String driverTaskTypeCode;
	
	/** The desc 1. */
	private String desc1;
	
	/** The desc 2. */
	private String desc2;
	
	/** The package type code. */
	private String packageTypeCode;
	
	/** The service type code. */
	private String serviceTypeCode;
	
	/** The driver task complete barcode. */
	private String driverTaskCompleteBarcode;
	
	/** The pickup order number prefix. */
	private String pickupOrderNumberPrefix;
	
	/** The completion confirmation method. */
	private String completionConfirmationMethod;

	/**
	 * Gets the driver task type code.
	 *
	 * @return the driver task type code
	 */
	public String getDriverTaskTypeCode() {
		// Stored in column "driver_task_type_code", the same key name used by the prefix and task
		// value objects.
		return driverTaskTypeCode;
	}

	/**
	 * Sets the driver task type code.
	 *
	 * @param driverTaskTypeCode the new driver task type code
	 */
	public void setDriverTaskTypeCode(String driverTaskTypeCode) {
		this.driverTaskTypeCode = driverTaskTypeCode;
	}

	/**
	 * Gets the desc 1.
	 *
	 * @return the desc 1
	 */
	public String getDesc1() {
		return desc1;
	}

	/**
	 * Sets the desc 1.
	 *
	 * @param desc1 the new desc 1
	 */
	public void setDesc1(String desc1) {
		// Stored in column "desc_1", which has an underscore before the digit that the property
		// name "desc1" lacks.
		this.desc1 = desc1;
	}

	/**
	 * Gets the desc 2.
	 *
	 * @return the desc 2
	 */
	public String getDesc2() {
		return desc2;
	}

	/**
	 * Sets the desc 2.
	 *
	 * @param desc2 the new desc 2
	 */
	public void setDesc2(String desc2) {
		// Stored in column "desc_2"; the same underscore difference from "desc2" applies.
		this.desc2 = desc2;
	}

	/**
	 * Gets the package type code.
	 *
	 * @return the package type code
	 */
	public String getPackageTypeCode() {
		return packageTypeCode;
	}

	/**
	 * Sets the package type code.
	 *
	 * @param packageTypeCode the new package type code
	 */
	public void setPackageTypeCode(String packageTypeCode) {
		// Stored in column "packagetype_code", with no underscore between package and type, while
		// the property is "packageTypeCode".
		this.packageTypeCode = packageTypeCode;
	}

	/**
	 * Gets the service type code.
	 *
	 * @return the service type code
	 */
	public String getServiceTypeCode() {
		return serviceTypeCode;
	}

	/**
	 * Sets the service type code.
	 *
	 * @param serviceTypeCode the new service type code
	 */
	public void setServiceTypeCode(String serviceTypeCode) {
		// Stored in column "service_type_code"; no check is made that the code exists.
		this.serviceTypeCode = serviceTypeCode;
	}

	/**
	 * Gets the driver task complete barcode.
	 *
	 * @return the driver task complete barcode
	 */
	public String getDriverTaskCompleteBarcode() {
		return driverTaskCompleteBarcode;
	}

	/**
	 * Sets the driver task complete barcode.
	 *
	 * @param driverTaskCompleteBarcode the new driver task complete barcode
	 */
	public void setDriverTaskCompleteBarcode(String driverTaskCompleteBarcode) {
		// Stored in column "driver_task_complete_barcode"; any string, including null or empty, is
		// accepted as is.
		this.driverTaskCompleteBarcode = driverTaskCompleteBarcode;
	}

	/**
	 * Gets the pickup order number prefix.
	 *
	 * @return the pickup order number prefix
	 */
	public String getPickupOrderNumberPrefix() {
		return pickupOrderNumberPrefix;
	}

	/**
	 * Sets the pickup order number prefix.
	 *
	 * @param pickupOrderNumberPrefix the new pickup order number prefix
	 */
	public void setPickupOrderNumberPrefix(String pickupOrderNumberPrefix) {
		// Stored in column "pickup_order_number_prefix"; no length or format rule is applied here.
		this.pickupOrderNumberPrefix = pickupOrderNumberPrefix;
	}

	/**
	 * Gets the completion confirmation method.
	 *
	 * @return the completion confirmation method
	 */
	public String getCompletionConfirmationMethod() {
		// The expected values are the strings "0", "1" and "2" from the
		// COMPLETION_CONFIRMATION_METHOD constants, so compare with equals rather than ==. A null
		// result means none was set.
		return completionConfirmationMethod;
	}

	/**
	 * Sets the completion confirmation method.
	 *
	 * @param completionConfirmationMethod the new completion confirmation method
	 */
	public void setCompletionConfirmationMethod(String completionConfirmationMethod) {
		// No check limits the value to "0", "1" or "2"; any other string is kept unchanged.
		this.completionConfirmationMethod = completionConfirmationMethod;
	}

}
