/*
 * Holds the three fields of the account-check reply. Serializable, so it can be put into an Intent
 * or Bundle as a whole.
 */
package com.welbefen.client.login.bean;

import java.io.Serializable;

/**
 * The server's answer to the account check before a login: whether the account logs in for the
 * first time, and its phone number sealed with the nonce.
 */
public class AuthCodeInfo implements Serializable {
    /**
     * False until set.
     */
    private boolean first_login_in_sys;
    private String nonce;
    private String phone;

    public boolean isFirst_login_in_sys() {
        return first_login_in_sys;
    }

    public void setFirst_login_in_sys(boolean first_login_in_sys) {
        this.first_login_in_sys = first_login_in_sys;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
