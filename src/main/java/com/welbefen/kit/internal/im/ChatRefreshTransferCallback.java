/*
 * Second step of an admin transfer: once the group-admin change succeeds, it tells the chat
 * cache's data-change listener (if one is set), waits 200 ms, then has the activity held by
 * AdminTransferCallback drop that callback's contact user from the admin list and finish. A
 * failure runs only the base handling and leaves the activity open.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.ChatCache;

class ChatRefreshTransferCallback extends ViewCallBack {

    final AdminTransferCallback adminCallback;

    ChatRefreshTransferCallback(AdminTransferCallback adminCallback, Context context) {
        super(context);

        this.adminCallback = adminCallback;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object data) {
        super.success(data);

        ChatCache.DataChangeListener l = ChatCache.getInstance().getListener();
        if (l != null) {
            l.onDataChanged();
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            MXLog.e("mx_app_warning", e);
        }

        adminCallback.activity.removeAdminAndFinish(adminCallback.contactUserId);
    }
}
