/*
 * Handles a long press on one poll option row: it asks for confirmation, and on confirm
 * PollOptionDeleteListener deletes that option using the activity, the shared list, the option and
 * the row stored here.
 */
package com.welbefen.kit.internal.circle;

import android.content.res.Resources;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import java.util.List;

class PollOptionLongClickListener implements View.OnLongClickListener {

    /**
     * These fields are package-visible so that PollOptionDeleteListener can read them; options is
     * the activity's own list, so removals show up in what is sent.
     */
    final NewMessagePollActivity activity;

    final List options;

    final WBVoteOptionPO option;

    final View itemView;

    PollOptionLongClickListener(NewMessagePollActivity activity, List options, WBVoteOptionPO option, View itemView) {
        this.activity = activity;
        this.options = options;
        this.option = option;
        this.itemView = itemView;
    }

    public boolean onLongClick(View view) {
        Resources resources = this.activity.getResources();
        KitCommonUtils.showConfirmDialog(this.activity,
                                         resources.getString(R.string.mx_system_tip),
                                         resources.getString(R.string.mx_ask_delete_poll_option),
                                         new PollOptionDeleteListener(this),
                                         null,
                                         true);
        // Returning false reports the long press as not consumed.
        return false;
    }
}
