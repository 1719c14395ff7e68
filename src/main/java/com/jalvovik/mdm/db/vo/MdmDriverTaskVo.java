package com.jalvovik.mdm.db.vo;

/**
 * The Class MdmDriverTaskVo.
 */
public class MdmDriverTaskVo extends MdmBaseValueObject {

	/** The Constant PROPERTY_DRIVER_TASK_ID. */
	public static final String PROPERTY_DRIVER_TASK_ID = "driverTaskId";

	/** The Constant PROPERTY_DRIVER_TASK_TYPE_CODE. */
	public static final String PROPERTY_DRIVER_TASK_TYPE_CODE = "driverTaskTypeCode";

	/** The Constant PROPERTY_NUMBER_OF_PACKAGES. */
	public static final String PROPERTY_NUMBER_OF_PACKAGES = "numberOfPackages";

	/** The Constant PROPERTY_PICKUP_ORDER_NUMBER. */
	public static final String PROPERTY_PICKUP_ORDER_NUMBER = "pickupOrderNum";

	/** The Constant PROPERTY_ORIG_STOP_INSTANCE_NUM. */
	public static final String PROPERTY_ORIG_STOP_INSTANCE_NUM = "originatingStopInstance";

	/**
	 * This column does not follow the orig_ naming of the other origin columns. Its property name
	 * "originatingStopInstance" also differs from the field originatingStopInstanceNum.
	 */
	public static final String COLUMN_ORIG_STOP_INSTANCE_NUM = "route_stop_instance_num";

	/** The Constant PROPERTY_NOTES. */
	public static final String PROPERTY_NOTES = "notes";

	/** The Constant PROPERTY_ORIG_STOP_CODE. */
	public static final String PROPERTY_ORIG_STOP_CODE = "origStopCode";

	/** The Constant PROPERTY_DEST_STOP_CODE. */
	public static final String PROPERTY_DEST_STOP_CODE = "destStopCode";

	/** The Constant PROPERTY_SERVICE_TYPE_CODE. */
	public static final String PROPERTY_SERVICE_TYPE_CODE = "serviceTypeCode";

	/** The Constant PROPERTY_PACKAGE_TYPE_CODE. */
	public static final String PROPERTY_PACKAGE_TYPE_CODE = "packageTypeCode";

	/** The Constant PROPERTY_MANIFEST_NUM. */
	public static final String PROPERTY_MANIFEST_NUM = "manifestNum";

	/** The Constant PROPERTY_STATUS. */
	public static final String PROPERTY_STATUS = "status";

	/** The Constant SYNC_LOG_ENRY_TYPE_PROPERTY. */
	public static final String SYNC_LOG_ENRY_TYPE_PROPERTY = "syncLogEntryType";

	/** The Constant PROPERTY_SIGNATURE_TYPE. */
	public static final String PROPERTY_SIGNATURE_TYPE = "signatureType";

	/** The Constant PROPERTY_CUSTOMER_NAME. */
	public static final String PROPERTY_CUSTOMER_NAME = "customerName";

	/** The Constant PROPERTY_CUSTOMER_PHONE_NUMBER. */
	public static final String PROPERTY_CUSTOMER_PHONE_NUMBER = "customerPhoneNumber";

	/** The Constant TABLE_DRIVER_TASK. */
	public static final String TABLE_DRIVER_TASK = "driver_task";

	/** The Constant KEY_DRIVER_TASK_ID. */
	public static final String KEY_DRIVER_TASK_ID = "driver_task_id";

	/** The Constant COLUMN_DRIVER_TASK_TYPE_CODE. */
	public static final String COLUMN_DRIVER_TASK_TYPE_CODE = "driver_task_type_code";

	/** The Constant COLUMN_DESTINATION_STOP. */
	public static final String COLUMN_DESTINATION_STOP = "dest_stop_code";

	/** The Constant COLUMN_NUM_OF_PACKAGES. */
	public static final String COLUMN_NUM_OF_PACKAGES = "num_of_packages";

	/** The Constant COLUMN_PICKUP_ORDER_NUM. */
	public static final String COLUMN_PICKUP_ORDER_NUM = "pickup_order_num";

	/** The Constant COLUMN_NOTES. */
	public static final String COLUMN_NOTES = "notes";

