/*
 * Builds a circle feed row from the shared CircleMessageViewHolder row, with the AnnouncePlugin's
 * view placed in its attachment area; bindMessage fills the common row first, then the plugin, and
 * returns the row view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.AnnouncePlugin;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * A feed row for a post that carries the announcement: the common row with the AnnouncePlugin inside.
 */
public class AnnouncementMessageHolder extends CircleMessageViewHolder {
    private final AnnouncePlugin announcePlugin;

    public AnnouncementMessageHolder(Context context, MessageActionListener listener) {
        super(context, listener);
        announcePlugin = new AnnouncePlugin(context, listener, false);
        announcePlugin.createView(itemView, attachmentLayout);
        // Storing the holder as the row's tag lets code that holds only the row view get this
        // holder back through getTag.
        itemView.setTag(this);
    }

    public View bindMessage(MessagePO message) {
        super.bind(message);
        announcePlugin.bindMessage(message, false);
        return itemView;
    }
}
