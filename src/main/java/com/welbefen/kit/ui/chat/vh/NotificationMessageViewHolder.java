/*
 * Abstract row type. Unlike most rows, init takes the chat type before the position, and there is
 * no showSelect flag to pass.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a notification message; the chat type tells which kind of conversation shows it.
 */
public abstract class NotificationMessageViewHolder extends ConversationItemBase {

    public abstract void init(Context context, int chatType, int position, List<ConversationMessage> messages);
}
