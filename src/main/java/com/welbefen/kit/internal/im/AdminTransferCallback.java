/*
 * Handles the server's reply to naming a new admin for the conversation shown by
 * ConversationManagementActivity. On failure the activity just closes. On success, each cached
 * upcoming item for the conversation is reassigned to the new user, and a second request changes
 * the group admin, chained to ChatRefreshTransferCallback. With no such items, the activity
 * instead pauses briefly, drops the old admin and finishes.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.im.bean.ChatUpComing;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ChatCache;

class AdminTransferCallback extends ViewCallBack {

    final ConversationManagementActivity activity;
    /**
     * targetUserId is the user taking the admin role; contactUserId is the id later handed to
     * removeAdminAndFinish, which strips it from the conversation's admin list and returns it to
     * the caller.
     */
    final int                            targetUserId, contactUserId;

    AdminTransferCallback(ConversationManagementActivity activity, Context context, final int targetUserId, final int userId) {
        super(context);

        this.activity = activity;
        this.targetUserId = targetUserId;
        this.contactUserId = userId;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        activity.finish();
    }

    @Override
    public void success(Object data) {
        super.success(data);

        List<ChatUpComing> upComingList = ChatCache.getInstance()
                .getUpComingList(activity.conversation.getConversation_id());
        if (upComingList != null && !upComingList.isEmpty()) {
            for (ChatUpComing upComing : upComingList) {
                upComing.setUserId(targetUserId);
            }

            new ConversationService().changeGroupAdmin(targetUserId, activity.conversation.getConversation_id(),
                    new ChatRefreshTransferCallback(this, context));
        } else {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                MXLog.e("mx_app_warning", e);
            }

            activity.removeAdminAndFinish(contactUserId);
        }
    }
}
