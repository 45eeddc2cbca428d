/*
 * Holds a person from a server user list, with setters named after the JSON keys. parse turns a
 * list of these into ContactPeople for the contact screens. The avatar getter puts the configured
 * server host in front of a relative path, while parse copies the raw stored path. parentLevel,
 * parentRefId and addBtn are only stored and read back here.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A person as the server sends it in user lists. Setters follow the JSON keys so that mapToBean
 * fills them; addBtn marks the "add member" cell that member grids put among the people.
 */
public class WBPersonPO extends AbstractPO {

    private int id;
    private String name;
    private String login_name;
    private String email;
    private String avatar_url;
    private String cellvoice1;
    private String pinyin;
    private String short_pinyin;
    private int role_code;
    private int dept_id;
    private String dept_code;
    private String dept_name;
    private int parentLevel;
    private String parentRefId;
    /**
     * Defaults to false, so a person is treated as the add cell only after setAddBtn(true).
     */
    private boolean addBtn;

    /** Turns people into contacts for the contact lists. */
    public static List<IContact> parse(List<WBPersonPO> persons) {
        // Always returns a new list, empty for a null input and never null.
        List<IContact> contacts = new ArrayList<>();
        if (persons == null) {
            return contacts;
        }
        // The list must hold no null elements, since each element's getters are called directly.
        for (WBPersonPO p : persons) {
            ContactPeople contact = new ContactPeople();
            // The person id fills both the contact's id and its person_id.
            contact.setId(p.getId());
            contact.setPerson_id(p.getId());
            contact.setPerson_name(p.getName());
            contact.setLogin_name(p.getLogin_name());
            contact.setEmail(p.getEmail());
            // Uses the raw path rather than getAvatar_url, so the contact keeps a relative avatar
            // without the host.
            contact.setAvatar_url(p.getAvatar_urlForDB());
            // cellvoice1 becomes the contact's mobile number. Fields without a match, such as
            // parentLevel, parentRefId and addBtn, are not copied.
            contact.setMobile_number(p.getCellvoice1());
            contact.setPinyin(p.getPinyin());
            contact.setShort_pinyin(p.getShort_pinyin());
            contact.setRole_code(p.getRole_code());
            contact.setDept_id(p.getDept_id());
            contact.setDept_code(p.getDept_code());
            contact.setDept_name(p.getDept_name());
            // addBtn is not checked, so an add cell passed in becomes a contact like any other;
            // the output keeps the input order.
            contacts.add(contact);
        }
        return contacts;
    }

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
        // Null, empty or "http"-prefixed values pass through unchanged, as in WBPersonExtension.
        if (TextUtils.isEmpty(avatar_url) || avatar_url.startsWith("http")) {
            return avatar_url;
        }
        String host = MXKit.getInstance().getKitConfiguration().getServerHost();
        return avatar_url.startsWith("/") ? host + avatar_url : host + "/" + avatar_url;
    }

    /** The avatar as stored, without the host. */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getCellvoice1() {
        return cellvoice1;
    }

    public void setCellvoice1(String cellvoice1) {
        this.cellvoice1 = cellvoice1;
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

    public boolean isAddBtn() {
        return addBtn;
    }

    public void setAddBtn(boolean addBtn) {
        this.addBtn = addBtn;
    }
}
