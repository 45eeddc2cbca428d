/*
 * Defines the two-step contract for message card renderers: createView builds the views, then
 * bindMessage fills them from a message.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public abstract class MessagePlugin {

    public abstract void bindMessage(MessagePO data, boolean isInvite);

    public abstract void createView(View container, RelativeLayout convertView);
}
