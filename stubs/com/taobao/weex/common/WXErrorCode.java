// Stand-in for the Weex SDK (not served by any registry): the result codes a module reports.
package com.taobao.weex.common;

public enum WXErrorCode {
    WX_SUCCESS,
    WX_ERR_DOM_UPDATEATTRS
}
