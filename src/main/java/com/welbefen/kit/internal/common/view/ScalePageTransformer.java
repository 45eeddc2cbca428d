package com.welbefen.kit.internal.common.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    /**
     * Pages off to the side are squashed vertically to 90.4% of their height. Alpha always stays
     * at 1.
     */
    private static final float MIN_SCALE = 0.904f;

    private static final float MAX_SCALE = 1.0f;


    @Override
    public void transformPage(View page, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MAX_SCALE);

        } else if (position == 0) { // [0]
            page.setScaleY(MAX_SCALE);
            page.setAlpha(MAX_SCALE);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            // The multiplier is 0, so this always comes out as 1.0.
            float alphaFactor = MAX_SCALE + (1 - Math.abs(position)) * 0.0f;

            page.setScaleY(scaleFactor);
            page.setAlpha(alphaFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setScaleY(MIN_SCALE);
            page.setAlpha(MAX_SCALE);
        }
    }

}
