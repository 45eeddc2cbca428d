// Stand-in for the Weex SDK (not served by any registry): options of an image load.
package com.taobao.weex.common;

public class WXImageStrategy {
}
