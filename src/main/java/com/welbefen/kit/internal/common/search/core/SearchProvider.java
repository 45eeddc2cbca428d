/*
 * Base class for keyword search providers. Each subclass implements search and hands its list to
 * postResult under a message code of its own. postResult moves onto the activity's UI thread and
 * passes a Message straight to handleMessage of the Handler set through setHandler.
 * isSpecialMessage is shared for filtering out message kinds.
 */
package com.welbefen.kit.internal.common.search.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.search.bean.BaseSearchResult;

import java.util.List;

public abstract class SearchProvider {
    protected Handler handler;

    /**
     * A null message counts as special, as do forward, plugin, interact, emoji, card and graph
     * message types and any system message.
     */
    public static boolean isSpecialMessage(Context context, ConversationMessage msg) {
        if (msg == null) return true;
        boolean isForwardMessage = "forward_message".equals(msg.getMessage_type());
        boolean isPlugin = "plugin_message".equals(msg.getMessage_type());
        boolean isInteractMessage = "interact_message".equals(msg.getMessage_type());
        boolean isEmojiMessage = "emoji_message".equals(msg.getMessage_type());
        boolean isCardMessage = "card_message".equals(msg.getMessage_type());
        boolean isGraphMessage = "graph_message".equals(msg.getMessage_type());
        boolean isSystem = msg.isSystem();
        return isCardMessage || isGraphMessage ||
                isForwardMessage || isPlugin ||
                isInteractMessage || isEmojiMessage || isSystem;
    }

    public abstract void search(Context context, String mKeyWord);

    protected void postResult(final Activity activity, final List<BaseSearchResult> list, final int what) {
        // handleMessage is called directly inside the runnable, not queued. setHandler must have
        // been called first, or the call fails on a null handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = list;
                handler.handleMessage(msg);
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
