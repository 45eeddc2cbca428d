/*
 * Loads a conversation's quick-app list, preferring the copy in the chat database. It goes to the
 * server when that copy is empty or the conversation was marked stale. A server answer is parsed,
 * replaces the stored rows, clears the stale mark and is delivered. A server failure delivers the
 * stored list instead, which may be empty. All database work runs on worker threads, and every
 * result reaches the callback on the main thread. The stale set is the only shared state and is
 * touched only under this object's lock.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ChatDatabase;

/**
 * The quick apps of a conversation's quick bar. They are kept in the local store and fetched
 * again from the server the first time, and after a change was announced for the conversation.
 */
public class MXChatQuickAppHelper {

    private static final MXChatQuickAppHelper INSTANCE = new MXChatQuickAppHelper();

    /** Conversations ("user_conversation") whose stored list is out of date. */
    private final Set<String> stale = new HashSet<>();

    public static MXChatQuickAppHelper getInstance() {
        return INSTANCE;
    }

    private static String key(int userId, int conversationId) {
        // For user 7 and conversation 42 this gives "7_42".
        return userId + "_" + conversationId;
    }

    /** Marks the conversation's stored list out of date, so the next load asks the server. */
    public synchronized void addLoadDataFromServer(Context context, int userId, int conversationId) {
        stale.add(key(userId, conversationId));
    }

    /** Hands the conversation's quick apps (a List of MXChatQuickApp) to the callback on the main thread. */
    public void loadChatPluginData(final Context context, final Conversation conversation, final MXCommonCallBack callBack) {
        final int userId = conversation.getCurrent_user_id();
        final int conversationId = conversation.getConversation_id();
        final ChatDatabase database = ChatDatabase.getInstance(context);
        ThreadHelper.runOnWorker(() -> {
            // Read before the decision so that the same list can be handed back if the fetch
            // fails.
            List<MXChatQuickApp> stored = database.queryQuickApps(userId, conversationId);
            boolean refresh;
            synchronized (this) {
                // An empty store counts as never loaded, so a conversation with no quick apps asks
                // the server on every load.
                refresh = stored.isEmpty() || stale.contains(key(userId, conversationId));
            }
            if (!refresh) {
                ThreadHelper.runOnMain(() -> callBack.onSuccess(stored));
                return;
            }
            new ConversationService().getScenePluginList(String.valueOf(conversationId), new ServiceCallback(context) {
                @Override
                public void success(Object result) {
                    List<MXChatQuickApp> apps = parse(result, conversationId);
                    ThreadHelper.runOnWorker(() -> {
                        // The rows to delete are queried again on this worker rather than taken
                        // from the earlier read. The new list is saved only after that delete.
                        database.deleteChatQuickApps(userId, conversationId, database.queryQuickApps(userId, conversationId));
                        database.saveQuickApps(userId, conversationId, apps);
                        synchronized (MXChatQuickAppHelper.this) {
                            // Cleared only after the save, so a load that still sees the mark
                            // refreshes rather than returning the old rows.
                            stale.remove(key(userId, conversationId));
                        }
                        ThreadHelper.runOnMain(() -> callBack.onSuccess(apps));
                    });
                }

                @Override
                public void failure(MXError error) {
                    ThreadHelper.runOnMain(() -> callBack.onSuccess(stored));
                }
            });
        });
    }

    private static List<MXChatQuickApp> parse(Object result, int conversationId) {
        List<MXChatQuickApp> apps = new ArrayList<>();
        // Accepts an object whose "items" field holds the array, or a bare array; anything else
        // gives an empty list.
        JSONArray items = result instanceof JSONObject ? ((JSONObject) result).getJSONArray("items")
                : result instanceof JSONArray ? (JSONArray) result : null;
        if (items == null) {
            return apps;
        }
        for (int i = 0; i < items.size(); i++) {
            MXChatQuickApp app = JSON.parseObject(items.getJSONObject(i).toJSONString(), MXChatQuickApp.class);
            // Each app is stamped with this conversation's id before it is stored or delivered.
            app.setConversation_id(conversationId);
            apps.add(app);
        }
        return apps;
    }
}
