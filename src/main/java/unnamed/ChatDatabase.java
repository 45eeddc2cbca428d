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

/**
 * 数据库
 */
public class ChatDatabase {

    private static Context context;
    private static DatabaseHelper dbHelper;            // SQLite数据库帮助类
    private static ChatDatabase instance;
    private static SQLiteDatabase database;            // SQLite数据库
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
        return database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Does nothing when the database is unavailable, so the caller gets no signal that the
     * statement was skipped.
     */
    private void executeSql(String sql) {
        if (isDatabaseUnavailable()) {
            return;
        }
        database.execSQL(sql);
    }

    /**
     * This path has no availability check, so the database must already be open and writable when
     * it is called.
     */
    private void executeSqlWithArgs(String sql, Object[] args) {
        database.execSQL(sql, args);
    }

    /**
     * The -1 for an unavailable database is the same value replace returns on an insert error, so
     * callers can't tell the two apart.
     */
    private long replaceRow(String tableName, String nullColumnHack, ContentValues initialValues) {
        if (isDatabaseUnavailable()) {
            return -1;
        }
        return database.replace(tableName, nullColumnHack, initialValues);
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

        if (database == null) {
            return true;
        }
        if (database.isReadOnly()) {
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
}
