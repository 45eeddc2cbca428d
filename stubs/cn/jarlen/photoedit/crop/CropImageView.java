// Stand-in for the photoedit library (cn.jarlen, not served by any registry): shows a picture with a crop frame the user drags; getCroppedImage returns the framed part.
package cn.jarlen.photoedit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Bitmap cornerBitmap;
    private int guidelines = 1;
    private boolean fixedAspectRatio;
    /** Where the bitmap is drawn, and the crop frame, both in view coordinates. */
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setCropOverlayCornerBitmap(Bitmap corner) {
        cornerBitmap = corner;
        invalidate();
    }

    /** 0 draws no guidelines, any other value draws the rule-of-thirds lines. */
    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** With a fixed ratio the frame has the library's default ratio, 1:1, and resizing keeps it. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        layoutImage();
        invalidate();
    }

    /** Rotates the picture by the given degrees and frames it anew, as layoutImage does. */
    public void d(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        layoutImage();
        invalidate();
    }

    /** The part of the picture inside the frame, at the picture's own resolution; null without a picture. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return bitmap;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view, centred, and frames all of it (with a fixed ratio, its centred square). */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        cropRect.set(imageRect);
        if (fixedAspectRatio) {
            float side = Math.min(w, h);
            cropRect.inset((w - side) / 2f, (h - side) / 2f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, paint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, paint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f);
        canvas.drawRect(cropRect, paint);
        if (guidelines != 0) {
            paint.setStrokeWidth(1f);
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3f;
                float y = cropRect.top + cropRect.height() * i / 3f;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, paint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, paint);
            }
        }
        if (cornerBitmap != null) {
            float[] corners = corners();
            for (int i = 0; i < 4; i++) {
                canvas.drawBitmap(cornerBitmap, corners[i * 2] - cornerBitmap.getWidth() / 2f,
                        corners[i * 2 + 1] - cornerBitmap.getHeight() / 2f, null);
            }
        }
    }

    /** The frame corners: top-left, top-right, bottom-left, bottom-right. */
    private float[] corners() {
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.left, cropRect.bottom, cropRect.right, cropRect.bottom};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = -1;
                float touch = 24 * getResources().getDisplayMetrics().density;
                float[] corners = corners();
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(corners[i * 2] - x) < touch && Math.abs(corners[i * 2 + 1] - y) < touch) {
                        dragCorner = i;
                    }
                }
                dragging = dragCorner >= 0 || cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                if (dragCorner >= 0) {
                    moveCorner(x, y);
                } else {
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragging = false;
                dragCorner = -1;
                return true;
        }
    }

    private void moveCorner(float x, float y) {
        float min = 32 * getResources().getDisplayMetrics().density;
        float ratio = cropRect.width() / Math.max(1f, cropRect.height());
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        boolean leftSide = dragCorner == 0 || dragCorner == 2;
        boolean topSide = dragCorner == 0 || dragCorner == 1;
        if (leftSide) {
            cropRect.left = Math.min(x, cropRect.right - min);
        } else {
            cropRect.right = Math.max(x, cropRect.left + min);
        }
        if (fixedAspectRatio) {
            float height = cropRect.width() / ratio;
            if (topSide) {
                cropRect.top = Math.max(imageRect.top, cropRect.bottom - height);
            } else {
                cropRect.bottom = Math.min(imageRect.bottom, cropRect.top + height);
            }
        } else if (topSide) {
            cropRect.top = Math.min(y, cropRect.bottom - min);
        } else {
            cropRect.bottom = Math.max(y, cropRect.top + min);
        }
    }
}
