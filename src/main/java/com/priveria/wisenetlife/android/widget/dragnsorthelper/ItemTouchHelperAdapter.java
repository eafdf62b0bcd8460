/*
 * Callbacks that let an adapter move an item between positions or dismiss one.
 */
package com.priveria.wisenetlife.android.widget.dragnsorthelper;

public interface ItemTouchHelperAdapter {

    public abstract boolean onItemMove(int fromPosition, int toPosition);

    public abstract void onItemDismiss(int position);
}
