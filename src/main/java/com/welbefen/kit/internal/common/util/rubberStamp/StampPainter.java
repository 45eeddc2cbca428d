/*
 * Turns a StampConfig into a stamped bitmap. paint copies the background, takes the watermark or
 * renders the text through textBitmap, and then follows one of two paths: for TILE it fills the
 * whole canvas with the stamp as a repeating shader, and otherwise it works out one left/top
 * offset from the position and draws the stamp once. Rotation is applied between save and restore,
 * so it turns only the stamp. The painter holds no state, so one instance can serve many configs.
 */
package com.welbefen.kit.internal.common.util.rubberStamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws a stamp (text or picture) onto a copy of the picture and returns the copy; the picture
 * itself is left as it is.
 */
public class StampPainter {

    public StampPainter(Context context) {
    }

    public Bitmap paint(StampConfig config) {
        Bitmap background = config.background;
        if (background == null) {
            return null;
        }
        // ARGB_8888 and mutable so that a Canvas can draw on the copy.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap stamp = config.watermark != null ? config.watermark : textBitmap(config);
        // With no watermark and a blank text the caller still gets an unstamped copy, not null.
        if (stamp == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        int width = result.getWidth();
        int height = result.getHeight();
        if (config.position == RubberStampPosition.TILE) {
            // REPEAT on both axes lets a single drawRect fill any area with copies of the stamp;
            // padding plays no part in TILE.
            paint.setShader(new BitmapShader(stamp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.save();
            canvas.rotate(config.rotation, width / 2f, height / 2f);
            // The rotated canvas must still cover the corners of the picture.
            int diagonal = (int) Math.ceil(Math.hypot(width, height));
            // Example: a 300x400 picture has diagonal 500, so the rectangle runs from -500 to 1000
            // on both axes and still covers every corner at any angle.
            canvas.drawRect(new Rect(-diagonal, -diagonal, 2 * diagonal, 2 * diagonal), paint);
            canvas.restore();
            return result;
        }
        float left;
        float top;
        switch (config.position) {
            case TOP_LEFT:
            case CENTER_LEFT:
            case BOTTOM_LEFT:
            case CUSTOM:
                left = config.paddingX;
                break;
            case TOP_RIGHT:
            case CENTER_RIGHT:
            case BOTTOM_RIGHT:
                // Example: width 300, stamp 100, paddingX 10 gives left 190, so the stamp ends 10
                // px from the right edge.
                left = width - stamp.getWidth() - config.paddingX;
                break;
            default:
                // Centre column, which is also where any other position falls: width 300 and stamp
                // 100 give left 100.
                left = (width - stamp.getWidth()) / 2f;
                break;
        }
        switch (config.position) {
            case TOP_LEFT:
            case TOP_CENTER:
            case TOP_RIGHT:
            case CUSTOM:
                top = config.paddingY;
                break;
            case BOTTOM_LEFT:
            case BOTTOM_CENTER:
            case BOTTOM_RIGHT:
                top = height - stamp.getHeight() - config.paddingY;
                break;
            default:
                top = (height - stamp.getHeight()) / 2f;
                break;
        }
        canvas.save();
        // The pivot is the stamp's centre, so the stamp turns in place instead of swinging around
        // the canvas origin.
        canvas.rotate(config.rotation, left + stamp.getWidth() / 2f, top + stamp.getHeight() / 2f);
        canvas.drawBitmap(stamp, left, top, paint);
        canvas.restore();
        return result;
    }

    /** The text on a transparent bitmap just large enough for it and its shadow. */
    private Bitmap textBitmap(StampConfig config) {
        if (config.text == null || config.text.trim().isEmpty()) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(config.textColor);
        paint.setTextSize(config.textSize);
        if (config.borderRadius > 0) {
            paint.setShadowLayer(config.borderRadius, config.borderDx, config.borderDy, config.borderColor);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Example: radius 3, dx 2, dy -4 gives ceil(3 + 4) = 7 px on every side.
        int extra = (int) Math.ceil(config.borderRadius + Math.max(Math.abs(config.borderDx), Math.abs(config.borderDy)));
        int width = (int) Math.ceil(paint.measureText(config.text)) + 2 * extra;
        // ascent is negative, so descent - ascent is the full line height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * extra;
        // Guards createBitmap, which throws on a size of zero or less.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Putting the baseline at extra - ascent places the top of the tallest glyphs exactly at
        // the margin.
        new Canvas(bitmap).drawText(config.text, extra, extra - metrics.ascent, paint);
        return bitmap;
    }
}
