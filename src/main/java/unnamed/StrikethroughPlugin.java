package unnamed;

import io.noties.markwon.html.TagHandler;
import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.html.MarkwonHtmlRenderer;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

/**
 * Renders {@code s} and {@code del} tags with a strikethrough span. When the {@link Strikethrough} class
 * can be loaded, the span comes from the handler registered for it.
 */
public class StrikethroughPlugin extends TagHandler {

    private static final boolean STRIKETHROUGH_PRESENT;

    static {
        // Catching Throwable makes any loading failure, not only a missing class, count as absent.
        boolean present;
        try {
            Class.forName("org.commonmark.ext.gfm.strikethrough.Strikethrough");
            present = true;
        } catch (Throwable t) {
            present = false;
        }
        STRIKETHROUGH_PRESENT = present;
    }

    @Nullable
    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    private static Object createSpan(@NonNull MarkwonVisitor context) {
        final MarkwonConfiguration configuration = context.configuration();
        final SpanFactory handler = configuration.spansFactory().get(Strikethrough.class);
        if (handler == null) return null;
        return handler.getSpans(configuration, context.renderProps());
    }

    @Override
    public void handle(@NonNull MarkwonVisitor context,
                       @NonNull MarkwonHtmlRenderer visitor,
                       @NonNull HtmlTag node) {
        // Children of a self-closing node are visited before the span is set over the node's whole
        // range.
        if (node.isBlock()) {
            visitChildren(context, visitor, node.getAsBlock());
        }
        // With Strikethrough present, the span comes only from its handler and is null when findHandler
        // finds none. StrikethroughSpan is used only when Strikethrough cannot be loaded.
        SpannableBuilder.setSpans(context.builder(),
                STRIKETHROUGH_PRESENT ? createSpan(context) : new StrikethroughSpan(), node.start(), node.end());
    }

    @NonNull
    @Override
    public Collection<String> supportedTags() {
        return Arrays.asList("s", "del");
    }
}
