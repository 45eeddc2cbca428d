package com.welbefen.kit.internal.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatListAdapter;

/**
 * Lists the conversations of one catalog, chosen by the catalog_id extra and titled by
 * catalog_name. It refreshes on a broadcast and on returning from full screen, and shows the
 * unread total.
 */
public class ConversationCatalogActivity extends BaseActivity {

    private UserAccount userAccount;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private TextView unReadCount = null;
    private ListView listView = null;
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private ChatListAdapter listAdapter = null;
    private Handler handler = null;
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccount = CacheManager.getInstance().getCurrentUser();
        setContentView(R.layout.mx_conversation_catalog_list);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(getIntent().getStringExtra("catalog_name"));
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the unread badge closes the screen, the same as the back button.
        unReadCount = (TextView) findViewById(R.id.title_left_unread_count);
        unReadCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created in onCreate on the main thread. Every refresh is posted here, so list changes
        // run on that thread and after the current event finishes.
        handler = new Handler();
        listView = (ListView) findViewById(R.id.list);
        listAdapter = new ChatListAdapter(this, conversations);
        listAdapter.setHighlighted(true);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size has no conversation behind it, so the tap is
                // ignored.
                if (position == conversations.size()) {
                    return;
                }

                Conversation conversation = conversations.get(position);
                Intent i = new Intent(ConversationCatalogActivity.this, ConversationActivity.class);
                KitCommonUtils.refreshConversation(ConversationCatalogActivity.this,conversation,i);
                // Hides the row's unread markers right away instead of waiting for the next
                // refresh.
                View unreadView = view.findViewById(R.id.sms_num);
                if (unreadView != null) {
                    unreadView.setVisibility(View.GONE);
                }
                View noReadImage = view.findViewById(R.id.sms_unread_image);
                if (noReadImage != null) {
                    noReadImage.setVisibility(View.GONE);
                }

                i.putExtra("conversation_show_left_unread_count", false);
                i.putExtra("conversation_object", conversation);
                startActivity(i);
                // onResume refreshes only while isFullScreen() is true, so setting it here makes
                // the list reload when the user comes back.
                AppSessionState.getInstance().enterFullScreen();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                if (position == conversations.size()) {
                    return true;
                }
                final Conversation conversation = conversations.get(position);

                // Only conversations with display_order <= 0 get the top/untop choice; a positive
                // order offers delete alone.
                boolean canToggleTop = false;
                if (conversation.getDisplay_order() > 0) {
                    canToggleTop = false;
                } else {
                    canToggleTop = true;
                }

                final boolean showTopOption = canToggleTop;
                final MXDialog.Builder dialog = new MXDialog.Builder(ConversationCatalogActivity.this);
                dialog.setTitle(getConversationName(conversation, view));

