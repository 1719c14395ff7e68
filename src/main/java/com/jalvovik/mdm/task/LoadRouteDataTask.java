/*
 * Loads a route onto the device as a Runnable: run reads the vehicle and route codes from the
 * request, then either fills the local tables from bundled demo data or locks the vehicle on the
 * server, fetches the route's stops, packages, driver tasks and type lists in one service call,
 * and writes them through the DAOs. All of the work needs the callback to be an MdmBaseActivity,
 * which supplies the context, preferences, spinners and progress dialog. Lock and service failures
 * become messages on a LoadRouteDataTaskResponse, and an empty message list is what run treats as
 * success before re-enabling the scanner and handing the response to the callback. The fields
 * totalRecords and recordSeq are shared by every save method, so a single progress bar advances
 * across all saved lists, and both are reset only for the later sort-area pass.
 */
package com.jalvovik.mdm.task;

import android.content.Context;
import android.content.Intent;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.db.MdmCustomerDao;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypePrefixDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmPackageItemDao;
import com.jalvovik.mdm.db.MdmPackageTypeDao;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.db.MdmServiceTypeDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmCustomerVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageItemVo;
import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmServiceTypeVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.service.MdmGetStopPackageInfoByVehicleService;
import com.jalvovik.mdm.service.MdmLockService;
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicle;
import com.jalvovik.mdm.service.vo.GetStopPackageInfoByVehicleResponse;
import com.jalvovik.mdm.service.vo.Lock;
import com.jalvovik.mdm.service.vo.LockResponse;
import com.jalvovik.mdm.service.vo.MdmDriverTaskInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmDriverTaskTypeInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmDriverTaskTypePrefixInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmPackageInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmPackageTypeResultsVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmRouteInfoResultsVo;
import com.jalvovik.mdm.service.vo.MdmServiceTypeResultsVo;
import com.jalvovik.mdm.service.vo.MdmStopInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmStopPackageInfoByVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageDetailVo;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;
import com.jalvovik.mdm.task.vo.LoadRouteDataTaskRequest;
import com.jalvovik.mdm.task.vo.LoadRouteDataTaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmDemoDataReader;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Task that retrieves the stops, packages and route information for the selected route
 * and saves them into the database.
 */
public class LoadRouteDataTask implements Runnable {
	
	/**
	 * Receives the finished response in run; it is also cast to MdmBaseActivity there, and only
	 * that case does any loading.
	 */
	private MdmTaskCallback taskCallback;
	/**
	 * Supplies user name, session id, vehicle code and route code; when null, run skips all
	 * loading and returns an empty response.
	 */
	private LoadRouteDataTaskRequest request;
	/**
	 * Rebuilt at the start of each run and again just before the route service call, so messages
	 * are only those of the current attempt.
	 */
	private LoadRouteDataTaskResponse taskResponse;
	/**
	 * Denominator for progress: the number of rows the current pass will save. The live path adds
	 * each list's size as it is read, while the demo path and the sort-area pass assign it
	 * outright.
	 */
	private int totalRecords = 0;
	/**
	 * Count of rows saved so far in the current pass; every save loop increments it and turns
	 * recordSeq / totalRecords into a percentage.
	 */
	private int recordSeq = 0;
	/**
	 * Copied from the request in run and reused by the lock and route service builders, so run
	 * must set it before either is called.
	 */
	private String userName;
	private String sessionId;
	
	/**
	 * Passed through to callWebServiceAndSaveResults.
	 */
	private boolean executeSetDeliveryFlag;
	
	
	/**
	 * Constructor
	 * 
	 * @param taskCallback interface used to handle when the task is finished
	 */
	public LoadRouteDataTask(MdmTaskCallback taskCallback, LoadRouteDataTaskRequest request, boolean executeSetDeliveryFlag) {
		// Only stores the arguments; nothing is read or validated until run.
		this.taskCallback = taskCallback;
		this.request = request;
		this.executeSetDeliveryFlag = executeSetDeliveryFlag;
	}

