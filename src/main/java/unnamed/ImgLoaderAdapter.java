/*
 * Contract a Weex image component calls to fill an ImageView from a URL, passing along Weex's
 * quality and strategy.
 */
package unnamed;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

/**
 * Loads the images of a Weex page into their views.
 */
public interface ImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
