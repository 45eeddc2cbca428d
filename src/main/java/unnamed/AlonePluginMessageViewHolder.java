/*
 * Builds a row from a header borrowed from the incoming-message layout and a frame that stacks the
 * plugin view under a selection overlay. init marks the message read, fills the header, parses the
 * body as JSON and asks the chat manager for the plugin under "key". The unknown-message layout is
 * shown when the body doesn't parse, has no key, names no registered plugin or the plugin gives no
 * view. In selection mode the overlay covers the plugin view and takes its taps, flipping this
 * row's selection and reporting it to the selected listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.vh.AlonePluginViewHolder;

import java.util.List;

/**
 * Row of a plugin message that shows on its own across the list, without avatar or bubble: the
 * view of the plugin named by the body's "key", given the body's "data".
 */
public final class AlonePluginMessageViewHolder extends AlonePluginViewHolder {

    private LinearLayout header;
    private FrameLayout content;
    private View selectArea;

    @Override
    public View createCurrentView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = (LinearLayout) View.inflate(context, R.layout.mx_chat_message_row_from, null).findViewById(R.id.mx_message_descript_header);
        ((LinearLayout) header.getParent()).removeView(header);
        root.addView(header);
        FrameLayout frame = new FrameLayout(context);
        content = new FrameLayout(context);
        frame.addView(content);
        selectArea = new View(context);
        // The overlay stays gone until selection mode and then fills the whole frame above the
        // content.
        selectArea.setVisibility(View.GONE);
        frame.addView(selectArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(frame);
        return root;
    }

    @Override
    public void init(Context context, final int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        if (isMutiUser()) {
            // Multi-user conversations and single chats mark messages read in different ways.
            markMultiConversationMessage(context, message);
        } else {
            markReadMessage(context, message);
        }
        displayMessageDescriptHeader(header, position, messages);
        // Rows are reused, so the previous message's plugin view is removed first.
        content.removeAllViews();
        JSONObject body = null;
        try {
            body = JSON.parseObject(message.getBody_text());
        } catch (Exception ignored) {
        }
        String key = body == null ? null : body.getString("key");
        MXChatPlugin plugin = key == null ? null : MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
        // body is non-null whenever plugin is, since the lookup needs a key taken from the body.
        View view = plugin == null ? null : getPluginView(context, key, plugin, body.getString("data"), message, position);
        if (view == null) {
            view = View.inflate(context, R.layout.item_layout_conversation_message_unknow_from, null);
        }
        content.addView(view);
        // Long presses reach the plugin view; while the overlay is visible it lies on top and
        // receives the touches instead.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClickEvent(v.getContext(), position, message);
            }
        });
        selectArea.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        // A one-element array lets the click listener flip the captured state; it starts from
        // isForward() and is not written back to the message.
        final boolean[] selected = {message.isForward()};
        selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected[0] = !selected[0];
                if (mOnselectedListener != null) {
                    mOnselectedListener.onSelected(selected[0]);
                }
            }
        });
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        if (showSelect) {
            // Dims the content when the row is selected; outside selection mode the alpha is left
            // as it was.
            content.setAlpha(selected ? 0.6f : 1f);
        }
    }
}
