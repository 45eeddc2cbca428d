/*
 * Handles the HTML sub tag in Markwon rendering by wrapping its content in a subscript span.
 */
package unnamed;

import io.noties.markwon.html.tag.SimpleTagHandler;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.span.SubScriptSpan;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

public class SubResourceHandler extends SimpleTagHandler {
	@NonNull
	@Override
	public Collection<String> supportedTags() {
		return Collections.singleton("sub");
	}

	@Nullable
	@Override
	public Object getSpans(@NonNull MarkwonConfiguration configuration, @NonNull RenderProps markdownConfig, @NonNull HtmlTag node) {
		// A new span is created for each tag occurrence, so no span object is shared between
		// ranges.
		return new SubScriptSpan();
	}
}
