/*
 * Holds one group record filled key by key from server JSON, so each setter name must keep
 * matching its key for the mapper to set the field. Most fields are plain values. The two limit
 * flags take a Boolean, so a missing or null key reads as false. The defaults of can_post_user_ids
 * and showGroupName hold until the JSON or the app overwrites them.
 */
package com.welbefen.kit.internal.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A work-circle group as the server sends it (joined_groups of an identity, sync pushes, file
 * lists). Setters follow the JSON keys so that mapToBean fills them.
 */
public class GroupPO extends AbstractPO {

    private int id;
    private String name;
    private String avatar_url;
    private String api_url;
    private String web_url;
    private String type;
    private String group_type;
    /** "public" in the JSON. */
    private boolean public_group;
    private boolean admin;
    private boolean main;
    private boolean free_leave;
    private boolean limit_post;
    private boolean limit_post_reply;
    private int updates_count;
    private int members_count;
    /**
     * Kept as Integer so that a group with no order stays null rather than 0.
     */
    private Integer display_order;
    /** "true" when the current user has joined the group. */
    private String has_joined;
    /**
     * Starts as an empty list, so reads before the JSON is applied never see null;
     * setCan_post_user_ids replaces the list itself and accepts whatever it is given.
     */
    private List<String> can_post_user_ids = new ArrayList<>();
    /**
     * Defaults to true, and only setShowGroupName changes it.
     */
    private boolean showGroupName = true;
    private int category_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public boolean isPublic_group() {
        return public_group;
    }

    /**
     * Named after the JSON key rather than the field, because public is a Java keyword and cannot
     * name a field; renaming this setter breaks the key-to-setter match that fills public_group.
     */
    public void setPublic(boolean public_group) {
        this.public_group = public_group;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public void setFree_leave(boolean free_leave) {
        this.free_leave = free_leave;
    }

    public boolean isLimit_post() {
        return limit_post;
    }

    /**
     * A null Boolean, from a missing or null key, is stored as false instead of being unboxed and
     * throwing; true stays true. setLimit_post_reply below does the same.
     */
    public void setLimit_post(Boolean limit_post) {
        this.limit_post = limit_post != null && limit_post;
    }

    public boolean isLimit_post_reply() {
        return limit_post_reply;
    }

    public void setLimit_post_reply(Boolean limit_post_reply) {
        this.limit_post_reply = limit_post_reply != null && limit_post_reply;
    }

    public void setUpdates_count(int updates_count) {
        this.updates_count = updates_count;
    }

    public void setMembers_count(int members_count) {
        this.members_count = members_count;
    }

    public void setDisplay_order(Integer display_order) {
        this.display_order = display_order;
    }

    /**
     * Returns the raw has_joined string, not a boolean, so testing it needs a string compare.
     */
    public String getHas_joined_by() {
        return has_joined;
    }

    public void setHas_joined(String has_joined) {
        this.has_joined = has_joined;
    }

    public List<String> getCan_post_user_ids() {
        return can_post_user_ids;
    }

    public void setCan_post_user_ids(List<String> can_post_user_ids) {
        this.can_post_user_ids = can_post_user_ids;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public boolean isShowGroupName() {
        return showGroupName;
    }

    public void setShowGroupName(boolean showGroupName) {
        this.showGroupName = showGroupName;
    }
}
