/*
 * Wraps one account's encrypted SQLCipher database, whose file StorageManager locates from the
 * uuid and storage provider id. Every public operation is synchronized on the instance and first
 * calls open, which lazily opens or creates the file and upgrades the schema when the stored
 * version is lower. Execute runs caller work, optionally in a transaction, and turns failures into
 * MessagingException. The db field is the shared state; close and delete set it to null so the
 * next call reopens.
 */
package com.welbefen.kit.mail.k9.mail.store;

import android.content.Context;

import com.welbefen.kit.mail.k9.mail.MessagingException;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

import unnamed.DbKeyHelper;

/**
 * The local mail database of one account, opened with the app's common database key. Work on it
 * goes through {@link #execute}, one caller at a time.
 */
public class LockableDatabase {

    /**
     * Creates and upgrades the tables.
     */
    public interface SchemaDefinition {
        int getVersion();

        void doDbUpgrade(SQLiteDatabase db);
    }

    /**
     * Work done with the open database.
     */
    public interface DbCallback<T> {
        T doDbWork(SQLiteDatabase db) throws Exception;
    }

    private final Context context;
    private final String uuid;
    private final SchemaDefinition schemaDefinition;
    /**
     * Changing this after open points getDatabaseFile at another path, while the open handle stays
     * on the old file until closed.
     */
    private String storageProviderId;
    private SQLiteDatabase db;

    public LockableDatabase(Context context, String uuid, SchemaDefinition schemaDefinition) {
        // Prefers the application context, falling back to the given one when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uuid = uuid;
        this.schemaDefinition = schemaDefinition;
    }

    public void setStorageProviderId(String storageProviderId) {
        this.storageProviderId = storageProviderId;
    }

    public String getStorageProviderId() {
        return storageProviderId;
    }

    public File getDatabaseFile() {
        return StorageManager.getInstance(context).getDatabase(uuid, storageProviderId);
    }

    public synchronized void open() throws MessagingException {
        // An open handle is reused, so the open calls made by execute and rekey cost nothing after
        // the first.
        if (db != null && db.isOpen()) {
            return;
        }
        File file = getDatabaseFile();
        file.getParentFile().mkdirs();
        try {
            SQLiteDatabase.loadLibs(context);
            db = SQLiteDatabase.openOrCreateDatabase(file, DbKeyHelper.generateCommonDbKey(context), null);
            db.execSQL("CREATE TABLE IF NOT EXISTS store_meta (version INTEGER)");
            // A missing row leaves version 0, so a new file is upgraded whenever the schema
            // version is above 0.
            int version = 0;
            android.database.Cursor c = db.rawQuery("SELECT version FROM store_meta", null);
            try {
                if (c.moveToFirst()) {
                    version = c.getInt(0);
                }
            } finally {
                c.close();
            }
            // Example: stored 3 and schema 5 runs doDbUpgrade once, which must handle any older
            // version, then replaces the single meta row with 5.
            if (version < schemaDefinition.getVersion()) {
                schemaDefinition.doDbUpgrade(db);
                db.execSQL("DELETE FROM store_meta");
                db.execSQL("INSERT INTO store_meta (version) VALUES (?)", new Object[]{schemaDefinition.getVersion()});
            }
        } catch (RuntimeException e) {
            // Clears the handle so the next call tries again.
            db = null;
            throw new MessagingException("Unable to open the mail database " + file, e);
        }
    }

    /**
     * Runs the work with the open database, inside a transaction when asked.
     */
    public synchronized <T> T execute(boolean transactional, DbCallback<T> callback) throws MessagingException {
        open();
        if (transactional) {
            db.beginTransaction();
        }
        try {
            T result = callback.doDbWork(db);
            if (transactional) {
                db.setTransactionSuccessful();
            }
            return result;
        } catch (MessagingException e) {
            throw e;
        } catch (Exception e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back the
            // callback's writes.
            if (transactional) {
                db.endTransaction();
            }
        }
    }

    /**
     * Re-keys the database to the app's common key.
     */
    public synchronized void rekey() throws MessagingException {
        open();
        DbKeyHelper.changeDbPassword(context, db);
    }

    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Closes the database and removes its file.
     */
    public synchronized void delete() {
        close();
        File file = getDatabaseFile();
        file.delete();
        // Also removes the rollback journal SQLite keeps beside the file.
        new File(file.getPath() + "-journal").delete();
    }
}
