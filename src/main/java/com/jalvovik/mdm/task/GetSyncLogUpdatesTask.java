package com.jalvovik.mdm.task;

import android.content.Context;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.service.MdmGetSyncLogUpdatesResponse;
import com.jalvovik.mdm.service.vo.MdmDriverTaskInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetSyncLogUpdatesResultsVo;
import com.jalvovik.mdm.service.vo.MdmPackageInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmStopInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Async task for calling the SyncLog Updates web service call
 */
public class GetSyncLogUpdatesTask implements Runnable{
	
	/** MDM Base Activity */
	private MdmBaseActivity activity;

    /** Synclog entry type for stop information that is modified */
    public static final String SYNC_LOG_ENTRY_TYPE_MODIFY_MANIFEST_STOP = "1";
    
    /** Synclog entry type for stop information that is added */
    public static final String SYNC_LOG_ENTRY_TYPE_ADD_MANIFEST_STOP= "2";
    
    /** Synclog entry type for package information that is modified */
    private static final String SYNC_LOG_ENTRY_TYPE_MODIFY_MANIFEST_PACKAGE = "3";
    
    /** Synclog entry type for package information that is added */
    private static final String SYNC_LOG_ENTRY_TYPE_ADD_MANIFEST_PACKAGE = "4";
    
	/** sync log entry type for deleting a package */
    private static final String SYNC_LOG_ENTRY_TYPE_DELETE_MANIFEST_PACKAGE = "5";
    
    /** Synclog entry type for stops that should not be visited */
    private static final String SYNC_LOG_ENTRY_TYPE_DO_NOT_VISIT_STOP = "6";
    
    /** Synclog entry type for adding a driver task  */
    private static final String SYNC_LOG_ENTRY_TYPE_ADD_DRIVER_TASK = "7";
    
    /** Synclog entry type for canceling a driver task  */
    private static final String SYNC_LOG_ENTRY_TYPE_CANCEL_DRIVER_TASK = "8";
    
    /** Synclog entry type for modifying a driver task  */
    private static final String SYNC_LOG_ENTRY_TYPE_MODIFY_DRIVER_TASK ="9";
    
    /** Callback used for communicating the result back to the activity */
    private WeakReference<MdmTaskCallback> taskCallback;
    
    /** Request data for the synclog update web service call */
    private GetSyncLogUpdatesTaskRequest request;
    
    /** Response data for the synclog update web service call */
	private GetSyncLogUpdatesTaskResponse taskResponse;
	
    /**
     * Constructor method for GetSyncLogUpdatesTask
     * @param activityTaskCallback The reference to the MdmTaskCallback used for communicating back to the activities
     * @param request The request data for the synclog update web service call
     */
    public GetSyncLogUpdatesTask(MdmTaskCallback activityTaskCallback, GetSyncLogUpdatesTaskRequest request) {
    	taskCallback =  new WeakReference<MdmTaskCallback>(activityTaskCallback);
    	this.request = request;
	}
	
