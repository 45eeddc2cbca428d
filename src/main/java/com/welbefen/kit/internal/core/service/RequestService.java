/*
 * Builds the form requests for device registration, address lookup, pending requests and answers
 * to friend and join requests. Every request, including those of the other services in this
 * package, goes through the static send. send fills a RequestConfig with the method, path and form
 * pairs, wraps the caller's ServiceCallback in a ResponseCallback and runs it on a
 * RequestExecutor. On success the reply can pass through a converter before the callback sees it.
 * approve and acceptRequest, and likewise reject and refuseRequest, all come down to answer, and
 * differ only in the status string.
 */
package com.welbefen.kit.internal.core.service;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Device registration after login (with the address the server sees) and the answers to
 * friend and join requests.
 */
public class RequestService {

    /** GET → {"data": {"user_ip": ..}} */
    static final String USER_IP = "/api/v1/users/current/ip";
    /** PUT status=approved|rejected, item_id */
    static final String REQUEST = "/api/v1/requests/%s";
    /** GET the pending requests (refreshes the unread counts) */
    static final String PENDING_REQUESTS = "/api/v1/requests/pending";

    /**
     * Asks for the address the server sees for this device; that address is what registerDevice
     * expects as userIp.
     */
    public void getUserIp(ServiceCallback callback) {
        send(MXMethod.GET, USER_IP, null, callback);
    }

    /** Registers this device (POST to the device list). */
    public void registerDevice(String userIp, String deviceId, String token, String pushToken, String serial,
            String osVersion, String fingerprint, String model, String appVersion, ServiceCallback callback) {
        // The pairs are sent in this order. os is always "android", and the token argument goes
        // out under device_uuid rather than under a token name.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ip", userIp));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("device_uuid", token));
        params.add(new BasicNameValuePair("push_token", pushToken));
        params.add(new BasicNameValuePair("serial", serial));
        params.add(new BasicNameValuePair("os", "android"));
        params.add(new BasicNameValuePair("os_version", osVersion));
        params.add(new BasicNameValuePair("fingerprint", fingerprint));
        params.add(new BasicNameValuePair("device_name", model));
        params.add(new BasicNameValuePair("app_version", appVersion));
        send(MXMethod.POST, MXInterface.DEVICE_MANAGER.getFormatFace(), params, callback);
    }

    public void approve(int requestId, int itemId, ServiceCallback callback) {
        answer(requestId, itemId, "approved", callback);
    }

    public void reject(int requestId, int itemId, ServiceCallback callback) {
        answer(requestId, itemId, "rejected", callback);
    }

    /**
     * Sends the same request as approve; messageId goes out as item_id.
     */
    public void acceptRequest(int requestId, int messageId, ServiceCallback callback) {
        answer(requestId, messageId, "approved", callback);
    }

    public void refuseRequest(int requestId, int messageId, ServiceCallback callback) {
        answer(requestId, messageId, "rejected", callback);
    }

    /** Fetches the pending requests. */
    public void execute(ServiceCallback callback) {
        send(MXMethod.GET, PENDING_REQUESTS, null, callback);
    }

    /**
     * The request id goes into the path and the item id into the form. For example, requestId 42
     * with itemId 7 and "approved" sends PUT /api/v1/requests/42 with status=approved and
     * item_id=7.
     */
    private void answer(int requestId, int itemId, String status, ServiceCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("status", status));
        params.add(new BasicNameValuePair("item_id", String.valueOf(itemId)));
        send(MXMethod.PUT, String.format(REQUEST, requestId), params, callback);
    }

    /**
     * With no converter, the reply reaches the callback exactly as the executor delivers it.
     */
    static void send(MXMethod method, String path, List<NameValuePair> params, ServiceCallback callback) {
        send(method, path, params, callback, null);
    }

    /** Sends the request; the reply goes to the callback, through convert when one is given. */
    static void send(MXMethod method, String path, List<NameValuePair> params, ServiceCallback callback,
            final Function<Object, Object> convert) {
        RequestConfig config = new RequestConfig();
        config.setMethod(method);
        config.setFormatFace(path);
        config.setFormParams(params);
        // mCallBack is not declared in RequestService, so it is inherited from ResponseCallback.
        // Both paths check it for null, so a call without a view callback still runs but delivers
        // nothing.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object object) {
                if (mCallBack != null) {
                    // convert runs only on success and only when one is given; failures always
                    // pass the MXError through unchanged.
                    mCallBack.success(convert == null ? object : convert.apply(object));
                }
            }

            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        // The view callback is attached before execute, so it is already in place whenever the
        // reply is delivered.
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(config);
    }
}
