/*
 * Pushes locally created reference stops and pending event logs to the back-end service on a
 * background thread, updating the calling activity's progress dialog as it goes. run() counts the
 * work up front, then sends stops first and event logs only afterwards, because a created stop
 * receives a server code that is written back into local stops and event logs. The two phases
 * share the userName, sessionId, recordSeq and totalRecords fields for credentials and progress.
 * The outcome is collected in a SynchronizeDataTaskResponse and handed to the activity's
 * onSyncTaskComplete.
 */
package com.jalvovik.mdm.task;

import android.accounts.Account;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.service.MdmCreateStopService;
import com.jalvovik.mdm.service.MdmSaveEventLogService;
import com.jalvovik.mdm.service.vo.CreateStop;
import com.jalvovik.mdm.service.vo.MdmCreateStopResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SaveEventLogResponse;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskRequest;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmStopUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A task that synchronizes new stops and event logs with the back-end service
 * in the background.
 *
 */

public class SynchronizeBatchDataTask implements Runnable {

	private String userName;
	private String sessionId;
	/**
	 * Set only by synchronizeNewStop on an expired session; when true, run() skips the event-log
	 * phase.
	 */
	private boolean sessionExpired = false;
	/**
	 * Held weakly, so the task does not keep a finished activity alive; every use re-reads it with
	 * get().
	 */
	private WeakReference<MdmBaseActivity> activityRef;
	private SynchronizeDataTaskRequest request;
	private SynchronizeDataTaskResponse taskResponse;
	/**
	 * Total progress steps for both phases: one per reference stop plus one per event-log batch;
	 * recordSeq counts the steps done so far.
	 */
	private int totalRecords = 0;
	private int recordSeq = 0;
	/**
	 * Counted in run() and reused by synchronizeEventLog, so both use the same batch counts.
	 */
	private int totalSmallDataEvents = 0;
	private int totalLargeDataEvents = 0;

	/**
	 * Snapshot taken in run() and iterated by synchronizeNewStop.
	 */
	private ArrayList <MdmReferenceStopVo> unsynchronizedRefStops = null ;


	/**
	 * Creates the task.
	 * @param activity a reference to the calling activity
	 * @param request a request object that contains the user, session and
	 * sync options
	 */
	public SynchronizeBatchDataTask(MdmBaseActivity activity, SynchronizeDataTaskRequest request) {
        activityRef = new WeakReference<MdmBaseActivity>(activity);
        this.request = request;
	}

