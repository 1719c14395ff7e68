/*
 * Sends locally stored, not yet synchronized data to the server from one shared runnable. run()
 * takes the request details set by the latest newInstance call and loads the eligible
 * unsynchronized event logs. In demo mode it sends nothing and may wipe local data. Otherwise, on
 * newer versions, it first creates pending reference stops on the server and rewrites their stop
 * codes in the stop and event log tables, then sends event logs one per call. Progress moves per
 * record on the activity's progress dialog, messages and auth errors collect on a response object
 * built fresh each run, and the callback receives that response once the work is done.
 */
package com.jalvovik.mdm.task;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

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
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A runnable task for sending the data from archives (synchronizing with the
 * server).
 */
public class SynchronizeDataTask implements Runnable {

    /**
     * One shared instance for the whole app. Fields such as totalRecords are not reset by
     * newInstance, so values from an earlier run stay on this object.
     */
    private static SynchronizeDataTask syncDataTask;

    /**
     * Replaced on each newInstance call; run casts it to MdmBaseActivity for the context and
     * progress dialog, and reports to it once the run has finished.
     */
    private MdmTaskCallback taskCallback;
    /**
     * When null, run skips all syncing but still dismisses the dialog and reports an empty
     * response.
     */
    private SynchronizeDataTaskRequest request;
    private SynchronizeDataTaskResponse taskResponse;
    /**
     * Loaded at the start of run and reloaded by synchronizeNewStop after stop creation, after
     * stop codes in the event log table may have been rewritten.
     */
    private List<MdmEventLogVo> allEventLogEntries;
    private ArrayList<MdmReferenceStopVo> unsynchronizedRefStops;
    private String userName;
    private String sessionId;
    /**
     * Denominator for progress percentages: event logs plus unsynchronized reference stops. It is
     * only assigned when a progress dialog exists, which is also the only case in which the loops
     * divide by it.
     */
    private int totalRecords = 0;
    /**
     * Shared by both loops so progress continues across them; with 2 stops and 3 logs,
     * totalRecords is 5 and the first event log is record 3, giving 60.
     */
    private int recordSeq = 0;
    /**
     * Set by synchronizeNewStop on an expired session so that run skips sending event logs.
     */
    private boolean sessionExpired = false;

    /**
     * This is required as this is a singleton and overriding the construct
     * won't be advisable
     */
    private SynchronizeDataTask() {

    }

    /**
     * Creates new instance of SynchronizeDataTask if it hasn't been initialized
     * already. Also updates the reference to the callback that started the
     * task.
     * 
     * @param callback
     *            current task callback
     * @param request
     *            {@link SynchronizeDataTaskRequest} details object
     * @return {@link SynchronizeDataTask} object instance
     */
    public static SynchronizeDataTask newInstance(MdmTaskCallback callback, SynchronizeDataTaskRequest request) {

        if (syncDataTask == null) {
            syncDataTask = new SynchronizeDataTask();
        }

        // run reads these fields when it starts, so the callback and request from the most recent
        // call are the ones used.
        syncDataTask.taskCallback = callback;
        syncDataTask.request = request;

        return syncDataTask;
    }

