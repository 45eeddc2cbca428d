/*
 * Receives the contact search reply for a ContactSearchTask. A failure posts a null list under
 * REFRESH_SEARCH_DATA_CONTACT right away. A success hands the data to a ContactSearchRunnable on
 * the global thread pool, so the rows are built off the callback thread.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.core.service.SearchServiceCallback;

class ContactSearchCallback extends SearchServiceCallback {

    /**
     * The task whose postResult delivers the rows; the runnable reaches it through this field.
     */
    final ContactSearchTask searchTask;

    ContactSearchCallback(ContactSearchTask task, Context context, String condition) {
        super(context, condition);
        this.searchTask = task;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        searchTask.postResult((Activity) context, null, CommonSearchEngine.REFRESH_SEARCH_DATA_CONTACT);
    }

    @Override
    public void success(Object data) {
        super.success(data);
        ThreadPoolManager.getGlobalThreadPool().execute(new ContactSearchRunnable(this, data));
    }
}
