/*
 * Watches the system auto-rotate setting and reapplies the activity's screen orientation through
 * WindowUtils.setScreenOrientation each time it changes. The content resolver is taken only when a
 * cached current user with an identity exists. Without one, startObserver and stopObserver both
 * return without doing anything.
 */
package com.welbefen.kit.internal.common.contentObserver;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.WindowUtils;

import unnamed.CacheManager;

public class RotationObserver extends ContentObserver {
	private Activity mContext;
	private ContentResolver mResolver;

	public RotationObserver(Activity c, Handler handler){
		super(handler);
		mContext = c;
		UserAccount currentUser = CacheManager.getInstance()
						.getCurrentUser();
		if(currentUser == null || currentUser.getCurrentIdentity() == null){
			return;
		}
		mResolver  = mContext.getContentResolver();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		WindowUtils.setScreenOrientation(mContext);
	}

	public void startObserver(){
		if(mResolver == null){
			return;
		}
		// notifyForDescendants is false, so only changes to the auto-rotate setting's own URI
		// reach onChange.
		mResolver.registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), false, this);
	}

	public void stopObserver(){
		if(mResolver == null){
			return;
		}
		mResolver.unregisterContentObserver(this);
	}
}
