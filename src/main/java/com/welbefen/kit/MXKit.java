/*
 * Holds the process-wide singleton that sets up and tears down the messaging kit, and forwards
 * events to listeners the host app registers. init() stores the configuration and loads logging,
 * crash handling and the SQLCipher native libraries. prepareResource() then opens the ciphered
 * databases, applies stored server settings and runs plugin upgrades. The login entry points end
 * in initComplete() on success, which registers the device, fetches user data, preloads resources
 * and starts push. Much of the logic reads the current user from CacheManager and that account's
 * ExtParam (white list, headers, third-party tokens); those values drive cookie sync, request
 * headers and token refresh. An optional tunnel component is reached only through reflection, so
 * every call to it becomes a logged no-op when that class is absent.
 */
package com.welbefen.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.heytap.msp.push.HeytapPushManager;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXMDMAPI;
import com.welbefen.kit.api.MXOperationManagerFactory;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.ExpandMenuItem;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXDomain;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.api.bean.MXLoginRelatedInfo;
import com.welbefen.kit.api.bean.MailMessage;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.api.callback.MXEventExecuteListener;
import com.welbefen.kit.api.callback.MXLocationProvider;
import com.welbefen.kit.api.callback.MXPipeEventCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.emoji.EmojiRepository;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.ForegroundDetector;
import com.welbefen.kit.internal.common.assist.CrashHandler;
import com.welbefen.kit.internal.common.assist.HistoryMessageNoop;
import com.welbefen.kit.internal.common.bean.ExtHeaderBean;
import com.welbefen.kit.internal.common.bean.ExtParam;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.WBNetWorkPreferences;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.HarmonyUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.LoginCryptoUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.internal.core.MqttPushStarter;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.PushDataHandleService;
import com.welbefen.kit.internal.core.proxy.ISocksSocket;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.RequestService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.internal.schedule.service.ScheduleUploadService;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.internal.videocache.VideoCacheProxy;
import com.welbefen.kit.internal.web.MiniProgramsBallHelper;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.MailApiService;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.PluginUpgrader;
import com.welbefen.kit.plugin.android.dev.debug.wifi.websocket.WebSocketService;
import com.welbefen.kit.plugin.android.meeting.MXMeetingCacheUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.PushNotificationClickListener;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MessagePullUnReadService;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.CustomNoticWindow;
import com.welbefen.kit.utils.DeviceInfoHelper;
import com.welbefen.kit.utils.DeviceSecurityUtils;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.MXLog;
import com.special.AndroidSmartUpdates.helper.PatchHelper;

import io.sentry.core.Sentry;
import io.sentry.core.protocol.User;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.net.ssl.HttpsURLConnection;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ForegroundSyncHelper;
import unnamed.ChatDatabase;
import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.LocalSortIdGenerator;
import unnamed.MessageCache;
import unnamed.MessageSender;
import unnamed.MqttClientManager;
import unnamed.ConversationSynchronizer;
import unnamed.ReadSyncManager;

/**
 * MXKit, it's used to initialize and destroy MXKit instance.
 */
public class MXKit {

    /**
     * Set by init() and used there for SQLCipher library loading and the version-name lookup. It
     * stays null until init() runs.
     */
    private Context applicationContext;
    /**
     * The field is volatile so the double-checked locking in getInstance() cannot hand another
     * thread a partly constructed instance.
     */
    private static volatile MXKit mInstance;
    /**
     * Filled only through setAppContext(). getAppContext() returns null until the host app calls
     * that setter.
     */
    public static Context sAppContext;
    private static Application sApp;
    /**
     * Package-private and set through setMDMOperationManagerFactory(). No code shown here reads it
     * except getOperationManagerFactory().
     */
    MXOperationManagerFactory operationManagerFactory;
    private MXMDMAPI mXMDMAPI;

    private MXKitUserConflictListener conflictListener;
    private MXKitMasterClearListener masterClearListener;
    private MXKitForceExitListener forceExitListener;
    private ChangeLoginPassWordlistener changeLoginPassWordlistener;
    private MXTabUIListener tabUIListener;
    private MXUIListener mxUIListener;
    private MXMainPageStatusListener mxMainPageStatusListener;
    private MXKitChatFlipperOnClickListener chatFlipperOnClickListener;
    private MXKitCountEventsListener countEventsListener;
    private MXTabActivityStatusListener tabActivityStatusListener;
    private MXScreenLockStatusChangeListener screenLockSrarusChagneListener;
    private GestureInterceptListener gestureInterceptListener;
    private MXCustomPushNotificationClickListener customPushNotificationClickListener;
    private MXKitLifecycleCallbacks lifecycleCallbacks;
    private AppDataDelayInitListener appDataDelayInitListener;
    //是否系统安装OfficeKit, 安装了则赋值为true, 否则赋值为false
    private boolean officeLibraryExits;

    /**
     * The four Glide option objects are built lazily by their getters on first use and then
     * cached. A later change to a radius field only takes effect where the matching setter also
     * nulls the cached object.
     */
    private RequestOptions avatarDisplayImageOptions;
    private RequestOptions AppIconDisplayImageOptions;
    private RequestOptions ornamentDisplayImageOptions;
    private RequestOptions newsDisplayImageOptions;

    /**
     * A radius of 0 gives avatars square corners. setAvatarRoundPixels() replaces this value and
     * drops the cached avatar options so the next getter call rebuilds them.
     */
    private int avatarRoundPixels = 0;

    /**
     * Corner radius in pixels, read once when getAppIconImageOptions() first builds its options.
     * News images use 5 pixels in the same way.
     */
    private int appIconRoundPixels = 18;
    private int newsImageRoundPixels = 5;

    private MXKitLoginListener loginListener;
    private MXChatNotificationListener notifyListener;
    private MXMailNotificationListener mailNotifyListener;
    private MXLocationProvider locationProvider;
    private MXKitConfiguration kitConfig;
    private boolean isStartGesturePsd;
    private boolean isStartFingerPsd;

    private boolean clientIsExist;
    private boolean clientTabIsExist = false;
    /**
     * Only stored and returned through setVpnInitTask()/getVpnInitTask(). Nothing in this class
     * runs it.
     */
    private MXLaunchTask vpnInitTask;

    private MXVPNListener whiteListListener;
    private MXBetaAppCheckListener betaAppCheckListener;

    private static String APP_VERSION_NAME;
    /**
     * This default is overwritten in init() with the running package name plus
     * ".permission.SIGNIGNATURE". detectUpgrdePushMsg() uses it to limit its broadcast to
     * receivers that hold that permission.
     */
    private String appSignaturePermission = "com.welbefen.client.permission.SIGNIGNATURE";
    /**
     * Only read and written through its getter and setter. This class does not count retries
     * itself.
     */
    private int startPushRetryTimes = 0;
    private long timeStart = 0L;
    private boolean isReactWindowShow = false;
    /**
     * Static, so the socket set through setSocksSocket() is shared by every caller of
     * getInstance().getSocksSocket().
     */
    private static ISocksSocket socksSocket;

    private int proxyPort;
    private int tunnelPort;
    /**
     * Cache for getHomeUrl(). Once set, either by setHomeUrl() or lazily from preferences, it
     * holds only the scheme and host.
     */
    private String homeUrl;
    /**
     * Appended, after a space, to the string built by getUseragent() whenever it is non-empty.
     */
    private String httpProxyToken;

    private OnVerifyClickListener onVerifyClickListener;
    private OnVerifyCompleteListener onVerifyCompleteListener;
    private Map<String, String> verifyMaps = new HashMap<>();

    /**
     * saveCurrentDomainId() notifies these listeners in the order they were added. A listener
     * added twice is called twice, because this is a list and not a set.
     */
    private List<DomainSwitchListener> domainSwitchListenerList = new ArrayList<DomainSwitchListener>();

    /**
     * A copy-on-write set, so logout() can iterate it while other threads add or remove listeners.
     * Adding a listener that is already present has no effect.
     */
    private Set<HistoryMessageNoop> mListeners = new CopyOnWriteArraySet<HistoryMessageNoop>();

    private VideoCacheProxy proxy;

    /**
     * Set by refreshInitTimestamp(). The foreground listener compares the current time against it
     * to choose between a full conversation refresh and push-click handling.
     */
    long initTimestamp = 0;
    /**
     * Overwritten with the wall-clock time on every transition to the foreground and exposed
     * through getBecomeForegroundTimeStmap().
     */
    private long becomeForegroundTimeStmap = 0;
    /**
     * 第三方推送服务注册的回调CallBack
     */
    private MXRegisterThirdPushListener registerThirdPushListener;

    /**
     * Created by initForeBackgroundDetector(). addKitMXForegroundListener() dereferences it, so
     * that initialiser must run first.
     */
    private ForegroundDetector foreBackgroundDetector;

    private String socks5UserName;

    private String socks5Password;
    /**
     * Written only by the foreground listener that addKitMXForegroundListener() installs. It is
     * false until the first foreground callback arrives.
     */
    private boolean isForeground;

    /**
     * Private so that getInstance() is the only way to create the singleton.
     */
    private MXKit() {
    }

    /**
     * Opens the ciphered stores in a fixed order: preference DB, then cache DB, then chat DB. It
     * relies on SQLiteDatabase.loadLibs() having run in init(). Any exception reaches
     * prepareResource(), which reports onFail and stops.
     */
    private void InitializeSQLCipher(Context context) {
        Log.e("MXKit", "InitializeSQLCipher");
        MXPreferenceEngine.getInstance(context).writeSQLToOpenDB();
        CacheEngine.getInstance(context).initCipherDatabase();
        ChatDatabase.getInstance(context).initDatabase();
    }

    private void initPlugin() {
    }

    /**
     * Each check ends the process with status 1. System.exit does not return normally, so a later
     * check runs only when the earlier ones pass. init() calls this only when the
     * "mx_security_check_package" resource flag is true.
     */
    private void checkAppSecurity(Context context) {
        if (DeviceSecurityUtils.isDebuggable(context)) {
            System.exit(1);
            return;
        }

        if (DeviceSecurityUtils.isXposedActive()) {
            System.exit(1);
            return;
        }

        if (DeviceSecurityUtils.isPackageTampered(context)) {
            System.exit(1);
            return;
        }
    }

