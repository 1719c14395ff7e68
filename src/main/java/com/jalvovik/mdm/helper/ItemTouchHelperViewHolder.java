/*
 * Hooks a row's view holder receives when a drag starts and ends.
 */
package com.jalvovik.mdm.helper;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
