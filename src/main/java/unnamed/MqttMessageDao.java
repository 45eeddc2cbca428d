/*
 * Declares the operations on the push cache database: batches of SQL strings that report success
 * as a boolean, raw and parameterized queries returning a Cursor, and single or batch inserts.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.welbefen.kit.internal.common.bean.MqttMessageCache;

import java.util.List;

/**
 * Access to the database that caches push messages until they are handled.
 */
public interface MqttMessageDao {

    boolean execSQLInTransaction(List<String> sqlList);

    boolean execSQLIgnoreError(List<String> sqlList);

    /**
     * A returned Cursor must be closed by the caller, as with any Android Cursor.
     */
    Cursor rawQuery(String sql, String[] args);

    Cursor query(String sql);

    boolean execSQL(String sql);

    /**
     * Returns one Long per inserted cache entry, as the list type shows.
     */
    List<Long> insertMessages(String table, String nullColumnHack, List<MqttMessageCache> valuesList);

    long insert(String table, String nullColumnHack, ContentValues values);

    void close();

    boolean execConditionalSQL(List<String[]> sqlList);
}
