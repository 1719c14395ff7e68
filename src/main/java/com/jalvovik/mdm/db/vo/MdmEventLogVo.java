/*
 * Holds one event log record as mutable fields, together with the integer event codes, a package
 * event enum, fixed message texts, and the table and column name strings that go with such
 * records. Each field has a plain getter and setter with no validation, copying or derived values,
 * so a record is only as consistent as its caller makes it. Primitive fields start at 0 or false
 * and reference fields at null until set. The boxed Integer fields can stay null, which keeps an
 * unset value apart from 0.
 */
package com.jalvovik.mdm.db.vo;

import java.sql.Date;

/**
 * Value object for Event Log record.
 */
public class MdmEventLogVo extends MdmBaseValueObject {

	/** Event type constants. */
	public static final int EVENT_TYPE_OTHER = 10;
	/**
	 * Codes are neither contiguous nor in declaration order (OTHER is 10, DELIVERED is 1,
	 * CUSTOMER_PICKUP is 11), so compare against the named constants rather than numeric ranges or
	 * positions.
	 */
	public static final int EVENT_TYPE_CUSTOMER_PICKUP = 11;

	/**
	 * These are compile-time constants, so Java copies their values into every class that reads
	 * them; changing a number here takes effect elsewhere only after those classes are recompiled
	 * too.
	 */
	public static final int EVENT_TYPE_PACKAGE_DELIVERED = 1;
	public static final int EVENT_TYPE_PACKAGE_PICKED_UP = 7;
	public static final int EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP = 27;
	public static final int EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP = 21;
	/**
	 * The three UNLOADED_AT_WAREHOUSE names all equal 8, so a stored code of 8 cannot show which
	 * name was used, and only one of them can appear as a case label in a single switch.
	 */
	public static final int EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE_BY_SORT_AREA = 8;
	public static final int EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE_BY_OUTER_SORT_AREA = 8;
	public static final int EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE = 8;
	public static final int EVENT_TYPE_REMOVED_FROM_VEHICLE = 9;
	public static final int EVENT_TYPE_REMOVE_FROM_SORTAREA = 5;
	public static final int EVENT_TYPE_SORTED_TO_SORTAREA = 6;
	public static final int EVENT_TYPE_LOADED_ON_VEHICLE = 4;
	/**
	 * START_STOP (19) and END_STOP (20), like START_DELIVERY (17) and END_DELIVERY (18), are
	 * separate codes; nothing in this class links a start event to its end event.
	 */
	public static final int EVENT_TYPE_START_STOP = 19;
	public static final int EVENT_TYPE_END_STOP = 20;
	public static final int EVENT_TYPE_START_DELIVERY = 17;
	public static final int EVENT_TYPE_END_DELIVERY = 18;
	public static final int EVENT_TYPE_STAGE_TO_LOCATION = 15;
	public static final int EVENT_TYPE_MODIFY_STOP_DETAIL = 24;
	public static final int EVENT_TYPE_MODIFY_PACKAGE_DETAIL = 25;
	public static final int EVENT_TYPE_INVENTORY_COUNT = 26;
	public static final int EVENT_TYPE_PHOTO_FOR_PACKAGE = 23;
	public static final int EVENT_TYPE_PHOTO_FOR_STOP = 22;

	public static final int EVENT_TYPE_PACKAGE_MISSING = 28;

	public static final int EVENT_TYPE_SORT_AREA_PICKED_UP = 44;
	public static final int EVENT_TYPE_SORT_AREA_DROPPED_OFF = 45;

	/**
	 * The codes from 46 to 53 are declared out of numeric order (49 comes first and 46 fourth), so
	 * sort them by value when you need them in sequence.
	 */
	public static final int EVENT_TYPE_DRIVER_RECEIVED = 49;
	public static final int EVENT_TYPE_REJECTED = 48;
	public static final int EVENT_TYPE_DISPATCHED = 47;
	public static final int EVENT_TYPE_CREATED = 46;
	public static final int EVENT_TYPE_COMPLETED = 50;
	public static final int EVENT_TYPE_MISSED = 51;
	public static final int EVENT_TYPE_CANCELED = 52;
	public static final int EVENT_TYPE_UNDISPATCHED = 53;

	public static final int EVENT_TYPE_ROUTE_DURATION = 31;
	public static final int EVENT_TYPE_STOP_DURATION = 30;
	public static final int EVENT_TYPE_SORT_AREA_DELIVERED = 29;

