/*
 * Binds a sent plugin-type chat message into a right-aligned bubble. createCurrentView inflates
 * the layout once and caches its child views in fields, and init must run after it, once per
 * message, to fill them. init parses the body JSON, looks up a registered chat plugin by the
 * body's "key", asks getPluginView for its content, then sets the bubble background, theming,
 * layout params and click handlers for that key, falling back to an unknown-message layout. It
 * then sets the secret-chat countdown, send state, time header, forward selection and read marker.
 * getDisableItems uses the same key to pick which long-press menu items to hide.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;
import com.welbefen.kit.internal.common.bean.im.RedPacketMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.vh.send.SendPluginViewHolder;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeChatBubbleLinearLayout;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.base.ThemeParams;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public final class ChatToPluginViewHolder extends SendPluginViewHolder {

    /**
     * These fields are null until createCurrentView runs; every later init call on this holder
     * reuses them.
     */
    private View rootView = null;
    private LinearLayout descriptHeaderLayout = null;
    private MXAvatarOrnamentImageView avatarOrnamentView = null;// 聊天内容头像
    private LinearLayout rootLayout = null;
    private LinearLayout detailsLayout = null;
    private MXThemeChatBubbleLinearLayout contentBubble = null;
    private ImageView messageStateView = null;
    private ProgressBar uploadProgress = null;
    private ImageButton forwardSelectButton = null;
    /**
     * Forward-selection flag, loaded from the message in init and flipped on each tap of
     * forwardClickView before it is reported to mOnselectedListener.
     */
    private Boolean forwardSelected = false;
    private View forwardClickView = null;
    private MXVariableTextView readMarkerView;//阅读状态
    private MXVariableTextView readCountDownView;//倒计时秒数
    private FrameLayout secretLayout;//密盘消息顶部布局
    private ImageView avatarOriginView;//密盘消息头像

    /**
     * Inflates the outgoing plugin message layout, caches its child views in the fields and
     * returns the root view.
     */
    @Override
    public View createCurrentView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the root's own layout_ attributes from the XML are not
        // applied at this point.
        rootView = inflater.inflate(R.layout.mx_conversation_message_plugin_to, null);
        descriptHeaderLayout = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
        avatarOrnamentView = rootView.findViewById(R.id.iv_avatarOrnament); // 聊天内容头像
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_mx_conversation_message_plugin_to_root);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.ll_mx_conversation_message_plugin_to_details);
        contentBubble = (MXThemeChatBubbleLinearLayout) rootView.findViewById(R.id.plugin_content);
        messageStateView = (ImageView) rootView.findViewById(R.id.message_state);
        uploadProgress = (ProgressBar) rootView.findViewById(R.id.uploading_pb);
        forwardSelectButton = (ImageButton) rootView.findViewById(R.id.message_forward_selected);
        // Hands the forward-select button to the superclass hook as soon as it is found, before
        // any init call uses it.
        onImageButtonCreated(forwardSelectButton);
        forwardClickView = rootView.findViewById(R.id.forward_click_view);
        readMarkerView = rootView.findViewById(R.id.mx_message_read_marker);
        readCountDownView = rootView.findViewById(R.id.mx_message_to_read_marker_count_down_time);
        secretLayout = rootView.findViewById(R.id.fl_conversation_secret);
        avatarOriginView = rootView.findViewById(R.id.conversation_avatar_origin);
        return rootView;
    }

    /**
     * Builds the labels of long-press menu items to hide, based on the body's plugin "key". For
     * example, "red_packet" hides copy, collection, safe box, forward, cancel and more.
     * "app_shake" hides collection and safe box but keeps copy. "rich_message" hides copy and safe
     * box, because collection is added and then removed. A null or empty key hides only copy.
     * Superclass items are appended last.
     */
    @Override
    protected List<String> getDisableItems(Context context, ConversationMessage message) {
        List<String> list = new ArrayList<String>();
        JSONObject dataJSON = JSON.parseObject(message.getBody_text());
        // When the body gives no JSON object, the method returns null rather than a list, and the
        // superclass items are not added.
        if (dataJSON == null) {
            return null;
        }
        String pluginKey = dataJSON.getString("key");
        // The literal-first equals also handles a null key, so any message that is not a shake
        // message loses copy.
        if (!"app_shake".equals(pluginKey)) {//非摇一摇消息禁用复制
            list.add(context.getResources().getString(R.string.mx_ask_copy_conversation_message));
        }
        // Only the location, document share and cloud doc keys keep collection and safe box. The
        // empty-key guard means a message without a key does not lose them here.
        if (!TextUtils.isEmpty(pluginKey)) {//除位置、文档分享、云文档消息外，禁用收藏功能和密盘功能
            if (!(pluginKey.equals("mx_location") || pluginKey.equals("mx_doc_view") || pluginKey.equals("cloud_doc"))) {
                list.add(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
                list.add(context.getResources().getString(R.string.mx_conversation_ask_safety_deposit_box));
            }
        }
        // Red packets and walking messages also lose forward, cancel and more, on top of the
        // collection and safe box items added by the rule above.
        if (!TextUtils.isEmpty(pluginKey)) {//去除转发等选项（运动，红包消息）
            if (pluginKey.equals("red_packet") || pluginKey.equals("walking")) {
                list.add(context.getResources().getString(R.string.mx_ask_forward_conversation_message));
                list.add(context.getResources().getString(R.string.mx_ask_cancel_conversation_message));
                list.add(context.getResources().getString(R.string.mx_ask_more_conversation_message));
            }
        }

        // The message type is checked separately from the key, so an interact_message keeps
        // collection even when its key disabled it above; the safe box item stays disabled.
        if ("interact_message".equals(message.getMessage_type())) {//interact_message类型消息从禁用列表中移除收藏
            // remove(Object) drops only one occurrence, but the label was added at most once
            // above, so one call clears it.
            if (list.contains(context.getResources().getString(R.string.mx_ask_collection_conversation_message))) {
                list.remove(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
            }
        }

        // Rich messages keep collection enabled. Together with the rules above, they end with copy
        // and safe box disabled.
        if (!TextUtils.isEmpty(pluginKey) && pluginKey.equals("rich_message")) {//从禁用列表中移除收藏
            if (list.contains(context.getResources().getString(R.string.mx_ask_collection_conversation_message))) {
                list.remove(context.getResources().getString(R.string.mx_ask_collection_conversation_message));
            }
        }

        // Superclass items are added after the removals, so the removals above cannot take out an
        // item the superclass disables.
        list.addAll(super.getDisableItems(context, message));

        return list;
    }

    /**
     * Binds the message at position into the cached views. position and message are captured by
     * the listeners created below, so each listener acts on the message bound when it was set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void init(Context context, int position, List<ConversationMessage> messages, Boolean isMutiSelect) {
        final ConversationMessage message = messages.get(position);

        // Starting background; most key branches below replace it.
        contentBubble.setBackground(ContextCompat.getDrawable(context, R.drawable.mx_chatto_bg_app));
        //是否显示未读状态和倒计时
        MessageTimerListener timerListener = new MessageTimerListener(false, readCountDownView);
        MessageTimerNotifier.getInstance().register(message.getMessage_id(), timerListener);

        //位移布局是否显示
        if (message.isSecretChat()) {//是密盘聊天时
            avatarOrnamentView.setVisibility(View.GONE);
            secretLayout.setVisibility(View.VISIBLE);
            avatarOriginView.setBackgroundColor(context.getResources().getColor(R.color.mx_white));
            if (!message.isUnread()) {
                if (message.getMarkReadTime() > 0) {
                    secretChatTimeStart(context, message, readCountDownView);
                }else {
                    secretChatTimeStop(message, readCountDownView);
                }
            }else {
                secretChatTimeStop(message, readCountDownView);
            }
        }else {
            //普通聊天时
            avatarOrnamentView.setVisibility(View.VISIBLE);
            secretLayout.setVisibility(View.GONE);
            displayUserAvatar(avatarOrnamentView, mAvatarUrl, mAvatarOrnamentUrl, message.getSender_id());
        }

        // The bubble is reused across bindings, so earlier plugin or fallback views are cleared
        // before new content is added.
        contentBubble.removeAllViews();

        JSONObject dataJSON = null;
        // A parse failure is logged and leaves dataJSON null.
        try {
            dataJSON = JSON.parseObject(message.getBody_text());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        // Returning here skips the send-state, time header, forward selection and read marker
        // steps at the end of the method.
        if (dataJSON == null) {
            return;
        }
        String pluginKey = dataJSON.getString("key");
        // A null or empty key gets the unknown-message layout, wrap-content right-aligned params
        // on both the root and details layouts, no click, and the long-press menu on the bubble.
        if (pluginKey == null || "".equals(pluginKey)) {
            contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_layout_conversation_message_unknow_to, null);
            contentBubble.addView(view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            this.rootLayout.setLayoutParams(params);
            this.detailsLayout.setLayoutParams(params);
            contentBubble.setClickable(false);
            contentBubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return handleLongClickEvent(v.getContext(), position, message);
                }
            });
        } else {
            // A key with no registered plugin falls back to the same unknown-message handling as
            // an empty key.
            MXChatPlugin chatPlugin = MXUIEngine.getInstance().getChatManager().getChatPlugin(pluginKey);
            if (chatPlugin == null) {
                contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.item_layout_conversation_message_unknow_to, null);
                contentBubble.addView(view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT;
                this.rootLayout.setLayoutParams(params);
                this.detailsLayout.setLayoutParams(params);
                contentBubble.setClickable(false);
                contentBubble.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return handleLongClickEvent(v.getContext(), position, message);
                    }
                });
            } else {
                // The plugin's payload is the body's "data" value. It is passed on as a string to
                // the plugin and to the Gson parsing below.
                String pluginDataJSONStr = dataJSON.getString("data");

                if (pluginKey.equals("rich_message")) {
                    // For rich messages, a long-click listener is also set on the shared
                    // ChatManager. It routes to handleLongClickEvent with the position and message
                    // it reports and this binding's context.
                    MXUIEngine.getInstance().getChatManager().setOnMessageLongClickListener(new ChatManager.OnMessageLongClickListener() {
                        @Override
                        public void onMessageLongClick(int position, ConversationMessage message) {
                            handleLongClickEvent(context, position, message);
                        }
                    });
                }

                // Can return null. The branches that read child views check for this. red_packet,
                // create_a_topic or mx_doc_view with a null view fall through to the final else,
                // which shows the unknown-message layout.
                View pluginView = this.getPluginView(context, pluginKey, chatPlugin, pluginDataJSONStr,
                        message, position);

                //特殊消息，红包
                if (pluginKey.equals("red_packet") && pluginView != null) {
                    // The payload is parsed again with Gson into RedPacketMessage to read the
                    // title, description, trademark, icon URL and the two background URLs.
                    RedPacketMessage redPacketMessage =
                            new Gson().fromJson(pluginDataJSONStr, RedPacketMessage.class);
                    LinearLayout linearLayout =
                            (LinearLayout) pluginView.findViewById(R.id.ll_custom_bg);
                    TextView tv_title = (TextView) pluginView.findViewById(R.id.tv_red_title);
                    TextView tv_description = (TextView) pluginView.findViewById(R.id.tv_red_description);
                    TextView tv_trademark = (TextView) pluginView.findViewById(R.id.tv_red_trademark);
                    ImageView iv_red_icon = (ImageView) pluginView.findViewById(R.id.iv_red_icon);
                    View filterImageView = pluginView.findViewById(R.id.filter_indicator);

                    //去除底部灰色气泡
                    contentBubble.setBackgroundResource(0);
                    contentBubble.setIsSupportTheme(false);
                    filterImageView.setBackgroundResource(R.drawable.mx_pic_message_mask_to);
                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_icon_url())) {
                        ImageLoader.getInstance().displayImage(redPacketMessage.getRed_packet_icon_url(),
                                iv_red_icon);
                    }

                    // The custom pressed/normal background is built only when both URLs are
                    // non-empty; otherwise ll_custom_bg keeps the background from its layout.
                    if (!TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_normal_url())
                            && !TextUtils.isEmpty(redPacketMessage.getRed_packet_bg_selected_url())) {
                        // One-slot arrays let the two load callbacks share results. Each load
                        // stores its drawable and calls applyRedPacketBackground, which acts only
                        // once both slots are filled. So whichever load finishes second sets the
                        // background, in either order.
                        final Drawable[] nd = new Drawable[]{null};
                        final Drawable[] sd = new Drawable[]{null};
                        Glide.with(context).asDrawable()
                                .load(redPacketMessage.getRed_packet_bg_normal_url())
                                .into(new SimpleTarget<Drawable>() {

                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        nd[0] = resource;
                                        applyRedPacketBackground(linearLayout, nd[0], sd[0]);
                                    }
                                });
                        Glide.with(context).asDrawable()
                                .load(redPacketMessage.getRed_packet_bg_selected_url())
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        sd[0] = resource;
                                        applyRedPacketBackground(linearLayout, nd[0], sd[0]);
                                    }
                                });
                    }

                    tv_title.setText(redPacketMessage.getRed_packet_title());
                    tv_description.setText(redPacketMessage.getRed_packet_description());
                    tv_trademark.setText(redPacketMessage.getRed_packet_trademark());
                    // A tap launches a plugin through ChatController with a fixed URL; the request
                    // code is 1002 in group chats and 1001 otherwise.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String openUrl = "launchApp://chat://?value=100000&conversation_id=20123499";
                            int requestCode = isMutiUser() ? 1002 : 1001;
                            ChatController.getInstance().launchPluginByUrl(context, openUrl, requestCode);
                        }
                    });
                    linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, message);
                        }
                    });

                } else if (pluginKey.equals("create_a_topic") && pluginView != null) {
                    // Topic messages get their own bubble background and go through
                    // handleTopicClickEvent when tapped.
                    contentBubble.setBackgroundResource(R.drawable.mx_topic_chatto_bg);
                    pluginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleTopicClickEvent(v.getContext(), position, message);
                        }
                    });
                } else if (pluginKey.equals("contact_card")) {
                    // Contact cards, custom shares, ocu cards and locations only change the bubble
                    // background and switch theming off.
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    contentBubble.setIsSupportTheme(false);
                } else if (pluginKey.equals("share_custom_message")) {
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    contentBubble.setIsSupportTheme(false);
                } else if (pluginKey.equals("ocu_card")) {
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    contentBubble.setIsSupportTheme(false);
                } else if (pluginKey.equals("meeting")) {
                    // Meeting messages keep a themed bubble: theme support is switched on and
                    // refreshed from the current ThemeParams, and the bubble stays clickable.
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                    contentBubble.setIsSupportTheme(true);
                    contentBubble.refreshTheme(ThemeParams.getInstance(context));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    this.detailsLayout.setLayoutParams(params);
                    contentBubble.setClickable(true);
                } else if (pluginKey.equals("app_shake")) {
                    // 摇一摇消息
                    Drawable drawable = context.getResources().getDrawable(R.drawable.mx_chatto_bg);
                    // Shake messages get a plain, right-aligned, non-clickable bubble;
                    // getDisableItems also keeps copy enabled for them.
                    contentBubble.setBackground(drawable);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    this.detailsLayout.setLayoutParams(params);
                    contentBubble.setClickable(false);
                } else if (pluginKey.equals("mx_location")) {
                    // 位置消息
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg_app);
                    contentBubble.setIsSupportTheme(false);

                } else if (pluginKey.equals("mx_doc_view") && pluginView != null) {
                    // 分享消息
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                    // Document shares parse the payload into DocShareMessage, style its link text
                    // and open the document when tapped.
                    contentBubble.setClickable(true);
                    contentBubble.setIsSupportTheme(false);
                    final DocShareMessage docShareMessage =
                            new Gson().fromJson(pluginDataJSONStr, DocShareMessage.class);
                    // Cast to SpannableTextView, so docview_share_link must be that view type in
                    // the plugin's layout.
                    TextView shareLinkView = (SpannableTextView) pluginView.findViewById(R.id.docview_share_link);
                    String shareLinkText = docShareMessage.getMessage_string();
                    // 截取最后一个引号之后的链接部分
                    int linkstart = Math.min(shareLinkText.lastIndexOf("\"")+2, shareLinkText.length());
                    int linkend = shareLinkText.length();
                    // The spans are applied to a copy of the same getter result, so the indices
                    // computed from shareLinkText apply directly.
                    SpannableString spannableString = new SpannableString(docShareMessage.getMessage_string());
                    // 设置下划线
                    spannableString.setSpan(new UnderlineSpan(), linkstart, linkend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 修改字体颜色
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mx_color_click_in)), linkstart, linkend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shareLinkView.setText(spannableString);
                    pluginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // type=speaker is joined with '&', so getDoc_URL() is expected to
                            // already contain a query string.
                            String url = docShareMessage.getDoc_URL() + "&type=speaker";
                            MXWebActivity.loadUrl(context, url);
                        }
                    });
                } else if (pluginKey.equals("mx_finance_transfer")) {
                    // Finance transfers have no bubble background. Their details layout gets a
                    // width of 260 passed through WindowUtils.dip2px, with wrap-content height.
                    contentBubble.setBackgroundResource(0);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowUtils.dip2px(context, 260), ViewGroup.LayoutParams.WRAP_CONTENT);
                    this.detailsLayout.setLayoutParams(params);
                    contentBubble.setClickable(false);
                    contentBubble.setIsSupportTheme(false);
                } else if (pluginKey.equals("rich_message")) {
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                    // mutate() gives this bubble its own drawable state, so the group-5 theme
                    // colour filter does not tint other views that use mx_chatto_bg.
                    Drawable mDrawable = contentBubble.getBackground();
                    if (mDrawable != null) {
                        mDrawable.mutate().setColorFilter(ThemeUtils.getThemeGroupColorInteger(context, "group-5"), PorterDuff.Mode.SRC_IN);
                    }
                } else if (pluginKey.equals("cloud_doc")) {
                    // 云文档消息
                    contentBubble.setBackgroundResource(0);
                    // Cloud docs drop the bubble background and are not clickable. They are one of
                    // the keys for which getDisableItems keeps collection and safe box enabled.
                    contentBubble.setClickable(false);
                } else if (pluginKey.equals("XY_Video")) {
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                    // Padding is in raw pixels, not converted from dp. It is set after the
                    // background because a background drawable can apply its own padding.
                    contentBubble.setPadding(49, 4, 70, 4);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    this.detailsLayout.setLayoutParams(params);
                } else {
                    // Any key not listed above gets the plain bubble; the unknown-message layout
                    // shows only when its plugin gives no view.
                    contentBubble.setBackgroundResource(R.drawable.mx_chatto_bg);
                    if (pluginView == null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View view = inflater.inflate(R.layout.item_layout_conversation_message_unknow_to, null);
                        contentBubble.addView(view);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.RIGHT;
                    this.rootLayout.setLayoutParams(params);
                    this.detailsLayout.setLayoutParams(params);
                    contentBubble.setClickable(false);
                    contentBubble.setIsSupportTheme(false);
                    contentBubble.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, message);
                        }
                    });

                }

                // Every non-null plugin view is added last and gets the long-press menu, whichever
                // branch styled the bubble above.
                if (pluginView != null) {
                    contentBubble.addView(pluginView);
                    pluginView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return handleLongClickEvent(v.getContext(), position, message);
                        }
                    });
                }
            }
        }

        //根据消息发送结果，设置状态
        int sendState = message.getMessageSendState();
        // States 0, 1 and 2 each set both indicators; any other value leaves them as this holder's
        // previous binding set them. State 1 shows progress. State 2 shows the state icon, and
        // tapping it resends the message at this position.
        switch (sendState) {
            case 0:
                uploadProgress.setVisibility(View.GONE);
                messageStateView.setVisibility(View.GONE);
                break;
            case 2:
                uploadProgress.setVisibility(View.GONE);
                messageStateView.setVisibility(View.VISIBLE);
                messageStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResendEvent(position);
                    }
                });
                break;
            case 1:
                uploadProgress.setVisibility(View.VISIBLE);
                messageStateView.setVisibility(View.GONE);
                break;
        }

        displayMessageDescriptHeader(descriptHeaderLayout, position, messages);// 聊天时间
        // Shows or hides the select button and click area for multi-select, then seeds
        // forwardSelected from the message so the first tap flips the stored value.
        setSelectedView(forwardSelectButton, forwardClickView, isMutiSelect);
        forwardSelected = messages.get(position).isForward();
        forwardClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardSelected = !forwardSelected;
                // mOnselectedListener is called without a null check, so it must be set before a
                // tap can reach this view.
                mOnselectedListener.onSelected(forwardSelected);
            }
        });

        // Hidden first, so a marker left from an earlier binding does not stay visible when no
        // branch below shows it.
        readMarkerView.setVisibility(View.GONE);
        displayQuickReplyOptions(context, message, rootView, position);//快速回复选项
        //设置已读未读标志（群聊/单聊）
        if (isMutiUser()) {//群聊
            displayGroupReceiptView(context, readMarkerView, message);
        } else {
            if (needShowUnreadMarker(message, pluginKey) || message.isSecretChat()) {
                if (message.isUnread()) {
                    CacheManager.getInstance().getCurrentUser();
                    // Unread text uses the current theme colour string, parsed by
                    // Color.parseColor, which throws IllegalArgumentException for a string it
                    // cannot parse. Read text uses a fixed colour resource.
                    String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(context);
                    readMarkerView.setText(R.string.mx_message_unread);
                    readMarkerView.setTextColor(Color.parseColor(color));
                    readMarkerView.setVisibility(View.VISIBLE);
                } else {
                    readMarkerView.setText(R.string.mx_message_read);
                    readMarkerView.setTextColor(context.getResources().getColor(R.color.mx_message_marker_read_text_color));
                    readMarkerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing until both drawables are present. StateListDrawable uses the first state set
     * that matches, so pressed shows sd, neither focused nor pressed shows nd, focused shows sd,
     * and not focused shows nd.
     */
    private static void applyRedPacketBackground(LinearLayout layout, Drawable nd, Drawable sd) {
        if (nd == null || sd == null) {
            return;
        }
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, sd);
        sld.addState(new int[]{-android.R.attr.state_focused,
                -android.R.attr.state_pressed}, nd);
        sld.addState(new int[]{android.R.attr.state_focused}, sd);
        sld.addState(new int[]{-android.R.attr.state_focused}, nd);
        layout.setBackgroundDrawable(sld);
    }

    /**
     * Only in multi-select mode does it copy preSelected onto the button; otherwise the button
     * keeps its current selected state.
     */
    @Override
    public void setImgbtnView(Boolean isMutiSelect, Boolean preSelected) {
        if (isMutiSelect) {
            forwardSelectButton.setSelected(preSelected);
        }
    }
}
