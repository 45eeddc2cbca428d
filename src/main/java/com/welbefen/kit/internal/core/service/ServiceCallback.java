/*
 * Base view callback for every service here: success does nothing by default, and failure toasts
 * the error's message when it is safe to show. showProgress and dismissProgress bracket a request.
 * They share the progressDialog field, which only showProgress sets and dismissProgress always
 * clears. Both expect to run on the main thread, with showProgress called first; dismissProgress
 * on its own does nothing. updateDbComplete is a worker-thread hook with no default action.
 */
package com.welbefen.kit.internal.core.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.RequestCallback;

/**
 * The view side of a service call. success receives the parsed result, failure an MXError; the
 * base failure shows the error's message unless the error is silent. With showProgress set, the
 * request executor shows a progress dialog with the given title and content while the request
 * runs and dismisses it before the result is delivered.
 */
public class ServiceCallback extends RequestCallback {

    /**
     * Public, so subclasses and request code can read it; when it is null, failure shows nothing.
     */
    public Context context;

    /**
     * Non-null only between a showProgress that opened a dialog and the next dismissProgress.
     */
    private ProgressDialog progressDialog;

    public ServiceCallback(Context context) {
        super(context);
        this.context = context;
    }

    public ServiceCallback(Context context, boolean showProgress, String title, String content) {
        super(context, showProgress, title, content);
        this.context = context;
    }

    @Override
    public void success(Object object) {
    }

    @Override
    public void failure(MXError error) {
        // Missing errors, silent errors and callbacks without a context end here with no toast.
        if (error == null || error.isSilent() || context == null) {
            return;
        }
        // No toast is shown for an activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        String message = error.getMessage();
        // An error without a message text is dropped quietly rather than shown as an empty toast.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from a worker thread once the loaded data has been saved to the local database (the
     * app store lists); nothing more is done by default.
     */
    public void updateDbComplete(Object data) {
    }

    /** Called on the main thread when the request starts. */
    public void showProgress() {
        // A dialog needs an Activity window, so it opens only when the flag is set and the context
        // is an Activity that is not finishing; otherwise progressDialog stays null.
        if (!isShowProgressDialog() || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // The dialog is indeterminate and not cancelable, so the user cannot close it while the
        // request runs.
        progressDialog = ProgressDialog.show(context, getDialogTitle(), getDialogContent(), true, false);
    }

    /** Called on the main thread before the result is delivered. */
    public void dismissProgress() {
        if (progressDialog != null) {
            // The cast holds because showProgress creates a dialog only for an Activity context.
            if (progressDialog.isShowing() && !((Activity) context).isFinishing()) {
                progressDialog.dismiss();
            }
            // Cleared even when no dismiss was needed, so a repeated call does nothing.
            progressDialog = null;
        }
    }
}
