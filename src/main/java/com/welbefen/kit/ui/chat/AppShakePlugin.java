/*
 * Chat plugin that shows a shake message as a fixed bubble whose text comes from a string
 * resource; it builds no input panel view and sends nothing.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * 应用抖动
 */
public class AppShakePlugin extends MXChatPlugin {

	JSONObject json = null;

	@Override
	public View getPluginView(Context context, String businessCardMsg, int messageId) {
		return null;
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

	}

	@Override
	public View getPluginMessageView(Context context, String shakeMsg, int messageId, ConversationMessage message, int pattern) {
		// The message string, id, message object and pattern are all ignored, so every shake
		// message looks the same; inflating with a null parent means the root's layout parameters
		// from the XML are not applied.
		View convertView = LayoutInflater.from(context).inflate(R.layout.mx_app_shake_from , null);
		TextView name = (TextView) convertView.findViewById(R.id.tv_app_shake_text);
		name.setText(context.getResources().getString(R.string.mx_plugin_app_shake_text));
		return convertView;
	}
}
