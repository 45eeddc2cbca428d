package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.bean.MailAddressAvatar;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

// Queries and writes rows for conversations, messages, contacts, mail contacts,
// OCU owners and quick apps.
public class ChatDatabase {

    private static ConversationDbAccess dbHelper;

    private static SQLiteDatabase database;

    private static ChatDatabase instance;

    private static Context context;

    private static final String conversationListTable = "conversation_list";

    private static final String messageListTable = "message_list";

    private static final String personalContactTable = "personal_contact_list";

    private static final String chatGraphTable = "chat_graph_list";

    /**
     * Every method takes this single static lock, so the shared static database is used by one
     * caller at a time across all instances.
     */
    private static final Object lock = new Object();

    private boolean initialized = false;

    public void updateConversation(int id, Conversation conversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The draft column is dropped after filling so this update never overwrites a draft
            // saved elsewhere.
            fillConversationValues(conversation, values);
            // the stored draft text is left untouched
            values.remove("draft_text");
            try {
                // The conversation row is matched by conversation.getId(), while the messages
                // below are matched by the id argument. The two ids are separate and may differ.
                updateRow(conversationListTable, values, "id = ?", new String[]{String.valueOf(conversation.getId())});
                ContentValues value = new ContentValues();
                value.put("conversation_id", Integer.valueOf(conversation.getConversation_id()));
                // This moves every message stored under the old id to the conversation's current
                // conversation_id. An exception from the first update skips this step, and there
                // is no transaction, so nothing already written is undone.
                updateRow(messageListTable, value, "conversation_id = ?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
            }
        }
    }

