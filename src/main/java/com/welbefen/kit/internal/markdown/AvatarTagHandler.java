/*
 * Maps an avatar tag onto the span factory registered for HtmlInline. buildAvatarSpan parses the
 * attributes, caps the font size so the avatar fits the available width, and writes the results
 * into the shared render props under the PersonSpanKeys. The factory then reads those props back,
 * so they must be set before getSpans runs.
 */
package com.welbefen.kit.internal.markdown;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.commonmark.node.HtmlInline;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;

import unnamed.AbstractMarkdownPlugin;

/**
 * Renders an avatar tag by storing its attributes in props and handing them to the renderer
 * registered for HtmlInline.
 */
public class AvatarTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull MarkwonVisitor htmlVisitor, @NonNull MarkwonHtmlRenderer visitor, @NonNull HtmlTag tag) {
        // Children are visited first, so any spans nested inside a block tag are already in place
        // before this span covers the tag's full range.
        if (tag.isBlock()) {
            AbstractMarkdownPlugin.visitChildren(htmlVisitor, visitor, tag.getAsBlock());
        }
        Object span = buildAvatarSpan(htmlVisitor.configuration(), htmlVisitor.renderProps(), tag);
        if (span != null) {
            SpannableBuilder.setSpans(htmlVisitor.builder(), span, tag.start(), tag.end());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("avatar");
    }

    @Nullable
    public Object buildAvatarSpan(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props, @NonNull HtmlTag tag) {
        final Map<String, String> attributes = tag.attributes();

        String id = attributes.get("id");
        String size = attributes.get("size");
        String color = attributes.get("color");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        final SpanFactory renderer = configuration.spansFactory().get(HtmlInline.class);
        // With no renderer registered for HtmlInline there is no span, and handle leaves the range
        // unstyled.
        if (null == renderer) {
            return null;
        }

        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold) ? true : false;
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic) ? true : false;

        // Width available to the text: the 228dp bubble width the cards are laid out at.
        int right = WindowUtils.dip2px(ContextProvider.getContext(), 228f);
        int fontSize = parseSize(size);
        // shrink the font when the avatar would exceed 65% of the available width
        int maxWidth = (int) (right * 0.65);
        // Uses the same formula as AvatarSpan. Only fontSize leaves this method, so the two
        // formulas must stay in step for the cap to hold.
        int avatarSize = (fontSize - 15) * 10 + 80;
        // Example: if dip2px returns 684, maxWidth is 444. Font size 55 gives 480, so the size
        // becomes 364 and the font 36 + 15 = 51, which AvatarSpan turns back into 440, within the
        // limit. Font size 40 gives 330 and is kept.
        if (avatarSize > maxWidth) {
            avatarSize = maxWidth - 80;
            fontSize = avatarSize / 10 + 15;
        }

        // Unlike AtTagHandler, no default color is substituted before parsing.
        int fontColor = parseColor(color);

        String avatarUrl = TextUtils.isEmpty(id) ? "" : TextUtils.isDigitsOnly(id) ? "native://showUser?" + id : "";
        PersonSpanKeys.AVATAR_DESTINATION.set(props, avatarUrl);
        // A null id is stored as an empty string, because the factories read ID with require.
        PersonSpanKeys.ID.set(props, id == null ? "" : id);
        PersonSpanKeys.FONT_SIZE.set(props, fontSize);
        PersonSpanKeys.FONT_COLOR.set(props, fontColor);
        PersonSpanKeys.FONT_BOLD.set(props, isBold);
        PersonSpanKeys.FONT_ITALIC.set(props, isItalic);
        return renderer.getSpans(configuration, props);
    }
}
