/*
 * Implements the account-authenticator login screen: pressing Go or Enter in the password field
 * checks the phone-state and fine-location permissions, then submit starts a background LoginTask.
 * The task fetches the server version, checks compatibility, signs in through sServerAuthenticate,
 * fetches the user's resources and writes roles, format settings and recovery flags into the
 * default SharedPreferences. It returns an Intent that holds either the account data or an error
 * under KEY_ERROR_MESSAGE. onPostExecute then shows the error and re-enables the inputs, or
 * finishLogin stores the account in AccountManager and either starts the stop-list download or
 * finishes. The user name "demo" skips the url check, the version fetch and the resource request,
 * and gets deliver-only settings. Meanwhile GPS and network listeners feed MdmLocationSingleton
 * until login succeeds or the screen is destroyed, and a navigation drawer opens the settings and
 * about screens.
 */
package com.jalvovik.mdm.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmAboutActivity;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.adapter.DrawerNavigationAdapter;
import com.jalvovik.mdm.adapter.RowItem;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.fragment.ErrorDialogFragment;
import com.jalvovik.mdm.fragment.ResponsiveInformationDialogFragment;
import com.jalvovik.mdm.service.MdmGetMdmResourcesService;
import com.jalvovik.mdm.service.MdmGetVersionService;
import com.jalvovik.mdm.service.MdmSaveEventLogService;
import com.jalvovik.mdm.service.MdmService;
import com.jalvovik.mdm.service.vo.GetMdmResources;
import com.jalvovik.mdm.service.vo.GetMdmResourcesResponse;
import com.jalvovik.mdm.service.vo.GetVersion;
import com.jalvovik.mdm.service.vo.GetVersionResponse;
import com.jalvovik.mdm.service.vo.MdmGetResourcesParametersVo;
import com.jalvovik.mdm.service.vo.MdmGetResourcesResultsVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmWsGetMdmResourcesRequest;
import com.jalvovik.mdm.service.vo.SaveEventLog;
import com.jalvovik.mdm.service.vo.SaveEventLogResponse;
import com.jalvovik.mdm.service.vo.VersionVo;
import com.jalvovik.mdm.task.LoadWsUrlTask;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmLocationSingleton;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLHandshakeException;

/**
 * This class implements the login screen.
 */
public class JalvovikLoginActivity extends AccountAuthenticatorActivity {
    /**
     * Request code for the READ_PHONE_STATE request; onRequestPermissionsResult matches on it to
     * continue the login once the user answers.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE = 3;
    /**
     * Taken from the runtime class's simple name, so log lines are tagged with this activity's
     * name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * A bundle key for the error message.
     **/
    public static final String KEY_ERROR_MESSAGE = "ERR_MSG";
    /**
     * Used to sign the user in on the server.
     */
    public final static ServerAuthenticate sServerAuthenticate = new JalvovikServerAuthenticate();
    /**
     * Obtained in onCreate; finishLogin uses it either to add the account with its token or to
     * update the stored password.
     */
    private AccountManager mAccountManager;
    // A boolean flag indicates whether we should add a new account or just add this credential.
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    /**
     * The auth token type requested by the caller.
     **/
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String PARAM_USER_PASS = "USER_PASS";

    public static final String PARAM_LOAD_PERMISSION = "ALLOW_LOAD_ACTIVITY";
    public static final String PARAM_DELIVER_PERMISSION = "ALLOW_DELIVER_ACTIVITY";

    /**
     * Read from the launching intent in onCreate, with "Full access" when the extra is absent; it
     * is passed to userSignIn and used as the token type when the token is cached.
     */
    private String mAuthTokenType;
    /**
     * Horizontal dialog shown while the stop list downloads after a successful login; onDestroy
     * dismisses it and clears the field.
     */
    public ProgressDialog bgProgressDialog;
    /**
     * Spinner shown while LoginTask runs; it is created on the UI thread by showSpinnerDialog and
     * dismissed by dismissSpinnerDialog.
     */
    public ProgressDialog bgSpinnerDialog;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private String[] drawerMenuTitles;
    /**
     * Self reference set in onCreate so that the anonymous editor listener can pass this activity
     * to the permission helpers.
     */
    private JalvovikLoginActivity activity;
    /**
     * Created lazily by initializeLocationManager and set back to null by stopLocationUpdates; a
     * non-null value is how stopLocationUpdates knows listeners are registered.
     */
    private LocationManager mLocationManager = null;
    /**
     * Index 0 holds the GPS listener and index 1 the network listener;
     * startRequestingLocationUpdates relies on that order when registering them.
     */
    private LocationListener[] mLocationListeners;

