/*
 * Opens the local mail database of every account on the calling thread, which brings each one to
 * the current schema before mail is shown. An account that fails is logged and skipped, so the
 * others are still upgraded.
 */
package com.welbefen.kit.mail.k9.activity;

import android.content.Context;
import android.content.Intent;

import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * Brings the accounts' mail databases to the current schema before mail is shown.
 */
public final class UpgradeDatabases {

    private UpgradeDatabases() {
    }

    /**
     * Opens (and so upgrades) every account's database. Upgrades are quick, so they run here and
     * the caller goes on with its intent: the result is whether another screen took it over.
     */
    public static boolean upgradeIfNeeded(Context context, Intent startIntent) {
        for (Account account : AccountManager.getInstance(context).getAccounts()) {
            try {
                account.getLocalStore().getDatabase().open();
            } catch (MessagingException e) {
                MXLog.log("mxmail", "[UpgradeDatabases] {} failed {} ", account.getUuid(), e);
            }
        }
        // Always false: the upgrade has already finished on this thread, so the caller keeps its
        // own intent and runs it.
        return false;
    }
}
