/*
 * Lets the user tick messages of one conversation, read from the local database, and returns their
 * ids to the caller as one comma-separated string. `start` launches it for a result with request
 * code 1002 and a preselected id string, which `onCreate` splits into `selectedIds` before setting
 * up a list adapter in forward-selection mode. The newest page loads first, and older pages are
 * prepended when scrolling stops at the top. `selectedIds` is the shared state: the adapter's
 * listener adds and removes ids, the clear button empties it, each page load marks rows from it,
 * and `submitSelection` joins it into the result.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.ConversationListView;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.ConversationMessageAdapter;

public class ChatSelectHistoryActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private TextView completeView;
    private ConversationMessageAdapter adapter;
    private ConversationListView listView;
    private int conversationId;
    private List<ConversationMessage> messages = new ArrayList<>();
    private List<ConversationMessage> olderMessages = new ArrayList<>();
    private boolean hasMore = true;
    private List<String> selectedIds = new ArrayList<>();
    private TextView tipView;
    private TextView clearView;

    /**
     * Each database read fetches 10 rows; 100 is given to the adapter as its selection cap and
     * shown in the tip.
     */
    private static final int pageSize = 10;
    private static final int maxSelectCount = 100;

    /**
     * Joins the non-empty ids with commas, so ["12", "34"] becomes "12,34", and returns the string
     * under "select_history_message" with RESULT_OK.
     */
    private void submitSelection() {
        StringBuilder str = new StringBuilder();

        for (int idx = 0; idx < selectedIds.size(); idx++) {
            String mid = selectedIds.get(idx);

            if (!TextUtils.isEmpty(mid)) {
                if (idx != 0) {
                    str.append(",");
                }
                str.append(mid);
            }
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("select_history_message", str.toString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void loadLatestMessages() {
        UserAccount account = CacheManager.getInstance().getCurrentAccount();

        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        int identityId = account.getCurrentIdentity().getId();

        List<ConversationMessage> list =
                ChatDatabase.getInstance(ChatSelectHistoryActivity.this)
                        .listMessages(
                                conversationId,
                                identityId,
                                pageSize
                        );

        // Each row's forward flag is set from `selectedIds`, so messages picked earlier show as
        // ticked again.
        for (ConversationMessage m : list) {
            if (m == null) {
                continue;
            }

            if (selectedIds.contains(String.valueOf(m.getMessage_id()))) {
                m.setForward(true);
            }
            else {
                m.setForward(false);
            }
        }

        // A placeholder is appended after the real rows, so `messages.size() - 1` counts only real
        // rows, which is the offset `appendConversationMessageList` reads from.
        messages.clear();
        messages.addAll(list);
        messages.add(
                ChatMessageHelper.createPlaceHolder(
                        true,
                        false
                )
        );
        adapter.notifyDataSetChanged();

        // With more than 5 entries the list jumps to `size - 5`; 10 rows plus the placeholder make
        // 11 entries, giving position 6. Shorter lists jump to the last entry.
        if (!messages.isEmpty()) {
            if (messages.size() > 5) {
                listView.setSelection(messages.size() - 5);
            }
            else {
                listView.setSelection(messages.size() - 1);
            }
        }
    }

    private void updateSelectionTip() {
        tipView.setText(getString(R.string.mx_select_chat_history_msg_tip, selectedIds.size(), maxSelectCount));
    }

    public static void start(
            Activity context,
            int conversationId,
            int total,
            String selectedMessages
    ) {
        Intent intent = new Intent(context, ChatSelectHistoryActivity.class);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("selected_message_ids", selectedMessages);
        intent.putExtra("conversation_total_message_num", total);
        context.startActivityForResult(intent, 1002);
    }

    /**
     * Reads the page just older than what is loaded, using `messages.size() - 1` as the offset so
     * the placeholder is excluded; 10 rows plus the placeholder give offset 10.
     */
    private void appendConversationMessageList() {

        UserAccount account = CacheManager.getInstance().getCurrentAccount();

        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        int identityId = account.getCurrentIdentity().getId();

        List<ConversationMessage> list =
                ChatDatabase.getInstance(ChatSelectHistoryActivity.this)
                        .listMessagesPage(
                                conversationId,
                                identityId,
                                messages.size() - 1,
                                pageSize
                        );

        for (ConversationMessage m : list) {

            if (m == null) {
                continue;
            }

            if (selectedIds.contains(String.valueOf(m.getMessage_id()))) {
                m.setForward(true);
            }
            else {
                m.setForward(false);
            }
        }

        // An empty page returns without clearing `hasMore`, so stopping at the top queries again.
        // A page shorter than 10 rows clears it and ends scroll loading.
        if ((list == null || list.isEmpty())) {
            return;
        }
        if (list.size() < pageSize) {
            hasMore = false;
        }

        olderMessages.clear();
        olderMessages.addAll(list);

        // The message that was first before this page gets `needTime` set, since it now follows
        // older rows.
        if (!messages.isEmpty()) {
            messages.get(0).setNeedTime(true);
        }

        // `olderMessages` becomes the new page followed by the current list, putting the older
        // rows at the top.
        olderMessages.addAll(messages);

        if (olderMessages == null || olderMessages.isEmpty()) {
            return;
        }

        // keep the visible item in place while older messages are prepended
        int currentScrollPosition = listView.getFirstVisiblePosition();
        View currentVisibleView = listView.getChildAt(0);

        // The first visible position and its top pixel offset are captured, and layout is blocked
        // during the swap. Afterwards the selection moves down by the number of rows added: first
        // visible row 0 at -12 px plus 10 new rows restores position 10 at -12 px.
        int offset = currentVisibleView != null ? currentVisibleView.getTop() : 0;
        listView.setBlockLayoutChildren(true);

        int newItemCount = list.size();
        messages.clear();
        messages.addAll(olderMessages);
        adapter.notifyDataSetChanged();

        listView.setBlockLayoutChildren(false);
        listView.setSelectionFromTop(currentScrollPosition + newItemCount, offset);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or zero conversation id, a missing identity or an unknown conversation makes
        // `onCreate` return before any layout is set.
        conversationId = getIntent().getIntExtra("conversation_id", 0);
        if (conversationId == 0) {
            return;
        }

        UserAccount account = CacheManager.getInstance().getCurrentAccount();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        int currentIdentityId = account.getCurrentIdentity().getId();
        Conversation conversation = ChatDatabase.getInstance(this)
                .getConversation(conversationId, currentIdentityId);
        if (conversation == null) {
            return;
        }

        setContentView(R.layout.mx_chat_select_history_msg_layout);

        // The preselected ids stay as raw split strings and are later compared with
        // `String.valueOf` of each message id, so only exact text matches count.
        String selectedMessages = getIntent().getStringExtra("selected_message_ids");
        selectedIds.clear();
        if (!TextUtils.isEmpty(selectedMessages)) {
            String[] tmp = selectedMessages.split(",");
            selectedIds.addAll(Arrays.asList(tmp));
        }

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        titleView = (TextView) findViewById(R.id.title_name);
        completeView = (TextView) findViewById(R.id.header_right_complete);
        tipView = (TextView) findViewById(R.id.mx_chat_select_history_tip);

        String name = conversation.getConversation_name();
        if (TextUtils.isEmpty(name)) {
            titleView.setText(R.string.mx_multi_chat);
        }
        else {
            titleView.setText(name);
        }

        clearView = (TextView) findViewById(R.id.clear_view);
        listView = (ConversationListView) findViewById(R.id.chat_history_list_view);
        // The adapter shares the `messages` list, so `onForwardChanged` positions index straight
        // into it; sender names are shown only in multi-user conversations.
        adapter = new ConversationMessageAdapter(this, messages);
        adapter.setMessageInterceptor(new MXChatMessageInterceptor());
        adapter.setNeedSenderName(conversation.isMultiUser());
        listView.setAdapter(adapter);
        adapter.setForwardFlag(true);
        adapter.setForwardMaxCount(maxSelectCount);

        backButton.setOnClickListener(v -> {
            finish();
        });

        completeView.setOnClickListener(v -> {
            submitSelection();
        });

        // Unticks the messages the adapter reports as selected and empties `selectedIds` entirely,
        // then refreshes the list and the tip.
        clearView.setOnClickListener(v -> {

            List<ConversationMessage> items = adapter.getForwardMessages();
            for (ConversationMessage m : items) {
                if (m == null) {
                    continue;
                }

                m.setForward(false);
            }

            selectedIds.clear();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            updateSelectionTip();
        });

        listView.setOnScrollListener(
                new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(
                            AbsListView view,
                            int scrollState
                    ) {
                        // Older messages load only once scrolling stops
                        // with the first row visible and more remain.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            int position = listView.getFirstVisiblePosition();

                            if (position == 0) {
                                if (hasMore) {
                                    appendConversationMessageList();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(
                            AbsListView view,
                            int firstVisibleItem,
                            int visibleItemCount,
                            int totalItemCount
                    ) {

                    }
                }
        );

        adapter.setForwardListener(
                new ConversationMessageAdapter.ForwardListener() {
                    @Override
                    public void onForwardAvailabilityChanged(
                            Boolean isAvailable
                    ) {

                    }

                    @Override
                    public void onForwardChanged(
                            int position,
                            boolean status
                    ) {

                        // Adding checks for the id first, so no duplicates arise; unticking
                        // removes that id's string.
                        ConversationMessage m = messages.get(position);

                        if (m == null) {
                            return;
                        }

                        int mid = m.getMessage_id();
                        if (status) {
                            if (!selectedIds.contains(String.valueOf(mid))) {
                                selectedIds.add(String.valueOf(mid));
                            }
                        }
                        else {
                            selectedIds.remove(String.valueOf(mid));
                        }

                        updateSelectionTip();
                    }
                }
        );

        // The tip first counts the preselected ids; the watermark is scaled to the screen density.
        updateSelectionTip();
        loadLatestMessages();
        KitCommonUtils.addWaterMark(listView, WindowUtils.getDisplayMetrics(this)
                .density
        );
    }
}
