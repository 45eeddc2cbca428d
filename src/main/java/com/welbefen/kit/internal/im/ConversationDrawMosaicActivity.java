/*
 * Lets the user paint mosaic over one image file and returns the saved path to the caller.
 * onCreate reads the path from the "photoedit_path" extra. initView then gives that path to the
 * DrawMosaicView as its background, decodes the same file, passes the bitmap through MosaicUtil.d
 * and sets the result as the mosaic source. Save stores the view's bitmap through
 * KitCommonUtils.saveBitmapToPath and returns the resulting path under the same key with
 * RESULT_OK.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jarlen.photoedit.mosaic.DrawMosaicView;
import cn.jarlen.photoedit.mosaic.MosaicUtil;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * 马赛克图片编辑
 * 
 */
public class ConversationDrawMosaicActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout drawLayout;

	private TextView cancelButton;

	private TextView saveButton;

	private DrawMosaicView mosaicView;

	private LinearLayout bottomLayout;

	private String photoPath;

	/**
	 * Pixel size of the decoded source image, filled in by initView.
	 */
	private int imageWidth, imageHeight;

	private boolean dirty;

	/** 显示背景图片 */
	private Bitmap bitmap = null;

	/**
	 * 释放位图所占的内存空间
	 */
	private void recycleBitmap() {
		// The null check makes a repeated call do nothing, and clearing the field keeps later
		// calls from touching a recycled bitmap.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void setBottomHidden(boolean hidden) {
		if (hidden) {
			bottomLayout.setVisibility(View.GONE);
		}
		else {
			bottomLayout.setVisibility(View.VISIBLE);
		}

	}

	private void handleIntent() {
		// Null if the caller passed no path; the same key carries the saved path back.
		photoPath = getIntent().getStringExtra("photoedit_path");

	}

	private void initView() {
		drawLayout = (LinearLayout) findViewById(R.id.draw_layout);

		cancelButton = (TextView) findViewById(R.id.btn_edit_cancel);
		cancelButton.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.btn_edit_save);
		saveButton.setOnClickListener(this);

		mosaicView = (DrawMosaicView) findViewById(R.id.mosaic);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_linear);
		// The view gets the path itself, while the decoded copy below stays in the field so cancel
		// can recycle it.
		mosaicView.setMosaicBackgroundResource(photoPath);
		bitmap = BitmapFactory.decodeFile(photoPath);
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();

		Bitmap mosaicBitmap = MosaicUtil.d(bitmap);
		mosaicView.setMosaicResource(mosaicBitmap);
		mosaicView.setMosaicBrushWidth(30);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_edit_cancel) {
			// An empty Intent is still sent, so the caller gets non-null data on cancel.
			setResult(RESULT_CANCELED, new Intent());
			recycleBitmap();
			ConversationDrawMosaicActivity.this.finish();
			ConversationDrawMosaicActivity.this.finish();
		}
		else if (id == R.id.btn_edit_save) {
			// If the view yields no bitmap, the click does nothing and the screen stays open.
			Bitmap b = mosaicView.getMosaicBitmap();
			if (b != null) {
				// photoPath takes whatever path saveBitmapToPath returns, and that is the path the
				// caller receives.
				photoPath = KitCommonUtils.saveBitmapToPath(b, photoPath);
				Intent data = new Intent();
				data.putExtra("photoedit_path", photoPath);
				setResult(RESULT_OK, data);
				ConversationDrawMosaicActivity.this.finish();
			}

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawmosaic);
		// handleIntent must run before initView, which reads photoPath.
		handleIntent();
		initView();
	}

}
