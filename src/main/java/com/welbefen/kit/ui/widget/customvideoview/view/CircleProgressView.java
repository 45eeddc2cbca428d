/*
 * Draws a progress ring in the largest square centred in the view: a faint full circle, a white
 * arc from the top for the value setmCurrent stores, and the percentage as centred text.
 */
package com.welbefen.kit.ui.widget.customvideoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the download progress (0-100), with the percentage inside.
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mCurrent;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setmCurrent(int current) {
        // Clamps to 0-100 and redraws, so 130 shows 100% and -5 shows 0%.
        mCurrent = Math.max(0, Math.min(100, current));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        // The oval is inset a full stroke from the square, which leaves the ring a half-stroke
        // margin. A 120 px view gives a 10 px stroke and an oval from 10 to 110.
        oval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
                (getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
        ringPaint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent, so 25 draws a
        // clockwise quarter.
        canvas.drawArc(oval, -90, 360f * mCurrent / 100, false, ringPaint);
        textPaint.setTextSize(size / 4);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifts the baseline by half of ascent plus descent, so the middle of the text sits at
        // the view's centre.
        canvas.drawText(mCurrent + "%", getWidth() / 2f, getHeight() / 2f - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
