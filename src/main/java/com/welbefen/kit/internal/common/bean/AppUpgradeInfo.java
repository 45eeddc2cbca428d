/*
 * Data holder for one upgrade offer, filled by setters and read by getters, with no checks or
 * derived values. Unset fields keep Java defaults: null strings, 0 for the sizes and version_code,
 * and false for the three flags. An object nobody filled in therefore reports no upgrade needed,
 * not mandatory and no smart upgrade.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A newer build of an app (or of the client) offered by the server: the full package at upgrade_url
 * and, with smartUpgrade, a patch at smart_url.
 */
public class AppUpgradeInfo implements Serializable {

    private String app_id;
    private String app_name;
    /**
     * version is free text, while version_code is an int, the only one of the two that can be
     * compared numerically here.
     */
    private String version;
    private int version_code;
    private String description;
    private String updateTime;
    /**
     * Size of the full package; smart_size plays the same part for the patch at smart_url.
     */
    private long size;
    /**
     * Kept as text and not checked by this class.
     */
    private String fingerprint;
    private String upgrade_url;
    /**
     * The three flags are independent; nothing here ties mandatoryUpgrade or smartUpgrade to
     * needUpgrade being true.
     */
    private boolean mandatoryUpgrade;
    private boolean needUpgrade;
    /**
     * When this is false, only upgrade_url and size describe the download; smart_url and
     * smart_size are left as they were set.
     */
    private boolean smartUpgrade;
    private String smart_url;
    private long smart_size;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public void setUpgrade_url(String upgrade_url) {
        this.upgrade_url = upgrade_url;
    }

    public boolean isMandatoryUpgrade() {
        return mandatoryUpgrade;
    }

    public void setMandatoryUpgrade(boolean mandatoryUpgrade) {
        this.mandatoryUpgrade = mandatoryUpgrade;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isSmartUpgrade() {
        return smartUpgrade;
    }

    public void setSmartUpgrade(boolean smartUpgrade) {
        this.smartUpgrade = smartUpgrade;
    }

    public String getSmart_url() {
        return smart_url;
    }

    public void setSmart_url(String smart_url) {
        this.smart_url = smart_url;
    }

    public long getSmart_size() {
        return smart_size;
    }

    public void setSmart_size(long smart_size) {
        this.smart_size = smart_size;
    }
}
