/*
 * Queries the display name only for content URIs; other schemes go straight to the path fallback.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * The file name behind a URI: the name its provider gives, else its last path segment.
 */
public final class UriFileNameUtil {

    private UriFileNameUtil() {
    }

    public static String getFileNameByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null cursor, no row, a null name or a RuntimeException from the provider all
                // fall back to the last path segment. That segment is null for a URI with no path.
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    return c.getString(0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return uri.getLastPathSegment();
    }
}
