/*
 * Keeps the kit's settings as text key/value rows in one table of an SQLCipher-encrypted database,
 * reached through a shared instance from getInstance. Most accessors build a key from a fixed
 * prefix plus an id (user, account, network, circle or app), e.g. prefix contacts_data_version_
 * and user 5 give contacts_data_version_5. They funnel into readPreferenceValue,
 * savePreferenceValue and removePreferenceValue, which run every statement under the instance's
 * lock; tunnel, app-store and chat-list accessors also hold socksLock around those calls. Getters
 * turn missing or empty values into per-setting defaults. migratePreferenceValue copies older
 * SharedPreferences entries and a cached token into the table, and close releases the database so
 * the next getInstance reopens it.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfoOrder;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.bean.ChatComeInTime;
import com.welbefen.kit.internal.im.bean.ChatLastUpComing;
import com.welbefen.kit.ui.widget.FontStyle;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.MessageCache;

/**
 * MXPreferenceEngine provide function for operation of database to set/get/check for one instance and help to handle the exception if necessary.
 */
public class MXPreferenceEngine {
    /**
     * Static handle shared by every instance. getInstance sets it and close clears it, and a null
     * here makes getInstance build a new instance and reopen the database.
     */
    private static SQLiteDatabase mDatabase;

    /**
     * Returned by getInstance. It is replaced whenever it or mDatabase is null, so after close
     * callers get a new object.
     */
    private static MXPreferenceEngine uniqueInstance = null;

    /**
     * Used for the SharedPreferences migration, the MXAPI user lookup and ChatDatabase access.
     * getInstance overwrites it on every call and close sets it to null.
     */
    private static Context mContext;

    public static final String TABLE_PREFERENCE_LIST = "preference_list";
    /**
     * Guards every statement on mDatabase, plus close and isReday. Java monitors are reentrant, so
     * methods that already hold it can call readPreferenceValue or savePreferenceValue, which take
     * it again.
     */
    private final Object lock = new Object();

    /**
     * Opens mDatabase and is kept so close can release it together with the database.
     */
    private static PreferenceDbAccess db = null;

    /**
     * The static context is replaced on every call. A new instance and a fresh database from
     * PreferenceDbAccess are created only when there is no instance or no open database. This runs
     * under the class monitor, so two threads cannot both open it. Later calls return the same
     * object until close clears these fields.
     */
    public static MXPreferenceEngine getInstance(Context ctx) {

        MXPreferenceEngine.mContext = ctx.getApplicationContext();
        synchronized (MXPreferenceEngine.class) {
            if (uniqueInstance == null || mDatabase == null) {
                uniqueInstance = new MXPreferenceEngine();

                synchronized (MXPreferenceEngine.class) {
                    db = new PreferenceDbAccess(mContext);
                    mDatabase = db.getDatabase(mContext);
                    MXPreferenceEngine.mContext = ctx;
                }
            }
        }
        return uniqueInstance;
    }

    private MXPreferenceEngine() {
    }


    /**
     * Read paths check the database file before querying, so a missing file gives null instead of
     * a failed query.
     */
    private boolean isDBNotExist() {
        return !KitCommonUtils.databaseExists("PREFERENCE_CIPHERED.db");
    }

    /**
     * A missing or empty value gives false; otherwise Boolean.parseBoolean decides, ignoring case.
     * For example, circleId "42" with stored "TRUE" reads true, and any text other than true reads
     * false.
     */
    public boolean checkCircleTotalUnreadMark(String circleId) {
        String mark = readPreferenceValue("circle_unread_" + circleId);
        if (mark == null || "".equals(mark))
            return false;
        return Boolean.parseBoolean(mark);
    }

    /**
     * Only ever writes "true". The unset state is a deleted row, via clearCircleTotalUnreadMark.
     */
    public void saveCircleTotalUnreadMark(String circleId) {
        savePreferenceValue("circle_unread_" + circleId, "true");
    }

    public void clearCircleTotalUnreadMark(String circleId) {
        removePreferenceValue("circle_unread_" + circleId);
    }

    public void saveContactRefreshMark(int userId) {
        savePreferenceValue("contact_refresh_" + userId, "true");
    }

    /**
     * Same rules as checkCircleTotalUnreadMark, keyed per user; userId 5 reads contact_refresh_5.
     */
    public boolean checkContactRefreshMark(int userId) {
        String mark = readPreferenceValue("contact_refresh_" + userId);
        if (mark == null || "".equals(mark))
            return false;
        return Boolean.parseBoolean(mark);
    }

    public void clearContactRefreshMark(int userId) {
        removePreferenceValue("contact_refresh_" + userId);
    }

    /**
     * Drafts are stored verbatim per user. A null draft is bound as SQL NULL rather than deleting
     * the row.
     */
    public void saveCircleMessageDraft(String draft, int userId) {
        savePreferenceValue("circle_message_draft_" + userId, draft);
    }

    public void saveCircleOrder(String orderStr, int userId) {
        savePreferenceValue("circle_order_" + userId, orderStr);
    }

    public String getCircleOrder(int userId) {
        return readPreferenceValue("circle_order_" + userId);
    }

    public void clearCircleMessageDraft(int userId) {
        removePreferenceValue("circle_message_draft_" + userId);
    }

    public String getCircleMessageDraft(int userId) {
        return readPreferenceValue("circle_message_draft_" + userId);
    }

    public void saveCircleReplyDraft(String draft, int userId) {
        savePreferenceValue("circle_reply_draft_" + userId, draft);
    }

    public void clearCircleReplyDraft(int userId) {
        removePreferenceValue("circle_reply_draft_" + userId);
    }

    public String getCircleReplyDraft(int userId) {
        return readPreferenceValue("circle_reply_draft_" + userId);
    }

    public void saveCircleShareDraft(String draft, int userId) {
        savePreferenceValue("circle_share_draft_" + userId, draft);
    }

    public void clearCircleShareDraft(int userId) {
        removePreferenceValue("circle_share_draft_" + userId);
    }