	/** The Constant COLUMN_ORIG_STOP_CODE. */
	public static final String COLUMN_ORIG_STOP_CODE = "orig_stop_code";

	/** The Constant COLUMN_SERVICE_TYPE_CODE. */
	public static final String COLUMN_SERVICE_TYPE_CODE = "service_type_code";

	/** The Constant COLUMN_PACKAGE_TYPE_CODE. */
	public static final String COLUMN_PACKAGE_TYPE_CODE = "packagetype_code";

	/** The Constant COLUMN_MANIFEST_NUMBER. */
	public static final String COLUMN_MANIFEST_NUMBER = "manifest_num";

	/** The Constant COLUMN_STATUS. */
	public static final String COLUMN_STATUS = "status";

	/** The Constant COLUMN_CUSTOMER_NAME. */
	public static final String COLUMN_CUSTOMER_NAME = "customer_name";

	/** The Constant COLUMN_CUSTOMER_PHONE_NUMBER. */
	public static final String COLUMN_CUSTOMER_PHONE_NUMBER = "customer_phone_number";

	/** The Constant COLUMN_SIGNATURE_TYPE. */
	public static final String COLUMN_SIGNATURE_TYPE = "signature_type";

	/**
	 * No property constant is declared for the image path, unlike the other columns here.
	 */
	public static final String COLUMN_IMAGE_PATH = "image_path";

	/**
	 * Must stay equal to DRIVER_TASK_STATUS_COMPLETE_INT; this is the same status, 50, written as
	 * text.
	 */
	public static final String DRIVER_TASK_STATUS_COMPLETE_STRING = "50";

	/**
	 * The status field is an int, so this is the form to compare against getStatus().
	 */
	public static final int DRIVER_TASK_STATUS_COMPLETE_INT = 50;

	/**
	 * Only an int form exists for this status; there is no matching string constant.
	 */
	public static final int DRIVER_TASK_STATUS_DISPATCHED = 47;

	/** The id. */
	private int id;

	/** The task type code. */
	private String taskTypeCode;

	/** The number of packages. */
	private int numberOfPackages;

	/**
	 * The property name is "pickupOrderNum" and the column is "pickup_order_num", both shorter
	 * than this field name.
	 */
	private String pickupOrderNumber;

	private String originatingStopInstanceNum;

	private String notes;

	/**
	 * The property is "origStopCode" and the column is "orig_stop_code", so neither matches this
	 * field name.
	 */
	private String originatingStopCode;

	/**
	 * The property is "destStopCode" and the column is "dest_stop_code".
	 */
	private String destinationStopCode;

	private String serviceTypeCode;

	private String packageTypeCode;

	/**
	 * Because this is an int, it reads 0 until set; there is no null to mark it as absent.
	 */
	private int manifestNumber;

	/**
	 * Reads 0 until set, which differs from both 47 (dispatched) and 50 (complete).
	 */
	private int status;

	/**
	 * No column constant exists for this field; its property constant is
	 * SYNC_LOG_ENRY_TYPE_PROPERTY.
	 */
	private String syncLogEntryType;

	/**
	 * Because this is an int, it reads 0 when unset; it is stored in column "signature_type".
	 */
	private int signatureType;

	private String imagePath;

	private String customerName;

