/*
 * An ImageView that rotates 180 degrees about its centre on each click, animating over 500 ms. The
 * next click animates it back to 0. fillAfter keeps the final angle on screen between clicks.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateTriangle180 extends ImageView {

    /**
     * True while the view is shown turned by 180 degrees.
     */
    boolean rotated = false;

    public RotateTriangle180(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // rotateView reads the flag before it is toggled, so the direction follows the
                // current state.
                rotateView(v);
                rotated = !rotated;
            }
        });
    }

    public void rotateView(View v) {

        float pivotX = v.getWidth() / 2f;
        float pivotY = v.getHeight() / 2f;

        RotateAnimation r = null;
        if (rotated) {
            r = new RotateAnimation(180f, 0f, pivotX, pivotY);
        } else {
            r = new RotateAnimation(0f, 180f, pivotX, pivotY);
        }

        r.setDuration(500);
        // Keeps the end angle after the animation, since the view's own rotation property is never
        // changed.
        r.setFillAfter(true);
        v.startAnimation(r);
    }
}