    /**
     * The web service call in the background thread
     */
	public void run() {
		boolean requestFromStartStop = request.isRequestFromStartStop();
		taskResponse = new GetSyncLogUpdatesTaskResponse();
		taskResponse.setTouchModeUsed(request.isTouchModeUsed());
		taskResponse.setStopSequenceNumber(request.getNewSequenceNumber());
		taskResponse.setStopCode(request.getStopCode());
		taskResponse.setScannedItem(request.getScannedItem());
		taskResponse.setStopAdded(false);
		taskResponse.setNoResponseFromServer(false);
		taskResponse.setVisitId(request.getVisitId());
		taskResponse.setNewStopsFromSynclog(new HashSet<String>());
		taskResponse.setAddDriverTaskStopsFromSyncLog(new HashSet<String>());
		taskResponse.setRemoveDriverTaskStopsFromSyncLog(new HashSet<String>());
		taskResponse.setModifyDriverTaskStopsFromSyncLog(new HashSet<String>());

		taskResponse.setDoNotVisitStopNamesFromSyncLog(new HashSet<String>());
		taskResponse.setDoNotVisitStopCodesFromSyncLog(new HashSet<String>());

		if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {
			if (request.isConnectivitySuccessfulAtThisStop()) {
				// Only try to call the service if a connection can be made and the task callback 
				// object is an instance of the base activity
				if (taskCallback.get() instanceof MdmBaseActivity) {
					activity = (MdmBaseActivity) taskCallback.get();

					activity.showSpinnerDialog(activity.getString(R.string.getting_updates));

					MdmGetSyncLogUpdatesResponse serviceResponse = null; 
					serviceResponse = MdmDataUtil.getSyncLogUpdatesFromServer(
							request.getUserName(), 
							request.getSessionId(), 
							request.getManifestNumber(), 
							request.getStopCode(), 
							request.getRouteStopInstanceNumber(), 
							request.getSyncLogId(),
							request.getScannedItem(),
							request.getNewSequenceNumber());

					if (serviceResponse != null && serviceResponse.getStatus() != null) {
						// The request was successful and the data was present
						if (MdmResponse.SUCCESS.equals(serviceResponse.getStatus().getCode())){
							MdmGetSyncLogUpdatesResultsVo syncLogUpdateData = serviceResponse.getGetSyncLogUpdatesResults();
							if (syncLogUpdateData != null) {
								// Set the current syncLogId returned by service in the response data object
								taskResponse.setCurrentSyncLogId(syncLogUpdateData.getCurrentSyncLogId());
								
								// Check the stop and package list for information
								MdmStopInfoByVehicleResultsVo vehicleStopInfo = syncLogUpdateData.getStopInfoByVehicleResults();
								MdmPackageInfoByVehicleResultsVo vehiclePackageInfo = syncLogUpdateData.getPackageInfoByVehicleResults();
								MdmDriverTaskInfoResultsVo vehicleDriverTaskInfo = syncLogUpdateData.getDriverTaskInfoByVehicleResults();
								
								// Process package and stop information and save the data to the database, if any received from service
								List<MdmVehicleStopVo> stopList = vehicleStopInfo.getStopData();
								List<MdmVehiclePackageVo> packageList = vehiclePackageInfo.getPackageData();
								List<MdmDriverTaskVo> driverTaskList = vehicleDriverTaskInfo.getDriverTaskData();
								
								
								List<MdmVehicleStopVo> stopLogForNotes = new ArrayList<MdmVehicleStopVo>();
								List<MdmVehicleStopVo> stopLogForDoNotVisit = new ArrayList<MdmVehicleStopVo>();
								
								List<MdmDriverTaskVo> stopLogForAddDriver = new ArrayList<MdmDriverTaskVo>();
								List<MdmDriverTaskVo> stopLogForCancelDriver = new ArrayList<MdmDriverTaskVo>();
								List<MdmDriverTaskVo> stopLogForModifyDriver = new ArrayList<MdmDriverTaskVo>();
	
								if (stopList != null) {
									for (MdmVehicleStopVo stop : stopList) {
										if ( stop.getSyncLogEntryType().equals(SYNC_LOG_ENTRY_TYPE_DO_NOT_VISIT_STOP)) {
											stopLogForDoNotVisit.add(stop);
										} else {
											stopLogForNotes.add(stop);
										}
										
									}
									
									if (stopLogForNotes.size() > 0)
										setListOfStopNamesOnTaskResponse(stopLogForNotes);
									
									if (stopLogForDoNotVisit.size() > 0)
										setListOfDoNotVisitStopNamesOnTaskResponse(stopLogForDoNotVisit);
										
									MdmDataUtil.insertOrUpdateReferenceStopData(activity, stopList);
									// Set the new sequence number on the stop matching the
									// requested stop code or alias before the stops are
									// updated in the manifest stop table.
									if (request.getNewSequenceNumber() != null){
										
										for (MdmVehicleStopVo vehicleStop : stopList){
											if ((vehicleStop.getStopCode().equalsIgnoreCase(request.getStopCode()) ||
													(vehicleStop.getStopAlias().equalsIgnoreCase(request.getStopCode())))){
												vehicleStop.setRouteStopSequence(request.getNewSequenceNumber());
											}
										}
									}
									if (MdmDataUtil.updateStopWithSyncLogByStopInstanceNum(activity, stopList, requestFromStartStop)) {
										taskResponse.setStopAdded(true);
									} else {
										taskResponse.setStopAdded(false);
									}
								}
								
								
								if (packageList != null) {
									
									for (MdmVehiclePackageVo pkg : packageList) {
										if (SYNC_LOG_ENTRY_TYPE_MODIFY_MANIFEST_PACKAGE.equals(pkg.getSyncLogEntryType())) {
											MdmDataUtil.updatePackageWithSyncLog(activity, pkg);
										} else if (SYNC_LOG_ENTRY_TYPE_ADD_MANIFEST_PACKAGE.equals(pkg.getSyncLogEntryType())) {
											if (MdmDataUtil.savePackageData(activity, pkg)) {
												saveSyncLogSortAreaData(pkg);
											}
										}else if ( SYNC_LOG_ENTRY_TYPE_DELETE_MANIFEST_PACKAGE.equals(pkg.getSyncLogEntryType())) {
											MdmPackageDao pkgDao = new MdmPackageDao(activity.getApplicationContext());
											pkgDao.open();
											pkgDao.deletePackage(pkg.getTrackingNumber());
										}
									}	
								}

								if (driverTaskList != null)
								{
									for (MdmDriverTaskVo driverTask : driverTaskList )
									{
										if (driverTask.getSyncLogEntryType().equals(SYNC_LOG_ENTRY_TYPE_ADD_DRIVER_TASK))
										{
											stopLogForAddDriver.add(driverTask);
										}
										else if (driverTask.getSyncLogEntryType().equals(SYNC_LOG_ENTRY_TYPE_MODIFY_DRIVER_TASK))
										{
											stopLogForModifyDriver.add(driverTask);
										}
										else if (driverTask.getSyncLogEntryType().equals(SYNC_LOG_ENTRY_TYPE_CANCEL_DRIVER_TASK))
										{
											stopLogForCancelDriver.add(driverTask);
										}
									}

									if (stopLogForAddDriver.size() > 0)
										setListOfAddDriverTaskStopNamesOnTaskResponse(stopLogForAddDriver);

									if (stopLogForModifyDriver.size() > 0)
										setListOfModifyDriverTaskStopNamesOnTaskResponse(stopLogForModifyDriver);

									if (stopLogForCancelDriver.size() > 0)
										setListOfCancelDriverTaskStopNamesOnTaskResponse(stopLogForCancelDriver);
									
									MdmDataUtil.insertOrUpdateDriverTaskWithSyncLog(activity, driverTaskList);
								}
							}
						} else if (MdmResponse.APPLICATION_ERROR.equals(serviceResponse.getStatus().getCode()) || 
								MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(serviceResponse.getStatus().getCode()) ||
								MdmResponse.CREDENTIAL_ERROR.equals(serviceResponse.getStatus().getCode())) {
							// An error occurred during the request.
							taskResponse.setResponseError(serviceResponse.getStatus().getCode());
							taskResponse.setMessages((ArrayList) serviceResponse.getMessages());
							
							taskResponse.setNoResponseFromServer(true);
						}
					} else {
						// No response received back from the web service
						taskResponse.setNoResponseFromServer(true);
					}
				}
				
				if (activity != null) {
					activity.dismissSpinnerDialog();
				}
			} else {
				taskResponse.setNoResponseFromServer(true);
			}
		} else { 
			taskResponse.setNoResponseFromServer(true);
		}
		
		MdmTaskCallback callback = taskCallback.get();
		if (callback != null) {
			callback.onGetSyncLogUpdatesTaskComplete(taskResponse);
		}
	}
	
