/*
 * Subclasses must implement onSuccess. The success and onFailure methods have defaults and may be
 * overridden.
 */
package com.welbefen.kit.api.callback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.api.bean.MXError;

/**
 * Result of a raw request through MXAPI.invokeRequest: onSuccess with the reply body, onFailure
 * with the MXError.
 */
public abstract class MXRequestCallBack {

    /**
     * May be null, in which case the default onFailure shows nothing.
     */
    protected Context context;

    public MXRequestCallBack(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void onSuccess(String result);

    /**
     * The reply as an object, for subclasses that take it so; nothing by default.
     */
    public void success(Object response) {
    }

    /**
     * By default shows the error's message, unless it is silent or the screen is closing.
     */
    public void onFailure(MXError error) {
        // A non-Activity context such as the application context still shows the toast.
        // Toast.makeText needs a thread with a Looper, so this runs from the main thread.
        if (error == null || error.isSilent() || context == null
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        String message = error.getMessage();
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
