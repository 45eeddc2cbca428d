/*
 * Writes the total unread count of all accounts, as the messaging controller counts it, into every
 * placed instance of this widget. The system's periodic onUpdate and the app's own refreshes both
 * go through update.
 */
package com.welbefen.kit.mail.k9.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.welbefen.kit.R;
import com.welbefen.kit.mail.k9.controller.MessagingController;

/**
 * The home-screen widget that shows how many inbox messages are unread.
 */
public class UnreadWidgetProvider extends AppWidgetProvider {

    /**
     * Shows the current unread count on every placed widget.
     */
    public static void update(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, UnreadWidgetProvider.class));
        // With no widget placed, it returns before asking the controller for any counts.
        if (ids == null || ids.length == 0) {
            return;
        }
        MessagingController controller = MessagingController.getInstance(context);
        int unread = controller.unreadCount(controller.accounts());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mx_mail_unread_widget);
        views.setTextViewText(R.id.mx_mail_unread_widget_count, String.valueOf(unread));
        // One RemoteViews is applied to every id, so all placed widgets show the same number.
        manager.updateAppWidget(ids, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }
}
