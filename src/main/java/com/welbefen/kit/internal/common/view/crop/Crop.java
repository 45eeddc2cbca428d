package com.welbefen.kit.internal.common.view.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.im.ConversationCropActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.InputStream;

/**
 * Crops a picture into a file: the source is copied to the destination, which the crop screen
 * then crops in place, with a square frame when asSquare() was called. The result comes back to
 * the activity with request code 6709 (or the one given) and RESULT_OK.
 */
public class Crop {
    public static final int REQUEST_CROP = 6709;

    private final Uri source;
    private final Uri destination;
    private boolean square;

    protected Crop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /** Asks for a square crop (as for avatars and covers). */
    public Crop asSquare() {
        square = true;
        return this;
    }

    public boolean isSquare() {
        return square;
    }

    public void start(Activity activity) {
        startWithRequestCode(activity, REQUEST_CROP);
    }

    public void startForResult(Activity activity, int requestCode) {
        startWithRequestCode(activity, requestCode);
    }

    public void startWithRequestCode(Activity activity, int requestCode) {
        String target = destination.getPath();
        if (target == null) {
            return;
        }
        if (!source.equals(destination)) {
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                FileUtil.writeStreamToFile(new File(target), in);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
                return;
            }
        }
        Intent intent = new Intent(activity, ConversationCropActivity.class);
        intent.putExtra("photoedit_path", target);
        intent.putExtra("photoedit_square", square);
        activity.startActivityForResult(intent, requestCode);
    }
}
