package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches {@link ImageDetailsActivity} for one or more image URLs.
 */
public final class ImageDetailsLauncher {

    /**
     * Opens the image-details viewer for a single image, without an extra bundle.
     */
    public static void openImage(Context context, String thumbnailUrl, String originalUrl) {
        openImageDetails(context, thumbnailUrl, originalUrl, false, null);
    }

    /**
     * Opens the image-details viewer for a single image.
     *
     * @param thumbnailUrl base URL; a size suffix is appended to build the normal URL.
     * @param originalUrl  the url of the original image, or empty to fall back to the normal URL.
     * @param isOriginal   whether the original image is wanted.
     * @param bundle       optional bundle put on the intent, or {@code null}.
     */
    public static void openImageDetails(Context context,
                                        String thumbnailUrl,
                                        String originalUrl,
                                        boolean isOriginal,
                                        Bundle bundle) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();

        ImageUrl imageUrl = new ImageUrl();
        String highres = thumbnailUrl + "/1280x1280";
        imageUrl.setThumbnailUrl(thumbnailUrl);
        if (!TextUtils.isEmpty(highres)) {
            imageUrl.setNormalUrl(highres);
            if (!TextUtils.isEmpty(originalUrl)) {
                imageUrl.setOrignalUrl(originalUrl);
            } else {
                imageUrl.setOrignalUrl(highres);
            }
        } else {
            imageUrl.setNormalUrl(thumbnailUrl);
            imageUrl.setOrignalUrl(thumbnailUrl);
        }
        imageUrl.setOriginal_image(isOriginal);
        imageUrls.add(imageUrl);

        intent.putExtra("image_position", 0);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        if (bundle != null) {
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the image-details viewer for a list of URLs, skipping empty ones.
     *
     * @param urls       full URLs (thumbnail == normal == original).
     * @param startIndex index of the image to show first.
     */
    public static void openImageList(Context context, List<String> urls, int startIndex) {
        Intent intent = new Intent(context, ImageDetailsActivity.class);
        ArrayList<ImageUrl> imageUrls = new ArrayList<>();
        int position = startIndex;
        for (int i = 0; i < startIndex && i < urls.size(); i++) {
            if (TextUtils.isEmpty(urls.get(i))) {
                position--;
            }
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            ImageUrl imageUrl = new ImageUrl();
            imageUrl.setThumbnailUrl(url);
            imageUrl.setNormalUrl(url);
            imageUrl.setOrignalUrl(url);
            imageUrl.setOriginal_image(false);
            imageUrls.add(imageUrl);
        }
        intent.putExtra("image_position", position);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("activity_start_anim",
                MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
        context.startActivity(intent);
    }
}
