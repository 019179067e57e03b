package com.cynono.kenyacalendar.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The page leaving to the left slides away as usual; the page beneath it stays in place, fading in
 * and growing from three quarters of its size. Pages off screen are hidden.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // position is -1 for the page just off the left edge, 0 in the middle, 1 off the right edge.
        if(position <= -1 || position >= 1) {
            page.setAlpha(0);
        }
        else if(position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        }
        else {
            page.setAlpha(1 - position);
            // cancel the pager's own slide, so that the page stays beneath the leaving one
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
