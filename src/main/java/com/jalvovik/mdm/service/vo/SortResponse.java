/*
 * Reads the result of a sort call out of the SOAP response. The constructor lets the response base
 * keep the SOAP object, then pulls the "sortResultsVo" child and copies each field from it. Each
 * field is read in its own try, so an absent or bad value leaves only that field unset. Callers
 * then read, or overwrite, the fields through plain getters and setters.
 */
package com.jalvovik.mdm.service.vo;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SortResponse extends MdmMessageResponse {
    /**
     * Values for comparing with getAction(). Nothing in this class checks the received action
     * against them.
     */
    public static final String ACTION_SORT = "SORT";
    public static final String ACTION_UNSORT = "UNSORT";
    public static final String ACTION_NONE = "NONE";

    /**
     * Values for comparing with getLastScanType(). The received text is stored as is, without
     * validation.
     */
    public static final String LAST_SCAN_TYPE_SORT_AREA = "SORT_AREA";
    public static final String LAST_SCAN_TYPE_STOP_LOCATION = "STOP_LOCATION";

    public static final String TOTAL_PACKAGES_PROPERTY = "totalPackages";
    public static final String TOTAL_SORT_AREAS = "totalSortAreas";
    public static final String LAST_SCAN_PROPERTY = "lastScan";
    public static final String LAST_SCAN_TYPE_PROPERTY = "lastScanType";
    public static final String ACTION_PROPERTY = "action";
    public static final String ASSIGNMENTS_PROPERTY = "assignments";
    public static final String WARNING_IN_RESULTS_PROPERTY = "warningInResults";
    /**
     * Child object that holds every sort result. All other keys are looked up inside it, not in
     * the top-level response.
     */
    private static final String SORT_RESULTS_PROPERTY = "sortResultsVo";

    private String totalPackages;
    private String totalSortAreas;
    private String lastScan;
    private String lastScanType;
    private String action;
    private ArrayList<String> assignments;
    /**
     * Stays false unless the server sends text that Boolean.parseBoolean accepts as true.
     */
    private boolean warningInResults;
    private String taskId;

    public SortResponse(SoapObject response) {
        // The base constructor runs first because buildSortResponse reads the inherited soapObject
        // field.
        super(response);
        this.buildSortResponse();
    }

    private void buildSortResponse() {
        // A missing child yields null here. Every getProperty call below then throws
        // NullPointerException, which is caught, so each field keeps its default.
        SoapObject objSortResponse = (SoapObject) this.soapObject.getPropertySafely(SORT_RESULTS_PROPERTY, null);
        try {
            // Any text other than "true", in any case, gives false. For example, "TRUE" gives true
            // and "yes" gives false.
            this.warningInResults = Boolean.parseBoolean(objSortResponse.getProperty(WARNING_IN_RESULTS_PROPERTY).toString());
        } catch (RuntimeException ignore) {

        }
        try {
            // Counts are kept as the received text, so no number parsing can fail here.
            this.totalPackages = objSortResponse.getProperty(TOTAL_PACKAGES_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            this.totalSortAreas = objSortResponse.getProperty(TOTAL_SORT_AREAS).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            this.lastScan = objSortResponse.getProperty(LAST_SCAN_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            this.action = objSortResponse.getProperty(ACTION_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            this.lastScanType = objSortResponse.getProperty(LAST_SCAN_TYPE_PROPERTY).toString();
        } catch (RuntimeException ignore) {

        }
        try {
            // Uses the safe primitive accessor, so a missing taskId does not throw. Only a null
            // results object does.
            this.taskId = objSortResponse.getPrimitivePropertySafelyAsString("taskId");
        } catch (RuntimeException ignore) {

        }
        try {
            // The list is created before the loop. Even when the results object is null,
            // getAssignments returns an empty list rather than null.
            this.assignments = new ArrayList<String>();
            // Children are scanned by index because several can share the name "assignments". Each
            // match is kept in order, duplicates included.
            for (int index = 0; index < objSortResponse.getPropertyCount(); index++) {
                PropertyInfo pi = new PropertyInfo();
                objSortResponse.getPropertyInfo(index, pi);
                // Skips entries whose text is "anyType{}", compared in any case. For children "A",
                // "anyType{}", "B", the list becomes [A, B]. A child with a null name throws here,
                // and the list keeps what was added so far.
                if (pi.getName().equals(ASSIGNMENTS_PROPERTY) && !pi.getValue().toString().equalsIgnoreCase("anyType{}")) {
                    assignments.add(pi.getValue().toString());
                }
            }
        } catch (RuntimeException ignore) {

        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the list object held here, so changes made by the caller show in this response.
     */
    public ArrayList<String> getAssignments() {
        return assignments;
    }

    public void setAssignments(ArrayList<String> assignments) {
        this.assignments = assignments;
    }

    public String getLastScan() {
        return lastScan;
    }

    public void setLastScan(String lastScan) {
        this.lastScan = lastScan;
    }

    public String getLastScanType() {
        return lastScanType;
    }

    public void setLastScanType(String lastScanType) {
        this.lastScanType = lastScanType;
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

    public boolean isWarningInResults() {
        return warningInResults;
    }

    public void setWarningInResults(boolean warningInResults) {
        this.warningInResults = warningInResults;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
