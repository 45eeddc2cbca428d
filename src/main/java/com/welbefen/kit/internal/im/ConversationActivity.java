/*
 * Drives the chat screen of one conversation from creation to destruction. onCreate reads the
 * signed-in user and the Conversation from the intent, wires the list, forward bar and input bar,
 * then registers the refresh receiver and the MessageSender listener, which onDestroy removes
 * again. Every path that changes messages ends in updateMessageAdapter: a send, a delete, a
 * revoke, a broadcast or a scroll to the top. updateMessageAdapter reads the newest shownCount
 * rows on a background thread and hands them to showMessages on the main thread. Row events arrive
 * as Handler messages through MessageHandler2, and picker and editor results come back through
 * onActivityResult, keyed by the REQUEST_ codes.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.ViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.internal.im.util.ScreenShotListenManager;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatMessageInterceptor;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MXChatPluginMessageSender;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.ConversationMessageAdapter;
import unnamed.MessageCache;
import unnamed.MessageSender;
import unnamed.PersonCacheManager;

/**
 * The chat screen of one conversation: its messages (newest at the bottom, older pages on scroll
 * to the top), the input bar with text, emoji, voice, the "+" panel (pictures, video, files,
 * location, plugins) and the full-screen editor, the long-press message menu, forward selection,
 * and the header that leads to the conversation's settings. Messages are read from the database;
 * sent messages go through MessageSender and received ones arrive through the refresh broadcast.
 */
public class ConversationActivity extends BaseActivity {

    /**
     * Action of the broadcast that makes an open chat screen reload its messages;
     * sendRefreshBroadcast sends it with the app signature permission from MXKit, and the receiver
     * is registered with the same permission, so both sides must hold it.
     */
    public static final String ACTION_MESSAGE_REFRESH = "com.welbefen.action.message.refresh";
    public static final String EXTRA_FORCE_REFRESH = "com.welbefen.action.message.refresh.force";
    /**
     * Broadcast that swaps in a changed Conversation; the receiver applies it only when its id
     * matches the one shown.
     */
    private static final String ACTION_CONVERSATION_UPDATE = "com.welbefen.action.conversation.update";
    /**
     * Broadcast that closes this screen whatever conversation it shows, since the receiver checks
     * no id for it.
     */
    private static final String ACTION_CONVERSATION_FINISH = "com.welbefen.action.conversation.finish";

    /**
     * Rows added to the shown window each time the user scrolls to the top; shownCount starts at
     * one page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Request codes must stay distinct, because onActivityResult picks its branch by them; the
     * first three also serve as the actions of the built-in entries of the plus panel.
     */
    private static final int REQUEST_IMAGE = 9990;
    private static final int REQUEST_VIDEO = 9991;
    private static final int REQUEST_FILE = 9992;
    private static final int REQUEST_LOCATION = 9993;
    private static final int REQUEST_BUSINESS_CARD = 9994;
    private static final int REQUEST_AT_PERSON = 9995;
    private static final int REQUEST_FULL_EDIT = 9996;
    private static final int REQUEST_SETTING = 9997;

    /**
     * Main-thread handler that receives the page read by the background thread in
     * updateMessageAdapter, because views may only be touched on the main thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** True while the list is in forward selection. */
    protected boolean draftChanged;
    protected Dialog alertDialog;
    /**
     * Replaced in place by the update and refresh broadcasts, by settings results and when a draft
     * gets its real conversation, so methods always read the current value.
     */
    protected Conversation conversation;
    /**
     * Conversation id as a string, the key under which ChatController keeps the speaker choice for
     * voice messages; SendListener refreshes it when a draft gets its real id.
     */
    protected String chatKey;
    /**
     * Set by handleIntentData before any view is wired, because the group-creator flag, read
     * marking, the revoke menu entry and the database reads all use it.
     */
    protected int currentUserId;
    /**
     * Backing list of messageAdapter; it is cleared and refilled in place, so the adapter keeps
     * pointing at the same list object.
     */
    protected final List<ConversationMessage> displayedMessages = new ArrayList<>();
    protected ConversationMessageAdapter messageAdapter;
    protected ListView messageListView;
    protected TextView titleTextView;
    protected TextView secretTitle;
    protected TextView conversationCount;
    protected View personDetailButton;
    protected View multiDetailButton;
    /**
     * The inflated input bar, hidden for OCU conversations and while forward selection is on.
     */
    protected View inputStub;
    EditText inputEditText;
    /**
     * Created first in onCreate, so it exists before the record button can ask for the microphone.
     */
    PermissionRequest permissionRequest;

