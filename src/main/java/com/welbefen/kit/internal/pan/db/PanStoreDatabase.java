/*
 * Owns the process-wide helper that creates the encrypted mx_pan_store.db file and its pan_store
 * table, and hands out connections through DbKeyHelper. Each constructed instance adds one to a
 * shared reference count. release or finalization takes that one back, and the helper is closed
 * once the count reaches zero. getInstance keeps one lazily built instance.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.Context;

import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.DatabaseMigrationHelper;
import unnamed.DbKeyHelper;

public class PanStoreDatabase {

	private boolean opened;
	private static PanStoreDbHelper dbHelper;
	private static int refCount;
	private static volatile PanStoreDatabase instance;
	private static Object lock = new Object();
	private static final int DB_VERSION = 62700000;
	private static final String DB_NAME = "mx_pan_store.db";
	private static final String TABLE_NAME = "pan_store";

	/**
	 * Only the first instance builds the helper; later instances share it and just raise refCount.
	 */
	public PanStoreDatabase(Context context) {
		synchronized (lock) {
			++refCount;
			opened = true;
			if (dbHelper == null) {
				dbHelper = new PanStoreDbHelper(context);
			}
		}
	}

	public static PanStoreDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (PanStoreDatabase.class) {
				if (instance == null) {
					instance = new PanStoreDatabase(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Releases this reference; the helper is closed once no references remain.
	 */
	public void release() {
		// The opened flag turns a second release of the same instance into a no-op, so one
		// instance lowers the count at most once.
		if (!opened) {
			return;
		}
		synchronized (lock) {
			refCount--;
			opened = false;
			if (refCount <= 0 && dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	public SQLiteDatabase getWritableDatabase(Context context) {
		return DbKeyHelper.getReadableDatabase(context, dbHelper, DB_NAME);
	}

	public SQLiteDatabase getReadableDatabase(Context context) {
		return DbKeyHelper.getDatabase(context, dbHelper, DB_NAME);
	}

	@Override
	protected void finalize() throws Throwable {
		if (opened) {
			release();
		}
		super.finalize();
	}

	private static class PanStoreDbHelper extends DatabaseMigrationHelper {
		public PanStoreDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			MXLog.log("mxdebug",
					"PanStoreDBHelper [PanStoreDBHelper]Create finish");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping any existing table first means creation always starts from this exact
			// schema. The char(20) columns give ids, sizes and times text affinity.
			db.execSQL("DROP TABLE if exists " + TABLE_NAME);
			db.execSQL("create table " + TABLE_NAME + " (_id integer primary key autoincrement, "
					+ "fid char(20), "
					+ "parent char(20), "
					+ "name TEXT, "
					+ "size char(20), "
					+ "c_ctime char(20), "
					+ "c_atime char(20), "
					+ "c_mtime char(20), "
					+ "s_mtime char(20), "
					+ "rs_mtime char(20), "
					+ "creator TEXT, "
					+ "editor TEXT, "
					+ "type TEXT, "
					+ "icon TEXT, "
					+ "contentType TEXT, "
					+ "read TEXT, "
					+ "write TEXT, "
					+ "file_preview_url TEXT, "
					+ "current_user_id char(20), "
					+ "file_local_original_path TEXT, "
					+ "file_upload_status TEXT not NULL DEFAULT 'upload_complete', "
					+ "file_download_status TEXT, "
					+ "file_pan_local_path TEXT, "
					+ "exist_status TEXT not NULL DEFAULT 'Y'" + ");");
			// Running onUpgrade from 0 up to DB_VERSION puts a fresh database through the same
			// steps as an upgraded one.
			onUpgrade(db, 0, DB_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
