// Stand-in for the Weex SDK (not served by any registry): base of native modules a page calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    protected WXSDKInstance mWXSDKInstance;
}
