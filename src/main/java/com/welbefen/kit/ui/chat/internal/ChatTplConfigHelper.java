/*
 * Works out whether a conversation shows its quick bar, from the conversation's own scene settings
 * or from a default for single or group chats. Per-conversation settings are kept in a map keyed
 * "userId_conversationId". Each entry is filled from the chat database on the first lookup and
 * dropped by removeChatConfigCache, so the next lookup reads the store again. The two defaults are
 * loaded on a worker thread and published through volatile fields. Until that load finishes, or if
 * it yields nothing, isIs_dis_quickbar falls back to showing the bar.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;

import java.util.HashMap;
import java.util.Map;

import unnamed.ChatDatabase;

/**
 * Scene (template) settings of conversations: a cache of each conversation's own settings and
 * the tenant's default settings for single and group chats.
 */
public class ChatTplConfigHelper {

    /** Answers whether the quick bar is displayed. */
    public interface QuickBarCallback {
        void onResult(boolean display);
    }

    private static final ChatTplConfigHelper INSTANCE = new ChatTplConfigHelper();

    /**
     * Guarded by this object's lock. A null value is stored when the database has no such
     * conversation or it has no scene config, and the containsKey check stops that miss from
     * causing another database read.
     */
    private final Map<String, ChatScenesConfig> configCache = new HashMap<>();
    /**
     * Written on the worker in subscribeAllNetWorkDefaultChatTplConfig and read from other
     * threads; volatile makes the new value visible without a lock.
     */
    private volatile ChatScenesConfig singleDefault;
    private volatile ChatScenesConfig multiDefault;

    public static ChatTplConfigHelper getInstance() {
        return INSTANCE;
    }

    private static String key(int userId, int conversationId) {
        // For user 7 and conversation 42 this gives "7_42".
        return userId + "_" + conversationId;
    }

    /** The conversation's scene settings, read from the stored conversation on first use. */
    public synchronized ChatScenesConfig getChatConfigCache(int userId, int conversationId) {
        String key = key(userId, conversationId);
        if (!configCache.containsKey(key)) {
            Conversation conversation = ChatDatabase.getInstance(ContextProvider.getContext()).getConversation(conversationId, userId);
            configCache.put(key, conversation == null ? null : conversation.getConv_scene_config());
        }
        return configCache.get(key);
    }

    public synchronized void removeChatConfigCache(int userId, int conversationId) {
        configCache.remove(key(userId, conversationId));
    }

    /** Loads the default settings of single and group chats. */
    public void subscribeAllNetWorkDefaultChatTplConfig(final Context context) {
        ThreadHelper.runOnWorker(() -> {
            ConversationService service = new ConversationService();
            // The boolean picks which default is fetched: true fills singleDefault and false fills
            // multiDefault.
            singleDefault = parse(service.getSceneTemplateConfig(context, true, 0));
            multiDefault = parse(service.getSceneTemplateConfig(context, false, 0));
        });
    }

    private static ChatScenesConfig parse(Object result) {
        // An error result or an empty object gives null, so callers fall back to showing the bar.
        if (!(result instanceof JSONObject) || ((JSONObject) result).isEmpty()) {
            return null;
        }
        JSONObject json = (JSONObject) result;
        // An object without the is_dis_quickbar key counts as no setting at all.
        if (!json.containsKey("is_dis_quickbar")) {
            return null;
        }
        // Goes through a JSON string so that fastjson maps the fields onto the ChatScenesConfig
        // bean.
        return JSON.parseObject(json.toJSONString(), ChatScenesConfig.class);
    }

    /**
     * Whether the conversation shows its quick bar: its own scene setting, else the default of
     * its kind, else shown. Answered on the main thread.
     */
    public void isIs_dis_quickbar(Context context, Conversation conversation, final QuickBarCallback callback) {
        ChatScenesConfig config = conversation.getConv_scene_config();
        if (config == null) {
            config = conversation.isMultiUser() ? multiDefault : singleDefault;
        }
        // Example: a group conversation with no config of its own, while multiDefault is still
        // null, gives true, so the bar shows.
        final boolean display = config == null || config.isIs_dis_quickbar();
        // The decision is made on the caller's thread, but the callback always runs on the main
        // thread.
        ThreadHelper.runOnMain(() -> callback.onResult(display));
    }
}
