/*
 * Callback asking that a drag begin for a given view holder.
 */
package com.jalvovik.mdm.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
