/*
 * Custom View that shows a single subtitle strip on a transparent background. addCommand creates a
 * TextDanmaku on first use and hands each new command to it, replacing the one shown before. A
 * state field (showing, hidden or idle) gates drawing. Only while showing does onDraw paint the
 * renderer and invalidate again, which forms the per-frame loop that moves the scroll. suspend and
 * restore save and later reapply visibility and state around a temporary hide.
 */
package com.welbefen.kit.meetkit.xylink.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class DanmakuView extends View {
    public static final String TAG = "DanmakuView";

    private static final int STATE_SHOWING = 1;
    private static final int STATE_HIDDEN = 2;
    private static final int STATE_IDLE = 3;

    private static final String KEY_VISIBILITY = "danmaku_visibility";
    private static final String KEY_STATUS = "danmaku_status";

    private Danmaku renderer;
    /**
     * Starts idle, so nothing is painted until show() runs, even after commands have arrived.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Filled by suspend and emptied by restore or clear.
     */
    private Bundle savedState = null;


    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuView(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        setTransparentBackground();
    }

    /**
     * Throws unless start < end, start lies in [0, 1) and end lies in [0, 1]. For example, 0.2 and
     * 0.8 pass, while 0.5 and 0.5 throw.
     */
    private void checkYOffsets(float startYOffset, float endYOffset) {
        if (startYOffset >= endYOffset) {
            throw new IllegalArgumentException("start_Y_offset must < end_Y_offset");
        }
        if (startYOffset < 0 || startYOffset >= 1 || endYOffset < 0 ||
                endYOffset > 1) {
            throw new IllegalArgumentException("start_Y_offset " +
                    "and end_Y_offset " +
                    "must between 0 and 1)");
        }
    }

    private void setTransparentBackground() {
        setBackgroundColor(Color.TRANSPARENT);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Drops the renderer, so the next addCommand builds a fresh one sized to the current view.
     */
    public void clear() {
        state = STATE_IDLE;
        renderer = null;

        savedState = null;

        invalidate();
    }

    public void hide() {
        state = STATE_HIDDEN;
        invalidate();
        if (DanmakuView.this.getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    /**
     * Acts only while VISIBLE, so the saved visibility is always VISIBLE. A second call does
     * nothing because the view is already GONE, so the first snapshot survives.
     */
    public void suspend() {
        if (DanmakuView.this.getVisibility() == VISIBLE) {
            if (savedState == null) {
                savedState = new Bundle();
            }
            savedState.putInt(KEY_VISIBILITY, getVisibility());
            savedState.putInt(KEY_STATUS, state);
            setVisibility(GONE);
            state = STATE_HIDDEN;
            invalidate();
        }
    }

    /**
     * return the current state of the view
     *
     * @return true if the view is hidden otherwise false
     */
    public boolean isHidden() {
        return STATE_HIDDEN == state;
    }

    public void show() {
        state = STATE_SHOWING;
        invalidate();
        if (DanmakuView.this.getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing without an earlier suspend. Otherwise it reapplies the snapshot once and then
     * discards it.
     */
    public void restore() {
        if (savedState != null) {
            setVisibility(savedState.getInt(KEY_VISIBILITY));
            state = savedState.getInt(KEY_STATUS);
            savedState = null;
            invalidate();
        }
    }

    /**
     * If the view has not been laid out yet, the renderer starts at 0 by 0, and onSizeChanged
     * supplies the real size later.
     */
    public void addCommand(DanmakuCommand command) {
        if (renderer == null) {
            renderer = new TextDanmaku(getContext());
            renderer.setSize(getWidth(), getHeight());
        }
        renderer.setCommand(command);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating on every showing frame advances the scroll once per frame. Renderer
        // exceptions are printed and swallowed, so the loop keeps running.
        if (state == STATE_SHOWING) {
            try {
                canvas.drawColor(Color.TRANSPARENT);
                if (renderer != null) {
                    renderer.draw(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            invalidate();
        } else {
            // CLEAR mode wipes any pixels left from the last showing frame.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        String message = "onMeasure, width : " + getWidth() + ", height : " + getHeight();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String message = "onSizeChanged, w : " + w + ", h : " + h + ", oldw : " + oldw + ", oldh : " + oldh;
        // Resizing rebuilds the layout, which also restarts the scroll from the right edge.
        if (renderer != null) {
            renderer.setSize(w, h);
        }

    }

    public void setStartYOffset(float startYOffset, float endYOffset) {
        checkYOffsets(startYOffset, endYOffset);
    }
}
