/*
 * Drives the package-scanning screen of a stop visit inside the host MdmSwipeViewScanActivity,
 * reading and writing state kept on that host such as currentStop, currentStopVo, stopWarningShown
 * and the inner sort area lists. onCreateView inflates the layout, wires the scan field and builds
 * a list of the stop's packages followed by a task header and its tasks; onActivityCreated then
 * sets up the current stop's screens and messages. A typed scan goes to a local lookup and then to
 * a background task, while processScan routes a scan string to a stop change, a driver task
 * completion, sort area handling or single package processing. Sort area and task actions may open
 * yes/no or value dialogs whose callbacks save events, undo actions or process packages. The host
 * must be attached before these methods run, since they reach it through mCallback.
 */
package com.jalvovik.mdm.fragment;

import android.app.Activity;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.activity.MdmStartDeliveryActivity;
import com.jalvovik.mdm.activity.MdmStopListActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.adapter.MdmPackageListAdapter;
import com.jalvovik.mdm.db.MdmDriverTaskDao;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.MdmPackageDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.db.vo.MdmStopVo;
import com.jalvovik.mdm.task.GetPackageOrSortAreaInfoTask;
import com.jalvovik.mdm.task.GetSyncLogUpdatesTask;
import com.jalvovik.mdm.task.vo.GetPackageOrSortAreaInfoTaskRequest;
import com.jalvovik.mdm.task.vo.GetSyncLogUpdatesTaskRequest;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmEventLogUtil;
import com.jalvovik.mdm.util.MdmReferenceStopUtil;
import com.jalvovik.mdm.util.MdmStopUtil;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds no package data of its own: lists are reloaded from the DAOs when the view is built, when
 * the stop changes and after sort area handling, and the adapter is given a new dataset rather
 * than patched.
 */
public class MdmPackageFragment extends Fragment {
    public static String APP_CURRENT_SORT_AREA_CODE_OR_STAGING_LOCATION = "appCurrentSortAreaCodeOrStagingLocation";
    /**
     * Bundle key under which onSaveInstanceState stores the host's stopWarningShown flag and
     * onCreateView reads it back, so a stop warning popped up once is not shown again after the
     * fragment is recreated.
     */
    public final static String STOP_WARNING_SHOWN = "stopWarningShown";

    /**
     * The host activity, set in onAttach and cleared in onDetach; each use casts it to
     * MdmSwipeViewScanActivity, so a host that only implements OnFragmentInteractionListener would
     * fail with a ClassCastException at the first such cast.
     */
    private OnFragmentInteractionListener mCallback;
    /**
     * Argument key written by newInstance.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Root view inflated in onCreateView; the listeners and the message helpers find their widgets
     * through it, so they rely on onCreateView having run.
     */
    private View view;

    private RecyclerView mRecyclerView;
    /**
     * Built in buildRecyclerView as an MdmPackageListAdapter and cast back to that type when
     * jumpToNextStop or processSortArea swap in a new dataset.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    /**
     * Creates the fragment with its single string argument in the arguments bundle, which the
     * framework keeps across recreation.
     */
    public static MdmPackageFragment newInstance(String param) {
        MdmPackageFragment fragment = new MdmPackageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MdmPackageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view and prepares the host: the scan field, the visit-count check, saved warning
     * state, clearing of per-stop preferences, the info label toggle, a start event and the
     * package list. mCallback is already set here because onAttach runs before onCreateView in the
     * fragment lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_mdm_scan_package_layout, container, false);
        // A touch-mode preference of 1 turns off the static enableTouchMode flag on
        // MdmStopListActivity; other values leave that flag as it is.
        if (((MdmSwipeViewScanActivity) mCallback).getTouchModeInSharedPreferences() == 1) {
            MdmStopListActivity.enableTouchMode = false;
        }
        // The scanner is enabled each time the view is created; processSortArea disables it again
        // before some of its dialogs.
        MdmApplication.getApplicationInstance().enableScanner();
        // Must run after inflation, since it looks up the scan field through view and stores it on
        // the host.
        setupEncodedData();
        // Integer.parseInt throws a NumberFormatException if the stored stopVisitCount is not
        // numeric; the default "1" parses. Only the exact value 9998 shows the attention message,
        // so counts such as 9997 or 9999 show nothing here.
        if (MdmVersionUtil.isGreaterThanOrEqualTo960() &&
                Integer.parseInt(((MdmSwipeViewScanActivity) mCallback).getStringPreferences("stopVisitCount", "1")) == 9998) {
            ((MdmSwipeViewScanActivity) mCallback).showInformationMessage(
                    getString(R.string.attention), getString(R.string.stop_limit_reach));
        }

        // Restores the flag saved by onSaveInstanceState; on a first creation the host's current
        // value is kept.
        if (savedInstanceState != null) {
            ((MdmSwipeViewScanActivity) mCallback).stopWarningShown = savedInstanceState.getBoolean(STOP_WARNING_SHOWN);
        }

        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        List<MdmStopVo> stopList = activity.getStopList();
        // With no stops the error is shown but the rest of the view is still built.
        if (stopList == null || stopList.isEmpty()) {
            activity.showErrorMessage(getString(R.string.err_msg_no_stops));
        } else {
            // For each stop, any string preference stored under its route stop sequence is
            // cleared; the null check skips the write when nothing is stored.
            for (MdmStopVo stopVo : stopList) {
                String startingMapAddressKey = stopVo.getRouteStopSeq();
                String startingMapAddress = activity.getStringPreferences(startingMapAddressKey, null);
                if (startingMapAddress != null) {
                    activity.saveStringPreferences(startingMapAddressKey, null);
                }
            }
        }

