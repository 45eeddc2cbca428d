/*
 * Routes touches on a link-bearing text view through a GestureDetector before ordinary scrolling,
 * so taps on clickable spans and plain taps can be told apart from double taps. The tap listener
 * works on the fields here: each touch stores its coordinates, view, text and the event itself,
 * and the listener reads them back when a tap is confirmed. The owning view builds a fresh
 * instance each time its text is set.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

class GestureMovementMethod extends ScrollingMovementMethod {
    final Context context;
    final GestureDetector gestureDetector;
    /**
     * Set by the tap listener when two single taps land within 500 ms; while it is true, confirmed
     * taps are ignored.
     */
    boolean doubleTapped = false;
    long lastTapTime = 0;
    MotionEvent event;
    int touchX = 0;
    int touchY = 0;
    final SpannableTextView owner;
    Spannable spannable;
    TextView textView;

    GestureMovementMethod(final SpannableTextView _owner, Context _context) {
        super();
        owner = _owner;
        context = _context;
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        if ((direction & View.FOCUS_DOWN) != 0) {
            if (widget.getLayout() == null) {
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        // Stored before the detector runs; the tap listener shifts these values in place into
        // layout coordinates.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        boolean doubleTapDetected = gestureDetector.onTouchEvent(event);

        this.textView = widget;
        this.spannable = spannable;
        this.event = event;

        // Any event the detector reports as handled, including double taps, skips the scrolling
        // logic.
        if (doubleTapDetected) {
            return true;
        }

        return super.onTouchEvent(widget, spannable, event);

    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

}
