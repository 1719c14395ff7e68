/*
 * Reads the result of a start-sort call into fields. The response base keeps the SOAP object, and
 * the builder takes the "startSortResults" child and copies each value from it in a separate try.
 * A missing or bad value therefore leaves only that field at its default. Repeated "assignments"
 * children are gathered into a list, and getters and setters expose everything afterwards.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class StartSortResponse extends MdmMessageResponse {

    /**
     * Public keys looked up inside the results child. The two "is" flags become booleans, while
     * the others are kept as text.
     */
    public static final String IS_SORT_AREA_PROPERTY = "isSortArea";
    public static final String IS_STOP_LOCATION_PROPERTY = "isStopLocation";
    public static final String STOP_CODE_PROPERTY = "stopCode";
    public static final String TOTAL_SORT_AREAS = "totalSortAreas";
    public static final String ASSIGNMENTS_PROPERTY = "assignments";

    /**
     * Child object holding every start-sort result. The other keys are read inside it, not in the
     * top-level response.
     */
    private static final String START_SORT_RESULTS_PROPERTY = "startSortResults";
    private static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";

    /**
     * The three flags stay false unless the server sends "true", in any case.
     */
    private boolean isSortArea;
    private boolean isStopLocation;
    private String stopCode;
    /**
     * Counts are stored as received text, so values such as "7" or "7.0" are kept without parsing.
     */
    private String totalPackages;
    private String totalSortAreas;
    private ArrayList<String> assignments;
    private boolean isMobileAppMonitoring;

    public StartSortResponse(SoapObject response) {
        super(response);
        // The base constructor runs first because the builder reads the inherited soapObject
        // field.
        this.buildStartSortResponse();
    }

    private void buildStartSortResponse() {
        // A missing child gives null. Every read below then throws NullPointerException, which is
        // caught, so the fields keep their defaults.
        SoapObject objStartSortResults = (SoapObject) this.soapObject.getPropertySafely(START_SORT_RESULTS_PROPERTY,
                null);
        try {
            this.totalPackages = objStartSortResults.getProperty(TOTAL_PACKAGES_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            this.totalSortAreas = objStartSortResults.getProperty(TOTAL_SORT_AREAS).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            // Boolean.parseBoolean yields true only for "true" ignoring case. For example, "TRUE"
            // gives true and "1" gives false.
            this.isSortArea = Boolean.parseBoolean((objStartSortResults.getProperty(IS_SORT_AREA_PROPERTY))
                    .toString());
        } catch (RuntimeException ignore) {

        }
        try {
            this.isStopLocation = Boolean.parseBoolean((objStartSortResults.getProperty(IS_STOP_LOCATION_PROPERTY))
                    .toString());
        } catch (RuntimeException ignore) {

        }
        try {
            // The stop code is copied as text whatever its form, as long as the property exists.
            this.stopCode = objStartSortResults.getProperty(STOP_CODE_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            // The safe primitive accessor does not throw when the value is absent, so only a null
            // results object ends in the catch.
            this.isMobileAppMonitoring = Boolean.parseBoolean(objStartSortResults.getPrimitivePropertySafelyAsString("isMobileAppMonitoring"));
        } catch (final RuntimeException ignore) {

        }
        try {
            // The list is made before the loop. With a null results object, getAssignments still
            // returns an empty list, not null.
            this.assignments = new ArrayList<String>();
            // Children are walked by index because several may be named "assignments". Each match
            // is added in order, duplicates kept.
            for (int index = 0; index < objStartSortResults.getPropertyCount(); index++) {
                PropertyInfo pi = new PropertyInfo();
                objStartSortResults.getPropertyInfo(index, pi);
                // Entries whose text equals "anyType{}", in any case, are skipped. For children
                // "X", "anyType{}", "Y", the list is [X, Y]. A child with a null name throws here
                // and ends the loop, keeping earlier matches.
                if (pi.getName().equals(ASSIGNMENTS_PROPERTY) && !pi.getValue().toString().equalsIgnoreCase("anyType{}")) {
                    assignments.add(pi.getValue().toString());
                }
            }
        } catch (RuntimeException ignore) {

        }
    }

    public boolean isSortArea() {
        return isSortArea;
    }

    public void setSortArea(boolean isSortArea) {
        this.isSortArea = isSortArea;
    }

    public boolean isStopLocation() {
        return isStopLocation;
    }

    public void setStopLocation(boolean isStopLocation) {
        this.isStopLocation = isStopLocation;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public String getTotalPackages() {
        return totalPackages;
    }

    public void setTotalPackages(String totalPackages) {
        this.totalPackages = totalPackages;
    }

    public String getTotalSortAreas() {
        return totalSortAreas;
    }

    public void setTotalSortAreas(String totalSortAreas) {
        this.totalSortAreas = totalSortAreas;
    }

    /**
     * Returns the list object held here, so changes made by the caller also change this response.
     */
    public ArrayList<String> getAssignments() {
        return assignments;
    }

    public void setAssignments(ArrayList<String> assignments) {
        this.assignments = assignments;
    }

    /**
     * @return the isMobileAppMonitoring
     */
    public boolean isMobileAppMonitoring() {
        return isMobileAppMonitoring;
    }

    /**
     * @param isMobileAppMonitoring the isMobileAppMonitoring to set
     */
    public void setMobileAppMonitoring(boolean isMobileAppMonitoring) {
        this.isMobileAppMonitoring = isMobileAppMonitoring;
    }
}
