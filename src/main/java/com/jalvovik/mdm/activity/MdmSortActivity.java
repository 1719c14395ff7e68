package com.jalvovik.mdm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.fragment.ResponsiveInformationDialogFragment;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.service.MdmCheckTaskService;
import com.jalvovik.mdm.service.MdmGetPackageAndSortAreaListService;
import com.jalvovik.mdm.service.MdmSortService;
import com.jalvovik.mdm.service.MdmStartSortService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.GetPackageAndSortAreaList;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListResponse;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListResultsVo;
import com.jalvovik.mdm.service.vo.MdmGetPackageAndSortAreaListVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.Sort;
import com.jalvovik.mdm.service.vo.SortResponse;
import com.jalvovik.mdm.service.vo.StartSort;
import com.jalvovik.mdm.service.vo.StartSortResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MdmSortActivity extends MdmBaseActivity {

    /**
     * Request code used with startActivityForResult for the assignment screen; onActivityResult
     * only reads the returned assignments when the request matches this value.
     */
    private static final int ASSIGN_REQUEST = 0x01;

    /**
     * Extra key under which the assignment screen returns its assignment string; onActivityResult
     * passes that string to displayAssignments.
     */
    public static final String ASSIGNMENTS = "assignments";

    /**
     * Starts as the same object as sortScanEditText (set in setupEncodedData) and is reassigned to
     * whichever EditText gains focus through the focus listener.
     */
    private EditText decodedData = null;
    /**
     * True between onResume/onCreate and onPause, false while the screen is paused.
     */
    private boolean activityActive = false;
    private EditText sortScanEditText = null;
    /**
     * Barcode that the check-task path resends and shows in its labels: set by actionGo from the
     * trimmed scan box text, or restored in onCreate from the TaskScannedBarcode preference.
     */
    private String sortScan = null;
    /**
     * Counts are held as strings because they go straight into TextViews; initializeContextBar
     * parses the sort-area count with Integer.parseInt, so it must hold an integer string such as
     * "0" or "-1".
     */
    private String currentSortTotalPackages = "0";
    private String currentSortTotalSortAreas = "0";
    /**
     * Set from the StartSortTask response and passed to initializeContextBar to pick the sort-area
     * or staging-location initials and border.
     */
    private boolean isSortArea = false;

    private TextView lastScannedBarcode;
    private View lastScannedLabel;

    private TextView sortingAssignmentsTextView;

    /**
     * Comma-joined assignment list built by StartSortTask, for example "A, B"; finishStartSort
     * passes it to initializeContextBar.
     */
    private String assignments = null;

    private ActionBarDrawerToggle drawerToggle;
    private String[] drawerMenuTitles;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    /**
     * Refreshed in both onCreateOptionsMenu and onPrepareOptionsMenu, so it points at the item of
     * the current menu instance.
     */
    public MenuItem backMenuItem;

    /**
     * Reads and trims the scan box, e.g. "  ABC1 " becomes "ABC1", and hands a non-empty value to
     * processScan as a first (unconfirmed) submission.
     */
    public void actionGo(View view) {

        // Overwriting sortScan here makes this barcode the one CheckTaskAsyncTask resends and
        // labels if a task follows.
        sortScan = sortScanEditText.getText().toString().trim();
        if (!sortScan.isEmpty()) {

            // Look up the barcode to determine what action to perform
            processScan(sortScan, false);

        } else {
            // The editor listener disables the box before calling actionGo, so an empty submission
            // must re-enable it here or the screen would stay locked with no request in flight.
            sortScanEditText.setEnabled(true);
        }
    }

    /**
     * Builds the screen in a fixed order: toolbar, drawer, scan box, context bar from intent
     * extras, input listeners, the optional recovery line, the count and assignment click
     * handlers, and finally resumption of any pending task.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdm_sort);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.sorting_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_sort_small);

        // On API 21 and above the toolbar is padded down by the status bar height so its content
        // sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
            myToolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // The drawer must be built here because drawerToggle is used later by onPostCreate,
        // onConfigurationChanged and onOptionsItemSelected.
        buildDrawerNavigation();

        activityActive = true;

        sortScanEditText = (EditText) findViewById(R.id.sortScanEditText);
        sortScanEditText.requestFocus();

        // The extras feed initializeContextBar directly: SORT_ASSIGNMENTS must be non-null because
        // displayAssignments calls isEmpty on it, and SORT_SORT_AREA_COUNT must parse as an
        // integer when the StartSortIntoSortAreaFlag preference is true.
        initializeContextBar(getIntent().getStringExtra("SORT_ASSIGNMENTS"), getIntent().getStringExtra(
                "SORT_PACKAGE_COUNT"), getIntent().getStringExtra("SORT_SORT_AREA_COUNT"),
                getIntent().getBooleanExtra("SORT_IS_SORT_AREA", false));

        setupEncodedData();

        lastScannedLabel = findViewById(R.id.lastScannedLabel);
        lastScannedBarcode = ((TextView) findViewById(R.id.lastScannedBarcode));

        // display last scan for recovery only
        if(!getIntent().getBooleanExtra("IsFromRecovery",false)) {
            // do nothing
        }
        else {
            // The last scan is shown only for a recovery launch and only when LastScannedItem
            // holds a non-empty value saved by an earlier sort.
            if(!getStringPreferences("LastScannedItem","").equals("")) {
                lastScannedLabel.setVisibility(View.VISIBLE);
                lastScannedBarcode.setText(getStringPreferences("LastScannedItem",""));
                lastScannedBarcode.setVisibility(View.VISIBLE);
            }
        }

        TextView sortingPackageCount = (TextView) findViewById(R.id.sortingPackageCount);
        TextView sortingSortAreaCount = (TextView) findViewById(R.id.sortingSortAreaCount);
        // Each count tap stores LIST_TYPE before starting the list task, because the task reads
        // that preference for its request, its spinner text and its popup title; on versions where
        // isGreaterThanOrEqualTo960 is false the tap does nothing.
        sortingPackageCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // only available from version 960
                if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                    saveStringPreferences("LIST_TYPE", "package");
                    startGetPackageAndSortAreaListTask();
                }
            }
        });
        // Same flow as the package count, with LIST_TYPE set to "sortarea" so the request and
        // popup title refer to sort areas.
        sortingSortAreaCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // only available from version 960
                if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                    saveStringPreferences("LIST_TYPE", "sortarea");
                    startGetPackageAndSortAreaListTask();
                }

            }
        });

        // Opens the assignment screen the same way as the drawer's assign entry in selectItem,
        // passing the displayed location and the original SORT_IS_SORT_AREA extra; the result
        // returns through onActivityResult with ASSIGN_REQUEST.
        View.OnClickListener assignmentClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView sortLocation = (TextView) findViewById(R.id.sortAreaOrLocationTextView);

                Intent intent = new Intent(MdmSortActivity.this, MdmAssignmentActivity.class);
                intent.putExtra("IS_ASSIGN_IN_START_SORT", false);
                intent.putExtra("SORT_AREA_OR_LOCATION_VALUE", sortLocation.getText());
                intent.putExtra("SORT_IS_SORT_AREA", getIntent().getBooleanExtra("SORT_IS_SORT_AREA", false));
                MdmSortActivity.this.startActivityForResult(intent, ASSIGN_REQUEST);
            }
        };

        // add assignment listener only when version greater than or equal to 971
        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
            // Below the isGreaterThanOrEqualTo971 check these two views get no click listener,
            // which matches the drawer menu without the assign entry.
            findViewById(R.id.sortLabelLayout).setOnClickListener(assignmentClicked);
            findViewById(R.id.sortTypeIndicatorTextView).setOnClickListener(assignmentClicked);
        }

        // Restore the barcode saved with a pending task, so a recreated activity can resend it.
        sortScan = getStringPreferences("TaskScannedBarcode", "");

        // Must follow the sortScan restore above, since a pending task's warning resend and result
        // labels use sortScan; with no saved TaskId this call does nothing.
        checkTaskFinished();
    }

    /**
     * Fills the context bar from the stored location preference and the given values. With
     * StartSortIntoSortAreaFlag on and a negative sort-area count (e.g. "-1"), the package layout
     * weight drops to 0 and the sort-area text is left unchanged. Otherwise the weight is 50 and
     * the count is shown.
     */
    private void initializeContextBar(String assignments, String packages, String sortAreas, boolean isSortArea) {
        ((TextView) findViewById(R.id.sortAreaOrLocationTextView)).setText(getStringPreferences(APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, ""));

        final TextView sortingSortAreaCount = (TextView) findViewById(R.id.sortingSortAreaCount);
        final LinearLayout packageCountLayout = (LinearLayout) findViewById(R.id.packageCountLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) packageCountLayout.getLayoutParams();

        // check if the flag is enabled
        if (getBoolPreferences("StartSortIntoSortAreaFlag", false)) {
            // Integer.parseInt throws NumberFormatException for a value that is not an integer, so
            // callers must pass a numeric string here whenever the flag is set.
            if (Integer.parseInt(sortAreas) < 0) {
                // if sort area count is de-visible, set weight to zero
                params.weight = 0;
                packageCountLayout.setLayoutParams(params);
            } else {
                // if sort area count is visible, set layout weight to fifty (default)
                params.weight = 50;
                packageCountLayout.setLayoutParams(params);
                sortingSortAreaCount.setText(sortAreas);
            }
        } else {
            // the flag is disabled, set weight to fifty (default)
            params.weight = 50;
            packageCountLayout.setLayoutParams(params);
            sortingSortAreaCount.setText(sortAreas);
        }

        ((TextView) findViewById(R.id.sortingPackageCount)).setText(packages);

        TextView tvSortLocation = (TextView) findViewById(R.id.sortTypeIndicatorTextView);
        // isSortArea true gives the sort-area initials on a solid border; false gives the
        // staging-location initials on a dashed border.
        tvSortLocation.setText(getString(isSortArea ? R.string.sort_area_initials : R.string.staging_location_initials));
        tvSortLocation.setBackgroundResource(isSortArea ? R.drawable.sort_solid_border : R.drawable.sort_dashed_border);

        sortingAssignmentsTextView = (TextView) findViewById(R.id.sortingAssignmentsTextView);
        // sortingAssignmentsTextView is assigned on the line above, and displayAssignments needs
        // it set before it runs.
        displayAssignments(assignments);
    }

    /**
     * Sets the assignment text and hides the view when it is empty; the argument must not be null
     * because isEmpty is called on it.
     */
    private void displayAssignments(String assignments) {
        sortingAssignmentsTextView.setText(assignments);

        // Don't display anything or any label if there is no assignment
        if (assignments.isEmpty()) {
            // GONE rather than INVISIBLE, so an empty assignment line takes no space in the
            // layout.
            sortingAssignmentsTextView.setVisibility(View.GONE);
        } else {
            sortingAssignmentsTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the base class's enabling first, then re-enables and refocuses this screen's scan box
     * through enableAllInputFields.
     */
    @Override
    public void enableInputFields() {
        super.enableInputFields();
        enableAllInputFields();
    }

    @Override
    public void registerThisActivityReceiver() {

        super.registerThisActivityReceiver();

    }

    /**
     * Clears both the local activityActive flag and the app-wide MdmApplication.applicationVisible
     * flag; onResume sets both back to true.
     */
    @Override
    protected void onPause() {

        super.onPause();

        activityActive = false;
        MdmApplication.applicationVisible = false;

    } // end of onPause()

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Sets up the scan box: an all-caps input filter, focus tracking into decodedData, a text
     * watcher that dismisses any open popup and toggles the scan label, and an editor-action
     * listener that turns GO or Enter into a submission.
     */
    private void setupEncodedData() {
        decodedData = sortScanEditText;

        // The AllCaps filter uppercases text as it is entered, so "ab12" is stored and submitted
        // as "AB12".
        decodedData.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Keeps decodedData pointing at whichever view last gained focus; the only view with this
        // listener is the scan box itself.
        decodedData.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    decodedData = (EditText) v;
                }
            }
        });

        // Typing into the box dismisses mPopupWindow if it is set, so a package or sort-area list
        // popup does not stay over new input.
        sortScanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // dismiss popUp window whenever it is shown
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                View scanLabel = findViewById(R.id.sortScanLabelTextView);
                // The label stays laid out while invisible, so showing or hiding it does not shift
                // the scan box.
                if (charSequence.length() > 0) {
                    scanLabel.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE when the box is empty, e.g. after a result clears the text.
                    scanLabel.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A keyboard keypress on the EditText is simulating a scanner event
        sortScanEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Submissions are ignored while the progressBar spinner is visible. Enter is
                // handled only on key-up, so a single Enter press is not submitted once for its
                // down event and again for its up event.
                ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar);
                // Check for GO on the keyboard or ENTER
                if (spinner.getVisibility() == View.GONE
                        && (actionId == EditorInfo.IME_ACTION_GO
                        || ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)))) {
                    // Scan from keyboard
                    if (getTouchModeInSharedPreferences() == 1) {
                        // In touch mode 1 the method is always keyboard; otherwise keyboard
                        // replaces only NOT_APPLICABLE, so a method already set elsewhere is kept.
                        dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                    } else {
                        if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                            dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
                        }
                    }
                    // The method is saved so processScan can restore it after SortTask resets
                    // dataEntryMethod to NOT_APPLICABLE at the end of each result.
                    saveStringPreferences("PREVIOUS_SORT_DATA_ENTRY_METHOD", dataEntryMethod);

                    // The soft keyboard is hidden only outside camera scanner mode; in that mode
                    // enableAllInputFields shows it again after each result.
                    if (!isCameraScannerEnabled) {
                        // Hide the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    // Prevent multiple submissions and make the edit text box uneditable
                    sortScanEditText.setEnabled(false);

                    // The box is disabled just before this call; actionGo or the task result
                    // re-enables it.
                    actionGo(v);
                }
                // Returning true consumes every editor action, including ones that were not
                // handled, such as Enter key-down.
                return true;
            }
        });
    }

    /**
     * Runs each time invalidateOptionsMenu is called, including from the drawer open and close
     * callbacks, and keeps the back item visible on the bar with its icon.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        backMenuItem.setVisible(true);
        backMenuItem.setIcon(R.drawable.ic_action_back);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A back item selection calls onBackPressed and then still goes through drawerToggle and the
     * superclass; drawerToggle returns true for the home/up item, which opens or closes the
     * drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_back) {
            onBackPressed();
        }
        // The action bar home/up action should open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared swipe-view scan menu, which supplies the action_back item used by
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = menu.findItem(R.id.action_back);
        return super.onCreateOptionsMenu(menu);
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
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The first back press only closes an open drawer; otherwise recovery state is reset and the
     * activity finishes with RESULT_OK and an empty result intent.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);

        } else {
            resetRecovery();

            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Forwards the clicked position and list to selectItem, which looks the item up through the
     * list's own adapter.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent);
        }
    }

    /**
     * Builds the drawer: titles and icons are both chosen by the isGreaterThanOrEqualTo971 check,
     * so the two arrays must stay paired one to one, because the loop indexes icons by title
     * position. selectItem later dispatches on the icon id, not on position.
     */
    private void buildDrawerNavigation() {

        //Adjust the drawer menu list when update to >= 9.7.1
        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
            drawerMenuTitles = getResources().getStringArray(R.array.sorting_drawer_menu);
        } else {
            drawerMenuTitles = getResources().getStringArray(R.array.sorting_drawer_menu_no_assign);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        View navHeader = getLayoutInflater().inflate(R.layout.nav_header, null);
        // The empty listener makes the header consume its own taps, so they do not reach the
        // list's item click listener, where the header's position maps to no RowItem.
        navHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView nameTxt = (TextView) navHeader.findViewById(R.id.txt_userName);
        // Shows the user name stored under SaveLastUserToLogIn-UserName, or an empty string when
        // none is saved.
        nameTxt.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));
        // Adding a header wraps the list adapter, so list position 1 is the first RowItem;
        // selectItem handles this by asking parent.getAdapter() for the item instead of using the
        // inner adapter.
        drawerList.addHeaderView(navHeader);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // set up the drawer's list view with items and click listener
        final ArrayList<RowItem> rowItems = new ArrayList<RowItem>(drawerMenuTitles.length);

        int[] drawerIcons;
        // Adjust the drawer menu list icon resource when update to >= 9.7.1
        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
            drawerIcons = new int[]{R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.assign_icon,
                    R.drawable.info_icon};
        } else { // Below 9.7.1, assignment icon will not be displayed
            drawerIcons = new int[]{R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};
        }
        // Pairs the i-th title with the i-th icon. With the assign entry, the four icons are
        // remove, bluetooth, assign and info in that order; a title array longer than the icon
        // array would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(drawerIcons[i]);
            rowItems.add(item);
        }

        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, rowItems);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                drawerLayout, /* DrawerLayout object */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            // Both drawer callbacks invalidate the menu so onPrepareOptionsMenu runs again, then
            // resync the toggle icon with the drawer state.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                syncState();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
                syncState();
            }
        };
        // The toggle is registered as the drawer listener so its onDrawerOpened and onDrawerClosed
        // overrides above are called.
        drawerLayout.setDrawerListener(drawerToggle);

        // enable the ActionBar to have "Home" in the upper left corner
        if (getActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // making sure sync at least once which display menu even when the
        // theme is not actionbar
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }

    }

    @Override
    public void onStart() {
        // Stores LastUserState as "OnSort" each time this screen starts.
        super.onStart();
        // remember that the user is on the sort screen
        saveStringPreferences("LastUserState", "OnSort");
    }

    /**
     * Re-enables and focuses the scan box. If the saved user name or roles differ from the values
     * recorded last time, it records the new values, resets recovery, opens the main menu and
     * finishes, so a changed login never keeps a sort screen open.
     */
    @Override
    public void onResume() {
        super.onResume();

        // reenable the fields
        enableAllInputFields();
        EditText mEdit = (EditText) findViewById(R.id.sortScanEditText);
        mEdit.requestFocus();

        // go back to the main menu if the user or the roles have changed
        String userNameSaved = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String userNameToLogIn = getStringPreferences("previous_logged_in_user", "");
        String currentRoles = getStringPreferences("user_roles", "");
        String previousRoles = getStringPreferences("previous_user_roles", "");
        // Either mismatch is enough; for example, the same user with different stored roles still
        // leaves the screen.
        if (!userNameSaved.equals(userNameToLogIn) || !currentRoles.equals(previousRoles)) {
            // The new values are recorded before leaving so the next resume compares equal and
            // stays.
            saveStringPreferences("previous_logged_in_user", userNameSaved);
            saveStringPreferences("previous_user_roles", currentRoles);
            resetRecovery();
            startActivity(new Intent(MdmSortActivity.this, MdmMainMenuActivity.class));
            finish();
        }

        activityActive = true;
        MdmApplication.applicationVisible = true;

    } // end of onResume()

    /**
     * Shows the assignment label and the view's text on separate lines in a message dialog; an
     * empty text shows nothing.
     */
    public void showAssignmentsAlertDialog(View view) {
        TextView assignmentTextView = (TextView) view;
        String assignmentLabel = getString(R.string.assignmentsLabel);
        if (assignmentTextView.getText().length() > 0) {
            String messageAssignments = assignmentLabel + "\n" + assignmentTextView.getText().toString();
            showMessageDialog(messageAssignments, "");
        }

    }

    /**
     * Chooses the action from the row's icon id, so reordering titles and icons together does not
     * change behaviour: bluetooth opens scanner selection, info opens the about screen, assign
     * opens the assignment screen for a result, remove logs off. With a null parent, only the
     * uncheck and drawer close run.
     */
    private void selectItem(int position, AdapterView<?> parent) {

        if (parent != null) {
            // getItem on the list's adapter accounts for the header view, so the position maps to
            // the right RowItem.
            RowItem myItem = (RowItem) parent.getAdapter().getItem(position);
            if (R.drawable.bluetooth_icon == myItem.getImageId()) {
                // start bluetooth
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == myItem.getImageId()) {
                // start about page
                Intent aboutIntent = new Intent(this, MdmAboutActivity.class);
                startActivity(aboutIntent);
            } else if (R.drawable.assign_icon == myItem.getImageId()) {
                // start assignment page
                TextView sortLocation = (TextView) findViewById(R.id.sortAreaOrLocationTextView);

                Intent intent = new Intent(this, MdmAssignmentActivity.class);
                intent.putExtra("IS_ASSIGN_IN_START_SORT", false);
                intent.putExtra("SORT_AREA_OR_LOCATION_VALUE", sortLocation.getText());
                intent.putExtra("SORT_IS_SORT_AREA", getIntent().getBooleanExtra("SORT_IS_SORT_AREA", false));
                startActivityForResult(intent, ASSIGN_REQUEST);
            } else if (R.drawable.remove_icon == myItem.getImageId()) {
                // sign off
                logoffAccount();
            }
        }

        // update selected item and title, then close the drawer
        drawerList.setItemChecked(position, false);
        // The drawer is closed after every selection, including when the chosen action starts
        // another activity.
        drawerLayout.closeDrawer(drawerList);
    }

    /**
     * Shows the first response message as an information dialog, so the response must carry at
     * least one message or get(0) throws IndexOutOfBoundsException.
     */
    public void showSortWarningMsg(SortResponse results, String message) {

        String confirmationPrompt = results.getMessages().get(0);
        showInformationMessage("", confirmationPrompt);

    }

    /**
     * Refreshes the context bar from a sort response. Assignments are joined with ", ", e.g.
     * ["A","B","C"] gives "A, B, C" and an empty list gives "". Unlike displayAssignments, this
     * leaves the view's visibility unchanged.
     */
    private void updateContextBar(ArrayList<String> assignments, String packages, String sortAreas) {

        StringBuilder builder = new StringBuilder();

        // Generate string for assignments
        for (String assignment : assignments) {
            // The separator is added only once the builder holds text, so no leading comma
            // appears.
            if (builder.length() == 0) {
                builder.append(assignment);
            } else {
                builder.append(", ");
                builder.append(assignment);
            }
        }
        ((TextView) findViewById(R.id.sortingAssignmentsTextView)).setText(builder.toString());

        TextView sortingPackageCount = (TextView) findViewById(R.id.sortingPackageCount);
        TextView sortingSortAreaCount = (TextView) findViewById(R.id.sortingSortAreaCount);
        LinearLayout packageCountLayout = (LinearLayout) findViewById(R.id.packageCountLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) packageCountLayout.getLayoutParams();
        sortingPackageCount.setText(packages);

        // check if the flag is enabled
        if (getBoolPreferences("StartSortIntoSortAreaFlag", false)) {
            // Same weight rule as initializeContextBar: with the flag on, a negative count such as
            // "-1" sets the weight to 0 and leaves the old sort-area text; a non-integer string
            // throws NumberFormatException.
            if (Integer.parseInt(sortAreas) < 0) {
                // if sort area count is de-visible, set weight to zero
                params.weight = 0;
                packageCountLayout.setLayoutParams(params);
            } else {
                // if sort area count is visible, set layout weight to fifty
                // (default)
                params.weight = 50;
                packageCountLayout.setLayoutParams(params);
                sortingSortAreaCount.setText(sortAreas);
            }
        } else {
            // the flag is disabled, set weight to fifty (default)
            params.weight = 50;
            packageCountLayout.setLayoutParams(params);
            sortingSortAreaCount.setText(sortAreas);
        }

    }

    // this is where the web service is actually called from sort
    private void processScan(String scannedBarcode, boolean isSpinnerUp) {

        // In demo mode nothing is sent and the box is not disabled.
        if (!isDemoMode()) {
            // check if in scan mode or touch mode
            SortTask sortTask = null;
            // SortTask resets dataEntryMethod to NOT_APPLICABLE after each result, so a resend
            // falls back to the method saved when the scan was entered.
            if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                dataEntryMethod = getStringPreferences("PREVIOUS_SORT_DATA_ENTRY_METHOD", DATA_ENTRY_METHOD_NOT_APPLICABLE);
            }
            ((EditText) findViewById(R.id.sortScanEditText)).setEnabled(false);

            String sortAreaOrLocation = getStringPreferences(APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, "");
            // Builds the request from the logged-in user, session, barcode and current area or
            // location; isSpinnerUp true marks a resend confirmed through a warning prompt.
            Sort sort = MdmDataUtil.buildSortSoapObject(MdmApplication.userName, MdmApplication.sessionId,
                    scannedBarcode, sortAreaOrLocation, null, null, isSpinnerUp, dataEntryMethod);

            // A new task is created for each scan because an AsyncTask instance can be executed
            // only once.
            sortTask = new SortTask(this);
            sortTask.setScannedBarcode(scannedBarcode);
            sortTask.setSpinner(isSpinnerUp);
            sortTask.execute(sort);
        }

    }

    /**
     * Re-enables and refocuses the scan box; in camera scanner mode it also clears the text and
     * asks for the soft keyboard.
     */
    public void enableAllInputFields() {
        // enable the scan edit box
        final EditText mEdit = (EditText) findViewById(R.id.sortScanEditText);
        mEdit.setEnabled(true);
        mEdit.requestFocus();

        // in camera scanner mode, clear the field and show the soft keyboard
        if (isCameraScannerEnabled) {
            // Clearing the text also makes the text watcher hide the scan label.
            mEdit.setText("");

            // force show soft keyboard
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard request is posted 500 ms later on the calling thread's looper; this is
            // the UI thread in every shown call.
            if (imm != null) {
                // use delayed to set focus because soft keyboard will not show
                // if the process is too fast.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500);
            }

        }

    }

    /**
     * finish Start Sort to make sure to display assignment details and counts.
     */
    private void finishStartSort() {
        // Display assignment, package or sort area counts and location
        initializeContextBar(assignments, currentSortTotalPackages, currentSortTotalSortAreas, isSortArea());
    }

    public String getAssignments() {
        return assignments;
    }

    public void setAssignments(String assignments) {
        this.assignments = assignments;
    }

    public String getCurrentSortTotalPackages() {
        return currentSortTotalPackages;
    }

    public void setCurrentSortTotalPackages(String currentSortTotalPackages) {
        this.currentSortTotalPackages = currentSortTotalPackages;
    }

    public String getCurrentSortTotalSortAreas() {
        return currentSortTotalSortAreas;
    }

    public void setCurrentSortTotalSortAreas(String currentSortTotalSortAreas) {
        this.currentSortTotalSortAreas = currentSortTotalSortAreas;
    }

    public boolean isSortArea() {
        return isSortArea;
    }

    public void setSortArea(boolean isSortArea) {
        this.isSortArea = isSortArea;
    }

    /**
     * Loads the current sort state for the saved area or location and redraws the context bar.
     * Runs after a task is reported finished or with an information message. The activity is held
     * through a WeakReference, so onPostExecute checks that the activity still exists before
     * touching the UI.
     */
    private static class StartSortTask extends AsyncTask<StartSort, Void, StartSortResponse> {

        private final WeakReference<MdmSortActivity> activityRef;

        StartSortTask(MdmSortActivity activity) {
            this.activityRef = new WeakReference<MdmSortActivity>(activity);
        }

        /**
         * The last-scanned line shows a wait text until onPostExecute replaces it with the stored
         * LastScannedItem.
         */
        protected void onPreExecute() {
            activityRef.get().lastScannedBarcode.setText("Please Wait...");
        }

        @Override
        protected StartSortResponse doInBackground(StartSort... sort) {

            // In demo mode no request is made; the null result is reported as no response.
            if (activityRef.get().isDemoMode()) {
                // demo mode
                return null;
            } else {
                MdmStartSortService startSortSvc = new MdmStartSortService();
                StartSortResponse result = startSortSvc.startSort(sort[0]);

                return result;
            }
        }

        @Override
        protected void onPostExecute(StartSortResponse results) {

            if (activityRef != null && activityRef.get() != null) {
                // Any spinner is closed before an error or the new context is shown.
                activityRef.get().closeSpinner();

                super.onPostExecute(results);

                if (results == null) {
                    activityRef.get().showErrorMessage(
                            activityRef.get().getString(R.string.no_response));
                } else {
                    // A credential or invalid-token status shows the session-expired text followed
                    // by the log-again prompt.
                    if (MdmResponse.CREDENTIAL_ERROR.equals(results.getStatus().getCode())
                            || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(results.getStatus().getCode())) {
                        String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                        activityRef.get().showTaskErrorMessage(results.getStatus().getCode(), message);
                    } else if (MdmResponse.APPLICATION_ERROR.equals(results.getStatus().getCode())) {
                        // Joins all messages with a trailing space each, e.g. ["A","B"] gives "A B
                        // "; a null message list gives an empty string.
                        StringBuilder messageSB = new StringBuilder();
                        if (results.getMessages() != null) {
                            for (String message : results.getMessages()) {
                                messageSB.append(message);
                                messageSB.append(" ");
                            }
                        }
                        activityRef.get().showTaskErrorMessage(results.getStatus().getCode(), messageSB.toString());
                    } else {

                        // The monitoring flag goes to the default shared preferences for later
                        // reads.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activityRef.get().getApplicationContext()).edit();

                        // Save mobile app monitoring flag
                        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                            // The response flag is stored only when isGreaterThanOrEqualTo990
                            // holds; otherwise false is stored.
                            editor.putBoolean("isMobileAppMonitoring", results.isMobileAppMonitoring());
                        } else {
                            editor.putBoolean("isMobileAppMonitoring", false);
                        }

                        // apply writes asynchronously, so the UI thread does not block on the disk
                        // write.
                        editor.apply();

                        // Saving assignments, packages or sort area counts and location
                        activityRef.get().setCurrentSortTotalPackages(results.getTotalPackages());
                        activityRef.get().setCurrentSortTotalSortAreas(results.getTotalSortAreas());
                        activityRef.get().setSortArea(results.isSortArea());

                        // Display assignment counts and location
                        StringBuilder builder = new StringBuilder();
                        // Joined the same way as updateContextBar, e.g. ["A","B"] gives "A, B";
                        // the assignments list must not be null.
                        for (String assignment : results.getAssignments()) {
                            if (builder.length() == 0) {
                                builder.append(assignment);
                            } else {
                                builder.append(", ");
                                builder.append(assignment);
                            }
                        }

                        // The counts, type flag and assignments are stored on the activity first
                        // because finishStartSort reads them from those fields.
                        activityRef.get().setAssignments(builder.toString());

                        activityRef.get().finishStartSort();
                        String actionText = activityRef.get().getStringPreferences("LastScannedItem", "");
                        // Replaces the wait text with the last scan stored by SortTask or the
                        // check-task error path.
                        activityRef.get().lastScannedBarcode.setText(actionText);

                    }// end if / else
                }// end if / else
            }
        }

    }

    /**
     * Sends one scan to the sort service and applies its result. Error statuses show a dialog. A
     * warning asks yes/no and, on yes, resends with isSpinnerUp true. A success with a task id
     * stores it and starts polling; a success without one refreshes the context bar directly. A
     * shared tail then re-enables input and updates the last-scanned line.
     */
    private static class SortTask extends AsyncTask<Sort, Void, SortResponse> {

        private final WeakReference<MdmSortActivity> activityRef;
        /**
         * Reset to the no-action text at the start of onPostExecute and refined by the error or
         * action branches; it fills the parentheses of the last-scanned line.
         */
        private String actionText;
        private String scannedBarcode = "";
        /**
         * Set to true by each error branch of onPostExecute; the success branch reads it before
         * showing information dialogs.
         */
        private boolean isErrorShown = false;

        /**
         * True for a confirmed resend; the activity's existing dialogs stay up, and onPreExecute
         * does not open another spinner.
         */
        private boolean isSpinnerUp = false;

        SortTask(MdmSortActivity activity) {
            this.activityRef = new WeakReference<MdmSortActivity>(activity);
        }

        public void setScannedBarcode(String barcode) {
            this.scannedBarcode = barcode;
        }

        /**
         * Stores the flag as isSpinnerUp under its given parameter name.
         */
        public void setSpinner(boolean isWarning) {
            this.isSpinnerUp = isWarning;
        }

        /**
         * The processing spinner is opened only for the first submission of a scan.
         */
        protected void onPreExecute() {
            if (!this.isSpinnerUp) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.msg_processing));
            }
        }

        @Override
        protected SortResponse doInBackground(Sort ... sort) {

            // In demo mode no request is made; onPostExecute then shows the no-response error.
            if(activityRef.get().isDemoMode()) {
                // demo mode
                return null;
            }
            else {


                MdmSortService sortSvc = new MdmSortService();
                SortResponse result = sortSvc.sort(sort[0]);

                return result;
            }
        }

        @Override
        protected void onPostExecute(SortResponse results) {

            if (activityRef != null && activityRef.get() != null) {
                // Default text for the result line when no branch below sets a more specific one.
                actionText = activityRef.get().getString(R.string.no_action_performed);
                super.onPostExecute(results);
                activityRef.get().closeSpinner();

                if (results == null) {
                    // A null result means the service gave no response; the tail below still
                    // re-enables the scan box.
                    isErrorShown = true;
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");

                } else if (MdmResponse.CREDENTIAL_ERROR.equals(results.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(results.getStatus().getCode())) {
                    String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(
                            R.string.action_log_again);
                    isErrorShown = true;
                    activityRef.get().showTaskErrorMessage(results.getStatus().getCode(), message, "Do Not Process Scanner");

                } else if (MdmResponse.APPLICATION_ERROR.equals(results.getStatus().getCode())) {
                    // Joins every message with a trailing space, e.g. ["Bad","code"] gives "Bad
                    // code ".
                    StringBuilder messageSB = new StringBuilder();
                    if (results.getMessages() != null) {
                        for (String message : results.getMessages()) {
                            messageSB.append(message);
                            messageSB.append(" ");
                        }
                    }
                    isErrorShown = true;
                    activityRef.get().showErrorMessage(messageSB.toString(), "Do Not Process Scanner");
                    // The joined error text becomes the action text, so the last-scanned line
                    // reads "barcode (message )".
                    actionText = messageSB.toString();

                } else {

                    results.getTotalPackages();

                    // ask for confirmation when the service returns a warning
                    if (results.isWarningInResults()) {

                        // A warning shows the first message as a yes/no prompt. The early return
                        // skips the shared tail, so the box stays disabled and dataEntryMethod is
                        // kept until the user answers; a yes resend then reuses the same method.
                        String confirmationPrompt = results.getMessages().get(0);
                        YesNoDialogFragment alert = YesNoDialogFragment.newInstance();
                        alert.setMessage(confirmationPrompt);
                        alert.setScanFlag(false);
                        alert.setDialogResult(new YesNoDialogFragment.DialogResult() {

                            public boolean processResult(boolean answer) {

                                // Yes resends the same barcode with isSpinnerUp true, marking it
                                // as confirmed.
                                if (answer) {

                                    // confirmation prompt was accepted, send the scan again
                                    activityRef.get().processScan(scannedBarcode, true);

                                } else {
                                    // if the prompt was canceled make sure to enabled the fields
                                    activityRef.get().enableAllInputFields();

                                    // No restores input by hand, because the early return skipped
                                    // the shared tail.
                                    activityRef.get().lastScannedLabel.setVisibility(View.VISIBLE);

                                    // At this point actionText still holds the default no-action
                                    // text, so the line reads "barcode (no-action text)".
                                    activityRef.get().lastScannedBarcode
                                            .setText(String.format("%s (%s)", scannedBarcode, actionText));
                                    activityRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);
                                    ((EditText) activityRef.get().findViewById(R.id.sortScanEditText))
                                            .setText("");

                                }
                                // The answer is returned to the dialog fragment.
                                return answer;
                            }
                        });

                        // Uses the framework fragment manager; the tag identifies the dialog.
                        alert.show(activityRef.get().getFragmentManager(), "yesNoDialog");
                        return;
                    }

                    // set the action text from the returned action
                    if (results.getAction().equals("SORT")) {
                        // Maps the response action: "SORT" gives the sorted text, "UNSORT" the
                        // unsorted text, anything else the no-action text; getAction must not be
                        // null because equals is called on it.
                        actionText = activityRef.get().getString(R.string.sorted);
                    } else if (results.getAction().equals("UNSORT")) {
                        actionText = activityRef.get().getString(R.string.unsorted);
                    } else {
                        actionText = activityRef.get().getString(R.string.no_action_performed);
                    }

                    // Persists "barcode (action)", e.g. "PKG1 (" + the sorted text + ")", so
                    // onCreate can show it on recovery and StartSortTask can restore it after its
                    // wait text.
                    activityRef.get().saveStringPreferences("LastScannedItem", String.format("%s (%s)", scannedBarcode, actionText));

                    // check if it has a taskId
                    if (results.getTaskId() != null && !results.getTaskId().isEmpty()) {
                        // set the taskId
                        activityRef.get().saveStringPreferences("TaskId", results.getTaskId());
                        // The barcode is saved with the task id so a recreated activity restores
                        // it into sortScan in onCreate before polling resumes.
                        activityRef.get().saveStringPreferences("TaskScannedBarcode", scannedBarcode);

                        // check if there is a message to display
                        if (!isErrorShown) {
                            // When a non-warning response carries messages, polling starts only
                            // after the first message is acknowledged; the message list must not
                            // be null here.
                            if (!results.isWarningInResults() && results.getMessages().size() > 0) {
                                String infoDialogMsg = results.getMessages().get(0);
                                ResponsiveInformationDialogFragment alert = ResponsiveInformationDialogFragment.newInstance(
                                        infoDialogMsg);
                                alert.setDialogResult(new ResponsiveInformationDialogFragment.DialogResult() {
                                    public void processResult(boolean answer) {
                                        // Polling starts only on a positive answer; without it the
                                        // task id stays saved and is picked up the next time
                                        // onCreate calls checkTaskFinished.
                                        if (answer) {
                                            // call check task 500ms after the dialog is okayed
                                            Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (activityRef.get() != null) {
                                                        activityRef.get().checkTaskFinished();
                                                    }
                                                }
                                            };
                                            // A main-looper handler runs the poll on the UI
                                            // thread, and the null check skips it if the activity
                                            // has been collected during the 500 ms delay.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.postDelayed(runnable, 500);

                                        }
                                    }
                                });
                                alert.show(activityRef.get().getFragmentManager(), "responsiveInfoDialog");
                            } else {
                                // call check task after a short delay
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityRef.get() != null) {
                                            activityRef.get().checkTaskFinished();
                                        }
                                    }
                                };
                                // With no message to show, polling starts 500 ms after the result.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(runnable, 500);
                            }
                        } else {
                            // call check task after a short delay
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (activityRef.get() != null) {
                                        activityRef.get().checkTaskFinished();
                                    }
                                }
                            };
                            // Polling still starts after the delay when isErrorShown is true.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(runnable, 500);
                        }
                    } else {

                        // check for info messages and display them
                        if (!isErrorShown) {
                            // Without a task id, the first non-warning message is shown as a
                            // dialog whose answer triggers nothing further.
                            if (!results.isWarningInResults() && results.getMessages().size() > 0) {
                                String infoDialogMsg = results.getMessages().get(0);
                                ResponsiveInformationDialogFragment alert = ResponsiveInformationDialogFragment.newInstance(
                                        infoDialogMsg);
                                alert.setDialogResult(new ResponsiveInformationDialogFragment.DialogResult() {
                                    public void processResult(boolean answer) {

                                    }
                                });
                                alert.show(activityRef.get().getFragmentManager(), "responsiveInfoDialog");
                            }
                        }

                        // enableScanner is called only when the response carries no messages.
                        if (results.getMessages().size() <=0){
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                        // TaskId is overwritten with null, so no old task is polled for this scan.
                        activityRef.get().saveStringPreferences("TaskId", null);
                        // Without a task, the counts and assignments come straight from this
                        // response, so StartSortTask is not needed.
                        activityRef.get().updateContextBar(results.getAssignments(), results.getTotalPackages(),
                                results.getTotalSortAreas());
                    }
                }

                // Shared tail for errors and non-warning successes: re-enable input, show the
                // last-scanned line, clear the box and reset dataEntryMethod so the next
                // processScan falls back to the saved method.
                activityRef.get().enableAllInputFields();
                activityRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                // show a wait message while a task is still pending
                if (results != null && results.getTaskId() != null && !results.getTaskId().isEmpty()) {
                    // While a task is pending, the line shows the wait text; the check-task path
                    // later replaces it.
                    activityRef.get().lastScannedBarcode.setText(activityRef.get().getString(R.string.please_wait));
                } else {
                    activityRef.get().lastScannedBarcode.setText(String.format("%s (%s)", scannedBarcode, actionText));
                }
                activityRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);
                ((EditText) activityRef.get().findViewById(R.id.sortScanEditText)).setText("");
                activityRef.get().dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
            }
        }

    }

    /**
     * Polls the status of a pending task. Finished triggers StartSortTask, failure clears the task
     * and shows its message, a warning asks whether to resend sortScan, and an information message
     * reloads the sort and must be acknowledged. Any other state updates the percentage and polls
     * again after 500 ms.
     */
    private static class CheckTaskAsyncTask extends AsyncTask<CheckTask, Void, MdmCheckTaskResponse> {

        private final WeakReference<MdmSortActivity> activityRef;
        /**
         * new Handler() binds to the looper of the thread that constructs the task;
         * checkTaskFinished creates it on the UI thread in every shown call.
         */
        private android.os.Handler mHandler = new Handler();

        CheckTaskAsyncTask(MdmSortActivity activity) {
            this.activityRef = new WeakReference<MdmSortActivity>(activity);
        }

        protected void onPreExecute() {
            if(activityRef.get().bgProgressDialog != null && activityRef.get().bgProgressDialog.isShowing()) {
                activityRef.get().bgProgressDialog.isShowing();
            }
        }

        @Override
        protected MdmCheckTaskResponse doInBackground(CheckTask... checkTask) {

            // A new service is created for each poll, and the result goes to onPostExecute as is.
            MdmCheckTaskService checkTaskService = new MdmCheckTaskService();
            MdmCheckTaskResponse result = checkTaskService.checkTask(checkTask[0]);

            if (result != null && result.getCheckTaskResults() != null) {
                // percentageComplete must be an integer string; for example "40" opens the
                // processing progress dialog if none is showing, while "100" opens nothing.
                int percentageComplete = Integer.parseInt(result.getCheckTaskResults().getPercentageComplete());
                if(percentageComplete < 100) {
                    if (activityRef.get().bgProgressDialog != null && activityRef.get().bgProgressDialog.isShowing()) {
                        //do nothing
                    } else {
                        activityRef.get().showProgressDialog(0, activityRef.get().getString(R.string.msg_processing));
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(MdmCheckTaskResponse results) {

            super.onPostExecute(results);

            // If the activity is gone, the result is dropped and polling stops, because no new
            // poll is scheduled.
            if (activityRef != null && activityRef.get() != null) {

                // No response dismisses the progress dialog but leaves TaskId saved, so a later
                // checkTaskFinished, for example from onCreate, polls again.
                if (results == null) {
                    // no response
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().showErrorMessage(
                            activityRef.get().getString(R.string.no_response));

                } else if (MdmResponse.CREDENTIAL_ERROR.equals(results.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(results.getStatus().getCode())) {
                    // check for token expiry and prompt to logout
                    String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(
                            R.string.action_log_again);
                    // A session error ends polling with the progress dialog dismissed; TaskId
                    // remains saved.
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().showTaskErrorMessage(results.getStatus().getCode(), message);

                } else {



                    if (results.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                        // An application error with an empty message list does nothing in this
                        // branch and schedules no further poll.
                        List<String> messages = results.getMessages();
                        if (messages.size() > 0) {

                            // check for warning
                            if (results.getCheckTaskResults() != null && results.getCheckTaskResults().isWarningMessage()) {

                                // A task warning asks to continue. Yes closes the progress dialog
                                // and resends sortScan, and the resend's response then sets or
                                // clears TaskId. No dismisses the dialog, blanks the last-scanned
                                // line and clears TaskId.
                                String confirmationPrompt = results.getMessages().get(0);
                                YesNoDialogFragment alert = YesNoDialogFragment.newInstance();
                                alert.setMessage(confirmationPrompt + " " + activityRef.get().getString(R.string.want_continue));
                                alert.setScanFlag(false);
                                alert.setDialogResult(new YesNoDialogFragment.DialogResult() {

                                    public boolean processResult(boolean answer) {

                                        if (answer) {
                                            // yes clicked
                                            activityRef.get().closeProgressDialog();
                                            // Resend the barcode held in sortScan, which is the
                                            // last value submitted through actionGo or the one
                                            // saved with the pending task. Passing true
                                            // marks it as a confirmed resubmission and keeps
                                            // SortTask from opening its own spinner.
                                            activityRef.get().processScan(activityRef.get().sortScan, true);
                                        } else {
                                            // no clicked
                                            // close the dialog
                                            activityRef.get().dismissProgressDialog();

                                            // clear the last scan
                                            activityRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                                            // An empty last-scanned text shows that the pending
                                            // scan was dropped.
                                            activityRef.get().lastScannedBarcode.setText("");
                                            activityRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);

                                            // Clearing TaskId keeps a recreated activity from
                                            // polling the declined task again.
                                            activityRef.get().saveStringPreferences("TaskId", null);
                                        }

                                        // The answer is returned to the dialog fragment.
                                        return answer;
                                    }
                                });

                                alert.show(activityRef.get().getFragmentManager(), "yesNoDialog");
                                // Returns so nothing else runs until the user answers.
                                return;

                            } else if (results.getCheckTaskResults() != null && results.getCheckTaskResults().isInformationMessage()) {
                                // information message, run start sort again
                                activityRef.get().executeStartSortTask();

                                // StartSortTask has already started to reload the counts and
                                // assignments; TaskId is cleared only when the message dialog is
                                // acknowledged, so until then a recreated activity would poll this
                                // task again.
                                String taskResultMessage = results.getMessages().get(0);

                                // Closes the progress dialog before the acknowledgement dialog
                                // opens.
                                activityRef.get().closeProgressDialog();

                                // set the text on last scanned barcode
                                activityRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                                // Shows "barcode (message)" using sortScan, which onCreate
                                // restores from TaskScannedBarcode after recreation.
                                String actionText = String.format("%s (%s)", activityRef.get().sortScan, taskResultMessage);
                                activityRef.get().lastScannedBarcode.setText(actionText);
                                activityRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);

                                // display information which must be acknowledged
                                ResponsiveInformationDialogFragment alert = ResponsiveInformationDialogFragment.newInstance(
                                        taskResultMessage);
                                alert.setDialogResult(new ResponsiveInformationDialogFragment.DialogResult() {
                                    public void processResult(boolean answer) {
                                        if (answer) {
                                            // Only a positive acknowledgement clears the pending
                                            // task id.
                                            activityRef.get().saveStringPreferences("TaskId", null);
                                        }
                                    }
                                });
                                alert.show(activityRef.get().getFragmentManager(), "responsiveInfoDialog");
                            } else {

                                // Any other application error clears the task, shows the first
                                // message and records "barcode (message)" as LastScannedItem so a
                                // recovery launch shows the failure.
                                activityRef.get().saveStringPreferences("TaskId", null);

                                // close the dialog
                                activityRef.get().dismissProgressDialog();

                                // everything else is an error, display messages[0] as error
                                activityRef.get().showErrorMessage(messages.get(0));

                                // set the text on last scanned barcode
                                activityRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                                // For example, sortScan "PKG1" and message "Not found" give "PKG1
                                // (Not found)".
                                String actionText = String.format("%s (%s)", activityRef.get().sortScan, messages.get(0));
                                activityRef.get().lastScannedBarcode.setText(actionText);
                                activityRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);
                                activityRef.get().saveStringPreferences("LastScannedItem", actionText);
                            }
                        }
                    } else if (!results.getStatus().getCode().equals(MdmMessageResponse.SUCCESS)) {
                        //Shows error messages for returns other than APPLICATION_ERROR AND SUCCESS status
                        List<String> messages = results.getMessages();
                        // Any other non-success status shows the code joined to the first message
                        // with no separator, e.g. code "E1" and message "Failed" give "E1Failed";
                        // TaskId stays saved.
                        if (messages.size() > 0) {
                            String titlePHA = "Do Not Process Scanner";
                            activityRef.get().dismissProgressDialog();
                            activityRef.get().showErrorMessage(results.getStatus().getCode() + messages.get(0), titlePHA);
                        }
                    } else {
                        // check the task status
                        MdmCheckTaskResultsVo checkTaskResultsVo = results.getCheckTaskResults();

                        // Task status "5" is handled as finished: the progress dialog closes,
                        // TaskId is cleared and StartSortTask reloads the context bar.
                        if (checkTaskResultsVo != null && "5".equals(checkTaskResultsVo.getTaskStatus())) {

                            // close the dialog
                            activityRef.get().dismissProgressDialog();
                            // unset taskId
                            activityRef.get().saveStringPreferences("TaskId", null);

                            // task is finished, do start sort
                            activityRef.get().executeStartSortTask();

                        } else if (checkTaskResultsVo != null && "4".equals(checkTaskResultsVo.getTaskStatus())) {
                            // stop on failure

                            // close the dialog
                            activityRef.get().dismissProgressDialog();
                            // unset taskId
                            activityRef.get().saveStringPreferences("TaskId", null);

                            // set messages
                            List<String> messages = results.getMessages();
                            // For the failed status "4", the first message is shown only when one
                            // exists; TaskId is cleared either way.
                            if (messages.size() > 0) {

                                // set the error, stop task from executing
                                activityRef.get().showErrorMessage(messages.get(0));
                            }

                        } else {
                            if (checkTaskResultsVo != null) {
                                int percentageComplete = Integer.parseInt(checkTaskResultsVo.getPercentageComplete());
                                // Any other status updates the dialog with the parsed percentage,
                                // e.g. "30" gives 30, and must be an integer string.
                                activityRef.get().showProgressDialog(percentageComplete);
                            }
                            // delay call status again
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (activityRef.get() != null) {
                                        activityRef.get().checkTaskFinished();
                                    }
                                }
                            };
                            // Each poll schedules the next through this task's handler, and each
                            // run builds a new CheckTaskAsyncTask through checkTaskFinished.
                            mHandler.postDelayed(runnable, 500);

                        }

                    }
                }
            }
        }
    }

    private void checkTaskFinished() {

        // An empty or missing TaskId means no pending task, and nothing is started.
        String taskId = getStringPreferences("TaskId", "");
        if (!taskId.isEmpty()) {
            // Builds the request from the logged-in user, session and stored task id; called from
            // onCreate, from the delays posted by SortTask and from the poll loop itself.
            CheckTask checkTask = MdmDataUtil.buildCheckTaskSoapObject(MdmApplication.userName,
                    MdmApplication.sessionId, taskId);
            new CheckTaskAsyncTask(this).execute(checkTask);
        }

    }

    private void executeStartSortTask() {
        // Reloads the sort for the location saved in preferences, with null for the last request
        // field; called when a task finishes or returns an information message.
        String sortAreaOrLocation = getStringPreferences(APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, "");
        StartSort startSort = MdmDataUtil.buildStartSortSoapObject(MdmApplication.userName, MdmApplication.sessionId,
                sortAreaOrLocation, null);
        new StartSortTask(this).execute(startSort);
    }

    /**
     * Fetches the package tracking numbers or the sort-area codes for the current area or location
     * and shows them in a popup. The LIST_TYPE preference picks the spinner text, the request type
     * and the popup title.
     */
    private static class GetPackageAndSortAreaListTask extends AsyncTask<GetPackageAndSortAreaList, Void, MdmGetPackageAndSortAreaListResponse> {

        private final WeakReference<MdmSortActivity> activityRef;

        GetPackageAndSortAreaListTask(MdmSortActivity activity) {
            this.activityRef = new WeakReference<MdmSortActivity>(activity);
        }

        @Override
        protected MdmGetPackageAndSortAreaListResponse doInBackground(GetPackageAndSortAreaList ... getPackageAndSortAreaListObj) {

            // In demo mode no request is made; the null result shows the no-response error.
            if (activityRef.get().isDemoMode()) {
                // demo mode
                return null;
            } else {

                MdmGetPackageAndSortAreaListService getPackageAndSortAreaListService = new MdmGetPackageAndSortAreaListService();
                MdmGetPackageAndSortAreaListResponse result = getPackageAndSortAreaListService.getPackageAndSortAreaList(getPackageAndSortAreaListObj[0]);
                return result;
            }
        }

        @Override
        protected void onPreExecute() {
            // "package" and "sortarea" get their own spinner text; any other value shows an empty
            // message.
            if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("package")) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.get_package_list));
            } else if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("sortarea")) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.get_sortarea_list));
            } else {
                activityRef.get().showSpinnerDialog("");
            }
        }

        @Override
        protected void onPostExecute(MdmGetPackageAndSortAreaListResponse getPackageAndSortAreaListResponse) {
            super.onPostExecute(getPackageAndSortAreaListResponse);
            // A collected activity gets no update; otherwise the spinner closes before any result
            // is shown.
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().closeSpinner();
                if (getPackageAndSortAreaListResponse == null) {
                    activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                } else {
                    if (MdmResponse.CREDENTIAL_ERROR.equals(getPackageAndSortAreaListResponse.getStatus().getCode())
                            || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(getPackageAndSortAreaListResponse.getStatus().getCode())) {
                        String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                        activityRef.get().showTaskErrorMessage(getPackageAndSortAreaListResponse.getStatus().getCode(), message);
                    } else if (MdmResponse.APPLICATION_ERROR.equals(getPackageAndSortAreaListResponse.getStatus().getCode())) {
                        // Joins the messages with a trailing space each, the same way the sort
                        // tasks do.
                        StringBuilder messageSB = new StringBuilder();
                        if (getPackageAndSortAreaListResponse.getMessages() != null) {
                            for (String message : getPackageAndSortAreaListResponse.getMessages()) {
                                messageSB.append(message);
                                messageSB.append(" ");
                            }
                        }
                        activityRef.get().showTaskErrorMessage(getPackageAndSortAreaListResponse.getStatus().getCode(), messageSB.toString());
                    } else {
                        // set the package tracking numbers and sort area codes in an array
                        ArrayList<String> packageTrackingNumbersOrSortAreas = new ArrayList<>();
                        // A missing result object is treated as no response. A result with a null
                        // or empty list still opens the popup, with no entries.
                        if (getPackageAndSortAreaListResponse != null && getPackageAndSortAreaListResponse.getGetPackageAndSortAreaListResult() != null) {
                            MdmGetPackageAndSortAreaListResultsVo getPackageAndSortAreaListResultsVo = getPackageAndSortAreaListResponse.getGetPackageAndSortAreaListResult();
                            // Each entry contributes one tracking number or sort-area code in
                            // response order.
                            if (getPackageAndSortAreaListResultsVo.getPackageOrSortAreaListData() != null && getPackageAndSortAreaListResultsVo.getPackageOrSortAreaListData().length > 0) {
                                // get the list from result
                                MdmGetPackageAndSortAreaListVo[] getPackageAndSortAreaListVos = getPackageAndSortAreaListResultsVo.getPackageOrSortAreaListData();
                                for (MdmGetPackageAndSortAreaListVo vo : getPackageAndSortAreaListVos) {
                                    // add the tracking numbers and sort area codes to the array
                                    packageTrackingNumbersOrSortAreas.add(vo.getTrackingNumberOrSortAreaCode());
                                }
                            }

                            // compose the label for 'PACKAGE'
                            String popUpTitle = "";
                            // The title follows LIST_TYPE; any other value leaves it empty.
                            if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("package")) {
                                popUpTitle = activityRef.get().getString(R.string.popup_package_heading);
                            }
                            // compose the label for 'SORT AREAS'
                            if (activityRef.get().getStringPreferences("LIST_TYPE", "").equals("sortarea")) {
                                // The popup is placed over the sort content view; typing in the
                                // scan box dismisses it through the text watcher.
                                popUpTitle = activityRef.get().getString(R.string.popup_sortarea_heading);
                            }

                            // show the popup
                            activityRef.get().showPopUpWindow(R.id.content_mdm_sort, popUpTitle, R.layout.activity_pop_up,
                                    packageTrackingNumbersOrSortAreas);

                        } else {
                            // The spinner is dismissed again before the no-response error is
                            // shown.
                            activityRef.get().dismissSpinnerDialog();
                            activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the current location and the LIST_TYPE preference, so callers must save LIST_TYPE
     * first, as the count click handlers do.
     */
    private void startGetPackageAndSortAreaListTask() {

        String sortAreaOrLocation = getStringPreferences(APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION, "");
        String listType = getStringPreferences("LIST_TYPE", "");
        // A fixed comment string goes with every list request.
        String comment = "sortarea/staginglocation";
        GetPackageAndSortAreaList getPackageAndSortAreaList = MdmDataUtil.buildGetPackageListAndSortAreaObject(MdmApplication.userName, MdmApplication.sessionId, sortAreaOrLocation, listType, comment);
        new GetPackageAndSortAreaListTask(this).execute(getPackageAndSortAreaList);

    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);

        // Only a successful return from the assignment screen started with ASSIGN_REQUEST updates
        // the view; any other request or result is ignored.
        if (request == ASSIGN_REQUEST && result == Activity.RESULT_OK) {
            // The returned intent must carry a non-null ASSIGNMENTS extra, because
            // displayAssignments calls isEmpty on it.
            displayAssignments(data.getStringExtra(ASSIGNMENTS));
        }
    }

}
