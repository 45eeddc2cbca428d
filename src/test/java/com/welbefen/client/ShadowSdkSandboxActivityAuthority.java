/*
 * Shadows a hidden platform class by its name (isInAndroidSdk is false) and answers every sandbox
 * check with false, so activities started through the tab ActivityGroup carry on as ordinary
 * activities.
 */
package com.welbefen.client;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host only: the platform asks whether an activity started inside an ActivityGroup (the main
 * screen's tabs) belongs to the SDK sandbox; Robolectric's system context cannot answer, and no
 * activity of this app does.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, whatever context and intent are passed, null included.
        return false;
    }
}
