/*
 * Shows the stops of the current route in a RecyclerView and turns each scanned, typed or
 * suggested stop code into the next step of the delivery: opening MdmSwipeViewScanActivity,
 * sending a sync log request, or adding the stop from reference stop data. buildRecyclerView
 * rebuilds the display from the stop map and shares its lists through fields (stopList,
 * partialStopList, completeStopList, currentStopList) with processScan,
 * checkForMultipleInstanceOfStop and the scroll listeners. A preference flag,
 * showMultipleInstanceStop, switches the screen to a view of one stop's instances until that flag
 * is cleared again. Background task results return through onGetSyncLogUpdatesTaskComplete and
 * onSyncTaskComplete, and child activity results return through onActivityResult; both can rebuild
 * the list or show sync log messages. A navigation drawer leads to the package list, the
 * visited-stop toggle, synchronization, scanner setup and the about screen.
 */
package com.jalvovik.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.MdmSimpleCursorAdapter;
import com.jalvovik.mdm.adapter.MdmStopListAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmReferenceStopVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.InformationDialogFragment;
import com.jalvovik.mdm.fragment.MdmStopActionPickerDialogFragment;
import com.jalvovik.mdm.fragment.RouteMessagesDialogFragment;
import com.jalvovik.mdm.helper.OnStartDragListener;
import com.jalvovik.mdm.service.UpdateGpsCoordinatesGoogleApiService;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.SaveEventDataTask;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskResponse;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskRequest;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmStopUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An activity listing the stops of the current route. Scanning or selecting a stop
 * leads to a {@link MdmSwipeViewScanActivity} for that stop.
 */

