/*
 * Backs a list of local video files in which each row shows a thumbnail, a video mask and an
 * optional checkbox, and keeps track of which videos are picked. setVideoList loads the rows,
 * getView binds them, and toggleSelection adds or removes a row's video. A video is identified by
 * its sdcard path, so two VideoItem objects with the same path count as one selection. A pick is
 * refused when the count limit is reached or the file is larger than the upload limit. Thumbnail
 * bitmaps decoded here are kept in a list until clearThumbnails empties it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPickerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds only the items whose files existed when setVideoList ran; positions passed to getView,
     * getItem and toggleSelection index into this list.
     */
    private List<VideoItem> allVideos = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Picked videos in the order they were picked; getSelectedItems hands out this same list.
     */
    private List<VideoItem> selectedItems = new ArrayList<>();
    /**
     * When false, toggleSelection skips the count limit, but the upload size check still applies.
     */
    private boolean limitEnabled = true;
    private int maxSelectCount;
    /**
     * Bitmaps created by getView or ThumbnailTask, held here until clearThumbnails is called.
     */
    private List<Bitmap> thumbnails = new ArrayList<>();
    /**
     * Picks made elsewhere that still count against maxSelectCount.
     */
    private int preSelectedCount;
    /**
     * Read when a row is first inflated, to set checkbox visibility, and on every bind, to decide
     * whether to sync the checked state.
     */
    private boolean checkVisible;

    public VideoPickerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Linear scan comparing paths with TextUtils.equals, so a null path matches another null path.
     */
    private boolean isSelected(VideoItem videoItem) {
        String targetPath = videoItem.getSdcardPath();
        for (VideoItem item : selectedItems) {
            String path = item.getSdcardPath();
            if (TextUtils.equals(path, targetPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry with an equal path and does nothing if there is none; the path
     * lookup is needed because the entry stored may be a different object.
     */
    private void removeSelected(VideoItem videoItem) {
        String path = videoItem.getSdcardPath();
        VideoItem target = null;
        for (VideoItem item : selectedItems) {
            String targetPath = item.getSdcardPath();
            if (TextUtils.equals(path, targetPath)) {
                target = item;
                break;
            }
        }
        if (null != target) {
            selectedItems.remove(target);
        }
    }

    /**
     * A null list leaves the adapter empty; null items and items whose path does not name an
     * existing file are dropped, so the row count can be smaller than videoList.size().
     */
    public void setVideoList(List<VideoItem> videoList) {
        this.allVideos.clear();
        if (null != videoList) {
            for (VideoItem item : videoList) {
                if (null != item) {
                    File file = new File(item.getSdcardPath());
                    if (file.exists()) {
                        this.allVideos.add(item);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * view must be a row produced by getView, because its tag is read as the ViewHolder; imgCursor
     * is the row position in allVideos.
     */
    public void toggleSelection(View view, int imgCursor) {
        VideoItem current = allVideos.get(imgCursor);
        if (isSelected(current)) {
            removeSelected(current);
        } else {
            // Worked case: with maxSelectCount 9 and preSelectedCount 3, the sixth pick here makes
            // 6 + 3 >= 9, so the toast reports 9 - 3 = 6 as the allowed number and nothing is
            // added.
            if (limitEnabled && (selectedItems.size() + preSelectedCount >= maxSelectCount)) {
                String alertMessage = context.getString(R.string.mx_work_circle_video_max_alert);
                alertMessage = String.format(alertMessage, maxSelectCount - preSelectedCount);
                KitCommonUtils.showToast(context, alertMessage, Toast.LENGTH_SHORT);
            } else {
                long size = current.getLength();
                int uploadMaxSize = KitCommonUtils.getUploadMaxSizeMb();
                // getLength is compared in bytes against a limit given in megabytes: a limit of 10
                // gives 10 * 1024 * 1024 = 10485760 bytes, so a file of 10485761 bytes is refused
                // with a dialog.
                if (size > (1024 * 1024 * uploadMaxSize)) {
                    KitCommonUtils.showMessageDialog(context, null, String.format(context.getResources().getString(R.string.mx_attachement_oversize), uploadMaxSize));
                    // Returning here skips the checkbox update below, leaving the row's checkbox
                    // as it was.
                    return;
                }
                selectedItems.add(current);
            }
        }

        // The checkbox is set from the final selection state, so it also ends up correct when the
        // count limit blocked the pick.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkBox.setChecked(isSelected(current));
    }

    public void clearThumbnails() {
        thumbnails.clear();
    }

    @Override
    public int getCount() {
        return allVideos.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        // A recycled row keeps its ViewHolder and the checkbox visibility it got when it was
        // inflated; only new rows read checkVisible here.
        if (convertView == null) {
            view = inflater.inflate(
                    R.layout.mx_sd_card_media_folder_preview_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) view
                    .findViewById(R.id.media_thumb);
            holder.checkBox = (CheckBox) view
                    .findViewById(R.id.media_cbx);
            holder.videoMask = (ImageView) view
                    .findViewById(R.id.video_mask);
            if (checkVisible) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Tags the thumbnail view with its current position under the media_thumb key.
        holder.thumb.setTag(R.id.media_thumb, position);
        holder.videoMask.setVisibility(View.VISIBLE);

        try {
            // Resetting to the placeholder first stops a recycled row from showing the previous
            // video's image while the new one loads or if loading fails.
            holder.thumb
                    .setImageResource(R.drawable.mx_video_placeholder);

            VideoItem videoItem = allVideos.get(position);

            Cursor thumbCursor = null;
            try {
                // A non-numeric id throws here and is caught below, so the row keeps the
                // placeholder.
                long vid = Long
                        .parseLong(videoItem.getId());
                String path = videoItem.getSdcardPath();
                String url = null;

                String[] projection = {MediaStore.Video.Thumbnails.DATA};
                String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                String[] selectionArgs = new String[]{videoItem.getId()};

                // Looks up the MediaStore thumbnail rows for this video id, returning only the
                // file path column.
                thumbCursor = context.getContentResolver().query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, null);

                // Only the first matching row's path is used.
                if (thumbCursor != null && thumbCursor.getCount()>0 && thumbCursor.moveToFirst()) {
                    String data = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    url = data;
                }

                ViewGroup.LayoutParams lp = holder.thumb.getLayoutParams();
                // Three cases: if the thumbnail table has a path, that file is loaded; otherwise,
                // if gallery compression is exactly 0.0, the video file itself is passed to the
                // image loader; otherwise a MICRO_KIND thumbnail is decoded on the calling thread.
                if (!TextUtils.isEmpty(url)) {

                    // override with the view's layout width and height asks the loader to size the
                    // decoded image to the view.
                    ImageLoader.getInstance().displayImage("file://" + url, holder.thumb, Constant.imagePlaceholderRgbOptions.override(lp.width, lp.height));
                } else {


                    if (0.0f == MXKit.getInstance().getKitConfiguration().getGalleryImageCompress()) {
                        ImageLoader.getInstance().displayImage("file://" + path, holder.thumb, Constant.imagePlaceholderRgbOptions.override(lp.width, lp.height));
                    } else {
                        Bitmap bitmap = MediaStore.Video.Thumbnails
                                .getThumbnail(context.getContentResolver(),
                                        vid, MediaStore.Video.Thumbnails.MICRO_KIND,
                                        null);
                        holder.thumb.setImageBitmap(bitmap);
                        // The bitmap is recorded so that clearThumbnails can drop it later.
                        thumbnails.add(bitmap);
                    }
                }
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }finally {
                // The cursor is closed on both success and failure.
                if (thumbCursor != null) {
                    thumbCursor.close();
                }
            }


        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            return view;
        }

        try {
            // With checkboxes hidden, the checked state is left as it was.
            if (checkVisible) {
                VideoItem item = allVideos.get(position);
                holder.checkBox.setChecked(isSelected(item));
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return view;

    }

    /**
     * Decodes a MICRO_KIND thumbnail off the main thread. isShown is checked before and after the
     * decode, and again on delivery, so a view that has left the screen is not updated. A
     * delivered bitmap is also added to thumbnails.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private long videoId;


        public ThumbnailTask(long videoId, ImageView imageView) {
            this.videoId = videoId;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (!imageView.isShown()) {
                return null;
            }
            Bitmap bitmap = MediaStore.Video.Thumbnails
                    .getThumbnail(context.getContentResolver(),
                            videoId, MediaStore.Video.Thumbnails.MICRO_KIND,
                            null);
            if (!imageView.isShown()) {
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                return;
            }
            super.onPostExecute(result);
            if (imageView.isShown()) {
                imageView.setImageBitmap(result);
                thumbnails.add(result);
            }
        }

    }

    /**
     * Stored as each row's tag so that getView and toggleSelection can reach the row's child views
     * without a lookup.
     */
    public class ViewHolder {
        ImageView thumb;
        CheckBox checkBox;
        ImageView videoMask;
    }

    @Override
    public VideoItem getItem(int position) {
        return allVideos.get(position);
    }

    /**
     * Returns the live list, so changes made by the caller change what the adapter treats as
     * selected.
     */
    public List<VideoItem> getSelectedItems() {
        return this.selectedItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setVideoList changes the list.
        return position;
    }

    /**
     * No redraw is triggered; the value is used on the next toggleSelection.
     */
    public void setPreSelectedCount(int preSelectedCount) {
        this.preSelectedCount = preSelectedCount;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    /**
     * Rows that have already been inflated keep their earlier checkbox visibility; only rows
     * created afterward pick up this value.
     */
    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    /**
     * Together with preSelectedCount, caps the number of picks while limitEnabled is true.
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }
}
