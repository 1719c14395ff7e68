/*
 * Fills a RecyclerView from one mixed list that holds packages, driver tasks and header entries,
 * choosing a card layout for each entry by its runtime class. onCreateViewHolder inflates the card
 * and wires click handlers according to the hosting Context. In the swipe scan activity, taps pass
 * the tracking number or task code to that activity and its active fragments. In the package list
 * activity, taps open a detail screen. onBindViewHolder sets text, visibility, colours and action
 * icons from the entry's flags and the current stop. Host flags such as isLastStop, isStagingStop
 * and currentVisitId are copied only while package or task holders are created, and binding then
 * reads those copies.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.DriverTaskDetails;
import com.jalvovik.mdm.activity.MdmPackageDetailActivity;
import com.jalvovik.mdm.activity.MdmPackageListActivity;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao;
import com.jalvovik.mdm.db.vo.MdmDriverTaskTypeVo;
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.fragment.MdmPackageFragment;
import com.jalvovik.mdm.fragment.MdmReconcileFragment;
import com.jalvovik.mdm.util.MdmDataUtil;
import com.jalvovik.mdm.util.MdmEventLogUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class MdmPackageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Mixed entries indexed directly by adapter position; each element's class decides its view
     * type in getItemViewType, and onBindViewHolder casts the element to match.
     */
    private List<Object> mDataset;
    /**
     * Stop this list is shown for; it is passed to the host's isLastStop check, compared
     * case-insensitively with package stops, and sent with detail intents.
     */
    private String currentStop;
    private Context context;
    /**
     * Copied from the scan host when a package or task holder is created; when true, package cards
     * bind and react to taps in reconciliation mode.
     */
    private boolean isLastStop;
    /**
     * Copied from the scan host's isStagingStop at holder creation; it selects the staging branch
     * of the action-icon rules during binding.
     */
    private boolean isStagingStop;
    /**
     * Re-read from shared preferences on every package card tap, so a change to the preference
     * applies without recreating cards.
     */
    private boolean isTouchModeEnabled;

    /**
     * Visit id copied from the scan host; compared with a package's last scanned visit id at
     * staging stops and sent with the task detail intent.
     */
    private String currentVisitId;

    /**
     * Host-type flags recomputed on each package or task holder creation and read again during
     * binding and in click handlers.
     */
    private boolean isMdmSwipeViewScanActivity;
    private boolean isMdmPackageListActivity;

    /**
     * Set only when the host is not the package list activity, so it stays null for that host;
     * binding and the task "more" button check it for null.
     */
    private MdmSwipeViewScanActivity mdmSwipeViewScanActivity;

    /**
     * Caches the task_list_item views once per holder so that binding does not repeat findViewById
     * on every rebind.
     */
    public static class TaskViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mCardView;
        LinearLayout driverTaskCompleteIndicatorBar;
        LinearLayout driverTaskIncompleteIndicatorBar;
        TextView driverTaskTypeTextView;
        TextView driverTaskTypeCodeView;
        private final TextView driverTaskMoreBtn;
        CheckBox driverTaskCompleteCheckbox;
        CardView taskCard;

        /**
         * The root passed in must be the inflated task layout, because every lookup below searches
         * inside it by id.
         */
        TaskViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            mCardView = linearLayout;

            driverTaskCompleteIndicatorBar = (LinearLayout) linearLayout.findViewById(R.id.driverTaskCompleteStatusIndicatorLayout);
            driverTaskIncompleteIndicatorBar = (LinearLayout) linearLayout.findViewById(R.id.driverTaskIncompleteStatusIndicatorLayout);
            driverTaskTypeTextView = (TextView) linearLayout.findViewById(R.id.driverTaskTypeLabel);
            driverTaskTypeCodeView = (TextView) linearLayout.findViewById(R.id.driverTaskTypeCode);

            driverTaskMoreBtn = (TextView) linearLayout.findViewById(R.id.btn_more);
            driverTaskCompleteCheckbox = (CheckBox) linearLayout.findViewById(R.id.driverTaskCompleteCheckbox);
            taskCard = (CardView) linearLayout.findViewById(R.id.card_view);
        }
    }

    /**
     * Holds the one TextView of the task_header layout; binding fills it with the entry's toString
     * text.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView taskHeader;

        public HeaderViewHolder(View headerView) {
            super(headerView);

            taskHeader = (TextView) headerView.findViewById(R.id.taskHeader);
        }
    }

    /**
     * Caches the package_list_item views; binding toggles most of them between VISIBLE and GONE
     * depending on the stop and the package state.
     */
    public static class PackageViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mCardView;
        private final ImageView actionIcon;
        TextView trackingNumberTextView;
        TextView originLabel;
        TextView originTextView;
        TextView lastScannedTextView;
        TextView lastScannedValueTextView;
        TextView currentStopLabel;
        TextView currentStopTextView;
        TextView nextStopLabel;
        TextView nextStopTextView;
        TextView destinationStopLabel;
        TextView destinationStopTextView;
        /**
         * Divider kept in step with the two last-scanned text views: all three are shown or hidden
         * together.
         */
        private View lineBeforeLastScannedView;
        TextView sortAreaLabel;
        TextView sortAreaTextView;
        TextView outerSortAreaLabel;
        TextView outerSortAreaTextView;
        CardView pkgCard;

        /**
         * Each field is looked up by id inside the given root, so the layout must define all of
         * these ids.
         */
        public PackageViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            mCardView = linearLayout;

            actionIcon =
                    (ImageView) linearLayout.findViewById(R.id.ic_action);
            trackingNumberTextView =
                    (TextView) linearLayout.findViewById(R.id.trackingNumberLabel);
            originLabel =
                    (TextView) linearLayout.findViewById(R.id.originLabel);
            originTextView =
                    (TextView) linearLayout.findViewById(R.id.originTextView);
            lastScannedTextView =
                    (TextView) linearLayout.findViewById(R.id.lastScannedTextView);
            lastScannedValueTextView =
                    (TextView) linearLayout.findViewById(R.id.lastScannedValueTextView);
            currentStopLabel =
                    (TextView) linearLayout.findViewById(R.id.currentStopLabel);
            currentStopTextView =
                    (TextView) linearLayout.findViewById(R.id.currentStopTextView);
            nextStopLabel =
                    (TextView) linearLayout.findViewById(R.id.nextStopLabel);
            nextStopTextView =
                    (TextView) linearLayout.findViewById(R.id.nextStopTextView);
            destinationStopLabel =
                    (TextView) linearLayout.findViewById(R.id.destinationStopLabel);
            destinationStopTextView =
                    (TextView) linearLayout.findViewById(R.id.destinationStopTextView);
            lineBeforeLastScannedView = linearLayout.findViewById(R.id.lineBeforeLastScannedView);
            sortAreaLabel=(TextView) linearLayout.findViewById(R.id.sortAreaLabel);
            sortAreaTextView=(TextView) linearLayout.findViewById(R.id.sortAreaTextView);
            outerSortAreaLabel=(TextView) linearLayout.findViewById(R.id.outerSortAreaLabel);
            outerSortAreaTextView=(TextView) linearLayout.findViewById(R.id.outerSortAreaTextView);
            pkgCard = (CardView) linearLayout.findViewById(R.id.card_view);
        }
    }

    // Provide a suitable constructor based on type of dataset (here, we'll set List<Object> mDataset)
    public MdmPackageListAdapter(Context pContext, List<Object> dataSet, String pStop) {
        // Only the context, list and stop are stored here; the host flags keep their defaults
        // until the first package or task holder is created.
        context = pContext;
        mDataset = dataSet;
        currentStop = pStop;
    }

    /**
     * Counter field initialised to zero; nothing in this adapter changes it.
     */
    private int pkgCount = 0;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any class
     * other than a package or a task maps to the header code.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PACKAGE = 1;
    private static final int TYPE_TASK = 2;

    private static final int SHOW_PACKAGE_DETAIL = 100;

    /**
     * Repeats PackageViewHolder's lookups of the package_list_item views and the adapter's three
     * type values; onCreateViewHolder builds PackageViewHolder, not this class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_PACKAGE = 1;
        private static final int TYPE_TASK = 2;

        LinearLayout mCardView;
        private final ImageView actionIcon;
        TextView trackingNumberTextView;
        TextView originLabel;
        TextView originTextView;
        TextView lastScannedTextView;
        TextView lastScannedValueTextView;
        TextView currentStopLabel;
        TextView currentStopTextView;
        TextView nextStopLabel;
        TextView nextStopTextView;
        TextView destinationStopLabel;
        TextView destinationStopTextView;
        private View lineBeforeLastScannedView;
        TextView sortAreaLabel;
        TextView sortAreaTextView;
        TextView outerSortAreaLabel;
        TextView outerSortAreaTextView;
        CardView pkgCard;

        /**
         * Same id lookups as PackageViewHolder, run against the given package card root.
         */
        public ViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            mCardView = linearLayout;

            actionIcon =
                    (ImageView) linearLayout.findViewById(R.id.ic_action);
            trackingNumberTextView =
                    (TextView) linearLayout.findViewById(R.id.trackingNumberLabel);
            originLabel =
                    (TextView) linearLayout.findViewById(R.id.originLabel);
            originTextView =
                    (TextView) linearLayout.findViewById(R.id.originTextView);
            lastScannedTextView =
                    (TextView) linearLayout.findViewById(R.id.lastScannedTextView);
            lastScannedValueTextView =
                    (TextView) linearLayout.findViewById(R.id.lastScannedValueTextView);
            currentStopLabel =
                    (TextView) linearLayout.findViewById(R.id.currentStopLabel);
            currentStopTextView =
                    (TextView) linearLayout.findViewById(R.id.currentStopTextView);
            nextStopLabel =
                    (TextView) linearLayout.findViewById(R.id.nextStopLabel);
            nextStopTextView =
                    (TextView) linearLayout.findViewById(R.id.nextStopTextView);
            destinationStopLabel =
                    (TextView) linearLayout.findViewById(R.id.destinationStopLabel);
            destinationStopTextView =
                    (TextView) linearLayout.findViewById(R.id.destinationStopTextView);
            lineBeforeLastScannedView=linearLayout.findViewById(R.id.lineBeforeLastScannedView);
            sortAreaLabel=(TextView) linearLayout.findViewById(R.id.sortAreaLabel);
            sortAreaTextView=(TextView) linearLayout.findViewById(R.id.sortAreaTextView);
            outerSortAreaLabel=(TextView) linearLayout.findViewById(R.id.outerSortAreaLabel);
            outerSortAreaTextView=(TextView) linearLayout.findViewById(R.id.outerSortAreaTextView);
            pkgCard = (CardView) linearLayout.findViewById(R.id.card_view);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        //check if entry is a package
        if (viewType == TYPE_PACKAGE) {
            // create a new view
            LinearLayout packageLinearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.package_list_item, parent, false);
            // The listener is attached to this CardView, so the view passed to onClick is the card
            // itself; declaring it final lets the anonymous listener gray it directly.
            final CardView pkgCard = (CardView) packageLinearLayout.findViewById(R.id.card_view);

            // The host type is checked again on each creation, and the values stored here are also
            // used later by onBindViewHolder.
            isMdmSwipeViewScanActivity = context instanceof MdmSwipeViewScanActivity;
            isMdmPackageListActivity = context instanceof MdmPackageListActivity;

            // Any host that is not the package list activity is cast to the scan activity. Its
            // last-stop, staging and visit-id values are copied here, so later changes in the host
            // reach this adapter only when another holder is created.
            if (!isMdmPackageListActivity) {
                mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) context;
                isLastStop = mdmSwipeViewScanActivity.isLastStop(currentStop);
                isStagingStop =mdmSwipeViewScanActivity.isStagingStop;
                currentVisitId=mdmSwipeViewScanActivity.currentVisitId;
            }
            if (isMdmSwipeViewScanActivity) {
                //handle touch on item
                pkgCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A preference value of exactly 1 enables touch handling; any other value
                        // makes a tap on the card do nothing.
                        isTouchModeEnabled = (mdmSwipeViewScanActivity.getTouchModeInSharedPreferences() == 1);
                        if (isTouchModeEnabled) {

                            //get selected package's tracking number
                            TextView trackingNumberField = (TextView) v.findViewById(R.id.trackingNumberLabel);
                            // The tracking number is read back from the label text that
                            // onBindViewHolder set from getTrackingNumber, so it matches the bound
                            // package.
                            String trackingNumberLabel = trackingNumberField.getText().toString();

                            if (isLastStop) {
                                //reconciliation mode
                                List<String> selectedHawbs = mdmSwipeViewScanActivity.getReconciliationSelectedTrackingNumbers(null);
                                // Reconciliation mode: a package not yet in the selection is
                                // grayed and scanned into the reconcile fragment, while a package
                                // already selected opens the detail picker with true.
                                // List.contains uses exact, case-sensitive String equality.
                                if (!selectedHawbs.contains(trackingNumberLabel)) {
                                    // Every tap path that hands a package or task to the host sets
                                    // dataEntryMethod to "3" first.
                                    mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                    //mark the card and pass the scan to the reconcile fragment
                                    pkgCard.setCardBackgroundColor(Color.GRAY);
                                    // The card is grayed at once rather than on rebind;
                                    // onBindViewHolder later grays it again if the host's
                                    // selection contains this tracking number.
                                    List<Fragment> activeFragments = mdmSwipeViewScanActivity.getActiveFragments();
                                    if (activeFragments != null) {
                                        // Only the first active MdmReconcileFragment receives the
                                        // scan; if the list is null or has none, the card is still
                                        // grayed but no scan is processed.
                                        for (Fragment fragment : activeFragments) {
                                            if (fragment instanceof MdmReconcileFragment) {
                                                ((MdmReconcileFragment) fragment).processScan(trackingNumberLabel);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                    mdmSwipeViewScanActivity.showPackageDetailPicker(trackingNumberLabel, true);
                                }
                            } else {
                                // findViewById on the card finds the card itself, so this tests
                                // the card's own selected state, which onBindViewHolder sets. A
                                // selected card opens the picker; an unselected card is marked
                                // selected and a server refresh is requested. For example, a first
                                // tap on a white card requests a refresh and a second tap opens
                                // the picker, unless a rebind has cleared the selection in
                                // between.
                                if (v.findViewById(R.id.card_view) == null || v.findViewById(R.id.card_view).isSelected()) {
                                    mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                    mdmSwipeViewScanActivity.showPackageDetailPicker(trackingNumberLabel, false);
                                } else {
                                    //get package fragment and get updated package data from server
                                    v.findViewById(R.id.card_view).setSelected(true);
                                    // The card is already selected before this lookup, so the next
                                    // tap opens the picker even if no MdmPackageFragment is
                                    // active.
                                    List<Fragment> activeFragments = mdmSwipeViewScanActivity.getActiveFragments();
                                    if (activeFragments != null) {
                                        for (Fragment fragment : activeFragments) {
                                            if (fragment instanceof MdmPackageFragment) {
                                                mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                                ((MdmPackageFragment) fragment).getPackageUpdateFromServer(trackingNumberLabel);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            // If package list accessed from menu bar
            else if(isMdmPackageListActivity){
                // From the package list screen a tap always opens the detail activity; no
                // touch-mode preference is checked on this path.
                pkgCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView trackingNumberField = (TextView) v.findViewById(R.id.trackingNumberLabel);
                        Intent packageDetailIntent = new Intent(v.getContext(), MdmPackageDetailActivity.class);
                        // getText returns a CharSequence, so the extra is stored through the
                        // CharSequence overload of putExtra, not as a String.
                        packageDetailIntent.putExtra("com.jalvovik.mdm.EXTRA_PACKAGE", trackingNumberField.getText());
                        // currentStop may be null for this host, and it is sent as it stands.
                        packageDetailIntent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
                        v.getContext().startActivity(packageDetailIntent);
                    }
                });
            }

            // The listeners above are bound to this card for its whole life; RecyclerView reuses
            // the holder, and binding then changes only its contents.
            return new PackageViewHolder(packageLinearLayout);
        }

        //check if entry is a task
        else if (viewType == TYPE_TASK) {
            // The task card repeats the host detection below, so a list holding only tasks still
            // fills the host flags that binding reads.
            LinearLayout taskCardView = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.task_list_item, parent, false);
            final CardView taskCard = (CardView) taskCardView.findViewById(R.id.card_view);
            // Kept so that taps on the checkbox can be forwarded to the card's listener.
            final CheckBox taskCheckBox = (CheckBox) taskCardView.findViewById(R.id.driverTaskCompleteCheckbox);

            isMdmSwipeViewScanActivity = context instanceof MdmSwipeViewScanActivity;
            isMdmPackageListActivity = context instanceof MdmPackageListActivity;

            if (!isMdmPackageListActivity) {
                mdmSwipeViewScanActivity = (MdmSwipeViewScanActivity) context;
                isLastStop = mdmSwipeViewScanActivity.isLastStop(currentStop);
                isStagingStop =mdmSwipeViewScanActivity.isStagingStop;
                currentVisitId=mdmSwipeViewScanActivity.currentVisitId;
            }
            //For the scan option picker
            if (isMdmSwipeViewScanActivity) {
                //handle touch on item (pop up option picker)
                taskCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //get selected task id
                        TextView taskTypeCode = (TextView) v.findViewById(R.id.driverTaskTypeCode);
                        // The task is found again from the type code text set during binding and
                        // from the host's own currentStop field, not from this adapter's
                        // currentStop.
                        String driverTaskCode = taskTypeCode.getText().toString();
                        MdmDriverTaskVo driverTaskVo = mdmSwipeViewScanActivity.getDriverTaskVoAtStop(driverTaskCode, mdmSwipeViewScanActivity.currentStop);

                        // A task whose status is not 50 triggers a server refresh through the
                        // first active MdmPackageFragment. Status 50, the value onBindViewHolder
                        // paints as complete, goes to the else branch.
                        if (v.findViewById(R.id.card_view) != null && driverTaskVo.getStatus() != 50) {
                            List<Fragment> activeFragments = mdmSwipeViewScanActivity.getActiveFragments();
                            if (activeFragments != null) {
                                for (Fragment fragment : activeFragments) {
                                    if (fragment instanceof MdmPackageFragment) {
                                        mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                        ((MdmPackageFragment) fragment).getTaskUpdateFromServer(currentStop, driverTaskCode);
                                        break;
                                    }
                                }

                            }
                        } else {
                            // The picker opens only if the event log shows the task was not
                            // completed in an earlier visit at this stop; both calls take the task
                            // id as a decimal string.
                            if(!MdmEventLogUtil.isDriverTaskCompletedInPreviousVisits(mdmSwipeViewScanActivity, mdmSwipeViewScanActivity.currentStop, Integer.toString(driverTaskVo.getId()))){
                                mdmSwipeViewScanActivity.dataEntryMethod = "3";
                                mdmSwipeViewScanActivity.showDriverTaskDetailPicker(Integer.toString(driverTaskVo.getId()), false);
                            }
                        }
                    }
                });
                // A click on the checkbox is handled like a click on the card
                taskCheckBox.setOnClickListener(new View.OnClickListener() {

                    // Forwarding keeps a single code path for card and checkbox taps.
                    @Override
                    public void onClick(View v) {
                        // callOnClick runs the card's listener directly, without the click sound
                        // or accessibility event that performClick would add.
                        taskCard.callOnClick();
                    }
                });

            }else if(isMdmPackageListActivity){
                // On the package list screen, tapping a task looks up a trackingNumberLabel view
                // inside the tapped task card and sends its text as the package extra.
                taskCard.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView trackingNumberField = (TextView) v.findViewById(R.id.trackingNumberLabel);
                        Intent packageDetailIntent = new Intent(v.getContext(), MdmPackageDetailActivity.class);
                        packageDetailIntent.putExtra("com.jalvovik.mdm.EXTRA_PACKAGE", trackingNumberField.getText());
                        packageDetailIntent.putExtra("com.jalvovik.mdm.EXTRA_STOP", currentStop);
                        v.getContext().startActivity(packageDetailIntent);
                    }
                });
            }


            return new TaskViewHolder(taskCardView);
        } else if (viewType == TYPE_HEADER) {
            View itemTaskHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_header, parent, false);
            return new HeaderViewHolder(itemTaskHeader);
        }
        // Reached only for a view type other than the three constants, and getItemViewType returns
        // only those three.
        return null;

    }



    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's class was chosen from the same element's class in getItemViewType, so the
        // cast of the dataset entry below matches it.
        if (holder instanceof PackageViewHolder) {
            MdmPackageVo mdmPackage = (MdmPackageVo) mDataset.get(position);
            PackageViewHolder mViewHolder = (PackageViewHolder) holder;
            // Reset to VISIBLE because a staging-stop bind can set a recycled card to GONE.
            mViewHolder.pkgCard.setVisibility(View.VISIBLE);
            mViewHolder.trackingNumberTextView.setText(mdmPackage.getTrackingNumber());

            // Hide location details at the last stop
            if(!isMdmPackageListActivity && isLastStop)
            {
                // At the last stop in the scan host the card shows only the tracking number and
                // the sort areas; the route and last-scanned views are hidden.
                mViewHolder.currentStopTextView.setVisibility(View.GONE);
                mViewHolder.nextStopTextView.setVisibility(View.GONE);
                mViewHolder.destinationStopTextView.setVisibility(View.GONE);

                // Hide labels
                mViewHolder.originLabel.setVisibility(View.GONE);
                mViewHolder.originTextView.setVisibility(View.GONE);

                mViewHolder.currentStopLabel.setVisibility(View.GONE);
                mViewHolder.nextStopLabel.setVisibility(View.GONE);
                mViewHolder.destinationStopLabel.setVisibility(View.GONE);

                mViewHolder.lineBeforeLastScannedView.setVisibility(View.GONE);
                mViewHolder.lastScannedTextView.setVisibility(View.GONE);
                mViewHolder.lastScannedValueTextView.setVisibility(View.GONE);

                // Show Sort Area and Outer Sort Area details
                if(mdmPackage.getSortArea() != null && !mdmPackage.getSortArea().equals("")) {
                    // A sort area is shown only when it is non-null and non-empty. Both branches
                    // set label and value, so a recycled card never keeps the previous package's
                    // state; for example, "" hides both views, while "A1" shows them with that
                    // text.
                    mViewHolder.sortAreaLabel.setVisibility(View.VISIBLE);
                    mViewHolder.sortAreaTextView.setVisibility(View.VISIBLE);
                    mViewHolder.sortAreaTextView.setText(mdmPackage.getSortArea());
                }else {
                    mViewHolder.sortAreaLabel.setVisibility(View.GONE);
                    mViewHolder.sortAreaTextView.setVisibility(View.GONE);
                }
                // Same rule for the outer sort area, applied independently, so either sort area
                // can be shown without the other.
                if(mdmPackage.getOuterSortArea() != null && !mdmPackage.getOuterSortArea().equals("")) {
                    mViewHolder.outerSortAreaLabel.setVisibility(View.VISIBLE);
                    mViewHolder.outerSortAreaTextView.setVisibility(View.VISIBLE);
                    mViewHolder.outerSortAreaTextView.setText(mdmPackage.getOuterSortArea());
                }else{
                    mViewHolder.outerSortAreaLabel.setVisibility(View.GONE);
                    mViewHolder.outerSortAreaTextView.setVisibility(View.GONE);
                }
            }
            else // Show default location status details
            {
                // Null stops become "", so a recycled view never keeps the previous package's
                // text.
                mViewHolder.currentStopTextView.setText(mdmPackage.getCurrentStop() != null ? mdmPackage.getCurrentStop() : "");
                mViewHolder.nextStopTextView.setText(mdmPackage.getNextStop() != null ? mdmPackage.getNextStop() : "");
                mViewHolder.originTextView.setText(mdmPackage.getOriginatingStop() != null ? mdmPackage.getOriginatingStop() : "");
                mViewHolder.destinationStopTextView.setText(mdmPackage.getDestinationStop() != null ? mdmPackage.getDestinationStop() : "");

                // Show Sort Area and Outer Sort Area details
                if(mdmPackage.getSortArea() != null && !mdmPackage.getSortArea().equals("")) {
                    mViewHolder.sortAreaLabel.setVisibility(View.VISIBLE);
                    mViewHolder.sortAreaTextView.setVisibility(View.VISIBLE);
                    mViewHolder.sortAreaTextView.setText(mdmPackage.getSortArea());
                }else {
                    mViewHolder.sortAreaLabel.setVisibility(View.GONE);
                    mViewHolder.sortAreaTextView.setVisibility(View.GONE);
                }
                if(mdmPackage.getOuterSortArea() != null && !mdmPackage.getOuterSortArea().equals("")) {
                    mViewHolder.outerSortAreaLabel.setVisibility(View.VISIBLE);
                    mViewHolder.outerSortAreaTextView.setVisibility(View.VISIBLE);
                    mViewHolder.outerSortAreaTextView.setText(mdmPackage.getOuterSortArea());
                }else{
                    mViewHolder.outerSortAreaLabel.setVisibility(View.GONE);
                    mViewHolder.outerSortAreaTextView.setVisibility(View.GONE);
                }

                // If package is delivered, hide destination stop and next stop
                if (mdmPackage.getDelivered() == 1) {
                    // Delivered is checked first, so it wins over the on-truck state: only the
                    // current stop stays visible.
                    mViewHolder.nextStopTextView.setVisibility(View.GONE);
                    mViewHolder.currentStopTextView.setVisibility(View.VISIBLE);
                    mViewHolder.destinationStopTextView.setVisibility(View.GONE);
                }
                // Package not on truck at a staging stop
                else if (mdmPackage.getOnTruck() == 0 && (mdmSwipeViewScanActivity != null && mdmSwipeViewScanActivity.isStagingStop)) {
                        // The staging check reads the host field directly and is null-guarded,
                        // because the field is null when the host is the package list activity.
                        mViewHolder.nextStopTextView.setVisibility(View.VISIBLE);
                        mViewHolder.currentStopTextView.setVisibility(View.VISIBLE);
                        mViewHolder.destinationStopTextView.setVisibility(View.VISIBLE);
                        mViewHolder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pickedup_arrow));
                        mViewHolder.actionIcon.setContentDescription("pickup");
                } else if (mdmPackage.getOnTruck() == 0) {
                    // A package off the truck away from a staging stop shows only its current
                    // stop, with the pickup arrow.
                    mViewHolder.nextStopTextView.setVisibility(View.GONE);
                    mViewHolder.currentStopTextView.setVisibility(View.VISIBLE);
                    mViewHolder.destinationStopTextView.setVisibility(View.GONE);
                    mViewHolder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pickedup_arrow));
                    mViewHolder.actionIcon.setContentDescription("pickup");

                } else {
                    // A package on the truck shows its next and destination stops. The deliver
                    // arrow is set unless the package's current stop equals currentStop, ignoring
                    // case; for example, currentStop "ab" and a package stop "AB" match, so the
                    // drawable is not set.
                    mViewHolder.nextStopTextView.setVisibility(View.VISIBLE);
                    mViewHolder.currentStopTextView.setVisibility(View.GONE);
                    mViewHolder.destinationStopTextView.setVisibility(View.VISIBLE);

                    // Show the deliver icon unless the package is at the current stop
                    if (!(currentStop != null && !currentStop.isEmpty() && mdmPackage.getCurrentStop() != null && !mdmPackage.getCurrentStop().isEmpty()
                            && mdmPackage.getCurrentStop().equalsIgnoreCase(currentStop))) {
                        mViewHolder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delivered_arrow));
                        mViewHolder.actionIcon.setContentDescription("deliver");

                    }
                }

                // Show Last Scanned details
                String lastScannedEvent = mdmPackage.getLastScannedEvent();
                // The text is formatted from the string resource with the event, the stop and the
                // date. The date pattern is whatever getDateTimeFormatPattern returns for
                // "yyyy-MM-dd", followed by " h:mm:ss aa", so the time part reads like 2:05:09 PM.
                if (mdmPackage.getLastScannedDateTime() != null) {
                    mViewHolder.lastScannedValueTextView.setText(String.format(context.getString(R.string.last_scanned_text_format), lastScannedEvent, mdmPackage.getLastScannedStop(), new SimpleDateFormat(MdmDataUtil.getDateTimeFormatPattern("yyyy-MM-dd").concat(" h:mm:ss aa")).format(mdmPackage.getLastScannedDateTime())));
                } else {
                    mViewHolder.lastScannedValueTextView.setText("");
                }

                // Hide Last Scanned details if the value is blank
                if(mViewHolder.lastScannedValueTextView.getText().toString().isEmpty())
                {
                    // Visibility follows the resulting text, so a null scan date gives "" and
                    // hides the label, the value and the divider together.
                    mViewHolder.lastScannedTextView.setVisibility(View.GONE);
                    mViewHolder.lastScannedValueTextView.setVisibility(View.GONE);
                    mViewHolder.lineBeforeLastScannedView.setVisibility(View.GONE);
                }
                else
                {
                    mViewHolder.lastScannedTextView.setVisibility(View.VISIBLE);
                    mViewHolder.lastScannedValueTextView.setVisibility(View.VISIBLE);
                    mViewHolder.lineBeforeLastScannedView.setVisibility(View.VISIBLE);
                }
            }


            // Card colour and the selected state apply only in the scan host; the package-card tap
            // handler reads the selected state.
            if (!isMdmPackageListActivity) {
                // In reconciliation mode the colour mirrors the host's selection list (gray when
                // the package is selected, white when not), and the selected state is left
                // unchanged.
                if (isLastStop) { //'if' for reconciliation
                    List<String> selectedHawbs = mdmSwipeViewScanActivity.getReconciliationSelectedTrackingNumbers(null);
                    if (selectedHawbs.contains(mdmPackage.getTrackingNumber())) {
                        mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                    } else {
                        mViewHolder.pkgCard.setCardBackgroundColor(Color.WHITE);
                    }
                } else {
                    // Checked in order: delivered, then picked up at this stop, then a staging
                    // stop at the package's current stop. Gray always goes with selected, and
                    // white with unselected.
                    if (mdmPackage.getDelivered() == 1) {
                        mViewHolder.pkgCard.setSelected(true);
                        mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                    }
                    else if (mdmPackage.getPickedUp() == 1 && currentStop.equalsIgnoreCase(mdmPackage.getCurrentStop())) {
                        // currentStop is on the left of equalsIgnoreCase, so a null package stop
                        // simply fails the match.
                        mViewHolder.pkgCard.setSelected(true);
                        mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                    } else if (mdmSwipeViewScanActivity.isStagingStop && currentStop.equalsIgnoreCase(mdmPackage.getCurrentStop())) {
                        // At a staging stop, a pickup package counts as done when its last event
                        // is "Dropped Off" or its pickup is completed, and a non-pickup package is
                        // always done. For example, isPickup 1, completion 0 and event "Picked Up"
                        // gives a white, unselected card.
                        if (mdmPackage.getIsPickup() == 1) {
                            if (mdmPackage.getLastScannedEvent() != null && mdmPackage.getLastScannedEvent().equals("Dropped Off"))
                            {
                                mViewHolder.pkgCard.setSelected(true);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                            }
                            else if (mdmPackage.getIsPickup() == 1 && mdmPackage.getIsPickupCompleted() == 1)
                            {
                                mViewHolder.pkgCard.setSelected(true);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                            }
                            else
                            {
                                mViewHolder.pkgCard.setSelected(false);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.WHITE);
                            }
                        } else {
                            mViewHolder.pkgCard.setSelected(true);
                            mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                        }
                    } else {
                        mViewHolder.pkgCard.setSelected(false);
                        mViewHolder.pkgCard.setCardBackgroundColor(Color.WHITE);
                    }
                }
                // Icon rules, checked in order: last stop, staging stop, requested pickup,
                // requested and on truck. At the last stop the deliver arrow shows only for a
                // package on the truck whose destination is this stop.
                if (isLastStop) //'if' for reconciliation
                {
                    mViewHolder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.delivered_arrow));
                    if (mdmPackage.getDestinationStop() != null && mdmPackage.getDestinationStop().equalsIgnoreCase(currentStop)) {
                        if (mdmPackage.getOnTruck() == 1) {
                            mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.actionIcon.setVisibility(View.GONE);
                        }
                    } else {
                        mViewHolder.actionIcon.setVisibility(View.GONE);
                    }
                } else if (isStagingStop) {
                    // currentVisitId must be non-null here.
                    if (mdmPackage.getCurrentStop() != null && mdmPackage.getCurrentStop().equalsIgnoreCase(currentStop)) {
                        // A "Picked Up" scan in this visit grays the card and hides the icon,
                        // while one from another visit hides the whole card. The "Dropped Off"
                        // test below is a separate if, so a "Picked Up" package also reaches its
                        // else branch, which sets the icon's final visibility.
                        if(mdmPackage.getLastScannedEvent()!=null && mdmPackage.getLastScannedEvent().equals("Picked Up")) {
                            if (currentVisitId.equals(mdmPackage.getLastScannedVisitId())) {
                                mViewHolder.actionIcon.setVisibility(View.GONE);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                            }else{
                                mViewHolder.pkgCard.setVisibility(View.GONE);
                            }
                        }
                        // Dropped off in this visit means gray with no icon; dropped off in
                        // another visit means white with the pickup arrow shown.
                        if (mdmPackage.getLastScannedEvent() != null && mdmPackage.getLastScannedEvent().equals("Dropped Off")) {
                            if (currentVisitId.equals(mdmPackage.getLastScannedVisitId())) {
                                mViewHolder.actionIcon.setVisibility(View.GONE);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                            } else {
                                mViewHolder.actionIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pickedup_arrow));
                                mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.WHITE);
                            }
                        } else {
                            // Otherwise the icon shows only while the package has a non-empty
                            // destination and its pickup is not completed.
                            if (mdmPackage.getDestinationStop() != null && !mdmPackage.getDestinationStop().equals("") && mdmPackage.getIsPickupCompleted() == 0) {
                                mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                            } else {
                                mViewHolder.actionIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // For packages not at this stop the "Picked Up" visit rule still applies,
                        // but the icon is always hidden afterwards.
                        if(mdmPackage.getLastScannedEvent()!=null && mdmPackage.getLastScannedEvent().equals("Picked Up")) {
                            if (currentVisitId.equals(mdmPackage.getLastScannedVisitId())) {
                                mViewHolder.actionIcon.setVisibility(View.GONE);
                                mViewHolder.pkgCard.setCardBackgroundColor(Color.GRAY);
                            }else{
                                mViewHolder.pkgCard.setVisibility(View.GONE);
                            }
                        }
                        mViewHolder.actionIcon.setVisibility(View.GONE);
                    }

                } else if (mdmPackage.getIsRequested() == 1 && mdmPackage.getIsPickup() == 1 && (mdmPackage.getDestinationStop() == null || mdmPackage.getDestinationStop().isEmpty() || !mdmPackage.getDestinationStop().equalsIgnoreCase(currentStop))) { // For pickup package
                    if (mdmPackage.getIsPickupCompleted() == 1) { // For showing drop off package
                        if (mdmPackage.getNextStop() != null && mdmPackage.getNextStop().equalsIgnoreCase(currentStop) && mdmPackage.getOnTruck() == 1) {
                            mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.actionIcon.setVisibility(View.GONE);
                        }
                    } else {
                        mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                    }
                } else if (mdmPackage.getOnTruck() == 1 && mdmPackage.getIsRequested() == 1) {
                    // Any other requested package shows the icon while it is on the truck; all
                    // remaining cases hide it.
                    mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.actionIcon.setVisibility(View.GONE);
                }
            } else {
                mdmPackage.getIsRequested();
                // Package list host: with no adapter stop, the package's own current stop is used,
                // and the icon is hidden when that stop is the destination. The pickup test below
                // still compares the destination with currentStop itself.
                String stop = currentStop == null ? mdmPackage.getCurrentStop() : currentStop;
                if (mdmPackage.getDestinationStop() != null && !mdmPackage.getDestinationStop().isEmpty() && stop != null && !stop.isEmpty() && stop.equalsIgnoreCase(mdmPackage.getDestinationStop())) {
                    mViewHolder.actionIcon.setVisibility(View.GONE);
                } else if (mdmPackage.getIsRequested() == 1 && mdmPackage.getIsPickup() == 1 && (mdmPackage.getDestinationStop() == null || mdmPackage.getDestinationStop().isEmpty() || !mdmPackage.getDestinationStop().equalsIgnoreCase(currentStop))) { // For pickup package
                    // A completed pickup that is off the truck hides the icon; any other requested
                    // pickup shows it.
                    if (mdmPackage.getIsPickupCompleted() == 1 && mdmPackage.getOnTruck() == 0) { // For hiding drop off package
                        mViewHolder.actionIcon.setVisibility(View.GONE);
                    } else {
                        mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                    }
                } else if (mdmPackage.getOnTruck() == 1 && mdmPackage.getIsRequested() == 1) {
                    mViewHolder.actionIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.actionIcon.setVisibility(View.GONE);
                }
            }


        } else if (holder instanceof TaskViewHolder) {
            // getItemViewType returned TYPE_TASK for this position, so the entry is an
            // MdmDriverTaskVo.
            MdmDriverTaskVo driverTaskVo = (MdmDriverTaskVo) mDataset.get(position);

            TaskViewHolder taskHolder = (TaskViewHolder) holder;

            // A DAO is created and opened on every bind to look up the task type's description.
            MdmDriverTaskTypeDao mdmDriverTaskTypeDao = new MdmDriverTaskTypeDao(context);
            mdmDriverTaskTypeDao.open();

            //get description of driver task
            MdmDriverTaskTypeVo taskType = mdmDriverTaskTypeDao.getDriverTaskType(driverTaskVo.getTaskTypeCode());
            // When no task type is found, the description label is not set during this bind.
            if (taskType != null) {
                taskHolder.driverTaskTypeTextView.setText(taskType.getDesc1());
            }
            // The card tap handler reads this code text back to find the task again, so it must
            // hold the raw task type code.
            taskHolder.driverTaskTypeCodeView.setText(driverTaskVo.getTaskTypeCode());

            //register click
            taskHolder.driverTaskMoreBtn.setOnClickListener(new View.OnClickListener() {
                // A new listener replaces the old one on every bind; it reads the entry at the
                // bound position from the list at the moment of the click.
                @Override
                public void onClick(View v) {

                    int driverTaskId = ((MdmDriverTaskVo) mDataset.get(position)).getId();

                    Intent taskDetailIntent = new Intent(v.getContext(), DriverTaskDetails.class);
                    taskDetailIntent.putExtra("DriverTaskId", driverTaskId);
                    // currentVisitId is still null if no scan host was ever read.
                    taskDetailIntent.putExtra("visitId", currentVisitId);
                    // With a scan host the detail screen starts for a result with request code
                    // 2000, so the result returns to that activity; without one it is started from
                    // the view's context.
                    if (mdmSwipeViewScanActivity != null) {
                        mdmSwipeViewScanActivity.startActivityForResult(taskDetailIntent, 2000);
                    } else {
                        v.getContext().startActivity(taskDetailIntent);
                    }
                }
            });

            //set card color based on task status
            if (driverTaskVo.getStatus() == 50) {
                // Status 50 gives the green complete look, and any other status gives the white
                // incomplete look. Both branches set every styled property, so a recycled card
                // never mixes the two.
                taskHolder.taskCard.setCardBackgroundColor(ContextCompat.getColor(context, R.color.Green_Plus_2));
                taskHolder.driverTaskCompleteIndicatorBar.setVisibility(View.VISIBLE);
                taskHolder.driverTaskIncompleteIndicatorBar.setVisibility(View.GONE);
                taskHolder.driverTaskCompleteCheckbox.setBackgroundColor(ContextCompat.getColor(context,R.color.Green_Plus_2));
                taskHolder.driverTaskCompleteCheckbox.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_complete_checkmark));
                taskHolder.driverTaskCompleteCheckbox.setBackground(ContextCompat.getDrawable(context, R.drawable.driver_task_complete_status_shape));
            } else {
                // Clearing the button drawable leaves the checkbox showing only the incomplete
                // background shape.
                taskHolder.taskCard.setCardBackgroundColor(Color.WHITE);
                taskHolder.driverTaskCompleteIndicatorBar.setVisibility(View.GONE);
                taskHolder.driverTaskIncompleteIndicatorBar.setVisibility(View.VISIBLE);
                taskHolder.driverTaskCompleteCheckbox.setBackgroundColor(Color.WHITE);
                taskHolder.driverTaskCompleteCheckbox.setButtonDrawable(null);
                taskHolder.driverTaskCompleteCheckbox.setBackground(ContextCompat.getDrawable(context, R.drawable.driver_task_incomplete_status_shape));
            }
        } else {
            // Any entry that is neither a package nor a task is bound here, and its toString
            // supplies the header text, so a String entry shows as itself.
            HeaderViewHolder mViewHolder = (HeaderViewHolder) holder;
            //get string for header
            mViewHolder.taskHeader.setText(mDataset.get(position).toString());

        }
    }

    /**
     * Classifies each entry for RecyclerView, which passes the code to onCreateViewHolder and
     * reuses holders only among entries of the same code.
     */
    @Override
    public int getItemViewType(int position) {
        // Packages are tested before tasks; any other class falls through to the header code.
        if (mDataset.get(position) instanceof MdmPackageVo) {
            return TYPE_PACKAGE;
        } else if (mDataset.get(position) instanceof MdmDriverTaskVo) {
            return TYPE_TASK;
        }

        // For example, a String section title between groups of packages and tasks gets
        // TYPE_HEADER.
        return TYPE_HEADER;
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Headers count as items, so positions match list indices one to one.
        return mDataset.size();
    }

    /**
     * Only the reference is replaced; the RecyclerView shows the new list after the caller calls
     * one of the adapter's notify methods.
     */
    public void setDataset(List<Object> pDataSet) {
        mDataset = pDataSet;
    }

    /**
     * Returns the list object the adapter reads from, so changes made to it change what the next
     * bind shows.
     */
    public List<Object> getDataset() {
        return mDataset;
    }

    /**
     * Later binds and click intents use the new stop, but isLastStop keeps the value computed at
     * holder creation until another package or task holder is created.
     */
    public void setCurrentStop(String p_currentStop) {
        this.currentStop = p_currentStop;
    }
}
