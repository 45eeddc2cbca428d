/*
 * Offers removal of a conversation member on long press; the activity installs it only for
 * conversation admins. The footer row is ignored, and a long press on the user's own entry is
 * consumed with no dialog. Any other row opens a confirmation whose OK button hands the person to
 * DeleteMemberDialogListener.
 */
package com.welbefen.kit.internal.im;

import android.view.View;
import android.widget.AdapterView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.ui.widget.MXDialog;

import unnamed.AccountHolder;

/**
 * 会话成员长按删除监听器
 */
class MemberLongClickListener implements AdapterView.OnItemLongClickListener {

    final ConversationSettingAllUserActivity activity;

    MemberLongClickListener(ConversationSettingAllUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

        if (position == activity.visibleMembers.size()) { // 列表底部的分隔视图
            // Returning false leaves a long press on the footer unconsumed.
            return false;
        }
        // Users cannot remove themselves; returning true consumes the press.
        if (activity.visibleMembers.get(position).getPerson_id() == AccountHolder.getInstance().getCurrentUser().getCurrentIdentity().getId()) {
            return true;
        }
        MXDialog.Builder builder = new MXDialog.Builder(activity);
        // 准备要删除的Person信息
        final ContactPeople people = activity.visibleMembers.get(position);
        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
        builder.setPositiveButton(R.string.mx_ok, new DeleteMemberDialogListener(this, people));
        builder.setNegativeButton(R.string.mx_cancel, new CancelDeleteMemberListener(this));
        builder.create().show();
        return true;
    }
}
