/*
 * A Weex action that updates a node's attributes twice: on the DOM object with this ref, then on
 * the rendered component with the same ref. The DOM step reports success or an update-attrs error
 * to the instance.
 */
package unnamed;

import com.taobao.weex.dom.action.TraceableAction;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXErrorCode;

class DomAttrUpdateAction extends TraceableAction implements com.taobao.weex.dom.DOMAction, com.taobao.weex.dom.RenderAction {
    private final String ref;
    private final JSONObject attrs;

    DomAttrUpdateAction(String ref, JSONObject attrs) {
        this.ref = ref;
        this.attrs = attrs;
    }

    @Override
    public void a(com.taobao.weex.dom.DOMActionContext domImpl) {
        if (domImpl.isDestory()) {
            return;
        }
        com.taobao.weex.WXSDKInstance wxSdkInstance = domImpl.a();
        // A missing node is reported as an attribute-update error and stops here, so this action
        // is not passed to m.
        com.taobao.weex.dom.WXDomObject dFrom = domImpl.d(ref);
        if (dFrom == null) {
            if (wxSdkInstance != null) {
                wxSdkInstance.w("domModule", WXErrorCode.WX_ERR_DOM_UPDATEATTRS);
            }
            return;
        }
        dFrom.r1(attrs);

        // Passed on only after the attributes are applied to the DOM object.
        domImpl.m(this);

        if (wxSdkInstance != null) {
            wxSdkInstance.w("domModule", WXErrorCode.WX_SUCCESS);
        }
    }

    @Override
    public void b(com.taobao.weex.dom.RenderActionContext taskCenter) {
        com.taobao.weex.ui.component.WXComponent component;
        component = taskCenter.b(ref);
        // If no component has this ref, the render step is silently skipped.
        if (component == null) {
            return;
        }
        component.d2(attrs);
    }
}
