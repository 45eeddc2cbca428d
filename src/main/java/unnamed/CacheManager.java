/*
 * Keeps a process-wide cache of per-user and per-network data. Each kind of data sits in a static
 * HashMap that is filled on first use from KitCommonUtils' object cache and written back whole
 * after each change. Most keys join a network id, a separator and an item id, so one map serves
 * every network. Location tasks, license module flags and network configs get one cache entry per
 * network, and the banner entries are likewise per network. Callers must go through getInstance
 * first: it creates the singleton and loads the user, groups, SSO tokens and catalogs, and most
 * writers lock on that instance. App configs and custom strings live only in memory.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.LicenseMeta;
import com.welbefen.kit.internal.common.bean.LicensedModules;
import com.welbefen.kit.internal.common.bean.NetWorkProject;
import com.welbefen.kit.internal.common.bean.PCOnlineStatus;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBNetWorkCustomConfig;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.circle.FeedPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.MiniApp;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Singleton with a private constructor. getInstance is the only place that creates it, so `this`
 * inside any method is the same object the synchronized(instance) blocks lock on.
 */
public class CacheManager {

    private CacheManager() {
    }

    /**
     * Set once by getInstance. Every synchronized(instance) block needs it non-null, because
     * synchronizing on null throws NullPointerException.
     */
    private static CacheManager instance = null;


    /**
     * The logged-in account. saveUser writes it to the "user" cache entry and sets it, while
     * setCurrentUser sets it in memory only. clearSession resets it to null so the next
     * getCurrentUser reloads it from disk.
     */
    private static UserAccount user = null;

    /**
     * Groups keyed by the group id as a string, persisted under "groups". It is not keyed by
     * network.
     */
    private static HashMap<String, GroupPO> groups = null;

    /**
     * OCUs keyed by "networkId:ocuId" as written by saveOcu and saveOcus, persisted under "ocus".
     */
    private static HashMap<String, ConversationOcuInfo> ocus = null;

    /**
     * SSO tokens keyed by "ocuId:scenario", persisted under "ocu_ssotoken".
     */
    private static HashMap<String, String> ocuSsoTokens = null;

    /**
     * Custom strings keyed by "networkId:key". They are held in memory only and are never written
     * to the cache.
     */
    private static HashMap<String, String> customStrings = null;

    /**
     * Catalogs keyed by the catalog id as a string, persisted under "catalogs".
     */
    private static HashMap<String, ConversationCatalog> catalogs = null;

    /**
     * OCU info keyed by "networkId:ocu_id", persisted under "ocuinfos". getOcuInfo, getOcuInfoMap
     * and the save methods all use this key form.
     */
    private static HashMap<String, ConversationOcuInfo> ocuInfos = null;

    /**
     * Client settings keyed by "networkId:client_settings" inside the single "client_settings"
     * cache entry.
     */
    private static HashMap<String, ClientSettings> clientSettings = null;


    private static HashMap<String, LicensedModules> licensedModules = null;

    private static HashMap<String, LicenseMeta> licenseMetas = null;

    /**
     * Outer key is the network id as a string. Each network's cache entry "licenseModules<id>"
     * stores this whole map, and loading an entry replaces the field outright.
     */
    private static HashMap<String, HashMap<String, Boolean>> licenseModuleFlags = null;

    /**
     * Tunnel white lists keyed by "networkId:tunnel_white_list" inside the "tunnel_white_list"
     * entry.
     */
    private static HashMap<String, TunnelWhiteList> tunnelWhiteLists = null;

    private static HashMap<String, PCOnlineStatus> onlineStatuses = null;

    /**
     * App configs keyed by "networkId:appID". They are held in memory only and start empty after
     * every restart.
     */
    private static HashMap<String, AppConfig> appConfigs = null;

    /**
     * Preferences keyed by the network id string concatenated directly with the preference's own
     * network id, with no separator.
     */
    private static HashMap<String, WBNetWorkPreferences> networkPreferences = null;

    /**
     * Custom configs keyed by "networkId_configNetworkId", persisted under
     * "network_custom_config".
     */
    private static HashMap<String, WBNetWorkCustomConfig> networkCustomConfigs = null;

    private static HashMap<String, ExtParam> extParams = null;

    /**
     * Outer key is the network id string. Each network has its own "networkConfig<id>" cache
     * entry, and loading an entry replaces the field.
     */
    private static HashMap<String, List<HashMap<String, Object>>> networkConfigs = null;

    /**
     * Unlike its neighbours this is an instance field; the single instance makes it behave the
     * same way. It is keyed by user id as a string.
     */
    private Map<String, List<String>> jsApiWhiteLists = null;

    /**
     * Outer key is the current account id string, and each value maps task keys to task data.
     * Stored per account in "location_tasks_<id>".
     */
    private static HashMap<String, HashMap<String, Object>> locationTasks = null;
    /************* 用户相关的缓存 *********************/

    private UserAccount loadUser() {
        // Locks on the singleton, so it may only run after instance is assigned; getInstance
        // assigns it on the line before the call.
        synchronized (instance) {
            return (UserAccount) KitCommonUtils.readObjectFromCache("user");
        }
    }

    public static CacheManager getInstance() {
        // The class object serves as the lock, because instance is still null on first entry and
        // cannot be locked on yet.
        Object mutex = CacheManager.class;
        synchronized (mutex) {
            if (instance == null) {
                synchronized (mutex) {
                    // Order matters here. instance must be set before loadUser runs, since
                    // loadUser synchronizes on it.
                    instance = new CacheManager();
                    user = instance.loadUser();
                    // Preloads groups, tokens and catalogs so that saveGroup and saveOcuSsoToken,
                    // which do not read the disk when their map is null, merge into what was
                    // cached.
                    groups = instance.getGroupMap();
                    ocuSsoTokens = instance.getOcuSsoTokenMap();
                    catalogs = instance.getCatalogMap();
                }
            }
            return instance;
        }
    }

