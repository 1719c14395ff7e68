package com.jalvovik.mdm.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.MdmSwipeFragmentStatePagerAdapter;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.MdmAdditionalInfoFragment;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmParCountFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmSignatureFragment;
import com.jalvovik.mdm.fragment.MdmSummaryFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.RouteMessagesDialogFragment;
import com.jalvovik.mdm.fragment.StopSummaryFragment;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MdmSwipeViewScanActivity extends MdmBaseActivity implements OnFragmentInteractionListener
{
    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    public static final String SIGNATURE_PATH =
            Environment.getExternalStorageDirectory().toString() + "/ACME/signatures";

    MdmSwipeFragmentStatePagerAdapter mCollectionPagerAdapter;
    CustomViewPager mViewPager;
    public MenuItem acceptMenuItem;
    private MenuItem backMenuItem;
    public boolean isStagingStop;
    public List<MdmSortAreaVo> allSortAreas;
    public List<MdmDriverTaskVo> missedDriverTasks;
    public List<MdmPackageVo> undeliveredPackages;
    public List<MdmPackageVo> requestedPickUps;
    private static final int OFF_SCREEN_PAGE_LIMIT = 4;

    public boolean signatureRequired;
    public boolean nameRequired;
    public boolean badgeRequired;
    private SharedPreferences preferences;

    private static final int SHOW_DATA_CHANGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int STOP_DETAIL_ACTIVITY = 2;
    public static final String IS_STOP_MODIFIED = "is_stop_modified";

    public static final int SHOW_PACKAGE_DETAIL = 1000;
    public static final int SHOW_DRIVER_TASK_DETAIL = 1001;
    public static final int DRIVER_TASK_DETAILS_ACTIVITY = 2000;

    TextView scannedPickedUpPackageCountTextView;
    TextView scannedDeliveredPackageCountTextView;
    TextView swipeScannedStopDescriptionTextView;
    TextView swipeToBeScannedStopDescriptionTextView;
    private String scannedCode;
    private ListView drawerList;
    public DrawerLayout drawerLayout;
    public MdmStopVo currentStopVo;

    private long mLastClickTime = 0;
    public int clickThreshold = 1000;

    private boolean isConnectivitySuccessfulAtThisStop = true;
    private String scannedTruck = "";
    public String currentStop = "";
    public String currentVisitId = "";
    public ArrayList<MdmPackageVo> packageToBeReconciledList;
    public boolean isUndoScanDone = false;
    private String[] drawerMenuTitles;
    private ActionBarDrawerToggle drawerToggle;
    public String currentDestinationGroup = "";
    public String lastScannedPackage = "";
    public boolean stopWarningShown = false;
    public EditText decodedData = null;

    private boolean activityActive = false;
    private boolean endRouteProcess = false;
    private ArrayList<MdmParCountVo> parCountVoList = new ArrayList<>();
    public ArrayList<String> innerSortAreaList;
    public ArrayList<String> innerDeliveredSortAreaList;
    private Toolbar toolbar;
    private PagerTitleStrip pts;
    List<WeakReference<Fragment>> fragmentList = new ArrayList<>();
    public boolean isSyncFromMenu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        this.setContentView(R.layout.activity_mdm_swipe_view_scan);

        toolbar = findViewById(R.id.delivery_toolbar);
        setSupportActionBar(toolbar);

        //For Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, top padding equal to the status bar height keeps toolbar
            // content below the status bar.
            toolbar.setPadding(0,getStatusBarHeight(),0,0);
        }

        FrameLayout targetView = (FrameLayout) this.findViewById(R.id.targetView);
        targetView.setVisibility(View.GONE);

        // Truck source priority: the application's equipment code if non-empty, then the intent
        // extra, otherwise "". scannedTruck is never left null.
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
        // Child 1 of a PagerTitleStrip is the current-page title and is assumed present. The
        // previous and next titles at 0 and 2 are checked before padding.
        View title = pts.getChildAt(1);
        title.setBackgroundResource(R.drawable.pager_title_strip_active);
        title.setPadding(96, 8, 96, 8);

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
        getCurrentStop();

        ArrayList<Fragment> fragments = new ArrayList<>();
        // The end-route process starts the pager on the reconcile page and hides the to-be-scanned
        // counts. Otherwise the pager starts on the package page.
        if (endRouteProcess) {
            fragments.add(MdmReconcileFragment.newInstance(""));
            LinearLayout layout = (LinearLayout) findViewById(R.id.toBeScannedPackagesLayout);
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
            }
            // getCurrentStop() runs first, and this task is handed whatever currentStop holds at
            // this point.
            new SaveEndRouteEventsTask(this, currentStop).execute();
        } else {
            fragments.add(MdmPackageFragment.newInstance(MdmApplication.currentEquipmentCode));
        }

        mCollectionPagerAdapter = new MdmSwipeFragmentStatePagerAdapter(
                this, getSupportFragmentManager(), fragments);

        mViewPager = (CustomViewPager) findViewById(R.id.pager);

        // Keeps up to four pages on each side of the current one alive. The activity-level
        // findViewById calls below can only reach fields inside pages whose views still exist.
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
        mViewPager.setAdapter(mCollectionPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every scroll state change forces portrait, including the start of a drag. Only
                // the signature page relaxes this once the pager is idle, so leaving that page
                // locks the screen back to portrait as soon as the swipe begins.
                MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = mViewPager.getCurrentItem();
                    int totalCount = mCollectionPagerAdapter.getCount();
                    Fragment fragment = mCollectionPagerAdapter.getItem(currentItem);
                    //End of swipe
                    if ((currentItem + 1) == totalCount) {
                        // Both menu items are dereferenced here without a null check, so they must
                        // be assigned before the pager first settles.
                        acceptMenuItem.setIcon(R.drawable.ic_action_accept);
                        if (fragment instanceof MdmSummaryFragment || 
                            fragment instanceof StopSummaryFragment) {
                            acceptMenuItem.setVisible(false);
                        }
                    } else {
                        acceptMenuItem.setIcon(R.drawable.ic_action_forward);
                        acceptMenuItem.setVisible(true);
                    }

                    // The back item appears only past the first page. A currentItem above 0
                    // already implies more than one page.
                    if (totalCount > 1 && currentItem > 0) {
                        backMenuItem.setVisible(true);
                    } else {
                        backMenuItem.setVisible(false);
                    }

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

                        // With a destination group, every unsynchronized stop is copied in turn.
                        // Each field ends up holding the last non-empty value in list order. For
                        // example, if stops A and B both have reference numbers, B's is shown.
                        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
                            for (MdmStopVo stop : getUnsynchronizedStopList()) {
                                // The job field is written only while it is shown. The scan target
                                // above picks jobEditText only when isGreaterThanOrEqualTo931 is
                                // true.
                                if (stop.getJobNumber() != null && !stop.getJobNumber().isEmpty() && findViewById(R.id.jobEditText).getVisibility() == View.VISIBLE) {
                                    ((EditText) findViewById(R.id.jobEditText)).setText(stop.getJobNumber());
                                }
                                if (stop.getReferenceNumber() != null && !stop.getReferenceNumber().isEmpty()) {
                                    ((EditText) findViewById(R.id.referenceEditText)).setText(stop.getReferenceNumber());
                                }
                                // Fields are only overwritten when the stop has a value, except
                                // for weight, which is always written.
                                if (!String.valueOf(stop.getWeight()).isEmpty()) {
                                    // A weight of exactly 0.0 is shown as an empty field rather
                                    // than "0.0", so the field reads as not entered.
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
                            if (findViewById(R.id.jobEditText).getVisibility() == View.VISIBLE) {
                                ((EditText) findViewById(R.id.jobEditText)).setText(currentStopVo.getJobNumber());
                            }
                            ((EditText) findViewById(R.id.referenceEditText)).setText(currentStopVo.getReferenceNumber());
                            // Same rule as the grouped case: a zero weight leaves the field empty.
                            if (currentStopVo.getWeight() == 0.0) {
                                ((EditText) findViewById(R.id.weightEditText)).setText("");
                            } else {
                                ((EditText) findViewById(R.id.weightEditText)).setText(String.valueOf(currentStopVo.getWeight()));
                            }
                            ((EditText) findViewById(R.id.commentsEditText)).setText(currentStopVo.getComments());
                        }
                    } else if (fragment instanceof MdmSignatureFragment && (signatureRequired || badgeRequired)) {
                        // The signature page allows rotation only when a signature or badge is
                        // required. Emulators get UNSPECIFIED instead of SENSOR.
                        if (isEmulator()) {
                            MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } else {
                            MdmSwipeViewScanActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                        setTitle(R.string.scan_package);
                        // The employee field is the preferred scan target. The name field is used
                        // when the employee field is not visible.
                        decodedData = (EditText) findViewById(R.id.employeeEditText);
                        if (decodedData.getVisibility() != View.VISIBLE) {
                            decodedData = (EditText) findViewById(R.id.nameEditText);
                        }
                        setScannedPackageCounts();
                        findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.GONE);
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.scannedPackagesLayout).setVisibility(View.VISIBLE);

                        if (currentDestinationGroup != null && !currentDestinationGroup.isEmpty()) {
                            for (MdmStopVo stop : getUnsynchronizedStopList()) {
                                // As on the additional-info page, the last unsynchronized stop
                                // with a non-empty customer code or name wins.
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
                        setTitle(R.string.scan_package);
                        // The reconcile page shows the scheduled and scanned bars and takes scans
                        // in its own field.
                        showScheduledAndScannedBars(true);
                        decodedData = (EditText) findViewById(R.id.reconcileScanEditText);
                    } else if (fragment instanceof MdmPackageFragment) {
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
                        // The fragment's view is null until it has been created. The keyboard is
                        // hidden only when a window token is available, since summary pages take
                        // no typed input.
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
                        // Any other page scans into scanEditText. The title asks for a stop until
                        // currentStop is non-empty.
                        decodedData = (EditText) findViewById(R.id.scanEditText);
                        if (currentStop != null && !currentStop.isEmpty()) {
                            setTitle(R.string.scan_package);
                            findViewById(R.id.swipeToBeScannedRelativeLayout).setVisibility(View.VISIBLE);
                        } else {
                            setTitle(R.string.scan_stop);
                        }
                        findViewById(R.id.swipeScannedRelativeLayout).setVisibility(View.GONE);
                    }

                    // Runs after the page-specific branch, so during the end-route process both
                    // count layouts stay hidden even where that branch made them visible.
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
                    // Focus goes to the field chosen above, so the next typed or scanned input
                    // lands there. When no branch set a field, the previous target keeps focus.
                    if (decodedData != null) {
                        decodedData.requestFocus();
                    }
                }
            }
        });

        // Portrait is forced only when nothing else has requested an orientation, so an
        // orientation set earlier is left alone.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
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
                        // The message is read again on each click, so the dialog shows the value
                        // stored at click time, not at setup.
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

        buildDrawerNavigation();
    }

}
