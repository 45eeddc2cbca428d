/*
 * Pipe event that runs an HTTP request later through a RequestExecutor, passing it the
 * RequestConfig given at construction.
 */
package com.welbefen.kit.api.bean;

import com.welbefen.kit.internal.core.RequestConfig;

import unnamed.RequestExecutor;

public class MXHttpClientAsyncTaskPipeEvent extends MXBasePipeEvent {

    private RequestConfig requestParams;

    private RequestExecutor httpClientAsync;

    public MXHttpClientAsyncTaskPipeEvent(RequestExecutor httpClientAsync, RequestConfig requestParams) {
        this.httpClientAsync = httpClientAsync;
        this.requestParams = requestParams;
        // The event key comes from the config's getFormatFace only when a config is given; with
        // null it stays unset.
        if (requestParams != null) {
            this.setEventKey(requestParams.getFormatFace());
        }
    }

    @Override
    public void execute() {
        // Exceptions from the executor are printed and swallowed, so execute never throws; a null
        // executor makes it a no-op.
        try {
            if (null != this.httpClientAsync) {
                this.httpClientAsync.execute(this.requestParams);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public RequestConfig getHrp() {
        return requestParams;
    }
}
