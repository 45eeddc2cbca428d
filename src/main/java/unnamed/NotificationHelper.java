/*
 * Posts chat-message notifications and helps check and open the system's notification permission
 * screens. The two handle methods check for a signed-in user and the notification switches, work
 * out a daytime window, build the tap intent, and store it in static fields together with the
 * sound and vibration flags. They then call showNotification, which builds the notification and
 * posts it from a daemon Timer after 500 ms. That timer is cancelled on each new call, so a burst
 * of messages within 500 ms yields only the last one's notification.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.R;
import com.welbefen.client.receiver.MessageNotificationReceiver;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.ChatMessage;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息通知工具
 */

public class NotificationHelper {

    /**
     * Holds the pending post, if any. It is replaced on each showNotification call, so at most one
     * post is scheduled at a time.
     */
    private static Timer notificationTimer = null;

    private static final String ACTION_APP_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";

    /**
     * Creation time of the last handled message, or the current time when the message carries 0.
     */
    private static long lastNotifyTime;

    private static Intent notifyIntent;

    /**
     * Both handle methods write these flags just before showNotification. Sound is read while the
     * notification is built; vibration is read when the timer task runs.
     */
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;

    static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Also empties the message list that ChatNotificationSettings keeps, so messages from before
     * this call are no longer held there.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        ChatNotificationSettings.getInstance().clearMessages();
    }

    private static void showNotification(final Context context, String text, long when, final MXCurrentUser mxCurrentUser, final ChatMessage chatMessage, Intent intentForCustomEventNotification) {

        androidx.core.app.NotificationCompat.Builder mBuilder;
        // On Android O and later the builder is bound to a fixed channel id; older versions use
        // the channel-less constructor.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            mBuilder = new androidx.core.app.NotificationCompat.Builder(context, "mx_own_notification_channel_id_message");

        }else {
            mBuilder = new androidx.core.app.NotificationCompat.Builder(context);

        }
        mBuilder.setContentTitle(chatMessage.getName())
                .setContentText(text)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(text))
                .setShowWhen(true);
        PendingIntent loudLongIntent;
        // This branch must match the one in the handle methods. When the React window flag is set,
        // the intent targets a broadcast receiver, otherwise an activity, and the PendingIntent
        // kind has to fit that target. Using the chat ID as request code with FLAG_UPDATE_CURRENT
        // means a later message in the same chat reuses the PendingIntent and overwrites its
        // extras.
        if (MXKit.getInstance().isReactWindowShow()) {
            loudLongIntent = PendingIntent.getBroadcast(context, chatMessage.getChatID(), intentForCustomEventNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            loudLongIntent = PendingIntent.getActivity(context, chatMessage.getChatID(), intentForCustomEventNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        mBuilder.setContentIntent(loudLongIntent);

        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);

        // getIdentifier returns 0 when the drawable is missing, so the app icon is used in that
        // case and on every pre-Lollipop device.
        int notificationSmallIconId = context.getResources().getIdentifier("notification_small_icon", "drawable", context.getPackageName());
        if (notificationSmallIconId <= 0 || !useWhiteIcon) {
            // User didn't put notification icons in white, or device doesn't support it
            notificationSmallIconId = context.getApplicationInfo().icon;
        }
        mBuilder.setSmallIcon(notificationSmallIconId);

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        // After the LED colour come 500 ms on and 150 ms off.
        mBuilder.setLights(-16711936, 500, 150);

        final Notification notification = mBuilder.build();
        // The flags are OR-ed onto the built notification; FLAG_AUTO_CANCEL removes it once the
        // user taps it.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (soundEnabled)
            notification.sound = MXAPI.getInstance(context).getNotifySound(context);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Cancelling the previous timer drops a notification that has not been posted yet, so
        // within 500 ms only the newest one survives.
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }
        // A daemon timer thread does not keep the process from exiting.
        notificationTimer = new Timer(true);
        notificationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Using the chat ID as the notification id makes a new message replace the shown
                // notification of the same chat instead of adding another.
                mNotificationManager.notify(chatMessage.getChatID(), notification);
                // The pattern waits 300 ms, vibrates 300, waits 300 and vibrates 300; -1 means it
                // does not repeat.
                if (isVibrationEnabled()) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{300, 300, 300, 300}, -1);
                }
            }
        }, 500);
    }

    /**
     * A chat message arrived (or was revoked, which replaces the text of its notification without
     * counting it again). conversationExisted tells whether the chat was already on the list (the
     * chat controller's flag); the notification is the same either way, and whether one shows at
     * all is decided by the user's and the chat's notification settings.
     */
    public static void notifyMessage(Context context, ChatMessage chatMessage, boolean revoked, boolean conversationExisted) {
        // The revoked flag goes into the fromAutoOpenNotification slot, and that slot's skip of
        // addMessage is what keeps a revoked message out of the stored list.
        handleMessageNotification(context, chatMessage, revoked, false);
    }

    /**
     * fromAutoOpenNotification decides only whether the message is added to
     * ChatNotificationSettings before the notification text is read.
     */
    public static void handleMessageNotification(final Context context, ChatMessage chatMessage, boolean fromAutoOpenNotification, boolean fromInnerNotification) {
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        // Without a signed-in user there are no per-account settings to read, so nothing is shown.
        if (mxCurrentUser == null) {
            return;
        }
        boolean allowNotifyNewMessage = MXUIEngine.getInstance().getChatManager().isNotifyNewMessage(context);
        // Both the account's notify switch and the chat manager's new-message switch must be on.
        if (!AccountStore.isNotifyEnabled(context, mxCurrentUser.getLoginName()) || !allowNotifyNewMessage) {
            return;
        }
        if (!fromAutoOpenNotification) {
            // Adding the message before getNotificationText runs means the text is built with this
            // message already stored.
            ChatNotificationSettings.getInstance().addMessage(chatMessage);
        }
        String text = ChatNotificationSettings.getInstance().getNotificationText(context, chatMessage);

        MXLog.log("mxdebug", "[NotificationUtil][handleMessageNotification](notify) notification init");

        boolean inNotifyTime = false;
        int notifyTimePerferences = AccountStore.getNotifyTimeMode(context, mxCurrentUser.getLoginName());
        // Mode 0 means any time, mode 1 means a daytime window, and any other value counts as
        // outside. The window gates only sound and vibration below; the notification itself is
        // still shown.
        switch (notifyTimePerferences) {
            case 0:
                inNotifyTime = true;
                break;
            case 1:
                // Begin and end are today's 08:00:00 and 22:00:00, built from fresh calendars that
                // keep the current milliseconds, and both ends are exclusive. Example: 21:59 gives
                // true, while 22:30 and 07:45 give false.
                Calendar beginTime = Calendar.getInstance();
                beginTime.set(Calendar.HOUR_OF_DAY, 8);
                beginTime.set(Calendar.MINUTE, 0);
                beginTime.set(Calendar.SECOND, 0);
                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, 22);
                endTime.set(Calendar.MINUTE, 0);
                endTime.set(Calendar.SECOND, 0);
                Calendar nowTime = Calendar.getInstance();
                nowTime.setTime(new Date());
                inNotifyTime = nowTime.before(endTime) && nowTime.after(beginTime);
                break;
            default:
                inNotifyTime = false;
                break;
        }
        // The target must agree with the PendingIntent kind chosen in showNotification.
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ClientTabActivity to the top instead of
        // stacking another one.
        if (MXKit.getInstance().isReactWindowShow()) {
            notifyIntent = new Intent(context, MessageNotificationReceiver.class);
        } else {
            notifyIntent = new Intent(context, ClientTabActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // These extras carry the show-chat-list flag and the chat and message ids.
        notifyIntent.putExtra("show_chat_list", true);
        notifyIntent.putExtra("auto_chat_id", chatMessage.getChatID());
        notifyIntent.putExtra("auto_message_id", chatMessage.getId());
        // Only secret-chat messages carry this extra; other messages lack it entirely rather than
        // setting it to false.
        if (chatMessage.isSecretChat()) {
            notifyIntent.putExtra("notification_secret_message", true);
        }
        lastNotifyTime = chatMessage.getCreatedTime();
        // Each flag needs both the account preference and the time window to be true.
        soundEnabled = AccountStore.isNotifySoundEnabled(context, mxCurrentUser.getLoginName()) && inNotifyTime;
        vibrationEnabled = AccountStore.isNotifyVibrateEnabled(context, mxCurrentUser.getLoginName()) && inNotifyTime;
        if (lastNotifyTime == 0) {
            lastNotifyTime = System.currentTimeMillis();
        }
        showNotification(context, text, lastNotifyTime, mxCurrentUser, chatMessage, notifyIntent);
    }

    /**
     * Uses the same checks and time window as handleMessageNotification, but the caller supplies
     * the text, the message is not stored, and the intent carries autoOpenApp instead of chat and
     * message ids. The message's chat ID is still used as the PendingIntent and notification id,
     * so this notification replaces any shown for that chat.
     */
    public static void handleAutoOpenNotification(Context context, ChatMessage chatMessage, String text, String autoOpenApp) {
        MXCurrentUser mxCurrentUser = MXAPI.getInstance(context).currentUser();
        if (mxCurrentUser == null) {
            return;
        }
        boolean allowNotifyNewMessage = MXUIEngine.getInstance().getChatManager().isNotifyNewMessage(context);
        if (!AccountStore.isNotifyEnabled(context, mxCurrentUser.getLoginName()) || !allowNotifyNewMessage) {
            return;
        }

        boolean inNotifyTime = false;
        int notifyTimePerferences = AccountStore.getNotifyTimeMode(context, mxCurrentUser.getLoginName());
        switch (notifyTimePerferences) {
            case 0:
                inNotifyTime = true;
                break;
            case 1:
                Calendar beginTime = Calendar.getInstance();
                beginTime.set(Calendar.HOUR_OF_DAY, 8);
                beginTime.set(Calendar.MINUTE, 0);
                beginTime.set(Calendar.SECOND, 0);
                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, 22);
                endTime.set(Calendar.MINUTE, 0);
                endTime.set(Calendar.SECOND, 0);
                Calendar nowTime = Calendar.getInstance();
                nowTime.setTime(new Date());
                inNotifyTime = nowTime.before(endTime) && nowTime.after(beginTime);
                break;
            default:
                inNotifyTime = false;
                break;
        }

        if (MXKit.getInstance().isReactWindowShow()) {
            notifyIntent = new Intent(context, MessageNotificationReceiver.class);
        } else {
            notifyIntent = new Intent(context, ClientTabActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        notifyIntent.putExtra("show_chat_list", true);
        notifyIntent.putExtra("auto_open_app", autoOpenApp);

        lastNotifyTime = chatMessage.getCreatedTime();
        soundEnabled = AccountStore.isNotifySoundEnabled(context, mxCurrentUser.getLoginName()) && inNotifyTime;
        vibrationEnabled = AccountStore.isNotifyVibrateEnabled(context, mxCurrentUser.getLoginName()) && inNotifyTime;
        if (lastNotifyTime == 0) {
            lastNotifyTime = System.currentTimeMillis();
        }
        showNotification(context, text, lastNotifyTime, mxCurrentUser, chatMessage, notifyIntent);
    }


    /**
     * 判断App是否通知权限
     *
     * @param context 上下文
     */
    public static boolean areNotificationsEnabled(Context context) {
        // From Android N the compat call answers directly. Before that, the AppOpsManager method
        // checkOpNoThrow and the constant OP_POST_NOTIFICATION are reached by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            try {
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                        Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // Reading a static field ignores the object argument.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Any mode other than MODE_ALLOWED counts as disabled.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg)
                        == AppOpsManager.MODE_ALLOWED);

            } catch (Exception e) {
                // Any reflection failure falls through to return true, so the check reports
                // notifications as enabled whenever it cannot tell.
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 去系统设置通知界面
     * @param context
     */
    public static void openNotificationSettings(Context context) {
        // Two vendor security apps are tried first by their launch intents. The first one
        // installed is opened, and the standard settings screens are skipped.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
        if (intent != null) {
            context.startActivity(intent);
            return;
        }
        Intent oppoIntent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
        if (oppoIntent != null) {
            context.startActivity(oppoIntent);
            return;
        }
        Intent settingsIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later there is a direct per-app notification settings screen, keyed by
            // EXTRA_APP_PACKAGE.
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsIntent.setAction(ACTION_APP_DETAILS_SETTINGS);
            // This second setAction replaces the first, so the intent opens the notification
            // settings action with the app_package and app_uid extras.
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            settingsIntent.putExtra("app_package", context.getPackageName());
            settingsIntent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // On the oldest versions the app details screen is opened, with the app named by a
            // package: URI.
            settingsIntent.setAction(ACTION_APP_DETAILS_SETTINGS);
            settingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(settingsIntent);
    }

}
