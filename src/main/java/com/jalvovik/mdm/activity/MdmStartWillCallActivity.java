/*
 * Shows the list of will-call stops and, once a stop is chosen, opens the package screen for it.
 * The stop list is downloaded through the view model, stored in the local database, and then shown
 * in the recycler view. Text in the scan field filters that list. Pressing Go or tapping a stop
 * card fetches and stores that stop's packages, then starts MdmWillCallActivity for a result. A
 * RESULT_OK return reloads the stop list. Each step runs in a chain of AsyncTasks that call back
 * into the activity through weak references. The stopCode field and the "LastUserState" preference
 * are shared across these steps.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmWillCallStopAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;
import com.jalvovik.mdm.service.vo.GetMdmWillCallPackageListByStopResponse;
import com.jalvovik.mdm.service.vo.GetMdmWillCallStopListResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the stop adapter's listener, so the adapter is built with this activity both as its
 * context and as its callback.
 */
public class MdmStartWillCallActivity extends MdmBaseActivity implements MdmWillCallStopAdapter.MdmWillCallPackageAdapterListener  {
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is true only while the activity
     * is in the foreground.
     */
    private boolean activityActive;
    private String[] drawerMenuTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private MenuItem backMenuItem;
    /**
     * Request code passed to startActivityForResult when opening the package screen, and matched
     * again in onActivityResult.
     */
    public static final int WILL_CALL_PACKAGE_LIST = 1;
    /**
     * Intent extra key that carries the selected stop code to MdmWillCallActivity.
     */
    public static final String STOP_CODE = "stop_code";

    /**
     * Points at whichever edit field last gained focus. It starts as scanEditText, the only field
     * this activity wires up.
     */
    private EditText decodedData;
    /**
     * Its text filters the stop list, and it is the fallback stop code when Go is pressed.
     */
    public AutoCompleteTextView scanEditText;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null until the first stop list arrives. The filtering TextWatcher, actionGo and
     * onActivityResult all use it.
     */
    private MdmWillCallStopAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private MdmStartWillCallViewModel mViewModel;

