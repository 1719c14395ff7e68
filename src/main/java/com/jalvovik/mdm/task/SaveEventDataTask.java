/*
 * Persists the records that close out a stop or a route for the scanning activity, then reports
 * back through a weakly held callback. run() first fills signature, employee, job number and, when
 * the version check calls for it, image data into the package event logs created at this stop, and
 * adjusts package and sort-area links. It then writes inventory-count, missed-package,
 * unvisited-stop and driver-task events, followed by the end-stop or end-delivery events the
 * request flags call for. Progress on the activity's bgProgressDialog is recordSeq out of
 * totalRecords, so calculateTotalRecords runs before any step that increments recordSeq. The
 * private helpers read the request and activity fields that run() sets up, so they only work when
 * called from inside run().
 */
package com.jalvovik.mdm.task;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmParCountDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskResponse;
import com.jalvovik.mdm.util.MdmLocationSingleton;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaveEventDataTask implements Runnable{

	/**
	 * Held weakly so this task does not keep the callback reachable; get() returns null once it is
	 * collected, and run() checks for that before using it.
	 */
	private WeakReference<MdmTaskCallback> taskCallback;
	private SaveEventDataTaskResponse taskResponse;
	private SaveEventDataTaskRequest request;
	/**
	 * Set in run() only when the callback is an MdmSwipeViewScanActivity; the private helpers read
	 * this field instead of taking the activity as a parameter.
	 */
	private MdmSwipeViewScanActivity activity;
	/**
	 * Denominator and running count for the percentage on bgProgressDialog; each saved record or
	 * fixed step increments recordSeq once, and calculateTotalRecords counts those steps up front.
	 */
	private int totalRecords = 0;
	private int recordSeq = 0;
	private List<MdmPackageVo> requestedPickUps;

	public SaveEventDataTask(MdmTaskCallback taskCallback, SaveEventDataTaskRequest request) {
		this.taskCallback = new WeakReference<MdmTaskCallback>(taskCallback);
		this.request = request;
	}

	@Override
	public void run() {
		// A fresh response on each run; the start-stop flag is copied first so it is set even when
		// the callback is no longer the scanning activity.
		taskResponse = new SaveEventDataTaskResponse();
		taskResponse.setStartStop(request.isStartStop());

		if(taskCallback.get() instanceof MdmSwipeViewScanActivity){
			activity = (MdmSwipeViewScanActivity)taskCallback.get();
			if(request != null){
				taskResponse.setEndRouteProcess(request.isEndRouteProcess());
				ArrayList<String> reconciliationSelectedTrackingNumbers = null;
				if(request.isEndRouteProcess()) {
					// Only the end-route path needs the selected tracking numbers; they exclude
					// packages from the reconciliation events and from the progress total.
					reconciliationSelectedTrackingNumbers = activity.getReconciliationSelectedTrackingNumbers(null);
				}
				// load par counts
				MdmParCountDao parCountDao = new MdmParCountDao(activity);
				parCountDao.open();
				ArrayList<MdmParCountVo> parCounts = parCountDao.getAllRecords(request.getCurrentStopCode());

				// Refreshed here because calculateTotalRecords counts this list and the loop after
				// the event logs resets each of these sort areas.
				activity.innerDeliveredSortAreaList = activity.getAllInnerSortAreas(true);
				MdmPackageDao packageDao = new MdmPackageDao(activity);
				packageDao.open();

				// Example for a plain end of stop with 3 event logs, 2 par counts and 1 inner sort
				// area: 3 + 2 + 1 fixed step + 1 = 7.
				totalRecords = calculateTotalRecords(reconciliationSelectedTrackingNumbers, 
						parCounts, activity.innerDeliveredSortAreaList, activity.undeliveredPackages,
						requestedPickUps);
				if(totalRecords == 0){
					activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
				}

				MdmEventLogDao eventLogDao = new MdmEventLogDao(activity);
				eventLogDao.open();
				// update signature details and job number of the event logs created at this stop
				ArrayList<MdmEventLogVo> eventLogs = request.getPackageEventLogsCreatedAtThisStop();
				String imagePath = "";
				if(eventLogs != null) {
					for(MdmEventLogVo vo : eventLogs) {
						// Looked up by package id when the log has one, otherwise by tracking
						// number; pack may stay null, and each later use of it checks for that.
						MdmPackageVo pack = null;
						if(vo.getPackageId() != null && !vo.getPackageId().isEmpty()) {
							pack = packageDao.getPackageById(vo.getPackageId());
						} else {
							pack = packageDao.getPackage(vo.getEventTrackingNumber());
						}
						// When MdmVersionUtil.isGreaterThanOrEqualTo940() is false, the request's
						// image path goes on every event log, with an empty string when it is
						// null; otherwise the path is kept for the end-stop event instead.
						if(!MdmVersionUtil.isGreaterThanOrEqualTo940()) {
							if(request.getImagePath() == null) {
								vo.setImageData("");
							} else {
								vo.setImageData(request.getImagePath());
							}
						}

						// Signature and employee id only fill blanks: a value already on the log
						// is kept, and only logs whose event stop equals activity.currentStop are
						// changed.
						if(request.getSignatureName() != null) {
							if(vo.getSignatureName() == null || vo.getSignatureName().isEmpty()) {
								if(activity.currentStop.equals(vo.getEventStop())) {								
									vo.setSignatureName(request.getSignatureName());
								}
							}
						}

						if(request.getEmployeeId() != null) {
							if(vo.getEmployeeIdentifier() == null || vo.getEmployeeIdentifier().isEmpty()) {
								if(activity.currentStop.equals(vo.getEventStop())) {
									vo.setEmployeeIdentifier(request.getEmployeeId());
								}
							}
						}

						// A non-empty job number on the current stop overrides the log's job
						// number and is also written to the package record.
						if(request.getCurrentStopVo() != null) {
							if(request.getCurrentStopVo().getJobNumber() != null && !request.getCurrentStopVo().getJobNumber().isEmpty()) {
								vo.setJobNumber(request.getCurrentStopVo().getJobNumber());
								if(pack != null) {
									pack.setJobNumber(request.getCurrentStopVo().getJobNumber());
									packageDao.updatePackage(pack);
								}
							}
						}

						// Saved once per log after all fields are set; each save is one progress
						// step.
						eventLogDao.updateEventLogWithImageDataAndSignatureInfo(vo);
						if(activity.bgProgressDialog != null) {
							recordSeq++;
							// recordSeq*100/totalRecords is integer division. Example: 4*100/7 = 57.
							int progress = recordSeq*100/totalRecords;
							activity.bgProgressDialog.setProgress(progress);
						}

						//start - update package outer sort area
						if(!request.isEndRouteProcess()) {
							// Outside end of route, a package delivered or dropped at a staging
							// stop releases its outer sort area and may lose its own sort-area
							// assignment.
							if(pack != null && (vo.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED || vo.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP)) {
								String outerSortAreaCode = null;
								if(pack.getSortArea() != null) {
									outerSortAreaCode = pack.getSortArea();
								}
								if(outerSortAreaCode != null && !outerSortAreaCode.isEmpty()) {
									MdmSortAreaVo outerSortArea = activity.getSortArea(outerSortAreaCode);
									// For an outer sort area, each inner area is detached (outer
									// code emptied, inner flag 0) unless
									// isMultipleStopsInSortAreaOrDoesNotMatchStopCode returns true
									// for it.
									if(outerSortArea.getIsOuterSortArea() == 1) {
										ArrayList<String> innerSortAreas = activity.getInnerSortAreas(outerSortAreaCode, false, "");
										MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(activity);
										sortAreaDao.open();
										for(String innerSortAreaCode : innerSortAreas) {
											MdmSortAreaVo innerSortArea = activity.getSortArea(innerSortAreaCode);
											if(!activity.isMultipleStopsInSortAreaOrDoesNotMatchStopCode(innerSortAreaCode, "")) {
												innerSortArea.setOuterSortAreaCode("");
												innerSortArea.setIsInnerSortArea(0);
												sortAreaDao.updateSortArea(innerSortArea);
											}
										}
									}
								}
								// The package keeps its sort area in three cases: a staging
								// drop-off whose sort area equals its own tracking number,
								// delivery type 2, or delivery type 0. Any other case clears both
								// sort-area fields. Example: a delivered package with delivery
								// type 1 has them cleared.
								boolean isSetSortArea = false;
								if(vo.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DROPPED_OFF_AT_STAGING_STOP && pack.getTrackingNumber().equals(pack.getSortArea())) {
									isSetSortArea = true;
								} else if(pack.getDeliveryType() == 2){
									isSetSortArea = true;
								} else if(pack.getDeliveryType() == 0) {
									isSetSortArea = true;
								}
								if(!isSetSortArea) {
									pack.setSortArea("");
									pack.setOuterSortArea("");
									packageDao.updatePackage(pack);
								}
							}
						}
						//end - update package outer sort area
						// clear the missed flag of the package
						if(!request.isEndRouteProcess() && vo.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP && pack != null) {
							// Only pick-up events outside end of route reset the flag, and only
							// when the package was found.
							pack.setIsMarkedMissed(0);
							packageDao.updatePackage(pack);
						}
					}

					// Runs once after every log is processed: each inner sort area collected at
					// the start is made standalone again, and each counts one progress step.
					for(String innerSortAreaCode : activity.innerDeliveredSortAreaList) {
						MdmSortAreaVo sortArea = activity.getSortArea(innerSortAreaCode);
						sortArea.setIsInnerSortArea(0);
						sortArea.setOuterSortAreaCode("");
						activity.updateSortAreaWithVo(sortArea);
						if(activity.bgProgressDialog != null) {
							recordSeq++;
							int progress = recordSeq*100/totalRecords;
							activity.bgProgressDialog.setProgress(progress);
						}
					}
				}

				// save par count
				String dataEntryMethod = "0";
				// Stored on the activity and also passed to the par-count events, so both use the
				// same entry method.
				activity.dataEntryMethod = dataEntryMethod;
				saveParCountEvent(activity, parCounts, dataEntryMethod);
				// Captured here for the end-stop event; it stays empty when the version check is
				// false, because the path already went into each event log.
				if(MdmVersionUtil.isGreaterThanOrEqualTo940() && request.getImagePath() != null) {
					imagePath = request.getImagePath();
				}
				// endStopProcess picks the branch: false records earlier unvisited stops and
				// missed packages, true closes the current stop.
				if(!activity.endStopProcess && request.getCurrentStopVo() != null) {
					saveUnvisitedStopAndMissedPackagesEvents(request.getCurrentStopVo());
				}
				if(activity.endStopProcess && request.getCurrentStopVo() != null) {
					saveMissedPackagesEventsForCurrentStop(request.getCurrentStopVo());
					if(MdmVersionUtil.isGreaterThanOrEqualTo990()) {
						saveMissedDriverTaskEvents(request.getCurrentStopVo());
					}
					// Visit ids remembered in preferences get their end-stop logs stamped with
					// this stop's signature, employee id and image path; unlike the per-log step
					// above, these overwrite existing values.
					Set<String> destinationGroupList = activity.getSetPreferences("currentDestinationGroupList", new HashSet<String>());
					if(destinationGroupList.size() > 0) {
						for(String visitId : destinationGroupList) {
							ArrayList<MdmEventLogVo> endStopLogs = eventLogDao.getEndStopLogsByVisitId(visitId);
							if(endStopLogs.size() > 0) {
								for(MdmEventLogVo endStopLog : endStopLogs) {
									endStopLog.setSignatureName(request.getSignatureName());
									endStopLog.setEmployeeIdentifier(request.getEmployeeId());
									endStopLog.setImageData(request.getImagePath());
									eventLogDao.updateEventLogWithImageDataAndSignatureInfo(endStopLog);
								}
							}
						}
					}
					if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
						saveEarlyStopDepartureEvent(activity, request.getCurrentStopVo());
					}
					activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_END_STOP, request.getCurrentStopCode(), 
							imagePath, false, request.getEmployeeId(), request.getSignatureName());
					// Reset after the END_STOP event so the next stop starts with an empty group
					// list.
					activity.saveSetPreferences("currentDestinationGroupList", new HashSet<String>());
				}
				// The one fixed step that calculateTotalRecords adds in every case.
				if(activity.bgProgressDialog != null) {
					recordSeq++;
					int progress = recordSeq*100/totalRecords;
					activity.bgProgressDialog.setProgress(progress);
				}
				if(request.isEndRouteProcess()) {
					ArrayList<MdmPackageVo> packagesToBeReconciled = request.getPackageToBeReconciledList();
					if(packagesToBeReconciled != null) {
						for(MdmPackageVo vo : packagesToBeReconciled) {
							// Reconciliation event 28 is saved only for a package still on the
							// truck that was not selected; a null selection list means every
							// on-truck package gets one. The current stop object must be non-null
							// here for the visit id.
							if(reconciliationSelectedTrackingNumbers == null || !reconciliationSelectedTrackingNumbers.contains(vo.getTrackingNumber())) {
								if(vo.getOnTruck() == 1) {
									activity.saveReconciliationPackageEvent(28, vo.getPackageId(), 
											vo.getTrackingNumber(), request.getCurrentStopCode(), null, request.getCurrentStopVo().getCurrentVisitId());
									if(activity.bgProgressDialog != null) {
										recordSeq++;
										int progress = recordSeq*100/totalRecords;
										activity.bgProgressDialog.setProgress(progress);
									}

								}
							}
						}
					}

					// END_DELIVERY is the second fixed end-route step counted in
					// calculateTotalRecords.
					activity.saveRouteEvent(MdmEventLogVo.EVENT_TYPE_END_DELIVERY);
					if(activity.bgProgressDialog != null) {
						recordSeq++;
						int progress = recordSeq*100/totalRecords;
						activity.bgProgressDialog.setProgress(progress);
					}

					// Restores the default touch mode: 1 and 2 are kept, and any other value
					// resets it to 0.
					int defautlMode = activity.getDefaultTouchModeInSharedPreferences();
					switch (defautlMode) {
						case 1:
							activity.setTouchModeInSharedPreferences(1);							
							break;
						case 2:
							activity.setTouchModeInSharedPreferences(2);
							break;
						default:
							activity.setTouchModeInSharedPreferences(0);
							break;
					}
					activity.saveBoolPreferences(MdmStartDeliveryActivity.APP_IS_DRIVER_COORDINATES_ENABLED, false);
				}

			}
			// Dismissed only when it is showing, so a dialog that is already closed is left alone.
			if(activity.bgProgressDialog != null && activity.bgProgressDialog.isShowing()) {
				activity.bgProgressDialog.dismiss();
			}
		}		
		/* To clear the stop photo and details text when save the event Data*/
		if(request.getCurrentStopVo() != null) {
			// Clears the photo path and notes on the request's stop object and saves the whole
			// stop record.
			MdmStopDao stopDao = new MdmStopDao(activity);
			MdmStopVo currentStop = request.getCurrentStopVo(); 
			currentStop.setImagePath(null);
			currentStop.setAdditionalNotes(null);
			stopDao.open();
			stopDao.updateStop(currentStop);
		}
		// Read again instead of reusing the earlier get(): the callback may have been collected
		// during the save, and then no one is notified.
		MdmTaskCallback callback = taskCallback.get();
		if(callback != null) {
			callback.onDbUpdateTaskComplete(taskResponse);
		}
	}

	/**
	 * Counts the progress steps: one per event log, one per par count, one fixed step and one per
	 * inner sort area. On end of route it also adds the undelivered packages, the pick-ups, the
	 * unselected on-truck reconciliation packages and the END_DELIVERY step. The fixed step keeps
	 * the result at least 1, so the later divisions by totalRecords never divide by zero.
	 */
	private int calculateTotalRecords(ArrayList<String> reconciliationSelectedTrackingNumbers,
			ArrayList<MdmParCountVo> parCounts, ArrayList<String> innerDeliveredSortAreaList,
			List<MdmPackageVo> undeliveredPackages, List<MdmPackageVo> requestedPickUps){
		int returnVal = 0;
		ArrayList<MdmEventLogVo> eventLogs = request.getPackageEventLogsCreatedAtThisStop();
		if(eventLogs != null) {
			returnVal +=eventLogs.size();
		}

		if(parCounts != null) {
			returnVal += parCounts.size();
		}
		returnVal++;
		if(request.isEndRouteProcess()) {
			if(undeliveredPackages != null) {
				returnVal += undeliveredPackages.size();
			}
			if(requestedPickUps != null) {
				returnVal += requestedPickUps.size();
			}
			ArrayList<MdmPackageVo> packagesToBeReconciled = request.getPackageToBeReconciledList();
			if(packagesToBeReconciled != null) {
				for(MdmPackageVo vo : packagesToBeReconciled) {
					// Same filter as the reconciliation loop in run(), so each event written there
					// has a matching step here.
					if(reconciliationSelectedTrackingNumbers == null || !reconciliationSelectedTrackingNumbers.contains(vo.getTrackingNumber())) {
						if(vo.getOnTruck() == 1) {
							returnVal++;
						}
					}
				}
			}
			returnVal++;
		}
		returnVal += innerDeliveredSortAreaList.size();
		return returnVal;
	}

	/**
	 * Writes one INVENTORY_COUNT event per par count, stamped with the current time and location
	 * and with the route, manifest and equipment held on MdmApplication; a null list writes
	 * nothing and moves no progress.
	 */
	private void saveParCountEvent(MdmSwipeViewScanActivity activity, List<MdmParCountVo> parCountList, String dataEntryMethod) {
		if(parCountList != null) {
			MdmEventLogVo parCountEventLog = null;
			MdmEventLogDao eventLogDao = new MdmEventLogDao(activity.getApplicationContext());
			eventLogDao.open();
			for(MdmParCountVo vo : parCountList) {
				parCountEventLog = new MdmEventLogVo();
				parCountEventLog.setEventType(MdmEventLogVo.EVENT_TYPE_INVENTORY_COUNT);
				parCountEventLog.setEventDateTime(new Date(Calendar.getInstance().getTime().getTime()));
				parCountEventLog.setEventStop(vo.getStopCode());
				parCountEventLog.setItemLabelDetails(vo.getItemLabel());
				parCountEventLog.setInventoryCount(vo.getInventoryCount());
				parCountEventLog.setManifestNumber(MdmApplication.currentManifestNum);
				parCountEventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
				parCountEventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
				parCountEventLog.setDataEntryMethod(dataEntryMethod);
				// The visit id is left unset when the request has no current stop.
				if(request.getCurrentStopVo() != null) {
					parCountEventLog.setVisitId(request.getCurrentStopVo().getCurrentVisitId());
				}
				parCountEventLog.setEquipmentCode(MdmApplication.currentEquipmentCode);
				parCountEventLog.setEventRoute(MdmApplication.currentRouteCode);
				parCountEventLog.setTripId(activity.getTripIdentification(MdmEventLogVo.EVENT_TYPE_INVENTORY_COUNT));
				eventLogDao.insertEventLogEntry(parCountEventLog);
				if(activity.bgProgressDialog != null) {
					recordSeq++;
					int progress = recordSeq*100/totalRecords;
					activity.bgProgressDialog.setProgress(progress);
				}
			}
		}
	}

	/**
	 * Acts only outside end of route and when the activity reports leaving early. The event
	 * carries the stop's required departure time when both hour and minute are non-empty, and a
	 * null required time otherwise.
	 */
	private void saveEarlyStopDepartureEvent(MdmSwipeViewScanActivity activity, MdmStopVo currenStop) {
		if(!request.isEndRouteProcess() && activity.isLeavingEarly()) {
			MdmEventLogDao eventLogDao = new MdmEventLogDao(activity.getApplicationContext());
			eventLogDao.open();
			MdmEventLogVo earlyStopDeparturesEventLog = new MdmEventLogVo();
			earlyStopDeparturesEventLog.setEventType(MdmEventLogVo.EVENT_TYPE_EARLY_STOP_DEPARTURE);
			earlyStopDeparturesEventLog.setEventDateTime(new Date(Calendar.getInstance().getTime().getTime()));
			earlyStopDeparturesEventLog.setEventStop(request.getCurrentStopCode());
			earlyStopDeparturesEventLog.setManifestNumber(MdmApplication.currentManifestNum);
			earlyStopDeparturesEventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
			earlyStopDeparturesEventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
			earlyStopDeparturesEventLog.setDataEntryMethod("0");
			earlyStopDeparturesEventLog.setVisitId(request.getCurrentStopVo().getCurrentVisitId());
			earlyStopDeparturesEventLog.setEquipmentCode(MdmApplication.currentEquipmentCode);
			earlyStopDeparturesEventLog.setEventRoute(MdmApplication.currentRouteCode);
			earlyStopDeparturesEventLog.setTripId(activity.getTripIdentification(26));
			Date requiredTime = null;
			String reqhour = currenStop.getRequiredDepartureTimeHour();
			String reqMin = currenStop.getRequiredDepartureTimeMinute();
			if (reqhour != null && reqMin != null && !reqhour.isEmpty() && !reqMin.isEmpty()) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and nothing
				// here catches it.
				int requiredHour = Integer.parseInt(reqhour);
				int requiredMin = Integer.parseInt(reqMin);
				// The required time takes the calendar day of this stop's last start-stop event,
				// replaces hour and minute and zeroes seconds, but keeps its milliseconds.
				// Example: a last start at 09:12:45.300 with a required 10:30 gives 10:30:00.300
				// on that day.
				long timeOfLastStartStop = eventLogDao.getLastStartStopEventTimeForStop(currenStop.getStopCode());
				Calendar rqdTime =
						Calendar.getInstance();
				rqdTime.setTimeInMillis(timeOfLastStartStop);
				rqdTime.set(Calendar.HOUR_OF_DAY, requiredHour);
				rqdTime.set(Calendar.MINUTE, requiredMin);
				rqdTime.set(Calendar.SECOND, 0);
				requiredTime = new Date(rqdTime.getTimeInMillis());
			}
			earlyStopDeparturesEventLog.setRequiredTime(requiredTime);
			eventLogDao.insertEventLogEntry(earlyStopDeparturesEventLog);
		}
	}

	/**
	 * Loads the stop's uncompleted driver tasks into activity.missedDriverTasks and saves
	 * driver-task event 51 for each, keyed by the task id as text; the caller already checks the
	 * same version gate.
	 */
	private void saveMissedDriverTaskEvents(MdmStopVo currentStop) {
		MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(activity.getApplicationContext());
		driverTaskDao.open();
		if(MdmVersionUtil.isGreaterThanOrEqualTo990()) {
			activity.missedDriverTasks = driverTaskDao.getUncompletedTasksByStop(currentStop.getStopCode());
			for(MdmDriverTaskVo vo : activity.missedDriverTasks) {
				activity.saveDriverTaskEvent(51, 
						currentStop.getStopCode(), currentStop.getCurrentVisitId(), 
						Integer.toString(vo.getId()), null, null);
			}
		}
	}
	
	/**
	 * For every unvisited stop sequenced before the current one, saves an UNVISITED_STOP event and
	 * flags it where the rules allow, and marks its not-missed deliveries and pick-ups as missed.
	 * It then marks as unvisited the destination stops of pick-ups at skipped stops.
	 */
	private void saveUnvisitedStopAndMissedPackagesEvents(MdmStopVo currentStop) {
		// Float.parseFloat throws on a null or non-numeric sequence.
		float currentRouteStopSeq = Float.parseFloat(currentStop.getRouteStopSeq());
		MdmPackageDao packageDao = new MdmPackageDao(activity.getApplicationContext());
		packageDao.open();
		List<String> unvisitedStops = new ArrayList<String>();
		List<String> orphanedDestinationStops = new ArrayList<String>();
		if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
			MdmStopDao stopDao = new MdmStopDao(activity.getApplicationContext());
			stopDao.open();
			List<MdmStopVo> unvisitedStopList = null;
			boolean runsheetActive = activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false); 
			boolean isRouteDynamic = activity.getBoolPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_IS_DYNAMIC, false);
			// Dynamic routes use a separate query for the stops before this sequence.
			if (isRouteDynamic) {
				unvisitedStopList = stopDao.getUnvisitedStopsBeforeSequenceForDynamicRoute(currentRouteStopSeq);
			} else {
				unvisitedStopList = stopDao.getUnvisitedStopsBeforeSequence(currentRouteStopSeq);
			}
			for(MdmStopVo vo : unvisitedStopList) {
				boolean markAsUnvisited = true;
				// With a runsheet or a dynamic route, a stop whose display-stop-card flag is "0"
				// is marked unvisited only if it still has not-missed deliveries or pick-ups; in
				// that case the destination stops of its to-be-picked-up packages are collected
				// for marking too.
				if((runsheetActive || isRouteDynamic) && vo.getIsDisplayStopCard().equals("0")) {
					if(packageDao.getNumberOfPackagesToDeliverNotMissedByStop(vo.getStopCode()) > 0 ||
							packageDao.getNumberOfPackagesToPickUpNotMissedByStop(vo.getStopCode()) > 0) {
						List<MdmPackageVo> orphanedDestinationStopPackages = packageDao.getToBePickedUpPackagesByStop(vo.getStopCode());
						if(orphanedDestinationStopPackages.size() > 0) {
							for(MdmPackageVo packageVo : orphanedDestinationStopPackages) {
								if(packageVo.getDestinationStop() != null && !packageVo.getDestinationStop().isEmpty() && !orphanedDestinationStops.contains(packageVo.getDestinationStop())) {
									orphanedDestinationStops.add(packageVo.getDestinationStop());
								}
							}
						}
					} else {
						markAsUnvisited = false;
					}
				}
				if(markAsUnvisited) {
					activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP, vo.getStopCode());
					vo.setIsMarkedUnvisited(1);
					stopDao.updateStopByRouteStopSeq(vo);
					// Records the codes marked in this pass so the destination-stop pass below
					// skips them.
					if(!unvisitedStops.contains(vo.getStopCode())) {
						unvisitedStops.add(vo.getStopCode());
					}
				}
				if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
					// Runs for every earlier stop, marked or not; the activity fields are
					// overwritten per stop, so after the loop they hold only the last stop's
					// lists.
					activity.requestedPickUps = packageDao.getToBePickedUpNotMissedPackagesByStop(vo.getStopCode());
					activity.undeliveredPackages = packageDao.getToBeDeliveredNotMissedPackagesByStop(vo.getStopCode());
					if(activity.undeliveredPackages != null) {
						for(MdmPackageVo pack : activity.undeliveredPackages) {
							// A requested pick-up that is not yet completed reports its current
							// stop, and every other package reports its next stop. Example: pickup
							// 1, requested 1, completed 0 gives getCurrentStop().
							String nextStop = pack.getIsPickup() == 1 && pack.getIsRequested() == 1 && pack.getIsPickupCompleted() == 0 ? pack.getCurrentStop() : pack.getNextStop();
							activity.saveReconciliationPackageEvent(38, pack.getPackageId(), nextStop);
							pack.setIsMarkedMissed(1);
							packageDao.updatePackage(pack);
						}
					}
					if(activity.requestedPickUps != null) {
						for(MdmPackageVo pack : activity.requestedPickUps) {
							// Each requested pick-up gets event 39 at its current stop and is
							// flagged missed.
							activity.saveReconciliationPackageEvent(39, 
										pack.getPackageId(), pack.getCurrentStop());
							pack.setIsMarkedMissed(1);
							packageDao.updatePackage(pack);
						}
					}
				}
			}
			// A collected destination stop is marked through its first stop row only if this pass
			// did not mark it and its flag is still 0, so this pass saves no second UNVISITED_STOP
			// event for it.
			for(String stopCode : orphanedDestinationStops) {
				if(!unvisitedStops.contains(stopCode)) {
					//mark unvisited if not marked already
					MdmStopVo destinationStop = stopDao.getFirstStop(stopCode);
					if(destinationStop.getIsMarkedUnvisited() == 0) {
						activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP, stopCode);
						destinationStop.setIsMarkedUnvisited(1);
						stopDao.updateStopByRouteStopSeq(destinationStop);
					}
				}
			}
		}
	}
	
	/**
	 * Closes out the current stop: its not-missed deliveries get event 38 and its requested
	 * pick-ups are flagged missed, using the same next-stop rule as the earlier-stops pass.
	 */
	private void saveMissedPackagesEventsForCurrentStop(MdmStopVo currentStop) {
		MdmPackageDao packageDao = new MdmPackageDao(activity.getApplicationContext());
		packageDao.open();
		List<String> orphanedDestinationStops = new ArrayList<String>();
		if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
			new MdmStopDao(activity.getApplicationContext()).open();
			if(currentStop.getIsDisplayStopCard().equals("0")) {
				if(packageDao.getNumberOfPackagesToDeliverNotMissedByStop(currentStop.getStopCode()) > 0 ||
						packageDao.getNumberOfPackagesToPickUpNotMissedByStop(currentStop.getStopCode()) > 0) {
					List<MdmPackageVo> orphanedDestinationStopPackages = packageDao.getToBePickedUpPackagesByStop(currentStop.getStopCode());
					if(orphanedDestinationStopPackages.size() > 0) {
						for(MdmPackageVo packageVo : orphanedDestinationStopPackages) {
							if(packageVo.getDestinationStop() != null && !packageVo.getDestinationStop().isEmpty() && !orphanedDestinationStops.contains(packageVo.getDestinationStop())) {
								orphanedDestinationStops.add(packageVo.getDestinationStop());
							}
						}
					}
				}
			}
			if(MdmVersionUtil.isGreaterThanOrEqualTo970()) {
				activity.requestedPickUps = packageDao.getToBePickedUpNotMissedPackagesByStop(currentStop.getStopCode());
				activity.undeliveredPackages = packageDao.getToBeDeliveredNotMissedPackagesByStop(currentStop.getStopCode());
				if(activity.undeliveredPackages != null) {
					for(MdmPackageVo pack : activity.undeliveredPackages) {
						String nextStop = pack.getIsPickup() == 1 && pack.getIsRequested() == 1 && pack.getIsPickupCompleted() == 0 ? pack.getCurrentStop() : pack.getNextStop();
						activity.saveReconciliationPackageEvent(38, pack.getPackageId(), nextStop);
						pack.setIsMarkedMissed(1);
						packageDao.updatePackage(pack);
					}
				}
				if(activity.requestedPickUps != null) {
					for(MdmPackageVo pack : activity.requestedPickUps) {
						
						// Unlike the earlier-stops pass, a completed pick-up is flagged missed
						// without saving an event.
						if(pack.getIsPickupCompleted() != 1) {
							activity.saveReconciliationPackageEvent(39, 
									pack.getPackageId(), pack.getCurrentStop());
						}
						pack.setIsMarkedMissed(1);
						packageDao.updatePackage(pack);
					}
				}
			}
		}
	}

}
