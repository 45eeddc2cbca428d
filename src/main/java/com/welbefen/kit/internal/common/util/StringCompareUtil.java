package com.welbefen.kit.internal.common.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Orders names as people read them: Chinese by pinyin, others alphabetically, ignoring case.
 */
public class StringCompareUtil {
    public static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(a, b);
    }
}
