/*
 * Lets an operator start loading a vehicle by entering an equipment code and a route code, or by
 * picking a tile from a grid of vehicle loads. onStart builds an empty two-column grid and runs
 * VehicleLoadDataTask, which swaps in a MdmVehicleLoadAdapter built from the service response.
 * actionGo reads the two fields, or the values restored from preferences during recovery, and runs
 * StartLoadVehicleTask. On success that task stores the package and sort-area counts and calls
 * finishStartLoadVehicle, which saves route and vehicle and opens MdmLoadVehicleActivity for a
 * result. Both tasks hold the activity through a WeakReference and update its fields from
 * onPostExecute.
 */
package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmVehicleLoadAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.service.MdmGetVehicleLoadDataService;
import com.jalvovik.mdm.service.MdmStartLoadVehicleService;
import com.jalvovik.mdm.service.vo.GetVehicleLoadData;
import com.jalvovik.mdm.service.vo.GetVehicleLoadDataResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmVehicleLoadDataResultsVo;
import com.jalvovik.mdm.service.vo.MdmVehicleLoadVo;
import com.jalvovik.mdm.service.vo.MdmVehicleStopVo;
import com.jalvovik.mdm.service.vo.StartLoadVehicle;
import com.jalvovik.mdm.service.vo.StartLoadVehicleResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmDemoDataReader;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity to start vehicle load.
 */
public class MdmStartLoadVehicleActivity extends MdmBaseActivity {

    /**
     * Request code for the load screen; onActivityResult only acts on results that carry this
     * code.
     */
    private static final int LOAD_VEHICLE = 1;
    private EditText vehicleEditText;
    private EditText routeCodeEditText;
    /**
     * Points at whichever of the two fields last gained focus. setupEncodedData sets it to
     * vehicleEditText, so it is not null by the time onResume calls requestFocus on it.
     */
    private EditText decodedData = null;

    /**
     * Set to true in onCreate and onResume and to false in onPause, so it follows whether the
     * screen is in the foreground.
     */
    private boolean activityActive = false;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private String[] drawerMenuTitles;
    private ProgressBar tileProgressBar;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private MenuItem backMenuItem;

    // Keeps track of last scan.
    String route = null;
    /**
     * Filled from the fields in actionGo, or from preferences in the recovery path of onCreate.
     * Both the tile request and the start-load request send these values.
     */
    String vehicle = null;
    /**
     * Passed unchanged as the stop argument to buildStartLoadVehicleSoapObject.
     */
    String currentStop = null;

    /**
     * Set from a successful start-load response and sent to MdmLoadVehicleActivity as intent
     * extras. They stay at 0 on the demo path, which never runs the task.
     */
    private int currentStartLoadUnsortedPackages = 0;
    private int currentStartLoadSortAreas = 0;

    /**
     * Replaced on each successful tile fetch; until then the grid shows the empty adapter set in
     * buildRecyclerView.
     */
    private MdmVehicleLoadAdapter mVehicleLoadAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stores the last time actionGo was accepted
     */
    private long mLastClickTime = 0;

    /**
     * Defines the threshold in which prevent the
     * user from selection events
     */
    public int clickThreshold = 1000;

