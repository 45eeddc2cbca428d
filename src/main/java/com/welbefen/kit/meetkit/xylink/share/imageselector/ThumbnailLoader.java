/*
 * Loads MediaStore thumbnails by image id into ImageViews, keeping up to 200 bitmaps in memory.
 * loadThumbnail answers from the cache or queues a background decode; the worker rotates and
 * caches the bitmap, then posts a message so handleMessage sets it on the waiting view on the
 * handler's thread. mViews links each pending id to its view, and the view's tag records the id it
 * should show now, so a view reused for another id is not overwritten by a stale result. release
 * drops pending messages and queued tasks and clears all state.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.ConcurrentModificationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThumbnailLoader implements Handler.Callback {

    private final int MSG_LOADED = 0;
    private final int MSG_FAILED = 1;

    private final Context mContext;
    private final SparseArray<ImageView> mViews = new SparseArray<ImageView>();
    private final ExecutorService mExecutor;
    private final LruCache<Integer, Bitmap> mCache;
    /**
     * Bound to the looper of the thread that constructs the loader, which is where handleMessage
     * runs and views are touched.
     */
    private final Handler mHandler = new Handler(this);

    public ThumbnailLoader(Context context) {
        // Two fixed worker threads take tasks from ImageLoader.BlockingStack.
        mExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new ImageLoader.BlockingStack());
        // LruCache counts each entry as one unless sizeOf is overridden, so this holds up to 200
        // bitmaps whatever their size.
        mCache = new LruCache<Integer, Bitmap>(200);
        mContext = context;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mExecutor.shutdownNow();
        mCache.evictAll();
        mViews.clear();
    }

    public void loadThumbnail(final int id, ImageView view, final int rotation) {
        view.setTag(id);

        final Bitmap cacheBitmap = mCache.get(id);
        if (cacheBitmap != null) {
            view.setImageBitmap(cacheBitmap);
        } else {
            // Clears any image from a previous id while the new one loads.
            view.setImageBitmap(null);
            // Only one view is kept per id, so a second view asking for the same id while it loads
            // replaces the first.
            mViews.put(id, view);

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = queryThumbnail(id);

                    if (bitmap == null) {
                        Message.obtain(mHandler, MSG_FAILED, id, 0).sendToTarget();
                        L.e("scaled bitmap is null, ignore id=" + id);
                        return;
                    }

                    // Rotation is in degrees and applied before caching, so a 4 by 3 thumbnail
                    // with rotation 90 is stored as 3 by 4; the cache key is the id alone, so
                    // later hits return that rotated bitmap whatever rotation they pass.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(),
                                matrix, false);
                    }
                    mCache.put(id, bitmap);

                    Message.obtain(mHandler, MSG_LOADED, id, 0).sendToTarget();
                }
            });
        }
    }

    public Bitmap queryThumbnail(int id) {
        try {
            return MediaStore.Images.Thumbnails.getThumbnail(
                    mContext.getContentResolver(), id, 0L,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            L.e("read bitmap error , message is " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_LOADED) {
            final int id = msg.arg1;
            final ImageView view = mViews.get(id);

            if (view != null) {
                mViews.remove(id);
                // Skips views whose tag has since been changed to another id by a later
                // loadThumbnail call.
                if (id == (Integer) view.getTag()) {
                    view.setImageBitmap(mCache.get(id));
                }
            }
        } else if (MSG_FAILED == msg.what) {
            final int id = msg.arg1;
            // A failure only drops the pending view, leaving it with the null bitmap set earlier.
            mViews.remove(id);
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
