package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.bean.MXChatGraphUserAuth;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiDescription;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.ConversationReplyMessage;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphBody;
import com.welbefen.kit.internal.im.bean.MXChatQuickApp;
import com.welbefen.kit.internal.mail.entity.MailContact;
import com.welbefen.kit.mail.bean.MailAddressAvatar;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.ResourceUtils;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 数据库
 */
public class ChatDatabase {

    private static Context context;
    private static ConversationDbAccess dbHelper;            // SQLite数据库帮助类
    private static ChatDatabase instance;
    private static SQLiteDatabase database;            // SQLite数据库

    /**
     * The shared database, opened again through the helper when it was closed underneath (the
     * helper closes it when the last ConversationDbAccess instance is closed).
     */
    private static SQLiteDatabase db() {
        if ((database == null || !database.isOpen()) && context != null) {
            if (dbHelper == null) {
                dbHelper = new ConversationDbAccess(context);
            }
            database = dbHelper.getDatabase(context);
        }
        return database;
    }
    private static final String conversationListTable = "conversation_list";
    private static final String messageListTable = "message_list";
    private static final String ocuInfoListTable = "ocu_info_list";
    private static final String personalContactListTable = "personal_contact_list";
    private static final String vipContactListTable = "vip_contact_list";
    private static final String mailContactListTable = "mail_contact_list";
    private static final String appStoreAppTable = "appstore_app_list";
    private static final String missingMessageTable = "missing_message";
    private static final String messageMarkerListTable = "message_marker_list";
    private static final String mailAddressContactAvatarTable = "mail_address_contact_avatar_table";
    private static final String emojiListTable = "emoji_list";
    private static final String emojiGroupListTable = "emoji_group_list";
    private static final String chatQuickPluginListTable = "chat_quick_plugin_list";
    private static final String chatGraphListTable = "chat_graph_list";
    private static final String cardMessageListTable = "card_message_list";
    private static final String missingCardMessageListTable = "missing_card_message_list";
    private static final String messageReplyListTable = "message_reply_list";
    private static final Object lock = new Object();
    private              boolean initialized         = false;

    private ChatDatabase() {}

    /**
     * Merges newObjects into userAuths by user id: each existing entry with the same id is dropped
     * and every new object is appended, so a new entry replaces its old one and moves to the end.
     * userAuths is changed in place and returned. If newObjects is null or empty, userAuths comes
     * back as is, possibly null. If userAuths is null or empty, the newObjects list itself is
     * returned.
     */
    private List<MXChatGraphUserAuth> mergeUserAuths(List<MXChatGraphUserAuth> userAuths, List<MXChatGraphUserAuth> newObjects) {
        if (newObjects != null && !newObjects.isEmpty()) {
            if (userAuths != null && !userAuths.isEmpty()) {
                List<MXChatGraphUserAuth> currentObjects = new ArrayList();
                for (MXChatGraphUserAuth object : newObjects) {
                    // Null entries are skipped for the lookup, but addAll below still appends
                    // them.
                    if (object == null) {
                        continue;
                    }
                    int targetPublicID = object.getUserId();
                    // 数据库中目前存的童鞋
                    MXChatGraphUserAuth currentObj = GraphMessageSender.getInstance().findUserAuth(targetPublicID, userAuths);
                    currentObjects.add(currentObj);
                }

                // removeAll matches by equals, so only entries that findUserAuth returned from
                // userAuths are removed.
                userAuths.removeAll(currentObjects);
                userAuths.addAll(newObjects);
                return userAuths;
            } else {
                return newObjects;
            }
        }
        return userAuths;
    }

