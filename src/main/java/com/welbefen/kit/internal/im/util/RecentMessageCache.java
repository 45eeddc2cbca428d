/*
 * Lazily created singleton that keeps four bounded in-memory lookups: message id with user id
 * keys, bare ids, parent and user id pairs, and a string value per integer key. Each collection is
 * emptied wholesale once it holds 10000 entries, before the next insert, so an entry may be
 * forgotten at any later time. Callers reach the collections only through getInstance, which
 * creates them together with the instance.
 */
package com.welbefen.kit.internal.im.util;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.HashMap;
import java.util.HashSet;

public class RecentMessageCache {

    private static RecentMessageCache instance;
    private static HashSet<String> messageKeys;
    private static HashSet<String> idPairs;
    private static HashMap<String, String> valuesById;
    private static HashSet<String> idSet;

    private RecentMessageCache() {
    }

    public static RecentMessageCache getInstance() {
        if (instance == null) {
            instance = new RecentMessageCache();

            messageKeys = new HashSet<String>();
            idPairs = new HashSet<String>();
            valuesById = new HashMap<String, String>();
            idSet = new HashSet<String>();
        }
        return instance;
    }

    /**
     * At the 10000-entry limit the whole map is cleared before the put, so the new value is kept
     * and all older ones are lost.
     */
    public void cacheValue(int key, String value) {
        if (valuesById.size() >= 10000)
            valuesById.clear();
        valuesById.put(String.valueOf(key), value);
    }

    /**
     * Messages carrying message_info, and card messages, are never recorded, so
     * isMessageRemembered stays false for them.
     */
    public void rememberMessage(ConversationMessage conversationMessage) {
        if (conversationMessage.getMessage_info() != null)
            return;
        if ("card_message".equals(conversationMessage.getMessage_type())) {
            //名片类型不存入缓存
            return;
        }
        if (messageKeys.size() >= 10000)
            messageKeys.clear();

        // Keys combine message id and current user id, like "42_7", so the same message id is
        // tracked separately per user.
        messageKeys.add(conversationMessage.getMessage_id() + "_" + conversationMessage.getCurrent_user_id());
    }

    public void rememberId(int id) {
        if (idSet.size() >= 10000)
            idSet.clear();

        idSet.add(String.valueOf(id));
    }

    public void rememberIdPair(int parent_id, int current_user) {
        if (idPairs.size() >= 10000)
            idPairs.clear();
        // The pair is stored as "parent_current" text; isIdPairRemembered must build the key in
        // the same order.
        idPairs.add(parent_id + "_" + current_user);
    }

    public boolean hasCachedValue(int key) {
        return valuesById.containsKey(String.valueOf(key));
    }

    public boolean isMessageRemembered(ConversationMessage conversationMessage) {
        return messageKeys.contains(conversationMessage.getMessage_id() + "_" + conversationMessage.getCurrent_user_id());
    }

    public boolean isIdRemembered(int id) {
        return idSet.contains(String.valueOf(id));
    }

    public boolean isIdPairRemembered(int parent_id, int current_user) {
        return idPairs.contains(parent_id + "_" + current_user);
    }

    public String getCachedValue(int key) {
        return valuesById.get(String.valueOf(key));
    }

}
