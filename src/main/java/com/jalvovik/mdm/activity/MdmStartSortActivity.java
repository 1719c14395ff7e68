/*
 * Screen where the user types or scans a sort area code or staging location and starts a sort on
 * it; a grid of sort count tiles loads from the server on each start and on swipe refresh. Go,
 * Enter or a tile tap all reach actionGo, which sends a StartSort request through StartSortTask;
 * on success the task stores the server's counts, sort area flag and assignments on the activity,
 * and finishStartSort opens MdmSortActivity with them. The "LastUserState" preference drives
 * recovery: "OnSort" at creation replays actionGo with the stored location, and onStart overwrites
 * the state with "OnSortStart". Both tasks hold the activity only weakly and write back into its
 * fields on the UI thread.
 */
package com.jalvovik.mdm.activity;

import android.content.Context;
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
import android.util.Log;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmSortCountAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.service.MdmGetSortCountDataService;
import com.jalvovik.mdm.service.MdmStartSortService;
import com.jalvovik.mdm.service.vo.GetSortCountData;
import com.jalvovik.mdm.service.vo.GetSortCountDataResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmSortCountDataResultsVo;
import com.jalvovik.mdm.service.vo.MdmSortCountDataVo;
import com.jalvovik.mdm.service.vo.StartSort;
import com.jalvovik.mdm.service.vo.StartSortResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate may start a recovery sort, onStart reloads tiles and can
 * finish the screen, and onResume sends the user to the main menu when the stored user or roles
 * changed.
 */
public class MdmStartSortActivity extends MdmBaseActivity {

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    private ListView drawerList;

    /**
     * Points at the location field itself once setupEncodedData runs, and again whenever that
     * field gains focus.
     */
    private EditText decodedData = null;

    /**
     * Set in onCreate and onResume, cleared in onPause.
     */
    private boolean activityActive = false;

    private EditText sortAreaStagingLocationEditText = null;

    /**
     * The value actually sent to the server; read from the field in actionGo unless recovery
     * already filled it from preferences.
     */
    private String sortAreaStagingLocation = null;

    /**
     * Kept as strings because they are copied straight from the StartSort response and passed as
     * extras; "0" is what finishStartSort sends if no response has set them.
     */
    private String currentSortTotalPackages = "0";

    private String currentSortTotalSortAreas = "0";

    /**
     * True when the server says the started sort is a sort area rather than a stop location;
     * passed on to MdmSortActivity.
     */
    private boolean isSortAreaActive = false;

    /**
     * Set by a tile tap, then replaced by the comma-joined list from a successful StartSort
     * response.
     */
    private String assignments = null;

    /**
     * Request code for the MdmSortActivity launch in finishStartSort.
     */
    private static final int SORT = 1;

    private String[] drawerMenuTitles;

    private MenuItem backMenuItem;

    /**
     * elapsedRealtime of the last accepted actionGo call; 0 lets the first call through.
     */
    private long mLastClickTime = 0;

    /**
     * Milliseconds that must pass between accepted actionGo calls.
     */
    public int clickThreshold = 1000;

    /**
     * True from a recovery start in onCreate until finishStartSort launches the sort screen; while
     * true, session errors from the tile load are not shown.
     */
    private boolean isFromRecovery;

    private RecyclerView mRecyclerView;
    private MdmSortCountAdapter mSortCountAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar tileProgressBar;