	public static final int EVENT_TYPE_TRAVEL_TIME_BETWEEN_STOPS = 32;
	public static final int EVENT_TYPE_LATE_STOP_ARRIVAL = 33;
	public static final int EVENT_TYPE_EARLY_STOP_DEPARTURE = 34;

	public static final int EVENT_TYPE_UNVISITED_STOP = 35;
	public static final int EVENT_TYPE_ADDED_STOP = 36;
	public static final int EVENT_TYPE_MOVED_STOP = 37;

	public static final int EVENT_TYPE_PACKAGE_NOT_DELIVERED = 38;
	public static final int EVENT_TYPE_PACKAGE_NOT_PICKEDUP = 39;

	public static final int EVENT_TYPE_USER_LOGIN = 42;
	public static final int EVENT_TYPE_USER_LOGOFF = 43;

	public static final int EVENT_TYPE_PHOTO_FOR_TASK = 54;


	/** Package event types. */
	public enum PackageEventType {
		/**
		 * The enum carries no numeric codes, and its ordinals (0, 1, 2) do not match the int
		 * constants: DELIVERED.ordinal() is 0 while EVENT_TYPE_PACKAGE_DELIVERED is 1, so convert
		 * between the two explicitly.
		 */
		DELIVERED,
		PICKEDUP,
		MISSING
	}

	/** Event messages for logging. */
	public static final String EVENT_MSG_PACKAGE_IMAGE_ADDED = "Package image added.";
	/**
	 * Fixed texts for adding and removing images on packages, stops and driver tasks, declared as
	 * add/remove pairs; compare them with equals when checking text read back from storage.
	 */
	public static final String EVENT_MSG_PACKAGE_IMAGE_REMOVED = "Package image removed.";
	public static final String EVENT_MSG_STOP_IMAGE_ADDED = "Stop image added.";
	public static final String EVENT_MSG_STOP_IMAGE_REMOVED = "Stop image removed.";
	public static final String EVENT_MSG_TASK_IMAGE_ADDED = "Driver Task image added.";
	public static final String EVENT_MSG_TASK_IMAGE_REMOVED = "Driver Task image removed.";

	/**
	 * Literal table and column identifiers that must match the database schema exactly. Several
	 * differ from the field names in this class, for example the column event_code against the
	 * field eventType, or trip_identification against tripId.
	 */
	public static final String TABLE_EVENTLOG = "eventlog";
	public static final String KEY_ID = "id";
	public static final String COLUMN_EVENT_CODE = "event_code";
	public static final String COLUMN_EVENT_DATETIME = "event_date_time";
	public static final String COLUMN_EVENT_STOP = "event_stop";
	public static final String COLUMN_EVENT_TRACKING_NUMBER = "event_tracking_number";
	public static final String COLUMN_EVENT_ROUTE = "event_route";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_EQUIPMENT_CODE = "equipment_code";
	public static final String COLUMN_MANIFEST_NUM = "manifest_num";
	public static final String COLUMN_PACKAGE_ID = "package_id";
	public static final String COLUMN_SIGNATURE_NAME = "signature_name";
	public static final String COLUMN_REFERENCE_NUM = "reference_num";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_EVENT_MSG = "event_msg";
	public static final String COLUMN_EMPLOYEE_IDENTIFIER = "employee_identifier";
	public static final String COLUMN_DATA_ENTRY_METHOD = "data_entry_method";
	public static final String COLUMN_IS_SYNCHRONIZED = "is_synchronized";
	public static final String COLUMN_SCAN_LOCATION = "scan_location";
	public static final String COLUMN_SORT_AREA_CODE = "sort_area_code";
	public static final String COLUMN_EXCEPTION_REASON = "exception_reason";
	public static final String COLUMN_ITEM_LABEL_DETAILS = "item_label_details";
	public static final String COLUMN_INVENTORY_COUNT = "inventory_count";
	public static final String COLUMN_IMAGE_DATA = "image_data";
	public static final String COLUMN_JOB_NUMBER = "job_number";
	public static final String COLUMN_VISIT_ID = "visit_id";
	public static final String COLUMN_REQUIRED_TIME = "required_time";
	public static final String COLUMN_TRIP_ID = "trip_identification";
	public static final String COLUMN_EVENT_DURATION = "event_duration";
	public static final String COLUMN_FROM_STOP_CODE = "from_stop_code";
	public static final String COLUMN_UNIQUE_ID = "unique_id";
	public static final String COLUMN_ROUTE_STOP_SEQUENCE = "route_stop_sequence";
	public static final String COLUMN_ROUTE_STOP_INSTANCE_NUM = "route_stop_instance_num";
	public static final String COLUMN_DRIVER_TASK_ID = "driver_task_id";
	public static final String COLUMN_DRIVER_TASK_ACTION_TAKEN = "driver_task_action_taken";
	public static final String COLUMN_DRIVER_TASK_COMPLETE_VALUE = "driver_task_complete_value";


