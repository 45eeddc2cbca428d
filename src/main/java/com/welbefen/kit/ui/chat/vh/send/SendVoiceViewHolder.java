/*
 * Abstract row for a sent voice message that adds a PlayVoiceEngine slot to the init binding its
 * subclasses supply. The field stays null until setPlayVoiceEngine is called.
 */
package com.welbefen.kit.ui.chat.vh.send;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import unnamed.ConversationItemBase;

/**
 * Row of a sent message of kind Voice; the avatar is the current user's (see reLoadAvatarUrl).
 */
public abstract class SendVoiceViewHolder extends ConversationItemBase {

    /** The list's voice player, shared by all voice rows. */
    protected PlayVoiceEngine playVoiceEngine;

    /**
     * Only stores the reference. The engine is neither created nor released here, so its lifetime
     * belongs to whoever passes it in.
     */
    public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
        this.playVoiceEngine = playVoiceEngine;
    }

    /**
     * Binds the message at position; showSelect tells whether the forward check box is shown.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect);
}
