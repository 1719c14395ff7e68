/*
 * Lists a user's stop and route assignments as cards and lets a tap remove one after a yes/no
 * confirmation. The constructor flattens the result object into one list of stops followed by at
 * most one route. Binding picks the icon and texts by each element's runtime type, and both the
 * card and its code label send taps to cardClick. cardClick resolves the code again from the same
 * list and, on yes, hands it to the activity's deleteAssignment.
 */
package com.jalvovik.mdm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmAssignmentActivity;
import com.jalvovik.mdm.fragment.YesNoDialogFragment;
import com.jalvovik.mdm.helper.ItemTouchHelperViewHolder;
import com.jalvovik.mdm.service.vo.MdmGetAssignmentsResultsVo;
import com.jalvovik.mdm.service.vo.MdmRouteVo;
import com.jalvovik.mdm.service.vo.MdmStopVo;

import java.util.ArrayList;
import java.util.List;

public class MdmAssignmentAdapter extends RecyclerView.Adapter<MdmAssignmentAdapter.ViewHolder> {

    /**
     * Mixed list of MdmStopVo and MdmRouteVo; an element of any other type, or null, binds no
     * content and ignores taps.
     */
    private List<Object> mDataSet;
    private final MdmAssignmentActivity activity;
    private boolean isSortArea;

    /**
     * The activity must be an MdmAssignmentActivity, since it is cast here and later used for
     * dialogs and deletion.
     */
    public MdmAssignmentAdapter(Activity activity, MdmGetAssignmentsResultsVo resultsVo) {
        this.activity = (MdmAssignmentActivity) activity;
        mDataSet = new ArrayList<>();
        mDataSet.addAll(resultsVo.getStopAssignments());
        if(resultsVo.getRouteAssignment() != null){
            mDataSet.add(resultsVo.getRouteAssignment());
        }
        isSortArea = false;
        // isSortArea ends false only when the location is non-null and empty; a null or non-empty
        // location sets it true.
        if(resultsVo.getLocation() != null && resultsVo.getLocation().isEmpty()){
            isSortArea = false;
        }else {
            isSortArea = true;
        }
    }

    @Override
    public MdmAssignmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the one assignment_list_item layout, so viewType is not consulted.
        LinearLayout v = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.assignment_list_item, parent, false);
        MdmAssignmentAdapter.ViewHolder vh = new MdmAssignmentAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MdmAssignmentAdapter.ViewHolder viewHolder, final int position) {
        // The element's type decides the content: a stop shows the stop icon with its code and
        // name, a route shows the route icon with its code and desc1.
        Object dataObj = mDataSet.get(position);

        TextView codeTextView = (TextView) viewHolder.cardView.findViewById(R.id.assignmentCodeLabel);
        TextView descTextView = (TextView) viewHolder.cardView.findViewById(R.id.assignmentDescLabel);
        ImageView routeIconImgView = (ImageView) viewHolder.cardView.findViewById(R.id.routeIcon);
        ImageView stopIconImgView = (ImageView) viewHolder.cardView.findViewById(R.id.stopIcon);

        if(dataObj != null){
            if(dataObj instanceof MdmStopVo){
                MdmStopVo stopVo = (MdmStopVo) dataObj;
                routeIconImgView.setVisibility(View.GONE);
                stopIconImgView.setVisibility(View.VISIBLE);
                codeTextView.setText(stopVo.getStopCode());
                descTextView.setText(stopVo.getName());
            }else if(dataObj instanceof MdmRouteVo){
                MdmRouteVo routeVo = (MdmRouteVo) dataObj;
                routeIconImgView.setVisibility(View.VISIBLE);
                stopIconImgView.setVisibility(View.GONE);
                codeTextView.setText(routeVo.getRouteCode());
                descTextView.setText(routeVo.getDesc1());
            }
        }

        // findViewById also matches the view it is called on, so this is the same card the holder
        // already keeps.
        CardView cardView = (CardView) viewHolder.cardView.findViewById(R.id.card_view);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardClick(activity, v, position);
            }
        });
        // The code label gets the same handler, so a tap there also opens the removal prompt.
        codeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cardClick(activity, v, position);
            }
        });
    }

    /**
     * Reads the element at the captured position; if it yields no stop or route code, no dialog is
     * shown.
     */
    private void cardClick(final MdmAssignmentActivity activity, final View v, final int position){
        String currentAssignment = null;
        Object dataObj = mDataSet.get(position);
        if(dataObj != null){
            if(dataObj instanceof MdmStopVo){
                MdmStopVo stopVo = (MdmStopVo) dataObj;
                currentAssignment = stopVo.getStopCode();
            }else if(dataObj instanceof MdmRouteVo){
                MdmRouteVo routeVo = (MdmRouteVo) dataObj;
                currentAssignment = routeVo.getRouteCode();
            }
        }

        if(currentAssignment != null) {
            final String currentAssignmentFinal = currentAssignment;
            YesNoDialogFragment dialogFragment = YesNoDialogFragment.newInstance(activity.getString(R.string.remove_assign_yn), true);
            // processResult returns true for either answer; only a yes triggers deletion.
            dialogFragment.setDialogResult(new YesNoDialogFragment.DialogResult() {
                @Override
                public boolean processResult(boolean delete) {
                    if (delete) {
                        activity.deleteAssignment(currentAssignmentFinal);
                    }
                    return true;
                }
            });
            dialogFragment.show(activity.getFragmentManager(), "yesNoDialog");
        }
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        CardView cardView;
        TextView assignment;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            assignment = (TextView) view.findViewById(R.id.assignmentCodeLabel);
        }

        @Override
        public void onItemSelected() {

        }
        @Override
        public void onItemClear() {

        }
    }
}