    /**
     * 加载指定用户的会话（排除状态为2的），一次性读取，请注意数量，仅保留附件类别不为空的会话
     *
     * @param currentUserIds 逗号分隔的用户id
     * @return 会话列表
     */
    private List<Conversation> getConversationsByUserIds(String currentUserIds) {
        // The lock is static, so every instance shares it, and the cursor is read and closed while
        // it is held.
        synchronized (lock) {
            Cursor cursor = null;
            List<Conversation> result = new ArrayList<Conversation>();
            try {
                // currentUserIds is spliced into the SQL text rather than bound, so it must
                // already be a comma-separated id list such as "12,34". Only the state value 2 is
                // passed as an argument.
                cursor = this.queryDatabase("SELECT * FROM " + conversationListTable + " where state <> ? " + " and catalog_id is not null" + " and current_user_id in (" + currentUserIds + ") ", new String[]{String.valueOf(2)});
                // queryDatabase can return null, which gives an empty list rather than an error.
                if (cursor == null) {
                    return result;
                }
                while (cursor.moveToNext()) {
                    Conversation object = new Conversation();
                    readConversation(object, cursor);
                    // The attachment-catalog filter runs in Java after each full row has been
                    // read, so rows with an empty catalog are still loaded and then dropped.
                    if (!TextUtils.isEmpty(object.getLast_msg_att_catalog())) {
                        result.add(object);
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
     * Returns -1 when the database can't be written, which a caller can tell apart from 0 rows
     * updated.
     */
    private int updateRow(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return db().update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Does nothing when the database is unavailable, so the caller gets no signal that the
     * statement was skipped.
     */
    private void executeSql(String sql) {
        if (isDatabaseUnavailable()) {
            return;
        }
        db().execSQL(sql);
    }

    /**
     * This path has no availability check, so the database must already be open and writable when
     * it is called.
     */
    private void executeSqlWithArgs(String sql, Object[] args) {
        db().execSQL(sql, args);
    }

    /**
     * The -1 for an unavailable database is the same value replace returns on an insert error, so
     * callers can't tell the two apart.
     */
    private long replaceRow(String tableName, String nullColumnHack, ContentValues initialValues) {
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return db().replace(tableName, nullColumnHack, initialValues);
    }

    /**
     * Each id is updated separately, and only type 0 rows are matched, by oid. Ids with no
     * matching row change nothing.
     */
    private void markDefaultInstalledApps(List<String> default_installs) {
        for (String app_id : default_installs) {
            ContentValues values = new ContentValues();
            // A Boolean in ContentValues is stored as 1 or 0, which is why readAppInfo compares
            // is_default_install with 1.
            values.put("is_default_install", true);
            updateRow(appStoreAppTable, values, "oid=? and type=0", new String[]{app_id});
        }
    }

    /**
     * Reads the same two column sets that writeAppInfo writes. A type other than 0 uses the app
     * columns, type 0 uses bundled_install, depth and appsID.
     */
    private void readAppInfo(AppInfo info, Cursor cursor) {
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        info.setId(cursor.getInt(cursor.getColumnIndex("id")));
        info.setOid(cursor.getInt(cursor.getColumnIndex("oid")));
        info.setApp_id(cursor.getString(cursor.getColumnIndex("app_id")));
        info.setType(type);
        info.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        info.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        info.setName(cursor.getString(cursor.getColumnIndex("name")));
        info.setCurrent_user_id(cursor.getInt((cursor.getColumnIndex("current_user_id"))));
        info.setApp_order(cursor.getInt((cursor.getColumnIndex("app_order"))));
        info.setNetwork_id(cursor.getInt(cursor.getColumnIndex("network_id")));
        int default_install_temp = cursor.getInt(cursor.getColumnIndex("is_default_install"));
        info.setIs_default_install(default_install_temp == 1 ? true : false);
        int auth_enable = cursor.getInt(cursor.getColumnIndex("auth_enable"));
        info.setAuth_enable(auth_enable == 1 ? true : false);
        info.setCommonUse(cursor.getString(cursor.getColumnIndex("common_use")));
        if (type != 0) {
            info.setAndroid_launcher(cursor.getString(cursor.getColumnIndex("android_launcher")));
            info.setVersion(cursor.getString(cursor.getColumnIndex("version")));
            info.setVersion_code(cursor.getInt(cursor.getColumnIndex("version_code")));
            info.setUpgrade_info_url(cursor.getString(cursor.getColumnIndex("upgrade_info_url")));
            info.setPackage_name(cursor.getString(cursor.getColumnIndex("package_name")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setShow_in_flipper(cursor.getInt(cursor.getColumnIndex("show_in_flipper")));
            info.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
            info.setFlipper_avatar_url(cursor.getString(cursor.getColumnIndex("flipper_avatar_url")));
            int hidden_temp = cursor.getInt(cursor.getColumnIndex("hidden"));
            info.setHidden(hidden_temp == 1 ? true : false);
            String categories_temp = cursor.getString(cursor.getColumnIndex("categories"));
            List<String> categories = new ArrayList<String>();
            // An empty or NULL column leaves categories unset rather than an empty list. "3,7"
            // becomes ["3","7"], and split drops trailing empties, so "3,7," gives the same
            // result.
            if (!TextUtils.isEmpty(categories_temp)) {
                if (categories_temp.contains(",")) {
                    String[] category_ids_temp = categories_temp.split(",");
                    for (int i = 0; i < category_ids_temp.length; i++) {
                        categories.add(category_ids_temp[i]);
                    }
                } else {
                    categories.add(categories_temp);
                }
                info.setCategories(categories);
            }
            info.setMax_version_fingerprint(cursor.getString(cursor.getColumnIndex("max_version_fingerprint")));
            String max_version_size_temp = cursor.getString(cursor.getColumnIndex("max_version_size"));
            // The literal text "null" is treated as absent. Any other non-numeric text makes
            // parseLong throw, and that is not caught here.
            if (!TextUtils.isEmpty(max_version_size_temp) && !TextUtils.equals("null", max_version_size_temp)) {
                info.setMax_version_size(Long.parseLong(max_version_size_temp));
            }

            // Boolean.valueOf(null) gives false, not an exception. So the catch and its default of
            // true only apply when the read itself fails, for example when the cursor lacks the
            // column.
            try {
                String internet_enable = cursor.getString(cursor.getColumnIndex("internet_enable"));
                info.setInternet_enable(Boolean.valueOf(internet_enable));
            } catch (Exception e) {
                info.setInternet_enable(true);
                MXLog.e("mx_app_warning", e);
            }
            try {
                info.setIntranet_enable(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("intranet_enable"))));
            } catch (Exception e) {
                info.setIntranet_enable(true);
                MXLog.e("mx_app_warning", e);
            }
        } else {
            info.setBundled_install(cursor.getInt(cursor.getColumnIndex("bundled_install")) == 1 ? true : false);
            info.setDepth(cursor.getInt(cursor.getColumnIndex("depth")));
            // Same comma format as categories, written by writeAppInfo from getApps().
            String apps_temp = cursor.getString(cursor.getColumnIndex("appsID"));
            List<String> apps = new ArrayList<String>();
            if (!TextUtils.isEmpty(apps_temp)) {
                if (apps_temp.contains(",")) {
                    String[] apps_ids_temp = apps_temp.split(",");
                    for (int i = 0; i < apps_ids_temp.length; i++) {
                        apps.add(apps_ids_temp[i]);
                    }
                } else {
                    apps.add(apps_temp);
                }
                info.setApps(apps);
            }
        }
    }

    /**
     * Reports unavailable when the database file is gone, when no handle is open, or when the
     * handle is read-only. Every caller here writes, so a read-only handle counts as unusable.
     */
    private boolean isDatabaseUnavailable() {
        if (!KitCommonUtils.databaseExists("CONVERSATION_CIPHERED.db")) {
            return true;
        }

        if (db() == null) {
            return true;
        }
        if (db().isReadOnly()) {
            return true;
        }
        return false;
    }

    private void readCardMessageBody(CardMessageBody object, Cursor cursor) {
        // Without a current user or its identity map, object is returned untouched and every field
        // keeps its default.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            return;
        } else {
            if (userAccount.getIdentityMap() == null)
                return;
        }
        object.setId(cursor.getInt(cursor.getColumnIndex("id")));
        object.setCard_id(cursor.getString(cursor.getColumnIndex("card_id")));
        object.setClientId(cursor.getString(cursor.getColumnIndex("client_id")));
        object.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        object.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        object.setAppUrl(cursor.getString(cursor.getColumnIndex("app_url")));
        object.setCard_type(cursor.getString(cursor.getColumnIndex("card_type")));
        object.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        object.setCallback_url(cursor.getString(cursor.getColumnIndex("callback_url")));
        object.setAccount_user_id(cursor.getInt(cursor.getColumnIndex("account_user_id")));
        object.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        object.setClicked_button_id(cursor.getString(cursor.getColumnIndex("clicked_button_id")));
        object.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
        // 直接存储了json
        object.setContentJson(cursor.getString(cursor.getColumnIndex("content")));
        object.setButtonJson(cursor.getString(cursor.getColumnIndex("button")));
    }

    private void readOcuOwner(ConversationOCUOwner owner, Cursor cursor) {

        owner.setId(cursor.getInt(cursor.getColumnIndex("id")));
        owner.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        owner.setPublic_person_id(cursor.getInt(cursor.getColumnIndex("public_person_id")));
        owner.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
        owner.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        owner.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        owner.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
        owner.setOcuID(cursor.getString(cursor.getColumnIndex("ocu_json")));
        owner.setDisplayOrder(cursor.getString(cursor.getColumnIndex("display_order")));
        owner.setOcuType(cursor.getString(cursor.getColumnIndex("ocu_type")));

        // Stored as the text "true" or "false" by fillOcuOwnerValues. NULL or any other text reads
        // as false.
        owner.setFollowed_by_current(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("followed_by_current"))));
    }

    /**
     * Flattens appInfo into values. For a default-installed app of type other than 0, each
     * category id is added to default_install_ids once, so that list must be non-null then.
     * markDefaultInstalledApps takes such a list and flags type 0 rows by oid. is_default_install
     * is not written for type 0 rows, which are flagged only that way.
     */
    private void writeAppInfo(AppInfo appInfo, ContentValues values, List<String> default_install_ids) {
        values.put("oid", appInfo.getOid());
        values.put("app_id", appInfo.getApp_id());
        values.put("name", appInfo.getName());
        values.put("network_id", appInfo.getNetwork_id());
        values.put("type", appInfo.getType());
        values.put("description", appInfo.getDescription());
        values.put("avatar_url", appInfo.getAvatar_url());
        values.put("current_user_id", appInfo.getCurrent_user_id());
        values.put("app_order", appInfo.getApp_order());
        values.put("auth_enable", appInfo.isAuth_enable());
        values.put("common_use", appInfo.getCommonUse());
        if (appInfo.getType() != 0) {
            values.put("is_default_install", appInfo.isIs_default_install());
            values.put("android_launcher", appInfo.getAndroid_launcher());
            values.put("package_name", appInfo.getPackage_name());
            values.put("upgrade_info_url", appInfo.getUpgrade_info_url());
            values.put("url", appInfo.getUrl());
            values.put("version", appInfo.getVersion());
            values.put("version_code", appInfo.getVersion_code());
            values.put("show_in_flipper", appInfo.getShow_in_flipper());
            values.put("version", appInfo.getVersion());
            values.put("version_code", appInfo.getVersion_code());
            values.put("flipper_avatar_url", appInfo.getFlipper_avatar_url());
            values.put("max_version_fingerprint", appInfo.getMax_version_fingerprint());
            values.put("max_version_size", appInfo.getMax_version_size());
            values.put("hidden", appInfo.isHidden());
            if (appInfo.getCategories() != null) {
                // Joined with commas to match the split in readAppInfo: ["3","7"] becomes "3,7".
                // An id that itself contains a comma would come back as two ids.
                StringBuilder categories_temp_string = new StringBuilder();
                for (int i = 0; i < appInfo.getCategories().size(); i++) {
                    String category_temp = appInfo.getCategories().get(i);
                    if (appInfo.isIs_default_install()) {
                        if (!default_install_ids.contains(category_temp)) {
                            default_install_ids.add(category_temp);
                        }
                    }
                    if (i == 0) {
                        categories_temp_string.append(category_temp);
                    } else {
                        categories_temp_string.append(",");
                        categories_temp_string.append(category_temp);
                    }
                }
                String categories_target = categories_temp_string.toString();
                values.put("categories", categories_target);
            }
            // These two are stored as text, which readAppInfo reads back through Boolean.valueOf.
            values.put("intranet_enable", String.valueOf(appInfo.isIntranet_enable()));
            values.put("internet_enable", String.valueOf(appInfo.isInternet_enable()));
        } else {
            values.put("bundled_install", appInfo.isBundled_install());
            values.put("depth", appInfo.getDepth());
            if (appInfo.getApps() != null) {
                StringBuilder apps_temp_string = new StringBuilder();
                for (int i = 0; i < appInfo.getApps().size(); i++) {
                    if (i == 0) {
                        apps_temp_string.append(appInfo.getApps().get(i));
                    } else {
                        apps_temp_string.append(",");
                        apps_temp_string.append(appInfo.getApps().get(i));

                    }
                }
                String apps_target = apps_temp_string.toString();
                values.put("appsID", apps_target);
            }
        }
    }


    private void writeCardMessageBody(CardMessageBody object, ContentValues values) {
        values.put("id", object.getId());
        values.put("card_id", object.getCard_id());
        values.put("client_id", object.getClientId());
        values.put("title", object.getTitle());
        values.put("url", object.getUrl());
        values.put("app_url", object.getAppUrl());
        values.put("card_type", object.getCard_type());
        values.put("callback_url", object.getCallback_url());
        values.put("version", object.getVersion());
        values.put("account_user_id", object.getAccount_user_id());
        values.put("status", object.getStatus());
        values.put("clicked_button_id", object.getClicked_button_id());
        values.put("seq", object.getSeq());
        values.put("content", object.getContentJson());
        values.put("button", object.getButtonJson());
    }

    // 将数据库中包含的字段转换到bean中
    private void readConversation(Conversation conversation, Cursor cursor) {
        conversation.setId(cursor.getInt(cursor.getColumnIndex("id")));
        conversation.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        conversation.setConversation_name(cursor.getString(cursor.getColumnIndex("conversation_name")));
        conversation.setCreator_id(cursor.getInt(cursor.getColumnIndex("creator_id")));
        conversation.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
        conversation.setFeed_id(cursor.getInt(cursor.getColumnIndex("feed_id")));
        conversation.setInterlocutor_user_ids(cursor.getString(cursor.getColumnIndex("interlocutor_user_ids")));
        conversation.setLast_msg_id(cursor.getInt(cursor.getColumnIndex("last_msg_id")));
        conversation.setLast_msg_system(cursor.getString(cursor.getColumnIndex("last_msg_system")));
        conversation.setLast_msg_sender_id(cursor.getInt(cursor.getColumnIndex("last_msg_sender_id")));
        conversation.setLast_msg_type(cursor.getString(cursor.getColumnIndex("last_msg_type")));
        conversation.setLast_msg_text(cursor.getString(cursor.getColumnIndex("last_msg_text")));
        conversation.setLast_msg_att_id(cursor.getInt(cursor.getColumnIndex("last_msg_att_id")));
        conversation.setLast_msg_att_catalog(cursor.getString(cursor.getColumnIndex("last_msg_att_catalog")));
        conversation.setLast_msg_att_title(cursor.getString(cursor.getColumnIndex("last_msg_att_title")));
        conversation.setLast_msg_article_title(cursor.getString(cursor.getColumnIndex("last_msg_article_title")));
        conversation.setOcu_id(cursor.getInt(cursor.getColumnIndex("ocu_id")));
        conversation.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
        conversation.setMsg_count(cursor.getInt(cursor.getColumnIndex("msg_count")));
        // 数据库中存储的是数字值
        conversation.setUnread_messages_count(cursor.getInt(cursor.getColumnIndex("unread_msg_count")));
        conversation.setMulti_user(cursor.getString(cursor.getColumnIndex("multi_user")));
        conversation.setType(cursor.getString(cursor.getColumnIndex("type")));
        conversation.setWeb_url(cursor.getString(cursor.getColumnIndex("web_url")));
        conversation.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));

        conversation.setTop_at(cursor.getString(cursor.getColumnIndex("top_at")));
        conversation.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
        conversation.setDraft(cursor.getString(cursor.getColumnIndex("is_draft")));
        conversation.setGraph_id(cursor.getString(cursor.getColumnIndex("graph_id")));


        conversation.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
        // Called only after setGraph_json, so it sees this row's graph_json.
        conversation.convertGraphInfo();

        conversation.setLast_msg_state(cursor.getInt(cursor.getColumnIndex("last_msg_state")));
        String temp = cursor.getString(cursor.getColumnIndex("is_notify"));
        // A NULL or empty is_notify is read as "true".
        if (temp == null || "".equals(temp)) {
            temp = "true";
        }
        conversation.setNotify(temp);
        conversation.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));

