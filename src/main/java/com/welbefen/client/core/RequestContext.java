/*
 * Base of the callbacks a client request reports to: subclasses decide what success and failure
 * do, and the public fields set up the progress dialog.
 */
package com.welbefen.client.core;

import android.content.Context;

/**
 * The caller of a client request: its context, whether a progress dialog shows while the request
 * runs, and where the result goes.
 */
public abstract class RequestContext {
    public Context context;
    public boolean showProgress;
    public String progressTitle;
    public String progressMessage;

    /**
     * With this constructor, context stays null until the public field is assigned.
     */
    public RequestContext() {
    }

    public RequestContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(Object result);

    public abstract void onFailure(ServiceError error);
}
