package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmStartLoadVehicleActivity;
import com.jalvovik.mdm.helper.ItemTouchHelperAdapter;
import com.jalvovik.mdm.helper.ItemTouchHelperViewHolder;
import com.jalvovik.mdm.service.vo.MdmVehicleLoadVo;

import java.util.Collections;
import java.util.List;

/**
 * Vehicle load tiles. Tiles can be dragged into a new order through ItemTouchHelperAdapter.
 */
public class MdmVehicleLoadAdapter extends RecyclerView.Adapter<MdmVehicleLoadAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private List<MdmVehicleLoadVo> mDataset;
    private Context context;
    private int selectedCardId;

    public MdmVehicleLoadAdapter(Context context, List<MdmVehicleLoadVo> myDataset) {
        this.context = context;
        this.mDataset = myDataset;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public LinearLayout mCardView;
        public ViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }

        @Override
        public void onItemSelected() {
            // Light gray while the tile is being dragged. onItemClear restores colour 0, which is
            // transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MdmVehicleLoadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.truck_load_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final TextView unsortedPackagecount = (TextView) holder.mCardView.findViewById(R.id.unsortedPackageCount);
        final TextView sortAreaCount = (TextView)holder.mCardView.findViewById(R.id.sortAreaCount);
        final TextView truckCode = (TextView)holder.mCardView.findViewById(R.id.truckCode);
        final TextView routeCode = (TextView)holder.mCardView.findViewById(R.id.routeCode);
        // All four values are set directly as text from the value object.
        unsortedPackagecount.setText(mDataset.get(position).getNumberOfUnsortedPackages());
        sortAreaCount.setText(mDataset.get(position).getNumberOfSortAreas());
        truckCode.setText(mDataset.get(position).getVehicleCode());
        routeCode.setText(mDataset.get(position).getRouteCode());

        // Generate view ID above Jelly Bean, otherwise set our own ID
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            holder.mCardView.setId(View.generateViewId());
        } else {
            holder.mCardView.setId(position);
        }

        if (context instanceof MdmStartLoadVehicleActivity) {
            final MdmStartLoadVehicleActivity activity = (MdmStartLoadVehicleActivity)context;
            if (activity != null) {
                // The listener captures the position this card was bound at and passes that item's
                // vehicle and route codes to the activity.
                holder.mCardView.findViewById(R.id.contentLayout).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.setVehicleLoadTileInfo(view, mDataset.get(position).getVehicleCode(), mDataset.get(position).getRouteCode());
                    }
                });
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swap first so the data matches the move. Rebinding both positions refreshes the
        // listeners, which hold the old positions.
        Collections.swap(mDataset, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

}
