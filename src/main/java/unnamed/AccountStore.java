/*
 * Keeps per-device login data and settings in one private SharedPreferences file, opened through
 * the application context on every call so that any Context reaches the same file. Per-account
 * values use keys made of a prefix plus the account or login name, so each account's flags,
 * do-not-disturb state and notification switches sit side by side in the one file. Writes go
 * through apply(), which returns before the data reaches disk, but later reads through the same
 * preferences already see the new values. saveAccount and saveLoginName both add to a shared set
 * of known accounts, and the last login name decides which account clearUserAccount forgets.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The client's own per-device memory of accounts and settings (a private preferences file): the
 * accounts that logged in here and the last one, which of them may log in with their password
 * alone, community accounts, the do-not-disturb choice, notification switches and whether a newer
 * client build is waiting.
 */
public class AccountStore {

    private static final String NAME = "client_account_store";
    private static final String ACCOUNTS = "accounts";
    private static final String LAST_LOGIN_NAME = "last_login_name";
    private static final String DEFAULT_ACCOUNT = "default_account";
    private static final String STORE_VERSION = "store_version";
    private static final String NEW_VERSION = "has_new_version";

    /**
     * The application context is used so that the file opened doesn't depend on which activity or
     * service passes the Context.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until reset is called for the installed version: on a first start and after an update.
     */
    public static boolean needsReset(Context context) {
        // The -1 default stands for "never reset", so it differs from any real version code on a
        // first start; after an update the stored code is the older one and differs too.
        return prefs(context).getInt(STORE_VERSION, -1) != AppConfigUtils.getVersionCode(context);
    }

    public static void reset(Context context) {
        // Stores the running version code, so needsReset stays false until the installed version
        // changes.
        prefs(context).edit().putInt(STORE_VERSION, AppConfigUtils.getVersionCode(context)).apply();
    }

    /**
     * The account typed on the employee-number screen; community accounts log in by phone.
     */
    public static void saveDefaultAccount(Context context, String account, boolean community) {
        // Writes the community and employee flags as opposites for the same account, so saving an
        // account again with the other choice flips both; an account never saved here reads false
        // from both getters below.
        prefs(context).edit().putString(DEFAULT_ACCOUNT, account).putBoolean("community_" + account, community)
                .putBoolean("employee_" + account, !community).apply();
    }

    public static boolean isCommunityAccount(Context context, String account) {
        return prefs(context).getBoolean("community_" + account, false);
    }

    public static boolean isEmployeeNumberLogin(Context context, String account) {
        return prefs(context).getBoolean("employee_" + account, false);
    }

    public static boolean containsAccount(Context context, String account) {
        // An empty set stands in when nothing has been saved yet, so an unknown account gives
        // false.
        return prefs(context).getStringSet(ACCOUNTS, new HashSet<String>()).contains(account);
    }

    private static void addAccount(SharedPreferences.Editor editor, Context context, String account) {
        // The set from getStringSet is copied before adding, because SharedPreferences forbids
        // changing the instance it returns; adding a name already present leaves the set as it
        // was. The change only lands when the caller applies its editor.
        Set<String> accounts = new HashSet<>(prefs(context).getStringSet(ACCOUNTS, new HashSet<String>()));
        accounts.add(account);
        editor.putStringSet(ACCOUNTS, accounts);
    }

