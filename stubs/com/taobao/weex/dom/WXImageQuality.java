// Stand-in for the Weex SDK (not served by any registry): the quality an image is asked for.
package com.taobao.weex.dom;

public enum WXImageQuality {
}
