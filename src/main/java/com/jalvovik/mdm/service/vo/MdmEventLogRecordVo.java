/*
 * Builds the event-log record sent as a SOAP object named by METHOD_NAME. A caller creates it and
 * then calls whichever setters apply. Each setter keeps the value in a private field and hands it,
 * under the matching *_PROPERTY name, to the inherited addProperty, so only the setters that were
 * called add properties from this class. Most setters pass null straight through. setDriverTaskId
 * and setDriverTaskActionTaken are the exceptions: they leave their property out when the value is
 * missing.
 */
package com.jalvovik.mdm.service.vo;

public class MdmEventLogRecordVo extends MdmSoapObject implements ValueObject {

    /**
     * Each constant below is passed as the property name to addProperty, so changing one of these
     * strings changes the name the record carries. They are public so other classes can refer to
     * the same names.
     */
    public static final String LONGITUDE_PROPERTY = "longitude";
    public static final String STOP_CODE_PROPERTY = "stopCode";

    public static final String LATITUDE_PROPERTY = "latitude";

    public static final String IMAGE_DATA_PROPERTY = "imageData";

    public static final String TRIP_IDENTIFICATION_PROPERTY = "tripIdentification";

    public static final String ITEM_LABEL_DETAILS_PROPERTY = "itemLabelDetails";

    public static final String ROUTE_CODE_PROPERTY = "routeCode";

    public static final String UNQIUE_ID_PROPERTY = "uniqueId";

    public static final String TRACKING_NUMBER_PROPERTY = "trackingNumber";

    public static final String DATA_ENTRY_METHOD_PROPERTY = "dataEntryMethod";

    public static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";

    public static final String EVENT_TYPE_PROPERTY = "eventType";

    public static final String EVENT_TIME_PROPERTY = "eventTime";

    public static final String EVENT_MSG_PROPERTY = "eventMsg";

    public static final String SCAN_LOCATION_PROPERTY = "scanLocation";

    public static final String HANDHELD_CODE_PROPERTY = "handheldCode";

    public static final String EMPLOYEE_IDENTIFIER_PROPERTY = "employeeIdentifier";

    public static final String SIGNATURE_NAME_PROPERTY = "signatureName";

    public static final String SORT_AREA_CODE_PROPERTY = "sortAreaCode";

    public static final String EQUIPMENT_CODE_PROPERTY = "equipmentCode";

    public static final String REFERENCE_NUMBER_PROPERTY = "referenceNumber";

    public static final String WEIGHT_PROPERTY = "weight";

    public static final String EXCEPTION_REASON_PROPERTY = "exceptionReason";

    public static final String INVENTORY_COUNT_PROPERTY = "inventoryCount";

    public static final String PACKAGE_ID_PROPERTY = "packageId";

    public static final String FROM_STOP_CODE_PROPERTY = "fromStopCode";

    public static final String REQUIRED_TIME_PROPERTY = "requiredTime";

    public static final String JOB_NUMBER_PROPERTY = "jobNumber";

    public static final String VISIT_IDENTIFICATION_PROPERTY = "visitIdentification";

    public static final String EVENT_DURATION_PROPERTY = "eventDuration";

    public static final String ROUTE_STOP_INSTANCE_NUM_PROPERTY = "routeStopInstanceNum";

    public static final String ROUTE_STOP_SEQUENCE_PROPERTY = "routeStopSequence";

    public static final String DRIVER_TASK_COMPLETE_VALUE_PROPERTY = "driverTaskCompleteValue";

    public static final String DRIVER_TASK_ACTION_TAKEN_PROPERTY = "driverTaskActionTaken";

    public static final String DRIVER_TASK_ID_PROPERTY = "driverTaskId";

    /**
     * The fields keep the values last passed to the setters, but this class has no getters. The
     * outgoing data is whatever was passed to addProperty, not what these fields hold.
     */
    private String trackingNumber;

    private String manifestNumber;

    private String eventType;

    /**
     * This is a primitive, so it reads 0 until setEventTime runs; only that setter adds the
     * property.
     */
    private long eventTime;

    private String eventMsg;

