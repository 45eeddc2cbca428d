/*
 * Renders a contact card in the chat plugin panel from a JSON argument string holding id, name and
 * avatar_url, and opens the matching public contact's detail page when the card is tapped. Only
 * getPluginView does any work; createPluginMessage does nothing and getPluginMessageView returns
 * null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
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
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

public class OcuCardPlugin extends MXChatPlugin {

    @Override
    public View getPluginView(Context context, String arg_content, int position) {
        // Stays null, and is returned as null, when parsing throws or yields no object.
        View contentView = null;
        JSONObject arg = null;
        try {
            arg = JSON.parseObject(arg_content);
        } catch (Exception e) {
            MXLog.e("mxdebug",e);
        }
        if (arg != null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);

            TextView name = (TextView) contentView.findViewById(R.id.name);
            TextView phone = (TextView) contentView.findViewById(R.id.phone);
            TextView type = (TextView) contentView.findViewById(R.id.type);
            ImageView avatar = (ImageView) contentView.findViewById(R.id.avatar);
            // The phone line is always hidden and the type label is always the service contact
            // string, whatever the JSON holds.
            name.setVisibility(View.VISIBLE);
            phone.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
            type.setText(context.getString(R.string.mx_service_contact));
            final String id = arg.getString("id");
            String pName = arg.getString("name");
            String pUrl = arg.getString("avatar_url");

            // An empty name or avatar URL leaves the layout's own text or image in place.
            if (!TextUtils.isEmpty(pName)) {
                name.setText(pName);

            }

            if (!TextUtils.isEmpty(pUrl)) {
                ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(pUrl), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            }

            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message is marked read before the id is checked, so a tap with an
                    // unusable id still marks it.
                    markReadMessage(context, position);
                    // id must be a decimal integer string; otherwise the tap is only logged
                    // and no detail page is opened.
                    Integer ocuId;
                    try {
                        ocuId = Integer.valueOf(id);
                    } catch (NumberFormatException e) {
                        MXLog.e("mxdebug", e);
                        return;
                    }
                    KitCommonUtils.openPublicContactDetail(context, ocuId);
                }
            });
        }

        return contentView;
    }

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {

    }

    @Override
    public View getPluginMessageView(Context context, String arg_content, int position, ConversationMessage message, int msgPosition) {
        return null;
    }
}
