/*
 * Service callback for the department request sent from the add-department dialog; on success it
 * only shows a short success toast through the context passed to ServiceCallback.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class AddDepartmentCallback extends ServiceCallback {

	final AddDepartmentConfirmListener confirmListener;

	AddDepartmentCallback(AddDepartmentConfirmListener confirmListener, Context context) {
		super(context);
		this.confirmListener = confirmListener;
	}

	@Override
	public void success(Object obj) {
		KitCommonUtils.showToast(mContext, mContext.getString(R.string.mx_toast_add_success), Toast.LENGTH_SHORT);

	}

}
