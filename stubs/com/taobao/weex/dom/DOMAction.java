// Stand-in for the Weex SDK (not served by any registry): a change applied to a page's DOM, under the member names the code calls.
package com.taobao.weex.dom;

public interface DOMAction {
    /** Applies the change to the DOM. */
    void a(DOMActionContext context);
}
