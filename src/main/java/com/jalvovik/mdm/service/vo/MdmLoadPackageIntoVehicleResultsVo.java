/*
 * Holds the results of a load-package-into-vehicle request as plain fields with getters and
 * setters; nothing here reads SOAP itself. The public name constants give the property names under
 * which each value appears in the response. The ACTION constants list the three action values the
 * code names. The counts are Integer rather than int, so a missing count stays null instead of
 * reading as zero. The warning flag is a primitive and defaults to false.
 */
package com.jalvovik.mdm.service.vo;

public class MdmLoadPackageIntoVehicleResultsVo implements ValueObject {

    public static final String ACTION_PROPERTY = "action";
    public static final String TASK_ID_PROPERTY = "taskId";
    public static final String MESSAGES = "messages";
    public static final String TOTAL_UNSORTED_PACKAGES = "totalUnsortedPackages";
    public static final String TOTAL_SORT_AREAS = "totalSortAreas";
    public static final String WARNING_IN_RESULTS_PROPERTY = "warningInResults";
    public static final String LAST_SCAN_PROPERTY = "lastScan";
    private String lastScan;

    private boolean warningInResults;

    /**
     * These are the known action values, but setAction does not check against them, so any string,
     * or null, is stored as given.
     */
    public static final String ACTION_LOAD = "LOAD";
    public static final String ACTION_UNLOAD = "UNLOAD";
    public static final String ACTION_NONE = "NONE";

    private String action, messages, taskId;

    /**
     * Both counts start as null, so check them before unboxing to int or a NullPointerException
     * follows.
     */
    private Integer totalUnsortedPackages, totalSortAreas;

    public MdmLoadPackageIntoVehicleResultsVo() {

    }

    public boolean isWarningInResults() {
	return warningInResults;
    }

    public void setWarningInResults(boolean warningInResults) {
	this.warningInResults = warningInResults;
    }

    /**
     * @return the lastScan
     */
    public String getLastScan() {
	return lastScan;
    }

    /**
     * @param lastScan
     *            the lastScan to set
     */
    public void setLastScan(String lastScan) {
	this.lastScan = lastScan;
    }

    /**
     * @return the action
     */
    public String getAction() {
	return action;
    }

    /**
     * @param action
     *            the action to set
     */
    public void setAction(String action) {
	this.action = action;
    }

    public String getMessages() {
	return messages;
    }

    public void setMessages(String messages) {
	this.messages = messages;
    }

    /**
     * @return the totalSortAreas
     */
    public Integer getTotalSortAreas() {
	return totalSortAreas;
    }

    /**
     * @param totalSortAreas
     *            the totalSortAreas to set
     */
    public void setTotalSortAreas(Integer totalSortAreas) {
	this.totalSortAreas = totalSortAreas;
    }

    /**
     * @return the totalUnsortedPackages
     */
    public Integer getTotalUnsortedPackages() {
	return totalUnsortedPackages;
    }

    /**
     * @param totalUnsortedPackages
     *            the totalUnsortedPackages to set
     */
    public void setTotalUnsortedPackages(Integer totalUnsortedPackages) {
	this.totalUnsortedPackages = totalUnsortedPackages;
    }

    /**
     * @return the taskId
     */
    public String getTaskId() {
	return taskId;
    }

    /**
     * @param taskId
     *            the taskId to set
     */
    public void setTaskId(String taskId) {
	this.taskId = taskId;
    }

}
