// Stand-in for the Weex SDK (not served by any registry): what a DOM change can reach, under the member names the code calls.
package com.taobao.weex.dom;

import com.taobao.weex.WXSDKInstance;

public interface DOMActionContext {
    boolean isDestory();

    /** The page instance. */
    WXSDKInstance a();

    /** The DOM object with the given ref, or null. */
    WXDomObject d(String ref);

    /** Queues a render change to follow the DOM change. */
    void m(RenderAction action);
}