    /**
     * Called when the activity is first created. Sets up the toolbar, the navigation drawer,
     * the location updates and the login input fields, and starts loading the web service url.
     *
     * @param icicle If the activity is being re-initialized after
     *               previously being shut down then this Bundle contains the data it most
     *               recently supplied in {@link #onSaveInstanceState}.  <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_jalvovik_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        // From API 21 on, the toolbar is padded by the status bar height so its content sits below
        // the status bar; older versions get no padding.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        buildDrawerNavigation();

        // setup location listeners
        startLocationUpdates();

        // Each floating label is visible only while its field holds text; see
        // addTextWatcherForLabelToEditText.
        addTextWatcherForLabelToEditText(R.id.userNameEditText, R.id.userNameLabelTextView);
        addTextWatcherForLabelToEditText(R.id.passwordEditText, R.id.passwordLabelTextView);
        EditText passwordText = (EditText) findViewById(R.id.passwordEditText);
        activity = this;
        // Login starts from the keyboard action on the password field; together with the
        // permission result callback, this listener is where submit gets called.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Go action sent by the soft keyboard counts as a login request.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    handled = true;
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // Reached for a hardware Enter key only on key-up, so a single press does not
                    // start the login twice, once on down and once on up.
                    handled  = true;
                }
                if (handled){
                    // hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Both fields are disabled while the login is pending so the text cannot
                    // change and a second request cannot start; the failure paths in submit,
                    // onRequestPermissionsResult and onPostExecute enable them again.
                    findViewById(R.id.userNameEditText).setEnabled(false);
                    findViewById(R.id.passwordEditText).setEnabled(false);
                    // Without READ_PHONE_STATE the login is deferred: the permission is requested,
                    // and onRequestPermissionsResult either calls submit or shows an error dialog.
                    if (ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_PHONE_STATE)) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[] {Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_PHONE);
                        } else {
                            ActivityCompat.requestPermissions(activity,
                                    new String[] {Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_PHONE);
                        }
                    } else {
                        // With the phone permission held, login also needs fine location; if it is
                        // missing it is requested and the fields are enabled again so the user can
                        // press Go after granting it.
                        if (isLocationPermissionGranted()) {
                            submit();
                        } else {
                            requestLocationPermission();
                            findViewById(R.id.userNameEditText).setEnabled(true);
                            findViewById(R.id.passwordEditText).setEnabled(true);
                        }
                    }
                }
                // Returning true consumes every editor action on this field, including actions
                // that did not start a login.
                return true;
            }
        });

        mAccountManager = AccountManager.get(getBaseContext());

        // A caller that names no token type gets the default below.
        mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
        if (mAuthTokenType == null)
            mAuthTokenType = "Full access";

        // initiate background task to get the wsdl url
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The web service url is loaded off the UI thread by a one-off single-thread executor;
        // shutdown right after execute still lets the queued task run, after which the executor
        // terminates.
        executor.execute(new LoadWsUrlTask(getApplicationContext()));
        executor.shutdown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the phone request code is handled; results for any other code, such as the code 1
        // used by requestLocationPermission, fall to default and do nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE:
                // An empty grantResults array, which the system delivers when the request is
                // interrupted, is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue with the login
                    submit();
                } else {
                    // alert the user.
                    ErrorDialogFragment.newInstance(getString(R.string.grant_permission_phone))
                            .show(getFragmentManager(), "errorDialog");
                    enableLoginInputFields();
                }
                return;
            default:
        }
    }

    /**
     * Each field is looked up and null-checked, so a field that findViewById no longer finds is
     * skipped instead of failing.
     */
    private void enableLoginInputFields(){
        if (findViewById(R.id.userNameEditText) != null) {
            findViewById(R.id.userNameEditText).setEnabled(true);
        }
        if (findViewById(R.id.passwordEditText) != null) {
            findViewById(R.id.passwordEditText).setEnabled(true);
        }
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectItem(position, adapterView);
        }