	/**
	 * This is the main task
	 * 
	 */
	@Override
	public void run() {
		// A fresh response per run keeps messages from an earlier run of this object out of the
		// current result.
		this.taskResponse = new LoadRouteDataTaskResponse();
		
		// A callback that is not an MdmBaseActivity skips all loading and receives the empty
		// response directly.
		if(taskCallback instanceof MdmBaseActivity){
			MdmBaseActivity parent = (MdmBaseActivity)taskCallback;
			Context applicationContext = parent.getApplicationContext();
			
			if(request != null){
				userName = request.getUserName();
				sessionId = request.getSessionId();
				String vehicleCode = request.getVehicleCode();
				String routeCode = request.getRouteCode();
										
				// Stops before any table is cleaned or any preference changes while event logs
				// remain unsynchronized; the error goes straight to the screen instead of into the
				// response.
				if(parent.getNotSynchronizedEventLogsCount() > 0) {
					parent.showErrorMessage(parent.getString(R.string.data_not_sync_exists));
					return;
				}	
				
				// The scanner stays off for the whole load and is turned back on below only when
				// the response carries no messages.
				MdmApplication.getApplicationInstance().disableScanner();
				
				// Demo mode wipes the route tables and photo folder before loading, whereas the
				// live path wipes them only after the service reports success, so a failed lock or
				// call there keeps the previous route's data.
				if (parent.isDemoMode()) {
					// Delete old route data before loading the new route
					MdmDataUtil.cleanTables(applicationContext,false);	
					// Delete photos taken (if any) from previous stop(s)
					parent.deleteDir(new File(MdmBaseActivity.JALVOVIK_PATH));
					// The current route and equipment codes are kept both in static fields and in
					// preferences.
					MdmApplication.currentRouteCode = routeCode;
					parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_CODE, routeCode);
					MdmApplication.currentEquipmentCode = vehicleCode;
					parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_EQUIPMENT_CODE, vehicleCode);
					// When no demo data exists for this vehicle, the tables stay empty and the
					// added message also keeps the scanner disabled further down.
					if (MdmDemoDataReader.stopDemoDataExists(applicationContext, vehicleCode)) {
						loadTestData(parent, vehicleCode);
						// Reads back the last stored stop after the demo load and logs an event
						// with its route code; no event is logged when no stop was loaded.
						MdmStopDao stopsDao = new MdmStopDao(applicationContext);
						stopsDao.open();
						MdmStopVo lastStop = stopsDao.getLastStop();
						if(lastStop != null)
							parent.saveEventLogEntry(17, null, null, lastStop.getRouteCode());
					} else {
						// This message makes the response non-empty, which the caller sees as a
						// failed load.
						this.taskResponse.addMessage(
							parent.getString(R.string.demo_data_not_found));
					}
					// Input fields are re-enabled in demo mode whether or not demo data was found.
					parent.sendBroadcast(new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS));
				} else { 
					// Route and equipment codes are stored before the lock and the service call,
					// so they stay set even if either of those fails.
					MdmApplication.currentRouteCode = routeCode;
					parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_CODE, routeCode);
					MdmApplication.currentEquipmentCode = vehicleCode;
					parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_EQUIPMENT_CODE, vehicleCode);
					
					// Stays null on servers older than 9.3.1, which skips the reference-stop save
					// after the route load.
					List<MdmVehicleStopVo> referenceStops = null;
					if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
						// Asks the server only for reference stops changed after the newest
						// locally stored modification time; with no local record the empty string
						// is sent instead.
						String latestModifiedOn = MdmReferenceStopUtil.getLatestModifiedOn(applicationContext);
						if(latestModifiedOn == null){
							latestModifiedOn = "";
						}
						parent.showSpinnerDialogWithoutDisableScanner(parent.getString(R.string.getting_stops_list));
						referenceStops = MdmDataUtil.getStopListFromServer(userName, sessionId, latestModifiedOn);
						parent.dismissSpinnerDialogWithoutEnableScanner();
						// Reference stops are counted first but saved after the route data, so
						// with 2 reference stops, 5 stops and 3 packages the bar reads 10 to 50
						// for stops, 60 to 80 for packages and 90 to 100 for reference stops.
						if(referenceStops != null) {
							this.totalRecords += referenceStops.size();
						}
					}
					// Locking exists only from 9.7.0; from 9.7.1 the route code is sent with the
					// vehicle, while 9.7.0 sends null in its place.
					if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
						if(MdmVersionUtil.isGreaterThanOrEqualTo971()){
							lockVehicle(parent, vehicleCode, routeCode, this.taskResponse);
						}else{
							lockVehicle(parent, vehicleCode, null, this.taskResponse);							
						}
					}
										
					// lockVehicle adds a message only on failure, so an empty list means the lock
					// succeeded or was not attempted and the route may be loaded.
					if (this.taskResponse.getMessages() == null 
							|| this.taskResponse.getMessages().size() == 0){
						// Replaces the lock-stage response with a new one so the route load writes
						// into a clean result.
						this.taskResponse = new LoadRouteDataTaskResponse();
						callWebServiceAndSaveResults(parent, vehicleCode, routeCode, this.taskResponse,this.executeSetDeliveryFlag);
						
						// Reference stops are saved only after the route data, so they also
						// survive a failed route call, and their count was already included in
						// totalRecords.
						if(referenceStops != null && !referenceStops.isEmpty()) {
							insertOrUpdateReferenceStopData(parent, referenceStops);
						}
						
						// Runs even when the route service failed; it rebuilds its own progress
						// dialog and counters.
						saveInitialSortAreaData(parent);
					}
				}
					
				// An empty message list means success in both branches; any message leaves the
				// scanner disabled for the caller to handle.
				if (this.taskResponse.getMessages() == null 
							|| this.taskResponse.getMessages().size() == 0){
					
					MdmApplication.getApplicationInstance().enableScanner();
				}
				
			}
			
			// Closes whatever progress dialog the save steps left open, including the one shown
			// before a failed service status was examined.
			if (parent.bgProgressDialog != null 
							&& parent.bgProgressDialog.isShowing()) {
				parent.bgProgressDialog.dismiss();
			}
				
		}
		
		// The response reaches the callback after both the success and the failure branches; its
		// messages and responseError describe any failure.
		this.taskCallback.onSyncTaskComplete(this.taskResponse);
	}
	
	
	/**
	 * Locks vehicle 
	 *  
	 * @param parent Context for the parent activity (MdmBaseActivity)
	 * @param equipmentNumber current equipment number
	 * @param routeCode current route code
	 * 
	 * @param taskResponse Response (taskResponse) where any messages are added if there was an 
	 * any type of error
	 */
	private void lockVehicle(MdmBaseActivity parent, String equipmentNumber, String routeCode, 
					LoadRouteDataTaskResponse taskResponse){
		// Builds the lock request from the stored user name and session id; routeCode may be null,
		// as chosen in run.
		Lock vehicleLockObject = MdmDataUtil.buildVehicleLockObject(userName, 
						sessionId, equipmentNumber, routeCode);
		
		// The spinner variants used here leave the scanner state alone, since run already disabled
		// it.
		parent.showSpinnerDialogWithoutDisableScanner(parent.getString(R.string.locking_vehicle));
		MdmLockService lockService = new MdmLockService();
		LockResponse lockResponse = lockService.lock(vehicleLockObject);
		parent.dismissSpinnerDialogWithoutEnableScanner();
		
		// A null response or status is reported as no response; every failure branch adds a
		// message, which is what stops run from loading the route.
		if(lockResponse != null 
				&& lockResponse.getStatus() != null){
			// Success leaves the response untouched, so it stays empty and run continues to the
			// route call.
			if(MdmResponse.SUCCESS.equals(lockResponse.getStatus().getCode())){
				// Do Nothing 
			}else if (MdmResponse.CREDENTIAL_ERROR.equals(lockResponse.getStatus().getCode())
					|| MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(lockResponse.getStatus().getCode())){
				// An expired or invalid session re-enables input and records the status code as
				// responseError, so the caller can tell this case from other failures.
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				taskResponse.addMessage(
					parent.getString(R.string.session_expired)	+ " " + parent.getString(R.string.action_log_again)
				);
				taskResponse.setResponseError(lockResponse.getStatus().getCode());
				return;
			}else if(MdmResponse.APPLICATION_ERROR.equals(lockResponse.getStatus().getCode())){
				// Joins all server messages, each followed by a space; for messages "A" and "B"
				// the text is "A B ". With no messages an empty string is still added, which still
				// counts as a failure in run.
				StringBuilder errorMessage = new StringBuilder();
				if(lockResponse.getMessages() != null){					
					for(String message : lockResponse.getMessages()){
						errorMessage.append(message).append(" ");						
					}
				}
				taskResponse.addMessage(errorMessage.toString());
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				return;
			}else{
				// Show internal error message
				taskResponse.addMessage(
						parent.getString(R.string.app_error));
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				return;
			}
		}else{
			// Reached when the service returned nothing or a response without status.
			taskResponse.addMessage(
					parent.getString(R.string.no_response));
			Intent enableInputFieldsNotificationIntent =
					new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
			parent.sendBroadcast(enableInputFieldsNotificationIntent);
			return;
		}
	}
	
	
	/**
	 * This method calls the web service, if there is an error in the service,
	 * it builds the error messages and adds them to the reponse object.
	 * If no error exists, it loads the data into the tables.
	 * 
	 * @param parent Context for the parent activity (MdmBaseActivity)
	 * @param vehicleCode current equipment number
	 * @param routeCode current route information
	 * 
	 * @param taskResponse Response (taskResponse) where any messages are added if there was an 
	 * any type of error
	 * @param executeSetDeliveryFlag delivery flag passed to the task
	 */
	private boolean callWebServiceAndSaveResults(MdmBaseActivity parent,  String vehicleCode, String routeCode,LoadRouteDataTaskResponse taskResponse, boolean executeSetDeliveryFlag){
		
		// Builds the request from the stored credentials with null as its last argument; the same
		// status handling as in lockVehicle follows.
		GetStopPackageInfoByVehicle request = 
				MdmDataUtil.buildGetStopPackageInfoByVehicleSoapObject(userName, sessionId, vehicleCode, routeCode, null);
				
        
		// 1. Get Stops, Packages, and Route Information and save them into the database
		parent.showSpinnerDialogWithoutDisableScanner(parent.getString(R.string.getting_package_list));
		// The spinner covers only the network call; the save work below uses the progress dialog
		// instead.
		MdmGetStopPackageInfoByVehicleService mdmStopPackageInfoByVehicleService = new MdmGetStopPackageInfoByVehicleService();
		
		GetStopPackageInfoByVehicleResponse response = mdmStopPackageInfoByVehicleService.getStopPackageInfoByVehicle(request);
		
		parent.dismissSpinnerDialogWithoutEnableScanner();
		// 2. if no error exists, Save Stops, Packages, and Route Information into database
		parent.showProgressDialog(0, parent.getString(R.string.saving_packages_and_stops));
		if(response != null 
				&& response.getStatus() != null){
			// Only a success status clears the old route tables and photos, which keeps previous
			// data intact on any failure.
			if(MdmResponse.SUCCESS.equals(response.getStatus().getCode())){
				// clean data
				MdmDataUtil.cleanTables(parent.getApplicationContext(),false);	
				// Delete photos taken (if any) from previous stop(s)
				parent.deleteDir(new File(MdmBaseActivity.JALVOVIK_PATH));
				
				// Save Stops, Packages and Route information
				MdmStopPackageInfoByVehicleResultsVo stopPackageInfoByVehicleResultsVo = response.getStopPackageInfoByVehicleResults();
				// With a success status but no results, the tables stay emptied, nothing is saved
				// and the method still returns true.
				if(stopPackageInfoByVehicleResultsVo != null){
					MdmStopInfoByVehicleResultsVo stopInfoByVehicleResultsVo = stopPackageInfoByVehicleResultsVo.getStopInfoByVehicleResults();
					MdmPackageInfoByVehicleResultsVo packageInfoByVehicleResultsVo = stopPackageInfoByVehicleResultsVo.getPackageInfoByVehicleResults();
					MdmRouteInfoResultsVo routeInfoDataVo = stopPackageInfoByVehicleResultsVo.getRouteInfoResults();
					MdmDriverTaskInfoResultsVo driverTaskInfoResultsVo = stopPackageInfoByVehicleResultsVo.getDriverTaskInfoResults();
					MdmDriverTaskTypeInfoResultsVo driverTaskTypeInfoResultsVo = stopPackageInfoByVehicleResultsVo.getDriverTaskTypeInfoResults();
					MdmDriverTaskTypePrefixInfoResultsVo driverTaskTypePrefixInfoResultsVo = stopPackageInfoByVehicleResultsVo.getDriverTaskTypePrefixInfoResults();
					MdmServiceTypeResultsVo serviceTypeResultsVo = stopPackageInfoByVehicleResultsVo.getServiceTypeResults();
					MdmPackageTypeResultsVo packageTypeResultsVo = stopPackageInfoByVehicleResultsVo.getPackageTypeResults();
					
					
					
					// Route flags arrive as strings and only the exact value "1" turns a flag on;
					// null or any other text turns it off.
					if(routeInfoDataVo != null){
						if (routeInfoDataVo.getTaskId() != null) {
							taskResponse.setTaskId(routeInfoDataVo.getTaskId());
						}
						taskResponse.setRouteInformationMessage(routeInfoDataVo.getInformationMessage());		
						String isActiveRunSheet = routeInfoDataVo.getIsActiveRunSheet();
						String isDynamicRoute = routeInfoDataVo.getIsDynamicRoute();
						String isDriverCoordinatesEnabled = routeInfoDataVo.getGetIsDriverCoordinatesEnabled();
						String intervalInSeconds = routeInfoDataVo.getIntervalInSeconds();
						
						if(isActiveRunSheet != null && isActiveRunSheet.equals("1")){
							taskResponse.setActiveRunSheetEnabled(true);
						}
						else{
							taskResponse.setActiveRunSheetEnabled(false);
						}
						if(isDynamicRoute != null && isDynamicRoute.equals("1")){
							taskResponse.setDynamicRouteEnabled(true);
						}
						else{
							taskResponse.setDynamicRouteEnabled(false);
						}
						
						// From 9.6.0 the manifest number comes from route info; older servers take
						// it from the packages in savePackageData instead.
						if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
							MdmApplication.currentManifestNum = routeInfoDataVo.getManifestNumber();
							parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, MdmApplication.currentManifestNum);
						}
						
						// Driver coordinates are enabled only from 9.7.0 and only for "1"; a
						// missing interval is sent on as "0".
						if (MdmVersionUtil.isGreaterThanOrEqualTo970()
								&& isDriverCoordinatesEnabled != null && isDriverCoordinatesEnabled.equals("1")){
							taskResponse.setDriverCoordinatesEnabled(true);
							if(intervalInSeconds != null) {
								taskResponse.setTimeInterval(intervalInSeconds);
							}else{
								taskResponse.setTimeInterval("0");
							}
						} else {
							taskResponse.setDriverCoordinatesEnabled(false);
						}
						
						// Start and end times are copied only from 9.7.0; on older servers they
						// stay unset on the response.
						if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
							taskResponse.setRouteStartTime(routeInfoDataVo.getRouteStartTime());
							taskResponse.setRouteEndTime(routeInfoDataVo.getRouteEndTime());
						}
					}
					
					// Each list stays null when its section is absent, and a null list is neither
					// counted nor saved.
					List<MdmVehicleStopVo> stopList = null;
					List<MdmVehiclePackageVo> packageList = null;
					List<MdmDriverTaskVo> driverTaskList = null;
					List<MdmDriverTaskTypeVo> driverTaskTypeList = null;
					List<MdmDriverTaskTypePrefixVo> driverTaskTypePrefixList = null;
					List<MdmServiceTypeVo> serviceTypeList = null;
					List<MdmPackageTypeVo> packageTypeList = null;
					
					// Every non-null list adds its size to totalRecords, which may already hold
					// the reference stop count from run.
					if (stopInfoByVehicleResultsVo != null) {
						stopList = stopInfoByVehicleResultsVo.getStopData();						
						if(stopList != null) {
							this.totalRecords += stopList.size();
						}
					}
					
					if (packageInfoByVehicleResultsVo != null) {
						packageList = packageInfoByVehicleResultsVo.getPackageData();						
						if(packageList != null) {
							this.totalRecords += packageList.size();
						}
					}

					if (driverTaskInfoResultsVo != null) {
						driverTaskList = driverTaskInfoResultsVo.getDriverTaskData();
						if(driverTaskList != null) {
							this.totalRecords += driverTaskList.size();
						}
					}

					if (driverTaskTypeInfoResultsVo != null) {
						driverTaskTypeList = driverTaskTypeInfoResultsVo.getDriverTaskTypeData();
						if(driverTaskTypeList != null) {
							this.totalRecords += driverTaskTypeList.size();
						}
					}

					if (driverTaskTypePrefixInfoResultsVo != null) {
						driverTaskTypePrefixList = driverTaskTypePrefixInfoResultsVo.getDriverTaskTypePrefixData();
						if(driverTaskTypePrefixList != null) {
							this.totalRecords += driverTaskTypePrefixList.size();
						}
					}
					
					if (serviceTypeResultsVo != null) {
						serviceTypeList = serviceTypeResultsVo.getServiceTypeData();
						if(serviceTypeList != null) {
							this.totalRecords += serviceTypeList.size();
						}
					}
					
					if (packageTypeResultsVo != null) {
						packageTypeList = packageTypeResultsVo.getPackageTypeData();
						if(packageTypeList != null) {
							this.totalRecords += packageTypeList.size();
						}
					}
					
					// When nothing will be saved, no save loop updates the bar, so it is filled to
					// its maximum here.
					if (parent.bgProgressDialog != null 
									&& this.totalRecords == 0) {
						parent.bgProgressDialog.setProgress(parent.bgProgressDialog.getMax());
					}
					
					// The dynamic flag set from route info above chooses the saver; dynamic routes
					// copy only non-empty fields and fill defaults.
					if(stopList != null){
						if (taskResponse.isDynamicRouteEnabled()) {
							saveDynamicStopData(parent, stopList);
						} else {
							saveStopData(parent, stopList);
						}
					}
					
					// Package items are saved with their packages but are not counted in
					// totalRecords, so they do not move the bar.
					if(packageList != null){
						savePackageData(parent, packageList);
						// Before 9.6.0, savePackageData has just set the manifest number from the
						// packages, and it is stored here after they are all read.
						if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
							parent.saveStringPreferences(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, MdmApplication.currentManifestNum);
						}
					}
					
					if(driverTaskList != null){
						saveDriverTaskData(parent, driverTaskList);
					}
				
					if(driverTaskTypeList != null){
						saveDriverTaskTypeData(parent, driverTaskTypeList);
					}
					
					if(driverTaskTypePrefixList != null){
						saveDriverTaskTypePrefixData(parent, driverTaskTypePrefixList);
					}
					
					// The monitoring preference is written from the results only from 9.9.0 and
					// forced to false on older servers.
					if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
						parent.saveBoolPreferences(
								"isMobileAppMonitoring",
								stopPackageInfoByVehicleResultsVo.isMobileAppMonitoring());
					} else {
						parent.saveBoolPreferences(
								"isMobileAppMonitoring",
								false);
					}
						
					// Service types and package types are saved last, so their rows bring the
					// shared counter to totalRecords.
					if(serviceTypeList != null){
						saveServiceTypeData(parent, serviceTypeList);
					}
					
					if(packageTypeList != null){
						savePackageTypeData(parent, packageTypeList);
					}				
				}
				
				// Success is reported even when some lists were absent or empty.
				return true;
			}else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
					|| MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())){
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				taskResponse.addMessage(
					parent.getString(R.string.session_expired)	+ " " + parent.getString(R.string.action_log_again)
				);
				taskResponse.setResponseError(response.getStatus().getCode());
				return false;
			}else if(MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())){
				// Server messages are joined with a trailing space each, as in lockVehicle.
				StringBuilder errorMessage = new StringBuilder();
				if(response.getMessages() != null){					
					for(String message : response.getMessages()){
						errorMessage.append(message).append(" ");						
					}
				}
				taskResponse.addMessage(errorMessage.toString());
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				return false;
			}else{
				// Show internal error message
				taskResponse.addMessage(
						parent.getString(R.string.app_error));
				Intent enableInputFieldsNotificationIntent =
						new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
				parent.sendBroadcast(enableInputFieldsNotificationIntent);
				return false;
			}
		}else{
			// A null response or status leaves the old route tables untouched because cleaning
			// happens only on success.
			taskResponse.addMessage(
					parent.getString(R.string.no_response));
			Intent enableInputFieldsNotificationIntent =
					new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
			parent.sendBroadcast(enableInputFieldsNotificationIntent);
			return false;
		}
		
		
	}
	
	/**
	 * Inserts each driver task row and advances the shared progress counter after every insert.
	 */
	private void saveDriverTaskData(MdmBaseActivity parent, List<MdmDriverTaskVo>  driverTaskList) {
		if(driverTaskList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(applicationContext);
			driverTaskDao.open();
			for(MdmDriverTaskVo driverTaskVo : driverTaskList){
				driverTaskDao.insertDriverTask(driverTaskVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					// Progress is a whole percent from integer division. Example: recordSeq 3 of
					// totalRecords 8 gives 300 / 8 = 37. The division is reached only inside a loop
					// over a counted list, so totalRecords is at least 1 here.
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}	
		}
	}

	/**
	 * Same pattern as the driver task saver: one insert per row, then a progress step on the
	 * shared counter.
	 */
	private void saveDriverTaskTypeData(MdmBaseActivity parent, List<MdmDriverTaskTypeVo>  driverTaskTypeList) {
		if(driverTaskTypeList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(applicationContext);
			driverTaskTypeDao.open();
			for(MdmDriverTaskTypeVo driverTaskTypeVo : driverTaskTypeList){
				driverTaskTypeDao.insertDriverTaskType(driverTaskTypeVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					// The counter is not reset between lists, so these rows continue the bar from
					// where the previous list left it.
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}	
		}
	}
	
	/**
	 * Inserts each task type prefix row and steps the shared progress counter.
	 */
	private void saveDriverTaskTypePrefixData(MdmBaseActivity parent, List<MdmDriverTaskTypePrefixVo>  driverTaskTypePrefixList) {
		if(driverTaskTypePrefixList != null){
			Context applicationContext = parent.getApplicationContext();

			MdmDriverTaskTypePrefixDao driverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(applicationContext);
			driverTaskTypePrefixDao.open();
			for(MdmDriverTaskTypePrefixVo driverTaskTypePrefixVo : driverTaskTypePrefixList){
				driverTaskTypePrefixDao.insertDriverTaskTypePrefix(driverTaskTypePrefixVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}
			}
		}
	}
	
	/**
	 * Inserts each service type row; these follow the prefixes in the save order of
	 * callWebServiceAndSaveResults.
	 */
	private void saveServiceTypeData(MdmBaseActivity parent, List<MdmServiceTypeVo> serviceTypeList) {
		if(serviceTypeList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmServiceTypeDao serviceTypeDao = new MdmServiceTypeDao(applicationContext);
			serviceTypeDao.open();
			for(MdmServiceTypeVo serviceTypeVo : serviceTypeList){
				serviceTypeDao.insertServiceType(serviceTypeVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}
		}
	}
	
	/**
	 * Inserts each package type row; as the last list saved on the live path, it brings recordSeq
	 * up to totalRecords when no reference stops follow.
	 */
	private void savePackageTypeData(MdmBaseActivity parent, List<MdmPackageTypeVo>  packageTypeList) {
		if(packageTypeList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmPackageTypeDao packageTypeDao = new MdmPackageTypeDao(applicationContext);
			packageTypeDao.open();
			for(MdmPackageTypeVo packageTypeVo : packageTypeList){
				packageTypeDao.insertPackageType(packageTypeVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}
		}
	}
	
	/**
	 * Save list of stops to the database 
	 * 
	 * @param parent
	 * @param stopList
	 */
	private void saveStopData(MdmBaseActivity parent, List<MdmVehicleStopVo> stopList){
		// Copies every field from the service stop into a new stop row; customer code is always
		// stored as an empty string.
		if(stopList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmStopDao stopDao = new MdmStopDao(applicationContext);
			stopDao.open();
			MdmStopVo stopVo;
			for(MdmVehicleStopVo vehicleStopVo : stopList){
				stopVo = new MdmStopVo();
				stopVo.setRouteStopSeq(vehicleStopVo.getRouteStopSequence());
				stopVo.setStopCode(vehicleStopVo.getStopCode()); 
				stopVo.setCustomerCode("");
				// Writes a null value under the key named by this stop's route stop sequence, for
				// every stop loaded.
				parent.saveStringPreferences(vehicleStopVo.getRouteStopSequence(), null);
				stopVo.setDestinationGroup(vehicleStopVo.getDestinationGroupCode());
				stopVo.setInfoMessage(vehicleStopVo.getInfoMessage());
				stopVo.setInfoMessage2(vehicleStopVo.getInfoMessage2());
				stopVo.setWarningMessage(vehicleStopVo.getWarningMessage());
				stopVo.setWarningMessage2(vehicleStopVo.getWarningMessage2());
				// Expects these flags as integer strings such as "0" or "1"; Integer.parseInt
				// throws NumberFormatException for null, empty or other text, which ends the save.
				stopVo.setAdditionalInfoRequired(Integer.parseInt(vehicleStopVo.getAdditionalInfoRequired()));
				stopVo.setSignatureRequired(Integer.parseInt(vehicleStopVo.getSignatureRequired()));
				stopVo.setAddress1(vehicleStopVo.getAddress1());
				stopVo.setAddress2(vehicleStopVo.getAddress2());
				stopVo.setAddress3(vehicleStopVo.getAddress3());
				stopVo.setCity(vehicleStopVo.getCity());
				stopVo.setStateProvinceCode(vehicleStopVo.getStateProvinceCode());
				stopVo.setCountryCode(vehicleStopVo.getCountryCode());
				stopVo.setZipPostalCode(vehicleStopVo.getZipPostalCode());
				stopVo.setAddressName(vehicleStopVo.getAddressName());
				stopVo.setIsVisitMonday(vehicleStopVo.getIsVisitMonday());
				stopVo.setIsVisitTuesday(vehicleStopVo.getIsVisitTuesday());
				stopVo.setIsVisitWednesday(vehicleStopVo.getIsVisitWednesday());
				stopVo.setIsVisitThursday(vehicleStopVo.getIsVisitThursday());
				stopVo.setIsVisitFriday(vehicleStopVo.getIsVisitFriday());
				stopVo.setIsVisitSaturday(vehicleStopVo.getIsVisitSaturday());
				stopVo.setIsVisitSunday(vehicleStopVo.getIsVisitSunday());
				stopVo.setRequiredArrivalTimeHour(vehicleStopVo.getRequiredArrivalTimeHour());
				stopVo.setRequiredArrivalTimeMinute(vehicleStopVo.getRequiredArrivalTimeMinute());
				stopVo.setRequiredDepartureTimeHour(vehicleStopVo.getRequiredDepartureTimeHour());
				stopVo.setRequiredDepartureTimeMinute(vehicleStopVo.getRequiredDepartureTimeMinute());
				stopVo.setStopAlias(vehicleStopVo.getStopAlias());
				stopVo.setRouteCode(vehicleStopVo.getRouteCode());
				stopVo.setPhone(vehicleStopVo.getPhone());
				stopVo.setIsCountInventory(vehicleStopVo.getIsCountInventory());
				stopVo.setIsStagingStop(vehicleStopVo.getIsStagingStop());
				stopVo.setIsWarehouse(vehicleStopVo.getIsWarehouse());
				stopVo.setLatitude(vehicleStopVo.getLatitude());
				stopVo.setLongitude(vehicleStopVo.getLongitude());
				stopVo.setContact(vehicleStopVo.getContact());
				stopVo.setIsMandatoryVisit(vehicleStopVo.getIsMandatoryVisit());
				stopVo.setIsDisplayStopCard(vehicleStopVo.getIsMandatoryVisit());
				// The instance number must also be an integer string here, unlike the dynamic
				// saver, which falls back to 1.
				stopVo.setRouteStopInstanceNumber(Integer.parseInt(vehicleStopVo.getRouteStopInstanceNum()));
				stopVo.setIsDoNotVisit(vehicleStopVo.getIsDoNotVisit());
				
				// Each stop is one insert and one progress step on the shared counter.
				stopDao.insertStop(stopVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}
		}
	}

	
	/**
	 * Save list of stops of a dynamic route to the database 
	 * 
	 * @param parent
	 * @param stopList
	 */
	private void saveDynamicStopData(MdmBaseActivity parent, List<MdmVehicleStopVo> stopList){
		// Builds stop rows for a dynamic route: most optional fields are copied only when non-null
		// and non-empty, so blanks keep the stop object's defaults instead of failing in parseInt.
		if(stopList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmStopDao stopDao = new MdmStopDao(applicationContext);
			stopDao.open();
			MdmStopVo stopVo;
			for(MdmVehicleStopVo vehicleStopVo : stopList){			
				
				stopVo = new MdmStopVo();
				stopVo.setRouteStopSeq(vehicleStopVo.getRouteStopSequence());
				stopVo.setStopCode(vehicleStopVo.getStopCode()); 
				stopVo.setCustomerCode("");
				stopVo.setRouteCode(vehicleStopVo.getRouteCode()); 
				parent.saveStringPreferences(vehicleStopVo.getRouteStopSequence(), null);
				// Signature and additional-info flags are parsed only when present, so a missing
				// value never reaches Integer.parseInt.
				if(vehicleStopVo.getSignatureRequired() != null && !vehicleStopVo.getSignatureRequired().isEmpty()){
					stopVo.setSignatureRequired(Integer.parseInt(vehicleStopVo.getSignatureRequired()));
				}
				
				if (vehicleStopVo.getInfoMessage() != null && !vehicleStopVo.getInfoMessage().isEmpty()){
					stopVo.setInfoMessage(vehicleStopVo.getInfoMessage());
				}
				
				if (vehicleStopVo.getInfoMessage() != null && !vehicleStopVo.getInfoMessage().isEmpty()){
					stopVo.setInfoMessage(vehicleStopVo.getInfoMessage());
				}
				
				if (vehicleStopVo.getInfoMessage2() != null && !vehicleStopVo.getInfoMessage2().isEmpty()){
					stopVo.setInfoMessage2(vehicleStopVo.getInfoMessage2());
				}
				
				if (vehicleStopVo.getWarningMessage() != null && !vehicleStopVo.getWarningMessage().isEmpty()){
					stopVo.setWarningMessage(vehicleStopVo.getWarningMessage());
				}
				
				if (vehicleStopVo.getWarningMessage2() != null && !vehicleStopVo.getWarningMessage2().isEmpty()){
					stopVo.setWarningMessage2(vehicleStopVo.getWarningMessage2());
				}
				
				if (vehicleStopVo.getAdditionalInfoRequired() != null && !vehicleStopVo.getAdditionalInfoRequired().isEmpty()){
					stopVo.setAdditionalInfoRequired(Integer.parseInt(vehicleStopVo.getAdditionalInfoRequired()));
				}
				
				if (vehicleStopVo.getDestinationGroupCode() != null && !vehicleStopVo.getDestinationGroupCode().isEmpty()){
					stopVo.setDestinationGroup(vehicleStopVo.getDestinationGroupCode());
				}
				
				// Visit-day flags and required time fields are copied only when non-empty, leaving
				// the defaults for blank values.
				if (vehicleStopVo.getIsVisitMonday() != null && !vehicleStopVo.getIsVisitMonday().isEmpty()){
					stopVo.setIsVisitMonday(vehicleStopVo.getIsVisitMonday());
				}
				
				if (vehicleStopVo.getIsVisitTuesday() != null && !vehicleStopVo.getIsVisitTuesday().isEmpty()) {
					stopVo.setIsVisitTuesday(vehicleStopVo.getIsVisitTuesday());
				}
				
				if (vehicleStopVo.getIsVisitWednesday() != null && !vehicleStopVo.getIsVisitWednesday().isEmpty()) {
					stopVo.setIsVisitWednesday(vehicleStopVo.getIsVisitWednesday());
				}
				
				if (vehicleStopVo.getIsVisitThursday() != null && !vehicleStopVo.getIsVisitThursday().isEmpty()) {
					stopVo.setIsVisitThursday(vehicleStopVo.getIsVisitThursday());
				}
				
				if (vehicleStopVo.getIsVisitFriday() != null && !vehicleStopVo.getIsVisitFriday().isEmpty()) {
					stopVo.setIsVisitFriday(vehicleStopVo.getIsVisitFriday());
				}
				
				if (vehicleStopVo.getIsVisitSaturday() != null && !vehicleStopVo.getIsVisitSaturday().isEmpty()) {
					stopVo.setIsVisitSaturday(vehicleStopVo.getIsVisitSaturday());
				}
				
				if (vehicleStopVo.getIsVisitSunday() != null && !vehicleStopVo.getIsVisitSunday().isEmpty()) {
					stopVo.setIsVisitSunday(vehicleStopVo.getIsVisitSunday());
				}
				
				if (vehicleStopVo.getRequiredArrivalTimeHour() != null && !vehicleStopVo.getRequiredArrivalTimeHour().isEmpty()) {
					stopVo.setRequiredArrivalTimeHour(vehicleStopVo.getRequiredArrivalTimeHour());
				}
				
				if (vehicleStopVo.getRequiredArrivalTimeMinute() != null && !vehicleStopVo.getRequiredArrivalTimeMinute().isEmpty()) {
					stopVo.setRequiredArrivalTimeMinute(vehicleStopVo.getRequiredArrivalTimeMinute());
				}
				
				if (vehicleStopVo.getRequiredDepartureTimeHour() != null && !vehicleStopVo.getRequiredDepartureTimeHour().isEmpty()) {
					stopVo.setRequiredDepartureTimeHour(vehicleStopVo.getRequiredDepartureTimeHour());
				}
				
				if (vehicleStopVo.getRequiredDepartureTimeMinute() != null && !vehicleStopVo.getRequiredDepartureTimeMinute().isEmpty()) {
					stopVo.setRequiredDepartureTimeMinute(vehicleStopVo.getRequiredDepartureTimeMinute());
				}
				
				// Address, contact and location fields are copied as they are, including null
				// values.
				stopVo.setAddress1(vehicleStopVo.getAddress1());
				stopVo.setAddress2(vehicleStopVo.getAddress2());
				stopVo.setAddress3(vehicleStopVo.getAddress3());
				stopVo.setCity(vehicleStopVo.getCity());
				stopVo.setStateProvinceCode(vehicleStopVo.getStateProvinceCode());
				stopVo.setCountryCode(vehicleStopVo.getCountryCode());
				stopVo.setZipPostalCode(vehicleStopVo.getZipPostalCode());
				stopVo.setAddressName(vehicleStopVo.getAddressName());
				stopVo.setStopAlias(vehicleStopVo.getStopAlias());
				stopVo.setRouteCode(vehicleStopVo.getRouteCode());
				stopVo.setPhone(vehicleStopVo.getPhone());
				stopVo.setIsCountInventory(vehicleStopVo.getIsCountInventory());
				stopVo.setIsStagingStop(vehicleStopVo.getIsStagingStop());
				stopVo.setIsWarehouse(vehicleStopVo.getIsWarehouse());
				stopVo.setLatitude(vehicleStopVo.getLatitude());
				stopVo.setLongitude(vehicleStopVo.getLongitude());
				stopVo.setContact(vehicleStopVo.getContact());
				stopVo.setIsMandatoryVisit(vehicleStopVo.getIsMandatoryVisit());
				// Every dynamic stop is marked to display its stop card.
				stopVo.setIsDisplayStopCard("1");
				stopVo.setIsDoNotVisit(vehicleStopVo.getIsDoNotVisit());
				
				// A missing or empty instance number defaults to 1; a present one must be an
				// integer string.
				if (vehicleStopVo.getRouteStopInstanceNum() != null && !vehicleStopVo.getRouteStopInstanceNum().isEmpty()) {
					stopVo.setRouteStopInstanceNumber(Integer.parseInt(vehicleStopVo.getRouteStopInstanceNum()));
				} else {
					stopVo.setRouteStopInstanceNumber(1);
				}
				// Stores the sequence of a stop flagged "1" as the first visible stop; if several
				// stops carry the flag, the last one in the list wins.
				if (vehicleStopVo.getFirstVisibleStop() != null &&
							vehicleStopVo.getFirstVisibleStop().equals("1")) {
					parent.saveStringPreferences("firstVisibleStop", vehicleStopVo.getRouteStopSequence());
				}
				
				// One insert and one progress step per stop, as in saveStopData.
				stopDao.insertStop(stopVo);
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}	
			}
		}
	}
	
	/**
	 * Save list of packages and packages details to the database 
	 * 
	 * @param parent
	 * @param packageList
	 */
	private void savePackageData(MdmBaseActivity parent, List<MdmVehiclePackageVo> packageList){
		// Saves each package and then its detail rows, linking the details by the package's
		// tracking number.
		if(packageList != null){
			Context applicationContext = parent.getApplicationContext();
			MdmPackageDao packageDao = new MdmPackageDao(applicationContext);
			MdmPackageItemDao packageItemDao = new MdmPackageItemDao(applicationContext);
			packageItemDao.open();
			packageDao.open();
			MdmPackageVo packageVo;
			MdmPackageItemVo packageItemVo;
			
			for(MdmVehiclePackageVo mdmVehiclePackageVo : packageList){
				packageVo = new MdmPackageVo();
				packageVo.setTrackingNumber(mdmVehiclePackageVo.getTrackingNumber()); 
				// The pickup and on-truck flags must be integer strings; parseInt throws on
				// anything else.
				packageVo.setIsPickup(Integer.parseInt(mdmVehiclePackageVo.getIsPickup()));
				// Every package loaded from the server is stored as requested.
				packageVo.setIsRequested(1);
				packageVo.setOriginatingStop(mdmVehiclePackageVo.getOriginatingStop());
				packageVo.setDestinationStop(mdmVehiclePackageVo.getDestinationStop());
				packageVo.setOnTruck(Integer.parseInt(mdmVehiclePackageVo.getOnTruck()));
				packageVo.setNextStop(mdmVehiclePackageVo.getNextStop());
				packageVo.setSortArea(mdmVehiclePackageVo.getSortArea());
				packageVo.setOuterSortArea(mdmVehiclePackageVo.getOuterSortArea());
				packageVo.setManifestNumber(mdmVehiclePackageVo.getManifestNumber());
				packageVo.setPackageId(mdmVehiclePackageVo.getPackageId());
				packageVo.setCurrentStop(mdmVehiclePackageVo.getCurrentStop());
				packageVo.setDeliveryComment(mdmVehiclePackageVo.getDeliveryComment());
				packageVo.setSignatureType(mdmVehiclePackageVo.getSignatureType());
				
				// Before 9.6.0 the manifest number is taken from the packages; the last non-empty
				// one in the list is the value kept.
				if (!MdmVersionUtil.isGreaterThanOrEqualTo960()
							&& mdmVehiclePackageVo.getManifestNumber() != null
							&& !mdmVehiclePackageVo.getManifestNumber().isEmpty()) {
					MdmApplication.currentManifestNum = mdmVehiclePackageVo.getManifestNumber();
				}
				
				packageDao.insertPackage(packageVo);
				// Progress steps once per package; its detail rows below add no step, matching the
				// count in totalRecords.
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}	
				List<MdmVehiclePackageDetailVo> packageDetailList = mdmVehiclePackageVo.getPackageDetailData();
				if(packageDetailList != null){
					for(MdmVehiclePackageDetailVo mdmVehiclePackageDetailVo : packageDetailList){
						packageItemVo = new MdmPackageItemVo();
						packageItemVo.setTrackingNumber(mdmVehiclePackageVo.getTrackingNumber());
						// Sequence, quantity and weights are parsed from strings, so each must be
						// numeric or the parse throws and the save stops.
						packageItemVo.setItemSeq(Integer.parseInt(mdmVehiclePackageDetailVo.getPackageDetailSequence()));
						packageItemVo.setItemNumber(mdmVehiclePackageDetailVo.getItemNumber());
						packageItemVo.setItemDescription(mdmVehiclePackageDetailVo.getItemDescription());
						packageItemVo.setItemQuantity(Float.parseFloat(mdmVehiclePackageDetailVo.getItemQuantity()));
						packageItemVo.setItemUom(mdmVehiclePackageDetailVo.getItemUom());
						packageItemVo.setTotalWeightKgs(Double.parseDouble(mdmVehiclePackageDetailVo.getUnitWeightKg()));
						packageItemVo.setTotalWeightLbs(Double.parseDouble(mdmVehiclePackageDetailVo.getUnitWeightLbs()));
						
						packageItemDao.insertPackageItem(packageItemVo);
					}
				}
				
			}
		}
	}
	
	/**
	 * This method gets all of the sort areas and inserts them into the sort area
	 * database, or updates the ones that already exist.
	 * 
	 * @param parent
	 */
	private void saveInitialSortAreaData(MdmBaseActivity parent){
		// Writes sort areas from the parent into the sort area table, adding outer areas
		// referenced by inner ones; it runs after all route data is saved.
		Context applicationContext = parent.getApplicationContext();
		MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(applicationContext);
		sortAreaDao.open();
		
		ArrayList<MdmSortAreaVo> sortAreas = parent.getAllSortAreas();
		
		MdmSortAreaVo sortAreaVo = new MdmSortAreaVo();
		MdmSortAreaVo sortAreaDbVo;
		// With a null list nothing is written and the route-save progress dialog stays open for
		// run to close.
		if(sortAreas != null){
			// Closes the route-save dialog and restarts the counters so this pass shows its own
			// progress from 0; with an empty list the loop never runs, so the division below never
			// sees a zero total.
			parent.closeProgressDialog();
			this.totalRecords = sortAreas.size();
			this.recordSeq = 0;
			parent.showProgressDialog(0, parent.getString(R.string.saving_sort_areas));
			boolean isInnerSortArea;
			for(MdmSortAreaVo sortArea : sortAreas){
				isInnerSortArea = false;
				
				// A sort area with an outer code is inner, and its outer area is ensured first:
				// inserted as outer-only when missing, otherwise marked for multiple stops and
				// outer-only.
				if (sortArea.getOuterSortAreaCode() != null && !sortArea.getOuterSortAreaCode().isEmpty()) {
					isInnerSortArea = true;
					sortAreaDbVo = sortAreaDao.getSortArea(sortArea.getOuterSortAreaCode());
					if (sortAreaDbVo == null) {
						// The same sortAreaVo object is filled and inserted for each missing outer
						// area.
						sortAreaVo.setCode(sortArea.getOuterSortAreaCode());
						sortAreaVo.setIsInnerSortArea(0);
						sortAreaVo.setIsOuterSortArea(1);
						sortAreaVo.setMethodOfDelivery("");
						
						sortAreaDao.insertSortArea(sortAreaVo);
					} else {						
						sortAreaDbVo.setIsForMultipleStops(1);
						sortAreaDbVo.setIsInnerSortArea(0);
						sortAreaDbVo.setIsOuterSortArea(1);
						
						sortAreaDao.updateSortArea(sortAreaDbVo);
					}					
				}
				// Then the sort area itself is inserted when missing, or marked for multiple stops
				// when it already exists, with the inner flag from the check above.
				sortAreaDbVo = sortAreaDao.getSortArea(sortArea.getCode());
				if(sortAreaDbVo == null){
					// No one exists, so insert the multiple one
					sortArea.setMethodOfDelivery(" ");
					sortArea.setIsInnerSortArea(isInnerSortArea ? 1 : 0);
					sortAreaDao.insertSortArea(sortArea);
				}else{
					// Update to multiple sort areas
					sortAreaDbVo.setIsForMultipleStops(1);
					sortAreaDbVo.setIsInnerSortArea(isInnerSortArea ? 1 : 0);
					sortAreaDao.updateSortArea(sortAreaDbVo);
				}					
				
				if (parent.bgProgressDialog != null) {
					this.recordSeq++;
					int progress = (this.recordSeq * 100)/ this.totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}			
			}
			// The sort-area dialog is closed here, so run finds no dialog left to dismiss on this
			// path.
			parent.closeProgressDialog();
		}
		
	}
	
	/**
	 * Hands each reference stop to MdmReferenceStopUtil, which inserts or updates it.
	 */
	private void insertOrUpdateReferenceStopData(MdmBaseActivity parent, List<MdmVehicleStopVo> referenceStops){
		if(referenceStops != null){
			Context applicationContext = parent.getApplicationContext();
			MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(applicationContext);
			referenceStopDao.open();
			for(MdmVehicleStopVo vehicleRefStopVo : referenceStops){
				MdmReferenceStopUtil.insertOrUpdateReferenceStopData(referenceStopDao, vehicleRefStopVo);
				if (parent.bgProgressDialog != null) {
					recordSeq++;
					// The count of these stops was added to totalRecords in run before the route
					// lists, so this loop carries the bar to the end of the live pass.
					int progress = (recordSeq * 100)/ totalRecords;
					parent.bgProgressDialog.setProgress(progress);
				}		
			}	
		}
	}

	/**
	 * Loads the demo data of a vehicle
	 * 
	 * @param parent parent activity
	 * @param vehicleCode current vehicle code
	 */
	private void loadTestData(MdmBaseActivity parent, String vehicleCode) {
		// Reads each demo data set for the vehicle; the boolean selects route stops (false) or
		// reference stops (true).
		ArrayList<MdmVehicleStopVo> stopList 
			= MdmDemoDataReader.getStopDemoData(
					parent.getBaseContext(), vehicleCode, false);
		ArrayList<MdmVehicleStopVo> referenceStopList 
		= MdmDemoDataReader.getStopDemoData(
				parent.getBaseContext(), vehicleCode, true);
		ArrayList<MdmRouteInfoResultsVo> RouteInfoList 
			= MdmDemoDataReader.getRouteInfoDemoData(
					parent.getBaseContext(), vehicleCode);
		ArrayList<MdmPackageVo> packageList 
			= MdmDemoDataReader.getPackageDemoData(
					parent.getBaseContext(), vehicleCode);
		ArrayList<MdmPackageItemVo> packageItemList 
			= MdmDemoDataReader.getPackageItemDemoData(
					parent.getBaseContext(), vehicleCode);
		ArrayList<MdmCustomerVo> customerList 
			= MdmDemoDataReader.getCustomerDemoData(
					parent.getBaseContext(), vehicleCode);

		// Calculate total records to be saved
		totalRecords = (stopList.size() + referenceStopList.size() + packageList.size() 
						+ packageItemList.size() + customerList.size());
		
		// An empty demo set would leave the bar untouched, so it is filled to its maximum here.
		if (parent.bgProgressDialog != null 
						&& totalRecords == 0) {
			parent.bgProgressDialog.setProgress(parent.bgProgressDialog.getMax());
		}
		
		// The demo path stores the route message and flags in preferences rather than on the task
		// response; it relies on at least one route info entry, or get(0) throws
		// IndexOutOfBoundsException.
		parent.saveStringPreferences(MdmStartDeliveryActivity.APP_CURRENT_ROUTE_MESSAGE, 
							RouteInfoList.get(0).getInformationMessage());
		if(RouteInfoList.get(0).getIsActiveRunSheet().equals("1")){
			parent.saveBoolPreferences(MdmStartDeliveryActivity.APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, true);
		} else {
			parent.saveBoolPreferences(MdmStartDeliveryActivity.APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false);
		}
		
		if(RouteInfoList.get(0).getIsDynamicRoute().equals("1")){
			parent.saveBoolPreferences(MdmStartDeliveryActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, true);
		} else {
			parent.saveBoolPreferences(MdmStartDeliveryActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false);
		}

		// Stops are saved first; with 4 stops, 3 packages, 1 item, 0 customers and 2 reference
		// stops (total 10) the bar reads 10 to 40, 50 to 70, 80, then 90 and 100.
		MdmStopDao stopDao = new MdmStopDao(parent.getApplicationContext());
		stopDao.open();
		if(stopList != null){
			// The demo route's dynamic flag chooses between the dynamic and the plain stop savers,
			// as in the live path.
			if(RouteInfoList.get(0).getIsDynamicRoute().equals("1")){
				saveDynamicStopData(parent, stopList);
			} else{
				saveStopData(parent, stopList);
			}
		}
		
		MdmPackageDao packageDao = new MdmPackageDao(parent.getApplicationContext());
		packageDao.open();
		// Demo packages are already stored in the table's value format and are inserted unchanged.
		for (MdmPackageVo mdmPackageVo : packageList) {
			packageDao.insertPackage(mdmPackageVo);
			if (parent.bgProgressDialog != null) {
				recordSeq++;
				int progress = (recordSeq * 100)/ totalRecords;
				parent.bgProgressDialog.setProgress(progress);
			}
		}
		
		MdmPackageItemDao packageItemDao = new MdmPackageItemDao(parent.getApplicationContext());
		packageItemDao.open();
		for (MdmPackageItemVo mdmPackageItemVo : packageItemList) {
			packageItemDao.insertPackageItem(mdmPackageItemVo);
			if (parent.bgProgressDialog != null) {
				recordSeq++;
				int progress = (recordSeq * 100)/ totalRecords;
				parent.bgProgressDialog.setProgress(progress);
			}
		}
		
		MdmCustomerDao customerDao = new MdmCustomerDao(parent.getApplicationContext());
		customerDao.open();		
		for (MdmCustomerVo mdmCustomerVo : customerList) {
			customerDao.insertCustomer(mdmCustomerVo);
			if (parent.bgProgressDialog != null) {
				recordSeq++;
				int progress = (recordSeq * 100)/ totalRecords;
				parent.bgProgressDialog.setProgress(progress);
			}
		}
		
		MdmReferenceStopDao referenceStopDao = new MdmReferenceStopDao(parent.getApplicationContext());
		referenceStopDao.open();
		// Reference stops keep only the identity, address and phone fields; the modification time
		// is the current local time in the pattern yyyy-MM-dd HH:mm:ss.
		for (MdmVehicleStopVo mdmReferenceStopVo : referenceStopList) {
			MdmReferenceStopVo refStopVo = new MdmReferenceStopVo();
			refStopVo.setStopCode(mdmReferenceStopVo.getStopCode()); 
			refStopVo.setAddressName(mdmReferenceStopVo.getAddressName());
			refStopVo.setAddress1(mdmReferenceStopVo.getAddress1());
			refStopVo.setAddress2(mdmReferenceStopVo.getAddress2());
			refStopVo.setAddress3(mdmReferenceStopVo.getAddress3());
			refStopVo.setCity(mdmReferenceStopVo.getCity());
			refStopVo.setStateProvinceCode(mdmReferenceStopVo.getStateProvinceCode());
			refStopVo.setZipPostalCode(mdmReferenceStopVo.getZipPostalCode());
			refStopVo.setPhone(mdmReferenceStopVo.getPhone());
			refStopVo.setModifiedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
			
			referenceStopDao.insertStop(refStopVo);
			if (parent.bgProgressDialog != null) {
				recordSeq++;
				int progress = (recordSeq * 100)/ totalRecords;
				parent.bgProgressDialog.setProgress(progress);
			}
		}
		
	}
	
}
