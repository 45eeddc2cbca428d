/*
 * Guards ViewPager's touch handling in two ways: a disabled pager returns false from both touch
 * hooks, and an IllegalArgumentException from the parent's pointer tracking is swallowed and
 * treated as an unhandled event. canScroll asks a PhotoView whether it can still pan, so the pager
 * only takes over a horizontal drag once the picture has nothing left to move.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.internal.common.view.photo.PhotoView;

/**
 * The pager of the full-screen image viewer. A zoomed picture keeps the finger (so it can be
 * moved) until it reaches its edge; a disabled pager doesn't page at all.
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A second finger lifted during a pinch; the pager skips that event.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The same pointer error as in onInterceptTouchEvent; the event is dropped.
            return false;
        }
    }

    @Override
    protected boolean canScroll(android.view.View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof PhotoView) {
            // Mirrors ViewPager's own canScrollHorizontally(-dx) check, but asks the PhotoView
            // about its pan instead.
            return ((PhotoView) v).canPanHorizontally(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
