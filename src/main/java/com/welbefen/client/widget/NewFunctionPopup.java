/*
 * Builds a vertical white menu of four text items in code. Each item dismisses the popup and then
 * starts one circle-manager screen, titled with the item's own label.
 */
package com.welbefen.client.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.kit.MXUIEngine;

/**
 * The "+" menu of the work circle (its tab, or opened from the "Me" tab): write a post, a poll, a task or an event.
 */
public class NewFunctionPopup extends PopupWindow {

    public NewFunctionPopup(final Activity activity) {
        // Sized to its content, so the menu is as wide as its longest label plus padding.
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // Items appear in the order they are added here; one string serves as the item label and
        // as the title of the screen it opens.
        addItem(menu, activity, R.string.client_circle_new_text, () ->
                MXUIEngine.getInstance().getCircleManager().startSendText(activity, activity.getString(R.string.client_circle_new_text)));
        addItem(menu, activity, R.string.client_circle_new_poll, () ->
                MXUIEngine.getInstance().getCircleManager().poll(activity, activity.getString(R.string.client_circle_new_poll)));
        addItem(menu, activity, R.string.client_circle_new_task, () ->
                MXUIEngine.getInstance().getCircleManager().createTask(activity, activity.getString(R.string.client_circle_new_task)));
        addItem(menu, activity, R.string.client_circle_new_event, () ->
                MXUIEngine.getInstance().getCircleManager().setupActivity(activity, activity.getString(R.string.client_circle_new_event)));
        setContentView(menu);
        // Focusable, so the popup takes key events and Back closes it; together with outside touch
        // and a set background, a tap outside dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void addItem(LinearLayout menu, Activity activity, int label, final Runnable action) {
        TextView item = new TextView(activity);
        item.setText(label);
        item.setTextSize(16);
        // Padding is in pixels, not dp, so it shrinks on denser screens; text size 16 is in sp.
        item.setPadding(48, 32, 48, 32);
        item.setOnClickListener(v -> {
            // Dismissed before the action runs, so the popup is gone when the new screen opens.
            dismiss();
            action.run();
        });
        menu.addView(item);
    }
}
