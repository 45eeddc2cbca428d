package com.welbefen.kit.internal.common.util;

import java.text.Collator;
import java.util.Locale;

/**
 * The index letter (A-Z, else "#") of a name: a Latin letter gives itself, a Chinese character
 * the initial of its pinyin, found by where it sorts among the first characters of each initial.
 */
public class NameIndexUtil {
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** The first character (in pinyin order) whose reading starts with each of LETTERS. */
    private static final String BOUNDARIES = "阿八嚓哒妸发旮哈讥咔垃妈拏噢妑七呥仨他穵夕丫帀";

    public static String getFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        return letterOf(name.trim().charAt(0));
    }

    static String letterOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        if (c < 0x4E00 || c > 0x9FA5) {
            return "#";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        String s = String.valueOf(c);
        for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
            if (collator.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                return String.valueOf(LETTERS.charAt(i));
            }
        }
        return "#";
    }
}
