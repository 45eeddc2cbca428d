/*
 * Loads everything synchronously in onCreate. The conversation's plugin messages are fetched,
 * those with plugin key create_a_topic are kept, and their order is reversed. The layout is built
 * in code: a title, an empty-state text when no topic exists, and a ListView filling the rest.
 * Each row parses the topic JSON out of the message body for its title and body, and a tap opens
 * ConversationActivity positioned at that message.
 */
package com.welbefen.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.RootActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * The topics started in a conversation ("conversation_id" extra), newest first. Tapping one opens
 * the chat at that topic.
 */
public class MXConversationTopicsActivity extends RootActivity {

    /**
     * Filled once in onCreate and read by both the adapter and the click handler, so list
     * positions index it directly.
     */
    private final List<ConversationMessage> topics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // -999 is the fallback when the extra is absent; the query still runs with it.
        int conversationId = getIntent().getIntExtra("conversation_id", -999);
        // Without a signed-in identity there is no user id to query with, so the screen closes.
        if (account == null || account.getCurrentIdentity() == null) {
            finish();
            return;
        }
        final int userId = account.getCurrentIdentity().getId();
        for (ConversationMessage message : ChatDatabase.getInstance(this).queryConversationMessagesByType(conversationId, userId, "plugin_message")) {
            if ("create_a_topic".equals(message.getPluginKey())) {
                topics.add(message);
            }
        }
        // Reverses the order in which the query returned the topics.
        Collections.reverse(topics);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.mx_chat_item_topic);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 12 dp in pixels, shared by the title and the empty text: 36 px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        if (topics.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.mx_no_data);
            empty.setPadding(pad, pad, pad, pad);
            root.addView(empty);
        }
        ListView list = new ListView(this);
        list.setAdapter(new TopicAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The ListView has no header rows, so the tapped position indexes topics directly.
            ConversationMessage message = topics.get(position);
            Conversation conversation = ChatDatabase.getInstance(this).getConversation(message.getConversation_id(), userId);
            if (conversation == null) {
                return;
            }
            // Before the conversation goes into the intent, it is pointed at the topic's row id
            // and local sort id and marked as a search result.
            conversation.setLast_msg_row_id(message.getId());
            conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
            conversation.setSearchResult(true);
            Intent intent = new Intent(this, ConversationActivity.class);
            KitCommonUtils.refreshConversation(this, conversation, intent);
            intent.putExtra("conversation_object", conversation);
            startActivity(intent);
        });
        // Zero height with weight 1 lets the list take all the space left under the title and the
        // empty text.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            return topics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when one is given; only a fresh row is inflated.
            if (view == null) {
                view = LayoutInflater.from(MXConversationTopicsActivity.this).inflate(R.layout.mx_chat_app_row, parent, false);
            }
            ((ImageView) view.findViewById(R.id.mx_chat_app_icon)).setImageResource(R.drawable.mx_icon_chat_topic_message);
            String topicTitle = "";
            String body = "";
            JSONObject data = topicData(topics.get(position));
            // Unparseable topics show a blank title and subtitle instead of failing the row. The
            // body may hold HTML, and Html.fromHtml drops the markup so the subtitle is plain
            // text.
            if (data != null) {
                topicTitle = data.getString("title");
                body = data.getString("body");
            }
            ((TextView) view.findViewById(R.id.mx_chat_app_title)).setText(topicTitle);
            ((TextView) view.findViewById(R.id.mx_chat_app_subtitle)).setText(TextUtils.isEmpty(body) ? "" : Html.fromHtml(body).toString());
            ((TextView) view.findViewById(R.id.mx_chat_app_action)).setText("");
            return view;
        }
    }

    /** The topic's own JSON: the "data" of the plugin message body. */
    private static JSONObject topicData(ConversationMessage message) {
        try {
            // The body text is JSON whose data field is itself a JSON string, so it is parsed
            // twice. A body whose data field holds the string {"title":"T"} gives a result with
            // title T.
            JSONObject body = JSON.parseObject(message.getBody_text());
            return body == null ? null : JSON.parseObject(body.getString("data"));
        } catch (RuntimeException e) {
            // Any runtime parse failure yields null, which getView shows as an empty row.
            return null;
        }
    }
}
