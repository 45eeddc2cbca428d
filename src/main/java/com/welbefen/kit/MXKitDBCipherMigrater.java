/*
 * Moves rows from an old plain database file into the ciphered database passed in. Tables are
 * matched by name, and only the columns the new schema declares are kept. The two public entry
 * points only choose the old file name. migrate finds that file, walks its tables and copies each
 * row with replace, while column runs one query and collects a single column of its result.
 */
package com.welbefen.kit;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Copies the rows of an old plain database (PREFERENCE.db, CONVERSATION.db) into the new ciphered
 * one while it is being created. Only tables and columns that both have are copied; the caller
 * deletes the old file afterwards.
 */
public class MXKitDBCipherMigrater {

    public static void migratePreferenceDB(Context context, SQLiteDatabase db) {
        migrate(db, "PREFERENCE.db");
    }

    public static void migrateConversationDB(Context context, SQLiteDatabase db) {
        migrate(db, "CONVERSATION.db");
    }

    private static void migrate(SQLiteDatabase db, String oldName) {
        // The old file sits in the "databases" folder under the kit configuration's app ROM cache
        // path, so MXKit must already hold its configuration when this runs.
        File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", oldName);
        // No old file means there is nothing to move, so db is left untouched.
        if (!file.exists()) {
            return;
        }
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, "", null);
        try {
            // Tables named sqlite_... belong to SQLite itself, such as sqlite_sequence, and are
            // left out.
            for (String table : column(old, "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'", 0)) {
                List<String> columns = column(db, "PRAGMA table_info(\"" + table + "\")", 1);
                if (columns.isEmpty()) {
                    continue;
                }
                Cursor rows = old.rawQuery("SELECT * FROM \"" + table + "\"", null);
                try {
                    while (rows.moveToNext()) {
                        ContentValues values = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(rows, values);
                        // Walks a copy of the keys so that removals never touch the set being
                        // iterated. An old column the new table lacks is dropped, so replace never
                        // names an unknown column.
                        for (String name : new ArrayList<>(values.keySet())) {
                            if (!columns.contains(name)) {
                                values.remove(name);
                            }
                        }
                        // replace inserts the row, or overwrites an existing row with the same
                        // primary key or unique value, so copying twice does not duplicate keyed
                        // rows.
                        db.replace(table, null, values);
                    }
                } finally {
                    rows.close();
                }
            }
        } catch (Exception e) {
            MXLog.e("MXKitDBCipherMigrater", e);
            throw new RuntimeException(e);
        } finally {
            old.close();
        }
    }

    /**
     * Runs sql on db and returns the string at position index of every result row, in row order.
     * No rows gives an empty list, and the cursor is closed even if a read throws.
     */
    private static List<String> column(SQLiteDatabase db, String sql, int index) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
