/*
 * Handles the server's reply to deleting a message from a DetailMessageScreen. A failure goes
 * entirely to ServiceCallback. A success removes the message from the screen's adapter, redraws
 * the list, marks the session started and saves the circle unread mark for the current identity.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.CacheManager;

class DeleteResponseCallback extends ServiceCallback {
    final DeleteConfirmListener confirmListener;
    DeleteResponseCallback(DeleteConfirmListener confirmListener, Context context, boolean flag, String s, String s1)
    {
        super(context, flag, s, s1);
        this.confirmListener = confirmListener;
    }
    public void failure(MXError error)
    {
        super.failure(error);
    }

    public void success(Object obj)
    {
        // The row is removed only after the server confirms, so a failed delete leaves it in the
        // list.
        confirmListener.screen.adapter.removeMessage(confirmListener.message);
        confirmListener.screen.adapter.notifyDataSetChanged();
        AppSessionState.getInstance().markStarted();
        // The key is the current identity's id as text; for example, id 42 gives "42".
        String s = String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        MXPreferenceEngine.getInstance(context).saveCircleTotalUnreadMark(s);
    }
}
