/*
 * Represents one person entry of the contact list, mostly as plain fields filled through setters.
 * The default constructor makes a PEOPLE entry, and the other constructor lets a caller choose the
 * contact type. The one derived value is the avatar. getAvatar_url builds a full URL from the
 * stored path and the server host in the kit configuration, while getAvatar_urlForDB returns the
 * stored value unchanged, so the stored form never contains the host.
 */
package com.welbefen.kit.internal.common.bean.contact;

import com.welbefen.kit.MXKit;

/**
 * A person of the directory, as a list entry.
 */
public class ContactPeople implements IContact {
    private ContactType contactType;
    /**
     * Three int ids are kept: id, person_id and account_id. None of them is derived from another
     * here.
     */
    private int id;
    private int person_id;
    private int account_id;
    private String person_name;
    private String mobile_number;
    private String work_number;
    private String preferred_mobile;
    /**
     * pinyin and short_pinyin are stored strings; nothing here derives them from person_name.
     */
    private String pinyin;
    private String short_pinyin;
    private int role_code;
    private String avatar_url;
    private String dept_name;
    private String position;
    private int dept_id;
    private String dept_code;
    private int display_order;
    private int network_id;
    private String created_at;
    private String updated_at;
    /**
     * hidden is an int rather than a boolean, and its values are stored as given.
     */
    private int hidden;
    private String email;
    private String emp_code;
    private String login_name;
    /**
     * call_phones and email_exts are single strings; any list format inside them is not parsed
     * here.
     */
    private String call_phones;
    private String email_exts;
    private boolean auto_subscribed;
    private boolean admin;
    /**
     * permission is an int, and online is a string; both are stored as given.
     */
    private int permission;
    private String online;
    private String title;
    /**
     * checked is a selection flag stored with the entry; nothing in this class reads it.
     */
    private boolean checked;
    /**
     * The parent department is kept as an id, a level and a ref id. These are set separately from
     * dept_id and dept_code, and nothing here keeps them in step.
     */
    private int parentDeptID;
    private int parentLevel;
    private String parentRefId;

    /**
     * Delegates to the typed constructor with PEOPLE, so a no-argument entry always has a type.
     */
    public ContactPeople() {
        this(ContactType.PEOPLE);
    }

    /**
     * The type has no setter, so the choice made here is final.
     */
    public ContactPeople(ContactType contactType) {
        this.contactType = contactType;
    }

    @Override
    public ContactType getContactType() {
        return contactType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getPerson_name() {
        return person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getWork_number() {
        return work_number;
    }

    public void setWork_number(String work_number) {
        this.work_number = work_number;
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

    public int getRole_code() {
        return role_code;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    /**
     * The avatar as a full URL: a path on the server is prefixed with the server host.
     */
    public String getAvatar_url() {
        // Null and empty both return null, so callers get no URL rather than the bare host.
        if (avatar_url == null || "".equals(avatar_url)) {
            return null;
        }
        // Anything starting with "http", including "https", is treated as absolute and returned as
        // stored.
        if (avatar_url.startsWith("http")) {
            return avatar_url;
        }
        // The host is read from the kit configuration on each call rather than saved into the
        // field.
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        // Exactly one slash joins the host and the path. With host "h", both "/a.png" and "a.png"
        // give "h/a.png".
        return avatar_url.startsWith("/") ? host + avatar_url : host + "/" + avatar_url;
    }

    /**
     * The avatar as stored, without the host.
     */
    public String getAvatar_urlForDB() {
        // Returns the field untouched, possibly relative, null or empty. Unlike getAvatar_url it
        // never adds the host, so a saved path comes back the same on load.
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    public int getNetwork_id() {
        return network_id;
    }

    public void setNetwork_id(int network_id) {
        this.network_id = network_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmp_code() {
        return emp_code;
    }

    public void setEmp_code(String emp_code) {
        this.emp_code = emp_code;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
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

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getParentDeptID() {
        return parentDeptID;
    }

    public void setParentDeptID(int parentDeptID) {
        this.parentDeptID = parentDeptID;
    }

    public int getParentLevel() {
        return parentLevel;
    }

    public void setParentLevel(int parentLevel) {
        this.parentLevel = parentLevel;
    }

    public String getParentRefId() {
        return parentRefId;
    }

    public void setParentRefId(String parentRefId) {
        this.parentRefId = parentRefId;
    }
}