                if (showTopOption) {
                    dialog.setItems(
                            new String[]{getString(R.string.mx_ask_delete_conversation), conversation.isTop() ?
                                    getString(R.string.mx_ask_untop_conversation) : getString(
                                    R.string.mx_ask_top_conversation)}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface arg0, int arg1) {

                                    final ChatDatabase chatDatabase = ChatDatabase.getInstance(
                                            ConversationCatalogActivity.this);

                                    // Item 0 is delete and item 1 is the top toggle, matching the
                                    // array order above.
                                    if (arg1 == 0) {
                                        ConversationService service = new ConversationService();
                                        service.deleteConversation(ConversationCatalogActivity.this, conversation,
                                                new ServiceCallback(ConversationCatalogActivity.this, true,
                                                        getResources().getString(R.string.mx_warning_dialog_title),
                                                        getString(R.string.mx_dialog_delete_inprogress_please_wait)) {

                                                    @Override
                                                    public void success(Object result) {
                                                        requestRefresh();
                                                    }

                                                    @Override
                                                    public void failure(MXError error) {
                                                        KitCommonUtils.showToastResId(mContext,
                                                                R.string.mx_conversation_delete_disable_alert,
                                                                Toast.LENGTH_SHORT);
                                                    }
                                                });
                                        arg0.dismiss();
                                    } else {
                                        // The top toggle is stored locally only and refreshes at
                                        // once; a delete refreshes only after the server succeeds.
                                        chatDatabase.toggleConversationTop(conversation);
                                        requestRefresh();
                                        arg0.dismiss();
                                    }
                                    AppSessionState.getInstance().enterFullScreen();
                                }
                            });
                } else {
                    dialog.setItems(new String[]{getString(R.string.mx_ask_delete_conversation)},
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface arg0, int arg1) {
                                    ConversationService service = new ConversationService();
                                    service.deleteConversation(ConversationCatalogActivity.this, conversation,
                                            new ServiceCallback(ConversationCatalogActivity.this, true,
                                                    getResources().getString(R.string.mx_warning_dialog_title),
                                                    getString(R.string.mx_dialog_delete_inprogress_please_wait)) {

                                                @Override
                                                public void success(Object result) {
                                                    requestRefresh();
                                                    AppSessionState.getInstance().enterFullScreen();
                                                }

                                                @Override
                                                public void failure(MXError error) {
                                                    KitCommonUtils.showToastResId(mContext,
                                                            R.string.mx_conversation_delete_disable_alert,
                                                            Toast.LENGTH_SHORT);
                                                }
                                            });
                                    arg0.dismiss();
                                }
                            });
                }
                dialog.show();
                return true;
            }
        });

        // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welbefen.action.conversationList.refresh");
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.action.conversationList.refresh".equals(
                        intent.getAction())) {
                    requestRefresh();
                }
            }
        };

        // Delivery is limited to senders holding the app signature permission.
        registerReceiver(refreshReceiver, intentFilter, MXKit.getInstance().getAppSignaturePermission(), null);
        requestRefresh();
        registerUnreadCountListener();
    }

    /**
     * A null or empty result clears the list. onLoad runs in every case, so the unread total is
     * always sent again.
     */
    private void refreshList(String category) {
        List<Conversation> list = this.queryConversations(category);
        if (list != null && !list.isEmpty()) {
            conversations.clear();
            conversations.addAll(list);
            listAdapter.notifyDataSetChanged();
        } else {
            conversations.clear();
            listAdapter.notifyDataSetChanged();
        }

        this.onLoad();
    }

    private void requestRefresh() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                refreshList(getIntent().getStringExtra("catalog_id"));
            }
        });
    }

    /**
     * Reads the current user again each time; with no user it returns null, which refreshList
     * treats as an empty catalog.
     */
    private List<Conversation> queryConversations(String category) {
        userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return null;
        }
        ChatDatabase chatDatabase = ChatDatabase.getInstance(this);
        List<Conversation> conversations =
                chatDatabase.listConversationsByCatalog(userAccount.getCurrentIdentity().getId(), category);
        return conversations;
    }

    private void registerUnreadCountListener() {
        MXUIEngine.getInstance().getChatManager().addChatItemNotifierListener(new ChatManager.ChatItemNotifier() {

            @Override
            public void refreshChatUnReadCount(int unReadCount) {
                // Counts of zero or less leave the badge unchanged.
                if (unReadCount <= 0) {
                    return;
                }
                // Capped for display, so 1500 is shown as "999".
                int realCount = unReadCount >= 999 ? 999 : unReadCount;
                ConversationCatalogActivity.this.unReadCount.setVisibility(View.VISIBLE);
                ConversationCatalogActivity.this.unReadCount.setBackground(
                        ContextCompat.getDrawable(ConversationCatalogActivity.this, R.drawable.mx_conversation_count_bg));
                ConversationCatalogActivity.this.unReadCount.setText(String.valueOf(realCount));
            }
        });
    }

    /**
     * For a group chat, the member count comes from the comma-separated interlocutor ids, so
     * "4,9,12" gives 3. A null name falls back to a generic label. For a one-to-one chat, the name
     * is read from the row's text view.
     */
    private String getConversationName(Conversation conversation, View conversationView) {

        if (conversation.isMultiUser()) {
            if (conversation.getConversation_name() != null) {
                return conversation.getConversation_name() + String.format(
                        getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            } else {
                return getString(R.string.mx_conversation_multi_title_label) + String.format(
                        getString(R.string.mx_conversation_multi_title_detail),
                        conversation.getInterlocutor_user_ids().split(",").length);
            }
        } else {
            return ((TextView) conversationView.findViewById(R.id.conversation_name)).getText().toString();
        }
    }

    private void handleTotalUnreadCount() {
        KitCommonUtils.sendUnreadDispatch(this, false);
    }

    /**
     * Posted after the list update, so the unread total is sent once the refreshed data is in
     * place.
     */
    private void onLoad() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                handleTotalUnreadCount();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        userAccount = CacheManager.getInstance().getCurrentUser();
        // A refresh needs both a user with an identity and the full-screen flag.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            if (AppSessionState.getInstance()
                               .isFullScreen()) {
                requestRefresh();
            }
        }
    }

}
