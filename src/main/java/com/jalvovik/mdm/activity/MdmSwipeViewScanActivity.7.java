package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTitleStrip;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a swipeable pager of package and signature pages for currentStop, with a navigation drawer
 * and per-stop package counts. Views and DAOs are looked up and opened on each call rather than
 * cached.
 */
public class MdmSwipeViewScanActivity extends MdmBaseActivity implements
        OnFragmentInteractionListener {

    public boolean signatureRequired;
    public boolean badgeRequired;
    public DrawerLayout drawerLayout;
    /**
     * Starts as an empty string rather than null, so count queries and comparisons receive ""
     * before a stop is chosen.
     */
    public String currentStop = "";
    public String lastScannedPackage = "";
    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;
    CustomViewPager mViewPager;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    private PagerTitleStrip pts;
    /**
     * Null until assigned elsewhere; enableInputFields dereferences it, so it must be set before
     * that runs.
     */
    public EditText decodedData = null;
    private boolean activityActive = false;
    public MdmStopVo currentStopVo;
    private Toolbar toolbar;
    TextView swipeToBeScannedStopDescriptionTextView;

    /**
     * Marks the first matching task at the stop with status 50 and refreshes the screen. Returns
     * that task's row id as a string, or null when no task type at the stop has this completion
     * barcode; in that case nothing is changed. Assumes getDriverTask finds a row for an id taken
     * from getAllTasksByStop.
     */
    public String markTaskCompleteUsingTaskCompletionBarCode(String taskCompletionBarCode,
                                                             String stopAddressAndName) {
        String taskId = "";

        taskId = getDriverTaskIdForTaskComplete(taskCompletionBarCode, stopAddressAndName);
        if (taskId != null) {
            // Task_ID exists so change its status in setting.
            MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(
                    getApplicationContext());
            driverTaskDao.open();
            MdmDriverTaskVo task = driverTaskDao.getDriverTask(taskId);
            // Status 50 is the same value markDriverTaskAsCompleteByTaskId writes and
            // saveCompletedDriverTaskEvent logs as the event type, so keep the three in step.
            task.setStatus(50);
            driverTaskDao.updateDriverTask(task);
            updateUi();
        }
        return taskId;
    }

    /**
     * Returns true only when an id was given and the task was updated. A null id touches nothing
     * and returns false.
     */
    public boolean markDriverTaskAsCompleteByTaskId(
            String driverTaskIdForTaskComplete) {
        boolean bypassDriverTaskTypeValidation = false;
        if (driverTaskIdForTaskComplete != null) {
            MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(
                    getApplicationContext());
            driverTaskDao.open();
            MdmDriverTaskVo task = driverTaskDao
                    .getDriverTask(driverTaskIdForTaskComplete);
            task.setStatus(50);
            driverTaskDao.updateDriverTask(task);
            bypassDriverTaskTypeValidation = true;
            updateUi();
        }
        return bypassDriverTaskTypeValidation;
    }

    /**
     * Logs the completion event at most once per task: it is skipped when the id is null or a
     * completion event for that task already exists. Repeat scans of the same completion barcode
     * therefore add no duplicate events.
     */
    public void saveCompletedDriverTaskEvent(String stopAddressAndName,
                                             String driverId, String driverTaskIdForTaskComplete, String taskCompletionBarCode,
                                             Integer driverTaskTypeIdForTaskComplete) {
        if (driverTaskIdForTaskComplete != null
                && !MdmEventLogUtil
                .isDriverTaskCompleteEventAlreadyCreated(
                        getApplicationContext(),
                        driverTaskIdForTaskComplete)) {
            saveDriverTaskEvent(50, stopAddressAndName,
                    driverId, driverTaskIdForTaskComplete,
                    taskCompletionBarCode, driverTaskTypeIdForTaskComplete);
        }
    }

    /**
     * Returns the type code, or null rather than an empty string when no task type has this
     * completion barcode.
     */
    private String
    getDriverTaskTypeCodeForTaskComplete(String taskCompletionBarCode) {
        MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(
                getApplicationContext());
        driverTaskTypeDao.open();
        String type = "";
        MdmDriverTaskTypeVo driverTaskType = driverTaskTypeDao
                .getDriverTaskTypeCodeForTaskCompleteBarcode(taskCompletionBarCode);
        if (driverTaskType != null) {
            type = driverTaskType.getDriverTaskTypeCode();
        }
        else {
            type = null;
        }
        return type;
    }

    /**
     * Tasks are checked in the order getAllTasksByStop returns them, and the first whose type's
     * completion barcode matches wins. A task whose type code has no row is skipped. Returns null
     * when nothing matches.
     */
    private String getDriverTaskIdForTaskComplete(String taskCompletionBarCode,
                                                  String stopAddressAndName) {
        MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(
                getApplicationContext());
        driverTaskDao.open();
        List<MdmDriverTaskVo> listOfDriverTaskTypes = driverTaskDao
                .getAllTasksByStop(stopAddressAndName);

        for (MdmDriverTaskVo task : listOfDriverTaskTypes) {
            Integer taskRowId = task.getId();
            String driverTaskTypeCode = task.getTaskTypeCode();
            MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(
                    getApplicationContext());
            driverTaskTypeDao.open();
            MdmDriverTaskTypeVo driverTaskType = driverTaskTypeDao
                    .getDriverTaskType(driverTaskTypeCode);
            if (driverTaskType != null) {
                String completionBarCode = driverTaskType
                        .getDriverTaskCompleteBarcode();
                // The match ignores case, so the scanned barcode's letter case does not matter. A
                // stored barcode of null gives false, not an exception, but taskCompletionBarCode
                // itself must be non-null.
                if (taskCompletionBarCode.equalsIgnoreCase(completionBarCode)) {
                    return taskRowId.toString();
                }
            }
        }

        return null;
    }

    private boolean getIsSortAreaDelivered(String sortAreaCode) {
        MdmSortAreaDao sortAreaDataSource = new MdmSortAreaDao(this);
        sortAreaDataSource.open();
        return sortAreaDataSource.getIsSortAreaDelivered(sortAreaCode);
    }

    // This code is responsible for always filling the list with the currently swiped item from View Pager.
    public void updateUiAfterPickupOrDeliverAgain(final String trackingNumber,
                                                  final boolean presentLastScanned) {
        // Posted to the UI thread so callers on any thread can use it. The block runs at once when
        // the caller is already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigned first so the calls below run with the new tracking number.
                lastScannedPackage = trackingNumber;

                setLastScannedPackageForStop(lastScannedPackage);

                showLastScanned(presentLastScanned);
                setPackageCounts();

                final int viewPagerCurrentIndex = mViewPager.getCurrentItem();
                // The cast is unchecked here, unlike in updateUi, so this must only run while the
                // current page is an MdmPackageFragment. Calling it while the signature page is
                // showing throws ClassCastException.
                MdmPackageFragment frag = (MdmPackageFragment) mCollectionPagerAdapter
                        .getItem(viewPagerCurrentIndex);

                List<MdmPackageVo> toDeliverPackages = frag
                        .getThisStopPackagesList(currentStop);

                // The list holds packages first, then the "tasks" header string, then the tasks,
                // which is why it is typed List<Object>. For example, 3 packages and 2 tasks give
                // 6 entries, with the header at index 3.
                List<Object> packageListViewDataSource = new ArrayList<Object>(
                        toDeliverPackages);

                List<MdmDriverTaskVo> tasks = frag.getThisStopTaskList(currentStop);
                // The header is added only when the stop has tasks, so an empty task section shows
                // no heading.
                if (tasks.size() != 0) {
                    packageListViewDataSource.add(packageListViewDataSource.size(),
                            getString(R.string.tasks));
                }
                packageListViewDataSource.addAll(tasks);

                RecyclerView.Adapter adapter = frag.getAdapter();
                ((MdmPackageListAdapter) adapter).setDataset(packageListViewDataSource);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Rebuilds the list the same way as updateUiAfterPickupOrDeliverAgain, but only when the
     * current page is an MdmPackageFragment. On any other page only the counts are refreshed. It
     * touches views directly, so it must be called on the UI thread.
     */
    public void updateUi() {

        setPackageCounts();

        final int viewPagerCurrentIndex = mViewPager.getCurrentItem();
        Fragment fragment = mCollectionPagerAdapter
                .getItem(viewPagerCurrentIndex);

        // set a flag for current displayed fragment to update the package list
        // view
        if (fragment instanceof MdmPackageFragment) {
            MdmPackageFragment frag = (MdmPackageFragment) fragment;

            List<MdmPackageVo> toDeliverPackages = frag
                    .getThisStopPackagesList(currentStop);

            List<Object> packageListViewDataSource = new ArrayList<Object>(
                    toDeliverPackages);

            List<MdmDriverTaskVo> tasks = frag.getThisStopTaskList(currentStop);
            if (tasks.size() != 0) {
                packageListViewDataSource.add(packageListViewDataSource.size(), getString(R.string.tasks));
            }
            packageListViewDataSource.addAll(tasks);

            RecyclerView.Adapter adapter = frag.getAdapter();

            ((MdmPackageListAdapter) adapter).setDataset(packageListViewDataSource);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each count view is null-checked, so a layout without it is simply skipped. The stop
     * description view is not checked and must be bound before this runs.
     */
    public void setPackageCounts() {

        if (currentStopVo != null) {
            swipeToBeScannedStopDescriptionTextView
                    .setText(currentStopVo.getAddressName());
        } else {
            swipeToBeScannedStopDescriptionTextView.setText("");
        }

        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        packageDao.open();
        TextView numberOfPackagesToDeliverTextView = (TextView) findViewById(R.id.toDeliverPackageCountTextView);
        TextView numberOfPackagesToPickUpTextView = (TextView) findViewById(R.id.toPickUpPackageCountTextView);

        TextView numberOfPackagesPickedUpTextView = (TextView) findViewById(R.id.pickedUpPackageCountTextView);
        TextView numberOfPackagesDeliveredTextView = (TextView) findViewById(R.id.deliveredPackageCountTextView);

        if (numberOfPackagesToDeliverTextView != null) {
            numberOfPackagesToDeliverTextView.setText(String.valueOf(packageDao
                    .getNumberOfPackagesToDeliverByStop(currentStop)));
        }
        if (numberOfPackagesToPickUpTextView != null) {
            // Only an exact staging flag of "1" switches the pick-up, picked-up and delivered
            // counts to the staging-stop queries. A null flag or any other value uses the normal
            // stop queries. The to-deliver count uses the same query for both kinds of stop.
            if (currentStopVo != null && currentStopVo.getIsStagingStop() != null
                    && currentStopVo.getIsStagingStop().equals("1")) {
                numberOfPackagesToPickUpTextView.setText(String
                        .valueOf(packageDao
                                .getNumberOfPackagesToPickUpByStagingStop(currentStop)));
            } else {
                numberOfPackagesToPickUpTextView.setText(String
                        .valueOf(packageDao
                                .getNumberOfPackagesToPickUpByStop(currentStop)));
            }
        }
        if (numberOfPackagesPickedUpTextView != null) {
            if (currentStopVo != null && currentStopVo.getIsStagingStop() != null
                    && currentStopVo.getIsStagingStop().equals("1")) {
                numberOfPackagesPickedUpTextView
                        .setText(String
                                .valueOf(packageDao
                                        .getNumberOfPackagesPickedUpByStagingStop(currentStop)));
            } else {
                numberOfPackagesPickedUpTextView.setText(String
                        .valueOf(packageDao
                                .getNumberOfPackagesPickedUpByStop(currentStop)));
            }
        }
        if (numberOfPackagesDeliveredTextView != null) {
            if (currentStopVo != null && currentStopVo.getIsStagingStop() != null
                    && currentStopVo.getIsStagingStop().equals("1")) {
                numberOfPackagesDeliveredTextView
                        .setText(String.valueOf(packageDao
                                        .getNumberOfPackageDropOffToStagingStop(currentStop)));
            } else {
                numberOfPackagesDeliveredTextView
                        .setText(String.valueOf(packageDao
                                .getNumberOfPackagesDeliveredByStop(currentStop)));
            }
        }
    }

    public void showPackageDetailForLastScanned(View view) {

        // The last-scanned text may be either a sort area code or a tracking number; both names
        // refer to the same value.
        final String sortAreaCode = ((TextView)
                findViewById(R.id.lastScannedTrackingNumberTextView)).getText().toString();

        // The scanner is disabled before any dialog or picker opens.
        MdmApplication.getApplicationInstance().disableScanner();
        final String trackingNumber = sortAreaCode;
        // When this check is false, sort area codes are not recognized, and every value goes to
        // the package detail picker.
        if(MdmVersionUtil.isGreaterThan921()){
            if (isSortAreaCode(sortAreaCode)) {
                // The default message is the cancel-delivery one. It is replaced only when the
                // first package of the sort area was handled in a previous visit: onTruck 1 picks
                // drop-off and 0 picks pick-up, while any other value keeps the default.
                int resourceId = R.string.want_to_cancel_delivery_sort_area;
                MdmPackageVo packageVo = getFirstPackageFromSortArea(sortAreaCode, currentStop);
                if(packageVo != null) {
                    if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(getApplicationContext(), currentStop, packageVo.getTrackingNumber())) {
                        if (packageVo.getOnTruck() == 1) {
                            resourceId = R.string.want_to_drop_off_sort_area;
                        } else if (packageVo.getOnTruck() == 0) {
                            resourceId = R.string.want_to_pick_up_sort_area;
                        }
                    }
                }

                YesNoDialogFragment dialog = YesNoDialogFragment.newInstance(
                        getString(resourceId), false);
                dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {

                    @Override
                    public boolean processResult(boolean isYes) {
                        boolean showDriverRootPage = isYes;
                        // Only "yes" undoes; "no" closes the dialog with no change.
                        if (showDriverRootPage == true) {
                            // User wants to undo last action.
                            undoLastAction(sortAreaCode);
                        }
                        return false;
                    }

                });
                dialog.show(getFragmentManager(), "yesNoDialog");
            } else {
                showPackageDetailPicker(trackingNumber, false);
            }
        }
        else{
            showPackageDetailPicker(trackingNumber, false);
        }
    }


    public void showToBePickedUpPackagesList(View view) {
        TextView textView = (TextView)
                findViewById(R.id.toPickUpPackageCountTextView);
        String totalNumberOfToBePickedUpPackagesString = textView.getText()
                .toString();
        // Only the exact text "0" blocks the launch. An empty or not-yet-set count still opens the
        // list, and the decision uses whatever setPackageCounts last wrote.
        if ("0".equalsIgnoreCase(totalNumberOfToBePickedUpPackagesString)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.list_is_empty), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                    MdmPackageListActivity.class);
            intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
            intent.putExtra(
                    "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 2);
            // All four list screens share request code 100, so a result cannot be told apart by
            // request code alone. The filter value passed is the one paired with the count checked
            // above.
            startActivityForResult(intent, 100);
        }
    }

    public void showToBeDeliveredPackagesList(View view) {
        TextView textView = (TextView)
                findViewById(R.id.toDeliverPackageCountTextView);
        String totalNumberOfToBeDeliveredPackagesString = textView.getText()
                .toString();
        if ("0".equalsIgnoreCase(totalNumberOfToBeDeliveredPackagesString)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.list_is_empty), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                    MdmPackageListActivity.class);
            intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
            intent.putExtra(
                    "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 1);
            startActivityForResult(intent, 100);
        }
    }


    public void showPickedUpPackagesList(View view) {
        TextView textView = (TextView)
                findViewById(R.id.pickedUpPackageCountTextView);
        String totalNumberOfPickedUpPackagesString = textView.getText()
                .toString();

        if ("0".equalsIgnoreCase(totalNumberOfPickedUpPackagesString)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.list_is_empty), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                    MdmPackageListActivity.class);
            intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
            intent.putExtra(
                    "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 4);
            startActivityForResult(intent, 100);
        }
    }

    public void showDeliveredPackagesList(View view) {
        TextView textView = (TextView)
                findViewById(R.id.deliveredPackageCountTextView);
        String totalNumberOfDeliveredPackagesString = textView.getText()
                .toString();

        if ("0".equalsIgnoreCase(totalNumberOfDeliveredPackagesString)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.list_is_empty), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                    MdmPackageListActivity.class);
            intent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
            intent.putExtra(
                    "com.jalvovik.mdm.EXTRA_DELIVERY_STATUS_FILTER", 3);
            startActivityForResult(intent, 100);
        }
    }

    public void showAllPackageEventList(View view) {
        List<MdmEventLogVo> packageEventLogList = null;
        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        MdmEventLogVo.PackageEventType packageEventType = null;

        if (view.getId() == R.id.deliveredQtyImageR) {
            packageEventType = MdmEventLogVo.PackageEventType.DELIVERED;
        }
        else if (view.getId() == R.id.pickedUpQtyImageR) {
            packageEventType = MdmEventLogVo.PackageEventType.PICKEDUP;
        }
        else if (view.getId() == R.id.missingQtyImage) {
            packageEventType = MdmEventLogVo.PackageEventType.MISSING;
        }

        // An unrecognized view id leaves the type null, and the list stays null, which leads to
        // the empty-list toast.
        if (packageEventType != null) {
            if (view.getId() == R.id.missingQtyImage) {
                // Show all those packages which are not delivered.
                packageEventLogList = new ArrayList<MdmEventLogVo>();
                packageDao.open();
                List<MdmPackageVo> packages = packageDao.getAllToBeDeliveredPackages();
                for(MdmPackageVo pack: packages){
                    MdmEventLogVo eventLog = new MdmEventLogVo();
                    eventLog.setEventTrackingNumber(pack.getTrackingNumber());
                    eventLog.setEventStop(pack.getCurrentStop());
                    eventLog.setSortAreaCode(pack.getSortArea());
                    eventLog.setEventDateTime(pack.getLastScannedDateTime());
                    packageEventLogList.add(eventLog);
                }
            }
            else {
                packageEventLogList = MdmEventLogUtil.getAllPackageEventLogList(getApplicationContext(), packageEventType);
            }
        }

        // The list only decides whether to open the screen; only the event type is passed on.
        if (packageEventLogList == null || packageEventLogList.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this, MdmPackageEventListActivity.class);
            intent.putExtra("package_event_type", packageEventType);
            startActivity(intent);
        }
    }

    public void showStopDetails(View view) {
        Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                MdmStopDetailActivity.class);
        intent.putExtra("com.jalvovik.mdm.Stop", currentStop);
        // Request code 2 distinguishes the stop detail result from the package list results (100).
        startActivityForResult(intent, 2);
    }

    /**
     * Call this function from the "Clear" button press event. This will clear
     * the signature panel
     * @param view
     */
    public void clearSignature(View view) {
        // Does nothing unless the current page is the signature fragment.
        int viewPagerCurrentIndex = mViewPager.getCurrentItem();
        Fragment fragment = mCollectionPagerAdapter
                .getItem(viewPagerCurrentIndex);

        if (fragment instanceof MdmSignatureFragment) {
            MdmSignatureFragment frag = (MdmSignatureFragment) fragment;
            frag.clearSignature(view);
        }
    }

    /**
     * Here we override this function to enable the decoded data edit box
     */
    @Override
    public void enableInputFields() {
        super.enableInputFields();
        decodedData.setEnabled(true);
    }

    @Override
    public void registerThisActivityReceiver() {
        super.registerThisActivityReceiver();
    }

    @Override
    protected void onResume() {

        // Execution continues past this call, so the rest of onResume still runs.
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        super.onResume();
        // Both flags are true only between onResume and onPause.
        activityActive = true;
        MdmApplication.applicationVisible = true;

        String new_user = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previous_user = getStringPreferences(
                "previous_logged_in_user", "");

        // Here we will compare new user with previous user.
        String new_user_role = getStringPreferences("user_roles", "");
        String previous_user_role = getStringPreferences("previous_user_roles", "");
        // Fires when either the user name or the roles differ from the recorded values. Both are
        // saved before finishing so the next resume compares equal and does not finish again. When
        // no user was ever saved, both sides are "" and nothing happens.
        if (!new_user.equals(previous_user)
                || !new_user_role.equals(previous_user_role)) {
            // Save currently logged in user to previous_logged_in_user shared
            // preference.
            saveStringPreferences("previous_logged_in_user", new_user);
            // Save current logged in user_roles in the
            // previous_user_roles shared preference.
            saveStringPreferences("previous_user_roles", new_user_role);
            // Finish and ask the caller to show the main menu.
            Intent newIntent = new Intent();
            newIntent.putExtra(MdmBaseActivity.SHOW_MAIN_MENU, true);
            // Result code 0 is Activity.RESULT_CANCELED; the caller reads SHOW_MAIN_MENU from the
            // extras.
            setResult(0, newIntent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
        MdmApplication.applicationVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public MdmSortAreaVo getSortArea(String sortAreaCode) {
        MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
        sortAreaDao.open();
        return sortAreaDao.getSortArea(sortAreaCode);

    }

    /**
     * Removes end-route events for currentStop only.
     */
    public void undoEndRoute() {
        MdmEventLogUtil.deleteEndRouteEvents(this, currentStop);
    }

    public List<MdmSortAreaVo> getAllSortAreasFromSortAreaTable() {
        MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(this);
        sortAreaDao.open();
        return sortAreaDao.getAllSortAreas();
    }

    private void selectItem(int position, AdapterView<?> parent, View view) {
        if (parent != null) {
            RowItem item = (RowItem) parent.getAdapter().getItem(position);
            // Drawer entries are told apart by their icon resource id, so changing an icon changes
            // which action runs. An unknown icon launches nothing but still closes the drawer.
            if (R.drawable.price_tag == item.getImageId()) {

                // Show packages list
                Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                        MdmPackageListActivity.class);
                startActivity(intent);
            } else if (R.drawable.bluetooth_icon == item.getImageId()) {
                // Show Scanner List
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == item.getImageId()) {
                Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                        MdmAboutActivity.class);
                startActivity(intent);
            } else if (R.drawable.ic_action_refresh == item.getImageId()) {
                Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                        MdmSynchronizeActivity.class);
                startActivity(intent);
            }

            drawerList.setItemChecked(position, false);
            // The drawer stays open only for the hidden_stop entry.
            if(R.drawable.hidden_stop != item.getImageId())
            {
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after state restore keeps the toggle indicator in line with whether the drawer
        // is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);

        int viewPagerCurrentIndex = mViewPager.getCurrentItem();
        Fragment fragment = mCollectionPagerAdapter
                .getItem(viewPagerCurrentIndex);

        if (fragment instanceof MdmSignatureFragment) {
            // This reads the resources' current orientation, not newConfig. Square or undefined
            // orientations change nothing, and pages other than the signature page only update the
            // toggle.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // If signature screen appears then inform it about the view
                // configuration change and hide all the tabs
                MdmSignatureFragment frag = (MdmSignatureFragment) fragment;
                frag.onLandscapeMode();
                findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
                findViewById(R.id.nameEditText).setVisibility(View.GONE);
                findViewById(R.id.employeeEditText).setVisibility(View.GONE);

                pts.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                // Swiping between pages and the drawer stay off until portrait turns them back on.
                setSwipeable(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.syncState();
            }

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // If signature screen appears then inform it about the view
                // configuration change and show all the tabs
                MdmSignatureFragment frag = (MdmSignatureFragment) fragment;
                frag.onPortraitMode();
                findViewById(R.id.swipeScannedRelativeLayout)
                        .setVisibility(View.VISIBLE);
                // The name field reappears only when a signature is required, and the employee
                // field only when a badge is also required.
                if (signatureRequired) {
                    findViewById(R.id.nameEditText).setVisibility(View.VISIBLE);
                    if (badgeRequired) {
                        findViewById(R.id.employeeEditText).setVisibility(View.VISIBLE);
                    }
                }

                pts.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                setSwipeable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.syncState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back only closes an open drawer and otherwise
        // does nothing.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Saves a stop event without package or sort area details.
     * @param eventType
     * @param addressNameSequence
     */
    @Override
    public void saveStopEvent(int eventType, String addressNameSequence) {
        // Both overloads route into the six-argument saveStopEvent. This one passes null for the
        // sort area and driver, and the other passes them through in the last two positions.
        saveStopEvent(eventType, addressNameSequence, null, false, null, null);
    }

    /**
     * Saves a stop event with a sort area and driver but no package.
     * @param eventType
     * @param addressNameSequence
     * @param sortAreaCode
     * @param driverId
     */
    public void saveStopEvent(int eventType, String addressNameSequence,
                              String sortAreaCode, String driverId) {
        saveStopEvent(eventType, addressNameSequence, null, false, sortAreaCode, driverId);
    }
}
