/*
 * Callbacks through which a list adapter applies drag moves and dismissals by position.
 */
package com.jalvovik.mdm.helper;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
