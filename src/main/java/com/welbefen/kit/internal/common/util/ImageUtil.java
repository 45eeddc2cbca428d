/*
 * Static Android helpers for images: turning server-relative paths into full URLs, showing avatars
 * through the kit's ImageLoader with a uid query added, decoding files at reduced size, rotating
 * by EXIF orientation, scaling, capping JPEG size, base64 conversion and writing bitmaps to disk.
 * The server host, image folder and avatar options are read from MXKit on each call. The file
 * decoders make two passes over the same path: a bounds-only decode with inJustDecodeBounds fills
 * outWidth and outHeight, a sample size is worked out from them, and a second decode loads the
 * pixels.
 */
package com.welbefen.kit.internal.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntRange;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtil {

    /**
     * Null or empty input gives null. Strings that start with "http" (which covers https) or
     * "file" are returned unchanged. Anything else is appended to the server host as it stands,
     * with no separator added: "/a.png" becomes host + "/a.png".
     */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("http")) {
            return url;
        }

        if (url.startsWith("file")) {
            return url;
        }

        return MXKit.getInstance().getKitConfiguration().getServerHost() + url;
    }

    @SuppressLint("CheckResult")
    public static void displayAvatar(ImageView target, String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        RequestOptions options = new RequestOptions() //
                .skipMemoryCache(false) //
                .diskCacheStrategy(DiskCacheStrategy.ALL) //
                .error(R.drawable.mx_default_icon_avatar) //
                .placeholder(R.drawable.mx_default_icon_avatar);
        // The corner radius in pixels comes from MXKit. The second argument is the margin, here
        // zero.
        options.transform(new RoundedCornersTransformation(MXKit.getInstance().getAvatarRoundPixels(), 0));

        try {
            imageLoader.displayImage(Uri.parse(url), target, options, false);
        } catch (Exception e) {
            MXLog.e("error", e);
        }

    }

    /**
     * Rotates by orientation degrees with filtering. On success the input bitmap is recycled, so
     * callers must use only the returned bitmap afterward. If createBitmap runs out of memory, the
     * original comes back untouched and unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // Calculate the image rotation
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(orientation);
        Bitmap rotateBitmap = null;
        // An OutOfMemoryError is swallowed here, which leaves rotateBitmap null so that the
        // fallback below applies.
        try {
            // Create a new rotated image
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), rotateMatrix, true);
        } catch (OutOfMemoryError e) {
        }
        // 异常发生时使用原图
        if (rotateBitmap == null) {
            rotateBitmap = bitmap;
        }
        // 如果图像发生旋转，回收原图
        if (bitmap != rotateBitmap) {
            bitmap.recycle();
        }
        return rotateBitmap;
    }

    /**
     * The file is decoded only when EXIF reports 90, 180 or 270. It is then rotated and
     * overwritten in place as JPEG quality 80, so the pixels are stored upright and a PNG path
     * still receives JPEG bytes.
     */
    public static void rotateImageFile(String localPath) {
        if (!TextUtils.isEmpty(localPath)) {
            int rotate = readExifRotation(localPath);
            if (rotate != 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                Bitmap rotatedBitmap = ImageUtil.rotateBitmap(bitmap, rotate);
                ImageUtil.saveBitmapAsJpeg(rotatedBitmap, localPath);
            }
        }
    }

    public static File saveBitmapAsPng(Bitmap bitmap, String url) {
        String name = url.replaceAll("/", "") + ".png";
        File imageEngineDir = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath());
        if (!imageEngineDir.exists()) {
            imageEngineDir.mkdirs();
        }
        File imageFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath()
                + File.separator + name);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(imageFile);
            // Quality 90 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            MXLog.log("mxdebug", "[ImageUtil] [saveBitmap] success!");
            return imageFile;
        } catch (FileNotFoundException e) {
            MXLog.log("mxdebug", "[ImageUtil] [saveBitmap] error and FileNotFoundException is {}", e);
            e.printStackTrace();
        } catch (IOException e) {
            MXLog.log("mxdebug", "[ImageUtil] [saveBitmap] error and IOException is {}", e);
            e.printStackTrace();
        }
        return null;
    }

    public static void displayUserAvatarById(ImageView target, String url, int id) {
        //为了防止用户切换用户，uid变化，但是获取到的头像是以前用户的问题，此处uid需要改变
        //id为用户的uid
        url = appendUid(url, id);
        displayAvatar(target, url);
    }

    /**
     * The value is joined by string concatenation, so a null value produces "?uid=null".
     */
    public static void displayUserAvatarByValue(ImageView target, String url, Object value) {
        //为了防止用户切换用户，uid变化，但是获取到的头像是以前用户的问题，此处uid需要改变
        //value为用户的uid
        url = appendUid(url, value);
        displayAvatar(target, url);
    }

    /**
     * Same uid handling as displayUserAvatarById, but it loads with the kit's own avatar display
     * options instead of the rounded-corner options built in displayAvatar. Failures are logged.
     */
    public static void displayAvatarWithOptions(ImageView target, String url, int id) {
        url = appendUid(url, id);
        ImageLoader imageLoader = ImageLoader.getInstance();     // Get singleton instance
        try {
            imageLoader.displayImage(Uri.parse(url), target,
                    MXKit.getInstance().getAvatarDisplayImageOptions(), false);
        } catch (Exception e) {
            MXLog.e("error", e);
        }

    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 50x50 uses
     * factors 0.25 and 0.5. Null input gives null, and the source bitmap is neither changed nor
     * recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newW, int newH) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // 计算缩放比例
        float scaleW = ((float) newW) / w;
        float scaleH = ((float) newH) / h;
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * "?uid=" is always added with a question mark, whatever the url already holds. Only urls that
     * start with "/" get the host: "/a.png" with 7 becomes host + "/a.png?uid=7". Unlike
     * resolveUrl, other relative forms are left as they are.
     */
    public static String appendUid(String url, Object value) {
        // 追加uid参数，以/开头的相对地址补全服务器地址
        url += "?uid=" + value;

        if (url.startsWith("/")) {
            url = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
        }
        return url;
    }

    /**
     * Decode a base64 encoded image into a Bitmap.
     *
     * @param base64 The source base64 encoded image string.
     * @return The image decoded into a bitmap, null if the string is empty or not a decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (!TextUtils.isEmpty(base64)) {
            // The DEFAULT flag skips line breaks, so the wrapped output of
            // bitmapToBase64WithQuality decodes here. BitmapFactory returns null when the bytes
            // are not an image.
            final byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }
        return null;
    }

    /**
     * Encode a Bitmap into a base64 string of JPEG format at quality 100.
     *
     * @param bitmap The image to be encoded.
     * @return The base64 encoded string representing the image.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64WithFormat(bitmap, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Encode a Bitmap into a base64 string at quality 100.
     *
     * @param bitmap The image to be encoded.
     * @param format Specify a supported format.
     * @return The base64 encoded string representing the image.
     */
    public static String bitmapToBase64WithFormat(Bitmap bitmap, Bitmap.CompressFormat format) {
        return bitmapToBase64WithQuality(bitmap, format, 100);
    }

    /**
     * Encode a Bitmap into a base64 string.
     *
     * @param bitmap  The image to be encoded.
     * @param format  Specify PNG, JPEG, or WEBP.
     * @param quality The desired image quality, between 0 (very poor) to 100 (very high).
     *                Not all formats are dependent on quality:
     *                - {@link Bitmap.CompressFormat#JPEG} relies on this param
     *                - {@link Bitmap.CompressFormat#PNG} ignores this param
     *                - {@link Bitmap.CompressFormat#WEBP} relies on this param
     * @return The base64 encoded string representing the image.
     */
    public static String bitmapToBase64WithQuality(Bitmap bitmap, Bitmap.CompressFormat format, @IntRange(from = 0, to = 100) int quality) {
        // The whole image is encoded in memory before base64. With DEFAULT, the encoder wraps the
        // output with a newline every 76 characters.
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, mByteArrayOutputStream);
        byte[] bitmapData = mByteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bitmapData, Base64.DEFAULT);
    }

    /**
     * Convert a Bitmap to a Drawable.
     */
    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Clears the disk cache entries of the avatar url, with and without the uid.
     *
     * @param imageUrl the image Url
     * @param uid      the user's uid
     */
    public static void clearAvatarCache(String imageUrl, int uid) {
        // Both the bare url and the "?uid=" form built by appendUid are cleared, since the uid
        // display methods load the second form.
        ImageCacheUtils.clearDiskCache(imageUrl);
        ImageCacheUtils.clearDiskCache(imageUrl + "?uid=" + uid);
    }

    /**
     * 图片压缩
     */
    @SuppressWarnings("unused")
    public static Bitmap downsampleBitmap(Bitmap image) {
        // The image is first encoded as JPEG quality 100. If that exceeds 20 * 1024 KB it is
        // re-encoded at quality 50, and the sample size is read from those bytes. The result also
        // passes through compressToSizeLimit.
        int maxFileSize = 1024;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int size = baos.toByteArray().length / 1024;
        if (size > 20 * maxFileSize) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos
                .toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no pixels; it only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, options);
        options.inJustDecodeBounds = false;
        int maxH = 1920;
        int maxW = 1080;

        int be = 1;
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;
        // Only the longer side is compared with its limit, 1080 for landscape and 1920 for
        // portrait, and the ratio is truncated: 4000x3000 gives 4000/1080 = 3.7, so 3, and
        // 3000x4000 gives 4000/1920 = 2.08, so 2. Square images never enter either branch and keep
        // 1.
        if (originalWidth > originalHeight && originalWidth > maxW) {
            be = (int) (originalWidth / (float) maxW);
        } else if (originalWidth < originalHeight && originalHeight > maxH) {
            be = (int) (options.outHeight / (float) maxH);
        }
        if (be <= 0)
            be = 1;

        // The bounds pass used up the first stream, so a fresh stream over the same bytes is
        // needed for the real decode.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        options.inSampleSize = be;
        // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds
        // 设为 false
        bitmap = BitmapFactory.decodeStream(isBm, null, options);
        return compressToSizeLimit(bitmap);
    }

    /**
     * 保存图片到指定路径
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String file_to) {
        // Quality is fixed at 80, and an existing file at the path is overwritten.
        saveBitmapToFile(bitmap, file_to, Bitmap.CompressFormat.JPEG, 80);
    }

    public static void saveBitmapToFile(Bitmap bitmap, String file_to,
                                        Bitmap.CompressFormat type, int quality) {

        // The bitmap is fully compressed in memory before the file is opened. Open or write
        // failures are only logged by message, and the caller gets no signal.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(type, quality, baos);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file_to);
            outStream.write(baos.toByteArray());
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            MXLog.e("error", e.getMessage());
        }
    }

    /**
     * 压缩图片到指定size（20MB以内）
     */
    private static Bitmap compressToSizeLimit(Bitmap image) {
        // The quality sequence is 100 for the first check, then 100, 90, 80 and so on inside the
        // loop, because quality drops only after each encode. The last JPEG bytes are decoded back
        // into a new bitmap, so the result carries JPEG loss and no alpha.
        int size;
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The limit is in KB: 20480 KB.
        int maxFileSize = 1024 * 20;// kb
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        size = baos.toByteArray().length / 1024;
        while (size > maxFileSize) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            size = baos.toByteArray().length / 1024;
            quality -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * Returns null when the file cannot be decoded. In that case the bounds pass leaves both sides
     * at -1, which takes the equal-sides branch and gives a sample of 1.
     */
    public static Bitmap decodeScaledFile(String file, float dstSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);

        // The longer side divided by dstSize, truncated: 4000x3000 with dstSize 1000 gives 4.
        // Square images always get 1, and results below 1 are raised to 1 on the next line.
        final int sampleSize = opts.outWidth > opts.outHeight ? (int) ((float) opts.outWidth / dstSize)
                : opts.outWidth < opts.outHeight ? (int) ((float) opts.outHeight / dstSize) : 1;
        opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        opts.inJustDecodeBounds = false;
        // inPurgeable and inInputShareable are ignored from Android 5.0 onward.
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        return BitmapFactory.decodeFile(file, opts);
    }

    /**
     * Shrinks only and never enlarges: src itself is returned when both sides already fit.
     * Otherwise each axis that exceeds its limit is scaled to that limit on its own, so 2000x1000
     * into 1000x1000 scales x by 0.5 and y by 1, giving 1000x1000 with a changed aspect. The
     * source is not recycled.
     */
    public static Bitmap resizeBitmap(Bitmap src, int dstW, int dstH) {
        if (dstW <= 0 || dstH <= 0) {
            throw new IllegalStateException("dstWidth <= 0 or dstHeight <= 0");
        }

        if (src == null || src.isRecycled()) {
            throw new IllegalStateException("src bitmap == null or src bitmap is recycle()'d");
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        if (srcWidth <= dstW && srcHeight <= dstH) {
            return src;
        }

        float xScale = 1.0f;
        float yScale = 1.0f;

        if (srcWidth <= dstW && srcHeight > dstH) {
            yScale = (float) dstH / (float) srcHeight;
        } else if (srcWidth > dstW && srcHeight <= dstH) {
            xScale = (float) dstW / (float) srcWidth;
        } else if (srcWidth > dstW && srcHeight > dstH) {
            xScale = (float) dstW / (float) srcWidth;
            yScale = (float) dstH / (float) srcHeight;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(xScale, yScale);
        Paint paint = new Paint();
        Rect rectIn = new Rect(0, 0, srcWidth, srcHeight);
        RectF rect = new RectF(0.0F, 0.0F, srcWidth, srcHeight);
        RectF scaledRect = new RectF();
        boolean filter = true;
        // A positive scale always keeps rectangles as rectangles, so in practice filter is false
        // only for bitmaps without alpha. Here it decides only anti-aliasing, because bitmap
        // filtering is set on unconditionally below.
        if (matrix.rectStaysRect() && !src.hasAlpha()) {
            filter = false;
        }
        matrix.mapRect(scaledRect, rect);

        // 目标图片尺寸取缩放后的区域大小
        Bitmap tmp = Bitmap.createBitmap(Math.round(scaledRect.width()), Math.round(scaledRect.height()), src.getConfig());
        paint.setFilterBitmap(true);
        if (filter) {
            paint.setAntiAlias(true);
        }

        tmp.setDensity(src.getDensity());
        tmp.setHasAlpha(src.hasAlpha());
        tmp.setPremultiplied(src.isPremultiplied());

        Canvas canvas = new Canvas(tmp);
        // With a pure scale about the origin, the mapped rectangle's left and top are 0, so this
        // translation moves nothing. It keeps the drawing aligned with tmp's origin.
        canvas.translate(-scaledRect.left, -scaledRect.top);

        canvas.concat(matrix);
        canvas.drawBitmap(src, rectIn, rect, paint);
        // Detaches the canvas so that tmp is no longer referenced for drawing.
        canvas.setBitmap(null);

        return tmp;
    }

    /**
     * The sample size is the truncated ratio of image to screen pixels in the current screen
     * orientation, using the larger ratio only when it exceeds 1: 4000x3000 on a 1080x1920 screen
     * gives height 1 and width 3, so 3. EXIF rotation is then applied, and rotateBitmap recycles
     * the unrotated decode.
     */
    public static Bitmap loadScaledBitmap(Context context, String path) {
        if (path == null) {
            throw new NullPointerException("path == null");
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int deviceMaxImageWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceMaxImageHeight = context.getResources().getDisplayMetrics().heightPixels;

        final int heightRatio = opts.outHeight / deviceMaxImageHeight;
        final int widthRatio = opts.outWidth / deviceMaxImageWidth;
        final int sampleSize;
        if (heightRatio >= widthRatio && heightRatio > 1) {
            sampleSize = heightRatio;
        } else if (widthRatio > heightRatio && widthRatio > 1) {
            sampleSize = widthRatio;
        } else {
            sampleSize = 1;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap loadBitmap = BitmapFactory.decodeFile(path, opts);

        int orientation = readExifRotation(path);

        if (orientation != 0) {
            loadBitmap = rotateBitmap(loadBitmap, orientation);
        }

        return loadBitmap;
    }

    /**
     * Same sample rule as loadScaledBitmap, but against maxW and maxH: 3000x4000 into 1000x1000
     * gives ratios 3 and 4, so 4. Passing 0 for either limit throws ArithmeticException from the
     * integer division. The decoder may round a sample that is not a power of two down to one.
     */
    public static Bitmap decodeSampledFile(String path, int maxW, int maxH) {
        if (path == null) {
            throw new NullPointerException("path == null");
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final int widthRatio = options.outWidth / maxW;
        final int heightRatio = options.outHeight / maxH;

        final int sampleSize;
        if (heightRatio >= widthRatio && heightRatio > 1) {
            sampleSize = heightRatio;
        } else if (widthRatio > heightRatio && widthRatio > 1) {
            sampleSize = widthRatio;
        } else {
            sampleSize = 1;
        }

        // 开始读入图片，此时把options.inJustDecodeBounds 设回 false
        options.inJustDecodeBounds = false;
        // 设置缩放比例
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * A drawable with no intrinsic size reports -1, and createBitmap then throws. Only drawables
     * reporting OPAQUE get RGB_565, which halves memory but has no alpha; all others use
     * ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);  //建立对应bitmap的画布
        // draw() paints into the drawable's bounds, so they must match the new bitmap or the
        // content lands at the wrong size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      //把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Keeps at most the first nine comma-separated items: an 11-item list "a,...,k" becomes
     * "a,...,i". Input with no comma, even a single non-empty item, returns "". Empty middle items
     * survive ("a,,b" stays "a,,b"), but split drops trailing empty ones, so "a,b," becomes "a,b".
     */
    public static String firstNineItems(String input) {
        if (!TextUtils.isEmpty(input) && input.contains(",")) {
            String subStr[] = input.split(",");
            StringBuilder stringBuilder = new StringBuilder();
            int i = 0;
            for (String temp : subStr) {
                if (i < 9) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(temp);
                    i++;
                } else {
                    break;
                }

            }

            return stringBuilder.toString();
        }

        return "";
    }

    public static int averageColor(Bitmap bm) {

        int mRed = 0;
        int mGreen = 0;
        int mBlue = 0;

        // 只取图片上方十分之一的像素
        int mPicColor[] = new int[bm.getWidth() * bm.getHeight() / 10];

        bm.getPixels(mPicColor, 0, bm.getWidth(), 0, 0,
                bm.getWidth(), bm.getHeight() / 10);
        // Each channel is summed across the sampled pixels and then divided with integer division:
        // two pixels with red 255 and 0 give red 127.
        for (int i = 0; i < mPicColor.length; i++) {
            int color = mPicColor[i];
            mRed += Color.red(color);
            mGreen += Color.green(color);
            mBlue += Color.blue(color);
        }
        mRed = mRed / mPicColor.length;
        mGreen = mGreen / mPicColor.length;
        mBlue = mBlue / mPicColor.length;
        return Color.rgb(mRed, mGreen, mBlue);
    }

    /**
     * Only the three plain rotation tags map to degrees. Every other value, including mirrored
     * orientations and a missing tag, gives 0, and so does an IOException, which is logged.
     */
    public static int readExifRotation(String localPath) {
        int rotate = 0;
        try {
            ExifInterface ei = new ExifInterface(localPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
        return rotate;
    }

    /**
     * A view that has not been laid out is measured at exactly maxWidth with unbounded height,
     * then laid out at the measured size. The bitmap returned is the view's own drawing cache, and
     * caching stays enabled after the call.
     */
    public static Bitmap captureView(View view, int maxWidth) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

    /**
     * Fits the longer side to scaleSize, keeping the aspect and truncating: 400x300 with 200 uses
     * 0.5, giving 200x150. Smaller bitmaps are scaled up the same way.
     */
    public static int[] computeScaledSize(Bitmap bitmap, int scaleSize) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap == null");
        }

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float scaleRatio = (srcWidth >= srcHeight) ? (float) scaleSize / (float) srcWidth : (float) scaleSize
                / (float) srcHeight;

        int tagWidth = (int) ((float) srcWidth * scaleRatio);
        int tagHeight = (int) ((float) srcHeight * scaleRatio);

        return new int[]{tagWidth, tagHeight};
    }

    public static int[] getScaledFileDimensionsSquare(String path, int dstSize) {
        return getScaledFileDimensions(path, dstSize, dstSize);
    }

    /**
     * Landscape and square images fit width to dstW, and portrait images fit height to dstH; the
     * other side just follows the aspect and is not checked. So 1000x900 into 500x100 uses 0.5 and
     * gives 500x450.
     */
    public static int[] getScaledFileDimensions(String path, int dstW, int dstH) {
        if (path == null) {
            throw new NullPointerException("path == null");
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        float scaleRatio = (srcWidth >= srcHeight) ? (float) dstW / (float) srcWidth : (float) dstH
                / (float) srcHeight;

        int tagWidth = (int) ((float) srcWidth * scaleRatio);
        int tagHeight = (int) ((float) srcHeight * scaleRatio);

        return new int[]{tagWidth, tagHeight};
    }

    public static int[] getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("source bitmap was null");
        }

        if (bitmap.isRecycled()) {
            throw new IllegalStateException("source bitmap was recycle()'d");
        }

        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /**
     * Only the header is read, so no pixel memory is allocated. An undecodable file reports -1 for
     * both sides.
     */
    public static int[] getFileImageSize(String path) {
        if (path == null) {
            throw new NullPointerException("path == null");
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Copies the pixels and walks backward from the first pixel of the lower half, replacing only
     * the alpha byte and keeping RGB. Each time a row boundary is crossed, opacity drops by 100 /
     * (height / 2) percent, so the upper half fades toward transparent at the top, while the lower
     * half keeps its own alpha. For a height of 100 the step is 2%: row 49 gets alpha 249, and the
     * top row reaches 0.
     */
    public static Bitmap applyFadeGradient(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        float i = bitmap.getHeight() / 2.0f;
        float percentagePerLine = 100.0f / i;

        int offset = (bitmap.getHeight() - (int) i) * bitmap.getWidth();

        float opacity = 100.0f;
        float color = 255;

        // 从下半部分的起点向上逐行降低透明度
        for (; offset > 0; offset--) {
            if (offset % bitmap.getWidth() == 0) {
                opacity -= percentagePerLine;
                color = opacity * 255 / 100;
            }
            int new_pixel = (int) color;
            // Shifting the 0..255 value left by 24 places it in the alpha byte, and masking with
            // 0xFFFFFF keeps the original red, green and blue.
            pixels[offset] = (new_pixel << 24) | ((pixels[offset]) & 0xFFFFFF);
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Server path or URL of an avatar or icon as a full URL. */
    public static String formatUrl(String url) {
        return resolveUrl(url);
    }

    /**
     * Returns the same result as resolveUrl, as does getFullImageUrl below.
     */
    public static String getImageUrl(String url) {
        return resolveUrl(url);
    }

    public static String getFullImageUrl(String url) {
        return resolveUrl(url);
    }

    /** Uri of a drawable of this app, by its resource name, for the image loader. */
    public static String getDrawableUri(String drawableName) {
        return "android.resource://" + MXKit.getAppContext().getPackageName() + "/drawable/" + drawableName;
    }

    /**
     * Decodes a gallery thumbnail smaller: a compress below 1 is the scale (0.25 gives a quarter of
     * each side), 1 or more is the sample size itself.
     */
    public static Bitmap decodeCompressedBitmap(String path, float compress) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Worked examples: 0.25 gives round(4.0) = 4, 0.4 gives round(2.5) = 3, and 2.7 truncates
        // to 2. A negative value rounds below 1 and is raised to 1, while 0 gives
        // Math.round(Infinity), which is Integer.MAX_VALUE.
        int sample = compress >= 1 ? (int) compress : Math.round(1 / compress);
        opts.inSampleSize = Math.max(1, sample);
        return BitmapFactory.decodeFile(path, opts);
    }
}