    private View forwardBar;
    private View sendButton;
    private View recordButton;
    private EmojiPanel emojiPanel;
    private GridView pluginPanel;
    /**
     * Ids of people picked in the mention picker, each stored as both key and value, so a person
     * picked twice is kept once; sendText hands them to the new message and then clears them.
     */
    private final Map<Integer, Integer> atPersonIds = new HashMap<>();
    /** The message the next text quotes, chosen with "reply" in a message's menu. */
    private ConversationMessage replyTo;
    /**
     * Size of the window of newest messages read from the database; the shown code only ever grows
     * it, by PAGE_SIZE per scroll to the top.
     */
    private int shownCount = PAGE_SIZE;
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * Time the recorder started, in milliseconds; stopRecording turns the difference into whole
     * seconds.
     */
    private long recordStart;
    private final MessageHandler2 messageHandler = new MessageHandler2(this);
    /**
     * A single listener instance, so the removal in onDestroy matches the one added in onCreate
     * and the one passed with every send.
     */
    private final SendListener sendListener = new SendListener();
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The finish action is checked first and ends the screen without any other work.
            if (ACTION_CONVERSATION_FINISH.equals(intent.getAction())) {
                finish();
                return;
            }
            if (ACTION_CONVERSATION_UPDATE.equals(intent.getAction())) {
                Object updated = intent.getSerializableExtra("updatedConversation");
                // An update for a different conversation id is ignored, so only the matching
                // screen redraws its header.
                if (updated instanceof Conversation && conversation != null
                        && ((Conversation) updated).getConversation_id() == conversation.getConversation_id()) {
                    conversation = (Conversation) updated;
                    updateConversationHeader();
                }
                return;
            }
            // Any other action that reaches this point is the message refresh: an attached
            // Conversation replaces the current one before the reload, otherwise only the messages
            // are read again.
            Object updated = intent.getSerializableExtra("updatedConversation");
            if (updated instanceof Conversation) {
                conversation = (Conversation) updated;
            }
            reloadMessages();
        }
    };

    /**
     * Tells an open chat screen that its messages changed; force also reloads the conversation.
     */
    public static void sendRefreshBroadcast(Context context, boolean force) {
        // The force flag travels only as an extra; the receiver in this class does not read it and
        // reloads either way.
        Intent intent = new Intent(ACTION_MESSAGE_REFRESH);
        intent.putExtra(EXTRA_FORCE_REFRESH, force);
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * Sends the same broadcast as sendRefreshBroadcast under a second name.
     */
    public static void notifyConversationChanged(Context context, boolean force) {
        sendRefreshBroadcast(context, force);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_chat_conversation);
        permissionRequest = new PermissionRequest(this);
        // Must run before anything reads conversation or currentUserId; it leaves conversation
        // null when nobody is signed in or the intent carries none.
        handleIntentData();
        // Without a conversation the screen closes before anything is registered, which is why
        // onResume, onPause and onDestroy also check for null.
        if (conversation == null) {
            finish();
            return;
        }
        chatKey = String.valueOf(conversation.getConversation_id());
        titleTextView = findViewById(R.id.mx_chat_title);
        secretTitle = findViewById(R.id.mx_chat_secret_title);
        conversationCount = findViewById(R.id.mx_chat_count);
        personDetailButton = findViewById(R.id.mx_chat_person_detail);
        multiDetailButton = findViewById(R.id.mx_chat_multi_detail);
        forwardBar = findViewById(R.id.mx_chat_forward_bar);
        messageListView = findViewById(R.id.mx_chat_message_list);
        findViewById(R.id.mx_chat_back).setOnClickListener(v -> exitConversation());
        personDetailButton.setOnClickListener(v -> openSettings());
        multiDetailButton.setOnClickListener(v -> openSettings());

        // The adapter shows displayedMessages directly, so later refills of that list only need
        // notifyDataSetChanged.
        messageAdapter = new ConversationMessageAdapter(this, displayedMessages);
        messageAdapter.setMessageInterceptor(new MXChatMessageInterceptor());
        messageAdapter.setNeedSenderName(conversation.isMultiUser());
        messageAdapter.setOcuConversation(conversation.isOCUConversation());
        // Relies on currentUserId, which handleIntentData set above.
        messageAdapter.setGroupCreator(conversation.getCreator_id() == currentUserId);
        messageAdapter.setEventHandler(messageHandler);
        messageAdapter.setForwardListener(new ConversationMessageAdapter.ForwardListener() {
            @Override
            public void onForwardChanged(int index, boolean forward) {
            }

            @Override
            public void onForwardAvailabilityChanged(Boolean show) {
                // The forward bar is enabled or disabled as the adapter reports whether the
                // current selection can be acted on.
                forwardBar.setEnabled(show);
            }
        });
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when the list is idle at its top and the last read filled the window,
                // meaning older rows may exist. Example: shownCount 20 and 20 rows shown gives 40
                // and a reread; with only 15 rows nothing changes.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                        && displayedMessages.size() >= shownCount) {
                    shownCount += PAGE_SIZE;
                    updateMessageAdapter();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        findViewById(R.id.mx_chat_forward_one_by_one).setOnClickListener(v -> forwardSelected(false));
        findViewById(R.id.mx_chat_forward_combine).setOnClickListener(v -> forwardSelected(true));
        findViewById(R.id.mx_chat_forward_delete).setOnClickListener(v -> deleteSelected());
        // The save-to targets are built once here, so whether the mail entry shows is decided when
        // the screen opens.
        findViewById(R.id.mx_chat_forward_save).setOnClickListener(new ShareDialogListener(this, saveTargets()));
        findViewById(R.id.mx_chat_forward_cancel).setOnClickListener(v -> setForwardMode(Boolean.FALSE, -1));

        ViewStub stub = findViewById(R.id.mx_chat_input_stub);
        // The input bar must be inflated before setUpInput, which finds all its views inside
        // inputStub.
        inputStub = stub.inflate();
        setUpInput();
        // Conversations with isOCUConversation true get no input bar.
        if (conversation.isOCUConversation()) {
            inputStub.setVisibility(View.GONE);
        }

        IntentFilter filter = new IntentFilter(ACTION_MESSAGE_REFRESH);
        filter.addAction(ACTION_CONVERSATION_UPDATE);
        filter.addAction(ACTION_CONVERSATION_FINISH);
        // Registered with the app signature permission, so only senders holding it can deliver
        // these three actions.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
        // This listener and the receiver are removed in onDestroy, which does so only when
        // conversation is non-null, matching the early return above.
        MessageSender.getInstance().addMessageSendListener(sendListener);
        updateConversationHeader();
        startScreenShotListener(this);
        // Runs only on a fresh start; after a recreation the bundle is non-null, so the location
        // carried in the intent is not sent a second time.
        if (savedInstanceState == null && getIntent().hasExtra("amap_location_latitude")) {
            sendLocation(getIntent());
        }
    }

    /**
     * Reads who is signed in and the conversation to show from the intent.
     */
    protected void handleIntentData() {
        // With no signed-in identity, currentUserId stays 0 and conversation stays null, which
        // makes onCreate finish.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        currentUserId = account.getCurrentIdentity().getId();
        conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation == null) {
            return;
        }
        AppSessionState.getInstance().setRequestCode(conversation.getConversation_id());
        resumeSync();
        // Runs every time the screen returns, so messages that arrived while it was hidden are
        // read and marked read.
        loadMessageList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseSync();
        if (conversation != null && inputEditText != null) {
            String draft = inputEditText.getText().toString();
            // An emptied input removes the stored draft rather than saving an empty one;
            // setUpInput puts a saved draft back when the screen is built again.
            if (TextUtils.isEmpty(draft)) {
                ChatMessageHelper.removeDraft(this, conversation.getConversation_id());
            } else {
                ChatMessageHelper.saveDraft(this, conversation.getConversation_id(), draft);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conversation == null) {
            return;
        }
        // Unregistering a receiver that was never registered throws, hence the null check above:
        // these calls pair with registrations made only when onCreate had a conversation.
        unregisterReceiver(refreshReceiver);
        MessageSender.getInstance().removeMessageSendListener(sendListener);
        ScreenShotListenManager.getInstance(this).stopListening();
        // Releases the microphone if a recording is still running, without sending it.
        stopRecording(false);
    }

    /** While the screen shows, the conversation counts as read and pushes land in its list. */
    protected void resumeSync() {
        AppSessionState.getInstance().setRequestCode(conversation.getConversation_id());
        // Draft conversations skip the refresh; they get a real conversation only in
        // SendListener.onNewConversationSuccess.
        if (!conversation.isDraft()) {
            KitCommonUtils.refreshConversation(this, conversation, null);
        }
    }

    protected void pauseSync() {
        // Overwrites the code set in resumeSync, so the session state no longer holds this
        // conversation's id while the screen is not in front.
        AppSessionState.getInstance().setRequestCode(-999);
    }

    /**
     * Posts a notice into the chat when the user takes a screenshot of it.
     */
    protected void startScreenShotListener(Context context) {
        ScreenShotListenManager manager = ScreenShotListenManager.getInstance(context);
        manager.setListener(new ScreenShotListenManager.ScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Nothing is posted for a draft or when no conversation is set.
                if (conversation == null || conversation.isDraft()) {
                    return;
                }
                ConversationMessage notice = ChatController.getInstance().createScreenShotMessage(ConversationActivity.this, conversation);
                ChatController.getInstance().sendScreenShotMessage(ConversationActivity.this, conversation, notice,
                        new ServiceCallback(ConversationActivity.this));
                updateMessageAdapter();
            }
        });
        // The manager is shared through getInstance, and onDestroy stops it again.
        manager.startListening();
    }

    protected void updateConversationHeader() {
        String title = conversation.getConversation_name();
        // The title falls back from the conversation name to the interlocutor names, using the
        // converted form for groups.
        if (TextUtils.isEmpty(title)) {
            title = conversation.isMultiUser() ? conversation.convertInterlocutor_user_name(this) : conversation.getInterlocutor_user_name();
        }
        if (TextUtils.isEmpty(title) && !conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
            // Last fallback for a single chat: the other user's id is picked from the id list and
            // looked up in the person cache; a non-numeric id or a missing person leaves the title
            // empty.
            try {
                String other = ChatMessageHelper.pickOtherUserId(conversation.getInterlocutor_user_ids(), currentUserId);
                CachePerson person = PersonCacheManager.getInstance().getPersonById(this, Integer.parseInt(other));
                title = person == null ? null : person.getName();
            } catch (NumberFormatException ignored) {
            }
        }
        titleTextView.setText(title);
        titleTextView.setVisibility(View.VISIBLE);
        secretTitle.setVisibility(conversation.isSecretChat() ? View.VISIBLE : View.GONE);
        if (conversation.isMultiUser() && !TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
            // The member count is the number of comma-separated ids: "3,7,9" shows as (3).
            conversationCount.setText("(" + conversation.getInterlocutor_user_ids().split(",").length + ")");
            conversationCount.setVisibility(View.VISIBLE);
        } else {
            conversationCount.setVisibility(View.GONE);
        }
        // Exactly one of the two detail buttons shows, chosen by whether the chat is a group.
        multiDetailButton.setVisibility(conversation.isMultiUser() ? View.VISIBLE : View.GONE);
        personDetailButton.setVisibility(conversation.isMultiUser() ? View.GONE : View.VISIBLE);
    }

    /** Loads the conversation's newest messages and shows them. */
    protected void loadMessageList() {
        updateMessageAdapter();
    }

    /**
     * Reads the shown page of messages again from the database.
     */
    protected void updateMessageAdapter() {
        if (conversation == null) {
            return;
        }
        // Id and window size are copied before the thread starts, so a later scroll or
        // conversation swap does not change this read.
        final int conversationId = conversation.getConversation_id();
        final int count = shownCount;
        new Thread(() -> {
            // Reads count rows starting at offset 0, so a grown window rereads every row rather
            // than appending only the new page.
            List<ConversationMessage> messages = ChatDatabase.getInstance(this).listMessages(conversationId, currentUserId, 0, count);
            // The subclass hook runs on this background thread, before the list reaches the
            // screen.
            sendMessageGraphs(messages, true);
            mainHandler.post(() -> showMessages(messages));
        }).start();
    }

    /**
     * Lets subclasses adjust a freshly loaded page before it shows (the secret chat removes
     * messages whose time has run out).
     */
    protected void sendMessageGraphs(List<ConversationMessage> messages, boolean isRefresh) {
    }

    private void showMessages(List<ConversationMessage> messages) {
        // Whether the user was at the bottom is measured against the old list before it is
        // replaced, so new rows only pull the view down when the last row was visible. With 20 old
        // rows, last visible position 19 follows to the end; position 12 stays put.
        boolean atBottom = messageListView.getLastVisiblePosition() >= displayedMessages.size() - 1;
        // The reread rows are new objects, so forward ticks are carried over by message id;
        // without this, a refresh during selection would drop every tick.
        List<ConversationMessage> selected = messageAdapter.getForwardMessages();
        displayedMessages.clear();
        displayedMessages.addAll(messages);
        for (ConversationMessage message : displayedMessages) {
            for (ConversationMessage old : selected) {
                if (old.getMessage_id() == message.getMessage_id()) {
                    message.setForward(true);
                }
            }
        }
        messageAdapter.notifyDataSetChanged();
        if (atBottom) {
            messageListView.setSelection(displayedMessages.size() - 1);
        }
        // Each refill marks read again every unread row from other senders that is now inside the
        // window.
        markShownMessagesRead();
    }

    private void markShownMessagesRead() {
        for (ConversationMessage message : displayedMessages) {
            // Own messages are skipped. Group messages are marked by id through ChatController;
            // single chats go through MessageReadMarker with the secret and OCU flags.
            if (message.getSender_id() != currentUserId && message.isUnread()) {
                if (conversation.isMultiUser()) {
                    ChatController.getInstance().markReadMultiConversationMessage(this, String.valueOf(message.getMessage_id()), null);
                } else {
                    MessageReadMarker.getInstance().markRead(this, message, false, message.isSecretChat(), conversation.isOCUConversation());
                }
            }
        }
    }

    protected void refreshMessageListOnUiThread() {
        // Can be called from a background thread, since the redraw is queued on the UI thread.
        runOnUiThread(() -> messageAdapter.notifyDataSetChanged());
    }

    protected void reloadMessages() {
        updateMessageAdapter();
    }

    protected ConversationMessage getMessageAt(int index) {
        // Returns null instead of throwing for a stale index such as -1 or one past the end, and
        // every caller checks for it.
        return index >= 0 && index < displayedMessages.size() ? displayedMessages.get(index) : null;
    }

    protected void exitConversation() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves forward selection, then closes an open emoji panel, then an open plus
        // panel, and only then leaves the screen.
        if (draftChanged) {
            setForwardMode(Boolean.FALSE, -1);
            return;
        }
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(View.GONE);
            return;
        }
        if (pluginPanel != null && pluginPanel.isShown()) {
            pluginPanel.setVisibility(View.GONE);
            return;
        }
        exitConversation();
    }

    /**
     * Turns forward selection on (with the message at index already selected) or off.
     */
    protected void setForwardMode(Boolean on, int index) {
        // A null Boolean counts as off.
        boolean enable = on != null && on;
        draftChanged = enable;
        // Every tick is cleared first, so entering selection from a row starts with just that row
        // ticked; an index out of range starts with none.
        for (ConversationMessage message : displayedMessages) {
            message.setForward(false);
        }
        if (enable && index >= 0 && index < displayedMessages.size()) {
            displayedMessages.get(index).setForward(true);
        }
        messageAdapter.setForwardFlag(enable);
        // At most 100 messages can be ticked while selecting; -1 is passed when selection is off.
        messageAdapter.setForwardMaxCount(enable ? 100 : -1);
        messageAdapter.notifyDataSetChanged();
        forwardBar.setVisibility(enable ? View.VISIBLE : View.GONE);
        // The input bar and the forward bar swap places while selecting.
        inputStub.setVisibility(enable ? View.GONE : View.VISIBLE);
        if (!enable) {
            resetDraftChanged();
        }
    }

    /** Restores the header after forward selection ends. */
    protected void resetDraftChanged() {
        updateConversationHeader();
    }

    private void forwardSelected(boolean combine) {
        List<ConversationMessage> selected = messageAdapter.getForwardMessages();
        if (selected.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, ConversationSelecterActivity.class);
        // 10 asks the picker to forward the messages combined, 5 one by one; 5 is also the type
        // the single-message forward in the menu uses.
        intent.putExtra("app2app_data_type", combine ? 10 : 5);
        // Copied into an ArrayList, a Serializable type that the intent can carry.
        intent.putExtra("forward_messages", new ArrayList<>(selected));
        startActivity(intent);
        setForwardMode(Boolean.FALSE, -1);
    }

    /** Where selected messages can be saved: mail (when set up), this device, the phone. */
    private List<AppInfo> saveTargets() {
        List<AppInfo> targets = new ArrayList<>();
        String mailAppId = MXMail.getInstance().getMailAppID(this);
        // Mail is offered only when an app id exists and mail is enabled; the two local entries
        // get names but no app id.
        if (!TextUtils.isEmpty(mailAppId) && MXMail.isMailAppEnable(this)) {
            AppInfo mail = new AppInfo();
            mail.setApp_id(mailAppId);
            mail.setName(getString(R.string.mx_chat_save_to_mail));
            targets.add(mail);
        }
        for (int label : new int[]{R.string.mx_multi_choice_more_save_to_local, R.string.mx_multi_choice_more_save_to_phone}) {
            AppInfo target = new AppInfo();
            target.setName(getString(label));
            targets.add(target);
        }
        return targets;
    }

    /** The chat kind handed to apps started from it: 1002 for groups, 1001 otherwise. */
    int getConversationType() {
        return conversation != null && conversation.isMultiUser() ? 1002 : 1001;
    }

    /** Ends forward selection after a save-to choice. */
    void resetLoadingState() {
        setForwardMode(Boolean.FALSE, -1);
    }

    /** Lets the user pick the mail account the selected messages go out from. */
    void showMailAccountPicker(String[] names, Account[] accounts) {
        new AlertDialog.Builder(this).setItems(names, new AccountChoiceListener(this, accounts, names)).show();
    }

    /**
     * Opens the mail composer with the selected messages as its text (and the account chosen by
     * description, if any).
     */
    void sendAsMail(String accountDescription) {
        StringBuilder text = new StringBuilder();
        for (ConversationMessage message : messageAdapter.getForwardMessages()) {
            String line;
            // A message whose preview text cannot be built falls back to its raw body, and a null
            // line becomes empty, so each selected message gives exactly one line.
            try {
                line = ChatMessageHelper.getMessagePreviewText(this, message, true, 0);
            } catch (RuntimeException e) {
                line = message.getBody_text();
            }
            text.append(line == null ? "" : line).append('\n');
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Targets the composer by class name inside this app; the subject is the title currently
        // shown in the header.
        intent.setClassName(this, "com.welbefen.kit.mail.k9.activity.MessageCompose");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, titleTextView.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (accountDescription != null) {
            intent.putExtra("account_description", accountDescription);
        }
        startActivity(intent);
    }

    /** Downloads the files and pictures among the selected messages to this device. */
    void saveMessagesToLocal(List<ConversationMessage> messages, String target) {
        int total = 0;
        for (ConversationMessage message : messages) {
            if (!TextUtils.isEmpty(message.getDownload_url()) && !message.getDownload_url().startsWith("file://")) {
                total++;
            }
        }
        int count = 0;
        for (ConversationMessage message : messages) {
            if (!TextUtils.isEmpty(message.getDownload_url()) && !message.getDownload_url().startsWith("file://")) {
                KitCommonUtils.downloadChatFile(this, message, false, false, ++count, total, null);
            }
        }
        // The toast appears once the download calls have returned, and selection ends.
        KitCommonUtils.showToast(this, getString(R.string.mx_chat_saved) + " " + target, Toast.LENGTH_SHORT);
        resetLoadingState();
    }

    private void deleteSelected() {
        List<ConversationMessage> selected = messageAdapter.getForwardMessages();
        for (ConversationMessage message : selected) {
            // Each message's current position is looked up just before it is deleted.
            deleteMessage(message, displayedMessages.indexOf(message));
        }
        setForwardMode(Boolean.FALSE, -1);
    }

    /**
     * Removes a message from this device and from the list.
     */
    protected void deleteMessage(ConversationMessage message, int index) {
        List<ConversationMessage> list = new ArrayList<>();
        list.add(message);
        ChatDatabase db = ChatDatabase.getInstance(this);
        // Marks the message deleted in the database for this user only.
        db.markMessagesDeleted(list, currentUserId);
        // The conversation's last message is recomputed from what remains, so the chat list stops
        // previewing the deleted one; when nothing remains, the stored last message is left as it
        // was.
        ConversationMessage last = db.findLatestMessage(message.getConversation_id(), currentUserId);
        if (last != null) {
            db.updateLastMessage(last, message.getConversation_id(), currentUserId);
        }
        MessageCache.getInstance().removeMessage(message);
        // Also drops the message from the message cache and asks MessageSender to cancel any send
        // of it still in progress.
        MessageSender.getInstance().cancelSending(message);
        displayedMessages.remove(message);
        messageAdapter.notifyDataSetChanged();
        ChatController.getInstance().refreshChatList(this);
    }

    /**
     * The labels of the long-press menu of a message, without those named in disabledItems.
     */
    protected CharSequence[] buildMessageMenuItems(ConversationMessage message, String[] disabledItems) {
        List<CharSequence> items = new ArrayList<>();
        if (ChatMessageHelper.isTextMessage(message)) {
            items.add(getString(R.string.mx_ask_copy_conversation_message));
        }
        // Forward, collect, reply and later handling need send state 0. Delete is always offered,
        // and revoke only for the user's own messages in state 0.
        if (message.getMessageSendState() == 0) {
            items.add(getString(R.string.mx_ask_forward_conversation_message));
            items.add(getString(R.string.mx_ask_collection_conversation_message));
            items.add(getString(R.string.mx_ask_reply_conversation_message));
            items.add(getString(R.string.mx_ask_deal_later_conversation_message));
        }
        items.add(getString(R.string.mx_ask_delete_conversation_message));
        if (message.getSender_id() == currentUserId && message.getMessageSendState() == 0) {
            items.add(getString(R.string.mx_ask_cancel_conversation_message));
        }
        if ("voice_file".equals(message.getMessage_type())) {
            // The voice entry names the other output: the speaker option when the speaker is
            // closed for this chat, the in-call option otherwise.
            items.add(getString(ChatController.getInstance().isSpeakerClosed(this, chatKey)
                    ? R.string.mx_conversation_message_voice_option_speaker : R.string.mx_conversation_message_voice_option_in_call));
        }
        items.add(getString(R.string.mx_ask_more_conversation_message));
        // Entries are removed by their label text, so disabledItems must hold the same localized
        // strings; a label that is not present is ignored.
        if (disabledItems != null) {
            for (String disabled : disabledItems) {
                items.remove(disabled);
            }
        }
        return items.toArray(new CharSequence[0]);
    }

    private void showMessageMenu(final int index, String[] disabledItems) {
        final ConversationMessage message = getMessageAt(index);
        // No menu opens during forward selection or for an index that no longer holds a message.
        if (message == null || draftChanged) {
            return;
        }
        final CharSequence[] items = buildMessageMenuItems(message, disabledItems);
        // The tapped entry is passed on by its label rather than its position, because the list
        // differs from message to message.
        alertDialog = new AlertDialog.Builder(this).setItems(items, (dialog, which) -> onMessageMenuItem(message, index, items[which].toString()))
                .create();
        alertDialog.show();
    }

    private void onMessageMenuItem(final ConversationMessage message, int index, String item) {
        // Each branch compares against the same string resources used to build the menu; the
        // message and index were captured when the menu opened.
        if (item.equals(getString(R.string.mx_ask_copy_conversation_message))) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(ListLogFormatter.toPlainText(message.getBody_text()));
            KitCommonUtils.showToast(this, getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
        } else if (item.equals(getString(R.string.mx_ask_forward_conversation_message))) {
            Intent intent = new Intent(this, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 5);
            // Forwards just this message with type 5, without entering selection mode.
            message.setForward(true);
            ArrayList<ConversationMessage> forward = new ArrayList<>();
            forward.add(message);
            intent.putExtra("forward_messages", forward);
            startActivity(intent);
        } else if (item.equals(getString(R.string.mx_ask_collection_conversation_message))) {
            new CollectionService().addMessageToCollection(message.getMessage_id(), new ViewCallBack(this) {
                @Override
                public void success(Object object) {
                    KitCommonUtils.showToast(ConversationActivity.this, getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                }
            });
        } else if (item.equals(getString(R.string.mx_ask_deal_later_conversation_message))) {
            new CollectionService().addDelayMessages(message.getMessage_id(), new ViewCallBack(this) {
                @Override
                public void success(Object object) {
                    KitCommonUtils.showToast(ConversationActivity.this, getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                }
            });
        } else if (item.equals(getString(R.string.mx_ask_reply_conversation_message))) {
            // the next text sent quotes this message (tapping a quote opens ConversationReplyToActivity)
            replyTo = message;
            // The quoted text shows as the input's hint until sendText uses the quote and clears
            // it.
            inputEditText.setHint(ListLogFormatter.toPlainText(message.getBody_text()));
            inputEditText.requestFocus();
        } else if (item.equals(getString(R.string.mx_ask_delete_conversation_message))) {
            deleteMessage(message, index);
        } else if (item.equals(getString(R.string.mx_ask_cancel_conversation_message))) {
            revokeMessage(message);
        } else if (item.equals(getString(R.string.mx_conversation_message_voice_option_speaker))) {
            ChatController.getInstance().turnOffSpeaker(this, chatKey, false);
        } else if (item.equals(getString(R.string.mx_conversation_message_voice_option_in_call))) {
            ChatController.getInstance().turnOffSpeaker(this, chatKey, true);
        } else if (item.equals(getString(R.string.mx_ask_more_conversation_message))) {
            // More enters forward selection with this row already ticked.
            setForwardMode(Boolean.TRUE, index);
        }
    }

    private void revokeMessage(final ConversationMessage message) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        // Network id 0 is sent when no user is signed in.
        int networkId = account == null ? 0 : account.getCurrentIdentity().getNetwork_id();
        new ConversationService().revokeMessage(message.getMessage_id(), networkId, new ServiceCallback(this) {
            @Override
            public void success(Object object) {
                message.setMessage_type("revoked_message");
                message.setBody_text(getString(R.string.mx_conversation_message_revoke_label_by_me) + getString(R.string.mx_conversation_message_revoke_label));
                ChatDatabase db = ChatDatabase.getInstance(ConversationActivity.this);
                db.updateMessageContent(message);
                ConversationMessage last = db.findLatestMessage(message.getConversation_id(), currentUserId);
                if (last != null) {
                    db.updateLastMessage(last, message.getConversation_id(), currentUserId);
                }
                ChatController.getInstance().updateReplyToMessage(ConversationActivity.this, message, true);
                ChatController.getInstance().refreshChatList(ConversationActivity.this);
                updateMessageAdapter();
            }
        });
    }

    private void openSettings() {
        Intent intent = new Intent(this, ConversationSettingActivity.class);
        intent.putExtra(ConversationSettingActivity.EXTRA_ORG_CONVERSATION, conversation);
        // the conversation's VIPs, as the settings screen builds its members
        ArrayList<ContactPeople> vips = new ArrayList<>();
        // An empty id string gives no ids at all rather than one empty id, and ids with no cached
        // person are skipped.
        for (String id : TextUtils.isEmpty(conversation.getVip_ids()) ? new String[0] : conversation.getVip_ids().split(",")) {
            CachePerson cache = PersonCacheManager.getInstance().getCachePerson(this, id);
            if (cache != null) {
                ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                people.setPerson_id(cache.getPersonID());
                people.setPerson_name(cache.getName());
                people.setAvatar_url(cache.getAvatarUrlForDB());
                vips.add(people);
            }
        }
        intent.putExtra(ConversationSettingActivity.EXTRA_VIP_PEOPLES, vips);
        // Its result comes back through onActivityResult under REQUEST_SETTING.
        startActivityForResult(intent, REQUEST_SETTING);
    }

    private void setUpInput() {
        inputEditText = inputStub.findViewById(R.id.mx_chat_input_text);
        sendButton = inputStub.findViewById(R.id.mx_chat_send);
        recordButton = inputStub.findViewById(R.id.mx_chat_record);
        emojiPanel = inputStub.findViewById(R.id.mx_chat_emoji_panel);
        pluginPanel = inputStub.findViewById(R.id.mx_chat_plugin_panel);
        // Emoji picked in the panel go into the input, and the panel's send key sends the same
        // text as the send button.
        emojiPanel.bindEditText(inputEditText);
        emojiPanel.setOnEmojiSendListener(new EmojiPanel.OnEmojiSendListener() {
            @Override
            public void onStickerClick(Emoji emoji) {
                // A sticker is sent at once as its own message, with its Emoji serialized to JSON.
                send(ChatMessageHelper.createEmojiMessage(ConversationActivity.this, conversation,
                        com.alibaba.fastjson.JSON.toJSONString(emoji)));
            }

            @Override
            public void onSendClick() {
                sendText();
            }
        });
        // The saved draft is restored before the TextWatcher below is added, so an @ inside the
        // draft does not open the mention picker.
        String draft = ChatMessageHelper.loadDraft(this, conversation.getConversation_id());
        if (!TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
        }
        sendButton.setOnClickListener(v -> sendText());
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count 1 means exactly one character was typed or inserted at start. An @ typed
                // in a group opens the picker; a longer paste containing @ does not.
                if (conversation.isMultiUser() && count == 1 && s.charAt(start) == '@') {
                    Intent intent = new Intent(ConversationActivity.this, ConversationAtPersonActivity.class);
                    intent.putExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_AT_CONVERSATION, conversation);
                    intent.putExtra("is_at_select_person", true);
                    startActivityForResult(intent, REQUEST_AT_PERSON);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The emoji and plus panels exclude each other, and opening either one hides the keyboard.
        inputStub.findViewById(R.id.mx_chat_emoji_toggle).setOnClickListener(v -> {
            pluginPanel.setVisibility(View.GONE);
            emojiPanel.setVisibility(emojiPanel.isShown() ? View.GONE : View.VISIBLE);
            KitCommonUtils.hideKeyboard(this, inputEditText);
        });
        inputStub.findViewById(R.id.mx_chat_plus).setOnClickListener(v -> {
            emojiPanel.setVisibility(View.GONE);
            pluginPanel.setVisibility(pluginPanel.isShown() ? View.GONE : View.VISIBLE);
            KitCommonUtils.hideKeyboard(this, inputEditText);
        });
        inputStub.findViewById(R.id.mx_chat_voice_toggle).setOnClickListener(v -> {
            // Switches between the record button and the text field; the two never show together.
            boolean voice = recordButton.getVisibility() != View.VISIBLE;
            recordButton.setVisibility(voice ? View.VISIBLE : View.GONE);
            inputEditText.setVisibility(voice ? View.GONE : View.VISIBLE);
        });
        inputStub.findViewById(R.id.mx_chat_full_edit).setOnClickListener(v -> {
            Intent intent = new Intent(this, IMFullEditActivity.class);
            intent.putExtra("conversation_at_conversation", conversation);
            startActivityForResult(intent, REQUEST_FULL_EDIT);
        });
        recordButton.setOnTouchListener((v, event) -> {
            // Recording starts only after the microphone permission is granted; if the finger
            // lifts before that, stopRecording finds no recorder and does nothing.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                permissionRequest.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        startRecording();
                    }

                    @Override
                    public void onDenied(List<String> list) {
                    }

                    @Override
                    public void onShouldShowRationale(List<String> list) {
                        PermissionRequest.showDialog(ConversationActivity.this, PermissionRequest.deniedPermissionToMsg(list));
                    }
                });
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting the finger sends the recording; a cancelled gesture discards it.
                stopRecording(true);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopRecording(false);
            }
            // Returning true consumes the gesture, so this listener keeps receiving the UP or
            // CANCEL that ends it.
            return true;
        });
        setUpPluginPanel();
    }

    /** The "+" panel: built-in pickers, then the plugins that show in the chat footer. */
    private void setUpPluginPanel() {
        // labels and actions are parallel lists, so a clicked position picks both the shown name
        // and what to do; built-ins are stored as their request codes, plugins as objects.
        final List<String> labels = new ArrayList<>();
        final List<Object> actions = new ArrayList<>();
        labels.add(getString(R.string.mx_chat_panel_picture));
        actions.add(REQUEST_IMAGE);
        labels.add(getString(R.string.mx_chat_panel_video));
        actions.add(REQUEST_VIDEO);
        labels.add(getString(R.string.mx_chat_panel_file));
        actions.add(REQUEST_FILE);
        Map<String, MXChatPlugin> plugins = MXUIEngine.getInstance().getChatManager().getChatPlugins();
        if (plugins != null) {
            for (MXChatPlugin plugin : plugins.values()) {
                // Plugins not meant for the footer are left out, and single-chat-only plugins are
                // left out of groups.
                if (!plugin.isShowInIMFooter() || (plugin.isShowOnlySingleChat() && conversation.isMultiUser())) {
                    continue;
                }
                String name = plugin.getName();
                // The label falls back from the plugin's name to its string resource, then to its
                // key.
                if (TextUtils.isEmpty(name) && plugin.getNameResStringID() != 0) {
                    name = getString(plugin.getNameResStringID());
                }
                labels.add(TextUtils.isEmpty(name) ? plugin.getKey() : name);
                actions.add(plugin);
            }
        }
        pluginPanel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        pluginPanel.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            pluginPanel.setVisibility(View.GONE);
            Object action = actions.get(position);
            if (action instanceof MXChatPlugin) {
                startPlugin((MXChatPlugin) action);
            } else if ((Integer) action == REQUEST_IMAGE) {
                startActivityForResult(new Intent(this, GalleryActivity.class), REQUEST_IMAGE);
            } else if ((Integer) action == REQUEST_VIDEO) {
                startActivityForResult(new Intent(this, ConversationMessageCameraActivity.class), REQUEST_VIDEO);
            } else {
                startActivityForResult(new Intent(this, FilePickerActivity.class), REQUEST_FILE);
            }
        });
    }

    private void startPlugin(final MXChatPlugin plugin) {
        // Location and contact card are handled here. Every other plugin builds its own message
        // and sends it through a PluginMessageSender bound to this screen.
        if ("mx_location".equals(plugin.getKey())) {
            startActivityForResult(new Intent(this, LocationActivity.class), REQUEST_LOCATION);
        } else if ("contact_card".equals(plugin.getKey())) {
            String[] choices = {getString(R.string.mx_chat_card_business), getString(R.string.mx_chat_card_telephone)};
            alertDialog = new AlertDialog.Builder(this)
                    .setItems(choices, new ContactPermissionClickListener(messageHandler, plugin, plugin.getKey())).create();
            alertDialog.show();
        } else {
            plugin.createPluginMessage(this, new PluginMessageSender());
        }
    }

    private void startRecording() {
        try {
            String dir = ConversationImageUtil.getVoiceCacheDir();
            // Each recording gets a new AMR file in the voice cache directory, named by the
            // current time.
            recordFile = new File(dir, "record_" + System.currentTimeMillis() + ".amr");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // The start time is taken only after the recorder started, so setup time is not
            // counted.
            recordStart = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            // Any failure leaves recorder null, so a following stopRecording returns at once.
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when stopped before any audio was captured; the recorder
            // is released either way.
            recorder.stop();
        } catch (RuntimeException ignored) {
        }
        recorder.release();
        recorder = null;
        // Whole seconds, truncated: 1999 ms gives 1 and is sent, 999 ms gives 0 and is dropped.
        int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        if (send && seconds >= 1 && recordFile != null && recordFile.exists()) {
            ConversationMessage message = ChatMessageHelper.createVoiceMessage(this, conversation, recordFile.getAbsolutePath());
            message.setDuration(seconds);
            send(message);
        }
    }

    private void sendText() {
        String text = inputEditText.getText().toString();
        // Whitespace-only input is not sent, but accepted text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        ConversationMessage message = ChatMessageHelper.createTextMessage(this, conversation, text);
        // The picked mentions are attached to this message and then forgotten, so they do not
        // carry over to the next one.
        ChatMessageHelper.syncAtUserIds(this, text, message, atPersonIds);
        atPersonIds.clear();
        // A pending reply is used once: its id and a JSON copy go into the message, then the quote
        // and the hint are cleared.
        if (replyTo != null) {
            message.setReplyToMsgId(replyTo.getMessage_id());
            message.setReplyToMsgJson(com.alibaba.fastjson.JSON.toJSONString(replyTo));
            replyTo = null;
            inputEditText.setHint(null);
        }
        inputEditText.setText("");
        send(message);
    }

    /**
     * Stores a new message, shows it and hands it to the sender.
     */
    void send(ConversationMessage message) {
        // Saving first means the reread below already includes the new message before the network
        // send starts.
        ChatMessageHelper.saveAndAddMessage(this, currentUserId, message, conversation);
        updateMessageAdapter();
        MessageSender.getInstance().sendMessage(this, conversation, message, sendListener);
    }

    /**
     * Sends the picked files: pictures and videos as such, other files as files.
     */
    private void sendFile(String path, String name) {
        // A nonzero check result rejects the file with a toast naming the size limit in MB, and
        // nothing is sent.
        if (KitCommonUtils.checkAttachmentSize(this, path) != 0) {
            KitCommonUtils.showToast(this, String.format(getString(R.string.mx_attachement_oversize), KitCommonUtils.getUploadMaxSizeMb()),
                    Toast.LENGTH_SHORT);
            return;
        }
        send(ChatMessageHelper.createFileMessage(this, conversation, path, name));
    }

    private void sendLocation(Intent data) {
        JSONObject location = new JSONObject();
        location.put("MXLocationName", data.getStringExtra("amap_location_title"));
        location.put("MXLocationAddress", data.getStringExtra("amap_location_small_title"));
        // Missing coordinates default to 0.
        location.put("MXLatitude", data.getDoubleExtra("amap_location_latitude", 0));
        location.put("MXLongitude", data.getDoubleExtra("amap_location_longitude", 0));
        String image = data.getStringExtra("amap_location_image");
        if (image != null && new File(image).exists()) {
            // The snapshot is read in one call into a buffer sized by the file length. A short
            // read encodes only the bytes read, -1 encodes none, and a read error leaves the image
            // out.
            try (FileInputStream in = new FileInputStream(image)) {
                byte[] bytes = new byte[(int) new File(image).length()];
                int read = in.read(bytes);
                location.put("MXLocationImage", Base64.encodeToString(bytes, 0, Math.max(read, 0), Base64.DEFAULT));
            } catch (IOException ignored) {
            }
        }
        // Sent the same way as plugin messages, under the mx_location key.
        new PluginMessageSender().sendSingleMessage(new MXChatPluginMessge(location.toJSONString(), "mx_location"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are dropped, except that the settings screen
        // returning OK without data closes the chat.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (requestCode == REQUEST_SETTING && resultCode == Activity.RESULT_OK) {
                finish();
            }
            return;
        }
        if (requestCode == REQUEST_IMAGE) {
            // The gallery returns either a list of paths or a single path; each non-empty path
            // becomes its own image message.
            String[] paths = data.getStringArrayExtra("all_path");
            if (paths == null && data.getStringExtra("single_path") != null) {
                paths = new String[]{data.getStringExtra("single_path")};
            }
            if (paths != null) {
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        send(ChatMessageHelper.createImageMessage(this, conversation, path, new File(path).getName()));
                    }
                }
            }
        } else if (requestCode == REQUEST_VIDEO) {
            String path = data.getStringExtra("send_file_path");
            if (path != null) {
                ConversationMessage message = ChatMessageHelper.createVideoMessage(this, conversation, path);
                message.setLocalThumbnail(data.getStringExtra("thumbail_path"));
                send(message);
            }
        } else if (requestCode == REQUEST_FILE) {
            FilePickerParcelObject picked = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
            if (picked != null) {
                // filePaths and fileNames are read at the same index, and each file is
                // size-checked on its own.
                for (int i = 0; i < picked.filePaths.size(); i++) {
                    sendFile(picked.filePaths.get(i), picked.fileNames.get(i));
                }
            }
        } else if (requestCode == REQUEST_LOCATION) {
            sendLocation(data);
        } else if (requestCode == REQUEST_BUSINESS_CARD) {
            sendBusinessCards((ContactsResult) data.getSerializableExtra("result_for_choice"));
        } else if (requestCode == REQUEST_AT_PERSON) {
            insertMentions(data);
        } else if (requestCode == REQUEST_FULL_EDIT) {
            // The full editor returns HTML, which is sent as a text message together with the
            // mention ids it collected.
            String html = data.getStringExtra("contentHtml");
            if (!TextUtils.isEmpty(html)) {
                ConversationMessage message = ChatMessageHelper.createTextMessage(this, conversation, html);
                message.setAt_user_ids(data.getStringExtra("atPersonIdString"));
                send(message);
            }
        } else if (requestCode == REQUEST_SETTING) {
            // With data, settings hands back the possibly changed conversation, and the header is
            // redrawn from it.
            Object updated = data.getSerializableExtra("conversation_object");
            if (updated instanceof Conversation) {
                conversation = (Conversation) updated;
                updateConversationHeader();
            }
        }
    }

    private void sendBusinessCards(ContactsResult result) {
        if (result == null || result.getPersonResult() == null) {
            return;
        }
        List<MXChatPluginMessge> cards = new ArrayList<>();
        // Each picked person becomes one contact_card plugin message, with the person id written
        // as a string.
        for (WBPersonPO person : result.getPersonResult()) {
            JSONObject card = new JSONObject();
            card.put("businessCardType", "business");
            card.put("personID", String.valueOf(person.getId()));
            card.put("name", person.getName());
            card.put("avatar", person.getAvatar_url());
            card.put("mobile", person.getCellvoice1());
            cards.add(new MXChatPluginMessge(card.toJSONString(), "contact_card"));
        }
        new PluginMessageSender().sendMultiMessage(cards);
    }

    @SuppressWarnings("unchecked")
    private void insertMentions(Intent data) {
        // The at-all text is used only when the at-all flag is set.
        String all = data.getBooleanExtra(ConversationAtPersonActivity.EXTRA_CONTACT_AT_ALL, false)
                ? data.getStringExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_AT_RESULT) : null;
        Editable text = inputEditText.getText();
        // the "@" that opened the picker is replaced by the mentions
        if (text.length() > 0 && text.charAt(text.length() - 1) == '@') {
            text.delete(text.length() - 1, text.length());
        }
        // At-all appends a single mention and records no person ids.
        if (!TextUtils.isEmpty(all)) {
            text.append("@" + all + getString(R.string.mx_conversation_person_at_me));
            return;
        }
        Object picked = data.getSerializableExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_PEOPLE_RESULT);
        // The extra may hold one person or a list of them; both cases end as a list.
        List<ContactPeople> people = picked instanceof ContactPeople ? Collections.singletonList((ContactPeople) picked) : (List<ContactPeople>) picked;
        if (people == null) {
            return;
        }
        for (ContactPeople person : people) {
            // Each person is recorded for sendText and appended as @name followed by the suffix
            // string.
            atPersonIds.put(person.getPerson_id(), person.getPerson_id());
            text.append("@" + person.getPerson_name() + getString(R.string.mx_conversation_person_at_me));
        }
    }

    /** Puts an emoji or a mention that a row asked for into the input. */
    protected void handleEmojiInsert(Message message) {
        // Only String payloads are appended; other objects are ignored.
        if (message.obj instanceof String && inputEditText != null) {
            inputEditText.getText().append((String) message.obj);
            inputEditText.requestFocus();
        }
    }

    private void resend(int position) {
        ConversationMessage message = getMessageAt(position);
        // && binds tighter than ||, so the resend goes ahead when canResend allows it or the
        // message is already in state 1.
        if (message == null || !ChatMessageHelper.canResend(message) && message.getMessageSendState() != 1) {
            return;
        }
        // State 1 is set and the row redrawn right away, so the row reflects the resend before any
        // callback arrives.
        message.setMessageSendState(1);
        MessageSender.getInstance().sendMessage(this, conversation, message, sendListener);
        messageAdapter.notifyDataSetChanged();
    }

    private void openItem(Object item) {
        if (item instanceof ConversationMessageArticle) {
            ConversationMessageArticle article = (ConversationMessageArticle) item;
            // The app url takes precedence over the plain url when it is set.
            String url = TextUtils.isEmpty(article.getApp_url()) ? article.getUrl() : article.getApp_url();
            if (url != null && url.startsWith(NativeOperationInvoker.NATIVE_ACTION)) { // e.g. a request to accept or refuse
                NativeOperation operation = new NativeOperation();
                operation.construct(url);
                // The operation is given the article's message id along with the parsed url.
                operation.setMessageId(article.getMessageID());
                NativeOperationInvoker.getInstance().handleNativeInvoke(this, operation, null);
            } else if (!TextUtils.isEmpty(url)) {
                ChatController.getInstance().launchWebByUrl(this, url, conversation.getOcu_id(), null, 0);
            }
            return;
        }
        if (!(item instanceof ConversationMessage)) {
            return;
        }
        ConversationMessage message = (ConversationMessage) item;
        ConversationMessage.Mode mode = message.getMessageMode();
        // Only video and share-link messages open from here; other message modes do nothing.
        if (mode == ConversationMessage.Mode.RECEIVE_VIDEO || mode == ConversationMessage.Mode.SENDER_VIDEO) {
            ChatMessageHelper.openMediaPreview(this, conversation, message);
        } else if (mode == ConversationMessage.Mode.RECEIVE_SHARE_LINK || mode == ConversationMessage.Mode.SENDER_SHARE_LINK) {
            ChatMessageHelper.openShareLink(this, conversation, message);
        }
    }

    /**
     * Turns the events of the message rows (taps, long presses, resends) into actions of the
     * screen.
     */
    public static class MessageHandler2 extends Handler {

        final ConversationActivity activity;

        MessageHandler2(ConversationActivity activity) {
            // Bound to the main looper, so row events are handled on the UI thread whatever thread
            // posts them.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes come from the message rows; for 5 and 15 the row index arrives as a String in
            // obj and is parsed.
            switch (msg.what) {
                case 3:
                    ChatMessageHelper.openImageOrEmoji(activity, activity.conversation, (ConversationMessage) msg.obj, true);
                    break;
                case 4:
                    activity.resend(msg.arg1);
                    break;
                case 5:
                    int index = Integer.parseInt((String) msg.obj);
                    // The disableItems array in the data names menu labels to leave out.
                    activity.showMessageMenu(index, msg.getData() == null ? null : msg.getData().getStringArray("disableItems"));
                    break;
                case 6:
                    try {
                        // A non-numeric person id is ignored.
                        MXAPI.getInstance(activity).viewPersonInfo(Integer.parseInt((String) msg.obj));
                    } catch (NumberFormatException ignored) {
                    }
                    break;
                case 7:
                    activity.handleEmojiInsert(msg);
                    break;
                case 8:
                    // Keeps the list pinned to the end only when the user was within the last two
                    // rows: with 30 rows, last visible 28 scrolls to 29, while last visible 20
                    // stays put.
                    if (activity.messageListView.getLastVisiblePosition() >= activity.displayedMessages.size() - 2) {
                        activity.messageListView.setSelection(activity.displayedMessages.size() - 1);
                    }
                    break;
                case 9:
                    activity.openItem(msg.obj);
                    break;
                case 15:
                    ConversationMessage file = activity.getMessageAt(Integer.parseInt((String) msg.obj));
                    if (file != null) {
                        ChatMessageHelper.showFileClickDialog(activity, activity.conversation, file, 0, msg.arg1, msg.arg2);
                    }
                    break;
                case 102:
                    // Opens the detail of a combined forward, passing this conversation's id.
                    ChatMessageHelper.openCombinedForwardDetail(activity, (ConversationMessage) msg.obj,
                            activity.conversation.getConversation_id());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends what a chat plugin produced into this conversation.
     */
    public class PluginMessageSender implements MXChatPluginMessageSender {

        @Override
        public void sendSingleMessage(MXChatPluginMessge message) {
            // As an inner class it reads the current conversation at send time, so after a draft
            // is replaced the new conversation is used.
            ConversationMessage pluginMessage = ChatMessageHelper.createPluginMessage(ConversationActivity.this, conversation,
                    message.toJsonString());
            send(pluginMessage);
        }

        @Override
        public void sendMultiMessage(List<MXChatPluginMessge> messages) {
            // A null list sends nothing; otherwise messages go out one by one, in list order.
            if (messages == null) {
                return;
            }
            for (MXChatPluginMessge message : messages) {
                sendSingleMessage(message);
            }
        }
    }

    /**
     * Follows this screen's sends: a draft conversation becomes the one the server created, and
     * every change of a message's state redraws the list.
     */
    private class SendListener implements MessageSender.MessageSendListener {

        @Override
        public void onNewConversationSuccess(Conversation created) {
            // Only a draft is replaced. The chat key and session code then follow the new id, so
            // the speaker choice and read state match it.
            if (conversation != null && conversation.isDraft() && created != null) {
                conversation = created;
                chatKey = String.valueOf(created.getConversation_id());
                AppSessionState.getInstance().setRequestCode(created.getConversation_id());
                updateConversationHeader();
            }
            // Whatever happened, the list is reread.
            updateMessageAdapter();
        }

        @Override
        public void onMessageReplySuccess(Conversation target, ConversationMessage message) {
            updateMessageAdapter();
        }

        @Override
        public void onMessageSendFail(MXError error) {
            updateMessageAdapter();
        }

        @Override
        public void onFileProgressUpdate(ConversationMessage message, AttachmentItem attachmentItem) {
            // Progress only redraws the rows, without rereading the database.
            messageAdapter.notifyDataSetChanged();
        }
    }
}
