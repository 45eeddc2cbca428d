/*
 * Represents one person for local caching. parseJson merges a server JSON object into the current
 * fields, and the getters then serve those values. getAvatar_url puts the configured server host
 * in front of the path, while getAvatarUrlForDB returns the path as stored. Because parseJson only
 * touches keys that are present, calling it more than once with partial objects builds up one
 * record. actived starts true and dept_id starts at the -999 marker.
 */
package com.welbefen.kit.internal.common.bean.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;

import java.io.Serializable;

/**
 * A person as kept in the local person cache (CacheEngine's person table, PersonCacheManager).
 * dept_id -999 means "not known", so that saving a partial record keeps the stored department.
 */
public class CachePerson implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as later
     * field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int personID;
    private String name;
    private String pinyin;
    private String short_pinyin;
    private String avatar_url;
    private String ornament_url;
    private String login_name;
    private int role_code;
    /**
     * actived starts true, so a person parsed from JSON without the actived key counts as active.
     */
    private boolean actived = true;
    private String title;
    /**
     * getDept_id returns -999 unchanged, so code that compares department ids must treat that
     * value separately.
     */
    private int dept_id = -999;
    private String dept_code;
    private String dept_name;
    private String dept_full_name;

    /**
     * Fills this person from a user JSON of the server and returns it. Keys that are absent keep
     * the current values; the department's full name comes as dept_full_name or department.
     */
    public CachePerson parseJson(JSONObject o) {
        // A null object leaves every field as it was and still returns this, so a chained call
        // such as new CachePerson().parseJson(o) never yields null.
        if (o == null) {
            return this;
        }
        // Presence of the key decides, not its value: a key present with JSON null still
        // overwrites, leaving null for strings and 0 or false from getIntValue and
        // getBooleanValue.
        if (o.containsKey("id")) personID = o.getIntValue("id");
        if (o.containsKey("name")) name = o.getString("name");
        if (o.containsKey("pinyin")) pinyin = o.getString("pinyin");
        if (o.containsKey("short_pinyin")) short_pinyin = o.getString("short_pinyin");
        if (o.containsKey("avatar_url")) avatar_url = o.getString("avatar_url");
        if (o.containsKey("ornament_url")) ornament_url = o.getString("ornament_url");
        if (o.containsKey("login_name")) login_name = o.getString("login_name");
        if (o.containsKey("role_code")) role_code = o.getIntValue("role_code");
        if (o.containsKey("actived")) actived = o.getBooleanValue("actived");
        if (o.containsKey("title")) title = o.getString("title");
        if (o.containsKey("dept_id")) dept_id = o.getIntValue("dept_id");
        if (o.containsKey("dept_code")) dept_code = o.getString("dept_code");
        if (o.containsKey("dept_name")) dept_name = o.getString("dept_name");
        // dept_full_name wins when both keys exist, and department is read only when
        // dept_full_name is absent. For example, {"department":"Sales"} sets dept_full_name to
        // "Sales".
        if (o.containsKey("dept_full_name")) {
            dept_full_name = o.getString("dept_full_name");
        } else if (o.containsKey("department")) {
            dept_full_name = o.getString("department");
        }
        return this;
    }

    public int getPersonID() {
        return personID;
    }

    public void setPersonID(int personID) {
        this.personID = personID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /** The avatar with the server host in front of a host-relative path. */
    public String getAvatar_url() {
        // Null or empty values, and values already starting with "http" (which includes https),
        // come back unchanged.
        if (TextUtils.isEmpty(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        // The host is read on each call rather than stored, so the avatar_url field itself stays
        // host-free.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith("/") ? host + avatar_url : host + "/" + avatar_url;
    }

    /** The avatar as stored, without the host. */
    public String getAvatarUrlForDB() {
        // Returns the raw field; saving the value of getAvatar_url instead would store the host
        // inside the path.
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public boolean isActived() {
        return actived;
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getDept_full_name() {
        return dept_full_name;
    }

    public void setDept_full_name(String dept_full_name) {
        this.dept_full_name = dept_full_name;
    }
}
