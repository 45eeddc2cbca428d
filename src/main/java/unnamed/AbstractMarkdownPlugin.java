/*
 * Base class for Markwon HTML tag handlers. It gives subclasses two shared attribute parsers:
 * parseSize turns a size attribute into an sp value, and parseColor turns a color attribute into
 * an ARGB int. Both fall back to defaults instead of throwing.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.noties.markwon.html.TagHandler;

/**
 * Base of the chat's own HTML tag handlers (font, at, avatar, user-name): a Markwon tag handler
 * with the shared parsing of the size and color attributes.
 */
public abstract class AbstractMarkdownPlugin extends TagHandler {

    /** Font size used when the size attribute is missing or not understood, in sp. */
    public static final int DEFAULT_FONT_SIZE = 15;

    /**
     * A digits-only size is taken as sp; the keywords small, normal and big map to 12, 15 and 18.
     * Anything else, including a missing value, gives 15.
     */
    protected static int parseSize(@Nullable String size) {
        if (TextUtils.isEmpty(size)) {
            return DEFAULT_FONT_SIZE;
        }
        if (TextUtils.isDigitsOnly(size)) {
            try {
                // isDigitsOnly also passes strings too long for an int, such as "99999999999", so
                // the parse can still fail and fall back to 15.
                return Integer.parseInt(size);
            } catch (NumberFormatException e) {
                return DEFAULT_FONT_SIZE;
            }
        }
        switch (size) {
            case "small":
                return 12;
            case "big":
                return 18;
            default:
                return DEFAULT_FONT_SIZE;
        }
    }

    /**
     * Parses #RRGGBB / #AARRGGBB or a color name; a missing or unparsable color gives the default
     * text color #0A0A17.
     */
    protected static int parseColor(@Nullable String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor throws IllegalArgumentException for input it does not know.
                // Trimming first lets an attribute such as " #FF0000 " parse.
                return Color.parseColor(color.trim());
            } catch (IllegalArgumentException ignored) {
                // falls through to the default
            }
        }
        return Color.parseColor("#0A0A17");
    }
}
