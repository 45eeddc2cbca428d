/*
 * Opens the list of messages that mention the current user. start parses the ampersand query
 * string into a map and calls openAtMe, which requires a current identity and clears the toolbar's
 * mention state. It then starts MXChatAtActivity with a bottom-to-top animation, scoped to a
 * conversation or a user when params say so.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.plugin.android.MXPlugin;
import com.welbefen.kit.ui.chat.MXChatAtActivity;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;

import java.util.HashMap;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class ChatPluginAtMe extends MXPlugin {

    public static void openAtMe(Context context, Map<String, String> params) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        final int current_user_id = userAccount.getCurrentIdentity().getId();
        // The toolbar update happens before the conversation lookup, so it stays applied even when
        // that lookup returns early without opening anything.
        ChatToolBarHelper.getInstance().updateToolBarAtStatus(context, false);
        Intent mIntent = new Intent(context, MXChatAtActivity.class);
        mIntent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
        // A null map opens the screen with no conversation or user extra; start always passes a
        // non-null map.
        if (params != null) {
            String conversation_id = params.get("conversation_id");
            String user_id = params.get("user_id");
            // An empty user_id selects the conversation path, which needs a locally stored
            // conversation for the current identity. Otherwise user_id must be numeric, as
            // parseInt throws NumberFormatException for text such as "abc".
            if (TextUtils.isEmpty(user_id)) {
                Conversation conversation = ChatDatabase.getInstance(context).findConversation(conversation_id,
                        String.valueOf(current_user_id));
                if (conversation == null) {
                    return;
                }
                mIntent.putExtra("Conversation_id", conversation.getConversation_id());
            } else {
                mIntent.putExtra("Conversation_user_id", Integer.parseInt(user_id));
            }
        }
        context.startActivity(mIntent);
    }

    @Override
    public void start(Context context, MXAppInfo mxAppInfo, String customURLPath, String params) {
        super.start(context, mxAppInfo, customURLPath, params);

        Map param_map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            String[] params_arr = params.split("&");
            for (String str : params_arr) {
                if (str != null) {
                    String[] str_arr = str.split("=");
                    if (str_arr.length == 2) {
                        param_map.put(str_arr[0], str_arr[1]);
                    }
                }
            }
        }

        openAtMe(context, param_map);
    }
}
