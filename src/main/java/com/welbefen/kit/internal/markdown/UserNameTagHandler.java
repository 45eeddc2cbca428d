/*
 * Maps a user-name tag onto the span factory registered for HtmlBlock. buildUserNameSpan returns
 * null before reading any attribute when no such factory exists. Otherwise it parses the
 * attributes, caps the font size with the same formula and 65% limit as AvatarTagHandler, and
 * stores the results in the render props under the PersonSpanKeys. The factory then builds the
 * span that handle sets over the tag's range.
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

import org.commonmark.node.HtmlBlock;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.MarkwonHtmlRenderer;

import unnamed.AbstractMarkdownPlugin;

/**
 * Renders a user-name tag through the renderer registered for HtmlBlock, sizing it the same way
 * AvatarTagHandler does.
 */
public class UserNameTagHandler extends AbstractMarkdownPlugin {
    @Override
    public void handle(@NonNull MarkwonVisitor htmlVisitor, @NonNull MarkwonHtmlRenderer visitor, @NonNull HtmlTag tag) {
        // Visiting a block's children first lets nested tags set their spans before this one spans
        // the whole tag.
        if (tag.isBlock()) {
            AbstractMarkdownPlugin.visitChildren(htmlVisitor, visitor, tag.getAsBlock());
        }
        Object span = buildUserNameSpan(htmlVisitor.configuration(), htmlVisitor.renderProps(), tag);
        if (span != null) {
            SpannableBuilder.setSpans(htmlVisitor.builder(), span, tag.start(), tag.end());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("user-name");
    }

    @Nullable
    public Object buildUserNameSpan(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps props, @NonNull HtmlTag tag) {
        final SpanFactory renderer = configuration.spansFactory().get(HtmlBlock.class);
        if (null == renderer) {
            return null;
        }
        final Map<String, String> attributes = tag.attributes();
        String id = attributes.get("id");
        String color = attributes.get("color");
        String size = attributes.get("size");
        String bold = attributes.get("bold");
        String italic = attributes.get("italic");

        int fontSize = parseSize(size);
        int fontColor = parseColor(color);
        boolean isBold = TextUtils.isEmpty(bold) ? false : TextUtils.equals("true", bold) ? true : false;
        boolean isItalic = TextUtils.isEmpty(italic) ? false : TextUtils.equals("true", italic) ? true : false;

        // Width available to the text: the 228dp bubble width the cards are laid out at.
        int right = WindowUtils.dip2px(ContextProvider.getContext(), 228f);
        // shrink the font when the name would exceed 65% of the available width
        int maxWidth = (int) (right * 0.65);
        // Example: if dip2px returns 456, maxWidth is 296. Font size 40 gives 330, so the size is
        // cut to 216 and the font to 21 + 15 = 36, since 216 / 10 truncates to 21; 36 maps back to
        // 290, within the limit.
        int userNameSize = (fontSize - 15) * 10 + 80;
        if (userNameSize > maxWidth) {
            userNameSize = maxWidth - 80;
            fontSize = userNameSize / 10 + 15;
        }
        String avatarUrl = TextUtils.isEmpty(id) ? "" : TextUtils.isDigitsOnly(id) ? "native://showUser?" + id : "";
        PersonSpanKeys.AVATAR_DESTINATION.set(props, avatarUrl);
        // A null id becomes an empty string, so a later require on ID finds a value; a non-numeric
        // id leaves the destination empty.
        PersonSpanKeys.ID.set(props, id == null ? "" : id);
        PersonSpanKeys.FONT_SIZE.set(props, fontSize);
        PersonSpanKeys.FONT_COLOR.set(props, fontColor);
        PersonSpanKeys.FONT_BOLD.set(props, isBold);
        PersonSpanKeys.FONT_ITALIC.set(props, isItalic);
        // The factory sees the props as they stand now; a tag handled later writes the same keys
        // and overwrites these values.
        return renderer.getSpans(configuration, props);
    }
}
