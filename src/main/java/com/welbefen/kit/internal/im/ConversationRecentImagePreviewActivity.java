/*
 * Previews one gallery image passed in as "recent_image", where the user can add it to or remove
 * it from a shared selection list, mark it to be sent as the original, edit it in IMGEditActivity,
 * and then send or go back. onCreate prepares the window, reads the Intent extras, puts this item
 * in place of any selected entry with the same ID, and wires the views in initView. Send returns
 * RESULT_OK with either path arrays for the whole selection (album mode) or just this item, while
 * back returns RESULT_CANCELED carrying the item's original and selected flags. editSavePath and
 * lastEditSavePath track the pending and the last accepted edit output, and send applies whichever
 * one holds.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.view.photo.PhotoView;
import com.welbefen.kit.internal.core.image.edit.IMGEditActivity;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import unnamed.AccountHolder;

public class ConversationRecentImagePreviewActivity extends BaseActivity {

    /**
     * Request code for the editor launch, matched again in onActivityResult.
     */
    private static final int REQUEST_EDIT_IMAGE = 1;

    private PhotoView previewView;

    private CheckBox originalCheckBox;

    private LinearLayout originalClickArea;

    private Button sendButton = null;

    private TextView editButton;

    private GalleryItem galleryItem;

    private ImageButton backButton;

    /**
     * Chooses the form of the send result: path arrays for the whole selection, or the single
     * item.
     */
    private boolean fromAlbum = false;

    /**
     * Comes from the Intent and may be null there; initView replaces null with an empty list, so
     * methods called after it can use it directly.
     */
    private ArrayList<GalleryItem> selectedImages;

    /**
     * Set after an edit returns RESULT_OK; adds EDIT_AND_SCAN to the back result.
     */
    private boolean edited = false;

    private boolean companyMode = false;

    /**
     * Flipped by each tap on the preview; when true, header and footer are hidden.
     */
    private boolean fullScreen;

    private RelativeLayout headerView;

    private RelativeLayout footerView;

    private View detailContainer;

    private View emojiContainer;

    private ImageView emojiView;

    private boolean customEmoji = false;

    private boolean noOriginImageButton = false;

    private CheckBox chooseCheckBox;

    /**
     * When enabled, adding is refused once selected plus existing attachments reach maxImageCount;
     * for example, with a maximum of 9, 2 attachments and 7 selected, 7 + 2 >= 9 blocks the add
     * and the toast reports 9 - 2 = 7.
     */
    private boolean maxSizeEnabled = true;

    private int maxImageCount;

    private int currentAttachmentsCount;

    /**
     * Only GIFs are size-checked, against the account's custom emoji limit in bytes; any other
     * file, including a non-GIF custom emoji, returns false.
     */
    private boolean isFileOversize(String filePath) {
        if (FileUtil.isGif(filePath)) {
            long maxSize = AccountHolder.getInstance().getCustomEmojiMaxSize();
            File f = new File(filePath);
            if (f.length() > maxSize) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults when extras are absent: at most 9 images, no existing attachments, limit check on,
     * and not album, company or emoji mode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        galleryItem = (GalleryItem) intent.getSerializableExtra("recent_image");
        fromAlbum = getIntent().getBooleanExtra("IS_FROM_ALBUM", false);
        companyMode = getIntent().getBooleanExtra("INTENT_KEY_COMPANY_MODE", false);
        selectedImages = (ArrayList<GalleryItem>) getIntent().getSerializableExtra("HAD_SELECTED_IMAGE");
        customEmoji = getIntent().getBooleanExtra("is_select_custom_emoji", false);
        noOriginImageButton = getIntent().getBooleanExtra("no_origin_image_btn", false);
        maxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
        maxImageCount = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE",
                9);
        currentAttachmentsCount = getIntent().getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE",
                0);
    }

    /**
     * Deletes the file at the edit thumbnail path, which onActivityResult sets to the edited
     * image, so going back discards that output. It then records the original flag and whether the
     * item is still selected, and returns the item under RESULT_CANCELED, so the caller must read
     * the data for that result code too.
     */
    private void finishWithResult() {
        if (!TextUtils.isEmpty(galleryItem.getEditThumbnailPath())) {
            File thumbnailFile = new File(galleryItem.getEditThumbnailPath());
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
        }
        galleryItem.setOriginal(originalCheckBox.isChecked());
        galleryItem.setChecked(findSelectedItem() != null);
        Intent data = new Intent();
        data.putExtra("recent_image", galleryItem);
        if (edited) {
            data.putExtra("EDIT_AND_SCAN", true);
        }
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Removes the selected entry whose ID matches this item and appends this item in its place at
     * the end; for example, [A, B, C] with the current item's ID equal to B becomes [A, C,
     * current]. This runs before initView, so later lookups and edits act on the same object the
     * list holds.
     */
    private void replaceSelectedImage() {
        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        int index = -1;
        for (int i = 0; i < selectedImages.size(); i++) {
            GalleryItem tempItem = selectedImages.get(i);
            if (tempItem != null && TextUtils.equals(tempItem.getId(), galleryItem.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectedImages.remove(index);
            selectedImages.add(galleryItem);
        }

    }

    /**
     * Looks up the platform's status bar height dimension and returns 0 when the resource is
     * absent.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //模拟如果有系统statusbar的效果

    private View statusBarHolder;

    /**
     * FLAG_TRANSLUCENT_STATUS lets content draw under the status bar, so this holder view is sized
     * to the bar's height to push the layout below it.
     */
    private void setupStatusBarHolder() {
        statusBarHolder = findViewById(R.id.statusbar_holder);
        int statusBarHeight = getStatusBarHeight(getWindow().getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarHolder.setLayoutParams(layoutParams);
    }

    /**
     * Returns the first non-null selected entry whose ID equals this item's, compared with
     * TextUtils.equals, so two null IDs also match; returns null when none matches.
     */
    private GalleryItem findSelectedItem() {
        GalleryItem selectedItem = null;
        for (int i = 0; i < selectedImages.size(); i++) {
            GalleryItem tempItem = selectedImages.get(i);
            if (tempItem != null && TextUtils.equals(galleryItem.getId(), tempItem.getId())) {
                selectedItem = tempItem;
                break;
            }
        }
        return selectedItem;
    }

    private void toggleHeaderFooter() {
        if (fullScreen) {
            headerView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selecting first removes any entry with the same ID, so the list never holds it twice, then
     * appends this item; deselecting removes the matching entry. Both paths end by refreshing the
     * send button.
     */
    private void selectImage(boolean shouldSelected) {
        if (selectedImages == null) {
            return;
        }
        chooseCheckBox.setChecked(shouldSelected);
        if (shouldSelected) {
            GalleryItem previousedItem = findSelectedItem();
            if (previousedItem != null) {
                selectedImages.remove(previousedItem);
            }
            selectedImages.add(galleryItem);
        } else {
            GalleryItem previousedItem = findSelectedItem();
            if (findSelectedItem() != null) {
                selectedImages.remove(previousedItem);
            }
        }
        updateSendState();
    }

    /**
     * Locks portrait, binds the views, installs all click handlers and sets the initial visibility
     * and checkbox states from the item and the mode flags.
     */
    private void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        headerView = (RelativeLayout) findViewById(R.id.view_header);
        footerView = (RelativeLayout) findViewById(R.id.view_footer);
        backButton = (ImageButton) findViewById(R.id.title_left_back_button);
        previewView = (PhotoView) findViewById(R.id.iv_showimg_detail);
        sendButton = (Button) findViewById(R.id.media_send);
        originalClickArea = (LinearLayout) findViewById(R.id.checbox_click_area);
        editButton = (TextView) findViewById(R.id.media_edit);
        emojiContainer = findViewById(R.id.view_emoji_contain);
        detailContainer = findViewById(R.id.view_detail_contain);
        emojiView = (ImageView) findViewById(R.id.iv_emoji);
        if (companyMode) {
            sendButton.setText(getString(R.string.company_save_pic));
        }
        if (selectedImages == null) {
            selectedImages = new ArrayList<GalleryItem>();
        }
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An oversize GIF shows a blocking dialog whose button finishes without calling
                // setResult, so the caller gets the activity's default result.
                if (customEmoji || FileUtil.isGif(galleryItem.getSdcardPath())) {
                    if (isFileOversize(galleryItem.getSdcardPath())) {
                        KitCommonUtils.showAlertDialog(ConversationRecentImagePreviewActivity.this, "",
                                getString(R.string.mx_custom_gif_oversize), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }, false);

                        return;
                    }

                }
                // The edited path replaces both the item's paths, and this also updates the
                // selection when the item is the object held there. With nothing selected, only
                // the current image is sent, and a missing thumbnail path falls back to the full
                // path; three selected items give two arrays of length three.
                if (fromAlbum) {
                    if (!TextUtils.isEmpty(editSavePath)) {
                        galleryItem.setSdcardPath(editSavePath);
                        galleryItem.setSdcardThumbnailPath(editSavePath);
                    }
                    if (selectedImages.isEmpty()) {
                        selectedImages.add(galleryItem);
                    }
                    String allPath[] = new String[selectedImages.size()];
                    String thumbnailPath[] = new String[selectedImages.size()];
                    for (int i = 0; i < allPath.length; i++) {
                        allPath[i] = selectedImages.get(i).getSdcardPath();
                        thumbnailPath[i] = selectedImages.get(i).getSdcardThumbnailPath();
                        if (thumbnailPath[i] == null) {
                            thumbnailPath[i] = allPath[i];
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("all_path", allPath);
                    intent.putExtra("THUMBNAIL_PATH", thumbnailPath);
                    if (originalCheckBox.isChecked()) {
                        intent.putExtra("IS_ORIGN_IMAGE_ENABLE", true);
                    } else {
                        intent.putExtra("IS_ORIGN_IMAGE_ENABLE", false);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Outside album mode, only this item is returned, with the edited path applied
                    // when one exists.
                    if (!TextUtils.isEmpty(editSavePath)) {
                        galleryItem.setSdcardPath(editSavePath);
                        galleryItem.setSdcardThumbnailPath(editSavePath);
                    }
                    Intent data = new Intent();
                    data.putExtra("recent_image", galleryItem);
                    // isorigin is read from the checkbox, which also updates the item.
                    galleryItem.setOriginal(originalCheckBox.isChecked());
                    data.putExtra("isorigin", originalCheckBox.isChecked());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // Builds the editor's output path by inserting "_edit_" and the current millisecond time
        // before the last dot, so "/img/a.jpg" with time 123 becomes "/img/a_edit_123.jpg";
        // without a dot, the suffix is appended. editSavePath is set before launch, and a
        // cancelled edit restores it.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryItem == null) {
                    return;
                }
                String originImagePath = galleryItem.getSdcardPath();
                if (TextUtils.isEmpty(originImagePath)) {
                    return;
                }
                long seed = System.currentTimeMillis();
                if (originImagePath.contains(".")) {
                    int dotPosition = originImagePath.lastIndexOf(".");
                    String firstPart = originImagePath.substring(0, dotPosition);
                    String secondPart = originImagePath.substring(dotPosition, originImagePath.length());
                    editSavePath = firstPart + "_edit_" + seed + secondPart;
                } else {
                    editSavePath = originImagePath + "_edit_" + seed;
                }
                Intent editIntent = new Intent(ConversationRecentImagePreviewActivity.this, IMGEditActivity.class);
                editIntent.putExtra("IMAGE_URI", Uri.fromFile(new File(galleryItem.getSdcardPath())));
                editIntent.putExtra("IMAGE_SAVE_PATH", editSavePath);
                startActivityForResult(editIntent, REQUEST_EDIT_IMAGE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        originalCheckBox = (CheckBox) findViewById(R.id.orign_send);

        // The original label shows the file size only when the item arrives already marked
        // original.
        if (galleryItem.isOriginal()) {
            originalCheckBox.setChecked(true);
            long imageSize = galleryItem.getLength();
            originalCheckBox.setText(getString(R.string.mx_origin_picture) + "(" + FileUtil.formatFileSize(imageSize) + ")");
        } else {
            originalCheckBox.setText(R.string.mx_origin_picture);
        }

        if (noOriginImageButton) {
            originalCheckBox.setVisibility(View.GONE);
        } else {
            originalCheckBox.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(new File(galleryItem.getSdcardPath()), previewView);
        originalClickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning original on while nothing is selected also selects the current image, so
                // there is something to send.
                originalCheckBox.setChecked(!originalCheckBox.isChecked());
                if (originalCheckBox.isChecked()) {
                    long imageSize = galleryItem.getLength();
                    originalCheckBox.setText(getString(R.string.mx_origin_picture) + "(" + FileUtil.formatFileSize(imageSize) + ")");
                    if (selectedImages == null || selectedImages.isEmpty()) {
                        selectImage(true);
                    }
                } else {
                    originalCheckBox.setText(getString(R.string.mx_origin_picture));
                }
            }
        });

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen = !fullScreen;
                toggleHeaderFooter();
            }
        });

        // GIFs and custom emoji use the emoji view and hide editing and the original toggle; GIFs
        // are forced to original, and non-GIF custom emoji are forced off.
        if (customEmoji || FileUtil.isGif(galleryItem.getSdcardPath())) {
            emojiContainer.setVisibility(View.VISIBLE);
            detailContainer.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            originalClickArea.setVisibility(View.GONE);
            if (FileUtil.isGif(galleryItem.getSdcardPath())) {
                originalCheckBox.setChecked(true);
            } else {
                originalCheckBox.setChecked(false);
            }
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(galleryItem.getSdcardPath())), emojiView);
        } else {
            emojiContainer.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            originalClickArea.setVisibility(View.VISIBLE);
        }

        LinearLayout chooseArea = (LinearLayout) findViewById(R.id.choose_checbox_click_area);
        chooseCheckBox = (CheckBox) findViewById(R.id.cb_choose);
        chooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit applies only when adding, that is, when the box is still unchecked;
                // removing is always allowed.
                if (chooseCheckBox.isChecked() == false && maxSizeEnabled) {
                    if (selectedImages != null && selectedImages.size() + currentAttachmentsCount >= maxImageCount) {
                        KitCommonUtils.showToast(ConversationRecentImagePreviewActivity.this,
                                String.format(getString(R.string.mx_work_circle_image_max_alert), maxImageCount - currentAttachmentsCount),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The box is flipped here and selectImage sets it again to the same value before
                // updating the list.
                chooseCheckBox.setChecked(!chooseCheckBox.isChecked());
                selectImage(chooseCheckBox.isChecked());
            }
        });

        updateSendState();
    }

    /**
     * With a non-empty selection, the button is enabled, its label shows the count in parentheses,
     * and the choose box is synced to whether this item is selected. With an empty selection, the
     * button is disabled and the choose box is left unchanged.
     */
    private void updateSendState() {
        if (!selectedImages.isEmpty()) {
            sendButton.setEnabled(true);
            sendButton.setText(getResources().getString(R.string.mx_send) + "(" + selectedImages.size() + ")");
            chooseCheckBox.setChecked(findSelectedItem() != null);
        } else {
            sendButton.setEnabled(false);
            sendButton.setText(getResources().getString(R.string.mx_send));
        }
    }

    /**
     * Output path of the latest edit launch, or of the last accepted edit after a cancel; applied
     * to the item on send.
     */
    private String editSavePath;

    /**
     * Output path of the most recent edit that returned RESULT_OK, or null before any edit.
     */
    private String lastEditSavePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit reverts editSavePath to the last accepted edit, or to null,
        // so send then uses the original file path.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_EDIT_IMAGE) {
                editSavePath = lastEditSavePath;
            }
            return;
        }
        if (requestCode == REQUEST_EDIT_IMAGE) {
            edited = true;
            lastEditSavePath = editSavePath;
            // Clears the shown image before loading the edited file with the CACHE_NONE option,
            // then records the file as the edit thumbnail and selects the image.
            previewView.setImageURI(null);
            ImageLoader.getInstance().displayImage(new File(editSavePath), previewView, ImageLoader.CACHE_NONE);
            galleryItem.setEditThumbnailPath(editSavePath);
            selectImage(true);
        }
    }

    /**
     * requestWindowFeature must come before setContentView, and the Intent extras must be read
     * before replaceSelectedImage and initView use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.mx_recentimage_preview);
        setupStatusBarHolder();
        readIntentExtras();
        replaceSelectedImage();
        initView();

    }

    /**
     * The back key sets the result and finishes, and the event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
