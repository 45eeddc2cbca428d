// Stand-in for the Weex SDK (not served by any registry): one node of a page's DOM, under the member names the code calls.
package com.taobao.weex.dom;

import java.util.HashMap;
import java.util.Map;

public class WXDomObject {
    private final Map<String, Object> attrs = new HashMap<>();

    /** Updates the node's attributes. */
    public void r1(Map<String, Object> newAttrs) {
        attrs.putAll(newAttrs);
    }
}
