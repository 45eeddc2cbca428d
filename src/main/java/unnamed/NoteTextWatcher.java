/*
 * Copies edited reply text into the note and then pokes the note screen's handler.
 */
package unnamed;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * While a reply is edited in place: each change asks the note screen (what == 5) to update its
 * submit button.
 */
public class NoteTextWatcher implements TextWatcher {

    private final GroupNoteDialog dialog;

    public NoteTextWatcher(GroupNoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text is stored before the message is sent, so the handler sees the current content
        // when it updates the button.
        if (dialog.note != null && dialog.note.getReply() != null) {
            dialog.note.getReply().setEditReplyContent(s.toString());
        }
        // Only afterTextChanged acts; the other two callbacks are empty, so each edit produces
        // exactly one message.
        if (dialog.handler != null) {
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 5));
        }
    }
}
