/*
 * Turns an at tag into a clickable CustomAtSpan. handle first walks the children of a block tag,
 * then buildSpan reads id, color, size, bold and italic from the tag's attributes, and the span is
 * set over the tag's whole start–end range.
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

public class AtTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull MarkwonVisitor visitor, @NonNull MarkwonHtmlRenderer htmlVisitor, @NonNull HtmlTag tag) {
        // Children are visited before this span is set, so tags nested in a block already carry
        // their own spans when this one covers the full range.
        if (tag.isBlock()) {
            AbstractMarkdownPlugin.visitChildren(visitor, htmlVisitor, tag.getAsBlock());
        }
        Object span = buildSpan(visitor.configuration(), visitor.renderProps(), tag);
        if (span != null) {
            SpannableBuilder.setSpans(visitor.builder(), span, tag.start(), tag.end());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("at");
    }

    @Nullable
    public Object buildSpan(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props, @NonNull HtmlTag tag) {
        final Map<String, String> attributes = tag.attributes();

        String id = attributes.get("id");
        String color = attributes.get("color");
        String size = attributes.get("size");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        int fontSize = parseSize(size);
        // An absent or empty color falls back to the fixed blue before parsing; FontTagHandler
        // passes the raw attribute to parseColor instead.
        int fontColor = parseColor(TextUtils.isEmpty(color) ? "#ff2F7DCD" : color);

        // only numeric ids open the user profile
        String avatarUrl = TextUtils.isEmpty(id) ? "" : TextUtils.isDigitsOnly(id) ? "native://showUser?" + id : "";
        // Only the exact lowercase string true turns a flag on; True, 1 or a missing attribute all
        // give false.
        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold) ? true : false;
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic) ? true : false;

        return new CustomAtSpan(configuration.theme(), avatarUrl, id, fontColor, fontSize, isBold, isItalic, configuration.linkResolver());
    }
}
