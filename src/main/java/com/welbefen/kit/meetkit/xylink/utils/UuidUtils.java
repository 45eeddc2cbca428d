/*
 * Returns a random UUID as 32 hex characters, with the hyphens removed.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import java.util.UUID;

public class UuidUtils {
    /**
     * 获取随机UUID
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