        /* Starts the activity for the selected drawer item */
        private void selectItem(int position, AdapterView<?> adapterView) {
            // Rows are identified by their icon resource, not by their position, so the icon
            // mapping in buildDrawerNavigation decides which screen a row opens.
            if (adapterView != null) {
                // Because the list has a header view, adapterView returns a wrapping adapter and
                // position counts the header; getItem maps the position back to the matching
                // RowItem.
                RowItem item = (RowItem)adapterView.getAdapter().getItem(position);
                if (R.drawable.info_icon == item.getImageId()) {
                    Intent intent = new Intent(getBaseContext(), MdmAboutActivity.class);
                    startActivity(intent);
                } else if (R.drawable.settings_icon == item.getImageId()) {
                    Intent intent = new Intent(getBaseContext(), JalvovikConfigurationActivity.class);
                    startActivity(intent);
                }
            }
            // clear the highlight of the item in menu drawer
            drawerList.setItemChecked(position, false);
            // close the drawer
            drawerLayout.closeDrawer(drawerList);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first, so a tap on the home icon opens or closes the
        // drawer; other items go to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Validates the web service url and starts the {@link LoginTask} with the
     * entered username and password. The task returns an intent with the auth token,
     * account name and account type if the username and password is valid.
     */
    private void submit() {
        // Both values are trimmed, so leading and trailing spaces in the password are also removed
        // before sign-in.
        final String userName = ((TextView) findViewById(R.id.userNameEditText)).getText().toString().trim();
        final String userPass = ((TextView) findViewById(R.id.passwordEditText)).getText().toString().trim();
        // validate WSDL url for connection (can launch get version request)
        if (!"demo".equalsIgnoreCase(userName) &&
                (MdmService.getWsdlUrl() == null || "".equals(MdmService.getWsdlUrl().trim()))) {
            // Reached for any user name other than "demo" (compared ignoring case) when MdmService
            // has no url or only a blank one; no task starts in that case.
            ErrorDialogFragment.newInstance(getString(R.string.url_required))
                    .show(getFragmentManager(), "errorDialog");
            // enable input fields in case user wants to try again
            enableLoginInputFields();
        } else {
            // The account type comes from the launching intent and may be null; LoginTask only
            // copies it into the result.
            final String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
            // put up spinner since we need to do some communication
            showSpinnerDialog();
            // The arguments are positional: doInBackground reads the user name, password and
            // account type at indexes 0, 1 and 2.
            new LoginTask().execute(userName, userPass, accountType);
        }
    }

    /**
     * Writes into the caller's editor: the recovery reset is applied here, but the last user name
     * stays pending until the caller applies the editor.
     */
    private void saveUserRecoverySettings(SharedPreferences preferences, SharedPreferences.Editor editor, String userName) {
        // When the name differs from the stored "previous_logged_in_user" (a missing value
        // compares as an empty string), IsFromRecovery and LastUserState are cleared; the same
        // user keeps them.
        if(!preferences.getString("previous_logged_in_user", "").equals(userName)){
            editor.putBoolean("IsFromRecovery", false);
            editor.putString("LastUserState", "");
            editor.apply();
        }
        editor.putString("SaveLastUserToLogIn-UserName", userName);
    }

    /**
     * Runs on the LoginTask background thread and sends a single USER_LOGIN event carrying the app
     * version and the last known coordinates through MdmSaveEventLogService.
     */
    private void saveUserLoginEvent(String userName, String session) {

        long saveEventLogDateTime = Calendar.getInstance().getTime().getTime();

        // If the package lookup fails, versionName stays null and the event message ends in
        // "null".
        String versionName = null;
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            versionName = pInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            Log.e("Handheld version event", "Version error:", e);
        }

        MdmEventLogVo eventLogVO = new MdmEventLogVo();
        eventLogVO.setEventType(MdmEventLogVo.EVENT_TYPE_USER_LOGIN);
        eventLogVO.setEventDateTime(new Date(saveEventLogDateTime));
        eventLogVO.setEventMessage(getString(R.string.versionLabel) + " " + versionName);
        eventLogVO.setDataEntryMethod(MdmBaseActivity.DATA_ENTRY_METHOD_NOT_APPLICABLE);
        eventLogVO.setEmployeeIdentifier(userName);
        // The coordinates are whatever MdmLocationSingleton last received from LocationListener,
        // as formatted strings.
        eventLogVO.setLatitude(MdmLocationSingleton.getInstance().getLocationLatitude());
        eventLogVO.setLongitude(MdmLocationSingleton.getInstance().getLocationLongitude());
        eventLogVO.setSynchronized(false);
        ArrayList<MdmEventLogVo> eventLogs = new ArrayList<MdmEventLogVo>();
        eventLogs.add(eventLogVO);

        SaveEventLog saveEventLogSoapObject = MdmDataUtil.buildSaveEventLogSoapObject(eventLogs, userName, session);
        MdmSaveEventLogService eventLogService = new MdmSaveEventLogService();
        SaveEventLogResponse saveEventLogResponseVo = null;
        try {
            // An IOException leaves the response null, which leads to the no_response toast below.
            saveEventLogResponseVo = eventLogService.saveEventLog(saveEventLogSoapObject);
        }
        catch(IOException e){
        }
        // The login goes on whatever the outcome here; a failure only produces a toast.
        if (saveEventLogResponseVo != null && saveEventLogResponseVo.getStatus() != null &&
                MdmResponse.SUCCESS.equals(saveEventLogResponseVo.getStatus().getCode())) {
            // event saved on the server successfully
        } else {
            // show message to the user
            if (saveEventLogResponseVo != null && saveEventLogResponseVo.getStatus() != null) {
                showInfo(saveEventLogResponseVo.getStatus().getDescription(), true);
            } else {
                showInfo(getString(R.string.no_response), true);
            }
        }
    }

