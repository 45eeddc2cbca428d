/*
 * Handles the server's reply after a member removal and updates ConversationSettingAllUserActivity
 * through the dialog-listener chain. On success it marks the conversation changed and drops the
 * person from memberIds. It rewrites the conversation's interlocutor id string, which also removes
 * them from allMembers, and refreshes the stored names. It then removes their search entry and
 * visible row, updates the title count and redraws the list. Failure is left to the base callback.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

/**
 * 通知服务器删除会话成员后的回调处理
 */
class DeleteMemberCallback extends ServiceCallback {

    /**
     * Gives access to the removed person and, through its long-click listener, to the activity.
     */
    final DeleteMemberDialogListener dialogListener;

    DeleteMemberCallback(DeleteMemberDialogListener dialogListener, Context context, boolean dialog, String title, String message) {
        super(context, dialog, title, message);
        this.dialogListener = dialogListener;
    }

    @Override
    public void success(Object data) {
        dialogListener.listener.activity.conversationChanged = true;
        // 删除成功
        String[] intit_user_ids = dialogListener.listener.activity.conversation.getInterlocutor_user_ids().split(",");
        dialogListener.listener.activity.memberIds.remove(String.valueOf(dialogListener.people.getPerson_id()));
        dialogListener.listener.activity.conversation.setInterlocutor_user_ids(dialogListener.listener.activity.removeIdFromIds(intit_user_ids, dialogListener.people.getPerson_id()));
        dialogListener.listener.activity.conversation.convertInterlocutor_user_name(mContext);
        // Rebuilt exactly as when the member was indexed; any difference would leave a stale
        // search entry.
        String indexKey = dialogListener.people.getPerson_name();
        if (dialogListener.people.getShort_pinyin() != null && !"".equals(dialogListener.people.getShort_pinyin())) {
            indexKey = indexKey + "|" + dialogListener.people.getShort_pinyin();
        }
        if (dialogListener.people.getPinyin() != null && !"".equals(dialogListener.people.getPinyin())) {
            indexKey = indexKey + "|" + dialogListener.people.getPinyin();
        }

        dialogListener.listener.activity.memberByKey.remove(indexKey);
        dialogListener.listener.activity.visibleMembers.remove(dialogListener.people);
        ((TextView) dialogListener.listener.activity.findViewById(R.id.title_name)).setText(String.format(dialogListener.listener.activity.getString(R.string.mx_message_setting_alluser_title), dialogListener.listener.activity.allMembers.size()));
        dialogListener.listener.activity.prepareViewData();
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

}
