/*
 * A started service (onBind returns null) that controls how long the floating call window lives.
 * On creation it registers itself with FloatServiceHolder and listens for
 * ACTION_CLOSE_SYSTEM_DIALOGS through a HomeWatcherReceiver. Each FloatViewController call is
 * passed on to the static CallFloatWindowManager.
 */
package com.welbefen.kit.meetkit.xylink.utils;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class FloatMonkService extends Service implements FloatViewController {
    private HomeWatcherReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startFloat() {
        CallFloatWindowManager.createFloatWindow(getApplicationContext());
    }

    @Override
    public void stop() {
        // receiver is set to null after it is unregistered, so a later stop() or onDestroy() does
        // not unregister it twice. The framework rejects a second unregister with an
        // IllegalArgumentException.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        CallFloatWindowManager.stopFloatWindow();

    }

    @Override
    public boolean isShowing() {
        return CallFloatWindowManager.isFloatWindowShowing();
    }

    @Override
    public void refresh(int callTime) {
        CallFloatWindowManager.refreshFloatWindow(this);
    }

    @Override
    public void close() {
        CallFloatWindowManager.closeFloatWindow();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FloatServiceHolder.getInstance().attach(this);
        receiver = new HomeWatcherReceiver();
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window is destroyed before the receiver check, so teardown happens even when stop()
        // has already run.
        CallFloatWindowManager.destroyFloatWindow();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }


    }

    @Override
    public void show() {
        CallFloatWindowManager.showFloatWindow();
    }
}
