/*
 * Displays a drawable through three matrices. baseMatrix fits the picture, centered, inside the
 * padded view; suppMatrix holds the user's zoom and pan on top of that fit; drawMatrix is their
 * product, which apply() sets on the view. Touches go both to a scale detector for pinches and to
 * a gesture detector for taps, double taps and drags, and every zoom or pan changes only
 * suppMatrix before calling apply(). Zoom stays between 1 and MAX_SCALE, and returning to 1 resets
 * suppMatrix so the fitted position comes back exactly.
 */
package com.welbefen.kit.meetkit.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that fits the view and can be zoomed (pinch, or double tap between 1x and 3x) and
 * moved while zoomed. A single tap is told to the {@link OnViewTapListener}.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with setImageMatrix, which apply() relies on.
        super.setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Anything above 1, with a small margin for rounding, goes back to 1; otherwise
                // the zoom goes to 3x around the tapped point. For example, at 1.0 the factor is 3
                // / 1 = 3.
                float target = getScale() > 1.01f ? 1f : MAX_SCALE;
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                // Zooming out would otherwise keep the pan offset, so the matrix is cleared back
                // to the plain fit.
                if (target == 1f) {
                    suppMatrix.reset();
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging only pans while zoomed in. dx and dy are how far the finger moved since
                // the last call, so the picture moves by their negatives and follows the finger.
                if (getScale() > 1.01f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float next = getScale() * factor;
                // The factor is clamped so that the result lands exactly on a bound. At 2.5 with a
                // pinch factor of 1.5, next is 3.75, so the factor becomes 3 / 2.5 = 1.2.
                if (next < 1f) {
                    factor = 1f / getScale();
                } else if (next > MAX_SCALE) {
                    factor = MAX_SCALE / getScale();
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Reaching 1 or less also drops the pan, as the double tap does.
                if (next <= 1f) {
                    suppMatrix.reset();
                }
                apply();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /** The zoom now, 1 when the picture just fits. */
    public float getScale() {
        // Reads only suppMatrix, so the fitting scale is left out. Every zoom step is uniform, so
        // the x scale stands for both axes.
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor can call this before this class's field initializers run,
        // while suppMatrix is still null; nothing below can work at that point.
        if (suppMatrix == null) {
            return;
        }
        // A new picture always starts unzoomed.
        suppMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or for drawables with no intrinsic size, there is nothing to fit; the
        // next size change or new picture tries again.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // CENTER scales uniformly to fit inside and centers the result. For example, 2000x1000 in
        // a 1000x1000 view scales by 0.5 and leaves 250 px above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies the user's zoom after the fit, so gesture focus points are in view
        // coordinates.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        // While zoomed, the parent is told not to intercept, so drags pan the picture instead of
        // moving the container.
        if (getScale() > 1.01f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
