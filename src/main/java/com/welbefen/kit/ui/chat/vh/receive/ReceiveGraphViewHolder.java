package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a received message of kind Graph.
 */
public abstract class ReceiveGraphViewHolder extends ConversationItemBase {

    /**
     * Binds the message at position; showSelect tells whether the forward check box is shown.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect);
}
