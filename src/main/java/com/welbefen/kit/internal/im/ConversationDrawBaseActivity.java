/*
 * Lets the user draw on the image from the intent, then saves the result to a path that is
 * returned to the caller. onCreate goes full screen and reads the path, then initView wires the
 * buttons and calls initDrawingBoard. initDrawingBoard sizes the board to the bitmap and sets up
 * drawHelper with a pen bitmap and the red color resource. Picking on the color seek bar re-sets
 * the pen with the new color, and tapping the board toggles the bottom bar. Save stores the bitmap
 * from drawHelper.d() and returns its path with RESULT_OK.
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

import cn.jarlen.photoedit.operate.c;
import cn.jarlen.photoedit.scrawl.DrawAttribute;
import cn.jarlen.photoedit.scrawl.DrawingBoardView;
import cn.jarlen.photoedit.scrawl.b;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.im.view.CustomSeekBar;

public class ConversationDrawBaseActivity extends BaseActivity implements View.OnClickListener {

    private DrawingBoardView drawingBoard;
    private TextView         cancelButton;
    private TextView         saveButton;
    private String           photoPath;
    private LinearLayout     drawLayout;
    private CustomSeekBar    colorSeekBar;
    /**
     * Created in initDrawingBoard. Both the color listener and save use it, so initView must call
     * initDrawingBoard before either can run.
     */
    private b   drawHelper = null;
    private LinearLayout     bottomLayout;
    /**
     * True while the bottom bar is hidden; each board tap flips it.
     */
    private boolean          toolbarHidden = false;

    private void initDrawingBoard() {
        c operateHelper = new c(this);
        Bitmap bitmap = operateHelper.a(photoPath);
        // The board's layout size is set to the bitmap's pixel width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        drawingBoard.setLayoutParams(layoutParams);
        drawHelper = new b(this, drawingBoard, bitmap);
        Bitmap penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
        drawHelper.a(DrawAttribute.DrawStatus.PEN_WATER, penBitmap, this.getResources().getColor(R.color.colorpicker_red));

    }

    /**
     * The argument means hidden: true sets the bar GONE and false makes it VISIBLE, matching
     * toolbarHidden.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void handleIntent() {
        photoPath = getIntent().getStringExtra("photoedit_path");
    }

    private void initView() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
        drawLayout = (LinearLayout) findViewById(R.id.draw_layout);
        drawingBoard = (DrawingBoardView) findViewById(R.id.drawview);
        cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
        cancelButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.btn_edit_save);
        saveButton.setOnClickListener(this);
        colorSeekBar = (CustomSeekBar) findViewById(R.id.color_seekbar);
        initDrawingBoard();
        colorSeekBar.setOnColorSeekListener(new CustomSeekBar.ColorSeekListener() {

            @Override
            public void onColorSelected(int color) {
                // The pen bitmap is decoded again on each color pick and passed along with the new
                // color.
                Bitmap penBitmap = BitmapFactory.decodeResource(ConversationDrawBaseActivity.this.getResources(), R.drawable.point);
                drawHelper.a(DrawAttribute.DrawStatus.PEN_WATER, penBitmap, color);
            }
        });

        // Tapping the board toggles the bottom bar
        drawingBoard.setOnDrawingBordViewClickListener(new DrawingBoardView.c() {

            @Override
            public void a() {
                toolbarHidden = !toolbarHidden;
                setBottomBarVisible(toolbarHidden);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_edit_cancel) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        else if (id == R.id.btn_edit_save) {
            Bitmap photo = drawHelper.d();
            // If drawHelper.d() returns null, the activity stays open and no result is set.
            if (photo != null) {
                photoPath = KitCommonUtils.saveBitmapToPath(photo, photoPath);
                Intent intent = new Intent();
                intent.putExtra("photoedit_path", photoPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws. The fullscreen
        // flag hides the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_drawbase);
        handleIntent();
        initView();
    }

}
