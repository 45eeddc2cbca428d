/*
 * Opens a group conversation's announcement from a plugin launch. start turns an ampersand query
 * string into a key-value map and hands it to openAnnounce. That method needs a signed-in identity
 * and a locally stored conversation. It then fetches the announcement asynchronously and opens the
 * announcement screen only when its body is non-empty.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationAnnounceActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class ChatPluginAnnounce extends MXPlugin {

    /**
     * Every early return below ends silently, with no toast: a non-empty user_id, no current
     * identity, an empty conversation_id, or no matching local conversation.
     */
    public static void openAnnounce(Context context, Map<String, String> params) {
        String conversation_id = params.get("conversation_id");
        String user_id = params.get("user_id");
        if (!TextUtils.isEmpty(user_id)) {
            return;
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        final int current_user_id = userAccount.getCurrentIdentity().getId();
        if (TextUtils.isEmpty(conversation_id)) {
            return;
        }
        // The lookup is scoped to the current identity id, passed as a string.
        final Conversation conversation = ChatDatabase.getInstance(context).findConversation(conversation_id, String.valueOf(current_user_id));
        if (conversation == null) {
            return;
        }
        // The creator id is read now so the callback can pass it to the announcement screen.
        final int conversationCreatorId = conversation.getCreator_id();
        ConversationService conversationService = new ConversationService();
        conversationService.fetchAnnounce(conversation.getConversation_id(), new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                // A failed fetch shows the same toast as an empty announcement.
                super.failure(error);
                KitCommonUtils.showToastResId(mContext, R.string.mx_conversation_announce_modify_permission,
                        Toast.LENGTH_LONG);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                // The success result is cast to a fastjson JSONObject; a missing or empty body
                // counts as no announcement.
                String body = ((JSONObject) object).getString("body");
                if (!TextUtils.isEmpty(body)) {
                    ConversationAnnounceActivity.startRequest(mContext, conversation.getConversation_id(),
                            conversationCreatorId);
                } else {
                    KitCommonUtils.showToastResId(mContext, R.string.mx_conversation_announce_modify_permission,
                            Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        super.start(context, mxAppInfo, customURLPath, params);
        Map param_map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            String[] params_arr = params.split("&");
            for (String str : params_arr) {
                if (str != null) {
                    // Only pieces with exactly one key and one value are kept. For
                    // "conversation_id=12&x=&a=b=c" the map is {conversation_id=12}, because "x="
                    // splits to one part and "a=b=c" to three. A repeated key keeps its last
                    // value.
                    String[] str_arr = str.split("=");
                    if (str_arr.length == 2) {
                        param_map.put(str_arr[0], str_arr[1]);
                    }
                }
            }
        }

        openAnnounce(context, param_map);
    }
}