        TextView informationLabel = (TextView) view.findViewById(R.id.informationAndWarningLabelTextView);
        // Toggles the collapsible info panel and swaps the arrow drawable to match: a visible
        // panel becomes GONE with the collapsed arrow, any other state becomes VISIBLE with the
        // expanded arrow.
        informationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are looked up again at click time through the fragment's root view
                // rather than captured from the outer method.
                TextView informationLabel = (TextView) view.findViewById(R.id.informationAndWarningLabelTextView);
                RelativeLayout infoRelativeLayout = (RelativeLayout) view.findViewById(R.id.infoMessageRelativeLayout);
                if (infoRelativeLayout.getVisibility() == View.VISIBLE) {
                    informationLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_arrow, 0, 0, 0);
                    infoRelativeLayout.setVisibility(View.GONE);

                } else {
                    infoRelativeLayout.setVisibility(View.VISIBLE);
                    informationLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_arrow_expand, 0, 0, 0);
                }
            }
        });
        // The start event is saved only on a normal start, never while recovering or in demo mode.
        if (!MdmSwipeViewScanActivity.recoveryProcess && !activity.isDemoMode()) {
            ((MdmSwipeViewScanActivity) mCallback).saveEventData(false, null, null, null, true);
        }
        // Reads the host's currentStop and currentStopVo as they stand when the view is created.
        buildRecyclerView(view);

        return view;
    }

    /**
     * Builds the stop's list: packages first, then a header string, then the tasks. For example 3
     * packages and 2 tasks give six entries with the header at index 3; with no tasks there is no
     * header.
     */
    private void buildRecyclerView(View rootView) {
        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        // Recomputes isStagingStop from the current stop record because getThisStopPackagesList
        // reads that flag to choose which delivered packages to add; a missing stop record counts
        // as not staging.
        activity.isStagingStop = activity.currentStopVo != null
                && "1".equals(activity.currentStopVo.getIsStagingStop());

        mRecyclerView = rootView.findViewById(R.id.package_list_recycler_view);
        // setHasFixedSize tells RecyclerView that changes in the adapter's contents do not change
        // the view's own size.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        ((LinearLayoutManager)mLayoutManager).setSmoothScrollbarEnabled(true);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        String currentStop = activity.currentStop;
        List<MdmPackageVo> pkgList = getThisStopPackagesList(currentStop);

        // The adapter takes a mixed list of Object so package records, the header string and task
        // records can share one dataset.
        List<Object> dataSet = new ArrayList<>(pkgList);
        List<MdmDriverTaskVo> driverTaskList = getThisStopTaskList(currentStop);

        if (driverTaskList.size() != 0) {
            Object taskHeader = new Object();
            // Appends the localized header; an index equal to the current size is the same as
            // adding at the end.
            dataSet.add(dataSet.size(), this.getString(R.string.tasks));
        }
        dataSet.addAll(driverTaskList);

        // The adapter also gets currentStop; jumpToNextStop updates it through setCurrentStop when
        // the stop changes.
        mAdapter = new MdmPackageListAdapter(activity, dataSet, currentStop);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Get packages to be displayed to adapter in order:
     * 1. To be delivered
     * 2. To be picked up
     * 3. Picked up
     * 4. Delivered
     *
     * @param currentStop
     * @return A list of MdmPackageVo for the adapter
     */
    public List<MdmPackageVo> getThisStopPackagesList(String currentStop) {
        List<MdmPackageVo> thisStopPackagesList = new ArrayList<>();
        MdmPackageDao packageDao = new MdmPackageDao(((MdmSwipeViewScanActivity) mCallback).getApplicationContext());
        // The DAO is opened before any query; each call of this method creates its own instance.
        packageDao.open();

        thisStopPackagesList.addAll(packageDao.getToBeDeliveredPackagesByStop(currentStop));
        // removeDuplicates drops from each new group any package whose tracking number, ignoring
        // case, is already in the list, so a package returned by two queries keeps its place in
        // the earliest group. For example tracking number AB1 returned as both to be delivered and
        // to be picked up appears only among the to-be-delivered rows.
        thisStopPackagesList.addAll(removeDuplicates(thisStopPackagesList,
                packageDao.getToBePickedUpPackagesByStop(currentStop)));
        thisStopPackagesList.addAll(removeDuplicates(thisStopPackagesList,
                packageDao.getPickedUpPackagesByStop(currentStop)));

        // The flag is read from the host, so it must be set for the current stop first, as
        // buildRecyclerView, onActivityCreated and setUpScreensForNewStop do.
        if (((MdmSwipeViewScanActivity) mCallback).isStagingStop) {
            // At a staging stop the delivered packages come from the staging-stop query, followed
            // by the packages picked up at the staging stop; at other stops one query for
            // delivered packages by stop is used.
            thisStopPackagesList.addAll(removeDuplicates(thisStopPackagesList,
                    packageDao.getDeliveredPackagesInStageStop(currentStop)));
            thisStopPackagesList.addAll(removeDuplicates(thisStopPackagesList,
                    packageDao.getPickedUpPackagesAtStagingStop(currentStop)));
        } else {
            thisStopPackagesList.addAll(removeDuplicates(thisStopPackagesList,
                    packageDao.getDeliveredPackagesByStop(currentStop)));
        }

        return thisStopPackagesList;
    }

    /**
     * Returns every task the DAO lists for the stop, copied into a new list so callers may append
     * to it.
     */
    public List<MdmDriverTaskVo> getThisStopTaskList(String currentStop) {
        List<MdmDriverTaskVo> thisStopTasksList = new ArrayList<>();
        MdmDriverTaskDao taskDao = new MdmDriverTaskDao(((MdmSwipeViewScanActivity) mCallback).getApplicationContext());
        taskDao.open();

        thisStopTasksList.addAll(taskDao.getAllTasksByStop(currentStop));

        return thisStopTasksList;
    }

    // Removes duplicates from currentList if found in list
    private List<MdmPackageVo> removeDuplicates(List<MdmPackageVo> list, List<MdmPackageVo> currentList) {
        // Matches are collected first and removed after both loops, since removing from
        // currentList while iterating it would throw ConcurrentModificationException. Duplicates
        // inside currentList itself are kept; only matches against list are removed. Example: list
        // holds AB1 and currentList holds ab1 and CD2, so ab1 is collected and [CD2] is returned.
        List<MdmPackageVo> duplicateList = new ArrayList();

        for (MdmPackageVo vo : list) {
            for (MdmPackageVo updatedVo : currentList) {
                if (updatedVo.getTrackingNumber().equalsIgnoreCase(vo.getTrackingNumber())) {
                    duplicateList.add(updatedVo);
                }
            }
        }

        // removeAll works on currentList itself, so the list passed in is changed and that same
        // object is returned.
        currentList.removeAll(duplicateList);

        return currentList;
    }

    /**
     * Runs after the host activity's onCreate, so the host's intent and stop state are available
     * here; it sets up the screen for the stop the host already has, if any.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean hasWarningMessage = false;
        boolean hasInfoMessage = false;
        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        // Computed again before the stop is set up; setUpScreensForNewStop later overwrites it
        // from the stop record it finds.
        activity.isStagingStop = activity.currentStopVo != null
                && "1".equals(activity.currentStopVo.getIsStagingStop());

        // In recovery the current stop comes from the launch intent and the static flag is
        // cleared, so a later recreation takes the normal path.
        if (MdmBaseActivity.recoveryProcess) {
            activity.currentStop = activity.getIntent().getStringExtra(
                    MdmStartDeliveryActivity.EXTRA_STOP);
            MdmBaseActivity.recoveryProcess = false;
        }
        // May be null, in which case setUpScreensForNewStop looks the stop up by code only.
        String startingRouteStopSeq = activity.getIntent().getStringExtra(MdmStartDeliveryActivity.EXTRA_ROUTE_STOP_SEQ);

        // Turns a missing stop into the empty string so the isEmpty checks here and in the scan
        // handlers do not meet null.
        if (activity.currentStop == null) {
            activity.currentStop = "";
        }
        if (!activity.currentStop.isEmpty()) {
            // Sets currentStopVo, currentStop and the message views, which the following lines
            // depend on.
            setUpScreensForNewStop(activity.currentStop, startingRouteStopSeq, activity);

            activity.lastScannedPackage = activity.getLastScanned(activity.currentStop);
            // currentDestinationGroup is what processScan compares with a newly scanned stop
            // before allowing a change of stop.
            activity.currentDestinationGroup = activity.currentStopVo.getDestinationGroup();
            activity.showLastScanned(true);

            MdmStopVo stopVo = activity.currentStopVo;
            if (stopVo != null) {
                // Repeats the inline message layout that showStopWarningAndInfo, called through
                // setUpScreensForNewStop, already applied, and records which kinds of message
                // exist for the label below.
                TextView warningMessageTextView = ((TextView) view.findViewById(R.id.warningMessageTextView));
                TextView infoMessageTextView = ((TextView) view.findViewById(R.id.infoMessageTextView));
                StringBuilder sb = new StringBuilder();
                // The two warning texts are joined with a blank line only when both are present;
                // for example "Dog" and "Gate code" become "Dog", a blank line, then "Gate code",
                // while either one alone is shown without a separator.
                if (stopVo.getWarningMessage() != null && !stopVo.getWarningMessage().isEmpty()) {
                    sb.append(stopVo.getWarningMessage());
                }
                if (stopVo.getWarningMessage2() != null && !stopVo.getWarningMessage2().isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(stopVo.getWarningMessage2());
                }
                if (sb.length() == 0) {
                    view.findViewById(R.id.warningLabelTextView).setVisibility(View.GONE);
                    warningMessageTextView.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.warningLabelTextView).setVisibility(View.VISIBLE);
                    warningMessageTextView.setVisibility(View.VISIBLE);
                    warningMessageTextView.setText(sb.toString());
                    hasWarningMessage = true;
                }

                sb = new StringBuilder();
                if (stopVo.getInfoMessage() != null && !stopVo.getInfoMessage().isEmpty()) {
                    sb.append(stopVo.getInfoMessage());
                }
                if (stopVo.getInfoMessage2() != null && !stopVo.getInfoMessage2().isEmpty()) {
                    if (sb.length() > 0) {
                        sb.append("\n\n");
                    }
                    sb.append(stopVo.getInfoMessage2());
                }
                if (sb.length() == 0) {
                    view.findViewById(R.id.infoLabelTextView).setVisibility(View.GONE);
                    infoMessageTextView.setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.infoLabelTextView).setVisibility(View.VISIBLE);
                    infoMessageTextView.setVisibility(View.VISIBLE);
                    infoMessageTextView.setText(sb.toString());
                    hasInfoMessage = true;
                }
            }

            TextView informationLabel = (TextView) view.findViewById(R.id.informationAndWarningLabelTextView);
            // With both kinds present the label text is left as showStopWarningAndInfo set it;
            // with only one kind the matching label text is set here.
            if (hasWarningMessage && hasInfoMessage) {
                informationLabel.setVisibility(View.VISIBLE);
            } else if (hasWarningMessage) {
                informationLabel.setText(R.string.warning_message);
                informationLabel.setVisibility(View.VISIBLE);
            } else if (hasInfoMessage) {
                informationLabel.setText(R.string.info_message);
                informationLabel.setVisibility(View.VISIBLE);
            } else {
                informationLabel.setVisibility(View.GONE);
            }
            // Clears the firstVisibleStop preference each time a non-empty stop is set up.
            activity.saveStringPreferences("firstVisibleStop", null);

            // This panel is looked up through the activity rather than the fragment view, and
            // collapsed so the messages start hidden behind the label.
            RelativeLayout infoRelativeLayout = (RelativeLayout) activity.findViewById(R.id.infoMessageRelativeLayout);
            infoRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the Activity overload; the cast fails at once with a message naming the activity if it
     * does not implement the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after detach.
        mCallback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the flag from the host, so this relies on the fragment still being attached when
        // the state is saved.
        outState.putBoolean(STOP_WARNING_SHOWN, ((MdmSwipeViewScanActivity) mCallback).stopWarningShown);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Wires the scan field: uppercase input, a length check on each change, and submission of the
     * trimmed text on Go or Enter. The field is also stored on the host as decodedData so the host
     * can reach it.
     */
    private void setupEncodedData() {
        // Installs an input filter on the scan edit text that turns entered text into capitals
        final EditText decodedData = (EditText) view.findViewById(R.id.scanEditText);
        decodedData.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Focus is requested so scanner or keyboard input lands in this field.
        decodedData.requestFocus();

        ((MdmSwipeViewScanActivity) mCallback).decodedData = decodedData;
        // Keeps the host's decodedData pointing at whichever field last gained focus.
        decodedData.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((MdmSwipeViewScanActivity) mCallback).decodedData = (EditText) v;
                }
            }
        });

        decodedData.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The small scan label is shown only while the field has text; INVISIBLE keeps its
                // space so the layout does not shift.
                TextView scanLabelView = ((TextView) view.findViewById(R.id.scanLabelTextView));
                if (s.length() > 0) {
                    scanLabelView.setVisibility(View.VISIBLE);
                } else {
                    scanLabelView.setVisibility(View.INVISIBLE);
                }
                // The length limit depends on whether a stop is current: 40 characters with a
                // stop, 60 without. For example a 45-character entry is flagged at a stop but
                // accepted before one is scanned. Over the limit the field shows an error and
                // swiping is turned off; at or under it the error is cleared and swiping restored.
                if (!((MdmSwipeViewScanActivity) mCallback).currentStop.isEmpty()
                        && ((MdmSwipeViewScanActivity) mCallback).currentStopVo != null) {
                    if (s.length() > 40) {
                        decodedData.setError(getString(R.string.entry_exceeds_max_field_length));
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    } else {
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                        decodedData.setError(null);
                    }
                } else {
                    if (s.length() > 60) {
                        decodedData.setError(getString(R.string.entry_exceeds_max_field_length));
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(false);
                    } else {
                        ((MdmSwipeViewScanActivity) mCallback).setSwipeable(true);
                        decodedData.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        decodedData.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A field error, set by the length check above, blocks submission, as does an
                // entry that is empty after trimming.
                CharSequence error = ((EditText) view.findViewById(R.id.scanEditText)).getError();
                String scanString = ((EditText) view.findViewById(R.id.scanEditText)).getText().toString().trim();

                if (error == null && !scanString.isEmpty()) {
                    // Accepts the Go action or the key-up of Enter; the key-down of Enter passes
                    // only if the action id is also Go. Either way the listener returns true, so
                    // the event is always consumed.
                    if (actionId == EditorInfo.IME_ACTION_GO
                            || ((event != null)
                            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_UP))) {

                        MdmSwipeViewScanActivity mdmSwipeViewScanActivity = ((MdmSwipeViewScanActivity) mCallback);
                        // Touch mode 1 always sets the data entry method to "2"; otherwise "0" is
                        // changed to "2" and any other value is kept.
                        if (mdmSwipeViewScanActivity.getTouchModeInSharedPreferences() == 1) {
                            mdmSwipeViewScanActivity.dataEntryMethod = "2";
                        } else if (mdmSwipeViewScanActivity.dataEntryMethod.equals("0")) {
                            mdmSwipeViewScanActivity.dataEntryMethod = "2";
                        }
                        String scannedItem = v.getText().toString().trim();
                        // The scan is recorded as the host's last scanned package before the
                        // lookup starts.
                        mdmSwipeViewScanActivity.lastScannedPackage = scannedItem;
                        getPackageUpdateFromServer(scannedItem);
                        // The field is cleared only after a submitted scan; a blocked entry stays
                        // in place for editing.
                        v.setText("");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Sends the id of the task at the given stop and route stop sequence to getSyncLogUpdates as
     * the scanned item; when no such task exists nothing is sent.
     */
    public void getTaskUpdateFromServer(String stopCode, String routeStopSeq) {
        MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
        MdmDriverTaskDao taskDao = new MdmDriverTaskDao(activity.getApplicationContext());
        taskDao.open();
        MdmDriverTaskVo driverTaskVo = taskDao.getDriverTaskAtStop(stopCode, routeStopSeq);

        if (driverTaskVo != null) {
            getSyncLogUpdates(Integer.toString(driverTaskVo.getId()));
        }
    }

    /**
     * Decides which background request a typed scan needs: a scan matching neither a local package
     * nor a local sort area goes to GetPackageOrSortAreaInfoTask, and a known one goes to
     * getSyncLogUpdates. The sort area lookup is skipped when a package matches.
     */
    public void getPackageUpdateFromServer(String scannedItem) {
        MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
        MdmPackageVo packageVo = activity.getPackageVo(scannedItem);
        MdmSortAreaVo sortAreaVo = null;
        if (packageVo == null) {
            sortAreaVo = activity.getSortArea(scannedItem);
        }

        if (packageVo == null && sortAreaVo == null) {
            // A new single-thread executor is made per request; shutdown lets the submitted task
            // finish and then ends the thread.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            GetPackageOrSortAreaInfoTaskRequest getPackageOrSortAreaInfoTaskRequest
                    = new GetPackageOrSortAreaInfoTaskRequest();
            // The request carries the user name and session id from MdmApplication's static
            // fields.
            getPackageOrSortAreaInfoTaskRequest.setUserName(MdmApplication.userName);
            getPackageOrSortAreaInfoTaskRequest.setSessionId(MdmApplication.sessionId);
            getPackageOrSortAreaInfoTaskRequest.setScannedItem(scannedItem);
            executorService.execute(new GetPackageOrSortAreaInfoTask(activity,
                    getPackageOrSortAreaInfoTaskRequest));
            executorService.shutdown();
        } else {
            getSyncLogUpdates(scannedItem);
        }
    }

    /**
     * Builds the sync log request from the host's stored preferences and current visit id and runs
     * GetSyncLogUpdatesTask, which is given the host activity, on a one-off thread.
     */
    public void getSyncLogUpdates(String scannedItem) {
        MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        GetSyncLogUpdatesTaskRequest getSyncLogUpdatesTaskRequest = new GetSyncLogUpdatesTaskRequest();
        getSyncLogUpdatesTaskRequest.setUserName(MdmApplication.userName);
        getSyncLogUpdatesTaskRequest.setSessionId(MdmApplication.sessionId);
        // The manifest number is stored as a string and parsed; the default "0" gives 0, and a
        // stored value that is not numeric throws NumberFormatException on the calling thread.
        getSyncLogUpdatesTaskRequest.setManifestNumber(Integer.parseInt(activity.getStringPreferences(
                MdmBaseActivity.APP_CURRENT_MANIFEST_NUM, "0")));
        getSyncLogUpdatesTaskRequest.setStopCode(activity.getStringPreferences(
                MdmBaseActivity.APP_CURRENT_STOP_CODE, ""));
        // The route stop instance number and sync log id default to 0, and the stop code to the
        // empty string, when nothing is stored.
        getSyncLogUpdatesTaskRequest.setRouteStopInstanceNumber(
                activity.getIntegerPreferences(MdmBaseActivity.APP_CURRENT_ROUTE_STOP_INSTANCE_NUM, 0));
        getSyncLogUpdatesTaskRequest.setSyncLogId(activity.getIntegerPreferences(MdmBaseActivity.APP_CURRENT_SYNC_LOG_ID, 0));
        getSyncLogUpdatesTaskRequest.setScannedItem(scannedItem);
        getSyncLogUpdatesTaskRequest.setVisitId(activity.currentVisitId);
        // Every request built here is marked as coming from start stop.
        getSyncLogUpdatesTaskRequest.setIsRequestFromStartStop(true);
        executorService.execute(new GetSyncLogUpdatesTask(activity,
                getSyncLogUpdatesTaskRequest));
        executorService.shutdown();
    }

    /**
     * Routes one scan string. In order it checks empty text, a stop code, a reference stop, a stop
     * code found only among reference stops, and then, only with a current stop, task barcodes and
     * ids, sort areas and packages; without a current stop anything else is an error. Every path
     * returns true.
     */
    public boolean processScan(String rawScanString) {
        String scanString = rawScanString.trim();
        if (scanString.isEmpty()) {
            return true;
        } else if (((MdmSwipeViewScanActivity) mCallback).isStop(scanString)) {
            MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
            MdmStopVo newStopVo = activity.getMdmStopVo(scanString);
            // A stop scanned with no stop record while no stop is current is rejected; if a stop
            // is current the checks below continue.
            if (newStopVo == null && (activity.currentStopVo == null || activity.currentStop.isEmpty())) {
                activity.showErrorMessage(getString(R.string.stop_not_scanned));
                return true;
            }

            // Scanning the current stop again is ignored.
            if (activity.currentStopVo != null && newStopVo != null && newStopVo.getStopCode().equals(activity.currentStopVo.getStopCode())) {
                return true;

            } else if (newStopVo == null || newStopVo.getDestinationGroup() == null || newStopVo.getDestinationGroup().isEmpty()
                    || activity.currentDestinationGroup == null || activity.currentDestinationGroup.isEmpty()
                    || !activity.currentDestinationGroup.equalsIgnoreCase(newStopVo.getDestinationGroup())) {
                // A change of stop is allowed only within the same destination group, compared
                // ignoring case; a missing record, or a missing or empty group on either side,
                // rejects it, as does for example a current group "A" with a new stop in group
                // "B".
                activity.showErrorMessage(getString(R.string.must_complete_current_stop));
                return true;

            } else if (activity.isLeavingEarly()) {
                // Builds the required departure time, padding a one-digit minute: hour "9" and
                // minute "5" give "9:05"; the hour is used as stored.
                String leavingBeforeCompleteHour = activity.currentStopVo.getRequiredDepartureTimeHour();
                String leavingBeforeCompleteMinute = activity.currentStopVo.getRequiredDepartureTimeMinute();
                if (leavingBeforeCompleteMinute != null && leavingBeforeCompleteMinute.length() == 1) {
                    leavingBeforeCompleteMinute = "0" + leavingBeforeCompleteMinute;
                }
                String leavingBeforeCompleteTime = leavingBeforeCompleteHour + ":" + leavingBeforeCompleteMinute;

                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                        String.format(getString(R.string.require_remain_until_1), leavingBeforeCompleteTime));
                // The stop changes only if the driver confirms; declining keeps the current stop.
                warningDialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
                    @Override
                    public void processResult(boolean result) {
                        if (result) {
                            jumpToNextStop(activity, scanString, newStopVo);
                        }
                    }
                });
                // Showing a DialogFragment does not wait, so processScan has already returned true
                // when the driver answers.
                warningDialogFragment.show(activity.getFragmentManager(), "warningDialog");

            } else {
                jumpToNextStop(activity, scanString, newStopVo);
            }

        } else if (((MdmSwipeViewScanActivity) mCallback).isReferenceStop(scanString)) {
            ((MdmSwipeViewScanActivity) mCallback).showErrorMessage(getString(R.string.must_complete_current_stop));
            // Reached for a scan the host treats as a reference stop; the next branch gives the
            // same message for a code found among reference stops by stop code alone.
            return true;
        } else if (MdmReferenceStopUtil.getReferenceStopByStopCodeOnly(((MdmSwipeViewScanActivity) mCallback).getApplicationContext(), scanString) != null) {
            ((MdmSwipeViewScanActivity) mCallback).showErrorMessage(getString(R.string.must_complete_current_stop));
            return true;
        } else if (!((MdmSwipeViewScanActivity) mCallback).currentStop.isEmpty() &&
                ((MdmSwipeViewScanActivity) mCallback).currentStopVo != null) {
            // A scan containing a character rejected by MdmDataUtil is refused, with that
            // character appended to the message.
            String invalidCharacter = MdmDataUtil.findInvalidCharacter(scanString);
            if (invalidCharacter != null) {
                ((MdmSwipeViewScanActivity) mCallback).showErrorMessage(((MdmSwipeViewScanActivity) mCallback).getString(R.string.invalid_character) + invalidCharacter);
                return true;
            }
            if (MdmVersionUtil.isGreaterThanOrEqualTo990()) {
                // A task completion barcode completes the first task at the current stop whose
                // task type carries that barcode.
                if (((MdmSwipeViewScanActivity) mCallback).isDriverTaskTypeCompletionBarCode(scanString)) {
                    MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
                    MdmDriverTaskVo driverTaskVo = getDriverTaskVoForTaskComplete(scanString, activity.currentStop);
                    if (driverTaskVo != null) {
                        // A task with status 50 opens the task detail picker, but only if the
                        // event log shows it was not completed in an earlier visit; any other
                        // status completes it through its task type's confirmation method.
                        if (driverTaskVo.getStatus() == 50) {
                            if (!MdmEventLogUtil.isDriverTaskCompletedInPreviousVisits(activity, activity.currentStop, Integer.toString(driverTaskVo.getId()))) {
                                ((MdmSwipeViewScanActivity) mCallback).showDriverTaskDetailPicker(Integer.toString(driverTaskVo.getId()), false);
                            }
                        } else {
                            completeDriverTaskWithCompletionMethod(scanString, activity,
                                    driverTaskVo, false);
                        }
                    } else {
                        // The barcode is a known completion barcode, but no task at this stop has
                        // a type that uses it.
                        activity.showErrorMessage(activity.getString(R.string.driver_task_not_assigned_to_stop));
                    }
                    return true;
                } else {
                    MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);
                    try {
                        MdmDriverTaskDao taskDao = new MdmDriverTaskDao(((MdmSwipeViewScanActivity) mCallback).getApplicationContext());
                        taskDao.open();

                        // A scan matching a task id completes that task, recording the scan itself
                        // as the task id. A NumberFormatException from the lookup is ignored, so
                        // the scan falls through to sort area and package handling.
                        if (taskDao.isTaskExist(scanString)) {
                            MdmDriverTaskVo driverTaskVo = taskDao.getDriverTask(scanString);
                            completeDriverTaskWithCompletionMethod(scanString, activity,
                                    driverTaskVo, true);
                            return true;
                        }
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
            // The newer path tries sort areas first; below that version every scan goes straight
            // to processPackage with mode 0.
            if (MdmVersionUtil.isGreaterThan921()) {
                if (((MdmSwipeViewScanActivity) mCallback).isSortAreaCode(scanString)) {
                    // A scanned sort area code is passed as both the sort area and the last scan.
                    processSortArea(scanString, scanString, false);
                } else {
                    MdmPackageVo packageVo = ((MdmSwipeViewScanActivity) mCallback).getPackageVo(scanString);
                    String sortAreaToProcess = "";
                    // A package with delivery type 1 never gets a sort area to process here, so it
                    // is handled alone.
                    if (packageVo != null && packageVo.getDeliveryType() != 1) {
                        sortAreaToProcess = getSortAreaToProcess(packageVo);
                    }
                    // The package is processed alone if it has no sort area to process, the stop
                    // is a staging stop, or touch mode is not 1; only touch mode 1 at a normal
                    // stop hands it to processSortArea with its sort area.
                    if (sortAreaToProcess == null || sortAreaToProcess.isEmpty() || ((MdmSwipeViewScanActivity) mCallback).isStagingStop
                            || ((MdmSwipeViewScanActivity) mCallback).getTouchModeInSharedPreferences() != 1) {
                        ((MdmSwipeViewScanActivity) mCallback).processPackage(this, scanString, 1);
                    } else {
                        processSortArea(sortAreaToProcess, scanString, false);
                    }
                }
            } else {
                ((MdmSwipeViewScanActivity) mCallback).processPackage(this, scanString, 0);
            }

            return true;
        } else {
            ((MdmSwipeViewScanActivity) mCallback).showErrorMessage(getString(R.string.stop_not_scanned));
            // With no current stop, anything that is not a stop asks the driver to scan a stop
            // first.
            return true;
        }
        // Reached after the stop branch once the stop change has been made or the early-departure
        // dialog opened.
        return true;
    }

    /**
     * Completes a task by its type's completion confirmation method: "0" completes at once, "2"
     * first asks for a value, "1" first asks a yes/no question, and any other value does nothing.
     * A missing task type counts as "0". isTaskId picks the marking call: by task id, recording
     * the scan itself, or by completion barcode, recording the barcode the host returns.
     */
    private void completeDriverTaskWithCompletionMethod(String finalScanString, MdmSwipeViewScanActivity activity, MdmDriverTaskVo driverTaskVo, boolean isTaskId) {
        String driverTaskTypeCode = driverTaskVo.getTaskTypeCode();
        MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(getContext());
        driverTaskTypeDao.open();
        MdmDriverTaskTypeVo driverTaskTypeVo = driverTaskTypeDao.getDriverTaskType(driverTaskTypeCode);
        String method = driverTaskTypeVo == null ? "0"
                : driverTaskTypeVo.getCompletionConfirmationMethod();

        if (method.equals("0")) {
            if (isTaskId) {
                activity.markDriverTaskAsCompleteByTaskId(finalScanString);
                activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, finalScanString, null, null);
            } else {
                String barCode = activity.markTaskCompleteUsingTaskCompletionBarCode(finalScanString, activity.currentStop);
                activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, barCode, null, null);
            }
        } else if (method.equals("2")) {
            ValuePromptDialogFragment valuePromptDialogFragment = ValuePromptDialogFragment.Companion.newInstance(
                    activity.getString(R.string.enter_value));
            // Marking happens only inside the dialog callback, so nothing is saved until a value
            // arrives; that value is stored in the event.
            valuePromptDialogFragment.setDialogResult(new ValuePromptDialogFragment.DialogResult() {
                @Override
                public void processResult(String value) {
                    if (isTaskId) {
                        activity.markDriverTaskAsCompleteByTaskId(finalScanString);
                        activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, finalScanString, value, null);
                    } else {
                        String barCode = activity.markTaskCompleteUsingTaskCompletionBarCode(finalScanString, activity.currentStop);
                        activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, barCode, value, null);
                    }
                }
            });
            valuePromptDialogFragment.show(activity.getSupportFragmentManager(), "valuePromptDialog");
        } else if (method.equals("1")) {
            YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(
                    getString(R.string.was_there_any_action_taken), false);
            yesNoDialogFragment.setCancelable(true);
            yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                @Override
                public boolean processResult(boolean result) {
                    // The yes/no answer is stored as an Integer, yes as 1 and no as 0; both
                    // answers complete the task and only the stored value differs.
                    Integer fixMade = result
                            ? 1
                            : 0;

                    if (isTaskId) {
                        activity.markDriverTaskAsCompleteByTaskId(finalScanString);
                        activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, finalScanString, null, fixMade);

                    } else {
                        String barCode = activity.markTaskCompleteUsingTaskCompletionBarCode(finalScanString, activity.currentStop);
                        activity.saveCompletedDriverTaskEvent(activity.currentStop, activity.currentVisitId, barCode, null, fixMade);
                    }

                    return result;
                }
            });
            yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
        }
    }

    /**
     * Returns the first task at the stop whose task type's completion barcode equals the scan,
     * ignoring case, or null if none matches; tasks with no task type record are skipped. A task
     * type DAO is opened for each task checked.
     */
    private MdmDriverTaskVo getDriverTaskVoForTaskComplete(String scanString, String currentStop) {
        MdmDriverTaskDao driverTaskDao = new MdmDriverTaskDao(getContext());
        driverTaskDao.open();
        List<MdmDriverTaskVo> driverTaskVos = driverTaskDao.getAllTasksByStop(currentStop);
        MdmDriverTaskVo returnedDriverTaskVo = null;

        for (MdmDriverTaskVo driverTaskVo : driverTaskVos) {
            MdmDriverTaskTypeDao driverTaskTypeDao = new MdmDriverTaskTypeDao(getContext());
            driverTaskTypeDao.open();
            MdmDriverTaskTypeVo driverTaskTypeVo = driverTaskTypeDao.getDriverTaskType(driverTaskVo.getTaskTypeCode());
            if (driverTaskTypeVo != null && scanString.equalsIgnoreCase(driverTaskTypeVo.getDriverTaskCompleteBarcode())) {
                returnedDriverTaskVo = driverTaskVo;
                break;
            }
        }
        return returnedDriverTaskVo;
    }

    /**
     * Switches the host to a new stop. The departing stop's visit count is increased and saved,
     * its customer code and name are read before currentStopVo is replaced, and an early-departure
     * event, when leaving early, is saved before the end-stop event.
     */
    public void jumpToNextStop(MdmSwipeViewScanActivity activity, String scanString,
                               MdmStopVo newStopVo) {
        activity.currentDestinationGroup = newStopVo.getDestinationGroup();
        activity.currentStopVo.setVisitCount(activity.currentStopVo.getVisitCount() + 1);
        activity.updateStop(activity.currentStopVo);
        String departintCustomerCode = activity.currentStopVo.getCustomerCode();
        String departintCustomerName = activity.currentStopVo.getCustomerName();
        // The visit id is taken before the switch and then set on the new stop's record once
        // setUpScreensForNewStop has loaded it.
        String visitId = activity.stopVisitId();
        if (activity.isLeavingEarly()) {
            activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_EARLY_STOP_DEPARTURE, activity.currentStop, departintCustomerCode, departintCustomerName);
        }
        activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_END_STOP, activity.currentStop, departintCustomerCode, departintCustomerName);
        // Cleared so the new stop's warning pops up once through showStopWarningAndInfo.
        activity.stopWarningShown = false;

        // Replaces currentStopVo and currentStop with the scanned stop; the lines after this act
        // on the new stop.
        setUpScreensForNewStop(scanString, null, activity);
        activity.currentStopVo.setCurrentVisitId(visitId);
        activity.updateStop(activity.currentStopVo);
        // The start-stop event uses the new stop record's code rather than the raw scan.
        activity.saveStopEvent(MdmEventLogVo.EVENT_TYPE_START_STOP, newStopVo.getStopCode(), null, true, null, null);

        // Rebuilds the same packages, header and tasks layout as buildRecyclerView, hands it to
        // the existing adapter with the new stop code, then redraws the whole list.
        List<MdmPackageVo> pkgList = getThisStopPackagesList(activity.currentStop);

        List<Object> dataSet = new ArrayList<>(pkgList);
        List<MdmDriverTaskVo> driverTaskList = getThisStopTaskList(activity.currentStop);

        if (driverTaskList.size() != 0) {
            Object taskHeader = new Object();
            dataSet.add(dataSet.size(), this.getString(R.string.tasks));
        }
        dataSet.addAll(driverTaskList);

        ((MdmPackageListAdapter) mAdapter).setDataset(dataSet);
        ((MdmPackageListAdapter) mAdapter).setCurrentStop(activity.currentStop);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * If the package has an empty outer sort area, its sort area is used. Otherwise the
     * first package of the outer sort area at the current stop is looked up; if it has
     * no tracking number, the outer sort area is used, else the package's sort area.
     *
     * @param parcelable
     * @return the sort area code to process, or an empty string when there is no outer sort area
     */
    private String getSortAreaToProcess(MdmPackageVo parcelable) {

        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        String sortAreaToProcess = "";
        // A null outer sort area leaves the empty string; an empty one uses the package's own sort
        // area.
        if (parcelable.getOuterSortArea() != null && parcelable.getOuterSortArea().isEmpty()) {
            sortAreaToProcess = parcelable.getSortArea();
        } else if (parcelable.getOuterSortArea() != null) {
            MdmPackageVo itemOuter = activity.getFirstPackageFromSortArea(parcelable.getOuterSortArea(), activity.currentStop);
            // The outer sort area is used only when its first package at the current stop exists
            // and has no tracking number; when no package is found, or it has a tracking number,
            // the package's own sort area is used.
            if (itemOuter != null
                    && (itemOuter.getTrackingNumber() == null || itemOuter.getTrackingNumber().isEmpty())) {
                sortAreaToProcess = parcelable.getOuterSortArea();
            } else {
                sortAreaToProcess = parcelable.getSortArea();
            }
        }
        return sortAreaToProcess;
    }

    /**
     * Handles a scan as a sort area. sortAreaCode is the area to act on and lastScanString the raw
     * scan, which may be the area itself or a package in it; isSortArea forces the sort area path
     * for a package scan. It resets and fills the host's inner sort area lists, may show dialogs
     * whose callbacks save sort area data, undo or process the package, and on the normal-stop
     * path that passes its checks refreshes the list.
     */
    private void processSortArea(String sortAreaCode, String lastScanString, boolean isSortArea) {
        final MdmSwipeViewScanActivity activity = ((MdmSwipeViewScanActivity) mCallback);

        MdmSortAreaVo sortAreaVo = activity.getSortArea(sortAreaCode);
        // An area counts as outer only when its record says so and it has inner areas: undelivered
        // ones, or, when none remain and the area is delivered, delivered ones. An outer area with
        // neither is treated as a plain area below.
        boolean isOuterSortArea = sortAreaVo != null
                && 1 == sortAreaVo.getIsOuterSortArea();
        // Both host lists are reset on each call, so values from an earlier scan do not carry into
        // this one.
        activity.innerSortAreaList = new ArrayList<>();
        activity.innerDeliveredSortAreaList = new ArrayList<>();

        if (isOuterSortArea) {
            activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
            if (activity.innerSortAreaList.size() == 0) {
                if (sortAreaVo.getIsDelivered() == 1) {
                    activity.innerDeliveredSortAreaList = activity.getInnerSortAreas(sortAreaCode, true, "");
                }
            }
            if (activity.innerSortAreaList.isEmpty() && activity.innerDeliveredSortAreaList.isEmpty()) {
                isOuterSortArea = false;
            }
        }
        boolean isStagingStop = activity.currentStopVo != null && "1".equals(activity.currentStopVo.getIsStagingStop());
        boolean isWareHouse = activity.currentStopVo != null && "1".equals(activity.currentStopVo.getIsWarehouse());

        // The sort area path runs for a forced call or a scan that is itself a sort area code;
        // anything else is a package and goes to the final branch.
        if (MdmVersionUtil.isGreaterThan921() && (isSortArea || activity.isSortAreaCode(lastScanString))) {
            boolean pickupSortAreaAtNormalStop = false;
            MdmPackageVo mdmPackageVo = null;
            // At a staging stop the package comes from the scan, else the area's first package; if
            // none is found or it is on the truck, the area's first package at the staging stop is
            // used instead. A package found that is not on the truck selects the pickup flow.
            if (isStagingStop) {
                if (lastScanString != null && !lastScanString.isEmpty()) {
                    mdmPackageVo = activity.getPackageVo(lastScanString);
                }
                if (mdmPackageVo == null) {
                    mdmPackageVo = activity.getFirstPackageFromSortArea(sortAreaCode, "");
                }
                if (mdmPackageVo == null || mdmPackageVo.getOnTruck() == 1) {
                    mdmPackageVo = activity.getFirstPackageFromSortAreaAtStagingStop(sortAreaCode, "");
                    if (mdmPackageVo == null) {
                        activity.showErrorMessage(getString(R.string.outer_sort_area_empty));
                        return;
                    }
                } else {
                    pickupSortAreaAtNormalStop = true;
                }
                // The scanner is disabled before the choice. If the package was already delivered
                // or picked up in the current visits the driver is asked to cancel, and a yes
                // saves the sort area data and refreshes the last scan; otherwise the sort area
                // data is saved at once.
                if (pickupSortAreaAtNormalStop) {
                    MdmApplication.getApplicationInstance().disableScanner();
                    if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInCurrentVisits(activity,
                            activity.currentStop, mdmPackageVo.getTrackingNumber(), mdmPackageVo.getPackageId())) {
                        YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(
                                getString(R.string.want_to_cancel_delivery_sort_area), true);
                        yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                            @Override
                            public boolean processResult(boolean result) {
                                if (result) {
                                    activity.saveSortAreaData(sortAreaCode, activity.currentStop,
                                            activity.dataEntryMethod, true, false, true,
                                            activity.currentStopVo.getCurrentVisitId(), "", false);
                                    activity.showLastScanned(false);
                                }
                                return false;
                            }
                        });
                        yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                        boolean dialogResult = yesNoDialogFragment.processResult;
                    } else {
                        activity.saveSortAreaData(sortAreaCode, activity.currentStop,
                                activity.dataEntryMethod, true, false, false,
                                activity.currentStopVo.getCurrentVisitId(), "", true);
                        activity.showLastScanned(true);
                    }
                } else {
                    // Otherwise the area is saved for the staging stop. A package scan first asks
                    // whether to deliver the whole sort area: yes refreshes the inner areas and
                    // saves the area, no processes the package alone; a sort area scan saves
                    // without asking.
                    boolean isOuterSortArea1 = activity.isOuterSortAreaCode(lastScanString)
                            || activity.isSortAreaCode(lastScanString);
                    final ArrayList<String> sortAreas = new ArrayList<>();

                    activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
                    if (activity.innerSortAreaList.isEmpty() && (activity.isSortAreaCode(sortAreaCode))) {
                        sortAreas.add(sortAreaCode);
                    } else {
                        sortAreas.addAll(activity.innerSortAreaList);
                    }
                    if (!isOuterSortArea1) {
                        YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(
                                getString(R.string.want_to_deliver_sort_area), true);
                        yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                            @Override
                            public boolean processResult(boolean result) {
                                boolean returnResult = true;
                                String dataEntryMethod = activity.dataEntryMethod;
                                if (result) {
                                    activity.innerSortAreaList = new ArrayList<>();
                                    activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
                                    activity.saveSortAreaData(sortAreaCode, activity.currentStop,
                                            dataEntryMethod, isStagingStop, isWareHouse, false,
                                            activity.currentStopVo.getCurrentVisitId(), null, false);
                                } else {
                                    returnResult = ((MdmSwipeViewScanActivity) mCallback).processPackage(MdmPackageFragment.this,
                                            lastScanString, 1);
                                }
                                return returnResult;
                            }
                        });
                        yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                    } else {
                        String dataEntryMethod = activity.dataEntryMethod;
                        activity.saveSortAreaData(sortAreaCode, activity.currentStop,
                                dataEntryMethod, isStagingStop, isWareHouse, false,
                                activity.currentStopVo.getCurrentVisitId(), null, false);
                    }
                }
            } else {
                // At a normal stop the package comes from the scan, then the area's first package,
                // then the first package of the first inner area, then of the first delivered
                // inner area.
                mdmPackageVo = null;
                if (lastScanString != null && !lastScanString.isEmpty()) {
                    mdmPackageVo = activity.getPackageVo(lastScanString);
                }
                if (mdmPackageVo == null) {
                    mdmPackageVo = activity.getFirstPackageFromSortArea(sortAreaCode, "");
                }
                if (mdmPackageVo == null && activity.innerSortAreaList.iterator().hasNext()) {
                    mdmPackageVo = activity.getFirstPackageFromSortArea(activity.innerSortAreaList.iterator().next(), "");
                }
                if (mdmPackageVo == null && activity.innerDeliveredSortAreaList.iterator().hasNext()) {
                    mdmPackageVo = activity.getFirstPackageFromSortArea(activity.innerDeliveredSortAreaList.iterator().next(), "");
                }
                // Delivered inner areas without any package make the area invalid.
                if (activity.innerDeliveredSortAreaList.size() > 0 && mdmPackageVo == null) {
                    activity.showErrorMessage(String.format(getString(R.string.invalid_sort_area)));
                    return;
                }
                if (!MdmVersionUtil.isGreaterThanOrEqualTo970() && isStagingStop) {
                    activity.showErrorMessage(getString(R.string.package_scanned_staging_stop), "Do Not Process Scanner");
                    return;
                }
                if (mdmPackageVo != null) {
                    // For a package on the truck whose current stop is another stop, a sort area
                    // scan is rejected when the area, or for an outer area its inner areas, holds
                    // packages for several stops or not for this stop, unless the stop is a
                    // warehouse or staging stop.
                    if (mdmPackageVo.getOnTruck() == 1
                            && mdmPackageVo.getCurrentStop() != null
                            && !mdmPackageVo.getCurrentStop().equals(activity.currentStop)) {
                        if (activity.isOuterSortAreaCode(lastScanString) || activity.isSortAreaCode(lastScanString)) {
                            if (activity.isMultipleStopsInSortAreaOrDoesNotMatchStopCode(lastScanString,
                                    activity.currentStop) && "0".equals(activity.currentStopVo.getIsWarehouse())
                                    && activity.currentStopVo.getIsStagingStop().equals("0")) {
                                activity.showErrorMessage(getString(R.string.sort_area_contains_packages_diff_stop));
                                return;
                            }
                            if (isOuterSortArea && !activity.innerSortAreaList.isEmpty()) {
                                if (activity.isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(lastScanString, activity.currentStop)
                                        && "0".equals(activity.currentStopVo.getIsWarehouse())
                                        && activity.currentStopVo.getIsStagingStop().equals("0")) {
                                    activity.showErrorMessage(getString(R.string.sort_area_contains_packages_or_sort_areas_diff_stop), "Do Not Process Scanner");
                                    return;
                                }
                            }
                        }
                    } else if (mdmPackageVo.getOnTruck() == 0
                            && mdmPackageVo.getCurrentStop() != null
                            && !mdmPackageVo.getCurrentStop().equals(activity.currentStop)
                            && activity.isSortAreaCode(lastScanString)) {
                        // A package not on the truck whose current stop is elsewhere cannot be
                        // picked up here by scanning its sort area.
                        activity.showErrorMessage(getString(R.string.sort_area_not_available_for_pickup_at_stop));
                        return;
                    }
                }
                // Continues only if the area or an inner area has content; otherwise an error says
                // whether the area is delivered or empty.
                if (activity.getFirstPackageFromSortArea(sortAreaCode, "") != null
                        || !activity.innerSortAreaList.isEmpty()
                        || !activity.innerDeliveredSortAreaList.isEmpty()) {
                    // An outer area with inner areas still needs a package found above.
                    if (!activity.innerSortAreaList.isEmpty()) {
                        if (mdmPackageVo == null) {
                            activity.showErrorMessage(getString(R.string.outer_sort_area_empty));
                            return;
                        }
                    }
                    boolean messageDisplayed = false;
                    // Selects the deliver or pick up flow when the package is neither delivered
                    // nor a pickup, a pickup not yet completed, or a pickup completed at another
                    // stop; any other package goes to the undo flow in the else branch.
                    if ((mdmPackageVo.getDelivered() == 0 && mdmPackageVo.getIsPickup() == 0)
                            || (mdmPackageVo.getIsPickup() == 1 && mdmPackageVo.getIsPickupCompleted() == 0)
                            || (mdmPackageVo.getIsPickup() == 1 && mdmPackageVo.getIsPickupCompleted() == 1
                            && !mdmPackageVo.getCurrentStop().equalsIgnoreCase(activity.currentStop))) {

                        // A delivery whose next stop is set and differs from this stop is
                        // rejected, except at a staging stop.
                        if (mdmPackageVo.getIsPickup() == 0
                                && mdmPackageVo.getNextStop() != null
                                && !mdmPackageVo.getNextStop().isEmpty()
                                && !mdmPackageVo.getNextStop().equalsIgnoreCase(activity.currentStop)
                                && !isStagingStop) {
                            activity.showErrorMessage(getString(R.string.destination_stop_not_current_stop));
                            return;
                        }

                        // isOuterSortArea1 is true when the scan itself is an outer or plain sort
                        // area code and false for a package scan; it decides between asking first
                        // and saving directly.
                        boolean isOuterSortArea1 = activity.isOuterSortAreaCode(lastScanString)
                                || activity.isSortAreaCode(lastScanString);
                        final ArrayList<String> sortAreas = new ArrayList<>();

                        activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
                        if (activity.innerSortAreaList.isEmpty() && (activity.isSortAreaCode(sortAreaCode))) {
                            sortAreas.add(sortAreaCode);
                        } else {
                            sortAreas.addAll(activity.innerSortAreaList);
                        }

                        // isNotPackageFulfilled is true when the inner areas hold packages for
                        // several stops or not for this stop, at a stop that is neither warehouse
                        // nor staging.
                        boolean isNotPackageFulfilled = activity.isMultipleStopsInInnerSortAreasOrDoesNotMatchStopCode(sortAreaCode, activity.currentStop)
                                && "0".equals(activity.currentStopVo.getIsWarehouse())
                                && activity.currentStopVo.getIsStagingStop().equals("0");
                        // An uncompleted pickup at this stop: a package scan asks before picking
                        // up the area; yes saves the package's outer sort area when it has one
                        // different from sortAreaCode, else sortAreaCode, and no restores the last
                        // scanned display. A sort area scan saves at once.
                        if (mdmPackageVo.getIsPickup() == 1 && mdmPackageVo.getIsPickupCompleted() == 0
                                && mdmPackageVo.getCurrentStop().equalsIgnoreCase(activity.currentStop)) {
                            isOuterSortArea1 = activity.isOuterSortAreaCode(lastScanString)
                                    || activity.isSortAreaCode(lastScanString);

                            if (!isOuterSortArea1) {
                                String outerSortAreaCode = mdmPackageVo.getOuterSortArea();
                                YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(
                                        getString(R.string.outer_sort_area_only_error), true);
                                yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                                    @Override
                                    public boolean processResult(boolean result) {
                                        if (result) {
                                            String dataEntryMethod = activity.dataEntryMethod;
                                            if (outerSortAreaCode == null || outerSortAreaCode.isEmpty() || outerSortAreaCode.equals(sortAreaCode)) {
                                                activity.saveSortAreaData(sortAreaCode, activity.currentStop,
                                                        dataEntryMethod, isStagingStop, isWareHouse, false,
                                                        activity.currentStopVo.getCurrentVisitId(), null, true);

                                            } else {
                                                activity.saveSortAreaData(outerSortAreaCode, activity.currentStop,
                                                        dataEntryMethod, isStagingStop, isWareHouse, false,
                                                        activity.currentStopVo.getCurrentVisitId(), null, true);
                                            }
                                        } else {
                                            activity.showLastScanned(false);
                                        }
                                        return true;
                                    }
                                });
                                yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                                messageDisplayed = true;

                            } else {
                                String dataEntryMethod = activity.dataEntryMethod;
                                activity.saveSortAreaData(sortAreaCode, activity.currentStop, dataEntryMethod,
                                        isStagingStop, isWareHouse, false, activity.currentStopVo.getCurrentVisitId(),
                                        null, true);
                            }
                        } else if (!isNotPackageFulfilled && !isOuterSortArea1) {
                            // A package scan at an area without mixed stops asks only when the
                            // area and its inner areas hold more than one package. For example 1
                            // package in the outer area and 2 in an inner area give 3, so the
                            // driver is asked; a single package saves the area at once.
                            if (getNumberOfPackagesInOuterAndAllInnerSortAreas(sortAreaCode, activity) > 1) {
                                YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(
                                        getString(R.string.want_to_deliver_sort_area), true);
                                messageDisplayed = true;

                                yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                                    @Override
                                    public boolean processResult(boolean result) {
                                        boolean returnResult = true;
                                        String dataEntryMethod = activity.dataEntryMethod;
                                        if (result) {
                                            activity.innerSortAreaList = new ArrayList<>();
                                            activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
                                            activity.saveSortAreaData(sortAreaCode, activity.currentStop, dataEntryMethod,
                                                    isStagingStop, isWareHouse, false,
                                                    activity.currentStopVo.getCurrentVisitId(), null, false);
                                        } else {
                                            returnResult = ((MdmSwipeViewScanActivity) mCallback).processPackage(MdmPackageFragment.this,
                                                    lastScanString, 1);
                                        }

                                        return returnResult;
                                    }
                                });
                                yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                            } else {
                                String dataEntryMethod = activity.dataEntryMethod;
                                activity.innerSortAreaList = new ArrayList<>();
                                activity.innerSortAreaList = activity.getInnerSortAreas(sortAreaCode, false, "");
                                activity.saveSortAreaData(sortAreaCode, activity.currentStop, dataEntryMethod,
                                        isStagingStop, isWareHouse, false, activity.currentStopVo.getCurrentVisitId(),
                                        null, false);
                            }
                        } else {
                            // Remaining cases, such as mixed stops or a sort area scan outside the
                            // pickup case: a package scan processes the package alone and a sort
                            // area scan saves the area.
                            String dataEntryMethod = activity.dataEntryMethod;
                            if (!isOuterSortArea1) {
                                ((MdmSwipeViewScanActivity) mCallback).processPackage(this, lastScanString, 1);
                            } else {
                                activity.saveSortAreaData(sortAreaCode, activity.currentStop, dataEntryMethod,
                                        isStagingStop, isWareHouse, false, activity.currentStopVo.getCurrentVisitId(),
                                        null, false);
                            }
                        }
                    } else {
                        // Undo flow for a delivered package that is not a pickup, with the scanner
                        // disabled first. It applies when this is the package's current stop at a
                        // staging stop, or its next stop at a normal stop; otherwise the error
                        // names the next stop.
                        if (mdmPackageVo.getDelivered() == 1 && mdmPackageVo.getIsPickup() == 0) {
                            MdmApplication.getApplicationInstance().disableScanner();
                            if (activity.currentStop.equalsIgnoreCase(mdmPackageVo.getCurrentStop()) && isStagingStop
                                    || activity.currentStop.equalsIgnoreCase(mdmPackageVo.getNextStop()) && !isStagingStop) {
                                String undoSortArea = mdmPackageVo.getSortArea();
                                // The question depends on whether the event log shows a delivery
                                // or pickup in an earlier visit: then on truck 1 asks to drop off,
                                // 0 asks to pick up and any other value asks to cancel delivery;
                                // without one it asks to cancel delivery. A yes undoes the last
                                // action for the raw scan.
                                int messageId = MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(activity, activity.currentStop, mdmPackageVo.getTrackingNumber())
                                        ? mdmPackageVo.getOnTruck() == 1
                                        ? R.string.want_to_drop_off_sort_area
                                        : mdmPackageVo.getOnTruck() == 0
                                        ? R.string.want_to_pick_up_sort_area
                                        : R.string.want_to_cancel_delivery_sort_area
                                        : R.string.want_to_cancel_delivery_sort_area;
                                YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(getString(messageId), true);
                                yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                                    @Override
                                    public boolean processResult(boolean result) {
                                        if (result) {
                                            ((MdmSwipeViewScanActivity) mCallback).undoLastAction(lastScanString);
                                        }
                                        return false;
                                    }
                                });
                                yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                                boolean dialogResult = yesNoDialogFragment.processResult;
                                messageDisplayed = true;
                            } else {
                                activity.showErrorMessage(String.format(getString(R.string.package_delivered_to_1), mdmPackageVo.getNextStop()));
                                return;
                            }
                        }
                        // Undo flow for a completed pickup: cancel delivery when its destination
                        // is its current stop, else cancel pickup, changed to drop off when
                        // delivered or picked up in an earlier visit and still on the truck. A yes
                        // undoes the outer sort area if set, else the sort area; a no restores the
                        // last scanned display.
                        if (mdmPackageVo.getIsPickup() == 1 && mdmPackageVo.getIsPickupCompleted() == 1) {
                            int messageId = mdmPackageVo.getDestinationStop().equals(mdmPackageVo.getCurrentStop())
                                    ? R.string.want_to_cancel_delivery_sort_area
                                    : R.string.want_to_cancel_pickup_sort_area;
                            String undoSortArea = mdmPackageVo.getOuterSortArea() != null && !mdmPackageVo.getOuterSortArea().isEmpty()
                                    ? mdmPackageVo.getOuterSortArea()
                                    : mdmPackageVo.getSortArea();
                            if (MdmEventLogUtil.isPackageDeliveredOrPickedUpInPreviousVisits(activity, activity.currentStop, mdmPackageVo.getTrackingNumber())
                                    && mdmPackageVo.getOnTruck() == 1) {
                                messageId = R.string.want_to_drop_off_sort_area;
                            }
                            YesNoDialogFragment yesNoDialogFragment = YesNoDialogFragment.newInstance(getString(messageId), true);
                            final String sortAreaToUndo = undoSortArea;
                            yesNoDialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                                @Override
                                public boolean processResult(boolean result) {
                                    if (result) {
                                        ((MdmSwipeViewScanActivity) mCallback).undoLastAction(sortAreaToUndo, true);
                                    } else {
                                        activity.showLastScanned(false);
                                    }
                                    return false;
                                }
                            });
                            yesNoDialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
                            boolean dialogResult = yesNoDialogFragment.processResult;
                            messageDisplayed = true;
                        }
                    }
                    // The area code becomes the last scan; the last scanned view is refreshed here
                    // only when no dialog was opened, leaving that case to the dialog's outcome.
                    activity.lastScannedPackage = sortAreaCode;
                    if (!messageDisplayed) {
                        activity.showLastScanned(true);
                    }

                    // Stores the last scan for the stop, updates the counts and rebuilds the list
                    // from the DAOs in the same layout as buildRecyclerView; this runs before any
                    // dialog answer, so the list shows the state as it is now.
                    activity.setLastScannedPackageForStop(sortAreaCode);
                    activity.setPackageCounts();
                    List<MdmPackageVo> pkgList = getThisStopPackagesList(activity.currentStop);

                    List<Object> dataSet = new ArrayList<>(pkgList);
                    List<MdmDriverTaskVo> driverTaskList = getThisStopTaskList(activity.currentStop);

                    if (driverTaskList.size() != 0) {
                        Object taskHeader = new Object();
                        dataSet.add(dataSet.size(), this.getString(R.string.tasks));
                    }
                    dataSet.addAll(driverTaskList);

                    ((MdmPackageListAdapter) mAdapter).setDataset(dataSet);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With nothing in the area, a delivered area gets its own error; otherwise the
                    // area is reported empty.
                    if (sortAreaVo != null
                            && sortAreaVo.getIsDelivered() == 1) {
                        activity.showErrorMessage(getString(R.string.sort_area_delivered));
                        return;
                    } else {
                        activity.showErrorMessage(getString(R.string.outer_sort_area_empty));
                    }
                }
            }
        } else {
            // Package path: a package with a sort area is handled as that sort area, through a
            // recursive call with isSortArea true, only when the area holds packages for this stop
            // alone and is not delivered; otherwise, or without a sort area, the package is
            // processed alone with mode 1.
            MdmPackageVo parcelable = activity.getPackageVo(lastScanString);
            if (!parcelable.getSortArea().isEmpty()) {
                MdmSortAreaVo sortAreaVo1 = activity.getSortArea(parcelable.getSortArea());

                if (activity.isMultipleStopsInSortAreaOrDoesNotMatchStopCode(parcelable.getSortArea(), activity.currentStop)) {
                    activity.processPackage(this, lastScanString, 1);
                } else {
                    if (sortAreaVo1.getIsDelivered() == 0) {
                        // The recursive call passes true, so it takes the sort area path whenever
                        // the version check holds, as it does for the calls from processScan.
                        processSortArea(parcelable.getSortArea(), lastScanString, true);
                    } else {
                        activity.processPackage(this, lastScanString, 1);
                    }
                }
            } else {
                activity.processPackage(this, lastScanString, 1);
            }
        }
    }

    /**
     * Counts packages in the given area plus each of its undelivered inner areas, one DAO query
     * per area; for example 2 in the area and 1 and 3 in two inner areas give 6.
     */
    private int getNumberOfPackagesInOuterAndAllInnerSortAreas(String outerSortArea,
                                                               MdmSwipeViewScanActivity activity) {
        MdmPackageDao packageDao = new MdmPackageDao(getContext());
        packageDao.open();
        List<String> allInnerSortAreas = activity.getInnerSortAreas(outerSortArea, false, "");
        int count = packageDao.getNumberOfPackagesBySortArea(outerSortArea);

        for (String sortArea : allInnerSortAreas) {
            count += packageDao.getNumberOfPackagesBySortArea(sortArea);
        }

        return count;
    }

    /**
     * Sets up the screen for the given stop: resolves the current stop, shows its
     * warnings and information, updates the package counts and the pager pages for
     * additional info, signature and count inventory.
     *
     * @param stop
     * @param routeStopSeq
     * @param activity
     */
    private void setUpScreensForNewStop(String stop, String routeStopSeq,
                                        final MdmSwipeViewScanActivity activity) {
        activity.setTitle(R.string.scan_package);
        activity.setAcceptIcon();

        // With a route stop sequence the stop is looked up by sequence and code; without one, by
        // code only.
        if (routeStopSeq != null) {
            activity.currentStopVo = activity.getMdmStopVo(routeStopSeq, stop);
        } else {
            activity.currentStopVo = activity.getMdmStopVo(stop);
        }

        // If that fails, a sequence allows a second lookup through MdmStopUtil, while a code alone
        // ends with an error and leaves the host's stop fields as they were.
        if (activity.currentStopVo == null) {
            if (routeStopSeq != null) {
                MdmSwipeViewScanActivity mdmScanPackageActivity = (MdmSwipeViewScanActivity) activity;
                activity.currentStopVo = MdmStopUtil.getStopByRouteStopSeq(mdmScanPackageActivity.getApplicationContext(), routeStopSeq);
            } else {
                activity.showErrorMessage(getString(R.string.stop_not_scanned));
                return;
            }
        }
        // currentStop is replaced by the record's stop code, so later lookups use the stored code
        // rather than the raw scan.
        activity.currentStop = activity.currentStopVo.getStopCode();
        activity.isStagingStop = "1".equals(activity.currentStopVo.getIsStagingStop());

        // Called only after currentStopVo is set, as that method requires.
        showStopWarningAndInfo();

        activity.showScheduledAndScannedBars(true);
        FloatingActionButton message = (FloatingActionButton) view.findViewById(R.id.createStopFab);
        if (message != null) {
            // The create-stop button shows only on version 931 or later; below that it stays
            // INVISIBLE, keeping its space.
            if (MdmVersionUtil.isGreaterThanOrEqualTo931()) {
                message.setVisibility(View.VISIBLE);
            } else {
                message.setVisibility(View.INVISIBLE);
            }
        }

        activity.setPackageCounts();

        boolean additionalInfoRequired = activity.currentStopVo.getAdditionalInfoRequired() == 1;
        // The count inventory page shows only when the stop is marked "1" for count inventory and
        // has no destination group.
        boolean showCountInventoryScreen = "1"
                .equals(activity.currentStopVo.getIsCountInventory())
                && (activity.currentStopVo.getDestinationGroup() == null || activity.currentStopVo
                .getDestinationGroup().isEmpty());
        int signatureRequired = activity.currentStopVo.getSignatureRequired();

        // A signature is also required when any task or package of the stop requires one
        if (signatureRequired != 1) {
            // Tasks are checked first and packages only if no task needed a signature. For example
            // a stop with signatureRequired 0 and one package with signature type 1 ends with 1.
            List<MdmDriverTaskVo> taskVoList = getThisStopTaskList(activity.currentStopVo.getStopCode());
            for (MdmDriverTaskVo mdmDriverTaskVo : taskVoList) {
                if (mdmDriverTaskVo != null) {
                    if (mdmDriverTaskVo.getSignatureType() == 1) {
                        signatureRequired = 1;
                        break;
                    }
                }
            }
        }
        if (signatureRequired != 1) {
            List<MdmPackageVo> packageVoList = getThisStopPackagesList(activity.currentStopVo.getStopCode());
            for (MdmPackageVo mdmPackageVo : packageVoList) {
                if (mdmPackageVo != null) {
                    if (mdmPackageVo.getSignatureType() == 1) {
                        signatureRequired = 1;
                        break;
                    }
                }
            }
        }

        // The host rebuilds its pager pages from these three values.
        activity.updateCollectionPagerAdapter(additionalInfoRequired, signatureRequired,
                showCountInventoryScreen);
    }

    /**
     * This method assumes the currentStopVO is set in the activity.  Do not call unless setUpScreensForNewStop
     * has been completed.
     * <p>
     * This method will show an error message with the stop warning to the user if there is one and the
     * warningShown boolean is false.  Once a warning is shown, it will not be shown again.
     */
    public void showStopWarningAndInfo() {
        boolean hasWarningMessage = false;
        boolean hasInfoMessage = false;
        MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) mCallback;
        // Returns before touching any view when no stop is set.
        if (activity.currentStopVo == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (activity.currentStopVo.getWarningMessage() != null && !activity.currentStopVo.getWarningMessage().isEmpty()) {
            sb.append(activity.currentStopVo.getWarningMessage());
        }
        if (activity.currentStopVo.getWarningMessage2() != null && !activity.currentStopVo.getWarningMessage2().isEmpty()) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(activity.currentStopVo.getWarningMessage2());
        }

        // The pop-up appears only while stopWarningShown is false and then sets it, so each stop
        // warns once; jumpToNextStop clears it for the next stop and onSaveInstanceState keeps it
        // across recreation.
        if (sb.length() > 0 && !activity.stopWarningShown) {
            hasWarningMessage = true;
            activity.stopWarningShown = true;
            activity.showErrorMessage(sb.toString(), "Check_for_url");
        }

        RelativeLayout infoRelativeLayout = (RelativeLayout) view.findViewById(R.id.infoMessageRelativeLayout);
        TextView infoMessageTextView = ((TextView) view.findViewById(R.id.infoMessageTextView));
        TextView warningMessageTextView = ((TextView) view.findViewById(R.id.warningMessageTextView));
        RelativeLayout lastScannedRelativeLayout = (RelativeLayout) view.findViewById(R.id.lastScannedRelativeLayout);

        // The same warning text is built again for the inline panel, which is filled on every call
        // whether or not the pop-up was shown.
        sb = new StringBuilder();
        if (activity.currentStopVo.getWarningMessage() != null && !activity.currentStopVo.getWarningMessage().isEmpty()) {
            sb.append(activity.currentStopVo.getWarningMessage());
        }
        if (activity.currentStopVo.getWarningMessage2() != null && !activity.currentStopVo.getWarningMessage2().isEmpty()) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(activity.currentStopVo.getWarningMessage2());
        }
        if (sb.length() == 0) {
            view.findViewById(R.id.warningLabelTextView).setVisibility(View.GONE);
            warningMessageTextView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.warningLabelTextView).setVisibility(View.VISIBLE);
            warningMessageTextView.setVisibility(View.VISIBLE);
            warningMessageTextView.setText(sb.toString());
            hasWarningMessage = true;
        }

        sb = new StringBuilder();
        if (activity.currentStopVo.getInfoMessage() != null && !activity.currentStopVo.getInfoMessage().isEmpty()) {
            sb.append(activity.currentStopVo.getInfoMessage());
        }
        if (activity.currentStopVo.getInfoMessage2() != null && !activity.currentStopVo.getInfoMessage2().isEmpty()) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append(activity.currentStopVo.getInfoMessage2());
        }
        if (sb.length() == 0) {
            view.findViewById(R.id.infoLabelTextView).setVisibility(View.GONE);
            infoMessageTextView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.infoLabelTextView).setVisibility(View.VISIBLE);
            infoMessageTextView.setVisibility(View.VISIBLE);
            infoMessageTextView.setText(sb.toString());
            hasInfoMessage = true;
        }

        TextView informationLabel = (TextView) view.findViewById(R.id.informationAndWarningLabelTextView);
        // Both kinds together use the combined label text; otherwise the label names the one kind
        // present or is hidden.
        if (hasWarningMessage && hasInfoMessage) {
            informationLabel.setText(R.string.info_warning_message);
            informationLabel.setVisibility(View.VISIBLE);
        } else if (hasWarningMessage) {
            informationLabel.setText(R.string.warning_message);
            informationLabel.setVisibility(View.VISIBLE);
        } else if (hasInfoMessage) {
            informationLabel.setText(R.string.info_message);
            informationLabel.setVisibility(View.VISIBLE);
        } else {
            informationLabel.setVisibility(View.GONE);
        }
        // Each call leaves the panel collapsed with the collapsed arrow, matching the label's
        // click toggle, and hides the last scanned area with INVISIBLE so its space stays.
        infoRelativeLayout.setVisibility(View.GONE);
        informationLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info_arrow, 0, 0, 0);
        lastScannedRelativeLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null until buildRecyclerView has run from onCreateView.
     */
    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }
}
