/*
 * Sets up vendor push services and keeps the server's device registration in step with them. init
 * runs only in the main process. It queues a pipe event whose runnable starts the Huawei, Xiaomi,
 * Vivo and Oppo helpers, and it installs a listener that registers the device when the ROM
 * supports third-party push. Registration sends the token, app id and type code as POST,
 * unregistration sends DELETE, and each outcome is saved as a "true"/"false" string under a
 * per-ROM preference key. Only Huawei and Xiaomi have token, app id and key lookups. turnOnPush
 * and turnOffPush use HMS for Huawei and call h.w or h.u for Xiaomi.
 */
package com.welbefen.kit.push.assist;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessaging;
import com.welbefen.kit.MXComponent;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXBasePipeEvent;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.push.assist.huawei.HuaweiPushHelper;
import com.welbefen.kit.push.assist.vivo.VivoPushHelper;
import com.welbefen.kit.push.assist.xiaomi.XiaomiPushHelper;
import com.welbefen.kit.utils.logutils.MXLog;
import com.xiaomi.mipush.sdk.h;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.OnCompleteListener;
import unnamed.OppoPushHelper;
import unnamed.Task;

public class MXPushAssistKit extends MXPushBaseKit implements MXComponent {

  public static final String TAG = "MXPushAssistKit";

  @Override public void init(final Context context) {

    // Each process of the app can call init, and this check keeps helper setup and listener
    // registration to the process named after the package.
    if (!isMainProcess(context)) {
      MXLog.log("mxdebug", "[MXPushAssistKit][init] current process is not main, so won't init");
      return;
    }

    // The helpers are not started here. The runnable is wrapped in an MXHardCodePipeEvent and
    // queued on MXNetPipeWork, which decides when it runs.
    Runnable runnable = new Runnable() {
      @Override public void run() {
        new HuaweiPushHelper().init();
        new XiaomiPushHelper(context).init();
        new VivoPushHelper(context).init();
        new OppoPushHelper(context).register();
      }
    };

    // The listener is installed at once, independent of the queued event. When called, it does
    // nothing unless checkSupportThirdPushRom is true, and then registers with the type from
    // getTypeByRom.
    MXKit.getInstance().setRegisterThirdPushListener(new MXKit.MXRegisterThirdPushListener() {
      @Override public void registerCurrentDevice(Context context) {
        if (!MXAPI.getInstance(context).checkSupportThirdPushRom()) {
          return;
        }

        registerDeviceToServer(context, getTypeByRom(context));
      }
    });

    MXBasePipeEvent pipeEvent = new MXHardCodePipeEvent(runnable);
    pipeEvent.setEventKey("[MXPushAssistKit][init]Third Push Init Event");

    MXNetPipeWork.getInstance().addEvent(pipeEvent);
  }

  private boolean isMainProcess(Context context) {
    String packageName = context.getApplicationContext().getPackageName();
    String processName = getCurrentProcessName(context);
    // If no running process matches this pid, the name stays "" and the process is treated as
    // non-main.
    return packageName.equals(processName);
  }

