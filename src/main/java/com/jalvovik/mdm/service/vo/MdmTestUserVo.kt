/*
 * Builds the mdmUserRecord object for a user, holding device, stop, workstation and driver codes,
 * license and medical card data, dispatch availability and in and out times. Each setter keeps the
 * value in its backing field and then calls addProperty with a key from the private companion.
 * Only assigned fields join the parent's property list, and they join it in assignment order.
 */
package com.jalvovik.mdm.service.vo

/**
 * A user record.
 *
 * This value object class is based on the ksoap2 library
 *
 */
class MdmTestUserVo : MdmSoapObject(METHOD_NAME) {

    init {
        namespace = ""
    }

    var userName: String? = null
        set(value) {
            field = value
            addProperty(USERNAME_PROPERTY, value)
        }
    var handHeldCode: String? = null
        set(value) {
            field = value
            addProperty(HANDHELD_CODE_PROPERTY, value)
        }
    var originatingStopCode: String? = null
        set(value) {
            field = value
            addProperty(ORIGINATING_STOP_CODE_PROPERTY, value)
        }
    var workstationCode: String? = null
        set(value) {
            field = value
            addProperty(WORKSTATION_CODE_PROPERTY, value)
        }
    var driverCode: String? = null
        set(value) {
            field = value
            addProperty(DRIVER_CODE_PROPERTY, value)
        }
    var isTrackingAllowed: Boolean = false
        set(value) {
            field = value
            addProperty(IS_TRACKING_ALLOWED_PROPERTY, value)
        }
    /**
     * This Int defaults to 0 through the initializer, which bypasses the setter. A 0 is therefore
     * added only when assigned explicitly, and no range of allowed modes is checked here.
     */
    var touchModeByDefault: Int = 0
        set(value) {
            field = value
            addProperty(TOUCH_MODE_BY_DEFAULT, value)
        }
    var licenseClass: String? = null
        set(value) {
            field = value
            addProperty(LICENSE_CLASS_PROPERTY, value)
        }
    /**
     * Expiration dates are nullable Long values passed through unchanged, and
     * medicalCardExpirationDate is handled the same way. Nothing here compares either date with
     * the current time.
     */
    var licenseExpirationDate: Long? = null
        set(value) {
            field = value
            addProperty(LICENSE_EXPIRATION_DATE_PROPERTY, value)
        }
    var medicalCardNumber: String? = null
        set(value) {
            field = value
            addProperty(MEDICAL_CARD_NUMBER_PROPERTY, value)
        }
    var medicalCardExpirationDate: Long? = null
        set(value) {
            field = value
            addProperty(MEDICAL_CARD_EXPIRATION_PROPERTY, value)
        }
    var isAvailableForDispatch: Boolean = false
        set(value) {
            field = value
            addProperty(AVAILABLE_FOR_DISPATCH_PROPERTY, value)
        }
    /**
     * inTime and outTime are plain strings, unlike the Long dates above. Their format is whatever
     * the caller supplies, and no order between them is enforced.
     */
    var inTime: String? = null
        set(value) {
            field = value
            addProperty(IN_TIME_PROPERTY, value)
        }
    var outTime: String? = null
        set(value) {
            field = value
            addProperty(OUT_TIME_PROPERTY, value)
        }

    private companion object {

        const val METHOD_NAME: String = "mdmUserRecord"
        const val USERNAME_PROPERTY = "userName"
        const val HANDHELD_CODE_PROPERTY = "handHeldCode"
        const val ORIGINATING_STOP_CODE_PROPERTY = "originatingStopCode"
        const val WORKSTATION_CODE_PROPERTY = "workstationCode"
        const val DRIVER_CODE_PROPERTY = "driverCode"
        const val IS_TRACKING_ALLOWED_PROPERTY = "isTrackingAllowed"
        /**
         * This key constant lacks the _PROPERTY suffix of its neighbours, but only its string
         * value, touchModeByDefault, matters to addProperty.
         */
        const val TOUCH_MODE_BY_DEFAULT = "touchModeByDefault"
        const val LICENSE_CLASS_PROPERTY = "licenseClass"
        const val LICENSE_EXPIRATION_DATE_PROPERTY = "licenseExpirationDate"
        const val MEDICAL_CARD_NUMBER_PROPERTY = "medicalCardNumber"
        const val MEDICAL_CARD_EXPIRATION_PROPERTY = "medicalCardExpirationDate"
        const val AVAILABLE_FOR_DISPATCH_PROPERTY = "isAvailableForDispatch"
        const val IN_TIME_PROPERTY = "inTime"
        const val OUT_TIME_PROPERTY = "outTime"
    }
}
