/*
 * Holds one app-store entry as a mutable Serializable bean. Every field has a plain getter and
 * setter with no checks or conversion, so whatever a parser or caller stores is what later readers
 * get back. The accessor names copy the snake_case fields, so JavaBeans-style mapping finds the
 * properties under those same names, such as app_id or network_id. Only three fields start with
 * something other than the Java default, which matters to code that builds an AppInfo by hand
 * rather than from data. GroupApp extends this class, so any field added here is carried by group
 * entries too.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;
import java.util.List;

/**
 * An app or, with type 0, a category of the app store. Type 1 is an Android app, 2 a remote web app
 * and 3 a plugin installed under the app store home. commonUse "Y" marks an app on the user's
 * workbench; categories lists the oids of the categories holding the app, apps the oids a category holds.
 */
public class AppInfo implements Serializable {

    /**
     * id and oid are separate ints that both start at 0; nothing here ties one to the other or
     * checks that either has been set.
     */
    private int id;
    private int oid;
    /**
     * app_id is a string key kept apart from the numeric id and oid; setting one never fills in
     * the others.
     */
    private String app_id;
    private String name;
    private String description;
    /**
     * type is stored as given; no range is checked here, so an unknown number passes through
     * unchanged.
     */
    private int type;
    private int network_id;
    private String avatar_url;
    private String flipper_avatar_url;
    /**
     * show_in_flipper is an int rather than a boolean, and its setter stores any int without
     * limiting it to 0 or 1.
     */
    private int show_in_flipper;
    private int app_order;
    private int current_user_id;
    private boolean auth_enable;
    private String android_launcher;
    private boolean is_default_install;
    private boolean bundled_install;
    private String package_name;
    private String upgrade_info_url;
    private String url;
    /**
     * version is the text form and version_code the number; they are stored independently, so
     * setting one never updates the other.
     */
    private String version;
    private int version_code;
    private String max_version_fingerprint;
    /**
     * A long, so values above Integer.MAX_VALUE (2147483647) fit without overflow.
     */
    private long max_version_size;
    private boolean hidden;
    /**
     * Both network flags start true, so an instance whose data never sets them reports true from
     * isIntranet_enable and isInternet_enable.
     */
    private boolean intranet_enable = true;
    private boolean internet_enable = true;
    /**
     * categories and apps start null rather than empty, so readers must check for null before
     * iterating.
     */
    private List<String> categories;
    private List<String> apps;
    private int depth;
    /**
     * commonUse starts as "Y", so every new instance reports that value until setCommonUse
     * replaces it; the setter accepts any string, null included.
     */
    private String commonUse = "Y";
    private int scenario_id;
    /**
     * progressText starts null and the four flags below start false, so a bean filled from data
     * without these keys has none of them set.
     */
    private String progressText;
    private boolean placeHolder;
    private boolean appCenterAddButton;
    private boolean recently;
    private boolean otherCategory;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOid() {
        return oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getFlipper_avatar_url() {
        return flipper_avatar_url;
    }

    public void setFlipper_avatar_url(String flipper_avatar_url) {
        this.flipper_avatar_url = flipper_avatar_url;
    }

    public int getShow_in_flipper() {
        return show_in_flipper;
    }

    public void setShow_in_flipper(int show_in_flipper) {
        this.show_in_flipper = show_in_flipper;
    }

    public int getApp_order() {
        return app_order;
    }

    public void setApp_order(int app_order) {
        this.app_order = app_order;
    }

    public int getCurrent_user_id() {
        return current_user_id;
    }

    public void setCurrent_user_id(int current_user_id) {
        this.current_user_id = current_user_id;
    }

    public boolean isAuth_enable() {
        return auth_enable;
    }

    public void setAuth_enable(boolean auth_enable) {
        this.auth_enable = auth_enable;
    }

    public String getAndroid_launcher() {
        return android_launcher;
    }

    public void setAndroid_launcher(String android_launcher) {
        this.android_launcher = android_launcher;
    }

    /**
     * The getter keeps the field's is_ prefix, so bean mapping sees a property named
     * is_default_install rather than default_install.
     */
    public boolean isIs_default_install() {
        return is_default_install;
    }

    public void setIs_default_install(boolean is_default_install) {
        this.is_default_install = is_default_install;
    }

    public boolean isBundled_install() {
        return bundled_install;
    }

    public void setBundled_install(boolean bundled_install) {
        this.bundled_install = bundled_install;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUpgrade_info_url() {
        return upgrade_info_url;
    }

    public void setUpgrade_info_url(String upgrade_info_url) {
        this.upgrade_info_url = upgrade_info_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getMax_version_fingerprint() {
        return max_version_fingerprint;
    }

    public void setMax_version_fingerprint(String max_version_fingerprint) {
        this.max_version_fingerprint = max_version_fingerprint;
    }

    public long getMax_version_size() {
        return max_version_size;
    }

    public void setMax_version_size(long max_version_size) {
        this.max_version_size = max_version_size;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isIntranet_enable() {
        return intranet_enable;
    }

    public void setIntranet_enable(boolean intranet_enable) {
        this.intranet_enable = intranet_enable;
    }

    public boolean isInternet_enable() {
        return internet_enable;
    }

    public void setInternet_enable(boolean internet_enable) {
        this.internet_enable = internet_enable;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this bean.
     */
    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getApps() {
        return apps;
    }

    public void setApps(List<String> apps) {
        this.apps = apps;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getCommonUse() {
        return commonUse;
    }

    public void setCommonUse(String commonUse) {
        this.commonUse = commonUse;
    }

    public int getScenario_id() {
        return scenario_id;
    }

    public void setScenario_id(int scenario_id) {
        this.scenario_id = scenario_id;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    public boolean isPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.placeHolder = placeHolder;
    }

    public boolean isAppCenterAddButton() {
        return appCenterAddButton;
    }

    public void setAppCenterAddButton(boolean appCenterAddButton) {
        this.appCenterAddButton = appCenterAddButton;
    }

    public boolean isRecently() {
        return recently;
    }

    public void setRecently(boolean recently) {
        this.recently = recently;
    }

    public boolean isOtherCategory() {
        return otherCategory;
    }

    public void setOtherCategory(boolean otherCategory) {
        this.otherCategory = otherCategory;
    }
}
