/*
 * Shows the files owned by one person, taking the id from the "person_id" intent extra, in a
 * DetailFileListScreen that is added to the root layout. onCreate sets the layout, reads the id
 * and then builds the views. That order matters because initView passes personId to setQuery.
 * Tapping a file opens a FileClickMenuPopup at the bottom of the screen, raised by the soft key
 * height, and its click downloads the file. Returning to the activity refreshes the list.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.DetailFileListScreen;
import com.welbefen.kit.internal.common.view.pop.FileClickMenuPopup;

import unnamed.FileListAdapter.FileClickListener;

public class ContactPersonalFileActivity extends BaseActivity {

	private ImageButton leftButton;
	private TextView titleView;
	private LinearLayout emptyView;
	private ProgressBar progressBar;
	private LinearLayout rootLayout;

	private DetailFileListScreen fileListScreen;

	/**
	 * Stays -999 when the intent has no "person_id" extra, and in that case -999 is what setQuery
	 * receives.
	 */
	private int personId = -999;

	private void readPersonId(){
		personId = getIntent().getIntExtra("person_id",-999);
	}

	private void initView() {

		titleView = (TextView) findViewById(R.id.title_name);
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setText(R.string.mx_personal_files);

		emptyView = (LinearLayout) findViewById(R.id.nodata);
		progressBar = (ProgressBar) findViewById(R.id.firstloading);
		rootLayout = (LinearLayout) findViewById(R.id.root);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The screen shows the loading bar and the empty view from the inflated layout, so it must
		// be built after those views are looked up.
		fileListScreen = new DetailFileListScreen(this, progressBar, emptyView);
		fileListScreen.setOnFileClickListener(new FileClickListener() {
			@Override
			public void onFileClick(final ProgressBar progressBar, final FilePO filePO) {
				// The two branches differ only in the third popup argument, 5 or 6. In both, the
				// popup click downloads the tapped file and shows progress on that row's progress
				// bar.
				if (KitCommonUtils.hasCloudDrive(ContactPersonalFileActivity.this)) {

					FileClickMenuPopup popuWindow = new FileClickMenuPopup(ContactPersonalFileActivity.this, filePO, 5, 1);
					popuWindow.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							fileListScreen.downloadFile(progressBar, filePO);
						}
					});
					if (!popuWindow.isShowing()) {
						popuWindow.showAtLocation(fileListScreen, Gravity.BOTTOM,
								0, KitCommonUtils.getSoftKeyHeight(ContactPersonalFileActivity.this));
					}

				} else {
					FileClickMenuPopup popuWindow = new FileClickMenuPopup(ContactPersonalFileActivity.this, filePO, 6, 1);
					popuWindow.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							fileListScreen.downloadFile(progressBar, filePO);
						}
					});
					if (!popuWindow.isShowing()) {
						popuWindow.showAtLocation(fileListScreen, Gravity.BOTTOM,
								0, KitCommonUtils.getSoftKeyHeight(ContactPersonalFileActivity.this));
					}
				}
			}
		});
		// Uses personId as read in onCreate, so readPersonId must run before initView.
		fileListScreen.setQuery(personId, FileQueryType.FILE_OWN_BY_USERS);

		rootLayout.addView(fileListScreen, params);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_personal_root_circle_file);
		readPersonId();
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// fileListScreen is created in initView, and this check skips the refresh if it was never
		// built.
		if(fileListScreen!=null){
			fileListScreen.onRefresh();
		}
	}
}