    /**
     * Obtains a list of the stop names from the list of stops and sets the list of stop names on the response object.
     * @param stops The list of stops from the sync log.
     */
    private void setListOfStopNamesOnTaskResponse(List<MdmVehicleStopVo> stops) {
        for (MdmVehicleStopVo stop : stops) {
        	taskResponse.getNewStopsFromSynclog().add(stop.getAddressName());
        } 
    }
    
    private void setListOfDoNotVisitStopNamesOnTaskResponse(List<MdmVehicleStopVo> stopsForDoNotVisit) {
        for (MdmVehicleStopVo stop : stopsForDoNotVisit) {
        	taskResponse.getDoNotVisitStopNamesFromSyncLog().add(stop.getAddressName());
        	taskResponse.getDoNotVisitStopCodesFromSyncLog().add(stop.getStopCode());
        }
    }

    private void setListOfAddDriverTaskStopNamesOnTaskResponse(List<MdmDriverTaskVo> stops) {
        for (MdmDriverTaskVo stop : stops) {
        	taskResponse.getAddDriverTaskStopsFromSynclog().add(stop.getOriginatingStopCode());
        }
    }

    private void setListOfCancelDriverTaskStopNamesOnTaskResponse(List<MdmDriverTaskVo> stops) {
        for (MdmDriverTaskVo stop : stops) {
        	taskResponse.getRemoveDriverTaskStopsFromSynclog().add(stop.getOriginatingStopCode());
        }
    }

