/*
 * Renders HTML b and strong tags with whatever span factory is registered for Markdown
 * StrongEmphasis nodes, so bold HTML and bold Markdown get the same spans.
 */
package unnamed;

import io.noties.markwon.html.tag.SimpleTagHandler;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.SpanFactory;
import org.commonmark.node.StrongEmphasis;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

public class BoldTagHandler extends SimpleTagHandler {
    @Override
    @NonNull
    public Collection<String> supportedTags() {
        return Arrays.asList("b", "strong");
    }

    @Override
    @Nullable
    public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps markdownConfig, @NonNull HtmlTag node) {
        SpanFactory handler = configuration.spansFactory().get(StrongEmphasis.class);
        // With no StrongEmphasis factory registered, null is returned and the tag gets no span.
        if (handler == null) {
            return null;
        }
        return handler.getSpans(configuration, markdownConfig);
    }
}
