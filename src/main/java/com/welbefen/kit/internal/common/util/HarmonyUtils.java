/*
 * Reads, by reflection, the OS brand and a platform version property. Any failure, such as the
 * class being absent on other devices, gives false or an empty string rather than an exception.
 */
package com.welbefen.kit.internal.common.util;

import java.lang.reflect.Method;

/**
 * Whether the device runs HarmonyOS, and its version, read from the system properties.
 */
public class HarmonyUtils {
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            // The comparison ignores case, and a null brand becomes "null", which never matches.
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getHarmonyOsVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return String.valueOf(get.invoke(null, "hw_sc.build.platform.version"));
        } catch (Throwable e) {
            return "";
        }
    }
}
