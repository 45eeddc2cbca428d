/*
 * Connects the confirm action of a DeleteBottomDialog to the server delete of one top-level
 * message in a DetailMessageScreen. DeleteResponseCallback then updates that screen when the
 * delete succeeds.
 */
package com.welbefen.kit.internal.common.view;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.view.dialog.DeleteBottomDialog;

class DeleteConfirmListener
    implements DeleteBottomDialog.DataChangedListener
{

    final DetailMessageScreen screen;
    final MessagePO message;
    DeleteConfirmListener(DetailMessageScreen detailmessagescreen, MessagePO messagepo)
    {
        screen = detailmessagescreen;
        message = messagepo;
    }

    public void updateDataAfterChange()
    {
        // The warning title and in-progress strings come from the screen's context, and the flag
        // passed is true.
        screen.voteService.deleteMessage(message.getMessageItemPO().getId(), new DeleteResponseCallback(this, screen.context, true, screen.context.getResources().getString(R.string.mx_warning_dialog_title), screen.context.getResources().getString(R.string.mx_warning_dialog_in_progress)));
    }
}
