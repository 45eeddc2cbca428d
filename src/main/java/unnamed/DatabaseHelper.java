/*
 * Opens the local cache database for people, themes, screenshots, usage events, read news and an
 * init flag. onCreate creates every table only if missing, and an upgrade simply reruns it.
 * openDatabase hands the helper to DbKeyHelper, which opens the database under DATABASE_NAME. The
 * static methods pass statements and inserts straight through to the MqttMessageDbAccess
 * singleton, not to this database.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.welbefen.kit.internal.common.bean.MqttMessageCache;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.List;

/**
 * Opens CacheEngine's local cache database (people, themes, screenshots, usage events, read
 * news) with the common database key. Its static methods run statements on the push message cache
 * database (MqttMessageDbAccess).
 */
public class DatabaseHelper extends DatabaseMigrationHelper {

    public static final String DATABASE_NAME = "LOCALCACHE_CIPHERED.db";
    /**
     * Raising the version runs onUpgrade. It only adds tables that are missing and never changes
     * columns of tables that already exist.
     */
    public static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        // Uses the application context, so a helper kept alive does not hold on to an Activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // person_id is UNIQUE, so inserting a second row for the same person fails or conflicts
        // rather than duplicating.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_person_list (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " person_id INTEGER UNIQUE, name TEXT, pinyin TEXT, short_pinyin TEXT, avatar_url TEXT,"
                + " login_name TEXT, role_code INTEGER, is_active INTEGER DEFAULT 1, EXT_1 TEXT, title TEXT,"
                + " dept_id INTEGER, dept_code TEXT, dept_name TEXT, dept_full_name TEXT)");
        // Themes are unique per (themes_id, current_user_id) pair, so each user keeps one row per
        // theme.
        db.execSQL("CREATE TABLE IF NOT EXISTS change_skin_themes (themes_id TEXT, name TEXT, description TEXT,"
                + " source_pkg_android TEXT, uuid TEXT, cover_image TEXT, timestamp TEXT, used INTEGER,"
                + " preview_images TEXT, current_user_id TEXT, type INTEGER, UNIQUE (themes_id, current_user_id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_screenshot_file (unique_key TEXT UNIQUE, action_location TEXT,"
                + " screenshot_at TEXT, app_name TEXT, current_user_id TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS mx_events_list (id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT,"
                + " event_id TEXT, event_group INTEGER, scenario_id TEXT, event_start_time TEXT, event_end_time TEXT,"
                + " used_time TEXT, user TEXT, product TEXT, network TEXT, event_source TEXT, event_data TEXT,"
                + " coordinate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS news_read (news_id TEXT UNIQUE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS init_flag (is_init INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns onCreate, which only uses CREATE TABLE IF NOT EXISTS. Existing tables and their
        // rows are kept, and only missing tables appear.
        onCreate(db);
    }

    /** Opens the database writable with the common key (null if it cannot be opened). */
    public SQLiteDatabase openDatabase(Context context) {
        return DbKeyHelper.getDatabase(context, this, DATABASE_NAME);
    }

    public void release() {
        // Closes the helper's open database. A later openDatabase call reopens it.
        close();
    }

    // ---- the push message cache database

    public static Cursor rawQuery(Context context, String sql) {
        // Runs on the push message cache database, with no selection arguments. The caller must
        // close the returned Cursor.
        return MqttMessageDbAccess.getInstance(context).rawQuery(sql, null);
    }

    public static boolean execSql(Context context, String sql) {
        return MqttMessageDbAccess.getInstance(context).execSQL(sql);
    }

    /**
     * Inserts the push message cache rows into the named table and returns whatever list
     * MqttMessageDbAccess.insertMessages produces.
     */
    public static List<Long> insertAll(Context context, String table, String nullColumnHack, List<MqttMessageCache> messages) {
        return MqttMessageDbAccess.getInstance(context).insertMessages(table, nullColumnHack, messages);
    }
}
