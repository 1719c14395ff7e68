/*
 * Screen where the driver enters a vehicle code and a route code to start a delivery. Pressing Go
 * on the route field calls actionGo, which rejects repeat presses, checks for unsynchronised logs
 * and network, then runs LoadRouteDataTask. onSyncTaskComplete takes that task's response and
 * either saves the route settings and runs SetOnDeliveryFlagTask, or saves a task id and polls it
 * through CheckTaskAsyncTask every 500 ms until route data can be reloaded. A successful
 * on-delivery response opens MdmStopListActivity with request code 2, and onActivityResult handles
 * its return. Shared preferences and MdmApplication statics carry state between these steps and
 * across launches.
 */
package com.jalvovik.mdm.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.service.MdmCheckTaskService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResultsVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmSetVehicleOnDeliveryResponse;
import com.jalvovik.mdm.task.LoadRouteDataTask;
import com.jalvovik.mdm.task.SetOnDeliveryFlagTask;
import com.jalvovik.mdm.task.vo.LoadRouteDataTaskRequest;
import com.jalvovik.mdm.task.vo.LoadRouteDataTaskResponse;
import com.jalvovik.mdm.task.vo.TaskRequest;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds on MdmBaseActivity, which supplies the preference helpers, dialogs, event logging,
 * recoveryProcess and the onSyncTaskComplete callback used throughout.
 */
public class MdmStartDeliveryActivity extends MdmBaseActivity {
    /**
     * Intent extra key for the vehicle code; onCreate reads it and it is passed on to
     * MdmStopListActivity.
     */
    public static String EXTRA_VEHICLE = "com.jalvovik.mdm.EXTRA_VEHICLE";
    public static String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";
    public static String EXTRA_ROUTE_STOP_SEQ = "com.jalvovik.mdm.EXTRA_ROUTE_STOP_SEQ";
    /**
     * Carries routeInformationMessage to the stop list in startDelivery.
     */
    public static String EXTRA_ROUTE_MESSAGE = "com.jalvovik.mdm.EXTRA_ROUTE_MESSAGE";

    /**
     * Written by onSaveInstanceState only while the account picker dialog is showing.
     */
    private static final String STATE_DIALOG = "state_dialog";
    private static final String STATE_INVALIDATE = "state_invalidate";

    /**
     * Route message from the latest route load with no messages; startDelivery forwards it to the
     * stop list.
     */
    private String routeInformationMessage;

    private String[] drawerMenuTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private EditText vehicleEditText;
    private EditText routeCodeEditText;

    /**
     * Points at whichever input field last gained focus, starting with the vehicle field, so
     * onResume can return focus there.
     */
    private EditText decodedData = null;

    private MenuItem backMenuItem;

    /**
     * True between onCreate/onResume and onPause.
     */
    private boolean activityActive = false;
    public boolean startDeliveryButtonPressed = false;

    private AlertDialog mAlertDialog;

    private String stopCode;
    private String vehicleCode;
    /**
     * Last invalidate choice passed to showAccountPicker, saved with the dialog state.
     */
    private boolean mInvalidate;
    /**
     * Taken from the end_route_process extra; it changes onCreate's launch of the stop list only
     * when both a vehicle and a scanned stop code are present.
     */
    private boolean isEndRouteProcess;

    /**
     * When invoking I/O tasks in the UI, prevent the user from tapping on the "GO" button several times causing
     * process to be blocked while task is running. Just prevent these clicks.
     */
    private long mLastClickTime = 0;
    /**
     * Window in milliseconds used by actionGo to reject repeat presses. Paths that should allow an
     * instant retry subtract it from mLastClickTime. Example: a press accepted at 100000 ms
     * elapsed makes a press at 110000 fail (10000 < 15000), but after a validation error
     * mLastClickTime becomes 85000, so the same press passes (25000).
     */
    public int clickThreshold = 15000;

    static final int SCAN_REQUEST_CODE = 123;
    static final int LOGIN_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the app-wide exit flag so onResume does not finish this screen right after it is
        // created.
        MdmApplication.EXIT_APP = false;