    public ConversationOcuInfo getOcuInfo(int networkId, String ocuId) {


        // Loads lazily from "ocuinfos". A missing or empty cache then gives an empty map, so the
        // final get returns null rather than throwing.
        if (ocuInfos == null) {
            ocuInfos = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                    .readObjectFromCache("ocuinfos");
        }

        if (ocuInfos == null) {
            ocuInfos = new HashMap<String, ConversationOcuInfo>();
        }

        // The key must match saveOcuInfos. For example, networkId 4 and ocuId "abc" look up
        // "4:abc".
        return ocuInfos.get(String.valueOf(networkId) + ":" + ocuId);

    }

    public HashMap<String, ConversationOcuInfo> getOcuInfoMap() {
        if (ocuInfos == null) {
            ocuInfos = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                    .readObjectFromCache("ocuinfos");
        }
        if (ocuInfos == null) {
            ocuInfos = new HashMap<String, ConversationOcuInfo>();
        }
        return ocuInfos;
    }

    public HashMap<String, ConversationOcuInfo> getOcuMap() {
        // Same lazy load and empty fallback as getOcuInfoMap, but for the "ocus" entry. The
        // returned map is the live shared field, so changes made through it affect the cache in
        // memory.
        if (ocus == null) {
            ocus = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                    .readObjectFromCache("ocus");
        }
        if (ocus == null) {
            ocus = new HashMap<String, ConversationOcuInfo>();
        }
        return ocus;
    }

    /**
     * 清除当前用户相关的缓存数据以及用户令牌.
     */
    public void clearSession(Context context) {
        // Only these cache entries and in-memory maps are cleared. Groups, catalogs, client
        // settings and other network data survive a session clear.
        KitCommonUtils.deleteCachedObject("draft_mail");
        KitCommonUtils.deleteCachedObject("message_feed");
        KitCommonUtils.deleteCachedObject("apps");
        KitCommonUtils.deleteCachedObject("user");
        KitCommonUtils.deleteCachedObject("message_");
        KitCommonUtils.deleteCachedObject("ocu_ssotoken");
        KitCommonUtils.deleteCachedObject("app_ssotoken");
        // Resetting these fields to null makes the next getter reload from disk. Because the
        // matching entries were just deleted, that reload yields null or an empty map.
        user = null;
        ocus = null;
        ocuSsoTokens = null;
        customStrings = null;
        ocuInfos = null;
        // The stored user token goes last, after the cached objects and fields are gone.
        MXPreferenceEngine.getInstance(context).deleteUserToken();
    }

    public OcuImageInfo getOcuBannerInfo(int networkId) {

        // Each network has its own cache entry holding a one-entry map. For example, networkId 7
        // reads entry "ocuBannerInfo : 7", which holds {"7": info}.
        HashMap<String, OcuImageInfo> map = (HashMap<String, OcuImageInfo>) KitCommonUtils
                .readObjectFromCache("ocuBannerInfo : " + networkId);

        if (map != null && !map.isEmpty()) {
            return map.get(networkId + "");
        }
        return null;
    }

    public AppConfig getAppConfig(String configId, int currentNetworkId) {
        // Reads no cache because app configs are never persisted. Without a prior saveAppConfig
        // this returns null.
        if (appConfigs == null) {
            appConfigs = new HashMap<String, AppConfig>();
        }
        return appConfigs.get(currentNetworkId + ":" + configId);
    }

    public AppConfig findAppConfigByScheme(String scheme, int currentNetworkId) {

        // A null scheme would fail in equalsIgnoreCase below, so it returns null early.
        if (scheme == null) {
            return null;
        }

        if (appConfigs != null && !appConfigs.isEmpty()) {

            // Compares against every cached config, ignoring case, and returns the first match in
            // HashMap iteration order.
            for (AppConfig config : appConfigs.values()) {

                if (scheme.equalsIgnoreCase(config.getScheme_url())) {
                    return config;
                }
            }
        }

        return null;
    }

    public String getCustomString(int networkId, String key) {
        // The map exists only after saveCustomString has run since launch or since the last
        // clearSession, so an early call returns null.
        if (customStrings == null) {
            return null;
        }

        if (key == null || "".equals(key)) {
            return null;
        }
        return customStrings.get(String.valueOf(networkId) + ":" + key);
    }

    public ClientSettings getClientSettings(int networkId) {
        if (clientSettings == null) {
            clientSettings = (HashMap<String, ClientSettings>) KitCommonUtils
                    .readObjectFromCache("client_settings");
        }

        if (clientSettings == null) {
            clientSettings = new HashMap<String, ClientSettings>();
        }

        // For example, networkId 3 reads "3:client_settings" from the "client_settings" entry.
        return clientSettings.get(String.valueOf(networkId) + ":client_settings");
    }

    public UserAccount getCurrentUser() {
        // Each field is filled only when null. Calls go through instance, so getInstance must have
        // run first. The result is still null when no user was ever saved.
        if (user == null) {
            user = instance.loadUser();
        }

        if (groups == null) {
            groups = instance.getGroupMap();
        }

        if (ocus == null) {
            ocus = instance.getOcuMap();
        }

        if (ocuInfos == null) {
            ocuInfos = instance.getOcuInfoMap();
        }

        return user;
    }

    public ClientSettings getUserPreference(int accountId) {
        // The account id is used directly as the network id for the client-settings lookup.
        return getClientSettings(accountId);
    }

