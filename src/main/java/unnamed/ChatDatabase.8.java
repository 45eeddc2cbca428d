package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All state is static, so every instance shares one database, one context and one lock.
 */
public class ChatDatabase {
    private static final String conversationListTable = "conversation_list";// 会话列表表

    private static final String messageListTable = "message_list";// 会话消息表

    private static final String personalContactTable = "personal_contact_list";// 用户员工列表表


    private static final String chatGraphTable = "chat_graph_list";// 历史图片表


    private static final String vipContactListTable = "vip_contact_list";// 用户vip列表

    private static SQLiteDatabase database;
    private static Context context;
    /**
     * Most read and write methods synchronize on this shared object, so their queries and updates
     * do not interleave across instances.
     */
    private static final Object lock = new Object();

/*************************Conversation Table CRUD Methods(Start)***************************************************/


    /**
     * 获取某一个具体conversation
     *
     * @return
     */
    public Conversation getConversation(int conversationId) {
        Conversation conversation = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Only the conversation id is matched, not the user. If several rows match, the
                // most recently updated one is returned. Returns null when none exists.
                cursor = queryDatabase("SELECT * FROM " + conversationListTable + " where conversation_id = ?" + " ORDER BY update_at DESC", new String[]{String.valueOf(conversationId)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        conversation = new Conversation();
                        readConversation(conversation, cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return conversation;
    }



    /**
     * 更新某一条会话的最后一条消息
     *
     * @return
     */
    public int updateLastMessage(ConversationMessage message, int conversationId, int currentUserId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            if (message != null) {
                values.put("last_msg_id", message.getMessage_id());
                values.put("last_msg_system", message.getSystem());

                values.put("last_msg_sender_id", message.getSender_id());
                values.put("last_msg_type", message.getType());

                values.put("last_msg_att_id", message.getFile_id());
                values.put("last_msg_att_catalog", message.getMessage_type());
                // 设置为具体内容
                values.put("last_msg_att_title", message.getName());
                values.put("update_at", message.getCreated_at());
                // Storing a new last message marks the conversation as not deleted.
                values.put("delete_type", "false");
                values.put("last_msg_seq", message.getSeq());

                if ("rich_content_message".equals(message.getMessage_type()) || "notification".equals(message.getMessage_type())) {
                    List<ConversationMessageArticle> articles = message.getArticleList();
                    String lastMessageArticleTitle = null;
                    if (articles != null && !articles.isEmpty()) {
                        for (ConversationMessageArticle article : articles) {
                            if (article == null) {
                                continue;
                            }
                            LinkOpenDevicesParams params = article.getOpenDevicesParams();
                            // Skips articles whose open params exist but name no mobile target.
                            // Articles with no params at all are still used.
                            if (params != null && params.getMobile() == null) {
                                continue;
                            }
                            lastMessageArticleTitle = article.getTitle();
                            // The first non-empty title wins. If every title is empty, the last
                            // one read stays empty and the fallback text below is used.
                            if (!TextUtils.isEmpty(lastMessageArticleTitle)) {
                                break;
                            }
                        }
                    }
                    // Titles longer than 100 characters keep their first 99: a 150-character title
                    // becomes 99 characters, and a 100-character title is kept whole.
                    if (!TextUtils.isEmpty(lastMessageArticleTitle) && lastMessageArticleTitle.length() > 100) {
                        lastMessageArticleTitle = lastMessageArticleTitle.substring(0, 99);
                    }
                    if (TextUtils.isEmpty(lastMessageArticleTitle)) {
                        lastMessageArticleTitle = ContextProvider.getContext().getString(R.string.mx_link_open_devices_unspupport);
                    }
                    values.put("last_msg_article_title", lastMessageArticleTitle);
                } else if ("share_link".equals(message.getMessage_type())) {
                    // Assumes share_link messages always carry a share link object. The same
                    // 100-character limit applies, cutting to 99.
                    String last_msg_text = message.getShareLink().getTitle();
                    if (last_msg_text != null && last_msg_text.length() > 100) {
                        last_msg_text = last_msg_text.substring(0, 99);
                    }
                    values.put("last_msg_text", last_msg_text);
                } else if ("app_message".equals(message.getMessage_type())) {
                    String last_msg_text = message.getBody_text();
                    // Parses the body as a JSON object and stores the whole body, not just
                    // "content". A message with empty content returns 0 and leaves the row
                    // unchanged.
                    String content = JSON.parseObject(last_msg_text).getString("content");
                    if (TextUtils.isEmpty(content)) {
                        return 0;
                    }
                    values.put("last_msg_text", last_msg_text);
                    // Overrides the sender type set above, so app messages are keyed by their
                    // message type.
                    values.put("last_msg_type", message.getMessage_type());
                } else if ("revoked_message".equals(message.getMessage_type())) {
                    String bodyText = message.getBody_text();
                    if (bodyText != null && !"".equals(bodyText)) {
                        // Cuts from the first tag to the end of the line, so only the text before
                        // it stays: "abc<x>def" becomes "abc".
                        bodyText = bodyText.replaceAll("(\\<.*?>).*", "");
                    }
                    values.put("last_msg_text", bodyText);
                } else {
                    String bodyText = message.getBody_text();
                    if (bodyText != null && !"".equals(bodyText)) {
                        // Strips each tag but keeps the text between tags: "a<b>c</b>" becomes
                        // "ac".
                        bodyText = bodyText.replaceAll("\\<.*?>", "");
                    }
                    values.put("last_msg_text", bodyText);
                }
                values.put("last_msg_state", message.getMessageSendState());
                values.put("last_msg_row_id", message.getId());
                values.put("last_msg_row_local_sort_id", message.getLocalSortId());
                // Runs after the type branches and replaces whatever last_msg_text they stored, so
                // secret chats never show their real content in the list.
                if (message.isSecretChat()) {
                    if ("true".equals(message.getLocalAttach_json())) {
                        values.put("last_msg_text", "");
                    } else {
                        // Only the current user's own messages get the read or unread prefix, and
                        // the top tip text is excluded even when it is the current user's. The
                        // result looks like "[status]label".
                        if (!context.getString(R.string.mx_secret_converastion_top_tip).equals(message.getBody_text()) && message.getSender_id() == currentUserId) {
                            String status;
                            if (message.isUnread()) {
                                status = context.getString(R.string.mx_message_unread);
                            } else {
                                status = context.getString(R.string.mx_message_read);
                            }

                            values.put("last_msg_text", "[" + status + "]" + context.getString(R.string.mx_conversation_secret));
                        } else {
                            values.put("last_msg_text", context.getString(R.string.mx_conversation_secret));
                        }
                    }
                }
            } else {
                values.put("last_msg_id", -999);
                values.put("last_msg_system", "");
                values.put("last_msg_sender_id", -999);
                values.put("last_msg_type", "");
                values.put("last_msg_att_id", -999);
                values.put("last_msg_att_title", "");
                values.put("last_msg_article_title", "");
                values.put("last_msg_text", "");
                values.put("last_msg_state", 0);
                values.put("last_msg_seq", 0);
            }
            // Only the row owned by both this conversation and this user is changed.
            return updateRow(conversationListTable, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
        }
    }

    /**
     * 检查是否有当前会话
     *
     * @param conversation_id
     * @return
     */
    public boolean hasConversation(int conversation_id, int current_user_id) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = queryDatabase("SELECT * FROM " + conversationListTable + " where current_user_id = ? and conversation_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 检查是否有custome_key
     *
     * @param custom_key
     * @return
     */
    public boolean hasConversationByCustomKey(String custom_key, int current_user_id) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = queryDatabase("SELECT * FROM " + conversationListTable + " where current_user_id = ? and custom_key = ?", new String[]{String.valueOf(current_user_id), custom_key});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 更新会话的invite_confirm
     *
     * @return
     */
    public int updateInviteConfirm(Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("invite_confirm", conversation.getInvite_confirm());
            return updateRow(conversationListTable, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
        }
    }

    /**
     * 更新会话已读消息Id
     *
     * @return
     */
    public int updateLastReadMessageId(int conversation_id, int current_user_id, int last_read_message_id) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The id is stored as text.
            values.put("last_read_message_id", String.valueOf(last_read_message_id));
            return updateRow(conversationListTable, values, "conversation_id = ? and current_user_id = ?", new String[]{String.valueOf(conversation_id), String.valueOf(current_user_id)});
        }
    }

    /****************************Conversation Table CRUD Methods(End)*************************************************/

    public List<String> getVipPersonIds(int currentUserId) {
        synchronized (lock) {
            List<String> vipPersonIds = new ArrayList<String>();
            Cursor cursor = null;
            try {
                // role_code 1 selects the same VIP rows as getVipContacts.
                cursor = queryDatabase("SELECT " + "person_id" + " FROM " + "vip_contact_list" + " where role_code = 1 and current_user_id = ?", new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // person_id is read as an integer and returned as its decimal text.
                        String vipPersonId = String.valueOf(cursor.getInt(0));
                        vipPersonIds.add(vipPersonId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return vipPersonIds;
        }
    }


/*************************Contact Table CRUD Methods(Start)***************************************************/

    /**
     * 获取VIP联系人列表
     *
     * @return
     */
    public List<ContactPeople> getVipContacts(int currentUserId) {
        synchronized (lock) {
            List<ContactPeople> contactList = new ArrayList<ContactPeople>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + vipContactListTable + " where role_code = 1 and current_user_id = ?", new String[]{String.valueOf(currentUserId)});

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContactPeople(contact, cursor);
                        // The current user is left out even if stored as a VIP. The search below
                        // does not leave them out.
                        if (currentUserId != contact.getPerson_id()) {
                            contactList.add(contact);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contactList;
        }
    }


    /**
     * 按关键字搜索VIP联系人
     *
     * @return
     */
    public List<ContactPeople> searchVipContacts(int currentUserId, String keyword) {
        synchronized (lock) {
            List<ContactPeople> contactList = new ArrayList<ContactPeople>();
            Cursor cursor = null;
            try {
                // The keyword is wrapped in % on five columns, so any % or _ inside it acts as a
                // wildcard, and a null keyword is searched as "null".
                cursor = database.rawQuery("SELECT * FROM " + vipContactListTable + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[]{String.valueOf(currentUserId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",});
                while (cursor.moveToNext()) {
                    ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                    readContactPeople(contact, cursor);
                    contactList.add(contact);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contactList;
        }
    }

    /****************************Contact Table CRUD Methods(End)*************************************************/

    /*************************ConversationMessage Table CRUD Methods(Start)***************************************************/
    /**
     * 更新当前消息第一篇文章的action
     *
     * @return
     */
    public int updateArticleAction(int currentUserId, int messageId, String reaction) {
        synchronized (lock) {
            ConversationMessage conversationMessage = getMessageByMessageId(String.valueOf(messageId), currentUserId);
            // Only the first article gets the new action, then the whole array is written back.
            // The update matches on message_id alone, for every user.
            JSONArray jArray = JSON.parseArray(conversationMessage.getArticles_json());
            JSONObject jobject = jArray.getJSONObject(0);
            jobject.put("action", reaction);

            ContentValues values = new ContentValues();
            values.put("articles_json", jArray.toString());
            return updateRow(messageListTable, values, "message_id = ?", new String[]{String.valueOf(messageId)});
        }
    }


    /**
     * 跟据sortId获取更多聊天消息
     *
     * @return
     */
    public void loadMessagesBySortId(List<ConversationMessage> messages, String localSortId, int positionIndex) {
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Only rows whose local_sort_id equals the given value match, capped at
                // positionIndex rows. Results are appended to the caller's list.
                cursor = queryDatabase("SELECT * FROM " + messageListTable + " where local_sort_id = ? limit ?", new String[]{localSortId, String.valueOf(positionIndex)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readConversationMessage(message, cursor);
                        messages.add(message);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public List<ConversationMessage> getMessagesInRange(int conversationId, int currentUserId, String start, String end, String personIds) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<>();
            Cursor cursor = null;
            try {
                List<String> args = new ArrayList<>();
                args.add(String.valueOf(conversationId));
                args.add(String.valueOf(currentUserId));
                args.add(String.valueOf(currentUserId));
                args.add(start);
                args.add(end);
                StringBuilder placeholders = new StringBuilder();
                if (personIds != null) {
                    // Blank entries are dropped: "3, 5,,7" gives "?,?,?" bound to 3, 5 and 7.
                    for (String personId : personIds.split(",")) {
                        String id = personId.trim();
                        if (id.isEmpty()) {
                            continue;
                        }
                        if (placeholders.length() > 0) {
                            placeholders.append(",");
                        }
                        placeholders.append("?");
                        args.add(id);
                    }
                }
                // Argument order must match the placeholders: conversation, user, user again for
                // the sender exclusion, range start, range end, then one per person id. If
                // personIds is null or holds only blanks, the list is "in ()". SQLite treats that
                // as matching nothing, so the result is empty.
                String sql = "SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and sender_id <> ?  and local_sort_id >= ?  and local_sort_id <= ? ORDER BY local_sort_id DESC) where sender_id in (" + placeholders + ")";
                cursor = queryDatabase(sql, args.toArray(new String[0]));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationMessage message = new ConversationMessage();
                        readConversationMessage(message, cursor);
                        messages.add(message);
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
     * 更新当前消息local_sort_id
     *
     * @return
     */
    public int updateLocalSortId(String localSortId, int messageId) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("local_sort_id", localSortId);
            return updateRow(messageListTable, values, "message_id = ?", new String[]{String.valueOf(messageId)});
        }
    }

    /**
     * 检查是否有当前会话的某一条消息
     *
     * @param localId
     * @return
     */
    public boolean hasLocalMessage(String localId, int currentUserId) {
        synchronized (lock) {
            // An empty or null local id returns false without touching the database.
            if (TextUtils.isEmpty(localId)) {
                return false;
            }
            boolean isExist = false;
            Cursor cursor = null;
            try {
                // count(0) always yields one row, so the result depends on the count, not on
                // moveToFirst.
                cursor = queryDatabase("SELECT count(0) FROM " + messageListTable + " where local_id = ? and current_user_id = ?", new String[]{localId, String.valueOf(currentUserId)});
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isExist;
        }
    }


    /**
     * 检查是否有当前会话的某一条消息
     *
     * @param messageId
     * @return
     */
    public boolean hasMessage(int messageId, int currentUserId) {
        synchronized (lock) {
            boolean isExist = false;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT count(0) FROM " + messageListTable + " where message_id = ? " + "and current_user_id = ?", new String[]{String.valueOf(messageId), String.valueOf(currentUserId)});
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        isExist = true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isExist;
        }
    }

    /**
     * 检查本地某一条会话的lastMessageId是否存在
     *
     * @param lastMessageId
     * @return
     */
    public boolean hasLastMessage(int conversation_id, int current_user_id, int lastMessageId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = queryDatabase("SELECT last_msg_id FROM " + conversationListTable + " where current_user_id = ? and conversation_id = ? and last_msg_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(conversation_id), String.valueOf(lastMessageId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isExist = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 获取某一会话最新一条已成功发送消息
     *
     * @return
     */
    public ConversationMessage getLocalLastMessage(int conversationId) {
        ConversationMessage message = null;
        List<ConversationMessage> messages = new ArrayList<>();
        Cursor cursor = null;
        try {
            // LIMIT 1 means the list holds at most one row. The filter uses state and status codes
            // bound as text, and it is not limited to one user.
            cursor = queryDatabase("SELECT * FROM " + messageListTable + " WHERE state = ?  and conversation_id = ? and  status <> ? ORDER BY local_sort_id DESC LIMIT ?", new String[]{String.valueOf(0), String.valueOf(conversationId), String.valueOf(4), String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConversationMessage msg = new ConversationMessage();
                    readConversationMessage(msg, cursor);
                    messages.add(msg);
                }
            }
            if (!messages.isEmpty()) {
                message = messages.get(0);
                MXLog.e("DBStoreHelper", "[getlocalLastMessageId]getMessage_id:" + message.getMessage_id());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }


    /**
     * 获取最近若干条他人发送的非系统消息中最早的一条
     *
     * @return
     */
    public ConversationMessage getEarliestMessage(int conversationId, int currentUserId, int localSortId) {

        synchronized (lock) {
            ConversationMessage message = null;
            Cursor cursor = null;
            try {
                // The last parameter is used as a row count, not a sort id. With 20, this takes
                // the 20 newest non-system messages from other senders and returns the oldest of
                // them.
                cursor = queryDatabase("SELECT * FROM (SELECT * FROM " + messageListTable + " where conversation_id = ? and current_user_id = ? and sender_id <> ? and message_type != ?" + "ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id ASC limit 1", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId), String.valueOf(currentUserId), "system_message", String.valueOf(localSortId)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        message = new ConversationMessage();
                        readConversationMessage(message, cursor);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return message;
        }
    }

    public Calendar getFirstMessageTime(int conversationId, int currentUserId) {
        Calendar calendar = null;
        Cursor cursor = null;
        try {
            cursor = queryDatabase("SELECT * FROM " + messageListTable + " WHERE conversation_id = ?" + " and current_user_id = ?" + " ORDER BY created_at ASC", new String[]{String.valueOf(conversationId), String.valueOf(currentUserId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String time = cursor.getString(cursor.getColumnIndex("created_at"));
                    calendar = Calendar.getInstance();
                    // created_at must hold epoch milliseconds as digits. Anything else makes
                    // Long.parseLong throw. Returns null when the conversation has no messages.
                    calendar.setTime(new Date(Long.parseLong(time)));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendar;
    }


    /**
     * 获取具体机器人列表
     *
     * @return
     */
    public List<ConversationOCUOwner> getOcuOwners(int currentUserId) {
        synchronized (lock) {
            List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
            Cursor cursor = null;
            try {
                // Owners come back in ascending display_order.
                cursor = queryDatabase("SELECT * FROM ocu_info_list where current_user_id = ? ORDER BY display_order ASC", new String[]{String.valueOf(currentUserId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ConversationOCUOwner owner = new ConversationOCUOwner();
                        readOcuOwner(owner, cursor);
                        owners.add(owner);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return owners;
        }
    }


    /**
     * 检查是否有有机器人信息
     *
     * @param publicPersonId
     * @return
     */
    public boolean hasOcuOwner(int current_user_id, int publicPersonId) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            cursor = queryDatabase("SELECT count(0) FROM ocu_info_list where current_user_id = ? and public_person_id = ?", new String[]{String.valueOf(current_user_id), String.valueOf(publicPersonId)});
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    isExist = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Locks on this instance rather than the shared lock. Any exception is logged, and the rows
     * read so far are returned.
     */
    public synchronized List<Emoji> getCustomEmojis(Context appCtx, int accountId) {
        List<Emoji> list = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The default pack is looked up with the static context, while the row limit comes
            // from appCtx. With no default pack, the result is empty.
            String myDefaultEmoji = UserIdHolder.getInstance().getDefaultEmojiPackUuid(context);

            if (TextUtils.isEmpty(myDefaultEmoji)) {
                return list;
            }

            // The limit is joined into the SQL text instead of being bound as an argument.
            cursor = queryDatabase("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id DESC LIMIT " + UserIdHolder.getEmojiQueryLimit(appCtx), new String[]{String.valueOf(accountId), myDefaultEmoji});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Emoji emoji = new Emoji();
                    readEmoji(emoji, cursor);
                    list.add(emoji);
                }
            }
        } catch (Exception e) {
            MXLog.log("emoji", "queryCustomEmojis() error {}", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public Emoji getEmojiByPackAndUuid(String packUuid, String uuid, int accountId) {
        synchronized (lock) {
            Emoji emoji = null;

            Cursor cursor = null;

            // closing the cursor is also covered by the error log
            try {
                try {
                    // Returns null when nothing matches. Errors, including ones from closing the
                    // cursor, are logged and also give null.
                    cursor = queryDatabase("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? and uuid = ?", new String[]{String.valueOf(accountId), packUuid, uuid});
                    if (cursor != null && cursor.moveToFirst()) {
                        emoji = new Emoji();
                        readEmoji(emoji, cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiByUuid() error {}", e);
            }

            return emoji;
        }
    }

    public Emoji getEmojiByUuid(String uuid, int accountId) {
        synchronized (lock) {
            Emoji emoji = null;

            Cursor cursor = null;

            try {
                // No pack is given, so if the uuid exists in several packs, any one of them may be
                // returned. Returns null when nothing matches or the query fails.
                cursor = queryDatabase("SELECT * FROM emoji_list where account_id = ? and uuid = ?", new String[]{String.valueOf(accountId), uuid});
                if (cursor != null && cursor.moveToFirst()) {
                    emoji = new Emoji();
                    readEmoji(emoji, cursor);
                }
            } catch (Exception e) {
                MXLog.log("emoji", "queryEmojiByUuid() error {}", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return emoji;
        }
    }

}
