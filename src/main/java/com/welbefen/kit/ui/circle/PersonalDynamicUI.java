/*
 * Shows one conversation's messages as a list that grows a page at a time, newest first, and lets
 * the user open, delete or clear them. onCreate reads the Conversation and unread count from the
 * intent, builds the views, then does a first load from ChatDatabase through MessageCache into the
 * messages list that the adapter displays. Scrolling to the end, or a handler message with code 4,
 * appends the next page at offset messages.size(). Taps reach MessageHandler as Message codes and
 * are sent on to the delete, article and load-more paths. The messages list is changed under
 * mLock, and each change is followed by an adapter notify call.
 */
package com.welbefen.kit.ui.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.api.internal.NativeOperationInvoker;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;
import com.welbefen.kit.internal.common.view.wheel.DateRange;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.DynamicMessageAdapter;
import unnamed.MessageCache;
import unnamed.MessageSender;

/**
 * Needs the CONVERSATION_KEY extra to show anything; without it the screen shows only the empty
 * state.
 */
public class PersonalDynamicUI extends BaseActivity {

    /**
     * Intent key for the Serializable Conversation; onSaveInstanceState stores the same object
     * under this key prefixed with the package name and a dot.
     */
    public static final String CONVERSATION_KEY = "conversation_object";
    /**
     * Prefix that handleFileDownload removes from an article's app url.
     */
    private static final String NATIVE_DOWNLOAD_FILE = "downloadFile://";
    /**
     * Int intent extra; a nonzero value turns on showMoreButton and sets how many messages the
     * first load reads.
     */
    public static final String UNREAD_MESSAGE_COUNT = "conversation_unread";
    public static final String SHOW_MORE_BUTTON = "show_more_button";
    private static final String TAG = "PersonalDynamicUI";
    protected Conversation mConversation;
    protected MXVariableTextView titleView;
    /**
     * Guards changes to messages together with the adapter notification that follows, so the count
     * the adapter is told matches the list.
     */
    private final Object mLock = new Object();
    /**
     * -999 marks "no user id yet"; onCreate replaces it with the current identity's id when the
     * intent brought no conversation.
     */
    private int currentUserID = -999;
    private ConversationService service;
    private RecyclerView recyclerView;
    private DynamicMessageAdapter adapter;
    /**
     * This same list is passed to the adapter constructor, so every add, remove or clear here must
     * be followed by a notify call.
     */
    private List<ConversationMessage> messages = new ArrayList<>();
    private ProgressBar loadingView;
    private TextView noMessage;
    private Button cleanupButton;

    /**
     * A page shorter than this is taken to mean the database has no older messages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Cleared when a fetched page comes back shorter than PAGE_SIZE; while false, scrolling to the
     * end loads nothing.
     */
    private boolean hasMoreData = true;
    /**
     * While true, scroll-triggered paging is skipped and the first load reads unreadMsgCount
     * messages; handler code 4 clears it.
     */
    private boolean showMoreButton = false;
    private int unreadMsgCount = 0;

    /**
     * Fetches the next page using the current list size as offset and appends it. Example: 10
     * shown, the query asks for offset 10 and limit 10; 7 rows come back, so hasMoreData becomes
     * false and the rows go in at positions 10 to 16.
     */
    private void appendConversationMessageList() {
        if (mConversation == null)
            return;

        List<ConversationMessage> batch = ChatDatabase.getInstance(this).listMessagesPage(mConversation.getConversation_id(), currentUserID, messages.size(), PAGE_SIZE);
        // An empty or null page returns before hasMoreData changes, so the flag stays as it was
        // and the next scroll to the end queries again.
        if (batch == null || batch.isEmpty())
            return;

        hasMoreData = batch.size() >= PAGE_SIZE;

        // newest first, by id
        Collections.sort(batch, new Comparator<ConversationMessage>() {
            public int compare(ConversationMessage message, ConversationMessage message1) {
                // Sorts descending by id: comparing ids 5 and 8 gives 8 - 5 = 3, so the message
                // with id 8 comes first.
                return message1.getId() - message.getId();
            }
        });
        MessageCache.getInstance().addMessages(batch);
        synchronized (mLock) {
            // The insert position is taken inside the lock so it matches the range passed to
            // notifyItemRangeInserted.
            int cur = messages.size();
            messages.addAll(cur, batch);
            adapter.notifyItemRangeInserted(cur, batch.size());
        }
    }

