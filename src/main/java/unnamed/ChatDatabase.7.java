package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatDatabase {

	/**
	 * This is one static monitor shared by every instance, and most reads and writes below
	 * serialize on it.
	 */
	private final static Object lock = new Object();

	private static Context context;

	private static ChatDatabaseHelper helper;

	private static ChatDatabase instance;

	private static SQLiteDatabase database;

	private boolean initialized = false;

	/**
	 * 表名
	 */
	private final static String PERSONAL_CONTACT_TABLE = "personal_contact_list";

	private final static String CHAT_QUICK_PLUGIN_TABLE = "chat_quick_plugin_list";

	private final static String chatGraphTable = "chat_graph_list";

	private final static String CARD_MESSAGE_TABLE = "card_message_list";

	/**
	 * 获取bottom notify count
	 */
	public int getUnreadNotifyCount(int userId) {
		// The personal dynamic conversation is excluded from the ungrouped sum below. Its id is
		// looked up before taking the lock.
		int personalDynamicCid = ChatManager.getPersonalDynamicCid(context);
		synchronized (lock) {
			Cursor c = null;
			// 获取没有归属分组的count
			int ungroupedCount = 0;
			try {
				final String sql = "SELECT sum(unread_msg_count) FROM conversation_list WHERE "
						+ "current_user_id = ? and state <> ? and is_notify <> ? "
						+ " and catalog_id is null"
						+ " and unread_msg_count > 0"
						+ " and conversation_id != ?"
						+ " and (delete_type = 'false' or delete_type is NULL)";
				c = queryDatabase(sql, new String[] {
						String.valueOf(userId),
						String.valueOf(2),
						"false", Integer.toString(personalDynamicCid) });
				if (c != null && c.moveToFirst()) {
					ungroupedCount = c.getInt(0);
				} else {
					// -1 is returned only when there is no cursor or no first row. It is then
					// added to the grouped total as is, so with 5 grouped unread messages the
					// result is 4.
					ungroupedCount = -1;
				}
			} finally {
				if (c != null)
					c.close();
			}

			// Conversations in a catalog count only when both the conversation and its cached
			// catalog have notify on. A catalog missing from CacheManager drops its conversations
			// from the total.
			int groupedCount = 0;
			List<Conversation> conversationList = listCatalogConversations(userId);
			for (Conversation conversation : conversationList) {
				if (conversation.isNotify()) {
					ConversationCatalog catalog = CacheManager.getInstance()
							.getCatalog(conversation.getCategory_id());
					if (catalog != null && catalog.isNotify()) {
						groupedCount += conversation.getUnread_messages_count();
					}
				}
			}

			return ungroupedCount + groupedCount;
		}
	}

	/**
	 * 获取会话列表 实际会话列表，当前用户、消息个数不为零已删除消息过的不显示
	 */
	public List<Conversation> getConversations(int userId) {
		synchronized (lock) {
			// Secret chats are excluded, and a NULL is_secret_chat counts as not secret. Rows are
			// ordered by display_order, then top_at, then update_at, all descending.
			final String sql = "SELECT * FROM conversation_list"
					+ " where current_user_id = ? and ("
					+ "is_secret_chat = 'false' or "
					+ "is_secret_chat is NULL)" + " ORDER BY "
					+ "display_order DESC" + ", top_at" + " DESC"
					+ ", update_at DESC";

			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				// This reads the shared database directly, and the loop assumes a non-null cursor.
				cursor = database.rawQuery(sql,
						new String[] { String.valueOf(userId) });
				while (cursor.moveToNext()) {
					Conversation conversation = new Conversation();
					readConversation(conversation, cursor);
					conversations.add(conversation);
				}
			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return conversations;
		}
	}

	/**
	 * 获取未读消息
	 */
	public List<ConversationMessage> getUnreadMessages(int userId, int limit) {
		synchronized (lock) {
			// The inner query picks the ids of the newest `limit` unread messages whose sender_id
			// equals the user. The outer query returns those rows newest first.
			// String.valueOf(true) binds the text "true".
			final String sql = "SELECT * FROM message_list where id in( SELECT id FROM message_list"
					+ " where current_user_id = ? and sender_id = ? and unread = ?"
					+ " ORDER BY local_sort_id DESC LIMIT ? ) ORDER BY local_sort_id DESC";
			List<ConversationMessage> conversationMessages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(sql, new String[] {
						String.valueOf(userId), String.valueOf(userId),
						String.valueOf(true), String.valueOf(limit) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage conversationMessage = new ConversationMessage();
						readConversationMessage(conversationMessage, cursor);
						conversationMessages.add(conversationMessage);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return conversationMessages;
		}
	}

	/**
	 * 保存开启/关闭
	 */
	public int setConversationFlag(int conversationId, int currentUserId,
			boolean flag) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			// The flag is stored as the text "true" or "false" in EXT_1. The return value is the
			// number of rows updated, which is 0 when the conversation is not stored for that
			// user.
			updateValues.put("EXT_1", String.valueOf(flag));
			return updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] { String.valueOf(conversationId),
							String.valueOf(currentUserId) });
		}
	}

	/**
	 * 根据 catalog_id 获取未读消息总数
	 */
	public int getUnreadCountByCatalog(int userId, int catalogId) {
		Cursor c = null;
		int count = 0;
		try {
			// Unlike the ungrouped sum, this gives 0 when no row comes back. Rows with state 2,
			// notify off, or delete_type other than 'false' or NULL do not count.
			final String sql = "SELECT sum(unread_msg_count) FROM conversation_list WHERE "
					+ "current_user_id = ? and state <> ? and catalog_id = ? and "
					+ "is_notify <> ? and unread_msg_count > 0 "
					+ " and (delete_type = 'false' or delete_type is NULL)";
			c = queryDatabase(sql, new String[] {
					String.valueOf(userId),
					String.valueOf(2),
					String.valueOf(catalogId), "false" });
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		}

		finally {
			if (c != null) {
				c.close();
			}

		}
		return count;
	}

	/**
	 * 统计会话中非系统消息的个数
	 */
	public int countMessagesExcludingSystem(int cid, int userId) {
		synchronized (lock) {
			// Rows with message_type system_message are not counted. A missing cursor or row gives
			// 0.
			final String sql = "SELECT count(0) FROM message_list"
					+ " where conversation_id = ? and current_user_id"
					+ " = ? and message_type != ?";

			Cursor cursor = null;
			int count = 0;
			try {
				cursor = queryDatabase(
						sql,
						new String[] { String.valueOf(cid),
								String.valueOf(userId),
								"system_message" });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						count = cursor.getInt(0);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return count;
		}
	}

	public List<Conversation> findSingleConversations(int interlocutorId,
			int userId) {
		synchronized (lock) {
			final String sql = "SELECT * FROM conversation_list"
					+ " where current_user_id = ? and multi_user"
					+ " = ? and interlocutor_user_ids = ? and "
					+ "state <> ?" + "";
			List<Conversation> conversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(sql,
						new String[] { String.valueOf(userId), "false",
								String.valueOf(interlocutorId),
								String.valueOf(2) });

				if (cursor != null) {
					while (cursor.moveToNext()) {
						Conversation conversation = new Conversation();
						readConversation(conversation, cursor);
						conversations.add(conversation);
					}
				}
			}

			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return conversations;
		}
	}


	/**
	 * 是否提到了我
	 */
	public int updateSomeoneAtMe(Conversation conversation) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
			return updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] {
							String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 删除没用的应用示删除所有不符合类别的应用
	 */
	public int removeStaleApps(List<AppInfo> appListToSave, List<AppInfo> appListToKeep) {
		// A null or empty list returns 0 without touching the database.
		if (appListToSave == null || appListToSave.isEmpty()) {
			return 0;
		}

		List<AppInfo> appListAfterDelete = new ArrayList<AppInfo>();
		// The loop walks backwards, so appListAfterDelete holds the non-null apps in reverse input
		// order. Every non-null app is still handed to saveAppInfos, whether or not its row was
		// just deleted.
		for (int i = appListToSave.size() - 1; i >= 0; i--) {
			AppInfo app = appListToSave.get(i);
			if (app == null) {
				continue;
			}
			// The resource flag is read on every pass. When it is true, no app is deleted.
			if (!ResourceUtils.getBooleanByNameOrDefault(context,
					"mx_appcenter_display_order_by_server_forever", false)) {
				// public里面 或者 list里面有  不用删  否则 删除
				if ((app.getCategories() != null && !app.getCategories()
						.isEmpty()) || containsApp(appListToKeep, app)) {
				} else {
					// remove if exists in db.
					if (appExists(app.getApp_id(), app.getCurrent_user_id())) {
						deleteAppStoreApp(app.getApp_id(),
								app.getCurrent_user_id());
					}
				}
			}
			appListAfterDelete.add(app);
		}
		return saveAppInfos(appListAfterDelete);
	}

	/**
	 * 获取未读消息个数
	 */
	public int getUnreadCount(int cid, int userId) {
		Cursor c = null;
		int count = 0;
		try {
			// 0 is returned when the conversation has no row for this user.
			c = queryDatabase("SELECT unread_msg_count"
					+ " FROM conversation_list WHERE conversation_id"
					+ " = ?" + " and current_user_id = ?",
					new String[] { String.valueOf(cid), String.valueOf(userId) });
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		}

		finally {
			if (c != null) {
				c.close();
			}

		}
		return count;
	}

	public void fillGraphValues(MXChatMessageGraph graph, ContentValues values) {
		values.put("id", graph.getId());
		values.put("creator_id", graph.getCreator_id());
		values.put("source_id", graph.getSource_id());
		values.put("source_type", graph.getSource_type());
		values.put("title", graph.getTitle());
		values.put("url", graph.getUrl());
		values.put("app_url", graph.getApp_url());
		values.put("image_url", graph.getImage_url());
		values.put("graph_type", graph.getGraph_type());
		values.put("description", graph.getDescription());
		values.put("md5sum", graph.getMd5sum());
		values.put("name", graph.getName());
		values.put("thumbnail_url", graph.getThumbnail_url());
		values.put("web_url", graph.getWeb_url());

		values.put("message_type", graph.getMessage_type());
		values.put("type", graph.getType());
		MXChatMessageGraphBody body = graph.getBody();

		// Body and user_auth_list are put only when non-null. On an update, a missing key leaves
		// the stored column unchanged rather than clearing it.
		if (body != null) {
			values.put("body", body.toJson());
		}
		List<MXChatGraphUserAuth> userAuths = graph.getUserAuths();

		if (userAuths != null) {
			values.put("user_auth_list", JSON.toJSONString(userAuths));
		}

	}

	/**
	 * 按关键字搜索会话中的消息
	 */
	public List<ConversationMessage> searchMessages(String keyword, int userId,
			int cid) {
		synchronized (lock) {

			String sql = "SELECT * FROM message_list where "
					+ "current_user_id = ? and conversation_id = ? and message_type <> ? and message_type != ? and "
					+ "body_text like ? and message_type <> ?" + " ORDER BY local_sort_id DESC";

			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				// The keyword is wrapped in % for a substring match. Any % or _ inside it also
				// acts as a wildcard.
				cursor = queryDatabase(sql, new String[] { String.valueOf(userId), String.valueOf(cid), "text_message" + "," + "notice_message", "system_message", "%" + keyword + "%",
						"revoked_message" });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage conversationMessage = new ConversationMessage();
						readConversationMessage(conversationMessage, cursor);
						messages.add(conversationMessage);
					}
				}
			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return messages;
		}
	}

	/**
	 * 获取常用应用
	 */
	public List<AppInfo> getCommonApps(int userId) {
		synchronized (lock) {
			// Only apps marked 'Y' for common_use and whose type is not '0' are returned. A null
			// cursor gives an empty list.
			String sql = "SELECT * FROM appstore_app_list where "
					+ "current_user_id = ? and common_use = ? and type != ?";

			List<AppInfo> commonApps = new ArrayList<AppInfo>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(sql, new String[] {
						String.valueOf(userId), "Y", "0" });
				if (cursor == null) {
					return commonApps;
				}

				AppInfo appInfo;
				while (cursor.moveToNext()) {
					appInfo = new AppInfo();
					readAppInfo(appInfo, cursor);
					commonApps.add(appInfo);
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return commonApps;
		}
	}

	/**
	 * 更新场景配置
	 */
	public int updateSceneConfig(Conversation conversation) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("conv_scene_config",
					conversation.getConv_scene_configJSON());
			int count = updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] {
							String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
			return count;
		}
	}

	/**
	 * 应用是否存在
	 */
	public boolean appExists(String appId, int userId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			// The result is true when at least one row matches, so duplicate rows still give true.
			cursor = queryDatabase("SELECT count(0) FROM "
					+ "appstore_app_list where app_id"
					+ " = ? and current_user_id = ?", new String[] {
					appId, String.valueOf(userId) });
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getInt(0) > 0) {
					result = true;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void fillQuickAppValues(int currentUserId, int cid,
			MXChatQuickApp app, ContentValues values) {
		values.put("id", app.getId());
		values.put("current_user_id", currentUserId);
		values.put("name", app.getName());
		values.put("describe", app.getDescribe());
		values.put("remote_url", app.getRemote_url());
		values.put("bottom_icon", app.getBottom_icon());
		values.put("bottom_photo_id", app.getBottom_photo_id());
		values.put("more_plugin_icon", app.getMore_plugin_icon());
		values.put("more_plugin_photo_id", app.getBottom_photo_id());
		values.put("mobile_url", app.getMobile_url());
		values.put("pc_url", app.getPc_url());
		values.put("kind", app.getKind());
		values.put("app_id", app.getApp_id());
		values.put("created_at", app.getCreated_at());
		values.put("status", app.getStatus());
		values.put("conversation_plugin_id", app.getConversation_plugin_id());
		values.put("place", app.getPlace());
		values.put("add_way", app.getAdd_way());
		values.put("sort_num", app.getSort_num());
		values.put("conversation_id", cid);
		List<String> platform = app.getPlatform();
		if (platform != null) {
			values.put("platform", JSON.toJSONString(platform));
		}
	}

	/**
	 * 获取消息列表
	 *
	 */
	public List<ConversationMessage> getMessagesInTimeRange(long displayTime,
			long createTime, int userId, int cid) {

		synchronized (lock) {
			// The range is half-open: created_at from displayTime inclusive up to createTime
			// exclusive. The inner DESC/outer ASC pair returns the rows oldest first.
			final String sql = "SELECT * FROM (SELECT * FROM "
					+ "message_list where created_at"
					+ " >= ? and created_at < ? and "
					+ "current_user_id = ? and conversation_id"
					+ " = ? ORDER BY local_sort_id DESC)"
					+ " ORDER BY local_sort_id ASC";
			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(sql, new String[] {
						String.valueOf(displayTime),
						String.valueOf(createTime), String.valueOf(userId),
						String.valueOf(cid) });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage conversationMessage = new ConversationMessage();
						readConversationMessage(conversationMessage, cursor);
						messages.add(conversationMessage);
					}
				}

			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return messages;
		}
	}

	/**
	 * 系统消息
	 */
	public List<ConversationMessage> getSystemMessages(int cid, int userId) {
		synchronized (lock) {
			String sql = "SELECT * FROM (SELECT * FROM message_list"
					+ " where conversation_id = ? and "
					+ "current_user_id = ? and message_type = ? "
					+ "and message_type <> ?" + " ORDER BY "
					+ "local_sort_id DESC ) ORDER BY "
					+ "local_sort_id ASC";

			List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(sql, new String[] { String.valueOf(cid),
						String.valueOf(userId),
						"system_message" });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ConversationMessage message = new ConversationMessage();
						readConversationMessage(message, cursor);
						messages.add(message);
					}
				}

			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return messages;
		}
	}

	/**
	 * 草稿
	 */
	public int updateDraft(Conversation conversation) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("draft_text",
					conversation.getCacheDraftText());
			// update_at is written together with the draft. This can move the conversation in the
			// update_at ordering of getConversations.
			updateValues.put("update_at",
					conversation.getUpdate_at());
			return updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] {
							String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
		}
	}

	/**
	 * 判断存在相同的消息
	 */
	public boolean cardMessageExists(String localId, String accountUserId) {
		synchronized (lock) {
			// An empty or null localId returns false without running a query.
			if (TextUtils.isEmpty(localId)) {
				return false;
			}
			Cursor cursor = null;
			boolean result = false;
			try {
				cursor = queryDatabase("SELECT count(0) FROM "
						+ "card_message_list where local_id"
						+ " = ? and account_user_id = ?", new String[] {
						localId, accountUserId });
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getInt(0) > 0) {
						result = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	public synchronized EmojiGroup getCustomEmojiGroup2(int userId) {
		// try-with-resources closes the cursor on every path. Any Throwable is logged and turned
		// into null, as is the case of no type-1 group. Only the first matching row is read.
		try (Cursor cursor = queryDatabase(
				"SELECT * FROM emoji_group_list"
						+ " WHERE account_id = ? AND type = 1"
				, new String[]{"" + userId}
		)) {
			if (cursor != null && cursor.moveToFirst()) {
				EmojiGroup emojiGroup = new EmojiGroup();
				readEmojiGroup(emojiGroup, cursor);
				return emojiGroup;
			}
			return null;
		} catch (Throwable ex) {
			MXLog.log("emoji", "getCustomEmojiGroup() error {}", ex);
		}
		return null;
	}

	/**
	 * get ocu owner
	 */
	public ConversationOCUOwner getOcuOwner(int ocuId, int userId) {
		synchronized (lock) {
			Cursor cursor = null;
			ConversationOCUOwner conversationOCUOwner = null;
			try {
				// Only the first matching row is read. The result is null when no row matches.
				cursor = queryDatabase("SELECT * FROM "
						+ "ocu_info_list where current_user_id"
						+ " = ? and public_person_id = ?",
						new String[] { String.valueOf(userId),
								String.valueOf(ocuId) });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						conversationOCUOwner = new ConversationOCUOwner();
						readOcuOwner(conversationOCUOwner, cursor);
					}
				}

			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return conversationOCUOwner;
		}
	}


	/**
	 * 获取置顶会话
	 */
	public List<Conversation> getTopConversations(int userId) {
		synchronized (lock) {
			List<Conversation> topConversations = new ArrayList<Conversation>();
			Cursor cursor = null;
			try {
				cursor = queryDatabase(
						"SELECT "
								+ "conversation_id"
								+ ", "
								+ "top_at"
								+ ", "
								+ "custom_key"
								+ " FROM "
								+ "conversation_list"
								+ " where "
								+ "current_user_id"
								+ " = ? and "
								+ "top_at"
								+ " <> ''",
						new String[] { String.valueOf(userId) }
				);
				if (cursor == null) {
					return topConversations;
				}
				// Only the id, top_at and current user are filled in. Conversations whose
				// custom_key is a mail link are skipped.
				while (cursor.moveToNext()) {
					Conversation conversation = new Conversation();
					conversation.setCurrent_user_id(userId);
					conversation.setConversation_id(cursor.getInt(cursor
							.getColumnIndex("conversation_id")));
					conversation.setTop_at(cursor.getString(cursor
							.getColumnIndex("top_at")));
					if (!ChatMessageHelper.isMailLink(cursor
							.getString(cursor
									.getColumnIndex("custom_key")))) {
						topConversations.add(conversation);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return topConversations;
		}
	}

	/**
	 * 保存interlocutor
	 */
	public int updateInterlocutorIds(Conversation conversation) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			updateValues.put("interlocutor_user_ids",
					conversation.getInterlocutor_user_ids());
			int count = updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] {
							String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
			return count;
		}

	}

	/**
	 * 判断存在相同的消息
	 */
	public boolean cardMessageExistsById(int localId, String accountUserId) {
		synchronized (lock) {
			Cursor cursor = null;
			boolean result = false;
			try {
				cursor = queryDatabase("SELECT count(0) FROM "
						+ "card_message_list where id = ? and "
						+ "account_user_id = ?", new String[] {
						String.valueOf(localId), accountUserId });
				if (cursor != null && cursor.moveToFirst()) {
					if (cursor.getInt(0) > 0) {
						result = true;
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * find OCUOwner
	 */
	public ConversationOCUOwner findOcuOwner(int ocujson, int userId) {
		Cursor cursor = null;
		ConversationOCUOwner conversationOCUOwner = null;
		try {
			cursor = queryDatabase("SELECT * FROM "
					+ "ocu_info_list where current_user_id"
					+ " = ? and ocu_json = ?", new String[] {
					String.valueOf(userId), String.valueOf(ocujson) });
			if (cursor.moveToFirst()) {
				conversationOCUOwner = new ConversationOCUOwner();
				readOcuOwner(conversationOCUOwner, cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversationOCUOwner;
	}

	/**
	 * 其他人发送的最后一条消息
	 */
	public ConversationMessage getLastMessageFromOther(int cid, int userId,
			int iterationLimit) {
		synchronized (lock) {
			Cursor cursor = null;
			ConversationMessage message = null;
			try {
				// The inner query takes the newest iterationLimit non-system messages not sent by
				// the user, and the outer query keeps only the newest of them. With one row left,
				// moveToLast lands on it.
				cursor = queryDatabase("SELECT * FROM (SELECT * FROM "
						+ "message_list where conversation_id"
						+ " = ? and current_user_id = ? and "
						+ "sender_id <> ? and message_type"
						+ " != ?" + "ORDER BY local_sort_id"
						+ " DESC limit ?) ORDER BY local_sort_id"
						+ " DESC limit 1", new String[] { String.valueOf(cid),
						String.valueOf(userId), String.valueOf(userId),
						"system_message",
						String.valueOf(iterationLimit) });
				if (cursor != null && cursor.moveToLast()) {
					message = new ConversationMessage();
					readConversationMessage(message, cursor);
				}

			}

			finally {
				if (cursor != null) {
					cursor.close();
				}

			}
			return message;
		}
	}

	/**
	 * 群组名称
	 */
	public int updateInterlocutorNames(Conversation conversation) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			// The stored names come from convertInterlocutor_user_name with this class's context,
			// not from a raw field.
			updateValues.put("interlocutor_user_names",
					conversation.convertInterlocutor_user_name(context));
			int count = updateRow(
					"conversation_list",
					updateValues,
					"conversation_id = ? and current_user_id = ?",
					new String[] {
							String.valueOf(conversation.getConversation_id()),
							String.valueOf(conversation.getCurrent_user_id()) });
			return count;
		}
	}

	
}
