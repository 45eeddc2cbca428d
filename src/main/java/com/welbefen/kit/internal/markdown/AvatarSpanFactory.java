/*
 * Builds an AvatarSpan from the person keys that AvatarTagHandler stores in the render props;
 * require expects every key to be set already. The ID value is passed as AvatarSpan's avatarUrl,
 * so the bitmap cache lookup uses the raw id. The rounded flag comes from
 * ImageOptions.replacementTextIsLink and is false when unset.
 */
package com.welbefen.kit.internal.markdown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import unnamed.ImageOptions;

public class AvatarSpanFactory implements SpanFactory {

    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration config, @NonNull RenderProps props) {
        final String id = PersonSpanKeys.ID.require(props);
        final int fontSize = PersonSpanKeys.FONT_SIZE.require(props);
        final int color = PersonSpanKeys.FONT_COLOR.require(props);
        final boolean bold = PersonSpanKeys.FONT_BOLD.require(props);
        final boolean italic = PersonSpanKeys.FONT_ITALIC.require(props);

        return new AvatarSpan(
                config.theme(),
                id,
                fontSize,
                color, bold, italic,
                ImageOptions.replacementTextIsLink.get(props, Boolean.FALSE));
    }
}
