/*
 * Drives page-by-page loading for a RecyclerView laid out by a GridLayoutManager. Each scroll
 * event checks whether the last item is on screen while fewer items are loaded than the total, and
 * if so calls onLoadMore with the next page number. It then ignores further scrolls until the item
 * count grows. Callers must set the total with setTotalEntries, and should call refresh after
 * reloading the list from page one.
 */
package com.priveria.wisenetlife.android.common;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class CustomEndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Starts at 0, so no page is ever requested until setTotalEntries supplies a larger count.
     */
    private int mTotalEntries;
    private boolean mLoading = false;
    private int previousItemCount = 0;
    private int current_page = 1;
    private GridLayoutManager mGridLayoutManager;

    public CustomEndlessScrollListener(GridLayoutManager gridLayoutManager) {
        this.mGridLayoutManager = gridLayoutManager;
    }

    public void setTotalEntries(int totalEntries) {
        mTotalEntries = totalEntries;
    }

    public void refresh() {
        // mLoading is left as it is, so a reset during a pending load still waits for that load's
        // item count change.
        current_page = 1;
        previousItemCount = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mGridLayoutManager.getItemCount();
        int firstVisibleItem = mGridLayoutManager.findFirstVisibleItemPosition();

        // A wait ends once the count has grown by more than one item or has reached the total. For
        // example, going from 20 to 40 items clears it, but growing by a single item short of the
        // total does not.
        if (mLoading) {
            // ignore onScroll when previous request is not finished yet
            // Load하고 증가된 데이터가 들어왔는지 확인
            if (totalItemCount - previousItemCount > 1 || totalItemCount >= mTotalEntries) {
                mLoading = false;
                previousItemCount = totalItemCount;
            }
        } else {
            if(totalItemCount < mTotalEntries) {
                // The last item is on screen when first visible position plus child count reaches
                // the item count. For example, 14 + 6 >= 20 with a total of 50 requests page 2.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount < mTotalEntries)) {
                    current_page += 1;
                    onLoadMore(current_page);
                    mLoading = true;
                    previousItemCount = totalItemCount;
                }
            }
        }
    }
    public abstract void onLoadMore(int page);
}
