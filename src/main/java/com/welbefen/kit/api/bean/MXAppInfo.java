/*
 * Serializable record of one app's settings: ids, name, urls, launch and package details, type,
 * version, authorization flag and display data. Every field has a getter and setter that store and
 * return the value unchanged. There is no validation, and no defaults beyond Java's own zero,
 * false and null.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * App bean
 *
 */
public class MXAppInfo implements Serializable {
    /**
     * Fixed value that Java serialization checks when reading an instance back; a stream written
     * with a different value fails with InvalidClassException.
     */
    private static final long serialVersionUID = -8025699254728268531L;
    /**
     * id and oid are primitive ints, so an unset value reads as 0 and cannot be told apart from a
     * real 0.
     */
    private int id;
    private int oid;
    private String appID;
    private boolean is_default_install;
    private String name;
    private String url;
    private String navBarColor;
    // Android 启动入口
    private String android_launcher;
    // 应用类型
    private int type;
    private String upgrade_info_url;
    /**
     * Stored as given; nothing in this class compares versions.
     */
    private int version_code;
    // 是否启用授权
    private boolean auth_enable;
    // 头像url
    private String avatarUrl;

    /**
     * These accessors sit above the field they use; Java resolves fields by name anywhere in the
     * class, so the order has no effect.
     */
    public int getChatDisplayOrder() {
        return chatDisplayOrder;
    }

    public void setChatDisplayOrder(int chatDisplayOrder) {
        this.chatDisplayOrder = chatDisplayOrder;
    }

    // 应用在APP中的排序 移动端专用
    private int chatDisplayOrder;

    public String getUnsupportType() {
        return unsupportType;
    }

    public void setUnsupportType(String unsupportType) {
        this.unsupportType = unsupportType;
    }

    // 不支持的终端类型
    private String unsupportType;
    /**
     * package_name, ocu_id and news_api are free-form strings with no format checks here.
     */
    private String package_name;
    private String ocu_id;
    private String news_api;

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public String getAppID() {
        return appID;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNavBarColor() {
        return navBarColor;
    }

    public String getNews_api() {
        return news_api;
    }

    public String getOcu_id() {
        return ocu_id;
    }

    public int getOid() {
        return oid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getType() {
        return type;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion_code() {
        return version_code;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    /**
     * This getter keeps the field's own name rather than adding an is prefix, so the pair is
     * setIs_default_install and is_default_install().
     */
    public boolean is_default_install() {
        return is_default_install;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavBarColor(String navBarColor) {
        this.navBarColor = navBarColor;
    }

    public void setNews_api(String news_api) {
        this.news_api = news_api;
    }

    public void setOcu_id(String ocu_id) {
        this.ocu_id = ocu_id;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }
}
