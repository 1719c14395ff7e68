/*
 * Runs the screen where a driver works one stop. It uses a swipe pager whose first page is the
 * package scan page, or the reconcile page when a route is ending, followed by optional info,
 * signature, par-count and summary pages. Scans are checked against the local package, sort-area,
 * stop and driver-task tables, and each action is written as an event log entry. Slow work runs on
 * one-shot executors, and its results return through three task callbacks that read endStopProcess
 * and endRouteProcess to decide whether to finish. currentStop, currentStopVo and currentVisitId
 * hold the stop being worked; onCreate loads them before building pages, and the reset methods
 * clear them together.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypePrefixDao;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmPackageTypeDao;
import com.jalvovik.mdm.db.MdmReconciliationDao;
import com.jalvovik.mdm.db.MdmReferenceStopDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypePrefixVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageTypeVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmReconciliationVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.DriverTaskDetailPickerDialogFragment;
import com.jalvovik.mdm.fragment.MdmAdditionalInfoFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmParCountFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.MdmSummaryFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.PackageDetailPickerDialogFragment;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment.ButtonPressed;
import com.jalvovik.mdm.fragment.PickupDeliveryAttentionDialogFragment.DialogResult;
import com.jalvovik.mdm.fragment.RouteMessagesDialogFragment;
import com.jalvovik.mdm.fragment.StopSummaryFragment;
import com.jalvovik.mdm.fragment.WarningDialogFragment;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.service.vo.MdmVehiclePackageVo;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.ReconcileSortAreaTask;
import com.jalvovik.mdm.task.SaveEventDataTask;
import com.jalvovik.mdm.task.SaveSortAreaDataTask;
import com.jalvovik.mdm.task.vo.GetPackageOrSortAreaInfoTaskResponse;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskResponse;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskRequest;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskResponse;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskResponse;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskRequest;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskResponse;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.task.vo.TaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmLocationSingleton;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Screen for working a stop. It holds swipe pages in a CustomViewPager, checks the signature page
 * when the stop is left, and saves event and sort-area data on background executors. Sync results
 * come back through onSyncTaskComplete, which decides whether to close the screen.
 *
 * Scan screen that hosts the paged fragments for a stop and reacts to database and sync task
 * results through the inherited callbacks.
 *
 * Hosts a swipeable pager of package and signature pages for currentStop, with a navigation drawer
 * and per-stop package counts. Views and DAOs are looked up and opened on each call rather than
 * cached.
 *
 * Hosts the swipe pager of scan fragments. It records stop, package, reconciliation and driver
 * task events and updates packages and sort areas for the current stop.
 */
