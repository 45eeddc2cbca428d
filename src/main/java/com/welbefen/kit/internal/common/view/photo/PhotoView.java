/*
 * Displays a picture through three matrices. A base matrix fits the drawable centred in the view,
 * a supplementary matrix holds the user's zoom and pan, and their product is used for drawing.
 * Gesture detectors feed pinch, double-tap and drag into the supplementary matrix, and every
 * change goes through apply, which recomputes the product and pulls the picture back so no gap
 * shows at an edge. A new frame size rebuilds the base, and a new drawable also resets the zoom.
 */
package com.welbefen.kit.internal.common.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture to the view and lets the user pinch to zoom (1x to 4x),
 * double-tap to zoom in or back, and drag a zoomed picture. Taps and long presses still reach the
 * view's click listeners.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Forced to MATRIX through super, because this class's own setScaleType ignores every
        // later request.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // The 1.01 threshold tolerates float error in the scale, so a picture back at
                // about 1x counts as unzoomed.
                if (scale > 1.01f) {
                    // Resetting the supplementary matrix returns to the fitted picture; otherwise
                    // the picture doubles around the tapped point.
                    suppMatrix.reset();
                    apply();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1.01f) {
                    // distanceX is the previous position minus the current one, so negating it
                    // moves the picture with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view scales its picture itself.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null only while ImageView's constructor calls this method, before this class's fields
        // are initialised.
        if (suppMatrix == null) {
            return;
        }
        suppMatrix.reset();
        updateBase();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBase();
        }
        return changed;
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Whether a zoomed picture can still move sideways (negative dx: towards its left edge). */
    public boolean canPanHorizontally(int dx) {
        // A fitted picture never pans. The one-pixel margins keep float rounding at an edge from
        // counting as room to pan.
        if (getScale() <= 1.01f || getDrawable() == null) {
            return false;
        }
        RectF r = displayRect();
        return dx < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }

    private RectF displayRect() {
        Drawable d = getDrawable();
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    private void updateBase() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a measured view or a positive intrinsic size there is nothing to
        // fit; the base stays identity and apply still runs.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            apply();
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting zoom to the range 1 to 4 and applies only the ratio needed. For
        // example, at 3x a factor of 2 aims for 6, which is clamped to 4, so postScale gets 4 / 3
        // about the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    /** Keeps the picture on screen: centred when smaller than the view, edge to edge when larger. */
    private void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        if (getDrawable() != null) {
            RectF r = displayRect();
            float dx = 0;
            float dy = 0;
            // For example, a view 1080 wide showing the picture 800 wide at left 0 shifts it by
            // (1080 - 800) / 2 - 0 = 140 to centre it. A picture 2000 wide whose left edge sits at
            // 50 moves by -50 to close the gap.
            if (r.width() <= getWidth()) {
                dx = (getWidth() - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < getWidth()) {
                dx = getWidth() - r.right;
            }
            if (r.height() <= getHeight()) {
                dy = (getHeight() - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < getHeight()) {
                dy = getHeight() - r.bottom;
            }
            if (dx != 0 || dy != 0) {
                // The correction is folded into the supplementary matrix, so later gestures start
                // from the corrected position.
                suppMatrix.postTranslate(dx, dy);
                drawMatrix.set(baseMatrix);
                drawMatrix.postConcat(suppMatrix);
            }
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps and long presses are reported by the gesture detector, so the ImageView's own
        // click handling is not run as well.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getScale() > 1.01f && getParent() != null) {
            // While the picture is zoomed, the parent is kept from intercepting only while the
            // picture can still move one way or the other; once an edge is reached, the parent may
            // take the drag.
            getParent().requestDisallowInterceptTouchEvent(canPanHorizontally(-1) || canPanHorizontally(1));
        }
        return true;
    }
}
