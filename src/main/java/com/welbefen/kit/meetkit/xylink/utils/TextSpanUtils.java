/*
 * Builds a SpannableString that sets off the first match of a substring with a color span and
 * optional bold and underline spans.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Text with a part of it set off.
 */
public final class TextSpanUtils {

    private TextSpanUtils() {
    }

    /**
     * {@code text} with the first occurrence of {@code part} in {@code color}, bold and/or
     * underlined as asked. A part that doesn't occur leaves the text plain.
     */
    public static SpannableString createColoredText(String text, String part, int color, boolean bold, boolean underline) {
        SpannableString s = new SpannableString(text);
        // A null part gives -1 here, so the next check returns before part.isEmpty could be called
        // on null.
        int start = part == null ? -1 : text.indexOf(part);
        // An empty part matches at index 0 but would make a zero-length span, so it is rejected as
        // well.
        if (start < 0 || part.isEmpty()) {
            return s;
        }
        // The end is exclusive: for text "Join now" and part "now", start is 5 and end is 8.
        int end = start + part.length();
        s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (underline) {
            s.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
