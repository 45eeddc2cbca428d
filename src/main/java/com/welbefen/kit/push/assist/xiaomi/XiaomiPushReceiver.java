/*
 * Receives callbacks from the Xiaomi push SDK through its PushMessageReceiver base class. A
 * successful register result in onCommandResult is the one path with effects outside this object:
 * it stores the registration id through MXAPI under XiaomiPushHelper.MI_PUSH_ID_KEY, which
 * XiaomiPushHelper's notification check reads, and asks MXPushAssistKit to register the device
 * with the server. A notification click stores the message extras in shared preferences and opens
 * the app's launch activity unless isReactWindowShow reports true. The other callbacks record the
 * latest topic, alias, user account, accept times and content in instance fields.
 */
package com.welbefen.kit.push.assist.xiaomi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXPushBaseKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.push.assist.MXPushAssistKit;
import com.welbefen.kit.utils.logutils.MXLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class XiaomiPushReceiver extends PushMessageReceiver {

    public static final String TAG = "MXTabActivity";

    /**
     * Holds the id from the last successful register command; null until one arrives.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    /**
     * True when the package manager finds the package; a NameNotFoundException is printed and
     * yields false. It is only called with this app's own package name.
     */
    private boolean checkPackInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCommandResult(final Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = null;
        String cmdArg2 = null;

        MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onCommandResult] reason {}", message.getReason());

        final String packageName = context.getPackageName();

        MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onCommandResult] packageName {}", packageName);


        // cmdArg1 and cmdArg2 are the first two arguments, each null when the list is null or too
        // short; for example, accept-time with one argument sets mStartTime and leaves mEndTime
        // null.
        if (arguments != null && arguments.size() > 0) {
            cmdArg1 = arguments.get(0);
        }
        if (arguments != null && arguments.size() > 1) {
            cmdArg2 = arguments.get(1);
        }
        if ("register".equals(command)) {

            // Logs the id held before this result is applied, which is null on the first
            // registration.
            MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onCommandResult] mRegId {}", mRegId);

            // Only a result code of 0 counts as success, here and in every branch below; on
            // failure nothing is stored and the server is not contacted.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Stored before the server registration call. This value is the token
                // XiaomiPushHelper's check reads when it decides whether to suppress the kit's own
                // notification.
                MXAPI.getInstance(context).saveKeyValue(context, XiaomiPushHelper.MI_PUSH_ID_KEY, mRegId);
                MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onCommandResult] register device to server with id {} ", mRegId);
                MXPushAssistKit mxPushAssistKit = new MXPushAssistKit();
                mxPushAssistKit.registerDeviceToServer(context, MXPushBaseKit.RomType.XIAOMI);
                MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onCommandResult] save token to local");
            }
        }
        else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        }
        else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        }
        else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        }
        else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        }
        else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MXLog.d(TAG, "onNotificationMessageArrived");
        mMessage = message.getContent();
        // Only the first non-empty field in the order topic, alias, user account is recorded; for
        // example, an empty topic with alias "a" updates only mAlias.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        }
        else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {

        // While isReactWindowShow reports true the click is dropped entirely, so no fields,
        // preferences or activity launch are touched.
        if (MXKit.getInstance().isReactWindowShow()) {
            MXLog.log("mxdebug", "[onNotificationMessageClicked] meeting is active, ignore notification click event!!!");
            return;
        }

        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        }
        else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }

        Map<String, String> extra = message.getExtra();

        // Each extra becomes its own one-key object, so {a=1, b=2} becomes [{"a":"1"},{"b":"2"}]
        // in the map's key iteration order.
        JSONArray customKeys = new JSONArray();

        Set<String> keys = extra.keySet();
        for (String key : keys) {
            String value = extra.get(key);
            JSONObject object = new JSONObject();
            object.put(key, value);
            customKeys.add(object);
        }
        MXSharePreferenceUtils sharePreferenceUtils = new MXSharePreferenceUtils(context);
        // Overwrites the extras of any earlier click under the same key, and is written before the
        // app is launched.
        sharePreferenceUtils.saveString("CUSTOM_NOTIFICATION_MSG_KEY", customKeys.toJSONString());
        PackageManager packageManager = context.getPackageManager();
        // Starts the app's launcher activity; if the package is not found, a short toast saying
        // the package is not installed is shown instead.
        if (checkPackInfo(context, context.getPackageName())) {
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(intent);
        } else {
            Toast toast = Toast.makeText(context, null, Toast.LENGTH_SHORT);
            toast.setText("没有安装" + context.getPackageName());
            toast.show();
        }

    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MXLog.d(TAG, "onReceivePassThroughMessage");
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        }
        else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = null;
        String cmdArg2 = null;

        MXLog.log("mxpush_assist", "[XiaomiPushReceiver][onReceiveRegisterResult] reason {}", message.getReason());

        if (arguments != null && arguments.size() > 0) {
            cmdArg1 = arguments.get(0);
        }
        if (arguments != null && arguments.size() > 1) {
            cmdArg2 = arguments.get(1);
        }
        // Only updates mRegId; storing the id and registering with the server happen only in
        // onCommandResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;

            }
        }
    }
}
