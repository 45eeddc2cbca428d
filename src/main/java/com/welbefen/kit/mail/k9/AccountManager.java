/*
 * Keeps one process-wide registry of accounts, loaded lazily from a private preferences file. A
 * comma-joined list of uuids gives the order, and each Account reads its own uuid-prefixed keys.
 * Accounts from newAccount sit in a pending list until save adds them to the map and the uuid
 * list, so getAccount can find them before they are stored. The public methods that read or change
 * accounts are synchronized on the instance.
 */
package com.welbefen.kit.mail.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail accounts of this device, kept in their own preferences file in the order they were
 * added. The first one is the default unless another was chosen.
 */
public class AccountManager {

    private static final String PREFS_NAME = "mx_mail_accounts";
    private static final String KEY_UUIDS = "accountUuids";
    private static final String KEY_DEFAULT = "defaultAccountUuid";

    private static AccountManager instance;

    private final Context context;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Account> pendingNew = new ArrayList<>();
    private boolean loaded;
    /**
     * Replaced as a whole by setAttachmentStoreData and handed out without copying, so every
     * caller shares the same map.
     */
    private HashMap<Integer, String> attachmentStoreData = new HashMap<>();

    private AccountManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to
        // the activity it was first created from; it also seeds MXMail.app, which
        // Account.getLocalStore needs.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (com.welbefen.kit.mail.MXMail.app == null) {
            com.welbefen.kit.mail.MXMail.app = this.context;
        }
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the accounts from the preferences again.
     */
    public synchronized void loadAccounts() {
        accounts.clear();
        SharedPreferences prefs = getPreferences();
        String uuids = prefs.getString(KEY_UUIDS, "");
        int number = 0;
        // An empty stored list splits into one empty string, which is skipped; accounts are
        // numbered from 0 in the stored order.
        for (String uuid : uuids.split(",")) {
            if (uuid.isEmpty()) {
                continue;
            }
            Account account = new Account(uuid);
            account.readFrom(prefs);
            account.setAccountNumber(number++);
            accounts.put(uuid, account);
        }
        // Marked as loaded even when no account was found, so an empty file is not read again on
        // every call.
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadAccounts();
        }
    }

    public synchronized Account[] getAccounts() {
        ensureLoaded();
        return accounts.values().toArray(new Account[0]);
    }

    public synchronized Account getAccount(String uuid) {
        ensureLoaded();
        if (uuid == null) {
            return null;
        }
        Account account = accounts.get(uuid);
        if (account == null) {
            // Falls back to accounts made by newAccount but not yet saved, so their uuid can
            // travel in an intent before the first save.
            for (Account pending : pendingNew) {
                if (pending.getUuid().equals(uuid)) {
                    return pending;
                }
            }
        }
        return account;
    }

    public Account getAccountByUuid(String uuid) {
        return getAccount(uuid);
    }

    public synchronized Account getDefaultAccount() {
        ensureLoaded();
        // Returns the stored default while it still names a loaded account, otherwise the first
        // account in order, or null when there are none.
        Account account = accounts.get(getPreferences().getString(KEY_DEFAULT, ""));
        if (account == null && !accounts.isEmpty()) {
            account = accounts.values().iterator().next();
        }
        return account;
    }

    public synchronized void setCurrentAccount(Account account) {
        getPreferences().edit().putString(KEY_DEFAULT, account.getUuid()).apply();
    }

    /**
     * A new account; it is listed once it is saved.
     */
    public synchronized Account newAccount() {
        ensureLoaded();
        Account account = Account.create();
        // Held only in memory, so an account that is never saved is lost when the process ends.
        pendingNew.add(account);
        return account;
    }

    synchronized void save(Account account) {
        ensureLoaded();
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        account.writeTo(editor);
        // Only the first save takes the account out of pending, numbers it after the existing ones
        // and rewrites the uuid list; later saves just overwrite its fields.
        if (!accounts.containsKey(account.getUuid())) {
            pendingNew.remove(account);
            account.setAccountNumber(accounts.size());
            accounts.put(account.getUuid(), account);
            editor.putString(KEY_UUIDS, TextUtils.join(",", accounts.keySet()));
        }
        // commit writes synchronously, so the account is on disk when save returns.
        editor.commit();
    }

    /**
     * Forgets the account and removes its mail from the device.
     */
    public synchronized void deleteAccount(Account account) {
        if (account == null) {
            return;
        }
        ensureLoaded();
        pendingNew.remove(account);
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        account.removeFrom(editor, prefs);
        // The uuid list is rewritten only if the account was listed; a pending one just leaves
        // memory, along with any keys it had.
        if (accounts.remove(account.getUuid()) != null) {
            editor.putString(KEY_UUIDS, TextUtils.join(",", accounts.keySet()));
        }
        // A deleted default is forgotten, so getDefaultAccount falls back to the first remaining
        // account.
        if (account.getUuid().equals(prefs.getString(KEY_DEFAULT, ""))) {
            editor.remove(KEY_DEFAULT);
        }
        editor.commit();
        // The local mail is removed only after the preferences are committed, and any failure
        // there is ignored.
        try {
            account.getLocalStore().delete();
        } catch (Exception ignored) {
        }
    }

    /**
     * Where each attachment of the message being fetched sits, by position.
     */
    public synchronized void setAttachmentStoreData(HashMap<Integer, String> storeData) {
        this.attachmentStoreData = storeData;
    }

    public synchronized HashMap<Integer, String> getAttachmentStoreData() {
        return attachmentStoreData;
    }
}
