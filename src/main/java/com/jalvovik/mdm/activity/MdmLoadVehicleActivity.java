/*
 * Runs the vehicle-loading screen. It hosts the load fragment, shows the current equipment and
 * route codes, and shows the unsorted-package and sort-area counts, and a side drawer offers
 * logoff, Bluetooth scanners, an about page and, on 990 and later, manifest printing. Each server
 * call is a static AsyncTask that holds the activity weakly. Its request is built from stored
 * preferences and the static user name and session id on MdmApplication, and its response is
 * checked in a fixed order: null, credential or token error, application error, then the remaining
 * status codes. Closing the vehicle can return a task id. That id is saved under "TaskId" and
 * polled every 500 ms until the task ends, and completed or declined closes leave through
 * goToStartLoadVehiclePage with an "is_vehicle_closed" result.
 */
package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.fragment.MdmLoadVehicleFragment;
import com.jalvovik.mdm.fragment.MdmLoadVehicleSummaryFragment;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.service.MdmCheckTaskService;
import com.jalvovik.mdm.service.MdmCloseVehicleService;
import com.jalvovik.mdm.service.MdmGetPackageAndSortAreaListService;
import com.jalvovik.mdm.service.MdmPrintService;
import com.jalvovik.mdm.service.MdmStartLoadVehicleService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.CloseVehicle;
import com.jalvovik.mdm.service.vo.CloseVehicleResponse;
import com.jalvovik.mdm.service.vo.GetPackageAndSortAreaList;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListResponse;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.PrintRequest;
import com.jalvovik.mdm.service.vo.PrintResponse;
import com.jalvovik.mdm.service.vo.StartLoadVehicle;
import com.jalvovik.mdm.service.vo.StartLoadVehicleResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading screen activity. It implements both fragment interaction listeners, but their callbacks
 * at the end of the class are empty, so fragments reach the activity through its public methods
 * instead.
 */
public class MdmLoadVehicleActivity extends MdmBaseActivity implements MdmLoadVehicleFragment.OnFragmentInteractionListener, MdmLoadVehicleSummaryFragment.OnFragmentInteractionListener {

    /**
     * Both tags must stay final with literal values, because doneButtonClicked uses them as switch
     * case labels, which must be compile-time constants.
     */
    private final String LOAD_VEHICLE_SUMMARY = "MdmLoadVehicleSummaryFragment";
    /**
     * Must equal MdmLoadVehicleFragment's simple class name, because onCreate adds that fragment
     * with getSimpleName() as its tag and tag checks compare against this value.
     */
    private final String LOAD_VEHICLE = "MdmLoadVehicleFragment";

    /**
     * Reassigned each time the options menu is created or prepared, so it always points at the
     * current menu's back item.
     */
    public MenuItem backMenuItem;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private String[] drawerMenuTitles;

