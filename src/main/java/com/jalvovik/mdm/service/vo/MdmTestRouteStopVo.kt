package com.jalvovik.mdm.service.vo

/**
 * Route stop record sent in MdmCreateMasterTestDataBatchParametersVo.routeStopRecords; its name
 * matches ROUTE_STOP_RECORD_PROPERTY there. Each setter adds a property when called, so properties
 * follow assignment order, and a field assigned twice appears twice.
 */
class MdmTestRouteStopVo : MdmSoapObject("routeStopRecord") {

    /**
     * Route code.
     *
     */
    var routeCode: String? = null
        set(value) {
            // Setting null still calls addProperty, which adds the property with a null value.
            field = value
            addProperty(ROUTE_CODE_PROPERTY, value)
        }


    /**
     * Stop code.
     *
     */
    var stopCode: String? = null
        set(value) {
            field = value
            addProperty(STOP_CODE_PROPERTY, value)
        }


    /**
     * Stop sequence.
     *
     */
    var stopSequence: Int = 0
        set(value) {
            // The default 0 is not sent because the initializer bypasses the setter. Assign the
            // field, even to 0, for the property to be present.
            field = value
            addProperty(STOP_SEQUENCE_PROPERTY, value)
        }


    /**
     * Stop instance number.
     *
     */
    var routeStopInstanceNumber: Int = 0
        set(value) {
            // Sent under routeStopInstanceNumber, not the shorter name the constant suggests.
            field = value
            addProperty(STOP_INSTANCE_NUMBER_PROPERTY, value)
        }


    /**
     * Required for pickup flag.
     *
     */
    var isRequiredForPickup: Boolean = false
        set(value) {
            // Boolean flags default to false without being sent. Only an assignment adds them.
            field = value
            addProperty(IS_REQUIRED_FOR_PICKUP_PROPERTY, value)
        }

    /**
     * Required arrival timestamp.
     *
     */
    var requiredArrivalTimestamp: String? = null
        set(value) {
            // Timestamps and message dates in this class are strings passed as given, with no
            // parsing or formatting here. MdmTestRouteVo sends its info message dates under the
            // same names as Long instead.
            field = value
            addProperty(REQUIRED_ARRIVAL_TIMESTAMP_PROPERTY, value)
        }

    /**
     * Required departure timestamp.
     *
     */
    var requiredDepartureTimestamp: String? = null
        set(value) {
            field = value
            addProperty(REQUIRED_DEPARTURE_TIMESTAMP_PROPERTY, value)
        }


    /**
     * Information message.
     *
     */
    var informationMessage: String? = null
        set(value) {
            field = value
            addProperty(INFORMATION_MESSAGE_PROPERTY, value)
        }

    /**
     * Information message start date.
     *
     */
    var infoMessageStartDate: String? = null
        set(value) {
            field = value
            addProperty(INFO_MESSAGE_START_DATE_PROPERTY, value)
        }


    /**
     * Information message end date.
     *
     */
    var infoMessageEndDate: String? = null
        set(value) {
            field = value
            addProperty(INFO_MESSAGE_END_DATE_PROPERTY, value)
        }


