// Stand-in for the Weex SDK (not served by any registry): one page instance, under the member names the code calls; there is no JavaScript engine here, so a page whose bundle exists is handed back as a plain view of the bundle's text, and a missing one reports an exception.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WXSDKInstance {
    /** Error code reported for a page whose bundle can't be read. */
    public static final String ERR_NO_BUNDLE = "-1";

    private final Context context;
    private IWXRenderListener renderListener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    /** The context the instance was made with. */
    public Context O() {
        return context;
    }

    /** Registers the render listener. */
    public void O0(IWXRenderListener listener) {
        renderListener = listener;
    }

    /** Renders the page at a remote url. */
    public void e1(String pageName, String url, Map<String, Object> options, String jsonInitData, int width, int height, WXRenderStrategy flag) {
        render(url, width, height);
    }

    /** Renders the page at a local url. */
    public void a1(String pageName, String url, Map<String, Object> options, String jsonInitData, int width, int height, WXRenderStrategy flag) {
        render(url, width, height);
    }

    /** Reads the page's bundle off the main thread, then hands its plain view (or the exception) to the listener there. */
    private void render(final String url, final int width, final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String bundle;
                // A malformed url throws MalformedURLException, an IOException, so it too ends in
                // onException rather than escaping the thread.
                try (InputStream in = new URL(url).openStream()) {
                    bundle = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    bundle = null;
                }
                final String text = bundle;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read here on the main thread, so clearing it through
                        // onActivityDestroy before this runs drops the result silently.
                        if (renderListener == null) {
                            return;
                        }
                        if (text == null) {
                            renderListener.onException(WXSDKInstance.this, ERR_NO_BUNDLE, "no bundle at " + url);
                            return;
                        }
                        TextView view = new TextView(context);
                        view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                        renderListener.onViewCreated(WXSDKInstance.this, view);
                        renderListener.onRenderSuccess(WXSDKInstance.this, width, height);
                    }
                });
            }
        }).start();
    }

    /** Activity stopped. */
    public void h() {
    }

    /** Reports a module's result to the SDK's statistics; there are none here. */
    public void w(String module, com.taobao.weex.common.WXErrorCode code) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
        renderListener = null;
    }
}
