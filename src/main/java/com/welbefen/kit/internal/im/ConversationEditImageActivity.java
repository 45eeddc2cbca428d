/*
 * Hub screen for editing one image: it shows the current version and launches a separate editor
 * for each tool, passing the latest file path under "photoedit_path". The path starts from the
 * "image_edit" extra. While the view is built, that image is run once through photoOperator.a and
 * saved to a new file named from the current time. Each tool's returned path then replaces it, so
 * edits chain from one tool to the next. Save returns a GalleryItem for the current file under
 * "recent_image", tagged with the caller's "image_edit_id". Cancel finishes without setting a
 * result.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

import java.io.File;

/**
 * 图片编辑界面
 */
public class ConversationEditImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 基础画笔
     */
    private static final int REQUEST_DRAW_BASE = 0;
    /**
     * 文字画笔
     */
    private static final int REQUEST_DRAW_TEXT = 1;
    /**
     * 马赛克画笔
     */
    private static final int REQUEST_DRAW_MOSAIC = 2;
    /**
     * 裁剪图标
     */
    private static final int REQUEST_CROP = 3;

    /**
     * originalPath keeps the caller's path, while currentPath follows the newest saved version and
     * is what each tool and save use.
     */
    private String originalPath, currentPath;

    private Button cancelButton;

    private Button saveButton;

    private ImageButton drawBaseButton;

    private ImageButton drawTextButton;

    private ImageButton drawMosaicButton;

    private ImageButton cropButton;

    private LinearLayout contentLayout;

    private ImageView imageView;

    private cn.jarlen.photoedit.operate.c photoOperator;

    private View statusBarHolder;

    /**
     * The "9999" default is overwritten in handleIntentData, with null if the caller sent no id.
     */
    private String imageEditId = "9999";

    private void refreshImage() {
        // The bitmap from photoOperator.a is shown and written to a new file named by the current
        // time in milliseconds; currentPath becomes the path saveEditedBitmap returns, which the
        // tools then receive.
        Bitmap b = photoOperator.a(currentPath);
        imageView.setImageBitmap(b);
        currentPath = KitCommonUtils.saveEditedBitmap(b, String.valueOf(System.currentTimeMillis()));
    }

    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        // getIdentifier returns 0 when the platform has no status_bar_height dimension, which
        // leaves the height at 0 pixels.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void setupStatusBar() {
        statusBarHolder = findViewById(R.id.statusbar_holder);
        int height = getStatusBarHeight(getWindow().getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // onCreate makes the status bar translucent, so this holder is given the status bar's
        // height to reserve that strip at its place in the layout.
        statusBarHolder.setLayoutParams(layoutParams);
    }

    private void handleIntentData() {
        originalPath = getIntent().getStringExtra("image_edit");
        currentPath = originalPath;
        imageEditId = getIntent().getStringExtra("image_edit_id");
    }

    private void initView() {
        cancelButton = (Button) findViewById(R.id.title_cancel_button);
        cancelButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.title_save_button);
        saveButton.setOnClickListener(this);

        drawBaseButton = (ImageButton) findViewById(R.id.edit_pic_drawbase);
        drawBaseButton.setOnClickListener(this);
        drawTextButton = (ImageButton) findViewById(R.id.edit_pic_drawtext);
        drawTextButton.setOnClickListener(this);
        drawMosaicButton = (ImageButton) findViewById(R.id.edit_pic_drawmosaic);
        drawMosaicButton.setOnClickListener(this);

        cropButton = (ImageButton) findViewById(R.id.edit_pic_crop);
        cropButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        imageView = (ImageView) findViewById(R.id.showview);

        photoOperator = new cn.jarlen.photoedit.operate.c(this);

        refreshImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled tool leaves both the displayed image and currentPath unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_DRAW_BASE:
            case REQUEST_DRAW_TEXT:
            case REQUEST_DRAW_MOSAIC:
            case REQUEST_CROP:
                // All four tools reply alike: the new path becomes currentPath and is decoded for
                // display, so the next tool works on it.
                currentPath = data.getStringExtra("photoedit_path");
                Bitmap b = BitmapFactory.decodeFile(currentPath);
                imageView.setImageBitmap(b);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_cancel_button) {
            ConversationEditImageActivity.this.finish();
        } else if (id == R.id.title_save_button) {
            Intent data = new Intent();
            File file = new File(currentPath);
            // If the current file is missing, the click does nothing and the screen stays open.
            if (file.exists()) {
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.setSdcardPath(currentPath);
                galleryItem.setId(imageEditId);
                // The item carries the current path, the caller's id and the file size in bytes.
                galleryItem.setLength(file.length());
                data.putExtra("recent_image", galleryItem);
                setResult(RESULT_OK, data);
                ConversationEditImageActivity.this.finish();
            }

        } else if (id == R.id.edit_pic_drawbase) {
            Intent intent = new Intent(ConversationEditImageActivity.this, ConversationDrawBaseActivity.class);
            // Each tool receives currentPath rather than originalPath, so edits made with
            // different tools build on one another.
            intent.putExtra("photoedit_path", currentPath);
            startActivityForResult(intent, REQUEST_DRAW_BASE);

        } else if (id == R.id.edit_pic_drawtext) {
            Intent intent = new Intent(ConversationEditImageActivity.this, ConversationDrawTextActivity.class);
            intent.putExtra("photoedit_path", currentPath);
            startActivityForResult(intent, REQUEST_DRAW_TEXT);

        } else if (id == R.id.edit_pic_drawmosaic) {
            Intent intent = new Intent(ConversationEditImageActivity.this, ConversationDrawMosaicActivity.class);
            intent.putExtra("photoedit_path", currentPath);
            startActivityForResult(intent, REQUEST_DRAW_MOSAIC);

        } else if (id == R.id.edit_pic_crop) {
            Intent intent = new Intent(ConversationEditImageActivity.this, ConversationCropActivity.class);
            intent.putExtra("photoedit_path", currentPath);
            startActivityForResult(intent, REQUEST_CROP);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView, and handleIntentData must precede
        // initView because refreshImage reads currentPath.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_editpicture);
        handleIntentData();
        setupStatusBar();
        initView();
    }

}
