/*
 * Service callback for saving the quick-app edit screen: a failure gets only the base handling,
 * while a success runs the base handling and then calls the activity's onFinish.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class QuickAppEditCallback extends ServiceCallback {
	final MXChatQuickAppEditActivity activity;

	QuickAppEditCallback(MXChatQuickAppEditActivity activity, Context mContext) {
		super(mContext);
		this.activity = activity;
	}

	@Override
	public void failure(MXError mxError) {
		super.failure(mxError);
	}

	@Override
	public void success(Object response) {
		super.success(response);
        // onFinish runs only after the base success handling has returned.
        activity.onFinish();
    }
}