    /**
     * Clears all three circle draft kinds for the current identity's id, which is the userId the
     * draft setters are keyed with. Nothing happens if the account or its identity is null.
     */
    public void clearCircleDrafts(UserAccount currentUser) {
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
            this.clearCircleMessageDraft(currentUser.getCurrentIdentity().getId());
            this.clearCircleReplyDraft(currentUser.getCurrentIdentity().getId());
            this.clearCircleShareDraft(currentUser.getCurrentIdentity().getId());
        }

    }

    public String getCircleShareDraft(int userId) {
        return readPreferenceValue("circle_share_draft_" + userId);
    }

    public void saveStrongBoxMessageDraft(String draft, int userId) {
        savePreferenceValue("strongbox_message_draft_" + userId, draft);
    }

    public void clearStrongBoxMessageDraft(int userId) {
        removePreferenceValue("strongbox_message_draft_" + userId);
    }

    public String getStrongBoxMessageDraft(int userId) {
        return readPreferenceValue("strongbox_message_draft_" + userId);
    }

    /**
     * Tunnel and socks settings take socksLock around the generic accessors, so these reads and
     * writes do not interleave with one another. socksLock is only taken before lock, never while
     * lock is held.
     */
    public void saveSocksWhiteList(final String socksWhiteList) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_white_sharepreference", socksWhiteList);
        }
    }

    public String getSocksWhiteList() {
        synchronized (socksLock) {
            String result = readPreferenceValue("tunnel_white_sharepreference");
            // An unset or empty white list is reported as JSON with an empty WhiteList array, so
            // callers can parse it without a null check.
            if (TextUtils.isEmpty(result)) {
                result = "{\"WhiteList\":[]}";
            }
            return result;
        }
    }

    public void saveTunnelSocks5UserName(final String socksUsername) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_sock5_user_name", socksUsername);
        }
    }

    public String getTunnelSocks5UserName() {
        synchronized (socksLock) {
            return readPreferenceValue("tunnel_sock5_user_name");
        }
    }

    public void saveTunnelHttpPort(final int httpPort) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_http_port", String.valueOf(httpPort));
        }
    }

    public void saveTunnelHttpPassword(final String httpPassword) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_http_password", httpPassword);
        }
    }

    public void saveTunnelHomePage(final String homePage) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_home_page", homePage);
        }
    }

    public String getTunnelHomePage() {
        synchronized (socksLock) {
            return readPreferenceValue("tunnel_home_page");
        }
    }

    public void saveWebCoreKey(int accountId, String key) {
        synchronized (socksLock) {
            savePreferenceValue("web_core_save_key_" + accountId, key);
        }
    }

    public String getWebCoreKey(int accountId) {
        synchronized (socksLock) {
            return "webkit";
        }
    }

    /**
     * Returns -1 when the value is unset, empty or contains a non-digit, so "-1" or "80a" give -1
     * and "8080" gives 8080. A digit string beyond int range passes isDigitsOnly, and parseInt
     * then throws NumberFormatException to the caller.
     */
    public int getTunnelHttpPort() {
        synchronized (socksLock) {
            String result = readPreferenceValue("tunnel_http_port");
            if (TextUtils.isEmpty(result) || !TextUtils.isDigitsOnly(result)) {
                return -1;
            } else {
                return Integer.parseInt(result);
            }
        }
    }

    public String getTunnelHttpPassword() {
        synchronized (socksLock) {
            return readPreferenceValue("tunnel_http_password");
        }
    }

    public void saveTunnelToken(final String token) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_token", token);
        }
    }

    public String getTunnelToken() {
        synchronized (socksLock) {
            return readPreferenceValue("tunnel_token");
        }
    }

    /**
     * The int is stored as decimal text, the form getTunnelPort checks with isDigitsOnly.
     */
    public void saveTunnelPort(final int sockPort) {
        synchronized (socksLock) {
            savePreferenceValue("tunnel_port", String.valueOf(sockPort));
        }
    }

    /**
     * Same rules as getTunnelHttpPort, with the checks written the other way round.
     */
    public int getTunnelPort() {
        synchronized (socksLock) {
            String result = readPreferenceValue("tunnel_port");
            if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
                return Integer.parseInt(result);
            } else {
                return -1;
            }
        }
    }


    /**
     * Second per-instance monitor, used by the tunnel, app-store and chat-list accessors.
     */
    private Object socksLock = new Object();

    /**
     * Stored as fastjson text of the token; getUserToken rebuilds it through UserToken.convert
     * rather than through fastjson.
     */
    public void saveUserToken(UserToken token) {
        savePreferenceValue("preference_user_token", JSON.toJSONString(token));
    }

    /**
     * Returns null when nothing or an empty string is stored; otherwise returns a fresh UserToken
     * filled by convert.
     */
    public UserToken getUserToken() {
        String cacheTokenJsonData = readPreferenceValue("preference_user_token");

        if (cacheTokenJsonData != null && !"".equals(cacheTokenJsonData)) {
            UserToken token = new UserToken();
            token.convert(cacheTokenJsonData);
            return token;
        }

        return null;
    }

    public void deleteUserToken() {
        removePreferenceValue("preference_user_token");
    }

    public String getHoldBackMessagePullAndArriveParam(int accountId) {
        return readPreferenceValue("hold_back_message_pull_and_arrive-" + accountId);
    }

    public void setHoldBackMessagePullAndArrive(int accountId, String param) {
        savePreferenceValue("hold_back_message_pull_and_arrive-" + accountId, param);
    }

    /**
     * True for any non-empty stored parameter, whatever its content, so saving "" or null reads
     * back false.
     */
    public boolean isHoldBackMessagePullAndArrive(int accountId) {
        String param = readPreferenceValue("hold_back_message_pull_and_arrive-" + accountId);
        return !TextUtils.isEmpty(param);
    }

    /**
     * False unless a non-empty stored value parses as true; updateExchangeRegistStatus writes
     * "true" or "false".
     */
    public boolean isExchangeRegisted(String exchangeId) {
        String prefValue = readPreferenceValue("registExchange_" + exchangeId);
        if (!TextUtils.isEmpty(prefValue)) {
            return Boolean.parseBoolean(prefValue);
        }
        return false;
    }

    public void updateExchangeRegistStatus(String exchangeId, boolean isRegist) {
        savePreferenceValue("registExchange_" + exchangeId, String.valueOf(isRegist));
    }

    /**
     * Keyed by the current network from MXUIEngine, so switching network changes which cid is
     * read.
     */
    public String getPersonalCid() {
        String cid = readPreferenceValue("personal_dynamic_ocu_cid_" + MXUIEngine.getInstance().getCurrentNetworkId());
        return cid;
    }

    /**
     * Walks every network of the current user and writes NULL under each network's cid key rather
     * than deleting the row. It returns quietly when there is no user or no network list, and
     * skips null entries.
     */
    public void clearPersonalCid() {
        MXCurrentUser currentUser = MXAPI.getInstance(mContext).currentUser();
        if (currentUser == null) {
            return;
        }

        List<MXNetwork> networks = currentUser.getNetworks();
        if (networks == null) {
            return;
        }

        for (MXNetwork network : networks) {
            if (network == null) {
                continue;
            }
            savePreferenceValue("personal_dynamic_ocu_cid_" + network.getId(), null);
        }
    }

    /**
     * For example, network 3 and cid 101 store "101" under personal_dynamic_ocu_cid_3.
     */
    public void setPersonalCid(int cid) {
        savePreferenceValue("personal_dynamic_ocu_cid_" + MXUIEngine.getInstance().getCurrentNetworkId(), Integer.toString(cid));
    }

    public String getLicenseFeature(int userId) {
        String prefValue = readPreferenceValue("user_license_feature_" + userId);
        return prefValue;
    }

    public void saveLicenseFeature(String features, int userId) {
        savePreferenceValue("user_license_feature_" + userId, features);
    }

    public String getAutoUploadLogTime(int userId) {
        String prefValue = readPreferenceValue("upload_log_auto_time_" + userId);
        return prefValue;
    }

    public void saveAutoUploadLogTime(String uploadDate, int userId) {
        savePreferenceValue("upload_log_auto_time_" + userId, uploadDate);
    }

    /**
     * Host data is stored as given. The HTTP, push and VPN configs use separate keys, and only
     * push and VPN have clear methods.
     */
    public void saveHttpServerConfig(String hosts) {
        savePreferenceValue("sdp_http_host_config", hosts);
    }

    /**
     * update server config for push in the database
     *
     * @param hosts server hosts data.
     */
    public void savePushServerConfig(String hosts) {
        savePreferenceValue("sdp_push_host_config", hosts);
    }

    public String getHttpServerConfig() {
        return readPreferenceValue("sdp_http_host_config");
    }

    public String getPushServerConfig() {
        return readPreferenceValue("sdp_push_host_config");
    }

    public void clearPushServerConfig() {
        removePreferenceValue("sdp_push_host_config");
    }

    public void clearVpnServerConfig() {
        removePreferenceValue("sdp_server_host_config");
    }

    public String getSslFileInfo() {
        return readPreferenceValue("preference_server_ssl_ca");
    }

    public void saveSslFileInfo(String info) {
        savePreferenceValue("preference_server_ssl_ca", info);
    }

    public void saveVpnServerConfig(String hosts) {
        savePreferenceValue("sdp_server_host_config", hosts);
    }

    public String getVpnServerConfig() {
        return readPreferenceValue("sdp_server_host_config");
    }

    /**
     * save vpn enabled status to database
     *
     * @param enable if true, the vpn will be active.
     */
    public void setVpnEnable(boolean enable) {
        savePreferenceValue("vpn_enable_config", String.valueOf(enable));
    }

    /**
     * get stored VPN enable status.
     *
     * @return the stored status, or the default status when none is stored.
     */
    public boolean getVpnEnable() {
        // Only a missing or empty value falls back to the default. A stored "false" wins even when
        // the VPN kit is available.
        String result = readPreferenceValue("vpn_enable_config");
        if (!TextUtils.isEmpty(result)) {
            return Boolean.valueOf(result);
        }
        return KitCommonUtils.isVpnKitAvailable();
    }

    /**
     * Stored as decimal text; getVpnAlgorithm returns that text unparsed, or null when unset.
     */
    public void saveVpnAlgorithm(int algorithm) {
        savePreferenceValue("vpn_algorithm", String.valueOf(algorithm));
    }

    public String getVpnAlgorithm() {
        return readPreferenceValue("vpn_algorithm");
    }

    /**
     * Returns 0 when unset; non-numeric text makes parseInt throw NumberFormatException.
     */
    public int getCustomConversationDisplayOrder(String convosationId) {
        String prefValue = readPreferenceValue("custom_conversation_displayorder_" + convosationId);

        if (prefValue == null || "".equals(prefValue)) {
            return 0;
        }

        return Integer.parseInt(prefValue);
    }

    /**
     * The userId argument becomes the stored value under the conversation's key, and
     * getCustomConversationDisplayOrder reads that number back.
     */
    public void saveCustomConversationDisplayOrder(int userId, String convosationId) {
        savePreferenceValue("custom_conversation_displayorder_" + convosationId, String.valueOf(userId));
    }

    /**
     * Returns -1 when unset or empty; Integer.valueOf is unboxed to int.
     */
    public int getCurrentDomain(int userId) {
        String prefValue = readPreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + userId);
        return TextUtils.isEmpty(prefValue) ? -1 : Integer.valueOf(prefValue);
    }

    public void saveCurrentDomain(int domainId, int userId) {
        savePreferenceValue("PREFERENCE_DOMAIN_CURRENT_" + userId, String.valueOf(domainId));
    }

    public String getContactsDataVersion(int userId) {
        return readPreferenceValue("contacts_data_version_" + userId);
    }

    public void saveContactsDataVersion(String version, int userId) {
        savePreferenceValue("contacts_data_version_" + userId, version);
    }

    public String getContactsDataDate(int userId) {
        return readPreferenceValue("contacts_data_date_" + userId);
    }

    /**
     * Maps a missing row to "", while an empty stored string is returned as it is.
     */
    public String getMultiChatTplConfig(int userId) {
        String val = readPreferenceValue("multi_chat_tpl_config_key_" + userId);
        if (val == null) {
            return "";
        }
        return val;
    }

    public void saveMultiChatTplConfig(int userId, String value) {
        savePreferenceValue(("multi_chat_tpl_config_key_" + userId), value);
    }

    public String getSingleChatTplConfig(int userId) {
        String val = readPreferenceValue("single_chat_tpl_config_key_" + userId);
        if (val == null) {
            return "";
        }
        return val;
    }

    public void saveSingleChatTplConfig(int userId, String value) {
        savePreferenceValue(("single_chat_tpl_config_key_" + userId), value);
    }

    /**
     * Same null-to-empty rule as the template configs.
     */
    public String getSingleChatQuickAppList(int userId) {
        String val = readPreferenceValue("single_chat_quick_app_list_key_" + userId);
        if (val == null) {
            return "";
        }
        return val;
    }

    public void saveSingleChatQuickAppList(int userId, String value) {
        savePreferenceValue(("single_chat_quick_app_list_key_" + userId), value);
    }

    /**
     * Defaults to true when unset, unlike most flags here, which default to false.
     */
    public boolean getSingleChatQuickAppOpen(int userId) {
        String val = readPreferenceValue("single_chat_quick_app_open_key_" + userId);
        if (TextUtils.isEmpty(val)) {
            return true;
        }
        return Boolean.parseBoolean(val);
    }

    public void saveSingleChatQuickAppOpen(int userId, boolean open) {
        savePreferenceValue(("single_chat_quick_app_open_key_" + userId), String.valueOf(open));
    }

    public void saveContactsDataDate(String date, int userId) {
        savePreferenceValue("contacts_data_date_" + userId, date);
    }

    /**
     * Returns 0 when unset; saveContactsDataSize writes decimal text, e.g. 2048 as "2048".
     */
    public long getContactsDataSize(int userId) {
        String prefValue = readPreferenceValue("contacts_data_size_" + userId);
        if (prefValue == null || "".equals(prefValue))
            return 0l;
        return Long.parseLong(prefValue);
    }

    public void saveContactsDataSize(long size, int userId) {
        savePreferenceValue("contacts_data_size_" + userId, String.valueOf(size));
    }

    /**
     * One-time copy from two legacy SharedPreferences files and a cached token object into the
     * table. Each legacy key with a known prefix is renamed by inserting an underscore after that
     * prefix, e.g. call_remind_enable12 becomes call_remind_enable_12, matching the keys this
     * class's accessors build. Source entries are left in place, so a second run copies them
     * again.
     */
    public void migratePreferenceValue() {

        SharedPreferences sp1 = mContext.getSharedPreferences("com.welbefen.kit.conversation.preference", Context.MODE_PRIVATE);
        Map<String, ?> sp1Map = sp1.getAll();
        if (sp1Map != null && !sp1Map.isEmpty()) {

            Set<String> keys1 = sp1Map.keySet();

            for (String key : keys1) {
                // replaceFirst takes a regular expression, but these prefixes hold only letters
                // and underscores, so they match literally.
                if (key.startsWith("conversation_last_message_id")) {
                    // The cast expects an Integer. A value of another type throws
                    // ClassCastException, which propagates out and ends the migration before the
                    // remaining steps.
                    int value = (Integer) sp1Map.get(key);
                    String replaceKey = key.replaceFirst("conversation_last_message_id", "conversation_last_message_id_");
                    savePreferenceValue(replaceKey, String.valueOf(value));
                }
            }

        }

        SharedPreferences sp = mContext.getSharedPreferences("com.welbefen.kit.system.preference", Context.MODE_PRIVATE);

        Map<String, ?> spMap = sp.getAll();
        // Nothing to migrate when the legacy system file is empty or absent; control then goes on
        // to the token step.
        if (spMap == null || spMap.isEmpty()) {
        } else {

            Set<String> keys = spMap.keySet();

            // None of these prefixes begins another, so each key matches at most one branch and
            // the order of the branches does not change the result.
            for (String key : keys) {
                if (key.startsWith("call_remind_enable")) {
                    // Each cast matches the type the legacy setting was written with: Boolean for
                    // flags, Long for the contacts size, Integer for the selected group and String
                    // otherwise.
                    boolean value = (Boolean) spMap.get(key);
                    String replaceKey = key.replaceFirst("call_remind_enable", "call_remind_enable_");
                    savePreferenceValue(replaceKey, String.valueOf(value));
                } else if (key.startsWith("contacts_data_version")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("contacts_data_version", "contacts_data_version_");
                    savePreferenceValue(replaceKey, value);
                } else if (key.startsWith("contacts_data_date")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("contacts_data_date", "contacts_data_date_");
                    savePreferenceValue(replaceKey, value);
                } else if (key.startsWith("contacts_data_size")) {
                    long value = (Long) spMap.get(key);
                    String replaceKey = key.replaceFirst("contacts_data_size", "contacts_data_size_");
                    savePreferenceValue(replaceKey, String.valueOf(value));
                } else if (key.startsWith("main_group_alert")) {
                    boolean value = (Boolean) spMap.get(key);
                    String replaceKey = key.replaceFirst("main_group_alert", "main_group_alert_");
                    savePreferenceValue(replaceKey, String.valueOf(value));
                } else if (key.startsWith("seleced_group")) {
                    int value = (Integer) spMap.get(key);
                    String replaceKey = key.replaceFirst("seleced_group", "seleced_group_");
                    savePreferenceValue(replaceKey, String.valueOf(value));
                } else if (key.startsWith("circle_message_draft")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("circle_message_draft", "circle_message_draft_");
                    savePreferenceValue(replaceKey, value);
                } else if (key.startsWith("circle_reply_draft")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("circle_reply_draft", "circle_reply_draft_");
                    savePreferenceValue(replaceKey, value);
                } else if (key.startsWith("circle_share_draft")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("circle_share_draft", "circle_share_draft_");
                    savePreferenceValue(replaceKey, value);
                } else if (key.startsWith("circle_order")) {
                    String value = (String) spMap.get(key);
                    String replaceKey = key.replaceFirst("circle_order", "circle_order_");
                    savePreferenceValue(replaceKey, value);
                }
            }
        }
        // user_token
        UserToken data = (UserToken) KitCommonUtils.readObjectFromCache("user_token");
        // The cached token is copied only when present, but the cache entry is deleted in every
        // case.
        if (data != null) {
            saveUserToken(data);
        }
        KitCommonUtils.deleteCachedObject("user_token");
    }


    /**
     * Returns the value of the row with this key, or null when the database file is missing, no
     * row matches, no cursor comes back, or any exception occurs; exceptions are printed and
     * swallowed. The key is bound as a parameter, so its characters are taken literally.
     */
    public String readPreferenceValue(String key) {
        synchronized (lock) {
            if (isDBNotExist())
                return null;
            String result = null;
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery("SELECT value FROM " + TABLE_PREFERENCE_LIST + " where key = ?", new String[]{key});

                if (cursor != null) {
                    // Only the first matching row is read.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                } else {

                    MXLog.log("mxdebug", "MXKit [readPreferenceValue]");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                if (cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * Unlike reads, writes skip the file-existence check. Any failure, including a null mDatabase
     * after close, is printed and dropped without reaching the caller, and a null value is bound
     * as SQL NULL.
     */
    public void savePreferenceValue(String key, String value) {
        synchronized (lock) {


            // SQLite's INSERT OR REPLACE deletes a row that collides on a unique or primary-key
            // constraint and then inserts the new one.
            try {
                Log.e("MXPreferenceEngine","[savePreferenceValue]mDatabase:" + mDatabase);
                //插入或者更新值
                mDatabase.execSQL("INSERT OR REPLACE INTO " + TABLE_PREFERENCE_LIST + " (key, value) " +
                        "VALUES (?, ?)", new String[]{key, value});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of deleted rows. The result is 0 both when the key is absent and when the
     * delete throws, so 0 does not tell these cases apart.
     */
    public int removePreferenceValue(String key) {

        synchronized (lock) {
            int result = 0;
            try {
                result = mDatabase.delete(TABLE_PREFERENCE_LIST, "key = ?", new String[]{key});
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * The key joins id and name, e.g. appId 7 and appName "mail" give app_hide_7_appIDmail.
     * resetAppHide deletes that row, and isAppHide then reads false.
     */
    public void saveAppHide(int appId, String appName) {
        savePreferenceValue("app_hide_" + appId + "_appID" + appName, "true");
    }

    public void resetAppHide(int appId, String appName) {
        removePreferenceValue("app_hide_" + appId + "_appID" + appName);
    }

    public boolean isAppHide(int appId, String appName) {
        String prefValue = readPreferenceValue("app_hide_" + appId + "_appID" + appName);
        if (prefValue == null || "".equals(prefValue))
            return false;

        return Boolean.parseBoolean(prefValue);

    }

    /**
     * The key is just the current identity id as text, e.g. identity 15 writes key "15". Nothing
     * is written when no user or identity is logged in.
     */
    public void setJsApiSwitchFlag(boolean enable) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();// login user
        if (null != user && user.getCurrentIdentity() != null) {
            savePreferenceValue("" + user.getCurrentIdentity().getId(), Boolean.toString(enable));
        }
    }

    /**
     * False unless a logged-in identity has a stored value that parses as true.
     */
    public boolean getJsApiSwitchFlag() {
        boolean result = false;
        UserAccount user = CacheManager.getInstance().getCurrentUser();// 获取当前用户
        if (null != user && user.getCurrentIdentity() != null) {
            String flagString = readPreferenceValue("" + user.getCurrentIdentity().getId());
            if (flagString != null && Boolean.parseBoolean(flagString) == true) {
                result = true;
            }
        }
        return result;
    }

    public void saveAppAnaData(String anaData) {
        savePreferenceValue("preference_ana_data", anaData);
    }

    public String getAppAnaData() {
        return readPreferenceValue("preference_ana_data");
    }

    /**
     * Returns 0 when unset. The key puts the id before the name, e.g. appName "mail" and appId 7
     * read app_unread_count_7_appIDmail.
     */
    public int getAppUnreadCount(String appName, int appId) {
        String prefValue = readPreferenceValue("app_unread_count_" + appId + "_appID" + appName);

        if (prefValue == null || "".equals(prefValue))
            return 0;

        return Integer.parseInt(prefValue);
    }

    public void saveAppUnreadCount(String appName, int appId, int unreadCount) {
        savePreferenceValue("app_unread_count_" + appId + "_appID" + appName, String.valueOf(unreadCount));
    }

    public void saveAppStoreLocalDisplayOrder(int userId, String appOrderList) {
        synchronized (socksLock) {
            savePreferenceValue("app_store_local_display_order_" + userId, appOrderList);
        }
    }

    /**
     * Parses the stored JSON array into AppInfoOrder objects with fastjson. When parsing yields
     * null, as with a missing value, an empty ArrayList is returned, so callers always get a list.
     */
    public List<AppInfoOrder> getAppStoreLocalDisplayOrder(int userId) {
        synchronized (socksLock) {
            String result = readPreferenceValue("app_store_local_display_order_" + userId);
            List<AppInfoOrder> orders = JSON.parseArray(result, AppInfoOrder.class);
            if (null == orders) {
                orders = new ArrayList<AppInfoOrder>();
            }
            return orders;
        }
    }

    public void saveAppStoreLocalRecentUse(int userId, String appIdList) {
        synchronized (socksLock) {
            savePreferenceValue("app_store_local_recent_use_app_" + userId, appIdList);
        }
    }

    /**
     * Same null-to-empty rule, applied to a JSON array of id strings.
     */
    public List<String> getAppStoreLocalRecentUse(int userId) {
        synchronized (socksLock) {
            String result = readPreferenceValue("app_store_local_recent_use_app_" + userId);
            List<String> appIds = JSON.parseArray(result, String.class);
            if (null == appIds) {
                appIds = new ArrayList<String>();
            }
            return appIds;
        }
    }

    public String getAppInfoAvatar(String appName) {
        return readPreferenceValue("app_info_avatar_" + appName);
    }

    public void saveAppInfoAvatar(String appAvatar, String appName) {
        savePreferenceValue("app_info_avatar_" + appName, appAvatar);
    }

    /**
     * Both this and refreshMQTTPingCheckTimestamp write push_mqtt_ping_timestamp, as decimal epoch
     * milliseconds.
     */
    public void setMQTTPingCheckTimestamp(long time) {
        savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(time));
    }

    public void refreshMQTTPingCheckTimestamp() {
        savePreferenceValue("push_mqtt_ping_timestamp", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Holds lock across the read, which readPreferenceValue re-enters. Returns 0 when unset;
     * non-numeric text makes parseLong throw.
     */
    public long getMqttConnectLostTimeStmap() {
        synchronized (lock) {
            String value = readPreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME);
            if (TextUtils.isEmpty(value)) {
                return 0L;
            }
            return Long.parseLong(value);
        }
    }

    public void saveMqttConnectLostTimeStmap(long time) {
        synchronized (lock) {
            savePreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_LOST_TIME, String.valueOf(time));
        }
    }

    /**
     * Falls back to Constant.MqttConnectStatus.DEFAULT_STATUS when nothing is stored.
     */
    public int getMqttConnectStatus() {
        synchronized (lock) {
            String value = readPreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS);
            if (TextUtils.isEmpty(value)) {
                return Constant.MqttConnectStatus.DEFAULT_STATUS;
            }
            return Integer.parseInt(value);
        }
    }

    public void saveMqttConnectStatus(int status) {
        synchronized (lock) {
            savePreferenceValue(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_MQTT_CONNECT_STATUS, String.valueOf(status));
        }
    }

    public void saveChatFileTransCloud(final String value) {
        synchronized (socksLock) {
            savePreferenceValue("preference_chat_file_trans_cloud_key", value);
        }
    }

    /**
     * Stored as a JSON array of strings; an empty list is returned when parsing yields null.
     */
    public List<String> getChatFileTransCloud() {
        synchronized (socksLock) {
            String result = readPreferenceValue("preference_chat_file_trans_cloud_key");
            List<String> map = JSON.parseArray(result, String.class);
            if (null == map) {
                map = new ArrayList<String>();
            }
            return map;
        }
    }

    /**
     * Returns the raw stored text, or null, without parsing.
     */
    public String getChatUpComingList(int userId) {
        synchronized (socksLock) {
            return readPreferenceValue("preference_chat_up_coming_list_" + userId);
        }
    }

    public void saveChatUpComingList(int userId, final String value) {
        synchronized (socksLock) {
            savePreferenceValue("preference_chat_up_coming_list_" + userId, value);
        }
    }

    public List<String> getChatUpComingReadIdList(int userId) {
        synchronized (socksLock) {
            String result = readPreferenceValue("preference_chat_up_coming_read_id_list_" + userId);
            List<String> map = JSON.parseArray(result, String.class);
            if (null == map) {
                map = new ArrayList<String>();
            }
            return map;
        }
    }

    public void saveChatUpComingReadIdList(int userId, final String value) {
        synchronized (socksLock) {
            savePreferenceValue("preference_chat_up_coming_read_id_list_" + userId, value);
        }
    }

    public void saveChatComeInTime(String value) {
        synchronized (socksLock) {
            savePreferenceValue("preference_chat_come_in_time", value);
        }
    }

    /**
     * The key carries no user id, so one list is shared by all users, unlike the per-user
     * up-coming lists.
     */
    public List<ChatComeInTime> getChatComeInTimeList() {
        synchronized (socksLock) {
            String result = readPreferenceValue("preference_chat_come_in_time");
            List<ChatComeInTime> comeInTimes = JSON.parseArray(result, ChatComeInTime.class);
            if (null == comeInTimes) {
                comeInTimes = new ArrayList<ChatComeInTime>();
            }
            return comeInTimes;
        }
    }

    // for last LastUpComing.
    public void saveChatLastUpComingInfoList(int userId, final String value) {
        synchronized (socksLock) {
            savePreferenceValue("preference_chat_last_up_coming_info_list_" + userId, value);
        }
    }

    /**
     * Keyed per user; an empty list is returned when parsing yields null.
     */
    public List<ChatLastUpComing> getChatLastUpComingList(int userId) {
        synchronized (socksLock) {
            String result = readPreferenceValue("preference_chat_last_up_coming_info_list_" + userId);
            List<ChatLastUpComing> comeInTimes = JSON.parseArray(result, ChatLastUpComing.class);
            if (null == comeInTimes) {
                comeInTimes = new ArrayList<ChatLastUpComing>();
            }
            return comeInTimes;
        }
    }

    /**
     * Defaults to false when unset.
     */
    public boolean getScreenOrientation(int userId) {
        String result = readPreferenceValue("preference_user_screen_orientation_" + userId);
        if (TextUtils.isEmpty(result)) {
            return false;
        } else {
            return Boolean.valueOf(result);
        }
    }

    public void setScreenOrientation(int userId, boolean isPortrait) {
        savePreferenceValue("preference_user_screen_orientation_" + userId, String.valueOf(isPortrait));
    }

    public void setDesktopLoginStatus(int userId, boolean status) {
        savePreferenceValue("preference_desktop_login_status_" + userId, String.valueOf(status));
    }

    /**
     * Defaults to true when unset or empty.
     */
    public boolean getDesktopLoginStatus(int userId) {
        String result = readPreferenceValue("preference_desktop_login_status_" + userId);
        if (TextUtils.isEmpty(result)) {
            return true;
        } else {
            return Boolean.valueOf(result);
        }
    }

    public void setRecoverMessageAuthInfo(int networkId, int appId, String info) {
        savePreferenceValue("recover_message_auth-" + appId + "-" + networkId, info);
    }

    /**
     * The key puts the app id before the network id, e.g. network 2 and app 9 read
     * recover_message_auth-9-2. A missing or empty value gives "".
     */
    public String getRecoverMessageAuthInfo(int networkId, int appId) {
        String result = readPreferenceValue("recover_message_auth-" + appId + "-" + networkId);
        if (TextUtils.isEmpty(result)) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Returns a two-element array, both -1 by default. MessageCache is consulted first, and the
     * stored preference only when the cache has nothing. A value "12,345" gives [12, 345], while a
     * bare "345" fills the second slot and takes the first from conversation_last_message_id_ plus
     * the account id. A first slot still -1 is then looked up in ChatDatabase. Any exception, such
     * as a null user, yields [-1, -1].
     */
    public int[] getConversationLastMessageInfo(UserAccount currentUser) {

        try {
            int[] intArray = new int[]{-1, -1};
            int userId = currentUser.getAccount_id();
            String cached = MessageCache.getInstance().getText("conversation_last_message_seq_" + userId);
            if (!TextUtils.isEmpty(cached)) {
                if (cached.contains(",")) {
                    String[] arr = cached.split(",");
                    intArray[0] = Integer.parseInt(arr[0]);
                    intArray[1] = Integer.parseInt(arr[1]);
                } else {
                    // A missing id entry makes readPreferenceValue return null, and parseInt(null)
                    // then throws, so the whole call returns [-1, -1].
                    intArray[0] = Integer.parseInt(readPreferenceValue("conversation_last_message_id_" + userId));
                    intArray[1] = Integer.parseInt(cached);
                }

                // read message from conversation database.
                if (intArray[0] == -1) {

                    // Reached when the cached pair itself starts with -1, e.g. "-1,5". The cache
                    // branch returns here without reading the stored preference.
                    ChatDatabase lib = ChatDatabase.getInstance(mContext);
                    intArray[0] = lib.getFirstUnsentMessageId(1, currentUser.getCurrentIdentity().getId());

                }
                return intArray;
            }

            // Applies the same parsing to the copy that saveConversationLastMessageInfo writes to
            // the table alongside the cache.
            String value = readPreferenceValue("conversation_last_message_seq_" + userId);
            if (value == null || "".equals(value))
            {
            } else {
                if (value.contains(",")) {
                    String[] arr = value.split(",");
                    intArray[0] = Integer.parseInt(arr[0]);
                    intArray[1] = Integer.parseInt(arr[1]);
                } else {
                    intArray[0] = Integer.parseInt(readPreferenceValue("conversation_last_message_id_" + userId));
                    intArray[1] = Integer.parseInt(value);
                }
            }

            // read message from conversation database.
            if (intArray[0] == -1) {
                // Also runs when neither source held a value, which leaves the second slot at -1.
                ChatDatabase lib = ChatDatabase.getInstance(mContext);
                intArray[0] = lib.getFirstUnsentMessageId(1, currentUser.getCurrentIdentity().getId());
            }

            return intArray;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }

    /**
     * Only the "a,b" form is used, e.g. "3,77" gives [3, 77]. An empty value, or one without a
     * comma, leaves the defaults, and the first slot then comes from
     * ChatDatabase.queryLastCardMessageId with the account id as a string. Any exception,
     * including a null user, returns [-1, -1].
     */
    public int[] getLastCardMessageInfo(UserAccount currentUser) {

        try {
            int[] intArray = new int[]{-1, -1};
            String cached = readPreferenceValue("conversation_last_card_message_seq_" + currentUser.getAccount_id());
            if (TextUtils.isEmpty(cached) || !cached.contains(",")) {

            } else {
                String[] arr = cached.split(",");
                intArray[0] = Integer.parseInt(arr[0]);
                intArray[1] = Integer.parseInt(arr[1]);
            }
            if (intArray[0] == -1) {
                ChatDatabase lib = ChatDatabase.getInstance(mContext);
                intArray[0] = lib.queryLastCardMessageId(1, String.valueOf(currentUser.getAccount_id()));
            }
            return intArray;
        } catch (Exception e) {
            return new int[]{-1, -1};
        }
    }

    /**
     * Writes the same "senderId,id" text, e.g. 12 and 345 give "12,345", to MessageCache first and
     * then to the table. The cache that getConversationLastMessageInfo checks first therefore
     * holds the value as soon as this returns.
     */
    public void saveConversationLastMessageInfo(int senderId, int id, int networkId) {
        MXLog.log("mxpush","[MXPreferenceEngine] [saveConversationLastMessageInfo]ID:" + senderId + " , seq:" + id);
        MessageCache.getInstance().putText("conversation_last_message_seq_" + networkId, senderId + "," + id);
        savePreferenceValue("conversation_last_message_seq_" + networkId, senderId + "," + id);
    }

    /**
     * Stores "sessionId,cardId", the comma form getLastCardMessageInfo parses.
     */
    public void saveLastCardMessageInfo(int sessionId, int cardId, int networkId) {
        MXLog.log("mxmessage","[MXPreferenceEngine] [saveLastCardMessageInfo] cardId:{}, seq:{}", new Object[]{sessionId, cardId});
        savePreferenceValue("conversation_last_card_message_seq_" + networkId, sessionId + "," + cardId);
    }

    /**
     * Returns false when unset or empty; otherwise parseBoolean decides.
     */
    public boolean isWebviewCacheEnable() {
        String val = readPreferenceValue("web_cache_enable");
        if (val == null || "".equals(val))
            return false;

        return Boolean.parseBoolean(val);
    }

    public void saveWebviewCacheEnable(boolean enable) {
        savePreferenceValue("web_cache_enable", String.valueOf(enable));
    }

    /**
     * Under lock, closes the helper and the database, then clears the static handles, instance and
     * context; the next getInstance opens a new database. A reference kept from before then
     * reaches a null mDatabase: reads return null through the caught exception and writes are
     * dropped.
     */
    public void close() {
        synchronized (lock) {
            if (db != null) {
                db.close();
                db = null;
            }

            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
            uniqueInstance = null;
            mContext = null;
        }
    }

    /**
     * True only when the database file exists and mDatabase is open.
     */
    public boolean isReday() {
        synchronized (lock) {
            if (isDBNotExist()) //首先判断 db是否存在
            {
                return false;
            }
            if (mDatabase != null)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns -1 when unset; non-numeric text makes parseInt throw.
     */
    public int getLastUnreadMessageID(int networkId) {
        String prefValue = readPreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + networkId);
        if (prefValue == null || "".equals(prefValue))
            return -1;

        return Integer.parseInt(prefValue);
    }

    public void saveLastUnreadMessageID(int networkId, int id) {
        savePreferenceValue("PREFERENCE_LAST_UNREAD_MESSAGE_ID_" + networkId, String.valueOf(id));
    }


    /**
     * Stores the enum constant's name, which getFontSize passes back to FontStyle.valueOf.
     */
    public void saveFontSize(FontStyle fontSize, int userId) {
        savePreferenceValue("ui_font_size_" + userId, fontSize.name());
    }

    /**
     * An unset or empty value falls back to FontStyle.Base. A stored name that is not a FontStyle
     * constant makes valueOf throw IllegalArgumentException.
     */
    public FontStyle getFontSize(int userId) {
        String fontSize = readPreferenceValue("ui_font_size_" + userId);
        return FontStyle.valueOf(TextUtils.isEmpty(fontSize) ? FontStyle.Base.name() : fontSize);
    }

    public String getWebDebugOutputAddress() {
        return readPreferenceValue("debug_web_debug_output_address");
    }

    public void saveWebDebugOutputAddress(final String address) {
        savePreferenceValue("debug_web_debug_output_address", address);
    }

    /**
     * Debug switches default to false when unset or empty.
     */
    public boolean getWebDebugFlag() {
        String val = readPreferenceValue("debug_web_debug_flag");
        if (val == null || "".equals(val))
            return false;

        return Boolean.parseBoolean(val);
    }

    public void saveWebDebugFlag(final boolean flag) {
        savePreferenceValue("debug_web_debug_flag", String.valueOf(flag));
    }

    public boolean isCrossDomainEnable() {
        String val = readPreferenceValue("cross_domain_enable");
        if (val == null || "".equals(val))
            return false;

        return Boolean.parseBoolean(val);
    }

    public void saveCrossDomainEnable(boolean enable) {
        savePreferenceValue("cross_domain_enable", String.valueOf(enable));
    }

    public boolean isWebContentDebugEnable() {
        String val = readPreferenceValue("web_content_debug_enable");
        if (val == null || "".equals(val))
            return false;

        return Boolean.parseBoolean(val);
    }

    public void saveWebContentDebugEnable(boolean enable) {
        savePreferenceValue("web_content_debug_enable", String.valueOf(enable));
    }

    /**
     * Writes the same key as setFromlastseenTimestamp, so whichever runs last is what
     * getFromlastseenTimestamp returns.
     */
    public void setFromlastseenStartTime(long time) {
        savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(time));
    }

    public void setFromlastseenTimestamp(long time) {
        savePreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP", String.valueOf(time));
    }

    /**
     * Returns -1 when unset; non-numeric text makes parseLong throw.
     */
    public long getFromlastseenTimestamp() {
        String v = readPreferenceValue("PREFERENCE_FROMLASTSEEN_START_TIMESTAMP");

        if (v == null || "".equals(v)) {
            return -1;
        }

        return Long.parseLong(v);
    }

    /**
     * Long.valueOf throws on null or non-numeric text. The exception is logged and 0 is returned,
     * so an unset time reads as 0.
     */
    public long getPanSyncTime(int networkId) {
        String v = readPreferenceValue("preference_pan_sync_time-" + networkId);

        long syncTime = 0;
        try {
            syncTime = Long.valueOf(v);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return syncTime;
    }

    public void savePanSyncTime(int networkId, long syncTime) {
        savePreferenceValue("preference_pan_sync_time-" + networkId, String.valueOf(syncTime));
    }

    /**
     * Same handling as getPanSyncTime, with -1 as the fallback.
     */
    public int getPanSortType(int networkId) {
        String v = readPreferenceValue("preference_pan_sort_type-" + networkId);

        int sortType = -1;
        try {
            sortType = Integer.valueOf(v);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return sortType;
    }

    public void savePanSortType(int networkId, int sortType) {
        savePreferenceValue("preference_pan_sort_type-" + networkId, String.valueOf(sortType));
    }

    /**
     * Defaults to false when unset; migratePreferenceValue fills this key from the legacy
     * call_remind_enable entries.
     */
    public boolean isCallRemindEnable(int userId) {
        String prefValue = readPreferenceValue("call_remind_enable_" + userId);
        if ((prefValue == null || "".equals(prefValue))) {
            return false;
        }
        return Boolean.parseBoolean(prefValue);
    }

    public void saveCallRemindEnable(int userId, boolean enable) {
        savePreferenceValue("call_remind_enable_" + userId, String.valueOf(enable));
    }

    /**
     * Defaults to true. disableMainGroupAlert stores "false", and enableMainGroupAlert deletes the
     * row, so enabling restores the default rather than storing "true".
     */
    public boolean isMainGroupAlert(int userId) {
        String prefValue = readPreferenceValue("main_group_alert_" + userId);
        if (prefValue == null || "".equals(prefValue)) {
            return true;
        }
        return Boolean.parseBoolean(prefValue);
    }

    public void disableMainGroupAlert(int userId) {
        savePreferenceValue("main_group_alert_" + userId, "false");
    }

    public void enableMainGroupAlert(int userId) {
        removePreferenceValue("main_group_alert_" + userId);
    }

    /**
     * Uses the seleced_group_ spelling, the same key migratePreferenceValue produces.
     */
    public void saveUserSelectedGroup(int userId, int groupId) {
        savePreferenceValue("seleced_group_" + userId, String.valueOf(groupId));
    }

    public boolean isDialWaitCallEnable() {
        String val = readPreferenceValue("dial_wait_call");
        if (val == null || "".equals(val))
            return false;
        return Boolean.parseBoolean(val);
    }

    public void saveDialWaitCallEnable(boolean enable) {
        savePreferenceValue("dial_wait_call", String.valueOf(enable));
    }

    /**
     * False until setMigrationChatMessageSortIdComplete stores "true".
     */
    public boolean isMigrationChatMessageSortIdComplete() {
        String val = readPreferenceValue("migration_chat_message_sort_id");
        if (TextUtils.isEmpty(val)) {
            return false;
        }
        return Boolean.parseBoolean(val);
    }

    public void setMigrationChatMessageSortIdComplete() {
        savePreferenceValue("migration_chat_message_sort_id", "true");
    }

    public void saveWebZoomLevel(int zoomLevel, int userId) {
        savePreferenceValue("mx_web_zoon_level_" + userId, String.valueOf(zoomLevel));
    }

    /**
     * Returns the stored level text unchanged, or "100" when there is no account or nothing is
     * stored for it.
     */
    public String getWebZoomLevel(final UserAccount currentUser) {
        String defaultZoomLevel = "100";
        String zoomLevel = null;
        if (currentUser != null) {
            zoomLevel = readPreferenceValue("mx_web_zoon_level_" + currentUser.getAccount_id());
        }

        if (TextUtils.isEmpty(zoomLevel)) {
            return defaultZoomLevel;
        }
        return zoomLevel;
    }

    /**
     * The caller's key is joined directly to the current identity id, e.g. "tab_" and id 9 give
     * "tab_9". A null current user or identity throws NullPointerException to the caller.
     */
    public void saveLastPositon(String key, int position) {
        savePreferenceValue(key + CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId(), String.valueOf(position));
    }

    /**
     * Builds the same key as saveLastPositon and returns -1 when it is unset.
     */
    public int getLastPosition(String key) {
        String value = readPreferenceValue(key + CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (value == null || "".equals(value))
            return -1;
        return Integer.parseInt(value);
    }

    /**
     * Inserts a row with is_init 1 into the init_flag table of the same database, under lock.
     * Failures are logged and printed, not thrown.
     */
    public void writeSQLToOpenDB() {
        synchronized (lock) {
            try {
                //插入或者更新值
                mDatabase.execSQL("INSERT OR REPLACE INTO init_flag (is_init) " +
                        "VALUES (1)", new Object[0]);
            } catch (Exception e) {
                MXLog.log("mxdebug","MXPreferenceEngine [writeSQLToOpenDB]Exception:"+e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
