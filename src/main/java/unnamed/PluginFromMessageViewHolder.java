/*
 * Renders an incoming chat message whose body is a JSON object naming a plugin by its "key" field,
 * plus the data that plugin draws. createCurrentView inflates the row once and caches its child
 * views in fields, so it must run before init, which reads them all. init binds one message: it
 * sets up the avatar or secret-chat countdown, parses the body, asks the chat manager for the
 * plugin and its view, and then styles contentLayout per key. It then wires clicks, long clicks,
 * multi-select and read receipts. getDisableItems uses the same key to choose which long-press
 * menu entries to turn off.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.util.UrlParamUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.receive.ReceivePluginViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class PluginFromMessageViewHolder extends ReceivePluginViewHolder {
    private View rootView;
    private LinearLayout headerLayout;
    private MXAvatarOrnamentImageView ornamentAvatar;
    private TextView senderName;
    private LinearLayout detailsLayout;
    private LinearLayout contentLayout;
    private MXVariableTextView readMarker;
    private ImageButton forwardButton;
    /**
     * Local copy of the message's forward flag, set in init and flipped by each tap on
     * forwardClickView; only the listener is told of the change, the message itself is not updated
     * here.
     */
    private Boolean forwarded;
    private View forwardClickView;
    private MXVariableTextView countDownTime;
    private FrameLayout secretChatLayout;
    private ImageView avatarView;

    /**
     * Only sets defaults; the view fields get real values in createCurrentView, so init must not
     * be called first.
     */
    public PluginFromMessageViewHolder() {
        this.rootView = null;
        this.headerLayout = null;
        this.ornamentAvatar = null;
        this.senderName = null;
        this.detailsLayout = null;
        this.contentLayout = null;
        this.forwardButton = null;
        this.forwarded = false;
        this.forwardClickView = null;
    }

    @Override
    public View createCurrentView(Context context) {
        // Inflated with a null parent, so the row starts unattached and the adapter that calls
        // this attaches it later.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_from, null);
        this.headerLayout = (LinearLayout) this.rootView.findViewById(R.id.mx_message_descript_header);
        this.ornamentAvatar = (MXAvatarOrnamentImageView) this.rootView.findViewById(R.id.iv_avatarOrnament);
        this.senderName = (TextView) this.rootView.findViewById(R.id.sender_name);
        this.detailsLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_mx_conversation_message_plugin_from_details);
        this.contentLayout = (LinearLayout) this.rootView.findViewById(R.id.plugin_content);
        this.forwardButton = (ImageButton) this.rootView.findViewById(R.id.message_forward_selected);
        // The forward button is passed to the inherited hook right after lookup, before any other
        // view is fetched.
        this.onImageButtonCreated(this.forwardButton);
        this.forwardClickView = this.rootView.findViewById(R.id.forward_click_view);
        this.countDownTime = (MXVariableTextView) this.rootView.findViewById(R.id.mx_message_from_read_marker_count_down_time);
        this.secretChatLayout = (FrameLayout) this.rootView.findViewById(R.id.fl_conversation_secret);
        this.avatarView = (ImageView) this.rootView.findViewById(R.id.conversation_avatar_origin);
        this.readMarker = rootView.findViewById(R.id.mx_message_read_marker);
        return this.rootView;
    }

    @Override
    protected List<String> getDisableItems(final Context context, ConversationMessage conversationMessage) {
        // Builds the list of menu labels to disable by comparing against resource strings, so
        // entries are matched by their displayed text.
        List<String> disableItems = new ArrayList<String>();
        JSONObject body = JSON.parseObject(conversationMessage.getBody_text());
        // An unparseable-to-null body returns null rather than a list, and in that case the
        // superclass items are not added either.
        if (body == null)
            return null;

        final String key = body.getString("key");

        // Copy is disabled for every key except app_shake, including a missing or empty key.
        if (!"app_shake".equals(key)) {
            disableItems.add(context.getResources().getString(R.string.mx_ask_copy_conversation_message));
        }

        // Collection and the safety deposit box are disabled for any non-empty key except
        // mx_location, mx_doc_view and cloud_doc; with an empty key both stay enabled.
        if (TextUtils.isEmpty(key) == false && !key.equals("mx_location") && !key.equals("mx_doc_view") && !key.equals("cloud_doc")) {
            disableItems.add(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
            disableItems.add(context.getResources().getString(R.string.mx_conversation_ask_safety_deposit_box));
        }

        // red_packet and walking also lose forward, recall and more, on top of the entries added
        // above.
        if (TextUtils.isEmpty(key) == false && (key.equals("red_packet") || key.equals("walking"))) {
            disableItems.add(context.getResources().getString(R.string.mx_ask_forward_conversation_message)); //转发
            disableItems.add(context.getResources().getString(R.string.mx_ask_cancel_conversation_message)); //撤回
            disableItems.add(context.getResources().getString(R.string.mx_ask_more_conversation_message)); //更多
        }

        // For interact_message messages collection is enabled again. For example, key "vote" of
        // that type ends with copy and safety deposit box disabled but collection allowed.
        if ("interact_message".equals(conversationMessage.getMessage_type())) {
            if(disableItems.contains(context.getResources().getString(R.string.mx_ask_collection_conversation_message))){
                disableItems.remove(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
            }
        }
        // Superclass items are appended last and the list is not deduplicated, so a label can
        // appear twice.
        disableItems.addAll(super.getDisableItems(context, conversationMessage));
        return disableItems;
    }

    @Override
    @TargetApi(16)
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean isMultiSelected) {
        final ConversationMessage msg = messages.get(position);
        // Registered for every message before anything else, keyed by message id and tied to this
        // holder's countdown view.
        MessageTimerNotifier.getInstance().register(
                msg.getMessage_id(), new MessageTimerListener(false, countDownTime));
        // Secret chats hide the ornamented avatar and show the secret layout instead. The
        // countdown runs only when the message is already read and carries a positive mark-read
        // time. For example, a read message with mark-read time 0 gets the stopped state, as does
        // any unread message.
        if (msg.isSecretChat()) {
            this.ornamentAvatar.setVisibility(View.GONE);
            this.secretChatLayout.setVisibility(View.VISIBLE);
            this.avatarView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (!msg.isUnread()) {
                if (msg.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, msg, countDownTime);
                } else {
                    secretChatTimeStop(msg, countDownTime);
                }
            } else {
                secretChatTimeStop(msg, countDownTime);
            }
        } else {
            this.ornamentAvatar.setVisibility(View.VISIBLE);
            this.secretChatLayout.setVisibility(View.GONE);
            // checkNullSender runs even when the cache has no entry; the avatar and the name
            // long-press are set only when a cached person exists.
            CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(context, msg.getSender_id());
            checkNullSender(context, cachePerson, msg.getSender_id(), msg.getConversation_id());
            if (cachePerson != null) {
                // 显示头像
                displayUserAvatar(this.ornamentAvatar, cachePerson.getAvatar_url(), cachePerson.getOrnament_url(), msg.getSender_id());

                String senderName = cachePerson.getName();
                // The secret-chat flag passed here is always true in this branch, since secret
                // chats took the other path.
                longClickSenderUserName(context, this.ornamentAvatar, senderName, !msg.isSecretChat(), this.senderName);
            }
        }
        // 删除自定义消息旧的
        this.contentLayout.removeAllViews();
        JSONObject body = null;
        // A body that fails to parse is logged and treated like an empty one.
        try {
            body = JSON.parseObject(msg.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        // Returning here skips everything below, including padding, header, multi-select wiring,
        // the read marker and quick replies, while the avatar set above remains.
        if (body == null) {
            return;
        }

        String key = body.getString("key");

        // A null or empty key goes to the placeholder branch at the end of this method.
        if (key != null && !"".equals(key)) {
            // A key with no registered plugin also shows the placeholder, but through the branch
            // further down.
            MXChatPlugin mxChatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(key);
            if (mxChatPlugin != null) {
                String data = body.getString("data");
                // This listener goes on the engine's chat manager, not on this row, and is set
                // again each time a rich_message is bound.
                if (key.equals("rich_message")) {
                    MXUIEngine.getInstance().getChatManager().setOnMessageLongClickListener(new ChatManager.OnMessageLongClickListener() {
                        @Override
                        public void onMessageLongClick(int position, ConversationMessage conversationMessage) {
                            handleLongClickEvent(context, position, conversationMessage);
                        }
                    });
                }
                // The plugin may return no view. In that case red_packet, create_a_topic and
                // mx_doc_view fail their checks and fall to the final else, which shows the
                // placeholder. Keys such as contact_card or meeting get only their background,
                // with nothing added.
                View view = getPluginView(context, key, mxChatPlugin, data, msg, position);
                if (key.equals("red_packet") && view != null) {
                    // The red packet fields come from the "data" string of the body, decoded again
                    // here with Gson.
                    final RedPacketMessage redPacket = new Gson().fromJson(data, RedPacketMessage.class);
                    final LinearLayout mLayBackground = (LinearLayout) view.findViewById(R.id.ll_custom_bg);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_red_title);
                    TextView tvDescription = (TextView) view.findViewById(R.id.tv_red_description);
                    TextView tvTrademark = (TextView) view.findViewById(R.id.tv_red_trademark);
                    ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_red_icon);
                    View filterIndicator = view.findViewById(R.id.filter_indicator);

                    // The red packet draws its own background, so the bubble is cleared and the
                    // mask drawable goes on the filter indicator.
                    this.contentLayout.setBackgroundResource(0);
                    filterIndicator.setBackgroundResource(R.drawable.mx_pic_message_mask_from);

                    if (TextUtils.isEmpty(redPacket.getRed_packet_icon_url()) == false)
                        ImageLoader.getInstance().displayImage(redPacket.getRed_packet_icon_url(), ivIcon);

                    // Custom backgrounds are loaded only when both URLs are set. The two loads
                    // finish in either order. Each callback stores its drawable in a one-element
                    // array, which the anonymous class can write to, and applies the state list
                    // only when the other drawable is already there. For example, if the selected
                    // image arrives first it is just stored, and the later normal callback applies
                    // both.
                    if (TextUtils.isEmpty(redPacket.getRed_packet_bg_normal_url()) == false
                            && TextUtils.isEmpty(redPacket.getRed_packet_bg_selected_url()) == false) {
                        final Drawable[] bgDrawableNormal = {null};
                        final Drawable[] bgDrawableSelected = {null};
                        Glide.with(context).asDrawable().load(redPacket.getRed_packet_bg_normal_url()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@androidx.annotation.NonNull Drawable resource, @androidx.annotation.Nullable Transition<? super Drawable> transition) {
                                bgDrawableNormal[0] = resource;
                                if (bgDrawableSelected[0] != null)
                                    applyRedPacketBackground(mLayBackground, bgDrawableNormal[0], bgDrawableSelected[0]);
                            }
                        });
                        Glide.with(context).asDrawable().load(redPacket.getRed_packet_bg_selected_url()).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@androidx.annotation.NonNull Drawable resource, @androidx.annotation.Nullable Transition<? super Drawable> transition) {
                                bgDrawableSelected[0] = resource;
                                if (bgDrawableNormal[0] != null)
                                    applyRedPacketBackground(mLayBackground, bgDrawableNormal[0], bgDrawableSelected[0]);
                            }
                        });
                    }

                    // Texts are set whether or not the custom backgrounds load.
                    tvTitle.setText(redPacket.getRed_packet_title());
                    tvDescription.setText(redPacket.getRed_packet_description());
                    tvTrademark.setText(redPacket.getRed_packet_trademark());

                    // A tap marks the message read, using the multi-user call in group chats,
                    // before launching.
                    mLayBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, msg);
                            } else {
                                markReadMessage(v.getContext(), msg);
                            }

                            // The conversation id is appended to the launch URL. Request code 1002
                            // is used in multi-user chats and 1001 otherwise.
                            String launchUrl = UrlParamUtil.appendParams(redPacket.getLaunch_url(), "conversation_id=" + msg.getConversation_id(), false);
                            ChatController.getInstance().launchPluginByUrl(context, launchUrl, isMutiUser() ? 1002 : 1001);
                        }
                    });

                    // Long-press is on the background layout too, because it takes the clicks; the
                    // plugin view below gets its own handler as well.
                    mLayBackground.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, msg);
                        }
                    });
                } else if (key.equals("create_a_topic") && view != null) {
                    // Topic taps mark the message only in multi-user chats; in one-to-one chats
                    // the topic handler runs without marking it read here.
                    this.contentLayout.setBackgroundResource(R.drawable.mx_topic_chatfrom_bg_app);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, msg);
                            }
                            handleTopicClickEvent(v.getContext(), position, msg);
                        }
                    });
                } else if (key.equals("contact_card")) {
                    // These keys only change the bubble drawable and leave layout and click
                    // handling as they were.
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key.equals("share_custom_message")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key.equals("ocu_card")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key.equals("meeting")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                    LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Meeting cards shrink the details to wrap their content and make the content
                    // clickable.
                    this.detailsLayout.setLayoutParams(detailsLayoutParams);
                    this.contentLayout.setClickable(true);
                } else if (key.equals("mx_location")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg_app);
                } else if (key.equals("mx_doc_view") && view != null) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg);
                    // The share text has each "&nbsp;" replaced by a space before spans are
                    // measured, so the offsets below refer to the cleaned string.
                    final DocShareMessage shareMessage = new Gson().fromJson(data, DocShareMessage.class);
                    SpannableTextView textView = (SpannableTextView) view.findViewById(R.id.docview_share_link);
                    String message = shareMessage.getMessage_string();
                    if (message.contains("&nbsp;")) {
                        message = message.replace("&nbsp;", " ");
                    }

                    // The link starts two characters after the last double quote and runs to the
                    // end. For example, in see "A" link the last quote is at index 6, so start is
                    // 8 and "link" is underlined. With no quote, start is 1. min keeps start
                    // within the string, so a quote in the last position gives an empty span.
                    final int start = Math.min(message.lastIndexOf("\"") + 2, message.length());
                    final int end = message.length();
                    SpannableString ss =
                            new SpannableString(message);
                    ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(ss);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isMutiUser()) {
                                markMultiConversationMessage(context, msg);
                            } else {
                                markReadMessage(v.getContext(), msg);
                            }

                            // The suffix is appended to the shared URL as is, before the page
                            // opens in the in-app web activity.
                            String url = shareMessage.getDoc_URL() + "&type=audience";
                            MXWebActivity.loadUrl(context, url);
                        }
                    });
                } else if (key.equals("mx_finance_transfer")) {
                    // Transfers have no bubble, a fixed width of 260dp converted to pixels, and a
                    // content area that is not clickable.
                    this.contentLayout.setBackgroundResource(0);
                    LinearLayout.LayoutParams selfLayoutParam = new LinearLayout.LayoutParams(
                            WindowUtils.dip2px(context, 260f),
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.detailsLayout.setLayoutParams(selfLayoutParam);
                    this.contentLayout.setClickable(false);
                } else if (key.equals("app_shake")) {
                    // Same bubble as the app cards, set as a drawable, with the details wrapped to
                    // content.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg_app);
                    this.contentLayout.setBackground(drawable);
                    LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.detailsLayout.setLayoutParams(detailsLayoutParams);
                } else if (key.equals("rich_message")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg);

                } else if (key.equals("cloud_doc")) {
                    // Cloud documents show without a bubble and without a clickable content area.
                    this.contentLayout.setBackgroundResource(0);
                    this.contentLayout.setClickable(false);

                } else if (key.equals("XY_Video")) {
                    this.contentLayout.setBackgroundResource(R.drawable.mx_chatfrom_bg);
                    // 有单视频内容时宽度自适应，否则使用固定宽度
                    if (!TextUtils.isEmpty(msg.getVideoSingleContent())) {
                        LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        this.detailsLayout.setLayoutParams(detailsLayoutParams);
                    } else {
                        LinearLayout.LayoutParams selfLayoutParam = new LinearLayout.LayoutParams(
                                WindowUtils.dip2px(context, 248f),
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        this.detailsLayout.setLayoutParams(selfLayoutParam);
                    }
                    // These paddings are raw pixels, unlike the dp-based width above.
                    this.contentLayout.setPadding(70, 4, 49, 4);

                } else {
                    // Any key not listed above gets the plain bubble; the placeholder shows only
                    // when its plugin gives no view.
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
                    this.contentLayout.setBackground(drawable);
                    if (view == null) {
                        View placeholderView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
                        this.contentLayout.addView(placeholderView);
                    }
                    LinearLayout.LayoutParams selfLayoutParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.detailsLayout.setLayoutParams(selfLayoutParam);
                    this.contentLayout.setClickable(false);

                    // In this branch the long-press sits on contentLayout, since there may be no
                    // plugin view to hold it.
                    this.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, msg);
                        }
                    });

                }
                // Each non-null plugin view is added only after styling and gets a long-press
                // handler with the same position and message.
                if (view != null) {
                    this.contentLayout.addView(view);

                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, msg);
                        }
                    });
                }


            } else {
                // Plugin not registered for the key: the plain bubble, the placeholder layout,
                // wrapped details and long-press on the content area.
                Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
                this.contentLayout.setBackground(drawable);
                View placeholderView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
                this.contentLayout.addView(placeholderView);
                LinearLayout.LayoutParams selfLayoutParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                this.detailsLayout.setLayoutParams(selfLayoutParam);
                this.contentLayout.setClickable(false);

                this.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleLongClickEvent(v.getContext(), position, msg);
                    }
                });
            }
        } else {
            // Empty or missing key: the same placeholder treatment as an unregistered plugin.
            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatfrom_bg);
            this.contentLayout.setBackground(drawable);
            View placeholderView = LayoutInflater.from(context).inflate(R.layout.item_layout_conversation_message_unknow_from, null);
            this.contentLayout.addView(placeholderView);
            LinearLayout.LayoutParams selfLayoutParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            this.detailsLayout.setLayoutParams(selfLayoutParam);
            this.contentLayout.setClickable(false);

            this.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v.getContext(), position, msg);
                }
            });
        }

        // 设置缩进
        this.setPadding(msg, this.contentLayout);

        // Receives the whole list plus the position rather than just this message.
        displayMessageDescriptHeader(headerLayout, position, messages);

        // 设置选择框view
        this.setSelectedView(this.forwardButton, this.forwardClickView, isMultiSelected);

        // 保存当前消息选中状态
        this.forwarded = messages.get(position).isForward();

        // 设置消息选中事件
        this.forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local copy and reports the new value; the listener is expected to have
                // been set before the user taps.
                forwarded = !forwarded;
                mOnselectedListener.onSelected(forwarded);
            }
        });

        //群聊消息送达状态
        readMarker.setVisibility(View.GONE);
        if (isMutiUser() && isGroupCreator()) {
            if (ChatController.getInstance().ConversationOwnerReceiptEnable()) {
                displayGroupReceiptView(context, readMarker, msg);
            }
        }
        // Quick reply options come last and get the root view, so they can place themselves
        // anywhere in the row.
        displayQuickReplyOptions(context, msg, rootView, position);
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so order counts. A pressed row
     * shows the selected image even when focused. An unpressed, unfocused row shows the normal
     * one, and a focused, unpressed row shows the selected one.
     */
    private static void applyRedPacketBackground(LinearLayout layout, Drawable normal, Drawable selected) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, selected);
        background.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, normal);
        background.addState(new int[]{android.R.attr.state_focused}, selected);
        background.addState(new int[]{-android.R.attr.state_focused}, normal);
        layout.setBackgroundDrawable(background);
    }

    @Override
    public void setImgbtnView(Boolean isMultiSelect, Boolean isSelect) {
        if (isMultiSelect) {
            this.forwardButton.setSelected(isSelect);
        }
    }

}
