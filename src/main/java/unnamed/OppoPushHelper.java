/*
 * Ties the Heytap push SDK to the MX kit's server-side push registry. register() initializes the
 * SDK, reads the app key and secret from string resources and registers; the SDK callback then
 * saves the returned register id under KEY_OPPO_PUSH_ID. register() also installs two kit
 * listeners. Going to the background posts that id to /api/v1/push/registry when the desktop login
 * status is true and notifications are enabled, and coming to the foreground deletes it. Each
 * request's outcome is stored as a "true" or "false" string in shared preferences, and the
 * notify-message listener reads that flag to decide whether a message is valid.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OppoPushHelper {
    /**
     * Key under which the SDK register id is saved through MXAPI.saveKeyValue and read back with
     * getValue.
     */
    public static final String KEY_OPPO_PUSH_ID = "oppo_push_id";
    public static final String TAG = "OppoPushHelper";
    /**
     * Both stay empty until register() finds the matching string resources; an empty appId makes
     * both server requests return early.
     */
    private String appId = "";
    private String appSecret = "";
    /**
     * Used for the SDK, resource and MXAPI lookups; the listeners get their own context from the
     * kit instead.
     */
    private Context context;

    public OppoPushHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when a current user exists and MXAPI reports that user's account as logged in on
     * desktop; this gates registration when the app goes to the background.
     */
    private boolean isDesktopLoggedIn() {
        MXCurrentUser currentUser = MXAPI.getInstance(this.context).currentUser();
        if (currentUser == null) {
            return false;
        }
        Context context = this.context;
        if (context == null) {
            return false;
        }
        return MXAPI.getInstance(context).getDesktopLoginStatus(this.context, currentUser.getAccountId());
    }

    /**
     * Returns false when there is no current user or no context.
     */
    private boolean isNotifyEnabled() {
        MXCurrentUser currentUser = MXAPI.getInstance(this.context).currentUser();
        if (currentUser == null) {
            return false;
        }
        String loginName = currentUser.getLoginName();
        Context context = this.context;
        if (context == null) {
            return false;
        }
        // The key is per login name, and notifications count
        // as enabled when the key is absent.
        return context.getSharedPreferences("system_preference", Context.MODE_MULTI_PROCESS).getBoolean("preference_notification" + loginName, true);
    }

    /**
     * Posts the stored register id and the app id to the registry endpoint, then records the
     * outcome in the registered flag that isNotifyMessageValid reads.
     */
    private void registerDevice(final Context context) {
        if (MXAPI.getInstance(context).currentUser() == null) {
            return;
        }
        String value = MXAPI.getInstance(context).getValue(context, KEY_OPPO_PUSH_ID);
        new StringBuilder().append("[registDevice] appId is ").append(this.appId).append(" and regId is ").append(value);
        // Nothing is sent until register() has loaded an app key and the SDK callback has saved a
        // register id.
        if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(value)) {
            return;
        }
        // Headers and file URLs are sent empty; only the three form parameters carry data.
        ArrayList<NameValuePair> params = new ArrayList<>();
        TreeMap<String, String> headers = new TreeMap<>();
        ArrayList<String> fileUrls = new ArrayList<>();
        params.add(new BasicNameValuePair("device_token", value));
        params.add(new BasicNameValuePair("push_app_id", String.valueOf(this.appId)));
        params.add(new BasicNameValuePair("android_type", "5"));
        MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
        requestInfo.setMethod("POST");
        requestInfo.setRequestUrl("/api/v1/push/registry");
        requestInfo.setParams(params);
        requestInfo.setHeaders(headers);
        requestInfo.setFileUrls(fileUrls);
        requestInfo.setSilent(true);
        MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                new StringBuilder().append("registDevice onFailure error is ").append(error.getMessage());
                // A failed registration stores "false", so isNotifyMessageValid keeps accepting
                // messages.
                new MXSharePreferenceUtils(getContext()).saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false");
                MXLog.log("mxpush", "[MXPushAssist] [registDevice] onFailure error  is {} ", error.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                new StringBuilder().append("registDevice onSuccess result is ").append(result);
                MXLog.log("mxpush", "[MXPushAssist] [registDevice] onSuccess result  is {} ", result);
                // Once "true" is stored and a register id exists, isNotifyMessageValid returns
                // false.
                new MXSharePreferenceUtils(getContext()).saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "true");
            }
        });
    }

    /**
     * Removes the device with a DELETE on the same endpoint. It needs the same user, app id and
     * register id as registerDevice, even though none of them is sent as a parameter.
     */
    private void unregisterDevice(final Context context) {
        if (MXAPI.getInstance(context).currentUser() == null) {
            return;
        }
        String value = MXAPI.getInstance(context).getValue(context, KEY_OPPO_PUSH_ID);
        new StringBuilder().append("[registDevice] appId is ").append(this.appId).append(" and regId is ").append(value);
        if (TextUtils.isEmpty(this.appId) || TextUtils.isEmpty(value)) {
            return;
        }
        ArrayList<NameValuePair> params = new ArrayList<>();
        TreeMap<String, String> headers = new TreeMap<>();
        ArrayList<String> fileUrls = new ArrayList<>();
        MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
        requestInfo.setMethod("DELETE");
        requestInfo.setRequestUrl("/api/v1/push/registry");
        requestInfo.setParams(params);
        requestInfo.setHeaders(headers);
        requestInfo.setFileUrls(fileUrls);
        requestInfo.setSilent(true);
        MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
            @Override
            public void onFailure(MXError error) {
                new StringBuilder().append("unRegistDevice onFailure error is ").append(error.getMessage());
                MXLog.log("mxpush", "unRegistDevice onFailure errorcode is {} and error is {}", Integer.valueOf(error.getErrorCode()), error.getMessage());
                // Only error code -1000 marks the device unregistered. Any other failure keeps
                // the saved value, so local notifications stay as they were.
                if (error.getErrorCode() == -1000) {
                    new MXSharePreferenceUtils(getContext()).saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false");
                } else {
                    MXSharePreferenceUtils prefs = new MXSharePreferenceUtils(getContext());
                    // Writes back the current value, or "false" when the key has never been set.
                    prefs.saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, prefs.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false"));
                }
            }

            @Override
            public void onSuccess(String result) {
                new StringBuilder().append("unRegistDevice onSuccess result is ").append(result);
                // Success clears the flag, so isNotifyMessageValid accepts messages again.
                new MXSharePreferenceUtils(getContext()).saveString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false");
                MXLog.log("mxpush", "[MXPushAssist] [unRegistDevice] onSuccess result  is {} ", result);
            }
        });
    }

    /**
     * Must run before the background listener can send anything, because it loads appId and starts
     * the SDK registration whose callback saves the register id.
     */
    public void register() {
        // The SDK is initialized before isSupportPush is asked. On an unsupported device the
        // method returns here, leaving appId empty and installing neither listener.
        HeytapPushManager.init(this.context, true);
        if (!HeytapPushManager.isSupportPush()) {
            return;
        }
        // getIdentifier returns 0 when the resource does not exist, so a missing key leaves appId
        // empty.
        int appKeyResId = this.context.getResources().getIdentifier("oppo_push_app_key", "string", this.context.getPackageName());
        if (appKeyResId > 0) {
            this.appId = this.context.getResources().getString(appKeyResId);
            new StringBuilder().append("appKey:").append(this.appId);
        }
        int appSecretResId = this.context.getResources().getIdentifier("oppo_push_app_secret", "string", this.context.getPackageName());
        if (appSecretResId > 0) {
            this.appSecret = this.context.getResources().getString(appSecretResId);
            new StringBuilder().append("appSecret:").append(this.appSecret);
        }
        Log.e(TAG, "开始注册OPPO推送");
        // The outcome arrives in onRegister of the callback field.
        HeytapPushManager.register(this.context, this.appId, this.appSecret, callback);
        // Each call to register() adds another listener object here and another in the background
        // listener below.
        MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {
            @Override
            public boolean isNotifyMessageValid(Context context, int conversationId) {
                String value = MXAPI.getInstance(context).getValue(context, OppoPushHelper.KEY_OPPO_PUSH_ID);
                boolean registered = Boolean.parseBoolean(new MXSharePreferenceUtils(context).getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_OPPO_PUSH_REGISTED, "false"));
                new StringBuilder().append("[isNotifyMessageValid]").append("regId is ").append(value).append("isOPPOMXPushServiceRegisted:").append(registered);
                // A message counts as valid when no register id is stored or the flag is not
                // "true". Boolean.parseBoolean treats anything other than "true" (ignoring case)
                // as false.
                return TextUtils.isEmpty(value) || !registered;
            }
        });
        MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]");
                // Registration happens only when the account is logged in on desktop and
                // notifications are enabled for this login name; otherwise nothing is sent and the
                // flag is unchanged.
                if (!OppoPushHelper.this.isDesktopLoggedIn()) {
                    return;
                }
                if (!OppoPushHelper.this.isNotifyEnabled()) {
                    MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]!isNotifyNewMessage");
                } else {
                    OppoPushHelper.this.registerDevice(context);
                }
            }

            @Override
            public void onBecameForeground(Context context) {
                // Calls unregisterDevice unconditionally, with no desktop or notification check.
                OppoPushHelper.this.unregisterDevice(context);
            }
        });
    }

    /**
     * Initialized as a field, so it exists before register() hands it to the SDK. Only onRegister
     * changes any state; the other handlers just log.
     */
    private ICallBackResultService callback = new ICallBackResultService() {
        @Override
        public void onGetNotificationStatus(int responseCode, int status) {
            MXLog.log("pedometer", "OppoPushHelper_onGetNotificationStatus_code:{},status:{}", Integer.valueOf(responseCode), Integer.valueOf(status));
            // A code and status of zero together are logged as normal; any other pair is logged as
            // an error.
            if (responseCode == 0 && status == 0) {
                Log.e(OppoPushHelper.TAG, "通知状态正常 code=" + responseCode + ",status=" + status);
            } else {
                Log.e(OppoPushHelper.TAG, "通知状态错误 code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onGetPushStatus(int responseCode, int status) {
            MXLog.log("pedometer", "OppoPushHelper_onGetPushStatus_code:{},status:{}", Integer.valueOf(responseCode), Integer.valueOf(status));
            if (responseCode == 0 && status == 0) {
                Log.e(OppoPushHelper.TAG, "Push状态正常 code=" + responseCode + ",status=" + status);
            } else {
                Log.e(OppoPushHelper.TAG, "Push状态错误 code=" + responseCode + ",status=" + status);
            }
        }

        @Override
        public void onRegister(int responseCode, String registerId) {
            MXLog.log("pedometer", "OppoPushHelper_onRegister_code:{},s:{}", Integer.valueOf(responseCode), registerId);
            // On code 0 the register id is saved for registerDevice and notification permission is
            // requested; any other code is only logged.
            if (responseCode == 0) {
                Log.e(OppoPushHelper.TAG, "注册成功  registerId:" + registerId);
                MXAPI.getInstance(OppoPushHelper.this.context).saveKeyValue(OppoPushHelper.this.context, OppoPushHelper.KEY_OPPO_PUSH_ID, registerId);
                HeytapPushManager.requestNotificationPermission();
                return;
            }
            Log.e(OppoPushHelper.TAG, "注册失败  code=" + responseCode + ",msg=" + registerId);
        }

        @Override
        public void onSetPushTime(int responseCode, String result) {
            MXLog.log("pedometer", "OppoPushHelper_onSetPushTime_code:{},status:{}", Integer.valueOf(responseCode), result);
            Log.e(OppoPushHelper.TAG, "SetPushTime code=" + responseCode + ",result:" + result);
        }

        @Override
        public void onUnRegister(int responseCode) {
            MXLog.log("pedometer", "OppoPushHelper_onUnRegister_code:{}", Integer.valueOf(responseCode));
            if (responseCode == 0) {
                Log.e(OppoPushHelper.TAG, "注销成功  code=" + responseCode);
            } else {
                Log.e(OppoPushHelper.TAG, "注销失败  code=" + responseCode);
            }
        }
    };
}
