/*
 * Tests the app center's plugin lookups under Robolectric. A plugin shipped in the assets is read
 * directly. For a plugin with no properties file, the test expects version 0 and not installed. It
 * then writes a plugin.properties file under that plugin's app path and checks the version, name,
 * launch path and parsed AppConfig read back from it. A second test checks that the download
 * manager lets a registered progress view be garbage collected.
 */
package com.welbefen.kit.ui.appcenter.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class AppcenterUtilsTest {

    /**
     * Robolectric's application context, shared by every lookup in both tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A plugin shipped in the APK is found in the assets, one installed later in the app store home. */
    @Test
    public void installedPluginsAreReadFromTheirProperties() throws Exception {
        assertEquals("native", AppcenterUtils.getAPPType(context, "gtasks"));
        assertTrue(AppcenterUtils.isAssetApp(context, "gtasks"));
        assertEquals(1, AppcenterUtils.getAPPVsrsionCode(context, "gtasks"));

        // Nothing has been written for "survey" yet, so the version code is expected to be 0 and
        // the plugin not installed.
        assertEquals(0, AppcenterUtils.getAPPVsrsionCode(context, "survey"));
        assertFalse(AppcenterUtils.isPluginAppInstalled(context, "survey"));
        File dir = new File(AppcenterUtils.getAppPath("survey"));
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "plugin.properties"))) {
            // The locations value is a comma-separated list: immore_single and immore_ocu.
            out.write("type=html5\nversion_code=7;\nversion_name=2.1\nlaunch_url=/home.html\nlocations=immore_single,immore_ocu\n");
        }
        assertEquals(7, AppcenterUtils.getAPPVsrsionCode(context, "survey"));
        assertEquals("2.1", AppcenterUtils.getAPPVsrsionName(context, "survey"));
        // The file declares type html5, and a lookup under "native" is expected to give null.
        assertNull(AppcenterUtils.getAPPConfig(context, "native", "survey", false));
        assertEquals("file://" + dir.getPath() + "/www/", AppcenterUtils.getWebPluginLaunchBasePath(context, "survey", false));

        AppInfo survey = new AppInfo();
        survey.setApp_id("survey");
        survey.setType(3);
        AppConfig config = new AppConfigParser().parse(context, survey);
        assertEquals("/home.html", config.getAppPluginConfig().getLaunchUrl());
        assertTrue(config.getAppDetailConfig().isAppInLocation("immore_ocu"));
        // immore_muti is not among the listed locations.
        assertFalse(config.getAppDetailConfig().isAppInLocation("immore_muti"));
    }

    /** The download progress view of a screen that has closed is not kept from being freed. */
    @Test
    public void aClosedScreensProgressViewIsFreed() {
        TextView progress = new TextView(context);
        AppCenterDownloadManager.getInstance().addProgressView("survey", progress);
        WeakReference<TextView> shown = new WeakReference<>(progress);
        // Clears the only strong local reference, so only the manager could still keep the view
        // alive.
        progress = null;
        // System.gc is only a request, so it is retried up to 20 times until the referent clears.
        for (int i = 0; i < 20 && shown.get() != null; i++) {
            System.gc();
        }
        assertNull(shown.get());
    }
}
