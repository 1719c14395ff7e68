package com.jalvovik.mdm.service.vo

/**
 * MDM test route VO.
 *
 */
class MdmTestRouteVo : MdmSoapObject("routeRecord") {

    /**
     * Route code.
     *
     */
    var routeCode: String? = null
        set(value) {
            // The record name routeRecord matches ROUTE_RECORD_PROPERTY in the parameters VO. Each
            // setter adds a property on every call, null included, in the order the setters are
            // called.
            field = value
            addProperty(ROUTE_CODE_PROPERTY, value)
        }


    /**
     * Description 1.
     *
     */
    var description1: String? = null
        set(value) {
            field = value
            addProperty(DESCRIPTION_1_PROPERTY, value)
        }


    /**
     * Description 2.
     *
     */
    var description2: String? = null
        set(value) {
            field = value
            addProperty(DESCRIPTION_2_PROPERTY, value)
        }


    /**
     * Active flag.
     *
     */
    var isActive: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ACTIVE_PROPERTY, value)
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
    var infoMessageStartDate: Long? = null
        set(value) {
            // Info message dates are Long here but String in MdmTestRouteStopVo under the same
            // names. Values are passed on unchanged.
            field = value
            addProperty(INFO_MESSAGE_START_DATE_PROPERTY, value)
        }


    /**
     * Information message end date.
     *
     */
    var infoMessageEndDate: Long? = null
        set(value) {
            field = value
            addProperty(INFO_MESSAGE_END_DATE_PROPERTY, value)
        }


    /**
     * Scheduled start time.
     *
     */
    var scheduledStartTime: String? = null
        set(value) {
            field = value
            addProperty(SCHEDULED_START_TIME_PROPERTY, value)
        }


    /**
     * Scheduled end time.
     *
     */
    var scheduledEndTime: String? = null
        set(value) {
            field = value
            addProperty(SCHEDULED_END_TIME_PROPERTY, value)
        }

    /**
     * Active run sheet flag.
     *
     */
    var isActiveRunSheet: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ACTIVE_RUN_SHEET_PROPERTY, value)
        }

    /**
     * Dynamic route flag.
     *
     */
    var isDynamicRouteFlag: Boolean = false
        set(value) {
            field = value
            addProperty(IS_DYNAMIC_ROUTE_PROPERTY, value)
        }


    /**
     * Driver coordinate.
     *
     */
    var driverCoordinate: Boolean = false
        set(value) {
            field = value
            addProperty(DRIVER_COORDINATE_PROPERTY, value)
        }


    /**
     * Interval in second.
     *
     */
    var intervalInSecond: Int? = null
        set(value) {
            // Nullable. Assigning null adds the property with a null value, while never assigning
            // it leaves the property out.
            field = value
            addProperty(INTERVAL_IN_SECOND_PROPERTY, value)
        }


    /**
     * Allow stop loaded flag.
     *
     */
    var allowStopLoaded: Boolean = false
        set(value) {
            field = value
            addProperty(ALLOW_STOP_LOADED_PROPERTY, value)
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
            field = value
            addProperty(VEHICLE_TYPE_PROPERTY, value)
        }


    /**
     * Initializers bypass the setters, so defaults such as false for isActive are not sent until
     * assigned. The names used below are file-private top-level constants, so they do not clash
     * with same-named constants in other files.
     */
    init {
        namespace = ""
    }
}

/**
 * Method name for route VO.
 *
 */
private const val METHOD_NAME = "routeRecord"

/**
 * Allow stop loaded property.
 *
 */
private const val ALLOW_STOP_LOADED_PROPERTY = "allowStopLoaded"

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
 * Interval in second property.
 *
 */
private const val INTERVAL_IN_SECOND_PROPERTY = "intervalInSecond"

/**
 * Driver coordinate property.
 *
 */
private const val DRIVER_COORDINATE_PROPERTY = "driverCoordinate"

/**
 * Dynamic route property.
 *
 */
private const val IS_DYNAMIC_ROUTE_PROPERTY = "isDynamicRouteFlag"

/**
 * Active run sheet property.
 *
 */
private const val IS_ACTIVE_RUN_SHEET_PROPERTY = "isActiveRunSheet"

/**
 * Scheduled end time property.
 *
 */
private const val SCHEDULED_END_TIME_PROPERTY = "scheduledEndTime"

/**
 * Scheduled start time property.
 *
 */
private const val SCHEDULED_START_TIME_PROPERTY = "scheduledStartTime"

/**
 * Information message property.
 *
 */
private const val INFORMATION_MESSAGE_PROPERTY = "informationMessage"

/**
 * Information message start date property.
 *
 */
private const val INFO_MESSAGE_START_DATE_PROPERTY = "infoMessageStartDate"

/**
 * Information message end date property.
 *
 */
private const val INFO_MESSAGE_END_DATE_PROPERTY = "infoMessageEndDate"

/**
 * Is active property.
 *
 */
private const val IS_ACTIVE_PROPERTY = "isActive"

/**
 * Description 2 property.
 *
 */
private const val DESCRIPTION_2_PROPERTY = "description2"

/**
 * Description 1 property.
 *
 */
private const val DESCRIPTION_1_PROPERTY = "description1"

/**
 * Route code property.
 *
 */
private const val ROUTE_CODE_PROPERTY = "routeCode"
