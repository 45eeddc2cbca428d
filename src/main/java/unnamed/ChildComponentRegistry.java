package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChildComponentRegistry {

    private com.taobao.weex.ui.component.WXVContainer host;




    public ChildComponentRegistry(com.taobao.weex.ui.component.WXVContainer component) {
        host = component;
    }



    /**
     * Register a subcomponent in the map, under the ref of its parent component
     * @param component sub component
     */
    public void register(com.taobao.weex.ui.component.WXComponent component,
            Map<String, Map<String, com.taobao.weex.ui.component.WXComponent>> barrier) {
        com.taobao.weex.ui.component.WXVContainer parent = component.J0();
        // Components without a parent are ignored.
        if (parent == null)
            return;

        Map<String, com.taobao.weex.ui.component.WXComponent> barrierChildren = barrier.get(parent.b());
        if (barrierChildren == null) {
            barrierChildren = new ConcurrentHashMap<>();
        }
        // The first registration of a ref wins, and a duplicate does not replace it.
        if (barrierChildren.containsKey(component.b())) {
            return;
        }
        barrierChildren.put(component.b(), component);
        // Stored back so a newly created child map lands in barrier. The inner map is concurrent;
        // barrier itself is the caller's.
        barrier.put(parent.b(), barrierChildren);
    }



    /**
     * Unregister a subcomponent from the map entry of its parent component.
     * @param component the subcomponent to remove
     */
    public void unregister(com.taobao.weex.ui.component.WXComponent component,
            Map<String, Map<String, com.taobao.weex.ui.component.WXComponent>> barrier) {
        com.taobao.weex.ui.component.WXVContainer parent = component.J0();
        if (parent == null)
            return;

        Map<String, com.taobao.weex.ui.component.WXComponent> barrierChildren = barrier.get(parent.b());
        if (barrierChildren == null) {
            return;
        }
        // An emptied child map stays in barrier.
        barrierChildren.remove(component.b());
    }



}
