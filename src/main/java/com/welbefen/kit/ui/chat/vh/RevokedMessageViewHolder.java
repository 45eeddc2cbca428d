/*
 * Abstract row type. init receives the full message list and a position, so subclasses can read
 * the neighbouring messages too.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a message its sender recalled.
 */
public abstract class RevokedMessageViewHolder extends ConversationItemBase {

    public abstract void init(Context context, int position, List<ConversationMessage> messages);
}
