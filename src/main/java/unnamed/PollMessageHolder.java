/*
 * Extends the common feed row with a poll plugin that is built once per holder and rebound for
 * each message.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.PluginPoll;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * A feed row for a post that carries the poll: the common row with the PluginPoll inside.
 */
public class PollMessageHolder extends CircleMessageViewHolder {
    private final PluginPoll pollPlugin;

    public PollMessageHolder(Context context, MessageActionListener listener) {
        super(context, listener);
        pollPlugin = new PluginPoll(context, listener);
        // The poll view goes into the inherited attachment area, so the superclass constructor,
        // which always runs first, must already have created itemView and attachmentLayout.
        pollPlugin.createView(itemView, attachmentLayout);
        itemView.setTag(this);
    }

    public View bindMessage(MessagePO message) {
        super.bind(message);
        pollPlugin.bindMessage(message, false);
        return itemView;
    }
}
