/*
 * Callback interface the post views call. Every method except messageDataChange receives the
 * MessagePO itself, and messageReplyRemoved also receives the reply that was removed.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;

/**
 * What a circle post's views report to the screen that shows the post.
 */
public interface MessageActionListener {

    /** The post (a MessagePO) changed and must be drawn again. */
    void messageDataChange(Object message);

    void messageMoreOption(MessagePO message);

    void messageRemoved(MessagePO message);

    void messageReplyRemoved(MessagePO message, MessagePO reply);

    void messageShare(MessagePO message);

    /** An attachment was tapped; the indexes say which post and which attachment. */
    void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int mainIndex, int subIndex);

    void onScrollTo(MessagePO message);
}
