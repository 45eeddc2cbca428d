package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;

/**
 * Handles only the "sub" tag. Every node yields a new SubResult whatever the configuration or node
 * holds.
 */
public class SubResourceHandler extends TagHandler {
	@NonNull
	@Override
	public Collection<String> getSupportedTypes() {
		return Collections.singleton("sub");
	}

	@Nullable
	@Override
	public Object createResult(@NonNull Configuration configuration, @NonNull MarkdownConfig markdownConfig, @NonNull Node node) {
		return new SubResult();
	}
}
