/*
 * A text input for conversations that sends context-menu pastes through
 * AccountHolder.pasteWithLimit, together with a length cap and the imType flag. It also wraps the
 * input method's connection so that a one-character backward delete arrives as a DEL key press.
 * setMaxLength and setImType only store values, and the next paste reads them.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.welbefen.kit.ui.widget.MXVariableEditText;

import unnamed.AccountHolder;

public class ConversationEditText extends MXVariableEditText {
    static final int ID_PASTE             = android.R.id.paste;
    static final int ID_PASTE_AS_PLAIN_TEXT = android.R.id.pasteAsPlainText;

    /**
     * The default cap is 9999 until setMaxLength is called, and it goes to pasteWithLimit
     * unchanged.
     */
    private int maxLength   = 9999;
    private boolean imType = false;
    /**
     * The context is kept so that onTextContextMenuItem can look up the clipboard service.
     */
    private Context mContext;
    public ConversationEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public ConversationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ConversationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The connection the superclass built is wrapped, so every delete request from the
        // keyboard passes through DeleteKeyInputConnection first. Passing true as mutable lets the
        // wrapper's target be replaced later.
        ic = new DeleteKeyInputConnection(ic, true);
        return ic;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        switch (id){
            // Plain and plain-text paste take the same path, so both are limited in the same way.
            case ID_PASTE:
            case ID_PASTE_AS_PLAIN_TEXT:
                // If the clipboard holds no text, false is returned and the superclass is not
                // called, so nothing is pasted.
                if (clipboard.getText() != null) {
                    AccountHolder.pasteWithLimit(this,clipboard.getText().toString(),maxLength,imType);
                    // Returning true reports the paste as handled, so the platform does not insert
                    // the text a second time.
                    return true;
                }
                return false;
            // Every other menu item, such as cut, copy or select all, keeps the default behaviour.
            default: return super.onTextContextMenuItem(id);
        }
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {

        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        /**
         * Only the (1, 0) case is rewritten. Any other request, for example (2, 0) or (0, 1), goes
         * to the wrapped connection unchanged.
         */
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single-character backward delete is sent as a DEL key press instead
            if (beforeLength == 1 && afterLength == 0) {
                boolean result;
                // Because of the &&, the key-up event is sent only when the key-down was accepted.
                // The result is true only if both were accepted.
                result = sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return result;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // This is a pass-through: it forwards the event to the wrapped connection.
            return super.sendKeyEvent(event);
        }
    }

    public void setImType(boolean imType){
        this.imType = imType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
