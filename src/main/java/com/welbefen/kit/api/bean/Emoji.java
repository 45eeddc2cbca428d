/*
 * Stores one emoji's metadata and picker flags. Only uuid and key take part in equals and
 * hashCode, so two instances with the same uuid count as one in a HashSet or in List.contains and
 * remove, whatever their other fields hold. Setters change state freely. Changing uuid or key of
 * an emoji already in a hash set leaves it filed under its old hash.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * One emoji or sticker: its key in text (e.g. "[smile]"), its image (bundled resource or path/thumbnail), its group and when it was last used. Equal when the uuid (or, without one, the key) is equal.
 */
public class Emoji implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The preferred identity: when set, it alone decides equality and key is ignored.
     */
    private String uuid;
    private String name;
    private EmojiDescription description;
    private int size;
    private String sha1;
    private int height;
    private int width;
    private String path;
    private String thumbnail;
    private String updatedAt;
    private String packUuid;
    /**
     * Decides identity only when uuid is null.
     */
    private String key;
    private String replaceKey;
    private long lastUseTime;
    private int resId = -1; // no bundled drawable, as EmojiGridAdapter reads -1
    private boolean add;
    private boolean delete;
    private boolean small;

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

    public EmojiDescription getDescription() {
        return description;
    }

    public void setDescription(EmojiDescription description) {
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

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPackUuid() {
        return packUuid;
    }

    public void setPackUuid(String packUuid) {
        this.packUuid = packUuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getReplaceKey() {
        return replaceKey;
    }

    public void setReplaceKey(String replaceKey) {
        this.replaceKey = replaceKey;
    }

    public long getLastUseTime() {
        return lastUseTime;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    /**
     * Example: uuid "u1" and key "[smile]" give "u1", and a null uuid with key "[smile]" gives
     * "[smile]". Both null give null, so all such emojis are equal to each other. Uuids and keys
     * are compared as plain strings, so one emoji's uuid can match another's key.
     */
    private Object identity() {
        return uuid != null ? uuid : key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof makes null unequal and lets a subclass instance compare equal to an Emoji
        // with the same identity.
        if (!(o instanceof Emoji)) return false;
        return java.util.Objects.equals(identity(), ((Emoji) o).identity());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null identity, so the hash stays in step with equals.
        return java.util.Objects.hashCode(identity());
    }
}
