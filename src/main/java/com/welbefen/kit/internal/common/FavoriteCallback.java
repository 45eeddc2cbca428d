/*
 * Progress-dialog service callback used by the long-press menu's collect action. On success it
 * only shows the short "message favorited" toast through the base class's context. It overrides
 * nothing else, and it never reads the listener it stores.
 */
package com.welbefen.kit.internal.common;

import android.content.Context;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;

class FavoriteCallback extends ServiceCallback {
    final ImageOptionListener optionListener;

    FavoriteCallback(ImageOptionListener optionListener, Context context, boolean showProgress, String title, String message) {
        super(context, showProgress, title, message);
        this.optionListener = optionListener;
    }

    @Override
    public void success(Object object) {
        KitCommonUtils.showToastResId(mContext, R.string.mx_work_circle_message_fav, Toast.LENGTH_SHORT);
    }
}
