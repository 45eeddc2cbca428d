/*
 * Shows a bottom-anchored, full-width action sheet with cancel, delete and edit for one group note
 * reply. Its behavior splits on anchor. With an anchor view, delete only removes that view from
 * its parent and edit opens an input inside it in place. Without one, delete calls
 * GroupNoteApi.deleteReply with the reply's id and edit posts the note to the handler set through
 * setHandler. Edit and cancel always dismiss; delete dismisses except when there is neither an
 * anchor nor a reply.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;

public class GroupNoteDialog extends Dialog {

    private TextView cancelView;
    private TextView deleteView;
    private TextView editView;
    ReplyItem note;
    /**
     * Receives message 3 carrying note when edit is tapped without an anchor; if it is unset, that
     * tap only dismisses.
     */
    Handler handler;
    private View anchor;

    private void notifyHandler() {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 3;

            msg.obj = note;
            handler.sendMessage(msg);
        }
    }

    public void setHandler(Handler ha) {
        handler = ha;
    }

    public GroupNoteDialog(@androidx.annotation.NonNull Context context, boolean cancelable, boolean canceledOnTouchOutside, ReplyItem note
    , View anchor) {
        super(context, R.style.ActionSheetDialogStyle);
        this.note = note;
        this.anchor = anchor;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // Applied in the constructor, before onCreate inflates the layout: bottom gravity, full
        // width, no decor padding and a zero y offset keep the sheet flush with the bottom edge.
        Window dlgWindow = getWindow();
        if (dlgWindow != null) {
            View view = dlgWindow.getDecorView();
            view.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = dlgWindow.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.y = 0;
            dlgWindow.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_group_note_operation_dialog_layout);

        deleteView = (TextView) findViewById(R.id.delete_view);
        editView = (TextView) findViewById(R.id.edit_view);
        cancelView = (TextView) findViewById(R.id.cancel_view);
        // Listeners are wired here because the views exist only after setContentView.
        cancelView.setOnClickListener(v -> {
            dismiss();
        });

        deleteView.setOnClickListener(v -> {
            // Without an anchor, a missing note or reply ends the tap with the dialog still
            // showing.
            if (anchor == null) {
                if (note == null || note.getReply() == null) {
                    return;
                }
            } else {
                // The anchor's parent is cast to LinearLayout and the removal is posted through
                // ThreadHelper.runOnMain; no API call is made on this path.
                ThreadHelper.runOnMain(() -> {
                    ViewGroup replyContent = (LinearLayout) anchor.getParent();
                    if (replyContent != null) {
                        replyContent.removeView(anchor);
                    }
                });
                dismiss();
                return;
            }

            GroupNoteReply gnr = note.getReply();
            GroupNoteApi groupNoteApi = new GroupNoteApi();
            // The dialog is dismissed right away, without waiting for NoteDeleteCallback.
            groupNoteApi.deleteReply(gnr.getReplyId(), new NoteDeleteCallback(this, getContext()));
            dismiss();
        });

        editView.setOnClickListener(v -> {
            if (anchor == null) {
                notifyHandler();
            } else {
                // An anchor that contains user_note_input_view gets focus there, and the keyboard
                // is requested through runOnMain with a delay argument of 200.
                EditText editText = ((EditText) anchor.findViewById(R.id.user_note_input_view));
                if (editText != null) {
                    editText.requestFocus();
                    ThreadHelper.runOnMain(() -> {
                        KitCommonUtils.showKeyboard(getContext(), editText);
                    }, 200);
                } else {
                    // Otherwise the copy action is hidden, and the content text is swapped for the
                    // reply input, which is prefilled with the same text and has its cursor at the
                    // end, so "hello" leaves the selection at 5.
                    EditText replyText = ((EditText) anchor.findViewById(R.id.group_note_reply_input));
                    TextView contentText = ((TextView) anchor.findViewById(R.id.group_note_reply_content));
                    TextView copy = ((TextView) anchor.findViewById(R.id.mx_group_note_reply_item_copy));
                    if (copy != null) {
                        copy.setVisibility(View.GONE);
                    }
                    if (replyText != null && contentText != null) {
                        contentText.setVisibility(View.INVISIBLE);
                        replyText.setVisibility(View.VISIBLE);
                        replyText.requestFocus();
                        String textStr = contentText.getText().toString();
                        if (!TextUtils.isEmpty(textStr)) {
                            replyText.setText(textStr);
                            replyText.setSelection(textStr.length());
                        }
                        // A new NoteTextWatcher is added on each such tap.
                        replyText.addTextChangedListener(new NoteTextWatcher(this));
                        ThreadHelper.runOnMain(() -> {
                            KitCommonUtils.showKeyboard(getContext(), replyText);
                        }, 200);
                    }
                }
            }
            dismiss();
        });
    }
}
