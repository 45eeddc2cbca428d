/*
 * Off-screen annotation layer. Strokes are painted into a lazily created square ARGB bitmap, and
 * onDraw copies that bitmap onto the view at its top-left corner. drawLines replays a map of
 * PenStroke records, drawToBitmap adds a single path built by the caller, clearBitmap wipes the
 * layer, and recycleBitmap releases it. recycleBitmap and onDraw both hold bitmapLock, so onDraw
 * never sees a recycled bitmap. After a recycle, the next drawing call creates a fresh bitmap.
 */
package com.welbefen.kit.meetkit.xylink.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.log.L;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.welbefen.kit.meetkit.xylink.utils.ScreenUtils;

import java.util.Map;

public class DrawView extends View {
    private static final String TAG = "DrawView";

    public DrawView(Context context) {
        super(context);
    }

    private Paint paint;
    private Canvas canvas;
    private Bitmap bitmap;
    private final Object bitmapLock = new Object();

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void clearBitmap() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            this.invalidate();
        }
    }

    private PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public void drawLines(Paint paint, float zoomFactor, Map<String, PenStroke> penStrokeMap) {
        L.i(TAG, "drawLine for config, width:" + getWidth() + ",height:" + getHeight());
        if (bitmap == null) {
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int screenHeight = ScreenUtils.getScreenHeight(getContext());
            int screenSize = Math.max(screenHeight, screenWidth);
            // The side length is the larger screen dimension, so a 1080 by 1920 screen gives a
            // 1920 by 1920 bitmap, which covers the screen in either orientation.
            bitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        for (PenStroke penStroke : penStrokeMap.values()) {

            Path path = new Path();

            // setColor also sets alpha from the color's top byte, and the branches below may
            // override it. The caller's paint keeps whatever color, mode, alpha and width the last
            // stroke set.
            paint.setColor(penStroke.color);

            // A transparent color marks an erasing stroke: CLEAR mode wipes the bitmap pixels
            // under the path instead of painting on them.
            if (penStroke.color == Color.TRANSPARENT) {
                paint.setXfermode(clearMode);
                paint.setAlpha(0);
            } else {
                paint.setXfermode(srcMode);

                // Type 3 forces full opacity and type 18 forces an alpha of 127 out of 255. Any
                // other type keeps the color's own alpha.
                if (penStroke.type == 3) {
                    paint.setAlpha(0xff);
                }

                if (penStroke.type == 18) {
                    paint.setAlpha(127);
                }

            }

            // The type value doubles as the stroke width; for example, type 18 at zoomFactor 1.5
            // gives a 27 px stroke.
            paint.setStrokeWidth(penStroke.type * zoomFactor);


            for (int i = 0; i < penStroke.points.size(); i++) {
                Point p = penStroke.points.get(i);

                // The first point starts the path and each later point adds a straight segment. A
                // stroke with no points yields an empty path.
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            L.i(TAG, "draw line, color:" + penStroke.color + ", width:" + penStroke.type + ", points:" + penStroke.points.size() + ", cid:" + penStroke.id);
            canvas.drawPath(path, paint);
            path.reset();
        }
        invalidate();


    }

    public void drawToBitmap(Paint paint, Path path) {
        if (bitmap == null) {
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int screenHeight = ScreenUtils.getScreenHeight(getContext());
            int screenSize = Math.max(screenHeight, screenWidth);
            bitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        canvas.drawPath(path, paint);
        invalidate();
    }


    public void recycleBitmap() {
        // The lock stops onDraw from running between the recycle and the null assignment.
        // postInvalidate lets this method be called off the UI thread.
        synchronized (bitmapLock) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (bitmapLock) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
    }
}
