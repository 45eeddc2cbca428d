/*
 * Offers a red packet entry in the chat plugin panel. The panel view is a fixed layout, and
 * picking the entry sends one plugin message whose JSON payload carries a launchApp URL plus the
 * texts and images for the packet. The plugin draws no message view of its own, and its three
 * setters only pass through to MXChatPlugin.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class RedPacketPlugin extends MXChatPlugin {

    @Override
    public void createPluginMessage(Context context, MXChatPluginMessageSender mxChatPluginMessageSender) {
        // Stored in the payload under launch_url.
        String url = "launchApp://red_envelope://";

        JSONObject json = new JSONObject();
        json.put("launch_url", url);
        // 红包标题
        String red_packet_title = context.getResources().getString(R.string.mx_red_packet_title);
        json.put("red_packet_title", red_packet_title);
        // 红包描述
        String red_packet_description = context.getResources().getString(R.string.mx_red_packet_description);
        json.put("red_packet_description", red_packet_description);
        // 普通红包背景图
        String red_packet_bg_normal_url = "";
        json.put("red_packet_bg_normal_url", red_packet_bg_normal_url);
        // 拆红包界面 鞭炮以上的红包背景图
        String red_packet_bg_selected_url = "";
        json.put("red_packet_bg_selected_url", red_packet_bg_selected_url);
        // 红包抽象 icon
        String red_packet_icon_url = "";
        json.put("red_packet_icon_url", red_packet_icon_url);
        // 商标
        String red_packet_trademark = context.getResources().getString(R.string.mx_red_packet_trademask);
        json.put("red_packet_trademark", red_packet_trademark);

        // The payload is serialized to a JSON string and tagged with the value of getKey() before
        // being sent as a single message.
        MXChatPluginMessge message = new MXChatPluginMessge(json.toJSONString(), getKey());
        mxChatPluginMessageSender.sendSingleMessage(message);
    }

    @Override
    public View getPluginView(Context context, String arg_content, int position) {
        View contentView;
        // arg_content and position are ignored; each call inflates a new view with no parent.
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_redpocket, null);
        return contentView;
    }

    @Override
    public View getPluginMessageView(Context context, String arg_content, int position, ConversationMessage message, int msgPosition) {
        return null;
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    @Override
    public void setNameResStringID(int nameResStringID) {
        super.setNameResStringID(nameResStringID);
    }

}
