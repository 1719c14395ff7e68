/*
 * Base activity for the app's screens. It routes bar-code input from three sources into
 * onScanReceived, which fills the focused EditText and fires its GO action: Capture SDK events
 * delivered through EventBus, a broadcast receiver for decoded data, and MxScannerHelper. It
 * writes route, stop and package events to the local event-log database through the DAOs, deriving
 * trip ids, required times and extra duration events from shared preferences and from events
 * logged earlier. Synchronization is handed to a background task on a single-thread executor, and
 * its callbacks return here. It also handles account and session state, progress and spinner
 * dialogs, location updates fed into MdmLocationSingleton, a crash handler that opens an
 * error-report screen, and stop-sequence generation. onCreate must run before the other members,
 * because it creates the preferences and the shared editor that most helpers rely on.
 */
package com.jalvovik.mdm.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.socketmobile.capture.CaptureError;
import com.socketmobile.capture.Property;
import com.socketmobile.capture.android.Capture;
import com.socketmobile.capture.android.events.ConnectionStateEvent;
import com.socketmobile.capture.client.CaptureClient;
import com.socketmobile.capture.client.ConnectionState;
import com.socketmobile.capture.client.DataEvent;
import com.socketmobile.capture.client.DeviceClient;
import com.socketmobile.capture.client.DeviceState;
import com.socketmobile.capture.client.DeviceStateEvent;
import com.socketmobile.capture.client.callbacks.PropertyCallback;
import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.adapter.PackageSortAreaListAdapter;
import com.jalvovik.mdm.db.MdmEventLogDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.MdmSortAreaDao;
import com.jalvovik.mdm.db.MdmStopDao;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.fragment.ErrorDialogFragment;
import com.jalvovik.mdm.fragment.InfoDialogFragment;
import com.jalvovik.mdm.fragment.InformationDialogFragment;
import com.jalvovik.mdm.fragment.MdmInputSettingsDialogFragment;
import com.jalvovik.mdm.fragment.ResponsiveInformationDialogFragment;
import com.jalvovik.mdm.fragment.ScannerBatteryWarningFragment;
import com.jalvovik.mdm.helper.MxScannerListener;
import com.jalvovik.mdm.scan.MxScannerHelper;
import com.jalvovik.mdm.service.MdmSaveEventLogService;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SaveEventLogResponse;
import com.jalvovik.mdm.task.MdmTaskCallback;
import com.jalvovik.mdm.task.SynchronizeBatchDataTask;
import com.jalvovik.mdm.task.SynchronizeDataTask;
import com.jalvovik.mdm.task.vo.ReconcileSortAreaTaskResponse;
import com.jalvovik.mdm.task.vo.SaveEventDataTaskResponse;
import com.jalvovik.mdm.task.vo.SaveSortAreaDataTaskResponse;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskRequest;
import com.jalvovik.mdm.task.vo.SynchronizeDataTaskResponse;
import com.jalvovik.mdm.task.vo.TaskResponse;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmLocationSingleton;
import com.jalvovik.mdm.util.MdmUncaughtExceptionUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses get all scanner, dialog, event-log and preference helpers from here. As
 * MdmTaskCallback it receives task results, as MxScannerListener it receives scans through
 * onScanReceived, and as ServiceConnection it only logs connect and disconnect.
 */
