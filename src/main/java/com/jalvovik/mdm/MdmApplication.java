/*
 * Sets up process-wide state when the app starts and turns barcode scanning on and off. onCreate
 * runs in a fixed order: StrictMode when a debugger is attached, the singleton, preferences, the
 * app font, the Bluetooth receiver, the Mx scanner helper, the web service endpoint and stored
 * version, and the Capture client. preferences must be assigned before
 * initBatteryWarningDialogCheckBox and initWebService run, because both read it. Many public
 * static fields hold session and workflow values that other classes share. enableScanner and
 * disableScanner switch the static acceptInput flag and send DataWedge plugin broadcasts;
 * enableScanner also sends commands to the Mx reader.
 */
package com.jalvovik.mdm;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import com.socketmobile.capture.android.Capture;
import com.socketmobile.capture.client.CaptureClient;
import com.socketmobile.capture.client.DeviceClient;
import com.jalvovik.mdm.helper.MxScannerListener;
import com.jalvovik.mdm.scan.MxScannerHelper;
import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.service.vo.VersionVo;
import com.jalvovik.mdm.util.AssetsPropertyReader;
import com.jalvovik.mdm.util.MdmVersionUtil;
import com.jalvovik.mdm.util.TypefaceUtil;

public class MdmApplication extends Application implements MxScannerListener
{

