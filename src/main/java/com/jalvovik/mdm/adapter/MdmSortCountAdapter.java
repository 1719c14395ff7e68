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
import com.jalvovik.mdm.activity.MdmStartSortActivity;
import com.jalvovik.mdm.helper.ItemTouchHelperAdapter;
import com.jalvovik.mdm.helper.ItemTouchHelperViewHolder;
import com.jalvovik.mdm.service.vo.MdmSortCountDataVo;

import java.util.List;

/**
 * Sort location and sort area tiles. Tiles can be dragged into a new order through
 * ItemTouchHelperAdapter.
 */
public class MdmSortCountAdapter extends RecyclerView.Adapter<MdmSortCountAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private List<MdmSortCountDataVo> mDataset;
    private Context context;
    private int selectedCardId;

    public MdmSortCountAdapter(Context context, List<MdmSortCountDataVo> myDataset) {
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
    public MdmSortCountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sort_activity_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final TextView packagecount = (TextView) holder.mCardView.findViewById(R.id.packageCount);
        final TextView sortAreaCount = (TextView)holder.mCardView.findViewById(R.id.sortAreaCount);
        final TextView sortLocationCode = (TextView)holder.mCardView.findViewById(R.id.sortLocationCode);
        final TextView sortLocationAssignment = (TextView)holder.mCardView.findViewById(R.id.sortLocationAssignment);
        // The counts arrive as strings and are set directly as text.
        packagecount.setText(mDataset.get(position).getNumberOfPackages());
        sortAreaCount.setText(mDataset.get(position).getNumberOfSortAreas());
        // The sort location code is preferred, with the sort area code as fallback. If both are
        // blank, the text is cleared.
        if (mDataset.get(position).getSortLocationCode() != null && !mDataset.get(position).getSortLocationCode().isEmpty()) {
            sortLocationCode.setText(mDataset.get(position).getSortLocationCode());
        } else if (mDataset.get(position).getSortAreaCode() != null && !mDataset.get(position).getSortAreaCode().isEmpty()) {
            sortLocationCode.setText(mDataset.get(position).getSortAreaCode());
        } else {
            sortLocationCode.setText("");
        }

        StringBuilder sb = new StringBuilder();
        String temp = new String();
        // Joins assignments with ", " and skips entries equal to "anyType{}" in any case. For
        // example, ["A", "anyType{}", "B"] gives "A, B".
        for(String str: mDataset.get(position).getAssignments()) {
        	// check if Assignment is not anyType{} before adding to the Text field.
            if (!str.equalsIgnoreCase("anyType{}")) {
            	if (sb.length() == 0) {
            		temp = str;
            	} else {
            		temp = ", "+str;
            	}
            	sb.append(temp);
            }
        }
        sortLocationAssignment.setText(sb.toString());

        LinearLayout linearLayoutPackages = (LinearLayout)holder.mCardView.findViewById(R.id.linearLayoutPackages);
        LinearLayout linearLayoutSortAreas = (LinearLayout)holder.mCardView.findViewById(R.id.linearLayoutSortAreas);
        //Change UI for sort location and sort area
        if(Boolean.parseBoolean(mDataset.get(position).getIsStopLocation().toString())) {
            linearLayoutPackages.setBackgroundResource(R.drawable.sort_tile_border_packages_dotted);
            linearLayoutSortAreas.setBackgroundResource(R.drawable.sort_tile_border_sortareas_dotted);
            linearLayoutSortAreas.setVisibility(View.VISIBLE);
        }
        if(Boolean.parseBoolean(mDataset.get(position).getIsSortArea().toString())) {
            linearLayoutPackages.setBackgroundResource(R.drawable.sort_tile_border_packages_solid);
            linearLayoutSortAreas.setBackgroundResource(R.drawable.sort_tile_border_sortareas_solid);
            if (mDataset.get(position).getNumberOfSortAreas() != null && !mDataset.get(position).getNumberOfSortAreas().isEmpty()
                    && !mDataset.get(position).getNumberOfSortAreas().equalsIgnoreCase("anyType{}")) {
                // A negative count hides the sort area box. An empty count, which ksoap2 gives as
                // "anyType{}", leaves the box as it is.
                if(Integer.parseInt(mDataset.get(position).getNumberOfSortAreas()) < 0) {
                    linearLayoutSortAreas.setVisibility(View.GONE);
                } else {
                    linearLayoutSortAreas.setVisibility(View.VISIBLE);
                }
            }
        }

        // Generate view ID above Jelly Bean, otherwise set our own ID
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            holder.mCardView.setId(View.generateViewId());
        } else {
            holder.mCardView.setId(position);
        }

        if (context instanceof MdmStartSortActivity) {
            final MdmStartSortActivity activity = (MdmStartSortActivity)context;
            if (activity != null) {
                // The listener reads the card's current adapter position. Codes are chosen with
                // the same preference order as the display above.
                holder.mCardView.findViewById(R.id.contentLayout).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (mDataset.get(currentPosition).getSortLocationCode() != null && !mDataset.get(currentPosition).getSortLocationCode().isEmpty()) {
                            activity.setStartSortTileInfo(view, mDataset.get(currentPosition).getSortLocationCode(), mDataset.get(currentPosition).getAssignments().toString());
                        } else if (mDataset.get(currentPosition).getSortAreaCode() != null && !mDataset.get(currentPosition).getSortAreaCode().isEmpty()) {
                            activity.setStartSortTileInfo(view, mDataset.get(currentPosition).getSortAreaCode(), mDataset.get(currentPosition).getAssignments().toString());
                        }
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
        // Move the item first so the data matches the move. The listeners read the current
        // adapter position, so no rebind is needed.
        mDataset.add(toPosition, mDataset.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

}
