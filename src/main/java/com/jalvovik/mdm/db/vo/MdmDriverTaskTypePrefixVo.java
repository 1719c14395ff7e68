package com.jalvovik.mdm.db.vo;

/**
 * The Class MdmDriverTaskTypePrefixVo.
 */
public class MdmDriverTaskTypePrefixVo extends MdmBaseValueObject {

	/** The Constant PROPERTY_DRIVER_TASK_TYPE_CODE. */
	public static final String PROPERTY_DRIVER_TASK_TYPE_CODE = "driverTaskTypeCode";

	/** The Constant PROPERTY_DRIVER_TASK_TYPE_CODE_PREFIX. */
	public static final String PROPERTY_DRIVER_TASK_TYPE_CODE_PREFIX = "driverTaskTypePrefixCode";
	
	/** The Constant PROPERTY_DESTINATION_STOP_CODE. */
	public static final String PROPERTY_DESTINATION_STOP_CODE = "destinationStopCode";

	/** The Constant TABLE_DRIVER_TASK_TYPE_PREFIX. */
	public static final String TABLE_DRIVER_TASK_TYPE_PREFIX = "driver_task_type_prefix";

	/** The Constant KEY_DRIVER_TASK_TYPE_CODE. */
	public static final String KEY_DRIVER_TASK_TYPE_CODE = "driver_task_type_code";

	/** The Constant KEY_DRIVER_TASK_TYPE_PREFIX_CODE. */
	public static final String KEY_DRIVER_TASK_TYPE_PREFIX_CODE = "driver_task_type_prefix_code";
	
	/** The Constant COLUMN_DESTINATION_STOP_CODE. */
	public static final String COLUMN_DESTINATION_STOP_CODE = "dest_stop_code";

	/** The destination stop code. */
	private String destinationStopCode;

	/** The driver task type code. */
	private String driverTaskTypeCode;

	/** The driver task type prefix code. */
	private String driverTaskTypePrefixCode;

	/**
	 * Gets the destination stop code.
	 *
	 * @return the destination stop code
	 */
	public String getDestinationStopCode() {
		// Returns whatever was last set, or null if never set; nothing here falls back to another
		// value.
		return destinationStopCode;
	}

	/**
	 * Sets the destination stop code.
	 *
	 * @param destinationStopCode the new destination stop code
	 */
	public void setDestinationStopCode(String destinationStopCode) {
		// The column for this field is "dest_stop_code", unlike the property name
		// "destinationStopCode", so a rename of either does not carry over to the other.
		this.destinationStopCode = destinationStopCode;
	}

	/**
	 * Gets the driver task type code.
	 *
	 * @return the driver task type code
	 */
	public String getDriverTaskTypeCode() {
		return driverTaskTypeCode;
	}

	/**
	 * Sets the driver task type code.
	 *
	 * @param driverTaskTypeCode the new driver task type code
	 */
	public void setDriverTaskTypeCode(String driverTaskTypeCode) {
		// The property and key constants give this value under "driverTaskTypeCode" and
		// "driver_task_type_code"; keep them in step when renaming.
		this.driverTaskTypeCode = driverTaskTypeCode;
	}

	/**
	 * Gets the driver task type prefix code.
	 *
	 * @return the driver task type prefix code
	 */
	public String getDriverTaskTypePrefixCode() {
		return driverTaskTypePrefixCode;
	}

	/**
	 * Sets the driver task type prefix code.
	 *
	 * @param driverTaskTypePrefixCode the new driver task type prefix code
	 */
	public void setDriverTaskTypePrefixCode(String driverTaskTypePrefixCode) {
		// The property constant's value is "driverTaskTypePrefixCode", matching this field,
		// although the constant's own name ends in CODE_PREFIX.
		this.driverTaskTypePrefixCode = driverTaskTypePrefixCode;
	}

}
