/*
 * Confirms a conversation delete. onClick passes the captured conversation's id to
 * ConversationService.setMultiConversation, together with a DeleteConversationCallback built from
 * this listener, the long-click listener's activity and the clicked dialog. The dialog is handed
 * on rather than dismissed here.
 */
package com.welbefen.kit.internal.contact;

import android.content.DialogInterface;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.service.ConversationService;

/**
 * Positive button of the delete confirmation. It holds the conversation and row position captured
 * at long-press time.
 */
class DeleteConversationClickListener implements android.content.DialogInterface.OnClickListener {
    /**
     * These fields are package-visible, so the callback, which receives this listener, can reach
     * the conversation and the row position.
     */
    final Conversation conversation;
    final int position;
    final ItemLongClickListener longClickListener;


    DeleteConversationClickListener(ItemLongClickListener longClickListener, Conversation conversation, int position) {
        this.longClickListener = longClickListener;
        this.conversation = conversation;
        this.position = position;

    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // A new service instance is made on each click; none is kept between clicks.
        ConversationService conversationService = new ConversationService();

        // The callback shows a progress dialog with the warning title and in-progress text, and
        // does the local removal only on success.
        conversationService.setMultiConversation(false, conversation.getConversation_id(),
                new DeleteConversationCallback(this, longClickListener.activity, true, longClickListener.activity.getResources().getString(R.string.mx_warning_dialog_title), longClickListener.activity.getResources().getString(R.string.mx_warning_dialog_in_progress), dialog));
    }
}
