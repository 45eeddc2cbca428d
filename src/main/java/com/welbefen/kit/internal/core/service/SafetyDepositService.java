package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.core.MXMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Strongbox files: the address at which a file can be previewed (the reply's "preview_url").
 */
public class SafetyDepositService {

    static final String PREVIEW_URL = "/api/v2/strongbox/preview_url";

    public void requestPreviewUrl(int fileId, String fileName, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("boxfileid", String.valueOf(fileId)));
        params.add(new BasicNameValuePair("file_name", fileName));
        RequestService.send(MXMethod.GET, PREVIEW_URL, params, callback,
                reply -> reply instanceof JSONObject ? ((JSONObject) reply).getString("preview_url") : null);
    }
}