public class MdmBaseActivity extends AppCompatActivity implements MdmTaskCallback, MxScannerListener,
        ServiceConnection {

    /**
     * Keys and flags shared with subclasses through intents and preferences; of this group, only
     * IS_END_DELIVERY is written by code in this class.
     */
    public static final String END_ROUTE_PARAMETER = "end_route_process";
    public static final String IS_END_DELIVERY = "is_end_delivery";
    public static final String SCANNED_CODE_PARAMETER = "scanned_code";

    /**
     * Preference and intent keys that are protected, so only subclasses and same-package code read
     * them.
     */
    protected static final String APP_CURRENT_WILL_CALL_STOP = "appCurrentWillCallStop";
    protected static final String IS_FROM_MAIN_MENU_ACTIVITY = "is_from_main_menu_activity";
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name rather than
     * MdmBaseActivity.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * When passed as the second argument to showErrorMessage, selects the ErrorDialogFragment
     * factory that takes the extra true flag.
     */
    public static final String CHECK_FOR_URL = "Check_for_url";
    /**
     * When passed as the second argument to showErrorMessage or showTaskErrorMessage, the scanner
     * is left enabled while the dialog shows.
     */
    public static final String DO_NOT_PROCESS_SCANNER = "Do Not Process Scanner";
    /**
     * Preference key holding the stop-visit counter as a decimal string; stopVisitId reads it and
     * incrementStopVisitId advances it.
     */
    public static final String STOP_VISIT_COUNT_KEY = "stopVisitCount";
    /**
     * Upper bound of the visit counter; four digits, so stopVisitId's zero padding to four
     * characters always fits.
     */
    public static final int STOP_VISIT_COUNT_LIMIT = 9999;

    public static final String ADDRESS_NAME_PARAMETER = "address_name";
    public static final String SERVER_LOAD_TEST_CONFIG_DATA_LIST = "server_load_test_config_object";

    /**
     * Minimum movement in metres passed to requestLocationUpdates together with the 10000 ms
     * interval.
     */
    public static final float LOCATION_DISTANCE = 0.5f;

    /**
     * Created lazily by initializeLocationManager and set back to null by stopLocationUpdates.
     */
    private LocationManager mLocationManager = null;
    /**
     * Index 0 is the GPS listener and index 1 the network listener; startRequestingLocationUpdates
     * relies on that order.
     */
    LocationListener[] mLocationListeners;

    public static final String SEND_START_ROUTE_EVENT = "send_start_route_event";

    /**
     * Request codes matched in onRequestPermissionsResult to tell the location result from the
     * storage result.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    // Used as flag to determine if Start Stop Page or Stop List Page is used.
    public static final String IS_SYNC_LOG_REQUEST_FROM_START_STOP = "sync_log_request_origin";

    private static final String DIALOG_ERROR = "dialog_error";
    // Used to record info about a resolution request so configuration
    // changes don't initiate another error resolution.
    private boolean mResolvingError = false;
    // Request code to use when launching the resolution activity
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Set to true by showErrorMessage whenever that call also disables the scanner.
     */
    public boolean isErrorDialogShown;
    public boolean isFromRecovery;
    /**
     * Static, so the value is shared by every activity instance rather than kept per screen.
     */
    public static boolean recoveryProcess;

    public static final String LIST_TYPE = "LIST_TYPE";
    public static final String LIST_BY_EQUIPMENT = "equipment";
    public static final String LIST_BY_SORTAREA_STAGINGLOCATION = "sortarea/staginglocation";

    public static String APP_CURRENT_TRIP_ID = "appCurrentTripIdentification";
    /**
     * Codes stored in each event log's data-entry-method field: not applicable, scan, keyboard and
     * touch.
     */
    public static final String DATA_ENTRY_METHOD_NOT_APPLICABLE = "0";
    public static final String DATA_ENTRY_METHOD_BAR_CODE_SCAN = "1";
    public static final String DATA_ENTRY_METHOD_KEYBOARD = "2";
    public static final String DATA_ENTRY_METHOD_TOUCH = "3";

    /**
     * Set to the scan code when scan data arrives and back to not applicable when dialogs open or
     * after route, stop and package events are saved; the save methods copy it into the event they
     * write.
     */
    public String dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;

    public static final String PREVIOUS_LOAD_DATA_ENTRY_METHOD = "PREVIOUS_LOAD_DATA_ENTRY_METHOD";
    public static final String PREVIOUS_SORT_DATA_ENTRY_METHOD = "PREVIOUS_SORT_DATA_ENTRY_METHOD";
    public static final String SHOW_MULTIPLE_INSTANCE_OF_STOP = "showMultipleInstanceStop";
    public static final String FIRST_VISIBLE_STOP = "firstVisibleStop";
    public static final String CURRENT_DESTINATION_STOP_GROUP_STOP_LIST = "currentDestinationGroupList";
    public static String APP_CURRENT_ROUTE_MESSAGE = "appCurrentRouteMessage";
    public static String APP_CURRENT_ROUTE_ACTIVE_RUNSHEET = "appCurrentRouteActiveRunSheet";
    public static String APP_CURRENT_ROUTE_IS_DYNAMIC = "appCurrentRouteIsDynamic";
    public static String APP_CURRENT_SYNC_LOG_ID = "appCurrentSyncLogId";
    public static String APP_LAST_DELIVERED_EQUIPMENT_CODE = "appLastDeliveredEquipmentCode";
    public static String APP_LAST_DELIVERED_ROUTE_CODE = "appLastDeliveredRouteCode";
    public static String APP_LAST_DELIVERY_STOP_TIME_SECONDS = "appLastDeliveryStopTime";
    public static String APP_CURRENT_ROUTE_SHOW_VISITED_STOPS = "appCurrentRouteShowVisitedStops";
    public static final String DEFAULT_HANDHELD_CODE = "ANDROIDDEVICE";

    public static final String IS_LOAD_TEST_ENABLED = "isLoadTestEnabled";
    public ArrayList<String> nonCompliantDeliveryTestManifestList = new ArrayList<>();

    public static String APP_LAST_VISITED_DELIVERY_STOP_CODE = "appLastVisitedDeliveryStopCode";
    public static String APP_LAST_VISITED_DELIVERY_STOP_TIME = "appLastVisitedDeliveryStopTime";
    public static String APP_IS_DRIVER_COORDINATES_ENABLED = "appIsDriverCoordinatesEnabled";
    public static String APP_DRIVER_COORDINATES_UPDATE_INTERVAL = "appDriverCoordinatesUpdateInterval";
    public static String APP_ROUTE_START_TIME = "appRouteStartTime";
    public static String APP_ROUTE_END_TIME = "appRouteEndTime";
    public static final String ENABLE_TOUCH_BY_DEFAULT = "enable_touch_by_default";
    public static final String ORIGINATING_MODULE = "originating_module";

    // Touch Mode vars
    public static final String TOUCH_MODE = "touch_mode";
    /**
     * Values stored under TOUCH_MODE and DEFAULT_TOUCH_MODE; both getters fall back to
     * TOUCH_MODE_DISABLED.
     */
    public static final int TOUCH_MODE_DISABLED = 0;
    public static final int TOUCH_MODE_ENABLED = 1;
    public static final int TOUCH_MODE_STOP_CARDS_ONLY = 2;
    public static final String DEFAULT_TOUCH_MODE = "defaultTouchMode";

    // Equipment Vars
    public static final int WILL_CALL_MODULE = 1;
    public static String SHOW_MAIN_MENU = "show_main_menu";

    /**
     * Scan-mode constants for subclasses; nothing in this class reads them.
     */
    public static final int SCAN_PACKAGES = 1;
    public static final int SCAN_STOPS = 2;
    public static final int SCAN_WILL_CALL_STOPS = 3;

    /**
     * Static flags shared across all activities of the process.
     */
    public static boolean LOAD_STOP_DATA_FROM_DB = true;

    public boolean endStopProcess;

    /**
     * Static, so connection status is seen by every screen.
     */
    public static boolean SCANNER_CONNECTED = false;

    /**
     * Variables used to hold data entry from Soft Scan Feature
     */
    public static boolean isUpdateDrawer;
    /**
     * Loaded from the isCameraScannerEnabled preference in onCreate; setupSoftInput uses it to
     * keep the soft keyboard visible on most screens.
     */
    public static boolean isCameraScannerEnabled;

    /**
     * A single static popup; each showPopUpWindow call replaces the reference, and its close
     * button dismisses whatever popup is current.
     */
    public static PopupWindow mPopupWindow;

    // to hold session Id and user
    protected AccountManager mAccountManager;

    /**
     * Computed once when the class loads, from the external storage directory.
     */
    public static final String JALVOVIK_PATH = Environment.getExternalStorageDirectory().toString() + "/JALVOVIK";
    /**
     * Both are created in onCreate. The getters read preferences, and the setters share one
     * editor: the last-visited-stop and touch-mode setters call commit, which writes before
     * returning, while the generic save*Preferences helpers call apply, which writes in the
     * background.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit;

    /**
     * bgProgressDialog is the horizontal 0-100 dialog used during synchronization. bgSpinnerDialog
     * is the indeterminate wait dialog. Both are replaced on each show and shown only from the UI
     * thread.
     */
    public ProgressDialog bgProgressDialog;
    public ProgressDialog bgSpinnerDialog;

    public static String BLUETOOTH_SCANNER_SUPPORTED = "bluetoothScannerSupported";
    public static String BLUETOOTH_SCANNER_NAME = "bluetoothScannerName";

    public static String APP_CURRENT_EQUIPMENT_CODE = "appCurrentEquipmentCode";
    public static String APP_CURRENT_ROUTE_CODE = "appCurrentRouteCode";
    public static String APP_CURRENT_MANIFEST_NUM = "appCurrentManifestNum";
    public static String APP_CURRENT_STOP_CODE = "appCurrentStopCode";
    public static String APP_CURRENT_ROUTE_STOP_INSTANCE_NUM = "appCurrentRouteStopInstanceNum";
    public static String APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION = "appCurrentSortAreaCodeOrStagingLocation";

    /**
     * Keeps repeated connection-error events from stacking several install prompts; both dialog
     * buttons reset it.
     */
    private boolean isCompanionInstallDialogShowing;

    /**
     * Bluetooth pairing values exposed to subclasses; not read in this class.
     */
    protected String deviceSelectedToPairWith;
    protected String hostBluetoothAddress;

    /**
     * Zero means no battery check has happened yet. onData polls the scanner battery at most once
     * per BATTERY_CHECK_DELAY milliseconds, that is 30000 ms.
     */
    private long lastBatteryCheckTime;
    private int BATTERY_CHECK_DELAY = 1000 * 30; // evaluate battery every 30 seconds
    /**
     * Capture SDK handles: captureClient is set from successful service-connection events, and
     * serviceStatus stores that event's integer state, where 4 is logged as Ready.
     */
    private DeviceClient scanner;
    private int serviceStatus;
    private CaptureClient captureClient;
    private DeviceClient deviceClient;
    /**
     * Both maps are keyed by device GUID and filled on every device-state event, even when the
     * Bluetooth preference is off. Entries are only added or replaced here, so isConnectedDevice
     * reports true once any device has reported any state.
     */
    private HashMap<String, DeviceState> deviceStateMap;
    private HashMap<String, DeviceClient> deviceClientMap;
    /**
     * Battery-level callback created once in onCreate and reused for every poll in onData.
     */
    private PropertyCallback callback;
    private CaptureClient build;

    /**
     * Adapter and list view for the popup built in showPopUpWindow.
     */
    private PackageSortAreaListAdapter mAdapter;
    private RecyclerView recyclerView;

    /**
     * Called when the NOTIFY_ENABLE_INPUT_FIELDS broadcast arrives; empty here so subclasses can
     * override it to re-enable their inputs.
     */
    public void enableInputFields() {
    }

    /**
     * Empty default for the sync-log callback; subclasses that start that task override it.
     */
    @Override
    public void onGetSyncLogUpdatesTaskComplete(Object response) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setting default uncaught exception handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof MdmUncaughtExceptionHandler)) {
            // The handler is installed only when the current default is not already one of these
            // inner handlers, so the first activity's handler stays in place until onResume
            // installs one bound to the resuming activity.
            Thread.setDefaultUncaughtExceptionHandler(new MdmUncaughtExceptionHandler());
        }

        // AccountManager is kept for getAccount, logoff and token requests; getAccount returns
        // null before this line runs.
        mAccountManager = AccountManager.get(MdmBaseActivity.this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Runs before the editor exists; it only checks and requests permissions, and only
        // MdmStopListActivity goes on to register listeners.
        startLocationUpdates();
        edit = preferences.edit();

        // Registers this activity as both the context and the listener of the scanner helper;
        // onPause passes null to detach it again.
        MxScannerHelper.getInstance(this, this);

        // Fresh maps per activity instance; sticky device-state events refill them after Capture
        // registration.
        deviceStateMap = new HashMap<>();
        deviceClientMap = new HashMap<>();

        isCameraScannerEnabled = preferences.getBoolean("isCameraScannerEnabled", false);
        // Built once here and passed to every getBatteryLevel request that onData makes.
        callback = getBatteryLevel();
    }

    /**
     * The property integer packs three bytes: bits 8 to 15 hold the level, 16 to 23 the minimum
     * and 24 to 31 the maximum. Unsigned shifts keep a maximum byte with its top bit set from
     * turning negative. For example, 0x64003200 gives level 0x32 = 50, min 0 and max 0x64 = 100,
     * so 50 * 100 / 100 = 50 percent, with integer division truncating any remainder.
     */
    private PropertyCallback getBatteryLevel() {
        return new PropertyCallback() {
            // get a battery level
            @Override
            public void onComplete(@Nullable CaptureError error, @Nullable Property property) {
                // A null property comes with an error, and then nothing is stored or shown.
                if (property == null)
                    return;

                // process the battery level
                int value = property.getInt();
                int level = (value >>> 8) & 0xff;
                int min = (value >>> 16) & 0xff;
                int max = (value >>> 24) & 0xff;

                // The percentage divides by the range from min to max, not by max alone, so a
                // scanner reporting min 0 and max 100 maps its level straight to percent.
                final int batteryPercent = (level * 100) / (max - min);
                Log.e(TAG, " Battery Level Acquired: " + batteryPercent);

                // The callback thread is chosen by the Capture SDK, so the preference write and
                // the dialog are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        saveStringPreferences("scannerBatteryLevel", String.valueOf(batteryPercent));
                        showBatteryWarningDialog(getResources().getString(R.string.low_battery_body), batteryPercent);
                    }
                });
            }
        };
    }

    /**
     * sticky = true makes EventBus deliver the most recent connection event right away when this
     * subscriber registers, so a newly opened screen learns the current state without waiting for
     * a change.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureServiceConnectionStateChange(ConnectionStateEvent event) {
        ConnectionState state = event.getState();
        CaptureClient service = event.getClient();

        // The whole handler does nothing unless the isBlueToothScannerEnabled preference is true.
        if (getBoolPreferences("isBlueToothScannerEnabled", false)) {
            if (state.hasError()) {
                CaptureError error = state.getError();

                Log.d(TAG, "Error on service connection. Error: " + error.getCode() + " " + error.getMessage());
                switch (error.getCode()) {
                    case -32500: {
                        // For this error code the SDK is restarted only when the state is
                        // disconnected and Capture.notRestartedRecently() is true, which limits
                        // back-to-back restarts.
                        if (state.isDisconnected() && Capture.notRestartedRecently()) {
                            Capture.restart(this);
                        }

                        break;
                    }
                    case -587: {
                        // the companion app is missing, offer to install it
                        if (!isCompanionInstallDialogShowing) {
                            if (getBoolPreferences("isBlueToothScannerEnabled", false)) {
                                // The positive button is labelled cancel and only dismisses; the
                                // negative button is labelled install and opens the store URL from
                                // resources.
                                final AlertDialog promptInstallCompanion = new AlertDialog.Builder(this).setMessage(R.string.prompt_install_companion)
                                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                isCompanionInstallDialogShowing = false;
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton(R.string.install, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                isCompanionInstallDialogShowing = false;
                                                dialogInterface.dismiss();

                                                // The store address comes from the
                                                // companion_store_url string resource and is opened
                                                // with a VIEW intent.
                                                Intent companionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.companion_store_url)));
                                                startActivity(companionIntent);
                                            }
                                        })
                                        .create();
                                // Set before show so a second error event arriving while the
                                // dialog is up is ignored.
                                isCompanionInstallDialogShowing = true;
                                promptInstallCompanion.show();
                            }
                        }

                        break;
                    }
                    case -47:
                        // ask the user to turn Bluetooth on
                        Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The Bluetooth enable request is started every time this error arrives,
                        // with no guard flag.
                        startActivity(bluetoothIntent);
                        break;
                    default:
                        break;

                }
            } else {
                // Only error-free events update the stored client and state; every branch of the
                // switch below just logs.
                captureClient = service;
                serviceStatus = state.intValue();
                switch (serviceStatus) {
                    case 0: {
                        Log.e(TAG, "Service Status is changed to Disconnected");
                        break;
                    }
                    case 1:
                        Log.e(TAG, "Service Status is changed to Disconnecting");
                        break;
                    case 2:
                        Log.e(TAG, "Service Status is changed to Connecting");
                        break;
                    case 3:
                        Log.e(TAG, "Service Status is changed to Connected");
                        break;
                    case 4:
                        Log.e(TAG, "Service Status is changed to Ready");
                        break;
                    default: {
                        // ignore other states
                    }
                }
            }
        }
    }

    /**
     * canTriggerScanner combines this with isConnectedDevice.
     */
    private boolean isServiceConnected() {
        // 4 is the ready state of the capture service
        return serviceStatus == 4;
    }

    private boolean isConnectedDevice() {
        // return true if there is at least 1 device connected
        Set<String> temp = new HashSet<String>();
        // Copies the keys into a set and tests its size, which comes to the same as testing
        // whether deviceStateMap is empty; a device whose last state was Gone still counts.
        for (Map.Entry<String, DeviceState> entry : deviceStateMap.entrySet()) {
            temp.add(entry.getKey());
        }
        return temp.size() > 0;
    }

    /**
     * True only when the service reported Ready and at least one device has sent a state event.
     */
    private boolean canTriggerScanner() {
        return isServiceConnected() && isConnectedDevice();
    }

    /**
     * Called on the main thread for every scan the Capture SDK delivers; the battery poll happens
     * even when input is not being accepted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onData(DataEvent dataEvent) {
        Log.d(TAG, "onScan() called with: event = [" + dataEvent + "]");

        // The scanning device is stored application-wide so other code can reach the most recent
        // Socket scanner.
        MdmApplication.socketScan = dataEvent.getDevice();
        long checkTime = Calendar.getInstance().getTimeInMillis();
        // only check the battery periodically
        if (lastBatteryCheckTime == 0 || (checkTime - lastBatteryCheckTime) >= BATTERY_CHECK_DELAY) {
            // Example with a 30000 ms delay: the first scan always polls because
            // lastBatteryCheckTime is 0; a scan 20 s later skips the poll; one 35 s after the poll
            // polls again and moves the timestamp forward.
            lastBatteryCheckTime = checkTime;
            DeviceClient client = MdmApplication.socketScan;
            client.getBatteryLevel(callback);
        }

        // process the scan
        if (MdmApplication.acceptInput) {
            // When MdmApplication.acceptInput is false the scan data is dropped and
            // dataEntryMethod is left unchanged.
            dataEntryMethod = DATA_ENTRY_METHOD_BAR_CODE_SCAN;

            // Sends a feedback request to the scanner before the data is handled.
            MdmApplication.socketScan.triggerFeedback(20);

            String barcodeData = dataEvent.getData().getString();
            // Leading and trailing whitespace is removed before the data reaches onScanReceived,
            // which trims again.
            onScanReceived(barcodeData.trim());
        }
    }

    /**
     * Also sticky, so registering replays the last device state; the maps and
     * MdmApplication.socketScan are updated before the preference check, so they change even with
     * the Bluetooth scanner turned off.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureDeviceStateChange(DeviceStateEvent deviceStateEvent) {
        int iState = deviceStateEvent.getState().intValue();

        String deviceGuid = deviceStateEvent.getDevice().getDeviceGuid();
        MdmApplication.socketScan = deviceStateEvent.getDevice();
        deviceStateMap.put(deviceGuid, deviceStateEvent.getState());
        deviceClientMap.put(deviceGuid, deviceStateEvent.getDevice());

        if (getBoolPreferences("isBlueToothScannerEnabled", false)) {
            switch (iState) {
                // State 8 is the one logged as Ready. The connected toast appears once per
                // isScannerJustEnabled flag, which is then cleared, and local acknowledgment is
                // switched off with a callback that ignores its result.
                case 8:
                    Log.d(TAG, "Scanner State Ready.");

                    if (MdmApplication.isScannerJustEnabled) {
                       myToast("Socket Scanner CONNECTED!",Toast.LENGTH_SHORT);
                        MdmApplication.isScannerJustEnabled = false;
                    }
                    deviceStateEvent.getDevice().disableLocalAcknowledgment(
                            new PropertyCallback() {
                                @Override
                                public void onComplete(CaptureError captureError, Property property) {
                                }
                            });
                    break;
                case 4:
                    Log.d(TAG, "Scanner State Open.");
                    break;
                case 2:
                    Log.d(TAG, "Scanner State Available.");
                    break;
                case 0:
                    Log.d(TAG, "Scanner State Gone.");
                    break;
                default:
                    Log.d(TAG, "Scanner State " + iState);
            }
        }
    }

    /**
     * Registration errors are only logged; Capture.restart still runs, so a failed register is
     * followed by a restart anyway.
     */
    public void enableBlueToothScanner() {
        try {
            Capture.register(this);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

        Capture.restart(this);
    }

    /**
     * Disconnects the Capture instance before unregistering this activity, then stops receiving
     * its events.
     */
    public void disableBlueToothScanner() {
        myToast("Socket Scan DISCONNECTED!",Toast.LENGTH_SHORT);
        Capture capture = Capture.get();
        capture.disconnect();

        Capture.unregister(this);
    }

    /**
     * Posts through runOnUiThread so the toast can be requested from any thread.
     */
    private void myToast(final String msg, final int length) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MdmBaseActivity.this, msg, length).show();
            }
        });
    }

    /**
     * OnResume method for BaseActvity class. This method allows the activity to retrieve the latest user name stored in Shared Preference
     * and display it in the header.
     **/
    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the default handler on every resume, so the crash handler's finishAffinity and
        // startActivity calls act on the activity now in the foreground.
        Thread.setDefaultUncaughtExceptionHandler(new MdmUncaughtExceptionHandler());

        // If a session id exists but no account of the app's type is registered, a token request
        // is started, and it can prompt to create the account.
        if (getAccount() == null && MdmApplication.sessionId != null && !("").equals(MdmApplication.sessionId)) {
            getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
        }

        // A logged-in, non-demo user without a stored WebServicesUrl preference is logged off.
        if (getAccount() != null && !isDemoMode()) {
            String WebServicesUrl = getStringPreferences("WebServicesUrl", null);

            if (WebServicesUrl == null) {
                logoffAccount();
            }
        }

        // Re-attaches this activity as the scanner listener; onPause detached it by passing null.
        MxScannerHelper.getInstance(this, this);

        // Paired with the unregisterReceiver in onPause, so the receiver is registered only while
        // this activity is resumed.
        registerThisActivityReceiver();

        // After 500 ms the scanner is turned off unless input is being accepted at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MdmApplication.acceptInput)
                    MdmApplication.getApplicationInstance().disableScanner();
            }
        }, 500);

        // Only layouts that contain txt_userName show the last logged-in user name; on other
        // layouts the lookup returns null and nothing is set.
        TextView _userName = findViewById(R.id.txt_userName);

        if (_userName != null)
            _userName.setText(getStringPreferences("SaveLastUserToLogIn-UserName", ""));

        setupSoftInput();
    }

    public void setupSoftInput() {
        // The soft keyboard is forced visible when the camera scanner is on and the screen is not
        // the main menu, about or package list screen; otherwise it is forced hidden.
        if (isCameraScannerEnabled && !(this instanceof MdmMainMenuActivity) && !(this instanceof MdmAboutActivity) && !(this instanceof MdmPackageListActivity)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing null detaches this activity from the scanner helper while it is paused.
        MxScannerHelper.getInstance(this, null);

        try {
            // Both unregistrations share one try block; unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, and that exception
            // is only logged.
            MxScannerHelper.unRegisterReceiver(this);
            MdmBaseActivity.this.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Used for informational dialogs: input is disabled while the dialog shows, and the data entry
     * method is reset so the next event is not tagged as a scan.
     */
    public void showMessageDialog(String errorTitle, String errorMsg) {
        try {
            MdmApplication.getApplicationInstance().disableScanner();
            dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
            // The title argument is passed as the dialog title and the message as its body.
            InfoDialogFragment infoDialog = InfoDialogFragment.newInstance(errorTitle, true, errorMsg);
            infoDialog.show(getFragmentManager(), "infoDialog");
        } catch (IllegalStateException e) {
            // When the fragment cannot be shown, for example after the state was saved, the
            // scanner is enabled again and only the title appears as a toast.
            MdmApplication.getApplicationInstance().enableScanner();
            showMessage(errorTitle);
        }

    }

    /**
     * Displays a battery warning dialog fragment.
     */
    public void showBatteryWarningDialog(String errorMsg, int scannerBatteryPercentage) {
            // The doNotShowBatteryDialog preference suppresses both warnings. Otherwise the first
            // warning covers 6 to 10 percent and the second 5 percent or less, each at most once
            // while its MdmApplication flag is false. Example: at 8 percent the first warning
            // shows; a later 7 shows nothing; 5 then shows the second. A first reading of 3 skips
            // straight to the second warning.
            if (!getBoolPreferences("doNotShowBatteryDialog", false)) {
                try {
                    dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
                    // The fragment is created on every call even when neither threshold branch
                    // shows it.
                    DialogFragment scannerBatteryWarningDialogFragment = ScannerBatteryWarningFragment.newInstance(errorMsg);
                    if (!MdmApplication.isFirstWarningConfirmed && (scannerBatteryPercentage <= 10 && scannerBatteryPercentage > 5)) {
                        MdmApplication.getApplicationInstance().disableScanner();
                        scannerBatteryWarningDialogFragment.show(getSupportFragmentManager(), "scannerBatteryWarningDialog");
                        MdmApplication.isFirstWarningConfirmed = true;
                    } else if (!MdmApplication.isSecondWarningConfirmed && scannerBatteryPercentage <= 5) {
                        // Each warning disables the scanner before showing the dialog; an
                        // IllegalStateException from show is swallowed, but the confirmed flag is
                        // only set after a successful show.
                        MdmApplication.getApplicationInstance().disableScanner();
                        scannerBatteryWarningDialogFragment.show(getSupportFragmentManager(), "scannerBatteryWarningDialog");
                        MdmApplication.isSecondWarningConfirmed = true;
                    }
                } catch (IllegalStateException e) {
                }
            }
        }

    /**
     * Clears the resolution flag so a later error can start a new resolution.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    /**
     * onScanReceiver callback from MxScannerHelper..
     *
     * @param barcodeData the scanned data
     */
    @Override
    public void onScanReceived(String barcodeData) {
        // Only a focused EditText receives the data; with no focus, or with focus on another view
        // type, the scan is dropped.
        View inputField = getCurrentFocus();
        if (inputField != null) {
            if (inputField instanceof EditText) {
                EditText actionField = ((EditText) inputField);
                actionField.setText(barcodeData.trim());
                // Simulating the GO editor action hands the text to the field's own
                // OnEditorActionListener, which is where screens process scanned codes.
                actionField.onEditorAction(EditorInfo.IME_ACTION_GO);
            }
        }
    }


    /**
     * Both ServiceConnection callbacks only log; no binder is kept.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e(TAG, "Location Service Connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e(TAG, "Location Service Disconnected");
    }

    /**
     * Permission flow: with permission already granted, updates start at once. If the system says
     * a rationale should be shown, only MdmMainMenuActivity shows one and requests the permission
     * after a positive answer; other screens do nothing in that case. Otherwise the permission is
     * requested directly, and the result arrives in onRequestPermissionsResult.
     */
    private void startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates");

        if (!isLocationPermissionGranted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (this instanceof MdmMainMenuActivity) {
                    ResponsiveInformationDialogFragment responsiveInfoDialog = ResponsiveInformationDialogFragment.newInstance(getString(R.string.location_permission_rationale));
                    responsiveInfoDialog.setDialogResult(new ResponsiveInformationDialogFragment.DialogResult() {
                        @Override
                        public void processResult(boolean result) {
                            if (result) {
                                requestLocationPermission();
                            }
                        }
                    });
                    responsiveInfoDialog.show(getFragmentManager(), "responsiveInfoDialog");
                }
            } else {
                // No explanation needed, we can request the permission.
                requestLocationPermission();
            }
        } else {
            startRequestingLocationUpdates();
        }
    }

    /**
     * Checks ACCESS_FINE_LOCATION at run time for this context.
     */
    public boolean isLocationPermissionGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE at run time for this context.
     */
    public boolean isStoragePermissionGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result comes back under MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    /**
     * The result comes back under MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE; when granted on a
     * package-detail screen, the image picker opens.
     */
    void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Every subclass gets the menu_mdm_base menu unless it overrides this method.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mdm_base, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens the input-settings dialog with no extra argument, using the framework fragment
     * manager.
     */
    protected void showBluetoothScanners() {
        MdmInputSettingsDialogFragment _mdmInputSettingsDialog = MdmInputSettingsDialogFragment.newInstance(getString(R.string.input_settings), null);
        _mdmInputSettingsDialog.show(getFragmentManager(), "radioButtonDialog");
    }

    /**
     * Uses commit, so the code is stored before buildStopDurationEvent or the travel-time logic
     * can read it.
     */
    public void setLastVisitedDeliveryStopToSharedPreferences(String lastVisitedDeliveryStopCode) {
        edit.putString(APP_LAST_VISITED_DELIVERY_STOP_CODE, lastVisitedDeliveryStopCode);
        edit.commit();
    }

    public String getLastVisitedDeliveryStopFromSharedPreferences() {
        return preferences.getString(APP_LAST_VISITED_DELIVERY_STOP_CODE, "");
    }

    /**
     * The time is stored in whole seconds since the epoch; buildStopDurationEvent multiplies it by
     * 1000 before using it as milliseconds.
     */
    public void setLastVisitedDeliveryStopTimeToSharedPreferences(int lastVisitedDeliveryStopTime) {
        edit.putInt(APP_LAST_VISITED_DELIVERY_STOP_TIME, lastVisitedDeliveryStopTime);
        edit.commit();
    }

    public int getLastVisitedDeliveryStopTimeFromSharedPreferences() {
        return preferences.getInt(APP_LAST_VISITED_DELIVERY_STOP_TIME, 0);
    }

    /**
     * Defaults to true when the preference was never written.
     */
    public boolean isBluetoothScannerSupportedInSharedPreferences() {
        return preferences.getBoolean(BLUETOOTH_SCANNER_SUPPORTED, true);
    }

    /**
     * The touch-mode setters use commit, so the new mode is on disk when the call returns.
     */
    public void setTouchModeInSharedPreferences(int touchMode) {
        edit.putInt(TOUCH_MODE, touchMode);
        edit.commit();
    }

    public int getTouchModeInSharedPreferences() {
        return preferences.getInt(TOUCH_MODE, TOUCH_MODE_DISABLED);
    }

    public void setDefaultTouchModeInSharedPreferences(int defaultTouchMode) {
        edit.putInt(DEFAULT_TOUCH_MODE, defaultTouchMode);
        edit.commit();
    }

    public int getDefaultTouchModeInSharedPreferences() {
        return preferences.getInt(DEFAULT_TOUCH_MODE, TOUCH_MODE_DISABLED);
    }

    /**
     * Without an active run sheet, visited stops are always shown; with one, the route's
     * show-visited-stops preference decides, defaulting to false.
     */
    public boolean isShowVisitedStop() {
        if (getBoolPreferences(APP_CURRENT_ROUTE_ACTIVE_RUNSHEET, false)) {
            return getBoolPreferences(APP_CURRENT_ROUTE_SHOW_VISITED_STOPS, false);
        } else {
            return true;
        }
    }

    /**
     * Shows a long toast through the base context; the cancelable argument does not change the
     * toast.
     */
    public void showInfo(final String info, final boolean cancelable) {
        Toast.makeText(getBaseContext(), info, Toast.LENGTH_LONG).show();
    }

    /**
     * errorMsg[0] is the message and must be present; errorMsg[1] is an optional flag. Example:
     * ("x") disables the scanner and shows the plain dialog; ("x", DO_NOT_PROCESS_SCANNER) leaves
     * the scanner and isErrorDialogShown unchanged; ("x", CHECK_FOR_URL) disables the scanner and
     * uses the flagged dialog factory.
     */
    public void showErrorMessage(final String... errorMsg) {
        try {
            if ((errorMsg.length <= 1) || (!errorMsg[1].equals(DO_NOT_PROCESS_SCANNER))) {
                isErrorDialogShown = true;
                MdmApplication.getApplicationInstance().disableScanner();
            }
            android.app.DialogFragment errorDialog;
            if (errorMsg.length > 1 && errorMsg[1].equals(CHECK_FOR_URL)) {
                dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
                errorDialog = ErrorDialogFragment.newInstance(errorMsg[0], true);
            } else {
                dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
                errorDialog = ErrorDialogFragment.newInstance(errorMsg[0]);
            }
            // Uses the framework fragment manager, matching the android.app.DialogFragment type
            // declared above.
            errorDialog.show(getFragmentManager(), "errorDialog");
        } catch (IllegalStateException e) {
            // When the dialog cannot be shown, the message falls back to a long toast posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), errorMsg[0], Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the server's error text together with the first message; the scanner rule for
     * DO_NOT_PROCESS_SCANNER is the same as in showErrorMessage, but isErrorDialogShown is not
     * touched.
     */
    public void showTaskErrorMessage(String responseErrorMessage, final String... errorMsg) {
        try {
            if ((errorMsg.length <= 1) || (!errorMsg[1].equals(DO_NOT_PROCESS_SCANNER))) {
                MdmApplication.getApplicationInstance().disableScanner();
            }
            dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
            // errorMsg must hold at least one entry, because index 0 is read without a length
            // check.
            android.app.DialogFragment errorDialog = ErrorDialogFragment.newInstance(responseErrorMessage, errorMsg[0]);
            errorDialog.show(getFragmentManager(), "errorDialog");
        } catch (IllegalStateException e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getBaseContext(), errorMsg[0], Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * One receiver is registered under two filters; onPause removes both registrations with a
     * single unregisterReceiver call.
     */
    public void registerThisActivityReceiver() {
        IntentFilter decodedReceived = new IntentFilter(MdmApplication.NOTIFY_DECODED_DATA);
        MdmBaseActivity.this.registerReceiver(broadcastReceiver, decodedReceived);

        IntentFilter enableInputFields = new IntentFilter(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS);
        MdmBaseActivity.this.registerReceiver(broadcastReceiver, enableInputFields);
    }

    /**
     * Receives decoded scan data and requests to enable the input fields.
     */

    public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction is called without a null check, so only intents with an action reach this
            // receiver through the filters above.
            if (intent.getAction().equalsIgnoreCase(MdmApplication.NOTIFY_DECODED_DATA)) {
                char[] decodedData = intent.getCharArrayExtra(MdmApplication.EXTRA_DECODEDDATA);
                // Fall back to the DataWedge string extra when no char array is sent.
                String barcodeData = null;
                if (decodedData == null) {
                    barcodeData = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
                } else {
                    barcodeData = new String(decodedData);
                }

                // The data is tagged as a scan even when input is not currently accepted.
                dataEntryMethod = DATA_ENTRY_METHOD_BAR_CODE_SCAN;

                // Forwarded only while MdmApplication.acceptInput is true; otherwise the decoded
                // data is discarded.
                if (MdmApplication.acceptInput) {
                    onScanReceived(barcodeData);
                }
            }

            // A separate check rather than an else branch, so one intent is tested against both
            // actions.
            if (intent.getAction().equalsIgnoreCase(MdmApplication.NOTIFY_ENABLE_INPUT_FIELDS)) {
                enableInputFields();
            }
        }
    };

    /**
     * Clears the reference after dismissing so the next showProgressDialog builds a new dialog
     * instead of updating a closed one.
     */
    public void dismissProgressBar() {
        if ((bgProgressDialog != null) && (bgProgressDialog.isShowing())) {
            bgProgressDialog.dismiss();
            bgProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open progress dialog before the window goes away, then removes the
        // location listeners.
        super.onDestroy();

        if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
            bgProgressDialog.dismiss();
            bgProgressDialog = null;
        }

        stopLocationUpdates();
    }

    /**
     * Writes a minimal event with no equipment or manifest number; unlike the other save methods,
     * it leaves dataEntryMethod as it was after saving.
     */
    public void saveEventLogEntry(int eventType, String eventStopCode, String trackingLabelCode, String routeCode) {
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();

        MdmEventLogVo eventLogVO = new MdmEventLogVo();

        eventLogVO.setEventType(eventType);
        // Date in this file is java.sql.Date, built here from the current epoch milliseconds.
        eventLogVO.setEventDateTime(new Date(Calendar.getInstance().getTime().getTime()));
        eventLogVO.setEventStop(eventStopCode);
        eventLogVO.setEventTrackingNumber(trackingLabelCode);
        eventLogVO.setEventRoute(routeCode);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());

        eventLogVO.setDataEntryMethod(dataEntryMethod);
        // For a start-delivery event type this call also creates and stores a new trip id.
        eventLogVO.setTripId(getTripIdentification(eventType));

        // Each save method opens its own DAO instance rather than sharing one.
        dao.insertEventLogEntry(eventLogVO);
    }

    /**
     * Writes a route start or end event with the current equipment, route and manifest from
     * preferences, adding version-dependent visit ids and required times. Ending a route also
     * writes a route-duration event.
     */
    public void saveRouteEvent(int eventType) {
        String equipmentCode = preferences.getString(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = preferences.getString(APP_CURRENT_ROUTE_CODE, "");
        String manifestNumber = preferences.getString(APP_CURRENT_MANIFEST_NUM, "");
        // One timestamp, captured once, is used for the event time, the pre-960 visit id and the
        // duration event, so all of them agree.
        long currTimeStamp = Calendar.getInstance().getTime().getTime();
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();

        MdmEventLogVo eventLogVO = new MdmEventLogVo();

        eventLogVO.setEventType(eventType);
        eventLogVO.setEventDateTime(new Date(currTimeStamp));
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());

        eventLogVO.setDataEntryMethod(dataEntryMethod);
        // Route events carry the logged-in user as the employee identifier.
        eventLogVO.setEmployeeIdentifier(MdmApplication.userName);

        // 17: start route, 18: end route
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            // Servers below version 960 expect a visit id, and for a route start it is the start
            // timestamp in milliseconds.
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                eventLogVO.setVisitId(Long.toString(currTimeStamp));
            }

            // From version 970 on, the required start time comes from an "HH:mm" preference placed
            // on the event's date. Example: "07:30" gives hour "07" from characters 0 to 2 and
            // minute "30" from characters 3 to 5, so the required time is 07:30:00 on the day of
            // the event.
            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                Date requiredTime = null;

                String startRouteTimeString = getStringPreferences(APP_ROUTE_START_TIME, null);

                // A missing or empty preference leaves requiredTime null, and null is stored in
                // the event.
                if (startRouteTimeString != null && (!startRouteTimeString.isEmpty())) {
                    try {
                        String hour = startRouteTimeString.substring(0, 2);
                        String minute = startRouteTimeString.substring(3, 5);

                        int hourInt = Integer.parseInt(hour);
                        int minuteInt = Integer.parseInt(minute);

                        Calendar startRouteTime = Calendar.getInstance();
                        Date eventDateTime = eventLogVO.getEventDateTime();

                        // Only hour, minute and second are replaced, so the milliseconds of the
                        // event time remain in the required time.
                        startRouteTime.setTimeInMillis(eventDateTime.getTime());
                        startRouteTime.set(Calendar.HOUR_OF_DAY, hourInt);
                        startRouteTime.set(Calendar.MINUTE, minuteInt);
                        startRouteTime.set(Calendar.SECOND, 0);

                        // A non-numeric hour or minute throws NumberFormatException before this
                        // line, leaving requiredTime null.
                        requiredTime = new Date(startRouteTime.getTimeInMillis());
                    } catch (NumberFormatException e) {
                        // do nothing
                    }
                }

                eventLogVO.setRequiredTime(requiredTime);
            }
        } else if (eventType == MdmEventLogVo.EVENT_TYPE_END_DELIVERY) {
            // For pre-960 servers an end event reuses the start-route time as its visit id, which
            // ties the two events together.
            if (!MdmVersionUtil.isGreaterThanOrEqualTo960()) {
                java.util.Date startRouteTime = MdmEventLogUtil.getStartRouteTime(getApplicationContext());
                eventLogVO.setVisitId(Long.toString(startRouteTime.getTime()));
            }

            // The end event is stamped one second after the current time, and the route-duration
            // event below gets the same shifted time.
            eventLogVO.setEventDateTime(new Date(currTimeStamp + 1000));

            // The required end time is built the same way as the start time, but from
            // APP_ROUTE_END_TIME and on the shifted event date.
            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                Date requiredTime = null;
                String endRouteTimeString = getStringPreferences(MdmBaseActivity.APP_ROUTE_END_TIME, null);

                if (endRouteTimeString != null && (!endRouteTimeString.isEmpty())) {
                    try {
                        String hour = endRouteTimeString.substring(0, 2);
                        String minute = endRouteTimeString.substring(3, 5);

                        int hourInt = Integer.parseInt(hour);
                        int minuteInt = Integer.parseInt(minute);

                        Calendar endRouteTime = Calendar.getInstance();

                        endRouteTime.setTimeInMillis(eventLogVO.getEventDateTime().getTime());
                        endRouteTime.set(Calendar.HOUR_OF_DAY, hourInt);
                        endRouteTime.set(Calendar.MINUTE, minuteInt);
                        endRouteTime.set(Calendar.SECOND, 0);

                        requiredTime = new Date(endRouteTime.getTimeInMillis());
                    } catch (NumberFormatException e) {
                        requiredTime = null;
                    }
                }

                eventLogVO.setRequiredTime(requiredTime);
            }
        }

        // For START_DELIVERY this creates the new trip id; END_DELIVERY reuses the stored one.
        eventLogVO.setTripId(getTripIdentification(eventType));

        // The route-duration event is inserted before the end-route event itself.
        if (MdmEventLogVo.EVENT_TYPE_END_DELIVERY == eventType) {
            // Event log for Total Driver Time.
            MdmEventLogVo driverTimeEventLog = buildRouteDurationEvent(new Date(currTimeStamp + 1000), eventType, equipmentCode, routeCode, manifestNumber, dao);
            dao.insertEventLogEntry(driverTimeEventLog);
        }

        // The main route event is inserted last, after any duration event.
        dao.insertEventLogEntry(eventLogVO);

        // Reset so the next event is not tagged with this event's entry method.
        dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
    }

    /**
     * Returns the stored trip id, or an empty string if none exists yet. A start-delivery event
     * replaces it with the current epoch milliseconds as text, committed at once, so every later
     * event shares that id until the next route start. Example: a start at 123456789000 ms stores
     * and returns "123456789000".
     */
    public String getTripIdentification(int eventType) {
        String tripIdentification = preferences.getString(APP_CURRENT_TRIP_ID, "");

        // a start route event begins a new trip
        if (eventType == MdmEventLogVo.EVENT_TYPE_START_DELIVERY) {
            long newStartRouteLog = Calendar.getInstance().getTime().getTime();
            tripIdentification = Long.toString(newStartRouteLog);

            // A fresh editor with commit, so the new id is on disk before the caller writes its
            // event.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(APP_CURRENT_TRIP_ID, tripIdentification);
            editor.commit();
        }

        return tripIdentification;
    }

    /**
     * Convenience overload; all optional fields are null, including visitId, so no stop lookup or
     * travel-time event can follow.
     */
    public void saveStopEvent(int eventType, String eventStop) {
        saveStopEvent(eventType, eventStop, null, null, null, null, null);
    }

    /**
     * Adds tracking, weight, notes, image and visit id; the employee, signature, sequence and
     * instance number stay null.
     */
    public void saveStopEvent(int eventType, String eventStop, String eventTrackingNumber, String weightKg, String notes, String imageData, String visitId) {
        saveStopEvent(eventType, eventStop, eventTrackingNumber, weightKg, notes, imageData, visitId, null, null, null, null);
    }

    /**
     * Order of writes: a late-arrival event when a start stop is late, then for an end stop a
     * stop-duration event and the last-visited stop and time, then the stop event itself, and
     * finally, for a start stop, a travel-time event from the last visited stop.
     */
    public void saveStopEvent(int eventType, String eventStop, String eventTrackingNumber, String weightKg, String notes,
                              String imageData, String visitId, String employeeIdentifier, String signatureName, String stopSequence, Integer routeStopInstanceNum) {

        // Equipment, route and manifest come from the current preferences and default to empty
        // strings.
        String equipmentCode = preferences.getString(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = preferences.getString(APP_CURRENT_ROUTE_CODE, "");
        String manifestNumber = preferences.getString(APP_CURRENT_MANIFEST_NUM, "");
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();

        MdmEventLogVo eventLogVO = new MdmEventLogVo();

        eventLogVO.setEventType(eventType);
        // This one timestamp is shared by the main event and the late-arrival and stop-duration
        // events built from it.
        Date currTimeStamp = new Date(Calendar.getInstance().getTime().getTime());
        eventLogVO.setEventDateTime(currTimeStamp);
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);
        eventLogVO.setEventStop(eventStop);
        eventLogVO.setReferenceNumber(eventTrackingNumber);
        eventLogVO.setWeight(weightKg);
        eventLogVO.setEventMessage(notes);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        eventLogVO.setImageData(imageData);
        eventLogVO.setDataEntryMethod(dataEntryMethod);
        eventLogVO.setVisitId(visitId);
        eventLogVO.setTripId(getTripIdentification(eventType));
        eventLogVO.setRouteStopSequence(stopSequence);
        eventLogVO.setRouteStopInstanceNum(routeStopInstanceNum);

        // Stays null unless a stop with this visit id is found and its required times parse.
        Date requiredTime = null;

        // 19: start stop, 20: end stop
        if ((MdmEventLogVo.EVENT_TYPE_END_STOP == eventType) || (MdmEventLogVo.EVENT_TYPE_START_STOP == eventType) || (MdmEventLogVo.EVENT_TYPE_EARLY_STOP_DEPARTURE == eventType) || (MdmEventLogVo.EVENT_TYPE_LATE_STOP_ARRIVAL == eventType)) {
            // The stop is looked up by visit id for start stop, end stop, early departure and late
            // arrival events.
            MdmStopDao stopDao = new MdmStopDao(getApplicationContext());
            stopDao.open();
            MdmStopVo mdmStopVo = stopDao.getStopByVisitId(visitId);

            // Without a matching stop, no required time is set on the event.
            if (mdmStopVo != null) {
                // A start stop uses the required arrival time on the event's date. Example:
                // arrival "09" and "15" with the event at 09:40 gives a required time of 09:15:00;
                // from version 970 on, since 09:40 is after it, a late-arrival event is inserted.
                if (MdmEventLogVo.EVENT_TYPE_START_STOP == eventType) {
                    String arrivalHourString = mdmStopVo.getRequiredArrivalTimeHour();
                    String arrivalMinuteString = mdmStopVo.getRequiredArrivalTimeMinute();

                    if (arrivalHourString != null &&
                            arrivalMinuteString != null &&
                            !arrivalHourString.isEmpty() &&
                            !arrivalMinuteString.isEmpty()) {

                        try {
                            int hourInt = Integer.parseInt(arrivalHourString);
                            int minuteInt = Integer.parseInt(arrivalMinuteString);

                            Date eventDateTime = eventLogVO.getEventDateTime();
                            Calendar calendar = Calendar.getInstance();

                            calendar.setTime(eventDateTime);
                            calendar.set(Calendar.HOUR_OF_DAY, hourInt);
                            calendar.set(Calendar.MINUTE, minuteInt);
                            calendar.set(Calendar.SECOND, 0);

                            requiredTime = new Date(calendar.getTimeInMillis());

                            // The late check compares the current time with the required arrival
                            // time built above.
                            if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                                Calendar currentTime = Calendar.getInstance();
                                boolean isLateForDelivery = currentTime.after(calendar);

                                if (isLateForDelivery) {
                                    // The late-arrival event is inserted right away, before the
                                    // start-stop event itself.
                                    MdmEventLogVo lateArrivalEventLog = buildLateArrivalEvent(currTimeStamp, eventType, eventStop, eventTrackingNumber, weightKg, notes,
                                            imageData, visitId, equipmentCode, routeCode, manifestNumber, dao, requiredTime);
                                    dao.insertEventLogEntry(lateArrivalEventLog);
                                }
                            }
                        } catch (NumberFormatException e) {
                            // if we don't have the required time, log the event
                            // in the "normal" way.
                        }
                    }

                } else {
                    // Departure-based types use the required departure time placed on the date of
                    // the last start-stop event for this stop code, not on today's date.
                    String departureHourString = mdmStopVo.getRequiredDepartureTimeHour();
                    String departureMinuteString = mdmStopVo.getRequiredDepartureTimeMinute();

                    if (departureHourString != null &&
                            departureMinuteString != null &&
                            !departureHourString.isEmpty() &&
                            !departureMinuteString.isEmpty()) {

                        try {
                            int hourInt = Integer.parseInt(departureHourString);
                            int minuteInt = Integer.parseInt(departureMinuteString);

                            // Looked up by stop code, not visit id, so the latest start event of
                            // that stop sets the date.
                            long startStopTimeInMillis = dao.getLastStartStopEventTimeForStop(eventStop);

                            Calendar calendar = Calendar.getInstance();

                            calendar.setTimeInMillis(startStopTimeInMillis);
                            calendar.set(Calendar.HOUR_OF_DAY, hourInt);
                            calendar.set(Calendar.MINUTE, minuteInt);
                            calendar.set(Calendar.SECOND, 0);

                            // Example: departure "17" and "00" with the stop started on a given
                            // day gives 17:00:00 on that day.
                            requiredTime = new Date(calendar.getTimeInMillis());
                        } catch (NumberFormatException e) {
                            // if we don't have the required time, log the event
                            // in the "normal" way.
                        }
                    }
                }

                // Written only when a stop was found; it can still be null if the times were
                // missing or failed to parse.
                eventLogVO.setRequiredTime(requiredTime);
            }
        }

        // An end stop carries the employee and signature name, and also records this stop as the
        // last visited one, which the next start stop uses for travel time.
        if (MdmEventLogVo.EVENT_TYPE_END_STOP == eventType) {
            eventLogVO.setEmployeeIdentifier(employeeIdentifier);
            eventLogVO.setSignatureName(signatureName);

            // The stop-duration event is built and inserted only when a stop code is given.
            if (eventStop != null && !eventStop.isEmpty()) {
                MdmEventLogVo stopDurationEventLog = buildStopDurationEvent(currTimeStamp, eventType, eventStop, eventTrackingNumber, weightKg, notes, visitId, equipmentCode, routeCode, manifestNumber, dao);
                dao.insertEventLogEntry(stopDurationEventLog);
            }

            // Seconds since the epoch, cast to int, the form in which the last-visited time is
            // stored.
            java.util.Date currentDate = new java.util.Date();
            int currentGMTTimeSeconds = (int) (currentDate.getTime() / 1000);

            // Written before the main event is inserted, so later lookups see this stop as the
            // last one visited.
            setLastVisitedDeliveryStopToSharedPreferences(eventStop);
            setLastVisitedDeliveryStopTimeToSharedPreferences(currentGMTTimeSeconds);
        }

        // The main event is inserted after any late-arrival or duration events built above.
        dao.insertEventLogEntry(eventLogVO);

        //saves Travel time between stops events
        if (MdmVersionUtil.isGreaterThanOrEqualTo970() && (MdmEventLogVo.EVENT_TYPE_START_STOP == eventType)) {
            // Travel time is recorded from version 970 on, only for start stops, and only when a
            // previous stop was visited and a visit id is given.
            String lastDeliveredStopCode = getLastVisitedDeliveryStopFromSharedPreferences();

            if (lastDeliveredStopCode != null && (!lastDeliveredStopCode.isEmpty()) && visitId != null) {
                MdmEventLogVo travelTimeEvent;
                travelTimeEvent = saveTravelTimeBetweenStopsEvent(currTimeStamp, MdmEventLogVo.EVENT_TYPE_TRAVEL_TIME_BETWEEN_STOPS, eventStop,
                        lastDeliveredStopCode, visitId, equipmentCode, routeCode, manifestNumber, dao);

                if (travelTimeEvent != null) {
                    int lastVisitedDeliveryStopTime = getLastVisitedDeliveryStopTimeFromSharedPreferences();

                    // A stored time of 0 means no stop has been finished yet, and then no
                    // travel-time event is written.
                    if (lastVisitedDeliveryStopTime > 0) {
                        java.util.Date currentDate = new java.util.Date();
                        int currentGMTTimeSeconds = (int) (currentDate.getTime() / 1000);

                        // Travel time in seconds from leaving the last stop to this start.
                        // Example: last stop finished at second 1000 and this stop started at 1600
                        // gives 600.
                        int deliveryTime = currentGMTTimeSeconds - lastVisitedDeliveryStopTime;
                        travelTimeEvent.setEventDuration(deliveryTime);

                        dao.insertEventLogEntry(travelTimeEvent);

                        // After the travel event, this stop becomes the last visited one, with the
                        // current second as its time.
                        setLastVisitedDeliveryStopToSharedPreferences(eventStop);
                        setLastVisitedDeliveryStopTimeToSharedPreferences(currentGMTTimeSeconds);
                    }
                }
            }
        }

        // Reset after every stop event so the next event starts as not applicable.
        dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;
    }

    /**
     * Copies the stop event's fields into a LATE_STOP_ARRIVAL event with the computed required
     * time; its entry method is always not applicable, whatever dataEntryMethod holds.
     */
    private MdmEventLogVo buildLateArrivalEvent(Date currTimeStamp, int eventType, String eventStop, String eventTrackingNumber, String weightKg, String notes, String imageData, String visitId, String equipmentCode, String routeCode, String manifestNumber, MdmEventLogDao dao, Date requiredTime) {
        MdmEventLogVo eventLogVO;
        eventLogVO = new MdmEventLogVo();
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_LATE_STOP_ARRIVAL);
        eventLogVO.setEventDateTime(currTimeStamp);
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);
        eventLogVO.setEventStop(eventStop);
        eventLogVO.setReferenceNumber(eventTrackingNumber);
        eventLogVO.setWeight(weightKg);
        eventLogVO.setEventMessage(notes);
        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        eventLogVO.setImageData(imageData);
        eventLogVO.setDataEntryMethod(MdmBaseActivity.DATA_ENTRY_METHOD_NOT_APPLICABLE);
        eventLogVO.setVisitId(visitId);
        // The trip id follows the type of the original stop event, so no new trip is started here.
        eventLogVO.setTripId(getTripIdentification(eventType));
        eventLogVO.setRequiredTime(requiredTime);
        return eventLogVO;
    }

    /**
     * Measures how long the stop lasted, in seconds, from its logged start-stop event up to now.
     */
    private MdmEventLogVo buildStopDurationEvent(Date currTimeStamp, int eventType, String eventStop, String eventTrackingNumber, String weightKg, String notes, String visitId, String equipmentCode, String routeCode, String manifestNumber, MdmEventLogDao dao) {
        MdmEventLogVo eventLogVO;
        // The start time comes from the START_STOP event with the same visit id.
        long stopStartTime = getStartStopTime(visitId, dao);
        if (stopStartTime == 0) {
            // When no start event is found, the stored last-visited time is used instead, but only
            // if that stored stop is the same stop code.
            String lastDeliveryStopCode = getLastVisitedDeliveryStopFromSharedPreferences();
            if ((lastDeliveryStopCode != null) && eventStop.equals(lastDeliveryStopCode))
                stopStartTime = (getLastVisitedDeliveryStopTimeFromSharedPreferences() * 1000L);// stored in seconds, stopStartTime is in milliseconds
        }

        // Example: a start at 5000 ms and now at 65000 ms gives 60000 ms, which becomes 60
        // seconds.
        long durationInMilliSecond = Calendar.getInstance().getTimeInMillis() - stopStartTime;
        int deliveryTime = (int) (durationInMilliSecond / 1000);

        // A duration under one second truncates to 0 and is raised to 1, so a zero duration is not
        // recorded.
        if (deliveryTime == 0)
            deliveryTime = 1;

        eventLogVO = new MdmEventLogVo();
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_STOP_DURATION);
        eventLogVO.setEventDateTime(currTimeStamp);
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);
        eventLogVO.setEventStop(eventStop);
        eventLogVO.setReferenceNumber(eventTrackingNumber);
        eventLogVO.setWeight(weightKg);
        eventLogVO.setEventMessage(notes);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());

        eventLogVO.setDataEntryMethod(dataEntryMethod);
        eventLogVO.setVisitId(visitId);
        eventLogVO.setTripId(getTripIdentification(eventType));
        eventLogVO.setEventDuration(deliveryTime);
        return eventLogVO;
    }

    /**
     * Builds and returns a TRAVEL_TIME_BETWEEN_STOPS event from the last stop to this one; the
     * caller sets the duration and inserts it.
     */
    private MdmEventLogVo saveTravelTimeBetweenStopsEvent(Date currTimeStamp, int eventType, String eventStop, String lastDeliveryStopCode, String visitId, String equipmentCode, String routeCode, String manifestNumber, MdmEventLogDao dao) {
        MdmEventLogVo eventLogVO;
        // Computes seconds since this visit's start-stop event.
        long stopStartTime = getStartStopTime(visitId, dao);
        long durationInMilliSecond = Calendar.getInstance().getTimeInMillis() - stopStartTime;
        int travelTime = (int) (durationInMilliSecond / 1000);

        eventLogVO = new MdmEventLogVo();
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_TRAVEL_TIME_BETWEEN_STOPS);
        eventLogVO.setEventDateTime(currTimeStamp);
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);
        eventLogVO.setEventStop(eventStop);
        // The origin stop is stored as fromStopCode, alongside the current stop.
        eventLogVO.setFromStopCode(lastDeliveryStopCode);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());

        eventLogVO.setDataEntryMethod(dataEntryMethod);
        eventLogVO.setVisitId(visitId);
        eventLogVO.setTripId(getTripIdentification(eventType));
        return eventLogVO;
    }

    /**
     * Measures the route duration from the logged START_DELIVERY event to now, in whole seconds
     * and at least 1.
     */
    MdmEventLogVo buildRouteDurationEvent(Date currTimeStamp, int eventType, String equipmentCode, String routeCode, String manifestNumber, MdmEventLogDao dao) {
        MdmEventLogVo eventLogVO;
        // Reads the route start from the event log, not from preferences.
        long stopStartTime = dao.getRouteEventTime(MdmEventLogVo.EVENT_TYPE_START_DELIVERY);
        long durationInMilliSecond = Calendar.getInstance().getTimeInMillis() - stopStartTime;
        int routeTime = (int) (durationInMilliSecond / 1000);

        // Same rule as for stop duration: a sub-second result of 0 becomes 1.
        if (routeTime == 0)
            routeTime = 1;

        eventLogVO = new MdmEventLogVo();
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_ROUTE_DURATION);
        eventLogVO.setEventDateTime(currTimeStamp);
        eventLogVO.setEquipmentCode(equipmentCode);
        eventLogVO.setManifestNumber(manifestNumber);
        eventLogVO.setEventRoute(routeCode);

        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());

        eventLogVO.setDataEntryMethod(dataEntryMethod);
        eventLogVO.setTripId(getTripIdentification(eventType));
        eventLogVO.setEventDuration(routeTime);
        return eventLogVO;
    }

    /**
     * Returns the logged time of the START_STOP event for this visit id; buildStopDurationEvent
     * treats 0 as no event found.
     */
    public long getStartStopTime(String visitId, MdmEventLogDao dao) {
        return dao.getStopEventTime(MdmEventLogVo.EVENT_TYPE_START_STOP, visitId);
    }

    /**
     * Copies the package-specific fields from the given event into a new record, adding the
     * current time, route, manifest, location and entry method. Returns the record the DAO
     * inserted.
     */
    public MdmEventLogVo savePackageEvent(MdmEventLogVo eventLogVO) {
        String equipmentCode = preferences.getString(APP_CURRENT_EQUIPMENT_CODE, "");
        String routeCode = preferences.getString(APP_CURRENT_ROUTE_CODE, "");
        String manifestNumber = getStringPreferences(APP_CURRENT_MANIFEST_NUM, "");
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();

        MdmEventLogVo mdmEventLogVO = new MdmEventLogVo();
        mdmEventLogVO.setEventType(eventLogVO.getEventType());
        mdmEventLogVO.setEventDateTime(new Date(Calendar.getInstance().getTime().getTime()));
        mdmEventLogVO.setPackageId(eventLogVO.getPackageId());
        mdmEventLogVO.setEventTrackingNumber(eventLogVO.getEventTrackingNumber());
        mdmEventLogVO.setSignatureName(eventLogVO.getSignatureName());
        // From version 950 on every package event carries the equipment code; older servers get it
        // only for pick-up, staging-stop pick-up and remove-from-sort-area events.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            mdmEventLogVO.setEquipmentCode(equipmentCode);
        } else {
            if (eventLogVO.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP ||
                    eventLogVO.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_PICKED_UP_AT_STAGING_STOP ||
                    eventLogVO.getEventType() == MdmEventLogVo.EVENT_TYPE_REMOVE_FROM_SORTAREA) {
                mdmEventLogVO.setEquipmentCode(equipmentCode);
            }
        }
        mdmEventLogVO.setEventRoute(routeCode);
        mdmEventLogVO.setEventStop(eventLogVO.getEventStop());
        mdmEventLogVO.setReferenceNumber(eventLogVO.getReferenceNumber());
        mdmEventLogVO.setWeight(eventLogVO.getWeight());
        mdmEventLogVO.setEventMessage(eventLogVO.getEventMessage());

        mdmEventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        mdmEventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        mdmEventLogVO.setImageData(eventLogVO.getImageData());
        mdmEventLogVO.setDataEntryMethod(dataEntryMethod);
        // Delivered and remove-from-sort-area events are saved with an empty sort area code; other
        // types keep the caller's code.
        if (eventLogVO.getEventType() == MdmEventLogVo.EVENT_TYPE_PACKAGE_DELIVERED ||
                eventLogVO.getEventType() == MdmEventLogVo.EVENT_TYPE_REMOVE_FROM_SORTAREA) {
            mdmEventLogVO.setSortAreaCode("");
        } else {
            mdmEventLogVO.setSortAreaCode(eventLogVO.getSortAreaCode());
        }

        mdmEventLogVO.setVisitId(eventLogVO.getVisitId());
        mdmEventLogVO.setRequiredTime(eventLogVO.getRequiredTime());

        // A package event type equal to START_DELIVERY would also start a new trip here.
        mdmEventLogVO.setTripId(getTripIdentification(eventLogVO.getEventType()));
        mdmEventLogVO.setManifestNumber(manifestNumber);

        mdmEventLogVO.setDriverTaskId(eventLogVO.getDriverTaskId());
        mdmEventLogVO.setDriverTaskCompleteValue(eventLogVO.getDriverTaskCompleteValue());
        mdmEventLogVO.setDriverTaskActionTaken(eventLogVO.getDriverTaskActionTaken());

        // The DAO's returned record is given back to the caller, and no sync is started here.
        MdmEventLogVo savedEventLog = dao.insertEventLogEntry(mdmEventLogVO);

        dataEntryMethod = DATA_ENTRY_METHOD_NOT_APPLICABLE;

        return savedEventLog;
    }

    /**
     * Case-insensitive match on the user name "demo"; a null user name gives false.
     */
    public boolean isDemoMode() {
        return "demo".equalsIgnoreCase(MdmApplication.userName);
    }

    /**
     * Only a saved-event result starts a sync, shown with a progress bar, not marked as from the
     * menu, and passing on the start-stop flag; sort-area results are ignored.
     */
    @Override
    public void onDbUpdateTaskComplete(Object response) {
        if (response instanceof TaskResponse) {
            if (response instanceof SaveSortAreaDataTaskResponse) {
                // do nothing
            } else if (response instanceof ReconcileSortAreaTaskResponse) {
                // do nothing
            } else if (response instanceof SaveEventDataTaskResponse) {
                SaveEventDataTaskResponse saveSyncDataResponse = (SaveEventDataTaskResponse) response;

                synchronizeData(true, false, saveSyncDataResponse.isStartStop());
            }
        }
    }

    /**
     * Shows only the first message of the task result as an error, with the server's error text,
     * then closes the progress bar; other response types are ignored.
     */
    @Override
    public void onSyncTaskComplete(Object response) {
        if (response instanceof TaskResponse) {
            TaskResponse taskResponse = (TaskResponse) response;

            ArrayList<String> messages = taskResponse.getMessages();
            String responseErrorMessage = taskResponse.getResponseError();

            // No messages means success, so no dialog appears.
            if (messages != null && !messages.isEmpty()) {
                showTaskErrorMessage(responseErrorMessage, messages.get(0));
            }

            dismissProgressBar();
        }
    }

    /**
     * Synchronizes the event logs, using the batch task when the server
     * version is at least 931 and the legacy task otherwise.
     *
     * @param showProgress whether a progress dialog is shown while synchronizing
     * @param isSync       whether the sync was started from the menu
     * @param isStartStop  whether the sync follows a start stop event
     */
    public void synchronizeData(final boolean showProgress, final boolean isSync, boolean isStartStop) {
        // Offline and not in demo mode: the scanner is enabled and a made-up response carrying the
        // no-response message goes through onSyncTaskComplete, so callers see the same error path
        // as a failed sync.
        if (!haveNetworkConnection() && !isDemoMode()) {
            MdmApplication.getApplicationInstance().enableScanner();
            SynchronizeDataTaskResponse taskResponse = new SynchronizeDataTaskResponse();
            taskResponse.addMessage(getString(R.string.no_response));
            taskResponse.setSyncFromMenu(isSync);
            onSyncTaskComplete(taskResponse);
        } else {
            // With progress shown, the scanner is disabled and a horizontal 0 to 100 dialog is
            // created on the UI thread; the sync task or the demo branch closes it.
            if (showProgress) {
                MdmApplication.getApplicationInstance().disableScanner();

                final Activity currentActivity = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgProgressDialog = new ProgressDialog(currentActivity);
                        bgProgressDialog.setTitle(getString(R.string.transferring_data));
                        bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        bgProgressDialog.setCancelable(false);
                        bgProgressDialog.setProgress(0);
                        bgProgressDialog.setMax(100);
                        bgProgressDialog.setProgressNumberFormat("");
                        bgProgressDialog.show();
                    }
                });

            } else {
                // Without a progress dialog, MdmSwipeViewScanActivity moves to its next screen at
                // once instead of waiting for the sync.
                if (MdmBaseActivity.this instanceof MdmSwipeViewScanActivity) {
                    ((MdmSwipeViewScanActivity) MdmBaseActivity.this).startNewActivity();
                }
            }

            if (!isDemoMode()) {
                // A new single-thread executor per call; shutdown after submitting lets the task
                // finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();

                SynchronizeDataTaskRequest taskRequest = new SynchronizeDataTaskRequest();
                taskRequest.setUserName(MdmApplication.userName);
                taskRequest.setSessionId(MdmApplication.sessionId);
                taskRequest.setSyncFromMenu(isSync);
                taskRequest.setStartStop(isStartStop);

                // Servers at version 931 or higher get the batch task; older ones get the
                // one-by-one SynchronizeDataTask. Both report back through this activity's
                // callbacks.
                if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
                    executor.execute(new SynchronizeBatchDataTask(this, taskRequest));
                } else {
                    executor.execute(SynchronizeDataTask.newInstance(this, taskRequest));
                }
                executor.shutdown();
            } else {
                //setting all events to Synchronized.
                MdmEventLogDao dao = new MdmEventLogDao(this);
                // Demo mode sends nothing over the network and marks every stored event as
                // synchronized.
                dao.open();
                dao.setAllEventsSynchronized();

                // Only the progress case closes the dialog and finishes the screen; the
                // no-progress case already moved on above.
                if (showProgress) {
                    MdmApplication.getApplicationInstance().enableScanner();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (bgProgressDialog != null) {
                                bgProgressDialog.setProgress(100);
                                bgProgressDialog.dismiss();
                            }
                        }
                    });

                    // On the swipe-view screen, when the sync was not started from the menu, the
                    // activity returns RESULT_OK, adding IS_END_DELIVERY when the last logged
                    // event ended the route.
                    if (!isSync && MdmBaseActivity.this instanceof MdmSwipeViewScanActivity) {
                        // getLastEventLog must return an event here, because its type is read
                        // without a null check.
                        MdmEventLogVo eventLogVo = dao.getLastEventLog();

                        Intent returnIntent = new Intent();
                        // 18: end route
                        if (eventLogVo.getEventType() == MdmEventLogVo.EVENT_TYPE_END_DELIVERY) {
                            returnIntent.putExtra(IS_END_DELIVERY, true);
                        }

                        setResult(Activity.RESULT_OK, returnIntent);

                        finish();
                    }
                }
            }
        }
    }

    public void startMainMenuActivity(View view) {
        startActivity(new Intent(this, MdmMainMenuActivity.class));
    }

    public void finishActivity(Activity activity) {
        activity.finish();
    }

    /**
     * Order matters: the user name and session id are captured before removeAccount clears them in
     * MdmApplication, so the log-off event still carries them.
     */
    void logoffAccount() {
        // reset recovery flag
        resetRecovery();

        String userName = MdmApplication.userName;
        String sessionId = MdmApplication.sessionId;

        // Clears the last delivered vehicle and route so the next user starts without them.
        saveLastDeliveredVehicleAndRoute("", "");

        // clear DB when logoff and if in demo mode
        if (isDemoMode()) {
            // Demo mode wipes the local tables on log-off.
            MdmDataUtil.cleanTables(this, true);
        }

        Account account = null;
        // Takes the first account of the app's type, if any.
        if (mAccountManager.getAccountsByType("com.jalvovik.mdm.auth").length > 0) {
            account = mAccountManager.getAccountsByType("com.jalvovik.mdm.auth")[0];
        }
        if (account != null) {
            if (account.type.equals("com.jalvovik.mdm.auth")) {
                removeAccount(account);
                // send log off request
                sendLogOffEvent(userName, sessionId);
            } else {
                Toast.makeText(this, "Account doesn't match the proper type", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without an account, the user is told and the token request runs, which can prompt to
            // add an account.
            Toast.makeText(this, getString(R.string.no_accounts), Toast.LENGTH_SHORT).show();
            getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
        }

    }

    /**
     * The log-off event is sent straight to the service on a background task instead of being
     * stored in the event log for a later sync.
     */
    private void sendLogOffEvent(String userName, String sessionId) {
        long currTimeStamp = Calendar.getInstance().getTime().getTime();
        MdmEventLogVo eventLogVO = new MdmEventLogVo();

        // 43: log off
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_USER_LOGOFF);
        eventLogVO.setEventDateTime(new Date(currTimeStamp));
        eventLogVO.setDataEntryMethod(MdmBaseActivity.DATA_ENTRY_METHOD_NOT_APPLICABLE);
        eventLogVO.setEmployeeIdentifier(userName);
        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        // Marked unsynchronized in the SOAP payload, as it would be if read from the local log.
        eventLogVO.setSynchronized(false);
        ArrayList<MdmEventLogVo> eventLogList = new ArrayList<>();
        eventLogList.add(eventLogVO);

        new SendLogOffEventTask(userName, sessionId, this).execute(eventLogList);
    }

    /**
     * Holds the activity only weakly, so a finished activity can be collected while the request is
     * running; the result is shown only if the activity still exists.
     */
    static class SendLogOffEventTask extends AsyncTask<ArrayList<MdmEventLogVo>, Void, SaveEventLogResponse> {
        private final String userName;
        private final String sessionId;

        private final WeakReference<MdmBaseActivity> activityRef;

        SendLogOffEventTask(String userName, String sessionId, MdmBaseActivity activity) {
            this.userName = userName;
            this.sessionId = sessionId;

            activityRef = new WeakReference<MdmBaseActivity>(activity);
        }

        @Override
        protected SaveEventLogResponse doInBackground(ArrayList<MdmEventLogVo>... params) {
            SaveEventLog saveEventData = MdmDataUtil.buildSaveEventLogSoapObject(params[0], userName, sessionId);

            MdmSaveEventLogService saveEventService = new MdmSaveEventLogService();
            SaveEventLogResponse response = null;

            // An IOException leaves response null, which onPostExecute reports as no response.
            try {
                response = saveEventService.saveEventLog(saveEventData);
            } catch (IOException e) {
            }

            return response;
        }

        @Override
        protected void onPostExecute(SaveEventLogResponse result) {
            // If the activity was collected, the result is dropped without any message.
            if (activityRef != null && activityRef.get() != null) {
                if ((result != null) && (result.getStatus() != null) &&
                        (MdmResponse.SUCCESS.equals(result.getStatus().getCode()))) {
                    // nothing to show on success
                } else {
                    // A non-success status shows its description; a null result or status shows
                    // the generic no-response text.
                    if (result != null && result.getStatus() != null) {
                        // show error message from response
                        String error = result.getStatus().getDescription();
                        activityRef.get().showInfo(error, true);
                    } else {
                        activityRef.get().showInfo(activityRef.get().getString(R.string.no_response), true);
                    }
                }
            }
        }
    }

    /**
     * Unregistering and then registering makes EventBus replay the sticky connection and
     * device-state events to this activity; failures in either step are only logged, and the
     * scanner is enabled afterwards.
     */
    public void refreshEventBus() {
        try {
            Capture.unregister(this);

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

        try {
            Capture.register(this);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

        MdmApplication.getApplicationInstance().enableScanner();
    }

    /**
     * Toggles the soft keyboard on every screen except the main menu.
     */
    public void toggleSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && !(this instanceof MdmMainMenuActivity)) {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    /**
     * Stored with apply, so the write finishes in the background.
     */
    void saveLastDeliveredVehicleAndRoute(String deliveredEquipmentCode, String deliveredRouteCode) {
        saveStringPreferences(APP_LAST_DELIVERED_EQUIPMENT_CODE, deliveredEquipmentCode);
        saveStringPreferences(APP_LAST_DELIVERED_ROUTE_CODE, deliveredRouteCode);
    }

    /**
     * Requests a token for the first account with the given type and features, passing this
     * activity so the system can prompt to create an account when none exists. On success the
     * token becomes the session id and the account name becomes the user name.
     */
    public void getTokenForAccountCreateIfNeeded(String accountType, String authTokenType) {
        mAccountManager.getAuthTokenByFeatures(accountType, authTokenType, null, this, null, null,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle bnd = null;
                        try {
                            // getResult throws when the request fails or is cancelled; the catch
                            // block shows the exception message as a toast, and showMessage
                            // ignores a null or empty message.
                            bnd = future.getResult();
                            final String authtoken = bnd
                                    .getString(AccountManager.KEY_AUTHTOKEN);
                            final String authAccountType = bnd
                                    .getString(AccountManager.KEY_ACCOUNT_NAME);
                            Log.d(TAG, "GetTokenForAccount Bundle received");
                            MdmApplication.sessionId = authtoken;
                            MdmApplication.userName = authAccountType;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(e.getMessage());
                        }
                    }
                }, null);
    }

    /**
     * Null or empty messages are ignored; others become a short toast posted to the UI thread.
     */
    public void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Any DAO exception is swallowed and reported as a count of 0.
     */
    public int getNotSynchronizedEventLogsCount() {
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();
        int count = 0;
        try {
            count = dao.getNotSynchronizedEventLogsCount();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Count of packages picked up for the given driver task; DAO exceptions give 0.
     */
    public int getNumberOfPickedUpPackagesInDriverTask(String driverTaskId) {
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();
        int count = 0;
        try {
            count = dao.getNumberOfPickedUpPackagesInDriverTask(driverTaskId);
        } catch (Exception e) {
        }
        return count;
    }

    public int getEligibleNotSynchronizedEventLogsCount() {
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();
        int count = 0;
        try {
            count = dao.getEligibleNotSynchronizedEventLogsCount();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * The route-completion decision is made entirely by the event-log DAO.
     */
    public boolean isRouteComplete() {
        MdmEventLogDao dao = new MdmEventLogDao(getApplicationContext());
        dao.open();
        return dao.isRouteComplete();
    }

    /**
     * For dynamic routes the given stop is compared with the DAO's first stop, otherwise with its
     * last stop. A match on stop code or alias, ignoring case, returns true, and a null stop code
     * returns false.
     */
    public boolean isLastStop(String stopCode) {
        MdmStopDao dao = new MdmStopDao(getApplicationContext());
        dao.open();
        boolean isLastStop = false;
        if (getBoolPreferences(APP_CURRENT_ROUTE_IS_DYNAMIC, false)) {
            MdmStopVo stop = dao.getFirstStop();
            if (stopCode != null && stop != null && (stopCode.equalsIgnoreCase(stop.getStopCode()) || stopCode.equalsIgnoreCase(stop.getStopAlias())))
                isLastStop = true;
        } else {
            MdmStopVo stop = dao.getLastStop();
            if (stopCode != null && stop != null && (stopCode.equalsIgnoreCase(stop.getStopCode()) || stopCode.equalsIgnoreCase(stop.getStopAlias())))
                isLastStop = true;
        }

        return isLastStop;
    }

    /**
     * The save helpers use apply, so their writes land in the background, unlike the commit-based
     * setters above.
     */
    public void saveStringPreferences(String key, String value) {
        edit.putString(key, value);
        edit.apply();
    }

    public void saveIntegerPreferences(String key, int value) {
        edit.putInt(key, value);
        edit.apply();
    }

    public int getIntegerPreferences(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void saveSetPreferences(String key, Set<String> value) {
        edit.putStringSet(key, value);
        edit.apply();
    }

    /**
     * Returns the caller's default set when the key is absent.
     */
    public Set<String> getSetPreferences(String key, Set<String> values) {
        return preferences.getStringSet(key, values);

    }

    public void saveBoolPreferences(String key, boolean value) {
        edit.putBoolean(key, value);
        edit.apply();
    }

    public String getStringPreferences(String key, String def) {
        return preferences.getString(key, def);

    }

    public boolean getBoolPreferences(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    /**
     * Returns the DAO's stop list; on any DAO exception an error dialog is shown and null is
     * returned, so callers must check for null.
     */
    public List<MdmStopVo> getStopList() {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());

        stopDb.open();
        try {
            return stopDb.getAllStops();
        } catch (Exception e) {
            showErrorMessage(getString(R.string.err_msg_no_stops));
        }
        return null;
    }

    /**
     * Same error handling as getStopList, but returns stops keyed in a LinkedHashMap.
     */
    public LinkedHashMap<String, MdmStopVo> getStopListMap() {
        MdmStopDao stopDb = new MdmStopDao(getApplicationContext());

        stopDb.open();
        try {
            return stopDb.getAllStopsMap();
        } catch (Exception e) {
            showErrorMessage(getString(R.string.err_msg_no_stops));
        }
        return null;
    }

    /**
     * These lookups each open a new DAO and return its answer unchanged.
     */
    public boolean isSortAreaCode(String sortAreaCode) {
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();
        return sortAreaDb.isSortAreaExists(sortAreaCode);
    }

    public boolean isOuterSortAreaCode(String outerSortAreaCode) {
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();
        return sortAreaDb.isOuterSortAreaCode(outerSortAreaCode);
    }

    /**
     * Package queries by sort area and staging location, passed straight through to MdmPackageDao.
     */
    public ArrayList<MdmPackageVo> getPackagesForSortArea(String sortAreaCode, String staginglocationCode, Integer routeStopInstanceNum) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getPackagesForSortArea(sortAreaCode, staginglocationCode, routeStopInstanceNum);
    }

    public ArrayList<MdmPackageVo> getPackagesForPickupBySortArea(String sortAreaCode, String staginglocationCode, Integer routeStopInstanceNum) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getPackagesForPickupBySortArea(sortAreaCode, staginglocationCode, routeStopInstanceNum);
    }

    public int getPackageCountForPickupBySortArea(String sortAreaCode, String staginglocationCode) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getPackageCountForPickupBySortArea(sortAreaCode, staginglocationCode);
    }

    public int getPackageCountForSortArea(String sortAreaCode, String staginglocationCode) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getPackageCountForSortArea(sortAreaCode, staginglocationCode);
    }

    public MdmPackageVo getFirstPackageFromSortArea(String sortAreaCode, String staginglocationCode) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getFirstPackageFromSortArea(sortAreaCode, staginglocationCode);
    }

    public MdmPackageVo getFirstPackageFromSortAreaAtStagingStop(String sortAreaCode, String staginglocationCode) {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getFirstPackageFromSortAreaAtStagingStop(sortAreaCode, staginglocationCode);
    }

    public void showInformationMessage(String errorMsg, String errorTitle) {
        try {
            InformationDialogFragment informationDialog = InformationDialogFragment.newInstance(errorTitle, errorMsg, true);
            informationDialog.show(getFragmentManager(), "informationDialog");
        } catch (IllegalStateException e) {
        }

    }

    /**
     * Inner sort areas for one outer sort area, filtered by delivery type and service code as the
     * DAO defines them.
     */
    public ArrayList<String> getInnerSortAreas(String sortAreaCode, boolean isSpecialService, String serviceCode) {
        ArrayList<String> array;
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();

        array = sortAreaDb.getInnerSortAreasBySortAreaAndByDelivery(sortAreaCode, isSpecialService, serviceCode);
        return array;
    }

    public ArrayList<String> getAllInnerSortAreas(boolean isSpecialService) {
        ArrayList<String> array;
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();

        array = sortAreaDb.getInnerSortAreasByDelivery(isSpecialService);
        return array;
    }

    public ArrayList<String> getAllInnerSortAreas(String staginglocationCode) {
        ArrayList<String> array;
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();
        array = sortAreaDb.getAllInnerSortAreas(staginglocationCode);
        return array;
    }

    /**
     * Sort areas come from the package DAO, not from the sort-area DAO.
     */
    public ArrayList<MdmSortAreaVo> getAllSortAreas() {
        MdmPackageDao packageDb = new MdmPackageDao(getApplicationContext());
        packageDb.open();
        return packageDb.getAllSortArea();
    }

    protected boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Every network the manager reports is checked; only connected networks named WIFI or
        // MOBILE, ignoring case, count.
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if ("WIFI".equalsIgnoreCase(ni.getTypeName()))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if ("MOBILE".equalsIgnoreCase(ni.getTypeName()))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        // True when either a Wi-Fi or a mobile network is connected; other network types do not
        // count.
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Recursively deletes the image and XML files under the given directory.
     *
     * @param dir the directory to clean
     */
    public void deleteDir(File dir) {
        // listFiles returns null for something that is not a directory or cannot be read, and then
        // nothing happens.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories are cleaned recursively, but the directories themselves are kept.
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    // Only all-lower or all-upper extensions match. Example: a.png and b.XML are
                    // deleted, c.Png and d.txt are kept. Results of delete are ignored.
                    if (f.getName().endsWith(".PNG") || f.getName().endsWith(".png")
                            || f.getName().endsWith(".JPG") || f.getName().endsWith(".jpg")
                            || f.getName().endsWith(".XML") || f.getName().endsWith(".xml"))
                        f.delete();
                }
            }
        }
    }

    /**
     * Returns the first account of the app's type, or null when there is none or onCreate has not
     * run yet.
     */
    public Account getAccount() {
        if (mAccountManager != null && mAccountManager.getAccountsByType("com.jalvovik.mdm.auth").length > 0) {
            return mAccountManager.getAccountsByType("com.jalvovik.mdm.auth")[0];
        }
        return null;
    }

    public void removeAccount(final Account account) {
        // remember the name of the removed user
        if (account.name != null) {
            // The removed user's name is kept in MdmApplication.previousUserName.
            MdmApplication.previousUserName = account.name;
        }

        // clear out session vars
        MdmApplication.sessionId = "";
        // The session is cleared before the asynchronous removal starts, so code running meanwhile
        // sees no logged-in user.
        MdmApplication.userName = "";

        // Above API 21 the activity-based removeAccount is used; older levels use the
        // Boolean-future variant. Both callbacks call onRemoveAccountSuccess without checking the
        // result.
        if (Build.VERSION.SDK_INT > 21) {
            mAccountManager.removeAccount(account, this, new AccountManagerCallback<Bundle>() {

                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    onRemoveAccountSuccess(account);
                }
            }, null);
        } else {
            mAccountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {

                @Override
                public void run(AccountManagerFuture<Boolean> result) {
                    onRemoveAccountSuccess(account);
                }
            }, null);

        }
    }

    /**
     * Confirms removal with a toast, starts a new token request so another user can sign in,
     * clears the saved user name and copies user_role into save_last_user_role.
     */
    private void onRemoveAccountSuccess(final Account account) {
        showMessage(String.format(getString(R.string.removed_1), account.name));
        getTokenForAccountCreateIfNeeded("com.jalvovik.mdm.auth", "Full access");
        edit.putString("SaveLastUserToLogIn-UserName", "");
        // The current role is kept under a separate key before the next login.
        edit.putString("save_last_user_role", preferences.getString("user_role", ""));
        edit.commit();
    }

    /**
     * Uncaught exception handler.
     */
    public class MdmUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Catch the exception and the stacktrace to display and send as an email.
         *
         * @param thread the thread that failed
         * @param ex     the uncaught exception
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The stack trace is written into a string so it can go into the report text.
            StringWriter result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            ex.printStackTrace(printWriter);
            String stacktrace = result.toString();

            // The report adds the app version, a timestamp, device, firmware, memory and storage
            // details around the trace.
            String report = getPerformanceStatsStringBuilder(stacktrace);

            Log.e("MdmBaseActivity", "Uncaught Exception", ex);

            // The report travels as an intent extra to MdmUnexpectedErrorActivity.
            Intent intent = new Intent(MdmBaseActivity.this, MdmUnexpectedErrorActivity.class);
            intent.putExtra(MdmUnexpectedErrorActivity.EXTRA_EMAIL_TEXT, report);

            // From Lollipop on, the activity's own finishAffinity closes the task's activities;
            // older levels use ActivityCompat.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finishAffinity();
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                ActivityCompat.finishAffinity(MdmBaseActivity.this);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The error activity starts before the process exits.
            startActivity(intent);

            // Ends the process; the error screen runs in a newly started process.
            System.exit(0);
        }
    }

    /**
     * Generate performance stats string builder.
     *
     * @return the report with version, stack trace, device, memory and storage details
     */
    String getPerformanceStatsStringBuilder(String stacktrace) {
        // Produces the plain-text report sent from the error screen; sections are divided by
        // dashed lines.
        StringBuilder report = new StringBuilder();

        try {
            PackageManager manager = this.getPackageManager();
            // If the package info lookup fails, the version line is left out and the error is
            // logged.
            PackageInfo info = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            report.append("Example Delivery Management - Version ");
            report.append(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MDM Uncaught Exception", "Version error:", e);
        }

        // ISO 8601 timestamp with a numeric zone offset, formatted with Locale.US so the digits do
        // not depend on the device language.
        DateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        report.append("\n");
        report.append("Timestamp: ");
        report.append(iso8601.format(Calendar.getInstance().getTime()));
        report.append("\n");

        // A null stack trace skips that section, so the method can also build a report without an
        // exception.
        if (stacktrace != null) {
            report.append("-------------------------------\n\n");
            report.append("--- Uncaught Exception Stack Trace ---\n\n");
            report.append(stacktrace);
        }

        report.append("-------------------------------\n\n");
        report.append("--------- Device ---------\n\n");
        report.append("Brand: ");
        report.append(Build.BRAND);
        report.append("\n");
        report.append("Device: ");
        report.append(Build.DEVICE);
        report.append("\n");
        report.append("Model: ");
        report.append(Build.MODEL);
        report.append("\n");
        report.append("Id: ");
        report.append(Build.ID);
        report.append("\n");
        report.append("Product: ");
        report.append(Build.PRODUCT);
        report.append("\n");
        report.append("-------------------------------\n\n");
        report.append("--------- Firmware ---------\n\n");
        report.append("SDK: ");
        report.append(Build.VERSION.SDK_INT);
        report.append("\n");
        report.append("Release: ");
        report.append(Build.VERSION.RELEASE);
        report.append("\n");
        report.append("Incremental: ");
        report.append(Build.VERSION.INCREMENTAL);
        report.append("\n");

        // Memory totals are added only from Jelly Bean on, where MemoryInfo.totalMem exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            long availMemory = memInfo.availMem;

            report.append("-------------------------------\n\n");
            report.append("--------- Memory ---------\n\n");
            report.append("Total Memory: ");
            report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(totalMemory));
            report.append("\n");
            report.append("Available Memory: ");
            report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(availMemory));
            report.append("\n");
        }

        report.append("-------------------------------\n\n");
        report.append("--------- Storage ---------\n\n");
        report.append("Available Internal Storage: ");
        report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(MdmUncaughtExceptionUtil.getAvailableInternalMemorySize()));
        report.append("\n");
        report.append("Total Internal Storage: ");
        report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(MdmUncaughtExceptionUtil.getTotalInternalMemorySize()));
        report.append("\n");

        // External storage figures appear only when the util reports external storage is
        // available.
        if (MdmUncaughtExceptionUtil.externalMemoryAvailable()) {
            report.append("Available External Storage: ");
            report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(MdmUncaughtExceptionUtil.getAvailableExternalMemorySize()));
            report.append("\n");
            report.append("Total External Storage: ");
            report.append(MdmUncaughtExceptionUtil.formatMemoryInfo(MdmUncaughtExceptionUtil.getTotalExternalMemorySize()));
            report.append("\n");
        }

        report.append("-------------------------------\n\n");
        return report.toString();
    }

    /**
     * Each spinner helper builds a new non-cancelable dialog on the UI thread and overwrites
     * bgSpinnerDialog; they differ only in message and scanner handling.
     */
    public void showSpinner() {
        final Activity currentActivity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                bgSpinnerDialog = new ProgressDialog(currentActivity);
                bgSpinnerDialog.setMessage(getString(R.string.please_wait));
                bgSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bgSpinnerDialog.setCancelable(false);
                bgSpinnerDialog.show();
            }
        });
    }

    /**
     * Disables the scanner together with showing the spinner; pair it with dismissSpinnerDialog,
     * which enables it again.
     */
    public void showSpinnerDialog(final String message) {
        final Activity currentActivity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                MdmApplication.getApplicationInstance().disableScanner();

                bgSpinnerDialog = new ProgressDialog(currentActivity);
                bgSpinnerDialog.setMessage(message);
                bgSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bgSpinnerDialog.setCancelable(false);
                bgSpinnerDialog.show();
            }
        });
    }

    /**
     * Leaves the scanner as it is; pair it with dismissSpinnerDialogWithoutEnableScanner.
     */
    public void showSpinnerDialogWithoutDisableScanner(final String message) {
        final Activity currentActivity = this;
        runOnUiThread(new Runnable() {
            public void run() {
                bgSpinnerDialog = new ProgressDialog(currentActivity);
                bgSpinnerDialog.setMessage(message);
                bgSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bgSpinnerDialog.setCancelable(false);
                bgSpinnerDialog.show();
            }
        });
    }

    /**
     * Dismisses the current spinner if it is showing and leaves the reference and the scanner as
     * they are.
     */
    public void closeSpinner() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (bgSpinnerDialog != null && bgSpinnerDialog.isShowing()) {
                    bgSpinnerDialog.dismiss();
                }
            }
        });
    }

    public void dismissSpinnerDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The scanner is enabled even when no spinner is showing.
                MdmApplication.getApplicationInstance().enableScanner();
                if (bgSpinnerDialog != null && bgSpinnerDialog.isShowing()) {
                    bgSpinnerDialog.dismiss();
                }
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed.
     */
    public void dismissSpinnerDialogWithoutEnableScanner() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (bgSpinnerDialog != null && bgSpinnerDialog.isShowing()) {
                    try {
                        bgSpinnerDialog.dismiss();
                    } catch (Exception ex) {
                        // Do not throw this exception
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog with this title only when none exists; later calls just move the progress,
     * so the title of an existing dialog is not changed.
     */
    public void showProgressDialog(int progressVal, final String message) {
        final Activity currentActivity = this;
        final int delayProgressVal = progressVal;
        runOnUiThread(new Runnable() {
            public void run() {
                // Reuse depends on the reference being nulled by closeProgressDialog,
                // dismissProgressDialog or dismissProgressBar.
                if (bgProgressDialog == null) {
                    bgProgressDialog = new ProgressDialog(currentActivity);
                    bgProgressDialog.setTitle(message);
                    bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    bgProgressDialog.setCancelable(false);
                    bgProgressDialog.setProgress(delayProgressVal);
                    bgProgressDialog.setMax(100);
                    bgProgressDialog.setProgressNumberFormat("");
                    // BadTokenException is raised when the activity's window is gone; it is logged
                    // and the reference is kept.
                    try {
                        bgProgressDialog.show();
                    } catch (WindowManager.BadTokenException ex) {
                        Log.e("MdmBaseActivity", "Exception showing progress dialog", ex);
                    }
                } else {
                    // Updates the existing dialog, keeping its title.
                    bgProgressDialog.setProgress(delayProgressVal);
                }

            }
        });
    }

    /**
     * Same as the titled overload, with the please_wait string as the title of a new dialog.
     */
    public void showProgressDialog(int progressVal) {
        final Activity currentActivity = this;
        final int delayProgressVal = progressVal;
        runOnUiThread(new Runnable() {
            public void run() {

                if (bgProgressDialog == null) {
                    bgProgressDialog = new ProgressDialog(currentActivity);
                    bgProgressDialog.setTitle(getString(R.string.please_wait));
                    bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    bgProgressDialog.setCancelable(false);
                    bgProgressDialog.setProgress(delayProgressVal);
                    bgProgressDialog.setMax(100);
                    bgProgressDialog.setProgressNumberFormat("");
                    try {
                        bgProgressDialog.show();
                    } catch (WindowManager.BadTokenException ex) {
                        Log.e("MdmBaseActivity", "Exception showing progress dialog", ex);
                    }
                } else {
                    bgProgressDialog.setProgress(delayProgressVal);
                }
            }
        });
    }

    /**
     * Resets the progress to 0 and clears the reference; the scanner is not touched.
     */
    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
                    bgProgressDialog.setProgress(0);
                    bgProgressDialog.dismiss();
                    bgProgressDialog = null;
                }
            }
        });
    }

    /**
     * Like closeProgressDialog, but sets 100 first and enables the scanner even when no dialog is
     * showing.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                MdmApplication.getApplicationInstance().enableScanner();
                if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
                    bgProgressDialog.setProgress(100);
                    bgProgressDialog.dismiss();
                    bgProgressDialog = null;
                }
            }
        });
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension; an identifier of 0 means it was not
        // found, and then the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Clears the stored recovery state, last user state, last scanned item, route code and
     * equipment code, and sets the instance flag to false.
     */
    public void resetRecovery() {
        saveBoolPreferences("IsFromRecovery", false);
        saveStringPreferences("LastUserState", "");
        saveStringPreferences("LastScannedItem", "");
        saveStringPreferences(APP_CURRENT_ROUTE_CODE, "");
        saveStringPreferences(APP_CURRENT_EQUIPMENT_CODE, "");
        isFromRecovery = false;
    }

    public String stopVisitId() {
        // The counter defaults to 1 when the key is absent; a stored value that is not a number
        // throws NumberFormatException.
        int stopVisiCountInt = Integer.parseInt(getStringPreferences(MdmBaseActivity.STOP_VISIT_COUNT_KEY, "1"));
        String stopVisiCountString = Integer.toString(stopVisiCountInt);

        String stopVisitId = String.valueOf(stopVisiCountInt);
        // left-pad with zeros to four digits
        int paddingCount = (4 - stopVisiCountString.trim().length());
        // Left-pads to four digits. Example: a count of 7 gives "0007" and then the stored count
        // becomes 8; a count of 123 gives "0123".
        for (int i = 1; i <= paddingCount; i++) {
            stopVisitId = "0".concat(stopVisitId);
        }

        // Incremented after the id is built, so the returned id is the value before the increment.
        incrementStopVisitId();
        return stopVisitId;
    }

    public void incrementStopVisitId() {
        int stopVisiCountInt = Integer.parseInt(getStringPreferences(MdmBaseActivity.STOP_VISIT_COUNT_KEY, "1"));
        // At STOP_VISIT_COUNT_LIMIT the counter stops growing, so every later call returns "9999".
        if (stopVisiCountInt < STOP_VISIT_COUNT_LIMIT) {
            stopVisiCountInt++;
            saveStringPreferences(MdmBaseActivity.STOP_VISIT_COUNT_KEY, Integer.toString(stopVisiCountInt));
        }
    }

    /**
     * Returns the DAO's sort area for the code.
     */
    public MdmSortAreaVo getSortArea(String sortAreaCode) {
        MdmSortAreaDao sortAreaDb = new MdmSortAreaDao(getApplicationContext());
        sortAreaDb.open();
        return sortAreaDb.getSortArea(sortAreaCode);
    }

    /**
     * Inflates the given layout into a 300 by 460 dp popup, fills its recycler view with the given
     * strings and centres it over the view with viewId. Dismissing the popup enables the scanner.
     */
    public void showPopUpWindow(int viewId, String heading, int list_layout_resource, ArrayList<String> packageSourceItemList) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(list_layout_resource, null);

        Resources r = getResources();
        // Density-independent sizes are converted to pixels. Example: at density 2.0, 300 dp
        // becomes 600 px and 460 dp becomes 920 px.
        int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
        int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 460, r.getDisplayMetrics());

        // Overwrites the shared static popup reference.
        mPopupWindow = new PopupWindow(customView, popupWidth, popupHeight);

        TextView header = customView.findViewById(R.id.popupWindowheading);
        header.setText(heading);

        ImageButton image = customView.findViewById(R.id.ib_close);

        // The close button dismisses whatever popup mPopupWindow refers to at click time.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        recyclerView = customView.findViewById(R.id.packageSortAreaListView);
        mAdapter = new PackageSortAreaListAdapter(packageSourceItemList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.notifyDataSetChanged();

        // Focusable together with outside-touchable lets a touch outside the popup dismiss it,
        // which also enables the scanner through the dismiss listener.
        mPopupWindow.setFocusable(true);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MdmApplication.getApplicationInstance().enableScanner();
            }
        });
        // viewId must belong to this activity's layout, because the popup is anchored to that
        // view's window.
        mPopupWindow.showAtLocation((View) findViewById(viewId), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A location result starts updates when granted. When denied, the current screen is
        // replaced by the splash screen. A granted storage result on the package-detail screen
        // reopens the image picker.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty results array means the request was cancelled, and that is handled
                    // as a denial.
                    startRequestingLocationUpdates();
                } else {
                    try {
                        // The splash activity is found by class name through reflection; if the
                        // class is missing, the stack trace is printed and the screen stays open.
                        Class myClass = Class.forName("com.jalvovik.mdm.activity.MdmFullscreenSplashActivity");
                        startActivity(new Intent(this, myClass));
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MdmBaseActivity.this, "Storage permission granted.", Toast.LENGTH_SHORT).show();
                    try {
                        // Reopens the image picker for the package the detail screen is showing; a
                        // SecurityException from the picker becomes a toast.
                        if (this instanceof MdmPackageDetailActivity) {
                            ((MdmPackageDetailActivity) this).showImageSourcePicker(((MdmPackageDetailActivity) this).trackingNumber);
                        }
                    } catch (SecurityException se) {
                        Toast.makeText(MdmBaseActivity.this, "Storage permission throws SecurityException.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Only MdmStopListActivity registers location listeners; every other screen returns at once.
     */
    private void startRequestingLocationUpdates() {
        if (this instanceof MdmStopListActivity) {
            Log.d(TAG, "startRequestingLocationUpdates");
            // Two listeners, GPS at index 0 and network at index 1, each updating the shared
            // location singleton.
            mLocationListeners = new LocationListener[]{
                    new LocationListener(LocationManager.GPS_PROVIDER),
                    new LocationListener(LocationManager.NETWORK_PROVIDER)
            };
            initializeLocationManager();

            try {
                // Network updates are requested first; a missing provider or permission is logged
                // and the GPS request below is still tried.
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 10000L,
                        LOCATION_DISTANCE, mLocationListeners[1]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "network provider does not exist, " + ex.getMessage());
            }
            // Both requests use a 10000 ms interval and the LOCATION_DISTANCE minimum movement.
            try {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 10000L,
                        LOCATION_DISTANCE, mLocationListeners[0]);
            } catch (java.lang.SecurityException ex) {
                Log.i(TAG, "fail to request location update, ignore", ex);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "gps provider does not exist " + ex.getMessage());
            }
        }
    }

    /**
     * Created from the application context once, and reused until stopLocationUpdates clears it.
     */
    private void initializeLocationManager() {
        Log.d(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) this.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Writes each location fix into MdmLocationSingleton, where the event builders read latitude
     * and longitude.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.d(TAG, "LocationListener " + provider);
            // mLastLocation is set here to an empty location for the provider.
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            MdmLocationSingleton mdmLocationSingleton = MdmLocationSingleton.getInstance();
            // The pattern keeps at most seven decimals and no forced integer digit. Example:
            // 52.12345678 becomes "52.1234568" and 0.5 becomes ".5".
            DecimalFormat df = new DecimalFormat(".#######");

            // US symbols make the decimal separator a dot whatever the device language.
            DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);

            df.setDecimalFormatSymbols(otherSymbols);

            String latitude = df.format(location.getLatitude());
            mdmLocationSingleton.setLocationLatitude(latitude);

            String longitude = df.format(location.getLongitude());
            mdmLocationSingleton.setLocationLongitude(longitude);

            // The fix time is stored alongside the coordinates as the location's own time value.
            mdmLocationSingleton.setLocationTime(location.getTime());
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * Removes each listener, logging any failure, then drops both the manager and the listeners so
     * a later start builds them again.
     */
    private void stopLocationUpdates() {
        if (mLocationManager != null) {
            for (LocationListener mLocationListener : mLocationListeners) {
                try {
                    mLocationManager.removeUpdates(mLocationListener);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
            // Cleared so initializeLocationManager fetches the system service again on the next
            // start.
            mLocationManager = null;
        }
        this.mLocationListeners = null;
    }

    /**
     * Heuristics on Build fields such as fingerprint, model, manufacturer, brand, device and
     * product that mark common emulator builds.
     */
    protected boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Starts at 1.0001 and walks the stop list once in list order, adding 0.0001 each time a
     * stop's sequence equals the current value. Example: stops "1.0001" then "1.0002" give 1.0003.
     * An empty list shows an error and returns null.
     */
    public String generateRouteStopSeqForDynamicRoute() {
        List<MdmStopVo> stopList = this.getStopList();
        float currentStopValue = 1.0001f;
        if (stopList != null && !stopList.isEmpty()) {
            for (MdmStopVo stop : stopList) {
                // Each route stop sequence must parse as a float, or NumberFormatException is
                // thrown.
                float existingStopValue = Float.parseFloat(stop.getRouteStopSeq());
                if (existingStopValue == currentStopValue) {
                    currentStopValue += .0001f;
                }
            }
        } else {
            // A null list from getStopList reaches this branch too.
            this.showErrorMessage(this.getString(R.string.err_msg_no_stops));
            return null;
        }
        return String.valueOf(currentStopValue);
    }

    /**
     * Same single pass as the dynamic version, but starting from the given sequence. Example:
     * "2.0" with a stop at "2.0" and then one at "2.0001" gives about 2.0002, printed in float
     * form.
     */
    public String generateLocalRouteStopSeq(String stopSeq) {
        List<MdmStopVo> stopList = this.getStopList();
        float currentStopValue = Float.parseFloat(stopSeq);
        if (stopList != null && !stopList.isEmpty()) {
            for (MdmStopVo stop : stopList) {
                float existingStopValue = Float.parseFloat(stop.getRouteStopSeq());
                if (existingStopValue == currentStopValue) {
                    currentStopValue += .0001f;
                }
            }
        } else {
            this.showErrorMessage(this.getString(R.string.err_msg_no_stops));
            return null;
        }
        return String.valueOf(currentStopValue);
    }

    public String generateLocalRouteStopSeq() {
        List<MdmStopVo> stopList = this.getStopList();
        // index stays -1 unless a stop matches the most recently visited stop code with a visit
        // count of 1; when several match, the last one in the list wins.
        int index = -1;
        String deliveredStopCode = MdmEventLogUtil.getRecentVisitedStopCode(getApplicationContext());
        if (stopList != null && !stopList.isEmpty()) {
            if (deliveredStopCode != null) {
                for (int i = 0; i < stopList.size(); i++) {
                    MdmStopVo stop = stopList.get(i);
                    if (deliveredStopCode.equals(stop.getStopCode())) {
                        if (stop.getVisitCount() == 1)
                            index = i;
                    }
                }
            }
        } else {
            this.showErrorMessage(this.getString(R.string.err_msg_no_stops));
            return null;
        }
        // getNextSequenceNumber searches after that stop, or from the start when index is -1.
        return getNextSequenceNumber(stopList, index);
    }

    /**
     * When the recently visited stop is found with a visit count of 1, returns the midpoint
     * between the first visited stop in the list and the stop before it. Otherwise returns the
     * last stop's sequence plus 1. Example: "5.0" becomes "6.0".
     */
    public String generateLocalRouteStopSeqForDynamicRoute() {
        BigDecimal position = new BigDecimal("0.0");
        BigDecimal value = new BigDecimal("1.0");

        List<MdmStopVo> stopList = this.getStopList();
        int index = -1;
        String deliveredStopCode = MdmEventLogUtil.getRecentVisitedStopCode(getApplicationContext());
        if (stopList != null && !stopList.isEmpty()) {
            if (deliveredStopCode != null) {
                for (int i = 0; i < stopList.size(); i++) {
                    MdmStopVo stop = stopList.get(i);
                    if (deliveredStopCode.equals(stop.getStopCode())) {
                        if (stop.getVisitCount() == 1)
                            index = i;
                    }
                }
            }
        } else {
            this.showErrorMessage(this.getString(R.string.err_msg_no_stops));
            return null;
        }
        if (index > -1) {
            for (int i = 0; i < stopList.size(); i++) {
                // Scans from the top for the first stop with any visit, which may differ from the
                // stop found at index.
                if (stopList.get(i).getVisitCount() > 0) {
                    position = new BigDecimal(stopList.get(i).getRouteStopSeq());
                    // The first stop in the list uses zero as its predecessor. Example: a first
                    // visited stop at "3.0" after "2.0" gives "2.5"; at the top of the list with
                    // "1.0" it gives "0.5".
                    BigDecimal priorPostion = (i > 0) ? new BigDecimal(stopList.get(i - 1).getRouteStopSeq()) : BigDecimal.ZERO;

                    position = position.add(priorPostion);
                    // Dividing by 2 always ends in a finite decimal, so BigDecimal.divide without
                    // a scale does not throw here.
                    position = position.divide(new BigDecimal(2));
                    return position.toString();
                }
            }
            // Reached when no stop has a visit count above 0.
            return "";
        } else {
            position = new BigDecimal(stopList.get(stopList.size() - 1).getRouteStopSeq());
            position = position.add(value);

            return position.toString();
        }
    }

    /**
     * Computes a sequence 0.0001 above the anchor stop, or 0.0001 when index is -1, then walks the
     * later stops and returns it as soon as it is below the next stop's sequence or that sequence
     * is zero or less. On a tie the candidate steps up by 0.0001. Returns null for a null or empty
     * list, or when the loop ends without a gap.
     */
    private String getNextSequenceNumber(List<MdmStopVo> stopList, int index) {
        BigDecimal increment = new BigDecimal("0.0001");
        BigDecimal nextStopSequence = null;
        BigDecimal zero = new BigDecimal("0.0");
        if (stopList != null && stopList.size() > 0) {
            // A single-stop list always gets "0.0001", whatever index is.
            if (stopList.size() == 1) {
                return "0.0001";
            }

            if (index > -1) {
                nextStopSequence = new BigDecimal(stopList.get(index).getRouteStopSeq());
                nextStopSequence = nextStopSequence.add(increment);
            } else {
                // With no anchor, the search starts from zero plus the increment.
                nextStopSequence = zero.add(increment);
            }

            // Example: anchor "1.0" with later stops "1.0001" and "1.0003": the candidate 1.0001
            // ties with the first, steps to 1.0002 and fits below "1.0003", so "1.0002" is
            // returned.
            for (int i = index + 1; i < stopList.size(); i++) {
                BigDecimal currentStop = new BigDecimal(stopList.get(i).getRouteStopSeq());
                // A later stop with a sequence of zero or less ends the search with the current
                // candidate.
                if (currentStop.compareTo(zero) <= 0) {
                    return nextStopSequence.toString();
                } else if (nextStopSequence.compareTo(currentStop) < 0) {
                    return nextStopSequence.toString();
                } else {
                    // The last stop does not bump the candidate, so a tie or overshoot there falls
                    // through to return null; an anchor on the last stop returns null as well.
                    if (i != stopList.size() - 1) {
                        nextStopSequence = nextStopSequence.add(increment);
                    }
                }
            }
        }
        return null;
    }

}
