/*
 * Exposes the pan_store table as a content provider and forwards insert, query, update and delete
 * to the shared PanStoreDao, so each runs under its lock. The UriMatcher is built lazily from the
 * authority this provider is declared with in the app's own package info, and only the bare table
 * path matches. For any other URI, insert throws, query returns null, and update and delete return
 * -1.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;

public class PanStoreProvider extends ContentProvider {

	public static String authority;
	public static Uri contentUri;
	private static final int PAN_STORE_CODE = 100;
	private UriMatcher uriMatcher = null;

	/**
	 * The matcher is built on first use, since onCreate does no setup.
	 */
	private UriMatcher getUriMatcher() {
		if (uriMatcher == null) {
			initUriMatcher();
		}
		return uriMatcher;
	}

	/**
	 * If the package lookup fails or no declared provider has this class name, the matcher stays
	 * empty and every URI goes unmatched. On a match, the authority is also stored in the static
	 * authority field.
	 */
	private void initUriMatcher() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		PackageInfo packageInfo = null;
		ProviderInfo[] selfProvider = null;
		try {
			packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_PROVIDERS);
			selfProvider = packageInfo.providers;
		} catch (PackageManager.NameNotFoundException e) {
			MXLog.e("mx_app_warning", e);
		}
		if (selfProvider != null && (selfProvider.length > 0)) {
			for (int i = 0; i < selfProvider.length; i++) {
				if (PanStoreProvider.class.getName().equals(
						selfProvider[i].name)) {
					authority = selfProvider[i].authority;
					uriMatcher.addURI(authority, PanStoreUri.TABLE_NAME,
							PAN_STORE_CODE);
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = getUriMatcher().match(uri);
		switch (match) {
		case PAN_STORE_CODE:
			long id = PanStoreDao.getInstance(getContext()).insert(PanStoreUri.TABLE_NAME, null, values);

			if (id > 0) {
				return PanStoreUri.PanStoreColumns.getUriForId(getContext(), id);
			}
			throw new SQLException("Failed to insert row into " + uri);
		default:
			throw new SQLException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = getUriMatcher().match(uri);
		Cursor cursor = null;
		if (match == PAN_STORE_CODE) {
			// Projection names are joined with commas, so {name, size} gives SELECT name,size FROM
			// pan_store. WHERE and ORDER BY are appended only when selection and sortOrder are
			// non-empty, and selectionArgs bind the ? placeholders.
			String sql = "SELECT ";
			String fields = "";
			if (projection == null || projection.length == 0) {
				fields = "*";
			} else {
				for (int i = 0; i < projection.length; i++) {
					if (i == projection.length - 1) {
						fields += projection[i];
					} else {
						fields += projection[i] + ",";
					}
				}
			}
			sql += fields + " FROM " + PanStoreUri.TABLE_NAME;
			if (!TextUtils.isEmpty(selection)) {
				sql += " WHERE " + selection;
			}
			if (!TextUtils.isEmpty(sortOrder)) {
				sql += " ORDER BY " + sortOrder;
			}
			cursor = PanStoreDao.getInstance(getContext()).rawQuery(sql, selectionArgs);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = getUriMatcher().match(uri);
		switch (match) {
		case PAN_STORE_CODE:
			return PanStoreDao.getInstance(getContext()).update(PanStoreUri.TABLE_NAME, values, selection, selectionArgs);
		}
		return -1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = getUriMatcher().match(uri);
		switch (match) {
		case PAN_STORE_CODE:
			return PanStoreDao.getInstance(getContext()).delete(PanStoreUri.TABLE_NAME, selection, selectionArgs);
		}
		return -1;
	}
}
