/*
 * Lists every non-system message that one chosen member sent in one conversation and opens the
 * conversation at the message the user taps. The conversation ID, member ID, avatar URL and
 * display name come from the launching Intent. init first reads the current user ID, then calls
 * loadData, which filters the conversation's stored messages into convs, the list the adapter was
 * built with. While the screen is in the foreground, a screenshot listener sends a screenshot
 * notice into the conversation, restarted in onResume after onPause drops it.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.PersonalMessageData;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.TimeFormatUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.PersonalMessageRecordAdapter;
import unnamed.CacheManager;
import unnamed.ChatMessageHelper;

public class ConversationPersonalMessageRecordActivity extends BaseActivity {

    private ListView list = null;

    private PersonalMessageRecordAdapter adapter = null;

    private MXVariableTextView title;

    private ImageButton backbt;

    private int conversationID;

    private int currentUserId;

    private TextView noData;

    /**
     * Filled by loadData and handed to the adapter in init, so rows appear only after loadData
     * adds to it and notifies the adapter.
     */
    private List<PersonalMessageData> convs = new ArrayList<>();
    private Conversation conv;

    private ScreenShotListenManager screenShotListenManager;
    ChatController chatController;

    /**
     * Formats the timestamp as two-digit month and day joined by a hyphen, using the default
     * locale and time zone.
     */
    public static String formatDate(long messageTimestamp) {
        DateFormat dateFormat = new SimpleDateFormat("MM-dd");
        return dateFormat.format(messageTimestamp);
    }

    private void initListeners() {
        backbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the Intent extras, loads the conversation and all its stored messages, and copies each
     * message sent by the chosen member into a PersonalMessageData row carrying that member's
     * avatar and name.
     */
    private void loadData() {
        // The default IDs apply only when the launching Intent lacks these extras.
        conversationID = this.getIntent().getIntExtra("ConversationID", -999);// 会话ID
        int selectPersonalId = this.getIntent().getIntExtra("userId", -777);// 选中用户id
        String selectPersonalAvatarUrl = getIntent().getStringExtra("avatar_url");
        String selectPersonalName = getIntent().getStringExtra("search_personal_name");
        // Both lookups here are keyed by currentUserId, so init must set it before calling this
        // method.
        conv = MXUIEngine.getInstance().getChatManager().getConversationByID(ConversationPersonalMessageRecordActivity.this, conversationID, currentUserId);
        ChatDatabase conversationManager = ChatDatabase.getInstance(this);
        List<ConversationMessage> conversationMessageList = conversationManager.listMessagesInConversation(conversationID, currentUserId);
        // 会话消息
        for (int i = 0; i < conversationMessageList.size(); i++) {
            // A row is kept only if its sender matches the chosen member and it is not a system
            // message.
            if (selectPersonalId == conversationMessageList.get(i).getSender_id() && !conversationMessageList.get(i).isSystem()) {
                // created_at is parsed as a long, so a non-numeric value throws
                // NumberFormatException and stops the load.
                String sendTime = TimeFormatUtil.formatTime(this, Long.parseLong(conversationMessageList.get(i).getCreated_at()));
                PersonalMessageData data = new PersonalMessageData();
                data.setPersonalAvatarUrl(selectPersonalAvatarUrl);
                data.setName(selectPersonalName);
                data.setBodyText(conversationMessageList.get(i).getBody_text());
                data.setContentType(conversationMessageList.get(i).getContent_type());
                data.setSendTime(sendTime);
                data.setMessageType(conversationMessageList.get(i).getMessage_type());
                data.setMessageID(conversationMessageList.get(i).getId());
                data.setLocalSortId(conversationMessageList.get(i).getLocalSortId());
                // A link title is copied only for messages that carry a share link.
                if (conversationMessageList.get(i).getShareLink() != null) {
                    data.setLinkName(conversationMessageList.get(i).getShareLink().getTitle());
                }
                convs.add(data);
            }
        }

        // Reverses the order in which the database returned the matching rows before the adapter
        // is told to redraw.
        Collections.reverse(convs);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds the views and the adapter, loads the rows, then shows either the empty notice or a
     * clickable list.
     */
    private void init() {
        list = (ListView) findViewById(R.id.personal_chat_record_list_view);
        title = (MXVariableTextView) findViewById(R.id.title_name);
        title.setText(getResources().getString(R.string.mx_conversation_search_by_member));
        backbt = (ImageButton) findViewById(R.id.title_left_button);
        noData = (TextView) findViewById(R.id.nodata);
        adapter = new PersonalMessageRecordAdapter(ConversationPersonalMessageRecordActivity.this, convs);
        list.setAdapter(adapter);
        // Read before loadData, which needs it for the conversation and message queries.
        currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        chatController = ChatController.getInstance();
        loadData();
        // With no matching messages, the list is hidden and no click listener is attached.
        if (convs != null && convs.size() == 0) {
            list.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setText(getString(R.string.mx_conversation_personal_nodata));
        } else {
            // item click
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks conv as a search result and records the tapped message's ID and local
                    // sort ID on it, so the opened conversation receives that position along with
                    // the conversation object.
                    conv.setSearchResult(true);
                    conv.setLast_msg_row_id(convs.get(position).getMessageID());
                    conv.setLast_msg_row_local_sort_id(convs.get(position).getLocalSortId());
                    Intent intent = new Intent(ConversationPersonalMessageRecordActivity.this, ConversationActivity.class);
                    KitCommonUtils.refreshConversation(ConversationPersonalMessageRecordActivity.this, conv, intent);
                    intent.putExtra("conversation_object", conv);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_show_personal_message_record);
        init();
        // The watermark depends on the conversation the chat manager reports as currently open,
        // not on conv, and is scaled by the screen density.
        if (ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
            findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            KitCommonUtils.addWaterMark(findViewById(R.id.mx_conversation_water), WindowUtils.getDisplayMetrics(this).density);
        } else {
            findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        initListeners();
        startScreenShotListen(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the listener, then clears it so onResume starts it again.
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListening();
            screenShotListenManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenShotListenManager == null) {
            startScreenShotListen(this);
        }
    }

    /**
     * Takes the manager instance for this context, attaches a listener and starts listening; the
     * reference is kept so onPause can stop it.
     */
    private void startScreenShotListen(final Context context) {
        screenShotListenManager = ScreenShotListenManager.getInstance(context);
        screenShotListenManager.setListener(new ScreenShotListenManager.ScreenShotListener() {
            @Override
            public void onShot(final String s) {
                //获取当前登录用户所在全局网关配置的应用配置信息
                if (!CacheManager.getInstance().getClientSettings(CacheManager.getInstance().getCurrentUser().getAccount_id()).isAllow_screenshot()) {
                    return;
                }
                // No screenshot notice is sent when the client settings forbid screenshots, when
                // conv failed to load, or for draft and OCU conversations.
                if (conv == null || conv.isDraft() || conv.isOCUConversation()) {
                    return;
                }
                // Builds the screenshot message for conv and sends it; the callback only adjusts
                // the send state of this same message object.
                final ConversationMessage message = chatController.createScreenShotMessage(context, conv);
                chatController.sendScreenShotMessage(context, conv, message, new ServiceCallback(context) {
                    @Override
                    public void success(Object o) {
                        super.success(o);
                        // On a null result, the message takes send state 0 only if its stored
                        // copy, looked up by local ID and user, is in state 0; otherwise it is set
                        // to 2.
                        if (o == null) {
                            ConversationMessage temp = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
                            if (temp != null && temp.getMessageSendState() == 0) {
                                message.setMessageSendState(0);
                            } else {
                                message.setMessageSendState(2);
                            }
                        }
                    }
                });
            }
        });
        screenShotListenManager.startListening();
    }
}
