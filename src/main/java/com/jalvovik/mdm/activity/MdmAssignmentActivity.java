/*
 * Runs a screen where a user enters a sort area or staging location and an item code, sends create
 * and remove assignment requests, and shows what is assigned there. Pressing Go or Enter in the
 * item field calls actionGo, which starts CreateAssignmentTask and then GetAssignmentsTask. Each
 * static AsyncTask reaches the activity through a WeakReference and updates its views in
 * onPostExecute. A create response that carries a task id is saved under the "TaskId" preference,
 * and CheckTaskAsyncTask polls it every 500 ms until it ends, showing yes/no or information
 * prompts on warnings. The sortScan and assignScan fields are shared with that poll, and
 * onBackPressed hands the last loaded list back to the caller.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmAssignmentAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.fragment.ResponsiveInformationDialogFragment;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.service.MdmCheckTaskService;
import com.jalvovik.mdm.service.MdmCreateAssignmentService;
import com.jalvovik.mdm.service.MdmCreateUnAssignmentService;
import com.jalvovik.mdm.service.MdmGetAssignmentsService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.CreateAssignment;
import com.jalvovik.mdm.service.vo.CreateAssignmentResponse;
import com.jalvovik.mdm.service.vo.CreateUnAssignment;
import com.jalvovik.mdm.service.vo.CreateUnAssignmentResponse;
import com.jalvovik.mdm.service.vo.GetAssignments;
import com.jalvovik.mdm.service.vo.GetAssignmentsResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetAssignmentsResultsVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmRouteVo;
import com.jalvovik.mdm.service.vo.MdmStopVo;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The preference helpers, dialog methods, dataEntryMethod, mPopupWindow, isFromRecovery and
 * bgProgressDialog used throughout are not declared here, so they come from MdmBaseActivity or its
 * ancestors.
 */
public class MdmAssignmentActivity extends MdmBaseActivity {

    private String[] drawerMenuTitles; // Array of strings storing titles of drawer navigation menu items
    /**
     * Found by id in buildDrawerNavigation; selectItem closes the drawer through it after every
     * menu tap.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in buildDrawerNavigation, which onCreate calls, so it exists before onPostCreate and
     * onConfigurationChanged use it.
     */
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList; // List of items in the drawer navigation menu
    /**
     * The static nested tasks clear it through the weak reference.
     */
    private EditText assignmentEditText;
    /**
     * Assigned at the end of onCreate. Every task shows it in onPreExecute and hides it in
     * onPostExecute, and the editor action ignores Go/Enter while it is not GONE, so a new scan
     * cannot start while a request is running.
     */
    private ProgressBar tileProgressBar;
    /**
     * Each task's onPostExecute stops this spinner if it is running, so a pull-to-refresh always
     * ends when its list request returns.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Built in onStart by buildRecyclerView; GetAssignmentsTask attaches a new adapter to it
     * whenever a response lists stops.
     */
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by a fresh adapter on each loaded list rather than updated in place.
     */
    private MdmAssignmentAdapter mAssignmentsAdapter;

    /**
     * The focus listener reassigns it from the view tree.
     */
    private EditText assignToEditText;
    /**
     * Looked up in both onCreateOptionsMenu and onPrepareOptionsMenu, so it always points at the
     * item of the current menu.
     */
    private MenuItem backMenuItem;

    // The decoded data TextView
    private EditText decodedData = null;
    /**
     * Written by GetAssignmentsTask and read by onBackPressed. It keeps the previous value
     * when a response carries no results, and it is null until the first list loads.
     */
    private String assignmentsListString;
    /**
     * Static, so it is shared by every instance of this activity; initializeContextBar sets it on
     * each onCreate from whether the intent carries "SORT_AREA_OR_LOCATION_VALUE". It decides
     * which field gets focus at start and whether actionGo sends focus back to the sort field.
     */
    private static boolean isSortStagingLocationGiven;
    /**
     * Holds the intent extra as given, and stays null when the caller sent none.
     */
    private String sortAreaOrStagingLocation;
    /**
     * The trimmed sort text as captured by the last actionGo or deleteAssignment;
     * CheckTaskAsyncTask reuses it to resend an assignment after a warning and to reload the list
     * when a task finishes.
     */
    private String sortScan = null;
    /**
     * The trimmed item text captured by the last actionGo or deleteAssignment; CheckTaskAsyncTask
     * resends it when the user answers yes to a warning.
     */
    private String assignScan = null;

