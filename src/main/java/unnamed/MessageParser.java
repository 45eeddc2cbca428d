/*
 * Converts server JSON into local beans: conversations, conversation catalogs, errors and chat
 * messages. parseConversation resolves the current user id for the conversation's network from the
 * cached account. It turns id arrays into comma-joined strings and merges unread and read stats
 * with the stored copy in ChatDatabase. parseMessageFull branches on message_type to decide how
 * the body is kept, writes inline base64 thumbnails and voice clips into cache directories, and
 * optionally resolves reply_to_msg one level deep. The pushMessage flag, fixed at construction, is
 * copied onto every message this instance builds.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.internal.im.bean.MessageForwardContents;
import com.welbefen.kit.internal.im.bean.MessageForwardSourceInfo;
import com.welbefen.kit.internal.im.bean.MessageForwardUserInfo;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.mail.k9.mail.internet.MimeTypeUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns server JSON for conversations, catalogs, errors and messages into local beans. Parsed
 * messages are checked against ChatDatabase, and embedded thumbnails and voice clips are written
 * to disk.
 */
public class MessageParser {
	/**
	 * parseMessageFull returns null for a message whose "code" equals this value, and parseError
	 * compares the error code against it.
	 */
	public static final int INVALID_MESSAGE_CODE = 10001;

	/**
	 * Set once by the constructor and copied onto each ConversationMessage built by
	 * parseMessageFull through setPushMessage.
	 */
	private final boolean pushMessage;

	/**
	 * Delegates with false, so messages parsed by an instance built this way are not flagged as
	 * push messages.
	 */
	public MessageParser()
	{
		this(false);
	}

