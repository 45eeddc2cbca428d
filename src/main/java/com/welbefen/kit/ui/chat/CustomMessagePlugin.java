/*
 * Turns a JSON message body into a card with a title, up to two coloured tags, a subtitle, a
 * description, an origin line and an optional image. getPluginView parses the body into the
 * messageData field and then fills each view. Every text shown passes through removeSpace, which
 * turns "&nbsp;" into a plain space. A body that is not valid JSON leaves messageData null and the
 * method returns null. The message-creating hook does nothing, and the message-view hook returns
 * null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomMessagePlugin extends MXChatPlugin {

    /**
     * Kept on the instance and set again on each call to getPluginView, to null when the body is
     * not valid JSON.
     */
    JSONObject messageData = null;

    @Override public View getPluginView(Context context, String body, int personId) {


        try {
            messageData = new JSONObject(body);
        } catch (Exception e) {
            messageData = null;
            MXLog.e("mxdebug", e);
        }

        View pluginView = null;
        if (messageData != null) {

            // Both tag views start hidden. Each one is shown only when its tag entry has a
            // non-empty "value".
            pluginView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_custom_message, null);
            TextView custom_message_title = (TextView) pluginView.findViewById(R.id.custom_message_title);

            ColorTextView custom_message_tag = pluginView.findViewById(R.id.custom_message_tag);
            ColorTextView custom_message_tag_sec = pluginView.findViewById(R.id.custom_message_tag_sec);
            custom_message_tag.setVisibility(View.GONE);
            custom_message_tag_sec.setVisibility(View.GONE);

            TextView custom_message_subtitle = (TextView) pluginView.findViewById(R.id.custom_message_subtitle);
            ImageView custom_message_img = (ImageView) pluginView.findViewById(R.id.custom_message_img);
            TextView custom_message_description = (TextView) pluginView.findViewById(R.id.custom_message_description);
            TextView custom_message_origin = (TextView) pluginView.findViewById(R.id.custom_message_origin);

            String title = messageData.optString("title");

            new ArrayList<>();
            // Only the first two entries of "tags" are ever read. The second is read only when the
            // array has exactly two items, so with three or more entries only the first tag
            // appears.
            JSONArray ja = messageData.optJSONArray("tags");
            if(ja != null && ja.length() > 0){
                String tv = ja.optJSONObject(0).optString("value");
                String cl = ja.optJSONObject(0).optString("color");

                if(!TextUtils.isEmpty(tv)) {
                    custom_message_tag.setVisibility(View.VISIBLE);
                    custom_message_tag.setCtvText(removeSpace(tv));
                    if(!TextUtils.isEmpty(cl)){
                        try {
                            // The colour is stored without its leading '#', so "ff6600" becomes
                            // "#ff6600". A value that parseColor rejects is only logged, and the
                            // tag keeps its default background.
                            custom_message_tag.setCtvBackgroundColor(Color.parseColor("#"+cl));
                        } catch (IllegalArgumentException e) {
                            MXLog.e("mxdebug", e);
                        }
                    }
                }else{
                    custom_message_tag.setVisibility(View.GONE);
                }

                if(ja.length() == 2){
                    String tv2 = ja.optJSONObject(1).optString("value");
                    String cl2 = ja.optJSONObject(1).optString("color");
                    if(!TextUtils.isEmpty(tv2)) {
                        custom_message_tag_sec.setVisibility(View.VISIBLE);
                        custom_message_tag_sec.setCtvText(removeSpace(tv2));
                        if(!TextUtils.isEmpty(cl2)){
                            try {
                                custom_message_tag_sec.setCtvBackgroundColor(Color.parseColor("#"+cl2));
                            } catch (IllegalArgumentException e) {
                                MXLog.e("mxdebug", e);
                            }
                        }
                    }else{
                        custom_message_tag_sec.setVisibility(View.GONE);
                    }
                }
            }

            String subtitle = messageData.optString("subtitle");
            String img = messageData.optString("img");
            String description = messageData.optString("description");
            String origin = messageData.optString("origin");
            // An absent or empty subtitle hides its row and switches the description to a grey of
            // #999999. Otherwise the layout's own description colour stays.
            if(TextUtils.isEmpty(subtitle)){
                custom_message_subtitle.setVisibility(View.GONE);
                custom_message_description.setTextColor(Color.parseColor("#999999"));
            }


            // optString returns "" for a missing key, so removeSpace never receives null here, and
            // absent and empty fields are treated alike.
            custom_message_title.setText(removeSpace(title));
            custom_message_subtitle.setText(removeSpace(subtitle));
            custom_message_description.setText(removeSpace(description));
            // Without an "origin", the plugin's own name string from getNameResStringID is shown
            // as the source.
            if(TextUtils.isEmpty(origin)){
                custom_message_origin.setText(context.getResources().getText(this.getNameResStringID()));
            }else {
                custom_message_origin.setText(removeSpace(origin));
            }

            // The image view is shown and loaded only when "img" is non-empty. The URL goes
            // through resolveUrl first and is loaded with the loader's default options.
            if(TextUtils.isEmpty(img)){
                custom_message_img.setVisibility(View.GONE);
            }else{
                custom_message_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(img), custom_message_img);
            }



            pluginView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                }
            });

        }
        return pluginView;
    }

    /**
     * Replaces only the "&nbsp;" entity with a plain space and leaves any other HTML entity as it
     * is. The argument must not be null.
     */
    public String removeSpace(String s) {
        return s.replaceAll("&nbsp;", " ");
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender helper) {

    }


    @Override
    public View getPluginMessageView(Context context, String body, int personid, ConversationMessage conversationMessage, int index) {
        return null;
    }
}