    /**
     * Returns true only when a current user, its ExtParam, a non-empty third-header map and an
     * "access_token" entry all exist, and that entry's expireAt, in epoch milliseconds, is later
     * than now. For example, expireAt = now + 1000 gives true and expireAt = now gives false.
     */
    public static boolean checkThriftCookieValid() {
        //判定有效期
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) return false;
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) return false;
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders == null || thirdHeaders.isEmpty()) return false;
        ExtHeaderBean extHeaderBean = thirdHeaders.get("access_token");
        if (extHeaderBean == null) return false;
        long current = System.currentTimeMillis();
        if (extHeaderBean.getExpireAt() > current){
            //cookie有效
            return true;
        } else {
            //cookie失效
            return false;
        }
    }

    /**
     * Configures the logger before anything else in init() logs. A failure while looking up the
     * process name is only logged, so it can't stop startup.
     */
    private void configLog(Context context) {
        LogConfigurator.confifure(context);
        try {
            int pid = android.os.Process.myPid();
            MXLog.log("mxdebug", "Appstart and configLog finish processName is {}", PushUtil.getProcessNameByPid(context, pid));
        }catch (Exception ex){
            MXLog.d("mxdebug", ex.toString());
        }
    }

    /**
     * Fires on each foreground transition. It acts only when a user with a current identity exists
     * and the stored "mx_upgrade_reminder" value equals "true". The broadcast requires the
     * signature permission built in init(); then clearUpgrdePushMsg() is called.
     */
    private void detectUpgrdePushMsg(Context context) {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) return;
        String reminder = MXAPI.getInstance(context).getValue(context, "mx_upgrade_reminder");
        if (TextUtils.isEmpty(reminder) || !TextUtils.equals(reminder, "true")) return;
        MXLog.log("mxmessage", "[MXKit] detectUpgrdePushMsg  became foreground ..");
        Intent intent = new Intent();
        intent.setAction("com.welbefen.client.refrsh.new.version");
        intent.putExtra("com.welbefen.client.refrsh.new.version.runtime", true);
        context.sendBroadcast(intent, getInstance().getAppSignaturePermission());
        clearUpgrdePushMsg(context);
    }

    /**
     * @param context
     * @return apk path in file system.
     */
    private String getApkFilePath(Context context) {
        // Starts as null and stays null if the package lookup throws, so smartPatch() can receive
        // a null old-APK path.
        String apkFilePath = null;
        try {
            PackageInfo packageInfo = KitCommonUtils.getPackageInfo(context);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            apkFilePath = applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        return apkFilePath;
    }

    public static Application getApp() {
        return sApp;
    }

    /**
     * Get the app context
     *
     * @return
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps the common path lock-free, and
     * the second check inside the lock stops two threads from both creating an instance.
     */
    public static MXKit getInstance() {
        if (mInstance == null) {
            synchronized (MXKit.class) {
                if (mInstance == null) {
                    MXLog.log("apptunnel", "mInstance == null");
                    mInstance = new MXKit();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取Refresh_Token
     *
     * @return
     */
    public static String getRefreshToken() {
        // Returns the value of the "refresh_token" entry in the current account's third headers.
        // It returns null when the user, the ExtParam, the map or that entry is missing, or when
        // the map is empty.
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return null;
        int accoundID = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accoundID);
        if (extParam == null) return null;
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders != null && !thirdHeaders.isEmpty()) {
            ExtHeaderBean extHeaderBean = thirdHeaders.get("refresh_token");
            return extHeaderBean != null ? extHeaderBean.getValue() : null;
        }
        return null;
    }

    /**
     * registerDevice() also sends this device id to the server as its token argument.
     */
    public static String getUniqueIdentifier(Context context) {
        return KitCommonUtils.getDeviceUniqueId(context);
    }

    /**
     * Loads cached people first, then replaces the configuration's HTTP server, push server and
     * VPN algorithm with values stored earlier. It then broadcasts "<package>.MDM_SERVICE_FINISH"
     * and encrypts the mail DB.
     */
    private void initDBData(Context context) {
        MXLog.log("mxdebug", "MXKit [initDBData]initAllCachePerson");
        //initialize cachePerson
        CacheEngine.getInstance(context).initAllCachePerson();
        MXLog.log("mxdebug", "MXKit [initDBData]initAllCachePerson end");
        //获得RemoteServer的地址前缀
        final String httpServerConfig = MXPreferenceEngine.getInstance(context)
                .getHttpServerConfig();
        MXLog.log("mxdebug", "MXKit [initDBData]switched HttpServer Config");
        // Only non-null, non-empty stored values override the configuration. With nothing stored,
        // the configuration keeps whatever server settings it already held.
        if (httpServerConfig != null && !"".equals(httpServerConfig)) {
            kitConfig.switchHttpServerConfig(context, httpServerConfig);
        }
        MXLog.log("mxdebug", "MXKit [initDBData]switched PushServer Config");
        String pushServerConfig = MXPreferenceEngine.getInstance(context)
                .getPushServerConfig();

        MXLog.log("mxpush", "[MXKit][initDBData] get cluster push server address is {}", pushServerConfig);
        if (pushServerConfig != null && !"".equals(pushServerConfig)) {
            kitConfig.switchPushServerConfig(context, pushServerConfig);
        }

        String vpnAlgorithm = MXPreferenceEngine.getInstance(context)
                .getVpnAlgorithm();
        // The stored algorithm is a string parsed with Integer.parseInt. A non-numeric value
        // throws NumberFormatException, which prepareResource() catches and reports as onFail.
        if (vpnAlgorithm != null && !"".equals(vpnAlgorithm)) {
            kitConfig.switchVpnAlgorithm(context, Integer.parseInt(vpnAlgorithm));
        }

        // 发mdm初始化完成广播
        context.sendBroadcast(new Intent(context.getPackageName() + ".MDM_SERVICE_FINISH"));
        // Mail DB encryption runs last, after the MDM-finished broadcast has already gone out.
        MXLog.log("mxmail", "[MXKit][initDBData] start encrypt mail db");
        MXMail.getInstance().encryptMailDB(context);

    }

    //init log configuration
    private void initLogConfig(Context context) {
        MXSharePreferenceEngine.isDebugEnable(context);
    }

    /**
     * Probes for an optional class with Class.forName. If loading throws for any reason the flag
     * becomes false, and the flag then decides whether the office-viewer activities are enabled.
     */
    private void initOfficeKit(Context context) {
        try {
            Class darry = Class.forName("com.olivephone.office.demo.R");
            if (darry == null) {
                officeLibraryExits = false;
            } else {
                officeLibraryExits = true;
            }

        } catch (Exception e) {
            officeLibraryExits = false;
        }

        KitCommonUtils.setOfficeActivitiesEnabled(context, officeLibraryExits);
    }

    /**
     * Tags error reports with the current identity's name, the account id as the user id, and the
     * login name as email. It does nothing when there is no user or identity.
     */
    private void initSentry() {
        UserAccount current_user = CacheManager.getInstance().getCurrentUser();
        if (current_user == null) return;
        UserIdentity current_user_identity =
                current_user.getCurrentIdentity();
        if (current_user_identity == null) return;
        User user = new User();
        user.setUsername(current_user_identity.getName());
        user.setId(String.valueOf(current_user.getAccount_id()));
        user.setEmail(current_user.getLogin_name());
        Sentry.setUser(user);
    }

    /**
     * Treats a process whose name has no ':' as the main process, since Android gives secondary
     * processes names like "pkg:remote". An empty or unknown process name gives false.
     */
    public static boolean isMasterProcess(Context context) {
        int pid = android.os.Process.myPid();
        String processName = PushUtil.getProcessNameByPid(context, pid);
        Log.e("mxpush","1PushUtil[isPushProcess]processName:"+processName);
        if (!TextUtils.isEmpty(processName)) {
            return !processName.contains(":");
        }
        return false;
    }

    /**
     * True only when the "client_privacy_dialog_show" resource flag is on and savePrivacyState()
     * has not yet recorded acceptance.
     */
    public static boolean isPrivacyNotAllowed(Application application){
        return ResourceUtils.getBoolean(application.getApplicationContext(),"client_privacy_dialog_show") && !MXSharePreferenceEngine.isPrivacyAccepted(application);
    }

    /**
     * Shared core of the password, SMS and public login entry points. When tunnelling is enabled,
     * the server login waits until initTunnel() completes its event. Otherwise it runs at once.
     * The result is sent to requestCallback, which branches on the type of the returned object.
     */
    private void login(final Context context, final String loginNameOrPhoneNumber, final String userPasswordOrSMSCode, final String countryCode, final String phoneNumber, final String grantType, final MXKitLoginListener loginListener, final MXKitLoginParamsCallback callback) {
        MXLog.log("mxpush", "[MXKit] [loginMXKit]");
        // A null argument keeps the listener that was already stored, so callbacks still reach the
        // earlier listener.
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
        MXAppLauncher.getInstance().setLoginName(loginNameOrPhoneNumber);
        // A fresh nonce is made for each attempt. The tunnel branch stores it and uses it to
        // encrypt the password handed to MXAppLauncher.
        final String randomText = LoginCryptoUtils.generateNonce();
        final ServiceCallback requestCallback = new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                if (MXKit.this.loginListener != null) {
                    MXKit.this.loginListener.onFail(error);
                }

            }

            @Override
            public void success(Object object) {
                // A null result counts as failure with no error object.
                if (object == null) {
                    if (MXKit.this.loginListener != null) {
                        MXKit.this.loginListener.onFail(null);
                    }
                } else if (object instanceof String) {
                    String action = (String) object;
                    // The force-password-change action reaches the caller only when a params
                    // callback was supplied. Without one, the string falls through to the URL
                    // branch.
                    if (LoginParams.FORCE_UPDATE_PASSWORD.equals(action) && callback != null) {
                        LoginParams params = new LoginParams();
                        params.action = action;
                        callback.onLoginParamsCallback(params);
                    } else {
                        final String url = (String) object;
                        // A string is treated as a verification URL only if it starts with the
                        // configured server host. Any other string, including an empty one,
                        // produces no callback at all.
                        if (!"".equals(url) && url.startsWith(getKitConfiguration().getServerHost())) {
                            // Marks init complete before the web verification page opens, and
                            // calls onSMSVerify() before the activity starts.
                            KitCommonUtils.setInitComplete(context, true);
                            Intent intent = new Intent(context, MXWebActivity.class);
                            intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
                            AppPluginConfig appPluginConfig = new AppPluginConfig();
                            appPluginConfig.setHideOptionMenu(true);
                            appPluginConfig.setHideToolbar(true);
                            appPluginConfig.setHideWebViewTitle(false);
                            appPluginConfig.setLaunchUrl(url);
                            intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", appPluginConfig);
                            if (MXKit.this.loginListener != null) {
                                MXKit.this.loginListener.onSMSVerify();
                            }
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // Any non-String result counts as a successful login: initComplete() runs the
                    // post-login setup, and a conversation sync starts at once.
                    initComplete(context);
                    new ConversationService().startSync(context);
                }
            }
        };
        // With tunnelling on, the launcher receives the nonce. It also receives the login name and
        // encrypted password, but only when both are non-empty.
        if (KitCommonUtils.isTunnelEnable()) {
            MXAppLauncher.getInstance().setNonce(randomText);
            if (!TextUtils.isEmpty(loginNameOrPhoneNumber) && !TextUtils.isEmpty(userPasswordOrSMSCode)) {
                MXAppLauncher.getInstance().setLoginName(loginNameOrPhoneNumber);
                MXAppLauncher.getInstance().setPassword(LoginCryptoUtils.encryptPassword(randomText, userPasswordOrSMSCode));
            }
            // The event carries the deferred login. onComplete() performs the server login, and
            // onFail() sends the tunnel error through requestCallback.failure and so to
            // loginListener.onFail.
            MXHardCodePipeEvent e = new MXHardCodePipeEvent();
            e.setEventKey("[MXKit][login]newHardCodeEvent,Need CallBack");
            e.setEventCallBack(new MXPipeEventCallBack() {
                @Override
                public void onComplete() {
                    String deviceToken = KitCommonUtils.getDeviceUniqueId(context);
                    initPlugin();
                    new UserService().login(context, loginNameOrPhoneNumber, userPasswordOrSMSCode,
                            countryCode, phoneNumber, grantType, deviceToken, requestCallback);

                }

                @Override
                public void onFail(MXError error) {
                    if (requestCallback != null) {
                        requestCallback.failure(error);
                    }
                }
            });
            initTunnel(context, e);
        } else {
            // Without a tunnel, the device id is read and the server login starts right away on
            // the calling thread.
            String deviceToken = KitCommonUtils.getDeviceUniqueId(context);
            initPlugin();
            new UserService().login(context, loginNameOrPhoneNumber, userPasswordOrSMSCode, countryCode,
                    phoneNumber, grantType, deviceToken, requestCallback);
        }
    }

    /**
     * Builds the video cache under "<cacheRoot>/videoCache". It needs the kit configuration, so it
     * must not run before init().
     */
    private VideoCacheProxy newProxy(Context context) {
        File cacheDir = new File(getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoCache");
        return new VideoCacheProxy.Builder(context)
                .cacheDirectory(cacheDir)
                .build();
    }

    /**
     * preload classes and resources.
     */
    private void preload(final Context context) {
        // Resource preloading runs first, starting the background sync, and emoji loading is then
        // queued on the network pipe.
        preloadRes(context);
        preloadClasses(context);
    }

    /**
     * Emoji data is not loaded inline. It is wrapped in a pipe event so it runs in MXNetPipeWork's
     * queue order.
     */
    private void preloadClasses(final Context context) {
        Runnable runnable = new Runnable() {
            public void run() {
                EmojiRepository.init(context);
                MXLog.log("emoji", "preload com.welbefen.kit.emoji.EmojiRepo");
            }
        };
        MXHardCodePipeEvent e = new MXHardCodePipeEvent(runnable);
        e.setEventKey("[MXKit][preloadClasses]emojiInit");
        MXNetPipeWork.getInstance().addEvent(e);
    }

    private void preloadRes(final Context context) {

        // Creates a WebView whose client turns every navigation request into a load of the
        // server's SSO login endpoint.
        final WebView webView = new WebView(context);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                UserAccount current_user = CacheManager.getInstance().getCurrentUser();
                UserToken loginToken = MXPreferenceEngine.getInstance(context).getUserToken();
                if (current_user != null && loginToken != null && current_user.getCurrentIdentity() != null) {
                    final Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                    if (loginToken.getAccess_token() != null && !"".equals(loginToken.getAccess_token())) {
                        additionalHttpHeaders.put("Authorization", "Bearer " + loginToken.getAccess_token());
                    }
                    additionalHttpHeaders.put("tenant_id", current_user.getCurrentIdentity().getNetwork_unique_name());
                    additionalHttpHeaders.put("NETWORK_ID", String.valueOf(current_user.getCurrentIdentity().getNetwork_id()));
                    webView.loadUrl(MXKit.getInstance().getKitConfiguration().getServerHost() + MXInterface.SSO_LOGIN.getFormatFace(), additionalHttpHeaders);
                }
                // Returning true tells the WebView not to load the requested URL itself, even when
                // no SSO load was started.
                return true;
            }
        });

        MessageCache.getInstance().loadHtmlImageSizes();



        // The sync and contact work runs on the global pool so the calling thread isn't blocked.
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Push startup happens on either outcome. After a
                                                                // failed sync it starts immediately, and after a
                                                                // successful one it waits 1000 ms.
                                                                new UserService().syncUserNecessaryData(new ServiceCallback(context) {
                                                                    public void failure(MXError error) {
                                                                        super.failure(error);
                                                                        MXLog.log("mxpush", "[MXKit] [syncUserNeccessaryData]failure!!");
                                                                        MXLog.log("mxmqttprocess", "[MXKit] [syncUserNeccessaryData]failure!!  execute [syncConversationMessagesFromLastSeen]");
                                                                        startPushTask();
                                                                    }

                                                                    public void success(Object object) {
                                                                        MXLog.log("mxpush", "[MXKit] [syncUserNeccessaryData]success!!");
                                                                        // A daemon Timer (constructor argument true) runs
                                                                        // the delayed push start, so the timer thread
                                                                        // doesn't keep the process alive.
                                                                        Timer timer = new Timer(true);
                                                                        timer.schedule(new TimerTask() {
                                                                            @Override
                                                                            public void run() {
                                                                                MXLog.log("mxmqttprocess", "[MXKit] [syncUserNeccessaryData]success!!  execute [syncConversationMessagesFromLastSeen]");
                                                                                startPushTask();
                                                                            }
                                                                        }, 1000);

                                                                    }
                                                                });
                                                                //下载通讯录
                                                                boolean callRemindeEnable = ResourceUtils.getBoolean(context, "client_call_reminder_enable");
                                                                boolean callShowEnable = ResourceUtils.getBoolean(context, "client_call_show_on");
                                                                // Contacts are checked only when both
                                                                // "client_call_reminder_enable" and
                                                                // "client_call_show_on" resource flags are true.
                                                                if(callRemindeEnable && callShowEnable){
                                                                    ContactManager contactManager = MXUIEngine.getInstance().getContactManager();
                                                                    // The account id comes from
                                                                    // MXAPI.currentUser().getId(). A download is
                                                                    // requested only when checkContactUpdateOut reports
                                                                    // update == true.
                                                                    int accountId = MXAPI.getInstance(context).currentUser().getId();
                                                                    if (contactManager != null) {
                                                                        contactManager.checkContactUpdateOut(context, accountId, new ContactManager.MXUpdateCallBack() {
                                                                            @Override
                                                                            public void fail(MXError error) {
                                                                                MXLog.e("download_contact",error.getMessage());
                                                                            }

                                                                            @Override
                                                                            public void success(boolean update) {
                                                                                if (update) {
                                                                                    contactManager.downLoadContact(context, accountId, false, false, new MXDownLoaderCallback() {
                                                                                        @Override
                                                                                        public void onCompelte() {
                                                                                            MXLog.d("download_contact","onCompelte");
                                                                                        }

                                                                                        @Override
                                                                                        public void onError(String e) {
                                                                                            MXLog.d("download_contact","onError" + e);
                                                                                        }

                                                                                        @Override
                                                                                        public void onProgress(long total, long progress) {
                                                                                            MXLog.d("download_contact","onProgress");
                                                                                        }

                                                                                        @Override
                                                                                        public void onStart() {
                                                                                            MXLog.d("download_contact","onStart");
                                                                                        }
                                                                                    });
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            }
                                                        }
        );

    }

    /**
     * Returns true as soon as any of the four vendor push flags, stored as strings, parses as
     * true. Boolean.parseBoolean ignores case, so "TRUE" counts, while a missing value defaults to
     * "false". The flags are checked in a fixed order and the first true one ends the check.
     */
    private boolean registThirdPush(Context context) {
        boolean isRegist = false;
        MXSharePreferenceUtils utils = new MXSharePreferenceUtils(context);
        boolean isHWMXPushServiceRegisted = Boolean.parseBoolean(utils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false"));
        MXLog.log("mxpush", "[MXKIT] [init] isHWMXPushServiceRegisted:" + isHWMXPushServiceRegisted);
        if (isHWMXPushServiceRegisted) return true;

        boolean isXMMXPushServiceRegisted = Boolean.parseBoolean(utils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED, "false"));
        MXLog.log("mxpush", "[MXKIT] [init] isXMMXPushServiceRegisted:" + isXMMXPushServiceRegisted);
        if (isXMMXPushServiceRegisted) return true;

        boolean isVIVOMXPushServiceRegisted = Boolean.parseBoolean(utils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false"));
        MXLog.log("mxpush", "[MXKIT] [init] isVIVOMXPushServiceRegisted:" + isVIVOMXPushServiceRegisted);
        if (isVIVOMXPushServiceRegisted) return true;

        boolean isOPPOMXPushServiceRegisted = Boolean.parseBoolean(utils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false"));
        MXLog.log("mxpush", "[MXKIT] [init] isOPPOMXPushServiceRegisted:" + isOPPOMXPushServiceRegisted);
        if (isOPPOMXPushServiceRegisted) return true;

        return isRegist;
    }

    /**
     * First asks the server for the client's IP address, then registers the device. A failed IP
     * request, a missing "data" object or a JSON error falls back to an empty IP instead of
     * skipping registration.
     */
    private void registerCurrentDevice(final Context context) {
        RequestService requestService = new RequestService();
        requestService.getUserIp(new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                registerDevice("", context);
            }

            @Override
            public void success(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        // A "data" value that is not a JSONObject throws ClassCastException here.
                        // That exception is not a JSONException, so the catch below does not
                        // handle it.
                        JSONObject data = (JSONObject) jsonObject.get("data");
                        if (data == null) {
                            registerDevice("", context);
                            return;
                        }
                        String userIP = data.getString("user_ip");
                        registerDevice(userIP, context);

                    } catch (JSONException e) {
                        registerDevice("", context);
                    }
                }
            }
        });
    }

    /**
     * Collects the serial, device id, OS release, build fingerprint, "<manufacturer>-<model>" and
     * app version, then posts them. registerThirdPushListener is notified after both success and
     * failure.
     */
    private void registerDevice(String userIp, Context context) {
        String serial;
        try {
            // Reading Build.SERIAL is wrapped because it can throw on some devices. An empty
            // string is sent in that case.
            serial = android.os.Build.SERIAL;
        } catch (Exception e) {
            serial = "";
            e.printStackTrace();
        }
        String token = getUniqueIdentifier(context);
        PackageInfo pi = null;
        // Stays empty if the package lookup throws, so the server then receives an empty version.
        String mxVersion = "";
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mxVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        //[Start] DID
        String did = DeviceInfoHelper.getDeviceId(context);
        //[End] DID
        new RequestService().registerDevice(userIp, did, token, "",
                serial, android.os.Build.VERSION.RELEASE, android.os.Build.FINGERPRINT, android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL, mxVersion, new ServiceCallback(context) {
                    @Override
                    public void failure(MXError error) {
                        MXLog.log("mxpush_assist", "[MXKit][registerCurrentDevice] failed cause {} ", error.getMessage());
                        if (registerThirdPushListener != null) {
                            registerThirdPushListener.registerCurrentDevice(context);
                        }
                    }

                    @Override
                    public void success(Object object) {
                        MXLog.log("mxpush_assist", "[MXKit][registerCurrentDevice] succeed!");
                        if (registerThirdPushListener != null) {
                            registerThirdPushListener.registerCurrentDevice(context);
                        }
                    }
                });
    }

    /**
     * Deletes decrypted JS files on the global pool. The foreground listener calls it each time
     * the app goes to the background.
     */
    private void release(Context context) {
        ThreadPoolManager.getGlobalThreadPool().execute(() -> {
            MXAPI.getInstance(context).deleteJsDecryptFiles();
        });
    }

    /**
     * Records acceptance, after which isPrivacyNotAllowed() returns false.
     */
    public static void savePrivacyState(Context context){
        MXSharePreferenceEngine.setPrivacyAccept(context,true);
    }

    /**
     * A valid cookie is synced straight away. Otherwise the stored refresh token is used to
     * refresh. If the refresh fails, or the cookie is still invalid afterwards, the user is logged
     * out. With no refresh token, nothing happens.
     */
    public static void set4ACookie(final Context context){
        boolean cookieValid = checkThriftCookieValid();
        if (cookieValid) {
            sync4ACookie(context);
        } else {
            String refreshToken = getRefreshToken();
            if (TextUtils.isEmpty(refreshToken)) return;
            UserService userService = new UserService();
            userService.refreshAccessToken(refreshToken, new ServiceCallback(context) {
                @Override
                public void failure(MXError error) {
                    MXKit.getInstance().logout(context, null);
                }

                @Override
                public void success(Object object) {
                    if (MXKit.checkThriftCookieValid()) {
                        MXKit.sync4ACookie(context);
                    } else {
                        MXKit.getInstance().logout(context, null);
                    }
                }
            });
        }
    }

    public static void setApp(Application application) {
        sApp = application;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    /**
     * Launches the push task under the key "active_launch_task". preloadRes() calls it once the
     * necessary-data sync finishes, whatever its outcome.
     */
    private void startPushTask() {
        MqttPushStarter.getInstance().launchPushTask("active_launch_task", true);
    }

    /**
     * Sync the cookie to the cookie jar
     *
     * @param context current context
     */
    public static void sync4ACookie(Context context) {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        int accoundID = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accoundID);
        // A missing ExtParam is replaced by a fresh one. The next check then returns early unless
        // that new object already carries third headers.
        if (extParam == null)
            extParam = new ExtParam();
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders == null || thirdHeaders.isEmpty()) return;
        // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance() below,
        // which otherwise throws IllegalStateException.
        CookieSyncManager.createInstance(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.flush();
        Set<Map.Entry<String, ExtHeaderBean>> entrySet = thirdHeaders.entrySet();
        for (Map.Entry<String, ExtHeaderBean> entry :entrySet){
            ExtHeaderBean extHeaderBean = entry.getValue();
            if(extHeaderBean != null && TextUtils.equals("Cookie",extHeaderBean.getType())){
                String domain = extHeaderBean.getDomain();
                String value = extHeaderBean.getValue();
                String keyValue = extHeaderBean.getKey()+"="+value;
                // For a header with key "sid", value "v" and domain "d", the stored cookie string
                // is "sid=v; domain=d".
                String cookieValue = keyValue + "; domain="+extHeaderBean.getDomain();
                cookieManager.setCookie(domain, cookieValue);
                // the cookie value is a session secret, so only its name is logged
                MXLog.log("error", "[RemoteAppLauncher] [setCookieAndStart] cookie domain:{}, cookieValue:{}", domain, extHeaderBean.getKey() + "=***");
            }
        }
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Moves the local contacts DB from account-id naming to identity-id naming in
     * "<appRomCache>/databases/". With account 12 and identity 34, LOCALCONTACT_12.db becomes
     * LOCALCONTACT_34.db, but only if LOCALCONTACT_34.db doesn't exist yet and LOCALCONTACT_12.db
     * does. Any exception is printed and ignored.
     */
    private void upgradeLocalContatsDB(UserAccount currentUser) {
        try {
            String local_db_name = "LOCALCONTACT_" + currentUser.getAccount_id() + ".db";
            String new_name = "LOCALCONTACT_" + currentUser.getCurrentIdentity().getId() + ".db";
            File new_db = new File(getInstance().getKitConfiguration().getAppRomCache() + "/databases/", new_name);
            if (new_db.exists()) {
                return;
            } else {
                File local_db = new File(getInstance().getKitConfiguration().getAppRomCache() + "/databases/", local_db_name);
                if (!local_db.exists()) {
                    return;
                }
                local_db.renameTo(new_db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with the ForegroundDetector singleton directly, unlike
     * addKitMXForegroundListener(), which uses the detector stored in the field.
     */
    public void addBackgroundListener(MXForegroundListener listener) {
        ForegroundDetector.getInstance().addListener(listener);
    }

    public void addDomainSwitchListener(DomainSwitchListener listener) {
        if (domainSwitchListenerList != null) domainSwitchListenerList.add(listener);
    }

    /**
     * 设置白名单
     * @param url
     */
    public void addExtParamsWhiteList(String url) {
        MXLog.log("mxmessage","[HrAuth][addExtParamsWhiteList]host:{}",url);
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user != null){
            int accountId = user.getAccount_id();
            ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
            if (extParam == null) {
                extParam = new ExtParam();
            }
            List<String> whiteList = extParam.getWhiteList();
            MXLog.log("mxmessage","[HrAuth][addExtParamsWhiteList]add host:{} finish",url);
            whiteList.add(url);
            CacheManager.getInstance().saveExtParam(extParam,accountId);
        }
    }

    /**
     * 为代理添加 请求附加Header
     * @param key
     * @param value
     */
    public void addHeaderExtParams(String key, String value){
        // Adds or overwrites one header for the current account and saves it. It then pushes the
        // whole header map to the tunnel through setProxyHeaders().
        MXLog.log("mxmessage","[HrAuth][addHeaderExtParams]key:{} value:{} ",key,value);
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user != null){
            int accountId = user.getAccount_id();
            ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
            if (extParam == null) {
                extParam = new ExtParam();
            }
            HashMap<String,String> headers = extParam.getHeaders();
            headers.put(key,value);
            CacheManager.getInstance().saveExtParam(extParam,accountId);
            setProxyHeaders(headers);
        }
    }

    /**
     * Installs the kit's own foreground/background handling on the detector made by
     * initForeBackgroundDetector(). Going to the background hides the session and clears
     * activities. Coming to the foreground refreshes data or handles a push click, depending on
     * time since init.
     */
    public void addKitMXForegroundListener(final Application application) {
        MXForegroundListener l = new MXForegroundListener() {
            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxdebug", "[onBecameBackground](sync read) no necesscery need sync");
                AppSessionState.getInstance().hide();
                // The toast appears only when the string resource is non-empty, so an empty string
                // turns the message off.
                if (!TextUtils.isEmpty(application.getResources().getString(R.string.mx_toast_app_is_not_in_foreground))) {
                    KitCommonUtils.showToast(application, R.string.mx_toast_app_is_not_in_foreground, Toast.LENGTH_SHORT);
                }

                isForeground = false;
                // Pops every activity from the default stack and hides the in-app notification
                // window before release() deletes decrypted JS files.
                ActivityManager.getActivityManager().popAllActivityFromDefaultStack();
                //notification from notification center dismiss
                CustomNoticWindow.getInstance().hideNoticWindow();

                release(context);


            }

            @Override
            public void onBecameForeground(Context context) {
                isForeground = true;
                // Clears app notifications and starts tunnel detection before the foreground
                // timestamp is recorded.
                MXAPI.getInstance(context).clearAppNotification(context);
                //proxy detect
                proxyDetect(context);

                becomeForegroundTimeStmap = System.currentTimeMillis();

                //开启离线消息拉取服务.
                Intent intent = new Intent();
                // Sends the broadcast that starts the offline-message pull service.
                intent.setAction("com.welbefen.kit.push.service.launch.alarm");
                application.sendBroadcast(intent);

                // More than 60000 ms after refreshInitTimestamp() counts as a return to a running
                // app: conversations are refreshed unless a push sync is already running. Within
                // 60 s, the foreground is treated as a launch from a push notification.
                if (System.currentTimeMillis() - initTimestamp > 60000) {
                    if (!MqttPushStarter.getInstance().isSyncing()){
                        // pull 离线消息到本地
                        MXLog.log("mxmqttprocess", "onBecameForeground  start execute sync conversation history message ");
                        refreshConversations(application.getApplicationContext(), null, false);
                    }
                } else {
                    //handle third push msg
                    if (TextUtils.equals(context.getClass().getName(), "com.welbefen.client.LoadingActivity")){
                        return;
                    }
                    // If no custom click handler is registered, a default
                    // PushNotificationClickListener is created, stored for later and used right
                    // away.
                    MXCustomPushNotificationClickListener clickListener = MXKit.getInstance().getCustomPushNotificationClickListener();
                    if (clickListener == null){
                        PushNotificationClickListener notificationClickListener = new PushNotificationClickListener();
                        MXKit.getInstance().setCustomPushNotificationClickListener(notificationClickListener);
                        notificationClickListener.handleNotificationClick(context);
                    } else {
                        clickListener.handleNotificationClick(context);
                    }
                    MXLog.e("MXTabActivity","[MXKit] onBecameForeground handle third push msg < 60s");
                }
                initAttend(context);
                // Foreground sync, read-mark sync and the upgrade check run on both branches
                // above, after the branch work.
                ForegroundSyncHelper.getInstance().onForeground(context);
                ReadSyncManager.getInstance().syncReadMarks(context);

                detectUpgrdePushMsg(context);
            }
        };
        foreBackgroundDetector.addListener(l);
    }

    /**
     * Tasks go to MXAppLauncher, which runs them. This class only forwards them.
     */
    public void addLaunchTask(MXLaunchTask task) {
        MXAppLauncher.getInstance().addTask(task);
    }

    public void addListener(HistoryMessageNoop l) {
        mListeners.add(l);
    }

    /**
     * The count forwarders do nothing when no countEventsListener is set.
     */
    public void callBackClickNumberEvent(Context context, String eventKey, HashMap widgetInfo) {
        if (countEventsListener != null) {
            countEventsListener.getClickNumber(context, eventKey, widgetInfo);
        }
    }

    public void callBackCountDurationEvent(Context context, String eventKey, Map<String, String> map, int time) {
        if (countEventsListener != null) {
            countEventsListener.getSendDuration(context, eventKey, map, time);
        }
    }

    public void callbackForceExit() {
        if (forceExitListener != null) {
            forceExitListener.onForceExit();
        }
    }

    public void callbackKitMasterClear() {
        if (masterClearListener != null) {
            masterClearListener.onKitMasterClear();
        }
    }

    /**
     * A password change is reported through the conflict listener's onUserChangePassword, not
     * through changeLoginPassWordlistener.
     */
    public void callbackUserChangePsd(MXError error) {
        if (conflictListener != null)
            conflictListener.onUserChangePassword(error);
    }

    public void callbackUserConflict(MXError error) {
        if (conflictListener != null) {
            MXLog.log("error", "----> onUserConflict");
            conflictListener.onUserConflict(error);

        }
    }

    /**
     * Looks for a third header whose type is "accessToken" and compares its times in epoch
     * seconds. An expired refresh token forces logout. A token close to expiry triggers a refresh.
     * Only the first matching entry in the HashMap's iteration order is examined, because every
     * branch returns.
     */
    public void checkThirdTokenValid() {
        //判定有效期
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            MXLog.log("error", "[checkThirdTokenValid] userAccount is null!");
            return;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) {
            MXLog.log("error", "[checkThirdTokenValid] extParam is null!");
            return;
        }
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders == null || thirdHeaders.isEmpty()) {
            MXLog.log("error", "[checkThirdTokenValid] thirdHeaders is null!");
            return;
        }
        Set<Map.Entry<String, ExtHeaderBean>> entrySet = thirdHeaders.entrySet();
        for (Map.Entry<String, ExtHeaderBean> entry :entrySet) {
            ExtHeaderBean extHeaderBean = entry.getValue();
            if (extHeaderBean == null || !TextUtils.equals("accessToken", extHeaderBean.getType())){
                continue;
            }
            // current is in seconds here, so both stored expiry times must also be epoch seconds.
            long refreshTokenExpireAt = extHeaderBean.getRefreshTokenExpireAt();
            long current = System.currentTimeMillis()/1000;
            if (refreshTokenExpireAt < current) {
                //注销
                MXLog.log("error", "[checkThirdTokenValid] refreshTokenExpireAt is overdue!");
                logout(getApp(), null);
                return;
            }
            // A refresh starts when the time left is under min(duration/2, 86400) seconds. With
            // duration 7200 the threshold is min(3600, 86400) = 3600, so expireAt - current = 3000
            // refreshes and 4000 passes.
            long expireAt = extHeaderBean.getExpireAt();
            long duration = extHeaderBean.getDuration();
            //若小于一半有效期或者小于1天,调用刷新接口
            if (expireAt - current < Math.min(duration / 2, 24*60*60)) {
                // Both the refresh key and refresh token must be non-empty. Otherwise the method
                // returns without refreshing.
                String actionName = extHeaderBean.getRefreshKey();
                String autoValue = extHeaderBean.getRefreshToken();
                if (TextUtils.isEmpty(actionName) || TextUtils.isEmpty(autoValue)) return;
                UserService userService = new UserService();
                userService.refreshThirdToken(actionName, autoValue);
                return;
            } else {
                MXLog.log("error", "[checkThirdTokenValid] pass!");
                return;            }
        }
    }

    /**
     * Variant that reads the "access_token" entry directly and works in milliseconds. The
     * threshold is min(duration/2, 86400) seconds scaled by 1000. Unlike checkThirdTokenValid(),
     * it never logs out.
     */
    public void checkThirdTokenValidJxsl() {
        //判定有效期
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount == null) {
            MXLog.log("error", "[checkThirdTokenValidJxsl] userAccount is null!");
            return;
        }
        int accountId = userAccount.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) {
            MXLog.log("error", "[checkThirdTokenValidJxsl] extParam is null!");
            return;
        }
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders == null || thirdHeaders.isEmpty()) {
            MXLog.log("error", "[checkThirdTokenValidJxsl] thirdHeaders is null!");
            return;
        }
        ExtHeaderBean extHeaderBean = thirdHeaders.get("access_token");
        if (extHeaderBean == null) return;
        long current = System.currentTimeMillis();
        // With duration 7200 the threshold is 3600 × 1000 = 3,600,000 ms. A refresh starts when
        // fewer than 3.6 million ms remain before expireAt.
        long expireAt = extHeaderBean.getExpireAt();
        long duration = extHeaderBean.getDuration();
        //若小于一半有效期或者小于1天,调用刷新接口
        if (expireAt - current < Math.min(duration / 2, 24*60*60)*1000) {
            ExtHeaderBean refreshTokenHeader = thirdHeaders.get("refresh_token");
            // The "refresh_token" entry's value is sent to refreshAccessToken with a null
            // callback, so no result comes back to this method.
            String actionName = refreshTokenHeader == null ? null : refreshTokenHeader.getValue();
            if (TextUtils.isEmpty(actionName)) return;
            UserService userService = new UserService();
            userService.refreshAccessToken(actionName, null);
        }
    }

    /**
     * Local teardown that logout() runs after the server call. It clears cookies, logs out of the
     * tunnel, clears caches and session state, marks init incomplete and turns mail services off.
     */
    public void clear(Context context) {
        CookieSyncManager.createInstance(context);
        // Cookies are cleared on the main looper through a posted task, so clearing finishes after
        // this method continues.
        if (context.getMainLooper() != null){
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    removeWebViewAllCookies(context);
                }
            });
        }else {
            // Fallback for a context with no main looper. Looper.loop() blocks the calling thread
            // after the cookies are removed.
            Looper.prepare();
            removeWebViewAllCookies(context);
            Looper.loop();
        }
        // The tunnel logout happens before CacheManager.clearCache wipes the cached account data.
        tunnelLogout();

        CacheManager.getInstance().clearCache(context);
        AppSessionState.getInstance().reset();
        MXMeetingCacheUtils.getInstance().destroy();
        MiniProgramsBallHelper.getInstance().releaseAll();
        MXPreferenceEngine.getInstance(context).clearCircleDrafts(CacheManager.getInstance().getCurrentUser());

        // Marking init incomplete makes later startup treat the kit as not yet initialised.
        KitCommonUtils.setInitComplete(context, false);
        MXMail.setMailServices(context, false);
        MXMail.cancelMailNotify(context);
        MXPreferenceEngine.getInstance(context).clearPersonalCid();
    }

    /**
     * Saves null in place of the ExtParam, dropping the white list, headers and third headers for
     * the current account at once.
     */
    public void clearExtParams() {
        MXLog.log("mxmessage", "[HrAuth][clearExtParamsWhiteList]");
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        int accountId = user.getAccount_id();
        CacheManager.getInstance().saveExtParam(null, accountId);
    }

    /**
     * Empties only the white list and keeps the headers. With an empty list, getCustomHeaders()
     * returns the plain headers for every URL.
     */
    public void clearExtParamsWhiteList() {
        MXLog.log("mxmessage", "[HrAuth][clearExtParamsWhiteList]");
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        int accountId = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        extParam.getWhiteList().clear();
        CacheManager.getInstance().saveExtParam(extParam, accountId);
    }

    /**
     * Delegates cache clearing to the push data service with the flag set to true.
     */
    public void clearPushData(Context context) {
        PushDataHandleService.startClearCache(context, true);
    }

    public void clearUpgrdePushMsg(final Context context) {

        ThreadHelper.runOnWorker(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public MXLaunchTask getVpnInitTask() {
        return vpnInitTask;
    }

    public AppDataDelayInitListener getAppDataDelayInitListener() {
        return appDataDelayInitListener;
    }

    /**
     * App icons get an error drawable but no placeholder. Avatars and news images get both.
     */
    public RequestOptions getAppIconImageOptions() {
        if (AppIconDisplayImageOptions == null) {
            AppIconDisplayImageOptions = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(appIconRoundPixels, 0));
        }
        return AppIconDisplayImageOptions;
    }

    public int getAppIconRoundPixels() {
        return appIconRoundPixels;
    }

    public String getAppSignaturePermission() {
        return this.appSignaturePermission;
    }

    public String getAppVersionName() {
        return APP_VERSION_NAME;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public RequestOptions getAvatarDisplayImageOptions() {
        if (avatarDisplayImageOptions == null) {
            avatarDisplayImageOptions = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(avatarRoundPixels, 0));
        }
        return avatarDisplayImageOptions;
    }

    public int getAvatarRoundPixels() {
        return avatarRoundPixels;
    }

    public long getBecomeForegroundTimeStmap() {
        return becomeForegroundTimeStmap;
    }

    public MXBetaAppCheckListener getBetaAppCheckListener() {
        return betaAppCheckListener;
    }

    public ChangeLoginPassWordlistener getChangeLoginPassWordlistener() {
        return changeLoginPassWordlistener;
    }

    public MXKitChatFlipperOnClickListener getChatFlipperOnClickListener() {
        return chatFlipperOnClickListener;
    }

    public MXChatNotificationListener getChatNotifyListener() {
        return notifyListener;
    }

    public MXKitCountEventsListener getCountEventsListener() {
        return countEventsListener;
    }

    /**
     * Returns -1 without a user or identity. Otherwise it returns the domain saved for the
     * account, or the identity's default domain when the saved value is negative.
     */
    public int getCurrentDomainId(Context context) {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return -1;
        }
        //如果当前domain_id有用户缓存则赋值
        int domainId = MXPreferenceEngine.getInstance(context).getCurrentDomain(user.getAccount_id());
        if (domainId < 0){
            domainId = user.getCurrentIdentity().getDefault_domain_id();
        }
        return domainId;
    }

    /**
     * Scans the current user's domains in order and returns the first matching name, or null when
     * none matches or there is no current user.
     */
    public String getCurrentDomainNameById(Context context, int currentDomain) {
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null) return null;
        List<MXDomain> domains = currentUser.getDomains();
        String currentDomainName = null;
        for (MXDomain mxDomain : domains) {
            if (mxDomain.getId() == currentDomain) {
                currentDomainName = mxDomain.getName();
                break;
            }
        }
        return currentDomainName;
    }

    /**
     * Returns null when tunnelling is enabled or when no user or ExtParam exists. With a non-empty
     * white list, it builds a map for this URL alone. With an empty white list, it returns the
     * account's headers for any URL.
     */
    public HashMap<String, String> getCustomHeaders(String url) {
        if (KitCommonUtils.isTunnelEnable()) return null;
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return null;
        int accountId = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) return null;
        if (extParam.getWhiteList() != null && !extParam.getWhiteList().isEmpty()){
            HashMap<String,String> urlHeadersMap = new HashMap<>();
            // A URL that passes the isUrlInWhiteList check gets the account headers. Passing
            // isUrlInWhiteListFuzzy adds the third-party headers, whose values replace headers
            // with the same key. Matching neither gives an empty map, not null.
            if (extParam.isUrlInWhiteList(url)) {
                MXLog.log("mxdebug","[MXKit][getCustomHeaders] in white list, url {} and extParam.getHeaders(): {}", url, extParam.getHeaders());
                urlHeadersMap.putAll(extParam.getHeaders());
            }
            if (extParam.isUrlInWhiteListFuzzy(url)) {
                MXLog.log("mxdebug","[MXKit][getCustomHeaders] in white list, url {} and extParam.getThirdHeadersMap(): {}", url, extParam.getThirdHeadersMap());
                urlHeadersMap.putAll(extParam.getThirdHeadersMap());
            }
            return urlHeadersMap;
        }
        return extParam.getHeaders();

    }

    public MXCustomPushNotificationClickListener getCustomPushNotificationClickListener() {
        return customPushNotificationClickListener;
    }

    public ForegroundDetector getForeBackgroundDetector() {
        return foreBackgroundDetector;
    }

    public GestureInterceptListener getGestureInterceptListener() {
        return gestureInterceptListener;
    }

    public String getHomeUrl(Context context) {
        if (!KitCommonUtils.isTunnelEnable()) return getInstance().getKitConfiguration().getServerHost();
        if (TextUtils.isEmpty(homeUrl)) {
            homeUrl = MXPreferenceEngine.getInstance(context).getTunnelHomePage();
        }
        if (!TextUtils.isEmpty(homeUrl)) {
            Uri homeUri = Uri.parse(homeUrl);
            homeUrl = homeUri.getScheme() + "://" + homeUri.getHost();
        }
        return homeUrl;
    }

    public String getHttpProxyToken() {
        return httpProxyToken;
    }

    public long getInitTimestamp() {
        return initTimestamp;
    }

    public MXKitConfiguration getKitConfiguration() {
        return kitConfig;
    }

    /**
     * Get the lifecycle callbacks when it is need.
     *
     * @return
     */
    public MXKitLifecycleCallbacks getLifecycleCallbacks() {
        return this.lifecycleCallbacks;
    }

    public Set<HistoryMessageNoop> getListeners() {
        return mListeners;
    }

    public MXLocationProvider getLocationProvider() {
        return locationProvider;
    }

    public MXKitLoginListener getLoginListener() {
        return loginListener;
    }

    public MXMailNotificationListener getMailNotifyListener() {
        return mailNotifyListener;
    }

    public MXMainPageStatusListener getMxMainPageStatusListener() {
        return mxMainPageStatusListener;
    }

    /**
     * Built once using newsImageRoundPixels. setNewsRoundPixels() nulls it so the next call
     * rebuilds it.
     */
    public RequestOptions getNewsImageOptions() {
        if (newsDisplayImageOptions == null) {
            newsDisplayImageOptions = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .error(R.drawable.mx_default_icon_avatar)
                    .placeholder(R.drawable.mx_default_icon_avatar)
                    .transform(new RoundedCornersTransformation(newsImageRoundPixels, 0));
        }
        return newsDisplayImageOptions;
    }

    public OnVerifyClickListener getOnVerifyClickListener() {
        return this.onVerifyClickListener;
    }

    public OnVerifyCompleteListener getOnVerifyCompleteListener() {
        return onVerifyCompleteListener;
    }

    public MXOperationManagerFactory getOperationManagerFactory() {
        return this.operationManagerFactory;
    }

    /**
     * A radius of 0 leaves ornaments with square corners. Only disk caching is configured, with no
     * error or placeholder drawable.
     */
    public RequestOptions getOrnamentDisplayImageOptions() {
        if (ornamentDisplayImageOptions == null) {
            ornamentDisplayImageOptions = new RequestOptions().skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transform(new RoundedCornersTransformation(0, 0));
        }
        return ornamentDisplayImageOptions;
    }

    /**
     * Returns the "mx_fingerprint_invisible" resource flag as it is.
     */
    public boolean getPassWordEntryConfig(Context context) {
        return ResourceUtils.getBoolean(context, "mx_fingerprint_invisible");
    }

    /**
     * 获取PasswordEntryType   指纹，手势，
     *
     * @param context
     * @param key     password key
     * @return
     */
    public int getPassWordEntryType(Context context, String key) {
        return PasswordEntryHelper.getInstance().getPwdEntryType(context, key);
    }

    /**
     * Created lazily with the application context so the cache proxy doesn't hold onto the
     * caller's activity.
     */
    public VideoCacheProxy getProxy(Context context) {
        if (proxy == null) {
            proxy = newProxy(context.getApplicationContext());
        }
        return proxy;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public MXRegisterThirdPushListener getRegisterThirdPushListener() {
        return registerThirdPushListener;
    }

    public String getSafetySocksDebugFilterUrl(Context context) {
        return MXSharePreferenceEngine.getSafetySocksFilterUrl(context);
    }

    public MXScreenLockStatusChangeListener getScreenLockSrarusChagneListener() {
        return screenLockSrarusChagneListener;
    }

    public String getSocks5Password() {
        return socks5Password;
    }

    public String getSocks5UserName() {
        return socks5UserName;
    }


    public ISocksSocket getSocksSocket() {
        return socksSocket;
    }

    public int getStartPushRetryTimes() {
        return this.startPushRetryTimes;
    }

    public MXTabActivityStatusListener getTabActivityStatusListener() {
        return this.tabActivityStatusListener;
    }

    public MXTabUIListener getTabUIListener() {
        return tabUIListener;
    }

    /**
     * Returns the third-party header map only when the white list is non-empty and the URL passes
     * the isUrlInWhiteListFuzzy check. Every other case returns null and logs the reason.
     */
    public HashMap<String, String> getThirdHeaders(String url) {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null){
            MXLog.log("mxdebug","[MXKit][getThirdHeaders] user is empty and return!");
            return null;
        }
        int accountId = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) {
            MXLog.log("mxdebug","[MXKit][getThirdHeaders] extParam is empty and return!");
            return null;
        }
        if (extParam.getWhiteList() != null && !extParam.getWhiteList().isEmpty()){
            if (extParam.isUrlInWhiteListFuzzy(url)) {
                MXLog.log("mxdebug","[MXKit][getThirdHeaders] url {} and extParam.getThirdHeadersMap() {}", url, extParam.getThirdHeadersMap());
                return extParam.getThirdHeadersMap();
            } else {
                return null;
            }
        } else {
            MXLog.log("mxdebug","[MXKit][getThirdHeaders] extParam white list is empty and return!");
            return null;
        }
    }

    /**
     * Reads the top activity of the first running task. Since API 21 the platform restricts
     * getRunningTasks to the caller's own tasks.
     */
    public String getTopActivity(Context context) {
        android.app.ActivityManager mActivityManager = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<android.app.ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);

        if (rti != null) {

            String shortClassName = rti.get(0).topActivity.getShortClassName().toString();

            return shortClassName;
        } else {
            return null;
        }
    }

    public int getTunnelPort() {
        return tunnelPort;
    }

    public String getUseragent() {
        // APP_VERSION_NAME is static and is filled by init(), so before init() the fallback
        // version is used.
        String AppVersionName = MXKit.getInstance().getAppVersionName();
        // Falls back to "1.0.0" when the version name is unknown. The result looks like
        // "WelbefenMessenger/<version> (<maker>-<model>; Android/<release>)". On HarmonyOS, "
        // HarmonyOs/<v>" is inserted before Android. When a proxy token is set, it is appended
        // after a space.
        if (AppVersionName == null || "".equals(AppVersionName)) AppVersionName = "1.0.0";
        StringBuffer useragent = new StringBuffer();
        useragent.append("WelbefenMessenger/" + AppVersionName);
        useragent.append(" (");
        useragent.append(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + ";");
        if (HarmonyUtils.isHarmonyOs()) {
            useragent.append(" HarmonyOs/");
            useragent.append(HarmonyUtils.getHarmonyOsVersion());
        }
        useragent.append(" Android/");
        useragent.append(android.os.Build.VERSION.RELEASE);
        useragent.append(")");
        if(!TextUtils.isEmpty(httpProxyToken)){
            useragent.append(" ");
            useragent.append(httpProxyToken);
        }
        return useragent.toString();
    }

    public MXVPNListener getVPNListener() {
        return whiteListListener;
    }

    /**
     * Must run before most other methods because it stores kitConfig, which many methods
     * dereference through getKitConfiguration(). It sets up logging, crash handling, the data
     * directory and the SQLCipher libraries, reads the version name, and resets session state.
     */
    public void init(Context appContext, MXKitConfiguration configuration) {
        this.kitConfig = configuration;
        //配置Log
        configLog(appContext);
        Log.e("mxpush", "MXKit [init]");
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.install(appContext);
        this.applicationContext = appContext;
        // The tamper and debug checks are opt-in; the resource flag defaults to false when it is
        // missing.
        if (ResourceUtils.getBooleanOrDefault(appContext, "mx_security_check_package", false))
            checkAppSecurity(appContext);
        kitConfig.initAPPDataDir(appContext);
        // Replaces the field default so the signature permission matches the host package that is
        // actually running.
        appSignaturePermission = appContext.getPackageName() + ".permission.SIGNIGNATURE";
        // Loads SQLCipher's native libraries. prepareResource() opens ciphered databases, so it
        // depends on this step.
        SQLiteDatabase.loadLibs(applicationContext);
        try {
            // If the package lookup throws, APP_VERSION_NAME keeps its earlier value, possibly
            // null, and getUseragent() falls back to "1.0.0".
            APP_VERSION_NAME = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.getStackTrace();
        }
        // Marks the session visible and clears any stored request code and title left from a
        // previous session.
        AppSessionState.getInstance().show();
        AppSessionState.getInstance().clearRequestCode();
        AppSessionState.getInstance().clearTitle();
        //先load一遍
        KitCommonUtils.preloadModule("apps");
    }

    public void initAttend(Context context) {
    }

    public void destroyAttend(Context context) {
    }

    public void initBackgroundDetector(Context context) {
        BackgroundDetector.getInstance().init(context);
    }

    /**
     * Post-login setup shared by every login path. It marks init complete and, when online,
     * registers the device and subscribes chat templates. With a current user it also fetches the
     * user config and settings, updates the app list, migrates the contacts DB, activates the
     * session, starts schedule upload, preloads resources and tags error reports.
     */
    public void initComplete(final Context context) {
        System.currentTimeMillis();
        KitCommonUtils.setInitComplete(context, true);
        // Device registration and template subscription are skipped entirely when there is no
        // network; nothing here retries them later.
        if (KitCommonUtils.isNetworkAvailable(context)) {
            registerCurrentDevice(context);
            if (FeatureChecker.getInstance(context).isChatTplEnable()) {
                ChatTplConfigHelper.getInstance().subscribeAllNetWorkDefaultChatTplConfig(context);
            }
        }
        final UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        // Without a current user the method stops here, so listeners hear no onSuccess even though
        // init is marked complete.
        if (user == null) return;

        ChatController.getInstance().fixCustomConversationUserId(context);
        UserService userConfigService = new UserService();
        // The login listener's onSuccess fires after the user-config request finishes, whether it
        // succeeded or failed.
        userConfigService.fetchUserConfig(new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                if (loginListener != null)
                    loginListener.onSuccess();
            }

            @Override
            public void success(Object object) {
                super.success(object);
                if (loginListener != null)
                    loginListener.onSuccess();
            }
        });
        UserService userSettingsService = new UserService();
        // The settings fetch uses a plain ServiceCallback, so its result isn't reported to any
        // listener here.
        userSettingsService.fetchUserSettings(new ServiceCallback(context));

        //同步APPCenter信息
        new Thread(() -> {
            // Runs on a new raw thread. Any exception, including one from a missing current
            // identity, is logged and the app list is left as it was.
            try {
                List<AppInfo> appInfos = AppCenterController.getInstance().loadAppList(context,
                        user.getCurrentIdentity().getId());
                AppCenterController.getInstance().updateAppList(context, appInfos);
            } catch (Exception e) {
                MXLog.log("apps", "[MXKit][initComplete] update appList failed {} ", e);
            }
        }).start();
        MXMail.getInstance().fixAccountStoredKeyByUpgrade(context);
        //修改本地通讯录数据库名.
        upgradeLocalContatsDB(user);
        // The session is activated only after the contacts DB rename, so listeners reacting to
        // activation see the new file name.
        AppSessionState.getInstance().activate();

        //初始化后台数据上传服务
        initScheduleUpload(context);

        MXLog.log("mxmessage", "[MXKit][android.os.Debug.startMethodTracing");
        // Records when preloading began. This class does not read timeStart again.
        timeStart = System.currentTimeMillis();
        //start preload resources.
        preload(context);

        //增加Sentry
        initSentry();
    }

    /**
     * App启动时的统一初始化操作。
     *
     * @param application
     */
    public void initForeBackgroundDetector(final Application application) {
        // Must run before addKitMXForegroundListener(), which adds its listener to the detector
        // stored here.
        foreBackgroundDetector = ForegroundDetector.init(application);
    }

    public void initPushDependentMode(Context context) {
        boolean huaweiEmpty = TextUtils.isEmpty(RomUtils.getEmuiVersion());
        boolean notMiRom = !RomUtils.checkIsMiuiRom();
        boolean notVivo = !RomUtils.isVIVO();

        // 初始化OPPO Push
        HeytapPushManager.init(context, true);
        // isSupportPush is queried only after HeytapPushManager.init, because the support check
        // needs the initialised manager.
        boolean oppoPush = !HeytapPushManager.isSupportPush();

        // Dependent mode is off only when none of the four vendor push services is available: no
        // EMUI version string, not a MIUI ROM, not vivo and no Heytap push support. Any one
        // available service turns it on.
        if (huaweiEmpty && notMiRom && notVivo && oppoPush) {
            MXLog.log("mxdebug", "[MXKIT] [initPushDependentMode] DependentMode value is false");
            setPushDependentMode(false);
        } else {
            MXLog.log("mxdebug", "[MXKIT] [initPushDependentMode] DependentMode value is true");
            setPushDependentMode(true);
        }


    }

    /**
     * Starts the schedule upload service only when auto upload is enabled and the service isn't
     * already running, so repeated calls don't start it twice.
     */
    public void initScheduleUpload(Context context) {
        if (KitCommonUtils.isAutoUploadEnabled(context)) {
            boolean scheduleState = PushUtil.isServiceRunning(context, ScheduleUploadService.class);
            if (!scheduleState) {
                ScheduleUploadService.start(context.getApplicationContext());
            }
        }
    }

    /**
     * Calls initTunnel on a fresh instance of the optional VPN kit class through reflection. The
     * method signature must match (Context, MXHardCodePipeEvent) exactly. If the class or method
     * is missing, the exception is logged and no event callback fires. synchronized serialises
     * this with the other tunnel calls on the singleton.
     */
    public synchronized void initTunnel(Context context, MXHardCodePipeEvent eventCallBack) {
        try {
            Class clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null) {
                Method initVPNServer = clazz.getMethod("initTunnel", Context.class, MXHardCodePipeEvent.class);
                Object object = clazz.newInstance();
                if (initVPNServer != null)
                    initVPNServer.invoke(object, context, eventCallBack);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

    public boolean isClientIsExist() {
        return clientIsExist;
    }

    public boolean isClientTabIsExist() {
        return clientTabIsExist;
    }

    /**
     * True only when the item's way is exactly "outside". A null item gives false.
     */
    public boolean isExpandTabOutside(ExpandMenuItem expandItem) {
        if (expandItem == null) return false;
        return TextUtils.equals(expandItem.getWay(), "outside");
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * False whenever no user token is stored; otherwise it asks MqttClientManager.
     */
    public boolean isFromLastSeenFinished(Context context) {
        UserToken userToken = MXPreferenceEngine.getInstance(context).getUserToken();
        if (userToken == null)
            return false;
        else
            return MqttClientManager.isFromLastSeenFinished(context);
    }

    public boolean isGesturePwdViewEnabled(Context context) {
        return BackgroundDetector.getInstance().isGesturePwdViewEnabled(context);
    }

    /**
     * If olive sdk will be loaded
     *
     * @return the library load result of olive sdk
     */
    public boolean isOfficeLibraryExits() {
        return officeLibraryExits;
    }

    public boolean isPasswordCheckActive() {
        return BackgroundDetector.getInstance().isPasswordCheckActive();
    }

    public boolean isPushDependentMode() {
        return pushDependentMode;
    }

    public boolean isReactWindowShow() {
        return isReactWindowShow;
    }

    public boolean isSafetySocksDebugLog(Context context) {
        return MXSharePreferenceEngine.isSafetySocksEnable(context);
    }

    public boolean isStartFingerPsd() {
        return isStartFingerPsd;
    }

    public boolean isStartGesturePsd() {
        return isStartGesturePsd;
    }

    /**
     * 当前网络是否开启了水印
     *
     * @return
     */
    public boolean isWaterMarkEnable() {
        // Looks up network preferences under a key made by joining the account id and network id
        // as strings. For account 12 and network 3 the key is "123". No user, no identity or no
        // entry gives false.
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int accountId = user.getAccount_id();
        int networkId = user.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences networkPreferences = CacheManager.getInstance().getNetworkPreferences().get(String.valueOf(accountId) + String.valueOf(networkId));
        return networkPreferences != null && networkPreferences.isWater_mark_enabled();
    }

    /**
     * Uses the same concatenated key as isWaterMarkEnable() but reads the existence flag instead
     * of the enabled flag.
     */
    public boolean isWaterMarkExist() {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return false;
        }
        int accountId = user.getAccount_id();
        int networkId = user.getCurrentIdentity().getNetwork_id();
        WBNetWorkPreferences networkPreferences = CacheManager.getInstance().getNetworkPreferences().get(String.valueOf(accountId) + String.valueOf(networkId));
        return networkPreferences != null && networkPreferences.isWater_mark_exist();
    }

    /**
     * Reports failure with a null error object, matching the other failure paths that have no
     * MXError.
     */
    public void loginFail() {
        if (loginListener != null) {
            loginListener.onFail(null);
        }
    }

    /**
     * The password grant goes through the shared login path, including the tunnel and nonce
     * handling.
     */
    public void loginMXKit(Context context, String loginName, String userPassword, MXKitLoginListener loginListener) {
        login(context, loginName, userPassword, null, null, "password", loginListener, null);
    }

    //使用手机号登录
    public void loginMXKitWithPhone(Context context, String phoneNo, String smsCode, MXKitLoginListener loginListener) {
        // SMS-code login also goes through the shared path, with grant type "sms".
        login(context, phoneNo, smsCode, null, null, "sms", loginListener, null);
    }

    /**
     * Unlike the other SMS entry point, this one calls loginWithSMSCode directly. It skips the
     * tunnel and nonce steps, and any non-null result counts as success.
     */
    public void loginMXKitWithSMSCode(Context context, String phoneNo, String smsCode, MXKitLoginListener loginListener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithSMSCode]");
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
        ServiceCallback requestCallback = new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                if (MXKit.this.loginListener != null) {
                    MXKit.this.loginListener.onFail(error);
                }
            }

            @Override
            public void success(Object object) {
                if (object == null) {
                    if (MXKit.this.loginListener != null) {
                        MXKit.this.loginListener.onFail(null);
                    }

                } else {
                    initComplete(context);
                }

            }
        };
        UserService userService = new UserService();
        userService.loginWithSMSCode(context, phoneNo, smsCode, requestCallback);
    }

    /**
     * Resumes a session from the stored token without asking for credentials. With no stored
     * token, the listener gets onFail right away.
     */
    public void loginMXKitWithToken(final Context context, MXKitLoginListener loginListener) {
        MXLog.log("mxpush", "[MXKit] [loginMXKitWithToken]");
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
        UserService userService = new UserService();
        AppSessionState.getInstance().clearRequestCode();
        AppSessionState.getInstance().clearTitle();
        // A user token must already be stored. initLoginState runs before the cached user is read.
        if (MXPreferenceEngine.getInstance(context).getUserToken() != null) {
            KitCommonUtils.initLoginState(context);
            UserAccount currentUser;
            try {
                currentUser = CacheManager.getInstance().getCurrentUser();
            } catch (ClassCastException e) {
                e.printStackTrace();
                currentUser = null;
            }
            if (currentUser != null) {
                // Restores the main identity as the current identity by scanning the identity map
                // for a matching id, skipping null entries.
                int mainIdentityId = currentUser.getMainIdentityID();
                //set current identity as the one can be matched by mainIdentityId.
                Map UserIdentityMap =
                        currentUser.getIdentityMap();
                if (UserIdentityMap != null && !UserIdentityMap.isEmpty()) {
                    ArrayList<UserIdentity> identities = new ArrayList(UserIdentityMap.values());
                    int size = identities.size();
                    UserIdentity nextIdentity;
                    for (int i = 0; i < size; i++) {
                        nextIdentity = identities.get(i);
                        if (nextIdentity == null) {
                            continue;
                        }
                        int currentId = nextIdentity.getId();
                        if (mainIdentityId == currentId) {
                            currentUser.setCurrentIdentity(nextIdentity);
                            break;
                        }
                    }

                }
                // A known user completes init whether or not the online refresh works. Offline,
                // initComplete() runs straight from cached data.
                if (KitCommonUtils.isNetworkAvailable(context)) {
                    userService.fetchCurrentUser(new ServiceCallback(context) {
                        @Override
                        public void failure(MXError error) {
                            initComplete(context);
                        }

                        @Override
                        public void success(Object object) {
                            super.success(object);
                            initComplete(context);
                        }
                    });
                } else {
                    initComplete(context);
                }
            } else {
                // Without a cached user, the session can resume only online. A fetch that returns
                // null, a failed fetch or having no network all report failure.
                if (KitCommonUtils.isNetworkAvailable(context)) {
                    userService.fetchCurrentUser(new ServiceCallback(context) {
                        @Override
                        public void failure(MXError error) {
                            if (MXKit.this.loginListener != null)
                                MXKit.this.loginListener.onFail(null);
                            super.failure(error);
                        }

                        @Override
                        public void success(Object object) {
                            if (object != null) {
                                initComplete(context);
                            } else {
                                if (MXKit.this.loginListener != null)
                                    MXKit.this.loginListener.onFail(null);
                            }
                        }
                    });
                } else {
                    if (this.loginListener != null)
                        this.loginListener.onFail(null);
                }
            }
        } else {
            if (this.loginListener != null)
                this.loginListener.onFail(null);
        }
    }

    /**
     * Builds and saves a token from the supplied login info, then fetches the current user.
     * Success runs initLoginState and initComplete(). A null result, a failure or no network calls
     * loginFail().
     */
    public void loginMXKitWithVerificationCode(Context context, MXLoginRelatedInfo loginRelatedInfo, MXKitLoginListener loginListener) {
        if (loginListener != null) {
            this.loginListener = loginListener;
        }
        final UserToken loginToken = new UserToken();
        loginToken.setAccess_token(loginRelatedInfo.getAccess_token());
        loginToken.setToken_type(loginRelatedInfo.getToken_type());
        // expires_in must be a decimal string. Otherwise Long.parseLong throws
        // NumberFormatException before the token is saved.
        loginToken.setExpires_in(Long.parseLong(loginRelatedInfo.getExpires_in()));
        loginToken.setRefresh_token(loginRelatedInfo.getRefresh_token());
        loginToken.setMqtt_password(loginRelatedInfo.getMqtt_password());
        // the MQTT password is a secret and is not written to the log
        MXLog.log("mxdebug", "[MXKit]loginMXKitWithVerificationCode MQTT PWD:{}", "******");

        // The token is saved before the network check, so it is already stored when the user fetch
        // starts.
        MXPreferenceEngine.getInstance(context).saveUserToken(loginToken);
        UserService userService = new UserService();
        AppSessionState.getInstance().clearRequestCode();
        AppSessionState.getInstance().clearTitle();
        if (KitCommonUtils.isNetworkAvailable(context)) {
            userService.fetchCurrentUser(new ServiceCallback(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loginFail();
                }

                @Override
                public void success(Object object) {
                    if (object != null) {
                        KitCommonUtils.initLoginState(context);
                        initComplete(context);
                    } else {
                        loginFail();
                    }
                }
            });
        } else {
            loginFail();
        }
    }

    /**
     * Resets listeners and local message state, then stops the push and sensor services. Offline,
     * it clears local data and deletes the token without contacting the server. Online, it logs
     * out on the server and then runs clear() whatever the result.
     */
    public void logout(final Context context, final MXKitLogoutListener logoutListener) {
        MXLog.log("mxpush", "[MXKit]logout");
        //Clear all status
        for (HistoryMessageNoop l : mListeners) {
            // Each registered history listener is reset before any state is torn down.
            l.reset();
        }
        // Logging a new Exception records the caller's stack trace, showing which path triggered
        // logout.
        MXLog.log("mxpush", "[MXKit]logout e:", new Exception());
        AppSessionState.getInstance().show();
        final MessageReadMarker readMarker = MessageReadMarker.getInstance();
        readMarker.clearMessageReadReceipt();

        // Pending outgoing messages are dropped, so nothing queued is sent after logout.
        MessageSender.getInstance().getPendingMessages().clear();
        MXLog.log("mxpush", "[MXKit][logout] from last seen is not finished");
        //stop sensor service
        PushConnectService.stop(context);
        // The sensor service stops next, after the push connection service stopped on the previous
        // line.
        SensorService.stop(context);
        // The offline branch deletes the user token and calls the logout listener, but it does not
        // call clear(). That means no tunnel logout and no CacheManager cache clear on this path.
        if (!KitCommonUtils.isNetworkAvailable(context)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // API 21 and above use the async removeAllCookies; older versions use the deprecated
            // synchronous call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        //do nothing
                    }
                });
            } else {
                cookieManager.removeAllCookie();
            }
            AppSessionState.getInstance().reset();
            MXMeetingCacheUtils.getInstance().destroy();
            MiniProgramsBallHelper.getInstance().releaseAll();
            MXPreferenceEngine.getInstance(context).clearCircleDrafts(CacheManager.getInstance().getCurrentUser());
            ConversationSynchronizer.getInstance().reset();
            if (logoutListener != null) logoutListener.onLogout();
            KitCommonUtils.setInitComplete(context, false);
            MXLog.log("mxmail", "[MXMail][setServicesEnabled](Mail-available) disable service");
            MXMail.setMailServices(context, false);
            MXPreferenceEngine.getInstance(context).deleteUserToken();
            return;
        }
        // The debug WebSocket service is stopped only on the online path, before the server logout
        // request.
        WebSocketService.stopWebSocketService(context);
        UserService userService = new UserService();
        userService.logout(context, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                clear(context);
                if (logoutListener != null)
                    logoutListener.onLogout();
            }

            @Override
            public void success(Object object) {
                // An exchange mail logout starts only when MXMail says so and a current user
                // exists. It runs in parallel, and clear() below does not wait for it.
                if (MXMail.getInstance().shouldLogOffExchange(context)) {
                    MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
                    if (currentUser != null) {
                        String currentUserName = currentUser.getEmail();
                        MailApiService mailService = MailApiService.getInstance();
                        mailService.exchangeLogout(currentUserName, new ServiceCallback(context){
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object object) {
                                super.success(object);
                                MXLog.log("mxmail", "[MXKit] clear notify new mail");
                                MXMail.getInstance().updateRegistStatus(context);
                            }
                        });
                    }
                }
                // The logout listener is notified after clear() returns, but clear()'s cookie
                // removal may still be pending on the main looper.
                clear(context);
                if (logoutListener != null)
                    logoutListener.onLogout();
            }
        });
    }

    /**
     * Shows the entry only when PasswordEntryHelper says it is needed and the entry type is
     * non-zero. Type 0 counts as disabled.
     */
    public boolean needShowPwdEntry(Context context, String key) {
        boolean isEnable = PasswordEntryHelper.getInstance().getPwdEntryType(context, key) != 0;
        return PasswordEntryHelper.getInstance().needShowPwdEntry(context, key) && isEnable;
    }

    /**
     * Opens the ciphered databases and applies stored server settings. It then starts sort-id
     * generation with progress reports and runs the plugin upgrade, whose result becomes the
     * listener's onComplete or onFail. An exception during database setup sends onFail(new
     * MXError()) and stops before the later steps.
     */
    public void prepareResource(final Context context, final boolean isAppFtt, final MXKitPrepareResourceListener prepareResourceListener) {
        MXLog.log("mxdebug", "MXKit [prepareResource]isAPPFTT:" + isAppFtt);
        try {
            prepareResourceListener.onStart();
            // A missing preference cipher DB means a migration will run, so the migration alert is
            // shown first with isShow false.
            final boolean preferenceCipherDbExists = KitCommonUtils.databaseExists("PREFERENCE_CIPHERED.db");
            if (!preferenceCipherDbExists) {
                prepareResourceListener.onProgress(context.getString(R.string.mx_migrate_db_alert_content), false);
            }
            MXLog.log("mxdebug", "MXKit [prepareResource]isPreferenceCipherDBExist:" + preferenceCipherDbExists);
            InitializeSQLCipher(context);
            MXLog.log("mxdebug", "MXKit [prepareResource]start initDB");
            initDBData(context);
        } catch (Exception e) {
            MXLog.log("mxdebug", "MXKit [prepareResource]Exception:" + e.getMessage());
            e.printStackTrace();
            prepareResourceListener.onFail(new MXError());
            return;
        }

        // The sort-id generator and the plugin upgrade both start after the databases open, and
        // both report through the same listener.
        LocalSortIdGenerator localSortIdGenerator = LocalSortIdGenerator.getInstance();
        MXEventExecuteListener mxEventExecuteListener = new MXEventExecuteListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure() {

            }

            /**
             * 请求加载进度进行的ui回调
             * @param finishedTasks 加载完成的任务数
             * @param totalTasks 总共加载的任务数
             */
            @Override
            public void onProgress(int finishedTasks, int totalTasks) {
                // Progress is capped at 100%. For example, 10 finished of 8 is treated as 8 of 8.
                if (finishedTasks > totalTasks){
                    finishedTasks = totalTasks;
                }
                // Percent is truncated toward zero: 3 of 8 gives 3 × 100.00 / 8 = 37.5, shown as
                // "37%".
                final int currproess = (int) (finishedTasks * 100.00 / totalTasks );
                if (prepareResourceListener != null){
                    String percent = String.valueOf(currproess) + "%";
                    prepareResourceListener.onProgress(context.getString(R.string.mx_migrations_db_tip,percent),true);
                }
            }

        };

        localSortIdGenerator.start(context,mxEventExecuteListener);

        MXLog.log("mxdebug", "MXKit [prepareResource]PluginUpgrader upgrade start..");
        PluginUpgrader.getInstance().upgrade(isAppFtt, context, new MXKitPluginUpgradeListener() {
            @Override
            public void onComplete() {
                MXLog.log("mxdebug", "MXKit [prepareResource]PluginUpgrader upgrade onComplete..");

                // Records the time the last-seen sync started before telling the listener that
                // preparation finished.
                MXPreferenceEngine.getInstance(context).setFromlastseenStartTime(System.currentTimeMillis());
                MXLog.log("mxpush", "[MXKit][prepareResource]app upgrade complete and from last seen not finished");
                prepareResourceListener.onComplete();
            }

            @Override
            public void onFail(MXError error) {
                MXLog.log("mxdebug", "MXKit [prepareResource]Exception");
                prepareResourceListener.onFail(error);
            }

            @Override
            public void onProcessing(String info) {
                // During plugin processing, the migration alert text is shown with isShow false,
                // and the info string from the upgrader is not displayed.
                prepareResourceListener.onProgress(context.getString(R.string.mx_migrate_db_alert_content), false);
            }
        });
    }

    /**
     * <p>代理检测
     * @param context
     */
    public void proxyDetect(Context context) {
        // Runs only for a logged-in user with an identity, and only when the configuration enables
        // VPN. The check is queued as a blocking pipe event, with setBlockEvent(true), so it runs
        // in pipe order instead of inline.
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) return;
        if (!getInstance().getKitConfiguration().isVpnEnable(context)) {
            MXLog.log("apptunnel","[MXKit][proxyDetect](~proxy) proxy not enable return!");
            return;
        }
        Runnable runnable = () -> proxyServerReady();
        MXHardCodePipeEvent e = new MXHardCodePipeEvent(runnable);
        e.setEventKey("[MXKit][CheckTunnel]BlockEvent,NO CallBack");
        e.setBlockEvent(true);
        MXNetPipeWork.getInstance().addEvent(e);
    }

    /**
     * Calls checkProxyServer on a fresh instance of the optional VPN kit through reflection. It
     * passes the provider context and 5000L boxed as Long, matching the Long.class parameter type.
     * Any failure is logged.
     */
    public synchronized void proxyServerReady() {
        try {
            Class clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null){
                Method checkVPNServer = clazz.getMethod("checkProxyServer", Context.class, Long.class);
                Object object = clazz.newInstance();
                if (checkVPNServer != null){
                    checkVPNServer.invoke(object, ContextProvider.getContext(), 5000L);
                }
            }
        }catch (Exception e) {
            Log.e(this.getClass().getName(), "check proxy server error", e);
        }
    }

    /**
     * Does nothing unless a UI listener was set with setMXUIListener().
     */
    public void reLaunchApp(Context context) {
        if (mxUIListener != null) {
            mxUIListener.reLaunchApp(context);
        }
    }

    /**
     * Volatile because initPushDependentMode() may write it on one thread while push code reads it
     * on another.
     */
    private volatile boolean pushDependentMode = false;

    /**
     * Queues a history sync on the network pipe, then starts the unread-pull service right away
     * unless a forced refresh is pending. The pull service therefore doesn't wait for the queued
     * sync.
     */
    public void refreshConversations(final Context context, final ServiceCallback requestCallback, final boolean remotetask) {
        MXLog.log("mxpush", "[MXKit][refreshConversations]");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UserAccount user =
                        CacheManager.getInstance().getCurrentUser();
                // The user is read when the queued task runs, not when it is queued. A logout in
                // between makes the task return without syncing.
                if (user == null || user.getCurrentIdentity() == null) return;
                // A null callback is replaced by one that only runs the base handlers. Otherwise
                // both branches do the same work with the chosen callback.
                if (requestCallback == null) {
                    ServiceCallback defaultCallback = new ServiceCallback(context) {
                        @Override
                        public void failure(MXError error) {
                            super.failure(error);
                        }

                        @Override
                        public void success(Object object) {
                            super.success(object);
                        }
                    };
                    MXLog.log("mxdebug", "MXKit [getDatabase]getLastMessageID.getAccount_id():" + user.getAccount_id());
                    // Element 0 is the last message id and element 1 is its sequence number.
                    // syncHistoryMessage takes the sequence number first.
                    int[] lastMessageInfo = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(user);
                    int lastMessageID = lastMessageInfo[0];
                    int lastSeq = lastMessageInfo[1];
                    MXLog.log("mxdebug", "MXKit [getDatabase]lastMessageID:" + lastMessageID + ", lastSeq:" + lastSeq);
                    MXLog.log("mxpush","[MXKit][refreshConversations] from last seen is not finished");
                    // Records the sync start time before the history, card-message and
                    // sticky-conversation syncs begin.
                    MXPreferenceEngine.getInstance(context).setFromlastseenTimestamp(System.currentTimeMillis());
                    ChatController.getInstance().syncHistoryMessage(lastSeq, lastMessageID, context, defaultCallback, true, remotetask);
                    ChatController.getInstance().syncHistoryCardMessage(context, null, true);
                    ChatController.getInstance().handleStickyConversations(context, user.getCurrentIdentity().getId());
                } else {
                    MXLog.log("mxdebug", "MXKit [getDatabase]getLastMessageID.getAccount_id():" + user.getAccount_id());
                    int[] lastMessageInfo = MXPreferenceEngine.getInstance(context).getConversationLastMessageInfo(user);
                    int lastMessageID = lastMessageInfo[0];
                    int lastSeq = lastMessageInfo[1];
                    MXLog.log("mxdebug", "MXKit [getDatabase]lastMessageID:" + lastMessageID + ", lastSeq:" + lastSeq);
                    MXLog.log("mxpush","[MXKit][refreshConversations] from last seen is not finished");
                    MXPreferenceEngine.getInstance(context).setFromlastseenTimestamp(System.currentTimeMillis());
                    ChatController.getInstance().syncHistoryMessage(lastSeq, lastMessageID, context, requestCallback, true, remotetask);
                    ChatController.getInstance().syncHistoryCardMessage(context, null, true);
                    ChatController.getInstance().handleStickyConversations(context, user.getCurrentIdentity().getId());
                }

            }

        };
        MXHardCodePipeEvent e = new MXHardCodePipeEvent(runnable);
        e.setEventKey("[MXKit][refreshConversations]syncHistory");
        MXNetPipeWork.getInstance().addEvent(e);

        // While AppSessionState reports a forced refresh, only the queued history sync runs and
        // the unread pull is skipped.
        if (AppSessionState.getInstance().isForceRefresh()) {
            MXLog.log("mxdebug", "[refreshConversations](sync read) ignore sync");
            return;
        }
        MXLog.log("mxdebug", "[MXKit][refreshConversations](Slow) pullUnread start");
        MessagePullUnReadService.start(context);
    }

    /**
     * MXKit initialization complete time.
     *
     * @return
     */
    public long refreshInitTimestamp() {
        // Sets the reference time for the 60-second check in the foreground listener and returns
        // the new value.
        this.initTimestamp = System.currentTimeMillis();
        return this.initTimestamp;
    }

    public void removeListener(HistoryMessageNoop l) {
        mListeners.remove(l);
    }

    /**
     * API 21 and above remove cookies asynchronously and ignore the result; older versions use the
     * deprecated synchronous call.
     */
    public void removeWebViewAllCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    //do nothing
                }
            });
        }else {
            cookieManager.removeAllCookie();
        }

    }

    /**
     * Saves the domain for the current account before notifying listeners, so a listener that
     * reads getCurrentDomainId() sees the new value. Nothing is saved or sent without a current
     * user.
     */
    public void saveCurrentDomainId(Context context, int currentDomainId) {
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        MXPreferenceEngine.getInstance(context).saveCurrentDomain(currentDomainId, user.getAccount_id());
        for (DomainSwitchListener item : domainSwitchListenerList) {
            item.switchDomain(currentDomainId);
        }
    }

    public void setAppDataDelayInitListener(AppDataDelayInitListener appDataDelayInitListener) {
        this.appDataDelayInitListener = appDataDelayInitListener;

    }

    public void setAppIconRoundPixels(int appIconRoundPixels) {
        this.appIconRoundPixels = appIconRoundPixels;
    }

    /**
     * 设置用户头像的圆角像素值.
     *
     * @param avatarRoundPixels
     */
    public void setAvatarRoundPixels(int avatarRoundPixels) {
        // Nulling the cached options makes the next getAvatarDisplayImageOptions() call rebuild
        // them with the new radius.
        this.avatarRoundPixels = avatarRoundPixels;
        avatarDisplayImageOptions = null;
    }

    /**
     * Forwards the stop flag to BackgroundDetector; true stops detection.
     */
    public void setBackgroundDetector(boolean isStopDetector) {
        BackgroundDetector.getInstance().setDetectorStop(isStopDetector);
    }

    public void setBetaAppCheckListener(MXBetaAppCheckListener listener) {
        this.betaAppCheckListener = listener;
    }

    public void setChangeLoginPassWordlistener(ChangeLoginPassWordlistener changeLoginPassWordlistener) {
        this.changeLoginPassWordlistener = changeLoginPassWordlistener;
    }

    public void setChatFlipperOnClickListener(MXKitChatFlipperOnClickListener listener) {
        this.chatFlipperOnClickListener = listener;
    }

    public void setClientIsExist(boolean clientIsExist) {
        this.clientIsExist = clientIsExist;
    }

    public void setClientTabIsExist(boolean clientTabIsExist) {
        this.clientTabIsExist = clientTabIsExist;
    }

    public void setConflictListener(MXKitUserConflictListener conflictListener) {
        this.conflictListener = conflictListener;
    }

    public void setCountEventsListener(MXKitCountEventsListener countEventsListener) {
        this.countEventsListener = countEventsListener;
    }

    public void setCustomPushNotificationClickListener(MXCustomPushNotificationClickListener customPushNotificationClickListener){
        this.customPushNotificationClickListener =customPushNotificationClickListener;
    }

    public void setForceExitListener(MXKitForceExitListener forceExitListener) {
        this.forceExitListener = forceExitListener;
    }

    public void setGestureInterceptListener(GestureInterceptListener listener) {
        this.gestureInterceptListener = listener;

    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public void setHttpProxyToken(String proxyToken) {
        this.httpProxyToken = proxyToken;
    }

    /**
     * Opens the connection with url.openConnection() and casts it; this method sets no proxy. A
     * URL whose connection isn't an HttpURLConnection throws ClassCastException.
     */
    public HttpURLConnection setHttpURLConnectionProxy(URL url) throws IOException {
        MXLog.log("apptunnel", "HttpURLConnection check proxy");
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * The cast needs an https URL; an http URL throws ClassCastException here.
     */
    public HttpsURLConnection setHttpsURLConnectionProxy(URL url) throws IOException {
        MXLog.log("apptunnel", "HttpsURLConnection check proxy");
        return (HttpsURLConnection) url.openConnection();
    }

    public void setLifecycleCallbacks(MXKitLifecycleCallbacks callbacks) {
        this.lifecycleCallbacks = callbacks;
    }

    public void setLocationProvider(MXLocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Unlike the login methods, this replaces the listener even with null.
     */
    public void setLoginListener(MXKitLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setMDMOperationManagerFactory(MXOperationManagerFactory operationManagerFactory) {
        this.operationManagerFactory = operationManagerFactory;
    }

    public void setMXUIListener(MXUIListener listener) {
        this.mxUIListener = listener;
    }

    public void setMasterClearListener(MXKitMasterClearListener listener) {
        this.masterClearListener = listener;

    }

    public void setMxMainPageStatusListener(MXMainPageStatusListener mxMainPageStatusListener) {
        this.mxMainPageStatusListener = mxMainPageStatusListener;
    }

    public void setNewsRoundPixels(int newsImageRoundPixels) {
        // Nulling the cached news options makes the next getNewsImageOptions() call rebuild them
        // with the new radius.
        this.newsImageRoundPixels = newsImageRoundPixels;
        newsDisplayImageOptions = null;
    }

    public void setOnVerifyClickListener(OnVerifyClickListener onVerifyClickListener){
        this.onVerifyClickListener = onVerifyClickListener;
    }

    public void setOnVerifyCompleteListener(OnVerifyCompleteListener onVerifyCompleteListener){
        this.onVerifyCompleteListener = onVerifyCompleteListener;
    }

    /**
     * Serialises the header map as a JSON object and hands the string to the optional VPN kit's
     * setProxyHeaders through reflection. A null or empty map returns before any call is made.
     */
    public synchronized void setProxyHeaders(HashMap<String,String> headerMap) {
        if (headerMap == null || headerMap.size() == 0) {
            MXLog.log("mxdebug","[MXKit][setProxyHeaders] headers is empty and return!");
            MXLog.log("apptunnel","[MXKit][setProxyHeaders] headers is empty and return!");
            return;
        }
        // A map {k → v} becomes the JSON text {"k":"v"}. Key order follows the JSONObject's own
        // map, not the input map.
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        for (Map.Entry<String,String> entry : headerMap.entrySet()) {
            object.put(entry.getKey(),entry.getValue());
        }
        String headerString = object.toJSONString();
        MXLog.log("mxdebug","[MXKit][setProxyHeaders] header json result {} ", headerString);
        MXLog.log("apptunnel", "[setProxyHeaders]{}", headerString);
        try {
            Class clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null){
                Method setHeaders = clazz.getMethod("setProxyHeaders", String.class);
                Object mxVPNKit = clazz.newInstance();
                if (setHeaders != null) {
                    setHeaders.invoke(mxVPNKit, headerString);
                }
            }
        }catch (Exception e) {
            MXLog.log("apptunnel","[setProxyHeaders]check proxy server error");
            Log.e(this.getClass().getName(), "check proxy server error", e);
        }

    }

    public void setProxyPort(int port) {
        this.proxyPort = port;
    }

    /**
     * Also written by initPushDependentMode(). The volatile field makes the new value visible to
     * other threads.
     */
    public void setPushDependentMode(boolean pushDependentMode) {
        MXLog.log("mxpush", "[PC][setPushDependentMode]pushDependentMode {}", pushDependentMode);
        this.pushDependentMode = pushDependentMode;
    }

    public void setReactWindowShow(boolean flag) {
        this.isReactWindowShow = flag;
    }

    /**
     * 配置第三方推送服务注册成功后回调逻辑
     * @param listener
     */
    public void setRegisterThirdPushListener(MXRegisterThirdPushListener listener) {
        this.registerThirdPushListener = listener;
    }

    public void setScreenLockSrarusChagneListener(MXScreenLockStatusChangeListener screenLockSrarusChagneListener) {
        this.screenLockSrarusChagneListener = screenLockSrarusChagneListener;
    }

    public void setSocks5Password(String inputText) {
        socks5Password = inputText;
    }

    public void setSocks5UserName(String inputText) {
        socks5UserName = inputText;
    }

    public void setSocksSocket(ISocksSocket iSocksSocket) {
       socksSocket = iSocksSocket;
    }

    public void setStartFingerPsd(boolean startFingerPsd) {
        isStartFingerPsd = startFingerPsd;
    }

    public void setStartGesturePsd(boolean startGesturePsd) {
        isStartGesturePsd = startGesturePsd;
    }

    public void setStartPushRetryTimes(int startPushRetryTimes) {
        this.startPushRetryTimes = startPushRetryTimes;
    }

    public void setTabActivityStatusListener(MXTabActivityStatusListener tabActivityStatusListener) {
        this.tabActivityStatusListener = tabActivityStatusListener;
    }

    public void setTabUIListener(MXTabUIListener listener) {
        this.tabUIListener = listener;
    }

    public void setTunnelPort(int port) {
        this.tunnelPort = port;
    }

    /**
     * Hands the WebView to the optional VPN kit only when the configuration enables VPN. If the
     * class or method is missing, the error is logged and the WebView is left as it was.
     */
    public synchronized void  setUpWebView(WebView webView) {
        if (!getInstance().getKitConfiguration().isVpnEnable(ContextProvider.getContext())) return;
        try {
            Class clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null){
                Method setUpWebView = clazz.getMethod("setUpWebView", WebView.class);
                Object object = clazz.newInstance();
                if (setUpWebView != null) {
                    setUpWebView.invoke(object, webView);
                }
            }
        }catch (Exception e) {
            Log.e(this.getClass().getName(), "set up webview error {} ", e);
        }

    }

    public void setVPNListener(MXVPNListener l) {
        this.whiteListListener = l;
    }

    /**
     * Forwards straight to MXUIEngine; this class keeps no copy of the listener.
     */
    public void setViewSwitchListener(MXUIEngine.ViewSwitchListener viewSwitchListener) {
        MXUIEngine.getInstance().setViewSwitchListener(viewSwitchListener);
    }

    public void setVpnInitTask(MXLaunchTask task) {
        vpnInitTask = task;
    }

    // for mail notify
    public void setupMailNotification(MXMailNotificationListener listener) {
        this.mailNotifyListener = listener;
    }

    public void setupNotification(MXChatNotificationListener listener) {
        this.notifyListener = listener;
    }

    /**
     * 显示 presentation 指纹/手势密码
     *
     * @param activity
     * @param title    title of PasswordEntry
     * @param type      type of password entry
     * @param code
     */
    public void showPasswordEntry(Context activity, String title, int type, int code) {
        // Delegates to PasswordEntryHelper with the given title, entry type and request code.
        PasswordEntryHelper.getInstance().showPasswordEntry(activity, title, type, code);
    }

    /**
     * patch file
     *
     * @param context
     * @param outputPatchPath   patch output absolute path
     * @param outputNewApkPath   new apk output absolute path
     * @return patch status result
     */
    public String smartPatch(Context context, String outputPatchPath, String outputNewApkPath) {
        // Passes the patch path, the output APK path and the installed APK's path to PatchHelper,
        // and returns its result string unchanged. The installed path can be null when the package
        // lookup fails.
        String oldApkFilePath = getApkFilePath(context);
        String  newApkFilePath= outputNewApkPath;
        MXLog.log("mxdebug", "[MXKit][smartPatch] oldApkFilePath and newApkFilePath is {}", oldApkFilePath, newApkFilePath);
        PatchHelper patchHelper = new PatchHelper(context);
        String rs  = patchHelper.a(outputPatchPath, outputNewApkPath, oldApkFilePath);
        return rs;
    }

    public void startScan(Activity activity) {
        NativeOperation nativeOperation = new NativeOperation();
        nativeOperation.setScenarioId(1201);
        UrlAppLaunchHelper.getInstance().launchAnyUrl(activity, nativeOperation, "native://showScan", null, false);
    }

    /**
     * The request code is cleared only when a UI listener exists to perform the switch.
     */
    public void switchToMainScreen(Context context) {
        if (mxUIListener != null) {
            mxUIListener.switchToMainScreen(context);
            AppSessionState.getInstance().clearRequestCode();
        }
    }

    /**
     * Calls the VPN kit's no-argument logout on a fresh instance through reflection. clear() runs
     * it before the caches are wiped.
     */
    public synchronized void tunnelLogout() {
        try {
            Class clazz = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
            if (clazz != null){
                Method logout = clazz.getMethod("logout");
                Object object = clazz.newInstance();
                if (logout != null) {
                    logout.invoke(object);
                }
            }
        }catch (Exception e) {
            Log.e(this.getClass().getName(), "logout proxy server error", e);
        }
    }

    /**
     * oidc 更新 Token
     * @param extHeaderBean
     */
    public void updateThirdToken(ExtHeaderBean extHeaderBean) {
        // Stores or replaces one third-party header for the current account, keyed by the header's
        // own key, then saves the ExtParam. A null header, an empty key or no current user leaves
        // everything unchanged.
        if (extHeaderBean == null || TextUtils.isEmpty(extHeaderBean.getKey())) return;
        UserAccount user =
                CacheManager.getInstance().getCurrentUser();
        if (user == null) return;
        String key = extHeaderBean.getKey();
        int accountId = user.getAccount_id();
        ExtParam extParam = CacheManager.getInstance().getExtParam(accountId);
        if (extParam == null) {
            extParam = new ExtParam();
        }
        HashMap<String, ExtHeaderBean> thirdHeaders = extParam.getThirdHeaders();
        if (thirdHeaders == null) {
            thirdHeaders = new HashMap<>();
        }
        // An existing entry with the same key is overwritten, so each key holds at most one token.
        thirdHeaders.put(key,extHeaderBean);
        extParam.setThirdHeaders(thirdHeaders);
        CacheManager.getInstance().saveExtParam(extParam, accountId);
    }

    /**
     * 获取监听器集合，传入的监听器会被加入返回的集合中。
     * @param backup 务必需要反馈的监听器
     * @return
     */
    public Set<HistoryMessageNoop> getListeners(HistoryMessageNoop backup){
        // A null backup returns the live listener set. Otherwise it returns a new HashSet copy
        // with backup added, so changing the result doesn't alter the registered listeners.
        if (backup == null)
            return mListeners;
        Set<HistoryMessageNoop> targetListener = new HashSet<>(mListeners);
        targetListener.add(backup);
        return targetListener;
    }

    /**
     * @param context
     * @param loginNameOrPhoneNumber
     * @param userPassword
     * @param loginListener
     * @param callback
     */
    public void login(Context context, String loginNameOrPhoneNumber, String userPassword, MXKitLoginListener loginListener, MXKitLoginParamsCallback callback) {
        // Public password login without a grant type; the null grant type is passed on to
        // UserService.login unchanged.
        login(context, loginNameOrPhoneNumber, userPassword, null, null, null, loginListener, callback);
    }

    /**
     * Stored through setOnVerifyClickListener(). This class keeps it but does not call it.
     */
    public interface OnVerifyClickListener {
        void onClick(String verify, String nonce);
    }

    public interface OnVerifyCompleteListener {
        void onComplete();
    }

    /**
     * Each gesture method returns a boolean result to its caller.
     */
    public interface GestureInterceptListener {
        boolean checkGesture(Context context, int titleId, int titleRes, String unLockTitle, boolean lDefaultUnlock, int requestCode);

        boolean forbiddenGesture(Activity activity);

        boolean resetGesture(Activity activity);

        boolean settingGesture(Activity activity);

    }

    public interface ChangeLoginPassWordlistener {

        void onSaveButtonClick(String oldPasswordString, String newPassWordString, Activity activity);
    }

    /**
     * registerDevice() calls it after device registration, whether registration succeeded or
     * failed.
     */
    public interface MXRegisterThirdPushListener {
        /**
         * 注册推送服务成功的回调入口
         * @param context
         */
        void registerCurrentDevice(Context context);
    }

    /**
     * Called by saveCurrentDomainId() with the new domain id, after the value is saved.
     */
    public interface DomainSwitchListener {
        void switchDomain(int currentDomainId);

    }

    public interface MXTabActivityStatusListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onCreate(Activity activity);

        void onDestroy(Activity activity);

        void onLogout(Context context);
    }

    public interface MXScreenLockStatusChangeListener {
        void onReset(Activity activity, boolean bol);

        boolean onStartMainView(Activity activity, boolean bol, boolean a, int code, String title);
    }

    /**
     * 主页面的状态监听器。
     */
    public interface MXMainPageStatusListener {
        /**
         * 主页面显示完成后触发。
         *
         * @param context 主页面Activity的Context.
         */
        void onDisplayed(Context context);
    }

    public interface MXVPNListener {
        void handleWhiteList(String url);

        void stopVPN();
    }

    /**
     * addKitMXForegroundListener() implements this, and addBackgroundListener() registers host
     * implementations with the ForegroundDetector singleton.
     */
    public interface MXForegroundListener {
        void onBecameBackground(Context context);

        void onBecameForeground(Context context);

    }

    /**
     * prepareResource() calls onStart first and then one of onComplete or onFail. onProgress
     * passes isShow false for the migration alert text and true for percentage updates.
     */
    public interface MXKitPrepareResourceListener {
        void onComplete();

        void onFail(MXError error);

        void onProgress(String message, boolean isShow);

        void onStart();
    }

    /**
     * The plugin upgrader reports through this; prepareResource() maps it onto
     * MXKitPrepareResourceListener.
     */
    public interface MXKitPluginUpgradeListener {
        void onComplete();

        void onFail(MXError error);

        void onProcessing(String info);
    }

    public interface MXKitCountEventsListener {
        void getClickNumber(Context context, String eventKey, HashMap widgetInfoMap);

        void getSendDuration(Context context, String eventKey, Map<String, String> contentMap, int duration);
    }

    public interface MXKitLifecycleCallbacks {
        void onActivityConfigurationChanged(Configuration configuration);

        void onActivityCreate(Activity a, Bundle bundle);

        void onActivityDestroy(Activity a);

        void onActivityFinish(Activity activity);

        void onActivityPause(Activity a);

        void onActivityResume(Activity a);

        void onActivitySaveInstanceState(Activity activity, Bundle bundle);

        void onActivityStart(Activity a);

        void onActivityStop(Activity a);

        void onStartActivity(Activity a);

        void onStartActivityForResult(Activity a);
    }

    public interface MXKitChatFlipperOnClickListener {
        void onPanelFlipperOnClick(int viewIndex);
    }

    public interface MXKitMasterClearListener {
        void onKitMasterClear();
    }

    /**
     * callbackUserConflict() and callbackUserChangePsd() forward to this listener when one is set.
     */
    public interface MXKitUserConflictListener {
        void onUserChangePassword(MXError error);

        void onUserConflict(MXError error);
    }

    public interface MXKitForceExitListener {
        void onForceExit();
    }

    /**
     * Called once per logout() on each path, after local cleanup.
     */
    public interface MXKitLogoutListener {
        void onLogout();
    }

    /**
     * onFail may receive null when there is no error object. onSMSVerify fires just before the web
     * verification page opens, and onSuccess fires after initComplete()'s user-config request
     * finishes.
     */
    public interface MXKitLoginListener {
        void onFail(MXError error);

        void onSMSVerify();

        void onSuccess();
    }

    /**
     * Receives LoginParams only for the force-password-change action.
     */
    public interface MXKitLoginParamsCallback {
        void onLoginParamsCallback(LoginParams params);
    }

    public interface MXBetaAppCheckListener {
        void checkAppUpgrade(Context context);
    }

    /**
     * If none is set when a push-launched foreground happens, the foreground listener installs and
     * uses a default PushNotificationClickListener.
     */
    public interface MXCustomPushNotificationClickListener {
        void handleNotificationClick(Context context);
    }

    public interface MXMailNotificationListener {
        void onMailNotify(Context context, MailMessage mail);
    }

    public interface MXChatNotificationListener {
        void dismissNotification(Context context, int nid);

        void onChatNotify(Context context, ChatMessage chatMessage, boolean isFlutter);
        void onMessageRevoked(Context context, ChatMessage chatMessage);
    }
    public interface MXUIListener {
        void reLaunchApp(Context context);

        void switchToMainScreen(Context context);
    }
    public interface MXTabUIListener {

        void hideTabWidget();

        void reInit(boolean isWeb);

        void showTabWidget();
    }

    public interface AppDataDelayInitListener {
        void onDelayInit();
    }
    /**
     * An inner, non-static class. The shared login path creates it only to carry
     * FORCE_UPDATE_PASSWORD back through MXKitLoginParamsCallback.
     */
    public class LoginParams {
        public static final String FORCE_UPDATE_PASSWORD = "force_update_password";
        public String action;
    }
}
