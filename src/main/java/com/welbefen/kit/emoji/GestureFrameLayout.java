/*
 * Lets a listener watch every touch that reaches this frame without taking it. dispatchTouchEvent
 * reports the event first, then passes it on unchanged through the normal FrameLayout dispatch.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that tells a listener of every touch that reaches it, before its children see it; the
 * emoji suggestion popup uses it to hold its auto-close while touched.
 */
public class GestureFrameLayout extends FrameLayout {

    public interface OnTouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    private OnTouchEventListener listener;

    public GestureFrameLayout(Context context) {
        super(context);
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouchEvent(event);
        }
        // The listener returns nothing, so it can never consume or stop an event, and the children
        // still receive everything.
        return super.dispatchTouchEvent(event);
    }
}
