package unnamed;

import io.noties.markwon.SpanFactory;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;

public class MarkwonSpanFactory implements SpanFactory {

    /**
     * Creates a new EmphasisSpan on every call; both arguments are
     * unused.
     */
    @androidx.annotation.Nullable @Override public Object getSpans(@androidx.annotation.NonNull MarkwonConfiguration configuration,
                                           @androidx.annotation.NonNull RenderProps markdownConfig) {
        return new io.noties.markwon.core.spans.EmphasisSpan();
    }


}