        conversation.setState(cursor.getInt(cursor.getColumnIndex("state")));
        conversation.setInvite_confirm(cursor.getString(cursor.getColumnIndex("invite_confirm")));
        conversation.setOnly_admin_change_name(cursor.getString(cursor.getColumnIndex("only_admin_change_name")));
        conversation.setDraftText(cursor.getString(cursor.getColumnIndex("draft_text")));
        conversation.setCategory_id(cursor.getString(cursor.getColumnIndex("catalog_id")));
        conversation.setInterlocutor_user_name(cursor.getString(cursor.getColumnIndex("interlocutor_user_names")));
        conversation.setVip_ids(cursor.getString(cursor.getColumnIndex("vip_user_ids")));
        temp = cursor.getString(cursor.getColumnIndex("message_order"));
        // A NULL or empty message_order defaults to "asc".
        if (temp == null || "".equals(temp)) {
            temp = "asc";
        }
        conversation.setMessage_order(temp);
        conversation.setCustom_key(cursor.getString(cursor.getColumnIndex("custom_key")));

        // EXT_1, EXT_2 and EXT_5 hold booleans as text. NULL or any value other than "true" reads
        // as false.
        conversation.setSomeoneAtMe(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_1"))));
        conversation.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        conversation.setForbid_exit(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_2"))));

        conversation.setLast_msg_row_id(cursor.getInt(cursor.getColumnIndex("last_msg_row_id")));
        conversation.setLast_msg_row_local_sort_id(cursor.getString(cursor.getColumnIndex("last_msg_row_local_sort_id")));
        conversation.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));

