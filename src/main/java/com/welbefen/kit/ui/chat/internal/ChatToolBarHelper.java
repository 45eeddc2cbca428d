/*
 * Stores three per-identity boolean flags in MXPreferenceEngine under a fixed prefix plus the
 * current identity id. Each update method saves its flag and then broadcasts the entry type and
 * the new value. The click handlers clear the at-me or VIP flag once no other conversation still
 * needs it. parseDelayMessages turns server items into ChatDelayBeans and collects unknown senders
 * in a shared list, which callers read with getNeedSyncSenders, fetch with
 * requestConversationMemers and empty with clearSyncSenderIds.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ChatDelayBean;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.MessageParser;
import unnamed.PersonCacheManager;

/**
 * State behind the message list's tool bar: the "@me", "special attention" and "deal later"
 * flags of the signed-in identity, and the data the three screens behind it show.
 */
public class ChatToolBarHelper {

    /** Tool bar entries as MXChatToolBarView.updateView knows them. */
    private static final int TYPE_AT = 16;
    private static final int TYPE_VIP = 17;
    private static final int TYPE_DELAY = 20;

    /**
     * 604,800,000 ms, the window queryVipMessages searches back from the current time.
     */
    private static final long VIP_DAYS_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * A single shared instance, so syncSenderIds persists across every caller until it is cleared.
     */
    private static final ChatToolBarHelper INSTANCE = new ChatToolBarHelper();

    /** Senders of "deal later" messages that the person cache does not know yet. */
    private final List<Integer> syncSenderIds = new ArrayList<>();

