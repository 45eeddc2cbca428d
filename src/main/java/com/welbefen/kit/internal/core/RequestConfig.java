/*
 * Mutable holder for one HTTP request's settings (URLs, params, body, upload files, method, retry
 * count, result scheduler and flags) that callers fill with setters and read back with getters.
 * Setters store the objects they are given, and getters return those same references.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.internal.common.bean.UploadFile;

import io.reactivex.Scheduler;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RequestConfig {

    private String baseUrl;
    private String url;
    private List<UploadFile> uploadFiles;
    /**
     * TreeMap keeps the parameters ordered by key; setParams stores the caller's map itself, so
     * later changes to that map show here.
     */
    private TreeMap<String, String> params;
    private String body;
    /**
     * Backs both getFileName and getCustomJson, so the two getters always return the same value.
     */
    private String fileName;
    private Scheduler scheduler;
    private boolean silent;
    private String cacheKey;
    private List<NameValuePair> formParams;
    /**
     * Holds -999 until setRetryCount is called.
     */
    private int retryCount = -999;
    private MXMethod method;
    private boolean cancelable = false;
    /**
     * clazz and formatFace can come from applyInterface, and formatFace also from setFormatFace;
     * whichever call runs later wins.
     */
    private Class<?> clazz;
    private String formatFace;
    /**
     * SSL verification is on unless setSslVerify(false) is called.
     */
    private boolean sslVerify =
        true;
    /**
     * Independent of cancelable: setCancelled sets this whatever cancelable holds.
     */
    private boolean cancelled =
        false;
    private boolean compressed = false;

    public RequestConfig() {
        // The scheduler defaults to AndroidSchedulers.mainThread() until setScheduler replaces it.
        this.scheduler = AndroidSchedulers.mainThread();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /** Keeps the given list itself (a list of any NameValuePair kind). */
    @SuppressWarnings("unchecked")
    public void setFormParams(List<? extends NameValuePair> formParams) {
        this.formParams = (List<NameValuePair>) formParams;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMethod(MXMethod method) {
        this.method = method;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * A null interface leaves both fields unchanged; a non-null one overwrites both, even with
     * null values it returns.
     */
    public void applyInterface(MXInterface i) {
        if (i != null) {

            formatFace = i.getFormatFace();
            clazz = i.getClazz();
        }
    }

    public void setFormatFace(String formatFace) {
        this.formatFace = formatFace;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<UploadFile> getUploadFiles() {
        return uploadFiles;
    }

    public TreeMap<String, String> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    /** The JSON body of an application/json request (callers set it with setFileName). */
    public String getCustomJson() {
        return fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public List<NameValuePair> getFormParams() {
        return formParams;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public MXMethod getMethod() {
        return method;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getFormatFace() {
        return formatFace;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSslVerify() {
        return sslVerify;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUploadFiles(List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }

    public void setSslVerify(boolean sslVerify) {
        this.sslVerify = sslVerify;
    }

    public void setParams(TreeMap<String, String> params) {
        this.params = params;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }
}
