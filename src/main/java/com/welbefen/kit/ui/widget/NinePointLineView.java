/*
 * Turns touches into an ordered list of pad indices and draws it. onTouchEvent adds each circle
 * the finger enters, and onDraw paints the links, a line to the finger and the lit circles.
 * Lifting the finger turns the list into a digit string for the hosting gesture password screen.
 * The pattern stays drawn after lifting until finishDraw or the next touch clears it.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3 x 3 gesture-password pad. Dragging links the points it passes; on lifting the finger the
 * pattern (the points' numbers 1-9 in order, e.g. "1235") goes to the gesture password screen.
 * finishDraw clears the pad for the next try.
 */
public class NinePointLineView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pad indices 0-8 in the order they were reached, each at most once.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    /**
     * -1 means there is no finger position to draw toward.
     */
    private float touchX = -1;
    private float touchY = -1;
    private boolean drawing;

    public NinePointLineView(Context context) {
        super(context);
        circlePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Cells use the smaller side, so the grid is square and anchored at the top left. A 300 x 360
     * view gives 100 px cells, which puts index 4 at (150, 150) with a 25 px radius.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (index % 3) * cell() + cell() / 2;
    }

    private float centerY(int index) {
        return (index / 3) * cell() + cell() / 2;
    }

    private float radius() {
        return cell() / 4;
    }

    /**
     * Returns the first circle whose radius holds the point, or -1 between circles. Only circles
     * that a reported touch point lands in are counted.
     */
    private int hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius() * radius()) {
                return i;
            }
        }
        return -1;
    }

    /** Clears the drawn pattern. */
    public void finishDraw() {
        selected.clear();
        drawing = false;
        touchX = touchY = -1;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern, then falls into the move case so the
                // point under the finger is tested too.
                finishDraw();
                drawing = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    int index = hit(x, y);
                    if (index >= 0 && !selected.contains(index)) {
                        selected.add(index);
                    }
                    touchX = x;
                    touchY = y;
                    invalidate();
                }
                // Consuming the down event is what keeps the moves and the up coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                touchX = touchY = -1;
                invalidate();
                if (!selected.isEmpty() && getContext() instanceof GesturePasswordActivity) {
                    StringBuilder pwd = new StringBuilder();
                    for (int index : selected) {
                        // Digits are index + 1, so indices 0, 1, 2, 4 give "1235".
                        pwd.append(index + 1);
                    }
                    ((GesturePasswordActivity) getContext()).handlePasswordInput(pwd.toString());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishDraw();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int theme = MXThemeSkinPreferenceUtil.getThemeColor(getContext());
        // Strokes scale with the cell but never drop below 2 px, and links are twice as thick as
        // the rings.
        float stroke = Math.max(2f, cell() / 40);
        circlePaint.setStrokeWidth(stroke);
        linePaint.setStrokeWidth(stroke * 2);
        linePaint.setColor(theme);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (drawing && !selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            circlePaint.setColor(on ? theme : Color.LTGRAY);
            // The style is set each time because the filled dot below leaves the paint on FILL.
            circlePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), radius(), circlePaint);
            if (on) {
                circlePaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3, circlePaint);
            }
        }
    }
}
