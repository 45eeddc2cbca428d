/*
 * Shows the image from the intent in a crop view. On save, it writes the cropped bitmap through
 * KitCommonUtils.saveBitmapToPath and reports the returned path with RESULT_OK. onCreate reads the
 * path before initView decodes it. Cancel reports RESULT_CANCELED with an empty intent.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.crop.CropImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * Crops the image at "photoedit_path", in a square frame when "photoedit_square" is true. On save it
 * returns the saved path under the same extra key.
 */
public class ConversationCropActivity extends BaseActivity implements View.OnClickListener {

    private CropImageView cropView;
    private TextView      cancelButton;

    private TextView      saveButton;
    private TextView      rotateButton;
    /**
     * Starts as the input path from the intent. On save it is replaced by the path
     * saveBitmapToPath returns, which is the path sent back.
     */
    private String        photoPath;
    private LinearLayout  drawLayout;

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);

        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        rotateButton = (TextView) findViewById(R.id.btn_edit_rotate);
        rotateButton.setOnClickListener(this);

        cropView = (CropImageView) findViewById(R.id.cropmageView);

        // Decoded at full size on the UI thread. The crop_button drawable is set as the overlay's
        // corner bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        Bitmap btBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.crop_button);
        cropView.setCropOverlayCornerBitmap(btBitmap);
        cropView.setImageBitmap(bitmap);
        cropView.setGuidelines(1);
        // Square mode stays off unless the caller passes photoedit_square as true.
        cropView.setFixedAspectRatio(getIntent().getBooleanExtra("photoedit_square", false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            finish();
        }

        else if (id == R.id.btn_edit_save) {
            Bitmap photo = cropView.getCroppedImage();
            // A null crop leaves the activity open with no result set.
            if (photo != null) {
                photoPath = KitCommonUtils.saveBitmapToPath(photo, photoPath);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photoPath);
                setResult(RESULT_OK, intent);
                finish();

            }
        }

        else if (id == R.id.btn_edit_rotate) {
            // Rotate the image by 90 degrees
            cropView.d(90);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        handleIntent();
        initView();
    }

}
