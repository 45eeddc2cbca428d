package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes chat, contact, app store and emoji tables in one shared SQLCipher database.
 * Most methods hold the static lock for the whole query or update. All filter values are bound as
 * string arguments.
 */
public class ChatDatabase {
    private static final String appStoreAppTable = "appstore_app_list";

    private static final String missingMessageTable = "missing_message";

    private static final String personalContactTable = "personal_contact_list";

    private static final String messageMarkerListTable = "message_marker_list";

    private static final String mailContactListTable = "mail_contact_list";

    private static final String mailAddressAvatarTable = "mail_address_contact_avatar_table";

    private static final String chatGraphTable = "chat_graph_list";

    /**
     * The lock is static, so every instance is serialized against the same database handle.
     */
    private final static Object lock = new Object();

    private static SQLiteDatabase database;

    public int updateProhibited(Conversation mConversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("prohibited", mConversation.isProhibited());
            // Rows are matched on both conversation id and current user id, so the same
            // conversation under another user is left unchanged.
            return updateRow("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(mConversation.getConversation_id()), String.valueOf(mConversation.getCurrent_user_id()) });
        }
    }

    public int updateOnlyAdminChangeName(Conversation mConversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("only_admin_change_name", mConversation.getOnly_admin_change_name());
            return updateRow("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(mConversation.getConversation_id()), String.valueOf(mConversation.getCurrent_user_id()) });
        }
    }