    public AppInfo queryAppInfo(int current_user_id, String oid) {
        synchronized (lock) {
            AppInfo appInfo = null;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM appstore_app_list where current_user_id = ? and oid = ?", new String[]{
                        String.valueOf(current_user_id),
                        String.valueOf(oid)
                });
                if (cursor != null) {
                    // Every matching row is read, and only the last one is kept.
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


    public List<ConversationMessage> queryMessagesBefore(int conversationId, int current_user_id, String beforeLocalSortId, int count) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;

            try {
                // Status 4 is the value markMessagesDeleted writes, so soft-deleted messages are
                // skipped. Results come newest first, and at most count rows are returned.
                cursor = queryDatabase("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and local_sort_id < ?  and status <> ? ORDER BY local_sort_id DESC, created_at ASC LIMIT ?", new String[]{
                        String.valueOf(conversationId),
                        String.valueOf(current_user_id),
                        beforeLocalSortId,
                        String.valueOf(4),
                        String.valueOf(count)
                });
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

    public List<IContact> searchContacts(int current_user_id, String filter) {
        synchronized (lock) {
            List<IContact> contacts = new ArrayList<IContact>();
            Cursor cursor = null;
            try {
                // The filter is wrapped in % for a substring match against all five columns. Any %
                // or _ inside it acts as a LIKE wildcard, and a null filter turns into the literal
                // text "null".
                cursor = queryDatabase("SELECT * FROM personal_contact_list where current_user_id = ? and (short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ?)",
                        new String[]{
                                String.valueOf(current_user_id),
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%",
                                "%" + filter + "%"
                        });

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
                        readContact(contactPeople, cursor);
                        contacts.add(contactPeople);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contacts;
        }
    }

    public int saveOcuOwner(ConversationOCUOwner ocu) {
        synchronized (lock) {
            // An existing owner keeps its display order, because only profile and follow fields
            // are rewritten. The return value is the number of rows updated.
            if (hasOcuOwner(ocu.getCurrent_user_id(), ocu.getPublic_person_id())) {
                ContentValues values = new ContentValues();
                values.put("person_name", ocu.getPerson_name());
                values.put("avatar_url", ocu.getAvatar_urlForDB());
                values.put("signature", ocu.getSignature());
                values.put("ocu_json", ocu.getOcuID());
                values.put("ocu_type", ocu.getOcuType());
                values.put("followed_by_current", String.valueOf(ocu.isFollowed_by_current()));
                return updateRow("ocu_info_list", values, "current_user_id = ? and public_person_id = ?", new String[]{
                        String.valueOf(ocu.getCurrent_user_id()),
                        String.valueOf(ocu.getPublic_person_id())
                });
            } else {
                ContentValues values = new ContentValues();
                // A new owner is given display order "99999" on the passed object before its
                // values are copied, so the caller's object is changed too. The return value is
                // the insert's row id narrowed to int.
                ocu.setDisplayOrder("99999");
                fillOcuOwnerValues(ocu, values);
                return (int) insertRow("ocu_info_list", null, values);
            }
        }
    }

    /**
     * The result mixes two kinds of number: update row counts for existing owners and insert row
     * ids for new ones.
     */
    public int saveOcuOwners(List<ConversationOCUOwner> owners) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < owners.size(); i++) {
                ConversationOCUOwner ocu = owners.get(i);
                if (hasOcuOwner(ocu.getCurrent_user_id(), ocu.getPublic_person_id())) {
                    ContentValues values = new ContentValues();
                    values.put("person_name", ocu.getPerson_name());
                    values.put("avatar_url", ocu.getAvatar_urlForDB());
                    values.put("signature", ocu.getSignature());
                    values.put("ocu_json", ocu.getOcuID());
                    values.put("ocu_type", ocu.getOcuType());
                    values.put("followed_by_current", String.valueOf(ocu.isFollowed_by_current()));
                    try {
                        // Unlike saveOcuOwner, the update here matches on public_person_id alone.
                        // A failure on one owner is logged and the loop moves on to the next, so
                        // count only reflects the writes that succeeded.
                        count += updateRow("ocu_info_list", values, "public_person_id = ?", new String[]{
                                String.valueOf(ocu.getPublic_person_id())
                        });
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                } else {
                    ContentValues values = new ContentValues();
                    ocu.setDisplayOrder("99999");
                    fillOcuOwnerValues(ocu, values);
                    try {
                        count += (int) insertRow("ocu_info_list", null, values);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
            }
            return count;
        }
    }

    public int markMessagesDeleted(List<ConversationMessage> messages, int current_user_id) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < messages.size(); i++) {
                ContentValues values = new ContentValues();
                // This is a soft delete: the row stays and its status becomes 4, which the paging
                // and recent-message queries filter out. The return value is the total number of
                // rows changed.
                values.put("status", Integer.valueOf(4));
                count += updateRow(messageListTable, values, "message_id = ? and current_user_id = ?", new String[]{
                        String.valueOf(messages.get(i).getMessage_id()),
                        String.valueOf(current_user_id)
                });
            }
            return count;
        }
    }

