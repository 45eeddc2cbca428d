/*
 * Applies incoming chat events to the local ChatDatabase and then refreshes the screens.
 * dispatchMessage is the entry point. A pushed message goes to receiveMessage, which stores or
 * updates it, raises the unread count, sets the mention and VIP flags, and raises a notification.
 * A sync goes to syncConversation, which fetches the conversation again through
 * ConversationService, or to syncMessage, which turns recalled messages into notices. announce is
 * the shared refresh step, and notifyMessage builds the notification. The public predicates and
 * constructEncryptedMessages stand on their own.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.CryptoUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes pushed messages and conversation / message syncs into the local store and tells the
 * screens, plus the small rules about who is creator, admin or mentioned.
 */
public class ConversationMessageHelper {

    /**
     * Broadcast to the open conversation screen after a sync changed its conversation, restricted
     * by the app signature permission.
     */
    private static final String ACTION_CONVERSATION_UPDATE = "com.welbefen.action.conversation.update";

    /**
     * Created when the class loads; the helper holds no fields, so one instance serves every
     * caller.
     */
    private static final ConversationMessageHelper INSTANCE = new ConversationMessageHelper();

    public static ConversationMessageHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A pushed message (isSync false) is stored and announced; a sync names its object in target
     * ("conversation" or "message").
     */
    public void dispatchMessage(Context context, JSONObject syncInfo, String target, UserAccount account,
                                ConversationMessage message, boolean isSync) {
        // A null account falls back to the signed-in user; without a user or a current identity
        // the event is dropped.
        if (account == null) {
            account = CacheManager.getInstance().getCurrentUser();
        }
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        // For a push only the message matters, and syncInfo and target are ignored; for a sync the
        // message is ignored.
        if (!isSync) {
            if (message != null) {
                receiveMessage(context, account, message);
            }
            return;
        }
        if (syncInfo == null) {
            return;
        }
        if ("conversation".equals(target)) {
            syncConversation(context, account, syncInfo);
        } else if ("message".equals(target)) {
            syncMessage(context, account, syncInfo);
        }
    }

    private void receiveMessage(Context context, UserAccount account, ConversationMessage message) {
        ChatDatabase database = ChatDatabase.getInstance(context);
        int userId = message.getCurrent_user_id();
        // A stored message is found by local id first, then by message id, so a message already
        // stored under either key is updated; only one matching neither is inserted.
        if (!TextUtils.isEmpty(message.getLocal_id()) && database.hasLocalMessage(message.getLocal_id(), userId)) {
            database.updateMessageByLocalId(message, userId);
        } else if (database.hasMessage(message.getMessage_id(), userId)) {
            database.updateMessage(message, userId);
        } else {
            database.insertMessage(message, account.getAccount_id(), false);
        }
        // Quoted replies travel as a JSON array; each element is mapped to a
        // ConversationReplyMessage, and all are stored together.
        if (!TextUtils.isEmpty(message.getFullReplyMsgJson())) {
            List<ConversationReplyMessage> replies = new ArrayList<>();
            JSONArray array = JSON.parseArray(message.getFullReplyMsgJson());
            for (int i = 0; i < array.size(); i++) {
                replies.add(JSON.parseObject(array.getJSONObject(i).toString(), ConversationReplyMessage.class));
            }
            database.saveMessageReplies(replies);
        }
        MessageRepairer.getInstance().onConversationMessage(context, message);
        MXPreferenceEngine preference = MXPreferenceEngine.getInstance(context);
        // Element 1 of the stored info is compared with the seq, so the saved id and seq only move
        // forward; e.g. a stored 40 and a message seq 38 leave it unchanged.
        if (message.getSeq() > preference.getConversationLastMessageInfo(account)[1]) {
            preference.saveConversationLastMessageInfo(message.getMessage_id(), message.getSeq(), account.getAccount_id());
        }

        int conversationId = message.getConversation_id();
        // The conversation counts as open when the session's request code equals its id. Messages
        // to an open conversation add no unread count and raise no notification.
        boolean open = AppSessionState.getInstance().getRequestCode() == conversationId;
        boolean fromOther = message.getSender_id() != userId;
        Conversation conversation = database.getConversation(conversationId, userId);
        // An unknown conversation is fetched first, and any notification comes after the fetch.
        // The unread, mention and VIP steps below are skipped for this message.
        if (conversation == null) {
            fetchConversation(context, message, fromOther && !open);
            return;
        }
        // Runs for every sender before the unread checks, so the list shows the new last message
        // even for the user's own messages.
        database.updateLastMessage(message, conversationId, userId);
        // Only an unread message from someone else into a closed conversation raises the count by
        // one. It may also set the mention and VIP flags, each of which lights its tool bar mark.
        if (fromOther && message.isUnread() && !open) {
            database.updateConversationUnreadCount(conversation, conversation.getUnread_messages_count() + 1);
            if (message.isSomeoneAtMe()) {
                conversation.setSomeoneAtMe(true);
                database.updateSomeoneAtMe(conversation);
                ChatToolBarHelper.getInstance().updateToolBarAtStatus(context, true);
            }
            if (database.hasVipContact(userId, message.getSender_id())) {
                conversation.setUnreadVipMsg(true);
                database.updateConversationUnreadVip(conversation);
                ChatToolBarHelper.getInstance().updateToolBarVipStatus(context, true);
            }
        }
        // Runs after all writes, so the refreshed screens read the updated rows.
        announce(context, open);
        if (fromOther && !open) {
            notifyMessage(context, conversation, message, true);
        }
    }

