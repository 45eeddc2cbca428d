/*
 * Reads and writes a local encrypted SQLite store of file records through a single shared
 * instance. Each operation holds one static lock, so calls from different threads run one at a
 * time. The record methods look up the current user's identity id from CacheManager and limit
 * their work to rows whose current_user_id matches it. When there is no current user or identity,
 * they do nothing, or return 0 for the timestamp query.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.CacheManager;

public class PanStoreDao {

	/**
	 * Guards both instance creation and every database call. Java monitors are reentrant, so
	 * methods that already hold it can call delete, update or rawQuery.
	 */
	private static Object lock = new Object();

	private static SQLiteDatabase database;
	private static PanStoreDatabase databaseManager;
	private static PanStoreDao instance;

	private PanStoreDao() {

	}

	/**
	 * The first call opens the database through PanStoreDatabase, and later calls reuse the same
	 * connection.
	 */
	public static PanStoreDao getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				instance = new PanStoreDao();
				databaseManager = PanStoreDatabase.getInstance(context);
				database = databaseManager.getReadableDatabase(context);
			}
		}
		return instance;
	}

	/**
	 * Sets exist_status to "N" on the current identity's rows whose file_upload_status is
	 * "upload_complete".
	 */
	public void markNotExist(String tableName) {
		synchronized (lock) {
			UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.getCurrentIdentity() != null) {
				String[] params = new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()), "upload_complete"};
				ContentValues values = new ContentValues();
				values.put("exist_status", "N");
				update(tableName, values, "current_user_id = ? and file_upload_status = ?", params);
			}
		}
	}

	/**
	 * Returns true as soon as the unfiltered query yields a first row, so a table with no rows
	 * gives false.
	 */
	public boolean hasRows(String tableName) {
		synchronized (lock) {
			Cursor cursor = database.query(tableName, null, null,
					null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					return true;
				}
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	public int delete(String tableName, String whereCause, String[] params) {
		synchronized (lock) {
			return database.delete(tableName, whereCause, params);
		}
	}

	/**
	 * Removes only the row with this fid for this user, and matches no rows if the fid is absent.
	 */
	public void deleteFile(int userId, long fileFid) {
		this.delete(PanStoreUri.TABLE_NAME, "current_user_id = ? and fid = ?", new String[]{String.valueOf(userId), String.valueOf(fileFid)});
	}
	/**
	 * Deletes the directory row first and then walks its children. Child rows of type "dir"
	 * recurse, rows of type "file" are deleted, and rows of any other type are skipped. Example:
	 * if dir 10 holds dir 11, which holds file 12, then 10 is deleted, the query finds 11, the
	 * recursion deletes 11, and it then finds and deletes 12.
	 */
	public void deleteDirectoryRecursive(long parent) {
		synchronized (lock) {
			UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.getCurrentIdentity() != null) {
				// delete parent
				deleteFile(currentUser.getCurrentIdentity().getId(), parent);
				// delete parent children
				String where = PanStoreUri.TABLE_NAME + " WHERE " + " current_user_id = ?" + " and parent = ?";
				String[] params = new String[]{String.valueOf(currentUser.getCurrentIdentity().getId()), String.valueOf(parent)};
				String sql = "SELECT * FROM " + where;
				Cursor cursor = null;
				try {
					cursor = rawQuery(sql, params);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							String type = cursor.getString(cursor.getColumnIndex("type"));
							if (TextUtils.equals(type, "dir")) {
								long fileFid = cursor.getLong(cursor.getColumnIndex("fid"));
								deleteDirectoryRecursive(fileFid);
							} else if (TextUtils.equals(type, "file")) {
								long fileFid = cursor.getLong(cursor.getColumnIndex("fid"));
								deleteFile(currentUser.getCurrentIdentity().getId(), fileFid);
							}
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	public long getLastRsMtime() {
		synchronized (lock) {
			UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
			if (currentUser != null && currentUser.getCurrentIdentity() != null) {
				String where = PanStoreUri.TABLE_NAME + " WHERE " + " current_user_id = ?";
				String[] params = new String[]{String.valueOf(currentUser.getCurrentIdentity().getId())};
				// Sorting descending makes the first row the largest rs_mtime. With values 5, 9
				// and 7, the method returns 9.
				String sql = "SELECT * FROM " + where + " ORDER BY rs_mtime DESC";
				Cursor cursor = rawQuery(sql, params);
				try {
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							long rsMtime = cursor.getLong(cursor.getColumnIndex("rs_mtime"));
							cursor.close();
							return rsMtime;
						}
						cursor.close();
						return 0;
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
			return 0;
		}
	}

	public long insert(String tableName, String nullColumnHack, ContentValues params) {
		synchronized (lock) {
			return database.insert(tableName, nullColumnHack, params);
		}
	}

	/**
	 * The lock covers only the call that creates the cursor, not reading it. The caller must close
	 * the cursor.
	 */
	public Cursor rawQuery(String sql, String[] params) {
		synchronized (lock) {
			return database.rawQuery(sql, params);
		}
	}

	public int update(String tableName, ContentValues values,
			String whereClause, String[] params) {
		synchronized (lock) {
			return database.update(tableName, values, whereClause, params);
		}
	}
}