    /**
     * Null until onCreate assigns it; getApplicationInstance returns this value as it stands.
     */
    private static MdmApplication singleton;
    public static String sessionId = null;
    public static String userName = null;
    public static boolean isSessionExpired = false;
    public static boolean isScannerJustEnabled = false;
    public static String currentSortAreaCodeOrStagingLocation;
    public static String currentManifestNum;
    public static String currentEquipmentCode;
    public static String currentRouteCode;
    /**
     * enableScanner changes nothing while this count is above zero, so scanning stays off while
     * any counted dialog is open.
     */
    public static int numberOfDialogs = 0;
    public static int dateTimeFormatType;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // bluetoothScannerSupported starts as true, so the receiver runs its checks unless
            // some caller sets the field to false.
            if (bluetoothScannerSupported) {
                String action = intent.getAction();

                // ignore to prevent exception with code below, event not used
                if (action.contains(START_EZ_PAIR) || action.contains(STOP_EZ_PAIR) || action.contains(SET_DATA_CONFIRMATION) ||
                    action.contains(GET_SOUND_CONFIG) || action.contains(SET_SOUND_CONFIG)) {
                    return;
                }

                // True only for an ACTION_STATE_CHANGED intent whose EXTRA_STATE is STATE_ON; if
                // the extra is missing it defaults to STATE_OFF and gives false.
                boolean isBtConnected = (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED) &&
                        (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON));
            }
        }
    };
    /**
     * lastBroadcastedState, viewCount and forceCloseUI are reset in registerApplicationReceiver
     * each time the application is created.
     */
    private Intent lastBroadcastedState;
    private int viewCount;
    private boolean forceCloseUI;
    private SharedPreferences preferences;

    public boolean bluetoothScannerSupported = true;

    public static final String SAVE_LAST_USER_NAME_TO_LOG_IN = "SaveLastUserToLogIn-UserName";

    public static final String SAVE_LOAD_PERMISSION = "SaveLoadPermission-IsAllowed";
    public static final String SAVE_SORT_PERMISSION = "SaveSortPermission-IsAllowed";
    public static final String SAVE_DELIVER_PERMISSION = "SaveDeliverPermission-IsAllowed";
    public static final String SAVE_WILL_CALL_PERMISSION = "SaveWillCallPermission-IsAllowed";
    public static final String SAVE_MAIN_MENU_DISPLAY_FLAG = "SaveMainMenuDisplayFlag-IsMenuShown";

    public static final String SAVE_SORT_AREA_IS_WAREHOUSE = "SaveSortArea-IsWarehouse";
    public static final String SAVE_SORT_AREA_DELIVERY_METHOD = "save_sort_are_delivery_method";
    public static final String SAVE_SORT_AREA_SORT_AREA_CODE = "SaveSortArea-SortAreaCode";
    public static final String SAVE_SORT_AREA_CURRENT_STOP = "SaveSortArea-CurrentStop";
    public static final String SAVE_SORT_AREA_DATA_ENTRY_METHOD = "SaveSortArea-DataEntryMethod";
    public static final String SAVE_SORT_AREA_IS_PICKUP = "SaveSortArea-IsPickup";
    public static final String SAVE_SORT_AREA_IS_STAGING_STOP = "SaveSortArea-IsStagingStop";
    public static final String SAVE_SORT_AREA_IS_UNDO = "SaveSortArea-IsUndo";
    public static final String SAVE_SORT_AREA_VISIT_ID = "SaveSortArea-VisitId";

    public static final String USER_ROLES = "user_roles";

    public static final String LAST_SCANNED_ITEM = "LastScannedItem";
    public static final String VISIT_ID = "visitId";
    public static final String STOP = "stop";
    public static final String PDC = "pdc";
    public static final String IS_MOBILE_APP_MONITORING = "isMobileAppMonitoring";
    public static final String IS_BLUETOOTH_SCANNER_ENABLED = "isBlueToothScannerEnabled";
    public static final String IS_CAMERA_SCANNER_ENABLED = "isCameraScannerEnabled";
    public static final String TRACKING_NUMBER = "trackingNumnerScanned";
    public static final String TASK_ID = "TaskId";
    public static final String INFO_TYPE = "info_type";
    public static final String IS_VEHICLE_CLOSED = "is_vehicle_closed";
    public static final String START_SORT_INTO_SORT_AREA_FLAG = "StartSortIntoSortAreaFlag";
    public static final String START_SORT_INTO_STOP_LOCATION_FLAG = "StartSortIntoStopLocationFlag";
    public static final String TEMP_STOP_PREFIX = "TEMPSTOP";
    public static final String MULTI_ACTIVITY = "deliverOrLoaderOrSort";
    public static final String USER_ROLE = "user_role";
    public static final String NUMERIC_FORMAT_TYPE = "numeric_format_type";
    public static final String LAST_USER_STATE = "LastUserState";
    public static final String DELIVERER = "Deliverer";
    public static final String LOADER = "Loader";
    public static final String SORTER = "Sorter";
    public static final String ON_LOAD = "OnLoad";
    public static final String ON_WILL_CALL = "OnWillCall";
    public static final String ON_SORT = "OnSort";
    public static final String ON_DELIVERY = "OnDelivery";
    public static final String WILL_CALL_USER = "WillCallUser";
    public static final String IS_FROM_RECOVERY = "IsFromRecovery";
    public static final String ON_SORT_START = "OnSortStart";
    public static final String ON_LOAD_START = "OnLoadStart";
    public static final String ON_WILL_CALL_START = "OnWillCallStart";
    public static final String PREVIOUS_LOGGED_IN_USER = "previous_logged_in_user";
    public static final String PREVIOUS_USER_ROLES = "previous_user_roles";
    public static final String SAVE_LAST_USER_ROLE = "save_last_user_role";
    public static final String DRIVER_TASK_ID = "DriverTaskId";
    public static final String DRIVER_TASK_ACTION_TAKEN = "DriverTaskActionTaken";
    public static final String DRIVER_TASK_COMPLETION_METHOD = "DriverTaskCompletionMethod";
    public static final String DRIVER_TASK_VALUE = "DriverTaskQuantity";
    public static final String SCANNER_BATTERY_LEVEL = "scannerBatteryLevel";
    public static final String DO_NOT_SHOW_BATTERY_DIALOG = "doNotShowBatteryDialog";
    public static boolean applicationVisible = false;
    public static String previousUserName = "";
    public static boolean EXIT_APP = false;

    // Bluetooth barcode scanner
    public static DeviceClient socketScan;
    /**
     * Each action is the class name plus a suffix, for example
     * "com.jalvovik.mdm.MdmApplication.StartEzPair", which keeps these intent actions apart from
     * those of other apps.
     */
    public static final String START_EZ_PAIR = MdmApplication.class.getName() + ".StartEzPair";
    public static final String STOP_EZ_PAIR = MdmApplication.class.getName() + ".StopEzPair";
    public static final String SET_DATA_CONFIRMATION = MdmApplication.class.getName() + ".SetDataConfirmation";
    public static final String GET_SOUND_CONFIG = MdmApplication.class.getName() + ".GetSoundConfig";
    public static final String SET_SOUND_CONFIG = MdmApplication.class.getName() + ".SetSoundConfig";
    public static final String NOTIFY_DECODED_DATA = MdmApplication.class.getName() + ".NotifyDecodedData";
    public static final String NOTIFY_ENABLE_INPUT_FIELDS = MdmApplication.class.getName() + ".NotifyEnableInputFields";
    public static final String EXTRA_DECODEDDATA = MdmApplication.class.getName() + ".DecodedData";

    /**
     * Holds the Capture client that setupCaptureSDK builds; it is replaced on each call.
     */
    private static CaptureClient build;

    public static final String DATAWEDGE_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    public static final String EXTRA_ENABLE_DEVICE = MdmApplication.class.getName() + ".EnableDevice";

    /**
     * disableScanner clears this flag at once, but enableScanner sets it again only when
     * numberOfDialogs is zero.
     */
    public static boolean acceptInput = true;
    public static boolean isStartDeliveryProcessComplete = true;
    public static boolean isFirstWarningConfirmed = false;
    public static boolean isSecondWarningConfirmed = false;

    // Preference keys of the stored server version
    public static final String VERSION_CUSTOM_PREFERENCE_NAME = "VersionCustom";
    public static final String VERSION_MAINTENANCE_PREFERENCE_NAME = "VersionMaintenance";
    public static final String VERSION_MAJOR_PREFERENCE_NAME = "VersionMajor";
    public static final String VERSION_MINOR_PREFERENCE_NAME = "VersionMinor";

    @Override
    public void onCreate()
    {
        // Checked only once at startup, so attaching a debugger later does not turn these policies
        // on; violations are logged, not thrown.
        if (Debug.isDebuggerConnected()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()   // or .detectAll() for all detectable problems
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .detectActivityLeaks()
                    .penaltyLog()
                    .build());
        }
        super.onCreate();

        // Assigned before any other setup so that code reached from the calls below can already
        // use getApplicationInstance.
        singleton = this;
        EXIT_APP = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Runs on every process start, so a "do not show again" choice lasts only until the app is
        // restarted.
        initBatteryWarningDialogCheckBox();

        // Override the default sans-serif font with the app font from assets.
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS", "fonts/CenturyGothic.ttf");

        registerApplicationReceiver();

        mxScannerGetInstance();
        initWebService();

        MxScannerHelper.getInstance(MdmApplication.this, MdmApplication.this);

        setupCaptureSDK();
    }

    //Initialize battery warning dialog "Do not show again" checkbox
    private void initBatteryWarningDialogCheckBox(){
        // Uses apply, so the false value is written to disk in the background while the in-memory
        // value changes at once.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(DO_NOT_SHOW_BATTERY_DIALOG, false);
        edit.apply();
    }

    public void setupCaptureSDK() {
        // Built with logging off, from the application context rather than from an activity.
        build = Capture.builder(this.getApplicationContext())
                .enableLogging(false)
                .build();
    }

    public void mxScannerGetInstance() {
        MxScannerHelper.getInstance(this,this);
        MxScannerHelper.initDevice();
    }

    public void initWebService() {
        // The bitmask test is true only when the manifest marks the app debuggable, such as in a
        // debug build.
        MdmService.DEBUG_MODE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // A stored URL always wins; the property file in the assets is read only when the key has
        // never been saved.
        String wsdlUrl = preferences.getString("WebServicesUrl", null);
        if (wsdlUrl == null) {
            // On first application start-up, attempt to read the wsdl url from the web services property file
            wsdlUrl = AssetsPropertyReader.getWebServiceEndpoint(getBaseContext());
            // Only a non-empty value is saved, so if the assets give null or "" the file is read
            // again on the next start; setWsdlUrl still receives that null or empty value.
            if ((wsdlUrl != null) && !wsdlUrl.isEmpty()) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("WebServicesUrl", wsdlUrl);
                edit.apply();
            }
        }
        MdmService.setWsdlUrl(wsdlUrl);

        // Read version major, minor, maintenance and custom from preferences
        int major = preferences.getInt(VERSION_MAJOR_PREFERENCE_NAME, 0);
        int minor = preferences.getInt(VERSION_MINOR_PREFERENCE_NAME, 0);
        int maintenance = preferences.getInt(VERSION_MAINTENANCE_PREFERENCE_NAME, 0);
        int custom = preferences.getInt(VERSION_CUSTOM_PREFERENCE_NAME, 0);

        // A positive major value means a version was stored. For example, major 4, minor 0,
        // maintenance 0 and custom 1 give VersionVo(4, 0, 0, 1). A major of 0 or no stored value
        // clears the version to null.
        if (major > 0) {
            MdmService.setVersion(new VersionVo(major, minor, maintenance, custom));
        } else {
            MdmService.setVersion((VersionVo) null);
        }
    }

    // Used only by the Unit Tests
    public void initWebServiceForJUnit(String testingServerWsdlUrl) {
        // Uses the same debuggable-flag test as initWebService but ignores the stored preferences,
        // takes the URL given by the caller, and asks the server for the version.
        MdmService.DEBUG_MODE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        MdmService.setWsdlUrl(testingServerWsdlUrl);

        // Force getting the version from the server.
        MdmVersionUtil.getVersionFromServerForAutomatedTests();
    }

    /**
     * Registers the Bluetooth state receiver that onTerminate unregisters, and resets view
     * tracking and the last broadcast state to their start values.
     */
    private void registerApplicationReceiver() {
        // The filter matches only ACTION_STATE_CHANGED, so the receiver sees Bluetooth adapter on
        // and off changes.
        registerReceiver(broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        viewCount = 0;
        forceCloseUI = false;
        lastBroadcastedState = null;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Unregisters the receiver that registerApplicationReceiver registered in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    public static MdmApplication getApplicationInstance() {
        return singleton;
    }

    public void disableScanner() {
        // Cleared before any broadcast is sent, so input is refused even if no hardware scanner
        // answers.
        acceptInput = false;
        if (isScannerConnected()) {
            Intent dataIntent = new Intent(SET_DATA_CONFIRMATION);
            dataIntent.putExtra(EXTRA_ENABLE_DEVICE, false);
            MdmApplication.this.sendBroadcast(dataIntent);
        }
        disableDatawedgePlugin();
        Log.d("MdmApplication", "scanner disabled");
    }

    public void enableScanner() {
        // If a dialog is open, only the log line below runs.
        if (numberOfDialogs == 0) {
            acceptInput = true;
            enableDatawedgePlugin();

            // socketScan is a static field that is not assigned here, so the null check prevents a
            // crash before it has been set.
            if (socketScan != null) {
                socketScan.triggerFeedback(1);
            }
            if (isScannerConnected()) {
                // The enable broadcast is posted 600 ms later on the main looper rather than sent
                // at once.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Log.d("BluetoothScanner", "Enable scanner");
                        Intent intent = new Intent(SET_DATA_CONFIRMATION);
                        intent.putExtra(EXTRA_ENABLE_DEVICE, true);
                        MdmApplication.this.sendBroadcast(intent);

                    }
                }, 600);

            }
            // Sends the aimer and internal light commands to readerDevice only while
            // MxScannerHelper reports the scanner as available.
            if (MxScannerHelper.isMxSannerAvailable()) {
                if (MxScannerHelper.isMxSannerAvailable()) {
                    MxScannerHelper.readerDevice.getDataManSystem().sendCommand("SET LIGHT.AIMER 1");
                    MxScannerHelper.readerDevice.getDataManSystem().sendCommand("SET LIGHT.INTERNAL-ENABLE ON");
                }
            }
        }
        Log.d("MdmApplication", "scanner enabled");
    }

    /**
     * Sends the given parameter, such as "ENABLE_PLUGIN" or "DISABLE_PLUGIN", as the
     * EXTRA_PARAMETER of a DataWedge scanner input plugin intent.
     */
    private void sendBroadcastToDatawedge(String eXTRA_RESULT_INFO_PNP_STOP) {
        Intent i = new Intent();
        i.setAction ("com.motorolasolutions.emdk.datawedge.api.ACTION_SCANNERINPUTPLUGIN");
        i.putExtra ("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", eXTRA_RESULT_INFO_PNP_STOP);
        sendBroadcast (i);
    }

    private void enableDatawedgePlugin() {
        sendBroadcastToDatawedge("ENABLE_PLUGIN");
    }

    /**
     * Sends an intent that carries only the action, with no extras.
     */
    private void sendBroadCastToSocketScanner(String action) {
        Intent dataIntent = new Intent(action);
        this.sendBroadcast(dataIntent);
    }

    private void disableDatawedgePlugin() {
        sendBroadcastToDatawedge("DISABLE_PLUGIN");
    }

    /**
     * Always returns false, so enableScanner and disableScanner skip their SET_DATA_CONFIRMATION
     * broadcasts.
     */
    public boolean isScannerConnected() {
        return false;
    }

    /**
     * Scan data passed to this listener is not handled here.
     */
    @Override
    public void onScanReceived(String scannedData) {
    }
}
