/*
 * Does the catch-up work of a push task queued on MXNetPipeWork. With a current user and identity
 * it starts the history and card message syncs from the stored last message id and sequence,
 * handles sticky conversations, stores CONNECTING, starts the MQTT service and polls the stored
 * status. When the wait ends, on one of the LOST statuses or after STOP_WAIT_TIMEOUT, it clears
 * MqttPushStarter's running flag so the next launch can pass.
 */
package com.welbefen.kit.internal.core;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;

public class SyncPushRunnable implements Runnable {

    /**
     * Start time of the connection wait, set right after startMqttService.
     */
    private long lastSyncTime = 0l;


    @Override public void run() {
        try {
            UserAccount currentUser =
                CacheManager.getInstance().getCurrentUser();
            // This early return skips the reset of MqttPushStarter's running flag, so another
            // launch gets through only after PUSH_TASK_TIMEOUT.
            if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                MXLog.log("mxmqttprocess", "MXSyncPushRunnable  UserAccount is NULL");
                return;
            }

            MXLog.log("mxmqttprocess", "MXSyncPushRunnable  create sync conversation history message Thread");
            // Index 0 holds the last message id and index 1 the last sequence; syncHistoryMessage
            // takes them in the opposite order, sequence first.
            int[] lastMessageInfos = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getConversationLastMessageInfo(currentUser);
            int lastMessageId = lastMessageInfos[0];
            int lastSeq = lastMessageInfos[1];

            MXLog.log("mxmqttprocess",
                "ConversationHistoryMessageSyncRunnable  start execute sync conversation lastMessageID = " + lastMessageId
                    + " , lastSeq = " + lastSeq);
            MXLog.log("mxmqttprocess",
                "ConversationHistoryMessageSyncRunnable  start execute sync conversation history message ");
            ChatController.getInstance().syncHistoryMessage(lastSeq, lastMessageId,
                ContextProvider.getContext(), new ServiceCallback(
                    ContextProvider.getContext()) {
                    @Override public void failure(MXError error) {
                        super.failure(error);

                        MXLog.log("mxmqttprocess",
                            "ConversationHistoryMessageSyncRunnable  execute sync conversation history message error {}",
                            error);
                    }

                    @Override public void success(Object object) {
                        super.success(object);
                        MXLog.log("mxmqttprocess",
                            "ConversationHistoryMessageSyncRunnable  execute sync conversation history message success");
                    }
                }, true, true);

            ChatController.getInstance().syncHistoryCardMessage(
                ContextProvider.getContext(), new ServiceCallback(
                    ContextProvider.getContext()) {
                    // Unlike the history-sync callback, this override does not call super.failure,
                    // so a card-sync failure only logs.
                    @Override public void failure(MXError error) {
                        MXLog.log("mxmqttprocess",
                            "ConversationHistoryMessageSyncRunnable  execute syncHistoryCardMessage error {}",
                            error);
                    }

                    @Override public void success(Object object) {
                        super.success(object);
                        MXLog.log("mxmqttprocess",
                            "ConversationHistoryMessageSyncRunnable  execute syncHistoryCardMessage success!");
                    }
                }, true);

            ChatController.getInstance().handleStickyConversations(ContextProvider.getContext(), currentUser.getCurrentIdentity().getId());

            MXLog.log("mxmqttprocess", "MXSyncPushRunnable start Mqtt connection");
            // CONNECTING is stored before the service starts, so a LOST status left by an earlier
            // connection cannot end the wait below at once.
            MXPreferenceEngine.getInstance(ContextProvider.getContext()).saveMqttConnectStatus(Constant.MenuIds.CONNECTING);
            PushConnectService.startMqttService(ContextProvider.getContext());
            lastSyncTime = System.currentTimeMillis();
            int status = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
            // Polls every 200 ms until LOST, LOST_FAILURE or LOST_SUCCESS is stored or
            // STOP_WAIT_TIMEOUT passes; a status stuck at CONNECTING ends after about 300 polls
            // (60000 / 200). An interrupt is only logged and polling continues.
            while (status != Constant.MenuIds.LOST && status != Constant.MenuIds.LOST_FAILURE && status !=Constant.MenuIds.LOST_SUCCESS) {

                if(System.currentTimeMillis() - lastSyncTime > MqttPushStarter.STOP_WAIT_TIMEOUT){
                    break;
                }
                try{
                  Thread.sleep(200L);
                } catch (InterruptedException e) {
                    MXLog.log("mxmqttprocess", "[MXSyncPushRunnable] sleep error {} ", e);
                }
                status = MXPreferenceEngine.getInstance(ContextProvider.getContext()).getMqttConnectStatus();
            }
            MXLog.log("mxmqttprocess", "!!!!!  MXSyncPushRunnable change psuh Task is complete, and Mqtt Status is {}", status);
            // Reached after either loop exit, whatever status was read last.
            MqttPushStarter.getInstance().setPushTaskRunning(false);
        } catch (Exception e) {
            MXLog.log("mxmqttprocess", "[MXSyncPushRunnable] thread run error {} ", e);
        }
    }
}
