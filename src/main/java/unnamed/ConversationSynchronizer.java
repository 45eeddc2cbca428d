/*
 * startSync builds the request from the last stored position, sends it on the calling thread and
 * reads the STORAGE_KEY object of the reply. A failed or empty reply, or no current identity, ends
 * in onFail. A reset_seq reply zeroes the stored position. Otherwise the referenced conversations
 * and people are stored first, then the unknown messages, and the stored last sequence moves
 * forward. Every public instance method is synchronized, so a second startSync waits until the
 * first returns, and getPendingConversations sees only finished pages.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationsMetaData;
import com.welbefen.kit.internal.common.bean.im.SimpleConversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that catches up on the conversation messages the user missed, from the
 * CONVERSATION_MESSAGE_SYNC interface: it asks for everything after the last stored sequence plus
 * the sequences known to be missing, stores the messages, conversations and people it gets back,
 * and tells the caller whether more remains. The conversations a sync touched stay pending until
 * the caller has fixed their last messages.
 */
public class ConversationSynchronizer {

    /**
     * Names both the request parameter that wraps info and the reply key that holds the page.
     */
    private static final String STORAGE_KEY = "conversation_message_info";

    private static ConversationSynchronizer instance;

    /**
     * Created lazily under the class lock, so one instance exists per process.
     */
    public static synchronized ConversationSynchronizer getInstance() {
        if (instance == null) {
            instance = new ConversationSynchronizer();
        }
        return instance;
    }

    public interface SyncCallback {

        void onFail();

        /**
         * hasMore: the server holds more messages; lastMessage: the newest message of this page.
         */
        void onResult(boolean hasMore, ConversationMessage lastMessage);
    }

    /** True while a request is out. */
    public volatile boolean historySyncing = false;

    /**
     * Keyed by conversation id. Insertion order keeps conversations in the order they were first
     * touched, and each id appears once.
     */
    private final Map<Integer, Conversation> pendingConversations = new LinkedHashMap<>();

    /** Messages received by sync and not read yet, by conversation id. */
    private final Map<Integer, Integer> syncMessageNumbers = new HashMap<>();

    private ConversationSynchronizer() {
    }

    public synchronized List<Conversation> getPendingConversations() {
        // A copy, so the caller can iterate it without holding the lock.
        return new ArrayList<>(pendingConversations.values());
    }

    public synchronized void clearPendingConversations() {
        pendingConversations.clear();
    }

    public synchronized void removeSyncMessageNumber(int conversationId) {
        syncMessageNumbers.remove(conversationId);
    }

    /**
     * Does not touch the last-message info kept in MXPreferenceEngine.
     */
    public synchronized void reset() {
        pendingConversations.clear();
        syncMessageNumbers.clear();
        historySyncing = false;
    }

