/*
 * Overlay drawn above the scanner's camera preview; it recomputes a centered frame on every draw
 * and shades the four strips around it.
 */
package com.welbefen.kit.internal.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CameraManager;

/**
 * Dims the camera preview outside the frame the code must be held in, and draws that frame.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, forces the short barcode frame even if the camera manager is not in barcode mode.
     */
    private boolean barCode;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBarCode(boolean barCode) {
        this.barCode = barCode;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        int width = getWidth();
        int height = getHeight();
        // The frame width is three quarters of the shorter side; for example, a 1080×1920 view
        // gives 810, with a frame 270 high for barcodes and 810 high otherwise.
        int side = Math.min(width, height) * 3 / 4;
        int frameHeight = barCode || (manager != null && manager.isBarcodeMode()) ? side / 3 : side;
        // Centered in both directions: for 1080×1920 with the square frame, it spans 135 to 945
        // across and 555 to 1365 down.
        Rect frame = new Rect((width - side) / 2, (height - frameHeight) / 2, (width + side) / 2, (height + frameHeight) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four rectangles cover the top, left, right and bottom strips, leaving the frame itself
        // undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }
}
