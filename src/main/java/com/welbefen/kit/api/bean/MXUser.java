/*
 * Holds a person's id, name, email, avatar and department fields as plain values.
 * App2AppBlankActivity builds one for each person picked in the contacts, copying these seven
 * fields from WBPersonPO.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A person handed to a caller of the kit API.
 */
public class MXUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String email;
    private String avatarUrl;
    /**
     * Stays 0 when never set; the code and name next to it stay null.
     */
    private int dept_id;
    private String dept_code;
    private String dept_name;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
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
}
