/*
 * Starts MXWebActivity under Robolectric with a launch URL and reaches its Cordova engine through
 * the private appView field. One test plays the part of cordova.js: it gets the bridge secret from
 * a prompt and calls a plugin through the JavaScript interface. It then reads the answer either
 * from exec's return value or from script evaluated in the web view. The other test checks which
 * script requests the engine's web view client answers from the app's assets for a remote page.
 */
package org.apache.cordova.engine.mx;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.welbefen.kit.plugin.web.MXWebActivity;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SystemWebViewEngineTest {

    /**
     * A page under the Android asset URL, so it is loaded from the app's own files.
     */
    private static final String PAGE = "file:///android_asset/appstore/plugin/apps/demo/www/index.html";

    /** A page in the web container calls a JS plugin as cordova.js does, and the answer comes back to it. */
    @Test
    public void pagePluginCallIsAnsweredToThePage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXWebActivity.class).putExtra("MXKIT_WEB_LAUNCH_URL", PAGE);
        MXWebActivity activity = Robolectric.buildActivity(MXWebActivity.class, intent).setup().get();
        // appView is not exposed, so it is read by reflection; renaming the field breaks the test
        // here.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        // A null here means the engine never added its ExposedJsApi to the web view under this
        // name.
        ExposedJsApi nativeApi = (ExposedJsApi) shadowOf(engine.webView).getJavascriptInterface("_cordovaNative");
        assertNotNull(nativeApi);

        // cordova.js gets the bridge secret through a prompt, asking for the eval bridge (mode 3)
        int secret = Integer.parseInt(engine.bridge.promptOnJsPrompt(PAGE, "", "gap_init:3"));
        // exec only accepts the secret the prompt returned. The last argument is the plugin's JSON
        // argument array, and the callback id MXCommon1 ties the answer to this call.
        String answer = nativeApi.exec(secret, "MXCommon", "checkLicense", "MXCommon1", "[\"gtasks\"]");
        // Plugin work posted to the main looper runs now, before the answer is looked for.
        shadowOf(Looper.getMainLooper()).idle();

        // an answer ready at once comes back as exec's result, a later one through the bridge
        if (answer == null || answer.isEmpty()) {
            answer = shadowOf(engine.webView).getLastEvaluatedJavascript();
        }
        // The answer must carry this call's callback id and a false result from the licence check.
        assertTrue(answer, answer.contains("MXCommon1") && answer.contains("false"));
    }

    /**
     * A remote page that did not load cordova.js gets the app's copy: the scripts MXCommon injects
     * ("...?mxinject") and those cordova.js then loads are answered from the app's assets.
     */
    @Test
    public void aRemotePageGetsTheAppsCordovaScripts() throws Exception {
        // A remote http page, so cordova.js does not come with it from the app's assets.
        String page = "http://127.0.0.1:9/apps/notice/index.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXWebActivity.class).putExtra("MXKIT_WEB_LAUNCH_URL", page);
        MXWebActivity activity = Robolectric.buildActivity(MXWebActivity.class, intent).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        WebViewClient client = shadowOf(engine.webView).getWebViewClient();
        // Injected scripts are requested under the page's own directory with the asset path after
        // it, and each answer is checked by a marker its body must contain.
        String base = "http://127.0.0.1:9/apps/notice/http/android_asset/appstore/plugin/core/www/";

        assertTrue(read(client.shouldInterceptRequest(engine.webView, base + "cordovacheck.js?mxinject")).contains("cordova.js"));
        assertTrue(read(client.shouldInterceptRequest(engine.webView, base + "cordova.js?mxinject")).contains("PLATFORM_VERSION_BUILD_LABEL"));
        assertTrue(read(client.shouldInterceptRequest(engine.webView, base + "cordova_plugins.js?mxinject")).contains("com.welbefen.mx"));
        assertTrue(read(client.shouldInterceptRequest(engine.webView, base + "plugins/com.welbefen.mx/www/mx.js?mxinject")).contains("MXCommon"));
        // the page's own files are left to the web view
        assertTrue(client.shouldInterceptRequest(engine.webView, "http://127.0.0.1:9/apps/notice/app.js") == null);
    }

    /**
     * Reads the whole response body as UTF-8 text. A null response fails first, since a null
     * response means the web view fetches the URL itself.
     */
    private static String read(WebResourceResponse response) throws Exception {
        assertNotNull(response);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
