/*
 * Opens the encrypted SQLCipher preference database through one helper shared by all instances,
 * and counts live instances so the helper is closed only when the last one is closed. When the
 * database is first created, the helper builds the preference_list and init_flag tables, then
 * either migrates data from an existing "PREFERENCE.db" or marks initialization done. Upgrading
 * from version 1 rekeys the database. Callers construct an instance, call getDatabase and call
 * close when done; finalize closes an instance that was left open.
 */
package com.welbefen.kit.internal.common.preference.cipher;

import android.content.Context;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseMigrationHelper;
import unnamed.DbKeyHelper;

public class PreferenceDbAccess {
    /**
     * Number of instances not yet closed, shared by all instances. For example, two open instances
     * give 2, and the helper is closed only when a close brings the count to 0.
     */
    private static int refCount = 0;
    /**
     * Per-instance flag, so repeated close calls, including the one from finalize, decrement
     * refCount only once.
     */
    private boolean isOpened;
    private static DatabaseHelper helper;
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "PREFERENCE_CIPHERED.db";
    /**
     * Guards refCount and the lazy creation of helper, so concurrent constructors create a single
     * helper.
     */
    private static Object lock = new Object();

    private static class DatabaseHelper extends DatabaseMigrationHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MXLog.log("mxdebug", "MXKit [InitializeSQLCipher]");
            db.execSQL("CREATE TABLE preference_list (" +
                    "id INTEGER " +
                    "PRIMARY KEY AUTOINCREMENT," +
                    " key TEXT," +
                    " value TEXT)");

            // The unique index allows at most one row per key, so inserting the same key a second
            // time conflicts instead of adding a duplicate.
            db.execSQL("CREATE UNIQUE INDEX p_key ON preference_list(key)");
            db.execSQL("CREATE TABLE init_flag (is_init INTEGER)");
            doDBMigrate(db);
        }

        private void changeDbPassword(SQLiteDatabase db) {
            DbKeyHelper.changeDbPassword(context, db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The rekey runs inside a transaction. An exception is printed and endTransaction
            // still runs, but without the success mark.
            try {
                db.beginTransaction();
                if (oldVersion == 1) {
                    changeDbPassword(db);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * If KitCommonUtils reports a "PREFERENCE.db" database, its data is migrated, any showing
         * progress dialog is dismissed and "PREFERENCE.db" is deleted. Otherwise only the init
         * flag row is written.
         */
        private void doDBMigrate(SQLiteDatabase db) {
            if (KitCommonUtils.databaseExists("PREFERENCE.db")) {
                MXKitDBCipherMigrater.migratePreferenceDB(context, db);
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                KitCommonUtils.deleteDatabase("PREFERENCE.db");
            }
            else {
                db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
            }
        }
    }

    public PreferenceDbAccess(Context context) {
        synchronized (lock) {
            refCount += 1;
            isOpened = true;
            if (helper == null)
                helper = new DatabaseHelper(context);
        }
    }

    public void close() {
        if (!isOpened)
            return;

        synchronized (lock) {
            refCount -= 1;
            isOpened = false;
            if (refCount <= 0 && helper != null) {
                helper.close();
            }
        }
    }

    protected void finalize() throws Throwable {
        if (isOpened)
            close();
        super.finalize();
    }

    /**
     * helper is set only in the constructor, so an instance must have been constructed before this
     * call hands it to DbKeyHelper.
     */
    public SQLiteDatabase getDatabase(Context context) {
        MXLog.log("mxdebug", "PreferenceDbAccess [getDatabase]");
        return DbKeyHelper.getDatabase(context, helper, DATABASE_NAME);
    }
}
