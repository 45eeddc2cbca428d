/*
 * When the circle group popup closes, this puts the down arrow back at the end of the header
 * title, tinted with the header's current color.
 */
package com.welbefen.client.mine;

import android.widget.PopupWindow;

import com.welbefen.client.R;

class ArrowResetDismissListener implements PopupWindow.OnDismissListener {
    final CirclePopupClickListener listener;

    ArrowResetDismissListener(CirclePopupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        MineActivity.setEndDrawable(listener.titleView, listener.colorHolder[0], R.drawable.mx_btn_arrow_down);
    }
}
