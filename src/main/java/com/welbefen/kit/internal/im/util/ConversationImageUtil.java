/*
 * Static helpers for chat media that resolve cache directories, find an image already in Glide's
 * disk cache for a message, and load emoji, picture and video-cover images into chat ImageViews.
 * Display methods prefer a local file that exists over a remote URL and hand the request to Glide
 * or the kit ImageLoader. Their completion callbacks set layout params, image and visibility, then
 * notify an optional listener. Sizes come from the message's "WxH" resolution string or from the
 * decoded bitmap, scaled so the longer side equals the message picture dimension. A single chat's
 * stored avatar ornament can also be replaced after its old avatar cache entry is cleared.
 */
package com.welbefen.kit.internal.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.WrappedEmoji;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage.Mode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener.Impl;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.AccountHolder;

public class ConversationImageUtil {

    /**
     * Throwing blocks instantiation even through reflection, so the class is used only through its
     * static members.
     */
    private ConversationImageUtil() {
        throw new AssertionError();
    }

    /**
     * Builds "<cacheRoot>/imageCache" from the kit configuration, creating the directory on first
     * use; the video and thumbnail variants below follow the same pattern with their own subfolder
     * names.
     */
    public static String getImageCacheDir() {
        File localFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "imageCache");
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return localFile.getAbsolutePath();
    }

    public static String getVideoCacheDir() {
        File localFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoCache");
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return localFile.getAbsolutePath();
    }

    public static String getVideoThumbnailDir() {
        File localFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "videoThumbail");
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        return localFile.getAbsolutePath();
    }

    /**
     * Uses the app-private "voice" directory, which Context.getDir creates if needed; returns null
     * when ContextProvider has no context yet.
     */
    public static String getVoiceCacheDir() {
        Context context = ContextProvider.getContext();
        if (context != null)
            return context.getDir("voice", Context.MODE_PRIVATE).getAbsolutePath();
        return null;
    }

    /**
     * Get the cached image path via message object.
     * Checks the original image, then the preview, then the thumbnail in the Glide disk cache.
     *
     * @return the cached file path, or null if nothing is cached
     */
    public static String getCachedImagePath(Context context, ConversationMessage message) {
        // All three candidates are normalized first, so the Glide cache lookups below use the same
        // path form the loaders use.
        String url = PathUtils.normalizePath(message.getDownload_url());
        String previewUrl = PathUtils.normalizePath(message.getOpen_preview_url());
        String thumbUrl = PathUtils.normalizePath(message.getThumbnail_url());
        // An existing local thumbnail replaces both the thumbnail and the preview candidate, so a
        // local file wins over either remote URL.
        if (FileUtil.isFileExists(message.getLocalThumbnail())) {
            thumbUrl = PathUtils.normalizePath(message.getLocalThumbnail());
            previewUrl = thumbUrl;
        }
        if (FileUtil.isFileExists(message.getLocalOriginal())) {
            url = PathUtils.normalizePath(message.getLocalOriginal());
        }
        File localFile;
        // The original is consulted only for messages flagged as original images; otherwise the
        // lookup goes straight to preview, then thumbnail. The first file that exists on disk is
        // returned.
        if (message.isOriginal_image() && !TextUtils.isEmpty(url)) {
            localFile = GlideDiskCacheSyncTask.getImageCacheFile(context, url);
            if (localFile != null && localFile.exists()) {
                return stripFileScheme(localFile.getAbsolutePath());
            }
        }
        if (!TextUtils.isEmpty(previewUrl)) {
            localFile = GlideDiskCacheSyncTask.getImageCacheFile(context, previewUrl);
            if (localFile != null && localFile.exists()) {
                return stripFileScheme(localFile.getAbsolutePath());
            }
        }
        // Last resort; the result is null when even the thumbnail has no cached file.
        localFile = GlideDiskCacheSyncTask.getImageCacheFile(context, thumbUrl);
        if (localFile != null && localFile.exists()) {
            return stripFileScheme(localFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Scales so the longer side equals pictureSize, keeping the aspect ratio. For an 800x600
     * bitmap and a size of 300, the ratio is 0.375, giving 300x225; for 600x1200 the ratio is
     * 0.25, giving 150x300. For a null bitmap both sides stay 0, and 0 times the infinite ratio is
     * NaN, which casts to 0, so the result is 0x0.
     */
    private static int[] computeScaledSize(Bitmap bitmap, int pictureSize) {
        int width = 0;
        int height = 0;
        int dstWidth = 0;
        int dstHeight = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        float ratio = 0.0F;
        if (width >= height)
            ratio = pictureSize / (float) width;
        else
            ratio = pictureSize / (float) height;
        dstWidth = (int) (width * ratio);
        dstHeight = (int) (height * ratio);
        return new int[]{dstWidth, dstHeight};
    }

    /**
     * Same scaling as computeScaledSize, but the source size comes from a "WxH" string. An empty
     * array means the string was empty or not two digit-only parts, and callers then fall back to
     * measuring the bitmap.
     */
    private static int[] scaledSizeFromResolution(int pictureSize, String resolution) {
        if (!TextUtils.isEmpty(resolution)) {
            int dstWidth = 0;
            int dstHeight = 0;
            int width = 0;
            int height = 0;

            // "1080x1920" with a size of 300 gives a ratio of 300/1920 = 0.15625 and returns {168,
            // 300}. Since split drops trailing empty parts, "1080x" yields one part and returns
            // the empty array.
            String[] splits = resolution.split("x");
            if (splits.length == 2) {
                if (TextUtils.isDigitsOnly(splits[0]) && TextUtils.isDigitsOnly(splits[1])) {
                    width = Integer.parseInt(splits[0]);
                    height = Integer.parseInt(splits[1]);
                } else {
                    return new int[0];
                }
            } else {
                return new int[0];
            }
            float ratio = 0;
            if (width >= height)
                ratio = pictureSize / (float) width;
            else
                ratio = pictureSize / (float) height;
            dstWidth = (int) (width * ratio);
            dstHeight = (int) (height * ratio);
            return new int[]{dstWidth, dstHeight};
        } else {
            return new int[0];
        }
    }

    /**
     * Requires the view's parent to be a FrameLayout. Returns child 0 if it is an ImageView,
     * otherwise child 1 cast to ImageView.
     */
    private static ImageView findSiblingImageView(ImageView view) {
        return (ImageView) (((FrameLayout) view.getParent()).getChildAt(0) instanceof ImageView ?
                ((FrameLayout) view.getParent()).getChildAt(0) :
                ((FrameLayout) view.getParent()).getChildAt(1));
    }

    /**
     * Memoized by getThumbCacheDir on its first call and reused for the process lifetime.
     */
    private static String thumbCacheDir;

    /**
     * The first call needs ContextProvider to have a context; later calls return the stored path
     * without touching the context.
     */
    public static String getThumbCacheDir() {
        if (thumbCacheDir == null) {
            Context context = ContextProvider.getContext();

            thumbCacheDir = context.getDir("thumb", Context.MODE_PRIVATE).getAbsolutePath();
        }
        return thumbCacheDir;
    }

    /**
     * 获取对应的缩略图文件夹路径
     */
    public static String getThumbnailDirFor(ConversationMessage message) {
        // Received images and videos take the directory part of the preview URL. Other messages
        // derive a server-side thumbnail path from the second-to-last segment of the download URL.
        String ret = null;
        if (message.getMessageMode().equals(ConversationMessage.Mode.RECEIVE_IMAGE) || message
                .getMessageMode() == ConversationMessage.Mode.RECEIVE_VIDEO) {
            String previewUrl = message.getOpen_preview_url();
            if (previewUrl != null)
                ret = previewUrl.substring(0, previewUrl.lastIndexOf("/"));
        } else {
            String downloadUrl = message.getDownload_url();
            if (downloadUrl != null && !downloadUrl.equals("")) {
                // For a download URL "/files/123/download", splitedUrl is "/files/123" and
                // versionId is "123", giving "/uploaded_file_versions/123/thumbnail".
                String splitedUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf("/"));
                String versionId = splitedUrl.substring(splitedUrl.lastIndexOf("/") + 1, splitedUrl.length());
                ret = File.separator + "uploaded_file_versions" + File.separator + versionId + File.separator + "thumbnail";
            }
        }
        return ret;
    }

    /**
     * Both names resolve inside the voice cache directory; returns File.renameTo's result, which
     * is false when the rename does not happen.
     */
    public static boolean renameVoiceFile(String oldName, String newName) {

        File oldFile = new File(getVoiceCacheDir(), oldName);
        return oldFile.renameTo(new File(getVoiceCacheDir(), newName));
    }

    private static String stripFileScheme(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.replaceFirst("file://", "");
        } else
            return path;
    }

    /**
     * Hides the view when there is no emoji. Otherwise it clears the previous bitmap so a recycled
     * view does not flash the old image, and sizes the view before loading.
     */
    public static void displayEmoji(final ImageView siv, ConversationMessage message, WrappedEmoji wrappedEmoji, final
    ImageLoadingListener listener) {
        if (wrappedEmoji == null) {
            siv.setVisibility(View.GONE);
        } else {
            siv.setImageBitmap(null);
            siv.setVisibility(View.VISIBLE);

            // Falls back to a square of the standard message picture size when no emoji size is
            // known.
            int[] size = AccountHolder.getEmojiSize(wrappedEmoji.mEmoji);
            int defaultSize = siv.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size);
            if (size == null)
                size = new int[]{defaultSize, defaultSize};
            LayoutParams slp = siv.getLayoutParams();
            slp.width = size[0];
            slp.height = size[1];
            siv.setLayoutParams(slp);
            siv.setScaleType(ScaleType.CENTER_CROP);
            String thumbUrl = null;
            String originalUrl = null;
            // A local thumbnail is checked first, and the local original is checked only when no
            // thumbnail file exists.
            if (FileUtil.isFileExists(message.getLocalThumbnail())) {
                thumbUrl = PathUtils.normalizePath(message.getLocalThumbnail());
            } else if (FileUtil.isFileExists(message.getLocalOriginal())) {
                originalUrl = PathUtils.normalizePath(message.getLocalOriginal());
            }
            // check local resource, if path does not exist use the online path
            if (originalUrl == null || (originalUrl.startsWith("file://") && !new File(originalUrl.replace("file://", ""))
                    .exists())) {
                thumbUrl = PathUtils.normalizePath(wrappedEmoji.mEmoji.getThumbnail());
                originalUrl = PathUtils.normalizePath(wrappedEmoji.mEmoji.getPath());
            }
            // The ImageLoader gets both a thumbnail and an original URL, and the callback sets the
            // drawable itself.
            ImageLoader.getInstance().displayImage(thumbUrl, originalUrl, siv, null, new Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                    // Animated GIF drawables do not play until started, so start() is called after
                    // they are attached.
                    imageView.setImageDrawable(drawable);
                    if (drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).start();
                    }
                }
            });

        }
    }

    public static void displayMessageEmoji(ImageView siv, ConversationMessage message, ImageLoadingListener
            loadingListener) {
        displayMessageEmojiWithMode(siv, message, false, loadingListener);
    }

    /**
     * Like displayEmoji, but user35Mode forces a 35dp square without animation, and completion is
     * forwarded to the caller's listener.
     */
    public static void displayMessageEmojiWithMode(final ImageView siv, ConversationMessage message, final boolean user35Mode, final ImageLoadingListener
            loadingListener) {
        WrappedEmoji wrappedEmoji = message.getWrappedEmoji();
        if (wrappedEmoji == null) {
            siv.setVisibility(View.GONE);
        } else {
            siv.setImageBitmap(null);
            siv.setVisibility(View.VISIBLE);
            // The 35dp size is converted to pixels for this view's display density.
            if (user35Mode) {
                LayoutParams slp = siv.getLayoutParams();
                slp.width = WindowUtils.dip2px(siv.getContext(), 35);
                slp.height = WindowUtils.dip2px(siv.getContext(), 35);
                siv.setLayoutParams(slp);
            } else {
                int defaultSize = siv.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size);

                int[] size = AccountHolder.getEmojiSize(wrappedEmoji.mEmoji);
                if (size == null)
                    size = new int[]{defaultSize, defaultSize};
                LayoutParams slp = siv.getLayoutParams();
                slp.width = size[0];
                slp.height = size[1];
                siv.setLayoutParams(slp);
            }

            siv.setScaleType(ScaleType.CENTER_CROP);
            String thumbUrl = null;
            String originalUrl = null;
            // The local-file selection and remote fallback match displayEmoji's rules.
            if (FileUtil.isFileExists(message.getLocalThumbnail())) {
                thumbUrl = PathUtils.normalizePath(message.getLocalThumbnail());
            } else if (FileUtil.isFileExists(message.getLocalOriginal())) {
                originalUrl = PathUtils.normalizePath(message.getLocalOriginal());
            }
            // check local resource, if path does not exist use the online path
            if (originalUrl == null || (originalUrl.startsWith("file://") && !new File(originalUrl.replace("file://", "")).exists())) {
                thumbUrl = PathUtils.normalizePath(wrappedEmoji.mEmoji.getThumbnail());
                originalUrl = PathUtils.normalizePath(wrappedEmoji.mEmoji.getPath());
            }
            ImageLoader.getInstance().displayImage(thumbUrl, originalUrl, siv, null, new Impl() {
                @Override
                public void onLoadCompleted(ImageView imageView, Drawable drawable) {
                    imageView.setImageDrawable(drawable);
                    // In the 35dp mode a GIF is shown unstarted, so only its still frame appears.
                    if (!user35Mode && drawable instanceof GifDrawable) {
                        ((GifDrawable) drawable).start();
                    }
                    if (loadingListener != null) {
                        loadingListener.onLoadCompleted(imageView, drawable);
                    }
                }
            });

        }
    }

    /**
     * Loads the thumbnail as a bitmap and sizes the view from the decoded image, right-aligning it
     * for messages the user sent.
     */
    public static void displayChatImage(final Context context, final ConversationMessage currentMessage, final ImageView iv,
                                        final ImageLoadingListener
                                                loadingListener) {
        // An existing local thumbnail replaces the remote thumbnail URL as the request source.
        final String pictureUrl = currentMessage.getThumbnail_url();
        String requestUrl = pictureUrl;
        if (FileUtil.isFileExists(currentMessage.getLocalThumbnail()))
            requestUrl = currentMessage.getLocalThumbnail();

        final int pictureSize = context.getResources().getDimensionPixelSize(R.dimen
                .mx_conversation_message_pic_size);

        // Used as Glide's error request, so the adapt URL is loaded only if the primary request
        // fails.
        RequestBuilder<Bitmap> errorRequestBuilder = Glide.with(context).asBitmap().load(ImageLoader.checkModel(PathUtils.normalizePath(currentMessage.getAdaptUrl())));

        // Caches both source and transformed data on disk, and keeps the memory cache enabled.
        Glide.with(context).asBitmap().load(ImageLoader.checkModel(PathUtils.normalizePath(requestUrl))).listener(new
                LoggerRequestListener<>("IMImage")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache
                (false)).error(errorRequestBuilder).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                MXLog.log("glide", "ConversationUI#showChatImage() error");
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Scales the decoded bitmap so its longer side equals the message picture
                // dimension.
                final int[] size = ConversationImageUtil.computeScaledSize(resource, pictureSize);
                int height = size[1];
                int width = size[0];
                // Skips the tall-image check when the scaled width is 0, which also keeps the
                // division below from hitting zero.
                if (width != 0) {
                    // Integer ratio of height to width. For a scaled size of 10x300 it is 30, at
                    // least 15, so the width becomes 300/15 = 20. The image is then reloaded
                    // through displayChatImageSized at 20x300, and this callback returns early.
                    int parts = height / width;
                    final int finalParts = 15;
                    if (parts >= finalParts) {
                        size[0] = height / finalParts;
                        displayChatImageSized(context, currentMessage, iv, loadingListener, size[0], size[1]);
                        return;
                    }
                }

                // New FrameLayout params replace any earlier ones, so gravity starts as the
                // default and only sent images and videos are pushed to the right.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1]);
                if (currentMessage.getMessageMode() == Mode.SENDER_IMAGE || currentMessage.getMessageMode() == Mode
                        .SENDER_VIDEO)
                    lp.gravity = Gravity.RIGHT;

                iv.setLayoutParams(lp);

                iv.setImageBitmap(resource);
                iv.setVisibility(View.VISIBLE);
                // The listener receives null as the drawable because the image was set as a
                // bitmap.
                if (loadingListener != null) {
                    loadingListener.onLoadCompleted(iv, null);
                }

            }
        });
    }

    /**
     * Same load as displayChatImage, but Glide decodes at the given override size and the view
     * uses exactly width x height. The tall-image check is not repeated here.
     */
    public static void displayChatImageSized(final Context context, final ConversationMessage currentMessage, final ImageView iv,
                                             final ImageLoadingListener
                                                     loadingListener, final int width, final int height) {
        final String pictureUrl = currentMessage.getThumbnail_url();
        String requestUrl = pictureUrl;
        if (FileUtil.isFileExists(currentMessage.getLocalThumbnail()))
            requestUrl = currentMessage.getLocalThumbnail();

        final int pictureSize = context.getResources().getDimensionPixelSize(R.dimen
                .mx_conversation_message_pic_size);

        RequestBuilder<Bitmap> errorRequestBuilder = Glide.with(context).asBitmap().load(ImageLoader.checkModel(PathUtils.normalizePath(currentMessage.getAdaptUrl())));

        // override(width, height) makes Glide decode to the target size instead of the view's own
        // measured size.
        Glide.with(context).asBitmap().load(ImageLoader.checkModel(PathUtils.normalizePath(requestUrl))).listener(new
                LoggerRequestListener<>("IMImage")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache
                (false)).error(errorRequestBuilder).override(width,height).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                MXLog.log("glide", "ConversationUI#showChatImage() error");
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                // Layout uses the passed-in size rather than the bitmap's dimensions, which keeps
                // the width floor chosen by displayChatImage.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                if (currentMessage.getMessageMode() == ConversationMessage.Mode.SENDER_IMAGE || currentMessage.getMessageMode() ==
                        ConversationMessage.Mode
                        .SENDER_VIDEO)
                    lp.gravity = Gravity.RIGHT;

                iv.setLayoutParams(lp);

                iv.setImageBitmap(resource);
                iv.setVisibility(View.VISIBLE);
                if (loadingListener != null) {
                    loadingListener.onLoadCompleted(iv, null);
                }

            }
        });
    }

    /**
     * Shows a placeholder at the final size before the bitmap arrives when the message carries a
     * parsable resolution, then swaps in the loaded image. The view and its sibling ImageView get
     * the same layout params.
     */
    public static void displayChatImageWithPlaceholder(final Context context, final ConversationMessage currentMessage, final
    ImageView iv, final boolean
                                                               imageMsg, final ImageLoadingListener loadingListener) {
        // Hidden first, so the view stays invisible when there is no resolution to place a
        // placeholder with.
        iv.setVisibility(View.GONE);
        String pictureUrl = currentMessage.getThumbnail_url();
        // Source order: the adapt URL if set, then an existing local thumbnail, then the remote
        // thumbnail URL.
        if (!TextUtils.isEmpty(currentMessage.getAdaptUrl())) {
            pictureUrl = currentMessage.getAdaptUrl();
        } else if (FileUtil.isFileExists(currentMessage.getLocalThumbnail()))
            pictureUrl = currentMessage.getLocalThumbnail();

        int pictureSize = context.getResources().getDimensionPixelSize(R.dimen
                .mx_conversation_message_pic_size);

        String imageUrl = PathUtils.normalizePath(pictureUrl);
        RequestBuilder<Bitmap> builder;
        int placeId = R.drawable.mx_conversation_image_msg_place;
        if (imageMsg)
            placeId = R.drawable.mx_conversation_image_msg_place;
        else
            placeId = R.drawable.mx_conversation_video_msg_place;
        // The result is captured by the callback below: a non-empty array fixes the size up front,
        // and an empty one defers sizing to the decoded bitmap.
        int[] resolutions = scaledSizeFromResolution(pictureSize, currentMessage.getResolution());
        if (resolutions.length != 0) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resolutions[0], resolutions[1]);
            //set layout params for sibling view
            ImageView siblingImageView = findSiblingImageView(iv);
            if (siblingImageView != null) {
                siblingImageView.setLayoutParams(layoutParams);
            }
            //set placeholder to hold position
            iv.setLayoutParams(layoutParams);
            iv.setScaleType(ScaleType.CENTER_CROP);
            iv.setImageResource(placeId);
            iv.setVisibility(View.VISIBLE);
        }

        // Unlike displayChatImage there is no error request here, so a failed load only logs, and
        // the placeholder stays if one was shown.
        builder = Glide.with(context).asBitmap().load(ImageLoader.checkModel(imageUrl)).listener(new LoggerRequestListener<>("IMImage"))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false));
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                MXLog.log("glide", "ConversationUI#showChatImage() error");
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Reuses the resolution-derived size when available, so the view does not resize
                // when the placeholder is replaced.
                int[] size;
                if (resolutions.length == 0)
                    size = ConversationImageUtil.computeScaledSize(resource, pictureSize);
                else
                    size = resolutions;

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size[0], size[1]);
                // The sibling is re-sized here as well, which covers the case where no resolution
                // was parsed and nothing was sized beforehand.
                ImageView siblingImageView = findSiblingImageView(iv);
                if (siblingImageView != null) {
                    siblingImageView.setLayoutParams(lp);
                }

                iv.setLayoutParams(lp);
                iv.setImageBitmap(resource);
                iv.setVisibility(View.VISIBLE);
                if (loadingListener != null) {
                    loadingListener.onLoadCompleted(iv, null);
                }
            }
        });
    }

    /**
     * 当头像饰物更新时候，需要调用此方法，更新缓存信息
     *
     * @param context          Context
     * @param odId             单聊对方用户Id
     * @param ornamentUrl      头像饰物Url
     * @return 是否更新成功
     */
    public static boolean updateConversationAvatarOrnament(Context context,
                                                           int odId, String ornamentUrl) {
        // Stays false unless a logged-in identity exists and a single chat with odId is found.
        boolean success = false;
        UserAccount currentUserInfo = CacheManager.getInstance().getCurrentUser();
        if (currentUserInfo != null && currentUserInfo.getCurrentIdentity() != null) {
            int userID = currentUserInfo.getCurrentIdentity().getId();

            ChatDatabase chatDatabase = ChatDatabase.getInstance(context);

            // 查询已存在的单聊会话
            List<Conversation> conversations = ChatDatabase.getInstance(context)
                    .findSingleConversations(odId, userID);
            //如果存在则更新头像饰物
            if (conversations != null && !conversations.isEmpty()) {
                // Only the first matching single conversation is updated.
                Conversation c = conversations.get(0);

                MXLog.log("mxdebug", "[ConversationCacheUtil] [updateConversationAvatarOrnament]"
                        + " userID:{}，currentUserID:{}，c.id:{}，c.ornamentUrl:{}，avatarOrnamentUrl:{}", odId, userID, c.getConversation_id(), c.getOrnament_url(), ornamentUrl);
                // 更新本地缓存的头像饰物并清除相应的缓存
                ImageUtil.clearAvatarCache(MXKit.getInstance().getKitConfiguration().getServerHost
                        () + c.getOrnament_url(), userID);
                // Assigned only after the avatar cache clear above, which is keyed by the server
                // host plus the old ornament URL; the database row is then updated from this
                // object.
                c.setOrnament_url(ornamentUrl);
                chatDatabase.updateOrnamentUrl(c);
                success = true;
            } else {
                MXLog.log("mxdebug", "[ConversationCacheUtil] [updateConversationAvatarOrnament] single chat " +
                        "conversation not exist!");
            }
        } else {
            MXLog.log("mxdebug", "[ConversationCacheUtil] [updateConversationAvatarOrnament] currentUserInfo is null!");
        }
        // True only when the ornament was stored for a found conversation.
        return success;
    }
}
