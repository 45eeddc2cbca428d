/*
 * Serializable holder of a status code and its rights, with toJson turning the whole object, auth
 * included, into JSON text.
 */
package com.welbefen.kit.internal.im.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The changing part of a graph: its status (2 = deleted) and its rights.
 */
public class MXChatMessageGraphBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private MXChatMessageGraphAuth auth;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public MXChatMessageGraphAuth getAuth() {
        return auth;
    }

    public void setAuth(MXChatMessageGraphAuth auth) {
        this.auth = auth;
    }

    /**
     * This text is what MXChatMessageGraph.toRubyJson stores under "body" and what
     * MXChatMessageGraphRuby.mergeToGraph parses back into this class.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
