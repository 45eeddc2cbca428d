package com.welbefen.kit.internal.core.service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXReqBatchCallback;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.message.BasicNameValuePair;
import unnamed.PersonCacheManager;
import unnamed.CacheEngine;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;
import android.app.Activity;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.internal.im.bean.EscalateChatParams;
import com.welbefen.kit.internal.im.bean.MXChatRobot;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.im.util.RecentMessageCache;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.ResourceUtils;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import org.apache.http.NameValuePair;
import unnamed.AccountHolder;
import unnamed.CacheManager;
import unnamed.CardMessageHelper;
import unnamed.FileUploader;
import unnamed.HttpRequestClient;
import io.reactivex.schedulers.Schedulers;
import unnamed.MessageCache;
import unnamed.MessageRepairer;
import unnamed.RequestSender;
import io.reactivex.functions.Consumer;

public class ConversationService {

    /**
     * Upload items of the latest uploadMessageFile call on this instance; cancelMessageUpload
     * searches this list, and each new upload replaces it, so only items of the most recent upload
     * can be canceled through it.
     */
    private List<AttachmentItem> entries;

    /**
     * Builds a fresh owner from the given one with role code 3, the same role value every owner
     * built in this class receives; fields it does not copy, such as the current user id, the
     * following flag and the signature, keep the defaults of a new ConversationOCUOwner.
     */
    private ConversationOCUOwner copyOwner(ConversationOCUOwner ocuOwner) {
        ConversationOCUOwner copyOwner = new ConversationOCUOwner();
        copyOwner.setRole_code(3);
        copyOwner.setPublic_person_id(ocuOwner.getPublic_person_id());
        // The avatar is read through getAvatar_urlForDB rather than getAvatar_url, so the copy
        // holds the avatar in the form the database stores.
        copyOwner.setAvatar_url(ocuOwner.getAvatar_urlForDB());
        copyOwner.setPerson_name(ocuOwner.getPerson_name());
        copyOwner.setOcuID(ocuOwner.getOcuID());
        copyOwner.setOcuType(ocuOwner.getOcuType());

        return copyOwner;
    }