    /**
     * Deletes one message from the database, cache and sender without touching the on-screen list
     * or adapter.
     */
    private void deleteMessageNotRefresh(ConversationMessage data, int userId) {
        ChatDatabase cd = ChatDatabase.getInstance(this);
        List<ConversationMessage> list = new ArrayList<>();
        list.add(data);
        cd.removeMessages(list, userId);
        ConversationMessage lastConversationMessage = cd.findLatestMessage(data.getConversation_id(), userId);
        // When no message remains, the conversation's stored last message is left unchanged.
        if (lastConversationMessage != null) {
            cd.updateLastMessage(lastConversationMessage, data.getConversation_id(), userId);
        }
        MessageCache.getInstance().removeMessage(data);
        MessageSender.getInstance().cancelMessage(data);
    }

    /**
     * Builds a range that starts one hour from now and ends 180 days from now; both ends come from
     * separate Calendar reads of the current time.
     */
    private DateRange getTimeRange() {
        final Calendar startCalender = Calendar.getInstance();
        startCalender.add(Calendar.HOUR_OF_DAY, 1);
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DAY_OF_YEAR, 180);
        DateRange dr = new DateRange();
        dr.setStart(startCalender.getTime());
        dr.setEnd(endCalendar.getTime());
        return dr;
    }

    /**
     * Turns the article's app url into a NativeOperation tagged with the message id, runs it
     * through the invoker, and returns the invoker's result; a null article gives false.
     */
    private boolean handleAppUrl(final ConversationMessageArticle article) {

        if (article == null) {
            return false;
        }

        NativeOperation _non = new NativeOperation();
        _non.construct(article.getApp_url());
        _non.setMessageId(article.getMessageID());
        // The topic flag goes in only when the operation has an extra-parameter map.
        if (_non.getExtParamMap() != null) {
            _non.getExtParamMap().put("isConversationTopicMessage", "" + article.isConversationTopic());
        }
        return NativeOperationInvoker.getInstance().handleNativeInvoke(this, _non, new NativeOperationInvoker.NativeOperationInvokerListener() {
            @Override
            public void onNativeViewPlugin(View pluginView) {
            }

            @Override
            public void onNativeOperationCallBack(Object obj) {

            }

            @Override
            public void onNativeOperationInvoked() {
                // refresh the conversation's latest message
                ConversationMessage parentMessage = null;

                // Reads up to 10 messages to see whether the conversation still has any. If it
                // does, the newest one becomes the conversation's last message. If none remain, a
                // blank system_message is written as the last message instead.
                List<ConversationMessage> replyMessageList = ChatDatabase.getInstance(PersonalDynamicUI.this).listMessages(mConversation.getConversation_id(), currentUserID, 10);
                if (replyMessageList != null && replyMessageList.size() > 0) {
                    parentMessage = ChatDatabase.getInstance(PersonalDynamicUI.this).findLatestMessage(article.getConversationID(), currentUserID);
                    if (parentMessage != null) {
                        ChatDatabase.getInstance(PersonalDynamicUI.this).updateLastMessage(parentMessage, article.getConversationID(), currentUserID);
                    }
                } else {
                    parentMessage = new ConversationMessage();
                    parentMessage.setBody_text("");
                    parentMessage.setArticles_json(null);
                    parentMessage.setConversation_id(article.getConversationID());
                    parentMessage.setMessage_type("system_message");
                    ChatDatabase.getInstance(PersonalDynamicUI.this).updateLastMessage(parentMessage, article.getConversationID(), currentUserID);
                }
                //refresh circle list UI
                loadMessageList();
                AppSessionState.getInstance().enterFullScreen();
            }
        });
    }

    /**
     * Article taps are handled in this order: a registered click listener may consume the tap;
     * otherwise a non-empty app url is launched; otherwise the web url opens with a
     * conversation_id extra and request code 1000.
     */
    private void handleArticle(final ConversationMessageArticle article) {

        boolean handler = false;
        ChatManager.OnArticleMessageClickLstener lstener = MXUIEngine.getInstance().getChatManager().getOnArticleMessageClickLstener();
        if (lstener != null) {
            handler = lstener.onClick(article.getUrl(), article.getApp_url(), String.valueOf(mConversation
                    .getConversation_id()));
        }

        if (handler)
            return;

        if (article.getApp_url() != null && !"".equals(article.getApp_url())) {
            NativeOperation _non = new NativeOperation();
            // Draft conversations get no conversation_id parameter.
            if (!mConversation.isDraft()) {
                _non.getExtParamMap().put("conversation_id", mConversation.getConversation_id() + "");
            }
            _non.construct(article.getApp_url());
            // If the launcher declines the url, it goes to the native-operation path. On success,
            // handleFileDownload runs and its result is ignored.
            if (!UrlAppLaunchHelper.getInstance().launch(this, _non, null)) {
                handleAppUrl(article);
            } else {
                handleFileDownload(article);
            }
        } else {
            String extraInfo = "conversation_id=" + mConversation.getConversation_id();
            handleWEBUrl(article.getUrl(),
                    extraInfo, 1000);
        }
    }

    /**
     * Offers a single delete action for the message. Choosing it removes the message from the
     * list, the database and the cache, and resets the conversation's last message.
     */
    private void handleDeleteMessage(final ConversationMessage message) {
        final String[] actions = {getString(R.string.mx_circle_mine_msg_delete_title)};
        MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // delete from database
                int pos = messages.indexOf(message);
                if (messages.remove(message)) {
                    adapter.notifyItemRemoved(pos);
                }
                ChatDatabase cd = ChatDatabase.getInstance(PersonalDynamicUI.this);
                cd.deleteMessages(Collections.singletonList(message), currentUserID);

                // find latest message and update to conversation table
                ConversationMessage latestMsg = cd.findLatestMessage(message.getConversation_id(), currentUserID);
                if (latestMsg != null)
                    cd.updateLastMessage(latestMsg, message.getConversation_id(), currentUserID);

                // remove from cache
                MessageCache.getInstance().removeMessage(message);
            }
        }).setCancelable(true).show();
    }

    // always returns false; only strips the download prefix from the app url
    private boolean handleFileDownload(final ConversationMessageArticle article) {
        String url = article.getApp_url();
        if (TextUtils.isEmpty(url) || !url.startsWith("downloadFile://")) {
            return false;
        }
        url = url.replace(NATIVE_DOWNLOAD_FILE, "");
        return false;
    }

    /**
     * Replaces the localized "today" word in a picked date string with today's formatted date;
     * other strings pass through. The date must be non-null.
     */
    private String handleSelectedDateStr(String date) {
        String str = date;
        if (date.contains(getString(R.string.mx_time_today))) {
            String today = DateTextUtils.formatDate(java.util.Calendar.getInstance().getTime());
            str = str.replace(getString(R.string.mx_time_today), today);
        }

        return str;
    }

    private boolean handleWEBUrl(final String url, final String extraInfo, int requestCode) {
        if (url != null && !"".equals(url)) {
            if (url.startsWith("launchApp://")) {
                ChatController.getInstance().launchPluginByUrl(this, url, requestCode);
            } else {
                final UserAccount user = CacheManager.getInstance()
                        .getCurrentUser();
                if (user == null) {
                    return false;
                }
                AppInfo appInfo = null;
                // Only conversations with a positive ocu id are checked for an app that needs
                // authentication; otherwise the page opens directly.
                if (mConversation.getOcu_id() > 0) {
                    ConversationOcuInfo ocuInfo = service.getOcuInfo(
                            this, mConversation.getOcu_id(), currentUserID);
                    if (ocuInfo != null) {
                        appInfo = MXUIEngine.getInstance()
                                .getAppCenterManager()
                                .getAppInfoByAppId(this, ocuInfo.getOcu_id());
                    }
                }

                if (appInfo != null && appInfo.isAuth_enable()) {
                    // 应用 需要 认证
                    if (PasswordEntryHelper.getInstance().getPwdEntryType(
                            this, user.getLogin_name()) != 0) {
                        /**
                         * 用户配置过手势密码
                         */
                        PasswordEntryHelper.getInstance().showAppAuthPasswordEntry(
                                this, user.getLogin_name(),
                                MXConstants.MXScreenlock.PWD_SCREEN_MODE_FORCE, -1,
                                new AppCenterManager.AppAuthRequestListener() {
                                    @Override
                                    public void onSuccess() {
                                        /**
                                         * 验证成功，直接加载页面
                                         */
                                        launchWebBuUrl(url, extraInfo);
                                    }

                                    // A failed or cancelled password entry leaves the page
                                    // unopened.
                                    @Override
                                    public void onFailure() {
                                    }
                                });
                    } else {
                        /**
                         * 用户未配置手势密码，提示配置并让用户跳转至手势密码界面
                         */
                        MXDialog.Builder builder = new MXDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.mx_system_tip));
                        builder.setCancelable(false);
                        builder.setMessage(R.string.mx_appcenter_password_setting_dialog_description);
                        builder.setPositiveButton(R.string.mx_appcenter_password_setting_dialog_positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PersonalDynamicUI.this, SystemSettingGesturePasswordActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Errors from creating or showing the dialog are printed and swallowed;
                        // the method still returns true.
                        AlertDialog dialog = null;
                        try {
                            dialog = builder.create();
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    launchWebBuUrl(url, extraInfo);
                }
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * Wires the title buttons, the adapter over the messages list with a MessageHandler, and the
     * load-more scroll listener. It must run before loadMessageList, which uses these views.
     */
    private void initView() {
        final LinearLayoutManager layoutManager;

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (MXVariableTextView) findViewById(R.id.title_name);
        String tempTitle = getResources().getString(R.string.mx_personal_circle);
        titleView.setText(getResources().getString(R.string.mx_xxx_dynamic_title, tempTitle));

        cleanupButton = (Button) findViewById(R.id.title_right_save_button);
        cleanupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showConfirmDialog();
            }
        });

        loadingView = (ProgressBar) findViewById(R.id.firstloading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicMessageAdapter(this, messages);
        adapter.setHandler(new MessageHandler(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 当展示最后一条消息时，不继续加载数据。
                if (showMoreButton)
                    return;

                // Appends only when the last visible row is the list's last index. Example: with
                // 10 rows, lastPos 9 triggers a fetch at offset 10, as long as hasMoreData is
                // still true.
                int lastPos = layoutManager.findLastVisibleItemPosition();
                if (hasMoreData && lastPos == messages.size() - 1) {
                    String logStr = "load data from db -> " + newState;
                    appendConversationMessageList();
                }
            }
        });

        noMessage = (TextView) findViewById(R.id.noMessage);
    }

    /**
     * Opens the web activity with only the url in the MXKIT_WEB_LAUNCH_URL extra.
     */
    private void launchWebBuUrl(String url, String extraUrl) {
        Intent intent = new Intent(this, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        startActivity(intent);
    }

    /**
     * Rebuilds the list from scratch. A missing conversation shows the empty state with the
     * cleanup button disabled. Otherwise the database page feeds the cache, and the list is
     * refilled from the cache's copy for this conversation.
     */
    private void loadMessageList() {
        if (mConversation == null) {
            recyclerView.setVisibility(View.GONE);
            cleanupButton.setEnabled(false);
            cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
            noMessage.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // In unread mode, the limit is the unread count, for example 25, and hasMoreData still
        // compares against PAGE_SIZE: 25 rows give true, 3 rows give false.
        List<ConversationMessage> batch = ChatDatabase.getInstance(this).listMessages(mConversation.getConversation_id(), currentUserID, showMoreButton ? unreadMsgCount :
                PAGE_SIZE);

        hasMoreData = batch.size() >= PAGE_SIZE;
        // newest first, by id
        Collections.sort(batch, new Comparator<ConversationMessage>() {
            public int compare(ConversationMessage message, ConversationMessage message1) {
                return message1.getId() - message.getId();
            }
        });
        MessageCache cache = MessageCache.getInstance();
        // The conversation's cache entry is dropped before adding the new page, so earlier pages
        // do not remain in the list that is read back.
        cache.removeConversation(mConversation.getConversation_id());
        cache.addMessages(batch);
        List<ConversationMessage> cacheList = cache.getMessages(mConversation.getConversation_id());
        synchronized (mLock) {
            messages.clear();
            if (cacheList != null && !cacheList.isEmpty()) {
                for (int i = 0; i < cacheList.size(); i++) {
                    // Each message's plugin info is converted before the adapter can bind it.
                    cacheList.get(i).convertPluginInfo();
                    messages.add(cacheList.get(i));
                }
            }
            // In unread mode, the adapter highlights the message id of the list's last entry.
            if (showMoreButton && messages.size() >= 1) {
                adapter.setHighlightedId(messages.get(messages.size() - 1).getMessage_id());
            }
            if (messages.size() != 0) {
                adapter.notifyDataSetChanged();
                cleanupButton.setEnabled(true);
            } else {
                cleanupButton.setEnabled(false);
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                recyclerView.setVisibility(View.GONE);
                noMessage.setVisibility(View.VISIBLE);
            }
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation. On confirm, it empties the adapter and deletes the conversation's
     * stored messages, then resets the last message, drops the cache entry and shows the empty
     * state.
     */
    private void showConfirmDialog() {
        final MXDialog.Builder builder = new MXDialog.Builder(this);
        builder.setTitle(getString(R.string.mx_circle_mine_msg_clear_all_title));
        builder.setMessage(null);
        builder.setPositiveButton(R.string.mx_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                adapter.clearMessages();
                recyclerView.setVisibility(View.GONE);
                ChatDatabase cd = ChatDatabase.getInstance(PersonalDynamicUI.this);
                // The messages to delete are read as one page from offset 0 with a limit of 9999.
                cd.deleteMessages(cd.listMessagesPage(mConversation.getConversation_id(), currentUserID, 0, 9999), currentUserID);
                // With no message left, updateLastMessage(null, ...) clears the last-message fields.
                cd.updateLastMessage(cd.findLatestMessage(mConversation.getConversation_id(), currentUserID), mConversation.getConversation_id(), currentUserID);
                // Dropping the cache entry keeps a later loadMessageList from refilling the list
                // with deleted messages.
                MessageCache.getInstance().removeConversation(mConversation.getConversation_id());
                cleanupButton.setEnabled(false);
                cleanupButton.setTextColor(Color.parseColor("#c9c9c9"));
                noMessage.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mx_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * With no conversation extra, currentUserID stays at the -999 marker. An unread extra of 5,
     * for example, makes the first load read 5 messages and highlight the last one.
     */
    protected void handleIntentData() {
        mConversation = (Conversation) this.getIntent().getSerializableExtra(CONVERSATION_KEY);
        currentUserID = mConversation == null ? -999 : mConversation.getCurrent_user_id();
        unreadMsgCount = this.getIntent().getIntExtra(UNREAD_MESSAGE_COUNT, 0);
        showMoreButton = unreadMsgCount != 0;
    }

    /**
     * The order is: service, intent data, user-id fallback, views, first load. The fallback
     * assumes CacheManager has a current user with an identity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_personal_dynamic_activity);
        service = new ConversationService();
        handleIntentData();
        if (currentUserID == -999) {
            currentUserID = CacheManager.getInstance()
                    .getCurrentUser().getCurrentIdentity().getId();
        }
        initView();
        loadMessageList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The conversation is saved under the package-prefixed key, not the plain intent key.
        outState.putSerializable(getPackageName() + "." + CONVERSATION_KEY, mConversation);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Receives taps from the adapter. It holds the activity through a SoftReference, so a
     * collected activity means messages are dropped.
     */
    static class MessageHandler extends Handler {
        final Reference<PersonalDynamicUI> activityRef;

        MessageHandler(PersonalDynamicUI activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalDynamicUI activity = activityRef.get();
            if (activity == null)
                return;
            // Code 2 deletes the message in obj, code 3 opens the article in obj, code 4 loads
            // more; other codes are ignored.
            switch (msg.what) {
                case 2:
                    activity.handleDeleteMessage((ConversationMessage) msg.obj);
                    break;
                case 3:
                    activity.handleArticle((ConversationMessageArticle) msg.obj);
                    break;
                 case 4:
                     // The flag is cleared first so scroll paging works again, then the next page
                     // is appended whatever hasMoreData holds.
                     activity.showMoreButton = false;
                     activity.appendConversationMessageList();
                     break;
                default:
                    break;
            }
        }
    }
}
