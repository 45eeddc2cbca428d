/*
 * Exposes one facade over the kit's chat, circle, mail, contacts, screen-lock, crypto, request and
 * preference features. Most methods either forward to a static internal service or build an Intent
 * that starts one of the kit's own activities. getInstance must run first, because it creates the
 * shared instance and that service. Before then, every method that forwards silently does nothing
 * or returns false, 0 or null. Share methods pass their payload through the AppSessionState
 * singleton instead of Intent extras. Selection flows register a callback with MXCallbackHost and
 * send only its key, while location tasks are split between a static in-memory map here and
 * CacheManager.
 */
package com.welbefen.kit.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomMessage;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.api.callback.AppInfoCallback;
import com.welbefen.kit.api.callback.AppLaunchCallback;
import com.welbefen.kit.api.callback.MXApiCallback;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXJsonCallBack;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.callback.UserCallback;
import com.welbefen.kit.api.internal.App2AppBlankActivity;
import com.welbefen.kit.api.internal.MXCallbackHost;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.circle.NewMessageShareGraphActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.common.ContactsConfigActivity;
import com.welbefen.kit.internal.common.SafetyDepositBoxNewActivity;
import com.welbefen.kit.internal.common.SystemChangePasswordActivity;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.TunnelWhite;
import com.welbefen.kit.internal.common.bean.TunnelWhiteList;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppPluginConfig;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.manager.ActivityManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.CryptoUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.HashUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.UrlUtils;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationAtPersonActivity;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.internal.screenlock.PasswordEntryHelper;
import com.welbefen.kit.internal.screenlock.SystemSettingGesturePasswordActivity;
import com.welbefen.kit.internal.screenlock.fingerprintidentify.FingerIdentifyDialog;
import com.welbefen.kit.internal.sso.SSOLoginActivity;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.chat.LocationActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.domain.DomainActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import javax.net.ssl.TrustManager;

import org.apache.cordova.CallbackContext;
import org.apache.http.NameValuePair;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.KeyStoreLoader;
import unnamed.KeyStoreTrustManager;
import unnamed.MessageSender;
import unnamed.PersonCacheManager;

public class MXAPI {

    /**
     * Shared instance, created on the first getInstance call; the constructor is private, so
     * getInstance is the only way to obtain one.
     */
    private static MXAPI instance;

    /**
     * Static, so every caller shares one internal service. It stays null until getInstance runs,
     * and almost every forwarding method below checks it and falls back to a no-op or a default
     * value when it is null.
     */
    private static MXInternalService mInternalService;

    private MXAPI() {}

    /**
     * Removes an object written earlier with saveObj under the same file name; the cache handling
     * itself belongs to KitCommonUtils.
     */
    public static void deleteObj(String file) {
        KitCommonUtils.deleteCachedObject(file);
    }

