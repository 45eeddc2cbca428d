/*
 * Shows the signed-in user's conversation list and routes taps, long presses, broadcasts and
 * activity results to the matching chat, secret chat, app or mail screen. Loading runs on the
 * global thread pool: doLoadConversationList filters and sorts the stored conversations off the
 * main thread. It then posts to mHandler to replace the contents of displayConversationList, which
 * the ChatListAdapter renders, and to update the empty-state image. The shared ChatManager from
 * MXUIEngine supplies the header view, listeners and conversation queries; the activity registers
 * itself with it in onCreate and onResume and clears those registrations in onPause. A broadcast
 * receiver registered in onCreate and removed in onDestroy handles list refreshes, network
 * changes, toolbar state and requests to open a conversation by id.
 */
package com.welbefen.kit.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationCatalogActivity;
import com.welbefen.kit.internal.im.ConversationSecretActivity;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.PCLoginStatusActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXChatToolBarView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXSearchView;
import com.welbefen.kit.utils.ScheduledTask;
import com.welbefen.kit.utils.TaskDebouncer;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ChatDatabase;
import unnamed.CacheManager;
import unnamed.ChatListAdapter;
import unnamed.CardMessageSynchronizer;
import unnamed.ConversationMessageHelper;
import unnamed.MessageCache;
import unnamed.ConversationSynchronizer;
import unnamed.ChatMessageHelper;

/**
 * Conversation list screen that also acts as the pull-to-refresh listener for its XListView, so
 * onRefresh and onLoadMore are called by the list itself.
 */
public class MXChatActivity extends BaseActivity implements IXListViewListener {

    /**
     * Request code passed with the storage permission request that onStart sends through the
     * parent activity.
     */
    public final static int REQUEST_CODE_WRITE_SD = 2001;
    public final static int REQUEST_CODE_READ_PHONE_STATE = 2002;
    private ImageView nodata;
    /**
     * const to judge the request is new conversation
     */
    public static final int REQUEST_CODE_NEW_CONVERSATION = 1001;
    public static final int REQUEST_CODE_NEW_SECRET_CONVERSATION = 1002;
    /**
     * Request code for MXSecretChatActivity; onActivityResult only records that the user came back
     * from it, which onResume then reads to decide whether to keep the message cache.
     */
    public static final int REQUEST_CODE_NEW_SECRET_CHAT = 1003;
    public static final String NEW_MULTI_CONVERSATION_KEY = "new_multi_conversation_key";
    public static final String DISSOVE_MULTI_GROUP_ID = "dissove_id";
    private RelativeLayout netWarningViewLayout = null;

    /**
     * Set in onActivityResult when the secret chat screen returns data; while true, onResume skips
     * clearConversationCache.
     */
    protected boolean isBackFromSecretChat;

    protected ChatListAdapter adapter;

    protected MXSearchView search_btn;

    protected MXChatToolBarView mChatToolbarView;

    protected RelativeLayout mRlPCLoginStatus;
    private ImageView mTvPCLoginContent;
    /**
     * the list view which is used to show the conversations
     */

    protected XListView xlist;

    /**
     * the user account
     */
    protected UserAccount currentUserInfo;

    /**
     * The adapter is built over this same list instance, so clearing and refilling it and then
     * calling notifyDataSetChanged is how new data reaches the screen. Its positions also index
     * the click and long-click handlers and scrollToFirstUnread.
     */
    protected List<Conversation> displayConversationList = new ArrayList<>();

    /**
     * current net ID
     */
    private int currentNetId = 0;


    /**
     * the handler for execute operation in the ui thread
     */
    protected Handler mHandler = null;
    /**
     * broadcast receiver
     */
    private BroadcastReceiver refreshBroadcastReceiver;


    private ProgressBar firstloading;

    /**
     * When false, onResume does not register this activity with the chat manager. Only
     * invisibleOnScreen sets it, and no shown code sets it back to true.
     */
    private boolean needSetActivity = true;
    protected RelativeLayout headerContainer;

    private ChatManager chatManager;
    /**
     * Asks the shared utilities to send the unread-count dispatch; it is called after every list
     * load, from the runnable posted in onLoad.
     */
    private void handleTotalUnreadCount() {
        KitCommonUtils.sendUnreadDispatch(this, false);
    }

    /**
     * Searches the unfiltered conversation list for chat_id and opens the first match. Secret
     * chats get their secret message set up first and open ConversationSecretActivity with the
     * secret-chat flag; others open ConversationActivity. If the list is null or has no match,
     * nothing happens.
     */
    private void autoEnterConversation(Context context, int chat_id) {
        List<Conversation> conversationList = chatManager.getOrgConversationList(this);
        if (conversationList == null) {
            return;
        }
        Conversation conversation = null;
        for (int i = 0; i < conversationList.size(); i++) {
            conversation = conversationList.get(i);
            if (conversation != null
                && conversation.getConversation_id() == chat_id) {
                Intent intent = new Intent();

                if (conversation.isSecretChat()) {
                    ChatController.getInstance().createSecretConversationMessage(context, conversation);
                    intent.setClass(context, ConversationSecretActivity.class);
                    intent.putExtra("mxkit_from_secret_chat", true);
                } else {
                    intent.setClass(context, ConversationActivity.class);
                }
                KitCommonUtils.toRead(context, conversation, intent);

                intent.putExtra("conversation_object", conversation);
                context.startActivity(intent);

                // Reloads the list after the conversation is opened, so the displayed rows reflect
                // the state left by the open. The break stops at the first conversation whose id
                // matches.
                loadConversationList(false);
                break;

            }
        }
    }

