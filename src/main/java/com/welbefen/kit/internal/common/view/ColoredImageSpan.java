/*
 * An ImageSpan that paints a solid color behind its drawable and centers the drawable on the text
 * line. getSize fits the line height to the drawable, and draw fills the line's full height with
 * the background color.
 */
package com.welbefen.kit.internal.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class ColoredImageSpan extends ImageSpan{

    /**
     * 0 is fully transparent, so no background shows until a color is set.
     */
    private int backgroundColor = 0;

    public ColoredImageSpan(Drawable drawable, String source) {
        super(drawable, source);
    }
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        getDrawable().invalidateSelf();
    }
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        Drawable drawable = getDrawable();
        canvas.save();
        // Centers the drawable on the middle of the glyph box. For example, y 100, ascent -40 and
        // descent 10 give a center of 85, so a 30 px tall drawable gets transY 70.
        int transY = ((fm.descent + y + y + fm.ascent) / 2) - drawable.getBounds().bottom / 2;

        int color = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRect(x, top, x + drawable.getBounds().right, bottom, paint);
        canvas.translate(x, transY);
        // The paint color is restored before the drawable is drawn, so later text keeps its own
        // color.
        paint.setColor(color);
        drawable.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Ascent and descent together span the drawable height. For example, font height 40
            // and drawable height 60 give top 20 and bottom 40, so ascent is -40 and descent is
            // 20.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }
}
