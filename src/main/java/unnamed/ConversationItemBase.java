/*
 * Builds and binds the views that chat message rows share: the plain row with its time header,
 * avatar, sender name, forward-selection box, read marker and send state, plus add-ons several
 * message types reuse, such as reply-to previews, quick-reply lists, group read receipts, the file
 * download and cloud buttons, and secret-chat countdowns. User actions are not carried out in the
 * row; they are posted as numbered Message codes to viewEventHandler, which the owner sets
 * together with the multi-user, OCU, group-creator, preview and hide-reply flags before binding. A
 * holder that uses the plain row calls createRow once and then bindRow for each position, because
 * bindRow reads the row fields and tells sent rows from received ones by whether the sending
 * progress bar was found. File downloads go through FileDownloadPermissionListener and
 * DownloadCompleteListener, which read this object's OCU flag when they mark the message read.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadInfo;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationMessageReplyMoreActivity;
import com.welbefen.kit.internal.im.ConversationReplyToActivity;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MessageReceiptActivity;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.ChrysanthemumLoadingView;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXOcuCardView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.MiddleImageSpan;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSpannableTextView;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public abstract class ConversationItemBase {

  /**
   * Glide options for the ImageView avatar variant: the default avatar serves as both placeholder
   * and error image, source data is kept in the disk cache, and corners are rounded by the kit's
   * avatar radius. They are built once per instance as a field initializer, so they exist before
   * the instance initializer below runs.
   */
  private final RequestOptions avatarOptions = new RequestOptions().skipMemoryCache(false)
      .diskCacheStrategy(DiskCacheStrategy.DATA)
      .error(R.drawable.mx_default_icon_avatar)
      .placeholder(R.drawable.mx_default_icon_avatar)
      .transform(new RoundedCornersTransformation(MXKit.getInstance().getAvatarRoundPixels(), 0));

  /**
   * Told the row's new forward-selection state after each tap on the selection area of a plain
   * row.
   */
  public static interface OnSelectedListener {
    void onSelected(Boolean isSelected);
  }

  /**
   * The leading and trailing .* let matches() accept any whole string that contains a run of five
   * or more consecutive digits anywhere, for example "call 123456 now".
   */
  protected static final Pattern FIVE_NUMBER = Pattern.compile(".*\\d{5,}.*");

  /**
   * One flag drives several behaviours: sender names are shown, at-mentions get the "@" prefix,
   * group receipts replace the read/unread marker, and received rows are marked read through the
   * multi-conversation path.
   */
  private boolean isNeedSenderName = false;

  protected int direct_to_user_id;

  /**
   * Package-private so that FileDownloadPermissionListener and DownloadCompleteListener can read
   * it directly when they mark a downloaded file message read.
   */
  boolean isOCUConversation = false;

  protected OnSelectedListener mOnselectedListener;

  /**
   * Denominator of the read-count label when no read info for the current identity is cached yet,
   * so the label reads as 0 read out of this many.
   */
  private int personCountExcludeSent;

  /**
   * Receives every user action from the row as a Message whose what is a numbered code; while it
   * is null, actions are dropped and the handle methods that return a boolean return false, so
   * callers can fall back.
   */
  protected Handler viewEventHandler = null;

  /**
   * Each holder builds its own view here; the plain-row fields further down are filled only if
   * createRow is called.
   */
  abstract public View createCurrentView(final Context context);

  /**
   * A null url leaves the image and any earlier click listener as they were; otherwise a tap posts
   * code 6 with the user id as a String.
   */
  protected void displayUserAvatar(ImageView floatingActionButton, String url,
      final int userAccountID) {
    if (url != null) {
      ImageLoader.getInstance().displayImage(url, floatingActionButton, avatarOptions);
      floatingActionButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          if (viewEventHandler != null) {
            Message message = viewEventHandler.obtainMessage(6,
                String.valueOf(userAccountID));
            viewEventHandler.sendMessage(message);
          }
        }
      });
    }
  }

  /**
   * Posts code 7 with the name to insert; in multi-user chats the name becomes "@" + name + the
   * at-suffix string, while one-to-one chats get the bare name. arg1 carries i, and an empty or
   * null name or a missing handler returns false.
   */
  protected boolean handleAtEvent(Context context, String toId, int i) {
    if (null != toId && !"".equals(toId) && viewEventHandler != null) {
      String toName = toId;
      if (isMutiUser()) {
        toName = "@" + toId + context.getString(
            R.string.mx_conversation_person_at_me);
      }
      Message message =
          viewEventHandler.obtainMessage(7, toName);
      message.arg1 = i;
      viewEventHandler.sendMessage(message);
      return true;
    }
    return false;
  }

  /**
   * Same as the three-argument form but leaves arg1 at its default, so the receiver cannot tell
   * which position the mention came from.
   */
  protected boolean handleAtEvent(Context context, String toId) {
    if (null != toId && !"".equals(toId) && viewEventHandler != null) {
      String toName = toId;
      if (isMutiUser()) {
        toName = "@" + toId + context.getString(
            R.string.mx_conversation_person_at_me);
      }
      Message message =
          viewEventHandler.obtainMessage(7, toName);
      viewEventHandler.sendMessage(message);
      return true;
    }
    return false;
  }

  /**
   * Code 15 carries the file index as a String in obj, the row position in arg1 and the sub-item
   * position in arg2.
   */
  protected boolean handleFileClickEvent(int index, int position, int subPosition) {
    if (viewEventHandler != null) {
      Message message = viewEventHandler.obtainMessage(15,
          String.valueOf(index));
      message.arg1 = position;
      message.arg2 = subPosition;
      viewEventHandler.sendMessage(message);
      return true;
    }
    return false;
  }

  /**
   * Code 17 puts the index in obj as an Integer, unlike the String index the other codes carry, so
   * the receiver must cast it accordingly.
   */
  protected void handleTopicClickEvent(Context context, int index,
      ConversationMessage chatMessage) {
    if (viewEventHandler != null) {
      Message message =
          viewEventHandler.obtainMessage(17, Integer.valueOf(index));
      viewEventHandler.sendMessage(message);
    }
  }

  /**
   * Code 5 with the index as a String and no disabled menu items, so the receiver shows its full
   * long-press menu.
   */
  protected boolean handleLongClickEvent(int index) {
    if (viewEventHandler != null) {
      Message message =
          viewEventHandler.obtainMessage(5, String.valueOf(index));
      viewEventHandler.sendMessage(message);
      return true;
    }
    return false;
  }

  /**
   * Like the one-argument form, but the labels from getDisableItems are copied into a String[]
   * under the "disableItems" key of the message's Bundle; when the list is empty no Bundle is
   * attached.
   */
  protected boolean handleLongClickEvent(Context context, int index,
      ConversationMessage conversationMessage) {
    if (viewEventHandler != null) {
      Message message =
          viewEventHandler.obtainMessage(5, String.valueOf(index));
      List<String> disableItems = getDisableItems(context, conversationMessage);
      if (disableItems != null && disableItems.size() > 0) {
        Bundle data = new Bundle();
        String[] items = new String[disableItems.size()];
        for (int i = 0; i < disableItems.size(); i++) {
          items[i] = disableItems.get(i);
        }
        data.putStringArray("disableItems", items);
        message.setData(data);
      }
      viewEventHandler.sendMessage(message);
      return true;
    }
    return false;
  }

  /**
   * Turns off the platform ellipsis and truncates by hand on the next pre-draw, when the layout
   * and line count are known; the listener removes itself, so it runs once for each call.
   */
  protected void handleEndEllipsize(final SpannableTextView textView) {
    textView.setEllipsize(null);
    textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override public boolean onPreDraw() {
        int maxLines = textView.getMaxLines();
        if (textView.getLineCount() > maxLines) {
          // With maxLines 3 and the third line ending at index 90, characters 0 to 88 are kept and
          // "..." appended, so the last visible character gives way to the dots.
          int lineEndIndex = textView.getLayout().getLineEnd(maxLines - 1);
          CharSequence text = textView.getText().subSequence(0, lineEndIndex - 1);
          textView.setText(text);
          textView.append("...");
        }
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });
  }

  /**
   * Reports isNeedSenderName; no separate multi-user flag exists, so setNeedSenderName also
   * switches every multi-user branch.
   */
  public boolean isMutiUser() {
    return isNeedSenderName;
  }

  public boolean isOCUConversation() {
    return isOCUConversation;
  }

  /**
   * Width grows linearly from min at a duration of 5 to max at a duration of 60, because the step
   * is (max - min) / 55. With min 60px and max 170px the step is 2, so a duration of 30 gives (30
   * - 5) * 2 + 60 = 110px; anything below 5 gets min and anything past 60 is capped at max.
   */
  public void setVoiceViewLength(Context context, ConversationMessage chatMessage,
      final View img) {
    int min = context.getResources()
        .getDimensionPixelSize(R.dimen.mx_conversation_voice_content_min_width);
    int max = context.getResources()
        .getDimensionPixelSize(R.dimen.mx_conversation_voice_content_max_width);
    float average_length = (max - min) / 55.0f;
    ViewGroup.LayoutParams lp = img.getLayoutParams();
    if (chatMessage.getDuration() < 5) {
      lp.width = min;
    } else {
      lp.width = (int) ((chatMessage.getDuration() - 5) * average_length + min);
    }
    if (lp.width > max) {
      lp.width = max;
    }
    img.setLayoutParams(lp);
  }

  /**
   * Posts code 201 when moving the message to upcoming and 211 otherwise, with the index in arg1
   * and the message itself in obj.
   */
  protected void handelUpComingEvent(Context context, int index,
      ConversationMessage conversationMessage, boolean toUpComing) {
    if (viewEventHandler != null) {
      Message message = Message.obtain();
      if (toUpComing) {
        message.what = 201;
      } else {
        message.what = 211;
      }

      message.arg1 = index;
      message.obj = conversationMessage;
      viewEventHandler.sendMessage(message);
    }
  }

  protected void handleImageDetailEvent(ConversationMessage conversationMessage) {
    handleImageDetailEvent(conversationMessage, false);
  }

  /**
   * Code 3 with the message in obj; arg1 is 1 when the viewer should show its operation bar, as
   * when opening an image from a reply preview, and 0 otherwise.
   */
  protected void handleImageDetailEvent(ConversationMessage conversationMessage,
      boolean needShowOperationBar) {
    if (viewEventHandler != null) {
      Message message = viewEventHandler.obtainMessage(3,
          conversationMessage);
      message.arg1 = needShowOperationBar ? 1 : 0;
      viewEventHandler.sendMessage(message);
    }
  }

  /**
   * Shows the remaining self-destruct time of a read secret message and starts its timer. When the
   * chat manager keeps secret messages locally, it returns before touching the view, so visibility
   * stays as it was.
   */
  protected void secretChatTimeStart(Context context, ConversationMessage conversationMessage,
      TextView secretChatTextView) {
    if (MXUIEngine.getInstance().getChatManager().isNotDelSecretMsgByLocal()) {
      return;
    }
    secretChatTextView.setVisibility(View.VISIBLE);
    int id = conversationMessage.getMessage_id();
    // The view is registered before the first text is set, so later timer ticks reach this view
    // even if no time was known yet.
    MessageTimerNotifier.getInstance().registerView(id, secretChatTextView);
    long remain = MessageDestructTimers.getInstance().getRemainingTime(id);
    // -1 means no remaining time is known, so the text is left unchanged. Otherwise milliseconds
    // become seconds: 125000 shows 2'5", 120000 shows 2' with no seconds part, and 45000 shows
    // 45".
    if (remain != -1) {
      StringBuilder stringBuilder = new StringBuilder();
      remain = remain / 1000;
      if (remain >= 60) {
        stringBuilder.append(remain / 60).append("'");
        if (remain % 60 != 0) {
          stringBuilder.append(remain % 60).append("\"");
        }
      } else {
        stringBuilder.append(remain).append("\"");
      }
      secretChatTextView.setText(stringBuilder);
    }
    MessageDestructTimers.getInstance().startTimer(context, conversationMessage);
  }

  /**
   * Counterpart of secretChatTimeStart: it detaches the view from the notifier so ticks for this
   * message stop updating a reused row, then hides it.
   */
  protected void secretChatTimeStop(ConversationMessage conversationMessage,
      TextView secretChatTextView) {
    MessageTimerNotifier.getInstance().unregisterView(conversationMessage.getMessage_id(), secretChatTextView);
    secretChatTextView.setVisibility(View.GONE);
  }

  public void setNeedSenderName(boolean isNeedUserName) {
    this.isNeedSenderName = isNeedUserName;
  }

  public void setOCUConversation(boolean isOCUConversation) {
    this.isOCUConversation = isOCUConversation;
  }

  public void setViewEventHandler(Handler viewEventHandler) {
    this.viewEventHandler = viewEventHandler;
  }

  /**
   * A read/unread marker applies only to messages that have a creation time, are not past the
   * 2592000 limit checked by DateUtils.isTimeout against the cached server time, and have send
   * state 0.
   */
  protected boolean needShowUnreadMarker(ConversationMessage message) {
    if (message.getCreated_at() == null) {
      return false;
    }
    // When no server time has been stored, 0 is passed as the reference time.
    Serializable serverTime = MXAPI.readObj("SYNC_SERVER_TIME");
    int gmtTime = 0;
    if (serverTime != null) {
      gmtTime = (Integer) serverTime;
    }
    if (DateUtils.isTimeout(message.getCreated_at(), gmtTime, 2592000)) {
      return false;
    } else {
      int sendState = message.getMessageSendState();
      if (sendState == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Call-status plugin messages (key "meeting") stay out of the read marks like they stay out of
   * the unread count; other keys follow the message's own rule.
   */
  protected boolean needShowUnreadMarker(ConversationMessage message, String pluginKey) {
    return !"meeting".equals(pluginKey) && needShowUnreadMarker(message);
  }

  /**
   * Avatar of the current identity, shown on the rows of sent messages.
   */
  protected String mAvatarUrl;

  protected String mAvatarOrnamentUrl;

  {
    // Runs when each item is constructed, after avatarOptions is built, so sent rows have the
    // current avatar without an explicit reload.
    reLoadAvatarUrl();
  }

  /**
   * Reads the current identity's avatar again, after the user changed it.
   */
  public void reLoadAvatarUrl() {
    // With no current user or identity the fields keep their previous values, which are null on
    // first construction; displayUserAvatar then skips the avatar entirely.
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if (account != null && account.getCurrentIdentity() != null) {
      mAvatarUrl = account.getCurrentIdentity().getAvatar_url();
      mAvatarOrnamentUrl = account.getCurrentIdentity().getOrnament_url();
    }
  }

  /**
   * Views of the plain message rows (layouts mx_chat_message_row_from and _to) used by the holders
   * that put their own content into the row's bubble.
   */
  protected View rowView;
  protected FrameLayout rowContent;
  protected LinearLayout rowHeader;
  protected ImageButton rowSelectButton;
  protected View rowSelectArea;
  protected MXAvatarOrnamentImageView rowAvatar;
  protected View rowSecretLayout;
  protected ImageView rowSecretAvatar;
  protected TextView rowSenderName;
  protected MXVariableTextView rowReadMarker;
  protected MXVariableTextView rowCountDown;
  protected ProgressBar rowSending;
  protected TextView rowUploadProgress;
  protected ImageView rowState;
  /**
   * Holder-local copy of the forward selection, seeded from message.isForward() on each bind and
   * flipped on each tap; the message itself is not updated here.
   */
  private boolean rowSelected;

  /**
   * Inflates the plain row of a sent or received message with content in its bubble.
   */
  protected View createRow(Context context, boolean sent, View content) {
    // Sent rows use the _to layout with the chatto bubble and received rows the _from layout with
    // the chatfrom bubble; content goes inside the bubble frame.
    rowView = View.inflate(context, sent ? R.layout.mx_chat_message_row_to : R.layout.mx_chat_message_row_from, null);
    rowContent = rowView.findViewById(R.id.mx_chat_message_row_content);
    rowContent.setBackgroundResource(sent ? R.drawable.mx_chatto_bg : R.drawable.mx_chatfrom_bg);
    rowContent.addView(content);
    rowHeader = rowView.findViewById(R.id.mx_message_descript_header);
    rowSelectButton = rowView.findViewById(R.id.message_forward_selected);
    // Styles the selection button as a two-state icon before it is shown.
    onImageButtonCreated(rowSelectButton);
    rowSelectArea = rowView.findViewById(R.id.forward_click_view);
    rowAvatar = rowView.findViewById(R.id.iv_avatarOrnament);
    rowSecretLayout = rowView.findViewById(R.id.fl_conversation_secret);
    rowSecretAvatar = rowView.findViewById(R.id.conversation_avatar_origin);
    rowSenderName = rowView.findViewById(R.id.sender_name);
    rowReadMarker = rowView.findViewById(R.id.mx_message_read_marker);
    // The countdown view id differs between the two layouts, so it is picked by direction.
    rowCountDown = rowView.findViewById(sent ? R.id.mx_message_to_read_marker_count_down_time : R.id.mx_message_from_read_marker_count_down_time);
    // bindRow treats a null rowSending as a received row, so this lookup later decides which
    // direction the row is bound as.
    rowSending = rowView.findViewById(R.id.sending_pb);
    rowUploadProgress = rowView.findViewById(R.id.upload_progress);
    rowState = rowView.findViewById(R.id.message_state);
    return rowView;
  }

  /**
   * Binds what every plain row shows: the time header, the avatar (the sender's, or the current
   * user's on sent rows, hidden in secret chats), the sender name, forward selection, the read
   * marker and, on sent rows, the send state with its resend button. Received rows mark the
   * message read.
   */
  protected void bindRow(final Context context, final int position, List<ConversationMessage> messages, Boolean showSelect) {
    // Requires createRow to have run on this object; every row field is read without a null check
    // except rowSending.
    final ConversationMessage message = messages.get(position);
    boolean sent = rowSending != null;
    // Received rows are marked read as soon as they are bound, through the multi-conversation path
    // in group chats and MessageReadMarker otherwise.
    if (!sent) {
      if (isMutiUser()) {
        markMultiConversationMessage(context, message);
      } else {
        markReadMessage(context, message);
      }
    }
    // The countdown listener is registered on every bind so the timer of this message can update
    // this row's countdown view.
    MessageTimerNotifier.getInstance().register(message.getMessage_id(), new MessageTimerListener(false, rowCountDown));
    if (message.isSecretChat()) {
      rowAvatar.setVisibility(View.GONE);
      rowSecretLayout.setVisibility(View.VISIBLE);
      rowSecretAvatar.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
      // The countdown runs only once the message is read and has a mark-read time; unread or
      // never-marked secret messages have their countdown stopped and hidden.
      if (!message.isUnread() && message.getMarkReadTime() > 0) {
        secretChatTimeStart(context, message, rowCountDown);
      } else {
        secretChatTimeStop(message, rowCountDown);
      }
    } else {
      rowAvatar.setVisibility(View.VISIBLE);
      rowSecretLayout.setVisibility(View.GONE);
      // Sent rows show the current identity's avatar loaded by reLoadAvatarUrl, and received rows
      // the cached sender's avatar.
      if (sent) {
        displayUserAvatar(rowAvatar, mAvatarUrl, mAvatarOrnamentUrl, message.getSender_id());
      } else {
        CachePerson sender = PersonCacheManager.getInstance().getPerson(context, message.getSender_id());
        // An uncached sender triggers a cache reload and a server fetch; this bind still shows no
        // avatar or name, and a later bind picks up the saved person.
        checkNullSender(context, sender, message.getSender_id(), message.getConversation_id());
        if (sender != null) {
          displayUserAvatar(rowAvatar, sender.getAvatar_url(), sender.getOrnament_url(), message.getSender_id());
          // Long-pressing the avatar inserts an at-mention of the sender, and the sender name is
          // shown only in multi-user chats.
          longClickSenderUserName(context, rowAvatar, sender.getName(), true, rowSenderName);
        }
      }
    }
    displayMessageDescriptHeader(rowHeader, position, messages);
    setSelectedView(rowSelectButton, rowSelectArea, showSelect);
    // The tap listener reports the flipped value; a rebind resets it from the message, so the
    // owner must persist the selection it is told about.
    rowSelected = message.isForward();
    rowSelectArea.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        rowSelected = !rowSelected;
        if (mOnselectedListener != null) {
          mOnselectedListener.onSelected(rowSelected);
        }
      }
    });
    // The long press on the bubble opens the menu with the disabled items computed for this
    // message.
    rowContent.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        return handleLongClickEvent(v.getContext(), position, message);
      }
    });
    // Hidden first because rows are reused; only the branches below show it again.
    rowReadMarker.setVisibility(View.GONE);
    if (isMutiUser()) {
      // In group chats sent rows show read counts, and received rows do too only for the group
      // creator when owner receipts are enabled. One-to-one sent rows show read or unread when
      // within the marker window, and secret messages show it regardless of that window.
      if (sent || (isGroupCreator() && ChatController.getInstance().ConversationOwnerReceiptEnable())) {
        displayGroupReceiptView(context, rowReadMarker, message);
      }
    } else if (sent && (needShowUnreadMarker(message) || message.isSecretChat())) {
      if (message.isUnread()) {
        rowReadMarker.setText(R.string.mx_message_unread);
        rowReadMarker.setTextColor(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
      } else {
        rowReadMarker.setText(R.string.mx_message_read);
        rowReadMarker.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
      }
      rowReadMarker.setVisibility(View.VISIBLE);
    }
    if (sent) {
      // Send state 1 shows the spinner and state 2 shows the resend icon; while sending, the
      // upload percentage is shown below 100, so progress 42 reads "42%" and 100 hides it.
      rowSending.setVisibility(message.getMessageSendState() == 1 ? View.VISIBLE : View.GONE);
      rowState.setVisibility(message.getMessageSendState() == 2 ? View.VISIBLE : View.GONE);
      AttachmentItem upload = MessageSender.getInstance().getUploadMap().get(message.getMessage_id());
      if (message.getMessageSendState() == 1 && upload != null && upload.getProgress() < 100) {
        rowUploadProgress.setText(upload.getProgress() + "%");
        rowUploadProgress.setVisibility(View.VISIBLE);
      } else {
        rowUploadProgress.setVisibility(View.GONE);
      }
      // A tap on the resend icon sets state 1 and saves it before posting code 4, so the next bind
      // shows the spinner instead of the resend icon.
      rowState.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          message.setMessageSendState(1);
          ChatDatabase.getInstance(context).updateMessage(message);
          handleResendEvent(position);
        }
      });
    }
  }

  /**
   * Shows the row's selection state while selection is on.
   */
  protected void setRowSelected(Boolean showSelect, Boolean selected) {
    // Only the visible selection button changes; rowSelected, which the tap listener reports, is
    // not updated here.
    if (showSelect && rowSelectButton != null) {
      rowSelectButton.setSelected(selected);
    }
  }

  /**
   * Code 4: resend the failed message at this row (arg1).
   */
  protected void handleResendEvent(int position) {
    if (viewEventHandler != null) {
      Message message = viewEventHandler.obtainMessage(4);
      message.arg1 = position;
      viewEventHandler.sendMessage(message);
    }
  }

  /**
   * Code 8: an image finished loading, so the list may have to keep its bottom in view.
   */
  protected void handleImageLoadedEvent() {
    if (viewEventHandler != null) {
      viewEventHandler.sendEmptyMessage(8);
    }
  }

  /**
   * Code 9 with the item a row opened: a message (a video, a link, a graph) that the screen opens
   * in its own viewer, or a service-account article the row opened itself.
   */
  protected void handleDetailEvent(Object item) {
    if (viewEventHandler != null) {
      viewEventHandler.sendMessage(viewEventHandler.obtainMessage(9, item));
    }
  }

  /**
   * Passes the message id as a String and null as the last argument to the controller's
   * multi-conversation read marking.
   */
  public void markMultiConversationMessage(final Context context, final ConversationMessage message) {
    ChatController.getInstance().markReadMultiConversationMessage(context, String.valueOf(message.getMessage_id()), null);
  }

  /**
   * Messages sent by the current identity are skipped, and nothing is marked when no identity is
   * available.
   */
  public void markReadMessage(final Context context, ConversationMessage message) {
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if (account == null || account.getCurrentIdentity() == null) return;

    if (message.getSender_id() == account.getCurrentIdentity().getId()) {
      return;
    }

    if (isMutiUser()) {
      markMultiConversationMessage(context, message);
    } else {
      MessageReadMarker.getInstance().markRead(context, message, isMutiUser(),
          message.isSecretChat(), isOCUConversation());
    }
  }

  /**
   * Checks run in order. A known one-to-one conversation gives false. If the admin-revoke setting
   * is off, the result is false. An admin may revoke messages not sent by the creator. A creator
   * who is the current user, or an unknown conversation, gives true. Requires a current user with
   * an identity, which is dereferenced without a check.
   */
  private boolean isNeedShowRevokeOption(Context context, ConversationMessage conversationMessage) {
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    int version_id = account.getCurrentIdentity().getId();
    Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationMessage.getConversation_id(), version_id);
    if (conversation != null && !conversation.isMultiUser()) {
      return false;
    } else if (!MXUIEngine.getInstance().getChatManager().isAdminShouldRevokeAnyMessage()) {
      return false;
    } else if (conversation != null && conversation.hasAdminAuthority() && conversation.getCreator_id() != conversationMessage.getSender_id()) {
      return true;
    } else if (conversation == null || conversation.getCreator_id() == conversationMessage.getCurrent_user_id()) {
      return true;
    }
    return false;
  }

  public int getDirect_to_user_id() {
    return direct_to_user_id;
  }

  public void setDirect_to_user_id(int direct_to_user_id) {
    this.direct_to_user_id = direct_to_user_id;
  }

  protected boolean isPreviewUI;

  private boolean isGroupCreator;

  /**
   * Both the button and its tap area follow the flag together, so selection mode never shows one
   * without the other.
   */
  protected void setSelectedView(View select, View selected, Boolean isSelected) {
    if (isSelected) {
      select.setVisibility(View.VISIBLE);
      selected.setVisibility(View.VISIBLE);
    } else {
      select.setVisibility(View.GONE);
      selected.setVisibility(View.GONE);
    }
  }

  public void setImgbtnView(Boolean localFirst, Boolean remoteFile) {

  }

  /**
   * Views of the file operation bar; handleLocalFileView returns at once until a file row assigns
   * these.
   */
  protected RelativeLayout operationLayout;

  protected LinearLayout operationBtnLayout;

  protected TextView downloadBtn;

  protected TextView transCloudBtn;

  protected RelativeLayout downLoadInfoLayout;

  protected ProgressBar downloadProgress;

  protected TextView downSpeedView;

  protected TextView stopDownView;


  /**
   * Shows either the download progress panel, when the operation helper has a download recorded
   * for this user and file, or the download and cloud-transfer buttons. The whole bar hides when
   * both file download and cloud docs are disabled. Listeners close over the message, so they act
   * on the bound message.
   */
  public void handleLocalFileView(Context context, ConversationMessage message, boolean multiUser){
    if (operationBtnLayout == null || downloadBtn == null || transCloudBtn == null
        ||downLoadInfoLayout == null || downSpeedView == null || stopDownView == null)
      return;

    if (message == null)
      return;
    boolean fileDownloadEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
    boolean cloudDocEnabled = FeatureChecker.getInstance(context).isCloudDocEnabled();
    if (!fileDownloadEnabled && !cloudDocEnabled) {
      operationLayout.setVisibility(View.GONE);
      return;
    }
    final int userId = message.getCurrent_user_id();
    // A message that was forwarded or copied keeps its source file id; 0 means none, so the
    // message's own file id is used.
    final int fileId = message.getOriginal_file_id()==0 ? message.getFile_id() : message.getOriginal_file_id();
    operationLayout.setVisibility(View.VISIBLE);
    // 根据之前的操作状态，进行恢复操作
    if (MXChatFileOperationHelper.getInstance().isDownLoadFile(userId, fileId)) {
      operationBtnLayout.setVisibility(View.GONE);
      downLoadInfoLayout.setVisibility(View.VISIBLE);
      if (MXChatFileOperationHelper.getInstance().isDownLoadStopFile(userId, fileId)) {
        stopDownView.setText(R.string.mx_button_continue_download);
      } else {
        stopDownView.setText(R.string.mx_button_stop_download);
        // The stored percentage is truncated, so 37.8 shows 37; a stopped download keeps whatever
        // the bar last showed.
        Double d = MXChatFileOperationHelper.getInstance().getDownLoadingFileProgress(userId, fileId);
        if (d!= null)
          downloadProgress.setProgress(d.intValue());
      }
      // The tag holds the message whose stop/continue listener this view has, so rebinding the
      // same message skips attaching a new one.
      if (stopDownView.getTag() != message){
        // The tap toggles between stop and continue. Stop cancels the task by download URL and
        // records it as stopped so a rebind shows "continue". Continue restarts through the
        // permission request and clears the stopped record.
        stopDownView.setOnClickListener(v -> {
          if (MXChatFileOperationHelper.getInstance()
              .isDownLoadStopFile(userId, fileId)) {
            downLoadFile(context, message, multiUser);
            stopDownView.setText(R.string.mx_button_stop_download);
            MXChatFileOperationHelper.getInstance()
                .removeDownLoadStopFile(userId, fileId);
          } else {
            String downloadUrl = message.getDownload_url();
            DownloaderManager.getInstance(context).cancelTask(downloadUrl);
            MXChatFileOperationHelper.getInstance().addDownLoadStopFile(userId,
                fileId);
            stopDownView.setText(R.string.mx_button_continue_download);
          }
        });
        stopDownView.setTag(message);
      }
    } else {

      operationBtnLayout.setVisibility(View.VISIBLE);
      downLoadInfoLayout.setVisibility(View.GONE);
      // A flag that is off hides its button here, but an enabled flag does not set the button
      // visible again.
      if(!fileDownloadEnabled)
        downloadBtn.setVisibility(View.GONE);
      if (!cloudDocEnabled) {
        transCloudBtn.setVisibility(View.GONE);
      }
      // 是否已转存到云文档
      if (MXChatFileOperationHelper.getInstance().isLocalFileTransCloud(context, userId, fileId)) {
        transCloudBtn.setText(R.string.mx_chat_local_file_open_cloud_doc);
      } else {
        transCloudBtn.setText(R.string.mx_chat_local_file_trans_cloud_doc);
      }

      // A transferred file asks the server for a preview URL and others are transferred first; the
      // callbacks receive this item, the user and the file id.
      transCloudBtn.setOnClickListener(v -> {
        // 已转存，则直接调用计算出预览路径
        if (MXChatFileOperationHelper.getInstance().isLocalFileTransCloud(context, userId, fileId)) {
          new ConversationService().fetchLocalFilePreviewUrl(fileId,
              new OpenCloudFileCallback(this, context, userId, fileId));
        } else {
          new ConversationService().transferFileToCloud(fileId,
              new TransferCloudFileCallback(this, context, userId, fileId));
        }
      });

      boolean existFile = false;
      String downloadUrl = message.getDownload_url();
      if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.startsWith("file://")) {
        existFile = FileDbService.getInstance(context).existsByDownloadUrl(message.getDownload_url()) && isExistLocalFile(message.getName());
      } else {
        String filePath = downloadUrl.replaceFirst("file://", "");
        existFile = new File(filePath).exists();
      }
      if (existFile) {
        downloadBtn.setText(R.string.mx_chat_file_look);
      } else {
        downloadBtn.setText(R.string.mx_ask_file_download);
      }
      downloadBtn.setOnClickListener(v -> {
        downLoadFile(context, message, multiUser);
      });

    }
  }

  /**
   * Root and name are joined with no separator, so the configured root must end with one.
   */
  private boolean isExistLocalFile(String fileName){
    return new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName)
        .exists();
  }

  /**
   * The context must be an Activity, since it is cast for the permission request; the actual open
   * or download happens in FileDownloadPermissionListener.onGranted.
   */
  private void downLoadFile(Context context, ConversationMessage message, boolean multiUser) {
    PermissionRequest permissionRequest = new PermissionRequest((Activity)context);
    permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
        new FileDownloadPermissionListener(this, context, message, multiUser));
  }

  /**
   * When true, tapping the quick-reply answer count shows a toast instead of opening the reply
   * details.
   */
  public boolean isHideReplyView() {
    return hideReplyView;
  }

  public void setHideReplyView(boolean hideReplyView) {
    this.hideReplyView = hideReplyView;
  }

  protected boolean hideReplyView = false;

  /**
   * Fills the reply-to preview in view from the JSON stored on the message: a text line, plus an
   * image, video cover, emoji or file icon depending on the quoted message's type. The JSON must
   * parse to a message, and a quoted sender missing from the person cache leaves the view as it
   * was bound before.
   */
  protected void displayReplyToMessage(Context context, ConversationMessage conversationMessage, View view){
    MXThemeSpannableTextView replyTextView = (MXThemeSpannableTextView) view.findViewById(R.id.tv_item_message_reply_to_text);
    ImageView replyImage = (ImageView) view.findViewById(R.id.iv_item_message_reply_to_image);
    ImageView replyGif = (ImageView) view.findViewById(R.id.iv_item_message_reply_to_gif);
    ImageView videoImage = (ImageView) view.findViewById(R.id.video_cover);
    ImageView fileIcon = (ImageView) view.findViewById(R.id.iv_item_message_reply_to_file);
    TextView replyTitle = (TextView) view.findViewById(R.id.tv_item_message_reply_to_title);
    String replyToMsgJson = conversationMessage.getReplyToMsgJson();
    final ConversationMessage conversationMessageReply = JSON.parseObject(replyToMsgJson, ConversationMessage.class);
    CachePerson person = PersonCacheManager.getInstance().getPerson(context, conversationMessageReply.getSender_id());
    if(person == null) return;
    // Taps on a revoked, status-4 or system quote do nothing; others go to replyClick.
    view.setOnClickListener(v -> {
      if("revoked_message".equals(conversationMessageReply.getMessage_type())
          || 4 == (conversationMessageReply.getStatus())
          || conversationMessageReply.isSystem()) return;
      else replyClick(context, conversationMessage, conversationMessageReply);
    });

    String replySpan = person.getName() + ": ";
    // Revoked and status-4 quotes are checked before the type branches, so they show a notice even
    // when the original was an image or file.
    if("revoked_message".equals(conversationMessageReply.getMessage_type())){
      replyTextView.setVisibility(View.VISIBLE);
      String revoked = String.format(context.getResources().getString(R.string.mx_message_reply_to_revoked), replySpan);
      replyTextView.setText(revoked);
      setReplyView(view, false, false, false, false);
    } else if(4 == (conversationMessageReply.getStatus())) {
      replyTextView.setVisibility(View.VISIBLE);
      String deleted = String.format(context.getResources().getString(R.string.mx_message_reply_to_deleted), replySpan);
      replyTextView.setText(deleted);
      setReplyView(view, false, false, false, false);
    } else if("image".equals(conversationMessageReply.getMessage_type())){
      replyTextView.setVisibility(View.VISIBLE);
      setReplyView(view, true, false, false, false);
      replyTextView.setText(replySpan);
      // Image and video thumbnails are requested at 35dp square; the completion callbacks do
      // nothing further.
      ConversationImageUtil.displayChatImageSized(
          context,
          conversationMessageReply,
          replyImage,
          new ImageLoadingListener.Impl() {
            @Override
            public void onLoadCompleted(ImageView imageView, Drawable drawable) {

            }
          },
          WindowUtils.dip2px(context, 35f),
          WindowUtils.dip2px(context, 35f));
    } else if("emoji_message".equals(conversationMessageReply.getMessage_type())) {
      replyTextView.setVisibility(View.VISIBLE);
      setReplyView(view, false, false, true, false);
      replyTextView.setText(replySpan);
      ConversationImageUtil.displayMessageEmojiWithMode(replyGif, conversationMessageReply, true, new ImageLoadingListener.Impl() {
        @Override
        public void onLoadCompleted(ImageView imageView, Drawable drawable) {
        }
      });
    } else if("video".equals(conversationMessageReply.getMessage_type())) {
      replyTextView.setVisibility(View.VISIBLE);
      setReplyView(view, false, true, false, false);
      replyTextView.setText(replySpan);
      ConversationImageUtil.displayChatImageSized(
          context,
          conversationMessageReply,
          videoImage,
          new ImageLoadingListener.Impl() {
            @Override
            public void onLoadCompleted(ImageView imageView, Drawable drawable) {

            }
          },
          WindowUtils.dip2px(context, 35f),
          WindowUtils.dip2px(context, 35f));
    } else if (ChatMessageHelper.isDocumentMessage(context, conversationMessageReply)) {
      // Documents hide the text line and put "name: file name" into the title instead.
      replyTextView.setVisibility(View.GONE);
      setReplyView(view, false, false, false, true);
      replyTitle.setText(replySpan + conversationMessageReply.getName());
      String fileUrl = PathUtils.resolvePath(conversationMessageReply.getThumbnail_url());
      ViewGroup.LayoutParams lp = fileIcon.getLayoutParams();
      // The icon is loaded without memory caching at the icon's layout size and set only when
      // ready, so a failed load leaves the earlier icon in place.
      Glide.with(context)
          .asDrawable()
          .load(fileUrl)
          .apply(Constant.noMemoryCacheOptionsPlain.override(lp.width, lp.height))
          .into(new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
              fileIcon.setImageDrawable(resource);
            }
          });
    } else {
      replyTextView.setVisibility(View.VISIBLE);
      setReplyView(view, false, false, false, false);
      // System quotes show only their preview text, without the "name: " prefix.
      if (conversationMessageReply.isSystem()) {
        replyTextView.setText(ChatMessageHelper.getMessagePreviewText(context, conversationMessageReply, false, replyTextView.getTextSize()));
      } else {
        replyTextView.setText(replySpan + ChatMessageHelper.getMessagePreviewText(context, conversationMessageReply, false, replyTextView.getTextSize()));
      }
      // Clears any link movement so spans in the preview text do not take taps meant for the whole
      // quote.
      replyTextView.setMovementMethod(null);
      // Same manual truncation as handleEndEllipsize, run once after the first layout: text past
      // maxLines is cut, the last visible character drops, and "..." is appended.
      replyTextView.setOnLayoutListener(new SpannableTextView.OnLayoutListener() {
        @Override public void onTextLaidOut(TextView textView) {
          int maxLines = textView.getMaxLines();
          if (textView.getLineCount() > maxLines) {
            Layout layout = textView.getLayout();
            int lineEndIndex = layout.getLineEnd(maxLines - 1);
            textView.setText(textView.getText().subSequence(0, lineEndIndex - 1));
            textView.append("...");
          }
          replyTextView.removeOnLayoutListener(this);
        }
      });
    }
  }

  /**
   * Exactly the flags passed as true show their container; the rest hide, so each call fully sets
   * the preview's media area.
   */
  protected void setReplyView(View view, boolean isImage, boolean isVideo, boolean isGif, boolean isFile){
    FrameLayout fl_image = (FrameLayout)view.findViewById(R.id.fl_message_image);
    FrameLayout fl_video = (FrameLayout)view.findViewById(R.id.fl_message_video);
    LinearLayout fl_gif = (LinearLayout)view.findViewById(R.id.gifContainer);
    LinearLayout fl_file = (LinearLayout)view.findViewById(R.id.ll_message_file);
    fl_image.setVisibility(isImage ? View.VISIBLE : View.GONE);
    fl_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
    fl_gif.setVisibility(isGif ? View.VISIBLE : View.GONE);
    fl_file.setVisibility(isFile ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens the quoted message in the viewer that matches its type and usually marks it read too.
   * Files open locally when the current identity sent them and by id otherwise. Graphs open only
   * as cloud files, and plugin quotes dispatch on the plugin key. Anything unmatched opens the
   * reply-to screen.
   */
  protected void replyClick(Context context, ConversationMessage conversationMessage, ConversationMessage conversationMessageReply){
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if(account == null || account.getCurrentIdentity() == null) return;

    if("image".equals(conversationMessageReply.getMessage_type()) || "emoji_message".equals(conversationMessageReply.getMessage_type())) {
      handleImageDetailEvent(conversationMessageReply, true);
      markReadMessage(context, conversationMessageReply);
    } else if("video".equals(conversationMessageReply.getMessage_type())){
      Conversation conversation = ChatDatabase.getInstance(context).getConversationById(conversationMessageReply.getConversation_id());
      ChatMessageHelper.openMediaPreview(context, conversation, conversationMessageReply);
      markReadMessage(context, conversationMessageReply);
    } else if(ChatMessageHelper.isDocumentMessage(context, conversationMessageReply)) {
      if(conversationMessageReply.getSender_id() == account.getCurrentIdentity().getId()){
        ChatMessageHelper.openFileMessage(context, conversationMessageReply);
      } else {
        ChatMessageHelper.openFileMessageById(context, conversationMessageReply);
      }
    } else if("graph_message".equals(conversationMessageReply.getMessage_type())) {
      String type = GraphManager.getInstance().getType(conversationMessageReply);
      final MXChatMessageGraph graph = conversationMessageReply.getMessageGraph();
      if(graph != null && TextUtils.equals(type, "cloud_file")){
        ChatController.getInstance().openGraphMessage(context, graph, conversationMessageReply.getConversation_id(), isMutiUser());
        markReadMessage(context, conversationMessageReply);
      }
    } else if ("plugin_message".equals(conversationMessageReply.getMessage_type())) {
      // A body that fails to parse or parses to null ends the tap with nothing opened or marked.
      JSONObject body = null;
      try {
        body = JSON.parseObject(conversationMessageReply.getBody_text());
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (body == null) {
        return;
      }
      String pluginKey = body.getString("key");
      String data = body.getString("data");

      MXChatPlugin chatPlugin =
          MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
      // Keys with no registered plugin are ignored, and the message is not marked read.
      if (chatPlugin == null) {
        return;
      }
      String plugin = chatPlugin.getKey();
      if ("contact_card".equals(plugin)) {
        JSONObject jsonObject = JSON.parseObject(data);
        if (jsonObject != null) {
          // Cards without a businessCardType show contact options from the card JSON; typed cards
          // open the person by numeric personID.
          if (TextUtils.isEmpty(jsonObject.getString("businessCardType"))) {
            KitCommonUtils.showContactOptions(context, jsonObject);
          } else {
            String personID = jsonObject.getString("personID");
            if (!TextUtils.isEmpty(personID)) {
              KitCommonUtils.openContactDetailDefault(context, Integer.parseInt(personID));
            }
          }
        }
      } else if ("mx_location".equals(plugin)) {
        // The location viewer is used only when the plugin has no custom name and its name
        // resource reads the same as the kit's map-location string; otherwise the tap does nothing
        // but mark read.
        if (TextUtils.isEmpty(chatPlugin.getName())
            && chatPlugin.getNameResStringID() != 0
            && context.getString(chatPlugin.getNameResStringID()).equals(context.getString(R.string.mx_map_location))) {
          if (data != null && JSON.parseObject(data) != null) {
            JSONObject locationBody = null;
            try {
              locationBody = JSON.parseObject(conversationMessageReply.getBody_text());
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (locationBody == null) {
              return;
            }
            String locationData = locationBody.getString("data");
            ChatMessageHelper.openLocation(context, locationData, conversationMessageReply.getMessage_id());
          }
        }
      } else {
        // Other plugins open the reply-to screen with the quoting message's reply JSON.
        ConversationReplyToActivity.start(context, conversationMessageReply.getConversation_id(), conversationMessageReply.getMessage_id(), conversationMessage.getReplyToMsgJson());
      }
      markReadMessage(context, conversationMessageReply);
    } else if("forward_message".equals(conversationMessageReply.getMessage_type())){
      ChatMessageHelper.openCombinedForwardDetail(context, conversationMessageReply, conversationMessageReply.getConversation_id());
      markReadMessage(context, conversationMessageReply);
    } else if("share_link".equals(conversationMessageReply.getMessage_type())){
      Conversation conversation = ChatDatabase.getInstance(context).getConversationById(conversationMessageReply.getConversation_id());
      ChatMessageHelper.openShareLink(context, conversation, conversationMessageReply);
      markReadMessage(context, conversationMessageReply);
    } else {
      ConversationReplyToActivity.start(context, conversationMessageReply.getConversation_id(), conversationMessageReply.getMessage_id(), conversationMessage.getReplyToMsgJson());
    }
  }

  public void setPreviewUI(boolean isPreviewUI) {
    this.isPreviewUI = isPreviewUI;
  }

  public boolean isGroupCreator() {
    return isGroupCreator;
  }

  /**
   * On a cache miss the person cache reloads first; only if the person is still missing are they
   * fetched from the server. Fetched persons are saved to the cache engine on a worker thread, so
   * the current bind does not see them. Failures are ignored.
   */
  public void checkNullSender(Context context, CachePerson person, int personId, int conversationId) {
    if (person == null) {
      MXLog.log("error", "conversation(" + conversationId + ") item query person is null by person_id (" + personId + ") in memory");
      PersonCacheManager.getInstance().reload();
      if (PersonCacheManager.getInstance().getPerson(context, personId) == null) {
        MXLog.log("error", " (" + conversationId + ") item query person is null by person_id (" + personId + ") in DB");
        ConversationService.getMembersByUserIds(String.valueOf(personId), new ServiceCallback(context) {
          @Override public void success(Object result) {
            JSONArray persons = (JSONArray) result;
            if (persons != null && persons.size() != 0) {
              MXLog.log("mxdebug",
                  "[ConversationService][syncCachePerson](getPerInChat) response obj: " + result.toString());
              // 在后台线程写入人员缓存
              ThreadHelper.runOnWorker(() -> {
                for (int i = 0; i < persons.size(); i++) {
                  JSONObject jsonObject = persons.getJSONObject(i);
                  CachePerson cachePerson = new CachePerson().parseJson(jsonObject);
                  CacheEngine.getInstance(mContext).savePerson(cachePerson);
                }
              });
            }
          }

          @Override public void failure(MXError error) {

          }
        });
      }
    }
  }

  /**
   * An empty name sets no long-press listener. The name is shown only when requested, and then
   * only in multi-user chats as displayUserName decides; a long press on the container inserts an
   * at-mention.
   */
  protected void longClickSenderUserName(final Context context, View senderInfoContainer,
      final String senderName, boolean senderUserNameVisibility, TextView BubbleBtwRobot) {
    if (TextUtils.isEmpty(senderName)) {
      return;
    }
    if (senderUserNameVisibility) {
      displayUserName(BubbleBtwRobot, senderName);
    }
    senderInfoContainer.setOnLongClickListener(new View.OnLongClickListener() {

      @Override public boolean onLongClick(View v) {
        return handleAtEvent(context, senderName);
      }
    });
  }

  /**
   * The text view is shown only in multi-user chats with non-empty text and is hidden in every
   * other case, so a reused row never keeps an earlier name.
   */
  protected void displayUserName(TextView floatingActionButton, String url) {
    if (isNeedSenderName && floatingActionButton != null) {
      if (url == null || "".equals(url)) {
        floatingActionButton.setVisibility(View.GONE);
      } else {
        floatingActionButton.setText(url);
        floatingActionButton.setVisibility(View.VISIBLE);
      }
    } else if (floatingActionButton != null) {
      floatingActionButton.setVisibility(View.GONE);
    }
  }

  public void setGroupCreator(boolean groupCreator) {
    isGroupCreator = groupCreator;
  }

  /**
   * The checked icon is mutated before tinting so the theme color does not leak into other users
   * of the same drawable.
   */
  protected void onImageButtonCreated(ImageButton close) {
    Resources resources = close.getResources();
    Drawable forwardmsg_normal =
        resources.getDrawable(R.drawable.mx_icon_forwardmsg_normal);
    Drawable forwardmsg_checked =
        resources.getDrawable(R.drawable.mx_icon_forwardmsg_checked);
    if (forwardmsg_checked != null) {
      forwardmsg_checked.mutate()
          .setColorFilter(ThemeUtils.currentColor(close.getContext()), PorterDuff.Mode.SRC_IN);
    }

    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] {
        android.R.attr.state_selected
    }, forwardmsg_checked);
    // The empty state set matches every state, so it must come after the selected entry or the
    // checked icon would never show.
    drawable.addState(new int[] {}, forwardmsg_normal);
    close.setImageDrawable(drawable);
    close.setBackground(null);
  }

  /**
   * info may be null, in which case the receipt screen gets no read list.
   */
  private void viewReceiptDetails(final Context context, ConversationMessage message,
      ConversationMessageReadInfo info) {
    Intent intent = new Intent(context, MessageReceiptActivity.class);
    intent.putExtra("receipt_person_list", info);
    intent.putExtra("conversation_id", message.getConversation_id());
    intent.putExtra("sent_time", message.getCreated_at());
    intent.putExtra("message_id", message.getMessage_id());
    context.startActivity(intent);
  }



  /**
   * Sets the group read label from cached read info of the current identity. With nothing cached
   * the label shows 0 of personCountExcludeSent. A matching entry shows a loading text, an
   * all-read text, or read out of total with a tap to the details.
   */
  private void getMessageReceiptStatusFromCache(final Context context, final ConversationMessage message,
      MXVariableTextView messageStatus){
    UserAccount account = CacheManager.getInstance().getCurrentUser();
    if(account == null || account.getCurrentIdentity() == null) return;

    HashMap<Integer, List<ConversationMessageReadInfo>> messageList = MessageReadMarker.getInstance().getMessageReadInfoMap();
    List<ConversationMessageReadInfo> list = messageList.get(account.getCurrentIdentity().getId());
    if(list == null || list.size() == 0) {
      String receiptLabel = String.format(context.getResources().getString(R.string.mx_message_details_read_percent), 0, personCountExcludeSent);
      messageStatus.setText(receiptLabel);
      messageStatus.setTextColor(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
      messageStatus.setVisibility(View.VISIBLE);
      messageStatus.setClickable(false);
      // setOnClickListener makes the view clickable again after setClickable(false), so a tap
      // opens the receipt screen with no read info.
      messageStatus.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          viewReceiptDetails(context, message, null);
        }
      });
      return;
    }

    List<ConversationMessageReadInfo> infoList = messageList.get(account.getCurrentIdentity().getId());
    // Every entry with this message id updates the label, so the last matching entry wins.
    for(final ConversationMessageReadInfo info : infoList){
      if(info.getMessage_id() != message.getMessage_id()){
        continue;
      }
      if(info.isLoadingStatus()){
        String loadingLabel = context.getResources().getString(R.string.mx_get_message_read_count_loading);
        messageStatus.setText(loadingLabel);
        messageStatus.setTextColor(context.getResources().getColor(R.color.mx_message_all_read_text_color));
        messageStatus.setVisibility(View.VISIBLE);
        messageStatus.setClickable(false);
      } else {
        // The total is read plus unread entries: 3 read and 2 unread give 5, and a read count of 3
        // shows 3 of 5. A read count of 5 shows the all-read text and records the message as all
        // read.
        int count = info.getRead().size() + info.getUnread().size();
        if(count == info.getReadCount()){
          String allReadLabel = context.getResources().getString(R.string.mx_messages_all_read);
          messageStatus.setText(allReadLabel);
          messageStatus.setTextColor(context.getResources().getColor(R.color.mx_message_all_read_text_color));
          messageStatus.setVisibility(View.VISIBLE);
          messageStatus.setClickable(false);
          ChatController.getInstance().updateChatMessageReadStatus(context, message.getMessage_id(), true);
        } else {
          String receiptLabel = String.format(context.getResources().getString(R.string.mx_message_details_read_percent), info.getReadCount(), count);
          messageStatus.setText(receiptLabel);
          messageStatus.setTextColor(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(context)));
          messageStatus.setVisibility(View.VISIBLE);
          messageStatus.setClickable(true);
          messageStatus.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              viewReceiptDetails(context, message, info);
            }
          });
        }
      }
    }
  }

  /**
   * Does nothing when group receipts are off, leaving the marker hidden by bindRow's reset.
   * Messages outside the marker window are hidden, and a message already flagged all-read skips
   * the cache lookup.
   */
  public void displayGroupReceiptView(Context context, MXVariableTextView messageGroupStatus,
      ConversationMessage message) {
    if (!ChatController.getInstance().multiConversationMessageReceiptEnable()) {
      return;
    }

    if(!needShowUnreadMarker(message)) {
      messageGroupStatus.setVisibility(View.GONE);
    } else {
      UserAccount account = CacheManager.getInstance().getCurrentUser();
      if (account == null || account.getCurrentIdentity() == null) return;
      if (message.isGroupMessageAllRead()) {
        String allReadLabel = context.getResources().getString(R.string.mx_messages_all_read);
        messageGroupStatus.setText(allReadLabel);
        messageGroupStatus.setTextColor(context.getResources().getColor(R.color.mx_message_all_read_text_color));
        messageGroupStatus.setVisibility(View.VISIBLE);
        return;
      }
      getMessageReceiptStatusFromCache(context, message, messageGroupStatus);
    }
  }

  public void setPersonCountExcludeSent(int personCountExcludeSent) {
    this.personCountExcludeSent = personCountExcludeSent;
  }

  public int getPersonCountExcludeSent() {
    return personCountExcludeSent;
  }

  public void setOnSelectedListener(OnSelectedListener listener){
    mOnselectedListener = listener;
  }

  /**
   * A null card view is skipped; otherwise the card gets the body, height, conversation and
   * multi-user flag, and a long press opens the message menu.
   */
  protected void displayCardBody(MXOcuCardView cardAdapter, int height, CardMessageBody messageBody,
      final int position, final ConversationMessage chatMessage) {
    if(cardAdapter != null) {
      cardAdapter.init(messageBody, height, chatMessage.getConversation_id(),
          isMutiUser());
      cardAdapter.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          return handleLongClickEvent(v.getContext(), position, chatMessage);
        }
      });
    }
  }

  /**
   * A null graph leaves all views unchanged, and an empty description hides its line.
   */
  protected void showCloudGraphMessage(Context context, MXChatMessageGraph messageGraph,
      TextView title, TextView desc, ImageView thumb){
    if(messageGraph != null) {
      title.setText(messageGraph.getTitle());
      String replyImageUrl = messageGraph.getImage_url();

      ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(replyImageUrl), thumb);

      String description = messageGraph.getDescription();
      if (TextUtils.isEmpty(description)) {
        desc.setVisibility(View.GONE);
      } else {
        desc.setVisibility(View.VISIBLE);
        desc.setText(description);
      }
    }
  }

  /**
   * Same as the ImageView variant, but the ornament view loads both the avatar and its ornament
   * URL.
   */
  protected void displayUserAvatar(MXAvatarOrnamentImageView floatingActionButton, String url,
      String prefix, final int userAccountID) {
    if (url != null) {
      floatingActionButton.init(url, prefix);
      floatingActionButton.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          if (viewEventHandler != null) {
            Message message = viewEventHandler.obtainMessage(6,
                String.valueOf(userAccountID));
            viewEventHandler.sendMessage(message);
          }
        }
      });
    }
  }

  /**
   * Shows the new-message reminder when flagged and a time label for sent-state-0 messages. Unsent
   * or failed messages hide the time, and created_at must parse as a long.
   */
  protected void displayMessageDescriptHeader(LinearLayout deliverySetView,
      int position, List<ConversationMessage> chatMessages) {
    RelativeLayout newReminderView =
        (RelativeLayout) deliverySetView.findViewById(R.id.mx_message_items_new_reminder);
    TextView messageTimeTv = (TextView) deliverySetView.findViewById(R.id.message_time);

    ConversationMessage chatMessage = chatMessages.get(position);

    if (chatMessage.isNewMessageIconShown()) {
      newReminderView.setVisibility(View.VISIBLE);
    } else {
      newReminderView.setVisibility(View.GONE);
    }

    if (chatMessage.getMessageSendState() != 0) {
      messageTimeTv.setVisibility(View.GONE);
      return;
    }

    long createdAt = Long.parseLong(chatMessage.getCreated_at());

    //隐聊消息，时间处理
    if (chatMessage.isSecretChat()) {
      // In secret chats the first row never shows a time and the second always does; later rows
      // follow the gap rule.
      if (position == 0) {
        messageTimeTv.setVisibility(View.GONE);
      } else if (position == 1) {
        messageTimeTv.setText(DateUtils.formatDayTime(messageTimeTv.getContext(), createdAt));
        messageTimeTv.setVisibility(View.VISIBLE);
      } else {
        long preTime = 0;
        try {
          preTime = Long.parseLong(chatMessages.get(position - 1).getCreated_at());
        } catch (Exception e) {
          MXLog.e("mx_app_warning", e);
        }
        // Reads as (preTime != 0 && gap > 180000) || isNeedTime(). With times 1000000 and 1200000
        // the gap of 200000 shows the label; an unparsable previous time leaves preTime 0, so only
        // isNeedTime() can show it.
        if (preTime != 0 && ((createdAt - preTime) > 1000 * 60 * 3) || chatMessage.isNeedTime()) {
          messageTimeTv.setText(
              DateUtils.formatDayTime(messageTimeTv.getContext(), createdAt));
          messageTimeTv.setVisibility(View.VISIBLE);
        } else {
          messageTimeTv.setVisibility(View.GONE);
        }
      }
    } else {
      //会话消息顺序，时间显示逻辑
      if (position == 0) {
        messageTimeTv.setText(
            DateUtils.formatDayTime(messageTimeTv.getContext(), createdAt));
        messageTimeTv.setVisibility(View.VISIBLE);
      } else {
        long preTime = 0;
        try {
          preTime = Long.parseLong(chatMessages.get(position - 1).getCreated_at());
        } catch (Exception e) {
          MXLog.e("mx_app_warning", e);
        }
        if (preTime != 0 && ((createdAt - preTime) > 1000 * 60 * 3) || chatMessage.isNeedTime()) {
          messageTimeTv.setText(
              DateUtils.formatDayTime(messageTimeTv.getContext(), createdAt));
          messageTimeTv.setVisibility(View.VISIBLE);
        } else {
          messageTimeTv.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Contact cards, call-status plugins and card messages cannot be deferred for later handling.
   */
  private boolean disableDealLaterItem(ConversationMessage chatMessage) {
    if ("plugin_message".equals(chatMessage.getMessage_type()) && "contact_card".equals(chatMessage.getPluginKey())) {
      return true;
    } else if ("plugin_message".equals(chatMessage.getMessage_type()) && "meeting".equals(chatMessage.getPluginKey())) {
      return true;
    } else if ("card_message".equals(chatMessage.getMessage_type())) {
      return true;
    }
    return false;
  }

  /**
   * Plugin keys the long-press menu knows; plugin messages with any other key lose most menu items
   * in getDisableItems.
   */
  private boolean isKnownMessagePluginKey(String pluginKey){
    if ("contact_card".equals(pluginKey) || "meeting".equals(pluginKey) || "red_packet".equals(pluginKey) ||
        "walking".equals(pluginKey) || "mx_location".equals(pluginKey) || "mx_doc_view".equals(pluginKey) ||
        "mx_chat_secret".equals(pluginKey) || "mx_finance_transfer".equals(pluginKey) || "create_a_topic".equals(pluginKey)
        || "app_shake".equals(pluginKey) || "rich_message".equals(pluginKey)
        || "cloud_doc".equals(pluginKey) || "XY_Video".equals(pluginKey)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the menu labels to disable for this message by testing its type, plugin key, send
   * state, revoke rights and feature flags in turn. Early blocks check for duplicates, but later
   * ones add without checking, so a label can appear more than once.
   */
  protected List<String> getDisableItems(Context context, ConversationMessage chatMessage) {
    List<String> disableItems = new ArrayList<>();
    // Only text and notice messages can be copied, and shake-plugin messages keep copy as well.
    if (chatMessage.getMessage_type() != null && !chatMessage.getMessage_type()
        .equals("text_message")
        && !chatMessage.getMessage_type()
        .equals("notice_message")
        && !"app_shake".equals(chatMessage.getPluginKey())) {
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_copy_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_copy_conversation_message));
      }
    }

    if (chatMessage.getMessage_type()
        .equals("rich_content_message")
        || chatMessage.getMessage_type().equals("notification")
        || chatMessage.getMessage_type().equals("no_file")
        || "card_message".equals(chatMessage.getMessage_type())) {
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_forward_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_forward_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_collection_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_collection_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_conversation_ask_safety_deposit_box))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_conversation_ask_safety_deposit_box));
      }

      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_more_conversation_message)) && !"card_message".equals(chatMessage.getMessage_type())) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_more_conversation_message));
      }
    }
    // The empty branch keeps save for doc, xls, ppt and emoji messages; every other type has save
    // disabled.
    if (chatMessage.getMessage_type()
        .equals("doc")
        || chatMessage.getMessage_type().equals("xls")
        || chatMessage.getMessage_type().equals("ppt")
        || "emoji_message".equals(chatMessage.getMessage_type())) {
    } else if (!disableItems.contains(context.getResources()
        .getString(R.string.mx_pan_save))) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_pan_save));
    }
    // Other people's messages lose revoke unless isNeedShowRevokeOption grants admin or creator
    // rights.
    if (chatMessage.getSender_id() != chatMessage.getCurrent_user_id() && !isNeedShowRevokeOption(context, chatMessage)) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_cancel_conversation_message));
    }
    // A message not yet sent (state other than 0) cannot be collected or put in the deposit box,
    // and a state-2 message cannot be revoked.
    if (chatMessage.getMessageSendState() != 0) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_conversation_ask_safety_deposit_box));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_collection_conversation_message));
    }
    if (chatMessage.getMessageSendState() == 2) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_cancel_conversation_message));
    }
    if ("notice_message".equals(chatMessage.getMessage_type())) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_cancel_conversation_message));
    }
    if ("interact_message".equals(chatMessage.getMessage_type())) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_more_conversation_message));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_forward_conversation_message));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_copy_conversation_message));
      disableItems.add(context.getResources()
          .getString(R.string.mx_pan_save));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_cancel_conversation_message));
    }

    // Only text messages can become backlog items, and only when the feature is enabled.
    if (!"text_message".equals(chatMessage.getMessage_type()) || !FeatureChecker.getInstance(context).isGtasksEnabled()) {
      disableItems.add(context.getResources().getString(R.string.mx_conversation_msg_become_backlog));
    }
    if ("plugin_message".equals(chatMessage.getMessage_type())
        && "mx_doc_view".equals(chatMessage.getPluginKey())) {
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_forward_conversation_message));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_collection_conversation_message));
      disableItems.add(context.getResources()
          .getString(R.string.mx_conversation_ask_safety_deposit_box));
    }

    if ("voice_file".equals(chatMessage.getMessage_type())){
      disableItems.add(context.getResources().getString(R.string.mx_ask_forward_conversation_message));
    }

    if ("emoji_message".equals(chatMessage.getMessage_type())){
      disableItems.add(context.getResources()
          .getString(R.string.mx_conversation_ask_safety_deposit_box));
      disableItems.add(context.getResources()
          .getString(R.string.mx_ask_collection_conversation_message));
    }

    // Unknown plugin messages lose forward, revoke, more, copy, collection and deposit box.
    if (!isKnownMessagePluginKey(chatMessage.getPluginKey()) && "plugin_message"
        .equals(chatMessage.getMessage_type())) {
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_forward_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_forward_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_cancel_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_cancel_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_more_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_more_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_copy_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_copy_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_ask_collection_conversation_message))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_ask_collection_conversation_message));
      }
      if (!disableItems.contains(context.getResources()
          .getString(R.string.mx_conversation_ask_safety_deposit_box))) {
        disableItems.add(context.getResources()
            .getString(R.string.mx_conversation_ask_safety_deposit_box));
      }
    }
    if (disableDealLaterItem(chatMessage)) {
      disableItems.add(
          context.getResources().getString(R.string.mx_ask_deal_later_conversation_message));
    }

    // Rich plugin messages cannot be collected.
    if("plugin_message".equals(chatMessage.getMessage_type()) && "rich_message".equals(chatMessage.getPluginKey())
        && !disableItems.contains(context.getResources().getString(R.string.mx_ask_collection_conversation_message))){
      disableItems.add(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
    }

    return disableItems;
  }

  /**
   * Shake, video, call-status and rich plugins build views from the whole message and row
   * position; others get only key and message id.
   */
  public View getPluginView(Context context, String pluginKey, final MXChatPlugin chatPlugin, String key, ConversationMessage chatMessage, int itemPosition) {
    View view = null;
    if (pluginKey.equals("app_shake") || pluginKey.equals("XY_Video") ||
        pluginKey.equals("meeting") || pluginKey.equals("rich_message")) {
      view = chatPlugin.getPluginMessageView(context, key, chatMessage.getMessage_id(), chatMessage, itemPosition);
    }else {
      view = chatPlugin.getPluginView(context, key, chatMessage.getMessage_id());
    }
    return view;
  }

  /****************************快捷回复****************************/
  private void updateQuickReplyText(Context context, TextView tvQuickReplyTo, ConversationMessage chatMessage){
    // Builds the list of reply senders. A leading emoji image sits on the first character, and if
    // the list is cut, a bold, colored, clickable tail opens the full list.
    List<MessageRepliesInfo> messageRepliesInfoList = chatMessage.getMessageRepliesInfoList();

    StringBuilder stringBuilder = new StringBuilder();
    String tail = String.format(context.getString(R.string.mx_conversation_quick_reply_answer_count), messageRepliesInfoList.size());

    int count = 0;
    for(MessageRepliesInfo message : messageRepliesInfoList) {
      if(count > 0){
        stringBuilder.append(",  ");
      }
      if(message != null){
        if(message.getUser_id() != 0){
          CachePerson person = PersonCacheManager.getInstance().getPerson(context, message.getUser_id());
          if(person != null) stringBuilder.append(person.getName());
          count++;
          // Resource override of the name limit, 10 when absent. When exactly limit replies are
          // present, all names show without a tail. With more, after the limit-th name, "... " and
          // the tail with the full count are appended.
          int limit = ResourceUtils.getIntByNameOrDefault(context, "mx_conversation_quick_reply_receiver_count", 10);
          if(messageRepliesInfoList.size() == limit && count == limit){
            break;
          }
          if(count >= limit) {
            stringBuilder.append("... ");
            stringBuilder.append(tail);
            break;
          }
        }
      }
    }

    // The leading space is the character the emoji image span replaces at 0 to 1.
    SpannableStringBuilder spannedText = new SpannableStringBuilder(" " + stringBuilder.toString());
    Drawable topDrawable = context.getResources().getDrawable(R.drawable.em_146_small);
    if (topDrawable != null) {
      topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(),
          topDrawable.getIntrinsicHeight());
    }
    spannedText.setSpan(new MiddleImageSpan(topDrawable), 0, 1, 1);

    int color;
    // Own messages use theme group-7 and others group-8, for the whole text and the tail.
    if(chatMessage.getCurrent_user_id() == chatMessage.getSender_id()){
      color = Color.parseColor(ThemeUtils.getThemeGroupColorString(context, "group-7"));
    } else {
      color = Color.parseColor(ThemeUtils.getThemeGroupColorString(context, "group-8"));
    }
    tvQuickReplyTo.setTextColor(color);

    if(stringBuilder.toString().contains("...")) {
      // Offsets shift by one for the leading space. With "A... tail", "..." sits at 1 in the
      // builder and 2 in the spanned text, so start is 5, the space before the tail; end is start
      // + tail length + 1, the end of the tail.
      int start = stringBuilder.toString().indexOf("...") + 3 + 1;
      int end = tail.length() + start + 1;
      spannedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannedText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannedText.setSpan(new ReplyListSpan(context, messageRepliesInfoList), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      tvQuickReplyTo.setMovementMethod(new LinkMovementMethod());
    }

    tvQuickReplyTo.setText(spannedText);
  }

  /**
   * Clickable tail of a cut reply list: a tap opens the full reply list screen with the replies
   * passed as a Serializable extra.
   */
  private static class ReplyListSpan extends ClickableSpan {

    private List<MessageRepliesInfo> replies;
    private final Context context;

    public ReplyListSpan(Context context, List<MessageRepliesInfo> replies) {
      this.context = context;
      this.replies = replies;
    }

    @Override
    public void onClick(@NonNull View v) {
      Intent intent = new Intent(context, ConversationMessageReplyMoreActivity.class);
      intent.putExtra("message_replies", (Serializable) replies);
      context.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      // Drops the link underline; the color comes from the ForegroundColorSpan applied over the
      // same range.
      ds.setUnderlineText(false);
    }
  }

  /**
   * Code 112 with the position as a String and "quickReplyOption" true when opening reply details
   * and false when replying. viewEventHandler must be set before this is called, since it is used
   * without a check.
   */
  private void sendQuickReplyMessage(int position, boolean needScale){
    Message message = viewEventHandler.obtainMessage(112, String.valueOf(position));
    Bundle data = new Bundle();
    data.putBoolean("quickReplyOption", needScale);
    message.setData(data);
    viewEventHandler.sendMessage(message);
  }

  @SuppressLint("CheckResult")
  protected void displayQuickReplyOptions(Context context, ConversationMessage chatMessage, View deliverySetView, int position){
    LinearLayout layoutQuickReply = (LinearLayout) deliverySetView.findViewById(R.id.mx_receive_text_quick_container);
    if(layoutQuickReply == null) return;
    if(ChatMessageHelper.isQuickReplyMessage(chatMessage)){
      layoutQuickReply.setVisibility(View.VISIBLE);
      boolean isQuickReplyAttachment = ConversationMessageHelper.getInstance().isAtMeMessage(context, chatMessage, false);
      LinearLayout messageQuickReplyLayout = (LinearLayout) deliverySetView.findViewById(R.id.mx_ll_quick_reply_options);
      LinearLayout quickReplyContainer = (LinearLayout) deliverySetView.findViewById(R.id.ll_quick_reply_container);
      TextView tvQuickReplyTo = (TextView) deliverySetView.findViewById(R.id.mx_tv_quick_reply_answer);
      TextView tvQuickReplyPersonList = (TextView) deliverySetView.findViewById(R.id.mx_message_quick_reply_person_list);

      ChrysanthemumLoadingView loading = (ChrysanthemumLoadingView) deliverySetView.findViewById(R.id.clv_quick_reply_loading);

      // throttleFirst drops taps within 1000 ms of the last accepted one, so a double tap sends
      // one reply. The spinner starts at once and stays until a rebind sees loading cleared.
      ViewClickObservable.clicks(quickReplyContainer).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
        loading.setVisibility(View.VISIBLE);
        loading.start();
        sendQuickReplyMessage(position, false);
      });

      tvQuickReplyTo.setOnClickListener(v -> {
        if(isHideReplyView()){
          KitCommonUtils.showToast(context, context.getResources().getString(R.string.mx_reply_details_not_support), Toast.LENGTH_SHORT);
          return;
        }
        sendQuickReplyMessage(position, true);
      });

      tvQuickReplyPersonList.setOnLongClickListener(v -> handleLongClickEvent(v.getContext(), position, chatMessage));

      if (chatMessage.isQuick_reply_loading()) {
        loading.setVisibility(View.VISIBLE);
      } else {
        loading.stop();
        loading.setVisibility(View.GONE);
      }
      if(chatMessage.getCurrent_user_id() == chatMessage.getSender_id()){
        quickReplyContainer.setVisibility(ChatMessageHelper.hasNoReplies(chatMessage) ? View.GONE : View.VISIBLE);
        messageQuickReplyLayout.setVisibility(View.GONE);
        tvQuickReplyPersonList.setBackgroundResource(R.drawable.bg_mx_quick_reply_person_list_right);
      } else {
        quickReplyContainer.setVisibility(!isQuickReplyAttachment && ChatMessageHelper.hasNoReplies(chatMessage) ? View.GONE : View.VISIBLE);
        messageQuickReplyLayout.setVisibility(isQuickReplyAttachment && isMutiUser() ? View.VISIBLE : View.GONE);
        tvQuickReplyPersonList.setBackgroundResource(R.drawable.bg_mx_quick_reply_person_list_left);
      }
      // A message with no replies hides the name list and skips building it.
      if(ChatMessageHelper.hasNoReplies(chatMessage)) {
        tvQuickReplyPersonList.setVisibility(View.GONE);
      } else {
        tvQuickReplyPersonList.setVisibility(View.VISIBLE);
        updateQuickReplyText(context, tvQuickReplyPersonList, chatMessage);
      }
    } else {
      layoutQuickReply.setVisibility(View.GONE);
    }
  }

}
