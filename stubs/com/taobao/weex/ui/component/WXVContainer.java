// Stand-in for the Weex SDK (not served by any registry): a component that holds child components.
package com.taobao.weex.ui.component;

public class WXVContainer extends WXComponent {
    public WXVContainer(String ref, WXVContainer parent) {
        super(ref, parent);
    }
}
