/*
 * Handles the server reply to a member removal started by DeleteUserClickListener. On success it
 * updates the activity's conversation id string and names, removes the person from the search map
 * and the current results, and refreshes the no-result view and the list. On failure it passes the
 * error on to ServiceCallback unchanged.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class DeleteUserCallback extends ServiceCallback {
    private final DeleteUserClickListener clickListener;

    DeleteUserCallback(DeleteUserClickListener listener, Context context, boolean showProgressDialog, String title, String progressMessage) {
        super(context, showProgressDialog, title, progressMessage);
        clickListener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object data) {
        // 将该用户从对话参与者Id中过滤出来。
        String[] ids = clickListener.activity.conversation.getInterlocutor_user_ids().split(",");
        // Drops the removed person_id from the interlocutor id string, then re-derives the
        // participant names from the new string.
        clickListener.activity.conversation.setInterlocutor_user_ids(clickListener.activity.removeIdFromIds(ids, clickListener
                .person.getPerson_id()));
        // 重新解析参与的人员的名字
        clickListener.activity.conversation.convertInterlocutor_user_name(mContext);
        // 当前的联系人从peoples中删除
        String key = clickListener.person.getPerson_name();
        // Rebuilds the exact key handleIntentData used, so later searches can no longer find the
        // person.
        if (!TextUtils.isEmpty(clickListener.person.getLogin_name())) {
            key += "|" + clickListener.person.getLogin_name();
        }
        if ((clickListener.person.getPinyin() != null) && !"".equals(clickListener.person.getPinyin())) {
            key += "|" + clickListener.person.getPinyin();
        }
        clickListener.activity.peopleByName.remove(key);
        // Removes the pressed entry itself from the adapter's list.
        clickListener.activity.searchResults.remove(clickListener.person);
        if (clickListener.activity.searchResults.isEmpty()) {
            clickListener.activity.noDataView.setVisibility(View.VISIBLE);
        } else {
            clickListener.activity.noDataView.setVisibility(View.GONE);
            clickListener.activity.adapter.setData(clickListener.activity.searchResults);
        }
        clickListener.activity.adapter.notifyDataSetChanged();
    }
}
