/*
 * Lists the current identity's unread messages that mention it from the last seven days,
 * optionally narrowed to one conversation by the "Conversation_id" extra, and opens the tapped
 * message's conversation positioned at that message. onCreate reads the account once and binds an
 * empty adapter. Each onResume queries the database on a background thread, then shows the result
 * on the UI thread, switching between the list with its seven-day note and the empty text. The
 * account read in onCreate is shared by the click handler and the loader, and both do nothing when
 * it or its current identity is missing.
 */
package com.welbefen.kit.ui.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatAtMessageAdapter;
import unnamed.ItemClickListener;
import unnamed.StatusBarUtil;

/**
 * Messages of the last seven days that mention the user, newest first; with a "Conversation_id"
 * extra only those of that group. Tapping one opens the chat at it.
 */
public class MXChatAtActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The cutoff window in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, subtracted from
     * the current time in loadMessages.
     */
    private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Read once in onCreate and not refreshed; when it is null or has no current identity, both
     * loading and tapping return early.
     */
    private UserAccount userAccount;
    private ChatAtMessageAdapter adapter;
    private RecyclerView list;
    private TextView seven;
    private TextView noData;

    @Override
    public void finish() {
        // Posted on a new Handler so the status bar is turned back to white 10 ms after finishing
        // starts, not inside this call.
        new Handler().postDelayed(() -> StatusBarUtil.applyColor(MXChatAtActivity.this, Color.WHITE, 0f), 10);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIsAddStatusBarPlaceHolderView(true);
        setContentView(R.layout.mx_chat_at_layout);
        // Tints the status bar black at 0.4 after a 180 ms delay, so this runs after the layout is
        // set.
        new Handler().postDelayed(() -> StatusBarUtil.applyColor(MXChatAtActivity.this, 0xff000000, 0.4f), 180);
        userAccount = CacheManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mx_chat_at_title);
        seven = findViewById(R.id.tv_seven);
        noData = findViewById(R.id.nodata);
        noData.setText(R.string.mx_chat_at_none);
        list = findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; loadMessages replaces the whole list through setNewData on each resume.
        adapter = new ChatAtMessageAdapter(this, new ArrayList<ConversationMessage>());
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter mAdapter, View view, int position) {
                ConversationMessage message = (ConversationMessage) mAdapter.getItem(position);
                if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                    return;
                }
                // The conversation is looked up by the message's conversation id and the current
                // identity id; when no row is found, nothing opens.
                Conversation conversation = ChatDatabase.getInstance(MXChatAtActivity.this)
                        .getConversation(message.getConversation_id(), userAccount.getCurrentIdentity().getId());
                if (conversation == null) {
                    return;
                }
                // The message's row id, local sort id and the search-result flag travel with the
                // conversation, so the chat opens at this message as the class comment describes.
                conversation.setLast_msg_row_id(message.getId());
                conversation.setLast_msg_row_local_sort_id(message.getLocalSortId());
                conversation.setSearchResult(true);
                Intent intent = new Intent(MXChatAtActivity.this, ConversationActivity.class);
                KitCommonUtils.refreshConversation(MXChatAtActivity.this, conversation, intent);
                // The conversation object itself is passed to ConversationActivity under the
                // "conversation_object" key.
                intent.putExtra("conversation_object", conversation);
                startActivity(intent);
            }
        });
        findViewById(R.id.title_left_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs off the main thread on every resume, so the list is rebuilt after
        // returning from a conversation.
        new Thread(this::loadMessages).start();
    }

    private void loadMessages() {
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        // The cutoff is passed as a string of epoch milliseconds; for example, at now =
        // 1,000,000,000,000 it is "999395200000".
        String since = String.valueOf(System.currentTimeMillis() - SEVEN_DAYS);
        final List<ConversationMessage> messages = ChatDatabase.getInstance(this)
                .queryUnreadMentionMessages(userAccount.getCurrentIdentity().getId(), since);
        // -999 marks an absent extra; any other value, including 0, keeps only the messages of
        // that conversation.
        int conversationId = getIntent().getIntExtra("Conversation_id", -999);
        if (conversationId != -999) {
            // Removing through the iterator avoids a ConcurrentModificationException that
            // list.remove inside a for-each would raise.
            Iterator<ConversationMessage> it = messages.iterator();
            while (it.hasNext()) {
                if (it.next().getConversation_id() != conversationId) {
                    it.remove();
                }
            }
        }
        // Views may only be touched on the UI thread; the list is not changed after this point, so
        // handing it to the adapter is consistent.
        runOnUiThread(() -> {
            // An empty result hides the list and the seven-day note and shows only the no-data
            // text.
            boolean any = !messages.isEmpty();
            seven.setVisibility(any ? View.VISIBLE : View.GONE);
            noData.setVisibility(any ? View.GONE : View.VISIBLE);
            list.setVisibility(any ? View.VISIBLE : View.GONE);
            adapter.setNewData(messages);
        });
    }
}
