package com.welbefen.kit.internal.markdown;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import unnamed.AbstractMarkdownPlugin;
import unnamed.AvatarNode;
import unnamed.Configuration2;
import unnamed.LinkRenderer;
import unnamed.MarkdownConfig;
import unnamed.Node;
import unnamed.RenderContext;
import unnamed.RenderVisitor;
import unnamed.SpanUtils2;

/**
 * Renders an avatar tag by storing its attributes in props and handing them to the renderer
 * registered for AvatarNode.
 */
public class AvatarTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull RenderContext htmlVisitor, @NonNull RenderVisitor visitor, @NonNull Node tag) {
        if (tag.isSelfClosing()) {
            AbstractMarkdownPlugin.visitChildren(htmlVisitor, visitor, tag.getContainer());
        }
        Object span = buildAvatarSpan(htmlVisitor.configuration(), htmlVisitor.renderProps(), tag);
        if (span != null) {
            SpanUtils2.setSpans(htmlVisitor.builder(), span, tag.start(), tag.getEnd());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("avatar");
    }

    @Nullable
    public Object buildAvatarSpan(@NonNull Configuration2 configuration, @NonNull MarkdownConfig props, @NonNull Node tag) {
        final Map<String, String> attributes = tag.getAttributes();

        String id = attributes.get("id");
        String size = attributes.get("size");
        String color = attributes.get("color");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        final LinkRenderer renderer = configuration.spansFactory().get(AvatarNode.class);
        // With no renderer registered for AvatarNode there is no span, and handle leaves the range
        // unstyled.
        if (null == renderer) {
            return null;
        }

        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold) ? true : false;
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic) ? true : false;

        int right = configuration.theme().u();
        // A zero from the theme falls back to 228dp converted to pixels.
        if (right == 0) {
            right = WindowUtils.dip2px(ContextProvider.getContext(), 228f);
        }
        int fontSize = parseSize(size);
        // shrink the font when the avatar would exceed 65% of the available width
        int maxWidth = (int) (right * 0.65);
        // Same formula AvatarSpan uses for its edge, so the two must change together. E.g. width
        // 456px gives maxWidth 296; size 40 gives 330 > 296, so the edge becomes 216 and fontSize
        // 36, whose edge of 290 fits.
        int avatarSize = (fontSize - 15) * 10 + 80;
        if (avatarSize > maxWidth) {
            avatarSize = maxWidth - 80;
            fontSize = avatarSize / 10 + 15;
        }

        int fontColor = parseColor(color);

        String avatarUrl = TextUtils.isEmpty(id) ? "" : TextUtils.isDigitsOnly(id) ? "native://showUser?" + id : "";
        // All six keys are written before getSpans because the factory reads them back from these
        // props with require; props is reused, so each tag overwrites the previous tag's values.
        PersonSpanKeys.AVATAR_DESTINATION.set(props, avatarUrl);
        PersonSpanKeys.ID.set(props, id);
        PersonSpanKeys.FONT_SIZE.set(props, fontSize);
        PersonSpanKeys.FONT_COLOR.set(props, fontColor);
        PersonSpanKeys.FONT_BOLD.set(props, isBold);
        PersonSpanKeys.FONT_ITALIC.set(props, isItalic);
        return renderer.getSpans(configuration, props);
    }
}