	/**
	 * Zero until setId is called; nothing here assigns or checks it.
	 */
	private long id;
	/**
	 * Defaults to 0, which matches none of the EVENT_TYPE constants, so a record that never had
	 * setEventType called carries a code that names no event.
	 */
	private int eventType;
	/**
	 * java.sql.Date keeps the milliseconds it was built from, but its toString prints only the
	 * date part, and getHours, getMinutes and getSeconds throw IllegalArgumentException.
	 */
	private Date eventDateTime;
	private String eventStop;
	private String eventTrackingNumber;
	private String eventRoute;
	/**
	 * Coordinates, weight and inventory count are kept as text, and nothing here parses them, so
	 * any format or non-numeric string is accepted and stored as given.
	 */
	private String latitude;
	private String longitude;
	private String equipmentCode;
	private String manifestNumber;
	private String packageId;
	private String signatureName;
	private String referenceNumber;
	private String weight;
	private String eventMessage;
	private String dataEntryMethod;
	/**
	 * Because the getter is isSynchronized() and the setter is setSynchronized(), JavaBeans
	 * introspection sees a property named "synchronized", not "isSynchronized".
	 */
	private boolean isSynchronized;
	private String employeeIdentifier;
	private String scanLocation;
	private String sortAreaCode;
	private String exceptionReason;
	private String itemLabelDetails;
	private String inventoryCount;
	private String imageData;
	private String jobNumber;
	private String visitId;
	private Date requiredTime;
	private String tripId;
	/**
	 * These Integer fields may be null; unboxing one into an int, as in int d =
	 * getEventDuration(), throws NullPointerException while it is unset.
	 */
	private Integer eventDuration;
	private String fromStopCode;
	private String uniqueId;
	private String routeStopSequence;
	private Integer routeStopInstanceNum;
	private String driverTaskId;
	private Integer driverTaskActionTaken;
	private String driverTaskCompleteValue;

