/*
 * Builds the stopRecord object on top of the ksoap2-based MdmSoapObject, holding a stop's flags,
 * address, contact details, timed messages, coordinates and codes. Every setter first stores the
 * value in its backing field and then calls addProperty with a file-private key, so the parent's
 * property list grows in the order the caller assigns fields. Getters read only the backing field,
 * never that list. A caller fills the object by plain assignments after construction, and a field
 * left unassigned adds nothing to the list.
 */
package com.jalvovik.mdm.service.vo

/**
 * These keys are private at file level rather than in a companion, so they are visible only in
 * this file. Names such as METHOD_NAME and STOP_CODE_PROPERTY can therefore also exist in other
 * files of this package without a clash.
 */
private const val METHOD_NAME: String = "stopRecord"
private const val STOP_CODE_PROPERTY = "stopCode"
private const val IS_WAREHOUSE_PROPERTY = "isWarehouse"
private const val IS_ALLOW_DELIVERY_SORT_AREA_PROPERTY = "isAllowDeliverySortArea"
private const val IS_ALLOW_DELIVERY_ENTIRE_TRUCK_PROPERTY = "isAllowDeliveryEntireTruck"
private const val IS_SCAN_LOCATION_REQUIRED_PROPERTY = "isScanLocationRequired"
private const val ADDRESS_NAME_PROPERTY = "addressName"
private const val ADDRESS_1_PROPERTY = "address1"
private const val ADDRESS_2_PROPERTY = "address2"
private const val ADDRESS_3_PROPERTY = "address3"
private const val CITY_PROPERTY = "city"
private const val STATE_PROV_CODE_PROPERTY = "stateProvCode"
private const val ZIP_POSTAL_CODE_PROPERTY = "zipPostalCode"
/**
 * The constant name differs from its key, as with PACKAGE_TYPE_PROPERTY. Only the string on the
 * right, here countryCode, is passed to addProperty, so renaming the constant changes nothing in
 * the property list.
 */
private const val COUNTRY_PROPERTY = "countryCode"
private const val CONTACT_PROPERTY = "contact"
private const val PHONE_PROPERTY = "phone"
private const val FAX_PROPERTY = "fax"
private const val EMAIL_ADDRESS_PROPERTY = "emailAddress"
private const val GLN_PROPERTY = "gln"
private const val IS_ACTIVE_PROPERTY = "isActive"
private const val INFORMATION_MESSAGE_PROPERTY = "informationMessage"
private const val INFO_MESSAGE_START_DATE_PROPERTY = "infoMessageStartDate"
private const val INFO_MESSAGE_END_DATE_PROPERTY = "infoMessageEndDate"
private const val WARNING_MESSAGE_PROPERTY = "warningMessage"
private const val WARNING_MESSAGE_START_DATE_PROPERTY = "warningMessageStartDate"
private const val WARNING_MESSAGE_END_DATE_PROPERTY = "warningMessageEndDate"
private const val URL_PROPERTY = "url"
private const val PACKAGE_TYPE_PROPERTY = "packageTypeCode"
private const val STOP_ALIAS_PROPERTY = "stopAlias"
private const val IS_PAR_COUNT_PROPERTY = "isParCount"
private const val IS_STAGING_STOP_PROPERTY = "isStagingStop"
private const val LONGITUDE_PROPERTY = "longitude"
private const val LATITUDE_PROPERTY = "latitude"
private const val GEOGRAPHY_PROPERTY = "geography"
private const val STOP_TYPE_PROPERTY = "stopType"
private const val VEHICLE_TYPE_PROPERTY = "vehicleType"
private const val COST_CENTER_PROPERTY = "costCenter"

/**
 * A stop record.
 *
 * This value object class is based on the ksoap2 library
 *
 */
class MdmTestStopVo : MdmSoapObject(METHOD_NAME) {

    /**
     * This runs after the MdmSoapObject constructor has received METHOD_NAME, so the assignment
     * replaces any namespace that constructor set.
     */
    init {
        namespace = ""
    }

