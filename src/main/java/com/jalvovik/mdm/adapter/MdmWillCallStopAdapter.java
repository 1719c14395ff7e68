/*
 * Lists will-call stops as cards showing the stop name, stop code and will-call package count,
 * with a text filter over the stop fields. The adapter keeps two lists. stopList is the full
 * source and is only read. stopListFiltered is what getItemCount and onBindViewHolder use. The
 * filter builds matches in performFiltering, which runs off the UI thread, and swaps the shown
 * list in publishResults on the UI thread before refreshing all rows. Tapping a card while touch
 * mode is 1 or 2 passes the card's trimmed stop code to the activity's onStopCardClick. The
 * constructor requires the context to be an MdmStartWillCallActivity.
 */
package com.jalvovik.mdm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmStartWillCallActivity;
import com.jalvovik.mdm.db.vo.MdmWillCallStopVo;

import java.util.ArrayList;
import java.util.List;

public class MdmWillCallStopAdapter extends RecyclerView.Adapter<MdmWillCallStopAdapter.ViewHolder> implements Filterable {
    private final MdmStartWillCallActivity activity;
    /**
     * The source for every filter pass; an empty query shows this list itself.
     */
    private List<MdmWillCallStopVo> stopList;
    /**
     * Starts as the same reference as stopList and is replaced by each published filter result.
     */
    private List<MdmWillCallStopVo> stopListFiltered;
    private final MdmWillCallPackageAdapterListener listener;
    private View cardItemView = null;

    public List<MdmWillCallStopVo> getStopListFiltered() {
        return stopListFiltered;
    }

    public MdmWillCallStopAdapter(Context context, List<MdmWillCallStopVo> stopList, MdmWillCallPackageAdapterListener listener) {
        // The cast requires the context to be an MdmStartWillCallActivity; any other context
        // throws here.
        this.activity = (MdmStartWillCallActivity)context;
        this.stopList = stopList;
        this.stopListFiltered = stopList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.will_call_stop_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(layout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index the filtered list, so after filtering, position 0 is the first match,
        // not the first stop.
        MdmWillCallStopVo stopVo = stopListFiltered.get(position);
        holder.txtStopName.setText(stopVo.getAddressName());
        holder.txtStopCode.setText((stopVo.getStopCode()));
        // String.valueOf turns the count into text. An int passed straight to setText would be
        // taken as a string resource id.
        holder.txtToBeDeliveredPackageCount.setText(String.valueOf(stopVo.getWillCallPkgCount()));
    }

    @Override
    public int getItemCount() {
        // A null filtered list counts as zero rows instead of throwing.
        return stopListFiltered==null?0:stopListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, but every instance reads stopList and writes
        // stopListFiltered on this adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<MdmWillCallStopVo> result;

                // An empty query restores the full list by reference, with no copying.
                if (charString.isEmpty()) {
                    result = stopList;
                } else {
                    List<MdmWillCallStopVo> filteredList = new ArrayList<MdmWillCallStopVo>();
                    // A row is added once if any of the fourteen fields contains the query, and
                    // null fields are skipped. Field text is uppercased but the query is not. For
                    // example, "MAIN" matches an address "12 Main St", while "main" matches no
                    // field text that contains letters.
                    for (MdmWillCallStopVo row : stopList) {

                        // filter value against addressName, stopCode, contact, address1, address2, address3, city, stateCode, zip postal code, country code, phone, fax, email and description
                        if (((row.getAddressName() != null) && (row.getAddressName().toUpperCase().contains(charString))) ||
                            ((row.getStopCode() != null) && (row.getStopCode().toUpperCase().contains(charString))) ||
                            ((row.getContact() != null) && (row.getContact().toUpperCase().contains(charString))) ||
                            ((row.getAddress1() != null) && (row.getAddress1().toUpperCase().contains(charString))) ||
                            ((row.getAddress2() != null) && (row.getAddress2().toUpperCase().contains(charString))) ||
                            ((row.getAddress3() != null) && (row.getAddress3().toUpperCase().contains(charString))) ||
                            ((row.getCity() != null) && (row.getCity().toUpperCase().contains(charString))) ||
                            ((row.getStateProvinceCode() != null) && (row.getStateProvinceCode().toUpperCase().contains(charString))) ||
                            ((row.getZipPostalCode() != null) && (row.getZipPostalCode().toUpperCase().contains(charString))) ||
                            ((row.getCountryCode() != null) && (row.getCountryCode().toUpperCase().contains(charString))) ||
                            ((row.getPhone() != null) && (row.getPhone().toUpperCase().contains(charString))) ||
                            ((row.getFax() != null) && (row.getFax().toUpperCase().contains(charString))) ||
                            ((row.getEmail() != null) && (row.getEmail().toUpperCase().contains(charString))) ||
                            ((row.getDescription() != null) && (row.getDescription().toUpperCase().contains(charString)))) {
                                filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                // The filtered list is only stored in publishResults, on the UI thread.
                FilterResults filterResults = new FilterResults();
                // Only values is filled; publishResults does not use count.
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, so replacing the shown list and refreshing every row
                // cannot race with binding.
                stopListFiltered = (ArrayList<MdmWillCallStopVo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.

    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView txtToBeDeliveredPackageCount;
        TextView txtStopName;
        TextView txtStopCode;
        
        public ViewHolder(View view) {
            super(view);
            // Overwritten by each new holder, so the field always refers to the most recently
            // created row view.
            cardItemView = view;

            cardView = view.findViewById(R.id.card_view);
            txtToBeDeliveredPackageCount= view.findViewById(R.id.toDeliverPackageCountTextView);
            txtStopName = view.findViewById(R.id.stopName);
            txtStopCode = view.findViewById(R.id.stopCode);
            cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Modes 1 and 2 both enable the tap; the preference is read twice, and any
                        // other value ignores the click.
                        if((activity.getTouchModeInSharedPreferences()== 1) || (activity.getTouchModeInSharedPreferences() == 2)) {
                            // The stop code is read from the bound text at click time and trimmed,
                            // so it follows whichever stop this recycled holder now shows.
                            String stopCode = txtStopCode.getText().toString().trim();
                            activity.onStopCardClick(stopCode);
                        }
                    }
            });

        }
    }

    public interface MdmWillCallPackageAdapterListener {
        void onStopSelected(MdmWillCallStopVo contact);
    }

}