    /**
     * Lazily creates both the facade and the internal service. The first call builds the service
     * with the given context, and every later call hands the current context to the same service
     * through setContext. The service therefore works against the most recent caller's context:
     * calling from activity A and then from activity B leaves it holding B.
     */
    public static MXAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MXAPI();
        }
        if (mInternalService == null) {
            mInternalService = MXInternalService.getInstance(context);
        } else
            mInternalService.setContext(context);

        return instance;
    }

    /**
     * Returns the persisted location tasks kept by CacheManager, which are separate from the
     * in-memory runningLocationTask map used by the running-task methods.
     */
    public static HashMap<String, Object> getLocationTask() {
        return CacheManager.getInstance().getLocationTasks();
    }

    /**
     * Returns null in two cases: the map was never created because saveRunningLocationTask has not
     * run yet, or the id is not in it.
     */
    public static Object getRunningLocationTask(String id) {
        if (runningLocationTask != null && runningLocationTask.containsKey(id)) {
            return runningLocationTask.get(id);
        }
        return null;
    }

    /**
     * Counterpart of saveObj. It returns whatever KitCommonUtils reads back for this file name,
     * and the caller must cast it to the type it stored.
     */
    public static Serializable readObj(String file) {
        return KitCommonUtils.readObjectFromCache(file);
    }

    /**
     * Created lazily by saveRunningLocationTask. It holds running location tasks by id in this
     * process only, whereas saveLocationTask hands its tasks to CacheManager.
     */
    private static HashMap<String, Object> runningLocationTask;

    /**
     * Clears the id from both stores: the in-memory map when it exists, and the CacheManager
     * record on every call. One call therefore removes a task whichever store held it.
     */
    public static void removeRunningLocationTask(String id) {
        if (runningLocationTask != null) {
            runningLocationTask.remove(id);
        }
        CacheManager.getInstance().removeLocationTask(id);
    }

    /**
     * Hands the whole map to CacheManager, where getLocationTask later reads it back.
     */
    public static void saveLocationTask(HashMap<String, Object> taskObjects) {
        CacheManager.getInstance().saveLocationTasks(taskObjects);
    }

    /**
     * Writes a Serializable under a file name in the kit cache; readObj reads it back and
     * deleteObj removes it.
     */
    public static void saveObj(String file, Serializable obj) {
        KitCommonUtils.writeObjectToCache(file, obj);
    }

    /**
     * Creates the map on first use; putting the same id twice keeps only the later task.
     */
    public static void saveRunningLocationTask(String id, Object task) {
        if (runningLocationTask == null) {
            runningLocationTask = new HashMap<String, Object>();
        }
        runningLocationTask.put(id, task);
    }

    /**
     * Sends a text message into an existing conversation without opening the chat screen. tab must
     * be the conversation id written as decimal text, such as "42"; Integer.parseInt throws
     * NumberFormatException for anything else. Empty text or an empty tab returns before any
     * database access.
     */
    public static void sendLeaveMessage(Context context, String tab, String mesText) {
        if (TextUtils.isEmpty(mesText) || TextUtils.isEmpty(tab))
            return;
        ConversationMessage message = null;
        Conversation conversation = ChatDatabase.getInstance(context).getConversationById(Integer.parseInt(tab));
        message = ChatMessageHelper.createTextMessage(context, conversation, mesText);
        // The message is inserted and shown locally before sending starts, so it appears in the
        // conversation while the send is still running.
        ChatMessageHelper.insertAndShowMessage(context, conversation, message);
        // All three callback methods are empty, so neither success nor failure of the send reaches
        // whoever called sendLeaveMessage.
        MessageSender.getInstance().sendMessage(context, conversation, message,
            new MessageSender.SendMessageCallback() {

                @Override
                public void onMessageReplySuccess(Conversation conversation, ConversationMessage message) {}

                @Override
                public void onMessageSendFail(MXError error) {}

                @Override
                public void onNewConversationSuccess(Conversation conversation) {}

            });
    }

    /**
     * Start ConversionSelectActivity
     *
     * @param activity
     * @param tipInformation
     * @param requestCode
     */
    public static void startConversationSelectActivityForResult(Activity activity, String tipInformation, int requestCode) {
        // The selecter screen receives type 13 and the caller's tip text. Its result comes back
        // through the calling activity's onActivityResult under requestCode.
        Intent intent = new Intent(activity, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 13);
        intent.putExtra("select_pass_extra", tipInformation);
        activity.startActivityForResult(intent, requestCode);

    }

    /**
     * cache share,tell SDK start
     *
     * @param activity
     */
    public void cacheShareAction(Activity activity, String sharetype) {
        // Nothing is cached when no user is logged in, or when the password entry screen is not
        // needed for this login name.
        MXCurrentUser user = MXAPI.getInstance(activity).currentUser();
        if (user == null)
            return;
        if (!MXKit.getInstance().needShowPwdEntry(activity, user.getLoginName())) {
            MXLog.log("mxmail", "[MessageCompose][cacheShareAction] no need check password");
            return;
        }
        MXLog.log("mxmail", "[MessageCompose][cacheShareAction] MXContext share action");
        // Stores sharetype as the session key and reads it straight back. Only share_action_mail
        // also pushes the activity onto the mail share stack, which clearShareAction and
        // launchShareActivityIfPossible read later; any other type just leaves the key set.
        AppSessionState.getInstance().setSessionKey(sharetype);
        if ("share_action_mail".equals(AppSessionState.getInstance().getSessionKey())) {
            MXLog.log("mxmail", "[MessageCompose][cacheShareAction] pushActivity2AssignFlagStack");
            // push into DEFAULT_STACK_FLAG_MAIL_SHARE stack
            ActivityManager.getActivityManager().pushActivity2AssignFlagStack(activity, "DEFAULT_STACK_FLAG_MAIL_SHARE");
        }
    }

    /**
     * Change system password,the same as preference - force change password
     *
     * @param context
     */

    public void changePassword(Context context) {
        Intent intent = new Intent(context, SystemChangePasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * Start public chat activity
     *
     * @param emails
     * @param callBack
     */

    public void chat(String[] emails, MXApiCallback callBack) {
        // Returns without calling callBack when emails is null or empty, so the caller gets no
        // error for that case.
        if (emails == null || (emails != null && emails.length == 0)) {
            return;
        }
        if (mInternalService != null) {
            // Forwards the addresses in the first argument slot with null for the second and
            // third, so no login names and no message go with them.
            mInternalService.chat(emails, null, null, callBack);

        }
    }

    /**
     * Returns false both when nothing is unread and when the internal service has not been created
     * yet.
     */
    public boolean checkNetworkCircleUnread(int id) {
        if (mInternalService != null) {
            return mInternalService.checkCircleUnreadMark(id);
        }
        return false;
    }

    /**
     * Active the refresh mail
     *
     * @param context
     * @param callBack
     */
    public void checkNewMail(Context context, MXRequestCallBack callBack) {
        if (mInternalService != null)
            mInternalService.checkNewMail(context, callBack);
    }

    /**
     * True when RomUtils recognises one of its vendor ROMs; the checks short-circuit at the first
     * match.
     */
    public boolean checkSupportThirdPushRom() {
        return RomUtils.checkIsMiuiRom() || RomUtils.checkIsHuaweiRom() || RomUtils.isVIVO() || RomUtils.checkIsOppoRom()
               || RomUtils.isOnePlus();
    }

    /**
     * NotificationManager.cancelAll removes every notification this app has posted, not only chat
     * ones.
     */
    public void clearAppNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel all notify
        notificationManager.cancelAll();
    }

    /**
     * Undoes cacheShareAction, but only when the session key is share_action_mail; any other key
     * leaves the stack, the password screen and the key untouched. Because the key is reset before
     * switching screens, a later launchShareActivityIfPossible finds no mail share and starts
     * nothing.
     */
    public void clearShareAction(Activity activity) {
        // check current shared
        if ("share_action_mail".equals(AppSessionState.getInstance().getSessionKey())) {
            // pop from the stack of shared
            ActivityManager.getActivityManager().popActivityFromAssignFlagStack(activity, "DEFAULT_STACK_FLAG_MAIL_SHARE");
            // clear password information
            PasswordEntryHelper.getInstance().finishAppAuthActivity(activity);
            // modify sharing status
            AppSessionState.getInstance().setSessionKey(null);
            // back to main screen
            MXKit.getInstance().switchToMainScreen(activity);
        }
    }

    public void contactsConfig(Context context) {
        Intent intent = new Intent(context, ContactsConfigActivity.class);
        context.startActivity(intent);
    }

    /**
     * Copy the text to the clipboard and show a toast
     *
     * @param context
     * @param text
     */

    public void copyLink(Context context, String text) {
        // Uses the android.text ClipboardManager, which stores plain text only. The toast confirms
        // the copy to the user.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(text);
        KitCommonUtils.showToast(context, context.getString(R.string.mx_toast_have_copy_link_to_clipboard), Toast.LENGTH_SHORT);
    }

    /**
     * 创建虚拟组
     *
     * @param activity
     * @param graph
     * @param emails
     * @param callback
     */
    public void createGraph(Activity activity, ConversationGraph graph, String[] emails, MXJsonCallBack callback) {
        // When the internal service is missing, the group is not created and callback is never
        // called.
        if (mInternalService != null) {
            mInternalService.createGraph(activity, graph, emails, callback);
        }
    }

    /**
     * Null until getInstance has created the internal service; otherwise it returns whatever the
     * service reports, which callers such as cacheShareAction still check for null.
     */
    public MXCurrentUser currentUser() {
        if (mInternalService != null) {
            return mInternalService.getCurrentUser();
        }
        return null;
    }

    /**
     * decrypt the content by webview
     *
     * @param content
     * @param iv
     * @return
     */
    public String decrypt(String content, String iv) {
        // Decrypts with a key fixed in this method and the caller's iv. Any exception is printed
        // and becomes null, so callers must treat null as failure.
        String key = "JS_SECRET_KEY_PLACEHOLDER";
        try {
            return CryptoUtils.decrypt(key, content, iv);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密
     *
     * @param key
     * @param s
     * @param iv
     * @return
     */
    public String decryptString(String key, String s, String iv) {
        // Same as decrypt, but the key comes from the caller. A failure prints its stack trace and
        // falls through to return null.
        try {
            return CryptoUtils.decrypt(key, s, iv);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }

    /**
     * Delete the encrypted temp directory under the cache root
     */
    public void deleteJsDecryptFiles() {
        // The path is the configured cache root plus a separator and encryptedTempDir; for a cache
        // root /c that gives /c/encryptedTempDir. The directory is deleted together with
        // everything inside it.
        String absolutePath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "encryptedTempDir";
        File dir = new File(absolutePath);
        FileUtil.deleteRecursively(dir);
    }

    /**
     * Active delete downloaded files
     *
     * @param context
     */
    public void deleteMyDownloadFiles(Context context) {
        // Skipped silently when the internal service is missing.
        if (mInternalService != null)
            mInternalService.deleteMyDownloadFiles(context);
    }

    /**
     * Delete screen file
     *
     * @param context
     * @param id
     */
    public void deleteScreenShotFile(Context context, String id) {
        // Removes the screenshot record with this id; saveScreenShotFile and getScreenShotFile
        // work on the same CacheEngine store.
        CacheEngine.getInstance(context).deleteScreenShot(id);
    }

    public void disableGesture(Context context, String loginName) {
        // Clears the gesture password and also stores "false" as the apk verity value for the same
        // login name, so the two settings always change together here.
        MXSharePreferenceEngine.disableGesturePwd(context, loginName);
        MXSharePreferenceEngine.setApkVerity(context, loginName, "false");
    }

    /**
     * Setting down disturb
     *
     * @param interregnum
     * @param requestCallBack
     */

    public void disturbSet(int interregnum, MXRequestCallBack requestCallBack) {
        // Only forwards; the interval value is not checked, and nothing happens without the
        // internal service.
        if (mInternalService != null) {
            mInternalService.disturbSet(interregnum, requestCallBack);
        }
    }

    /**
     * 加密字符串
     *
     * @param iv
     * @param key
     * @return
     */
    public String encryptString(String iv, String key) {

        // This two-argument overload passes its arguments to CryptoUtils.encrypt in the same
        // order. The three-argument encryptString near the end of the class calls encryptWithKey
        // instead.
        return CryptoUtils.encrypt(iv, key);
    }

    public void forceRefreshCircle() {
        if (mInternalService != null) {
            mInternalService.forceRefreshCircle();
        }
    }

    public void getAppCenterInfos(AppInfoCallback callback) {
        if (mInternalService != null) {
            mInternalService.getAppCenterInfos(callback);
        }
    }

    /**
     * Reads through PersonCacheManager, while saveCachePerson writes through CacheEngine.
     */
    public CachePerson getCachePerson(Context context, int id) {
        return PersonCacheManager.getInstance().getPerson(context, id);
    }

    public String getCurrentTimeString() {
        // A new formatter is built on each call and uses the default time zone. HH is a 24-hour
        // clock and every field is zero-padded, so 2:05:09 in the afternoon ends in 14:05:09.
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("yyyy-MM-dd HH:mm:ss");
        String time = format.format(new Date());
        return time;
    }

    /**
     * get the current web status
     *
     * @param networkID
     * @return
     */
    public boolean getDesktopLoginStatus(Context context, int networkID) {
        // Per-network flag written by setDesktopLoginStatus.
        return MXPreferenceEngine.getInstance(context).getDesktopLoginStatus(networkID);
    }

    /**
     * Checked the function of instant-message
     */
    @Deprecated
    public boolean getFeatureOfIMEnable(Context context) {
        // Same FeatureChecker that isFeatureEnable uses, fixed to the IM check.
        return FeatureChecker.getInstance(context).isImEnabled();
    }

    /**
     * Checked the function of mail
     */
    @Deprecated
    public boolean getFeatureOfMailEnable(Context context) {
        // Same FeatureChecker that isFeatureEnable uses, fixed to the mail check.
        return FeatureChecker.getInstance(context).isMailEnabled();
    }

    /**
     * generate fileProvider ,transfer absolution filePath to uri
     *
     * @param context context
     * @param target  call new file
     * @param intent
     * @return
     */
    public Uri getFileProviderUri(Context context, File target, Intent intent) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = KitCommonUtils.getFileProviderAuthority(context);
            fileUri = FileProvider.getUriForFile(context, authority, target);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(target);
        }
        return fileUri;
    }

    /**
     * get interface of MD5
     *
     * @param words
     * @return
     */
    public String getMD5String(String words) {
        // Delegates entirely to HashUtils.md5.
        return HashUtils.md5(words);
    }

    /**
     * Get client user id by network id
     *
     * @param networkID
     * @return
     */
    public int getNetworkUserId(int networkID) {
        // Returns 0 when the internal service is missing, so a 0 result does not by itself show
        // that the network has such a user.
        if (mInternalService != null) {
            return mInternalService.getNetworkUserID(networkID);
        }
        return 0;
    }

    /**
     * get the default notification sound
     *
     * @param context
     * @return
     */
    public Uri getNotifySound(Context context) {
        // Returns the system setting Uri for the default notification sound; context is not used.
        return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    public HashMap<String, ConversationOcuInfo> getOcuInfoList() {
        // Returns CacheManager's map as is, keyed by string.
        return CacheManager.getInstance().getOcuInfoMap();
    }

    /**
     * get password end time
     *
     * @param context
     * @param account
     * @return
     */
    public long getPasswordEndTime(Context context, String account) {
        // Read per account; setPasswordEndTime writes the same value.
        return MXSharePreferenceEngine.getPasswordEndTime(context, account);
    }

    /**
     * Get password entry count
     *
     * @param context
     * @param account
     * @return
     */
    public int getPwdInputCount(Context context, String account) {
        // Read per account; setPwdInputCount writes the same count.
        return MXSharePreferenceEngine.getPwdInputCount(context, account);
    }

    /**
     * get the key
     *
     * @return
     */
    public String getRawKeyByTime() {
        return CryptoUtils.getRawKeyByTime();
    }

    public void getSafetyDepositBoxRandomCode(Context context, int networkId) {
        if (mInternalService != null) {
            // The request is started through the service; nothing is returned here, and nothing
            // happens without the service.
            mInternalService.getSafetyDepositRandomCode(context, networkId);
        }
    }

    /**
     * The screen display status
     *
     * @param context
     * @param networkId
     * @return
     */
    public boolean getScreenOrientation(Context context, int networkId) {

        // Per-network boolean written by setScreenOrientation.
        return MXPreferenceEngine.getInstance(context).getScreenOrientation(networkId);
    }

    /**
     * get the screen file
     *
     * @param context
     * @return
     */

    public ArrayList<ScreenShotBean> getScreenShotFile(Context context) {
        // Records added by saveScreenShotFile and removed by deleteScreenShotFile.
        return CacheEngine.getInstance(context).getScreenShots();
    }

    /**
     * Get trust keyStore
     *
     * @param context
     * @return
     */
    public KeyStore getTrustKeyStore(Context context) {
        // Any load failure is logged and yields null, so callers must check the result before
        // using it.
        KeyStore keyStore;
        try {
            keyStore = KeyStoreLoader.load(context);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
        return keyStore;
    }

    /**
     * get trust manage
     *
     * @return
     */
    public TrustManager getTrustManager(Context context) {
        try {
            // Wraps the same loaded key store in KeyStoreTrustManager. A load failure is logged
            // and returns null instead of throwing.
            return new KeyStoreTrustManager(KeyStoreLoader.load(context));
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return null;
        }
    }

    /**
     * get tunnel white list
     *
     * @param networkId
     * @return
     */
    public String getTunnelWhiteList(int networkId) {
        // Serializes the network's tunnel white list as a JSON array text of objects with port and
        // host keys, one object per entry. A missing list and an empty list both give "[]". An
        // entry that throws while being built is logged and skipped, and the others are still
        // kept.
        JSONArray jsonArray = new JSONArray();
        TunnelWhiteList list = CacheManager.getInstance().getTunnelWhiteList(networkId);
        if (list == null)
            return jsonArray.toString();
        List<TunnelWhite> tunnelWhites = list.getList();
        if (tunnelWhites == null || tunnelWhites.isEmpty())
            return jsonArray.toString();
        for (TunnelWhite tunnelWhite : tunnelWhites) {
            try {
                JSONObject _json = new JSONObject();
                _json.put("port", tunnelWhite.getPort());
                _json.put("host", tunnelWhite.getHost());
                jsonArray.add(_json);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Saved value by the key
     *
     * @param context
     * @param key
     * @return
     */
    public String getValue(Context context, String key) {
        // Reads a value written with saveKeyValue from the same MXPreferenceEngine store.
        return MXPreferenceEngine.getInstance(context).readPreferenceValue(key);
    }

    /**
     * Ajax request by webview
     *
     * @param server
     * @param service
     * @param paramNVPaires
     * @param SCookie
     * @param network_id
     * @param headersMap
     * @param jsonArray
     * @param excludeResultJsonArray
     * @param encrypt
     * @param callback
     */
    public void invokeAjaxRequest(String server, String service, List<NameValuePair> paramNVPaires, String SCookie, String network_id,
        TreeMap<String, String> headersMap, List<String> jsonArray, List<String> excludeResultJsonArray, boolean encrypt, MXRequestCallBack callback) {

        // The only request entry point that lets the caller choose encrypt. The invokeRequest
        // overloads that take url and method always pass false.
        if (mInternalService != null) {
            mInternalService.invokeRequest(server, service, paramNVPaires, SCookie, network_id, headersMap, jsonArray, excludeResultJsonArray, encrypt,
                callback);
        }
    }

    /**
     * Active request data
     *
     * @param requestInfo
     * @param requestCallBack
     */
    public void invokeRequest(MXHttpRequestInfo requestInfo, MXRequestCallBack requestCallBack) {

        if (mInternalService != null) {
            // Forwards the request description unchanged; with no service, requestCallBack is
            // never called.
            mInternalService.invokeRequest(requestInfo, requestCallBack);
        }
    }

    public boolean isAndroidAllowedSceenshot() {
        return KitCommonUtils.isScreenshotAllowed();
    }

    /**
     * Counts a missing locale or language as Chinese. Otherwise any language code starting with zh
     * counts: zh returns true, and en returns false.
     */
    public boolean isChinaLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null)
            return true;
        String language = locale.getLanguage();
        if (language == null)
            return true;
        if (language.startsWith("zh"))
            return true;
        return false;
    }

    /**
     * Checked the function if is opening or not
     *
     * @param context
     * @param action
     * @return
     */
    public boolean isFeatureEnable(Context context, String action) {
        // Asks FeatureChecker about the named action.
        return FeatureChecker.getInstance(context).isFeatureEnabled(action);
    }

    /**
     * Checked huawei message-alarm
     *
     * @param context
     * @return
     */
    public boolean isHWMXPushServiceRegisted(Context context) {
        // The flag is stored as a string. Boolean.parseBoolean returns true only for "true" in any
        // letter case, so the default "false", used when the key is absent, and any other text
        // give false.
        MXSharePreferenceUtils mxPrefs = new MXSharePreferenceUtils(context);
        String isRegisted = mxPrefs.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
        return Boolean.parseBoolean(isRegisted);
    }

    /**
     * Checked OPPO message-alarm
     *
     * @param context
     * @return
     */
    public boolean isOPPOMXPushServiceRegisted(Context context) {
        // Same string-flag rule as isHWMXPushServiceRegisted, under this vendor's own preference
        // key.
        MXSharePreferenceUtils mxPrefs = new MXSharePreferenceUtils(context);
        String isRegisted = mxPrefs.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false");
        return Boolean.parseBoolean(isRegisted);
    }

    /**
     * Checked VIVO message-alarm
     *
     * @param context
     * @return
     */
    public boolean isVIVOMXPushServiceRegisted(Context context) {
        // Same string-flag rule as isHWMXPushServiceRegisted, under this vendor's own preference
        // key.
        MXSharePreferenceUtils mxPrefs = new MXSharePreferenceUtils(context);
        String isRegisted = mxPrefs.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false");
        return Boolean.parseBoolean(isRegisted);
    }

    /**
     * Checked xiaomi message-alarm
     *
     * @param context
     * @return
     */
    public boolean isXMMXPushServiceRegisted(Context context) {
        // Same string-flag rule as isHWMXPushServiceRegisted, under this vendor's own preference
        // key.
        MXSharePreferenceUtils mxPrefs = new MXSharePreferenceUtils(context);
        String isRegisted = mxPrefs.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED, "false");
        return Boolean.parseBoolean(isRegisted);
    }

    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, AppLaunchCallback callback) {
        // Start of the deprecated chain: this overload adds a null redirectUrl, the three-argument
        // one adds launchFlag false, and only the four-argument one reaches the service.
        launchAppInfo(appInfo, null, callback);
    }

    /**
     * Return to the share interface
     *
     * @param context
     */
    public void launchShareActivityIfPossible(Context context) {

        // Acts only while the session key is share_action_mail, as set by cacheShareAction. It
        // relies on cacheShareAction having pushed an activity onto the mail share stack, because
        // that stack's current activity supplies the class to start.
        if ("share_action_mail".equals(AppSessionState.getInstance().getSessionKey())) {
            // If sharing to mail, start the activity cached in the mail share stack again
            MXLog.log("mxmail", "[ClientTabActivity][onAttachedToWindow] start MessageCompose");
            Activity mMessageCompose = ActivityManager.getActivityManager().getCurrentActivityFromAssignFlagStack(
                "DEFAULT_STACK_FLAG_MAIL_SHARE");
            // Builds a new Intent for the stored activity's class rather than reusing that
            // activity instance, so extras from the original compose screen are not carried over.
            Intent mailIntent = new Intent(context, mMessageCompose.getClass());
            mailIntent.putExtra("com.android.browser.application_id", context.getPackageName());
            context.startActivity(mailIntent);
        }
    }

    /**
     * Load the user's integration
     *
     * @param callback
     */

    public void loadPersonIntegral(ServiceCallback callback) {
        // A fresh PersonInfoService is built on each call, and the result arrives only through
        // callback.
        PersonInfoService service = new PersonInfoService();
        service.loadIntegral(callback);
    }

    /**
     * Open up web page
     *
     * @param context
     * @param url
     */
    public void openBrowser(Context context, String url) {

        // ACTION_VIEW lets the system pick a handler for the Uri. Uri.parse does not validate, so
        // a malformed url still builds an Intent, and it is startActivity that throws
        // ActivityNotFoundException when no app can handle it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("direct", true);
        context.startActivity(intent);
    }

    /**
     * Open up conversation by conversationId
     *
     * @param conversation
     */
    public void openConversation(int conversation) {
        // Same as the two-argument form, without a Cordova callback context.
        openConversation(conversation, null);
    }

    public void openConversationAndSendMessage(int conversationId, ConversationMessage message, CallbackContext callbackContext) {
        // Ids of zero or below are ignored. The message goes to the service together with the id,
        // whereas openConversation passes null in its place.
        if (conversationId <= 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.openConversation(conversationId, message, callbackContext);
        }
    }

    public void personInfo(String persondId, UserCallback callback) {
        // A null or empty id returns without calling callback.
        if (persondId == null || "".equals(persondId)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(persondId, callback);
        }

    }

    /**
     * Query all-networks unread message of instant
     *
     * @return
     */
    public int queryAllNetworkChatUnread() {
        // Sums unread chat counts over all networks; returns 0 without the service.
        if (mInternalService != null) {
            return mInternalService.getAllNetworkConversationTotalUnreadMessageCount();
        }
        return 0;
    }

    /**
     * NetworkId
     *
     * @param networkId
     * @return
     */
    public int queryNetworkChatUnread(int networkId) {
        if (mInternalService != null) {
            // Passes true with the network id; queryNonCurrentNetworkChatUnread makes the same
            // service call with false, so only that boolean decides which count comes back.
            return mInternalService.getConversationTotalUnreadMessageCount(true, networkId);
        }
        return 0;
    }

    public int queryNetworkSecretChatUnread(int networkId) {
        if (mInternalService != null) {
            // Separate service count for secret conversations in this network; 0 without the
            // service.
            return mInternalService.getSecretConversationTotalUnreadMessageCount(networkId);
        }
        return 0;
    }

    /**
     * Query now networkId message of instant
     *
     * @param networkId
     * @return
     */
    public int queryNonCurrentNetworkChatUnread(int networkId) {
        if (mInternalService != null) {
            return mInternalService.getConversationTotalUnreadMessageCount(false, networkId);
        }
        return 0;
    }

    /**
     * Connect exchange inbox
     *
     * @param context
     * @param uid
     * @param password
     * @param server
     */
    public void registerMailExchange(Context context, String uid, String password, String server) {
        // Credentials go straight to the service and are not stored here.
        if (mInternalService != null)
            mInternalService.registerMailExchange(context, uid, password, server);
    }

    /**
     * Delete messages by conversationId
     *
     * @param conversationId
     * @return
     */
    public boolean removeConversationMessage(int conversationId) {
        // Returns true only when the id is positive, the service exists and the removal throws
        // nothing. Id 0 returns false, and id 5 whose removal throws also returns false, because
        // any exception is swallowed.
        if (conversationId <= 0) {
            return false;
        }
        if (mInternalService != null) {
            try {
                mInternalService.removeConversationMessage(conversationId);

            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Get graphic figure code
     *
     * @param requestCallBack
     */

    public void requestGraphicVerifyCode(MXRequestCallBack requestCallBack) {
        // Forwards only; the code arrives through requestCallBack.
        if (mInternalService != null) {
            mInternalService.requestGraphicVerifyCode(requestCallBack);
        }
    }

    public void requestSMSVerifyCode(String mobile, MXApiCallback callback) {
        // An empty or null mobile returns without calling callback. The four-argument overload
        // near the end of the class has no such check.
        if (mobile == null || "".equals(mobile)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.requestSMSVerifyCode(mobile, callback);
        }
    }

    public void resetPassword(Context context, String url) {

        // An empty url returns before anything else, so the web activity setting is not touched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Enables the web activity component before building the Intent that targets it.
        KitCommonUtils.setWebActivityEnabled(context, true);
        Intent intent = new Intent();
        intent.setClass(context, MXWebActivity.class);
        // Any url starting with http, including https, is used as is. Anything else is treated as
        // a path and prefixed with the configured server host, so path p becomes host followed by
        // p.
        if (!url.startsWith("http")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", context.getResources().getString(R.string.mx_web_page_title_reset_password));
        // The option menu and toolbar are hidden and the page title is shown. The config gets the
        // final url, so it matches the launch extra.
        AppPluginConfig config = new AppPluginConfig();
        config.setHideOptionMenu(true);
        config.setHideToolbar(true);
        config.setHideWebViewTitle(false);
        config.setLaunchUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
        context.startActivity(intent);

    }

    /**
     * save person info
     *
     * @param context
     * @param personId
     * @param name
     * @param pinyin
     * @param avatar_url
     * @param unique_name
     */

    public void saveCachePerson(Context context, int personId, String name, String pinyin, String avatar_url, String unique_name) {
        // Short pinyin is always stored empty, and unique_name goes into the login name field.
        CachePerson cachePerson = new CachePerson();
        cachePerson.setPersonID(personId);
        cachePerson.setName(name);
        cachePerson.setPinyin(pinyin);
        cachePerson.setShort_pinyin("");
        cachePerson.setAvatar_url(avatar_url);
        cachePerson.setLogin_name(unique_name);
        CacheEngine.getInstance(context).savePerson(cachePerson);
    }

    /**
     * save the value by key
     *
     * @param context
     * @param key
     * @param value
     */
    public void saveKeyValue(Context context, String key, String value) {
        // Written to MXPreferenceEngine, where getValue reads it back.
        MXPreferenceEngine.getInstance(context).savePreferenceValue(key, value);
    }

    public void saveScreenShotFile(Context context, String fileCopyPath, String description, String fileMD5, String originalImg, int widthPixels) {
        // Adds a record to the CacheEngine store that getScreenShotFile lists.
        CacheEngine.getInstance(context).saveScreenShot(fileCopyPath, description, fileMD5, originalImg, widthPixels);
    }

    public void selectAddressContacts(Context context, String title, AddressContactsCallback callback) {
        // The callback is kept in MXCallbackHost, and only its key travels in the Intent. If
        // registration yields no key, nothing starts and the callback is never called.
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 103);
        intent.putExtra("mxinterface_select_address_title", title);
        intent.putExtra("callbackKey", callbackKey);
        context.startActivity(intent);
    }

    public void selectUser(Context context, String title, boolean onlySelectPerson, boolean onlyPublicUser, UserCallback callback) {
        // Same callback-key pattern as selectAddressContacts, with type 100. onlySelectPerson goes
        // under mxinterface_selectuser and onlyPublicUser under mxinterface_selectuser_all. The
        // six-argument overload at the end also sends given person ids.
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("mxinterface_selectuser", onlySelectPerson);
        intent.putExtra("mxinterface_selectuser_all", onlyPublicUser);
        intent.putExtra("mxinterface_selectuser_title", title);
        context.startActivity(intent);
    }

    /**
     * Set circle auto refresh
     */
    public void setCircleAutoRefresh() {
        // Forwards only; no-op without the service.
        if (mInternalService != null) {
            mInternalService.setCircleAutoRefresh();
        }
    }

    /**
     * Set web send or not message
     *
     * @param context
     * @param networkID
     * @param status
     */

    public void setDesktopLoginStatus(Context context, int networkID, boolean status) {
        // Per-network flag that getDesktopLoginStatus reads back.
        MXPreferenceEngine.getInstance(context).setDesktopLoginStatus(networkID, status);
    }

    public void setPasswordEndTime(Context context, String account, long passwordEndTime) {
        // Paired with getPasswordEndTime and stored per account.
        MXSharePreferenceEngine.setPasswordEndTime(context, account, passwordEndTime);
    }

    public void setPwdInputCount(Context context, String account, int pwdInputCount) {
        // Paired with getPwdInputCount and stored per account.
        MXSharePreferenceEngine.setPwdInputCount(context, account, pwdInputCount);
    }

    /**
     * the screen display status
     *
     * @param context
     * @param networkId
     * @param status
     */
    public void setScreenOrientation(Context context, int networkId, boolean status) {

        // Per-network flag that getScreenOrientation reads back.
        MXPreferenceEngine.getInstance(context).setScreenOrientation(networkId, status);
    }

    /**
     * share content to circle
     *
     * @param context
     * @param networkId
     * @param message
     * @param uriList
     * @param shareLink
     */
    public void shareContentToCircle(Context context, int networkId, String message, List<Uri> uriList, ShareLink shareLink) {
        Intent intent;
        // With a shareLink, the graph share screen receives it as an extra. Without one, the text
        // screen is started instead.
        if (shareLink != null) {
            intent = new Intent(context, NewMessageShareGraphActivity.class);
            intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
        } else {
            intent = new Intent(context, NewMessageTextActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // A positive networkId preselects that group and turns contact sending off; 0 or a
        // negative id leaves both extras out.
        if (networkId > 0) {
            intent.putExtra("is_need_send_contact", false);
            intent.putExtra("selected_group_id", networkId);
        }
        intent.putExtra("mx_share_to_circle_text", message);
        // The uri list travels through AppSessionState, not the Intent. It is set even when it is
        // null or empty.
        AppSessionState.getInstance().setPayload(uriList);
        intent.putExtra("app2app_data_type", 14);
        context.startActivity(intent);

    }

    public void shareCustomMessageToChat(Context context, CustomMessage message) {
        // Every field of the message is packed into JSON and wrapped as a plugin message of kind
        // share_custom_message, then sent with type 104. shareLocationToChat uses the same type
        // with kind mx_location.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);
        JSONObject json = new JSONObject();
        json.put("title", message.getTitle());
        json.put("url", message.getUrl());
        json.put("tags", message.getTags());
        json.put("subtitle", message.getSubtitle());
        json.put("description", message.getDescription());
        json.put("img", message.getImg());
        json.put("origin", message.getOrigin());
        json.put("conversationId", message.getConversationId());
        json.put("stay", message.isStay());
        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(json.toString(), "share_custom_message");
        intent.putExtra("CUSTOM_MESSAGE", pluginMessge);
        // stay is sent twice: inside the JSON and as a separate extra.
        intent.putExtra("stay", message.isStay());
        context.startActivity(intent);
    }

    public void shareFileToChat(Context context, String filePath) {
        // An empty or null path returns early. Otherwise the path goes through AppSessionState
        // with type 7, and FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent(context, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 7);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppSessionState.getInstance().setPayload(filePath);
        context.startActivity(intent);
    }

    public void shareFileToCircle(Context context, String filePath) {
        // Unlike shareFileToChat there is no empty-path check, so a null or empty path is still
        // stored and the screen still opens.
        Intent intent = new Intent(context, NewMessageTextActivity.class);
        intent.putExtra("app2app_data_type", 7);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppSessionState.getInstance().setPayload(filePath);
        context.startActivity(intent);
    }

    public void shareFilesToChat(Context context, List<Uri> fileUris) {
        // A null or empty list starts nothing. A non-empty list is stored whole and sent with type
        // 8.
        if (fileUris != null && !fileUris.isEmpty()) {
            Intent intent = new Intent(context, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(fileUris);
            context.startActivity(intent);
        }
    }

    public void shareFilesToCircle(Context context, List<Uri> fileUris) {
        // Circle counterpart of shareFilesToChat, with the same list check and type 8.
        if (fileUris != null && !fileUris.isEmpty()) {
            Intent intent = new Intent(context, NewMessageTextActivity.class);
            intent.putExtra("app2app_data_type", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(fileUris);
            context.startActivity(intent);
        }
    }

    public void shareImageToChat(Context context, Uri url) {
        // A single image uses type 1, while shareImagesToChat sends a list with type 2; a null Uri
        // starts nothing.
        if (url != null) {
            Intent intent = new Intent(context, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(url);
            context.startActivity(intent);
        }
    }

    public void shareImageToCircle(Context context, Uri url) {
        // Circle counterpart of shareImageToChat, with type 1.
        if (url != null) {
            Intent intent = new Intent(context, NewMessageTextActivity.class);
            intent.putExtra("app2app_data_type", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(url);
            context.startActivity(intent);
        }
    }

    public void shareImagesToChat(Context context, List<Uri> imageUris) {
        // A null or empty list starts nothing; the list goes through AppSessionState with type 2.
        if (imageUris != null && !imageUris.isEmpty()) {
            Intent intent = new Intent(context, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(imageUris);
            context.startActivity(intent);
        }
    }

    public void shareImagesToCircle(Context context, List<Uri> imageUris) {
        // Circle counterpart of shareImagesToChat, with the same list check and type 2.
        if (imageUris != null && !imageUris.isEmpty()) {
            Intent intent = new Intent(context, NewMessageTextActivity.class);
            intent.putExtra("app2app_data_type", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(imageUris);
            context.startActivity(intent);

        }
    }

    /**
     * @param context
     * @param data
     */

    public void shareLocationToChat(Context context, LocationData data) {
        // Null data returns. The five location fields are JSON-encoded under MX-prefixed keys and
        // sent through type 104 as an mx_location plugin message.
        if (data == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 104);
        JSONObject json = new JSONObject();
        json.put("MXLocationImage", data.base64Img);
        json.put("MXLocationName", data.name);
        json.put("MXLocationAddress", data.address);
        json.put("MXLatitude", data.latitude);
        json.put("MXLongitude", data.longitude);
        MXChatPluginMessge pluginMessge = new MXChatPluginMessge(json.toString(), "mx_location");
        intent.putExtra("CUSTOM_MESSAGE", pluginMessge);
        context.startActivity(intent);
    }

    public void shareTextToChat(Context context, String message) {
        // Only null is rejected, so an empty string is still shared. It uses type 0, which
        // shareTextToCircle also sends.
        if (message != null) {
            Intent intent = new Intent(context, ConversationSelecterActivity.class);
            intent.putExtra("app2app_data_type", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            AppSessionState.getInstance().setPayload(message);
            context.startActivity(intent);
        }
    }

    public void shareTextToCircle(Context context, String message) {
        if (message != null) {
            // Transfer the text
            ShareLink shareLink = new ShareLink();
            // The thumbnail path carries the app version name after vc=. The link's title is the
            // raw text and its url is the encoded text.
            shareLink.setThumbnail("/images/update.png?vc=" + MXKit.getInstance().getAppVersionName());
            shareLink.setUrl(UrlUtils.encode(message));
            shareLink.setTitle(message);
            Intent intent;
            intent = new Intent(context, NewMessageShareGraphActivity.class);
            intent.putExtra("app2app_data_type", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            intent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
            // The raw text is also set as the session payload, in addition to the ShareLink extra.
            AppSessionState.getInstance().setPayload(message);
            // Clears the saved circle share draft for the current identity before starting, so the
            // screen starts without that draft. This requires a cached current user with a current
            // identity.
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            int identityID = userAccount.getCurrentIdentity().getId();
            MXPreferenceEngine.getInstance(context).clearCircleShareDraft(identityID);
            context.startActivity(intent);
        }
    }

    public void shareToChat(Context context, ShareLink shareLink) {
        // Type 101 with share confirmation off. The four-argument shareToChat adds an app name and
        // a confirm-after-share flag but sets no is_need_share_confirm extra.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", shareLink);
        context.startActivity(intent);
    }

    /**
     * Automatic share link to chat
     *
     * @param context
     * @param link
     * @param networkId
     * @param callBack
     */
    public void shareToChatAuto(Context context, ShareLink link, int networkId, MXJsonCallBack callBack) {
        // A negative networkId or a null link fails at once through callBack with a fixed
        // parameter-error message and never reaches the chat manager. networkId 0 passes this
        // check.
        if (networkId < 0 || link == null) {
            MXError error = new MXError();
            error.setMessage("参数错误");
            callBack.onFail(error);
            return;
        }
        MXUIEngine engine = MXUIEngine.getInstance();
        engine.getChatManager().shareToChatAuto(context, networkId, link, callBack);

    }

    public void shareToCircle(Context context, ShareLink shareLink, String title, boolean callShareConfirm) {
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("SHARE_LINK", shareLink);
        intent.putExtra("is_need_share_confirm", true);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", title);
        intent.putExtra("app2app_confirm_after_share", callShareConfirm);
        context.startActivity(intent);
    }

    /**
     * share to circle automatic
     *
     * @param context
     * @param networkId
     * @param link
     * @param apiCallback
     */
    public void shareToCircleAuto(Context context, int networkId, ShareLink link, String shareSource, MXApiCallback apiCallback) {
        // Same guard as shareToChatAuto, except the error text comes from a string resource.
        if (networkId < 0 || link == null) {
            MXError error = new MXError();
            error.setMessage(context.getResources().getString(R.string.mx_error_msg_parameter_error));
            apiCallback.onFail(error);
            return;
        }
        MXUIEngine engine = MXUIEngine.getInstance();
        engine.getCircleManager().shareToCircle(context, networkId, link, shareSource, apiCallback);
    }

    public void shareToMail(Context context, Uri imageStream) {
        // A null Uri starts nothing. The compose screen is tagged with this package as application
        // id, as in launchShareActivityIfPossible.
        if (imageStream != null) {
            Intent intent = new Intent(context, MessageCompose.class);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            AppSessionState.getInstance().setPayload(imageStream);
            context.startActivity(intent);
        }
    }

    /**
     * Show conversation by ocu
     *
     * @param context
     * @param ocuId
     * @param networkId
     */

    public void showConversationByOcuOwnerId(Context context, int ocuId, int networkId) {
        final Context currentContext = context;
        // Looks in the local database for a conversation with this owner in this network. When one
        // is found, it is refreshed and opened at once; otherwise ConversationService is queried,
        // with a progress title and message for the ServiceCallback.
        Conversation conversation = ChatDatabase.getInstance(context).findConversationByInterlocutor(networkId, ocuId, null, false);
        // Declared final so the anonymous callback below can fill this Intent and start it later.
        final Intent intent = new Intent(currentContext, ConversationActivity.class);
        if (conversation != null) {
            intent.putExtra("conversation_object", conversation);
            KitCommonUtils.refreshConversation(context, conversation, intent);
            currentContext.startActivity(intent);
        } else {
            ConversationService conversationService = new ConversationService();
            conversationService.queryConversationByOcu(networkId, new ServiceCallback(context, true, context.getResources().getString(
                R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

                @Override
                public void failure(MXError error) {
                    // Failure only runs the base ServiceCallback handling; no screen opens.
                    super.failure(error);

                }

                @Override
                public void success(Object data) {
                    Conversation _conversation = (Conversation) data;
                    // A null result opens nothing. Otherwise the draft is set to "true" before the
                    // conversation is put on the Intent.
                    if (_conversation != null) {
                        _conversation.setDraft("true");
                        intent.putExtra("conversation_object", _conversation);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    public void showGroupchatList(Context context) {
        // Starts the group contact screen through ActivityUtils.
        ActivityUtils.start(context, GroupContactActivity.class);
    }

    public void showOCUList(Context context) {
        // showOCUList and showOcuPage start the same screen.
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        context.startActivity(intent);
    }

    public void showOcuPage(Context context) {
        Intent intent = new Intent(context, ContactPublicGridActivity.class);
        context.startActivity(intent);
    }

    /**
     * Start authority to verify permission
     *
     * @param context
     * @param loginName
     * @param callBack
     */
    public void startAuthPasswordEntry(final Context context, String loginName, final MXCommonCallBack callBack) {
        // When PasswordEntryHelper reports type 0 for this login name, no password screen is
        // shown. The user instead gets a dialog whose positive button opens the gesture password
        // settings, and callBack is never called on that path. Any other type shows the shared
        // auth entry, which reuses the safe-deposit-box dialog type.
        int pwdEntryType = PasswordEntryHelper.getInstance().getPwdEntryType(context, loginName);
        if (pwdEntryType != 0) {
            PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(context, loginName, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
                FingerIdentifyDialog.DialogType.OPEN_SAFE_DEPOSIT_BOX, new AppCenterManager.AppAuthRequestListener() {

                    @Override
                    public void onFailure() {
                        if (callBack != null) {
                            // Both outcomes pass null to the caller's callback, and a null
                            // callBack is simply skipped.
                            callBack.mxError(null);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                });
        } else {
            MXDialog.Builder builder = new MXDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
            // Not cancelable, so the dialog closes only through its two buttons.
            builder.setCancelable(false);
            builder.setMessage(R.string.mx_safety_deposit_box_setting_dialog_description);
            builder.setPositiveButton(R.string.mx_setting_safety_deposit_box_open_password, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // create or show can throw, for example when context is not a live activity window.
            // The exception is logged and no dialog appears.
            try {
                AlertDialog mShowAuthDialog = builder.create();
                if (!mShowAuthDialog.isShowing()) {
                    mShowAuthDialog.show();
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    public void startDomain(Activity context) {
        // Starts the domain screen through DomainActivity's own starter.
        DomainActivity.startDomainActivity(context);
    }

    public void startLocationActivity(Context context, boolean start_location_from_js) {
        // The JS origin flag is passed as an extra for the location screen.
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("start_location_from_js", start_location_from_js);
        context.startActivity(intent);
    }

    public void startMXWebView(Context context, String url, String title, boolean canOptionMenu, boolean canToolbar, boolean canWebviewTitle) {

        Intent intent = new Intent();
        intent.setClass(context, MXWebActivity.class);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", url);
        intent.putExtra("MXKIT_WEB_LAUNCH_TITLE", title);
        AppPluginConfig config = new AppPluginConfig();
        // Each can argument is inverted into the matching hide setting, so canToolbar true becomes
        // setHideToolbar(false). Unlike resetPassword, the url is used as given and the web
        // activity is not enabled first.
        config.setHideOptionMenu(!canOptionMenu);
        config.setHideToolbar(!canToolbar);
        config.setHideWebViewTitle(!canWebviewTitle);
        config.setLaunchUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_PLUGIN_CONFIG", config);
        context.startActivity(intent);

    }

    /**
     * when the new messages arrive, play a audio
     *
     * @param context
     */
    public void startNotifySound(Context context) {
        // getRingtone returns null when no sound can be resolved. That case, and any other
        // failure, lands in the catch block, and nothing plays.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startOcuChat(String ocuId) {
        // Forwards the id unchecked; no-op without the service.
        if (mInternalService != null) {
            mInternalService.startOcuChat(ocuId);
        }
    }

    public void startSSOLogin(Context context, String id, String packageName) {
        // Passes the app id and package name for the SSO login screen to read.
        Intent intent = new Intent(context, SSOLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.putExtra("appId", id);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    /**
     * Open the deposit - other user
     *
     * @param context
     * @param account
     */
    public void startSafetyDepositBoxActivity(final Context context, String account) {

        // Same gate as startAuthPasswordEntry. Success here opens the safety deposit box screen
        // directly, failure does nothing, and type 0 shows the same gesture-settings dialog.
        int pwdEntryType = PasswordEntryHelper.getInstance().getPwdEntryType(context, account);
        if (pwdEntryType != 0) {
            PasswordEntryHelper.getInstance().showCommonAuthPasswordEntry(context, account, MXConstants.MXScreenlock.PWD_SCREEN_MODE_CANCEL_ONLY, -1,
                FingerIdentifyDialog.DialogType.OPEN_SAFE_DEPOSIT_BOX, new AppCenterManager.AppAuthRequestListener() {

                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(context, SafetyDepositBoxNewActivity.class);
                        context.startActivity(intent);
                    }

                });
        } else {
            MXDialog.Builder builder = new MXDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.mx_system_tip));
            builder.setCancelable(false);
            builder.setMessage(R.string.mx_safety_deposit_box_setting_dialog_description);
            builder.setPositiveButton(R.string.mx_setting_safety_deposit_box_open_password, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, SystemSettingGesturePasswordActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            try {
                AlertDialog mShowAuthDialog = builder.create();
                if (!mShowAuthDialog.isShowing()) {
                    mShowAuthDialog.show();
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }

    }

    /**
     * when new message arrive,vibrate a little
     *
     * @param context
     */
    public void startShake(Context context) {
        // Uses the single-duration vibrate call for 500 milliseconds, which needs the VIBRATE
        // permission.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // start the vibrator
        vibrator.vibrate(500);
    }

    /**
     * Select user
     *
     * @param activity
     * @param tipInformation
     * @param conversationId
     * @param extra
     */
    public void startUserSelectActivityForResult(Activity activity, String tipInformation, int conversationId, String extra) {
        // The conversation is loaded by id and passed whole. Multiple choice and the multi-select
        // callback flag are always on, and extra goes on as custom_params. The result returns with
        // the fixed request code 9999, so the caller must match that code in onActivityResult.
        Intent intent = new Intent(activity, ConversationAtPersonActivity.class);
        Conversation conversation = ChatDatabase.getInstance(activity).getConversationById(conversationId);
        intent.putExtra("conversation_at_conversation", conversation);
        intent.putExtra("choice_mode_multiple", true);
        intent.putExtra("contact_peoples_title", tipInformation);
        intent.putExtra("action_user_select_multi_callback", true);
        intent.putExtra("custom_params", extra);
        activity.startActivityForResult(intent, 9999);

    }

    /**
     * switch network
     *
     * @param context
     * @param networkId
     * @return
     */
    public boolean switchNetwork(Context context, int networkId) {
        // Returns false without the service; otherwise returns the service's result.
        if (mInternalService != null) {
            return mInternalService.switchNetwork(context, networkId);
        }

        return false;
    }

    /**
     * Refresh conversation avatar
     *
     * @param context
     * @param personID
     * @param url
     * @param defaultResID
     */
    public void updateConversationAvatar(Context context, int personID, String url, int defaultResID) {
        // Walks the current identity's conversations and matches personID against each
        // comma-separated interlocutor list. For every match, the cached image for the old avatar
        // is cleared, and one-to-one conversations get the new url saved. The chat list is then
        // refreshed, and message and contact refresh broadcasts go out.
        ChatDatabase chatDB = ChatDatabase.getInstance(context);
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        // Without a current user and identity nothing changes, and no refresh or broadcast
        // happens.
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        List<Conversation> conversations = chatDB.listConversations(user.getCurrentIdentity().getId());
        for (Conversation conversation : conversations) {
            String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
            if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
                // Splitting and comparing whole tokens gives exact matches: "3,12" matches 12 but
                // not 1, which a substring test on the joined text would also match.
                List<String> person_idsList = Arrays.asList(interlocutor_user_ids.split(","));
                String perID = String.valueOf(personID);
                if (person_idsList.contains(perID)) {
                    String host = MXKit.getInstance().getKitConfiguration().getServerHost();
                    // The icon link is built from the old avatar path before setAvatar_url
                    // replaces it, so it is the old image that gets cleared.
                    String iconLink = host + conversation.getAvatar_url();
                    ImageUtil.clearAvatarCache(iconLink, defaultResID);
                    // Multi-user conversations only lose their cached image and keep their stored
                    // avatar path.
                    if (!conversation.isMultiUser()) {
                        conversation.setAvatar_url(url);
                        chatDB.saveConversation(conversation, false);
                    }
                }
            }
        }
        AppSessionState.getInstance().enterFullScreen();
        ChatController.getInstance().refreshChatList(context);
        Intent intent = new Intent("com.welbefen.action.message.refresh");
        // sendBroadcast with a receiver permission delivers only to receivers that hold the app's
        // signature permission; the contact refresh below is restricted the same way.
        context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        Intent contactPersonRefreshIntent = new Intent("com.welbefen.refresh.contact");
        context.sendBroadcast(contactPersonRefreshIntent, MXKit.getInstance().getAppSignaturePermission());
    }

    /**
     * upload the screen log
     *
     * @param context
     * @param fileCopyPath
     * @param description
     * @param callback
     */
    public void uploadScreenShotRecord(Context context, String fileCopyPath, ScreenShotBean description, ServiceCallback callback) {
        if (mInternalService != null) {
            // Forwards the file path and screenshot record; results come through callback.
            mInternalService.uploadedScreenShotMessage(context, fileCopyPath, description, callback);
        }
    }

    public void viewCurrentUser() {
        // This method and the view methods after it only forward to the internal service, and do
        // nothing before getInstance has created it.
        if (mInternalService != null) {
            mInternalService.viewCurrentUser();
        }
    }

    public void viewCurrentUserQRCode() {
        if (mInternalService != null) {
            mInternalService.viewCurrentUserQRCode();
        }
    }

    public void viewDownloadedFile() {
        if (mInternalService != null) {
            mInternalService.viewDownloadedFile();
        }
    }

    /**
     * view favorite
     */

    public void viewFavorite() {
        if (mInternalService != null) {
            mInternalService.viewFavorite();
        }
    }

    /**
     * view messages
     */
    public void viewMessages() {
        if (mInternalService != null) {
            mInternalService.viewMessages();
        }
    }

    /**
     * view network list
     */
    public void viewNetworkList() {
        if (mInternalService != null) {
            mInternalService.viewNetlist();
        }
    }

    /**
     * Show user of person-info page
     *
     * @param content
     */
    public void viewPersonInfo(String content, boolean isHuman) {
        // Null or empty content returns without forwarding; isHuman passes through unchanged.
        if (content == null || "".equals(content)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.viewPersonInfo(content, isHuman);
        }

    }

    /**
     * view topics
     */
    public void viewTopics() {
        if (mInternalService != null) {
            mInternalService.viewTopics();
        }
    }

    /**
     * view uploaded files
     */
    public void viewUploadedFile() {
        if (mInternalService != null) {
            mInternalService.viewUploadedFile();
        }
    }

    /**
     * encrypt the string
     *
     * @param rawKey
     * @param srcData
     * @param iv
     * @return
     */
    public String encryptString(String rawKey, String srcData, String iv) {

        // Uses encryptWithKey with an explicit raw key, data and iv, unlike the two-argument
        // encryptString, which calls encrypt.
        return CryptoUtils.encryptWithKey(rawKey, srcData, iv);
    }

    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, String redirectUrl, boolean launchFlag, AppLaunchCallback callback) {
        // End of the deprecated launchAppInfo chain and the only overload that reaches the
        // service.
        if (mInternalService != null) {
            mInternalService.launchAppInfo(appInfo, redirectUrl, launchFlag, callback);
        }
    }

    public void invokeRequest(String url, String method, List<? extends NameValuePair> paramNVPaires, String SCookie, String network_id,
        TreeMap<String, String> headersMap, List<String> jsonArray, List<String> excludeResultJsonArray, MXRequestCallBack callback) {
        // Always passes encrypt as false; invokeAjaxRequest is the overload that lets the caller
        // choose.
        if (mInternalService != null) {
            mInternalService.invokeRequest(url, method, paramNVPaires, SCookie, network_id, headersMap, jsonArray, excludeResultJsonArray, false,
                callback);
        }
    }

    /**
     * Active chat by login-names and networkId
     *
     * @param networkID
     * @param loginNames
     * @param msg
     * @param callback
     */
    public void chat(String[] networkID, String[] loginNames, ConversationMessage msg, MXApiCallback callback) {
        // Returns only when both networkID and loginNames are null or empty. Either one alone is
        // enough to go on, so no network ids plus one login name still forwards.
        if (networkID == null || (networkID != null && networkID.length == 0)) {

            if (loginNames == null || (loginNames != null && loginNames.length == 0)) {
                return;
            }
        }

        if (mInternalService != null) {
            mInternalService.chat(networkID, loginNames, msg, callback);
        }
    }

    @Deprecated
    public void launchAppInfo(MXAppInfo appInfo, String redirectUrl, AppLaunchCallback callback) {

        // Middle of the deprecated chain: it adds launchFlag false.
        launchAppInfo(appInfo, redirectUrl, false, callback);

    }

    /**
     * get user info by account
     *
     * @param account
     * @param callback
     */
    public void personInfo(String account, MXJsonCallBack callback) {
        // Same empty check as the UserCallback overload; the two differ only in callback type.
        if (account == null || "".equals(account)) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.personInfo(account, callback);
        }
    }

    public void requestSMSVerifyCode(String mobile, String area, String token, MXRequestCallBack requestCallBack) {
        // No input check here, unlike the two-argument requestSMSVerifyCode.
        if (mInternalService != null) {
            mInternalService.requestSMSVerifyCode(mobile, area, token, requestCallBack);
        }
    }

    public void viewPersonInfo(int personID) {
        // No check on the id; it forwards only when the service exists.
        if (mInternalService != null) {
            mInternalService.viewPersonInfo(personID);
        }
    }

    /**
     * Open up conversation by conversationId
     *
     * @param conversation       The primary key of Conversation
     * @param callbackContext    callBackContext
     */

    public void openConversation(int conversation, CallbackContext callbackContext) {
        // Non-positive ids are ignored. The message slot is null, so this opens without sending,
        // unlike openConversationAndSendMessage.
        if (conversation <= 0) {
            return;
        }
        if (mInternalService != null) {
            mInternalService.openConversation(conversation, null, callbackContext);
        }
    }

    public void invokeRequest(String url, String method, List<? extends NameValuePair> paramNVPaires, TreeMap<String, String> headersMap, List<String> jsonArray,
        MXRequestCallBack callback) {
        // Shortest invokeRequest: cookie, network id and the excluded result list are null, and
        // the nine-argument overload then sets encrypt to false.
        invokeRequest(url, method, paramNVPaires, null, null, headersMap, jsonArray, null, callback);
    }

    public void shareToChat(Context context, ShareLink shareLink, String title, boolean callShareConfirm) {
        // Type 101 with an app name and confirm-after-share flag; is_need_share_confirm is left
        // unset here.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 101);
        intent.putExtra("SHARE_LINK", shareLink);
        intent.putExtra("com.welbefen.intent.share.APP_NAME", title);
        intent.putExtra("app2app_confirm_after_share", callShareConfirm);
        context.startActivity(intent);
    }

    /**
     * @param networkID
     */
    public void chat(String[] networkID) {
        // Returns on null or empty; otherwise calls the one-argument service chat.
        if (networkID == null || (networkID != null && networkID.length == 0)) {

            return;

        }

        if (mInternalService != null) {
            mInternalService.chat(networkID);

        }

    }

    public void shareToCircle(Context context, ShareLink shareLink) {
        // Type 102 with is_need_share_confirm false. The four-argument shareToCircle sets it true
        // and adds an app name and a confirm-after-share flag.
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 102);
        intent.putExtra("is_need_share_confirm", false);
        intent.putExtra("SHARE_LINK", shareLink);
        context.startActivity(intent);
    }

    public void selectUser(Context context, String title, boolean onlySelectPerson, boolean onlyPublicUser, List<String> givenPersonIDs, UserCallback callback) {
        // Same as the five-argument selectUser, plus the given ids.
        String callbackKey = MXCallbackHost.getInstance().putCallback(callback);
        if (callbackKey == null) {
            return;
        }
        Intent intent = new Intent(context, App2AppBlankActivity.class);
        intent.putExtra("app2appType", 100);
        intent.putExtra("callbackKey", callbackKey);
        intent.putExtra("mxinterface_selectuser", onlySelectPerson);
        // The list is cast to Serializable so putExtra can carry it. A list class that does not
        // implement Serializable throws ClassCastException here, while a null list passes.
        intent.putExtra("mxinterface_selectuser_person_id", (Serializable) givenPersonIDs);
        intent.putExtra("mxinterface_selectuser_all", onlyPublicUser);
        intent.putExtra("mxinterface_selectuser_title", title);
        context.startActivity(intent);
    }
}