    private void setListOfModifyDriverTaskStopNamesOnTaskResponse(List<MdmDriverTaskVo> stops) {
        for (MdmDriverTaskVo stop : stops) {
        	taskResponse.getModifyDriverTaskStopsFromSyncLog().add(stop.getOriginatingStopCode());
        }
    }

    /**
	 * Saves the sort area data from the sync log package data
	 */
	private void saveSyncLogSortAreaData(MdmVehiclePackageVo pkg) {
		Context context = activity.getApplicationContext();
		MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(context);
		sortAreaDao.open();
		String innerSortArea = pkg.getSortArea();
		String outerSortArea = pkg.getOuterSortArea();
		MdmSortAreaVo sortArea = null;
		int isInnerSortArea = 0;

		// Update or insert the sort areas data
		if (outerSortArea != null && !outerSortArea.isEmpty()) {

			// Save the outer sort area
			sortArea = sortAreaDao.getSortArea(outerSortArea);

			if (sortArea == null) {
				sortArea = new MdmSortAreaVo();
				sortArea.setCode(outerSortArea);
				sortArea.setIsInnerSortArea(0);
				sortArea.setIsOuterSortArea(1);
				sortArea.setMethodOfDelivery("");
				sortAreaDao.insertSortArea(sortArea);
			} else {
				sortArea.setIsForMultipleStops(1);
				sortArea.setIsInnerSortArea(0);
				sortArea.setIsOuterSortArea(1);
				sortAreaDao.updateSortArea(sortArea);
			}

			isInnerSortArea = 1;
		}

		sortArea = sortAreaDao.getSortArea(innerSortArea);

		if (sortArea == null) {
			sortArea = new MdmSortAreaVo();
			sortArea.setCode(innerSortArea);
			sortArea.setMethodOfDelivery(" ");
			sortArea.setIsInnerSortArea(isInnerSortArea);
			sortAreaDao.insertSortArea(sortArea);
		} else {
			sortArea.setIsForMultipleStops(1);
			sortArea.setIsInnerSortArea(isInnerSortArea);
			sortAreaDao.updateSortArea(sortArea);
		}
	}
}