        conversation.setFixed(cursor.getString(cursor.getColumnIndex("fixed")));
        conversation.setUnreadVipMsg(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("EXT_5"))));

        conversation.setLast_msg_seq(cursor.getInt(cursor.getColumnIndex("last_msg_seq")));
        conversation.setDelete_type(cursor.getString(cursor.getColumnIndex("delete_type")));

        conversation.setConv_scene_configJSON(cursor.getString(cursor.getColumnIndex("conv_scene_config")));
        conversation.setConversation_openid(cursor.getString(cursor.getColumnIndex("conversation_open_id")));

        conversation.setLast_read_message_id(cursor.getInt(cursor.getColumnIndex("last_read_message_id")));

        conversation.setNoticeJson(cursor.getString(cursor.getColumnIndex("notice_json")));

        conversation.setNoticeUnRead(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notice_un_read"))));

        conversation.setAdmin_user_ids(cursor.getString(cursor.getColumnIndex("admin_user_ids")));

        conversation.setOrnament_url(cursor.getString(cursor.getColumnIndex("EXT_3")));
        conversation.setConv_departmentJSON(cursor.getString(cursor.getColumnIndex("conv_department")));
        conversation.setDept_guest_user_ids(cursor.getString(cursor.getColumnIndex("dept_guest_user_ids")));

        String temp_is_dept_conv = cursor.getString(cursor.getColumnIndex("is_dept_conv"));
        // Empty reads as false, the same result parseBoolean would give. parseBoolean never
        // throws, so the catch is never reached.
        if (TextUtils.isEmpty(temp_is_dept_conv)) {
            conversation.setIs_dept_conv(false);
        } else {
            try {
                conversation.setIs_dept_conv(Boolean.parseBoolean(temp_is_dept_conv));
            } catch (Exception e) {
            }
        }

        conversation.setProhibitedUserIds(cursor.getString(cursor.getColumnIndex("prohibited_user_ids")));

        String temp_prohibited = cursor.getString(cursor.getColumnIndex("prohibited"));
        if (TextUtils.isEmpty(temp_prohibited)) {
            conversation.setProhibited(false);
        } else {
            try {
                conversation.setProhibited(Boolean.parseBoolean(temp_prohibited));
            } catch (Exception e) {
            }
        }

    }

    /**
     * Counterpart of readOcuOwner, but it writes no id column.
     */
    private void fillOcuOwnerValues(ConversationOCUOwner owner, ContentValues values) {
        values.put("current_user_id", owner.getCurrent_user_id());
        values.put("public_person_id", owner.getPublic_person_id());
        values.put("person_name", owner.getPerson_name());
        values.put("role_code", owner.getRole_code());
        values.put("avatar_url", owner.getAvatar_urlForDB());
        values.put("signature", owner.getSignature());
        values.put("ocu_json", owner.getOcuID());
        values.put("display_order", owner.getDisplayOrder());
        values.put("ocu_type", owner.getOcuType());

        // Written as text so readOcuOwner can parse it with Boolean.parseBoolean.
        values.put("followed_by_current", String.valueOf(owner.isFollowed_by_current()));
    }

    /*
     * Maps chat, emoji, mail-contact and contact beans to ContentValues and back from cursors, over
     * one shared SQLCipher database opened on the first getInstance call.
     */
	private static final String chatGraphTable = "chat_graph_list";

	/**
	 * Every column read below must be in the cursor's projection. getColumnIndex returns -1 for a
	 * missing column, and reading index -1 fails.
	 */
	private void readEmojiGroup(EmojiGroup emogroup, Cursor cursor) {
		emogroup.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		emogroup.setName(cursor.getString(cursor.getColumnIndex("name")));
		emogroup.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		emogroup.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		emogroup.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
		emogroup.setType(cursor.getInt(cursor.getColumnIndex("type")));
		emogroup.setPath(cursor.getString(cursor.getColumnIndex("path")));
		emogroup.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		emogroup.setSurface(cursor.getString(cursor.getColumnIndex("surface")));
		emogroup.setAdvertisement(cursor.getString(cursor.getColumnIndex("advertisement")));
		emogroup.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
		emogroup.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		emogroup.setLastChildIndex(cursor.getInt(cursor.getColumnIndex("last_child_index")));
		int isLast = cursor.getInt(cursor.getColumnIndex("is_last_group"));
		// Any value other than 1, including 0 or a null column read as 0, gives false.
		if(isLast==1)
			emogroup.setLastGroup(true);
		else
			emogroup.setLastGroup(false);
	
	}

	/**
	 * Writes every conversation column except graph_id, graph_json and catalog_id, which are added
	 * only when they have content.
	 */
	private void fillConversationValues(Conversation conversation, ContentValues values) {

		values.put("conversation_id", conversation.getConversation_id());
		values.put("conversation_name", conversation.getConversation_name());
		values.put("creator_id", conversation.getCreator_id());
		values.put("current_user_id", conversation.getCurrent_user_id());
		values.put("feed_id", conversation.getFeed_id());
		values.put("interlocutor_user_ids", conversation.getInterlocutor_user_ids());
		values.put("last_msg_id", conversation.getLast_msg_id());
		values.put("last_msg_system", conversation.getLast_msg_system());
		values.put("last_msg_sender_id", conversation.getLast_msg_sender_id());
		values.put("last_msg_type", conversation.getLast_msg_type());
		values.put("last_msg_text", conversation.getLast_msg_text());
		values.put("last_msg_att_id", conversation.getLast_msg_att_id());
		values.put("last_msg_att_catalog", conversation.getLast_msg_att_catalog());
		values.put("last_msg_att_title", conversation.getLast_msg_att_title());
		values.put("last_msg_article_title", conversation.getLast_msg_article_title());
		values.put("ocu_id", conversation.getOcu_id());
		values.put("update_at", conversation.getUpdate_at());
		values.put("msg_count", conversation.getMsg_count());
		values.put("unread_msg_count", conversation.getUnread_messages_count());
		values.put("multi_user", conversation.getMulti_user());
		values.put("type", conversation.getType());
		values.put("web_url", conversation.getWeb_url());
		values.put("api_url", conversation.getApi_url());
		values.put("top_at", conversation.getTop_at());
		values.put("display_order", conversation.getDisplay_order());
		values.put("is_secret_chat", conversation.getIs_secret_chat());
		values.put("is_draft", conversation.getDraft());
		// graph_id, graph_json and catalog_id are put only when non-empty. An update with an empty
		// value therefore leaves the stored column as it was instead of clearing it.
		if(conversation.getGraph_id()!=null&&!"".equals(conversation.getGraph_id()))
			values.put("graph_id", conversation.getGraph_id());
		if(conversation.getGraph_json()!=null&&!"".equals(conversation.getGraph_json()))
			values.put("graph_json", conversation.getGraph_json());
		values.put("last_msg_state", conversation.getLast_msg_state());
		values.put("is_notify", conversation.getNotify());
		values.put("avatar_url", conversation.getAvatar_url());
		values.put("state", conversation.getState());
		values.put("invite_confirm", conversation.getInvite_confirm());
		values.put("only_admin_change_name",conversation.getOnly_admin_change_name());
		values.put("draft_text",conversation.getDraftText());
		if(conversation.getCategory_id()!=null&&!"".equals(conversation.getCategory_id()))
			values.put("catalog_id", conversation.getCategory_id());
		values.put("interlocutor_user_names", conversation.getInterlocutor_user_name());
		values.put("vip_user_ids",conversation.getVip_ids());
		values.put("message_order",conversation.getMessage_order());
		values.put("custom_key",conversation.getCustom_key());
		// Booleans in the EXT and flag columns are stored as the text "true" or "false", via
		// String.valueOf.
		values.put("EXT_1", String.valueOf(conversation.isSomeoneAtMe()));
		values.put("version",conversation.getVersion());
		values.put("EXT_2",String.valueOf(conversation.isForbid_exit()));
		values.put("fixed",conversation.getFixed());
		values.put("EXT_5",String.valueOf(conversation.isUnreadVipMsg()));
		values.put("last_msg_seq",conversation.getLast_msg_seq());
		values.put("delete_type",conversation.getDelete_type());
		values.put("conv_scene_config",conversation.getConv_scene_configJSON());
		values.put("conversation_open_id",conversation.getConversation_openid());
		values.put("last_read_message_id",conversation.getLast_read_message_id());
		values.put("notice_json",conversation.getNoticeJson());
		values.put("notice_un_read",String.valueOf(conversation.isNoticeUnRead()));
		values.put("admin_user_ids", conversation.getAdmin_user_ids());
		values.put("EXT_3", conversation.getOrnament_url());
		values.put("conv_department", conversation.getConv_departmentJSON());
		values.put("dept_guest_user_ids", conversation.getDept_guest_user_ids());
		values.put("is_dept_conv", String.valueOf(conversation.isIs_dept_conv()));
		values.put("prohibited", String.valueOf(conversation.isProhibited()));
		values.put("prohibited_user_ids", conversation.getProhibitedUserIds());
	}

	
	/**
	 * Rebuilds the description from the two language columns into a new EmojiDescription. The
	 * other fields are copied straight across.
	 */
	private void readEmoji(Emoji emoji, Cursor cursor) {
		emoji.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		emoji.setName(cursor.getString(cursor.getColumnIndex("name")));
		EmojiDescription description = new EmojiDescription();
		description.setCn(cursor.getString(cursor.getColumnIndex("description_cn")));
		description.setEn(cursor.getString(cursor.getColumnIndex("description_en")));
		emoji.setDescription(description);
		emoji.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		emoji.setSha1(cursor.getString(cursor.getColumnIndex("sha1")));
		emoji.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
		emoji.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
		emoji.setPath(cursor.getString(cursor.getColumnIndex("path")));
		emoji.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
		emoji.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updated_at")));
		emoji.setPackUuid(cursor.getString(cursor.getColumnIndex("pack_uuid")));
		emoji.setKey(cursor.getString(cursor.getColumnIndex("key")));
		emoji.setReplaceKey(cursor.getString(cursor.getColumnIndex("replaceKey")));
		String lastUseTime = cursor.getString(cursor.getColumnIndex("last_use_time"));
		try {
			emoji.setLastUseTime(Long.parseLong(lastUseTime));
		} catch (NumberFormatException e) {
			emoji.setLastUseTime(-1L);
		}
	}
	
	private void fillEmojiGroupValues(EmojiGroup emogroup, ContentValues values, int accountId) {

		// account_id comes from the parameter, not from the bean, so the same group can be stored
		// under each account.
		values.put("account_id", accountId);
		values.put("uuid", emogroup.getUuid());
		values.put("name", emogroup.getName());
		values.put("description", emogroup.getDescription());
		values.put("size", emogroup.getSize());
		values.put("sha1", emogroup.getSha1());
		values.put("type", emogroup.getType());
		values.put("path", emogroup.getPath());
		values.put("thumbnail", emogroup.getThumbnail());
		values.put("surface", emogroup.getSurface());
		values.put("advertisement", emogroup.getAdvertisement());
		values.put("updated_at", emogroup.getUpdatedAt());
		values.put("count", emogroup.getCount());
		values.put("last_child_index", emogroup.getLastChildIndex());
		// Stored as the integer 1 or 0, which readEmojiGroup maps back with a test for exactly 1.
		int isLast = emogroup.isLastGroup() ? 1 : 0;
		values.put("is_last_group", isLast);
	}
	
	private void fillEmojiValues(Emoji emoji, ContentValues values,int accountId) {
		// account_id comes from the parameter, not from the emoji. getDescription() must be
		// non-null here, because both of its parts are read.
		values.put("account_id", accountId);
		values.put("uuid", emoji.getUuid());
		values.put("name", emoji.getName());
		values.put("description_cn", emoji.getDescription().getCn());
		values.put("description_en", emoji.getDescription().getEn());
		values.put("size", emoji.getSize());
		values.put("sha1", emoji.getSha1());
		values.put("height", emoji.getHeight());
		values.put("width", emoji.getWidth());
		values.put("path", emoji.getPath());
		values.put("thumbnail", emoji.getThumbnail());
		values.put("updated_at", emoji.getUpdatedAt());
		values.put("pack_uuid", emoji.getPackUuid());
		values.put("key", emoji.getKey());
		values.put("replaceKey", emoji.getReplaceKey());
		values.put("last_use_time", emoji.getLastUseTime());
	}
	

	/**
	 * Stores the application context so no Activity is kept alive. Only the first call builds the
	 * helper and opens the database; later calls just replace the stored context and return the
	 * same instance.
	 */
	public static ChatDatabase getInstance(Context context){
		ChatDatabase.context = context.getApplicationContext();
		if(instance == null){
			synchronized (lock) {
				if(instance == null){
					instance = new ChatDatabase();
					dbHelper = new ConversationDbAccess(ChatDatabase.context);
					database = dbHelper.getDatabase(ChatDatabase.context);
					try{  
		                instance.executeSql("PRAGMA synchronous = OFF");  
		            }  
		            catch(Exception e){  
		            	 MXLog.log("mxpush","[DBStoreHelper]DBStoreHelper instance error!");
		                 MXLog.e("DBStoreHelper", e);
		            }  
				}
			}
		}
		return instance;
	}

	private void fillMailContactValues(MailContact contact, ContentValues values) {
		values.put("name", contact.getName());
		values.put("address", contact.getEmail());
		values.put("user_id", contact.getUser_id());
		values.put("user_avatar", contact.getUser_avatar());
		values.put("type", contact.getType());
		values.put("update_at", contact.getUpdate_at());
		values.put("current_user_id", contact.getCurrent_user_id());
	}
	
	/**
	 * Also updates ChatMessageHelper's last sort id, and creates a sort id through LocalSortIdGenerator
	 * when the message has none.
	 */
	private void fillMessageValues(int accountId, ConversationMessage message, ContentValues values) {
		values.put("message_id", message.getMessage_id());
		values.put("conversation_id", message.getConversation_id());
		values.put("current_user_id", message.getCurrent_user_id());
		values.put("sender_id", message.getSender_id());
		values.put("type", message.getType());
		String created_at_value = message.getCreated_at();
		// A non-numeric created_at is converted with DateUtils.parseIso8601 and stored as a
		// decimal string. A value that is all digits, or null, is stored unchanged. An empty
		// string also goes through unchanged, because isDigitsOnly("") is true.
		if(created_at_value != null && !TextUtils.isDigitsOnly(created_at_value)){
			values.put("created_at", Long.toString(DateUtils.parseIso8601(created_at_value)));
		}else{
			values.put("created_at", created_at_value);
		}
		values.put("message_type", message.getMessage_type());
		values.put("body_text", message.getBody_text());
		values.put("article_count", message.getArticle_count());
		values.put("articles_json", message.getArticles_json());
		values.put("content_type", message.getContent_type());
		values.put("file_id", message.getFile_id());
		values.put("icon", message.getIcon());
		values.put("name", message.getName());
		values.put("size", message.getSize());
		values.put("duration", message.getDuration());
		values.put("new_flag", message.getNew_flag());
		values.put("download_url", message.getDownload_url());
		values.put("open_preview_url", message.getOpen_preview_url());
		values.put("preview", message.getPreview());
		values.put("preview_url", message.getPreview_url());
		values.put("thumbnail_url", message.getThumbnail_url());
		values.put("system", message.getSystem());
		// The send state is stored as text; readConversationMessage parses it back with
		// Integer.parseInt.
		values.put("state", String.valueOf(message.getMessageSendState()));
		String localJson = message.getLocalAttach_json();
		values.put("local_attach", localJson);
		values.put("graph_json", message.getGraph_json());
		values.put("file_upload_start_index", message.getFile_upload_start_index());
		values.put("original_image", String.valueOf(message.isOriginal_image()));
		values.put("owa_url",message.getOwa_url());
		values.put("seq",message.getSeq());
		values.put("account_id", accountId);
		// The status column is written only when version is 0. For any other version, these values
		// leave status out, so the write does not set it.
		if(message.getVersion()==0)
			values.put("status", message.getStatus());
		values.put("unread", String.valueOf(message.isUnread()));
		values.put("mark_read_time", message.getMarkReadTime());
		values.put("is_secret_chat", message.getIs_secret_chat());
		values.put("local_id",message.getLocal_id());
		// EXT_2 and EXT_3 are put only when non-null, so a null local path does not overwrite a
		// stored one.
		if(message.getLocalThumbnail() != null){
			values.put("EXT_2", message.getLocalThumbnail());
		}
		if(message.getLocalOriginal() != null){
			values.put("EXT_3", message.getLocalOriginal());
		}
		values.put("EXT_5", message.getResolution());
		// emoji_uuid is put only when non-empty.
		if(!TextUtils.isEmpty(message.getEmojiUuid())){
			values.put("emoji_uuid", message.getEmojiUuid());
		}
		values.put("EXT_4", String.valueOf(message.isGroupMessageAllRead()));
		values.put("created_time", message.getCreated_time());
		values.put("at_user_ids",message.getAt_user_ids());
		values.put("message_info",message.getMessage_info());
		values.put("version",message.getVersion());
		values.put("someone_at_me", String.valueOf(message.isSomeoneAtMe()));
		values.put("original_file_id",message.getOriginal_file_id());
		values.put("message_graph_json", message.getGraphMessageJson());
		values.put("reply_to_msg_json",message.getReplyToMsgJson());
		values.put("reply_to_msg_id",message.getReplyToMsgId());
		// Without a stored sort id, one is generated from the message id
		if(TextUtils.isEmpty(message.getLocalSortId())){
			String sortId = LocalSortIdGenerator.getInstance().createSortId(message.getMessage_id());
			values.put("local_sort_id",sortId);
			// Both branches record the sort id as the latest one. Filling the values therefore has
			// a side effect even if the row is never written.
			ChatMessageHelper.updateLastSortId(sortId);
		}else{
			values.put("local_sort_id",message.getLocalSortId());
			ChatMessageHelper.updateLastSortId(message.getLocalSortId());
		}
	}
	
	/**
	 * Reads address into email, mirroring fillMailContactValues, which writes email into address.
	 */
	private void readMailContact(MailContact contact, Cursor cursor) {
		contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
		contact.setName(cursor.getString(cursor.getColumnIndex("name")));
		contact.setEmail(cursor.getString(cursor.getColumnIndex("address")));
		contact.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));
		contact.setType(cursor.getString(cursor.getColumnIndex("type")));
		contact.setUpdate_at(cursor.getString(cursor.getColumnIndex("update_at")));
		contact.setCurrent_user_id(cursor.getInt(cursor.getColumnIndex("current_user_id")));
	}
	
	private void fillContactPeopleValues(ContactPeople people, ContentValues values,int currentUserId) {
		// current_user_id comes from the caller, not from the ContactPeople object.
		values.put("current_user_id", currentUserId);
		values.put("person_id", people.getPerson_id());
		values.put("person_name", people.getPerson_name());
		values.put("mobile_number", people.getMobile_number());
		values.put("preferred_mobile", people.getPreferred_mobile());
		values.put("pinyin", people.getPinyin());
		values.put("short_pinyin", people.getShort_pinyin());
		values.put("role_code", people.getRole_code());
		values.put("avatar_url", people.getAvatar_urlForDB());
		values.put("department_name", people.getDept_name());
		values.put("email", people.getEmail());
		values.put("work_number", people.getWork_number());
		values.put("call_phones", people.getCall_phones());
		values.put("login_name",people.getLogin_name());
		values.put("email_exts",people.getEmail_exts());
		values.put("permission",people.getPermission());
		values.put("dept_code",people.getDept_code());
		values.put("dept_id",people.getDept_id());
		values.put("EXT_1",people.getTitle());
	}

	/**
	 * Needs the cursor to include every column named below, including EXT_4, EXT_5 and EXT_6. The
	 * network id depends on AccountManager's current user at read time, not on anything stored in
	 * the row.
	 */
	private void readConversationMessage(ConversationMessage message, Cursor cursor) {
		message.setId(cursor.getInt(cursor.getColumnIndex("id")));
		message.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
		message.setConversation_id(cursor.getInt(cursor.getColumnIndex("conversation_id")));
		int current_user_id = cursor.getInt(cursor.getColumnIndex("current_user_id"));
		message.setCurrent_user_id(current_user_id);
		// The network id comes from the current account's identity with the same user id
		UserAccount user = CacheManager.getInstance().getCurrentUser();
		if(user!=null&&user.getIdentityMap()!=null){
			for(Map.Entry<String, UserIdentity> entry : user.getIdentityMap().entrySet()){
				UserIdentity userIdentity = entry.getValue();
				// There is no break, so if several identities share this id, the last one in map
				// iteration order wins. If no current user or no match is found, the network id is
				// left unset.
				if(userIdentity!=null&&userIdentity.getId()==current_user_id){
					message.setNetwork_id(userIdentity.getNetwork_id());
				}
			}
		}
		message.setSender_id(cursor.getInt(cursor.getColumnIndex("sender_id")));
		message.setType(cursor.getString(cursor.getColumnIndex("type")));
		String created_at_value = cursor.getString(cursor.getColumnIndex("created_at"));
		// The read path applies the same conversion, so callers receive the digit form even when a
		// row holds a non-numeric created_at.
		if(created_at_value != null && !TextUtils.isDigitsOnly(created_at_value)){
			message.setCreated_at(Long.toString(DateUtils.parseIso8601(created_at_value)));
		}else{
			message.setCreated_at(created_at_value);
		}
		message.setMessage_type(cursor.getString(cursor.getColumnIndex("message_type")));
		message.setBody_text(cursor.getString(cursor.getColumnIndex("body_text")));
		message.setArticle_count(cursor.getInt(cursor.getColumnIndex("article_count")));
		message.setArticles_json(cursor.getString(cursor.getColumnIndex("articles_json")));
		message.setContent_type(cursor.getString(cursor.getColumnIndex("content_type")));
		message.setFile_id(cursor.getInt(cursor.getColumnIndex("file_id")));
		message.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		message.setName(cursor.getString(cursor.getColumnIndex("name")));
		message.setSize(cursor.getInt(cursor.getColumnIndex("size")));
		message.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		message.setNew_flag(cursor.getString(cursor.getColumnIndex("new_flag")));
		message.setDownload_url(cursor.getString(cursor.getColumnIndex("download_url")));
		message.setOpen_preview_url(cursor.getString(cursor.getColumnIndex("open_preview_url")));
		message.setPreview(cursor.getString(cursor.getColumnIndex("preview")));
		message.setPreview_url(cursor.getString(cursor.getColumnIndex("preview_url")));
		message.setThumbnail_url(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
		message.setSystem(cursor.getString(cursor.getColumnIndex("system")));
		String state = cursor.getString(cursor.getColumnIndex("state"));
		// An empty string and the literal text "null" are treated the same as a missing value. For
		// example, "3" sets send state 3, while "x" is caught and ignored.
		if(state!=null&&!"".equals(state)&&!"null".equals(state)){
			try{
				int send_state = Integer.parseInt(state);
				message.setMessageSendState(send_state);
			}catch(NumberFormatException e){
				// an unparsable state keeps the default send state
			}
		}
		String json = cursor.getString(cursor.getColumnIndex("local_attach"));
		message.setLocalAttach_json(json);
		// These conversions run only after articles_json and local_attach have been copied into
		// the message. Keep them after those setters.
		message.convertArticleList();
		message.convertUploadFiles();
		message.setGraph_json(cursor.getString(cursor.getColumnIndex("graph_json")));
		message.setFile_upload_start_index(cursor.getLong(cursor.getColumnIndex("file_upload_start_index")));
		String isOriginalImage = cursor.getString(cursor.getColumnIndex("original_image"));
		if(!TextUtils.isEmpty(isOriginalImage)&&isOriginalImage.equals("true"))
			message.setOriginal_image(true);
		else
			message.setOriginal_image(false);
		// These run after graph_json has been set on the message.
		message.convertShareGraph();
		message.convertPluginInfo();
		message.setOwa_url(cursor.getString(cursor.getColumnIndex("owa_url")));
		message.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
		message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		message.setAccount_id(cursor.getInt(cursor.getColumnIndex("account_id")));
		String unReadString = cursor.getString(cursor.getColumnIndex("unread"));
		if(!TextUtils.isEmpty(unReadString)&&unReadString.equals("true"))
			message.setUnread(true);
		else
			message.setUnread(false);
		message.setMarkReadTime(cursor.getLong(cursor.getColumnIndex("mark_read_time")));
		message.setIs_secret_chat(cursor.getString(cursor.getColumnIndex("is_secret_chat")));
		message.setLocal_id(cursor.getString(cursor.getColumnIndex("local_id")));
		String localThubnail = cursor.getString(cursor.getColumnIndex("EXT_2"));
		message.setLocalThumbnail(localThubnail);
		String locaOriginal = cursor.getString(cursor.getColumnIndex("EXT_3"));
		message.setLocalOriginal(locaOriginal);
		String resolution = cursor.getString(cursor.getColumnIndex("EXT_5"));
		message.setResolution(resolution);
		String emoji_uuid = cursor.getString(cursor.getColumnIndex("emoji_uuid"));
		message.setEmojiUuid(emoji_uuid);
		String isGroupMessageAllRead = cursor.getString(cursor.getColumnIndex("EXT_4"));
		// An empty or null EXT_4 counts as all read. Otherwise Boolean.parseBoolean applies, so
		// "TRUE" gives true and "yes" gives false.
		if(!TextUtils.isEmpty(isGroupMessageAllRead)){
			message.setGroupMessageAllRead(Boolean.parseBoolean(isGroupMessageAllRead));
		}else{
			message.setGroupMessageAllRead(true);
		}
		message.setCreated_time(cursor.getLong(cursor.getColumnIndex("created_time")));
		message.setAt_user_ids(cursor.getString(cursor.getColumnIndex("at_user_ids")));
		message.setMessage_info(cursor.getString(cursor.getColumnIndex("message_info")));
		message.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		String contentHeight = cursor.getString(cursor.getColumnIndex("EXT_6"));
		message.setContentHeight(contentHeight);
		String someoneAtMe = cursor.getString(cursor.getColumnIndex("someone_at_me"));
		// A missing value gives false. Otherwise parseBoolean is used, which ignores case.
		if(!TextUtils.isEmpty(someoneAtMe))
			message.setSomeoneAtMe(Boolean.parseBoolean(someoneAtMe));
		else
			message.setSomeoneAtMe(false);
		message.setOriginal_file_id(cursor.getInt(cursor.getColumnIndex("original_file_id")));
		message.setGraphMessageJson(cursor.getString(cursor.getColumnIndex("message_graph_json")));
		message.setReplyToMsgJson(cursor.getString(cursor.getColumnIndex("reply_to_msg_json")));
		message.setReplyToMsgId(cursor.getInt(cursor.getColumnIndex("reply_to_msg_id")));
		message.setLocalSortId(cursor.getString(cursor.getColumnIndex("local_sort_id")));
	}

    /*
     * Reads and writes the chat, emoji, app and conversation tables in one shared database. The helper
     * and the database are static and opened lazily on the first query, so context must be set before
     * that.
     */

    /**
     * Contact people
     */
    private static final String personalContactTable = "personal_contact_list";

    private static final String CHAT_QUICK_PLUGIN_LIST_TABLE = "chat_quick_plugin_list";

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
    private Cursor queryDatabase(String sql, String[] selectionArgs) {
        if (dbHelper == null) {
            dbHelper = new ConversationDbAccess(context);
        }
        if (db() == null)
            return null;
        else
            return db().rawQuery(sql, selectionArgs);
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
        return db().delete(table, whereClause, whereArgs);
    }

    /**
     * Returns -1L when the database is unavailable, the same value the platform insert returns on
     * failure.
     */
    private long insertRow(String table, String nullColumnHack, ContentValues values) {
        if (isDatabaseUnavailable()) {
            return -1L;
        }
        return db().insert(table, nullColumnHack, values);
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
        writeAppInfo(appInfo, values, extras);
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

    public synchronized void updateEmojiGroup(EmojiGroup ePackage, int accountId) {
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

    public synchronized void deleteEmojiGroup(String groupUuid) {
        try {
            int accountId = AccountHolder.getCurrentAccountId();
            deleteRows("emoji_group_list", "account_id=? AND uuid=?",
                new String[]{Integer.toString(accountId), groupUuid});
        } catch (Throwable tx) {
            MXLog.log("emoji", "sync#deleteEmojiGroup() error {}", tx);
        }
    }

    public synchronized void deleteEmojisByGroup(String groupUuid, boolean deleteGroup) {
        MXLog.log("emoji", "[deleteEmojisByGroup]groupUuid:{}", groupUuid);
        int accountId = AccountHolder.getCurrentAccountId();
        try {
            // Emojis of the group are deleted before the group row itself. Both use the current
            // account from AccountHolder, not a parameter.
            deleteRows("emoji_list", "account_id=? AND pack_uuid=?",
                new String[]{Integer.toString(accountId), groupUuid});

            if (deleteGroup) {
                deleteEmojiGroup(groupUuid);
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

    public int deleteEmojiList(int accountId, List<Emoji> cList) {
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

    // Queries and writes rows for conversations, messages, contacts, mail contacts,
    // OCU owners and quick apps.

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

            if (null == db()){
                return;
            }

            // All inserts share one transaction, so an exception thrown mid-loop skips
            // setTransactionSuccessful and rolls back every avatar in this batch.
            db().beginTransaction();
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
                    db().insert("mail_address_contact_avatar_table", null, values);
                }
                db().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db().endTransaction();
            }
        }
    }

    public int saveMailContact(MailContact contact) {
        synchronized (lock) {
            boolean exists;
            Cursor cursor = null;
            try {
                cursor = db().rawQuery("SELECT count(0) FROM mail_contact_list WHERE address = ? and current_user_id = ?", new String[]{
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
            if (TextUtils.isEmpty(ChatMessageHelper.lastSortId)) {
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
                ChatMessageHelper.lastSortId = TextUtils.isEmpty(ls) ? LocalSortIdGenerator.getInstance().generate(0) : ls;
            }
        }
    }

    /*
     * 会话、消息、联系人等本地数据库的读写
     */// 任意一个对象

    /**
     * Upserts each graph by source_id and source_type. If a row exists, the stored user auth list
     * is merged into the incoming one and the row is updated. Otherwise a new row is inserted.
     * Null entries are skipped. The result comes from the last write only: the affected row count
     * for an update, or the row id cast to int for an insert. An empty list returns 0.
     */
    public 	int saveChatGraphs(@androidx.annotation.NonNull List<MXChatMessageGraph> graphList){
        synchronized (lock) {
            // cv is shared by every graph in the batch and is cleared before each graph, so no
            // column carries over from the previous graph.
            ContentValues cv = new ContentValues();

            int insert = 0;
            for (int i = 0; i < graphList.size(); i++) {
                MXChatMessageGraph messageGraph = graphList.get(i);
                cv.clear();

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
        if (CacheManager.getInstance().getCurrentUser() == null) {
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
                ConversationCatalog catalog = CacheManager.getInstance().getCatalog(conversation.getCategory_id());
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

    /*
     * Data access for chat, contact, mail-contact, conversation and emoji tables. Almost every method
     * takes the shared static lock, so calls from all instances run one at a time against the one
     * static database.
     */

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
                cursor = db().rawQuery(whereCause, new String[]{String.valueOf(accountId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"});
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
                cursor = db().rawQuery("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and conversation_id <> -9991 and ocu_id = 0" +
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
                cursor = db().rawQuery("SELECT * FROM " + "conversation_list" + " where current_user_id = ? and (conversation_name like ? or interlocutor_user_names like ?) and (is_secret_chat = 'false' or is_secret_chat is NULL) ORDER BY display_order DESC, top_at DESC, update_at DESC LIMIT ?"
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

	/**
	 * 表名
	 */
	private final static String PERSONAL_CONTACT_TABLE = "personal_contact_list";

	private final static String CHAT_QUICK_PLUGIN_TABLE = "chat_quick_plugin_list";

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
				cursor = db().rawQuery(sql,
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
		values.put("more_plugin_photo_id", app.getMore_plugin_photo_id());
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

	public synchronized EmojiGroup getCustomEmojiGroup(int userId) {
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

    /*
     * All state is static, so every instance shares one database, one context and one lock.
     */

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
                        readContactBasic(contact, cursor);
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
                cursor = db().rawQuery("SELECT * FROM " + vipContactListTable + " where role_code = 1 and current_user_id = ? and ( short_pinyin like ? or pinyin like ? or person_name like ? or mobile_number like ? or preferred_mobile like ? )", new String[]{String.valueOf(currentUserId), "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%",});
                while (cursor.moveToNext()) {
                    ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
                    readContactBasic(contact, cursor);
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
            String myDefaultEmoji = AccountHolder.getInstance().getCustomEmojiGroupUuid(context);

            if (TextUtils.isEmpty(myDefaultEmoji)) {
                return list;
            }

            // The limit is joined into the SQL text instead of being bound as an argument.
            cursor = queryDatabase("SELECT * FROM emoji_list where account_id = ? and pack_uuid = ? ORDER BY id DESC LIMIT " + AccountHolder.getMaxCustomEmojiCount(appCtx), new String[]{String.valueOf(accountId), myDefaultEmoji});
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

    /*
     * Reads and writes chat, contact, app store and emoji tables in one shared SQLCipher database.
     * Most methods hold the static lock for the whole query or update. All filter values are bound as
     * string arguments.
     */

    private static final String mailAddressAvatarTable = "mail_address_contact_avatar_table";

    public int updateProhibited(Conversation mConversation) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put("prohibited", String.valueOf(mConversation.isProhibited()));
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
        db().execSQL("DELETE FROM " + appStoreAppTable);
    }

    public AppInfo queryAppInfoByAppId(int current_user_id, String app_id) {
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
                        readContactBasic(contact, cursor);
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
            deleteRows("emoji_group_list", "account_id=? AND type <> ?", new String[]{Integer.toString(AccountHolder.getCurrentUserId()), String.valueOf(type)});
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

    public EmojiGroup queryEmojiGroupByType(int type, int account_id) {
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

    /*
     * All public methods share the static connection; most serialize on the single lock object so
     * reads and writes don't interleave across threads or instances.
     */
    private static final String EMOJI_GROUP_TABLE = "emoji_group_list";
    private static final String MISSING_CARD_MESSAGE_TABLE = "missing_card_message_list";
    private static final String MESSAGE_REPLY_TABLE = "message_reply_list";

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
                // Queries through db() directly rather than through queryDatabase.
                // conversation_id -9991 is always left out. Ordering is display_order first, then
                // pinned state, then update_at.
                cursor = db()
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

			String messageWhereClause = "conversation_id = ? and current_user_id = ?";
			String messageWhereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = deleteRows("message_list", messageWhereClause, messageWhereArgs);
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

				if (isNeedUpdateSeq && cardMessageBody.getSeq() > newLastCardSeq) {
					newLastCardSeq = cardMessageBody.getSeq();
					newLastCardID = cardMessageBody.getId();
				}
			}

			if (isNeedUpdateSeq && newLastCardSeq > lastInsertCardSeq) {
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
				ContentValues values = new ContentValues();
				values.put("state", 2);
				values.put("delete_type", String.valueOf(true));
				values.put("unread_msg_count",0);
				String whereClause = "conversation_id = ? and current_user_id = ?";
				String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				updateRow("conversation_list", values, whereClause, whereArgs);
			} else {
				ContentValues values = new ContentValues();
				values.put("delete_type", String.valueOf(true));
				values.put("unread_msg_count",0);
				String whereClause = "conversation_id = ? and current_user_id = ?";
				String whereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
						String.valueOf(conversation.getCurrent_user_id())};
				updateRow("conversation_list", values, whereClause, whereArgs);
			}

			String messageWhereClause = "conversation_id = ? and current_user_id = ?";
			String messageWhereArgs[] = new String[]{String.valueOf(conversation.getConversation_id()),
					String.valueOf(conversation.getCurrent_user_id())};
			result = deleteRows("message_list", messageWhereClause, messageWhereArgs);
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

	public Conversation queryConversation(int conversationId, int currentUserId) {
		return getConversation(conversationId, currentUserId);
	}

	public boolean hasConversationForUser(int conversationId, int currentUserId) {
		return hasConversation(conversationId, currentUserId);
	}

	public int saveConversation(Conversation conversation) {
		return saveConversation(conversation, false);
	}

	public List<Conversation> queryConversationsByIds(String[] ids, int currentUserId) {
		return listConversationsByIds(ids, currentUserId);
	}

	public List<ConversationOCUOwner> queryOcuOwners(int currentUserId) {
		return getOcuOwners(currentUserId);
	}

	/**
	 * The one-to-one conversation with a service account's person.
	 */
	public Conversation queryOcuConversation(int publicPersonId, int currentUserId) {
		return findConversationByInterlocutor(publicPersonId, currentUserId, null, false);
	}

	public int updateConversationCatalog(Conversation conversation) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			if (TextUtils.isEmpty(conversation.getCategory_id())) {
				values.putNull("catalog_id");
			} else {
				values.put("catalog_id", conversation.getCategory_id());
			}
			return updateRow(conversationListTable, values, "conversation_id = ? and current_user_id = ?",
					new String[]{String.valueOf(conversation.getConversation_id()), String.valueOf(conversation.getCurrent_user_id())});
		}
	}

	public List<ConversationMessage> listMessages(int conversationId, int currentUserId, int limit) {
		return listMessages(conversationId, currentUserId, 0, limit);
	}

	public List<ConversationMessage> listMessagesPage(int conversationId, int currentUserId, int offset, int limit) {
		return listMessages(conversationId, currentUserId, offset, limit);
	}

	public int removeMessages(List<ConversationMessage> messages, int currentUserId) {
		return deleteMessages(messages, currentUserId);
	}

	/**
	 * Opens the database if it is not open, after the cipher settings were written at start-up.
	 */
	public void initDatabase() {
		synchronized (lock) {
			if (dbHelper == null) {
				dbHelper = new ConversationDbAccess(context);
			}
			if (database == null || !db().isOpen()) {
				database = dbHelper.getDatabase(context);
			}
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
                                String tmp = info.getCategories().get(j);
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
                        Conversation conversation = new Conversation();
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
                String localAttachJson = inMemoryLast.get(0).getLocalAttach_json();
                if ("true".equals(localAttachJson)) {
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