    /**
     * Remembers an account that logged in here; with rememberPassword it may next time log in
     * with its password alone, without the server's account check and SMS code.
     */
    public static void saveAccount(Context context, String account, boolean rememberPassword) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // The account set and the password flag go into one editor, so both land with the single
        // apply below.
        addAccount(editor, context, account);
        if (rememberPassword) {
            // Stores the text "true", not a password; getStoredPassword gives non-null for this
            // account only after this branch.
            editor.putString("password_" + account, String.valueOf(true));
        } else {
            editor.remove("password_" + account);
        }
        editor.apply();
    }

    /**
     * Empty unless the account may log in with its password alone.
     */
    public static String getStoredPassword(Context context, String account) {
        // Gives null when the account was last saved without rememberPassword or was cleared by
        // clearUserAccount.
        return prefs(context).getString("password_" + account, null);
    }

    public static void saveLoginName(Context context, String loginName) {
        SharedPreferences.Editor editor = prefs(context).edit();
        addAccount(editor, context, loginName);
        // Also adds the name to the account set, so containsAccount is true for it afterwards,
        // which saveLastLoginName does not do.
        editor.putString(LAST_LOGIN_NAME, loginName).apply();
    }

    /**
     * The phone number an account registered with, which is its login name from then on.
     */
    public static void saveLoginAccount(Context context, String phoneNumber) {
        saveLoginName(context, phoneNumber);
    }

    public static void saveLastLoginName(Context context, String loginName) {
        // Only moves the last-login pointer; the account set is left as it is.
        prefs(context).edit().putString(LAST_LOGIN_NAME, loginName).apply();
    }

    public static String getLastLoginName(Context context) {
        return prefs(context).getString(LAST_LOGIN_NAME, null);
    }

    /**
     * Forgets the last account, so the next start asks for an account again.
     */
    public static void clearUserAccount(Context context) {
        String last = getLastLoginName(context);
        // The last name is read before the edit because this same edit removes it; the account set
        // and the per-account flags are kept.
        prefs(context).edit().remove(LAST_LOGIN_NAME).remove(DEFAULT_ACCOUNT).remove("password_" + last).apply();
    }

    /**
     * Everything this store keeps, for a remote wipe.
     */
    public static void clearAllData(Context context) {
        // clear() drops every key, including the stored version code, so needsReset is true again
        // afterwards.
        prefs(context).edit().clear().apply();
    }

    public static void setHasNewVersion(Context context) {
        prefs(context).edit().putBoolean(NEW_VERSION, true).apply();
    }

    public static void clearNewVersion(Context context) {
        prefs(context).edit().putBoolean(NEW_VERSION, false).apply();
    }

    public static boolean hasUpgradeInfo(Context context) {
        return prefs(context).getBoolean(NEW_VERSION, false);
    }

    /**
     * The settings entry is marked while the account has a do-not-disturb choice not yet sent to
     * the server.
     */
    public static boolean shouldShowSettingFlag(Context context, String loginName) {
        return isDisturbSyncPending(context, loginName);
    }

    /**
     * 0 none, 1 at night, 2 all day.
     */
    public static int getDisturbState(Context context, String loginName) {
        // An account with nothing stored reads 0.
        return prefs(context).getInt("disturb_" + loginName, 0);
    }

    public static void setDisturbState(Context context, String loginName, int state) {
        prefs(context).edit().putInt("disturb_" + loginName, state).apply();
    }

    public static boolean isDisturbSyncPending(Context context, String loginName) {
        return prefs(context).getBoolean("disturb_pending_" + loginName, false);
    }

    public static void setDisturbSynced(Context context, String loginName, boolean pending) {
        // The argument is stored as the pending flag exactly as given: true marks the choice as
        // still to be sent, false clears the mark.
        prefs(context).edit().putBoolean("disturb_pending_" + loginName, pending).apply();
    }

    public static boolean isNotifyEnabled(Context context, String loginName) {
        // All three notification switches default to on for an account with nothing stored.
        return prefs(context).getBoolean("notify_" + loginName, true);
    }

    public static boolean isNotifySoundEnabled(Context context, String loginName) {
        return prefs(context).getBoolean("notify_sound_" + loginName, true);
    }

    public static boolean isNotifyVibrateEnabled(Context context, String loginName) {
        return prefs(context).getBoolean("notify_vibrate_" + loginName, true);
    }

    /**
     * The do-not-disturb state read as when to sound and vibrate: 0 at any hour, 1 only from 08:00
     * to 22:00, else never.
     */
    public static int getNotifyTimeMode(Context context, String loginName) {
        // Reads the same key as getDisturbState, so setDisturbState changes this mode as well.
        return getDisturbState(context, loginName);
    }
}
