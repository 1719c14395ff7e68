/*
 * Gathers the record lists of one master test data batch into an object named
 * mdmCreateMasterTestDataBatchParametersVo. Each list setter passes every element to addProperty
 * under a record key from the companion object, then stores the list. Content therefore builds up
 * with each assignment, while each backing field keeps only the last list of its kind. The
 * addProperty calls follow the order in which the setters are called, and within one list they
 * follow list order.
 */
package com.jalvovik.mdm.service.vo

/**
 * Parameters for createMasterTestDataBatch method.
 *
 */
class MdmCreateMasterTestDataBatchParametersVo : MdmSoapObject("mdmCreateMasterTestDataBatchParametersVo") {

    /**
     * Route records.
     *
     */
    var routeRecords: List<MdmTestRouteVo> = emptyList()
        set(value) {
            // map runs only for its addProperty calls, and its result is dropped. An empty list
            // adds nothing, and items from an earlier assignment are not removed: assigning 2
            // routes and then 3 makes 5 calls.
            value.map { addProperty(ROUTE_RECORD_PROPERTY, it) }
            field = value
        }

    /**
     * Route stop records.
     *
     */
    var routeStopRecords: List<MdmTestRouteStopVo> = emptyList()
        set(value) {
            value.map { addProperty(ROUTE_STOP_RECORD_PROPERTY, it) }
            field = value
        }

    /**
     * Equipment records.
     *
     */
    var equipmentRecords: List<MdmTestEquipmentVo> = emptyList()
        set(value) {
            value.map { addProperty(EQUIPMENT_RECORD_PROPERTY, it) }
            field = value
        }

    /**
     * Stop records.
     *
     */
    var stopRecords: List<MdmTestStopVo> = emptyList()
        set(value) {
            value.map { addProperty(STOP_RECORD_PROPERTY, it) }
            field = value
        }


    /**
     * MDM user records.
     *
     */
    var mdmUserRecords: List<MdmTestUserVo> = emptyList()
        set(value) {
            value.map { addProperty(MDM_USER_RECORD_PROPERTY, it) }
            field = value
        }


    /**
     * Stop location records.
     *
     */
    var stopLocationRecords: List<MdmTestStopLocationVo> = emptyList()
        set(value) {
            value.map { addProperty(STOP_LOCATION_RECORD_PROPERTY, it) }
            field = value
        }

    /**
     * Runs once per instance. The emptyList initializers bypass the setters, so a list that is
     * never assigned adds no properties.
     */
    init {
        namespace = ""
    }

    /**
     * Record keys used by the setters. The record classes pass the same names to their own
     * constructors, for example routeRecord in MdmTestRouteVo and equipmentRecord in
     * MdmTestEquipmentVo.
     */
    companion object {

        /**
         * Stop location property.
         *
         */
        private const val STOP_LOCATION_RECORD_PROPERTY = "stopLocationRecord"

        /**
         * MDM user property.
         *
         */
        private const val MDM_USER_RECORD_PROPERTY = "mdmUserRecord"

        /**
         * Stop record property.
         *
         */
        private const val STOP_RECORD_PROPERTY = "stopRecord"

        /**
         * Equipment record property.
         *
         */
        private const val EQUIPMENT_RECORD_PROPERTY = "equipmentRecord"

        /**
         * Route stop record property.
         *
         */
        private const val ROUTE_STOP_RECORD_PROPERTY = "routeStopRecord"

        /**
         * Route record property.
         *
         */
        private const val ROUTE_RECORD_PROPERTY = "routeRecord"
    }
}
