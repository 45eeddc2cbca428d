/*
 * Holds five plain values with no checks. The groupId is 0 and the flags false until set. Unlike
 * most beans here it is not Serializable, so it cannot be put in an Intent extra as a
 * Serializable.
 */
package com.welbefen.kit.api.bean;

/**
 * The circle group the host app is told about when the current group changes.
 */
public class MXCircleGroup {
    private int groupId;
    private String name;
    private String type;
    private boolean main;
    private boolean unLimitPost;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isUnLimitPost() {
        return unLimitPost;
    }

    public void setIsUnLimitPost(boolean unLimitPost) {
        this.unLimitPost = unLimitPost;
    }
}
