/*
 * Runs the load-vehicle scan screen. The user types or scans a tracking number, and on GO or Enter
 * it is sent to the load service on a background task. The reply updates the last-scanned label
 * and several activity preferences. When the reply carries a task id, that id is saved as "TaskId"
 * and polled every 500 ms by CheckTaskAsyncTask until the task ends or fails. Warning replies open
 * a yes/no dialog whose "yes" re-submits the barcode through processScan. The fragment and both
 * tasks share the host activity's preferences ("LastScannedItem", "TaskId",
 * "trackingNumnerScanned", "PREVIOUS_LOAD_DATA_ENTRY_METHOD") and its dataEntryMethod field.
 * onAttach must run before onCreateView, because onCreateView casts the listener that onAttach
 * stores.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmLoadVehicleActivity;
import com.jalvovik.mdm.service.MdmCheckTaskService;
import com.jalvovik.mdm.service.MdmLoadPackageIntoVehicleService;
import com.jalvovik.mdm.service.vo.CheckTask;
import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicle;
import com.jalvovik.mdm.service.vo.LoadPackageIntoVehicleResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResponse;
import com.jalvovik.mdm.service.vo.MdmCheckTaskResultsVo;
import com.jalvovik.mdm.service.vo.MdmLoadPackageIntoVehicleResultsVo;
import com.jalvovik.mdm.service.vo.MdmMessageResponse;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.util.MdmDataUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach checks, and must also be
 * an MdmLoadVehicleActivity, because onCreateView casts the same object to that class.
 */