    /**
     * The stop whose packages were last requested. onWillCallPackagesDataReceived reads it when
     * starting the package screen, so it must be set before a package task starts.
     */
    private String stopCode;
    /**
     * Time of the last accepted Go, measured on the elapsedRealtime clock so that wall-clock
     * changes do not affect it.
     */
    private long mLastClickTime = 0L;
    /**
     * Debounce window in milliseconds. A Go at 5000 followed by another at 5600 differs by 600,
     * which is under 1000, so the second is ignored.
     */
    public int clickThreshold = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_start_will_call);
        // The ViewModel is scoped to this activity and outlives configuration changes, so the
        // background tasks reach data through it rather than through the activity's own fields.
        mViewModel = ViewModelProviders.of(this).get(MdmStartWillCallViewModel.class);
        final Toolbar toolbar = findViewById(R.id.will_call_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_will_call_light);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Leave room for the status bar above the toolbar
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Pull-to-refresh downloads the stop list again. GetWillCallStopsAsyncTask turns the
        // refresh indicator off when it finishes.
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        executeGetWillCallStopDataTask();
                    }
                }
        );

        mSwipeRefreshLayout.setColorSchemeResources(R.color.will_call_accent,
                R.color.will_call_colorPrimaryLight,
                R.color.will_call_colorPrimary,
                R.color.will_call_colorPrimaryDark);

        // onCreate runs before onStart writes "OnWillCallStart", so this read sees the value left
        // by the previous session. It must come before the preference is cleared further down.
        if(getStringPreferences("LastUserState", "").equals("OnWillCallStart")
           || getStringPreferences("LastUserState", "").equals("OnWillCall")) {
            isFromRecovery = true;
        }
        // INITIALIZE NAV DRAWER AND LISTENERS
        buildDrawerNavigation();
        // Marked active before setupEncodedData and the first download start.
        activityActive = true;
        scanEditText = findViewById(R.id.scanEditText);
        // Focus goes to the scan field so that scanner or keyboard input lands there at once.
        scanEditText.requestFocus();
        //initialize recycler view(list) with no adapter(listeners). Later during service response the adapter is attached.
        mRecyclerView = findViewById(R.id.package_list_recycler_view);
        // The card list never changes its own size with its content, which lets RecyclerView skip
        // relayout of the container.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        ((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Called again from onResume.
        setupEncodedData();
        // On recovery, "OnWillCall" reopens the saved stop through actionGo. Any other recovered
        // state just reloads the stop list.
        if(isFromRecovery) {
            if(getStringPreferences("LastUserState", "").equals("OnWillCall")) {
                // actionGo never reads its TextView argument, so null is accepted here.
                actionGo(null);
            } else {
                executeGetWillCallStopDataTask();
            }
        } else {
            // GET STOP lIST
            executeGetWillCallStopDataTask();
        }

        // initialize the values for last user screen and last scanned item
        saveStringPreferences("LastUserState", "");
        saveStringPreferences("LastScannedItem", "");
        // The current route, equipment and manifest are cleared along with the user state. The
        // will-call flow starts with none of them selected.
        saveStringPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_CODE,"");
        saveStringPreferences(MdmBaseActivity.APP_CURRENT_EQUIPMENT_CODE,"");
        saveStringPreferences(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, "");
    }

    /**
     * Shows the spinner here. GetWillCallStopsAsyncTask dismisses it in onPostExecute on every
     * path where the activity still exists.
     */
    private void executeGetWillCallStopDataTask() {
        showSpinnerDialog(getString(R.string.downloading_data));
        new GetWillCallStopsAsyncTask(this).execute();
    }

    /**
     * Wires the scan field: it forces upper case, tracks focus, filters the stop list as text
     * changes, and handles Go/Enter.
     */
    private void setupEncodedData(){
        final AutoCompleteTextView editText = scanEditText;
        decodedData = scanEditText;
        // AllCaps turns typed or scanned letters into upper case before they reach the filter or
        // become a stop code.
        editText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    decodedData = (EditText) v;
            }
        });
        // The filtering watcher is attached 200 ms later, not at once.
        Handler handler = new Handler();
        int delay = 200;
        handler.postDelayed(new Runnable() {
            public void run() {
                scanEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each text change re-filters the stop list through the adapter. actionGo
                        // later checks the filtered result for a single match.
                        mAdapter.getFilter().filter(s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }, delay);

        // Handles the Go or Enter action that submits the current scan text.
        scanEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

                // A visible progress bar means work is under way, so submissions are ignored until
                // it is GONE. Returning true consumes the action in every case.
                if (progressBar.getVisibility() == View.GONE) {
                    // IME_ACTION_GO covers the soft keyboard, and a hardware Enter counts only on
                    // key release. This way one key press is not handled twice, once for down and
                    // once for up.
                    if (actionId == EditorInfo.IME_ACTION_GO
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                                //If soft keyboard data entry mode was selected, change current sort/data entry method.
                                if(getTouchModeInSharedPreferences() == 1) {
                                    // Touch mode 1 always records keyboard entry. Otherwise
                                    // keyboard is recorded only if no method has been chosen yet,
                                    // so an existing method such as scanning is kept.
                                    dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                                }else{
                                    if(dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)){
                                        dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                                    }
                                }
                                //saves the data entry method in PREVIOUS_SORT_DATA_ENTRY_METHOD shared preference
                                saveStringPreferences("PREVIOUS_SORT_DATA_ENTRY_METHOD", dataEntryMethod);
                                // Hides the soft keyboard before the lookup starts, so it does not
                                // cover the spinner or the next screen.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                // Disabled to block repeat submissions. It is turned back on by
                                // enableInputFields after a task finishes, or by the debounce path
                                // in actionGo.
                                scanEditText.setEnabled(false);
                                actionGo(v);
                            }
                    }
                return true;
            }
        });
    }

    // When recovering on the will call screen, reopen the saved stop from the database.
    // Otherwise, if the filtered list has only one item, get the package list for that stop,
    // else get the package list for the scanned stop.
    private void actionGo(TextView v) {
        // A second Go within clickThreshold ms is dropped. The field is re-enabled here because
        // the editor listener disabled it just before the call.
        if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
            scanEditText.setEnabled(true);
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // Recovery reads the stop code saved under "appCurrentWillCallStop" and looks up its
        // packages in the local database instead of the server.
        if(getStringPreferences("LastUserState", "").equals("OnWillCall") && isFromRecovery) {
                stopCode = getStringPreferences("appCurrentWillCallStop","");
                List<MdmPackageVo> recoveredPackages = mViewModel.getPackagesByStopFromDB(stopCode);
                // The package screen opens only if the list is non-empty. If nothing was stored
                // for that stop, the stop list is downloaded again.
                onWillCallPackagesDataReceived(recoveredPackages);
                if (recoveredPackages.size() == 0) {
                    executeGetWillCallStopDataTask();
                }
        } else if(mAdapter.getStopListFiltered().size()==1) {
            stopCode = mAdapter.getStopListFiltered().get(0).getStopCode();
            new GetWillCallPackageListAsyncTask(this).execute(stopCode);
        } else {
            // With zero or several matches, the trimmed scan text is sent as-is. An empty package
            // reply then shows the stop_not_scanned message.
            stopCode = scanEditText.getText().toString().trim();
            new GetWillCallPackageListAsyncTask(this).execute(stopCode);
        }
    }

    // listener for the stop card click
    // the stop list is recycler view
    // when a list item is clicked, get the package list for that stop
    public void onStopCardClick(String stopCode) {
        // Stored before the task starts because the package screen is opened with this field, not
        // with the task's own copy.
        this.stopCode = stopCode;
        new GetWillCallPackageListAsyncTask(this).execute(stopCode);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The back item is shown only when the main-menu flag is true, and the flag defaults to
        // true when unset.
        boolean isMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if(isMenuShown){
            backMenuItem.setVisible(true);
        }else{
            backMenuItem.setVisible(false);
        }
        backMenuItem.setIcon(R.drawable.ic_action_back);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // After handling back, the item is still offered to the drawer toggle and then to the
        // superclass.
        if(item.getItemId() == R.id.action_back) {
            onBackPressed();
        }
        return this.drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    // Performs necessary action based on the user event.
    @Override
    public void onBackPressed() {
        // An open drawer is closed first. With the drawer closed, back finishes with RESULT_OK
        // only when the main-menu flag allows it; otherwise back does nothing.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true)) {
            // Recovery is reset before finishing, so the next start is not treated as recovery.
            resetRecovery();
            setResult(Activity.RESULT_OK, new Intent());
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared swipe/scan menu. The back item's visibility is decided later, in
        // onPrepareOptionsMenu.
        this.getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = menu.findItem(R.id.action_back);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle after the saved state is restored, so the drawer icon matches whether
        // the drawer is open.
        this.drawerToggle.syncState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Written on every start so that, if the process is killed here, the next onCreate
        // recovers into this screen and reloads the stop list.
        saveStringPreferences("LastUserState", "OnWillCallStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A global exit flag set elsewhere makes this screen close as soon as it resumes.
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        String currentUserName    = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousUserName   = getStringPreferences("previous_logged_in_user", "");
        String currentUserRoles   = getStringPreferences("user_roles", "");
        String previousUserRoles  = getStringPreferences("previous_user_roles", "");
        // A different user name or role set from the last one seen causes this activity to restart
        // from its own intent. For example, previous user "A" and current user "B" stores "B",
        // resets recovery and relaunches. Matching values, including both empty, skip this.
        if (currentUserName.equals(previousUserName) == false || currentUserRoles.equals(previousUserRoles) == false) {
            saveStringPreferences("previous_logged_in_user", currentUserName);
            saveStringPreferences("previous_user_roles", currentUserRoles);
            resetRecovery();
            startActivity(getIntent());
            finish();
        }

        activityActive = true;
        // Global visibility flag, cleared again in onPause.
        MdmApplication.applicationVisible = true;

        setupEncodedData();

        // Any progress bar left from before the pause is hidden, so the editor listener accepts
        // input again.
        dismissProgressBar();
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so the drawer indicator keeps its size and
        // state.
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    private void buildDrawerNavigation() {
        // Titles come from a resource array. Each one is paired by index with an icon below, so
        // the array must hold no more than three entries.
        drawerMenuTitles = this.getResources().getStringArray(R.array.loading_drawer_menu);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // The header is inflated without a parent because the ListView becomes its parent through
        // addHeaderView.
        View headerView = getLayoutInflater().inflate(R.layout.nav_header, null);
        // Giving the header a click listener makes it consume taps, so tapping it does not reach
        // the list's item click handler.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // taps on the drawer header are ignored
            }
        });

        //update the user name element
        TextView userName = (TextView) headerView.findViewById(R.id.txt_userName);
        userName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

        // add the header to the drawer
        drawerList.addHeaderView(headerView);

        // Shadow shown over the content while the drawer is open
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        List<RowItem> rowItemList = new ArrayList<RowItem>(drawerMenuTitles.length);
        // Icons are listed in title order. selectItem later picks the action from the icon, not
        // the position.
        int[] drawerMenuIcons = {R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};

        // Populate the items in the navigation drawer
        for (int index = 0; index < drawerMenuTitles.length; index++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[index]);
            item.setImageId(drawerMenuIcons[index]);
            rowItemList.add(item);
        }

        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, rowItemList);

        drawerList.setAdapter(adapter);

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Each open or close invalidates the options menu, so onPrepareOptionsMenu runs again and
        // updates the back item.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        if (getActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Syncs once more after the toggle is created, so the indicator is correct before
        // onPostCreate.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    private void selectItem(int position, AdapterView<?> parent) {
        if (parent != null) {
            // The parent's adapter wraps the header, so looking up the item through it keeps the
            // header row from shifting positions by one.
            RowItem rowItem = (RowItem) parent.getAdapter().getItem(position);
            if (R.drawable.bluetooth_icon == rowItem.getImageId()) {
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == rowItem.getImageId()) {
                Intent intentAppInfo = new Intent(this, MdmAboutActivity.class);
                startActivity(intentAppInfo);
            } else if (R.drawable.remove_icon == rowItem.getImageId()) {
                logoffAccount();
            }
        }

        // Clears the checked state and closes the drawer, whether or not an action ran.
        this.drawerList.setItemChecked(position, false);
        this.drawerLayout.closeDrawer(this.drawerList);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the package screen with RESULT_OK clears recovery and reloads the stop
        // list. RESULT_CANCELED closes this screen too.
        if(requestCode == WILL_CALL_PACKAGE_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                isFromRecovery = false;
                dismissSpinnerDialog();
                scanEditText.setEnabled(true);
                // Clearing the text fires the filtering watcher, which calls into mAdapter, so the
                // text is cleared only when an adapter exists.
                if(mAdapter !=null) {
                    scanEditText.setText("");
                }
                scanEditText.requestFocus();
                // GET STOP lIST
                showSpinnerDialog(getString(R.string.downloading_data));
                new GetWillCallStopsAsyncTask(this).execute();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                this.finish();
            }
        }
    }

    private void onWillCallStopDataReceived(List<MdmWillCallStopVo> willCallStopList) {
        // An adapter is built in both branches. An empty or missing list therefore replaces any
        // old cards, and the empty case also shows the no_will_call message.
        if(willCallStopList!=null && willCallStopList.size()!=0) {
            mAdapter = new MdmWillCallStopAdapter(this, willCallStopList, this);
            mRecyclerView.setAdapter(mAdapter);
        } else{
            showMessage(getString(R.string.no_will_call));
            mAdapter = new MdmWillCallStopAdapter(this, willCallStopList, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void onWillCallPackagesDataReceived(List<MdmPackageVo> willCallPackageList) {
        // Only the stop code is passed on, through the stopCode field. An empty package list opens
        // nothing.
        if(willCallPackageList.size()!=0) {
            Intent willCallIntent = new Intent(this, MdmWillCallActivity.class);
            willCallIntent.putExtra(STOP_CODE,stopCode);
            startActivityForResult(willCallIntent, WILL_CALL_PACKAGE_LIST);
        }
    }

    @Override
    public void enableInputFields(){
        super.enableInputFields();
        scanEditText.setEnabled(true);
        scanEditText.requestFocus();
        // With the camera scanner enabled, the soft keyboard is shown 500 ms after the field
        // regains focus.
        if (isCameraScannerEnabled) {
            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) {
                Handler handler = new Handler();
                int delay = 500;
                handler.postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(scanEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, delay);
            }
        }
    }

    @Override
    public void registerThisActivityReceiver() {
        super.registerThisActivityReceiver();
    }

    /**
     * Holds the activity weakly so a pending download does not keep a finished activity in memory.
     * onPostExecute checks that the activity still exists before using it.
     */
    private static class GetWillCallStopsAsyncTask extends AsyncTask<Void, Integer, GetMdmWillCallStopListResponse> {
        private WeakReference<MdmStartWillCallActivity> activityRef;

        GetWillCallStopsAsyncTask(MdmStartWillCallActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected GetMdmWillCallStopListResponse doInBackground(Void... voids) {
            // Runs the service call through the view model off the main thread. A null return is
            // handled as "no response".
            return activityRef.get().mViewModel.getWillCallStopList();
        }

        @Override
        protected void onPostExecute(GetMdmWillCallStopListResponse response) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissSpinnerDialog();

                // Ends the pull-to-refresh animation when the download was started by a swipe.
                if (activityRef.get().mSwipeRefreshLayout.isRefreshing()) {
                    activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
                }
                String errorStatus;
                String errorMessage;
                if (response == null) {
                    errorMessage = activityRef.get().getString(R.string.no_response);
                    errorStatus = "Do Not Process Scanner";
                    activityRef.get().showErrorMessage(errorMessage, errorStatus);
                } else if (!MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) && !MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                        StringBuilder errorMessageFromServe = new StringBuilder();
                        if (response.getMessages() != null) {
                            for (String message : response.getMessages()) {
                                // Server messages are joined with a space after each one, so
                                // ["Stop", "closed"] becomes "Stop closed ".
                                errorMessageFromServe.append(message).append(" ");
                            }
                        }
                        activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessageFromServe.toString(), "Do Not Process Scanner");
                    } else {
                        // Save in shared preference if Mobile App Monitoring is enabled
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit();
                        // The monitoring flag from the response is stored only when the version
                        // check passes; otherwise false is stored.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                            editor.putBoolean("isMobileAppMonitoring", response.getMdmGetWillCallStopListResultsVo().isMobileAppMonitoring());
                        } else {
                            // always disable if the version is below 990
                            editor.putBoolean("isMobileAppMonitoring", false);
                        }
                        editor.apply();
                        // A non-null stop list is saved to the database first, and it is displayed
                        // only after that insert finishes.
                        List<MdmWillCallStopVo> stopDataList = response.getMdmGetWillCallStopListResultsVo().getStopData();
                        if (stopDataList != null) {
                            new InsertStopsToDBTask(activityRef.get()).execute(stopDataList);
                        } else {
                            // Without stop data the current cards are redrawn as they are, and the
                            // no_will_call message is shown.
                            if(activityRef.get().mAdapter !=null) {
                                activityRef.get().mAdapter.notifyDataSetChanged();
                            }
                            activityRef.get().showMessage(activityRef.get().getString(R.string.no_will_call));
                        }
                    }
                } else {
                    errorMessage = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                    errorStatus = "Do Not Process Scanner";
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage, errorStatus);
                }
                // Reached on every path once the activity exists, so the scan field is re-enabled
                // after errors too.
                activityRef.get().enableInputFields();
            }
        }
    }

    /**
     * Replaces the stored stops and then shows whatever the insert returned, which is what the
     * list displays.
     */
    private static class InsertStopsToDBTask extends AsyncTask<List<MdmWillCallStopVo>,Void,List<MdmWillCallStopVo>> {
        private final WeakReference<MdmStartWillCallActivity> activityRef;

        InsertStopsToDBTask(MdmStartWillCallActivity context){
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinner();
        }

        @Override
        @SafeVarargs
        protected final List<MdmWillCallStopVo> doInBackground(List<MdmWillCallStopVo>... params) {
            // Existing records are deleted before the insert, so the table holds only the latest
            // download.
            activityRef.get().mViewModel.deleteAllEvents();
            return activityRef.get().mViewModel.insertStopsToDB(params[0]);
        }

        @Override
        protected void onPostExecute(List<MdmWillCallStopVo> stopDataVos) {
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissSpinnerDialog();
                activityRef.get().onWillCallStopDataReceived(stopDataVos);
            }
        }
    }

    /**
     * Shows stops already stored in the database. As an inner class it reaches the activity's
     * members directly, and an empty result leaves the list unchanged.
     */
    private class GetWillCallStopsFromDbAsyncTask extends AsyncTask<Void,Void,List<MdmWillCallStopVo>> {
        @Override
        protected void onPreExecute() {
            showSpinnerDialog(getString(R.string.downloading_data));
        }

        @Override
        protected List<MdmWillCallStopVo> doInBackground(Void... voids) {
            return mViewModel.getWillCallStops();
        }

        @Override
        protected void onPostExecute(List<MdmWillCallStopVo> stopDataVos) {
            dismissSpinnerDialog();
            if(stopDataVos.size() != 0) {
                onWillCallStopDataReceived(stopDataVos);
            }
        }
    }

    /**
     * Requests one stop's packages. Error handling matches the stop download, but failures here
     * are checked in a different order.
     */
    private static class GetWillCallPackageListAsyncTask extends AsyncTask<String, Integer, GetMdmWillCallPackageListByStopResponse> {
        private WeakReference<MdmStartWillCallActivity> activityRef;
        private String stopCode;

        GetWillCallPackageListAsyncTask(MdmStartWillCallActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinnerDialog(activityRef.get().getResources().getString(R.string.downloading_data));
        }

        @Override
        protected GetMdmWillCallPackageListByStopResponse doInBackground(String... stopCode) {
            // Keeps the requested code on the task as well as on the activity.
            this.stopCode = stopCode[0];
            return activityRef.get().mViewModel.getWillCallPackageListByStop(stopCode[0]);
        }

        @Override
        protected void onPostExecute(GetMdmWillCallPackageListByStopResponse response) {
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissSpinnerDialog();

                if (response == null) {
                    String errorMessage = activityRef.get().getResources().getString(R.string.no_response);
                    String errorStatus = "Do Not Process Scanner";
                    activityRef.get().showErrorMessage(errorMessage, errorStatus);
                } else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {
                    String errorMessage = activityRef.get().getResources().getString(R.string.session_expired) + " " + activityRef.get().getResources().getString(R.string.action_log_again);
                    String errorStatus = "Do Not Process Scanner";
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessage, errorStatus);
                } else if (MdmResponse.APPLICATION_ERROR.equals(response.getStatus().getCode())) {
                    StringBuilder errorMessageFromServe = new StringBuilder();
                    if (response.getMessages() != null) {
                        for (String message : response.getMessages()) {
                            errorMessageFromServe.append(message).append(" ");
                        }
                    }
                    activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), errorMessageFromServe.toString(), "Do Not Process Scanner");
                } else {
                    List<MdmPackageVo> packageList = response.getMdmGetWillCallPackagesByStopResultsVo().getPackageData();
                    // A missing or empty package list is reported as stop_not_scanned and nothing
                    // is stored.
                    if (packageList != null && packageList.size()!=0) {
                        new InsertPackagesToDBTask(activityRef.get()).execute(packageList);
                    } else {
                        activityRef.get().showErrorMessage(activityRef.get().getResources().getString(R.string.stop_not_scanned));
                    }
                }
                // Re-enables the scan field after every outcome, including errors and the database
                // hand-off.
                activityRef.get().enableInputFields();
            }
        }
    }

    /**
     * Stores the downloaded packages, then passes the stored list on so the package screen opens
     * only for a non-empty result.
     */
    private static class InsertPackagesToDBTask extends AsyncTask<List<MdmPackageVo>,Void,List<MdmPackageVo>> {
        private WeakReference<MdmStartWillCallActivity> activityRef;
        InsertPackagesToDBTask(MdmStartWillCallActivity context){
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().showSpinner();
        }

        @Override
        @SafeVarargs
        protected final List<MdmPackageVo> doInBackground(List<MdmPackageVo>... params) {
            return activityRef.get().mViewModel.insertPackagesToDB(params[0]);
        }

        @Override
        protected void onPostExecute(List<MdmPackageVo> packageDataVos) {
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().dismissSpinnerDialog();
                // The returned list decides whether MdmWillCallActivity starts, using the
                // activity's current stopCode.
                activityRef.get().onWillCallPackagesDataReceived(packageDataVos);
            }
        }
    }

    /**
     * Required by the adapter listener interface. Selecting a stop through this callback has no
     * effect here.
     */
    @Override
    public void onStopSelected(MdmWillCallStopVo selectedStop) {
    }
}
