/*
 * Builds analytics events for app lifecycle, mini-app sessions and caller-supplied events, caches
 * them through CacheEngine, and uploads them in batches. Most of the add…Event methods stamp a new
 * MXEventBean with user, product and network JSON. When fine location is granted and an
 * EventInterceptor is set, the bean goes to the interceptor; otherwise it is inserted directly,
 * and addEvent is the path that inserts with a coordinate. The singleton keeps pairing state
 * between calls: addAppStartEvent must come before addAppStartUsedTime, and the mini-app start,
 * used-time and end calls move a cached bean through sentinel start times. uploadMXEvents reads
 * thresholds that getEventReportSetting fetches from the server and stores in key-value storage.
 */
package com.welbefen.kit.internal.common.assist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;

import unnamed.CacheManager;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Singleton holding in-memory pairing state between event calls; the recorded events live in
 * CacheEngine, and thresholds live in preferences and MXAPI key-value storage.
 */
public class EventRecordHelper {

    /**
     * Sent as the version field of every uploaded event object.
     */
    private static final String  EVENTS_VERSION      = "1.0";
    /**
     * Minimum gap of 60,000 ms between successful uploadStartApp reports, compared against the
     * last success time stored in preferences.
     */
    public final int             DEFAULT_UPLOAD_INTERVAL = 1 * 60 * 1000;

    public final static int      SCENARIO_1000       = 1000;
    public final static int      SCENARIO_1001       = 1001;
    public final static int      SCENARIO_1002       = 1002;
    public final static int      SCENARIO_1003       = 1003;
    public final static int      SCENARIO_1004       = 1004;
    public final static int      SCENARIO_1005       = 1005;
    public final static int      SCENARIO_1006       = 1006;
    public final static int      SCENARIO_1007       = 1007;
    public final static int      SCENARIO_1008       = 1008;
    public final static int      SCENARIO_1101       = 1101;
    public final static int      SCENARIO_1102       = 1102;
    public final static int      SCENARIO_1103       = 1103;
    public final static int      SCENARIO_1201       = 1201;
    public final static int      SCENARIO_1202       = 1202;
    public final static int      SCENARIO_1301       = 1301;
    public final static int      SCENARIO_1302       = 1302;
    public final static int      SCENARIO_1303       = 1303;
    public final static int      SCENARIO_1304       = 1304;
    public final static int      SCENARIO_1401       = 1401;
    public final static int      SCENARIO_1501       = 1501;
    public static final String   RUNNING_ID          = "running_man";
    public static final String   MAIL_ID             = "mail";
    /**
     * Default batch size: once this many events are cached, uploadMXEvents sends them before the
     * report interval has passed, unless a different positive numberLimit has been stored.
     */
    private static final int     EVENT_EVENT_REPORT_LIMIT_NUMBER = 20;
    /**
     * Settings are fetched at most once per 86,400,000 ms (24 hours), measured from the last
     * successful fetch.
     */
    private static final long    EVENT_EVENT_REPORT_SETTING_INTERVAL_TIME = 24 * 60 * 60 * 1000;

    /**
     * Default returned by getLocationIntervalTime, 120,000 ms, until a positive locationTimeLimit
     * has been saved.
     */
    public static final int      GET_LOCATION_INTERVAL_TIME = 2 * 60 * 1000;

    // APP事件
    public static final String   EVENT_APP_START     = "app_start";
    public static final String   EVENT_APP_START_LOADING = "app_start_loading";
    public static final String   EVENT_APP_ACTIVATE  = "app_activate";
    public static final String   EVENT_APP_CHANGE    = "app_switch";
    public static final String   EVENT_APP_END       = "app_end";
    // 小程序事件
    public static final String   EVENT_MINIAPP_START = "miniapp_start";
    public static final String   EVENT_MINIAPP_USED_TIME = "miniapp_used_time";         // 小程序使用时长
    public static final String   EVENT_MINIAPP_END   = "miniapp_end";
    /**
     * Keys under which server-supplied settings are kept in MXAPI key-value storage as decimal
     * strings; each getter below parses its value back.
     */
    private static final String  KEY_LOCATION_INTERVAL_TIME = "key_location_interval_time";
    private static final String  KEY_EVENT_REPORT_INTERVAL_TIME = "key_event_report_interval_time";
    private static final String  KEY_EVENT_REPORT_LIMIT_NUMBER = "key_event_report_limit_number";
    private static final String  KEY_EVENT_REPORT_GET_SETTING_TIME = "key_event_report_get_setting_time";

    // OCU事件
    public static final String   EVENT_OCU_READ = "officialAccount_read";
    public static final String   EVENT_OUC_PUBLISH = "officialAccount_publish";
    public static final String   EVENT_OCU_SHARE = "officialAccount_share";
    public static final String   EVENT_TYPE_START_APP    = "startApp";

