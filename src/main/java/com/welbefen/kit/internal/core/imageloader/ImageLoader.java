package com.welbefen.kit.internal.core.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The kit's image loading over Glide: puts images (URLs, files, URIs, resources) into views with
 * the given options, loads them in the background, and preloads them. Images of the kit's server
 * are requested with the session's headers (see TunnelUrlFetcher).
 */
public class ImageLoader {

    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    public static final RequestOptions AVATAR_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).circleCrop();
    public static final RequestOptions ARTICLE_SMALL_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
    public static final RequestOptions ARTICLE_BIG_OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop();
    public static final RequestOptions CACHE_NONE = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    private static final ImageLoader INSTANCE = new ImageLoader();

    /** Told when a preload ends. */
    public interface PreloadCallback {

        void onSuccess(Object data, Drawable drawable);

        void onError(Object data, Throwable error);
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * What Glide should load for a URL: a File for "file://", the URL with the session's headers
     * for the kit's server, else the text itself.
     */
    public static Object checkModel(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("file://")) {
            return new File(Uri.parse(url).getPath());
        }
        Map<String, String> headers = TunnelUrlFetcher.requestHeaders;
        String host = MXKit.getInstance().getKitConfiguration() != null
                ? MXKit.getInstance().getKitConfiguration().getServerHost() : null;
        if (headers != null && !headers.isEmpty() && host != null && isOnHost(url, host)) {
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            return new GlideUrl(url, builder.build());
        }
        return url;
    }

    /** Whether the URL begins with the server host text and that host text ends there. */
    public static boolean isOnHost(String url, String host) {
        if (!url.startsWith(host)) {
            return false;
        }
        if (url.length() == host.length() || host.endsWith("/")) {
            return true;
        }
        char next = url.charAt(host.length());
        return next == '/' || next == '?' || next == '#';
    }

    public void displayImage(String url, ImageView view) {
        load(checkModel(url), view, null, false, null);
    }

    public void displayImage(String url, ImageView view, RequestOptions options) {
        load(checkModel(url), view, options, false, null);
    }

    public void displayImage(String url, ImageView view, RequestOptions options, boolean animate) {
        load(checkModel(url), view, options, animate, null);
    }

    public void displayImage(String url, ImageView view, ImageLoadingListener listener) {
        load(checkModel(url), view, null, false, listener);
    }

    public void displayImage(String url, ImageView view, RequestOptions options, ImageLoadingListener listener) {
        load(checkModel(url), view, options, false, listener);
    }

    /** Shows the thumbnail first and replaces it with the original once that is loaded. */
    public void displayImage(String thumbUrl, String originalUrl, ImageView view, RequestOptions options, boolean animate) {
        loadWithThumbnail(thumbUrl, originalUrl, view, options, animate, null);
    }

    public void displayImage(String thumbUrl, String originalUrl, ImageView view, RequestOptions options,
            ImageLoadingListener listener) {
        loadWithThumbnail(thumbUrl, originalUrl, view, options, false, listener);
    }

    public void displayImage(Uri uri, ImageView view) {
        load(uri, view, null, false, null);
    }

    public void displayImage(Uri uri, ImageView view, RequestOptions options, boolean animate) {
        load(uri, view, options, animate, null);
    }

    public void displayImage(File file, ImageView view) {
        load(file, view, null, false, null);
    }

    public void displayImage(File file, ImageView view, RequestOptions options) {
        load(file, view, options, false, null);
    }

    public void displayImage(int resId, ImageView view) {
        load(resId, view, null, false, null);
    }

    public void displayImage(Integer resId, ImageView view, RequestOptions options) {
        load(resId, view, options, false, null);
    }

    /** Shows the image with its corners rounded by radiusDp. */
    public void displayRoundedImage(String url, ImageView view, int radiusDp) {
        if (view == null) {
            return;
        }
        int radiusPx = Math.max(1, Math.round(radiusDp * view.getResources().getDisplayMetrics().density));
        load(checkModel(url), view, new RequestOptions().transform(new RoundedCorners(radiusPx)), false, null);
    }

    /** Loads the image as the given class in the background; the result comes on the main thread. */
    public <T> Observable<T> loadImageAsync(Context context, String url, Class<T> clazz) {
        return loadImageAsync(context, url, null, clazz);
    }

    public <T> Observable<T> loadImageAsync(Context context, String url, RequestOptions options, final Class<T> clazz) {
        final Context appContext = context.getApplicationContext();
        final Object model = checkModel(url);
        final RequestOptions requestOptions = options != null ? options : DEFAULT_OPTIONS;
        return Observable.fromCallable(() -> Glide.with(appContext).as(clazz).load(model).apply(requestOptions).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void preloadImage(Context context, String url) {
        preloadImage(context, url, null);
    }

    /** Loads the image into the caches without showing it. */
    public void preloadImage(Context context, final String url, final PreloadCallback callback) {
        Glide.with(context.getApplicationContext()).load(checkModel(url)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (callback != null) {
                    callback.onError(url, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                    boolean isFirstResource) {
                if (callback != null) {
                    callback.onSuccess(url, resource);
                }
                return false;
            }
        }).preload();
    }

    private void loadWithThumbnail(String thumbUrl, String originalUrl, ImageView view, RequestOptions options,
            boolean animate, ImageLoadingListener listener) {
        RequestBuilder<Drawable> builder = builder(checkModel(originalUrl), view, options, animate, listener);
        if (builder == null) {
            return;
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            builder = builder.thumbnail(Glide.with(view).load(checkModel(thumbUrl)));
        }
        builder.into(view);
    }

    private void load(Object model, ImageView view, RequestOptions options, boolean animate, ImageLoadingListener listener) {
        RequestBuilder<Drawable> builder = builder(model, view, options, animate, listener);
        if (builder != null) {
            builder.into(view);
        }
    }

    private RequestBuilder<Drawable> builder(Object model, final ImageView view, RequestOptions options, boolean animate,
            final ImageLoadingListener listener) {
        if (view == null) {
            return null;
        }
        RequestBuilder<Drawable> builder;
        try {
            builder = Glide.with(view).load(model);
        } catch (IllegalArgumentException e) {
            // The view's activity is already destroyed.
            MXLog.e("glide", "displayImage: " + e.getMessage());
            return null;
        }
        if (options != null) {
            builder = builder.apply(options);
        }
        if (animate) {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (listener != null) {
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                    listener.onLoadFailed(view);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource,
                        boolean isFirstResource) {
                    listener.onLoadCompleted(view, resource);
                    return false;
                }
            });
        }
        return builder;
    }
}
