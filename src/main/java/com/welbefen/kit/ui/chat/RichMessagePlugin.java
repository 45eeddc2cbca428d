/*
 * Parses the message body as JSON and, when it yields an object, returns one full-screen view per
 * sender, kept in a cache keyed by the sender id as a string. The view is created and cached on
 * first use, then reused and detached from any earlier parent so the caller can attach it again.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.widget.MXChatAllScreenView;

import unnamed.MessageCache;

public class RichMessagePlugin extends MXChatPlugin {

	@Override
	public View getPluginMessageView(Context context, String bodyText, int sender_id, ConversationMessage cm,
			int position) {
		View result = null;
		JSONObject body_obj = null;
		try {
			// A body that fails to parse returns null at once, before the app context is set and
			// before the read-marking step.
			body_obj = JSON.parseObject(bodyText);
		}
		catch (Exception e) { return result; }
		if (MXKit.getAppContext() == null) {
			MXKit.setAppContext(context);
		}
		if (body_obj != null) {
			markReadMessage(context, sender_id);
			MXChatAllScreenView mxChatAllScreenView = MessageCache.getInstance().getAllScreenView(
					String.valueOf(sender_id));
			// Because the view is keyed only by sender, a later message from sender 42 reuses the
			// view built from the first message's bodyText, cm and position under key "42".
			if (mxChatAllScreenView == null) {
				mxChatAllScreenView = new MXChatAllScreenView(context, bodyText, sender_id, cm, position);
				MessageCache.getInstance().putAllScreenView(String.valueOf(sender_id), mxChatAllScreenView);
			}
			// An Android View can have only one parent, and adding an attached view to another
			// parent throws IllegalStateException, so the view is detached first.
			if (mxChatAllScreenView.getParent() != null) {
				((ViewGroup) mxChatAllScreenView.getParent()).removeView(mxChatAllScreenView);
			}
			result = mxChatAllScreenView;
		}
		return result;
	}

	@Override
	public View getPluginView(Context context, String bodyText, int sender_id) {

		return null;
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender pluginMessageSender) {

	}

}
