/*
 * Shows will-call packages as cards in a RecyclerView, each with its tracking number, its staging
 * location when one is set, and a gray background once pickup is completed. The constructor casts
 * the given Activity to MdmWillCallActivity, and that activity supplies the inflater, the
 * touch-mode preference and the detail picker. A tap does something only when touch mode reads 1.
 * A first tap on an unselected card marks it selected and passes the tracking number to
 * processScan on the first active MdmWillCallPackageFragment. A tap on a selected card opens the
 * package detail picker instead. The package list is held by reference, and setDataset swaps it
 * without notifying the RecyclerView.
 */
package com.jalvovik.mdm.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmWillCallActivity;
import com.jalvovik.mdm.db.vo.MdmPackageVo;
import com.jalvovik.mdm.fragment.MdmWillCallPackageFragment;

import java.util.List;

public class MdmWillCallPackageAdapter extends RecyclerView.Adapter<MdmWillCallPackageAdapter.ViewHolder> {
    /**
     * Cast in the constructor, so passing any other Activity type throws ClassCastException at
     * construction.
     */
    private final MdmWillCallActivity activity;
    /**
     * Re-read from shared preferences on every tap, so a change of touch mode applies to the next
     * tap without rebuilding the adapter.
     */
    private boolean isTouchModeEnabled;
    /**
     * The caller's list itself, not a copy; both the row count and the binding read it directly.
     */
    private List<MdmPackageVo> mDataSet;

    public MdmWillCallPackageAdapter(Activity activity, List<MdmPackageVo> dataset) {
        this.activity = (MdmWillCallActivity) activity;
        mDataSet = dataset;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root is passed only for layout params; attachToRoot is false because the
        // RecyclerView adds the row view itself.
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(
                R.layout.will_call_package_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MdmPackageVo packageVo = mDataSet.get(position);
        holder.txtTrackingNumber.setText(packageVo.getTrackingNumber());
        // Both branches set visibility explicitly because holders are recycled; a row without a
        // location would otherwise keep the previous row's visible label and value.
        if(packageVo.getStagingLocation() == null || packageVo.getStagingLocation().isEmpty()) {
            holder.lblStagingLocation.setVisibility(View.GONE);
            holder.txtStagingLocation.setVisibility(View.GONE);
        }
        else {
            holder.lblStagingLocation.setVisibility(View.VISIBLE);
            holder.txtStagingLocation.setVisibility(View.VISIBLE);
            holder.txtStagingLocation.setText(packageVo.getStagingLocation());
        }

        //Display grayed out package if they have been picked up
        if(packageVo.getIsPickupCompleted() == 1){
            holder.cardView.setSelected(true);
            holder.cardView.setCardBackgroundColor(Color.GRAY);
            holder.lblStagingLocation.setVisibility(View.GONE);
            holder.txtStagingLocation.setVisibility(View.GONE);
        }else{
            holder.cardView.setSelected(false);
            holder.cardView.setCardBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.

    public class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardView;
        TextView txtTrackingNumber;
        TextView lblStagingLocation;
        TextView txtStagingLocation;

        /**
         * The listener is attached once per holder but reads the tracking number from the bound
         * TextView at click time, so it follows whichever package is bound.
         */
        public ViewHolder(View layout) {
            super(layout);
            // Define click listener for the ViewHolder's View

            cardView = layout.findViewById(R.id.card_view);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the value 1 enables taps; any other value makes the click do nothing.
                    isTouchModeEnabled = activity.getTouchModeInSharedPreferences() == 1;
                    if (isTouchModeEnabled) {
                        TextView trackingNumberTextView = layout.findViewById(R.id.trackingNumberLabel);
                        String trackingNumber = trackingNumberTextView.getText().toString();
                        // A card that is already selected, by a completed pickup or an earlier
                        // tap, goes to the detail picker rather than being scanned again.
                        if(layout.findViewById(R.id.card_view) == null || layout.findViewById(R.id.card_view).isSelected()){
                            activity.dataEntryMethod = "3";
                            activity.showPackageDetailPicker(trackingNumber, false);
                        }else{
                            // Selection is set before processScan, so a second tap takes the
                            // detail branch even before the row is rebound. If no
                            // MdmWillCallPackageFragment is active, only the selection changes.
                            layout.findViewById(R.id.card_view).setSelected(true);
                            List<Fragment> fragmentList = activity.getActiveFragments();
                            if (fragmentList != null) {
                                for (Fragment fragment : fragmentList) {
                                    if (fragment instanceof MdmWillCallPackageFragment) {
                                        ((MdmWillCallPackageFragment) fragment).processScan(trackingNumber);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            txtTrackingNumber= (TextView) layout.findViewById(R.id.trackingNumberLabel);
            lblStagingLocation = (TextView) layout.findViewById(R.id.stagingLocationLabel);
            txtStagingLocation = (TextView) layout.findViewById(R.id.stagingLocationTextView);
        }
    }

    /**
     * Replaces the reference only; the caller must notify the adapter, or the RecyclerView keeps
     * showing old row counts.
     */
    public void setDataset(List<MdmPackageVo> packageList) {
        mDataSet = packageList;
    }

    public List<MdmPackageVo> getDataset() {
        return mDataSet;
    }
}
