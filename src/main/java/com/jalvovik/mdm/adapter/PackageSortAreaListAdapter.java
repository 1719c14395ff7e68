/*
 * Binds a list of sort-area name strings to rows of the popup_layout_list_detail layout, each
 * showing one name in its packageSortAreaName text view. The list is held by reference, so a
 * caller that changes it must notify the adapter itself.
 */
package com.jalvovik.mdm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.mdm.R;

import java.util.List;

/**
 * A simple Adapter to produce package sort area list
 */
public class PackageSortAreaListAdapter extends RecyclerView.Adapter<PackageSortAreaListAdapter.MyViewHolder> {

    /**
     * The caller's list, not a copy; the row count and the text both come from it directly.
     */
    private List<String> packageSortAreaList;

    public PackageSortAreaListAdapter(List<String> packageSortAreaList) {
        this.packageSortAreaList = packageSortAreaList;
    }

    @NonNull
    @Override
    public PackageSortAreaListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.popup_layout_list_detail, parent, false);

        return new PackageSortAreaListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageSortAreaListAdapter.MyViewHolder holder, int position) {
        // The position indexes the list directly, so row order matches list order.
        holder.packageSortAreaName.setText(packageSortAreaList.get(position));
    }

    @Override
    public int getItemCount() {
        return packageSortAreaList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView packageSortAreaName;

        public MyViewHolder(View view) {
            super(view);

            packageSortAreaName = (TextView) view.findViewById(R.id.packageSortAreaName);
        }
    }
}
