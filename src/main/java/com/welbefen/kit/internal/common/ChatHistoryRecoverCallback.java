/*
 * Handles the result of an MQTT action for MXChatHistoryRecoverActivity: success starts recovery
 * at once, while failure first forces a disconnect through MqttClientManager, then starts recovery
 * if that succeeds or shows the failure on the main thread if it also fails.
 */
package com.welbefen.kit.internal.common;

import com.welbefen.kit.helper.ThreadHelper;

import unnamed.MqttClientManager;

class ChatHistoryRecoverCallback implements MqttClientManager.ActionCallback {
    final MXChatHistoryRecoverActivity activity;

    ChatHistoryRecoverCallback(MXChatHistoryRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable error) {
        MqttClientManager.getInstance().disconnectForcibly(3000,
                5000,
                new MqttClientManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        activity.startRecover();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        ThreadHelper.runOnMain(() -> activity.showFailure());
                    }
                }
        );
    }

    @Override
    public void onSuccess() {
        activity.startRecover();
    }
}
