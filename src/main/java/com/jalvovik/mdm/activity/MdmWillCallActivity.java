/*
 * Runs the will-call screen for one stop. It is a two-page swipe view: on the first page the
 * courier scans packages for the stop named by the launching intent's "stop_code" extra, and on
 * the second a recipient name and signature are captured. processPackage checks a scanned tracking
 * number against the event log and the package table. It marks a matching package delivered
 * through the view model, logs an event and refreshes the package list. completeWillCall validates
 * the signature page, writes the signature image and hands a request to a background save task;
 * onSyncTaskComplete then leaves the screen once no unsynchronized event logs remain. A navigation
 * drawer, toolbar menu items and orientation rules frame the pages, and onResume closes the screen
 * when the logged-in user or roles change.
 */
package com.jalvovik.mdm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmWillCallPackageAdapter;
import com.jalvovik.mdm.adapter.MdmWillCallPagerAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.fragment.MdmWillCallPackageFragment;
import com.jalvovik.mdm.fragment.MdmWillCallSignatureFragment;
import com.jalvovik.mdm.fragment.OnFragmentInteractionListener;
import com.jalvovik.mdm.fragment.WarningDialogFragment;
import com.jalvovik.mdm.fragment.WillCallPackageDetailPickerDialogFragment;
import com.jalvovik.mdm.task.SaveWillCallEventDataTask;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.view.CustomViewPager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MdmWillCallActivity extends MdmBaseActivity implements OnFragmentInteractionListener {

    public static final int SHOW_PACKAGE_DETAIL = 1000;
    /**
     * Signature images are written under this external-storage directory. completeWillCall appends
     * the stop code, a dash, the current epoch milliseconds and ".png", so stop "A12" at 123456 ms
     * gives ".../signatures/A12-123456.png".
     */
    public static final String SIGNATURE_PATH = Environment.getExternalStorageDirectory().toString() + "/JALVOVIK" + "/signatures";
    public MdmWillCallViewModel mViewModel;
    /**
     * Reset to false each time showLastScanned displays a scanned package.
     */
    public boolean stopWarningShown = false;
    public MdmWillCallStopVo currentStopVo;
    /**
     * Trimmed stop code from the launching intent. Every view model query, event and save request
     * in this class is keyed by it.
     */
    public String currentStop;

    /**
     * Read from the R.bool.isTab resource; when true, the signature page keeps the portrait lock
     * instead of allowing rotation.
     */
    public boolean tabletSize;

    /**
     * Tracking number most recently delivered or undone; showLastScanned hides its panel while
     * this is null or empty.
     */
    public String lastScannedPackage;

    /**
     * Holds the two pages built in onCreate, package page at index 0 and signature page at index
     * 1; the pager's current item indexes into it.
     */
    MdmWillCallPagerAdapter mCollectionPagerAdapter;
    CustomViewPager mViewPager;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] drawerMenuTitles;
    /**
     * Set true in onCreate and onResume and false in onPause, mirroring whether the screen is in
     * the foreground.
     */
    private boolean activityActive;
    /**
     * Both menu items are assigned in onCreateOptionsMenu and again in onPrepareOptionsMenu. The
     * page-change listener dereferences them, so it depends on the menu having been created before
     * a swipe settles.
     */
    private MenuItem backMenuItem;
    private MenuItem acceptMenuItem;
    private PagerTitleStrip pts;
    private Toolbar toolbar;

    // Used to capture the scanner output.
    public EditText decodedData;
    /**
     * Weak references let attached fragments be collected without this list keeping them alive;
     * getActiveFragments skips cleared entries.
     */
    private List<WeakReference<Fragment>> fragmentList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdm_will_call);
        // Initialize ViewModel
        mViewModel = ViewModelProviders.of(this).get(MdmWillCallViewModel.class);

        toolbar = findViewById(R.id.will_call_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_will_call_light);
        // If running on Android 5.0 lines, padding for non Transparent StatusBar is needed
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // Must run before onPostCreate, which calls drawerToggle.syncState() on the toggle created
        // here.
        buildDrawerNavigation( );
        activityActive = true;

        tabletSize = getResources().getBoolean(R.bool.isTab);
        Intent intent = getIntent();
        currentStop = intent.getStringExtra("stop_code").trim();
        saveStringPreferences("appCurrentWillCallStop", currentStop);

        pts  = (PagerTitleStrip) findViewById(R.id.pager_title_strip);
        pts.setVisibility(View.VISIBLE);
        // Page order matters: the back and forward menu steps and the accept icon choice compare
        // the current position with the page count.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(MdmWillCallPackageFragment.newInstance(""));
        fragments.add(MdmWillCallSignatureFragment.newInstance(""));
        mCollectionPagerAdapter = new MdmWillCallPagerAdapter(this, getSupportFragmentManager(), fragments);

        mViewPager = findViewById(R.id.pager);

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
                // Every scroll state change first locks portrait. Only when the signature page
                // settles on a phone is rotation loosened (unspecified on an emulator,
                // sensor-driven otherwise), so the package page always stays portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Dragging and settling states stop after the orientation lock; menu, title and
                // focus updates happen only once the page is idle.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int pos = mViewPager.getCurrentItem();
                    Fragment focusFragment = mCollectionPagerAdapter.getItem(pos);

                    // Both menu items are reset to forward and back and made visible before the
                    // signature page hides the accept item.
                    acceptMenuItem.setIcon(R.drawable.ic_action_forward);
                    acceptMenuItem.setVisible(true);
                    backMenuItem.setIcon(R.drawable.ic_action_back);
                    backMenuItem.setVisible(true);
                    if (focusFragment instanceof MdmWillCallSignatureFragment) {
                        if (!tabletSize) {
                            if (isEmulator()) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                        setTitle(R.string.scan_package);
                        decodedData = findViewById(R.id.employeeEditText);
                        acceptMenuItem.setVisible(false);
                    } else if (focusFragment instanceof MdmWillCallPackageFragment) {
                        setTitle(R.string.scan_package);
                        decodedData = findViewById(R.id.scanEditText);
                    }
                    // findViewById returns null while the page's view is not yet inflated, so
                    // focus is requested only when the field exists.
                    if (decodedData != null) {
                        decodedData.requestFocus();
                    }
                }
            }
        });
        // The default orientation is a device specific attribute.
        // We have to force the layout to be portrait at least in the beginning.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
	}

    @Override
    public void onStart() {
        super.onStart();
        // Records "OnWillCall" as the last user state on every start, including returns from other
        // screens.
        saveStringPreferences("LastUserState", "OnWillCall");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the application-wide EXIT_APP flag is set, the base class's finishActivity is
        // called; the rest of onResume still runs afterwards.
        if (MdmApplication.EXIT_APP) {
            super.finishActivity(this);
        }

        String userName = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        String previousUserName = getStringPreferences("previous_logged_in_user", "");
        String userRoles = getStringPreferences("user_roles", "");
        String previousUserRoles = getStringPreferences("previous_user_roles", "");

        // A mismatch in either value stores the new pair, resets recovery, returns RESULT_CANCELED
        // with the original intent and finishes. The stored values default to "", so the first
        // resume with a non-empty user such as "ann" already takes this branch.
        if (!userName.equals(previousUserName) || !userRoles.equals(previousUserRoles)) {
            saveStringPreferences("previous_logged_in_user", userName);
            saveStringPreferences("previous_user_roles", userRoles);

            resetRecovery();

            setResult(RESULT_CANCELED, getIntent());

            finish();
        }


        // Still set after a finish() above, because onResume continues to its end.
        activityActive = true;
        MdmApplication.applicationVisible = true;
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
    public void onBackPressed() {
        // When packages were picked up at this stop, leaving needs confirmation. OK deletes the
        // stop event, then only closes the drawer if it is open, otherwise exits with RESULT_OK.
        // Cancel and tapping outside leave everything as is.
        if (mViewModel.isAnyPackagesPickedUp(currentStop)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.delivery_not_complete) + getString(R.string.want_continue));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.dismiss();
                    mViewModel.deleteStopEvent(currentStop);
					// close drawer if it is open
					if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
						drawerLayout.closeDrawer(GravityCompat.START);
					} else {
						exitActivity();
					}
                }
            });

            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing to do
                }
            });

            Dialog errorDialog = builder.create();
            errorDialog.setCancelable(true);
            errorDialog.show();
        } else {
            exitActivity();
        }
    }

    /**
     * Common exit path: resets recovery state, returns RESULT_OK with an empty intent and
     * finishes. It is reached from back with nothing picked up, from completeWillCall with nothing
     * picked up, and after a finished sync.
     */
    private void exitActivity() {
        resetRecovery();
        setResult(RESULT_OK, new Intent());
        finish();
    }


    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Back item visibility follows this preference, defaulting to shown.
        boolean isMenuShown = getBoolPreferences("SaveMainMenuDisplayFlag-IsMenuShown", true);

        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        backMenuItem = menu.findItem(R.id.action_back);
        backMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        backMenuItem.setVisible(true);
        if (isMenuShown) {
            backMenuItem.setVisible(true);
        }
        else {
            backMenuItem.setVisible(false);
        }
        acceptMenuItem = menu.findItem(R.id.action_accept);
        acceptMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // With two pages, position 0 gives 0 + 1 < 2 and a forward icon, and position 1 gives the
        // accept icon. The item is forced visible only when the stop code is non-empty; otherwise
        // it keeps its previous visibility.
        int pos = mViewPager.getCurrentItem();
        int count = mCollectionPagerAdapter.getCount();
        if (!("".equals(currentStop))){
            acceptMenuItem.setVisible(true);
        }
        // Set proper icon for accept menu item
        if (pos + 1 < count)
            acceptMenuItem.setIcon(R.drawable.ic_action_forward);
        else
            acceptMenuItem.setIcon(R.drawable.ic_action_accept);
        // Re-fetches the toolbar and reapplies the logo on each menu preparation, including those
        // triggered by drawer open and close.
        toolbar = (Toolbar) findViewById(R.id.will_call_toolbar);
        toolbar.setLogo(R.drawable.ic_will_call_light);
        return super.onPrepareOptionsMenu(menu);
    }

    /** Called when a menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Accept advances one page unless the focused page shows a field error. Back on the
        // package page acts like the system back key, and on later pages moves one page left.
        // Every item is then offered to the drawer toggle (home button) and to the base class, and
        // counts as handled if either consumes it.
        boolean result = false;
        int id = item.getItemId();
        int pos = mViewPager.getCurrentItem();
        int count = mCollectionPagerAdapter.getCount();
        Fragment focusFragment = mCollectionPagerAdapter.getItem(pos);

        if (id == R.id.action_accept) {
            if (hasValidationError(focusFragment)) {
                // Leaves without changing pages while a field error is shown, returning only the
                // base class's result.
                return super.onOptionsItemSelected(item);
            }
            if (pos + 1 < count) {
                mViewPager.setCurrentItem(pos + 1);
            }
        } else if (id == R.id.action_back) {
            if (focusFragment instanceof MdmWillCallPackageFragment) {
                onBackPressed();
            } else {
                mViewPager.setCurrentItem(pos - 1);
            }
        }
        if (drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the setError state of the focused page's fields: scanEditText on the package page,
     * employee or name field on the signature page. A field absent from the view hierarchy counts
     * as no error, and any other fragment type gives false.
     */
    private boolean hasValidationError(Fragment focusFragment) {
        boolean hasError = false;

        if (focusFragment instanceof MdmWillCallPackageFragment) {
            EditText packageIdEt = (EditText) findViewById(R.id.scanEditText);
            if (packageIdEt != null && packageIdEt.getError() != null)
                hasError = true;
        } else if (focusFragment instanceof MdmWillCallSignatureFragment) {
            EditText employeeIdEt = (EditText) findViewById(R.id.employeeEditText);
            EditText nameIdEt = (EditText) findViewById(R.id.nameEditText);

            if ((employeeIdEt != null && employeeIdEt.getError() != null) ||
                    (nameIdEt != null && nameIdEt.getError() != null))
                hasError = true;
        }
        return hasError;
    }

    /** Called when loading menu items in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the swipe-view menu and turns off logo and home display on the action bar;
        // returning true makes the menu show.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_mdm_swipe_view_scan, menu);
        backMenuItem = menu.findItem(R.id.action_back);
        acceptMenuItem = menu.findItem(R.id.action_accept);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggles state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /** Called when the device configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Acts only while the signature page is current. Landscape gives full-screen signing:
        // name, employee and done views, the title strip and the toolbar are hidden, swiping is
        // disabled and the drawer is locked closed. Portrait shows the name field, done button,
        // strip and toolbar again and unlocks swiping and the drawer.
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
        int pos = mViewPager.getCurrentItem();
        Fragment focusFragment = mCollectionPagerAdapter.getItem(pos);
        if (focusFragment instanceof MdmWillCallSignatureFragment) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((MdmWillCallSignatureFragment) focusFragment).onLandscapeMode();
                findViewById(R.id.nameEditText).setVisibility(View.GONE);
                findViewById(R.id.employeeEditText).setVisibility(View.GONE);
                this.findViewById(R.id.doneButton).setVisibility( View.GONE);
                pts.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                setSwipeable(false);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.syncState();
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((MdmWillCallSignatureFragment) focusFragment).onPortraitMode();
                findViewById(R.id.nameEditText).setVisibility(View.VISIBLE);
                this.findViewById(R.id.doneButton).setVisibility( View.VISIBLE);
                pts.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                setSwipeable(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.syncState();
            }
        }
    }

    /**
     * Setup the drawer menu navigation with the app icon and navigation list.
     */
    private void buildDrawerNavigation()
    {
        // Titles from R.array.loading_drawer_menu are paired by index with three icons, so that
        // array may hold at most three entries or icons[i] throws ArrayIndexOutOfBoundsException.
        // selectItem dispatches on the icon id rather than the position, so titles and icons must
        // stay in matching order.
        drawerMenuTitles = getResources().getStringArray(R.array.loading_drawer_menu);
        drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        drawerList = (ListView) findViewById( R.id.left_drawer );
        //inflating nav_header layout
        View navHeader = getLayoutInflater().inflate(R.layout.nav_header, null);
        // Gives the header its own empty click handler, so tapping it does nothing.
        navHeader.setOnClickListener(new View.OnClickListener(){
            //User clicked on nav_header .
            public void onClick(final View v) {
            }
        });
        //User name
        TextView userName = navHeader.findViewById(R.id.txt_userName);
        // The header shows the user name last saved at login, or an empty string if none.
        String lastUser = getStringPreferences("SaveLastUserToLogIn-UserName", "");
        userName.setText(lastUser);
        drawerList.addHeaderView(navHeader);
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Create icon/text list items.
        List<RowItem> rowItems;
        rowItems = new ArrayList<>(drawerMenuTitles.length);
        int icons[] = { R.drawable.remove_icon, R.drawable.bluetooth_icon, R.drawable.info_icon};
        for (int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem item = new RowItem();
            item.setTitle(drawerMenuTitles[i]);
            item.setImageId(icons[i]);
            rowItems.add(item);
        }
        // set the menu list
        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, rowItems);
        drawerList.setAdapter(adapter);
        // set the click listener for the menu list
        drawerList.setOnItemClickListener(new MdmWillCallActivity.DrawerItemClickListener());
        // enable ActionBar app icon to behave as action to toggle nav drawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
            }
            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        if (getActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

        }

        if(drawerToggle != null){
            drawerToggle.syncState();
        }
    }

    /**
     * Adapter class to listen for navigation menu item clicks.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id)
        {
                selectItem( position, parent );
        }
    }

    /**
     * Delegates to CustomViewPager; onConfigurationChanged turns swiping off for landscape signing
     * and back on for portrait.
     */
    public void setSwipeable(boolean swipeable) {
        mViewPager.setSwipeable(swipeable);
    }
    /**
     * Handles the selection of a drawer menu item and closes the drawer.
     * @param position The item menu position.
     */
    private void selectItem( int position, AdapterView<?> parent) {
        if (parent != null) {
            RowItem item = (RowItem) parent.getAdapter().getItem(position);
            if (R.drawable.bluetooth_icon == item.getImageId()) {
                super.showBluetoothScanners();
            } else if (R.drawable.info_icon == item.getImageId()) {
                Intent aboutIntent = new Intent(this, MdmAboutActivity.class);
                startActivity(aboutIntent);
            } else if (R.drawable.remove_icon == item.getImageId()) {
                logoffAccount();
            }
        }

        drawerList.setItemChecked(position, false);
        drawerLayout.closeDrawer(drawerList);
    }
    
    /**
     * Delegates to the view model's lookup for the given tracking number.
     */
    public String getLastScanned(String trackingNumber) {
        return mViewModel.getLastScanned(trackingNumber);
    }

    /**
     * Hiding uses INVISIBLE, so the panel keeps its layout space. When shown, the record is
     * resolved in one of two ways. If MdmVersionUtil.isGreaterThan921() holds and the code is a
     * sort area, the first package of that area at this stop is used; an outer area falls back to
     * its inner areas in iteration order until one yields a package. Otherwise the view model
     * looks up the package itself.
     */
    public void showLastScanned(boolean showLastScanned) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.lastScannedRelativeLayout);
        if (!showLastScanned || lastScannedPackage == null || lastScannedPackage.isEmpty()) {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            TextView lastScannedTrackingNumberTextView = (TextView) findViewById(R.id.lastScannedTrackingNumberTextView);
            lastScannedTrackingNumberTextView.setText(lastScannedPackage);
            ImageView lastScannedImage = (ImageView) findViewById(R.id.lastScannedImageView);
            MdmPackageVo packageVo;
            if (MdmVersionUtil.isGreaterThan921() && isSortAreaCode(lastScannedPackage)) {
                packageVo = getFirstPackageFromSortArea(lastScannedPackage, currentStop);
                if (packageVo == null && isOuterSortAreaCode(lastScannedPackage)) {
                    Iterator<String> iterator = getAllInnerSortAreas(lastScannedPackage).iterator();
                    while (iterator.hasNext() && packageVo == null) {
                        String innerSortArea = iterator.next();
                        packageVo = getFirstPackageFromSortArea(innerSortArea, currentStop);
                    }
                }
            } else {
                packageVo = mViewModel.getPackageVo(lastScannedPackage);
            }

            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }

            stopWarningShown = false;
        }
    }

    /**
     * Returns false only when an error message was shown. A package already delivered or picked up
     * in the current visits opens the action picker. An unknown package is an error. A package
     * whose pickup is completed opens the picker if its destination matches this stop, ignoring
     * case, and otherwise reports the stop it went to. An uncompleted package with a matching
     * destination is delivered; for example, stop "S1" with destination "s1" and pickup flag 0
     * takes that path.
     */
    public boolean processPackage(Fragment focusFragment, String trackingNumber, int eventTypeId) {
        boolean result = true;
        if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInCurrentVisits(getApplicationContext(),currentStop,trackingNumber)) {
            showPackageDetailPicker(trackingNumber,false);
        } else {
            MdmPackageDao mdmPackageDao = new MdmPackageDao(getApplicationContext());
            mdmPackageDao.open();
            MdmPackageVo packageVo = mdmPackageDao.getPackage(trackingNumber);

            if (packageVo != null) {
                if (packageVo.getIsPickupCompleted() != 0) {
                    if (currentStop.equalsIgnoreCase(packageVo.getDestinationStop())) {
                        showPackageDetailPicker(trackingNumber,false);
                    } else {
                        showErrorMessage(String.format(getString(R.string.package_delivered_to_1), packageVo.getCurrentStop()), "Do Not Process Scanner");
                        result = false;
                    }
                } else {
                    if (packageVo.getDestinationStop().equalsIgnoreCase(currentStop)) {
                        mViewModel.setPackageAsDelivered(trackingNumber, eventTypeId, currentStop);
                        // Logs event type 11 with no visit id; savePackageEvent fills in the
                        // signature name from the name field, if present.
                        savePackageEvent(11, packageVo.getPackageId(), trackingNumber, currentStop, null);
                        lastScannedPackage = trackingNumber;
                        showLastScanned(true);

                        // Posts to the main looper so the scanner comes back 300 ms after the
                        // delivery has been recorded.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed( new Runnable() {
                            public void run() {
                                MdmApplication.getApplicationInstance().enableScanner();
                            }
                        }, 300);


                        // The caller must pass the package page fragment here, since it is cast
                        // without a check before its list is refreshed.
                        MdmWillCallPackageFragment willCallPackageFragment = (MdmWillCallPackageFragment) focusFragment;
                        RecyclerView.Adapter packageAdapter = willCallPackageFragment.getAdapter();
                        List<MdmPackageVo> willCallPackages = mViewModel.getThisStopPackagesList(currentStop);
                        ((MdmWillCallPackageAdapter) packageAdapter).setDataset(willCallPackages);
                        packageAdapter.notifyDataSetChanged();
                    } else {
                        showErrorMessage(getString(R.string.destination_stop_not_current_stop), "Do Not Process Scanner");
                        result = false;
                    }
                }
            } else {
                showErrorMessage(getString(R.string.destination_stop_not_current_stop), "Do Not Process Scanner");
                result = false;
            }
        }
        return result;
    }

    /**
     * Undoes the delivery of the given package with both flags false.
     */
    public void undoLastAction(String trackingNumber) {
        boolean clearEventLog = false;
        boolean performSync = false;
        processUndoPackage(trackingNumber, clearEventLog, performSync);
    }

    /**
     * Reverses the delivery through the view model, then refreshes the list with the last-scanned
     * panel hidden.
     */
    public void processUndoPackage(String trackingNumber, boolean clearEventLog, boolean performSync){
        mViewModel.undoPackageDelivery(trackingNumber, currentStop);
        updateUiAfterPickupOrDeliverAgain(trackingNumber, false);
    }

    /**
     * Shows the action picker through the platform fragment manager. If the focused page is a
     * reconcile fragment, the fragment at index 0 also gets its last-scan view updated with this
     * package.
     */
    public void showPackageDetailPicker(String packageId, boolean isRelayLoading){
        WillCallPackageDetailPickerDialogFragment packageDetailPicker =
                WillCallPackageDetailPickerDialogFragment.newInstance(getString(R.string.select_action), packageId, isRelayLoading, currentStop);

        packageDetailPicker.show(getFragmentManager(), "packageDetailPickerDialog");

        // Update Picked Up Packages Tab
        boolean showLastScanned = true;
        int pos = mViewPager.getCurrentItem();
        Fragment focusFragment = mCollectionPagerAdapter.getItem(pos);
        if (focusFragment instanceof MdmReconcileFragment) {
            ((MdmReconcileFragment) mCollectionPagerAdapter.getItem(0)).setLastScanView(showLastScanned, packageId);
        }
    }

    /**
     * Wrapped in runOnUiThread so it can be called off the main thread. The displayed page is cast
     * to the package fragment, so it must be current when this runs.
     */
    private void updateUiAfterPickupOrDeliverAgain(final String trackingNumber, final boolean showLastScanned) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastScannedPackage = trackingNumber;
                showLastScanned(showLastScanned);

                int pos = mViewPager.getCurrentItem();
                Fragment displayedFragment = mCollectionPagerAdapter.getItem(pos);
                List<MdmPackageVo> willCallPackages = mViewModel.getThisStopPackagesList(currentStop);

                MdmWillCallPackageFragment packageFragment = ((MdmWillCallPackageFragment) displayedFragment);
                RecyclerView.Adapter packageAdapter = packageFragment.getAdapter();
                ((MdmWillCallPackageAdapter) packageAdapter).setDataset(willCallPackages);
                packageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The signature name comes from the name field when it exists, else "". The assembled event
     * log is handed to the base class to store; the stop parameter shadows the field of the same
     * name.
     */
    public void savePackageEvent(int packageEventType, String packageId, String trackingNumber, String currentStop, String visitId) {
        String signatureName;
        TextView nameTextView = (TextView) findViewById(R.id.nameEditText);
        if (nameTextView != null && nameTextView.getText() != null) {
            signatureName = nameTextView.getText().toString();
        } else {
            signatureName = "";
        }
        MdmEventLogVo eventLogVo = new MdmEventLogVo();
        eventLogVo.setEventType(packageEventType);
        eventLogVo.setEventStop(currentStop);
        eventLogVo.setPackageId(packageId);
        eventLogVo.setEventTrackingNumber(trackingNumber);
        eventLogVo.setSignatureName(signatureName);
        eventLogVo.setVisitId(visitId);
        super.savePackageEvent(eventLogVo);
    }

    /**
     * Invoked with the tapped view. With nothing picked up it simply exits. Otherwise it disables
     * the scanner and finds the signature page. When unpicked packages remain, it continues only
     * after the warning dialog is confirmed. Both paths then require a name and signature if any
     * package was picked up, write a non-empty signature to a file, and start saveEventData.
     */
    public void completeWillCall(View view) {
        boolean isAnyPackagePickedUp = mViewModel.getNumberOfPickedUpPkgs(currentStop) != 0;
        if (isAnyPackagePickedUp) {
            MdmApplication.getApplicationInstance().disableScanner();
            boolean proceed = false;
            MdmWillCallSignatureFragment focusFragment = null;
            int stepPosition = -1;
            int count = mCollectionPagerAdapter.getCount();

            // Get Signature information
            for (int i = 0; i < count; i++) {
                if ((mCollectionPagerAdapter.getItem(i)) instanceof MdmWillCallSignatureFragment) {
                    focusFragment = (MdmWillCallSignatureFragment) mCollectionPagerAdapter.getItem(i);
                    stepPosition = i;
                    break;
                }
            }
            final EditText nameEditText = (EditText) findViewById(R.id.nameEditText);

            // A non-zero count of unpicked packages at this stop routes completion through the
            // confirmation dialog.
            final boolean anyPkgsUnPickedUpThisStop = (mViewModel.getNumberOfUnPickedUpPackages(currentStop) != 0);
            if (anyPkgsUnPickedUpThisStop) {
                String message = getString(R.string.package_not_complete) + " " +
                        getString(R.string.want_leave_stop);
                final WarningDialogFragment warningDialog = WarningDialogFragment.newInstance(message);

                // Signature location
                final MdmWillCallSignatureFragment finalFocusFragment = focusFragment;
                final int finalStepPosition = stepPosition;
                warningDialog.setDialogResult(new WarningDialogFragment.DialogResult() {
                    @Override
                    public void processResult(boolean doIT) {
                        if (doIT) {
                            boolean process = false;
                            String imagePath = "";
                            if (finalFocusFragment != null) {
                                final boolean isAnyPkgsPickedUp = mViewModel.isAnyPkgsPickedUp(currentStop);
                                boolean isNameEmpty = nameEditText.getText().toString().isEmpty();
                                boolean isSignatureEmpty = finalFocusFragment.isSignatureEmpty();
                                if ((isAnyPkgsPickedUp) && (isNameEmpty || isSignatureEmpty)) {
                                    String msg = getString(R.string.nameAndSigRequired);
                                    showErrorMessage(msg, "Do Not Process Scanner");
                                    // The index stays -1 when no signature page was found;
                                    // otherwise the pager jumps there so the user can fix the
                                    // missing input.
                                    if (finalStepPosition > -1) {
                                        mViewPager.setCurrentItem(finalStepPosition);
                                        mCollectionPagerAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (!finalFocusFragment.isSignatureEmpty()) {
                                        // The file name combines the stop code and the current
                                        // time in milliseconds, so repeated completions at one
                                        // stop get distinct files.
                                        String timeStamp = currentStop + "-" +  Calendar.getInstance().getTimeInMillis() + ".png";
                                        try {
                                            finalFocusFragment.saveSignature(SIGNATURE_PATH, timeStamp);
                                            process = true;
                                        } catch (IOException e) {
                                            // A failed write shows the exception message, and
                                            // process stays false, so nothing is sent.
                                            showErrorMessage(e.getMessage(), "Do Not Process Scanner");
                                        }
                                        imagePath = SIGNATURE_PATH + "/" + timeStamp;
                                    } else {
                                        process = true;
                                    }
                                }
                            } else
                                process = true;

                            if (process) {
                                final String signatureName = nameEditText != null ? nameEditText.getText().toString() : null;
                                saveEventData(true, imagePath, signatureName);
                            }
                        }
                    }
                });

                // Shown through the platform fragment manager; the save only starts from the
                // callback above.
                warningDialog.show(getFragmentManager(), "warningDialog");

            } else { //No Unpicked Up Packages.
                String imagePath = "";

                if (focusFragment != null) {
                    boolean isAnyPkgsPickedUp = mViewModel.isAnyPkgsPickedUp(currentStop);
                    boolean isNameEmpty = nameEditText.getText().toString().isEmpty();
                    boolean isSignatureEmpty = focusFragment.isSignatureEmpty();
                    if ((isAnyPkgsPickedUp) && (isNameEmpty || isSignatureEmpty)) {
                        String msg = getString(R.string.nameAndSigRequired);
                        showErrorMessage(msg, "Do Not Process Scanner");
                        if (stepPosition > -1) {
                            mViewPager.setCurrentItem(stepPosition);
                            mCollectionPagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!focusFragment.isSignatureEmpty()) {
                            // Same naming scheme as the dialog path: stop code, dash, epoch
                            // milliseconds, ".png".
                            String timeStamp = currentStop + "-" + Calendar.getInstance().getTimeInMillis() + ".png";
                            try {
                                focusFragment.saveSignature(SIGNATURE_PATH, timeStamp);
                                proceed = true;
                            } catch (IOException e) {
                                // On a failed write, proceed stays false and no save request is
                                // sent.
                                showErrorMessage(e.getMessage(), "Do Not Process Scanner");
                            }
                            imagePath = SIGNATURE_PATH + "/" + timeStamp;
                        } else {
                            proceed = true;
                        }
                    }
                } else
                    proceed = true;

                if (proceed) {
                    final String signatureName = nameEditText != null ? nameEditText.getText().toString() : null;
                    saveEventData(true, imagePath, signatureName);
                }
            }
        } else {
            exitActivity();
        }
    }

    /**
     * After the base class handles the result, a synchronize response with zero or fewer
     * unsynchronized event logs exits the screen. clearEventLogs still runs after exitActivity,
     * because finish() does not stop this method.
     */
    @Override
    public void onSyncTaskComplete(Object result) {
        super.onSyncTaskComplete(result);
        if (result instanceof SynchronizeDataTaskResponse) {
            if (getNotSynchronizedEventLogsCount() <= 0) {
                exitActivity();
                mViewModel.clearEventLogs();
            }
        }
    }

    /**
     * Needs a network connection or demo mode; otherwise an error is shown and nothing is queued.
     * The progress dialog goes into the base class's bgProgressDialog field, on a 0 to 100 scale
     * with the numeric label blanked. The request carries the stop code, image path and this
     * stop's event logs, plus the signature name when it is not null.
     */
    public void saveEventData(boolean showProgressDialog, String imagePath, String signatureName) {
        if (haveNetworkConnection() || isDemoMode()) {
            if (showProgressDialog) {
                bgProgressDialog = new ProgressDialog(this);
                bgProgressDialog.setTitle(getString(R.string.updating_data));
                bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                bgProgressDialog.setCancelable(false);
                bgProgressDialog.setProgress(0);
                bgProgressDialog.setMax(100);
                bgProgressDialog.setProgressNumberFormat("");
                bgProgressDialog.show();
            }

            // A new single-thread executor per call. shutdown() lets the queued task finish and
            // then releases the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();

            SaveEventDataTaskRequest execCompleteWillCallRequest = new SaveEventDataTaskRequest();
            execCompleteWillCallRequest.setCurrentStopCode(currentStop);
            execCompleteWillCallRequest.setImagePath(imagePath);
            execCompleteWillCallRequest.setPackageEventLogsCreatedAtThisStop(mViewModel.getPackageEventLogsCreatedAtThisStop(currentStop));
            if (signatureName != null) {
                execCompleteWillCallRequest.setSignatureName(signatureName);
            }
            executor.execute(new SaveWillCallEventDataTask(this, execCompleteWillCallRequest));
            executor.shutdown();
        } else {
            showErrorMessage(getString(R.string.no_response), "Do Not Process Scanner");
        }
    }

    /**
     * Invoked with the tapped view; it only clears when the signature page is current.
     */
    public void clearSignature(View view) {
        int pos = mViewPager.getCurrentItem();
        Fragment focusFragment = mCollectionPagerAdapter.getItem(pos);
        if (focusFragment instanceof MdmWillCallSignatureFragment) {
            ((MdmWillCallSignatureFragment) focusFragment).clearSignature(view);
        }
    }

    public MdmPackageVo getPackageVo(String packageId) {
         return mViewModel.getPackageVo(packageId);
    }

    /**
     * Keeps weak references to the attached fragments so that the visible ones can be listed.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attach adds an entry and none are removed here, so the list can hold references
        // whose fragments have been collected.
        fragmentList.add(new WeakReference<>(fragment));
    }

    /**
     * Returns attached fragments that are still referenced and currently visible, in attach order.
     */
    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<>();
        for (WeakReference<Fragment> ref : fragmentList) {
            Fragment f = ref.get();
            if (f != null && f.isVisible()) {
                ret.add(f);
            }
        }
        return ret;
    }

    @Override
    public void onFragmentInteraction(Fragment focusFragment) {
    }

    @Override
    public void enableInputFields() {
        super.enableInputFields();
        // Assumes decodedData was set by the page-change listener, which happens once a swipe has
        // settled on a page.
        decodedData.setEnabled(true);
    }

    @Override
    public void registerThisActivityReceiver() {
        super.registerThisActivityReceiver();
    }

}
