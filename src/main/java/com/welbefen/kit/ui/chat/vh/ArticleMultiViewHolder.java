/*
 * Abstract row type. Subclasses bind the message at position in the shared message list, and init
 * takes no showSelect flag.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationItemBase;

/**
 * Row of a service-account message with several articles.
 */
public abstract class ArticleMultiViewHolder extends ConversationItemBase {

    public abstract void init(Context context, int position, List<ConversationMessage> messages);
}
