/*
 * Long-press handler for one task option row that keeps the activity, the item list, the item and
 * its row view. A long press shows a confirmation dialog, and DeleteOptionClickListener reads
 * these fields when the user confirms.
 */
package com.welbefen.kit.internal.circle;

import android.content.res.Resources;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import java.util.ArrayList;

class TaskOptionLongClickListener implements View.OnLongClickListener {
    final NewMessageTaskActivity activity;
    final ArrayList list;
    final WBNewTaskItemPO item;
    final View view;

    TaskOptionLongClickListener(final NewMessageTaskActivity activity, final ArrayList list, final WBNewTaskItemPO item, final View view) {
        this.activity = activity;
        this.list = list;
        this.item = item;
        this.view = view;
    }

    public boolean onLongClick(View v) {
        Resources resources = activity.getResources();
        // No listener is passed for the second button, so only the confirm button changes the
        // list.
        KitCommonUtils.showConfirmDialog(activity, resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_ask_delete_task_option), new DeleteOptionClickListener(this), null, true);

        return false;
    }
}
