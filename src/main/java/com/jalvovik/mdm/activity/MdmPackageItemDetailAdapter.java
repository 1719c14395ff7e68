package com.jalvovik.mdm.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.db.vo.MdmPackageItemVo;

import java.util.List;

/**
 * Binds one card per MdmPackageItemVo. The list is kept by reference, so later changes to it only
 * show after a notify call.
 */
public class MdmPackageItemDetailAdapter extends RecyclerView.Adapter<MdmPackageItemDetailAdapter.ViewHolder> {
	private List<MdmPackageItemVo> mDataset;

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view
	// holder
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mCardView;

		public ViewHolder(LinearLayout v) {
			super(v);
			mCardView = v;
		}
	}

	// Provide a suitable constructor (depends on the kind of dataset)
	public MdmPackageItemDetailAdapter(List<MdmPackageItemVo> myDataset) {
		mDataset = myDataset;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public MdmPackageItemDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.package_item_detail_card_view, parent, false);

		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		TextView itemNumb = (TextView) holder.mCardView.findViewById(R.id.itemNumberTextView);
		holder.mCardView.getContext();
		// Null text fields are shown as empty strings rather than the text "null".
		itemNumb.setText(mDataset.get(position).getItemNumber() != null ? mDataset.get(position).getItemNumber() : "");

		TextView itemDesc = (TextView) holder.mCardView.findViewById(R.id.itemDescriptionTextView);
		itemDesc.setText(mDataset.get(position).getItemDescription() != null ? mDataset.get(position).getItemDescription() : "");

		TextView qty = (TextView) holder.mCardView.findViewById(R.id.itemQuantityTextView);
		// Concatenating with "" turns the value into text. An int passed straight to setText would
		// be taken as a string resource id.
		qty.setText(mDataset.get(position).getItemQuantity() + "");

		TextView uom = (TextView) holder.mCardView.findViewById(R.id.itemUomTextView);
		uom.setText(mDataset.get(position).getItemUom() != null ? mDataset.get(position).getItemUom() : "");

		TextView totalWeightLb = (TextView) holder.mCardView.findViewById(R.id.itemTotalWeightTextView);
		// Same conversion for the weight. For example, 12.5 is shown as "12.5".
		totalWeightLb.setText(mDataset.get(position).getTotalWeightLbs() + "");
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// The dataset must not be null, since its size is read directly.
		return mDataset.size();
	}
}
