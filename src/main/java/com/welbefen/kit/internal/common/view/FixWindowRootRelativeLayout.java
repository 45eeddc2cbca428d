/*
 * RelativeLayout with the same inset handling as FixSystemWindowLayout: before its own inset
 * handling runs, it zeroes the left, top and right system window insets and keeps only the bottom
 * one. This lets content sit behind the status bar while the bottom inset can still pad it. Each
 * dropped side is saved in systemInsets.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

public class FixWindowRootRelativeLayout extends RelativeLayout{
    private int[] systemInsets = new int[4];

    public FixWindowRootRelativeLayout(Context context) {
        super(context);
    }

    public FixWindowRootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixWindowRootRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixWindowRootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Rect path for KitKat and later: left, top and right are zeroed in place, so (0, 72, 0, 144)
     * reaches RelativeLayout as (0, 0, 0, 144). Older releases pass the rect on untouched.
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
        // WindowInsets path for API 20 and later: a replacement carrying only the bottom system
        // inset is handed to super. Below API 20, the insets come back as received.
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
