/*
 * A draggable floating icon that is added to the WindowManager with layout params passed in
 * through setParams. A move of more than 3 px moves the whole window by updating those params. A
 * press released within 300 ms is a tap: it notifies FloatServiceHolder and starts XyCallActivity
 * in a new task.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;

public class FloatLayout extends FrameLayout {
    private final WindowManager windowManager;
    private final ImageView iconView;
    private float downX;
    private float downY;
    private boolean clicked;
    private long upTime;
    private long downTime;
    private WindowManager.LayoutParams layoutParams;
    private Context context;


    public FloatLayout(Context context) {
        this(context, null);
        this.context=context;

    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The layout is inflated into this FrameLayout itself, so the icon can be looked up as a
        // child straight after.
        LayoutInflater.from(context).inflate(R.layout.float_littlemonk_layout, this);
        iconView = findViewById(R.id.float_id);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            // The press point is kept in view-local coordinates; a drag later subtracts it from
            // the raw screen point to place the window.
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // 按下不超过300毫秒视为点击
                if (upTime - downTime > 300) {
                    clicked = false;
                } else {
                    clicked = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Movement of 3 px or less is ignored, and either axis passing that limit is
                // enough. This stops small jitter during a tap from moving the window.
                if (Math.abs(downX - moveX) > 3 || Math.abs(downY - moveY) > 3) {
                    // Example: a press 40 px into the view, then dragged to raw x 500, puts the
                    // window's x at 460, so the finger stays over the same spot of the icon.
                    // setParams must have been called before the first drag.
                    layoutParams.x = (int) (x - downX);
                    layoutParams.y = (int) (y - downY);
                    windowManager.updateViewLayout(this, layoutParams);
                    // Returning false here skips the tap check below for this move event.
                    return false;
                }
                break;
        }
        // clicked is set to true only by an ACTION_UP within 300 ms of the press. It is reset here
        // so that later events do not open the call screen again.
        if (clicked) {
            clicked = false;
            FloatServiceHolder.getInstance().onFloatClick(context);
            Intent intent = new Intent(context, XyCallActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }


}