public class MdmLoadVehicleFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores its message argument.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Set in onAttach and cleared in onDetach; onCreateView reuses it as the activity reference,
     * so the view can only be built while the fragment is attached.
     */
    private OnFragmentInteractionListener mCallback;
    private View view;
    /**
     * The tracking-number field; LoadPackageIntoVehicleTask.onPreExecute reaches it through this
     * field to disable it while a request runs.
     */
    private EditText scanEditText;
    /**
     * Assigned in onCreateView and not cleared in onDetach; every preference read and write in
     * this class and in the posted runnables goes through it.
     */
    private MdmLoadVehicleActivity activity;
    /**
     * The label and the barcode text show the outcome of the latest scan or task and start hidden
     * until one of the result paths makes them visible.
     */
    private View lastScannedLabel;
    private TextView lastScannedBarcode;

    /**
     * Wraps the message in the arguments bundle so it survives the fragment being re-created by
     * the framework.
     */
    public static MdmLoadVehicleFragment newInstance(String message) {
        MdmLoadVehicleFragment fragment = new MdmLoadVehicleFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public MdmLoadVehicleFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mdm_load, container, false);

        // Reuses the listener stored by onAttach instead of calling getActivity, so the host has
        // to be an MdmLoadVehicleActivity or this cast throws ClassCastException.
        activity = (MdmLoadVehicleActivity) mCallback;

        setupScanTextField();

        lastScannedLabel = view.findViewById(R.id.lastScannedLabel);
        lastScannedBarcode = view.findViewById(R.id.lastScannedBarcode);

        //Code for 'Resume after Crash'
        Intent intent = activity.getIntent();
        // After a crash-recovery launch, the saved last-scanned text is shown again; an empty
        // saved value means nothing was stored, so the label stays hidden.
        boolean isFromRecovery = intent.getBooleanExtra("IsFromRecovery", false);
        if (isFromRecovery) {
            String lastScannedItem = activity.getStringPreferences("LastScannedItem", "");
            if (!lastScannedItem.equals("")) {
                lastScannedLabel.setVisibility(View.VISIBLE);
                lastScannedBarcode.setText(activity.getStringPreferences("LastScannedItem", ""));
                lastScannedBarcode.setVisibility(View.VISIBLE);
            }
        }

        //Code for In Progress Tasks
        checkTaskFinished();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with the host's name, so a host without the interface
            // fails at attach time, not later inside onCreateView.
            mCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is dropped here; the activity field keeps its reference until the view
        // is rebuilt.
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This local variable hides the field, but the id is the same, so it is the same widget;
        // re-enabling it undoes a disable left by a request that was still running when the
        // fragment paused.
        EditText scanEditText = view.findViewById(R.id.trackingNumber);
        scanEditText.setEnabled(true);
        scanEditText.requestFocus();

        // With the camera scanner enabled, the soft keyboard is requested 500 ms after
        // requestFocus, through a Handler on the main thread, rather than at once.
        if (MdmBaseActivity.isCameraScannerEnabled) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(scanEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupScanTextField() {
        scanEditText = (EditText) view.findViewById(R.id.trackingNumber);

        // Letters are upper-cased as they are entered, so typing "ab12" puts "AB12" in the field
        // and in the request.
        scanEditText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Give focus to the text field
        scanEditText.requestFocus();

        scanEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any popup held by the base activity is closed as soon as the user starts a new
                // entry.
                if ((MdmBaseActivity.mPopupWindow != null)) {
                    MdmBaseActivity.mPopupWindow.dismiss();
                }

                // The entry label shows only while the field has text; INVISIBLE rather than GONE
                // keeps its layout space, so the form does not shift.
                View scanEntryLabel = view.findViewById(R.id.scanEntryLabel);
                if (s.length() > 0) {
                    scanEntryLabel.setVisibility(View.VISIBLE);
                } else {
                    scanEntryLabel.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not implemented
            }

            public void afterTextChanged(Editable s) {
                // not implemented
            }
        });

        // Submits only when the field has no error set and its trimmed text is not empty;
        // returning true consumes every action, including ignored ones, so the keyboard's default
        // handling never runs.
        scanEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                EditText trackingNumberEdt = view.findViewById(R.id.trackingNumber);
                CharSequence error = trackingNumberEdt.getError();
                EditText trackingNumberEditText = (EditText) view.findViewById(R.id.trackingNumber);
                String trackingNumber = trackingNumberEditText.getText().toString().trim();

                if (error == null && !trackingNumber.isEmpty()) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {

                        // Touch-mode preference 1 forces method "3"; otherwise a value still at
                        // "0" becomes "2", and any other value is kept. The result is saved so a
                        // retry from a warning dialog can restore it after onPostExecute resets it
                        // to "0".
                        if (activity.getTouchModeInSharedPreferences() == 1) {
                            activity.dataEntryMethod = "3";
                        } else if (activity.dataEntryMethod.equals("0")) {
                            // Use scanner
                            activity.dataEntryMethod = "2";
                        }

                        activity.saveStringPreferences("PREVIOUS_LOAD_DATA_ENTRY_METHOD",
                                activity.dataEntryMethod);

                        doneButtonClicked();
                    } else {
                        // For hardware keys, only the Enter key-up submits, so one key press,
                        // which delivers both a down and an up event, sends the barcode once.
                        if ((event != null)&&(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_UP)) {

                            if (activity.getTouchModeInSharedPreferences() == 1) {
                                activity.dataEntryMethod = "3";
                            } else if (activity.dataEntryMethod.equals("0")) {
                                // Use scanner
                                activity.dataEntryMethod = "2";
                            }

                            activity.saveStringPreferences("PREVIOUS_LOAD_DATA_ENTRY_METHOD",
                            activity.dataEntryMethod);

                            doneButtonClicked();
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Reads the equipment, route and stop codes from preferences, each defaulting to an empty
     * string, and builds the request. It then disables input, remembers the barcode and starts the
     * upload task. A showSpinner of true means the caller is retrying from a dialog, and
     * onPreExecute then shows no new spinner.
     */
    private void processScan(String barcode, boolean showSpinner) {
        String equipmentCode = activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_EQUIPMENT_CODE, "");
        String departureCode = activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_CODE, "");
        String stopCode = activity.getStringPreferences(MdmBaseActivity.APP_CURRENT_STOP_CODE, "");

        //Retrieve previous data entry value in case we're retrying
        if (activity.dataEntryMethod.equals("0")) {
            activity.dataEntryMethod = activity.getStringPreferences("PREVIOUS_LOAD_DATA_ENTRY_METHOD", "0");
        }

        LoadPackageIntoVehicle request = MdmDataUtil.buildLoadPackageIntoVehicleSoapObject(MdmApplication.userName,
                MdmApplication.sessionId,
                equipmentCode,
                departureCode,
                stopCode,
                barcode,
                showSpinner,
                activity.dataEntryMethod);

        // The field stays disabled until onPostExecute or a dialog answer calls
        // enableAllInputFields, which blocks a second scan while the first is in flight.
        EditText scanEditText = view.findViewById(R.id.trackingNumber);
        scanEditText.setEnabled(false);

        //Store tracking number for recovery mode
        activity.saveStringPreferences("trackingNumnerScanned", barcode);

        LoadPackageIntoVehicleTask task = new LoadPackageIntoVehicleTask(this, activity);
        task.setScannedBarcode(barcode);
        task.setSpinner(showSpinner);
        task.execute(request);
    }

    /**
     * Static, with weak references, so the pending network call does not keep a destroyed fragment
     * or activity alive; onPostExecute returns early when either has been collected.
     */
    private static class LoadPackageIntoVehicleTask extends AsyncTask<LoadPackageIntoVehicle, Void, LoadPackageIntoVehicleResponse> {
        private final WeakReference<MdmLoadVehicleFragment> fragmentRef;
        private final WeakReference<MdmLoadVehicleActivity> activityRef;
        /**
         * Set before execute and used in every result text and in the re-submission from the
         * warning dialog.
         */
        private String scannedBarcode = "";
        private boolean isSpinnerUp = false;

        LoadPackageIntoVehicleTask(MdmLoadVehicleFragment fragment, MdmLoadVehicleActivity activity) {
            this.fragmentRef = new WeakReference<MdmLoadVehicleFragment>(fragment);
            this.activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        public void setScannedBarcode(String scannedBarcode) {
            this.scannedBarcode = scannedBarcode;
        }

        public void setSpinner(boolean isSpinnerUp) {
            this.isSpinnerUp = isSpinnerUp;
        }

        @Override
        protected void onPreExecute() {
            // A spinner is shown only for a first attempt; retries pass true because the dialog
            // flow handles the progress display.
            if (!isSpinnerUp) {
                activityRef.get().showSpinnerDialog(activityRef.get().getString(R.string.msg_processing));
            }
            fragmentRef.get().scanEditText.setEnabled(false);
        }

        @Override
        protected LoadPackageIntoVehicleResponse doInBackground(LoadPackageIntoVehicle... vars) {
            // Runs off the main thread with a new service instance per call; a null return reaches
            // onPostExecute and is reported there as "no response".
            MdmLoadPackageIntoVehicleService loadPackageIntoVehicleService = new MdmLoadPackageIntoVehicleService();
            LoadPackageIntoVehicleResponse response = loadPackageIntoVehicleService.loadPackageIntoVehicle(vars[0]);
            return response;
        }

        @Override
        protected void onPostExecute(LoadPackageIntoVehicleResponse response) {
            // get a reference to the activity if it is still there
            if (this.activityRef == null || this.activityRef.get() == null) {
                return;
            }

            // get a reference to the fragment if it is still there
            if (this.fragmentRef == null || this.fragmentRef.get() == null) {
                return;
            }

            // The spinner is closed before any message or dialog below is shown, so the two never
            // overlap.
            activityRef.get().closeSpinner();

            // orderSequence becomes the text in parentheses after the barcode in the last-scanned
            // label; the session-expired branch leaves it unset.
            MdmLoadPackageIntoVehicleResultsVo resultsVo = null;
            String orderSequence = null;

            if (response == null) {
                activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");
                orderSequence = activityRef.get().getString(R.string.no_action_performed);
            } else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {

                String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);
                activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), message, "Do Not Process Scanner");
            } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {

                // With an application error, the first server message is both shown and used as
                // the label text; with no messages, nothing is shown.
                List<String> messages = response.getMessages();

                if (messages.size() > 0) {
                    activityRef.get().showErrorMessage(messages.get(0), "Do Not Process Scanner");
                    orderSequence = messages.get(0);
                }
            } else {
                resultsVo = response.getMdmLoadPackageIntoVehicleResultsVo();

                if (resultsVo != null) {
                    // The method returns inside this branch, skipping the shared tail, so input
                    // stays disabled until the user answers. "Yes" re-submits with showSpinner
                    // true; "No" re-enables input and shows the barcode with the "no action
                    // performed" text.
                    if (resultsVo.isWarningInResults()) {
                        String warningMsg;
                        // A message that already contains "?" reads as a question, so the "want to
                        // continue" line is not appended; "%s\n%s" with an empty second value
                        // leaves only a trailing newline.
                        if (resultsVo.getMessages() != null && resultsVo.getMessages().contains("?")) {
                            warningMsg = String.format("%s\n%s", resultsVo.getMessages(), "");
                        } else {
                            warningMsg = String.format("%s\n%s", resultsVo.getMessages(), activityRef.get().getString(R.string.want_continue));
                        }

                        YesNoDialogFragment dialog = YesNoDialogFragment.newInstance();
                        dialog.setMessage(warningMsg);
                        dialog.setScanFlag(false);
                        dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
                            public boolean processResult(boolean result) {
                                if (result) {
                                    fragmentRef.get().processScan(scannedBarcode, true);
                                } else {
                                    fragmentRef.get().enableAllInputFields();
                                    fragmentRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                                    fragmentRef.get().lastScannedBarcode.setText(String.format("%s (%s)", scannedBarcode,
                                            activityRef.get().getString(R.string.no_action_performed)));
                                    fragmentRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);

                                    EditText scanEditText = fragmentRef.get().view.findViewById(R.id.trackingNumber);
                                    scanEditText.setText("");
                                }
                                return result;
                            }
                        } );
                        dialog.show(activityRef.get().getFragmentManager(),"yesNoDialog");

                        return;
                    } else {
                        String action = "";

                        // Only the exact action strings "LOAD" and "UNLOAD" get their own text;
                        // any other value is shown as "no action performed".
                        if (resultsVo.getAction().equals("LOAD")) {
                            action = activityRef.get().getString(R.string.loaded_onto_vehicle);
                        } else if (resultsVo.getAction().equals("UNLOAD")) {
                            action = activityRef.get().getString(R.string.removed_from_vehicle);
                        } else {
                            action = activityRef.get().getString(R.string.no_action_performed);
                        }

                        orderSequence = action;

                        // Saved for crash recovery in the same form as the label, for example
                        // barcode "AB12" becomes "AB12 (" followed by the loaded text and ")".
                        activityRef.get().saveStringPreferences("LastScannedItem", String.format("%s (%s)", scannedBarcode, orderSequence));
                        activityRef.get().setVehicleLoadCounts(resultsVo.getTotalUnsortedPackages(), resultsVo.getTotalSortAreas());

                        //Need to check for taskId and sleep for 500 ms
                        if (resultsVo.getTaskId() != null && ! resultsVo.getTaskId().isEmpty()) {
                            activityRef.get().saveStringPreferences("TaskId", resultsVo.getTaskId());

                            //Sleep for half a second
                            Handler handler = new Handler(Looper.myLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    MdmLoadVehicleFragment fragment = fragmentRef.get();
                                    if (fragment != null && fragment.isAdded()) {
                                        fragment.checkTaskFinished();
                                    }
                                }
                            }, 500L);
                        } else {
                            activityRef.get().saveStringPreferences("TaskId", null);
                        }

                        // Response-level messages are shown as information. The scanner is
                        // switched back on only when there is no message to show and no task to
                        // poll, since either can lead to a dialog.
                        if ((!resultsVo.isWarningInResults()) && (response.getMessages().size() > 0)) {
                            fragmentRef.get().showSortWarningMsg(response);
                        } else if ((resultsVo.getTaskId() == null) || (resultsVo.getTaskId().isEmpty())) {
                            //Yes / No Dialog popup conflict with scanner, so enable it only if yes/no dialog will not be displayed
                            MdmApplication.getApplicationInstance().enableScanner();
                        }
                    }
                }
            }

            // The remaining steps run for every branch except the warning dialog: re-enable input,
            // show the label, then clear the field.
            fragmentRef.get().enableAllInputFields();

            fragmentRef.get().lastScannedLabel.setVisibility(View.VISIBLE);

            //Don't display tracking number until Done/Disposition processes
            if ((resultsVo != null) && ((resultsVo.getTaskId() != null) && (!resultsVo.getTaskId().isEmpty()))) {
                fragmentRef.get().lastScannedBarcode.setText(activityRef.get().getString(R.string.please_wait));
            } else {
                fragmentRef.get().lastScannedBarcode.setText(String.format("%s (%s)", scannedBarcode, orderSequence));
            }
            fragmentRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);

            EditText scanEditText = fragmentRef.get().view.findViewById(R.id.trackingNumber);
            scanEditText.setText("");

            // Reset so the next submission chooses the entry method again from touch mode and the
            // scanner default.
            activityRef.get().dataEntryMethod = "0";
        }
    }

    /** Shows the first response message as an information message **/
    public void showSortWarningMsg(LoadPackageIntoVehicleResponse response) {
        String message;
        List<String> messages = response.getMessages();
        message = messages.get(0);

        String title = "";
        activity.showInformationMessage(title, message);
    }

    /**
     * Polls one server task. Each run either ends polling, by clearing "TaskId" or by returning
     * without rescheduling, or posts the next checkTaskFinished 500 ms later and updates the
     * progress dialog on the way.
     */
    private static class CheckTaskAsyncTask extends AsyncTask<CheckTask, Void, MdmCheckTaskResponse> {
        private final WeakReference<MdmLoadVehicleFragment> fragmentRef;
        private final WeakReference<MdmLoadVehicleActivity> activityRef;
        /**
         * Created in the constructor, so it uses the looper of the thread that builds the task;
         * checkTaskFinished does this on the main thread.
         */
        private Handler mHandler = new Handler();

        CheckTaskAsyncTask(MdmLoadVehicleFragment fragment, MdmLoadVehicleActivity activity) {
            this.fragmentRef = new WeakReference<MdmLoadVehicleFragment>(fragment);
            this.activityRef = new WeakReference<MdmLoadVehicleActivity>(activity);
        }

        @Override
        protected MdmCheckTaskResponse doInBackground(CheckTask... vars) {
            MdmCheckTaskService CheckTaskService = new MdmCheckTaskService();
            MdmCheckTaskResponse checkTaskResponse = CheckTaskService.checkTask(vars[0]);

            // The service reports progress as a string; Integer.parseInt throws
            // NumberFormatException if it is not a plain integer. The dialog opens only when none
            // is showing and the task is below 100 percent.
            if (fragmentRef.get().isAdded() && (checkTaskResponse != null)&&(checkTaskResponse.getCheckTaskResults() != null)) {
                int percentComplete = Integer.parseInt(checkTaskResponse.getCheckTaskResults().getPercentageComplete());
                if (((activityRef.get().bgProgressDialog == null)||(!activityRef.get().bgProgressDialog.isShowing()))&&(percentComplete < 100)) {
                    activityRef.get().showProgressDialog(0, activityRef.get().getString(R.string.msg_processing));
                }
            }

            return checkTaskResponse;
        }

        @Override
        protected void onPostExecute(MdmCheckTaskResponse response) {
            super.onPostExecute(response);

            // get a reference to the activity if it is still there
            if (this.activityRef == null || this.activityRef.get() == null) {
                return;
            }

            // get a reference to the fragment if it is still there
            if (this.fragmentRef == null || this.fragmentRef.get() == null) {
                return;
            }

            // "TaskId" is left in preferences here, so polling stops now but resumes the next time
            // checkTaskFinished runs, for example when the view is rebuilt.
            if (response == null) {
                activityRef.get().dismissProgressDialog();
                activityRef.get().showErrorMessage(activityRef.get().getString(R.string.no_response), "Do Not Process Scanner");
            } else if (MdmResponse.CREDENTIAL_ERROR.equals(response.getStatus().getCode())
                        || MdmResponse.ACCESS_TOKEN_INVALID_ERROR.equals(response.getStatus().getCode())) {

                String message = activityRef.get().getString(R.string.session_expired) + " " + activityRef.get().getString(R.string.action_log_again);

                activityRef.get().dismissProgressDialog();

                // Shows the saved last-scanned text in place of "please wait" before the session
                // error appears.
                fragmentRef.get().setLastScannedValue();
                activityRef.get().showTaskErrorMessage(response.getStatus().getCode(), message, "Do Not Process Scanner");
            } else if (response.getStatus().getCode().equals(MdmMessageResponse.APPLICATION_ERROR)) {
                List<String> messages = response.getMessages();

                if (messages.size() > 0) {
                    // "Yes" closes the progress dialog and re-submits the barcode saved by
                    // processScan with showSpinner true; "No" shows the message in the label and
                    // clears "TaskId". The return skips everything below until the user answers.
                    if (response.getCheckTaskResults().isWarningMessage()) {

                        String message = messages.get(0);
                        message = message.concat(" " + activityRef.get().getString(R.string.want_continue));

                        YesNoDialogFragment dialog = YesNoDialogFragment.newInstance();
                        dialog.setMessage(message);
                        dialog.setScanFlag(false);
                        dialog.setDialogResult(new YesNoDialogFragment.DialogResult() {
                            public boolean processResult(boolean result) {
                                if (result) {
                                    // close Spinner since we are continuing to check task status
                                    activityRef.get().closeProgressDialog();
                                    String trackingNumber = activityRef.get().getStringPreferences("trackingNumnerScanned", null);
                                    fragmentRef.get().processScan(trackingNumber, true);
                                } else {
                                    activityRef.get().dismissProgressDialog();
                                    fragmentRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                                    fragmentRef.get().lastScannedBarcode.setText(messages.get(0));
                                    fragmentRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);
                                    activityRef.get().saveStringPreferences("TaskId", null);
                                }
                                return result;
                            }
                        } );
                        dialog.show(activityRef.get().getFragmentManager(),"yesNoDialog");

                        return;
                    } else if (response.getCheckTaskResults().isInformationMessage()) {
                        // An information result ends polling: the last value is restored, the
                        // activity's start-load task runs, and the message is shown.
                        activityRef.get().closeProgressDialog();
                        fragmentRef.get().setLastScannedValue();
                        activityRef.get().executeStartLoadVehicleTask();
                        activityRef.get().saveStringPreferences("TaskId", null);
                        activityRef.get().showErrorMessage(messages.get(0), "Do Not Process Scanner");
                    } else {
                        // Any other application error ends polling and stores the message as
                        // "LastScannedItem", so a recovery launch shows it instead of a stale
                        // barcode.
                        activityRef.get().dismissProgressDialog();
                        activityRef.get().showErrorMessage(messages.get(0), "Do Not Process Scanner");
                        activityRef.get().saveStringPreferences("TaskId", null);
                        fragmentRef.get().lastScannedLabel.setVisibility(View.VISIBLE);
                        fragmentRef.get().lastScannedBarcode.setText(messages.get(0));
                        fragmentRef.get().lastScannedBarcode.setVisibility(View.VISIBLE);
                        activityRef.get().saveStringPreferences("LastScannedItem", messages.get(0));
                    }
                }
            } else if (!response.getStatus().getCode().equals(MdmMessageResponse.SUCCESS)) {
                List<String> messages = response.getMessages();

                if (messages.size() > 0) {
                    activityRef.get().dismissProgressDialog();
                    fragmentRef.get().setLastScannedValue();
                    activityRef.get().showErrorMessage(response.getStatus().getCode() + messages.get(0), "Do Not Process Scanner");
                }
            } else {
                MdmCheckTaskResultsVo checkTaskResults = response.getCheckTaskResults();
                // Task statuses "5" and "4" both end polling: the dialog is dismissed, "TaskId" is
                // cleared, the last value is restored, and the activity's start-load task runs;
                // "4" also shows the first message if there is one.
                if ((checkTaskResults != null) && "5".equals(checkTaskResults.getTaskStatus())) {
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().saveStringPreferences("TaskId", null);
                    fragmentRef.get().setLastScannedValue();
                    activityRef.get().executeStartLoadVehicleTask();
                } else if ((checkTaskResults != null) && "4".equals(checkTaskResults.getTaskStatus())) {
                    activityRef.get().dismissProgressDialog();
                    activityRef.get().saveStringPreferences("TaskId", null);

                    List<String> messages = response.getMessages();
                    if (messages.size() > 0) {
                        activityRef.get().showErrorMessage(messages.get(0));
                    }

                    fragmentRef.get().setLastScannedValue();
                    activityRef.get().executeStartLoadVehicleTask();
                } else {
                    // Any other status keeps polling. Example: 40 percent updates the dialog to 40
                    // and polls again in 500 ms; at 100 the dialog is left as is, but polling goes
                    // on until a final status or an error arrives.
                    if (response.getCheckTaskResults() != null) {
                        int percentComplete = Integer.parseInt(response.getCheckTaskResults().getPercentageComplete());
                        if (percentComplete < 100) {
                            activityRef.get().showProgressDialog(percentComplete);
                        }
                    }

                    //Sleep for half a second
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            MdmLoadVehicleFragment fragment = fragmentRef.get();
                            if (fragment == null || !fragment.isAdded()) {
                                return;
                            }
                            fragment.checkTaskFinished();
                        }
                    }, 500L);
                }
            }
        }
    }

    /**
     * Called from onCreateView, from the delayed runnable after a scan, and from each poll; an
     * empty "TaskId" means no task is pending, so only a leftover progress dialog is dismissed.
     */
    private void checkTaskFinished() {
        // Create request to Check Task
        String taskId = activity.getStringPreferences("TaskId", "");

        if (!taskId.isEmpty()) {
            CheckTask request = MdmDataUtil.buildCheckTaskSoapObject(MdmApplication.userName, MdmApplication.sessionId, taskId);
            CheckTaskAsyncTask task = new CheckTaskAsyncTask(this, activity);
            task.execute(request);
        } else {
            if ((activity.bgProgressDialog != null)&&(activity.bgProgressDialog.isShowing())) {
                activity.dismissProgressDialog();
            }
        }
    }

    public void setLastScannedValue() {
        // Reads with a null default, so when nothing was saved the barcode view gets null text
        // while still being made visible.
        String lastScanned = activity.getStringPreferences("LastScannedItem", null);
        lastScannedLabel.setVisibility(View.VISIBLE);
        lastScannedBarcode.setText(lastScanned);
        lastScannedBarcode.setVisibility(View.VISIBLE);
    }

    /**
     * An empty field closes the vehicle; otherwise the trimmed text is submitted with a fresh
     * spinner. The editor listener only calls this with non-empty text, so from there it always
     * submits.
     */
    public void doneButtonClicked() {
        EditText trackingNumberEditText = view.findViewById(R.id.trackingNumber);
        String trackingNumber = trackingNumberEditText.getText().toString().trim();

        if (trackingNumber.isEmpty()) {
            activity.closeVehicle();
        } else {
            processScan(trackingNumber, false);
        }
    }

    /**
     * Same focus and keyboard handling as onResume, plus clearing the field when the camera
     * scanner is enabled, so the next scan starts empty.
     */
    public void enableAllInputFields() {
        final EditText scanEditText = (EditText) view.findViewById(R.id.trackingNumber);
        scanEditText.setEnabled(true);
        scanEditText.requestFocus();

        if (MdmBaseActivity.isCameraScannerEnabled) {
            scanEditText.setText("");
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(scanEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Implemented by the host activity and checked in onAttach; the same object is also cast to
     * MdmLoadVehicleActivity in onCreateView.
     */
    public interface OnFragmentInteractionListener {
        void onLoadVehicleFragmentInteraction(String message);
    }
}