    private String scanLocation;

    private String handheldCode;

    private String employeeIdentifier;

    private String signatureName;

    private String sortAreaCode;

    private String equipmentCode;

    private String weight;

    private String referenceNumber;

    private String exceptionReason;

    private String itemLabelDetails;

    private String inventoryCount;

    private String routeCode;

    private String dataEntryMethod;

    private String packageId;

    private String stopCode;

    private String fromStopCode;

    private String imageData;

    private String jobNumber;

    private String latitude;

    private String longitude;

    private String visitIdentification;

    private long requiredTime;

    private String tripIdentification;

    private String uniqueId;

    /**
     * The boxed Integer fields accept null. setEventDuration and setRouteStopInstanceNum pass null
     * on to addProperty, while setDriverTaskActionTaken drops it.
     */
    private Integer eventDuration;

    private String routeStopSequence;

    private Integer routeStopInstanceNum;

    private String driverTaskId;

    private String driverTaskCompleteValue;

    private Integer driverTaskActionTaken;

    /**
     * Given to the superclass constructor as the object's name; it is private, so callers cannot
     * vary it.
     */
    private static final String METHOD_NAME = "eventLogRecord";

    public MdmEventLogRecordVo() {
        super(METHOD_NAME);
        // Assigned after super(...), so the empty string replaces whatever the superclass
        // constructor left in namespace.
        this.namespace = "";
    }

    public void setTrackingNumber(String trackingNumber) {
        // The value is stored first and then added; a null argument still reaches addProperty, as
        // in the other plain setters below.
        this.trackingNumber = trackingNumber;
        addProperty(TRACKING_NUMBER_PROPERTY, trackingNumber);
    }

    public void setManifestNumber(String manifestNumber) {
        this.manifestNumber = manifestNumber;
        addProperty(MANIFEST_NUMBER_PROPERTY, manifestNumber);
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
        addProperty(EVENT_TYPE_PROPERTY, eventType);
    }

    public void setEventTime(long eventTime) {
        // The primitive long goes to addProperty as given, so a caller passing 0 sends 0; this
        // class imposes no time unit.
        this.eventTime = eventTime;
        addProperty(EVENT_TIME_PROPERTY, eventTime);
    }

    public void setEventMsg(String eventMsg) {
        this.eventMsg = eventMsg;
        addProperty(EVENT_MSG_PROPERTY, eventMsg);
    }

    public void setScanLocation(String scanLocation) {
        this.scanLocation = scanLocation;
        addProperty(SCAN_LOCATION_PROPERTY, scanLocation);
    }

    public void setHandheldCode(String handheldCode) {
        this.handheldCode = handheldCode;
        addProperty(HANDHELD_CODE_PROPERTY, handheldCode);
    }

    public void setEmployeeIdentifier(String employeeIdentifier) {
        this.employeeIdentifier = employeeIdentifier;
        addProperty(EMPLOYEE_IDENTIFIER_PROPERTY, employeeIdentifier);
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
        addProperty(SIGNATURE_NAME_PROPERTY, signatureName);
    }

    public void setSortAreaCode(String sortAreaCode) {
        this.sortAreaCode = sortAreaCode;
        addProperty(SORT_AREA_CODE_PROPERTY, sortAreaCode);
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
        addProperty(EQUIPMENT_CODE_PROPERTY, equipmentCode);
    }

    /**
     * Coordinates are strings, so there is no numeric formatting or range check here; for example,
     * "-33.87" is sent exactly as passed.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
        addProperty(LONGITUDE_PROPERTY, longitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
        addProperty(LATITUDE_PROPERTY, latitude);
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
        addProperty(REFERENCE_NUMBER_PROPERTY, referenceNumber);
    }

    public void setWeight(String weight) {
        this.weight = weight;
        addProperty(WEIGHT_PROPERTY, weight);
    }

    public void setExceptionReason(String errorReason) {
        this.exceptionReason = errorReason;
        addProperty(EXCEPTION_REASON_PROPERTY, errorReason);
    }

    public void setItemLabelDetails(String itemLabelDetails) {
        this.itemLabelDetails = itemLabelDetails;
        addProperty(ITEM_LABEL_DETAILS_PROPERTY, itemLabelDetails);
    }

    /**
     * Counts are strings here, so "12" goes out as given, with no parsing or validation.
     */
    public void setInventoryCount(String inventoryCount) {
        this.inventoryCount = inventoryCount;
        addProperty(INVENTORY_COUNT_PROPERTY, inventoryCount);
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
        addProperty(ROUTE_CODE_PROPERTY, routeCode);
    }

