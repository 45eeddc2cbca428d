/*
 * Builds a PersonSpan from the font keys that a tag handler has stored in the render props. ID is
 * required even though the span never uses it; the handlers store an empty string for a missing
 * id, which satisfies this check.
 */
package com.welbefen.kit.internal.markdown;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

public class PersonSpanFactory implements SpanFactory {

    @Nullable
    @Override
    public Object getSpans(@NonNull MarkwonConfiguration config, @NonNull RenderProps props) {
        final String id = PersonSpanKeys.ID.require(props);
        final int fontSize = PersonSpanKeys.FONT_SIZE.require(props);
        final int color = PersonSpanKeys.FONT_COLOR.require(props);
        final boolean bold = PersonSpanKeys.FONT_BOLD.require(props);
        final boolean italic = PersonSpanKeys.FONT_ITALIC.require(props);

        return new PersonSpan(
                config.theme(),
                color,
                fontSize, bold, italic
        );
    }
}
