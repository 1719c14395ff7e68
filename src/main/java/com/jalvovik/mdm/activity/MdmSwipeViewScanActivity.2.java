package com.jalvovik.mdm.activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmAdditionalInfoFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmParCountFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.MdmSummaryFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.StopSummaryFragment;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener {

    public String currentStop = "";

    public String currentVisitId = "";

    public String currentDestinationGroup = "";

    public String lastScannedPackage = "";

    public boolean stopWarningShown = false;

    private String[] drawerMenuTitles;

    public DrawerLayout drawerLayout;

    private ListView drawerList;

    private ActionBarDrawerToggle drawerToggle;

    public MenuItem acceptMenuItem;

    private MenuItem backMenuItem;

    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;

    CustomViewPager mViewPager;

    private boolean endRouteProcess = false;

    public boolean nameRequired;
    public boolean badgeRequired;
    public boolean signatureRequired;

    private ArrayList<MdmParCountVo> parCountVoList = new ArrayList<MdmParCountVo>();

    public MdmStopVo currentStopVo;

    List<WeakReference<Fragment>> fragmentList = new ArrayList<>();

    TextView scannedPickedUpPackageCountTextView;
    TextView scannedDeliveredPackageCountTextView;
    TextView swipeScannedStopDescriptionTextView;

    /**
     * Loads the current stop from the intent extras and stores it in the preferences.
     */
    public void getCurrentStop() {
        // Retrieve the stop and route info from the start delivery activity.
        String stop = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP);
        String routeStopSeq = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ);

        // A missing stop extra becomes an empty string. This keeps later equals and isEmpty checks
        // null-free.
        if (stop == null)
            currentStop = "";
        else
            currentStop = stop.trim();

        // With no stop, currentStopVo keeps its previous value and is not reloaded.
        if (!currentStop.isEmpty()) {
            // The route stop sequence, when present, narrows the lookup for a stop code that can
            // appear more than once.
            if (routeStopSeq == null || routeStopSeq.isEmpty())
                currentStopVo = getMdmStopVo(this.currentStop);
            else
                currentStopVo = getMdmStopVo(routeStopSeq, this.currentStop);
        }

        saveStringPreferences(APP_CURRENT_STOP_CODE, this.currentStop);

        // Entering a stop always restarts the instance number at 1.
        saveIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 1);
    }

    @Override
    public void onAttachFragment(Fragment f) {
        // Only weak references are held, so fragments the system discards are not kept alive by
        // this list.
        this.fragmentList.add(new WeakReference<Fragment>(f));
    }

    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<Fragment>();
        // Collected and hidden fragments are skipped. Only visible ones are returned.
        for (WeakReference<Fragment> ref : fragmentList) {
            Fragment f = ref.get();
            if (f != null) {
                if (f.isVisible()) {
                    ret.add(f);
                }
            }
        }
        return ret;
    }

    /**
     * Resume the Previous Save Sort Area data
     */
    private void resumeSaveSortAreaIfNeeded() {

        SharedPreferences readPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String sortAreaCode = readPrefs.getString("SaveSortArea-SortAreaCode", null);
        // A stored sort area code is the only trigger for resuming. The other keys fall back to
        // defaults if absent.
        if (sortAreaCode != null) {
            // Re-run the Save Sort Area logic from a Resume state...
            String stopCode = readPrefs.getString("SaveSortArea-CurrentStop", null);
            String sortAreaLabel = readPrefs.getString("SaveSortArea-DataEntryMethod", null);
            boolean isStagingStop = readPrefs.getBoolean("SaveSortArea-IsStagingStop", false);
            boolean isWarehouse = readPrefs.getBoolean("SaveSortArea-IsWarehouse", false);
            boolean isUndo = readPrefs.getBoolean("SaveSortArea-IsUndo", false);
            boolean isPickup = readPrefs.getBoolean("SaveSortArea-IsPickup", false);
            String visitId = readPrefs.getString("SaveSortArea-VisitId", null);
            String delivery_method = readPrefs.getString("save_sort_are_delivery_method", "");

            this.saveSortAreaData(sortAreaCode, stopCode, sortAreaLabel, isStagingStop,
                    isWarehouse, isUndo, visitId, delivery_method, isPickup);
        }

    }

    /**
     * Build/refresh the Navigation Link options.
     */
    private void buildDrawerNavigation() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();

        View header = inflater.inflate(R.layout.nav_header, null);

        // The header gets its own empty click listener. Its taps are consumed there and never
        // reach the drawer item listener.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView mdmUserName = (TextView) header.findViewById(R.id.txt_userName);
        mdmUserName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

        drawerList.addHeaderView(header);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerMenuTitles = getResources().getStringArray(R.array.scan_package_drawer_menu);

        // One image per menu title by index. A title array longer than 5 would overflow this
        // array.
        int[] imageIds = new int[5];
        imageIds[0] = R.drawable.price_tag;
        // Entry 1 has no drawable.
        imageIds[1] = 0;
        imageIds[2] = R.drawable.ic_action_refresh;
        imageIds[3] = R.drawable.bluetooth_icon;
        imageIds[4] = R.drawable.info_icon;

        ArrayList<RowItem> menus = new ArrayList<RowItem>(drawerMenuTitles.length);

        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(imageIds[i]);
            if (drawerMenuTitles[i].equals(getString(R.string.show_visited_stops))) {
                item.setSwitch(true);
                boolean showVisitedStopsSetting = getBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, true);
                boolean activeRunsheet = getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false);
                item.setSwitchSetOn(showVisitedStopsSetting);
                item.setListDivider(false);
                // The visited-stops switch is listed only with an active runsheet. When it is
                // absent, the positions of the later items shift.
                if (activeRunsheet)
                    menus.add(item);
            } else if (drawerMenuTitles[i].equals(getString(R.string.list_view_divider))) {
                item.setSwitch(false);
                item.setSwitchSetOn(false);
                item.setListDivider(true);
                menus.add(item);
            } else {
                item.setSwitch(false);
                item.setSwitchSetOn(false);
                item.setListDivider(false);
                menus.add(item);
            }
        }

        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, menus);
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();

                // When the drawer closes, focus returns to the entry field of the page now shown,
                // so scanning can resume.
                int cur = mViewPager.getCurrentItem();
                Fragment fragment = mCollectionPagerAdapter.getItem(cur);
                if (fragment instanceof MdmPackageFragment) {
                    findViewById(R.id.scanEditText).requestFocus();
                } else if (fragment instanceof MdmAdditionalInfoFragment) {
                    // On version 9.3.1 and later the additional info page starts at the job field.
                    // Before that it starts at the reference field.
                    if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
                        findViewById(R.id.jobEditText).requestFocus();
                    } else {
                        findViewById(R.id.referenceEditText).requestFocus();
                    }
                } else if (fragment instanceof MdmSignatureFragment) {
                    findViewById(R.id.employeeEditText).requestFocus();
                } else if (fragment instanceof MdmParCountFragment) {
                    findViewById(R.id.itemLabelEditText).requestFocus();
                } else if (fragment instanceof MdmReconcileFragment) {
                    findViewById(R.id.reconcileScanEditText).requestFocus();
                }
            }

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
                syncState();
            }

        };

        // The toggle listens for drawer events so the home icon stays in sync with the drawer
        // state.
        drawerLayout.setDrawerListener(drawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (drawerToggle != null)
            drawerToggle.syncState();

    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position, parent, view);
        }
    }

    /**
     * Shows the picked up and delivered package counts and the description of the current stop.
     */
    public void setScannedPackageCounts() {

        // Counts are read for the current stop code.
        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());

        packageDao.open();

        // Fill in the Picked Up and Delivered Package Count Labels...
        int pickedUpCount = packageDao.getNumberOfPackagesPickedUpByStop(this.currentStop);
        scannedPickedUpPackageCountTextView.setText(String.valueOf(pickedUpCount));

        int deliveredCount = packageDao.getNumberOfPackagesDeliveredByStop(this.currentStop);
        scannedDeliveredPackageCountTextView.setText(String.valueOf(deliveredCount));

        // Update the Item description too...
        swipeScannedStopDescriptionTextView.setText(this.currentStopVo.getAddressName());
    }

    public void updateCollectionPagerAdapter(boolean displayAdditionalInformation,
                                             int allowCustomerBadgeAndSignature, boolean displayParCount) {
        // Flags are cleared first so a previous stop's requirements do not carry over.
        this.signatureRequired = false;
        this.badgeRequired = false;
        this.nameRequired = false;

        // Set Badge and Signature Defaults
        if (this.currentStopVo.getDestinationGroup() == null || this.currentStopVo.getDestinationGroup().isEmpty()) {
            if (allowCustomerBadgeAndSignature == 1) {
                this.badgeRequired = true;
                this.nameRequired = true;
                this.signatureRequired = true;
            } else if (allowCustomerBadgeAndSignature == 2) {
                this.badgeRequired = true;
                this.nameRequired = false;
                this.signatureRequired = false;
            } else if (allowCustomerBadgeAndSignature == 3) {
                this.badgeRequired = false;
                this.nameRequired = true;
                this.signatureRequired = true;
            }
        } else {
            if (allowCustomerBadgeAndSignature != 0) {
                this.badgeRequired = true;
                this.nameRequired = true;
                this.signatureRequired = true;
            }
        }

        boolean addStopSummary = false;

        // Pages are appended in a fixed order after page 0: additional info, signature, par count,
        // then a summary. Nothing is added for a blank stop or when a destination group is set.
        if (this.currentStop != null && !"".equals(this.currentStop.trim())) {
            if (this.currentDestinationGroup == null || this.currentDestinationGroup.isEmpty()) {
                if (displayAdditionalInformation)
                    mCollectionPagerAdapter.addItem(MdmAdditionalInfoFragment.newInstance(this.currentStop));

                // The signature page is added when either a badge or a signature is required. A
                // name alone never occurs without one of them.
                if (this.signatureRequired || this.badgeRequired)
                    mCollectionPagerAdapter.addItem(MdmSignatureFragment.newInstance(this.currentStop));

                if (displayParCount)
                    mCollectionPagerAdapter.addItem(MdmParCountFragment.newInstance(""));

                // The type of the first page decides which summary closes the pager.
                Fragment fragment = mCollectionPagerAdapter.getItem(0);

                this.currentVisitId = this.currentStopVo.getCurrentVisitId();

                if (fragment instanceof MdmReconcileFragment) {
                    mCollectionPagerAdapter.addItem(MdmSummaryFragment.newInstance("pdc", this.currentVisitId));
                    mCollectionPagerAdapter.notifyDataSetChanged();
                } else {
                    mCollectionPagerAdapter.addItem(StopSummaryFragment.newInstance(this.currentStop,
                            this.currentStopVo.getRouteStopSeq(), this.currentVisitId));
                    addStopSummary = true;
                }

                // addStopSummary is always true in the non-reconcile branch. Swiping is enabled
                // whenever a summary page was added.
                if (displayAdditionalInformation || this.signatureRequired || this.badgeRequired
                        || displayParCount || addStopSummary) {
                    mViewPager.setSwipeable(true);
                    mCollectionPagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Enables or disables swiping between the pages of the view pager.
    public void setSwipeable(boolean swipeable) {
        mViewPager.setSwipeable(swipeable);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        acceptMenuItem = menu.findItem(R.id.action_accept);
        acceptMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        backMenuItem.setVisible(false);

        int cur = mViewPager.getCurrentItem();
        int total = mCollectionPagerAdapter.getCount();

        // The back arrow shows only past the first page of a multi-page pager.
        if (total > 1 && cur > 0)
            backMenuItem.setVisible(true);

        if (!"".equals(this.currentStop))
            acceptMenuItem.setVisible(true);
        // Every page except the last shows a forward arrow. The last page shows the accept icon.
        if (cur + 1 < total)
            acceptMenuItem.setIcon(R.drawable.ic_action_forward);
        else
            acceptMenuItem.setIcon(R.drawable.ic_action_accept);

        MenuItem cancelMenuItem = menu.findItem(R.id.action_cancel);
        // The cancel action is shown only during the end-route process.
        if (this.endRouteProcess) {
            cancelMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            cancelMenuItem.setVisible(true);
        } else {
            cancelMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        acceptMenuItem = menu.findItem(R.id.action_accept);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        return true;
    }

    /**
     * Handling for menu item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Handle drawer navigation.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        // Process the menu selection.
        if (id == R.id.action_accept) {
            if (this.currentStopVo != null) {

                int adjustCurrentPageIndex = mViewPager.getCurrentItem();
                int totalPages = mCollectionPagerAdapter.getCount();
                Fragment fragment = mCollectionPagerAdapter.getItem(adjustCurrentPageIndex);

                // A page with a validation error keeps the user on it.
                if (hasValidationError(fragment)) {
                    return super.onOptionsItemSelected(item);
                } else {
                    // Accept only moves forward. On the last page it falls through to the base
                    // handling.
                    if (adjustCurrentPageIndex + 1 < totalPages)
                        mViewPager.setCurrentItem(adjustCurrentPageIndex + 1);
                }
            }
        } else if (id == R.id.action_back) {
            if (this.currentStopVo != null) {

                int adjustCurrentPageIndex = mViewPager.getCurrentItem();
                int totalPages = mCollectionPagerAdapter.getCount();
                Fragment fragment = mCollectionPagerAdapter.getItem(adjustCurrentPageIndex);

                if (hasValidationError(fragment)) {
                    // prevent moving
                } else {

                    // Moving back re-enables swiping, which a page may have turned off.
                    setSwipeable(true);

                    // Never moves before page 0.
                    if (adjustCurrentPageIndex > 0 && totalPages > 1)
                        mViewPager.setCurrentItem(adjustCurrentPageIndex - 1);
                }
            }
        } else if (id == R.id.action_cancel) {
            cancelReconciliationProcess();
        }

        return super.onOptionsItemSelected(item);
    }


    private void cancelReconciliationProcess() {
        ArrayList<MdmEventLogVo> currentStopEvents = MdmEventLogUtil.getEventLogByStopCode(this, this.currentStopVo.getStopCode());

        // Need to check the events that occurred...
        boolean scannedPackages = false;

        if (currentStopEvents != null) {
            for (MdmEventLogVo event : currentStopEvents) {
                // Any event of type 8 or 1 for this stop blocks the cancel. The user is sent back
                // to page 0 instead.
                if ((event.getEventType() == 8) ||
                        (event.getEventType() == 1)) {
                    scannedPackages = true;
                }
            }
        }

        if (scannedPackages) {
            this.mViewPager.setCurrentItem(0); // Set the view pager back to the first page.
            this.mCollectionPagerAdapter.notifyDataSetChanged();
            showErrorMessage(getString(R.string.rescan_packages));
        } else {
            MdmEventLogVo settlementEvent = MdmEventLogUtil.getLastStartStopEventLog(getApplicationContext(), this.currentStopVo.getStopCode());

            // The stop is rolled back only when the last start-stop event has type 19. Otherwise
            // cancel does nothing.
            if (19 == settlementEvent.getEventType()) {
                this.endRouteProcess = false;

                // The visit count is lowered and saved here. resetStopFields then raises it and
                // saves it again.
                this.currentStopVo.setVisitCount(this.currentStopVo.getVisitCount() - 1);

                // Update the visit count for this stop, then remove the event log...
                updateStop(this.currentStopVo);
                // The stop must be saved before its event log entries are removed.
                MdmEventLogUtil.deleteEventLog(getApplicationContext(), String.valueOf(settlementEvent.getId()));
                MdmEventLogUtil.deleteNotPickedUpNotDeliveredEvents(this);
                MdmEventLogUtil.deleteUnvisitedStopEvents(this);

                saveStringPreferences("LastScannedItem", "");

                resetStopFields();

                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    // Resets the extra field data of the current stop and clears the stop state.
    private void resetStopFields() {

        EditText eText;

        // Every edit to currentStopVo must be saved before the reference is cleared below.
        this.currentStopVo.setVisitCount(this.currentStopVo.getVisitCount() + 1);
        this.currentStopVo.setReferenceNumber("");
        this.currentStopVo.setWeight(0.0);
        this.currentStopVo.setComments("");
        this.currentStopVo.setCustomerCode("");
        this.currentStopVo.setCustomerName("");
        this.currentStopVo.setJobNumber("");

        updateStop(this.currentStopVo);
        this.currentStop = "";
        // After this currentStopVo is null. The menu handlers check for null before use.
        this.currentStopVo = null;
        this.currentDestinationGroup = "";
        this.lastScannedPackage = "";
        this.stopWarningShown = false;
        this.parCountVoList = new ArrayList<MdmParCountVo>();

        // These fields belong to pager pages that may not be created. A missing view is skipped.
        eText = (EditText) this.findViewById(R.id.jobEditText);
        if (eText != null)
            eText.setText("");

        eText = (EditText) this.findViewById(R.id.referenceEditText);
        if (eText != null)
            eText.setText("");

        eText = (EditText) this.findViewById(R.id.weightEditText);
        if (eText != null)
            eText.setText("");

        eText = (EditText) this.findViewById(R.id.commentsEditText);
        if (eText != null)
            eText.setText("");

        eText = (EditText) this.findViewById(R.id.employeeEditText);
        if (eText != null)
            eText.setText("");

        eText = (EditText) this.findViewById(R.id.nameEditText);
        if (eText != null)
            eText.setText("");

    }


    public boolean isLeavingEarly() {
        boolean leavingEarly = false;

        try {
            Calendar requiredDeparture = getRequiredDepartureDate();

            Calendar now = Calendar.getInstance();

            // False when there is no required departure time. Any exception also leaves the
            // default of false.
            if (requiredDeparture != null && now.before(requiredDeparture)) {
                leavingEarly = true;
            }

        } catch (Exception e) {
            // do nothing, if exception is thrown leavingEarly will default to false!
        }

        return leavingEarly;
    }

    public Calendar getRequiredDepartureDate() {
        Calendar departureTime = null;

        try {
            if (currentStopVo != null && currentStop != null) {
                String departureHourStr = this.currentStopVo.getRequiredDepartureTimeHour();
                String departureMinuteStr = this.currentStopVo.getRequiredDepartureTimeMinute();

                if (departureHourStr != null && !departureHourStr.isEmpty() && departureMinuteStr != null && !departureMinuteStr.isEmpty()) {

                    // A non-numeric hour or minute throws here. The catch below turns any such
                    // failure into a null result.
                    int departureHour = Integer.parseInt(departureHourStr);
                    int departureMinute = Integer.parseInt(departureMinuteStr);

                    // Hour and minute are taken from the stop record, but the date comes from the
                    // start-stop event time of the current stop.
                    Date arrivalDate = MdmEventLogUtil.getStartStopEventTime(getApplicationContext(), currentStop);

                    departureTime = Calendar.getInstance();
                    departureTime.setTime(arrivalDate);
                    // Worked example: arrival at 23:30 is 1410 minutes and a required 00:15 is 15,
                    // so the difference is 1395. That is over 720, so the departure moves to the
                    // next day at 00:15. Arrival at 00:10 (10) against 23:50 (1430) gives -1420,
                    // so it moves to the previous day. A gap within 12 hours keeps the arrival's
                    // own day.
                    int arrivalMinuteDiff = (departureTime.get(Calendar.HOUR_OF_DAY) * 60 + departureTime.get(Calendar.MINUTE)) - (departureHour * 60 + departureMinute);
                    // arrivalMinuteDiff should be +/- 720 (12 hours) from arrivalhour,
                    // otherwise it is crossing the day!
                    if (arrivalMinuteDiff > 720) {
                        // add a day
                        departureTime.add(Calendar.DAY_OF_YEAR, 1);
                    } else if (arrivalMinuteDiff < -720) {
                        // subtract a day
                        departureTime.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    // set the required time
                    departureTime.set(Calendar.HOUR_OF_DAY, departureHour);
                    departureTime.set(Calendar.MINUTE, departureMinute);
                    departureTime.set(Calendar.SECOND, 0);
                }
            }
        } catch (Exception e) {
            // if an exception occurred do not provide a departure date
            departureTime = null;
        }

        return departureTime;
    }


    public Calendar getRequiredArrivalDate() {
        Calendar arrivalDateTime = null;

        try {
            if (currentStopVo != null && currentStop != null) {
                String arrivalHourStr = this.currentStopVo.getRequiredArrivalTimeHour();
                String arrivalMinuteStr = this.currentStopVo.getRequiredArrivalTimeMinute();

                if (arrivalHourStr != null && !arrivalHourStr.isEmpty() && arrivalMinuteStr != null && !arrivalMinuteStr.isEmpty()) {

                    int arrivalHour = Integer.parseInt(arrivalHourStr);
                    int arrivalMinute = Integer.parseInt(arrivalMinuteStr);

                    Date arrivalDate = MdmEventLogUtil.getStartStopEventTime(getApplicationContext(), currentStop);

                    arrivalDateTime = Calendar.getInstance();
                    arrivalDateTime.setTime(arrivalDate);

                    // Same day-crossing rule as the departure date. Arrival at 23:40 (1420)
                    // against a required 00:05 (5) gives 1415, so the required arrival falls on
                    // the next day.
                    int arrivalMinuteDiff = (arrivalDateTime.get(Calendar.HOUR_OF_DAY) * 60 + arrivalDateTime.get(Calendar.MINUTE)) - (arrivalHour * 60 + arrivalMinute);
                    // arrivalMinuteDiff should be +/- 720 (12 hours) from arrivalhour,
                    // otherwise it is crossing the day!
                    if (arrivalMinuteDiff > 720) {
                        // add a day
                        arrivalDateTime.add(Calendar.DAY_OF_YEAR, 1);
                    } else if (arrivalMinuteDiff < -720) {
                        // subtract a day
                        arrivalDateTime.add(Calendar.DAY_OF_YEAR, -1);
                    }

                    // set the required time
                    arrivalDateTime.set(Calendar.HOUR_OF_DAY, arrivalHour);
                    arrivalDateTime.set(Calendar.MINUTE, arrivalMinute);
                    arrivalDateTime.set(Calendar.SECOND, 0);

                }
            }

        } catch (Exception e) {
            // if an exception occurred do not provide an arrival date
            arrivalDateTime = null;
        }

        return arrivalDateTime;
    }

}
