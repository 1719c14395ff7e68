/*
 * Drives RecyclerView drag-to-reorder for an ItemTouchHelperAdapter. A long press starts a drag
 * and swiping is off. Each move between rows of the same view type is forwarded to the adapter as
 * adapter positions. Drag directions depend on the layout manager: four for grids and vertical
 * only otherwise. Row holders implementing ItemTouchHelperViewHolder are told when a drag starts
 * and, in clearView, when it ends, where opacity is also restored.
 */
package com.jalvovik.mdm.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Opacity that clearView restores on every row after an interaction, and the starting point of
     * the swipe fade.
     */
    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        int dragFlags;

        // GridLayoutManager and its subclasses can reorder sideways, so they also get left and
        // right drags. Any other layout manager, including a null one, only moves vertically, and
        // swipe flags are always 0.
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;;
        }

        // Return the flags wanted.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {

        // Only allow moves between items of the same view type
        if ( source.getItemViewType() != target.getItemViewType() ) {
            // Returning false tells ItemTouchHelper no move happened, so the adapter is left
            // untouched for targets of a different view type.
            return false;
        }

        // Reports the move as done whatever onItemMove returns, so the adapter must move the item
        // itself to keep the list and the helper in step.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // unused - swiping is disabled
    }


    /**
     * This method adjusts the transparency during a swipe action.
     * Note: unused since swipe is disabled - see {@link #isItemViewSwipeEnabled()}.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Example: a 200px wide row at dX -50 gets alpha 1 - 50/200 = 0.75.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float)viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drag and idle drawing fall through to the default translation.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item to change
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Holders not implementing the interface are still dragged, just without the selected
            // callback.
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Resets any opacity lowered by the swipe branch of onChildDraw.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        // Pairs with the onItemSelected call made in onSelectedChanged when the drag began.
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
