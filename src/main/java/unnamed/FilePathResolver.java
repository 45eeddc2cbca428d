/*
 * Turns a content or file Uri into a local file path for picked or captured images. getFilePath
 * tries the primary Uri first and falls back to a second Uri when the first yields no existing
 * file. It throws TException when no usable path results. getFileFromUri does the per-scheme
 * lookup and hands file-provider Uris without a data column to getPathFromCameraUri.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welbefen.kit.internal.takephoto.model.TException;
import com.welbefen.kit.internal.takephoto.model.TExceptionType;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

/**
 * According to Uri parsing the corresponding file path
 */
public class FilePathResolver {

    /**
     * Resolves the file path of uri, falling back to fileUri when the first file is missing.
     *
     * @throws TException if uri is null or no path could be resolved
     */
    public static String getFilePath(Uri uri, Uri fileUri, Activity activity) throws TException {
        MXLog.log("", "[getFilePathWithUri]uri:{} and fileUri", uri, fileUri);
        if (uri == null) {
            throw new TException(TExceptionType.TYPE_URI_NULL);
        }
        File picture = getFileFromUri(uri, activity);
        if (picture != null) {
            MXLog.log("", "[getFilePathWithUri]picture1.getPath:{} and exist:{}", picture.getPath(), picture.exists());
        }
        // The fallback replaces the first result outright: if the first file is missing and
        // fileUri resolves to nothing, picture becomes null and the method throws, even though the
        // first path was known.
        if ((picture == null || !picture.exists()) && fileUri != null) {
            picture = getFileFromUri(fileUri, activity);
        }
        if (picture != null) {
            MXLog.log("", "[getFilePathWithUri]picture2.getPath:{} and exist:{}", picture.getPath(), picture.exists());
        }
        // A file from either Uri is returned even when it does not exist, as long as its path is
        // not empty.
        String picturePath = picture == null ? null : picture.getPath();

        if (TextUtils.isEmpty(picturePath)) {
            throw new TException(TExceptionType.TYPE_URI_PARSE_FAIL);
        }
        return picturePath;
    }

    public static File getFileFromUri(Uri uri, Activity activity) {
        String path = null;
        Cursor cursor = null;
        String scheme = uri.getScheme();
        try {
            // Only content and file schemes are handled; any other scheme, or a null one, leaves
            // path null and yields a null File.
            if ("content".equals(scheme)) {

                // content uri
                String[] projection = {MediaStore.Images.ImageColumns.DATA};
                cursor = activity.getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    boolean hasRow = cursor.moveToFirst();
                    final int pathIndex = cursor.getColumnIndex(projection[0]);
                    // When the column exists, the first row's value is used and an empty cursor
                    // gives null; the camera fallback runs only when the column is absent and the
                    // authority matches FileProviderConfig's.
                    if (pathIndex >= 0) {
                        path = hasRow ? cursor.getString(pathIndex) : null;
                    } else if (TextUtils.equals(uri.getAuthority(), FileProviderConfig.getFileProviderAuthority(activity))) {
                        path = getPathFromCameraUri(activity, uri);
                    }
                }
            } else if ("file".equals(scheme)) {
                // file uri
                path = uri.getPath();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (!TextUtils.isEmpty(path)) ? new File(path) : null;
    }

    public static String getPathFromCameraUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (TextUtils.equals(uri.getAuthority(), FileProviderConfig.getFileProviderAuthority(context))) {
            String cameraTmpPath = uri.getPath();
            // Strips every camera_photos/ occurrence, e.g. /camera_photos/a.jpg becomes /a.jpg,
            // before taking the absolute path.
            cameraTmpPath = cameraTmpPath.replace("camera_photos/", "");
            File file = new File(cameraTmpPath);

            return file.getAbsolutePath();
        } else {
            return uri.getPath();
        }
    }
}
