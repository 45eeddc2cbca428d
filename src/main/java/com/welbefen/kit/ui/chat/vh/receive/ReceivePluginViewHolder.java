/*
 * Abstract base for received plugin rows. It adds one helper that pads the content layout in
 * density-independent units.
 */
package com.welbefen.kit.ui.chat.vh.receive;

import android.content.Context;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a received message of kind Plugin.
 */
public abstract class ReceivePluginViewHolder extends ConversationItemBase {

    /**
     * Binds the message at position; showSelect tells whether the forward check box is shown.
     */
    public abstract void init(Context context, int position, List<ConversationMessage> messages, Boolean showSelect);

    /**
     * Indents the plugin content inside the received bubble, leaving room for the bubble's arrow
     * on the left.
     */
    protected void setPadding(ConversationMessage message, LinearLayout contentLayout) {
        if (contentLayout == null) {
            return;
        }
        // Converts dp to pixels. On a density 2.0 screen the padding is 24, 16, 16 and 16 pixels
        // for left, top, right and bottom. The cast truncates, so density 1.5 gives 18 and 12.
        float density = contentLayout.getResources().getDisplayMetrics().density;
        contentLayout.setPadding((int) (12 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
    }
}
