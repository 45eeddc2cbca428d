/*
 * Reports a finished server-side reply deletion to the note screen's handler.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.welbefen.kit.internal.core.service.ServiceCallback;

/**
 * After a reply was deleted on the server: tells the note screen (what == 2) to drop its row.
 */
public class NoteDeleteCallback extends ServiceCallback {

    private final GroupNoteDialog dialog;

    public NoteDeleteCallback(GroupNoteDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public void success(Object result) {
        // dialog.handler and dialog.note are read when the result arrives, not when the callback
        // is built; with no handler the result is dropped.
        if (dialog.handler != null) {
            // The note itself travels as the message object.
            dialog.handler.sendMessage(Message.obtain(dialog.handler, 2, dialog.note));
        }
    }
}
