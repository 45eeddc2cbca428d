/*
 * A ScrollView that turns each scroll change into a single event for its listener. onScrollChanged
 * checks the top first, then the bottom, then the direction, so exactly one event type is sent per
 * change.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports how it moves: 1 while the content moves up, -1 while it moves down,
 * 10 on reaching the top and 12 on reaching the bottom, each with the scroll position.
 */
public class ActionScrollView extends ScrollView {

    public interface OnScrollActionListener {
        void onScroll(int type, int value);
    }

    public static final int SCROLL_UP = 1;
    public static final int SCROLL_DOWN = -1;
    public static final int REACH_TOP = 10;
    public static final int REACH_BOTTOM = 12;

    private OnScrollActionListener listener;

    public ActionScrollView(Context context) {
        super(context);
    }

    public ActionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollActionListener(OnScrollActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener the override only lets ScrollView do its own work.
        if (listener == null) {
            return;
        }
        // Checked first, so reaching position 0 reports REACH_TOP even while moving; a negative t
        // from overscroll counts as top too.
        if (t <= 0) {
            listener.onScroll(REACH_TOP, t);
        } else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
            listener.onScroll(REACH_BOTTOM, t);
        } else {
            // A growing t (content moving up) gives SCROLL_UP; an unchanged t falls to
            // SCROLL_DOWN.
            listener.onScroll(t > oldt ? SCROLL_UP : SCROLL_DOWN, t);
        }
    }
}
