package com.jalvovik.mdm.activity;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmReconciliationVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmAdditionalInfoFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmParCountFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Hosts the swipe pager of scan fragments. It records stop, package, reconciliation and driver
 * task events and updates packages and sort areas for the current stop.
 */
public class MdmSwipeViewScanActivity extends MdmBaseActivity implements
        OnFragmentInteractionListener {
    public String currentStop = "";
    public String currentVisitId = "";
    public String currentDestinationGroup = "";
    /**
     * May be null; undoReconciliationAction then deletes no event logs.
     */
    public ArrayList<MdmPackageVo> packageToBeReconciledList;
    public MdmStopVo currentStopVo;
    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;
    CustomViewPager mViewPager;
    private ArrayList<MdmParCountVo> parCountVoList = new ArrayList<MdmParCountVo>();

    /**
     * Records a stop event using the reference, weight and comments fields of whichever page is
     * showing. A field not on screen gives "".
     */
    public void saveStopEvent(int eventType, String stop, String sortAreaCode, boolean advStop, String driverTaskId, String driverTaskCompleteValue) {
		String reference = "";
		TextView referenceEditText = (TextView) findViewById(R.id.referenceEditText);
		if (referenceEditText != null && referenceEditText.getText() != null) {
			reference = referenceEditText.getText().toString();
		}

        String weight = "";
        TextView weightEditText = (TextView) findViewById(R.id.weightEditText);
        // Weight is reformatted using the stored numeric format type. An empty result becomes
        // "0.0", but only when the weight field exists on screen; otherwise the weight stays "".
        if (weightEditText != null && weightEditText.getText() != null) {
            int weightUnit = getIntegerPreferences(
                    "numeric_format_type", 0);
            weight = MdmDataUtil.extractNumericStringValueFromFormattedEditText(
                    weightEditText.getText().toString(), weightUnit);
            weight = weight.isEmpty() ? "0.0" : weight;
        }

        String comments = "";
        TextView commentsEditText = (TextView) findViewById(R.id.commentsEditText);
        if (commentsEditText != null && commentsEditText.getText() != null) {
            comments = commentsEditText.getText().toString();
        }
        String visitId = "";
        // Event 19 without advStop starts a new visit. The new id is stored for the stop before
        // the event is saved, so later events at this stop can read it. Its format depends on the
        // server version: stopVisitId() or the current time in milliseconds.
        if (eventType == 19 && !advStop) {
            if (MdmVersionUtil.isGreaterThanOrEqualTo960())
                visitId = stopVisitId();
            else
                visitId = Long.toString(System.currentTimeMillis());
            setCurrentVisitIdForStop(stop, visitId);
        } else if (eventType == 36 || eventType == 37 || eventType == 35) {
            // These event types are saved without a visit id
            visitId = "";
        } else if (currentStopVo != null && currentStopVo.getCurrentVisitId() != null) {
            visitId = currentStopVo.getCurrentVisitId();
        }

        MdmStopVo mdmStopVo = getMdmStopVo(stop);
        // When the stop has a destination group, the visit id is added to the stored set. Since it
        // is a set, the same visit id is kept once.
        if (mdmStopVo != null && mdmStopVo.getDestinationGroup() != null && !mdmStopVo.getDestinationGroup().isEmpty()) {
            Set<String> currentDestinationGroupList = getSetPreferences("currentDestinationGroupList", new HashSet<String>());
            currentDestinationGroupList.add(visitId);
            saveSetPreferences("currentDestinationGroupList", currentDestinationGroupList);
        }

        super.saveStopEvent(eventType, stop, reference, weight, comments, sortAreaCode, visitId, driverTaskId, driverTaskCompleteValue, null, null);
    }

    public void savePackageEvent(int eventType, String packageId,
                                 String trackingNumber, String sortAreaCode, String stop,
                                 String visitId, String thermalRecords) {
        savePackageEvent(eventType, packageId, trackingNumber, sortAreaCode, stop, visitId, thermalRecords, null);
    }

    public void savePackageEvent(int eventType, String packageId,
                                 String trackingNumber, String sortAreaCode, String stop,
                                 String visitId, String thermalRecords, String driverTaskId) {
        String signatureName = "";
        TextView nameEditText = (TextView) findViewById(R.id.nameEditText);
        if (nameEditText != null && nameEditText.getText() != null) {
            signatureName = nameEditText.getText().toString();
        }
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setPackageId(packageId);
        mdmEventLogVo.setEventTrackingNumber(trackingNumber);
        mdmEventLogVo.setSignatureName(signatureName);
        mdmEventLogVo.setSortAreaCode(sortAreaCode);
        mdmEventLogVo.setVisitId(visitId);

        // A null driver task id leaves the value object's default in place.
        if (driverTaskId != null)
            mdmEventLogVo.setDriverTaskId(driverTaskId);

        super.savePackageEvent(mdmEventLogVo);
    }

    public void saveReconciliationPackageEvent(int eventType, String packageId, String stop) {
        // The short form leaves tracking number, sort area and visit id null.
        saveReconciliationPackageEvent(eventType, packageId, null, stop, null, null);
    }

    public void saveReconciliationPackageEvent(int eventType, String packageId, String trackingNumber, String stop, String sortAreaCode, String visitId) {
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setPackageId(packageId);
        mdmEventLogVo.setEventTrackingNumber(trackingNumber);
        mdmEventLogVo.setSortAreaCode(sortAreaCode);
        mdmEventLogVo.setVisitId(visitId);

        super.savePackageEvent(mdmEventLogVo);
    }

    public void saveDriverTaskEvent(int eventType, String stop, String visitId, String driverTaskId, String driverTaskCompleteValue, Integer driverTaskActionTaken) {
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setVisitId(visitId);
        if (driverTaskId != null)
            mdmEventLogVo.setDriverTaskId(driverTaskId);
        mdmEventLogVo.setDriverTaskCompleteValue(driverTaskCompleteValue);
        mdmEventLogVo.setDriverTaskActionTaken(driverTaskActionTaken);

        super.savePackageEvent(mdmEventLogVo);
    }

    public MdmStopVo updateStop(MdmStopVo stopVo) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();

        stopVo = mdmStopDao.updateStop(stopVo);
        return stopVo;
    }

    public MdmStopVo getMdmStopVo(String stopCode) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();
        MdmStopVo mdmStopVo = mdmStopDao.getFirstStop(stopCode);
        return mdmStopVo;
    }

    public MdmStopVo getMdmStopVo(String stopCode, String sequenceNumber) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();
        MdmStopVo mdmStopVo = mdmStopDao.getStop(stopCode, sequenceNumber);
        return mdmStopVo;
    }

    /**
     * Besides answering, the first stop found becomes currentStopVo when none is set. Later calls
     * never replace it.
     */
    public boolean isStop(String stop) {
        MdmStopVo mdmStopVo = getMdmStopVo(stop);
        if (mdmStopVo != null) {
            if (currentStopVo == null) {
                currentStopVo = mdmStopVo;
            }

            return true;
        }

        return false;
    }

    public boolean isReferenceStop(String referenceStopCode) {
        MdmReferenceStopDao mdmReferenceStopDao = new MdmReferenceStopDao(getApplicationContext());
        mdmReferenceStopDao.open();

        return mdmReferenceStopDao.getStopByStopCodeOnly(referenceStopCode) != null;
    }

    public String getLastScanned(String scannedTrackingNumber) {
        MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
        mdmEventLogDao.open();

        String trackingNumberLastScan = mdmEventLogDao.getLastScannedTrackingNumber(scannedTrackingNumber);

        // On versions above 9.21, a last scan whose package has delivery type 2 and a sort area
        // returns that sort area code instead of the tracking number. The DAO result must not be
        // null; an empty result skips the lookup.
        if (MdmVersionUtil.isGreaterThan921() && !trackingNumberLastScan.isEmpty())
        {
            MdmPackageVo mdmPackageVo = getPackageVo(trackingNumberLastScan);
            if (mdmPackageVo != null && mdmPackageVo.getDeliveryType() == 2 && mdmPackageVo.getSortArea() != null)
                trackingNumberLastScan = mdmPackageVo.getSortArea();
        }

        return trackingNumberLastScan;
    }

    public ArrayList<String> getReconciledPackagesBySortArea(String sortArea) {
        ArrayList<String> reconciledPackages = new ArrayList<String>();
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();

        for (MdmReconciliationVo mdmReconciliationVo : mdmReconciliationDao.getReconciledPackagesBySortArea(sortArea)) {
            // Null or empty tracking numbers are skipped.
            if (mdmReconciliationVo.getTrackingNumber() != null && !mdmReconciliationVo.getTrackingNumber().isEmpty())
                reconciledPackages.add(mdmReconciliationVo.getTrackingNumber());
        }

        return reconciledPackages;
    }

    public ArrayList<String> getReconciliationSelectedTrackingNumbers(String sortAreaCode) {
        ArrayList<String> selectedTrackingNumbers = new ArrayList<String>();
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();

        for (MdmReconciliationVo mdmReconciliationVo : mdmReconciliationDao.getAllRecords()) {
            // A null or empty sort area code returns every record. Unlike
            // getReconciledPackagesBySortArea, null tracking numbers are not filtered out here.
            if (sortAreaCode != null && !sortAreaCode.isEmpty()) {
                if (sortAreaCode.equals(mdmReconciliationVo.getSortAreaCode()))
                    selectedTrackingNumbers.add(mdmReconciliationVo.getTrackingNumber());
            } else {
                selectedTrackingNumbers.add(mdmReconciliationVo.getTrackingNumber());
            }
        }

        return selectedTrackingNumbers;
    }

    public void deleteReconciliationRecord(String trackingNumber) {
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();
        mdmReconciliationDao.deleteByTrackingNumber(trackingNumber);
    }

    public void addReconciliationRecord(String trackingNumber, String pkgSortArea, String sortArea) {
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();
        MdmReconciliationVo mdmReconciliationVo = new MdmReconciliationVo();
        mdmReconciliationVo.setTrackingNumber(trackingNumber);
        mdmReconciliationVo.setSortAreaCode(pkgSortArea);
        mdmReconciliationVo.setOuterSortAreaCode(sortArea);
        mdmReconciliationDao.insert(mdmReconciliationVo);
    }

    public void undoReconciliationAction(String trackingNumberString, boolean isSortAreaScan) {
        // The reconciliation record is removed first, whichever page is showing. The package reset
        // below runs only when the current page is the reconcile fragment.
        deleteReconciliationRecord(trackingNumberString);

        boolean trackingNumberIsFound = false;

        if (mCollectionPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof MdmReconcileFragment) {

            MdmPackageVo mdmPackageVo = getPackageVo(trackingNumberString);

            if (mdmPackageVo != null) {

                mdmPackageVo.setOnTruck(1);
                mdmPackageVo.setDeliveryType(0);
                mdmPackageVo.undoLastScannedDateTimeAndStopAndEvent();

                MdmPackageDao mdmPackageDao = new MdmPackageDao(
                        getApplicationContext());
                mdmPackageDao.open();

                // A package that both originates and ends at the current stop is deleted rather
                // than updated. Both stop codes must be non-null here.
                if ((mdmPackageVo.getOriginatingStop()).equalsIgnoreCase(currentStop)
                        && (mdmPackageVo.getDestinationStop()).equalsIgnoreCase(currentStop))
                    mdmPackageDao.deletePackage(mdmPackageVo.getTrackingNumber());
                else
                    mdmPackageDao.updatePackage(mdmPackageVo);
            }

            // After an item scan, the list shown by the fragment at pager position 0 is refreshed,
            // and that fragment must be an MdmReconcileFragment or the cast throws. A sort area
            // scan skips the refresh.
            if (!isSortAreaScan) {
                ((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0))
                        .refreshReconcileListView(this);
            }
        }

        // Event log rows are removed only when this list is set. With a null list, the
        // reconciliation record and package are still undone but every event log is kept. How many
        // events are removed depends on the matching package's pickup, requested and on-truck
        // state.
        if (packageToBeReconciledList != null) {
            for (int i = 0; i < packageToBeReconciledList.size(); i++) {
                MdmPackageVo packageVo = packageToBeReconciledList.get(i);

                //if we find the tracking number from undo record in reconcile list
                if (trackingNumberString.equalsIgnoreCase(packageVo
                        .getTrackingNumber())) {

                    if (packageVo.getIsPickup() == 0
                            || (packageVo.getIsPickup() == 1 && packageVo
                            .getIsRequested() == 0)) {

                        MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                getApplicationContext());
                        mdmEventDao.open();
                        // A delivery, or a pickup that was not requested, left one event, so only
                        // the latest event log for the tracking number is removed.
                        mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                                .getLastPackageEventLogId(trackingNumberString)));
                        trackingNumberIsFound = true;
                    } else if (packageVo.getIsRequested() == 1
                            && packageVo.getIsPickup() == 1) {

                        if (packageVo.getOnTruck() == 1) {

                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        } else if ((packageVo.getOnTruck() == 0)
                                && ((packageVo.getOriginatingStop())
                                .equalsIgnoreCase(packageVo.getCurrentStop()))) {
                            // One because of the requested action and second for the
                            // pick up action
                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            // A requested pickup taken off the truck at its originating stop left
                            // two events: the requested action and the pickup. Each deletion
                            // reopens the DAO and looks up the latest id again, so the second call
                            // removes the event before the first.
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));

                            mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        } else if (packageVo.getOnTruck() == 0
                                && packageVo.getNextStop().equalsIgnoreCase(
                                packageVo.getCurrentStop())) {

                            // One because of the requested action and second for the
                            // pick up action
                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));

                            mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        }
                    }
                    // Only the first matching entry is used. A match that fits none of the
                    // branches above leaves trackingNumberIsFound false, so it falls through to
                    // the two-deletion path below, as does a tracking number absent from the list.
                    break;
                }
            }

            // No handled match means two event logs are removed for the tracking number. Example:
            // a tracking number not in the list loses its last two events.
            if (!trackingNumberIsFound) {

                // One because of the requested action and second for the pick up
                // action
                MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                        getApplicationContext());
                mdmEventDao.open();
                mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                        .getLastPackageEventLogId(trackingNumberString)));

                mdmEventDao = new MdmEventLogDao(getApplicationContext());
                mdmEventDao.open();
                mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                        .getLastPackageEventLogId(trackingNumberString)));
            }
        }
    }

    public void setPackageAsDelivered(String trackingNumber, int deliveryType, String stop) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);
        packageVo.setOnTruck(0);
        packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance()
                .getTime().getTime()));
        packageVo.setLastScannedStop(stop);
        packageVo.setLastScannedEvent(getLastScannedEventAtDelivery(packageVo));
        // The visit id comes from the currentVisitId field, not from currentStopVo.
        packageVo.setLastScannedVisitId(currentVisitId);
        // A pickup that was not requested ends here, so both next and destination stop become this
        // stop. Otherwise the next stop is set only when there is no destination. getPackage must
        // find the tracking number, or this throws.
        if (packageVo.getIsPickup() == 1 && packageVo.getIsRequested() == 0) {
            packageVo.setNextStop(stop);
            packageVo.setDestinationStop(stop);
        } else if (packageVo.getDestinationStop() == null || packageVo.getDestinationStop().isEmpty()) {
            packageVo.setNextStop(stop);
        }
        packageVo.setCurrentStop(stop);

        packageVo.setDeliveryType(deliveryType);

        mdmPackageDao.updatePackage(packageVo);

    }

    /**
     * Same as setPackageAsDelivered, but next and destination stops are left unchanged.
     */
    public void setPackageAsDroppedOff(String trackingNumber, int deliveryType, String stop) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);
        packageVo.setOnTruck(0);
        packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance()
                .getTime().getTime()));
        packageVo.setLastScannedStop(stop);
        packageVo.setLastScannedEvent(getLastScannedEventAtDelivery(packageVo));
        packageVo.setLastScannedVisitId(currentVisitId);
        packageVo.setCurrentStop(stop);

        packageVo.setDeliveryType(deliveryType);

        mdmPackageDao.updatePackage(packageVo);

    }

    public void updateSortArea(String sortArea, boolean isDelivered, String methodOfDelivery) {

        MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getApplicationContext());
        mdmSortAreaDao.open();

        MdmSortAreaVo mdmSortAreaVo = mdmSortAreaDao.getSortArea(sortArea);

        // A sort area that is not delivered gets its current stop cleared to "". getSortArea must
        // find the code, or this throws.
        mdmSortAreaVo.setIsDelivered(isDelivered ? 1 : 0);
        mdmSortAreaVo.setCurrentStop(isDelivered ? currentStop : "");
        mdmSortAreaVo.setMethodOfDelivery(methodOfDelivery);

        mdmSortAreaDao.updateSortArea(mdmSortAreaVo);
        // Inner sort areas receive the same values. currentStop is passed whatever isDelivered is.
        mdmSortAreaDao.updateInnerSortAreas(isDelivered, currentStop, methodOfDelivery, sortArea);
    }

    /**
     * Writes only this sort area; inner sort areas are left as they are.
     */
    public void updateSortAreaWithVo(MdmSortAreaVo mdmSortAreaVo) {

        MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getApplicationContext());
        mdmSortAreaDao.open();

        mdmSortAreaDao.updateSortArea(mdmSortAreaVo);
    }

    public void undoSetPackageAsPickedUp(String trackingNumber, int deliveryType) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);

        // An unknown tracking number is ignored. Otherwise the package goes back on the truck at
        // currentStop with its pickup not completed and delivery type 0.
        if (packageVo != null) {
            packageVo.setOnTruck(1);
            packageVo.setCurrentStop(currentStop);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar
                    .getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setIsPickupCompleted(0);

            packageVo.setDeliveryType(0);

            mdmPackageDao.updatePackage(packageVo);
        }
    }

    /**
     * Returns the held list itself, so changes by callers show here. The setter stores the given
     * reference.
     */
    public ArrayList<MdmParCountVo> getParCountVoList() {
        return parCountVoList;
    }

    public void setParCountVoList(ArrayList<MdmParCountVo> list) {
        parCountVoList = list;
    }

    /**
     * Only the fields of the given fragment's page are checked. A field not on screen counts as no
     * error, and other fragment types return false.
     */
    private boolean hasValidationError(Fragment fragment) {
        if (fragment instanceof MdmAdditionalInfoFragment) {

            EditText jobEditText = (EditText) findViewById(R.id.jobEditText);
            EditText weightEditText = (EditText) findViewById(R.id.weightEditText);
            EditText referenceEditText = (EditText) findViewById(R.id.referenceEditText);
            EditText commentsEditText = (EditText) findViewById(R.id.commentsEditText);

            return (weightEditText != null && null != weightEditText.getError()) || (jobEditText != null && null != jobEditText.getError()) ||
                    (referenceEditText != null && null != referenceEditText.getError()) || (commentsEditText != null && null != commentsEditText.getError());
        } else if (fragment instanceof MdmPackageFragment) {

            EditText scanEditText = (EditText) findViewById(R.id.scanEditText);
            return (scanEditText != null && null != scanEditText.getError());
        } else if (fragment instanceof MdmSignatureFragment) {

            EditText employeeEditText = (EditText) findViewById(R.id.employeeEditText);
            EditText nameEditText = (EditText) findViewById(R.id.nameEditText);

            return (employeeEditText != null && null != employeeEditText.getError()) || (nameEditText != null && null != nameEditText.getError());
        } else if (fragment instanceof MdmReconcileFragment) {

            EditText reconcileScanEditText = (EditText) findViewById(R.id.reconcileScanEditText);
            return (reconcileScanEditText != null && null != reconcileScanEditText.getError());

        } else if (fragment instanceof MdmParCountFragment) {

            EditText itemLabelEditText = (EditText) findViewById(R.id.itemLabelEditText);
            EditText qtyEditText = (EditText) findViewById(R.id.qtyEditText);
            return ((itemLabelEditText != null && null != itemLabelEditText.getError()) || (qtyEditText != null && null != qtyEditText.getError()));
        }

        return false;
    }

    private ArrayList<MdmEventLogVo> retrievePackageEventLogsCreatedAtThisStop() {
        ArrayList<MdmEventLogVo> packageEventLogList = new ArrayList<MdmEventLogVo>();

        ArrayList<String> stopCodeList = new ArrayList<String>();
        // With a destination group, unsynchronized logs are gathered from every stop in the group,
        // in stop list order. Example: group stops A and B give A's logs, then B's. A group
        // matching no stop gives an empty list.
        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
            for (MdmStopVo mdmStopVo : getStopList()) {
                if (currentDestinationGroup.equals(mdmStopVo.getDestinationGroup())) {
                    stopCodeList.add(mdmStopVo.getStopCode());
                }
            }

            if (!stopCodeList.isEmpty()) {
                MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
                mdmEventLogDao.open();
                for (String code : stopCodeList) {
                    packageEventLogList.addAll(mdmEventLogDao.getUnsynchronizedPackageEventLogList(code));
                }
            }
        } else {
            MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
            mdmEventLogDao.open();
            packageEventLogList.addAll(mdmEventLogDao.getUnsynchronizedPackageEventLogList(currentStop));
        }
        return packageEventLogList;

    }

    /**
     * Distinct stop codes in first-seen order. Example: logs at A, B, A and X, where X has no stop
     * record, give [A, B]. X is still marked as seen.
     */
    private ArrayList<MdmStopVo> getUnsynchronizedStopList() {
        ArrayList<MdmEventLogVo> unsynchronizedEventLogList = retrievePackageEventLogsCreatedAtThisStop();

        ArrayList<MdmStopVo> unsynchronizedStopList = new ArrayList<MdmStopVo>();
        ArrayList<String> unsynchronizedStopCodeList = new ArrayList<String>();
        for (MdmEventLogVo mdmEventLogVo : unsynchronizedEventLogList) {
            if (!unsynchronizedStopCodeList.contains(mdmEventLogVo.getEventStop())) {
                unsynchronizedStopCodeList.add(mdmEventLogVo.getEventStop());
                MdmStopVo mdmStopVo = getMdmStopVo(mdmEventLogVo.getEventStop());
                if (mdmStopVo != null)
                    unsynchronizedStopList.add(mdmStopVo);
            }
        }

        return unsynchronizedStopList;
    }

}
