/*
 * Android service that turns each start request into a new floating ball. onStartCommand reads the
 * avatar and app id extras set by MiniProgramsBallHelper.showFloatingView and passes them, with
 * the application context, to MiniProgramsBallWindowManager.show; binding is not supported.
 */
package com.welbefen.kit.internal.web;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class MiniProgramsBallService extends Service {

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String avatar = intent.getStringExtra("mxkit_web_floating_app_icon");// 头像
		String appId = intent.getStringExtra("mxkit_web_floating_app_id");
		MiniProgramsBallWindowManager.show(getApplicationContext(), avatar, appId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
