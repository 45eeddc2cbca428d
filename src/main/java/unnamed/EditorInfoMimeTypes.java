package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helpers for reading and writing content MIME types on {@link EditorInfo}.
 */
public final class EditorInfoMimeTypes {
    /**
     * Public no-argument constructor kept for compatibility; every member is static, so there is
     * nothing to construct.
     */
    @Deprecated
    public EditorInfoMimeTypes() {
    }

    /**
     * Below API 25 the types live in the extras bundle under this key and the legacy key below,
     * and both are written so that readers of either key find them.
     */
    private static final String contentMimeTypesKey =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES";
    private static final String legacyContentMimeTypesKey =
            "android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES";
    private static final String[] emptyMimeTypes = new String[0];

    public static final int flagNoPersonalizedLearning = 0x1000000;


    /**
     * 0x80000000 is the sign bit, so this constant is negative; test it with (flags &
     * flagForceAscii) != 0, never with > 0.
     */
    public static final int flagForceAscii = 0x80000000;


    /**
     * Get the list of MIME types set with {@link #setContentMimeTypes}.
     *
     * @param editor The {@link EditorInfo} from which the MIME types should be read.
     * @return The MIME types previously set with {@link #setContentMimeTypes}, or an empty array if
     * none were set.
     * @see #setContentMimeTypes
     * <p>
     * If the platform didn't provide this API, the MIME types are read from the extras bundle.
     */
    @NonNull
    public static String[] getContentMimeTypes(EditorInfo editor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // From API 25 the platform field is used; a null field is returned as the shared empty
            // array, never as null.
            return (editor.contentMimeTypes == null ? emptyMimeTypes : editor.contentMimeTypes);
        }
        Bundle bundle = editor.extras;
        if (bundle == null) {
            return emptyMimeTypes;
        }
        // Prefer the compat key, then fall back to the legacy support-library key.
        String[] storedMimeTypes = bundle.getStringArray(contentMimeTypesKey);
        if (storedMimeTypes == null) {
            // Only consulted when the compat key holds no array.
            storedMimeTypes = editor.extras.getStringArray(legacyContentMimeTypesKey);
        }
        return (storedMimeTypes == null ? emptyMimeTypes : storedMimeTypes);
    }

    /**
     * Result codes: 1 on API 25+, 4 when both keys are present, 3 for the compat key only, 2 for
     * the legacy key only, 0 when no extras or neither key.
     */
    static int getMimeTypesSupport(EditorInfo editorInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Newest platform handles all.
            return 1;
        }
        if (editorInfo.extras == null) {
            // No extras to handle.
            return 0;
        }
        boolean storesToCompat = editorInfo.extras.containsKey(contentMimeTypesKey);
        boolean storesToPlatform = editorInfo.extras.containsKey(legacyContentMimeTypesKey);
        if (storesToCompat && storesToPlatform) {
            return 4;
        }
        if (storesToCompat) {
            return 3;
        }
        if (storesToPlatform) {
            return 2;
        }
        return 0;
    }

    public static void setContentMimeTypes(@NonNull EditorInfo editorInfo,
                                           @Nullable String[] contentMimeTypes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            editorInfo.contentMimeTypes = contentMimeTypes;
        } else {
            if (editorInfo.extras == null) {
                editorInfo.extras = new Bundle();
            }
            // A null array is stored as a null value, so containsKey is true for both keys while
            // getContentMimeTypes still returns the empty array.
            editorInfo.extras.putStringArray(contentMimeTypesKey, contentMimeTypes);
            // Store the value under both the compat and the legacy key.
            editorInfo.extras.putStringArray(legacyContentMimeTypesKey, contentMimeTypes);
        }
    }
}
