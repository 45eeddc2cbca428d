/*
 * Builds a feed row from the common circle row and adds the ActionPlugin's views to the row's
 * attachment area once, at construction. Binding fills the common parts first and then lets the
 * plugin fill its part for the same message.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.ActionPlugin;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * A feed row for a post that carries the event (activity): the common row with the ActionPlugin inside.
 */
public class ActivityMessageHolder extends CircleMessageViewHolder {
    private final ActionPlugin activityPlugin;

    public ActivityMessageHolder(Context context, MessageActionListener listener) {
        super(context, listener);
        activityPlugin = new ActionPlugin(context, listener);
        activityPlugin.createView(itemView, attachmentLayout);
        // Tagging the row with its holder lets a reused itemView lead back to this holder.
        itemView.setTag(this);
    }

    public View bindMessage(MessagePO message) {
        super.bind(message);
        activityPlugin.bindMessage(message, false);
        return itemView;
    }
}