    /**
     * Default report interval for uploadMXEvents, returned while no positive timeLimit has been
     * saved.
     */
    public static final int      UPLOAD_EVENTS_INTERVAL_TIME = 60 * 1000;   // 间隔时间

    /**
     * Group codes written into event_group: 1 for app lifecycle events, 2 for mini-app events, 3
     * for events passed to addOcuEvent.
     */
    public final static int      EVENT_GROUP_APP     = 1;

    public final static int      EVENT_GROUP_MINIAPP = 2;

    public final static int      EVENT_GROUP_OCU     = 3;

    /**
     * Time of the last accepted mini-app start. Starting at 0 lets the first call through, because
     * the current time is far above the 1000 ms window.
     */
    private long                 lastAddMiniAppStartTime = 0;

    /**
     * Per-appId record of the latest mini-app start event. Its start time doubles as a state
     * marker: a positive time means started but not yet measured, -1 means addMiniAppUsedEvent has
     * logged the duration, and -2 means addMiniAppEndEvent has logged the end.
     */
    private HashMap<String, MXEventBean> miniAppUsedMap  = new HashMap<>();

    /**
     * Held only through its getter and setter; nothing in this class reads it.
     */
    private MXEventBean openArticleEvent;

    /**
     * Set by addAppStartEvent and cleared by addAppStartUsedTime once it has been paired into an
     * app_start event.
     */
    private MXEventBean appStartLoadingEvent;

    /**
     * Private, so getInstance is the only way to reach the shared pairing state.
     */
    private EventRecordHelper() {
    }

    private static EventRecordHelper uniqueInstance = null;

    /**
     * Receives each event built while fine location is granted. When it is null, events go
     * straight to the cache without a coordinate.
     */
    private EventInterceptor     mLocationListener;

    /** 定位回调 */
    public interface LocationCallback {

        /**
         * Delivers a position in the same longitude-then-latitude order that addEvent takes.
         */
        void onLocation(double longitude, double latitude);
    }

    /** 事件记录 */
    public interface EventInterceptor {

        /**
         * Called with the fully built event in place of inserting it, so whether the event is
         * stored is up to the implementation.
         */
        void intercept(MXEventBean mxEventBean);
    }

