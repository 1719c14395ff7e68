/*
 * Holds the parsed sync log updates reply. It keeps separate result objects for stops, packages
 * and driver tasks, plus the current sync log id. The public constants name the reply elements
 * those results come from.
 */
package com.jalvovik.mdm.service.vo;

public class MdmGetSyncLogUpdatesResultsVo implements ValueObject {
	/**
	 * Element names of the sync log reply. The stop, package and driver task lists each feed one
	 * of the holder fields below.
	 */
	public static final String CURRENT_SYNC_LOG_ID_PROPERTY = "currentSyncLogId";
    public static final String GET_SYNC_LOG_STOP_LIST_PROPERTY = "stopList";
    public static final String GET_SYNC_LOG_PACKAGE_LIST_PROPERTY = "packageList";
    public static final String GET_SYNC_LOG_DRIVER_TASK_LIST_PROPERTY = "driverTaskList";
    /**
     * Each result group is null until set, so a reply that lacked one of the lists leaves that
     * getter returning null.
     */
    private MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults;
    private MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResults;
    private MdmDriverTaskInfoResultsVo driverTaskInfoByVehicleResults;
    /**
     * Boxed Integer, so a missing id can stay null instead of defaulting to zero.
     */
    private Integer currentSyncLogId;
    
    public MdmGetSyncLogUpdatesResultsVo() {
    }

	public MdmStopInfoByVehicleResultsVo getStopInfoByVehicleResults() {
		return stopInfoByVehicleResults;
	}

	public void setStopInfoByVehicleResults(MdmStopInfoByVehicleResultsVo stopInfoByVehicleResults) {
		this.stopInfoByVehicleResults = stopInfoByVehicleResults;
	}

	
	public MdmPackageInfoByVehicleResultsVo getPackageInfoByVehicleResults() {
		return packageInfoByVehicleResults;
	}

	public void setPackageInfoByVehicleResults(MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResults) {
		this.packageInfoByVehicleResults = packageInfoByVehicleResults;
	}

	
	public MdmDriverTaskInfoResultsVo getDriverTaskInfoByVehicleResults() {
		return driverTaskInfoByVehicleResults;
	}

	public void setDriverTaskInfoByVehicleResults(MdmDriverTaskInfoResultsVo driverTaskInfoByVehicleResults) {
		this.driverTaskInfoByVehicleResults = driverTaskInfoByVehicleResults;
	}

	public Integer getCurrentSyncLogId() {
	    return currentSyncLogId;
	}

	public void setCurrentSyncLogId(Integer currentSyncLogId) {
	    this.currentSyncLogId = currentSyncLogId;
	}

}
