/*
 * Sets up ItemTouchHelper for the device list, so rows can be dragged and reordered. Long-press
 * dragging and the swipe gesture are both turned off, so a drag starts only when code calls
 * startDrag. Each drag move goes to the adapter's onItemMove, and each swipe goes to its
 * onItemDismiss. While a row is swiped it fades in step with its horizontal offset, and clearView
 * restores its full opacity. Holders that implement ItemTouchHelperViewHolder are told when they
 * are picked up and when they are released.
 */
package com.priveria.wisenetlife.android.activity.devicelist;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.priveria.wisenetlife.android.widget.dragnsorthelper.ItemTouchHelperAdapter;
import com.priveria.wisenetlife.android.widget.dragnsorthelper.ItemTouchHelperViewHolder;

public class CustomSimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    /**
     * Opacity that clearView restores and that the swipe fade counts down from.
     */
    private final float ALPHA_FULL = 1.0f;

    public CustomSimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag starts only through ItemTouchHelper.startDrag, for example
        // from a drag handle's touch listener.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // The swipe gesture is off, so the swipe flags set for linear layouts apply only to swipes
        // started with startSwipe.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A grid drags in all four directions with no swipe, while a linear list drags vertically
        // and swipes horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT |
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // True is reported even when the adapter leaves the list unchanged, because onItemMove's
        // boolean result is not checked.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // The row fades as it slides out: a 400 px wide row at dX = -100 gets alpha 1 -
            // 100/400 = 0.75, and alpha reaches 0 at full width.
            final float alpha = ALPHA_FULL - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags and idle drawing keep the library's default translation.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is told only on entering a drag or swipe, and the instanceof check also
        // rejects the null holder passed on return to idle.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE&&viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes any swipe fade, so a recycled view is not drawn translucent.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
