/*
 * Renders an HTML blockquote tag in Markwon. It first visits the tag's children so nested content
 * is rendered, then covers the tag's whole start-to-end range with the spans that the
 * configuration registers for CommonMark BlockQuote. Without a registered factory the text is left
 * unstyled. It handles only the "blockquote" tag.
 */
package unnamed;

import io.noties.markwon.html.TagHandler;
import org.commonmark.node.BlockQuote;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Plugin for blockquote HTML tag
 *
 */
public class MarkdownBlockquotePlugin extends TagHandler {
    @Override
    public void handle(@NonNull MarkwonVisitor renderContext,
                       @NonNull MarkwonHtmlRenderer visitor,
                       @NonNull HtmlTag node) {
        // Inline tags have no block children, so only block tags are descended into.
        if (node.isBlock()) {
            visitChildren(renderContext, visitor, node.getAsBlock());
        }

        MarkwonConfiguration configuration = renderContext.configuration();

        // The factory is looked up by the Markdown BlockQuote node type, so HTML and Markdown
        // quotes look the same.
        SpanFactory linkRenderer = configuration.spansFactory().get(BlockQuote.class);

        // no spans are applied when no factory is registered for block quotes
        if (linkRenderer != null) {
            SpannableBuilder.setSpans(renderContext.builder(),
                    linkRenderer.getSpans(configuration, renderContext.renderProps()), node.start(), node.end());
        }
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Collections.singleton("blockquote");
    }
}
