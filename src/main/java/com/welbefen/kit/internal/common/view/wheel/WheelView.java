/*
 * Draws a list of texts as a scrolling wheel with a fixed selection band and turns touch input
 * into a float position. A drag moves the position directly. On release, a fling or a short
 * OverScroller animation runs, and computeScroll feeds its values back during drawing. onSettled
 * then snaps to the nearest item and tells the listener when the selection changed. setItems
 * resets the position and the selection without telling the listener.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts. The item in the middle band is the selection; dragging or flinging
 * turns the wheel, which then settles on the nearest item and reports it.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    /**
     * Sets the natural height, and so how many items on each side of the middle onDraw draws.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> items = new ArrayList<String>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    /**
     * Obtained on the first touch of a gesture and recycled when the gesture ends.
     */
    private VelocityTracker velocityTracker;
    private OnItemSelectedListener listener;

    private final float itemHeight;
    /** Scroll position in pixels; item i sits in the middle at i * itemHeight. */
    private float position;
    private int selectedIndex;
    private float lastY;
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // The item height follows the text size. Where 16sp is 32px, an item is 76.8px tall and
        // the default height of five items is 384px.
        itemHeight = textSize * 2.4f;
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Replaces the texts and selects {@code selectedIndex} (the first item when it is out of range). */
    public void setItems(List<String> newItems, int selectedIndex) {
        // Stops a running fling or snap, so computeScroll can't overwrite the new position or
        // select an index from the old list.
        scroller.forceFinished(true);
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // The listener is not told of this selection; only a settle that follows touch input
        // reports one.
        this.selectedIndex = selectedIndex < 0 || selectedIndex >= items.size() ? 0 : selectedIndex;
        position = this.selectedIndex * itemHeight;
        invalidate();
    }

    public String getSelectedItem() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an EXACTLY height replaces five item heights. The width is always the spec's size
        // as given.
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines bound the selection band, which is one item tall and centred. They are
        // drawn even when there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        // The draw window is the item at the middle plus three on each side. At a position of 2.5
        // item heights it spans indexes -1 to 6, and the loop below cuts that to the list's range.
        int first = (int) Math.floor(position / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position / itemHeight) + VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on y.
        float baselineOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            // Item i is centred when position equals i * itemHeight, and each later item sits one
            // item height lower.
            float y = centerY + i * itemHeight - position;
            float distance = Math.abs(y - centerY) / itemHeight;
            boolean center = distance < 0.5f;
            // setColor resets the alpha, so the fade has to be applied after it. The fade is 1 -
            // 0.3 per item of distance with a floor of 0.25: one item away gives 178, two items
            // away give 102.
            textPaint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            textPaint.setAlpha((int) (255 * Math.max(0.25f, 1f - distance * 0.3f)));
            canvas.drawText(items.get(i), centerX, y + baselineOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            // Returning false when the list is empty lets the touch reach views behind this one.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling, so the wheel holds still under the finger. Asking the
                // parent not to intercept keeps a scrolling container from taking over the
                // gesture.
                scroller.forceFinished(true);
                lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastY only advances while dragging, so the first drag step covers the whole
                // distance from the down point, touch slop included.
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger down makes dy positive and lowers position, which brings
                    // earlier items to the middle. clamp keeps the wheel between the first and the
                    // last item.
                    position = clamp(position - dy);
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap above or below the middle turns the wheel to the tapped item.
                    int offset = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // Rounding gives each neighbour a band one item tall. A tap 1.2 item heights
                    // below the middle gives offset 1, the next item. A tap inside the band gives
                    // 0, which just settles on the current item.
                    settleTo(selectedIndex + offset);
                } else {
                    // The velocity is in pixels per second. Drags and cancels both end in this
                    // branch, and a slow release snaps to the nearest item.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        // The velocity is negated because position moves against the finger. The
                        // fling stays within 0..maxPosition but can stop between items, which
                        // onSettled corrects.
                        scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, 0, (int) maxPosition());
                        postInvalidateOnAnimation();
                    } else {
                        settleTo(Math.round(position / itemHeight));
                    }
                }
                // The tracker goes back to its pool, and the next ACTION_DOWN obtains a fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            invalidate();
            // On the step where the animation ends, computeScrollOffset still returns true and
            // isFinished turns true, so onSettled runs once per fling or snap.
            if (scroller.isFinished()) {
                onSettled();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private float maxPosition() {
        // This is zero for an empty or one-item list, which pins clamp's result at 0.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(maxPosition(), value));
    }

    private void settleTo(int index) {
        index = Math.max(0, Math.min(items.size() - 1, index));
        int target = (int) (index * itemHeight);
        // Positions are compared as whole pixels because OverScroller works in ints.
        if ((int) position == target) {
            position = target;
            onSettled();
            return;
        }
        // Starts a 200 ms scroll to the truncated target, after which computeScroll calls
        // onSettled. With itemHeight 76.8 and index 2, the target is 153 while the exact slot is
        // 153.6.
        scroller.startScroll(0, (int) position, 0, target - (int) position, 200);
        postInvalidateOnAnimation();
    }

    private void onSettled() {
        int index = Math.max(0, Math.min(items.size() - 1, Math.round(position / itemHeight)));
        // Being more than a pixel off a slot means a fling stopped between items, so another snap
        // starts. The snap's own truncation, 0.6 px in the example above, stays within the pixel,
        // and the line below moves position onto the exact slot.
        if (Math.abs(position - index * itemHeight) > 1) {
            settleTo(index);
            return;
        }
        position = index * itemHeight;
        invalidate();
        // The listener fires only when the settled index differs from the previous selection.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (listener != null) {
                listener.onItemSelected(index, items.get(index));
            }
        }
    }
}
