/*
 * Grid picker over the device's MediaStore images, newest first, for choosing pictures to share
 * into a call. A CursorLoader fills ImageGridAdapter with image ids; the adapter keeps the
 * selected ids and calls back onImageSelected and onImageDeselected so the badge and button colors
 * follow the count. Preview and send look up the full details of the selected ids with
 * queryImages; preview opens ContentImageViewerActivity, while send goes straight to
 * XyCallActivity. The request code from the launching intent is passed along every path, and it
 * also sets the default selection limit.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.log.L;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MultipleImageChooserForShareImgActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_MAX_COUNT = "maxCount";

    /**
     * DEFAULT_REQUEST_CODE gives a default limit of 9 images; any other code, such as
     * ALT_REQUEST_CODE, gives 4 unless EXTRA_MAX_COUNT is supplied.
     */
    public static final int DEFAULT_REQUEST_CODE = 17;
    public static final int ALT_REQUEST_CODE = 18;

    private int requestCode = DEFAULT_REQUEST_CODE;
    private int maxCount;

    /**
     * Binds the loader's cursor to grid cells and owns the selection. Cells are looked up by
     * cursor position, but the selection is stored by MediaStore id, so checks survive cell
     * recycling.
     */
    static final class ImageGridAdapter extends BaseAdapter implements LoaderManager.LoaderCallbacks<Cursor>,
            CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        private static final String SIZE_FILTER = MediaStore.Images.Media.SIZE + "!= 0";
        private static final String SORT_ORDER = MediaStore.Images.Media._ID + " DESC";

        private LayoutInflater inflater;
        private Cursor cursor;
        private final MultipleImageChooserForShareImgActivity activity;
        /**
         * A TreeSet, so the ids are handed out in ascending order when preview and send copy them
         * into an array.
         */
        private Set<Integer> selectedIds = new TreeSet<>();
        private ThumbnailLoader thumbnailLoader;
        private int idColumn;
        private int orientationColumn;
        /**
         * Static, so it is shared by all adapters; each new adapter overwrites it with its own
         * maxCount.
         */
        private static int maxSelection = 9;

        public ImageGridAdapter(MultipleImageChooserForShareImgActivity activity, ThumbnailLoader thumbnailLoader, int maxCount) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            this.thumbnailLoader = thumbnailLoader;
            maxSelection = maxCount;
        }

        public Set<Integer> getSelectedIds() {
            return selectedIds;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_ID) {
                // Keeps the cursor and its column indices for getView; stopLoading afterwards
                // means the loader stops delivering updates from then on.
                cursor = data;
                idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                notifyDataSetChanged();
                loader.stopLoading();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public int getCount() {
            return cursor == null ? 0 : cursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            throw new RuntimeException("Not implemented!");
        }

        @Override
        public long getItemId(int position) {
            // Returns the MediaStore id of the row, or 0 before the cursor has arrived.
            if (cursor == null) {
                return 0;
            }
            cursor.moveToPosition(position);
            return cursor.getInt(idColumn);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_checked_image, parent, false);
                // The image view and checkbox are stored as tags on the cell, so recycled cells
                // skip findViewById; the listeners are attached once, when the cell is inflated.
                convertView.setTag(R.id.image_view, convertView.findViewById(R.id.image_view));
                CheckBox checkedView = (CheckBox) convertView.findViewById(R.id.image_selector);
                checkedView.setOnCheckedChangeListener(this);
                convertView.setTag(R.id.image_selector, checkedView);
                convertView.setOnClickListener(this);
            }
            cursor.moveToPosition(position);
            int id = cursor.getInt(idColumn);
            int orientation = cursor.getInt(orientationColumn);
            ImageView imageView = (ImageView) convertView.getTag(R.id.image_view);
            CheckBox checkedView = (CheckBox) convertView.getTag(R.id.image_selector);
            // The id tag must be set before setChecked, because setChecked can fire
            // onCheckedChanged, which reads this tag. Since the state comes from selectedIds, that
            // callback then finds nothing to change.
            checkedView.setTag(id);
            checkedView.setChecked(selectedIds.contains(id));
            thumbnailLoader.loadThumbnail(id, imageView, orientation);
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a real change in selectedIds counts. Unchecking at the limit re-enters here
            // with isChecked false and the id absent, so the nested call does nothing.
            int id = (Integer) buttonView.getTag();
            boolean contained = selectedIds.contains(id);
            if (isChecked && !contained) {
                // At the limit (for example a tenth tap when maxSelection is 9) the box is
                // unchecked again and a dialog states the limit; selectedIds is left unchanged.
                if (selectedIds.size() == maxSelection) {
                    buttonView.setChecked(false);
                    PromptDialogFragment.show(
                            activity.getSupportFragmentManager(),
                            null,
                            null,
                            activity.getString(R.string.button_share_image),
                            activity.getString(R.string.share_images_max_limitation, maxSelection),
                            R.string.close,
                            -1);
                } else {
                    selectedIds.add(id);
                    activity.onImageSelected(selectedIds.size());
                }
            } else if (!isChecked && contained) {
                selectedIds.remove(id);
                activity.onImageDeselected(selectedIds.size());
            }
        }

        @Override
        public void onClick(View v) {
            // A tap anywhere on the cell toggles its checkbox, which then goes through
            // onCheckedChanged like a direct tap on the box.
            CheckBox checkBox = (CheckBox) v.getTag(R.id.image_selector);
            checkBox.toggle();
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                // Loads only id and orientation, leaves out rows whose size is 0, and sorts by id
                // descending so the newest images come first.
                CursorLoader loader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.ORIENTATION
                        },
                        SIZE_FILTER, null, SORT_ORDER
                );
                return loader;
            }
            return null;
        }
    }

    private ThumbnailLoader thumbnailLoader;
    private ImageGridAdapter adapter;
    private static final int LOADER_ID = 0;
    private TextView previewButton;
    private TextView sendButton;
    private BadgeView badge;

    /**
     * Back press and the home menu item both end here, reopening XyCallActivity before this screen
     * closes; the toolbar's navigation listener only finishes.
     */
    private void returnToCall() {
        Intent intent = new Intent(MultipleImageChooserForShareImgActivity.this, XyCallActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds an SQL IN clause from the ids, reads the size, orientation, path and MIME type of
     * each, and wraps each result as checked. The ids come from a non-empty selection in both
     * callers, so the clause is never "in ()".
     */
    private ArrayList<ContentImageParams> queryImages(int[] idArray) {
        String where = String.format(
                "%s in (%s)",
                MediaStore.MediaColumns._ID,
                joinIds(idArray, ',')
        );
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE
        };
        Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), uri, projection, where, null);
        int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int typeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        ArrayList<ContentImageParams> images = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);
                int orientation = cursor.getInt(orientationColumn);
                String type = cursor.getString(typeColumn);
                // When MediaStore has no size, the EXIF width and length are tried first. A failed
                // EXIF read is only logged, and the size stays zero for the next step.
                if (width == 0 || height == 0) {
                    // attempt to read size from file
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                        height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    } catch (IOException e) {
                        L.e("read file exif failed");
                    }
                    if (width == 0 || height == 0) {
                        // attempt to decode image
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decoding bounds only fills the out fields without building a bitmap; the
                        // MIME type from the decoder then replaces the MediaStore one.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        width = options.outWidth;
                        height = options.outHeight;
                        type = options.outMimeType;
                    }
                }
                ImageParams image = new ImageParams(width, height, path, orientation, type);
                // Every image starts checked, so the viewer opens with everything selected and its
                // badge count equal to the list size.
                images.add(new ContentImageParams(image, true));
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * Puts the separator only between items: {3, 7, 12} with ',' gives "3,7,12"; an empty array
     * gives "".
     */
    private static String joinIds(int[] ids, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i != ids.length - 1) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    private void updateButtonColors(boolean enable) {
        if (enable) {
            sendButton.setTextColor(getResources().getColor(R.color.xylink_main_blue));
            previewButton.setTextColor(getResources().getColor(R.color.xylink_main_blue));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
            previewButton.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
        }
    }

    protected void setActionBarOptions(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayShowHomeEnabled(visible);
        }
    }

    public void onImageSelected(int count) {
        // The badge moves by one each call; the count only decides when the badge and button
        // colors switch, turning on at the first selection.
        badge.increment(1);
        if (count == 1) {
            updateButtonColors(true);
            badge.show(true);
        }
    }

    public void onImageDeselected(int count) {
        // At a count of zero the buttons go gray and the badge hides, the reverse of the first
        // selection.
        badge.decrement(1);
        if (count == 0) {
            updateButtonColors(false);
            badge.hide(true);
        }
    }

    @Override
    public void onBackPressed() {
        returnToCall();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignored with no selection. Otherwise the selected images are sent directly to
        // XyCallActivity, and this screen finishes.
        if (id == R.id.send) {
            Set<Integer> selectedIds = adapter.getSelectedIds();
            if (selectedIds.isEmpty()) {
                return;
            }
            int[] idArray = new int[selectedIds.size()];
            int index = 0;
            for (int selectedId : selectedIds) {
                idArray[index++] = selectedId;
            }
            L.i(String.format("selected send images: %s", Arrays.toString(idArray)));
            ArrayList<ContentImageParams> images = queryImages(idArray);
            ArrayList<ImageParams> imageParams = new ArrayList<>();
            for (ContentImageParams image : images) {
                imageParams.add(image.getImageParams());
            }
            Intent intent = new Intent(MultipleImageChooserForShareImgActivity.this, XyCallActivity.class);
            intent.putParcelableArrayListExtra(ContentImageViewerActivity.CONTENT_SEND_DATA_EXTRA, imageParams);
            // The start index is always 0 here, since no viewer page is involved.
            intent.putExtra(ContentImageViewerActivity.CONTENT_SEND_INDEX_EXTRA, 0);
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_mul_img_chooser);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Defaults hold when there is no launching intent: request code 17 and at most 9 images.
        // For example, code 18 with no max extra allows 4.
        requestCode = DEFAULT_REQUEST_CODE;
        maxCount = 9;
        if (intent != null) {
            requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, DEFAULT_REQUEST_CODE);
            // other request codes allow fewer images by default
            maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, requestCode == DEFAULT_REQUEST_CODE ? 9 : 4);
        }
        previewButton = (TextView) findViewById(R.id.preview);
        sendButton = (TextView) findViewById(R.id.send);
        thumbnailLoader = new ThumbnailLoader(
                getApplicationContext());
        adapter = new ImageGridAdapter(this, thumbnailLoader, maxCount);
        getLoaderManager().initLoader(LOADER_ID, null, adapter);
        GridView gridview = (GridView) findViewById(R.id.gridview);
        int orientation = getResources().getConfiguration().orientation;
        // Three columns in portrait and six in landscape; any other orientation keeps the layout's
        // own column count.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridview.setNumColumns(3);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridview.setNumColumns(6);
        }

        gridview.setAdapter(adapter);
        sendButton.setOnClickListener(this);
        badge = new BadgeView(this, sendButton, true);
        badge.setBadgePosition(8);
        // Hidden until onImageSelected sees the first selection.
        badge.hide();
        // Opens the viewer only when the query returns rows. The viewer gets no index extra, so it
        // starts at the first image.
        previewButton.setOnClickListener((v) -> {
            Set<Integer> selectedIds = adapter.getSelectedIds();
            if (selectedIds.isEmpty()) {
                return;
            }
            int[] idArray = new int[selectedIds.size()];
            int index = 0;
            for (int selectedId : selectedIds) {
                idArray[index++] = selectedId;
            }
            L.i(String.format("selected preview images: %s", Arrays.toString(idArray)));
            ArrayList<ContentImageParams> images = queryImages(idArray);
            if (images != null && images.size() > 0) {
                Intent i = new Intent(MultipleImageChooserForShareImgActivity.this, ContentImageViewerActivity.class);
                i.putParcelableArrayListExtra(ContentImageViewerActivity.IMAGE_VIEWER_DATA_EXTRA, images);
                i.putExtra(EXTRA_REQUEST_CODE, requestCode);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnail loader before the base teardown; the adapter's loader callbacks
        // may still use it until then.
        thumbnailLoader.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToCall();
            return true;
        }
        return false;
    }
}
