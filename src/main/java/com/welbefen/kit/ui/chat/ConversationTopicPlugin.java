/*
 * Turns a topic message, whose body is a JSON object, into a card view. The "body" field is read
 * as HTML for the description, "title" fills the heading and "thumbnail_url" the image. A body
 * that fails to parse is logged and yields a null view. The other two plugin hooks do nothing or
 * return null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.AccountHolder;

public class ConversationTopicPlugin extends MXChatPlugin {

    @Override public View getPluginView(Context context, String body, int personid) {

        JSONObject messageData = null;
        try {
            // Parse errors are caught here, so a malformed body only logs and leads to a null
            // return rather than an exception in the caller.
            messageData = JSON.parseObject(body);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        View topicView = null;

        if (messageData != null) {
            topicView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_topic, null);
            TextView topicTitle = (TextView) topicView.findViewById(R.id.topic_top_title);
            ImageView thumbUrl = (ImageView) topicView.findViewById(R.id.topic_thumb);
            TextView bodyView = (TextView) topicView.findViewById(R.id.topic_desc);

            // Despite the local name, this holds the "body" field, which is shown as the
            // description text.
            String thumbString = messageData.getString("body");
            String topicTitleString = messageData.getString("title");
            String url = messageData.getString("thumbnail_url");

            if (!TextUtils.isEmpty(thumbString)) {
                // The HTML is first turned into styled text, then passed with the view's current
                // text size to formatHtml, so the result is sized for this TextView.
                Spanned content = Html.fromHtml(thumbString);
                bodyView.setText(AccountHolder.formatHtml(context, content, bodyView.getTextSize()));
            }

            if (!TextUtils.isEmpty(topicTitleString)) {
                topicTitle.setText(topicTitleString);
            }

            // An empty or missing URL shows the built-in topic icon. Otherwise the resolved URL is
            // loaded with the kit's avatar display options.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance()
                        .displayImage(ImageUtil.resolveUrl(url), thumbUrl,
                                MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                thumbUrl.setImageResource(R.drawable.mx_icon_chat_topic_message);
            }
        }
        return topicView;
    }

    @Override public void createPluginMessage(Context context, MXChatPluginMessageSender helper) {

    }

    @Override public View getPluginMessageView(Context context, String body, int personid, ConversationMessage conversationMessage, int index) {
        return null;
    }
}
