/*
 * Performs the long-press menu's album save on the pool thread, following the same order as the
 * save button. An original-flagged image with an original URL is stored and marked saved;
 * otherwise FileUtil.saveToAlbum runs once any image has loaded, and a try-later toast is shown if
 * none has.
 */
package com.welbefen.kit.internal.common;

import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

class SaveAlbumTask implements Runnable {
    final ImageOptionListener optionListener;

    SaveAlbumTask(ImageOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    @Override
    public void run() {
        if (optionListener.imageUrl.isOriginal_image() && !TextUtils.isEmpty(optionListener.imageUrl.getOrignalUrl())) {
            if (optionListener.activity.storeImage(optionListener.imageUrl.getOrignalUrl())) {
                optionListener.activity.savedList.add(optionListener.imageUrl);
                return;
            }
        }
        // loadedImage covers loads on any page, not only the pressed image.
        if (optionListener.activity.loadedImage) {
            FileUtil.saveToAlbum(optionListener.activity, optionListener.imageUrl.getOrignalUrl());
        } else {
            KitCommonUtils.showToast(optionListener.activity, optionListener.activity.getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
        }
    }
}
