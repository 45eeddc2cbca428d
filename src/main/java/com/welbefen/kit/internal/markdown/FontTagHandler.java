/*
 * Turns a font tag into a FontSpan. handle visits a block tag's children first, then buildFontSpan
 * parses color, size, bold and italic from the attributes, and the span is set over the tag's
 * start–end range. Unlike the avatar and user-name handlers, no span factory or render props are
 * involved.
 */
package com.welbefen.kit.internal.markdown;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;


import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;

import unnamed.AbstractMarkdownPlugin;

public class FontTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull MarkwonVisitor htmlVisitor, @NonNull MarkwonHtmlRenderer visitor, @NonNull HtmlTag tag) {
        // Nested tags get their spans before this one is laid over the whole range.
        if (tag.isBlock()) {
            AbstractMarkdownPlugin.visitChildren(htmlVisitor, visitor, tag.getAsBlock());
        }
        Object span = buildFontSpan(htmlVisitor.configuration(), htmlVisitor.renderProps(), tag);
        if (span != null) {
            SpannableBuilder.setSpans(htmlVisitor.builder(), span, tag.start(), tag.end());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("font");
    }

    @Nullable
    public Object buildFontSpan(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props, @NonNull HtmlTag tag) {
        final Map<String, String> attributes = tag.attributes();
        String color = attributes.get("color");
        String size = attributes.get("size");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        int fontSize = parseSize(size);
        int fontColor = parseColor(color);
        // Only the exact string true enables a flag; a missing or empty attribute, or any other
        // spelling, gives false.
        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold);
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic);

        io.noties.markwon.core.MarkwonTheme theme = configuration.theme();
        // Always returns a span, so handle always styles the range.
        return new FontSpan(theme, fontColor, fontSize, isBold, isItalic);
    }
}
