package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * After a catch-up, asks the server which received messages the user already read elsewhere
 * (from the last stored message on) and marks them read here.
 */
public class MessagePullUnReadService {

    public static void start(final Context context) {
        final UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        int fromMessageId = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(user)[0];
        new ConversationService().pullUnreadMessages(fromMessageId, 0, new ServiceCallback(context) {
            @Override
            public void success(Object result) {
                if (!(result instanceof JSONArray) || ((JSONArray) result).isEmpty()) {
                    return;
                }
                JSONArray items = (JSONArray) result;
                ChatDatabase database = ChatDatabase.getInstance(context);
                for (int i = 0; i < items.size(); i++) {
                    Object item = items.get(i);
                    int messageId = item instanceof JSONObject ? ((JSONObject) item).getIntValue("message_id") : items.getIntValue(i);
                    if (messageId > 0) {
                        database.markMessageRead(messageId);
                    }
                }
                ChatController.getInstance().refreshChatList(context);
            }

            @Override
            public void failure(MXError error) {
            }
        });
    }
}
