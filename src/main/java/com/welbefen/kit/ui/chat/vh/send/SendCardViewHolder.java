package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a sent message of kind Card; the avatar is the current user's (see reLoadAvatarUrl).
 */
public abstract class SendCardViewHolder extends ConversationItemBase {

    /**
     * Binds the message at position; showSelect tells whether the forward check box is shown.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect);
}
