/*
 * Runs background inbox checks driven by a single alarm. reschedule sets one wake-up at the
 * earliest next check of any enabled account with a positive frequency in minutes, using
 * last-check times stored per account UUID in private preferences. When the alarm starts the
 * service, onStartCommand marks the due accounts as checked now and hands them to the messaging
 * controller. On success or error it then reschedules and stops that start.
 */
package com.welbefen.kit.mail.k9.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.controller.MessagingController;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the accounts' inboxes in the background, each as often as its check frequency says: an
 * alarm wakes this service at the next due check.
 */
public class MailService extends Service {

    private static final String ACTION_CHECK = "com.welbefen.kit.mail.action.CHECK_MAIL";
    private static final String PREFS_NAME = "mx_mail_service";
    private static final String KEY_LAST_CHECK = "lastCheck.";

    /**
     * Sets the alarm for the next check due after {@code fromTime} (now when null), or removes it
     * when no account is checked automatically.
     */
    public static void reschedule(Context context, Long fromTime) {
        long base = fromTime != null ? fromTime : System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (Account account : AccountManager.getInstance(context).getAccounts()) {
            if (account.isEnabled() && account.getCheckFrequency() > 0) {
                // An account never checked defaults to base, so its first check comes a full
                // frequency after base.
                long last = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getLong(KEY_LAST_CHECK + account.getUuid(), base);
                // A last check at 10:00 with a 15-minute frequency is due at 10:15. If base is
                // already 10:20, the max moves it to 10:20, so the alarm is never set in the past.
                next = Math.min(next, Math.max(base, last + account.getCheckFrequency() * 60_000L));
            }
        }
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = pendingCheck(context);
        if (next == Long.MAX_VALUE) {
            alarms.cancel(pi);
        } else {
            // A one-shot alarm rather than a repeating one, so each run must call reschedule for
            // the next; done does that.
            alarms.set(AlarmManager.RTC_WAKEUP, next, pi);
        }
    }

    /** Stops the background checks. */
    public static void cancel(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingCheck(context));
    }

    private static PendingIntent pendingCheck(Context context) {
        Intent intent = new Intent(context, MailService.class).setAction(ACTION_CHECK);
        // The fixed request code 0 and action make reschedule and cancel address the same pending
        // intent, so each new alarm replaces the earlier one.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long now = System.currentTimeMillis();
        List<Account> due = new ArrayList<>();
        for (Account account : AccountManager.getInstance(this).getAccounts()) {
            // The default here is 0, unlike in reschedule, so an account never checked is due at
            // once.
            long last = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getLong(KEY_LAST_CHECK + account.getUuid(), 0);
            if (account.isEnabled() && account.getCheckFrequency() > 0 && now >= last + account.getCheckFrequency() * 60_000L) {
                due.add(account);
                // The check time is stored before the check runs, so a failed check still waits a
                // full interval before the next try.
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putLong(KEY_LAST_CHECK + account.getUuid(), now).apply();
            }
        }
        MessagingController.getInstance(this).checkMail(due, null, new MXCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                done(startId);
            }

            @Override
            public void mxError(Object error) {
                done(startId);
            }
        });
        // Not sticky, so the system does not recreate the service after its process is killed.
        return START_NOT_STICKY;
    }

    private void done(int startId) {
        reschedule(this, null);
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
