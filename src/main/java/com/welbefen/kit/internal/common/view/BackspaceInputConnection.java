/*
 * Wraps the InputConnection an editor hands to the keyboard and catches the two ways a keyboard
 * can send a backspace. Both routes ask the same listener, so one handler covers key events and
 * soft-keyboard text deletes.
 */
package com.welbefen.kit.internal.common.view;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Passes a backspace, whether it comes as a DEL key or as a one-character delete from the
 * keyboard, to a listener first; the listener may take it, and then the text is left as it is.
 */
public class BackspaceInputConnection extends InputConnectionWrapper {

    public interface OnBackspaceListener {
        /** True when the backspace was handled and must not delete text. */
        boolean onBackspace();
    }

    private OnBackspaceListener onBackspaceListener;

    public BackspaceInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setOnBackspaceListener(OnBackspaceListener listener) {
        this.onBackspaceListener = listener;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is checked; the matching ACTION_UP still reaches the target even when
        // the down was taken.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                && onBackspaceListener != null && onBackspaceListener.onBackspace()) {
            return true;
        }
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Only a delete of exactly one character before the cursor counts; longer deletes, or
        // deletes after the cursor, always go to the target.
        if (beforeLength == 1 && afterLength == 0 && onBackspaceListener != null && onBackspaceListener.onBackspace()) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
