package com.jalvovik.mdm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypePrefixDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmPackageTypeDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.task.ReconcileSortAreaTask;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskRequest;
import com.jalvovik.mdm.util.MdmLocationSingleton;
import com.jalvovik.mdm.util.MdmVersionUtil;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MdmSwipeViewScanActivity extends MdmBaseActivity
    implements OnFragmentInteractionListener {

    public MdmStopVo currentStopVo;
    private SharedPreferences preferences;
    public List<MdmPackageVo> requestedPickUps;
    private String scannedCode;
    public List<MdmPackageVo> undeliveredPackages;
    public String currentStop = "";
    public String currentVisitId = "";

    /**
     *
     * Marks a package as picked up at the current stop, creating it when it is not yet known.
     *
     */
    public void setPackageAsPickedUp(String trackingNumber, int deliveryType) {
        MdmDriverTaskDao dao;

        String driverTaskId;
        String packageType = null;
        String nextStop = null;
        String destinationStop = null;

        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        MdmPackageVo packageVo = db.getPackage(trackingNumber);
        // A known package keeps its stored destination, next stop and signature type. Only the
        // truck, scan, pickup and delivery type fields change.
        if (packageVo != null) {
            /* Check if the package is already in the app DB; if it is, it is a requested pickup we need to store
            *  the pickup time and the delivery type. */
            packageVo.setOnTruck(1);
            packageVo.setCurrentStop(currentStop);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setIsPickupCompleted(1);
            packageVo.setDeliveryType(deliveryType);
            db.updatePackage(packageVo);
        } else {
            /* If the package is not in the app DB, it means it is a pickup that was not requested, so we check
            * the driver task list to see if we can determine the destination stop. */
            driverTaskId = getDriverTaskId(trackingNumber, currentStop);

            // With no matching driver task, destination, next stop and package type stay null. The
            // new package then has no destination and no signature type.
            if (driverTaskId != null) {
                dao = new MdmDriverTaskDao(getApplicationContext());
                dao.open();
                MdmDriverTaskVo driverTaskVo = dao.getDriverTask(driverTaskId);
                destinationStop = getDestinationFromTaskTypePrefixOrTask(trackingNumber, driverTaskVo);
                // The next stop is only known when the destination is on the current route
                if ((destinationStop != null) && (!destinationStop.isEmpty()) && (stopIsOnCurrentRoute(destinationStop))) {
                    nextStop = destinationStop;
                }
                packageType = driverTaskVo.getPackageTypeCode();
                driverTaskVo.getServiceTypeCode();

                // The task gets status 50 and a completed-task event with no quantity and no
                // action taken.
                driverTaskVo.setStatus(50);
                dao.updateDriverTask(driverTaskVo);

                saveCompletedDriverTaskEvent(currentStop, currentVisitId, driverTaskId, null, null);
            }

            packageVo = new MdmPackageVo();

            packageVo.setTrackingNumber(trackingNumber);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setOnTruck(1);
            packageVo.setIsPickup(1);
            packageVo.setIsRequested(0);
            packageVo.setOriginatingStop(currentStop);
            packageVo.setCurrentStop(currentStop);
            packageVo.setIsPickupCompleted(1);
            packageVo.setDeliveryType(deliveryType);
            packageVo.setDestinationStop(destinationStop);
            packageVo.setNextStop(nextStop);

            // Signature type is copied only when the package type exists and has a non-empty code.
            // The code must be numeric text, or Integer.parseInt throws NumberFormatException
            // before the package is inserted.
            if ((packageType != null) && (!packageType.isEmpty())) {
                MdmPackageTypeDao packageTypeDb;
                packageTypeDb = new MdmPackageTypeDao(this.getApplicationContext());
                packageTypeDb.open();

                MdmPackageTypeVo packageTypeVo = packageTypeDb.getPackageType(packageType);
                if (packageTypeVo != null) {
                    String signatureType = packageTypeVo.getSignatureTypeCode();
                    if ((signatureType != null)
                            && (!signatureType.isEmpty())) {
                        packageVo.setSignatureType(Integer.parseInt(signatureType));
                    }
                }
            }

            db.insertPackage(packageVo);
        }
    }

    /**
     * Get destination stop from the MdmDriverTaskVo. If a task type prefix matches the task type code
     * and the tracking number prefix and has a destination stop code, that one overrides the task's.
     */
    private String getDestinationFromTaskTypePrefixOrTask(String trackingNumber, MdmDriverTaskVo driverTaskVo) {
        // The task's destination is the default. A matching prefix record wins only when its own
        // destination is non-empty. For example, task "A" with prefix "B" gives "B", and task "A"
        // with prefix "" gives "A".
        String destinationStopCode = driverTaskVo.getDestinationStopCode();
        String trackingPrefix = getPrefixFromTrackingNumber(trackingNumber);
        MdmDriverTaskTypePrefixDao dao = new MdmDriverTaskTypePrefixDao(getApplicationContext());
        dao.open();
        MdmDriverTaskTypePrefixVo vo = dao.getDriverTaskTypePrefix(driverTaskVo.getTaskTypeCode(), trackingPrefix);
        if (vo != null) {
            String destinationStopCodeTypePrefix = vo.getDestinationStopCode();
            if((destinationStopCodeTypePrefix != null)
                    && (!destinationStopCodeTypePrefix.isEmpty())) {
                destinationStopCode = destinationStopCodeTypePrefix;
            }
        }
        return destinationStopCode;
    }

    /* verify if the given stop is on the current route */
    private boolean stopIsOnCurrentRoute(String stopId) {
        MdmStopDao stopDb;
        boolean stopIsOnCurrentRoute = false;

        stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();

        // Any stop row returned for the code counts as being on the route.
        MdmStopVo stopVo = stopDb.getFirstStop(stopId);

        if (stopVo != null) {
            stopIsOnCurrentRoute = true;
        }

        return stopIsOnCurrentRoute;
    }

    /** Check if there are multiple stops in the sort area
     *  or if it does not match the stop code.
     */
    public boolean isMultipleStopsInSortAreaOrDoesNotMatchStopCode(String sortAreaCode,
                                                                   String stopCode) {
        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        return db.isMultipleStopsInSortAreaOrDoesNotMatchStopCode(sortAreaCode, stopCode);
    }

    /** Check if there are multiple stops in the inner sort areas
     *  or if they do not match the stop code.
     */
    public boolean isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(String sortAreaCode,
                                                                         String stopCode) {
        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        return db.isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(sortAreaCode, stopCode);
    }

    /**
     *  Record what package are removed from sort area
     */
    public MdmEventLogVo buildRemoveFromSortAreaEventLog(String removedPackageId,
                                                         String scanCode, String sortAreaCode) {
        String equipmentCode;

        // Defaults to an empty code when no equipment is set.
        equipmentCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(APP_CURRENT_EQUIPMENT_CODE, "");

        // Event type 5. The entry is only built here; nothing is written to the database in this
        // method.
        MdmEventLogVo eventLog = new MdmEventLogVo();
        eventLog.setEventType(5);
        eventLog.setEventStop(currentStop);
        eventLog.setPackageId(removedPackageId);
        eventLog.setEventTrackingNumber(scanCode);
        eventLog.setSortAreaCode(sortAreaCode);
        eventLog.setEventDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        eventLog.setEquipmentCode(equipmentCode);
        eventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        eventLog.setDataEntryMethod(dataEntryMethod);

        return eventLog;
    }

    public void setLastScannedPackageForStop(String packageId) {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();
        // currentStopVo must be set before this call. The stop row written is whichever stop
        // currentStopVo holds.
        currentStopVo.setLastScannedPackage(packageId);
        stopDb.updateStop(currentStopVo);
    }

    public void setCurrentVisitIdForStop(String stopCode, String visitId) {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();
        // The visit id is set on currentStopVo, not on a stop looked up by stopCode.
        currentStopVo.setCurrentVisitId(visitId);
        stopDb.updateStop(currentStopVo);
    }

    /** Saves event log that represent events that add/remove package
     *  in or from sort area.
     */
    public void saveSortAreaEventLog(int eventType, String eventStopCode, String sortAreaCode,
                                     String visitId, String dataEntryMethod) {

        // Below the 950 version level no sort area event is written.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
         String equipmentCode = preferences.getString(APP_CURRENT_EQUIPMENT_CODE, "");
         String routeCode = preferences.getString(APP_CURRENT_ROUTE_CODE, "");
         String manifestNumber = preferences.getString(APP_CURRENT_MANIFEST_NUM, "");
         // One timestamp is taken so the stored date is consistent for the entry.
         long currentDateTime = Calendar.getInstance().getTime().getTime();

         MdmEventLogDao eventLogDb = new MdmEventLogDao(getApplicationContext());
         eventLogDb.open();
         MdmEventLogVo eventLog = new MdmEventLogVo();

         eventLog.setEventType(eventType);
         eventLog.setEventDateTime(new java.sql.Date(currentDateTime));
         eventLog.setEquipmentCode(equipmentCode);
         eventLog.setManifestNumber(manifestNumber);
         eventLog.setEventRoute(routeCode);
         eventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
         eventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
         eventLog.setDataEntryMethod(dataEntryMethod);
         eventLog.setVisitId(visitId);
         // The trip id depends on the event type.
         eventLog.setTripId(getTripIdentification(eventType));
         eventLog.setSortAreaCode(sortAreaCode);
         eventLog.setEventStop(eventStopCode);

         eventLogDb.insertEventLogEntry(eventLog);
        }
    }

    /** Delete event log related to sort area.
     */
    public void deleteSortAreaEventLog(String sortAreaCode, String eventStopCode, int eventType) {
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
         MdmEventLogDao eventLogDB = new MdmEventLogDao(this.getApplicationContext());
         eventLogDB.open();
         MdmEventLogVo eventlog = eventLogDB.getEventLogBySortAreaCodeAndEventType(
                 sortAreaCode, eventStopCode, eventType);

         // Only the single entry returned by the lookup is deleted. When none matches, nothing
         // happens.
         if (eventlog != null) {
             String id = String.valueOf(eventlog.getId());
             eventLogDB.deleteEventLog(id);
         }
        }
    }

    /** Return a list of packages to create reconciliation events for.
     */
    public List<MdmPackageVo> getPackagesToBeReconciled() {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();

        return packageDb.getPackagesToBeReconciled();
    }

    /**
     * Reconcile a sort area.
     *
     * @param sortAreaCode The sort area code to be reconciled.
     * @param packageList The list of packages to be reconciled.
     * @param isUndo Is this undo reconciliation.
     */
    public void reconcileSortArea(String sortAreaCode, List<MdmPackageVo> packageList,
                                  boolean isUndo) {

        // The scanner is disabled and a non-cancelable dialog is shown before the reconciliation
        // task is queued.
        displayProgressBar();

        // Each call creates its own single-thread executor for one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ReconcileSortAreaTaskRequest request = new ReconcileSortAreaTaskRequest();

        request.setSortAreaCode(sortAreaCode);
        request.setDataEntryMethod(dataEntryMethod);
        request.setPkgList(packageList);
        request.setIsUndo(isUndo);
        // On undo the request carries no current stop.
        if (! isUndo) {
            request.setCurrentStop(currentStop);
        }

        executor.execute(new ReconcileSortAreaTask(this , request));
    }

    public void displayProgressBar() {
        // disable Scanner during background loading
        MdmApplication.getApplicationInstance().disableScanner();

        bgProgressDialog = new ProgressDialog(this);
        bgProgressDialog.setTitle(getString(R.string.updating_data));
        bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // show progress bar (horizontal style)
        bgProgressDialog.setCancelable(false); // Can't be cancel

        bgProgressDialog.setProgress(0); // reset progress bar status
        bgProgressDialog.setMax(100);  // set maximum progress to 100
        bgProgressDialog.setProgressNumberFormat(""); // do not show number
        bgProgressDialog.show();
    }

    /**
     * Determine what event type to log when a package is delivered
     */
    public String getLastScannedEventAtDelivery(MdmPackageVo packageVo) {
        boolean isStagingStop;
        boolean isWarehouse;

        isStagingStop = (currentStopVo != null) && ("1".equals(currentStopVo.getIsStagingStop()));
        isWarehouse = (currentStopVo != null) && ("1".equals(currentStopVo.getIsWarehouse()));

        // A staging stop wins over a warehouse. The warehouse label applies only when the package
        // is not destined for the current stop. With no currentStopVo, the result is the delivered
        // label.
        return isStagingStop ?
                getString(R.string.dropped_off) : (!currentStop.equals(packageVo.getDestinationStop()) && isWarehouse) ?
                getString(R.string.unloaded_at_warehouse) : getString(R.string.delivered);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 reloads the current stop only when the result reports that the stop was
        // modified.
        if (requestCode == 2) {
            if(resultCode == RESULT_OK) {
                if(data.getBooleanExtra("is_stop_modified", false)) {
                    getCurrentStop();
                }
            }
        }else if(requestCode == 2000) {
            if(resultCode == RESULT_OK) {
                // A missing task id extra becomes "0".
                String taskId = String.valueOf(data.getIntExtra("DriverTaskId", 0));

                String completionMethod = data.getStringExtra("DriverTaskCompletionMethod");

                // The task is marked complete before its event is saved, whatever the completion
                // method.
                markDriverTaskAsCompleteByTaskId(taskId);

                // Method "2" passes the quantity, "1" passes the action taken, and any other
                // value, null included, passes neither.
                if (completionMethod != null && !completionMethod.isEmpty() && completionMethod.equals("2")) {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), data.getStringExtra(
                            "DriverTaskQuantity"), null);
                } else if (completionMethod != null && !completionMethod.isEmpty() && completionMethod.equals("1")) {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), null, data.getIntExtra("DriverTaskActionTaken", 0));
                } else {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), null, null);
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment) {};

     /** Background Task to save end route related events, 35, 38 and 39.
     */
    private static class SaveEndRouteEventsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the running task does not keep the activity from being collected.
         */
        private final WeakReference<MdmSwipeViewScanActivity> activityRef;

        /**
         * Kept from construction, so later changes to the activity's currentStop do not affect
         * this run.
         */
        private final String currentStop;

        SaveEndRouteEventsTask(MdmSwipeViewScanActivity context, final String currentStop) {
            activityRef = new WeakReference<>(context);
            this.currentStop = currentStop;
        }

        @Override
        protected void onPreExecute() {
        };

        @Override
        protected void onPostExecute(Void result) {
        };

        @Override
        protected Void doInBackground(Void... voids) {
            MdmPackageDao packageDao = new MdmPackageDao(activityRef.get().getApplicationContext());
            packageDao.open();
            List<String> validatedStops = new ArrayList<>();
            List<String> validatedDestinationStops = new ArrayList<>();

            // Below the 970 version level the task returns before any event is saved.
            if(!MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                return null;
            }

            MdmStopDao stopDao = new MdmStopDao(activityRef.get().getApplicationContext());
            stopDao.open();
            List<MdmStopVo> unvisitedStopList = stopDao.getUnvisitedStops();
            boolean isActiveStop;
            boolean isDynamicStop;
            boolean needReconciliation;
            for (MdmStopVo stopVo : unvisitedStopList) {
                needReconciliation = true;
                isActiveStop = activityRef.get().getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET,
                        false);
                isDynamicStop = activityRef.get().getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC,
                        false);
                // The package counts are checked only on active-runsheet or dynamic routes and
                // only for stops whose IsDisplayStopCard is "0". Every other unvisited stop always
                // needs reconciliation.
                if ((isActiveStop || isDynamicStop) && stopVo.getIsDisplayStopCard().equals("0")) {
                    if (packageDao.getNumberOfPackagesToDeliverNotMissedByStop(stopVo.getStopCode()) > 0
                            || packageDao.getNumberOfPackagesToPickUpNotMissedByStop(stopVo.getStopCode()) > 0) {
                        List<MdmPackageVo> scheduledPackages = packageDao.getToBePickedUpNotMissedPackagesByStop(stopVo.getStopCode());
                        if (scheduledPackages.size() > 0) {
                            /* Collect the destination stops of the pickups still to be done at this stop. */
                            for (MdmPackageVo scheduledPackage : scheduledPackages) {
                                // Null or empty destinations are skipped, and each destination
                                // code is kept once even when several stops send packages to it.
                                if (!(scheduledPackage.getDestinationStop() == null || scheduledPackage.getDestinationStop().isEmpty())
                                        && !validatedDestinationStops.contains(scheduledPackage.getDestinationStop())) {
                                    validatedDestinationStops.add(scheduledPackage.getDestinationStop());
                                }
                            }
                        }
                    } else {
                        needReconciliation = false;
                    }
                }

                // Event 35 is saved for every unvisited stop except one found to have nothing left
                // to deliver or pick up, and except the stop matching the last scanned code.
                // validatedStops records the stops logged here so the destination pass below skips
                // them.
                if (needReconciliation && !(activityRef.get().scannedCode.equals(stopVo.getStopCode()))) {
                    activityRef.get().saveStopEvent(35, stopVo.getStopCode());
                    if (!validatedStops.contains(stopVo.getStopCode())) {
                        validatedStops.add(stopVo.getStopCode());
                    }
                }
            }
            /* Log the collected destination stops that were not logged above. */
            for (String validatedDestinationStop : validatedDestinationStops) {
                if (!(validatedStops.contains(validatedDestinationStop))) {
                    activityRef.get().saveStopEvent(35, validatedDestinationStop);
                }
            }
            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                // These activity fields are replaced from the background thread with fresh lists
                // read here.
                activityRef.get().requestedPickUps =
                        packageDao.getToBePickedUpPackages();
                activityRef.get().undeliveredPackages =
                        packageDao.getAllToBeDeliveredNotMissedPackages();
                if (activityRef.get().undeliveredPackages != null) {
                    for (MdmPackageVo packageVo : activityRef.get().undeliveredPackages) {
                        // Packages bound for the stop this task was started with get no event 38.
                        // The others are reported at their current stop while still an uncompleted
                        // requested pickup, and at their next stop otherwise.
                        if (!currentStop.equals(packageVo.getDestinationStop())) {
                            /* Requested pickups not yet picked up are reported at their current stop, the others at their next stop. */
                            String nextStop;
                            if (packageVo.getIsPickup() == 1
                                    && packageVo.getIsRequested() == 1
                                    && packageVo.getIsPickupCompleted() == 0) {
                                nextStop = packageVo.getCurrentStop();
                            } else {
                                nextStop = packageVo.getNextStop();
                            }
                            activityRef.get().saveReconciliationPackageEvent(38, packageVo.getPackageId(), nextStop);

                        }
                    }
                }
                if (activityRef.get().requestedPickUps != null) {
                    // Event 39 is saved once per package still to be picked up, at that package's
                    // current stop.
                    for (MdmPackageVo packageVo : activityRef.get().requestedPickUps) {
                        activityRef.get().saveReconciliationPackageEvent(39, packageVo.getPackageId(), packageVo.getCurrentStop());
                    }
                }
            }
            return null;
        }
    }

    /* The listener for our navigation drawer selection */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent, view);
        }
    }
}
