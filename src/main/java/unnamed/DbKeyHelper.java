/*
 * Finds and sets the key for the app's SQLCipher databases. generateCommonDbKey is the main key
 * source: a key saved under the current user's login name, or else a double SHA-1 of the
 * ANDROID_ID setting joined with the package name, which is then saved. getDatabase and
 * getReadableDatabase open through a helper with that key. When it fails, they hand over to
 * fallbacks that try older identifiers from KitCommonUtils in a fixed order and re-key some
 * matches to the getUniqueIdentifierByPref value. getHistoryDbKey probes a bare file the same way
 * and returns the key that worked, while changeDbPassword re-keys an already open database to the
 * common key.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.util.HashUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DbKeyHelper {
    /**
     * Name of the file under the app's databases folder that guessOldWritableDatabase deletes when
     * no known key opens the helper's database.
     */
    private static final String PREFERENCES_DB_NAME = "preferences_storage";

    /**
     * Re-keys an open database to the key from generateCommonDbKey; a null database is only
     * logged. Because that method returns the saved per-user key when one exists, a user with a
     * saved key gets that same key applied again.
     */
    public static void changeDbPassword(Context context, SQLiteDatabase db) {
        if (db == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]db is empty and return!");
            return;
        }
        try {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]start");
            String newKey = generateCommonDbKey(context);
            if (!TextUtils.isEmpty(newKey)) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Upgrade) key >>> {} ", encryptDbKey(context, newKey));
                db.changePassword(newKey);
            } else {
                // An empty key leads to a second generateCommonDbKey call, whose result is applied
                // even if it is empty as well.
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Upgrade) drop new key and use old key");
                String key = generateCommonDbKey(context);
                db.changePassword(key);
            }
			MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]success!!!");
			MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword]end");
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][changeDbPassword](DBKey-Error) use old key");
            String key = generateCommonDbKey(context);
            db.changePassword(key);
        }
    }

    /**
     * Returns the saved key of the current user when there is one; otherwise derives a key from
     * ANDROID_ID and the package name, saves it for the current user and returns it, or returns an
     * empty string when hashing throws.
     */
    public static String generateCommonDbKey(Context context) {
        String keysource = "";
        try {
            keysource = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] device android_id {} ", encryptDbKey(context, keysource));
        } catch (Exception e) {
            e.printStackTrace();
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] get android exception {} ", e);
        }
        // The saved key wins over the derived one, so in that case the ANDROID_ID read above only
        // feeds the log line.
        String sqlCipherKey = getSavedDbKey(context);
        if (!TextUtils.isEmpty(sqlCipherKey)) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] load db key from sp succeed {} ", encryptDbKey(context, sqlCipherKey));
            return sqlCipherKey;
        }
        // If reading ANDROID_ID threw, keysource is still empty and the key depends on the package
        // name alone; a null id is joined as the text null, so a null id with package p gives
        // nullp.
        keysource = keysource + context.getPackageName();
        try {
            // The key is SHA-1 applied twice: for id abc and package p it is sha1(sha1("abcp")).
            // With no current user or identity, saveDbKey stores nothing and every call computes
            // the key again.
            String key = HashUtils.sha1(HashUtils.sha1(keysource));
            saveDbKey(context, key);
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] save SHA key to sp {} ", encryptDbKey(context, key));
            return key;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][generateCommonDbKey] SHA processing error {} ", e);
        }
        return "";
    }

    /**
     * Opens the helper's database for writing with the common key, then through
     * guessOldWritableDatabase. When both give null, exitApp is called and null is still returned,
     * so callers must handle null; dbName is used only in the log.
     */
    public static SQLiteDatabase getDatabase(Context context, DatabaseMigrationHelper databaseHelper, String dbName) {
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase] DB NAME {} ", dbName);
        SQLiteDatabase database = null;
        String key = generateCommonDbKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey) common key >>> {} ", encryptDbKey(context, key));
        try {
            // An exception from the helper is only logged, leaving database null so the fallback
            // runs.
            database = databaseHelper.getWritableDatabase(key);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey-Error) error details >>> {} ", e);
        }
        if (database == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase](DBKey-Error) use common key error and retry old key to open!");
            database = guessOldWritableDatabase(context, databaseHelper);
        }
        if (database==null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getDatabase] master clear and recreate!");
            KitCommonUtils.exitApp(context);
        }
        return database;
    }

    /**
     * Tries the known keys in turn on the given file and returns the key that opens it.
     * Files opened with the old or an empty key are re-keyed to the new key.
     */
    public static String getHistoryDbKey(Context context, File file) {
        String dbKey = KitCommonUtils.getDbCipherKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> dbKey is {} ", encryptDbKey(context, dbKey));
        String newDBKey = KitCommonUtils.getUniqueIdentifierByPref(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> newDBKey is {} ", encryptDbKey(context, newDBKey));
        String runTimeDBK = KitCommonUtils.getUniqueIdentifier(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> runTimeDBKey is {} ", encryptDbKey(context, runTimeDBK));
        String runTimeDBK2 = KitCommonUtils.getUniqueIdentifierWithoutDeviceId(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] >>> runTimeDBKey2 e is {} ", encryptDbKey(context, runTimeDBK2));
        SQLiteDatabase database = null;
        // key that opened the database so far, carried on to the returned key
        String openedKey = null;
        // openOrCreateDatabase creates the file when it is missing, so for a new file this first
        // attempt succeeds and newDBKey is returned.
        try {
            database = SQLiteDatabase.openOrCreateDatabase(file, newDBKey, null);
            openedKey = newDBKey;
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] get newDBKey e is {} ", e);
            e.printStackTrace();
        }
        if (database == null) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, runTimeDBK, null);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with new runTimeDBK");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] get runTimeDBK e is {}", e);
                e.printStackTrace();
                // Reached only after the first attempt failed, so openedKey is null here and
                // runTimeDBK is cleared.
                runTimeDBK = openedKey;
            }
        } else {
            // The first attempt succeeded: runTimeDBK now holds newDBKey, which is passed down to
            // runTimeDBK2 and returned.
            runTimeDBK = openedKey;
        }
        if (database == null) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, runTimeDBK2, null);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with new runTimeDBK2");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] runTimeDBK2 e is {}", e);
                e.printStackTrace();
                runTimeDBK2 = runTimeDBK;
            }
        } else {
            // Whichever earlier key opened the file is moved into runTimeDBK2; for example, if
            // only runTimeDBK worked, runTimeDBK2 becomes runTimeDBK and that key is returned,
            // with no re-keying.
            runTimeDBK2 = runTimeDBK;
        }
        // The last two tries are dbKey and the empty key; a match on either is re-keyed to
        // newDBKey and closed, and newDBKey is returned.
        if (database == null) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, dbKey, null);
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] DBK e is {}", e);
                e.printStackTrace();
                dbKey = null;
            }
            if (database == null) {
                try {
                    database = SQLiteDatabase.openOrCreateDatabase(file, "", null);
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] success with empty success");
                } catch (Exception e) {
                    e.printStackTrace();
                    database = null;
                }
                if (database != null) {
                    database.changePassword(newDBKey);
                    database.close();
                    dbKey = newDBKey;
                } else {
                    // This path deletes nothing and returns null.
                    dbKey = null;
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getHistoryDbKey] Fail to open db file and delete old db!!!");
                }
            } else {
                database.changePassword(newDBKey);
                database.close();
                dbKey = newDBKey;
            }
        } else {
            // An earlier key opened the file; it is closed unchanged and runTimeDBK2, the key
            // carried down, is returned.
            dbKey = runTimeDBK2;
            database.close();
        }
        return dbKey;
    }

    /**
     * Read-only counterpart of getDatabase: common key first, then
     * getReadableDatabaseWithFallback, then exitApp, with null still returned.
     */
    public static SQLiteDatabase getReadableDatabase(Context context, DatabaseMigrationHelper databaseHelper, String dbName) {
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase] DB NAME {} ", dbName);
        SQLiteDatabase db = null;
        String key = generateCommonDbKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey) key >>> {} ", encryptDbKey(context, key));
        try {
            db = databaseHelper.getReadableDatabase(key);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey-Error) error details >>> {} ", e);
        }
        if (db == null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase](DBKey-Error) use common key error!!!");
            db = getReadableDatabaseWithFallback(context, databaseHelper);
        }
        if (db==null) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][getReadableDatabase] master clear and recreate!");
            KitCommonUtils.exitApp(context);
        }
        return db;
    }

    /**
     * Tries newDBKey, then dbKey, then the empty key, through the helper's read path; unlike
     * guessOldWritableDatabase it does not try the runtime identifiers. Returns null only when all
     * three fail.
     */
    public static SQLiteDatabase getReadableDatabaseWithFallback(Context context, SQLiteOpenHelper databaseHelper) {
        SQLiteDatabase database = null;
        String dbKey = KitCommonUtils.getDbCipherKey(context);
        String newDBKey = KitCommonUtils.getUniqueIdentifierByPref(context);
        try {
            database = databaseHelper.getReadableDatabase(newDBKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (database == null) {
            try {
                database = databaseHelper.getReadableDatabase(dbKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (database == null) {
                try {
                    database = databaseHelper.getReadableDatabase("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (database != null) {
                    database.changePassword(newDBKey);
                    // After re-keying to newDBKey, the helper is asked again with newDBKey, and
                    // the database it returns replaces the one opened with the old key.
                    database = databaseHelper.getReadableDatabase(newDBKey);
                } else {
                    return null;
                }
            } else {
                database.changePassword(newDBKey);
                database = databaseHelper.getReadableDatabase(newDBKey);
            }
        }
        return database;
    }

    /**
     * Writable probe in the order newDBKey, runTimeDBK, runTimeDBK2, dbKey, empty key, stopping at
     * the first that opens. Matches on runTimeDBK or runTimeDBK2 are returned under that key; only
     * dbKey and empty-key matches are re-keyed to newDBKey and reopened.
     */
    public static SQLiteDatabase guessOldWritableDatabase(Context context, SQLiteOpenHelper databaseHelper) {
        SQLiteDatabase database = null;
        String dbKey = KitCommonUtils.getDbCipherKey(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> dbKey is {} ", encryptDbKey(context, dbKey));
        String newDBKey = KitCommonUtils.getUniqueIdentifierByPref(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> newDBKey is {} ", encryptDbKey(context, newDBKey));
        String runTimeDBK = KitCommonUtils.getUniqueIdentifier(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> runTimeDBKey is {} ", encryptDbKey(context, runTimeDBK));
        String runTimeDBK2 = KitCommonUtils.getUniqueIdentifierWithoutDeviceId(context);
        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] >>> runTimeDBKey2 e is {} ", encryptDbKey(context, runTimeDBK2));
        try {
            database = databaseHelper.getWritableDatabase(newDBKey);
        } catch (Exception e) {
            MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]newDBK e is {}", e);
            e.printStackTrace();
        }
        if (database == null) {
            try {
                database = databaseHelper.getWritableDatabase(runTimeDBK);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with new runTimeDBK");
            } catch (Exception e) {
                MXLog.log("mxdebug", "SQLCipherDbKeyHelper [guessOldWritableDatabase]runTimeDBK e is {}", e);
                e.printStackTrace();
            }
        }
        if (database == null) {
            try {
                database = databaseHelper.getWritableDatabase(runTimeDBK2);
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with new runTimeDBK2");
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]runTimeDBK2 e is {}", e);
                e.printStackTrace();
            }
        }
        if (database == null) {
            try {
                database = databaseHelper.getWritableDatabase(dbKey);
            } catch (Exception e) {
                MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]DBK e is {}", e);
                e.printStackTrace();
            }
            if (database == null) {
                try {
                    database = databaseHelper.getWritableDatabase("");
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase] success with empty success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (database != null) {
                    database.changePassword(newDBKey);
                    database = databaseHelper.getWritableDatabase(newDBKey);
                } else {
                    MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]Fail!!");
                    try {
                        // Every key failed: the preferences_storage file in the databases folder
                        // beside the files directory is deleted if present, whichever database the
                        // helper manages, and null is returned; a failed delete is only logged.
                        String parent = context.getFilesDir().getParent();
                        String fileName = parent + File.separator + "databases" + File.separator + PREFERENCES_DB_NAME;
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        MXLog.log("mxdebug", "[SQLCipherDbKeyHelper][guessOldWritableDatabase]delete preference_storage db failed!");
                    }
                    return null;
                }
            } else {
                database.changePassword(newDBKey);
                database = databaseHelper.getWritableDatabase(newDBKey);
            }
        }
        return database;
    }

    /**
     * Returns null when there is no current user or the user has no current identity; otherwise
     * returns the key stored under the login name.
     */
    private static String getSavedDbKey(Context context) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        String key = null;
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            key = MXSharePreferenceEngine.getCommonDbKey(context, userAccount.getLogin_name());
        }
        return key;
    }

    /**
     * Every key written to the log in this class passes through this method; the result comes from
     * MXAPI.encryptString with the package name as the second argument.
     */
    public static String encryptDbKey(Context context, String dbKey) {
        return MXAPI.getInstance(context).encryptString("<encryption-key>", context.getPackageName(), dbKey);
    }

    /**
     * Stores the key under the login name only when a current user with a current identity exists;
     * otherwise the key is dropped without notice.
     */
    private static void saveDbKey(Context context, String key) {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            MXSharePreferenceEngine.saveCommonDbKey(context, userAccount.getLogin_name(), key);
        }
    }
}
