/*
 * Builds content URIs for the pan_store table. The provider's authority is looked up once from the
 * app's declared providers and cached in a static field for all later calls.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.welbefen.kit.utils.logutils.MXLog;

public class PanStoreUri {

	protected static final String TABLE_NAME = "pan_store";

	protected static String cachedAuthority;

	public static final class PanStoreColumns implements BaseColumns {
		public static final String PAN_STORE_TABLE = TABLE_NAME;

		public static Uri getUriForId(Context context, long id) {
			return ContentUris.withAppendedId(getContentUri(context), id);
		}

		public static Uri getContentUri(Context context) {
			// Nothing here resets the cache, so the authority found on first use, including the
			// fallback, stays in effect for the process.
			if (cachedAuthority == null) {
				cachedAuthority = lookupAuthority(context);
			}
			return Uri.parse("content://" + cachedAuthority).buildUpon().appendPath(PAN_STORE_TABLE).build();
		}

		// Falls back to the default authority when the provider is not declared in the manifest
		private static String lookupAuthority(Context context) {
			PackageInfo packageInfo = null;
			ProviderInfo[] selfProvider = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
				selfProvider = packageInfo.providers;
			} catch (PackageManager.NameNotFoundException e) {
				MXLog.e("mx_app_warning", e);
			}
			if (selfProvider != null && (selfProvider.length > 0)) {
				for (int i = 0; i < selfProvider.length; i++) {
					// The match is on the provider's class name, so the authority is whatever the
					// manifest declares for PanStoreProvider.
					if (PanStoreProvider.class.getName().equals(selfProvider[i].name)) {
						return selfProvider[i].authority;
					}
				}
			}
			return "com.welbefen.pan.store";
		}
	}
}
