/*
 * A plain holder: status stays 0 and desc null until the reply is filled into it.
 */
package com.welbefen.client.login.bean;

/**
 * The server's answer to a request for an SMS code: status 200 and the text to show.
 */
public class SendCodeInfo {
    private int status;
    private String desc;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