    public void setDataEntryMethod(String dataEntryMethod) {
        this.dataEntryMethod = dataEntryMethod;
        addProperty(DATA_ENTRY_METHOD_PROPERTY, dataEntryMethod);
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
        addProperty(PACKAGE_ID_PROPERTY, packageId);
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
        addProperty(STOP_CODE_PROPERTY, stopCode);
    }

    public void setFromStopCode(String fromStopCode) {
        this.fromStopCode = fromStopCode;
        addProperty(FROM_STOP_CODE_PROPERTY, fromStopCode);
    }

    /**
     * The image is sent as one string property, so any encoding of the image data must be done
     * before this call.
     */
    public void setImageData(String imageData) {
        this.imageData = imageData;
        addProperty(IMAGE_DATA_PROPERTY, imageData);
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
        addProperty(JOB_NUMBER_PROPERTY, jobNumber);
    }

    public void setVisitIdentification(String visitId) {
        this.visitIdentification = visitId;
        addProperty(VISIT_IDENTIFICATION_PROPERTY, visitId);
    }

    /**
     * Like setEventTime, this takes a primitive long, so there is no null case.
     */
    public void setRequiredTime(long requrideTime) {
        this.requiredTime = requrideTime;
        addProperty(REQUIRED_TIME_PROPERTY, requrideTime);
    }

    public void setTripIdentification(String tripId) {
        this.tripIdentification = tripId;
        addProperty(TRIP_IDENTIFICATION_PROPERTY, tripId);
    }

    public void setEventDuration(Integer eventDuration) {
        // A null Integer is still passed to addProperty, unlike in setDriverTaskActionTaken.
        this.eventDuration = eventDuration;
        addProperty(EVENT_DURATION_PROPERTY, eventDuration);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        addProperty(UNQIUE_ID_PROPERTY, uniqueId);
    }

    /**
     * The sequence is a String while the instance number below is an Integer, so each goes to
     * addProperty in its own type.
     */
    public void setRouteStopSequence(String routeStopSequence) {
        this.routeStopSequence = routeStopSequence;
        addProperty(ROUTE_STOP_SEQUENCE_PROPERTY, routeStopSequence);
    }

    public void setRouteStopInstanceNum(Integer routeStopInstanceNum) {
        this.routeStopInstanceNum = routeStopInstanceNum;
        addProperty(ROUTE_STOP_INSTANCE_NUM_PROPERTY, routeStopInstanceNum);
    }

    public void setDriverTaskId(String driverTaskId) {
        this.driverTaskId = driverTaskId;
        // Null and empty strings are kept in the field but not sent: setDriverTaskId("") adds no
        // property, while setDriverTaskId("T1") adds driverTaskId with the value T1.
        if (driverTaskId != null && !driverTaskId.isEmpty()) {
            addProperty(DRIVER_TASK_ID_PROPERTY, driverTaskId);
        }
    }

    public void setDriverTaskCompleteValue(String driverTaskCompleteValue) {
        this.driverTaskCompleteValue = driverTaskCompleteValue;
        // Unlike the task id, this value is added even when it is null or empty.
        addProperty(DRIVER_TASK_COMPLETE_VALUE_PROPERTY, driverTaskCompleteValue);
    }

    public void setDriverTaskActionTaken(Integer driverTaskActionTaken) {
        this.driverTaskActionTaken = driverTaskActionTaken;
        // Only a non-null Integer is added; a null leaves the property out but still overwrites
        // the field.
        if (driverTaskActionTaken != null) {
            addProperty(DRIVER_TASK_ACTION_TAKEN_PROPERTY, driverTaskActionTaken);
        }
    }

}
