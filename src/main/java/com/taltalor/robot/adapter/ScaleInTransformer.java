/*
 * Scales each ViewPager page by its offset from the centre and pivots it on the edge nearest the
 * current page.
 */
package com.taltalor.robot.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that shows the current page full size and shrinks the pages beside it, down
 * to 85% one page away.
 */
public class ScaleInTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Linear in |position| up to 1, then held. 0 gives 1.0, 0.5 gives 0.925, and 1 or more
        // gives 0.85.
        float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.min(1, Math.abs(position)));
        // Left pages pivot on their right edge, right pages on their left, and the centred page on
        // its middle. The edge facing the current page therefore stays in place.
        page.setPivotX(position < 0 ? page.getWidth() : position > 0 ? 0 : page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