    @Override
    public void run() {
        long startTime = Calendar.getInstance().getTimeInMillis();
        SynchronizeDataTaskResponse runResponse;
        boolean isEndRouteEventLog = false;

        // Locks the shared instance so two runs cannot interleave their per-run state; the
        // callback is invoked after the lock is released.
        synchronized (this) {
            taskResponse = new SynchronizeDataTaskResponse();
            recordSeq = 0;
            sessionExpired = false;
            // Keeps this run's response in a local so the callback gets it even if another run
            // replaces taskResponse once the lock is released.
            runResponse = taskResponse;

            // Only an activity callback gets any work done; any other callback just receives the
            // empty response.
            if (this.taskCallback instanceof MdmBaseActivity) {
                MdmBaseActivity activity = (MdmBaseActivity) this.taskCallback;

                Context context = activity.getApplicationContext();
                if (this.request != null) {
                taskResponse.setSyncFromMenu(this.request.isSyncFromMenu());
                    userName = this.request.getUserName();
                    sessionId = this.request.getSessionId();
                    MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
                    eventLogDao.open();
                    allEventLogEntries = eventLogDao.getEligibleNotSynchronizedEventLog();

                    if (activity.isDemoMode() == true) {
                        for (MdmEventLogVo eachEventLogEntry : allEventLogEntries) {

                            // event type 18 is the End Route event
                            if (18 == eachEventLogEntry.getEventType()) {
                                isEndRouteEventLog = true;
                            }

                        }
                        // An End Route entry in demo mode clears every event log and every
                        // reconciliation row instead of sending them.
                        if (isEndRouteEventLog == true) {
                            // clean up all data.
                            eventLogDao.open();
                            eventLogDao.deleteAllEvents();
                            MdmReconciliationDao reconDao = new MdmReconciliationDao(context);
                            reconDao.open();
                            reconDao.deleteAll();
                        }
                        // no data synchronization in demo mode.
                        if (activity.bgProgressDialog != null) {
                            // Nothing is sent in demo mode, so the dialog is filled to its maximum
                            // here to show completion.
                            activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
                        }
                    } else {
                        if (activity.bgProgressDialog != null && allEventLogEntries != null) {
                            totalRecords = allEventLogEntries.size();
                        }
                        // Older versions skip stop creation and go straight to event logs.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
                            unsynchronizedRefStops = MdmReferenceStopUtil.getUnsychronizedReferenceStops(context);
                            if (activity.bgProgressDialog != null) {
                                if (unsynchronizedRefStops != null) {
                                    totalRecords = totalRecords + unsynchronizedRefStops.size();
                                }
                                // In case, no items need synchronized
                                if (totalRecords == 0) {
                                    activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
                                }
                            }
                            synchronizeNewStop(context, activity, eventLogDao);
                            if (sessionExpired == false) {
                                // check if stop has new stop code
                                ArrayList<MdmReferenceStopVo> unsynchronizedStops = MdmReferenceStopUtil
                                        .getUnsychronizedReferenceStops(context);
                                // Queried again after creation; any stop still unsynchronized
                                // means a creation failed or the loop stopped early, and then no
                                // event log is sent in this run.
                                if (unsynchronizedStops.size() == 0) {
                                    // start sync event logs
                                     synchronizeEventLog(context, activity);
                                } else {
                                    // do nothing if stop creation fails
                                    if (activity.bgProgressDialog != null) {
                                        activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
                                    }
                                }
                            }
                            // Runs after both branches, including when the session expired.
                            MdmReferenceStopUtil.cleanReferenceStops(context);
                        } else {
                            if (activity.bgProgressDialog != null && totalRecords == 0) {
                                activity.bgProgressDialog.setProgress(activity.bgProgressDialog.getMax());
                            }
                            synchronizeEventLog(context, activity);
                        }

                    }

                }

                // The dialog is closed inside the lock, once all sending has ended.
                if (activity.bgProgressDialog != null && activity.bgProgressDialog.isShowing()) {
                    activity.bgProgressDialog.dismiss();
                }
            }

        }
        long endTime = Calendar.getInstance().getTimeInMillis();
        long execTime = endTime - startTime;
        Log.d("SynchronizeData", totalRecords + " records complete in " + execTime + " milliseconds.");

