/*
 * Places one or more pieces of colored text over an image and returns the path of the saved
 * result. onCreate decodes the image named by the "photoedit_path" extra into an OperateView sized
 * to its pixels, then at once opens ConversationDrawTextItemActivity to ask for the first text.
 * Each RESULT_OK reply builds a TextObject with the textFactory helper and adds it to the view.
 * The listener installed at that point can reopen the input screen, and its reply is handled the
 * same way. Save captures the view into a bitmap, saves it through KitCommonUtils.saveBitmapToPath
 * and returns that path under the same key.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.operate.OperateView;
import cn.jarlen.photoedit.operate.TextObject;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * 多文本涂鸦
 *
 */
public class ConversationDrawTextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One request code covers the first, added and reopened text inputs, so onActivityResult
     * handles all three replies alike.
     */
    private static final int REQUEST_ADD_TEXT = 0x01;
    private LinearLayout drawLayout;

    private TextView cancelButton;

    private TextView saveButton;

    private TextView addTextButton;

    private String photoPath;

    private cn.jarlen.photoedit.operate.c textFactory;

    private OperateView operateView;

    private void saveEditedImage() {
        // e is called before the capture, so the captured bitmap reflects the view's state after
        // that call.
        operateView.e();
        Bitmap b = KitCommonUtils.captureViewBitmap(operateView);
        // A null capture leaves the screen open without setting a result.
        if (b != null) {
            photoPath = KitCommonUtils.saveBitmapToPath(b, photoPath);
            Intent data = new Intent();
            data.putExtra("photoedit_path", photoPath);
            setResult(RESULT_OK, data);
            ConversationDrawTextActivity.this.finish();
        }
    }

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);

        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        addTextButton = (TextView) findViewById(R.id.btn_edit_addtext);
        addTextButton.setOnClickListener(this);

        textFactory = new cn.jarlen.photoedit.operate.c(this);

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        operateView = new OperateView(ConversationDrawTextActivity.this, bitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        operateView.setLayoutParams(layoutParams);
        // The view is built in code, sized to the bitmap's pixel width and height, and added to
        // draw_layout.
        drawLayout.addView(operateView);

        operateView.setMultiAdd(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled input, including the one opened from onCreate, adds nothing to the image.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADD_TEXT:
                String text = data.getStringExtra("edit_text_str");
                // These keys match what ConversationDrawTextItemActivity returns; 0xFF2B2B2B
                // applies only if the color extra is absent.
                int color = data.getIntExtra("edit_text_color", 0xFF2B2B2B);

                final TextObject textObject = textFactory.e(text, operateView, 5, 150, 100);
                textObject.setColor(color);
                // The color is set and commit is called before the object is handed to
                // operateView.a.
                textObject.commit();
                operateView.a(textObject);
                // The listener is replaced after every added text; when called with a TextObject,
                // it opens the input screen prefilled with that object's text and color under the
                // same request code.
                operateView.setOnListener(new OperateView.a() {
                    @Override
                    public void a(TextObject selected) {
                        Intent intent = new Intent(ConversationDrawTextActivity.this, ConversationDrawTextItemActivity.class);
                        intent.putExtra("edit_text_str", selected.getText());
                        intent.putExtra("edit_text_color", selected.getColor());
                        startActivityForResult(intent, REQUEST_ADD_TEXT);
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            ConversationDrawTextActivity.this.finish();
        } else if (id == R.id.btn_edit_save) {
            saveEditedImage();
        } else if (id == R.id.btn_edit_addtext) {
            Intent intent = new Intent(ConversationDrawTextActivity.this, ConversationDrawTextItemActivity.class);
            startActivityForResult(intent, REQUEST_ADD_TEXT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_drawtext);
        handleIntent();
        initView();
        // This runs after initView, so the reply finds textFactory and operateView already set.
        Intent intent = new Intent(this, ConversationDrawTextItemActivity.class);
        startActivityForResult(intent, REQUEST_ADD_TEXT);
    }

}
