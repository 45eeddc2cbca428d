/*
 * Reads two data-safety switches from string resources of the app context that MXKit provides.
 */
package com.welbefen.kit.SafeConfig;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * The client's data-safety switches: whether long presses (copy, save) and copying text are
 * allowed. A build turns one off with the string resource mx_safe_long_press_enable or
 * mx_safe_copy_enable set to "false"; both are on when the resource is absent.
 */
public class SafeConfigManager {

    /**
     * An eager, stateless singleton: each check below rereads its resource, so nothing is cached,
     * and every call needs MXKit's app context to be available.
     */
    private static final SafeConfigManager instance = new SafeConfigManager();

    public static SafeConfigManager getInstance() {
        return instance;
    }

    public boolean isLongPressEnabled() {
        return ResourceUtils.getBooleanByNameOrDefault(MXKit.getAppContext(), "mx_safe_long_press_enable", true);
    }

    public boolean isCopyEnabled() {
        return ResourceUtils.getBooleanByNameOrDefault(MXKit.getAppContext(), "mx_safe_copy_enable", true);
    }
}
