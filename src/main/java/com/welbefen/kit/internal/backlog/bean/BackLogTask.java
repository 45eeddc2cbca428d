/*
 * Holds one to-do as a Serializable bean so it can travel in intents and bundles; setters fill it
 * field by field.
 */
package com.welbefen.kit.internal.backlog.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A to-do: its title, note and source, its times (ms), the reminder times, whether it is done or
 * public, and the categories it belongs to.
 */
public class BackLogTask implements Serializable {

    private int id;
    private String title;
    private String remark;
    private String source;
    private String url;
    private int type;
    /**
     * userId and createUserId are kept apart, so a to-do can hold a user other than its creator.
     */
    private int userId;
    private int createUserId;
    /**
     * startAt and endAt are the to-do's span; createAt and updateAt are its record times.
     */
    private long startAt;
    private long endAt;
    private long createAt;
    private long updateAt;
    private boolean completed;
    /**
     * A Boolean, unlike completed, so a value that is never set stays null instead of false.
     */
    private Boolean isPublic;
    /**
     * Each reminder time is a Long in the same unit as startAt; the list is null until set.
     */
    private List<Long> remindTimes;
    /**
     * Links to categories, not the categories themselves: each SimpleBackLogCategory holds a
     * categoryId.
     */
    private List<SimpleBackLogCategory> categories;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isCompleted() {
        return completed;
    }

    public List<Long> getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(List<Long> remindTimes) {
        this.remindTimes = remindTimes;
    }

    public void setCategories(List<SimpleBackLogCategory> categories) {
        this.categories = categories;
    }

    /** A null (not sent) counts as not done. */
    public void setCompleted(Boolean completed) {
        // Boolean.TRUE.equals maps both null and false to false, so the primitive field never
        // unboxes a null.
        this.completed = Boolean.TRUE.equals(completed);
    }

    public void setPublic(Boolean isPublic) {
        this.isPublic = isPublic;
    }
}