    /**
     * Builds the toolbar, swipe refresh and drawer, runs recovery if needed, then wires the
     * location field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate:  onCreate");
        setContentView(R.layout.activity_mdm_start_sort);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sorting_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_sort_small);

        // On API 21 and later, top padding equal to the status bar height keeps the toolbar below
        // it.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Pulling down reloads the tiles; SortCountDataTask stops the refresh indicator when it
        // finishes.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeSortCountDataTask();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sorting_accent,
                R.color.sorting_colorPrimaryLight,
                R.color.sorting_colorPrimary,
                R.color.sorting_colorPrimaryDark);

        buildDrawerNavigation();

        // start sort recovery
        String userState = getStringPreferences("LastUserState", "");
        // "LastUserState" still holds the previous run's value here, because onStart, which writes
        // "OnSortStart", runs after onCreate.
        if (userState.equals("OnSort")) {
            sortAreaStagingLocation = getStringPreferences(APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, "");
            isFromRecovery = true;
            // Runs before sortAreaStagingLocationEditText is looked up, which is why actionGo
            // checks that field for null before disabling it; the "OnSort" state also stops
            // actionGo from reading the field.
            actionGo(null);
        }

        activityActive = true;

        sortAreaStagingLocationEditText = (EditText) findViewById(R.id.sortAreaStagingLocationEditText);
        sortAreaStagingLocationEditText.requestFocus();

        tileProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        setupEncodedData();
    }

    /**
     * The back action is shown only when the main menu flag preference is true, which matches when
     * onBackPressed actually leaves this screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean firstMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);

        backMenuItem = (MenuItem) menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (firstMenuShown) {
            backMenuItem.setVisible(true);
        } else {
            backMenuItem.setVisible(false);
        }

        backMenuItem.setIcon(R.drawable.ic_action_back);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After handling back, the item still goes on to the drawer toggle, so home/up taps open or
     * close the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // back to main menu
        if (id == R.id.action_back) {
            onBackPressed();
        }

        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = (MenuItem) menu.findItem(R.id.action_back);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer indicator state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Build the drawer navigation
     */
    private void buildDrawerNavigation() {

        // Both title arrays pair by index with the icon arrays built below, so each title array
        // must have no more entries than its icon array, or the loop throws.
        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
            drawerMenuTitles = getResources().getStringArray(R.array.sorting_drawer_menu);
        } else {
            drawerMenuTitles = getResources().getStringArray(R.array.sorting_drawer_menu_no_assign);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // The header row shows the logged-in user name and swallows its own clicks so it is never
        // treated as a menu item.
        View header = getLayoutInflater().inflate(R.layout.nav_header, null);

        // 2. Set up a listener that ignores user clicks
        header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is intentionally empty
            }
        });

        // 3. Find the TextView elements inside the layout before adding them to the ListView
        TextView btnMarkerTitle = (TextView) header.findViewById(R.id.txt_userName);

        String loginUserName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        btnMarkerTitle.setText(loginUserName);

        // 4. Add the header to the ListView
        drawerList.addHeaderView(header);

        // 5. shadow to be displayed over the content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // 6. Create a List of RowItem objects
        ArrayList<RowItem> rowItemList = new ArrayList<RowItem>(drawerMenuTitles.length);

        int[] drawableArray;

        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
            drawableArray = new int[]{
                    R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.assign_icon,
                    R.drawable.info_icon
            };
        } else {
            drawableArray = new int[]{
                    R.drawable.remove_icon, R.drawable.bluetooth_icon,
                    R.drawable.info_icon
            };
        }

        // Each title i takes icon i; selectItem later recognises the row by this icon id, not by
        // its title or position.
        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem rowItem = new RowItem();
            rowItem.setTitle(drawerMenuTitles[i]);
            rowItem.setImageId(drawableArray[i]);
            rowItemList.add(rowItem);
        }

        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(
                this, R.layout.drawer_list_item, rowItemList);

        // 7. list item and assign click listener
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // 8. Define behavior for the drawer indicator and surface
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MdmStartSortActivity.this.invalidateOptionsMenu();
                syncState();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                MdmStartSortActivity.this.invalidateOptionsMenu();
                syncState();
            }
        };

        // 9. Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // Checks the framework action bar, but configures the support action bar that onCreate
        // installed.
        if (null != getActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (null != drawerToggle) {
            drawerToggle.syncState();
        }
    }

    /**
     * The click listener for menu list items in the navigation drawer
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }
    }

    /**
     * Build the RecyclerView
     */
    public void buildRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.sort_count_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mLayoutManager = gridLayoutManager;
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.scrollToPosition(0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a count of 0 the view holder methods are never called, so returning null from
        // onCreateViewHolder is never reached.
        RecyclerView.Adapter emptyAdapter = new RecyclerView.Adapter() {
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
     * The item comes from the ListView's adapter, which includes the header row, so the clicked
     * position is used as is. The action is chosen by icon id, so it works with both drawer
     * variants even though their positions differ.
     */
    private void selectItem(int position, AdapterView<?> parent) {

        if (null != parent) {
            RowItem rowItem = (RowItem) parent.getAdapter().getItem(position);

            if (R.drawable.bluetooth_icon == rowItem.getImageId()) {
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == rowItem.getImageId()) {
                Intent intent = new Intent(this, MdmAboutActivity.class);
                startActivity(intent);
            } else if (R.drawable.assign_icon == rowItem.getImageId()) {
                Intent intent = new Intent(this, MdmAssignmentActivity.class);
                intent.putExtra("IS_ASSIGN_IN_START_SORT", true);
                startActivity(intent);
            } else if (R.drawable.remove_icon == rowItem.getImageId()) {
                logoffAccount();
            }
        }

        // Clear the selected list item and close the drawer
        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * handle go action click
     *
     * @param v the go button
     */
    public void actionGo(View v) {

        // prevent double click
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // During recovery the location was already loaded from preferences, so the field, which
        // may still be empty or not yet looked up, is ignored.
        String userState = getStringPreferences("LastUserState", "");
        if (!userState.equals("OnSort")) {
            sortAreaStagingLocation = sortAreaStagingLocationEditText.getText().toString().trim();
        }

        // In demo mode nothing is sent, and the field stays enabled.
        if (!isDemoMode()) {
            if (sortAreaStagingLocationEditText != null) {
                // Disabled while the request runs; StartSortTask re-enables it once it is done.
                sortAreaStagingLocationEditText.setEnabled(false);
            }
            StartSort startSortVo = MdmDataUtil.buildStartSortSoapObject(MdmApplication.userName,
                    MdmApplication.sessionId,
                    sortAreaStagingLocation, null);
            new StartSortTask(this).execute(startSortVo);
        }
    }

    /**
     * Back closes an open drawer first. Otherwise it clears recovery state and leaves only when
     * the main menu flag is true; with the flag false, back just resets recovery and stays on this
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            boolean firstMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
            resetRecovery();
            if (firstMenuShown) {
                super.onBackPressed();
                finish();
            }
        }
    }

    /**
     * With the camera scanner on, the field is cleared and the soft keyboard is shown after 500
     * ms, so it opens only after focus has settled.
     */
    @Override
    public void enableInputFields() {

        super.enableInputFields();

        sortAreaStagingLocationEditText.setEnabled(true);
        sortAreaStagingLocationEditText.requestFocus();

        if (isCameraScannerEnabled) {
            sortAreaStagingLocationEditText.setText("");

            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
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
     * Runs after onCreate's recovery check, then marks the state as "OnSortStart". The tile load
     * starts only when the version check passes; the screen finishes when that check fails or the
     * sort permission preference is false.
     */
    @Override
    protected void onStart() {
        super.onStart();

        boolean startSortPermission = getBoolPreferences("SaveSortPermission-IsAllowed", false);

        // Initialize the RecyclerView
        buildRecyclerView();

        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            executeSortCountDataTask();
        }

        if (!MdmVersionUtil.isGreaterThanOrEqualTo950() || !startSortPermission) {
            finish();
        }

        saveStringPreferences("LastUserState", "OnSortStart");
    }

    /**
     * Builds the request from the user name and session id held on MdmApplication; used by onStart
     * and swipe refresh.
     */
    private void executeSortCountDataTask() {
        GetSortCountData getSortCountData = MdmDataUtil.buildGetSortCountDataSoapObject(
                MdmApplication.userName,
                MdmApplication.sessionId);
        new SortCountDataTask(this).execute(getSortCountData);
    }

    /**
     * Compares the stored user and roles with the values saved on the last check. Any difference,
     * such as a new user "B" after "A", saves the new values, clears recovery and opens the main
     * menu. On first use both saved values are empty, so a logged-in user redirects once. The rest
     * of the method still runs after finish().
     */
    @Override
    protected void onResume() {
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        String loggedInUser = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousLoggedInUser = getStringPreferences("previous_logged_in_user", "");
        String loggedInUserRoles = getStringPreferences("user_roles", "");
        String previousLoggedInUserRoles = getStringPreferences("previous_user_roles", "");

        if (loggedInUser.equals(previousLoggedInUser) && loggedInUserRoles.equals(previousLoggedInUserRoles)) {
            //do nothing
        } else {
            saveStringPreferences("previous_logged_in_user", loggedInUser);
            saveStringPreferences("previous_user_roles", loggedInUserRoles);
            resetRecovery();
            Intent intent = new Intent(this, MdmMainMenuActivity.class);
            startActivity(intent);
            finish();
        }

        super.onResume();
        activityActive = true;
        MdmApplication.applicationVisible = true;

        sortAreaStagingLocationEditText.setEnabled(true);
        sortAreaStagingLocationEditText.requestFocus();
    }

    @Override
    protected void onPause() {
        // Together with onResume, tracks whether the app is visible through
        // MdmApplication.applicationVisible.
        super.onPause();
        activityActive = false;
        MdmApplication.applicationVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handle out scanning.
     */
    private void setupEncodedData() {
        decodedData = sortAreaStagingLocationEditText;

        decodedData.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        sortAreaStagingLocationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    decodedData = (EditText) view;
                }
            }
        });

        sortAreaStagingLocationEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                View view = MdmStartSortActivity.this
                        .findViewById(R.id.sortAreaStagingLocationLabelTextView);
                if (s.length() > 0) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        sortAreaStagingLocationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                View progressBarView = MdmStartSortActivity.this
                        .findViewById(R.id.progressBar);

                // The progress bar is the tile loading indicator, so Go and Enter are ignored
                // while tiles load.
                if (progressBarView.getVisibility() == View.GONE) {

                    // Enter counts only on key up; returning true below consumes the key down too,
                    // so one press starts one sort.
                    if (actionId == EditorInfo.IME_ACTION_GO || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_UP))) {

                        // Touch mode 1 always records keyboard entry; otherwise keyboard is
                        // recorded only when no method is set yet, so a method chosen earlier is
                        // kept.
                        if (getTouchModeInSharedPreferences() == 1) {
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        } else if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        }

                        // With the camera scanner on, the keyboard stays up; enableInputFields
                        // reopens it after the request.
                        if (!isCameraScannerEnabled) {
                            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                        actionGo(v);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Using one touch mode to handle the out scanning
     */
    public void setStartSortTileInfo(View view, String sortCodeOrLocation, String assignmentsStr) {
        if (getTouchModeInSharedPreferences() == 1) {
            sortAreaStagingLocationEditText.setText(sortCodeOrLocation);
            assignments = assignmentsStr;
            actionGo(view);
        }
    }

    /**
     * Saves the location in MdmApplication and under the same preference key onCreate reads for
     * recovery, then opens MdmSortActivity with the values StartSortTask stored. After the launch
     * it clears the field and ends the recovery flag.
     */
    private void finishStartSort() {

        MdmApplication.currentSortAreaCodeOrStagingLocation = sortAreaStagingLocation;
        this.saveStringPreferences(MdmBaseActivity.APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, sortAreaStagingLocation);

        Intent intent = new Intent(this, MdmSortActivity.class);
        intent.putExtra("SORT_PACKAGE_COUNT", currentSortTotalPackages);
        intent.putExtra("SORT_SORT_AREA_COUNT", currentSortTotalSortAreas);
        intent.putExtra("SORT_IS_SORT_AREA", isSortAreaActive);
        intent.putExtra("SORT_ASSIGNMENTS", assignments);
        intent.putExtra("IsFromRecovery", isFromRecovery);
        startActivityForResult(intent, SORT);

        sortAreaStagingLocationEditText.setText("");
        isFromRecovery = false;
    }

    public void setCurrentSortTotalPackages(String currentSortTotalPackages) {
        this.currentSortTotalPackages = currentSortTotalPackages;
    }

    public void setCurrentSortTotalSortAreas(String currentSortTotalSortAreas) {
        this.currentSortTotalSortAreas = currentSortTotalSortAreas;
    }

    public boolean isSortArea() {
        return isSortAreaActive;
    }

    public void setSortArea(boolean isSortArea) {
        this.isSortAreaActive = isSortArea;
    }

    public String getAssignments() {
        return assignments;
    }

    public void setAssignments(String assignments) {
        this.assignments = assignments;
    }

    /**
     * Starts a sort on the entered sort area or staging location.
     *
     */
    private static class StartSortTask extends AsyncTask<StartSort, Void, StartSortResponse> {

        private final WeakReference<MdmStartSortActivity> activityRef;

        StartSortTask(MdmStartSortActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.msg_processing));
        }

        @Override
        protected StartSortResponse doInBackground(StartSort... startSort) {
            StartSortResponse response = null;
            if (!activityRef.get().isDemoMode()) {
                MdmStartSortService service = new MdmStartSortService();
                response = service.startSort(startSort[0]);
            }
            return response;
        }

        @Override
        protected void onPostExecute(StartSortResponse response) {
            // Returns early when the activity has been collected, so no dialog or view is touched
            // on a destroyed screen.
            if (activityRef == null) {
                return;
            }
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().closeSpinner();
            super.onPostExecute(response);

            if (response == null) {
                activityRef.get().showErrorMessage(
                        activityRef.get().getString(R.string.no_response),
                        "Do Not Process Scanner");

            } else {
                // An invalid credential or access token shows a session expired message that asks
                // the user to log in again.
                if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String message = activityRef.get().getString(R.string.session_expired)
                            + ' '
                            + activityRef.get().getString(R.string.action_log_again);

                    activityRef.get().showTaskErrorMessage(
                            response.getStatus().getCode(),
                            message,
                            "Do Not Process Scanner");

                } else if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                    // The server messages are joined with a trailing space each; a null list gives
                    // an empty message.
                    StringBuilder message = new StringBuilder();
                    if (null != response.getMessages()) {
                        for (String m : response.getMessages()) {
                            message.append(m).append(" ");
                        }
                    }
                    activityRef.get().showTaskErrorMessage(
                            response.getStatus().getCode(),
                            message.toString(),
                            "Do Not Process Scanner");

                } else {
                    response.getStopCode();
                    response.isStopLocation();

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activityRef.get()
                            .getApplicationContext());

                    activityRef.get().setCurrentSortTotalPackages(response.getTotalPackages());
                    activityRef.get().setCurrentSortTotalSortAreas(response.getTotalSortAreas());
                    activityRef.get().setSortArea(response.isSortArea());

                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    // Exactly one of the two flags is true, so later readers can tell a sort area
                    // start from a stop location start.
                    if (response.isSortArea()) {
                        editor.putBoolean("StartSortIntoSortAreaFlag", true);
                        editor.putBoolean("StartSortIntoStopLocationFlag", false);
                        editor.apply();

                    } else {
                        editor.putBoolean("StartSortIntoSortAreaFlag", false);
                        editor.putBoolean("StartSortIntoStopLocationFlag", true);
                        editor.apply();
                    }

                    // Monitoring is read from the response only when the version check passes;
                    // otherwise it is stored as false.
                    if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                        editor.putBoolean("isMobileAppMonitoring", response.isMobileAppMonitoring());
                    } else {
                        editor.putBoolean("isMobileAppMonitoring", false);
                    }
                    editor.apply();

                    // Joins the server's assignments with ", ", for example ["A1", "B2"] gives
                    // "A1, B2"; an empty list gives "".
                    StringBuilder assignmentStr = new StringBuilder();
                    for (String assignment : response.getAssignments()) {
                        if (assignmentStr.length() == 0) {
                            assignmentStr.append(assignment);
                        } else {
                            assignmentStr.append(", ").append(assignment);
                        }
                    }
                    activityRef.get().setAssignments(assignmentStr.toString());
                    // The spinner is dismissed before the sort screen opens; the next screen then
                    // reads the values set just above.
                    activityRef.get().dismissSpinnerDialog();
                    activityRef.get().finishStartSort();
                }
            }

            // Reached on every outcome, so the field disabled in actionGo is always
            // re-enabled.
            activityRef.get().enableInputFields();
        }
    }

    /**
     * Loads the sort count data shown as tiles.
     *
     */
    private static class SortCountDataTask extends AsyncTask<GetSortCountData,Void, GetSortCountDataResponse> {

        private final WeakReference<MdmStartSortActivity> activityRef;

        SortCountDataTask(MdmStartSortActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected GetSortCountDataResponse doInBackground(GetSortCountData... getSortCountData) {

            GetSortCountDataResponse response = null;

            if (!activityRef.get().isDemoMode()) {
                response = new MdmGetSortCountDataService().getSortCountData(getSortCountData[0]);
            }

            return response;
        }

        @Override
        protected void onPreExecute(){
            // Showing the bar also blocks Go and Enter in the location field until onPostExecute
            // hides it.
            activityRef.get().tileProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(GetSortCountDataResponse response) {
            super.onPostExecute(response);

            // Stops when the activity has been collected, before any view is touched.
            if (null == activityRef || null == activityRef.get()) {
                return;
            }

            if (null != activityRef.get().tileProgressBar) {
                activityRef.get().tileProgressBar.setVisibility(View.GONE);
            }

            if (null == response) {
                activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));

            } else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                    || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {

                String message = activityRef.get().getString(R.string.session_expired)
                        + ' '
                        + activityRef.get().getString(R.string.action_log_again);

                // While a recovery start is running, a session error from the tile load is not
                // shown.
                if(!activityRef.get().isFromRecovery) {
                    activityRef.get().showTaskErrorMessage(
                            response.getStatus().getCode(), message);
                }

            } else if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                StringBuilder message = new StringBuilder();

                if (null != response.getMessages()) {
                    for (String m : response.getMessages()) {
                        message.append(m).append(" ");
                    }
                }
                activityRef.get().showTaskErrorMessage(
                        response.getStatus().getCode(),message.toString());

            } else {
                MdmSortCountDataResultsVo sortCountDataResults = response.getSortCountDataResults();

                if (null != sortCountDataResults) {
                    List<MdmSortCountDataVo> sortCountDataList = sortCountDataResults.getSortCountData();

                    if (null != sortCountDataList) {
                        activityRef.get().mSortCountAdapter = new MdmSortCountAdapter(activityRef.get(), sortCountDataList);
                        activityRef.get().mRecyclerView.setAdapter(activityRef.get().mSortCountAdapter);
                    }

                    if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                        // The response's touch mode string is parsed with Integer.valueOf, so it
                        // must hold a whole number.
                        activityRef.get().setDefaultTouchModeInSharedPreferences(Integer.valueOf(response.getDefaultTouchMode()));
                        activityRef.get().setTouchModeInSharedPreferences(Integer.valueOf(response.getDefaultTouchMode()));
                    }
                }
            }

            // Runs on every outcome, so a swipe refresh always ends even when the load failed.
            if (activityRef.get().mSwipeRefreshLayout.isRefreshing()) {
                activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
