/*
 * Hooks the Xiaomi push SDK into the kit on MIUI devices only; on any other ROM init returns
 * without doing anything. In the app's main process it reads the app id and key from the string
 * resources xiaomi_push_appid and xiaomi_push_appkey and passes them to h.K. In whichever MIUI
 * process init runs, it registers a check that decides whether the kit shows its own notification,
 * routes SDK logs to MXLog, and registers a listener that turns Xiaomi push on through
 * MXPushAssistKit on going to background and off on returning. The push id the check reads under
 * MI_PUSH_ID_KEY is written by XiaomiPushReceiver.
 */
package com.welbefen.kit.push.assist.xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.permission.rom.RomUtils;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.utils.logutils.MXLog;
import com.xiaomi.mipush.sdk.e;
import com.xiaomi.mipush.sdk.h;

import java.util.List;

import unnamed.PushLoggerInterface;

public class XiaomiPushHelper {
    public final static String PUSH_TAG = "XiaomiPush";
    public static final String MI_PUSH_ID_KEY = "mi_push_id";
    /**
     * Stays empty when the matching string resource is absent, and h.K then receives the empty
     * string.
     */
    private String appId = "";
    private String appKey = "";
    private final Context context;

    public XiaomiPushHelper(Context context) {
        this.context = context;
    }

    /**
     * True only when some running process entry matches both this pid and the package name, so a
     * secondary process, whose name differs from the package name, gets false.
     */
    private boolean isMainProcess() {
        List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public void applyLoggerSettings() {
        // Not called by init; it only forwards the context to e.a.
        e.a(context);
    }

    /**
     * 初始化MIPUSH
     */
    public void init() {

        if (!RomUtils.checkIsMiuiRom()) {
            return;
        }
        MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] current device is xiaomi");
        // Set before the process check, so it applies in every process of a MIUI device.
        MXKit.getInstance().setPushDependentMode(true);
        if (isMainProcess()) {
            // getIdentifier returns 0 when no resource of that name exists, and the > 0 check
            // avoids calling getString with that id.
            int ai = context.getResources().getIdentifier("xiaomi_push_appid", "string", context.getPackageName());
            if (ai > 0) {
                appId = context.getResources().getString(ai);
                String appIdText = "appid:" + appId;
            }
            int ak = context.getResources().getIdentifier("xiaomi_push_appkey", "string", context.getPackageName());
            if (ak > 0) {
                appKey = context.getResources().getString(ak);
                String appKeyText = "appkey:" + appKey;
            }
            // Runs only in the main process and after both lookups, so it gets the resolved id and
            // key or the empty defaults.
            h.K(context.getApplicationContext(), appId, appKey);
        }

        // Returning true lets the kit show its own notification and false suppresses it. Example:
        // in background with a stored token and the flag "true" the result is false; with an empty
        // token or the flag "false" it is true.
        MXUIEngine.getInstance().getChatManager().addNotifyMessageArriveListener(new ChatManager.OnNotifyMessageArriveListener() {
            @Override
            public boolean isNotifyMessageValid(Context context, int messageId) {

                MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > isNotifyMessageValid message id {} ", messageId);

                if (MXKit.getInstance().isForeground()) {
                    MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > isNotifyMessageValid app is on foreground and show custom notification");
                    return true;
                }

                String token = MXAPI.getInstance(context).getValue(context, MI_PUSH_ID_KEY);
                MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > isNotifyMessageValid token {} ", token);
                MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(context);
                // A missing flag defaults to "false", and Boolean.parseBoolean treats anything but
                // "true" (ignoring case) as not registered.
                String xiaoMiPushState = sharePreferenceUtils.getString(MXSharePreferenceEngine.MX_SHARED_PREFRENCE_XIAOMI_PUSH_REGISTED, "false");
                boolean isRegistered = Boolean.parseBoolean(xiaoMiPushState);
                MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > isNotifyMessageValid xiaomi push register state {} ", xiaoMiPushState);
                if (!TextUtils.isEmpty(token) && isRegistered) {
                    MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > isNotifyMessageValid disable custom notification");
                    return false;
                }
                return true;
            }
        });
        initLogger();
        // A new MXPushAssistKit is created on each transition; going to background turns Xiaomi
        // push on, and coming to foreground calls h.r and then turns it off.
        MXKit.getInstance().addBackgroundListener(new MXKit.MXForegroundListener() {
            @Override
            public void onBecameBackground(Context context) {
                MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > onBecameBackground");
                MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                mxPushAssistKit.turnOnPush(context, MXPushBaseKit.RomType.XIAOMI);
            }

            @Override
            public void onBecameForeground(Context context) {
                MXLog.log("mxpush_assist", "[XiaomiPushHelper][init] > onBecameForeground");
                h.r(context);
                MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                mxPushAssistKit.turnOffPush(context, MXPushBaseKit.RomType.XIAOMI);
            }
        });
    }

    /**
     * 初始化日志输出
     */
    public void initLogger() {
        // Both log overloads forward only the text to MXLog.d under a fixed tag; the Throwable is
        // not passed on and setTag does nothing.
        PushLoggerInterface logger = new PushLoggerInterface() {
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content) {
                MXLog.d(PUSH_TAG + ".XiaomiPushHelper:initXiaomiLog", content);
            }

            @Override
            public void log(String content, Throwable t) {
                MXLog.d(PUSH_TAG + ".XiaomiPushHelper:initXiaomiLog", content);
            }
        };
        e.d(context, logger);
    }
}