public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener
{
    // Path to store signature
    public static final String SIGNATURE_PATH = Environment.getExternalStorageDirectory().toString()
        + "/JALVOVIK/signatures";

    /**
     * Holds the pager's pages. Index 0 is always the first page chosen in onCreate, either
     * reconcile or package. updateCollectionPagerAdapter appends the optional pages after it, and
     * clearCollectionPagerAdapter trims the list back to that single page.
     */
    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;
    /**
     * Pager whose swiping is switched on and off through setSwipeable. Swiping stays off until
     * updateCollectionPagerAdapter adds pages, and it is turned off again when the signature page
     * goes to landscape or the screen is reset.
     */
    CustomViewPager mViewPager;
    /**
     * Assigned when the options menu is created or prepared. The page listener and
     * resetScanActivity switch its icon between forward and accept, depending on whether the
     * current page is the last one.
     */
    public MenuItem acceptMenuItem;
    private MenuItem backMenuItem;
    /**
     * Recomputed by processPackage from the current stop's staging flag. The undo and pickup
     * helpers then pass it to saveSortAreaData, and processUndoPackage reads it through
     * getDelivered, so it holds the value from the most recent processPackage call.
     */
    public boolean isStagingStop;
    public List<MdmSortAreaVo> allSortAreas;
    public List<MdmDriverTaskVo> missedDriverTasks;
    /**
     * Filled on the background thread by SaveEndRouteEventsTask with every to-be-delivered package
     * that is not marked missed. That task then writes a reconciliation event for each of these
     * packages.
     */
    public List<MdmPackageVo> undeliveredPackages;
    /**
     * Filled by SaveEndRouteEventsTask with the packages still waiting to be picked up. Each one
     * gets a reconciliation event at its current stop.
     */
    public List<MdmPackageVo> requestedPickUps;
    /**
     * Keeps up to four pages on each side of the current page attached. The most pages built here
     * is five (the first page plus info, signature, par count and summary), so from page 0 the
     * farthest page, index 4, stays attached, and findViewById in this activity can reach the
     * EditTexts of every page.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT = 4;

    /**
     * These three flags are set together by updateCollectionPagerAdapter from the
     * allowCustomerBadgeAndSignature code. completeStop reads them to choose its missing-signature
     * message, and onConfigurationChanged reads them to decide which fields to show again in
     * portrait.
     */
    public boolean signatureRequired;
    public boolean nameRequired;
    public boolean badgeRequired;
    /**
     * Default shared preferences, read by saveSortAreaEventLog for the equipment, route and
     * manifest values. The other methods in this class fetch preferences through the superclass
     * helpers instead.
     */
    private SharedPreferences preferences;

    private static final int SHOW_DATA_CHANGE_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Has the same value as the literal 2 that showStopDetails starts the stop detail screen with,
     * and that onActivityResult checks.
     */
    private static final int STOP_DETAIL_ACTIVITY = 2;
    /**
     * Matches the literal "is_stop_modified" key that onActivityResult reads from the stop detail
     * result.
     */
    public static final String IS_STOP_MODIFIED = "is_stop_modified";

    public static final int SHOW_PACKAGE_DETAIL = 1000;
    public static final int SHOW_DRIVER_TASK_DETAIL = 1001;
    /**
     * Has the same value as the literal 2000 that onActivityResult tests for a driver task detail
     * result.
     */
    public static final int DRIVER_TASK_DETAILS_ACTIVITY = 2000;

    /**
     * These four labels are looked up once in onCreate. setScannedPackageCounts fills the first
     * three, and setPackageCounts fills the to-be-scanned stop description.
     */
    TextView scannedPickedUpPackageCountTextView;
    TextView scannedDeliveredPackageCountTextView;
    TextView swipeScannedStopDescriptionTextView;
    TextView swipeToBeScannedStopDescriptionTextView;
    /**
     * Read from the "scanned_code" intent extra. SaveEndRouteEventsTask compares each unvisited
     * stop against it and skips the unvisited-stop event for the stop whose code matches.
     */
    private String scannedCode;
    private ListView drawerList;
    public DrawerLayout drawerLayout;
    public MdmStopVo currentStopVo;

    /**
     * Time of the last accepted tap on the end-stop button, from the elapsedRealtime clock. Taps
     * that come within clickThreshold milliseconds of it are dropped.
     */
    private long mLastClickTime = 0;
    public int clickThreshold = 1000;

    /**
     * Set to false when a sync-log response reports that the server did not answer. It is then
     * sent with every later sync-log request. Nothing in this class sets it back to true, so it
     * stays false for the rest of this screen's life.
     */
    private boolean isConnectivitySuccessfulAtThisStop = true;
    /**
     * Vehicle code, taken first from the application-wide equipment code, then from the vehicle
     * intent extra, and otherwise empty. startNewActivity hands it on when it restarts this
     * screen.
     */
    private String scannedTruck = "";
    // Keep track of the currently opened stop
    public String currentStop = "";
    /**
     * Taken from currentStopVo in updateCollectionPagerAdapter. It is stamped on the last-scanned
     * fields of packages and sent with sync-log requests.
     */
    public String currentVisitId = "";
    /**
     * Passed unchanged into each event save request. undoReconciliationAction also searches it to
     * decide how many of a package's latest events to delete.
     */
    public ArrayList<MdmPackageVo> packageToBeReconciledList;
    /**
     * Cleared by saveSortAreaData whenever a sort area is saved as a delivery rather than a
     * warehouse scan.
     */
    public boolean isUndoScanDone = false;
    private String[] drawerMenuTitles;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * When not empty, the stop belongs to a destination group. Event logs are then gathered from
     * every stop in the group, and the info and signature pages are filled from all of the group's
     * unsynchronized stops.
     */
    public String currentDestinationGroup = "";
    /**
     * Tracking number or sort area code shown in the last-scanned bar. An empty value keeps the
     * bar hidden.
     */
    public String lastScannedPackage = "";
    /**
     * Cleared on reset and each time the last-scanned bar is shown.
     */
    public boolean stopWarningShown = false;
    /**
     * EditText that should receive scanner input. The page listener points it at the input field
     * of the settled page and gives it focus. enableInputFields re-enables it.
     */
    public EditText decodedData = null;

    /**
     * True between onResume and onPause.
     */
    private boolean activityActive = false;
    /**
     * Read from the "end_route_process" intent extra. It makes the reconcile page the first page,
     * starts the end-route event save, turns on the cancel menu item, and changes how sync results
     * finish the screen. cancelReconciliationProcess can clear it.
     */
    private boolean endRouteProcess = false;
    /**
     * Replaced by an empty list on every stop reset, so par counts never carry over to the next
     * stop.
     */
    private ArrayList<MdmParCountVo> parCountVoList = new ArrayList<>();
    /**
     * Set by the undo and pickup helpers to the inner sort areas of the scanned code, before those
     * helpers re-run the sort-area save.
     */
    public ArrayList<String> innerSortAreaList;
    public ArrayList<String> innerDeliveredSortAreaList;
    private Toolbar toolbar;
    private PagerTitleStrip pts;
    /**
     * Weak references to every attached fragment. Entries are only ever added; references whose
     * fragment has been collected are skipped when the list is read.
     */
    List<WeakReference<Fragment>> fragmentList = new ArrayList<>();
    // Field to know if it's sync task from main menu
    public boolean isSyncFromMenu = false;

    /**
     * Builds the screen in a fixed order: toolbar, vehicle code, title strip, current stop, first
     * page, pager and page listener. It then replays any sort-area save left unfinished, sets the
     * route message logo and builds the drawer. The stop must be loaded before the end-route task
     * starts, because that task captures currentStop when it is constructed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        this.setContentView(R.layout.activity_mdm_swipe_view_scan);

        toolbar = findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);

        //For Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pads the toolbar's top by the status bar height on API 21 and later, so the
            // toolbar's content sits below the status bar.
            toolbar.setPadding(0,getStatusBarHeight(),0,0);
        }

        FrameLayout targetView = (FrameLayout) this.findViewById(R.id.targetView);
        targetView.setVisibility(View.GONE);

        // The application-wide equipment code wins over the intent extra. An empty string is used
        // when neither is present.
        if (MdmApplication.currentEquipmentCode != null && !MdmApplication.currentEquipmentCode.isEmpty()) {
            scannedTruck = MdmApplication.currentEquipmentCode;
        } else if (getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE) != null) {
            scannedTruck = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE);
        } else {
            scannedTruck = "";
        }

        pts = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        pts.setVisibility(View.VISIBLE);
        pts.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // A PagerTitleStrip holds three text views: previous, current and next title. Child 1 is
        // the current title, so only it gets the active background. The 96 and 8 pixel paddings
        // widen the tab.
        View title = pts.getChildAt(1);
        title.setBackgroundResource(R.drawable.pager_title_strip_active);
        title.setPadding(96, 8, 96, 8);

        // The previous and next title views are null-checked before use. The current title at
        // child 1 is used without a check.
        if (pts.getChildAt(0) != null) {
            pts.getChildAt(0).setPadding(96, 8, 96, 8);
        }

        if (pts.getChildAt(2) != null) {
            pts.getChildAt(2).setPadding(96, 8, 96, 8);
        }

        TextView pageTitle = (TextView) findViewById(R.id.pager_header);
        pageTitle.setVisibility(View.GONE);

        endRouteProcess = getIntent().getBooleanExtra("end_route_process", false);
        scannedCode = getIntent().getStringExtra("scanned_code");

        scannedPickedUpPackageCountTextView = (TextView) findViewById(R.id.scannedPickedUpPackageCountTextView);
        scannedDeliveredPackageCountTextView = (TextView) findViewById(R.id.scannedDeliveredPackageCountTextView);
        swipeScannedStopDescriptionTextView = (TextView) findViewById(R.id.swipeScannedStopTextView);
        swipeToBeScannedStopDescriptionTextView = (TextView) findViewById(R.id.stopTextView);
        // Loads currentStop and currentStopVo from the intent. This has to happen before the
        // end-route task below, which takes currentStop by value.
        getCurrentStop();

        ArrayList<Fragment> fragments = new ArrayList<>();
        // Ending a route starts with only the reconcile page, hides the to-be-scanned counts, and
        // saves the unvisited-stop and reconciliation events in the background. A normal stop
        // starts with the package page for the current vehicle.
        if (endRouteProcess) {
            fragments.add(MdmReconcileFragment.newInstance(""));
            LinearLayout layout = (LinearLayout) findViewById(R.id.toBeScannedPackagesLayout);
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
            }
            new SaveEndRouteEventsTask(this, currentStop).execute();
        } else {
            fragments.add(MdmPackageFragment.newInstance(MdmApplication.currentEquipmentCode));
        }

        mCollectionPagerAdapter = new MdmSwipeFragmentStatePagerAdapter(
                this, getSupportFragmentManager(), fragments);

        mViewPager = (CustomViewPager) findViewById(R.id.pager);

        // Applies the page limit before attaching the adapter, so the first layout already keeps
        // the neighbouring pages alive.
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        mViewPager.setAdapter(mCollectionPagerAdapter);

        // Only scroll-state changes are handled. Each time the pager settles, the listener works
        // out the menu icons, the title, the input field and which bars are visible for the page
        // it landed on.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Forces portrait on every scroll-state change. Leaving the signature page
                // therefore returns the screen to portrait, and the signature branch below unlocks
                // rotation again only once that page has settled.
                MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Runs the page setup only when the pager is idle, meaning a swipe or
                // setCurrentItem has finished.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = mViewPager.getCurrentItem();
                    int totalCount = mCollectionPagerAdapter.getCount();
                    Fragment fragment = mCollectionPagerAdapter.getItem(currentItem);
                    //End of swipe
                    if ((currentItem + 1) == totalCount) {
                        acceptMenuItem.setIcon(R.drawable.ic_action_accept);
                        if (fragment instanceof MdmSummaryFragment || 
                            fragment instanceof StopSummaryFragment) {
                            acceptMenuItem.setVisible(false);
                        }
                    } else {
                        acceptMenuItem.setIcon(R.drawable.ic_action_forward);
                        acceptMenuItem.setVisible(true);
                    }

                    // Back is shown only when there is an earlier page to return to. Page 0 of any
                    // pager, or a single-page pager, hides it.
                    if (totalCount > 1 && currentItem > 0) {
                        backMenuItem.setVisible(true);
                    } else {
                        backMenuItem.setVisible(false);
                    }

                    // The additional-info page takes scanner input into the reference field before
                    // the version check passes and into the job field after it. It also shows the
                    // scanned counts bar in place of the to-be-scanned bar.
                    if (fragment instanceof MdmAdditionalInfoFragment) {
                        setTitle(R.string.scan_package);
                        if (!MdmVersionUtil.isGreaterThanOrEqualTo931()) {
                            decodedData = (EditText) findViewById(R.id.referenceEditText);
                        } else {
                            decodedData = (EditText) findViewById(R.id.jobEditText);
                        }
                        setScannedPackageCounts();
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.scannedPackagesLayout).setVisibility(View.VISIBLE);

                        // For a destination group, every unsynchronized stop is walked in turn,
                        // and each non-empty value overwrites the field. If two stops both have a
                        // reference number, the field ends up with the later stop's value. The job
                        // field is written only while it is visible.
                        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
                            for (MdmStopVo stop : getUnsynchronizedStopList()) {
                                if (stop.getJobNumber() != null && !stop.getJobNumber().isEmpty() && findViewById(R.id.jobEditText).getVisibility() == View.VISIBLE) {
                                    ((EditText) findViewById(R.id.jobEditText)).setText(stop.getJobNumber());
                                }
                                if (stop.getReferenceNumber() != null && !stop.getReferenceNumber().isEmpty()) {
                                    ((EditText) findViewById(R.id.referenceEditText)).setText(stop.getReferenceNumber());
                                }
                                if (!String.valueOf(stop.getWeight()).isEmpty()) {
                                    // A stored weight of 0.0 is shown as an empty field, so the
                                    // user sees a blank instead of "0.0". Any other weight is
                                    // shown through String.valueOf, for example 12.5 appears as
                                    // "12.5".
                                    if (stop.getWeight() == 0.0) {
                                        ((EditText) findViewById(R.id.weightEditText)).setText("");
                                    } else {
                                        ((EditText) findViewById(R.id.weightEditText)).setText(String.valueOf(stop.getWeight()));
                                    }
                                }
                                if (stop.getComments() != null && !stop.getComments().isEmpty()) {
                                    ((EditText) findViewById(R.id.commentsEditText)).setText(stop.getComments());
                                }
                            }
                        } else if (currentStopVo != null) {
                            // A single stop copies its own job, reference, weight and comments
                            // into the fields. The job field is written only when it is visible.
                            if (findViewById(R.id.jobEditText).getVisibility() == View.VISIBLE) {
                                ((EditText) findViewById(R.id.jobEditText)).setText(currentStopVo.getJobNumber());
                            }
                            ((EditText) findViewById(R.id.referenceEditText)).setText(currentStopVo.getReferenceNumber());
                            if (currentStopVo.getWeight() == 0.0) {
                                ((EditText) findViewById(R.id.weightEditText)).setText("");
                            } else {
                                ((EditText) findViewById(R.id.weightEditText)).setText(String.valueOf(currentStopVo.getWeight()));
                            }
                            ((EditText) findViewById(R.id.commentsEditText)).setText(currentStopVo.getComments());
                        }
                    } else if (fragment instanceof MdmSignatureFragment && (signatureRequired || badgeRequired)) {
                        // Unlocks rotation on the signature page: unspecified on an emulator,
                        // sensor-driven on a device. onConfigurationChanged then hides the toolbar
                        // and fields when the device turns to landscape.
                        if (isEmulator()) {
                            MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } else {
                            MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        setTitle(R.string.scan_package);
                        // The badge field takes scanner input. The name field is used instead when
                        // the badge field is not visible.
                        decodedData = (EditText) findViewById(R.id.employeeEditText);
                        if (decodedData.getVisibility() != View.VISIBLE) {
                            decodedData = (EditText) findViewById(R.id.nameEditText);
                        }
                        setScannedPackageCounts();
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.scannedPackagesLayout).setVisibility(View.VISIBLE);

                        // Fills the badge and name from the group's unsynchronized stops, or from
                        // the single stop. Later non-empty group values overwrite earlier ones.
                        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
                            for (MdmStopVo stop : getUnsynchronizedStopList()) {
                                if (stop.getCustomerCode() != null && !stop.getCustomerCode().isEmpty()) {
                                    ((EditText) findViewById(R.id.employeeEditText)).setText(stop.getCustomerCode());
                                }
                                if (stop.getCustomerName() != null && !stop.getCustomerName().isEmpty()) {
                                    ((EditText) findViewById(R.id.nameEditText)).setText(stop.getCustomerName());
                                }
                            }
                        } else if (currentStopVo != null) {
                            ((EditText) findViewById(R.id.employeeEditText)).setText(currentStopVo.getCustomerCode());
                            ((EditText) findViewById(R.id.nameEditText)).setText(currentStopVo.getCustomerName());
                        }
                    } else if (fragment instanceof MdmReconcileFragment) {
                        // The reconcile page shows the scheduled and scanned bars and takes input
                        // in its own scan field.
                        setTitle(R.string.scan_package);
                        showScheduledAndScannedBars(true);
                        decodedData = (EditText) findViewById(R.id.reconcileScanEditText);
                    } else if (fragment instanceof MdmPackageFragment) {
                        // The package page shows the to-be-scanned bar and hides the scanned bar.
                        setTitle(R.string.scan_package);
                        decodedData = (EditText) findViewById(R.id.scanEditText);
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
                    } else if (fragment instanceof MdmParCountFragment) {
                        setTitle(R.string.par_count);
                        decodedData = (EditText) findViewById(R.id.itemLabelEditText);
                    } else if (fragment instanceof MdmSummaryFragment) {
                        setTitle(R.string.scan_package);
                        setScannedPackageCounts();
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.scannedPackagesLayout).setVisibility(View.INVISIBLE);
                        ((MdmSummaryFragment) fragment).updateSummaryInfo();
                        View view = fragment.getView();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else if (fragment instanceof StopSummaryFragment) {
                        setTitle(R.string.scan_package);
                        setScannedPackageCounts();
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.scannedPackagesLayout).setVisibility(View.INVISIBLE);
                        ((StopSummaryFragment) fragment).updateSummaryInfo();
                        View view = fragment.getView();
                        if (view != null) {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    } else {
                        decodedData = (EditText) findViewById(R.id.scanEditText);
                        if (currentStop != null && !currentStop.isEmpty()) {
                            setTitle(R.string.scan_package);
                            findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        } else {
                            setTitle(R.string.scan_stop);
                        }
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
                    }

                    // While ending a route, both count bars stay invisible whatever page has
                    // settled, which undoes the visibility set by the branches above.
                    if (endRouteProcess) {
                        LinearLayout layout = (LinearLayout) findViewById(R.id.toBeScannedPackagesLayout);
                        if (layout != null) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                        layout = (LinearLayout) findViewById(R.id.scannedPackagesLayout);
                        if (layout != null) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Gives the chosen input field focus, so the next scan lands in it.
                    if (decodedData != null) {
                        decodedData.requestFocus();
                    }
                }
            }
        });

        // Defaults to portrait only when nothing else has been requested yet.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Replays a sort-area save that was left unfinished, now that the pager and page listener
        // exist.
        resumeSaveSortAreaIfNeeded();

        // Delay set logo need to wait short time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String currentRouteMessage = getStringPreferences(APP_CURRENT_ROUTE_MESSAGE,
                        null);
                if (currentRouteMessage == null || currentRouteMessage.isEmpty()) {
                    toolbar.setLogo(R.drawable.ic_deliver_small);
                } else {
                    toolbar.setLogo(R.drawable.ic_deliver_route_message);
                }

                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String currentRouteMessage = getStringPreferences(APP_CURRENT_ROUTE_MESSAGE,
                                null);
                        RouteMessagesDialogFragment dialog = RouteMessagesDialogFragment.newInstance(
                                getStringPreferences(APP_LAST_DELIVERED_ROUTE_CODE,
                                        "unknown"),
                                currentRouteMessage,
                                getStringPreferences(APP_ROUTE_START_TIME,
                                        null),
                                getStringPreferences(APP_ROUTE_END_TIME,
                                        null));
                        dialog.show(getFragmentManager(), "routeMessageDialog");
                    }
                });
            }
        }, 100);

        // The drawer is built last, after the toolbar has been set as the action bar, which
        // ActionBarDrawerToggle needs for the home button.
        buildDrawerNavigation();
    }

    /**
     * Loads the current stop from the intent extras and stores it in the preferences.
     */
    public void getCurrentStop() {
        // Retrieve the stop and route info from the start delivery activity.
        String stop = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP);
        String routeStopSeq = getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ);

        if (stop == null)
            currentStop = "";
        else
            currentStop = stop.trim();

        // Trims the code first, so a code of blanks, such as "  ", counts as empty and no lookup
        // is made.
        if (!currentStop.isEmpty()) {
            if (routeStopSeq == null || routeStopSeq.isEmpty())
                currentStopVo = getMdmStopVo(this.currentStop);
            else
                currentStopVo = getMdmStopVo(routeStopSeq, this.currentStop);
        }

        // Stores the stop code, even when empty, together with a route stop instance number of 1.
        // executeGetSyncLogUpdates and onSyncTaskComplete read both back from preferences.
        saveStringPreferences(APP_CURRENT_STOP_CODE, this.currentStop);

        saveIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 1);
    }

    @Override
    public void onAttachFragment(Fragment f) {
        this.fragmentList.add(new WeakReference<Fragment>(f));
    }

    /**
     * Returns only fragments that are still in memory and currently visible, meaning added, not
     * hidden and with an attached, shown view. callProcessScanOnPackageFragment uses it to reach
     * the live package page.
     */
    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<Fragment>();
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

            // Passes the stored code as the scanned barcode and the stored label as the data entry
            // method, in the same order saveSortAreaData wrote them.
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

        // The header gets its own empty click handler, so a tap on it is consumed by the header
        // view and does not reach the list's item click handling.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView mdmUserName = (TextView) header.findViewById(R.id.txt_userName);
        mdmUserName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

        // Adding the header puts it at list position 0. This is why selectItem reads rows through
        // parent.getAdapter() instead of indexing the menus list directly.
        drawerList.addHeaderView(header);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerMenuTitles = getResources().getStringArray(R.array.scan_package_drawer_menu);

        // Icons are matched to titles by index, and index 1 carries no icon. The title loop reads
        // imageIds[i] for every title, so the title array must have no more than five entries.
        int[] imageIds = new int[5];
        imageIds[0] = R.drawable.price_tag;
        imageIds[1] = 0;
        imageIds[2] = R.drawable.ic_action_refresh;
        imageIds[3] = R.drawable.bluetooth_icon;
        imageIds[4] = R.drawable.info_icon;

        ArrayList<RowItem> menus = new ArrayList<RowItem>(drawerMenuTitles.length);

        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(imageIds[i]);
            // The show-visited-stops row becomes a switch whose state comes from the stored
            // setting, with true as the default. It is added only while a runsheet is active.
            if (drawerMenuTitles[i].equals(getString(R.string.show_visited_stops))) {
                item.setSwitch(true);
                boolean showVisitedStopsSetting = getBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, true);
                boolean activeRunsheet = getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false);
                item.setSwitchSetOn(showVisitedStopsSetting);
                item.setListDivider(false);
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

        // Each open or close refreshes the options menu and the toggle icon. When the drawer
        // closes, focus returns to the input field of the current page so scanning continues
        // there. The field choice matches the page listener's, including the version-dependent job
        // or reference field.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();

                int cur = mViewPager.getCurrentItem();
                Fragment fragment = mCollectionPagerAdapter.getItem(cur);
                if (fragment instanceof MdmPackageFragment) {
                    findViewById(R.id.scanEditText).requestFocus();
                } else if (fragment instanceof MdmAdditionalInfoFragment) {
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

        // Registers the toggle as the drawer's only listener, so its open and close callbacks
        // above are the ones that run.
        drawerLayout.setDrawerListener(drawerToggle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Syncs the hamburger or arrow icon with the drawer's current state right after building
        // it.
        if (drawerToggle != null)
            drawerToggle.syncState();

    }

    /* The listener for our navigation drawer selection */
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

    /**
     * Resets the three flags, then sets them from allowCustomerBadgeAndSignature. For a stop
     * without a destination group, 1 means all three, 2 means badge only, 3 means name and
     * signature, and any other value means none. For a grouped stop, any non-zero value means all
     * three. Pages are only added, in the order info, signature, par count, summary. currentStopVo
     * must be set.
     */
    public void updateCollectionPagerAdapter(boolean displayAdditionalInformation,
                                             int allowCustomerBadgeAndSignature, boolean displayParCount) {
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
            // Grouped stops are never split by code. Code 2 on a grouped stop still asks for
            // badge, name and signature.
            if (allowCustomerBadgeAndSignature != 0) {
                this.badgeRequired = true;
                this.nameRequired = true;
                this.signatureRequired = true;
            }
        }

        boolean addStopSummary = false;

        // Pages are added only for an open, non-blank stop that is not part of a destination
        // group. Otherwise the pager keeps just its first page.
        if (this.currentStop != null && !"".equals(this.currentStop.trim())) {
            if (this.currentDestinationGroup == null || this.currentDestinationGroup.isEmpty()) {
                if (displayAdditionalInformation)
                    mCollectionPagerAdapter.addItem(MdmAdditionalInfoFragment.newInstance(this.currentStop));

                if (this.signatureRequired || this.badgeRequired)
                    mCollectionPagerAdapter.addItem(MdmSignatureFragment.newInstance(this.currentStop));

                if (displayParCount)
                    mCollectionPagerAdapter.addItem(MdmParCountFragment.newInstance(""));

                // The first page decides which summary closes the pager. After the reconcile page
                // comes MdmSummaryFragment with the "pdc" argument; after any other first page
                // comes the stop summary.
                Fragment fragment = mCollectionPagerAdapter.getItem(0);

                // Copies the stop's visit id here, before the summary pages that receive it are
                // built.
                this.currentVisitId = this.currentStopVo.getCurrentVisitId();

                if (fragment instanceof MdmReconcileFragment) {
                    mCollectionPagerAdapter.addItem(MdmSummaryFragment.newInstance("pdc", this.currentVisitId));
                    mCollectionPagerAdapter.notifyDataSetChanged();
                } else {
                    mCollectionPagerAdapter.addItem(StopSummaryFragment.newInstance(this.currentStop,
                            this.currentStopVo.getRouteStopSeq(), this.currentVisitId));
                    addStopSummary = true;
                }

                // In the stop-summary case, addStopSummary is always true, so swiping is always
                // turned on. In the reconcile case, swiping is turned on only when an info,
                // signature or par-count page was added. For example, a reconcile pager with code
                // 0 and no info or par count gets its summary page but stays unswipeable.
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

        if (total > 1 && cur > 0)
            backMenuItem.setVisible(true);

        if (!"".equals(this.currentStop))
            acceptMenuItem.setVisible(true);
        if (cur + 1 < total)
            acceptMenuItem.setIcon(R.drawable.ic_action_forward);
        else
            acceptMenuItem.setIcon(R.drawable.ic_action_accept);

        MenuItem cancelMenuItem = menu.findItem(R.id.action_cancel);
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

                // A field error keeps the user on the current page.
                if (hasValidationError(fragment)) {
                    return super.onOptionsItemSelected(item);
                } else {
                    // On the last page, accept does nothing more here, because the index + 1 <
                    // total test fails.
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

                    // Turns swiping back on before stepping back, undoing any earlier
                    // setSwipeable(false), for example from landscape signature mode.
                    setSwipeable(true);

                    if (adjustCurrentPageIndex > 0 && totalPages > 1)
                        mViewPager.setCurrentItem(adjustCurrentPageIndex - 1);
                }
            }
        } else if (id == R.id.action_cancel) {
            cancelReconciliationProcess();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Refuses to cancel once any package has been delivered or unloaded at a warehouse at this
     * stop. It returns to page 0 and asks for a rescan instead. Otherwise it undoes the stop only
     * when the stop's last start-stop event has type 19. For any other type nothing happens.
     */
    private void cancelReconciliationProcess() {
        ArrayList<MdmEventLogVo> currentStopEvents = MdmEventLogUtil.getEventLogByStopCode(this, this.currentStopVo.getStopCode());

        // Need to check the events that occurred...
        boolean scannedPackages = false;

        if (currentStopEvents != null) {
            for (MdmEventLogVo event : currentStopEvents) {
                if ((event.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_UNLOADED_AT_WAREHOUSE) ||
                        (event.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED)) {
                    scannedPackages = true;
                }
            }
        }

        if (scannedPackages) {
            // Jumps to the first page and asks the adapter to redraw before showing the rescan
            // message.
            this.mViewPager.setCurrentItem(0); // Set the view pager back to the first page.
            this.mCollectionPagerAdapter.notifyDataSetChanged();
            showErrorMessage(getString(R.string.rescan_packages));
        } else {
            MdmEventLogVo settlementEvent = MdmEventLogUtil.getLastStartStopEventLog(getApplicationContext(), this.currentStopVo.getStopCode());

            if (19 == settlementEvent.getEventType()) {
                this.endRouteProcess = false;

                // Lowers the visit count, saves it, and deletes the start event and the related
                // event kinds. resetStopFields then raises the count again and saves the stop, so
                // a count of 3 is saved as 2 and then as 3.
                this.currentStopVo.setVisitCount(this.currentStopVo.getVisitCount() - 1);

                // Update the visit count for this stop, then remove the event log...
                updateStop(this.currentStopVo);
                MdmEventLogUtil.deleteEventLog(getApplicationContext(), String.valueOf(settlementEvent.getId()));
                MdmEventLogUtil.deleteNotPickedUpNotDeliveredEvents(this);
                MdmEventLogUtil.deleteUnvisitedStopEvents(this);

                saveStringPreferences("LastScannedItem", "");

                resetStopFields();

                Intent returnIntent = new Intent();
                // Finishes with RESULT_CANCELED and an empty intent, so the caller can tell a
                // cancelled end-route apart from a completed one.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }

    // Resets the extra field data of the current stop and clears the stop state.
    private void resetStopFields() {

        EditText eText;

        this.currentStopVo.setVisitCount(this.currentStopVo.getVisitCount() + 1);
        this.currentStopVo.setReferenceNumber("");
        this.currentStopVo.setWeight(0.0);
        this.currentStopVo.setComments("");
        this.currentStopVo.setCustomerCode("");
        this.currentStopVo.setCustomerName("");
        this.currentStopVo.setJobNumber("");

        // Saves the cleared stop record while currentStopVo still points at it.
        updateStop(this.currentStopVo);
        this.currentStop = "";
        this.currentStopVo = null;
        this.currentDestinationGroup = "";
        this.lastScannedPackage = "";
        this.stopWarningShown = false;
        this.parCountVoList = new ArrayList<MdmParCountVo>();

        // Each field is looked up through the activity and may be null if its page is not
        // attached. A missing field is simply skipped.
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


    /**
     * True only when a required departure time exists and the current time is earlier than it. Any
     * exception while working out the time counts as not leaving early.
     */
    public boolean isLeavingEarly() {
        boolean leavingEarly = false;

        try {
            Calendar requiredDeparture = getRequiredDepartureDate();

            Calendar now = Calendar.getInstance();

            if (requiredDeparture != null && now.before(requiredDeparture)) {
                leavingEarly = true;
            }

        } catch (Exception e) {
            // do nothing, if exception is thrown leavingEarly will default to false!
        }

        return leavingEarly;
    }

    /**
     * Anchors the stop's required departure hour and minute to the date of the stop's start-stop
     * event. The date moves one day when the two times are more than 12 hours apart. Missing hour
     * or minute fields give null, and so does any exception, such as a number that fails to parse
     * or a missing event date.
     */
    public Calendar getRequiredDepartureDate() {
        Calendar departureTime = null;

        try {
            if (currentStopVo != null && currentStop != null) {
                String departureHourStr = this.currentStopVo.getRequiredDepartureTimeHour();
                String departureMinuteStr = this.currentStopVo.getRequiredDepartureTimeMinute();

                if (departureHourStr != null && !departureHourStr.isEmpty() && departureMinuteStr != null && !departureMinuteStr.isEmpty()) {

                    int departureHour = Integer.parseInt(departureHourStr);
                    int departureMinute = Integer.parseInt(departureMinuteStr);

                    Date arrivalDate = MdmEventLogUtil.getStartStopEventTime(getApplicationContext(), currentStop);

                    departureTime = Calendar.getInstance();
                    departureTime.setTime(arrivalDate);
                    // Minutes past midnight of the arrival minus those of the required time. For
                    // example, arrival 23:30 (1410) against required 00:15 (15) gives 1395, which
                    // is over 720, so the required time moves to the next day. Arrival 00:10 (10)
                    // against required 23:50 (1430) gives -1420, which moves it to the previous
                    // day.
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
                    // Seconds are zeroed. Milliseconds stay as they were in the arrival time.
                    departureTime.set(Calendar.SECOND, 0);
                }
            }
        } catch (Exception e) {
            // if an exception occurred do not provide a departure date
            departureTime = null;
        }

        return departureTime;
    }


    /**
     * Same anchoring as getRequiredDepartureDate, but with the stop's required arrival hour and
     * minute. A gap of 720 minutes or less keeps the arrival event's day; a larger gap moves one
     * day forward or back. Missing fields or any exception give null.
     */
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

                    // For example, arrival at 01:00 (60) against a required arrival of 22:00
                    // (1320) gives -1260, so the required time moves back to the previous day at
                    // 22:00.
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

    /**
	 * End stop button clicked
	 *
	 * Process Leave stop
	 *
	 * @param view
	 */
	 public void completeStop(View view) {
		// Ignores taps that come within clickThreshold milliseconds (1000 by default) of the last
		// accepted tap, so a double tap does not run the end-stop flow twice.
		if (SystemClock.elapsedRealtime() - mLastClickTime < clickThreshold) {
			return;
		}

		mLastClickTime = SystemClock.elapsedRealtime();

		// Ending a route skips the early-departure check. A normal stop that is left before its
		// required departure must first be confirmed in a warning dialog; only a positive answer
		// continues to completeStop().
		if (!endRouteProcess) {
			if (isLeavingEarly()) {
				String visitHour = currentStopVo.getRequiredDepartureTimeHour();
				String visitMinute = currentStopVo.getRequiredDepartureTimeMinute();
				// Pads one-digit minutes so the time reads normally. Hour "8" with minute "5" is
				// shown as "8:05". The hour itself is not padded.
				if (visitMinute != null && visitMinute.length() == 1) {
					visitMinute = "0" + visitMinute;
				}

				String visitTime = visitHour + ":" + visitMinute;
				String str = String.format(getString(R.string.require_remain_until_1), visitTime);
				WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(str);
				warningDialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
					@Override
					public void processResult(boolean result) {
						if (result) {
							completeStop();
						}
					}
				});

				warningDialogFragment.show(getFragmentManager(), "warningDialog");
				return;
			}
		}
		completeStop();
	}

	/**
	 * Sets endStopProcess before anything else, so the save and sync callbacks treat their results
	 * as the end of the stop. It then confirms leaving if work remains, checks the signature page,
	 * saves a drawn signature to a PNG file, and starts the event save. Nothing happens when no
	 * stop is open.
	 */
	private void completeStop() {

		endStopProcess = true;

		if (currentStopVo != null) {
			// Find the signature fragment
			Fragment sigFrag = null;
			// Finds the first signature page and its index. The index stays -1 when the pager has
			// no signature page, and the jump to that page is then skipped.
			int index = -1;
			for (int i = 0; i < mCollectionPagerAdapter.getCount(); i++) {
				if (mCollectionPagerAdapter.getItem(i) instanceof MdmSignatureFragment) {
					index = i;
					sigFrag = mCollectionPagerAdapter.getItem(i);
					break;
				}
			}

			final int signatureIndex = index;

			// Badge and name fields are found through the activity. They are only read further
			// down when a signature page exists.
			final EditText editText = (EditText) findViewById(R.id.employeeEditText);
			final EditText editText2 = (EditText) findViewById(R.id.nameEditText);

			final Fragment dialogSignatureFragment = sigFrag;

			boolean bSignatureOK = true;

			String signaturePath = "";
			int remainingToDeliver = 0;
			int remainingToPickup = 0;

			int remainingScheduledTasks = 0;

			final TextView toDeliverPackages = (TextView) findViewById(R.id.toDeliverPackageCountTextView);
			final TextView toPickupPackages = (TextView) findViewById(R.id.toPickUpPackageCountTextView);

			// The remaining counts are parsed from the on-screen labels that setPackageCounts and
			// the scheduled-tasks label fill in. Text that is not a number skips the confirmation,
			// through the NumberFormatException handler.
			String toDeliverPackageText = toDeliverPackages.getText().toString();
			String toPickupPackagesText = toPickupPackages.getText().toString();

			MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(getApplicationContext());
			driverTaskDao.open();

			// True when packages or driver tasks remain and the driver must confirm leaving the stop
			boolean isAllowToLeaveStop = false;

			// Ending a route never asks to confirm leaving with work remaining.
			if (!endRouteProcess) {
				try {
					final TextView toScheduledTasks = (TextView) findViewById(R.id.scheduled_tasks);
					String toScheduledTasksText = toScheduledTasks.getText().toString();

					remainingToDeliver = Integer.parseInt(toDeliverPackageText);
					remainingToPickup = Integer.parseInt(toPickupPackagesText);
					remainingScheduledTasks = Integer.parseInt(toScheduledTasksText);
					// Any remaining delivery, pickup or scheduled task asks for confirmation. For
					// example, 0 to deliver, 2 to pick up and 0 tasks asks. At a staging stop with
					// pickups left, it asks only if at least one of the stop's pickup packages has
					// not been delivered or picked up in the current visits.
					if (remainingToDeliver > 0 || remainingToPickup > 0 || remainingScheduledTasks > 0) {
						isAllowToLeaveStop = true;
						// At a staging stop, confirmation is only needed if a package to pick up
						// has not yet been delivered or picked up in the current visits
						if (currentStopVo.getIsStagingStop().equals("1")
							&& remainingToPickup > 0) {
							MdmPackageDao pkgDao = new MdmPackageDao(this);
							pkgDao.open();
							List<MdmPackageVo> packagesToPickUpByStagingStop = pkgDao
								.getPackagesToPickUpByStagingStop(currentStop);
							MdmEventLogDao eventLogDao = new MdmEventLogDao(this);
							eventLogDao.open();
							isAllowToLeaveStop = false;
							for (MdmPackageVo mdmPackageVo : packagesToPickUpByStagingStop) {
								if (!eventLogDao.isPackageDeliveredOrPickedUpInCurrentVisits(currentStop, mdmPackageVo.getTrackingNumber())) {
									isAllowToLeaveStop = true;
									break;
								}
							}
						}
					}

				}
				catch (NumberFormatException e) {
					isAllowToLeaveStop = false;
				}
			}
			// When the driver confirms, the callback repeats the signature check and save below,
			// because the flow can only continue after the dialog answers. A negative answer stops
			// there and leaves the screen open.
			if (isAllowToLeaveStop) {
				WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
						getString(R.string.packages_or_driver_tasks_still_to_complete) + " " +
						getString(R.string.want_leave_stop));
				warningDialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
					@Override
					public void processResult(boolean result) {
						if (!result) {
							return;
						}

						boolean showErrorDlg = false;
						boolean bSignatureOK = true;

						String signaturePath = "";
						if (dialogSignatureFragment != null) {

							int dlvrCnt = retrievePackageEventLogsCreatedAtThisStop().size();

							boolean emptyEmpNum = editText.getText().toString().isEmpty();
							boolean emptyNameSig = editText2.getText().toString().isEmpty();
							boolean emptySig = ((MdmSignatureFragment) dialogSignatureFragment).isSignatureEmpty();

							// A signature is demanded only when ending a route or when
							// unsynchronized package events exist at this stop. It fails when the
							// badge is empty and either the name or the drawn signature is empty.
							// For example, an empty badge with name "A" and a drawing passes, and
							// any non-empty badge passes.
							if ((endRouteProcess || dlvrCnt > 0) && emptyEmpNum && (emptyNameSig || emptySig)) {

								String errStr = "";

								// The message follows the required fields: badge-only stops ask
								// for the badge, stops without a badge ask for name and signature,
								// and stops with both ask for either.
								if (badgeRequired && !signatureRequired) {
									errStr = getString(R.string.badgeRequired);
								} else if (!badgeRequired) {
									errStr = getString(R.string.nameAndSigRequired);
								} else {
									errStr = getString(R.string.badgeOrNameAndSigRequired);
								}

								showErrorMessage(errStr,
										"Do Not Process Scanner");
								showErrorDlg = true;

								// Jumps to the signature page so the missing fields can be filled
								// in there.
								if (signatureIndex > -1) {
									mViewPager.setCurrentItem(signatureIndex);
									mCollectionPagerAdapter.notifyDataSetChanged();
								}
							} else {
								// File name is the stop code, a dash and the current epoch
								// milliseconds, for example "A12-1234567890.png". Only a non-empty
								// drawing is written, so a badge-only completion saves no image
								// and signaturePath stays "".
								String sigFileName = currentStop
									+
									"-" +
									Calendar.getInstance().getTimeInMillis() +
									".png";

								// Save the signature if it's not empty
								if (!((MdmSignatureFragment) dialogSignatureFragment)
									.isSignatureEmpty()) {
									// A write failure shows the exception text and clears
									// bSignatureOK. The path is still assigned after the try, but
									// the event save below is skipped, so a failed path is never
									// sent.
									try {
										((MdmSignatureFragment) dialogSignatureFragment)
											.saveSignature(SIGNATURE_PATH,
											sigFileName);
									} catch (IOException e) {
										showErrorMessage(e.getMessage(),
											"Do Not Process Scanner");
										bSignatureOK = false;
									}
									signaturePath = SIGNATURE_PATH + "/" + sigFileName;
								}
							}
						}

						// The event save starts only when no missing-signature error was shown and
						// the image, if any, was saved.
						if (!showErrorDlg) {
							if (bSignatureOK) {
								String empNum = null;
								if (editText != null) {
									empNum = editText.getText().toString();
								}

								String nameSig = null;
								if (editText2 != null) {
									nameSig = editText2.getText().toString();
								}

								// Save the status of scanned package to DB
								saveEventData(true, signaturePath, empNum, nameSig, false);
							}
						}
					}
				});

				warningDialogFragment.show(getFragmentManager(), "warningDialog");
				return;
			}

			// Runs when no confirmation was needed. It is the same signature check and save as the
			// dialog callback, done directly.
			if (dialogSignatureFragment != null) {

				int dlvrCnt = retrievePackageEventLogsCreatedAtThisStop().size();

				boolean emptyEmpNum = editText.getText().toString().isEmpty();
				boolean emptyNameSig = editText2.getText().toString().isEmpty();
				boolean emptySig = ((MdmSignatureFragment) dialogSignatureFragment).isSignatureEmpty();

				if ((endRouteProcess || dlvrCnt > 0) && emptyEmpNum && (emptyNameSig || emptySig)) {

					String errStr = "";

					if (badgeRequired && !signatureRequired) {
						errStr = getString(R.string.badgeRequired);
					} else if (!badgeRequired) {
						errStr = getString(R.string.nameAndSigRequired);
					} else {
						errStr = getString(R.string.badgeOrNameAndSigRequired);
					}

					showErrorMessage(errStr,
						"Do Not Process Scanner");
					// Here a missing signature clears bSignatureOK, which is what stops the event
					// save below.
					bSignatureOK = false;

					if (signatureIndex > -1) {
						mViewPager.setCurrentItem(signatureIndex);
						mCollectionPagerAdapter.notifyDataSetChanged();
					}
				} else {
					String sigFileName = currentStop
						+
						"-" +
						Calendar.getInstance().getTimeInMillis() +
						".png";

					// Save the signature if it's not empty
					if (!((MdmSignatureFragment) dialogSignatureFragment)
						.isSignatureEmpty()) {
						try {
							((MdmSignatureFragment) dialogSignatureFragment)
								.saveSignature(SIGNATURE_PATH,
								sigFileName);
						} catch (IOException e) {
							showErrorMessage(e.getMessage(),
								"Do Not Process Scanner");
							bSignatureOK = false;
						}
						signaturePath = SIGNATURE_PATH + "/" + sigFileName;
					}
				}
			}
			if (bSignatureOK) {
				String empNum = null;
				if (editText != null) {
					empNum = editText.getText().toString();
				}

				String nameSig = null;
				if (editText2 != null) {
					nameSig = editText2.getText().toString();
				}

				// Save the status of scanned package to DB
				saveEventData(true, signaturePath, empNum, nameSig, false);
			}
		}
	}

	/**
	 * Refuses an end-route save when there is no network and demo mode is off. Otherwise it builds
	 * the request on the calling thread, including this stop's unsynchronized package events, and
	 * runs SaveEventDataTask on a new single-thread executor. Shutting the executor down right
	 * after submitting still lets the task finish, and the thread ends with it. Results come back
	 * through the task callbacks.
	 */
	public void saveEventData(boolean showDialog, String imageFilePath, String empNum, String nameSig, boolean bStartStop) {
		if (!haveNetworkConnection() && endRouteProcess && !isDemoMode()) {
			showErrorMessage(getString(R.string.no_response), "Do Not Process Scanner");
			return;
		}
		if (showDialog) {
			displayProgressBar();
		}

		ExecutorService executor = Executors.newSingleThreadExecutor();
		SaveEventDataTaskRequest saveEventDataTaskRequest=new SaveEventDataTaskRequest();
		saveEventDataTaskRequest.setCurrentStopCode(currentStop);
		saveEventDataTaskRequest.setCurrentStopVo(currentStopVo);
		saveEventDataTaskRequest.setEmployeeId(empNum);
		saveEventDataTaskRequest.setStartStop(bStartStop);
		// A start-stop save is never sent as part of ending a route, even while endRouteProcess is
		// true.
		if (!bStartStop) {
			saveEventDataTaskRequest.setEndRouteProcess(endRouteProcess);
		} else {
			saveEventDataTaskRequest.setEndRouteProcess(false);
		}
		saveEventDataTaskRequest.setImagePath(imageFilePath);
		// Gathers the event logs now, before the background thread starts, so the request carries
		// the events as they stood when it was built.
		saveEventDataTaskRequest.setPackageEventLogsCreatedAtThisStop(retrievePackageEventLogsCreatedAtThisStop());
		saveEventDataTaskRequest.setPackageToBeReconciledList(packageToBeReconciledList);
		if (nameSig != null) {
			saveEventDataTaskRequest.setSignatureName(nameSig);
		}
		executor.execute(new SaveEventDataTask(this, saveEventDataTaskRequest));
		executor.shutdown();
	}

	/**
	 * Stores every argument under the SaveSortArea keys before any work, and commit writes them
	 * synchronously, so the onCreate resume step can replay the save if it never finishes. Then it
	 * shows the progress dialog, which disables the scanner, and runs SaveSortAreaDataTask.
	 * onDbUpdateTaskComplete clears the keys when the task is done.
	 */
	public void saveSortAreaData(String scannedBarcode, String currentStop, String dataEntryMethod,
	                             boolean isStagingStop, boolean isWarehouse, boolean isUndo, String visitId,
	                             String deliveryMethod, boolean isPickup) {

		// Keep the request values in the preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SaveSortArea-SortAreaCode", scannedBarcode);
		editor.putString("SaveSortArea-CurrentStop", currentStop);
		editor.putString("SaveSortArea-DataEntryMethod", dataEntryMethod);
		editor.putBoolean("SaveSortArea-IsStagingStop", isStagingStop);
		editor.putBoolean("SaveSortArea-IsWarehouse", isWarehouse);
		editor.putBoolean("SaveSortArea-IsUndo", isUndo);
		editor.putBoolean("SaveSortArea-IsPickup", isPickup);
		editor.putString("SaveSortArea-VisitId", visitId);
		editor.putString("save_sort_are_delivery_method", deliveryMethod);
		editor.commit();

		displayProgressBar();
		ExecutorService executor = Executors.newSingleThreadExecutor();

		SaveSortAreaDataTaskRequest request = new SaveSortAreaDataTaskRequest();
		// A scan of an inner or outer sort area code is sent as a sort-area delivery, unless the
		// stop is a warehouse. It also clears the undo-scan flag.
		if ((isSortAreaCode(scannedBarcode) || (isOuterSortAreaCode(scannedBarcode))) && !isWarehouse) {
			request.setDeliverSortArea(true);
			isUndoScanDone = false;
		}

		request.setSortAreaCode(scannedBarcode);
		request.setCurrentStop(currentStop);
		request.setDataEntryMethod(dataEntryMethod);
		request.setIsStagingStop(isStagingStop);
		request.setIsWarehouse(isWarehouse);
		request.setIsPickup(isPickup);
		request.setIsUndo(isUndo);
		request.setVisitId(visitId);

		executor.execute(new SaveSortAreaDataTask(this, request));
		executor.shutdown();
	}

	@Override
	public void onSyncTaskComplete(Object object) {
		boolean isSyncTaskFromMenu = false;
		String errorCode = "";
		ArrayList<String> messages = null;
		String errorMessage = "";

		if (object instanceof SynchronizeDataTaskResponse) {
			isSyncTaskFromMenu = ((SynchronizeDataTaskResponse)object).isSyncFromMenu();
			// Stores the flag on the activity as well, because onGetSyncLogUpdatesTaskComplete
			// reads isSyncFromMenu after this response has been handled.
			isSyncFromMenu = isSyncTaskFromMenu;
		}

		// Check if it's a error Message
		if (object instanceof TaskResponse) {
			TaskResponse taskResponse = (TaskResponse) object;
			messages = taskResponse.getMessages();
			errorCode = taskResponse.getResponseError();
			if (messages != null && !messages.isEmpty()) {
				errorMessage = messages.get(0);
			}
		}

		// Only error pop up will have messages
		if (endRouteProcess && errorMessage != null && !errorMessage.isEmpty()) {
			showTaskErrorMessage(errorCode, errorMessage);
			return;
		}

		if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {
			if (haveNetworkConnection() || isDemoMode()) {
				// Acts only on a sync response that arrives while the stop is being ended. The
				// stop code and instance number are sent only for a start-stop sync; otherwise
				// they stay "" and 0.
				if (endStopProcess && object instanceof SynchronizeDataTaskResponse) {
					SynchronizeDataTaskResponse syncResponse = (SynchronizeDataTaskResponse) object;
					boolean isStartStop = syncResponse.isStartStop();

					String stopCode = "";
					int stopInstanceNum = 0;

					if (isStartStop) {
						stopCode = getStringPreferences(APP_CURRENT_STOP_CODE, "");
						stopInstanceNum = getIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 0);
					}

					// For a normal stop, finishing waits for the sync-log updates request. Its
					// result reaches onGetSyncLogUpdatesTaskComplete, which finishes the screen.
					// When ending a route, the screen finishes at once, unless the sync was
					// started from the menu.
					if (!endRouteProcess) {
						ExecutorService executor = Executors.newSingleThreadExecutor();

						GetSyncLogUpdatesTaskRequest request = new GetSyncLogUpdatesTaskRequest();
						request.setUserName(MdmApplication.userName);
						request.setSessionId(MdmApplication.sessionId);
						// The manifest number is stored as a string and parsed here, with "0" when
						// it is missing. A non-numeric stored value would throw
						// NumberFormatException.
						request.setManifestNumber(Integer.parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
						request.setStopCode(stopCode);
						request.setRouteStopInstanceNumber(stopInstanceNum);
						request.setSyncLogId(getIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0));
						request.setVisitId(currentVisitId);
						request.setIsRequestFromStartStop(false);

						executor.execute(new GetSyncLogUpdatesTask(this, request));
						executor.shutdown();
					} else if (!((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
						saveStringPreferences("LastScannedItem", "");
						Intent returnIntent = new Intent();
						returnIntent.putExtra("is_end_delivery", endRouteProcess);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				}
			} else if (endRouteProcess && endStopProcess) {
				if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
					saveStringPreferences("LastScannedItem", "");
					startNewActivity();
				}
			} else if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu() && endStopProcess) {
				saveStringPreferences("LastScannedItem", "");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("is_end_delivery", endRouteProcess);
				setResult(RESULT_OK, returnIntent);
				finish();
			}

		} else {
			// Below the version check there is no sync-log round trip. The screen finishes
			// directly once the stop is being ended. In the last case the response type is not
			// checked at all.
			if (!haveNetworkConnection() && !isDemoMode()) {
				if (endRouteProcess && endStopProcess) {
					if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
						saveStringPreferences("LastScannedItem", "");
						startNewActivity();
					}
				} else if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu() && endStopProcess) {
					saveStringPreferences("LastScannedItem", "");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_end_delivery", endRouteProcess);
					setResult(RESULT_OK, returnIntent);
					finish();
				}

			} else if (endRouteProcess && endStopProcess) {
				if (object instanceof SynchronizeDataTaskResponse && !((SynchronizeDataTaskResponse) object).isSyncFromMenu()) {
					saveStringPreferences("LastScannedItem", "");
					Intent returnIntent = new Intent();
					returnIntent.putExtra("is_end_delivery", endRouteProcess);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} else if (endStopProcess) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("is_end_delivery", endRouteProcess);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}

		// Hides the progress dialog after 500 ms on the main thread. It checks that the dialog
		// exists and is showing, because hideProgressBar dereferences it.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}
			}
		}, 500);
	}

	/***
	 * Called when a package or sort area info task or a sync log updates task completes.
	 * Decides how scanned packages are picked up, dropped off or delivered at the
	 * current stop and shows the matching prompts.
	 *
	 * @param taskResponse
	 */
	@Override
	public void onGetSyncLogUpdatesTaskComplete(Object taskResponse) {
		if (taskResponse instanceof GetPackageOrSortAreaInfoTaskResponse) {
			final GetPackageOrSortAreaInfoTaskResponse response = (GetPackageOrSortAreaInfoTaskResponse) taskResponse;
			final List<MdmVehiclePackageVo> packageData = (List<MdmVehiclePackageVo>) response.getPackageVoList();
			// The staging and warehouse flags come from the open stop. The driver's stop is read
			// from preferences, where getCurrentStop stored it.
			final Boolean isStagingStop = "1".equals(currentStopVo.getIsStagingStop());
			final Boolean isWarehouseStop = "1".equals(currentStopVo.getIsWarehouse());
			final String responseScanString = response.getScannedItem();
			final Boolean isSortArea = response.isSortArea();
			final String driverCurrentStop = getStringPreferences(APP_CURRENT_STOP_CODE, "");
			
			if (packageData != null && packageData.size() > 0) {
				
				// A sort-area scan is judged by summary values over all of its packages. A single
				// package scan is judged by the first list entry only.
				if (isSortArea) { 
					
					// Sort Area Processing
					Boolean isAllPackages_DestinedForThisStop = true;
					Boolean isAllPackages_CurrentStopsTheSame = true;
					Integer counter = 0;
					String currentStopOfPackages = "";
					String destinationStopOfPackages = "";
					Boolean existsPackageInTruck = false;
					Boolean containsPackagesDestinedForThisStop = false;
					
					if (packageData.size() > 0) {
						for (MdmVehiclePackageVo packageVo : packageData) {
							counter++;
							final String packageDestinationStop;
							
							// A package's effective destination is its next stop if set, otherwise
							// its destination stop.
							if (packageVo.getNextStop() != null && !packageVo.getNextStop().isEmpty()) { 
								packageDestinationStop = packageVo.getNextStop();
							} else {
								packageDestinationStop = packageVo.getDestinationStop();
							}
														
							if (destinationStopOfPackages.isEmpty() && packageDestinationStop != null && !packageDestinationStop.isEmpty()) {				
								destinationStopOfPackages = packageDestinationStop;
							}
							
							if (packageDestinationStop == null || packageDestinationStop.isEmpty()) {
								isAllPackages_DestinedForThisStop = false;
							}
							
							if (!containsPackagesDestinedForThisStop
									&& packageDestinationStop != null
									&& !packageDestinationStop.isEmpty()
									&& packageDestinationStop.equals(driverCurrentStop)) {
								containsPackagesDestinedForThisStop = true;
							}									
													
							if (counter == 1) {
								currentStopOfPackages = packageVo.getCurrentStop();
								isAllPackages_CurrentStopsTheSame = true;
								
								if (packageVo.getOnTruck() != null && packageVo.getOnTruck().equals("1")) {
									existsPackageInTruck = true;
								}								
							}
							
							// Packages without a destination are left out of the comparison.
							// Destinations B, B and empty still count as the same, while B then C
							// clears the flag.
							if (counter > 1 && !destinationStopOfPackages.isEmpty() 
									&& packageDestinationStop != null
									&& !packageDestinationStop.isEmpty()) {
								if (!destinationStopOfPackages.equals(packageDestinationStop)) {
									isAllPackages_CurrentStopsTheSame = false;
								}
							}
						}
					}	
					
					final Boolean isAtCurrentStop;
					
					// True whenever at least one package has a destination, whichever stop that
					// destination is.
					if (destinationStopOfPackages != null && !destinationStopOfPackages.isEmpty()) {
						isAtCurrentStop = true;
					} else {
						isAtCurrentStop = false;
					}
					
					// All Packages are destined for the same stop
					
					final Boolean doThePick;
					final Boolean doTheDrop;
					final Boolean promptThePickOrDrop;
					final Boolean promptTheDeliveryOrPick;
					final Boolean promptThePickUp;
					final Boolean promptTheScanMessage;
					
					// Every package has a destination and all share the first one. For example,
					// first package at A and not on the truck, with the driver at A and not
					// staging, means pick. The driver at the shared destination means drop,
					// whether or not the packages are on the truck. Anything else prompts
					// pick-or-drop at a staging stop, or asks to confirm a pickup elsewhere.
					if (isAtCurrentStop 
							&& isAllPackages_CurrentStopsTheSame 
							&& isAllPackages_DestinedForThisStop
							&& !destinationStopOfPackages.isEmpty()) {
						
						// 1. Package(s) to be Dropped at the Current Stop.
						
						if (driverCurrentStop.equals(currentStopOfPackages) 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 2. Package(s) to be Delivered at the Current Stop.
						
						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 3. Package(s) already in the truck to be Delivered at the Current Stop.
						
						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						else {
							
							doThePick = false;
							doTheDrop = false;
							
							if (isStagingStop) {
								
								// 4. Route Origination Scenario
								
								promptThePickOrDrop = true;
								promptTheDeliveryOrPick = false;
								promptThePickUp = false;
								promptTheScanMessage = false;
							} else {
								promptThePickOrDrop = false;
								promptTheDeliveryOrPick = false;
								promptThePickUp = true;
								promptTheScanMessage = false;
							}
						}
						
					} else if (!isAllPackages_CurrentStopsTheSame) {

						// 1. Package has been marked for Pickup same as Driver's current Stop,
						// 	 with the sort area contents that were previously unknown
						
						if (driverCurrentStop.equals(currentStopOfPackages) 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 2. Package(s) marked for DropOff/Delivery Stop differs from the Driver's current Stop
						
						else if (!driverCurrentStop.equals(currentStopOfPackages) 
								&& containsPackagesDestinedForThisStop 
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = true;
						}
						
						// 3. Route Origination Scenario: Package(s) marked for DropOff/Delivery	
					
						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}
						
						// 4. Generic Pick Scenario
						
						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}						

					} else if (!isAtCurrentStop || !isAllPackages_CurrentStopsTheSame || isAllPackages_DestinedForThisStop) {

						// Packages with a destination stop need no action here.

						if (!destinationStopOfPackages.isEmpty()) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 1. Package(s) marked for Pickup at the Driver's current Stop.

						else if (driverCurrentStop.equals(currentStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 2. Package(s) at another stop: let the user decide between Delivery and Pick.

						else if (!driverCurrentStop.equals(currentStopOfPackages) && !isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = true;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 3. Route Origination Scenario

						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 4. Generic Pick Scenario

						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}
					} else {

						// Some packages have no destination stop, the others share one.

						// 1. Package(s) marked for Pickup at the Driver's current Stop.

						if (driverCurrentStop.equals(currentStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 2. Package(s) to be Delivered at the Current Stop.

						else if (driverCurrentStop.equals(destinationStopOfPackages)
								&& !existsPackageInTruck
								&& !isStagingStop) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 3. Route Origination Scenario

						else if (isStagingStop) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
							promptTheScanMessage = false;
						}

						// 4. Generic Pick Scenario

						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
							promptTheScanMessage = false;
						}
					}
					
					// If the "Pick" has been determined, perform the "Pick" logic.
					
					if (doThePick) {

						final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
						
						sortAreaDao.open();

						// Create Package Data from list of Package
						for (MdmVehiclePackageVo phonePackageVo : packageData) {

							updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());							

							// Set appropriate phone status fields
							
							phonePackageVo.setIsPickup("1");
							phonePackageVo.setCurrentStop(driverCurrentStop);
							phonePackageVo.setOriginatingStop(driverCurrentStop);
							phonePackageVo.setOnTruck("0");
							
							if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
								phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
							}							
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
						}
						
						executeGetSyncLogUpdates(responseScanString);						
					}
					
					// If the "Drop" has been determined, perform the "Drop" logic.
					
					if (doTheDrop) {

						final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
						
						sortAreaDao.open();

						// Create Package Data from list of Package
						for (final MdmVehiclePackageVo phonePackageVo : packageData) {

							updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());							

							// Set appropriate phone status fields
							
							phonePackageVo.setIsPickup("0");
							phonePackageVo.setNextStop(driverCurrentStop);
							phonePackageVo.setOnTruck("1");

							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
						}
						
						executeGetSyncLogUpdates(responseScanString);						
					}

					// If the "Pick Or Drop" prompt has been determined, perform
					// the "Pick Or Drop" logic.
					
					if (promptThePickOrDrop) {
						
						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(
								getString(R.string.are_packages_in_sortarea_picked_up_or_dropped_off),
								getString(R.string.drop_off),
								getString(R.string.pick_up),
								getString(R.string.cancel));
						
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("0");
										// The drop-off answer moves the packages to the driver's
										// stop, with on-truck "1", and keeps the destination as
										// next stop when there is one.
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										phonePackageVo.setOnTruck("1");
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);									
									
								} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									// Create Package Data from list of Package
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields										
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}
									
									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}
					
					// If the "Delivery Or Pick" prompt has been determined, perform
					// the "Delivery Or Pick" logic.
					
					if (promptTheDeliveryOrPick) {
						
						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(
								getString(R.string.are_packages_in_sortarea_picked_up_or_delivered),
								getString(R.string.deliver),
								getString(R.string.pick_up),
								getString(R.string.cancel));
						
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("0");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										phonePackageVo.setOnTruck("1");
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);
									
								} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									// Create Package Data from list of Package
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());											

										// Set appropriate phone status fields										
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}
									
									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}
					
					// If the "Pick Up" prompt has been determined, perform
					// the "Pick Up" logic.

					if (promptThePickUp) {

						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
							PickupDeliveryAttentionDialogFragment.newInstance(String.format(
								getString(R.string.packages_in_sort_area_marked_for_pickup_at),
								currentStopOfPackages).concat("\n" + getString(R.string.do_you_want_to_continue_pickup)),
								getString(R.string.ok),
								getString(R.string.cancel));
						
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {

									final MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(getApplicationContext());
									
									sortAreaDao.open();
									
									for (MdmVehiclePackageVo phonePackageVo : packageData) {

										updateOrInsertSortAreaData(sortAreaDao, phonePackageVo.getSortArea(), phonePackageVo.getOuterSortArea());										
										
										// Set appropriate phone status fields
										
										phonePackageVo.setIsPickup("1");
										phonePackageVo.setCurrentStop(driverCurrentStop);
										phonePackageVo.setOriginatingStop(driverCurrentStop);
										
										if (phonePackageVo.getDestinationStop() != null && !phonePackageVo.getDestinationStop().isEmpty()) {
											phonePackageVo.setNextStop(phonePackageVo.getDestinationStop());
										}										
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, phonePackageVo);
									}

									executeGetSyncLogUpdates(responseScanString);
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}

					// If the "Scan Message" has been determined, perform
					// the "Scan Message" logic.
					
					if (promptTheScanMessage) {

						// Warning Dialog
						
						final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(getString(
						R.string.not_all_packages_destined_for_this_stop).concat("\n" + getString(R.string.they_must_be_scanned_separately)),
								getString(R.string.ok));
						
						warningDialog.setDialogResult(new DialogResult() {
							
							@Override
							public void processResult(ButtonPressed buttonPressed) {
								
								if (buttonPressed.equals(ButtonPressed.ACTION1)) {
									// The message only needs to be acknowledged.
								}
							}

						});
						
						warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
					}					
					
				} else {
					
					// Individual Package Processing
					
					final String packageDestinationStop;					
					final String currentStopOfPackage;
					final Boolean isOnTruck;
					
					final Boolean doThePick;
					final Boolean doTheDrop;
					final Boolean promptThePickOrDrop;
					final Boolean promptTheDeliveryOrPick;
					final Boolean promptThePickUp;
					
					// An individual scan is judged only by the first package in the response, with
					// blank destination and current stop normalised to "" so the equals tests
					// below are null-safe.
					MdmVehiclePackageVo packageVoFinal = packageData.get(0);
										
					if (packageVoFinal != null) {
						
						if (packageVoFinal.getDestinationStop() != null
								&& !packageVoFinal.getDestinationStop().isEmpty()) { 
							
							packageDestinationStop = packageVoFinal.getDestinationStop();
						} else {
							packageDestinationStop = "";
						}
						
						if (packageVoFinal.getCurrentStop() != null
								&& !packageVoFinal.getCurrentStop().isEmpty()) {	
							
							currentStopOfPackage = packageVoFinal.getCurrentStop();
						} else {
							currentStopOfPackage = "";
						}
						
						if (packageVoFinal.getOnTruck() != null
								&& packageVoFinal.getOnTruck().equals("1")) {
							
							isOnTruck = true;
						} else {
							isOnTruck = false;
						}
						
						// 1. Package(s) to be Dropped at the Current Stop.
						
						if (currentStopOfPackage.equals(driverCurrentStop)
								&& !packageDestinationStop.isEmpty()
								&& !packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 2. Package(s) to be Dropped at a Staging Stop that is not our current stop.
						
						else if (!currentStopOfPackage.equals(driverCurrentStop)
								&& currentStopVo.getIsStagingStop().equals("1")
								&& !isOnTruck) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = true;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 3. Package(s) marked for Pickup at another stop, destined for a stop other than our current stop.

						else if (!currentStopOfPackage.equals(driverCurrentStop)
								&& !packageDestinationStop.isEmpty()
								&& !packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = true;
						}
						
						// 4. Package(s) at another stop without a destination stop: let the user
						// decide between Delivery and Pick.
						
						else if (!currentStopOfPackage.equals(driverCurrentStop) 
								&& packageDestinationStop.isEmpty()
								&& !isOnTruck) {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = true;
							promptThePickUp = false;
						}
						
						// 5. Package(s) marked for Delivery at a Destination Stop that is our Current Stop
						
						else if (!packageDestinationStop.isEmpty()
								&& packageDestinationStop.equals(driverCurrentStop)
								&& !isOnTruck) {

							doThePick = false;
							doTheDrop = true;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 6. Package(s) marked for Pick at their Current Stop, performed when visiting the stop
						
						else if (packageVoFinal.getCurrentStop().equals(driverCurrentStop)
								&& !isOnTruck) {

							doThePick = true;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// 7. Package is already on the truck: nothing to do.
						
						else {

							doThePick = false;
							doTheDrop = false;
							promptThePickOrDrop = false;
							promptTheDeliveryOrPick = false;
							promptThePickUp = false;
						}
						
						// An individual pick clears both sort areas, so the package leaves any
						// sort area it was in. It keeps its current stop.
						if (doThePick) {
							
							packageVoFinal.setIsPickup("1");
							packageVoFinal.setSortArea("");
							packageVoFinal.setOuterSortArea("");
							
							if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
								packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
							}
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
							executeGetSyncLogUpdates(responseScanString);
						}
						
						// An individual drop sets the driver's stop as next stop, puts the package
						// on the truck and clears its sort areas.
						if (doTheDrop) {

							packageVoFinal.setIsPickup("0");							
							packageVoFinal.setNextStop(driverCurrentStop);
							packageVoFinal.setOnTruck("1");
							packageVoFinal.setSortArea("");
							packageVoFinal.setOuterSortArea("");
							
							MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
							executeGetSyncLogUpdates(responseScanString);							
						}						
						
						// Same button handling as the sort-area prompts, applied to this single
						// package, with both sort areas cleared in either answer.
						if (promptThePickOrDrop) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(
									getString(R.string.is_package_pickup_or_dropoff),									
									getString(R.string.drop_off),
									getString(R.string.pick_up),
									getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {										
										
										packageVoFinal.setIsPickup("0");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setOnTruck("1");
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);

									} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");

										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}
						
						if (promptTheDeliveryOrPick) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
								PickupDeliveryAttentionDialogFragment.newInstance(
									getString(R.string.is_package_pickup_or_deliver),									
									getString(R.string.deliver),
									getString(R.string.pick_up),
									getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {										
										
										packageVoFinal.setIsPickup("0");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setOnTruck("1");
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
	
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
										
									} else if (buttonPressed.equals(ButtonPressed.ACTION2)) {

										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}
						
						if (promptThePickUp) {

							// Warning Dialog
							
							final PickupDeliveryAttentionDialogFragment warningDialog =
									PickupDeliveryAttentionDialogFragment.newInstance(String.format(
										getString(R.string.package_is_marked_for_pickup_at_x),
										currentStopOfPackage).concat("\n" + getString(R.string.do_you_want_to_continue_pickup)),
										getString(R.string.ok),
										getString(R.string.cancel));
							
							warningDialog.setDialogResult(new DialogResult() {
								
								@Override
								public void processResult(ButtonPressed buttonPressed) {
									
									if (buttonPressed.equals(ButtonPressed.ACTION1)) {
										
										packageVoFinal.setIsPickup("1");
										packageVoFinal.setCurrentStop(driverCurrentStop);
										packageVoFinal.setOriginatingStop(driverCurrentStop);	
										packageVoFinal.setSortArea("");
										packageVoFinal.setOuterSortArea("");
										
										if (packageVoFinal.getDestinationStop() != null && !packageVoFinal.getDestinationStop().isEmpty()) {
											packageVoFinal.setNextStop(packageVoFinal.getDestinationStop());
										}
										
										MdmDataUtil.saveOrUpdatePackageData(MdmSwipeViewScanActivity.this, packageVoFinal);
										executeGetSyncLogUpdates(responseScanString);
									}
								}

							});
							
							warningDialog.show(MdmSwipeViewScanActivity.this.getFragmentManager(), "warningDialog");				
						}						
					}					
				}
				
			} else {
				executeGetSyncLogUpdates(responseScanString);
			}
		}

		// Computed once, because the finishing logic below also reads it.
		final boolean isSyncLogTask = taskResponse instanceof GetSyncLogUpdatesTaskResponse;

		if (isSyncLogTask) {
			final GetSyncLogUpdatesTaskResponse response = (GetSyncLogUpdatesTaskResponse) taskResponse;

			if (response != null) {

				// After the version check, a response without a server answer marks this stop as
				// offline for later requests and shows the offline indicator on the UI thread.
				if (MdmVersionUtil.isGreaterThanOrEqualTo980() && response.isNoResponseFromServer()) {
					isConnectivitySuccessfulAtThisStop = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							findViewById(R.id.offlineIndicator).setVisibility(View.VISIBLE);
						}
					});
				}

				// The sync log id is saved only from an error-free response. A response with a
				// scanned item is handed to the package page either way, and this method returns
				// without finishing or hiding the progress dialog.
				if (response.getResponseError() == null || response.getResponseError().isEmpty()) {

					// Save the new SyncLogId
					int newSyncLogId = response.getCurrentSyncLogId();

					saveIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, newSyncLogId);

					if (response.getScannedItem() != null && !response.getScannedItem().isEmpty()) {
						callProcessScanOnPackageFragment(response.getScannedItem());
						return;
					}
				} else {
					if (response.getScannedItem() != null && !response.getScannedItem().isEmpty()) {
						callProcessScanOnPackageFragment(response.getScannedItem());
						return;
					}
				}
			}
			
			// Without a network connection outside demo mode, ending the route starts the next activity
			if (!haveNetworkConnection() && !isDemoMode()) {

				if (endRouteProcess && endStopProcess) {
					
					if (isSyncLogTask && !isSyncFromMenu) {
						
						saveStringPreferences("LastScannedItem", "");
						
						startNewActivity();
					}
				} else if (taskResponse instanceof SynchronizeDataTaskResponse && !isSyncFromMenu && endStopProcess) {
					
					saveStringPreferences("LastScannedItem", "");
					
					Intent intent = new Intent();
					intent.putExtra("is_end_delivery", endRouteProcess);
					setResult(Activity.RESULT_OK, intent);
					
					finish();
				}
			} else if (endRouteProcess && endStopProcess) {
				
				if (isSyncLogTask && !isSyncFromMenu) {
					
					saveStringPreferences("LastScannedItem", "");
					
					final Intent intent = new Intent();
					intent.putExtra("is_end_delivery", endRouteProcess);							
					setResult(Activity.RESULT_OK, intent);
					
					finish();
				}
			} else if (endStopProcess) {

				Intent intent = new Intent();
				intent.putExtra("is_end_delivery", endRouteProcess);
				setResult(Activity.RESULT_OK, intent);

				if (isSyncLogTask) {
					
					final Set<String> stopAddressesFromSynclog = response.getNewStopsFromSynclog();
					final Set<String> stopCodesFromSynclog = response.getDoNotVisitStopCodesFromSyncLog();

					// Driver Task Updates
					Set<String> addDriverTaskStopsFromSynclog = response.getAddDriverTaskStopsFromSynclog();
					Set<String> removeDriverTaskStopsFromSynclog = response.getRemoveDriverTaskStopsFromSynclog();
					Set<String> modifyDriverTaskStopsFromSyncLog = response.getModifyDriverTaskStopsFromSyncLog();

					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					String currentStopCode = sharedPrefs.getString(APP_CURRENT_STOP_CODE, "");

					MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
					stopDao.open();

					// If new stop synclog data received is same as current stop address.
					if (currentStopCode != null) {
						MdmStopVo currentStop = stopDao.getFirstStop(currentStopCode);
						String currentStopAddressName = currentStop != null ? currentStop.getAddressName() : null;

						if (currentStopAddressName != null && stopAddressesFromSynclog.contains(currentStopAddressName)) {
							stopAddressesFromSynclog.remove(currentStopAddressName);
						}
					}

					// Keep only the do-not-visit stops that are unknown on the device
					Set<String> doNotVisitStopsFromSynclog = new HashSet<>();

					for (String temp : stopCodesFromSynclog) {
						// Codes are upper-cased before the lookup, so a code is kept only if no
						// stop in either case form is found.
						MdmStopVo firstStop = stopDao.getFirstStop(temp.toUpperCase());
						if (null == firstStop)
							doNotVisitStopsFromSynclog.add(temp);
					}

					intent.putExtra("NEW_STOPS_FROM_SYNCLOG",
							stopAddressesFromSynclog.toArray(new String[stopAddressesFromSynclog.size()]));
					intent.putExtra("DO_NOT_VISIT_STOPS_FROM_SYNCLOG",
							doNotVisitStopsFromSynclog.toArray(new String[doNotVisitStopsFromSynclog.size()]));
					intent.putExtra("ADD_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							addDriverTaskStopsFromSynclog.toArray(new String[addDriverTaskStopsFromSynclog.size()]));
					intent.putExtra("REMOVE_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							removeDriverTaskStopsFromSynclog.toArray(new String[removeDriverTaskStopsFromSynclog.size()]));
					intent.putExtra("MODIFY_DRIVER_TASK_STOPS_FROM_SYNCLOG",
							modifyDriverTaskStopsFromSyncLog.toArray(new String[modifyDriverTaskStopsFromSyncLog.size()]));
				}
				
				finish();
			}
		}

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != bgProgressDialog && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}
			}
		}, 500);
		
	}

	/**
	 * Calls processScan on every visible package page. runOnUiThread runs the call at once when
	 * already on the main thread and posts it otherwise, so this works from any thread.
	 */
	private void callProcessScanOnPackageFragment(final String scannedItem) {
		for (Fragment fragment : getActiveFragments()) {
			if (fragment instanceof MdmPackageFragment) {
				final MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						packageFragment.processScan(scannedItem);
					}
				});
			}
		}
	}

	/**
	 * Method used to update or insert Inner or Outer Sort Area code based on the arguments
	 */
	private void updateOrInsertSortAreaData(MdmSortAreaDao mdmSortAreaDao, String currentInnerSortAreaCode, String currentOuterSortAreaCode) {
		if (currentInnerSortAreaCode != null && !currentInnerSortAreaCode.isEmpty()) {
			if (mdmSortAreaDao.getSortArea(currentInnerSortAreaCode) == null) {
				MdmSortAreaVo currentInnerSortAreaVo = new MdmSortAreaVo();
				currentInnerSortAreaVo.setCode(currentInnerSortAreaCode);
				currentInnerSortAreaVo.setIsInnerSortArea(0);
				mdmSortAreaDao.insertSortArea(currentInnerSortAreaVo);
			}
		}

		if(currentOuterSortAreaCode != null && !currentOuterSortAreaCode.isEmpty()) {
			MdmSortAreaVo currentOuterSortAreaVo = mdmSortAreaDao.getSortArea(currentOuterSortAreaCode);
			if(currentOuterSortAreaVo == null) {
				currentOuterSortAreaVo = new MdmSortAreaVo();
				currentOuterSortAreaVo.setCode(currentOuterSortAreaCode);
				currentOuterSortAreaVo.setIsOuterSortArea(1);
				mdmSortAreaDao.insertSortArea(currentOuterSortAreaVo);
			} else {
				currentOuterSortAreaVo.setIsOuterSortArea(1);
				mdmSortAreaDao.updateSortArea(currentOuterSortAreaVo);
			}
		}
	}

	/**
	 * Every value comes from preferences and fields at call time. The scanned item is sent along
	 * so the response can return it to the package page for processing. As with the other tasks,
	 * the executor runs one task and then ends.
	 */
	private void executeGetSyncLogUpdates(String scannedItem) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		GetSyncLogUpdatesTaskRequest getSyncLogUpdatesTaskRequest = new GetSyncLogUpdatesTaskRequest();
		getSyncLogUpdatesTaskRequest.setUserName(MdmApplication.userName);
		getSyncLogUpdatesTaskRequest.setSessionId(MdmApplication.sessionId);
		getSyncLogUpdatesTaskRequest.setManifestNumber(Integer.parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
		getSyncLogUpdatesTaskRequest.setStopCode(getStringPreferences(APP_CURRENT_STOP_CODE, ""));
		getSyncLogUpdatesTaskRequest.setRouteStopInstanceNumber(getIntegerPreferences(APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 0));
		getSyncLogUpdatesTaskRequest.setSyncLogId(getIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, 0));
		getSyncLogUpdatesTaskRequest.setScannedItem(scannedItem);
		getSyncLogUpdatesTaskRequest.setVisitId(currentVisitId);
		getSyncLogUpdatesTaskRequest.setConnectivitySuccessfulAtThisStop(isConnectivitySuccessfulAtThisStop);
		getSyncLogUpdatesTaskRequest.setIsRequestFromStartStop(false);

		executorService.execute(new GetSyncLogUpdatesTask(this, getSyncLogUpdatesTaskRequest));
		executorService.shutdown();
	}
	
	/**
	 * Turns the scanner back on, then dismisses the dialog. bgProgressDialog must not be null,
	 * which is why callers check it first.
	 */
	public void hideProgressBar() {
		MdmApplication.getApplicationInstance().enableScanner();
		bgProgressDialog.dismiss();
	}
	
	@Override
	public void onDbUpdateTaskComplete(Object object) {
		super.onDbUpdateTaskComplete(object);
		
		if (object instanceof SaveSortAreaDataTaskResponse) {
			final SaveSortAreaDataTaskResponse saveSortAreaDataTaskResponse = (SaveSortAreaDataTaskResponse) object;
			final boolean isUndo = saveSortAreaDataTaskResponse.isUndo();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MdmApplication.getApplicationInstance().enableScanner();
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Clearing the code is what stops onCreate from replaying this save. apply
					// writes in the background, unlike the commit used when the keys were stored.
					editor.putString("SaveSortArea-SortAreaCode", null);
					editor.putString("SaveSortArea-CurrentStop", null);
					editor.putString("SaveSortArea-DataEntryMethod", null);
					editor.putBoolean("SaveSortArea-IsStagingStop", false);
					editor.putBoolean("SaveSortArea-IsWarehouse", false);
					editor.putBoolean("SaveSortArea-IsUndo", false);
					editor.apply();
					updateUi();
					// An undo hides the last-scanned bar. A normal save shows it again.
					if (isUndo) {
						showLastScanned(false);
					} else {
						showLastScanned(true);
					}
				}
			});
		} else if(object instanceof SaveEventDataTaskResponse) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Resets for the next stop once the stop is being ended. When a route is
					// ending, the reset waits until no unsynchronized event logs remain. An
					// IllegalStateException from the reset is ignored, so the callback does not
					// crash.
					if(endStopProcess && (!endRouteProcess || getNotSynchronizedEventLogsCount() <= 0)) {
						try {
							resetScanActivity();
						} catch(IllegalStateException ex) {
							// ignored
						}
					}
				}
			});
		} else if(object instanceof ReconcileSortAreaTaskResponse) {
			ReconcileSortAreaTaskResponse reconcileSortAreaTaskResponse = (ReconcileSortAreaTaskResponse) object;
			if (reconcileSortAreaTaskResponse != null) {
				// An empty sort area cannot be reconciled. The error is shown and the reconcile
				// list is not refreshed.
				if (reconcileSortAreaTaskResponse.getPkgCount() <= 0) {
					showErrorMessage(getString(R.string.sort_area_empty_reconcile_error));
					return;
				}

				MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(this);
				mdmSortAreaDao.open();
				final MdmSortAreaVo mdmSortAreaVo = mdmSortAreaDao.getSortArea(reconcileSortAreaTaskResponse.getSortAreaCode());
				// Reconciling marks the area delivered and an undo marks it undelivered. For an
				// outer area, every inner area is changed the same way, with the
				// "delivered_by_sort_area" method.
				updateSortArea(mdmSortAreaVo.getCode(), !reconcileSortAreaTaskResponse.isUndo(), "");

				if (mdmSortAreaVo.getIsOuterSortArea() == 1) {
					ArrayList<String> innerSortAreaCodes = getInnerSortAreas(mdmSortAreaVo.getCode(), true, "");
					for (String code : innerSortAreaCodes) {
						updateSortArea(code, !reconcileSortAreaTaskResponse.isUndo(), "delivered_by_sort_area");
					}
				}
			}

			((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0)).refreshReconcileListView(this);
		}
	}

	/**
	 * When ending a route, this reloads the stop from its trimmed code once every event log has
	 * synced or in demo mode; otherwise it hides the progress dialog and reports the failed sync,
	 * unless the session has expired. Outside a route end, it finishes and restarts this same
	 * screen with a fresh intent, passing the vehicle unless touch mode is 1.
	 */
	public void startNewActivity() {
		if(endRouteProcess) {
			if(getNotSynchronizedEventLogsCount() <= 0 || isDemoMode()) {
				if(currentStop == null) {
					currentStop = "";
				} else {
					currentStop = currentStop.trim();
				}

				if(!currentStop.isEmpty()) {
					currentStopVo = getMdmStopVo(currentStop);
				}
			} else {
				if(bgProgressDialog != null && bgProgressDialog.isShowing()) {
					hideProgressBar();
				}

				if (!MdmApplication.isSessionExpired) {
					showErrorMessage(getString(R.string.sync_failed_1_remain));
				}
			}
		} else {
			Intent showTaskIntent = new Intent(getApplicationContext(), MdmSwipeViewScanActivity.class);
			
			if (getTouchModeInSharedPreferences() != 1) {
				showTaskIntent.putExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE,
						scannedTruck);
			}

			// The scanner is re-enabled before the screen is replaced, so the new instance starts
			// with it on.
			MdmApplication.getApplicationInstance().enableScanner();
			finish();
			startActivity(showTaskIntent);
		}
	}
	
	/**
	 * Does nothing while the weight field shows an error. Otherwise it moves one page forward, but
	 * only for stops whose signature flag is 1.
	 */
	public void showSignatureScreen() {
		EditText weightEditText = (EditText) findViewById(R.id.weightEditText);
		if(weightEditText.getError() != null) {
			return;
		}
		
		if (currentStopVo.getSignatureRequired() == 1) {
			// If signature required open screen
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		}
	}
	
	/**
	 * Shows the accept item once a stop is open. The forward arrow is used when additional info or
	 * a signature is required, because more pages follow.
	 */
	public void setAcceptIcon() {
		if(currentStopVo != null) {
			if(acceptMenuItem != null) {
				if ((currentStopVo.getAdditionalInfoRequired() == 1) || currentStopVo.getSignatureRequired() == 1) {
					// If additional info or signature required display arrow
					acceptMenuItem.setIcon(R.drawable.ic_action_forward);
				}
				acceptMenuItem.setVisible(true);
			}
		}
	}
	
	/**
	 * Removes pages from the end until one remains. Each page is destroyed, with the window's
	 * decor view as its container, before it is taken out of the list. For example, five pages
	 * lose indices 4, 3, 2 and 1 in that order. The adapter is notified only if something was
	 * removed.
	 */
	public void clearCollectionPagerAdapter() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		boolean itemsRemoved = false;

		while (mCollectionPagerAdapter.getCount() > 1) {
			int indexToRemove = mCollectionPagerAdapter.getCount() - 1;
			mCollectionPagerAdapter.destroyItem(decor, indexToRemove,
					mCollectionPagerAdapter.getItem(indexToRemove));
			mCollectionPagerAdapter.removeItem(indexToRemove);
			itemsRemoved = true;
		}
		
		if (itemsRemoved) {
			mCollectionPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Ends the stop like resetStopFields, but null-safe, and also resets the screen: fields are
	 * cleared, bars hidden and menu items reset, the pager goes back to page 0, extra pages are
	 * trimmed and swiping is locked. Moving to page 0 before trimming keeps the pager off any page
	 * being removed. The menu must already exist, because its items are used unchecked.
	 */
	public void resetScanActivity() {
		if (currentStopVo != null) {
			currentStopVo.setVisitCount(currentStopVo.getVisitCount() + 1);
			currentStopVo.setReferenceNumber("");
			currentStopVo.setWeight(0.0);
			currentStopVo.setComments("");
			currentStopVo.setCustomerCode("");
			currentStopVo.setCustomerName("");
			currentStopVo.setJobNumber("");
			updateStop(currentStopVo);
			currentStop = "";
			currentStopVo = null;
		}

		currentDestinationGroup = "";
		lastScannedPackage = "";
		stopWarningShown = false;
		parCountVoList = new ArrayList<MdmParCountVo>();

		EditText editText = (EditText) findViewById(R.id.jobEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.referenceEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.weightEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.commentsEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.employeeEditText);
		if (editText != null) {
			editText.setText("");
		}
		editText = (EditText) findViewById(R.id.nameEditText);
		if (editText != null) {
			editText.setText("");
		}

		// Hides the to-be-scanned bar and shows the stop list layout, if there is one, so the
		// screen is ready for the next stop.
		findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);

		showScheduledAndScannedBars(false);
		showLastScanned(false);

		acceptMenuItem.setIcon(R.drawable.ic_action_accept);
		acceptMenuItem.setVisible(false);
		backMenuItem.setVisible(false);

		mViewPager.setCurrentItem(0);
		clearCollectionPagerAdapter();

		View stopListLayout = findViewById(R.id.stopListRelativeLayout);
		if(stopListLayout != null) {
			stopListLayout.setVisibility(View.VISIBLE);
		}

		mViewPager.setSwipeable(false);
	}
	
	/**
	 * The scanned swipe bar is always hidden. The other two bars follow onOff; when off, the
	 * scanned layout becomes INVISIBLE so it keeps its space, while the to-be-scanned bar becomes
	 * GONE.
	 */
	public void showScheduledAndScannedBars(boolean onOff) {
		findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
		RelativeLayout swipeToBeScannedRelativeLayout = (RelativeLayout) findViewById(R.id.swipeToBeScannedRelativeLayout);
		LinearLayout scannedLinearLayout = (LinearLayout) findViewById(R.id.scannedLinearLayout);
		
		if (onOff) {
			if (swipeToBeScannedRelativeLayout != null) {
				swipeToBeScannedRelativeLayout.setVisibility(View.VISIBLE);
			}
			if (scannedLinearLayout != null) {
				scannedLinearLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (swipeToBeScannedRelativeLayout != null) {
				swipeToBeScannedRelativeLayout.setVisibility(View.GONE);
			}
			if (scannedLinearLayout != null) {
				scannedLinearLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shows the last-scanned bar only when asked and lastScannedPackage is not empty. The arrow
	 * shows delivered when the scanned package, or the first package found for a scanned sort
	 * area, is off the truck. If no package is found, the pickup arrow is shown.
	 */
	public void showLastScanned(boolean onOff) {
		RelativeLayout lastScannedRelativeLayout = (RelativeLayout) findViewById(R.id.lastScannedRelativeLayout);
		
		if (onOff && (lastScannedPackage != null && !lastScannedPackage.isEmpty())) {
			TextView lastScannedTextView = (TextView) findViewById(R.id.lastScannedTrackingNumberTextView);
			lastScannedTextView.setText(lastScannedPackage);
			ImageView lastScannedImageView = (ImageView) findViewById(R.id.lastScannedImageView);
			
			MdmPackageVo mdmPackageVo;
			// After V9.2.1 look for a sort area first, then a package
			if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(lastScannedPackage)) {
				// A sort area scan looks up the first package of that area at this stop. For an
				// outer code with no direct package, each inner area is tried until one yields a
				// package.
				mdmPackageVo = getFirstPackageFromSortArea(lastScannedPackage, currentStop);
				if (mdmPackageVo == null) {
					if(isOuterSortAreaCode(lastScannedPackage)) {
						ArrayList<String> sortAreaCodeList = getAllInnerSortAreas(lastScannedPackage);
						for(String sortAreaCode : sortAreaCodeList) {
							mdmPackageVo = getFirstPackageFromSortArea(sortAreaCode, currentStop);
							if(mdmPackageVo != null) {
								break;
							}
						}
					}
				}
			} else {
				mdmPackageVo = getPackageVo(lastScannedPackage);
			}
			
			boolean isDelivered = false;
			if (mdmPackageVo != null) {
				isDelivered = (mdmPackageVo.getOnTruck() == 0);
			}
			
			if (isDelivered) {
				lastScannedImageView.setImageResource(R.drawable.delivered_arrow);
			} else {
				lastScannedImageView.setImageResource(R.drawable.pickedup_arrow);
			}
			
			if (lastScannedRelativeLayout != null) {
				lastScannedRelativeLayout.setVisibility(View.VISIBLE);
			}
			
			stopWarningShown = false;
		} else {
			if (lastScannedRelativeLayout != null) {
				lastScannedRelativeLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Opens a new DAO and returns the package with this tracking number, or whatever the DAO
	 * returns when there is none.
	 */
	public MdmPackageVo getPackageVo(String trackingNumber) {
		MdmPackageDao mdmPackageDao = new MdmPackageDao(getApplicationContext());
		mdmPackageDao.open();
		MdmPackageVo mdmPackageVo = mdmPackageDao.getPackage(trackingNumber);
		return mdmPackageVo;
	}

	/**
	 * Note the order of the arguments: the DAO call takes the stop code first and the task code
	 * second.
	 */
	public MdmDriverTaskVo getDriverTaskVoAtStop(String taskCode, String stopCode) {
		MdmDriverTaskDao mdmDriverTaskDao = new MdmDriverTaskDao(getApplicationContext());
		mdmDriverTaskDao.open();
		MdmDriverTaskVo mdmDriverTaskVo = mdmDriverTaskDao.getDriverTaskAtStop(stopCode, taskCode);
		return mdmDriverTaskVo;
	}
	
	/**
	 * Opens the action picker for this number at the current stop. On the reconcile page it also
	 * updates page 0's last-scan view with the number.
	 */
	public void showPackageDetailPicker(String trackingNumber, boolean enableAll) {
		String title = getString(R.string.select_action);
		PackageDetailPickerDialogFragment packageDetailPickerDialogFragment = PackageDetailPickerDialogFragment.newInstance(title, trackingNumber, enableAll, currentStop);
		packageDetailPickerDialogFragment.show(getFragmentManager(), "packageDetailPickerDialog");
		int position = mViewPager.getCurrentItem();
		if(mCollectionPagerAdapter.getItem(position) instanceof MdmReconcileFragment) {
			((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0)).setLastScanView(true, trackingNumber);
		}
	}

	public void showDriverTaskDetailPicker(String taskCode, boolean enableAll) {
		String title = getString(R.string.select_action);
		DriverTaskDetailPickerDialogFragment driverTaskDetailPickerDialogFragment = DriverTaskDetailPickerDialogFragment.newInstance(title, taskCode, enableAll, currentStop);
		driverTaskDetailPickerDialogFragment.show(getFragmentManager(), "driverTaskDetailPickerDialog");
	}
	
	/**
	 * For a sort area code, after the version check, this works out the inner areas and re-runs
	 * the sort-area save as an undo that is neither a warehouse scan nor a pickup. The bar is
	 * hidden afterwards. Any other code is undone as a package.
	 */
	public void undoLastAction(String mode) {
		if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(mode)) {
			innerSortAreaList = getInnerSortAreas(mode, true, "delivered_by_sort_area");
			saveSortAreaData(mode, currentStop, dataEntryMethod, isStagingStop, false, true, currentStopVo.getCurrentVisitId(), "", false);
			showLastScanned(false);
		} else {
			processUndoPackage(mode, false, false);
		}
	}

	public void undoDriverTaskCompletion(int driverTaskId) {
		processUndoDriverTaskCompletion(driverTaskId);
	}

	/**
	 * Same as the one-argument undo, except that the pickup flag is passed to the sort-area save.
	 */
	public void undoLastAction(String mode, boolean isPickup) {
		if(MdmVersionUtil.isGreaterThan921() && isSortAreaCode(mode)) {
			innerSortAreaList = getInnerSortAreas(mode, true, "delivered_by_sort_area");
			saveSortAreaData(mode, currentStop, dataEntryMethod, isStagingStop, false, true, currentStopVo.getCurrentVisitId(), "", isPickup);
			showLastScanned(false);
		} else {
			processUndoPackage(mode, false, false);
		}
	}

	/**
	 * For a sort area, under its own version check, this runs the sort-area save as a pickup that
	 * is not an undo. A code that is not a sort area goes to processUndoPackage instead.
	 */
	public void processPickupAction(String sortAreaCode) {
		if(MdmVersionUtil.isGreaterThanOrEqualTo970() && isSortAreaCode(sortAreaCode)) {
			innerSortAreaList = getInnerSortAreas(sortAreaCode, true, "delivered_by_sort_area");
			saveSortAreaData(sortAreaCode, currentStop, dataEntryMethod, isStagingStop, false, false, currentStopVo.getCurrentVisitId(), "", true);
			showLastScanned(false);
		} else {
			processUndoPackage(sortAreaCode, false, false);
		}
	}

    /**
     * Handles a package scan. Looks up the package in the local database and routes to the
     * appropriate pickup / delivery flow based on the package state and whether the
     * current stop is a staging stop, warehouse, or the package's destination.
     *
     * @param fragment    the package fragment whose list is refreshed
     * @param packageCode barcode / tracking number of the scanned package
     * @param eventType   value passed to setPackageAsDelivered when an on-truck package is delivered
     * @return false when the scan was rejected, true otherwise
     */
    public boolean processPackage(Fragment fragment, String packageCode, int eventType){
        boolean processSuccessful = true;
        // Also updates the isStagingStop field, which processUndoPackage reads later.
        isStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
        boolean isWarehouseStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsWarehouse());

        if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInCurrentVisits(getApplicationContext(), currentStop, packageCode)) {
            showPackageDetailPicker(packageCode, false);
        } else {

            MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
            packageDao.open();

            MdmPackageVo packageVo = packageDao.getPackage(packageCode);

            // Package doesn't exist in the local database
            if (packageVo == null) {
                MdmDriverTaskTypePrefixDao driverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(this);
                driverTaskTypePrefixDao.open();
                boolean isTrackingNoDriverTask = driverTaskTypePrefixDao.getIsDriverTaskTypePrefix(packageCode);

                // An unknown number that matches a driver-task-type prefix and has no digits is
                // rejected, for example a bare prefix scanned on its own. Any other unknown number
                // becomes a new pickup, logged as type 27 at a staging stop or as type 7 with its
                // matching driver task otherwise, and is appended to the visible list.
                if (isTrackingNoDriverTask && !isPrefixContainsDigits(packageCode)) {
                    showErrorMessage(getString(R.string.invalid_scan));
                    return false;
                }
                setPackageAsPickedUp(packageCode, 0);

                if (isStagingStop)
                {
                    savePackageEvent(27, null,
                        packageCode, null, currentStop, currentStopVo.getCurrentVisitId(),
                        null);
                }
                else {
                    savePackageEvent(7, null, packageCode, null,
                        currentStop, currentStopVo.getCurrentVisitId(), null, getDriverTaskId(packageCode, currentStop));
                }

                MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
                RecyclerView.Adapter adapter = packageFragment.getAdapter();
                List<Object> itemsToDisplay = ((MdmPackageListAdapter) adapter).getDataset();

                MdmPackageVo mdmPackageVo  = getPackageVo(packageCode);

                if (mdmPackageVo != null) {
                    itemsToDisplay.add(mdmPackageVo);
                }
                ((MdmPackageListAdapter) adapter).setDataset(itemsToDisplay);
                adapter.notifyDataSetChanged();
            }
            else if (packageVo.getIsPickup() != 0
                        && (packageVo.getIsPickup() != 1
                            || packageVo.getOnTruck() != 1)) {
                // When the current stop equals the next stop, it can only be handled there: at
                // that stop the picker opens, elsewhere it is rejected. Otherwise it is picked up
                // at its own stop or at any staging stop, and rejected anywhere else.
                if (packageVo.getPickedUp() == 0) {
                    if (packageVo.getCurrentStop().equalsIgnoreCase(packageVo.getNextStop())) {
                        if (currentStop.equalsIgnoreCase(packageVo.getCurrentStop())) {
                            showPackageDetailPicker(packageCode, false);
                        } else{
                            showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getNextStop()), "Do Not Process Scanner");
                            return false;
                        }
                    }
                    else if (packageVo.getCurrentStop().equalsIgnoreCase(currentStop) || isStagingStop) {

                        setPackageAsPickedUp(packageCode, 0);

                        if (isStagingStop) {
                            savePackageEvent(27,
                                    packageVo.getPackageId(), packageCode,
                                    packageVo.getSortArea(), currentStop,
                                    currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                        }
                        else {
                            savePackageEvent(7,
                                    packageVo.getPackageId(), packageCode,
                                    packageVo.getSortArea(), currentStop,
                                    currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea(), getDriverTaskId(packageCode, currentStop));
                        }
                    }else {
                        showErrorMessage(getString(R.string.pickup_stop_not_current_stop), "Do Not Process Scanner");
                        return false;
                    }
                }  else if (!currentStop.equalsIgnoreCase(packageVo.getNextStop())
                        && ((packageVo.getNextStop() != null && !"".equals(packageVo.getNextStop()))
                            || currentStop.equalsIgnoreCase(packageVo.getCurrentStop()))
                        && !isStagingStop
                ) {
                    // package is not destined to the current stop
                    if (currentStop.equalsIgnoreCase(packageVo.getCurrentStop())) {
                        showPackageDetailPicker(packageCode, false);
                        return true;
                    } else {
                        showErrorMessage(getString(R.string.package_not_destined), "Do Not Process Scanner");
                        return false;
                    }
                } else {
                    setPackageAsDelivered(packageCode, 1, currentStop);

                    if (isStagingStop){
                        savePackageEvent(21,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    } else if(!currentStop.equals(packageVo.getDestinationStop()) && isWarehouseStop) {
                        savePackageEvent(8,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    } else {
                        savePackageEvent(1,
                                packageVo.getPackageId(), packageCode,
                                packageVo.getSortArea(), currentStop,
                                currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                    }
                }
            }
            else {
                // A package that is off the truck at another stop is rejected. The message says
                // whether that stop is a staging stop. At a staging stop, or at its own stop when
                // that is also its next stop, the picker opens. Any other case reports where it
                // was delivered.
                if (packageVo.getOnTruck() != 1) {
                    if (!isStagingStop && !TextUtils.isEmpty(packageVo.getCurrentStop()) && !packageVo.getCurrentStop().equals(currentStop)) {
                        MdmStopVo stopVo = getMdmStopVo(packageVo.getCurrentStop());
                        if (stopVo != null && stopVo.getIsStagingStop().equals("1")) {
                            showErrorMessage(String.format(getString(R.string.package_dropped_off_at_staging_stop), packageVo.getCurrentStop()), "Do Not Process Scanner");
                        } else {
                            showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getCurrentStop()), "Do Not Process Scanner");
                        }
                        return false;
                    } else if (isStagingStop || (currentStop.equalsIgnoreCase(packageVo.getNextStop()) && currentStop.equals(packageVo.getCurrentStop()))) {
                        showPackageDetailPicker(packageCode, false);
                        return true;
                    } else {
                        showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getNextStop()), "Do Not Process Scanner");
                        return false;
                    }
                } else if (!isStagingStop &&
                        !TextUtils.isEmpty(packageVo.getNextStop()) &&
                        !packageVo.getNextStop().equalsIgnoreCase(currentStop)) {
                    showErrorMessage(getString(R.string.destination_stop_not_current_stop), "Do Not Process Scanner");
                    return false;
                } else {

                    // Reads the sort areas before setPackageAsDelivered saves the record, so the
                    // event carries the areas the package was in.
                    String sortArea = packageVo.getSortArea();
                    String outerSortArea = packageVo.getOuterSortArea();

                    packageVo.getDeliveryType();

                    setPackageAsDelivered(packageCode, eventType, currentStop);

                    if (isStagingStop) {
                        savePackageEvent(21,
                            packageVo.getPackageId(), packageCode,
                            sortArea, currentStop,
                            currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else if(!currentStop.equals(packageVo.getDestinationStop()) && isWarehouseStop) {
                        savePackageEvent(8,
                                packageVo.getPackageId(), packageCode,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else {
                        savePackageEvent(1,
                                packageVo.getPackageId(), packageCode,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    }
                }
            }

                // Only accepted scans reach this point. Rejections return false and two picker
                // paths return true earlier. The tail records the scan on the stop, refreshes the
                // bar and counts, and re-enables the scanner after 300 ms.
                lastScannedPackage = packageCode;
                setLastScannedPackageForStop(packageCode);
                showLastScanned(true);
                setPackageCounts();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MdmApplication.getApplicationInstance().enableScanner();
                    }
                }, 300);

                // Rebuilds the list as this stop's packages, then the "tasks" header string only
                // when tasks exist, then the tasks. This needs the package page, because the
                // fragment is cast without a check.
                MdmPackageFragment packageFragment = (MdmPackageFragment) fragment;
                RecyclerView.Adapter adapter = packageFragment.getAdapter();
                List<MdmPackageVo> currentStopPackages = packageFragment.getThisStopPackagesList(currentStop);
                List<Object> tmpList = new ArrayList<Object>(currentStopPackages);
                List<MdmDriverTaskVo> currentStopTasks = packageFragment.getThisStopTaskList(currentStop);
                if (currentStopTasks.size() != 0){
                    Object obj = new Object();
                    tmpList.add(tmpList.size(), getString(R.string.tasks));
                }
                tmpList.addAll(currentStopTasks);

                ((MdmPackageListAdapter) adapter).setDataset(tmpList);
                adapter.notifyDataSetChanged();
            }

        return processSuccessful;
    }

    /**
     * Handles undoing a driver task completion. If at most one package of the task is picked up,
     * it deletes the task completed event and resets the task status.
     * The package UI is refreshed in every case.
     */
    public void processUndoDriverTaskCompletion(int driverTaskID)  {

        // Looks up the task by its id as a string. The status is changed only when at most one
        // package of the task is picked up. The list is always refreshed with an empty tracking
        // number, which hides the last-scanned bar.
        MdmDriverTaskDao doa = new MdmDriverTaskDao(getApplicationContext());
        doa.open();
        MdmDriverTaskVo task = doa.getDriverTask(Integer.toString(driverTaskID));

        if (getNumberOfPickedUpPackagesInDriverTask(Integer.toString(task.getId())) <= 1) {
            // delete "task finished" event
            MdmEventLogUtil.deleteDriverTaskCompletedEvent(getApplicationContext(), task.getId());

            // update task
            task.setStatus(47);

            doa.updateDriverTask(task);
        }
        updateUiAfterPickupOrDeliverAgain("", false);
    }

    /**
     * Undoes the last action on a package by reversing the fields that the pickup or delivery set,
     * chosen by the package's state. If the package was handled in an earlier visit, an opposite
     * event is logged; otherwise this visit's events are deleted. cancelCancelled and
     * onBackPressed keep sort areas and skip the list refresh.
     */
    public void processUndoPackage(String packageNumber, boolean cancelCancelled, boolean onBackPressed){

        MdmPackageDao packageDao = new MdmPackageDao(getApplicationContext());
        packageDao.open();

        MdmPackageVo packageVo = packageDao.getPackage(packageNumber);

        // When this flag is true, the undo is recorded as a new opposite event. When it is false,
        // this visit's event log entries are deleted further down. The package-id overload is
        // used whenever an id is known.
        boolean wasDeliveredOrPickedUpInPreviousVisit =
                (packageVo.getPackageId() != null)
                ? MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(getApplicationContext(), currentStop, packageNumber, packageVo.getPackageId())

                : MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(getApplicationContext(), currentStop, packageNumber);

        int sortAreaWasRemoved = 0;
        // A delivered package goes back on the truck. For an unrequested pickup, its next and
        // destination stops are cleared. For other packages, the next stop is cleared only when
        // there is no destination. This reads the isStagingStop field that processPackage last
        // set.
        if (packageVo.getDelivered(isStagingStop) == 1 || packageVo.getDeliveryType() == 1 ) {
            if (packageVo.getIsPickup() == 1 && packageVo.getIsRequested() == 0) {
                packageVo.setNextStop("");
                packageVo.setDestinationStop("");
            } else {
                if(packageVo.getDestinationStop() == null || packageVo.getDestinationStop().isEmpty())
                {
                    packageVo.setNextStop("");
                }
            }
            packageVo.setOnTruck(1);

            // After an earlier visit, the undo is recorded as a fresh pickup now, and the current
            // stop is cleared. Otherwise the previous scan details and the originating stop are
            // restored.
            if(wasDeliveredOrPickedUpInPreviousVisit) {
                packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                packageVo.setLastScannedEvent(getString(R.string.picked_up));
                packageVo.setLastScannedStop(currentStop);
                packageVo.setLastScannedVisitId(currentVisitId);
            } else {
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
            }

            if (wasDeliveredOrPickedUpInPreviousVisit) {
                packageVo.setCurrentStop("");
            } else {
                packageVo.setCurrentStop(packageVo.getOriginatingStop());
            }

            // Under the version check, a package whose sort area is marked delivered leaves it,
            // unless this is a back press or a cancelled cancel. The removal is remembered, so a
            // remove-from-sort-area event is logged. The outer area is cleared on its own when it
            // is delivered, unless this is a back press.
            if (MdmVersionUtil.isGreaterThan921() && packageVo.getSortArea() != null && !packageVo.getSortArea().equals("")) {
                if (getIsSortAreaDelivered(packageVo.getSortArea())) {
                    // we've delivered the sort area. Delete it.
                    if (!onBackPressed && !cancelCancelled) {
                        packageVo.setSortArea("");
                        packageVo.setOuterSortArea("");
                        sortAreaWasRemoved = 1;
                    }
                }

                if (packageVo.getOuterSortArea() != null && getIsSortAreaDelivered(packageVo.getOuterSortArea())) {
                    if (!onBackPressed) {
                        packageVo.setOuterSortArea("");
                    }
                }
            }

            packageVo.setDeliveryType(0);
            packageDao.updatePackage(packageVo);

            // An undo after an earlier visit logs a new pickup event: type 27 at a staging stop,
            // or type 7 with the matching driver task.
            if (wasDeliveredOrPickedUpInPreviousVisit) {
                String sortArea = packageVo.getSortArea();
                String outerSortArea = packageVo.getSortArea();
                if (packageVo.getDeliveryType() == 1){
                    outerSortArea = "";
                    sortArea = "";
                }
                if (sortAreaWasRemoved == 1){
                    MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
                    eventLogDao.open();
                    eventLogDao.insertEventLogEntry(buildRemoveFromSortAreaEventLog(packageVo.getPackageId(), packageVo.getTrackingNumber(), ""));
                }

                boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());

                if (isCurrentStagingStop) {
                    savePackageEvent(27,
                        packageVo.getPackageId(), packageNumber,
                        sortArea, currentStop,
                        currentStopVo.getCurrentVisitId(), outerSortArea);
                } else {
                    savePackageEvent(7,
                            packageVo.getPackageId(), packageNumber,
                            sortArea, currentStop,
                            currentStopVo.getCurrentVisitId(), outerSortArea, getDriverTaskId(packageNumber, currentStop));
                }
            }
        } else if (packageVo.getPickedUp() == 1) {
            if (packageVo.getIsRequested() == 0) {
                if (wasDeliveredOrPickedUpInPreviousVisit) {
                    packageVo.setOnTruck(0);
                    packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
                    packageVo.setLastScannedStop(currentStop);
                    packageVo.setLastScannedEvent(getString(R.string.dropped_off));
                    packageVo.setLastScannedVisitId(currentVisitId);
                    packageVo.setIsPickupCompleted(0);
                    packageDao.updatePackage(packageVo);
                } else {
                    // remove the package and undo the completion of its driver task
                    packageDao.deletePackage(packageNumber);
                    String driverTaskId = getDriverTaskId(packageNumber, currentStop);
                    if (driverTaskId != null) {
                        MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
                        eventLogDao.open();
                        String lastDriverTaskCompleteVisitId = eventLogDao.getLastDriverTaskCompleteVisitId(driverTaskId);
                        if (lastDriverTaskCompleteVisitId == null
                                || eventLogDao.getLastDriverTaskCompleteVisitId(driverTaskId).equals(currentVisitId)) {
                            undoDriverTaskCompletion(Integer.parseInt(driverTaskId));
                        }
                    }
                }
            } else {
                if (currentStop.equalsIgnoreCase(packageVo.getPreviousLastScannedStop())) {
                    packageVo.setCurrentStop(currentStop);
                    packageVo.setNextStop(currentStop);
                    packageVo.setDeliveryType(1);
                }
                packageVo.setOnTruck(0);
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
                packageVo.setIsPickupCompleted(0);
                packageDao.updatePackage(packageVo);
            }

            // After an earlier visit, the reversal is logged with the same delivery events
            // processPackage uses: 21 at staging, 8 at a warehouse that is not the destination,
            // and 1 otherwise.
            if (wasDeliveredOrPickedUpInPreviousVisit) {
                boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
                boolean isCurrentWarehouseStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsWarehouse());
                if (isCurrentStagingStop) {
                    savePackageEvent(21,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                } else if (!currentStop.equals(packageVo.getDestinationStop()) && isCurrentWarehouseStop) {
                    savePackageEvent(8,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                } else {
                    savePackageEvent(1,
                            packageVo.getPackageId(), packageNumber,
                            packageVo.getSortArea(), currentStop,
                            currentStopVo.getCurrentVisitId(), packageVo.getOuterSortArea());
                }
            }
        } else if (packageVo.getIsPickup() == 1 && packageVo.getOnTruck() == 0
                && (this.currentStopVo.getIsStagingStop().equalsIgnoreCase("1")
                    || packageVo.getCurrentStop().equalsIgnoreCase(packageVo.getNextStop()))) {

                if (packageVo.getIsRequested() == 0) {
                    packageVo.setNextStop("");
                    packageVo.setDestinationStop("");
                }
                packageVo.setCurrentStop(packageVo.getOriginatingStop());

                packageVo.setOnTruck(1);
                packageVo.undoLastScannedDateTimeAndStopAndEvent();
                packageVo.setDeliveryType(0);
                packageDao.updatePackage(packageVo);

                if (wasDeliveredOrPickedUpInPreviousVisit) {
                    boolean isCurrentStagingStop = this.currentStopVo != null && "1".equals(this.currentStopVo.getIsStagingStop());
                    String sortArea = packageVo.getSortArea();
                    String outerSortArea = packageVo.getOuterSortArea();
                    if (isCurrentStagingStop) {
                        savePackageEvent(27,
                                packageVo.getPackageId(), packageNumber,
                                sortArea, currentStop,
                                currentStopVo.getCurrentVisitId(), outerSortArea);
                    } else {
                        savePackageEvent(7,
                                packageVo.getPackageId(), packageNumber, sortArea,
                                currentStop, currentStopVo.getCurrentVisitId(), outerSortArea,
                                getDriverTaskId(packageNumber, currentStop));
                    }
                }

        } else if (packageVo.getIsPickup() == 0
                && packageVo.getOnTruck() == 1
                && "".equals(packageVo.getCurrentStop())
                && (this.currentStopVo.getIsStagingStop().equalsIgnoreCase("1") || packageVo.getNextStop().equals(currentStop))) {

            packageVo.setCurrentStop(currentStop);
            packageVo.setOnTruck(0);
            packageVo.undoLastScannedDateTimeAndStopAndEvent();
            packageVo.setDeliveryType(1);
            packageDao.updatePackage(packageVo);

        } else if (packageVo.getIsPickup() == 1
                && packageVo.getOnTruck() == 0
                && !packageVo.getCurrentStop().equals(packageVo.getNextStop())
                && packageVo.getCurrentStop().equals(currentStop)) {

            packageVo.setOnTruck(1);
            packageVo.undoLastScannedDateTimeAndStopAndEvent();
            packageDao.updatePackage(packageVo);

        }

        if (wasDeliveredOrPickedUpInPreviousVisit) {
            updateUiAfterPickupOrDeliverAgain(packageNumber, true);
        } else {

            // Without an earlier visit, an unrequested pickup loses all of its event logs, from
            // any visit. Other packages lose only those of the current visit.
            MdmEventLogDao eventLogDao = new MdmEventLogDao(getApplicationContext());
            eventLogDao.open();

            List<Long> eventIdList;
            if (packageVo.getIsPickup() == 1
                    && packageVo.getIsRequested() == 0) {
                eventIdList = eventLogDao.getEventLogIDsByPackage(packageVo.getTrackingNumber(),
                        packageVo.getPackageId());
            } else {
                eventIdList = eventLogDao.getEventLogsByVisitIdAndPackage(
                        currentStopVo.getCurrentVisitId(),
                        packageVo.getTrackingNumber(),
                        packageVo.getPackageId());
            }

            for (Long id : eventIdList) {
                eventLogDao.deleteEventLog(String.valueOf(id));
            }

            if (sortAreaWasRemoved == 1){
                eventLogDao.insertEventLogEntry(buildRemoveFromSortAreaEventLog(packageVo.getPackageId(), packageVo.getTrackingNumber(), ""));
            }
            // A back press or a cancelled cancel skips the list refresh, because the calling flow
            // updates the screen itself.
            if (!cancelCancelled && !onBackPressed) {
                updateUiAfterPickupOrDeliverAgain(packageNumber, false);
            }
        }
    }

    /**
     * Determines a Driver Task Id for the 1st matching Driver Task of the selected stop
     * - by first attempting to match on explicit "Prefix" values in the DriverTaskType
     * - if no match, then attempt to match on Driver Task Type prefix values
     * @param trackingNumber - Tracking Number to match on
     * @param departureStopId - the currently selected stop
     * @return - DriverTaskId or null
     */
    private String getDriverTaskId(String trackingNumber, String departureStopId) {

        // For example, "LSA123456" gives the prefix "LSA". Each task at the stop is tried in turn:
        // first its type's own pickup order prefix, then the task-type-prefix table. The first
        // task that matches wins. An all-digit number gives the empty prefix, which never equals a
        // non-empty type prefix.
        String prefix = getPrefixFromTrackingNumber(trackingNumber);
        String result = null;

        MdmDriverTaskDao mdmDriverTaskDao = new MdmDriverTaskDao(getApplicationContext());
        mdmDriverTaskDao.open();
        List<MdmDriverTaskVo> thisDayAndThisStopTaskList = mdmDriverTaskDao.getAllTasksByStop(departureStopId);

        for (MdmDriverTaskVo row : thisDayAndThisStopTaskList) {
            Integer driverTaskId = row.getId();
            String driverTaskTypeCode = row.getTaskTypeCode();

            // Explicitly match the prefix
            MdmDriverTaskTypeDao driverTypeDao = new MdmDriverTaskTypeDao(getApplicationContext());
            driverTypeDao.open();
            MdmDriverTaskTypeVo taskTypeVo = driverTypeDao.getDriverTaskType(driverTaskTypeCode);

            if (taskTypeVo != null) {
                String taskTypeNumberPrefix = taskTypeVo.getPickupOrderNumberPrefix();
                if (taskTypeNumberPrefix != null && !taskTypeNumberPrefix.isEmpty()
                        && prefix.equals(taskTypeNumberPrefix)) {
                    result = driverTaskId.toString();
                    break;
                }
            }

            // Match the prefix via the Driver Task Type prefixes
            MdmDriverTaskTypePrefixDao mdmDriverTaskTypePrefixDao = new MdmDriverTaskTypePrefixDao(getApplicationContext());
            mdmDriverTaskTypePrefixDao.open();

            if (mdmDriverTaskTypePrefixDao.getDriverTaskTypePrefix(driverTaskTypeCode, prefix) != null) {
                result = driverTaskId.toString();
                break;
            }
        }

        return result;
    }

    /**
     * Checks whether the tracking number contains any digits.
     *
     * @param trackingNumber the tracking number to check
     * @return true if the tracking number contains any digits, false otherwise
     */
    private boolean isPrefixContainsDigits(String trackingNumber) {
        // "LSA" gives false and "LSA1" gives true. Any digit anywhere counts, not only at the end.
        for (char c : trackingNumber.toCharArray()) {
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a prefix from a tracking number (all the chars up until the first numeric)
     * @param trackingNumber - example: LSA123456
     * @return - example: LSA
     */
    private String getPrefixFromTrackingNumber(String trackingNumber){
        // A number without digits is returned whole, and one that starts with a digit gives "".
        int endIndex = trackingNumber.length();

        for (int i = 0; i < trackingNumber.toCharArray().length; i++) {
            char c = trackingNumber.toCharArray()[i];
            if (Character.isDigit(c)) {
                endIndex = i;
                break;
            }
        }

        return trackingNumber.substring(0, endIndex);
    }

    /**
     * Determines whether the barcode provided is a Driver Task barcode
     * @param barcode - barcode to test
     * @param stopId - Stop Id of the current stop
     * @return whether it is a Driver Task Barcode
     */
    public boolean isTaskCompletionBarCode(String barcode, String stopId)  {
        // True when some task at the stop has a type whose completion barcode equals this barcode,
        // ignoring case.
        return  getDriverTaskIdForTaskComplete(barcode, stopId) != null;
    }

    /**
     * Determines whether the barcode provided is a Driver Task Type barcode
     * @param barcode - barcode to test
     * @return whether it is a Driver Task Type Barcode
     */
    public boolean isDriverTaskTypeCompletionBarCode(String barcode)  {
        // True when a driver task type is registered with this completion barcode.
        return  getDriverTaskTypeCodeForTaskComplete(barcode) != null;
    }

    /**
     * Finds the task at the stop whose type's completion barcode matches, sets its status to 50,
     * saves it and refreshes the list. It returns the task id, or null when nothing matches.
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
            task.setStatus(50);
            driverTaskDao.updateDriverTask(task);
            updateUi();
        }
        return taskId;
    }

    /**
     * Sets the task's status to 50 and returns true whenever an id is given, even the id "0" that
     * onActivityResult falls back to. It returns false only for a null id.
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
     * Saves a completion event of type 50 only once per task, since an event already created is
     * detected and skipped. The second argument fills saveDriverTaskEvent's visit id slot, and
     * callers in this class pass currentVisitId there.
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
     * Returns the type code of the driver task type registered for this completion barcode, or
     * null when none is.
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
     * Walks the stop's tasks in DAO order, opening a type DAO for each, and returns the id of the
     * first task whose type's completion barcode equals the scanned one, ignoring case.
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
                if (taskCompletionBarCode.equalsIgnoreCase(completionBarCode)) {
                    return taskRowId.toString();
                }
            }
        }

        return null;
    }

    /**
     * Delivered state of one sort area, which processUndoPackage uses to decide whether a package
     * leaves its area.
     */
    private boolean getIsSortAreaDelivered(String sortAreaCode) {
        MdmSortAreaDao sortAreaDataSource = new MdmSortAreaDao(this);
        sortAreaDataSource.open();
        return sortAreaDataSource.getIsSortAreaDelivered(sortAreaCode);
    }

    // This code is responsible for always filling the list with the currently swiped item from View Pager.
    public void updateUiAfterPickupOrDeliverAgain(final String trackingNumber,
                                                  final boolean presentLastScanned) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The tracking number becomes the last scan and is stored on the stop. An empty
                // number together with false hides the bar. The current page is cast to the
                // package page, so this must only run while that page is showing.
                lastScannedPackage = trackingNumber;

                setLastScannedPackageForStop(lastScannedPackage);

                showLastScanned(presentLastScanned);
                setPackageCounts();

                final int viewPagerCurrentIndex = mViewPager.getCurrentItem();
                MdmPackageFragment frag = (MdmPackageFragment) mCollectionPagerAdapter
                        .getItem(viewPagerCurrentIndex);

                List<MdmPackageVo> toDeliverPackages = frag
                        .getThisStopPackagesList(currentStop);

                List<Object> packageListViewDataSource = new ArrayList<Object>(
                        toDeliverPackages);

                List<MdmDriverTaskVo> tasks = frag.getThisStopTaskList(currentStop);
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
     * Refreshes the counts, then rebuilds the package list with its tasks header, but only when
     * the current page is the package page. On other pages only the counts change.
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
     * Fills the four count labels for currentStop, skipping any label that is not attached. A
     * staging stop uses the staging versions of the pickup, picked-up and drop-off counts; the
     * to-deliver count is the same for every stop.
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

    /**
     * The label may hold a sort area code or a tracking number. After the version check, a sort
     * area asks to cancel its delivery, or, when its first package was handled in an earlier
     * visit, to drop off or pick up the area depending on whether that package is on the truck.
     * Yes undoes the last action. Tracking numbers open the picker. The scanner is disabled first.
     */
    public void showPackageDetailForLastScanned(View view) {

        // The last-scanned text may be either a sort area code or a tracking number.
        final String lastScanned = ((TextView)
                findViewById(R.id.lastScannedTrackingNumberTextView)).getText().toString();

        MdmApplication.getApplicationInstance().disableScanner();
        if(MdmVersionUtil.isGreaterThan921()){
            if (isSortAreaCode(lastScanned)) {
                int resourceId = R.string.want_to_cancel_delivery_sort_area;
                MdmPackageVo packageVo = getFirstPackageFromSortArea(lastScanned, currentStop);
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
                        if (isYes) {
                            // User wants to undo last action.
                            undoLastAction(lastScanned);
                        }
                        return false;
                    }

                });
                dialog.show(getFragmentManager(), "yesNoDialog");
            } else {
                showPackageDetailPicker(lastScanned, false);
            }
        }
        else{
            showPackageDetailPicker(lastScanned, false);
        }
    }


    /**
     * An empty list shows a toast. Otherwise the package list opens for this stop with filter 2.
     * The other list buttons work the same way, each with its own filter value.
     */
    public void showToBePickedUpPackagesList(View view) {
        TextView textView = (TextView)
                findViewById(R.id.toPickUpPackageCountTextView);
        String totalNumberOfToBePickedUpPackagesString = textView.getText()
                .toString();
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
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Same as the pickup list, with filter 1 for packages still to deliver.
     */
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


    /**
     * Same as the other lists, with filter 4 for packages picked up.
     */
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

    /**
     * Same as the other lists, with filter 3 for packages delivered.
     */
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

    /**
     * The tapped image picks the event type. For missing packages, placeholder events are built
     * from every package still to deliver. Only the event type goes into the intent; the list
     * built here just decides between the empty-list toast and opening the list screen.
     */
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

        if (packageEventLogList == null || packageEventLogList.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.list_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MdmSwipeViewScanActivity.this, MdmPackageEventListActivity.class);
            intent.putExtra("package_event_type", packageEventType);
            startActivity(intent);
        }
    }

    /**
     * Uses request code 2, so onActivityResult reloads the stop when the detail screen reports a
     * change.
     */
    public void showStopDetails(View view) {
        Intent intent = new Intent(MdmSwipeViewScanActivity.this,
                MdmStopDetailActivity.class);
        intent.putExtra("com.jalvovik.mdm.Stop", currentStop);
        startActivityForResult(intent, 2);
    }

    /**
     * Call this function from the "Clear" button press event. This will clear
     * the signature panel
     * @param view
     */
    public void clearSignature(View view) {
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

        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        super.onResume();
        activityActive = true;
        MdmApplication.applicationVisible = true;

        String new_user = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previous_user = getStringPreferences(
                "previous_logged_in_user", "");

        // Here we will compare new user with previous user.
        String new_user_role = getStringPreferences("user_roles", "");
        String previous_user_role = getStringPreferences("previous_user_roles", "");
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
     * Deletes the end-route events recorded for the current stop.
     */
    public void undoEndRoute() {
        MdmEventLogUtil.deleteEndRouteEvents(this, currentStop);
    }

    /**
     * Returns every row of the local sort area table.
     */
    public List<MdmSortAreaVo> getAllSortAreasFromSortAreaTable() {
        MdmSortAreaDao sortAreaDao = new MdmSortAreaDao(this);
        sortAreaDao.open();
        return sortAreaDao.getAllSortAreas();
    }

    /**
     * Rows are told apart by icon: the tag icon opens the package list, the refresh icon opens
     * synchronisation, the Bluetooth icon lists scanners and the info icon opens About. The drawer
     * then closes, except for a row whose icon is hidden_stop, and no row built here uses that
     * icon.
     */
    private void selectItem(int position, AdapterView<?> parent, View view) {
        if (parent != null) {
            RowItem item = (RowItem) parent.getAdapter().getItem(position);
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
            if(R.drawable.hidden_stop != item.getImageId())
            {
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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

    /**
     * Reads the reference, weight and comments from their fields when attached. The weight is
     * turned into a plain number using the stored numeric format, and an empty result becomes
     * "0.0". A non-advanced start-stop makes a new visit id and stores it on the stop. Added,
     * moved and unvisited stops get no id. Other events reuse the stop's current id. The id is
     * also added to the stored destination-group set for grouped stops.
     */
    public void saveStopEvent(int eventType, String stop, String sortAreaCode, boolean advStop, String driverTaskId, String driverTaskCompleteValue) {
		String reference = "";
		TextView referenceEditText = (TextView) findViewById(R.id.referenceEditText);
		if (referenceEditText != null && referenceEditText.getText() != null) {
			reference = referenceEditText.getText().toString();
		}

        String weight = "";
        TextView weightEditText = (TextView) findViewById(R.id.weightEditText);
        if (weightEditText != null && weightEditText.getText() != null) {
            int weightUnit = getIntegerPreferences(
                    "numeric_format_type", 0);
            weight = MdmDataUtil.extractNumericStringValueFromFormattedEditText(
                    weightEditText.getText().toString(), weightUnit);
            weight = weight.isEmpty() ? "0.0" : weight;
        }

        String comments = "";
        TextView commentsEditText = (TextView) findViewById(R.id.commentsEditText);
        if (commentsEditText != null && commentsEditText.getText() != null) {
            comments = commentsEditText.getText().toString();
        }
        String visitId = "";
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_STOP && !advStop) {
            // After the version check, the visit id comes from stopVisitId. Before it, the current
            // epoch milliseconds are used.
            if (MdmVersionUtil.isGreaterThanOrEqualTo960())
                visitId = stopVisitId();
            else
                visitId = Long.toString(System.currentTimeMillis());
            // Stores the new id on currentStopVo, whichever stop argument was given, so later
            // events in this visit reuse it.
            setCurrentVisitIdForStop(stop, visitId);
        } else if (eventType == MdmEventLogVo.EVENT_TYPE_ADDED_STOP || eventType == MdmEventLogVo.EVENT_TYPE_MOVED_STOP || eventType == MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP) {
            // These event types are saved without a visit id
            visitId = "";
        } else if (currentStopVo != null && currentStopVo.getCurrentVisitId() != null) {
            visitId = currentStopVo.getCurrentVisitId();
        }

        MdmStopVo mdmStopVo = getMdmStopVo(stop);
        if (mdmStopVo != null && mdmStopVo.getDestinationGroup() != null && !mdmStopVo.getDestinationGroup().isEmpty()) {
            // Collects the visit ids of grouped stops in a stored set, reading and saving the
            // whole set each time.
            Set<String> currentDestinationGroupList = getSetPreferences("currentDestinationGroupList", new HashSet<String>());
            currentDestinationGroupList.add(visitId);
            saveSetPreferences("currentDestinationGroupList", currentDestinationGroupList);
        }

        super.saveStopEvent(eventType, stop, reference, weight, comments, sortAreaCode, visitId, driverTaskId, driverTaskCompleteValue, null, null);
    }

    /**
     * Same as the full method, with no driver task id.
     */
    public void savePackageEvent(int eventType, String packageId,
                                 String trackingNumber, String sortAreaCode, String stop,
                                 String visitId, String thermalRecords) {
        savePackageEvent(eventType, packageId, trackingNumber, sortAreaCode, stop, visitId, thermalRecords, null);
    }

    /**
     * Builds the event with the name typed on the signature page at this moment, or "" when that
     * page is not attached. The superclass save fills in and writes the event. The driver task id
     * is set only when given.
     */
    public void savePackageEvent(int eventType, String packageId,
                                 String trackingNumber, String sortAreaCode, String stop,
                                 String visitId, String thermalRecords, String driverTaskId) {
        String signatureName = "";
        TextView nameEditText = (TextView) findViewById(R.id.nameEditText);
        if (nameEditText != null && nameEditText.getText() != null) {
            signatureName = nameEditText.getText().toString();
        }
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setPackageId(packageId);
        mdmEventLogVo.setEventTrackingNumber(trackingNumber);
        mdmEventLogVo.setSignatureName(signatureName);
        mdmEventLogVo.setSortAreaCode(sortAreaCode);
        mdmEventLogVo.setVisitId(visitId);

        if (driverTaskId != null)
            mdmEventLogVo.setDriverTaskId(driverTaskId);

        super.savePackageEvent(mdmEventLogVo);
    }

    /**
     * Saves a reconciliation event without tracking number, sort area or visit id.
     */
    public void saveReconciliationPackageEvent(int eventType, String packageId, String stop) {
        saveReconciliationPackageEvent(eventType, packageId, null, stop, null, null);
    }

    /**
     * Unlike savePackageEvent, this sets no signature name.
     */
    public void saveReconciliationPackageEvent(int eventType, String packageId, String trackingNumber, String stop, String sortAreaCode, String visitId) {
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setPackageId(packageId);
        mdmEventLogVo.setEventTrackingNumber(trackingNumber);
        mdmEventLogVo.setSortAreaCode(sortAreaCode);
        mdmEventLogVo.setVisitId(visitId);

        super.savePackageEvent(mdmEventLogVo);
    }

    /**
     * Builds a driver task event with its completion value and action taken, either of which may
     * be null, and saves it through the superclass.
     */
    public void saveDriverTaskEvent(int eventType, String stop, String visitId, String driverTaskId, String driverTaskCompleteValue, Integer driverTaskActionTaken) {
        MdmEventLogVo mdmEventLogVo = new MdmEventLogVo();
        mdmEventLogVo.setEventType(eventType);
        mdmEventLogVo.setEventStop(stop);
        mdmEventLogVo.setVisitId(visitId);
        if (driverTaskId != null)
            mdmEventLogVo.setDriverTaskId(driverTaskId);
        mdmEventLogVo.setDriverTaskCompleteValue(driverTaskCompleteValue);
        mdmEventLogVo.setDriverTaskActionTaken(driverTaskActionTaken);

        super.savePackageEvent(mdmEventLogVo);
    }

    /**
     * Saves the stop and returns whatever the DAO returns from the update.
     */
    public MdmStopVo updateStop(MdmStopVo stopVo) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();

        stopVo = mdmStopDao.updateStop(stopVo);
        return stopVo;
    }

    /**
     * Returns the first stop with this code.
     */
    public MdmStopVo getMdmStopVo(String stopCode) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();
        MdmStopVo mdmStopVo = mdmStopDao.getFirstStop(stopCode);
        return mdmStopVo;
    }

    /**
     * Returns the stop matching both the route sequence and the code.
     */
    public MdmStopVo getMdmStopVo(String routeStopSeq, String stopCode) {
        MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
        mdmStopDao.open();
        MdmStopVo mdmStopVo = mdmStopDao.getStop(routeStopSeq, stopCode);
        return mdmStopVo;
    }

    /**
     * Also adopts the found stop as the current stop when none is open yet.
     */
    public boolean isStop(String stop) {
        MdmStopVo mdmStopVo = getMdmStopVo(stop);
        if (mdmStopVo != null) {
            if (currentStopVo == null) {
                currentStopVo = mdmStopVo;
            }

            return true;
        }

        return false;
    }

    /**
     * True when a reference stop exists for the code alone.
     */
    public boolean isReferenceStop(String referenceStopCode) {
        MdmReferenceStopDao mdmReferenceStopDao = new MdmReferenceStopDao(getApplicationContext());
        mdmReferenceStopDao.open();

        return mdmReferenceStopDao.getStopByStopCodeOnly(referenceStopCode) != null;
    }

    /**
     * Returns the last scanned tracking number for the given scan. After the version check, a
     * package with delivery type 2 and a sort area is reported by its sort area code instead. The
     * DAO result must not be null, because isEmpty is called on it.
     */
    public String getLastScanned(String scannedTrackingNumber) {
        MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
        mdmEventLogDao.open();

        String trackingNumberLastScan = mdmEventLogDao.getLastScannedTrackingNumber(scannedTrackingNumber);

        if (MdmVersionUtil.isGreaterThan921() && !trackingNumberLastScan.isEmpty())
        {
            MdmPackageVo mdmPackageVo = getPackageVo(trackingNumberLastScan);
            if (mdmPackageVo != null && mdmPackageVo.getDeliveryType() == 2 && mdmPackageVo.getSortArea() != null)
                trackingNumberLastScan = mdmPackageVo.getSortArea();
        }

        return trackingNumberLastScan;
    }

    /**
     * Collects the non-empty tracking numbers reconciled in the given sort area.
     */
    public ArrayList<String> getReconciledPackagesBySortArea(String sortArea) {
        ArrayList<String> reconciledPackages = new ArrayList<String>();
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();

        for (MdmReconciliationVo mdmReconciliationVo : mdmReconciliationDao.getReconciledPackagesBySortArea(sortArea)) {
            if (mdmReconciliationVo.getTrackingNumber() != null && !mdmReconciliationVo.getTrackingNumber().isEmpty())
                reconciledPackages.add(mdmReconciliationVo.getTrackingNumber());
        }

        return reconciledPackages;
    }

    /**
     * With a code, only the records of that sort area are returned; a null or empty code returns
     * the tracking numbers of every record.
     */
    public ArrayList<String> getReconciliationSelectedTrackingNumbers(String sortAreaCode) {
        ArrayList<String> selectedTrackingNumbers = new ArrayList<String>();
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();

        for (MdmReconciliationVo mdmReconciliationVo : mdmReconciliationDao.getAllRecords()) {
            if (sortAreaCode != null && !sortAreaCode.isEmpty()) {
                if (sortAreaCode.equals(mdmReconciliationVo.getSortAreaCode()))
                    selectedTrackingNumbers.add(mdmReconciliationVo.getTrackingNumber());
            } else {
                selectedTrackingNumbers.add(mdmReconciliationVo.getTrackingNumber());
            }
        }

        return selectedTrackingNumbers;
    }

    /**
     * Deletes the reconciliation record for this number.
     */
    public void deleteReconciliationRecord(String trackingNumber) {
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();
        mdmReconciliationDao.deleteByTrackingNumber(trackingNumber);
    }

    /**
     * The package's own sort area is stored as the sort area code and the given area as the outer
     * code.
     */
    public void addReconciliationRecord(String trackingNumber, String pkgSortArea, String sortArea) {
        MdmReconciliationDao mdmReconciliationDao = new MdmReconciliationDao(getApplicationContext());
        mdmReconciliationDao.open();
        MdmReconciliationVo mdmReconciliationVo = new MdmReconciliationVo();
        mdmReconciliationVo.setTrackingNumber(trackingNumber);
        mdmReconciliationVo.setSortAreaCode(pkgSortArea);
        mdmReconciliationVo.setOuterSortAreaCode(sortArea);
        mdmReconciliationDao.insert(mdmReconciliationVo);
    }

    /**
     * Deletes the reconciliation record. On the reconcile page, it also puts the package back on
     * the truck with its previous scan details; a package that both started and ends at this stop
     * is deleted instead. The reconcile list is refreshed unless this was a sort-area scan. Then
     * the package's newest one or two events are deleted.
     */
    public void undoReconciliationAction(String trackingNumberString, boolean isSortAreaScan) {
        deleteReconciliationRecord(trackingNumberString);

        boolean trackingNumberIsFound = false;

        if (mCollectionPagerAdapter.getItem(mViewPager.getCurrentItem()) instanceof MdmReconcileFragment) {

            MdmPackageVo mdmPackageVo = getPackageVo(trackingNumberString);

            if (mdmPackageVo != null) {

                mdmPackageVo.setOnTruck(1);
                mdmPackageVo.setDeliveryType(0);
                mdmPackageVo.undoLastScannedDateTimeAndStopAndEvent();

                MdmPackageDao mdmPackageDao = new MdmPackageDao(
                        getApplicationContext());
                mdmPackageDao.open();

                if ((mdmPackageVo.getOriginatingStop()).equalsIgnoreCase(currentStop)
                        && (mdmPackageVo.getDestinationStop()).equalsIgnoreCase(currentStop))
                    mdmPackageDao.deletePackage(mdmPackageVo.getTrackingNumber());
                else
                    mdmPackageDao.updatePackage(mdmPackageVo);
            }

            if (!isSortAreaScan) {
                ((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0))
                        .refreshReconcileListView(this);
            }
        }

        if (packageToBeReconciledList != null) {
            for (int i = 0; i < packageToBeReconciledList.size(); i++) {
                MdmPackageVo packageVo = packageToBeReconciledList.get(i);

                //if we find the tracking number from undo record in reconcile list
                if (trackingNumberString.equalsIgnoreCase(packageVo
                        .getTrackingNumber())) {

                    // Each deletion looks up the newest event again, so two calls remove the two
                    // most recent events. Delivery packages and unrequested pickups lose one.
                    // Requested pickups lose one when on the truck, and two when off the truck at
                    // their origin or next stop.
                    if (packageVo.getIsPickup() == 0
                            || (packageVo.getIsPickup() == 1 && packageVo
                            .getIsRequested() == 0)) {

                        MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                getApplicationContext());
                        mdmEventDao.open();
                        mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                                .getLastPackageEventLogId(trackingNumberString)));
                        trackingNumberIsFound = true;
                    } else if (packageVo.getIsRequested() == 1
                            && packageVo.getIsPickup() == 1) {

                        if (packageVo.getOnTruck() == 1) {

                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        } else if ((packageVo.getOnTruck() == 0)
                                && ((packageVo.getOriginatingStop())
                                .equalsIgnoreCase(packageVo.getCurrentStop()))) {
                            // One because of the requested action and second for the
                            // pick up action
                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));

                            mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        } else if (packageVo.getOnTruck() == 0
                                && packageVo.getNextStop().equalsIgnoreCase(
                                packageVo.getCurrentStop())) {

                            // One because of the requested action and second for the
                            // pick up action
                            MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));

                            mdmEventDao = new MdmEventLogDao(
                                    getApplicationContext());
                            mdmEventDao.open();
                            mdmEventDao
                                    .deleteEventLog(String.valueOf(mdmEventDao
                                            .getLastPackageEventLogId(trackingNumberString)));
                            trackingNumberIsFound = true;
                        }
                    }
                    break;
                }
            }

            // Two events are deleted when the package is not in the list, and also when it is
            // found but no branch above matched its state.
            if (!trackingNumberIsFound) {

                // One because of the requested action and second for the pick up
                // action
                MdmEventLogDao mdmEventDao = new MdmEventLogDao(
                        getApplicationContext());
                mdmEventDao.open();
                mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                        .getLastPackageEventLogId(trackingNumberString)));

                mdmEventDao = new MdmEventLogDao(getApplicationContext());
                mdmEventDao.open();
                mdmEventDao.deleteEventLog(String.valueOf(mdmEventDao
                        .getLastPackageEventLogId(trackingNumberString)));
            }
        }
    }

    /**
     * Takes the package off the truck at the stop and records the scan with the event name from
     * getLastScannedEventAtDelivery. An unrequested pickup gets the stop as next and destination.
     * Other packages get it as next stop only when they have no destination. The package must
     * exist, because the lookup result is used unchecked.
     */
    public void setPackageAsDelivered(String trackingNumber, int deliveryType, String stop) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);
        packageVo.setOnTruck(0);
        packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance()
                .getTime().getTime()));
        packageVo.setLastScannedStop(stop);
        packageVo.setLastScannedEvent(getLastScannedEventAtDelivery(packageVo));
        packageVo.setLastScannedVisitId(currentVisitId);
        if (packageVo.getIsPickup() == 1 && packageVo.getIsRequested() == 0) {
            packageVo.setNextStop(stop);
            packageVo.setDestinationStop(stop);
        } else if (packageVo.getDestinationStop() == null || packageVo.getDestinationStop().isEmpty()) {
            packageVo.setNextStop(stop);
        }
        packageVo.setCurrentStop(stop);

        packageVo.setDeliveryType(deliveryType);

        mdmPackageDao.updatePackage(packageVo);

    }

    /**
     * Same as setPackageAsDelivered, but the next and destination stops are left alone.
     */
    public void setPackageAsDroppedOff(String trackingNumber, int deliveryType, String stop) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);
        packageVo.setOnTruck(0);
        packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance()
                .getTime().getTime()));
        packageVo.setLastScannedStop(stop);
        packageVo.setLastScannedEvent(getLastScannedEventAtDelivery(packageVo));
        packageVo.setLastScannedVisitId(currentVisitId);
        packageVo.setCurrentStop(stop);

        packageVo.setDeliveryType(deliveryType);

        mdmPackageDao.updatePackage(packageVo);

    }

    /**
     * Delivered areas take the current stop, and undelivered ones an empty stop. The DAO then
     * applies the same change to the area's inner areas. The area must exist locally.
     */
    public void updateSortArea(String sortArea, boolean isDelivered, String methodOfDelivery) {

        MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getApplicationContext());
        mdmSortAreaDao.open();

        MdmSortAreaVo mdmSortAreaVo = mdmSortAreaDao.getSortArea(sortArea);

        mdmSortAreaVo.setIsDelivered(isDelivered ? 1 : 0);
        mdmSortAreaVo.setCurrentStop(isDelivered ? currentStop : "");
        mdmSortAreaVo.setMethodOfDelivery(methodOfDelivery);

        mdmSortAreaDao.updateSortArea(mdmSortAreaVo);
        mdmSortAreaDao.updateInnerSortAreas(isDelivered, currentStop, methodOfDelivery, sortArea);
    }

    /**
     * Saves the given sort area record as it is.
     */
    public void updateSortAreaWithVo(MdmSortAreaVo mdmSortAreaVo) {

        MdmSortAreaDao mdmSortAreaDao = new MdmSortAreaDao(getApplicationContext());
        mdmSortAreaDao.open();

        mdmSortAreaDao.updateSortArea(mdmSortAreaVo);
    }

    /**
     * Puts an existing package back on the truck at the current stop as picked up now, not
     * completed, with delivery type 0. An unknown number is ignored.
     */
    public void undoSetPackageAsPickedUp(String trackingNumber, int deliveryType) {
        MdmPackageDao mdmPackageDao = new MdmPackageDao(
                getApplicationContext());
        mdmPackageDao.open();
        MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);

        if (packageVo != null) {
            packageVo.setOnTruck(1);
            packageVo.setCurrentStop(currentStop);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar
                    .getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setIsPickupCompleted(0);

            packageVo.setDeliveryType(0);

            mdmPackageDao.updatePackage(packageVo);
        }
    }

    /**
     * Returns the live list, not a copy. Resets replace it with a new list.
     */
    public ArrayList<MdmParCountVo> getParCountVoList() {
        return parCountVoList;
    }

    public void setParCountVoList(ArrayList<MdmParCountVo> list) {
        parCountVoList = list;
    }

    /**
     * True when any input field of the given page shows an error. A field that is not attached
     * counts as fine, and pages without fields never block paging.
     */
    private boolean hasValidationError(Fragment fragment) {
        if (fragment instanceof MdmAdditionalInfoFragment) {

            EditText jobEditText = (EditText) findViewById(R.id.jobEditText);
            EditText weightEditText = (EditText) findViewById(R.id.weightEditText);
            EditText referenceEditText = (EditText) findViewById(R.id.referenceEditText);
            EditText commentsEditText = (EditText) findViewById(R.id.commentsEditText);

            return (weightEditText != null && null != weightEditText.getError()) || (jobEditText != null && null != jobEditText.getError()) ||
                    (referenceEditText != null && null != referenceEditText.getError()) || (commentsEditText != null && null != commentsEditText.getError());
        } else if (fragment instanceof MdmPackageFragment) {

            EditText scanEditText = (EditText) findViewById(R.id.scanEditText);
            return (scanEditText != null && null != scanEditText.getError());
        } else if (fragment instanceof MdmSignatureFragment) {

            EditText employeeEditText = (EditText) findViewById(R.id.employeeEditText);
            EditText nameEditText = (EditText) findViewById(R.id.nameEditText);

            return (employeeEditText != null && null != employeeEditText.getError()) || (nameEditText != null && null != nameEditText.getError());
        } else if (fragment instanceof MdmReconcileFragment) {

            EditText reconcileScanEditText = (EditText) findViewById(R.id.reconcileScanEditText);
            return (reconcileScanEditText != null && null != reconcileScanEditText.getError());

        } else if (fragment instanceof MdmParCountFragment) {

            EditText itemLabelEditText = (EditText) findViewById(R.id.itemLabelEditText);
            EditText qtyEditText = (EditText) findViewById(R.id.qtyEditText);
            return ((itemLabelEditText != null && null != itemLabelEditText.getError()) || (qtyEditText != null && null != qtyEditText.getError()));
        }

        return false;
    }

    /**
     * For a destination group, this gathers the unsynchronized package events of every stop in the
     * group. Otherwise it uses only the current stop. For example, a group of stops A and B
     * returns A's events followed by B's.
     */
    private ArrayList<MdmEventLogVo> retrievePackageEventLogsCreatedAtThisStop() {
        ArrayList<MdmEventLogVo> packageEventLogList = new ArrayList<MdmEventLogVo>();

        ArrayList<String> stopCodeList = new ArrayList<String>();
        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
            for (MdmStopVo mdmStopVo : getStopList()) {
                if (currentDestinationGroup.equals(mdmStopVo.getDestinationGroup())) {
                    stopCodeList.add(mdmStopVo.getStopCode());
                }
            }

            if (!stopCodeList.isEmpty()) {
                MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
                mdmEventLogDao.open();
                for (String code : stopCodeList) {
                    packageEventLogList.addAll(mdmEventLogDao.getUnsynchronizedPackageEventLogList(code));
                }
            }
        } else {
            MdmEventLogDao mdmEventLogDao = new MdmEventLogDao(getApplicationContext());
            mdmEventLogDao.open();
            packageEventLogList.addAll(mdmEventLogDao.getUnsynchronizedPackageEventLogList(currentStop));
        }
        return packageEventLogList;

    }

    /**
     * Turns the events into their distinct stops, in first-seen order. Codes that no longer match
     * a stop are skipped.
     */
    private ArrayList<MdmStopVo> getUnsynchronizedStopList() {
        ArrayList<MdmEventLogVo> unsynchronizedEventLogList = retrievePackageEventLogsCreatedAtThisStop();

        ArrayList<MdmStopVo> unsynchronizedStopList = new ArrayList<MdmStopVo>();
        ArrayList<String> unsynchronizedStopCodeList = new ArrayList<String>();
        for (MdmEventLogVo mdmEventLogVo : unsynchronizedEventLogList) {
            if (!unsynchronizedStopCodeList.contains(mdmEventLogVo.getEventStop())) {
                unsynchronizedStopCodeList.add(mdmEventLogVo.getEventStop());
                MdmStopVo mdmStopVo = getMdmStopVo(mdmEventLogVo.getEventStop());
                if (mdmStopVo != null)
                    unsynchronizedStopList.add(mdmStopVo);
            }
        }

        return unsynchronizedStopList;
    }

    /**
     *
     * Marks a package as picked up at the current stop, creating it when it is not yet known.
     *
     */
    public void setPackageAsPickedUp(String trackingNumber, int deliveryType) {
        MdmDriverTaskDao dao;

        String driverTaskId;
        String packageType = null;
        String nextStop = null;
        String destinationStop = null;

        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        MdmPackageVo packageVo = db.getPackage(trackingNumber);
        if (packageVo != null) {
            /* Check if the package is already in the app DB; if it is, it is a requested pickup we need to store
            *  the pickup time and the delivery type. */
            packageVo.setOnTruck(1);
            packageVo.setCurrentStop(currentStop);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setIsPickupCompleted(1);
            packageVo.setDeliveryType(deliveryType);
            db.updatePackage(packageVo);
        } else {
            /* If the package is not in the app DB, it means it is a pickup that was not requested, so we check
            * the driver task list to see if we can determine the destination stop. */
            driverTaskId = getDriverTaskId(trackingNumber, currentStop);

            if (driverTaskId != null) {
                dao = new MdmDriverTaskDao(getApplicationContext());
                dao.open();
                MdmDriverTaskVo driverTaskVo = dao.getDriverTask(driverTaskId);
                destinationStop = getDestinationFromTaskTypePrefixOrTask(trackingNumber, driverTaskVo);
                // The next stop is only known when the destination is on the current route
                if ((destinationStop != null) && (!destinationStop.isEmpty()) && (stopIsOnCurrentRoute(destinationStop))) {
                    nextStop = destinationStop;
                }
                packageType = driverTaskVo.getPackageTypeCode();
                driverTaskVo.getServiceTypeCode();

                driverTaskVo.setStatus(50);
                dao.updateDriverTask(driverTaskVo);

                // Passes currentVisitId as the second argument, the one that becomes the event's
                // visit id.
                saveCompletedDriverTaskEvent(currentStop, currentVisitId, driverTaskId, null, null);
            }

            packageVo = new MdmPackageVo();

            packageVo.setTrackingNumber(trackingNumber);
            packageVo.setLastScannedDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
            packageVo.setLastScannedStop(currentStop);
            packageVo.setLastScannedEvent(getString(R.string.picked_up));
            packageVo.setLastScannedVisitId(currentVisitId);
            packageVo.setOnTruck(1);
            packageVo.setIsPickup(1);
            packageVo.setIsRequested(0);
            packageVo.setOriginatingStop(currentStop);
            packageVo.setCurrentStop(currentStop);
            packageVo.setIsPickupCompleted(1);
            packageVo.setDeliveryType(deliveryType);
            packageVo.setDestinationStop(destinationStop);
            packageVo.setNextStop(nextStop);

            // The package type's signature type code is parsed as an integer when present. A
            // non-numeric code would throw.
            if ((packageType != null) && (!packageType.isEmpty())) {
                MdmPackageTypeDao packageTypeDb;
                packageTypeDb = new MdmPackageTypeDao(this.getApplicationContext());
                packageTypeDb.open();

                MdmPackageTypeVo packageTypeVo = packageTypeDb.getPackageType(packageType);
                if (packageTypeVo != null) {
                    String signatureType = packageTypeVo.getSignatureTypeCode();
                    if ((signatureType != null)
                            && (!signatureType.isEmpty())) {
                        packageVo.setSignatureType(Integer.parseInt(signatureType));
                    }
                }
            }

            db.insertPackage(packageVo);
        }
    }

    /**
     * Get destination stop from the MdmDriverTaskVo. If a task type prefix matches the task type code
     * and the tracking number prefix and has a destination stop code, that one overrides the task's.
     */
    private String getDestinationFromTaskTypePrefixOrTask(String trackingNumber, MdmDriverTaskVo driverTaskVo) {
        String destinationStopCode = driverTaskVo.getDestinationStopCode();
        String trackingPrefix = getPrefixFromTrackingNumber(trackingNumber);
        MdmDriverTaskTypePrefixDao dao = new MdmDriverTaskTypePrefixDao(getApplicationContext());
        dao.open();
        // A prefix row for the task's type and this number's prefix overrides the task's own
        // destination, but only when that row has a destination. For example, a task bound for C
        // with a matching row bound for D gives D.
        MdmDriverTaskTypePrefixVo vo = dao.getDriverTaskTypePrefix(driverTaskVo.getTaskTypeCode(), trackingPrefix);
        if (vo != null) {
            String destinationStopCodeTypePrefix = vo.getDestinationStopCode();
            if((destinationStopCodeTypePrefix != null)
                    && (!destinationStopCodeTypePrefix.isEmpty())) {
                destinationStopCode = destinationStopCodeTypePrefix;
            }
        }
        return destinationStopCode;
    }

    /* verify if the given stop is on the current route */
    private boolean stopIsOnCurrentRoute(String stopId) {
        MdmStopDao stopDb;
        boolean stopIsOnCurrentRoute = false;

        stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();

        MdmStopVo stopVo = stopDb.getFirstStop(stopId);

        if (stopVo != null) {
            stopIsOnCurrentRoute = true;
        }

        return stopIsOnCurrentRoute;
    }

    /** Check if there are multiple stops in the sort area
     *  or if it does not match the stop code.
     */
    public boolean isMultipleStopsInSortAreaOrDoesNotMatchStopCode(String sortAreaCode,
                                                                   String stopCode) {
        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        // Delegates the check to the package DAO.
        return db.isMultipleStopsInSortAreaOrDoesNotMatchStopCode(sortAreaCode, stopCode);
    }

    /** Check if there are multiple stops in the inner sort areas
     *  or if they do not match the stop code.
     */
    public boolean isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(String sortAreaCode,
                                                                         String stopCode) {
        MdmPackageDao db = new MdmPackageDao(getApplicationContext());
        db.open();
        // Delegates the inner-area check to the package DAO.
        return db.isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(sortAreaCode, stopCode);
    }

    /**
     *  Record what package are removed from sort area
     */
    public MdmEventLogVo buildRemoveFromSortAreaEventLog(String removedPackageId,
                                                         String scanCode, String sortAreaCode) {
        String equipmentCode;

        equipmentCode = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString(APP_CURRENT_EQUIPMENT_CODE, "");

        MdmEventLogVo eventLog = new MdmEventLogVo();
        eventLog.setEventType(MdmEventLogVo.EVENT_TYPE_REMOVE_FROM_SORTAREA);
        eventLog.setEventStop(currentStop);
        eventLog.setPackageId(removedPackageId);
        eventLog.setEventTrackingNumber(scanCode);
        eventLog.setSortAreaCode(sortAreaCode);
        eventLog.setEventDateTime(new java.sql.Date(Calendar.getInstance().getTime().getTime()));
        eventLog.setEquipmentCode(equipmentCode);
        eventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        eventLog.setDataEntryMethod(dataEntryMethod);

        return eventLog;
    }

    /**
     * Stores the scan on the current stop and saves it. currentStopVo must be set.
     */
    public void setLastScannedPackageForStop(String packageId) {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();
        currentStopVo.setLastScannedPackage(packageId);
        stopDb.updateStop(currentStopVo);
    }

    /**
     * Stores the id on currentStopVo and saves that stop.
     */
    public void setCurrentVisitIdForStop(String stopCode, String visitId) {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());
        stopDb.open();
        currentStopVo.setCurrentVisitId(visitId);
        stopDb.updateStop(currentStopVo);
    }

    /** Saves event log that represent events that add/remove package
     *  in or from sort area.
     */
    public void saveSortAreaEventLog(int eventType, String eventStopCode, String sortAreaCode,
                                     String visitId, String dataEntryMethod) {

        // Before the version check passes, sort-area events are not written at all. After it, the
        // event carries the equipment, route, manifest, time, location and trip id.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
         String equipmentCode = preferences.getString(APP_CURRENT_EQUIPMENT_CODE, "");
         String routeCode = preferences.getString(APP_CURRENT_ROUTE_CODE, "");
         String manifestNumber = preferences.getString(APP_CURRENT_MANIFEST_NUM, "");
         long currentDateTime = Calendar.getInstance().getTime().getTime();

         MdmEventLogDao eventLogDb = new MdmEventLogDao(getApplicationContext());
         eventLogDb.open();
         MdmEventLogVo eventLog = new MdmEventLogVo();

         eventLog.setEventType(eventType);
         eventLog.setEventDateTime(new java.sql.Date(currentDateTime));
         eventLog.setEquipmentCode(equipmentCode);
         eventLog.setManifestNumber(manifestNumber);
         eventLog.setEventRoute(routeCode);
         eventLog.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
         eventLog.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
         eventLog.setDataEntryMethod(dataEntryMethod);
         eventLog.setVisitId(visitId);
         eventLog.setTripId(getTripIdentification(eventType));
         eventLog.setSortAreaCode(sortAreaCode);
         eventLog.setEventStop(eventStopCode);

         eventLogDb.insertEventLogEntry(eventLog);
        }
    }

    /** Delete event log related to sort area.
     */
    public void deleteSortAreaEventLog(String sortAreaCode, String eventStopCode, int eventType) {
        // Deletes the one event for this sort area, stop and type that the DAO finds, if any. It
        // is gated by the same version check as saveSortAreaEventLog.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
         MdmEventLogDao eventLogDB = new MdmEventLogDao(this.getApplicationContext());
         eventLogDB.open();
         MdmEventLogVo eventlog = eventLogDB.getEventLogBySortAreaCodeAndEventType(
                 sortAreaCode, eventStopCode, eventType);

         if (eventlog != null) {
             String id = String.valueOf(eventlog.getId());
             eventLogDB.deleteEventLog(id);
         }
        }
    }

    /** Return a list of packages to create reconciliation events for.
     */
    public List<MdmPackageVo> getPackagesToBeReconciled() {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();

        // Delegates to the package DAO.
        return packageDb.getPackagesToBeReconciled();
    }

    /**
     * Reconcile a sort area.
     *
     * @param sortAreaCode The sort area code to be reconciled.
     * @param packageList The list of packages to be reconciled.
     * @param isUndo Is this undo reconciliation.
     */
    public void reconcileSortArea(String sortAreaCode, List<MdmPackageVo> packageList,
                                  boolean isUndo) {

        displayProgressBar();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        ReconcileSortAreaTaskRequest request = new ReconcileSortAreaTaskRequest();

        request.setSortAreaCode(sortAreaCode);
        request.setDataEntryMethod(dataEntryMethod);
        request.setPkgList(packageList);
        request.setIsUndo(isUndo);
        if (! isUndo) {
            request.setCurrentStop(currentStop);
        }

        executor.execute(new ReconcileSortAreaTask(this , request));
        executor.shutdown();
    }

    /**
     * Disables the scanner and shows a new, non-cancellable dialog each time, replacing the
     * previous reference. hideProgressBar turns the scanner back on.
     */
    public void displayProgressBar() {
        // disable Scanner during background loading
        MdmApplication.getApplicationInstance().disableScanner();

        bgProgressDialog = new ProgressDialog(this);
        bgProgressDialog.setTitle(getString(R.string.updating_data));
        bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // show progress bar (horizontal style)
        bgProgressDialog.setCancelable(false); // Can't be cancel

        bgProgressDialog.setProgress(0); // reset progress bar status
        bgProgressDialog.setMax(100);  // set maximum progress to 100
        bgProgressDialog.setProgressNumberFormat(""); // do not show number
        bgProgressDialog.show();
    }

    /**
     * Determine what event type to log when a package is delivered
     */
    public String getLastScannedEventAtDelivery(MdmPackageVo packageVo) {
        boolean isStagingStop;
        boolean isWarehouse;

        isStagingStop = (currentStopVo != null) && ("1".equals(currentStopVo.getIsStagingStop()));
        isWarehouse = (currentStopVo != null) && ("1".equals(currentStopVo.getIsWarehouse()));

        return isStagingStop ?
                getString(R.string.dropped_off) : (!currentStop.equals(packageVo.getDestinationStop()) && isWarehouse) ?
                getString(R.string.unloaded_at_warehouse) : getString(R.string.delivered);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if(resultCode == RESULT_OK) {
                if(data.getBooleanExtra("is_stop_modified", false)) {
                    getCurrentStop();
                }
            }
        }else if(requestCode == 2000) {
            if(resultCode == RESULT_OK) {
                String taskId = String.valueOf(data.getIntExtra("DriverTaskId", 0));

                String completionMethod = data.getStringExtra("DriverTaskCompletionMethod");

                markDriverTaskAsCompleteByTaskId(taskId);

                if (completionMethod != null && !completionMethod.isEmpty() && completionMethod.equals("2")) {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), data.getStringExtra(
                            "DriverTaskQuantity"), null);
                } else if (completionMethod != null && !completionMethod.isEmpty() && completionMethod.equals("1")) {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), null, data.getIntExtra("DriverTaskActionTaken", 0));
                } else {
                    saveCompletedDriverTaskEvent(currentStop, currentVisitId, String.valueOf(data.getIntExtra("DriverTaskId", 0)), null, null);
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment) {};

     /** Background Task to save end route related events, 35, 38 and 39.
     */
    private static class SaveEndRouteEventsTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<MdmSwipeViewScanActivity> activityRef;

        private final String currentStop;

        SaveEndRouteEventsTask(MdmSwipeViewScanActivity context, final String currentStop) {
            activityRef = new WeakReference<>(context);
            this.currentStop = currentStop;
        }

        @Override
        protected void onPreExecute() {
        };

        @Override
        protected void onPostExecute(Void result) {
        };

        @Override
        protected Void doInBackground(Void... voids) {
            MdmPackageDao packageDao = new MdmPackageDao(activityRef.get().getApplicationContext());
            packageDao.open();
            List<String> validatedStops = new ArrayList<>();
            List<String> validatedDestinationStops = new ArrayList<>();

            if(!MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                return null;
            }

            MdmStopDao stopDao = new MdmStopDao(activityRef.get().getApplicationContext());
            stopDao.open();
            List<MdmStopVo> unvisitedStopList = stopDao.getUnvisitedStops();
            boolean isActiveStop;
            boolean isDynamicStop;
            boolean needReconciliation;
            for (MdmStopVo stopVo : unvisitedStopList) {
                needReconciliation = true;
                isActiveStop = activityRef.get().getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET,
                        false);
                isDynamicStop = activityRef.get().getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC,
                        false);
                // In an active or dynamic runsheet, a stop whose display flag is "0" is skipped
                // unless it still has deliveries or pickups that are not missed. In that case the
                // destinations of its pending pickups are collected. For example, two pickups
                // bound for C and D add both once.
                if ((isActiveStop || isDynamicStop) && stopVo.getIsDisplayStopCard().equals("0")) {
                    if (packageDao.getNumberOfPackagesToDeliverNotMissedByStop(stopVo.getStopCode()) > 0
                            || packageDao.getNumberOfPackagesToPickUpNotMissedByStop(stopVo.getStopCode()) > 0) {
                        List<MdmPackageVo> scheduledPackages = packageDao.getToBePickedUpNotMissedPackagesByStop(stopVo.getStopCode());
                        if (scheduledPackages.size() > 0) {
                            /* Collect the destination stops of the pickups still to be done at this stop. */
                            for (MdmPackageVo scheduledPackage : scheduledPackages) {
                                if (!(scheduledPackage.getDestinationStop() == null || scheduledPackage.getDestinationStop().isEmpty())
                                        && !validatedDestinationStops.contains(scheduledPackage.getDestinationStop())) {
                                    validatedDestinationStops.add(scheduledPackage.getDestinationStop());
                                }
                            }
                        }
                    } else {
                        needReconciliation = false;
                    }
                }

                // The stop the route end was started from gets no unvisited event. Each logged
                // stop is remembered, so destination stops already logged are not logged twice.
                if (needReconciliation && !(activityRef.get().scannedCode.equals(stopVo.getStopCode()))) {
                    activityRef.get().saveStopEvent(MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP, stopVo.getStopCode());
                    if (!validatedStops.contains(stopVo.getStopCode())) {
                        validatedStops.add(stopVo.getStopCode());
                    }
                }
            }
            /* Log the collected destination stops that were not logged above. */
            for (String validatedDestinationStop : validatedDestinationStops) {
                if (!(validatedStops.contains(validatedDestinationStop))) {
                    activityRef.get().saveStopEvent(MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP, validatedDestinationStop);
                }
            }
            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                activityRef.get().requestedPickUps =
                        packageDao.getToBePickedUpPackages();
                activityRef.get().undeliveredPackages =
                        packageDao.getAllToBeDeliveredNotMissedPackages();
                if (activityRef.get().undeliveredPackages != null) {
                    for (MdmPackageVo packageVo : activityRef.get().undeliveredPackages) {
                        // Packages bound for the current stop are left out. A requested pickup not
                        // yet picked up is reported at its current stop, and any other package at
                        // its next stop.
                        if (!currentStop.equals(packageVo.getDestinationStop())) {
                            /* Requested pickups not yet picked up are reported at their current stop, the others at their next stop. */
                            String nextStop;
                            if (packageVo.getIsPickup() == 1
                                    && packageVo.getIsRequested() == 1
                                    && packageVo.getIsPickupCompleted() == 0) {
                                nextStop = packageVo.getCurrentStop();
                            } else {
                                nextStop = packageVo.getNextStop();
                            }
                            activityRef.get().saveReconciliationPackageEvent(38, packageVo.getPackageId(), nextStop);

                        }
                    }
                }
                if (activityRef.get().requestedPickUps != null) {
                    for (MdmPackageVo packageVo : activityRef.get().requestedPickUps) {
                        activityRef.get().saveReconciliationPackageEvent(39, packageVo.getPackageId(), packageVo.getCurrentStop());
                    }
                }
            }
            return null;
        }
    }

}
