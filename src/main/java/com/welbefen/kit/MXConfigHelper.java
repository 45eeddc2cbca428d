/*
 * Reads the boolean resource named use_deprecated_login_page through ResourceUtils, using MXKit's
 * app and false as the default.
 */
package com.welbefen.kit;

import com.welbefen.kit.utils.ResourceUtils;

public class MXConfigHelper {

    private final static String USE_DEPRECATED_LOGIN_PAGE = "use_deprecated_login_page";

    public static boolean useDeprecatedLoginPage() {
        return ResourceUtils.getBooleanByNameOrDefault(MXKit.getApp(), USE_DEPRECATED_LOGIN_PAGE, false);
    }

}
