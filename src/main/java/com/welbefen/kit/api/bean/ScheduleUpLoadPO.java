/*
 * Wraps a list of name-value request parameters built elsewhere. The list is null until set and is
 * stored and returned as the same object, not copied.
 */
package com.welbefen.kit.api.bean;

import org.apache.http.message.BasicNameValuePair;

import java.io.Serializable;
import java.util.List;

/**
 * A location to upload (for scheduled location reports), as request parameters.
 */
public class ScheduleUpLoadPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BasicNameValuePair> params;

    public List<BasicNameValuePair> getParams() {
        return params;
    }

    public void setParams(List<BasicNameValuePair> params) {
        this.params = params;
    }
}
