/*
 * Starts the conversation file browser, copying the conversation and user ids from the params map
 * into extras and allowing forwarding.
 */
package com.welbefen.kit.plugin.android.chat;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.internal.im.ConversationFileAndImageActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.Map;

/**
 * Opens the files sent in a conversation (params conversation_id and user_id).
 */
public class ChatPluginFile extends MXPlugin {

    public static void openFile(Context context, Map<String, String> params) {
        Intent intent = new Intent(context, ConversationFileAndImageActivity.class);
        intent.putExtra("open_type", "conversation_file");
        // The extra keys are spelled differently from the param keys, capital C included; a
        // missing param yields a null extra.
        intent.putExtra("Conversation_id", params.get("conversation_id"));
        intent.putExtra("target_user_id", params.get("user_id"));
        intent.putExtra("support_forward", true);
        context.startActivity(intent);
    }
}
