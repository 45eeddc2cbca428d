package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 会话、消息、联系人等本地数据库的读写
 */

public class ChatDatabase {

    private static Context context;
    private static SQLiteDatabase database;
    private static final String personalContactTable = "personal_contact_list";
    private static final String chatGraphTable = "chat_graph_list";
    /**
     * The lock is static, so every instance of this class shares it and their database work runs
     * one at a time. The two methods marked synchronized lock the instance instead, so they do not
     * wait on this lock.
     */
    private static final Object lock = new Object();// 任意一个对象

    /**
     * Upserts each graph by source_id and source_type. If a row exists, the stored user auth list
     * is merged into the incoming one and the row is updated. Otherwise a new row is inserted.
     * Null entries are skipped. The result comes from the last write only: the affected row count
     * for an update, or the row id cast to int for an insert. An empty list returns 0.
     */
    public 	int saveChatGraphs(@androidx.annotation.g0 List<MXChatMessageGraph> graphList){
        synchronized (lock) {
            // cv is shared by every graph in the batch, so any column that fillGraphValues does
            // not set keeps the previous graph's value.
            ContentValues cv = new ContentValues();

            int insert = 0;
            for (int i = 0; i < graphList.size(); i++) {
                MXChatMessageGraph messageGraph = graphList.get(i);

                if (messageGraph != null) {
                    String source_id = messageGraph.getSource_id();
                    String source_type = messageGraph.getSource_type();
                    Cursor cursor = queryDatabase("SELECT * FROM "+ chatGraphTable +" where source_id = ? and source_type = ?",
                            new String[]{source_id, source_type});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String  userAuths = cursor.getString(cursor.getColumnIndex("user_auth_list"));
                            if (!TextUtils.isEmpty(userAuths)) {
                                // The merge runs before fillGraphValues, so the merged list is
                                // what gets written. When the stored text is empty, the incoming
                                // auths are written unchanged.
                                List<MXChatGraphUserAuth> dbGraph = JSON.parseArray(userAuths, MXChatGraphUserAuth.class);
                                List<MXChatGraphUserAuth> mergeGraph = mergeUserAuths(dbGraph, messageGraph.getUserAuths());
                                messageGraph.setUserAuths(mergeGraph);
                            }

                            fillGraphValues(messageGraph, cv);
                            insert = updateRow(chatGraphTable, cv, "source_id = ? and source_type = ?",
                                    new String[]{String.valueOf(source_id), source_type});
                        } else {
                            fillGraphValues(messageGraph, cv);
                            // If an insert throws, the exception is dropped and insert keeps the
                            // previous iteration's value.
                            try {
                                insert = (int) insertRow(chatGraphTable, null, cv);
                            } catch (Exception e ) {
                            }

                        }
                        cursor.close();
                    } else {
                        // A null cursor is treated as "no stored row", so the graph is inserted.
                        fillGraphValues(messageGraph, cv);
                        try {
                            insert = (int) insertRow(chatGraphTable, null, cv);
                        } catch (Exception e ) {
                        }
                    }
                }
            }
            return insert;
        }
    }

    /**
     * 根据持久化会话ID和用户Id查询会话
     *
     * @param sessionId 持久化会话ID
     * @param userId    用户Id
     * @return
     */
    public Conversation findConversation(String sessionId, String userId) {
        synchronized (lock) {
            Conversation conversation = null;
            Cursor c = null;
            try {
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and conversation_id = ? ORDER BY update_at DESC",
                        new String[]{userId, sessionId});
                if (c != null && c.moveToFirst()) {
                    conversation = new Conversation();
                    readConversation(conversation, c);
                }
                return conversation;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Returns an empty list when nothing matches or the cursor is null.
     */
    public List<Conversation> listConversationsByOcuId(int userId, int ocuId) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor c = null;
            Conversation conversation;

            try {
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ",
                        new String[]{String.valueOf(userId),
                                String.valueOf(ocuId)});
                if (c != null) {
                    while (c.moveToNext()) {
                        conversation = new Conversation();
                        readConversation(conversation, c);
                        conversations.add(conversation);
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

    /**
     * Returns -1 without touching the database when there is no current user; this check runs
     * before the lock is taken. Only an existing row is updated, so an unsaved card affects 0
     * rows. An exception also returns -1.
     */
    public int saveCardMessage(CardMessageBody cardMessageBody, String userId) {
        if (DataManager.getInstance().getCurrentUser() == null) {
            return -1;
        }

        synchronized (lock) {
            ContentValues mValues = new ContentValues();
            writeCardMessageBody(cardMessageBody, mValues);
            try {
                return updateRow("card_message_list", mValues, "id = ? and account_user_id = ?",
                        new String[]{String.valueOf(cardMessageBody.getId()), userId});
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * @param ids    公众号人员id, 按显示顺序排列
     * @param userId
     * @return int
     * @Description: 批量更新公众号列表的显示顺序
     */
    public int updateContactDisplayOrder(List<String> ids, int userId) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            int update = 0;
            for (int i = 0; i < ids.size(); i++) {
                cv.put("display_order", i);

                update = updateRow("ocu_info_list", cv, "current_user_id = ? and public_person_id = ?",
                        new String[]{String.valueOf(userId), ids.get(i)});
            }
            return update;
        }
    }

    /**
     * This is a prefix match: "abc" matches "abc" and "abc1". % and _ inside customKey also act as
     * wildcards. Each delete matches on conversation_id alone, so it has no user filter.
     */
    public void deleteConversationsByCustomKey(String customKey) {
        synchronized (lock) {
            Cursor c = null;
            try {

                c = queryDatabase("SELECT * FROM conversation_list where custom_key like ?", new String[]{customKey + '%'});

                while (c.moveToNext()) {
                    int conversationId = c.getInt(c.getColumnIndex("conversation_id"));
                    deleteRows("conversation_list", "conversation_id = ?", new String[]{String.valueOf(conversationId)});
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

    }


    /**
     * @param userId
     * @return int
     * @Description: 批量保存个人通讯录, 同一个人id, 每次新数据都会覆盖之前的.
     */
    public int savePersonalContacts(List<ContactPeople> people, int userId) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < people.size(); i++) {
                ContentValues cv = new ContentValues();

                ContactPeople contactPeople = people.get(i);
                count += deleteRows(personalContactTable, "current_user_id = ? and person_id = ?",
                        new String[]{String.valueOf(userId), String.valueOf(contactPeople.getPerson_id())});
                fillContactPeopleValues(contactPeople, cv, userId);
                count += (int) insertRow(personalContactTable, null, cv);
            }
            return count;
        }
    }

    /**
     * Builds one placeholder per id, with userId always in args[0]. An empty array produces "in()"
     * with userId as the only argument.
     */
    public List<Conversation> listConversationsByIds(String[] ids, int userId) {
        synchronized (lock) {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ");
            sql.append("conversation_list");
            sql.append(" where current_user_id = ? and conversation_id in(");
            final int count = ids.length;
            String[] args = new String[count + 1];
            args[0] = Integer.toString(userId);
            for (int i = 0; i < count; i++) {
                sql.append("?");
                args[i + 1] = ids[i];
                // The loop stops before appending a comma, so the last placeholder has no trailing
                // comma. For ids {"5","9"} the SQL ends in "in(?,?)" and args is {userId,"5","9"}.
                if (i == count - 1) {
                    break;
                }
                sql.append(",");
            }
            sql.append(")");
            Cursor cursor = null;
            Conversation conversation;
            List<Conversation> conversations = new ArrayList<Conversation>();

            try {
                cursor = queryDatabase(sql.toString(), args);
                if (cursor == null) {
                    return conversations;
                }
                while (cursor.moveToNext()) {
                    conversation = new Conversation();
                    readConversation(conversation, cursor);
                    conversations.add(conversation);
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
     * ocu_id > 0 selects only conversations linked to an OCU.
     */
    public List<Conversation> listConversationsWithOcu(int userId) {
        synchronized (lock) {
            List<Conversation> conversations = new ArrayList<Conversation>();
            Cursor c = null;
            Conversation conversation;

            try {
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and ocu_id > 0 ",
                        new String[]{String.valueOf(userId)});
                if (c != null) {
                    while (c.moveToNext()) {
                        conversation = new Conversation();
                        readConversation(conversation, c);
                        conversations.add(conversation);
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

    /**
     * @param emojis       表情集合
     * @param currentUseId 当前用户id
     * @return void
     * @Title: updateEmojiLastUseTimes
     * @Description 更新表情的最后使用时间
     */
    public synchronized void updateEmojiLastUseTimes(List<Emoji> emojis,
                                                     int currentUseId) {
        if (emojis == null || emojis.isEmpty()) {
            return;
        }
        int i = 0;
        final int length = emojis.size();
        final String[] whereArgs = new String[]{Integer.toString(currentUseId), ""};// 分别对应account_id,key字段
        final ContentValues contentValues = new ContentValues();// 要更新的字段，键值对
        Emoji item;
        while (i < length) {
            item = emojis.get(i);
            contentValues.put("last_use_time", item.getLastUseTime());
            whereArgs[1] = item.getKey();
            updateRow("emoji_list", contentValues, "account_id=? AND key=?",
                    whereArgs);
            i++;
        }
    }

    /**
     * Only the six listed types are searched, newest local_sort_id first. key matches anywhere in
     * name, and any % or _ it contains act as wildcards. No lock is taken.
     */
    public List<ConversationMessage> searchFileMessages(int userId,
                                                        String conversationId, String key) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        Cursor c = null;
        ConversationMessage conversationMessage;
        try {
            c = queryDatabase("SELECT * FROM message_list where (current_user_id = ? and conversation_id = ? and (message_type = ?or message_type = ? or message_type = ? or message_type = ?or message_type = ? or message_type = ? ) and name like ?) ORDER BY local_sort_id DESC",
                    new String[]{String.valueOf(userId), conversationId,
                            "file", "txt", "doc",
                            "xls", "ppt",
                            "unknown", "%" + key + "%"});
            if (c != null) {
                while (c.moveToNext()) {
                    conversationMessage = new ConversationMessage();
                    readConversationMessage(conversationMessage, c);
                    messages.add(conversationMessage);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return messages;
    }

    /**
     * 批量保存回复消息
     *
     * @param replies
     * @return 最后一次插入的行号, 未插入时为-1
     */
    public int saveMessageReplies(List<ConversationReplyMessage> replies) {
        synchronized (lock) {
            int insert = -1;
            ContentValues cv = new ContentValues();
            for (ConversationReplyMessage reply :
                    replies) {
                putReplyMessageValues(reply, cv);
                try {
                    insert = (int) insertRow(
                            "message_reply_list", null, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return insert;
        }
    }

    /**
     * 根据对话者user_id和当前用户id查询conversation_list中的会话
     *
     * @param user_interlocut 对话者的id
     * @param userId          当前用户的id
     * @param graphId         会话关系图id
     * @param isMultiUser     是否为群聊
     * @return
     */
    public Conversation findConversationByInterlocutor(int user_interlocut, int userId, String graphId, boolean isMultiUser) {
        synchronized (lock) {
            String isMult = Boolean.toString(isMultiUser);
            Conversation conversation = null;
            StringBuffer sb = new StringBuffer();
            sb.append("and graph_id");
            String[] args;
            if (graphId == null || "".equals(graphId)) {
                sb.append(" is null");
                args = new String[]{String.valueOf(userId), String.valueOf(user_interlocut), String.valueOf(2), "-9991", isMult};
            } else {
                sb.append(" = ?");
                // graphId must stay last because its placeholder is appended after multi_user.
                args = new String[]{String.valueOf(userId), String.valueOf(user_interlocut), String.valueOf(2), "-9991", isMult, graphId};
            }
            Cursor c = null;
            try {
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and interlocutor_user_ids = ? and state <> ? and conversation_id <> ? and multi_user == ?"
                                + sb.toString() + " ORDER BY update_at DESC",
                        args);
                if (c != null && c.moveToFirst()) {
                    conversation = new Conversation();
                    readConversation(conversation, c);
                }
                return conversation;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public List<ConversationMessage> listMessagesInConversation(
            int conversationId, int userId) {

        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor c = null;
            try {
                // The inner query sorts descending and the outer query re-sorts ascending, so
                // messages come back oldest first. System and revoked messages are excluded.
                c = queryDatabase("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type != ? and message_type <> ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC",
                        new String[]{String.valueOf(conversationId),
                                String.valueOf(userId),
                                "system_message",
                                "revoked_message"});
                if (c != null) {
                    while (c.moveToNext()) {
                        ConversationMessage conversationMessage = new ConversationMessage();
                        readConversationMessage(conversationMessage, c);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messages;
        }

    }

    /**
     * @param appId  appsID
     * @param appIds 应用id列表, 会并入已保存的应用id
     * @param userId 用户id
     * @return int
     * @Description 获取应用商店更新处理
     */
    public int updateAppStoreApps(String appId, List<String> appIds, int userId) {
        synchronized (lock) {

            AppInfo info = getAppInfoByAppId(userId, appId);
            if (info == null) {
                return -1;
            }

            List<String> list = info.getApps();
            String apps;
            if (list != null && !list.isEmpty()) {
                for (String app : list) {
                    if (!appIds.contains(app)) {
                        appIds.add(app);
                    }
                }
                apps = joinWithComma(appIds);
            } else {
                apps = joinWithComma(appIds);
            }

            ContentValues cv = new ContentValues();
            cv.put("appsID", apps);
            return updateRow("appstore_app_list", cv, "current_user_id = ? and app_id = ?",
                    new String[]{String.valueOf(userId), appId});
        }
    }

    /**
     * Updates every row with this person_id, because the where clause has no current_user_id. It
     * never inserts.
     */
    public int saveVipContactFromExtension(WBPersonExtension wb) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("person_name", wb.getName());
            cv.put("mobile_number", wb.getCellvoice1());
            cv.put("preferred_mobile", wb.getPreferred_mobile());
            cv.put("pinyin", wb.getPinyin());
            cv.put("short_pinyin", wb.getShort_pinyin());
            cv.put("avatar_url", wb.getAvatar_urlForDB());
            cv.put("department_name", wb.getDepartment());
            cv.put("email", wb.getEmail());
            cv.put("work_number", wb.getWorkvoice());
            cv.put("call_phones", wb.getCall_phones());
            cv.put("email_exts", wb.getEmail_exts());
            return updateRow("vip_contact_list", cv, "person_id = ?", new String[]{String.valueOf(wb.getId())});
        }
    }

    /**
     * 获取总的数据库未读消息数
     * @param diff_userIds
     * @return
     */
    public int getUnreadCount(String diff_userIds) {
        // Stays -1 only if the query returns no row. Any row replaces it.
        int unreadMsgCount = -1;
        int dynamicCid = ChatManager.getPersonalDynamicCid(context);
        Cursor c = null;
        try {
            String sql = "SELECT sum(unread_msg_count) FROM conversation_list WHERE state <> ? and is_notify <> ? and unread_msg_count > 0 and catalog_id is null and current_user_id in ("
                    + diff_userIds + ") and conversation_id != ? and (delete_type = 'false' or delete_type is NULL)";
            String[] temp = new String[]{String.valueOf(2), "false", Integer.toString(dynamicCid)};
            c = queryDatabase(sql, temp);
            if (c.moveToFirst()) {
                unreadMsgCount = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Adds unread counts for conversations where the conversation and its catalog both have
        // notify on. These are added on top of the SQL sum.
        int subUnreadCount = 0;
        List<Conversation> allConversation = getConversationsByUserIds(diff_userIds);
        for (Conversation conversation : allConversation) {
            if (conversation.isNotify()) {
                ConversationCatalog catalog = DataManager.getInstance().getCatalog(conversation.getCategory_id());
                if (catalog != null) {
                    if (catalog.isNotify()) {
                        subUnreadCount += conversation.getUnread_messages_count();
                    }
                }
            }
        }
        return unreadMsgCount + subUnreadCount;
    }

    /**
     * @param people
     * @param userId
     * @return int
     * @Title: saveVipContacts
     * @Description: 批量保存VIP联系人, 如果已经存在, 将会覆盖.
     */
    public int saveVipContacts(List<ContactPeople> people, int userId) {
        synchronized (lock) {
            int count = 0;
            // cv is shared across people, so any column writeContactPeople does not set keeps the
            // previous person's value.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < people.size(); i++) {

                ContactPeople contactPeople = people.get(i);
                count += deleteRows("vip_contact_list", "current_user_id = ? and person_id = ?",
                        new String[]{String.valueOf(userId), String.valueOf(contactPeople.getPerson_id())});
                writeContactPeople(contactPeople, cv, userId);
                count += (int) insertRow("vip_contact_list", null, cv);
            }
            return count;
        }
    }

    /**
     * 根据OCU的id和用户Id查询会话
     *
     * @param ocuId  OCU的id
     * @param userId 用户Id
     * @return
     */
    public Conversation findConversationByOcuIdAndUser(int ocuId, int userId) {
        synchronized (lock) {
            Conversation conversation = null;
            Cursor c = null;
            try {
                c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC",
                        new String[]{String.valueOf(userId), String.valueOf(ocuId)});
                if (c != null && c.moveToFirst()) {
                    conversation = new Conversation();
                    readConversation(conversation, c);
                }
                return conversation;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

    }

    /**
     * Returns matching messages oldest first. The keyword matches anywhere in body_text. System
     * and revoked messages are left out.
     */
    public List<ConversationMessage> searchMessages(int conversationId, int userId, String keyword) {

        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            ConversationMessage conversationMessage;
            Cursor c = null;
            // In Java '\\' is a single backslash in SQL. Callers can therefore escape % and _ in
            // keyword with a backslash; keyword is not escaped here.
            String sqlSelection = "SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and body_text like ? escape '\\' and message_type != ? and message_type <> ? ORDER BY local_sort_id DESC ) ORDER BY local_sort_id ASC";

            try {
                c = queryDatabase(sqlSelection, new String[]{String.valueOf(conversationId),
                                String.valueOf(userId), "%" + keyword + "%",
                                "system_message",
                                "revoked_message"});
                if (c != null) {
                    while (c.moveToNext()) {
                        conversationMessage = new ConversationMessage();
                        readConversationMessage(conversationMessage, c);
                        messages.add(conversationMessage);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return messages;
        }

    }

    /**
     * Upserts each app keyed by user, conversation and id, closing the cursor before writing in
     * both branches. Null entries are skipped. Returns the last write's result; an empty list
     * returns 0.
     */
    public int saveQuickApps(int userId, int conversationId, List<MXChatQuickApp> quickApps) {
        synchronized (lock) {
            Cursor c;
            int insert = 0;
            // cv is shared across apps, so any column fillQuickAppValues does not set carries over
            // to the next app.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < quickApps.size(); i++) {
                MXChatQuickApp app = quickApps.get(i);

                if (app != null) {
                    c = queryDatabase("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ? and id = ?",
                            new String[]{String.valueOf(userId), String.valueOf(conversationId), String.valueOf(app.getId())});

                    if(c != null && c.moveToFirst()){
                        c.close();
                        fillQuickAppValues(userId, conversationId, app, cv);
                        insert = updateRow("chat_quick_plugin_list", cv, "current_user_id = ? and conversation_id = ? and id = ?", new String[]{String.valueOf(userId), String.valueOf(conversationId), String.valueOf(app.getId())});
                    }else{
                        if (c != null) {
                            c.close();
                        }
                        fillQuickAppValues(userId, conversationId, app, cv);
                        try{
                            insert = (int)insertRow("chat_quick_plugin_list", null, cv);
                        } catch (Exception e){
                        }
                    }
                }
            }
            return insert;
        }
    }

    /**
     * @param people
     * @return int
     * @Title: saveVipContact
     * @Description: VIP联系人加星时, 将公开用户写入VIP联系人表
     */
    public int saveVipContact(ContactPeople people) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("person_name", people.getPerson_name());
            cv.put("mobile_number", people.getMobile_number());
            cv.put("preferred_mobile", people.getPreferred_mobile());
            cv.put("pinyin", people.getPinyin());
            cv.put("short_pinyin", people.getShort_pinyin());
            cv.put("avatar_url", people.getAvatar_urlForDB());
            cv.put("department_name", people.getDept_name());
            cv.put("email", people.getEmail());
            cv.put("work_number", people.getWork_number());
            cv.put("call_phones", people.getCall_phones());
            cv.put("login_name", people.getLogin_name());
            return updateRow("vip_contact_list", cv, "person_id = ?", new String[]{String.valueOf(people.getPerson_id())});
        }
    }

    /**
     * 根据OCU的id和用户Id查询会话
     *
     * @param ocuKey OCU的id
     * @param userId 用户Id
     * @return
     */
    public Conversation findConversationByOcuKey(String ocuKey, int userId) {
        Cursor c = null;
        Conversation conversation = null;
        try {
            c = queryDatabase("SELECT * FROM conversation_list where current_user_id = ? and ocu_id = ? ORDER BY update_at DESC",
                    new String[]{String.valueOf(userId), String.valueOf(ocuKey)});
            if (c != null && c.moveToFirst()) {
                conversation = new Conversation();
                readConversation(conversation, c);
            }
        } finally {
            if(c != null){
                c.close();
            }
        }
        return conversation;
    }

    /**
     * @param userId
     * @param personId
     * @return ContactPeople
     * @Title: findPersonalContact
     * @Description: 根据用户ID和人员ID获取人员信息
     */
    public ContactPeople findPersonalContact(int userId, int personId) {
        synchronized (lock) {
            Cursor cursor = null;
            ContactPeople people = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + personalContactTable
                                + " where current_user_id = ? and person_id = ?",
                        new String[]{String.valueOf(userId), String.valueOf(personId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        people = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContact(people, cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return people;
        }

    }

    /**
     * @param wb
     * @return int
     * @Title: savePersonalContactFromExtension
     * @Description: 将WBPersonExtension的数据更新到个人通讯录表
     */
    public int savePersonalContactFromExtension(WBPersonExtension wb) {
        synchronized (lock) {
            ContentValues cv = new ContentValues();
            cv.put("person_name", wb.getName());
            cv.put("mobile_number", wb.getCellvoice1());
            cv.put("preferred_mobile", wb.getPreferred_mobile());
            cv.put("pinyin", wb.getPinyin());
            cv.put("short_pinyin", wb.getShort_pinyin());
            cv.put("avatar_url", wb.getAvatar_urlForDB());
            cv.put("department_name", wb.getDepartment());
            cv.put("email", wb.getEmail());
            cv.put("work_number", wb.getWorkvoice());
            cv.put("call_phones", wb.getCall_phones());
            cv.put("email_exts", wb.getEmail_exts());
            cv.put("permission", wb.getPermission());
            cv.put("EXT_1", wb.getTitle());
            return updateRow(personalContactTable, cv, "person_id = ?", new String[]{String.valueOf(wb.getId())});
        }
    }

    /**
     * INSERT OR REPLACE lets repeated calls succeed on a key conflict. Errors are logged and not
     * rethrown.
     */
    public void markInitFlag() {
        synchronized (lock) {
            try {
                executeSqlWithArgs(
                        "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)",
                        new Object[]{});

            } catch (Exception e) {
                MXLog.log("mxdebug", "DBStoreHelper [writeSQLToOpenDB]Exception:" + e.getMessage());
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    /**
     * @param userId
     * @return boolean
     * @Title: hasNonCommonApps、
     * @Description 检查是否存在非常用应用
     */
    public synchronized boolean hasNonCommonApps(int userId) {
        Cursor c = null;
        try {
            c = queryDatabase("SELECT * FROM appstore_app_list WHERE current_user_id = ? and common_use = ?",
                    new String[]{String.valueOf(userId), "N"});
            if (c == null)
                return false;
            if (c.moveToFirst())
                return true;
            else
                return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 根据消息id查询所在会话的id
     *
     * @param messageId
     * @return 会话id, 找不到时为-1
     */
    public int findConversationIdByMessageId(String messageId) {
        synchronized (lock) {
            Cursor c = null;
            try {
                c = queryDatabase("SELECT conversation_id FROM message_list where message_id = ? LIMIT 1",
                        new String[]{messageId});
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                } else {
                    return -1;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

}