        setContentView(R.layout.activity_mdm_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
        FrameLayout targetView = (FrameLayout) findViewById(R.id.targetView);
        // The target overlay starts hidden on this screen.
        targetView.setVisibility(FrameLayout.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.ic_deliver_small);

        // From Lollipop on, the toolbar is padded by the status bar height.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        if (getIntent().getExtras() != null) {
            stopCode = getIntent().getStringExtra("scanned_code");
            vehicleCode = getIntent().getStringExtra(EXTRA_VEHICLE);
            isEndRouteProcess = getIntent().getBooleanExtra("end_route_process", false);
        }

        // Missing extras become empty strings, so the isEmpty checks below never meet null.
        stopCode = (stopCode == null) ? "" : stopCode;
        vehicleCode = (vehicleCode != null) ? vehicleCode : "";

        saveBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, false);

        buildDrawerNavigation();
        saveStringPreferences("LastUserState", "OnDelivery");
        activityActive = true;

        // Order matters: setupEncodedData looks up the two EditTexts that
        // setFieldsWithLastDeliveredVehicleAndRoute writes into. Swapping these calls would
        // dereference null fields.
        setupEncodedData();

        setFieldsWithLastDeliveredVehicleAndRoute();

        // mkdir creates only the last directory level, so it needs JALVOVIK_PATH to exist already.
        File demo = new File(JALVOVIK_PATH + "/demo");

        if (!demo.exists()) {
            demo.mkdir();
        }

        // Recovery path: when a vehicle is passed in (optionally with a scanned stop), manual
        // entry is skipped and the stop list opens at once. Request code 2 sends its result to
        // onActivityResult. Only the end-route case forwards end_route_process.
        if (!vehicleCode.isEmpty() && !stopCode.isEmpty()) {
            if (isEndRouteProcess) {
                recoveryProcess = true;
                final Intent i = new Intent(this, MdmStopListActivity.class);
                i.putExtra("end_route_process", true);
                i.putExtra("scanned_code", stopCode);
                i.putExtra(EXTRA_VEHICLE, vehicleCode);
                startActivityForResult(i, 2);
            } else {
                recoveryProcess = true;
                final Intent i = new Intent(this, MdmStopListActivity.class);
                i.putExtra(EXTRA_VEHICLE, vehicleCode);
                i.putExtra("scanned_code", stopCode);
                startActivityForResult(i, 2);
            }
        } else if (!vehicleCode.isEmpty()) {
            recoveryProcess = true;
            final Intent i = new Intent(this, MdmStopListActivity.class);
            i.putExtra(EXTRA_VEHICLE, vehicleCode);
            startActivityForResult(i, 2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Dialog state is recorded only while the account picker is on screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            outState.putBoolean(STATE_DIALOG, true);
            outState.putBoolean(STATE_INVALIDATE, mInvalidate);
        }
    }

    /**
     * Builds the navigation drawer menu
     */
    private void buildDrawerNavigation() {
        drawerMenuTitles = getResources().getStringArray(R.array.main_drawer_menu);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.nav_header, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView userNameTextView = (TextView) header.findViewById(R.id.txt_userName);
        // Shows the name saved by the last login in the drawer header.
        userNameTextView.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));
        // The header takes list position 0, so item positions in selectItem are offset by one.
        drawerList.addHeaderView(header);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Icons are assigned by index, so main_drawer_menu may hold at most four titles; a fifth
        // would throw ArrayIndexOutOfBoundsException. selectItem dispatches on these icon ids, not
        // on the titles, so the order here fixes which title triggers which action.
        ArrayList<RowItem> rowItemList = new ArrayList<RowItem>(drawerMenuTitles.length);
        int[] icons = new int[4];
        icons[0] = R.drawable.remove_icon;
        icons[1] = R.drawable.ic_action_refresh;
        icons[2] = R.drawable.bluetooth_icon;
        icons[3] = R.drawable.info_icon;

        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem menuItem = new RowItem();
            menuItem.setTitle(drawerMenuTitles[i]);
            menuItem.setImageId(icons[i]);
            rowItemList.add(menuItem);
        }

        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, rowItemList);
        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // On close the toggle rebuilds the options menu and returns focus to the vehicle field; on
        // open it only rebuilds the menu and syncs the indicator.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
                vehicleEditText.requestFocus();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Initializes the vehicle and route input fields.
     */
    @SuppressWarnings("deprecation")
    private void setupEncodedData() {
        vehicleEditText = (EditText) findViewById(R.id.vehicleEditText);
        // AllCaps turns typed letters into capitals. setFilters replaces any filters the layout
        // set on the field.
        vehicleEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        vehicleEditText.setFocusableInTouchMode(true);
        decodedData = vehicleEditText;

        routeCodeEditText = (EditText) findViewById(R.id.routeCodeEditText);
        routeCodeEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Each field records itself in decodedData when focused, so focus can later be restored to
        // the last field used.
        vehicleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    decodedData = (EditText) v;
                }
            }
        });

        // The floating label is visible only while the field holds text; setting text from code
        // triggers this too.
        vehicleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                View vehicleLabelTextView = findViewById(R.id.vehicleLabelTextView);

                if (s.length() > 0) {
                    vehicleLabelTextView.setVisibility(View.VISIBLE);
                } else {
                    vehicleLabelTextView.setVisibility(View.INVISIBLE);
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
                View routeCodeLabelTextView = findViewById(R.id.routeCodeLabelTextView);

                if (s.length() > 0) {
                    routeCodeLabelTextView.setVisibility(View.VISIBLE);
                } else {
                    routeCodeLabelTextView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Acts only while the progress bar is gone, and only on the IME Go action or on an Enter
        // key release. Ignoring Enter key-down keeps one physical press from firing twice. The
        // listener returns true every time, so every editor action on this field is consumed, even
        // one that is ignored.
        routeCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                
                if (progressBar.getVisibility() == ProgressBar.GONE) {
                    if ((actionId == EditorInfo.IME_ACTION_GO)
                            || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))) {

                        // With touch mode 1 the entry method is always forced to keyboard;
                        // otherwise an existing method is kept and only the not-applicable value
                        // becomes keyboard.
                        if (getTouchModeInSharedPreferences() == 1) {
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        } else {
                            if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                                dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                            }
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Fields and drawer are locked before actionGo. actionGo's repeat-press
                        // branch or enableInputFields unlocks them again.
                        vehicleEditText.setEnabled(false);
                        routeCodeEditText.setEnabled(false);

                        setDrawerState(false);
                        actionGo(v);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Disable or enables navigation drawer.
     *
     * @param isEnabled true enables drawer.
     */
    private void setDrawerState(boolean isEnabled) {
        // Unlocking also restores the drawer indicator; locking closed hides it, so neither a
        // swipe nor the toolbar opens the drawer.
        if (isEnabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The back item follows the SaveMainMenuDisplayFlag-IsMenuShown preference. The default is
        // true here and in onBackPressed but false in onActivityResult.
        boolean isMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (isMenuShown) {
            backMenuItem.setVisible(true);
        } else {
            backMenuItem.setVisible(false);
        }

        backMenuItem.setIcon(R.drawable.ic_action_back);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mdm_main, menu);
        backMenuItem = menu.findItem(R.id.action_back);

        if (getActionBar() != null) {
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(false);
        }

        return true;
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item runs onBackPressed, and the item is then still offered to the drawer
        // toggle and to super.
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }

        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Polls the server task whose id onSyncTaskComplete saved under TaskId. An empty id does
     * nothing, which ends the polling loop. CheckTaskAsyncTask calls back here every 500 ms while
     * the task is unfinished.
     */
    private void checkTaskFinished() {
        String taskId = getStringPreferences("TaskId", "");

        if (!taskId.isEmpty()) {
            CheckTask checkTask = MdmDataUtil.buildCheckTaskSoapObject(MdmApplication.userName,
                    MdmApplication.sessionId, taskId);
            new CheckTaskAsyncTask(this).execute(checkTask);
        }
    }

    @Override
    public void onSyncTaskComplete(Object result) {
        super.onSyncTaskComplete(result);

        // Two response types arrive here in sequence: route data from LoadRouteDataTask, then the
        // result of SetOnDeliveryFlagTask started below.
        if (result instanceof LoadRouteDataTaskResponse) {
            LoadRouteDataTaskResponse response = (LoadRouteDataTaskResponse) result;

            // Three cases follow. A non-null empty task id saves the route settings. A non-empty
            // id is stored and polled until status "5" reloads route data, which brings a new
            // response back here. A null id is handled in the outer else branch.
            if (response.getTaskId() != null) {
                if (response.getTaskId().isEmpty()) {
                    saveStringPreferences(APP_CURRENT_ROUTE_MESSAGE, response.getRouteInformationMessage());
                    saveBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, response.isActiveRunSheetEnabled());
                    saveBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, response.isDynamicRouteEnabled());
                    saveBoolPreferences(APP_IS_DRIVER_COORDINATES_ENABLED, response.isDriverCoordinatesEnabled());
                    saveIntegerPreferences(APP_DRIVER_COORDINATES_UPDATE_INTERVAL,response.getCoordinatesUpdateInterval());
                    saveStringPreferences(APP_ROUTE_START_TIME, response.getRouteStartTime());
                    saveStringPreferences(APP_ROUTE_END_TIME, response.getRouteEndTime());
                    // The sync log id starts again at 0 for the new route.
                    saveIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0);

                    ArrayList<String> msgs = response.getMessages();

                    // Only an absent or empty message list proceeds to save the vehicle/route pair
                    // and set the on-delivery flag.
                    if (msgs == null || msgs.isEmpty()) {
                        String equipmentCode = vehicleEditText.getText().toString().trim();
                        String routeCode = routeCodeEditText.getText().toString().trim();
                        saveLastDeliveredVehicleAndRoute(equipmentCode, routeCode);
                        // The visit counter is stored as the string "1".
                        saveStringPreferences("stopVisitCount", "1");
                        routeInformationMessage = response.getRouteInformationMessage();
                        executeSetDeliveryFlagTask(equipmentCode, routeCode);
                    }
                } else {
                    saveStringPreferences("TaskId", response.getTaskId());
                    checkTaskFinished();
                }
            } else {
                // Null task id branch: messages still decide whether the delivery continues.
                ArrayList<String> msgs = response.getMessages();
                // Lets the next Go press through at once instead of waiting out the window.
                mLastClickTime -= clickThreshold;

                if (msgs == null || msgs.isEmpty()) {
                    String equipmentCode = vehicleEditText.getText().toString().trim();
                    String routeCode = routeCodeEditText.getText().toString().trim();
                    saveLastDeliveredVehicleAndRoute(equipmentCode, routeCode);
                    saveStringPreferences("stopVisitCount", "1");
                    routeInformationMessage = response.getRouteInformationMessage();

                    // Demo mode starts the stop list directly, without route settings or the
                    // on-delivery call.
                    if (isDemoMode()) {
                        startDelivery();
                    } else {
                        // Unlike the empty-task-id branch, this path does not write the driver
                        // coordinate settings.
                        saveStringPreferences(APP_CURRENT_ROUTE_MESSAGE, response.getRouteInformationMessage());
                        saveBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, response.isActiveRunSheetEnabled());
                        saveBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, response.isDynamicRouteEnabled());
                        saveStringPreferences(APP_ROUTE_START_TIME, response.getRouteStartTime());
                        saveStringPreferences(APP_ROUTE_END_TIME, response.getRouteEndTime());
                        saveIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0);

                        executeSetDeliveryFlagTask(equipmentCode, routeCode);
                    }
                }
            }
        } else if (result instanceof MdmSetVehicleOnDeliveryResponse) {
            MdmSetVehicleOnDeliveryResponse setVehicleOnDeliveryResponse = (MdmSetVehicleOnDeliveryResponse) result;

            // Integer.parseInt throws NumberFormatException if the default touch mode is not a
            // plain integer.
            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                setDefaultTouchModeInSharedPreferences(Integer.parseInt(setVehicleOnDeliveryResponse.getDefaultTouchMode()));
                setTouchModeInSharedPreferences(Integer.parseInt(setVehicleOnDeliveryResponse.getDefaultTouchMode()));
            }

            // Only SUCCESS starts the delivery. Messages are checked afterwards regardless, so a
            // success that carries messages both opens the stop list and shows the first message.
            if ((setVehicleOnDeliveryResponse.getStatus().getCode()).equals(MdmResponse.SUCCESS)) {
                startDelivery();
            }

            List<String> msgList = setVehicleOnDeliveryResponse.getMessages();

            if (msgList.size() > 0) {
                closeProgressDialog();
                showErrorMessage(msgList.get(0));
            }
        }
    }

    private void startDelivery() {
        // Logs the start delivery event before the stop list is opened.
        saveRouteEvent(MdmEventLogVo.EVENT_TYPE_START_DELIVERY);
        Intent stopListScreenIntent = new Intent(this, MdmStopListActivity.class);
        saveBoolPreferences("showMultipleInstanceStop", false);
        // The vehicle extra comes from MdmApplication.currentEquipmentCode, not from the text
        // field.
        stopListScreenIntent.putExtra(EXTRA_VEHICLE, MdmApplication.currentEquipmentCode);
        stopListScreenIntent.putExtra(EXTRA_ROUTE_MESSAGE, routeInformationMessage);
        stopListScreenIntent.putExtra("send_start_route_event", true);

        MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
        stopDao.open();
        MdmStopVo mdmStopVo;

        // The route-is-dynamic flag stored from the route response picks between the static and
        // dynamic last-stop queries.
        if (!getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
            mdmStopVo = stopDao.getLastStop();
        } else {
            mdmStopVo = stopDao.getLastDynamicRouteStop();
        }

        if (mdmStopVo != null) {
            // Current time in whole seconds: 1234567890999 ms becomes 1234567890. The int cast
            // holds only while the value stays at or below 2147483647.
            int lastVisitedStopTimeInSeconds = (int) ((new Date().getTime()) / 1000);
            setLastVisitedDeliveryStopToSharedPreferences(mdmStopVo.getStopCode());
            setLastVisitedDeliveryStopTimeToSharedPreferences(lastVisitedStopTimeInSeconds);
        }

        // Request code 2 routes the stop list's return to onActivityResult.
        startActivityForResult(stopListScreenIntent, 2);
    }

    public synchronized void actionGo(View view) {
        // A press within clickThreshold ms of the last accepted one is dropped. The fields and
        // drawer are re-enabled because the editor listener disabled them before calling.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < clickThreshold) {
            vehicleEditText.setEnabled(true);
            routeCodeEditText.setEnabled(true);
            setDrawerState(true);
            return;
        }

        // Time is recorded before any work, so presses made during the load fall inside the
        // window.
        mLastClickTime = SystemClock.elapsedRealtime();

        // Unsynchronised event logs block a new route outside demo mode. This path resets the time
        // instead of subtracting, so presses are ignored for the full window.
        if(getNotSynchronizedEventLogsCount() > 0 && !isDemoMode()) {
            showErrorMessage(getString(R.string.data_not_sync_exists));
            mLastClickTime = SystemClock.elapsedRealtime();
            return;
        }

        String equipmentCode = vehicleEditText.getText().toString().trim();
        String routeCode = routeCodeEditText.getText().toString().trim();

        // Both codes are required; they have been trimmed, so whitespace-only input counts as
        // empty.
        if (equipmentCode.length() > 0 && routeCode.length() > 0) {
            // Without a network the load is skipped outside demo mode, and the window is released
            // for an instant retry.
            if (!haveNetworkConnection() && !isDemoMode()) { // Perform check for Internet connectivity
                showErrorMessage(getString(R.string.no_response));
                mLastClickTime -= clickThreshold;
            } else {
                // The first load runs without a progress dialog; a reload from polling passes
                // true.
                executeLoadRouteDataTask(equipmentCode, routeCode, false);
                routeCodeEditText.requestFocus();
            }
        } else {
            // The vehicle is checked first, so with both fields empty only the vehicle message
            // appears. Only the missing-route case also broadcasts NOTIFY_ENABLE_INPUT_FIELDS.
            if (equipmentCode.length() == 0) {
                showErrorMessage(getString(R.string.vehicle_require));
                mLastClickTime -= clickThreshold;
            } else if (routeCode.length() == 0) {
                showErrorMessage(getString(R.string.route_require));
                sendBroadcast(new Intent(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS));
                mLastClickTime -= clickThreshold;
            }
        }
    }

    private void executeSetDeliveryFlagTask(String vehicleCode, String routeCode) {
        // A fresh single-thread executor per call. shutdown() only refuses new work, so the
        // submitted task still runs and the thread ends after it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        TaskRequest taskRequest = new TaskRequest();
        // The request carries only the user name and session id.
        taskRequest.setUserName(MdmApplication.userName);
        taskRequest.setSessionId(MdmApplication.sessionId);
        executor.execute(new SetOnDeliveryFlagTask(this, taskRequest));
        executor.shutdown();
    }

    private void executeLoadRouteDataTask(String equipmentCode, String routeCode, boolean showProgressDialog) {
        // Marks the start process as incomplete, and clears firstVisibleStop, before the load
        // begins.
        MdmApplication.isStartDeliveryProcessComplete = false;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        saveStringPreferences("firstVisibleStop", null);
        LoadRouteDataTaskRequest ldr = new LoadRouteDataTaskRequest();
        ldr.setUserName(MdmApplication.userName);
        ldr.setSessionId(MdmApplication.sessionId);
        ldr.setVehicleCode(equipmentCode);
        ldr.setRouteCode(routeCode);

        // The task gets this activity as context; its LoadRouteDataTaskResponse is handled in
        // onSyncTaskComplete.
        executor.execute(new LoadRouteDataTask(this, ldr, showProgressDialog));
        executor.shutdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 always comes from MdmStopListActivity; only RESULT_OK is handled, and
        // that result must carry a non-null data intent.
        if (requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // With the menu flag set (default false here), is_end_delivery is passed up to
                // this screen's caller and the screen closes. Otherwise the screen stays,
                // re-enables input, and confirms the sync when the stop list ended the delivery.
                boolean isInDeliverMode = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", false);
                
                if(isInDeliverMode) {
                    Intent intent = new Intent();
                    intent.putExtra("is_end_delivery", data.getBooleanExtra("is_end_delivery", false));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    enableInputFields();

                    if(data.getBooleanExtra("is_end_delivery", false)) {
                        showMessageDialog(getString(R.string.sync_completed_successfully), "");
                    }
                }
            }
        }
    }

    @Override
    public void enableInputFields() {
        super.enableInputFields();
        vehicleEditText.setEnabled(true);
        routeCodeEditText.setEnabled(true);
        vehicleEditText.requestFocus();
        setDrawerState(true);

        // With the camera scanner enabled, the soft keyboard is requested 500 ms after focus moves
        // to the vehicle field, on a Handler bound to the calling thread's looper.
        if (isCameraScannerEnabled) {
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

    @Override
    protected void onResume() {
        // The exit flag finishes the activity through the inherited finishActivity, but the rest
        // of onResume still runs.
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        super.onResume();
        activityActive = true;
        MdmApplication.applicationVisible = true;
        decodedData.requestFocus();

        String loggedInUser = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousLoggedInUser = getStringPreferences("previous_logged_in_user", "");
        String userRoles = getStringPreferences("user_roles", "");
        String previousUserRoles = getStringPreferences("previous_user_roles", "");

        // A change in the logged-in user or roles since the last visit stores the new pair, opens
        // the main menu and closes this screen. For example, a stored previous user of "" against
        // a current non-empty name always redirects once.
        if(!loggedInUser.equals(previousLoggedInUser) || !userRoles.equals(previousUserRoles)) {
            saveStringPreferences("previous_logged_in_user", loggedInUser);
            saveStringPreferences("previous_user_roles", userRoles);
            startActivity(new Intent(this, MdmMainMenuActivity.class));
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
    protected void onStart() {
        super.onStart();

        // Without the deliver permission flag the main menu is opened on top; this activity is not
        // finished here.
        if (!getBoolPreferences("SaveDeliverPermission-IsAllowed", false)) {
            startActivity(new Intent(this, MdmMainMenuActivity.class));
        }
    }

    /**
     * Handles the selection of a navigation drawer item.
     *
     * @param position the position of the selected item.
     * @param parent   the adapter from which an item was selected.
     */
    private void selectItem(int position, AdapterView<?> parent) {
        if (parent != null) {
            // parent.getAdapter() returns the header-wrapping adapter, so getItem takes the raw
            // position, header included.
            RowItem selectedItem = (RowItem) parent.getAdapter().getItem(position);

            // Dispatches on the icon id assigned in buildDrawerNavigation, not on the title text.
            if (R.drawable.bluetooth_icon == selectedItem.getImageId()) {
                super.showBluetoothScanners();

            } else if (R.drawable.info_icon == selectedItem.getImageId()) {
                startActivity(new Intent(this, MdmAboutActivity.class));

            } else if (R.drawable.remove_icon == selectedItem.getImageId()) {
                logoffAccount();
                // After log off, the fields are refilled from the last saved vehicle and route.
                setFieldsWithLastDeliveredVehicleAndRoute();
            } else if (R.drawable.ic_action_refresh == selectedItem.getImageId()) {
                startActivity(new Intent(this, MdmSynchronizeActivity.class));
            }
        }

        // Runs even when parent is null, so the drawer always closes and the row is left
        // unchecked.
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
    }

    public String getPortalUrlFromWsdlUrl(String wsdlUrl) {
        // The base URL is everything before /ws/MdmWebService; substring throws
        // StringIndexOutOfBoundsException when that marker is missing.
        String url = wsdlUrl.substring(0, wsdlUrl.indexOf("/ws/MdmWebService"));
        String encUrl = "";
        try {
            // URLEncoder turns ':' into %3A and '/' into %2F, so the base can be embedded as a
            // query value.
            encUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            Log.e(this.getLocalClassName(), "URL Encoding problem", e);
        }

        StringBuilder retString = new StringBuilder();

        retString.append(url);
        retString.append("/ums/authenticator?userName=");
        retString.append(MdmApplication.userName);

        // If encoding failed, the link ends after the user name, with no redirect.
        if (!encUrl.isEmpty()) {
            retString.append("&redirectUrl=");
            retString.append(encUrl);
            // Appends a fixed, already encoded path after the encoded base.
            retString.append("%2Fportal%2Fhome%3FresourceName_1%3Dmdm_mobile_home_menu");
        }

        return retString.toString();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise back leaves only when the menu flag is set
        // (default true); with it false the press is swallowed and the driver stays on this
        // screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            boolean isMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);

            if (isMenuShown) {
                super.onBackPressed();
                finish();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showAccountPicker(final String authTokenType, final boolean invalidate) {
        // Stored so onSaveInstanceState can save it along with the dialog flag.
        mInvalidate  = invalidate;
        final Account availableAccounts[] = mAccountManager.getAccountsByType("com.jalvovik.mdm.auth");

        // With no accounts of this type only a toast is shown; otherwise a list of account names
        // opens. Picking one either invalidates that account's token or fetches it.
        if (availableAccounts.length == 0) {
            Toast.makeText(this, getString(R.string.no_accounts), Toast.LENGTH_SHORT).show();
        } else {
            String name[] = new String[availableAccounts.length];

            for (int i = 0; i < availableAccounts.length; i++) {
                name[i] = availableAccounts[i].name;
            }

            mAlertDialog = new AlertDialog.Builder(this).setTitle("Pick Account").setAdapter(
                    new ArrayAdapter<String>(getBaseContext(),
                            android.R.layout.simple_list_item_1,
                            name),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (invalidate) {
                                invalidateAuthToken(availableAccounts[which], authTokenType);
                            } else {
                                getExistingAccountAuthToken(availableAccounts[which], authTokenType);
                            }
                        }
                    }).create();

            mAlertDialog.show();
        }
    }

    private void invalidateAuthToken(final Account account, String authTokenType) {
        // getAuthToken returns a future at once. getResult blocks, so it is read on a new thread.
        // The fetched token is then passed to invalidateAuthToken so the account manager drops it
        // from its cache.
        final AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, authTokenType, null, this, null, null);
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bnd = future.getResult();
                    final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                    mAccountManager.invalidateAuthToken(account.type, authtoken);
                    showMessage(account.name + " invalidated");
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        }).start();
    }

    private void getExistingAccountAuthToken(Account account, String authTokenType) {
        final AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, authTokenType, null, this, null, null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle bnd = future.getResult();
                    final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);

                    // The token text is shown only while a debugger is attached.
                    if (Debug.isDebuggerConnected()) {
                        showMessage(((authtoken != null) ? "SUCCESS!\ntoken: " + authtoken : "FAIL"));
                    }

                    // Only the keys are logged so the token itself never reaches the log
                    Log.d(TAG, "GetToken Bundle is " + bnd.keySet());
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Prefills both fields from the pair stored by saveLastDeliveredVehicleAndRoute after a route
     * load with no messages; both are empty when nothing is stored. Setting the text fires the
     * TextWatchers, so the labels update.
     */
    private void setFieldsWithLastDeliveredVehicleAndRoute() {
        String vehicleCode = getStringPreferences(APP_LAST_DELIVERED_EQUIPMENT_CODE, "");
        String routeCode = getStringPreferences(APP_LAST_DELIVERED_ROUTE_CODE, "");
        routeCodeEditText.setText(routeCode);
        vehicleEditText.setText(vehicleCode);
    }

    /**
     * A static nested class that holds the activity only through a weak reference, so a pending
     * poll does not keep a closed screen alive. mHandler is bound to the main looper, so the
     * delayed re-poll runs on the UI thread.
     */
    private static class CheckTaskAsyncTask extends AsyncTask<CheckTask, Void, MdmCheckTaskResponse> {
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private final WeakReference<MdmStartDeliveryActivity> activityRef;

        CheckTaskAsyncTask(MdmStartDeliveryActivity context) {
            activityRef = new WeakReference<MdmStartDeliveryActivity>(context);
        }

        @Override
        protected MdmCheckTaskResponse doInBackground(CheckTask... params) {
            MdmCheckTaskService service = new MdmCheckTaskService();
            MdmCheckTaskResponse response = service.checkTask(params[0]);

            if (response != null && response.getCheckTaskResults() != null) {
                // The percentage string is parsed as an integer; below 100 a progress dialog opens
                // if none is showing.
                int percentage = Integer.parseInt(response.getCheckTaskResults().getPercentageComplete());

                if (percentage < 100 && (activityRef.get().bgProgressDialog == null || !activityRef.get().bgProgressDialog.isShowing())) {
                    activityRef.get().showProgressDialog(percentage, activityRef.get().getString(R.string.msg_processing));
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(final MdmCheckTaskResponse response) {
            super.onPostExecute(response);

            // If the activity has been collected, all handling is skipped and polling stops.
            if (activityRef != null && activityRef.get() != null) {

                if (response == null) {
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));

                } else {
                    // Credential or access token errors show the session-expired message; TaskId
                    // is not cleared in this case.
                    if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                            || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                        String message = activityRef.get().getString(R.string.session_expired) + " "
                                + activityRef.get().getString(R.string.action_log_again);

                        activityRef.get().dismissProgressDialog();
                        activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), message);

                    } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {

                        // For an application error, TaskId is cleared and the message shown only
                        // when at least one message exists.
                        List<String> msgList = response.getMessages();

                        if (msgList.size() > 0) {
                            activityRef.get().saveStringPreferences("TaskId", null);
                            activityRef.get().dismissProgressDialog();
                            activityRef.get().showErrorMessage(msgList.get(0));
                        }
                    } else {
                        MdmCheckTaskResultsVo checkTaskResults = response.getCheckTaskResults();

                        // Status "5" clears TaskId and reloads route data with a progress dialog.
                        // The codes are read from the current-route preferences, not from the
                        // fields, and the new response returns through onSyncTaskComplete.
                        if (checkTaskResults != null && "5".equals(checkTaskResults.getTaskStatus())) {
                            activityRef.get().dismissProgressDialog();
                            activityRef.get().saveStringPreferences("TaskId", null);
                            String vehicleCode = activityRef.get().getStringPreferences(APP_CURRENT_EQUIPMENT_CODE, null);
                            String routeCode = activityRef.get().getStringPreferences(APP_CURRENT_ROUTE_CODE, null);
                            activityRef.get().executeLoadRouteDataTask(vehicleCode, routeCode, true);
                        } else if (checkTaskResults != null && "4".equals(checkTaskResults.getTaskStatus())) {
                            activityRef.get().dismissProgressDialog();
                            activityRef.get().saveStringPreferences("TaskId", null);

                            List<String> msgList = response.getMessages();

                            if (msgList.size() > 0) {
                                activityRef.get().showErrorMessage(msgList.get(0));
                            }
                        } else {
                            // Any other status updates the dialog with the percentage, for example
                            // 40, and polls again after 500 ms. The loop continues while TaskId
                            // stays stored and the status is neither "4" nor "5".
                            if (checkTaskResults != null) {
                                int percentage = Integer.parseInt(checkTaskResults.getPercentageComplete());
                                activityRef.get().showProgressDialog(percentage);
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MdmStartDeliveryActivity activity = activityRef.get();
                                    if (activity != null) {
                                        activity.checkTaskFinished();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            }
        }
    }
}
