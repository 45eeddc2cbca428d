package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All public methods share the static connection; most serialize on the single lock object so
 * reads and writes don't interleave across threads or instances.
 */
public class ChatDatabase {
    private static Context context = null;
    private static ChatDatabase instance = null;
    private static SQLiteDatabase database = null;
    private static DatabaseHelper dbHelper = null;

    private static final String personalContactTable = "personal_contact_list";
    private static final String EMOJI_GROUP_TABLE = "emoji_group_list";
    private static final String chatGraphTable = "chat_graph_list";
    private static final String CARD_MESSAGE_TABLE = "card_message_list";
    private static final String MISSING_CARD_MESSAGE_TABLE = "missing_card_message_list";
    private static final String MESSAGE_REPLY_TABLE = "message_reply_list";

    private static final Object lock = new Object();

    /**
     * The helper and the database are closed and every static field is cleared inside the lock, so
     * no method holding the lock sees a half-closed connection. After this, instance and context
     * are null until set again.
     */
    public void closeDatabase() {
        synchronized (lock) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
            if (database != null) {
                database.close();
                database = null;
            }
            instance = null;
            context = null;
        }
    }

    public int getMessageCountByLocalSortId(String local_sort_id) {
        synchronized (lock) {
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = this.queryDatabase(
                        "SELECT count(0) FROM message_list where local_sort_id = ?",
                        new String[] { local_sort_id });
                // count(0) always yields one row; the moveToFirst check keeps the result at 0 if
                // the cursor is null or empty.
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count;
        }
    }

    public ConversationMessage findLatestMessage(int conversationId, int userId) {
        synchronized (lock) {
            ConversationMessage message = null;
            Cursor cursor = null;
            try {
                // Status 4 is excluded. Ties on local_sort_id fall back to created_at, so the
                // newest row wins. Returns null when nothing matches.
                cursor = this
                        .queryDatabase(
                                "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY local_sort_id DESC, created_at DESC limit 1",
                                new String[] { String.valueOf(conversationId),
                                        String.valueOf(userId),
                                        String.valueOf(4) });

                if (cursor != null && cursor.moveToFirst()) {
                    message = new ConversationMessage();
                    this.readConversationMessage(message, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return message;
        }
    }

    /**
     * Returns the message_id of the state-0 row with the highest local_sort_id for the user, or -1
     * when the cursor is null or no row matches. For example, with limit 5 and matching rows at
     * local_sort_id 12, 9 and 7, the id of the row at 12 is returned.
     */
    public int getFirstUnsentMessageId(int limit, int current_user_id) {
        int count = -1;
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        Cursor cursor = null;
        try {
            cursor = this.queryDatabase(
                    "SELECT * FROM message_list WHERE state = ? "
                            + " and current_user_id = ? "
                            + "ORDER BY local_sort_id DESC LIMIT ?",
                    new String[] { String.valueOf(0),
                            String.valueOf(current_user_id),
                            String.valueOf(limit) });

            if (cursor == null)
                return -1;

            // Every row up to limit is read into a message, but only the first one decides the
            // result.
            while (cursor.moveToNext()) {
                ConversationMessage msg = new ConversationMessage();
                this.readConversationMessage(msg, cursor);
                messages.add(msg);
            }
            if (!messages.isEmpty()) {
                count = messages.get(0).getMessage_id();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Never returns null. A query error is logged and whatever groups were read before it are
     * returned.
     */
    public List<EmojiGroup> queryEmojiGroups(int accountId) {
        List<EmojiGroup> emojiGroups = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = this.queryDatabase(
                        "SELECT * FROM emoji_group_list where account_id = ? ORDER BY id ASC",
                        new String[] { String.valueOf(accountId) });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        EmojiGroup emojiGroup = new EmojiGroup();
                        this.readEmojiGroup(emojiGroup, cursor);
                        emojiGroups.add(emojiGroup);
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryAllEmojiGroup() error {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return emojiGroups;
        }
    }

    public ConversationMessage findLatestSecretMessage(int conversationId,
            int userId) {
        synchronized (lock) {
            ConversationMessage message = null;
            Cursor cursor = null;
            try {
                // This orders by created_at, then message_id, unlike findLatestMessage, which
                // orders by local_sort_id first. is_secret_chat is stored as the text 'true' or
                // 'false'.
                cursor = this
                        .queryDatabase(
                                "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? and is_secret_chat = 'true' ORDER BY created_at DESC, message_id DESC limit 1",
                                new String[] { String.valueOf(conversationId),
                                        String.valueOf(userId),
                                        String.valueOf(4) });

                if (cursor != null && cursor.moveToFirst()) {
                    message = new ConversationMessage();
                    this.readConversationMessage(message, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return message;
        }
    }

    /**
     * conversation must be non-null because it is read in the log line before the lock is taken.
     * Returns the number of rows updated.
     */
    public int updateConversationUnreadCount(Conversation conversation,
            int unreadCount) {
        MXLog.e("mxunread", "[updateConversationUnread]>>>"
                + conversation.getConversation_id() + "||" + unreadCount);
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("unread_msg_count", unreadCount);
            return this.updateRow(
                    "conversation_list",
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(conversation
                            .getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });
        }
    }

    /**
     * Returns -1 for null, otherwise the number of rows updated. top_at is "" when not pinned and
     * "true" when pinned; queryConversations sorts top_at DESC, so "true" rows come before ""
     * rows.
     */
    public int toggleConversationTop(Conversation conversation) {

        if (conversation == null) {
            return -1;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The in-memory conversation is changed before the row is written, so it flips even if
            // no row matches.
            if (conversation.isTop()) {
                values.put("top_at", "");
                conversation.setTop_at("");
            } else {
                values.put("top_at", String.valueOf(true));
                conversation.setTop_at(String.valueOf(true));
            }
            return this.updateRow(
                    "conversation_list",
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(conversation
                            .getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });
        }
    }

    /**
     * The returned count is only the last delete's row count, not a total. An empty list returns
     * 0, and a null element fails on unboxing.
     */
    public int deleteMessageMarkers(int current_user_id,
            List<Integer> message_ids) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < message_ids.size(); i++) {
                int message_id = message_ids.get(i);

                count = this.deleteRows(
                        "message_marker_list",
                        "current_user_id = ? and message_id = ?",
                        new String[] { String.valueOf(current_user_id),
                                String.valueOf(message_id) });
            }
            return count;
        }
    }

    public int deleteMessageMarker(int current_user_id, int message_id) {
        synchronized (lock) {
            return this.deleteRows(
                    "message_marker_list",
                    "current_user_id = ? and message_id = ?",
                    new String[] { String.valueOf(current_user_id),
                            String.valueOf(message_id) });
        }
    }

    public List<Integer> queryMessageMarkerIds(int current_user_id) {
        synchronized (lock) {

            List<Integer> messages = new ArrayList<Integer>();
            Cursor cursor = null;
            try {
                // At most 100 ids are returned, in ascending message_id order.
                cursor = this
                        .queryDatabase(
                                "SELECT * FROM message_marker_list where current_user_id = ? ORDER BY message_id ASC LIMIT 100",
                                new String[] { String.valueOf(current_user_id) });

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        messages.add(cursor.getInt(cursor
                                .getColumnIndex("message_id")));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return messages;
        }
    }

    /**
     * As with the other batch deletes, only the last delete's row count is returned. An empty list
     * returns 0.
     */
    public int deleteOcuOwners(List<ConversationOCUOwner> users) {
        synchronized (lock) {
            int count = 0;

            for (int i = 0; i < users.size(); i++) {
                ConversationOCUOwner owner = users.get(i);

                count = this.deleteRows(
                        "ocu_info_list",
                        "current_user_id = ? and public_person_id = ?",
                        new String[] {
                                String.valueOf(owner.getCurrent_user_id()),
                                String.valueOf(owner.getPublic_person_id()) });
            }
            return count;
        }
    }

    public int updateConversationState(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("state", conversation.getState());
            return this.updateRow(
                    "conversation_list",
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(conversation
                            .getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });
        }
    }

    /**
     * The ornament URL is kept in the generic column EXT_3 of conversation_list.
     */
    public int updateOrnamentUrl(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("EXT_3", conversation.getOrnament_url());
        return this.updateRow(
                "conversation_list",
                values,
                "conversation_id = ? and current_user_id = ?",
                new String[] { String.valueOf(conversation
                        .getConversation_id()),
                        String.valueOf(conversation.getCurrent_user_id()) });
    }

    public int updateProhibitedUserIds(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
            return this.updateRow(
                    "conversation_list",
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(conversation
                            .getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });
        }
    }

    public int updateConversationStateFlag(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("state", conversation.getState());
            return this.updateRow(
                    "conversation_list",
                    values,
                    "conversation_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(conversation
                            .getConversation_id()),
                            String.valueOf(conversation.getCurrent_user_id()) });
        }
    }

    /**
     * Null entries are skipped. A row is removed only when account, id and seq all match. The
     * return value is the last delete's count.
     */
    public int deleteMissingCardMessages(int account_id, List<CardMessageBody> missing_card_messages) {
        synchronized (lock) {
            int count = 0;

            for (int i = 0; i < missing_card_messages.size(); i++) {
                CardMessageBody missingCardMessage = missing_card_messages.get(i);

                if (missingCardMessage != null) {
                    int seq = missingCardMessage.getSeq();

                    count = this.deleteRows("missing_card_message_list",
                            "account_id = ? and id = ? and seq = ?",
                            new String[] { String.valueOf(account_id), String.valueOf(missingCardMessage.getId()), String.valueOf(seq) });
                }
            }
            return count;
        }
    }

    /**
     * Matches on account and seq only, so every row with that seq is removed whatever its id.
     */
    public int deleteMissingCardMessage(int account_id, int seq) {
        synchronized (lock) {
            return this.deleteRows("missing_card_message_list",
                    "account_id = ? and seq = ?",
                    new String[] { String.valueOf(account_id), String.valueOf(seq) });
        }
    }

    /**
     * A null array returns 0. Otherwise the last delete's count is returned.
     */
    public int deleteMissingCardMessagesBySeq(int account_id, int[] seqs) {
        synchronized (lock) {
            if (seqs != null) {
                int count = 0;

                for (int i = 0; i < seqs.length; i++) {
                    int seq = seqs[i];

                    count = this.deleteRows("missing_card_message_list",
                            "account_id = ? and seq = ?",
                            new String[] { String.valueOf(account_id), String.valueOf(seq) });
                }

                return count;
            }

            return 0;
        }
    }

    /**
     * Null apps are skipped. Rows are matched per user, conversation and app id. The last delete's
     * count is returned.
     */
    public int deleteChatQuickApps(int current_user_id, int conversation_id, List<MXChatQuickApp> appList) {
        synchronized (lock) {
            int count = 0;

            for (int i = 0; i < appList.size(); i++) {
                MXChatQuickApp app = appList.get(i);
                if (app != null) {

                    count = this.deleteRows(
                            "chat_quick_plugin_list",
                            "current_user_id = ? and conversation_id = ? and id = ?",
                            new String[] {
                                    String.valueOf(current_user_id),
                                    String.valueOf(conversation_id),
                                    String.valueOf(app.getId()) });
                }

            }
            return count;
        }
    }

    public List<Conversation> queryConversations(int current_user_id) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor cursor = null;
            try {
                // Queries the database field directly rather than through queryDatabase.
                // conversation_id -9991 is always left out. Ordering is display_order first, then
                // pinned state, then update_at.
                cursor = database
                        .rawQuery(
                                "SELECT * FROM conversation_list where current_user_id = ? and conversation_id <> -9991 ORDER BY display_order DESC, top_at DESC, update_at DESC",
                                new String[] { String.valueOf(current_user_id) });

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Conversation conversation = new Conversation();
                        this.readConversation(conversation, cursor);
                        conversations.add(conversation);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return conversations;
        }
    }

    /**
     * Only ids strictly greater than messageId are returned, newest local_sort_id first. Rows with
     * is_secret_chat NULL count as non-secret.
     */
    public List<ConversationMessage> queryUnreadMessagesAfter(
            int conversationID, int currentUserId, int messageId) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = this
                    .queryDatabase(
                            "SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and someone_at_me = ? and unread = ? and message_id > ? and status != ? and message_type <> ?"
                                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                                    + " ORDER BY local_sort_id DESC",
                            new String[] { String.valueOf(conversationID),
                                    String.valueOf(currentUserId), "true",
                                    "true", String.valueOf(messageId),
                                    String.valueOf(4),
                                    "revoked_message" });

            // A null cursor yields an empty list, never null.
            if (cursor == null)
                return messages;

            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                this.readConversationMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();

            return messages;
        }
    }

    /**
     * created_time is bound as text and compared with >; rows with NULL created_time are excluded
     * explicitly.
     */
    public List<ConversationMessage> queryUnreadMentionMessages(
            int currentUserId, String createdTime) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = this
                    .queryDatabase(
                            "SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and someone_at_me = ? and status != ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC",
                            new String[] {
                                    createdTime,
                                    String.valueOf(currentUserId),
                                    "true",
                                    String.valueOf(4),
                                    "revoked_message" });

            if (cursor == null)
                return messages;
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                this.readConversationMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();

            return messages;
        }
    }

    public List<ConversationMessage> queryMessagesMentioningMe(Context c,
            int currentUserId, String createdTime) {

        // The LIKE pattern is built from two string resources, so the match follows the device
        // locale. Wrapping it in % makes it a substring match.
        String atMeMessge = "@" + c.getString(R.string.mx_target_all)
                + c.getString(R.string.mx_conversation_person_at_me);

        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            // A notice_message is included even when its text doesn't match. Messages sent by
            // currentUserId are always excluded.
            Cursor cursor = this
                    .queryDatabase(
                            "SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and status != ? and"
                                    + "( body_text like ? or message_type = ?)and "
                                    + "(sender_id != ?) and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                                    + " ORDER BY local_sort_id DESC",
                            new String[] {
                                    createdTime,
                                    String.valueOf(currentUserId),
                                    String.valueOf(4),
                                    "%" + atMeMessge + "%",
                                    "notice_message",
                                    String.valueOf(currentUserId) });

            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                this.readConversationMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();

            return messages;
        }
    }

    public List<ConversationMessage> queryRecentMessagesBySenders(
            String[] senderIds, int currentUserId, int conversationId, String recentTime) {
        synchronized (lock) {

            int size = senderIds.length;
            String[] fixedSenderIds = new String[size];
            for (int i = 0; i < senderIds.length; i++) {
                fixedSenderIds[i] = senderIds[i];
            }
            String questionMarks = "";
            for (int i = 0; i < senderIds.length - 1; i++) {
                questionMarks = questionMarks + ",";
            }

            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;

            // The argument order must follow the placeholder order: six fixed values, then the
            // sender ids. With 3 senders the array holds 9 values, so placeholders(size) must
            // produce exactly size markers.
            String[] queryArguments = new String[6 + size];
            queryArguments[0] = recentTime;
            queryArguments[1] = String.valueOf(currentUserId);
            queryArguments[2] = String.valueOf(4);
            queryArguments[3] = "revoked_message";
            queryArguments[4] = "system_message";
            queryArguments[5] = String.valueOf(conversationId);
            for (int i = 0; i < size; i++) {
                queryArguments[6 + i] = fixedSenderIds[i];
            }

            cursor = this
                    .queryDatabase(
                            "SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and status != ? and message_type <> ? and message_type != ? and conversation_id = ? and sender_id IN ("
                                    + placeholders(size)
                                    + ")"
                                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                                    + " ORDER BY local_sort_id DESC",
                            queryArguments);

            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                this.readConversationMessage(message, cursor);
                messages.add(message);
            }

            cursor.close();
            return messages;
        }
    }

    /**
     * This is the same as queryRecentMessagesBySenders without the conversation filter, so there
     * are five fixed arguments before the sender ids. With 2 senders the array holds 7 values.
     */
    public List<ConversationMessage> queryRecentMessagesBySendersExcludingReply(
            String[] senderIds, int currentUserId, String recentTime) {
        synchronized (lock) {

            int size = senderIds.length;
            String[] fixedSenderIds = new String[size];
            for (int i = 0; i < senderIds.length; i++) {
                fixedSenderIds[i] = senderIds[i];
            }
            String questionMarks = "";
            for (int i = 0; i < senderIds.length - 1; i++) {
                questionMarks = questionMarks + ",";
            }

            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;

            // Index 5 onward holds the sender ids, so the fixed arguments must stay in the same
            // order as the ? markers before IN.
            String[] queryArguments = new String[5 + size];
            queryArguments[0] = recentTime;
            queryArguments[1] = String.valueOf(currentUserId);
            queryArguments[2] = String.valueOf(4);
            queryArguments[3] = "revoked_message";
            queryArguments[4] = "system_message";
            for (int i = 0; i < size; i++) {
                queryArguments[5 + i] = fixedSenderIds[i];
            }

            cursor = this
                    .queryDatabase(
                            "SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and status != ? and message_type <> ? and message_type != ? and sender_id IN ("
                                    + placeholders(size)
                                    + ")"
                                    + " and (is_secret_chat = 'false' or is_secret_chat is NULL)"
                                    + " ORDER BY local_sort_id DESC",
                            queryArguments);

            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                this.readConversationMessage(message, cursor);
                messages.add(message);
            }

            cursor.close();
            return messages;
        }
    }

    /**
     * messageId is bound as given, without conversion to a number. When duplicates exist, the row
     * with the highest local_sort_id is returned.
     */
    public ConversationMessage queryMessageById(String messageId, int accountId) {
        synchronized (lock) {
            ConversationMessage message = null;
            Cursor cursor = null;
            try {
                cursor = this
                        .queryDatabase(
                                "SELECT * FROM message_list where message_id = ? and account_id = ? ORDER BY local_sort_id DESC limit 1",
                                new String[] { messageId,
                                        String.valueOf(accountId) });

                if (cursor != null && cursor.moveToFirst()) {
                    message = new ConversationMessage();
                    this.readConversationMessage(message, cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return message;
        }
    }

    /**
     * Each app supplies its own user id. The returned value is the row count of the last delete
     * only.
     */
    public int deleteAppStoreApps(List<AppInfo> appInfos) {
        synchronized (lock) {
            int count = 0;

            for (int i = 0; i < appInfos.size(); i++) {
                AppInfo app = appInfos.get(i);

                count = this.deleteRows("appstore_app_list",
                        "current_user_id = ? and app_id = ?",
                        new String[] {
                                String.valueOf(app.getCurrent_user_id()),
                                String.valueOf(app.getApp_id()) });
            }
            return count;
        }
    }

    public int deleteAppStoreApp(String app_id, int current_user_id) {
        synchronized (lock) {
            return this.deleteRows("appstore_app_list",
                    "current_user_id = ? and app_id = ?",
                    new String[] { String.valueOf(current_user_id),
                            String.valueOf(app_id) });
        }
    }

    /**
     * Locks on this instance, not on lock. The account comes from AccountHolder rather than a
     * parameter. The cursor is closed by try-with-resources, and any error is logged and reported
     * as false.
     */
    public synchronized boolean hasEmojiGroup(String groupUuid) {
        String accountId = Integer.toString(AccountHolder.getCurrentAccountId());
        try (Cursor cursor = this.queryDatabase(
                "SELECT uuid FROM emoji_group_list WHERE account_id=? AND uuid=?",
                new String[] { accountId, groupUuid })) {
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable e) {
            MXLog.log("emoji", "hasEmojiGroup error {}", e);
        }
        return false;
    }

    public synchronized boolean hasCustomEmoji(String sha1) {
        String accountId = Integer.toString(AccountHolder.getCurrentAccountId());
        // accountId is bound twice: once for the emoji and once for the subquery. Only emoji in
        // the account's type-1 group count. If several such groups exist, SQLite compares against
        // the first row the subquery returns.
        try (Cursor cursor = this.queryDatabase(
                "SELECT uuid FROM emoji_list WHERE account_id=? AND sha1=?"
                        + " AND pack_uuid=(SELECT uuid FROM emoji_group_list" + " WHERE account_id=? AND type=1)",
                new String[] { accountId, sha1, accountId })) {
            return cursor != null && cursor.moveToFirst();
        } catch (Throwable e) {
            MXLog.log("emoji", "hasCustomEmoji error {}", e);
        }
        return false;
    }

}