    /**
     * Can be called from the background thread because the toast is posted to the UI thread.
     */
    public void showInfo(final String message, final boolean failed) {
        JalvovikLoginActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Stores the four permission flags and the main-menu flag in the caller's editor without
     * applying it; the caller applies it afterward.
     */
    private void saveCurrentUserRole(boolean deliverPrivillege, boolean loadPrivillege, boolean sortPrivillege, boolean willCallPrivillege, SharedPreferences.Editor editor) {
        // Only when isGreaterThanOrEqualTo950 holds are the flags taken from the arguments;
        // otherwise the fixed deliver-only values below are written.
        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
            Integer numPrivilegesShown = 0;
            editor.putBoolean("SaveLoadPermission-IsAllowed", loadPrivillege);
            editor.putBoolean("SaveDeliverPermission-IsAllowed", deliverPrivillege);
            editor.putBoolean("SaveSortPermission-IsAllowed", sortPrivillege);
            editor.putBoolean("SaveWillCallPermission-IsAllowed", willCallPrivillege);

            if (loadPrivillege) {
                numPrivilegesShown = numPrivilegesShown + 1;
            }
            if (deliverPrivillege) {
                numPrivilegesShown = numPrivilegesShown + 1;
            }
            if (sortPrivillege) {
                numPrivilegesShown = numPrivilegesShown + 1;
            }
            if (willCallPrivillege) {
                numPrivilegesShown = numPrivilegesShown + 1;
            }
            // The menu is flagged only for two or more privileges: load and deliver count 2 and
            // give true, while deliver alone counts 1 and gives false.
            if (numPrivilegesShown > 1) {
                // the user has more than one privillage, desplay main menu next time
                editor.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", true);
            } else {
                editor.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", false);
            }
        } else {
            // versions before 9.5.0 do not support the permissions, only deliver is allowed
            editor.putBoolean("SaveLoadPermission-IsAllowed", false);
            // These fixed values ignore the arguments entirely.
            editor.putBoolean("SaveSortPermission-IsAllowed", false);
            editor.putBoolean("SaveWillCallPermission-IsAllowed", false);
            editor.putBoolean("SaveDeliverPermission-IsAllowed", true);
            editor.putBoolean("SaveMainMenuDisplayFlag-IsMenuShown", false);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute, with the success intent built by doInBackground.
     */
    private void finishLogin(Intent intent) {

        // Location updates end as soon as the login has succeeded.
        stopLocationUpdates();

        String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        final String password = intent.getStringExtra(PARAM_USER_PASS);
        final Account account = new Account(accountName, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        String authToken = intent.getStringExtra(AccountManager.KEY_AUTHTOKEN);
        // The account is created and its token cached only when the caller asked to add a new
        // account.
        if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            // Creating the account on the device and setting the auth token we got
            // (Not setting the auth token will cause another call to the server to authenticate the user)
            mAccountManager.addAccountExplicitly(account, password, null);
            // Caching the token under mAuthTokenType saves a later call to the server;
            // MdmApplication receives the session id and user name only in this branch.
            mAccountManager.setAuthToken(account, mAuthTokenType, authToken);
            MdmApplication.sessionId = authToken;
            MdmApplication.userName = account.name;
        } else {
            // For an existing account only the stored password changes; the token and the
            // MdmApplication fields are left as they are.
            mAccountManager.setPassword(account, password);
        }
        // The same extras go to setAccountAuthenticatorResult and are returned as the activity
        // result with RESULT_OK.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        // When isGreaterThanOrEqualTo931 holds and the account is not demo, the activity stays
        // open while the stop list loads; otherwise it finishes at once.
        if (MdmVersionUtil.isGreaterThanOrEqualTo931() && !"demo".equalsIgnoreCase(accountName)) {
            // get initial stop list for this user
            if ("demo".equalsIgnoreCase(MdmApplication.previousUserName)) {
                // the demo user was logged in before, remove its data
                MdmReferenceStopUtil.clearDataInDbTable(getApplicationContext());
            }
            // The dialog is put up before loadStopList is called so it is showing during the
            // download; users cannot cancel it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            // The activity itself is passed in, and finish is not called on this path.
            MdmDataUtil.loadStopList(this, accountName, authToken);
        } else {
            // finish activity
            finish();
        }
    }

    /**
     * Builds a non-cancelable horizontal dialog on a 0 to 100 scale, starting at 0.
     */
    private void showProgressDialog() {
        // Initialize a new instance of progress dialog
        bgProgressDialog = new ProgressDialog(this);
        bgProgressDialog.setTitle(getString(R.string.downloading_data));
        // Set progress dialog style
        bgProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        bgProgressDialog.setCancelable(false);
        bgProgressDialog.setProgress(0);
        bgProgressDialog.setMax(100);
        // The empty number format hides the "x/100" counter, so only the bar and its percentage
        // show.
        bgProgressDialog.setProgressNumberFormat("");
        bgProgressDialog.show();
    }

    public void showSpinnerDialog() {
        // Captured because inside the Runnable the keyword this refers to the Runnable, not to the
        // activity.
        final Activity currentActivity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bgSpinnerDialog = new ProgressDialog(currentActivity);
                bgSpinnerDialog.setMessage(getString(R.string.logging_in));
                bgSpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                bgSpinnerDialog.setCancelable(false);
                bgSpinnerDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread so LoginTask and onDestroy can call it; it does nothing when the
     * spinner was never created or is not showing.
     */
    public void dismissSpinnerDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bgSpinnerDialog != null && bgSpinnerDialog.isShowing()) {
                    bgSpinnerDialog.dismiss();
                }
            }
        });
    }

    private void getVersion() throws SSLHandshakeException {

        GetVersion getVersionRequest = new GetVersion(null);
        MdmGetVersionService mdmGetVersionService = new MdmGetVersionService();
        GetVersionResponse getVersionResponse;
        try {
            getVersionResponse = mdmGetVersionService.getVersion(getVersionRequest);
        } catch (SSLHandshakeException e) {
            // A certificate failure is rethrown after the reset, so doInBackground can report the
            // certificate problem instead of a version mismatch.
            setVersionInSharedPreferences(0, 0, 0, 0);
            MdmService.setVersion(null);
            throw e;
        } catch (Exception e) {
            // Any other error returns quietly; the resulting null version makes doInBackground
            // show the network error text.
            setVersionInSharedPreferences(0, 0, 0, 0);
            MdmService.setVersion(null);
            return;
        }

        // store the server version
        VersionVo backEndVersion = getVersionResponse.getVersionVo();
        // On success, the four parts are stored in preferences and the whole value object in
        // MdmService.
        setVersionInSharedPreferences(backEndVersion.getMajor(), backEndVersion.getMinor(),
                backEndVersion.getMaintenance(), backEndVersion.getCustom());
        MdmService.setVersion(backEndVersion);
    }

    /**
     * Writes the four version parts under fixed keys, overwriting any earlier values.
     */
    private void setVersionInSharedPreferences(int major, int minor, int maintenance, int custom) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putInt("VersionMajor", major);
        editor.putInt("VersionMinor", minor);
        editor.putInt("VersionMaintenance", maintenance);
        editor.putInt("VersionCustom", custom);
        // commit writes synchronously; its callers here run on the LoginTask thread, not the UI
        // thread.
        editor.commit();
    }

    /**
     * Shows the label while the field has at least one character and hides it when the field is
     * empty.
     */
    private void addTextWatcherForLabelToEditText(int editTextId, int labelId) {
        EditText editText = (EditText) findViewById(editTextId);
        final View label = findViewById(labelId);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    label.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space, so the layout does not shift when the
                    // text is cleared.
                    label.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Back only closes an open drawer; with the drawer closed the press is consumed and the screen
     * stays.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            // close the drawer
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        // Any spinner or progress dialog still showing is dismissed, and location listeners are
        // removed, when the activity is destroyed.
        super.onDestroy();
        dismissSpinnerDialog();
        stopLocationUpdates();
        if (bgProgressDialog != null && bgProgressDialog.isShowing()) {
            bgProgressDialog.dismiss();
            bgProgressDialog = null;
        }
    }

    //Navigation Drawer methods
    private void buildDrawerNavigation() {
        // Titles are paired by index with the images array below, so the array must have no more
        // than two entries, with settings first and info second.
        drawerMenuTitles = getResources().getStringArray(R.array.login_drawer_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // the list view of the drawer
        drawerList = (ListView) findViewById(R.id.left_drawer);
        View headerView = getLayoutInflater().inflate(R.layout.nav_header, null);
        // With its own click listener the header consumes its taps, so DrawerItemClickListener
        // never receives the header's position.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing since this header does not have a click action
            }
        });
        // The header takes position 0 in the list, which the wrapping adapter accounts for in
        // selectItem.
        drawerList.addHeaderView(headerView);

        // Set the drawer shadow
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        ArrayList<RowItem> rowList = new ArrayList<RowItem>(drawerMenuTitles.length);
        // Icons in the same order as the titles; the click listener later tells rows apart by
        // these ids.
        int[] images = {R.drawable.settings_icon, R.drawable.info_icon};
        for(int i = 0; i < drawerMenuTitles.length; i++) {
            RowItem row = new RowItem();
            row.setTitle(drawerMenuTitles[i]);
            row.setImageId(images[i]);
            rowList.add(row);
        }
        DrawerNavigationAdapter drawerAdapter = new DrawerNavigationAdapter(this, R.layout.drawer_list_item, rowList);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Link the menu drawer to the layout
        drawerToggle = new ActionBarDrawerToggle(
                this,                           // host Activity
                drawerLayout,                   // DrawerLayout object
                R.string.drawer_open,           // "open drawer" for accessibility
                R.string.drawer_close           // "close drawer" for accessibility
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();        // calls onPrepareOptionsMenu()
                syncState();    // Call this method during on onDrawerClosed(android.view.View)
                // Focus returns to the user name field once the drawer closes.
                findViewById(R.id.userNameEditText).requestFocus();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();        // calls onPrepareOptionsMenu()
                syncState();    // Call this method during on onDrawerOpened(android.view.View)
            }

        };
        // The toggle listens to the drawer so its indicator follows the open and closed states.
        drawerLayout.setDrawerListener(drawerToggle);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (drawerToggle != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Forwarded so the toggle can update its indicator after rotation and similar configuration
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up the platform's status_bar_height dimension and returns it in pixels, or 0 when the
     * resource id is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    // begin location methods

    private void startLocationUpdates(){
        // Either asks for fine location, showing a rationale dialog first when the system says one
        // is needed, or registers the listeners if permission is already held.
        Log.d(TAG, "startLocationUpdates");
        if (!isLocationPermissionGranted()) {
            // get permission
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                final ResponsiveInformationDialogFragment responsiveInfoDialogFragment =
                        ResponsiveInformationDialogFragment.newInstance(getString(R.string.location_permission_rationale));
                responsiveInfoDialogFragment.setDialogResult(
                        new ResponsiveInformationDialogFragment.DialogResult() {
                            @Override
                            public void processResult(boolean result) {
                                // Only a positive answer in the rationale dialog leads to the
                                // system permission prompt.
                                if (result) {
                                    requestLocationPermission();
                                }
                            }
                        });
                // show dialogue
                responsiveInfoDialogFragment.show(getFragmentManager(),"responsiveInfoDialog");
            } else {
                requestLocationPermission();
            }
        } else {
            startRequestingLocationUpdates();
        }
    }

    /**
     * Checks only ACCESS_FINE_LOCATION; both the login path and startLocationUpdates depend on it.
     */
    public boolean isLocationPermissionGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // granted
            return true;
        }
        return false;
    }

    private void requestLocationPermission() {
        // Request code 1 is not handled in onRequestPermissionsResult, so granting it does not in
        // itself start location updates or the login.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    /**
     * The listeners are created before the manager, so stopLocationUpdates, which checks only the
     * manager, always has an array to iterate.
     */
    private void startRequestingLocationUpdates() {
        Log.d(TAG, "startRequestingLocationUpdates");
        mLocationListeners = new LocationListener[] {
                new LocationListener(LocationManager.GPS_PROVIDER),
                new LocationListener(LocationManager.NETWORK_PROVIDER)
        };
        // Reuses an existing manager if one is already set.
        initializeLocationManager();

        try {
            // Network fixes are requested at most every 10000 ms and after a move of at least 0.5
            // metres; each provider has its own try block so a missing or refused provider does
            // not stop the other from registering.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 10000L, 0.5f,
                    mLocationListeners[1]); // network
        } catch (SecurityException se) {
            // could happen when permission has been revoked
            Log.i(TAG, "fail to request location update, ignore", se);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }

        try {
            // GPS uses the same 10000 ms and 0.5 metre thresholds as the network provider above.
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 10000L, 0.5f,
                    mLocationListeners[0]); // gps
        } catch (SecurityException se) {
            // could happen when permission has been revoked
            Log.i(TAG, "fail to request location update, ignore", se);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    private void initializeLocationManager() {
        Log.d(TAG, "initializeLocationManager");
        // The manager comes from the application context and is kept until stopLocationUpdates
        // clears it.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Removes both listeners and clears the state; a second call finds the manager null and only
     * clears the array again.
     */
    private void stopLocationUpdates() {
        if (mLocationManager != null) {
            for (LocationListener listener : mLocationListeners) {
                try {
                    mLocationManager.removeUpdates(listener);
                } catch (Exception ex) {
                    // ignore exception, ok to fail
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }
            }
            // Clearing the manager makes the next stopLocationUpdates call skip the removal loop.
            mLocationManager = null;
        }
        mLocationListeners = null;
    }

    /**
     * Each instance is created for one provider, but both write into the shared
     * MdmLocationSingleton, so the most recent fix from either provider wins.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        LocationListener(String provider) {
            Log.d(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // ok to use the singleton
            MdmLocationSingleton activityLocation = MdmLocationSingleton.getInstance();
            // Keeps up to seven fraction digits, and Locale.US makes the separator a dot;
            // 45.12345678 becomes "45.1234568", and 0.5 becomes ".5" because no integer digit is
            // required.
            DecimalFormat df = new DecimalFormat(".#######");
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            activityLocation.setLocationLatitude(df.format(location.getLatitude()));
            activityLocation.setLocationLongitude(df.format(location.getLongitude()));
            // The fix time is stored as given by Location.getTime, in milliseconds since the
            // epoch.
            activityLocation.setLocationTime(location.getTime());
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

    // end location methods

    /**
     * Background Async Task to verify the username/password and user permissions.
     * The intent returned by {@link LoginTask#doInBackground(String...)} contains the auth token,
     * account name, account type and password, or an error message.
     */
    private class LoginTask extends AsyncTask<String, Void, Intent> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Gets the auth token for given username and password
         *
         * @param params {@link String} objects containing the
         *               Username, Password and Account Type
         * @return The intent contains auth token, account name, account type
         * and password, or an error message.
         */
        @Override
        protected Intent doInBackground(String... params) {
            // Order matches the execute call in submit.
            final String userName = params[0];
            final String userPass = params[1];
            final String accountType = params[2];
            // Collects either the success keys or KEY_ERROR_MESSAGE; onPostExecute tells the two
            // outcomes apart only by whether that key is present.
            final Bundle data = new Bundle();

            // the demo user does not have a session
            boolean versionCompatible = true;
            if ("demo".equalsIgnoreCase(userName)){
                VersionVo backEndVersion = new VersionVo(999, 0, 0, 0);
                setVersionInSharedPreferences(backEndVersion.getMajor(), backEndVersion.getMinor(),
                        backEndVersion.getMaintenance(), backEndVersion.getCustom());
                MdmService.setVersion(backEndVersion);
            } else {
                try {
                    getVersion();
                } catch (SSLHandshakeException e){
                    // keep only the part of the message after the nested exception name
                    String postException = e.getMessage();
                    // The text after the first "Exception: " is kept by skipping its 11
                    // characters; for "x.SSLException: bad cert" the offset is 5 and the result is
                    // "bad cert". An offset of 0, or no match, keeps the full message.
                    int offset = e.getMessage().indexOf("Exception: ");
                    if (offset > 0) {
                        postException = e.getMessage().substring(offset + 11);
                    }
                    data.putString(KEY_ERROR_MESSAGE,
                            String.format(getString(R.string.problem_server_certificate), postException));
                    // to notify we are done
                    final Intent res = new Intent();
                    res.putExtras(data);
                    return res;
                }
                // MdmVersionUtil decides compatibility from the version getVersion just stored; an
                // incompatible result returns before any sign-in is tried.
                versionCompatible = MdmVersionUtil.isCompatibleVersion();
                if (!versionCompatible) {
                    String updateMessage = String.format(getString(R.string.update_app),
                            MdmVersionUtil.currentVersion.toString(),
                            MdmService.getVersion());

                    // without a server version, report a network error instead
                    if (MdmService.getVersion() == null) {
                        // A null server version means the version request failed, so the network
                        // error text replaces the update message.
                        updateMessage = getString(R.string.network_error);
                    }

                    data.putString(KEY_ERROR_MESSAGE, updateMessage);
                    // to notify we are done
                    final Intent res = new Intent();
                    res.putExtras(data);
                    return res;
                }
            }

            try {
                // Anything thrown from here on, including the exceptions raised on purpose below,
                // ends up as the error message in the catch.
                final String authToken = sServerAuthenticate.userSignIn(userName, userPass, mAuthTokenType);
                data.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                data.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                data.putString(PARAM_USER_PASS, userPass);

                GetMdmResourcesResponse getMdmResourcesResponse = null;
                // Resources are requested only for non-demo users, with the fresh token as session
                // id and a fixed handheld code.
                if (!"demo".equalsIgnoreCase(userName)) {
                    MdmWsGetMdmResourcesRequest mdmResourcesRequest = new MdmWsGetMdmResourcesRequest();
                    mdmResourcesRequest.setUserName(userName);
                    mdmResourcesRequest.setSessionId(authToken);
                    MdmGetResourcesParametersVo parameters = new MdmGetResourcesParametersVo();
                    parameters.setHandheldCode("ANDROIDDEVICE");
                    mdmResourcesRequest.setParameters(parameters);
                    GetMdmResources mdmGetResources = new GetMdmResources(mdmResourcesRequest);
                    MdmGetMdmResourcesService mdmGetMdmResourcesService = new MdmGetMdmResourcesService();
                    getMdmResourcesResponse = mdmGetMdmResourcesService.getMdmResources(mdmGetResources);
                }

                // Whenever a response arrives, isSessionExpired is reset and status code "0"
                // counts as success; otherwise the first server message, or the status description
                // when there are no messages, becomes the error.
                if( getMdmResourcesResponse != null ) {
                    MdmApplication.isSessionExpired = false;
                    if ("0".equals(getMdmResourcesResponse.getStatus().getCode()) == false) {
                        if( getMdmResourcesResponse.getMessages() != null && getMdmResourcesResponse.getMessages().size() > 0 ) {
                            throw new Exception(getMdmResourcesResponse.getMessages().get(0));
                        } else {
                            throw new Exception(getMdmResourcesResponse.getStatus().getDescription());
                        }
                    } else {
                        boolean deliverPrivillege;
                        boolean loadPrivillege;
                        boolean sortPrivillege;
                        // Starts false because only the isGreaterThanOrEqualTo970 branch below
                        // reads it from the results.
                        boolean willCallPrivillege = false;

                        MdmGetResourcesResultsVo results = getMdmResourcesResponse.getMdmGetResourcesResultsVo();
                        deliverPrivillege = results.hasPrivilege(MdmGetResourcesResultsVo.DELIVER_PRIVILEGE);
                        loadPrivillege = results.hasPrivilege(MdmGetResourcesResultsVo.LOAD_PRIVILEGE);
                        sortPrivillege = results.hasPrivilege(MdmGetResourcesResultsVo.SORT_PRIVILEGE);

                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();

                        // Role names are appended without a separator: deliver plus sort gives
                        // "DelivererSorter", and the result is stored under user_roles.
                        StringBuilder rolesToDisplay = new StringBuilder();
                        if (MdmVersionUtil.isGreaterThanOrEqualTo950()) {
                            if (deliverPrivillege) {
                                rolesToDisplay.append("Deliverer");
                            }
                            if (loadPrivillege) {
                                rolesToDisplay.append("Loader");
                            }
                            if (sortPrivillege) {
                                rolesToDisplay.append("Sorter");
                            }
                        } else {
                            // before version 9.5.0 there is no user roles to load from login and all users have deliver priviledge
                            rolesToDisplay.append("Deliverer");
                        }

                        // The will-call privilege is read and listed only when
                        // isGreaterThanOrEqualTo970 holds.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                            willCallPrivillege = results.hasPrivilege(MdmGetResourcesResultsVo.WILL_CALL_PRIVILEGE);
                            if (willCallPrivillege) {
                                rolesToDisplay.append("WillCallUser");
                            }
                        }

                        // The monitoring flag is always written, so a value kept from an earlier
                        // login with a newer server is overwritten.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                            editor.putBoolean("isMobileAppMonitoring", results.isMobileAppMonitoring());
                        } else {
                            // mobile app monitoring needs 9.9.0 or later, make sure the value is false
                            editor.putBoolean("isMobileAppMonitoring", false);
                        }
                        editor.putString("user_roles", rolesToDisplay.toString());
                        editor.apply();

                        // save the new user name, recovery status might need to be updated
                        saveUserRecoverySettings(preferences, editor, userName);

                        saveCurrentUserRole(deliverPrivillege, loadPrivillege, sortPrivillege, willCallPrivillege, editor);
                        // This apply also saves the last user name and role flags that the two
                        // helpers above left pending in the shared editor.
                        editor.apply();

                        // Format settings come from the results only when
                        // isGreaterThanOrEqualTo971 holds; otherwise numeric format 6 and date
                        // format 0 are used.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo971()) {
                            editor.putInt("numeric_format_type", results.getNumericFormatType());
                            editor.apply();

                            // A date format type of 0 or below is stored as 0.
                            if (results.getDateFormatType() > 0) {
                                MdmApplication.dateTimeFormatType = results.getDateFormatType();
                            } else {
                                MdmApplication.dateTimeFormatType = 0;
                            }
                        } else{
                            editor.putInt("numeric_format_type", 6);
                            editor.apply();

                            MdmApplication.dateTimeFormatType = 0;
                        }

                        // With no privilege at all the login fails with user_permission_resource,
                        // although the preferences above have already been applied.
                        if (!deliverPrivillege && !loadPrivillege && !sortPrivillege && !willCallPrivillege) {
                            throw new Exception(getString(R.string.user_permission_resource));
                        }

                        // Sends the login event only when isGreaterThanOrEqualTo970 holds, on this
                        // same background thread and before the task returns.
                        if (MdmVersionUtil.isGreaterThanOrEqualTo970()) {
                            // send the login event to the server
                            saveUserLoginEvent(userName, authToken);
                        }
                    }
                } else {
                    // No response is expected for demo: "Deliverer" goes into user_role and
                    // user_roles, and only the deliver flag is passed as true.
                    if ("demo".equalsIgnoreCase(userName)){
                        // simulate everything like deliver
                        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("user_role", "Deliverer");
                        editor.putString("user_roles", "Deliverer");

                        // save the new user name, recovery status might need to be updated
                        saveUserRecoverySettings(preferences, editor, userName);
                        saveCurrentUserRole(true, false, false, false, editor);

                        editor.apply();
                    } else {
                        // A non-demo user with a null response is treated as a failed login.
                        throw new Exception("Get Resources Response is null.");
                    }
                }

            } catch (Exception e) {
                // A malformed url is reported as a configuration problem; any other exception uses
                // its own message, and even a null message still adds the key, so the error path
                // is taken.
                if (e instanceof MalformedURLException) {
                    data.putString(KEY_ERROR_MESSAGE, getString(R.string.config_setting_invalid));
                } else {
                    data.putString(KEY_ERROR_MESSAGE, e.getMessage());
                }
            }
            // On success the bundle holds the account name, type, token and password that
            // finishLogin reads.
            final Intent res = new Intent();
            res.putExtras(data);
            return res;
        }

        /**
         * Shows the error message if {@link LoginTask#doInBackground(String...)} failed,
         * otherwise finishes the login.
         *
         * @param intent
         *            The intent contains auth token, account name, account type
         *            and password, or an error message.
         */
        @Override
        protected void onPostExecute(Intent intent) {
            // dismiss dialog in all cases
            dismissSpinnerDialog();
            // An error dialog is shown and the fields are enabled again, so the user can correct
            // the input and retry.
            if (intent.hasExtra(KEY_ERROR_MESSAGE)) {
                ErrorDialogFragment.newInstance(intent.getStringExtra(KEY_ERROR_MESSAGE))
                        .show(getFragmentManager(), "errorDialog");
                enableLoginInputFields();
            } else {
                // Only a result without an error key reaches finishLogin.
                finishLogin(intent);
            }
        }
    }
}
