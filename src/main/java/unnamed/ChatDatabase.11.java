package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatDatabase {
	private static final String chatGraphTable = "chat_graph_list";
	private static final String personalContactTable = "personal_contact_list";
	private static Context context;

	private static SQLiteDatabase database;

	private static final Object lock = new Object();

	/**
	 * The lock is not taken here. An insert failure is logged and swallowed, and the recommended
	 * apps are still marked afterwards.
	 */
	public void insertAppInfo(AppInfo appInfo) {
		List<String> recommendApps = new ArrayList<String>();
		ContentValues values = new ContentValues();
		// The resource flag defaults to false when it is not defined.
		boolean appOrderByServerForever = ResourceUtils.getBooleanByNameOrDefault(
				context, "mx_appcenter_display_order_by_server_forever", false);
		if (appOrderByServerForever) {
			// MAX_VALUE minus the server maintained order keeps the display order the same as the server's.
			appInfo.setApp_order(Integer.MAX_VALUE-appInfo.getApp_order());
		}
		else {
			// Every app without server ordering gets the same value, so all of them sort after
			// server-ordered apps in getAppInfoList's ascending order.
			appInfo.setApp_order(Integer.MAX_VALUE);
		}
		writeAppInfo(appInfo, values, recommendApps);
		try {
			insertRow("appstore_app_list", null, values);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		// The list starts empty, so it holds only what writeAppInfo added. Nothing is marked when
		// it stays empty.
		if (!recommendApps.isEmpty()) {
			markDefaultInstalledApps(recommendApps);
		}
	}

	public List<Conversation> getUnreadConversations(int currentUserId) {
		synchronized (lock) {
			List<Conversation> conversations = new ArrayList<Conversation>();
			// EXT_5 holds the text "true" or "false", the same form updateConversationVipFlag
			// writes. A NULL is_secret_chat counts as not secret.
			Cursor cursor = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and " +
					"unread_msg_count > 0 and " +
					"EXT_5 = ? and " +
					"(is_secret_chat = 'false' or is_secret_chat is NULL) " +
					"ORDER BY id ASC", new String[]{String.valueOf
					(currentUserId), String.valueOf(true)});
			while (cursor.moveToNext()) {
				Conversation conversation = new Conversation();
				readConversation(conversation, cursor);
				conversations.add(conversation);
			}
			cursor.close();
			return conversations;
		}
	}

	public ConversationMessage getMessageByMessageId(String msgId, int currentUserId) {
		synchronized (lock) {
			Cursor cursor = null;
			ConversationMessage cm = null;
			try {
				// If several rows share a message_id, the one with the highest local_sort_id is
				// returned. The result is null when there is no match.
				cursor = queryDatabase("SELECT * FROM message_list where message_id = ? and " +
						"current_user_id = ? ORDER BY local_sort_id DESC limit 1", new String[]{msgId,
						String.valueOf(currentUserId)});
				if (cursor != null && cursor.moveToFirst()) {
					cm = new ConversationMessage();
					readConversationMessage(cm, cursor);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return cm;
		}
	}

	/**
	 * This deletes the matching missing_message rows and returns how many were removed.
	 */
	public int countMissingMessage(int accountId, int seq) {
		synchronized (lock) {
			String whereClause = "account_id = ? and seq = ?";
			String whereArgs[] = new String[]{String.valueOf(accountId), String.valueOf(seq)};
			return deleteRows("missing_message", whereClause, whereArgs);
		}
	}

	public int updateConversationVersion(Conversation conversation, int version) {
		int result = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("version", version);
			String whereClause = "conversation_id = ? and current_user_id = ?";
			String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = updateRow("conversation_list", values, whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * This deletes rows and returns the number deleted.
	 */
	public int countMailContactAvatar(int accountId, String personId) {
		synchronized (lock) {
			String whereClause = "current_user_id = ? and person_id = ?";
			String whereArgs[] = new String[]{String.valueOf(accountId), personId};
			return deleteRows("mail_address_contact_avatar_table", whereClause, whereArgs);
		}
	}

	public int insertCardMessage(CardMessageBody cardMessageBody) {
		int ret = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			writeCardMessageBody(cardMessageBody, values);
			try {
				// The return value is the inserted row id, or -1 when the insert threw.
				ret = (int) insertRow("card_message_list", null, values);
				MXLog.log("mxpush", "[DB] insertCardMessage id {}", cardMessageBody.getId());
				MXLog.log("mxmessage", "[push]  insertCardMessage id {} ", cardMessageBody.getId());
			} catch (Exception e) {
				MXLog.log("mxpush", "[DB] insertCardMessage fail  id is {}", cardMessageBody.getId());
				MXLog.log("mxmessage", "[push]  insertCardMessage exception is {}", e);
			}
		}
		return ret;
	}

	public AppInfo getAppInfoByAppId(int currentUserId, String appId) {
		synchronized (lock) {
			Cursor cursor = null;
			AppInfo appInfo = null;
			try {
				cursor = queryDatabase("SELECT * FROM appstore_app_list where " +
						"current_user_id = ? and " +
						"app_id = ? ", new String[]{String.valueOf(currentUserId),
						String.valueOf(appId)});
				// Each matching row overwrites the previous one, so the last row read is returned.
				// The result is null when nothing matches.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						appInfo = new AppInfo();
						readAppInfo(appInfo, cursor);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return appInfo;
		}
	}


	public ConversationMessage getMessageByMessageIdAndUser(String msgId, String userId) {
		synchronized (lock) {
			Cursor cursor = null;
			ConversationMessage cm = null;
			try {
				cursor = queryDatabase("SELECT * FROM message_list where message_id = ? and " +
						"current_user_id = ? ORDER BY local_sort_id DESC limit 1", new String[]{msgId, userId});
				if (cursor != null && cursor.moveToFirst()) {
					cm = new ConversationMessage();
					readConversationMessage(cm, cursor);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return cm;
		}
	}

	/**
	 * The return value is the delete count of the last non-null entry only, not a total. It is 0
	 * for an empty list or when every entry is null.
	 */
	public int countMissingMessages(int accountId, List<ConversationMessage> missingMessageList) {
		int ret = 0;
		synchronized (lock) {
			for (int index = 0; index < missingMessageList.size(); index++) {
				ConversationMessage missingMessage = missingMessageList.get(index);
				if (missingMessage != null) {
					int seq = missingMessage.getSeq();
					String whereClause = "account_id = ? and seq = ?";
					String whereArgs[] = new String[]{String.valueOf(accountId), String.valueOf(seq)};
					ret = deleteRows("missing_message", whereClause, whereArgs);
				}
			}
		}
		return ret;
	}

	public AppInfo getAppInfoByOid(int currentUserId, String oid) {
		synchronized (lock) {
			Cursor cursor = null;
			AppInfo appInfo = null;
			try {
				// Rows whose type is "0" are never returned. When several rows match, the last one
				// read wins.
				cursor = queryDatabase("SELECT * FROM appstore_app_list where " +
						"current_user_id = ? and " +
						"oid = ? and " +
						"type != ?", new String[]{String.valueOf(currentUserId),
						String.valueOf(oid),
						"0"});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						appInfo = new AppInfo();
						readAppInfo(appInfo, cursor);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return appInfo;
		}
	}

	public int updateConversationVipFlag(int conversationId, int currentUserId, boolean vipFlag) {
		int result = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("EXT_5", String.valueOf(vipFlag));
			String whereClause = "conversation_id = ? and current_user_id = ?";
			String whereArgs[] = new String[]{String.valueOf(conversationId),
					String.valueOf(currentUserId)};
			result = updateRow("conversation_list", values, whereClause, whereArgs);
		}
		return result;
	}

	/**
	 * The conversation row is deleted first, then its messages. Only the message delete count is
	 * returned.
	 */
	public int deleteConversation(Conversation conversation) {
		int result = -1;
		synchronized (lock) {
			String whereClause = "conversation_id = ? and current_user_id = ?";
			String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			deleteRows("conversation_list", whereClause, whereArgs);

			String whereClause1 = "conversation_id = ? and current_user_id = ?";
			String whereArgs1[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = deleteRows("message_list", whereClause1, whereArgs1);
		}
		return result;
	}

	/**
	 * 保存推送消息
	 *
	 * @param cardMessageBodyList
	 */
	public int insertCardMessageList(List<CardMessageBody> cardMessageBodyList, int userId, boolean
			isNeedUpdateSeq) {
		// The result stays -1 for an empty list. Otherwise it is the row id of the last insert
		// attempt.
		int result = -1;
		synchronized (lock) {
			ContentValues cardMessageValue = new ContentValues();
			// Element 0 is the last card id and element 1 is its seq. They are read for the cached
			// current user but saved under userId.
			int[] lastCardMessageInfo = MXPreferenceEngine.getInstance(context).getLastCardMessageInfo(
					CacheManager.getInstance().getCurrentUser());
			int lastInsertCardID = lastCardMessageInfo[0];
			int lastInsertCardSeq = lastCardMessageInfo[1];
			MXLog.log("mxmessage", "[DB] inserted cardMsg list lastCardID is {} and lastCardSeq is {}",
					lastInsertCardID, lastInsertCardSeq);

			int newLastCardID = lastInsertCardID;
			int newLastCardSeq = lastInsertCardSeq;

			for (int index = 0; index < cardMessageBodyList.size(); index++) {
				CardMessageBody cardMessageBody = cardMessageBodyList.get(index);
				// One ContentValues instance is reused for every card in the list.
				writeCardMessageBody(cardMessageBody, cardMessageValue);
				try {
					result = (int) insertRow("card_message_list", null, cardMessageValue);
					MXLog.log("mxmessage", "[fromlastseen] insertCardMessageList success msg id:{}, seq:{}",
							cardMessageBody.getId(), cardMessageBody.getSeq());
				} catch (Exception e) {
					MXLog.log("mxpush", "[DB] insertCardMessageList fail cardId:{}", cardMessageBody.getId());
					MXLog.log("mxmessage", "[fromlastseen]  insertCardMessageList exception is:{}", e);
					MXLog.e("mx_app_warning", e);
				}
				// This runs even when the insert above failed, so a failed card is still reported
				// as saved.
				CardValueStore.onCardMessageSaved(cardMessageBody);

				if (isNeedUpdateSeq && cardMessageBody.getSeq() > newLastCardID) {
					newLastCardSeq = cardMessageBody.getSeq();
					newLastCardID = cardMessageBody.getId();
				}
			}

			if (isNeedUpdateSeq && newLastCardSeq > lastInsertCardID) {
				MXPreferenceEngine.getInstance(context).saveLastCardMessageInfo(newLastCardID,
						newLastCardSeq, userId);
			}
		}
		return result;
	}

	public ConversationMessage getMessageByLocalId(String localId, int currentUserId) {
		synchronized (lock) {
			Cursor cursor = null;
			ConversationMessage cm = null;
			try {
				cursor = queryDatabase("SELECT * FROM message_list where local_id = ? and " +
						"current_user_id = ? ORDER BY local_sort_id DESC limit 1", new String[]{localId,
						String.valueOf(currentUserId)});
				if (cursor != null && cursor.moveToFirst()) {
					cm = new ConversationMessage();
					readConversationMessage(cm, cursor);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return cm;
		}
	}

	/**
	 * A null array deletes nothing and returns 0. Otherwise only the count from the last seq is
	 * returned.
	 */
	public int countMissingMessagesBySeqs(int accountId, int[] missingMessageSeqs) {
		int ret = 0;
		synchronized (lock) {
			if (missingMessageSeqs != null) {
				for (int index = 0; index < missingMessageSeqs.length; index++) {
					int seq = missingMessageSeqs[index];
					String whereClause = "account_id = ? and seq = ?";
					String whereArgs[] = new String[]{String.valueOf(accountId), String.valueOf(seq)};
					ret = deleteRows("missing_message", whereClause, whereArgs);
				}
			}
		}
		return ret;
	}

	public int updateConversationUnreadVip(Conversation conversation) {
		int result = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("EXT_5", String.valueOf(conversation.isUnreadVipMsg()));
			String whereClause = "conversation_id = ? and current_user_id = ?";
			String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = updateRow("conversation_list", values, whereClause, whereArgs);
		}
		return result;
	}

	public int deleteConversationInChat(Conversation conversation) {
		int result = -1;
		synchronized (lock) {
			// State 2 means already deleted. Nothing is changed and nothing is deleted.
			if (conversation.getState() == 2) {
				return -1;
			}
			// State 3 moves to state 2. Other states keep their state but are still flagged
			// deleted with zero unread. The messages are removed in both cases.
			if (conversation.getState() == 3) {
				ContentValues values1 = new ContentValues();
				values1.put("state", 2);
				values1.put("delete_type", String.valueOf(true));
				values1.put("unread_msg_count",0);
				String whereClause1 = "conversation_id = ? and current_user_id = ?";
				String whereArgs1[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				updateRow("conversation_list", values1, whereClause1, whereArgs1);
			} else {
				ContentValues values = new ContentValues();
				values.put("delete_type", String.valueOf(true));
				values.put("unread_msg_count",0);
				String whereClause = "conversation_id = ? and current_user_id = ?";
				String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				updateRow("conversation_list", values, whereClause, whereArgs);
			}

			String whereClause1 = "conversation_id = ? and current_user_id = ?";
			String whereArgs1[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = deleteRows("message_list", whereClause1, whereArgs1);
			MXLog.log("mxmessage", "[DBStoreHelper] [deleteConversationInChat] conversationId:{}," +
					"result:{}", conversation.getConversation_id(), result);
		}
		return result;
	}

	/**
	 * Rows are inserted, not updated, and a failed insert is silently skipped. The result is the
	 * last returned row id, or 0 for an empty list.
	 */
	public int updateConversations(List<Conversation> updateList) {
		synchronized (lock) {
			int result = 0;
			ContentValues values = new ContentValues();
			for (int i = 0; i < updateList.size(); i++) {
				Conversation conversation = updateList.get(i);
				fillConversationValues(conversation, values);
				try {
					result = (int) insertRow("conversation_list", null, values);
				} catch (Exception e) {
				}
			}
			return result;
		}
	}

	public List<AppInfo> getAppInfoList(int currentUserId) {
		synchronized (lock) {
			Cursor cursor = null;
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			try {
				cursor = queryDatabase("SELECT * FROM appstore_app_list where current_user_id = ? " +
						"ORDER BY app_order ASC", new String[]{String.valueOf(currentUserId)});
				if (cursor == null) {
					return appInfos;
				}
				while (cursor.moveToNext()) {
					AppInfo appInfo = new AppInfo();
					readAppInfo(appInfo, cursor);
					appInfos.add(appInfo);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return appInfos;
		}
	}

	public boolean hasMessageWithSeq(int seq, int currentUserId) {
		boolean isExist = false;
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = queryDatabase("SELECT * FROM message_list where seq = ? and current_user_id = ? ORDER BY local_sort_id DESC limit 1", new String[]{String.valueOf(seq), String.valueOf(currentUserId)});
				// This reads column 0 of the first row of SELECT *. The method returns true only
				// when that value is greater than 0.
				if (cursor != null && cursor.moveToFirst()){
					int count = cursor.getInt(0);
					if (count>0){
						isExist = true;
					}
				}
			} finally {
				if (cursor != null){
					cursor.close();
				}
			}
		}
		return isExist;
	}

	/**
	 * This deletes rows and returns the number deleted.
	 */
	public int countPersonalContact(int accountId, int personId) {
		synchronized (lock) {
			String whereClause = "current_user_id = ? and person_id = ?";
			String whereArgs[] = new String[]{String.valueOf(accountId), String.valueOf(personId)};
			return deleteRows("personal_contact_list", whereClause, whereArgs);
		}
	}

	public int updateConversation(Conversation conversation) {
		int result = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			values.put("conversation_name", conversation.getConversation_name());
			values.put("last_msg_text", conversation.getLast_msg_text());
			values.put("unread_msg_count", conversation.getUnread_messages_count());
			// A null or empty update_at leaves the stored value unchanged.
			if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at()))
				values.put("update_at", conversation.getUpdate_at());
			values.put("display_order", conversation.getDisplay_order());
			values.put("avatar_url", conversation.getAvatar_url());
			values.put("is_notify", conversation.getNotify());
			// The row is matched by custom_key, not by conversation_id.
			String whereClause = "custom_key = ? and current_user_id = ?";
			String whereArgs[] = new String[]{conversation.getCustom_key(),
					String.valueOf(conversation.getCurrent_user_id())};
			result = updateRow("conversation_list", values, whereClause, whereArgs);
		}
		return result;
	}

	public int updateConversationState2(Conversation conversation) {
		int result = -1;
		synchronized (lock) {
			// State 1 returns -1 with no change. State 3 is moved to state 1. Any other state
			// deletes the conversation row outright.
			if (conversation.getState() == 1) {
				return -1;
			}
			if (conversation.getState() == 3) {
				ContentValues values = new ContentValues();
				values.put("state", 1);
				String whereClause = "conversation_id = ? and current_user_id = ?";
				String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				result = updateRow("conversation_list", values, whereClause, whereArgs);
			} else {
				String whereClause = "conversation_id = ? and current_user_id = ?";
				String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				result =  deleteRows("conversation_list", whereClause, whereArgs);
			}
		}
		return result;
	}

	public int insertEmoji(Emoji emoji, int userId) {
		synchronized (lock) {
			int id = 0;
			ContentValues values = new ContentValues();
			fillEmojiValues(emoji, values, userId);
			try {
				// Replace semantics let an existing conflicting row be overwritten instead of
				// failing. The method returns 0 when the call throws.
				id = (int) replaceRow("emoji_list", null, values);
			} catch (Exception e) {
				MXLog.log("emoji", "insert single emoji error {}", e);
			}
			return id;
		}
	}

	public List<AppInfo> getAppInfoListByOids(int currentUserId, StringBuilder oids) {
		synchronized (lock) {
			Cursor cursor = null;
			List<AppInfo> appInfos = new ArrayList<AppInfo>();
			try {
				List<String> args = new ArrayList<String>();
				args.add(String.valueOf(currentUserId));
				// args already holds the user id, so the oid values follow it in the same order as
				// their placeholders.
				String placeholders = buildOidPlaceholders(oids, args);
				cursor = queryDatabase("SELECT * FROM appstore_app_list where current_user_id = ? and " +
						"oid in (" + placeholders + ") ORDER BY app_order ASC", args.toArray(new String[args.size()]));
				if (cursor == null) {
					return appInfos;
				}
				while (cursor.moveToNext()) {
					AppInfo appInfo = new AppInfo();
					readAppInfo(appInfo, cursor);
					appInfos.add(appInfo);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return appInfos;
		}
	}

	/**
	 * This splits the input on commas, trims each part, and removes one pair of surrounding
	 * quotes. In single-quoted parts it also turns doubled quotes into single ones. Empty parts
	 * are dropped. For example, 'a', "b", , 'it''s' gives "?,?,?" and appends a, b and it's to
	 * args.
	 */
	private static String buildOidPlaceholders(CharSequence oids, List<String> args) {
		StringBuilder placeholders = new StringBuilder();
		// A null or all-empty input gives "", which makes the query "oid in ()". SQLite accepts
		// that and it matches no rows.
		if (oids == null) {
			return placeholders.toString();
		}
		for (String part : oids.toString().split(",")) {
			String value = part.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1).replace("''", "'");
			} else if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			if (value.length() == 0) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(value);
		}
		return placeholders.toString();
	}

	public List<Integer> getMessageIds(int conversationId, int currentUserId,
	                                   String messageType) {
		synchronized (lock) {
			List<Integer> messageIds = new ArrayList<Integer>();
			Cursor cursor = null;
			try {
				// Rows with status 4 are left out. Ids come back ordered by local_sort_id, then
				// created_at.
				cursor = queryDatabase("SELECT * FROM message_list where conversation_id = ? " +
								"and current_user_id = ? and message_type = ? " +
								"and status <> ? " +
								"ORDER BY local_sort_id ASC, created_at ASC",
						new String[]{String.valueOf(conversationId), String.valueOf(currentUserId),
								messageType
								, String.valueOf(4)});
				if (cursor == null) {
					return messageIds;
				}

				while (cursor != null && cursor.moveToNext()) {
					int Id = cursor.getInt(cursor.getColumnIndex("message_id"));
					messageIds.add(Id);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return messageIds;
		}
	}

	/**
	 * This deletes rows and returns the number deleted.
	 */
	public int countVipContact(int accountId, int personId) {
		synchronized (lock) {
			String whereClause = "current_user_id = ? and person_id = ?";
			String whereArgs[] = new String[]{String.valueOf(accountId), String.valueOf(personId)};
			return deleteRows("vip_contact_list", whereClause, whereArgs);
		}
	}

	public int updateConversationNotify(String custom_key, boolean is_notify,int currentUserId) {
		int result = -1;
		synchronized (lock) {
			ContentValues values = new ContentValues();
			// The flag is stored as the text "true" or "false".
			values.put("is_notify", String.valueOf(is_notify));
			String whereClause = "custom_key = ? and current_user_id = ?";
			String whereArgs[] = new String[]{custom_key,String.valueOf(currentUserId)};
			result = updateRow("conversation_list", values, whereClause, whereArgs);
		}
		return result;
	}
}
