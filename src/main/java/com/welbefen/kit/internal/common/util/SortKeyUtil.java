package com.welbefen.kit.internal.common.util;

/**
 * Sort key of a phone-book name: the index letter of each character ("张三" gives "ZS").
 */
public class SortKeyUtil {
    public static String getSortKey(String name) {
        if (name == null) {
            return "#";
        }
        StringBuilder key = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            key.append(NameIndexUtil.letterOf(c));
        }
        return key.length() == 0 ? "#" : key.toString();
    }
}
