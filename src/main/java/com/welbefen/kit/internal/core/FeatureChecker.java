/*
 * Tells callers whether product features are on, using two sources. The first is the license
 * modules and license metadata cached per account in CacheManager. The second is boolean switches
 * read by key from FrequentConfigReader. The singleton is created lazily without locking, and
 * resetInstance drops it so that the next getInstance builds a new one. Every getInstance call
 * also replaces the stored application context.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.internal.common.assist.FrequentConfigReader;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.UserAccount;

import java.util.HashMap;

import unnamed.CacheManager;

public class FeatureChecker {

    private static Context appContext;

    private static FeatureChecker instance;

    /**
     * Holds the last modules map fetched. When no user is signed in, isFeatureEnabled reuses this
     * map instead of clearing it.
     */
    HashMap<String, Boolean> featureMap;

    private FeatureChecker() {

    }

    public static void resetInstance(){
        instance = null;
    }

    public static FeatureChecker getInstance(Context context) {
        // Stores the application context rather than the context passed in, so the static field
        // does not hold an Activity that was passed.
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new FeatureChecker();
        }
        return instance;
    }

    /**
     * A missing key, a null entry or an empty or null map all give false. For example, with the
     * map {"im": true}, "im" gives true and "mail" gives false.
     */
    public boolean isFeatureEnabled(String featureName) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null) {
            featureMap = CacheManager.getInstance().getLicenseModules(account.getAccount_id());
        }
        if (featureMap == null || featureMap.isEmpty()) {
            return false;
        } else {
            Boolean value = featureMap.get(featureName);
            return value == null ? false : value;
        }
    }

    /**
     * Returns null when no user is signed in or when no license metadata is cached for that
     * account. Otherwise it returns the metadata's cidentifier.
     */
    public String getLicenseIdentifier(Context context) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null)
            return null;
        LicenseMeta licenseMetas = CacheManager.getInstance().getLicenseMeta(account.getAccount_id());
        return licenseMetas == null ? null : licenseMetas.getCidentifier();
    }

    /*
         * 是否开启店铺开关
         */
    public boolean isAppStoreEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("appstore");
    }

    /**
     * Like the store switch above, each method below reads exactly one config key and returns what
     * FrequentConfigReader gives for it, with no account check.
     */
    public boolean isAttendanceEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("attendance");
    }

    public boolean isCalendarScheduleEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("calendar_schedule");
    }

    public boolean isWorkCircleEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("work_circle");
    }

    public boolean isCloudDocEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("cloud_doc");
    }

    public boolean isCloudDriveEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("cloud_drive");
    }

    public boolean isFenceEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("fence");
    }

    public boolean isFilePreviewEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("file_preview");
    }

    public boolean isGtasksEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("gtasks");
    }

    public boolean isGroupAgentEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("group_agent");
    }

    public boolean isGroupSolitaireEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("group_solitaire");
    }

    public boolean isImEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("im");
    }

    public boolean isMailEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("mail");
    }

    public boolean isNewsEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("news");
    }

    /** Chat templates are the templates of scene groups. */
    public boolean isChatTplEnable() {
        return isSceneGroupEnabled();
    }

    /**
     * isChatTplEnable delegates here, so both methods follow the scene_group key.
     */
    public boolean isSceneGroupEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("scene_group");
    }

    public boolean isSecurityGroupEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("security_group");
    }

    public boolean isSkinColorEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("skincolor");
    }

    public boolean isStrongboxEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("strongbox");
    }

    public boolean isTodolistEnabled() {
        return FrequentConfigReader.getInstance().getBooleanConfig("todolist");
    }
}