	/**
	 * Appends one record linking msg to the message it replies to, if msg has a reply_to_msg key.
	 * For example, message 42 replying to 17 for user 5 adds
	 * {"current_user_id":5,"node_message_id":42,"parent_message_id":17}. If reply_to_msg is null
	 * or not an object, the exception is printed and swallowed, so this level adds nothing and the
	 * caller's walk continues.
	 */
	private void collectReplyPair(int currentUserId, JSONObject msg, JSONArray pairs) {
		try {
			if (!msg.containsKey("reply_to_msg")) {
				return;
			}
			JSONObject item = new JSONObject();
			item.put("current_user_id", currentUserId);
			item.put("node_message_id", msg.getIntValue("id"));
			item.put("parent_message_id", msg.getJSONObject("reply_to_msg").getIntValue("id"));
			pairs.add(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the current millisecond clock so that repeated thumbnails for one file get distinct
	 * names. For example, file id 88 at clock 1234 gives "88_1234.thumbnail".
	 */
	private String thumbnailFileName(ConversationMessage message) {
		return message.getFile_id() + "_" + System.currentTimeMillis() + ".thumbnail";
	}

	/**
	 * Decodes base64 voice data into the voice cache directory, naming the file with the file id
	 * plus the suffix of the message name. A null or empty string writes nothing.
	 */
	private void saveVoiceFile(ConversationMessage message, String voiceBase64) {
		if (voiceBase64 == null || "".equals(voiceBase64)) {
			return;
		}
		String fileName = message.getName();
		// The suffix keeps its dot, so name "clip.amr" with file id 9 gives "9.amr". A name with
		// no dot gives a bare "9".
		String fileSuffix = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());
		byte[] bytes = Base64.decode(voiceBase64, Base64.DEFAULT);
		try {
			File file = new File(ConversationImageUtil.getVoiceCacheDir() + File.separator + message.getFile_id() + fileSuffix);
			File voiceDir = new File(ConversationImageUtil.getVoiceCacheDir() + File.separator);
			// The write only goes ahead if the target's canonical parent is exactly the canonical
			// voice directory. A suffix holding separators or ".." would resolve elsewhere, and
			// then nothing is written.
			if (!voiceDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
				return;
			}
			// Errors from opening or writing the stream are logged and not rethrown. A failed
			// write leaves no voice file, but parsing of the message goes on.
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(bytes);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	/**
	 * Joins group_chat_admin_ids only for multi-user conversations, so it relies on setMulti_user
	 * having run first. For a one-to-one conversation the loop appends nothing and the admin ids
	 * become "". A missing array leaves the field untouched.
	 */
	private void parseAdminIds(Conversation conversation, JSONObject root) {
		JSONArray admin_ids = root.getJSONArray("group_chat_admin_ids");
		if (admin_ids == null) {
			return;
		}
		StringBuffer adminIds = new StringBuffer();
		for (int i = 0; i < admin_ids.size(); i++) {
			if (conversation.isMultiUser()) {
				int user_id = admin_ids.getIntValue(i);
				adminIds.append(user_id);
				adminIds.append(",");
			}
		}
		String _admin_ids = adminIds.toString();
		// Drops the single trailing comma, turning [3,7] from "3,7," into "3,7".
		if (_admin_ids.contains(",")) {
			_admin_ids = _admin_ids.substring(0, _admin_ids.length() - 1);
		}
		conversation.setAdmin_user_ids(_admin_ids);
	}

	/**
	 * In a multi-user conversation every id is kept. Otherwise the current user is filtered out,
	 * leaving only the other party.
	 */
	private void parseInterlocutorIds(Conversation conversation, JSONObject user_ids, int current_user_id) {
		if (user_ids == null) {
			return;
		}
		JSONArray interlocutor_ids = user_ids.getJSONArray("ids");
		StringBuffer interlocutorUserIds = new StringBuffer();
		for (int i = 0; i < interlocutor_ids.size(); i++) {
			if (conversation.isMultiUser()) {
				int user_id = interlocutor_ids.getIntValue(i);
				interlocutorUserIds.append(user_id);
				interlocutorUserIds.append(",");
			} else {
				if (current_user_id != interlocutor_ids.getIntValue(i)) {
					int user_id = interlocutor_ids.getIntValue(i);
					interlocutorUserIds.append(user_id);
					interlocutorUserIds.append(",");
				}
			}
		}
		String _interlocutor_user_ids = interlocutorUserIds.toString();
		if (_interlocutor_user_ids.indexOf(",") != -1)
			_interlocutor_user_ids = _interlocutor_user_ids.substring(0, _interlocutor_user_ids.length() - 1);
		// If filtering leaves nothing, the current user id is used. For example, ids [5,5] with
		// current user 5 build "" and then become "5".
		if ("".equals(_interlocutor_user_ids)) {
			_interlocutor_user_ids = String.valueOf(current_user_id);
		}
		conversation.setInterlocutor_user_ids(_interlocutor_user_ids);
	}

	/**
	 * Copies the server's last-message summary onto the conversation. If the locally stored copy
	 * of that message has status 4, the method returns before setting any last-message field.
	 */
	private void parseLastMessage(Context context, int current_user_id, Conversation conversation, JSONObject last_message) {
		if (last_message == null) {
			return;
		}

		int last_msg_id = last_message.getIntValue("id");
		if (last_msg_id > 0) {
			ConversationMessage _message = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(last_msg_id), current_user_id);
			int status = -1;
			if (_message != null) {
				status = _message.getStatus();
			}

			if (_message != null && status == 4) {
				return;
			}
		}

		conversation.setLast_msg_id(last_message.getIntValue("id"));
		conversation.setLast_msg_system(last_message.getString("system"));
		conversation.setLast_msg_type(last_message.getString("type"));
		conversation.setLast_msg_sender_id(last_message.getIntValue("sender_id"));
		conversation.setLast_msg_att_id(last_message.getIntValue("file_id"));
		conversation.setLast_msg_att_title(last_message.getString("name"));

		String catalog = last_message.getString("message_type");
		// For rich content and notifications, the body is HTML and only its plain text from
		// Html.fromHtml is kept, as the article title. All other types keep the body as the last
		// text.
		if ("rich_content_message".equals(catalog) || "notification".equals(catalog)) {
			String article_title = Html.fromHtml(last_message.getString("body")).toString();
			conversation.setLast_msg_article_title(article_title);
		} else {
			String body = last_message.getString("body");
			// An empty server body falls back to the stored message's body text, but only when its
			// send state is 0. This lookup reads the conversation's current user id, which
			// parseConversation sets before calling here.
			if (TextUtils.isEmpty(body)) {
				ConversationMessage dbMessage = ChatDatabase.getInstance(context).getMessageByMessageId(String.valueOf(conversation.getLast_msg_id()), conversation.getCurrent_user_id());
				if (dbMessage != null && dbMessage.getMessageSendState() == 0) {
					if (!TextUtils.isEmpty(dbMessage.getBody_text())) {
						body = dbMessage.getBody_text();
					} else {
						body = "";
					}
				}
			}
			conversation.setLast_msg_text(body);
		}
		conversation.setLast_msg_att_catalog(catalog);
		// seq is only written when present, so an absent key leaves the conversation's existing
		// value.
		if (last_message.containsKey("seq"))
			conversation.setLast_msg_seq(last_message.getIntValue("seq"));

	}

	/**
	 * Parses reply_to_msg with parseReply false, so nesting stops after one level. The locally
	 * stored copy is used instead when preferLocal says so. The reply id always comes from the
	 * server copy.
	 */
	private void parseReplyMessage(JSONObject root, ConversationMessage message) {
		if (!root.containsKey("reply_to_msg")) {
			return;
		}
		JSONObject replyToMsg = root.getJSONObject("reply_to_msg");
		if (replyToMsg == null) {
			return;
		}
		try {
			ConversationMessage cm = parseMessageFull(replyToMsg, false);
			ConversationMessage dbMsg = ChatDatabase.getInstance(ContextProvider.getContext()).getMessageByMessageId(String.valueOf(cm.getMessage_id()), cm.getCurrent_user_id());
			ConversationMessage replyMsg = cm;
			if (dbMsg != null && ConversationMessageHelper.getInstance().preferLocal(dbMsg, cm)) {
				replyMsg = dbMsg;
			}
			String json = JSON.toJSONString(replyMsg);

			message.setReplyToMsgId(cm.getMessage_id());
			message.setReplyToMsgJson(json);

			JSONArray pairs = new JSONArray();
			// Walks the whole root, not just reply_to_msg, so every reply link found at any object
			// depth is recorded. For example, A replying to B, whose nested object replies to C,
			// yields two pairs.
			collectReplyPairs(message.getCurrent_user_id(), root, pairs);
			String fullReplyJson = pairs.toString();
			message.setFullReplyMsgJson(fullReplyJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same join as the admin ids, applied to close_friends, and again only for multi-user
	 * conversations.
	 */
	private void parseVipIds(Conversation conversation, JSONObject root) {
		JSONArray vip_ids = root.getJSONArray("close_friends");
		if (vip_ids == null) {
			return;
		}
		StringBuffer VipIds = new StringBuffer();
		for (int i = 0; i < vip_ids.size(); i++) {
			if (conversation.isMultiUser()) {
				int user_id = vip_ids.getIntValue(i);
				VipIds.append(user_id);
				VipIds.append(",");
			}
		}
		String _VipIds = VipIds.toString();
		if (_VipIds.indexOf(",") != -1)
			_VipIds = _VipIds.substring(0, _VipIds.length() - 1);
		conversation.setVip_ids(_VipIds);
	}

	/**
	 * Mutates the given JSON in place. It removes image_base64 from each body_text entry and
	 * recurses into entries whose body is itself a forward_message. An entry whose body is not an
	 * object is left as is, because the exception is ignored and nested stays null.
	 */
	public void stripForwardImages(JSONObject forwardContents) {
		if (forwardContents == null || !forwardContents.containsKey("body_text")) {
			return;
		}
		JSONArray bodyText = forwardContents.getJSONArray("body_text");
		int size = bodyText.size();
		for (int i = 0; i < size; i++) {
			JSONObject item = bodyText.getJSONObject(i);
			item.remove("image_base64");
			if (item.containsKey("body")) {
				JSONObject nested = null;
				try {
					nested = item.getJSONObject("body");
				} catch (Exception ignored) {
				}
				if (nested != null && "forward_message".equals(nested.getString("message_type"))) {
					stripForwardImages(nested);
				}
			}
		}
	}

	/**
	 * Only top-level keys are filtered. Nested objects are put unchanged and still carry their own
	 * reply_to_msg keys.
	 */
	public synchronized String toJsonWithoutReply(JSONObject target) {
		JSONObject out = new JSONObject();
		for (String key : target.keySet()) {
			if ("reply_to_msg".equals(key)) {
				continue;
			}
			out.put(key, target.get(key));
		}
		return out.toString();
	}

	/**
	 * Depth-first walk that visits msg and then every value that is a JSONObject. Elements inside
	 * JSONArray values are not visited. It returns the same pairs array it was given, now filled.
	 */
	public synchronized JSONArray collectReplyPairs(int currentUserId, JSONObject msg, JSONArray pairs) {
		collectReplyPair(currentUserId, msg, pairs);
		for (String key : msg.keySet()) {
			Object value = msg.get(key);
			if (value instanceof JSONObject) {
				collectReplyPairs(currentUserId, (JSONObject) value, pairs);
			}
		}
		return pairs;
	}

	public void saveThumbnail(ConversationMessage message, String base64) {
		if (base64 == null || "".equals(base64)) {
			return;
		}
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		File file = null;
		try {
			file = new File(ConversationImageUtil.getThumbCacheDir(), thumbnailFileName(message));
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(bytes);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		if (file != null && file.length() > 0) {
			message.setThumbnail_url("file://" + file.getAbsolutePath());
		}
	}

	/**
	 * parseMessageFull uses this to turn "unknown" messages into "file" ones. A null or empty name
	 * never matches.
	 */
	public boolean hasKnownExtension(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}

		// The match is a case-sensitive suffix test against the first column of each MimeTypeUtil.MIME_TYPE_BY_EXTENSION row. Rows
		// with an empty first column are skipped, so they never match every name.
		for (String[] entry : MimeTypeUtil.MIME_TYPE_BY_EXTENSION) {
			if (!TextUtils.isEmpty(entry[0]) && fileName.endsWith(entry[0])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the card title when bodyText parses as a CardMessageBody, and the raw text when
	 * parsing throws or yields null. Empty input returns null. A parsed card without a title also
	 * yields null.
	 */
	public String parseCardTitle(String bodyText) {
		if (!TextUtils.isEmpty(bodyText)) {
			CardMessageBody cardMessageBody = null;
			try {
				cardMessageBody = JSON.parseObject(bodyText, CardMessageBody.class);
			} catch (Exception ignored) {
			}
			return cardMessageBody != null ? cardMessageBody.getTitle() : bodyText;
		}
		return null;
	}

	/**
	 * Fills mfc from a JSON string with source info, senders and the forwarded messages. Each
	 * message is parsed through parseMessage, including its reply. setBodyText is called even when
	 * body_text is absent, with an empty list.
	 */
	public void parseForwardContents(MessageForwardContents mfc, String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		JSONObject jsonObj = JSON.parseObject(content);
		if (jsonObj == null) {
			return;
		}
		JSONObject forward_from_conv_info = jsonObj.getJSONObject("forward_from_conv_info");
		if (forward_from_conv_info != null) {
			MessageForwardSourceInfo sourceInfo = JSON.parseObject(forward_from_conv_info.toJSONString(), MessageForwardSourceInfo.class);
			mfc.setSourceInfo(sourceInfo);
		}
		JSONArray forward_senders = jsonObj.getJSONArray("forward_senders");
		if (forward_senders != null) {
			List<MessageForwardUserInfo> senders = JSON.parseArray(forward_senders.toJSONString(), MessageForwardUserInfo.class);
			mfc.setUserInfo(senders);
		}
		JSONArray body_text = jsonObj.getJSONArray("body_text");
		List<ConversationMessage> msgs = new ArrayList<>();
		if (body_text != null) {
			for (int i = 0; i < body_text.size(); i++) {
				JSONObject message = body_text.getJSONObject(i);
				if (message != null) {
					ConversationMessage msg = parseMessage(message);
					try {
						// The raw created_at is used only when parseMessageFull left the converted
						// timestamp empty. An exception here is printed, and the message is still
						// added.
						if (message.containsKey("created_at")) {
							String createdAt = message.getString("created_at");
							if (!TextUtils.isEmpty(createdAt) && TextUtils.isEmpty(msg.getCreated_at())) {
								msg.setCreated_at(createdAt);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					msgs.add(msg);
				}
			}
		}
		mfc.setBodyText(msgs);
	}

	/**
	 * Returns null when there is no current account. The user id is the network-specific identity
	 * when the account maps this network_id. For example, network 3 mapped to "120" gives 120; an
	 * unmapped network falls back to the current identity's id.
	 */
	public Conversation parseConversation(Context context, JSONObject conversation) {
		if (conversation == null) {
			return null;
		}
		Conversation conv = new Conversation();
		int network_id = conversation.getIntValue("network_id");
		UserAccount account = CacheManager.getInstance().getCurrentAccount();
		if (account == null) {
			return null;
		}
		Map<String, String> networkIdentifyMap = account.getNetworkIdentifyMap();
		int current_user_id = account.getCurrentIdentity().getId();
		if (networkIdentifyMap.containsKey(String.valueOf(network_id))) {
			current_user_id = Integer.parseInt(account.getNetworkIdentifyMap().get(String.valueOf(network_id)));
		}
		conv.setConversation_id(conversation.getIntValue("id"));
		String conversationName = conversation.getString("name");
		conv.setConversation_name(conversationName);
		// An empty name with a non-empty default_name uses default_name as the interlocutor name.
		// Otherwise convertInterlocutor_user_name fills it.
		if (TextUtils.isEmpty(conversationName) && !TextUtils.isEmpty(conversation.getString("default_name"))) {
			conv.setInterlocutor_user_name(conversation.getString("default_name"));
		} else {
			conv.convertInterlocutor_user_name(context);
		}
		conv.setCreator_id(conversation.getIntValue("creator_id"));
		conv.setCurrent_user_id(current_user_id);
		conv.setMulti_user(conversation.getString("is_multi_user"));
		conv.setNotify(conversation.getString("remind"));

		JSONObject user_ids = conversation.getJSONObject("user_ids");
		// setMulti_user above must come first, because the id-list parsers branch on isMultiUser.
		parseInterlocutorIds(conv, user_ids, current_user_id);

		parseVipIds(conv, conversation);

		JSONObject last_message = conversation.getJSONObject("last_message");
		parseLastMessage(context, current_user_id, conv, last_message);

		parseAdminIds(conv, conversation);

		JSONObject stats = conversation.getJSONObject("stats");

		int unread_messages_count = stats.getIntValue("unread_messages_count"); //会话未读消息数
		// Unread count takes the lower of the server and stored values, and last read id takes the
		// higher. For example, server 5 unread against stored 2 gives 2, and server last read 100
		// against stored 120 gives 120. Reads already recorded locally are therefore kept.
		Conversation dbConv = ChatDatabase.getInstance(context).queryConversation(conv.getConversation_id(), current_user_id);
		if (dbConv != null) {
			if (unread_messages_count > dbConv.getUnread_messages_count()) {
				unread_messages_count = dbConv.getUnread_messages_count();
			}
		}
		conv.setUnread_messages_count(unread_messages_count);
		int last_read_message_id = stats.getIntValue("last_read_message_id");
		if (dbConv != null) {
			if (last_read_message_id < dbConv.getLast_read_message_id()) {
				last_read_message_id = dbConv.getLast_read_message_id();
			}
		}
		conv.setLast_read_message_id(last_read_message_id);
		conv.setOcu_id(conversation.getIntValue("ocu_id"));
		conv.setUpdate_at(DateUtils.toTimestamp(conversation.getString("updated_at"), null));
		conv.setType(conversation.getString("type"));
		conv.setWeb_url(conversation.getString("web_url"));
		conv.setApi_url(conversation.getString("api_url"));
		conv.setAvatar_url(conversation.getString("avatar_url"));
		conv.setOrnament_url(conversation.getString("ornament_url"));
		conv.setFeed_id(conversation.getIntValue("feed_id"));
		conv.setGraph_id(conversation.getString("graph_id"));
		conv.setDisplay_order(conversation.getIntValue("display_order"));
		conv.setVersion(conversation.getIntValue("version"));
		// top_at is always reset to empty, whatever the server sent.
		conv.setTop_at("");
		conv.setInvite_confirm(conversation.getString("invite_confirm"));
		conv.setOnly_admin_change_name(conversation.getString("only_admin_change_name"));
		conv.setForbid_exit(conversation.getBooleanValue("forbid_exit"));
		// Stored as the string "true" or "false". A missing key gives "false".
		conv.setIs_secret_chat(String.valueOf(conversation.getBooleanValue("is_secret_chat")));

		// Only a non-empty category_id overwrites the conversation's default.
		if (conversation.getString("category_id") != null && !"".equals(conversation.getString("category_id"))) {
			conv.setCategory_id(conversation.getString("category_id"));
		}

		String message_order = conversation.getString("message_order");
		// Missing or empty message_order defaults to "asc".
		if (message_order == null || "".equals(message_order)) {
			message_order = "asc";
		}
		conv.setMessage_order(message_order);

		// fixed is stored as a "true"/"false" string, and only when the key is present.
		if (conversation.containsKey("fixed")) {
			conv.setFixed(String.valueOf(conversation.getBooleanValue("fixed")));
		}

		// Each optional block has its own try, so a malformed field leaves just that field unset
		// without aborting the whole parse.
		try {
			if (conversation.containsKey("conv_scene_config")) {
				JSONObject conv_scene_config = conversation.getJSONObject("conv_scene_config");
				if (conv_scene_config != null) {
					conv.setConv_scene_configJSON(conv_scene_config.toJSONString());
				}
			}
		} catch (Exception ignored) {
		}

		try {
			if (conversation.containsKey("is_dept_conv")) {
				conv.setIs_dept_conv(conversation.getBooleanValue("is_dept_conv"));
			}
		} catch (Exception ignored) {
		}

		try {
			if (conversation.containsKey("dept_guest_user_ids")) {
				JSONArray dept_guest_user_ids = conversation.getJSONArray("dept_guest_user_ids");
				if (dept_guest_user_ids != null && !dept_guest_user_ids.isEmpty()) {
					// A comma goes before every element except the first, so [4,9] becomes "4,9".
					// An empty array sets nothing.
					StringBuilder userIds = new StringBuilder();
					for (int i = 0; i < dept_guest_user_ids.size(); i++) {
						int user_id = dept_guest_user_ids.getIntValue(i);
						if (i != 0) {
							userIds.append(",");
						}
						userIds.append(user_id);
					}
					conv.setDept_guest_user_ids(userIds.toString());
				}
			}
		} catch (Exception ignored) {
		}

		try {
			if (conversation.containsKey("conv_department")) {
				JSONObject conv_department = conversation.getJSONObject("conv_department");
				if (conv_department != null) {
					conv.setConv_departmentJSON(conv_department.toJSONString());
				}
			}
		} catch (Exception ignored) {
		}
		if (conversation.containsKey("conversation_openid")) {
			String openid = conversation.getString("conversation_openid");
			conv.setConversation_openid(openid);
		}
		if (conversation.containsKey("notice")) {
			JSONObject noticeObject = conversation.getJSONObject("notice");
			if (noticeObject != null) {
				int messageId = noticeObject.getIntValue("message_id");
				// Uses the merged counts. With 3 unread and last read 50, a notice at message 60
				// is flagged unread, while one at 40 is not. With 0 unread it is never flagged.
				if (!(unread_messages_count == 0 || last_read_message_id >= messageId)) {
					conv.setNoticeUnRead(true);
				}
				conv.setNoticeJson(noticeObject.toJSONString());
			}
		}
		try {
			if (conversation.containsKey("prohibited")) {
				boolean prohibited = conversation.getBooleanValue("prohibited");
				conv.setProhibited(prohibited);
			}
			if (conversation.containsKey("prohibited_user_ids")) {
				JSONArray prohibitedUserIds = conversation.getJSONArray("prohibited_user_ids");
				if (prohibitedUserIds != null && !prohibitedUserIds.isEmpty()) {
					StringBuilder userIds = new StringBuilder();
					for (int i = 0; i < prohibitedUserIds.size(); i++) {
						int user_id = prohibitedUserIds.getIntValue(i);
						if (i != 0) {
							userIds.append(",");
						}
						userIds.append(user_id);
					}
					conv.setProhibitedUserIds(userIds.toString());
				}
			}
		} catch (Exception ignored) {
		}
		return conv;
	}

	/**
	 * Returns null for null input. Otherwise it copies id, name, display type and avatar URL.
	 */
	public ConversationCatalog parseCatalog(JSONObject catalog)
	{
		if (catalog == null) {
			return null;
		}
		ConversationCatalog cc = new ConversationCatalog();
		cc.setId(catalog.getIntValue("id"));
		cc.setName(catalog.getString("name"));
		cc.setDisplay_type(catalog.getIntValue("display_type"));
		cc.setAvatar_url(catalog.getString("avatar_url"));
		return cc;
	}

	/**
	 * Returns null when status is missing or is not HTTP 200. With status 200, a missing code
	 * reads as 0, which differs from INVALID_MESSAGE_CODE, so null is returned. A present code of
	 * any value produces an MXError with that code and desc.
	 */
	public MXError parseError(JSONObject error)
	{
		MXError mxError = new MXError();
		int status = HttpURLConnection.HTTP_OK;
		if (error.containsKey("status")) {
			status = error.getIntValue("status");

		} else {
			return null;
		}
		if (status != HttpURLConnection.HTTP_OK) {
			return null;

		} else {
			if (!error.containsKey("code") && error.getIntValue("code") != INVALID_MESSAGE_CODE) {
				return null;
			}
			mxError.setErrorCode(error.getIntValue("code"));
			mxError.setMessage(error.getString("desc"));
		}
		return mxError;
	}

	/**
	 * Full parse including one level of reply resolution.
	 */
	public ConversationMessage parseMessage(JSONObject message) {
		return parseMessageFull(message, true);
	}

	/**
	 * Returns null for null input, for a message carrying INVALID_MESSAGE_CODE, and when the
	 * account has no identity for the message's network_id, which falls through to the final
	 * return.
	 */
	public ConversationMessage parseMessageFull(JSONObject message, boolean parseReply) {
		if (message == null) {
			return null;
		}
		if (message.containsKey("code")) {
			if (message.getIntValue("code") == INVALID_MESSAGE_CODE) {
				return null;
			}
		}
		ConversationMessage ms = new ConversationMessage();
		ms.setPushMessage(pushMessage);
		int network_id = message.getIntValue("network_id");
		ms.setNetwork_id(network_id);
		UserAccount account = CacheManager.getInstance().getCurrentAccount();
		Map<String, String> networkIdentifyMap = account.getNetworkIdentifyMap();
		if (networkIdentifyMap.containsKey(String.valueOf(network_id))) {
			int current_user_id = Integer.parseInt(networkIdentifyMap.get(String.valueOf(network_id)));
			ms.setAccount_id(account.getAccount_id());
			ms.setMessage_id(message.getIntValue("id"));
			ms.setConversation_id(message.getIntValue("conversation_id"));
			ms.setCurrent_user_id(current_user_id);

			ms.setType(message.getString("type"));
			// created_at is converted by DateUtils into a timestamp string. created_time is filled
			// only if that string parses as a long, and a parse failure leaves it at its default.
			String created_at = DateUtils.toTimestamp(message.getString("created_at"), null);
			ms.setCreated_at(created_at);
			if (!TextUtils.isEmpty(created_at)) {
				try {
					ms.setCreated_time(Long.valueOf(created_at));
				} catch (Exception ignored) {
				}
			}
			ms.setOriginal_image(message.getBooleanValue("original_image"));

			String message_type = message.getString("message_type");
			//message_type是文章消息或通知消息
			if ("rich_content_message".equals(message_type) || "notification".equals(message_type)) {
				// If body is not an object, getJSONObject throws, the error is logged, and the
				// message falls back to plain text with type text_message.
				JSONObject body = null;
				try {
					body = message.getJSONObject("body");
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
				if (body != null) {
					ms.setArticle_count(body.getIntValue("article_count"));
					ms.setInvalid_time(body.getString("invalid_time"));
					boolean secret = body.getBooleanValue("secret");
					JSONArray articles = body.getJSONArray("articles");
					// Each article gets the body's secret flag, written into the article objects
					// in place before they are serialized to articles_json.
					for (Object item : articles) {
						JSONObject article = (JSONObject) item;
						article.put("secret", secret);
					}
					ms.setArticles_json(articles.toJSONString());
					ms.setPopup_pic_url(body.getString("popup_pic_url"));
					ms.convertArticleList();
				} else {
					ms.setBody_text(message.getString("body"));
					message_type = "text_message";
				}
			} else {
				// Share links carry their fields at the top level. They are gathered into a
				// ShareLink, and then convertShareGraphJson runs on the message.
				if ("share_link".equals(message_type)) {
					ShareLink shareLink = new ShareLink();
					shareLink.setDesc(message.getString("description"));
					shareLink.setTitle(message.getString("title"));
					shareLink.setUrl(message.getString("url"));
					shareLink.setThumbnail(message.getString("thumbnail_url"));
					shareLink.setAppUrl(message.getString("app_url"));
					shareLink.setSource_id(message.getString("source_id"));
					shareLink.setSource_type(message.getString("source_type"));
					ms.setShareLink(shareLink);
					ms.convertShareGraphJson();
				} else {
					if ("graph_message".equals(message_type)) {
						if (message.containsKey("graph")) {
							try {
								JSONObject chat_message_graph = message.getJSONObject("graph");
								if (chat_message_graph != null) {
									// The graph's body is held as a string, so it is parsed
									// separately into MXChatMessageGraphBody. Any failure leaves
									// the graph fields unset with no log.
									String string_body = chat_message_graph.getString("body");
									String json = chat_message_graph.toJSONString();
									MXChatMessageGraphRuby rubyGraph = JSON.parseObject(json, MXChatMessageGraphRuby.class);
									MXChatMessageGraph messageGraph = rubyGraph.mergeToGraph();
									messageGraph.setBody(JSON.parseObject(string_body, MXChatMessageGraphBody.class));
									ms.setGraphMessageJson(json);
									ms.setMessageGraph(messageGraph);
								}
							} catch (Exception ignored) {
							}
						}
					} else {
						if ("app_message".equals(message_type) || "plugin_message".equals(message_type) || "forward_message".equals(message_type)) {
							JSONObject body = null;
							try {
								body = message.getJSONObject("body");
								// Forward bodies have their inline images stripped before being
								// stored as JSON text. body_text therefore never holds the base64
								// images of forwarded messages.
								if ("forward_message".equals(message_type)) {
									stripForwardImages(body);
								}
							} catch (Exception e) {
								MXLog.e("mx_app_warning", e);
							}
							if (body != null) {
								ms.setBody_text(body.toString());
							}
						} else {
							if ("interact_message".equals(message_type)) {
								// Builds a synthetic body {"key":"create_a_topic","data":...}.
								// Here data is the topic object serialized to a string, so it is
								// JSON encoded twice.
								JSONObject body = new JSONObject();
								body.put("key", "create_a_topic");
								JSONObject topicCreate = new JSONObject();
								topicCreate.put("body", message.getString("description"));
								topicCreate.put("title", message.getString("title"));
								topicCreate.put("thumbnail_url", message.getString("thumbnail_url"));
								topicCreate.put("app_url", message.getString("app_url"));
								topicCreate.put("web_url", message.getString("web_url"));
								body.put("data", topicCreate.toJSONString());
								ms.setBody_text(body.toJSONString());
							} else {
								if ("card_message".equals(message_type)) {
									JSON cardBody = message.getJSONObject("card_msg_info");
									if (cardBody != null) {
										ms.setBody_text(cardBody.toJSONString());
									}

								} else {
									// Every remaining type keeps its raw body and is marked as a
									// screenshot. An "unknown" message whose name ends with a
									// MimeTypeUtil extension is renamed to "file".
									ms.setScreenShot(true);
									ms.setBody_text(message.getString("body"));
									if ("unknown".equals(message_type) && hasKnownExtension(message.getString("name"))) {
										message_type = "file";
									}
								}
							}
						}
					}
				}
			}
			if (message.containsKey("message_info")) {
				ms.setMessage_info(message.getString("message_info"));
			}
			if (message.containsKey("version")) {
				ms.setVersion(message.getIntValue("version"));
			}
			ms.setSender_id(message.getIntValue("sender_id"));
			// Set after the branches, so renamed types such as text_message or file are what gets
			// stored.
			ms.setMessage_type(message_type);

			ms.setContent_type(message.getString("content_type"));

			ms.setFile_id(message.getIntValue("file_id"));
			ms.setOwa_url(message.getString("owa_url"));
			ms.setIcon(message.getString("icon"));
			ms.setName(message.getString("name"));
			ms.setSize(message.getIntValue("size"));
			// Rounded up, so a duration of 3.2 becomes 4. A missing key gives 0.
			ms.setDuration((int) Math.ceil(message.getDoubleValue("duration")));
			ms.setDownload_url(message.getString("download_url"));
			ms.setPreview(message.getString("preview"));
			ms.setPreview_url(message.getString("preview_url"));
			ms.setThumbnail_url(message.getString("thumbnail_url"));
			ms.setOpen_preview_url(message.getString("thumbnail_url") + "/1280x1280");
			ms.setSystem(message.getString("system"));

			ms.setDirect_to_user_id(message.getIntValue("direct_to_user_id"));
			ms.setGraph_id(message.getString("graph_id"));
			if (message.containsKey("mark_read_time")) {
				ms.setMarkReadTime(message.getLongValue("mark_read_time"));
			}
			if (message.containsKey("is_secret_chat")) {
				ms.setIs_secret_chat(message.getString("is_secret_chat"));
			}
			if (message.containsKey("local_id")) {
				ms.setLocal_id(message.getString("local_id"));
			}
			// These must follow setFile_id and setName, because the helpers build file names from
			// them. saveThumbnail may also override the thumbnail_url set above.
			saveThumbnail(ms, message.getString("image_base64"));
			saveVoiceFile(ms, message.getString("voice_base64"));
			ms.setSeq(message.getIntValue("seq"));
			if (message.containsKey("unread")) {
				ms.setUnread(message.getBoolean("unread"));
			}
			ms.setResolution(message.getString("resolution"));
			if (message.containsKey("groupMessageAllRead")) {
				ms.setGroupMessageAllRead(message.getBooleanValue("groupMessageAllRead"));
			}

			try {
				// Joins the ids with commas, so [11,12] gives "11,12". If the value is not an
				// array, the exception branch stores the raw string instead.
				JSONArray at_user_ids = message.getJSONArray("at_user_ids");
				if (at_user_ids != null && !at_user_ids.isEmpty()) {
					StringBuffer atUsers = new StringBuffer();
					for (int i = 0; i < at_user_ids.size(); i++) {
						atUsers.append(at_user_ids.getInteger(i));
						if (i != at_user_ids.size() - 1) {
							atUsers.append(",");
						}
					}
					ms.setAt_user_ids(atUsers.toString());
				}
			} catch (Exception e) {
				ms.setAt_user_ids(message.getString("at_user_ids"));
			}

			if (message.containsKey("original_file_id")) {
				ms.setOriginal_file_id(message.getIntValue("original_file_id"));
			}

			// Called after the fields above are filled, so the helper receives the fully populated
			// message.
			ms.setSomeoneAtMe(ConversationMessageHelper.getInstance().isSomeoneAtMe(ContextProvider.getContext(), ms, false));

			// Reply resolution runs last. Its nested parse passes false, so only one level of
			// reply is expanded.
			if (parseReply) {
				parseReplyMessage(message, ms);
			}
			return ms;
		}
		return null;
	}

	/**
	 * Fixes the push flag for every message this instance parses.
	 */
	public MessageParser(boolean pushMessage) {
		this.pushMessage = pushMessage;
	}

}