	@Override
	public void run() {
		// Counters are reset on each call, so the same instance can be run again with fresh
		// progress.
		taskResponse = new SynchronizeDataTaskResponse();
		taskResponse.setStartStop(request.isStartStop());
		recordSeq = 0;
		totalRecords = 0;
		sessionExpired = false; 

		// Serializes concurrent run() calls on the same instance.
		synchronized (this) {
			if (activityRef.get() == null) {
				// Returns without dismissing any dialog or calling onSyncTaskComplete.
				return;
			}

			if (request != null) {

				taskResponse.setSyncFromMenu(request.isSyncFromMenu());

				userName = request.getUserName();
				sessionId = request.getSessionId();

				MdmEventLogDao eventLogDao =
						new MdmEventLogDao(activityRef.get());

				eventLogDao.open();

                // Demo mode makes no network calls; once the route is complete it wipes local
                // events and reconciliation data, then fills the progress bar.
                if (activityRef.get().isDemoMode()) {

                    if (eventLogDao.isRouteComplete()) {
                        eventLogDao.open();
                        eventLogDao.deleteAllEvents();
						MdmReconciliationDao reconciliationDao = new MdmReconciliationDao(activityRef.get());
						reconciliationDao.open();
						reconciliationDao.deleteAll();
					}

                    if (activityRef.get().bgProgressDialog != null) {
                        activityRef.get().bgProgressDialog.setProgress(activityRef.get().bgProgressDialog.getMax());
                    }


                }

				else {

					totalSmallDataEvents = eventLogDao.getEligibleNotSynchronizedEventLogsCount(MdmEventLogDao.EventGroup.SMALL_DATA_EVENT);
					totalLargeDataEvents = eventLogDao.getEligibleNotSynchronizedEventLogsCount(MdmEventLogDao.EventGroup.LARGE_DATA_EVENT);
					if (totalSmallDataEvents > 0) {
						// Ceiling division at 100 per batch: 250 small events give 250/100 = 2,
						// and 250 != 200 adds 1, so 3 steps.
						totalRecords = totalSmallDataEvents / 100;
						if (totalSmallDataEvents != totalRecords * 100) {
							totalRecords += 1;
						}
					}

					if (totalLargeDataEvents > 0) {
						// Ceiling division at 10 per batch: 25 large events give 2, and 25 != 20
						// adds 1, so 3 steps; with 3 small-event steps and 2 stops, totalRecords
						// is 8.
						totalRecords += totalLargeDataEvents / 10;
						if (totalLargeDataEvents != (totalLargeDataEvents / 10) * 10) {
							totalRecords += 1;
						}
					}

					unsynchronizedRefStops = MdmReferenceStopUtil.getUnsychronizedReferenceStops(activityRef.get());

					if (unsynchronizedRefStops != null) {
						totalRecords += unsynchronizedRefStops.size();
					}

					// With nothing counted, neither loop takes a progress step, so the bar is
					// filled here and the later division by totalRecords is never reached.
					if (activityRef.get().bgProgressDialog != null && totalRecords == 0) {
						activityRef.get().bgProgressDialog.setProgress(activityRef.get().bgProgressDialog.getMax());
					}

					synchronizeNewStop(activityRef.get());

					if (!sessionExpired) {
						// Re-queried after the stop phase so event logs are sent only once every
						// reference stop has a server code.
						if (MdmReferenceStopUtil.getUnsychronizedReferenceStops(activityRef.get()).size() == 0) {
							synchronizeEventLog(activityRef.get());
						}

						MdmBaseActivity progressActivity = activityRef.get();
						if (progressActivity != null && progressActivity.bgProgressDialog != null) {
							progressActivity.bgProgressDialog.setProgress(progressActivity.bgProgressDialog.getMax());
						}
					}

					// Runs whether or not the session expired.
					MdmReferenceStopUtil.cleanReferenceStops(activityRef.get());
				}
			}

			MdmBaseActivity dialogActivity = activityRef.get();
			// The scanner is re-enabled only together with dismissing a dialog that is still
			// showing.
			if (dialogActivity != null && dialogActivity.bgProgressDialog != null && dialogActivity.bgProgressDialog.isShowing()) {
				MdmApplication.getApplicationInstance().enableScanner();
				dialogActivity.bgProgressDialog.dismiss();
			}
		}

		// Called after the lock is released, on the thread running this task.
		MdmBaseActivity completedActivity = activityRef.get();
		if (completedActivity != null) {
			completedActivity.onSyncTaskComplete(taskResponse);
		}
	}

	

