/*
 * Ties the RequestContext callback shape to a context, so the default failure handling has
 * somewhere to show its toast.
 */
package com.welbefen.client.service;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.client.core.RequestContext;
import com.welbefen.client.core.ServiceError;

import unnamed.AppUtils;

/**
 * Where an AppLoginService request reports to. By default a result is dropped and a failure that
 * is not silent is shown as a toast; callers override what they need.
 */
public class LoginResultCallback extends RequestContext {

    public LoginResultCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(ServiceError error) {
        // A null error and a silent one both show nothing; the toast uses the context given to the
        // constructor.
        if (error != null && !error.isSilent()) {
            AppUtils.showToastMessage(context, error.getMessage(), Toast.LENGTH_SHORT);
        }
    }
}