    public int countOcuInfo(int current_user_id, int public_person_id) {
        synchronized (lock) {
            // This deletes the OCU info rows for this user and public person, and returns what
            // deleteRows returns.
            return deleteRows("ocu_info_list", "current_user_id = ? and public_person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(public_person_id) });
        }
    }

    public void clearAppStoreApps() {
        // This runs without the lock and deletes every app row for every user. It does nothing
        // when the database is unavailable.
        if (isDatabaseUnavailable())
            return;
        database.execSQL("DELETE FROM " + appStoreAppTable);
    }

    public AppInfo queryAppInfo2(int current_user_id, String app_id) {
        synchronized (lock) {
            AppInfo app = null;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + appStoreAppTable + " where current_user_id = ? and app_id = ? ", new String[] { String.valueOf(current_user_id), String.valueOf(app_id) });
                if (cursor != null) {
                    // If several rows match, the last one read wins. No match returns null.
                    while (cursor.moveToNext()) {
                        app = new AppInfo();
                        readAppInfo(app, cursor);
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return app;
        }
    }

    public int clearCommonUseApps(List<AppInfo> commonUseAppList) {
        synchronized (lock) {
            int result = 0;
            for (int i = 0; i < commonUseAppList.size(); i++) {
                AppInfo appInfo = commonUseAppList.get(i);
                ContentValues values = new ContentValues();
                values.put("common_use", "N");
                // Clearing common use also sets app_order to Integer.MAX_VALUE, so an ascending
                // sort on app_order places the app after every app that still has an order.
                values.put("app_order", Integer.MAX_VALUE);
                // The result sums the rows updated for each app, so an empty list returns 0.
                result = result + updateRow(appStoreAppTable, values, "current_user_id = ? and app_id = ? ", new String[] { String.valueOf(appInfo.getCurrent_user_id()), String.valueOf(appInfo.getApp_id()) });
            }
            return result;
        }
    }

    public int clearAppCommonUse(String app_id, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("common_use", "N");
            values.put("app_order", Integer.MAX_VALUE);
            return updateRow(appStoreAppTable, values, "app_id = ? and current_user_id = ?", new String[] { String.valueOf(app_id), String.valueOf(current_user_id) });
        }
    }

    public ContactPeople queryVipContact(int current_user_id, int person_id) {
        synchronized (lock) {
            ContactPeople contact = null;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM vip_contact_list where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(person_id) });
                if (cursor != null) {
                    // If several rows match, the last one read wins. No match returns null.
                    while (cursor.moveToNext()) {
                        contact = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContactPeople(contact, cursor);
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return contact;
        }
    }

    public boolean hasVipContact(int current_user_id, int person_id) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // count(0) always yields one row, so the result is true only when the count is above
            // zero. This method does not take the lock.
            cursor = queryDatabase("SELECT count(0) FROM vip_contact_list where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(person_id) });
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)
                result = true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public boolean hasPersonalContact(int current_user_id, int person_id) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // This works like hasVipContact, but against the personal contact table.
            cursor = queryDatabase("SELECT count(0) FROM " + personalContactTable + " where current_user_id = ? and person_id = ?", new String[] { String.valueOf(current_user_id), String.valueOf(person_id) });
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)
                result = true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int updateNoticeUnread(int conversation_id, int current_user_id, boolean value) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored as the text "true" or "false", not as an integer.
            values.put("notice_un_read", String.valueOf(value));
            return updateRow("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
        }
    }

    public int updateNoticeJson(int conversation_id, int current_user_id, String noticeJson) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("notice_json", noticeJson);
            return updateRow("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
        }
    }

    public int updateNotify(Conversation mConversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("is_notify", mConversation.getNotify());
            return updateRow("conversation_list", values, "conversation_id = ? and current_user_id = ?", new String[] { String.valueOf(mConversation.getConversation_id()), String.valueOf(mConversation.getCurrent_user_id()) });
        }
    }

    public List<Conversation> listUnreadConversations(int current_user_id) {
        synchronized (lock) {
            List<Conversation> unreadConversationList = new ArrayList<Conversation>();
            // Only unread conversations are listed whose EXT_1 and multi_user hold the text
            // "true". A NULL is_secret_chat counts as not secret, so those rows are kept. Rows
            // come in insertion id order.
            Cursor cursor = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and unread_msg_count > 0 and EXT_1 = ? and multi_user = ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id ASC", new String[] { String.valueOf(current_user_id), String.valueOf(true), String.valueOf(true) });
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                readConversation(conversation, cursor);
                unreadConversationList.add(conversation);
            }
            cursor.close();
            return unreadConversationList;
        }
    }

    public int updateMarkReadTime(int conversation_id, long mark_read_time, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("mark_read_time", mark_read_time);
            return updateRow("message_list", values, "message_id = ? and account_id = ?", new String[] { String.valueOf(conversation_id), String.valueOf(current_user_id) });
        }
    }

    public boolean hasUnreadFromSenders(int conversation_id, int current_user_id, int mark_read_message_id, String senderIdList) {
        Cursor cursor = null;
        boolean result = false;
        try {
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(conversation_id));
            args.add(String.valueOf(current_user_id));
            args.add(String.valueOf(current_user_id));
            args.add(String.valueOf(mark_read_message_id));
            // Each non-blank sender id adds one "?" and one argument after the four fixed ones, so
            // placeholders and arguments stay aligned. For example, " 12, ,34" gives "?,?" with
            // the arguments [conv, user, user, mark, "12", "34"].
            StringBuilder placeholders = new StringBuilder();
            // A null list adds no sender ids.
            if (senderIdList != null) {
                for (String senderId : senderIdList.split(",")) {
                    String trimmed = senderId.trim();
                    // Blank entries from stray commas are dropped, so no "?" is added without a
                    // matching argument.
                    if (trimmed.isEmpty())
                        continue;
                    if (placeholders.length() > 0)
                        placeholders.append(",");
                    placeholders.append("?");
                    args.add(trimmed);
                }
            }
            // The inner query keeps messages from other senders at or after the mark-read message
            // id. The outer query counts those whose sender is in the list. The two "?" in the
            // inner query take the user id twice: once for current_user_id and once for sender_id
            // <> ?.
            String sql = "SELECT count(0) FROM (SELECT sender_id, message_id FROM message_list where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_id >= ? " + "ORDER BY created_at DESC) where sender_id in (" + placeholders + ")";
            cursor = queryDatabase(sql, args.toArray(new String[args.size()]));
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0)
                result = true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int sumUnreadSecretCount(int current_user_id) {
        synchronized (lock) {
            Cursor cursor = null;
            // -1 is returned only when no cursor or no row comes back.
            int result = -1;
            try {
                cursor = queryDatabase("SELECT sum(unread_msg_count) FROM conversation_list WHERE current_user_id = ? and is_secret_chat = 'true'", new String[] { String.valueOf(current_user_id) });
                if (cursor != null && cursor.moveToFirst())
                    result = cursor.getInt(0);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * This method takes this instance's monitor and then the shared lock. Code that takes them in
     * the opposite order could deadlock against it.
     */
    public synchronized List<ConversationMessage> listReplyMessages(int local_id, int currentUserId) {
        synchronized (lock) {
            List<ConversationMessage> messageList = new ArrayList<>();
            // Replies to the given local id are returned newest first by local_sort_id.
            Cursor cursor = queryDatabase("SELECT * FROM message_list where reply_to_msg_id = ? and current_user_id = ? ORDER BY local_sort_id DESC", new String[] { String.valueOf(local_id), String.valueOf(currentUserId) });
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readConversationMessage(message, cursor);
                messageList.add(message);
            }
            cursor.close();
            return messageList;
        }
    }

    public List<ConversationOCUOwner> listOcuOwners(int current_user_id) {
        synchronized (lock) {
            List<ConversationOCUOwner> conversationOCUOwnerList = new ArrayList<ConversationOCUOwner>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM ocu_info_list where current_user_id = ?", new String[] { String.valueOf(current_user_id) });
                if (cursor != null)
                    while (cursor.moveToNext()) {
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        readOcuOwner(ocuOwner, cursor);
                        conversationOCUOwnerList.add(ocuOwner);
                    }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return conversationOCUOwnerList;
        }
    }

    public List<MXChatMessageGraph> queryChatGraphs(List<MXChatMessageGraph> sourceList) {
        synchronized (lock) {
            List<MXChatMessageGraph> chatGraphList = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                MXChatMessageGraph source = sourceList.get(i);
                if (source != null) {
                    // One query runs per non-null source, and null entries are skipped. Matches
                    // are appended in source-list order.
                    Cursor cursor = queryDatabase("SELECT * FROM " + chatGraphTable + " where source_id = ? and source_type = ?", new String[] { source.getSource_id(), source.getSource_type() });
                    while (cursor != null && cursor.moveToNext()) {
                        MXChatMessageGraph chatGraph = new MXChatMessageGraph();
                        fillChatGraph(cursor, chatGraph);
                        chatGraphList.add(chatGraph);
                    }
                    if (cursor != null)
                        cursor.close();
                }
            }
            return chatGraphList;
        }
    }

    public int deleteEmojiGroups(int type) {
        try {
            // This deletes the current user's emoji groups whose type differs from the given one.
            // Errors are logged, and the return value is always -1 whatever was deleted.
            deleteRows("emoji_group_list", "account_id=? AND type <> ?", new String[]{Integer.toString(UserIdHolder.getUserId()), String.valueOf(type)});
        } catch (Throwable e) {
            MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", new Object[]{e});
        }

        return -1;
    }

    public EmojiGroup queryEmojiGroupByUuid(String uuid, int account_id) {
        synchronized(lock) {
            EmojiGroup group = null;
            Cursor cursor = null;

            try {
                cursor = queryDatabase("SELECT * FROM emoji_group_list where account_id = ? and uuid = ?", new String[]{String.valueOf(account_id), uuid});
                // Only the first matching row is read. An error is logged and yields null, the
                // same as no match.
                if (cursor != null && cursor.moveToFirst()) {
                    group = new EmojiGroup();
                    readEmojiGroup(group, cursor);
                }
            } catch (Exception e) {
                MXLog.log("emoji", "query#get group error {}", new Object[]{e});
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return group;
        }
    }

    public EmojiGroup queryEmojiGroupByType2(int type, int account_id) {
        synchronized(lock) {
            EmojiGroup group = null;
            Cursor cursor = null;

            try {
                cursor = queryDatabase("SELECT * FROM emoji_group_list where account_id = ? and type = ?", new String[]{String.valueOf(account_id), String.valueOf(type)});
                // Only the first group of this type is read. Errors are logged and give null.
                if (cursor != null && cursor.moveToFirst()) {
                    group = new EmojiGroup();
                    readEmojiGroup(group, cursor);
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiGroupByType() error {}", new Object[]{e});
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return group;
        }
    }

    /**
     * This method synchronizes on the instance, not on the shared lock. An empty desc or a
     * negative account id returns an empty list without querying. Only emojis whose key is NULL
     * match, by either the Chinese or the English description.
     */
    public synchronized List<Emoji> queryEmojisByDesc(String desc, int account_id) {
        List<Emoji> list = new ArrayList();
        if (TextUtils.isEmpty(desc) || account_id < 0) {
            return list;
        }

        String[] args = new String[]{Integer.toString(account_id), desc, desc};
        try {
            Cursor cursor = queryDatabase("SELECT * FROM emoji_list WHERE account_id=? AND key is NULL AND (description_cn=? OR description_en=?)", args);

            try {
                while(cursor != null && cursor.moveToNext()) {
                    Emoji emoji = new Emoji();
                    readEmoji(emoji, cursor);
                    list.add(emoji);
                }
            } catch (Throwable e) {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }

                throw e;
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable e) {
            MXLog.log("emoji", "queryEmojisByDesc() error {}", new Object[]{e});
        }

        return list;
    }

    public List<Emoji> queryEmojisByGroupUuid(String uuid, int account_id) {
        synchronized(lock) {
            List<Emoji> list = new ArrayList();
            Cursor cursor = null;

            try {
                try {
                    // Emojis come back in id order. A query error is logged and returns the rows
                    // read so far.
                    cursor = queryDatabase("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id ASC", new String[]{String.valueOf(account_id), uuid});
                    if (cursor != null) {
                        while(cursor.moveToNext()) {
                            Emoji emoji = new Emoji();
                            readEmoji(emoji, cursor);
                            list.add(emoji);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiListByGroupUuid() error {}", new Object[]{e});
            }

            return list;
        }
    }

    /**
     * The existence check uses the message's own message id and current user. The message_id
     * argument is only passed to fillMessageValues. A row is inserted only when none matches.
     * Insert failures are logged and never thrown to the caller.
     */
    public void recoverMessage(int message_id, ConversationMessage message) {
        synchronized (lock) {
            Cursor cursor = null;
            boolean isExist = false;
            try {
                cursor = queryDatabase("SELECT * FROM message_list where message_id = ? and current_user_id = ?", new String[] { String.valueOf(message.getMessage_id()), String.valueOf(message.getCurrent_user_id()) });
                if (cursor != null && cursor.moveToFirst())
                    isExist = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            if (!isExist) {
                ContentValues values = new ContentValues();
                fillMessageValues(message_id, message, values);
                try {
                    insertRow("message_list", null, values);
                    MXLog.log("mxpush", "[DB] recover insert msg id {}", new Object[] { Integer.valueOf(message.getMessage_id()) });
                    MXLog.log("mxmessage", "[push] recover insert success msg id {} ", new Object[] { Integer.valueOf(message.getMessage_id()) });
                } catch (Exception e) {
                    MXLog.log("mxpush", "[DB] recover insert msg fail  id is {}", new Object[] { Integer.valueOf(message.getMessage_id()) });
                    MXLog.log("mxmessage", "[push] recover insert exception is {}",  new Object[] { e });
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                MXLog.log("mxmessage", "[push] deop recover message, msg id {} ",  new Object[] { Integer.valueOf(message.getMessage_id()) });
            }
        }
    }

    public int queryLastCardMessageId(int current_user_id, String host) {
        List<CardMessageBody> cardMessageBodyList = new ArrayList<CardMessageBody>();
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = queryDatabase("SELECT * FROM card_message_list WHERE account_user_id = ? ORDER BY _id DESC LIMIT ?", new String[] { host, String.valueOf(current_user_id) });
            if (cursor == null)
                return -1;
            while (cursor.moveToNext()) {
                CardMessageBody messageBody = new CardMessageBody();
                readCardMessageBody(messageBody, cursor);
                cardMessageBodyList.add(messageBody);
            }
            // The first row read is the one kept. -1 remains when nothing matches.
            if (!cardMessageBodyList.isEmpty()) {
                CardMessageBody messageBody = cardMessageBodyList.get(0);
                result = messageBody.getId();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public int queryLastLocalMessageId(int current_user_id) {
        List<ConversationMessage> conversationMessageList = new ArrayList<ConversationMessage>();
        Cursor cursor = null;
        int result = -1;
        try {
            // This picks the single newest message in state 0 for the account, by local_sort_id.
            cursor = queryDatabase("SELECT * FROM message_list WHERE state = ?  and account_id = ? ORDER BY local_sort_id DESC LIMIT ?", new String[] { String.valueOf(0), String.valueOf(current_user_id), String.valueOf(1) });
            if (cursor == null)
                return -1;
            while (cursor.moveToNext()) {
                ConversationMessage conversationMessage = new ConversationMessage();
                readConversationMessage(conversationMessage, cursor);
                conversationMessageList.add(conversationMessage);
            }
            if (!conversationMessageList.isEmpty()) {
                ConversationMessage message = conversationMessageList.get(0);
                // The result is the message's seq, not its message id.
                result = message.getSeq();
                MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getBody_text:" + message.getBody_text());
                MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + message.getMessage_id());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    public List<ConversationMessage> listFileMessages(int current_user_id, int conversation_id) {
        List<ConversationMessage> fileMessageList = new ArrayList<ConversationMessage>();
        Cursor cursor = null;
        try {
            // Messages with status 4 are excluded. Only the listed file-like message types are
            // kept, newest first by local_sort_id.
            cursor = queryDatabase("SELECT * FROM message_list where (current_user_id = ? and conversation_id = ? and status <> ? and (message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? or message_type = ?)) ORDER BY local_sort_id DESC", new String[] { String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(4), "file", "image", "video", "txt", "doc", "xls", "ppt", "unknown", "zip" });
            if (cursor != null)
                while (cursor.moveToNext()) {
                    ConversationMessage message = new ConversationMessage();
                    readConversationMessage(message, cursor);
                    fileMessageList.add(message);
                }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fileMessageList;
    }
}
