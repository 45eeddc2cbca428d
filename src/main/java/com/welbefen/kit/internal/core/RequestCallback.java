/*
 * The base class for request results: subclasses implement success and failure, and may carry a
 * context plus progress-dialog settings for callers to read.
 */
package com.welbefen.kit.internal.core;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;

public abstract class  RequestCallback {

    protected Context mContext;
    protected String dialogContent;
    protected String dialogTitle;
    protected boolean isShowProgressDialog;

    public RequestCallback(Context context, boolean isShowProgressDialog, String dialogTitle, String dialogContent) {
        this.mContext = context;
        this.dialogContent = dialogContent;
        this.dialogTitle = dialogTitle;
        this.isShowProgressDialog = isShowProgressDialog;
    }
    public Context getContext() {
        return mContext;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public boolean isShowProgressDialog() {
        return isShowProgressDialog;
    }

    /**
     * The one-argument and no-argument constructors leave the dialog title and content null and
     * the dialog flag false.
     */
    public RequestCallback(Context mContext) {
        this.mContext = mContext;
    }

    public RequestCallback(){
    }

    public abstract void success(Object object);

    public abstract void failure(MXError error);
}
