package com.welbefen.kit.internal.filepicker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.util.LruCache;

/**
 * Lists directory entries. Selected files are checked, and image or video files get thumbnails
 * that load in the background and are kept in a memory cache keyed by absolute path.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * This property indicates whether to show checkboxes
     * beside the files.
     */
    private boolean                   showCheckboxes = true;

    /**
     * The files and directories to display
     */
    private List<File>                files;

    /**
     * Membership is tested with List.contains, so it depends on File.equals, which compares paths.
     */
    private List<File>                selectedFiles  = new ArrayList<File>();

    private LruCache<String, Bitmap> thumbnailCache;

    /**
     * Entries are lower case because getFileExtension lowercases the name before matching.
     */
    private final String[]            videoExtensions = new String[] { "avi", "mp4", "3gp",
            "mov"                                    };

    private final String[]            imageExtensions = new String[] { "jpeg", "jpg", "png",
            "gif", "bmp", "wbmp"                     };

    /**
     * The context used to inflate views and load resources
     */
    private Context                   context;

    private String                    rootPath;

    public FileListAdapter(Context context, List<File> files, String rootPath, boolean showCheckboxes) {
        super();
        this.context = context;
        this.files = files;
        this.rootPath = rootPath;
        this.showCheckboxes = showCheckboxes;

        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Both the limit and sizeOf are in kilobytes. A 64 MB heap limit gives 65536 KB / 8 = 8192
        // KB. Bitmaps under 1 KB count as 0 because of integer division.
        thumbnailCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return getBitmapSize(bitmap) / 1024;
            }

        };
    }

    /**
     * Only the first bitmap stored for a path is kept. This runs on the background task's thread.
     */
    private void cacheThumbnail(String key, Bitmap bitmap) {
        if (getCachedThumbnail(key) == null) {
            thumbnailCache.put(key, bitmap);
        }
    }

    private Bitmap getCachedThumbnail(String key) {
        Bitmap thumbnail = thumbnailCache.get(key);
        return thumbnail;
    }

    /**
     * Both branches give the same byte count. A 100x100 ARGB_8888 bitmap has 400 row bytes * 100
     * rows = 40000 bytes, which counts as 39 KB.
     */
    @SuppressLint("NewApi")
    private int getBitmapSize(Bitmap theBitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return new BitmapSizeCalculator().getBitmapByteCount(theBitmap);
        }
        else {
            // Pre HC-MR1
            return theBitmap.getRowBytes() * theBitmap.getHeight();
        }
    }

    /**
     * Returns the number of elements in {@code files}.
     * If {@code files} is null, 0 is returned.
     */
    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    /**
     * Returns the element of {@code files} at position {@code position}
     * 
     * @param position the position to get the element of
     * @return the element of {@code files} at that position
     */
    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Create a view for an item in the ListView
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     * @return a view for an item in the ListView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Load the view from the XML file
        convertView = LayoutInflater.from(context).inflate(R.layout.mx_activity_file_picker_list_item,
                                                           parent, false);

        // Get the views to change
        ImageView fileImage = (ImageView) convertView.findViewById(R.id.thumbnail);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
        ImageView subMenuIcon = (ImageView) convertView
                .findViewById(R.id.iv_submenu);

        // Every call inflates a fresh row, so each visibility is set from scratch. Directories
        // never get a checkbox and show the submenu icon instead.
        if (showCheckboxes) {
            if (!files.get(position).isDirectory()) {
                checkBox.setVisibility(View.VISIBLE);
                subMenuIcon.setVisibility(View.GONE);
                if (selectedFiles.contains(files.get(position))) {
                    checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_selected);
                }
                else {
                    checkBox.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                }
            }
            else {
                checkBox.setVisibility(View.GONE);
                subMenuIcon.setVisibility(View.VISIBLE);
            }

        }
        else {
            checkBox.setVisibility(View.GONE);
            subMenuIcon.setVisibility(View.VISIBLE);
        }

        // Set the appropriate image for directories and files
        if (files.get(position).isDirectory()) {
            fileImage.setImageResource(R.drawable.mx_ic_fp_folder);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR
                && (Arrays.asList(videoExtensions).contains(getFileExtension(files.get(position).getName()))
                    || Arrays.asList(imageExtensions).contains(getFileExtension(files.get(position).getName())))) {
            // On a cache miss, a new task starts for every bind. Each task writes only to the
            // fresh view it was given.
            Bitmap thumbnail = getCachedThumbnail(files.get(position).getAbsolutePath());

            if (thumbnail == null) {
                new ThumbnailLoadTask(fileImage).execute(files.get(position));
            }
            else {
                fileImage.setImageBitmap(thumbnail);
            }
        }
        else {

            // If getExtension throws, the extension stays "" and the icon is chosen for an empty
            // extension.
            String fileName = files.get(position).getName();
            String extension = "";
            try {
                extension = FileUtil.getExtension(fileName);
            }
            catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            String defaultIconName = FileUtil.getIconNameByExtension(extension);
            ImageLoader.getInstance().displayImage(ImageUtil.getDrawableUri(defaultIconName), fileImage);
        }

        // / Set the file name

        TextView fileName = (TextView) convertView.findViewById(R.id.filename);
        // Unless the root is the external storage directory, positions 0 and 1 show fixed labels
        // instead of names. In that case the list must begin with those two entries. A null
        // rootPath also takes this branch.
        if (!TextUtils.equals(this.rootPath, Environment.getExternalStorageDirectory().getAbsolutePath())) {
            if (position == 0) {
                fileName.setText(context.getResources().getString(R.string.mx_conversation_file_pick_bootfile));
            }
            else if (position == 1) {
                fileName.setText(context.getResources().getString(R.string.mx_conversation_file_pick_parentfile));
            }
            else {
                fileName.setText(files.get(position).getName());
            }
        }
        else {
            fileName.setText(files.get(position).getName());
        }

        // / Set the file size
        TextView fileSize = (TextView) convertView.findViewById(R.id.filesize);
        // The layout may lack a size view, so its absence is tolerated.
        if (fileSize != null) {
            if (files.get(position).isFile()) {
                fileSize.setText(formatFileSize(files.get(position).length()));
                fileSize.setVisibility(View.VISIBLE);
            }
            else {
                fileSize.setText("");
                fileSize.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Uses the largest unit i where length >= 1024^i, then rounds. For example, 1536 gives
     * round(1.5) = 2 with measures[1]. A length of 0 or below ends up in the fallback with
     * measures[0].
     */
    String formatFileSize(long length) {
        String[] measures = context.getResources().getStringArray(R.array.mx_file_size_units);

        for (int i = measures.length - 1; i >= 0; i--) {
            if (length >= Math.pow(1024, i)) {
                return Math.round(length / Math.pow(1024, i)) + " " + measures[i];
            }
        }

        return length + " " + measures[0];
    }

    /**
     * Set the root path
     * 
     * @param rootPath the new root path
     */
    public void setRootPath(String rootPath) {
        // Does not redraw. Labels change on the next redraw.
        this.rootPath = rootPath;
    }

    /**
     * Set the selected files
     * 
     * @param files the new selected files
     */
    public void setSelectedFiles(List<File> files) {
        // Must be non-null, since getView calls contains on it.
        this.selectedFiles = files;
        notifyDataSetChanged();
        return;
    }

    /**
     * This class loads in a thumbnail in the background and sets the image of
     * an ImageView
     */
    @SuppressLint("NewApi")
    class ThumbnailLoadTask extends AsyncTask<File, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewRef;

        /**
         * Create a new ThumbnailLoadTask to load the thumbnails into
         * a given image view
         * 
         * @param imageView the view in which to load the thumbnails
         */
        public ThumbnailLoadTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(File... files) {
            // Only the first argument is used. A null file skips loading and returns null.
            File file = files[0];

            Bitmap thumbnail = null;

            if (file != null) {
                try {
                    ContentResolver crThumb = context.getContentResolver();

                    Cursor cursor = null;

                    // The MediaStore is queried by exact absolute path, so only indexed files get
                    // a thumbnail. Videos use MICRO_KIND, images MINI_KIND, and column 0 is the
                    // _ID.
                    try {
                        // Consider the file to be a video and attempt to load it as
                        // such.
                        if (Arrays.asList(videoExtensions).contains(getFileExtension(file.getName()))) {
                            // Try to retrieve the thumbnail from the MediaStore for
                            // this file
                            cursor = crThumb.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                   new String[] { MediaStore.Video.Media._ID },
                                                   MediaStore.Video.VideoColumns.DATA + "=?",
                                                   new String[] { file.getAbsolutePath() },
                                                   null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                thumbnail = MediaStore.Video.Thumbnails.getThumbnail(crThumb,
                                                                                     cursor.getInt(0),
                                                                                     MediaStore.Video.Thumbnails.MICRO_KIND,
                                                                                     null);
                            }

                        }
                        else if (Arrays.asList(imageExtensions).contains(getFileExtension(file.getName()))) {
                            // Try to retrieve the thumbnail from the MediaStore for
                            // this file
                            cursor = crThumb.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                   new String[] { MediaStore.Images.Media._ID },
                                                   MediaStore.Images.ImageColumns.DATA + "=?",
                                                   new String[] { file.getAbsolutePath() },
                                                   null);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                thumbnail = MediaStore.Images.Thumbnails.getThumbnail(crThumb,
                                                                                      cursor.getInt(0),
                                                                                      MediaStore.Images.Thumbnails.MINI_KIND,
                                                                                      null);
                            }
                        }
                    }
                    finally {
                        // The cursor is closed even when getThumbnail throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
                catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                catch (Error e) {
                    MXLog.e("mx_app_warning", e);
                }
            }

            // Cache thumbnail
            if (thumbnail != null) {
                // Failures are not cached, so a later bind of the same path tries again.
                cacheThumbnail(file.getAbsolutePath(), thumbnail);
            }

            return thumbnail;
        }

        /** Load the thumbnail into the image view */
        @Override
        protected void onPostExecute(Bitmap thumbnail) {
            // The view may already be collected. A null result shows the generic file icon.
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    if (thumbnail == null) {
                        imageView.setImageResource(R.drawable.mx_ic_fp_file);
                    }
                    else {
                        imageView.setImageBitmap(thumbnail);
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private String getFileExtension(String fileName) {
        // Takes the text after the last dot, lowercased with the default locale. "a.tar.GZ" gives
        // "gz", "name." gives "", and a name with no dot gives "".
        int position = fileName.lastIndexOf(".");
        if (position == -1) {
            return "";
        }
        else {
            return fileName.substring(position + 1, fileName.length())
                    .toLowerCase(
                                 Locale.getDefault());
        }
    }

    /**
     * The getByteCount call sits in its own class, reached only after the version check passes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private class BitmapSizeCalculator {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private int getBitmapByteCount(Bitmap theBitmap) {
            return theBitmap.getByteCount();
        }
    }
}
