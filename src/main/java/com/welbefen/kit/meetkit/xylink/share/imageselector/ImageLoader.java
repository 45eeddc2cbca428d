/*
 * Process-wide singleton that loads images into ImageViews through Glide, using the Context stored
 * by initialize. It also provides BlockingStack, a task queue that hands out its newest entry
 * first.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static ImageLoader sharedInstance = new ImageLoader();

    private Context context;
    private File cacheDir;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return sharedInstance;
    }

    /**
     * Must run before either load method, since both pass the stored context to Glide. Creates an
     * imagecache folder under external cache when external storage is mounted, otherwise under
     * internal cache.
     */
    public void initialize(Context context) {
        this.context = context;
        String storageState = Environment.getExternalStorageState();
        File baseDir = Environment.MEDIA_MOUNTED.equals(storageState)
                ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(baseDir, "imagecache");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * The same drawable is used while loading and on failure; the listener gets Glide's success or
     * failure callbacks for the bitmap.
     */
    public void loadBitmap(String path, ImageView imageView, @DrawableRes int resId, RequestListener<Bitmap> listener) {
        RequestOptions options = new RequestOptions().error(resId).placeholder(resId);
        Glide.with(context)
                .asBitmap()
                .load(path).listener(listener)
                .apply(options)
                .into(imageView);
    }

    /**
     * Taking from the tail while insertions still go to the tail makes this a last-in, first-out
     * stack: a consumer calling poll or take gets the most recently added task first.
     */
    public static final class BlockingStack extends LinkedBlockingDeque<Runnable> {
        private static final long serialVersionUID = 3077829709719998005L;

        public BlockingStack() {
            super();
        }

        public BlockingStack(int capacity) {
            super(capacity);
        }

        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            return super.pollLast(timeout, unit);
        }

        @Override
        public Runnable take() throws InterruptedException {
            return super.takeLast();
        }
    }

}
