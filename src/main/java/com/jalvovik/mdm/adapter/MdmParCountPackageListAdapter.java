/*
 * Shows the par-count items recorded for the current stop as cards with a label and quantity, and
 * ties them to the input fields of MdmSwipeViewScanActivity, which the context must be. Tapping a
 * card loads that item's label and stored count into the activity's edit fields. A long press or
 * the remove button asks for confirmation and deletes the item for the activity's current stop. It
 * then reloads all records and pushes the new list to both the activity and this adapter.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmSwipeViewScanActivity;
import com.jalvovik.mdm.db.MdmParCountDao;
import com.jalvovik.mdm.db.vo.MdmParCountVo;
import com.jalvovik.mdm.fragment.WarningDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class MdmParCountPackageListAdapter extends RecyclerView.Adapter<MdmParCountPackageListAdapter.ViewHolder>{

    /**
     * Cast to MdmSwipeViewScanActivity in every handler, so any other context fails with a cast
     * error at the first tap.
     */
    private Context context;
    /**
     * Replaced as a whole by setDataset after each deletion; the adapter never edits it in place.
     */
    private List<MdmParCountVo> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout mCardView;

        public ViewHolder(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    public MdmParCountPackageListAdapter(Context context, List<MdmParCountVo> parCountVoList) {
        this.context = context;
        this.mDataset = parCountVoList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MdmParCountPackageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.par_count_list, parent, false);

        // These listeners are attached once per created view and read the label from the card's
        // text at tap time, so they follow whatever row the recycled view currently shows.
        CardView cardView = (CardView) v.findViewById(R.id.card_view);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            TextView itemTextView = (TextView) v.findViewById(R.id.cardItemTextView);
            MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) context;
            String itemLabel = itemTextView.getText().toString();

            MdmParCountDao parCountDao = new MdmParCountDao(activity.getApplicationContext());
            parCountDao.open();
            // The stored count for this item at the activity's current stop, read fresh from the
            // database rather than from the displayed text.
            String qTy = parCountDao.getInventoryCount(activity.currentStop, itemLabel);

            EditText itemLabelTextView;
            itemLabelTextView = (EditText) activity.findViewById(R.id.itemLabelEditText);
            itemLabelTextView.setText(itemLabel);
            EditText qTyEditText = (EditText) activity.findViewById(R.id.qtyEditText);
            qTyEditText.setText(qTy);
            // The field is looked up again before focusing; selecting all of its text lets a newly
            // typed quantity replace the old one directly.
            qTyEditText = (EditText) activity.findViewById(R.id.qtyEditText);
            qTyEditText.requestFocus();
            qTyEditText = (EditText) activity.findViewById(R.id.qtyEditText);
            qTyEditText.selectAll();
            // Forces the soft keyboard open so the quantity can be typed right away.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY); }
        });

        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) context;
                WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(activity.getString(R.string.delete_item));
                dialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
                    @Override
                    public void processResult(boolean delete) {
                        if (delete) {
                            MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) context;
                            TextView itemTextView = (TextView) v.findViewById(R.id.cardItemTextView);
                            String itemLabel = itemTextView.getText().toString();
                            MdmParCountDao parCountDB = new MdmParCountDao(activity.getApplicationContext());
                            parCountDB.open();
                            // Delete, reload and rebind run in this order so the database, the
                            // activity's list and the adapter agree before the redraw.
                            parCountDB.delete(activity.currentStop,itemLabel);
                            ArrayList<MdmParCountVo> items = parCountDB.getAllRecords(activity.currentStop);
                            activity.setParCountVoList(items);
                            setDataset(items);
                            // A full refresh, since the position of the deleted row is not tracked
                            // here.
                            notifyDataSetChanged();
                        }
                    }
                });
                dialogFragment.show(activity.getFragmentManager(), "warningDialog");
                return true;
            }
        });
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        TextView textView = (TextView) holder.mCardView.findViewById(R.id.cardItemTextView);
        textView.setText(mDataset.get(position).getItemLabel());
        TextView qTyTextview = (TextView) holder.mCardView.findViewById(R.id.cardQtyTextView);
        qTyTextview.setText(mDataset.get(position).getInventoryCount());

        ImageView removeButton = (ImageView) holder.mCardView.findViewById(R.id.removeButton);
        // Unlike the card listeners, this one is set on every bind and takes the label from
        // mDataset at the bound position instead of from the card's text.
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) context;
                WarningDialogFragment dialogFragment = WarningDialogFragment.newInstance(activity.getString(R.string.delete_item));
                dialogFragment.setDialogResult(new WarningDialogFragment.DialogResult() {
                    @Override
                    public void processResult(boolean delete) {
                        if (delete) {
                            MdmSwipeViewScanActivity activity = (MdmSwipeViewScanActivity) context;
                            String itemLabel = mDataset.get(position).getItemLabel();
                            MdmParCountDao parCountDB = new MdmParCountDao(activity.getApplicationContext());
                            parCountDB.open();
                            parCountDB.delete(activity.currentStop,itemLabel);
                            ArrayList<MdmParCountVo> items = parCountDB.getAllRecords(activity.currentStop);
                            activity.setParCountVoList(items);
                            setDataset(items);
                            notifyDataSetChanged();
                        }
                    }
                });
                dialogFragment.show(activity.getFragmentManager(), "warningDialog");
            }
        });
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as both delete
     * handlers do.
     */
    public void setDataset(List<MdmParCountVo> dataset){
        this.mDataset = dataset;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
