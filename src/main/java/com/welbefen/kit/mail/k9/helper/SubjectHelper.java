package com.welbefen.kit.mail.k9.helper;

import java.util.regex.Pattern;

/**
 * Subject lines without the reply and forward marks in front ("Re:", "Fwd:", "回复:", "转发:").
 */
public final class SubjectHelper {

    private static final Pattern PREFIX = Pattern.compile(
            "^(\\s*(re|aw|fw|fwd|回复|答复|转发)\\s*(\\[\\d+\\])?\\s*[:：]\\s*)+", Pattern.CASE_INSENSITIVE);

    private SubjectHelper() {
    }

    public static String stripPrefixes(String subject) {
        if (subject == null) {
            return null;
        }
        return PREFIX.matcher(subject).replaceFirst("");
    }
}
