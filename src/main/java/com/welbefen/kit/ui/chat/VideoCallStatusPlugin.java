/*
 * Renders call-status chat messages from a JSON body. It inflates a right or left layout depending
 * on whether the message's sender is the current identity, and shows either a call duration or a
 * status label. Tapping the view launches the body's app_url with the conversation id, unless
 * audio is already in use. handleMessage flags messages whose key is "meeting" and whose data is
 * non-empty so they skip the unread count, and needShowUnreadMarker turns the unread marker off.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.CacheManager;

public class VideoCallStatusPlugin extends MXChatPlugin {
	private final static String PLUGIN_KEY = "meeting";

	public VideoCallStatusPlugin() {
	}

	@Override
	public View getPluginView(Context context, String bodyText, int sender_id) {
		return null;
	}

	/**
	 * Treats three string-array resources as parallel tables, so the code at index i maps to
	 * callerValueArr[i] for the sender or receiverValueArr[i] for the receiver. It returns "" when
	 * an array is missing or the code array is empty, and null when no entry matches.
	 */
	private String getNameValue(final Context context, final String code, boolean isSender) {
		String[] statusCodeArr = ResourceUtils.getStringArrayByName(context, "mx_meeting_code");
		if (null == statusCodeArr || statusCodeArr.length == 0) {
			return "";
		}
		String[] callerValueArr = ResourceUtils.getStringArrayByName(context, "mx_meeting_message_caller");
		String[] receiverValueArr = ResourceUtils.getStringArrayByName(context, "mx_meeting_message_receiver");
		if (null == callerValueArr || null == receiverValueArr) {
			return "";
		}
		int length = statusCodeArr.length;
		for (int index = 0; index < length; index++) {
			String statusCode = statusCodeArr[index];
			// Empty codes are skipped, so an empty incoming code never matches a blank slot.
			if (TextUtils.isEmpty(statusCode)) {
				continue;
			}
			if (statusCode.equals(code)) {
				if (isSender) {
					return callerValueArr[index];
				} else {
					return receiverValueArr[index];
				}
			}
		}
		return null;
	}

	private void renderView(final Context context, boolean isSender, View mInflaterView, JSONObject jsonObject,
			final ConversationMessage cm) {
		TextView nameView = (TextView) mInflaterView.findViewById(R.id.tv_mx_video_status_name);
		ImageView fromIcon = (ImageView) mInflaterView.findViewById(R.id.icon_mx_video_status_from);
		ImageView toIcon = (ImageView) mInflaterView.findViewById(R.id.icon_mx_video_status_to);
		final String code = jsonObject.getString("code");
		final String roomType = jsonObject.getString("roomType");
		final String appUrl = jsonObject.getString("app_url");
		// duration stays 0 unless the key exists, and getIntValue also yields 0 for a present but
		// null value.
		int duration = 0;
		if (jsonObject.containsKey("duration")) {
			duration = jsonObject.getIntValue("duration");
		}
		// The sender sees only the "to" icon and the receiver only the "from" icon. Any roomType
		// other than "video", including null, selects the audio drawables.
		fromIcon.setVisibility(isSender ? View.GONE : View.VISIBLE);
		toIcon.setVisibility(isSender ? View.VISIBLE : View.GONE);
		fromIcon.setImageResource("video".equals(roomType) ? R.drawable.icon_meeting_video_receiver
				: R.drawable.icon_meeting_audio_receiver);
		toIcon.setImageResource("video".equals(roomType) ? R.drawable.icon_meeting_video_caller
				: R.drawable.icon_meeting_audio_caller);

		/**
		 * key duration 代表通话时长，如果存在这个字段，就显示通话时长
		 */
		if (jsonObject.containsKey("duration")) {
			// A present duration of 0 prints "00:00" directly instead of going through
			// DateUtils.formatDuration.
			if (duration != 0) {
				nameView.setText(String.format(context.getString(R.string.chat_video_status_video_time),
						DateUtils.formatDuration(duration)));
			} else {
				nameView.setText(String.format(context.getString(R.string.chat_video_status_video_time), "00:00"));
			}

		} else {
			// The status label is used only when no duration key exists.
			nameView.setText(getNameValue(context, code, isSender));
		}
		mInflaterView.setOnClickListener(new OnVideoClickListener(context, cm, appUrl));
	}

	@Override
	public View getPluginMessageView(final Context context, String bodyText, int sender_id,
			final ConversationMessage cm, int position) {
		// Parse errors are logged and leave jsonObject null, so the method returns null.
		JSONObject jsonObject = null;
		try {
			jsonObject = JSON.parseObject(bodyText);
		}
		catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		if (jsonObject == null) {
			return null;
		}
		final UserAccount ua = CacheManager.getInstance().getCurrentUser();
		if ((ua != null) && (ua.getCurrentIdentity() != null)) {
			// Ownership is judged by the message's own sender id against the current identity id,
			// not by the sender_id parameter.
			int currentUserId = cm.getSender_id();
			boolean isOwnerMessage = currentUserId == ua.getCurrentIdentity().getId();
			View mInflaterView = null;
			if (isOwnerMessage) {
				mInflaterView = LayoutInflater.from(context).inflate(R.layout.mx_video_status_container_right, null);
			} else {
				mInflaterView = LayoutInflater.from(context).inflate(R.layout.mx_video_status_container_left, null);
			}

			renderView(context, isOwnerMessage, mInflaterView, jsonObject, cm);
			return mInflaterView;
		}
		// Without a current user or identity, nothing is rendered.
		return null;
	}

	@Override
	public ConversationMessage handleMessage(Context context, ConversationMessage cm) {
		JSONObject pluginJsonObj = null;
		try {
			pluginJsonObj = JSON.parseObject(cm.getBody_text());
			// The same cm is returned in every case, and it is changed only by
			// setIgnoreUnreadCount.
			if (pluginJsonObj == null)
				return cm;
		}
		catch (Exception e) {
			return cm;
		}
		MXLog.log("mxvideo", "[VideoCallStatusPlugin][handleMessage] body is {} ", pluginJsonObj);

		String pluginData = pluginJsonObj.getString("data");
		// Messages without a non-empty "data" string are left untouched even when their key is
		// "meeting".
		if (TextUtils.isEmpty(pluginData)) {
			return cm;
		}
		String pluginKey = pluginJsonObj.getString("key");
		if (PLUGIN_KEY.equals(pluginKey)) {
			MXLog.log("mxvideo", "[VideoCallStatusPlugin][handleMessage] message plugin key is meeting and ignore unread count");
			cm.setIgnoreUnreadCount(true);
		}

		return cm;
	}

	/**
	 * Holds the context, message and URL captured at render time for use when the view is tapped.
	 */
	static class OnVideoClickListener implements View.OnClickListener {
		public Context			mContext;
		public ConversationMessage	message;

		public String			appUrl;

		@Override
		public void onClick(View v) {
			// The current user is checked again at click time, because it may have changed since
			// rendering.
			UserAccount ua = CacheManager.getInstance().getCurrentUser();
			if ((ua == null) || (ua.getCurrentIdentity() == null)) return;

			// When audio is occupied, a toast is shown and nothing is launched.
			if (AudioMediaManager.getInstance().checkOccupyAudio(mContext)) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.video_conference_ongoing), Toast.LENGTH_LONG).show();
				return;
			}

			NativeOperation nativeOperation = new NativeOperation();
			// The conversation id is stored as a string in the extra-parameter map before
			// construct(appUrl) and launchAnyUrl are called.
			nativeOperation.getExtParamMap().put("conversation_id", String.valueOf(message.getConversation_id()));
			nativeOperation.construct(appUrl);
			UrlAppLaunchHelper.getInstance().launchAnyUrl(mContext, nativeOperation, appUrl, "", false);
		}

		private OnVideoClickListener(Context context, ConversationMessage cm, String url) {
			this.mContext = context;
			this.message = cm;
			this.appUrl = url;
		}
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender pluginMessageSender) {

	}

	@Override
	public boolean needShowUnreadMarker() {
		return false;
	}
}
