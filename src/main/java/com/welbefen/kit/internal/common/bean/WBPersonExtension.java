/*
 * Holds a person's full profile in fields named after the server's JSON keys, mostly with plain
 * getters and setters. getAvatar_url builds a full link by putting the configured server host in
 * front of a relative avatar path, while getAvatar_urlForDB returns the raw value. integral and
 * merit_score start at -1 and actived starts true. An object never filled therefore reads as
 * showing no scores and as active. user_show and user_state hold the profile rows and the working
 * state.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A person's full profile as the server sends it (person detail): contact data, department,
 * profile rows to show (user_show), working state and scores. -1 means a score is not shown.
 */
public class WBPersonExtension implements Serializable {

    /**
     * Java serialisation of this object also writes the user_show rows and user_state, so those
     * types have to be serialisable too.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String nickname;
    private String login_name;
    private String email;
    private String avatar_url;
    private String large_avatar_url;
    private String ornament_url;
    /**
     * cellvoice1, workvoice, call_phones and email_exts are kept as the server's strings; nothing
     * here splits, checks or formats them.
     */
    private String cellvoice1;
    private String workvoice;
    private String call_phones;
    private String email_exts;
    private String preferred_mobile;
    private String pinyin;
    private String short_pinyin;
    private String title;
    /**
     * department and dept_name are separate text fields, and nothing here keeps them equal or
     * derives one from dept_id.
     */
    private String department;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    /**
     * role_code and permission are ints that read 0 until set; nothing here interprets their
     * values.
     */
    private int role_code;
    /**
     * online is kept as the server's text, with no conversion to a boolean.
     */
    private String online;
    private int permission;
    /**
     * Stays -1 unless setIntegral is called. A later set to 0 shows a score of 0 rather than
     * hiding it.
     */
    private int integral = -1;
    private int merit_score = -1;
    private int todo_assistant;
    /**
     * Starts true, so a person counts as active unless setActived(false) is called.
     */
    private boolean actived = true;
    private boolean enable_actions;
    private String workcircle_background_url;
    /**
     * Starts as an empty list. setUser_show can replace it with null, and getUserShow returns the
     * stored list itself, so edits through it change this profile.
     */
    private List<UserDetailShow> user_show = new ArrayList<>();
    /**
     * No default, so getUserState returns null until setUser_state is called.
     */
    private MXWorkingStateBean user_state;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The avatar with the server host in front of a host-relative path. */
    public String getAvatar_url() {
        // A null or empty value, or one that already begins with "http" (which covers "https"
        // too), is returned unchanged.
        if (TextUtils.isEmpty(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        // The host is read from the kit's configuration on every call rather than kept here.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith("/") ? host + avatar_url : host + "/" + avatar_url;
    }

    /** The avatar as stored, without the host. */
    public String getAvatar_urlForDB() {
        // Returns the field untouched, so a relative path stays relative when it is saved or
        // passed on.
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Returns the value as set, with no host added, unlike getAvatar_url.
     */
    public String getLargeAvatar_url() {
        return large_avatar_url;
    }

    public void setLarge_avatar_url(String large_avatar_url) {
        this.large_avatar_url = large_avatar_url;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public String getCellvoice1() {
        return cellvoice1;
    }

    public void setCellvoice1(String cellvoice1) {
        this.cellvoice1 = cellvoice1;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public void setWorkvoice(String workvoice) {
        this.workvoice = workvoice;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public int getDept_id() {
        return dept_id;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getMerit_score() {
        return merit_score;
    }

    public void setMerit_score(int merit_score) {
        this.merit_score = merit_score;
    }

    public int getTodo_assistant() {
        return todo_assistant;
    }

    public void setTodo_assistant(int todo_assistant) {
        this.todo_assistant = todo_assistant;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public boolean isEnable_actions() {
        return enable_actions;
    }

    public void setEnable_actions(boolean enable_actions) {
        this.enable_actions = enable_actions;
    }

    public String getWorkcircle_background_url() {
        return workcircle_background_url;
    }

    public void setWorkcircle_background_url(String workcircle_background_url) {
        this.workcircle_background_url = workcircle_background_url;
    }

    /**
     * This getter and getUserState use camel-case names, while their setters keep the snake_case
     * names of the fields.
     */
    public List<UserDetailShow> getUserShow() {
        return user_show;
    }

    public void setUser_show(List<UserDetailShow> user_show) {
        this.user_show = user_show;
    }

    public MXWorkingStateBean getUserState() {
        return user_state;
    }

    public void setUser_state(MXWorkingStateBean user_state) {
        this.user_state = user_state;
    }
}
