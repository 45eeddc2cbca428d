/*
 * Compares strings by their first character only. Null sorts after everything. A string whose
 * first character is a letter sorts before any that is not. Two letter-initial strings compare by
 * char code, so 'B' comes before 'a'. Any two non-letter starts, empty strings included, compare
 * equal, and the shared instance is created on first request.
 */
package com.welbefen.kit.internal.common.util;

import java.util.Comparator;

/**
 * 字母优先次序
 *
 */
public class LetterFirstComparator implements Comparator<String> {

    private static LetterFirstComparator instance;

    public static LetterFirstComparator getInstance() {
        if (instance == null) {
            instance = new LetterFirstComparator();
        }
        return instance;
    }

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }

        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        char lchar = lhs.isEmpty() ? '\0' : lhs.charAt(0);
        char rchar = rhs.isEmpty() ? '\0' : rhs.charAt(0);
        // Character.isLetter is also true for CJK ideographs, so these count as letters and sort
        // by code point after the Latin letters.
        if (Character.isLetter(lchar) && Character.isLetter(rchar)) {
            return Character.compare(lchar, rchar);
        } else if (Character.isLetter(lchar) && !Character.isLetter(rchar)) {
            return -1;
        } else if (!Character.isLetter(lchar) && Character.isLetter(rchar)) {
            return 1;
        } else {
            return 0;
        }
    }
}