    /**
     * A message of a conversation not stored yet: the conversation is fetched and stored first,
     * with the latest message stored by then as its last (another push's fetch may answer first).
     */
    private void fetchConversation(final Context context, final ConversationMessage message, final boolean notify) {
        new ConversationService().getConversationInfo(message.getConversation_id(), message.getNetwork_id(), false,
                new ServiceCallback(context) {
                    @Override
                    public void success(Object result) {
                        // Any other result stores nothing.
                        if (!(result instanceof Conversation)) {
                            return;
                        }
                        Conversation conversation = (Conversation) result;
                        ChatDatabase database = ChatDatabase.getInstance(context);
                        database.saveConversation(conversation, true);
                        // The last message is read back from the database rather than taken from
                        // this message, since a newer one may have been stored while the fetch was
                        // out.
                        database.updateLastMessage(database.findLatestMessage(conversation.getConversation_id(),
                                conversation.getCurrent_user_id()), conversation.getConversation_id(), conversation.getCurrent_user_id());
                        announce(context, false);
                        if (notify) {
                            notifyMessage(context, conversation, message, false);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        MXLog.log("mxmessage", "[ConversationMessageHelper] conversation {} not fetched", message.getConversation_id());
                    }
                });
    }

    /**
     * The open conversation screen is refreshed only when open is true; the chat list and the
     * unread count are refreshed every time.
     */
    private void announce(Context context, boolean open) {
        if (open) {
            ConversationActivity.sendRefreshBroadcast(context, false);
        }
        ChatController.getInstance().refreshChatList(context);
        KitCommonUtils.sendUnreadDispatch(context, false);
    }

    private void notifyMessage(Context context, Conversation conversation, ConversationMessage message, boolean exists) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(message.getMessage_id());
        chatMessage.setChatID(message.getConversation_id());
        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        // A group notification carries the conversation name. A one-to-one notification carries
        // the sender's cached name, falling back to the conversation name when the sender is not
        // cached.
        chatMessage.setName(conversation.isMultiUser() || sender == null ? conversation.getConversation_name() : sender.getName());
        chatMessage.setContent(message.getBody_text());
        chatMessage.setCreatedTime(message.getCreated_time());
        chatMessage.setSecretChat(message.isSecretChat());
        // exists tells onChatNotify whether the conversation was already stored when the message
        // arrived.
        ChatController.getInstance().onChatNotify(context, chatMessage, exists);
    }

