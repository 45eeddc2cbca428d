/*
 * Circle message row that delegates its content to a TextPlugin. The plugin builds its views into
 * the holder's attachment layout once, at construction, and rebinds them on each bindMessage after
 * the base holder binds the message.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.circle.plugin.TextPlugin;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;

public class MessageCardView extends CircleMessageViewHolder {
    private TextPlugin textPlugin;
    private boolean mine;

    public MessageCardView(Context context, boolean mine, MessageActionListener listener) {
        super(context, listener);
        textPlugin = new TextPlugin(context, listener, false);
        textPlugin.createView(itemView, attachmentLayout);
        itemView.setTag(this);
        this.mine = mine;
    }

    @Override
    public boolean shouldHideGroupName() {
        return mine;
    }

    public View bindMessage(final MessagePO message) {
        super.bind(message);

        textPlugin.bindMessage(message, false);

        return itemView;
    }

}