    public void cacheOcuInfos(List<ConversationOcuInfo> infos, int networkId) {
        // Delegates to saveOcuInfos, which merges by "networkId:ocu_id" and persists.
        saveOcuInfos(infos, networkId);
    }

    public void clearCache(Context context) {
        clearSession(context);
    }

    public UserAccount getCurrentAccount() {
        return getCurrentUser();
    }

    public UserAccount getUserAccount() {
        return getCurrentUser();
    }

    public UserAccount getCurrentUserAccount() {
        return getCurrentUser();
    }

    public UserAccount getAccountInfo() {
        return getCurrentUser();
    }

    public ExtParam getExtParam(int networkId) {
        if (extParams == null) {
            extParams = (HashMap<String, ExtParam>) KitCommonUtils
                    .readObjectFromCache("ext_param_list");
        }

        if (extParams == null) {
            extParams = new HashMap<String, ExtParam>();
        }

        return extParams.get(String.valueOf(networkId) + ":ext_param_list");
    }

    public List<String> getJsApiWhiteList() {
        // With no current user, -999 is used as the user id. The lookup then uses cache entry
        // "-999:js_api_white_list" and map key "-999".
        int userId = -999;
        if(getCurrentUser() != null) {
            userId = getCurrentUser().getAccount_id();
        }

        if(jsApiWhiteLists == null) {
            // The cache entry name includes the user id, but the map is loaded only while the
            // field is null.
            jsApiWhiteLists = (Map<String, List<String>>) KitCommonUtils
                    .readObjectFromCache(userId + ":js_api_white_list");
        }

        if(jsApiWhiteLists == null) {
            // Leaves an empty map in place so later calls skip the disk read, and returns null for
            // this call.
            jsApiWhiteLists = new HashMap<String, List<String>>();
            return null;
        }

        return jsApiWhiteLists.get("" + userId);
    }

    public LicenseMeta getLicenseMeta(int networkId) {
        if (licenseMetas == null) {
            licenseMetas = (HashMap<String, LicenseMeta>) KitCommonUtils
                    .readObjectFromCache("license_meta");
        }

        if (licenseMetas == null) {
            licenseMetas = new HashMap<String, LicenseMeta>();
        }

        return licenseMetas.get(String.valueOf(networkId) + ":license_meta");
    }

    public HashMap<String, Boolean> getLicenseModules(int networkId) {
        // Reloads when the map is missing or lacks this network. For network 3 that reads
        // "licenseModules3", whose stored map contains key "3" as written by saveLicenseModules.
        if (licenseModuleFlags == null || licenseModuleFlags.get(String.valueOf(networkId)) == null) {
            licenseModuleFlags = (HashMap<String, HashMap<String, Boolean>>) KitCommonUtils
                    .readObjectFromCache("licenseModules" + String.valueOf(networkId));
        }

        if (licenseModuleFlags == null) {
            licenseModuleFlags = new HashMap<String, HashMap<String, Boolean>>();
        }

        return licenseModuleFlags.get(String.valueOf(networkId));
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getLocationTasks() {

        UserAccount userAccount = getCurrentUser();
        // Tasks are scoped to a signed-in user with a current identity; without both this returns
        // null.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return null;
        }

        // The account id serves as the network key both here and in the cache entry name
        // "location_tasks_<id>".
        int currentNetworkId = userAccount.getAccount_id();
        // Reloads the per-account entry when the map is absent or has no entry for this account.
        // The loaded map replaces the field.
        if (locationTasks == null || locationTasks.get(String.valueOf(currentNetworkId)) == null) {
            locationTasks = (HashMap<String, HashMap<String, Object>>) KitCommonUtils
                    .readObjectFromCache("location_tasks_" + currentNetworkId);
        }

        if (locationTasks != null) {
            return locationTasks.get(String.valueOf(currentNetworkId));
        }
        return null;
    }

