/*
 * Shows a swipeable full-screen gallery of images passed in by intent, with save, forward,
 * collection, cloud-drive and QR-code actions. onCreate reads the extras through handleIntentData,
 * builds the pager, then calls onPageSelected for the start page. Every later swipe calls
 * onPageSelected again to refresh the shared selectedImageUrl, mFileId, save button and offer to
 * load the original. Each pager page starts an ImageLoadTask on a worker pool; it picks a cached
 * original, a cached normal image or a thumbnail-plus-network load, and posts the Glide request to
 * the main thread. Long press captures the page, looks for a QR code and opens the action menu;
 * tap or back deletes decrypted temp files and closes.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.PathUtils;
import com.welbefen.kit.internal.common.view.ImageViewPager;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheAsyncTask;
import com.welbefen.kit.internal.core.imageloader.cache.GlideDiskCacheSyncTask;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.QrCodeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

/**
 * Registers itself as the pager's page-change listener, so its own onPageSelected runs on every
 * swipe as well as once from onCreate; as click listener it closes the viewer.
 */
public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Keys read by handleIntentData; the first three are looked up inside the nested bundle stored
     * under INTENT_KEY_BUNDLE, the others directly on the intent.
     */
    public static final String BUNDLE_KEY_EXTRA_OPS = "has_extra_ops";
    public static final String BUNDLE_KEY_CONVERSATION_MESSAGE = "INTENT_KEY_NORMAL_MODE";
    public static final String BUNDLE_KEY_COLLECTION_ENABLED = "INTENT_KEY_COLLECTION_ENABLED";
    static public final String IMAGE_FILE_ID = "image_file_id";
    static public final String IMAGE_FILE_ATTACHEMENT = "image_file_attachement";
    static public final String IMAGE_POSITION = "image_position";
    static public final String IMAGE_URLS = "image_urls";
    static public String TAG = "ImageDetailsActivity";
    static public final String INTENT_KEY_BROWSE_JS = "intent_key_browse_js";
    static public final String INTENT_KEY_TO_IMAGE_ENCRYPT_URLS = "encrypt_urls_js";
    static public final String INTENT_KEY_JS_SAVE_IMAGE_ENABLED = "js_save_image_enabled";
    static public final String INTENT_KEY_IMAGE_ONLY_SAVE = "message_image_only_save";
    static public final String INTENT_KEY_IS_VISIABLE_PAGE_COUNT = "is_visiable_page_count";
    static public final String INTENT_KEY_BUNDLE = "INTENT_KEY_BUNDLE";
    static public final String INTENT_KEY_TO_IMAGE_DETAILS = "intent_key_to_image_details";
    private ImageViewPager viewPager = null;
    private PagerAdapter adapter = null;
    private Button load_org_btn = null;
    private TextView titleName = null;
    /**
     * Start page index from the intent, -1 when the extra is absent; it drives both setCurrentItem
     * and the first onPageSelected call.
     */
    public int imagePosition;
    /**
     * File id of the current image, recomputed on every page selection; 0 sends the save button
     * straight to the album and makes save2PanEnable false.
     */
    public int mFileId;
    /**
     * Replaced by the intent's list in handleIntentData; its indexes are the pager positions, and
     * imageAttachements uses the same indexes when present.
     */
    public List<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
    protected ImageView saveButton;
    /**
     * Images already saved during this visit; selecting one of them disables the save button.
     * Entries are appended from worker threads as well as from dialog callbacks.
     */
    public List<ImageUrl> savedList = new ArrayList<ImageUrl>();
    /**
     * Paths of decrypted temporary copies handed in by the caller; they are deleted when the
     * viewer closes by tap or back, and a non-empty list makes album saving also depend on
     * isJsSaveEnabled.
     */
    public List<String> imageTempFilePathList = new ArrayList<String>();
    public boolean cancelable = false;
    /**
     * Overwritten from the kit configuration in onCreate; when false, onPageSelected disables and
     * hides the save button.
     */
    public Boolean isSaveEnable = true;
    /**
     * Set by any successful normal or original load on any page, including neighbouring pages the
     * pager builds ahead, and never set back to false.
     */
    public boolean loadedImage;// 已加载图片
    /**
     * Image of the current page; the save button, long-press dialog and original-image loader read
     * this field when they run, not when they were created.
     */
    public ImageUrl selectedImageUrl;
    /**
     * Message the images belong to, taken from the intent bundle or looked up on first long press;
     * it gates forward and collection entries and decides the cloud-drive workspace type.
     */
    public ConversationMessage cm;
    private boolean isVisiablePageCount = true;
    /**
     * When present, indexed by page position to supply the file id instead of the ImageUrl's own
     * id.
     */
    private ArrayList<WBNormalMessageAttachmentPO> imageAttachements;
    private boolean mCollectionEnabled = true;
    private boolean saveToLocalEnabled = true;
    /**
     * Defaults to true, but once an INTENT_KEY_BUNDLE is supplied it becomes false unless that
     * bundle sets it; it gates the long-press menu and the save button.
     */
    private boolean hasExtraOps = true;
    private boolean isJsSaveEnabled;
    /**
     * When true, the long-press menu leaves out the forward and collection entries.
     */
    private boolean isMessageImageOnlySave = false;

    /**
     * Shared by every Glide request here: keeps the memory cache, stores both source and
     * transformed data on disk, prefers 16-bit RGB_565 decoding to halve memory per pixel, and
     * shows the placeholder on error.
     */
    private final RequestOptions mOptions = new RequestOptions()
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .format(DecodeFormat.PREFER_RGB_565)
            .error(R.drawable.mx_image_placeholder);

    private void deleteDecryptImage() {
        if (imageTempFilePathList != null && imageTempFilePathList.size() > 0) {
            for (String decyrpt_image_path : imageTempFilePathList) {
                if (decyrpt_image_path.startsWith("file://")) {
                    decyrpt_image_path = decyrpt_image_path.replace("file://", "");
                }
                File decrypt_image_file = new File(decyrpt_image_path);
                if (decrypt_image_file.exists()) {
                    decrypt_image_file.delete();
                }
            }
        }
    }

    /**
     * Opens the conversation picker in single-choice mode with the messages packed as one
     * serializable extra; the cast holds here because callers pass an ArrayList.
     */
    private void forwardMessage(List<ConversationMessage> messages) {
        Intent intent = new Intent(ImageDetailsActivity.this, ConversationSelecterActivity.class);
        intent.putExtra("app2app_data_type", 5);
        intent.putExtra("ismultichoice", false);
        Bundle data = new Bundle();
        data.putSerializable("forward_messages", (Serializable) messages);
        intent.putExtras(data);
        startActivity(intent);
    }

    /**
     * Mutates the caller's message before forwarding: it gets a new local id of "a_" followed by a
     * random key made with length argument 15, and its group all-read flag is cleared.
     */
    final void forwardSingleMessage(ConversationMessage message) {
        message.setLocal_id("a_" + KitCommonUtils.generateRandomKey(15));
        message.setGroupMessageAllRead(false);
        List<ConversationMessage> messages = new ArrayList<ConversationMessage>();
        messages.add(message);
        forwardMessage(messages);
    }

    /**
     * Only uploaded images are recorded: the outcome is stored as the string "true" or "false"
     * under the image's hash string; other images are ignored.
     */
    private void imageLoadedCallback(ImageUrl image, boolean loaded) {
        if (image != null && image.isUpload()) {
            MXPreferenceEngine.getInstance(this).savePreferenceValue(image.hashString(), loaded ? "true" : "false");
        }
    }

    /**
     * Tap closes the viewer through onClick; long press gets mLongClickListener as it is at this
     * moment, which stays null when hasExtraOps is false, leaving long press unhandled.
     */
    private void preConfigPhotoView(ImageView view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
        view.setOnLongClickListener(mLongClickListener);
    }

    /**
     * Copies the file, then broadcasts a media-scanner request for the destination so the new
     * picture shows up in media queries, and toasts success. Reached from storeImage directly or
     * from its Glide download callback.
     */
    private void saveImage(File source, File destination) {
        KitCommonUtils.copyFile(source, destination);
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(destination));
        sendBroadcast(intent);
        KitCommonUtils.showToastResId(this, R.string.mx_toast_pic_have_save_to_album, Toast.LENGTH_SHORT);
    }

    private int[] screenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int[] size = {width, height};
        return size;
    }

    /**
     * Overridable accessors over imageUrls; the adapter and page selection go through them, and an
     * index outside the list throws.
     */
    protected ImageUrl getCurrentImage(int index) {
        return imageUrls.get(index);
    }

    protected int getImagesCount() {
        return imageUrls.size();
    }

    /**
     * List extras are unchecked casts of serializable data, so imageUrls, imageTempFilePathList
     * and imageAttachements become null when their extra is missing.
     */
    protected void handleIntentData() {
        imagePosition = getIntent().getIntExtra(IMAGE_POSITION, -1);
        imageUrls = (List<ImageUrl>) getIntent().getSerializableExtra(
                IMAGE_URLS);
        mFileId = getIntent().getIntExtra(IMAGE_FILE_ID, 0);
        imageAttachements = (ArrayList<WBNormalMessageAttachmentPO>) getIntent().getSerializableExtra(IMAGE_FILE_ATTACHEMENT);
        cancelable = getIntent().getBooleanExtra(
                "INTENT_KEY_CANCELABLE", false);
        saveToLocalEnabled = getIntent().getBooleanExtra(INTENT_KEY_BROWSE_JS, true);
        imageTempFilePathList = (List<String>) getIntent().getSerializableExtra(INTENT_KEY_TO_IMAGE_ENCRYPT_URLS);
        isJsSaveEnabled = getIntent().getBooleanExtra(INTENT_KEY_JS_SAVE_IMAGE_ENABLED, true);
        isMessageImageOnlySave = getIntent().getBooleanExtra(INTENT_KEY_IMAGE_ONLY_SAVE, false);
        isVisiablePageCount = getIntent().getBooleanExtra(INTENT_KEY_IS_VISIABLE_PAGE_COUNT, true);
        // Message options travel in a nested bundle; without it cm stays null and
        // mCollectionEnabled and hasExtraOps keep their true defaults.
        Bundle data = getIntent().getBundleExtra(INTENT_KEY_BUNDLE);
        if (data != null) {
            this.cm = (ConversationMessage) data.getSerializable(BUNDLE_KEY_CONVERSATION_MESSAGE);
            this.mCollectionEnabled = data.getBoolean(BUNDLE_KEY_COLLECTION_ENABLED, true);
            hasExtraOps = data.getBoolean(BUNDLE_KEY_EXTRA_OPS);
        }
    }

    /**
     * Rebuilt on every page selection. The pressed view is drawn to a bitmap and scanned for a QR
     * code; the dialog gets QR text only when decoding yields a non-empty string. On any exception
     * the dialog still opens, without a QR entry, and a recycled bitmap opens nothing. Returning
     * true consumes the press so no tap follows.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initLongPressListener() {
        if (!hasExtraOps) {
            return;
        }
        mLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                boolean hasQrCode = false;
                String qrText = null;
                try {
                    Bitmap bitmap = ImageUtil.captureView(view, 0);
                    if(!bitmap.isRecycled()) {
                        qrText = QrCodeUtils.decodeQrCode(bitmap);
                        hasQrCode = !TextUtils.isEmpty(qrText);
                        showLongPressDialog(selectedImageUrl, hasQrCode, qrText);
                    }
                }catch (Exception e) {
                    MXLog.log("glide", "SubScaleImage#getImage() error {}", e);
                    showLongPressDialog(selectedImageUrl, hasQrCode, qrText);
                }
                return true;
            }
        };
    }

    public boolean isVisiablePageCount() {
        return isVisiablePageCount;
    }

    /**
     * Any tap on a page image closes the viewer, removing decrypted temp files first.
     */
    @Override
    public void onClick(View v) {
        deleteDecryptImage();
        finish();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // handleIntentData must run before the adapter and title are built, because both read
        // imageUrls and imagePosition.
        super.onCreate(arg0);
        setIsAddStatusBarPlaceHolderView(false);
        setContentView(R.layout.mx_image_details);
        load_org_btn = findViewById(R.id.load_org_btn);
        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();
        handleIntentData();
        load_org_btn = findViewById(R.id.load_org_btn);
        viewPager = findViewById(R.id.view_pager);
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The current item is set before any listener is attached, so no page-change event fires
        // for the start page; the explicit onPageSelected call at the end of onCreate covers it.
        viewPager.setCurrentItem(imagePosition);
        viewPager.setOnPageChangeListener(this);
        viewPager.setEnabled(false);
        saveButton = findViewById(R.id.save_img_iv);
        titleName = findViewById(R.id.mx_title_name);
        if (isVisiablePageCount()) {
            titleName.setVisibility(View.VISIBLE);
            // Title counts from one, e.g. position 2 in a list of 5 shows "3 of 5".
            titleName.setText((imagePosition + 1) + " of " + imageUrls.size());
        } else {
            titleName.setVisibility(View.GONE);
        }
        // Second listener, alongside this activity, only to keep the page counter current on each
        // swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int arg0) {
                titleName.setText((arg0 + 1) + " of " + imageUrls.size());
            }
        });
        isSaveEnable = MXKit.getInstance().getKitConfiguration().isSaveCameraPictureEnable();
        // The button shows only when album saving is allowed and extra options are on;
        // onPageSelected may still hide it when isSaveEnable is false.
        if (save2AlbumEnable()) {
            saveButton.setVisibility(hasExtraOps ? View.VISIBLE : View.GONE);
        }else {
            saveButton.setVisibility(View.GONE);
        }
        onPageSelected(imagePosition);
    }

    /**
     * Handles back itself: only the first down event (repeat count 0) deletes temp files and
     * finishes, while auto-repeats from a held key are consumed without effect, so finish runs
     * once. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count {} ", event.getRepeatCount());
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count 0");
                deleteDecryptImage();
                finish();
            } else {
                MXLog.log("mxdebug", "[ImageDetailsActivity][onKeyDown] get repeat Count more than 1");
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Refreshes the per-page state, then rewires the save button and decides whether to offer
     * loading the original image of this page.
     */
    @Override
    public void onPageSelected(final int position) {
        // Rebuilds the long-press listener; pages configured earlier keep their old listener,
        // which still reads the shared selectedImageUrl.
        initLongPressListener();
        selectedImageUrl = getCurrentImage(position);
        markReadMessage(position);
        // The attachment at the same position overrides the image's own file id.
        if (imageAttachements != null) {
            mFileId = imageAttachements.get(position).getId();
        } else {
            mFileId = selectedImageUrl.getMxFileId();
        }
        // Disabled when this image is already in savedList, matched by ImageUrl equality.
        if (isSaveEnable) {
            if (savedList.contains(selectedImageUrl)) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
        } else {
            saveButton.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saving runs on the global worker pool because storeImage reads disk caches; UI
                // changes are posted back to the main thread.
                ThreadPoolManager.getGlobalSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // First tries the original when the image is flagged original and has a
                        // URL; on success the button is disabled and the image recorded, otherwise
                        // the normal path below runs.
                        if (selectedImageUrl.isOriginal_image() && !TextUtils.isEmpty(selectedImageUrl.getOrignalUrl())) {
                            if (storeImage(selectedImageUrl.getOrignalUrl())) {
                                runOnUiThread(() -> saveButton.setEnabled(false));
                                savedList.add(selectedImageUrl);
                                return;
                            }
                        }
                        // Without any loaded image the user is told the download is not complete;
                        // with a file id of 0 the image always goes to the album.
                        if (loadedImage) {
                            if (mFileId == 0) {
                                storeImage(selectedImageUrl.getOrignalUrl());
                                savedList.add(selectedImageUrl);
                            } else {
                                // A cloud-drive app and a non-secret resource lead to a two-item
                                // choice between album and cloud drive; otherwise it saves to the
                                // album directly.
                                if (KitCommonUtils.hasCloudDrive(ImageDetailsActivity.this) && !isSecretResource()) {
                                    List<String> list = new ArrayList<String>();
                                    list.add(getResources().getString(R.string.mx_save_album));
                                    list.add(getResources().getString(R.string.mx_storage_save));
                                    final CharSequence[] sequences = list.toArray(new CharSequence[list.size()]);
                                    // The dialog has to be built on the main thread, hence the
                                    // handler on the main looper.
                                    Handler handler = new Handler(getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new MXDialog.Builder(ImageDetailsActivity.this).setItems(sequences, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Index 0 is the album entry, added first; the copy
                                                    // runs on a new thread, and the image is added to
                                                    // savedList right away, before the copy finishes.
                                                    if (i == 0) {
                                                        new Thread(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                storeImage(selectedImageUrl.getOrignalUrl());
                                                            }
                                                        }).start();
                                                        savedList.add(selectedImageUrl);
                                                    } else {
                                                        // Workspace type for the cloud-drive launcher stays
                                                        // 1000 without a message or a stored conversation;
                                                        // otherwise it is 1002 for multi-user conversations
                                                        // and 1001 for the rest.
                                                        int workspaceType = 1000;
                                                        if (cm != null) {
                                                            Conversation conversation = ChatDatabase.getInstance(ImageDetailsActivity.this).getConversation(cm.getConversation_id(), cm.getCurrent_user_id());
                                                            if (conversation != null) {
                                                                workspaceType = conversation.isMultiUser() ? 1002 : 1001;
                                                            }
                                                        }
                                                        UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ImageDetailsActivity.this, mFileId, workspaceType);
                                                    }
                                                }
                                            }).setCancelable(true).show();
                                        }
                                    });
                                } else {
                                    storeImage(selectedImageUrl.getOrignalUrl());
                                    savedList.add(selectedImageUrl);
                                }
                            }
                        } else {
                            KitCommonUtils.showToast(ImageDetailsActivity.this, getString(R.string.mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
        String originalUrl = PathUtils.resolveUrl(selectedImageUrl.getOrignalUrl());
        boolean originalImageExist = originalImageIsLocalFile(selectedImageUrl);
        MXLog.log("glide", "ImageDetailsUI#onPageSelected original image exist: {}", originalImageExist);
        if (selectedImageUrl.isOriginal_image()) {
            if (originalImageExist) {
                load_org_btn.setVisibility(View.GONE);
            } else {
                // Otherwise Glide's disk cache is checked asynchronously; a cached file hides the
                // button, and a miss shows it with a handler that downloads the original into the
                // current page.
                new GlideDiskCacheAsyncTask(this, new MXCommonCallBack() {

                    @Override
                    public void onSuccess(Object object) {
                        File cacheFile = (File) object;
                        if (cacheFile == null || !cacheFile.exists()) {
                            load_org_btn.setVisibility(View.VISIBLE);
                            load_org_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Pages carry their position as view id, so the page is found
                                    // by id; if it has already been destroyed the tap does
                                    // nothing. Child 0 is the PhotoView and child 1 the progress
                                    // bar.
                                    FrameLayout view = (FrameLayout) viewPager.findViewById(position);
                                    if(view == null) {
                                        return;
                                    }
                                    final PhotoView cImageView = (PhotoView) view.getChildAt(0);
                                    final ProgressBar progressBar = (ProgressBar) view.getChildAt(1);
                                    preConfigPhotoView(cImageView);
                                    progressBar.setVisibility(View.VISIBLE);
                                    String sourceImageUrl = PathUtils.resolveUrl(selectedImageUrl.getOrignalUrl());
                                    Glide.with(ImageDetailsActivity.this)
                                            .asDrawable()
                                            .listener(new LoggerRequestListener<>("SourceImage"))
                                            .load(ImageLoader.checkModel(sourceImageUrl))
                                            .apply(mOptions)
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                    // A finished original counts as a loaded image, so
                                                    // the save button can proceed.
                                                    loadedImage = true;
                                                    progressBar.setVisibility(View.GONE);
                                                    load_org_btn.setVisibility(View.GONE);
                                                    cImageView.setImageDrawable(resource);
                                                    imageLoadedCallback(selectedImageUrl, true);
                                                }

                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    progressBar.setVisibility(View.GONE);
                                                    load_org_btn.setVisibility(View.GONE);
                                                    imageLoadedCallback(selectedImageUrl, true);
                                                }
                                            });
                                }
                            });
                        } else {
                            load_org_btn.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void mxError(Object object) {

                    }
                }).execute(originalUrl);
            }
        } else {
            load_org_btn.setVisibility(View.GONE);
        }
    }

    public boolean originalImageIsLocalFile(ImageUrl imageUrl) {
        String orignalUrl = imageUrl.getOrignalUrl();
        return !TextUtils.isEmpty(orignalUrl) && orignalUrl.startsWith("file://");
    }

    /**
     * Hook for subclasses; returning true skips the album-or-cloud-drive choice so the save button
     * goes to the album.
     */
    protected boolean isSecretResource() {
        return false;
    }

    /**
     * Hook called on each page selection with the new position; empty here.
     */
    public void markReadMessage(int selectedPoistion) {
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean save2AlbumEnable() {
        // Requires both the chat manager's file-download switch and isSaveEnable; when decrypted
        // temp files were passed in, isJsSaveEnabled must also be true. E.g. download on, save on,
        // non-empty temp list and JS save off gives false.
        boolean saveAlbumEnabled = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled() && isSaveEnable;
        if (imageTempFilePathList == null || imageTempFilePathList.isEmpty()) {
            if (!saveAlbumEnabled) {
                return false;
            }
        } else {
            if (!saveAlbumEnabled || !isJsSaveEnabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cloud-drive saving needs a cloud-drive app and a non-zero file id for the current page.
     */
    public boolean save2PanEnable() {
        return KitCommonUtils.hasCloudDrive(this) && mFileId != 0;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean storeImage(String imageUrlStr) {
        imageUrlStr = PathUtils.resolveUrl(imageUrlStr);
        File cacheFile = GlideDiskCacheSyncTask.getImageCacheFile(this, imageUrlStr);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String filename = "IMG_" + timeStampFormat.format(new Date()) + ".jpg";
        File myDirectory = new File(MXKit.getInstance().getKitConfiguration().getCameraroot());
        if (!myDirectory.exists()) {
            // mkdir creates only the last directory level; parents must already exist.
            myDirectory.mkdir();
        }
        final File myImage = new File(MXKit.getInstance().getKitConfiguration().getCameraroot(), filename);
        try {
            String path = null;
            if (imageUrlStr.startsWith("file://")) {
                path = imageUrlStr.replaceFirst("file://", "");
            }
            if (path == null) {
                if (cacheFile == null || !cacheFile.exists()) {
                    Glide.with(this)
                            .asFile()
                            .load(imageUrlStr)
                            .into(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                    saveImage(resource, myImage);
                                }
                            });
                    // Returns true as soon as the download is queued; the copy and success toast
                    // happen later in the callback.
                    return true;
                } else {
                    path = cacheFile.getAbsolutePath();
                }
            }
            if (path != null) {
                File file = new File(path);
                // A zero-length file is treated like a missing one.
                if (file.exists() && file.length() > 0) {
                    saveImage(file, myImage);
                    return true;
                }
            }
        } catch (Exception e) {
            KitCommonUtils.showToast(ImageDetailsActivity.this, getString(R.string.mx_toast_pic_save_fail), Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Rebuilt by initLongPressListener on each page selection; null before that or when
     * hasExtraOps is false.
     */
    public View.OnLongClickListener mLongClickListener;
    /**
     * Reused across long presses: cleared and refilled each time the dialog is built.
     */
    List<String> menuItems = null;

    /**
     * Each page is a FrameLayout inflated from mx_big_image_layout with the PhotoView as child 0
     * and a ProgressBar as child 1. The page view itself is the key object, so isViewFromObject
     * compares by identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getImagesCount();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((FrameLayout) object);
        }

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup view, final int position) {
            final FrameLayout in = (FrameLayout) getLayoutInflater().inflate(
                    R.layout.mx_big_image_layout,
                    view, false);
            // Using the position as view id lets the original-image button find this page with
            // findViewById.
            in.setId(position);
            final PhotoView photoView = (PhotoView) in.getChildAt(0);
            final ProgressBar progressBar = (ProgressBar) in
                    .getChildAt(1);
            preConfigPhotoView(photoView);
            view.addView(in);
            final ImageUrl imageUrl = getCurrentImage(position);
            if(imageUrl == null) {
                return in;
            }
            // Cache lookups for the page run off the main thread; the task posts its Glide loads
            // back.
            ThreadPoolManager.getGlobalSingleThreadPool().execute(new ImageLoadTask(imageUrl, photoView, progressBar));
            return in;
        }
    }

    /**
     * Needs a current user with an identity, otherwise nothing opens; a missing message is looked
     * up by the image's message id. Order: forward and collection, then the album and cloud-drive
     * entries chosen from save2AlbumEnable and save2PanEnable, then QR identify last. Without a
     * message the dialog opens only when a QR code was found.
     */
    private void showLongPressDialog(ImageUrl image_url, boolean hasQrCode, String qrText) {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            if (cm == null) {
                cm = ChatDatabase.getInstance(this).getMessageByMessageId(String.valueOf(image_url.getMessage_id()), user.getCurrentIdentity().getId());
            }
            if (menuItems != null) {
                menuItems.clear();
            } else {
                menuItems = new ArrayList();
            }
            if (cm != null) {
                if (!isMessageImageOnlySave) {
                    menuItems.add(getString(R.string.mx_conversation_image_select_forward));
                    if (mCollectionEnabled) {
                        menuItems.add(getString(R.string.mx_collection));
                    }
                }
                if (save2AlbumEnable() && save2PanEnable()) {
                    menuItems.add(getString(R.string.mx_save_album));
                    menuItems.add(getString(R.string.mx_storage_save));
                } else if(!save2AlbumEnable() && save2PanEnable()) {
                    menuItems.add(getString(R.string.mx_storage_save));
                } else if(save2AlbumEnable() && !save2PanEnable()){
                    menuItems.add(getString(R.string.mx_save_album));
                } else if (!save2AlbumEnable()) {
                    save2PanEnable();
                }
            } else {
                if (!hasQrCode) {
                    return;
                }
            }
            CharSequence[] sequences = null;
            if (hasQrCode) {
                menuItems.add(getString(R.string.mx_identify_qrcode));
            }
            if (menuItems != null && !menuItems.isEmpty()) {
                sequences = new CharSequence[menuItems.size()];
                for (int i = 0; i < menuItems.size(); i++) {
                    sequences[i] = menuItems.get(i);
                }
            }
            // ImageOptionListener receives the same label array shown in the dialog, together with
            // the image and the QR text.
            new MXDialog.Builder(this).setItems(sequences, new ImageOptionListener(this, sequences, image_url, qrText)).setCancelable(true).show();
        }
    }

    /**
     * Checks the disk cache for the original, then for the normal-size image, and posts the
     * matching Glide load to the main thread. Only when neither is cached does it show the
     * thumbnail and fetch the normal image from the network under a progress bar.
     */
    class ImageLoadTask implements Runnable {
        private ImageUrl imageUrl;
        private PhotoView photoView;
        private ProgressBar progressBar;

        public ImageLoadTask(ImageUrl imageUrl, PhotoView photoView, ProgressBar progressBar) {
            this.imageUrl = imageUrl;
            this.photoView = photoView;
            this.progressBar = progressBar;
        }

        @SuppressWarnings("ResultOfMethodCallIgnored")
        @Override
        public void run() {
            String thumbnailUrl = PathUtils.resolveUrl(imageUrl.getThumbnailUrl());
            String normalImageUrl = PathUtils.resolveUrl(imageUrl.getNormalUrl());
            String originalImageUrl = PathUtils.resolveUrl(imageUrl.getOrignalUrl());
            // A cached original wins over everything else and needs no progress bar.
            final File cacheFile = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, originalImageUrl);
            if (cacheFile != null && cacheFile.exists()) {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ImageDetailsActivity.this)
                                .asDrawable()
                                .apply(mOptions)
                                .load(cacheFile)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        photoView.setImageDrawable(resource);
                                        loadedImage = true;
                                        // Animated GIFs delivered to a custom target must be
                                        // started explicitly to play.
                                        if (resource instanceof GifDrawable) {
                                            ((GifDrawable) resource).start();
                                        }
                                        imageLoadedCallback(imageUrl, true);
                                    }
                                });
                    }
                });
                return;
            }
            final File normalfile = GlideDiskCacheSyncTask.getImageCacheFile(ImageDetailsActivity.this, normalImageUrl);
            // Stops once the activity is closing, before posting any load to it.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (normalfile != null && normalfile.exists()) {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ImageDetailsActivity.this)
                                .asDrawable()
                                .apply(mOptions)
                                .load(normalfile)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        photoView.setImageDrawable(resource);
                                        loadedImage = true;
                                        if (resource instanceof GifDrawable) {
                                            ((GifDrawable) resource).start();
                                        }
                                        imageLoadedCallback(imageUrl, true);
                                    }
                                });
                    }
                });
                return;
            }
            // Thumbnail and normal image are requested side by side; the normal image replaces the
            // thumbnail when it arrives and also hides the progress bar.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Glide.with(ImageDetailsActivity.this)
                            .load(ImageLoader.checkModel(thumbnailUrl))
                            .apply(mOptions)
                            .listener(new LoggerRequestListener<>("ThumbnailImage"))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    photoView.setImageDrawable(resource);
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) resource).start();
                                    }
                                }
                            });
                    progressBar.setVisibility(View.VISIBLE);
                    Glide.with(ImageDetailsActivity.this)
                            .asDrawable()
                            .listener(new LoggerRequestListener<>("NormalImage"))
                            .apply(mOptions)
                            .load(ImageLoader.checkModel(normalImageUrl))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    loadedImage = true;
                                    progressBar.setVisibility(View.GONE);
                                    photoView.setImageDrawable(resource);
                                    if (resource instanceof GifDrawable) {
                                        ((GifDrawable) resource).start();
                                    }
                                    imageLoadedCallback(imageUrl, true);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    progressBar.setVisibility(View.GONE);
                                    imageLoadedCallback(imageUrl, false);
                                }
                            });
                }
            });

        }
    }
}
