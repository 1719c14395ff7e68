/*
 * Prepares the SOAP request for sort count data. It sets the method name and an empty namespace,
 * and exposes the request's element names through static getters. None of the code here adds a
 * property to the request, so each getter only hands out a key string.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetSortCountDataParametersVo extends MdmSoapObject implements ValueObject {
        /**
         * Element names for the sort count request. Each one is returned unchanged by its matching
         * static getter below.
         */
        private static final String METHOD_NAME = "mdmGetSortCountDataParametersVo";
        private static final String IS_SORT_AREA_PROPERTY = "isSortArea";
        private static final String IS_STOP_LOCATION_PROPERTY = "isStopLocation";
        private static final String SORT_COUNT_SEQUENCE_PROPERTY = "sortCountSequence";
        private static final String SORT_LOCATION_ASSIGNMENT_PROPERTY = "sortLocationAssignment";
        private static final String SORT_LOCATION_CODE_PROPERTY = "sortLocationCode";
        private static final String STOP_CODE_PROPERTY = "stopCode";
        private static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";
        private static final String TOTAL_SORT_AREAS_PROPERTY = "totalSortAreas";

    public MdmGetSortCountDataParametersVo() {
        super(METHOD_NAME);
        this.namespace = "";
    }

    /**
     * These getters are static, so callers can read the key strings without building a request
     * object.
     */
    public static String getIsSortAreaProperty() {
        return IS_SORT_AREA_PROPERTY;
    }

    public static String getIsStopLocationProperty() {
        return IS_STOP_LOCATION_PROPERTY;
    }

    public static String getSortCountSequenceProperty() {
        return SORT_COUNT_SEQUENCE_PROPERTY;
    }

    public static String getSortLocationAssignmentProperty() {
        return SORT_LOCATION_ASSIGNMENT_PROPERTY;
    }

    public static String getSortLocationCodeProperty() {
        return SORT_LOCATION_CODE_PROPERTY;
    }

    public static String getStopCodeProperty() {
        return STOP_CODE_PROPERTY;
    }

    public static String getTotalPackagesProperty() {
        return TOTAL_PACKAGES_PROPERTY;
    }

    public static String getTotalSortAreasProperty() {
        return TOTAL_SORT_AREAS_PROPERTY;
    }
}
