/*
 * Searches text for a pattern anywhere in it, ignoring case, and falls back to a plain substring
 * test when the pattern is invalid.
 */
package com.welbefen.kit.mail.k9.helper;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Whether text contains a match of a regular expression (case-insensitive).
 */
public final class TextMatchUtils {

    private TextMatchUtils() {
    }

    public static boolean matches(String text, String regex) {
        if (text == null || regex == null) {
            return false;
        }
        try {
            // Uses find rather than matches, so "inv" matches "Invoice 42".
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).find();
        } catch (PatternSyntaxException e) {
            // A pattern such as "a(b" will not compile, so it is searched for literally, ignoring
            // case.
            return text.toLowerCase().contains(regex.toLowerCase());
        }
    }
}
