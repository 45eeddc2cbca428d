package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All public methods except getMessagesByIds, refreshLastMessage and
 * clearCustomConversationInterlocutors hold the static lock, so database access through them is
 * serialized across every instance.
 */
public class MessageStore {
    private static final Object lock = new Object();
    private static SQLiteDatabase database;
    private static Context context;
    private static final String PERSONAL_CONTACT_TABLE = "personal_contact_list";
    private static final String CHAT_GRAPH_TABLE = "chat_graph_list";

    public int insertMessages(List<ConversationMessage> messages,
            int current_user_id, boolean changeLastMessage) {
        synchronized (lock) {
            int position = -1;
            // Index 0 is the stored last message id and index 1 its seq. Both are read once,
            // before any row is inserted.
            int[] messageSequence = MXPreferenceEngine.getInstance(context)
                    .getConversationLastMessageInfo(
                            CacheManager.getInstance().getCurrentUser());
            int lastMessageId = messageSequence[0];
            int lastMessageSeq = messageSequence[1];
            MXLog.log("mxpush",
                    "[DB] inserted msg list lastMessageID is {} and lastMessageSeq is {}",
                    lastMessageId, lastMessageSeq);
            int currentMaxId = lastMessageId;
            int currentMaxSeq = lastMessageSeq;
            // An empty list inserts nothing, returns -1 and leaves the stored last-message pointer
            // untouched.
            for (int i = 0; i < messages.size(); i++) {
                ConversationMessage message = messages.get(i);
                ContentValues cv = new ContentValues();
                fillMessageValues(current_user_id, message, cv);
                try {
                    // A failed insert is logged and skipped, so position keeps the row id of the
                    // last insert that succeeded.
                    position = (int) this.insertRow("message_list", null, cv);
                    MXLog.log("mxpush", "[DB] inserted msg list id is {} and seq is {}", message.getMessage_id(), message.getSeq());
                    MXLog.log("mxmessage", "[fromlastseen]  insert success msg id {} ", message.getMessage_id());
                } catch (Exception e1) {
                    MXLog.log("mxpush", "[DB] inserted msg list fail id is {}", message.getMessage_id());
                    MXLog.log("mxmessage", "[fromlastseen]  insert exception is {}", e1);
                    MXLog.e("mx_app_warning", e1);
                }
                // Seq, not message id, decides which message is newest. The id is only carried
                // along with the highest seq seen.
                if (changeLastMessage && message.getSeq() > currentMaxSeq) {
                    currentMaxId = message.getMessage_id();
                    currentMaxSeq = message.getSeq();
                }
            }
            // The pointer is written only when the batch moved seq past the stored value. A batch
            // of older messages never lowers it.
            if (changeLastMessage && currentMaxSeq > lastMessageSeq) {
                MXPreferenceEngine.getInstance(context)
                        .saveConversationLastMessageInfo(currentMaxId, currentMaxSeq,
                                current_user_id);
            }
            return position;
        }
    }

