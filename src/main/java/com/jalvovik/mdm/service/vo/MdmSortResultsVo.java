package com.jalvovik.mdm.service.vo;

/**
 * Result of one sort scan. Strings and the array stay null and warningInResults stays false until
 * their setters are called.
 */
public class MdmSortResultsVo implements ValueObject {

	public static final String ASSIGNMENTS_PROPERTY = "assignments";
	public static final String LAST_SCAN_PROPERTY = "lastScan";
	public static final String LAST_SCAN_TYPE_PROPERTY = "lastScanType";
	public static final String MESSAGES = "messages";
	public static final String TOTAL_PACKAGES = "totalPackages";
	public static final String TOTAL_SORT_AREAS = "totalSortAreas";
	/**
	 * Expected values of lastScanType. The field is a plain string with no check on what is set,
	 * so compare with equals and allow for null.
	 */
	public static final String LAST_SCAN_TYPE_SORT_AREA = "SORT_AREA";
	public static final String LAST_SCAN_TYPE_STOP_LOCATION = "STOP_LOCATION";
	public static final String WARNING_IN_RESULTS_PROPERTY = "warningInResults";
	public static final String ACTION_PROPERTY = "action";
	/**
	 * Expected values of action. setAction does not check them, so any string, or null, can be
	 * stored.
	 */
	public static final String ACTION_NONE = "NONE";
	public static final String ACTION_SORT = "SORT";
	public static final String ACTION_UNSORT = "UNSORT";

    public static final String TASK_ID = "taskId";

	/**
	 * Resultant action.
	 */
	private String action;

	/**
	 * Assignments codes for object that is currently sorted.
	 */
	private String[] assignments;

	/**
	 * Tracking Number or Sort Area Code or Stop Code or Location Code of the item that was sorted.
	 */
	private String lastScan;

	/**
	 * Type of object sorted, if any: SORT_AREA or STOP_LOCATION.
	 */
	private String lastScanType;

	/**
	 * Warning messages.
	 */
	private String messages;

	/**
	 * Total Package count for Vehicle.
	 */
	private String totalPackages;

	/**
	 * Total Sort Area count for Vehicle.
	 */
	private String totalSortAreas;

	/**
	 * Tells if there is a warning detected in results.
	 */
	private boolean warningInResults;

    /** Task ID*/
    private String taskId;

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction( final String action ) {
		this.action = action;
	}

	/**
	 * Returns the stored array, not a copy, so a caller that changes an element changes this
	 * object.
	 */
	public String[] getAssignments() {
		return assignments;
	}

	public void setAssignments( final String[] assignments ) {
		this.assignments = assignments;
	}

	public String getLastScan() {
		return lastScan;
	}

	public void setLastScan( final String lastScan ) {
		this.lastScan = lastScan;
	}

	public String getLastScanType() {
		return lastScanType;
	}

	public void setLastScanType( final String lastScanType ) {
		this.lastScanType = lastScanType;
	}

	/**
	 * @return the messages
	 */
	public String getMessages() {
		return messages;
	}

	public void setMessages( final String messages ) {
		this.messages = messages;
	}

	/**
	 * @return the totalPackages
	 */
	public String getTotalPackages() {
		// Kept as a string, so callers parse it and must allow for null or text that is not a
		// number.
		return totalPackages;
	}

	public void setTotalPackages( final String totalPackages ) {
		this.totalPackages = totalPackages;
	}

	/**
	 * @return the totalSortAreas
	 */
	public String getTotalSortAreas() {
		return totalSortAreas;
	}

	public void setTotalSortAreas( final String totalSortAreas ) {
		this.totalSortAreas = totalSortAreas;
	}

	/**
	 * @return the warningInResults
	 */
	public boolean isWarningInResults() {
		return warningInResults;
	}

	public void setWarningInResults( final boolean warningInResults ) {
		this.warningInResults = warningInResults;
	}

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
