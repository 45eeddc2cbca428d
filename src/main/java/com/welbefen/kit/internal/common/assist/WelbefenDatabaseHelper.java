/*
 * Creates and migrates the kit's SQLite database, which holds the WBFile file table and the
 * WBFileOpenNote table. VERSION_LIST names the schema steps in order. onUpgrade finds the stored
 * version in that list and runs the step for that entry and every later one. onCreate builds the
 * current WBFile layout, then reuses onUpgrade from version 3 for the remaining steps. Each step
 * catches its own SQL errors, so a failing statement is logged or ignored instead of stopping the
 * migration.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbefen.kit.utils.logutils.MXLog;

public class WelbefenDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME    = "welbefen.db";
    /**
     * Equals the last VERSION_LIST entry; SQLiteOpenHelper calls onUpgrade when the stored version
     * is lower than this.
     */
    private static final int    DATABASE_VERSION = 81000;

    /**
     * Versions 0 and 1 have no step of their own and only mark where to start. A stored version
     * missing from the list starts at index 0, so every step runs.
     */
    private static Integer[]    VERSION_LIST = { 0, 1, 2, 3, 53300, 81000 };

    public WelbefenDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void deleteLocalContacts(SQLiteDatabase db) {
        try {
            // LIKE treats _ as a one-character wildcard and, in SQLite, ignores ASCII case, so a
            // name such as localcontactX1 is deleted too.
            db.execSQL("DELETE FROM WBFile where name like 'LOCALCONTACT_%'");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private void createOpenNoteTable(SQLiteDatabase db) {
        try {
            // Dropping first lets the step run again without a "table exists" error, but it
            // empties any open-note records; errors here are ignored without logging.
            db.execSQL("DROP TABLE if exists WBFileOpenNote");
            db.execSQL("create table WBFileOpenNote (_id integer primary key autoincrement," + "file_id TEXT, " + "file_name TEXT, " + "current_user_id TEXT, "
                            + "owa_url TEXT, " + "download_url TEXT, " + "local_url TEXT, " + "open_time TEXT, " + "source_type TEXT, " + "source_name TEXT, "
                            + "conversation_id TEXT, " + "message_id TEXT, " + "conversation_type TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, "
                            + "EXT_4 TEXT, " + "EXT_5 TEXT" + ");");
        } catch (Exception e) {

        }

    }

    private void addFileColumns(SQLiteDatabase db) {
        // All six ALTERs share one try, so if one fails, for example because content_type already
        // exists, the columns after it are not added.
        try {
            db.execSQL("ALTER TABLE WBFile ADD COLUMN content_type TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_1 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_2 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_3 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_4 TEXT");
            db.execSQL("ALTER TABLE WBFile ADD COLUMN EXT_5 TEXT");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    private void addOriginColumns(SQLiteDatabase db) {

        // Each statement has its own try, so a column that already exists does not stop the rest
        // of the step.
        try {
            db.execSQL("ALTER TABLE WBFile ADD COLUMN origin_type TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE WBFile ADD COLUMN local_path TEXT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE WBFile ADD COLUMN origin_id TEXT");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("UPDATE WBFile SET origin_id = conversation_id,  origin_type = \"conversation\"  WHERE conversation_id IS NOT NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Runs after the conversation update, so a row with both ids ends with origin_id =
            // group_id and origin_type "circle".
            db.execSQL("UPDATE WBFile SET origin_id = group_id ,  origin_type =\"circle\" WHERE group_id IS  NOT NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE if exists WBFile");
        db.execSQL("create table WBFile (_id integer primary key autoincrement, " + "access_control char(20), " + "api_url char(50), " + "catalog char(20), "
                        + "conversation_id char(10), " + "created_at char(30), " + "creator_id integer, " + "description char(50), " + "download_url char(50), "
                        + "group_id char(10), " + "icon char(50), " + "id integer, " + "is_followed_by char(10), " + "name char(50), "
                        + "preview_url char(50), " + "size integer, " + "thumbnail_url char(50), " + "type char(20), " + "update_at char(30), "
                        + "updates_count integer, " + "open_preview_url char(50), " + "content_type TEXT, " + "EXT_1 TEXT, " + "EXT_2 TEXT, " + "EXT_3 TEXT, "
                        + "EXT_4 TEXT, " + "EXT_5 TEXT" + ");");
        // The new table already has content_type and EXT_1..EXT_5 (the version-2 step), so the
        // steps from 3 on run.
        onUpgrade(db, 3, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // All steps share one transaction, which is committed only after the loop finishes.
            db.beginTransaction();

            // Run every migration step from the old version up to the latest one
            int index = 0;
            // Example: stored version 53300 gives index 4, so addOriginColumns and
            // createOpenNoteTable run; the step for the stored version itself runs again.
            // newVersion is not consulted, and the loop always runs to the end of the list.
            for (int i = 0; i < VERSION_LIST.length; i++) {
                if (VERSION_LIST[i] == oldVersion) {
                    index = i;
                    break;
                }
            }
            for (int k = index; k < VERSION_LIST.length; k++) {
                int version = VERSION_LIST[k];
                switch (version) {
                    case 2: {
                        addFileColumns(db);
                    }
                        break;
                    case 3: {
                        deleteLocalContacts(db);
                    }
                        break;
                    case 53300: {
                        addOriginColumns(db);
                    }
                        break;
                    case 81000: {
                        createOpenNoteTable(db);
                        break;
                    }
                }

            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

    }

}
