/*
 * Completes a common-contact removal that DeleteClickListener sent to the server. On success it
 * removes the person from the local common-person store, sets the contact refresh mark for the
 * current user, and closes the detail page when the listener was created with finishOnSuccess. It
 * reads person, personService and currentUserId from the listener's activity.
 */
package com.welbefen.kit.internal.contact;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class DeleteCallback extends ServiceCallback {
    
    final DeleteClickListener listener;
    
    DeleteCallback(DeleteClickListener listener, Context context, boolean isLoading, String title, String msg) {
        
        super(context, isLoading, title, msg);
        
        this.listener = listener;
    }
    
    @Override
    public void failure(MXError error) {
        super.failure(error);
    }
    
    @Override
    public void success(Object result) {
        listener.activity.personService.deleteCommonPerson(listener.activity, listener.activity.currentUserId, listener.activity.person.getId());
        MXPreferenceEngine.getInstance(listener.activity).saveContactRefreshMark(listener.activity.currentUserId);
        if (listener.finishOnSuccess) {
            listener.activity.finish();
        }
    }
}
