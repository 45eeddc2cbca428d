/*
 * Models the code/msg/data reply as a plain bean, with data kept as a fastjson JSON so it can hold
 * either an object or an array until the caller converts it.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * The {code, msg, data} reply of the server's newer endpoints.
 */
public class JavaResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;
    /**
     * Typed as the fastjson JSON base class, which both JSONObject and JSONArray extend.
     */
    private com.alibaba.fastjson.JSON data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public com.alibaba.fastjson.JSON getData() {
        return data;
    }

    public void setData(com.alibaba.fastjson.JSON data) {
        this.data = data;
    }
}