    /**
     * A conversation changed on the server (members, name, admins, ...): it is fetched again and
     * stored. When the change removed the current identity, the fetch is refused and the member
     * list is cut locally instead.
     */
    private void syncConversation(final Context context, UserAccount account, final JSONObject syncInfo) {
        final int conversationId = syncInfo.getIntValue("object_id");
        final int userId = identityOf(account, syncInfo);
        final ChatDatabase database = ChatDatabase.getInstance(context);
        Conversation local = database.getConversation(conversationId, userId);
        // A sync no newer than the stored copy is skipped; e.g. stored version 5 and sync version
        // 5 return here, while version 6 fetches again. A sync without a version always fetches.
        if (local != null && syncInfo.containsKey("version") && local.getVersion() >= syncInfo.getIntValue("version")) {
            return;
        }
        new ConversationService().getConversationInfo(conversationId, syncInfo.getIntValue("network_id"), false,
                new ServiceCallback(context) {
                    @Override
                    public void success(Object result) {
                        if (result instanceof Conversation) {
                            conversationChanged(context, (Conversation) result);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        // On failure the conversation changes only when the sync's attrs delete
                        // this user's id; otherwise nothing is stored.
                        Conversation conversation = database.getConversation(conversationId, userId);
                        if (conversation != null && removesUser(syncInfo.getJSONArray("attrs"), userId)) {
                            List<String> left = new ArrayList<>();
                            // Empty ids and the user's own id are dropped, and the rest become the
                            // interlocutor list; e.g. user 7 with ids 3,7,9 leaves "3,9".
                            for (String id : conversation.getUser_ids()) {
                                if (!TextUtils.isEmpty(id) && !id.equals(String.valueOf(userId))) {
                                    left.add(id);
                                }
                            }
                            conversation.setInterlocutor_user_ids(TextUtils.join(",", left));
                            conversationChanged(context, conversation);
                        }
                    }
                });
    }

    private void conversationChanged(Context context, Conversation conversation) {
        ChatDatabase.getInstance(context).saveConversation(conversation, true);
        // Only the screen showing this conversation gets the updated object; the list refresh runs
        // every time.
        if (AppSessionState.getInstance().getRequestCode() == conversation.getConversation_id()) {
            Intent intent = new Intent(ACTION_CONVERSATION_UPDATE);
            intent.putExtra("updatedConversation", conversation);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }
        ChatController.getInstance().refreshChatList(context);
    }

    private static boolean removesUser(JSONArray attrs, int userId) {
        if (attrs == null) {
            return false;
        }
        for (int i = 0; i < attrs.size(); i++) {
            JSONObject attr = attrs.getJSONObject(i);
            // Only delete operations on user_ids count; other attributes and methods are ignored.
            if ("delete".equals(attr.getString("method")) && "user_ids".equals(attr.getString("attribute"))) {
                JSONArray value = attr.getJSONArray("value");
                if (value != null && value.contains(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A message changed on the server; a recall turns the stored copy into a notice. A recall
     * that arrives before its message is kept until the message comes.
     */
    private void syncMessage(Context context, UserAccount account, JSONObject syncInfo) {
        JSONArray attrs = syncInfo.getJSONArray("attrs");
        if (attrs == null) {
            return;
        }
        ChatDatabase database = ChatDatabase.getInstance(context);
        // Each revoked attribute is handled on its own, and every other attribute is skipped.
        for (int i = 0; i < attrs.size(); i++) {
            JSONObject attr = attrs.getJSONObject(i);
            if (!"revoked".equals(attr.getString("attribute"))) {
                continue;
            }
            JSONArray value = attr.getJSONArray("value");
            JSONObject json = value == null || value.isEmpty() ? null : value.getJSONObject(0);
            // The first object of the value names the message, the revoker and the revoker type.
            // Without it, the sync's object_id is taken as the message and both revoker fields are
            // 0.
            int messageId = json != null ? json.getIntValue("id") : syncInfo.getIntValue("object_id");
            int userId = identityOf(account, syncInfo);
            int revokerId = json == null ? 0 : json.getIntValue("revoker_id");
            int revokerType = json == null ? 0 : json.getIntValue("revoker_type");
            ConversationMessage stored = database.getMessageByMessageId(String.valueOf(messageId), userId);
            // A recall for a message not stored yet is kept in RecentMessageCache under the
            // message id, as JSON holding the ids needed to apply it later.
            if (stored == null) {
                JSONObject early = new JSONObject();
                early.put("message_id", messageId);
                early.put("conversation_id", syncInfo.getIntValue("conversation_id"));
                early.put("network_id", syncInfo.getIntValue("network_id"));
                early.put("revoker_id", revokerId);
                early.put("revoker_type", revokerType);
                RecentMessageCache.getInstance().cacheValue(messageId, early.toJSONString());
                continue;
            }
            int conversationId = stored.getConversation_id();
            Conversation conversation = database.getConversation(conversationId, userId);
            // The body becomes the notice text from RevokeTextBuilder and the type becomes
            // revoked_message. That type also makes preferLocal keep this copy over a remote one.
            stored.setBody_text(RevokeTextBuilder.getInstance().buildRevokedText(context, conversation, stored,
                    String.valueOf(userId), revokerType, revokerId));
            stored.setMessage_type("revoked_message");
            database.updateMessageContent(stored);
            // The in-memory copy is replaced as well, so a chat that is already loaded doesn't
            // keep the recalled content.
            MessageCache.getInstance().replaceConversationMessage(stored, stored);
            // The latest stored message is read again, so the list preview changes when the
            // recalled message was the last one.
            ConversationMessage last = database.findLatestMessage(conversationId, userId);
            if (last != null) {
                database.updateLastMessage(last, conversationId, userId);
            }
            ChatController.getInstance().updateReplyToMessage(context, stored, true);
            announce(context, AppSessionState.getInstance().getRequestCode() == conversationId);
        }
    }

    /** The identity of the current user in the network a sync names. */
    private static int identityOf(UserAccount account, JSONObject syncInfo) {
        // The sync's network id is looked up in the account's network map. A missing id, map or
        // entry falls back to the current identity. E.g. the map {"7": "1234"} with network_id "7"
        // gives 1234.
        String networkId = syncInfo.getString("network_id");
        String id = networkId == null || account.getNetworkIdentifyMap() == null ? null : account.getNetworkIdentifyMap().get(networkId);
        return TextUtils.isEmpty(id) ? account.getCurrentIdentity().getId() : Integer.parseInt(id);
    }

    public boolean isCreator(Conversation conversation, int userId) {
        return conversation != null && conversation.getCreator_id() == userId;
    }

    /** Whether the user is one of the group's admins (the creator is not counted). */
    public boolean isAdmin(Conversation conversation, int userId) {
        // admin_user_ids is a comma list, and each entry is trimmed before the compare, so "3, 7"
        // matches user 7.
        if (conversation == null || TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
            return false;
        }
        for (String id : conversation.getAdmin_user_ids().split(",")) {
            if (id.trim().equals(String.valueOf(userId))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user is the one this copy of the conversation belongs to. */
    public boolean matchesConversationUser(Conversation conversation, int userId) {
        return conversation != null && conversation.getCurrent_user_id() == userId;
    }

    /**
     * Whether the message mentions its reader; the reader's own messages count only with
     * countOwn.
     */
    public boolean isSomeoneAtMe(Context context, ConversationMessage message, boolean countOwn) {
        if (message == null || TextUtils.isEmpty(message.getAt_user_ids())) {
            return false;
        }
        // Own messages are left out unless countOwn is set; they are found by the sender equalling
        // the current user of this copy.
        if (!countOwn && message.getSender_id() == message.getCurrent_user_id()) {
            return false;
        }
        // Mentions are compared with the message's own current user id, since no user id is passed
        // in.
        for (String id : message.getAt_user_ids().split(",")) {
            if (id.trim().equals(String.valueOf(message.getCurrent_user_id()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isSomeoneAtMe.
     */
    public boolean isAtMeMessage(Context context, ConversationMessage message, boolean countOwn) {
        return isSomeoneAtMe(context, message, countOwn);
    }

    /** Two states of one card show the same when version, status and clicked button agree. */
    public boolean isSameCard(CardMessageBody a, CardMessageBody b) {
        if (a == null || b == null) {
            // Two nulls count as the same card; one null and one non-null do not.
            return a == b;
        }
        return a.getVersion() == b.getVersion()
                && TextUtils.equals(a.getStatus(), b.getStatus())
                && TextUtils.equals(a.getClicked_button_id(), b.getClicked_button_id());
    }

    /** The stored copy of a quoted message wins when it was recalled here or is newer. */
    public boolean preferLocal(ConversationMessage local, ConversationMessage remote) {
        // local must not be null. When the versions are equal and local was not recalled, the
        // remote copy wins.
        return "revoked_message".equals(local.getMessage_type()) || local.getVersion() > remote.getVersion();
    }

    /**
     * The box contents as the favourites service stores them: one item per message, text bodies
     * sealed with a fresh nonce.
     */
    public String constructEncryptedMessages(Context context, List<ConversationMessage> messages) {
        // Each message becomes one JSON object with its type. A non-empty body is encrypted with a
        // nonce of its own from CryptoUtils. A message with file_id above 0 also carries the file
        // name, size and download URL. The items are returned as one JSON array string.
        JSONArray items = new JSONArray();
        for (ConversationMessage message : messages) {
            JSONObject item = new JSONObject();
            item.put("message_type", message.getMessage_type());
            if (!TextUtils.isEmpty(message.getBody_text())) {
                String nonce = CryptoUtils.generateNonce();
                item.put("nonce", nonce);
                item.put("body", CryptoUtils.encrypt(nonce, message.getBody_text()));
            }
            if (message.getFile_id() > 0) {
                item.put("file_id", message.getFile_id());
                item.put("name", message.getName());
                item.put("size", message.getSize());
                item.put("download_url", message.getDownload_url());
            }
            items.add(item);
        }
        return items.toJSONString();
    }
}
