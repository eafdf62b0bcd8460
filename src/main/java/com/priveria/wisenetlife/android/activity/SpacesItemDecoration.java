/*
 * Adds equal spacing around each RecyclerView item by giving every side space/2 pixels, so
 * neighbouring items are separated by the full space. For example, 16 gives 8 + 8, and because of
 * integer division an odd 15 gives 7 + 7 = 14.
 */
package com.priveria.wisenetlife.android.activity;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanCount;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = space/2;
        outRect.right = space/2;
        outRect.top = space/2;
        outRect.bottom = space/2;
    }
}
