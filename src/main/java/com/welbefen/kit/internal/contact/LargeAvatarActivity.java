/*
 * Shows a contact's avatar full screen and, for the signed-in user's own identity, lets it be
 * replaced. initView first loads the small avatar with Glide; SmallAvatarLoadListener then posts a
 * LargeAvatarLoader, whose LargeAvatarTarget swaps in the large image and hides the progress bar.
 * A new picture comes from either the camera (TakePhotoActivity capture, then takeSuccess) or
 * GalleryActivity. Both paths go through a square crop, then onActivityResult, onImageChosen and
 * uploadAvatar. The crop target path is kept in AppSessionState's subtitle between these steps,
 * and fromAlbum records which source is in use.
 */
package com.welbefen.kit.internal.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.crop.CropBuilder;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.UserService;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.ImageSelection;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.FileUploader;

/**
 * Extends TakePhotoActivity for getTakePhoto() capture and its takeSuccess callback; it is its own
 * click listener for the title buttons and the action sheet rows.
 */
public class LargeAvatarActivity extends TakePhotoActivity implements View.OnClickListener {

    /**
     * Intent extra keys; initView reads the edit and revisable extras by literal strings that
     * equal the last two constants.
     */
    public static final String LARGE_AVATAR_KEY = "large_avatar";
    public static final String SMALL_AVATAR_KEY = "small_avatar";
    public static final String AVATAR_EDIT_ENABLED_KEY = "avatar_edit_enabled";
    public static final String AVATAR_REVISABLE_KEY = "avatar_revisable";

    private static final int REQUEST_CODE_CAMERA = 12;
    /**
     * Codes 14, 15 and the crop code select the branch in onActivityResult; any other code only
     * reaches the parent's handler.
     */
    private static final int REQUEST_CODE_ALBUM = 14;
    private static final int REQUEST_CODE_CHANGE_VALUE = 15;
    // request code delivered back by the crop screen
    private static final int REQUEST_CODE_CROP = 6709;
    private static final String TAG = "LargeAvatarActivity";

