package org.apache.cordova.engine.mx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SystemWebViewEngineTest {

    private static final String PAGE = "file:///android_asset/appstore/plugin/apps/demo/www/index.html";

    /** A page in the web container calls a JS plugin as cordova.js does, and the answer comes back to it. */
    @Test
    public void pagePluginCallIsAnsweredToThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXWebActivity.class).putExtra("MXKIT_WEB_LAUNCH_URL", PAGE);
        MXWebActivity activity = Robolectric.buildActivity(MXWebActivity.class, intent).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        ExposedJsApi nativeApi = (ExposedJsApi) shadowOf(engine.webView).getJavascriptInterface("_cordovaNative");
        assertNotNull(nativeApi);

        // cordova.js gets the bridge secret through a prompt, asking for the eval bridge (mode 3)
        int secret = Integer.parseInt(engine.bridge.promptOnJsPrompt(PAGE, "", "gap_init:3"));
        nativeApi.exec(secret, "MXCommon", "checkLicense", "MXCommon1", "[\"gtasks\"]");
        shadowOf(Looper.getMainLooper()).idle();

        String js = shadowOf(engine.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("MXCommon1") && js.contains("false"));
    }
}
