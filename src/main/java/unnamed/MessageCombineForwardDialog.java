/*
 * Shows a confirmation dialog before a forward is sent, listing the receivers, previewing the
 * forwarded content and taking an optional message, with a smiley panel that can take the
 * keyboard's place. ConfirmData must be set before onViewCreated, because the binders read it only
 * there. A WindowObserver made in onCreate reports keyboard changes, and emojiMode with the last
 * keyboard height decides which input panel shows. Confirm stores typed text as leaveMessage and
 * cancel clears it with the user ids; both close the dialog and then notify the ConfirmListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.databinding.DialogMessageCombineForwardLayoutBinding;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationChatDetailActivity;
import com.welbefen.kit.internal.im.ItemByItemPreviewUi;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.ConfirmData;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.meetkit.XYVideoHelper;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.web.WebHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MessageCombineForwardDialog extends DialogFragment {

  /**
   * Log tag used by the video branch of the preview click handler.
   */
  private static final String TAG = "ForwardDialog";
  /**
   * Package-visible so AvatarExpandListener and its animation listeners can reach the views;
   * assigned in onCreateView.
   */
  DialogMessageCombineForwardLayoutBinding binding;
  private ConfirmListener listener;
  /**
   * Created in onCreate and released in onDestroy; it holds both the per-view KeyboardListener and
   * the per-start DialogWindowListener.
   */
  private WindowObserver keyboardHelper;
  private DialogWindowListener windowHelper;
  /**
   * Last height reported by the keyboard callback; the smiley panel is given this height when it
   * replaces the keyboard.
   */
  private int keyboardHeight;
  private int placeholderIndex = 0;
  ConfirmData confirmData;
  /**
   * True for keyboard input, false once the smiley button chose the panel; AvatarExpandListener
   * also reads and resets it.
   */
  boolean emojiMode = true;
  /**
   * Whether the receiver grid is showing; flipped only by AvatarExpandListener.
   */
  boolean avatarsExpanded = false;

  /**
   * Links the smiley panel to the message input; called last in onViewCreated.
   */
  private void bindSmileyPanel() {
    binding.messageSmileyPanel.bindEditText(binding.etMessageInput);
  }

  /**
   * Called from the keyboard callback. Keyboard shown: keyboard mode is forced and the icon row
   * shows without the panel. Hidden in keyboard mode: the icon row is hidden. Hidden in smiley
   * mode: the panel shows at the last keyboard height, e.g. 800px if the keyboard was 800px tall.
   */
  private void updateInputPanel(boolean hasKeyboard) {
    binding.etMessageInput.setCursorVisible(hasKeyboard);
    if (hasKeyboard) {
      emojiMode = true;
      binding.smileBtn.setBackgroundResource(R.drawable.mx_input_smile_grey);
      binding.messageSmileyPanel.setVisibility(View.GONE);
      binding.flIconContainer.setVisibility(View.VISIBLE);
    } else if (emojiMode) {
      binding.flIconContainer.setVisibility(View.GONE);
    } else {
      ViewGroup.LayoutParams layoutParams = binding.messageSmileyPanel.getLayoutParams();
      layoutParams.height = keyboardHeight;
      binding.messageSmileyPanel.setLayoutParams(layoutParams);
      binding.messageSmileyPanel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Opens the combined-message detail screen with the combined JSON and the target conversation id
   * as text; the subtitle is passed with every occurrence of both localized type labels removed.
   */
  private void openCombineDetail() {
    Bundle bundle = new Bundle();
    MessageForwardDetailParams params = new MessageForwardDetailParams();
    params.messageJson = confirmData.combineJson;
    bundle.putSerializable("KEY_COMBINE_FORWARD_PARAMS", params);
    bundle.putString("KEY_COMBINE_FORWARD_CONVERSATION_ID", String.valueOf(confirmData.toCid));
    bundle.putString("subtitle", confirmData.subtitle.replace(ContextProvider.getContext().getString(R.string.mx_combine_forward_with_bracket), "").replace(ContextProvider.getContext().getString(R.string.mx_label_msg_type_chat_history), ""));
    MessageForwardDetailActivity.launch(getContext(), bundle);
  }

  /**
   * Hides the keyboard and both input panels before dismissing; dismiss runs only while the dialog
   * is showing, so a second call does not dismiss again.
   */
  private void closeDialogQuietly() {
    KitCommonUtils.hideKeyboard(getContext(), binding.etMessageInput);
    binding.flIconContainer.setVisibility(View.GONE);
    binding.messageSmileyPanel.setVisibility(View.GONE);
    Dialog dialog = getDialog();
    if (dialog.isShowing()) {
      dismiss();
    }
  }

  /**
   * Fills the preview row from confirmData and gives it one click handler; with no data the row is
   * hidden. Combine and item-by-item forwards show only the subtitle, single messages are
   * previewed by type, and image, video and emoji types replace the row's children with a
   * thumbnail.
   */
  private void bindForwardContent() {
    if (confirmData == null) {
      binding.llForwardContent.setVisibility(View.GONE);
      return;
    }
    // Opens a full view of what is forwarded. The item-by-item preview wins when message ids
    // exist, then the combine detail; otherwise a msg is required. Branches that build an Intent
    // have it started at the end, while the rest navigate on their own or do nothing.
    View.OnClickListener l = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (confirmData.isItemByItem && confirmData.msgIds != null) {
          ItemByItemPreviewUi.start(view.getContext(), confirmData.msgIds);
          return;
        } else if (confirmData.isCombine) {
          openCombineDetail();
          return;
        } else if (confirmData.msg == null)
          return;
        ConversationMessage message = confirmData.msg;
        String topic = message.getMessage_type();
        Intent intent = null;
        if ("image".equals(topic)) {
          intent = new Intent(view.getContext(), ImageDetailsActivity.class);
          intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
          ImageUrl imageUrl = new ImageUrl();
          String thumbnailUrl = confirmData.msg.getThumbnail_url();
          if (!TextUtils.isEmpty(thumbnailUrl) && new File(thumbnailUrl.replace("file://", "")).exists()) {
            imageUrl.setThumbnailUrl(thumbnailUrl);
          } else if (!TextUtils.isEmpty(confirmData.msg.getAdaptUrl())) {
            imageUrl.setThumbnailUrl(confirmData.msg.getAdaptUrl());
          } else {
            imageUrl.setThumbnailUrl(thumbnailUrl);
          }
          // The full-size URL appends a size suffix to the adapted URL, e.g. "abc" becomes
          // "abc/1280x1280".
          imageUrl.setNormalUrl(confirmData.msg.getAdaptUrl() + "/1280x1280");
          intent.putExtra("image_urls", (Serializable) Collections.singletonList(imageUrl));
          intent.putExtra("image_position", 0);
          Bundle bundle = new Bundle();
          bundle.putBoolean("has_extra_ops", false);
          intent.putExtra("INTENT_KEY_BUNDLE", bundle);
        } else if ("video".equals(topic)) {
          // Video only logs; intent stays null, so nothing is launched.
          HttpLogHelper.logDebug(TAG, "视频预览[完成]需求说暂时不要了=_=");
        } else if ("text_message".equals(topic) || "notice_message".equals(topic)) {
          intent = new Intent(view.getContext(), ConversationChatDetailActivity.class);
          intent.putExtra("mx_conversation_show_detail_msg", confirmData.msg);
          intent.putExtra("show_operation_window", false);
          intent.putExtra("show_at_all", false);
        } else if ("plugin_message".equals(topic)) {
          JSONObject jsonObject;
          // Body text that cannot be parsed ends the click silently.
          try {
            jsonObject = JSON.parseObject(confirmData.msg.getBody_text());
          } catch (JSONException e) {
            return;
          }
          String key = jsonObject.getString("key");
          JSONObject data = jsonObject.getJSONObject("data");
          // Only business cards, with a non-empty businessCardType, open a contact page; the
          // preview hides the arrow for personal cards to match.
          if ("contact_card".equals(key)) {
            String cardType = data.getString("businessCardType");
            if (!TextUtils.isEmpty(cardType)) {
              int personId = data.getIntValue("personID");
              KitCommonUtils.openContactDetailOrPublic(view.getContext(), personId, true, false);
            }
          } else if ("mx_location".equals(key)) {
            intent = new Intent(view.getContext(), LocationShowActivity.class);
            LocationData locationData = new LocationData();
            locationData.latitude = data.getDouble("MXLatitude");
            locationData.longitude = data.getDouble("MXLongitude");
            locationData.name = data.getString("MXLocationName");
            locationData.address = data.getString("MXLocationAddress");
            locationData.base64Img = data.getString("MXLocationImage");
            locationData.hasExtraOperate = false;
            intent.putExtra("intent_params", locationData);
          }
        } else if ("forward_message".equals(topic)) {
          openCombineDetail();
        } else if ("link".equals(topic) || "share_link".equals(topic)) {
          // Link messages open in preview-only mode through the web helper.
          ShareLink shareLink = ChatMessageHelper.getShareLinkOf(confirmData.msg);
          shareLink.setOnlyPreview();
          WebHelper.openUrl(view.getContext(), shareLink, confirmData.msg);
        } else if ("graph_message".equals(topic)) {
          // A graph message with no graph record does nothing on click.
          MXChatMessageGraph messageGraph = GraphManager.getInstance().getGraph(confirmData.msg);
          if (messageGraph != null) {
            String url = messageGraph.getUrl();
            ShareLink shareLink = new ShareLink();
            shareLink.setUrl(url);
            shareLink.setOnlyPreview();
            WebHelper.openUrl(view.getContext(), shareLink, confirmData.msg);
          }
        } else {
          // Any other type opens its owa URL; the preview hides the arrow when that URL is empty.
          ShareLink shareLink = new ShareLink();
          shareLink.setUrl(confirmData.msg.getOwa_url());
          shareLink.setOnlyPreview();
          WebHelper.openUrl(view.getContext(), shareLink, confirmData.msg);
        }
        if (intent != null)
          requireActivity().startActivity(intent);
      }
    };
    final SpannableTextView contentView = binding.tvForwardContent;
    // Built-in ellipsizing is off because the pre-draw listener below trims the text itself.
    contentView.setEllipsize(null);
    // Cut the preview down to two lines and end it with an ellipsis.
    contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Runs on the first draw, after the text set below. Example: if line two ends at offset
        // 57, characters 0 to 55 are kept and "..." is appended; the result is a plain String, so
        // spans are dropped.
        if (contentView.getLineCount() > 2) {
          int lineEnd = contentView.getLayout().getLineEnd(1);
          contentView.setText(contentView.getText().subSequence(0, lineEnd - 1) + "...");
        }
        // The listener removes itself so later redraws keep the trimmed text; returning false
        // skips this frame, so the trimmed text is drawn on the next pass.
        contentView.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
      }
    });
    // The row and the text view share one handler, so a tap on the text reaches it too.
    binding.llForwardContent.setOnClickListener(l);
    binding.tvForwardContent.setOnClickListener(l);
    // Combine and item-by-item forwards preview only the subtitle, with no movement method set on
    // the text.
    if (confirmData.isCombine || confirmData.isItemByItem) {
      binding.tvForwardContent.setText(confirmData.subtitle);
      binding.tvForwardContent.setMovementMethod(null);
      binding.forwardArrow.setVisibility(View.VISIBLE);
      return;
    }
    binding.forwardArrow.setVisibility(View.VISIBLE);
    LinearLayout linearLayout = binding.llForwardContent;
    // Without a single message nothing more is bound.
    if (confirmData.msg == null)
      return;
    String topic = confirmData.msg.getMessage_type();
    // Each case sets the preview text or view for one message type; unknown types show the type's
    // display name plus the message name.
    switch (topic) {
      case "graph_message": {
        GraphManager graphManager = GraphManager.getInstance();
        MXChatMessageGraph messageGraph = graphManager.getGraph(confirmData.msg);
        String prefix = "";
        if (messageGraph != null) {
          String graphType = messageGraph.getGraph_type();
          String title = messageGraph.getTitle();
          // Only cloud_file graphs get a label before the title; a missing graph leaves the text
          // empty.
          if (TextUtils.equals(graphType, "cloud_file"))
            prefix = getString(R.string.mx_label_msg_type_chat_graph_cloud_doc);
          prefix = prefix.concat(title);
        }
        binding.tvForwardContent.setText(prefix);
        break;
      }
      case "text_message":
      case "notice_message":
        // Links are drawn in the text's own current color, and the body goes through
        // setUnRichText.
        binding.tvForwardContent.setLinkColor(binding.tvForwardContent.getCurrentTextColor());
        binding.tvForwardContent.setUnRichText(confirmData.msg.getBody_text());
        binding.forwardArrow.setVisibility(View.VISIBLE);
        break;
      case "plugin_message":
        JSONObject jsonObject;
        try {
          jsonObject = JSON.parseObject(confirmData.msg.getBody_text());
        } catch (JSONException e) {
          break;
        }

        String key = jsonObject.getString("key");
        JSONObject data = jsonObject.getJSONObject("data");
        String value = null;
        StringBuilder builder = new StringBuilder();
        // Contact cards pass "biz" or "" to the label helper by card type, and ocu cards pass
        // null; both then append the card's name.
        if ("contact_card".equals(key) || "ocu_card".equals(key)) {
          if ("contact_card".equals(key)) {
            String cardType = data.getString("businessCardType");
            boolean biz = !TextUtils.isEmpty(cardType);
            boolean personalCard = !biz;
            binding.forwardArrow.setVisibility(personalCard ? View.INVISIBLE : View.VISIBLE);
            value = personalCard ? "" : "biz";
          }
          builder.append(ChatMessageHelper.getPluginMessageLabel(ContextProvider.getContext(), key, value));
          builder.append(data.getString("name"));
        } else if ("mx_location".equals(key)) {
          if (data.getString("MXLocationName").contains("")) {
            builder.append(ChatMessageHelper.getPluginMessageLabel(ContextProvider.getContext(), key, null));
            builder.append(data.getString("MXLocationName").replace("&nbsp;", " "));
          }
        } else {
          // XY_Video shows the data's content with &nbsp; turned into spaces; when that is empty,
          // it shows the video reply string formatted with the meeting title for pushType.
          if ("XY_Video".equals(key)) {
            String displayText = data != null && data.containsKey("content") ? data.getString("content") : null;
            if (!TextUtils.isEmpty(displayText)) {
              displayText = displayText.replace("&nbsp;", " ");
            }
            if (TextUtils.isEmpty(displayText)) {
              int pushType = data.getIntValue("pushType");
              String meetingTitle = XYVideoHelper.getMeetingTitle(getContext(), pushType);
              displayText = String.format(getString(R.string.mx_reply_to_video_message), meetingTitle);
            }
            builder.append(displayText);
          } else {
            // Other plugin keys show only their label.
            builder.append(ChatMessageHelper.getPluginMessageLabel(ContextProvider.getContext(), key, null));
          }
        }
        binding.tvForwardContent.setText(builder);
        break;
      case "forward_message":
        // The subtitle is shown with one fixed label swapped for another; an empty subtitle hides
        // the whole row.
        if (!TextUtils.isEmpty(confirmData.subtitle)) {
          binding.tvForwardContent.setText(confirmData.subtitle.replace("合并转发", "聊天记录"));
        } else {
          binding.llForwardContent.setVisibility(View.GONE);
        }
        break;
      case "link": case "share_link":
        // The bracketed share tag in the type name becomes a circle tag or a link tag depending on
        // isCircle, and the share title is appended.
        String typeName = ChatMessageHelper.getMessageTypeNames(getContext()).get(topic);
        ShareLink shareLink = confirmData.msg.getShareLink();
        String linkName = shareLink.isCircle()
            ? typeName.replace("[分享]", "[工作圈分享]")
            : typeName.replace("[分享]", "[链接]");
        String shareTitle = shareLink.getTitle();
        binding.tvForwardContent.setText(linkName + shareTitle);
        break;
      case "image":
      case "video":
      case "emoji_message":
        // Media previews drop every existing child of the row, text view included, for one
        // inflated thumbnail, which leaves AvatarExpandListener a single child to cache.
        linearLayout.removeAllViews();
        // Inflating with the row as parent but not attached gives the frame LinearLayout params,
        // which the gravity cast below relies on.
        FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate( R.layout.forward_image_item_layout, linearLayout, false);

        final String thumbnailUrl = PathUtils.toFullUrl(confirmData.msg.getThumbnail_url());
        if ("emoji_message".equals(topic)) {
          // Child 0 is the image; emoji use the conversation emoji loader, while other types load
          // the full-URL thumbnail.
          ConversationImageUtil.displayMessageEmoji((ImageView) frameLayout.getChildAt(0), confirmData.msg, null);
        } else {
          ImageLoader.getInstance().displayImage(thumbnailUrl, (ImageView) frameLayout.getChildAt(0));
        }
        if ("video".equals(topic)) {
          // Child 1 is made visible only for video.
          frameLayout.getChildAt(1).setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        linearLayout.addView(frameLayout, layoutParams);
        break;
      default:
        // The default text is the type's display name followed by the message name.
        String clueText = ChatMessageHelper.getMessageTypeNames(getContext()).get(confirmData.msg.getMessage_type()) + confirmData.msg.getName();
        binding.tvForwardContent.setText(new SpannableString(clueText));
        if (TextUtils.isEmpty(confirmData.msg.getOwa_url())) {
          binding.forwardArrow.setVisibility(View.INVISIBLE);
        } else {
          binding.forwardArrow.setVisibility(View.VISIBLE);
        }
        break;
    }
    // Clears the movement method for every type after the switch.
    if (binding.tvForwardContent != null)
      binding.tvForwardContent.setMovementMethod(null);
  }

  /**
   * Shows who receives the forward; it needs confirmData and a current identity, whose id goes to
   * AvatarAdapter. Multi-conversation mode shows a six-column avatar grid. Otherwise the first
   * avatar and first name are shown, and when userIds is set, taps on them expand the full
   * receiver list.
   */
  private void bindReceiverInfo() {
    if (confirmData == null)
      return;
    UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
    if (currentUser == null || currentUser.getCurrentIdentity() == null)
      return;
    final int selfId = currentUser.getCurrentIdentity().getId();
    if (confirmData.isMultiSelectConversationMode) {
      binding.ivAvatar.setVisibility(View.GONE);
      binding.tvReceiverName.setVisibility(View.GONE);
      binding.avatarExpandArrow.setVisibility(View.GONE);
      binding.multiSelectAvatarLayout.setVisibility(View.VISIBLE);
      List<String> avatars = confirmData.avatar;
      if (avatars == null || avatars.isEmpty()) {
        return;
      }
      // Both scroll directions are disabled, so the grid never scrolls itself.
      GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6) {
        @Override
        public boolean canScrollHorizontally() {
          return false;
        }
        @Override
        public boolean canScrollVertically() {
          return false;
        }
      };
      binding.multiSelectAvatarLayout.setLayoutManager(layoutManager);
      AvatarAdapter avatarAdapter = new AvatarAdapter(getContext(), confirmData.avatar, selfId);
      binding.multiSelectAvatarLayout.setAdapter(avatarAdapter);
      return;
    } else {
      binding.ivAvatar.setVisibility(View.VISIBLE);
      binding.tvReceiverName.setVisibility(View.VISIBLE);
      binding.multiSelectAvatarLayout.setVisibility(View.GONE);
      binding.avatarExpandArrow.setVisibility(View.GONE);
      List<String> avatars = confirmData.avatar;
      if (avatars != null && !avatars.isEmpty()) {
        String avatarUrl = confirmData.avatar.get(0);
        // The first avatar is loaded from its full URL with the kit's avatar display options.
        ImageLoader.getInstance().displayImage(PathUtils.toFullUrl(avatarUrl), binding.ivAvatar, MXKit.getInstance().getAvatarDisplayImageOptions());
      }
      List<String> names = confirmData.name;
      if (names != null && !names.isEmpty()) {
        String name = confirmData.name.get(0);
        float textSize = binding.tvReceiverName.getTextSize();
        // The first name becomes a Spannable sized to the text view's current text size.
        Spannable nameSpan = AccountHolder.toSpannable(getContext(), name, textSize);
        binding.tvReceiverName.setText(nameSpan);
      }
      if (confirmData.userIds == null) return;
      // One listener instance serves all three views, so its cached children and the expand toggle
      // are shared; the arrow starts at 90 degrees, and each expand or collapse turns it by plus
      // or minus 180.
      AvatarExpandListener expandListener = new AvatarExpandListener(this);
      binding.avatarExpandArrow.setVisibility(View.VISIBLE);
      binding.avatarExpandArrow.setRotation(90);
      binding.ivAvatar.setOnClickListener(expandListener);
      binding.tvReceiverName.setOnClickListener(expandListener);
      binding.avatarExpandArrow.setOnClickListener(expandListener);
    }
  }

  /**
   * Read only when the view is created; a later call does not rebind the views.
   */
  public void setConfirmData(ConfirmData confirmData) {
    this.confirmData = confirmData;
  }

  /**
   * Receives the confirm and cancel outcomes; may stay null.
   */
  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  /**
   * Shared by the cancel button and framework cancels: clears the typed message and receiver ids
   * in ConfirmData, closes the dialog, then tells the listener, passing the cancel button.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    if (confirmData != null) {
      confirmData.leaveMessage = null;
      confirmData.userIds = null;
    }
    closeDialogQuietly();
    if (listener != null)
      listener.onCancel(binding.tvCancel);
  }

  @Override
  public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here, before any view, so onViewCreated and onStart can register on it.
    keyboardHelper = new WindowObserver();
  }

  @androidx.annotation.Nullable
  @Override
  public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
    // The framework dialog's window is configured before inflating; the passed container is
    // replaced by the window's content view, which only supplies layout params since attach is
    // false.
    Dialog dialog = getDialog();
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Cancelling by back key or outside touch is turned off on the dialog itself.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    Window window = dialog.getWindow();
    if (window != null) {
      container = (ViewGroup) window.findViewById(android.R.id.content);
      // A transparent window background (color 0), so only the layout's own background shows.
      window.setBackgroundDrawable(new ColorDrawable(0));
      // On ROMs that RomUtils detects, an explicit pixel height equal to the display height is
      // used instead of MATCH_PARENT.
      window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, RomUtils.isOnePlus() || RomUtils.isHuaWei() ? getResources().getDisplayMetrics().heightPixels : ViewGroup.LayoutParams.MATCH_PARENT);
      // The soft-input mode combines resize-on-keyboard with the keyboard kept hidden when the
      // window opens.
      window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    binding = DataBindingUtil.inflate(inflater, R.layout.dialog_message_combine_forward_layout, container, false);
    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    // Releases the observer created in onCreate and drops the window listener.
    if (keyboardHelper != null) {
      keyboardHelper.release();
    }
    windowHelper = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops any arrow rotation still running once the view is gone.
    if (binding.avatarExpandArrow != null)
      binding.avatarExpandArrow.animate().cancel();
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart can run more than once per instance, so the old window listener is removed first and
    // only one stays registered.
    if (windowHelper != null) {
      keyboardHelper.removeListener(windowHelper);
    }
    // Built for the current dialog window; requireNonNull throws if there is none.
    windowHelper = new DialogWindowListener(Objects.requireNonNull(getDialog().getWindow()));
    windowHelper.init();
    keyboardHelper.addListener(windowHelper);
  }

  @Override
  public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    StatusBarUtil.applyDefaultWindowColor(getDialog().getWindow());
    // The header text depends on multi-conversation mode; without confirmData it keeps the
    // layout's text.
    if (confirmData != null) {
      if (confirmData.isMultiSelectConversationMode) {
        binding.tvSendTo.setText(R.string.multi_send_to);
      } else {
        binding.tvSendTo.setText(R.string.send_to);
      }
    }
    bindReceiverInfo();
    bindForwardContent();
    // The cancel button reuses the onCancel path.
    binding.tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onCancel(getDialog());
      }
    });
    binding.tvConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only non-empty input is stored, and an empty box leaves leaveMessage as it was; the
        // listener gets confirmData even when it is null.
        String inputText = binding.etMessageInput.getText().toString();
        if (confirmData != null && !TextUtils.isEmpty(inputText)) {
          confirmData.leaveMessage = inputText;
        }
        closeDialogQuietly();
        if (listener != null)
          listener.onConfirm(view, confirmData);
      }
    });
    // On finger lift anywhere in the scroll area, smiley mode is left with its panels hidden and
    // the keyboard is hidden; returning false lets the scroll view still handle the touch.
    binding.scrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
          if (!emojiMode) {
            binding.flIconContainer.setVisibility(View.GONE);
            binding.messageSmileyPanel.setVisibility(View.GONE);
          }
          emojiMode = true;
          KitCommonUtils.hideKeyboard(view.getContext(), binding.etMessageInput);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        }
        return false;
      }
    });
    binding.smileBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Toggles between keyboard and smiley modes; showing or hiding the keyboard fires the
        // keyboard callback, whose updateInputPanel then hides or shows the smiley panel.
        emojiMode = !emojiMode;
        if (emojiMode) {
          binding.smileBtn.setBackgroundResource(R.drawable.mx_input_smile_grey);
          KitCommonUtils.showKeyboard(view.getContext(), binding.etMessageInput);
        } else {
          binding.smileBtn.setBackgroundResource(R.drawable.mx_input_smile_blue);
          KitCommonUtils.hideKeyboard(view.getContext(), binding.etMessageInput);
        }
      }
    });
    // The cursor stays hidden until the keyboard callback reports the keyboard shown.
    binding.etMessageInput.setCursorVisible(false);
    // This local listener shadows the ConfirmListener field; it stores the height before
    // updateInputPanel runs, because the smiley panel is sized from it.
    KeyboardListener.Callback listener = new KeyboardListener.Callback() {
      @Override
      public void onKeyboardChanged(boolean keyboardVisible, int keyboardHeight) {
        MessageCombineForwardDialog.this.keyboardHeight = keyboardHeight;
        updateInputPanel(keyboardVisible);
      }
    };
    // Registered on each view creation, and then the observer is attached to the dialog's window.
    keyboardHelper.addListener(new KeyboardListener(listener));
    keyboardHelper.attach(getDialog().getWindow());
    bindSmileyPanel();
  }

  /**
   * Callbacks to the caller: onConfirm gets the confirm button and the data, with leaveMessage set
   * when text was typed, and onCancel gets the cancel button after the ids and message were
   * cleared.
   */
  public interface ConfirmListener {
    void onConfirm(View view, ConfirmData confirmData);
    void onCancel(View view);
  }
}
