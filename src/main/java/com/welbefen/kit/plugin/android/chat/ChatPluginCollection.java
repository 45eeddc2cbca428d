/*
 * Opens the collection screen with forwarding enabled. start parses an ampersand query string into
 * a map, and openCollection copies its conversation_id and user_id into the intent.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.internal.common.MXCollectionActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

public class ChatPluginCollection extends MXPlugin {

    public static void openCollection(Context context, Map<String, String> params) {
        // Both values go into the intent as they are, so a missing key becomes a null extra;
        // unlike the other chat plugins, no current user or local conversation is checked.
        String conversation_id = params.get("conversation_id");
        String user_id = params.get("user_id");
        Intent mIntent = new Intent(context,
                MXCollectionActivity.class);
        mIntent.putExtra("Conversation_id", conversation_id);
        mIntent.putExtra("target_user_id", user_id);
        mIntent.putExtra("support_forward", true);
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
                    // For "conversation_id=7&user_id=", only conversation_id survives, since
                    // "user_id=" splits to a single part.
                    String[] str_arr = str.split("=");
                    if (str_arr.length == 2) {
                        param_map.put(str_arr[0], str_arr[1]);
                    }
                }
            }
        }

        openCollection(context, param_map);
    }
}
