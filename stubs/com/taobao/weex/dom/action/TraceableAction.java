// Stand-in for the Weex SDK (not served by any registry): base of the DOM and render actions.
package com.taobao.weex.dom.action;

public abstract class TraceableAction {
}
