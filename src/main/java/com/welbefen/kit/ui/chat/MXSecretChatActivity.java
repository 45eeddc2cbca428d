/*
 * Shows only the user's secret conversations by overriding the chat list hooks for naming, the
 * header and loading. loadConversationList starts a worker thread that queries every conversation
 * and keeps the secret ones. Unless local deletion is turned off, the thread also deletes each
 * conversation's latest secret message once its read time plus its allowed duration has passed.
 * The thread posts the list as message 0 to SecretHandler, which replaces displayConversationList
 * on the main thread and refreshes the adapter. onCreate must create secretHandler before a load
 * can deliver. Back and the header close button both finish with RESULT_OK.
 */
package com.welbefen.kit.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.im.ConversationSecretSettingActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ChatDatabase;

public class MXSecretChatActivity extends MXChatActivity{

    private SecretHandler secretHandler;
    private List<Conversation> displaySecretConversationList = new ArrayList<Conversation>();

    @Override
    protected String getConversationName(Conversation c, View view) {
        String name = null;
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            int loginPersonId = account.getCurrentIdentity().getId();
            String[] conversationPersonId = c.getInterlocutor_user_ids()
                    .split(",");
            String theOtherSideUserId = null;
            // Every id that differs from the login id overwrites the last one, so with more than
            // two ids the last non-matching one wins. If every id matches, null is passed to
            // getPerson.
            for (int i = 0; i < conversationPersonId.length; i++) {
                if (!conversationPersonId[i]
                        .equals(String.valueOf(loginPersonId))) {
                    theOtherSideUserId = conversationPersonId[i];
                }
            }
            CachePerson person = PersonCacheManager.getInstance().getPerson(this, theOtherSideUserId);
            if (person == null) {
                name = null;
            } else {
                name = person.getName();
            }
        }
        return name;
    }



    @Override
    protected View getHeaderView() {
        RelativeLayout headerview = null;
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the returned RelativeLayout is handed to the caller
        // unattached.
        headerview = (RelativeLayout) layoutInflater.inflate(R.layout.mx_chat_secret_header_view, null);
        MXThemeTitleBarButton closeButton = (MXThemeTitleBarButton) headerview.findViewById(R.id.tv_chat_secret_header_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                // The result intent has no extras, so the caller can only tell that the screen
                // closed with RESULT_OK.
                setResult(RESULT_OK,result);
                finish();
            }
        });
        ImageButton ib_title_right = (ImageButton) headerview.findViewById(R.id.title_right_new_function);
        ib_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXUIEngine.getInstance().getChatManager().startNewSecretChat(MXSecretChatActivity.this);
            }
        });

        ImageButton title_right_setting = (ImageButton) headerview.findViewById(R.id.title_right_setting);
        title_right_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MXSecretChatActivity.this, ConversationSecretSettingActivity.class));
            }
        });
        return headerview;
    }

    @Override
    protected void loadConversationList(boolean refresh) {
        // The refresh flag is ignored, and each call starts a separate thread that delivers its
        // own message 0.
        new getConversationListThread().start();
    }


    /**
     * Left empty, so a clear request does nothing on this screen.
     */
    @Override
    public void clearConversationCache() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getActivityManager().pushActivity2Stack(this);
        // Created on the main thread, so handleMessage runs there and can touch the adapter. The
        // worker thread posts nothing while this is still null.
        secretHandler = new SecretHandler();
        // Paired with enterFullScreen in onResume. Because onResume always follows onCreate, the
        // screen ends up in full screen once it is shown.
        AppSessionState.getInstance().exitFullScreen();
    }

    /**
     * What 0 means: a worker thread has finished rebuilding the secret list, which obj carries.
     */
    class SecretHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    displaySecretConversationList = (List<Conversation>) msg.obj;
                    // Sorts with Conversation's own natural ordering before display.
                    Collections.sort(displaySecretConversationList);
                    // Both branches clear the shown list first, so an empty result leaves the
                    // screen empty instead of showing stale rows.
                    if (displaySecretConversationList == null || displaySecretConversationList.isEmpty()) {
                        displayConversationList.clear();
                        adapter.notifyDataSetChanged();
                        onLoad(false);
                    } else {
                        displayConversationList.clear();
                        displayConversationList.addAll(displaySecretConversationList);
                        adapter.notifyDataSetChanged();
                        onLoad(false);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    class getConversationListThread extends Thread {
        public void run() {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account != null && account.getCurrentIdentity() != null) {
                List<Conversation> secretList = new ArrayList<Conversation>();
                // Runs the full conversation query off the main thread, and then filters it down
                // to secret chats below.
                List<Conversation> tempConversationList = MXUIEngine.getInstance().getChatManager().queryConversationList(MXSecretChatActivity.this);
                for (Conversation conversation : tempConversationList) {
                    if (!conversation.isSecretChat()) {
                        continue;
                    }

                    // Expiry handling runs only when the chat manager reports that local deletion
                    // of secret messages is allowed.
                    if (!MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
                        ConversationMessage temp = ChatDatabase.getInstance(MXSecretChatActivity.this).findLatestSecretMessage(conversation.getConversation_id(), account.getCurrentIdentity().getId());

                        // No latest message, or only the top tip text, means nothing real is left
                        // to preview, so the last message text is cleared and saved.
                        if (temp == null ||
                                getString(R.string.mx_secret_converastion_top_tip).
                                        equals(temp.getBody_text())) {
                            conversation.setLast_msg_text(null);
                            ChatDatabase.getInstance(MXSecretChatActivity.this).saveConversation(conversation,true);
                        } else {
                            // Elapsed time since the message was marked read, in milliseconds,
                            // because it is measured against currentTimeMillis.
                            long readTime = temp.getMarkReadTime();
                            long tempTime = System.currentTimeMillis() - readTime;
                            int temaDuration;
                            // Voice messages get their length added, with duration multiplied by
                            // 1000 as seconds. For example, a 5-second voice message with a
                            // configured allowance of 10000 lives 15000 ms after being read. A
                            // missing resource falls back to 0.
                            if (temp.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_VOICE) ||
                                    temp.getMessageMode().equals(ConversationMessage.Mode.SENDER_VOICE)) {
                                temaDuration = temp.getDuration() * 1000 + ResourceUtils.getIntByNameOrDefault(MXSecretChatActivity.this, "mx_secret_chat_default_msg_destory_time", 0);
                            } else {
                                temaDuration = ResourceUtils.getIntByNameOrDefault(MXSecretChatActivity.this, "mx_secret_chat_default_msg_destory_time", 0);
                            }

                            // Unread messages are never deleted. A readTime of 0 also blocks
                            // deletion, because the elapsed time would otherwise be huge.
                            if (!temp.isUnread()) {
                                if (tempTime > temaDuration && readTime != 0) {
                                    ChatDatabase.getInstance(MXSecretChatActivity.this).deleteMessage(temp.getMessage_id(),
                                            account.getCurrentIdentity().getId());
                                }
                            }
                        }
                    }

                    // Deduplicates by Conversation.equals. A conversation whose message was just
                    // deleted is still listed.
                    if(!secretList.contains(conversation)){
                        secretList.add(conversation);
                    }
                }

                if(secretHandler ==  null){
                    return;
                }
                // Uses what 0 so that it matches the handler's case 0.
                secretHandler.obtainMessage(0, secretList).sendToTarget();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK :
                Intent result = new Intent();
                setResult(RESULT_OK,result);
                finish();
                break;
            default :
                break;

        }
        // Returns false for every key, including back after it has already finished the activity.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides parent views that have no role in the secret list.
        mRlPCLoginStatus.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        mChatToolbarView.setVisibility(View.GONE);
        AppSessionState.getInstance().enterFullScreen();
    }
}
