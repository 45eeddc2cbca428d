/*
 * Keeps the four Markwon props under which a tag handler records a range's font style, plus one
 * static routine that turns those values into paint settings. The private constructor stops the
 * class from being instantiated.
 */
package com.welbefen.kit.internal.markdown;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import io.noties.markwon.Prop;

/**
 * Font style of a tag range (color, size in sp, bold, italic): the props a tag handler stores and
 * the paint setup the font, person and link spans share.
 */
public final class FontStyle {
    public static final Prop<Integer> FONT_SIZE = Prop.of("font-size");
    public static final Prop<Integer> FONT_COLOR = Prop.of("font-color");
    public static final Prop<Boolean> FONT_BOLD = Prop.of("font-bold");
    public static final Prop<Boolean> FONT_ITALIC = Prop.of("font-italic");

    private FontStyle() {
    }

    /**
     * Sets color, a sans-serif typeface in the bold/italic style, and the size taken as sp.
     */
    public static void apply(@NonNull Paint paint, int color, int size, boolean bold, boolean italic) {
        paint.setColor(color);
        // Picks one of four typeface styles: both flags give BOLD_ITALIC, a single flag gives its
        // own style, and neither gives NORMAL.
        int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, style));
        // Resources.getSystem() supplies the display metrics because no context is passed in; a
        // size of 14 becomes 14 sp in pixels for the system's scaled density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, Resources.getSystem().getDisplayMetrics()));
    }
}
