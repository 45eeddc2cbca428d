/*
 * Success handler for the request sent from the delete-contact dialog. After the base
 * ServiceCallback handling, it sets firstLoad on the long-pressed view and has ContactRepository
 * count people for that view's identity and the person's id. It then calls goBack on the view.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;

import com.welbefen.kit.internal.core.service.ServiceCallback;

import unnamed.ContactRepository;

class DeleteContactCallback extends ServiceCallback {

    final DeleteContactConfirmListener confirmListener;

    DeleteContactCallback(DeleteContactConfirmListener confirmListener, Context context) {
        super(context);
        this.confirmListener = confirmListener;
    }

    @Override
    public void success(Object obj) {
        super.success(obj);
        confirmListener.longClickListener.contactView.firstLoad = true;
        ContactRepository.getInstance().countPeople(mContext, confirmListener.longClickListener.contactView.identityId, confirmListener.people.getPerson_id());
        confirmListener.longClickListener.contactView.goBack();

    }

}