    public int deleteMessages(List<ConversationMessage> messages, int current_user_id) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < messages.size(); i++) {
                // This is a hard delete, unlike markMessagesDeleted. Each message id is removed
                // only for the given user.
                count += deleteRows(messageListTable, "message_id = ? and current_user_id = ?", new String[]{
                        String.valueOf(messages.get(i).getMessage_id()),
                        String.valueOf(current_user_id)
                });
            }
            return count;
        }
    }

    public void saveMailAddressAvatars(int currentUserId, List<MailAddressAvatar> mailAvatars){
        synchronized(lock){
            // The helper and database are created lazily on first use. When no database can be
            // opened, the method returns without writing anything.
            if(null == dbHelper){
                dbHelper = new ConversationDbAccess(context);
            }

            if (null == database){
                database = dbHelper.getDatabase(context);
            }
            if (null == database){
                return;
            }

            // All inserts share one transaction, so an exception thrown mid-loop skips
            // setTransactionSuccessful and rolls back every avatar in this batch.
            database.beginTransaction();
            try {
                for (MailAddressAvatar avatar : mailAvatars) {
                    if(null == avatar) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    values.put("current_user_id", currentUserId);
                    values.put("person_id", avatar.getPersonId());
                    values.put("person_name",avatar.getPersonName());
                    values.put("avatar_url",avatar.getAvatarUrl());
                    values.put("mail_address",avatar.getMailAddress());
                    values.put("account_id",Integer.valueOf(avatar.getAccountId()));
                    values.put("network_id",Integer.valueOf(avatar.getNetworkId()));
                    // insert reports a failed row by returning -1 rather than throwing, so such a
                    // row does not roll back the others.
                    database.insert("mail_address_contact_avatar_table", null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

    public int saveMailContact(MailContact contact) {
        synchronized (lock) {
            boolean exists;
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT count(0) FROM mail_contact_list WHERE address = ? and current_user_id = ?", new String[]{
                        contact.getEmail(),
                        String.valueOf(contact.getCurrent_user_id())
                });
                // count(0) always returns exactly one row. A value above zero means an address
                // already exists for this user.
                exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            // An existing contact only has its timestamp, name and avatar refreshed. Every other
            // stored column keeps its earlier value.
            if (exists) {
                values.put("update_at", contact.getUpdate_at());
                values.put("name", contact.getName());
                values.put("user_avatar", contact.getUser_avatar());
                updateRow("mail_contact_list", values, "address = ? and current_user_id = ?", new String[]{
                        contact.getEmail(),
                        String.valueOf(contact.getCurrent_user_id())
                });
            } else {
                fillMailContactValues(contact, values);
                insertRow("mail_contact_list", null, values);
            }
            // The result is 1 whether the contact was updated or inserted. Write failures do not
            // change it.
            return 1;
        }
    }

    public int countContact(String person_id, int current_user_id) {
        synchronized (lock) {
            int count = 0;
            // This removes the contact rows for this person and user and returns how many rows
            // were deleted.
            count += deleteRows(personalContactTable, "current_user_id = ? and person_id = ?", new String[]{
                    String.valueOf(current_user_id),
                    person_id
            });
            return count;
        }
    }

    public int deleteContacts(List<ContactPeople> contacts, int current_user_id) {
        synchronized (lock) {
            int count = 0;
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contact = contacts.get(i);
                count += deleteRows(personalContactTable, "current_user_id = ? and person_id = ?", new String[]{
                        String.valueOf(current_user_id),
                        String.valueOf(contact.getPerson_id())
                });
            }
            return count;
        }
    }

    public int countPendingMessages() {
        synchronized (lock) {
            // This deletes every message whose state is not 0 or whose seq is negative, and
            // returns the number of rows removed.
            return deleteRows(messageListTable, "state != ? or seq < 0", new String[]{
                    String.valueOf(0)
            });
        }
    }

    public int insertMessage(ConversationMessage message, int user_id, boolean needUpdate) {
        synchronized (lock) {
            int result = -1;
            ContentValues contentValues = new ContentValues();
            // A failed insert is logged and -1 is returned instead of throwing.
            fillMessageValues(user_id, message, contentValues);
            try {
                result = (int) insertRow(messageListTable, null, contentValues);
                MXLog.log("mxpush", "[DB] insert msg id {}", message.getMessage_id());
                MXLog.log("mxmessage", "[push]  insert success msg id {} ", message.getMessage_id());
            } catch (Exception e) {
                MXLog.log("mxpush", "[DB] insert msg fail  id is {}", message.getMessage_id());
                MXLog.log("mxmessage", "[push]  insert exception is {}", e);
                MXLog.e("mx_app_warning", e);
            }
            return result;
        }
    }


    public int updateMessageByLocalId(ConversationMessage message, int current_user_id) {
        // The current user is read before taking the lock. Without one, -1 is returned and nothing
        // is written.
        UserAccount mUserAccount = CacheManager.getInstance().getCurrentUser();
        if (null == mUserAccount) {
            return -1;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            // The values are filled with the cached account id, while the row is matched on the
            // current_user_id argument.
            fillMessageValues(mUserAccount.getAccount_id(), message, values);
            try {
                return updateRow(messageListTable, values, "local_id = ? and current_user_id = ?", new String[]{
                        message.getLocal_id(),
                        String.valueOf(current_user_id)
                });
            } catch (Exception e) {
            }

            // This is also reached when the update throws, so -1 stands for both failure cases.
            return -1;
        }
    }

    public int updateMessage(ConversationMessage message) {
        UserAccount mUserAccount = CacheManager.getInstance().getCurrentUser();
        if (null == mUserAccount) {
            return -1;
        }

        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Every column from fillMessageValues is rewritten, matched only on the row id.
            fillMessageValues(mUserAccount.getAccount_id(), message, values);

            try {
                return updateRow(messageListTable, values, "id = ?", new String[]{
                        String.valueOf(message.getId())
                });
            } catch (Exception e) {
            }

            return -1;
        }
    }

    /**
     * This matches every row with this message id, for any user.
     */
    public int updateMessageBody(int messageId, String updateMessage) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("body_text", updateMessage);
            return updateRow(messageListTable, values, "message_id = ?", new String[]{
                    String.valueOf(messageId)
            });

        }
    }


    public List<MXChatQuickApp> queryQuickApps(int current_user_id, int conversation_id) {
        List<MXChatQuickApp> quickApps = new ArrayList<MXChatQuickApp>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ?", new String[]{
                        String.valueOf(current_user_id),
                        String.valueOf(conversation_id)
                });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MXChatQuickApp app = new MXChatQuickApp();
                        fillQuickApp(cursor, app);
                        quickApps.add(app);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return quickApps;
        }
    }

    public List<ConversationMessage> searchTextMessages(int current_user_id, String keyword, int limit) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            // Secret-chat messages are excluded, counting a NULL flag as not secret. Results come
            // newest first and are capped at limit.
            Cursor cursor = queryDatabase("SELECT * FROM message_list where current_user_id = ? and message_type = ? and body_text like ? and message_type <> ? and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY local_sort_id DESC LIMIT ?", new String[]{
                    String.valueOf(current_user_id),
                    "text_message",
                    "%" + keyword + "%",
                    "revoked_message",
                    String.valueOf(limit)
            });
            while (cursor.moveToNext()) {
                ConversationMessage message = new ConversationMessage();
                readConversationMessage(message, cursor);
                messages.add(message);
            }
            cursor.close();
            return messages;
        }
    }

    public MXChatQuickApp queryQuickApp(int current_user_id, int conversation_id, int app_id) {
        synchronized (lock) {
            MXChatQuickApp quickApp = null;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and conversation_id = ? and id = ?", new String[]{
                        String.valueOf(current_user_id),
                        String.valueOf(conversation_id),
                        String.valueOf(app_id)
                });
                // Only the first matching row is used, and null is returned when there is none.
                if (cursor != null && cursor.moveToFirst()) {
                    quickApp = new MXChatQuickApp();
                    fillQuickApp(cursor, quickApp);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return quickApp;
        }
    }


    public List<MXChatQuickApp> queryQuickAppsById(int current_user_id, int app_id) {
        synchronized (lock) {
            List<MXChatQuickApp> quickApps = new ArrayList<MXChatQuickApp>();
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM chat_quick_plugin_list where current_user_id = ? and id = ?", new String[]{
                        String.valueOf(current_user_id),
                        String.valueOf(app_id)
                });
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        MXChatQuickApp app = new MXChatQuickApp();
                        fillQuickApp(cursor, app);
                        quickApps.add(app);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return quickApps;
        }
    }

    public String queryMailAvatarUrl(int current_user_id, String mailAddress, int networkId) {
        synchronized (lock) {
            // An empty or null address returns null without running a query.
            if (TextUtils.isEmpty(mailAddress)) {
                return null;
            }
            String avatarUrl = null;
            Cursor cursor = null;
            try {
                cursor = queryDatabase("SELECT * FROM mail_address_contact_avatar_table where current_user_id = ? and mail_address = ? and network_id = ?", new String[]{
                        String.valueOf(current_user_id),
                        mailAddress,
                        String.valueOf(networkId)
                });
                // When several rows match, the avatar comes from the first one.
                if (cursor != null && cursor.moveToFirst()) {
                    avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return avatarUrl;
        }
    }

    public List<ConversationMessage> queryConversationMessagesByType(int conversationId, int current_user_id, String type) {
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        synchronized (lock) {
            Cursor cursor = null;

            try {
                // This returns every message of the given type in the conversation, oldest first
                // by local sort id, with no limit.
                cursor = queryDatabase("SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and message_type = ? ORDER BY local_sort_id ASC", new String[]{
                        String.valueOf(conversationId),
                        String.valueOf(current_user_id),
                        type
                });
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


    public List<ConversationMessage> queryRecentMessages(int conversationId, int current_user_id, int limit) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;

            try {
                // The inner query takes the newest `limit` rows and the outer query puts them back
                // in ascending order. With sort ids 1 to 5 and limit 3, the inner query yields 5,
                // 4, 3 and the caller gets 3, 4, 5. The current user's own messages, soft-deleted
                // rows (status 4) and system messages are left out.
                cursor = queryDatabase("SELECT * FROM (SELECT * FROM message_list where conversation_id = ? and current_user_id = ? and sender_id != ? and status <> ? and message_type != ? ORDER BY local_sort_id DESC limit ?) ORDER BY local_sort_id ASC", new String[]{
                        String.valueOf(conversationId),
                        String.valueOf(current_user_id),
                        String.valueOf(current_user_id),
                        String.valueOf(4),
                        String.valueOf("system_message"),
                        String.valueOf(limit)
                });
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

    public List<ConversationMessage> queryMessagesByType(int current_user_id, String type) {
        synchronized (lock) {
            List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
            Cursor cursor = null;

            try {
                // This covers all of the user's conversations and includes soft-deleted rows.
                cursor = queryDatabase("SELECT * FROM message_list where current_user_id = ? and message_type = ? ORDER BY local_sort_id ASC, created_at ASC , local_sort_id ASC", new String[]{
                        String.valueOf(current_user_id),
                        type
                });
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

    public int insertMessageMarker(int current_user_id, int markMessageId) {
        int result = 0;
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("message_id", Integer.valueOf(markMessageId));
            values.put("current_user_id", Integer.valueOf(current_user_id));
            // The long row id from insertRow is narrowed to int by the compound assignment.
            result += insertRow("message_marker_list", null, values);
        }
        return result;
    }


    public int insertReadMarkers(int currentUserId, List<Integer> messageIds) {
        synchronized (lock) {
            // One ContentValues is reused for every id. This is safe because both keys are
            // overwritten on each pass.
            ContentValues values = new ContentValues();
            // The result is the row id of the last insert that succeeded. It stays -1 when the
            // list is empty or every insert fails.
            int result = -1;
            for (Integer messageId : messageIds) {
                values.put("message_id", Integer.valueOf(messageId));
                values.put("current_user_id", Integer.valueOf(currentUserId));
                try {
                    result = (int) insertRow("message_marker_list", null, values);
                    MXLog.log("mxpush", "[DB] inserted MarkReadMessage list message_id{}", messageId);
                } catch (Exception e) {
                    MXLog.log("mxpush", "[DB] inserted MarkReadMessage list fail message_id is {}", messageId);
                    MXLog.e("mx_app_warning", e);
                }
            }
            return result;
        }
    }


    public void ensureLastSortId(int currentUserId) {
        synchronized (lock) {
            // The lookup only runs while the cache is empty, so a value that is already cached is
            // never replaced here.
            if (TextUtils.isEmpty(SortIdCache.lastSortId)) {
                String ls = "";
                Cursor cursor = null;
                try {
                    cursor = queryDatabase("SELECT * FROM message_list where current_user_id = ? order by local_sort_id DESC limit 1", new String[]{
                            String.valueOf(currentUserId)
                    });
                    if (cursor != null && cursor.moveToFirst()) {
                        ls = cursor.getString(cursor.getColumnIndex("local_sort_id"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // This seeds the cache from the newest stored local_sort_id for the user. If the
                // user has no messages, or that column is empty, a value from the generator is
                // used instead.
                SortIdCache.lastSortId = TextUtils.isEmpty(ls) ? LocalSortIdGenerator.getInstance().generate(0) : ls;
            }
        }
    }

}