    /**
     * Flags received voice messages with the string "true" in new_flag and leaves every other mode
     * untouched; an empty list changes nothing.
     */
    private void markVoiceMessagesNew(List<ConversationMessage> messages) {
        for (ConversationMessage message : messages) {
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                message.setNew_flag("true");
            }
        }
    }

    /**
     * Walks the list once and returns null for an empty list; the first message becomes the
     * starting candidate, and a later message replaces it only when it carries conversationId and
     * a larger message id, so for ids 4, 9 and 7 in that conversation the message with id 9 wins.
     */
    private ConversationMessage findLatestMessage(int conversationId, List<ConversationMessage> messages) {
        ConversationMessage latestMessage = null;
        for (ConversationMessage message : messages) {
            if (latestMessage == null) {
                latestMessage = message;
            } else if (message.getConversation_id() == conversationId) {
                if (message.getMessage_id() > latestMessage.getMessage_id()) {
                    latestMessage = message;
                }
            }
        }
        return latestMessage;
    }

    /**
     * Decides whether a message addresses the signed-in identity by name; without a current
     * account it answers false at once.
     */
    private boolean isMentioned(ConversationMessage message) {
        UserAccount user = CacheManager.getInstance().getCurrentAccount();
        if (user == null) {
            return false;
        }
        boolean isMentioned = false;
        // Messages whose sender id equals the message's own current user id are skipped, so the
        // user's own messages never count as mentions.
        if (message != null && message.getSender_id() != message.getCurrent_user_id()) {
            // Only text and notice messages are searched; other types, such as files or cards,
            // answer false even if their body text holds the name.
            if ("text_message".equals(message.getMessage_type()) || "notice_message".equals(message.getMessage_type())) {

                String bodyText = message.getBody_text();
                if (bodyText != null && !"".equals(bodyText)) {
                    // A plain substring search for "@" followed by the identity name, so the
                    // mention may sit anywhere in the body; with name Ann, the body "ping @Ann"
                    // gives index 5 and therefore true.
                    int currentUserNameParser = bodyText.indexOf("@" + user.getCurrentIdentity().getName());
                    isMentioned = currentUserNameParser != -1;
                }
            }
        }
        return isMentioned;
    }

    /**
     * Reacts to one server rejection: error code 400 together with a fixed server message text. In
     * that case the interlocutor of the local conversation is dropped from the person cache so
     * that a stale profile is not shown again.
     */
    private void handleDeletedInterlocutor(final Context mContext, MXError error, final int conversationId, final int currentUserId) {
        if (error != null && error.getErrorCode() == 400) {
            // The message is compared by exact string equality, so the same code with any other
            // text is ignored here.
            if ("对方已被删除".equals(error.getMessage())) {
                ChatDatabase db = ChatDatabase.getInstance(mContext);
                Conversation conversation = db.getConversation(conversationId, currentUserId);
                if (conversation != null) {
                    String userIds = conversation.getInterlocutor_user_ids();
                    // isDigitsOnly rejects ids joined with commas, so only a conversation with a
                    // single interlocutor id, such as "1024", has its person removed; "12,34" is
                    // left alone.
                    if (userIds != null && TextUtils.isDigitsOnly(userIds)) {
                        PersonCacheManager.getInstance().removeCachedPersons(mContext, new Object[]{userIds});
                    }
                }
            }
        }
    }

    /**
     * Applies the server's sticky conversation list to the local database on a worker thread,
     * skipping versions older than the last synced one and fetching sticky conversations
     * that are not stored locally yet.
     *
     * @param context
     * @param serverVersion
     * @param sticky_conversation
     */
    public static void syncStickyConversations(final Context context, final long serverVersion, final JSONArray sticky_conversation) {
        // The work runs on the global thread pool, so the method returns at once and the database
        // and preference access happen off the caller's thread.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MXLog.log("mxdebug", "[ConversationService][handleStickyConversations](Slow) do top conversation start {} ", KitCommonUtils.getThreadName());
                UserAccount user = CacheManager.getInstance().getCurrentAccount();
                // Without a signed-in identity there is no per-user version key or conversation
                // list to update, so the sync stops.
                if (user == null || user.getCurrentIdentity() == null) {
                    return;
                }
                int userId = user.getCurrentIdentity().getId();
                MXPreferenceEngine preferences = MXPreferenceEngine.getInstance(context);
                // The last applied version is stored per identity under "last_sync_version_" plus
                // the identity id, as a decimal string.
                String version = preferences.readPreferenceValue("last_sync_version_" + userId);
                if (!TextUtils.isEmpty(version)) {
                    long lastVersion = Long.parseLong(version);
                    // A stored version newer than the server's stops the sync, while an equal one
                    // applies again; stored 12 with server 10 returns here, stored 10 with server
                    // 10 continues.
                    if (lastVersion > serverVersion) {
                        return;
                    }
                }
                ChatDatabase db = ChatDatabase.getInstance(context);
                List<Conversation> conversations = db.queryConversations(userId);
                // Every local conversation of the identity loses its top mark first, so after this
                // pass only the ids in the server list end up sticky.
                for (Conversation conversation : conversations) {
                    conversation.setTop_at(null);
                    db.updateConversation(conversation);
                }
                // An empty server list means nothing is sticky: the list refresh is broadcast and
                // the method returns, without writing the version to preferences.
                if (sticky_conversation.size() == 0) {
                    sendRefreshBroadcast(context);
                    return;
                }
                // The server ids are copied as strings because queryConversationsByIds takes a
                // String array.
                String[] conversationIds = new String[sticky_conversation.size()];
                for (int i = 0; i < sticky_conversation.size(); i++) {
                    conversationIds[i] = sticky_conversation.getString(i);
                }

                // Looks up which of the server's sticky ids already have a local row for this
                // identity.
                List<Conversation> localSticky = db.queryConversationsByIds(conversationIds, userId);//已经存在本地的json中的置顶会话
                // None of them is stored locally, so all ids are joined with commas, ["7","9"]
                // becoming "7,9", and fetched from the server; fetchTopConversations saves them
                // and writes the version.
                if (localSticky == null || localSticky.size() == 0) {
                    StringBuilder missedIds = new StringBuilder();
                    for (int i = 0; i < conversationIds.length; i++) {
                        missedIds.append(conversationIds[i]);
                        if (i != conversationIds.length - 1) {
                            missedIds.append(",");
                        }
                    }
                    fetchTopConversations(context, serverVersion, userId, missedIds.toString());
                    return;
                } else {
                    // Each sticky conversation found locally is marked with top_at "true" and
                    // written back, and its id is collected for the subtraction below.
                    List<Integer> rightConversationIds = new ArrayList<>();
                    for (Conversation localStickyItem : localSticky) {
                        rightConversationIds.add(localStickyItem.getConversation_id());
                        localStickyItem.setTop_at("true");
                        db.updateConversation(localStickyItem);
                    }
                    // removeAll drops from the server array the entries equal to the collected
                    // Integer ids and answers true only when something was removed; what remains
                    // are sticky ids with no local row.
                    if (sticky_conversation.removeAll(rightConversationIds)) {
                        // Some sticky ids are still missing locally, so they are fetched; the
                        // version is written only when that fetch stores them.
                        if (sticky_conversation.size() != 0) {
                            StringBuilder missedIds = new StringBuilder();
                            // Joins the remaining ids with commas, breaking before the separator
                            // on the last one, so three ids 4, 6, 8 give "4,6,8".
                            for (int i = 0, size = sticky_conversation.size(); i < size; i++) {
                                missedIds.append(sticky_conversation.get(i));
                                if (i == size - 1) {
                                    break;
                                }
                                missedIds.append(",");
                            }
                            fetchTopConversations(context, serverVersion, userId, missedIds.toString());
                        } else {
                            sendRefreshBroadcast(context);
                            preferences.savePreferenceValue("last_sync_version_" + userId, Long.toString(serverVersion));
                        }
                    } else {
                        sendRefreshBroadcast(context);
                        preferences.savePreferenceValue("last_sync_version_" + userId, Long.toString(serverVersion));
                    }

                }

                MXLog.log("mxdebug", "[ConversationService][handleStickyConversations](Slow) do top conversation end {} ", KitCommonUtils.getThreadName());
            }
        });

    }

    /**
     * Announces that the conversation list changed; a null context or a context without a main
     * looper sends nothing.
     */
    private static void sendRefreshBroadcast(final Context context) {
        if (context != null) {
            if (context.getMainLooper() != null) {
                // The broadcast is posted to the main looper, so it goes out on the main thread
                // even though the sync runs on a pool thread.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                        // The broadcast is restricted to receivers that hold the kit's app
                        // signature permission.
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }
                });
            }
        }
    }

    /**
     * Downloads the given comma-separated conversation ids, stores them as sticky conversations
     * and records serverVersion as applied; a failed request leaves the stored version untouched,
     * so a later sync with the same version tries again.
     */
    private static void fetchTopConversations(final Context context, final long serverVersion,
                                              final int userId, String missedIds) {
        getSpConversationsByIds(context, missedIds, new ServiceCallback(context) {

            // Failures are swallowed here, so neither the list refresh nor the version write
            // happens.
            @Override
            public void failure(MXError error) {
            }

            @Override
            public void success(final Object result) {

                // Parsing and database writes are moved to the global pool, away from the thread
                // that delivers the response.
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray items = ((JSONObject) result).getJSONArray("items");
                        // A reply without items is routed to the empty failure handler above,
                        // which leaves the version unchanged.
                        if (items == null || items.size() == 0) {
                            failure(null);
                            return;
                        }
                        MessageParser parser = new MessageParser();

                        for (int i = 0, size = items.size(); i < size; i++) {
                            JSONObject obj = items.getJSONObject(i);
                            // Each parsed conversation is saved with top_at "true" and without
                            // last message text.
                            Conversation c = parser.parseConversation(context, obj);
                            c.setTop_at("true");
                            c.setLast_msg_text(null);
                            ChatDatabase db = ChatDatabase.getInstance(context);
                            db.saveConversation(c);
                        }

                        // The version is written only after every returned conversation has been
                        // saved, and the refresh is sent last so the list reads the new rows.
                        MXPreferenceEngine preferences = MXPreferenceEngine.getInstance(context);
                        preferences.savePreferenceValue("last_sync_version_" + userId, Long.toString(serverVersion));

                        sendRefreshBroadcast(context);
                    }
                });
            }
        });
    }

    /**
     * Fetches conversation details for a comma-separated id string placed into the
     * CONVERSATION_INFO_LIST path through insertParam; the GET carries no form or upload data.
     */
    public static void getSpConversationsByIds(Context context, String ids, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.GET);
        MXInterface iface = MXInterface.CONVERSATION_INFO_LIST.insertParam(ids);
        config.applyInterface(iface);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // A null result or an MXError that arrives through success is turned into a
                // failure, so the caller's success only ever sees a real reply.
                if (result != null && !(result instanceof MXError)) {
                    mCallBack.success(result);
                } else {
                    // Casting a null result to MXError yields null, so the caller's failure
                    // receives null in that case.
                    failure((MXError) result);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor requestExcutor = new RequestExecutor(responseCallback);
        requestExcutor.execute(config);
    }

    /**
     * Sets or clears the sticky mark of one conversation on the server with a form POST of
     * conversation_id and flag "true" or "false"; reply and error are both logged before being
     * passed on.
     */
    public static void updateStickyConversation(int id, boolean sticky, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        MXInterface iface = MXInterface.CONVERSATION_UPDATE_STICKY;
        config.applyInterface(iface);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversation_id", Integer.toString(id)));
        formParams.add(new BasicNameValuePair("flag", Boolean.toString(sticky)));
        config.setFormParams(formParams);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                HttpLogHelper.logDebug("updateStickyConversation", String.valueOf(result));
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                HttpLogHelper.logDebug("updateStickyConversation", String.valueOf(error));
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor requestExcutor = new RequestExecutor(responseCallback);
        requestExcutor.execute(config);
    }

    /**
     * Sends the ids of the given conversations to the server as the initial sticky set; a null or
     * empty list returns without a request and without calling the callback.
     */
    public static void initStickyConversations(List<Conversation> conversations, ServiceCallback callback) {
        if (conversations == null || conversations.size() == 0) {
            return;
        }
        // Joins the conversation ids with commas, breaking before the separator on the last one,
        // so ids 3, 5 and 8 give "3,5,8", which goes into the interface path.
        StringBuilder ids = new StringBuilder();
        for (int i = 0, size = conversations.size(); i < size; i++) {
            ids.append(conversations.get(i).getConversation_id());
            if (i == size - 1) {
                break;
            }
            ids.append(",");
        }
        HttpLogHelper.logDebug("initStickyConversations", ids.toString());
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CONVERSATION_INIT_STICKY.insertParam(ids.toString()));
        config.setSilent(true);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                HttpLogHelper.logDebug("initStickyConversations", String.valueOf(result));
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                HttpLogHelper.logDebug("initStickyConversations", String.valueOf(error));
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor requestExcutor = new RequestExecutor(responseCallback);
        requestExcutor.execute(config);
    }

    /**
     * Fetches corporate chats for a version without a search text, so searchCorporateChats sends
     * no q parameter.
     */
    public static void getCorporateChats(int version, ServiceCallback callback) {
        searchCorporateChats(version, null, callback);
    }

    /**
     * Queries corporate chats for a version placed in the path, optionally filtered by a search
     * text.
     */
    public static void searchCorporateChats(int version, String query, ServiceCallback callback) {

        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.GET;
        config.setMethod(method);
        MXInterface inf = MXInterface.CORPORATE_CHAT;
        inf = inf.insertParam(version);
        config.applyInterface(inf);
        // The q form parameter is added only for a non-empty query, so null and "" both request
        // the unfiltered list.
        if (!TextUtils.isEmpty(query)) {
            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("q", query));
            config.setFormParams(formParams);
        }

        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // Only a JSONArray reply is converted, through its JSON text, into a list of
                // CorporateChat; any other reply is reported as failure(null).
                if (result instanceof JSONArray) {
                    List<CorporateChat> resultC = JSON.parseArray(
                            result.toString(), CorporateChat.class);
                    mCallBack.success(resultC);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        requestCallback.setViewCallBack(callback);
        RequestExecutor postRequest = new RequestExecutor(requestCallback);
        postRequest.execute(config);

    }

    /**
     * Requests member details for a user_ids form value, which syncCachePerson fills with a
     * comma-separated batch from joinUserIds.
     */
    public static void getMembersByUserIds(String user_ids, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.applyInterface(MXInterface.CONVERSATION_MEMBERS_BY_USER_IDS);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("user_ids", user_ids));
        config.setFormParams(formParams);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // The reply is cast to a JSONArray, and both branches hand over the same
                // reference, so the callback receives the array or null.
                JSONArray users = (JSONArray) result;
                if (users == null) {
                    mCallBack.success(null);
                } else {
                    mCallBack.success(users);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor postRequest = new RequestExecutor(responseCallback);
        postRequest.execute(config);
    }

    /**
     * Joins the ids in the half-open range from start_index up to end_index with commas; for
     * [a,b,c,d] with 1 and 3 the result is "b,c", and an empty range gives "".
     */
    private static String joinUserIds(int start_index, int end_index, List<String> unknowPersons) {
        StringBuilder sb = new StringBuilder();
        for (int i = start_index; i < end_index; i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(unknowPersons.get(i));

        }
        MXLog.log("mxdebug", "[ConversationService][getUserIds](getPerInChat) query userId: " + sb.toString());
        return sb.toString();
    }

    /**
     * Makes sure the people of a conversation are in the person cache by requesting the unknown
     * ones from the server in batches. c supplies the server's interlocutor ids, or oldUserIds
     * when c is null; batchCallback is told of success only in the case without a conversation.
     */
    public static void syncCachePerson(final Context context, final Conversation c, String oldUserIds,
                                       final boolean quicklySwitchFlag, final MXReqBatchCallback batchCallback) {
        try {
            // Nothing happens unless quicklySwitchFlag is set; getConversationInfo passes its
            // user_ids_only flag here.
            if (!quicklySwitchFlag) {
                return;
            }
            String serverUserIds = null;
            if (c != null) {
                serverUserIds = c.getInterlocutor_user_ids();
            } else if (oldUserIds != null) {
                serverUserIds = oldUserIds;
            }
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) server userIds: " + serverUserIds);
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds: " + oldUserIds);
            Set<String> serverUserIdSet = new HashSet<>();
            // Tokenizes the comma-separated ids and keeps those that have no cached person; with
            // "3,4,5" and person 4 cached, the set becomes {3,5}.
            for (StringTokenizer st = new StringTokenizer(serverUserIds, ","); st
                    .hasMoreTokens(); ) {
                String userId = st.nextToken();
                CachePerson person = PersonCacheManager.getInstance().getCachedPerson(context, userId);
                if (person != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) already exist user id: " + person.getPersonID());
                    continue;
                }
                serverUserIdSet.add(userId);
            }
            // Ids from oldUserIds that already have a cached person are removed from the request
            // set as well; an empty old id string skips this step.
            if (oldUserIds != null && !TextUtils.isEmpty(oldUserIds)) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds is not empty");
                Set<String> localUserIdSet = new HashSet<String>();
                for (StringTokenizer st = new StringTokenizer(oldUserIds, ","); st
                        .hasMoreTokens(); ) {
                    String userId = st.nextToken();
                    CachePerson person = PersonCacheManager.getInstance().getCachedPerson(context, userId);
                    if (person != null) {
                        localUserIdSet.add(userId);
                    }
                }
                serverUserIdSet.removeAll(localUserIdSet);
            }
            // With every id already cached there is nothing to request, so no batch is sent and
            // batchCallback is not called.
            if (serverUserIdSet.size() == 0) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) difference set empty and return!");
                return;
            }

            // user ids are requested in batches of at most MAX_SIZE
            final int MAX_SIZE = 200;
            // limit counts the batches of up to MAX_SIZE ids: 150 ids give 0 and then 1 for the
            // remainder, 450 give 2 plus 1 for the remainder of 50, and 400 give exactly 2.
            int limit = 0;
            if (serverUserIdSet.size() > MAX_SIZE) {
                limit = serverUserIdSet.size() / MAX_SIZE;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) limit {} ", limit);
            }
            if (serverUserIdSet.size() % MAX_SIZE != 0) {
                ++limit;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) finally limit {} ", limit);
            }

            // The set is copied into a list so batches can be cut by index; HashSet order is
            // unspecified, so which ids share a batch is not fixed.
            List<String> unknowPersons = new ArrayList<String>(serverUserIdSet);
            int start_index = 0;
            int end_index = 0;
            for (int k = 0; k < limit; k++) {
                if (c != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", c.getConversation_id());
                } else {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", "conversation is empty");
                }
                // end_index is the smaller of the list size and MAX_SIZE times (k + 1); with 450
                // ids the batches cover 0 to 200, 200 to 400 and 400 to 450.
                end_index = unknowPersons.size() > (MAX_SIZE * (k + 1)) ? (MAX_SIZE * (k + 1)) : unknowPersons.size();
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) start index {} and end index {} ",
                        start_index, end_index);
                // Each batch is its own request with its own callback, and start_index moves to
                // end_index after every iteration so the ranges never overlap.
                getMembersByUserIds(joinUserIds(start_index, end_index, unknowPersons), new ServiceCallback(context) {
                    @Override
                    public void success(Object result) {
                        JSONArray persons = (JSONArray) result;
                        if (persons == null || persons.size() == 0) {
                            return;
                        }
                        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) response obj: " + result.toString());
                        // Parsed people are saved to CacheEngine on a worker thread, one record
                        // per element of the reply array.
                        ThreadHelper.runOnWorker(() -> {
                            for (int i = 0; i < persons.size(); i++) {
                                JSONObject perBeanJson = persons.getJSONObject(i);
                                CachePerson perBean = new CachePerson().parseJson(perBeanJson);
                                CacheEngine.getInstance(mContext).savePerson(perBean);
                            }
                        });
                        // batchCallback fires once per batch reply that contains people, and only
                        // when no conversation was given; it runs right after the save task is
                        // handed to the worker, so the people may not be stored yet.
                        if (batchCallback != null && c == null) {
                            batchCallback.onSuccess();
                        }

                    }

                    @Override
                    public void failure(MXError error) {
                        // Batch failures fall back to the default ServiceCallback handling.
                        super.failure(error);
                    }
                });
                start_index = end_index;
            }
        } catch (Exception e) {
            // An exception raised while preparing the batches is printed and swallowed, so the
            // caller is not told of it and batches already sent are not undone.
            e.printStackTrace();
        }
    }

    /**
     * Removes users from a conversation with a DELETE whose path carries the conversation id and
     * the userJson text; no params, files or form body are sent.
     */
    public void deleteUsers(int conversationId, String userJson, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.DELETE;
        config.setMethod(method);
        config.applyInterface(MXInterface.CONVERSATION_DELETE_USERS
                .insertParam(conversationId, userJson));
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };

        responseCallback.setViewCallBack(callback);
        RequestExecutor postRequest = new RequestExecutor(responseCallback);
        postRequest.execute(config);

    }

    /**
     * Dissolves a conversation with a DELETE on BREAK_UP_CONV with the conversation id in the path
     * and no body.
     */
    public void breakUpConversation(int conversationId, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.DELETE;
        config.setMethod(method);

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        MXInterface inf = MXInterface.BREAK_UP_CONV;
        inf = inf.insertParam(conversationId);
        config.applyInterface(inf);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor postRequest = new RequestExecutor(responseCallback);
        postRequest.execute(config);
    }

    /**
     * Loads the template configuration for single chats with a silent GET that is retried up to
     * retryTimes as set through setRetryCount.
     */
    public void getSceneSingleTplConfig(int retryTimes, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.GET;
        config.setMethod(method);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setSilent(true);
        config.setRetryCount(retryTimes);
        MXInterface inf = MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG;
        config.applyInterface(inf);
        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        config.setFormParams(formParams);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                mCallBack.success(result);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor requestExcutor = new RequestExecutor(responseCallback);
        requestExcutor.execute(config);
    }

    /**
     * Reports messages as seen in one POST whose data form field is a JSON array with one entry
     * per conversation. A null or empty map sends nothing and the callback is not called.
     */
    private void markSeen(Map<Integer, ConversationMessage> unSeenMessages,
                          Map<Integer, Integer> messagesIndex, ServiceCallback callback) {
        if (!(unSeenMessages == null || unSeenMessages.isEmpty())) {
            RequestConfig config = new RequestConfig();
            config.setMethod(MXMethod.POST);
            List<BasicNameValuePair> formParams = new ArrayList<>();
            JSONArray data = new JSONArray();
            for (Map.Entry<Integer, ConversationMessage> ms : unSeenMessages.entrySet()) {
                JSONObject obj = new JSONObject();
                // Each entry pairs the map key as conversation_id with the message's id; with {12:
                // message 340} and messagesIndex {340: 7} the data becomes
                // [{"conversation_id":12,"message_id":340,"user_id":7}].
                obj.put("conversation_id", ms.getKey());
                obj.put("message_id", ms.getValue().getMessage_id());
                // user_id is looked up in messagesIndex by message id; a message without an index
                // entry gets a null user_id.
                obj.put("user_id", messagesIndex.get(ms.getValue().getMessage_id()));
                data.add(obj);
            }
            formParams.add(new BasicNameValuePair("data", data.toJSONString()));
            config.setParams(null);
            config.setUploadFiles(null);
            config.setFormParams(formParams);
            MXInterface inf = MXInterface.CONVERSATION_MARK_SEEN;
            config.applyInterface(inf);
            // The caller's callback is handed straight to RequestExecutor, so no reply processing
            // happens in this class.
            RequestExecutor requestExcutor = new RequestExecutor(callback);
            requestExcutor.execute(config);
        }
    }

    /**
     * Reads the server's current sticky conversations, hands them to syncStickyConversations and
     * passes the whole reply on.
     */
    public static void getCurrentStickyConversations(@NonNull final ServiceCallback
                                  callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.GET;
        config.setMethod(method);
        MXInterface inf = MXInterface.CONVERSATION_CURRENT_STICKY;
        config.applyInterface(inf);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // Only a JSONObject reply is processed; any other reply reaches neither success
                // nor failure of the caller.
                if (result instanceof JSONObject) {
                    JSONObject stickyConversations = ((JSONObject) result)
                            .getJSONObject("sticky_conversation");
                    // The sticky object supplies the version and the id array; the sync runs
                    // asynchronously on the pool, so the caller's success below may run before the
                    // local rows change.
                    syncStickyConversations(mContext, stickyConversations.getLongValue("version"),
                            stickyConversations.getJSONArray("data"));
                    mCallBack.success(result);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callback);
        RequestExecutor postRequest = new RequestExecutor(responseCallback);
        postRequest.execute(config);
    }

    /*
     * 会话相关后台处理
     */

  private List<AttachmentItem> attachmentItems;

  /**
   * 升级群聊
   */
  public void escalateChat(EscalateChatParams escalateChatParams,
      ServiceCallback callback) {
    // A null parameter object returns without a request and without calling the callback.
    if (escalateChatParams == null) {
      return;
    }
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.POST);
    config.setParams(null);
    config.setUploadFiles(null);
    // Upgrades a conversation using a scene template: conversation_id and template_id are sent as
    // form values.
    config.applyInterface(MXInterface.CHAT_GROUP_ESCALATE);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("conversation_id", String
        .valueOf(escalateChatParams.getConversationId())));
    params.add(new BasicNameValuePair("template_id", String
        .valueOf(escalateChatParams.getConv_scene_template_id())));
    config.setFormParams(params);

    ResponseCallback proxy = new ResponseCallback() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * 获取图谱数据
   */
  public void fetchChatGraphs(List<String> ids, ServiceCallback callback) {
    // Fetches graph objects for the given ids; null or empty ids return without a request and
    // without calling the callback.
    if (ids == null || ids.isEmpty())
      return;
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.applyInterface(MXInterface.REQUEST_CHAT_GRAPH_OBJECT);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // The ids are joined by ListLogFormatter.join into the single ids form value.
    params.add(new BasicNameValuePair("ids", ListLogFormatter.join(ids)));
    config.setFormParams(params);

    ResponseCallback proxy = new ResponseCallback() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * Removes each given conversation from the local chat list through deleteConversationInChat and
   * reports success(null) on the calling thread; no server request is made.
   */
  public void saveConversations(Context context, List<Conversation> data,
      ServiceCallback callback) {
    // A null or empty list still reports success(null), so callers can treat an empty call the
    // same as a completed one.
    if (data == null || data.isEmpty()) {
      if (callback != null) {
        callback.success(null);
      }
      return;
    }
    ChatDatabase db = ChatDatabase.getInstance(context);
    for (Conversation conversation : data) {
      db.deleteConversationInChat(conversation);
    }
    if (callback != null) {
      callback.success(null);
    }
  }

  /**
   * Loads a robot's skills with a silent GET whose path carries the given id, sending an empty
   * form list.
   */
  public void fetchRobotSkill(String id, ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setSilent(true);
    config.applyInterface(MXInterface.CONVERSATION_ROBOT_SKILL.insertParam(id));

    config.setFormParams(new ArrayList<NameValuePair>());

    ResponseCallback proxy = new ResponseCallback() {

      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * Pulls the account-wide conversation settings and applies them to local conversations; the
   * result is not reported back, because a plain ServiceCallback on the context is attached as
   * view callback.
   */
  public void applyBaseSettings(final Context context) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    config.setFormParams(new ArrayList<NameValuePair>());
    config.applyInterface(MXInterface.CONVERSATION_BASE_SETTING);

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        // A null reply is ignored, so local notify flags and states stay as they are.
        if (object == null)
          return;
        // Applying the settings touches every conversation of the identity, so it runs on the
        // global thread pool.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
          @Override
          public void run() {
            UserAccount _account = CacheManager.getInstance().getCurrentUser();
            if (_account == null || _account.getCurrentIdentity() == null) {
              return;
            }
            int mUser_id = _account.getCurrentIdentity().getId();
            List<String> unremind_list = null;
            List<String> contact_list = null;
            // unremind_ids and contact_ids are converted into string lists so they can be compared
            // with String.valueOf of each conversation id; a missing array leaves its list null.
            JSONArray unremind_array = ((JSONObject) object)
                .getJSONArray("unremind_ids");
            JSONArray contact_array = ((JSONObject) object)
                .getJSONArray("contact_ids");
            if (unremind_array != null) {
              unremind_list = JSON.parseArray(
                  unremind_array.toJSONString(), String.class);
            }
            if (contact_array != null) {
              contact_list = JSON.parseArray(
                  contact_array.toJSONString(), String.class);
            }
            List<Conversation> dataOfUser = ChatDatabase.getInstance(context)
                .queryConversations(mUser_id);
            // Each conversation gets both values written: with unremind ["12"] and contact ["40"],
            // conversation 12 becomes notify "false" and state 1, conversation 40 notify "true"
            // and state 3, and every other one notify "true" and state 1.
            for (Conversation m_con : dataOfUser) {
              if (unremind_list != null
                  && unremind_list.contains(String.valueOf(m_con
                      .getConversation_id()))) {
                // The notify flag is stored as the string "false" or "true", not as a boolean.
                m_con.setNotify(String.valueOf(false));
              } else {
                m_con.setNotify(String.valueOf(true));
              }
              ChatDatabase.getInstance(mContext).updateNotify(m_con);

              if (contact_list != null
                  && contact_list.contains(String.valueOf(m_con
                      .getConversation_id()))) {
                m_con.setState(3);
              } else {
                m_con.setState(1);
              }
              ChatDatabase.getInstance(mContext).updateConversationState(
                  m_con);
            }
            // After all rows are written the chat list is refreshed once.
            ChatController.getInstance().refreshChatList(context);
          }
        });
      }
    };
    proxy.setViewCallBack(new ServiceCallback(context));
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * Loads a service account by its user id, with with_subscripted "true", caches the person and
   * its account info, and passes the built owner to the callback.
   */
  public void fetchOcuDetailByUserId(final int userId,
      final int currentUserId, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.OCUS_DETAIL_BY_OCU_USER_ID
        .insertParam(userId));

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("with_subscripted", "true"));
    lConfig.setFormParams(params);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        // A null reply returns without reaching the callback.
        if (object == null)
          return;
        JSONObject data = (JSONObject) object;
        // The owner is built with role code 3 from the reply's id, avatar_url, name, following and
        // signature fields, tied to currentUserId.
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setRole_code(3);
        owner.setPublic_person_id(data.getIntValue("id"));
        owner.setAvatar_url(data.getString("avatar_url"));
        owner.setPerson_name(data.getString("name"));
        owner.setFollowing(data.getBooleanValue("following"));
        owner.setCurrent_user_id(currentUserId);
        owner.setSignature(data.getString("signature"));

        // The raw reply is also saved as a cached person, so the account's profile is available
        // from CacheEngine.
        CachePerson person = new CachePerson().parseJson(data);
        CacheEngine.getInstance(mContext).savePerson(person);

        // Without ocu_info the owner keeps no ocu id or type, nothing further is stored, and only
        // the callback below runs.
        JSONObject ocuObj = data.getJSONObject("ocu_info");
        if (ocuObj != null) {
          ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
          ocuInfo.construct(ocuObj);
          ocuInfo.setOcuUserID(owner.getPublic_person_id());
          // The account info is stored through both saveOcu and saveOcuInfo under currentUserId;
          // getOcuInfo and getAppIdByOcuId later read it with getOcu.
          CacheManager.getInstance().saveOcu(ocuInfo, currentUserId);
          CacheManager.getInstance().saveOcuInfo(ocuInfo, currentUserId);
          owner.setOcuID(String.valueOf(ocuInfo.getId()));
          owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));

          // The owner row is saved and the chat list considered only when checkConversationState
          // reports a conversation for currentUserId and the owner's person id.
          if (ConversationService.this.checkConversationState(mContext, currentUserId,
              owner.getPublic_person_id())) {
            ChatDatabase.getInstance(mContext).saveOcuOwner(owner);
            List<Conversation> dbConversations = ChatDatabase
                .getInstance(mContext).listConversationsWithOcu(currentUserId);
            boolean needRefresh = false;
            // Looks for the first conversation with an account whose interlocutor ids contain the
            // owner's person id, clears the disk cache for that conversation's avatar on the
            // server host and stops looking.
            for (Conversation conversation : dbConversations) {
              String ids = conversation.getInterlocutor_user_ids();
              if (ids != null && !"".equals(ids)) {
                // Ids are split on commas and compared as whole strings, so owner 17 matches
                // "5,17" but not "170".
                List<String> userList = Arrays.asList(ids.split(","));
                if (userList.contains(String
                    .valueOf(owner.getPublic_person_id()))) {
                  needRefresh = true;
                  KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                      .getKitConfiguration().getServerHost()
                      + conversation.getAvatar_url());
                  break;
                }
              }
            }

            // A matching conversation means its display may have changed, so the chat list is
            // refreshed and the unread counts are dispatched again.
            if (needRefresh) {
              AppSessionState.getInstance().enterFullScreen();
              ChatController.getInstance().refreshChatList(mContext);

              // unread信息更新
              KitCommonUtils.sendUnreadDispatch(mContext, false);
            }
          }
        }
        // The owner is reported in every non-null case, whether or not ocu_info was present.
        mCallBack.success(owner);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  /**
   * Asks for a preview URL of a locally shared file, with the file id inserted into the path as a
   * string.
   */
  public void fetchLocalFilePreviewUrl(int file_id, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);
    lConfig.applyInterface(MXInterface.REQUEST_LOCAL_FILE_PREVIEW_URL
        .insertParam(String.valueOf(file_id)));
    lConfig.setFormParams(new ArrayList<NameValuePair>());

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object data) {
        mCallBack.success(data);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  /**
   * Loads a service account by its ocu id string in the path and stores it like
   * fetchOcuDetailByUserId, with two differences traced below.
   */
  public void fetchOcuDetailByOcuId(String api, final int currentUserId,
      ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.OCUS_DETAIL_BY_OCU_ID.insertParam(api));

    lConfig.setFormParams(null);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        if (object == null)
          return;
        JSONObject data = (JSONObject) object;
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setRole_code(3);
        owner.setPublic_person_id(data.getIntValue("id"));
        owner.setAvatar_url(data.getString("avatar_url"));
        owner.setPerson_name(data.getString("name"));
        owner.setCurrent_user_id(currentUserId);
        owner.setSignature(data.getString("signature"));
        // This variant reads followed_by_current where fetchOcuDetailByUserId reads following.
        owner.setFollowed_by_current(data.getBooleanValue("followed_by_current"));

        CachePerson person = new CachePerson().parseJson(data);
        CacheEngine.getInstance(mContext).savePerson(person);

        JSONObject ocuObj = data.getJSONObject("ocu_info");
        if (ocuObj != null) {
          ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
          ocuInfo.construct(ocuObj);
          ocuInfo.setOcuUserID(owner.getPublic_person_id());
          CacheManager.getInstance().saveOcu(ocuInfo, currentUserId);
          CacheManager.getInstance().saveOcuInfo(ocuInfo, currentUserId);
          owner.setOcuID(String.valueOf(ocuInfo.getId()));
          owner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
          // Here the owner row is saved whenever ocu_info is present, without the
          // checkConversationState check of fetchOcuDetailByUserId.
          ChatDatabase.getInstance(mContext).saveOcuOwner(owner);
          List<Conversation> dbConversations = ChatDatabase
              .getInstance(mContext).listConversationsWithOcu(currentUserId);
          boolean needRefresh = false;
          for (Conversation conversation : dbConversations) {
            String ids = conversation.getInterlocutor_user_ids();
            if (ids != null && !"".equals(ids)) {
              List<String> userList = Arrays.asList(ids.split(","));
              if (userList.contains(String
                  .valueOf(owner.getPublic_person_id()))) {
                needRefresh = true;
                KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                    .getKitConfiguration().getServerHost()
                    + conversation.getAvatar_url());
                break;
              }
            }
          }

          if (needRefresh) {
            AppSessionState.getInstance().enterFullScreen();
            ChatController.getInstance().refreshChatList(mContext);

            // unread信息更新
            KitCommonUtils.sendUnreadDispatch(mContext, false);
          }
        }
        mCallBack.success(owner);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  /**
   * Asks for the come-in time of the conversations named in the ids form value, retrying up to
   * retryCount times, and hands the result to the RxJava consumer.
   */
  public void fetchComeInTime(Context context, int retryCount, String ids,
      Consumer<Object> consumer) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.setParams(null);
    config.setUploadFiles(null);
    // This request runs on the IO scheduler, and its result goes straight to the consumer through
    // RequestSender instead of through a ResponseCallback.
    config.setScheduler(Schedulers.io());
    config.setSilent(true);
    config.setRetryCount(retryCount);
    config.applyInterface(MXInterface.CONVERSATION_COME_IN_TIME);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // ids is sent unchanged as a single form value.
    params.add(new BasicNameValuePair("ids", ids));
    config.setFormParams(params);

    new RequestSender().send(context, config, consumer);
  }

  /**
   * Loads the subscribed service accounts, stores them as owners, accounts, catalogs and people,
   * and deletes the local owners in noRelavations that the server no longer lists. noRelavations
   * is changed in place, so callers must not reuse it afterwards.
   */
  public void fetchSubscribedOcus(int current_user_id, int retryCount,
      int catelog_id, List<ConversationOCUOwner> noRelavations,
      ServiceCallback callback) {
    RequestConfig config = new RequestConfig();
    config.setMethod(MXMethod.GET);
    config.applyInterface(MXInterface.OCUS_SUBSCRIBED);

    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // A catelog_id of -1 requests every category, and a retryCount of -1 keeps the request's
    // default retry count.
    if (catelog_id != -1) {
      params.add(new BasicNameValuePair("category_id", String.valueOf(catelog_id)));
    }
    config.setFormParams(params);
    config.setParams(null);
    config.setUploadFiles(null);
    if (retryCount != -1) {
      config.setRetryCount(retryCount);
    }

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        if (mCallBack != null)
          mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        // A null reply still reports success(null), and nothing is deleted in that case.
        if (object == null) {
          if (mCallBack != null) {
            mCallBack.success(null);
          }
          return;
        }

        JSONObject json = (JSONObject) object;
        JSONArray ocus = json.getJSONArray("items");
        List<JSONObject> ocuList = new ArrayList<JSONObject>();
        List<ConversationOCUOwner> ownerList = new ArrayList<ConversationOCUOwner>();
        List<ConversationOcuInfo> ocuInfoList = new ArrayList<ConversationOcuInfo>();
        for (int i = 0; i < ocus.size(); i++) {
          JSONObject ocuObj = (JSONObject) ocus.get(i);
          int personId = ocuObj.getIntValue("id");
          // Every owner the server still lists is taken out of noRelavations, one per item, so
          // what is left are owners the server no longer knows for this user.
          if (noRelavations != null && !noRelavations.isEmpty()) {
            for (int j = 0; j < noRelavations.size(); j++) {
              ConversationOCUOwner owner = noRelavations.get(j);
              if (owner.getPublic_person_id() == personId) {
                noRelavations.remove(owner);
                break;
              }
            }
          }
          ocuList.add(ocuObj);
        }
        // Owners whose person id belongs to a cached account info marked as service ocu are also
        // taken off the delete list, so they stay stored.
        HashMap<String, ConversationOcuInfo> infoMap = CacheManager
            .getInstance().getOcuInfoMap();
        if (infoMap != null && infoMap.values() != null) {
          Collection<ConversationOcuInfo> infos = infoMap.values();
          for (ConversationOcuInfo info : infos) {
            if (noRelavations != null && !noRelavations.isEmpty()) {
              for (int i = 0; i < noRelavations.size(); i++) {
                ConversationOCUOwner owner = noRelavations.get(i);
                if (info.isService_ocu()
                    && info.getOcuUserID() == owner.getPublic_person_id()) {
                  noRelavations.remove(owner);
                  break;
                } else if ("file_helper".equals(info.getOcu_id())) {
                  noRelavations.remove(owner);
                  break;
                }
              }
            }
          }
        }
        // Builds one owner per server item with role code 3, its display order and, when present,
        // its catalog and account info.
        for (JSONObject item : ocuList) {
          ConversationOCUOwner owner = new ConversationOCUOwner();
          owner.setRole_code(3);
          owner.setPublic_person_id(item.getIntValue("id"));
          owner.setAvatar_url(item.getString("avatar_url"));
          owner.setPerson_name(item.getString("name"));
          owner.setCurrent_user_id(current_user_id);
          owner.setTop_display_order(item.getIntValue("top_display_order"));

          JSONObject catalogObj = item.getJSONObject("category");
          if (catalogObj != null) {
            int catalog_id = catalogObj.getIntValue("id");
            ConversationCatalog catalog = null;
            // Catalog id 1 and ids of zero or below are not parsed, so such owners keep no catalog
            // id; for id 6 the catalog is cached and the owner gets catalog 6 and its notify flag.
            if (catalog_id > 0 && catalog_id != 1) {
              catalog = new MessageParser().parseCatalog(catalogObj);
            }
            if (catalog != null) {
              CacheManager.getInstance().saveCatalog(catalog);
              owner.setCatalog_id(catalog.getId());
              owner.setCatalog_notify(catalog.isNotify());
            }
          }

          JSONObject ocuObj = item.getJSONObject("ocu_info");
          ConversationOcuInfo info = new ConversationOcuInfo();
          if (ocuObj != null) {
            info.construct(ocuObj);
            info.setOcuUserID(owner.getPublic_person_id());
            owner.setOcuID(String.valueOf(info.getId()));
            owner.setOcuType(String.valueOf(info.getOcu_type()));
            ocuInfoList.add(info);
          }
          ownerList.add(owner);

          // Each item is also saved as a cached person so the account's profile can be shown.
          CachePerson person = new CachePerson().parseJson(item);
          CacheEngine.getInstance(mContext).savePerson(person);
        }
        // Owners are stored in one call, and then each local conversation with that account is
        // brought in line with its owner.
        if (!ownerList.isEmpty()) {
          ChatDatabase.getInstance(mContext).saveOcuOwners(ownerList);
          boolean needRefresh = false;
          for (ConversationOCUOwner owner : ownerList) {
            Conversation c = ChatDatabase
                .getInstance(mContext)
                .findConversationByOcuIdAndUser(owner.getPublic_person_id(),
                    owner.getCurrent_user_id());
            if (c != null) {
              // The conversation takes the owner's top display order.
              if (c.getDisplay_order() != owner.getTop_display_order()) {
                c.setDisplay_order(owner.getTop_display_order());
              }
              // A positive owner catalog id becomes the category; otherwise an existing category
              // is cleared, so category "4" with owner catalog 0 becomes null, while an empty
              // category stays empty.
              if (c.getCategory_id() == null || "".equals(c.getCategory_id())) {
                if (owner.getCatalog_id() > 0)
                  c.setCategory_id(String.valueOf(owner.getCatalog_id()));
              } else {
                if (owner.getCatalog_id() > 0)
                  c.setCategory_id(String.valueOf(owner.getCatalog_id()));
                else
                  c.setCategory_id(null);
              }
              // Every matched conversation forces a refresh, and its avatar disk cache on the
              // server host is cleared before the row is upserted and its interlocutor names
              // updated.
              needRefresh = true;
              KitCommonUtils.clearImageDiskCache(MXKit.getInstance()
                  .getKitConfiguration().getServerHost()
                  + c.getAvatar_url());
              ChatDatabase.getInstance(mContext).upsertConversation(c, false,
                  true);
              ChatDatabase.getInstance(mContext).updateInterlocutorNames(c);
            }
          }
          if (needRefresh && mContext != null) {
            AppSessionState.getInstance().enterFullScreen();
            ChatController.getInstance().refreshChatList(mContext);

            // unread信息更新
            KitCommonUtils.sendUnreadDispatch(mContext, false);
          }
        }
        if (!ocuInfoList.isEmpty()) {
          CacheManager.getInstance().saveOcus(ocuInfoList, current_user_id);
          CacheManager.getInstance().saveOcuInfos(ocuInfoList,
              current_user_id);
        }
        // The owners left in noRelavations are deleted from the database after the new ones are
        // saved.
        if (noRelavations != null && !noRelavations.isEmpty()) {
          ChatDatabase.getInstance(mContext).deleteOcuOwners(noRelavations);
        }
        if (mCallBack != null) {
          // The callback receives the built owner list, which is empty when the server listed no
          // items.
          mCallBack.success(ownerList);
        }
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(config);
  }

  /**
   * Loads the announcement for a catalog with a silent GET, the catalog id in the path, sending no
   * form body.
   */
  public void fetchAnnounce(int catalog_id, ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);
    lConfig.setFormParams(null);
    lConfig.setSilent(true);
    lConfig.applyInterface(MXInterface.CONVERSATION_ANNOUNCE
        .insertParam(catalog_id));

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object data) {
        mCallBack.success(data);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  /**
   * Asks whether the user may recover messages; the reply is passed through unchanged.
   */
  public void fetchRecoverMessageAuth(ServiceCallback callback) {
    RequestConfig lConfig = new RequestConfig();
    lConfig.setMethod(MXMethod.GET);
    lConfig.applyInterface(MXInterface.GET_RECOVER_MESSAGE_AUTH);
    lConfig.setFormParams(null);
    lConfig.setParams(null);
    lConfig.setUploadFiles(null);

    ResponseCallback proxy = new ResponseCallback() {
      @Override
      public void failure(MXError error) {
        mCallBack.failure(error);
      }

      @Override
      public void success(Object object) {
        mCallBack.success(object);
      }
    };
    proxy.setViewCallBack(callback);
    new RequestExecutor(proxy).execute(lConfig);
  }

  public void fetchOcuList(int m_user_id, int retry_count,
      ServiceCallback callback) {
    // Delegates to getConversationInfo: m_user_id is placed into the conversation URL, retry_count
    // becomes the retry count, and user_ids_only is requested.
    getConversationInfo(m_user_id, retry_count, true, callback);
  }


	/**
	 * Fetches scene configurations asynchronously for the conversation ids in intentContext, sent
	 * as the conversation_ids form value with a silent GET.
	 */
	public void getSceneConfigList(String intentContext, final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setSilent(true);
		requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("conversation_ids", intentContext));
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * 获取 conversationID 对应的会话信息
	 *
	 * @param id
	 * @param network_id
	 * @param callBack
	 */

	public void getConversationInfo(final int id, final int network_id, final boolean isOnlyShowId, final ServiceCallback callBack) {
		// Loads one conversation with its referenced people, graph, accounts and catalogs, stores
		// them, syncs the cached people and reports the parsed conversation.
		MXLog.log("mxpush", "[ConversationService] getConversationInfo conversationID is {} and network_id is {}", id, network_id);
		// The path is built from the conversation id and passed through setFormatFace instead of
		// an MXInterface constant; id 42 gives "/api/v1/conversations/42".
		final String requestURLTemplate = "/api/v1/conversations/" + id;
		RequestConfig requestConfig = new RequestConfig();
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.setMethod(MXMethod.GET);
		// network_id is used as the retry count of this request.
		requestConfig.setRetryCount(network_id);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// user_ids_only carries isOnlyShowId, which is also passed to syncCachePerson as its
		// enabling flag below.
		paramList.add(new BasicNameValuePair("user_ids_only", String.valueOf(isOnlyShowId)));
		requestConfig.setFormParams(paramList);
		requestConfig.setFormatFace(requestURLTemplate);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				MXLog.log("mxpush", "[ConversationService] failure error is {}", mxError);
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				MXLog.log("mxpush", "[ConversationService] getConversationInfo success");
				MXLog.log("mxdebug", "[ConversationService](getPerInChat)  getConversationInfo success");
				JSONObject response = (JSONObject) object;
				// A null reply and a reply without items both report success(null) without
				// touching the database.
				if (response == null) {
					mCallBack.success(null);
				} else {
					MessageParser messageParser = new MessageParser();
                    JSONArray items = (JSONArray) response.get("items");
					if (items == null || items.size() == 0) {
						mCallBack.success(null);
						return;
					}

					// Only the first item is parsed; a null conversation skips all storage and is
					// reported as null.
					Conversation conversation = messageParser.parseConversation(mContext, items.getJSONObject(0));
					MXLog.log("mxpush", "[ConversationService] getConversationInfo success， conversationID is {} ", (conversation == null ? "null" : conversation.getConversation_id()));
					if(conversation != null) {
						// References are sorted by type: users are collected and saved later, a
						// graph is attached when its id equals the conversation's graph id,
						// accounts become owners and infos, and categories other than id 1 or ids
						// of zero or below are cached.
						JSONArray references = (JSONArray) response.get("references");
						Iterator<?> i = references.iterator();
						List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
						List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
						List<CachePerson> personList = new ArrayList<CachePerson>();
						while (i.hasNext()) {
							JSONObject obj = (JSONObject) i.next();
							String type = obj.getString("type");
							if ("user".equals(type)) {
								MXLog.log("mxdebug", "[ConversationService][getConversationInfo](getPerInChat) parse user!!");

								personList.add(new CachePerson().parseJson(obj));
							} else if ("graph".equals(type)) {
								// The graph JSON is attached only for a non-empty graph id that
								// matches the reference id exactly, and convertGraphInfo then
								// derives the graph fields from it.
								if (conversation.getGraph_id() != null && (!"".equals(conversation.getGraph_id())) && conversation.getGraph_id().equals(obj.getString("id"))) {
									conversation.setGraph_json(obj.toJSONString());
									conversation.convertGraphInfo();
								}

							} else if ("ocu".equals(type)) {
								ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
								ocuOwner.setRole_code(3);
								ocuOwner.setPublic_person_id(obj.getIntValue("id"));
								ocuOwner.setAvatar_url(obj.getString("avatar_url"));
								ocuOwner.setPerson_name(obj.getString("name"));
								ocuOwner.setCurrent_user_id(conversation.getCurrent_user_id());
								JSONObject ocuObj = obj.getJSONObject("ocu_info");
								// An account reference without ocu_info is not stored as an owner,
								// though its person record is still saved just below.
								if (ocuObj != null) {
									ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
									ocuInfo.construct(ocuObj);
									ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
									ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
									ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
									ocuInfos.add(ocuInfo);
									ocuOwners.add(ocuOwner);
								}
								final CachePerson cachePerson = new CachePerson().parseJson(obj);
								CacheEngine.getInstance(mContext).savePerson(cachePerson);
							} else if ("category".equals(type)) {
								ConversationCatalog cacheConversationCatalog = null;
								int id = obj.getIntValue("id");
								if (id > 0 && id != 1) {
									cacheConversationCatalog = messageParser.parseCatalog(obj);
								}
								if (cacheConversationCatalog != null) {
									CacheManager.getInstance().saveCatalog(cacheConversationCatalog);
								}
							}
						}

						// Account owners are stored before the people and before syncCachePerson
						// runs.
						if (!ocuOwners.isEmpty()) {
							ChatDatabase dbHelper = ChatDatabase.getInstance(mContext);
							dbHelper.saveOcuOwners(ocuOwners);
						}
                        // Referenced people are saved on a worker thread, so they may still be
                        // missing from the cache when the callback runs.
                        if (!personList.isEmpty()) {
                            ThreadHelper.runOnWorker(() -> {
                                for (int count = 0; count < personList.size(); count++) {
									final CachePerson cachePerson = personList.get(count);
									CacheEngine.getInstance(mContext).savePerson(cachePerson);
								}
                            });
                        }

						MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) sync cache person START {} ", id);
						// The interlocutor ids of the locally stored conversation serve as the old
						// ids for syncCachePerson; with no local row the empty string makes it
						// skip the old-id pass.
						Conversation localConversation = ChatController.getInstance().getConversationByID(mContext, id, conversation.getCurrent_user_id());
						String currentInterlocutorIds = localConversation != null ? localConversation.getInterlocutor_user_ids() : "";
						// With server ids "3,4,5" and person 4 cached, syncCachePerson requests
						// "3,5" in one batch; with isOnlyShowId false it does nothing.
						syncCachePerson(mContext, conversation, currentInterlocutorIds, isOnlyShowId, null);
						// saveConversation returns the unread count it computed, which replaces
						// the value parsed from the reply before the conversation is reported.
						int unreadCount = ChatDatabase.getInstance(mContext).saveConversation(conversation, true);
						conversation.setUnread_messages_count(unreadCount);
						// Account infos are stored under the conversation's current user id, even
						// when the list is empty.
						CacheManager.getInstance().saveOcus(ocuInfos, conversation.getCurrent_user_id());
						CacheManager.getInstance().saveOcuInfos(ocuInfos, conversation.getCurrent_user_id());
					}
					mCallBack.success(conversation);
				}

			}
		};

		responseCallback.setViewCallBack(callBack);
		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * Loads the list of template chats with a GET that carries an empty form list.
	 */
	public void getTemplateChatList(final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.REQUEST_TEMPLATE_CHAT_LIST);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * Fetches messages with messageId in the path and the message_ids text as a form value.
	 */
	public void getMessagesById(final int messageId, String messageIds, final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.REQUEST_MESSAGES_BY_ID.insertParam(messageId));

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("message_ids", messageIds));
		requestConfig.setFormParams(paramList);
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * Loads the accounts the user is not subscribed to, removes their owner rows locally and
	 * returns those owners.
	 */
	public void getUnsubscribedOcus(final int currentUserId, final int withConversationSubscribed, final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.applyInterface(MXInterface.OCUS_UNSUBSCRIBED);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// with_subscripted is sent only when the value is not -1.
		if(withConversationSubscribed != -1){
			params.add(new BasicNameValuePair("with_subscripted", String.valueOf(withConversationSubscribed)));
		}
		requestConfig.setFormParams(params);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				// The reply is cast to a JSONArray, and each element yields an owner and, when
				// ocu_info is present, an account info.
				JSONArray response = (JSONArray) object;
				List<ConversationOCUOwner> ocuOwners = new ArrayList<ConversationOCUOwner>();
				List<WBPersonPO> people = new ArrayList<WBPersonPO>();
				List<ConversationOcuInfo> ocuInfos = new ArrayList<ConversationOcuInfo>();
				for(int count = 0; count < response.size(); count++){
					JSONObject ocuObj = (JSONObject) response.get(count);
					ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
					WBPersonPO people_info = new WBPersonPO();
					ocuOwner.setRole_code(3);
					people_info.setRole_code(3);
					ocuOwner.setPublic_person_id(ocuObj.getIntValue("id"));
					people_info.setId(ocuObj.getIntValue("id"));
					ocuOwner.setAvatar_url(ocuObj.getString("avatar_url"));
					people_info.setAvatar_url(ocuObj.getString("avatar_url"));
					ocuOwner.setPerson_name(ocuObj.getString("name"));
					people_info.setName(ocuObj.getString("name"));
					ocuOwner.setCurrent_user_id(currentUserId);
					JSONObject ocuObject = ocuObj.getJSONObject("ocu_info");
					ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
					if(ocuObject != null){
						ocuInfo.construct(ocuObject);
						ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
						ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
						ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
						ocuInfos.add(ocuInfo);
					}
					// An owner is collected only when its account has no launch app id; with a
					// launch app id such as "7" the owner is left out of both the delete and the
					// result.
					if(TextUtils.isEmpty(ocuInfo.getLaunch_app_id())){
						ocuOwners.add(ocuOwner);
					}
					people.add(people_info);
				}
				// The collected owners are deleted from the local database, since the user does
				// not subscribe to them.
				if(!ocuOwners.isEmpty()){
					ChatDatabase dbHelper = ChatDatabase.getInstance(mContext);
					dbHelper.deleteOcuOwners(ocuOwners);
				}
				if(!ocuInfos.isEmpty()){
					CacheManager.getInstance().saveOcus(ocuInfos, currentUserId);
					CacheManager.getInstance().saveOcuInfos(ocuInfos, currentUserId);
				}
				// The callback receives the deleted owners, not every account in the reply.
				mCallBack.success(ocuOwners);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}

	/**
	 * Reads read receipts for messages, either as counts or as lists of readers, and returns one
	 * ConversationMessageReadInfo per requested id.
	 */
	public void getMessageReadInfo(final List<Integer> messageIds, final boolean isOnlyCount, final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.GET);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		StringBuilder messageIdsInString = new StringBuilder();
		// The ids are joined with commas, so [5, 8] gives "5,8"; a null or empty list sends an
		// empty message_ids value.
		if(messageIds != null && messageIds.size() >0){
			for(Integer messageId : messageIds){
				if(messageIdsInString.length() > 0){
					messageIdsInString.append(",");
				}
				messageIdsInString.append(messageId);
			}
		}
		paramList.add(new BasicNameValuePair("message_ids", messageIdsInString.toString()));
		// only_count "true" asks for numbers only; "false" asks for lists of people.
		paramList.add(new BasicNameValuePair("only_count", String.valueOf(isOnlyCount)));
		requestConfig.setFormParams(paramList);
		requestConfig.applyInterface(MXInterface.MESSAGE_RECEIPT);
		requestConfig.setSilent(true);
		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
				return;
			}

			@Override
			public void success(Object object) {
				// A null reply reports success(null) without building entries.
				if (object == null) {
					if (mCallBack != null) {
						mCallBack.success(null);
					}
					return;
				}
				List<ConversationMessageReadInfo> messageReadInfoList = new ArrayList<ConversationMessageReadInfo>();
				JSONArray response = (JSONArray) object;
				// An empty array means no receipts: every requested id gets an entry with read
				// count 0 and empty read and unread lists.
				if(response.size() == 0){
					if(mCallBack != null){
						for(Integer message_id : messageIds){
							ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
							readInfo.setMessage_id(message_id);
							readInfo.setReadCount(0);
							readInfo.setRead(new ArrayList<List<Integer>>());
							readInfo.setUnread(new ArrayList<Integer>());
							messageReadInfoList.add(readInfo);
						}
						mCallBack.success(messageReadInfoList);
					}
					return;
				} else {
					List<Integer> returnedMessageIds = new ArrayList<Integer>();
					for(int count = 0; count < response.size(); count++) {
						JSONObject ItemInfo = response.getJSONObject(count);
						int message_id = ItemInfo.getIntValue("message_id");
						returnedMessageIds.add(message_id);
						ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
						readInfo.setMessage_id(message_id);
						// In count mode the read and unread fields are taken as plain integers.
						if(isOnlyCount){
							readInfo.setOnlyCount(true);
							readInfo.setReadCount(ItemInfo.getIntValue("read"));
							readInfo.setUnreadCount(ItemInfo.getIntValue("unread"));
							messageReadInfoList.add(readInfo);
						} else {
							readInfo.setOnlyCount(false);
							List<Integer> unreadPeople = new ArrayList<Integer>();
							// The unread field is a flat list of user ids, and the unread count is
							// its length.
							if(ItemInfo.containsKey("unread")){
								JSONArray unreadObj = ItemInfo.getJSONArray("unread");
								for(int unreadIndex = 0; unreadIndex < unreadObj.size(); unreadIndex++){
									unreadPeople.add(unreadObj.getIntValue(unreadIndex));
								}
								readInfo.setUnread(unreadPeople);
								readInfo.setUnreadCount(unreadPeople.size());
							}
							// The read field is a list of groups, and the read count is the number
							// of groups, so [[1,2],[3]] gives 2, not 3.
							if(ItemInfo.containsKey("read")){
								List<List<Integer>> readPeople = new ArrayList<List<Integer>>();
								JSONArray readObj = ItemInfo.getJSONArray("read");
								for(int groupIndex = 0; groupIndex < readObj.size(); groupIndex++){
									JSONArray groups = readObj.getJSONArray(groupIndex);
									List<Integer> item = new ArrayList<Integer>();
									for(int personIndex = 0; personIndex < groups.size(); personIndex++){
										item.add(groups.getIntValue(personIndex));
									}
									readPeople.add(item);
								}
								readInfo.setRead(readPeople);
								readInfo.setReadCount(readPeople.size());
							}
							messageReadInfoList.add(readInfo);
						}
					}
					// Returned ids are removed from the caller's messageIds list itself; the ids
					// left over get zero entries, so every requested id appears in the result.
					messageIds.removeAll(returnedMessageIds);
					for(Integer message_id : messageIds){
						ConversationMessageReadInfo readInfo = new ConversationMessageReadInfo();
						readInfo.setMessage_id(message_id);
						readInfo.setReadCount(0);
						readInfo.setRead(new ArrayList<List<Integer>>());
						readInfo.setUnread(new ArrayList<Integer>());
						messageReadInfoList.add(readInfo);
					}
					mCallBack.success(messageReadInfoList);
				}
			}
		};
		responseCallback.setViewCallBack(callBack);
		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);
	}
	/**
	 * Revokes a group agency notice: the id is sent as the groupAgencyId form value.
	 */
	public void revokeAgency(final long conversationId, final ServiceCallback callBack){

		final RequestConfig param = new RequestConfig();
		param.setMethod(MXMethod.POST);
		param.setParams(null);
		param.setUploadFiles(null);
		param.applyInterface(MXInterface.CHAT_REVOKE_AGENCY);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("groupAgencyId", String.valueOf(conversationId)));
		param.setFormParams(paramList);

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		callback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(callback);
		program.execute(param);
	}

	/**
	 * 根据会话ID在本地获取会话的最新消息
	 *
	 * @param context
	 * @param conversation_id
	 * @return
	 */
	public ConversationMessage getConversationMessage(Context context, int conversation_id) {
		// Reads the newest stored message of a conversation from the local database only; no
		// request is made.
		return ChatDatabase.getInstance(context).getLocalLastMessage(conversation_id);
	}

	/**
	 * 进行消息撤回
	 *
	 * @param message_id
	 * @param network_id
	 * @param callBack
	 */

	public void revokeMessage(final int message_id, final int network_id, final ServiceCallback callBack) {

		final RequestConfig param = new RequestConfig();
		param.setMethod(MXMethod.DELETE);
		param.setParams(null);
		param.setUploadFiles(null);
		param.setFormParams(null);
		// Revokes a message with a DELETE whose path carries the message id and network id.
		param.applyInterface(MXInterface.CONVERSATION_REVOKE_MESSAGE.insertParam(message_id, network_id));

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		callback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(callback);
		program.execute(param);
	}

	/**
	 * Copies a cloud file into the user's own space: its id goes out as cloudFileId.
	 */
	public void saveCloudFileToMineSpace(final String cloudFileID, final ServiceCallback callBack){

		final RequestConfig requestConfig = new RequestConfig();
		requestConfig.setMethod(MXMethod.POST);
		requestConfig.setParams(null);
		requestConfig.setUploadFiles(null);
		requestConfig.applyInterface(MXInterface.SAVE_CLOUD_FILE_TO_MINE_SPACE);

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("cloudFileId", cloudFileID));
		requestConfig.setFormParams(paramList);

		ResponseCallback responseCallback = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				mCallBack.success(object);
			}
		};
		responseCallback.setViewCallBack(callBack);

		RequestExecutor program = new RequestExecutor(responseCallback);
		program.execute(requestConfig);

	}

	/**
	 * 获取启动应用所需要的Id
	 *
	 * @param context
	 * @param conversationId
	 * @param networkId
	 * @return
	 */
	public String getLaunchAppId(Context context, int conversationId, int networkId) {
		// Answers the launch app id of the account tied to a conversation, or null when any lookup
		// on the way finds nothing.
		ConversationOcuInfo ocuInfo = getOcuInfo(context, conversationId, networkId);
		if (ocuInfo == null) {
			return null;
		}

		return ocuInfo.getLaunch_app_id();

	}

	/**
	 * Resolves a conversation's account info in two steps: the stored owner gives the ocu id, and
	 * the account cache is read under the current identity id with that ocu id.
	 */
	public ConversationOcuInfo getOcuInfo(Context context, int conversationId, int networkId) {
		ChatDatabase dbHelper = ChatDatabase.getInstance(context);
		// With no owner stored for the given keys, null is returned before the account cache is
		// read.
		ConversationOCUOwner localOcuInfo = dbHelper.getOcuOwner(conversationId, networkId);
		if (localOcuInfo == null) {
			return null;
		}

		UserAccount currentAccount = CacheManager.getInstance().getCurrentUser();
		if (currentAccount == null) {
			return null;
		}
		ConversationOcuInfo ocuInfo = CacheManager.getInstance().getOcu(String.valueOf(currentAccount.getCurrentIdentity().getId()), localOcuInfo.getOcuID());
		if (ocuInfo == null) {
			return null;
		} else {
			return ocuInfo;
		}
	}
   /**
    * Searches unsubscribed accounts by searchKey in the path and optionally by category, then
    * treats the results like getUnsubscribedOcus(int, int, ServiceCallback).
    */
   public void getUnsubscribedOcus(final int currentUserId, final String searchKey, final int category_id, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.applyInterface(MXInterface.SEARCH_OCUS_UNSUBSCRIBED.insertParam(searchKey));
      List<NameValuePair> nameValuePairList = new ArrayList<>();
      if (category_id != -1) {
         nameValuePairList.add(new BasicNameValuePair("category_id", String.valueOf(category_id)));
      }

      requestConfig.setFormParams(nameValuePairList);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(final Object result) {
            // A null reply reports success(null) and touches nothing.
            if (result == null) {
               if (mCallBack != null) {
                  mCallBack.success(null);
               }
               return;
            } else {
               // Parsing, owner deletion and caching run on the global thread pool, and the
               // callback is called from there.
               ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                  @Override
                  public void run() {
                     JSONArray ocus_json_array = (JSONArray) result;
                     List<ConversationOCUOwner> ocuOwners = new ArrayList<>();
                     List<WBPersonPO> personList = new ArrayList<>();
                     List<ConversationOcuInfo> ocuInfos = new ArrayList<>();
                     for (int i = 0; i < ocus_json_array.size(); i++) {
                        JSONObject public_person_json = (JSONObject) ocus_json_array.get(i);
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        WBPersonPO personPO = new WBPersonPO();
                        ocuOwner.setRole_code(3);
                        personPO.setRole_code(3);
                        ocuOwner.setPublic_person_id(public_person_json.getIntValue("id"));
                        personPO.setId(public_person_json.getIntValue("id"));
                        ocuOwner.setAvatar_url(public_person_json.getString("avatar_url"));
                        personPO.setAvatar_url(public_person_json.getString("avatar_url"));
                        ocuOwner.setPerson_name(public_person_json.getString("name"));
                        personPO.setName(public_person_json.getString("name"));
                        ocuOwner.setCurrent_user_id(currentUserId);
                        JSONObject ocuJson = public_person_json.getJSONObject("ocu_info");
                        ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                        if (ocuJson != null) {
                           ocuInfo.construct(ocuJson);
                           ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
                           ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                           ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                           ocuInfos.add(ocuInfo);
                        }
                        // Only accounts without a launch app id are collected, deleted as local
                        // owners and returned.
                        if (TextUtils.isEmpty(ocuInfo.getLaunch_app_id())) {
                           ocuOwners.add(ocuOwner);
                        }
                        personList.add(personPO);
                     }
                     if (!ocuOwners.isEmpty()) {
                        ChatDatabase.getInstance(mContext).deleteOcuOwners(ocuOwners);
                     }
                     if (!ocuInfos.isEmpty()) {
                        CacheManager.getInstance().saveOcus(ocuInfos, currentUserId);
                        CacheManager.getInstance().saveOcuInfos(ocuInfos, currentUserId);
                     }
                     mCallBack.success(ocuOwners);
                  }
               });
            }
         }

         @Override
         public void failure(MXError error) {
            if (mCallBack != null) {
               mCallBack.failure(error);
            }
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Loads a conversation by uid, stores it as a new local row and returns it.
    */
   public void fetchConversationByUid(final Context context, final String uid, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      nameValuePairList.add(new BasicNameValuePair("uid", uid));
      requestConfig.setFormParams(nameValuePairList);
      requestConfig.applyInterface(MXInterface.CONVERSATION_SECRET_INFO);
      ResponseCallback responseCallback = new ResponseCallback() {

         @Override
         public void success(Object result) {
            JSONObject jsonObject = (JSONObject) result;
            // A null reply reports success(null), and when nobody is signed in the method returns
            // without a callback.
            if (jsonObject == null) {
               mCallBack.success(null);
               return;
            } else {
               UserAccount user = CacheManager.getInstance().getCurrentUser();
               if (user == null) {
                  return;
               }
            }
            MessageParser parser = new MessageParser();
            // The whole reply object is parsed as the conversation and inserted with
            // insertConversation.
            Conversation conversation = parser.parseConversation(context, jsonObject);
            ChatDatabase.getInstance(context).insertConversation(conversation);
            mCallBack.success(conversation);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Sends a message to an existing conversation as a user message, with no forwarded message ids.
    */
   public void sendReplyMessage(String conversation_url, boolean isToRest, boolean isInteractMsg, boolean isSecret, ConversationMessage replyMessage, ServiceCallback viewCallBack) {
      sendReplyMessageInternal(conversation_url, isToRest, isInteractMsg, isSecret, false, replyMessage, null, viewCallBack);
   }

   /**
    * Sends one message to an existing conversation and, on reply, stores the server's copy in
    * place of the local one. The form body depends on the flags and the type, checked in this
    * order: share link unless isToRest, interactive message, isToRest text, system message, then
    * forwarding, emoji, card, graph and finally an attachment.
    */
   public void sendReplyMessageInternal(String conversation_url, boolean isToRest, boolean isInteractMsg, boolean isSecret, final boolean isSystemMsg, final ConversationMessage replyMessage, String forward_msg_ids, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.POST);
      requestConfig.setSilent(false);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      ShareLink shareLink = replyMessage.getShareLink();
      // A share link is sent as a JSON object holding only its non-empty fields, under url, title,
      // image_url, description, app_url, source_id and source_type.
      if (shareLink != null && !isToRest) {
         JSONObject jsonShareLink = new JSONObject();
         if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
            jsonShareLink.put("url", shareLink.getUrl());
         }
         if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
            jsonShareLink.put("title", shareLink.getTitle());
         }
         if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
            jsonShareLink.put("image_url", shareLink.getThumbnail());
         }
         if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
            jsonShareLink.put("description", shareLink.getDesc());
         }
         if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
            jsonShareLink.put("app_url", shareLink.getAppUrl());
         }
         if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
            jsonShareLink.put("source_id", shareLink.getSource_id());
         }
         if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
            jsonShareLink.put("source_type", shareLink.getSource_type());
         }
         nameValuePairList.add(new BasicNameValuePair("share_link", jsonShareLink.toJSONString()));
      } else if (isInteractMsg) {
         // For interactive messages the body text is parsed as JSON and its data field goes out as
         // interact_body; a missing body still sends the interact_message type.
         if (!TextUtils.isEmpty(replyMessage.getBody_text())) {
            JSONObject bodyText = JSON.parseObject(replyMessage.getBody_text());
            if (bodyText != null && !TextUtils.isEmpty(bodyText.getString("data"))) {
               nameValuePairList.add(new BasicNameValuePair("interact_body", bodyText.getString("data")));
            }
         }
         nameValuePairList.add(new BasicNameValuePair("message_type", "interact_message"));
      } else if (isToRest) {
         // A text send without body text returns at once, without a request and without calling
         // the callback.
         if (TextUtils.isEmpty(replyMessage.getBody_text())) {
            return;
         }
         nameValuePairList.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
         // Plugin messages also send their type and one attached[] value per attach id.
         if ("plugin_message".equals(replyMessage.getMessage_type())) {
            nameValuePairList.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
            ArrayList<String> attachIds = replyMessage.getAttachIds();
            if (attachIds != null && !attachIds.isEmpty()) {
               for (String attachId : attachIds) {
                  nameValuePairList.add(new BasicNameValuePair("attached[]", attachId));
               }
            }
         }
         if (!TextUtils.isEmpty(replyMessage.getAt_user_ids())) {
            nameValuePairList.add(new BasicNameValuePair("at_user_ids", replyMessage.getAt_user_ids()));
         }
      } else if (isSystemMsg) {
         // A system message sends body and the type "system" only when the body is not empty;
         // otherwise the request goes out with just local_id.
         if (replyMessage.getBody_text() != null && !TextUtils.isEmpty(replyMessage.getBody_text())) {
            nameValuePairList.add(new BasicNameValuePair("body", replyMessage.getBody_text()));
            nameValuePairList.add(new BasicNameValuePair("message_type", "system"));
         }
      } else {
         // Forwarding sends the forwarded ids together with the message's own type and no body.
         if (!TextUtils.isEmpty(forward_msg_ids)) {
            nameValuePairList.add(new BasicNameValuePair("forward_msg_ids", forward_msg_ids));
            nameValuePairList.add(new BasicNameValuePair("message_type", replyMessage.getMessage_type()));
         } else if ("emoji_message".equals(replyMessage.getMessage_type())) {
            // Emoji messages send a body built by AccountHolder.buildEmojiBody from the message.
            nameValuePairList.add(new BasicNameValuePair("message_type", "emoji_message"));
            nameValuePairList.add(new BasicNameValuePair("body", AccountHolder.buildEmojiBody(replyMessage)));
         } else if ("card_message".equals(replyMessage.getMessage_type())) {
            // Card messages read client_id and callback_url from the stored card JSON when there
            // is one.
            if (!TextUtils.isEmpty(replyMessage.getCardJson())) {
               CardMessageBody body = JSON.parseObject(replyMessage.getCardJson(), CardMessageBody.class);
               nameValuePairList.add(new BasicNameValuePair("client_id", body.getClientId()));
               nameValuePairList.add(new BasicNameValuePair("callback_url", body.getCallback_url()));
            }
         } else if ("graph_message".equals(replyMessage.getMessage_type())) {

            nameValuePairList.add(new BasicNameValuePair("message_type", "graph_message"));
            nameValuePairList.add(new BasicNameValuePair("graph", replyMessage.getGraphMessageJson()));
         } else {
            // Any other type needs an attachment description in localAttach_json, such as
            // "uploaded_file:88" from uploadMessageFile; without it the method returns without a
            // request and without a callback.
            if (replyMessage != null && replyMessage.getLocalAttach_json() != null && !"".equals(replyMessage.getLocalAttach_json())) {
               nameValuePairList.add(new BasicNameValuePair("attached[]", replyMessage.getLocalAttach_json()));
            } else {
               return;
            }
         }
      }
      // local_id lets the reply be matched to the local copy, and reply_to_msg_id is added only
      // for a non-zero reply target.
      nameValuePairList.add(new BasicNameValuePair("local_id", replyMessage.getLocal_id()));
      if (replyMessage.getReplyToMsgId() != 0) {
         nameValuePairList.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(replyMessage.getReplyToMsgId())));
      }
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      if ("card_message".equals(replyMessage.getMessage_type())) {

         // A given conversation_url overrides the interface path for cards as well as for other
         // messages.
         if (!TextUtils.isEmpty(conversation_url)) {
            requestConfig.setFormatFace(conversation_url);
         } else {
            requestConfig.applyInterface(MXInterface.CARD_MESSAGE_SEND.insertParam(replyMessage.getConversation_id()));
         }

         // Card messages go out as JSON: setUrl receives the JSON media type and setFileName the
         // serialized CardMessageBody parsed from the body text, the pairing postCardInteraction
         // and updateCardMessage also use.
         requestConfig.setUrl("application/json");
         CardMessageBody body = JSON.parseObject(replyMessage.getBody_text(), CardMessageBody.class);
         requestConfig.setFileName(JSON.toJSONString(body));
      } else {

         requestConfig.setFormParams(nameValuePairList);
         // Secret conversations always use the secret reply path, even when conversation_url is
         // given.
         if (isSecret) {
            requestConfig.applyInterface(MXInterface.CONVERSATION_SECRET_REPLY.insertParam(replyMessage.getConversation_id()));
         } else if (!TextUtils.isEmpty(conversation_url)) {
            requestConfig.setFormatFace(conversation_url);
         } else {
            requestConfig.applyInterface(MXInterface.CONVERSATION_REPLY.insertParam(replyMessage.getConversation_id()));
         }
      }
      // A negative conversation id is only logged; the request is still sent.
      if (replyMessage.getConversation_id() < 0) {
         MXLog.log("mxdebug", "[ConversationService][sendReplyMessage]Conversation_id  < 0  replyMessage is {}", replyMessage);
      }
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            // A null reply marks the local message through updateMessageSendState and reports
            // success(null).
            JSONObject jsonObject = (JSONObject) result;
            if (jsonObject == null) {
               // reply fail.
               updateMessageSendState(mContext, replyMessage);
               mCallBack.success(null);
               return;
            }
            // Without a signed-in user the reply is dropped and no callback runs.
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null) {
               return;
            }

            // Card replies wrap the message in conv_message, so that object is parsed instead of
            // the top level.
            if ("card_message".equals(replyMessage.getMessage_type())) {
               // card message
               jsonObject = jsonObject.getJSONObject("conv_message");
            }
            MessageParser parser = new MessageParser();
            // send message of put source_type
            if (shareLink != null) {
               // The share link's source_type is copied into the reply JSON before parsing, so the
               // stored message keeps it.
               jsonObject.put("source_type", shareLink.getSource_type());
            }
            ConversationMessage message = parser.parseMessage(jsonObject);
            // A positive file id from the server is copied back onto the outgoing message object.
            if (message != null && message.getFile_id() > 0) {
               replyMessage.setFile_id(message.getFile_id());
            }

            // The server copy keeps the local thumbnail and original paths, and per mode the URLs
            // already known locally: preview and download URLs for images, thumbnail and preview
            // for videos, download URL for files.
            if (message != null) {
               message.setLocalThumbnail(replyMessage.getLocalThumbnail());
               message.setLocalOriginal(replyMessage.getLocalOriginal());
            }

            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
               message.setThumbnail_url(replyMessage.getThumbnail_url());
               message.setOpen_preview_url(replyMessage.getOpen_preview_url());
               if (replyMessage.getDownload_url() != null && !"".equals(replyMessage.getDownload_url())) {
                  message.setDownload_url(replyMessage.getDownload_url());
               }

            }
            if (message != null && ConversationMessage.Mode.SEND_EMOJI == message.getMessageMode()) {

               message.setEmojiUuid(replyMessage.getEmojiUuid());
            }
            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
               message.setThumbnail_url(replyMessage.getThumbnail_url());
               message.setPreview_url(replyMessage.getPreview_url());
            }
            if (message != null && message.getMessageMode() == ConversationMessage.Mode.SENDER_FILE) {
               message.setDownload_url(replyMessage.getDownload_url());
            }

            // For a forward of an existing message sent without forward_msg_ids, the local file id
            // and every URL are kept in place of the server's.
            if (TextUtils.isEmpty(forward_msg_ids) && message != null) {
               if (replyMessage.isForward()) {
                  message.setDownload_url(replyMessage.getDownload_url());
                  message.setFile_id(replyMessage.getFile_id());
                  message.setOpen_preview_url(replyMessage.getOpen_preview_url());
                  message.setThumbnail_url(replyMessage.getThumbnail_url());
                  message.setPreview_url(replyMessage.getPreview_url());
               }
            }
            if (message != null) {
               ChatDatabase helper = ChatDatabase.getInstance(mContext);
               // A message id already remembered by RecentMessageCache is stored as read.
               if (RecentMessageCache.getInstance().isIdRemembered(message.getMessage_id())) {
                  message.setUnread(false);
               }
               int localExist = 0;
               MXLog.log("mxdebug", "[mesage_send] receive http return result, message_id is " + message.getMessage_id());
               // A local row id means the local copy is updated in place; localExist holds the
               // affected row count and drives the sequence check further down.
               if (replyMessage.getId() > 0) {
                  message.setId(replyMessage.getId());
                  localExist = helper.updateMessage(message);
                  int requestCode = AppSessionState.getInstance().getRequestCode();
                  // If the conversation with id requestCode is the one in view, where -999 stands
                  // for none, the cached copy in MessageCache is swapped for the server copy.
                  if (requestCode != -999 && message.getConversation_id() == requestCode) {
                     MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) replace conversation message {} ", message.getMessage_id());
                     MessageCache.getInstance().replaceConversationMessage(replyMessage, message);
                  }
               } else {
                  // Without a row id the message is matched by local id and updated, or inserted
                  // when no local copy exists; localExist stays 0 on this path.
                  if (helper.hasLocalMessage(message.getLocal_id(), message.getCurrent_user_id())) {
                     helper.updateMessageByLocalId(message, message.getCurrent_user_id());
                  } else {
                     helper.insertMessage(message, user.getAccount_id(), false);
                  }
               }
               // Full reply details come as a JSON array in the message and are stored as
               // ConversationReplyMessage rows.
               if (!TextUtils.isEmpty(message.getFullReplyMsgJson())) {
                  // save message replies to database
                  List<ConversationReplyMessage> conversationReplyMessages = new ArrayList<>();
                  JSONArray replyJsonArray = JSON.parseArray(message.getFullReplyMsgJson());
                  for (int index = 0; index < replyJsonArray.size(); index++) {
                     conversationReplyMessages.add(JSON.parseObject(replyJsonArray.getJSONObject(index).toString(), ConversationReplyMessage.class));
                  }
                  ChatDatabase.getInstance(mContext).saveMessageReplies(conversationReplyMessages);
               }
               MessageRepairer.getInstance().onConversationMessage(mContext, message);
               // The conversation's last-message record is replaced only when it still refers to
               // the outgoing message's id.
               if (helper.hasLastMessage(message.getConversation_id(), message.getCurrent_user_id(), replyMessage.getMessage_id())) {
                  MXLog.log("mxdebug", "[ConversationService][sendReplyMessage](update_at) update last message {} ", message.getMessage_id());
                  helper.updateLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
               }
               // The stored last message sequence advances only when a row was updated and the new
               // sequence is larger: stored 120 and new 125 saves 125, new 118 keeps 120.
               if (localExist > 0) {
                  MXPreferenceEngine preference = MXPreferenceEngine.getInstance(mContext);
                  int[] lastInfo = preference.getConversationLastMessageInfo(user);
                  int lastMessageSeq = lastInfo[1];

                  MXLog.log("mxdebug", "[ConversationService][sendReplyMessage] lastMessageSeq = " + lastMessageSeq);
                  if (message.getSeq() > lastMessageSeq) {
                     preference.saveConversationLastMessageInfo(message.getMessage_id(), message.getSeq(), user.getAccount_id());
                  }
               }
               // send card message to save seq info.
               if ("card_message".equals(replyMessage.getMessage_type())) {
                  // Card messages are also stored as cards, updated when one with the same id and
                  // account user exists, inserted otherwise.
                  CardMessageHelper cardMessageHelper = new CardMessageHelper();
                  CardMessageBody cardMessageBody = cardMessageHelper.parseCardBody(jsonObject);
                  if (cardMessageBody != null) {
                     boolean cardExist = helper.cardMessageExistsById(cardMessageBody.getId(), String.valueOf(cardMessageBody.getAccount_user_id()));
                     MXLog.log("mxdebug", "[ConversationService][sendReplyCardMessage] handle exist is {}", cardExist);
                     int row = 0;
                     if (cardExist) {
                        row = helper.saveCardMessage(cardMessageBody, String.valueOf(cardMessageBody.getAccount_user_id()));
                     } else {
                        row = ChatDatabase.getInstance(mContext).insertCardMessage(cardMessageBody);
                     }
                     if (row > 0) {
                        MXPreferenceEngine preference = MXPreferenceEngine.getInstance(mContext);
                        int[] lastInfo = preference.getLastCardMessageInfo(user);
                        int lastMessageSeq = lastInfo[1];
                        MXLog.log("mxpush", "[ConversationService][sendReplyCardMessage] handle lastMessageSeq1 = " + lastMessageSeq);
                        // The card sequence advances like the message sequence, only after a row
                        // was written and only to a larger value.
                        if (message.getSeq() > lastMessageSeq) {
                           preference.saveLastCardMessageInfo(cardMessageBody.getId(), cardMessageBody.getSeq(), user.getAccount_id());
                        }
                     }
                  }

               }
               // The callback receives the stored server copy.
               mCallBack.success(message);
            } else {
               // A reply that parses to no message is treated as an error: the local copy is
               // marked and the parsed MXError, or null, goes to success rather than failure.
               MXError error = parser.parseError(jsonObject);
               // reply fail.
               updateMessageSendState(mContext, replyMessage);

               if (error == null) {
                  mCallBack.success(null);
               } else {
                  mCallBack.success(error);
               }
            }
         }

         @Override
         public void failure(MXError mxError) {
            // A failed request marks the local copy before the caller hears of it.
            updateMessageSendState(mContext, replyMessage);
            // A failed system_message is remembered in preferences as "conversationId&messageId",
            // for example "12&340".
            if (replyMessage.getMessage_type().equals("system_message")) {
               MXSharePreferenceEngine.setFailScreenShotMsg(mContext, replyMessage.getConversation_id() + "&" + replyMessage.getMessage_id());
            }
            mCallBack.failure(mxError);
            UserAccount user = CacheManager.getInstance().getCurrentUser();
            if (user == null) {
               return;
            }
            int conversationId = replyMessage.getConversation_id();
            // After the callback, a deleted-interlocutor error clears that person from the cache.
            handleDeletedInterlocutor(mContext, mxError, conversationId, user.getCurrentIdentity().getId());
         }
      };

      responseCallback.setViewCallBack(viewCallBack);
      MXLog.log("mxdebug", "[mesage_send]before  MXHttpClientAsync execute");
      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Hands group administration to a user: userId and conversationId go out as form values.
    */
   public void changeGroupAdmin(int admin, int conversationId, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.POST);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);
      requestConfig.applyInterface(MXInterface.CHAT_GROUP_CHANGE_ADMIN);
      List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
      nameValuePairList.add(new BasicNameValuePair("userId", String.valueOf(admin)));
      nameValuePairList.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
      requestConfig.setFormParams(nameValuePairList);
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Sends a system message through the interface path, with no conversation URL and no forwarded
    * ids.
    */
   public void sendSystemReplyMessage(boolean isToRest, boolean isInteractMsg, boolean isSecret, ConversationMessage replyMessage, ServiceCallback viewCallBack) {
      sendReplyMessageInternal(null, isToRest, isInteractMsg, isSecret, true, replyMessage, null, viewCallBack);
   }

   /**
    * Loads one conversation API event, with both ids inserted into the path.
    */
   public void getConversationApiEvent(int conversationId, int conversationEventId, ServiceCallback viewCallBack) {
      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.GET);
      requestConfig.applyInterface(MXInterface.CONVERSATION_API_EVENT.insertParam(conversationId, conversationEventId));
      requestConfig.setFormParams(null);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);
      ResponseCallback responseCallback = new ResponseCallback() {

         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   /**
    * Replaces the announcement text of a conversation with a PUT; the conversation id goes into
    * the path.
    */
   public void updateConversationAnnounce(int conversationId, String notice_text, ServiceCallback viewCallBack) {

      RequestConfig requestConfig = new RequestConfig();
      requestConfig.setMethod(MXMethod.PUT);
      requestConfig.setParams(null);
      requestConfig.setUploadFiles(null);

      List<NameValuePair> nameValuePairList = new ArrayList<>();
      nameValuePairList.add(new BasicNameValuePair("notice_text", notice_text));

      requestConfig.setFormParams(nameValuePairList);

      requestConfig.applyInterface(MXInterface.CONVERSATION_ANNOUNCE.insertParam(conversationId));
      ResponseCallback responseCallback = new ResponseCallback() {
         @Override
         public void success(Object result) {
            mCallBack.success(result);
         }

         @Override
         public void failure(MXError error) {
            mCallBack.failure(error);
         }
      };

      responseCallback.setViewCallBack(viewCallBack);

      new RequestExecutor(responseCallback).execute(requestConfig);
   }

   public void updateMessageSendState(Context context, ConversationMessage message) {

      // The stored copy is found by local id, as a string, and current user id.
      ConversationMessage local_message = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());

      // keep the normal state if the local copy was already sent, otherwise mark the send as failed
      if (local_message != null && local_message.getMessageSendState() == 0) {
         message.setMessageSendState(0);
      } else {
         message.setMessageSendState(2);
      }

      // The same state is written to the message row and to the conversation's last-message
      // record.
      ChatDatabase.getInstance(context).updateMessage(message);

      ChatDatabase.getInstance(context).updateLastMessage(message, message.getConversation_id(), message.getCurrent_user_id());
   }

    /*
     * 会话显示列表相关 请求 包括 同步所有会话 等
     * 
     */

    protected boolean hasOcuInfo(Context context, Conversation conversation) {
        // True when the account behind the conversation has a launch app id; the conversation's
        // ocu id and current user id are the keys handed to getLaunchAppId.
        return TextUtils.isEmpty(getLaunchAppId(context, conversation.getOcu_id(), conversation.getCurrent_user_id())) ? false : true;
    }

    /**
     * 同步所有会话
     *
     * @param callBack
     */
    public void syncConversations(final ServiceCallback callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        // Fetches every multi-user conversation of the user, caches the referenced people and
        // reconciles the local rows with the list.
        config.applyInterface(MXInterface.CONVERSATION_SYNC_MULTI);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // A null reply reports success(null); a missing user returns without a callback.
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }

                // 1.缓存人员信息
                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                if (userAccount == null) {
                    return;
                }
                JSONObject response = (JSONObject) obj;
                MessageParser messageParser = new MessageParser();
                JSONArray reference = (JSONArray) response.get("references");
                // Only user references are used here; each is saved to CacheEngine on the callback
                // thread.
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    }
                }

                // 2.获取数据库所有的会话数据
                ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
                int currentUserId = userAccount.getCurrentIdentity().getId();
                // The local multi-user conversations serve as the list to reconcile against.
                List<Conversation> sqliteConversations = chatDatabase.getMultiUserConversations(currentUserId);

                // 3.更新或插入会话
                List<Conversation> networkConversations = new ArrayList<Conversation>();
                JSONArray items = (JSONArray) response.get("items");
                for (Object o : items) {
                    Conversation conversation = messageParser.parseConversation(mContext, (JSONObject) o);
                    if (conversation != null) {
                        networkConversations.add(conversation);
                    }
                }

                // An empty server list reports success(null) and leaves local states unchanged.
                if (networkConversations.isEmpty()) {
                    mCallBack.success(null);
                    return;
                }

                List<Conversation> needInsertConversations = new ArrayList<Conversation>();
                for (Conversation conversation : networkConversations) {
                    // 本地已有的会话
                    if (sqliteConversations.remove(conversation)) {
                        // remove relies on Conversation.equals; a conversation on both sides is
                        // taken off the local list and left alone.
                        continue;
                    }

                    // 2.插入会话
                    if (chatDatabase.hasConversationForUser(conversation.getConversation_id(), currentUserId)) {
                        // 状态 3：用户已退出
                        conversation.setState(3);
                        // A conversation the database already holds for this user, but that was
                        // not in the multi-user list, has its state changed in place instead of
                        // being inserted.
                        chatDatabase.updateConversationState(conversation);
                        continue;
                    }
                    // 状态 2：正常
                    conversation.setState(2);
                    // New conversations are collected and written together after the loop.
                    needInsertConversations.add(conversation);
                }

                // 4.更新本地会话的状态。
                if (!sqliteConversations.isEmpty()) {
                    for (Conversation conversation : sqliteConversations) {
                        // Local multi-user conversations the server no longer lists are updated
                        // through updateConversationState2.
                        chatDatabase.updateConversationState2(conversation);
                    }
                }

                // 5.将新的会话插入数据库。
                chatDatabase.updateConversations(needInsertConversations);
                AppSessionState.getInstance().enterFullScreen();

                // The callback receives every parsed server conversation, not only the new ones.
                mCallBack.success(networkConversations);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };

        callback.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * Reads the stored account owners of a user through getOcuOwners.
     */
    public List<ConversationOCUOwner> getOcuOwnerList(Context context, int currentUserId) {
        return ChatDatabase.getInstance(context).getOcuOwners(currentUserId);
    }

    /**
     * Reads the stored account owners of a user through queryOcuOwners.
     */
    public List<ConversationOCUOwner> queryOcuOwnerList(Context context, int userId) {
        return ChatDatabase.getInstance(context).queryOcuOwners(userId);
    }

    /**
     * 获取多人会话图谱
     * 
     * @param callBack
     * @param currentUserId
     */
    public void fetchGraphConversations(final ServiceCallback callBack, int currentUserId) {
        RequestConfig config = new RequestConfig();

        config.setMethod(MXMethod.GET);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        // The user id goes into the path of the multi-user graph request.
        config.applyInterface(MXInterface.CONVERSATION_GRAPH_MULTI.insertParam(currentUserId));

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // A null reply or an empty item list reports success(null).
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }

                JSONObject response = (JSONObject) obj;
                MessageParser messageParser = new MessageParser();

                JSONArray reference = (JSONArray) response.get("references");
                // Graph references are indexed by id so each conversation can find its graph in
                // one lookup; user references are cached.
                Map<String, JSONObject> graphJsonMap = new HashMap<String, JSONObject>();
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    } else if ("graph".equals(type)) {
                        graphJsonMap.put(jo.getString("id"), jo);
                    }
                }

                List<Conversation> networkConversations = new ArrayList<Conversation>();
                JSONArray items = (JSONArray) response.get("items");
                for (Object o : items) {
                    Conversation conversation = messageParser.parseConversation(mContext, (JSONObject) o);
                    if (conversation != null) {
                        networkConversations.add(conversation);
                    }
                }

                List<Conversation> resultConversations = new ArrayList<Conversation>();

                if (!networkConversations.isEmpty()) {
                    for (Conversation conversation : networkConversations) {
                        // A conversation with a graph id found in the map gets that graph's JSON
                        // and derived fields; others are returned without graph data.
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id())) {
                            JSONObject node = graphJsonMap.get(conversation.getGraph_id());
                            if (node != null) {
                                conversation.setGraph_json(node.toJSONString());
                                conversation.convertGraphInfo();
                            }
                        }
                        resultConversations.add(conversation);
                    }
                    mCallBack.success(resultConversations);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };

        callback.setViewCallBack(callBack);

        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 设置此会话是否只能管理员修改名称。
     *
     * @param onlyAdminChangeName
     *            此会话是否只能管理员修改名称
     * @param conversationId
     * @param callBack
     */
    public void modifyConversationName(String onlyAdminChangeName, int conversationId, final ServiceCallback callBack) {
        // Sends only_admin_change_name as given, so the caller chooses the text, for example
        // "true" or "false".
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair onlyAdminPair = new BasicNameValuePair("only_admin_change_name", onlyAdminChangeName);
        formParamsList.add(onlyAdminPair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_NAME_MODIFY.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * Sends the remind value to the notify-sync path of the conversation with a PUT.
     */
    public void updateRemindSetting(String remind, int conversationId, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("remind", remind);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_SYNC_NOTIFY.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 将此会话置为是否禁发言。
     *
     * @param prohibited
     *            此会话为是否禁发言。
     * @param conversationId
     *            此会话的ID。
     * @param callBack
     */
    public void setProhibited(boolean prohibited, int conversationId, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // prohibited goes out as "true" or "false".
        NameValuePair pair = new BasicNameValuePair("prohibited", String.valueOf(prohibited));
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_PROHIBITED.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 添加一个或多个用户成为此会话的VIP用户
     *
     * @param conversationId
     *            添加VIP的会话ID。
     * @param userId
     *            被添加到此ID对应的会话中的用户ID
     * @param callBack
     */
    public void addVip(int conversationId, String userId, final ServiceCallback callBack) {
        // Adds VIP users; userId goes out as the user_ids form value unchanged, so several ids
        // must already be joined by the caller.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        NameValuePair userIdValuePair = new BasicNameValuePair("user_ids", userId);
        nameValuePairList.add(userIdValuePair);

        config.setFormParams(nameValuePairList);

        config.applyInterface(MXInterface.CONVERSATION_ADD_VIP.insertParam(conversationId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 邀请用户加入指定会话。
     *
     * @param currentUserId
     * @param inviteeUserIdsList
     *            被邀人的人员ID
     * @param inviteeDeptIdsList
     *            被邀人的部门ID
     * @param messageIds
     *            消息ID
     * @param conversationSceneName
     *            应用场景名称
     * @param conversationSceneTemplateId
     *            应用场景模板ID
     * @param callBack
     */
    public void inviteToConversation(final int currentUserId, List<String> inviteeUserIdsList, List<String> inviteeDeptIdsList, String[] messageIds, String conversationSceneName, String conversationSceneTemplateId,
            final ServiceCallback callBack) {
        // Invites people and departments to a conversation and stores the returned conversation
        // with its references. Both invitee lists must be non-null because they are iterated
        // directly; pass empty lists for none.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

        // Each id becomes its own repeated form field, so users 3 and 5 give two user_id[] values.
        for (String inviteeUserId : inviteeUserIdsList) {
            NameValuePair inviteeUserIdPair = new BasicNameValuePair("user_id[]", inviteeUserId);
            nameValuePairList.add(inviteeUserIdPair);
        }

        for (String inviteeDeptId : inviteeDeptIdsList) {
            NameValuePair inviteeDeptIdPair = new BasicNameValuePair("dept_id[]", inviteeDeptId);
            nameValuePairList.add(inviteeDeptIdPair);
        }

        // Message ids are added only when the array is non-null and non-empty.
        if (messageIds != null && messageIds.length != 0) {
            for (String messageId : messageIds) {
                NameValuePair messageIdPair = new BasicNameValuePair("message_id[]", messageId);
                nameValuePairList.add(messageIdPair);
            }
        }

        // Scene name and template id are sent only when non-empty.
        if (!TextUtils.isEmpty(conversationSceneName)) {
            NameValuePair conversationSceneNamePair = new BasicNameValuePair("conv_scene_name", conversationSceneName);
            nameValuePairList.add(conversationSceneNamePair);
        }

        if (!TextUtils.isEmpty(conversationSceneTemplateId)) {
            NameValuePair conversationSceneTemplateIdPair = new BasicNameValuePair("conv_scene_template_id", conversationSceneTemplateId);
            nameValuePairList.add(conversationSceneTemplateIdPair);
        }

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(nameValuePairList);

        // currentUserId goes into the invite path.
        config.applyInterface(MXInterface.CONVERSATION_INVITE.insertParam(currentUserId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                JSONObject response = (JSONObject) obj;
                // A null reply or a reply without items returns without calling the callback.
                if (response == null) {
                    return;
                }

                JSONArray result = (JSONArray) response.get("items");
                if (result == null || result.size() == 0) {
                    return;
                }

                MessageParser messageParser = new MessageParser();
                Conversation conversation = null;
                conversation = messageParser.parseConversation(mContext, result.getJSONObject(0));

                // A first item that does not parse is reported as success(null).
                if (conversation == null) {
                    mCallBack.success(conversation);
                    return;
                }

                JSONArray reference = (JSONArray) response.get("references");

                List<ConversationOCUOwner> networkOcuOwners = new ArrayList<ConversationOCUOwner>();
                List<ConversationOcuInfo> networkOcuInfos = new ArrayList<ConversationOcuInfo>();
                // References are handled like in getConversationInfo, except that people are saved
                // at once on the callback thread.
                for (Object o : reference) {
                    JSONObject jo = (JSONObject) o;
                    String type = jo.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);

                    } else if ("graph".equals(type)) {
                        if (conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(jo.getString("id"))) {
                            conversation.setGraph_json(jo.toJSONString());
                            conversation.convertGraphInfo();
                        }
                    } else if ("ocu".equals(type)) {
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        ocuOwner.setRole_code(3);
                        ocuOwner.setPublic_person_id(jo.getIntValue("id"));
                        ocuOwner.setAvatar_url(jo.getString("avatar_url"));
                        ocuOwner.setPerson_name(jo.getString("name"));
                        ocuOwner.setCurrent_user_id(conversation.getCurrent_user_id());
                        JSONObject ociJo = jo.getJSONObject("ocu_info");
                        // Only accounts with ocu_info become owners, but every account reference
                        // is saved as a person.
                        if (ociJo != null) {
                            ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
                            ocuInfo.construct(ociJo);
                            ocuInfo.setOcuUserID(ocuOwner.getPublic_person_id());
                            ocuOwner.setOcuID(String.valueOf(ocuInfo.getId()));
                            ocuOwner.setOcuType(String.valueOf(ocuInfo.getOcu_type()));
                            networkOcuInfos.add(ocuInfo);
                            networkOcuOwners.add(ocuOwner);
                        }
                        CachePerson cachedPerson = new CachePerson().parseJson(jo);
                        CacheEngine.getInstance(mContext).savePerson(cachedPerson);
                    }
                    else if ("category".equals(type)) {
                        int catID = jo.getIntValue("id");
                        ConversationCatalog catalog = null;
                        // Catalog id 1 and ids of zero or below are not cached.
                        if (catID > 0 && catID != 1) {
                             catalog = messageParser.parseCatalog(jo);
                        }
                        if (catalog != null) CacheManager.getInstance().saveCatalog(catalog);
                    }
                }

                if (!networkOcuOwners.isEmpty()) {
                    ChatDatabase.getInstance(mContext).saveOcuOwners(networkOcuOwners);
                }
                // Account infos are stored under the conversation's user even when the lists are
                // empty.
                CacheManager.getInstance().saveOcus(networkOcuInfos, conversation.getCurrent_user_id());

                CacheManager.getInstance().saveOcuInfos(networkOcuInfos, conversation.getCurrent_user_id());

                mCallBack.success(conversation);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 确认是否同意加入会话。
     *
     * @param inviteeConfirm
     *            是否同意加入
     * @param conversationId
     *            会话ID。
     * @param callBack
     */
    public void syncInviteConfirm(String inviteeConfirm, int conversationId, final ServiceCallback callBack) {
        // Answers an invitation with a PUT of invite_confirm as given.
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.PUT);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("invite_confirm", inviteeConfirm);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);

        config.applyInterface(MXInterface.CONVERSATION_SYNC_INVITE.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 设置新的管理员。
     *
     * @param conversationId
     *            当前会话的ID
     * @param adminUserId
     *            要设置为管理员的ID
     * @param callBack
     *            回调
     */
    public void setNewAdmin(int conversationId, String adminUserId, final ServiceCallback callBack) {
        // Makes adminUserId an administrator with a POST of user_id.
        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        config.setMethod(MXMethod.POST);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("user_id", adminUserId);
        formParamsList.add(pair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.CONVERSATION_SET_NEW_ADMIN.insertParam(conversationId));
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * Posts signature data for a message; the sign data id goes into the path.
     */
    public void postMessageSignData(String signdata, int conversationSignDataId, final ServiceCallback callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("data", signdata);

        config.setParams(null);
        config.setUploadFiles(null);

        nameValuePairList.add(pair);
        config.setFormParams(nameValuePairList);
        config.applyInterface(MXInterface.CONVERSATION_MESSAGE_SIGN_DATA.insertParam(conversationSignDataId));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // A null reply is dropped, so the caller's success is not called in that case.
                if (obj != null) {
                    mCallBack.success(obj);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * Requests an online document preview: the file id goes out as fd and the session id as cd.
     */
    public void previewOnlineDoc(String sessionId, String fileId, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("fd", fileId);
        NameValuePair sessionIdPair = new BasicNameValuePair("cd", sessionId);
        formParamsList.add(pair);
        formParamsList.add(sessionIdPair);
        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.MX_ONLINEDOC_PREVIEW);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // The reply is passed on before anything else happens in this handler.
                mCallBack.success(obj);
                JSONObject jsonObject = (JSONObject) obj;

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * 转存文件到云盘
     *
     * @param sourceFileId
     * @param destFolderId
     * @param callBack
     */
    public void storeFileToCloud(String sourceFileId, String destFolderId, final ServiceCallback callBack) {
        // Moves a file to cloud storage: fileId names the source and parentId the target folder.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);

        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();

        NameValuePair sourceFilePair = new BasicNameValuePair("fileId", sourceFileId);
        NameValuePair destFolderPair = new BasicNameValuePair("parentId", destFolderId);

        formParamsList.add(sourceFilePair);
        formParamsList.add(destFolderPair);

        config.setFormParams(formParamsList);
        config.applyInterface(MXInterface.STORE_FILE_TO_CLOUD_STORAGE);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);

    }

    /**
     * 桌面浏览器注销登录
     *
     * @param callBack
     */
    public void logoutDesktop(final ServiceCallback callBack) {
        // Logs the desktop browser session out with a bodyless POST.
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(null);
        config.applyInterface(MXInterface.DESKTOP_LOGOUT);
        ResponseCallback responseCallBack = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(responseCallBack);
        executor.execute(config);
    }

    /**
     * Posts a card interaction; parameterFile is the JSON body passed through setFileName, with
     * the JSON media type set through setUrl.
     */
    public void postCardInteraction(String parameterFile, final ServiceCallback callBack) {

        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CARD_INTERACT_POST);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFileName(parameterFile);
        config.setUrl("application/json");
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * 发送消息回执
     *
     * @param messageIds
     * @param fileIds
     * @param isSecretChat
     *            为true时附带file_ids
     * @param isAudit
     *            为true时附带is_secret_chat
     * @param callBack
     */
    public void postMessageReceipt(String messageIds, String fileIds, boolean isSecretChat, boolean isAudit, final ServiceCallback callBack) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.setParams(null);
        config.setUploadFiles(null);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        NameValuePair pair = new BasicNameValuePair("message_ids", messageIds);

        formParamsList.add(pair);

        // is_secret_chat is sent only with isAudit, and file_ids only when isAudit and
        // isSecretChat are both true; isSecretChat alone adds nothing.
        if (isAudit) {
            NameValuePair secretChatPair = new BasicNameValuePair("is_secret_chat", "true");
            formParamsList.add(secretChatPair);

            if (isSecretChat) {
                NameValuePair fileIdsPair = new BasicNameValuePair("file_ids", fileIds);
                formParamsList.add(fileIdsPair);
            }
        }
        config.applyInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);
        config.setFormParams(formParamsList);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                // Each element of the reply array must be a numeric string: ["101","102"] becomes
                // [101, 102].
                JSONArray result = (JSONArray) obj;
                if (result!=null){
                    List<Integer> ids = new ArrayList<Integer>();
                    for(Object item:result){
                        ids.add(Integer.valueOf((String) item));
                    }
                    mCallBack.success(ids);
                }else{
                    mCallBack.success(null);
                }

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }

    /**
     * Reports a click on a card button and returns the updated card data.
     */
    public void cardMessageClick(String cardId, String buttonId, final ServiceCallback callBack) {
        MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] cardId:{},buttonId:{}", cardId, buttonId);
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.CARD_MESSAGE_CLICK_CALLBACK);
        List<NameValuePair> formParamsList = new ArrayList<NameValuePair>();
        // Both ids pass through String.valueOf, so a null id is sent as "null".
        NameValuePair pair = new BasicNameValuePair("card_info_id", String.valueOf(cardId));
        NameValuePair buttonIdPair = new BasicNameValuePair("button_id", String.valueOf(buttonId));

        formParamsList.add(pair);
        formParamsList.add(buttonIdPair);

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(formParamsList);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] success obj:{}", obj);
                // A null reply or one without card_msg_info reports success(null); otherwise only
                // that inner object is returned.
                if (obj == null) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;
                if (!jsonObject.containsKey("card_msg_info")) {
                    mCallBack.success(null);
                    return;
                }
                JSONObject jo = jsonObject.getJSONObject("card_msg_info");
                mCallBack.success(jo);
            }

            @Override
            public void failure(MXError error) {
                MXLog.log("mxmessage", "[WBMessageService] [cardMessageCallBack] failure error:{}", error);
                mCallBack.failure(error);
            }
        };
        callback.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(callback);
        executor.execute(config);
    }


    /**
     * 更改插件的启用状态
     *
     * @param conversationId
     * @param pluginIds
     * @param viewCallBack
     */
    public void changePluginStatus(int conversationId, String pluginIds,
                                   ServiceCallback viewCallBack) {
        // Turns plugins of a conversation on or off.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_PLUGIN_CHANGE_STATUS);
        List<BasicNameValuePair> params = new ArrayList<>();
        // conversation_id is sent only for a positive id, and plugin_ids only when non-empty.
        if (conversationId > 0) {
            params.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        if (!TextUtils.isEmpty(pluginIds)) {
            params.add(new BasicNameValuePair("plugin_ids", pluginIds));
        }
        requestConfig.setFormParams(params);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 通知服务端，消息会话已读
     */
    public void markRead(int conversationId, ServiceCallback viewCallBack) {
        // Tells the server the conversation was read with a silent POST and an empty form.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_MARK_READ.insertParam(conversationId));
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 维护多维度会话
     *
     * @param add          true添加，false删除
     * @param conversation_id
     * @param viewCallBack
     */
    public void setMultiConversation(boolean add, int conversation_id, ServiceCallback viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        // Adding uses a POST with the id in the form; removing uses a DELETE with the id in the
        // path.
        if (add) {
            requestConfig.setMethod(MXMethod.POST);
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", String.valueOf(conversation_id)));
            requestConfig.setFormParams(params);
            requestConfig.applyInterface(MXInterface.CONVERSATION_ADD_MULTI);
        } else {
            requestConfig.setMethod(MXMethod.DELETE);
            requestConfig.setFormParams(null);
            requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_MULTI.insertParam(conversation_id));
        }
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改机器人动作状态
     *
     * @param conversation_id
     * @param robot_id
     * @param operate
     * @param viewCallBack
     */
    public void changeRobotStatus(int conversation_id, String robot_id,
                                  int operate, ServiceCallback viewCallBack) {
        // Changes a robot's state in a conversation.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_ROBOT_CHANGE_STATUS);
        List<BasicNameValuePair> params = new ArrayList<>();
        if (conversation_id > 0) {
            params.add(new BasicNameValuePair("conversation_id",
                    String.valueOf(conversation_id)));
        }
        if (!TextUtils.isEmpty(robot_id)) {
            params.add(new BasicNameValuePair("robot_id", robot_id));
        }
        // operate 0 sends "disable" and 1 sends "active"; any other value sends no operate field.
        if (operate == 0) {
            params.add(new BasicNameValuePair("operate", "disable"));
        } else if (operate == 1) {
            params.add(new BasicNameValuePair("operate", "active"));
        }
        requestConfig.setFormParams(params);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 设置是否订阅当前ocu
     *
     * @param setSubscribe true:订阅当前ocu,false:取消订阅
     * @param ocuId            订阅或取消订阅的ocuId
     * @param viewCallBack
     */
    public void setOcusSubscribed(boolean setSubscribe, int ocuId,
                                  ServiceCallback viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        // Subscribing POSTs an empty form and unsubscribing DELETEs without a form, both on the
        // same path holding ocuId.
        if (setSubscribe) {
            requestConfig.setMethod(MXMethod.POST);
            requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());
        } else {
            requestConfig.setMethod(MXMethod.DELETE);
            requestConfig.setFormParams(null);
        }

        requestConfig.applyInterface(MXInterface.OCUS_SUBSCRIBED_SYNC
                .insertParam(ocuId));

        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /** Forgets a service account the user unsubscribed from (by its person id) on this device. */
    public void removeLocalOcuOwner(Context context, int userId, int publicPersonId) {
        // The owner carries only the user id and person id, the keys this method gives
        // deleteOcuOwners.
        ConversationOCUOwner owner = new ConversationOCUOwner();
        owner.setCurrent_user_id(userId);
        owner.setPublic_person_id(publicPersonId);
        List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
        owners.add(owner);
        ChatDatabase.getInstance(context).deleteOcuOwners(owners);
    }

    /**
     * 应答通告单
     */
    public void replyAgency(long groupAgencyId, int opType, ServiceCallback viewCallBack) {
        // Answers a group agency notice with its id and the operation type as form values.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_REPLY_AGENCY);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("groupAgencyId", String.valueOf(groupAgencyId)));
        params.add(new BasicNameValuePair(
                "opType", String.valueOf(opType)));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 服务端保存用户设置，如果这个字段设置为true，用户如果在PC端也在线的情况下，服务端不会推送消息给移动端
     */
    public void setMuteIfDesktopLogin(boolean isMute, ServiceCallback viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> params = new ArrayList<>();
        // The setting goes out as the string "true" or "false" under mute_if_desktop_login.
        if (isMute) {
            params.add(new BasicNameValuePair("mute_if_desktop_login", "true"));
        } else {
            params.add(new BasicNameValuePair("mute_if_desktop_login", "false"));
        }
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.CURRENT_PREFERENCE);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 获取模板配置数据
     *
     * @param context
     * @param isSingleChat
     * @param retryCount
     * @return
     */
    public Object getSceneTemplateConfig(Context context, boolean isSingleChat, int retryCount) {
        // Fetches the scene template configuration synchronously and returns the reply or an
        // MXError; it blocks the calling thread, so it must not run on the main thread.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.setRetryCount(retryCount);
        // Single chats read the single-chat template path, all others the multi-chat one.
        if (isSingleChat) {
            requestConfig
                    .applyInterface(MXInterface.CONVERSATION_SCENE_SINGLE_TPL_CONFIG);
        } else {
            requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_MULTI_TPL_CONFIG);
        }
        requestConfig.setFormParams(new ArrayList<BasicNameValuePair>());

        Object object = null;
        try {

            HttpRequestClient requestClient = new HttpRequestClient();
            object = requestClient.request(context, requestConfig);
        } catch (Exception e) {
            // Any exception is turned into an MXError by ErrorHandler, which becomes the return
            // value instead of the exception.
            MXError mx = ErrorHandler.handleException(context, requestConfig, e);
            object = mx;
            // The error keeps the request's silent flag, which is true here.
            mx.setSilent(requestConfig.isSilent());
        }
        return object;
    }

    /**
     * @param conversationId 会话id
     * @param name           设置新的名称
     */
    public void renameConversation(int conversationId, String name, ServiceCallback viewCallBack) {
        // Renames a conversation with a PUT of name; the id goes into the path.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("name", name));
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.CONVERSATION_CHANGE_NAME.insertParam(conversationId));

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 传递离线文件到云端
     */
    public void transferFileToCloud(int fileId, ServiceCallback viewCallBack) {
        // Moves an offline chat file to the cloud; its id goes out as fileId.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.LOCAL_CHAT_FILE_TRANS_CLOUD);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("fileId", String.valueOf(fileId)));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 批量获取场景会话配置
     *
     * @param context
     * @param conversatioinIds 获取会话列表，多个用逗号隔开
     * @return
     */
    public Object getSceneConfigList(Context context, String conversatioinIds) {
        // Synchronous form of getSceneConfigList: it blocks the calling thread and returns the
        // reply or an MXError built from the exception.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_CONFIG_LIST);

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("conversation_ids", conversatioinIds));
        requestConfig.setFormParams(params);

        Object object = null;
        try {

            HttpRequestClient requestClient = new HttpRequestClient();
            object = requestClient.request(context, requestConfig);
        } catch (Exception e) {
            MXError mx = ErrorHandler.handleException(context, requestConfig, e);
            object = mx;
            mx.setSilent(requestConfig.isSilent());
        }
        return object;
    }

    /**
     * 回执消息已读
     *  @param messageIds 消息ID
     * @param viewCallBack
     */
    public void sendMessageReceipt(String messageIds, ServiceCallback viewCallBack){
        // Confirms that messages were read with a silent POST of message_ids to the receipt path
        // that getMessageReadInfo reads with GET.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message_ids", messageIds));
        requestConfig.setFormParams(params);
        requestConfig.applyInterface(MXInterface.MESSAGE_RECEIPT);
        requestConfig.setSilent(true);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                // A null reply reports success(null) only when a callback is present.
                if(null == success){
                    if(mCallBack != null){
                        mCallBack.success(null);
                    }
                    return;
                }
                mCallBack.success(success);
            }

        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改消息
     */
    public void updateCardMessage(final Context context, int messageID, String body, ServiceCallback viewCallBack) {
        // Replaces the body of a card message with a JSON PUT; the message id goes into the path.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.PUT);
        requestConfig.applyInterface(MXInterface.CARD_MESSAGE_UPDATE.insertParam(messageID));
        // setUrl takes the JSON media type and setFileName the body text, as in
        // postCardInteraction.
        requestConfig.setUrl("application/json");
        requestConfig.setFileName(body);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] failure error:{}", mxError);
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                MXLog.log("mxmessage", "[ConversationService] [updateCardMessage] success obj:{}", success);
                JSONObject resultObj = (JSONObject) success;
                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }
                // The conv_message object is parsed, but the callback receives the whole raw reply
                // rather than the parsed message.
                JSONObject messageObj = resultObj.getJSONObject("conv_message");
                new MessageParser().parseMessage(messageObj);
                mCallBack.success(success);
            }

        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 判断会话是否已经存在
     *
     * @param context
     * @param conv_id
     * @param t
     * @return
     */
    public boolean checkConversationState(Context context, int conv_id, int t) {
        // Answers whether the database holds a conversation for the two ids, passed in the given
        // order to hasConversation.
        ChatDatabase mDb = ChatDatabase.getInstance(context);
        boolean conversationExist = mDb.hasConversation(conv_id, t);
        return conversationExist;
    }

    /**
     * 拉取未读消息
     *
     * @param fromMessageId
     * @param viewCallBack
     */
    public void pullUnreadMessages(int fromMessageId, int toMessageId, ServiceCallback viewCallBack) {
        // Pulls messages between two server message ids with a silent GET.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        List<BasicNameValuePair> params = new ArrayList<>();
        // Each bound is sent only when positive, so 0 leaves that side open.
        if (fromMessageId > 0) {
            params.add(new BasicNameValuePair("from_message_id", String.valueOf(fromMessageId)));
        }

        if (toMessageId > 0) {
            params.add(new BasicNameValuePair("to_message_id", String.valueOf(toMessageId)));
        }

        // use_server_msg_id "true" is always sent along with the bounds.
        params.add(new BasicNameValuePair("use_server_msg_id", "true"));
        MXLog.log("mxmessage", "[pullUnredMessage] [GET] param fromMessageId is " + fromMessageId + " toMessageId is " + toMessageId);
        requestConfig.setFormParams(params);

        requestConfig.applyInterface(MXInterface.CONVERSATION_MESSAGE_RECEIPT);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改群聊文件夹设置
     *
     * @param params
     * @param viewCallBack
     */
    public void updateFolderSetting(EscalateChatParams params, ServiceCallback viewCallBack) {
        // A null parameter object returns without a request or a callback.
        if (params == null) {
            return;
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        requestConfig.applyInterface(MXInterface.MODIFY_GROUP_CHAT_SETTING);

        List<BasicNameValuePair> ps = new ArrayList<>();
        ps.add(new BasicNameValuePair("conversation_id", String.valueOf(params.getConversationId())));
        // Only the folder switch is sent, as "true" or "false", together with the conversation id.
        ps.add(new BasicNameValuePair("is_enable_folder", String.valueOf(params.isIs_enable_folder())));

        requestConfig.setFormParams(ps);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 快速回复
     *
     * @param messageId
     * @param body
     * @param viewCallBack
     */
    public void quickReply(int messageId, String body, ServiceCallback viewCallBack) {
        // Sends a quick reply to a message and returns the parsed server message.
        MXLog.log("mxmessage", "[ConversationService](quickReply) request messageId {} and body {} ", messageId, body);
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.QUICK_REPLY);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("message_id", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("body", body));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                MXLog.log("mxmessage", "[ConversationService](quickReply) request error {}", mxError.getMessage());
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object success) {
                JSONObject resultObj = (JSONObject) success;

                // A null reply reports success(null); when nobody is signed in the method returns
                // without a callback.
                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }
                if (CacheManager.getInstance().getCurrentUser() == null) {
                    return;
                }
                // The reply is parsed as a message but not stored here; storing it is left to the
                // caller.
                ConversationMessage message = new MessageParser()
                        .parseMessage(resultObj);
                mCallBack.success(message);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 修改群聊快捷用语
     *
     * @param params
     * @param viewCallBack
     */
    public void updateQuickbarSetting(EscalateChatParams params, ServiceCallback viewCallBack) {
        // A null parameter object returns without a request or a callback.
        if (params == null) {
            return;
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        requestConfig.applyInterface(MXInterface.MODIFY_GROUP_CHAT_SETTING);

        List<BasicNameValuePair> ps = new ArrayList<>();
        ps.add(new BasicNameValuePair("conversation_id", String.valueOf(params.getConversationId())));
        // Only the quick-bar switch is sent, as "true" or "false", together with the conversation
        // id.
        ps.add(new BasicNameValuePair("is_dis_quickbar", String.valueOf(params.isIs_dis_quickbar())));
        requestConfig.setFormParams(ps);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 添加/删除群聊管理员
     *
     * @param conversation
     * @param add
     * @param userIds
     * @param viewCallBack
     */
    public void setGroupChatAdmins(Conversation conversation, boolean add, String userIds, ServiceCallback viewCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        MXMethod mxMethod;
        // Adding administrators uses POST and removing uses DELETE, on the same path with the same
        // user_ids form value.
        if (add) {
            mxMethod = MXMethod.POST;
        } else {
            mxMethod = MXMethod.DELETE;
        }
        requestConfig.setMethod(mxMethod);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);

        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("user_ids", userIds));
        requestConfig.setFormParams(ps);
        requestConfig.applyInterface(MXInterface.GROUP_CHAT_ADMINS.insertParam(conversation.getConversation_id()));
        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                if (success == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 发起通告单
     *
     * @param conversation_id
     * @param messageId
     * @param content
     * @param viewCallBack
     */
    public void createAgency(int conversation_id, int messageId, String content, ServiceCallback viewCallBack) {
        // Creates an agency notice from a message of a conversation.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_CREATE_AGENCY);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("conversationId", String.valueOf(conversation_id)));
        params.add(new BasicNameValuePair("messageId", String.valueOf(messageId)));
        params.add(new BasicNameValuePair("content", content));
        // gtype "0" and msgType "agency_notice" are fixed values sent with every request.
        params.add(new BasicNameValuePair("gtype", "0"));
        params.add(new BasicNameValuePair("msgType", "agency_notice"));
        requestConfig.setFormParams(params);

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                JSONObject resultObj = (JSONObject) success;
                if (resultObj == null) {
                    mCallBack.success(null);
                    return;
                }

                // Success is read from the code field in the reply body: 200 parses data into a
                // ChatUpComing, any other code reports failure with an empty MXError.
                int code = resultObj.getIntValue("code");
                if (code == 200) {
                    JSONObject messageObj = resultObj.getJSONObject("data");
                    ChatUpComing chatUpComing = JSON.parseObject(messageObj.toJSONString(), ChatUpComing.class);
                    mCallBack.success(chatUpComing);
                } else {
                    MXError mxError = new MXError();
                    mCallBack.failure(mxError);
                }
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

    /**
     * 以会话的ocu所有者列表发起拉取请求
     *
     * @param context
     * @param conversation_id
     * @param agencyId
     * @param messageIds
     */
    public void loadAgencyMessages(Context context, int conversation_id, int agencyId, String messageIds) {
        // Reuses fetchSubscribedOcus: conversation_id fills the current user slot and the owner
        // lookup, agencyId becomes the retry count, and -1 requests every category; messageIds and
        // the result are not used.
        fetchSubscribedOcus(conversation_id, agencyId, -1, getOcuOwnerList(context, conversation_id), new ViewCallBack(context));
    }

    /**
     * 设置/取消会话禁言用户
     *
     * @param conversation
     * @param prohibited
     * @param viewCallBack
     */
    public void setProhibitedUsers(Conversation conversation, boolean prohibited, String userIds, ServiceCallback viewCallBack) {
        // Sets or clears the speaking ban for the given users with one POST.
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);

        List<BasicNameValuePair> ps = new ArrayList<BasicNameValuePair>();
        ps.add(new BasicNameValuePair("user_ids", userIds));
        // prohibited goes out as "true" or "false" together with the user_ids text.
        ps.add(new BasicNameValuePair("prohibited", String.valueOf(prohibited)));
        requestConfig.setFormParams(ps);
        requestConfig.applyInterface(MXInterface.CONVERSATION_PROHIBITED_USERS.insertParam(conversation.getConversation_id()));

        ResponseCallback requestResponse = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }


            @Override
            public void success(Object success) {
                if (success == null) {
                    mCallBack.success(null);
                    return;
                }
                mCallBack.success(success);
            }
        };
        requestResponse.setViewCallBack(viewCallBack);
        RequestExecutor processor = new RequestExecutor(requestResponse);
        processor.execute(requestConfig);
    }

	/**
	 * Creates a graph object from the given link data with a form POST of url, app_url, title,
	 * description and image.
	 */
	public void createConversationGraph(final Activity activity, final ConversationGraph graph, final String[] extraParams, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("url", graph.getUrl()));
		nameValuePairs.add(new BasicNameValuePair("app_url", graph.getApp_url()));
		nameValuePairs.add(new BasicNameValuePair("title", graph.getTitle()));
		nameValuePairs.add(new BasicNameValuePair("description", graph.getDescription()));
		nameValuePairs.add(new BasicNameValuePair("image", graph.getImage()));
		config.setParams(null);
		config.setUploadFiles(null);
		config.setFormParams(nameValuePairs);
		config.applyInterface(MXInterface.CONVERSATION_GRAPH_CREATE);
		// The wrapper calls the given callback directly instead of mCallBack.
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				callback.failure(mxError);
			}

			@Override
			public void success(Object result) {
				callback.success(result);
			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}

	/**
	 * Deletes one conversation through deleteConversations; a null conversation returns without
	 * calling the callback.
	 */
	public void deleteConversation(final Context context, final Conversation conversation, final ServiceCallback callback) {
		List<Conversation> conversations = new ArrayList<Conversation>();
		if (conversation != null) {
			conversations.add(conversation);
			this.deleteConversations(context, conversations, callback);
		}

	}

	/**
	 * Changes access to a graph: the graph id goes into the path, userId and conversationId are
	 * sent only when non-empty, and auth always.
	 */
	public void updateChatGraphAuth(String graphId, String userId, String conversationId, int auth, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.PUT);
		config.setParams(null);
		config.setUploadFiles(null);
		config.applyInterface(MXInterface.UPDATE_CHAT_GRAPH_AUTH.insertParam(graphId));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(userId)) {
			nameValuePairs.add(new BasicNameValuePair("userId", userId));
		}
		if (!TextUtils.isEmpty(conversationId)) {
			nameValuePairs.add(new BasicNameValuePair("conversationId", conversationId));
		}
		nameValuePairs.add(new BasicNameValuePair("auth", String.valueOf(auth)));
		config.setFormParams(nameValuePairs);
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object result) {
				mCallBack.success(result);
			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}

	public void createChatGraphObject(List<String> cloudfileIds, List<String> userIds, List<String> conversationIds, ServiceCallback callback) {
		// Nothing is sent without cloud file ids, and the callback is not called then.
		if (cloudfileIds != null && !cloudfileIds.isEmpty()) {
			RequestConfig config = new RequestConfig();
			config.setMethod(MXMethod.PUT);
			config.setParams(null);
			config.setUploadFiles(null);
			config.applyInterface(MXInterface.CREATE_CHAT_GRAPH_OBJECT);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Empty or null user and conversation lists are still sent, as empty strings.
			nameValuePairs.add(new BasicNameValuePair("cloudFileIds", ListLogFormatter.joinToString(cloudfileIds)));
			if (userIds != null && !userIds.isEmpty()) {
				nameValuePairs.add(new BasicNameValuePair("userIds", ListLogFormatter.joinToString(userIds)));
			} else {
				nameValuePairs.add(new BasicNameValuePair("userIds", ""));
			}
			if (conversationIds != null && !conversationIds.isEmpty()) {
				nameValuePairs.add(new BasicNameValuePair("conversationIds", ListLogFormatter.joinToString(conversationIds)));
			} else {
				nameValuePairs.add(new BasicNameValuePair("conversationIds", ""));
			}

			config.setFormParams(nameValuePairs);
			ResponseCallback mCallBack = new ResponseCallback() {
				@Override
				public void success(Object result) {
					mCallBack.success(result);
				}

				@Override
				public void failure(MXError mxError) {
					mCallBack.failure(mxError);
				}
			};
			mCallBack.setViewCallBack(callback);
			RequestExecutor request = new RequestExecutor(mCallBack);
			request.execute(config);
		}
	}
	/**
	 * Deletes conversations locally, but only when every account conversation among them may be
	 * removed; otherwise none is deleted and failure(null) is reported.
	 */
	public void deleteConversations(final Context context, final List<Conversation> conversations, final ServiceCallback callback) {
		boolean isAllRemoveable = true;
		ChatDatabase chatDB = ChatDatabase.getInstance(context);
		if (conversations != null && !conversations.isEmpty()) {
			for (Conversation temp : conversations) {
				// Only account conversations are checked, through the stored owner's ocu id and
				// the cached account info for the conversation's user.
				if (temp.isOCUConversation()) {
					ConversationOCUOwner ocuOwn = chatDB.getOcuOwner(temp.getOcu_id(), temp.getCurrent_user_id());
					if (ocuOwn != null && !CacheManager.getInstance()
							.getOcu(String.valueOf(temp.getCurrent_user_id()), ocuOwn.getOcuID()).isRemovable()) {
						isAllRemoveable = false;
						break;
					}
				}
			}
		}
		// The check comes first so no conversation is deleted when a later one is not removable;
		// an empty list reports success(null).
		if (isAllRemoveable) {
			for (Conversation temp : conversations) {
				chatDB.deleteConversationInChat(temp);
			}
			if (callback != null) {
				callback.success(null);
			}
		} else {
			if (callback != null) {
				callback.failure(null);
			}
		}

	}
	/**
	 * Loads or opens a single chat with the user in targetId, which must be a decimal integer
	 * because it is parsed with Integer.parseInt.
	 */
	public void fetchSingleConversation(final String targetId, final ServiceCallback callback) {
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.GET);
		config.setParams(null);
		config.setUploadFiles(null);
		final List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
		// A null or empty targetId sends nothing and calls no callback.
		if (targetId != null && !"".equals(targetId)) {
			config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(targetId)));
			ResponseCallback mCallBack = new ResponseCallback() {
				@Override
				public void success(Object object) {
					// A null reply reports success(null); without a signed-in user the method
					// returns without a callback.
					JSONObject result = (JSONObject) object;
					ConversationCatalog catalog = null;
					if (result != null) {
						UserAccount user = CacheManager.getInstance().getCurrentUser();
						if (user == null)
							return;
						MessageParser parser = new MessageParser();
						//string error case at first
						if (result.containsKey("code") && result.getIntValue("code") == 10001) {
							// Code 10001 marks an error reply: the parsed MXError, or null, is
							// passed through success.
							MXError error = parser.parseError(result);
							if (error == null) // fail
								mCallBack.success(null);
							else {
								mCallBack.success(error);
							}
							return;
						}
					String type = result.getString("type");
						// A conversation reply is returned with its unread count set to 0.
						if ("conversation".equals(type)) {
							Conversation conversation = parser.parseConversation(mContext, result);
							conversation.setUnread_messages_count(0);
							mCallBack.success(conversation);
						} else if ("category".equals(type)) {
							// A category reply only caches the catalog, for ids other than 1 and
							// above 0, and calls no callback; any other type calls none either.
							int catalogId = result.getIntValue("id");
							if (catalogId > 0 && catalogId != 1)
								catalog = parser.parseCatalog(result);
						}
						if (catalog != null)
							CacheManager.getInstance().saveCatalog(catalog);
					} else {
						mCallBack.success(null);
					}
				}

				@Override
				public void failure(MXError mxError) {
					mCallBack.failure(mxError);
				}
			};
			mCallBack.setViewCallBack(callback);
			RequestExecutor request = new RequestExecutor(mCallBack);
			request.execute(config);
		}
	}

	/**
	 * 删除某个会话中的info内容
	 * 
	 * @param context
	 * @param ocuId
	 * @param current_user_id
	 */
	public int deleteConversationWithCount(Context context, int ocuId, int current_user_id) {
		// Removes the conversation of an account locally and returns how many account info rows
		// remain for that account and user.
		ChatDatabase chatDB = ChatDatabase.getInstance(context);
		Conversation conversationToDelete = chatDB.findConversationByOcuIdAndUser(ocuId, current_user_id);
		if (conversationToDelete != null) {
			chatDB.deleteConversationInChat(conversationToDelete);
		}
		// The count is read after the deletion, so it reflects the state without that
		// conversation.
		int count = chatDB.countOcuInfo(ocuId, current_user_id);
		AppSessionState.getInstance().enterFullScreen();
		return count;
	}

	/**
	 * Uploads the first upload file of a message and records the resulting file id and attachment
	 * description on the message. Plugin messages use the resumable upload through
	 * CloudUploadCallback; other messages use the break-point upload with the listener below.
	 */
	public void uploadMessageFile(final Context context, final ConversationMessage message, final FileUploader.UploadListener listener) {
		List<UploadFile> uploadFiles = message.getUploadFiles();
		if (uploadFiles != null && !uploadFiles.isEmpty()) {
			// The entries field is replaced here, so cancelMessageUpload afterwards reaches only
			// this upload's item.
			entries = new ArrayList<AttachmentItem>();
			UploadFile uploadFile = uploadFiles.get(0);
			AttachmentItem single = new AttachmentItem(uploadFile);
			// The stored start index lets an upload resume where onProgress last recorded it.
			single.setUploadStartIndex(message.getFile_upload_start_index());
			single.setConversationId(message.getConversation_id() + "");
			entries.add(single);
			// Plugin messages take the other uploader and return at once; none of the handlers
			// below apply to them.
			if (TextUtils.equals(message.getMessage_type(), "plugin_message")) {
				RequestConfig config = new RequestConfig();
				config.applyInterface(MXInterface.UPLOAD_FILE_TUS);
				FileUploader uploader = new FileUploader();
				uploader.uploadFiles(context, entries, config, true, new CloudUploadCallback(this, listener, message, context));
				return;
			}
			RequestConfig config = new RequestConfig();
			config.applyInterface(MXInterface.UPLOAD_FILE_BREAK_POINT_CONVERSATION);
			FileUploader fileUploader = new FileUploader();
			fileUploader.upload(context, entries, config, new FileUploader.UploadListener() {
				@Override
				public void onSingleComplete(AttachmentItem item, String result) {
					FilePO filePO = null;
					// without a result json, the file info held by the item is used
					if (!TextUtils.isEmpty(result)) {
						// The result is a JSON list of files and its first element is used.
						@SuppressWarnings("unchecked")
						final List<FilePO> filePOList = (List<FilePO>) new FilePO().collectionConvert(JSON.parseObject(result, Object.class), FilePO.class);
						filePO = filePOList.get(0);
					} else {
						filePO = item.getFilePO();
					}
					// The id field wins and file_id is the fallback: id 0 with file_id 88 gives
					// 88.
					int fileId = filePO.getId() != 0 ? filePO.getId() : filePO.getFile_id();

					message.setFile_id(fileId);
					// Voice files are renamed to "<id>.amr" and described as "voice_file:<id>";
					// original images become "original_image:<id>", everything else
					// "uploaded_file:<id>". This text is what sendReplyMessageInternal sends as
					// attached[].
					if ("voice_file".equals(message.getMessage_type())) {
						ConversationImageUtil.renameVoiceFile(filePO.getName(), fileId + ".amr");
						message.setLocalAttach_json(String.format("voice_file:%d", fileId));
					} else {
						if (message.isOriginal_image()) {
							message.setLocalAttach_json(String.format("original_image:%d", fileId));
						} else {
							message.setLocalAttach_json(String.format("uploaded_file:%d", fileId));
						}
					}
					// The message row is updated only when it already has a local id.
					if (message.getId() != 0) {
						ChatDatabase.getInstance(context).updateMessage(message);
					}
				}

				@Override
				public void onComplete(AttachmentItem item) {
					// With the sticker feature on, an emoji message first looks up its emoji by
					// file id so it can carry the emoji uuid, and completion is reported after
					// that.
					if (FeatureChecker.getInstance(context).isFeatureEnabled("sticker")) {
						if ("emoji_message".equals(message.getMessage_type())) {
							EmojiService logic = new EmojiService();
							logic.fetchEmojiByFileId("" + message.getFile_id(), false, new ServiceCallback(context) {
								@Override
								public void success(Object object) {
									if (object instanceof WrappedEmoji) {
										WrappedEmoji wrappedEmoji = (WrappedEmoji) object;
										message.setEmojiUuid(wrappedEmoji.mEmoji.getUuid());
										if (listener != null)
											listener.onComplete(item);
									}
								}

								@Override
								public void failure(MXError mxError) {
									// A failed emoji lookup is treated like a failed upload.
									onFail(item, mxError);
								}
							});
						} else {
							if (listener != null)
								listener.onComplete(item);
						}
					} else {
						if (listener != null)
							listener.onComplete(item);
					}
				}

				@Override
				public void onProgress(AttachmentItem item) {
					if (listener != null)
						listener.onProgress(item);
					// Each progress step stores the upload position on the message, so a restart
					// can continue from there.
					message.setFile_upload_start_index(item.getUploadStartIndex());
					ChatDatabase.getInstance(context).updateMessage(message);
				}

				@Override
				public void onReupload(AttachmentItem item) {
					if (listener != null)
						listener.onReupload(item);
				}

				@Override
				public void onFail(AttachmentItem item, MXError mxError) {
					// A failed upload marks the message through updateMessageSendState before the
					// listener hears of it.
					ConversationService.this.updateMessageSendState(context, message);
					if (listener != null)
						listener.onFail(item, mxError);
				}
			});
		}
	}

	/**
	 * Marks the upload items of a message as canceled; only items in the entries of the latest
	 * upload are reached.
	 */
	public void cancelMessageUpload(ConversationMessage message) {
		if (entries != null && !entries.isEmpty()) {
			List<UploadFile> uploadFiles = message.getUploadFiles();
			if (uploadFiles != null && !uploadFiles.isEmpty()) {
				for (UploadFile up : uploadFiles) {
					for (AttachmentItem attach : entries) {
						// Items are matched by object identity with the message's UploadFile
						// objects, not by equals.
						if (attach.getUploadFile() == up) {
							attach.setStatus(AttachmentItem.STATUS_CANCELED);
						}
					}
				}
			}
		}
	}

	/**
	 * Posts the message to the given users and/or departments through the
	 * new-conversation interfaces and stores the message returned by the server.
	 * @param isNewConv
	 * @param message
	 * @param directToUserIds
	 * @param directToDeptIds
	 * @param forwardMsgIds
	 * @param callback
	 */
	public void createNewConversation(boolean isNewConv, ConversationMessage message, String directToUserIds, String directToDeptIds, String forwardMsgIds, ServiceCallback callback) {
		// Sends the first message to new recipients, which creates the conversation, stores the
		// returned message and returns the conversation.
		RequestConfig config = new RequestConfig();
		config.setMethod(MXMethod.POST);
		config.setParams(null);
		config.setUploadFiles(null);
		// deliverMsg is the local copy updated with the send state on every failure path below.
		final ConversationMessage deliverMsg = message;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		//构造Params
		ShareLink shareLink = message.getShareLink();
		// Which body is sent, in order: a share link (only when not a new conversation), then the
		// forwarded message ids, then the body text for a new conversation, then emoji, graph or
		// card, and otherwise the attachment. Only the first match is sent.
		if (shareLink != null && !isNewConv) {
			// The share link is built from its non-empty fields, under the same keys as in
			// sendReplyMessageInternal.
			JSONObject jsonObject = new JSONObject();
			if (shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
				jsonObject.put("url", shareLink.getUrl());
			}
			if (shareLink.getTitle() != null && !"".equals(shareLink.getTitle())) {
				jsonObject.put("title", shareLink.getTitle());
			}
			if (shareLink.getThumbnail() != null && !"".equals(shareLink.getThumbnail())) {
				jsonObject.put("image_url", shareLink.getThumbnail());
			}
			if (shareLink.getDesc() != null && !"".equals(shareLink.getDesc())) {
				jsonObject.put("description", shareLink.getDesc());
			}
			if (shareLink.getAppUrl() != null && !"".equals(shareLink.getAppUrl())) {
				jsonObject.put("app_url", shareLink.getAppUrl());
			}
			if (shareLink.getSource_id() != null && !"".equals(shareLink.getSource_id())) {
				jsonObject.put("source_id", shareLink.getSource_id());
			}
			if (shareLink.getSource_type() != null && !"".equals(shareLink.getSource_type())) {
				jsonObject.put("source_type", shareLink.getSource_type());
			}
			nameValuePairs.add(new BasicNameValuePair("share_link", jsonObject.toJSONString()));
		} else if (!TextUtils.isEmpty(forwardMsgIds)) {
			nameValuePairs.add(new BasicNameValuePair("forward_msg_ids", forwardMsgIds));
			nameValuePairs.add(new BasicNameValuePair("message_type", message.getMessage_type()));
		} else if (isNewConv) {
			// A new conversation needs body text; without it the method returns without a request
			// or a callback.
			if (message.getBody_text() != null && !"".equals(message.getBody_text())) {
				nameValuePairs.add(new BasicNameValuePair("body", message.getBody_text()));
				if ("plugin_message".equals(message.getMessage_type())) {
					nameValuePairs.add(new BasicNameValuePair("message_type", message.getMessage_type()));
				}
				if (!TextUtils.isEmpty(message.getAt_user_ids())) {
					nameValuePairs.add(new BasicNameValuePair("at_user_ids", message.getAt_user_ids()));
				}
			} else {
				return;
			}
		} else if ("emoji_message".equals(message.getMessage_type())) {
			nameValuePairs.add(new BasicNameValuePair("message_type", "emoji_message"));
			nameValuePairs.add(new BasicNameValuePair("body", AccountHolder.buildEmojiBody(message)));
		} else if ("graph_message".equals(message.getMessage_type())) {
			nameValuePairs.add(new BasicNameValuePair("message_type", "graph_message"));
			nameValuePairs.add(new BasicNameValuePair("graph", message.getGraphMessageJson()));
		} else if ("card_message".equals(message.getMessage_type())) {
			if (!TextUtils.isEmpty(message.getCardJson())) {
				CardMessageBody cardMessageBody = JSON.parseObject(message.getCardJson(), CardMessageBody.class);
				nameValuePairs.add(new BasicNameValuePair("client_id", cardMessageBody.getClientId()));
				nameValuePairs.add(new BasicNameValuePair("callback_url", cardMessageBody.getCallback_url()));
			}
		} else {
			// The attachment description, such as "uploaded_file:88", is required; without it
			// nothing is sent and no callback runs.
			if (message.getLocalAttach_json() != null && !"".equals(message.getLocalAttach_json())) {
				nameValuePairs.add(new BasicNameValuePair("attached[]", message.getLocalAttach_json()));
			} else {
				return;
			}
		}

		// Users and departments together go to the multi path with both lists.
		if (directToUserIds != null && !"".equals(directToUserIds) && directToDeptIds != null && !"".equals(directToDeptIds)) {
			nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", directToUserIds));
			nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", directToDeptIds));
			config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else if (directToUserIds != null && !"".equals(directToUserIds)) {
			// Several user ids give a multi conversation; one id gives a single chat whose id goes
			// into the path, so "15" opens the single path for 15 while "15,16" goes to the multi
			// path.
			String[] userIdArray = directToUserIds.split(",");
			if (userIdArray.length > 1) {
				nameValuePairs.add(new BasicNameValuePair("direct_to_user_ids", directToUserIds));
				config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
			} else {
				config.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(userIdArray[0])));
			}
		} else if (directToDeptIds != null && !"".equals(directToDeptIds)) {
			// Departments alone also use the multi path.
			nameValuePairs.add(new BasicNameValuePair("direct_to_dept_ids", directToDeptIds));
			config.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
		} else {
			// Without users or departments nothing is sent and no callback runs.
			return;
		}
		nameValuePairs.add(new BasicNameValuePair("local_id", message.getLocal_id()));
		// reply_to_msg_id only for replies
		if (message.getReplyToMsgId() != 0)
			nameValuePairs.add(new BasicNameValuePair("reply_to_msg_id", String.valueOf(message.getReplyToMsgId())));
		config.setFormParams(nameValuePairs);
		
		ResponseCallback mCallBack = new ResponseCallback() {
			@Override
			public void failure(MXError mxError) {
				ConversationService.this.updateMessageSendState(mContext, deliverMsg);
				mCallBack.failure(mxError);
			}

			@Override
			public void success(Object object) {
				JSONObject result = (JSONObject) object;
				// A null reply marks the message and reports success(null); without a signed-in
				// user the method returns without a callback.
				if (result == null) {
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					mCallBack.success(null);
					return;
				}
				UserAccount user = CacheManager.getInstance().getCurrentUser();
				if (user == null)
					return;
				Conversation returnCovnersation = null;
				ConversationMessage returnMessage = null;

				List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();
				MessageParser parser = new MessageParser();
				//check error at first
				if (result.containsKey("code") && result.getIntValue("code") == 10001) {
					// Code 10001 marks an error reply: the message is marked and the parsed
					// MXError, or null, goes to success.
					MXError error = parser.parseError(result);
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					if (error == null) // show fail
						mCallBack.success(null);
					else
						mCallBack.success(error);
					return;
				}
				ConversationCatalog catalog = null;
				// The conversation and its catalog come from the references; a catalog is cached
				// only for ids other than 1 and above 0.
				JSONArray references = (JSONArray) result.get("references");//Conversation's info
				JSONObject reference = null;
				for (Object ref : references) {
					reference = (JSONObject) ref;
					String type = reference.getString("type");
					if ("conversation".equals(type)) {
						returnCovnersation = parser.parseConversation(mContext, reference);
						returnCovnersation.setUnread_messages_count(0);
					} else if ("category".equals(type)) {
						int catalogId = reference.getIntValue("id");
						if (catalogId > 0 && catalogId != 1)
							catalog = parser.parseCatalog(reference);
					}
				}
				if (catalog != null) {
					CacheManager.getInstance().saveCatalog(catalog);
				}
				// Every parsable item becomes a message, but only the first is stored.
				JSONArray items = (JSONArray) result.get("items");// Message's items
				for (Object item : items) {
					ConversationMessage msg = parser.parseMessage((JSONObject) item);
					if (msg != null) {
						messageList.add(msg);
					}
				}

				// A reply without messages marks the local copy and reports success(null).
				if (messageList.isEmpty()) {
					ConversationService.this.updateMessageSendState(mContext, deliverMsg);
					mCallBack.success(null);// show fail
				} else {
					returnMessage = messageList.get(0);
					// The returned message keeps the local paths and, for sent images, videos and
					// forwards, the URLs known locally.
					returnMessage.setLocalThumbnail(deliverMsg.getLocalThumbnail());
					returnMessage.setLocalOriginal(deliverMsg.getLocalOriginal());
					// keep the urls known locally for sent images, videos and forwarded messages
					if (returnMessage.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE) {
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setOpen_preview_url(deliverMsg.getOpen_preview_url());
						if (deliverMsg.getDownload_url() != null && !"".equals(deliverMsg.getDownload_url())) {
							returnMessage.setDownload_url(deliverMsg.getDownload_url());
						}
					}
					if (returnMessage.getMessageMode() == ConversationMessage.Mode.SENDER_VIDEO) {
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setPreview_url(deliverMsg.getPreview_url());
					}
					if (deliverMsg.isForward()) {
						returnMessage.setDownload_url(deliverMsg.getDownload_url());
						returnMessage.setFile_id(deliverMsg.getFile_id());
						returnMessage.setOpen_preview_url(deliverMsg.getOpen_preview_url());
						returnMessage.setThumbnail_url(deliverMsg.getThumbnail_url());
						returnMessage.setPreview_url(deliverMsg.getPreview_url());
					}
					ChatDatabase chatDB = ChatDatabase.getInstance(mContext);
					int successfulSendRow = 0;
					// A local row id updates the existing row; otherwise the message is inserted,
					// and the written row count decides the sequence check.
					if (deliverMsg.getId() != 0) {
						returnMessage.setId(deliverMsg.getId());
						successfulSendRow = chatDB.updateMessage(returnMessage);
					} else {
						successfulSendRow = chatDB.insertMessage(returnMessage, user.getAccount_id(), false);
					}
					// 更新最后一条消息信息
					if (successfulSendRow > 0) {
						int[] lastMessage = MXPreferenceEngine.getInstance(mContext).getConversationLastMessageInfo(user);
						int lastMessageSeq = lastMessage[1];
						MXLog.log("mxdebug", "[ConversationService][createNewConversation] lastMessageSeq = " + lastMessageSeq);
						// The stored last message sequence grows only to a larger value: stored
						// 120 with new 125 saves 125.
						if (returnMessage.getSeq() > lastMessageSeq) {
							MXPreferenceEngine.getInstance(mContext).saveConversationLastMessageInfo(returnMessage.getMessage_id(), returnMessage.getSeq(), user.getAccount_id());
						}
					}
					// The callback receives the conversation from the references, which is null
					// when none was returned.
					mCallBack.success(returnCovnersation);
				}

			}
		};
		mCallBack.setViewCallBack(callback);
		RequestExecutor request = new RequestExecutor(mCallBack);
		request.execute(config);
	}

    /**
     * Deletes a group agency notice by its id.
     */
    public void deleteAgency(long groupAgencyId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CHAT_DELETE_AGENCY);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("groupAgencyId", String.valueOf(groupAgencyId)));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Uploads a file to a conversation, described by its source type and sign.
     */
    public void uploadYozoFileByConversation(int conversationId, String fileSourceType, String fileSign, final ServiceCallback mCallBack) {
        List<BasicNameValuePair> formParams;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.UPLOAD_YOZO_FILE_BY_CONVERSATION);
        formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        formParams.add(new BasicNameValuePair("fileSourceType", fileSourceType));
        formParams.add(new BasicNameValuePair("fileSign", fileSign));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void uploadYozoFileByFolder(String fileSourceType, String fileSign, final ServiceCallback mCallBack) {
        List<BasicNameValuePair> formParams;
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.UPLOAD_YOZO_FILE_BY_FOLDER);
        formParams = new ArrayList<>();
        // The folder id is fixed to "0".
        formParams.add(new BasicNameValuePair("folderId", String.valueOf(0)));
        formParams.add(new BasicNameValuePair("fileSourceType", fileSourceType));
        formParams.add(new BasicNameValuePair("fileSign", fileSign));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    public void copyYozoFile(int conversationId, String fileIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.YOZO_FILE_COPY);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        if (conversationId > 0) {
            formParams.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        // The id text goes out as one fileIds[] value, and conversation_id only for a positive id.
        formParams.add(new BasicNameValuePair("fileIds[]", fileIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Reports that the mobile log upload finished.
     */
    public void reportMobileLogUploadDone(final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.MOBILE_LOG_UPLOAD_DONE);
        requestConfig.setFormParams(null);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                // A reply that is not a JSONObject, null included, is passed on as null.
                mCallBack.success(response instanceof JSONObject ? (JSONObject) response : null);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Creates a multi-user conversation from user and department ids, without a graph or scene.
     */
    public void createConversation(String direct_to_user_ids, String direct_to_dept_ids, final ServiceCallback mCallBack) {
        createMultiConversation(null, direct_to_user_ids, direct_to_dept_ids, null, null, mCallBack);
    }

    public void createMultiConversation(String attachedGraphId, String direct_to_user_ids, String direct_to_dept_ids, String convSceneName, String convSceneTemplateId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        // Both id fields are sent even when one of them is empty or null.
        formParams.add(new BasicNameValuePair("direct_to_user_ids", direct_to_user_ids));
        formParams.add(new BasicNameValuePair("direct_to_dept_ids", direct_to_dept_ids));
        if (!TextUtils.isEmpty(convSceneName)) {
            formParams.add(new BasicNameValuePair("conv_scene_name", convSceneName));
        }
        if (!TextUtils.isEmpty(convSceneTemplateId)) {
            formParams.add(new BasicNameValuePair("conv_scene_template_id", convSceneTemplateId));
        }
        if (attachedGraphId != null) {
            // A graph is attached as "graph:" plus its id; graph 9 gives "graph:9".
            formParams.add(new BasicNameValuePair("attached[]", "graph:" + attachedGraphId));
        }
        requestConfig.applyInterface(MXInterface.CONVERSATION_NEW_MULTI);
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // A null reply reports success(null); without a signed-in user the method returns
                // without a callback.
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                UserAccount loginedUser = CacheManager.getInstance().getCurrentUser();
                if (loginedUser == null) {
                    return;
                }
                List<ConversationMessage> messages = new ArrayList<>();
                MessageParser messageParser = new MessageParser();
                JSONArray references = (JSONArray) jsonObject.get("references");
                List<CachePerson> userList = new ArrayList<>();
                ConversationCatalog catalog = null;
                Conversation conversation = null;
                JSONObject graph = null;
                // References supply the conversation, its graph, a catalog and the people; the
                // graph is attached only when its id matches the conversation's graph id.
                Iterator it = references.iterator();
                while (it.hasNext()) {
                    JSONObject obj = (JSONObject) it.next();
                    String type = obj.getString("type");
                    if ("conversation".equals(type)) {
                        conversation = messageParser.parseConversation(mContext, obj);
                    } else if ("graph".equals(type)) {
                        graph = obj;
                    } else if ("category".equals(type)) {
                        int id = obj.getIntValue("id");
                        if (id > 0 && id != 1) {
                            catalog = messageParser.parseCatalog(obj);
                        }
                    } else if ("user".equals(type)) {
                        userList.add(new CachePerson().parseJson(obj));
                    }
                }
                if (catalog != null) {
                    CacheManager.getInstance().saveCatalog(catalog);
                }
                if (conversation != null && graph != null && conversation.getGraph_id() != null && !"".equals(conversation.getGraph_id()) && conversation.getGraph_id().equals(graph.getString("id"))) {
                    conversation.setGraph_json(graph.toJSONString());
                    conversation.convertGraphInfo();
                }
                JSONArray items = (JSONArray) jsonObject.get("items");
                Iterator itemsIterator = items.iterator();
                while (itemsIterator.hasNext()) {
                    ConversationMessage message = messageParser.parseMessage((JSONObject) itemsIterator.next());
                    // Messages already remembered by RecentMessageCache are skipped so they are
                    // not stored twice.
                    if (message != null && !RecentMessageCache.getInstance().isMessageRemembered(message)) {
                        messages.add(message);
                    }
                }
                // The conversation row is saved only when at least one new message was stored.
                if (!messages.isEmpty()) {
                    ChatDatabase.getInstance(mContext).insertMessages(messages, loginedUser.getAccount_id(), false);
                    if (conversation != null) {
                        ChatDatabase.getInstance(mContext).saveConversation(conversation, true);
                    }
                }
                if (!userList.isEmpty()) {
                    // Cache the referenced people off the main thread
                    ThreadHelper.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < userList.size(); i++) {
                                CachePerson cachePerson = userList.get(i);
                                CacheEngine.getInstance(mContext).savePerson(cachePerson);
                            }
                        }
                    });
                }
                // People are saved on a worker thread after the callback is scheduled, so the
                // callback may run before they are cached.
                mCallBack.success(conversation);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Deletes a conversation on the server and then locally; the callback receives the result of
     * the local deletion.
     */
    public void deleteConversation(final Conversation conversation, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE.insertParam(conversation.getConversation_id()));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(ChatDatabase.getInstance(mContext).deleteConversation(conversation));
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Removes one person from a conversation; both ids go into the path.
     */
    public void deleteConversationPeople(int conversationId, int peopleId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_PEOPLE.insertParam(conversationId, peopleId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Removes one VIP user from a conversation; both ids go into the path.
     */
    public void deleteConversationVip(int conversationId, int peopleId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.DELETE);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_DELETE_VIP.insertParam(conversationId, peopleId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Finds the conversation of an account by ocu id and returns the first item parsed, or null
     * when there is none.
     */
    public void queryConversationByOcu(int ocuId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setFormParams(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_QUERY_BY_OCU.insertParam(ocuId));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                // A null reply returns without calling the callback.
                if (jsonObject == null) {
                    return;
                }
                JSONArray array = (JSONArray) jsonObject.get("items");
                Conversation conversation = null;
                if (array != null && array.size() > 0) {
                    MessageParser messageParser = new MessageParser();
                    conversation = messageParser.parseConversation(mContext, array.getJSONObject(0));
                }
                mCallBack.success(conversation);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads scene templates for a list of template ids with a silent GET.
     */
    public void getSceneTemplates(String tplIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_TEMPLATE);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("tpl_ids", tplIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads plugin details for a list of plugin ids with a silent GET.
     */
    public void getScenePluginInfo(String pluginIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_PLUGIN_INFO);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("plugin_ids", pluginIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads plugin lists for a list of conversation ids with a silent GET.
     */
    public void getScenePluginList(String conversationIds, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_SCENE_PLUGIN_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversation_ids", conversationIds));
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                mCallBack.success(response);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads the agency notices of a conversation since the user joined.
     */
    public void getAgencyList(int conversationId, long myJionTimeStamp, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CHAT_AGENCY_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));
        // A join time of 0 is sent as "0"; any other value gets three zeros appended, so 1234 is
        // sent as "1234000".
        if (myJionTimeStamp == 0) {
            formParams.add(new BasicNameValuePair("joinTime", String.valueOf(myJionTimeStamp)));
        } else {
            // Seconds to milliseconds
            formParams.add(new BasicNameValuePair("joinTime", String.valueOf(myJionTimeStamp).concat("000")));
        }
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject == null) {
                    mCallBack.success(null);
                    return;
                }
                // Success is read from the code field: 200 parses data into ChatUpComing objects,
                // any other code reports failure with an empty MXError.
                int intcode = jsonObject.getIntValue("code");
                if (intcode == 200) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<ChatUpComing> chatUpComings = JSON.parseArray(array.toJSONString(), ChatUpComing.class);
                    mCallBack.success(chatUpComings);
                    return;
                }
                MXError mxError = new MXError();
                mCallBack.failure(mxError);
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads a single chat whose id must be a decimal integer, parsed with Integer.parseInt into
     * the path.
     */
    public void getSingleConversation(String conversationId, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.applyInterface(MXInterface.CONVERSATION_NEW_SINGLE.insertParam(Integer.parseInt(conversationId)));
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                Conversation conversation = null;
                if (jsonObject == null) {
                    mCallBack.success(null);
                } else {
                    conversation = new MessageParser().parseConversation(mContext, jsonObject);
                    // The conversation is returned with unread count 0; a null reply reports
                    // success(null).
                    conversation.setUnread_messages_count(0);
                    mCallBack.success(conversation);
                }
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Loads the robots of a conversation and caches the users they refer to.
     */
    public void getRobotList(int conversationId, final int botType, final ServiceCallback mCallBack) {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.GET);
        requestConfig.setParams(null);
        requestConfig.setUploadFiles(null);
        requestConfig.setSilent(true);
        requestConfig.applyInterface(MXInterface.CONVERSATION_ROBOT_LIST);
        List<BasicNameValuePair> formParams = new ArrayList<>();
        // conversation_id is sent only for a positive id; botType is not sent.
        if (conversationId > 0) {
            formParams.add(new BasicNameValuePair("conversation_id", String.valueOf(conversationId)));
        }
        requestConfig.setFormParams(formParams);
        ResponseCallback respCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object response) {
                // A null reply is reported as failure(null), and a reply without items returns
                // without a callback.
                if (response == null) {
                    mCallBack.failure(null);
                    return;
                }
                JSONObject jsonObject = (JSONObject) response;
                JSONArray array = jsonObject.getJSONArray("items");
                if (array == null) {
                    return;
                }
                List<MXChatRobot> robots = JSON.parseArray(array.toJSONString(), MXChatRobot.class);
                // The robots are reported before the referenced users are cached, so the cache may
                // still be filling when the caller runs.
                mCallBack.success(robots);
                // Cache the referenced users off the main thread
                ThreadHelper.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray references = (JSONArray) jsonObject.get("references");
                        for (int i = 0; i < references.size(); i++) {
                            JSONObject obj = (JSONObject) references.get(i);
                            String type = obj.getString("type");
                            if ("user".equals(type)) {
                                CachePerson person = new CachePerson().parseJson(obj);
                                CacheEngine.getInstance(mContext).savePerson(person);
                            }
                        }
                    }
                });
            }
        };
        respCallback.setViewCallBack(mCallBack);
        new RequestExecutor(respCallback).execute(requestConfig);
    }

    /**
     * Requests a preview URL for a file from a separate preview host.
     */
    public void requestYozoFilePreviewUrl(Context context, String fileIds, final ServiceCallback mCallBack) {
        // The host comes from a string resource and the token from the kit's custom headers; both
        // go into the path, and without headers the token stays "".
        String YozoAddress = ResourceUtils.getStringByName(context, "mx_yozo_host_address");
        HashMap<String, String> map = MXKit.getInstance().getCustomHeaders("");
        String token = "";
        if (map != null) {
            token = map.get("cloud-doc-token");
        }
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setMethod(MXMethod.POST);
        requestConfig.applyInterface(MXInterface.REQUEST_YOZO_FILE_PREVIEW_URL.insertParam(YozoAddress, token));
        // The JSON media type is set, and fileId and mobile "true" are the form values sent.
        requestConfig.setUrl("application/json");
        List<BasicNameValuePair> formParams = new ArrayList<>();
        formParams.add(new BasicNameValuePair("fileId", fileIds));
        formParams.add(new BasicNameValuePair("mobile", "true"));
        requestConfig.setFormParams(formParams);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object o) {
                mCallBack.success(o);
            }
        };
        responseCallback.setViewCallBack(mCallBack);
        new RequestExecutor(responseCallback).execute(requestConfig);
    }

    /**
     * Catches up on the messages missed while signed out (history sync, cards, sticky conversations).
     */
    public void startSync(Context context) {
        // Delegates to MXKit.refreshConversations with no callback and false as its flag.
        MXKit.getInstance().refreshConversations(context, null, false);
    }

    /**
     * The app a service account launches, from the cached account data of the user's network; null
     * when unknown.
     */
    public String getAppIdByOcuId(Context context, int ocuId, int currentUserId) {
        // The account cache is keyed by the user id and the ocu id, both as strings; null is
        // returned when no info is cached.
        ConversationOcuInfo ocuInfo = CacheManager.getInstance().getOcu(String.valueOf(currentUserId), String.valueOf(ocuId));
        return ocuInfo == null ? null : ocuInfo.getLaunch_app_id();
    }

}
