/*
 * Enumerates the multi-live screen shapes. Each constant fixes a row count, a column count, a
 * total and the layout resource to inflate, all set once by the constructor and only read back
 * through the getters.
 */
package com.priveria.wisenetlife.android.activity.live;

import com.priveria.wisenetlife.android.R;

/**
 * Multi live layout
 */
public enum LayoutType {
    SHAPE_1X1(1, 1, 2, R.layout.view_multilive_1x1),
    SHAPE_2X2(2, 2, 4, R.layout.view_multilive_2x2),
    SHAPE_1X7(2, 4, 8, R.layout.view_multilive_1x7),
    SHAPE_2X4(2, 4, 8, R.layout.view_multilive_2x4),
    SHAPE_3X3(3, 3, 8, R.layout.view_multilive_3x3),
    ;

    private int row;
    private int col;
    private int total;
    /**
     * Layout resource id from R.layout, for example view_multilive_2x2 for SHAPE_2X2.
     */
    private int layout;

    LayoutType(int row, int col, int total, int layout) {
        this.row = row;
        this.col = col;
        this.total = total;
        this.layout = layout;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getTotal() {
        return total;
    }

    public int getLayout() {
        return layout;
    }
}
