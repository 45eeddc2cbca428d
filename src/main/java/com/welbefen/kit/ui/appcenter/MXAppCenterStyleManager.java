/*
 * Lazily created singleton that reads the category layout style and the banner style from string
 * resources once, when it is first used, and serves them from then on. Each resource value is
 * compared with the enum labels, ignoring case. A missing or unmatched value leaves the NORMAL
 * default in place.
 */
package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.ResourceUtils;

/**
 * 应用中心样式管理类
 * <p>
 * 获取应用中心样式默认风格
 * </p>
 */
public class MXAppCenterStyleManager {

    public static MXAppCenterStyleManager getInstance() {
        return AppCenterStyleManagerHolder.INSTANCE;
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialisation makes sure it is created only once.
     */
    private static class AppCenterStyleManagerHolder {
        static final MXAppCenterStyleManager INSTANCE = new MXAppCenterStyleManager();
    }

    private AppCenterStyle mAppCenterStyle = AppCenterStyle.NORMAL_STYLE;

    private BannerStyle mBannerStyle = BannerStyle.BANNER_STYLE_NORMAL;

    private MXAppCenterStyleManager() {
        initAppCenterStyle();
        initBannerStyle();
    }

    /**
     * Example: "cardstyle" matches CARD_STYLE's label "CardStyle", while "grid" matches nothing
     * and NORMAL_STYLE stays.
     */
    private void initAppCenterStyle() {
        String style = ResourceUtils.getString(MXKit.getApp(), "mx_app_center_category_style");
        AppCenterStyle[] styles = AppCenterStyle.values();
        for (AppCenterStyle _style : styles) {
            if (style != null && _style.style.toLowerCase().equals(style.toLowerCase())) {
                mAppCenterStyle = _style;
            }
        }
    }

    /**
     * Same matching as initAppCenterStyle, applied to the banner labels; a null resource value
     * leaves BANNER_STYLE_NORMAL.
     */
    private void initBannerStyle() {
        String style = ResourceUtils.getString(MXKit.getApp(), "mx_app_center_banner_style");
        BannerStyle[] styles = BannerStyle.values();
        for (BannerStyle _style : styles) {
            if (style != null && TextUtils.equals(_style.style.toLowerCase(), style.toLowerCase())) {
                mBannerStyle = _style;
            }
        }
    }


    public AppCenterStyle getAppCenterStyle() {
        return mAppCenterStyle;
    }

    public BannerStyle getBannerStyle() {
        return mBannerStyle;
    }


    public enum AppCenterStyle {
        NORMAL_STYLE("NormalStyle"), CARD_STYLE("CardStyle");

        private String style;

        private AppCenterStyle(String style) {
            this.style = style;
        }
    }

    public enum BannerStyle {
        BANNER_STYLE_NORMAL("NormalStyle"), BANNER_STYLE_SHADOW("ShadowStyle");

        private String style;

        private BannerStyle(String style) {
            this.style = style;
        }
    }


}
