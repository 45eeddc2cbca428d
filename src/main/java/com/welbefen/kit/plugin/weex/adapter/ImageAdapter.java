package com.welbefen.kit.plugin.weex.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.lang.reflect.Field;

import unnamed.ImgLoaderAdapter;

public class ImageAdapter implements ImgLoaderAdapter {


  private void getImageBydrawableName(View view,String drawableUrl) {
    String[] parts = drawableUrl.split("//");
    String drawableName = "";
    if (parts != null && parts.length > 1) {
      drawableName = parts[1];
    }
    try {
      Field field = R.drawable.class.getField(drawableName);
      // R.drawable fields are static, so the argument to getInt is ignored.
      int resourceId = field.getInt(field);
      view.setBackgroundResource(resourceId);
    } catch (NoSuchFieldException e) {
      MXLog.e("mx_app_warning",e);
    } catch (IllegalAccessException e) {
      MXLog.e("mx_app_warning",e);
    }
  }

  @Override
  public void setImage(final String url, final ImageView view, WXImageQuality
      quality, final WXImageStrategy strategy) {

    WXSDKManager.t().K(new Runnable() {

      @Override
      public void run() {
        if (view == null || view.getLayoutParams() == null) {
          return;
        }

        if (TextUtils.isEmpty(url)) {
          view.setImageBitmap(null);
          return;
        }

        String temp = url;
        // A relative path such as "/img/a.png" becomes the server host followed by "/img/a.png".
        if (!temp.startsWith("http") && !temp.startsWith("drawable://")) {
          temp = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }

        final String finalUrl = temp;
        // Layout sizes of zero or less, which include MATCH_PARENT (-1) and WRAP_CONTENT (-2),
        // skip loading entirely, so an image is set only when both dimensions are explicit.
        if (view.getLayoutParams().width <= 0 || view.getLayoutParams().height <= 0) {
          return;
        }

        if(!TextUtils.isEmpty(finalUrl)&&finalUrl.startsWith("drawable://")){
          getImageBydrawableName(view,finalUrl);
        }else {
          ImageLoader.getInstance().displayImage(finalUrl, view);
        }
      }
    }, 0);


  }

}
