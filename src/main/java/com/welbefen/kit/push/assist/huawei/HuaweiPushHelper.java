/*
 * Connects Huawei HMS push to the kit's lifecycle, but only on devices that report an EMUI
 * version. A tab-activity listener fetches the HMS token on a worker thread when the activity is
 * created, stores it and registers the device with the server. On logout the same listener deletes
 * the token and clears the stored value. A notification listener uses the stored token and the
 * saved Huawei registration flag to decide whether the app shows its own notification. A
 * foreground listener turns HMS push off while the app is visible and back on when it goes to the
 * background.
 */
package com.welbefen.kit.push.assist.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;

public class HuaweiPushHelper {
  /**
   * Shared with HuaweiHmsMessageService and the notification listener below, so all three read and
   * write the same stored token.
   */
  public static final String preferenceTokenKey = "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN";

  /**
   * Reads the integer meta-data entry from the manifest; it returns 0 when the package cannot be
   * found, and Bundle.getInt also gives 0 for a missing key.
   */
  private int getAppId(Context context) {
    int mHuaweiAppId = 0;
    try {
      ApplicationInfo applicationInfo = context
          .getPackageManager()
          .getApplicationInfo(context.getPackageName(),
              PackageManager.GET_META_DATA);

      if (applicationInfo != null) {
        mHuaweiAppId = applicationInfo.metaData
            .getInt("com.huawei.hms.client.appid");
      }

    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return mHuaweiAppId;
  }

  /**
   * Runs on a worker thread from onLogout. Any exception, including one from getAppId, is caught
   * and only logged.
   */
  private void deleteToken(final Context context) {
    try {
      int appId = getAppId(context);
      if (TextUtils.isEmpty(String.valueOf(appId))) {
        return;
      }
      HmsInstanceId.getInstance(context).deleteToken(
          String.valueOf(appId), "HCM");
      // Clearing the stored token makes isNotifyMessageValid see an empty token, so custom
      // notifications are shown again.
      MXAPI.getInstance(context.getApplicationContext()).saveKeyValue(
          context.getApplicationContext(), preferenceTokenKey, null);
      MXLog.log("mxpush_assist", "[HuaweiPushHelper][deleteToken] delete finish");
    } catch (Exception e) {
      MXLog.log("mxpush_assist",
          "[HuaweiPushHelper][deleteToken] e {} ", e);
    }
  }

  /**
   * Called from a worker thread via ThreadHelper.runOnWorker, because it makes a synchronous HMS
   * token request.
   */
  private void getToken(Activity activity) {
    try {
      int appId = getAppId(activity);
      if (TextUtils.isEmpty(String.valueOf(appId))) {
        return;
      }
      String token = HmsInstanceId.getInstance(activity).getToken(
          String.valueOf(appId), "HCM");
      // An empty token skips storing and registering. The token is stored first because
      // registration runs afterward, matching onNewToken.
      if (!TextUtils.isEmpty(token)) {
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][getToken] register device to server with token {} ",
            token);
        MXAPI.getInstance(activity.getApplicationContext()).saveKeyValue(
            activity.getApplicationContext(), preferenceTokenKey, token);
        MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
        mxPushAssistKit.registerDeviceToServer(activity, MXPushBaseKit.RomType.HUAWEI);
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][getToken] save token to local");
      }
    } catch (Exception e) {
      MXLog.log("mxpush_assist",
          "[HuaweiPushHelper][getToken] e {} ", e);
    }
  }

  /**
   * Every listener below is installed only when the EMUI version is non-empty, so on other devices
   * the helper does nothing.
   */
  public void init() {
    String emuiVersion = RomUtils.getEmuiVersion();
    if (TextUtils.isEmpty(emuiVersion)) {
      return;
    }

    MXLog.log("mxpush_assist",
        "[HuaweiPushHelper][init] current device emui version {} ",
        emuiVersion);
    MXKit.getInstance().setPushDependentMode(true);
    MXKit.getInstance().setTabActivityStatusListener(
        new MXKit.MXTabActivityStatusListener() {
          @Override
          public void onCreate(final Activity activity) {
            ThreadHelper.runOnWorker(new Runnable() {
              @Override
              public void run() {
                getToken(activity);
              }
            });
          }

          @Override
          public void onDestroy(Activity activity) {

          }

          @Override
          public void onActivityResult(int requestCode, int resultCode, Intent data) {
            MXLog.log("mxpush_assist",
                "[HuaweiPushHelper][init] onActivityResult requestCode {}",
                requestCode);
          }

          @Override
          public void onLogout(final Context context) {
            MXLog.log("mxpush_assist",
                "[HuaweiPushHelper][init] onLogout and then delete token");
            ThreadHelper.runOnWorker(new Runnable() {
              @Override
              public void run() {
                deleteToken(context);
              }
            });
          }
        });

    // Returns true to let the app show its own notification. In the foreground it is always true.
    // In the background it is false only when a token is stored and the register flag parses as
    // true. For example, with token "abc" and flag "true" it returns false; with the flag never
    // saved, the default "false" gives true.
    MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {
      @Override
      public boolean isNotifyMessageValid(Context context, int notifyId) {
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][init] > isNotifyMessageValid message id {} ",
            notifyId);
        if (MXKit.getInstance().isForeground()) {
          MXLog.log("mxpush_assist",
              "[HuaweiPushHelper][init] > isNotifyMessageValid app is on foreground and show custom notification");
          return true;
        }

        String token = MXAPI.getInstance(context).getValue(context,
            preferenceTokenKey);
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][init] > isNotifyMessageValid token {} ",
            token);
        
        MXSharePreferenceUtils mxSharePreferenceUtils = new MXSharePreferenceUtils(
            context);
        String isRegister = mxSharePreferenceUtils.getString(
            MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED, "false");
        // Boolean.parseBoolean accepts only "true", ignoring case; any other stored text counts as
        // not registered.
        boolean isHuaweiPushRegister = Boolean.parseBoolean(isRegister);
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][init] > isNotifyMessageValid huawei push register state {} ",
            isRegister);
        if (!TextUtils.isEmpty(token)) {
          if (isHuaweiPushRegister) {
            MXLog.log("mxpush_assist",
                "[HuaweiPushHelper][init] > isNotifyMessageValid disable custom notification");
            return false;
          }
        }
        return true;
      }
    });

    // Push is turned off while the app is visible and on when it goes to the background, both
    // through MXPushAssistKit for the Huawei ROM type.
    MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
      @Override
      public void onBecameForeground(Context context) {
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][init] > onBecameForeground");

        MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
        mxPushAssistKit.turnOffPush(context, MXPushBaseKit.RomType.HUAWEI);
      }

      @Override public void onBecameBackground(Context context) {
        MXLog.log("mxpush_assist",
            "[HuaweiPushHelper][init] > onBecameBackground");
        MXLog.log("mxpush", "[MXPushAssist] [onBecameBackground]");

        MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
        mxPushAssistKit.turnOnPush(context, MXPushBaseKit.RomType.HUAWEI);
      }
    });
  }

}
