package com.priveria.wisenetlife.android.widget.dragnsorthelper;

/**
 * Implemented by view holders that change their look while dragged or swiped; each selected call
 * is followed by a clear call.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    public abstract void onItemSelected();


    /**
     * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    public abstract void onItemClear();
}
