/*
 * Requests the networks of one NetworkListType, sending the enum constant's name in lower case as
 * type. The reply is converted into an ArrayList of ExternalNetworkPO for the callback.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.core.MXMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the networks (communities) of a kind; the reply's "items" (or the reply itself, as an
 * array) become ExternalNetworkPO.
 */
public class ExternalNetworkService {

    static final String NETWORKS = "/api/v1/networks";

    public void getNetworks(NetworkListType type, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        // For example, a constant named FOO is sent as type=foo.
        params.add(new BasicNameValuePair("type", type.name().toLowerCase()));
        RequestService.send(MXMethod.GET, NETWORKS, params, callback, reply -> {
            // Accepts either a bare array or an object holding items. Any other reply, or an
            // object without items, yields an empty list rather than null.
            JSONArray items = reply instanceof JSONArray ? (JSONArray) reply
                    : reply instanceof JSONObject ? ((JSONObject) reply).getJSONArray("items") : null;
            ArrayList<ExternalNetworkPO> networks = new ArrayList<>();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Each element is bound with fastjson's getObject, and the list keeps the
                    // server's order.
                    networks.add(items.getObject(i, ExternalNetworkPO.class));
                }
            }
            return networks;
        });
    }
}
