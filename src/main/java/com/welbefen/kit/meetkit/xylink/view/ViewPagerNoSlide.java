/*
 * A ViewPager that never takes touch events, so a swipe cannot change the page, and that jumps to
 * a requested page without the scrolling animation.
 */
package com.welbefen.kit.meetkit.xylink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager that turns only when told to (its tabs), never by a swipe.
 */
public class ViewPagerNoSlide extends ViewPager {

    public ViewPagerNoSlide(Context context) {
        super(context);
    }

    public ViewPagerNoSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets touches pass through to the page content instead of starting a
        // drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
