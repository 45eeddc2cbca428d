// Stand-in for the Weex SDK (not served by any registry): hands a module's result back to the page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
