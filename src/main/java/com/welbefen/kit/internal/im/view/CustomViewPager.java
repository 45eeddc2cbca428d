/*
 * A ViewPager that adds nothing beyond its two constructors, which pass the context and the layout
 * attributes straight to ViewPager.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the read-receipt screen (read / unread tabs).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
