/*
 * Shows the device's external-storage images from MediaStore in a grid, lets the user switch
 * folders through a dropdown popup, and returns the chosen image paths to the caller as an
 * activity result. onCreate reads the intent options into fields, then init wires the views and
 * listeners and starts GalleryLoadThread, which posts the first query to the main-thread handler.
 * Picking a folder in the popup queries again through loadGalleryItems and replaceItems on the
 * adapter. Tapping an item either returns it at once or opens a preview activity with request code
 * 3, and onActivityResult merges that preview's result back into the adapter's items; the send
 * button compresses the selected images on a worker thread and then finishes on the main thread
 * with parallel path arrays.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.view.pop.MediaFolderPopup;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.GalleryAdapter;

public class GalleryActivity extends BaseActivity {
    /**
     * Intent extra keys shared with callers and the preview activity; some are read in
     * handleIntentData, others are written into the preview intent or the result intent.
     */
    public final static String MULTI_SELECT_KEY = "is_multi_select";
    public final static String NO_IMAGE_EDIT_KEY = "MX_NO_IMAGEEDIT";
    public final static String COMPANY_MODE_KEY = "INTENT_KEY_COMPANY_MODE";
    public final static String CUSTOM_EMOJI_KEY = "is_select_custom_emoji";
    public final static String CONVERSATION_GALLERY_KEY = "is_conversation_gallery";
    public final static String INCLUDE_GIF_KEY = "is_include_gif_image";
    public final static String NEED_COMPRESS_KEY = "is_need_compress_before_back";
    public final static String THUMBNAIL_PATH_KEY = "THUMBNAIL_PATH";
    public final static String ALL_PATH_KEY = "all_path";
    public final static String ALL_THUMBNAIL_PATH_KEY = "all_thumbnail_path";
    public final static String PREPARE_SMALL_PATH_KEY = "prepare_small_path";
    public final static String CURRENT_ATTACHMENTS_SIZE_KEY = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";
    public final static String IMAGE_MAX_SIZE_KEY = "INTENT_KEY_IMAGE_MAX_SIZE";
    public final static String MAX_SIZE_ENABLE_KEY = "IS_MAX_SIZE_ENABLE";
    public final static String ORIGIN_IMAGE_ENABLE_KEY = "IS_ORIGN_IMAGE_ENABLE";
    public final static String FROM_ALBUM_KEY = "IS_FROM_ALBUM";
    public final static String ORIGIN_IMAGE_KEY = "IS_ORIGIN_IMAGE";
    public final static String EDIT_AND_SCAN_KEY = "EDIT_AND_SCAN";
    public final static String SERVER_SIZE_LIMIT_KEY = "is_server_size_limit";
    public final static String TOTAL_SIZE_MAIL_KEY = "total_size_mail";
    public final static String HAD_SELECTED_IMAGE_KEY = "HAD_SELECTED_IMAGE";
    /**
     * 只过滤图片格式
     */
    public final static String IMAGE_MIME_FILTER =  MediaStore.Images.Media.MIME_TYPE + " like 'image/%' AND " +
            // 去除掉 image/gif
            MediaStore.Images.Media.MIME_TYPE + " NOT like '%/gif'";

    private GridView gridView = null;
    /**
     * Created in init on the thread running onCreate, so runnables posted to it from
     * GalleryLoadThread run on the main thread; onDestroy clears its pending messages.
     */
    private Handler handler = null;

    // 媒体项适配器
    private GalleryAdapter adapter = null;
    private TextView titleView = null;
    private LinearLayout middleTitle = null;
    private MXThemeButton sendButton = null;
    private TextView okButton = null;
    private CheckBox origSendCheck;
    private RelativeLayout footerBar;

    /**
     * Holds either the localized gallery title string, which loadGalleryItems treats as all
     * images, or a MediaStore bucket id taken from the folder popup.
     */
    private String currentGroupId = null;
    private ContentResolver contentResolver = null;
    private MediaFolderPopup groupPopup = null;

    private boolean multiSelect = true;
    private boolean maxSizeEnabled = true;
    /**
     * Count of attachments the caller already holds; given to the adapter as the existing count
     * and forwarded unchanged to the preview activity.
     */
    private int currentAttachmentsSize;
    private int imageMaxSize;
    private boolean noImageEdit = false;// 选择完图片后直接返回。
    private boolean editAndScan = false;// 录制照片选择完后，是编辑还是直接发送。

    //是否是微信办公模式
    private boolean companyMode = false;
    /**
     * Passed to the adapter together with totalSizeMail, as the flag for checking attachment size
     * and as the current total size.
     */
    private boolean serverSizeLimit;
    private int totalSizeMail;

    /**
     * Latest item list, replaced after a folder load, after the initial load and from
     * adapter.getItems() when a preview result is merged.
     */
    private List<GalleryItem> items = new ArrayList<GalleryItem>();

    //是否是自定义表情选择
    private boolean customEmojiSelect = false;
    //是否是从聊天中进入查看本地图片
    private boolean conversationGallery = false;
    //是否需要在返回的时候压缩图片
    private boolean needCompress = false;
    /**
     * Created lazily by getCompressDialog and null until the first send with a non-empty
     * selection.
     */
    private ProgressDialog progressDialog ;

    /**
     * Read from a literal key rather than a constant; hides the original-image checkbox and is
     * forwarded to the preview activity.
     */
    private boolean noOriginImageBtn = false;

    private GalleryLoadThread loadThread;

    /**
     * Starts currentGroupId at the localized title so the first load lists all images instead of
     * one bucket; the defaults allow multi-select, enable the size limit with a maximum of 9 and
     * turn on server size checks.
     */
    private void handleIntentData() {
        currentGroupId = getResources().getString(R.string.mx_gallery_title);
        multiSelect = getIntent().getBooleanExtra(MULTI_SELECT_KEY, true);
        maxSizeEnabled = getIntent().getBooleanExtra(MAX_SIZE_ENABLE_KEY, true);
        currentAttachmentsSize = getIntent().getIntExtra(CURRENT_ATTACHMENTS_SIZE_KEY, 0);
        imageMaxSize = getIntent().getIntExtra(IMAGE_MAX_SIZE_KEY, 9);
        noImageEdit = getIntent().getBooleanExtra(NO_IMAGE_EDIT_KEY, false);
        companyMode = getIntent().getBooleanExtra(COMPANY_MODE_KEY, false);
        serverSizeLimit = getIntent().getBooleanExtra(SERVER_SIZE_LIMIT_KEY, true);
        totalSizeMail = getIntent().getIntExtra(TOTAL_SIZE_MAIL_KEY, 0);
        customEmojiSelect = getIntent().getBooleanExtra(CUSTOM_EMOJI_KEY, false);
        conversationGallery = getIntent().getBooleanExtra(CONVERSATION_GALLERY_KEY, false);
        needCompress = getIntent().getBooleanExtra(NEED_COMPRESS_KEY, false);
        noOriginImageBtn = getIntent().getBooleanExtra("no_origin_image_btn", false);
    }

    private void checkEmpty() {
        adapter.isEmpty();
    }

    /**
     * The adapter is configured and its listeners are attached before it is set on the grid and
     * before the load thread starts, so the first results land in a fully set-up adapter.
     */
    private void init() {
        contentResolver = this.getContentResolver();
        handler = new Handler();
        gridView = (GridView) findViewById(R.id.media_in_folder_gv);
        footerBar = (RelativeLayout) findViewById(R.id.album_footer_bar);
        // Anchor view for the folder dropdown, final so the title click listener can capture it.
        final View systemTitle = this.findViewById(R.id.system_title);

        adapter = new GalleryAdapter(this, conversationGallery);
        adapter.setLimitEnabled(maxSizeEnabled);
        adapter.setMaxCount(imageMaxSize);
        adapter.setExistingCountValue(currentAttachmentsSize);
        adapter.setCheckAttachmentSize(serverSizeLimit);
        adapter.setCurrentAttachmentSize(totalSizeMail);
        ImageButton left = (ImageButton) findViewById(R.id.title_left_button);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The footer is hidden for custom emoji selection; the noImageEdit check further down can
        // hide it again whatever this branch chose.
        if (customEmojiSelect) {
            footerBar.setVisibility(View.GONE);
        } else {
            footerBar.setVisibility(View.VISIBLE);
        }

        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.mx_gallery_title);
        // The down arrow is switched to the up arrow when the popup opens and back to the down
        // arrow in onDismiss.
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
        this.groupPopup = new MediaFolderPopup(this, isIncludeGif());
        this.groupPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
                GalleryGroupItem item = groupPopup.getSelectedGroup();
                // Reloads only when the chosen bucket id is non-null and differs from the current
                // one; for example, a current id equal to the all-images title and a chosen bucket
                // "123" scrolls to the top, shows the folder name and runs a new query on the main
                // thread for bucket 123.
                if (!currentGroupId.equals(item.getGroupID()) && item.getGroupID() != null) {
                    gridView.smoothScrollToPosition(0);
                    currentGroupId = item.getGroupID();
                    titleView.setText(item.getName());
                    items = loadGalleryItems();
                    adapter.replaceItems(items);
                }
            }
        });

        middleTitle = (LinearLayout) findViewById(R.id.middle_title);
        middleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops the popup from being shown a second time while it is already
                // open.
                if (!groupPopup.isShowing()) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_up, 0);
                    WindowUtils.showAsDropDown(groupPopup, systemTitle, 0, 0, Gravity.START | Gravity.TOP);
                }
            }
        });

        sendButton = (MXThemeButton) findViewById(R.id.media_send);
        sendButton.setEnabled(false);
        // okButton and sendButton are the same view, so text set through one and enabled state set
        // through the other affect the same button.
        okButton = sendButton;
        origSendCheck = (CheckBox) findViewById(R.id.orign_send);

        if (noImageEdit) {
            footerBar.setVisibility(View.GONE);
        }

        if (noOriginImageBtn) {
            origSendCheck.setVisibility(View.GONE);
        } else {
            origSendCheck.setVisibility(View.VISIBLE);
        }
        // Any change to the checkbox recomputes the size suffix in its label and the send button
        // state.
        origSendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSendState();
            }
        });
        sendButton.setOnClickListener(sendClickListener);

        adapter.setClickListener(new GalleryAdapter.OnItemCheckListener() {

            @Override
            public void onItemChecked(final GalleryItem item, final boolean selected) {
                // 需求：选择一张图片后就返回
                if (noImageEdit) {
                    // In this mode the result carries only the "single_path" extra with the tapped
                    // item's path, and the activity finishes without any preview.
                    origSendCheck.setVisibility(View.GONE);
                    Intent intent = new Intent().putExtra("single_path", item.getSdcardPath());
                    GalleryActivity.this.setResult(Activity.RESULT_OK,
                            intent);
                    finish();
                } else {
                    Intent intent = new Intent(GalleryActivity.this, ConversationRecentImagePreviewActivity.class);
                    // The selection and original flags are set on the item before it is put into
                    // the intent, so the preview receives them; request code 3 is the one
                    // onActivityResult handles.
                    item.setChecked(selected);
                    item.setOriginal(origSendCheck.isChecked());
                    intent.putExtra("recent_image", item);
                    intent.putExtra(FROM_ALBUM_KEY, true);
                    intent.putExtra(ORIGIN_IMAGE_KEY, origSendCheck.isChecked());
                    intent.putExtra(HAD_SELECTED_IMAGE_KEY, adapter.getSelectedItems());
                    intent.putExtra(MAX_SIZE_ENABLE_KEY, maxSizeEnabled);
                    intent.putExtra(IMAGE_MAX_SIZE_KEY, imageMaxSize);
                    intent.putExtra(CURRENT_ATTACHMENTS_SIZE_KEY, currentAttachmentsSize);
                    intent.putExtra(COMPANY_MODE_KEY, companyMode);
                    intent.putExtra("no_origin_image_btn", noOriginImageBtn);
                    intent.putExtra(CUSTOM_EMOJI_KEY, customEmojiSelect);
                    startActivityForResult(intent, 3);

                }
            }
        });
        // The position selection listener is attached only in multi-select mode; in single mode
        // the send button is hidden, so a choice can only come back through the item click path.
        if (multiSelect) {
            adapter.setSelectionListener(selectionListener);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        adapter.setCheckable(multiSelect);
        this.gridView.setAdapter(adapter);
        loadThread = new GalleryLoadThread(this);
        loadThread.start();

    }

    /**
     * Adds the byte lengths of the selected items, which come from the MediaStore SIZE column or
     * were replaced by a preview result; two items of 1,000 and 2,500 bytes give 3,500, which
     * updateSendState formats for display.
     */
    private long getTotalSelectedSize() {
        long size = 0;
        for (GalleryItem item : adapter.getSelectedItems()) {
            size += item.getLength();
        }
        return size;
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ArrayList<GalleryItem> selected = adapter.getSelectedItems();
            // An empty selection only shows a toast and the activity stays open.
            if (selected.size() == 0) {
                KitCommonUtils.showToast(GalleryActivity.this, getString(R.string.mx_toast_select_pic_you_want_send), Toast.LENGTH_SHORT);
            } else {
                // The four arrays are parallel: index i in each refers to the same selected image,
                // and entries in compressedPaths and smallPaths stay null when their compression
                // branch does not run.
                final String[] paths = new String[selected.size()];
                final String[] compressedPaths = new String[selected.size()];
                final String[] smallPaths = new String[selected.size()];

                final String[] thumbnailPaths = new String[selected.size()];
                // The dialog is shown before the worker starts and cannot be cancelled, so it
                // stays up until the main-thread callback dismisses it.
                showCompressDialog();
                ThreadHelper.runOnWorker(new Runnable() {

                    @Override
                    public void run() {
                        for (int i = 0; i < paths.length; i++) {
                            paths[i] = selected.get(i).getSdcardPath();
                            // A conversation gallery that needs compression gets both a compressed
                            // copy and a 720x1280 copy; otherwise compression with rotation runs
                            // only when needCompress is set and the original box is unchecked. For
                            // example, needCompress true, conversationGallery false and original
                            // checked leaves only paths and thumbnails filled.
                            if (conversationGallery && needCompress) {
                                //会话中需要压缩时，同时生成压缩图和小图
                                //注意内存溢出问题
                                compressedPaths[i] = KitCommonUtils.compressImageIfNeeded(paths[i]);
                                smallPaths[i] = KitCommonUtils.compressImageFile(paths[i], 720, 1280);
                            } else if (needCompress && !origSendCheck.isChecked()) {
                                //未勾选原图发送时压缩图片
                                compressedPaths[i] = KitCommonUtils.compressImageAndRotate(paths[i]);

                            }
                            thumbnailPaths[i] = selected.get(i).getSdcardThumbnailPath();
                            //防止缩略图为空的时候
                            if (thumbnailPaths[i] == null) {
                                thumbnailPaths[i] = paths[i];
                            }
                        }
                        // Switches back to the main thread so the dialog, the result intent and
                        // finish run on the UI thread once every array is filled.
                        ThreadHelper.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null){
                                    progressDialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.putExtra(ALL_PATH_KEY, paths);
                                intent.putExtra(THUMBNAIL_PATH_KEY, thumbnailPaths);
                                // The compressed paths travel under ALL_THUMBNAIL_PATH_KEY, while
                                // the per-item thumbnail paths travel under THUMBNAIL_PATH_KEY.
                                intent.putExtra(ALL_THUMBNAIL_PATH_KEY, compressedPaths);
                                //需要两种压缩版本
                                intent.putExtra(PREPARE_SMALL_PATH_KEY, smallPaths);
                                // The result flag mirrors the checkbox as it stands at the moment
                                // the result is built.
                                if (origSendCheck.isChecked()) {
                                    intent.putExtra(ORIGIN_IMAGE_ENABLE_KEY, true);
                                } else {
                                    intent.putExtra(ORIGIN_IMAGE_ENABLE_KEY, false);
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                });


            }
        }
    };


    /**
     * Builds the dialog once and reuses it afterwards; it is indeterminate and not cancelable
     * because the compression loop has no progress count and cannot be stopped.
     */
    private ProgressDialog getCompressDialog() {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.mx_prompt_info));
            progressDialog.setMessage(getString(R.string.mx_conversation_compress_dialog_tip));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
        }

        return progressDialog;

    }

    /**
     * Static and holding the activity only through a WeakReference, so the thread object keeps no
     * strong reference to the activity.
     */
    static class GalleryLoadThread extends Thread {
        private WeakReference<GalleryActivity> activityRef;

        public GalleryLoadThread(GalleryActivity activity) {
            activityRef = new WeakReference<GalleryActivity>(activity);
        }

        @Override
        public void run() {
            // Gives this thread its own Looper; it is quit before loop() below, so the thread ends
            // once the post is handed off.
            Looper.prepare();
            // The posted runnable runs on the activity's handler thread, so the MediaStore query
            // and the replaceItems call for the first load happen on the main thread.
            activityRef.get().handler.post(new Runnable() {

                @Override
                public void run() {
                    activityRef.get().items = activityRef.get().loadGalleryItems();
                    activityRef.get().adapter.replaceItems(activityRef.get().items);
                    activityRef.get().checkEmpty();
                }
            });
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    /**
     * Never returns null: a failed or empty query yields an empty list, and an exception part-way
     * through returns the items collected before it after logging.
     */
    private ArrayList<GalleryItem> loadGalleryItems() {
        ArrayList<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
        // For a bucket query with GIFs excluded this gives bucket id =? plus the two MIME
        // conditions from IMAGE_MIME_FILTER; with GIFs included it is only the bucket id
        // condition, bound to currentGroupId.
        String selection = MediaStore.Images.Media.BUCKET_ID + " =?" + (isIncludeGif() ? "" : " AND " + MediaStore.Images.Media.MIME_TYPE + " like 'image/%' AND " +
                // 去除掉 image/gif
                MediaStore.Images.Media.MIME_TYPE + " NOT like '%/gif'");

        String[] selectionArgs = new String[]{currentGroupId};
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.MIME_TYPE};

            Cursor cur = null;
            try {
                // The localized title stands for all images, so the query has no bucket filter and
                // uses IMAGE_MIME_FILTER, or an empty selection when GIFs are included.
                if (selectionArgs[0].equals(getResources().getString(R.string.mx_gallery_title))) {
                    cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, isIncludeGif() ? "" : IMAGE_MIME_FILTER, null,
                            MediaStore.Images.Media._ID + " DESC");
                } else {
                    // Both query forms sort by _ID descending, so images with higher MediaStore
                    // ids come first in the grid.
                    cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                            MediaStore.Images.Media._ID + " DESC");
                }
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        GalleryItem item = new GalleryItem();
                        item.setId(cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID)));
                        String data = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                        item.setSdcardPath(data);
                        item.setLength(cur.getLong(cur.getColumnIndex(MediaStore.Images.Media.SIZE)));
                        item.setMimeType(cur.getString(cur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                        // 跳过大小为 0 的文件
                        if (item.getLength() != 0)
                            galleryItems.add(item);
                    }
                }
            } finally {
                // The cursor is closed in finally so it is released even when reading a row
                // throws.
                if (cur != null)
                    cur.close();
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return galleryItems;
    }

    private void showCompressDialog() {
        getCompressDialog().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder_preview);

        // Must run before init, because init reads every flag and limit that handleIntentData
        // sets.
        handleIntentData();
        if (currentGroupId == null || "".equals(currentGroupId)) {
            finish();
        }
        init();
    }

    private boolean isIncludeGif() {
        // Read from the intent on every call, default false; the popup, the all-images query and
        // the bucket query all depend on it.
        return getIntent().getBooleanExtra(INCLUDE_GIF_KEY, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放缓存图片
        if (null != adapter) {
            adapter.clearCachedBitmaps();
        }
        // 取消所有未发布的消息。
        if (null != handler) {
            // Passing null removes every pending callback, including a load runnable that
            // GalleryLoadThread posted and that has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity with no result set, and the event is still handed on to
            // the superclass.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动相册界面
     */
    public static void start(Activity activity, int reqcode) {
        // Launches with no extras, so every option takes the default applied in handleIntentData.
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivityForResult(intent, reqcode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3) {
            // 修改完图片后，是否需要编辑功能
            editAndScan = data.getBooleanExtra(EDIT_AND_SCAN_KEY, false);
            if (editAndScan) {
                GalleryItem item = (GalleryItem) data.getSerializableExtra("recent_image");
                items = adapter.getItems();
                // Items are matched by id, and every item with that id is updated, unlike the
                // cancel branch below, which stops at the first match.
                for (GalleryItem i : items) {
                    if (i.getId().equals(item.getId())) {
                        i.setSdcardThumbnailPath(item.getSdcardThumbnailPath());
                        i.setLength(item.getLength());
                        i.setSdcardPath(item.getSdcardPath());
                        i.setId(item.getId());
                    }
                }
                adapter.notifyDataSetChanged();

                return;
            }
            // The preview's own result intent is returned as-is, so the caller receives whatever
            // extras the preview put into it.
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_CANCELED && requestCode == 3) {
            // A cancel without data leaves the grid and the selection unchanged.
            if (data == null)
                return;

            GalleryItem item = (GalleryItem) data.getSerializableExtra("recent_image");
            MXLog.d("Gallery", "result item -> " + item);
            items = adapter.getItems();
            for (GalleryItem i : items) {
                if (i.getId().equals(item.getId())) {
                    i.setSdcardThumbnailPath(item.getSdcardThumbnailPath());
                    i.setLength(item.getLength());
                    i.setSdcardPath(item.getSdcardPath());
                    i.setId(item.getId());
                    i.setChecked(item.isChecked());
                    if (data.getBooleanExtra(EDIT_AND_SCAN_KEY, false)) {
                        i.setEditThumbnailPath(item.getEditThumbnailPath());
                    }
                    // Adding or removing the item keeps the adapter's selected set in line with
                    // the checked flag the preview returned.
                    if (item.isChecked()) {
                        adapter.addSelectedItem(item);
                    } else {
                        adapter.deselectItem(item);
                    }
                    break;
                }
            }
            // The original flag from the preview drives the checkbox, and a change in its checked
            // state fires the listener that calls updateSendState, which also runs again
            // explicitly below.
            if (item.isOriginal()) {
                int selectedCount = adapter.getSelectedItems().size();
                okButton.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(selectedCount) + ")");
                sendButton.setEnabled(true);
                origSendCheck.setChecked(true);
            } else {
                origSendCheck.setChecked(false);
            }
            adapter.notifyDataSetChanged();
            updateSendState();
        }
    }

    /**
     * Adds the formatted total size to the original-image label only when the box is checked and
     * at least one item is selected, and puts the count in the send text; for example, checked
     * with 3 items of 3,500 bytes total gives the size-suffixed label and the send text followed
     * by "(3)".
     */
    protected void updateSendState() {
        boolean isCheckInitial = origSendCheck.isChecked();
        int count = adapter.getSelectedItems().size();
        if (isCheckInitial && count > 0) {
            String totalSize = FileUtil.formatSize(getTotalSelectedSize());
            origSendCheck.setText(getString(R.string.mx_button_send_original_pic)
                    + "(" + totalSize + ")");

        } else {
            origSendCheck.setText(getString(R.string.mx_button_send_original_pic));
            // 如果原图是选中状态，并且没有选择图片的时候，原图状态变为 未选中
            if (isCheckInitial && count <= 0) {
                // Unchecking here fires the checkbox listener, which runs updateSendState again;
                // that second pass finds the box unchecked, takes no unchecking step and so does
                // not recurse further.
                origSendCheck.setChecked(false);
            }
        }

        // 选择的个数
        if (count > 0) {
            okButton.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(count) + ")");
            sendButton.setEnabled(true);
        } else {
            okButton.setText(getResources().getString(R.string.mx_send));
            sendButton.setEnabled(false);
        }

    }

    /**
     * Toggles the item at the grid position, then updates the send button and calls
     * updateSendState, which repeats the same button update and also refreshes the original-image
     * size label.
     */
    GalleryAdapter.OnPositionSelectedListener selectionListener = new GalleryAdapter.OnPositionSelectedListener() {

        @Override
        public void onPositionSelected(int position) {

            adapter.toggleSelection(position);
            int count = adapter.getSelectedItems().size();
            if (count > 0) {
                okButton.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(count) + ")");
                sendButton.setEnabled(true);
            } else {
                okButton.setText(getResources().getString(R.string.mx_send));
                sendButton.setEnabled(false);
            }

            updateSendState();

        }
    };

}
