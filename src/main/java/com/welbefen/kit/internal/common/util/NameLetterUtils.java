package com.welbefen.kit.internal.common.util;

/**
 * The index letter of a person's name, for sorting contacts whose pinyin is unknown.
 */
public class NameLetterUtils {
    public static String getFirstLetter(String name) {
        return NameIndexUtil.getFirstLetter(name);
    }
}
