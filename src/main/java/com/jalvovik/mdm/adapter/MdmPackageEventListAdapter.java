package com.jalvovik.mdm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.vo.MdmEventLogVo;
import com.jalvovik.mdm.util.MdmDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * RecyclerView list of package events showing tracking number, stop, sort area and time.
 */
public class MdmPackageEventListAdapter extends RecyclerView.Adapter<MdmPackageEventListAdapter.ViewHolder> {

    private ArrayList<MdmEventLogVo> mDataset;

    // Provide a reference to the views for each data child
    // Complex data items may need more than one view per child, and
    // you provide access to all the views for a data child in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout mCardView;
        public ViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    // Provide a constructor to pass reference to child arrays
    public MdmPackageEventListAdapter(ArrayList<MdmEventLogVo> myDataset) {
        // The caller's list is held by reference, so later changes to it show after a notify call.
        mDataset = myDataset;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MdmPackageEventListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_event_card_view, parent, false);

        MdmPackageEventListAdapter.ViewHolder vh = new MdmPackageEventListAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MdmPackageEventListAdapter.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.mCardView.findViewById(R.id.trackingNumberLabel);
        textView.setText(mDataset.get(position).getEventTrackingNumber());
        TextView stopTextView = (TextView) holder.mCardView.findViewById(R.id.stopTextView);
        stopTextView.setText(mDataset.get(position).getEventStop());
        TextView sortAreaTextView = (TextView) holder.mCardView.findViewById(R.id.sortAreaTextView);
        sortAreaTextView.setText(mDataset.get(position).getSortAreaCode());
        LinearLayout sortAreaLayout = (LinearLayout) holder.mCardView.findViewById(R.id.linearLayout5);
        // getSortAreaCode must not be null here. An empty code hides the whole sort-area row.
        if(mDataset.get(position).getSortAreaCode().isEmpty()){
            sortAreaLayout.setVisibility(View.GONE);
        } else {
            sortAreaLayout.setVisibility(View.VISIBLE);
        }
        TextView timeTextView = (TextView) holder.mCardView.findViewById(R.id.eventTimeTextView);
        // Same date-time format as MdmPackageEventArrayAdapter.
        final String dateTimePattern = MdmDataUtil.getDateTimeFormatPattern("yyyy-MM-dd");
        SimpleDateFormat df = new SimpleDateFormat(dateTimePattern.concat(" h:mm:ss aa"));
        String currentTime = df.format(mDataset.get(position).getEventDateTime());
        timeTextView.setText(currentTime);
    }

    // Return the size of your child (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