    /**
     * Creates the instance lazily. The second null check inside the class lock stops two threads
     * that both saw null from building two instances.
     */
    public static EventRecordHelper getInstance() {
        if (uniqueInstance == null) {
            synchronized (EventRecordHelper.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new EventRecordHelper();
                }
            }
        }
        return uniqueInstance;
    }

    /**
     * Records app_activate once per installed version name by comparing the stored version with
     * the current one. Example: stored 2.3 and installed 2.4, so 2.4 is saved and one event is
     * recorded; the next call sees 2.4 on both sides and returns. No logged-in user is required,
     * and the user JSON is then empty.
     */
    public void addAppActivateEvent(Context context) {
        String versonName = getVersonName(context);
        String currentVersonName = MXSharePreferenceUtils.getCurrentAppVersion(context);
        if (!TextUtils.isEmpty(currentVersonName) && TextUtils.equals(currentVersonName, versonName)) {
            return;
        }

        // An empty version name records nothing and saves nothing. This includes a failed package
        // lookup, which getVersonName turns into an empty string.
        if (TextUtils.isEmpty(versonName)) {
            return;
        }

        // 保存当前版本号
        MXSharePreferenceUtils.saveCurrentAppVersion(context, versonName);

        // The version was saved before the event is built, so it stays marked as seen even if the
        // rest of this method fails.
        long startTime = System.currentTimeMillis();

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_APP_ACTIVATE);
        eventBean.setEvent_group(EVENT_GROUP_APP);
        eventBean.setEvent_start_time(startTime);

        // The context blocks are serialised to strings now, so the stored event reflects user,
        // package and network at recording time; device details are only added at upload.
        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        // With location allowed and an
        // interceptor set, the event is handed to the interceptor and not inserted here. It
        // reaches the cache only if the interceptor passes it on, for example through addEvent.
        // Without an interceptor, or without the permission, it is inserted directly with no
        // coordinate.
        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * Records app_switch with the time spent in the foreground, measured from the time saved by
     * saveNewestForegroundTime. Nothing is recorded when no user is logged in.
     */
    public void addAppChangeEvent(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;
        }

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_APP_CHANGE);
        eventBean.setEvent_group(EVENT_GROUP_APP);

        long foregroundTime = getNewestForegroundTime(context);

        long backgroundTime = System.currentTimeMillis();
        eventBean.setEvent_start_time(backgroundTime);

        // Used time is set only for a positive interval after a saved foreground time. Example:
        // foreground 100,000 and now 160,000 give 60,000 ms, while a foreground time of 0 leaves
        // used time unset.
        if (foregroundTime > 0 && backgroundTime > foregroundTime) {
            eventBean.setUsed_time(backgroundTime - foregroundTime);
        }

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        // Same permission and interceptor routing as addAppActivateEvent.
        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * Only remembers the start moment as an app_start_loading event; nothing is cached or sent
     * here. A second call before addAppStartUsedTime replaces the earlier start time.
     */
    public void addAppStartEvent(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;
        }

        long startTime = System.currentTimeMillis();

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_APP_START_LOADING);
        eventBean.setEvent_start_time(startTime);

        this.setAppStartLoadingEvent(eventBean);

    }

    /**
     * Pairs the remembered loading event with the current time to produce app_start. Nothing
     * happens if no user is logged in or if addAppStartEvent has not run since the last pairing.
     */
    public void addAppStartUsedTime(Context context) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;
        }

        MXEventBean appStartLoadingEvent = this.getAppStartLoadingEvent();
        if (appStartLoadingEvent == null) {
            return;
        }

        long endTime = System.currentTimeMillis();

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_APP_START);
        eventBean.setEvent_group(EVENT_GROUP_APP);

        long startTime = appStartLoadingEvent.getEvent_start_time();

        // Example: loading at 1,000 ms and now 3,500 ms give a used time of 2,500 ms. A
        // non-positive start, or an end that is not after the start, leaves the times unset.
        if (endTime > startTime && startTime > 0) {
            eventBean.setEvent_start_time(startTime);
            eventBean.setEvent_end_time(endTime);
            eventBean.setUsed_time(endTime - startTime);
        }

        // This return comes before the loading event is cleared, so the event stays available for
        // a later call.
        if (eventBean.getEvent_start_time() <= 0) {
            return;
        }

        // 将启屏事件清除缓存
        this.setAppStartLoadingEvent(null);

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * Restarts a mini-app session with the scenario id cached from its previous start. It does so
     * only after that session's end was logged (start time -2); a session that is still running or
     * only measured is left alone.
     */
    public void addMiniAppStartEventWithAppId(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        MXEventBean eventBean = this.getMiniAppUsed(appId);
        // 记录 小程序事件
        if (eventBean == null || TextUtils.isEmpty(eventBean.getScenario_id())) {
            return;
        }

        if (eventBean.getEvent_start_time() != -2) {
            return;
        }

        // Scenario ids cached by addMiniAppStartEvent come from String.valueOf(int), so they parse
        // back. A non-numeric id stored through addMiniAppUsed would make Integer.valueOf throw
        // NumberFormatException.
        this.addMiniAppStartEvent(context, appId, Integer.valueOf(eventBean.getScenario_id()).intValue());
    }

    /**
     * Overload that ignores a null app or an app without an id, then delegates with the app id.
     */
    public void addMiniAppStartEvent(Context context, AppInfo appInfo, int scenarioID) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getApp_id())) {
            return;
        }

        String appId = appInfo.getApp_id();
        this.addMiniAppStartEvent(context, appId, scenarioID);
    }

    /**
     * Records miniapp_start and replaces the cached bean for this appId, which resets its state to
     * started with a positive start time.
     */
    public void addMiniAppStartEvent(Context context, String appId, int scenarioID) {
        MXCurrentUser user = MXAPI.getInstance(context).currentUser();
        if (user == null) {
            return;
        }

        long startTime = System.currentTimeMillis();

        // 防止1s内多次记录小程序启动
        if (startTime - lastAddMiniAppStartTime < 1000) {
            return;
        }
        // The marker moves only on accepted calls, so the window counts from the last recorded
        // start. Starts at 5,000 and 5,600 keep only the first, and one at 6,100 is recorded. The
        // window is shared across all app ids.
        lastAddMiniAppStartTime = startTime;

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_MINIAPP_START);
        eventBean.setEvent_group(EVENT_GROUP_MINIAPP);
        eventBean.setEvent_start_time(startTime);
        eventBean.setScenario_id(String.valueOf(scenarioID));

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        // event_source holds the app id, plus the app's name when the local app table has it. The
        // used-time and end events later reuse it.
        eventBean.setEvent_source(getAppJson(context, appId).toString());

        // 缓存miniAppUsed
        this.addMiniAppUsed(appId, eventBean);

        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * Overwrites any earlier bean stored for the same appId.
     */
    public void addMiniAppUsed(String appId, MXEventBean miniAppUsed) {
        miniAppUsedMap.put(appId, miniAppUsed);
    }

    /**
     * After removal, the used-time, end and restart methods for this appId return without
     * recording.
     */
    public void removeMiniAppUsed(String appId) {
        miniAppUsedMap.remove(appId);
    }

    public MXEventBean getMiniAppUsed(String appId) {
        return miniAppUsedMap.get(appId);
    }

    /**
     * Records miniapp_used_time as the current time minus the cached start time, once per started
     * session.
     */
    public void addMiniAppUsedEvent(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        MXEventBean miniAppUsed = getMiniAppUsed(appId);
        // 记录 小程序事件
        if (miniAppUsed == null || TextUtils.isEmpty(miniAppUsed.getScenario_id())) {
            return;
        }

        long startTime = miniAppUsed.getEvent_start_time();
        long currentTime = System.currentTimeMillis();
        // A negative start time means the duration or the end was already logged, so no second
        // duration is produced. A clock reading earlier than the start also skips.
        if (currentTime < startTime || startTime < 0) {
            return;
        }

        // 缓存miniAppUsed, 设置-1标记已记录使用时长
        miniAppUsed.setEvent_start_time(-1);
        // Putting the same bean back keeps the map entry pointing at the object that now carries
        // the -1 marker.
        this.addMiniAppUsed(appId, miniAppUsed);

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_MINIAPP_USED_TIME);
        eventBean.setEvent_group(EVENT_GROUP_MINIAPP);
        eventBean.setScenario_id(miniAppUsed.getScenario_id());
        eventBean.setEvent_start_time(currentTime);
        // Example: cached start 10,000 and now 70,000 give a used time of 60,000. The cached start
        // is now -1, which addMiniAppEndEvent accepts.
        eventBean.setUsed_time(currentTime - startTime);

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        // The source saved at start is reused; it is rebuilt from the app table only when it is
        // empty.
        if (!TextUtils.isEmpty(miniAppUsed.getEvent_source())) {
            eventBean.setEvent_source(miniAppUsed.getEvent_source().toString());
        } else {
            eventBean.setEvent_source(getAppJson(context, appId).toString());
        }

        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }

    }

    /**
     * Records miniapp_end and marks the cached bean with -2, the state that
     * addMiniAppStartEventWithAppId waits for.
     */
    public void addMiniAppEndEvent(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }

        MXEventBean miniAppUsed = getMiniAppUsed(appId);
        // 记录 小程序事件
        if (miniAppUsed == null || TextUtils.isEmpty(miniAppUsed.getScenario_id())) {
            return;
        }

        // A positive start time means the session's duration has not been logged, so no end is
        // recorded yet. Zero or negative values, such as -1, continue.
        if (miniAppUsed.getEvent_start_time() > 0) {
            return;
        }

        miniAppUsed.setEvent_start_time(-2);
        this.addMiniAppUsed(appId, miniAppUsed);

        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(EVENT_MINIAPP_END);
        eventBean.setEvent_group(EVENT_GROUP_MINIAPP);
        eventBean.setScenario_id(miniAppUsed.getScenario_id());
        eventBean.setEvent_start_time(System.currentTimeMillis());

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());

        if (!TextUtils.isEmpty(miniAppUsed.getEvent_source())) {
            eventBean.setEvent_source(miniAppUsed.getEvent_source().toString());
        } else {
            eventBean.setEvent_source(getAppJson(context, appId).toString());
        }

        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * The event argument must be non-null. Only its id, scenario, source and data are copied into
     * a new group 3 bean stamped with the current time; the caller's times and other fields are
     * dropped. An empty event id records nothing.
     */
    public void addOcuEvent(Context context, MXEventBean event) {
        String eventID = event.getEvent_id();
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        MXEventBean eventBean = new MXEventBean();
        eventBean.setEvent_id(eventID);
        eventBean.setEvent_group(EVENT_GROUP_OCU);
        eventBean.setScenario_id(event.getScenario_id());
        eventBean.setEvent_start_time(System.currentTimeMillis());

        JSONObject userJson = getUserJson(context);
        JSONObject productJson = getProductJson(context);
        JSONObject networkJson = getNetworkJson(context);

        eventBean.setUser(userJson.toString());
        eventBean.setProduct(productJson.toString());
        eventBean.setNetwork(networkJson.toString());
        // Source and data are stored as strings; toString on a String value returns the same text.
        if (event.getEvent_source() != null) {
            eventBean.setEvent_source(event.getEvent_source().toString());
        }
        if (event.getEvent_data() != null) {
            eventBean.setEvent_data(event.getEvent_data().toString());
        }

        boolean locationEnable = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationEnable) {
            EventInterceptor mLocationListener = this.getLocationListener();
            if (mLocationListener != null) {
                mLocationListener.intercept(eventBean);
                return;
            }

            CacheEngine.getInstance(context).insertEvent(eventBean);
        } else {
            CacheEngine.getInstance(context).insertEvent(eventBean);
        }
    }

    /**
     * Returns an empty JSON object when there is no current identity or app id. Otherwise it holds
     * the id, plus the name when the current identity's app table has the app.
     */
    private JSONObject getAppJson(Context context, String appId) {
        JSONObject event_source = new JSONObject();

        final UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return event_source;
        }
        if (TextUtils.isEmpty(appId)) {
            return event_source;
        }
        event_source.put("id", appId);

        AppInfo appInfo = ChatDatabase.getInstance(context).getAppInfoByAppId(userAccount.getCurrentIdentity().getId(), appId);
        if (appInfo != null) {
            event_source.put("name", appInfo.getName());
        }

        return event_source;
    }

    /**
     * Stores the event with a coordinate object holding the given longitude and latitude. It
     * inserts directly and never consults the interceptor, so an interceptor can call it without
     * looping back into itself.
     */
    public void addEvent(Context context, double longitude, double latitude, MXEventBean eventBean) {
        JSONObject coorJO = new JSONObject();
        coorJO.put("longitude", longitude);
        coorJO.put("latitude", latitude);
        eventBean.setCoordinate(coorJO.toString());
        CacheEngine.getInstance(context).insertEvent(eventBean);
    }

    public MXEventBean getOpenArticleEvent() {
        return openArticleEvent;
    }

    public void setOpenArticleEvent(MXEventBean openArticleEvent) {
        this.openArticleEvent = openArticleEvent;
    }

    public EventInterceptor getLocationListener() {
        return mLocationListener;
    }

    public void setLocationListener(EventInterceptor mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

    /**
     * Reads the foreground time that addAppChangeEvent subtracts from the current time.
     */
    public static long getNewestForegroundTime(Context context) {
        return MXSharePreferenceUtils.getNewestForegroundTime(context);
    }

    /**
     * addAppChangeEvent sets a used time only after this has stored a time.
     */
    public static void saveNewestForegroundTime(Context context) {
        MXSharePreferenceUtils.saveNewestForegroundTime(context);
    }

    /**
     * Returns an empty object when no user is logged in, so events recorded then carry an empty
     * user block.
     */
    private JSONObject getUserJson(Context context) {
        JSONObject user = new JSONObject();

        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) {
            return user;
        }
        user.put("mx_user_id", currentUser.getId());
        user.put("mx_user_name", currentUser.getName());
        user.put("mx_login_name", currentUser.getLoginName());
        user.put("mx_dep_id", currentUser.getDept_id());
        user.put("mx_dep_name", currentUser.getDept_name());
        user.put("mx_network_id", currentUser.getNetworkID());
        user.put("mx_network_name", currentUser.getNetworkName());

        return user;
    }

    /**
     * The version is an empty string when the package lookup fails.
     */
    private JSONObject getProductJson(Context context) {
        JSONObject product = new JSONObject();

        product.put("package_name", context.getPackageName());
        product.put("version", getVersonName(context));

        return product;
    }

    /**
     * Built at upload time for every event, so all events in a batch carry the device details
     * current at upload, not at recording.
     */
    private JSONObject getDeviceJson(Context context) {
        JSONObject device = new JSONObject();
        device.put("device_id", KitCommonUtils.getDeviceIdentifier(context));
        device.put("device_type", "android");
        device.put("os_type", getDeviceOsType());
        device.put("os_version", getOsVersion());
        device.put("device_model", getModel());

        return device;
    }

    /**
     * Looks up the BuildEx class by name and calls its getOsBrand through reflection. It returns
     * true only when the class exists and the brand matches the string below ignoring case; any
     * Throwable, including a missing class, yields false.
     */
    private boolean isHarmonyOs() {
        try {
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "Harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Empty when the system property is missing or unreadable. getDeviceOsType and getOsVersion
     * treat an empty value as the plain Android case.
     */
    private String getHarmonyVersion() {
        return getProp("hw_sc.build.platform.version", "");
    }

    /**
     * Reports the alternative OS type only when the brand check passes and a platform version is
     * readable; otherwise it reports Android.
     */
    private String getDeviceOsType() {
        String os_type = "Android";
        if (isHarmonyOs()) { // 是否鸿蒙
            String harmonyVersion = getHarmonyVersion();
            if (!TextUtils.isEmpty(harmonyVersion)) {
                os_type = "HarmonyOS";
            }
        }
        return os_type;
    }

    /**
     * Returns the platform version under the same two conditions, and Build.VERSION.RELEASE
     * otherwise.
     */
    private String getOsVersion() {
        if (isHarmonyOs()) { // 是否鸿蒙
            String harmonyVersion = getHarmonyVersion();
            if (!TextUtils.isEmpty(harmonyVersion)) {
                return harmonyVersion;
            }
        }
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties.get, which is not
     * part of the public SDK. An empty result or any Throwable returns the default.
     */
    private String getProp(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getDeclaredMethod("get", String.class);
            value = (String) get.invoke(clz, property);
            if (TextUtils.isEmpty(value)) {
                value = defaultValue;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return value;
    }

    /**
     * Returns an empty object when there is no connected active network. When connected,
     * network_type is the network's type name and network_ip is formatted from the Wi-Fi
     * connection info.
     */
    private JSONObject getNetworkJson(Context context) {
        JSONObject network = new JSONObject();

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String typeName = networkInfo.getTypeName();
            network.put("network_type", typeName);

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ipAddress = wifiInfo.getIpAddress();
                String wifiIp = intToIp(ipAddress);
                network.put("network_ip", wifiIp);
            }
        }

        return network;
    }

    /**
     * Returns an empty string when the package lookup throws NameNotFoundException; otherwise it
     * returns the package's versionName.
     */
    private String getVersonName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
            return "";
        }
        String version = packInfo.versionName;

        return version;
    }

    /**
     * Formats an int IPv4 address whose lowest byte is the first octet. Example: 0x0101A8C0 gives
     * 192.168.1.1. Masking each shifted value with 0xFF keeps bytes of 128 or more positive.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 获取设备型号
     *
     * @return {@link String}设备型号
     */
    public static String getModel() {
        // Example: " Model X 2 " becomes "ModelX2": trim runs first, then the whitespace pattern
        // removes every remaining blank. A null model gives an empty string.
        String model = Build.MODEL;
        if (model != null) {
            model = model.trim().replaceAll("\\s*", "");
            return model;
        }
        return "";
    }

    /**
     * 获取设备sn码
     *
     * @return {@link String}设备sn码
     */
    public static String getDeviceId(Context activity) {
        // Returns Build.SERIAL, or an empty string if reading it throws.
        String serial = null;
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            serial = "";
        }
        return serial;
    }

    /**
     * Values are stored as decimal strings via String.valueOf, and the matching getter parses them
     * back.
     */
    public static void saveLocationIntervalTime(Context context, long locationInterval) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_LOCATION_INTERVAL_TIME, String.valueOf(locationInterval));
    }

    /**
     * Returns 120,000 ms when nothing is stored. A stored non-numeric string makes Long.valueOf
     * throw NumberFormatException.
     */
    public static long getLocationIntervalTime(Context context) {
        String valString = MXAPI.getInstance(context).getValue(context, KEY_LOCATION_INTERVAL_TIME);
        long locationInterval = GET_LOCATION_INTERVAL_TIME;
        if (TextUtils.isEmpty(valString)) {
            return locationInterval;
        } else {
            return Long.valueOf(valString);
        }
    }

    public static void saveEventReportIntervalTime(Context context, long reportTime) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_INTERVAL_TIME, String.valueOf(reportTime));
    }

    /**
     * Returns 60,000 ms until a positive timeLimit has been saved. uploadMXEvents compares the age
     * of the last upload against this value.
     */
    public static long getEventReportIntervalTime(Context context) {
        String valString = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_INTERVAL_TIME);
        long reportTime = UPLOAD_EVENTS_INTERVAL_TIME;
        if (TextUtils.isEmpty(valString)) {
            return reportTime;
        } else {
            return Long.valueOf(valString);
        }
    }

    public static void saveEventSettingTime(Context context, long reportTime) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_GET_SETTING_TIME, String.valueOf(reportTime));
    }

    /**
     * Defaults to 0, so on a first run the 24-hour check in getEventReportSetting passes and
     * settings are fetched.
     */
    public static long getEventSettingTime(Context context) {
        String valString = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_GET_SETTING_TIME);
        long time = 0;
        if (TextUtils.isEmpty(valString)) {
            return time;
        } else {
            return Long.valueOf(valString);
        }
    }

    public static void saveEventLimitNumber(Context context, int number) {
        MXAPI.getInstance(context).saveKeyValue(context, KEY_EVENT_REPORT_LIMIT_NUMBER, String.valueOf(number));
    }

    /**
     * Returns 20 until a positive numberLimit has been saved. Reaching this count of cached events
     * triggers an upload regardless of the interval.
     */
    public static int getEventLimitNumber(Context context) {
        String valString = MXAPI.getInstance(context).getValue(context, KEY_EVENT_REPORT_LIMIT_NUMBER);
        int number = EVENT_EVENT_REPORT_LIMIT_NUMBER;
        if (TextUtils.isEmpty(valString)) {
            return number;
        } else {
            return Integer.valueOf(valString);
        }
    }

    /**
     * Reads a boolean resource by name. It gates settings fetches and event uploads, while the
     * recording methods do not check it.
     */
    public boolean isEventAnalyseEnable(Context context) {
        boolean analyseEnable = ResourceUtils.getBooleanByName(context, "mx_event_analyse_enable");
        return analyseEnable;
    }

    public MXEventBean getAppStartLoadingEvent() {
        return appStartLoadingEvent;
    }

    public void setAppStartLoadingEvent(MXEventBean appStartLoadingEvent) {
        this.appStartLoadingEvent = appStartLoadingEvent;
    }

    /**
     * Reports a USER_LOGIN task to UserService, at most once per 60,000 ms counted from the last
     * successful report.
     */
    public void uploadStartApp(Context context) {
        final long currentTime = System.currentTimeMillis();
        // 限定一分钟调一次:uploadStartApp
        long lastUploadStartAppTime = MXSharePreferenceUtils.getLastUploadStartAppTime(context);
        // Example: last success at 100,000 and now 130,000 give 30,000, which is below 60,000, so
        // nothing is sent.
        if (currentTime - lastUploadStartAppTime < DEFAULT_UPLOAD_INTERVAL) {
            return;
        }

        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("event_type", "USER_LOGIN");

        final UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            jsonObject.put("user_id", userAccount.getCurrentIdentity().getId());
        }

        JSONObject ext_params = new JSONObject();

        String requestId = null;
        // When the stored identifier cannot be read, requestId falls back to android_ plus the
        // current millis, for example android_123456.
        try {
            // 尝试从sp取自定义unique id
            requestId = KitCommonUtils.getUniqueIdentifierByPref(context);
        } catch (Exception e) {
            // 生成自定义
            requestId = "android_" + String.valueOf(currentTime);
        }
        ext_params.put("requestId", requestId);

        // ext_params is embedded as a JSON string, not as a nested object.
        jsonObject.put("ext_params", ext_params.toString());

        array.add(jsonObject);

        final Context appContext = context;

        UserService userService = new UserService();
        userService.addIntegralTask(array, new ServiceCallback(context) {

            @Override
            public void success(Object o) {

                // The time is saved only on success, so a failed report is retried on the next
                // call even within the minute. currentTime was captured before the request, so the
                // minute counts from when the report started.
                MXSharePreferenceUtils.saveLastUploadStartAppTime(appContext, currentTime);

                MXLog.log("mxdebug", "[EventRecordHelper] [uploadStartApp] success!");
            }

            @Override
            public void failure(MXError mxError) {

                MXLog.log("mxdebug", "[EventRecordHelper] [uploadStartApp] error:{}", mxError);

            }
        });
    }

    /**
     * Fetches upload thresholds from the server at most once per 24 hours, and only when the
     * analyse resource flag is on.
     */
    public void getEventReportSetting(Context context) {
        boolean analyseEnable = isEventAnalyseEnable(context);
        if (!analyseEnable) {
            return;
        }

        final Context appContext = context;
        final long currentTime = System.currentTimeMillis();
        long lastEventSettingTime = getEventSettingTime(context);
        if (currentTime - lastEventSettingTime < EVENT_EVENT_REPORT_SETTING_INTERVAL_TIME) {
            return;
        }

        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        ArrayList<NameValuePair> formParams = new ArrayList<NameValuePair>();
        config.setFormParams(formParams);
        // Plain GET with an empty form parameter list against the settings interface.
        config.setMethod(MXMethod.GET);
        config.applyInterface(MXInterface.EVENTS_REPORT_SETTING);

        ResponseCallback viewCallback = new ResponseCallback() {

            @Override
            public void success(Object o) {
                if (null == o) {
                    return;
                }

                JSONObject dataJsonObject = (JSONObject) o;
                String responseCode = dataJsonObject.getString("responseCode");

                // Any responseCode other than 80000, or a missing data object, leaves the saved
                // fetch time unchanged, so the next call fetches again.
                if (!TextUtils.equals("80000", responseCode)) {
                    return;
                }

                JSONObject dataJson = dataJsonObject.getJSONObject("data");

                if (dataJson == null) {
                    return;
                }

                // 获取成功，存储当前时间戳
                saveEventSettingTime(appContext, currentTime);

                // fastjson's getLongValue and getIntValue return 0 for a missing key, so a missing
                // or non-positive value keeps the previously stored setting.
                long timeLimit = dataJson.getLongValue("timeLimit");

                if (timeLimit > 0) {
                    saveEventReportIntervalTime(appContext, timeLimit);
                }

                long locationTimeLimit = dataJson.getLongValue("locationTimeLimit");

                if (locationTimeLimit > 0) {
                    saveLocationIntervalTime(appContext, locationTimeLimit);
                }

                int numberLimit = dataJson.getIntValue("numberLimit");
                if (numberLimit > 0) {
                    saveEventLimitNumber(appContext, numberLimit);
                }
            }

            // Failures are ignored and the fetch time is not saved, so the next call retries.
            @Override
            public void failure(MXError mxError) {

            }
        };

        RequestExecutor executor = new RequestExecutor(viewCallback);

        executor.execute(config);
    }

    /**
     * Sends every cached event in one POST. This happens when the report interval has passed since
     * the last successful upload, or when the cache holds at least the limit count.
     */
    public void uploadMXEvents(final Context context) {
        boolean analyseEnable = isEventAnalyseEnable(context);
        if (!analyseEnable) {
            return;
        }

        final long currentTime = System.currentTimeMillis();
        long lastUploadEventsTime = MXSharePreferenceUtils.getLastUploadEventsTime(context);
        List<MXEventBean> allEvents = CacheEngine.getInstance(context).getAllEvents();
        if (allEvents == null || allEvents.isEmpty()) {
            return;
        }
        // Example with defaults: last upload 100,000, now 130,000 and 25 cached events. Since
        // 30,000 < 60,000 but 25 >= 20, the batch is sent; with 5 events it waits.
        if (!(currentTime - lastUploadEventsTime >= getEventReportIntervalTime(context) || allEvents.size() >= getEventLimitNumber(context))) { // 缓存到期时限额，缓存到达数量时，上传
            return;
        }
        // Rows come back oldest first, so the last one read is the newest event this upload sends.
        final int lastEventId = allEvents.get(allEvents.size() - 1).getId();

        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setUploadFiles(null);
        final ArrayList<NameValuePair> formParams = new ArrayList<>();

        JSONArray array = new JSONArray();

        for (MXEventBean event : allEvents) {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("version", EVENTS_VERSION);
            // Each uploaded object gets a fresh id made of the current millis, a dash and a random
            // number from 0 to 999.
            jsonObject.put("id", System.currentTimeMillis() + "-" + new Random().nextInt(1000));
            jsonObject.put("event_id", event.getEvent_id());
            jsonObject.put("event_group", event.getEvent_group());
            jsonObject.put("event_start_time", event.getEvent_start_time());
            jsonObject.put("event_end_time", event.getEvent_end_time());
            jsonObject.put("used_time", event.getUsed_time());

            if (!TextUtils.isEmpty(event.getScenario_id())) {
                jsonObject.put("scenario_id", event.getScenario_id());
            }

            JSONObject deviceJson = getDeviceJson(context);
            jsonObject.put("device", deviceJson);

            // User, product, network, coordinate, data and source were stored as JSON strings and
            // are parsed back into objects, and empty ones are left out. A stored string that is
            // not a JSON object would make parseObject throw, ending this upload before any
            // request.
            if (!TextUtils.isEmpty(event.getUser())) {
                jsonObject.put("user", JSON.parseObject(event.getUser()));
            }
            if (!TextUtils.isEmpty(event.getProduct())) {
                jsonObject.put("product", JSON.parseObject(event.getProduct()));
            }
            if (!TextUtils.isEmpty(event.getNetwork())) {
                jsonObject.put("network", JSON.parseObject(event.getNetwork()));
            }
            if (!TextUtils.isEmpty(event.getCoordinate())) {
                jsonObject.put("coordinate", JSON.parseObject(event.getCoordinate()));
            }
            if (!TextUtils.isEmpty(event.getEvent_data())) {
                jsonObject.put("event_data", JSON.parseObject(event.getEvent_data()));
            }
            if (!TextUtils.isEmpty(event.getEvent_source())) {
                jsonObject.put("event_source", JSON.parseObject(event.getEvent_source()));
            }

            array.add(jsonObject);
        }

        config.setUrl("application/json");
        config.setFileName(array.toString());

        config.setFormParams(formParams);
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.UPLOAD_EVENTS);

        ResponseCallback viewCallback = new ResponseCallback() {

            @Override
            public void success(Object o) {
                if (null == o) {
                    return;
                }

                JSONObject dataJsonObject = (JSONObject) o;
                String responseCode = dataJsonObject.getString("responseCode");

                // Only responseCode 80000 saves the time and deletes the sent events. Other codes
                // and failures keep the events cached for a later call, and the interval then
                // still counts from the previous success.
                if (TextUtils.equals("80000", responseCode)) {

                    // 上传成功，存储当前时间戳
                    MXSharePreferenceUtils.saveLastUploadEventsTime(context, currentTime);

                    // After success the events sent are deleted; ones recorded while the request
                    // ran stay cached for the next upload.
                    CacheEngine.getInstance(context).deleteEventsUpTo(lastEventId);
                }
            }

            @Override
            public void failure(final MXError mxError) {

                MXLog.log("mxdebug", "[EventRecordHelper] [uploadMXEvents] error:{}", mxError);
            }
        };

        RequestExecutor executor = new RequestExecutor(viewCallback);

        executor.execute(config);
    }
}