    public List<Conversation> getMultiUserConversations(int current_user_id) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor c = null;
            try {
                // The state filter and the id pattern are passed as bound text arguments. The id
                // is wrapped in % wildcards for the LIKE match.
                c = queryDatabase(
                        "SELECT * FROM conversation_list where current_user_id = ? and interlocutor_user_ids like ? and multi_user = 'true' and state > ?",
                        new String[] { String.valueOf(current_user_id),
                                "%" + current_user_id + "%", String.valueOf(1) });

                if (c != null) {
                    while (c.moveToNext()) {
                        Conversation conversations2 = new Conversation();
                        readConversation(conversations2, c);
                        conversations.add(conversations2);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversations;
        }
    }

    public List<ConversationMessage> getMessagesSince(int current_user_id,
            String last_created_time) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            // Results exclude status 4, revoked and system messages, the user's own messages, and
            // secret chats, with the newest local_sort_id first. last_created_time is compared as
            // text.
            Cursor cursor = queryDatabase(
                    "SELECT * FROM message_list where (created_time is not NULL and created_time > ?) and current_user_id = ? and at_user_ids like ? and status != ? and message_type <> ? and message_type != ? and (sender_id != ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC",
                    new String[] { last_created_time,
                            String.valueOf(current_user_id),
                            "%" + current_user_id + "%",
                            String.valueOf(4), "revoked_message",
                            "system_message", String.valueOf(current_user_id) });
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readConversationMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();
            return messages;
        }
    }

    public int setAppCommonUse(String app_id, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("common_use", "Y");
            return updateRow("appstore_app_list", values,
                    "current_user_id = ? and app_id = ?",
                    new String[] { String.valueOf(current_user_id), app_id });
        }
    }

    public int updateMessage(ConversationMessage message, int currentUserId) {
        int result = -1;
        // Without a cached account nothing is written and -1 is returned. The same -1 comes back
        // when the update throws.
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account == null)
            return result;
        int current_user_id = account.getAccount_id();
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            fillMessageValues(current_user_id, message, cv);
            try {

                // The row is matched on the currentUserId argument, while the column values come
                // from the cached account id.
                result = updateRow(
                        "message_list",
                        cv,
                        "message_id = ? and current_user_id = ?",
                        new String[] { String.valueOf(message.getMessage_id()),
                                String.valueOf(currentUserId) });
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * Each listed contact's row is deleted, and the return value is the total number of rows
     * removed. An empty list returns 0.
     */
    public int updateVipContacts(List<ContactPeople> vipContacts, int current_user_id) {
        synchronized (lock) {
            int result = 0;
            for (int i = 0; i < vipContacts.size(); i++) {
                ContactPeople contact = vipContacts.get(i);

                result += deleteRows("vip_contact_list",
                        "current_user_id = ? and person_id = ?",
                        new String[] { String.valueOf(current_user_id),
                                String.valueOf(contact.getPerson_id()) });
            }
            return result;
        }
    }

    public int insertMissingCardMessages(int current_user_id,
            List<Integer> list) {
        synchronized (lock) {
            int position = -1;
            // One ContentValues is reused. Both keys are overwritten on every pass, so no value
            // carries over from the previous item.
            ContentValues cv = new ContentValues();
            for (Integer item : list) {
                cv.put("seq", item);
                cv.put("account_id", current_user_id);
                try {
                    position = (int) this.insertRow("missing_card_message_list", null, cv);
                    MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", item);
                } catch (Exception e1) {
                    MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", item);
                    MXLog.e("mx_app_warning", e1);
                }

            }

            // This is the row id of the last successful insert, or -1 when the list is empty or
            // every insert failed.
            return position;
        }
    }

    public List<Conversation> getSingleConversations(int current_user_id,
            int oldInterlocutorId) {
        synchronized (lock) {
            List<Conversation> single_conversations = new ArrayList<Conversation>();
            Cursor c = null;
            try {
                // multi_user is stored as the text "false"/"true", not as a boolean column.
                c = queryDatabase(
                        "SELECT * FROM conversation_list where interlocutor_user_ids like ? and current_user_id = ? and multi_user = ?",
                        new String[] { "%" + oldInterlocutorId + "%",
                                String.valueOf(current_user_id), "false" });

                if (c != null) {
                    while (c.moveToNext()) {
                        Conversation conversations = new Conversation();
                        readConversation(conversations, c);
                        single_conversations.add(conversations);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return single_conversations;
        }
    }

    public List<ConversationMessage> getMessagesByIds(String ids) {
        List<ConversationMessage> foundedMessage = new ArrayList<ConversationMessage>();
        if (TextUtils.isEmpty(ids)) {
            return foundedMessage;
        }

        List<String> idArgs = new ArrayList<String>();
        // Ids are split on commas, trimmed, and blanks are dropped. For example, " 5, ,7" becomes
        // ["5","7"] and the clause "in(?,?)".
        for (String part : ids.split(",")) {
            String id = part.trim();
            if (id.length() > 0) {
                idArgs.add(id);
            }
        }
        // Input made only of commas or spaces returns an empty list without querying.
        if (idArgs.isEmpty()) {
            return foundedMessage;
        }

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select * from ");
        sqlBuilder.append("message_list");
        sqlBuilder.append(" where ");
        sqlBuilder.append("message_id");
        sqlBuilder.append(" in");
        sqlBuilder.append("(");
        // Each id gets its own placeholder, so ids are bound as arguments and never enter the SQL
        // text.
        for (int i = 0; i < idArgs.size(); i++) {
            if (i > 0) {
                sqlBuilder.append(",");
            }
            sqlBuilder.append("?");
        }
        sqlBuilder.append(")");
        Cursor cursor = null;
        try {
            cursor = queryDatabase(sqlBuilder.toString(),
                    idArgs.toArray(new String[idArgs.size()]));
            while (cursor != null && cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readConversationMessage(message, cursor);
                foundedMessage.add(message);
            }
        } catch (Exception e) {
            // return whatever was read before the failure
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            }
        }
        return foundedMessage;
    }

    public int updateAppOrder(List<String> appIds, int current_user_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            int result = 0;
            for (int i = 0; i < appIds.size(); i++) {
                // app_order becomes the 0-based position in appIds. The reused ContentValues
                // carries only this key.
                values.put("app_order", i);
                result = updateRow("appstore_app_list", values,
                        "current_user_id = ? and app_id = ?",
                        new String[] { String.valueOf(current_user_id),
                                appIds.get(i) });
            }
            // Only the row count of the final update is returned, not a total. An empty list
            // returns 0.
            return result;
        }
    }

    public int updateContentHeight(ConversationMessage message) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            // Content height is kept in the generic EXT_6 column.
            cv.put("EXT_6", message.getContentHeight());
            return updateRow(
                    "message_list",
                    cv,
                    "message_id = ? and current_user_id = ?",
                    new String[] {
                            String.valueOf(message.getMessage_id()),
                            String.valueOf(message.getCurrent_user_id()) });
        }
    }

    public int insertMissingMessageSeq(int current_user_id, int seq) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("seq", seq);
            cv.put("account_id", current_user_id);
            int position = 0;
            // No exception is caught here. A failed insert propagates to the caller.
            position += (int) this.insertRow("missing_message", null, cv);
            return position;
        }
    }

    public Conversation getConversationByCustomKey(String custom_key,
            int current_user_id) {
        synchronized (lock) {
            Conversation conversations = null;
            Cursor c = null;
            try {
                c = queryDatabase(
                        "SELECT * FROM conversation_list where current_user_id = ? and custom_key = ? ORDER BY update_at DESC",
                        new String[] { String.valueOf(current_user_id),
                                custom_key });

                // When several rows share the key, the one with the latest update_at is returned.
                // With no match the result is null.
                if (c != null && c.moveToFirst()) {
                    conversations = new Conversation();
                    readConversation(conversations, c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversations;
        }
    }

    public List<Integer> getMissingCardSeqs(int current_user_id) {
        synchronized (lock) {
            List<Integer> list = new ArrayList<Integer>();
            Cursor cursor = null;
            try {
                // At most the 100 lowest seqs are returned, so callers must drain and re-query to
                // see the rest.
                cursor = queryDatabase(
                        "SELECT * FROM missing_card_message_list where account_id = ? ORDER BY seq ASC LIMIT 100",
                        new String[] { String.valueOf(current_user_id) });

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int seq = cursor.getInt(cursor
                                .getColumnIndex("seq"));
                        list.add(seq);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }
    public int saveAppInfos(List<AppInfo> infos) {
        synchronized (lock) {
            int result = 0;
            List<String> updatedCategory = new ArrayList<String>();
            // Rows that already exist are updated field by field, and new ones go through
            // insertAppInfo. result accumulates the affected counts across the list.
            for (int i = 0; i < infos.size(); i++) {
                AppInfo info = infos.get(i);
                if (appExists(info.getApp_id(), info.getCurrent_user_id())) {
                    ContentValues values = new ContentValues();
                    values.put("oid", info.getOid());
                    values.put("android_launcher", info.getAndroid_launcher());
                    values.put("type", info.getType());
                    values.put("description", info.getDescription());
                    values.put("avatar_url", info.getAvatar_url());
                    values.put("auth_enable", info.isAuth_enable());
                    values.put("name", info.getName());
                    values.put("common_use", info.getCommonUse());
                    // Type 0 entries take the group branch below (bundled_install, depth, appsID).
                    // Every other type gets the full app fields.
                    if (info.getType() != 0) {

                        values.put("is_default_install",
                                info.isIs_default_install());
                        values.put("network_id", info.getNetwork_id());
                        values.put("package_name", info.getPackage_name());
                        values.put("upgrade_info_url",
                                info.getUpgrade_info_url());
                        values.put("url", info.getUrl());
                        values.put("version", info.getVersion());
                        values.put("version_code", info.getVersion_code());
                        values.put("show_in_flipper", info.getShow_in_flipper());
                        values.put("flipper_avatar_url",
                                info.getFlipper_avatar_url());
                        values.put("hidden", info.isHidden());
                        // When the server-order flag is set, the order is stored inverted, so a
                        // larger server value yields a smaller stored one. For example, 3 becomes
                        // 2147483644 and 10 becomes 2147483637.
                        if (ResourceUtils.getBooleanByNameOrDefault(context,
                                "mx_appcenter_display_order_by_server_forever", false)) {
                            values.put("app_order",
                                    Integer.MAX_VALUE - info.getApp_order());
                        }

                        // Categories are stored comma-joined, and a null list is stored as an
                        // empty string. Categories of default-installed apps are gathered across
                        // all infos, without duplicates.
                        if (info.getCategories() != null) {
                            StringBuilder categories = new StringBuilder();
                            for (int j = 0; j < info.getCategories().size(); j++) {
                                String tmp = (String) info.getCategories().get(j);
                                if (info.isIs_default_install()) {
                                    if (!updatedCategory.contains(tmp)) {
                                        updatedCategory.add(tmp);
                                    }
                                }

                                if (j == 0) {
                                    categories.append(tmp);
                                } else {
                                    categories.append(",").append(tmp);
                                }
                            }
                            values.put("categories", categories.toString());
                        } else {
                            values.put("categories", "");
                        }

                        values.put("max_version_fingerprint",
                                info.getMax_version_fingerprint());
                        values.put("max_version_size", info.getMax_version_size());
                        // Both network flags are stored as the strings "true"/"false".
                        values.put("intranet_enable",
                                String.valueOf(info.isIntranet_enable()));
                        values.put("internet_enable",
                                String.valueOf(info.isInternet_enable()));

                    } else {
                        values.put("bundled_install", info.isBundled_install());
                        values.put("depth", info.getDepth());
                        // With the server-order flag set, the server's order and app list replace
                        // the stored ones outright.
                        if (ResourceUtils.getBooleanByNameOrDefault(context,
                                "mx_appcenter_display_order_by_server_forever", false)) {
                            values.put("app_order", info.getApp_order());
                            values.put("appsID", joinWithComma(info.getApps()));
                        } else {
                            if (ResourceUtils.getBooleanByNameOrDefault(context,
                                    "mx_appcenter_category_show", false)) {
                                values.put("app_order", info.getApp_order());
                            }
                            // The stored list is merged, not replaced. Ids still sent by the
                            // server keep their stored order, and new ids follow in server order.
                            // For example, stored [a,b,c] and server [c,d,a] give [a,c,d].
                            if (info.getApps() != null) {// 应用存在时更新
                                List<String> srcAppIds = info.getApps();
                                List<String> destAppIds = getAppInfoByAppId(
                                        info.getCurrent_user_id(),
                                        info.getApp_id()).getApps();
                                String appsIDStr = "";
                                // 原始的有
                                if (destAppIds != null
                                        && !destAppIds.isEmpty()) {

                                    List<String> tempList = new ArrayList<String>();
                                    // 比对两个集合相同的加入
                                    for (int x = 0; x < destAppIds.size(); x++) {
                                        if (srcAppIds.contains(destAppIds.get(x))) {
                                            tempList.add(destAppIds.get(x));
                                        }
                                    }
                                    // 若请求获取到有新的appid则也加入新的
                                    for (String string : srcAppIds) {
                                        if (!tempList.contains(string)) {
                                            tempList.add(string);
                                        }
                                    }
                                    appsIDStr = joinWithComma(tempList);

                                } else {
                                    appsIDStr = joinWithComma(srcAppIds);
                                }
                                values.put("appsID", appsIDStr);
                            }

                        }
                    }
                    try {
                        result += updateRow(
                                "appstore_app_list",
                                values,
                                "app_id = ? and current_user_id = ?",
                                new String[] {
                                        String.valueOf(info.getApp_id()),
                                        String.valueOf(info
                                                .getCurrent_user_id()) });
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                } else {
                    // insertAppInfo receives the running count and its return value replaces it.
                    result = insertAppInfo(info, result, updatedCategory);
                }
            }
            // Default-install marking runs once, after every info is saved, with the categories
            // collected from the whole batch.
            if (!updatedCategory.isEmpty()) {
                markDefaultInstalledApps(updatedCategory);
            }
            return result;
        }
    }

    /**
     * Only message_info changes. The row is matched by both message id and user.
     */
    public int updateMessageInfo(int messageId, String messageInfo,
            int currentUserId) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("message_info", messageInfo);
            return updateRow("message_list", cv,
                    "message_id = ? and current_user_id = ?",
                    new String[] { String.valueOf(messageId),
                            String.valueOf(currentUserId) });
        }
    }

    /**
     * The same reuse and return rules apply as for insertMissingCardMessages: the row id of the
     * last successful insert, or -1.
     */
    public int insertMissingMessages(int current_user_id, List<Integer> list) {
        synchronized (lock) {
            int position = -1;
            ContentValues cv = new ContentValues();
            for (Integer item : list) {
                cv.put("seq", item);
                cv.put("account_id", current_user_id);
                try {
                    position = (int) this.insertRow("missing_message", null, cv);
                    MXLog.log("mxpush", "[DB] inserted Missing MessageSeq list seq{}", item);
                } catch (Exception e1) {
                    MXLog.log("mxpush", "[DB] inserted Missing  MessageSeq list fail seq is {}", item);
                    MXLog.e("mx_app_warning", e1);
                }
            }
            return position;
        }
    }

    public Conversation getConversationById(int conversation_id) {
        synchronized (lock) {
            Conversation conversations = null;
            Cursor c = null;
            try {
                c = queryDatabase(
                        "SELECT * FROM conversation_list where conversation_id = ? ORDER BY update_at DESC",
                        new String[] { String.valueOf(conversation_id) });

                if (c != null && c.moveToFirst()) {
                    conversations = new Conversation();
                    readConversation(conversations, c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversations;
        }
    }

    public List<Integer> getMissingMessageSeqs(int current_user_id) {
        synchronized (lock) {
            List<Integer> list = new ArrayList<Integer>();
            Cursor cursor = null;
            try {
                // This is capped at 100 rows in ascending seq order, like getMissingCardSeqs.
                cursor = queryDatabase(
                        "SELECT * FROM missing_message where account_id = ? ORDER BY seq ASC LIMIT 100",
                        new String[] { String.valueOf(current_user_id) });

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int seq = cursor.getInt(cursor
                                .getColumnIndex("seq"));
                        list.add(seq);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    public int updateAppVersion(AppInfo appinfo) {
        synchronized (lock) {
            int result = 0;
            ContentValues values = new ContentValues();
            values.put("version", appinfo.getVersion());
            values.put("version_code", appinfo.getVersion_code());
            try {
                // The match is by app_id only, so the version is updated in that app's rows for
                // every user.
                result += updateRow("appstore_app_list", values,
                        "app_id = ?",
                        new String[] { String.valueOf(appinfo.getApp_id()) });
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);

            }
            return result;
        }
    }

    public int markMessageRead(ConversationMessage message) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // new_flag is stored as the text "false". The match is by message_id alone, across
            // users.
            values.put("new_flag", "false");
            return updateRow("message_list", values, "message_id = ?",
                    new String[] { String.valueOf(message.getMessage_id()) });
        }
    }

    /**
     * This does not take the lock itself. A null conversation returns 0.
     */
    public int refreshLastMessage(Conversation conversation,
            ConversationMessage last_message, int current_user_id) {
        if (conversation == null)
            return 0;

        // A supplied message is written directly, without comparing it to the stored last message.
        if (last_message != null) {
            return updateLastMessage(last_message,
                    conversation.getConversation_id(), current_user_id);
        }

        // Otherwise the latest stored message is looked up. When the conversation has none,
        // nothing is written and 0 is returned.
        last_message = findLatestMessage(conversation.getConversation_id(),
                current_user_id);

        if (last_message == null) {
            return 0;
        }

        List<ConversationMessage> inMemoryLast = MessageCache.getInstance().getMessages(conversation.getConversation_id());
        // In a secret chat whose cache holds exactly one message with local attach json "true",
        // the preview text is cleared on this in-memory object only.
        if (conversation.isSecretChat()) {
            if (inMemoryLast != null && inMemoryLast.size() == 1) {
                String str = inMemoryLast.get(0).getLocalAttach_json();
                if ("true".equals(str)) {
                    conversation.setLast_msg_text(null);
                }
            }

        }

        // No write happens when the latest message is already the recorded last message.
        if (last_message.getMessage_id() == conversation.getLast_msg_id())
            return 0;

        int affectRows = 0;

        if (last_message != null) {
            affectRows = updateLastMessage(last_message,
                    conversation.getConversation_id(), current_user_id);
        }

        return affectRows;
    }

    public Conversation getConversation(int conversation_id,
            int current_user_id) {
        synchronized (lock) {
            Conversation conversations = null;
            Cursor c = null;
            try {
                c = queryDatabase(
                        "SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC",
                        new String[] { String.valueOf(current_user_id),
                                String.valueOf(conversation_id) });

                if (c != null && c.moveToFirst()) {
                    conversations = new Conversation();
                    readConversation(conversations, c);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return conversations;
        }
    }

    public List<Conversation> getVipConversations(int current_user_id) {
        synchronized (lock) {
            List<Conversation> vipConversations = new ArrayList<Conversation>();
            // multi_user is compared against String.valueOf(true), which is "true". Only
            // conversations with a non-empty vip_user_ids qualify, and secret chats are excluded.
            Cursor cursor = queryDatabase(
                    "SELECT * FROM conversation_list where current_user_id = ? and multi_user = ? and (vip_user_ids != '' and vip_user_ids is NOT NULL) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY id DESC",
                    new String[] { String.valueOf(current_user_id),
                            String.valueOf(true) });

            while (cursor.moveToNext()) {
                Conversation conversations = new Conversation();
                readConversation(conversations, cursor);
                vipConversations.add(conversations);
            }
            cursor.close();
            return vipConversations;
        }
    }

    public int updatePreviewUrl(ConversationMessage message) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("preview_url", message.getPreview_url());

            return updateRow("message_list", cv, "message_id = ?",
                    new String[] { String.valueOf(message.getMessage_id()) });
        }
    }

    /**
     * Only type and body text are replaced. The row must match message, conversation and user
     * together.
     */
    public int updateMessageContent(ConversationMessage message) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("message_type", message.getMessage_type());
            cv.put("body_text", message.getBody_text());

            return updateRow(
                    "message_list",
                    cv,
                    "message_id = ? and conversation_id = ? and current_user_id = ?",
                    new String[] {
                            String.valueOf(message.getMessage_id()),
                            String.valueOf(message.getConversation_id()),
                            String.valueOf(message.getCurrent_user_id()) });
        }
    }

    /**
     * This method synchronizes on the instance, not on the static lock used elsewhere.
     */
    public synchronized void clearCustomConversationInterlocutors(
            int current_user_id) {
        List<Conversation> conversationList = new ArrayList<Conversation>();
        Cursor cursor = null;
        try {
            cursor = queryDatabase(
                    "SELECT * FROM conversation_list where current_user_id = ? and type = ?",
                    new String[] { String.valueOf(current_user_id),
                            "custom_conversation" });

            // All rows are read and the cursor is closed before any save, so saveConversation
            // never runs while this cursor is open.
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                readConversation(conversation, cursor);
                conversationList.add(conversation);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (Conversation conversation : conversationList) {
            // Conversations that already have no interlocutors are left unsaved.
            if (TextUtils.isEmpty(conversation.getInterlocutor_user_ids())) {
                continue;
            }
            conversation.setInterlocutor_user_ids(null);
            this.saveConversation(conversation, false);
        }
    }

}