	/**
	 * Sends each unsynchronized reference stop to the create-stop service and, on success, swaps
	 * the local stop code for the one the server returns. Error responses add a message to
	 * taskResponse; credential and token errors may also end the loop.
	 */
	private void synchronizeNewStop(MdmBaseActivity activity) {
		if (unsynchronizedRefStops != null) {
			for (MdmReferenceStopVo referenceStop : unsynchronizedRefStops) {

				if (activity.bgProgressDialog != null) {
					recordSeq++;
					// The stops were counted into totalRecords, so the divisor is not zero.
					// Integer division truncates: step 3 of 8 gives 37.
					int progress = (recordSeq * 100)/totalRecords ;
					activity.bgProgressDialog.setProgress(progress);
				}

				CreateStop createStop;

				MdmCreateStopService service;
				MdmCreateStopResponse response;
				createStop = MdmDataUtil.buildCreateStopSoapObject(referenceStop, userName, sessionId);
				service = new MdmCreateStopService();
				response  = service.createStop(createStop);

				if (response != null && response.getStatus() != null &&
						MdmResponse.SUCCESS.equals(response.getStatus().getCode())) {

					// The old code is read first because the stop lookup and the event-log rewrite
					// below both search by it.
					String oldStopCode = referenceStop.getStopCode();
					String newStopCode = response.getCreateStopResults().getStopCode();
					String newModifiedOn = MdmReferenceStopUtil.getLatestModifiedOn(activity);

					referenceStop.setStopCode(newStopCode);
					referenceStop.setModifiedOn(newModifiedOn);

					MdmReferenceStopUtil.updateReferenceStop(activity, referenceStop.getSerialId(), newStopCode, newModifiedOn, true);

					// Looked up by the old code before updateStopCodeByRouteStopSeq changes it,
					// then updated by route sequence.
					MdmStopVo tempStop = MdmStopUtil.getStopByStopCode(activity, oldStopCode);
					if (tempStop != null) {
						MdmStopUtil.updateStopCodeByRouteStopSeq(activity, tempStop.getRouteStopSeq(), newStopCode);
					}

					MdmEventLogUtil.findAndUpdateStopCode(activity, oldStopCode, newStopCode);

				} else if (response != null && response.getStatus() != null &&
						(MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) ||
								MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode()))) {
					// Check if this account is valid or not
					Account existingAccount = activity.getAccount();
					taskResponse.setResponseError(response.getStatus().getCode());

					if (existingAccount == null) {

						taskResponse.addMessage(activity.getString(R.string.no_accounts));
						// Create one for them
						activity.getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
						// Stops sending further stops; sessionExpired stays false.
						break;

					} else {

						if (existingAccount.type.equals("com.jalvovik.mdm.auth")) {

							taskResponse.addMessage(activity.getString(R.string.session_expired) + " " + activity.getString(R.string.action_log_again));
							// Ends the loop and makes run() skip the event-log phase.
							sessionExpired = true;
							break;
						} else {

							// No break here, so the loop goes on to the next stop.
							taskResponse.addMessage(activity.getString(R.string.account_type_incorrect));
						}
					}

				} else if (response != null && response.getStatus() != null && MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())
						&& response.getMessages() != null && response.getMessages().size() > 0) {
					// An application error reports only the first server message.
					taskResponse.addMessage(response.getMessages().get(0));
				}  else if (response != null && response.getStatus() != null &&
						!MdmResponse.SUCCESS.equals(response.getStatus().getCode()) && response.getStatus().getDescription() != null &&
						!response.getStatus().getDescription().isEmpty()) {
					taskResponse.addMessage(response.getStatus().getDescription());
				} else {
					// Reached for a null response or status, or a failure code with no usable
					// description.
					taskResponse.addMessage(activity.getString(R.string.no_response));
				}
			}
		}
	}

	/**
	 * Sends event logs group by group in a fixed number of batches, marks each successful batch
	 * synchronized, and reports failures. Once the route is complete and nothing is left
	 * unsynchronized, it deletes the local data folder.
	 */
	private void synchronizeEventLog(MdmBaseActivity activity) {

		MdmEventLogDao eventLogDao;
		int totalTransactions = 0;

		eventLogDao = new MdmEventLogDao(activity);
		eventLogDao.open();

		for (MdmEventLogDao.EventGroup eventGroup : MdmEventLogDao.EventGroup.values()) {

			if (eventGroup == MdmEventLogDao.EventGroup.SMALL_DATA_EVENT) {
				if (totalSmallDataEvents <= 0) {
					totalTransactions = 0;
				} else {
					// Same ceiling division as in run(): 200 small events give exactly 2 batches,
					// since 200 == 2 * 100 adds nothing.
					totalTransactions = totalSmallDataEvents / 100;
					if (totalSmallDataEvents != totalTransactions * 100) {
						totalTransactions += 1;
					}
				}
			} else if (eventGroup == MdmEventLogDao.EventGroup.LARGE_DATA_EVENT) {
				if (totalLargeDataEvents <= 0) {
					totalTransactions = 0;
				} else {
					// For example, 7 large events give 7/10 = 0, and 7 != 0 adds 1, so one batch.
					totalTransactions = totalLargeDataEvents / 10;
					if (totalLargeDataEvents != totalTransactions * 10) {
						totalTransactions += 1;
					}
				}
			} else {
				// Any other group sends nothing.
				totalTransactions = 0;
			}

			// The batch count is fixed before sending and each pass fetches a fresh list from the
			// DAO, so the count caps the number of requests.
			for (int i = 0; i < totalTransactions; i++) {
				List<MdmEventLogVo> eventLogs;

				if (eventLogDao.isRouteComplete()) {
					// After route completion the already synchronized logs are fetched and sent
					// instead.
					eventLogs = eventLogDao.getAllSynchronizedEventLog(eventGroup);
				} else {
					eventLogs = eventLogDao.getEligibleNotSynchronizedEventLog(eventGroup);
				}

				// A null list is skipped without taking a progress step.
				if (eventLogs != null) {

					if (activity.bgProgressDialog != null) {
						recordSeq++;
						int progress = (recordSeq * 100)/totalRecords ;
						activity.bgProgressDialog.setProgress(progress);
					}

					SaveEventLog eventLogRequest;
					SaveEventLogResponse response;
					boolean syncFailed;

					eventLogRequest = MdmDataUtil.buildSaveEventLogSoapObject(eventLogs, userName, sessionId);

					MdmSaveEventLogService eventService = new MdmSaveEventLogService();
					try {
						response = eventService.saveEventLog(eventLogRequest);
					} catch (IOException e) {
						// Either way, an I/O failure ends this group's batches while the outer
						// loop moves on to the next group; the message and the end-route undo
						// apply only to a completed route or a menu sync.
						if (eventLogDao.isRouteComplete() || request.isSyncFromMenu()) {
							if (!request.isSyncFromMenu() && activity instanceof MdmSwipeViewScanActivity) {
								((MdmSwipeViewScanActivity) activity).undoEndRoute();
							}
							taskResponse.addMessage(activity.getString(R.string.sync_failed_1_remain));
							break;
						}
						else {
							break;
						}
					}

					// A missing response or status counts as a failure, just like a non-success
					// code.
					syncFailed = response == null || response.getStatus() == null ||
							!MdmResponse.SUCCESS.equals(response.getStatus().getCode());

					// Credential or access token errors
					if (response!= null && response.getStatus() != null &&
							(MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) ||
									MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode()))) {

						taskResponse.setResponseError(response.getStatus().getCode());

						// Check if this account is valid or not
						Account existingAccount = activity.getAccount();
						if (existingAccount == null) {

							taskResponse.addMessage(activity.getString(R.string.no_accounts));
							// Create one for them
							activity.getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
							break;

						} else {
							if (existingAccount.type.equals("com.jalvovik.mdm.auth")) {

								taskResponse.addMessage(activity.getString(R.string.session_expired) + " " + activity.getString(R.string.action_log_again));
								// Unlike synchronizeNewStop, this sets the application-wide flag
								// rather than the task's sessionExpired field, and ends only this
								// group's batches.
								MdmApplication.isSessionExpired = true;
								break;
							} else {

								// No break, so the batch still goes through the failure handling
								// below.
								taskResponse.addMessage(activity.getString(R.string.account_type_incorrect));
							}
						}
					}

					// Logs are marked only after a successful response; a failed batch stays
					// unsynchronized for a later run.
					if (!syncFailed) {
						for (MdmEventLogVo eventLog : eventLogs) {
							eventLogDao.updateEventLogSyncStatus(eventLog, true);
						}
					}

					// The end-route undo happens only when the sync was not started from the menu
					// and the activity is the swipe scan screen.
					if (eventLogDao.isRouteComplete() || request.isSyncFromMenu()) {
						// Alert user that there are still events not transferred to JALVOVIK
						if (syncFailed) {
							if (!request.isSyncFromMenu() && activity instanceof MdmSwipeViewScanActivity) {
								((MdmSwipeViewScanActivity) activity).undoEndRoute();
							}
							taskResponse.addMessage(activity.getString(R.string.sync_failed_1_remain));
						}
					}

					// Clean JALVOVIK folder
					if (eventLogDao.isRouteComplete()) {
						// The folder is deleted only when the route is complete and no
						// unsynchronized log remains in any group.
						if (eventLogDao.getNotSynchronizedEventLogsCount() == 0) {
							activity.deleteDir(new File(MdmBaseActivity.JALVOVIK_PATH));
						}
					}
				}
			}

		}
	}

}
