/*
 * Shows the main menu of load, deliver, sort and will-call buttons according to four stored
 * permission preferences, and routes the user to those screens. onCreate sets up the toolbar and
 * navigation drawer and may request an auth token. When no permission is stored yet, it schedules
 * the resource task after one second, then runs recovery, which can reopen an interrupted load,
 * sort, will-call or delivery flow from the LastUserState preference or the event log. onResume
 * restarts the activity when the stored user or roles changed, then calls displayMenu, which
 * either lays out the allowed buttons or opens the single allowed screen directly. The inherited
 * isFromRecovery flag links recovery, displayMenu and the launchers: each launcher clears it, and
 * any delivery result (request code 2) clears it too.
 */
package com.jalvovik.mdm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.task.SetMdmResourcesTask;
import com.jalvovik.mdm.util.MdmStopUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.File;
import java.util.ArrayList;

public class MdmMainMenuActivity extends MdmBaseActivity {

    public static String EXTRA_STOP = "com.jalvovik.mdm.EXTRA_STOP";
    /**
     * Intent extra key that carries the equipment code to the delivery screen in the three
     * recovery launches below.
     */
    public static String EXTRA_VEHICLE = "com.jalvovik.mdm.EXTRA_VEHICLE";
    /**
     * Filled by setDrawerItems; entry i is paired with icon i of its imageIds array.
     */
    private String[] drawerMenuTitles;
    //-- Menu drawer
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerNavigationAdapter drawerAdapter;
    private EditText decodedData = null;
    private boolean activityActive = false;

    /**
     * Refreshed from preferences on every displayMenu call, so permission changes made while
     * another screen was open take effect on return.
     */
    boolean isAllowLoad = false;
    boolean isAllowDeliver = false;
    boolean isAllowSort = false;
    boolean isAllowWillCall = false;

    /**
     * Cached in onCreate and passed to the launch methods when displayMenu opens the only allowed
     * screen without a tap.
     */
    private View loadView;
    private View deliveryView;
    private View sortView;
    private View willCallView;
    /**
     * Looked up in displayMenu and hidden according to which neighbouring buttons are visible.
     */
    private View divider1;
    private View divider2;
    private View divider3;
    boolean isShowMainMenu = false;

