/*
 * Opens the circle group popup when the circle header's title bar is tapped. Each tap first
 * attaches ArrowResetDismissListener and sets which option buttons the popup shows, based on
 * config and on CircleManager. If the popup is not already open, it then turns the title arrow up
 * in the current tint, updates the popup height and shows the popup below the whole header.
 */
package com.welbefen.client.mine;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.kit.api.bean.CirclePopCenter;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.circle.CircleManager;

import unnamed.AppConfigUtils;

class CirclePopupClickListener implements View.OnClickListener {
    final Activity activity;
    final CircleManager circleManager;
    final TextView titleView;
    /**
     * One-element holder for the header's current tint, shared with the color-change lambda in
     * MineActivity.initCircleHeader, so reading index 0 at click time gives the latest color
     * rather than the one present at construction.
     */
    final int[] colorHolder;
    final RelativeLayout headerLayout;

    CirclePopupClickListener(Activity activity, CircleManager circleManager,
                             TextView titleView, int[] colorHolder, RelativeLayout headerLayout) {
        this.activity = activity;
        this.circleManager = circleManager;
        this.titleView = titleView;
        this.colorHolder = colorHolder;
        this.headerLayout = headerLayout;
    }

    @Override
    public void onClick(View v) {
        CirclePopCenter circlePopCenter = circleManager.getCirclePopCenter();
        // When the manager has no popup, the tap does nothing.
        if (circlePopCenter != null) {
            circlePopCenter.setOnDismissListener(new ArrowResetDismissListener(this));
            // The group option button is shown unless the "client_app_circle_create_disable"
            // config is enabled.
            boolean isHidden = AppConfigUtils.isEnabled(activity.getApplicationContext(), "client_app_circle_create_disable");
            circlePopCenter.handleGroupOptionBtn(!isHidden);
            if (circleManager.isCreateGroupActionEnabled()) {
                circlePopCenter.handleCreateCicleBtn(true);
            } else {
                circlePopCenter.handleCreateCicleBtn(false);
            }
            // If the popup is already open, only its buttons are refreshed; the arrow and the
            // popup position stay as they are.
            if (!circlePopCenter.isShowing()) {
                MineActivity.setEndDrawable(titleView, colorHolder[0], R.drawable.mx_btn_arrow_up);
                circlePopCenter.updateHeight(activity);
                WindowUtils.showAsDropDown(circlePopCenter, headerLayout, 0, 0, Gravity.START | Gravity.TOP);
            }
        }
    }
}