    public HashMap<String, Object> findNetworkConfig(int networkId, int networkConfigNetworkId) {

        // The local list shadows the static field. It is that network's entry, or null when
        // nothing was saved.
        List<HashMap<String, Object>> networkConfigs = getNetworkConfigs(networkId);
        if (networkConfigs == null) {
            return null;
        }

        HashMap<String, Object> map;

        for (int i = 0; i < networkConfigs.size(); i++) {

            map = networkConfigs.get(i);

            // Entries without "network_id" are skipped. Where present, the value must be an
            // Integer, because it is cast and unboxed for the == comparison.
            if (map != null && map.containsKey("network_id")) {
                if (networkConfigNetworkId == (Integer) map.get("network_id")) {
                    return map;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, WBNetWorkCustomConfig> getNetworkCustomConfigs() {

        if (networkCustomConfigs == null) {

            // A failed read is caught and printed, and the null check below then falls back to an
            // empty map.
            try {
                networkCustomConfigs = (HashMap<String, WBNetWorkCustomConfig>) KitCommonUtils
                        .readObjectFromCache("network_custom_config");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (networkCustomConfigs == null) {
            networkCustomConfigs = new HashMap<String, WBNetWorkCustomConfig>();
        }

        return networkCustomConfigs;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, WBNetWorkPreferences> getNetworkPreferences() {

        if (networkPreferences == null) {

            try {
                // Same guarded load as the custom configs. An exception leaves the field null
                // until the fallback below.
                networkPreferences = (HashMap<String, WBNetWorkPreferences>) KitCommonUtils
                        .readObjectFromCache("network_preferences");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        if (networkPreferences == null) {
            networkPreferences = new HashMap<String, WBNetWorkPreferences>();
        }

        return networkPreferences;
    }

    public NetWorkProject getNetworkProject(int networkId, int currentNetworkId, String project_id) {

        // The key must match saveNetworkCustomConfigs. For example, networkId 2 and
        // currentNetworkId 9 give "2_9".
        WBNetWorkCustomConfig config = getNetworkCustomConfigs().get(
                String.valueOf(networkId) + "_" + String.valueOf(currentNetworkId));
        if (config == null) {
            return null;
        }
        // Returns whatever the config resolves for project_id.
        return config.getProject(project_id);
    }

    @SuppressWarnings("unchecked")
    public List<HashMap<String, Object>> getNetworkConfigs(int networkId) {
        if (networkConfigs == null || networkConfigs.get(String.valueOf(networkId)) == null) {
            networkConfigs = (HashMap<String, List<HashMap<String, Object>>>) KitCommonUtils
                    .readObjectFromCache("networkConfig" + String.valueOf(networkId));
        }

        if (networkConfigs == null) {
            networkConfigs = new HashMap<String, List<HashMap<String, Object>>>();
        }

        return networkConfigs.get(String.valueOf(networkId));
    }

    public ConversationOcuInfo findOcuInfoByLaunchAppId(String launchAppId, int networkId) {

        // Scans every cached info regardless of key and returns the first whose launch app id
        // matches, in HashMap order.
        HashMap<String, ConversationOcuInfo> map = getOcuInfoMap();
        Map.Entry<String, ConversationOcuInfo> entry;
        ConversationOcuInfo info;
        for (Iterator<Map.Entry<String, ConversationOcuInfo>> it = map.entrySet().iterator(); it
                .hasNext(); ) {
            entry = it.next();
            info = entry.getValue();

            // launchAppId must be non-null, since equals is called on it.
            if (launchAppId.equals(info.getLaunch_app_id())) {
                return info;
            }
        }
        return null;
    }

    public PCOnlineStatus getOnlineStatus(int networkId) {
        if (onlineStatuses == null) {
            onlineStatuses = (HashMap<String, PCOnlineStatus>) KitCommonUtils
                    .readObjectFromCache("online_status");
        }

        if (onlineStatuses == null) {
            onlineStatuses = new HashMap<String, PCOnlineStatus>();
        }

        // For example, networkId 5 reads "5:online_status" from the "online_status" entry.
        return onlineStatuses.get(String.valueOf(networkId) + ":online_status");
    }

    public NewsData getNewsBannerInfo(int networkId) {
        @SuppressWarnings("unchecked")
        HashMap<String, NewsData> map = (HashMap<String, NewsData>) KitCommonUtils
                .readObjectFromCache("newsBannerInfo : " + networkId);

        if (map != null && !map.isEmpty()) {
            return map.get(networkId + "");
        }

        return null;

    }

    public TunnelWhiteList getTunnelWhiteList(int networkId) {
        if (tunnelWhiteLists == null) {
            tunnelWhiteLists = (HashMap<String, TunnelWhiteList>) KitCommonUtils
                    .readObjectFromCache("tunnel_white_list");
        }

        if (tunnelWhiteLists == null) {
            tunnelWhiteLists = new HashMap<String, TunnelWhiteList>();
        }

        // For example, networkId 6 reads "6:tunnel_white_list" from the "tunnel_white_list" entry.
        return tunnelWhiteLists.get(String.valueOf(networkId) + ":tunnel_white_list");
    }

    public void saveOcuBannerInfo(int networkId, OcuImageInfo ocuBannerInfo) {
        synchronized (instance) {
            // A null banner deletes that network's entry instead of storing null. getOcuBannerInfo
            // then returns null.
            if (ocuBannerInfo != null) {

                // A fresh map is written each time, so the entry only ever holds this network's
                // banner.
                HashMap<String, OcuImageInfo> map = new HashMap<String, OcuImageInfo>();

                map.put(networkId + "", ocuBannerInfo);
                KitCommonUtils.writeObjectToCache("ocuBannerInfo : " + networkId, map);
            } else {
                KitCommonUtils.deleteCachedObject("ocuBannerInfo : " + networkId);
            }
        }
    }

    public void removeAppConfig(String appID, int currentNetworkId) {
        // Memory only; nothing is deleted from disk because app configs are never written there.
        if (appConfigs == null)
            return;
        appConfigs.remove(currentNetworkId + ":" + appID);
    }

    public void saveCustomString(int networkId, String key, String value) {
        // Stored in memory only, under "networkId:key", and dropped by clearSession.
        synchronized (instance) {
            if (customStrings == null) {
                customStrings = new HashMap<String, String>();
            }
            customStrings.put(String.valueOf(networkId) + ":" + key, value);
        }
    }

    /**
     * 清除消息列表
     *
     * @param messageKey
     */
    public void clearMessages(String messageKey) {
        // Deletes only the entry for this key, the same name that saveMessages and getMessages
        // use.
        KitCommonUtils.deleteCachedObject("message_" + messageKey);
    }

    public void saveCatalog(ConversationCatalog catalog) {
        synchronized (instance) {
            if (catalogs == null) {
                // Reads the disk before creating an empty map, so the write below merges into the
                // cached catalogs instead of replacing them.
                catalogs = (HashMap<String, ConversationCatalog>) KitCommonUtils
                        .readObjectFromCache("catalogs");
            }
            if (catalogs == null) {
                catalogs = new HashMap<String, ConversationCatalog>();
            }
            catalogs.put(String.valueOf(catalog.getId()), catalog);
            // The whole map is written back on every single save.
            KitCommonUtils.writeObjectToCache("catalogs", catalogs);
        }
    }

    public void removeLocationTask(String key) {

        // Does nothing without a signed-in user and current identity, the same rule as
        // getLocationTasks.
        UserAccount userAccount = getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }

        int currentNetworkId = userAccount.getAccount_id();
        if (locationTasks == null || locationTasks.get(String.valueOf(currentNetworkId)) == null) {
            locationTasks = (HashMap<String, HashMap<String, Object>>) KitCommonUtils
                    .readObjectFromCache("location_tasks_" + currentNetworkId);
        }

        if (locationTasks != null) {
            HashMap<String, Object> tasks = locationTasks.get(String.valueOf(currentNetworkId));
            // Writes back only when this account has tasks. Removing an absent key still rewrites
            // the unchanged map.
            if (tasks != null) {
                tasks.remove(key);
                KitCommonUtils.writeObjectToCache("location_tasks_" + currentNetworkId,
                        locationTasks);
            }
        }
    }

    public void saveCatalogs(List<ConversationCatalog> catalogs) {
        synchronized (instance) {
            // The parameter shadows the static field, so the field is always qualified with
            // CacheManager.
            if (CacheManager.catalogs == null) {
                CacheManager.catalogs = (HashMap<String, ConversationCatalog>) KitCommonUtils
                        .readObjectFromCache("catalogs");
            }

            if (CacheManager.catalogs == null) {
                CacheManager.catalogs = new HashMap<String, ConversationCatalog>();
            }

            // A null or empty list adds nothing, but the map is still written back below.
            if (catalogs != null && !catalogs.isEmpty()) {
                for (ConversationCatalog catalog : catalogs) {
                    CacheManager.catalogs.put(String.valueOf(catalog.getId()), catalog);
                }
            }
            KitCommonUtils.writeObjectToCache("catalogs", CacheManager.catalogs);
        }
    }

    public void saveAppConfig(AppConfig config, int currentNetworkId) {

        // A null config is ignored, since config.getAppID() below would throw.
        if (config == null)
            return;

        synchronized (instance) {
            if (appConfigs == null)
                appConfigs = new HashMap<String, AppConfig>();
            // Kept in memory only under "currentNetworkId:appID", for example "4:weather" for app
            // id "weather" on network 4.
            appConfigs.put(currentNetworkId + ":" + config.getAppID(), config);
        }
    }

    public void saveGroup(GroupPO group) {
        synchronized (instance) {
            // Unlike saveCatalog, the disk is not read here. If groups was never loaded, the write
            // stores only this group; getInstance normally loads it first.
            if (groups == null) {
                groups = new HashMap<String, GroupPO>();
            }
            groups.put(String.valueOf(group.getId()), group);
            KitCommonUtils.writeObjectToCache("groups", groups);
        }
    }

    public void saveExtParam(ExtParam extParam, int networkId) {
        synchronized (instance) {

            if (extParams == null) {
                extParams = (HashMap<String, ExtParam>) KitCommonUtils
                        .readObjectFromCache("ext_param_list");
            }

            if (extParams == null) {
                extParams = new HashMap<String, ExtParam>();
            }

            // For example, networkId 2 stores under "2:ext_param_list", the same key getExtParam
            // reads.
            extParams.put(String.valueOf(networkId) + ":ext_param_list", extParam);
            KitCommonUtils.writeObjectToCache("ext_param_list", extParams);
        }
    }

    public void saveGroups(List<GroupPO> groups) {
        synchronized (instance) {
            if (CacheManager.groups == null) {
                CacheManager.groups = new HashMap<String, GroupPO>();
            }

            // A null or empty list adds nothing, but the existing map is still written back.
            if (groups != null && !groups.isEmpty()) {
                for (GroupPO group : groups) {
                    CacheManager.groups.put(String.valueOf(group.getId()), group);
                }
            }

            KitCommonUtils.writeObjectToCache("groups", CacheManager.groups);
        }
    }

    public void saveLocationTasks(HashMap<String, Object> tasks) {
        synchronized (instance) {
            // Calls getCurrentUser while holding the lock. Java monitors are reentrant, so the
            // nested lock in loadUser does not block.
            UserAccount userAccount = getCurrentUser();
            if (userAccount == null || userAccount.getCurrentIdentity() == null) {
                return;
            }

            int currentNetworkId = userAccount.getAccount_id();
            if (locationTasks == null || locationTasks.get(String.valueOf(currentNetworkId)) == null) {
                locationTasks = (HashMap<String, HashMap<String, Object>>) KitCommonUtils
                        .readObjectFromCache("location_tasks_" + currentNetworkId);
            }

            if (locationTasks == null) {
                locationTasks = new HashMap<String, HashMap<String, Object>>();
            }

            // Replaces this account's whole task map rather than merging individual tasks.
            locationTasks.put(String.valueOf(currentNetworkId), tasks);

            KitCommonUtils.writeObjectToCache("location_tasks_" + currentNetworkId, locationTasks);
        }
    }

    public void addGroups(HashMap<String, GroupPO> groups) {
        synchronized (instance) {
            if (CacheManager.groups == null) {
                CacheManager.groups = new HashMap<String, GroupPO>();
            }
            // A null argument neither changes the map nor writes to the cache.
            if (groups != null) {
                CacheManager.groups.putAll(groups);
                KitCommonUtils.writeObjectToCache("groups", CacheManager.groups);
            }
        }
    }

    public void saveNetworkCustomConfigs(List<WBNetWorkCustomConfig> networkCustomConfigs, int networkId) {
        synchronized (instance) {
            if (CacheManager.networkCustomConfigs == null) {
                // Loads from disk, with an empty-map fallback, so the new configs merge into the
                // stored ones.
                CacheManager.networkCustomConfigs = getNetworkCustomConfigs();
            }

            if (networkCustomConfigs != null && !networkCustomConfigs.isEmpty()) {
                for (WBNetWorkCustomConfig config : networkCustomConfigs) {
                    // Key is "networkId_configNetworkId", for example "2_9", the same form
                    // getNetworkProject looks up.
                    CacheManager.networkCustomConfigs.put(String.valueOf(networkId) + "_" + config
                            .getNetwork_id(), config);
                }
            }

            KitCommonUtils.writeObjectToCache("network_custom_config",
                    CacheManager.networkCustomConfigs);
        }
    }

    public void saveFeed(FeedPO feed) {
        // A single feed entry, overwritten on each save and deleted by clearSession.
        KitCommonUtils.writeObjectToCache("message_feed", feed);
    }

    public void saveClientSettings(ClientSettings config, int networkId) {
        synchronized (instance) {
            if (clientSettings == null) {
                clientSettings = (HashMap<String, ClientSettings>) KitCommonUtils
                        .readObjectFromCache("client_settings");
            }

            if (clientSettings == null) {
                clientSettings = new HashMap<String, ClientSettings>();
            }

            // Replaces any settings already stored for this network, then persists the whole map.
            clientSettings.put(String.valueOf(networkId) + ":client_settings", config);

            KitCommonUtils.writeObjectToCache("client_settings", clientSettings);
        }
    }

    public void saveMessages(String messageKey, List<MessagePO> messages) {
        // The list must be a Serializable implementation, or the cast throws ClassCastException.
        KitCommonUtils.writeObjectToCache("message_" + messageKey, (Serializable) messages);
    }

    public void setCurrentUser(UserAccount user) {
        // Memory only. Unlike saveUser nothing is written, so after a restart getCurrentUser
        // reloads the last saved user.
        CacheManager.user = user;
    }

    public void saveNetworkPreferences(List<WBNetWorkPreferences> networkPreferences, int networkId) {
        synchronized (instance) {
            if (CacheManager.networkPreferences == null) {
                CacheManager.networkPreferences = getNetworkPreferences();
            }

            if (networkPreferences != null && !networkPreferences.isEmpty()) {
                for (WBNetWorkPreferences preferences : networkPreferences) {
                    // No separator is used: networkId 12 with a preference network id of 3 gives
                    // key "123".
                    CacheManager.networkPreferences.put(String.valueOf(networkId)
                            + preferences.getNetwork_id(), preferences);
                }
            }

            KitCommonUtils.writeObjectToCache("network_preferences", CacheManager.networkPreferences);
        }
    }

    /**
     * The method-level lock is on `this`, the singleton, so it shares the monitor with the
     * synchronized(instance) blocks.
     */
    public synchronized void saveJsApiWhiteList(List<String> list, int userId) {

        if(jsApiWhiteLists == null) {
            jsApiWhiteLists = new HashMap<String, List<String>>();
        }

        jsApiWhiteLists.put("" + userId, list);

        // The entry is named after this user id, but it stores the whole map, including any other
        // users' lists already in memory.
        KitCommonUtils.writeObjectToCache(userId + ":js_api_white_list", (Serializable) jsApiWhiteLists);
    }

    public void saveNewsBannerInfo(int networkId, NewsData newsBannerInfo) {
        synchronized (instance) {
            // Mirrors saveOcuBannerInfo: null deletes the per-network entry, otherwise a one-entry
            // map is written.
            if (newsBannerInfo != null) {

                HashMap<String, NewsData> map = new HashMap<String, NewsData>();
                map.put(networkId + "", newsBannerInfo);
                KitCommonUtils.writeObjectToCache("newsBannerInfo : " + networkId, map);
            } else {
                KitCommonUtils.deleteCachedObject("newsBannerInfo : " + networkId);
            }
        }
    }

    public void saveLicenseMeta(LicenseMeta licenseMeta, int networkId) {
        synchronized (instance) {
            if (licenseMetas == null) {
                licenseMetas = (HashMap<String, LicenseMeta>) KitCommonUtils
                        .readObjectFromCache("license_meta");
            }

            if (licenseMetas == null) {
                licenseMetas = new HashMap<String, LicenseMeta>();
            }

            // For example, networkId 8 stores under "8:license_meta" in the shared "license_meta"
            // entry.
            licenseMetas.put(String.valueOf(networkId) + ":license_meta", licenseMeta);
            KitCommonUtils.writeObjectToCache("license_meta", licenseMetas);
        }
    }

    public void saveOcu(ConversationOcuInfo ocu, int networkId) {
        synchronized (instance) {
            if (ocus == null) {
                ocus = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                        .readObjectFromCache("ocus");
            }
            if (ocus == null) {
                ocus = new HashMap<String, ConversationOcuInfo>();
            }
            // Key is "networkId:id", for example "3:42" for OCU id 42 on network 3.
            ocus.put(String.valueOf(networkId) + ":" + String.valueOf(ocu.getId()), ocu);
            KitCommonUtils.writeObjectToCache("ocus", ocus);
        }
    }

    public void saveLicenseModules(HashMap<String, Boolean> licenseModules, int networkId) {
        synchronized (instance) {
            // Loads this network's entry first so that the other keys it holds are kept when the
            // map is rewritten.
            if (licenseModuleFlags == null || licenseModuleFlags.get(String.valueOf(networkId)) == null) {
                licenseModuleFlags = (HashMap<String, HashMap<String, Boolean>>) KitCommonUtils
                        .readObjectFromCache("licenseModules" + String.valueOf(networkId));
            }

            if (licenseModuleFlags == null) {
                licenseModuleFlags = new HashMap<String, HashMap<String, Boolean>>();
            }

            // Replaces the whole flag map for this network. The entry written is named after the
            // network but contains the full outer map.
            licenseModuleFlags.put(String.valueOf(networkId), licenseModules);
            KitCommonUtils.writeObjectToCache("licenseModules" + String.valueOf(networkId),
                    licenseModuleFlags);
        }
    }

    public void saveOcuInfos(List<ConversationOcuInfo> infos, int networkId) {
        synchronized (instance) {

            if (ocuInfos == null) {
                ocuInfos = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                        .readObjectFromCache("ocuinfos");
            }

            if (ocuInfos == null) {
                ocuInfos = new HashMap<String, ConversationOcuInfo>();
            }

            // Each info is keyed "networkId:ocu_id", which lets getOcuInfo find it by network and
            // OCU id.
            if (infos != null && !infos.isEmpty()) {
                for (ConversationOcuInfo ocuInfo : infos) {
                    ocuInfos.put(String.valueOf(networkId) + ":" + ocuInfo.getOcu_id(), ocuInfo);
                }
            }

            KitCommonUtils.writeObjectToCache("ocuinfos", ocuInfos);
        }
    }

    public void saveNetworkConfigs(List<HashMap<String, Object>> networkConfigs, int networkId) {
        synchronized (instance) {
            // The parameter shadows the field, so the field is qualified. It reloads when the map
            // lacks this network.
            if (CacheManager.networkConfigs == null
                    || CacheManager.networkConfigs.get(String.valueOf(networkId)) == null) {
                CacheManager.networkConfigs = (HashMap<String, List<HashMap<String, Object>>>) KitCommonUtils
                        .readObjectFromCache("networkConfig" + String.valueOf(networkId));
            }

            if (CacheManager.networkConfigs == null) {
                CacheManager.networkConfigs = new HashMap<String, List<HashMap<String, Object>>>();
            }

            // Replaces this network's config list wholesale, then writes "networkConfig<id>".
            CacheManager.networkConfigs.put(String.valueOf(networkId), networkConfigs);
            KitCommonUtils.writeObjectToCache("networkConfig" + String.valueOf(networkId),
                    CacheManager.networkConfigs);

        }
    }

    public void saveOcus(List<ConversationOcuInfo> ocus, int networkId) {
        synchronized (instance) {
            if (CacheManager.ocus == null) {
                CacheManager.ocus = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                        .readObjectFromCache("ocus");
            }

            if (CacheManager.ocus == null) {
                CacheManager.ocus = new HashMap<String, ConversationOcuInfo>();
            }

            // Same key form as saveOcu, "networkId:id". A null or empty list still rewrites the
            // stored map.
            if (ocus != null && !ocus.isEmpty()) {
                for (ConversationOcuInfo ocu : ocus) {
                    CacheManager.ocus.put(String.valueOf(networkId) + ":" + String.valueOf(ocu.getId()),
                            ocu);
                }
            }
            KitCommonUtils.writeObjectToCache("ocus", CacheManager.ocus);
        }
    }

    public void saveOnlineStatus(PCOnlineStatus onlineStatus, int networkId) {
        synchronized (instance) {
            if (onlineStatuses == null) {

                onlineStatuses = (HashMap<String, PCOnlineStatus>) KitCommonUtils
                        .readObjectFromCache("online_status");
            }

            if (onlineStatuses == null) {
                onlineStatuses = new HashMap<String, PCOnlineStatus>();
            }

            // One status per network, replaced on each save.
            onlineStatuses.put(String.valueOf(networkId) + ":online_status", onlineStatus);

            KitCommonUtils.writeObjectToCache("online_status", onlineStatuses);
        }
    }

    public void saveOcuSsoToken(String ocuId, String scenario, String token) {
        synchronized (instance) {
            // Like saveGroup, the disk is not read when the map is null; getInstance loads the
            // tokens ahead of time.
            if (ocuSsoTokens == null) {
                ocuSsoTokens = new HashMap<String, String>();
            }
            // Key is "ocuId:scenario", the form getOcuSsoToken reads as "account:scenario".
            ocuSsoTokens.put(ocuId + ":" + scenario, token);
            KitCommonUtils.writeObjectToCache("ocu_ssotoken", ocuSsoTokens);
        }
    }

    public void saveTunnelWhiteList(TunnelWhiteList tunnelWhiteList, int networkId) {
        synchronized (instance) {
            if (tunnelWhiteLists == null) {

                tunnelWhiteLists = (HashMap<String, TunnelWhiteList>) KitCommonUtils
                        .readObjectFromCache("tunnel_white_list");
            }

            if (tunnelWhiteLists == null) {
                tunnelWhiteLists = new HashMap<String, TunnelWhiteList>();
            }

            // One white list per network, replaced on each save.
            tunnelWhiteLists.put(String.valueOf(networkId) + ":tunnel_white_list", tunnelWhiteList);

            KitCommonUtils.writeObjectToCache("tunnel_white_list", tunnelWhiteLists);
        }
    }

    public void saveOcuInfo(ConversationOcuInfo ocuInfo, int networkId) {

        synchronized (instance) {

            if (CacheManager.ocuInfos == null) {
                CacheManager.ocuInfos = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                        .readObjectFromCache("ocuinfos");
            }

            if (CacheManager.ocuInfos == null) {
                CacheManager.ocuInfos = new HashMap<String, ConversationOcuInfo>();
            }

            // The same key form and persisting step as saveOcuInfos, for a single entry.
            CacheManager.ocuInfos.put(String.valueOf(networkId) + ":" + ocuInfo.getOcu_id(), ocuInfo);

            KitCommonUtils.writeObjectToCache("ocuinfos", CacheManager.ocuInfos);
        }
    }

    public void saveUser(UserAccount userAccount) {
        synchronized (instance) {
            // Writes to disk before setting the field, and logs the saved account.
            KitCommonUtils.writeObjectToCache("user", userAccount);
            MXLog.log("mxdebug", "MXCacheManager save [cacheUser]user:" + userAccount);
            CacheManager.user = userAccount;
        }
    }

    public ConversationCatalog getCatalog(String catalogId) {
        if (catalogs == null) {
            // Same lazy load and empty fallback as getCatalogMap. Catalog ids are looked up as
            // given.
            catalogs = (HashMap<String, ConversationCatalog>) KitCommonUtils
                    .readObjectFromCache("catalogs");
        }
        if (catalogs == null) {
            catalogs = new HashMap<String, ConversationCatalog>();
        }
        return catalogs.get(catalogId);
    }

    public HashMap<String, ConversationCatalog> getCatalogMap() {
        if (catalogs == null) {
            catalogs = (HashMap<String, ConversationCatalog>) KitCommonUtils
                    .readObjectFromCache("catalogs");
        }
        if (catalogs == null) {
            catalogs = new HashMap<String, ConversationCatalog>();
        }
        return catalogs;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, GroupPO> getGroupMap() {

        if (groups == null) {

            // A failed read is caught and printed, and an empty map is used instead.
            try {
                groups = (HashMap<String, GroupPO>) KitCommonUtils.readObjectFromCache("groups");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        if (groups == null) {
            groups = new HashMap<String, GroupPO>();
        }
        return groups;
    }

    public FeedPO getFeed() {
        // Not kept in memory; every call reads the "message_feed" entry from disk.
        return (FeedPO) KitCommonUtils.readObjectFromCache("message_feed");
    }

    @SuppressWarnings("unchecked")
    public List<MessagePO> getMessages(String messageKey) {
        // Also read from disk on each call. It returns null when no list was saved under
        // "message_" + messageKey.
        return (List<MessagePO>) KitCommonUtils.readObjectFromCache("message_" + messageKey);
    }

    @SuppressWarnings("unchecked")
    public void loadMiniApps(final ServiceCallback callBack) {

        // A missing or empty cached list triggers a GET request. Otherwise the cached list goes
        // straight to the callback on the calling thread.
        List<MiniApp> apps = (List<MiniApp>) KitCommonUtils.readObjectFromCache("apps");

        if (apps == null || apps.size() == 0) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            RequestConfig config = new RequestConfig();
            config.setMethod(MXMethod.GET);
            config.applyInterface(MXInterface.GET_MINI_APPS);
            config.setParams(null);
            config.setUploadFiles(null);
            config.setFormParams(list);

            ResponseCallback rcallBack = new ResponseCallback() {

                @Override
                public void success(Object returnObject) {

                    // The response is expected to be a JSON array. fastjson's getIntValue and
                    // getBooleanValue yield 0 and false for missing fields.
                    JSONArray array = (JSONArray) returnObject;
                    ArrayList<MiniApp> apps = new ArrayList<MiniApp>();
                    JSONObject object;
                    for (int i = 0; i < array.size(); i++) {
                        object = (JSONObject) array.get(i);
                        MiniApp miniApp = new MiniApp();
                        miniApp.setId(object.getIntValue("id"));
                        miniApp.setName(object.getString("name"));
                        miniApp.setText(object.getString("text"));
                        miniApp.setPlugin(object.getBooleanValue("plugin"));
                        apps.add(miniApp);
                    }
                    // The parsed list is cached before the callback, so the next call is served
                    // from the cache.
                    KitCommonUtils.writeObjectToCache("apps", apps);
                    mCallBack.success(apps);
                }

                @Override
                public void failure(MXError mxError) {
                    mCallBack.failure(mxError);
                }

            };

            // The caller's callback is attached to rcallBack before execute starts the request.
            rcallBack.setViewCallBack(callBack);
            new RequestExecutor(rcallBack).execute(config);

        } else {

            callBack.success(apps);
        }

    }

    public ConversationOcuInfo getOcu(String identifier, String account) {
        if (ocus == null) {
            ocus = (HashMap<String, ConversationOcuInfo>) KitCommonUtils
                    .readObjectFromCache("ocus");
        }
        if (ocus == null) {
            ocus = new HashMap<String, ConversationOcuInfo>();
        }
        // Looks up "identifier:account" in the same map that saveOcu fills with "networkId:id"
        // keys.
        return ocus.get(identifier + ":" + account);
    }

    public String getOcuSsoToken(String account, String scenario) {
        if (ocuSsoTokens == null) {
            ocuSsoTokens = (HashMap<String, String>) KitCommonUtils
                    .readObjectFromCache("ocu_ssotoken");
        }
        if (ocuSsoTokens == null) {
            ocuSsoTokens = new HashMap<String, String>();
        }
        // The map is loaded before this check, so even a rejected call leaves the tokens in
        // memory.
        if (account == null || "".equals(account) || scenario == null || "".equals(scenario)) {
            return null;
        }
        return ocuSsoTokens.get(account + ":" + scenario);
    }

    public HashMap<String, String> getOcuSsoTokenMap() {
        // Returns the live shared map after the same lazy load and empty fallback. getInstance
        // uses it to preload tokens.
        if (ocuSsoTokens == null) {
            ocuSsoTokens = (HashMap<String, String>) KitCommonUtils
                    .readObjectFromCache("ocu_ssotoken");
        }
        if (ocuSsoTokens == null) {
            ocuSsoTokens = new HashMap<String, String>();
        }
        return ocuSsoTokens;
    }

}
