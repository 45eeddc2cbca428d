/*
 * Domain calls that all run through execute, which builds a RequestConfig from the MXInterface
 * entry and sends the given list as form parameters. The reply is routed to the caller's
 * ServiceCallback. For list calls the JSON array is turned into a List of Domain, and any other
 * reply becomes an empty list. Join and leave pass the raw reply through.
 */
package com.welbefen.kit.ui.domain.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * The server calls of the domain (organisation) screens: the domains I joined, the recommended
 * ones, a search, join and leave. Lists reach the callback as List&lt;Domain&gt;.
 */
public class DomainService {

    /**
     * Lists the joined domains, with no parameters.
     */
    public void getJoinedDomains(ServiceCallback callback) {
        execute(MXInterface.DOMAIN_JOINED, null, true, callback);
    }

    public void recommendDomain(Context context, ServiceCallback callback) {
        execute(MXInterface.DOMAIN_RECOMMEND, null, true, callback);
    }

    /**
     * Sends the keyword as the form parameter "q" and gets back a list.
     */
    public void searchDomain(Context context, String keyword, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("q", keyword));
        execute(MXInterface.DOMAIN_SEARCH, params, true, callback);
    }

    /**
     * The domain id is put into the address itself. An empty form list is sent, where exitDomain
     * passes null.
     */
    public void joineDomain(Context context, String domainId, ServiceCallback callback) {
        execute(MXInterface.DOMAIN_JOIN.insertParam(domainId), new ArrayList<NameValuePair>(), false, callback);
    }

    public void exitDomain(Context context, String domainId, ServiceCallback callback) {
        execute(MXInterface.DOMAIN_EXIT.insertParam(domainId), null, false, callback);
    }

    /**
     * isList chooses whether the reply is parsed into a List of Domain or passed on unchanged.
     */
    private void execute(MXInterface api, List<NameValuePair> params, final boolean isList, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(api.getMethod());
        // Query parameters and uploads are always null. Only formParams carries data.
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(params);
        config.applyInterface(api);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object data) {
                // A reply that is not a JSONArray, including null, gives an empty list, so list
                // callers never receive null.
                if (isList) {
                    mCallBack.success(data instanceof JSONArray
                            ? JSON.parseArray(((JSONArray) data).toJSONString(), Domain.class)
                            : new ArrayList<Domain>());
                } else {
                    mCallBack.success(data);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        // The wrapper forwards to the caller through mCallBack, so the view callback is attached
        // before the request runs.
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(config);
    }
}
