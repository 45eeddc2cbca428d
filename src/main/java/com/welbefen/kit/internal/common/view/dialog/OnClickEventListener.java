/*
 * Callback with one method that receives the tapped view and that row's event type string.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.view.View;

/**
 * Told which row of a bottom sheet was tapped, by the row's event type (e.g. TYPE_FORWARD).
 */
public interface OnClickEventListener {
    void onClickEventListener(View view, String eventType);
}
