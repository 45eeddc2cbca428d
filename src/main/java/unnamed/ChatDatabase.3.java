package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes the chat, emoji, app and conversation tables in one shared database. The helper
 * and the database are static and opened lazily on the first query, so context must be set before
 * that.
 */
public class ChatDatabase {

    private static final String chatGraphTable = "chat_graph_list";

    /**
     * Contact people
     */
    private static final String personalContactTable = "personal_contact_list";

    private static final String CHAT_QUICK_PLUGIN_LIST_TABLE = "chat_quick_plugin_list";

    private static Context context;

    private static ConversationDbAccess dbHelper;

    /**
     * Guards the shared static database for methods that synchronize on it. Methods declared
     * synchronized lock the instance instead and do not exclude holders of this lock.
     */
    private static final Object lock = new Object();

    private static SQLiteDatabase database;

    private void putReplyMessageValues(ConversationReplyMessage replyMessage, ContentValues values) {
        values.put("current_user_id",
            replyMessage.getCurrent_user_id());
        values.put("node_message_id",
            replyMessage.getNode_message_id());
        values.put("parent_message_id",
            replyMessage.getParent_message_id());
    }

    /**
     * Like readContactBasic, but it also reads permission, dept_id and dept_code, and it takes the
     * title from EXT_1.
     */
    private void readContact(ContactPeople mxContact, Cursor cursor) {
        mxContact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mxContact.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
        mxContact.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        mxContact.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
        mxContact.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
        mxContact.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        mxContact.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        mxContact.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        mxContact.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        mxContact.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
        mxContact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        mxContact.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
        mxContact.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
        mxContact.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        mxContact.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
        mxContact.setPermission(cursor.getInt(cursor.getColumnIndex("permission")));
        mxContact.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
        mxContact.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
        mxContact.setTitle(cursor.getString(cursor.getColumnIndex("EXT_1")));
    }

    /**
     * Writes no id, permission, department id, department code or title. The avatar comes from
     * getAvatar_urlForDB, not getAvatar_url.
     */
    private void writeContactPeople(ContactPeople mxContact, ContentValues values, int currentUserId) {
        values.put("current_user_id", currentUserId);
        values.put("person_id", mxContact.getPerson_id());
        values.put("person_name", mxContact.getPerson_name());
        values.put("mobile_number", mxContact.getMobile_number());
        values.put("preferred_mobile", mxContact.getPreferred_mobile());
        values.put("pinyin", mxContact.getPinyin());
        values.put("short_pinyin", mxContact.getShort_pinyin());
        values.put("role_code", mxContact.getRole_code());
        values.put("avatar_url", mxContact.getAvatar_urlForDB());
        values.put("department_name", mxContact.getDept_name());
        values.put("email", mxContact.getEmail());
        values.put("work_number", mxContact.getWork_number());
        values.put("call_phones", mxContact.getCall_phones());
        values.put("login_name", mxContact.getLogin_name());
        values.put("email_exts", mxContact.getEmail_exts());
    }


    /**
     * Opens the helper and database on first use and keeps them for later calls. Returns null when
     * no database can be opened, which is why every caller null-checks the cursor.
     */
    private Cursor queryDatabase(String str, String[] selectionArgs) {
        if (dbHelper == null) {
            dbHelper = new ConversationDbAccess(context);
        }
        if (database == null) {
            database = dbHelper.getDatabase(context);
        }
        if (database == null)
            return null;
        else
            return database.rawQuery(str, selectionArgs);
    }

