/*
 * Maps an account UUID to files under the app's private files directory, in mail/<uuid>/, which
 * holds store.db, attachments and messages. Every path is built from root, so all of an account's
 * data sits in one folder, and deleteAccountFiles removes that whole folder. The first getInstance
 * call creates the single instance.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import java.io.File;

/**
 * Where an account's mail is kept on the device: its database, its stored messages and its
 * downloaded attachments, all in the app's private storage.
 */
public class StorageManager {

    private static StorageManager instance;

    private final Context context;

    private StorageManager(Context context) {
        // Keeping the application context stops the static instance from holding a passed
        // Activity. The fallback covers a context whose getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    private File root(String accountUuid) {
        return new File(new File(context.getFilesDir(), "mail"), accountUuid);
    }

    public File getDatabase(String accountUuid, String providerId) {
        return new File(root(accountUuid), "store.db");
    }

    public File getAttachmentDirectory(String accountUuid, String providerId) {
        return new File(root(accountUuid), "attachments");
    }

    public File getMessageDirectory(String accountUuid) {
        return new File(root(accountUuid), "messages");
    }

    /**
     * Removes everything stored for the account.
     */
    public void deleteAccountFiles(String accountUuid) {
        deleteRecursively(root(accountUuid));
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * A missing path lists as null and deletes nothing.
     */
    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }
}
