/*
 * On a successful delete reply, drops the deleted item from the collection screen's loaded list
 * and redraws it; failures fall to the inherited handling.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;

import com.welbefen.kit.internal.core.service.ServiceCallback;

class DeleteCallback extends ServiceCallback {
			final DeleteClickListener listener;

			DeleteCallback(DeleteClickListener listener, Context context) {
				super(context);
				this.listener = listener;
			}

			@Override
			public void success(Object t) {
				listener.activity.loadedCollections.remove(listener.object);
				listener.activity.refreshList();
			}
}
