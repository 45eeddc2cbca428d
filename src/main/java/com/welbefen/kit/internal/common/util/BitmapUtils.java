/*
 * Converts between drawables, bitmaps and Base64 PNG text, cuts rounded corners and makes ids for
 * to-do boxes. All methods are static and share no state.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions of the rich text editor and the avatar spans.
 */
public class BitmapUtils {
    /**
     * Bit flags for toRoundCorner, combined with |; for example, CORNER_TOP_LEFT |
     * CORNER_BOTTOM_RIGHT is 9.
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    /** A fresh id for a to-do check box in the editor. */
    public static String createTodoId() {
        // Millisecond time plus a random number from 0 to 9999, so two ids made in the same
        // millisecond can still match.
        return "todo_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap, not a copy, so recycling the result affects
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and the max with 1 turns that into a 1-pixel
        // side rather than a failure.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable passed in, which stays sized w by h afterwards.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** PNG data in Base64 (no line breaks). */
    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The bitmap with the corners named in {@code corners} (CORNER_* flags; 15 is all) rounded. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius, int corners) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Paints the mask: a rounded rectangle over the whole bitmap. Corners not in the flags are
        // then patched square; with corners 5, only the two right corners get patches.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Square off the corners that stay sharp.
        if ((corners & CORNER_TOP_LEFT) == 0) canvas.drawRect(0, 0, radius, radius, paint);
        if ((corners & CORNER_TOP_RIGHT) == 0) canvas.drawRect(w - radius, 0, w, radius, paint);
        if ((corners & CORNER_BOTTOM_LEFT) == 0) canvas.drawRect(0, h - radius, radius, h, paint);
        if ((corners & CORNER_BOTTOM_RIGHT) == 0) canvas.drawRect(w - radius, h - radius, w, h, paint);
        // SRC_IN keeps the source pixels only where the mask was painted, so the rounded corners
        // come out transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