	private String customerPhoneNumber;

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public int getId() {
		// Maps to property "driverTaskId" and column "driver_task_id". An unset id reads 0.
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gets the task type code.
	 *
	 * @return the task type code
	 */
	public String getTaskTypeCode() {
		return taskTypeCode;
	}

	/**
	 * Sets the task type code.
	 *
	 * @param taskTypeCode the new task type code
	 */
	public void setTaskTypeCode(String taskTypeCode) {
		// The property constant for this field is "driverTaskTypeCode", not "taskTypeCode".
		this.taskTypeCode = taskTypeCode;
	}

	/**
	 * Gets the number of packages.
	 *
	 * @return the number of packages
	 */
	public int getNumberOfPackages() {
		return numberOfPackages;
	}

	/**
	 * Sets the number of packages.
	 *
	 * @param numberOfPackages the new number of packages
	 */
	public void setNumberOfPackages(int numberOfPackages) {
		// Any int is accepted, including zero and negatives; the value goes to column
		// "num_of_packages".
		this.numberOfPackages = numberOfPackages;
	}

	/**
	 * Gets the pickup order number.
	 *
	 * @return the pickup order number
	 */
	public String getPickupOrderNumber() {
		return pickupOrderNumber;
	}

	/**
	 * Sets the pickup order number.
	 *
	 * @param pickupOrderNumber the new pickup order number
	 */
	public void setPickupOrderNumber(String pickupOrderNumber) {
		this.pickupOrderNumber = pickupOrderNumber;
	}

	/**
	 * Gets the notes.
	 *
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the notes.
	 *
	 * @param notes the new notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Gets the originating stop code.
	 *
	 * @return the originating stop code
	 */
	public String getOriginatingStopCode() {
		return originatingStopCode;
	}

	/**
	 * Sets the originating stop instance num.
	 *
	 * @param originatingStopInstanceNum the new originating stop instance num
	 */
	public void setOriginatingStopInstanceNum(String originatingStopInstanceNum) {
		// Kept as a String even though its column name ends in _num.
		this.originatingStopInstanceNum = originatingStopInstanceNum;
	}

	/**
	 * Gets the originating stop instance num.
	 *
	 * @return the originating stop instance num
	 */
	public String getOriginatingStopInstanceNum() {
		return originatingStopInstanceNum;
	}

	/**
	 * Sets the originating stop code.
	 *
	 * @param originatingStopCode the new originating stop code
	 */
	public void setOriginatingStopCode(String originatingStopCode) {
		this.originatingStopCode = originatingStopCode;
	}

	/**
	 * Gets the destination stop code.
	 *
	 * @return the destination stop code
	 */
	public String getDestinationStopCode() {
		return destinationStopCode;
	}

	/**
	 * Sets the destination stop code.
	 *
	 * @param destinationStopCode the new destination stop code
	 */
	public void setDestinationStopCode(String destinationStopCode) {
		this.destinationStopCode = destinationStopCode;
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
		this.serviceTypeCode = serviceTypeCode;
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
		this.packageTypeCode = packageTypeCode;
	}

	/**
	 * Gets the manifest number.
	 *
	 * @return the manifest number
	 */
	public int getManifestNumber() {
		return manifestNumber;
	}

	/**
	 * Sets the manifest number.
	 *
	 * @param manifestNumber the new manifest number
	 */
	public void setManifestNumber(int manifestNumber) {
		this.manifestNumber = manifestNumber;
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(int status) {
		// No check is made against the DRIVER_TASK_STATUS constants; any int is stored.
		this.status = status;
	}

	/**
	 * Gets the sync log entry type.
	 *
	 * @return the syncLogEntryType
	 */
	public String getSyncLogEntryType() {
		return syncLogEntryType;
	}

	/**
	 * Sets the sync log entry type.
	 *
	 * @param syncLogEntryType the syncLogEntryType to set
	 */
	public void setSyncLogEntryType(String syncLogEntryType) {
		this.syncLogEntryType = syncLogEntryType;
	}

	/**
	 * Gets the signature type.
	 *
	 * @return the signatureType
	 */
	public int getSignatureType() {
		return signatureType;
	}

	/**
	 * Sets the signature type.
	 *
	 * @param signatureType the signatureType to set
	 */
	public void setSignatureType(int signatureType) {
		// No range is enforced; any int is kept.
		this.signatureType = signatureType;
	}

	/**
	 * Sets the image path.
	 *
	 * @param imagePath the image path
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Gets the image path.
	 *
	 * @return the image path
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Gets the customerName.
	 *
	 * @return the customerName
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * Sets the customerName.
	 *
	 * @param customerName the customerName to set
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Gets the customerPhoneNumber.
	 *
	 * @return the customerPhoneNumber
	 */
	public String getCustomerPhoneNumber() {
		return customerPhoneNumber;
	}

	/**
	 * Sets the customerPhoneNumber.
	 *
	 * @param customerPhoneNumber the customerPhoneNumber to set
	 */
	public void setCustomerPhoneNumber(String customerPhoneNumber) {
		this.customerPhoneNumber = customerPhoneNumber;
	}

}
