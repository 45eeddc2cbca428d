/*
 * Shows a filtered list of the messages in one conversation and returns the message the user taps
 * to the caller. The conversation id, the start and end ids and the VIP id string arrive as intent
 * extras. queryVipMessages passes them, with the current identity, to ChatDatabase, and
 * refreshMessageList copies the rows, minus system and deleted messages, into the list the adapter
 * shares. While the screen is in front, a ScreenShotListenManager listener sends a screenshot
 * message into the conversation when the user's preferences allow it. onPause stops that listener
 * and onResume starts it again.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatRecordAdapter;

public class ConversationVipMessageListActivity extends BaseActivity {

    public static final String EXTRA_CONVERSATION_ID = "vip_message_conversation_id";

    public static final String EXTRA_SEARCH_START_ID = "vip_message_search_start_id";

    public static final String EXTRA_SEARCH_END_ID = "vip_message_search_end_id";

    public static final String EXTRA_VIP_IDS = "vip_message_vip_ids";

    /**
     * Key under which the tapped ConversationMessage is put in the result intent.
     */
    public static final String EXTRA_SELECTED_RESULT = "selectedVipMessageResult";

    private ListView listView;

    private ChatRecordAdapter adapter;

    private ImageButton backButton = null;

    private TextView titleName = null;

    /**
     * The adapter is given this same list instance, so refreshes clear and refill it in place
     * rather than replacing it.
     */
    private List<ConversationMessage> messages = new ArrayList<ConversationMessage>();

    /**
     * Stays RESULT_CANCELED unless a row is tapped. The back paths call finish without setResult,
     * so the caller gets a cancel with no message.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    private Intent resultIntent = new Intent();

    private Conversation conversation;

    private ChatController chatController;

    private UserAccount userAccount;

    private ScreenShotListenManager screenShotObserver;

    /**
     * Read in onCreate for the conversation lookup; queryVipMessages reads its own copy from the
     * intent.
     */
    private int conversationId;

    private void refreshMessageList() {
        List<ConversationMessage> retMessages = queryVipMessages();
        // A null or empty query result also clears the list, so stale rows never remain on screen.
        if (retMessages != null && !retMessages.isEmpty()) {
            messages.clear();
            for (ConversationMessage ret : retMessages) {
                // 跳过系统消息和状态为 4 的消息
                if ("system_message".equals(ret.getMessage_type()) || ret.isSystem()
                        || ret.getStatus() == ConversationMessage.MESSAGE_STATUS_DELETED) {
                    continue;
                }
                messages.add(ret);
            }
            adapter.notifyDataSetChanged();
        } else {
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private List<ConversationMessage> queryVipMessages() {
        // Returns null when there is no current identity, or when the conversation id extra is
        // missing (-1).
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }
        Intent vipIntent = getIntent();
        int conversationId = vipIntent.getIntExtra(EXTRA_CONVERSATION_ID, -1);
        String vipStartId = vipIntent.getStringExtra(EXTRA_SEARCH_START_ID);
        String vipEndId = vipIntent.getStringExtra(EXTRA_SEARCH_END_ID);
        String vipIds = vipIntent.getStringExtra(EXTRA_VIP_IDS);
        if (conversationId != -1) {
            List<ConversationMessage> retMessages = ChatDatabase.getInstance(this).getMessagesInRange(conversationId, userAccount.getCurrentIdentity().getId(), vipStartId, vipEndId, vipIds);

            return retMessages;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccount = CacheManager.getInstance().getCurrentUser();
        setContentView(R.layout.mx_conversation_vip_message_list);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.mx_vip_contact);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        adapter = new ChatRecordAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at a position one past the last message, such as an extra row, is ignored.
                if (position == messages.size()) {
                    return;
                }
                ConversationMessage message = messages.get(position);
                if (message != null) {
                    resultCode = Activity.RESULT_OK;
                    finishWithMessage(message);
                }
            }
        });
        // The list is filled before the conversation is looked up, using the same conversation id
        // extra.
        refreshMessageList();
        conversationId = getIntent().getIntExtra(EXTRA_CONVERSATION_ID, -1);
        conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationId,
                userAccount.getCurrentIdentity().getId());
        chatController = ChatController.getInstance();
        startScreenShotObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * The screenshot observer is stopped and cleared before finish so that it does not keep
     * listening after a message has been chosen.
     */
    private void finishWithMessage(ConversationMessage extraMessage) {
        resultIntent.putExtra(EXTRA_SELECTED_RESULT, extraMessage);
        setResult(resultCode, resultIntent);
        if (screenShotObserver != null) {
            screenShotObserver.stopListening();
            screenShotObserver = null;
        }
        finish();
    }

    private void startScreenShotObserver(final Context context) {
        screenShotObserver = ScreenShotListenManager.getInstance(context);
        // The class name is stored as a tag. onPause stops the observer only while its last shot
        // path still equals this tag.
        screenShotObserver.setLastShotPath(ConversationVipMessageListActivity.class.getSimpleName());
        screenShotObserver.setListener(new ScreenShotListenManager.ScreenShotListener() {

            @Override
            public void onShot(String imagePath) {
                // No message is sent when the user's preference disallows screenshots, or when the
                // conversation is missing, a draft, or an OCU conversation.
                if (!CacheManager.getInstance().getUserPreference(CacheManager.getInstance().getCurrentUser().getAccount_id())
                        .isAllow_screenshot()) {
                    return;
                }

                if (conversation == null || conversation.isDraft()) {
                    return;
                }
                if (conversation.isOCUConversation()) {
                    return;
                }
                final ConversationMessage message = chatController.createScreenShotMessage(context, conversation);
                chatController.sendScreenShotMessage(context, conversation, message, new ServiceCallback(context) {
                    @Override
                    public void success(Object data) {
                        super.success(data);

                        // With no data returned, the stored copy is looked up by local id. The
                        // in-memory message is marked 0 only when the stored send state is 0, and
                        // 2 in every other case, including a missing row.
                        if (data == null) {
                            ConversationMessage referenceMsg = ChatDatabase.getInstance(context).getMessageByLocalId(
                                    String.valueOf(message.getLocal_id()), message.getCurrent_user_id());

                            // 发送状态：0 成功，2 失败
                            if (referenceMsg != null
                                    && referenceMsg.getMessageSendState() == 0) {
                                message.setMessageSendState(0);
                            } else {
                                message.setMessageSendState(2);
                            }
                        }
                    }
                });
            }
        });
        screenShotObserver.startListening();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消截屏通知
        if (screenShotObserver != null
                && screenShotObserver.getLastShotPath().equals(ConversationVipMessageListActivity.class.getSimpleName())) {
            screenShotObserver.stopListening();
            screenShotObserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate the observer already exists, so it is not started
        // twice.
        if (screenShotObserver == null) {
            startScreenShotObserver(this);
        }
    }
}