    /**
     * Warning message.
     *
     */
    var warningMessage: String? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_PROPERTY, value)
        }


    /**
     * Warning message start date.
     *
     */
    var warningMessageStartDate: String? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_START_DATE_PROPERTY, value)
        }


    /**
     * Warning message end date.
     *
     */
    var warningMessageEndDate: String? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_END_DATE_PROPERTY, value)
        }


    /**
     * Visit on Monday flag.
     *
     */
    var isVisitMonday: Boolean = false
        set(value) {
            // Each weekday flag is a separate property. Days never assigned are left out rather
            // than sent as false.
            field = value
            addProperty(VISIT_MONDAY_PROPERTY, value)
        }


    /**
     * Visit on Tuesday flag.
     *
     */
    var isVisitTuesday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_TUESDAY_PROPERTY, value)
        }


    /**
     * Visit on Wednesday flag.
     *
     */
    var isVisitWednesday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_WEDNESDAY_PROPERTY, value)
        }


    /**
     * Visit on Thursday flag.
     *
     */
    var isVisitThursday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_THURSDAY_PROPERTY, value)
        }


    /**
     * Visit on Friday flag.
     *
     */
    var isVisitFriday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_FRIDAY_PROPERTY, value)
        }


    /**
     * Visit on Saturday flag.
     *
     */
    var isVisitSaturday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_SATURDAY_PROPERTY, value)
        }


    /**
     * Visit on Sunday flag.
     *
     */
    var isVisitSunday: Boolean = false
        set(value) {
            field = value
            addProperty(VISIT_SUNDAY_PROPERTY, value)
        }


    /**
     * Signature required flag.
     *
     */
    var isSignatureRequired: Int = 0
        set(value) {
            // Unlike the other flags this is an Int, so whatever integer the caller assigns is
            // sent, not only true or false.
            field = value
            addProperty(IS_SIGNATURE_REQUIRED_PROPERTY, value)
        }


    /**
     * Additional info required flag.
     *
     */
    var isAdditionalInfoRequired: Boolean = false
        set(value) {
            field = value
            addProperty(ADDITIONAL_INFO_REQUIRED_PROPERTY, value)
        }


    /**
     * signature group.
     *
     */
    var signatureGroup: String? = null
        set(value) {
            field = value
            addProperty(SIGNATURE_GROUP_PROPERTY, value)
        }


    /**
     * Mandatory visit flag.
     *
     */
    var isMandatoryVisit: Boolean = false
        set(value) {
            field = value
            addProperty(MANDATORY_VISIT_PROPERTY, value)
        }


    /**
     * Geography.
     *
     */
    var geography: String? = null
        set(value) {
            field = value
            addProperty(GEOGRAPHY_PROPERTY, value)
        }


    /**
     * Stop type.
     *
     */
    var stopType: String? = null
        set(value) {
            field = value
            addProperty(STOP_TYPE_PROPERTY, value)
        }


    /**
     * Vehicle type.
     *
     */
    var vehicleType: String? = null
        set(value) {
            // Same vehicleType name as in MdmTestRouteVo and MdmTestEquipmentVo.
            field = value
            addProperty(VEHICLE_TYPE_PROPERTY, value)
        }


    /**
     * Runs after the initializers, so a new instance carries no properties until its fields are
     * assigned.
     */
    init {
        namespace = ""
    }

    /**
     * Names passed to addProperty. Flag names keep the is prefix. These strings are what the
     * service receives, so renaming a Kotlin property does not change them.
     */
    companion object {

        /**
         * Vehicle type property.
         *
         */
        private const val VEHICLE_TYPE_PROPERTY = "vehicleType"

        /**
         * Stop type property.
         *
         */
        private const val STOP_TYPE_PROPERTY = "stopType"

        /**
         * Geography property.
         *
         */
        private const val GEOGRAPHY_PROPERTY = "geography"

        /**
         * Mandatory visit property.
         *
         */
        private const val MANDATORY_VISIT_PROPERTY = "isMandatoryVisit"

        /**
         * Signature group property.
         *
         */
        private const val SIGNATURE_GROUP_PROPERTY = "signatureGroup"

        /**
         * Additional info required property.
         *
         */
        private const val ADDITIONAL_INFO_REQUIRED_PROPERTY = "isAdditionalInfoRequired"

        /**
         * Is signature required property.
         *
         */
        private const val IS_SIGNATURE_REQUIRED_PROPERTY = "isSignatureRequired"

        /**
         * Visit Sunday property.
         *
         */
        private const val VISIT_SUNDAY_PROPERTY = "isVisitSunday"

        /**
         * Visit Saturday property.
         *
         */
        private const val VISIT_SATURDAY_PROPERTY = "isVisitSaturday"

        /**
         * Visit Friday property.
         *
         */
        private const val VISIT_FRIDAY_PROPERTY = "isVisitFriday"

        /**
         * Visit Thursday property.
         *
         */
        private const val VISIT_THURSDAY_PROPERTY = "isVisitThursday"

        /**
         * Visit Wednesday property.
         *
         */
        private const val VISIT_WEDNESDAY_PROPERTY = "isVisitWednesday"

        /**
         * Visit Tuesday property.
         *
         */
        private const val VISIT_TUESDAY_PROPERTY = "isVisitTuesday"

        /**
         * Visit Monday property.
         *
         */
        private const val VISIT_MONDAY_PROPERTY = "isVisitMonday"

        /**
         * Warning message end date property.
         *
         */
        private const val WARNING_MESSAGE_END_DATE_PROPERTY = "warningMessageEndDate"

        /**
         * Warning message start date property.
         *
         */
        private const val WARNING_MESSAGE_START_DATE_PROPERTY = "warningMessageStartDate"

        /**
         * Warning message property.
         *
         */
        private const val WARNING_MESSAGE_PROPERTY = "warningMessage"

        /**
         * Information message end date property.
         *
         */
        private const val INFO_MESSAGE_END_DATE_PROPERTY = "infoMessageEndDate"

        /**
         * Information message start date property.
         *
         */
        private const val INFO_MESSAGE_START_DATE_PROPERTY = "infoMessageStartDate"

        /**
         * Required departure timestamp property.
         *
         */
        private const val REQUIRED_DEPARTURE_TIMESTAMP_PROPERTY = "requiredDepartureTimestamp"

        /**
         * Required arrival timestamp property.
         *
         */
        private const val REQUIRED_ARRIVAL_TIMESTAMP_PROPERTY = "requiredArrivalTimestamp"

        /**
         * Is required for pickup property.
         *
         */
        private const val IS_REQUIRED_FOR_PICKUP_PROPERTY = "isRequiredForPickup"

        /**
         * Stop instance number property.
         *
         */
        private const val STOP_INSTANCE_NUMBER_PROPERTY = "routeStopInstanceNumber"

        /**
         * Stop sequence property.
         *
         */
        private const val STOP_SEQUENCE_PROPERTY = "stopSequence"

        /**
         * Stop code property.
         *
         */
        private const val STOP_CODE_PROPERTY = "stopCode"

        /**
         * Route code property.
         *
         */
        private const val ROUTE_CODE_PROPERTY = "routeCode"

        /**
         * Information message property.
         *
         */
        private const val INFORMATION_MESSAGE_PROPERTY = "informationMessage"

    }
}
