/*
 * Serializable holder of one quick-bar app with plain accessors; isSupportPlatform is its only
 * logic. The icons come as pairs of a URL string and a photo id, one pair for the bottom bar and
 * one for the more-plugins panel, and the app carries separate mobile and pc URLs; nothing here
 * picks between them. conversation_plugin_id and created_at are strings and conversation_id is an
 * int, and none of them is parsed or checked.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An app of a group chat's quick-app bar.
 */
public class MXChatQuickApp implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String describe;
    private String remote_url;
    private String bottom_icon;
    private int bottom_photo_id;
    private String more_plugin_icon;
    private int more_plugin_photo_id;
    private String mobile_url;
    private String pc_url;
    private String kind;
    private String app_id;
    private String created_at;
    /**
     * A String, not a code, so comparisons against it must use equals.
     */
    private String status;
    private String conversation_plugin_id;
    private String place;
    /**
     * add_way and sort_num are ints passed through as given; nothing here sorts by sort_num.
     */
    private int add_way;
    private int sort_num;
    private int conversation_id;
    /**
     * Null when the source named no platforms; isSupportPlatform treats that the same as an empty
     * list.
     */
    private List<String> platform;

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

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public String getBottom_icon() {
        return bottom_icon;
    }

    public void setBottom_icon(String bottom_icon) {
        this.bottom_icon = bottom_icon;
    }

    public int getBottom_photo_id() {
        return bottom_photo_id;
    }

    public void setBottom_photo_id(int bottom_photo_id) {
        this.bottom_photo_id = bottom_photo_id;
    }

    public String getMore_plugin_icon() {
        return more_plugin_icon;
    }

    public void setMore_plugin_icon(String more_plugin_icon) {
        this.more_plugin_icon = more_plugin_icon;
    }

    public int getMore_plugin_photo_id() {
        return more_plugin_photo_id;
    }

    public void setMore_plugin_photo_id(int more_plugin_photo_id) {
        this.more_plugin_photo_id = more_plugin_photo_id;
    }

    public String getMobile_url() {
        return mobile_url;
    }

    public void setMobile_url(String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public String getPc_url() {
        return pc_url;
    }

    public void setPc_url(String pc_url) {
        this.pc_url = pc_url;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConversation_plugin_id() {
        return conversation_plugin_id;
    }

    public void setConversation_plugin_id(String conversation_plugin_id) {
        this.conversation_plugin_id = conversation_plugin_id;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getAdd_way() {
        return add_way;
    }

    public void setAdd_way(int add_way) {
        this.add_way = add_way;
    }

    public int getSort_num() {
        return sort_num;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
    }

    public int getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(int conversation_id) {
        this.conversation_id = conversation_id;
    }

    public List<String> getPlatform() {
        return platform;
    }

    public void setPlatform(List<String> platform) {
        this.platform = platform;
    }

    /**
     * True when the app names the mobile platform, or names none.
     */
    public boolean isSupportPlatform() {
        // The null check must come first, or isEmpty would throw on null. Matching uses
        // String.equals, so it is case-sensitive. Traced: null gives true, [] gives true, ["pc"]
        // gives false, ["pc","android"] gives true, and ["Mobile"] gives false.
        return platform == null || platform.isEmpty() || platform.contains("mobile") || platform.contains("android");
    }
}
