/*
 * Describes one selectable working state as a plain bean. id, name and icon identify it, actived
 * marks whether it is on, and the end time and auto-reply fields say how long it lasts and what
 * reply goes with it.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A working state (busy, on leave...) a user can put on, with its end time and automatic reply.
 */
public class MXWorkingStateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String icon;
    private boolean actived;
    /**
     * The end time is kept as a string, so its format is whatever the server or caller supplies;
     * nothing here parses it.
     */
    private String endTime;
    /**
     * This class does not tie autoApplyContent to autoApply, so reply text may be present while
     * autoApply is false.
     */
    private boolean autoApply;
    private String autoApplyContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public String getAutoApplyContent() {
        return autoApplyContent;
    }

    public void setAutoApplyContent(String autoApplyContent) {
        this.autoApplyContent = autoApplyContent;
    }
}
