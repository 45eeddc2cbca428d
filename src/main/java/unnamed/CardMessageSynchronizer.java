/*
 * Pulls card messages from the server, reconciles them with the local database and reports to a
 * caller-supplied SyncCallback. startSync runs entirely under the instance lock. It caps and
 * throttles calls, then posts the last seen sequence plus any missing ones. It parses the reply,
 * keeps the newest card per account in cardMessagesById, and updates or inserts cards through
 * ChatDatabase. It then refreshes the tracked conversations from the reply's meta and finishes in
 * onSyncResult. After the request, each outcome branch clears syncing, tells the history listener
 * the sync completed, and calls one callback method. Returns before the request do neither.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationsMetaData;
import com.welbefen.kit.internal.common.bean.im.SimpleConversation;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CardMessageSynchronizer {

    private static CardMessageSynchronizer instance = null;
    private static final Object LOCK = new Object();

    /**
     * Creates the single instance lazily. The lock is taken on every call, so concurrent first
     * calls cannot build two instances.
     */
    public static CardMessageSynchronizer getInstance() {

        synchronized (LOCK) {

            if (instance == null) {

                instance = new CardMessageSynchronizer();
            }
        }

        return instance;
    }

    /**
     * Set by each startSync that passes the call checks, and used by every completion path. A
     * later sync replaces it.
     */
    private SyncCallback syncCallback;

    public interface SyncCallback {

        // 拉取卡片消息失败
        public void onFail();

        // 卡片消息处理完成
        public void onResult(boolean remained, CardMessageBody lastCard);
    }

    private final String storageKey = "card_message_info";
    /**
     * Meta from the most recent successful reply. startSync clears it before parsing, so a reply
     * without usable meta leaves it null for that run.
     */
    private ConversationsMetaData metaData;
    /**
     * Holds conversations from the meta that are kept, not broken up, and missing or older
     * locally. Only reset empties it.
     */
    private List<SimpleConversation> pendingMessages = new ArrayList<SimpleConversation>();

    /**
     * Rebuilds the tracked conversation set from the local copies of the conversations named in
     * the meta, for the current identity. An empty or missing meta returns before
     * setConversations, so the previous set stays.
     */
    private void handleConversationMeta(Context context, UserAccount currentUser) {

        MXLog.log("mxpush", "[CardMessageSynchronizer][handleConversationMeta]conversationsMetaData.getFailed_seq is {} ", metaData != null ? metaData.getFailed_seq() : null);

        if (metaData == null || metaData.getConversations() == null || metaData.getConversations().isEmpty()) {

            MXLog.log("mxmessage", "[CardMessageSynchronizer][handleConversationMeta] conversationsMetaData is null or empty");
            return;
        }

        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        List<SimpleConversation> cvssss = metaData.getConversations();

        List<Conversation> xxx = new ArrayList<Conversation>();

        for (SimpleConversation simpleConversation : cvssss) {

            Conversation c = ChatDatabase.getInstance(context).getConversation(simpleConversation.getId(), currentUser.getCurrentIdentity().getId());

            if (c != null) {

                xxx.add(c);
            }

            // Skips a conversation whose local version is at least the server's. Local 5 against
            // server 5 skips. Local 3 against server 5, or no local row, falls through to the
            // pending check.
            if (c != null && (c == null || c.getVersion() >= simpleConversation.getVersion())) {
                continue;
            }

            if (simpleConversation.isKeep_conv() && !simpleConversation.isBroken_up()) {

                pendingMessages.add(simpleConversation);
                continue;
            }
        }

        setConversations(xxx);
    }

    /**
     * Counts calls since the last startSync with needCheckStatus true. reset leaves it alone, so
     * calls with the flag false keep adding to it.
     */
    private int syncCallTimes = 0;
    private long lastSyncTime = 0;
    private static final long MIN_SYNC_INTERVAL_MS = 60000; // 1分钟
    private static final int MAX_SYNC_CALLS = 5;

    /**
     * Holds the newest card per account id, compared by card id. It lives across syncs until reset
     * clears it.
     */
    private HashMap<Integer, CardMessageBody> cardMessagesById = new HashMap<Integer, CardMessageBody>();
    /**
     * Being a set, conversations that compare equal collapse into one, and order is not kept.
     * Guarded by the instance lock.
     */
    private HashSet<Conversation> conversations = new HashSet<>();

    /**
     * Replaces the whole set rather than merging into it.
     */
    public synchronized void setConversations(List<Conversation> list) {

        conversations.clear();

        conversations.addAll(list);
    }

    /**
     * Clears pending conversations, stored cards and the throttle time. It leaves syncCallTimes,
     * the conversation set and metaData untouched.
     */
    public void reset() {
        pendingMessages.clear();
        cardMessagesById.clear();
        lastSyncTime = 0;
    }

    private CardMessageBody getCardMessage(int userId) {
        return cardMessagesById.get(userId);
    }

    /**
     * Makes two passes over the parsed cards. The first keeps the card with the highest id under
     * the current account: with nothing stored, ids 5, 9 and 7 leave 9. The second asks
     * CardMessageFilter whether to skip each card. It saves over cards already in the database and
     * batches the rest for one insert.
     */
    private void handleMessages(Context context, UserAccount currentUser, List<CardMessageBody> messages) {

        for (CardMessageBody cardMessageBody : messages) {

            if (cardMessageBody == null) {
                continue;
            }

            MXLog.log("mxmessage", "[CardMessageSynchronizer][handleMessages] received msg id is {} ", cardMessageBody.getId());

            if (currentUser == null) {
                // Returns from the whole method, so no database work happens without a user.
                // startSync checks for a user before calling.
                return;
            }

            CardMessageBody localMessage = getCardMessage(currentUser.getAccount_id());

            if (localMessage != null) {

                if (cardMessageBody.getId() > localMessage.getId()) {

                    cardMessagesById.put(currentUser.getAccount_id(), cardMessageBody);
                    continue;
                }

                continue;
            }

            cardMessagesById.put(currentUser.getAccount_id(), cardMessageBody);
        }

        MXLog.log("mxmessage", "[CardMessageSynchronizer][handleMessages] [for] complete");

        /** 卡片消息直接插入数据库 */

        List<CardMessageBody> needInsertCardMessages = new ArrayList<CardMessageBody>();

        for (CardMessageBody cardMessageBody : messages) {

            CardMessageBody cardMessage = ChatDatabase.getInstance(context).queryCardMessage(cardMessageBody.getId(), String.valueOf(cardMessageBody.getAccount_user_id()));

            if (!CardMessageFilter.getInstance().shouldSkip(cardMessage, cardMessageBody)) {

                boolean isExist = cardMessage != null;

                MXLog.log("mxmessage", "[CardMessageSynchronizer][handleMessages] checkCardMessageId card_id:{}, exist:{}", cardMessageBody.getCard_id(), isExist);

                if (isExist) {

                    // Existing rows are overwritten one at a time, and CardValueStore is told of
                    // each change. New rows wait for the batch insert below.
                    ChatDatabase.getInstance(context).saveCardMessage(cardMessageBody, String.valueOf(cardMessageBody.getAccount_user_id()));

                    CardValueStore.onCardMessageUpdated(cardMessageBody);

                } else {

                    needInsertCardMessages.add(cardMessageBody);
                }
            }
        }

        MXLog.log("mxmessage", "[CardMessageSynchronizer][handleMessages] needInsertCardMessages.size:{}", needInsertCardMessages.size());

        ChatDatabase.getInstance(context).insertCardMessageList(needInsertCardMessages, currentUser.getAccount_id(), true);

        /** 删除遗留消息 */
        ChatDatabase.getInstance(context).deleteMissingCardMessages(currentUser.getAccount_id(), messages);

        // MessageRepairer receives the full parsed list, including cards the filter skipped.
        MessageRepairer.getInstance().updateCardSeq(context, messages);

    }

    /**
     * Each item must be a JSONObject or the cast throws. Items that CardMessageHelper cannot parse
     * come back null and are dropped, so the result may be shorter than the array.
     */
    private List<CardMessageBody> parseCardMessages(Context context, UserAccount currentUser, JSONArray missingItems) {

        List<CardMessageBody> cardMessages = new ArrayList<CardMessageBody>();

        CardMessageHelper cardMessageHelper = new CardMessageHelper();

        for (Object missingItem : missingItems) {

            JSONObject item = (JSONObject) missingItem;

            CardMessageBody cardMessageBody = cardMessageHelper.parseCardBody(item);

            if (cardMessageBody != null) {

                cardMessages.add(cardMessageBody);
            }
        }

        return cardMessages;
    }

    /**
     * Volatile so other threads can read it while startSync holds the lock. It is true from just
     * before the request until a completion branch clears it.
     */
    public volatile boolean syncing = false;

    /**
     * Returns a copy, so callers can iterate or change it without touching the shared set.
     */
    public synchronized List<Conversation> getConversations() {

        List<Conversation> cons = new ArrayList<Conversation>();

        cons.addAll(conversations);

        return cons;
    }

    public synchronized void clearConversations() {
        conversations.clear();
    }

    /**
     * The HTTP request runs on the calling thread while the instance lock is held. Other
     * synchronized calls, such as getConversations, wait until it finishes.
     */
    public synchronized void startSync(Context context, int lastSeq, List<Integer> missingSeqs, boolean needCheckStatus, SyncCallback callback) {

        MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] from last seen start...");

        if (needCheckStatus) {
            syncCallTimes = 0;
            lastSyncTime = 0;
        }

        // Every call counts toward MAX_SYNC_CALLS. After a call with needCheckStatus true (count
        // 1), four calls with it false proceed (counts 2 to 5). The fifth false call reaches 6 and
        // returns here without touching the callback.
        syncCallTimes += 1;

        if (syncCallTimes > MAX_SYNC_CALLS) {

            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] syncCallTimes is {} and return!!!", syncCallTimes);
            return;
        }

        long currentTime = System.currentTimeMillis();
        // 如果最后同步时间为 0 或者 距离上次同步时间超过 MIN_SYNC_INTERVAL_MS，则进行同步
        boolean shouldSync = (lastSyncTime == 0 || currentTime - lastSyncTime > MIN_SYNC_INTERVAL_MS); // 60 seconds

        // 避免频繁调用
        if (needCheckStatus && !shouldSync) {
            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] sync  interval is {} and return!!!", (currentTime - lastSyncTime));
            return;
        }

        lastSyncTime = currentTime;
        syncCallback = callback;

        RequestConfig config = new RequestConfig();
        Object result = config;
        config.setMethod(MXMethod.POST);

        ArrayList<NameValuePair> headerParams = new ArrayList<NameValuePair>();
        JSONObject reqParams = new JSONObject();
        JSONObject fl = new JSONObject();
        // Request body shape: req_param.card_message_info holds last_seq and, when given,
        // missing_seq.
        fl.put("last_seq", (Integer) lastSeq);
        MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] lastSeq is {}", lastSeq);

        // Missing sequences travel as one comma-separated string. For example, [3, 7] becomes
        // "3,7" once the trailing comma is removed.
        if (missingSeqs != null && missingSeqs.size() > 0) {

            StringBuffer ms = new StringBuffer();
            Iterator iterator = missingSeqs.iterator();

            while (iterator.hasNext()) {
                ms.append(((Integer) iterator.next()).intValue() + ",");
            }

            if (ms.length() > 0) {
                ms = ms.deleteCharAt(ms.length() - 1);
            }

            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] missingSeqList is {}", ms.toString());
            MXLog.log("mxpush", "[CardMessageSynchronizer][startSync]  missingSeqList is {}", ms.toString());
            fl.put("missing_seq", ms.toString());
        }

        JSONObject param = new JSONObject();
        param.put("card_message_info", fl);
        reqParams.put("req_param", param);

        config.setUrl("application/json");
        config.setFileName(reqParams.toString());
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(headerParams);
        config.setSilent(true);
        config.applyInterface(MXInterface.CARD_MESSAGE_HISTORY);

        // Set before the request so that readers of syncing see the sync as running while it
        // blocks.
        syncing = true;

        ChatManager.OnHistoryMessageSyncListener hmsl = MXUIEngine.getInstance().getChatManager().getHistoryMessageSyncListener();

        if (hmsl != null) {

            hmsl.onSyncStart();
        }

        try {

            result = new HttpRequestClient().request(context, config);

        } catch (Exception e) {

            // Exceptions become an MXError carrying the request's silent flag, so they follow the
            // same failure branch as server errors.
            result = ErrorHandler.handleException(context, config, e);
            MXError error = (MXError) result;
            error.setSilent(config.isSilent());
        }

        // A null response becomes error code -1000 with a message from the server-error string, so
        // it also ends in onFromLastSeenFailed.
        if (result == null) {

            result = new MXError();
            MXError error = (MXError) result;
            error.setErrorCode(-1000);
            error.setMessage(context.getString(R.string.mx_error_server, String.valueOf(error.getErrorCode())));
        }

        if (result instanceof MXError) {

            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] from last seen fail");
            MXError error = (MXError) result;

            onFromLastSeenFailed(error.getMessage());

        } else {

            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync]  from last seen success");

            UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

            if (currentUser == null) {

                onFromLastSeenFailed("currentUser is null!");
                return;
            }

            if (currentUser.getCurrentIdentity() == null) {

                onFromLastSeenFailed("CurrentIdentity is null!");
                return;
            }

            // Any result that is not an MXError is cast to a JSONObject here, and a different type
            // would throw.
            JSONObject resultJSON = (JSONObject) result;

            if (!resultJSON.containsKey("card_message_info")) {

                onFromLastSeenFailed("card_message_info result is null!");
                return;
            }

            JSONObject data = resultJSON.getJSONObject("card_message_info");

            metaData = null;

            try {

                // If parsing fails, or "meta" is missing (the toString call then throws and is
                // caught), metaData stays null for this sync.
                metaData = JSON.parseObject(data.get("meta").toString(), ConversationsMetaData.class);

            } catch (Exception e) {

                MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync]  parse ConversationsMetaData error!!");
            }

            // A reset request zeroes the saved card sequence info for this account. It reports
            // remained as true with no card and skips the items entirely.
            if (metaData != null && metaData.isReset_seq()) {

                MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync] reset seq");
                MXPreferenceEngine.getInstance(context).saveLastCardMessageInfo(0, 0, currentUser.getAccount_id());
                syncCallback.onResult(true, null);
                syncing = false;

                if (hmsl != null) {

                    hmsl.onSyncComplete();
                }

                return;
            }

            // Empty or absent items still go through onSyncResult, so failed sequences from the
            // meta are pruned and remained is reported.
            JSONArray missingItems = (JSONArray) data.get("items");

            if (missingItems == null || missingItems.isEmpty()) {

                MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync]  received valid messages is empty");

                onSyncResult(context, null);
                return;
            }

            List<CardMessageBody> messages = parseCardMessages(context, currentUser, missingItems);

            MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync]  received valid card_messages size is {}", messages.size());

            // Order matters: handleMessages fills cardMessagesById before onSyncResult reads the
            // newest card from it below.
            handleMessages(context, currentUser, messages);
            handleConversationMeta(context, currentUser);

            if (metaData != null) {

                MXLog.log("mxmessage", "[CardMessageSynchronizer][startSync]  receive  Failed_seq {}", metaData.getFailed_seq());
                ChatDatabase.getInstance(context).deleteMissingCardMessagesBySeq(currentUser.getAccount_id(), metaData.getFailed_seq());
            }

            onSyncResult(context, getCardMessage(currentUser.getAccount_id()));

            cardMessagesByUser.clear();
        }

    }

    /**
     * The message is only logged; the callback's onFail receives no detail.
     */
    private void onFromLastSeenFailed(String userFriendlyMessage) {

        ChatManager.OnHistoryMessageSyncListener hmsl = MXUIEngine.getInstance().getChatManager().getHistoryMessageSyncListener();

        syncing = false;

        if (hmsl != null) {

            hmsl.onSyncComplete();
        }

        MXLog.log("mxmessage", "[CardMessageSynchronizer][fromlastseen] from last seen fail ");
        MXLog.log("mxmessage", "[CardMessageSynchronizer][fromlastseen] error of from last seen is {}", userFriendlyMessage);

        syncCallback.onFail();
    }

    /**
     * remained comes from the meta and stays false without it. lastMessage is null on the
     * empty-items path; otherwise it is the newest stored card for the account.
     */
    private void onSyncResult(Context context, CardMessageBody lastMessage) {

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null) {

            onFromLastSeenFailed("currentUser is null");
            return;
        }

        ChatManager.OnHistoryMessageSyncListener hmsl = MXUIEngine.getInstance().getChatManager().getHistoryMessageSyncListener();

        syncing = false;

        if (hmsl != null) {

            hmsl.onSyncComplete();
        }

        boolean remained = false;

        if (metaData != null) {

            ChatDatabase.getInstance(context).deleteMissingCardMessagesBySeq(currentUser.getAccount_id(), metaData.getFailed_seq());
            remained = metaData.isRemained();
        }

        syncCallback.onResult(remained, lastMessage);
    }

    private Map<String, List<CardMessageBody>> cardMessagesByUser = new HashMap<String, List<CardMessageBody>>();
}
