package unnamed;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

/**
 * Plugin for blockquote HTML tag
 *
 */
public class MarkdownBlockquotePlugin extends AbstractMarkdownPlugin {
    /**
     * Renders block-quote nodes: it visits children for block nodes, then spans the node's range.
     */
    @Override
    public void render(@NonNull RenderContext renderContext,
                       @NonNull RenderVisitor visitor,
                       @NonNull Node node) {
        if (node.isBlock()) {
            // Children render first, so the builder already holds the quote's text between start
            // and end.
            visitChildren(renderContext, visitor, node.getContainer());
        }

        Configuration2 configuration = renderContext.configuration();

        LinkRenderer linkRenderer = configuration.spansFactory().get(BlockQuoteNode.class);

        // no spans are applied when no factory is registered for block quotes
        if (linkRenderer != null) {
            SpanUtils2.setSpans(renderContext.builder(),
                    linkRenderer.getSpans(configuration, renderContext.renderProps()), node.start(), node.getEnd());
        }
    }

    @NonNull
    @Override
    public Collection<String> getSupportedTags() {
        return Collections.singleton("blockquote");
    }
}
