/*
 * Connects vivo push to the kit when the device supports it. init turns push on and saves the
 * registration id once the state callback reports 0. Going to the background registers that id
 * with the server with a POST, but only if the user is logged in on desktop and has notifications
 * enabled. Returning to the foreground removes the registration with a DELETE. Both outcomes
 * update the saved vivo registration flag, which the notification listener reads with the id to
 * decide whether the app shows its own notification.
 */
package com.welbefen.kit.push.assist.vivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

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
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VivoPushHelper {

  /**
   * Stored as passed in, with no call to getApplicationContext; the login, notification-setting
   * and init code all read it.
   */
  private Context appContext;
  public static final String logTag = "VivoPushHelper";
  public static final String regIdKey = "vivo_push_id";

  public VivoPushHelper(Context context) {
    this.appContext = context;
  }

  /**
   * Returns 0 when the package or the manifest entry is missing; registDevice and unRegistDevice
   * send nothing unless the value is above 0.
   */
  private int getAppId(Context context) {
    int appId = 0;
    try {
      ApplicationInfo applicationInfo = context
          .getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);

      if (applicationInfo != null) {
        appId = applicationInfo.metaData
            .getInt("com.vivo.push.app_id");
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return appId;
  }

  private boolean isDesktopLoggedIn () {
    MXCurrentUser currentUser = MXAPI.getInstance(this.appContext).currentUser();
    if (currentUser == null) {
      return false;
    }

    if (appContext == null) {
      return false;
    }

    return MXAPI.getInstance(appContext).getDesktopLoginStatus(appContext, currentUser.getAccountId());
  }

  /**
   * The setting is stored per login name, e.g. key "preference_notification" + "alice", and
   * defaults to true when it was never saved.
   */
  private boolean isNotifyNewMessage() {
    MXCurrentUser currentUser = MXAPI.getInstance(this.appContext).currentUser();
    if (currentUser == null) {
      return false;
    }

    String loginName = currentUser.getLoginName();
    if (appContext == null) {
      return false;
    }

    SharedPreferences sharedPreferences = appContext.getSharedPreferences(
        "system_preference", Context.MODE_MULTI_PROCESS);
    return sharedPreferences.getBoolean("preference_notification"
        + loginName, true);
  }

  /**
   * Sends the stored registration id, the app id and android_type "4" to the registry endpoint as
   * a silent POST. Success saves the flag as "true" and failure saves "false". Nothing is sent
   * without a current user, an app id above 0 and a non-empty id.
   */
  private void registDevice(Context context) {
    if (MXAPI.getInstance(context).currentUser() == null) {
      return;
    }

    int appId = getAppId(context);
    String regId = MXAPI.getInstance(context).getValue(context,
        regIdKey);
    String logStr = "[registDevice] appId is " + appId + " and regId is " + regId;

    if (appId > 0 && !TextUtils.isEmpty(regId)) {
      List<NameValuePair> nameValuePairs = new ArrayList<>();
      TreeMap<String, String> headerParams = new TreeMap<>();
      ArrayList<String> fileUrls = new ArrayList<>();
      nameValuePairs.add(new BasicNameValuePair("device_token",
          regId));
      nameValuePairs.add(new BasicNameValuePair("push_app_id",
          String.valueOf(appId)));
      // vivo android_type = 4
      nameValuePairs.add(new BasicNameValuePair("android_type",
          "4"));

      MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
      requestInfo.setMethod("POST");
      requestInfo.setRequestUrl("/api/v1/push/registry");
      requestInfo.setParams(nameValuePairs);
      requestInfo.setHeaders(headerParams);
      requestInfo.setFileUrls(fileUrls);

      requestInfo.setSilent(true);
      MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {

        @Override
        public void onSuccess(String result) {
          String logStr = "registDevice onSuccess result is " + result;
          MXLog.log("mxpush", "[MXPushAssist] [registDevice] onSuccess result  is {} ", result);
          MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(getContext());
          sharepreference.saveString(
              MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "true");
        }

        @Override
        public void onFailure(MXError error) {
          String logStr = "registDevice onFailure error is " + error.getMessage();
          MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(getContext());
          sharepreference.saveString(
              MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false");

          MXLog.log("mxpush", "[MXPushAssist] [registDevice] onFailure error  is {} ", error.getMessage());
        }
      });
    }
  }

  /**
   * Sends a silent DELETE to the same endpoint with no parameters. Success sets the flag to
   * "false". On failure, error code -1000 also sets "false" and any other code sets "true", so the
   * listener keeps treating the device as registered.
   */
  private void unRegistDevice(Context context) {
    if (MXAPI.getInstance(context).currentUser() == null) {
      return;
    }

    int appId = getAppId(context);
    String regId = MXAPI.getInstance(context).getValue(context,
        regIdKey);
    String logStr = "[registDevice] appId is " + appId + " and regId is " + regId;

    if (appId > 0 && !TextUtils.isEmpty(regId)) {
      List<NameValuePair> nameValuePairs = new ArrayList<>();
      TreeMap<String, String> headerParams = new TreeMap<>();
      ArrayList<String> fileUrls = new ArrayList<>();

      MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
      requestInfo.setMethod("DELETE");
      requestInfo.setRequestUrl("/api/v1/push/registry");
      requestInfo.setParams(nameValuePairs);
      requestInfo.setHeaders(headerParams);
      requestInfo.setFileUrls(fileUrls);

      requestInfo.setSilent(true);
      MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {

        @Override
        public void onSuccess(String result) {
          String logStr = "unRegistDevice onSuccess result is " + result;
          MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(getContext());
          sharepreference.saveString(
              MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false");
          MXLog.log("mxpush", "[MXPushAssist] [unRegistDevice] onSuccess result  is {} ", result);
        }

        @Override
        public void onFailure(MXError error) {
          String logStr = "unRegistDevice onFailure error is " + error.getMessage();
          MXLog.log("mxpush", "unRegistDevice onFailure errorcode is {} and error is {}",
              error.getErrorCode(), error.getMessage());
          if (error.getErrorCode() == -1000) {
            MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(getContext());
            sharepreference.saveString(
                MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false");
          } else {
            MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(getContext());
            sharepreference.saveString(
                MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "true");
          }
        }
      });
    }
  }

  /**
   * Returns before installing any listener when PushClient reports no support, so nothing here
   * runs on such devices.
   */
  public void init() {
    PushClient pushClient = PushClient.getInstance(appContext);
    if (!pushClient.isSupport()) {
      return;
    }

    // A manifest check failure is caught and init carries on.
    try {
      pushClient.checkManifest();
    } catch (VivoPushException e) {
      e.printStackTrace();
      String logStr = "[checkManifest] VivoPushException : " + e;
    }
    MXKit.getInstance().setPushDependentMode(true);
    pushClient.turnOnPush(new IPushActionListener() {
      @Override
      public void onStateChanged(int state) {
        // Only state 0 saves the id; any other state leaves the previous stored id in place.
        if (0 == state) {
          MXAPI.getInstance(appContext).saveKeyValue(appContext, "vivo_push_id", pushClient.getRegId());
        } else {
          String logStr = "[turnOnPush onStateChanged] fail : " + state;
        }
      }
    });

    // Unlike the Huawei listener, this one has no foreground check. It returns false only when an
    // id is stored and the flag is true. For example, id "x" with flag "false" gives true.
    MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {
      @Override
      public boolean isNotifyMessageValid(Context context, int notifyId) {
        String regId = MXAPI.getInstance(context).getValue(context, regIdKey);

        MXSharePreferenceUtils sharepreference = new MXSharePreferenceUtils(context);
        String isRegister = sharepreference.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_VIVO_PUSH_REGISTED, "false");
        boolean isVIVOMXPushServiceRegisted = Boolean.parseBoolean(isRegister);

        String logStr = "[isNotifyMessageValid]regId is " + regId + "isVIVOMXPushServiceRegisted:" + isVIVOMXPushServiceRegisted;

        if (TextUtils.isEmpty(regId) || !isVIVOMXPushServiceRegisted) {
          return true;
        }
        return false;
      }
    });

    // Foreground always tries to unregister. Background registers only after both checks pass,
    // e.g. with desktop logged in and notifications on for the login name.
    MXKit.getInstance().addBackgroundListener(
        new MXKit.MXForegroundListener() {
          @Override
          public void onBecameForeground(Context context) {
            unRegistDevice(context);
          }

          @Override
          public void onBecameBackground(Context context) {
            MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]");
            if (!isDesktopLoggedIn()) {
              return;
            }

            if (!isNotifyNewMessage()) {
              MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]!isNotifyNewMessage");
              return;
            }
            registDevice(context);
          }
    });

  }
}
