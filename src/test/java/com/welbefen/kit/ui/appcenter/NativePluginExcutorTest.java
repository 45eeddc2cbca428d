/*
 * Builds the to-do app's info by hand, without a server, and launches it through the app-centre
 * controller from a resumed activity. It then runs the main looper's pending work and checks that
 * the last toast is the licence message, which shows that launching got as far as the licence
 * check.
 */
package com.welbefen.kit.ui.appcenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativePluginExcutorTest {

    /**
     * Tapping the to-do app (a native plugin shipped with the client) creates its plugin, which stops
     * at the licence check: the stand-in grants no licence.
     */
    @Test
    public void launchingTheToDoPluginReachesItsLicenceCheck() {
        // tapped on a screen of the app (toasts show only while the app is in the foreground)
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the id, type, version code and name are set, enough for the controller to treat the
        // app as a native plugin to create.
        AppInfo todo = new AppInfo();
        todo.setApp_id("gtasks");
        todo.setType(3);
        todo.setVersion_code(1);
        todo.setName("待办");

        // The null arguments and the final true are passed as they are; the launch posts work to
        // the main thread.
        AppCenterController.getInstance().launch(context, todo, null, null, null, true);
        // Running the main looper's queued tasks lets the plugin start and show its toast before
        // the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.mx_license_content), ShadowToast.getTextOfLatestToast());
    }
}