    //-- Used to prevent double clicks on View buttons so that only one activity is loaded per button pressed
    private long mLastClickTime = 0L;
    /**
     * Minimum gap in milliseconds between two launches, checked against mLastClickTime. The field
     * is shared by all four launch methods, so a tap on one button also blocks a tap on another
     * for one second.
     */
    public int clickThreshold = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set prevent exit app flag
        MdmApplication.EXIT_APP = false;

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_mdm_main_menu);
        // load action menu
        this.loadView = findViewById(R.id.iconLoad);
        this.deliveryView = findViewById(R.id.iconDeliver);
        this.sortView = findViewById(R.id.iconSort);
        this.willCallView = findViewById(R.id.iconWillCall);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // For Build.VERSION_CODES.KITKAT and below let root activity to draw the notification area space under status bar
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Runs after setSupportActionBar because it enables the home-as-up button on the support
        // action bar.
        buildDrawerNavigation();
        activityActive = true;

        //-- Request an auth token when neither a user name nor a session is available
        if ((MdmApplication.userName == null || "".equals(MdmApplication.userName)) && (MdmApplication.sessionId == null || "".equals(MdmApplication.sessionId))) {
            getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
        }

        //-- Call SetMdmResources
        boolean isSetPermission = getBoolPreferences("SaveLoadPermission-IsAllowed", false) ||
                getBoolPreferences("SaveDeliverPermission-IsAllowed", false) ||
                getBoolPreferences("SaveSortPermission-IsAllowed", false) ||
                getBoolPreferences("SaveWillCallPermission-IsAllowed", false);
        // The resource task is only scheduled while none of the four permission preferences is
        // true yet. The user name and session are checked inside the delayed runnable, so values
        // set during that second count. If either is still empty then, the task is skipped and
        // nothing here retries it.
        if (!isSetPermission) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MdmApplication.userName != null && !"".equals(MdmApplication.userName) &&
                            MdmApplication.sessionId != null && !"".equals(MdmApplication.sessionId)) {
                        SetMdmResourcesTask.runMdmResourceTask(MdmMainMenuActivity.this);
                    }
                }
            }, 1000);

        }
        // Recovery sets isFromRecovery at once but posts its load, sort and will-call launches 100
        // ms later. The displayMenu call from the first onResume therefore already skips the menu
        // layout and the auto-launch.
        runRecoveryProcess();

        // Create a folder in jalvovik for later use in app
        File emailDir = new File(JALVOVIK_PATH + "/demo");
        if(!emailDir.exists()) {
            // mkdir creates only the last path level, so JALVOVIK_PATH must already exist for this
            // folder to appear.
            emailDir.mkdir();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets enable / disable option of the drawer menu
     *
     * @param set true to enable the drawer, false to lock it closed
     */
    private void setDrawerState(boolean set) {
        // syncState after changing the indicator makes the toolbar redraw the drawer icon, or hide
        // it when the drawer is locked closed.
        if (set) {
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
    protected void onStart() {
        super.onStart();

        //-- Get username from preferences
        if (!MdmApplication.EXIT_APP) {
            String mUserName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        }
    }

    /**
     * Each call reads the four permissions again. Every non-recovery path then ends in exactly one
     * of three outcomes: the location error, the button layout, or the direct launch of the single
     * allowed screen.
     */
    public void displayMenu() {
        isAllowLoad = getBoolPreferences("SaveLoadPermission-IsAllowed", false);
        isAllowDeliver = getBoolPreferences("SaveDeliverPermission-IsAllowed", false);
        isAllowSort = getBoolPreferences("SaveSortPermission-IsAllowed", false);
        isAllowWillCall = getBoolPreferences("SaveWillCallPermission-IsAllowed", false);
        // -- Display menu or display location error
        if (isLocationPermissionGranted()) {
            TextView locationErrorTextView = (TextView) findViewById(R.id.locationErrorTextView);
            locationErrorTextView.setVisibility(View.GONE);
            // runRecoveryProcess sets isFromRecovery in onCreate before the first onResume, so
            // while a recovery launch is pending the menu is neither laid out nor auto-launched.
            // The launcher, or the delivery screen's result, then resets the flag.
            if (!isFromRecovery) {
                divider1 = findViewById(R.id.divider_1);
                divider2 = findViewById(R.id.divider_2);
                divider3 = findViewById(R.id.divider_3);
                // True only when two or more permissions are set; in that case each button is
                // shown exactly when its permission is true.
                if (getMainMenuApplicability()) {
                    TextView sort = (TextView) findViewById(R.id.iconSort);
                    if (isAllowSort) {
                        sort.setVisibility(View.VISIBLE);
                    } else {
                        sort.setVisibility(View.GONE);
                    }

                    TextView load = (TextView) findViewById(R.id.iconLoad);
                    if (isAllowLoad) {
                        load.setVisibility(View.VISIBLE);
                    } else {
                        load.setVisibility(View.GONE);
                    }
                    TextView willCall = (TextView) findViewById(R.id.iconWillCall);
                    if (isAllowWillCall) {
                        willCall.setVisibility(View.VISIBLE);
                    } else {
                        willCall.setVisibility(View.GONE);
                    }
                    TextView deliver = (TextView) findViewById(R.id.iconDeliver);
                    if (isAllowDeliver) {
                        deliver.setVisibility(View.VISIBLE);
                    } else {
                        deliver.setVisibility(View.GONE);
                    }

                    // divider1 goes when sort is hidden. divider2 goes when load or deliver is
                    // hidden. divider3 is shown only when both will-call and deliver are visible.
                    // Example: load and will-call allowed, sort and deliver not, hides all three
                    // dividers. Only divider3 is ever set visible again here, so divider1 and
                    // divider2 stay gone once hidden until the activity is recreated.
                    if (sort != null && sort.getVisibility() == View.GONE) {
                        divider1.setVisibility(View.GONE);
                    }
                    if (load != null) {
                        if (load.getVisibility() == View.VISIBLE) {
                            if (deliver.getVisibility() == View.GONE) {
                                divider2.setVisibility(View.GONE);
                            }
                        } else {
                            divider2.setVisibility(View.GONE);
                        }
                    }
                    if (willCall != null) {
                        if (willCall.getVisibility() == View.VISIBLE) {
                            if (deliver.getVisibility() == View.GONE) {
                                divider3.setVisibility(View.GONE);
                            } else {
                                divider3.setVisibility(View.VISIBLE);
                            }
                        } else {
                            divider3.setVisibility(View.GONE);
                        }
                    }

                } else if (isAllowLoad) {
                    launchMenuActivityLoad(this.loadView);
                } else if (isAllowSort) {
                    launchMenuActivitySort(this.sortView);
                } else if (isAllowDeliver) {
                    launchMenuActivityDelivery(this.deliveryView);
                } else if (isAllowWillCall) {
                    launchMenuActivityWillCall(this.willCallView);
                }
            }
        } else {
            TextView load = (TextView) findViewById(R.id.iconLoad);
            TextView deliver = (TextView) findViewById(R.id.iconDeliver);
            TextView sort = (TextView) findViewById(R.id.iconSort);
            TextView willCall = (TextView) findViewById(R.id.iconWillCall);
            TextView locationErrorTextView = (TextView) findViewById(R.id.locationErrorTextView);
            locationErrorTextView.setVisibility(View.VISIBLE);

            sort.setVisibility(View.GONE);
            load.setVisibility(View.GONE);
            deliver.setVisibility(View.GONE);
            willCall.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        // finishActivity comes from the base class; super.onResume and the code below still run
        // afterwards.
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }
        super.onResume();
        //-- Check if user or roles have changed and if so restart this activity
        String currentUserName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousUserName = getStringPreferences("previous_logged_in_user", "");

        String currentUserRoles = getStringPreferences("user_roles", "");
        String previousUserRoles = getStringPreferences("previous_user_roles", "");

        // The new user and roles are saved before the restart so that the new instance finds them
        // equal and does not restart again. On a first run the previous values are empty, so any
        // saved user name causes one restart. displayMenu still runs on this finishing instance.
        if (!currentUserName.equals(previousUserName) || !currentUserRoles.equals(previousUserRoles)) {
            //-- Restart main activity
            saveStringPreferences("previous_logged_in_user", currentUserName);
            saveStringPreferences("previous_user_roles", currentUserRoles);
            Intent mainMenuActivity = new Intent(this, MdmMainMenuActivity.class);
            finish();
            startActivity(mainMenuActivity);
        }

        // display the menu or location error
        displayMenu();
    }

    @Override
    public void onBackPressed() {
        // Only close the drawer if it is open
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Load activity
     *
     * @param v Load button
     */
    public void launchMenuActivityLoad(View v) {
        // Uses elapsedRealtime because it only moves forward. Example: a launch at 5000 ms sets
        // mLastClickTime to 5000. A tap at 5600 ms gives 600 < 1000 and is ignored, while one at
        // 6100 ms gives 1100 and goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        Intent load = new Intent(MdmMainMenuActivity.this, MdmStartLoadVehicleActivity.class);
        // The flag is passed before it is cleared below, so the load screen learns it was opened
        // by recovery and later launches are treated as normal.
        load.putExtra("IsFromRecovery", isFromRecovery);
        // CLEAR_TOP removes any activities above an existing load screen in the task instead of
        // stacking a second one.
        load.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(load);
        isFromRecovery = false;
    }

    /**
     * Delivery activity
     *
     * @param v Deliver button
     */
    public void launchMenuActivityDelivery(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        Intent delivery = new Intent(MdmMainMenuActivity.this, MdmStartDeliveryActivity.class);
        delivery.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Delivery gets no IsFromRecovery extra. It is started with request code 2, so
        // onActivityResult clears the flag and can show the sync message when delivery ends.
        startActivityForResult(delivery, 2);
        isFromRecovery = false;
    }

    /**
     * WillCall activity
     *
     * @param v WillCall button
     */
    public void launchMenuActivityWillCall(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        Intent willCall = new Intent(MdmMainMenuActivity.this, MdmStartWillCallActivity.class);
        // Same recovery hand-off as the load launcher: the flag is sent first and then cleared.
        willCall.putExtra("IsFromRecovery", isFromRecovery);
        willCall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(willCall);
        isFromRecovery = false;
    }

    /**
     * Sort activity
     *
     * @param v Sort button
     */
    public void launchMenuActivitySort(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        Intent sort = new Intent(MdmMainMenuActivity.this, MdmStartSortActivity.class);
        // Same recovery hand-off as the load launcher: the flag is sent first and then cleared.
        sort.putExtra("IsFromRecovery", isFromRecovery);
        sort.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(sort);
        isFromRecovery = false;
    }

    //settings buttons
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
    * Called when a menu item is selected.
    *
    * @param item The menu item that was selected
    * @return boolean Return false to allow normal menu processing to proceed,
    *         true to consume it here.
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so a tap on the home icon opens or closes the
        // drawer and is consumed there.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Both the start state and the in-progress state of an operation reopen the same screen. The
     * flag is set at once, and the launch is posted 100 ms later on this thread's looper, so it
     * runs after onCreate returns.
     */
    private void runRecoveryProcess() {
        String userAction = getStringPreferences("LastUserState", "");
        if (userAction.equals("OnLoadStart") || userAction.equals("OnLoad")) {
            isFromRecovery = true;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            launchMenuActivityLoad(null);
                        }
                    }, 100);

        } else if (userAction.equals("OnSortStart") || userAction.equals("OnSort")) {
            isFromRecovery = true;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            launchMenuActivitySort(null);
                        }
                    }, 100);

        } else if (userAction.equals("OnWillCallStart") || userAction.equals("OnWillCall")) {
            isFromRecovery = true;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            launchMenuActivityWillCall(null);
                        }
                    }, 100);

        } else {
            MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
            mdmEventLogDao.open();
            MdmEventLogVo lastLogEvent = mdmEventLogDao.getLastRecoverableEventLog();
            // When the log has no recoverable event, nothing is launched and the flag is left as
            // it was.
            if (lastLogEvent != null) {
                // A started delivery reopens the stop-scan screen for the same equipment.
                if (lastLogEvent.getEventType() == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
                    isFromRecovery = true;
                    showScanStop(lastLogEvent.getEquipmentCode());
                } else if (lastLogEvent.getEventType() == MdmEventLogVo.EVENT_TYPE_END_STOP) {
                    isFromRecovery = true;
                    // isLastStop decides whether the route is finished: the last stop leads to
                    // reconciliation, any other stop to scanning the next stop.
                    if (isLastStop(lastLogEvent.getEventStop())) {
                        showReconciliation(lastLogEvent.getEquipmentCode(), lastLogEvent.getEventStop());
                    } else {
                        showScanStop(lastLogEvent.getEquipmentCode());
                    }
                } else if (lastLogEvent.getEventType() == MdmEventLogVo.EVENT_TYPE_START_STOP) {
                    isFromRecovery = true;
                    if (isLastStop(lastLogEvent.getEventStop())) {
                        showReconciliation(lastLogEvent.getEquipmentCode(), lastLogEvent.getEventStop());
                    } else {
                        // A stop code that no longer resolves to a local stop sends the user back
                        // to stop scanning; otherwise package scanning resumes at that stop.
                        if (MdmStopUtil.getStopByStopCode(getApplicationContext(), lastLogEvent.getEventStop()) == null) {
                            showScanStop(lastLogEvent.getEquipmentCode());
                        } else {
                            showScanPackage(lastLogEvent.getEquipmentCode(), lastLogEvent.getEventStop());
                        }
                    }
                } else if (lastLogEvent.getEventType() != 0 && !lastLogEvent.isSynchronized()) {
                    lastLogEvent = mdmEventLogDao.getLastStartStopEventLog();
                    isFromRecovery = true;
                    if (isLastStop(lastLogEvent.getEventStop())) {
                        showReconciliation(lastLogEvent.getEquipmentCode(), lastLogEvent.getEventStop());
                    } else {
                        showScanStop(lastLogEvent.getEquipmentCode());
                    }
                } else {
                    if (!getStringPreferences("SaveLastUserToLogIn-UserName", "").isEmpty()) {
                        // Only with a saved user name and when isGreaterThanOrEqualTo950 returns
                        // false does delivery open directly.
                        if (!MdmVersionUtil.isGreaterThanOrEqualTo950()) {
                            launchMenuActivityDelivery(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reopens delivery at package scanning for the given stop. As with the other two recovery
     * launches, it sets recoveryProcess and uses request code 2.
     */
    private void showScanPackage(String equipmentCode, String eventStop) {
        recoveryProcess = true;
        Intent startDeliveryIntent = new Intent(MdmMainMenuActivity.this, MdmStartDeliveryActivity.class);
        startDeliveryIntent.putExtra("scanned_code", eventStop);
        startDeliveryIntent.putExtra(EXTRA_VEHICLE, equipmentCode);
        startActivityForResult(startDeliveryIntent, 2);
    }

    /**
     * Reopens delivery with only the equipment code, so the screen starts at stop scanning.
     */
    private void showScanStop(String equipmentCode) {
        recoveryProcess = true;
        Intent startDeliveryIntent = new Intent(MdmMainMenuActivity.this, MdmStartDeliveryActivity.class);
        startDeliveryIntent.putExtra(EXTRA_VEHICLE, equipmentCode);
        startActivityForResult(startDeliveryIntent, 2);
    }

    private void showReconciliation(String equipmentCode, String eventStop) {
        recoveryProcess = true;
        Intent startDeliveryIntent = new Intent(MdmMainMenuActivity.this, MdmStartDeliveryActivity.class);
        // end_route_process together with the stop code starts delivery at the end-of-route
        // reconciliation.
        startDeliveryIntent.putExtra("end_route_process", true);
        startDeliveryIntent.putExtra("scanned_code", eventStop);
        startDeliveryIntent.putExtra(EXTRA_VEHICLE, equipmentCode);
        startActivityForResult(startDeliveryIntent, 2);
    }

    /**
     * Builds a drawer navigation with menu items
     */
    private void buildDrawerNavigation() {
        // look up the drawer views
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);

        // sets up navigation view
        LayoutInflater inflater = getLayoutInflater();
        // The empty listener makes the header consume its own taps, so they never reach the list's
        // item listener and selectItem never sees the header row.
        View header = inflater.inflate(R.layout.nav_header, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }

        });
        TextView txtUserName = (TextView) header.findViewById(R.id.txt_userName);
        txtUserName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));
        // Added before setDrawerItems sets the adapter, which older Android versions require for
        // header views. The header takes position 0, so every drawer row position is shifted by
        // one.
        drawerList.addHeaderView(header);

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Set the drawer list adapter
        setDrawerItems();

        // enable ActionBar app icon to behave as action to toggle nav drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close) /* "close drawer" description for accessibility */ {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Forces onPrepareOptionsMenu to run again, and syncState updates the indicator
                // for the new drawer state.
                invalidateOptionsMenu();
                syncState();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        // enable ActionBar app icon to behave as action to toggle nav drawer
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (drawerToggle != null) {
            // Aligns the toolbar indicator with the drawer's current open or closed state.
            drawerToggle.syncState();
        }
    }

    protected void setDrawerItems() {
        // Check whether the load test tool is enabled
        boolean isLoadTestEnabled = getBoolPreferences("isLoadTestEnabled", false);

        // Sets up array that will hold list of resource items
        if(isLoadTestEnabled){
            // Chooses the title list; rows are built in the same order as these titles.
            drawerMenuTitles = getResources().getStringArray(R.array.main_menu_drawer_menu_tool_enabled);
        } else {
            drawerMenuTitles = getResources().getStringArray(R.array.main_menu_drawer_menu);
        }
        ArrayList<RowItem> mDrawerItems = new ArrayList<RowItem>(drawerMenuTitles.length);

        // Icon i goes to title i, and selectItem chooses the action by icon, so the order here
        // fixes each row's action. A title array longer than five entries would index past this
        // array. One with four entries takes the first four icons and leaves the load-test icon
        // unused.
        int[] imageIds = {
                R.drawable.remove_icon,
                R.drawable.ic_action_refresh,
                R.drawable.bluetooth_icon,
                R.drawable.info_icon,
                R.drawable.ic_load_test_black_24dp
        };

        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(imageIds[i]);
            mDrawerItems.add(item);
        }
        // Sets the adapter for the ListView
        drawerAdapter = new DrawerNavigationAdapter(this,
                R.layout.drawer_list_item, mDrawerItems);

        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /* The click listener for ListView in the resource drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }

    }

    /**
     * Handles the selection of a drawer menu item
     */
    private void selectItem(int position, AdapterView<?> parent) {

        if (parent != null) {
            // parent.getAdapter() is the list's header-aware adapter, so the header-shifted
            // position still maps to the right RowItem.
            RowItem item = (RowItem) parent.getAdapter().getItem(position);

            if (R.drawable.bluetooth_icon == item.getImageId()) {
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == item.getImageId()) {
                Intent intent = new Intent(this, MdmAboutActivity.class);
                intent.putExtra("is_from_main_menu_activity", true);
                startActivity(intent);
            } else if (R.drawable.remove_icon == item.getImageId()) {
                logoffAccount();
            } else if (R.drawable.ic_action_refresh == item.getImageId()) {
                Intent sync = new Intent(this, MdmSynchronizeActivity.class);
                startActivity(sync);
            } else if(R.drawable.ic_load_test_black_24dp == item.getImageId()){
                startActivity(new Intent(this, MdmServerLoadTestConfigActivity.class));
            }
        }
        // Uncheck the selected item and close the drawer
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Counts the permissions that are true and returns true only for two or more. Example: load
     * and deliver give 2, so true; sort alone gives 1, so false.
     */
    public boolean getMainMenuApplicability() {
        boolean flag = false;
        Integer count = 0;
        boolean load = getBoolPreferences("SaveLoadPermission-IsAllowed", false);
        boolean deliver = getBoolPreferences("SaveDeliverPermission-IsAllowed", false);
        boolean sort = getBoolPreferences("SaveSortPermission-IsAllowed", false);
        boolean willCall = getBoolPreferences("SaveWillCallPermission-IsAllowed", false);

        if (load) {
            count++;
        }
        if (deliver) {
            count++;
        }
        if (sort) {
            count++;
        }
        if (willCall) {
            count++;
        }
        if (count > 1) {
            flag = true;
        }

        return flag;
    }

    /**
     * Opens the system settings page of this app
     */
    public void launchAppSettings(View view) {
        // Opens the system details page for this package. Request code 0 gets no handling here
        // beyond the super call.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All delivery launches use code 2, so any result from them, including a cancel, clears
        // the flag and lets the next displayMenu lay out the menu.
        if (requestCode == 2) {
            isFromRecovery = false;
        }
        // The success dialog appears only for RESULT_OK with is_end_delivery set to true in the
        // returned data.
        if (requestCode == 2 && resultCode == RESULT_OK && data.getBooleanExtra("is_end_delivery", false)) {
            showMessageDialog(getString(R.string.sync_completed_successfully), "");
        }
    }

}
