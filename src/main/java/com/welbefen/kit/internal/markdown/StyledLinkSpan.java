/*
 * Extends Markwon's LinkSpan so a link keeps LinkSpan's click handling but takes its color, size
 * and weight from values fixed at construction.
 */
package com.welbefen.kit.internal.markdown;

import android.content.Context;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import io.noties.markwon.LinkResolver;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.LinkSpan;

/**
 * A link span drawn in its own font style (color, size in sp, bold, italic) instead of the
 * theme's link style; a tap goes to the resolver as in LinkSpan.
 */
public class StyledLinkSpan extends LinkSpan {
    private final int color;
    private final int size;
    private final boolean bold;
    private final boolean italic;

    public StyledLinkSpan(@NonNull MarkwonTheme theme, @NonNull String link, int color, int size, boolean bold, boolean italic, @NonNull LinkResolver resolver) {
        super(theme, link, resolver);
        this.color = color;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
    }

    /**
     * Convenience form that builds a fresh MarkwonTheme from the context and delegates to the
     * theme constructor.
     */
    public StyledLinkSpan(@NonNull Context context, @NonNull String link, int color, int size, boolean bold, boolean italic, @NonNull LinkResolver resolver) {
        this(MarkwonTheme.create(context), link, color, size, bold, italic, resolver);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // LinkSpan's draw state is applied first and then overwritten by FontStyle.apply, so the
        // stored color, typeface and size win over the theme's. Any setting FontStyle leaves alone
        // stays as LinkSpan set it. Swapping these two calls would let the theme's link style win.
        super.updateDrawState(ds);
        FontStyle.apply(ds, color, size, bold, italic);
    }
}