    /**
     * Runs the request on the calling thread. ended tells the server that the previous page was
     * the last one the client asked for.
     */
    public synchronized void startSync(Context context, int lastMessageId, int lastSeq, List<Integer> missingSeqs, boolean ended,
                                       SyncCallback callback) {
        JSONObject info = new JSONObject();
        info.put("last_seq", lastSeq);
        info.put("last_message_id", lastMessageId);
        info.put("ended", ended);
        // Joined comma-separated, e.g. [5, 7, 9] gives "5,7,9". A null or empty list leaves
        // missing_seq out.
        if (missingSeqs != null && !missingSeqs.isEmpty()) {
            StringBuilder seqs = new StringBuilder();
            for (Integer seq : missingSeqs) {
                if (seqs.length() > 0) {
                    seqs.append(',');
                }
                seqs.append(seq);
            }
            info.put("missing_seq", seqs.toString());
        }
        JSONObject param = new JSONObject();
        // The body becomes {"req_param": {STORAGE_KEY: info}}.
        param.put(STORAGE_KEY, info);
        JSONObject body = new JSONObject();
        body.put("req_param", param);

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setUrl("application/json");
        config.setFileName(body.toString());
        config.setParams(null);
        config.setUploadFiles(null);
        config.setSilent(true);
        config.applyInterface(MXInterface.CONVERSATION_MESSAGE_SYNC);

        // The flag is set and the listener told before the blocking request. Each return path
        // below calls finish, so both are undone.
        historySyncing = true;
        ChatManager.OnHistoryMessageSyncListener listener = MXUIEngine.getInstance().getChatManager().getHistoryMessageSyncListener();
        if (listener != null) {
            listener.onSyncStart();
        }
        Object result;
        try {
            // Blocks until the reply. An exception is turned into a result by ErrorHandler, and an
            // MXError result is made silent so it raises no message.
            result = new HttpRequestClient().request(context, config);
        } catch (Exception e) {
            result = ErrorHandler.handleException(context, config, e);
            if (result instanceof MXError) {
                ((MXError) result).setSilent(true);
            }
        }
        // A null result becomes an MXError with code -1000 and the mx_error_server text built with
        // "-1000".
        if (result == null) {
            MXError error = new MXError();
            error.setErrorCode(-1000);
            error.setMessage(context.getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
            result = error;
        }
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        // Only a JSONObject that holds a STORAGE_KEY object counts as a page. An MXError or any
        // other result goes to onFail.
        JSONObject data = result instanceof JSONObject ? ((JSONObject) result).getJSONObject(STORAGE_KEY) : null;
        if (data == null || user == null || user.getCurrentIdentity() == null) {
            MXLog.log("mxmessage", "[ConversationSynchronizer][startSync] fail {}", result);
            finish(listener);
            callback.onFail();
            return;
        }
        ConversationsMetaData meta = null;
        if (data.get("meta") != null) {
            meta = JSON.parseObject(data.get("meta").toString(), ConversationsMetaData.class);
            Long serverTime = data.getJSONObject("meta").getLong("server_time");
            // Example: server_time 1000 and a device clock of 990 seconds store 10.
            if (serverTime != null) { // how far the server's clock is ahead of this device's, in seconds
                KitCommonUtils.writeObjectToCache(MXConstants.MXSharePreferenceKey.MXKIT_SYNC_SERVER_TIME,
                        (int) (serverTime - System.currentTimeMillis() / 1000));
            }
        }
        MXPreferenceEngine preference = MXPreferenceEngine.getInstance(context);
        // The stored message id and sequence become 0 and 0, and this page's items are dropped.
        // onResult(true, null) tells the caller to ask again, which then starts from sequence 0.
        if (meta != null && meta.isReset_seq()) {
            preference.saveConversationLastMessageInfo(0, 0, user.getAccount_id());
            finish(listener);
            callback.onResult(true, null);
            return;
        }
        int userId = user.getCurrentIdentity().getId();
        ChatDatabase database = ChatDatabase.getInstance(context);
        MessageParser parser = new MessageParser();
        // References are saved before the messages, so their conversations and people are already
        // stored.
        saveReferences(context, parser, data.getJSONArray("references"), userId);

        List<ConversationMessage> messages = new ArrayList<>();
        ConversationMessage lastMessage = null;
        JSONArray items = data.getJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ConversationMessage message = parser.parseMessage(items.getJSONObject(i));
                if (message == null) {
                    continue;
                }
                // Tracks the highest seq among all parsed items, including already known ones,
                // whatever their order. Items with seqs 7, 9, 8 give 9.
                if (lastMessage == null || message.getSeq() > lastMessage.getSeq()) {
                    lastMessage = message;
                }
                // Only messages neither remembered by RecentMessageCache nor already in the
                // database are stored and counted.
                if (!RecentMessageCache.getInstance().isMessageRemembered(message)
                        && !database.hasMessage(message.getMessage_id(), message.getCurrent_user_id())) {
                    messages.add(message);
                }
            }
        }
        if (!messages.isEmpty()) {
            // These steps see only the new messages of this page.
            database.insertMessages(messages, user.getAccount_id(), false);
            database.countMissingMessages(user.getAccount_id(), messages);
            MessageRepairer.getInstance().updateConversationSeq(context, messages);
            for (ConversationMessage message : messages) {
                markPending(database, message.getConversation_id(), userId);
                // Counts only unread messages from other people. Two such messages in conversation
                // 5 add 2 to its count, and the user's own messages add nothing.
                if (message.getSender_id() != userId && message.isUnread()) {
                    Integer count = syncMessageNumbers.get(message.getConversation_id());
                    syncMessageNumbers.put(message.getConversation_id(), count == null ? 1 : count + 1);
                }
            }
            // An open chat screen shows what the page brought in.
            final Context appContext = context.getApplicationContext();
            // Posted to the main looper because startSync runs on the caller's thread. The
            // application context is captured instead of the passed context.
            new Handler(Looper.getMainLooper()).post(() -> ConversationActivity.sendRefreshBroadcast(appContext, false));
        }
        // Conversations listed in meta become pending even when this page brought none of their
        // messages.
        if (meta != null && meta.getConversations() != null) {
            for (SimpleConversation simple : meta.getConversations()) {
                markPending(database, simple.getId(), userId);
            }
        }
        if (meta != null) {
            database.countMissingMessagesBySeqs(user.getAccount_id(), meta.getFailed_seq());
        }
        // The stored position only moves forward. With stored seq 120, a page whose highest seq is
        // 118 leaves it as it is.
        if (lastMessage != null) {
            int[] stored = preference.getConversationLastMessageInfo(user);
            if (lastMessage.getSeq() > stored[1]) {
                preference.saveConversationLastMessageInfo(lastMessage.getMessage_id(), lastMessage.getSeq(), user.getAccount_id());
            }
        }
        finish(listener);
        // More remains only when meta says so. A page without meta reports false.
        callback.onResult(meta != null && meta.isRemained(), lastMessage);
    }

    private void finish(ChatManager.OnHistoryMessageSyncListener listener) {
        // The flag is cleared before the listener hears of completion.
        historySyncing = false;
        if (listener != null) {
            listener.onSyncComplete();
        }
    }

    /**
     * Each conversation is read from the database once until the pending map is cleared. An id not
     * found there is not marked, and is looked up again the next time it is touched.
     */
    private void markPending(ChatDatabase database, int conversationId, int userId) {
        if (pendingConversations.containsKey(conversationId)) {
            return;
        }
        Conversation conversation = database.getConversation(conversationId, userId);
        if (conversation != null) {
            pendingConversations.put(conversationId, conversation);
        }
    }

    /**
     * Stores the conversations and people the page refers to.
     */
    private void saveReferences(Context context, MessageParser parser, JSONArray references, int userId) {
        // Types other than "conversation" and "user" are skipped.
        if (references == null) {
            return;
        }
        for (int i = 0; i < references.size(); i++) {
            JSONObject reference = references.getJSONObject(i);
            String type = reference.getString("type");
            if ("conversation".equals(type)) {
                Conversation conversation = parser.parseConversation(context, reference);
                if (conversation != null) {
                    ChatDatabase.getInstance(context).saveConversation(conversation, true);
                    // Members the client does not know yet are fetched, so names show.
                    ConversationService.syncCachePerson(context, conversation, null, true, null);
                }
            } else if ("user".equals(type)) {
                // Each person is parsed straight from the reference object.
                CacheEngine.getInstance(context).savePerson(new CachePerson().parseJson(reference));
            }
        }
    }
}
