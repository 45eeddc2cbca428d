/*
 * Searches the messages of one conversation as the user types and lists the hits. Tapping a hit
 * opens ConversationActivity with the conversation marked at that message. Each text change posts
 * the keyword to searchHandler with a 500 ms delay. The handler queries ConversationHelper,
 * filters out special messages into the messages list and refreshes ChatRecordAdapter, which holds
 * that same list. A screenshot listener, registered in onCreate and again in onResume, sends a
 * screenshot message into the conversation when screenshots are allowed.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.search.core.SearchProvider;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.ui.chat.internal.ChatController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.ChatRecordAdapter;

public class ConversationChatRecordSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText           searchInput;

    private TextView           cancelButton;

    private ImageButton        backButton;

    private TextView           titleView;

    private ImageView          clearIcon               = null;

    private Handler            searchHandler           = null;

    /**
     * Time of the previous keystroke in milliseconds. The next keystroke compares against it to
     * decide whether the pending search is dropped.
     */
    private long               lastSearchTime          = 0;

    /**
     * Shared by reference with searchAdapter, so each search clears and refills it in place
     * instead of replacing it.
     */
    private List<ConversationMessage> messages             = new ArrayList<ConversationMessage>();

    private XListView          resultList;

    private ChatRecordAdapter      searchAdapter;

    public static final String conversationIdKey       = "conversation_id";

    private LinearLayout       emptyView;

    private static ExecutorService searchExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set to null in onPause when listening stops, which is what lets onResume register again.
     */
    private ScreenShotListenManager screenshotListener;

    private ChatController     chatController;

    /**
     * Loaded once in handleIntent. While it is null, no screenshot message is sent.
     */
    private Conversation       conversation;

    private int                conversationId;

    private int                identityId;

    /**
     * The back and cancel buttons both just finish the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
        else if (v.getId() == R.id.cancel_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_chat_record_search_layout);
        // The watermark follows the conversation currently open in the chat manager, not the one
        // named in the intent.
        Conversation currentConversation = MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation();
        if(ChatMessageHelper.isSecrecyConversation(currentConversation)){
            this.findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            KitCommonUtils.addWaterMark(this.findViewById(R.id.mx_conversation_water), WindowUtils.getDisplayMetrics(this).density);
        }else{
            this.findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }

        titleView = (TextView) this.findViewById(R.id.title_name);
        backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        cancelButton = (TextView) this.findViewById(R.id.cancel_btn);
        searchInput = (EditText) this.findViewById(R.id.search_input);
        clearIcon = (ImageView) this.findViewById(R.id.remove_icon);

        resultList = (XListView) this.findViewById(R.id.mx_conversation_search_result_list);
        emptyView = (LinearLayout) this.findViewById(R.id.nodata);

        titleView.setText(R.string.mx_common_search);
        backButton.setOnClickListener(ConversationChatRecordSearchActivity.this);
        cancelButton.setOnClickListener(ConversationChatRecordSearchActivity.this);
        // Must come before handleIntent, which reads identityId to load the conversation. It
        // requires a cached current user with a current identity.
        identityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        chatController = ChatController.getInstance();
        handleIntent();
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only text hides the clear icon and the results and cancels any
                // pending search. The previous results stay in the list.
                if (s.toString().trim().length() == 0) {
                    clearIcon.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                }
                else {
                    clearIcon.setVisibility(View.VISIBLE);
                    // Debounce: drop the pending search when typing quickly
                    long now = System.currentTimeMillis();
                    // Example: keys pressed at 0 ms and 300 ms. The second press removes the
                    // search queued for 500 ms and queues one for 800 ms, so only the latest text
                    // is searched. A gap of 500 ms or more removes nothing.
                    if (now - lastSearchTime < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = now;

                    // searchHandler is assigned further down in onCreate. This works because the
                    // watcher only fires on edits made after onCreate finishes. The message
                    // carries the text as it was at this keystroke.
                    Message message = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(message, 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // Created on the main thread, so the query, the filtering and the list updates all run
        // there.
        searchHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                final String keyword = (String) msg.obj;

                if (keyword == null || keyword.trim().length() <= 0) {
                    return;
                }

                final List<ConversationMessage> result = ConversationHelper.getInstance().searchMessages(ConversationChatRecordSearchActivity.this, conversationId, keyword);

                // Messages that SearchProvider judges special are dropped from the hits before
                // display.
                messages.clear();
                for (ConversationMessage item : result) {
                    if (!SearchProvider.isSpecialMessage(getApplication(), item)) {
                        messages.add(item);
                    }
                }

                // With at least one hit left, the list is shown and the adapter gets the keyword
                // and a data-changed notice. Otherwise only the empty view is shown.
                if (messages.size() != 0) {
                    resultList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    searchAdapter.setKeyword(keyword);
                    searchAdapter.notifyDataSetChanged();
                }
                else {
                    emptyView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            }
        };

        searchAdapter = new ChatRecordAdapter(ConversationChatRecordSearchActivity.this, messages);
        resultList.setAdapter(searchAdapter);
        // Pull loading and pull refresh are disabled; each search replaces the whole list at once.
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(false);

        Handler handler = new Handler(this.getMainLooper());
        // Opens the keyboard 200 ms after creation, through a handler on the main looper.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                KitCommonUtils.showKeyboard(ConversationChatRecordSearchActivity.this, searchInput);
            }
        }, 200);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                UserAccount account = CacheManager.getInstance().getCurrentUser();
                // Falls back to identity 0 when no user or identity is cached. If the conversation
                // or the message is missing, the tap has no effect.
                final int identityId = account != null && account.getCurrentIdentity() != null ? account.getCurrentIdentity().getId() : 0;

                Conversation conv = ChatDatabase.getInstance(ConversationChatRecordSearchActivity.this).getConversation(conversationId, identityId);
                ConversationMessage message = messages.get(position);
                if (message != null && conv != null) {
                    // Records the hit's row id and local sort id on the conversation and flags it
                    // as a search result. ConversationActivity then receives it as
                    // conversation_object.
                    conv.setLast_msg_row_id(message.getId());
                    conv.setLast_msg_row_local_sort_id(message.getLocalSortId());
                    conv.setSearchResult(true);
                    Intent intent = new Intent(ConversationChatRecordSearchActivity.this, ConversationActivity.class);
                    KitCommonUtils.refreshConversation(ConversationChatRecordSearchActivity.this, conv, intent);
                    intent.putExtra("conversation_object", conv);
                    startActivity(intent);
                }
            }
        });

        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                KitCommonUtils.hideKeyboard(ConversationChatRecordSearchActivity.this, searchInput);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        registerScreenshotListener(ConversationChatRecordSearchActivity.this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops listening only when the manager's last shot path equals this class's simple name.
        // Otherwise the listener keeps running, and onResume does not register again.
        if (screenshotListener != null && screenshotListener.getLastShotPath().equals(ConversationChatRecordSearchActivity.class.getSimpleName())) {
            screenshotListener.stopListening();
            screenshotListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenshotListener == null) {
            registerScreenshotListener(ConversationChatRecordSearchActivity.this);
        }
    }

    /**
     * Takes the manager from getInstance, sets a new listener and starts listening. Called from
     * onCreate, and from onResume after onPause has cleared the field.
     */
    private void registerScreenshotListener(final Context context) {

        screenshotListener = ScreenShotListenManager.getInstance(context);
        screenshotListener.setListener(new ScreenShotListenManager.ScreenShotListener() {

            @Override
            public void onShot(String imagePath) {
                // Reads the current account's client settings on each shot. When
                // isAllow_screenshot is false, nothing is sent.
                boolean screenEnable = CacheManager.getInstance().getClientSettings(CacheManager.getInstance().getCurrentUser().getAccount_id()).isAllow_screenshot();
                if (!screenEnable) {
                    return;
                }
                // A missing conversation, a draft or an OCU conversation gets no screenshot
                // message.
                if (null == conversation || conversation.isDraft() || conversation.isOCUConversation()) {
                    return;
                }
                final ConversationMessage message = chatController.createScreenShotMessage(context, conversation);
                chatController.sendScreenShotMessage(context, conversation, message, new ServiceCallback(context) {

                    @Override
                    public void success(Object obj) {
                        super.success(obj);
                        // Only a null result changes the send state. The stored copy, found by
                        // local id and current user id, decides which state is set.
                        if (obj == null) {
                            // Take over the stored send state if it is 0, otherwise mark the message with state 2
                            ConversationMessage netError = ChatDatabase.getInstance(context).getMessageByLocalId(String.valueOf(message.getLocal_id()), message.getCurrent_user_id());
                            if (netError != null && netError.getMessageSendState() == 0) {
                                message.setMessageSendState(0);
                            }
                            else {
                                message.setMessageSendState(2);

                            }

                        }
                    }
                });
            }
        });
        screenshotListener.startListening();
    }

    private void handleIntent() {
        // -999 is the fallback when the extra is absent; the conversation lookup still runs with
        // that id.
        conversationId = getIntent().getIntExtra(conversationIdKey, -999);
        conversation = MXUIEngine.getInstance().getChatManager().getConversationByID(this, conversationId, identityId);

    }

}
