/*
 * Builds the ongoing, app-titled notification, and on Android O and later creates the channel on
 * first use, since every notification there needs a channel.
 */
package com.welbefen.kit.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Quiet notifications that keep the kit's background services in the foreground, each in its own
 * low-importance channel.
 */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    public static Notification createNotification(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel with this id that already exists is left as it is, so a different name
            // passed later does not rename it.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
        }
        int icon = context.getApplicationInfo().icon;
        // An app with no icon gets the system sync icon, because a notification needs a small
        // icon; minimum priority does the channel's job before O.
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
    }
}
