package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.TaskDebouncer;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageCache;

/**
 * Singleton that turns local reads into read receipts. Message ids are queued in messageMarkMap,
 * stored as markers in the database, and posted to the server by a throttled task. They are
 * dropped once the server confirms them. It also reconciles local unread state with the server's
 * unread list.
 */
public class MessageReadMarker {

    /**
     * One lock guards both singleton creation and every synchronized access to messageMarkMap.
     */
    private static Object lock = new Object();

    private static MessageReadMarker instance;

    /**
     * Pending receipts, keyed by message id. A key that is already present makes a second markRead
     * for the same message return early, so it is queued only once.
     */
    private HashMap<Integer, ConversationMessage> messageMarkMap = new HashMap<Integer, ConversationMessage>();

    private HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoMap = new HashMap<Integer, List<ConversationMessageReadInfo>>();

    /**
     * Every doMarkRead call submits its task through this one shared instance.
     */
    TaskDebouncer throttler = new TaskDebouncer(1, 1000, 2000, true);

    public static MessageReadMarker getInstance() {
        synchronized (lock) {
            if(instance == null) {
                instance = new MessageReadMarker();
            }
        }
        return instance;
    }

    /**
     * Runs on the global thread pool. serverIds are the ids the server still reports as unread.
     * Each local unread message at or above fromMessageId (any id when it is -1) that is missing
     * from serverIds is marked read in memory and in the database.
     */
    private void markLocalMessage(final Context context, final List<Integer> serverIds, final int fromMessageId, final List<ConversationMessage> localUnread) {

        MXLog.log("mxdebug", "[MessageReadMarker][markLocalMessage](Slow) mark local message start {} ", KitCommonUtils.getThreadName());
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                // An empty server list means every message in the range has been read.
                if(serverIds == null) {
                    MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] server ids is null");
                    return;
                }

                MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage]from server id: "+ ListLogFormatter.format(serverIds));

                UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

                if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                    return;
                }

                if (localUnread == null || localUnread.isEmpty()) {
                    MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] local unread result is empty");
                    return;
                }

                MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] local unread msg result size: "+ localUnread.size());

                //build ids of local messages the server no longer reports as unread
                List<Integer> notReadLocalIds = new ArrayList<Integer>();
                // Example: fromMessageId 100, serverIds [105], local unread 98, 100, 105. Then 98
                // is skipped, 100 is marked read and 105 stays unread.
                for(ConversationMessage msg : localUnread) {

                    MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] local msg id:"+msg.getMessage_id());

                    //小于server from_message_id的ids直接忽略，不做局部的读取状态修改
                    if(fromMessageId == -1 || (msg.getMessage_id() >= fromMessageId)) {

                        if (!serverIds.contains(msg.getMessage_id())) {
                            // This mutates the objects in the caller's unreadList, so in-memory
                            // copies reflect the change without a reload.
                            msg.setUnread(false);
                            notReadLocalIds.add(msg.getMessage_id());

                            MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] need update local id:"+msg.getMessage_id());
                        }
                    } else {
                        MXLog.log("mxmessage", "[MessageReadMarker][markLocalMessage] message is smaller than server from_message_id and ignore {} ",msg.getMessage_id());
                    }
                }

                if (!notReadLocalIds.isEmpty()) {
                    ChatDatabase.getInstance(context).markMessagesReadFailures(notReadLocalIds);
                    context.sendBroadcast(new Intent("com.welbefen.action.message.refresh"), MXKit.getInstance().getAppSignaturePermission());

                    // Each id is looked up again under the account id. Only secret-chat messages
                    // get a mark-read time, stamped with the current wall-clock time.
                    for (int id : notReadLocalIds) {
                        ConversationMessage cmsg = ChatDatabase.getInstance(context).queryMessageById(String.valueOf(id), currentUser.getAccount_id());
                        if (cmsg != null && cmsg.isSecretChat()) {
                            ChatDatabase.getInstance(context).updateMarkReadTime(cmsg.getMessage_id(), System.currentTimeMillis(), currentUser.getAccount_id());
                        }
                    }
                }

                MXPreferenceEngine preferenceEngine = MXPreferenceEngine.getInstance(context);
                // The first id in the server's order, when one is still unread.
                if (!serverIds.isEmpty()) {
                    preferenceEngine.saveLastUnreadMessageID(currentUser.getAccount_id(), serverIds.get(0));
                }

                MXLog.log("mxdebug", "[MessageReadMarker][markLocalMessage](Slow) mark local message end {} ", KitCommonUtils.getThreadName());
            }
        });


    }

    /**
     * Swaps in a new map holding only the current identity id, mapped to null. Entries for other
     * identities are dropped, and readers of getMessageReadInfoMap must cope with a null list.
     */
    public void clearMessageReadReceipt() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoListHashMap = new HashMap<Integer, List<ConversationMessageReadInfo>>();
        messageReadInfoListHashMap.put(currentUser.getCurrentIdentity().getId(), null);
        MessageReadMarker.getInstance().setMessageReadInfoMap(messageReadInfoListHashMap);
    }

    /**
     * onDestory bypasses the enabled and secret checks, but the unread, own-message and
     * already-queued checks still apply. blockMarkRead is true, so a receipt is posted even when
     * no markers remain.
     */
    public void destroySyncAfterMarkRead(Context context, ConversationMessage message,
                                          String conversation_id,
                                          boolean readAllConversation, boolean onDestory,
                                          boolean isSecretMsg) {

        if (!isMessageNeedMarkRead(readAllConversation, isSecretMsg) && !onDestory) {
            return;
        }

        if (!message.isUnread()) {
            return;
        }

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        // Messages sent by the current identity never get a receipt.
        if (message.getSender_id() == currentUser.getCurrentIdentity().getId()) {
            return;
        }

        // Check-and-put under the lock, so concurrent callers queue a message once and do not
        // resubmit it.
        synchronized (lock) {

            if (messageMarkMap.containsKey(message.getMessage_id())) {
                return;
            }

            messageMarkMap.put(message.getMessage_id(), message);
        }

        doMarkRead(context, onDestory, conversation_id, true);
    }

    /**
     * Snapshots the pending ids, stores them as markers for the current identity, then posts every
     * stored marker as one comma-joined string. This includes markers left by earlier unconfirmed
     * posts. Any exception is printed and swallowed inside the task.
     */
    public void doMarkRead(final Context context, final boolean onDestory, final String conversation_id, final boolean blockMarkRead) {
        MessageMarkThrottleTask task = new MessageMarkThrottleTask("notify", context) {
            @Override
            public void run() {
                try {

                    List<Integer> messsageIds = new ArrayList<Integer>();

                    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        return;
                    }

                    synchronized (lock) {
                        // Keys are copied while holding the lock, so the database insert and
                        // network call below run without it.
                        Iterator iter = messageMarkMap.entrySet().iterator();

                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            messsageIds.add((Integer) entry.getKey());

                        }
                    }

                    if (!messsageIds.isEmpty()) {
                        ChatDatabase.getInstance(context).insertReadMarkers(currentUser.getCurrentIdentity().getId(), messsageIds);
                    }

                    // Reads back from the database so markers stored by earlier runs are sent
                    // together with the new ones.
                    messsageIds = ChatDatabase.getInstance(context).queryMessageMarkerIds(currentUser.getCurrentIdentity().getId());

                    // with blockMarkRead the receipt is posted even when no ids are pending
                    if ((messsageIds == null || messsageIds.isEmpty()) && !blockMarkRead) {
                        return;
                    }

                    setMarkList(messsageIds);

                    // Example: ids [12, 15, 20] give "12,15,20". The trailing comma is removed,
                    // and an empty list gives "".
                    StringBuffer msgRefs = new StringBuffer();
                    for (int id : messsageIds) {
                        msgRefs.append(id + ",");
                    }

                    if (msgRefs.length() > 0) {
                        msgRefs = msgRefs.deleteCharAt(msgRefs.length() - 1);
                    }
                    MXLog.i("MessageReadMarker", "[doMarkRead]ids:" + msgRefs.toString());

                    ConversationService conversationService = new ConversationService();
                    conversationService.postMessageReceipt(msgRefs.toString(), conversation_id, blockMarkRead, onDestory, new ServiceCallback(context) {
                        @Override
                        public void failure(MXError error) {

                            MXLog.i("MessageReadMarker", "[doMarkRead][failure]!!");
                            // Only the in-memory set is emptied, so those messages can be queued
                            // again. Their database markers stay and are sent with the next post.
                            messageMarkMap.clear();


                        }

                        @Override
                        public void success(final Object data) {
                            MXLog.i("MessageReadMarker", "[doMarkRead][success]");


                            synchronized (lock) {

                                // data is the list of ids the server confirmed. Only these leave
                                // the map and the marker table; others stay pending.
                                List<Integer> messsageIds = (List<Integer>) data;
                                if (messsageIds == null || messsageIds.isEmpty()) {
                                    return;

                                }

                                for (int id : messsageIds) {

                                    messageMarkMap.remove(id);
                                }

                                UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

                                if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                                    return;
                                }
                                ChatDatabase.getInstance(context).deleteMessageMarkers(currentUser.getCurrentIdentity().getId(),messsageIds);

                                MXLog.log("mxmessage", "[MessageReadMarker] doMarkRead messageIDs is "+ListLogFormatter.format(messsageIds));

                                ChatDatabase.getInstance(context).markMessagesReadFailures(messsageIds);

                                // The first message found supplies the conversation id. All
                                // confirmed ids are marked read in that conversation's cache, and
                                // exactly one refresh broadcast is sent.
                                for (int id : messsageIds) {
                                    ConversationMessage message = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(id), currentUser.getCurrentIdentity().getId());
                                    if (message == null) {
                                        continue;
                                    }
                                    MessageCache.getInstance().markMessagesRead(context, message.getConversation_id(), messsageIds);
                                    Intent intent = new Intent("com.welbefen.action.message.refresh");
                                    intent.putExtra("updateUnreadStatus", true);
                                    // Only receivers holding the app signature permission get this
                                    // broadcast.
                                    context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
                                    break;
                                }
                            }

                            super.success(data);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        };
        throttler.submit(task);


    }


    public HashMap<Integer, List<ConversationMessageReadInfo>> getMessageReadInfoMap() {
        return messageReadInfoMap;
    }

    /**
     * Preferences are keyed by account id and network id joined as strings, e.g. account 12 and
     * network 3 give "123". Returns false when there is no user, identity or preferences entry.
     */
    public boolean isMessageMarkReadEnable() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return false;
        }
        String key = String.valueOf(currentUser.getAccount_id()) + String.valueOf(currentUser.getCurrentIdentity().getNetwork_id());
        WBNetWorkPreferences networkPreferences = CacheManager.getInstance().getNetworkPreferences().get(key);

        if (networkPreferences == null) {
            return false;
        }
        return networkPreferences.isMessageReceiptEnable();
    }

    /**
     * True only when receipts are enabled for the current network and the message is not a
     * secret-chat message.
     */
    public boolean isMessageNeedMarkRead(boolean readAllConversation, boolean isSecretMsg) {
        // 功能没开启不标注已读
        if (!isMessageMarkReadEnable()) {
            return false;
        }

        // 密聊消息不标注已读
        return !isSecretMsg;
    }

    /**
     * Loads the message by id and marks it read.
     */
    public void markRead(Context context, final int messageId, boolean readAllConversation,
                         boolean readNotifyMessage, boolean isSecretMsg) {


        // Checked here as well so a skipped mark costs no database lookup.
        if (!isMessageNeedMarkRead(readAllConversation, isSecretMsg) && !readNotifyMessage) {
            return;
        }

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        ConversationMessage message = ChatDatabase.getInstance(context)
                .getMessageByMessageId(String.valueOf(messageId), currentUser.getCurrentIdentity().getId());
        markRead(context, message, readAllConversation, readNotifyMessage, isSecretMsg);


    }

    /**
     * readNotifyMessage bypasses the enabled and secret checks and is passed on as onDestory.
     * blockMarkRead is false and the conversation id is null, so nothing is posted when no markers
     * are stored.
     */
    public void markRead(final Context context, final ConversationMessage message, boolean readAllConversation,
                         boolean readNotifyMessage, boolean isSecretMsg) {


        if (!isMessageNeedMarkRead(readAllConversation, isSecretMsg) && !readNotifyMessage) {
            return;
        }

        if (!message.isUnread()) {
            return;
        }

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }

        if (message.getSender_id() == currentUser.getCurrentIdentity().getId()) {
            return;
        }

        synchronized (lock) {
            if (messageMarkMap.containsKey(message.getMessage_id())) {
                return;
            }
            messageMarkMap.put(message.getMessage_id(), message);
        }

        doMarkRead(context, readNotifyMessage, null, false);
    }

    public void pullUnread(final Context context) {

        // sends the local unread range to the server and applies the server's unread ids locally

        MXLog.log("mxdebug", "[MessageReadMarker][pullUnread](Slow) pull unread start {} ", KitCommonUtils.getThreadName());

        // Returns before any database read when receipts are disabled.
        if(!isMessageMarkReadEnable()) {
            //messagereceipt not enable and return
            return;
        }

        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return ;
        }

        List<ConversationMessage> unreadList = ChatDatabase.getInstance(context).getUnreadMessages(currentUser.getCurrentIdentity().getId(),800);

        if(unreadList == null || unreadList.isEmpty()) {
            return;
        }

        // ts comes from the last element and te from the first, so which bound is lower depends on
        // the order getUnreadMessages returns.
        ConversationMessage lastMsg = unreadList.get(unreadList.size() - 1);
        ConversationMessage firstMsg = unreadList.get(0);

        int ts = lastMsg != null ? lastMsg.getMessage_id() : -999;

        int te = firstMsg != null ? firstMsg.getMessage_id() : -999;

        ConversationService conversationService = new ConversationService();

        MXLog.log("mxdebug", "[MessageReadMarker][pullUnread](Slow) pull unread sync to server start {} ", KitCommonUtils.getThreadName());
        conversationService.pullUnreadMessages(ts, te, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                MXLog.i("MessageReadMarker", "[doMarkRead][failure]!!");
                super.failure(error);
            }

            @Override
            public void success(Object data) {

                MXLog.log("mxdebug", "[MessageReadMarker][pullUnread](Slow) pull unread sync to server end {} ", KitCommonUtils.getThreadName());

                JSONObject result = (JSONObject)data;

                // Without from_message_id the value stays -1, and markLocalMessage then considers
                // every local unread message.
                int fromMessageId = -1;

                if(result.containsKey("from_message_id")) {
                    fromMessageId = result.getIntValue("from_message_id");
                }

                MXLog.log("mxdebug", "[MessageReadMarker][pullUnread](Slow) server fromMessageId is {}",fromMessageId);

                JSONArray unread = result.getJSONArray("unread");

                // markLocalMessage compares these elements with contains() against Integer message
                // ids, so matches depend on the parsed elements being Integers.
                List serverReadIds = new ArrayList<Integer>();

                for(Object id : unread) {
                    serverReadIds.add(id);
                }

                // Hands off to the global thread pool, so this callback returns right away.
                markLocalMessage(context,serverReadIds,fromMessageId, unreadList);

                super.success(data);
            }
        });
    }

    /**
     * Replaces the reference only; callers still holding the previous map from
     * getMessageReadInfoMap keep seeing its entries.
     */
    public void setMessageReadInfoMap(HashMap<Integer, List<ConversationMessageReadInfo>> messageReadInfoMap) {
        this.messageReadInfoMap = messageReadInfoMap;
    }
}
