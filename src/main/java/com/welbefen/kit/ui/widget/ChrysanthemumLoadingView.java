/*
 * Draws twelve radial strokes whose brightness steps round the circle, and a self-reposting
 * Runnable moves the brightest stroke one place every 80 ms while running is true. start() posts
 * the first tick, stop() and detaching from the window end the loop.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinning "chrysanthemum" of twelve petals that marks a request in progress; start() and
 * stop() turn it.
 */
public class ChrysanthemumLoadingView extends View {
    private static final int PETALS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the brightest petal, always in 0..11 because of the modulo in tick.
     */
    private int step;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checking running lets a tick already queued after stop() end the loop instead of
            // reposting.
            if (running) {
                step = (step + 1) % PETALS;
                invalidate();
                postDelayed(this, 80);
            }
        }
    };

    public ChrysanthemumLoadingView(Context context) {
        this(context, null);
    }

    public ChrysanthemumLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void start() {
        // Guard against posting a second Runnable, which would double the spin speed.
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stop() {
        running = false;
        // Removes a tick already queued so no further invalidate happens.
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the view does not keep reposting itself after leaving the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Before layout the size is 0; nothing is drawn.
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Stroke width is a twelfth of the shorter side, e.g. 48 px gives 4 px.
        paint.setStrokeWidth(size / 12f);
        for (int i = 0; i < PETALS; i++) {
            // Petal distance behind step sets the alpha: 200/12 is 16 in integer math, so the
            // current petal gets 255, the next 239, and the farthest 255 - 11*16 = 79.
            paint.setAlpha(255 - ((i - step + PETALS) % PETALS) * (200 / PETALS));
            canvas.save();
            canvas.rotate(i * 360f / PETALS, cx, cy);
            // Each stroke runs from size/12 inside the outer edge to a quarter of size from the
            // center, rotated into place by the canvas.
            canvas.drawLine(cx, cy - size / 2 + size / 12, cx, cy - size / 4, paint);
            canvas.restore();
        }
    }
}
