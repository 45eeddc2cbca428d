/*
 * Secret-chat version of the conversation screen: it blocks screenshots, hides the usual header
 * controls, trims the long-press menu and removes messages whose read time has passed. When a
 * message list arrives in sendMessageGraphs, the method picks messages to drop, but only on the
 * first list. It deletes them from the database, marks their file ids read, and removes them from
 * the message cache and from the list. It then posts dialog dismissal and a forward-mode reset to
 * the main handler. handleIntentData takes the conversation from the "conversation_object" intent
 * extra, and exiting either goes back to the chat root through the finish listener or finishes
 * this screen.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageCache;
import unnamed.MessageDestructTimers;

public class ConversationSecretActivity extends ConversationActivity {

  /**
   * Cleared at the end of sendMessageGraphs, so expired messages are picked only from the first
   * list handled by this activity instance.
   */
  private boolean needsDeletionCheck = true;
  /**
   * Read from the "mxkit_from_secret_chat" extra in onCreate; when true, exiting finishes this
   * screen instead of calling onBackToChatRoot.
   */
  private boolean fromSecretChat;

  /**
   * Posted to the main handler so the flag and forward mode change on the UI thread after a list
   * is processed; it does nothing unless draftChanged is set.
   */
  private void resetRefreshState() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (draftChanged) {
          draftChanged = false;
          setForwardMode(Boolean.FALSE, -1);
        }
      }
    });
  }

  /**
   * Posted to the main handler so dismissal runs on the UI thread; clearing the field makes a
   * later call a no-op.
   */
  private void dismissAlertDialog() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (alertDialog != null && alertDialog.isShowing()) {
          alertDialog.dismiss();
          alertDialog = null;
        }
      }
    });
  }

  @Override
  protected CharSequence[] buildMessageMenuItems(ConversationMessage message, String[] menuItems) {

    List<CharSequence> menuItemList = new ArrayList<CharSequence>();
    menuItemList.add(getString(R.string.mx_ask_delete_conversation_message));
    if (message.getSender_id() == conversation.getCurrent_user_id() && message.getMessageSendState() != 2) {
      menuItemList.add(getString(R.string.mx_ask_cancel_conversation_message));
    }

    if (FeatureChecker.getInstance(this).isTodolistEnabled()) {
      if (TextUtils.equals("text_message", message.getMessage_type())) {
        menuItemList.add(getResources().getString(R.string.mx_add_into_schedule));
      }
    }

    if ("voice_file".equals(message.getMessage_type())) {
      if (ChatController.getInstance().isSpeakerClosed(this, chatKey)) {
        menuItemList.add(getResources().getString(R.string.mx_conversation_message_voice_option_speaker));
      } else {
        menuItemList.add(getResources().getString(R.string.mx_conversation_message_voice_option_in_call));
      }
    }
    if (ResourceUtils.getBooleanByNameOrDefault(this, "mx_cm_speech_recognize_enable", false)) {
      if (message.getMessageMode() == ConversationMessage.Mode.RECEIVE_VOICE
          || message.getMessageMode() == ConversationMessage.Mode.SENDER_VOICE) {
        if (message.getVoiceConvertState() == 0 || message.getVoiceConvertState() == -1)
          menuItemList.add(getResources().getString(R.string.mx_voice_convert_words));
        else if (message.getVoiceConvertState() == 1) {
          menuItemList.add(getString(R.string.mx_voice_convert_words_stop));
        } else {
          menuItemList.add(getResources().getString(R.string.mx_voice_convert_words_close));
        }
      }
    }

    if (message.getMessageSendState() == 2) {
      for (CharSequence item : menuItemList) {
        if (item.equals(getResources().getString(R.string.mx_ask_cancel_conversation_message))) {
          menuItemList.remove(getResources().getString(R.string.mx_ask_cancel_conversation_message));

        }

      }

    }

    menuItemList.add(getString(R.string.mx_ask_more_conversation_message));

    return menuItemList.toArray(new CharSequence[menuItemList.size()]);
  }

  @Override
  protected void updateConversationHeader() {
    super.updateConversationHeader();
    // The later INVISIBLE call wins, so multiDetailButton keeps its layout space while hidden and
    // the secret title replaces the normal title.
    conversationCount.setVisibility(View.GONE);
    personDetailButton.setVisibility(View.GONE);
    multiDetailButton.setVisibility(View.GONE);
    titleTextView.setVisibility(View.GONE);

    secretTitle.setVisibility(View.VISIBLE);
    multiDetailButton.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void sendMessageGraphs(List<ConversationMessage> messages, boolean isRefresh) {
    if (messages == null) {

      return;
    }
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if (account == null || account.getCurrentIdentity() == null) return;
    // With local deletion turned off, the list passes through unchanged and the dialog dismissal
    // and refresh reset below are skipped as well.
    if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
      return;
    }
    //将提示消息放在第一位
    for (int i = 0; i < messages.size(); i++) {
      if (getString(R.string.mx_secret_converastion_top_tip).equals(messages.get(i).getBody_text())) {
        Collections.swap(messages, 0, i);
      }
    }
    List<ConversationMessage> delMessages = new ArrayList<>();
    if (messages.size() > 0) {
      for (final ConversationMessage s : messages) {
        long markTime = s.getMarkReadTime();
        long diffTime = System.currentTimeMillis() - markTime;
        String message = s.getBody_text();
        // Non-voice messages use estimateReadTime on the body. Voice messages use duration seconds
        // times 1000 plus the "mx_secret_chat_default_msg_destory_time" resource, which defaults
        // to 0. Example: a 5 s voice message with the default gives 5000 ms.
        long msgReadTime = (!s.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_VOICE) && !s.getMessageMode()
            .equals(ConversationMessage.Mode.SENDER_VOICE)) ? MessageDestructTimers.estimateReadTime(message)
            : (s.getDuration() * 1000)
                + ResourceUtils.getIntByNameOrDefault(ConversationSecretActivity.this, "mx_secret_chat_default_msg_destory_time", 0);
        // Messages with a null body are never picked.
        if (needsDeletionCheck && message != null) {
          ConversationMessage.Mode mode = s.getMessageMode();
          switch (mode) {
            case SYSTEM:
              // System messages are dropped only when their text contains this fixed phrase.
              if (message.contains("撤回了一条消息")) {
                delMessages.add(s);
              }
              break;
            case REVOKED:
              // Revoked messages sent by the current user are dropped at once; those from others
              // are dropped only after they have been read.
              if (s.getSender_id() == s.getCurrent_user_id()) {
                delMessages.add(s);
              } else {
                if (!s.isUnread()) {
                  delMessages.add(s);
                }
              }
              break;
            default:
              // The message must be read, must have a nonzero mark time and must have exceeded its
              // window. Example: marked 8000 ms ago with a 5000 ms window, it is dropped; with
              // markTime 0 it is kept no matter how old.
              if (!s.isUnread() && diffTime > msgReadTime && markTime != 0) {
                delMessages.add(s);
              }
              break;
          }
        }
      }
    }

    if (delMessages.size() > 0) {
      List<Integer> file_ids = new ArrayList<Integer>();
      for (ConversationMessage mes : delMessages) {
        file_ids.add(mes.getFile_id());
        ChatDatabase.getInstance(this).deleteMessage(mes.getMessage_id(), account.getCurrentIdentity().getId());
      }
      // Joins the file ids with commas and trims the trailing one, e.g. ids 12 and 40 give
      // "12,40".
      StringBuffer sb = new StringBuffer();
      for (int id : file_ids) {
        sb.append(id);
        sb.append(",");
      }
      if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
      MessageReadMarker.getInstance().doMarkRead(this, true, sb.toString(), true);


      // The shared cache is pruned only outside a refresh, while the given list is pruned in both
      // cases; removeAll matches entries through ConversationMessage equality.
      if (!isRefresh) {
        List<ConversationMessage> msgCache = MessageCache.getInstance().getMessages(conversation.getConversation_id());
        if (msgCache != null) {
          msgCache.removeAll(delMessages);
        }
      }
      messages.removeAll(delMessages);
    }

    needsDeletionCheck = false;

    dismissAlertDialog();
    resetRefreshState();
  }

  @Override
  protected void exitConversation() {
    super.exitConversation();
    ChatManager.OnChatFinishListener l = MXUIEngine.getInstance().getChatManager().getOnChatFinishListener();
    if (l != null && !fromSecretChat) {
      l.onBackToChatRoot(this);
    } else {
      finish();
    }
  }

  @Override
  protected void handleIntentData() {
    // Assumes a logged-in user with a current identity; without one this line throws.
    this.currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    this.conversation = (Conversation) getIntent().getSerializableExtra("conversation_object");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // FLAG_SECURE stops screenshots and hides the window content in the recent-apps view.
    ConversationSecretActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    ActivityManager.getActivityManager().pushActivity2Stack(this);
    fromSecretChat = getIntent().getBooleanExtra("mxkit_from_secret_chat", false);
  }
}
