/*
 * Clips the picture ImageView paints to a rounded rectangle that covers the padded content area.
 * The radius is in pixels and comes from the four-argument constructor or from setCornerRadius.
 * onDraw rebuilds the clip path from the current size and padding on every draw, so a resize or a
 * padding change needs no extra step.
 */
package com.welbefen.kit.internal.common.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
    /**
     * Reused across draws and reset before each use, so drawing allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Every shorter constructor ends here with radius 0, so a view inflated from XML draws
        // unclipped until setCornerRadius sets a positive radius.
        this(context, attrs, defStyleAttr, 0);
    }

    /** A view made in code with its corner radius in pixels. */
    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, float cornerRadius) {
        super(context, attrs, defStyleAttr);
        this.cornerRadius = cornerRadius;
    }

    public void setCornerRadius(float radius) {
        if (cornerRadius != radius) {
            cornerRadius = radius;
            invalidate();
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // The save count lets restoreToCount remove the clip after the picture is drawn, so
        // nothing drawn later on this canvas is clipped.
        int save = canvas.save();
        // Only the output of ImageView.onDraw, the drawable, falls inside the clip. View.draw
        // paints the background before onDraw, so the background keeps square corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
