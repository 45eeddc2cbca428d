/*
 * Shows one message, the one being replied to, as a read-only preview built on
 * ConversationActivity. start packs the conversation id, message id and message JSON into the
 * intent, and handleIntentData reads them back. updateMessageAdapter then looks the message up in
 * ChatDatabase for the current identity and falls back to the JSON copy. The displayed list never
 * holds more than one item, so getMessageAt and refreshMessageListOnUiThread both work on its
 * first entry. Input, sync, screenshot and emoji hooks are emptied or hidden, and deleting,
 * reloading or pressing back finishes the screen.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.AppSessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class ConversationReplyToActivity extends ConversationActivity {

    /**
     * Intent keys shared by start and handleIntentData; both sides must use the same constants or
     * the values arrive as defaults.
     */
    public static final String CONVERSATION_ID_EXTRA = "conversation_id";
    public static final String REPLY_TO_MSG_ID_EXTRA = "reply_to_msg_id";
    public static final String REPLY_TO_MSG_JSON_EXTRA = "reply_to_msg_json";

    private int conversationId;
    private int replyToMsgId;
    private String replyToMsgJson;

    /**
     * The JSON string is only consulted when the database has no row for replyToMsgId under the
     * current identity.
     */
    public static void start(Context context, int conversationId, int replyToMsgId, String replyToMsgJson) {
        Intent intent = new Intent(context, ConversationReplyToActivity.class);
        intent.putExtra(CONVERSATION_ID_EXTRA, conversationId);
        intent.putExtra(REPLY_TO_MSG_ID_EXTRA, replyToMsgId);
        intent.putExtra(REPLY_TO_MSG_JSON_EXTRA, replyToMsgJson);
        context.startActivity(intent);
    }

    /**
     * Replaces the whole displayed list rather than appending, so each call leaves the adapter
     * with exactly the given list, here either empty or one message.
     */
    private void showMessages(List<ConversationMessage> list) {
        this.displayedMessages.clear();
        this.displayedMessages.addAll(list);
        this.messageAdapter.notifyDataSetChanged();
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void updateMessageAdapter() {
        // Without a signed-in identity the displayed list is left as it was.
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            int id = currentUser.getCurrentIdentity().getId();
            // The lookup takes both ids as strings, so the int fields are converted here.
            ConversationMessage replyToMessage = ChatDatabase.getInstance(this).getMessageByMessageIdAndUser(String.valueOf(this.replyToMsgId), String.valueOf(id));
            if (replyToMessage == null) {
                // Fall back to the message passed along with the intent
                replyToMessage = JSON.parseObject(this.replyToMsgJson, ConversationMessage.class);
            }
            ArrayList messages = new ArrayList();
            // A message marked deleted is not shown; the preview is cleared to an empty list
            // instead.
            if (ConversationMessage.MESSAGE_STATUS_DELETED == replyToMessage.getStatus()) {
                showMessages(messages);
                return;
            }
            messages.add(replyToMessage);
            showMessages(messages);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With a single message there is nothing to page through, so any scroll listener set
        // earlier is removed before the list is loaded.
        this.messageListView.setOnScrollListener(null);
        this.messageAdapter.setPreviewUi(true);
        loadMessageList();
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void refreshMessageListOnUiThread() {
        // Rebuilds the list from the current first item; this needs at least one displayed
        // message, since getMessageAt calls get(0) and an empty list throws
        // IndexOutOfBoundsException.
        ArrayList messages = new ArrayList();
        messages.add(getMessageAt(0));
        showMessages(messages);
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void reloadMessages() {
        // Closes the preview and asks for a forced message refresh through a broadcast limited to
        // receivers holding the app signature permission.
        exitConversation();
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        intent.putExtra("com.welbefen.action.message.refresh.force", true);
        sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void startScreenShotListener(Context context) {
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected CharSequence[] buildMessageMenuItems(ConversationMessage message, String[] disabledItems) {
        // The items are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and its remove would throw UnsupportedOperationException.
        List baseItems = Arrays.asList(super.buildMessageMenuItems(message, disabledItems));
        ArrayList menuItems = new ArrayList(baseItems);
        // Removes only the first item whose text equals the reply label, so the preview offers no
        // reply to the reply; items are compared through toString, which ignores any text styling.
        int i = 0;
        while (true) {
            if (i >= menuItems.size()) {
                break;
            } else if (getResources().getString(R.string.mx_ask_reply_conversation_message).equals(menuItems.get(i).toString())) {
                menuItems.remove(i);
                break;
            } else {
                i++;
            }
        }
        CharSequence[] itemArray = new CharSequence[menuItems.size()];
        for (int i2 = 0; i2 < menuItems.size(); i2++) {
            itemArray[i2] = (CharSequence) menuItems.get(i2);
        }
        return itemArray;
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void updateConversationHeader() {
        // Detail buttons become INVISIBLE, keeping their space in the title bar, when the
        // conversation is known, and GONE when it could not be loaded.
        conversationCount.setVisibility(View.GONE);
        if (this.conversation != null) {
            if (this.conversation.isMultiUser()) {
                multiDetailButton.setVisibility(View.INVISIBLE);
            } else {
                personDetailButton.setVisibility(View.INVISIBLE);
            }
        } else {
            multiDetailButton.setVisibility(View.GONE);
            personDetailButton.setVisibility(View.GONE);
        }
        titleTextView.setText(getString(R.string.mx_conversation_reply_to_title));
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void deleteMessage(ConversationMessage conversationMessage, int i) {
        // After the base deletion the preview closes, since the only message it showed is gone.
        super.deleteMessage(conversationMessage, i);
        exitConversation();
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void resetDraftChanged() {
        super.resetDraftChanged();
        // The header is applied again after the base reset so the reply title and hidden buttons
        // stay in place.
        updateConversationHeader();
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void exitConversation() {
        // Both reloadMessages and deleteMessage end the preview through this override.
        finish();
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void pauseSync() {
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void resumeSync() {
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void setForwardMode(Boolean bool, int i) {
        super.setForwardMode(bool, i);
        // The input area stays hidden even after the base class changes forward mode.
        this.inputStub.setVisibility(View.GONE);
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void handleEmojiInsert(Message message) {
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void handleIntentData() {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            // The conversation id falls back to the field's current value, which is 0 on a fresh
            // instance; replyToMsgId falls back to 0.
            this.currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
            this.conversationId = getIntent().getIntExtra(CONVERSATION_ID_EXTRA, this.conversationId);
            this.conversation = ChatDatabase.getInstance(this).getConversationById(this.conversationId);
            this.replyToMsgId = getIntent().getIntExtra(REPLY_TO_MSG_ID_EXTRA, 0);
            this.replyToMsgJson = getIntent().getStringExtra(REPLY_TO_MSG_JSON_EXTRA);
        }
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected ConversationMessage getMessageAt(int i) {
        // The index is ignored: the preview shows a single message, so every position maps to the
        // first one.
        return this.displayedMessages.get(0);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the back key (code 4) is handled and consumed; every other key returns false
        // without reaching the base class.
        if (i != 4) {
            return false;
        }
        finish();
        return true;
    }

    @Override // com.welbefen.kit.internal.im.ConversationActivity
    protected void onResume() {
        super.onResume();
        // The screen name is recorded in the shared session state on each resume, and the input
        // area is hidden again in case the base onResume showed it.
        AppSessionState.getInstance().setTag(ConversationReplyToActivity.class.getSimpleName());
        this.inputStub.setVisibility(View.GONE);
    }
}
