package com.jalvovik.mdm.service.vo;

/**
 * Value object for the results that are returned by a call to getRouteInfo
 * calls.
 * 
 * 
 */
public class MdmRouteInfoResultsVo implements ValueObject {

    public static final String ROUTE_INFO_RESULTS_PROPERTY = "routeInfoResults";

    /**
     * Unlike the other names in this class, this one has no _PROPERTY suffix.
     */
    public static final String TASK_ID = "taskId";
    public static final String INFO_MESSAGE_PROPERTY = "informationMessage";
    public static final String IS_ACTIVE_RUNSHEET_PROPERTY = "isActiveRunSheet";
    public static final String IS_DYNAMIC_ROUTE_PROPERTY = "isDynamicRoute";
    public static final String MANIFEST_NUMBER_PROPERTY = "manifestNumber";
    public static final String IS_DRIVER_COORDINATES_ENABLED = "isDriverCoordinatesEnabled";
    /**
     * The constant is named for the update interval but maps to the intervalInSeconds field.
     */
    public static final String COORDINATE_UPDATE_INTERVAL = "intervalInSeconds";

    public static final String ROUTE_START_TIME = "routeStartTime";
    public static final String ROUTE_END_TIME = "routeEndTime";

    /**
     * Every value is kept as a raw string, flags and the interval included, and stays null until
     * set. Callers must convert values themselves. For example, Integer.parseInt on
     * intervalInSeconds throws when the value is null.
     */
    private String taskId = null;
    private String informationMessage = null;
    private String isActiveRunSheet = null;
    private String isDynamicRoute = null;
    private String manifestNumber = null;
    /**
     * The field name starts with "get". Its getter is therefore getGetIsDriverCoordinatesEnabled,
     * while its setter is setIsDriverCoordinatesEnabled, so the pair does not share one property
     * name.
     */
    private String getIsDriverCoordinatesEnabled = null;
    private String intervalInSeconds = null;
    /**
     * Start and end times are plain strings. No format, and no order between the two, is checked
     * here.
     */
    private String routeStartTime = null, routeEndTime = null;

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

    /**
     * @return the informationMessage
     */
    public String getInformationMessage() {
	return informationMessage;
    }

    /**
     * @param informationMessage
     *            the informationMessage to set
     */
    public void setInformationMessage(String informationMessage) {
	this.informationMessage = informationMessage;
    }

    /**
     * @return the isActiveRunSheet
     */
    public String getIsActiveRunSheet() {
	return isActiveRunSheet;
    }

    /**
     * @param isActiveRunSheet
     *            the isActiveRunSheet to set
     */
    public void setIsActiveRunSheet(String isActiveRunSheet) {
	// The flag is a string, so test it with equals rather than treating it as a boolean.
	this.isActiveRunSheet = isActiveRunSheet;
    }

    /**
     * @return the isDynamicRoute
     */
    public String getIsDynamicRoute() {
	return isDynamicRoute;
    }

    /**
     * @param isDynamicRoute
     *            the isDynamicRoute to set
     */
    public void setIsDynamicRoute(String isDynamicRoute) {
	this.isDynamicRoute = isDynamicRoute;
    }

    /**
     * @return the manifestNumber
     */
    public String getManifestNumber() {
	return manifestNumber;
    }

    /**
     * @param manifestNumber
     *            the manifestNumber to set
     */
    public void setManifestNumber(String manifestNumber) {
	this.manifestNumber = manifestNumber;
    }

    /**
     * @return the getIsDriverCoordinatesEnabled
     */
    public String getGetIsDriverCoordinatesEnabled() {
	return getIsDriverCoordinatesEnabled;
    }

    /**
     * @param getIsDriverCoordinatesEnabled
     *            the getIsDriverCoordinatesEnabled to set
     */
    public void setIsDriverCoordinatesEnabled(
	    String getIsDriverCoordinatesEnabled) {
	this.getIsDriverCoordinatesEnabled = getIsDriverCoordinatesEnabled;
    }

    /**
     * @return the intervalInSeconds
     */
    public String getIntervalInSeconds() {
	return intervalInSeconds;
    }

    /**
     * @param intervalInSeconds
     *            the intervalInSeconds to set
     */
    public void setIntervalInSeconds(String intervalInSeconds) {
	this.intervalInSeconds = intervalInSeconds;
    }

    /**
     * @return the routeStartTime
     */
    public String getRouteStartTime() {
	return routeStartTime;
    }

    /**
     * @param routeStartTime
     *            the routeStartTime to set
     */
    public void setRouteStartTime(String routeStartTime) {
	this.routeStartTime = routeStartTime;
    }

    /**
     * @return the routeEndTime
     */
    public String getRouteEndTime() {
	return routeEndTime;
    }

    /**
     * @param routeEndTime
     *            the routeEndTime to set
     */
    public void setRouteEndTime(String routeEndTime) {
	this.routeEndTime = routeEndTime;
    }

}
