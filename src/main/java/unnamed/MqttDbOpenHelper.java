/*
 * Lazily creates one process-wide helper on the application context and defines the cache table
 * with an autoincrement id, message text and custom id.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the push message cache database; its one table keeps each message's text and custom id
 * under an increasing id until PushDataHandleService has dispatched it.
 */
public class MqttDbOpenHelper extends DatabaseMigrationHelper {

    private static MqttDbOpenHelper instance;

    private MqttDbOpenHelper(Context context, String name, int version) {
        super(context.getApplicationContext(), name, null, version);
    }

    /**
     * Only the first call's name and version take effect; later calls return that same instance
     * whatever they pass.
     */
    public static synchronized MqttDbOpenHelper getInstance(Context context, String name, int version) {
        if (instance == null) {
            instance = new MqttDbOpenHelper(context, name, version);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MqttMessageDbAccess.TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_content TEXT, custom_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE TABLE IF NOT EXISTS leaves an existing table and its rows as they were on a
        // version change.
        onCreate(db);
    }
}