  private String getCurrentProcessName(Context context) {
    String currentProcessName = "";
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    // The loop does not break, so the last entry with a matching pid wins.
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
      if (appProcess.pid == pid) {
        currentProcessName = appProcess.processName;
      }
    }
    return currentProcessName;
  }

  @Override
  public void turnOnPush(Context context, RomType type) {
    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush]");
    if (type == RomType.HUAWEI) {
      //华为推送打开通知栏通知
      HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override public void onComplete(Task<Void> task) {
          // The HMS result arrives asynchronously and is only logged; nothing is retried or
          // stored.
          if (task.isSuccessful()) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush Complete");
          } else {
            Log.e(TAG, "turnOnPush failed: ret=" + task.getException().getMessage());
            MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOnPush] turnOnPush failed");
          }
        }
      });
    } else if (type == RomType.XIAOMI) {
      //小米取消禁止打开通知
      h.w(context);
    }
  }

  @Override
  public void turnOffPush(Context context, RomType type) {
    MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush]");
    if (type == RomType.HUAWEI) {
      //华为推送关闭通知栏通知
      HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override public void onComplete(Task<Void> task) {
          if (task.isSuccessful()) {
            MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush Complete");
          } else {
            Log.e(TAG, "turnOffPush failed: ret=" + task.getException().getMessage());
            MXLog.log("mxpush_assist", "[MXPushAssistKit][turnOffPush] turnOffPush failed");
          }
        }
      });

      //关闭小米通知栏通知
    } else if (type == RomType.XIAOMI) {
      h.u(context);
    }
  }

  @Override
  public void registerDeviceToServer(final Context context, final RomType type) {
    MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer][POST] start register device");
    // Without a logged-in user, the method returns before any request and leaves the stored
    // registration state unchanged.
    if (MXAPI.getInstance(context).currentUser() == null) {
      MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] current user is empty!");
      return;
    }

    // A missing token or app id for Huawei or Xiaomi stops registration here, also without
    // updating the stored state.
    if (!verifyRequestParameters(context, type)) {
      MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] verifyRequestParameters failed and return!");
      return;
    }

    List<NameValuePair> params = new ArrayList<>();
    TreeMap<String, String> headers = new TreeMap<>();
    ArrayList<String> fileUrls = new ArrayList<>();

    // For Huawei this sends the stored token, the meta-data app id and android_type "2". For other
    // ROM types the token and app id are null and the type is "0".
    params.add(new BasicNameValuePair("device_token", getSavedToken(context, type)));
    params.add(new BasicNameValuePair("push_app_id", getAppId(context, type)));
    params.add(new BasicNameValuePair("android_type", String.valueOf(getAndroidType(type))));

    MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
    requestInfo.setMethod("POST");
    requestInfo.setRequestUrl("/api/v1/push/registry");
    requestInfo.setParams(params);
    requestInfo.setHeaders(headers);
    requestInfo.setFileUrls(fileUrls);
    requestInfo.setSilent(true);

    MXAPI.getInstance(context).invokeRequest(requestInfo, new MXRequestCallBack(context) {
      @Override public void onFailure(MXError error) {
        String message = "registDevice onFailure error is " + error.getMessage();
        MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] onFailure result is {} ", error.getMessage());
        // Failure records "false" under the key for the type that was passed in, and success
        // records "true".
        refreshRegisterState(context, type, false);
      }

      @Override public void onSuccess(String result) {
        String message = "registDevice onSuccess result is " + result;
        MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] onSuccess result is {} ", result);
        refreshRegisterState(context, type, true);
      }
    });
  }

  @Override
  public void unregisterDeviceToServer(Context context) {
    MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice][DELETE] start unRegister device");
    if (MXAPI.getInstance(context).currentUser() == null) {
      MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] current user is empty!");
      return;
    }

    List<NameValuePair> params = new ArrayList<>();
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
      @Override public void onFailure(MXError error) {
        String message = "unRegistDevice onFailure error is " + error.getMessage();
        MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] error code: {} and error msg: {}", error.getErrorCode(), error.getMessage());
        // This request takes no ROM type, so the type is recomputed from the callback's context. A
        // failed DELETE leaves the state "true", and a successful one stores "false".
        refreshRegisterState(this.context, getTypeByRom(this.context), true);
      }

      @Override public void onSuccess(String result) {
        String message = "unRegistDevice onSuccess result is " + result;
        MXLog.log("mxpush_assist", "[MXPushAssistKit][unRegistDevice] onSuccess result is {} ", result);
        refreshRegisterState(this.context, getTypeByRom(this.context), false);
      }
    });
  }

  @Override public void clear(Context context) {
    // Clearing only unregisters on the server; stored tokens are left as they are.
    unregisterDeviceToServer(context);
  }

  private boolean verifyRequestParameters(Context context, RomType type) {
    String token = getSavedToken(context, type);
    // Huawei needs both app id and token, Xiaomi only a token, and every other type passes without
    // checks.
    if (type == RomType.HUAWEI) {
      String appId = getAppId(context, type);
      MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> huawei appId {} and token {} ", appId, token);
      if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(token)) {
        return false;
      }
    } else if (type == RomType.XIAOMI) {
      MXLog.log("mxpush_assist", "[MXPushAssistKit][registerDeviceToServer] >> xiaomi token {} ", token);
      if (TextUtils.isEmpty(token)) {
        return false;
      }
    } else {//other typerom
      return true;
    }
    return true;
  }

  /**
   * Server type codes: Xiaomi 1, Huawei 2, anything else 0.
   */
  private int getAndroidType(RomType type) {
    if (type == RomType.XIAOMI) {
      return 1;
    } else if (type == RomType.HUAWEI) {
      return 2;
    } else {
      return 0;
    }
  }

  private String getAppId(Context context, RomType type) {
    String appId = null;
    if (type == RomType.HUAWEI) {
      try {
        // The Huawei id is read as an int meta-data value. If the key is absent, Bundle.getInt
        // returns 0, so appId becomes "0" and passes the emptiness check in
        // verifyRequestParameters.
        appId = String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("com.huawei.hms.client.appid"));
        MXLog.log("mxpush_assist", "[HuaweiPushHelper][getAppId] appId {} ", appId);
      } catch (PackageManager.NameNotFoundException e) {
        MXLog.log("mxpush_assist", "[HuaweiPushHelper][getAppId] error {} ", e);
      }
    } else if (type == RomType.XIAOMI) {
      // getIdentifier returns 0 when no string resource "xiaomi_push_appid" exists, and then appId
      // stays null.
      int test = context.getResources().getIdentifier("xiaomi_push_appid", "string", context.getPackageName());
      if (test > 0) {
        appId = context.getResources().getString(test);
        MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] app id {} ", appId);
        String prefixedAppId = "appid:" + appId;
      }
    }
    return appId;
  }

  private String getSavedToken(Context context, RomType type) {
    String token = null;
    if (type == RomType.HUAWEI) {
      // The Huawei and Xiaomi tokens are read from different stored keys. Other types get null.
      token = MXAPI.getInstance(context).getValue(context, "MX_PUSH_ASSISTENT_PREFERENCE_TOKEN");
    } else if (type == RomType.XIAOMI) {
      token = MXAPI.getInstance(context).getValue(context, "mi_push_id");
    }
    return token;
  }

  private void refreshRegisterState(Context context, RomType type, boolean isRegistered) {
    MXSharePreferenceUtils utils = new MXSharePreferenceUtils(context);
    // The boolean is stored as the string "true" or "false". The key comes from
    // getSavedRegisterKey, which returns null for types other than Huawei and Xiaomi.
    utils.saveString(getSavedRegisterKey(type), String.valueOf(isRegistered));
  }

  private String getSavedRegisterKey(RomType type) {
    if (type == RomType.HUAWEI) {
      return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_HUAWEI_PUSH_REGISTED;
    } else if (type == RomType.XIAOMI) {
      return MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED;
    } else {
      return null;
    }
  }

}
