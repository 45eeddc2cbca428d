/*
 * Built by a static factory that picks the output directory, then set up through chained setters
 * that return this. It ends with compress(), or with launch() or listener() for background work.
 * The fields hold the limits; the defaults mean no size, width or height limit, JPEG output and
 * level 1. The setters only store values, and compress() reads them when it runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture to fit a width, a height and a file size: it is decoded at the largest
 * power-of-two sampling that keeps it above the bounds, scaled down to them, and saved with a
 * quality that goes down until the file fits (the compress level sets where it starts: level n
 * starts at 100 - 10n). compress() works on the calling thread; launch() works on a thread of its
 * own and reports on the main thread.
 */
public class ImageCompressor {

    private final File source;
    private final File outputDir;
    /**
     * The MAX_VALUE defaults mean the sampling loop never runs and the scale stays at 1.
     */
    private long maxBytes = Long.MAX_VALUE;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int level = 1;

    private ImageCompressor(File source, File outputDir) {
        this.source = source;
        this.outputDir = outputDir;
    }

    /** The result goes to the app's cache. */
    public static ImageCompressor compress(Context context, File source) {
        return new ImageCompressor(source, new File(context.getCacheDir(), "compressed"));
    }

    public static ImageCompressor with(Context context, File source) {
        return compress(context, source);
    }

    /** The result goes to outputDir. */
    public static ImageCompressor create(File source, File outputDir) {
        return new ImageCompressor(source, outputDir);
    }

    public ImageCompressor setMaxSize(long kilobytes) {
        // Converts kilobytes to bytes: 200 becomes 204800.
        return maxSize(kilobytes * 1024);
    }

    public ImageCompressor setMaxSizeKb(long kilobytes) {
        return maxSize(kilobytes * 1024);
    }

    public ImageCompressor maxSize(long bytes) {
        this.maxBytes = bytes;
        return this;
    }

    public ImageCompressor setMaxWidth(int width) {
        return maxWidth(width);
    }

    public ImageCompressor maxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    public ImageCompressor setMaxHeight(int height) {
        return maxHeight(height);
    }

    public ImageCompressor maxHeight(int height) {
        this.maxHeight = height;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat format) {
        return format(format);
    }

    public ImageCompressor format(Bitmap.CompressFormat format) {
        this.format = format;
        return this;
    }

    public ImageCompressor setCompressLevel(int level) {
        return quality(level);
    }

    public ImageCompressor quality(int level) {
        // Clamped to 0..9, so the starting quality is always between 100 and 10; for example, 12
        // becomes 9, which starts at 10.
        this.level = Math.max(0, Math.min(9, level));
        return this;
    }

    /** One picture is compressed at a time, whatever the count. */
    public ImageCompressor setThreadCount(int count) {
        return this;
    }

    public void listener(ImageCompressListener listener) {
        launch(listener);
    }

    public void launch(final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // onStart is posted before the worker starts, and all three callbacks go through the same
        // main-thread handler. So onStart runs before onSuccess or onError.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Throwable e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size; a size of 0 or less means the file cannot be
        // decoded as a picture.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + source);
        }
        int sample = 1;
        // Doubles the sample while the halved size still reaches a bound. For 4000x3000 with
        // 1000x1000 bounds, 2000 reaches 1000 so the sample becomes 2, 1000 still reaches 1000 so
        // it becomes 4, and 500 and 375 stop the loop. The picture decodes at about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        // Never above 1, so pictures are only shrunk. In the example above, min(1, 1000/1000,
        // 1000/750) is 1, so no scaling happens; each side is kept at least 1 pixel.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // Level 1 starts at 90 and level 0 at 100.
        int quality = 100 - 10 * level;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // Lowers the quality by 10 while the output is over the limit, stopping at 10; the file is
        // saved even if it is still too large then. PNG ignores quality, so it is compressed once
        // only.
        while (out.size() > maxBytes && quality > 10 && format != Bitmap.CompressFormat.PNG) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        // If the directory cannot be made, the FileOutputStream below throws
        // FileNotFoundException, which is an IOException.
        outputDir.mkdirs();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // "photo.png" gives "photo_compressed.jpg" for JPEG. A name whose only dot is the first
        // character, such as ".img", is kept whole. Formats other than PNG and JPEG get ".webp".
        // An existing file of that name is overwritten.
        File target = new File(outputDir, (dot > 0 ? name.substring(0, dot) : name) + "_compressed"
                + (format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp"));
        FileOutputStream fileOut = new FileOutputStream(target);
        try {
            out.writeTo(fileOut);
        } finally {
            fileOut.close();
        }
        return target;
    }
}
