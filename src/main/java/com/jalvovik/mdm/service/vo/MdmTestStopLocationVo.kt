/*
 * Builds the stopLocationRecord object on top of MdmSoapObject, holding a stop code, location
 * code, two descriptions, an active flag, a GLN and a route code. Each setter stores the value in
 * its backing field and then calls addProperty with a key from the private companion. The parent's
 * property list therefore grows in the order the caller assigns fields, not in declaration order.
 */
package com.jalvovik.mdm.service.vo

/**
 * A stop location record.
 *
 * This value object class is based on the ksoap2 library
 *
 */
class MdmTestStopLocationVo : MdmSoapObject(METHOD_NAME) {

    init {
        namespace = ""
    }

    /**
     * Initializers write the backing field without running the setter. A field never assigned,
     * including isActive at its false default, is therefore never passed to addProperty.
     */
    var stopCode: String? = null
        set(value) {
            field = value
            addProperty(STOP_CODE_PROPERTY, value)
        }
    var locationCode: String? = null
        set(value) {
            field = value
            addProperty(LOCATION_CODE_PROPERTY, value)
        }
    var description1: String? = null
        set(value) {
            field = value
            addProperty(DESCRIPTION_1_PROPERTY, value)
        }
    var description2: String? = null
        set(value) {
            field = value
            addProperty(DESCRIPTION_2_PROPERTY, value)
        }
    var isActive: Boolean = false
        set(value) {
            field = value
            addProperty(IS_ACTIVE_PROPERTY, value)
        }
    var gln: String? = null
        set(value) {
            field = value
            addProperty(GLN_PROPERTY, value)
        }
    var routeCode: String? = null
        set(value) {
            field = value
            addProperty(ROUTE_CODE_PROPERTY, value)
        }

    private companion object {

        const val METHOD_NAME: String = "stopLocationRecord"
        const val STOP_CODE_PROPERTY = "stopCode"
        const val LOCATION_CODE_PROPERTY = "locationCode"
        const val DESCRIPTION_1_PROPERTY = "description1"
        const val DESCRIPTION_2_PROPERTY = "description2"
        const val IS_ACTIVE_PROPERTY = "isActive"
        const val GLN_PROPERTY = "gln"
        const val ROUTE_CODE_PROPERTY = "routeCode"
    }
}
