/*
 * Detects screenshots by watching the internal and external image tables of the MediaStore. Each
 * change notification queries the newest image row, and processShot passes its path to the
 * listener when the image was taken after startListening, within the last 30 seconds, and its
 * lowercased path contains a screenshot keyword. Observers dispatch on a main-looper handler, and
 * getInstance and startListening must be called on the main thread. A short list of handled paths
 * stops repeated notifications for one file from reaching the listener twice.
 */
package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Listen the screenshots event.
 * <p></p>
 * First:
 * <code>ScreenShotListenManager manager = ScreenShotListenManager.getInstance(context);</code>
 * manager.setListener(listener);
 * second：
 * Call {@linkplain #startListening()} method to start listen screenshots event.
 * third：
 * Call {@linkplain #stopListening()} method to stop listen.
 * <p>
 * </p>
 */
public class ScreenShotListenManager {

    private static final String TAG = "ScreenShotListenManager";

    /**
     * 读取媒体文件的字段 < API 16
     */
    private static final String[] MEDIA_PROJECTIONS_API_16 = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };

    /**
     * 读取媒体文件的字段 API ≥ 16
     */
    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
    };

    /**
     * 截屏依据中的路径判断关键字
     */
    private static final String[] KEYWORDS = {
            "screenshots", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "截屏"
    };

    /**
     * The singleton keeps the context given on the first getInstance call; later contexts are
     * ignored.
     */
    private static ScreenShotListenManager manager;
    private Context context;

    private ScreenShotListener listener;
    /**
     * Static and computed once by the first instance; when null, the size comparison in
     * isScreenshot is skipped.
     */
    private static Point screenRealSize;

    // Last screenshot path
    private String lastShotPath = null;

    private static Object lock = new Object();

    /**
     * 内容监听对象（用于监听媒体数据库的改变）
     */
    private MediaContentObserver internalObserver;
    private MediaContentObserver externalObserver;

    /**
     * 开始监听的时间戳
     */
    private long startTime;
    /**
     * 处理过的截屏，用于去重（many-onChange）
     */
    private final List<String> handledPaths = new ArrayList<>();

    /**
     * Passing this main-looper handler to each observer makes onChange, and so all query and
     * dedupe work, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Throws IllegalStateException off the main thread; the message includes the fourth stack
     * frame when the trace has at least four.
     */
    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            String methodMsg = null;
            if (traces != null && traces.length >= 4) {
                methodMsg = traces[3].toString();
            }
            throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
        }
    }

    private ScreenShotListenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.context = context;
        // 获得屏幕真实尺寸
        if (screenRealSize == null) {
            screenRealSize = getScreenRealSize();
            if (screenRealSize != null) {
                MXLog.d(TAG, "Screen Real Size: " + screenRealSize.x + " * " + screenRealSize.y);
            } else {
                MXLog.w(TAG, "Get screen real size failed.");
            }
        }
    }

    /**
     * 判断指定的截屏地址是否已处理过，未处理过则记录该地址
     */
    private boolean isRecentlyHandled(String path) {
        if (handledPaths.contains(path)) {
            return true;
        } else if (handledPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                handledPaths.remove(0);
            }
        }
        handledPaths.add(path);
        return false;
    }

    /**
     * Determine whether it is a new screenshot
     *
     * @param dateTaken
     * @param width
     * @param height
     * @return
     */
    private boolean isScreenshot(String path, long dateTaken, int width, int height) {
        // DATE_TAKEN is in milliseconds; e.g. listening from T, a shot at T+5s seen at T+8s
        // passes, while one seen after T+35s does not.
        if (dateTaken >= startTime && System.currentTimeMillis() - dateTaken <= 30000L) {
            // the image size is read but does not reject the image
            if (screenRealSize != null && (width > screenRealSize.x || height > screenRealSize.y)) {
                if (height <= screenRealSize.x) {
                    int realHeight = screenRealSize.y;
                }
            }
            // An empty or null path is never a screenshot, whatever its time.
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            path = path.toLowerCase();
            // if the time matches and the path has a keyword, is screenshot
            for (String keyWork : KEYWORDS) {
                if (path.contains(keyWork)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the image size
     *
     * @param imagePath Image path, can not be empty
     * @return
     */
    private Point readImageSize(String imagePath) {
        // Decoding bounds only reads the header without allocating pixels; on a decode failure
        // BitmapFactory sets outWidth and outHeight to -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Gets the real size of the screen
     *
     * @return
     */
    private Point getScreenRealSize() {
        // On API 17 and later uses getRealSize; earlier versions try the raw-size methods by
        // reflection and fall back to the display's width and height. An exception in the outer
        // block returns the zero-sized Point.
        Point size = null;
        try {
            size = new Point();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
            } else {
                // 4.2以前
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    size.set(((Integer) mGetRawW.invoke(display)).intValue(), ((Integer) mGetRawH.invoke(display)).intValue());
                } catch (Exception e) {
                    size.set(display.getWidth(), display.getHeight());
                    MXLog.e("mx_app_warning",e);
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning",e);
        }
        return size;
    }

    /**
     * One observer per content URI; every change, whatever selfChange is, re-queries that URI.
     */
    private class MediaContentObserver extends ContentObserver {

        private Uri uri;

        public MediaContentObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryLatestMedia(uri);
        }
    }

    /**
     * query latest media record of database.
     *
     * @param contentUri the media content URI
     */
    private void queryLatestMedia(Uri contentUri) {
        Cursor cursor = null;
        try {
            // The first row is the newest by date taken. Before API 30, limit 1 is appended to the
            // sort order so only that row is returned.
            cursor = context.getContentResolver().query(contentUri, Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? MEDIA_PROJECTIONS_API_16 : MEDIA_PROJECTIONS, null, null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? " desc limit 1" : " desc"));

            if (cursor == null) {
                MXLog.e(TAG, "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                MXLog.d(TAG, "Cursor no data.");
                return;
            }

            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            // The indexes stay -1 below API 16, which forces the size to be read from the file
            // below.
            int widthIndex = -1;
            int heightIndex = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
            }

            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int width = 0, height = 0;
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // 某些设备上不会存储图片的尺寸，所以手动计算。
                Point size = readImageSize(data);
                width = size.x;
                height = size.y;
            }
            processShot(data, dateTaken, width, height);
        } catch (Exception e) {
            // Any failure, including a missing DATA column, is logged and swallowed so the
            // observer keeps running.
            MXLog.e("mx_app_warning",e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void processShot(String data, long dateTaken, int width, int height) {
        if (isScreenshot(data, dateTaken, width, height)) {
            MXLog.d(TAG, "ScreenShot: path = " + data + "; size = " + width + " * " + height
                    + "; date = " + dateTaken);
            // With no listener the path is not recorded in handledPaths, because the && stops
            // before isRecentlyHandled.
            if (listener != null && !isRecentlyHandled(data)) {
                listener.onShot(data);
            }
        } else {
            // if the path is not screenshot，not screenshot。
            MXLog.w(TAG, "Media content changed, but not screenshot: path = " + data
                    + "; size = " + width + " * " + height + "; date = " + dateTaken);
        }
    }

    /**
     * Checks the main thread before the double-checked creation; the context argument matters only
     * on the first call.
     */
    public static ScreenShotListenManager getInstance(Context context) {
        checkMainThread();
        if (manager == null) {
            synchronized (lock) {
                if (manager == null) {
                    manager = new ScreenShotListenManager(context);
                }
            }
        }
        return manager;
    }

    public String getLastShotPath() {
        return lastShotPath;
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public void setLastShotPath(String lastShotPath) {
        this.lastShotPath = lastShotPath;
    }

    /**
     * callback interface when screenshot completed.
     */
    public interface ScreenShotListener {
        void onShot(String imagePath);
    }

    /**
     * Start screenshot listening
     */
    public void startListening() {

        // Resets the dedupe list and start time, then builds fresh observers; registering with
        // notifyForDescendants true makes changes to individual row URIs under each table trigger
        // too.
        checkMainThread();
        handledPaths.clear();
        startTime = System.currentTimeMillis();
        internalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);

    }

    /**
     * Stop listen
     */
    public void stopListening() {
        // Clears the listener first, unregisters each observer that exists, then resets startTime
        // to 0 and empties the dedupe list.
        setListener(null);
        if (internalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                MXLog.e("mx_app_warning",e);
            }

            internalObserver = null;
        }

        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                MXLog.e("mx_app_warning",e);
            }
            externalObserver = null;
        }
        startTime = 0;
        handledPaths.clear();
    }
}
