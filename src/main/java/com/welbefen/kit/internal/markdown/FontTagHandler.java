package com.welbefen.kit.internal.markdown;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import unnamed.AbstractMarkdownPlugin;
import unnamed.Configuration2;
import unnamed.MarkdownConfig;
import unnamed.Node;
import unnamed.RenderContext;
import unnamed.RenderVisitor;
import unnamed.SpanUtils2;

/**
 * Styles a font range with color, size, bold and italic; unlike the avatar and user-name tags
 * there is no id and no width-based shrinking.
 */
public class FontTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull RenderContext htmlVisitor, @NonNull RenderVisitor visitor, @NonNull Node tag) {
        if (tag.isSelfClosing()) {
            AbstractMarkdownPlugin.visitChildren(htmlVisitor, visitor, tag.getContainer());
        }
        Object span = buildFontSpan(htmlVisitor.configuration(), htmlVisitor.renderProps(), tag);
        if (span != null) {
            SpanUtils2.setSpans(htmlVisitor.builder(), span, tag.start(), tag.getEnd());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("font");
    }

    @Nullable
    public Object buildFontSpan(@NonNull Configuration2 configuration, @NonNull MarkdownConfig props, @NonNull Node tag) {
        final Map<String, String> attributes = tag.getAttributes();
        String color = attributes.get("color");
        String size = attributes.get("size");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        int fontSize = parseSize(size);
        int fontColor = parseColor(color);
        // Only the exact lowercase "true" enables bold or italic.
        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold);
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic);

        io.noties.markwon.core.MarkwonTheme theme = configuration.theme();
        // FontSpan takes color before size, the reverse of AvatarSpan's argument order.
        return new FontSpan(theme, fontColor, fontSize, isBold, isItalic);
    }
}