public class MdmStopListActivity extends MdmBaseActivity
    implements OnStartDragListener {

  /**
   * Keys of the string-array extras that a successful result from MdmSwipeViewScanActivity
   * (request code 1) may carry. onActivityResult reads all five and passes them, null or not, to
   * buildSynclogUpdatateMessages, which shows one dialog for each non-empty category.
   */
  public static final String ADD_DRIVER_TASK_STOPS_FROM_SYNCLOG = "ADD_DRIVER_TASK_STOPS_FROM_SYNCLOG";
  public static final String DO_NOT_VISIT_STOPS_FROM_SYNCLOG = "DO_NOT_VISIT_STOPS_FROM_SYNCLOG";
  public static final String MODIFY_DRIVER_TASK_STOPS_FROM_SYNCLOG = "MODIFY_DRIVER_TASK_STOPS_FROM_SYNCLOG";
  public static final String NEW_STOPS_FROM_SYNCLOG = "NEW_STOPS_FROM_SYNCLOG";
  public static final String REMOVE_DRIVER_TASK_STOPS_FROM_SYNCLOG = "REMOVE_DRIVER_TASK_STOPS_FROM_SYNCLOG";

  /**
   * Extra key for a reference stop's serial id. showCreateStop sends it to MdmCreateStopActivity,
   * and onActivityResult reads it back from the result as a long, defaulting to -1 when it is
   * absent.
   */
  public static String EXTRA_REF_STOP_ID = "com.jalvovik.mdm.EXTRA_REF_STOP_ID";

  private static final String ARG_PARAM1 = "param1";
  /**
   * Request code that marks results coming back from MdmCreateStopActivity. The swipe view scan
   * activity is started with request code 1, and onActivityResult branches on these two values.
   */
  public static final int CREATE_STOP_REQUEST_CODE = 101;
  /**
   * Static flag that forces the touch-entry paths. checkForMultipleInstanceOfStop sets it, while a
   * database reload in buildRecyclerView and the create-stop button clear it. Wherever it is read,
   * it counts the same as a stored touch mode of 1 or 2.
   */
  public static boolean enableTouchMode = false;
  /**
   * Key under which onCreate reads the stop-warning flag from the saved instance state.
   */
  public static final String STOP_WARNING_SHOWN = "stopWarningShown";
  /**
   * Static scroll target for the stop list, reset to -1 in each onCreate. buildRecyclerView
   * scrolls to this value instead of the position it computes, unless the rebuild comes right
   * after an activity result has set returnedFromPackageListActivity.
   */
  public static int CURRENT_CARD_VIEW_POSITION;

  // Vehicle Code captured from start-stop activity
  private String scannedTruck;
  private MdmStopListAdapter mAdapter;
  /**
   * Set by onActivityResult for both request codes and cleared at the end of every
   * buildRecyclerView. As a result, only the first rebuild after a returning activity keeps the
   * card position that it computes.
   */
  private boolean returnedFromPackageListActivity;
  private View view;
  private Toolbar toolbar;
  /**
   * Starts as the scan field and is reassigned to whichever EditText gains focus, through the
   * listener set in setupEncodedData. enableInputFields re-enables it.
   */
  public EditText decodedData = null;
  private AutoCompleteTextView scanEditText;

  /**
   * Copy of the scanned_code extra. During recovery it is trimmed and, when present, handed
   * straight to a new MdmSwipeViewScanActivity.
   */
  private String scannedCode;

  /**
   * The list handed to the adapter. buildRecyclerView points it at either partialStopList or
   * stopList, so it shares their instance instead of holding its own copy.
   */
  List<MdmStopVo> currentStopList = new ArrayList<MdmStopVo>();
  /**
   * Set to stopList at the end of each build. checkForMultipleInstanceOfStop and isStopIntheList
   * search this list.
   */
  List<MdmStopVo> completeStopList = new ArrayList<MdmStopVo>();
  /**
   * Every stop chosen for display, taken in the stop map's order. checkForMultipleInstanceOfStop
   * replaces it with just the instances of one stop.
   */
  ArrayList<MdmStopVo> stopList = new ArrayList<MdmStopVo>();
  /**
   * The subset shown when visited stops are hidden, filled by buildRecyclerView or by
   * checkForMultipleInstanceOfStop.
   */
  List<MdmStopVo> partialStopList = new ArrayList<MdmStopVo>();
  /**
   * Stop code from the launching intent. It marks the scanned stop's position in buildRecyclerView
   * and is the current stop for saveEventData. While it is non-empty, processScan does not take
   * its early last-stop path.
   */
  private String currentStop;
  /**
   * Stop whose visit id the six-argument saveStopEvent uses. isStop fills it only while it is
   * null, and the last-stop path of processScan overwrites it.
   */
  private MdmStopVo currentStopVo;
  /**
   * True between onResume and onPause.
   */
  private boolean activityActive;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private DrawerLayout drawerLayout;
  private ListView drawerList;
  private ActionBarDrawerToggle drawerToggle;
  private String[] drawerMenuTitles;
  TextView swipeScannedStopDescriptionTextView;
  TextView swipeToBeScannedStopDescriptionTextView;
  /**
   * Zero-based adapter position the list scrolls to after a rebuild; -1 means no scroll.
   */
  int cardViewPos = -1;
  /**
   * Position of the last visited or scanned stop, recorded by buildRecyclerView and
   * checkForMultipleInstanceOfStop, mostly as a one-based position in stopList. It is used to
   * derive cardViewPos.
   */
  int lastVisitPos = -1;
  /**
   * Restored from the saved instance state under STOP_WARNING_SHOWN; otherwise it starts false.
   */
  public boolean stopWarningShown = false;
  private SharedPreferences preferences;
  /**
   * Static list shared by all instances. It is emptied each time buildRecyclerView reloads stops
   * from the database.
   */
  public static ArrayList<String> cardAnimatedDoneList = new ArrayList<String>();

  /*
   Service that updates the coordinates of the current location at regular interval
   */
  public Intent gpsServiceIntent;

  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private ItemTouchHelper mItemTouchHelper;
  /**
   * Both listeners are kept so that each rebuild can remove the previous ones before adding new
   * ones. Without this, every rebuild would stack another listener on the same RecyclerView.
   */
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
  private RecyclerView.OnScrollListener mScrollListener;

  /**
   * Hidden in onCreate and passed to each new MdmStopListAdapter.
   */
  FrameLayout targetLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mdm_stop_list);

    // Default shared preferences of the application.
    preferences =
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

    toolbar = (Toolbar) findViewById(R.id.delivery_toolbar);
    setSupportActionBar(toolbar);


    // Used to offset the toolbar to avoid overlapping the status bar when running under Android 5.x
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int height = getStatusBarHeight();
      toolbar.setPadding(0, height, 0, 0);
    }


    mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
    // Pulling the list down requests a route-wide sync log update. The refresh spinner is stopped
    // in onGetSyncLogUpdatesTaskComplete.
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        executeSyncLogUpdateTask();
      }
    });
    mSwipeRefreshLayout.setColorSchemeResources(R.color.delivery_accent, R.color.delivery_colorPrimaryLight, R.color.delivery_colorPrimary, R.color.delivery_colorPrimaryDark);


    // Static application flag, set as soon as this list is created.
    MdmApplication.isStartDeliveryProcessComplete = true;

    targetLayout = findViewById(R.id.targetView);
    targetLayout.setVisibility(View.GONE);

    // The vehicle code comes from the application's current equipment code when that is non-empty,
    // otherwise from the intent extra, otherwise an empty string. So scannedTruck is never null.
    if (MdmApplication.currentEquipmentCode != null && !MdmApplication.currentEquipmentCode.isEmpty()) {
      scannedTruck = MdmApplication.currentEquipmentCode;
    } else {
      scannedTruck =
          (getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE) != null ? getIntent()
              .getStringExtra(MdmStartDeliveryActivity.EXTRA_VEHICLE) : "");
    }

    // The multiple-instance header is hidden until buildRecyclerView finds that mode active.
    TextView tv = (TextView) findViewById(R.id.pager_header);
    tv.setVisibility(View.GONE);


    // Both fields take the same extra. It is null when the activity was not started with a scanned
    // code.
    currentStop = scannedCode = getIntent().getStringExtra("scanned_code");

    // A value of -1 equals RecyclerView.NO_POSITION, so a rebuild that uses it applies no scroll.
    CURRENT_CARD_VIEW_POSITION = -1;
    // Outside recovery, a save-event request is queued at once with currentStop and a still-null
    // currentStopVo.
    if (!recoveryProcess) {

      /*
      We don't want to call this method when the recover process is running
       */
      saveEventData(null, null);
    }


    swipeScannedStopDescriptionTextView =
        (TextView) findViewById(R.id.swipeScannedStopTextView);
    swipeToBeScannedStopDescriptionTextView =
        (TextView) findViewById(R.id.stopTextView);

    // Setup the view for scan to be used as input
    setupEncodedData();

    // Restore whether the stop warning was already shown
    if (savedInstanceState != null) {
      stopWarningShown = savedInstanceState.getBoolean(STOP_WARNING_SHOWN);
    }

    // The set of visit ids that saveStopEvent collects for stops with a destination group starts
    // empty at a normal start. During recovery the stored set is kept.
    if (!recoveryProcess) {

    /*
    Create a new empty HashSet if the recovery process is not running.
    */
      saveSetPreferences("currentDestinationGroupList", new HashSet<String>());
    }

    final FloatingActionButton createStopFab =
        (FloatingActionButton) findViewById(R.id.createStopFab);



    targetLayout = findViewById(R.id.targetView);
    targetLayout.setVisibility(View.GONE);

    // The create-stop button is shown only when MdmVersionUtil.isGreaterThanOrEqualTo931() holds.
    if (createStopFab != null) {
      if (MdmVersionUtil.isGreaterThanOrEqualTo931())
        createStopFab.show();
      else
        createStopFab.hide();
    }

    // The same button has two roles. In multiple-instance mode it acts as back: it clears the
    // preference flag, restores the plus icon, re-enables the scanner and rebuilds the full list.
    // Otherwise it clears enableTouchMode and starts the create-stop flow with the scan field's
    // text.
    createStopFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        if (getBoolPreferences("showMultipleInstanceStop",false)) {

          saveBoolPreferences("showMultipleInstanceStop", false);
          createStopFab.setImageResource(R.drawable.ic_plus);
          MdmApplication.getApplicationInstance().enableScanner();
          buildRecyclerView();
        }else {
          enableTouchMode = false;
          startCreateStopActivity();
        }
      }
    });


    // Recovery first reopens an unfinished reference stop in MdmCreateStopActivity. Then, if a
    // scanned code was pending, it reopens the swipe view scan for that code, so both activities
    // can be started in this one pass.
    if (recoveryProcess) {
      MdmReferenceStopVo incompleteStop = getIncompleteReferenceStop();
      if (incompleteStop != null) {
        showCreateStop(incompleteStop);
      }


      // A null code becomes empty, so the swipe view is reopened only when the extra was present.
      // A code made only of spaces still reopens it, with an empty value after trimming.
      if(scannedCode == null){
        scannedCode = "";
      }else {
        scannedCode = scannedCode.trim();
        // When recovering from App force exit we were scanning now we need to handle the scanned code
        Intent intent = new Intent(this, MdmSwipeViewScanActivity.class);
        intent.putExtra(MdmMainMenuActivity.EXTRA_STOP, scannedCode);
        intent.putExtra(MdmMainMenuActivity.EXTRA_VEHICLE, scannedTruck);
        intent.putExtra("scanned_code", scannedCode);
        // The end-of-route flag is forwarded only when the recovering intent carried it.
        if (getIntent().getBooleanExtra("end_route_process",false)) {
          intent.putExtra("end_route_process",true);
        }
        // Request code 1 routes the result to the swipe-view branch of onActivityResult.
        startActivityForResult(intent, 1);
      }
    }

   // A non-empty route message is stored so the toolbar and its dialog can show it later. The
   // scanner is disabled before the message is shown.
   String routeMessage =
        getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_MESSAGE);
    if (routeMessage != null && !routeMessage.isEmpty()) {
      saveStringPreferences(APP_CURRENT_ROUTE_MESSAGE, routeMessage);
      MdmApplication.getApplicationInstance().disableScanner();

      this.showErrorMessage(routeMessage, "Check_for_url");

    }


    /*
    Give the toolbar a short delay before setting the route message logo and its click listener.
     */
    Handler updateToolTip = new Handler();
    // After 100 ms, the toolbar logo shows whether a stored route message exists. A tap on the
    // toolbar opens RouteMessagesDialogFragment with the route code ("unknown" when not stored),
    // the message, and the start and end times, each read again from preferences on every tap.
    updateToolTip.postDelayed(new Runnable() {
      @Override
      public void run() {
        String routeMessage = getStringPreferences(APP_CURRENT_ROUTE_MESSAGE, null);
        if (routeMessage != null && !routeMessage.isEmpty()) {
          toolbar.setLogo(R.drawable.ic_deliver_route_message);
        }else {
          toolbar.setLogo(R.drawable.ic_deliver_small);
        }

        toolbar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            String routeMessage = getStringPreferences(APP_CURRENT_ROUTE_MESSAGE, null);

              RouteMessagesDialogFragment routeMessagesFragment =
                  RouteMessagesDialogFragment
                      .newInstance(getStringPreferences(APP_LAST_DELIVERED_ROUTE_CODE, "unknown"),
                          routeMessage,
                          getStringPreferences(APP_ROUTE_START_TIME, null),
                          getStringPreferences(APP_ROUTE_END_TIME, null));
              routeMessagesFragment.show(getFragmentManager(), "routeMessageDialog");
          }
        });
      }
    }, 100);


    // buildDrawerNavigation creates drawerToggle, so it must run before the syncState call that
    // follows.
    buildDrawerNavigation();

    drawerToggle.syncState();

  }

  /**
   * Builds a route-wide request: empty stop code and visit id, instance 0, not from start stop. It
   * carries the manifest number parsed from preferences ("0" when unset) and the last saved sync
   * log id. A fresh single-thread executor runs the task, and shutdown lets the queued task finish
   * before the thread is freed. The response arrives in onGetSyncLogUpdatesTaskComplete.
   */
  private void executeSyncLogUpdateTask() {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    GetSyncLogUpdatesTaskRequest updateRequest = new GetSyncLogUpdatesTaskRequest();
    updateRequest.setUserName(MdmApplication.userName);
    updateRequest.setSessionId(MdmApplication.sessionId);

    updateRequest.setManifestNumber(Integer
        .parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
    updateRequest.setStopCode("");
    updateRequest.setRouteStopInstanceNumber(0);
    updateRequest.setSyncLogId(getIntegerPreferences(
        APP_CURRENT_SYNC_LOG_ID, 0));
    updateRequest.setVisitId("");
    updateRequest.setIsRequestFromStartStop(false);
    executor.execute(new GetSyncLogUpdatesTask(this, updateRequest));
    executor.shutdown();
  }

  /*
  Start the service that reports the current driver location at the configured interval
   */
  private void enableLocationReportingService() {
    // Passes the manifest number and the update interval (10000 when not stored) to
    // UpdateGpsCoordinatesGoogleApiService. From API 26 on, the service is started with
    // startForegroundService; earlier versions use startService.
    Log.i(TAG, "enabling Location Reporting");
    gpsServiceIntent = new Intent(this, UpdateGpsCoordinatesGoogleApiService.class);
    gpsServiceIntent.putExtra(APP_CURRENT_MANIFEST_NUM, getStringPreferences(APP_CURRENT_MANIFEST_NUM, ""));
    gpsServiceIntent.putExtra(APP_DRIVER_COORDINATES_UPDATE_INTERVAL, getIntegerPreferences(APP_DRIVER_COORDINATES_UPDATE_INTERVAL, 10000));

    if (Build.VERSION.SDK_INT >= 26) {
      startForegroundService(gpsServiceIntent);
    } else {
      startService(gpsServiceIntent);
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    drawerToggle.syncState();
  }

  @Override
  protected void onResume() {
    // Each resume rebuilds the list, so returning from any activity refreshes it. When the
    // driver-coordinates preference is on, the location service is started 5000 ms later, once per
    // resume.
    super.onResume();

    buildRecyclerView();

    activityActive = true;


    if (getBoolPreferences(APP_IS_DRIVER_COORDINATES_ENABLED, false)) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          enableLocationReportingService();
        }
      }, 5000);
    }
    this.registerThisActivityReceiver();
    // The scanner stays disabled while the base activity reports an error dialog as shown.
    if (!isErrorDialogShown) {
      MdmApplication.getApplicationInstance().enableScanner();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only clears activityActive; the listeners and the scanner are left as they are.
    activityActive = false;

  }

  @Override
  public void onBackPressed() {
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  @Override
  public void registerThisActivityReceiver() {
    super.registerThisActivityReceiver();
    IntentFilter filter = new IntentFilter(MdmApplication.NOTIFY_DECODED_DATA);
  }


  /**
   * Returns the incomplete reference stop from MdmReferenceStopUtil only when
   * MdmVersionUtil.isGreaterThanOrEqualTo931() holds. It returns null otherwise, or when no such
   * stop exists.
   */
  private MdmReferenceStopVo getIncompleteReferenceStop() {
    MdmReferenceStopVo incompleteStop = null;
    if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
      incompleteStop = MdmReferenceStopUtil.getIncompleteReferenceStop(getApplicationContext());
      if (incompleteStop != null) {
        return incompleteStop;
      }
    }
    return null;
  }

  /**
   * Reopens MdmCreateStopActivity for the given reference stop's serial id and clears
   * recoveryProcess, so the result comes back as a normal create-stop result.
   */
  private void showCreateStop(MdmReferenceStopVo vo) {
    Intent intent = new Intent(this, MdmCreateStopActivity.class);
    intent.putExtra(EXTRA_REF_STOP_ID, vo.getSerialId());
    startActivityForResult(intent, CREATE_STOP_REQUEST_CODE);
    recoveryProcess = false;
  }

  /**
   * Chooses the create-stop path from the scan field's trimmed text. Empty text opens a blank
   * MdmCreateStopActivity, and a code already on the route shows an error. A code found by stop
   * code alone among reference stops is added straight to the route with a locally generated
   * sequence. Any other code opens a blank create-stop screen.
   */
  private void startCreateStopActivity() {
    String scannedValue = scanEditText.getText().toString().trim();
    if (scannedValue.isEmpty()) {
      Intent intent = new Intent(this, MdmCreateStopActivity.class);
      startActivityForResult(intent, CREATE_STOP_REQUEST_CODE);
    } else {
      MdmStopVo existingStop = this.getMdmStopVo(scannedValue);
      if (existingStop == null) {
        MdmReferenceStopVo referenceStop =
          MdmReferenceStopUtil.getReferenceStopByStopCodeOnly(getApplicationContext(), scannedValue);
        if (referenceStop == null) {
          Intent intent = new Intent(this, MdmCreateStopActivity.class);
          startActivityForResult(intent, CREATE_STOP_REQUEST_CODE);
        } else {

          String routeStopSequence;

          // Dynamic routes use their own sequence generator. A null sequence from either generator
          // leaves the stop uncreated and the field text in place.
          if (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
            routeStopSequence = generateLocalRouteStopSeqForDynamicRoute();
          } else {
            routeStopSequence = generateLocalRouteStopSeq();
          }
          if (routeStopSequence != null) {
            MdmStopUtil.createStopFromReferenceStop(getApplicationContext(), referenceStop,
              routeStopSequence);
            buildRecyclerView();
            // Clearing the field means the next button press opens a blank create-stop screen,
            // instead of finding this code again as an existing stop.
            scanEditText.setText("");
          }
        }
      } else {
        this.showErrorMessage(getString(R.string.stop_exists_current_route));
      }
    }
  }

  @Override
  public void onDestroy() {

			/*
			 * Detach the adapter and event listener that we set to the scan
			 * field.
			 */
    detachAdapterAndEventListenerFromScanField();
    // gpsServiceIntent is null when location reporting never started. The try keeps an exception
    // from stopService from skipping super.onDestroy.
    try {
      stopService(gpsServiceIntent);
    } catch (Exception e) {
      Log.e(TAG, "Exception stopping GPS service", e);
    }

    super.onDestroy();
  }

  /**
   * Closes the cursor of the scan field adapter and removes the adapter and listener.
   */
  private void detachAdapterAndEventListenerFromScanField() {
    // The adapter's cursor is closed before the listener and adapter are removed. When suggestions
    // were never attached, getAdapter returns null and only the null adapter is set.
    this.scanEditText.setOnItemClickListener(null);

    MdmSimpleCursorAdapter currentAdapter =
      (MdmSimpleCursorAdapter) scanEditText.getAdapter();
    if (currentAdapter != null) {
      if (currentAdapter.getCursor() != null) {
        currentAdapter.getCursor().close();
      }
    }
    scanEditText.setAdapter(null);
  }

  /*
   * Sets up the scan field: upper case input, length validation, handling of
   * the entered code and, on newer versions, the stop suggestions.
   */
  private void setupEncodedData() {
    scanEditText = (AutoCompleteTextView) findViewById(R.id.scanEditText);
    // A one-element filter array holding AllCaps replaces any filters already on the field, so
    // every entered or scanned code arrives in upper case.
    InputFilter[] filters = new InputFilter[1];
    filters[0] = new InputFilter.AllCaps();
    scanEditText.setFilters(filters);
    scanEditText.requestFocus();
    decodedData = scanEditText;

    decodedData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // decodedData follows focus, so later code works on whichever EditText was focused last.
          decodedData = (EditText) v;
        }
      }
    });

    scanEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextView pageHeader = (TextView) findViewById(R.id.scanLabelTextView);
        // Input longer than 40 characters gets an error and the error border. The editor action
        // below ignores any text while that error is set, so 41 characters are rejected and 40 are
        // accepted.
        if (s.length() > 40) {
          scanEditText.setError(getString(R.string.entry_exceeds_max_field_length));
          scanEditText.setBackground(getResources().getDrawable(R.drawable.scan_edit_text_border_error));
        } else {
          scanEditText.setBackground(getResources().getDrawable(R.drawable.scan_edit_text_border));
          scanEditText.setError(null);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    // Handles Go from the soft keyboard or an Enter key release. Blank text or an active length
    // error is ignored, and the action is consumed in every case by returning true.
    scanEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        CharSequence error = scanEditText.getError();

        String str = scanEditText.getText().toString().trim();
        if (error == null && !str.isEmpty()) {
          if ((actionId == EditorInfo.IME_ACTION_GO)||(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                  && (event.getAction() == KeyEvent.ACTION_UP))) {

            // Touch mode (stored as 1 or 2, or forced by enableTouchMode) marks the entry as
            // keyboard. Otherwise keyboard is recorded only when no entry method is set yet, so a
            // method already set elsewhere is kept.
            if (getTouchModeInSharedPreferences() == 1 || getTouchModeInSharedPreferences() == 2 || enableTouchMode) {
              dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
            } else {
              if (dataEntryMethod.equals(DATA_ENTRY_METHOD_NOT_APPLICABLE)) {
                dataEntryMethod = DATA_ENTRY_METHOD_KEYBOARD;
              }
            }
            String newStop = v.getText().toString().trim();
            // When MdmVersionUtil.isGreaterThanOrEqualTo931() holds, a stop still being dragged in
            // MdmStopListAdapter blocks every entry with a message. This early return leaves the
            // text in the field.
            if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
              if (MdmStopListAdapter.draggedStop.size() > 0) {
                showErrorMessage(getString(R.string.move_previously_drag_stop));
                return true;
              } else {
                if (!newStop.isEmpty()) {
                  MdmStopVo stopVo = getMdmStopVo(newStop);
                  if (stopVo == null) {

										/*
                      Scanned code doesn't match any stop on route
										 */
                    processScan(newStop);
                  } else {

										/*
                      On an active runsheet, a manually entered stop that is not in the list is
                      made visible instead of being processed as a scan.
										*/
                    if (getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false)) {
                      // On an active runsheet with a loaded list, a keyboard-entered stop that is
                      // on the route but missing from completeStopList is made displayable. Its
                      // display flag becomes "1", its route code is cleared, the row is saved, an
                      // added-stop event is logged when the 970 check holds, and the list is
                      // rebuilt. Scanned codes and stops already listed go through processScan.
                      if (completeStopList.size() > 0) {
                        boolean isOnlyAddSingleInstanceStopAdded = isStopIntheList(stopVo);
                        if (dataEntryMethod.equals(DATA_ENTRY_METHOD_KEYBOARD) && !isOnlyAddSingleInstanceStopAdded) {
                          stopVo.setIsDisplayStopCard("1");
                          stopVo.setRouteCode("");
                          MdmStopDao stopDB = new MdmStopDao(getApplicationContext());
                          stopDB.open();
                          stopDB.updateStop(stopVo);
                          if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                            saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, stopVo.getStopCode());
                          }
                          buildRecyclerView();
                        }else {
                          processScan(newStop);
                        }
                      } else {
                        processScan(newStop);
                      }
                    } else {
                      processScan(newStop);
                    }
                  }
                }
              }

            }else {
              processScan(newStop);
            }
            // The field is cleared after every handled entry, so the next scan starts empty.
            v.setText("");
          }
        }
        return true;
      }
    });
    // Stop suggestions are attached only when the 931 check holds;
    // detachAdapterAndEventListenerFromScanField copes with their absence.
    if (MdmVersionUtil.isGreaterThanOrEqualTo931())
      this.attachAdapterAndEventListenerToScanField();
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }


  /**
   * attach event listener as well as a pop up to the scan field.
   */
  private void attachAdapterAndEventListenerToScanField() {

    // Cursor column names are paired by index with the view ids in to, so both arrays must keep
    // the same order and length.
    String[] from =
        {"stop_code", "stop_alias", "address_name",
            "address1", "contact", "phone"};

    int[] to =
        {R.id.stopCode, R.id.stopAlias, R.id.addressName, R.id.address1, R.id.contact,
            R.id.phone};

    // The adapter starts without a cursor; each filter query supplies a new one from the reference
    // stops.
    SimpleCursorAdapter mAdapter =
        new MdmSimpleCursorAdapter(this, R.layout.stop_suggestion_view, null, from,
            to, 0);
    scanEditText.setAdapter(mAdapter);
    mAdapter.setFilterQueryProvider(new FilterQueryProvider() {
      @Override
      public Cursor runQuery(CharSequence s) {

        // Suggestions start at two characters. "A" returns null and the list stays empty, while
        // "AB" queries the reference stops with "AB".
        if (s != null && s.length() > 1) {
          // We are starting to look for a stop like code once cursor length
          // is > 1 character.
          return MdmReferenceStopUtil.getAllReferenceStopsCursor(getApplicationContext(), s.toString());
        }
        return null;
      }
    });


    // Choosing a suggestion copies its stop_code into the field and puts the caret at the end.
    // Nothing is processed until the editor action fires.
    scanEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int itemClick, long l) {

				/*
         * This is the code that is triggered when a stop is selected from the drop down List
				 */
        int ixStop =
            ((Cursor) adapterView.getItemAtPosition(itemClick))
                .getColumnIndex("stop_code");
        String str =
            ((Cursor) adapterView.getItemAtPosition(itemClick))
                .getString(ixStop);

        scanEditText.setText(str);
        scanEditText.setSelection(str.length());
      }
    });

  }

  /**
   * Determines whether the incoming stop is part of the complete stop list.
   */
  private boolean isStopIntheList(MdmStopVo stopVo) {
    // Compares stop codes exactly, including case, against completeStopList, so the answer
    // reflects the list built by the last buildRecyclerView. A null stop gives false.
    boolean isStopIntheList = false;

    if (stopVo == null) {
      return false;
    }

    for (MdmStopVo stop : completeStopList) {
      if (stopVo.getStopCode().equals(stop.getStopCode())) {
        isStopIntheList = true;
        break;
      }
    }
    return isStopIntheList;
  }

  /**
   * Processes a scanned or entered stop code.
   */
  private void processScan(String deviceCode) {
    // Runs one code through these checks in order: multiple instances, the visit-count limit, the
    // last stop, a known route stop, then an unknown code. Each branch ends in one of three ways:
    // it opens MdmSwipeViewScanActivity with request code 1, sends a sync log request whose answer
    // arrives in onGetSyncLogUpdatesTaskComplete, or adds the stop locally.
    String code = deviceCode.trim();

    // Blank codes are ignored.
    if (code.isEmpty()) {
      return;
    }


    // The multiple-instance check runs only outside that mode. A scan while the mode is on clears
    // the flag and continues as a normal scan of one instance.
    if (!getBoolPreferences("showMultipleInstanceStop",false)) {
      /*
     Show only the instances of the stop when it appears more than once in the list
			  */
      if (checkForMultipleInstanceOfStop(code)) {
        // Showing the dialog can throw IllegalStateException after the activity has saved its
        // state. The exception is dropped, and the scan still stops here because the
        // multiple-instance view was already built.
        try {
          InformationDialogFragment infoDialog =
              InformationDialogFragment
                  .newInstance(getString(R.string.multiple_instance_stop_note),
                      getString(R.string.attention), false);
          infoDialog.show(getFragmentManager(), "informationDialog");


        } catch (IllegalStateException e) {
        }
        return;
      }
    }else {
      saveBoolPreferences("showMultipleInstanceStop", false);
    }

    if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
      // When the 960 check holds, a stored stopVisitCount of 9999 blocks every stop except the
      // last one and disables the scanner. A missing preference parses as -1, which blocks
      // nothing.
      int stopVisitCount = Integer.parseInt(getStringPreferences("stopVisitCount", "-1"));
      if (stopVisitCount == 9999 && !isLastStop(code)) {
        MdmApplication.getApplicationInstance().disableScanner();
        showInformationMessage(getString(R.string.attention), getString(R.string.stop_limit_exceed));
        return;
      }
    }


    String stopVisitId;

    // Visit ids come from the base activity's stopVisitId() when the 960 check holds; otherwise
    // they are the current time in milliseconds as a string.
    if (MdmVersionUtil.isGreaterThanOrEqualTo960()) {
      stopVisitId = stopVisitId();
    }else {
      stopVisitId = Long.toString(System.currentTimeMillis());
    }

    // The last stop, scanned while no current stop came with the intent, opens the swipe view
    // directly in end-of-route mode. First the new visit id is saved on the stop row,
    // currentStopVo is replaced so later events use it, and a start-stop event is logged.
    if (isLastStop(code) && (this.currentStop == null || this.currentStop.isEmpty())) {

      Intent intent =
          new Intent(this, MdmSwipeViewScanActivity.class);

      MdmStopVo currentStopVo = this.getMdmStopVo(code);
      currentStopVo.setCurrentVisitId(stopVisitId);
      MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
      mdmStopDao.open();
      mdmStopDao.updateStop(currentStopVo);
      intent.putExtra("end_route_process",true);
      intent.putExtra("scanned_code", currentStopVo.getStopCode());


      this.currentStopVo = currentStopVo;
      saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, currentStopVo.getStopCode(), "", "0",
          "", null, currentStopVo.getCurrentVisitId());

      startActivityForResult(intent, 1);

    } else {
      // isStop also fills currentStopVo when it is still null.
      if (isStop(code)) {

        // When the 980 check holds, the visit id is saved on the stop first. A stop other than the
        // last is not opened here; it is sent as a start-stop sync log request with its instance
        // number and visit id, and the response opens the swipe view. The last stop opens
        // immediately.
        if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {
          MdmStopVo stopVo = getMdmStopVo(code);
          if (stopVo != null) {
            stopVo.setCurrentVisitId(stopVisitId);
            MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
            mdmStopDao.open();
            mdmStopDao.updateStop(stopVo);
            if (!isLastStop(code)) {
              ExecutorService executor = Executors.newSingleThreadExecutor();
              GetSyncLogUpdatesTaskRequest updateRequest = new GetSyncLogUpdatesTaskRequest();
              updateRequest.setUserName(MdmApplication.userName);
              updateRequest.setSessionId(MdmApplication.sessionId);
              updateRequest.setManifestNumber(Integer
                  .parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
              updateRequest.setStopCode(stopVo.getStopCode());
              updateRequest.setRouteStopInstanceNumber(stopVo.getRouteStopInstanceNumber());
              updateRequest.setSyncLogId(getIntegerPreferences(
                  APP_CURRENT_SYNC_LOG_ID, 0));
              updateRequest.setVisitId(stopVisitId);
              updateRequest.setIsRequestFromStartStop(true);
              executor.execute(new GetSyncLogUpdatesTask(this, updateRequest));
              executor.shutdown();

            } else {
              Intent intent =
                  new Intent(this, MdmSwipeViewScanActivity.class);
              intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopVo.getStopCode());
              if (isLastStop(code)) {
                intent.putExtra("end_route_process",true);
                intent.putExtra("scanned_code", code);
              }

              saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopVo.getStopCode(), "", "0",
                  "", null, stopVo.getCurrentVisitId());
              startActivityForResult(intent, 1);
            }
          }

        }else {
          // Without the 980 check, the visit id is saved and the swipe view opens at once. The two
          // branches below match, except that the touch-mode branch records the entry method as
          // touch.
          MdmStopVo stopVo = getMdmStopVo(code);
          stopVo.setCurrentVisitId(stopVisitId);
          MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
          mdmStopDao.open();
          mdmStopDao.updateStop(stopVo);
          if (getTouchModeInSharedPreferences() == 1 || getTouchModeInSharedPreferences() == 2 || enableTouchMode) {

            Intent intent =
                new Intent(this, MdmSwipeViewScanActivity.class);
            intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopVo.getStopCode());
            if (isLastStop(code)) {
              intent.putExtra("end_route_process",true);
              intent.putExtra("scanned_code", code);
            }

            dataEntryMethod = DATA_ENTRY_METHOD_TOUCH;
            saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopVo.getStopCode(), "", "0",
                "", null, stopVo.getCurrentVisitId());
            startActivityForResult(intent, 1);
          } else {
            Intent intent =
                new Intent(this, MdmSwipeViewScanActivity.class);
            intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopVo.getStopCode());
            if (isLastStop(code)) {
              intent.putExtra("end_route_process",true);
              intent.putExtra("scanned_code", code);
            }


            saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopVo.getStopCode(), "", "0",
                "", null, stopVo.getCurrentVisitId());
            startActivityForResult(intent, 1);
          }
        }
      } else {

        if (MdmVersionUtil.isGreaterThanOrEqualTo980()) {

          // For an unknown code, when the 980 check holds, a new sequence is generated first.
          // Packages bound for this code that have a destination stop but no next stop get the
          // code as their next stop. The server then decides, through a sync log request that
          // carries the proposed sequence.
          String newRouteStopSequence =
            (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false) ?
              generateLocalRouteStopSeqForDynamicRoute() : generateLocalRouteStopSeq());
            /*
             Update the next stop on the packages destined to this stop.
             */

          MdmPackageDao packageDB = new MdmPackageDao(getApplicationContext());
          packageDB.open();
          List<MdmPackageVo> packagesDestinedToThisStop = packageDB.getPackagesDestinedToStop(code);
          for (MdmPackageVo packageVo: packagesDestinedToThisStop) {
            if (packageVo.getDestinationStop() != null && !packageVo.getDestinationStop().isEmpty()) {
              if (packageVo.getNextStop() == null || packageVo.getNextStop().isEmpty()) {
                packageVo.setNextStop(code);
                packageDB.updatePackage(packageVo);
              }
            }
          }


          ExecutorService executor = Executors.newSingleThreadExecutor();
          GetSyncLogUpdatesTaskRequest updateRequest = new GetSyncLogUpdatesTaskRequest();
          updateRequest.setUserName(MdmApplication.userName);
          updateRequest.setSessionId(MdmApplication.sessionId);
          updateRequest.setManifestNumber(Integer
            .parseInt(getStringPreferences(APP_CURRENT_MANIFEST_NUM, "0")));
          updateRequest.setStopCode(code);
          updateRequest.setNewSequenceNumber(newRouteStopSequence);
          updateRequest.setSyncLogId(getIntegerPreferences(
            APP_CURRENT_SYNC_LOG_ID, 0));
          updateRequest.setVisitId(stopVisitId);
          updateRequest.setIsRequestFromStartStop(true);
          executor.execute(new GetSyncLogUpdatesTask(this, updateRequest));
          executor.shutdown();

        }else {
          // Otherwise the code is looked up among reference stops by stop code or alias. A match
          // becomes a route stop with a local sequence, is marked unsynchronized, and the list is
          // rebuilt. No match shows an error, and a null sequence adds nothing.
          MdmReferenceStopVo referenceStop =
            MdmReferenceStopUtil.getReferenceStopByStopCodeOrAlias(getApplicationContext(), code);
          if (referenceStop == null) {
            this.showErrorMessage(getString(R.string.stop_not_scanned));
          } else {
            String routeStopSequence;

            if (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
              routeStopSequence = generateLocalRouteStopSeqForDynamicRoute();
            } else {
              routeStopSequence = generateLocalRouteStopSeq();
            }
            if (routeStopSequence != null) {
              MdmStopUtil.createStopFromReferenceStop(getApplicationContext(), referenceStop,
                  routeStopSequence);
              referenceStop.setIsSynchronized(false);
              MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), referenceStop);
              if (MdmVersionUtil.isGreaterThanOrEqualTo970())
                saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, referenceStop.getStopCode());
              buildRecyclerView();
            }
          }
        }
      }
    }
  }


  /**
   * Building the navigation drawer.
   */
  private void buildDrawerNavigation() {
    // Builds the drawer: a header with the last logged-in user name, one row per title from the
    // scan_stop_drawer_menu array, and a toggle tied to the action bar.
    drawerLayout =
        (DrawerLayout) findViewById(R.id.drawer_layout);
    drawerList = (ListView) findViewById(R.id.left_drawer);


    final View headerView = getLayoutInflater().inflate(R.layout.nav_header, null);
    headerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });


    TextView userNameTextView =
        (TextView) headerView.findViewById(R.id.txt_userName);
    // User name stored under the last-login key, or empty when absent.
    userNameTextView.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

    // With a header present, ListView wraps the adapter. In selectItem,
    // parent.getAdapter().getItem(position) therefore maps click positions past the header to the
    // right RowItem.
    drawerList.addHeaderView(headerView);

    // use the custom drop shadow
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
        Gravity.START);
    // fill drawerMenuTitles with list of elements from resources
    drawerMenuTitles = getResources().getStringArray(R.array.scan_stop_drawer_menu);

    // Generate the list of icons to use in the navigation menu.
    int[] imageList = new int[] {com.jalvovik.mdm.R.drawable.price_tag, com.jalvovik.mdm.R.drawable.hidden_stop , 0, com.jalvovik.mdm.R.drawable.ic_action_refresh, com.jalvovik.mdm.R.drawable.bluetooth_icon, com.jalvovik.mdm.R.drawable.info_icon};


    // Create the ArrayList of Menu Rows.
    // Initialize with the total number of available items.
    ArrayList<RowItem> items = new ArrayList<RowItem>(drawerMenuTitles.length);
    RowItem item;
    boolean showVisitedStopsValue;
    boolean showVisitedStopsValueIsActiveRunSheet;

    // Add the menu items to the Row Items.
    for (int i = 0; i < drawerMenuTitles.length; i++) {
      // imageList is indexed in step with drawerMenuTitles, so the array resource may hold at most
      // six titles. selectItem later tells rows apart by these image ids, not by title.
      item = new RowItem();
      item.setTitle(drawerMenuTitles[i]);
      item.setImageId(imageList[i]);

      // The show-visited-stops row becomes a switch showing the stored setting (on by default) and
      // is added only on an active runsheet. The divider row is flagged as a divider, and every
      // other title becomes a plain row.
      if (drawerMenuTitles[i].equals(getString(R.string.show_visited_stops))) {
        item.setSwitch(true);
        showVisitedStopsValue = getBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, true);
        showVisitedStopsValueIsActiveRunSheet = getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false);
        item.setSwitchSetOn(showVisitedStopsValue);
        item.setListDivider(false);
        if (showVisitedStopsValueIsActiveRunSheet) {
          items.add(item);
        }
      } else if (drawerMenuTitles[i].equals(getString(R.string.list_view_divider))) {
        item.setSwitch(false);
        item.setSwitchSetOn(false);
        item.setListDivider(true);
        items.add(item);
      }else {
        item.setSwitch(false);
        item.setSwitchSetOn(false);
        item.setListDivider(false);
        items.add(item);
      }
    }

    // Create an Adapter to render the menu items.
    DrawerNavigationAdapter adapter =
        new DrawerNavigationAdapter(this, R.layout.drawer_list_item, items);

    drawerList.setAdapter(adapter);

		/*
		 * Tell the ListView that when a certain element is clicked it should
		 * activate the action associated with that menu item
		 */
    drawerList.setOnItemClickListener(new DrawerItemClickListener());

    // The ActionBarDrawerToggle ties the action bar home icon to the
    // opening and closing of the drawer.

    drawerToggle =
        new ActionBarDrawerToggle(this, drawerLayout,R.string.drawer_open,
            R.string.drawer_close) {
          // Closing the drawer returns focus to the scan field, so scanned or typed codes go there
          // again.
          @Override
          public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            invalidateOptionsMenu();
            syncState();
            scanEditText.requestFocus();

          }

          @Override
          public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            invalidateOptionsMenu();
            syncState();
          }
        };

    // Set the drawer to listen to drawerToggle

    drawerLayout.addDrawerListener(drawerToggle);
    // Enable or disable the drawable home button
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Synchronizes the drawertoggle's state with the linked drawerLayout
    if (drawerToggle != null)
      drawerToggle.syncState();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes taps on the home button that open or close the drawer; any other item
    // goes to the superclass.
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void selectItem(int position, AdapterView<?> parent,
      View view) {

    if (parent != null) {

      // Acts on the tapped row by its image id. The hidden-stop row flips the stored
      // show-visited-stops value and updates the switch. It then rebuilds with
      // LOAD_STOP_DATA_FROM_DB false, so the current lists are regrouped without a database
      // reload. The drawer stays open for that row only.
      RowItem row = (RowItem) parent.getAdapter().getItem(position);
      boolean isSwitchSetOn;


      if (com.jalvovik.mdm.R.drawable.price_tag == row.getImageId()) {
        // Package list activity.
        this.startActivity(new Intent(this, MdmPackageListActivity.class));
      } else if (com.jalvovik.mdm.R.drawable.bluetooth_icon == row.getImageId()) {
        // bluetooth configuration activity.
        super.showBluetoothScanners();
      } else if (com.jalvovik.mdm.R.drawable.info_icon == row.getImageId()) {
        // About the app activity
        Intent aboutIntent = new Intent(this, MdmAboutActivity.class);
        this.startActivity(aboutIntent);
      } else  if (com.jalvovik.mdm.R.drawable.ic_action_refresh == row.getImageId()){
        // Synchronize invoked
        Intent synchronizeActivity = new Intent(this, MdmSynchronizeActivity.class);
        this.startActivity(synchronizeActivity);
      } else if (com.jalvovik.mdm.R.drawable.hidden_stop == row.getImageId()) {
        MdmBaseActivity.LOAD_STOP_DATA_FROM_DB = false;
        isSwitchSetOn = getBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, true);
        isSwitchSetOn = !isSwitchSetOn;
        Switch switchConfig = (Switch)findViewById(R.id.itemConfigSwitch);
        switchConfig.setChecked(isSwitchSetOn);
        saveBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, isSwitchSetOn);
        buildRecyclerView();

      }

      // Clears the row's checked state so no drawer row stays highlighted.
      drawerList.setItemChecked(position, false);
      if (com.jalvovik.mdm.R.drawable.hidden_stop != row.getImageId()) {
        drawerLayout.closeDrawer(drawerList);
      }
    }
  }

  private class DrawerItemClickListener implements
      ListView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      // Forwards drawer clicks, with their raw list position, to selectItem.
      selectItem(position, parent, view);
    }
  }

  private boolean checkForMultipleInstanceOfStop(String code) {
    // Collects every entry of completeStopList that has the scanned stop's code. All of them go
    // into stopList, the unvisited ones into partialStopList, and lastVisitPos becomes the ordinal
    // of the last visited one. For example, three entries with only the second visited give
    // visitCount 3, lastVisitPos 2 and two partial entries. More than one entry switches the
    // screen into multiple-instance mode and rebuilds it.
    boolean isMultipleInstanceStop = false;

    /*
    Iterate through the complete stop list because we need all the instances of the stop.
     */
    MdmStopVo scannedStop = getMdmStopVo(code);
    // An unknown code cannot have instances and leaves the lists untouched.
    if (scannedStop == null) {
      return false;
    }



    // The lists are replaced even when only one instance is found; a later rebuild that reloads
    // from the database fills them again.
    partialStopList = new ArrayList<>();
    stopList = new ArrayList<>();
    int visitCount = 0;
    for (int i = 0; i < completeStopList.size(); i++) {
      if (scannedStop.getStopCode().equals(completeStopList.get(i).getStopCode())) {
        ++visitCount;
        if (completeStopList.get(i).getVisitCount() > 0) {
          lastVisitPos = visitCount;
        } else {
          partialStopList.add(completeStopList.get(i));
        }
        stopList.add(completeStopList.get(i));
      }
    }


    // Multiple-instance mode sets the preference flag, disables the scanner and the scan field,
    // and forces touch mode. The create-stop button turns into a back button that leaves the mode.
    if (visitCount > 1) {
      saveBoolPreferences("showMultipleInstanceStop", true);
      MdmApplication.getApplicationInstance().disableScanner();
      enableTouchMode = true;
      scanEditText.setEnabled(false);
      final FloatingActionButton createStopFab =
              (FloatingActionButton) findViewById(R.id.createStopFab);
      createStopFab.setImageResource(R.drawable.ic_action_back);
      isMultipleInstanceStop = true;
      buildRecyclerView();
    }

    return isMultipleInstanceStop;

  }



  /**
   * build the recycler view, void method. But places the list of stops into a recycler view for the adapter to use
   */
  private void buildRecyclerView() {

    // The scanned code from the intent marks its stop's position while the lists are built.
    String scannedStop = currentStop;
    boolean isDynamicRoute =  getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false);
    final ArrayList<String> newStopCodes = new ArrayList<String>();
    final ArrayList<String> hotStopCodes = new ArrayList<String>();
    TextView tv = (TextView) findViewById(R.id.pager_header);

    // In multiple-instance mode the header is shown and the database block below is skipped, so
    // the lists built by checkForMultipleInstanceOfStop are displayed as they are.
    if (getBoolPreferences("showMultipleInstanceStop", false)) {
      tv.setVisibility(View.VISIBLE);
    }else {
      tv.setVisibility(View.GONE);
    }

    if (!getBoolPreferences("showMultipleInstanceStop", false)) {
      scanEditText.setEnabled(true);
      // LOAD_STOP_DATA_FROM_DB is false only after the drawer's visited-stop toggle. In that case
      // the previous stopList and partialStopList are reused and only regrouped.
      if (MdmBaseActivity.LOAD_STOP_DATA_FROM_DB) {

        LinkedHashMap<String, MdmStopVo> stopMap = getStopListMap();
        // An empty or missing stop map shows an error and returns before any list, listener or
        // adapter changes, so the previous display stays.
        if (stopMap == null || stopMap.isEmpty()) {
          this.showErrorMessage(getString(R.string.err_msg_no_stops));
          return;
        }

        enableTouchMode = false;

        cardAnimatedDoneList = new ArrayList<String>();
        currentStopList = new ArrayList<MdmStopVo>();
        completeStopList = new ArrayList<MdmStopVo>();
        partialStopList = new ArrayList<MdmStopVo>();
        stopList = new ArrayList<MdmStopVo>();

        MdmPackageDao packageDB = new MdmPackageDao(getApplicationContext());
        packageDB.open();
        MdmDriverTaskDao taskDB = new MdmDriverTaskDao(getApplicationContext());
        taskDB.open();
        boolean hasDeliveries = false;
        boolean hasDriverTask = false;
        boolean isWarehouse = false;
        int count = 0;
        // Walks the map in its iteration order, with count as the zero-based entry index. For each
        // stop it asks the package and driver-task tables whether anything remains to deliver,
        // pick up or do there.
        for (Map.Entry<String, MdmStopVo> entry : stopMap.entrySet()) {
          MdmStopVo stop = entry.getValue();

          hasDeliveries =
            packageDB.getNumberOfPackageToBeDeliverOrPickup(stop.getStopCode()) > 0;

          hasDriverTask = taskDB.getNumberOfDriverTasksAtStop(stop.getStopCode()) > 0;

          isWarehouse =  stop.getIsWarehouse() != null && stop.getIsWarehouse().equals("1");

          // On an active runsheet only some stops are listed. A non-warehouse stop is listed when
          // it is flagged for display, has deliveries or driver tasks, or was already visited. The
          // scanned stop and visited stops set lastVisitPos to their one-based position in
          // stopList; other listed stops go into partialStopList.
          if (getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false)) {


            if (((stop.getIsDisplayStopCard() != null && stop.getIsDisplayStopCard().equals("1")) || hasDeliveries || hasDriverTask || stop.getVisitCount() > 0) && !isWarehouse) {
              stopList.add(entry.getValue());

              if (stop.getStopCode().equalsIgnoreCase(scannedStop)) {
                lastVisitPos = stopList.size();
              } else if (stop.getVisitCount() > 0) {
                lastVisitPos = stopList.size();
              } else {
                partialStopList.add(stop);
              }

              // A stop whose sequence equals the stored firstVisibleStop overrides lastVisitPos
              // with its own position, whatever came before.
              if (stop.getRouteStopSeq().equals(getStringPreferences("firstVisibleStop", null))) {
                lastVisitPos = stopList.size();

              }

            }

            // A warehouse is listed when it is the final map entry, or has work or a display flag.
            // A visited warehouse moves lastVisitPos only when it is not the final entry, so a
            // visited closing warehouse keeps the earlier mark.
            if (isWarehouse && (count == stopMap.size() - 1 || hasDeliveries || hasDriverTask || (stop.getIsDisplayStopCard() != null && stop.getIsDisplayStopCard().equals("1")))) {

              stopList.add(entry.getValue());

              if (stop.getStopCode().equalsIgnoreCase(scannedStop)) {
                lastVisitPos = stopList.size();
              } else if (stop.getVisitCount() > 0) {
                if (count != stopMap.size() - 1)
                  lastVisitPos = stopList.size();
              } else {
                partialStopList.add(stop);
              }

              if (stop.getRouteStopSeq().equals(getStringPreferences("firstVisibleStop", null))) {
                lastVisitPos = stopList.size();

              }

            }
          }else {
            // Without an active runsheet every stop is listed. A visited stop sets lastVisitPos to
            // its one-based position and also goes into partialStopList. A firstVisibleStop match
            // sets it before the add, which gives the stop's zero-based index instead: the third
            // stop yields 2.
            if (stop.getVisitCount() > 0) {
              lastVisitPos = stopList.size() + 1;
              partialStopList.add(stop);
            }
            if (stop.getRouteStopSeq().equals(getStringPreferences("firstVisibleStop", null))) {
              lastVisitPos = stopList.size();

            }
            stopList.add(entry.getValue());
          }
          count++;
        }
      }
    }



					/*
					 * Load only the partially displayed cards
					 */

    if (!isShowVisitedStop()) {

      // With visited stops hidden, cardViewPos is searched in partialStopList. currentStopSeq
      // becomes the sequence of the stop right after the last visited one, checking only indices
      // before the final element. The index of that sequence in partialStopList is used if it is
      // found.
      cardViewPos = -1;
      // Dynamic routes sort both lists by descending sequence before positions are looked up.
      if(isDynamicRoute) {
        Collections.sort(stopList,MdmStopVo.stopSequenceDescendingSort);
        Collections.sort(partialStopList,MdmStopVo.stopSequenceDescendingSort);

      }

      String currentStopSeq = "";
      for (int i = 0; i < stopList.size() -1; i++) {
        if (stopList.get(i).getVisitCount() > 0) {
          if (i + 1 != stopList.size())
            currentStopSeq = stopList.get(i + 1).getRouteStopSeq();
        }
      }
      for (int i = 0; i  < partialStopList.size(); i++) {
        if (partialStopList.get(i).getRouteStopSeq().equals(currentStopSeq)) {
          cardViewPos = i;
          break;
        }
      }

      // Otherwise the position counts back from the end: with five partial stops and lastVisitPos
      // 2, cardViewPos is 3.
      if (cardViewPos < 0 && lastVisitPos > 0) {
        cardViewPos = (partialStopList.size()) - lastVisitPos ;
      }

      // A dynamic route with no position found opens at the last partial stop.
      if (cardViewPos  < 0 && isDynamicRoute) {
        cardViewPos = partialStopList.size() - 1;
      }

      // currentStopList becomes the same object as partialStopList, so the sort below and the
      // scroll listener's moves change partialStopList too.
      currentStopList = partialStopList;

    } else {

      cardViewPos = -1;

      // With visited stops shown, a dynamic route (sorted descending) scrolls to the index after
      // its last visited stop, ignoring a visited final element. A fixed route uses lastVisitPos
      // directly, which as an index points at the row after the marked stop: a mark at position 3
      // scrolls to the fourth row.
      if (isDynamicRoute) {
        Collections.sort(stopList,MdmStopVo.stopSequenceDescendingSort);
        for (int i = 0; i < stopList.size() - 1; i++) {
          if (stopList.get(i).getVisitCount() > 0) {
            cardViewPos = i + 1;
          }
        }

      }else {
        cardViewPos = lastVisitPos;
      }
      currentStopList = stopList;
    }

    if (!returnedFromPackageListActivity) {

      // Unless an activity result set returnedFromPackageListActivity, the computed position is
      // replaced by the static CURRENT_CARD_VIEW_POSITION.
      cardViewPos = CURRENT_CARD_VIEW_POSITION;
    }

    // completeStopList shares stopList's instance. When visited stops are shown it also shares
    // currentStopList, so the sort below reorders it too.
    completeStopList = stopList;
    if (isDynamicRoute) {
      Collections.sort(currentStopList, MdmStopVo.stopSequenceDescendingSort);
    } else {
      Collections.sort(currentStopList, MdmStopVo.stopSequenceSort);
    }

    final ImageView missedStopIcon =
      (ImageView) findViewById(R.id.missed_stops_icon);
    // The missed-stop icon starts hidden on every rebuild; the layout and scroll listeners decide
    // whether it shows.
    missedStopIcon.setVisibility(View.INVISIBLE);

    // Marked that the current Stop has been loaded.
    MdmBaseActivity.LOAD_STOP_DATA_FROM_DB = true;

    // Each rebuild creates a new layout manager and a new adapter over currentStopList, and
    // attaches them to the same RecyclerView.
    mRecyclerView = (RecyclerView) findViewById(R.id.stop_list_recycler_view);
    // Linear Layout Manager
    final LinearLayoutManager llm =
      new LinearLayoutManager(getApplicationContext());
    mLayoutManager = llm;
    llm.setSmoothScrollbarEnabled(true);
    mAdapter =
      new MdmStopListAdapter(this, currentStopList, newStopCodes, hotStopCodes,
        this, targetLayout);
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setHasFixedSize(true);
    // The scroll is requested before the layout manager is attached. LinearLayoutManager keeps it
    // as a pending position and applies it at the next layout. A value of -1 is
    // RecyclerView.NO_POSITION and applies no scroll.
    llm.scrollToPosition(cardViewPos);


    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    if (cardViewPos < 0)
      missedStopIcon.setVisibility(View.INVISIBLE);

    // The previous global layout listener is removed first, so only one exists on the
    // RecyclerView.
    if (mGlobalLayoutListener != null) {
      mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }
    mRecyclerView.getViewTreeObserver()
      .addOnGlobalLayoutListener(
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            // After each layout, the icon shows when any stop above the first visible row is
            // unvisited, and hides when the first row is visible. The listener reads the field
            // currentStopList as it is at that moment.
            int pos = llm.findFirstVisibleItemPosition();
            if (pos == 0) {
              missedStopIcon.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < pos; ++i) {
              if (currentStopList.get(i).getVisitCount() == 0) {
                missedStopIcon.setVisibility(View.VISIBLE);
                break;
              }
            }
          }
        });

    // The previous scroll listener is removed on every rebuild. A new one is added only when the
    // 960 check holds or in demo mode.
    if (mScrollListener != null) {
      mRecyclerView.removeOnScrollListener(mScrollListener);
      mScrollListener = null;
    }
    if (MdmVersionUtil.isGreaterThanOrEqualTo960() || isDemoMode()) {
      final List<MdmStopVo> finalCurrentStopList = currentStopList;
      mRecyclerView.addOnScrollListener(mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          // When scrolling stops, the first unvisited stop above the first visible row is flagged
          // as skipped and moved to the end of the list captured at build time. The field
          // currentStopList is then sorted again by sequence, and the adapter is told its whole
          // data set changed. The break limits this to one stop per idle event.
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (llm != null) {
              int pos = llm.findFirstVisibleItemPosition();
              if (pos == 0) {
                missedStopIcon.setVisibility(View.INVISIBLE);
              }
              for (int i = 0; i < pos; ++i) {
                MdmStopVo stopCard = finalCurrentStopList.get(i);
                if (stopCard.getVisitCount() == 0) {
                  missedStopIcon.setVisibility(View.VISIBLE);
                  /*
                  Mark the scrolled past unvisited stop as skipped and move it to the end of the list.
                   */
                  stopCard.setVisitSkipped(true);
                  finalCurrentStopList.remove(i);
                  finalCurrentStopList.add(stopCard);
                  if (isDynamicRoute) {
                    Collections.sort(currentStopList, MdmStopVo.stopSequenceDescendingSort);
                  } else {
                    Collections.sort(currentStopList, MdmStopVo.stopSequenceSort);
                  }
                  mAdapter.notifyDataSetChanged();
                  break;
                }
              }
            }
          }
        }
      });
    }

    // Cleared here so a later rebuild without a new activity result goes back to
    // CURRENT_CARD_VIEW_POSITION.
    returnedFromPackageListActivity = false;
  }


  private boolean isStop(String code) {
    // True when the stop table has a stop for the code. As a side effect, the stop found fills
    // currentStopVo while it is null; later calls leave it unchanged.
    boolean result = false;

    MdmStopVo stopVo = this.getMdmStopVo(code);

    if (stopVo == null) {
      return result;
    }

    if (this.currentStopVo == null) {
      this.currentStopVo = stopVo;
    }

    return true;
  }

  private MdmStopVo getMdmStopVo(String stopCode) {
    // Opens a new MdmStopDao for every lookup and returns its getFirstStop result for the code,
    // which is null when none matches.
    MdmStopDao mdmStopDAO = new MdmStopDao(getApplicationContext());
    mdmStopDAO.open();
    return mdmStopDAO.getFirstStop(stopCode);
  }

  /**
   * Handles the results of the create stop and the swipe view scan activities.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == CREATE_STOP_REQUEST_CODE) {
      // Setting the flag lets the next rebuild keep the position it computes.
      returnedFromPackageListActivity = true;

      if ((resultCode == Activity.RESULT_OK)) {
        // Id of the reference stop that the create screen saved, or -1 when the extra is missing.
        long result = data.getLongExtra(EXTRA_REF_STOP_ID, -1);
        String routeStopSequence;
        if (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
          routeStopSequence = generateLocalRouteStopSeqForDynamicRoute();

        } else {
          routeStopSequence = generateLocalRouteStopSeq();
        }

        // Without a sequence the stop cannot join the route, so the unfinished reference stop is
        // deleted instead.
        if (routeStopSequence == null) {
          /*
           Deleting the incomplete Ref Stop
           */
          MdmReferenceStopVo refStop = MdmReferenceStopUtil.getIncompleteReferenceStop(getApplicationContext());
          MdmReferenceStopUtil.deleteReferenceStop(getApplicationContext(), refStop);
        } else {

          // With a sequence, the reference stop becomes a route stop, the list is rebuilt and
          // suggestions are attached again. An added-stop event is then logged: with the sequence
          // and instance 1 when the 990 check holds, or in the short form when only the 970 check
          // does.
          MdmReferenceStopVo refStop = MdmReferenceStopUtil.getReferenceStopById(getApplicationContext(), result);
          MdmStopUtil.createStopFromReferenceStop(getApplicationContext(), refStop,
            routeStopSequence);
          buildRecyclerView();
          attachAdapterAndEventListenerToScanField();
          if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
            saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, refStop.getStopCode(),
              null, null, null,
              null, null, null, null, routeStopSequence, Integer.valueOf(1));
          }else if (MdmVersionUtil.isGreaterThanOrEqualTo970())
            saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, refStop.getStopCode());

        }
      }



    }else if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        // An end-of-delivery result is passed up with RESULT_OK and the same flag, and this
        // activity finishes so that its caller can end the delivery.
        boolean endDelivery = data.getBooleanExtra("is_end_delivery", false);
        if (endDelivery) {
          Intent intent = new Intent();
          intent.putExtra("is_end_delivery", true);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }else {
          // onResume runs after this method and rebuilds the list. Because this flag is still set
          // then, that rebuild keeps the position it computes instead of
          // CURRENT_CARD_VIEW_POSITION.
          returnedFromPackageListActivity = true;
          // Any of the five arrays may be missing; buildSynclogUpdatateMessages treats null as
          // empty.
          String[] newStops = data.getStringArrayExtra(NEW_STOPS_FROM_SYNCLOG);
          String[] doNotVisitStops = data.getStringArrayExtra(DO_NOT_VISIT_STOPS_FROM_SYNCLOG);
          String[] driverTaskStopsCreatedFromSynclog = data.getStringArrayExtra(ADD_DRIVER_TASK_STOPS_FROM_SYNCLOG);
          String[] driverTaskStopsRemovedFromSynclog = data.getStringArrayExtra(REMOVE_DRIVER_TASK_STOPS_FROM_SYNCLOG);
          String[] driverTaskStopsModifiedFromSynclog = data.getStringArrayExtra(MODIFY_DRIVER_TASK_STOPS_FROM_SYNCLOG);

          buildSynclogUpdatateMessages(newStops, doNotVisitStops, driverTaskStopsCreatedFromSynclog, driverTaskStopsRemovedFromSynclog, driverTaskStopsModifiedFromSynclog);
        }
      }else {
        // A cancelled result that asks for the main menu finishes this activity with
        // RESULT_CANCELED as well; other cancellations keep it open.
        if (data != null && data.getBooleanExtra(SHOW_MAIN_MENU, false)) {
          Intent returnIntent = new Intent();
          setResult(Activity.RESULT_CANCELED, returnIntent);
          finish();
        }
      }


    }
  }

  /**
   * Shows the messages based on the data found in the synclog updates concerning
   * the stops
   */

  private void buildSynclogUpdatateMessages(String[] newStops, String[] doNotVisitStops, String[] driverTaskStopsCreatedFromSynclog, String[] driverTaskStopsRemovedFromSynclog, String[] driverTaskStopsModifiedFromSynclog) {
    // Null arrays become empty lists, so a category with nothing in it is skipped. Each non-empty
    // category calls showMessageDialog once, in this order: removed stops, new stops, created
    // tasks, modified tasks, removed tasks.
    List<String> newStopsList = new ArrayList<String>();
    List<String> doNotVisitStopsList = new ArrayList<String>();
    List<String> driverTaskStopsCreatedFromSynclogList = new ArrayList<String>();
    List<String> driverTaskStopsRemovedFromSynclogList = new ArrayList<String>();
    List<String> driverTaskStopsModifiedFromSynclogList = new ArrayList<String>();

    if (newStops != null)
      newStopsList.addAll(Arrays.asList(newStops));
    if (doNotVisitStops != null)
      doNotVisitStopsList.addAll(Arrays.asList(doNotVisitStops));
    if (driverTaskStopsCreatedFromSynclog != null)
      driverTaskStopsCreatedFromSynclogList.addAll((Arrays.asList(driverTaskStopsCreatedFromSynclog)));
    if (driverTaskStopsRemovedFromSynclog != null)
      driverTaskStopsRemovedFromSynclogList.addAll(Arrays.asList(driverTaskStopsRemovedFromSynclog));
    if (driverTaskStopsModifiedFromSynclog != null)
      driverTaskStopsModifiedFromSynclogList.addAll(Arrays.asList(driverTaskStopsModifiedFromSynclog));



    // A stop that is both new and removed is dropped from the new list, one occurrence per removed
    // code, so only the removal is reported. With new [A, B, C] and removed [B], the removal
    // dialog lists B, and the new-stop dialog counts 2 and lists A and C.
    if (doNotVisitStopsList.size() > 0) {
      for (String doNotVisitStopCode: doNotVisitStopsList) {
        if (newStopsList.contains(doNotVisitStopCode)) {
          newStopsList.remove(newStopsList.indexOf(doNotVisitStopCode));
        }
      }
      StringBuilder doNoVisitStopStringList = new StringBuilder();
      int doNotVisitSize = doNotVisitStopsList.size();
      // The text is built from the original array, one code per line. That array is non-null here
      // because the list built from it is non-empty.
      for (String doNotVisitStopCode: doNotVisitStops) {
        doNoVisitStopStringList.append(doNotVisitStopCode).append('\n');
      }


      String title = null;
      // Plural strings receive the count and the list; singular strings receive only the list.
      if (doNotVisitSize > 1) {
        title = getString(R.string.stops_have_been_removed, doNotVisitSize, doNoVisitStopStringList.toString());
        showMessageDialog(title, null);
      }else if (doNotVisitSize == 1) {
        title = getString(R.string.stop_has_been_removed, doNoVisitStopStringList.toString());
        showMessageDialog(title, null);
      }


    }

    if (newStopsList.size() > 0) {
      StringBuilder newStopsStringList = new StringBuilder();
      for (String newStop: newStopsList) {
        newStopsStringList.append(newStop).append('\n');
      }
      int newStopsListSize = newStopsList.size();
      String title = null;
      if (newStopsListSize > 1) {
        title = getString(R.string.stops_added, newStopsListSize, newStopsStringList.toString());
        showMessageDialog(title, null);
      }else if (newStopsListSize == 1) {
        title = getString(R.string.stop_added, newStopsStringList.toString());
        showMessageDialog(title, null);
      }
    }


			/*
			 *Create driver task message
			 */
    if (driverTaskStopsCreatedFromSynclogList.size() != 0) {
      // Driver-task messages take only the code list, one per line, in both their plural and
      // singular forms.
      StringBuilder createDriverTaskMessageStopList = new StringBuilder();
      for (String stop: driverTaskStopsCreatedFromSynclogList) {
        createDriverTaskMessageStopList.append(stop).append('\n');
      }
      int driverTaskStopsCreatedFromSynclogListSize = driverTaskStopsCreatedFromSynclogList.size();
      String title = null;
      if (driverTaskStopsCreatedFromSynclogListSize > 1) {
        title = getString(R.string.driver_tasks_added, createDriverTaskMessageStopList.toString());
        showMessageDialog(title, null);
      }else if (driverTaskStopsCreatedFromSynclogListSize == 1) {
        title = getString(R.string.driver_task_added, createDriverTaskMessageStopList.toString());
        showMessageDialog(title, null);
      }
    }



			/*
			 * Modify driver task messages
			 */
    if (driverTaskStopsModifiedFromSynclogList.size() != 0) {
      StringBuilder modifiedTaskStopsMessageList = new StringBuilder();
      for (String stop: driverTaskStopsModifiedFromSynclogList) {
        modifiedTaskStopsMessageList.append(stop).append('\n');
      }
      int driverTaskStopsModifiedFromSynclogListSize = driverTaskStopsModifiedFromSynclogList.size();
      String title = null;
      if (driverTaskStopsModifiedFromSynclogListSize > 1) {
        title = getString(R.string.driver_tasks_modified, modifiedTaskStopsMessageList.toString());
        showMessageDialog(title, null);
      }else if (driverTaskStopsModifiedFromSynclogListSize == 1) {
        title = getString(R.string.driver_task_modified, modifiedTaskStopsMessageList.toString());
        showMessageDialog(title, null);
      }
    }


			/*
			 * Removed driver task messages
			 */
    if (driverTaskStopsRemovedFromSynclogList.size() != 0) {
      // Removed driver tasks are reported last, with the same one-code-per-line text.
      StringBuilder removedTaskStopStringList = new StringBuilder();
      for (String stop: driverTaskStopsRemovedFromSynclogList) {
        removedTaskStopStringList.append(stop).append('\n');
      }
      int driverTaskStopsRemovedFromSynclogListSize = driverTaskStopsRemovedFromSynclogList.size();
      String title = null;
      if (driverTaskStopsRemovedFromSynclogListSize > 1) {
        title = getString(R.string.driver_tasks_removed, removedTaskStopStringList.toString());
        showMessageDialog(title, null);
      }else if (driverTaskStopsRemovedFromSynclogListSize == 1) {
        title = getString(R.string.driver_task_removed, removedTaskStopStringList.toString());
        showMessageDialog(title, null);
      }
    }
  }


  public void showStopActionPicker(String stopCode,String stopSeq) {
    // Shows the stop action dialog for a stop code and sequence. onGetSyncLogUpdatesTaskComplete
    // uses it when the server reports touch mode and this screen is in touch mode.
    MdmStopActionPickerDialogFragment stopActionPicker = MdmStopActionPickerDialogFragment.newInstance(stopCode,stopSeq);
    stopActionPicker.show(getFragmentManager(), "stopActionPickerDialog");
  }

  public void saveStopEvent(int eventType, String stopCode, String routeStopSeq, boolean isExceptionEvent, String exceptionCode, String exceptionEventNote) {
    // Reads reference, weight and comments from the current layout when those views exist, and
    // passes them to the base saveStopEvent with this stop's visit id. Missing views give empty
    // strings, and an empty weight field gives "0.0".
    TextView referenceEditText =
        (TextView) findViewById(R.id.referenceEditText);
    TextView weightEditText = (TextView) findViewById(R.id.weightEditText);
    TextView commentsEditText = (TextView) findViewById(R.id.commentsEditText);


    // Getting the reference.
    String reference = "";
    if (referenceEditText != null) {
      if (referenceEditText.getText() != null)
        reference = referenceEditText.getText().toString();
    }

    // Getting the weight
    String weight = "";
    if (weightEditText != null) {
      if (weightEditText.getText() != null) {
        weight = weightEditText.getText().toString();
        if (weight.isEmpty()) weight = "0.0";
      }
    }

    // Getting the Comment
    String comment = "";
    if (commentsEditText != null) {
      if (commentsEditText.getText() != null) {
        comment = commentsEditText.getText().toString();
      }
    }

    String visitId;
    // Added, moved and unvisited stop events carry no visit id. Every other type reads it from
    // currentStopVo, so that field must be set before such an event is saved here.
    if (eventType == MdmEventLogVo.EVENT_TYPE_ADDED_STOP || eventType == MdmEventLogVo.EVENT_TYPE_MOVED_STOP || eventType == MdmEventLogVo.EVENT_TYPE_UNVISITED_STOP) {
      visitId = "";
    }else {
      visitId = currentStopVo.getCurrentVisitId();
    }

    MdmStopVo stopVo = getMdmStopVo(stopCode);
    if (stopVo != null) {
      // For a stop in a destination group, the visit id is added to the stored set that onCreate
      // empties at a normal start.
      if (stopVo.getDestinationGroup() != null && !stopVo.getDestinationGroup().isEmpty()) {
        Set<String> destinationGroupStopSet = getSetPreferences("currentDestinationGroupList", new HashSet<String>());
        destinationGroupStopSet.add(visitId);
        saveSetPreferences("currentDestinationGroupList", destinationGroupStopSet);
      }
    }

    // The base call receives the collected values, the exception code and note, and null for its
    // last two arguments.
    super.saveStopEvent(eventType, stopCode, reference, weight, comment, routeStopSeq, visitId, exceptionCode, exceptionEventNote, null, null);

  }




  /**
   * Saves the event data of the current stop in a background task.
   *
   * @param imageFile the image file to be associated with this delivery.
   */
  private void saveEventData(String imageFile, String employeeName) {

    // Sends one save-event request on a fresh single-thread executor, which shuts down after its
    // task. The request always sets endRouteProcess to false and no package event logs, and uses
    // currentStop and currentStopVo as they are at call time.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    SaveEventDataTaskRequest saveEventRequest = new SaveEventDataTaskRequest();
    saveEventRequest.setCurrentStopCode(currentStop);
    saveEventRequest.setCurrentStopVo(this.currentStopVo);
    saveEventRequest.setEmployeeId(employeeName);
    saveEventRequest.setEndRouteProcess(false);
    saveEventRequest.setImagePath(imageFile);
    saveEventRequest.setPackageEventLogsCreatedAtThisStop(null);

    executor.execute(new SaveEventDataTask(this, saveEventRequest));
    executor.shutdown();

  }

  @Override
  public void onSyncTaskComplete(Object result) {
    // The callback may arrive off the UI thread, so the progress-dialog check is posted to the
    // main looper for 500 ms later. The dialog is dismissed only when it exists and is showing.
    Handler h = new Handler(Looper.getMainLooper());
    h.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
          bgProgressDialog.dismiss();
        }
      }
    }, 500);
  }

  @Override
  public void enableInputFields() {
    // Besides the base fields, this re-enables the field that decodedData points to;
    // multiple-instance mode disables the scan field.
    super.enableInputFields();
    decodedData.setEnabled(true);
    return;
  }


  @Override
  public void onGetSyncLogUpdatesTaskComplete(Object result) {

    // When a pull-to-refresh started this request, the refresh spinner is stopped on the UI
    // thread.
    if (mSwipeRefreshLayout.isRefreshing()) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mSwipeRefreshLayout.setRefreshing(false);
        }
      });
    }

    // A result that is not a GetSyncLogUpdatesTaskResponse goes straight to the delayed dialog
    // dismissal.
    if (result instanceof GetSyncLogUpdatesTaskResponse) {
      GetSyncLogUpdatesTaskResponse updateResponse = (GetSyncLogUpdatesTaskResponse)result;
      /*
      The server response determines whether manual data entry will be used.
       */

      if (Boolean.valueOf(updateResponse.isTouchModeUsed())) {
        // When the server reports touch mode and this screen is not in touch mode,
        // MdmStopDetailActivity is opened through the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. In touch mode the action picker dialog is shown instead.
        String stopCode = updateResponse.getStopCode();
        String stopSequenceNumber = updateResponse.getStopSequenceNumber();
        if (getTouchModeInSharedPreferences() == 0 && !enableTouchMode) {
          Intent intent = new Intent(getApplicationContext(), MdmStopDetailActivity.class);
          intent.putExtra("com.jalvovik.mdm.Stop", stopCode);
					intent.putExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ, stopSequenceNumber);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getApplicationContext().startActivity(intent);
        } else {
          showStopActionPicker(stopCode, stopSequenceNumber);
        }
      } else {
        String stopCode = updateResponse.getStopCode();
        // A response naming a stop answers a start-stop request sent by processScan.
        if (stopCode != null && !stopCode.isEmpty()) {

          if (isStop(stopCode)) {
            if (isStop(stopCode)) {
              // For a known stop that the server reports as newly added, an added-stop event is
              // logged, including sequence and instance when the 990 check holds.
              if (updateResponse.isStopAdded()) {
                MdmStopVo stop = getMdmStopVo(stopCode);
                if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                  saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, stop.getStopCode(),
                    null, null, null,
                    null, null, null, null, stop.getRouteStopSeq(), Integer.valueOf(stop.getRouteStopInstanceNumber()));
                } else if (MdmVersionUtil.isGreaterThanOrEqualTo970())
                  saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, stop.getStopCode());
              }

              // A newly added stop in touch mode only refreshes the list; in every other case the
              // swipe view scan opens for the stop.
              if (updateResponse.isStopAdded() && (getTouchModeInSharedPreferences() == 1 || getTouchModeInSharedPreferences() == 2 || enableTouchMode)) {
                updateStopCardList();
              } else {
                MdmStopVo stopVo = getMdmStopVo(stopCode);
                String stopVisitId = updateResponse.getVisitId();
                // The server's visit id is used only when the stop has none yet; processScan
                // normally stores one before sending the request.
                if ((stopVo.getCurrentVisitId() == null || stopVo.getCurrentVisitId().isEmpty())) {
                  stopVo.setCurrentVisitId(stopVisitId);
                  MdmStopDao mdmStopDao = new MdmStopDao(getApplicationContext());
                  mdmStopDao.open();
                  mdmStopDao.updateStop(stopVo);
                }

                if (getTouchModeInSharedPreferences() == 1 || getTouchModeInSharedPreferences() == 2 || enableTouchMode) {
                  Intent intent = new Intent(this, MdmSwipeViewScanActivity.class);
                  intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopVo.getStopCode());
                  if (isLastStop(stopCode)) {
                    intent.putExtra("end_route_process", true);
                    intent.putExtra("scanned_code", stopCode);
                  }

                  dataEntryMethod = DATA_ENTRY_METHOD_TOUCH;
                  saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopVo.getStopCode(), "", "0",
                    "", null, stopVo.getCurrentVisitId());
                  startActivityForResult(intent, 1);
                } else {
                  Intent intent = new Intent(this, MdmSwipeViewScanActivity.class);
                  intent.putExtra(MdmStartDeliveryActivity.EXTRA_STOP, stopVo.getStopCode());
                  if (isLastStop(stopCode)) {
                    intent.putExtra("end_route_process", true);
                    intent.putExtra("scanned_code", stopCode);
                  }

                  saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, stopVo.getStopCode(), "", "0",
                    "", null, stopVo.getCurrentVisitId());
                  startActivityForResult(intent, 1);
                }
              }
            } else {
              this.showErrorMessage(getString(R.string.stop_not_scanned));
            }
            // Returning here leaves out both the rebuild at the end and the delayed
            // progress-dialog dismissal.
            return;
          } else {
            // A stop that is not on the route is added locally only when the server gave no answer
            // or an error. If found among reference stops by code or alias, it is created with a
            // local sequence, marked unsynchronized, logged as added and shown. Without a
            // reference stop or a sequence, an error is shown and the method returns. A normal
            // server answer falls through to the rebuild below.
            if (updateResponse.isNoResponseFromServer() || (updateResponse.getResponseError() != null && !updateResponse.getResponseError().isEmpty())) {
              MdmReferenceStopVo referenceStop =
                  MdmReferenceStopUtil.getReferenceStopByStopCodeOrAlias(getApplicationContext(), stopCode);
              String routeStopSequence;

              if (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
                routeStopSequence = generateLocalRouteStopSeqForDynamicRoute();
              } else {
                routeStopSequence = generateLocalRouteStopSeq();
              }

              if (routeStopSequence != null && (referenceStop != null)) {
                MdmStopUtil.createStopFromReferenceStop(getApplicationContext(), referenceStop,
                    routeStopSequence);
                referenceStop.setIsSynchronized(false);
                MdmReferenceStopUtil.updateReferenceStop(getApplicationContext(), referenceStop);
                if (MdmVersionUtil.isGreaterThanOrEqualTo970())
                  saveStopEvent(MdmEventLogVo.EVENT_TYPE_ADDED_STOP, referenceStop.getStopCode());


                updateStopCardList();

              }else {
                this.showErrorMessage(getString(R.string.stop_not_scanned));
                return;
              }
            }
          }
        } else {
          // get the sync log id and save it for future use from updating the sync log.
					int syncLogId = updateResponse.getCurrentSyncLogId();
					// A response without a stop code is a route-wide update; its sync log id is
					// stored for the next request.
					saveIntegerPreferences(APP_CURRENT_SYNC_LOG_ID, syncLogId);

					Set<String> doNotVisitStopsFromSynclog = updateResponse.getDoNotVisitStopCodesFromSyncLog();

          // Only do-not-visit codes that no longer match a local stop, looked up in upper case,
          // are reported as removed. Codes still present are left out of the message.
          MdmStopDao stopDB = new MdmStopDao(getApplicationContext());
          stopDB.open();

          Set<String> legitimateStopsToRemove = new HashSet<String>();
          for (String doNotVisitStopCode : doNotVisitStopsFromSynclog) {
            MdmStopVo stopVo = stopDB.getFirstStop(doNotVisitStopCode.toUpperCase());
            if (stopVo == null) {
              legitimateStopsToRemove.add(doNotVisitStopCode);
              continue;
            }
          }

          // Each category set becomes an array for buildSynclogUpdatateMessages.
          String[] newStops = updateResponse.getNewStopsFromSynclog().toArray(new String[0]);
          String[] doNotVisitStops = legitimateStopsToRemove.toArray(new String[0]);
          String[] addedDriverTaskStops = updateResponse.getAddDriverTaskStopsFromSynclog().toArray(new String[0]);
          String[] deletedDriverTaskStops = updateResponse.getRemoveDriverTaskStopsFromSynclog().toArray(new String[0]);
          String[] modifiedDriverTasksStops = updateResponse.getModifyDriverTaskStopsFromSyncLog().toArray(new String[0]);

          // Display the messages for every category parsed from the sync log.
          buildSynclogUpdatateMessages(newStops, doNotVisitStops, addedDriverTaskStops, deletedDriverTaskStops,  modifiedDriverTasksStops);
        }
      }

      // Every path that does not return rebuilds the list on the UI thread.
      updateStopCardList();
    }

    Handler h = new Handler(Looper.getMainLooper());
    h.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
          bgProgressDialog.dismiss();
        }
      }
    }, 500);
  }

  private void updateStopCardList() {
    // Posts buildRecyclerView to the UI thread because the task callbacks that call this may run
    // elsewhere. When already on the UI thread, runOnUiThread runs it immediately.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        buildRecyclerView();
      }
    });
  }

}
