// Stand-in for the Weex SDK (not served by any registry): a change applied to a page's rendered components, under the member names the code calls.
package com.taobao.weex.dom;

public interface RenderAction {
    /** Applies the change to the rendered components. */
    void b(RenderActionContext context);
}
