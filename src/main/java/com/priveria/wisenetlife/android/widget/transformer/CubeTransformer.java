package com.priveria.wisenetlife.android.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * CubeTransformer made with ViewPager.PageTransformer
 */
public class CubeTransformer implements ViewPager.PageTransformer {

    /**
     * setRotationY - 회전 각도 지정
     * setPivotX, setPivotY - 회전 기준치 지정(Y 는 중앙 0.5)
     * ViewPager animation 실행
     *
     * @param view     재생될 아이템 view
     * @param position ViewPager center position = 0.0f
     */
    @Override
    public void transformPage(View view, float position) {

        // Pages left of center pivot on their right edge and the others on their left edge, so
        // neighbouring pages turn like the faces of a cube.
        view.setPivotX(position < 0.0f ? view.getWidth() : 0.0f);
        view.setPivotY(view.getHeight() * 0.5f);
        // 30 degrees per page of offset, e.g. position -1 gives -30 and 0.5 gives 15.
        view.setRotationY(position * 30.0f);
    }
}
