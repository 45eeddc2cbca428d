/*
 * Handles the confirm button for deleting one poll option. It removes the option from the shared
 * list and its row from the activity, then renumbers the remaining rows through refreshOptions.
 */
package com.welbefen.kit.internal.circle;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.welbefen.kit.R;

class PollOptionDeleteListener implements DialogInterface.OnClickListener {
    final PollOptionLongClickListener longClickListener;

    PollOptionDeleteListener(PollOptionLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        PollOptionLongClickListener longClickListener = this.longClickListener;
        longClickListener.options.remove(longClickListener.option);
        longClickListener.activity.optionsLayout.removeView(longClickListener.itemView);
        // In multiple choice both limits go back to no limit (0), so a limit chosen for the old
        // option count is not kept. The literal "select" must match SELECT_TYPE.
        if (TextUtils.equals(longClickListener.activity.pollType, "select")) {
            longClickListener.activity.mostText.setText(R.string.mx_poll_option_no_limit);
            longClickListener.activity.leastText.setText(R.string.mx_poll_option_no_limit);
            longClickListener.activity.mostOptions = 0;
            longClickListener.activity.leastOptions = 0;
        }
        longClickListener.activity.refreshOptions(longClickListener.options);
    }
}
