/*
 * Builds a dialog of three tappable rows whose clicks call send with the fixed answers yes, no or
 * maybe. send posts that answer through VoteService to the activity attachment of the post held in
 * message. On success it replaces that attachment with the returned one, tells the listener and
 * dismisses the dialog.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import unnamed.MessageActionListener;

/**
 * Lets the user answer an event post: yes, no or maybe. The answer goes to the event's api_url;
 * the post takes the changed event and the listener redraws it.
 */
public class ActionDialog extends Dialog {

    private final MessageActionListener listener;
    private final MessagePO message;

    public ActionDialog(Context context, MessageActionListener listener, MessagePO message, int theme) {
        super(context, theme);
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(answer("yes", R.string.mx_circle_event_yes));
        layout.addView(answer("no", R.string.mx_circle_event_no));
        layout.addView(answer("maybe", R.string.mx_circle_event_maybe));
        setContentView(layout);
    }

    private View answer(final String answer, int label) {
        TextView view = new TextView(getContext());
        view.setText(label);
        // Padding is in raw pixels, not dp, so row size changes with screen density.
        view.setPadding(48, 36, 48, 36);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(answer);
            }
        });
        return view;
    }

    private void send(String answer) {
        // Needs the post to have an item with an activity attachment; a null at either step
        // throws.
        ActivityAttachmentPO activity = message.getMessageItemPO().getActivityVO();
        // The ServiceCallback gets the warning title and in-progress text from resources, and only
        // success is overridden here.
        new VoteService().answerActivity(activity.getApi_url(), answer, new ServiceCallback(getContext(), true,
                getContext().getString(R.string.mx_warning_dialog_title), getContext().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object result) {
                message.getMessageItemPO().setActivityVO((ActivityAttachmentPO) result);
                if (listener != null) {
                    listener.messageDataChange(message);
                }
                // The dialog is dismissed only on success, so a failed answer leaves it open for
                // another try.
                dismiss();
            }
        });
    }
}
