/*
 * Tells whether a mail part's content type is one of four excluded types.
 */
package unnamed;

import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;

/**
 * Content types of mail parts that are wrappers or leftovers of the message body rather than
 * files for the user: a TNEF package and its RTF body.
 */
public final class ContentTypeUtils {

    private ContentTypeUtils() {
    }

    public static boolean isExcludedContentType(String contentType) {
        // The comparison uses the base type, so parameters such as a charset after the type don't
        // change the result.
        String base = MimeTypeUtil.baseType(contentType);
        return "application/ms-tnef".equals(base) || "application/vnd.ms-tnef".equals(base)
                || "application/rtf".equals(base) || "text/rtf".equals(base);
    }
}