    /**
     * Does nothing unless the chat manager supplies both a title view and a sync header view. It
     * then installs a listener that swaps them: the sync view is shown while history messages
     * sync, and the title is shown again when the sync completes.
     */
    private void changeHeadBySyncStatus() {
        final View a = MXUIEngine.getInstance().getChatManager().getLinearTitle();
        final LinearLayout b = MXUIEngine.getInstance().getChatManager().getHeaderMsgSyncView();
        if (a != null && b != null) {
            MXUIEngine.getInstance().getChatManager().setHistoryMessageSyncListener(new ChatManager.OnHistoryMessageSyncListener() {
                @Override
                public void onSyncStart() {
                    // Each change is posted to the main looper, so the visibility update runs on
                    // the UI thread whatever thread reports the sync state.
                    Handler mainHandler = new Handler(MXChatActivity.this.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            a.setVisibility(View.GONE);
                            b.setVisibility(View.VISIBLE);
                        }
                    };
                    mainHandler.post(myRunnable);

                }

                @Override
                public void onSyncComplete() {
                    Handler mainHandler = new Handler(MXChatActivity.this.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            a.setVisibility(View.VISIBLE);
                            b.setVisibility(View.GONE);
                        }
                    };
                    mainHandler.post(myRunnable);
                }
            });
            // The listener only sees future events, so a sync already running when the listener is
            // installed (conversation history or card messages) must set the sync view directly
            // here.
            if (ConversationSynchronizer.getInstance().historySyncing || CardMessageSynchronizer.getInstance().syncing) {
                a.setVisibility(View.GONE);
                b.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkAndReSendShotScreenMessage(Context context) {
        ChatController.getInstance().checkAndReSendFailScreenShotMessage(context);
    }


    /**
     * Returns the id of the first secret chat whose interlocutor id string contains the given user
     * id, or -1 when there is none. The REQUEST_CODE_NEW_SECRET_CONVERSATION branch uses -1 to
     * choose between opening a stored chat and fetching one from the service.
     */
    private int checkExitConversation(int userId) {
        int exitConversationId = -1;
        List<Conversation> entries = MXUIEngine.getInstance().getChatManager().queryConversationList(this);

        for (Conversation c : entries) {
            if (c.isSecretChat() && c.getInterlocutor_user_ids().contains(String.valueOf(userId))) {
                exitConversationId = c.getConversation_id();
                break;
            }
        }
        return exitConversationId;
    }

    /**
     * Deletes through ConversationService without asking the user again; the long-press menu is
     * the confirmation. On success the list reloads from storage; on failure a short toast reports
     * that deletion is not allowed.
     */
    private void deleteItemDialog(final Conversation a) {
        if ("catalog_conversation".equals(a.getType())) {
            // A catalog row stands for a whole category, so every conversation in that category is
            // deleted in one call rather than the row itself.
            List<Conversation> catalogConversations = chatManager.getCatalogConversations(a.getCategory_id());

            new ConversationService().deleteConversations(
                MXChatActivity.this,
                catalogConversations,
                new ServiceCallback(
                    this,
                    true,
                    getResources().getString(R.string.mx_warning_dialog_title),
                    this.getString(R.string.mx_dialog_delete_inprogress_please_wait)
                ) {

                    @Override
                    public void success(Object result) {
                        loadConversationList(false);
                    }

                    @Override
                    public void failure(MXError error) {
                        KitCommonUtils.showToastResId(
                            mContext,
                            R.string.mx_conversation_delete_disable_alert,
                            Toast.LENGTH_SHORT
                        );
                    }
                }

            );
        } else {

            new ConversationService().deleteConversation(
                MXChatActivity.this,
                a,
                new ServiceCallback(
                    this,
                    true,
                    getResources().getString(R.string.mx_warning_dialog_title),
                    this.getString(R.string.mx_dialog_delete_inprogress_please_wait)
                ) {

                    @Override
                    public void success(Object result) {
                        loadConversationList(false);
                    }

                    @Override
                    public void failure(MXError error) {
                        KitCommonUtils.showToastResId(
                            mContext,
                            R.string.mx_conversation_delete_disable_alert,
                            Toast.LENGTH_SHORT
                        );
                    }
                }

            );

        }
    }

    /**
     * Linear search of the unfiltered conversation list, so it can also return secret chats and
     * groups hidden from the display list. Returns null if the list is null or no id matches.
     */
    private Conversation getConversationById(int chat_id) {
        List<Conversation> conversationList = chatManager.getOrgConversationList(this);
        if (conversationList == null) {
            return null;
        }
        Conversation conversation = null;
        for (int i = 0; i < conversationList.size(); i++) {
            conversation = conversationList.get(i);
            if (conversation != null
                && conversation.getConversation_id() == chat_id) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * Reads the cached PC/web online status for the current account, using account id 0 when there
     * is no user. If no status is cached, the method returns before installing the status listener
     * and the click handler on the login banner.
     */
    private void getOnlineStatus() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        int accountId = 0;
        if (account != null) {
            accountId = account.getAccount_id();
        }
        PCOnlineStatus status = CacheManager.getInstance().getOnlineStatus(accountId);
        // A null status means nothing is known about other sign-ins, so the banner keeps its
        // current visibility.
        if (status == null) {
            return;
        }

        updateLoginView(status);

        this.chatManager.setOnlineStatusChangeListener(new ChatManager.OnlineStatusChangeListener() {
            @Override
            public void muteNewMessageNotification(final PCOnlineStatus status) {
                // Status changes are wrapped in a ScheduledTask and submitted to pcOnlineThrottle.
                // The task then posts updateLoginView to the main looper, because it touches
                // views.
                ScheduledTask o = new ScheduledTask("pcOnlineState", MXChatActivity.this) {
                    @Override
                    public void run() {
                        Handler mainHandler = new Handler(MXChatActivity.this.getMainLooper());
                        mainHandler.post(
                            () -> MXChatActivity.this.updateLoginView(status)
                        );
                    }
                };
                pcOnlineThrottle.submit(o);
            }
        });
        // The click re-reads the status and does nothing when neither a PC nor a web session is
        // online, so a stale banner never opens PCLoginStatusActivity.
        mRlPCLoginStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (getOtherLoginSideName() == null) {
                    return;
                }
                Intent jumpIntent = new Intent(MXChatActivity.this, PCLoginStatusActivity.class);
                jumpIntent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_BOTTOM_TO_TOP);
                jumpIntent.putExtra("mxkit_pc_login_status", true);
                startActivity(jumpIntent);
            }
        });
    }


    /**
     * Throttles the online-status callbacks from the chat manager before they reach the UI;
     * getOnlineStatus submits one task per status change.
     */
    private TaskDebouncer pcOnlineThrottle = new TaskDebouncer(1, 1000, 800, true);

    /**
     * Returns the label for the other signed-in side, or null if no status is cached or neither
     * side is online. PC wins over web: when both flags are true, the PC label is returned.
     */
    private String getOtherLoginSideName() {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        int accountId = 0;
        if (account != null) {
            accountId = account.getAccount_id();
        }
        PCOnlineStatus status = CacheManager.getInstance().getOnlineStatus(accountId);
        if (status == null) {
            return null;
        }
        String res = null;
        if (status.isPc_online()) {
            res = getString(R.string.mx_pc_login_status_other_login_side_pc);
        } else if (status.isWeb_online()) {
            res = getString(R.string.mx_pc_login_status_other_login_side_web);
        }
        return res;
    }


    /**
     * Banner visibility is decided from the cached status through getOtherLoginSideName, not from
     * the argument. The argument only picks the icon, again with PC taking precedence over web. A
     * null argument leaves the icon unchanged.
     */
    final void updateLoginView(PCOnlineStatus status) {
        if (getOtherLoginSideName() == null) {
            mRlPCLoginStatus.setVisibility(View.GONE);
            return;
        } else {
            mRlPCLoginStatus.setVisibility(View.VISIBLE);
        }

        if (status != null) {
            if (status.isPc_online()) {
                mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_pc_login_icon);
            } else if (status.isWeb_online()) {
                mTvPCLoginContent.setImageResource(R.drawable.mx_toobar_web_login_icon);
            }
        }
    }


    /**
     * Clears every entry of the shared MessageCache; onResume calls this unless the user is
     * returning from the secret chat screen.
     */
    public void clearConversationCache() {
        MessageCache.getInstance().clearAll();
    }

    /**
     * Runs on a pool thread (see loadConversationList). It builds a filtered, sorted copy and only
     * touches displayConversationList and the adapter inside runnables posted to mHandler, so the
     * adapter's list changes on the UI thread.
     */
    protected void doLoadConversationList(final boolean isManualRefresh) {
        final List<Conversation> a = new ArrayList<Conversation>();
        List<Conversation> entries = this.chatManager.queryConversationList(this);
        if (entries != null && entries.size() > 0) {
            for (Conversation c : entries) {
                if (c.isSecretChat()) {
                    continue;
                }

                // Filtering rules: secret chats are never shown and one-to-one chats always are. A
                // group whose creator is the current user is shown only while that user is still
                // in it; other groups are always shown. Example: [secret S, single A, own group G
                // already left, group H] displays A and H, ordered by Conversation's natural
                // order.
                if (!c.isMultiUser()) {
                    a.add(c);
                } else if (ConversationMessageHelper.getInstance().isCreator(c, c.getCurrent_user_id())) {
                    if (c.isCurrentUserInGroupChat()) {
                        a.add(c);
                    }
                } else {
                    a.add(c);
                }
            }
        }
        if (!a.isEmpty()) {
            Collections.sort(a);
            // Without a current identity the method returns before posting, so the displayed list
            // and the empty-state view keep their previous state and onLoad is not called.
            if ((this.currentUserInfo == null) || (this.currentUserInfo.getCurrentIdentity() == null)) {
                return;
            }

            // The sorted copy is captured by the runnable; replacing contents rather than the list
            // keeps the adapter pointed at the same instance.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayConversationList.clear();
                    displayConversationList.addAll(a);
                    adapter.notifyDataSetChanged();
                    onLoad(isManualRefresh);

                }
            });
        } else {
            // An empty result still clears the display and calls onLoad, which shows the no-data
            // image.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    displayConversationList.clear();
                    adapter.notifyDataSetChanged();
                    onLoad(isManualRefresh);
                }
            });

        }
    }

    /**
     * Public entry that feeds a result into the request-code handling of onActivityResult. This
     * lets outside code deliver results, for example when the result arrives at another activity.
     */
    public void fakeOnActivityResult(final int requestCode, final int resultCode, final Intent dataIntent) {
        onActivityResult(requestCode, resultCode, dataIntent);
    }

    /**
     * Before onCreate has built the adapter, this returns a new adapter over the same list on
     * every call and does not store it.
     */
    public ChatListAdapter getChatListAdapter() {
        if (this.adapter != null) {
            return this.adapter;
        } else {
            return new ChatListAdapter(this, this.displayConversationList);
        }
    }

    /**
     * For one-to-one chats the name is read from the row's conversation_name view, so rowView must be
     * a list row. Groups append the member count from the comma-separated ids, e.g. "11,22,33"
     * gives 3.
     */
    protected String getConversationName(Conversation a, View rowView) {
        TextView tvName;
        String name = "";
        if (a.isMultiUser()) {
            if (a.getConversation_name() != null) {
                name = a.getConversation_name() + String.format(getString(R.string.mx_conversation_multi_title_detail),
                    a.getInterlocutor_user_ids().split(",").length);
            } else {
                name = getString(R.string.mx_conversation_multi_title_label)
                    + String.format(getString(R.string.mx_conversation_multi_title_detail),
                    a.getInterlocutor_user_ids().split(",").length);
            }
        } else {
            tvName = (TextView) rowView.findViewById(R.id.conversation_name);
            name = tvName.getText().toString();
        }
        return name;
    }

    protected View getHeaderView() {
        return chatManager.getHeaderView();
    }

    /**
     * Runs the onPause body directly, which unregisters this activity from the chat manager
     * without a real lifecycle change.
     */
    public void goneOnScreen() {
        onPause();
    }

    /**
     * Back handling is delegated completely to the chat manager's back listener. Without one the
     * method returns false, and onKeyDown does not fall back to the default handling for the Back
     * key.
     */
    protected boolean handleBack() {

        boolean handled = false;
        ChatManager.HomeScreenBackListener backListener = chatManager.getBackListener();
        if (backListener != null) {
            return backListener.onBack(this);
        }
        return handled;
    }

    /**
     * Runs onResume with registration disabled: the screen refreshes header, cache, network banner
     * and pending chat_id, but does not register itself with the chat manager.
     */
    public void invisibleOnScreen() {
        this.needSetActivity = false;
        onResume();
    }

    /**
     * Opens the app behind an app-message conversation. The last message text must be JSON: its
     * "custom" value is passed on to the launch. Its optional "device_parameters" object decides
     * whether a URL or the app id is used.
     */
    protected void launchAppById(Conversation a) {
        ConversationService service = new ConversationService();
        String appId = service.getAppIdByOcuId(this, a.getOcu_id(), a.getCurrent_user_id());
        String appUrl = null;
        // Parsing the last message text assumes it is a JSON object; the "custom" field is null
        // when absent.
        String custom = JSON.parseObject(a.getLast_msg_text()).getString("custom");
        if (JSON.parseObject(a.getLast_msg_text())
                .containsKey("device_parameters")) {
            JSONObject deviceParameters = JSON.parseObject(a.getLast_msg_text())
                                              .getJSONObject("device_parameters");
            LinkOpenDevicesParams params = JSON.parseObject(deviceParameters.toJSONString(), LinkOpenDevicesParams.class);
            LinkOpenDeviceType mobile = params.getMobile();
            if (mobile == null) {
                KitCommonUtils.showToastResIdShort(this, R.string.mx_link_open_devices_unspupport);
                return;
            }
            // Prefer the app url, fall back to the web url
            if (!TextUtils.isEmpty(mobile.getApp_url())) {
                appUrl = mobile.getApp_url();
            } else if (!TextUtils.isEmpty(mobile.getUrl())) {
                appUrl = mobile.getUrl();
            }
            if (TextUtils.isEmpty(appUrl)) {
                return;
            }
            // The mobile entry exists and a URL was found: the app URL if it is not empty,
            // otherwise the web URL. If neither is set, the method returned above without
            // launching anything.
            ChatController.getInstance().launchWebByUrl(this, appUrl,
                a.getOcu_id(), custom, 1000);
        } else {
            // Without device parameters the app is looked up by the conversation's ocu id and
            // launched through MXAPI with the custom value.
            MXAppInfo mxAppInfo = new MXAppInfo();
            mxAppInfo.setAppID(appId);
            MXAPI.getInstance(this).launchAppInfo(mxAppInfo, custom, null);

        }
    }

    /**
     * Every list reload goes through here, so doLoadConversationList always runs on the global
     * thread pool and never on the caller's thread.
     */
    protected void loadConversationList(final boolean isManualRefresh) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            doLoadConversationList(isManualRefresh);
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Every request code, REQUEST_CODE_NEW_SECRET_CHAT included, is ignored when the returning
        // activity set no data intent.
        if (dataIntent == null) {
            return;
        }
        switch (requestCode) {
            // Request code 0 marks the app session as started and saves the circle unread mark for
            // the current identity id. It assumes a cached user with an identity exists.
            case 0: {
                AppSessionState.getInstance().markStarted();
                MXPreferenceEngine.getInstance(this).saveCircleTotalUnreadMark(String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId()));
                break;
            }
            case REQUEST_CODE_NEW_CONVERSATION: {
                final Intent intent = new Intent(MXChatActivity.this, ConversationActivity.class);
                ContactsResult result = (ContactsResult) dataIntent
                                                       .getSerializableExtra("result_for_choice");
                String name_from_multi = dataIntent.getStringExtra("conversation_name");
                String conv_scene_template_id = dataIntent.getStringExtra("conv_scene_template_id");
                boolean selctSelf = false;
                // Decides whether the pick is really a one-to-one chat. One person means a single
                // chat. Two persons where one is the current user means the self entry is removed
                // and the remaining person is the partner. Example: picks [me (id 5), user 9] drop
                // index 0, leaving [9]. Any other count goes to group creation.
                switch (result.getPersonResult().size()) {
                    case 1:
                        selctSelf = true;
                        break;

                    case 2:
                        List<WBPersonPO> users = result.getPersonResult();
                        if (users.get(0)
                                 .getId() == currentUserInfo.getCurrentIdentity().getId()) {
                            result.getPersonResult().remove(0);
                            selctSelf = true;
                        } else if (users.get(1)
                                        .getId() == currentUserInfo.getCurrentIdentity().getId()) {
                            result.getPersonResult().remove(1);
                            selctSelf = true;
                        }
                        break;
                    default:
                }

                // Only a single-person pick with no departments opens a one-to-one chat; the break
                // inside the if leaves the switch. With departments selected the flow falls
                // through to group creation below.
                if (selctSelf) {
                    if (result.getDepartmentResult() == null || result.getDepartmentResult().isEmpty()) {
                        WBPersonPO user = result.getPersonResult().get(0);

                        ChatDatabase localHelper = ChatDatabase.getInstance(this);

                        Conversation conversationToJump = localHelper.findConversationByInterlocutor(user
                            .getId(), currentUserInfo.getCurrentIdentity().getId(), null, false);
                        if (conversationToJump != null) {

                            intent.putExtra("conversation_object", conversationToJump);
                            KitCommonUtils.toRead(this, conversationToJump, intent);
                        } else {
                            // No stored chat with this person exists yet, so an unsaved draft
                            // conversation is built locally with the current user as creator, an
                            // empty top time and the current time as update time.
                            conversationToJump = new Conversation();
                            conversationToJump.setMulti_user("false");
                            conversationToJump.setInterlocutor_user_ids(String.valueOf(user.getId()));
                            conversationToJump.setCreator_id(currentUserInfo.getCurrentIdentity().getId());
                            conversationToJump.setTop_at("");
                            conversationToJump.setUpdate_at(String.valueOf(System.currentTimeMillis()));
                            conversationToJump.setDraft("true");
                            conversationToJump.setCurrent_user_id(currentUserInfo.getCurrentIdentity().getId());
                            // The draft has no server id yet, so its own hash code serves as a
                            // local conversation id.
                            conversationToJump.setConversation_id(conversationToJump.hashCode());

                            intent.putExtra("conversation_object", conversationToJump);
                        }

                        this.startActivity(intent);
                        break;
                    }
                }
                // Group creation needs the network; offline the user gets a toast and nothing is
                // created.
                if (!KitCommonUtils.isNetworkAvailable(this)) {
                    KitCommonUtils.showToast(this,
                        getString(R.string.mx_toast_network_unavaliable_pls_try_later), Toast.LENGTH_SHORT);
                    return;
                }
                String userids = null;
                String deptids = null;
                if (result != null) {
                    userids = result.getUseridSB()
                                    .toString();
                    deptids = result.getDeptidSB()
                                    .toString();
                }
                // 如果没选，传空参数
                firstloading.setVisibility(View.VISIBLE);
                ConversationService service = new ConversationService();

                // Creates the group from the picked user and department id strings, the name and
                // the scene template id. On success the returned conversation is opened in
                // full-screen session state; a null result shows the creation-failed toast. The
                // progress bar is hidden in every outcome.
                service.createMultiConversation(null, userids, deptids,
                    name_from_multi, conv_scene_template_id,
                    new ServiceCallback(this) {

                        @Override
                        public void success(Object result) {
                            super.success(result);
                            if (result != null) {
                                firstloading.setVisibility(View.GONE);

                                AppSessionState.getInstance()
                                               .enterFullScreen();
                                intent.putExtra("conversation_object", (Conversation) result);
                                MXChatActivity.this.startActivity(intent);
                            } else {
                                firstloading.setVisibility(View.GONE);
                                KitCommonUtils.showToast(MXChatActivity.this,
                                    MXChatActivity.this.getString(R.string.mx_toast_conversation_creat_fail), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                            firstloading.setVisibility(View.GONE);

                        }
                    });

                break;
            }

            // Only the first picked person is used as the secret chat partner.
            case REQUEST_CODE_NEW_SECRET_CONVERSATION: {
                // target to starting a new conversation.
                ContactsResult result = (ContactsResult) dataIntent
                                                       .getSerializableExtra("result_for_choice");
                WBPersonPO to_user = result.getPersonResult()
                                           .get(0);

                // An existing local secret chat is reopened from the database with its secret
                // message set up. If the lookup returns null, nothing is opened.
                if (checkExitConversation(to_user.getId()) != -1) {
                    UserAccount account = CacheManager.getInstance().getCurrentUser();
                    Conversation entry = ChatDatabase.getInstance(this).getConversation(checkExitConversation(to_user.getId()), account.getCurrentIdentity().getId());
                    if (entry != null) {
                        ChatController.getInstance().createSecretConversationMessage(this, entry);

                        Intent intent = new Intent();
                        intent.putExtra("mxkit_from_secret_chat", true);
                        intent.setClass(this, ConversationSecretActivity.class);

                        intent.putExtra("conversation_object", entry);

                        KitCommonUtils.toRead(this, entry, intent);
                        this.startActivity(intent);
                    }
                } else {
                    // No local secret chat exists, so the conversation is fetched by user id from
                    // the service and opened in ConversationSecretActivity on success.
                    ConversationService service = new ConversationService();
                    service.fetchConversationByUid(this, String.valueOf(to_user.getId()),
                        new ServiceCallback(MXChatActivity.this) {

                            @Override
                            public void success(Object result) {
                                super.success(result);

                                Conversation entry = (Conversation) result;

                                ChatController.getInstance().createSecretConversationMessage(context, entry);

                                Intent intent = new Intent(MXChatActivity.this, ConversationSecretActivity.class);
                                KitCommonUtils.toRead(MXChatActivity.this, entry, intent);
                                intent.putExtra("mxkit_from_secret_chat", true);
                                intent.putExtra("conversation_object", entry);
                                MXChatActivity.this.startActivity(intent);
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                        });
                }
                break;
            }

            case REQUEST_CODE_NEW_SECRET_CHAT: {
                isBackFromSecretChat = true;
                break;

            }

        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers this activity with the chat manager before any listener is installed; onPause
        // clears it and onResume registers again.
        MXUIEngine.getInstance().getChatManager().setHardcodeChatActivity(this);

        this.chatManager = MXUIEngine.getInstance().getChatManager();
        this.currentUserInfo = CacheManager.getInstance()
                                           .getCurrentUser();
        RelativeLayout a = (RelativeLayout) LayoutInflater.from(this)
                                                          .inflate(R.layout.mx_tab_chat, null);
        this.setContentView(a);
        headerContainer = (RelativeLayout) a.findViewById(R.id.view_header);
        // The chat manager can supply a shared header view. A view can have only one parent, so it
        // is detached from any earlier container before being added here; otherwise addView would
        // throw.
        if (this.getHeaderView() != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.getHeaderView().getParent() != null) {
                ((ViewGroup) this.getHeaderView().getParent()).removeView(this.getHeaderView());
            }

            headerContainer.addView(this.getHeaderView(), layoutParams);
        } else {
            // With no custom header, tapping the default header scrolls the list to the top.
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MXChatActivity.this.scrollToTop();
                }
            });
        }

        this.mHandler = new Handler(this.getMainLooper());

        this.nodata = (ImageView) a.findViewById(R.id.nodata);
        this.firstloading = (ProgressBar) a.findViewById(R.id.firstloading);
        this.netWarningViewLayout = (RelativeLayout) a.findViewById(R.id.nwview);
        mRlPCLoginStatus = (RelativeLayout) a.findViewById(R.id.rv_pc);
        // Looked up on the activity instead of the inflated root; this works because
        // setContentView has already run.
        mTvPCLoginContent = (ImageView) findViewById(R.id.img_pc);

        // Remembers the network id of the current identity so onResume can detect a network switch
        // made while the screen was away.
        if ((this.currentUserInfo != null) && (this.currentUserInfo.getCurrentIdentity() != null)) {
            currentNetId = this.currentUserInfo.getCurrentIdentity().getNetwork_id();
        }

        // init search view
        search_btn = (MXSearchView) a.findViewById(R.id.search_btn);
        mChatToolbarView = (MXChatToolBarView) a.findViewById(R.id.chat_toolbar_view);
        // The search box opens CommonSearchActivity scoped to contacts, message history, groups,
        // apps, subscribed and unsubscribed accounts and global info.
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MXChatActivity.this, CommonSearchActivity.class);
                List<String> scopes = new ArrayList<>();
                scopes.add("contacts");
                scopes.add("historyMsg");
                scopes.add("group");
                scopes.add("app");
                scopes.add("subOcu");
                scopes.add("unsubOcu");
                scopes.add("mx_search_global_info");
                intent.putStringArrayListExtra("search_types", (ArrayList<String>) scopes);
                CommonSearchEngine.getInstance().setShowResultNum(3);
                MXChatActivity.this.startActivity(intent);
            }
        });

        // Search and secret-chat clicks coming from the chat manager's header are ignored while a
        // React window is showing.
        chatManager.setSearchClickListener(new ChatManager.OnSearchClickListener() {

            @Override
            public void onSearchClick() {
                if (MXKit.getInstance().isReactWindowShow()) {
                    return;
                }
                CommonSearchActivity.launch(MXChatActivity.this);
            }

        });

        chatManager.setOnSecretClickListener(new ChatManager.OnSecretClickListener() {
            @Override
            public void onChatHeaderSecretClick() {
                if (MXKit.getInstance().isReactWindowShow()) {
                    return;
                }
                MXCurrentUser currentUser = MXAPI.getInstance(MXChatActivity.this).currentUser();
                String username = null;
                if (currentUser != null) {
                    username = currentUser.getLoginName();
                }
                // If the user turned on secret-chat password protection and a chat activity is
                // registered, the password or fingerprint prompt must succeed before
                // MXSecretChatActivity starts. A failure does nothing. Without protection the
                // screen opens directly.
                boolean showPassword = MXSharePreferenceEngine.isOpenSecretPasswordProtection(MXChatActivity.this, username);
                if (showPassword && MXChatActivity.this.chatManager.getChatActivity() != null) {
                    PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(MXChatActivity.this.chatManager.getChatActivity(), username, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY,

                        -1, FingerIdentifyDialog.DialogType.OPEN_SECRET_CHAT, new AppCenterManager.AppAuthRequestListener() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                } else {
                    Intent intent = new Intent(MXChatActivity.this, MXSecretChatActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_NEW_SECRET_CHAT);
                }

            }
        });

        this.xlist = (XListView) a.findViewById(R.id.lv_mx_tab_chat);

        xlist.setPullLoadEnable(false);
        xlist.setHasMore(false);

        // Pull-to-refresh is offered only when a refresh listener is registered, because
        // onLoadFinish calls that listener without a null check.
        if (chatManager.getOnChatListRefreshListener() == null) {
            xlist.setPullRefreshEnable(false);
        } else {
            xlist.setPullRefreshEnable(true);
        }
        // Highlighting is turned off, and the list starts with no refresh in progress before the
        // adapter is attached.
        this.adapter = new ChatListAdapter(this, this.displayConversationList);
        adapter.setHighlighted(false);
        this.xlist.stopRefresh();
        this.xlist.setAdapter(this.adapter);
        this.xlist.setXListViewListener(this);
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {
                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) click Start");
                // The row id is used as an index into displayConversationList; an id equal to the
                // list size has no conversation and is ignored.
                if (displayConversationList != null && displayConversationList.size() != (int) arg3) {
                    final Conversation a = displayConversationList.get((int) arg3);
                    if (a == null) {
                        MXLog.log("mxdebug", "[MXChatActivity][handleIntentData]conversation is null !!");
                        return;
                    }

                    // A daemon Timer thread checks the database after 3000 ms. If the latest
                    // stored message differs from the conversation's last_msg_id, it writes that
                    // message as the last message and updates the row object, so the list shows it
                    // on the next redraw.
                    Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
                                final ConversationMessage lastMessage = ChatDatabase
                                    .getInstance(MXChatActivity.this)
                                    .findLatestMessage(a.getConversation_id(), MXChatActivity.this.currentUserInfo.getCurrentIdentity()
                                                                                                                  .getId());
                                MXLog.i("injectHeader", "[onItemClick]lastMessage");
                                if (lastMessage != null && lastMessage.getMessage_id() != a.getLast_msg_id()) {
                                    ChatDatabase.getInstance(MXChatActivity.this).updateLastMessage(lastMessage, a.getConversation_id(), MXChatActivity.this.currentUserInfo.getCurrentIdentity()
                                                                                                                                                                              .getId());

                                    a.updateLastMessage(lastMessage);
                                    MXLog.i("injectHeader", "[onItemClick]updateLastMessage finished");
                                }
                            }
                        }
                    }, 3000);
                    MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) check message type");
                    // Routing order for a tap: catalog rows open the catalog screen, custom rows
                    // go to mail or the custom listener, and app-message rows from an official
                    // account launch the app. Everything else opens the secret or normal chat
                    // screen.
                    if ("catalog_conversation".equals(a.getType())) {
                        Intent i = new Intent(MXChatActivity.this,
                            ConversationCatalogActivity.class);
                        i.putExtra("catalog_id", a.getCategory_id());
                        i.putExtra("catalog_name", a.getConversation_name());
                        MXChatActivity.this
                            .startActivity(i);
                    } else {

                        if ("custom_conversation".equals(a.getType())) {

                            String customKey = a.getCustom_key();
                            // A custom conversation without a custom key is not opened at all.
                            if (customKey != null && !"".equals(customKey)) {

                                // Mail keys open the mail app with the key's authority passed
                                // along, but only if mail is enabled and an identity exists; if
                                // mail is disabled, a license toast is shown instead.
                                if (customKey.startsWith("mxmail://")) {
                                    if (FeatureChecker.getInstance(MXChatActivity.this).isMailEnabled()) {

                                        UserAccount account = CacheManager.getInstance()
                                                                          .getCurrentUser();
                                        if (account == null || account.getCurrentIdentity() == null) {
                                            return;
                                        }

                                        String mailAppId = MXMail.getInstance().getMailAppID(MXChatActivity.this);
                                        MXLog.log("mxmail", "[MXChatActivity] onItemClick mail app id is {} ", mailAppId);

                                        NativeOperation nativeOperation = new NativeOperation();
                                        nativeOperation.construct("launchApp://" + mailAppId);
                                        nativeOperation.getExtParamMap()
                                                       .put("authority", Uri.parse(customKey).getAuthority());
                                        nativeOperation.setScenarioId(1007);
                                        UrlAppLaunchHelper.getInstance()
                                                          .launchAnyUrl(MXChatActivity.this, nativeOperation, "launchApp://" + mailAppId, null, false);

                                        return;
                                    }

                                    KitCommonUtils.showToastResId(MXChatActivity.this, R.string.mx_license_content, Toast.LENGTH_SHORT);
                                } else {
                                    ChatManager.CustomConversationClickListener customClickListener = chatManager.getCustomConversationClickListener();
                                    if (customClickListener != null) {
                                        customClickListener.onClick(MXChatActivity.this, a.getCustom_key());
                                    }
                                    return;
                                }

                            }
                            return;
                        }

                        // A row opens as a chat unless it has a positive ocu id and its last
                        // message catalog is exactly "app_message"; only that case calls
                        // launchAppById.
                        if (a.getOcu_id() <= 0 || TextUtils.isEmpty(a.getLast_msg_att_catalog())
                            || !"app_message".equals(a.getLast_msg_att_catalog())) {
                            if (a.isSecretChat()) {
                                ChatController.getInstance().createSecretConversationMessage(MXChatActivity.this, a);

                                Intent intent = new Intent(MXChatActivity.this, ConversationSecretActivity.class);
                                intent.putExtra("mxkit_from_secret_chat", true);
                                KitCommonUtils.toRead(MXChatActivity.this, a, intent);
                                intent.putExtra("conversation_object", a);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                MXLog.i("injectHeader", "[onItemClick]to be start ConversationActivity");
                                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) ready to start Activity");
                                Intent intent = new Intent(MXChatActivity.this, ConversationActivity.class);
                                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) handle Unread Message start");
                                KitCommonUtils.toRead(MXChatActivity.this, a, intent);
                                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) handle Unread Message end");
                                MXLog.i("injectHeader", "[onItemClick]handleUnreadMessage finish!");

                                // The unread badge is tagged with the conversation id; it and the
                                // unread dot are hidden at once so the row looks read before the
                                // list reloads.
                                View unreadView = arg1.findViewWithTag(a.getConversation_id());
                                if (null != unreadView) {
                                    unreadView.setVisibility(View.GONE);
                                }
                                View unreadDot = arg1.findViewById(R.id.sms_unread_image);
                                if (null != unreadDot) {
                                    unreadDot.setVisibility(View.GONE);
                                }
                                MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) set view end");

                                intent.putExtra("conversation_object", a);
                                MXLog.i("injectHeader", "[onItemClick]startActivity");
                                startActivity(intent);
                            }
                        } else {
                            // App-message conversations open the app instead of a chat screen.
                            launchAppById(a);
                        }
                    }
                }

            }

        });

        // Long press shows a menu titled with getConversationName. Catalog rows and pinned-order
        // rows only offer delete; other rows offer delete plus top or untop. Returning true
        // consumes the press so no click follows.
        xlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {

                int position = (int) arg3;
                // Same guard as the click handler: a position equal to the list size has no
                // conversation.
                if (position == MXChatActivity.this.displayConversationList.size()) {
                    return true;
                }
                final Conversation a;
                a = MXChatActivity.this.displayConversationList.get(position);
                if ("catalog_conversation".equals(a.getType())) {


                    MXDialog.Builder af = new MXDialog.Builder(
                        MXChatActivity.this);
                    af.setTitle(MXChatActivity.this.getConversationName(a, arg1));
                    af.setItems(new String[]{
                            MXChatActivity.this.getString(R.string.mx_ask_delete_conversation)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface arg0, final int arg1) {
                                MXChatActivity.this.deleteItemDialog(a);
                                arg0.dismiss();
                            }

                        });
                    af.show();
                } else {

                    // Conversations with a positive display_order get no top/untop choice, only
                    // delete.
                    boolean itemOperationVisibility = a.getDisplay_order() > 0 ? false
                        : true;

                    MXDialog.Builder af = new MXDialog.Builder(
                        MXChatActivity.this);
                    af.setTitle(MXChatActivity.this.getConversationName(a, arg1));
                    if (itemOperationVisibility) {
                        af.setItems(new String[]{
                                MXChatActivity.this.getString(R.string.mx_ask_delete_conversation), a.isTop() ? MXChatActivity.this.getString(R.string.mx_ask_untop_conversation) : MXChatActivity.this.getString(R.string.mx_ask_top_conversation)},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface arg0, final int arg1) {
                                    // The menu index is turned into stickyConversation's flag:
                                    // item 0 (delete) gives true, item 1 (top or untop) gives
                                    // false.
                                    MXChatActivity.this.stickyConversation(a, arg1 == 0);
                                    arg0.dismiss();
                                }

                            });
                    } else {
                        af.setItems(new String[]{
                                MXChatActivity.this.getString(R.string.mx_ask_delete_conversation)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface arg0, final int arg1) {
                                    MXChatActivity.this.deleteItemDialog(a);
                                    arg0.dismiss();
                                }

                            });
                    }
                    af.fixMXDialogWidthAndShow(MXChatActivity.this, af);
                }
                return true;
            }

        });
        // The receiver below only answers these four actions; it is registered with the app's
        // signature permission.
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.welbefen.action.conversationList.refresh");
        refreshFilter.addAction("com.welbefen.action.network.status");
        refreshFilter.addAction("com.welbefen.conversation.autoenter");
        refreshFilter.addAction("com.welbefen.action.chat.toolbar.status");

        this.refreshBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(intent.getAction())) {
                    MXChatActivity.this.loadConversationList(false);
                } else if ("com.welbefen.action.network.status".equals(intent.getAction())) {
                    boolean isOnline = KitCommonUtils.isNetworkAvailable(MXChatActivity.this);
                    if (isOnline) {
                        MXChatActivity.this.netWarningViewLayout.setVisibility(View.GONE);
                        checkAndReSendShotScreenMessage(context);
                        MessageReadMarker.getInstance().doMarkRead(MXChatActivity.this, false, null, false);
                    } else {
                        MXChatActivity.this.netWarningViewLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("com.welbefen.conversation.autoenter".equals(intent.getAction())) {
                    // -999 and -1 are the defaults when the extras are missing; only a chat_id
                    // other than -999 is acted upon.
                    final int chat_id = intent.getIntExtra("chat_id", -999);
                    int message_id = intent.getIntExtra("message_id", -1);
                    if (chat_id != -999) {
                        Conversation conversation = getConversationById(chat_id);
                        if (conversation == null) {
                            return;
                        }
                        // An auto-enter request is routed like a tap. App messages launch the app
                        // and mail keys open the mail app. Official-account conversations open the
                        // first article of the given message; other conversations open as a chat
                        // unless a popup was shown.
                        if (MXUIEngine.getInstance().getChatManager().isAppMessage(MXChatActivity.this, conversation)) {
                            launchAppById(conversation);
                        } else if (!TextUtils.isEmpty(conversation.getCustom_key()) && conversation.getCustom_key()
                                                                                                   .startsWith("mxmail://")) {

                            if (FeatureChecker.getInstance(MXChatActivity.this).isMailEnabled()) {
                                UserAccount a = CacheManager.getInstance().getCurrentUser();
                                if (a == null || a.getCurrentIdentity() == null) {
                                    return;
                                }

                                NativeOperation nativeOperation = new NativeOperation();
                                nativeOperation.construct("launchApp://" + MXMail.getInstance()
                                                                                 .getMailAppID(MXChatActivity.this));
                                nativeOperation.getExtParamMap()
                                               .put("authority", Uri.parse(conversation.getCustom_key())
                                                                    .getAuthority());
                                nativeOperation.setScenarioId(1007);
                                UrlAppLaunchHelper.getInstance()
                                                  .launchAnyUrl(MXChatActivity.this, nativeOperation, "launchApp://" + MXMail.getInstance()
                                                                                                                             .getMailAppID(MXChatActivity.this), null, false);

                            } else {
                                KitCommonUtils.showToastResId(MXChatActivity.this, R.string.mx_license_content, Toast.LENGTH_SHORT);
                            }
                        } else if (conversation.isOCUConversation()) {
                            // The message is looked up by message_id for the conversation's user;
                            // a missing message or an empty article list ends the request
                            // silently.
                            ChatDatabase localHelper = ChatDatabase.getInstance(context);
                            ConversationMessage message = localHelper.getMessageByMessageId(String.valueOf(message_id), conversation.getCurrent_user_id());
                            if (message == null) {
                                return;
                            }
                            List<ConversationMessageArticle> articleList = message.getArticleList();
                            if (articleList == null || articleList.isEmpty()) {
                                return;
                            }
                            ConversationMessageArticle articel = articleList.get(0);

                            String app_url = "";
                            String url = "";
                            // Device parameters take precedence: a missing mobile entry stops the
                            // request, otherwise its URLs are opened with scenario -1. An
                            // article-level app URL uses scenario 1501.
                            LinkOpenDevicesParams params = articel.getOpenDevicesParams();
                            if (params != null) {
                                LinkOpenDeviceType mobile = params.getMobile();
                                if (mobile == null) {
                                    return;
                                }
                                app_url = mobile.getApp_url();
                                url = mobile.getUrl();
                                openAppUrl(app_url, url, chat_id, articel, message, -1);
                            } else if (articel.getApp_url() != null && !"".equals(articel.getApp_url())) {
                                app_url = articel.getApp_url();
                                url = articel.getUrl();
                                openAppUrl(app_url, url, chat_id, articel, message, 1501);
                            } else {
                                // Without any app URL, the article's web URL is opened with a
                                // query such as "conversation_id=42".
                                String param = "conversation_id=" + chat_id;
                                ChatController.getInstance().handleWEBUrl(MXChatActivity.this, message.getConversation_id(), message.getCurrent_user_id(), articel.getUrl(), param, 1501);
                            }
                        } else {
                            // When the popup flag is already set, the auto-enter is skipped.
                            // Otherwise autoEnterConversation is posted to the main handler,
                            // because it starts an activity.
                            final boolean isShow = MXSharePreferenceEngine.isPopupShowed(MXChatActivity.this.getApplicationContext());
                            if (isShow) {
                                return;
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    autoEnterConversation(MXChatActivity.this, chat_id);
                                }
                            });
                        }
                    }
                } else if ("com.welbefen.action.chat.toolbar.status".equals(intent.getAction())) {
                    // Updates the chat toolbar with the type and on/off state from the extras,
                    // defaulting to type 0 and off.
                    int type = intent.getIntExtra("intent_key_toolbar_type", 0);
                    boolean on = intent.getBooleanExtra("intent_key_toolbar_status", false);
                    if (MXChatActivity.this.mChatToolbarView != null) {
                        MXChatActivity.this.mChatToolbarView.updateView(type, on);
                    }
                }
            }
        };
        String permission = MXKit.getInstance()
                                 .getAppSignaturePermission();
        // Only senders holding the permission returned by getAppSignaturePermission can deliver
        // these broadcasts; onDestroy unregisters the receiver.
        registerReceiver(refreshBroadcastReceiver, refreshFilter, permission, null);

        // First load runs after the adapter and handler exist, because the posted runnables use
        // both.
        loadConversationList(false);

        // Tracks the first visible row for scrollToFirstUnread. Any scroll re-arms isUnreadScroll,
        // so the next call searches again from the current position.
        xlist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MXChatActivity.this.firstVisibleItem = firstVisibleItem;
                isUnreadScroll = true;
            }
        });
        // When the network is available at creation, failed screenshot messages are resent right
        // away, as the network-status broadcast also does when connectivity returns.
        if (KitCommonUtils.isNetworkAvailable(this)) {
            ChatController.getInstance().checkAndReSendFailScreenShotMessage(this);
        }

    }

    /**
     * Tries to open app_url natively, passing the conversation id, the article's message id and
     * whether the article is a conversation topic ("true" or "false"). If no handler accepts it,
     * the web url is opened with "conversation_id=<id>" and the given scenario id.
     */
    private void openAppUrl(String app_url, String url, final int chat_id, ConversationMessageArticle articel, ConversationMessage message, int scenarioId) {

        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.getExtParamMap()
                       .put("conversation_id", String.valueOf(chat_id));
        nativeOperation.construct(app_url);
        nativeOperation.setMessageId(articel.getMessageID());
        if (nativeOperation.getExtParamMap() != null) {
            nativeOperation.getExtParamMap()
                           .put("isConversationTopicMessage", articel.isConversationTopic() + "");
        }
        nativeOperation.setScenarioId(1007);
        boolean handled = UrlAppLaunchHelper.getInstance()
                                            .launchAnyUrl(MXChatActivity.this, nativeOperation, app_url, url, true);

        // The fallback uses the message's own conversation and user ids, not chat_id.
        if (!handled) {
            String param = "conversation_id=" + chat_id;
            ChatController.getInstance().handleWEBUrl(MXChatActivity.this, message.getConversation_id(), message.getCurrent_user_id(), url, param, scenarioId);
        }

    }


    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.refreshBroadcastReceiver);

        super.onDestroy();
    }

    /**
     * The Back key is handled only by handleBack; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return handleBack();
            }

            default: {
                return super.onKeyDown(keyCode, event);
            }
        }

    }

    /**
     * Runs on the main thread, since it is only called from runnables posted by
     * doLoadConversationList. It shows the no-data image when the list is empty, then posts the
     * scroll to the top (manual refresh only) and the unread-count dispatch.
     */
    protected void onLoad(final boolean isManualRefresh) {

        if ((this.displayConversationList != null) && (this.displayConversationList.size() > 0)) {
            this.nodata.setVisibility(View.GONE);
        } else {
            this.nodata.setVisibility(View.VISIBLE);
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isManualRefresh) {
                    MXChatActivity.this.xlist.setSelection(0);
                }
                MXChatActivity.this.handleTotalUnreadCount();

            }
        });
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Clears the chat activity registrations and the network switch listener; onResume installs
     * them again.
     */
    @Override
    protected void onPause() {
        if (this.chatManager != null) {
            this.chatManager.clearChatActivity();
            this.chatManager.clearHardcodeChatActivity();
            this.chatManager.setNetworkSwitchListener(null);
        }
        super.onPause();
    }

    /**
     * Pull-to-refresh does not reload the list: with or without network it ends the refresh
     * through onLoadFinish, and when online it also re-enables pulling and selects the first row.
     */
    @Override
    public void onRefresh() {
        if (!KitCommonUtils.isNetworkAvailable(MXChatActivity.this)) {
            onLoadFinish();
            return;
        }
        xlist.setPullRefreshEnable(true);
        xlist.setSelection(0);
        onLoadFinish();
    }

    /**
     * Re-attaches the shared header, refreshes the status bar and cache, and registers with the
     * chat manager. If a current identity exists, it then handles network changes, pending
     * full-screen reloads, the network banner, the PC login banner and a pending chat_id extra.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.getHeaderView() != null) {
            headerContainer.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.getHeaderView().getParent() != null) {
                ((ViewGroup) this.getHeaderView().getParent()).removeView(this.getHeaderView());
            }

            headerContainer.addView(this.getHeaderView(), layoutParams);
            changeHeadBySyncStatus();
        }
        if (this.getParent() != null) {
            MXStatusBarUtils.setStatusBarMode(this.getParent(), true);
        }
        MXStatusBarUtils.setStatusBarMode(this, true);
        // The message cache is kept only when returning from the secret chat screen; every other
        // resume clears it.
        if (!isBackFromSecretChat) {
            clearConversationCache();
        }

        if (this.chatManager != null) {
            // Skipped when called through invisibleOnScreen, so a screen that is not visible does
            // not become the chat manager's registered activity.
            if (this.needSetActivity) {
                this.chatManager.setChatActivity(this);
                this.chatManager.setHardcodeChatActivity(this);
            }
            this.chatManager.setNetworkSwitchListener(new MXUIEngine.NetworkSwitchListener() {
                @Override
                public void switchNetwork(int toNtId) {
                    netWorkChange(toNtId);
                }
            });

        }

        this.currentUserInfo = CacheManager.getInstance()
                                           .getCurrentUser();
        if ((this.currentUserInfo != null) && (this.currentUserInfo.getCurrentIdentity() != null)) {
            // A different network id on the cached identity means the network was switched while
            // the screen was away. netWorkChange does not read its argument; it re-reads the id
            // and reloads.
            if (currentNetId != this.currentUserInfo.getCurrentIdentity().getNetwork_id()) {
                this.netWorkChange(currentNetId);
            }

            // After a full-screen session, started when a new group chat opens, the list is
            // reloaded once and the full-screen flag is cleared.
            if (AppSessionState.getInstance()
                               .isFullScreen()) {
                loadConversationList(false);
                AppSessionState.getInstance()
                               .exitFullScreen();
            }

            if (KitCommonUtils.isNetworkAvailable(this)) {
                this.netWarningViewLayout.setVisibility(View.GONE);
            } else {
                this.netWarningViewLayout.setVisibility(View.VISIBLE);
            }
            getOnlineStatus();

            // A chat_id extra asks to open that conversation once the screen is shown. If the id
            // matches no conversation, the method returns before removing the extra, so the next
            // resume tries again.
            final int chat_id = getIntent().getIntExtra("chat_id", -999);
            if (chat_id != -999) {
                Conversation entry = getConversationById(chat_id);
                if (entry == null) {
                    return;
                }
                if (MXUIEngine.getInstance().getChatManager().isAppMessage(this, entry)) {
                    launchAppById(entry);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            autoEnterConversation(MXChatActivity.this, chat_id);
                        }
                    });
                }
                // Removing the extra stops later resumes from opening the same conversation again.
                getIntent().removeExtra("chat_id");
            }
        }
    }

    /**
     * Asks for storage write permission only when this activity is embedded in a parent activity;
     * the request is made on the parent with REQUEST_CODE_WRITE_SD.
     */
    @Override
    protected void onStart() {
        super.onStart();
        int perChat = ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (perChat != PackageManager.PERMISSION_GRANTED) {
            if (getParent() != null) {
                getParent().requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_WRITE_SD);
            }
        }

    }

    /**
     * Reloads the list as a manual refresh, which scrolls to the first row afterwards, and stores
     * the new network id. Without a current identity nothing changes.
     */
    private void netWorkChange(int newNtId) {
        this.currentUserInfo = CacheManager.getInstance()
                                           .getCurrentUser();
        if ((this.currentUserInfo != null) && (this.currentUserInfo.getCurrentIdentity() != null)) {
            this.nodata.setVisibility(View.GONE);
            currentNetId = this.currentUserInfo.getCurrentIdentity().getNetwork_id();
            loadConversationList(true);
        }
    }

    /**
     * Requires a registered chat list refresh listener. After notifying it, the method stops the
     * refresh animation and shows the current time in the refresh header.
     */
    private void onLoadFinish() {
        chatManager.getOnChatListRefreshListener().onChatListRefresh();
        xlist.stopRefresh();
        String dateStr = KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d));
        xlist.setRefreshTime(dateStr);
    }

    /**
     * Posts a smooth scroll to the first row; before onCreate the handler is null and the call
     * does nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToTop() {
        Handler mHandler = this.mHandler;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MXChatActivity.this.xlist.smoothScrollToPositionFromTop(0, 0);
                }
            });
        }
    }

    /**
     * Scroll state for scrollToFirstUnread: the first visible row, the positions with unread
     * messages found on the last call, and whether the next call may advance past the current
     * view.
     */
    private int firstVisibleItem = 0;
    private List<Integer> unReadConversationPosition = new ArrayList<Integer>();
    private boolean isUnreadScroll = true;

    /**
     * Jumps to the next conversation with unread messages below the first visible row. Example:
     * unread rows [2, 7, 12] with row 5 first visible scrolls to 7, 10 pixels down. With row 12
     * first visible no unread row is below, so it scrolls to the top. If isUnreadScroll is false,
     * it goes to the first unread row. No unread rows scrolls to the top.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void scrollToFirstUnread() {
        synchronized (displayConversationList) {
            unReadConversationPosition.clear();
            for (int i = 0; i < displayConversationList.size(); i++) {
                if (displayConversationList.get(i)
                                           .getUnread_messages_count() != 0) {
                    unReadConversationPosition.add(i);
                }
            }
            if (unReadConversationPosition.isEmpty()) {
                xlist.smoothScrollToPositionFromTop(0, 0);
            } else {
                for (int i = 0; i < unReadConversationPosition.size(); i++) {
                    if (!isUnreadScroll) {
                        xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(0), 0);
                        break;
                    }
                    if (unReadConversationPosition.get(i) > firstVisibleItem) {
                        isUnreadScroll = false;
                        xlist.smoothScrollToPositionFromTop(unReadConversationPosition.get(i), -10);
                        break;
                    } else {
                        if (i == unReadConversationPosition.size() - 1) {
                            xlist.smoothScrollToPositionFromTop(0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * With isDelete true, a conversation that is not pinned is deleted at once. A mail-link
     * conversation is pinned or unpinned locally or deleted, without a server call. Others are
     * sent to the server with the toggled top state; on success the local flag is toggled, then
     * the conversation is deleted or the list reloaded. Deleting a pinned conversation therefore
     * unpins it first.
     */
    private void stickyConversation(final Conversation a, final boolean isDelete) {
        if (isDelete && !a.isTop()) {
            deleteItemDialog(a);
            return;
        }
        if (ChatMessageHelper.isMailLink(a.getCustom_key())) {
            if (isDelete) {
                deleteItemDialog(a);
            } else {
                ChatDatabase.getInstance(getApplication()).toggleConversationTop(a);
                loadConversationList(false);
            }
        } else {
            ConversationService.updateStickyConversation(a.getConversation_id(), !a.isTop(),
                new ServiceCallback(this) {

                    @Override
                    public void success(Object result) {
                        super.success(result);
                        ChatDatabase.getInstance(mContext).toggleConversationTop(a);
                        if (isDelete) {
                            MXChatActivity.this.deleteItemDialog(a);
                        } else {
                            MXChatActivity.this.loadConversationList(false);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }
                });

        }
    }

}
