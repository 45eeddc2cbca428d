package unnamed;

public class MarkwonSpanFactory implements LinkRenderer {

    /**
     * Creates a new object of io.noties.markwon.core.spans.f on every call; both arguments are
     * unused.
     */
    @androidx.annotation.h0 @Override public Object createSpan(@androidx.annotation.g0 Configuration2 configuration,
                                           @androidx.annotation.g0 MarkdownConfig markdownConfig) {
        return new io.noties.markwon.core.spans.f();
    }


}
