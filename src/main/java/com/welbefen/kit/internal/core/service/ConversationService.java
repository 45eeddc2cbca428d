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
import unnamed.AccountManager;
import unnamed.PersonCacheManager;
import unnamed.CacheEngine;
import unnamed.AttachmentItem;
import unnamed.ChatDatabase;
import unnamed.MessageParser;
import unnamed.ResponseCallback;
import unnamed.RequestExecutor;

public class ConversationService {

    private List<AttachmentItem> entries;

    private ConversationOCUOwner copyOwner(ConversationOCUOwner ocuOwner) {
        ConversationOCUOwner copyOwner = new ConversationOCUOwner();
        // The copy always gets role code 3, whatever the source role is, and takes the avatar from
        // the DB form of the URL.
        copyOwner.setRole_code(3);
        copyOwner.setPublic_person_id(ocuOwner.getPublic_person_id());
        copyOwner.setAvatar_url(ocuOwner.getAvatar_urlForDB());
        copyOwner.setPerson_name(ocuOwner.getPerson_name());
        copyOwner.setOcuID(ocuOwner.getOcuID());
        copyOwner.setOcuType(ocuOwner.getOcuType());

        return copyOwner;
    }

    private void markVoiceMessagesNew(List<ConversationMessage> messages) {
        for (ConversationMessage message : messages) {
            // Only received voice messages are flagged, and the flag is stored as the string
            // "true".
            if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE) {
                message.setNew_flag("true");
            }
        }
    }

    private ConversationMessage findLatestMessage(int conversationId, List<ConversationMessage> messages) {
        ConversationMessage latestMessage = null;
        for (ConversationMessage message : messages) {
            // The first message in the list seeds the result whatever its conversation id, and
            // later messages replace it only when they belong to conversationId and have a higher
            // message id. An empty list gives null.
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

    private boolean isMentioned(ConversationMessage message) {
        UserAccount user = AccountManager.getInstance().getCurrentAccount();
        // Without a current account the answer is always false.
        if (user == null) {
            return false;
        }
        boolean isMentioned = false;
        // Messages sent by the current user never count as mentions, and only text and notice
        // messages are searched.
        if (message != null && message.getSender_id() != message.getCurrent_user_id()) {
            if ("text_message".equals(message.getMessage_type()) || "notice_message".equals(message.getMessage_type())) {

                String bodyText = message.getBody_text();
                if (bodyText != null && !"".equals(bodyText)) {
                    // Any occurrence of "@" followed by the identity name counts, anywhere in the
                    // body text.
                    int currentUserNameParser = bodyText.indexOf("@" + user.getCurrentIdentity().getName());
                    isMentioned = currentUserNameParser != -1;
                }
            }
        }
        return isMentioned;
    }

    private void handleDeletedInterlocutor(final Context mContext, MXError error, final int conversationId, final int currentUserId) {
        // Acts only on a 400 error whose message matches this exact server text. The interlocutor
        // ids are then dropped from the person cache, but only when they are a single run of
        // digits, so group id lists that contain commas are left alone.
        if (error != null && error.getErrorCode() == 400) {
            if ("对方已被删除".equals(error.getMessage())) {
                ChatDatabase db = ChatDatabase.getInstance(mContext);
                Conversation conversation = db.getConversation(conversationId, currentUserId);
                if (conversation != null) {
                    String userIds = conversation.getInterlocutor_user_ids();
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
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MXLog.log("mxdebug", "[ConversationService][handleStickyConversations](Slow) do top conversation start {} ", KitCommonUtils.getThreadName());
                UserAccount user = AccountManager.getInstance().getCurrentAccount();
                // Without a current identity there is no user id to key the stored version on, so
                // the sync is skipped.
                if (user == null || user.getCurrentIdentity() == null) {
                    return;
                }
                int userId = user.getCurrentIdentity().getId();
                MXPreferenceEngine preferences = MXPreferenceEngine.getInstance(context);
                String version = preferences.readPreferenceValue("last_sync_version_" + userId);
                // An older stored version than the server's, or no stored version at all, lets the
                // sync go ahead. Equal versions are processed again.
                if (!TextUtils.isEmpty(version)) {
                    long lastVersion = Long.parseLong(version);
                    if (lastVersion > serverVersion) {
                        return;
                    }
                }
                ChatDatabase db = ChatDatabase.getInstance(context);
                List<Conversation> conversations = db.queryConversations(userId);
                // Every local conversation of the user is rewritten before the server list is
                // applied, so this loop runs even when the server list is empty.
                for (Conversation conversation : conversations) {
                    conversation.setTop_at("true");
                    db.updateConversation(conversation);
                }
                // With an empty server list the view is refreshed, but the version is not stored.
                if (sticky_conversation.size() == 0) {
                    sendRefreshBroadcast(context);
                    return;
                }
                String[] conversationIds = new String[sticky_conversation.size()];
                for (int i = 0; i < sticky_conversation.size(); i++) {
                    conversationIds[i] = sticky_conversation.getString(i);
                }

                List<Conversation> localSticky = db.queryConversationsByIds(conversationIds, userId);//已经存在本地的json中的置顶会话
                // None of the server ids exist locally, so all of them are fetched from the
                // server. The version is stored only once that fetch succeeds.
                if (localSticky == null || localSticky.size() == 0) {
                    StringBuilder missedIds = new StringBuilder();
                    // Joins the ids with commas and no trailing comma, e.g. ["1","2","3"] becomes
                    // "1,2,3".
                    for (int i = 0; i < conversationIds.length; i++) {
                        missedIds.append(conversationIds[i]);
                        if (i != conversationIds.length - 1) {
                            missedIds.append(",");
                        }
                    }
                    fetchTopConversations(context, serverVersion, userId, missedIds.toString());
                    return;
                } else {
                    List<Integer> rightConversationIds = new ArrayList<>();
                    for (Conversation localStickyItem : localSticky) {
                        rightConversationIds.add(localStickyItem.getConversation_id());
                        localStickyItem.setTop_at(null);
                        db.updateConversation(localStickyItem);
                    }
                    // Ids already stored locally are dropped from the server list, so only the
                    // missing ones are fetched. If nothing was removed, or nothing is left, the
                    // sync is complete and the version is stored now.
                    if (sticky_conversation.removeAll(rightConversationIds)) {
                        if (sticky_conversation.size() != 0) {
                            StringBuilder missedIds = new StringBuilder();
                            // Same joining rule as above: the comma is skipped after the last
                            // element.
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

    private static void sendRefreshBroadcast(final Context context) {
        if (context != null) {
            // The broadcast is posted to the main thread and sent with the app signature
            // permission, so only receivers holding that permission get it. Without a context or
            // main looper nothing is sent.
            if (context.getMainLooper() != null) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Intent intent = new Intent("com.welbefen.action.conversationList.refresh");
                        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                    }
                });
            }
        }
    }

    private static void fetchTopConversations(final Context context, final long serverVersion,
                                              final int userId, String missedIds) {
        getSpConversationsByIds(context, missedIds, new ServiceCallback(context) {

            @Override
            public void failure(MXError error) {
            }

            @Override
            public void success(final Object result) {

                // The response is parsed and saved off the callback thread. The version is stored
                // and the refresh is sent only after every conversation has been saved.
                ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray items = ((JSONObject) result).getJSONArray("items");
                        // A missing or empty item list goes to the empty failure handler, so
                        // nothing is stored and no refresh is sent.
                        if (items == null || items.size() == 0) {
                            failure(null);
                            return;
                        }
                        MessageParser parser = new MessageParser();

                        for (int i = 0, size = items.size(); i < size; i++) {
                            JSONObject obj = items.getJSONObject(i);
                            Conversation c = parser.parseConversation(context, obj);
                            // Fetched conversations are saved as sticky, with their last message
                            // text cleared.
                            c.setTop_at("true");
                            c.setLast_msg_text(null);
                            ChatDatabase db = ChatDatabase.getInstance(context);
                            db.saveConversation(c);
                        }

                        MXPreferenceEngine preferences = MXPreferenceEngine.getInstance(context);
                        preferences.savePreferenceValue("last_sync_version_" + userId, Long.toString(serverVersion));

                        sendRefreshBroadcast(context);
                    }
                });
            }
        });
    }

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
                // A null result or an MXError result is reported as a failure, so callers only get
                // success with a real payload.
                if (result != null && !(result instanceof MXError)) {
                    mCallBack.success(result);
                } else {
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

    public static void initStickyConversations(List<Conversation> conversations, ServiceCallback callback) {
        // An empty or null list returns at once, and the callback is never called.
        if (conversations == null || conversations.size() == 0) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        // Builds "id1,id2,..." with no trailing comma and puts it into the request path.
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

    public static void getCorporateChats(int version, ServiceCallback callback) {
        searchCorporateChats(version, null, callback);
    }

    public static void searchCorporateChats(int version, String query, ServiceCallback callback) {

        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.GET;
        config.setMethod(method);
        MXInterface inf = MXInterface.CORPORATE_CHAT;
        inf = inf.insertParam(version);
        config.applyInterface(inf);
        // The q form parameter is added only for a non-empty query. Without it, the request is the
        // plain versioned list that getCorporateChats uses.
        if (!TextUtils.isEmpty(query)) {
            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("q", query));
            config.setFormParams(formParams);
        }

        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void success(Object result) {
                // Only a JSONArray result is parsed into CorporateChat beans. Any other result
                // becomes failure(null).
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
                // A null result is passed to success as null, not reported as a failure.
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

    private static String joinUserIds(int start_index, int end_index, List<String> unknowPersons) {
        StringBuilder sb = new StringBuilder();
        // Joins indexes from start_index up to, but not including, end_index, with commas only
        // between ids.
        for (int i = start_index; i < end_index; i++) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(unknowPersons.get(i));

        }
        MXLog.log("mxdebug", "[ConversationService][getUserIds](getPerInChat) query userId: " + sb.toString());
        return sb.toString();
    }

    public static void syncCachePerson(final Context context, final Conversation c, String oldUserIds,
                                       final boolean quicklySwitchFlag, final MXReqBatchCallback batchCallback) {
        try {
            if (!quicklySwitchFlag) {
                return;
            }
            String serverUserIds = null;
            // Ids come from the conversation when one is given, and from oldUserIds otherwise.
            if (c != null) {
                serverUserIds = c.getInterlocutor_user_ids();
            } else if (oldUserIds != null) {
                serverUserIds = oldUserIds;
            }
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) server userIds: " + serverUserIds);
            MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) old userIds: " + oldUserIds);
            Set<String> serverUserIdSet = new HashSet<>();
            for (StringTokenizer st = new StringTokenizer(serverUserIds, ","); st
                    .hasMoreTokens(); ) {
                String userId = st.nextToken();
                CachePerson person = PersonCacheManager.getInstance().getCachedPerson(context, userId);
                // Ids whose person is already cached are never requested again.
                if (person != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) already exist user id: " + person.getPersonID());
                    continue;
                }
                serverUserIdSet.add(userId);
            }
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
                // Old ids that are already cached are taken out of the request set as well.
                serverUserIdSet.removeAll(localUserIdSet);
            }
            if (serverUserIdSet.size() == 0) {
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) difference set empty and return!");
                return;
            }

            // user ids are requested in batches of at most MAX_SIZE
            final int MAX_SIZE = 200;
            int limit = 0;
            if (serverUserIdSet.size() > MAX_SIZE) {
                limit = serverUserIdSet.size() / MAX_SIZE;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) limit {} ", limit);
            }
            if (serverUserIdSet.size() % MAX_SIZE != 0) {
                ++limit;
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) finally limit {} ", limit);
            }

            List<String> unknowPersons = new ArrayList<String>(serverUserIdSet);
            int start_index = 0;
            int end_index = 0;
            for (int k = 0; k < limit; k++) {
                if (c != null) {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", c.getConversation_id());
                } else {
                    MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) pull from server start... {} ", "conversation is empty");
                }
                // The end index is capped at the list size so the last batch can be shorter than
                // MAX_SIZE; each batch starts where the previous one ended.
                end_index = unknowPersons.size() > (MAX_SIZE * (k + 1)) ? (MAX_SIZE * (k + 1)) : unknowPersons.size();
                MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) start index {} and end index {} ",
                        start_index, end_index);
                getMembersByUserIds(joinUserIds(start_index, end_index, unknowPersons), new ServiceCallback(context) {
                    @Override
                    public void success(Object result) {
                        JSONArray persons = (JSONArray) result;
                        if (persons == null || persons.size() == 0) {
                            return;
                        }
                        MXLog.log("mxdebug", "[ConversationService][syncCachePerson](getPerInChat) response obj: " + result.toString());
                        // Persons are saved on a worker thread, so they may not be in the cache
                        // yet when onSuccess below runs.
                        ThreadHelper.runOnWorker(() -> {
                            for (int i = 0; i < persons.size(); i++) {
                                JSONObject perBeanJson = persons.getJSONObject(i);
                                CachePerson perBean = new CachePerson().parseJson(perBeanJson);
                                CacheEngine.getInstance(mContext).savePerson(perBean);
                            }
                        });
                        // The batch callback fires only when no conversation was given, and once
                        // for each batch that returns a non-empty list. An empty or null batch
                        // reports nothing.
                        if (batchCallback != null && c == null) {
                            batchCallback.onSuccess();
                        }

                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });
                start_index = end_index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteUsers(int conversationId, String userJson, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.DELETE;
        config.setMethod(method);
        // The user JSON is inserted into the request path together with the conversation id, and
        // the request carries no body.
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

    public void getSceneSingleTplConfig(int retryTimes, ServiceCallback callback) {
        RequestConfig config = new RequestConfig();
        MXMethod method = MXMethod.GET;
        config.setMethod(method);
        config.setParams(null);
        config.setUploadFiles(null);
        config.setSilent(true);
        // retryTimes is passed through as the request's retry count, and the request is silent.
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

    private void markSeen(Map<Integer, ConversationMessage> unSeenMessages,
                          Map<Integer, Integer> messagesIndex, ServiceCallback callback) {
        // Nothing is sent when there are no unseen messages, and the callback is not called in
        // that case.
        if (!(unSeenMessages == null || unSeenMessages.isEmpty())) {
            RequestConfig config = new RequestConfig();
            config.setMethod(MXMethod.POST);
            List<BasicNameValuePair> formParams = new ArrayList<>();
            JSONArray data = new JSONArray();
            for (Map.Entry<Integer, ConversationMessage> ms : unSeenMessages.entrySet()) {
                JSONObject obj = new JSONObject();
                obj.put("conversation_id", ms.getKey());
                obj.put("message_id", ms.getValue().getMessage_id());
                // The user id is looked up by message id and is null when the index has no entry
                // for that message.
                obj.put("user_id", messagesIndex.get(ms.getValue().getMessage_id()));
                data.add(obj);
            }
            formParams.add(new BasicNameValuePair("data", data.toJSONString()));
            config.setParams(null);
            config.setUploadFiles(null);
            config.setFormParams(formParams);
            MXInterface inf = MXInterface.CONVERSATION_MARK_SEEN;
            config.applyInterface(inf);
            // The caller's callback is handed straight to the executor, without the wrapper used
            // by the other requests.
            RequestExecutor requestExcutor = new RequestExecutor(callback);
            requestExcutor.execute(config);
        }
    }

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
                // A result that is not a JSONObject reaches neither callback. The sticky sync runs
                // in the background and is not finished when success is reported.
                if (result instanceof JSONObject) {
                    JSONObject stickyConversations = ((JSONObject) result)
                            .getJSONObject("sticky_conversation");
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

}
