/*
 * Serializable pair of ints with plain accessors; the auth value passes through untouched and is
 * given no meaning here. Lists of these travel under user_auths in MXChatMessageGraph.toRubyJson
 * and MXChatMessageGraphRuby.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * The right (auth) one user has on a graph.
 */
public class MXChatGraphUserAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private int auth;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }
}