    /**
     * Each assignment, even a repeat with the same value or with null, makes one more addProperty
     * call. The backing field keeps only the last value, while MdmSoapObject decides what its list
     * does with a repeated key.
     */
    var stopCode: String? = null
        set(value) {
            field = value
            addProperty(STOP_CODE_PROPERTY, value)
        }
    /**
     * Booleans start at false through the initializer, which bypasses the setter. isWarehouse
     * therefore reaches the list only once it is explicitly assigned, even if it is assigned
     * false.
     */
    var isWarehouse: Boolean = false
        set(value) {
            field = value
            addProperty(IS_WAREHOUSE_PROPERTY, value)
        }
    var isAllowDeliverySortArea: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ALLOW_DELIVERY_SORT_AREA_PROPERTY, value)
        }
    var isAllowDeliveryEntireTruck: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ALLOW_DELIVERY_ENTIRE_TRUCK_PROPERTY, value)
        }
    var isScanLocationRequired: Boolean = false
        set(value) {
            field = value
            addProperty(IS_SCAN_LOCATION_REQUIRED_PROPERTY, value)
        }
    /**
     * The address parts are independent nullable strings. Nothing here checks that address1 is set
     * before address2 or that any combination is complete.
     */
    var addressName: String? = null
        set(value) {
            field = value
            addProperty(ADDRESS_NAME_PROPERTY, value)
        }
    var address1: String? = null
        set(value) {
            field = value
            addProperty(ADDRESS_1_PROPERTY, value)
        }
    var address2: String? = null
        set(value) {
            field = value
            addProperty(ADDRESS_2_PROPERTY, value)
        }
    var address3: String? = null
        set(value) {
            field = value
            addProperty(ADDRESS_3_PROPERTY, value)
        }
    var city: String? = null
        set(value) {
            field = value
            addProperty(CITY_PROPERTY, value)
        }
    var stateProvCode: String? = null
        set(value) {
            field = value
            addProperty(STATE_PROV_CODE_PROPERTY, value)
        }
    var zipPostalCode: String? = null
        set(value) {
            field = value
            addProperty(ZIP_POSTAL_CODE_PROPERTY, value)
        }
    var countryCode: String? = null
        set(value) {
            field = value
            addProperty(COUNTRY_PROPERTY, value)
        }
    var contact: String? = null
        set(value) {
            field = value
            addProperty(CONTACT_PROPERTY, value)
        }
    var phone: String? = null
        set(value) {
            field = value
            addProperty(PHONE_PROPERTY, value)
        }
    var fax: String? = null
        set(value) {
            field = value
            addProperty(FAX_PROPERTY, value)
        }
    var emailAddress: String? = null
        set(value) {
            field = value
            addProperty(EMAIL_ADDRESS_PROPERTY, value)
        }
    var gln: String? = null
        set(value) {
            field = value
            addProperty(GLN_PROPERTY, value)
        }
    var isActive: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ACTIVE_PROPERTY, value)
        }
    var informationMessage: String? = null
        set(value) {
            field = value
            addProperty(INFORMATION_MESSAGE_PROPERTY, value)
        }
    /**
     * Start and end dates are nullable Long values passed to addProperty as they are. No check
     * puts the start before the end, and the same holds for the warning message pair.
     */
    var infoMessageStartDate: Long? = null
        set(value) {
            field = value
            addProperty(INFO_MESSAGE_START_DATE_PROPERTY, value)
        }
    var infoMessageEndDate: Long? = null
        set(value) {
            field = value
            addProperty(INFO_MESSAGE_END_DATE_PROPERTY, value)
        }
    var warningMessage: String? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_PROPERTY, value)
        }
    var warningMessageStartDate: Long? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_START_DATE_PROPERTY, value)
        }
    var warningMessageEndDate: Long? = null
        set(value) {
            field = value
            addProperty(WARNING_MESSAGE_END_DATE_PROPERTY, value)
        }
    var url: String? = null
        set(value) {
            field = value
            addProperty(URL_PROPERTY, value)
        }
    var packageTypeCode: String? = null
        set(value) {
            field = value
            addProperty(PACKAGE_TYPE_PROPERTY, value)
        }
    var stopAlias: String? = null
        set(value) {
            field = value
            addProperty(STOP_ALIAS_PROPERTY, value)
        }
    /**
     * isParCount and isStagingStop follow the same rule as isWarehouse and stay out of the list
     * until assigned.
     */
    var isParCount: Boolean = false
        set(value) {
            field = value
            addProperty(IS_PAR_COUNT_PROPERTY, value)
        }
    var isStagingStop: Boolean = false
        set(value) {
            field = value
            addProperty(IS_STAGING_STOP_PROPERTY, value)
        }
    /**
     * Longitude and latitude are kept as strings, so no numeric range or format is checked before
     * they are added.
     */
    var longitude: String? = null
        set(value) {
            field = value
            addProperty(LONGITUDE_PROPERTY, value)
        }
    var latitude: String? = null
        set(value) {
            field = value
            addProperty(LATITUDE_PROPERTY, value)
        }
    var geography: String? = null
        set(value) {
            field = value
            addProperty(GEOGRAPHY_PROPERTY, value)
        }
    var stopType: String? = null
        set(value) {
            field = value
            addProperty(STOP_TYPE_PROPERTY, value)
        }
    var vehicleType: String? = null
        set(value) {
            field = value
            addProperty(VEHICLE_TYPE_PROPERTY, value)
        }
    /**
     * To add a field after this one, declare a matching private key constant above and write a
     * setter that calls addProperty. Without that setter, the value is held in the field but never
     * reaches the parent's property list.
     */
    var costCenter: String? = null
        set(value) {
            field = value
            addProperty(COST_CENTER_PROPERTY, value)
        }
}
