/*
 * Shows the files owned by the current identity in a DetailFileListScreen, and closes at once when
 * no user or identity is available. onCreate sets the layout and reads the identity id. initView
 * then finds the title, back button, progress bar and no-data views before initScreen builds the
 * screen with them, sets its query and places it in the content area. When the activity returns to
 * the foreground after being stopped, onRestart asks the screen to refresh.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;

import unnamed.CacheManager;

@SuppressLint("UseSparseArrays")
public class WorkCircleMyFileActivity extends BaseActivity{

	private LinearLayout noDataLayout;
    private ProgressBar progressBar;

	private DetailFileListScreen fileScreen = null;
	private LinearLayout contentLayout = null;
	private ImageButton leftButton = null;
	private TextView titleView = null;

	/**
	 * Replaced in onCreate; without an identity the activity finishes before initScreen, so -999
	 * never reaches the query.
	 */
	private int userId = -999;

	/**
	 * Requires initView to have run; the screen is built once and re-added with a fresh query on
	 * each call.
	 */
	private void initScreen(){
		titleView.setText(R.string.mx_work_circle_my_file);
		if(this.fileScreen == null){
			this.fileScreen = new DetailFileListScreen(this, this.progressBar, noDataLayout);
		}
		this.fileScreen.setQuery(userId, FileQueryType.FILE_OWN_BY_USERS);
		this.contentLayout.removeAllViews();
		this.contentLayout.addView(this.fileScreen, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void initView(){
		titleView = (TextView)findViewById(R.id.title_name);
		leftButton = (ImageButton)findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_contact_noswitch_detail);
		contentLayout = (LinearLayout)findViewById(R.id.contact_detail_content);
		// Without a user or identity the screen closes before any view lookup or query.
		if (CacheManager.getInstance().getCurrentUser() == null
				|| CacheManager.getInstance().getCurrentUser().getCurrentIdentity() == null) {
			finish();
			return;
		}
		userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		initView();
		initScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			{
                finish();
                return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(fileScreen != null){
			fileScreen.onRefresh();	
		}		
	}
}
