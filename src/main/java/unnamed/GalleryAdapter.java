/*
 * Backs a gallery list of GalleryItem rows and tracks which of them are checked in selectedItems,
 * which is shared by getView, the click handlers and the selection methods. getView inflates or
 * reuses a row through ItemViewHolder, looks up a MediaStore thumbnail for the item's numeric id,
 * and otherwise loads the file itself, either through ImageLoader or through a background
 * CompressedBitmapTask. A row click reports the item and its checkbox state to
 * OnItemCheckListener. A checkbox click runs the count and size limits and then passes the
 * position to OnPositionSelectedListener. The setters for limits, sizes and checkbox visibility
 * are read while rows are bound, so they should be called before the adapter is shown.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Count of attachments already chosen elsewhere. It is added to selectedItems.size() when
     * checking against maxCount, so with maxCount 9 and existingCount 3 only six more items can be
     * selected.
     */
    private int existingCount;
    private int maxCount;
    /**
     * setItems stores the caller's list object, so a later replaceItems clears and refills that
     * same list.
     */
    private List<GalleryItem> items = new ArrayList<>();
    /**
     * isSelected and deselectItem match entries by sdcard path, while addSelectedItem checks for
     * duplicates by id. getSelectedItems returns this live list.
     */
    private ArrayList<GalleryItem> selectedItems = new ArrayList<>();
    /**
     * When false, the maxCount check is skipped both in the checkbox handler and in
     * toggleSelection.
     */
    private boolean limitEnabled = true;

    private boolean showCheckBox;
    private OnPositionSelectedListener selectionListener;
    private OnItemCheckListener clickListener;
    /**
     * Filled only by ThumbnailTask and emptied by clearCachedBitmaps.
     */
    private List<Bitmap> cachedBitmaps = new ArrayList<>();
    /**
     * When true, a GIF whose file is larger than the custom emoji maximum is refused at checkbox
     * time, before any other size rule runs.
     */
    private boolean checkGifSize = false;
    /**
     * Picks one of two size rules in the checkbox handler. When true, each item on its own must
     * fit the per-attachment maximum in megabytes. When false, the running byte total is checked
     * against the overall message limit.
     */
    private boolean checkAttachmentSize;
    /**
     * Bytes already attached, added to the selected total in the message-limit check.
     */
    private int currentAttachmentSize;

    public GalleryAdapter(Context context, boolean checkGifSize) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.checkGifSize = checkGifSize;
    }

    public OnPositionSelectedListener getSelectionListener() {
        return selectionListener;
    }

    public ArrayList<GalleryItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Compares sizes only, so two empty lists also count as all selected.
     */
    public boolean isAllSelected() {
        if (items.size() == selectedItems.size()) {
            return true;
        }
        return false;
    }

    public boolean hasSelected() {
        if (selectedItems.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the selection with every current item without applying maxCount or any size rule.
     */
    public void selectAll(boolean selectFromBegin) {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes the first selected entry whose sdcard path matches, so a different object with the
     * same path is enough. It does not call notifyDataSetChanged.
     */
    public void deselectItem(GalleryItem item) {
        String path = item.getSdcardPath();
        GalleryItem existingItem = null;
        for (GalleryItem selectedItem : selectedItems
                ) {
            if (TextUtils.equals(selectedItem.getSdcardPath(), path)) {
                existingItem = selectedItem;
                break;
            }
        }
        if (existingItem != null) {
            selectedItems.remove(existingItem);
        }
    }

    public void setExistingCount(int existingCount) {
        this.existingCount = existingCount;
    }

    public void setExistingCountValue(int existingCount) {
        this.existingCount = existingCount;
    }

    public void setItems(List<GalleryItem> items) {
        this.items = items;
    }

    /**
     * 设置附件最大数量
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 设置是否检查附件大小
     */
    public void setCheckAttachmentSize(boolean checkAttachmentSize) {
        this.checkAttachmentSize = checkAttachmentSize;
    }

    public void setLimitEnabled(boolean limitEnabled) {
        this.limitEnabled = limitEnabled;
    }

    /**
     * Read only when a row is first inflated, so a change made after rows exist leaves recycled
     * rows with their old checkbox visibility.
     */
    public void setCheckable(boolean show) {
        showCheckBox = show;
    }

    public void setSelectionListener(OnPositionSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setClickListener(OnItemCheckListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 已经加入的附件大小
     */
    public void setCurrentAttachmentSize(int currentAttachmentSize) {
        this.currentAttachmentSize = currentAttachmentSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GalleryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across replaceItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        final ItemViewHolder holderRef;

        if (convertView == null) {

            rootView = inflater.inflate(R.layout.mx_sd_card_media_folder_preview_item, parent, false);

            holderRef = new ItemViewHolder();

            holderRef.thumbView = (ImageView)
                    rootView.findViewById(R.id.media_thumb);
            holderRef.checkBox = (CheckBox)
                    rootView.findViewById(R.id.media_cbx);
            holderRef.gifLabel = (TextView) rootView.findViewById(R.id.tv_gif);
            if (showCheckBox) {
                holderRef.checkBox.setVisibility(View.VISIBLE);
            } else {
                holderRef.checkBox.setVisibility(View.GONE);
            }

            rootView.setTag(holderRef);
        } else {
            holderRef = (ItemViewHolder) rootView.getTag();
        }

        // Tags the thumbnail with its current position, so that CompressedBitmapTask can tell
        // whether the view was rebound to another row before its decode finished.
        holderRef.thumbView.setTag(R.layout.mx_sd_card_media_folder_preview_item, position);
        // Both listeners are set again on every bind because a recycled view would otherwise keep
        // closures for the position it last showed.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryItem galleryItem = items.get(position);
                if (clickListener != null) {
                    // Reports the checkbox's current visual state, not whether the item is in
                    // selectedItems.
                    clickListener.onItemChecked(galleryItem, holderRef.checkBox.isChecked());
                }
            }
        });
        holderRef.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    // Only below the limit, or with limitEnabled false, are the size checks run.
                    // At the limit the box is forced unchecked but the listener still
                    // fires.
                    if (!limitEnabled || selectedItems.size() + existingCount < maxCount) {
                        GalleryItem galleryItem = items.get(position);
                        // Per-attachment limit in megabytes, converted below to bytes for
                        // comparison with the item's length. For example, 20 becomes 20971520.
                        int max_size = KitCommonUtils.getMaxAttachmentSize();
                        // On either size failure the box is unchecked, a dialog is shown and the
                        // method returns, so the selection listener is not called.
                        if (checkGifSize && isGifOversize(galleryItem.getSdcardPath())) {
                            ((CheckBox) v).setChecked(false);
                            KitCommonUtils.showAlertDialog(context, "", context.getString(R.string.mx_custom_gif_oversize), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }, false);
                            return;
                        } else if (checkAttachmentSize && galleryItem.getLength() > max_size * 1024 * 1024) {
                            ((CheckBox) v).setChecked(false);
                            KitCommonUtils.showMessageDialog(context, null, (String.format(ResourceUtils.getString(context, "mx_attachement_oversize"), max_size)));
                            return;
                        } else {
                            // The overall message limit comes from a string resource parsed as a
                            // byte count. When that string is empty it defaults to 50 MB, which is
                            // 52428800 bytes.
                            String value = ResourceUtils.getString(context, "mx_mail_message_max_size");
                            int max = 50 * 1024 * 1024;
                            if (!TextUtils.isEmpty(value)) {
                                max = Integer.parseInt(value);
                            }
                            // Applies only when checkAttachmentSize is false and the click has
                            // just checked the box. For example, with a max of 52428800, 30 MB
                            // already attached and 15 MB selected, a 10 MB item totals 55 MB and
                            // is refused.
                            if (!checkAttachmentSize && ((CheckBox) v).isChecked() && (currentAttachmentSize + galleryItem.getLength() + totalSelectedLength()) > max) {
                                String msg = context.getResources().getString(R.string.mx_mail_attachement_add_max_size);
                                // Integer division gives whole megabytes for the message, so
                                // 52428800 shows as 50.
                                int maxSize = max / 1024 / 1024;
                                msg = String.format(msg, maxSize);
                                ((CheckBox) v).setChecked(false);
                                KitCommonUtils.showToast(context, msg, Toast.LENGTH_LONG);
                                return;
                            }
                        }
                        ((CheckBox) v).setChecked(!isSelected(items.get(position)));
                    } else {
                        ((CheckBox) v).setChecked(false);
                    }
                    // Reached on every path that did not return early, including the at-limit
                    // path. Before this point the box is set to the opposite of the item's current
                    // selection state. This handler never changes selectedItems itself.
                    selectionListener.onPositionSelected(position);
                }
            }
        });

        try {
            String path;

            final GalleryItem item = items.get(position);

            try {
                // The parse result is discarded. A non-numeric id throws and is caught below, so
                // that row gets no GIF label update and no thumbnail, though its checkbox state is
                // still synced.
                Long.parseLong(item.getId());
                path = item.getSdcardPath();
                if (FileUtil.isGif(path)) {
                    holderRef.gifLabel.setVisibility(View.VISIBLE);
                } else {
                    holderRef.gifLabel.setVisibility(View.GONE);
                }
                // Queries the thumbnails table for rows whose IMAGE_ID equals the item id and
                // takes the DATA column of the first row, if any.
                String[] projection = {MediaStore.Images.Thumbnails.DATA};
                String[] args = {item.getId()};


                String imagePath = null;
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", args, null);

                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                        imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                try {
                    // The view's layout width and height are passed as the override size for the
                    // decoded image.
                    ViewGroup.LayoutParams layoutParams = holderRef.thumbView.getLayoutParams();
                    if (!TextUtils.isEmpty(imagePath)) {
                        // A thumbnail file already known to MediaStore is preferred over decoding
                        // the full image.
                        ImageLoader.getInstance().displayImage("file://" + imagePath, holderRef.thumbView, Constant.imagePlaceholderRgbOptions.override(layoutParams.width, layoutParams.height));
                    } else {
                        float compress = MXKit.getInstance().getKitConfiguration().getGalleryImageCompress();
                        // A compress of 0 loads through ImageLoader. Any other value decodes
                        // off the UI thread in CompressedBitmapTask, showing the placeholder
                        // until then.
                        if (compress == 0) {
                            ImageLoader.getInstance().displayImage("file://" + path, holderRef.thumbView, Constant.imagePlaceholderRgbOptions.override(layoutParams.width, layoutParams.height));
                        } else {
                            holderRef.thumbView.setImageResource(R.drawable.mx_image_placeholder);
                            // A new task starts on every bind, so a recycled view can have several
                            // in flight. The position tag lets only the one for its current row
                            // set the bitmap.
                            new CompressedBitmapTask(path, compress, holderRef.thumbView, position).execute();
                        }


                    }
                } catch (Throwable e) {
                    MXLog.e("mx_app_warning", e);
                }
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }
            // The checkbox is re-synced from selectedItems on every bind, which undoes any stale
            // checked state left on a recycled view.
            if (showCheckBox) {
                holderRef.checkBox.setChecked(isSelected(items.get(position)));
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return rootView;
    }

    /**
     * Linear scan matching by sdcard path, so the cost grows with the selection size.
     */
    private boolean isSelected(GalleryItem item) {
        boolean result = false;

        String path = item.getSdcardPath();
        for (GalleryItem selectedItem : selectedItems
                ) {
            if (TextUtils.equals(selectedItem.getSdcardPath(), path)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * gif上传大小检查
     */
    private boolean isGifOversize(String path) {
        // Non-GIF paths always pass. File.length() returns 0 for a missing file, so a missing GIF
        // also passes.
        if (FileUtil.isGif(path)) {
            long max_size = AccountHolder.getInstance().getCustomEmojiMaxSize();
            File file = new File(path);

            if (file.length() > max_size) {
                return true;
            }
        }
        return false;
    }


    /**
     * Sums item lengths in bytes into an int. An empty selection returns 0 at once.
     */
    private int totalSelectedLength() {
        if (selectedItems != null && selectedItems.size() == 0) {
            return 0;
        }
        int totalLength = 0;
        for (GalleryItem item :
                selectedItems) {
            totalLength += item.getLength();
        }
        return totalLength;
    }

    /**
     * Loads a MediaStore micro thumbnail by image id. It skips the work if the view is not shown
     * before or after the query, and records each bitmap it sets in cachedBitmaps.
     */
    private class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

        private long imageId;

        private ImageView imageView;

        public ThumbnailTask(long imageId, ImageView imageView) {
            this.imageId = imageId;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (!imageView.isShown()) {
                return null;
            }
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (!imageView.isShown()) {
                return null;
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                return;
            }
            if (imageView.isShown()) {
                imageView.setImageBitmap(result);
                cachedBitmaps.add(result);
            }
        }
    }

    /**
     * Decodes a compressed thumbnail off the UI thread. The bitmap is set only while the view still
     * shows this position, and is not kept here, so a row's old bitmap can be freed once replaced.
     */
    private class CompressedBitmapTask extends AsyncTask<Void, Void, Bitmap> {

        private String path;

        private float compress;

        private ImageView imageView;

        private int position;

        public CompressedBitmapTask(String path, float compress, ImageView imageView, int position) {
            this.path = path;
            this.compress = compress;
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on the background thread, and ImageUtil decides the scaling from the compress
            // factor.
            return ImageUtil.decodeCompressedBitmap(path, compress);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Compares boxed values. If the view was rebound to position 7 while this task decoded
            // position 3, the tag reads 7 and the result is dropped.
            if (Integer.valueOf(position).equals(imageView.getTag(R.layout.mx_sd_card_media_folder_preview_item))) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * Keeps only items whose file still exists, checking each with File.exists on the calling
     * thread. A null list leaves the adapter empty.
     */
    public void replaceItems(List<GalleryItem> list) {
        this.items.clear();
        if (list != null) {
            for (GalleryItem item :
                    list) {
                if (new File(item.getSdcardPath()).exists()) {
                    this.items.add(item);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Add an item to the selected set.
     *
     * @param item The item to add.
     */
    public void addSelectedItem(GalleryItem item) {
        // Checks for duplicates by id rather than by path, and ignores maxCount. The adapter is
        // notified only when an item was actually added.
        boolean exist = false;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (GalleryItem photo :
                    selectedItems) {
                if (photo.getId().equals(item.getId())) {
                    //already exist
                    exist = true;
                    break;
                }
            }
        }
        if (!exist) {
            selectedItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Deselects by path if the item is already selected, and otherwise adds it unless the limit is
     * reached. It does not notify, so the caller must refresh the rows.
     */
    public void toggleSelection(int position) {
        GalleryItem item = items.get(position);
        if (isSelected(item)) {
            deselectItem(item);
        } else {
            // At the limit, the toast shows maxCount minus existingCount as the allowed number.
            // For example, 9 and 3 gives 6.
            if (limitEnabled && selectedItems.size() + existingCount >= maxCount) {
                //reachedMaximumImageSize
                KitCommonUtils.showToast(context, String.format(context.getString(R.string.mx_work_circle_image_max_alert), (maxCount - existingCount)), Toast.LENGTH_SHORT);
            } else {
                selectedItems.add(item);
            }
        }
    }

    /**
     * Only drops the references held here; the bitmaps are not recycled.
     */
    public void clearCachedBitmaps() {
        cachedBitmaps.clear();
    }


    public int getExistingCount() {
        return existingCount;
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    /**
     * Views are looked up once per inflated row and stored as the row's tag for reuse.
     */
    public class ItemViewHolder {
        ImageView thumbView;
        CheckBox checkBox;
        TextView gifLabel;
    }

    /**
     * Receives the position of a checkbox click that passed the size checks, or one made at the
     * count limit.
     */
    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

    /**
     * Receives a whole-row click, with the checkbox's current checked state.
     */
    public interface OnItemCheckListener {
        void onItemChecked(GalleryItem item, boolean isChecked);
    }

}