    /**
     * Skips the memory cache and keeps only the fetched source data on disk; both avatar loads
     * share these options through one request builder.
     */
    private static final RequestOptions AVATAR_REQUEST_OPTIONS = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA);

    /**
     * Package-private because LargeAvatarTarget replaces its drawable with the large avatar.
     */
    ImageView previewImage;
    private ImageButton moreButton;
    private TextView takePhotosView;
    private TextView chooseFromAlbumView;
    private ImageButton leftButton;
    private Dialog actionSheetDialog;
    private View chooseImageLayout;
    /**
     * Empty file created before capture or album pick; its path is what the crop writes to and
     * what is later uploaded.
     */
    private File targetFile = null;
    /**
     * True while an album image is being processed. It skips compression in onImageChosen and
     * makes a cancelled crop reopen the album.
     */
    private boolean fromAlbum = false;
    /**
     * Package-private because LargeAvatarLoader loads this URL once the small avatar is shown.
     */
    String largeAvatarUrl;
    private String smallAvatarUrl;
    private String imageUrl;
    /**
     * Created in onCreate after initView and used only from the upload callback.
     */
    private UserService avatarService = null;
    /**
     * Stays -1 when no "person_id" extra is given.
     */
    private int personId = -1;
    ProgressBar progressBar;
    private PermissionRequest permissionRequest;

    /**
     * Stores the target path in session state before capture so onActivityResult can read it back
     * after the crop; returns without capturing if no target file exists.
     */
    private void launchCamera() {
        fromAlbum = false;
        createTargetFile();
        if (targetFile == null) {
            return;
        }
        AppSessionState appSessionState = AppSessionState.getInstance();
        appSessionState.setSubtitle(targetFile.getAbsolutePath());
        getTakePhoto().onPickFromCapture(targetFile);
    }

    /**
     * Shows the local file at once, uploads it as a single image attachment, then registers the
     * returned path as the avatar. The activity finishes only after both steps succeed.
     */
    private void uploadAvatar(String imageUri) {
        ImageLoader.getInstance().displayImage("file://" + imageUri, previewImage);

        VoteService voteService = new VoteService();
        List<AttachmentItem> itemLists = new ArrayList<>();
        UploadFile file = new UploadFile(new File(imageUri));
        file.setFileType(FileType.IMAGE);
        String imgUri = "file://" + imageUri;
        file.setImageUris(imgUri);
        file.setImageThumbnailUris(imgUri);
        AttachmentItem item = new AttachmentItem(file);
        item.setUploadable(true);
        itemLists.add(item);
        // Indeterminate and not cancelable, so the user waits until one of the callbacks below
        // dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(LargeAvatarActivity.this, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress), true, false);
        dialog.show();
        voteService.uploadFiles(LargeAvatarActivity.this, itemLists, new FileUploader.BatchUploadListener() {
            @Override
            public void onProgress(AttachmentItem item, int position, String info) {
            }

            @Override
            public void onComplete(ArrayList<String> urls, List<AttachmentItem> allItems) {
                // Only the first URL is used, and the part after its first colon is sent. For
                // "12:/a/b.jpg" this is "/a/b.jpg", and anything after a second colon is dropped.
                String[] urlResult = urls.get(0).split(":");
                MXLog.log("mxdebug", "[LargeAvatarActivity] uploadAttachments succeed!");
                avatarService.uploadAvatar(urlResult[1], new ServiceCallback(LargeAvatarActivity.this) {
                    @Override
                    public void failure(MXError error) {
                        dialog.dismiss();
                        MXLog.log("mxdebug", "[LargeAvatarActivity] update avatar failed", error);
                        super.failure(error);
                    }

                    @Override
                    public void success(Object object) {
                        dialog.dismiss();
                        String url = (String) object;
                        // The service returns a relative path, so the absolute URL is the
                        // configured server host followed by that path.
                        imageUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + url;
                        MXLog.log("mxdebug", "[LargeAvatarActivity] update avatar url is {} and imageUrl is {} ", url, imageUrl);
                        Intent data = new Intent();
                        data.putExtra("avatar_url", url);
                        data.putExtra("image_url", imageUrl);
                        // The caller receives both the relative "avatar_url" and
                        // the absolute "image_url".
                        LargeAvatarActivity.this.setResult(RESULT_OK, data);
                        Activity activity = LargeAvatarActivity.this;
                        KitCommonUtils.showToast(activity, activity.getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                        LargeAvatarActivity.this.finish();
                    }
                });
            }

            @Override
            public void onFail(AttachmentItem item, MXError error) {
                MXLog.log("mxdebug", "[LargeAvatarActivity] upload attachment failed", error);
                dialog.dismiss();
            }
        }, true, true);
    }

    /**
     * Must run after personId and both avatar URLs are read in onCreate, since it compares the id
     * and starts the load.
     */
    private void initView() {
        previewImage = (ImageView) findViewById(R.id.image_preview);
        ((TextView) findViewById(R.id.title_name)).setText(ResourceUtils.getStringByName(this, "mx_personal_avatar"));
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        moreButton = (ImageButton) findViewById(R.id.title_right_more);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(this);
        permissionRequest = new PermissionRequest(this);
        // Editing defaults to allowed; being revisable defaults to not allowed.
        boolean editable = getIntent().getBooleanExtra("avatar_edit_enabled", true);
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // If no user or identity is cached, the more button keeps its layout visibility.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            // The change menu is shown only when the avatar belongs to the current identity, the
            // caller marked it revisable and editing is enabled.
            if (userAccount.getCurrentIdentity().getId() == personId && getIntent().getBooleanExtra("avatar_revisable", false) && editable) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
        String avatarUrlMsg = "small url -> "+smallAvatarUrl;
        String largeAvatarMsg = "large url -> "+largeAvatarUrl;
        // One builder is shared: the small load goes into previewImage and the listener reuses it
        // for the large load.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(this).asDrawable().apply(AVATAR_REQUEST_OPTIONS);
        progressBar.setVisibility(View.VISIBLE);

        SmallAvatarLoadListener listener = new SmallAvatarLoadListener(this, "SmallAvatar", drawableRequestBuilder);
        drawableRequestBuilder.load(smallAvatarUrl).listener(listener).into(previewImage);
        moreButton.setOnClickListener(this);
    }

    /**
     * Replaces the previous target with a fresh empty "<milliseconds>.jpg" in the kit cache root.
     * If storage isn't mounted it changes nothing, so targetFile keeps its earlier value.
     */
    public void createTargetFile() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        // Deletes the previous attempt's file so repeated picks don't leave stale images in the
        // cache.
        if (targetFile != null) {
            targetFile.delete();
            targetFile = null;
        }
        targetFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + ".jpg");

        try {
            targetFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pickImageFromAlbum(boolean compress) {
        // Set before the gallery opens so a later crop cancel knows to reopen the album.
        fromAlbum = true;
        createTargetFile();
        if (targetFile == null) {
            return;
        }
        MXLog.log("mxdebug", "[LargeAvatarActivity] [selectImageFromAlbum] targetFile path is {} ", targetFile.getAbsolutePath());
        AppSessionState appSessionState = AppSessionState.getInstance();
        appSessionState.setSubtitle(targetFile.getAbsolutePath());
        Intent i = new Intent(LargeAvatarActivity.this, GalleryActivity.class);
        // Asks the gallery for a single image without its own editor; the path comes back as the
        // "single_path" extra.
        i.putExtra("is_multi_select", false);
        i.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(i, REQUEST_CODE_ALBUM);
    }

    /**
     * Camera images are compressed, and every image is rotated in place before upload, so the
     * uploaded file is the processed one.
     */
    public void onImageChosen(String imageUri) {
        previewImage.setImageURI(Uri.parse("file://" + imageUri));
        if (!fromAlbum) {
            KitCommonUtils.compressImageFile(imageUri, 0, 0);
        }
        ImageUtil.rotateImageFile(imageUri);
        uploadAvatar(imageUri);
    }

    /**
     * Display dialog to choose how to change the avatar.
     */
    public void showChooseImageDialog() {
        // A new dialog is built on each call; its two rows route clicks back to onClick.
        actionSheetDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        chooseImageLayout = LayoutInflater.from(this).inflate(R.layout.choose_image_layout, null);
        takePhotosView = (TextView) chooseImageLayout.findViewById(R.id.take_photos);
        chooseFromAlbumView = (TextView) chooseImageLayout.findViewById(R.id.choose_from_album);
        takePhotosView.setOnClickListener(this);
        chooseFromAlbumView.setOnClickListener(this);
        actionSheetDialog.setContentView(chooseImageLayout);
        Window w = actionSheetDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Shown as a bottom sheet offset 20 pixels from the bottom edge.
        lp.y = 20;
        w.setAttributes(lp);
        w.setGravity(Gravity.BOTTOM);
        actionSheetDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:
                case REQUEST_CODE_CROP:
                    AppSessionState appSessionState = AppSessionState.getInstance();
                    // The crop destination is read from session state, where launchCamera or
                    // pickImageFromAlbum stored it.
                    String targetPath = appSessionState.getSubtitle();

                    if (requestCode == REQUEST_CODE_ALBUM) {
                        String sourcePath = data.getStringExtra("single_path");
                        MXLog.log("mxdebug", "[LargeAvatarActivity] [onActivityResult] sourcePath path is {} ", sourcePath);
                        // An empty or missing path ends handling here, with no crop started.
                        if (sourcePath != null && !"".equals(sourcePath)) {
                            fromAlbum = true;
                            progressBar.setVisibility(View.VISIBLE);
                            ImageUtil.rotateImageFile(sourcePath);
                            ImageLoader.getInstance().displayImage("file://" + sourcePath, previewImage);
                            progressBar.setVisibility(View.GONE);
                            String sourceUri = "file://" + sourcePath;
                            // Crops the chosen album image into the empty target file as a square;
                            // the crop result comes back under the crop request code.
                            CropBuilder.create(Uri.parse(sourceUri), Uri.parse("file://" + targetPath)).asSquare().start(this);
                        }
                    }

                    if (requestCode == REQUEST_CODE_CROP) {
                        // If the file at the session path is still empty (createTargetFile made it
                        // with zero bytes), the path is taken from the crop result's "output" URI
                        // instead.
                        if (new File(targetPath).length() == 0 && data != null && data.hasExtra("output")) {
                            Uri uri = data.getParcelableExtra("output");
                            if (uri != null) {
                                targetPath = uri.getPath();
                            }
                        }
                        onImageChosen(targetPath);
                    }
                    break;
                case REQUEST_CODE_CHANGE_VALUE:
                    String changeValue = data.getStringExtra("change_value");
                    String changeColumn = data.getStringExtra("change_column");
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Only an album crop reopens the picker; a cancelled camera crop leaves the current
            // preview.
            if (requestCode == REQUEST_CODE_CROP && fromAlbum) {
                permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Restores the large avatar in the preview, since the album branch had
                        // already shown the discarded image.
                        ImageLoader.getInstance().displayImage(largeAvatarUrl, previewImage);
                        pickImageFromAlbum(true);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermission) {

                    }
                });
            }
        }
        // Always called last, so TakePhotoActivity still receives the capture results that lead to
        // takeSuccess.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The more button opens the sheet, and the sheet's rows ask for permissions before
        // starting capture or the gallery.
        if (id == R.id.title_right_more) {
            showChooseImageDialog();
        } else if (id == R.id.take_photos) {
            // take photos
            permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onDenied(List<String> deniedPermission) {
                    // The sheet is dismissed in every permission outcome, so a denied request
                    // leaves no menu open.
                    actionSheetDialog.dismiss();
                }

                @Override
                public void onGranted() {
                    // Camera capture needs both camera and storage permission; the album path
                    // needs only storage.
                    launchCamera();
                    actionSheetDialog.dismiss();
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermission) {
                    PermissionRequest.showDialog(LargeAvatarActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    actionSheetDialog.dismiss();
                }
            });
        } else if (id == R.id.choose_from_album) {
            // choose photo from album
            permissionRequest.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                @Override
                public void onDenied(List<String> deniedPermission) {
                    actionSheetDialog.dismiss();
                }

                @Override
                public void onGranted() {
                    MXLog.log("mxdebug", "[LargeAvatarActivity] choose photo from album");
                    pickImageFromAlbum(true);
                    actionSheetDialog.dismiss();
                }

                @Override
                public void onShouldShowRationale(List<String> deniedPermission) {
                    PermissionRequest.showDialog(LargeAvatarActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermission));
                    actionSheetDialog.dismiss();
                }

            });

        } else if (id == R.id.title_left_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        largeAvatarUrl = getIntent().getStringExtra(LARGE_AVATAR_KEY);
        smallAvatarUrl = getIntent().getStringExtra(SMALL_AVATAR_KEY);
        // Must be read before initView, which compares it with the current identity.
        personId = getIntent().getIntExtra("person_id", -1);
        this.setContentView(R.layout.mx_common_large_avatar);
        initView();
        avatarService = new UserService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always finishes this screen directly and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void takeSuccess(ImageSelection selection) {
        super.takeSuccess(selection);
        // Cleared so that cancelling the following crop does not reopen the album.
        fromAlbum = false;
        ArrayList<TImage> images = selection.getImages();
        long startTime = System.currentTimeMillis();
        if (images != null && !images.isEmpty()) {
            TImage image = images.get(0);
            // Crops the first captured image onto its own path as a square; a null or empty
            // selection starts no crop.
            CropBuilder.create(Uri.parse("file://" + image.getOriginalPath()), Uri.parse("file://" + image.getOriginalPath())).asSquare().start(this);
        }

        long hasReadFiles = System.currentTimeMillis() - startTime;
        String time = "decode token photos: " + hasReadFiles;
    }
}