    public static ChatToolBarHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when nobody is signed in, so flags are then read and saved under suffix 0.
     */
    private static int identityId() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        return account == null || account.getCurrentIdentity() == null ? 0 : account.getCurrentIdentity().getId();
    }

    private static boolean readFlag(Context context, String key) {
        // With identity 42 the at-me key is chat_toolbar_at_me_42. A missing value parses as
        // false, so unset flags read as off.
        return Boolean.parseBoolean(MXPreferenceEngine.getInstance(context).readPreferenceValue(key + identityId()));
    }

    private static void saveFlag(Context context, String key, boolean value) {
        MXPreferenceEngine.getInstance(context).savePreferenceValue(key + identityId(), String.valueOf(value));
    }

    private static void broadcast(Context context, int type, boolean status) {
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_ACTION_CHAT_TOOLBAR_STATUS);
        intent.putExtra("intent_key_toolbar_type", type);
        intent.putExtra("intent_key_toolbar_status", status);
        // Sent with the kit's signature permission, so only receivers holding that permission get
        // the status change.
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    public boolean getConversationAtMeStatus(Context context) {
        return readFlag(context, "chat_toolbar_at_me_");
    }

    /**
     * Saves without broadcasting; updateToolBarAtStatus both saves and notifies.
     */
    public void saveConversationAtMeStatus(Context context, boolean status) {
        saveFlag(context, "chat_toolbar_at_me_", status);
    }

    public void updateToolBarAtStatus(Context context, boolean status) {
        saveConversationAtMeStatus(context, status);
        broadcast(context, TYPE_AT, status);
    }

    public boolean getConversationVipStatus(Context context) {
        return readFlag(context, "chat_toolbar_vip_");
    }

    public void saveConversationVipStatus(Context context, boolean status) {
        saveFlag(context, "chat_toolbar_vip_", status);
    }

    public void updateToolBarVipStatus(Context context, boolean status) {
        saveConversationVipStatus(context, status);
        broadcast(context, TYPE_VIP, status);
    }

    public boolean getDelayStatus(Context context) {
        return readFlag(context, "chat_toolbar_delay_");
    }

    public void saveDelayStatus(Context context, boolean status) {
        saveFlag(context, "chat_toolbar_delay_", status);
    }

    public void updateToolBarDelayStatus(Context context, boolean status) {
        saveDelayStatus(context, status);
        broadcast(context, TYPE_DELAY, status);
    }

    public long getDelaySyncLastTime(Context context) {
        String value = MXPreferenceEngine.getInstance(context).readPreferenceValue("chat_toolbar_delay_sync_" + identityId());
        // Returns 0 when nothing has been saved for this identity.
        return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
    }

    public void saveDelaySyncLastTime(Context context, long time) {
        // Stored as a decimal string under chat_toolbar_delay_sync_ plus the identity id.
        MXPreferenceEngine.getInstance(context).savePreferenceValue("chat_toolbar_delay_sync_" + identityId(), String.valueOf(time));
    }

    /** Opening the last conversation that mentioned the user clears the "@me" flag. */
    public void handleAtMeConversationClick(Context context, Conversation conversation) {
        // Leaves the flag set while any other conversation still has a mention. The clicked
        // conversation is skipped, so its own flag does not block clearing, and an empty list
        // clears the flag too.
        for (Conversation other : ChatDatabase.getInstance(context).listConversations(identityId())) {
            if (other.isSomeoneAtMe() && other.getConversation_id() != conversation.getConversation_id()) {
                return;
            }
        }
        updateToolBarAtStatus(context, false);
    }

    /** Opening the last conversation with unread "special attention" messages clears that flag. */
    public void handleVipConversationClick(Context context, Conversation conversation) {
        // Applies the same rule as for mentions, here to unread VIP messages.
        for (Conversation other : ChatDatabase.getInstance(context).listConversations(identityId())) {
            if (other.isUnreadVipMsg() && other.getConversation_id() != conversation.getConversation_id()) {
                return;
            }
        }
        updateToolBarVipStatus(context, false);
    }

    /** Messages of the last seven days from the people the user pays special attention to. */
    public List<ConversationMessage> queryVipMessages(Context context) {
        int userId = identityId();
        ChatDatabase database = ChatDatabase.getInstance(context);
        List<String> vipIds = database.getVipPersonIds(userId);
        // No VIP people means no query; the empty list returned is a new mutable one.
        if (vipIds.isEmpty()) {
            return new ArrayList<>();
        }
        String since = String.valueOf(System.currentTimeMillis() - VIP_DAYS_MILLIS);
        // The ids go to the query as an array, together with the since bound of the current time
        // minus seven days.
        return database.queryRecentMessagesBySendersExcludingReply(vipIds.toArray(new String[0]), userId, since);
    }

    /** The list-row text of a message: its text, or a label for its kind. */
    public String getMessageTextWithType(Context context, ConversationMessage message) {
        // Delegates to ChatMessageHelper with fixed arguments; parseDelayMessages uses it for each
        // bean's body text.
        return ChatMessageHelper.getMessagePreviewText(context, message, true, 0);
    }

    /**
     * One page of "deal later" messages as the server lists them. Senders the person cache does
     * not know are remembered for getNeedSyncSenders.
     */
    public List<ChatDelayBean> parseDelayMessages(Context context, Object data) {
        List<ChatDelayBean> beans = new ArrayList<>();
        // Anything other than a JSONObject with an items array gives an empty list.
        JSONArray items = data instanceof JSONObject ? ((JSONObject) data).getJSONArray("items") : null;
        if (items == null) {
            return beans;
        }
        MessageParser parser = new MessageParser();
        ChatDatabase database = ChatDatabase.getInstance(context);
        for (int i = 0; i < items.size(); i++) {
            ConversationMessage message = parser.parseMessage(items.getJSONObject(i));
            // Items the parser cannot turn into a message are skipped rather than added as empty
            // beans.
            if (message == null) {
                continue;
            }
            ChatDelayBean bean = new ChatDelayBean();
            bean.setMessageId(message.getMessage_id());
            bean.setConversationId(message.getConversation_id());
            bean.setSenderId(message.getSender_id());
            bean.setCreatedAt(message.getCreated_time());
            bean.setBodyText(getMessageTextWithType(context, message));
            // The conversation is looked up with the message's own current user id; without a
            // match the bean has no conversation name.
            Conversation conversation = database.getConversation(message.getConversation_id(), message.getCurrent_user_id());
            if (conversation != null) {
                bean.setConversationName(conversation.getConversation_name());
            }
            CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
            if (sender != null) {
                bean.setSenderName(sender.getName());
                bean.setSenderAvatar(sender.getAvatar_url());
            } else if (!syncSenderIds.contains(message.getSender_id())) {
                syncSenderIds.add(message.getSender_id());
            }
            beans.add(bean);
        }
        return beans;
    }

    public List<Integer> getNeedSyncSenders() {
        // Returns a copy, so the caller can keep it while later parsing adds to the shared list or
        // a clear empties it.
        return new ArrayList<>(syncSenderIds);
    }

    /**
     * Call this after the senders have been fetched; otherwise they are reported again on the next
     * read.
     */
    public void clearSyncSenderIds() {
        syncSenderIds.clear();
    }

    /** Fetches and caches the people with these ids (comma-separated); false when that failed. */
    public boolean requestConversationMemers(Context context, String userIds) {
        // True when requestUserInfo returned a non-null result for the given ids.
        return ChatController.getInstance().requestUserInfo(context, userIds) != null;
    }
}
