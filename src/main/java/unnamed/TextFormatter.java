/*
 * Combines a nullable source text and a delta into a non-null CharSequence.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TextFormatter {
    @NonNull
    CharSequence format(@Nullable String sourceText, @NonNull String delta);
}
