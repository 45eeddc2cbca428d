/*
 * Applies a color, size and bold/italic style to a text range through FontStyle.apply. It calls
 * this from both updateMeasureState and updateDrawState, so layout measures the text with the same
 * size and typeface it is drawn with.
 */
package com.welbefen.kit.internal.markdown;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

public class FontSpan extends MetricAffectingSpan implements LeadingMarginSpan {

    private final io.noties.markwon.core.MarkwonTheme markwon;
    private int size;
    private int color;
    private boolean bold;
    private boolean italic;


    public FontSpan(io.noties.markwon.core.MarkwonTheme markwon, int color, int size, boolean bold, boolean italic) {
        this.markwon = markwon;
        this.color = color;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
    }

    /**
     * As a leading-margin span, it draws nothing and reserves no margin, so the paragraph is not
     * indented.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text,
                                  int start, int end, boolean first, Layout layout) {
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint tp) {
        applyStyle(tp);
    }

    /**
     * Measuring and drawing share this path; changing only one of them would let the measured
     * width differ from the drawn text.
     */
    private void applyStyle(@NonNull TextPaint paint) {
        FontStyle.apply(paint, this.color, this.size, this.bold, this.italic);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }
}
