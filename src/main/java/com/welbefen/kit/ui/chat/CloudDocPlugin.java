/*
 * Chat plugin that draws a cloud-document card from a JSON message and opens a document preview
 * when the card is tapped. getPluginView builds the card and also reads the secrecy flag, which
 * decides whether a tap first asks for the account password. Message creation does nothing, and
 * the message-view path returns null.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * 此plugin处理云文档的样式和点击事件
 */
public class CloudDocPlugin extends MXChatPlugin {
	/**
	 * These widget references are overwritten on every getPluginView call, so they point only at
	 * the most recently built card.
	 */
	private TextView fileNameView;
	private TextView creatorNameView;
	private ImageView iconView;
	private ImageView secrecyIconView;

	@Override
	public View getPluginView(Context context, String businessCardMsg, final int messageId) {
		View convertView = View.inflate(context, R.layout.mx_conversation_cloud_doc_plugin_item_view, null);
		fileNameView = (TextView) convertView.findViewById(R.id.mx_cloud_doc_name);
		creatorNameView = (TextView) convertView.findViewById(R.id.mx_cloud_doc_creator);
		iconView = (ImageView) convertView.findViewById(R.id.mx_cloud_doc_icon);
		secrecyIconView = (ImageView) convertView.findViewById(R.id.file_is_secrecy_flag);

		// Top-level keys win. When file_name or fileId is empty, the value falls back to fileName
		// or fileId inside cloud_file_data. Example: a message holding only
		// cloud_file_data.fileName a.pdf shows a.pdf.
		JSONObject jsonObject = JSON.parseObject(businessCardMsg);
		String fileName = jsonObject.getString("file_name");
		String creatorName = jsonObject.getString("creator_name");

		JSONObject cloudFileDataObj = jsonObject.getJSONObject("cloud_file_data");
		String fileId = jsonObject.getString("fileId");

		if (TextUtils.isEmpty(fileName) && cloudFileDataObj != null) {
			fileName = cloudFileDataObj.getString("fileName");
		}

		if (TextUtils.isEmpty(fileId) && cloudFileDataObj != null) {
			fileId = cloudFileDataObj.getString("fileId");
		}

		final String docId = fileId;
		final String docName = fileName;

		final boolean isSecret;
		// Secrecy is taken from the top-level is_secrecy key whenever it is present, even if
		// false, and otherwise from isSecret inside cloud_file_data; with neither key the document
		// counts as not secret.
		if (jsonObject.containsKey("is_secrecy")) {
			isSecret = jsonObject.getBooleanValue("is_secrecy");
		} else {
			if (cloudFileDataObj != null) {
				isSecret = cloudFileDataObj.getBooleanValue("isSecret");
			} else {
				isSecret = false;
			}
		}

		if (isSecret) {
			secrecyIconView.setVisibility(View.VISIBLE);
		} else {
			secrecyIconView.setVisibility(View.GONE);
		}

		// The icon name is chosen from the file name's extension and then loaded through the image
		// loader.
		String extension = MimeTypeUtil.getExtension(fileName);
		String iconDrawableName = FileUtil.getFileIconName(extension);

		fileNameView.setText(fileName);
		// The creator line is hidden when creator_name is empty, so no blank label is shown.
		if (TextUtils.isEmpty(creatorName)) {
			creatorNameView.setVisibility(View.GONE);
		} else {
			creatorNameView.setVisibility(View.VISIBLE);
			creatorNameView.setText(context.getString(R.string.mx_conversation_cloud_file_creator, creatorName));
		}

		ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(iconDrawableName), iconView);

		convertView.setOnClickListener((View view) -> {
			// A tap does nothing without a current identity. Otherwise the message is looked up by
			// id for that identity to find its conversation, whose name and type go into the
			// preview request.
			UserAccount account = CacheManager.getInstance().getCurrentUser();
			if (account != null && account.getCurrentIdentity() != null) {
				int accoutnId = account.getCurrentIdentity().getId();
				String loginName = account.getLogin_name();
				ConversationMessage conversationMessage = ChatDatabase.getInstance(context).getMessageByMessageIdAndUser(String.valueOf(messageId),
						String.valueOf(accoutnId));
				Conversation conversation = ChatDatabase.getInstance(context).getConversation(conversationMessage.getConversation_id(),
						accoutnId);
				String conversationName = "";
				// The type defaults to group and becomes single for a one-to-one conversation. The
				// name falls back from the conversation name to the cached interlocutor names, and
				// then to names rebuilt by convertInterlocutor_user_name.
				String conversationType = "group";
				if (conversation != null) {
					if (conversation != null && !conversation.isMultiUser()) {
						conversationType = "single";
					}
					conversationName = conversation.getConversation_name();
					if (TextUtils.isEmpty(conversationName)) {
						conversationName = conversation.getInterlocutor_user_name();
					}
					if (TextUtils.isEmpty(conversationName)) {
						conversation.convertInterlocutor_user_name(context);
						conversationName = conversation.getInterlocutor_user_name();
					}
				}
				final String finalConversationName = conversationName;
				final String finalConversationType = conversationType;
				// Non-secret documents open at once; secret ones open only after password entry
				// reports success, and a failure opens nothing. The last argument is 1002 for a
				// multi-user conversation and 1001 otherwise.
				if (!isSecret) {
					ChatController.getInstance().requestCloudDocPreviewUrlAndOpen(context, docId, docName, finalConversationName,
							finalConversationType, true, conversation != null && conversation.isMultiUser()?1002:1001);
				} else {
					MXAPI.getInstance(context).startAuthPasswordEntry(context, loginName, new MXCommonCallBack() {
						@Override
						public void onSuccess(Object object) {
							ChatController.getInstance().requestCloudDocPreviewUrlAndOpen(context, docId, docName, finalConversationName, finalConversationType, true, conversation != null && conversation.isMultiUser()?1002:1001);
						}
						@Override
						public void mxError(Object object) {
						}
					});
				}

			}
		});
		return convertView;
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

	}

	@Override
	public View getPluginMessageView(Context context, String businessCardMsg, int messageId, ConversationMessage message, int pattern) {
		return null;
	}
}
