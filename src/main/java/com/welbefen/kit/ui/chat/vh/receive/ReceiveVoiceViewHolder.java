/*
 * Abstract base for received voice rows. The player is handed in through setPlayVoiceEngine and
 * stays null until then, so a row bound before the setter runs has no player to use.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import com.welbefen.kit.ui.chat.PlayVoiceEngine;

import unnamed.ConversationItemBase;

/**
 * Row of a received message of kind Voice.
 */
public abstract class ReceiveVoiceViewHolder extends ConversationItemBase {

    /** The list's voice player, shared by all voice rows. */
    protected PlayVoiceEngine playVoiceEngine;

    public void setPlayVoiceEngine(PlayVoiceEngine playVoiceEngine) {
        this.playVoiceEngine = playVoiceEngine;
    }

    /**
     * Binds the message at position; showSelect tells whether the forward check box is shown.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect);
}