    /**
     * On Activity Create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity must be created before the layout is set and the preference helpers
        // are used.
        super.onCreate(savedInstanceState);

        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_mdm_assign_stops);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.sorting_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.assignment_small_light);
	    // From API 21 the toolbar is padded down by the status bar height so its content is not
	    // drawn under the status bar.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Version 5.0 (API 21)+ only!
		    toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
	    }

        // Pull down to refresh layout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.assignStopsRefresh);
        // A pull-to-refresh reloads the list only when a sort value is present.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This local variable shadows the sortScan field, so a refresh leaves the field
                // unchanged.
                String sortScan = assignToEditText.getText().toString().trim();
                if (!sortScan.isEmpty()) {
                    executeGetAssignmentsTask(sortScan);
                } else {
                    // No task is started on this path, so the spinner is stopped here; otherwise
                    // no onPostExecute would ever stop it.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.loading_accent, R.color.loading_colorPrimaryLight,
                R.color.loading_colorPrimary, R.color.loading_colorPrimaryDark);

        // The drawer is built first so drawerToggle exists for onPostCreate and
        // onConfigurationChanged.
        buildDrawerNavigation();

        assignToEditText = (EditText) findViewById(R.id.assignToEditText);
        assignmentEditText = (EditText) findViewById(R.id.assignmentEditText);
        // Both EditTexts must be found before this call because it attaches listeners to each of
        // them.
        setupEncodedData();
        // Runs after setupEncodedData, so its setText on the sort field fires the text watcher and
        // sets the label's visibility. It also sets the static flag read on the next line.
        initializeContextBar();

        // When the caller supplied the sort value (and the sort field is disabled), the cursor
        // starts in the item field; otherwise the user must enter the sort value first.
        if (isSortStagingLocationGiven) {
            assignmentEditText.requestFocus();
        } else {
            assignToEditText.requestFocus();
        }

        // Found last, but before onStart, which may already start GetAssignmentsTask and show this
        // bar.
        tileProgressBar = (ProgressBar)findViewById(R.id.progressBar);
    }

    /**
     * Wires both input fields. decodedData follows whichever field last gained focus; leaving the
     * sort field loads its list; Go/Enter in the item field runs actionGo.
     */
    private void setupEncodedData() {
        // Until a focus event fires, the sort field is treated as the active field.
        decodedData = assignToEditText;
        // AllCaps uppercases typed and pasted text, so entering "ab12" stores "AB12" and requests
        // always carry uppercase codes.
        assignToEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Focus tells which field is active; losing focus on this field loads the list for its
        // value.
        assignToEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Set the active EditText field as the default.
                    decodedData = (EditText) v;
                } else {
                    // The view is looked up again before it is read. The list loads whenever the
                    // field is left non-empty, and on this path the text is passed untrimmed.
                    assignToEditText =(EditText)findViewById(R.id.assignToEditText);
                    if (!assignToEditText.getText().toString().isEmpty()) {
                        executeGetAssignmentsTask(assignToEditText.getText().toString());
                    }
                }
            }
        });
        // Any edit of the sort value dismisses an open popup and shows the floating label only
        // while the field has text.
        assignToEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // mPopupWindow is inherited. It is dismissed so an earlier popup does not stay
                // over the new input.
                if (mPopupWindow != null)
                {
                    mPopupWindow.dismiss();
                }
                // The label is INVISIBLE rather than GONE when empty, so it keeps its space and
                // the layout does not shift as text comes and goes.
                View assignToLabel = findViewById(R.id.assignToLabelTextView);
                if (s.length() > 0)
                {
                    assignToLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    assignToLabel.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });


        // Item codes are uppercased in the same way as the sort value.
        assignmentEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Unlike the sort field, losing focus here starts nothing; only the editor action sends
        // the item.
        assignmentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Set the active EditText field as the default.
                    decodedData = (EditText) v;
                }
            }
        });
        // Dismisses any popup and toggles the item label on every edit of the item field.
        assignmentEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (mPopupWindow != null)
                {
                    mPopupWindow.dismiss();
                }

                // The label text is set again on every change, which also restores it after
                // initializeContextBar cleared it to "".
                TextView assignmentTextView = (TextView) findViewById(R.id.assignmentTextView);
                assignmentTextView.setText(getString(R.string.route_stop_assign_label));
                if (s.length() > 0)
                {
                    assignmentTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    assignmentTextView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Handles the keyboard Go action or a hardware Enter on the item field and turns it into
        // actionGo.
        assignmentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Always true, so the IME action is consumed even when it is ignored because a
                // request is running.
                boolean handled = true;
                // Same view id as tileProgressBar, which the tasks show during requests.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

                // Only reacts while no request is showing the progress bar, so repeated Enter
                // presses cannot queue duplicate assignments.
                if (progressBar.getVisibility() == View.GONE)
                {

                    // A hardware Enter is accepted only on ACTION_UP, so one key press (a down and
                    // an up event) runs actionGo once; IME_ACTION_GO arrives with a null event.
                    if (actionId == EditorInfo.IME_ACTION_GO ||
                            ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP))
                    {
                        // In touch mode (preference value 1) the method is always recorded as
                        // keyboard; otherwise an existing method is kept, and only an unset one is
                        // changed to keyboard.
                        if (MdmAssignmentActivity.this.getTouchModeInSharedPreferences() == 1)
                        {
                            // In Touch mode
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        }
                        else if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE))
                        {
                            // No data entry method set yet
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        }

                        // The chosen method is stored under "PREVIOUS_SORT_DATA_ENTRY_METHOD" so
                        // it persists after this screen closes.
                        saveStringPreferences("PREVIOUS_SORT_DATA_ENTRY_METHOD", dataEntryMethod);

                        // The soft keyboard is hidden before the request so it does not cover the
                        // refreshed list.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // v is the item field itself; actionGo reads both fields again rather than
                        // using it.
                        actionGo(v);
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Assigns the scanned item and refreshes the assignment list
     *
     * @param v
     */
    public void actionGo(View v) {
        // Both values are stored in fields, not locals, because CheckTaskAsyncTask later resends
        // or reloads with them.
        sortScan = assignToEditText.getText().toString().trim();
        assignScan = assignmentEditText.getText().toString().trim();
        // The current stop code comes from preferences and is "" when none was saved.
        String stopCode = getStringPreferences(APP_CURRENT_STOP_CODE, "");
        // Don't call this if there is no item scanned
        if (!assignScan.isEmpty()) {
            // AsyncTask.execute uses the default serial executor on API 11 and later, so this
            // create request finishes before the list request below starts and the list reflects
            // the new assignment.
            executeAssignmentTask(assignScan, stopCode, sortScan);
        }
        // Refresh the list when a sort area or location is entered
        if (!sortScan.isEmpty()) {
            // An empty sort value skips the reload, and the context bar and list keep their
            // previous content.
            executeGetAssignmentsTask(sortScan);
        }
        // When the caller did not fix the sort value, focus goes back to the sort field for the
        // next scan; when it did, that field is disabled and the item field keeps focus.
        if (!isSortStagingLocationGiven) {
            assignToEditText.requestFocus();
        }
    }

    /**
     * Sends a removal for the given code using the current sort text and stop code, then reloads
     * the list. Unlike actionGo, the removal is sent whatever the item field holds, and assignScan
     * is captured only so the fields stay in step.
     */
    public void deleteAssignment(String assignmentCode) {
        sortScan = assignToEditText.getText().toString().trim();
        assignScan = assignmentEditText.getText().toString().trim();
        String stopCode = getStringPreferences(APP_CURRENT_STOP_CODE, "");
        // Started before the reload; with the serial executor the list request runs after the
        // removal has returned.
        executeUnAssignmentTask(assignmentCode, stopCode, sortScan);

        // Refresh the list when a sort area or location is entered
        if (!sortScan.isEmpty()) {
            executeGetAssignmentsTask(sortScan);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, including after the drawer callbacks call
        // invalidateOptionsMenu, so the back item is always forced visible as an action.
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        backMenuItem.setVisible(true);
        backMenuItem.setIcon(R.drawable.ic_action_back);

        return super.onPrepareOptionsMenu(menu);
    }

    // Needed to implement hamburger menu
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    // Needed to implement hamburger menu
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle updates its drawer indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // There is no return here, so after onBackPressed finishes the activity the same item is
        // still offered to the toggle and then to the superclass.
        if (itemId == R.id.action_back) {
            onBackPressed();
        }
        // The toggle consumes taps on the home/hamburger icon to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns RESULT_OK with the assignments line under "assignments", or RESULT_CANCELED when no
     * list was loaded on this screen.
     */
    @Override
    public void onBackPressed(){
        // The extra is added even when assignmentsListString is null; the result code below tells
        // the caller whether it holds a list.
        Intent myIntent = new Intent();
        myIntent.putExtra("assignments", assignmentsListString); //Assignments list for the sort area
        setResult(assignmentsListString == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, myIntent);
        // setResult has to come before finish for the result to be delivered; finish is called
        // directly instead of super.onBackPressed.
        finish();
    }

    /**
     * Create the menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the scan menu; onPrepareOptionsMenu then sets how the back item is shown.
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = menu.findItem(R.id.action_back);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Writes the value into the context bar. A non-empty value shows the sort-area or
     * staging-location initials; an empty one hides the indicator. The border is set in both
     * cases: solid for a sort area, dashed otherwise. The value must not be null because isEmpty
     * is called on it. For example, (true, "A12") shows "A12" with the sort-area initials and a
     * solid border.
     */
    private void updateContextBar(boolean isSortArea, String sortAreaOrStagingLocation) {
        TextView sortTypeIndicatorTextView = (TextView) findViewById(R.id.sortTypeIndicatorTextView);
        TextView assignSortAreaOrLocationTextView = (TextView) findViewById(R.id.assignSortAreaOrLocationTextView);

        assignSortAreaOrLocationTextView.setText(sortAreaOrStagingLocation);

        if (!sortAreaOrStagingLocation.isEmpty()) {
            // Display sort indicator
            if (isSortArea) {
                sortTypeIndicatorTextView.setText(getString(R.string.sort_area_initials));
            } else {
                sortTypeIndicatorTextView.setText(getString(R.string.staging_location_initials));
            }
            sortTypeIndicatorTextView.setVisibility(View.VISIBLE);
        } else {
            assignSortAreaOrLocationTextView.setText("");
            sortTypeIndicatorTextView.setVisibility(View.GONE);
        }

        // Set sort type indicator border
        sortTypeIndicatorTextView.setBackgroundResource(isSortArea ? R.drawable.sort_solid_border : R.drawable.sort_dashed_border); // If sort style border
    }

    /**
     * Reads the caller's sort area or location, clears the context bar and labels, and either
     * fills and locks the sort field with that value or leaves it empty and editable.
     */
    private void initializeContextBar() {
        Intent intent = getIntent();
        sortAreaOrStagingLocation = intent.getStringExtra("SORT_AREA_OR_LOCATION_VALUE");
        // A missing extra gives null, which turns the flag off for every instance of this
        // activity.
        isSortStagingLocationGiven = sortAreaOrStagingLocation != null;

        TextView assignSortAreaOrLocationTextView = (TextView) findViewById(R.id.assignSortAreaOrLocationTextView);
        TextView assignmentLabelTextView = (TextView) findViewById(R.id.assignmentTextView);
        TextView sortTypeIndicatorTextView = (TextView) findViewById(R.id.sortTypeIndicatorTextView);
        // Same view as assignToEditText, looked up again by id.
        EditText editText = (EditText) findViewById(R.id.assignToEditText);

        assignSortAreaOrLocationTextView.setText("");
        sortTypeIndicatorTextView.setText("");
        sortTypeIndicatorTextView.setVisibility(View.GONE);
        assignmentLabelTextView.setText("");

        if (!isSortStagingLocationGiven) {
            // setText fires the sort field's text watcher, so the label is hidden here and shown
            // in the else branch.
            editText.setText("");
            editText.setEnabled(true);
        } else {
            editText.setText(sortAreaOrStagingLocation);
            // Disabled so the user cannot change a sort value that was passed in from the caller.
            editText.setEnabled(false);
        }
    }

    // The click listener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            selectItem(position, parent);
        }
    }

    private void buildDrawerNavigation() {
        // Titles come from a resource array; their order has to match the icon array below.
        drawerMenuTitles = getResources().getStringArray(R.array.assignment_drawer_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        View header = getLayoutInflater().inflate(R.layout.nav_header, null);
        // The empty listener makes the header clickable, so it takes taps itself and they are not
        // reported to DrawerItemClickListener, whose selectItem expects a RowItem at the tapped
        // position.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Shows the last logged-in user name from preferences, or "" when none is saved.
        TextView username = (TextView) header.findViewById(R.id.txt_userName);
        String userNameString = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        username.setText(userNameString);

        // The header is added before setAdapter, which older Android versions require for header
        // views.
        drawerList.addHeaderView(header);

        // Drawer shadow
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Set the drawer menu items
        ArrayList<RowItem> items = new ArrayList<RowItem>(drawerMenuTitles.length);

        // Indexed by the same j as the titles, so the title array may hold at most three entries
        // or the loop throws ArrayIndexOutOfBoundsException; the first title gets remove_icon, the
        // second bluetooth_icon and the third info_icon.
        int[] imagesDescription = {R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};

        for (int j = 0; j < drawerMenuTitles.length; j++) {
            RowItem row = new RowItem();
            row.setTitle(drawerMenuTitles[j]);
            row.setImageId(imagesDescription[j]);
            items.add(row);

        }

        // Adapter for the drawer menu items
        DrawerNavigationAdapter mAdapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, items);

        drawerList.setAdapter(mAdapter);

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // On open and close the toggle rebuilds the options menu, which re-runs
        // onPrepareOptionsMenu, and resyncs its indicator.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * This method is called when a drawer has moved to a settled state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                invalidateOptionsMenu();
                syncState();
            }

            /**
             * This method is called when a drawer has moved to a settled state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                invalidateOptionsMenu();
                syncState();
            }

        };

        // setDrawerListener replaces any listener set earlier, leaving the toggle as the drawer's
        // only listener.
        drawerLayout.setDrawerListener(drawerToggle);

        if (getActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * The action is chosen by the row's icon id rather than by position, so a title and its icon
     * stay paired even if the order changes. The row is then unchecked and the drawer closed on
     * every tap.
     */
    private void selectItem(final int iPosition, final AdapterView<?> parent) {
        if (parent != null) {
            RowItem item = (RowItem) parent.getAdapter().getItem(iPosition);
            if (R.drawable.bluetooth_icon == item.getImageId()) {
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == item.getImageId()) {
                Intent intent = new Intent(this, MdmAboutActivity.class);
                startActivity(intent);
            } else if (R.drawable.remove_icon == item.getImageId()) {
                // The remove icon row logs the account off.
                logoffAccount();
            }
        }

        // Uncheck the selected item, and close the drawer.
        drawerList.setItemChecked(iPosition, false);
        // Closes the drawer after every tap, even when parent is null and no action ran.
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so coming back from another screen rebuilds
        // the list view and reloads it for the current sort value.
        super.onStart();
	    if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
            // A local variable that shadows the sortScan field and leaves it unchanged.
            String sortScan = assignToEditText.getText().toString().trim();
            // Built before the request so GetAssignmentsTask has a RecyclerView to attach its
            // adapter to.
            buildRecyclerView();
            if (!sortScan.isEmpty()) {
                executeGetAssignmentsTask(sortScan);
            }
        }
        // When MdmVersionUtil.isGreaterThanOrEqualTo970() is false, the screen closes at once
        // without loading anything.
        if (!MdmVersionUtil.isGreaterThanOrEqualTo970()){
       	 finish();
        }
    }

    /**
     * Sets up the assignment list. A GridLayoutManager with span count 1 lays items out in a
     * single column; it is held as a LinearLayoutManager, which GridLayoutManager extends, so
     * smooth scrollbar and scroll-to-top settings apply.
     */
    public void buildRecyclerView()
    {
        mRecyclerView = (RecyclerView) findViewById(R.id.assigned_list_recycler_view);
        // Marks the view's size as not depending on adapter content, so data changes do not
        // trigger a full relayout of the RecyclerView.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 1);
        mLayoutManager = layoutManager;
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.scrollToPosition(0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Starts the Get Assignments task.
     */
    private void executeGetAssignmentsTask(String scan) {
        // Reads the current stop code at call time; the user name and session id come from static
        // fields on MdmApplication.
        String stopCode = getStringPreferences(APP_CURRENT_STOP_CODE, "");
        // Build the SOAP object
        GetAssignments getAssignments = MdmDataUtil.buildGetAssignmentsSoapObject(MdmApplication.userName, MdmApplication.sessionId, scan,
                stopCode);
        // Start an Async Task
        new GetAssignmentsTask(this).execute(getAssignments);
    }

    /**
     * Starts the Get Assignments task for the given activity and stop code.
     */
    private static void executeGetAssignmentsTask(MdmAssignmentActivity activity, String stopCode, String scan) {
        // Build the SOAP object
        GetAssignments getAssignments = MdmDataUtil.buildGetAssignmentsSoapObject(MdmApplication.userName, MdmApplication.sessionId, scan,
                stopCode);
        // Start an Async Task
        new GetAssignmentsTask(activity).execute(getAssignments);
    }

    /**
     * Builds the removal request from the static session fields and starts it; the response is
     * handled in CreateUnAssignmentTask.
     */
    private void executeUnAssignmentTask(String assignmentId, String stopCode, String sortArea) {
        CreateUnAssignment createUnAssignment = MdmDataUtil.buildCreateUnAssignmentSoapObject(MdmApplication.userName, MdmApplication.sessionId, assignmentId,
                stopCode, sortArea);
        new CreateUnAssignmentTask(this).execute(createUnAssignment);
    }

    /**
     * Builds the create request and starts CreateAssignmentTask. The task is also given the stop
     * code and sort value before execute, since it cannot be configured once it runs.
     */
    private void executeAssignmentTask(String assignmentId, String stopCode, String sortArea) {
        CreateAssignment createAssignment = MdmDataUtil.buildCreateAssignmentSoapObject(MdmApplication.userName, MdmApplication.sessionId, assignmentId,
                stopCode, sortArea);
        CreateAssignmentTask createAssignmentTask = new CreateAssignmentTask(this);
        createAssignmentTask.setStopCode(stopCode);
        createAssignmentTask.setToField(sortArea);
        createAssignmentTask.execute(createAssignment);
    }

    /**
     * Starts one poll of the saved task. It is called 500 ms after a create response with a task
     * id and again after each unfinished poll, and it starts nothing once the saved id reads back
     * empty, which ends the loop.
     */
    private void checkTaskFinished(){
        String taskId = getStringPreferences("TaskId", "");
        if (!taskId.isEmpty()){
            CheckTask task = MdmDataUtil.buildCheckTaskSoapObject(
                    MdmApplication.userName, MdmApplication.sessionId, taskId);

            new CheckTaskAsyncTask(this).execute(task);
        }
    }

    /**
     * Static, with only a WeakReference to the activity, so a slow request does not keep a closed
     * screen in memory; onPostExecute does nothing when the activity is gone.
     */
    private static class CreateAssignmentTask extends AsyncTask<CreateAssignment, Void, CreateAssignmentResponse> {

        private final WeakReference<MdmAssignmentActivity> activityRef;
        /**
         * Set by executeAssignmentTask before execute; stored on the task beside the request.
         */
        private String stopCode;
        private String toField;
        CreateAssignmentTask(MdmAssignmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public String getStopCode() {
            return stopCode;
        }

        public void setStopCode(String stopCode) {
            this.stopCode = stopCode;
        }

        public String getToField() {
            return toField;
        }

        public void setToField(String toField) {
            this.toField = toField;
        }

        /**
         * Runs on a background thread. In demo mode it returns null, which onPostExecute handles
         * like a failed connection and shows the no_response message.
         */
        @Override
        protected CreateAssignmentResponse doInBackground(CreateAssignment... params) {
            // Won't call web service in demo mode
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            // Call Create Assignment Service
            MdmCreateAssignmentService getMdmCreateAssignment = new MdmCreateAssignmentService();
            // A null result from the service also falls into the connection-error branch.
            CreateAssignmentResponse getCreateAssignment = getMdmCreateAssignment.createAssignment(params[0]);
            return getCreateAssignment;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the bar is visible
            // while the request is in flight and blocks further Go/Enter presses.
            activityRef.get().tileProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(CreateAssignmentResponse getCreateAssignment) {
            super.onPostExecute(getCreateAssignment);

            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().tileProgressBar != null) {
                    // The bar is hidden before any result branch, so it goes away whether the
                    // request succeeded or failed.
                    activityRef.get().tileProgressBar.setVisibility(View.GONE);
                }
                // Branches are checked in order: no response, expired credentials or token,
                // application error, and anything else counts as success.
                if (getCreateAssignment == null) { // Connection error
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else if (MdmResponse.CREDENTIAL_ERROR.equals(getCreateAssignment.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(getCreateAssignment.getStatus().getCode())) { // Invalid credentials
                    // Session expired message displays; log out
                    String sessionContents = activityRef.get().getString(R.string.session_expired) + " " +
                            activityRef.get().getString(R.string.action_log_again);
                    // When isFromRecovery is set, the session-expired message is not shown.
                    if(!activityRef.get().isFromRecovery){
                        activityRef.get().showTaskErrorMessage(getCreateAssignment.getStatus().getCode(), sessionContents);
                    }
                } else if (MdmResponse.APPLICATION_ERROR.equals(getCreateAssignment.getStatus().getCode())) {
                    // Joins every message with a trailing space, so ["Bad stop", "Retry"] becomes
                    // "Bad stop Retry ".
                    StringBuilder errorMessages = new StringBuilder();
                    if(getCreateAssignment.getMessages() != null) {
                        for (String errorMessage : getCreateAssignment.getMessages()) {
                            errorMessages.append(errorMessage);
                            errorMessages.append(" ");
                        }
                    }
                    activityRef.get().showTaskErrorMessage(getCreateAssignment.getStatus().getCode(), errorMessages.toString());
                }
                else {
                    // Clear the field on Success.
                    activityRef.get().assignmentEditText.setText("");
                }

                // Also stops a pull-to-refresh spinner that was running when this request
                // finished.
                if (activityRef.get().mSwipeRefreshLayout.isRefreshing())
                {
                    // Stop refresh animation
                    activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
                }

                // A task id is saved and polled whichever branch ran above, as long as a response
                // exists and the id is non-empty.
                if ((getCreateAssignment != null && !(getCreateAssignment.getTaskId() == null)
                        && !getCreateAssignment.getTaskId().isEmpty())) {
                    activityRef.get().saveStringPreferences("TaskId", getCreateAssignment.getTaskId());

                    // Posted on the main looper so checkTaskFinished and the task it starts run on
                    // the UI thread; the 500 ms delay gives the task time to progress before the
                    // first poll.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // The activity may be gone when the delay ends, so the weak reference
                            // is checked again first.
                            if (activityRef.get() != null) {
                                activityRef.get().checkTaskFinished();
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Same lifecycle and result handling as CreateAssignmentTask, but a removal response starts no
     * task polling.
     */
    private static class CreateUnAssignmentTask extends AsyncTask<CreateUnAssignment, Void, CreateUnAssignmentResponse> {

        private final WeakReference<MdmAssignmentActivity> activityRef;

        CreateUnAssignmentTask(MdmAssignmentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * In demo mode it returns null, so the no_response message is shown instead of calling the
         * service.
         */
        @Override
        protected CreateUnAssignmentResponse doInBackground(CreateUnAssignment... params) {
            // Won't call web service in demo mode
            if (activityRef.get().isDemoMode()) {
                return null;
            }
            // Call Create UnAssignment Service
            MdmCreateUnAssignmentService getMdmCreateUnAssignment = new MdmCreateUnAssignmentService();
            CreateUnAssignmentResponse getCreateUnAssignment = getMdmCreateUnAssignment.createUnAssignment(params[0]);

            return getCreateUnAssignment;
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().tileProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(CreateUnAssignmentResponse getCreateUnAssignment) {
            super.onPostExecute(getCreateUnAssignment);

            // When the activity has been collected, the response is dropped without touching any
            // view.
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().tileProgressBar != null) {
                    activityRef.get().tileProgressBar.setVisibility(View.GONE);
                }
                if (getCreateUnAssignment == null) { // Connection error
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else if (MdmResponse.CREDENTIAL_ERROR.equals(getCreateUnAssignment.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(getCreateUnAssignment.getStatus().getCode())) { // Invalid credentials
                    // Session expired message displays; log out
                    String sessionContents = activityRef.get().getString(R.string.session_expired) + " " +
                            activityRef.get().getString(R.string.action_log_again);
                    if(!activityRef.get().isFromRecovery){
                        activityRef.get().showTaskErrorMessage(getCreateUnAssignment.getStatus().getCode(), sessionContents);
                    }
                } else if (MdmResponse.APPLICATION_ERROR.equals(getCreateUnAssignment.getStatus().getCode())) {
                    StringBuilder errorMessages = new StringBuilder();
                    if(getCreateUnAssignment.getMessages() != null) {
                        for (String errorMessage : getCreateUnAssignment.getMessages()) {
                            errorMessages.append(errorMessage);
                            errorMessages.append(" ");
                        }
                    }
                    activityRef.get().showTaskErrorMessage(getCreateUnAssignment.getStatus().getCode(), errorMessages.toString());
                }
                else {
                    // Clear the field on Success.
                    activityRef.get().assignmentEditText.setText("");
                }

                if (activityRef.get().mSwipeRefreshLayout.isRefreshing())
                {
                    // Stop refresh animation
                    activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Loads the assignments for one sort value, builds the comma-separated text returned by
     * onBackPressed, updates the context bar and replaces the list adapter.
     */
    private static class GetAssignmentsTask extends AsyncTask<GetAssignments, Void, GetAssignmentsResponse> {

        private final WeakReference<MdmAssignmentActivity> activityRef;

        GetAssignmentsTask(MdmAssignmentActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        /**
         * In demo mode no service call is made and the no_response message follows.
         */
        @Override
        protected GetAssignmentsResponse doInBackground(GetAssignments... params) {
            // Won't call web service in demo mode
            if (activityRef.get().isDemoMode()) {
                return null;
            }

            // Call Get Assignments Service
            MdmGetAssignmentsService getMdmAssignmentsService = new MdmGetAssignmentsService();
            GetAssignmentsResponse getAssignmentsResponse = getMdmAssignmentsService.getAssignments(params[0]);

            return getAssignmentsResponse;
        }

        @Override
        protected void onPreExecute() {
            activityRef.get().tileProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * For stops "S1" and "S2" with route "R9", assignmentsListString becomes "S1, S2, R9";
         * with neither stops nor route it becomes "".
         */
        @Override
        protected void onPostExecute(GetAssignmentsResponse getAssignmentResponse) {
            super.onPostExecute(getAssignmentResponse);

            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get().tileProgressBar != null) {
                    activityRef.get().tileProgressBar.setVisibility(View.GONE);
                }
                if (getAssignmentResponse == null) { // Connection error
                    // On a failed connection the earlier list, context bar and returned text all
                    // stay as they were.
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else if (MdmResponse.CREDENTIAL_ERROR.equals(getAssignmentResponse.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(getAssignmentResponse.getStatus().getCode())) { // Invalid credentials
                    // Session expired message displays; log out
                    String sessionContents = activityRef.get().getString(R.string.session_expired) + " " +
                            activityRef.get().getString(R.string.action_log_again);
                    if(!activityRef.get().isFromRecovery){
                        activityRef.get().showTaskErrorMessage(getAssignmentResponse.getStatus().getCode(), sessionContents);
                    }
                } else if (MdmResponse.APPLICATION_ERROR.equals(getAssignmentResponse.getStatus().getCode())) {
                    StringBuilder errorMessages = new StringBuilder();
                    if(getAssignmentResponse.getMessages() != null) {
                        for (String errorMessage : getAssignmentResponse.getMessages()) {
                            errorMessages.append(errorMessage);
                            errorMessages.append(" ");
                        }
                    }
                    activityRef.get().showTaskErrorMessage(getAssignmentResponse.getStatus().getCode(), errorMessages.toString());
                }
                else {
                    // A successful response with null results changes nothing on screen.
                    MdmGetAssignmentsResultsVo assignmentsResultsVo = getAssignmentResponse.getAssignmentsResults();

                    if (assignmentsResultsVo != null) {
                        // Retrieve the stop assignments array
                        List<MdmStopVo> stops = assignmentsResultsVo.getStopAssignments();
                        // Retrieve the route assignment
                        MdmRouteVo route = assignmentsResultsVo.getRouteAssignment();
                        StringBuilder displayList = new StringBuilder();

                        // Concatenate all the stops in the sort area onto one string
                        if (stops != null) {
                            for (MdmStopVo currentStop : stops) {
                                // The separator goes in only before the second and later codes, so
                                // the string never starts with ", ".
                                if (displayList.length() > 0) {
                                    displayList.append(", ");
                                }
                                displayList.append(currentStop.getStopCode());
                            }
                        }

                        // Add route information
                        if (route != null) {
                            // The route code is appended after all stop codes, with a separator
                            // only when stops came before it.
                            if (displayList.length() > 0) {
                                displayList.append(", ");
                            }
                            displayList.append(route.getRouteCode());
                        }
                        // Set even when empty; "" is not null, so onBackPressed then returns
                        // RESULT_OK with an empty list.
                        activityRef.get().assignmentsListString = displayList.toString();
                        // Print the sort area to the context bar
                        if (!(assignmentsResultsVo.getSortArea() == null) && !assignmentsResultsVo.getSortArea().isEmpty()) {
                            activityRef.get().updateContextBar(true, assignmentsResultsVo.getSortArea());
                        } else if (!(assignmentsResultsVo.getLocation() == null) && !assignmentsResultsVo.getLocation().isEmpty()) {
                            activityRef.get().updateContextBar(false, assignmentsResultsVo.getLocation());
                        } else {
                            // Passes "" rather than null because updateContextBar calls isEmpty on
                            // the value; this clears the bar.
                            activityRef.get().updateContextBar(false, "");
                        }

                        // A response with a route but no stops keeps the previous adapter, so the
                        // list can show older stops while the returned text has the new route.
                        if (stops != null) {
                            // Create and set the adapter for the recycler view
                            activityRef.get().mAssignmentsAdapter = new MdmAssignmentAdapter(activityRef.get(), assignmentsResultsVo);
                            activityRef.get().mRecyclerView.setAdapter(activityRef.get().mAssignmentsAdapter);
                        }
                    }
                }

                // Ends a pull-to-refresh started from the swipe listener.
                if (activityRef.get().mSwipeRefreshLayout.isRefreshing())
                {
                    // Stop refresh animation
                    activityRef.get().mSwipeRefreshLayout.setRefreshing(false);
                }

            }
        }
    }

    /**
     * One poll of a task started by a create request. It shows progress, asks the user about
     * warnings, reloads the list when the task reports "5", and schedules the next poll for any
     * other status.
     */
    private static class CheckTaskAsyncTask extends AsyncTask<CheckTask, Void, MdmCheckTaskResponse> {

        /**
         * Created when the task is constructed; checkTaskFinished builds this task on the main
         * thread, so the handler posts the next poll to the main looper.
         */
        private Handler mHandler = new Handler();
        private final WeakReference<MdmAssignmentActivity> activityRef;

        CheckTaskAsyncTask(MdmAssignmentActivity activity) {
            activityRef = new WeakReference<>(activity);

        }

        @Override
        protected void onPreExecute() {
            if (activityRef.get().bgProgressDialog != null) {
                activityRef.get().bgProgressDialog.isShowing();
            }
        }

        @Override
        protected MdmCheckTaskResponse doInBackground(CheckTask... params) {
            // Unlike the other tasks, this poll calls its service without a demo-mode check.
            MdmCheckTaskService checkTaskService = new MdmCheckTaskService();
            MdmCheckTaskResponse mCheckTaskResponse = checkTaskService.checkTask(params[0]);
            // Get the progress of the task
            if (mCheckTaskResponse != null && mCheckTaskResponse.getCheckTaskResults() != null) {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric
                // percentage; a value such as "40" opens the processing dialog unless one is
                // already showing.
                if (Integer.parseInt(mCheckTaskResponse.getCheckTaskResults().getPercentageComplete()) < 100) {
                    if (activityRef.get().bgProgressDialog == null || !activityRef.get().bgProgressDialog.isShowing()) {
                        activityRef.get().showProgressDialog(0, activityRef.get().getString(R.string.msg_processing));
                    }
                }
            }

            return mCheckTaskResponse;
        }

        @Override
        protected void onPostExecute(MdmCheckTaskResponse result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                // With no response the dialog is dismissed and no further poll is scheduled, while
                // the saved task id stays in preferences.
                if (result == null) {
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else if (MdmResponse.CREDENTIAL_ERROR.equals(result.getStatus().getCode()) ||
                        MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(result.getStatus().getCode())) {
                    // User needs to log in again
                    String sessionContents = activityRef.get().getString(R.string.session_expired) + " " +
                            activityRef.get().getString(R.string.action_log_again);
                    // Expired sessions end polling: the dialog is dismissed and no new poll is
                    // posted.
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().showTaskErrorMessage(result.getStatus().getCode(), sessionContents);
                } else if (result.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                    List<String> messageList = result.getMessages();
                    // When the message list is null or empty, none of the branches below runs and
                    // no further poll is scheduled.
                    if (messageList != null && messageList.size() > 0) {
                        // A warning asks whether to continue; the first message is used and the
                        // continue question is appended.
                        if (result.getCheckTaskResults().isWarningMessage()) {
                            String message = result.getMessages().get(0);
                            YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance();
                            // Display response message and appended continue question.
                            yesNoDialogFragment.setMessage(message.concat(" " + activityRef.get().getString(R.string.want_continue)));
                            yesNoDialogFragment.setScanFlag(false); // Not a scan response
                            yesNoDialogFragment
                                    .setDialogResult(new YesNoDialogFragment.DialogResult() {
                                        public boolean processResult(boolean transactionResult) {
                                            // If the user chooses yes.
                                            if (transactionResult) {
                                                // A yes closes the dialog and resends the same item
                                                // and sort value with the current stop code; a new
                                                // task id in that response starts another polling
                                                // cycle.
                                                activityRef.get().closeProgressDialog();

                                                // Call the service method again
                                                activityRef.get().executeAssignmentTask(activityRef.get().assignScan,
                                                        activityRef.get().getStringPreferences(APP_CURRENT_STOP_CODE, ""),
                                                        activityRef.get().sortScan);
                                            } else { // If the user chooses no.
                                                // A no dismisses the dialog and clears the saved id,
                                                // so checkTaskFinished will start nothing for it.
                                                activityRef.get().dismissProgressDialog();

                                                // Remove the task id
                                                activityRef.get().saveStringPreferences("TaskId", null);
                                            }

                                            // The answer is returned to the dialog so it can act
                                            // on the same result.
                                            return transactionResult; // Pass along the transaction result.
                                        }
                                    });

                            // Display the user prompt.
                            yesNoDialogFragment.show(activityRef.get().getFragmentManager(), "yesNoDialog");
                        }
                        else if (result.getCheckTaskResults().isInformationMessage()) { //What to do with Information Messages
                            // Information messages show only the first message; the saved id is
                            // cleared only when the user confirms.
                            String message = result.getMessages().get(0);
                            activityRef.get().closeProgressDialog();
                            ResponsiveInformationDialogFragment infoDialogFragment = ResponsiveInformationDialogFragment.newInstance(message);
                            infoDialogFragment.setDialogResult(new ResponsiveInformationDialogFragment.DialogResult() {
                                public void processResult(boolean transactionResult) {
                                    // If the user confirms.
                                    if (transactionResult) {
                                       // Remove the task id
                                        activityRef.get().saveStringPreferences("TaskId", null);
                                    }
                                }
                            });

                            // Display the user prompt.
                            infoDialogFragment.show(activityRef.get().getFragmentManager(), "responsiveInfoDialog");
                        } else {
                            // Remove the task id
                            activityRef.get().saveStringPreferences("TaskId", null);
                            // Any other application error clears the id, closes the dialog and
                            // shows the first message.
                            activityRef.get().dismissProgressDialog();
                            // Display the error message
                            activityRef.get().showErrorMessage(messageList.get(0));
                        }
                    }
                } else if (!result.getStatus().getCode().equals(MdmMessageResponse.SUCCESS)) {
                    // Other non-success codes join the code and first message with no separator,
                    // so code "E1" and message "Bad" show "E1Bad"; "Do Not Process Scanner" is
                    // passed as the second argument.
                    List<String> messageList = result.getMessages();
                    if (messageList != null && messageList.size() > 0) {
                        activityRef.get().dismissProgressDialog();
                        // Display the error message
                        activityRef.get().showErrorMessage(result.getStatus().getCode() + messageList.get(0), "Do Not Process Scanner");
                    }
                } else {
                    // Handle the task status
                    MdmCheckTaskResultsVo resultsVo = result.getCheckTaskResults();

                    // A status of "5" closes the dialog, clears the saved id and reloads the list
                    // for the sort value stored by the last actionGo.
                    if (resultsVo != null && "5".equals(resultsVo.getTaskStatus())) {
                        activityRef.get().dismissProgressDialog();

                        // Remove the task id
                        activityRef.get().saveStringPreferences("TaskId", null);

                        // Check to see what assignments the stop has
                        activityRef.get().executeGetAssignmentsTask(activityRef.get().sortScan);

                    }
                    else if (resultsVo != null && "4".equals(resultsVo.getTaskStatus())) {
                        // A status of "4" closes the dialog, clears the saved id and shows the
                        // first message when one is present.
                        activityRef.get().dismissProgressDialog();

                        // Remove the task id
                        activityRef.get().saveStringPreferences("TaskId", null);

                        // Here the list is used with no null check, unlike the branches above.
                        List<String> messageList = result.getMessages();
                        if (messageList.size() > 0) {
                            // Display the error message
                            activityRef.get().showErrorMessage(messageList.get(0));
                        }
                    }   else {

                        // Get the progress of the task
                        if (resultsVo != null) {
                            // Any other status updates the dialog; a percentage of "60" shows 60
                            // before the next poll.
                            int progress = Integer.parseInt(resultsVo.getPercentageComplete());
                            activityRef.get().showProgressDialog(progress);
                        }

                        // Check the task finished
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (activityRef.get() != null) {
                                    activityRef.get().checkTaskFinished();
                                }
                            }
                        }, 500);
                    }
                }
            }
        }
    }
}
