/*
 * Holds one equipment record for a test data batch, as an object named equipmentRecord, which is
 * the same key the batch parameters use when adding it. Every setter stores the value in its
 * backing field and then passes it to addProperty under a key from the companion object. What gets
 * added is therefore the sequence of assignments, not a snapshot of the fields. A property that is
 * never assigned adds nothing, because Kotlin initializers skip custom setters. A property
 * assigned twice reaches addProperty twice.
 */
package com.jalvovik.mdm.service.vo

/**
 * MDM equipment VO.
 *
 */
class MdmTestEquipmentVo : MdmSoapObject("equipmentRecord") {

    /**
     * Equipment code.
     *
     */
    var equipmentCode: String? = null
        set(value) {
            // The field is updated before addProperty, so the getter already returns the new code
            // even if addProperty then throws.
            field = value
            // Null is passed through unchanged. Setting "A1" and then null gives two equipmentCode
            // calls, one with "A1" and one with null.
            addProperty(EQUIPMENT_CODE_PROPERTY, value)
        }


    /**
     * Current route code.
     *
     */
    var currentRouteCode: String? = null
        set(value) {
            // The route code is added as given. This setter does not check whether a matching
            // route record exists in the batch.
            field = value
            addProperty(CURRENT_ROUTE_CODE_PROPERTY, value)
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
            // The Boolean is passed boxed. Assigning false explicitly adds an isActive property
            // with the value false, while leaving the default adds no property, so the two cases
            // produce different content.
            field = value
            addProperty(ACTIVE_PROPERTY, value)
        }


    /**
     * On delivery flag.
     *
     */
    var isOnDelivery: Boolean = false
        set(value) {
            // The key keeps the is prefix, the same as the key for isActive.
            field = value
            addProperty(ON_DELIVERY_PROPERTY, value)
        }


    /**
     * Load capacity volume cubic feet.
     *
     */
    var loadCapacityVolCubicFeet: String? = null
        set(value) {
            // Capacity values are strings, so no unit conversion or number check happens here. The
            // cubic feet and cubic meters fields are independent and are not kept consistent with
            // each other.
            field = value
            addProperty(LOAD_CAPACITY_VOL_CUBIC_FEET_PROPERTY, value)
        }


    /**
     * Load capacity volume cubic meters.
     *
     */
    var loadCapacityVolCubicMeters: String? = null
        set(value) {
            field = value
            addProperty(LOAD_CAPACITY_VOL_CUBIC_METERS_PROPERTY, value)
        }


    /**
     * Load capacity weight kg.
     *
     */
    var loadCapacityWeightKg: String? = null
        set(value) {
            // The kg and lbs weights are set separately. Setting only loadCapacityWeightKg leaves
            // loadCapacityWeightLbs with no property at all.
            field = value
            addProperty(LOAD_CAPACITY_WEIGHT_KG_PROPERTY, value)
        }


    /**
     * Load capacity weight lbs.
     *
     */
    var loadCapacityWeightLbs: String? = null
        set(value) {
            field = value
            addProperty(LOAD_CAPACITY_WEIGHT_LBS_PROPERTY, value)
        }


    /**
     * Make.
     *
     */
    var make: String? = null
        set(value) {
            field = value
            addProperty(MAKE_PROPERTY, value)
        }


    /**
     * Model.
     *
     */
    var model: String? = null
        set(value) {
            field = value
            addProperty(MODEL_PROPERTY, value)
        }


    /**
     * Model year.
     *
     */
    var modelYear: Int? = null
        set(value) {
            // For this nullable Int, assigning null still calls addProperty with null. A modelYear
            // that is never assigned adds nothing.
            field = value
            addProperty(MODEL_YEAR_PROPERTY, value)
        }


    /**
     * Ownership.
     *
     */
    var ownership: String? = null
        set(value) {
            field = value
            addProperty(OWNERSHIP_PROPERTY, value)
        }


    /**
     * Purchased date.
     *
     */
    var purchasedDate: Long? = null
        set(value) {
            field = value
            // The Long is passed to addProperty with no conversion or formatting in this setter.
            addProperty(PURCHASED_DATE_PROPERTY, value)
        }


    /**
     * Region.
     *
     */
    var region: String? = null
        set(value) {
            field = value
            addProperty(REGION_PROPERTY, value)
        }


    /**
     * Registration.
     *
     */
    var registration: String? = null
        set(value) {
            field = value
            addProperty(REGISTRATION_PROPERTY, value)
        }


