/*
 * Maps each chat message kind to a fresh view-holder instance. Every getter constructs a new
 * object of a concrete class and returns it typed as the matching base class for receive, send,
 * notification, plugin, revoked, article or system rows. The class keeps no fields, so calls need
 * no order and never share a holder. The two combine-forward getters differ: they are not final
 * and return the concrete class itself.
 */
package com.welbefen.kit.ui.chat;

import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.ui.chat.vh.NotificationMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.SystemMessageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveImageViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveTextViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveVoiceViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendCardViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendGraphViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendImageViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendNoFileViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendShareLinkViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendTextViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendUnknownViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVideoViewHolder;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import unnamed.AlonePluginMessageViewHolder;
import unnamed.ArticleSingleHolder;
import unnamed.CombineForwardViewHolder;
import unnamed.SendCombineForwardViewHolder;
import unnamed.ChatGraphViewHolder;
import unnamed.FileMessageViewHolder;
import unnamed.ForwardCardViewHolder;
import unnamed.MultiArticleHolder;
import unnamed.NotificationMessageHolder;
import unnamed.PluginFromMessageViewHolder;
import unnamed.ReceiveFileMessageViewHolder;
import unnamed.ReceiveGraphMessageViewHolder;
import unnamed.ReceiveImageMessageViewHolder;
import unnamed.ReceiveMessageViewHolder;
import unnamed.ReceiveNoFileMessageViewHolder;
import unnamed.ReceiveShareLinkMessageViewHolder;
import unnamed.ReceiveVideoMessageViewHolder;
import unnamed.RevokedMessageHolder;
import unnamed.SendCardHolder;
import unnamed.SendNoFileMessageViewHolder;
import unnamed.SendPictureViewHolder;
import unnamed.SendShareLinkMessageViewHolder;
import unnamed.SendMessageViewHolder;
import unnamed.SendUnknownHolder;
import unnamed.SendVideoMessageViewHolder;
import unnamed.SendVoiceMessageViewHolder;
import unnamed.SystemMessageContentHolder;
import unnamed.ChatToPluginViewHolder;
import unnamed.VoiceFromViewHolder;
import unnamed.FromMessageViewHolder;

/**
 * Stateless; any instance returns the same kinds of holders as any other.
 */
public class MXChatMessageInterceptor {

    /**
     * Receive-side holders. Each returns its concrete class under the base type from
     * com.welbefen.kit.ui.chat.vh.receive.
     */
    public final ReceiveNoFileViewHolder getReceiveNoFileViewHolder() {
        return new ReceiveNoFileMessageViewHolder();
    }

    public final ReceiveShareLinkViewHolder getReceiveShareLinkViewHolder() {
        return new ReceiveShareLinkMessageViewHolder();
    }

    public final ReceiveCardViewHolder getReceiveCardViewHolder() {
        // A received card uses ForwardCardViewHolder, while the send side uses SendCardHolder.
        return new ForwardCardViewHolder();
    }

    public final ReceivePluginViewHolder getReceivePluginViewHolder() {
        // Received plugin messages use PluginFromMessageViewHolder; the send side uses
        // ChatToPluginViewHolder.
        return new PluginFromMessageViewHolder();
    }

    public final ReceiveGraphViewHolder getReceiveGraphViewHolder() {
        return new ReceiveGraphMessageViewHolder();
    }

    public final ReceiveVideoViewHolder getReceiveVideoViewHolder() {
        return new ReceiveVideoMessageViewHolder();
    }

    public final ReceiveVoiceViewHolder getReceiveVoiceViewHolder() {
        // Received voice uses VoiceFromViewHolder, while the send side uses
        // SendVoiceMessageViewHolder.
        return new VoiceFromViewHolder();
    }

    public final ReceiveFileViewHolder getReceiveFileViewHolder() {
        return new ReceiveFileMessageViewHolder();
    }

    public final ReceiveImageViewHolder getReceiveImageViewHolder() {
        return new ReceiveImageMessageViewHolder();
    }

    public final ReceiveTextViewHolder getReceiveTextViewHolder() {
        // Received text uses FromMessageViewHolder, not a class named after text; its send
        // counterpart is SendMessageViewHolder.
        return new FromMessageViewHolder();
    }

    /**
     * Send-side holders, typed by the base classes in com.welbefen.kit.ui.chat.vh.send.
     */
    public final SendNoFileViewHolder getSendNoFileViewHolder() {
        return new SendNoFileMessageViewHolder();
    }

    public final SendShareLinkViewHolder getSendShareLinkViewHolder() {
        return new SendShareLinkMessageViewHolder();
    }

    public final SendCardViewHolder getSendCardViewHolder() {
        return new SendCardHolder();
    }

    public final SendPluginViewHolder getSendPluginViewHolder() {
        return new ChatToPluginViewHolder();
    }

    public final SendGraphViewHolder getSendGraphViewHolder() {
        // Sent graph messages use ChatGraphViewHolder; received ones use
        // ReceiveGraphMessageViewHolder.
        return new ChatGraphViewHolder();
    }

    public final SendVideoViewHolder getSendVideoViewHolder() {
        return new SendVideoMessageViewHolder();
    }

    public final SendVoiceViewHolder getSendVoiceViewHolder() {
        return new SendVoiceMessageViewHolder();
    }

    public final SendFileViewHolder getSendFileViewHolder() {
        // Sent files use FileMessageViewHolder, paired with ReceiveFileMessageViewHolder on the
        // receive side.
        return new FileMessageViewHolder();
    }

    public final SendImageViewHolder getSendImageViewHolder() {
        // Sent images use SendPictureViewHolder.
        return new SendPictureViewHolder();
    }

    public final SendTextViewHolder getSendTextViewHolder() {
        return new SendMessageViewHolder();
    }

    public final NotificationMessageViewHolder getNotificationMessageViewHolder() {
        return new NotificationMessageHolder();
    }

    public final AlonePluginViewHolder getAlonePluginViewHolder() {
        return new AlonePluginMessageViewHolder();
    }

    public final ReceiveUnknownViewHolder getReceiveUnknowViewHolder() {
        // The receive fallback for unknown kinds is ReceiveMessageViewHolder. The getter name
        // keeps the "Unknow" spelling, so callers must use it as written.
        return new ReceiveMessageViewHolder();
    }

    public final SendUnknownViewHolder getSendUnKnowViewHolder() {
        // The send-side fallback for unknown kinds; this getter name is spelled "UnKnow".
        return new SendUnknownHolder();
    }

    public final RevokedMessageViewHolder getRevokedMessageViewHolder() {
        // Revoked, notification, alone-plugin, article and system holders have no send/receive
        // split. One getter serves both directions.
        return new RevokedMessageHolder();
    }

    public final ArticleSingleViewHolder getArticleSingleViewHolder() {
        return new ArticleSingleHolder();
    }

    // 多图文
    public final ArticleMultiViewHolder getArticleMultiViewHolder() {
        return new MultiArticleHolder();
    }

    public final SystemMessageViewHolder getSystemMessageViewHolder() {
        return new SystemMessageContentHolder();
    }

    public SendCombineForwardViewHolder getSendCombineForwardHolder(){
        // Unlike the getters above, this one and the next are overridable and expose the concrete
        // holder type instead of a base class from the vh packages.
        return new SendCombineForwardViewHolder();
    }

    public CombineForwardViewHolder getReceiveCombineForwardHolder(){
        return new CombineForwardViewHolder();
    }
}
