/*
 * Runs after the server confirms an unsubscribe. It reaches the activity's service, current user
 * and owner list through the listener's activity field.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.service.ServiceCallback;

// Removes the conversation and the unsubscribed account from the list
class DeleteOcuCallback extends ServiceCallback {
    final DeleteOcuListener listener;

    DeleteOcuCallback(DeleteOcuListener listener, Context mContext,
                      boolean showProgress, String title, String message) {
        super(mContext, showProgress, title, message);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        // Deletes the local conversation with this account for the current identity.
        this.listener.activity.conversationService.deleteConversationWithCount(mContext,
                this.listener.activity.currentUser.getCurrentIdentity().getId(),
                this.listener.personId);
        if (listener.activity.ocuOwners != null && !listener.activity.ocuOwners.isEmpty()) {
            for (int i = 0; i < listener.activity.ocuOwners.size(); i++) {
                // Removes only the first owner with a matching id. The break stops the loop right
                // after the removal shifts the indexes.
                if (listener.personId == listener.activity.ocuOwners.get(i)
                        .getPublic_person_id()) {
                    listener.activity.ocuOwners.remove(i);
                    break;
                }
            }
        }
        // Redraws the adapter over the trimmed list.
        listener.activity.prepareViewData();
    }
}