    /**
     * Retired date.
     *
     */
    var retiredDate: Long? = null
        set(value) {
            field = value
            // No ordering against purchasedDate is checked; the two dates are added independently.
            addProperty(RETIRED_DATE_PROPERTY, value)
        }


    /**
     * Special equipment.
     *
     */
    var specialEquipment: String? = null
        set(value) {
            field = value
            addProperty(SPECIAL_EQUIPMENT_PROPERTY, value)
        }


    /**
     * Telematics unit number.
     *
     */
    var telematicsUnitNumber: String? = null
        set(value) {
            // The unit number is stored as a string, so leading zeros or letters stay exactly as
            // assigned.
            field = value
            addProperty(TELEMATICS_UNIT_NUMBER_PROPERTY, value)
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
     * VIN.
     *
     */
    var vin: String? = null
        set(value) {
            field = value
            // The vin is taken as given; this setter checks neither its length nor its characters.
            addProperty(VIN_PROPERTY, value)
        }


    /**
     * Cost center.
     *
     */
    var costCenter: String? = null
        set(value) {
            field = value
            // This is the last setter in declaration order, but properties follow call order, so
            // assigning costCenter first adds it first.
            addProperty(COST_CENTER_PROPERTY, value)
        }


    /**
     * Sets the inherited namespace for each instance during construction, before any caller can
     * run a setter.
     */
    init {
        namespace = ""
    }

    /**
     * Keys passed to addProperty by the setters. Changing one changes only the property name
     * added, not the Kotlin property name.
     */
    companion object {

        /**
         * Cost center property.
         *
         */
        private const val COST_CENTER_PROPERTY = "costCenter"

        /**
         * VIN property.
         *
         */
        private const val VIN_PROPERTY = "vin"

        /**
         * Vehicle type property.
         *
         */
        private const val VEHICLE_TYPE_PROPERTY = "vehicleType"

        /**
         * Telematics unit number property.
         *
         */
        private const val TELEMATICS_UNIT_NUMBER_PROPERTY = "telematicsUnitNumber"

        /**
         * Special equipment property.
         *
         */
        private const val SPECIAL_EQUIPMENT_PROPERTY = "specialEquipment"

        /**
         * Retired date property.
         *
         */
        private const val RETIRED_DATE_PROPERTY = "retiredDate"

        /**
         * Registration property.
         *
         */
        private const val REGISTRATION_PROPERTY = "registration"

        /**
         * Region property.
         *
         */
        private const val REGION_PROPERTY = "region"

        /**
         * Purchased date property.
         *
         */
        private const val PURCHASED_DATE_PROPERTY = "purchasedDate"

        /**
         * Ownership property.
         *
         */
        private const val OWNERSHIP_PROPERTY = "ownership"

        /**
         * Model year property.
         *
         */
        private const val MODEL_YEAR_PROPERTY = "modelYear"

        /**
         * Model property.
         *
         */
        private const val MODEL_PROPERTY = "model"

        /**
         * Make property.
         *
         */
        private const val MAKE_PROPERTY = "make"

        /**
         * Load capacity weight LBS property.
         *
         */
        private const val LOAD_CAPACITY_WEIGHT_LBS_PROPERTY = "loadCapacityWeightLbs"

        /**
         * Load capacity weight KG property.
         *
         */
        private const val LOAD_CAPACITY_WEIGHT_KG_PROPERTY = "loadCapacityWeightKg"

        /**
         * Load capacity volume cubic meters property.
         *
         */
        private const val LOAD_CAPACITY_VOL_CUBIC_METERS_PROPERTY = "loadCapacityVolCubicMeters"

        /**
         * Load capacity volume cubic feet property.
         *
         */
        private const val LOAD_CAPACITY_VOL_CUBIC_FEET_PROPERTY = "loadCapacityVolCubicFeet"

        /**
         * On delivery property.
         *
         */
        private const val ON_DELIVERY_PROPERTY = "isOnDelivery"

        /**
         * Active property.
         *
         */
        private const val ACTIVE_PROPERTY = "isActive"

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
         * Current route code property.
         *
         */
        private const val CURRENT_ROUTE_CODE_PROPERTY = "currentRouteCode"

        /**
         * Equipment code property.
         *
         */
        private const val EQUIPMENT_CODE_PROPERTY = "equipmentCode"
    }
}
