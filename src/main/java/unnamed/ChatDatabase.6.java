package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for chat, contact, mail-contact, conversation and emoji tables. Almost every method
 * takes the shared static lock, so calls from all instances run one at a time against the one
 * static database.
 */
public class ChatDatabase {
    /**
     * Static, so it orders calls across every ChatDatabase instance, not just within one.
     */
    private static final Object lock = new Object();
    private static final String personalContactTable = "personal_contact_list";
    private static final String chatGraphTable = "chat_graph_list";
    private static SQLiteDatabase database;

    /**
     * Returns only rows with role_code 1 for the given account. The list is empty, never null,
     * when nothing matches.
     */
    public List<ContactPeople> listPersonalContacts(int accountId) {
        synchronized (lock) {
            List<ContactPeople> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + personalContactTable + " where role_code = " + 1 + " and current_user_id = ?", new String[]{String.valueOf(accountId)});
                while (cursor != null && cursor.moveToNext()) {
                    ContactPeople peopleContact = new ContactPeople(IContact.ContactType.PEOPLE);
                    readContact(peopleContact, cursor);
                    list.add(peopleContact);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Matches on person_id alone, so every row with that person_id is rewritten whatever its
     * current_user_id. Returns the number of rows changed, 0 if none.
     */
    public int updatePersonalContact(ContactPeople contact) {
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("person_name", contact.getPerson_name());
            contentValues.put("mobile_number", contact.getMobile_number());
            contentValues.put("preferred_mobile", contact.getPreferred_mobile());
            contentValues.put("pinyin", contact.getPinyin());
            contentValues.put("short_pinyin", contact.getShort_pinyin());
            contentValues.put("avatar_url", contact.getAvatar_urlForDB());
            contentValues.put("department_name", contact.getDept_name());
            contentValues.put("email", contact.getEmail());
            contentValues.put("work_number", contact.getWork_number());
            contentValues.put("call_phones", contact.getCall_phones());
            contentValues.put("login_name", contact.getLogin_name());
            contentValues.put("work_number", contact.getWork_number());
            // The contact's title is kept in the generic EXT_1 column.
            contentValues.put("EXT_1", contact.getTitle());
            int updatedRows = updateRow("personal_contact_list", contentValues, "person_id = ?", new String[]{String.valueOf(contact.getPerson_id())});
            return updatedRows;
        }
    }

    /**
     * Copies one row into the graph object without moving or closing the cursor. The caller owns
     * the cursor and its position. A column missing from the query makes getColumnIndex return -1,
     * and the getter then throws.
     */
    public void fillChatGraph(Cursor cursor, MXChatMessageGraph chatMessageGraph) {
        chatMessageGraph.setId(cursor.getInt(cursor.getColumnIndex("id")));
        chatMessageGraph.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        chatMessageGraph.setSource_id(cursor.getString(cursor.getColumnIndex("source_id")));
        chatMessageGraph.setSource_type(cursor.getString(cursor.getColumnIndex("source_type")));
        chatMessageGraph.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        chatMessageGraph.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        chatMessageGraph.setApp_url(cursor.getString(cursor.getColumnIndex("app_url")));
        chatMessageGraph.setImage_url(cursor.getString(cursor.getColumnIndex("image_url")));
        chatMessageGraph.setGraph_type(cursor.getString(cursor.getColumnIndex("graph_type")));
        chatMessageGraph.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        chatMessageGraph.setMd5sum(cursor.getString(cursor.getColumnIndex("md5sum")));
        chatMessageGraph.setName(cursor.getString(cursor.getColumnIndex("name")));
        chatMessageGraph.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        chatMessageGraph.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        chatMessageGraph.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
        chatMessageGraph.setType(cursor.getString(cursor.getColumnIndex("type")));
        String bodyString = cursor.getString(cursor.getColumnIndex("body"));
        // An empty or null body leaves the graph's current body untouched rather than clearing it.
        if (!TextUtils.isEmpty(bodyString))
            chatMessageGraph.setBody(JSON.parseObject(bodyString, MXChatMessageGraphBody.class));
        String userAuthListString = cursor.getString(cursor.getColumnIndex("user_auth_list"));
        // Same rule for the auth list: it is parsed as a JSON array only when the column holds
        // text.
        if (!TextUtils.isEmpty(userAuthListString))
            chatMessageGraph.setUserAuths(JSON.parseArray(userAuthListString, MXChatGraphUserAuth.class));
    }

    /**
     * Builds a comma-separated bind list for an IN clause. For example, 3 gives "?,?,?", 5
     * characters, which is len * 2 - 1. A length below 1 throws, because "IN ()" is not valid SQL.
     */
    String placeholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Leaves out conversations whose state is 2. Flags are stored as the text 'false', so a NULL
     * delete_type also counts as not deleted. The rows come back in no set order.
     */
    public List<Conversation> listConversations(int accountId) {
        synchronized (lock) {
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and state <> ? " +
                        "and (delete_type = 'false' or delete_type is NULL)", new String[]{String.valueOf(accountId), String.valueOf(2)});
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    readConversation(conversation, cursor);
                    list.add(conversation);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * The keyword is a substring match on five columns, each with its own bound copy of
     * "%keyword%". Any % or _ inside the keyword also acts as a LIKE wildcard.
     */
    public List<ContactPeople> searchContacts2(int accountId, String keyword) {
        synchronized (lock) {
            List<ContactPeople> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                String oldStr = "SELECT * FROM " + "personal_contact_list" + " where role_code = " + 1 + " and current_user_id = ? and ( ";
                String whereCause = oldStr + "short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )";
                cursor = database.rawQuery(whereCause, new String[]{String.valueOf(accountId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});
                while (cursor != null && cursor.moveToNext()) {
                    ContactPeople peopleContact = new ContactPeople(IContact.ContactType.PEOPLE);
                    readContact(peopleContact, cursor);
                    list.add(peopleContact);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Scoped by both contact and account, so the same user_id under another account is not
     * touched.
     */
    public int updateMailContactAddress(int contactId, int accountId, String address) {
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("address", address);
            int updatedRows = updateRow("mail_contact_list", contentValues, "user_id = ? and current_user_id = ?", new String[]{String.valueOf(contactId), String.valueOf(accountId)});
            return updatedRows;
        }
    }

    /**
     * Same contract as fillChatGraph: the cursor stays open and positioned for the caller.
     * platform is read only when it holds a JSON array of strings.
     */
    public void fillQuickApp(Cursor cursor, MXChatQuickApp quickApp) {
        quickApp.setId(cursor.getInt(cursor.getColumnIndex("id")));
        quickApp.setName(cursor.getString(cursor.getColumnIndex("name")));
        quickApp.setDescribe(cursor.getString(cursor.getColumnIndex("describe")));
        quickApp.setRemote_url(cursor.getString(cursor.getColumnIndex("remote_url")));
        quickApp.setBottom_icon(cursor.getString(cursor.getColumnIndex("bottom_icon")));
        quickApp.setBottom_photo_id(cursor.getInt(cursor.getColumnIndex("bottom_photo_id")));
        quickApp.setMore_plugin_icon(cursor.getString(cursor.getColumnIndex("more_plugin_icon")));
        quickApp.setMore_plugin_photo_id(cursor.getInt(cursor.getColumnIndex("more_plugin_photo_id")));
        quickApp.setMobile_url(cursor.getString(cursor.getColumnIndex("mobile_url")));
        quickApp.setPc_url(cursor.getString(cursor.getColumnIndex("pc_url")));
        quickApp.setKind(cursor.getString(cursor.getColumnIndex("kind")));
        quickApp.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
        quickApp.setCreated_at(cursor.getString(cursor.getColumnIndex("created_at")));
        quickApp.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        quickApp.setConversation_plugin_id(cursor.getString(cursor.getColumnIndex("conversation_plugin_id")));
        quickApp.setPlace(cursor.getString(cursor.getColumnIndex("place")));
        quickApp.setAdd_way(cursor.getInt(cursor.getColumnIndex("add_way")));
        quickApp.setSort_num(cursor.getInt(cursor.getColumnIndex("sort_num")));
        quickApp.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        String jsonStr = cursor.getString(cursor.getColumnIndex("platform"));
        if (!TextUtils.isEmpty(jsonStr))
            quickApp.setPlatform(JSON.parseArray(jsonStr, String.class));
    }

    /**
     * Returns -1 when there is no current user or identity, or when the update throws. Otherwise
     * it returns the number of rows changed. Rows are matched on account_id, not current_user_id.
     */
    public int markMessageRead(int messageId) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        int count = -1;
        if (account != null && account.getCurrentIdentity() != null) {
            synchronized (lock) {
                try {
                    ContentValues updateContent = new ContentValues();
                    updateContent.put("unread", "false");
                    count = updateRow("message_list", updateContent, "account_id = ? and message_id = ?", new String[]{String.valueOf(account.getAccount_id()), String.valueOf(messageId)});
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return count;
            }
        } else {
            return count;
        }
    }

    /**
     * catalogId is bound as given. Sort keys run display_order first, then top_at, then update_at,
     * all newest or highest first.
     */
    public List<Conversation> listConversationsByCatalog(int accountId, String catalogId) {
        synchronized (lock) {
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and state <> ? " +
                                "and catalog_id = ? ORDER BY display_order DESC, top_at DESC, update_at DESC"
                        , new String[]{String.valueOf(accountId), String.valueOf(2), catalogId});
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    readConversation(conversation, cursor);
                    list.add(conversation);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Unlike listConversations, this does not filter on state. It keeps only rows with ocu_id 0
     * and drops conversation_id -9991.
     */
    public List<Conversation> listActiveConversations(int accountId) {
        synchronized (lock) {
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and conversation_id <> -9991 and ocu_id = 0" +
                                " ORDER BY display_order DESC, top_at DESC, update_at DESC"
                        , new String[]{String.valueOf(accountId)});
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    readConversation(conversation, cursor);
                    list.add(conversation);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Never forces display_order. A value of 0 or less leaves the stored order as it is.
     */
    public int saveConversation(Conversation conversation, boolean updateConversationState) {
        return upsertConversation(conversation, updateConversationState, false);
    }

    /**
     * Returns each distinct formatted day once, in order of first appearance, which is
     * chronological because of the ASC sort. created_at must be epoch milliseconds as text: a null
     * or non-numeric value throws out of the method after the cursor is closed.
     */
    public List<String> listMessageDates(int conversationId, int accountId) {
        synchronized (lock) {
            List<String> dateStrs = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM message_list WHERE conversation_id = ? and current_user_id = ? ORDER BY created_at ASC"
                        , new String[]{String.valueOf(conversationId), String.valueOf(accountId)});
                while (cursor != null && cursor.moveToNext()) {
                    String createdAtStr = cursor.getString(cursor.getColumnIndex("created_at"));
                    Date createdAtDate = new Date(Long.parseLong(createdAtStr));
                    String dateStr = DateTextUtils.formatDate(createdAtDate);
                    if (!dateStrs.contains(dateStr))
                        dateStrs.add(dateStr);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return dateStrs;
        }
    }

    /**
     * Each id is updated on its own, and a failing id is skipped without a log. The return value
     * is the row count of the last id only. An empty array, or no current identity, returns -1.
     * Rows are matched on current_user_id using the identity id.
     */
    public int markMessagesRead(int[] messageIds) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        int count = -1;
        if (account != null && account.getCurrentIdentity() != null) {
            UserIdentity identity = account.getCurrentIdentity();

            synchronized (lock) {
                int i = 0;
                for (int length = messageIds.length; i < length; ++i) {
                    int messageId = messageIds[i];

                    try {
                        ContentValues updateContent = new ContentValues();
                        updateContent.put("unread", "false");
                        count = updateRow("message_list", updateContent, "current_user_id = ? and message_id = ?", new String[]{String.valueOf(identity.getId()), String.valueOf(messageId)});
                    } catch (Exception e) {
                    }
                }

                return count;
            }
        } else {
            return count;
        }
    }

    /**
     * The limit is bound as a string parameter, and SQLite accepts it in LIMIT. Conversations
     * flagged as secret chats are always excluded.
     */
    public List<Conversation> searchConversations(int accountId, String keyword, int limit) {
        synchronized (lock) {
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?"
                        , new String[]{String.valueOf(accountId), "%" + keyword + "%", "%" + keyword + "%", String.valueOf(limit)});
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    readConversation(conversation, cursor);
                    list.add(conversation);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Always returns at most 3 rows, newest update_at first. A null or empty address skips the
     * filter and gives the 3 most recent contacts.
     */
    public List<MailContact> searchMailContacts(int currentUserId, String address) {
        synchronized (lock) {
            List<MailContact> mailContacts = new ArrayList<>();
            Cursor cursor = null;
            try {
                if (address != null && !"".equals(address))
                    cursor = queryDatabase("SELECT * FROM " + "mail_contact_list" + " where current_user_id = ? and address like ? ORDER BY update_at DESC limit 3"
                            , new String[]{String.valueOf(currentUserId), "%" + address + "%"});
                else
                    cursor = queryDatabase("SELECT * FROM " + "mail_contact_list" + " where current_user_id = ? ORDER BY update_at DESC limit 3"
                            , new String[]{String.valueOf(currentUserId)});

                while (cursor != null && cursor.moveToNext()) {
                    MailContact mailContact = new MailContact();
                    readMailContact(mailContact, cursor);
                    mailContacts.add(mailContact);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return mailContacts;
        }
    }

    /**
     * Updates the row keyed by conversation_id and current_user_id if it exists, and inserts it
     * otherwise. Returns the unread count stored before this call for an update, or the new
     * conversation's own count for an insert.
     */
    public int upsertConversation(Conversation conversation, boolean updateConversationState, boolean forceUpdateDisplayOrder) {
        synchronized (lock) {
            Cursor cursor = null;

            int unread;
            try {
                // New rows get state 1 when updateConversationState is set.
                int state = 1;
                cursor = queryDatabase("SELECT * FROM conversation_list WHERE conversation_id = ? and current_user_id = ?"
                        , new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
                boolean found = false;
                unread = 0;
                if (cursor.moveToFirst()) {
                    found = true;
                    unread = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));
                    if (updateConversationState) {
                        state = cursor.getInt(cursor.getColumnIndex("state"));
                        // A stored state of 2 is written back as 3, so this save moves the
                        // conversation out of state 2 and it shows again in listConversations.
                        if (state == 2) {
                            state = 3;
                        }
                    }

                    int lastMsgId = cursor.getInt(cursor.getColumnIndex("last_msg_id"));
                    String message_state = cursor.getString(cursor.getColumnIndex("last_msg_state"));
                    if (message_state != null && !"".equals(message_state)) {
                        if (!"null".equals(message_state))
                            try {
                                Integer.parseInt(message_state);
                            } catch (NumberFormatException e) {
                            }
                    }
                }

                if (updateConversationState)
                    conversation.setState(state);
                // Closed before the write so the read cursor is not held open during the update or
                // insert.
                if (cursor != null)
                    cursor.close();

                ContentValues contentValues = new ContentValues();
                // Every save marks the conversation as not a draft, on both the update and the
                // insert path.
                conversation.setDraft("false");
                if (found) {
                    contentValues.put("conversation_name", conversation.getConversation_name());
                    contentValues.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
                    contentValues.put("unread_msg_count", conversation.getUnread_messages_count());
                    contentValues.put("ocu_id", conversation.getOcu_id());
                    // An empty update_at keeps the stored timestamp instead of blanking it.
                    if (conversation.getUpdate_at() != null && !"".equals(conversation.getUpdate_at()))
                        contentValues.put("update_at", conversation.getUpdate_at());
                    contentValues.put("msg_count", conversation.getMsg_count());
                    contentValues.put("multi_user", conversation.getMulti_user());
                    contentValues.put("type", conversation.getType());
                    contentValues.put("web_url", conversation.getWeb_url());
                    contentValues.put("api_url", conversation.getApi_url());
                    // A display_order of 0 or less keeps the stored order unless
                    // forceUpdateDisplayOrder is set.
                    if (conversation.getDisplay_order() > 0 || forceUpdateDisplayOrder)
                        contentValues.put("display_order", conversation.getDisplay_order());
                    contentValues.put("avatar_url", conversation.getAvatar_url());
                    contentValues.put("is_draft", conversation.getDraft());
                    contentValues.put("last_msg_state", conversation.getLast_msg_state());
                    contentValues.put("is_notify", conversation.getNotify());
                    contentValues.put("state", conversation.getState());
                    contentValues.put("creator_id", conversation.getCreator_id());
                    contentValues.put("invite_confirm", conversation.getInvite_confirm());
                    // An empty category clears catalog_id to NULL, so the row drops out of every
                    // listConversationsByCatalog result.
                    if (conversation.getCategory_id() != null && !"".equals(conversation.getCategory_id()))
                        contentValues.put("catalog_id", conversation.getCategory_id());
                    else
                        contentValues.putNull("catalog_id");
                    contentValues.put("vip_user_ids", conversation.getVip_ids());
                    // A version of 0 leaves the stored version unchanged.
                    if (conversation.getVersion() != 0)
                        contentValues.put("version", conversation.getVersion());
                    contentValues.put("conv_scene_config", conversation.getConv_scene_configJSON());
                    contentValues.put("conversation_open_id", conversation.getConversation_openid());
                    contentValues.put("admin_user_ids", conversation.getAdmin_user_ids());
                    contentValues.put("conv_department", conversation.getConv_departmentJSON());
                    contentValues.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
                    contentValues.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
                    contentValues.put("prohibited", String.valueOf(conversation.isProhibited()));
                    contentValues.put("prohibited_user_ids", conversation.getProhibitedUserIds());
                    updateRow("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?"
                            , new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
                } else {
                    fillConversationValues(conversation, contentValues);
                    insertRow("conversation_list", null, contentValues);
                    unread = conversation.getUnread_messages_count();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            return unread;
        }
    }

    /**
     * Returns the ids whose update changed no row, or null when there is no current identity. One
     * ContentValues is reused, since it always holds the same single value.
     */
    public List<Integer> markMessagesReadFailures(List<Integer> messageIds) {
        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            UserIdentity identity = account.getCurrentIdentity();
            synchronized (lock) {
                int updateRows = -1;
                List<Integer> list = new ArrayList<>();
                ContentValues updateContent = new ContentValues();

                for (int id : messageIds) {
                    try {
                        updateContent.put("unread", "false");
                        updateRows = updateRow("message_list", updateContent, "account_id = ? and message_id = ?", new String[]{String.valueOf(account.getAccount_id()), String.valueOf(id)});
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                    if (updateRows <= 0) {
                        list.add(id);
                    }
                }

                return list;
            }
        } else {
            return null;
        }
    }

    public List<Conversation> listConversationsBySceneTemplate(int conv_scene_template_id, int accountId) {
        synchronized (lock) {
            // The template id may be stored as a JSON string or as a JSON number, so both forms
            // are searched. For example, id 7 gives "conv_scene_template_id":"7 and
            // "conv_scene_template_id":7.
            String scene_template_id_str_left = "\"conv_scene_template_id\":".concat("\"").concat(String.valueOf(conv_scene_template_id));
            String scene_template_id_str_right = "\"conv_scene_template_id\":".concat(String.valueOf(conv_scene_template_id));
            List<Conversation> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and (conv_scene_config like ? or conv_scene_config like ? )"
                        , new String[]{String.valueOf(accountId)
                                , "%".concat(scene_template_id_str_left).concat("%"), "%".concat(scene_template_id_str_right).concat("%")});
                while (cursor != null && cursor.moveToNext()) {
                    Conversation conversation = new Conversation();
                    readConversation(conversation, cursor);
                    list.add(conversation);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Synchronizes on this instance, not on the shared lock, so it does not wait for the other
     * methods. It returns up to 9 emojis, most recent first, and skips never-used (-1) rows and
     * rows with an empty key. Any error is logged, and the emojis read so far are returned.
     */
    public synchronized List<Emoji> listRecentEmojis(int accountId) {
        // ORDER BY last_use_time DESC limit 9
        List<Emoji> listEmojis = new ArrayList<>();
        String selectionArgs[] = {Integer.toString(accountId)};

        try (Cursor cursor = queryDatabase("SELECT * FROM emoji_list WHERE account_id = ? and last_use_time != -1 and key!='' ORDER BY last_use_time DESC LIMIT 9", selectionArgs)) {
            while (cursor != null && cursor.moveToNext()) {
                Emoji emoji = new Emoji();
                readEmoji(emoji, cursor);
                listEmojis.add(emoji);
            }
        } catch (Throwable throwable) {
            MXLog.log("emoji", "queryRecentUsedEmojis() error {}", throwable);
        }

        return listEmojis;
    }

    /**
     * Writes only admin_user_ids and leaves every other column as it is. Returns the number of
     * rows changed.
     */
    public int updateAdminUserIds(Conversation conversation) {
        synchronized (lock) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("admin_user_ids", conversation.getAdmin_user_ids());
            int updatedRows = updateRow("conversation_list", contentValues, "conversation_id = ? and current_user_id = ?"
                    , new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
            return updatedRows;
        }
    }
}
