package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class HealthPlugin extends MXChatPlugin {

    /**
     * Shared image options for both avatar types. They allow memory caching, cache the original
     * data on disk, use the default avatar as placeholder and error image, and round the corners
     * with a radius of 200.
     */
    private RequestOptions options = new RequestOptions().skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar)
            .transform(new RoundedCorners(200));

    @Override public View getPluginView(final Context context, final String body, int personid) {


        // Without a current user or identity no view is built, because the identity id is needed
        // for both lookups below.
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return null;
        }
        int identityID = user.getCurrentIdentity().getId();

        JSONObject messageData = null;
        try {
            // Parse errors are logged and lead to the null return just below.
            messageData = JSON.parseObject(body);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        if (messageData == null) {
            return null;
        }
        String type = messageData.getString("type");
        // The body is expected to carry a numeric "conversation_id", which is unboxed into an int
        // here.
        int conversationId = messageData.getInteger("conversation_id");
        final Conversation conversation =
                ChatDatabase.getInstance(context).getConversation(conversationId, identityID);
        ConversationService conversationService = new ConversationService();
        // When the conversation is not in the local database, ocuInfo stays null and a tap on the
        // card shows the install alert.
        final ConversationOcuInfo ocuInfo = conversation == null ? null
                : conversationService.getOcuInfo(context, conversation.getOcu_id(), identityID);


        View healthView = null;
        // TextUtils.equals is null-safe, so a missing "type" matches neither branch and the method
        // returns null.
        if (TextUtils.equals("like", type)) {
            healthView = View.inflate(context, R.layout.mx_chat_health_praise_msg_layout, null);
            ImageView likeUserAvatar = (ImageView) healthView.findViewById(R.id.mx_praise_user_avatar);
            TextView likeUserText = (TextView) healthView.findViewById(R.id.mx_praise_text);

            String like_avatar = messageData.getString("like_avatar");
            String like_username = messageData.getString("like_username");
            // The liker's avatar is loaded with the rounded options, and the liker's name is
            // formatted into the praise string.
            ImageLoader.getInstance()
                    .displayImage(ImageUtil.resolveUrl(like_avatar), likeUserAvatar, options);
            likeUserText
                    .setText(String.format(context.getString(R.string.mx_chat_health_praise_text), like_username));
            healthView.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    if(ocuInfo!=null&&!TextUtils.isEmpty(ocuInfo.getOcu_id())){

                        NativeOperation nativeOperation = new NativeOperation();
                        nativeOperation.construct("launchApp://" + ocuInfo.getOcu_id());
                        nativeOperation.getExtParamMap().put("health_open_path", "health_ranking");
                        nativeOperation.getExtParamMap().put("ranking_param", body);
                        if (conversation != null && conversation.isMultiUser()) {
                            nativeOperation.setScenarioId(1004);
                        } else {
                            nativeOperation.setScenarioId(1003);
                        }
                        UrlAppLaunchHelper.getInstance()
                                .launchAnyUrl(context, nativeOperation, "launchApp://" + ocuInfo.getOcu_id(),
                                        null, false);
                    }else {
                        KitCommonUtils.showToast(context,
                                context.getResources().getString(R.string.mx_app_store_app_install_alert),
                                Toast.LENGTH_SHORT);
                    }
                }
            });

        } else if (TextUtils.equals("ranking", type)) {
            healthView = View.inflate(context, R.layout.mx_chat_health_ranking_msg_layout, null);
            TextView rankingNum =
                    (TextView) healthView.findViewById(R.id.mx_chat_health_ranking_msg_num);
            TextView stepCount =
                    (TextView) healthView.findViewById(R.id.mx_chat_health_ranking_msg_step_count);
            ImageView rankingUserAvatar = (ImageView) healthView.findViewById(R.id.mx_ranking_champion_user_avatar);
            TextView championText = (TextView) healthView.findViewById(R.id.mx_ranking_champion_text);
            TextView rankingText = (TextView) healthView.findViewById(R.id.mx_chat_health_ranking_text);
            TextView stepText = (TextView) healthView.findViewById(R.id.mx_chat_health_step_text);

            String ranking = messageData.getString("ranking");
            String step = messageData.getString("step");
            String champion_avatar = messageData.getString("champion_avatar");
            String date = messageData.getString("date");
            rankingNum.setText(ranking);
            stepCount.setText(step);
            ImageLoader.getInstance()
                    .displayImage(ImageUtil.resolveUrl(champion_avatar), rankingUserAvatar,
                            options);
            try {
                // The date is parsed in the year-month-day pattern and re-formatted with the
                // pattern from resources. An unparsable date is only logged, and the champion text
                // keeps its layout value.
                Date parse = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                championText.setText(String.format(context.getString(R.string.mx_chat_health_ranking_text),
                        new SimpleDateFormat(context.getResources().getString(R.string.mx_chat_health_rankingdate_formator)).format(parse)));
            } catch (ParseException e) {
                MXLog.e("mx_app_warning", e);
            }
            // A ranking longer than four characters after trimming switches all five texts to the
            // "bigger" colour. For example, "12345" gets it, while " 123 " trims to "123" and gets
            // the "smaller" colour.
            if (ranking.trim().length() > 4) {
                rankingNum.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                stepCount.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                championText.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                rankingText.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));
                stepText.setTextColor(context.getResources().getColor(R.color.mx_health_bigger_text_color));

            } else {
                rankingNum.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                stepCount.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                championText.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                rankingText.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
                stepText.setTextColor(context.getResources().getColor(R.color.mx_health_smaller_text_color));
            }
            healthView.setOnClickListener(new View.OnClickListener() {
                // Same launch behaviour as the like card, including the fallback toast when no ocu
                // id is known.
                @Override public void onClick(View view) {
                    if(ocuInfo!=null&&!TextUtils.isEmpty(ocuInfo.getOcu_id())){
                        NativeOperation nativeOperation = new NativeOperation();
                        nativeOperation.construct("launchApp://" + ocuInfo.getOcu_id());
                        nativeOperation.getExtParamMap().put("health_open_path", "health_ranking");
                        nativeOperation.getExtParamMap().put("ranking_param", body);
                        if (conversation != null && conversation.isMultiUser()) {
                            nativeOperation.setScenarioId(1004);
                        } else {
                            nativeOperation.setScenarioId(1003);
                        }
                        UrlAppLaunchHelper.getInstance()
                                .launchAnyUrl(context, nativeOperation, "launchApp://" + ocuInfo.getOcu_id(),
                                        null, false);
                    }else {
                        KitCommonUtils.showToast(context,
                                context.getResources().getString(R.string.mx_app_store_app_install_alert),
                                Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        return healthView;
    }

    @Override public void createPluginMessage(Context context, MXChatPluginMessageSender helper) {

    }

    @Override public View getPluginMessageView(Context context, String body, int personid, ConversationMessage conversationMessage, int index) {
        return null;
    }

    /**
     * Health cards are left out of the unread marker.
     */
    @Override public boolean needShowUnreadMarker() {
        return false;
    }
}