    /**
     * Set true in onResume and false in onPause, and also set true in onCreate on API 21 and
     * later.
     */
    private boolean activityActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_load_vehicle);

        // The done button is hidden from 970 on and shown before it; when shown, its clicks are
        // routed through doneButtonClicked.
        View doneButton = findViewById(R.id.doneButton);
        if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
            doneButton.setVisibility(View.GONE);
        } else {
            doneButton.setVisibility(View.VISIBLE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.loading_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is non-null
        // here.
        getSupportActionBar().setLogo(R.drawable.ic_load_small);

        // Keep the toolbar below the status bar on Lollipop and later
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            activityActive = true;
        }

        // drawer buttons
        buildDrawerNavigation();

        // Set saved last user state in lifecycle
        saveStringPreferences("LastUserState", "OnLoad");

        // is from recovery mode
        Intent intent = getIntent();
        // isFromRecovery is an inherited field; onStart reads it to rerun the start-loading
        // request, and StartLoadVehicleTask clears it when it completes.
        if (intent.getBooleanExtra("IsFromRecovery", false)) {
            isFromRecovery = true;
        }

        // get current equipment code and route code
        setVehicleCodeAndRouteCode();

        // When recovering, the fragment gets the same IsFromRecovery flag as an argument so it can
        // adjust its own setup.
        final Fragment loadVehicleFragment = new MdmLoadVehicleFragment();
        if (isFromRecovery) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsFromRecovery", true);
            loadVehicleFragment.setArguments(bundle);
        }

        // Tapping either count requests the matching list from 960 on. LIST_TYPE must be saved
        // before the task starts, because the task reads it back from preferences both for the
        // spinner text and for the popup title.
        final TextView tvUnsortedPackageCount = (TextView) findViewById(R.id.unsortedPackageCount);
        final TextView tvSortCount = (TextView) findViewById(R.id.sortAreaCount);
        tvUnsortedPackageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                    saveStringPreferences("LIST_TYPE", "package");
                    startGetPackageAndSortAreaListTask();
                }
            }
        });

        tvSortCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                    saveStringPreferences("LIST_TYPE", "sortarea");
                    startGetPackageAndSortAreaListTask();
                }
            }
        });

        // The tag is the fragment's simple class name, matching LOAD_VEHICLE, so
        // getVisibleFragment plus the tag checks in enableInputFields, doneButtonClicked and the
        // drawer-close callback can recognise it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, loadVehicleFragment, loadVehicleFragment.getClass().getSimpleName())
                .addToBackStack(null);
        transaction.commit();

        // Initial counts come from the launching intent, and each missing extra defaults to 0.
        setVehicleLoadCounts(getIntent().getIntExtra("VEHICLE_UNSORTED_PACKAGE_LOAD_COUNT", 0), getIntent().getIntExtra("VEHICLE_SORT_AREA_LOAD_COUNT", 0));

        // Resumes polling if an earlier close left a task id in preferences; with no saved id,
        // checkTaskFinished does nothing.
        checkTaskFinished();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recovery only runs from 950 on. isFromRecovery is cleared only when StartLoadVehicleTask
        // finishes, so the flag stays set while that request is in flight.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950() && isFromRecovery) {
            runRecoveryProcess();
        }
    }

    /**
     * Both codes come from preferences and show as empty text when nothing is stored.
     */
    private void setVehicleCodeAndRouteCode() {
        String equipmentCode = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = getStringPreferences(APP_CURRENT_ROUTE_CODE, "");

        TextView routeCodeTextView = (TextView) findViewById(R.id.routeCode);
        routeCodeTextView.setText(routeCode);

        TextView equipmentCodeTextView = (TextView) findViewById(R.id.equipmentCode);
        equipmentCodeTextView.setText(equipmentCode);
    }

    /**
     * Takes boxed Integers so null totals from a server response can be passed straight in; null
     * shows as 0, e.g. (null, 3) displays "0" and "3".
     */
    public void setVehicleLoadCounts(Integer unsortedPackageCount, Integer sortCount) {
        if (unsortedPackageCount == null) {
            unsortedPackageCount = 0;
        }
        if (sortCount == null) {
            sortCount = 0;
        }

        TextView tvUnsortedPackageCount = (TextView) findViewById(R.id.unsortedPackageCount);
        tvUnsortedPackageCount.setText(Integer.toString(unsortedPackageCount));
        TextView tvSortCount = (TextView) findViewById(R.id.sortAreaCount);
        tvSortCount.setText(Integer.toString(sortCount));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it pop the
        // screen and leave with is_vehicle_closed false.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            goToStartLoadVehiclePage(false);
        }
    }

    /**
     * Starts the close-vehicle flow. A connected Bluetooth scanner is disabled while the
     * confirmation dialog is up, and goToStartLoadVehiclePage re-enables it on every exit path of
     * the dialog.
     */
    public void closeVehicle() {
        if (isBluetoothScannerSupportedInSharedPreferences()) {
            if (MdmApplication.getApplicationInstance().isScannerConnected() == true) {
                MdmApplication.getApplicationInstance().disableScanner();
            }
        }

        YesNoDialogFragment yesNoDialog = YesNoDialogFragment.newInstance();
        yesNoDialog.setTitle(getString(R.string.title_close_vehicle));
        yesNoDialog.setMessage(getString(R.string.want_to_close_vehicle));
        yesNoDialog.setMessage(getString(R.string.want_to_close_vehicle));
        yesNoDialog.setScanFlag(false);
        yesNoDialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
            @Override
            public boolean processResult(boolean result) {
                // Yes sends the close request for the stored equipment and route; no leaves the
                // screen without closing, reported as false.
                if (result) {
                    String equipmentCode = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
                    String routeCode = getStringPreferences(APP_CURRENT_ROUTE_CODE, "");
                    CloseVehicle closeVehicle = MdmDataUtil.buildCloseVehicleSoapObject(MdmApplication.userName, MdmApplication.sessionId, equipmentCode, routeCode, null,true);
                    new CloseVehicleTask(MdmLoadVehicleActivity.this).execute(closeVehicle);
                } else {
                    goToStartLoadVehiclePage(false);
                }

                return result;
            }
        });

        // The dialog is shown through the framework FragmentManager, not the support manager that
        // hosts the load fragments.
        yesNoDialog.show(this.getFragmentManager(), "yesNoDialog");
    }

    /**
     * Sends the close-vehicle request off the main thread. Holding the activity through a
     * WeakReference lets a finished activity be collected while the call is pending, so
     * onPostExecute checks that it still exists.
     */
    private static class CloseVehicleTask extends AsyncTask<CloseVehicle, Void, CloseVehicleResponse> {

        private final WeakReference<MdmLoadVehicleActivity> activityRef;

        CloseVehicleTask(MdmLoadVehicleActivity activity) {
            activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinner();
        }

        @Override
        protected CloseVehicleResponse doInBackground(CloseVehicle... params) {
            MdmCloseVehicleService service = new MdmCloseVehicleService();
            CloseVehicleResponse response = service.closeVehicle(params[0]);

            return response;
        }

        @Override
        protected void onPostExecute(final CloseVehicleResponse response) {
            // Outcomes are checked in order: a null response shows no_response; a credential or
            // token error shows the session-expired text; an application error refreshes the
            // counts and shows the first message; any other status code is handled as an accepted
            // close.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().closeSpinner();

                if (response == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");
                } else {
                    // session id or access token is invalid
                    if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                        String errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);

                        activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage, "Do Not Process Scanner");
                    } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                        List<String> errorMessages = response.getMessages();
                        // With an application error but an empty message list, nothing is shown
                        // and the counts are not refreshed.
                        if (errorMessages.size() > 0) {
                            if (response != null && response.getMdmCloseVehicleResultsVo() != null) {
                                // Counts arrive as strings; null becomes 0 and anything else goes
                                // through parseInt, so "12" becomes 12. The unsorted count is
                                // passed first, matching setVehicleLoadCounts' parameter order.
                                int numberOfSortAreas = response.getMdmCloseVehicleResultsVo().getNumberOfSortAreas() == null ? 0 : Integer.parseInt(response.getMdmCloseVehicleResultsVo().getNumberOfSortAreas());
                                int numberOfUnsortedPackages = response.getMdmCloseVehicleResultsVo().getNumberOfUnsortedPackages() == null ? 0 : Integer.parseInt(response.getMdmCloseVehicleResultsVo().getNumberOfUnsortedPackages());
                                activityRef.get().setVehicleLoadCounts(numberOfUnsortedPackages, numberOfSortAreas);
                            }
                            activityRef.get().showErrorMessage(errorMessages.get(0), "Do Not Process Scanner");
                        }
                    } else {
                        if (response != null && response.getMdmCloseVehicleResultsVo() != null) {
                            String taskId = response.getMdmCloseVehicleResultsVo().getTaskId();
                            // A non-empty task id means the close is still being processed: the id
                            // is saved so polling survives a restart, and the first check runs 500
                            // ms later on the main looper. No id means the vehicle is already
                            // closed, so the id is cleared and the screen returns true.
                            if (taskId != null && !taskId.isEmpty()) {
                                activityRef.get().saveStringPreferences("TaskId", taskId);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may be gone by the time the delayed
                                        // runnable fires, so the weak reference is read and
                                        // checked again.
                                        MdmLoadVehicleActivity activity = activityRef.get();
                                        if (activity != null) {
                                            activity.checkTaskFinished();
                                        }
                                    }
                                }, 500L);
                            } else {
                                activityRef.get().saveStringPreferences("TaskId", null);
                                activityRef.get().goToStartLoadVehiclePage(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls the close task's progress once per execution; onPostExecute schedules the next poll,
     * so the chain continues until a terminal status or an error.
     */
    private static class CheckTaskAsyncTask extends AsyncTask<CheckTask, Void, MdmCheckTaskResponse> {

        /**
         * A no-argument Handler binds to the constructing thread's looper. Every construction
         * happens in checkTaskFinished, which runs from onCreate or from runnables posted to the
         * main looper, so the next poll is posted back to the main thread.
         */
        private Handler mHandler = new Handler();
        private final WeakReference<MdmLoadVehicleActivity> activityRef;

        CheckTaskAsyncTask(MdmLoadVehicleActivity activity) {
            activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        @Override
        protected MdmCheckTaskResponse doInBackground(CheckTask... params) {
            MdmCheckTaskService service = new MdmCheckTaskService();
            MdmCheckTaskResponse response = service.checkTask(params[0]);
            // The percentage arrives as a string. If it is below 100 and no progress dialog is
            // showing, one is opened at 0 with msg_processing; for example "40" opens it, while
            // "100" does not.
            if (response != null && response.getCheckTaskResults() != null) {
                int percentage = Integer.parseInt(response.getCheckTaskResults().getPercentageComplete());
                if ((activityRef.get().bgProgressDialog == null || !activityRef.get().bgProgressDialog.isShowing()) && (percentage < 100)) {
                    activityRef.get().showProgressDialog(0, activityRef.get().getString(R.string.msg_processing));
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(final MdmCheckTaskResponse response) {
            super.onPostExecute(response);

            // Every error branch closes or dismisses the progress dialog before showing its
            // message, so the poll loop never leaves a dialog up after it stops.
            if (activityRef != null && activityRef.get() != null) {
                if (response == null) {
                    activityRef.get().closeProgressDialog();
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");
                }
                // session id or access token is invalid
                else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);

                    activityRef.get().closeProgressDialog();
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage, "Do Not Process Scanner");
                } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                    List<String> errorMessages = response.getMessages();
                    if (errorMessages.size() > 0) {
                        activityRef.get().closeProgressDialog();
                        activityRef.get().showErrorMessage(errorMessages.get(0), "Do Not Process Scanner");
                    }
                } else if (!response.getStatus().getCode().equals(MdmMessageResponse.SUCCESS)) {
                    List<String> errorMessages = response.getMessages();
                    if (errorMessages.size() > 0) {
                        activityRef.get().dismissProgressDialog();
                        activityRef.get().showErrorMessage(response.getStatus().getCode() + errorMessages.get(0), "Do Not Process Scanner");
                    }
                } else {
                    MdmCheckTaskResultsVo taskResults = response.getCheckTaskResults();
                    // Task status "5" ends polling as a closed vehicle: the dialog closes, the
                    // saved id is cleared and the screen returns true.
                    if (taskResults != null && "5".equals(taskResults.getTaskStatus())) {
                        activityRef.get().closeProgressDialog();
                        activityRef.get().saveStringPreferences("TaskId", null);
                        activityRef.get().goToStartLoadVehiclePage(true);
                    } else if (taskResults != null && "4".equals(taskResults.getTaskStatus())) {
                        activityRef.get().closeProgressDialog();
                        activityRef.get().saveStringPreferences("TaskId", null);
                        List<String> errorMessages = response.getMessages();
                        if (errorMessages.size() > 0) {
                            activityRef.get().showErrorMessage(errorMessages.get(0), "Do Not Process Scanner");
                        }
                    } else {
                        // Any other status updates the dialog with the reported percentage, e.g.
                        // "60" shows 60, and schedules another check 500 ms later.
                        int percentage = Integer.parseInt(response.getCheckTaskResults().getPercentageComplete());
                        activityRef.get().showProgressDialog(percentage);

                        // Delay and poll
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MdmLoadVehicleActivity activity = activityRef.get();
                                if (activity != null) {
                                    activity.checkTaskFinished();
                                }
                            }
                        }, 500L);
                    }
                }
            }
        }
    }

    /**
     * Reads the pending task id; an empty value means nothing to poll. The request carries the
     * static user name and session id current at call time.
     */
    private void checkTaskFinished() {
        String taskId = getStringPreferences("TaskId", "");
        if (!taskId.isEmpty()) {
            CheckTask checkTask = MdmDataUtil.buildCheckTaskSoapObject(MdmApplication.userName,
                    MdmApplication.sessionId, taskId);
            new CheckTaskAsyncTask(MdmLoadVehicleActivity.this).execute(checkTask);
        }
    }

    /**
     * Shared exit for the loading screen: re-enables the scanner that closeVehicle may have
     * disabled, calls the inherited resetRecovery, and finishes with RESULT_OK. is_vehicle_closed
     * is true only after a close with no task id or a task reaching status "5".
     */
    public void goToStartLoadVehiclePage(boolean result) {
        MdmApplication.getApplicationInstance().enableScanner();
        resetRecovery();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("is_vehicle_closed", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.backMenuItem = menu.findItem(R.id.action_back);
        this.backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.backMenuItem.setVisible(true);
        this.backMenuItem.setIcon(R.drawable.ic_action_back);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item is not consumed here; the event still goes to the drawer toggle and then
        // to the base class.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        // Kept so other code can reach the back item before onPrepareOptionsMenu first runs.
        this.backMenuItem = menu.findItem(R.id.action_back);

        return super.onCreateOptionsMenu(menu);
    }

    private void buildDrawerNavigation() {
        // From 990 on, the title array that includes printing is used. Titles and iconIds are
        // paired by index in the loop below, so each title array must be no longer than its icon
        // array.
        drawerMenuTitles = getResources().getStringArray(R.array.loading_drawer_menu);
        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
            drawerMenuTitles = getResources().getStringArray(R.array.loading_print_drawer_menu);
        }

        // Set the drawer
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_mdm_load_vehicle);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // Add header
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with no parent, because addHeaderView attaches it to the list.
        View head = layoutInflater.inflate(R.layout.nav_header, null);

        // Clicks on the header do nothing
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Show the last logged in user name in the header
        TextView logInUserNamePref = (TextView) head.findViewById(R.id.txt_userName);
        String testUserName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        logInUserNamePref.setText(testUserName);

        drawerList.addHeaderView(head); // The header stays at the top of the list

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ArrayList<RowItem> navItems = new ArrayList<RowItem>(drawerMenuTitles.length);
        // Three icons normally and four with the printer on 990 and later. selectItem dispatches
        // on these icon ids, not positions, so each title's action follows its icon.
        int[] iconIds = {R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};
        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
            iconIds = new int[]{R.drawable.remove_icon, R.drawable.printer_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};
        }

        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem rowItem = new RowItem();
            rowItem.setTitle(drawerMenuTitles[i]);
            rowItem.setImageId(iconIds[i]);
            navItems.add(rowItem);
        }
        // drawer adapter
        DrawerNavigationAdapter adapterList = new DrawerNavigationAdapter(this,
                R.layout.drawer_list_item, navItems);
        drawerList.setAdapter(adapterList);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Links the drawer to the action bar's home button. Each settle refreshes the menu and
        // swaps the status bar colour: the loading colour when closed, the main colour when open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                syncState();
                Fragment visibleFragment = getVisibleFragment();
                // When the load fragment is visible after the drawer closes, the soft input is set
                // up again and focus returns to the tracking-number field so scanning can
                // continue.
                if (visibleFragment != null && LOAD_VEHICLE.equals(visibleFragment.getTag())) {
                    setupSoftInput();
                    View trackingNumberView = findViewById(R.id.trackingNumber);
                    trackingNumberView.requestFocus();
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(
                            ContextCompat.getColor(getApplicationContext(),
                                    R.color.loading_colorPrimaryDark));
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                syncState();
                if (Build.VERSION.SDK_INT >= 21) {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(
                            ContextCompat.getColor(getApplicationContext(),
                                    R.color.main_colorPrimaryDark));
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Show the Up button in the action bar.
        if (getSupportActionBar() != null) {
            // Enables the home button that the toggle uses to open and close the drawer.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

    }

    /**
     * Forwards list clicks to selectItem with the adapter view, which includes the header row.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }

    }

    /**
     * Resolves the clicked row through the adapter's own getItem, which accounts for the header
     * row, and picks the action by the row's icon id. The row is unchecked and the drawer is
     * closed even when no action matched.
     */
    private void selectItem(int position, AdapterView<?> parent) {
        if (parent != null) {
            RowItem selectedCard = (RowItem) parent.getAdapter().getItem(position);

            if (R.drawable.bluetooth_icon == selectedCard.getImageId()) {
                showBluetoothScanners();
            } else if (R.drawable.info_icon == selectedCard.getImageId()) {
                Intent goToAboutActivityIntent = new Intent(getBaseContext(), MdmAboutActivity.class);
                startActivity(goToAboutActivityIntent);
            } else if (R.drawable.remove_icon == selectedCard.getImageId()) {
                logoffAccount();
            } else if (R.drawable.printer_icon == selectedCard.getImageId()) {
                printManifest();
            }
        }

        // Clear the selection and close the drawer
        drawerList.setItemChecked(position, false);

        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Builds the print request from the stored equipment and route codes and the static
     * credentials.
     */
    private void printManifest() {
        String equipmentCode = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = getStringPreferences(APP_CURRENT_ROUTE_CODE, "");
        PrintRequest printRequest = MdmDataUtil.buildPrintRequestSoapObject(MdmApplication.userName, MdmApplication.sessionId, equipmentCode, routeCode);

        new PrintManifestAsyncTask(this).execute(printRequest);
    }

    /**
     * Sends the manifest print request under a spinner dialog. Success shows a confirmation
     * message; any status code not handled by the branches shown closes the spinner without a
     * message.
     */
    private static class PrintManifestAsyncTask extends AsyncTask<PrintRequest, Void, PrintResponse> {
        private final WeakReference<MdmLoadVehicleActivity> activityRef;

        public PrintManifestAsyncTask(MdmLoadVehicleActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.msg_processing));
        }

        @Override
        protected PrintResponse doInBackground(PrintRequest... params) {
            MdmPrintService service = new MdmPrintService();
            PrintResponse response = service.print(params[0]);

            return response;
        }

        @Override
        protected void onPostExecute(PrintResponse response) {
            super.onPostExecute(response);
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().closeSpinner();

                if (response == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");
                } // session id or access token is invalid
                else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);

                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage, "Do Not Process Scanner");
                } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                    List<String> errorMessages = response.getMessages();
                    if (errorMessages.size() > 0) {
                        activityRef.get().closeProgressDialog();
                        activityRef.get().showErrorMessage(errorMessages.get(0), "Do Not Process Scanner");
                    }
                } else if (response.getStatus().getCode().equals(MdmMessageResponse.SUCCESS)) {
                    activityRef.get().showInformationMessage(activityRef.get().getString(R.string.print_manifest), activityRef.get().getString(R.string.print_manifest_request_sent));
                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs after state restoration so the drawer indicator matches whether the drawer was
        // left open. buildDrawerNavigation in onCreate must already have created the toggle.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes the configuration change to the toggle so the drawer indicator redraws for the
        // new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void enableInputFields() {
        super.enableInputFields();

        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment.getTag().equals(LOAD_VEHICLE)) {
            ((MdmLoadVehicleFragment) visibleFragment).enableAllInputFields();
        }

    }

    @Override
    public void registerThisActivityReceiver() {
        super.registerThisActivityReceiver();
    }

    /* Restore the session if needed and restart vehicle loading */
    private void runRecoveryProcess() {
        // A token is requested only when both the user name and the session id are missing. The
        // start request is sent right after in either case, with whatever credentials
        // MdmApplication holds at that moment.
        if ((MdmApplication.userName == null || "".equals(MdmApplication.userName)) && (MdmApplication.sessionId == null || "".equals(MdmApplication.sessionId))) {
            getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
        }

        executeStartLoadVehicleTask();
    }

    /* Execute start load vehicle */
    public void executeStartLoadVehicleTask() {
        // Also public so other classes can trigger the request; it uses the stored equipment and
        // route codes.
        String equipmentCode = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = getStringPreferences(APP_CURRENT_ROUTE_CODE, "");
        StartLoadVehicle startLoadVehicle =
                MdmDataUtil
                        .buildStartLoadVehicleSoapObject(
                                MdmApplication.userName,
                                MdmApplication.sessionId,
                                equipmentCode,
                                routeCode,
                                null);
        new StartLoadVehicleTask(MdmLoadVehicleActivity.this).execute(startLoadVehicle);
    }

    /**
     * Restarts vehicle loading on the server, used by recovery. In demo mode the call is skipped
     * and null is returned, which onPostExecute reports as no_response.
     */
    private static class StartLoadVehicleTask extends AsyncTask<StartLoadVehicle, Void, StartLoadVehicleResponse> {
        private final WeakReference<MdmLoadVehicleActivity> activityRef;

        StartLoadVehicleTask(MdmLoadVehicleActivity activity) {
            activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        @Override
        protected StartLoadVehicleResponse doInBackground(StartLoadVehicle... params) {
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            MdmStartLoadVehicleService service = new MdmStartLoadVehicleService();
            StartLoadVehicleResponse response = service.startLoadVehicle(params[0]);
            return response;
        }

        @Override
        protected void onPostExecute(final StartLoadVehicleResponse response) {
            super.onPostExecute(response);
            if (activityRef != null && activityRef.get() != null) {
                if (response == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                }
                // session id or access token is invalid
                else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage);
                } else if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                    // All application error messages are joined, each followed by a space, e.g.
                    // ["A", "B"] becomes "A B ".
                    StringBuilder errorMessagesBuilder = new StringBuilder();
                    if (response.getMessages() != null) {
                        for (String errorMessage : response.getMessages()) {
                            errorMessagesBuilder.append(errorMessage);
                            errorMessagesBuilder.append(" ");
                        }
                    }
                    activityRef.get().showErrorMessage(errorMessagesBuilder.toString());
                } else {
                    response.getTotalPackages();
                    response.getTotalWeightLbs();
                    // On success, the unsorted and sort-area totals from the response replace the
                    // displayed counts.
                    activityRef.get().setVehicleLoadCounts(response.getTotalUnsortedPackages(), response.getTotalSortAreas());
                }

                // set is from recovery to false
                activityRef.get().isFromRecovery = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        MdmApplication.applicationVisible = true;

        String lastUserName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousLoggedInUserName = getStringPreferences("previous_logged_in_user", "");
        String lastUserRolesInstr = getStringPreferences("user_roles", "");
        String previousRolesInstr = getStringPreferences("previous_user_roles", "");
        if (!lastUserName.equals(previousLoggedInUserName) || !lastUserRolesInstr.equals(previousRolesInstr)) {
            saveStringPreferences("previous_logged_in_user", lastUserName);
            saveStringPreferences("previous_user_roles", lastUserRolesInstr);
            resetRecovery();
            Intent goMainMenuIntent = new Intent(this, MdmMainMenuActivity.class);
            startActivity(goMainMenuIntent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Marks the app as not visible while this screen is paused; onResume sets it back.
        super.onPause();
        activityActive = false;
        MdmApplication.applicationVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handler for the done button. The action depends on which fragment is visible: each known tag
     * forwards to that fragment's doneButtonClicked, and an unknown tag is only logged.
     */
    public void doneButtonClicked(View view) {
        Fragment currentFragment = getVisibleFragment();
        if (currentFragment != null) {
            switch (getVisibleFragment().getTag()) {
                case LOAD_VEHICLE:
                    MdmLoadVehicleFragment vehicleFragment = (MdmLoadVehicleFragment) currentFragment;
                    vehicleFragment.doneButtonClicked();
                    break;
                case LOAD_VEHICLE_SUMMARY:
                    // The summary fragment is looked up again by tag; it is the same fragment that
                    // passed the visibility check.
                    MdmLoadVehicleSummaryFragment vehicleSummaryFragment = (MdmLoadVehicleSummaryFragment) getSupportFragmentManager().findFragmentByTag(LOAD_VEHICLE_SUMMARY);
                    vehicleSummaryFragment.doneButtonClicked();
                    break;
                default:
                    Log.e(TAG, "Something must be wrong!");
                    break;
            }
        }
    }

    @Override
    public void onLoadVehicleFragmentInteraction(String text) {
    }

    @Override
    public void onLoadVehicleSummaryFragmentInteraction(String text) {
    }

    /**
     * Get current fragment
     *
     * @return fragment
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }

        return null;
    }

    // Multi-package mode: request the package or sort area list of the current equipment
    private void startGetPackageAndSortAreaListTask() {
        // Requests the list selected by LIST_TYPE for the current equipment, with "equipment"
        // passed as the fifth argument.
        String equipCode = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
        String listType = getStringPreferences("LIST_TYPE", "");
        GetPackageAndSortAreaList packageAndSortAreaList =  MdmDataUtil.buildGetPackageListAndSortAreaObject(MdmApplication.userName, MdmApplication.sessionId,
                equipCode, listType, "equipment");
        new GetPackageAndSortAreaListTask(MdmLoadVehicleActivity.this).execute(packageAndSortAreaList);
    }

    /**
     * Fetches the package or sort-area list and shows it in a popup. LIST_TYPE is read again in
     * onPreExecute and onPostExecute, so both should use the value saved before the task started.
     * Demo mode skips the call and returns null.
     */
    private static class GetPackageAndSortAreaListTask extends AsyncTask<GetPackageAndSortAreaList, Void, MdmGetPackageAndSortAreaListResponse> {
        private final WeakReference<MdmLoadVehicleActivity> activityRef;

        GetPackageAndSortAreaListTask(MdmLoadVehicleActivity activity) {
            activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        @Override
        protected MdmGetPackageAndSortAreaListResponse doInBackground(GetPackageAndSortAreaList... params) {
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            MdmGetPackageAndSortAreaListService service = new MdmGetPackageAndSortAreaListService();
            MdmGetPackageAndSortAreaListResponse response = service.getPackageAndSortAreaList(params[0]);

            return response;
        }

        @Override
        protected void onPreExecute() {
            // The spinner text matches the list type: package, sort area, or empty text for any
            // other value.
            String listType = activityRef.get().getStringPreferences("LIST_TYPE", "");
            if (listType.equals("package")) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.get_package_list));
            } else if (listType.equals("sortarea")) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.get_sortarea_list));
            } else {
                activityRef.get().showSpinnerDialog("");
            }
        }
        @Override
        protected void onPostExecute(final MdmGetPackageAndSortAreaListResponse response) {
            super.onPostExecute(response);

            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().closeSpinner();
                if (response == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                }
                // session id or access token is invalid
                else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage);
                } else if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                    StringBuilder errorMessagesBuilder = new StringBuilder();
                    if (response.getMessages() != null) {
                        for (String errorMessage : response.getMessages()) {
                            errorMessagesBuilder.append(errorMessage);
                            errorMessagesBuilder.append(" ");
                        }
                    }
                    // Unlike StartLoadVehicleTask, the joined application error messages go
                    // through showTaskErrorMessage together with the status code.
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessagesBuilder.toString());
                } else {
                    // Each entry contributes its tracking number or sort-area code. An absent or
                    // empty list still opens the popup, with no rows.
                    ArrayList<String> dataToShow = new ArrayList<String>();
                    if (response != null && response.getGetPackageAndSortAreaListResult() != null) {
                        MdmGetPackageAndSortAreaListResultsVo result = response.getGetPackageAndSortAreaListResult();
                        MdmGetPackageAndSortAreaListVo[] packageAndSortList = null;
                        if (result.getPackageOrSortAreaListData() != null && result.getPackageOrSortAreaListData().length > 0) {
                            packageAndSortList = result.getPackageOrSortAreaListData();
                            for (MdmGetPackageAndSortAreaListVo item : packageAndSortList) {
                                dataToShow.add(item.getTrackingNumberOrSortAreaCode());
                            }
                        }

                        // The title stays empty when LIST_TYPE is neither "package" nor
                        // "sortarea".
                        String popUpWindowTitle = "";
                        if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("package")) {
                            popUpWindowTitle = activityRef.get().getString(R.string.popup_package_heading);
                        }
                        if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("sortarea")) {
                            popUpWindowTitle = activityRef.get().getString(R.string.popup_sortarea_heading);
                        }

                        activityRef.get().closeSpinner();
                        // The popup is anchored to the fragment container and filled from the
                        // collected rows.
                        activityRef.get().showPopUpWindow(R.id.fragment_container, popUpWindowTitle, R.layout.activity_loading_pop_up, dataToShow);

                    } else {
                    	// A success status with no result object is reported like a missing
                    	// response.
                    	activityRef.get().dismissSpinnerDialog();
                        activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                    }
                }
            }
        }
    }
}
