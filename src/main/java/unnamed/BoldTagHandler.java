package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

/**
 * Both tag names give the same output, built by whatever renderer is registered for NamedItem.
 */
public class BoldTagHandler extends TagHandler {
    @Override
    @NonNull
    public Collection<String> getTagNames() {
        return Arrays.asList("b", "strong");
    }

    @Override
    @Nullable
    public Object renderTag(@NonNull Configuration2 configuration, @NonNull MarkdownConfig markdownConfig, @NonNull Node node) {
        LinkRenderer handler = configuration.handlerRegistry().findHandler(NamedItem.class);
        // With no NamedItem renderer, the tag produces no result instead of throwing.
        if (handler == null) {
            return null;
        }
        return handler.handle(configuration, markdownConfig);
    }
}
