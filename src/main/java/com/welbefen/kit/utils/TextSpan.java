/*
 * Span that draws a fixed text in place of the characters it covers. It reports its width from the
 * replacement text, so the layout reserves the right space.
 */
package com.welbefen.kit.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 用指定文本替换原有内容进行绘制的Span
 *
 */

public class TextSpan extends ReplacementSpan {
    private final CharSequence text;

    public TextSpan(CharSequence text) {
        super();
        this.text = text;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Draws on baseline y at x with the span's paint; the covered range start..end is ignored.
        canvas.drawText(this.text, 0, this.text.length(), x, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return (int) paint.measureText(this.text, 0, this.text.length());
    }
}
