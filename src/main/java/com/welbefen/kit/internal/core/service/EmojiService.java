/*
 * Each method builds a REST path and form parameters and sends them through RequestService.send.
 * Where a reply carries sticker data, EmojiService::wrap is passed as the converter; delete,
 * reorder and purchase pass the raw reply on. Paths containing %s get the file id or group uuid
 * through String.format. wrap copies only the keys that are present into a fresh WrappedEmoji, so
 * absent fields stay at their defaults.
 */
package com.welbefen.kit.internal.core.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.core.MXMethod;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers on the server: the user's own stickers (list, add from an uploaded file, delete,
 * reorder) and sticker packs (details, purchase). Replies are {"emoji": .., "emojis": [..],
 * "group": .., "production": {"group_state", "integral"}}, handed on as a WrappedEmoji.
 */
public class EmojiService {

    static final String CUSTOM = "/api/v1/emojis/custom";
    static final String CUSTOM_ORDER = "/api/v1/emojis/custom/order";
    /**
     * %s is replaced with the uploaded file id.
     */
    static final String BY_FILE = "/api/v1/emojis/by_file/%s";
    /**
     * %s takes the sticker group uuid, as it does in PURCHASE.
     */
    static final String PRODUCT = "/api/v1/emojis/products/%s";
    static final String PURCHASE = "/api/v1/emojis/products/%s/purchase";

    public void getCustomEmojis(String groupUuid, ServiceCallback callback) {
        RequestService.send(MXMethod.GET, CUSTOM, params("group_uuid", groupUuid), callback, EmojiService::wrap);
    }

    public void addCustomEmojiByFileId(String fileId, boolean addToCustom, ServiceCallback callback) {
        List<NameValuePair> params = params("file_id", fileId);
        // The flag is sent as the text true or false.
        params.add(new BasicNameValuePair("add_to_custom", String.valueOf(addToCustom)));
        RequestService.send(MXMethod.POST, CUSTOM, params, callback, EmojiService::wrap);
    }

    /** The emoji made from an uploaded file (saved to the user's stickers when asked). */
    public void fetchEmojiByFileId(String fileId, boolean addToCustom, ServiceCallback callback) {
        // Same reply handling as addCustomEmojiByFileId, but sent as a GET with the file id in the
        // path and only the flag as a parameter.
        RequestService.send(MXMethod.GET, String.format(BY_FILE, fileId), params("add_to_custom", String.valueOf(addToCustom)),
                callback, EmojiService::wrap);
    }

    /** Deletes the stickers with the comma-separated uuids. */
    public void deleteCustomEmojis(String uuids, ServiceCallback callback) {
        RequestService.send(MXMethod.DELETE, CUSTOM, params("uuids", uuids), callback);
    }

    /** Puts the stickers with the comma-separated uuids first, in that order. */
    public void moveCustomEmojis(String uuids, ServiceCallback callback) {
        RequestService.send(MXMethod.PUT, CUSTOM_ORDER, params("uuids", uuids), callback);
    }

    public void getEmojiProductionDetail(int type, String groupUuid, ServiceCallback callback) {
        // type is sent as text beside the uuid in the path, and the reply is wrapped.
        RequestService.send(MXMethod.GET, String.format(PRODUCT, groupUuid), params("type", String.valueOf(type)), callback,
                EmojiService::wrap);
    }

    public void purchaseEmojiGroup(String groupUuid, ServiceCallback callback) {
        // No form parameters: the group uuid in the path is all the server receives.
        RequestService.send(MXMethod.POST, String.format(PURCHASE, groupUuid), null, callback);
    }

    /**
     * Returns a mutable list so that callers can append more pairs, as addCustomEmojiByFileId
     * does.
     */
    private static List<NameValuePair> params(String name, String value) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(name, value));
        return params;
    }

    private static Object wrap(Object reply) {
        // Replies that are not objects, such as arrays or null, pass through unchanged, so the
        // callback does not always receive a WrappedEmoji.
        if (!(reply instanceof JSONObject)) {
            return reply;
        }
        JSONObject json = (JSONObject) reply;
        WrappedEmoji wrapped = new WrappedEmoji();
        if (json.containsKey("emoji")) {
            wrapped.mEmoji = json.getObject("emoji", Emoji.class);
        }
        if (json.containsKey("group")) {
            wrapped.mGroup = json.getObject("group", EmojiGroup.class);
        }
        // getJSONArray yields null for a missing key, which the check below covers; the object
        // keys are tested with containsKey instead.
        JSONArray emojis = json.getJSONArray("emojis");
        if (emojis != null) {
            wrapped.mEmojiList = emojis.toJavaList(Emoji.class);
        }
        if (json.containsKey("production")) {
            wrapped.mProduction = json.getObject("production", WrappedEmoji.Production.class);
        }
        return wrapped;
    }
}
