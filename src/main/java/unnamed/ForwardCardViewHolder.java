/*
 * Renders a received card message on top of ReceiveCardViewHolder. createCurrentView inflates the
 * card layout and caches its views, and init binds one message into them. Binding marks the
 * message read straight away, shows the sender, and loads and draws the card body. It makes taps
 * launch the card's app URL or plain URL, and sets up long press, the date header, the
 * multi-select toggle and the group receipt marker. If the card body cannot be loaded, init stops
 * after the sender is shown.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceiveCardViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXOcuCardView;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public final class ForwardCardViewHolder extends ReceiveCardViewHolder {

  private ImageView originAvatar;
  private FrameLayout cardClickArea;
  private MXOcuCardView cardView;
  private View itemView = null;
  private MXAvatarOrnamentImageView avatarView = null;
  private TextView senderNameView = null;
  private ImageButton forwardSelectedButton = null;
  private View forwardClickView = null;
  private LinearLayout descriptHeader = null;
  private Boolean forwarded = false;

  private MXVariableTextView readMarker;
  private MXVariableTextView readMarkerCountDown;
  private FrameLayout secretLayout;
  private long[] countDownTimes = new long[3];

  @Override public View createCurrentView(Context context) {
    itemView =
        LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_card_from, null);
    avatarView = itemView.findViewById(R.id.iv_avatarOrnament);
    senderNameView = (TextView) itemView.findViewById(R.id.sender_name);
    forwardSelectedButton = (ImageButton) itemView.findViewById(R.id.message_forward_selected);
    onImageButtonCreated(forwardSelectedButton);
    forwardClickView = itemView.findViewById(R.id.forward_click_view);
    descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
    readMarker = (MXVariableTextView) itemView.findViewById(R.id.mx_message_read_marker);
    readMarkerCountDown = (MXVariableTextView) itemView.findViewById(
        R.id.mx_message_from_read_marker_count_down_time);
    secretLayout = (FrameLayout) itemView.findViewById(R.id.fl_conversation_secret);
    originAvatar = (ImageView) itemView.findViewById(R.id.conversation_avatar_origin);
    cardView = (MXOcuCardView) itemView.findViewById(R.id.ocuCardView);
    cardClickArea = (FrameLayout) itemView.findViewById(R.id.card_click_area);
    return itemView;
  }

  @Override public void init(final Context context, final int position,
      final List<ConversationMessage> messageList, Boolean selected) {

    final ConversationMessage message = messageList.get(position);

    // The message is marked read as soon as it is bound, not on tap; multi-user chats use the
    // multi-conversation marking.
    if (this.isMutiUser()) {
          markMultiConversationMessage(context,message);
    } else {
          markReadMessage(context,message);
    }

    CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
    checkNullSender(context,sender,message.getSender_id(),message.getConversation_id());
    if (sender != null) {
      avatarView.setVisibility(View.VISIBLE);
      displayUserAvatar(avatarView, sender.getAvatar_url(), sender.getOrnament_url(), message.getSender_id());
      final String senderNameSimple = sender.getName();
      // The name must be non-null and non-empty. In a secret chat the long-click is still set up
      // but the name is not displayed.
      if (senderNameSimple != null && !"".equals(senderNameSimple)) {

        longClickSenderUserName(context, avatarView, senderNameSimple, !message.isSecretChat(), senderNameView);
        if (!message.isSecretChat()) {
          displayUserName(senderNameView, senderNameSimple);
        }
      }
    }
    message.getBody_text();

    final CardMessageBody cardBody = (new CardMessageHelper()).loadCardBody(context, message);
    // A null card body returns here, so the click, long-click, header, selection and receipt
    // handlers are not set for this item.
    if (cardBody == null) return;
    displayCardBody(cardView, message.getMessage_id(), cardBody, position, message);

    cardClickArea.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Launches only when at least one of the app URL and the plain URL is non-empty.
        if (!TextUtils.isEmpty(cardBody.getAppUrl()) || !TextUtils.isEmpty(cardBody.getUrl())) {
          // The conversation is looked up by both conversation id and current user id; a missing
          // one counts as single-user below.
          Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), message.getCurrent_user_id());
          NativeOperation nativeOperation = new NativeOperation();
          nativeOperation.construct(cardBody.getAppUrl());
          // Scenario id 1002 for a multi-user conversation, 1001 otherwise.
          nativeOperation.setScenarioId((conversation != null && conversation.isMultiUser()) ? 1002:1001);
          UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, cardBody.getAppUrl(), cardBody.getUrl(), false);
        }
      }
    });

    // Long press is attached to the card view itself, while taps go to cardClickArea.
    cardView.setOnLongClickEvent(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        return handleLongClickEvent(v.getContext(), position, message);
      }
    });

    displayMessageDescriptHeader(descriptHeader, position, messageList);
    setSelectedView(forwardSelectedButton, forwardClickView, selected);
    forwarded = messageList.get(position).isForward();
    forwardClickView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips the local flag, updates the button and notifies the listener. mOnselectedListener
        // is called without a null check, so it must be set before this area can be tapped.
        forwarded = !forwarded;
        forwardSelectedButton.setSelected(forwarded);
        mOnselectedListener.onSelected(forwarded);
      }
    });

    // Hidden first, so it shows only for the group creator in a multi-user chat with owner
    // receipts enabled.
    readMarker.setVisibility(View.GONE);
    if(this.isMutiUser() && this.isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable()) {
      displayGroupReceiptView(context,readMarker,message);
    }
  }

  @Override public void setImgbtnView(Boolean datalevel, Boolean selected) {
    // When datalevel is false, the button keeps its current state.
    if (datalevel) {
      forwardSelectedButton.setSelected(selected);
    }
  }
}
