/*
 * Shows the packages of the current will-call stop and takes package IDs typed or scanned into a
 * single field. onCreateView inflates the layout and wires the scan field. It then resolves the
 * current stop, from the launching intent during recovery or otherwise from the activity, and
 * starts a background task that loads that stop's packages through the activity's view model. Back
 * on the UI thread, an empty result shows an error and a non-empty one builds the RecyclerView.
 * The host is cast to MdmWillCallActivity throughout, and the fragment writes shared state into
 * it: decodedData, stopWarningShown, currentStop, dataEntryMethod and lastScannedPackage. A
 * submitted entry goes through processScan, which checks its characters before handing it to the
 * activity's processPackage.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.activity.MdmStopListActivity;
import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.adapter.MdmWillCallPackageAdapter;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MdmWillCallPackageFragment extends Fragment {

    
    /**
     * Bundle key under which newInstance stores its single argument.
     */
    private static final String ARG_PARAM1 = "param1";
    public static String APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION = "appCurrentSortAreaCodeOrStagingLocation";
    /**
     * Bundle key for the activity's stopWarningShown flag. It is written in onSaveInstanceState
     * and read back in onCreateView, so the flag survives recreation of the fragment.
     */
    public static final String STOP_WARNING_SHOWN = "stopWarningShown";

    /**
     * Root view inflated in onCreateView. setupEncodedData, buildRecyclerView, onActivityCreated
     * and the editor listener all look up children from it, so none of them may run before
     * inflation.
     */
    private View view;

    private RecyclerView mRecyclerView;
    private List<MdmPackageVo> packageVoList;
    /**
     * Stays null until buildRecyclerView runs, so getAdapter returns null while the package list
     * is still loading or when it came back empty.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Host set in onAttach and cleared in onDetach. Every method that casts it to
     * MdmWillCallActivity therefore has to run while the fragment is attached.
     */
    private OnFragmentInteractionListener mCallback;

    /**
     * Stop whose packages the background task loads. It is assigned in onCreateView before the
     * task is started.
     */
    private String currentStop;

    public static MdmWillCallPackageFragment newInstance(String param1) {
        MdmWillCallPackageFragment fragment = new MdmWillCallPackageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public MdmWillCallPackageFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_mdm_will_call_layout, container, false);
        MdmWillCallActivity activity  = (MdmWillCallActivity) mCallback;


        // A stored touch-mode value of 1 turns off MdmStopListActivity.enableTouchMode, which is a
        // static flag and so affects that activity too.
        if (activity.getTouchModeInSharedPreferences() == 1)
        {
            MdmStopListActivity.enableTouchMode = false;
        }

        MdmApplication.getApplicationInstance().enableScanner();
        // Needs both the inflated view and mCallback, which is why it follows inflation.
        setupEncodedData();

        if (MdmVersionUtil.isGreaterThanOrEqualTo960())
        {
            // The count is stored as a string with "1" as the default. parseInt throws
            // NumberFormatException if the stored text is not a number.
            String stop = activity.getStringPreferences("stopVisitCount", "1");
            int stopVisits = Integer.parseInt(stop);
            if (stopVisits == 9998)
            {
                activity.showInformationMessage(getString(R.string.attention),
                        getString(R.string.stop_limit_reach));
            }
        }

        // check whether user has been shown a warning message for this stop or not,
        // and store this info in activity variable
        if (savedInstanceState != null)
        {
            // Restores the flag saved in onSaveInstanceState. On a first creation the bundle is
            // null and the activity keeps its current value.
            activity.stopWarningShown = savedInstanceState.getBoolean(STOP_WARNING_SHOWN);
        }

        // During recovery the stop comes from the EXTRA_STOP intent extra; otherwise it is read
        // from the activity's currentStop field.
        currentStop = MdmBaseActivity.recoveryProcess
                ? activity.getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP)
                : activity.currentStop;
        
        // Started last, so currentStop is already set when doInBackground reads it.
        new GetWillCallPackageListAsyncTask(activity, this).execute();
        return view;
    }

    /**
     * Holds the activity and fragment only through weak references, so a running load does not
     * keep a destroyed screen in memory.
     */
    private static class GetWillCallPackageListAsyncTask extends AsyncTask<Void, Integer, List<MdmPackageVo>> {
        private final WeakReference<MdmWillCallActivity> activityRef;
        private final WeakReference<MdmWillCallPackageFragment> fragmentRef;

        GetWillCallPackageListAsyncTask(MdmWillCallActivity activity, MdmWillCallPackageFragment fragment) {
            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Show message to user, a background task is being performed
            activityRef.get().showSpinnerDialog(fragmentRef.get().getString(R.string.downloading_data));
        }

        @Override
        protected List<MdmPackageVo> doInBackground(Void... params) {
            // Runs on a worker thread and reads the fragment's currentStop, not the activity's.
            return activityRef.get().mViewModel.getThisStopPackagesList(fragmentRef.get().currentStop);
        }

        @Override
        protected void onPostExecute(List<MdmPackageVo> packageList) {
            // Both targets must still be alive before the UI is touched. If either has been
            // collected, the loaded list is dropped.
            if (activityRef != null && activityRef.get() != null &&
                fragmentRef != null && fragmentRef.get() != null) {
                // Dismiss the spinner dialog
                activityRef.get().dismissSpinnerDialog();
                fragmentRef.get().onWillCallPackagesDataReceived(packageList);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

    /**
     * An empty list shows the unexpected-error message and leaves the list view unbuilt; any other
     * list builds it.
     */
    private void onWillCallPackagesDataReceived(List<MdmPackageVo> packageList) {
        if (packageList.size() == 0) {
            ((MdmWillCallActivity) mCallback).showErrorMessage(getString(R.string.title_activity_mdm_unexpected_error));
        } else {
            buildRecyclerView(view);
        }
    }

    /**
     * Sets the title, gives the RecyclerView a linear layout and the default item animator, then
     * binds a MdmWillCallPackageAdapter.
     */
    private void buildRecyclerView(View view) {
        MdmWillCallActivity activity = (MdmWillCallActivity) mCallback;

        activity.setTitle(R.string.scan_package);

        mRecyclerView = view.findViewById(R.id.package_list_recycler_view);
        // Tells the RecyclerView that adapter changes do not alter its own size, which lets it
        // skip extra layout passes.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        // To get the items smooth movement
        ((LinearLayoutManager) mLayoutManager).setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Queries the view model again on the UI thread, keyed by the activity's currentStop, and
        // binds that list to the adapter.
        packageVoList = activity.mViewModel.getThisStopPackagesList(activity.currentStop);

        mAdapter = new MdmWillCallPackageAdapter(activity, packageVoList);

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Normalizes the activity's currentStop. For a non-empty stop it also sets the visibility of
     * the warning and info labels and hides the activity's info banner.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MdmWillCallActivity activity = (MdmWillCallActivity) mCallback ;
        // In recovery the intent's stop overwrites the activity field, matching what onCreateView
        // gave the fragment.
        if(MdmBaseActivity.recoveryProcess){
            Intent i = activity.getIntent();
            activity.currentStop = i.getStringExtra(MdmStartDeliveryActivity.EXTRA_STOP);
        }
        // A missing stop becomes "", so the isEmpty checks here and in the scan field's text
        // watcher do not throw.
        if (activity.currentStop == null) {
            activity.currentStop = "";
        }

        if (!activity.currentStop.isEmpty()) {
            boolean hasWarning = false, hasInfo = false;

            // The labels are only updated once the stop's details object is available.
            if (activity.currentStopVo != null) {

                TextView lblWarningMsgLabel = view.findViewById(R.id.warningMessageTextView);
                TextView lblInfoMsgLabel = view.findViewById(R.id.infoMessageTextView);


                StringBuilder warningMsg = new StringBuilder();


                // Each message section is hidden when its builder is empty; otherwise it is shown
                // with the built text and its has-flag is raised.
                if (warningMsg.length() == 0) {
                    view.findViewById(R.id.warningLabelTextView).setVisibility(View.GONE);
                    lblWarningMsgLabel.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.warningLabelTextView).setVisibility(View.VISIBLE);
                    lblWarningMsgLabel.setVisibility(View.VISIBLE);
                    lblWarningMsgLabel.setText(warningMsg.toString());
                    hasWarning = true;
                }

                StringBuilder infoMsg = new StringBuilder();

                if (infoMsg.length() == 0) {
                    view.findViewById(R.id.infoLabelTextView).setVisibility(View.GONE);
                    lblInfoMsgLabel.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.infoLabelTextView).setVisibility(View.VISIBLE);
                    lblInfoMsgLabel.setVisibility(View.VISIBLE);
                    lblInfoMsgLabel.setText(infoMsg.toString());
                    hasInfo = true;
                }
            }

            // Display Warning and Information Title if required
            TextView lblWarningAndInfoLabel = view.findViewById(R.id.informationAndWarningLabelTextView);
            // Both sections keep the header's layout text, a single section swaps in its own
            // title, and neither hides the header.
            if (hasWarning && hasInfo) {
                lblWarningAndInfoLabel.setVisibility(View.VISIBLE);
            } else if (hasWarning) {
                lblWarningAndInfoLabel.setText(R.string.warning_message);
                lblWarningAndInfoLabel.setVisibility(View.VISIBLE);
            } else if (hasInfo) {
                lblWarningAndInfoLabel.setText(R.string.info_message);
                lblWarningAndInfoLabel.setVisibility(View.VISIBLE);
            } else {
                lblWarningAndInfoLabel.setVisibility(View.GONE);
            }

            // Clears the firstVisibleStop preference and hides the info panel that lives in the
            // activity's layout rather than in this fragment.
            activity.saveStringPreferences("firstVisibleStop", null);
            ((RelativeLayout) activity.findViewById(R.id.infoMessageRelativeLayout)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            // Any host that does not implement OnFragmentInteractionListener fails at attach time,
            // with a message naming the host.
            mCallback = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not keep a detached activity alive.
        mCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the activity's flag under STOP_WARNING_SHOWN so onCreateView can restore it.
        outState.putBoolean(STOP_WARNING_SHOWN, ((MdmWillCallActivity) mCallback).stopWarningShown);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Envoke setupEncodedData() method to setup the action listener EditText
     */

    private void setupEncodedData(){
        

        // Single input used for both typed and scanned package IDs.
        final EditText lblScanEditText = view.findViewById(R.id.scanEditText);


        // setFilters replaces any filters from the layout; AllCaps upper-cases each entered
        // character.
        lblScanEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // set focus on scanEditText
        lblScanEditText.requestFocus();
        
        ((MdmWillCallActivity)mCallback).decodedData = lblScanEditText;
        // Keeps the activity's decodedData pointing at this field whenever it regains focus.
        lblScanEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((MdmWillCallActivity) mCallback).decodedData = (EditText) v;
                }
            }
        });


        /**
         * Valid length of Input String is limited to 40 chars if a current stop is set and its
         * stop info is available, otherwise it is limited to 60 chars.
         *
         * Error message "Entry exceeds max field length" will be shown, if input String exceeds 40/60 chars.
         *
         */

        lblScanEditText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The limit is 40 characters when a stop is set and its details are loaded,
                // otherwise 60. For example, 45 characters with a loaded stop give an error and
                // block swiping, while the same 45 characters without a stop are accepted.
                if (!((MdmWillCallActivity) mCallback).currentStop.isEmpty() && ((MdmWillCallActivity) mCallback).currentStopVo != null) {
                    // check 40 length
                    if (s.length() > 40) {
                        // The error text doubles as a flag, because onEditorAction refuses to
                        // submit while getError is non-null.
                        lblScanEditText.setError(getString(R.string.entry_exceeds_max_field_length));
                        ((MdmWillCallActivity) mCallback).setSwipeable(false);
                    } else {
                        ((MdmWillCallActivity) mCallback).setSwipeable(true);
                        // Clearing the error re-enables swiping and lets the next editor action
                        // submit.
                        lblScanEditText.setError(null);
                    }
                } else {
                    // check 60 length
                    if (s.length() > 60) {
                        lblScanEditText.setError(getString(R.string.entry_exceeds_max_field_length));
                        ((MdmWillCallActivity) mCallback).setSwipeable(false);
                    } else {
                        ((MdmWillCallActivity) mCallback).setSwipeable(true);
                        lblScanEditText.setError(null);
                    }
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lblScanEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(final TextView v, int actionId,
                                          KeyEvent event) {
                EditText lblScanEditText = view.findViewById(R.id.scanEditText);

                // An error is set if the input String exceeds the max field length
                CharSequence editTextVal = lblScanEditText.getError();

                //trim whitespaces from beginning and end of scanned text
                String filteredInput = ((EditText) view.findViewById(R.id.scanEditText)).getText().toString().trim();

                // Submits only when there is no length error and the trimmed text is non-empty.
                if ((editTextVal == null) && (!filteredInput.isEmpty())) {
                    // Since && binds tighter than ||, this reads as GO, or (event present and
                    // Enter and key-up). A key-down Enter therefore does not submit, which avoids
                    // handling one press twice.
                    if (actionId == EditorInfo.IME_ACTION_GO
                            || event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_UP) {

                        MdmWillCallActivity mdmWillCallActivity = (MdmWillCallActivity) mCallback;

                        // dataEntryMethod becomes "2" when the touch-mode preference is 1 or when
                        // it is currently "0"; any other value is left unchanged.
                        if (mdmWillCallActivity.getTouchModeInSharedPreferences() == 1) {
                            mdmWillCallActivity.dataEntryMethod = "2";
                        } else if (mdmWillCallActivity.dataEntryMethod.equals("0")) {
                            mdmWillCallActivity.dataEntryMethod = "2";
                        }

                        // Stores the raw text before trimming; processScan does its own trimming.
                        mdmWillCallActivity.lastScannedPackage = v.getText().toString();

                        processScan(v.getText().toString());

                        // Empties the field for the next scan once the entry has been handed off.
                        v.setText("");
                    }
                }
                // The action is always consumed, even when nothing was submitted.
                return true;
            }
        });
    }
    
    
    /**
     * processScan() method is used to process the package ID scanned by user.
     * The package ID is checked for invalid characters and then passed to the
     * activity for processing.
     * 
     * @param scannedPackageId value which is scanned by the user
     */
    
    public boolean processScan(String scannedPackageId) {

        String packageId = scannedPackageId.trim();

        // A blank ID is ignored without any message.
        if (packageId.isEmpty()) {
            return true;
        }

        MdmWillCallActivity mdmWillCallActivity = (MdmWillCallActivity) mCallback;

        // A non-null result is appended to the invalid-character message, and the ID is not
        // processed.
        String invalidChar = MdmDataUtil.findInvalidCharacter(packageId);
        if (invalidChar != null) {
            mdmWillCallActivity.showErrorMessage(mdmWillCallActivity.getString
                    (R.string.invalid_character) + invalidChar);
            return true;
        }
        
        // Passes this fragment and 0 along with the trimmed ID to the activity.
        mdmWillCallActivity.processPackage(this, packageId, 0);
        // Every path through this method returns true.
        return true;        
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }
}
