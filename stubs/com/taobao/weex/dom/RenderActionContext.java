// Stand-in for the Weex SDK (not served by any registry): what a render change can reach, under the member names the code calls.
package com.taobao.weex.dom;

import com.taobao.weex.ui.component.WXComponent;

public interface RenderActionContext {
    /** The component with the given ref, or null. */
    WXComponent b(String ref);
}
