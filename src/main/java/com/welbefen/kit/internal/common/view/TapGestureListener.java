/*
 * Decides what a tap on a span-bearing text view does, using the coordinates, view, text and event
 * stored by its GestureMovementMethod. A quick second tap marks a double tap, which blocks
 * confirmed-tap handling. Otherwise the tap is mapped to a character offset and runs the clickable
 * span there, or on a plain area runs the view's stored click listener.
 */
package com.welbefen.kit.internal.common.view;

import android.text.Layout;
import android.text.Selection;
import android.text.style.ClickableSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final GestureMovementMethod parent;

    TapGestureListener(GestureMovementMethod _parent) {
        super();
        parent = _parent;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Claiming double taps makes the detector report them as handled, so the movement method
        // skips scrolling for them.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (parent.doubleTapped) {
            return false;
        }
        int top = parent.textView.getTotalPaddingTop();
        int left = parent.textView.getTotalPaddingLeft();
        // Padding is removed and scroll added so the point is in layout coordinates; for example,
        // a touch at x=40 with 16 px of left padding and 10 px of horizontal scroll maps to 34.
        parent.touchX -= left;
        parent.touchY -= top;

        int myScrollY = parent.textView.getScrollY();
        int myScrollX = parent.textView.getScrollX();
        parent.touchX += myScrollX;
        parent.touchY += myScrollY;

        Layout layout = parent.textView.getLayout();
        int line = layout.getLineForVertical(parent.touchY);
        int off = layout.getOffsetForHorizontal(line, parent.touchX);

        ClickableSpan[] link = parent.spannable.getSpans(off, off, ClickableSpan.class);

        if (link.length != 0) {
            if (parent.event.getAction() == MotionEvent.ACTION_UP) {
                link[0].onClick(parent.textView);
            } else if (parent.event.getAction() == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(parent.spannable, parent.spannable.getSpanStart(link[0]),
                        parent.spannable.getSpanEnd(link[0]));
            }
            return true;
        } else if(parent.event.getAction() == MotionEvent.ACTION_UP) {
            if((((SpannableTextView)parent.textView).getOnClickListener()) != null ) {
                // A pending stopClick, left by a long press or context menu, swallows exactly one
                // plain click.
                if(SpannableTextView.stopClick) {
                    SpannableTextView.stopClick = false;
                } else {
                    ((SpannableTextView)parent.textView).getOnClickListener().onClick(parent.textView);
                }
            }
        }
        Selection.removeSelection(parent.spannable);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        long now = System.currentTimeMillis();
        // Taps more than 500 ms apart reset the flag; a tap within 500 ms of the previous one sets
        // it.
        if (now - parent.lastTapTime > 500L) {
            parent.doubleTapped = false;
        } else {
            parent.doubleTapped = true;
        }
        parent.lastTapTime = now;
        return true;
    }
}
