package unnamed;

import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

/**
 * Renders {@code s} and {@code del} tags with a strikethrough span. When the {@link fd2} class
 * can be loaded, the span comes from the handler registered for it.
 */
public class StrikethroughPlugin extends AbstractMarkdownPlugin {

    private static final boolean FD2_PRESENT;

    static {
        // Catching Throwable makes any loading failure, not only a missing class, count as absent.
        boolean present;
        try {
            Class.forName("fd2");
            present = true;
        } catch (Throwable t) {
            present = false;
        }
        FD2_PRESENT = present;
    }

    @Nullable
    @SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
    private static Object createSpan(@NonNull RenderContext context) {
        final Configuration2 configuration = context.configuration();
        final LinkRenderer handler = configuration.handlerRegistry().findHandler(fd2.class);
        if (handler == null) return null;
        return handler.getSpans(configuration, context.renderProps());
    }

    @Override
    public void render(@NonNull RenderContext context,
                       @NonNull RenderVisitor visitor,
                       @NonNull Node node) {
        // Children of a self-closing node are visited before the span is set over the node's whole
        // range.
        if (node.isSelfClosing()) {
            visitChildren(context, visitor, node.getContainer());
        }
        // With fd2 present, the span comes only from its handler and is null when findHandler
        // finds none. StrikethroughSpan is used only when fd2 cannot be loaded.
        SpanUtils2.setSpans(context.builder(),
                FD2_PRESENT ? createSpan(context) : new StrikethroughSpan(), node.start(), node.getEnd());
    }

    @NonNull
    @Override
    public Collection<String> getSupportedTags() {
        return Arrays.asList("s", "del");
    }
}
