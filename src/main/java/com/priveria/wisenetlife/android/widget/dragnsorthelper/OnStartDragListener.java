package com.priveria.wisenetlife.android.widget.dragnsorthelper;

import android.support.v7.widget.RecyclerView;

/**
 * Lets a view holder ask its owner to start a drag of that holder.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The holder of the view to drag.
     */
    public abstract void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