        // runResponse rather than taskResponse, so the report matches this run.
        this.taskCallback.onSyncTaskComplete(runResponse);
    }

    /**
     * Creates each pending reference stop with its own service call. On success it replaces the
     * old stop code with the server's code in the reference stop, the stops table and the event
     * log table, then reloads the event log list so the later send uses the updated rows.
     */
    private void synchronizeNewStop(Context context, MdmBaseActivity activity, MdmEventLogDao eventLogDao) {
        String oldStopCode;
        String newStopCode;
        long newSerialNumber;
        CreateStop createStopObject;
        MdmCreateStopResponse response;
        String modifiedOn;
        MdmStopVo stop;
        int progress = 0;

        if (unsynchronizedRefStops != null) {
            for (MdmReferenceStopVo refStop : unsynchronizedRefStops) {
                // do we need to send one by one?
                if (activity.bgProgressDialog != null) {
                    recordSeq = recordSeq + 1;
                    // Integer division happens before the widening to double, so 1 of 3 records
                    // gives 100 / 3 = 33, not 33.33.
                    double percentage = (recordSeq * 100) / totalRecords;
                    progress = (int) Math.floor(percentage);
                    activity.bgProgressDialog.setProgress(progress);
                }
                createStopObject = MdmDataUtil.buildCreateStopSoapObject(refStop, userName, sessionId);
                MdmCreateStopService mdmService = new MdmCreateStopService();
                response = mdmService.createStop(createStopObject);

                if (response != null && response.getStatus() != null
                        && MdmResponse.SUCCESS.equals(response.getStatus().getCode())) {

                    oldStopCode = refStop.getStopCode();
                    // The server's stop code replaces the local one from here on; oldStopCode is
                    // kept to find the rows that still use it.
                    newStopCode = response.getCreateStopResults().getStopCode();
                    modifiedOn = MdmReferenceStopUtil.getLatestModifiedOn(context);
                    refStop.setStopCode(newStopCode);
                    refStop.setModifiedOn(modifiedOn);

                    // Updates reference stop with synced stop code
                    newSerialNumber = refStop.getSerialId();
                    MdmReferenceStopUtil.updateReferenceStop(context, newSerialNumber, newStopCode, modifiedOn, true);

                    // Update the new stop code in Stops table
                    stop = MdmStopUtil.getStopByStopCode(context, oldStopCode);
                    if (stop != null) {
                        MdmStopUtil.updateStopCodeByRouteStopSeq(context, stop.getRouteStopSeq(), newStopCode);
                    }

                    // Update the new stop code in EventLog table
                    MdmEventLogUtil.findAndUpdateStopCode(context, oldStopCode, newStopCode);

                } else if (response != null && response.getStatus() != null
                        && (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR
                                .equals(response.getStatus().getCode()))) {

                    // Check account if it is MDM auth
                    taskResponse.setResponseError(response.getStatus().getCode());
                    // Without an account, a token request that may create one is started and the
                    // remaining stops are abandoned.
                    Account accont = activity.getAccount();
                    if (accont == null) {
                        taskResponse.addMessage(context.getString(R.string.no_accounts));
                        activity.getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
                        break;
                    } else {
                        // For the app's own account type the session is treated as expired;
                        // sessionExpired makes run skip the event logs.
                        if (accont.type.equals("com.jalvovik.mdm.auth")) {
                            taskResponse.addMessage(activity.getString(R.string.session_expired) + " "
                                    + activity.getString(R.string.action_log_again));
                            sessionExpired = true;
                            break;
                        } else {
                            // Any other account type only adds a message, and the loop goes on to
                            // the next stop.
                            taskResponse.addMessage(context.getString(R.string.account_type_incorrect));
                        }
                    }
                } else if (response != null && response.getStatus() != null
                        && MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())
                        && response.getMessages() != null && response.getMessages().size() > 0) {

                    // Only the first server message is kept.
                    taskResponse.addMessage(response.getMessages().get(0));
                } else if (response != null && response.getStatus() != null
                        && !(MdmResponse.SUCCESS.equals(response.getStatus().getCode()))
                        && response.getStatus().getDescription() != null && !(response.getStatus().getDescription().isEmpty())) {
                    taskResponse.addMessage(response.getStatus().getDescription());
                } else {
                    // Reached for a null response or status, or for a failure with no description.
                    taskResponse.addMessage(context.getString(R.string.no_response));
                }
            }
            // Also runs after a break, so the list reflects whichever stop codes were already
            // rewritten.
            allEventLogEntries = eventLogDao.getEligibleNotSynchronizedEventLog();

        }
    }

    /**
     * Sends each event log in its own one-element request, marks it synchronized when the server
     * accepts it, undoes the route end when an End Route event is not accepted, and deletes the
     * app directory once the route is complete and nothing is left to send.
     */
    private void synchronizeEventLog(Context context, MdmBaseActivity activity) {
        int progress = 0;

        if (allEventLogEntries != null) {

            MdmEventLogDao eventLogDao = new MdmEventLogDao(context);
            eventLogDao.open();
            for (MdmEventLogVo eachEventLogVo : allEventLogEntries) {
                if (activity.bgProgressDialog != null) {
                    recordSeq = recordSeq + 1;
                    double percentage = (recordSeq * 100) / totalRecords;
                    progress = (int) Math.floor(percentage);
                    activity.bgProgressDialog.setProgress(progress);
                }
                ArrayList<MdmEventLogVo> eventLogs = new ArrayList<MdmEventLogVo>(0);
                eventLogs.add(eachEventLogVo);
                SaveEventLog saveEventLogObject = MdmDataUtil.buildSaveEventLogSoapObject(eventLogs, userName, sessionId);
                // Starts true for ordinary events; an End Route event sets it false because the
                // route end only stands once the server confirms it.
                boolean endRouteSuccess = true;

                // check if event log is for End Route (event type 18)
                if (18 == eachEventLogVo.getEventType()) {
                    endRouteSuccess = false;
                }

                SaveEventLogResponse eventLogResponse = null;
                MdmSaveEventLogService saveEventLogService = new MdmSaveEventLogService();
                // An IOException leaves eventLogResponse null, which counts as a failure below.
                // For End Route the message is added later instead, so it appears once.
                try {
                    eventLogResponse = saveEventLogService.saveEventLog(saveEventLogObject);
                } catch (IOException e) {
                    Log.e("SynchronizeData", "Event log send failed", e);
                    if (endRouteSuccess) {
                        taskResponse.addMessage(context.getString(R.string.no_response));
                    }
                }

                boolean isFailed = true;
                boolean stopSending = false;

                // A reply saying the entry already exists also counts as synced, so a log that is
                // already on the server is marked and not sent again.
                if ((eventLogResponse != null && eventLogResponse.getStatus() != null && MdmResponse.SUCCESS
                        .equals(eventLogResponse.getStatus().getCode()))
                        || (eventLogResponse != null && eventLogResponse.getMessages() != null && messagesContainAlreadyExistsError(eventLogResponse
                                .getMessages()))) {

                    isFailed = false;

                } else if (eventLogResponse != null && eventLogResponse.getStatus() != null
                        && (MdmResponse.CREDENTIAL_ERROR.equals(eventLogResponse.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR
                                .equals(eventLogResponse.getStatus().getCode()))) {

                    taskResponse.setResponseError(eventLogResponse.getStatus().getCode());
                    Account accont = activity.getAccount();
                    if (accont == null) {
                        taskResponse.addMessage(context.getString(R.string.no_accounts));
                        activity.getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
                        // The break comes after the End Route check below, so a failed route end
                        // is still reverted before sending stops.
                        stopSending = true;
                    } else {
                        if (accont.type.equals("com.jalvovik.mdm.auth")) {
                            taskResponse.addMessage(activity.getString(R.string.session_expired) + " "
                                    + activity.getString(R.string.action_log_again));
                            stopSending = true;
                        } else {
                            // Any other account type only adds a message, and sending continues.
                            taskResponse.addMessage(context.getString(R.string.account_type_incorrect));
                        }
                    }
                }

                if (isFailed == false) {
                    // If success, update the synch status to db.
                    eventLogDao.updateEventLogSyncStatus(eachEventLogVo, true);
                }

                // A failed or unconfirmed End Route is reverted, but only in the scan activity;
                // other activities only get the message.
                if (endRouteSuccess == false && isFailed == true) {
                    // Revert Finish Route to 'Scan' stage
                    // TODO: currently we support only for scan.
                    if (activity instanceof MdmSwipeViewScanActivity) {
                        ((MdmSwipeViewScanActivity) activity).undoEndRoute();
                    }
                    taskResponse.addMessage(context.getString(R.string.no_response));
                }
                if (stopSending) {
                    break;
                }

                // Application errors that are not the already-exists case add the first message;
                // the already-exists case was counted as a success above.
                if (eventLogResponse != null && eventLogResponse.getStatus() != null
                        && MdmResponse.APPLICATION_ERROR.equals(eventLogResponse.getStatus().getCode())) {

                    if (eventLogResponse.getMessages() != null && eventLogResponse.getMessages().size() > 0) {
                        boolean alreadyExistError = messagesContainAlreadyExistsError(eventLogResponse.getMessages());

                        if (!alreadyExistError) {
                            taskResponse.addMessage(eventLogResponse.getMessages().get(0));
                        }
                    }
                }

                // If this is last eventLog and there is no
                // any stop is pending, delete the directory.
                if (activity.isRouteComplete() && activity.getNotSynchronizedEventLogsCount() == 0) {
                    File file = new File(MdmBaseActivity.JALVOVIK_PATH);
                    activity.deleteDir(file);
                }
            }
        }
    }

    /**
     * Substring match over every message; an empty list gives false.
     */
    private boolean messagesContainAlreadyExistsError(List<String> messages) {
        for (String errorMsg : messages) {
            if (errorMsg.contains("already exists as a")) {
                return true;
            }
        }

        return false;
    }

}
