/*
 * Groups three key strings, all starting with "mx_app_center_", for category style, banner style
 * and date-header display.
 */
package com.welbefen.kit.internal;

public final class AppCenterConstants {
    public static final class StyleKeys{

        public static final String categoryStyleKey = "mx_app_center_category_style";

        public static final String bannerStyleKey = "mx_app_center_banner_style";

        public static final String showDateHeaderKey = "mx_app_center_show_date_header";
    }
}
