/*
 * Sets up the kit only in the master process; other processes just record the instance and return.
 * onCreate configures the kit and its foreground and background detectors, installs the map
 * adapter for chat locations, starts the background initializer and registers the video-call
 * receiver. It then runs initDelayedData only if privacy is already allowed; otherwise that is
 * left to a later call. resetLoginState is a static helper for logout.
 */
package com.welbefen.client;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.welbefen.client.core.ClientCoreManager;
import com.welbefen.client.location.LocationMapAdapter;
import com.welbefen.client.receiver.ScreenReceiver;
import com.welbefen.kit.MXApplication;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXKitConfiguration;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.push.assist.MXPushAssistKit;

import unnamed.NotificationHelper;

/**
 * The application: starts the kit with the client's configuration and the client's listeners.
 * What talks to third parties (vendor push) waits until the privacy terms are accepted.
 */
public class AppApplication extends MXApplication {

    /**
     * Set in onCreate before the master-process check, so it is non-null in every process once the
     * application is created, and null before that.
     */
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Non-master processes stop here and get no kit init, no receiver and no push services.
        if (!MXKit.isMasterProcess(this)) {
            return;
        }
        MXKit.setAppContext(this);
        MXKit.getInstance().init(this, new MXKitConfiguration(this));
        MXKit.getInstance().initForeBackgroundDetector(this);
        MXKit.getInstance().addKitMXForegroundListener(this);
        MXKit.getInstance().initBackgroundDetector(this);
        // The supplier builds a new LocationMapAdapter each time the chat manager asks for one.
        MXUIEngine.getInstance().getChatManager().setLocationMapAdapterLisener(() -> new LocationMapAdapter(this));
        ClientAppInitializer.startInBackground(this);
        registerScreenReceiver();
        // On a first start the terms are not yet accepted, so the push services wait for a later
        // initDelayedData call.
        if (!MXKit.isPrivacyNotAllowed(this)) {
            initDelayedData();
        }
    }

    /**
     * An incoming video call wakes the screen and lifts the keyguard.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter("com.welbefen.client.push.video");
        // From API 33 the receiver must also be marked not exported; both branches accept only
        // senders holding the app's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new ScreenReceiver(), filter, MXKit.getInstance().getAppSignaturePermission(), null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new ScreenReceiver(), filter, MXKit.getInstance().getAppSignaturePermission(), null);
        }
    }

    /**
     * Starts what may only run once the privacy terms are accepted: the vendor push services.
     */
    public void initDelayedData() {
        MXKit.getInstance().initPushDependentMode(this);
        new MXPushAssistKit().init(this);
    }

    /**
     * After a logout: forgets the client's login state and the notifications of the old session.
     */
    public static void resetLoginState(Context context) {
        ClientCoreManager.getInstance().reset();
        NotificationHelper.cancelAllNotifications(context);
    }
}
