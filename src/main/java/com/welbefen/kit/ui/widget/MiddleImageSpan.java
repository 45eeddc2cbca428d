/*
 * Draws an inline image centred on the middle between the text's ascent and descent, while its
 * size and line metrics still come from ImageSpan.
 */
package com.welbefen.kit.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image in a line of text, centred on the text's height rather than sitting on its baseline.
 */
public class MiddleImageSpan extends ImageSpan {

    public MiddleImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // With baseline y at 100, ascent -28 and descent 8, the middle is at 90, so a 20 px tall
        // image is drawn from 80.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
