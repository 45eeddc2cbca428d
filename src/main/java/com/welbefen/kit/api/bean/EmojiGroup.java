/*
 * Carries the fields of one emoji pack. Only uuid takes part in equals and hashCode, so the same
 * pack read twice counts once in sets and list lookups. Count, lastChildIndex and lastGroup are
 * plain stored values that this class never works out from anything else. Whoever fills the group
 * must keep them in step with its emojis.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A group (pack) of emojis: the built-in group (type 0), the user's own stickers (type 1) or a pack from the sticker store. Equal when the uuid is equal.
 */
public class EmojiGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String name;
    private String description;
    private int size;
    private String sha1;
    /**
     * An unset type stays 0, so a group that never had setType called cannot be told apart from
     * one set to 0.
     */
    private int type;
    private String path;
    private String thumbnail;
    private String surface;
    private String advertisement;
    private String updatedAt;
    /**
     * Not counted from any emoji list here; it holds whatever value was last set.
     */
    private int count;
    private int lastChildIndex;
    private boolean lastGroup;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(String advertisement) {
        this.advertisement = advertisement;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLastChildIndex() {
        return lastChildIndex;
    }

    public void setLastChildIndex(int lastChildIndex) {
        this.lastChildIndex = lastChildIndex;
    }

    public boolean isLastGroup() {
        return lastGroup;
    }

    public void setLastGroup(boolean lastGroup) {
        this.lastGroup = lastGroup;
    }

    /**
     * Unlike Emoji, there is no fallback to another field. All groups with a null uuid are equal
     * to one another and hash to 0.
     */
    private Object identity() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmojiGroup)) return false;
        return java.util.Objects.equals(identity(), ((EmojiGroup) o).identity());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(identity());
    }
}
