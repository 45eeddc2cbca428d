/*
 * Base class for a chat plugin. Subclasses set display metadata (name or name string resource,
 * key, icon, flags) through the setters and implement the three abstract methods that create
 * plugin messages and build the plugin's tile and message views. handleMessage passes messages
 * through unchanged, and needShowUnreadMarker answers true unless overridden. markReadMessage
 * resolves a message id to the local message and conversation for the current user, then picks a
 * read-marking path for secret, group or one-to-one chats.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public abstract class MXChatPlugin {

    protected String name;
    protected int nameResStringID;
    protected String key;
    protected int drawableResID;
    /**
     * Defaults: the parent view is enabled, the plugin is not shown in the IM footer, and it is
     * not limited to single chats.
     */
    protected boolean parentViewEnable = true;
    protected boolean showInIMFooter = false;
    protected boolean showOnlySingleChat = false;

    public int getDrawableResID() {

        return drawableResID;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getNameResStringID() {
        return nameResStringID;
    }

    public boolean isParentViewEnable() {
        return parentViewEnable;
    }

    public boolean isShowInIMFooter() {
        return showInIMFooter;
    }

    public boolean isShowOnlySingleChat() {
        return showOnlySingleChat;
    }

    // 插件消息入口
    public abstract void createPluginMessage(final Context context, final MXChatPluginMessageSender sender);

    public abstract View getPluginView(final Context context, String key, int position);

    public abstract View getPluginMessageView(final Context context, String content, int vtype, ConversationMessage message, int messageType);

    /**
     * The default hook returns the same instance; an override may return a changed or different
     * message.
     */
    public ConversationMessage handleMessage(Context context, ConversationMessage conversationMessage) {
        return conversationMessage;
    }

    /**
     * True only when the two ids are equal.
     */
    protected boolean isSelfSent(int sender_id, int user_id) {
        return sender_id == user_id;
    }

    /**
     * Defaults to true; override to turn the unread marker off for this plugin's messages.
     */
    public boolean needShowUnreadMarker() {
        return true;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameResStringID(int nameResStringID) {
        this.nameResStringID = nameResStringID;
    }

    public void setParentViewEnable(boolean parentViewEnable) {
        this.parentViewEnable = parentViewEnable;
    }

    public void setShowInIMFooter(boolean showInIMFooter) {
        this.showInIMFooter = showInIMFooter;
    }

    public void setShowOnlySingleChat(boolean showOnlySingleChat) {
        this.showOnlySingleChat = showOnlySingleChat;
    }

    /**
     * A missing user, identity, local message or conversation ends the method silently with
     * nothing marked.
     */
    protected void markReadMessage(Context context, int messageID) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        ConversationMessage message = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(messageID), userAccount.getCurrentIdentity().getId());
        if (message == null) {
            return;
        }
        Conversation conversation = ChatDatabase.getInstance(context)
                .getConversation(message.getConversation_id(), userAccount.getCurrentIdentity().getId());
        if (conversation == null) {
            return;
        }

        // 秘信阅后即焚、携带阅后即焚的状态同步
        if(conversation.isSecretChat()){
            // Secret chats branch on isNotDelSecretMsgByLocal. True calls destroySyncAfterMarkRead
            // with the message's file id as a string, and false calls plain markRead. Both then
            // return, so the group and single branches below never handle secret chats.
            if(MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()){
                MessageReadMarker.getInstance().destroySyncAfterMarkRead(context, message,
                        String.valueOf(message.getFile_id()), false, message.isSecretChat(), conversation.isOCUConversation());
            }else{
                MessageReadMarker.getInstance().markRead(context, message, false, message.isSecretChat(), conversation.isOCUConversation());
            }
            return;
        }

        if (conversation.isMultiUser()) {// 群会话中已读
            // Group chats mark read by the message's own getMessage_id through ChatController. The
            // single-chat branch instead passes the messageID argument to MessageReadMarker.
            ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
        } else { // 单聊中已读
            if (message.getSender_id() == userAccount.getCurrentIdentity().getId()) {
                // 自己发送的消息不需要标记为已读
                return;
            }

            // isMultiUser() is always false here. The last flag is computed as getOcu_id() > 0,
            // while the secret branch uses isOCUConversation().
            MessageReadMarker.getInstance().markRead(context,
                    messageID, conversation.isMultiUser(),
                    conversation.isSecretChat(), conversation.getOcu_id() > 0);
        }

    }

}
