/*
 * RelativeLayout that removes the left, top and right system window insets before its own inset
 * handling and passes on only the bottom one. Content can then reach under the status bar, while
 * the bottom inset can still become padding. Both inset paths save the sides they drop in
 * systemInsets before zeroing them.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public  class FixSystemWindowLayout extends RelativeLayout {

    private int[] systemInsets = new int[4];

    public FixSystemWindowLayout(Context context) {
        super(context);
    }

    public FixSystemWindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSystemWindowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixSystemWindowLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * On KitKat and later, insets of (0, 72, 0, 144) reach the super call as (0, 0, 0, 144), so
     * with fitsSystemWindows on, the only padding applied is 144 at the bottom. Before KitKat the
     * rect passes through unchanged.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemInsets[0] = insets.left;
            systemInsets[1] = insets.top;
            systemInsets[2] = insets.right;

            insets.left = 0;
            insets.top = 0;
            insets.right = 0;

            return super.fitSystemWindows(insets);

        } else {
            return super.fitSystemWindows(insets);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // On API 20 and later, super receives insets whose left, top and right system values are
        // replaced with 0 and whose bottom is kept. Below that, the insets are returned as
        // received without calling super.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            systemInsets[0] = insets.getSystemWindowInsetLeft();
            systemInsets[1] = insets.getSystemWindowInsetTop();
            systemInsets[2] = insets.getSystemWindowInsetRight();


            insets = insets.replaceSystemWindowInsets(
                    0,
                    0,
                    0,
                    insets.getSystemWindowInsetBottom());

            return super.onApplyWindowInsets(insets);

        } else {
            return insets;
        }
    }
}
