/*
 * Sends a document share as a plugin message built from a DocShareMessage that must be set first
 * through setDocShareMessage. If nothing was set, createPluginMessage sends nothing. getPluginView
 * inflates a fixed layout, and message rendering returns null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.DocShareMessage;

/**
 * 文档分享插件
 */
public class ShareDocViewPlugin extends MXChatPlugin {
	private DocShareMessage	docShareMessage;

	@Override
	public View getPluginView(Context context, String bodyText, int sender_id) {
		// With a null root, the layout parameters declared on the layout's root element are not
		// applied.
		final View mInflaterView = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_sharedocs, null);
		return mInflaterView;
	}

	@Override
	public View getPluginMessageView(Context context, String bodyText, int sender_id, ConversationMessage cm,
			int position) {
		return null;
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender pluginMessageSender) {
		DocShareMessage docShareMessage = getDocShareMessage();
		if (docShareMessage == null) {
			return;
		}
		JSONObject json = new JSONObject();
		// The JSON carries exactly three keys taken from the stored share. Null getter values are
		// still put into the map.
		json.put("creator_id", docShareMessage.getCreator_id());
		json.put("doc_URL", docShareMessage.getDoc_URL());
		json.put("message_string", docShareMessage.getMessage_string());
		// The JSON text is paired with this plugin's key, so the message can be routed back to the
		// plugin registered under that key.
		MXChatPluginMessge pluginMessage = new MXChatPluginMessge(json.toJSONString(), this.getKey());
		pluginMessageSender.sendSingleMessage(pluginMessage);
	}

	public DocShareMessage getDocShareMessage() {
		return docShareMessage;
	}

	public void setDocShareMessage(DocShareMessage docShareMessage) {
		this.docShareMessage = docShareMessage;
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