	public long getId() {
		return this.id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public int getEventType() {
		return this.eventType;
	}

	/**
	 * Any int is accepted, including values that match no EVENT_TYPE constant; checking a code is
	 * up to the caller.
	 */
	public void setEventType(final int value) {
		this.eventType = value;
	}

	/**
	 * Returns the stored Date reference itself, so calling setTime on the result also changes this
	 * record's timestamp.
	 */
	public Date getEventDateTime() {
		return this.eventDateTime;
	}

	/**
	 * Stores the caller's Date reference; if the caller later mutates that object, this record
	 * sees the change.
	 */
	public void setEventDateTime(final Date value) {
		this.eventDateTime = value;
	}

	public String getEventStop() {
		return this.eventStop;
	}

	public void setEventStop(final String value) {
		this.eventStop = value;
	}

	public String getEventTrackingNumber() {
		return this.eventTrackingNumber;
	}

	public void setEventTrackingNumber(final String value) {
		this.eventTrackingNumber = value;
	}

	public String getEventRoute() {
		return this.eventRoute;
	}

	public void setEventRoute(final String value) {
		this.eventRoute = value;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public void setLatitude(final String value) {
		this.latitude = value;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public void setLongitude(final String value) {
		this.longitude = value;
	}

	public String getEquipmentCode() {
		return this.equipmentCode;
	}

	public void setEquipmentCode(final String value) {
		this.equipmentCode = value;
	}

	public String getManifestNumber() {
		return this.manifestNumber;
	}

	public void setManifestNumber(final String value) {
		this.manifestNumber = value;
	}

	public String getPackageId() {
		return this.packageId;
	}

	public void setPackageId(final String value) {
		this.packageId = value;
	}

	public String getSignatureName() {
		return this.signatureName;
	}

	public void setSignatureName(final String value) {
		this.signatureName = value;
	}

	public String getReferenceNumber() {
		return this.referenceNumber;
	}

	public void setReferenceNumber(final String value) {
		this.referenceNumber = value;
	}

	public String getWeight() {
		return this.weight;
	}

	public void setWeight(final String value) {
		this.weight = value;
	}

	public String getEventMessage() {
		return this.eventMessage;
	}

	public void setEventMessage(final String value) {
		this.eventMessage = value;
	}

	public String getDataEntryMethod() {
		return this.dataEntryMethod;
	}

	public void setDataEntryMethod(final String value) {
		this.dataEntryMethod = value;
	}

	/**
	 * Defaults to false, so a newly built record reads as not synchronized until
	 * setSynchronized(true) is called.
	 */
	public boolean isSynchronized() {
		return this.isSynchronized;
	}

	public void setSynchronized(final boolean value) {
		this.isSynchronized = value;
	}

	public String getEmployeeIdentifier() {
		return this.employeeIdentifier;
	}

	public void setEmployeeIdentifier(final String value) {
		this.employeeIdentifier = value;
	}

	public String getScanLocation() {
		return this.scanLocation;
	}

	public void setScanLocation(final String value) {
		this.scanLocation = value;
	}

	public String getSortAreaCode() {
		return this.sortAreaCode;
	}

	public void setSortAreaCode(final String value) {
		this.sortAreaCode = value;
	}

	public String getExceptionReason() {
		return this.exceptionReason;
	}

	public void setExceptionReason(String value) {
		this.exceptionReason = value;
	}

	public String getItemLabelDetails() {
		return this.itemLabelDetails;
	}

	public void setItemLabelDetails(String value) {
		this.itemLabelDetails = value;
	}

	public String getInventoryCount() {
		return this.inventoryCount;
	}

	public void setInventoryCount(String value) {
		this.inventoryCount = value;
	}

	public String getImageData() {
		return this.imageData;
	}

	public void setImageData(String value) {
		this.imageData = value;
	}

	public String getJobNumber() {
		return this.jobNumber;
	}

	public void setJobNumber(String value) {
		this.jobNumber = value;
	}

	public String getVisitId() {
		return this.visitId;
	}

	public void setVisitId(String value) {
		this.visitId = value;
	}

	/**
	 * Shares the java.sql.Date behaviour of eventDateTime: the returned reference is the stored
	 * one, and reading time-of-day fields from it throws IllegalArgumentException.
	 */
	public Date getRequiredTime() {
		return this.requiredTime;
	}

	public void setRequiredTime(Date value) {
		this.requiredTime = value;
	}

	public String getTripId() {
		return this.tripId;
	}

	public void setTripId(String value) {
		this.tripId = value;
	}

	/**
	 * May return null when no duration was set, so callers that need a primitive should check for
	 * null before unboxing.
	 */
	public Integer getEventDuration() {
		return this.eventDuration;
	}

	public void setEventDuration(Integer value) {
		this.eventDuration = value;
	}

	public String getFromStopCode() {
		return this.fromStopCode;
	}

	public void setFromStopCode(String value) {
		this.fromStopCode = value;
	}

	public String getUniqueId() {
		return this.uniqueId;
	}
	
	public void setUniqueId(String value) {
		this.uniqueId = value;
	}

	public String getRouteStopSequence() {
		return this.routeStopSequence;
	}

	public void setRouteStopSequence(String value) {
		this.routeStopSequence = value;
	}

	/**
	 * Returns null when unset, unlike a primitive int field, which would default to 0.
	 */
	public Integer getRouteStopInstanceNum() {
		return this.routeStopInstanceNum;
	}
	
	/**
	 * Accepts null, which clears the value back to the unset state.
	 */
	public void setRouteStopInstanceNum(Integer value) {
		this.routeStopInstanceNum = value;
	}

	public String getDriverTaskId() {
		return this.driverTaskId;
	}
	
	public void setDriverTaskId(String value) {
		this.driverTaskId = value;
	}

	/**
	 * Nullable like the other Integer fields: getDriverTaskActionTaken() == null means no value
	 * was set, which differs from an action code of 0.
	 */
	public Integer getDriverTaskActionTaken() {
		return this.driverTaskActionTaken;
	}
	
	public void setDriverTaskActionTaken(Integer value) {
		this.driverTaskActionTaken = value;
	}

	public String getDriverTaskCompleteValue() {
		return this.driverTaskCompleteValue;
	}
	
	/**
	 * Any text is stored as given, including null or an empty string; no format is enforced.
	 */
	public void setDriverTaskCompleteValue(String value) {
		this.driverTaskCompleteValue = value;
	}

}
