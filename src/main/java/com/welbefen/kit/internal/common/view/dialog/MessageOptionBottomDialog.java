/*
 * Builds the rows of a post's option sheet from resources. A top-level string array names further
 * array resources, one per option, and each array found becomes a row unless the current user or
 * the circle settings exclude it. Tapping a row closes the sheet, passes target and source names
 * to the handler when it is a MessageClickListener, and then forwards the click.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageClickListener;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

import unnamed.CacheManager;

/**
 * Bottom sheet with the "more" options of a circle post (favourite, topic, error report), from
 * the circle_quick_comment_more arrays. Each row carries its option id as its view id and is
 * handed to the post's click handler.
 */
public class MessageOptionBottomDialog extends ContentVerticalBaseBottomDialog {
    private final MessagePO message;
    private final View.OnClickListener handler;

    public MessageOptionBottomDialog(@NonNull Context context, MessagePO message, View.OnClickListener handler) {
        super(context);
        this.message = message;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] options = getContext().getResources().getStringArray(R.array.circle_quick_comment_more);
        for (String option : options) {
            // Each entry is looked up as the name of an array resource in this package;
            // getIdentifier returns 0 for an unknown name, and that entry is skipped.
            int arrayId = getContext().getResources().getIdentifier(option, "array", getContext().getPackageName());
            if (arrayId != 0) {
                addOption(arrayId);
            }
        }
        addCancelTextView();
    }

    /** Leaves out the topic option unless topics may be set here, and the report option when hidden. */
    private void addOption(int arrayId) {
        // With no signed-in user or identity, no option row is added at all, which leaves only the
        // cancel row.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        TypedArray typedArray = getContext().getResources().obtainTypedArray(arrayId);
        // The finally block recycles the typed array on every path, including each early return.
        try {
            // An option array needs an id at index 0 and a label at index 1; index 2, the source
            // name, is optional.
            if (typedArray.length() < 2) {
                return;
            }
            final String commentId = typedArray.getString(0);
            final String sourceName = typedArray.length() > 2 ? typedArray.getString(2) : null;
            if (TextUtils.equals(commentId, getContext().getString(R.string.circle_quick_comment_id_topic))) {
                if (!MXUIEngine.getInstance().getCircleManager().isShowTopicIcon()) {
                    return;
                }
                // When others may not add topics, only the post's sender sees the topic option.
                if (!MXUIEngine.getInstance().getCircleManager().isAllowOthersAddTopicEnabled()
                        && message.getMessageItemPO().getSender_id() != account.getCurrentIdentity().getId()) {
                    return;
                }
            } else if (TextUtils.equals(commentId, getContext().getString(R.string.circle_quick_comment_id_error))) {
                if (!MXUIEngine.getInstance().getCircleManager().isShowReportIcon()) {
                    return;
                }
            }
            TextView row = makeTextView();
            // The view id comes from the resource reference at index 0, or is NO_ID when that
            // entry is not a reference.
            row.setId(typedArray.getResourceId(0, View.NO_ID));
            row.setText(typedArray.getString(1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing comes first, so the sheet is gone before the handler runs.
                    dismiss();
                    if (sourceName != null && handler instanceof MessageClickListener) {
                        ((MessageClickListener) handler).setTargetName(commentId);
                        ((MessageClickListener) handler).setSourceName(sourceName);
                    }
                    if (handler != null) {
                        handler.onClick(view);
                    }
                }
            });
            addView(row);
        } finally {
            typedArray.recycle();
        }
    }
}