    /**
     * The order matters. The drawer must exist before onPostCreate syncs drawerToggle, and
     * setupEncodedData needs both EditText fields already looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_start_load_vehicle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.loading_toolbar);
        setSupportActionBar(toolbar);
        // Enable the action bar to have the mdm image as a logo
        getSupportActionBar().setLogo(R.drawable.ic_load_small);

        // Pads the top of the toolbar by the height returned from getStatusBarHeight, on API 21
        // and above only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // A pull-to-refresh re-runs the tile fetch with the current vehicle and route. The task's
        // onPostExecute clears the spinner.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                executeVehicleLoadDataTask();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.loading_accent, R.color.loading_colorPrimaryLight, R.color.loading_colorPrimary, R.color.loading_colorPrimaryDark);

        buildDrawerNavigation();

        // Recover the last vehicle or route entered if
        // the activity is loaded after a crash recovery
        // attempt.
        Intent intent = getIntent();
        // The recovery path only runs when the launching intent carries IsFromRecovery set to
        // true; a normal launch starts with route and vehicle as null.
        boolean isRecovery = intent.getBooleanExtra("IsFromRecovery", false);
        if (isRecovery) {
            route = getStringPreferences(APP_CURRENT_ROUTE_CODE, "");
            vehicle = getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
            String lastUserState = getStringPreferences("LastUserState", "");
            // Only a saved state of exactly OnLoad replays the start. onStart of this screen
            // writes OnLoadStart, which does not match.
            if (lastUserState.equals("OnLoad")) {
                // We need to modify the execution path for a recovery.
                isFromRecovery = true;
                // This runs before the fields are looked up, so the inherited isFromRecovery flag
                // makes actionGo use the restored route and vehicle. The null checks on
                // vehicleEditText in actionGo and finishStartLoadVehicle cover this early call.
                actionGo(null);
            }
        }

        activityActive = true;

        // The vehicle field gets focus first, so a scan or keyboard entry lands there.
        vehicleEditText = (EditText) (findViewById(R.id.vehicleEditText));
        vehicleEditText.requestFocus();
        routeCodeEditText = (EditText) (findViewById(R.id.routeCodeEditText));
        tileProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Set up encoded text listener
        setupEncodedData();
    }

    /**
     * The back item is shown only while the SaveMainMenuDisplayFlag-IsMenuShown preference is
     * true, which is the default. This matches onBackPressed, which only leaves the screen under
     * the same flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Show the back button only when the main menu is shown.
        boolean isMainMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (isMainMenuShown) {
            backMenuItem.setVisible(true);
        } else {
            backMenuItem.setVisible(false);
        }

        backMenuItem.setIcon(R.drawable.ic_action_back);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After the back item is handled, the item still passes to drawerToggle, which claims the home
     * button taps that open the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Add an action to return back to the Main Menu
        // when that button is selected.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }


        // Handle your other action bar items...
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Keeps a reference to the back item; onPrepareOptionsMenu looks it up again each time the
     * menu is prepared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = menu.findItem(R.id.action_back);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * syncState runs after the saved state is restored, so the toggle icon matches whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * LastUserState is written before any work, so a crash during start-up leaves OnLoadStart as
     * the saved state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Set the String for the last state of the device, in case
        // that it crashes or the app is shutdown unexpectedly.
        saveStringPreferences("LastUserState", "OnLoadStart");

        // The load permission preference defaults to false, so without an explicit grant the
        // screen closes at the end of onStart.
        boolean isVehicClosePermAllowed = getBoolPreferences("SaveLoadPermission-IsAllowed", false);

        // Setup RecyclerView
        buildRecyclerView();

        // Load Vehicle Data
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            // The tile fetch starts before the finish check below. If finish runs, onPostExecute
            // still checks that the activity reference is alive before touching views.
            executeVehicleLoadDataTask();
        }

        // Finish on older versions of MDM or without the load permission.
        if (!MdmVersionUtil.isGreaterThanOrEqualTo950() || !isVehicClosePermAllowed) {
            finish();
        }

    }

    // ASYNC task to run webservice call
    /**
     * Loads the vehicle tiles in the background.
     */
    private static class VehicleLoadDataTask
            extends AsyncTask<GetVehicleLoadData, Void, GetVehicleLoadDataResponse> {

        /**
         * A weak reference, so a pending request does not keep a finished activity in memory.
         */
        private final WeakReference<MdmStartLoadVehicleActivity> activityRef;

        VehicleLoadDataTask(MdmStartLoadVehicleActivity context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        protected GetVehicleLoadDataResponse doInBackground(GetVehicleLoadData... params) {
            // In demo mode no service call is made. The null result then shows as a no-response
            // error in onPostExecute.
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            MdmGetVehicleLoadDataService vehicleLoadDataService = new MdmGetVehicleLoadDataService();
            return vehicleLoadDataService.getVehicleLoadData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // While this bar is visible, the route field's editor action ignores Go and Enter, so
            // a start cannot begin during a tile fetch.
            activityRef.get().tileProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(GetVehicleLoadDataResponse response) {
            super.onPostExecute(response);

            if ((activityRef != null) && (activityRef.get() != null)) {
                activityRef.get().tileProgressBar.setVisibility(View.GONE);

                if (response == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else {
                    // Expired credentials and invalid tokens both get the session-expired text
                    // plus a prompt to log in again, passed with the status code to
                    // showTaskErrorMessage.
                    if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                            || (MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode()))) {
                        String msg = activityRef.get().getString(R.string.session_expired) + " "
                                + activityRef.get().getString(R.string.action_log_again);
                        activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), msg);
                    } else {
                        if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                            // Joins the server messages with a trailing space after each one. For
                            // example, messages A and B give "A B ". A null list gives an empty
                            // message.
                            StringBuilder sb = new StringBuilder();
                            if (response.getMessages() != null) {
                                for (String str : response.getMessages()) {
                                    sb.append(str);
                                    sb.append(" ");
                                }
                            }
                            activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), sb.toString());
                        } else {
                            // Process the response from here
                            MdmVehicleLoadDataResultsVo vehicleLoadDataResults = response.getVehicleLoadDataResults();
                            if (vehicleLoadDataResults != null) {
                                List<MdmVehicleLoadVo> vehicleLoadDataList = vehicleLoadDataResults.getVehicleLoadData();
                                if (vehicleLoadDataList != null) {
                                    // A fresh adapter replaces the empty one or the previous list
                                    // on every successful fetch. A null list leaves the grid as it
                                    // was.
                                    activityRef.get().mVehicleLoadAdapter = new MdmVehicleLoadAdapter(activityRef.get(), vehicleLoadDataList);
                                    activityRef.get().mRecyclerView.setAdapter(activityRef.get().mVehicleLoadAdapter);
                                }
                                if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                                    // Both the default and the current touch mode are set from the
                                    // response's default. setVehicleLoadTileInfo reads the touch
                                    // mode later to decide whether tapping a tile starts a load.
                                    activityRef.get().setDefaultTouchModeInSharedPreferences(Integer.valueOf(response.getDefaultTouchMode()));
                                    activityRef.get().setTouchModeInSharedPreferences(Integer.valueOf(response.getDefaultTouchMode()));
                                }
                            }
                        }
                    }

                }

                // Dismiss the refresh icon
                if (activityRef.get().mSwipeRefreshLayout.isRefreshing()) {
                    // Reached on every response path while the activity exists, so a
                    // pull-to-refresh spinner never stays on after a reply or an error.
                    activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Launch call to web service to retrieve vehicle load data
     */
    private void executeVehicleLoadDataTask() {
        // Sends the last vehicle and route held by the activity. These are null before the first
        // actionGo or recovery and are passed on as they are.
        GetVehicleLoadData vehicleLoadDataVo = MdmDataUtil.buildGetVehicleLoadDataSoapObject(MdmApplication.userName, MdmApplication.sessionId,
                vehicle, route);

        VehicleLoadDataTask mVehicDataTask = new VehicleLoadDataTask(this);

        mVehicDataTask.execute(vehicleLoadDataVo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Titles come from a string array and are paired by index with the three icons below. The
     * array must have at most three entries, or menuIconArray[i] goes out of bounds.
     */
    private void buildDrawerNavigation() {

        drawerMenuTitles = getResources().getStringArray(R.array.loading_drawer_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // Insert Navigation Header
        View navigationHeaderView = getLayoutInflater().inflate(R.layout.nav_header, null, false);

        // Need to set a click listener to avoid clicking "through" the header.
        navigationHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Do nothing
            }

        });

        TextView txtUserName = (TextView) navigationHeaderView.findViewById(R.id.txt_userName);
        txtUserName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

        drawerList.addHeaderView(navigationHeaderView);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // selectItem picks the action by matching this icon id, not by position, so the icon
        // paired with a title decides what that title does.
        final int[] menuIconArray = new int[]{R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};

        List<RowItem> mDrawerItems = new ArrayList<>(drawerMenuTitles.length);
        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(menuIconArray[i]);
            mDrawerItems.add(item);
        }

        DrawerNavigationAdapter navigationAdapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, mDrawerItems);
        drawerList.setAdapter(navigationAdapter);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Both callbacks refresh the options menu and resync the toggle icon. On close, the soft
        // input is set up again and focus returns to the vehicle field.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {

                super.onDrawerClosed(view);

                // Refresh the options menu
                invalidateOptionsMenu();
                syncState();

                // Set the last location of input
                setupSoftInput();

                vehicleEditText.requestFocus();
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Refresh the options menu
                invalidateOptionsMenu();
                syncState();
            }
        };

        // Set the drawer toggle as the DrawerListener.
        drawerLayout.setDrawerListener(drawerToggle);
        // These calls make the home button act as the drawer toggle, together with
        // onOptionsItemSelected passing items to drawerToggle.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Sync the toggle indicator.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /*
     * Drawer item click listener
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }
    }

    /**
     * Handles a drawer item selection
     */
    private void selectItem(int position, AdapterView<?> parent) {

        // Handle Drawer Clicks
        if (parent != null) {
            RowItem item = (RowItem) parent.getAdapter().getItem(position);

            // The bluetooth icon opens the scanner list, the info icon opens the about screen, and
            // the remove icon logs off. Any other icon only closes the drawer.
            if (R.drawable.bluetooth_icon == item.getImageId()) {
                showBluetoothScanners();
            } else if (R.drawable.info_icon == item.getImageId()) {
                startActivity(new Intent(MdmStartLoadVehicleActivity.this, MdmAboutActivity.class));
            } else if (R.drawable.remove_icon == item.getImageId()) {
                logoffAccount();
            }
        }

        // Clear the selection and close the drawer
        drawerList.setItemChecked(position, false);

        drawerLayout.closeDrawer(drawerList);

    }

    /**
     * Action to configure edittext
     */
    private void setupEncodedData() {

        // AllCaps upper-cases typed or scanned text as it is entered, so both codes reach the
        // requests in upper case.
        vehicleEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        vehicleEditText.setFocusableInTouchMode(true);
        decodedData = vehicleEditText;

        routeCodeEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Each field records itself in decodedData when it gains focus, so the field the user was
        // last in is the one refocused later.
        vehicleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    decodedData = (EditText) v;
                }
            }
        });

        vehicleEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                View v = findViewById(R.id.vehicleLabelTextView);

                // The label is made INVISIBLE, not GONE, so it keeps its space and the layout does
                // not shift as text appears or is cleared.
                if (s.length() > 0) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        routeCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    decodedData = (EditText) v;
                }
            }
        });

        routeCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                View v = findViewById(R.id.routeCodeLabelTextView);

                if (s.length() > 0) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Only the route field starts a load from the keyboard, so the vehicle must be filled
        // before Go or Enter is pressed in the route field.
        routeCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
                if (pb.getVisibility() == View.GONE) {
                    // Accepts the IME Go action, or a hardware Enter on key-up only, so one key
                    // press does not fire twice for down and up.
                    if (actionId == EditorInfo.IME_ACTION_GO
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                        // Data is entered from keyboard
                        if (getTouchModeInSharedPreferences() == 1) {
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        } else {
                            if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                                dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                            }
                        }

                        // The keyboard is hidden unless the camera scanner is on; in that case
                        // enableInputFields shows it again later.
                        if (!isCameraScannerEnabled) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        // Disable fields after data entry is successful
                        vehicleEditText.setEnabled(false);
                        routeCodeEditText.setEnabled(false);

                        actionGo(v);

                    }

                }

                // Always returns true, so the action is consumed even when it is ignored while the
                // progress bar is visible.
                return true;
            }
        });

    }


    /**
     * Called once the start-load task has finished. It re-enables both fields and puts focus back
     * on the vehicle field.
     */
    @Override
    public void enableInputFields() {
        super.enableInputFields();

        vehicleEditText.setEnabled(true);
        routeCodeEditText.setEnabled(true);

        vehicleEditText.requestFocus();
        // With the camera scanner on, both fields are cleared. The keyboard is requested 500 ms
        // later through a main-thread Handler, after focus has moved.
        if (isCameraScannerEnabled) {
            vehicleEditText.setText("");
            routeCodeEditText.setText("");
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(vehicleEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500);

            }

        }
    }

    @Override
    public void registerThisActivityReceiver() {
        super.registerThisActivityReceiver();
    }


    /**
     * The exit flag and the user check both run before super.onResume, so a changed user or
     * changed roles sends the operator to the main menu.
     */
    @Override
    protected void onResume() {

        // Check to see if the app needs to close out based on page load.
        if (MdmApplication.EXIT_APP) {
            finishActivity(this);
        }

        // Return to the main menu if the user or the roles changed.
        String currentUser = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousUser = getStringPreferences("previous_logged_in_user", "");
        String currentRoles = getStringPreferences("user_roles", "");
        String previousRoles = getStringPreferences("previous_user_roles", "");
        // For example, if the previous user is A and the current user is B, B is saved as
        // previous, recovery is reset and the main menu opens. The next resume with B then
        // matches.
        if (!currentUser.equals(previousUser) || !currentRoles.equals(previousRoles)) {
            saveStringPreferences("previous_logged_in_user", currentUser);
            saveStringPreferences("previous_user_roles", currentRoles);
            resetRecovery();
            startActivity(new Intent(MdmStartLoadVehicleActivity.this, MdmMainMenuActivity.class));
            finish();
        }

        super.onResume();

        activityActive = true;

        MdmApplication.applicationVisible = true;

        // Both fields are re-enabled on each resume, in case a task disabled them before the
        // screen went to the background.
        vehicleEditText.setEnabled(true);
        routeCodeEditText.setEnabled(true);

        decodedData.requestFocus();

    }

    @Override
    protected void onPause() {

        // Send activity to background
        super.onPause();

        activityActive = false;
        MdmApplication.applicationVisible = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Launches the vehicle load screen in touch mode, passing in equipment and route values
     *
     * @param view
     * @param equipmentID
     * @param routeCode
     */
    public void setVehicleLoadTileInfo(View view, String equipmentID, String routeCode) {
        // Only acts when the touch mode preference is 1. In any other mode, tile info passed in is
        // ignored.
        if (getTouchModeInSharedPreferences() == 1) {
            vehicleEditText.setText(equipmentID);
            routeCodeEditText.setText(routeCode);
            // actionGo reads the values just written into the fields, unless isFromRecovery is
            // set.
            actionGo(view);
        }
    }

    /**
     * Runs one start-load attempt, using either the fields or the recovered values, and either
     * checks demo data or runs StartLoadVehicleTask.
     */
    public void actionGo(View v) {

        // Presses within clickThreshold ms of the last accepted one are dropped. For example, with
        // presses at 5000 and 5600 ms, 600 is less than 1000, so the second press only re-enables
        // the fields that the editor action disabled.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < clickThreshold) {
            if (vehicleEditText != null) {
                vehicleEditText.setEnabled(true);
                routeCodeEditText.setEnabled(true);
            }
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        // During recovery, route and vehicle already come from preferences and the fields are not
        // yet bound, so reading the fields is skipped.
        if (!isFromRecovery) {
            vehicle = vehicleEditText.getText().toString().trim();
            route = routeCodeEditText.getText().toString().trim();
        }

        if (isDemoMode()) {
            // In demo mode, start succeeds if the demo reader finds stops for the vehicle. No
            // service call is made, and the counts sent on keep their current values.
            ArrayList<MdmVehicleStopVo> stops = MdmDemoDataReader.getStopDemoData(getBaseContext(), vehicle, false);
            if (stops == null || stops.isEmpty()) {
                showErrorMessage(getString(R.string.demo_data_not_found));
            } else {
                finishStartLoadVehicle();
            }
        } else {
            // isFromRecovery stays set until StartLoadVehicleTask's onPostExecute clears it, so a
            // credential error during recovery is not shown.
            StartLoadVehicle startLoadVehicle = MdmDataUtil.buildStartLoadVehicleSoapObject(MdmApplication.userName, MdmApplication.sessionId, vehicle,
                    route, currentStop);
            StartLoadVehicleTask task = new StartLoadVehicleTask(this);
            task.execute(startLoadVehicle);
        }
    }

    /**
     * Called after successful Start Load. Finishes by launching Load activity.
     */
    private void finishStartLoadVehicle() {

        // Route and vehicle go both to MdmApplication and to preferences; onCreate's recovery path
        // reads them back from those preference keys.
        MdmApplication.currentRouteCode = route;
        saveStringPreferences(APP_CURRENT_ROUTE_CODE, route);
        MdmApplication.currentEquipmentCode = vehicle;
        saveStringPreferences(APP_CURRENT_EQUIPMENT_CODE, vehicle);
        Intent loadVehicleIntent = new Intent(MdmStartLoadVehicleActivity.this, MdmLoadVehicleActivity.class);
        loadVehicleIntent.putExtra("VEHICLE_UNSORTED_PACKAGE_LOAD_COUNT", currentStartLoadUnsortedPackages);
        loadVehicleIntent.putExtra("VEHICLE_SORT_AREA_LOAD_COUNT", currentStartLoadSortAreas);
        // Started for a result with LOAD_VEHICLE, so that onActivityResult can react when the
        // vehicle is closed.
        startActivityForResult(loadVehicleIntent, LOAD_VEHICLE);

        // The fields are cleared for the next vehicle. The null check covers a recovery start that
        // runs before the fields are bound.
        if (vehicleEditText != null) {
            vehicleEditText.setText("");
            routeCodeEditText.setText("");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOAD_VEHICLE) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                boolean isMainMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
                // The vehicle is closed, start Main Menu
                boolean vehicleClosed = data.getBooleanExtra("is_vehicle_closed", false);
                // Only a closed vehicle, with the main menu enabled, returns to the main menu. The
                // new-task and clear-task flags remove this screen and any others from the back
                // stack.
                if (vehicleClosed && isMainMenuShown) {
                    Toast.makeText(MdmStartLoadVehicleActivity.this, R.string.vehicle_closed_successfully, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, MdmMainMenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                // Return focus to the vehicle field.
                decodedData = vehicleEditText;
                decodedData.requestFocus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, so back only closes it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            boolean isMainMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
            // Clear out the recovery state.
            resetRecovery();

            // Recovery is reset on every back press that does not close the drawer. Without the
            // main menu flag, the press is consumed and the screen stays open.
            if (isMainMenuShown) {
                super.onBackPressed();
                finish();
            }
        }
    }

    // Defines a whole set of methods to use for recycler view
    public void buildRecyclerView() {

        mRecyclerView = (RecyclerView) findViewById(R.id.vehicle_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Two tiles per row, starting at the top.
        mLayoutManager = new GridLayoutManager(this, 2);

        ((GridLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
        ((GridLayoutManager) mLayoutManager).scrollToPosition(0);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.Adapter<RecyclerView.ViewHolder> emptyAdapter;
        // getItemCount returns 0, so onCreateViewHolder is never called and its null return is
        // never used. This gives the RecyclerView an adapter before any data arrives.
        emptyAdapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };


        mRecyclerView.setAdapter(emptyAdapter);

    }

    /**
     * Starts the vehicle load in the background.
     */
    private static class StartLoadVehicleTask extends AsyncTask<StartLoadVehicle, Void, StartLoadVehicleResponse> {

        private final WeakReference<MdmStartLoadVehicleActivity> activityRef;

        StartLoadVehicleTask(MdmStartLoadVehicleActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * The spinner stays up until onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.msg_processing));
        }

        @Override
        protected StartLoadVehicleResponse doInBackground(StartLoadVehicle... params) {
            // actionGo only runs this task outside demo mode, so this branch answers with null,
            // shown as no response.
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            MdmStartLoadVehicleService startLoadVehicleService = new MdmStartLoadVehicleService();
            return startLoadVehicleService.startLoadVehicle(params[0]);
        }

        @Override
        protected void onPostExecute(StartLoadVehicleResponse response) {

            if ((activityRef != null) && (activityRef.get() != null)) {
                // The spinner is closed before any branch, so each error dialog appears without
                // it.
                activityRef.get().closeSpinner();
                super.onPostExecute(response);
                if (response == null) {
                    // Each error on this path passes the trigger value Do Not Process Scanner to
                    // the inherited error methods.
                    String triggerAction = "Do Not Process Scanner";
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), triggerAction);
                } else {
                    if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                            || (MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode()))) {
                        String msg = activityRef.get().getString(R.string.session_expired) + " "
                                + activityRef.get().getString(R.string.action_log_again);
                        // During a recovery start, an expired session is not reported here. Input
                        // is still re-enabled and the flag is cleared below.
                        if (!activityRef.get().isFromRecovery) {
                            activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), msg, "Do Not Process Scanner");
                        }
                    } else {
                        if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                            StringBuilder sb = new StringBuilder();
                            if (response.getMessages() != null) {
                                for (String str : response.getMessages()) {
                                    sb.append(str);
                                    sb.append(" ");
                                }
                            }
                            activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), sb.toString(), "Do Not Process Scanner");
                        } else {
                            // Go to the next activity.
                            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(
                                    activityRef.get().getApplicationContext()).edit();
                            // The isMobileAppMonitoring preference is taken from the response only
                            // when isGreaterThanOrEqualTo990 is true, and is otherwise forced to
                            // false. apply writes it in the background.
                            if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                                prefsEditor.putBoolean("isMobileAppMonitoring", response.isMobileAppMonitoring());
                            } else {
                                prefsEditor.putBoolean("isMobileAppMonitoring", false);
                            }
                            prefsEditor.apply();

                            response.getTotalPackages();
                            response.getTotalWeightLbs();

                            // The counts are stored before finishStartLoadVehicle, which reads
                            // them into the load intent's extras.
                            activityRef.get().setCurrentStartLoadUnsortedPackages(response.getTotalUnsortedPackages());
                            activityRef.get().setCurrentStartLoadSortAreas(response.getTotalSortAreas());

                            activityRef.get().dismissSpinnerDialog();
                            activityRef.get().finishStartLoadVehicle();
                        }
                    }
                }

                // Re-enable the input fields
                activityRef.get().enableInputFields();
                activityRef.get().isFromRecovery = false;
            }
        }
    }


    public int getCurrentStartLoadUnsortedPackages() {
        return currentStartLoadUnsortedPackages;
    }

    /**
     * Called by StartLoadVehicleTask on success. Together with setCurrentStartLoadSortAreas, it
     * supplies the extras sent to the load screen.
     */
    public void setCurrentStartLoadUnsortedPackages(int currentStartLoadUnsortedPackages) {
        this.currentStartLoadUnsortedPackages = currentStartLoadUnsortedPackages;
    }

    public int getCurrentStartLoadSortAreas() {
        return currentStartLoadSortAreas;
    }

    public void setCurrentStartLoadSortAreas(int currentStartLoadSortAreas) {
        this.currentStartLoadSortAreas = currentStartLoadSortAreas;
    }

}
