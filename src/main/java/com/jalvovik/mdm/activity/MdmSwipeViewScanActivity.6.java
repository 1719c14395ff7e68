package com.jalvovik.mdm.activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypePrefixDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener  {

    public String currentStop = "";
    public String currentVisitId = "";
    public MdmStopVo currentStopVo ;
    public boolean isStagingStop;
    public String lastScannedPackage = "";

    /**
     * Handles a package scan. Looks up the package in the local database and routes to the
     * appropriate pickup / delivery flow based on the package state and whether the
     * current stop is a staging stop, warehouse, or the package's destination.
     *
     * @param fragment    the package fragment whose list is refreshed
     * @param packageCode barcode / tracking number of the scanned package
     * @param eventType   value passed to setPackageAsDelivered when an on-truck package is delivered
     * @return false when the scan was rejected, true otherwise
     */
    public boolean processPackage(Fragment fragment, String packageCode, int eventType){
        boolean processSuccessful = true;
        isStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
        boolean isWarehouseStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsWarehouse());

        // A repeat scan of a package already handled in this visit only opens its details. No
        // second event is logged, and the list, counts and scanner re-enable below are skipped.
        if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInCurrentVisits(getApplicationContext(), currentStop, packageCode)) {
            showPackageDetailPicker(packageCode, false);
        } else {

            MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
            packageDao.open();

            MdmPackageVo packageVo = packageDao.getPackage(packageCode);

            // Package doesn't exist in the local database
            if (packageVo == null) {
                MdmDriverTaskTypePrefixDao driverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(this);
                driverTaskTypePrefixDao.open();
                boolean isTrackingNoDriverTask = driverTaskTypePrefixDao.getIsDriverTaskTypePrefix(packageCode);

                // This rejects an unknown code that matches a driver task type prefix but has no
                // digits, for example a bare "LSA" with no order number after it.
                if (isTrackingNoDriverTask && !isPrefixContainsDigits(packageCode)) {
                    showErrorMessage(getString(R.string.invalid_scan));
                    return false;
                }
                // An unknown code becomes an ad-hoc pickup. Its event is saved with a null package
                // id and no sort areas.
                setPackageAsPickedUp(packageCode, 0);

                if (isStagingStop)
                {
                    // Every event save reads currentStopVo here, so a stop must be selected before
                    // a scan reaches this point.
                    savePackageEvent(27, null,
                        packageCode, null, currentStop, currentStopVo.getCurrentVisitId(),
                        null);
                }
                else {
                    savePackageEvent(7, null, packageCode, null,
                        currentStop, currentStopVo.getCurrentVisitId(), null, getDriverTaskId(packageCode, currentStop));
                }

                // The fragment must be an MdmPackageFragment whose adapter is an
                // MdmPackageListAdapter, or these casts throw.
                MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
                RecyclerView.Adapter adapter = packageFragment.getAdapter();
                List<Object> itemsToDisplay = ((MdmPackageListAdapter) adapter).getDataset();

                // The row is re-read after setPackageAsPickedUp so the newly stored package can be
                // appended. If the read returns null, the list is refreshed unchanged.
                MdmPackageVo mdmPackageVo  = getPackageVo(packageCode);

                if (mdmPackageVo != null) {
                    itemsToDisplay.add(mdmPackageVo);
                }
                ((MdmPackageListAdapter) adapter).setDataset(itemsToDisplay);
                adapter.notifyDataSetChanged();
            }
            else if (packageVo.getIsPickup() != 0
                        && (packageVo.getIsPickup() != 1
                            || packageVo.getOnTruck() != 1)) {
                if (packageVo.getPickedUp() == 0) {
                    // Equal current and next stops means the package was already dropped at its
                    // next stop. It can only be reviewed there; elsewhere the scan is rejected
                    // naming that stop.
                    if (packageVo.getCurrentStop().equalsIgnoreCase(packageVo.getNextStop())) {
                        if (currentStop.equalsIgnoreCase(packageVo.getCurrentStop())) {
                            showPackageDetailPicker(packageCode, false);
                        } else{
                            showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getNextStop()), "Do Not Process Scanner");
                            return false;
                        }
                    }
                    else if (packageVo.getCurrentStop().equalsIgnoreCase(currentStop) || isStagingStop) {

                        setPackageAsPickedUp(packageCode, 0);

                        if (isStagingStop) {
                            savePackageEvent(27,
                                    packageVo.getPackageId(), packageCode,
                                    packageVo.getSortArea(), currentStop,
                                    currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                        }
                        else {
                            savePackageEvent(7,
                                    packageVo.getPackageId(), packageCode,
                                    packageVo.getSortArea(), currentStop,
                                    currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea(), getDriverTaskId(packageCode, currentStop));
                        }
                    }else {
                        showErrorMessage(getString(R.string.pickup_stop_not_current_stop), "Do Not Process Scanner");
                        return false;
                    }
                }  else if (!currentStop.equalsIgnoreCase(packageVo.getNextStop())
                        && ((packageVo.getNextStop() != null && !"".equals(packageVo.getNextStop()))
                            || currentStop.equalsIgnoreCase(packageVo.getCurrentStop()))
                        && !isStagingStop
                ) {
                    // package is not destined to the current stop
                    if (currentStop.equalsIgnoreCase(packageVo.getCurrentStop())) {
                        showPackageDetailPicker(packageCode, false);
                        return true;
                    } else {
                        showErrorMessage(getString(R.string.package_not_destined), "Do Not Process Scanner");
                        return false;
                    }
                } else {
                    // This branch always passes 1 as the delivery event type. Only the on-truck
                    // branch below passes the caller's eventType.
                    setPackageAsDelivered(packageCode, 1, currentStop);

                    if (isStagingStop){
                        savePackageEvent(21,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    } else if(!currentStop.equals(packageVo.getDestinationStop()) && isWarehouseStop) {
                        savePackageEvent(8,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    } else {
                        savePackageEvent(1,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    }
                }
            }
            else {
                if (packageVo.getOnTruck() != 1) {
                    // The package is off the truck at another stop. The error names that stop and
                    // says whether it is a staging stop.
                    if (!isStagingStop && !TextUtils.isEmpty(packageVo.getCurrentStop()) && !packageVo.getCurrentStop().equals(currentStop)) {
                        MdmStopVo stopVo = getMdmStopVo(packageVo.getCurrentStop());
                        if (stopVo != null && stopVo.getIsStagingStop().equals("1")) {
                            showErrorMessage(String.format(getString(R.string.package_dropped_off_at_staging_stop), packageVo.getCurrentStop()), "Do Not Process Scanner");
                        } else {
                            showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getCurrentStop()), "Do Not Process Scanner");
                        }
                        return false;
                    } else if (isStagingStop || (currentStop.equalsIgnoreCase(packageVo.getNextStop()) && currentStop.equals(packageVo.getCurrentStop()))) {
                        showPackageDetailPicker(packageCode, false);
                        return true;
                    } else {
                        showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getNextStop()), "Do Not Process Scanner");
                        return false;
                    }
                } else if (!isStagingStop &&
                        !TextUtils.isEmpty(packageVo.getNextStop()) &&
                        !packageVo.getNextStop().equalsIgnoreCase(currentStop)) {
                    showErrorMessage(getString(R.string.destination_stop_not_current_stop), "Do Not Process Scanner");
                    return false;
                } else {

                    // The sort areas are taken from the row loaded before setPackageAsDelivered
                    // runs.
                    String sortArea = packageVo.getSortArea();
                    String outerSortArea = packageVo.getOuterSortArea();

                    packageVo.getDeliveryType();

                    setPackageAsDelivered(packageCode, eventType, currentStop);

                    if (isStagingStop) {
                        savePackageEvent(21,
                            packageVo.getPackageId(), packageCode,
                            sortArea, currentStop,
                            currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else if(!currentStop.equals(packageVo.getDestinationStop()) && isWarehouseStop) {
                        savePackageEvent(8,
                                packageVo.getPackageId(), packageCode,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else {
                        savePackageEvent(1,
                                packageVo.getPackageId(), packageCode,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    }
                }
            }

                lastScannedPackage = packageCode;
                setLastScannedPackageForStop(packageCode);
                showLastScanned(true);
                setPackageCounts();

                // The scanner is re-enabled 300 ms later on the main thread. Every rejected scan
                // returns before this point, so this method never re-enables the scanner after an
                // error message.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }, 300);

                MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
                RecyclerView.Adapter adapter = packageFragment.getAdapter();
                // The list is rebuilt as this stop's packages, then a "tasks" header string only
                // when tasks exist, then the tasks. A copy is made so the fragment's package list
                // is not modified.
                List<Object> currentStopPackages = packageFragment.getThisStopPackagesList(currentStop);
                List<Object> tmpList = new ArrayList<Object>(currentStopPackages);
                List<MdmDriverTaskVo> currentStopTasks = packageFragment.getThisStopTaskList(currentStop);
                if (currentStopTasks.size() != 0){
                    Object obj = new Object();
                    tmpList.add(tmpList.size(), getString(R.string.tasks));
                }
                tmpList.addAll(currentStopTasks);

                ((MdmPackageListAdapter) adapter).setDataset(tmpList);
                adapter.notifyDataSetChanged();
            }

        // This value is never set to false here. Every rejection returns false directly.
        return processSuccessful;
    }

    /**
     * Handles undoing a driver task completion. If at most one package of the task is picked up,
     * it deletes the task completed event and resets the task status.
     * The package UI is refreshed in every case.
     */
    public void processUndoDriverTaskCompletion(int driverTaskID)  {

        MdmDriverTaskDao doa = new MdmDriverTaskDao(getApplicationContext());
        doa.open();
        MdmDriverTaskVo task = doa.getDriverTask(Integer.toString(driverTaskID));

        // Completion is reverted only when at most one package of the task is picked up, which is
        // taken as the one being undone. Status 47 is written back via the DAO.
        if (getNumberOfPickedUpPackagesInDriverTask(Integer.toString(task.getId())) <= 1) {
            // delete "task finished" event
            MdmEventLogUtil.deleteDriverTaskCompletedEvent(getApplicationContext(), task.getId());

            // update task
            task.setStatus(47);

            doa.updateDriverTask(task);
        }
        // The UI is refreshed with no package number whether or not the task changed.
        updateUiAfterPickupOrDeliverAgain("", false);
    }

    public void processUndoPackage(String packageNumber, boolean cancelCancelled, boolean onBackPressed){

        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        packageDao.open();

        MdmPackageVo packageVo = packageDao.getPackage(packageNumber);

        // Despite its name, this flag is true when the package was delivered or picked up in a
        // previous visit to this stop. When it is true, the undo is recorded as a new opposite
        // event. When it is false, this visit's event log entries are deleted further down. The
        // package-id overload is used whenever an id is known.
        boolean wasDeliveredInThisVisit =
                (packageVo.getPackageId() != null)
                ? MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(getApplicationContext(), currentStop, packageNumber, packageVo.getPackageId())

                : MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(getApplicationContext(), currentStop, packageNumber);

        int sortAreaWasRemoved = 0;
        // This undoes a delivery: the package goes back on the truck. Ad-hoc pickups also lose
        // their next and destination stops. Other packages lose only a next stop that has no
        // destination behind it.
        if (packageVo.getDelivered(isStagingStop) == 1 || packageVo.getDeliveryType() == 1 ) {
            if (packageVo.getIsPickup() == 1 && packageVo.getIsRequested() == 0) {
                packageVo.setNextStop("");
                packageVo.setDestinationStop("");
            } else {
                if(packageVo.getDestinationStop() == null || packageVo.getDestinationStop().isEmpty())
                {
                    packageVo.setNextStop("");
                }
            }
            packageVo.setOnTruck(1);

            // For a previous-visit delivery, the undo is a fresh pickup at this stop. Otherwise
            // the last-scan fields revert to their prior values.
            if(wasDeliveredInThisVisit) {
                packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                packageVo.setLastScannedEvent(getString(R.string.picked_up));
                packageVo.setLastScannedStop(currentStop);
                packageVo.setLastScannedVisitId(currentVisitId);
            } else {
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
            }

            if (wasDeliveredInThisVisit) {
                packageVo.setCurrentStop("");
            } else {
                packageVo.setCurrentStop(packageVo.getOriginatingStop());
            }

            // Sort areas are touched only above 9.2.1 and when one is set. The inner area is
            // cleared only outside back-press and cancel. The outer area is cleared unless back
            // was pressed. sortAreaWasRemoved drives the remove event logged later.
            if (MdmVersionUtil.isGreaterThan921() && packageVo.getSortArea() != null && !packageVo.getSortArea().equals("")) {
                if (getIsSortAreaDelivered(packageVo.getSortArea())) {
                    // we've delivered the sort area. Delete it.
                    if (!onBackPressed && !cancelCancelled) {
                        packageVo.setSortArea("");
                        packageVo.setOuterSortArea("");
                        sortAreaWasRemoved = 1;
                    }
                }

                if (packageVo.getOuterSortArea() != null && getIsSortAreaDelivered(packageVo.getOuterSortArea())) {
                    if (!onBackPressed) {
                        packageVo.setOuterSortArea("");
                    }
                }
            }

            packageVo.setDeliveryType(0);
            packageDao.updatePackage(packageVo);

            if (wasDeliveredInThisVisit) {
                String sortArea = packageVo.getSortArea();
                String outerSortArea = packageVo.getSortArea();
                if (packageVo.getDeliveryType() == 1){
                    outerSortArea = "";
                    sortArea = "";
                }
                if (sortAreaWasRemoved == 1){
                    MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
                    eventLogDao.open();
                    eventLogDao.insertEventLogEntry(buildRemoveFromSortAreaEventLog(packageVo.getPackageId(), packageVo.getTrackingNumber(), ""));
                }

                // The compensating pickup event mirrors processPackage: 27 at a staging stop,
                // otherwise 7 with the driver task.
                boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());

                if (isCurrentStagingStop) {
                    savePackageEvent(27,
                        packageVo.getPackageId(), packageNumber,
                        sortArea, currentStop,
                        currentStopVo.getCurrentVisitId(), outerSortArea);
                } else {
                    savePackageEvent(7,
                            packageVo.getPackageId(), packageNumber,
                            sortArea, currentStop,
                            currentStopVo.getCurrentVisitId(), outerSortArea, getDriverTaskId(packageNumber, currentStop));
                }
            }
        } else if (packageVo.getPickedUp() == 1) {
            if (packageVo.getIsRequested() == 0) {
                if (wasDeliveredInThisVisit) {
                    packageVo.setOnTruck(0);
                    packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                    packageVo.setLastScannedStop(currentStop);
                    packageVo.setLastScannedEvent(getString(R.string.dropped_off));
                    packageVo.setLastScannedVisitId(currentVisitId);
                    packageVo.setIsPickupCompleted(0);
                    packageDao.updatePackage(packageVo);
                } else {
                    // remove the package and undo the completion of its driver task
                    packageDao.deletePackage(packageNumber);
                    String driverTaskId = getDriverTaskId(packageNumber, currentStop);
                    if (driverTaskId != null) {
                        MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
                        eventLogDao.open();
                        String lastDriverTaskCompleteVisitId = eventLogDao.getLastDriverTaskCompleteVisitId(driverTaskId);
                        // The task's completion is undone when no completion was logged or the
                        // last one was in this visit. Completions from earlier visits stay.
                        if (lastDriverTaskCompleteVisitId == null
                                || eventLogDao.getLastDriverTaskCompleteVisitId(driverTaskId).equals(currentVisitId)) {
                            undoDriverTaskCompletion(Integer.parseInt(driverTaskId));
                        }
                    }
                }
            } else {
                // A requested pickup last scanned at this stop is restored as waiting here with
                // delivery type 1.
                if (currentStop.equalsIgnoreCase(packageVo.getPreviousLastScannedStop())) {
                    packageVo.setCurrentStop(currentStop);
                    packageVo.setNextStop(currentStop);
                    packageVo.setDeliveryType(1);
                }
                packageVo.setOnTruck(0);
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
                packageVo.setIsPickupCompleted(0);
                packageDao.updatePackage(packageVo);
            }

            // The compensating delivery event uses the same 21 / 8 / 1 choice as processPackage.
            if (wasDeliveredInThisVisit) {
                boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
                boolean isCurrentWarehouseStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsWarehouse());
                if (isCurrentStagingStop) {
                    savePackageEvent(21,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                } else if (!currentStop.equals(packageVo.getDestinationStop()) && isCurrentWarehouseStop) {
                    savePackageEvent(8,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                } else {
                    savePackageEvent(1,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                }
            }
        } else if (packageVo.getIsPickup() == 1 && packageVo.getOnTruck() == 0
                && (this.currentStopVo.getIsStagingStop().equalsIgnoreCase("1")
                    || packageVo.getCurrentStop().equalsIgnoreCase(packageVo.getNextStop()))) {

                if (packageVo.getIsRequested() == 0) {
                    packageVo.setNextStop("");
                    packageVo.setDestinationStop("");
                }
                packageVo.setCurrentStop(packageVo.getOriginatingStop());

                packageVo.setOnTruck(1);
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
                packageVo.setDeliveryType(0);
                packageDao.updatePackage(packageVo);

                if (wasDeliveredInThisVisit) {
                    boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
                    String sortArea = packageVo.getSortArea();
                    String outerSortArea = packageVo.getOuterSortArea();
                    if (isCurrentStagingStop) {
                        savePackageEvent(27,
                                packageVo.getPackageId(), packageNumber,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else {
                        savePackageEvent(7,
                                packageVo.getPackageId(), packageNumber, sortArea,
                                currentStop, currentStopVo.getCurrentVisitId(), outerSortArea,
                                getDriverTaskId(packageNumber, currentStop));
                    }
                }

        } else if (packageVo.getIsPickup() == 0
                && packageVo.getOnTruck() == 1
                && "".equals(packageVo.getCurrentStop())
                && (this.currentStopVo.getIsStagingStop().equalsIgnoreCase("1") || packageVo.getNextStop().equals(currentStop))) {

            packageVo.setCurrentStop(currentStop);
            packageVo.setOnTruck(0);
            packageVo.undoLastScannedDateTimeAndStopAndEvent();
            packageVo.setDeliveryType(1);
            packageDao.updatePackage(packageVo);

        } else if (packageVo.getIsPickup() == 1
                && packageVo.getOnTruck() == 0
                && !packageVo.getCurrentStop().equals(packageVo.getNextStop())
                && packageVo.getCurrentStop().equals(currentStop)) {

            packageVo.setOnTruck(1);
            packageVo.undoLastScannedDateTimeAndStopAndEvent();
            packageDao.updatePackage(packageVo);

        }

        if (wasDeliveredInThisVisit) {
            updateUiAfterPickupOrDeliverAgain(packageNumber, true);
        } else {

            MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
            eventLogDao.open();

            // Ad-hoc pickups (isPickup 1, isRequested 0) lose every log entry for the package
            // across all visits. Other packages lose only the entries of the current visit.
            List<Long> eventIdList;
            if (packageVo.getIsPickup() == 1
                    && packageVo.getIsRequested() == 0) {
                eventIdList = eventLogDao.getEventLogIDsByPackage(packageVo.getTrackingNumber(),
                        packageVo.getPackageId());
            } else {
                eventIdList = eventLogDao.getEventLogsByVisitIdAndPackage(
                        currentStopVo.getCurrentVisitId(),
                        packageVo.getTrackingNumber(),
                        packageVo.getPackageId());
            }

            for (Long id : eventIdList) {
                eventLogDao.deleteEventLog(String.valueOf(id));
            }

            // This runs after the purge above on purpose: inserted earlier, the
            // remove-from-sort-area entry would be among the IDs just deleted.
            if (sortAreaWasRemoved == 1){
                eventLogDao.insertEventLogEntry(buildRemoveFromSortAreaEventLog(packageVo.getPackageId(), packageVo.getTrackingNumber(), ""));
            }
            // Back-press and cancel callers handle their own screen, so no refresh happens here.
            if (!cancelCancelled && !onBackPressed) {
                updateUiAfterPickupOrDeliverAgain(packageNumber, false);
            }
        }
    }

    /**
     * Determines a Driver Task Id for the 1st matching Driver Task of the selected stop
     * - by first attempting to match on explicit "Prefix" values in the DriverTaskType
     * - if no match, then attempt to match on Driver Task Type prefix values
     * @param trackingNumber - Tracking Number to match on
     * @param departureStopId - the currently selected stop
     * @return - DriverTaskId or null
     */
    private String getDriverTaskId(String trackingNumber, String departureStopId) {

        // The prefix is everything before the first digit, for example "LSA123456" gives "LSA".
        String prefix = getPrefixFromTrackingNumber(trackingNumber);
        String result = null;

        MdmDriverTaskDao mdmDriverTaskDao = new MdmDriverTaskDao(getApplicationContext());
        mdmDriverTaskDao.open();
        List<MdmDriverTaskVo> thisDayAndThisStopTaskList = mdmDriverTaskDao.getAllTasksByStop(departureStopId);

        // The first task of this stop that matches wins, so task order decides ties. Within each
        // task, its own pickup order prefix is checked before the prefix table. The result is null
        // when no task matches.
        for (MdmDriverTaskVo row : thisDayAndThisStopTaskList) {
            Integer driverTaskId = row.getId();
            String driverTaskTypeCode = row.getTaskTypeCode();

            // Explicitly match the prefix
            MdmDriverTaskTypeDao driverTypeDao = new MdmDriverTaskTypeDao(getApplicationContext());
            driverTypeDao.open();
            MdmDriverTaskTypeVo taskTypeVo = driverTypeDao.getDriverTaskType(driverTaskTypeCode);

            if (taskTypeVo != null) {
                String taskTypeNumberPrefix = taskTypeVo.getPickupOrderNumberPrefix();
                if (taskTypeNumberPrefix != null && !taskTypeNumberPrefix.isEmpty()
                        && prefix.equals(taskTypeNumberPrefix)) {
                    result = driverTaskId.toString();
                    break;
                }
            }

            // Match the prefix via the Driver Task Type prefixes
            MdmDriverTaskTypePrefixDao mdmDriverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(getApplicationContext());
            mdmDriverTaskTypePrefixDao.open();

            if (mdmDriverTaskTypePrefixDao.getDriverTaskTypePrefix(driverTaskTypeCode, prefix) != null) {
                result = driverTaskId.toString();
                break;
            }
        }

        return result;
    }

    /**
     * Checks whether the tracking number contains any digits.
     *
     * @param trackingNumber the tracking number to check
     * @return true if the tracking number contains any digits, false otherwise
     */
    private boolean isPrefixContainsDigits(String trackingNumber) {
        // This scans the whole code, not only a prefix.
        for (char c : trackingNumber.toCharArray()) {
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a prefix from a tracking number (all the chars up until the first numeric)
     * @param trackingNumber - example: LSA123456
     * @return - example: LSA
     */
    private String getPrefixFromTrackingNumber(String trackingNumber){
        // With no digit the whole code is the prefix. A leading digit gives an empty prefix, for
        // example "123ABC" gives "".
        int endIndex = trackingNumber.length();

        for (int i = 0; i < trackingNumber.toCharArray().length; i++) {
            char c = trackingNumber.toCharArray()[i];
            if (Character.isDigit(c)) {
                endIndex = i;
                break;
            }
        }

        return trackingNumber.substring(0, endIndex);
    }

    /**
     * Determines whether the barcode provided is a Driver Task barcode
     * @param barcode - barcode to test
     * @param stopId - Stop Id of the current stop
     * @return whether it is a Driver Task Barcode
     */
    public boolean isTaskCompletionBarCode(String barcode, String stopId)  {
        // This is true when some driver task id resolves for the barcode at this stop.
        return  getDriverTaskIdForTaskComplete(barcode, stopId) != null;
    }

    /**
     * Determines whether the barcode provided is a Driver Task Type barcode
     * @param barcode - barcode to test
     * @return whether it is a Driver Task Type Barcode
     */
    public boolean isDriverTaskTypeCompletionBarCode(String barcode)  {
        return  getDriverTaskTypeCodeForTaskComplete(barcode) != null;
    }

}
