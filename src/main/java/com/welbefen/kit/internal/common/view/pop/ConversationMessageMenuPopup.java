/*
 * Builds a full-width menu for one chat message and wires its delete, copy, forward, collect and
 * revoke buttons. The constructor inflates the layout, hides buttons based on the message type,
 * sender and send state, then attaches handlers that act on the captured message and chatType and
 * close the popup. Delete works only on local data through deleteMessage. Revoke goes through
 * ConversationService and rewrites local storage only in its success callback. Both paths end by
 * calling the DataChangeListener given to setListener, so a listener set after a tap is not told
 * about that tap.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.core.service.CollectionService;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.util.RecentMessageCache;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.MessageCache;
import unnamed.MessageSender;

public class ConversationMessageMenuPopup extends PopupWindow {

  private Context context;
  private View contentView = null;
  /**
   * Optional callback run after a delete or a successful revoke; while null, nobody is notified.
   */
  private DataChangeListener listener = null;
  private TextView deleteBtn = null;
  private TextView copyBtn = null;
  private TextView forwardBtn = null;
  private TextView collectionBtn = null;
  private TextView revokeBtn = null;

  public ConversationMessageMenuPopup(Context context, final ConversationMessage message, final int chatType) {
    super(context);
    this.context = context;
    LayoutInflater inflater = LayoutInflater.from(this.context);
    contentView = inflater.inflate(R.layout.mx_conversation_message_menu_layout, null);

    deleteBtn = (TextView) contentView.findViewById(R.id.delete_btn);
    copyBtn = (TextView) contentView.findViewById(R.id.copy_btn);
    forwardBtn = (TextView) contentView.findViewById(R.id.forward_btn);
    collectionBtn = (TextView) contentView.findViewById(R.id.collection_btn);
    revokeBtn = (TextView) contentView.findViewById(R.id.revoke_btn);


    // With no type, copy, forward and collection are hidden; delete and revoke remain, subject to
    // the checks further down.
    if(TextUtils.isEmpty(message.getMessage_type())){
      copyBtn.setVisibility(View.GONE);
      forwardBtn.setVisibility(View.GONE);
      collectionBtn.setVisibility(View.GONE);
      collectionBtn.setVisibility(View.GONE);
    }else{
      // Copy stays visible only for "text_message"; the notice_message block below is the one case
      // that brings it back.
      if (!message.getMessage_type().equals("text_message")) {
        copyBtn.setVisibility(View.GONE);
      }

      // Rich content and notification messages can be neither forwarded nor collected.
      if (message.getMessage_type().equals("rich_content_message") || message.getMessage_type().equals("notification")) {
        forwardBtn.setVisibility(View.GONE);
        collectionBtn.setVisibility(View.GONE);
      }

      if (message.getMessage_type().equals("plugin_message")) {
        collectionBtn.setVisibility(View.GONE);
      }
    }


    // Revoke is hidden whenever the sender id differs from the current user's id.
    if(message.getSender_id() != message.getCurrent_user_id()){
      revokeBtn.setVisibility(View.GONE);
    }

    // Collection is offered only when the send state is 0; any other state hides it.
    if(message.getMessageSendState() != 0){
      collectionBtn.setVisibility(View.GONE);
    }

    if(message.getMessageSendState() == 2){
      revokeBtn.setVisibility(View.GONE);
    }

    // Runs last so it overrides every earlier hide for notice messages: copy, delete, forward and
    // collection are forced visible, while revoke keeps whatever the sender and send-state checks
    // decided. The constant-first equals also copes with a null type.
    if ("notice_message".equals(message.getMessage_type())) {
      copyBtn.setVisibility(View.VISIBLE);
      deleteBtn.setVisibility(View.VISIBLE);
      forwardBtn.setVisibility(View.VISIBLE);
      collectionBtn.setVisibility(View.VISIBLE);
    }

    setContentView(contentView);
    setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    setAnimationStyle(R.style.mx_popup_animation);
    setFocusable(true);
    setOutsideTouchable(true);
    setTouchable(true);
    // PopupWindow needs a background drawable for outside-touch dismissal to work on older
    // platform releases.
    setBackgroundDrawable(new BitmapDrawable());

    contentView.setClickable(true);
    contentView.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        dismiss();
      }
    });

    contentView.setFocusableInTouchMode(true);
    // Being focusable in touch mode lets the content view receive the Menu key; pressing it while
    // shown closes the popup and consumes the event, and any other key is passed on.
    contentView.setOnKeyListener(new View.OnKeyListener() {

      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && ConversationMessageMenuPopup.this.isShowing()) {
          ConversationMessageMenuPopup.this.dismiss();
          return true;
        } else {
          return false;
        }
      }
    });

    deleteBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        deleteMessage(message, chatType);
        ConversationMessageMenuPopup.this.dismiss();
      }
    });

    copyBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        ClipboardManager cmb = (ClipboardManager) context
            .getSystemService(Context.CLIPBOARD_SERVICE);
        // The body goes through ListLogFormatter.toPlainText first, so the clipboard receives the
        // formatter's plain form rather than the stored body.
        cmb.setText(ListLogFormatter.toPlainText(message.getBody_text()));
        ConversationMessageMenuPopup.this.dismiss();
        KitCommonUtils
            .showToast(context, context.getString(R.string.mx_toast_have_copy_to_clipboard), Toast.LENGTH_SHORT);
      }
    });

    forwardBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        // The forward flag is set on the shared message object itself, which is then sent to the
        // conversation picker as a one-element ArrayList extra.
        message.setForward(true);
        intent.putExtra("forward_messages", new java.util.ArrayList<>(java.util.Collections.singletonList(message)));
        context.startActivity(intent);
        ConversationMessageMenuPopup.this.dismiss();
      }
    });

    collectionBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final CollectionService collectionService = new CollectionService();
        // dismiss runs right after the request is handed to the service; the confirmation toast
        // appears only from the callback's success method, using the callback's own mContext.
        collectionService.addMessageToCollection(message.getMessage_id(),
            new ServiceCallback(context, true,
                context.getResources().getString(R.string.mx_warning_dialog_title),
                context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
              @Override
              public void success(Object object) {
                KitCommonUtils
                    .showToastResId(mContext, R.string.mx_work_circle_message_fav,
                        Toast.LENGTH_SHORT);
              }
            });
        ConversationMessageMenuPopup.this.dismiss();
      }
    });

    revokeBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        final ConversationService conversationService = new ConversationService();
        conversationService.revokeMessage(message.getConversation_id(), message.getMessage_id(), new ServiceCallback(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
          @Override
          public void success(Object object) {
            ChatDatabase chatDatabase = ChatDatabase.getInstance(mContext);
            // Local data changes only after the service reports success: the message becomes a
            // "revoked_message" whose body is the two revoke labels joined, and it is saved to the
            // database.
            message.setMessage_type("revoked_message");
            message.setBody_text(context.getString(R.string.mx_conversation_message_revoke_label_by_me) + context.getString(R.string.mx_conversation_message_revoke_label));
            chatDatabase.updateMessageContent(message);

            MessageCache messageCache = MessageCache.getInstance();
            // Old and new arguments are the same object, which already carries the revoked type
            // and body.
            messageCache.replaceConversationMessage(message, message);

            // The conversation's latest stored message is fetched again and written back as its
            // last message, so a preview that showed the revoked message picks up the new text;
            // nothing is written if the lookup returns null.
            ConversationMessage lastMessage = chatDatabase.findLatestMessage(message.getConversation_id(), chatType);
            if (lastMessage != null) {
              chatDatabase.updateLastMessage(lastMessage, message.getConversation_id(), chatType);
            }

            RecentMessageCache.getInstance().rememberIdPair(message.getMessage_id(), message.getCurrent_user_id());

            if (listener != null) {
              listener.updateDataAfterChange();
            }
          }
        });
        ConversationMessageMenuPopup.this.dismiss();
      }
    });
  }

  /**
   * Removes one message locally, in this order: mark it deleted in the database, recompute the
   * conversation's last message, drop it from the in-memory cache, cancel any pending send, then
   * notify the listener. No server call is made, and type is the chatType passed through from the
   * constructor.
   */
  private void deleteMessage(ConversationMessage message, int type) {
    final ChatDatabase chatDatabase = ChatDatabase.getInstance(context);
    List<ConversationMessage> list = new ArrayList<ConversationMessage>();
    list.add(message);
    chatDatabase.markMessagesDeleted(list, type);

    // Looked up after markMessagesDeleted has run; if it returns null, the stored last message is
    // left untouched.
    ConversationMessage lastMessage = chatDatabase.findLatestMessage(message.getConversation_id(), type);
    if (lastMessage != null) {
      chatDatabase.updateLastMessage(lastMessage, message.getConversation_id(), type);
    }

    MessageCache.getInstance().removeMessage(message);

    // Covers a message that is still being sent, so it is not delivered after being deleted.
    MessageSender.getInstance().cancelSending(message);

    if (listener != null) {
      listener.updateDataAfterChange();
    }
  }

  /**
   * Implemented by the host screen to reload its data after a delete or a revoke.
   */
  public interface DataChangeListener {
    void updateDataAfterChange();
  }

  public void setListener(DataChangeListener listener) {
    this.listener = listener;
  }

}
