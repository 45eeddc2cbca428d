/*
 * Singleton access to a SQLCipher database that caches MQTT message content and custom ids. Each
 * statement, insert, query and batch method opens the database through DbKeyHelper under one
 * shared lock. Statement, insert and batch methods close it before returning, while queries leave
 * it open so the returned cursor stays usable until close is called. Batch methods run inside one
 * transaction guarded by the semaphore and commit only when every statement succeeds, except
 * execSQLIgnoreError, which commits whatever ran. Most failures are logged or swallowed and
 * reported through the return value rather than thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class MqttMessageDbAccess implements MqttMessageDao {

    public final static String DB_NAME = "MQTT_PUSH_MSG_CIPHERED.db";
    public final static int DB_VERSION = 3;
    public final static String TABLE_NAME = "mqtt_message_cache_list";

    /**
     * Shared by all methods and reassigned on every call; closeDatabase and close act on whichever
     * database was opened last.
     */
    private SQLiteDatabase database;
    /**
     * Last cursor returned by rawQuery; close() closes it together with the database.
     */
    private Cursor cursor;

    /**
     * The semaphore serialises the transactional batch methods. The lock serialises single
     * statements, inserts, queries and the batches, so none closes the database another uses.
     */
    private Semaphore transactionSemaphore = new Semaphore(1);
    private AtomicInteger operationCounter = new AtomicInteger();
    private Object lock = new Object();

    /**
     * Static, and replaced with the helper returned for the latest getInstance arguments on every
     * call.
     */
    private static MqttDbOpenHelper databaseHelper;
    private static MqttMessageDbAccess instance;

    private void closeDatabase() {
        if (null != database) {
            database.close();
        }
    }

    private SQLiteDatabase getDatabase(Context ctx) {
        MXLog.log("mxdebug", "[MqttMessageDbAccess][getDatabase]");
        SQLiteDatabase db = DbKeyHelper.getDatabase(ctx, databaseHelper, DB_NAME);
        return db;
    }

    private MqttMessageDbAccess() {
    }

    /**
     * The singleton is created once under the class lock; later calls return it but still refresh
     * databaseHelper first.
     */
    public static MqttMessageDbAccess getInstance(Context context) {
        databaseHelper = MqttDbOpenHelper.getInstance(context, DB_NAME, DB_VERSION);
        if (instance == null) {
            synchronized (MqttMessageDbAccess.class) {
                if (instance == null) {
                    instance = new MqttMessageDbAccess();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean execSQLInTransaction(List<String> sqlList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            boolean result = false;
            try {
                transactionSemaphore.acquire();
                database.beginTransaction();
                for (String sql : sqlList) {
                    database.execSQL(sql);
                }
                // Reached only if every statement ran. An exception skips it, so endTransaction
                // rolls the batch back and false is returned.
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {

            } finally {
                database.endTransaction();
                transactionSemaphore.release();
                closeDatabase();
            }
            return result;
        }
    }

    @Override
    public boolean execSQLIgnoreError(List<String> sqlList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            try {
                transactionSemaphore.acquire();
            } catch (InterruptedException e) {
                MXLog.log("mxmessage", "[execSQLIgnoreError] acquire Transaction error {} ", e);
            }
            database.beginTransaction();
            for (String sql : sqlList) {
                try {
                    // Each statement's failure is swallowed on its own, so the others still commit
                    // and the method returns true even when all of them fail.
                    database.execSQL(sql);
                } catch (Exception e) {

                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            transactionSemaphore.release();
            closeDatabase();
            return true;
        }
    }


    @Override
    public Cursor rawQuery(String table, String[] args) {
        synchronized (lock) {
            SQLiteDatabase sqLiteDatabase = getDatabase(ContextProvider.getContext());
            database = sqLiteDatabase;
            // A null or closed database yields null. Otherwise the database is not closed here, so
            // the cursor stays readable.
            if (sqLiteDatabase != null && database.isOpen()) {
                cursor = database.rawQuery(table, args);
                return cursor;
            }
        }
        return null;
    }

    /**
     * The argument is run as SQL text with no bind arguments, not as a table name.
     */
    @Override
    public Cursor query(String table){
        return rawQuery(table,null);
    }

    @Override
    public boolean execSQL(String sql) {
        boolean result = true;
        synchronized (lock) {
            SQLiteDatabase sqLiteDatabase = getDatabase(ContextProvider.getContext());
            database = sqLiteDatabase;
            try {
                // A failure is logged and reported as false; the database is closed either way.
                database.execSQL(sql);
            } catch (Exception e) {
                result = false;
                MXLog.log("mxmessage", "[MqttMEssageDbAccess][execSQL] execSQL error {} ", e);
            } finally {
                closeDatabase();
            }
        }
        return result;
    }

    @Override
    public List<Long> insertMessages(String table,
                        String nullColumnHack, List<MqttMessageCache> valuesList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            List<Long> idList = new ArrayList<>();
            try {
                // Null entries are skipped without adding an id, so the result can be shorter than
                // the input and index i of the input need not match index i of the result. For [a,
                // null, b] the list holds two ids.
                for (int i = 0; i < valuesList.size(); i++) {
                    MqttMessageCache mqttMessageCache = valuesList.get(i);
                    if (null == mqttMessageCache) {
                        continue;
                    }
                    String msgContent = mqttMessageCache.getMsgContent();
                    String msgCustomId = mqttMessageCache.getMsgCustomId();

                    ContentValues cv = new ContentValues();
                    cv.put("msg_content", msgContent);
                    cv.put("custom_id", msgCustomId);
                    MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] start insert DB, custom id is " + msgCustomId);
                    long insertedId = 0;
                    // A throwing insert leaves 0 as that entry's id, and the loop moves on to the
                    // next message.
                    try {
                        insertedId = database.insert(table, nullColumnHack, cv);
                    } catch (Exception e) {
                        MXLog.log("mxmessage", "[MqttMessageDbAccess] insert error {} ", e);
                    }
                    MXLog.log("mxmqttmsg", "[MqttMsgTransportBus] insert DB result is " + insertedId + ", custom id is " + msgCustomId);
                    idList.add(insertedId);
                }
            } finally {
                closeDatabase();
            }
            return idList;
        }

    }

    @Override
    public long insert(String table,
                  String nullColumnHack, ContentValues values) {
        long insertedId = 0;
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            try {
                // Returns 0 when the insert throws; the error is only logged.
                insertedId = database.insert(table, nullColumnHack, values);
            } catch (Exception e) {
                MXLog.log("mxmessage", "[MqttMessageDbAccess] insert error {} ", e);
            } finally {
                closeDatabase();
            }
        }
        return insertedId;
    }

    @Override
    public void close() {
        // Not locked and does not reopen; it closes only the cursor and database last stored in
        // the fields.
        if (null != cursor) {
            cursor.close();
        }
        if (null != database) {
            database.close();
        }
    }

    /**
     * Each entry holds a count query, the SQL to run when the count is 0 and,
     * optionally, the SQL to run otherwise.
     */
    @Override
    public boolean execConditionalSQL(List<String[]> sqlList) {
        synchronized (lock) {
            database = getDatabase(ContextProvider.getContext());
            boolean result = false;
            try {
                transactionSemaphore.acquire();
                database.beginTransaction();
                for (String[] sqls : sqlList) {
                    Cursor cursor = null;
                    int existsCount = 0;
                    try {
                        String sql = sqls[0];
                        cursor = database.rawQuery(sqls[0], null);
                        // The first column of the first row is taken as the count, so the query
                        // must return at least one row with a numeric first column.
                        cursor.moveToFirst();
                        existsCount = cursor.getInt(0);
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                    // Example: {"SELECT count(*) FROM t", "CREATE TABLE t(...)", "ALTER TABLE t
                    // ..."} runs the create when the count is 0 and the alter otherwise. An entry
                    // with fewer than two elements throws when the count is 0, and with exactly
                    // two elements a non-zero count runs nothing.
                    if (0 == existsCount) {
                        if (sqls[1] != null && sqls[1].length() > 0) {
                            String createSql = sqls[1];
                            database.execSQL(sqls[1]);
                        }
                    } else {
                        if (sqls.length > 2) {
                            if (sqls[2] != null && sqls[2].length() > 0) {
                                String alterSql = sqls[2];
                                database.execSQL(sqls[2]);
                            }
                        }
                    }
                }
                // Any exception in any entry, including a failed count query, skips this commit,
                // rolls back all entries and returns false.
                database.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {

            } finally {
                database.endTransaction();
                transactionSemaphore.release();
                closeDatabase();
            }
            return result;
        }
    }

}
