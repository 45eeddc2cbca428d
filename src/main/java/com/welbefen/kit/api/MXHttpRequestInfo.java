/*
 * A plain mutable holder for one raw request. Nothing is checked or defaulted here, so fields stay
 * null or false until set, and the getters hand back the very list, map and strings that were
 * stored, not copies.
 */
package com.welbefen.kit.api;

import java.util.List;
import java.util.TreeMap;
import org.apache.http.NameValuePair;

/**
 * A raw request for MXAPI.invokeRequest: method, URL (relative URLs go to the server host), form parameters or a raw body, headers and files to upload.
 */
public class MXHttpRequestInfo {

    private String method;
    private String requestUrl;
    private List<NameValuePair> params;
    private String paramsStr;
    /**
     * A TreeMap keeps headers sorted by name with case-sensitive ordering, so "Accept" and
     * "accept" are separate entries and iteration is alphabetical.
     */
    private TreeMap<String,String> headers;
    private String contentType;
    private List<String> fileUrls;
    /**
     * Both flags are false unless set, and this class attaches no behaviour to either.
     */
    private boolean silent;
    private boolean ajax;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public String getParamsStr() {
        return paramsStr;
    }

    public void setParamsStr(String paramsStr) {
        this.paramsStr = paramsStr;
    }

    public TreeMap<String,String> getHeaders() {
        return headers;
    }

    public void setHeaders(TreeMap<String,String> headers) {
        this.headers = headers;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }
}
