/*
 * Binds a list of sort area records to RecyclerView cards, one card per record, for the stop held
 * in currentStop. Each bind picks one of two layouts: when the context is an
 * MdmSwipeViewScanActivity that reports the current stop as the last stop, most detail views are
 * hidden; otherwise the sort area code, package and inner sort area counts and a status icon are
 * filled in, and labels with empty text are hidden. In the activity's touch mode 1, a second pass
 * sets the card background color, and at the last stop also the selected state, from the
 * activity's selected tracking numbers or the delivery flag.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.vo.MdmSortAreaVo;
import com.jalvovik.mdm.util.MdmVersionUtil;

import java.util.List;

public class MdmSortAreaListAdapter extends RecyclerView.Adapter<MdmSortAreaListAdapter.ViewHolder> {

    private static final int SHOW_PACKAGE_DETAIL = 100;
    /**
     * Read by position on every bind, so its size and order must match what the RecyclerView was
     * last told.
     */
    private List<MdmSortAreaVo> mDataset;
    /**
     * Stop id handed to the activity's isLastStop check on each bind; it chooses which layout
     * branch a card gets.
     */
    private String currentStop;
    /**
     * Only an MdmSwipeViewScanActivity context enables the last-stop layout and the touch-mode
     * coloring; any other context always gets the full, uncolored layout.
     */
    private Context context;

    public MdmSortAreaListAdapter(Context context, List<MdmSortAreaVo> myDataset, String stopId) {
        this.context = context;
        this.mDataset = myDataset;
        this.currentStop = stopId;
    }

    /**
     * Holds only the inflated root layout; every child view is looked up again on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mCardView;
        public ViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    /**
     * Enum representing the delivery status of sort area
     */
    public enum DeliveryStatusEnum {
    	/**
         * To be delivered sort area type
         */
        TO_BE_DELIVERED, 

        /**
         * To be picked up sort area type
         */
        TO_BE_PICKED_UP, 

        /**
         * Delivered sort area type
         */
        DELIVERED, 

        /**
         * Picked up sort area type
         */
        PICKED_UP
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_area_list_item, parent, false);
        CardView cardView = (CardView) v.findViewById(R.id.card_view);
        if ((this.context instanceof MdmSwipeViewScanActivity)
                && ((MdmSwipeViewScanActivity)this.context).getTouchModeInSharedPreferences() ==1) {
	        // setting click listener for Reconcile cards
	        cardView.setOnClickListener( new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	            }
	        });
        } else {
            cardView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
    	TextView trackingNumberLabel = ((TextView)holder.mCardView.findViewById(R.id.trackingNumberLabel));
        TextView originLabel = ((TextView)holder.mCardView.findViewById(R.id.originLabel));
        TextView stopTextView = ((TextView)holder.mCardView.findViewById(R.id.stopTextView));
        TextView lastScannedTextView = ((TextView)holder.mCardView.findViewById(R.id.lastScannedTextView));
        TextView lastScannedValueTextView = ((TextView)holder.mCardView.findViewById(R.id.lastScannedValueTextView));
        TextView currentStopLabel = ((TextView)holder.mCardView.findViewById(R.id.currentStopLabel));
        TextView sortAreaTextView = ((TextView)holder.mCardView.findViewById(R.id.sortAreaTextView));
        TextView numberOfPkgTextView = ((TextView)holder.mCardView.findViewById(R.id.numberOfPkgTextView));
        TextView numberOfSATextView = ((TextView)holder.mCardView.findViewById(R.id.numberOfSATextView));
        View lineBetweenGoods = holder.mCardView.findViewById(R.id.lineBetweenGoods);
        LinearLayout sortAreaCountLayout = (LinearLayout) holder.mCardView.findViewById(R.id.sortAreaCountLayout);


	    // Populate data
        trackingNumberLabel.setText(mDataset.get(position).getCode());

        // last stop
        if (this.context instanceof MdmSwipeViewScanActivity && ((MdmSwipeViewScanActivity)this.context).isLastStop(currentStop)) {
            // Every view set visible by the other branch is hidden here, so a recycled card that
            // was bound for a non-last stop shows only its tracking code.
            holder.mCardView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
            holder.mCardView.findViewById(R.id.lineBeforeLastScannedView).setVisibility(View.GONE);
            originLabel.setVisibility(View.GONE);
            stopTextView.setVisibility(View.GONE);
            lastScannedTextView.setVisibility(View.GONE);
            lastScannedValueTextView.setVisibility(View.GONE);
            currentStopLabel.setVisibility(View.GONE);
            sortAreaTextView.setVisibility(View.GONE);
        } else {
            // not last stop
            holder.mCardView.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            // Restores the views the last-stop branch hides, since holders are reused across both
            // branches.
            holder.mCardView.findViewById(R.id.lineBeforeLastScannedView).setVisibility(View.VISIBLE);
            lastScannedTextView.setVisibility(View.VISIBLE);
            lastScannedValueTextView.setVisibility(View.VISIBLE);

        	// Stays empty when the outer sort area code is null, and that empty text later hides
        	// both the current stop label and the sort area view.
        	String saCode = "";
        	// Do not show SA code if it is delivered.
            if (MdmVersionUtil.isGreaterThan921()) {
            	// For example, an item with outer code "A12" and isDelivered 1 shows no code when
            	// the version check passes, but shows "A12" when it does not.
            	if (mDataset.get(position).getOuterSortAreaCode() != null && mDataset.get(position).getIsDelivered() != 1) {
            		saCode = mDataset.get(position).getOuterSortAreaCode();
            	}
            } else {
            	if (mDataset.get(position).getOuterSortAreaCode() != null) {
            		saCode = mDataset.get(position).getOuterSortAreaCode();
            	}
            }
            sortAreaTextView.setText(saCode);

            // Only isDelivered == 1 gives DELIVERED; any other value gives TO_BE_DELIVERED, and
            // both of these statuses get delivered_arrow below.
            DeliveryStatusEnum deliveryStatus = (mDataset.get(position).getIsDelivered() == 1) ?
                    DeliveryStatusEnum.DELIVERED : DeliveryStatusEnum.TO_BE_DELIVERED;

            // clear the origin stop when the sort area contains inner sort areas
            if (mDataset.get(position).getNumberInnerSortAreas() != 0) {
                // With no inner sort areas the origin text is not touched, so it keeps the
                // layout's text or whatever an earlier bind of this reused view left; the
                // visibility check below reads that text.
                stopTextView.setText("");
            }

            // Set Package count UI
            numberOfPkgTextView.setText(String.valueOf(mDataset.get(position).getNumberOfPackages()));

            // Set Sort Area Count UI
            if (mDataset.get(position).getNumberInnerSortAreas() != 0) {
            	// For example, 3 inner sort areas show the divider and the count box with "3"; 0
            	// hides both.
            	lineBetweenGoods.setVisibility(View.VISIBLE);
            	sortAreaCountLayout.setVisibility(View.VISIBLE);
            	numberOfSATextView.setText(String.valueOf(mDataset.get(position).getNumberInnerSortAreas()));
            } else {
            	lineBetweenGoods.setVisibility(View.GONE);
            	sortAreaCountLayout.setVisibility(View.GONE);
            }

            // Set delivery status icon
            ImageView icon = (ImageView) holder.mCardView.findViewById(R.id.icon);
            if (deliveryStatus == DeliveryStatusEnum.DELIVERED) {
                icon.setImageResource(R.drawable.delivered_arrow);
            } else if (deliveryStatus == DeliveryStatusEnum.PICKED_UP) {
                icon.setImageResource(R.drawable.pickedup_arrow);
            } else if (deliveryStatus == DeliveryStatusEnum.TO_BE_DELIVERED) {
                icon.setImageResource(R.drawable.delivered_arrow);
            } else {
                icon.setImageResource(R.drawable.pickedup_arrow);
            }

            // hide/show origination stop name if no text to be shown
            if (stopTextView.getText().toString().isEmpty()) {
                // The origin label is hidden together with its value, so no label appears without
                // text.
                originLabel.setVisibility(View.GONE);
                stopTextView.setVisibility(View.GONE);
            } else {
                originLabel.setVisibility(View.VISIBLE);
                stopTextView.setVisibility(View.VISIBLE);
            }


            // hide/show stop name & sa name if blank
            if (sortAreaTextView.getText().toString().isEmpty()) {
            	// An empty sort area code hides the current stop label along with it.
            	currentStopLabel.setVisibility(View.GONE);
            	sortAreaTextView.setVisibility(View.GONE);
            } else {
            	currentStopLabel.setVisibility(View.VISIBLE);
            	sortAreaTextView.setVisibility(View.VISIBLE);
            }
        }

        if ((this.context instanceof MdmSwipeViewScanActivity)
                && ((MdmSwipeViewScanActivity)this.context).getTouchModeInSharedPreferences()==1) {

            // last stop
            if (((MdmSwipeViewScanActivity)this.context).isLastStop(currentStop)) {

                // The returned tracking numbers are matched against this item's code by equality,
                // so a card turns gray only if its exact code is in the list.
                List<String> listSelectedPackages = ((MdmSwipeViewScanActivity)this.context).getReconciliationSelectedTrackingNumbers(null);

                // highlight the selected cards in the last stop
                if (listSelectedPackages.contains(mDataset.get(position).getCode())) {
                    ((CardView) holder.mCardView.findViewById(R.id.card_view)).setCardBackgroundColor(Color.GRAY);
                } else {
                    ((CardView) holder.mCardView.findViewById(R.id.card_view)).setCardBackgroundColor(Color.WHITE);
                }

            } else {

                // set card selection state based on delivery state
                if (mDataset.get(position).getIsDelivered() == 1) {
                    // Selected state and gray color move together for delivered items; both are
                    // reset in the else branch because holders are reused.
                    holder.mCardView.findViewById(R.id.card_view).setSelected(true);
                    ((CardView) holder.mCardView.findViewById(R.id.card_view)).setCardBackgroundColor(Color.GRAY);
                } else {
                    holder.mCardView.findViewById(R.id.card_view).setSelected(false);
                    ((CardView) holder.mCardView.findViewById(R.id.card_view)).setCardBackgroundColor(Color.WHITE);
                }
            }

        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Size of the list currently held, which setDataset may have replaced.
        return mDataset.size();
    }

    public void setDataset(List<MdmSortAreaVo> list) {
        // No change notification is sent here, so the caller must notify the adapter for cards to
        // redraw with the new list.
        mDataset = list;
    }
    public List<MdmSortAreaVo> getDataset() {
    	// Returns the held list itself, so changes made through it affect later binds.
    	return mDataset;
    }

    /**
     * Set current stop
     * @param stop
     */
    public void setCurrentStop(String stop) {
        // Takes effect on the next bind only; cards already shown keep their layout until they are
        // rebound.
        currentStop = stop;
    }
}
