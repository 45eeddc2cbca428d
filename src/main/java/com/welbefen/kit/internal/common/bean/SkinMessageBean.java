/*
 * Holds one theme row as plain fields with no logic: identity (themesId and uuid), display text,
 * the Android package source, images, and the used flag plus type. Every value is stored as given,
 * so keeping the fields consistent is left to the code that writes the theme table.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A theme (skin) the server offers, as kept in the theme table.
 */
public class SkinMessageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String themesId;
    private String name;
    private String description;
    /**
     * Where the theme's Android package comes from, kept as one string; this class neither
     * downloads it nor checks it.
     */
    private String sourcePkgAndroid;
    private String uuid;
    private String coverImage;
    /**
     * The timestamp is a string, so comparing two timestamps here compares text, not numbers.
     */
    private String timestamp;
    /**
     * Starts false. Setting it on one theme does not clear it on any other bean, so keeping only
     * one theme in use is up to the caller.
     */
    private boolean used;
    /**
     * All preview images fit into one string, so the reader must split any list held inside it.
     */
    private String previewImages;
    private int type;

    public String getThemesId() {
        return themesId;
    }

    public void setThemesId(String themesId) {
        this.themesId = themesId;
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

    public String getSourcePkgAndroid() {
        return sourcePkgAndroid;
    }

    public void setSourcePkgAndroid(String sourcePkgAndroid) {
        this.sourcePkgAndroid = sourcePkgAndroid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getPreviewImages() {
        return previewImages;
    }

    public void setPreviewImages(String previewImages) {
        this.previewImages = previewImages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