    /**
     * For ["a", "b", "c"] this gives "a,b,c". A null or empty list gives "". Items are appended
     * without escaping.
     */
    private String joinWithComma(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (i == list.size() - 1) {
                    builder.append(list.get(i));
                } else {
                    builder.append(list.get(i));
                    builder.append(",");
                }
            }
            return builder.toString();
        }
        return builder.toString();
    }

    private void readContactBasic(ContactPeople mxContact, Cursor cursor) {
        mxContact.setId(cursor.getInt(cursor.getColumnIndex("id")));
        mxContact.setPerson_id(cursor.getInt(cursor.getColumnIndex("person_id")));
        mxContact.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        mxContact.setMobile_number(cursor.getString(cursor.getColumnIndex("mobile_number")));
        mxContact.setPreferred_mobile(cursor.getString(cursor.getColumnIndex("preferred_mobile")));
        mxContact.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        mxContact.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        mxContact.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        mxContact.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        mxContact.setDept_name(cursor.getString(cursor.getColumnIndex("department_name")));
        mxContact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        mxContact.setWork_number(cursor.getString(cursor.getColumnIndex("work_number")));
        mxContact.setCall_phones(cursor.getString(cursor.getColumnIndex("call_phones")));
        mxContact.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        mxContact.setEmail_exts(cursor.getString(cursor.getColumnIndex("email_exts")));
    }

    /**
     * Matches by app id only, using TextUtils.equals, so two null ids count as equal. The app must
     * not be null. A null list returns false.
     */
    private boolean containsApp(List<AppInfo> apps, AppInfo app) {
        if (apps == null) {
            return false;
        }
        for (AppInfo item : apps) {
            if (TextUtils.equals(item.getApp_id(), app.getApp_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the database is unavailable, which keeps that case apart from a delete that
     * matched 0 rows.
     */
    private int deleteRows(String table, String whereClause, String[] whereArgs) {
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return database.delete(table, whereClause, whereArgs);
    }

    /**
     * Returns -1L when the database is unavailable, the same value the platform insert returns on
     * failure.
     */
    private long insertRow(String table, String nullColumnHack, ContentValues values) {
        if (isDatabaseUnavailable()) {
            return -1L;
        }
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Mutates the caller's AppInfo before the values are filled. Type 0 apps with
     * "mx_appcenter_category_show" on keep the server order in app_order. Other apps get a
     * reversed order when "mx_appcenter_display_order_by_server_forever" is on, and
     * Integer.MAX_VALUE otherwise, which puts them after the kept orders in an ascending sort.
     */
    private int insertAppInfo(AppInfo appInfo, int count, List<String> extras) {
        ContentValues values = new ContentValues();
        if (ResourceUtils.getBoolean(context, "mx_appcenter_display_order_by_server_forever", false)) {
            if (appInfo.getType() == 0 && ResourceUtils.getBoolean(context, "mx_appcenter_category_show", false)) {
                values.put("app_order", appInfo.getApp_order());
            } else {
                // Subtracting from Integer.MAX_VALUE flips the order. For example, 5 becomes
                // 2147483642 and 10 becomes 2147483637, so under ascending app_order the app with
                // 10 now comes before the app with 5.
                appInfo.setApp_order(Integer.MAX_VALUE - appInfo.getApp_order());
            }
        } else if (appInfo.getType() == 0 && ResourceUtils.getBoolean(context, "mx_appcenter_category_show", false)) {
            values.put("app_order", appInfo.getApp_order());
        } else {
            appInfo.setApp_order(Integer.MAX_VALUE);
        }
        fillAppInfoValues(appInfo, values, extras);
        try {
            // Adds whatever insertRow returns, which is a row id or -1, not a count of one per
            // row.
            count += (int) insertRow("appstore_app_list", null, values);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return count;
    }

    public boolean hasCardMessage(int seq, String accountUserId) {
        synchronized (lock) {
            Cursor c = null;
            boolean messageCardFlag = false;

            try {
                // The result depends only on the first column of the newest matching row, so it
                // relies on the table's column order. It is true only when that value is positive,
                // and false when there is no row or no database.
                c = queryDatabase("SELECT * FROM card_message_list where seq = ? and account_user_id = ? ORDER BY _id DESC limit 1", new String[]{
                    String.valueOf(seq), accountUserId});
                if (c != null) {
                    if (c.moveToFirst()) {
                        if (c.getInt(0) > 0) {
                            messageCardFlag = true;
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messageCardFlag;
        }
    }

    public List<ConversationMessage> listMessages(int conversationId, int currentUserId, int offset, int limit) {
        synchronized (lock) {
            List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();

            Cursor c = null;
            try {
                // The inner query skips the newest offset rows and takes the next limit rows. The
                // outer query then returns them oldest first. With limit 20 and offset 40, that is
                // the 41st to 60th newest messages in ascending order. Rows with status 4 are
                // never returned.
                c = queryDatabase("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY local_sort_id DESC  limit ? offset ?) ORDER BY local_sort_id ASC, created_at ASC ", new String[]{String.valueOf(conversationId),
                    String.valueOf(currentUserId), String.valueOf(4),
                    String.valueOf(limit), String.valueOf(offset)});

                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readConversationMessage(message, c);
                        messageList.add(message);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messageList;
        }
    }

    public List<ConversationMessage> listMessagesFromSortId(int conversationId, int currentUserId, String fromLocalSortId) {
        synchronized (lock) {
            List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();

            Cursor c = null;
            try {

                // The start sort id is inclusive, and status 4 rows are left out as in the other
                // message queries.
                c = queryDatabase("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and local_sort_id >= ?  and status <> ? ORDER BY local_sort_id ASC, created_at ASC", new String[]{String.valueOf(conversationId),
                    String.valueOf(currentUserId), fromLocalSortId, String.valueOf(4)});

                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readConversationMessage(message, c);
                        messageList.add(message);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messageList;
        }
    }


    public List<ConversationMessage> listRecentMessages(int conversationId, int currentUserId, int limit) {
        return listRecentMessages(conversationId, currentUserId, limit, false);
    }


    public List<ConversationMessage> listRecentMessages(int conversationId, int currentUserId, int limit, boolean breakOut) {
        synchronized (lock) {
            List<ConversationMessage> messageList = new ArrayList<ConversationMessage>();

            Cursor c = null;
            try {
                // Same newest-then-ascending pattern as listMessages, without an offset.
                c = queryDatabase("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and status <> ? ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id ASC", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), String.valueOf(4), String.valueOf(limit)});

                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readConversationMessage(message, c);
                        messageList.add(message);
                        // breakOut keeps only the first row
                        if (breakOut) {
                            break;
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messageList;
        }
    }


    /**
     * Returns -1 without touching the database when there is no current user.
     */
    public int insertMessage(ConversationMessage message) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (null == account) {
            return -1;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();

            // A message without a local sort id gets the next one from ChatMessageHelper. When no
            // last id is cached, it is seeded from this user's highest stored local_sort_id, or
            // from generate(0) if the table has none. Seeding and taking the next id both happen
            // under lock.
            if (TextUtils.isEmpty(message.getLocalSortId())) {

                if (TextUtils.isEmpty(ChatMessageHelper.lastSortId)) {
                    Cursor c = null;
                    try {
                        c = queryDatabase("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1", new String[]{String.valueOf(message.getCurrent_user_id())});
                        String lastSortId = "";
                        if (c != null && c.moveToFirst()) {
                            lastSortId = c.getString(c.getColumnIndex("local_sort_id"));
                        }
                        if (TextUtils.isEmpty(lastSortId)) {
                            lastSortId = LocalSortIdGenerator.getInstance().generate(0);
                        }
                        ChatMessageHelper.lastSortId = lastSortId;
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }

                message.setLocalSortId(ChatMessageHelper.nextSortId());
            }

            fillMessageValues(account.getAccount_id(), message, values);

            long rowId;
            try {
                rowId = insertRow("message_list", null, values);
            } catch (Exception e) {
                return -1;
            }

            // The row id is narrowed to int. It is -1 when the insert threw or the database could
            // not be opened.
            return (int) rowId;
        }
    }

    public int updateUnreadCount(String key, int unreadCount, int currentUserId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("unread_msg_count", unreadCount);
            return updateRow("conversation_list", values, "custom_key = ? and current_user_id = ?",
                new String[]{key, String.valueOf(currentUserId)});
        }
    }

    public int updateMessageFlag(boolean receipted, int messageId, int currentUserId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The flag is stored as the text "true" or "false", not as 0 or 1.
            values.put("EXT_4", String.valueOf(receipted));
            return updateRow("message_list", values, "message_id = ? and current_user_id = ?",
                new String[]{String.valueOf(messageId), String.valueOf(currentUserId)});
        }
    }

    public int deleteConversation(String key, int currentUserId) {
        synchronized (lock) {
            return deleteRows("conversation_list", "custom_key = ? and current_user_id = ?", new String[]{key,
                String.valueOf(currentUserId)});
        }
    }

    public int deleteMessage(int messageId, int currentUserId) {
        synchronized (lock) {
            return deleteRows("message_list", "message_id = ? and current_user_id = ?", new String[]{
                String.valueOf(messageId), String.valueOf(currentUserId)});
        }
    }

    /**
     * Returns null when no row matches or the database is unavailable.
     */
    public CardMessageBody queryCardMessage(int id, String accountUserId) {
        synchronized (lock) {
            Cursor c = null;
            CardMessageBody cardMessageBody = null;
            try {
                c = queryDatabase("SELECT * FROM card_message_list where id = ? and account_user_id = ? ORDER BY id DESC limit 1", new String[]{String.valueOf(id), accountUserId
                });

                if (c != null) {
                    if (c.moveToFirst()) {

                        cardMessageBody = new CardMessageBody();
                        readCardMessageBody(cardMessageBody, c);

                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return cardMessageBody;
        }

    }

    public int insertConversation(Conversation conversation) {
        synchronized (lock) {
            // Forces the caller's conversation to state 1 before its values are built.
            conversation.setState(1);
            ContentValues values = new ContentValues();
            fillConversationValues(conversation, values);

            long rowId = -1;
            try {
                rowId = insertRow("conversation_list", null, values);
            } catch (Exception e) {
                return -1;
            }
            return (int) rowId;
        }
    }

    public synchronized void updateLastUsedEmojiGroups(List<EmojiGroup> cList, int accountId) {
        String args[] = {Integer.toString(accountId), ""};
        ContentValues values = new ContentValues();
        try {
            // One args array and one ContentValues are reused for every group. Each pass
            // overwrites the same keys, so no value leaks between groups. A failure stops the
            // remaining groups and is only logged, and a null list ends up here too.
            for (EmojiGroup ePackage : cList) {
                args[1] = ePackage.getUuid();

                values.put("is_last_group", ePackage.isLastGroup());
                values.put("last_child_index", ePackage.getLastChildIndex());

                updateRow("emoji_group_list", values, "account_id=? AND uuid=?",
                    args);
            }
        } catch (Throwable tx) {
            MXLog.log("emoji", "updateLastUsedEmojiGroup() error {}", tx);
        }
    }

    public synchronized void updateEmojiGroup2(EmojiGroup ePackage, int accountId) {
        if (ePackage == null) {
            return;
        }

        // Type 1 groups are matched by type instead of uuid, and their uuid column is overwritten
        // with the group's uuid. Every type 1 row for the account is updated. Other types are
        // matched by uuid.
        String[] args = {Integer.toString(accountId), ""};
        String selection = "account_id=? and uuid=?";
        ContentValues values = new ContentValues();
        if (1 == ePackage.getType()) {
            selection = "account_id=? and type=?";
            args[1] = Integer.toString(ePackage.getType());
            values.put("uuid", ePackage.getUuid());
        } else {
            args[1] = ePackage.getUuid();
        }

        values.put("count", ePackage.getCount());
        values.put("updated_at", ePackage.getUpdatedAt());
        values.put("sha1", ePackage.getSha1());
        values.put("size", ePackage.getSize());

        try {
            updateRow("emoji_group_list", values, selection, args);
        } catch (Throwable tx) {
            MXLog.log("emoji", "updateEmojiGroup() error {}", tx);
        }
    }

    public synchronized void deleteEmojiGroup2(String groupUuid) {
        try {
            int accountId = AccountHolder.getCurrentAccountId();
            deleteRows("emoji_group_list", "account_id=? AND uuid=?",
                new String[]{Integer.toString(accountId), groupUuid});
        } catch (Throwable tx) {
            MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", tx);
        }
    }

    public synchronized void deleteEmojisByGroup2(String groupUuid, boolean deleteGroup) {
        MXLog.log("emoji", "[deleteEmojisByGroup]groupUuid:{}", groupUuid);
        int accountId = AccountHolder.getCurrentAccountId();
        try {
            // Emojis of the group are deleted before the group row itself. Both use the current
            // account from AccountHolder, not a parameter.
            deleteRows("emoji_list", "account_id=? AND pack_uuid=?",
                new String[]{Integer.toString(accountId), groupUuid});

            if (deleteGroup) {
                deleteEmojiGroup2(groupUuid);
            }
        } catch (Throwable tx) {
            MXLog.log("emoji", "sync#deleteEmojisByGroup() error {}", tx);
        }
    }

    public int insertEmojiGroup(EmojiGroup ePackage, int accountId) {
        synchronized (lock) {
            // Returns 0 when building the values or the replace throws.
            int rowId = 0;
            try {
                ContentValues values = new ContentValues();
                fillEmojiGroupValues(ePackage, values, accountId);
                rowId = (int) replaceRow("emoji_group_list", null, values);
            } catch (Exception e) {
                MXLog.log("emoji", "insert group error {}", e);
            }
            return rowId;
        }
    }

    public void insertEmojiGroups(List<EmojiGroup> cList, int accountId) {
        MXLog.log("emoji", "[insertEmojiGroups]");
        // The list must not be null. A group that fails to insert is still logged as a success
        // here.
        for (EmojiGroup g : cList) {
            insertEmojiGroup(g, accountId);
            MXLog.log("emoji", "[insertEmojiGroups]success: {}", g.getName());
        }
    }

    public int deleteEmojiList2(int accountId, List<Emoji> cList) {
        synchronized (lock) {
            int rowId = 0;
            // Each emoji is deleted on its own, and a failure is logged without stopping the loop.
            // The value returned is only the last delete's result, not a total. An empty list
            // returns 0.
            for (int i = 0; i < cList.size(); i++) {
                Emoji emoji = cList.get(i);
                try {
                    rowId = deleteRows("emoji_list", "account_id = ? and uuid = ?",
                        new String[]{String.valueOf(accountId), String.valueOf(emoji.getUuid())});
                } catch (Exception e) {
                    MXLog.log("emoji", "deleteEmojiList() delete single error {}", e);
                }
            }
            return rowId;
        }
    }

    /**
     * Returns -1 for a null or empty list. Otherwise it returns the sum of the row ids returned by
     * replaceRow, not a count. With reverse set, the list is written from its last element to its
     * first.
     */
    public int insertEmojiList(List<Emoji> cList, int accountId, boolean reverse) {
        synchronized (lock) {
            MXLog.log("emoji", "[insertEmojiList]");
            if (cList == null || cList.size() == 0) {
                MXLog.log("emoji", "[insertEmojiList]cList is empty!");
                return -1;
            }
            ContentValues values = new ContentValues();
            int rowId = 0;
            // the first failure stops the whole batch
            try {
                if (!reverse) {
                    for (int i = 0; i < cList.size(); i++) {
                        Emoji emoji = cList.get(i);
                        fillEmojiValues(emoji, values, accountId);
                        int cur = (int) replaceRow("emoji_list", null, values);
                        rowId = rowId + cur;
                    }
                } else {
                    for (int i = cList.size() - 1; i >= 0; --i) {
                        Emoji emoji = cList.get(i);
                        fillEmojiValues(emoji, values, accountId);
                        int cur = (int) replaceRow("emoji_list", null, values);
                        rowId = rowId + cur;
                    }
                }
            } catch (Throwable tx) {
                MXLog.log("emoji", "insert emoji list error {}", tx);
            }

            return rowId;
        }
    }

    public List<ConversationOCUOwner> searchOcuOwners(int currentUserId, String input, int limit) {
        synchronized (lock) {
            List<ConversationOCUOwner> ownerList = new ArrayList<ConversationOCUOwner>();

            Cursor c = null;
            try {
                // Input is matched anywhere in person_name. Results are ordered by display_order
                // and capped at limit.
                c = queryDatabase("SELECT * FROM ocu_info_list where current_user_id = ? and person_name like ? ORDER BY display_order ASC LIMIT ?",
                    new String[]{String.valueOf(currentUserId), "%" + input + "%",
                        String.valueOf(limit)});

                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationOCUOwner ocuOwner = new ConversationOCUOwner();
                        readOcuOwner(ocuOwner, c);
                        ownerList.add(ocuOwner);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return ownerList;
        }
    }

    public List<AppInfo> searchApps(int currentUserId, String input) {
        synchronized (lock) {
            List<AppInfo> appList = new ArrayList<AppInfo>();

            Cursor c = null;
            try {
                // Type "0" apps are excluded. Hidden is matched as both 'false' and '0' so either
                // stored form counts as visible. The input is wrapped in % wildcards, so % or _
                // inside it also act as wildcards, and a null input becomes the text "null".
                c = queryDatabase("SELECT * FROM appstore_app_list where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC",
                    new String[]{String.valueOf(currentUserId), "0", "%" + input + "%"});

                if (c != null) {
                    while (c.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        readAppInfo(appInfo, c);
                        appList.add(appInfo);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return appList;
        }
    }

    public List<AppInfo> searchAppsLimit(int currentUserId, String input, int limit) {
        synchronized (lock) {
            List<AppInfo> appList = new ArrayList<AppInfo>();

            Cursor c = null;
            try {
                // Same filter as searchApps, with the result capped at limit.
                c = queryDatabase("SELECT * FROM appstore_app_list where current_user_id = ? and type != ? and (hidden is 'false' or hidden is '0') and name like ? ORDER BY app_order ASC LIMIT ?",
                    new String[]{String.valueOf(currentUserId), "0", "%" + input + "%", String.valueOf(limit)});

                if (c != null) {
                    while (c.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        readAppInfo(appInfo, c);
                        appList.add(appInfo);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return appList;
        }
    }

    public List<Conversation> listCatalogConversations(int currentUserId) {
        synchronized (lock) {
            List<Conversation> conversationList = new ArrayList<Conversation>();

            Cursor c = null;
            try {
                // Rows with state 2 are skipped by the query. Rows whose last_msg_att_catalog is
                // empty are dropped after reading, so the list can be shorter than the matching
                // rows.
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and state <> ?  and catalog_id is not null ORDER BY display_order", new String[]{String.valueOf(currentUserId), String.valueOf(2)});

                if (c != null) {
                    while (c.moveToNext()) {
                        Conversation conversation = new Conversation();
                        readConversation(conversation, c);
                        if (!TextUtils.isEmpty(conversation.getLast_msg_att_catalog())) {
                            conversationList.add(conversation);
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversationList;
        }
    }
}
