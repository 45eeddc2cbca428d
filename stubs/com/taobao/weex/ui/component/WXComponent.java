// Stand-in for the Weex SDK (not served by any registry): one rendered component of a page, under the member names the code calls.
package com.taobao.weex.ui.component;

import java.util.HashMap;
import java.util.Map;

public class WXComponent {
    private final String ref;
    private final WXVContainer parent;
    private final Map<String, Object> attrs = new HashMap<>();

    public WXComponent(String ref, WXVContainer parent) {
        this.ref = ref;
        this.parent = parent;
    }

    /** The container that holds this component, or null for the root. */
    public WXVContainer J0() {
        return parent;
    }

    /** The component's ref. */
    public String b() {
        return ref;
    }

    /** Updates the component's attributes. */
    public void d2(Map<String, Object> newAttrs) {
        // Only merges into a map; Weex applies the new attributes to the component's view.
        attrs.putAll(newAttrs);
    }
}
