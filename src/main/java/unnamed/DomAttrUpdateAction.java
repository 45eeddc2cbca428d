package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXErrorCode;

/**
 * Applies an attribute update to the node with the given ref.
 */
class DomAttrUpdateAction extends DomUpdateBase implements com.taobao.weex.dom.h, com.taobao.weex.dom.m {
    private final String ref;
    private final JSONObject attrs;

    DomAttrUpdateAction(String ref, JSONObject attrs) {
        this.ref = ref;
        this.attrs = attrs;
    }

    @Override
    public void a(com.taobao.weex.dom.i domImpl) {
        // A destroyed DOM drops the update without reporting.
        if (domImpl.isDestory()) {
            return;
        }
        com.taobao.weex.k wxSdkInstance = domImpl.a();
        com.taobao.weex.dom.x dFrom = domImpl.d(ref);
        // An unknown ref reports WX_ERR_DOM_UPDATEATTRS, and m(this) is not reached.
        if (dFrom == null) {
            if (wxSdkInstance != null) {
                wxSdkInstance.w("domModule", WXErrorCode.WX_ERR_DOM_UPDATEATTRS);
            }
            return;
        }
        dFrom.r1(attrs);

        domImpl.m(this);

        if (wxSdkInstance != null) {
            wxSdkInstance.w("domModule", WXErrorCode.WX_SUCCESS);
        }
    }

    @Override
    public void b(com.taobao.weex.dom.n taskCenter) {
        com.taobao.weex.ui.component.i component;
        component = taskCenter.b(ref);
        // If the component for ref is gone, the update is dropped silently.
        if (component == null) {
            return;
        }
        component.d2(attrs);
    }
}
