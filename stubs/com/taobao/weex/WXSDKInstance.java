// Stand-in for the Weex SDK (not served by any registry): one page instance, under the member names the code calls; there is no JavaScript engine here, so every render reports an exception.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.Map;

public class WXSDKInstance {
    /** Error code reported for every render: no Weex engine is available. */
    public static final String ERR_NO_ENGINE = "-1";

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
        fail(url);
    }

    /** Renders the page at a local url. */
    public void a1(String pageName, String url, Map<String, Object> options, String jsonInitData, int width, int height, WXRenderStrategy flag) {
        fail(url);
    }

    private void fail(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (renderListener != null) {
                    renderListener.onException(WXSDKInstance.this, ERR_NO_ENGINE, "no Weex engine to render " + url);
                }
            }
        });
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
