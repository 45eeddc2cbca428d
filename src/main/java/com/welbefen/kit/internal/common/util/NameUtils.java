package com.welbefen.kit.internal.common.util;

/**
 * The initial a contact list files a name under.
 */
public class NameUtils {
    public static String getNameInitial(String name) {
        return NameIndexUtil.getFirstLetter(name);
    }
}
