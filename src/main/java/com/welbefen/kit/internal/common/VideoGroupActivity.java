/*
 * Lists the device's video folders (MediaStore buckets) in a grid, each with its newest video, a
 * count and a name, ordered by most recent addition. GroupLoaderThread runs queryGroups() off the
 * main thread and posts the result into groupItems, the list the adapter was built on. Tapping a
 * folder opens VideoActivity for result with the selection settings this activity received; a
 * RESULT_OK from it is passed on to this activity's caller and both close.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VideoGroupAdapter;

public class VideoGroupActivity extends BaseActivity {
	private Handler handler = null;
	private GridView groupGrid;
	private List<VideoGroupItem> groupItems = new ArrayList<VideoGroupItem>();
	private VideoGroupAdapter groupAdapter;
	/**
	 * Keyed by BUCKET_ID; filled while scanning rows so each bucket becomes one group.
	 */
	private Map<String, VideoGroupItem> groupItemsById = new HashMap<String, VideoGroupItem>();
	/**
	 * Number of non-empty video files seen per bucket, set on each group after the scan.
	 */
	private Map<String, Integer> groupCounts = new HashMap<String, Integer>();
	private GroupLoaderThread loaderThread;
	private ContentResolver contentResolver = null;
	
	private boolean multiSelect;
	public static final int REQUEST_CODE_VIDEO = 21;
	/**
	 * 当前视频消息的附件个数
	 */
	private int currentAttachmentsSize;
	private boolean maxSizeEnabled;
	/**
	 * 最大值
	 */
	private int imageMaxSize;

	// 查询视频文件夹及每个文件夹中的视频个数
	private List<VideoGroupItem> queryGroups() {

		Cursor cursor = null;
		// Rows come newest DATE_ADDED first, so the first row seen for a bucket is its latest
		// video; that row supplies the group's _ID, name, date and thumbnail path.
		String[] proj = { MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID };
		try {
			cursor = contentResolver.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "",
					null, MediaStore.Video.Media.DATE_ADDED + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String bucketId = cursor
							.getString(cursor
									.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					// File.length() is 0 for an empty or absent file, and such rows are neither
					// counted nor used to create a group.
					File file = new File(path);
					if(file.length() == 0){
						continue;
					}
					// A later row of a known bucket only raises its count, e.g. three files in one
					// bucket leave a count of 3.
					if (groupItemsById.containsKey(bucketId)) {
						int count = groupCounts.get(bucketId);
						groupCounts.put(bucketId, ++count);
					} else {
						VideoGroupItem videoGroupItem = new VideoGroupItem();
						videoGroupItem
								.setID(cursor.getInt(cursor
										.getColumnIndex(MediaStore.Video.Media._ID)));
						videoGroupItem.setGroupID(bucketId);
						videoGroupItem
								.setName(cursor.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));

						videoGroupItem
								.setLatestDateAdded(cursor.getInt(cursor
										.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
						videoGroupItem
								.setGroupThumbnailPath(cursor.getString(cursor
										.getColumnIndex(MediaStore.Video.Media.DATA)));

						groupItemsById.put(bucketId, videoGroupItem);
						groupCounts.put(bucketId, 1);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<VideoGroupItem> groupList = new ArrayList<VideoGroupItem>();
		for (Map.Entry<String, VideoGroupItem> entry : groupItemsById
				.entrySet()) {
			VideoGroupItem group = entry.getValue();
			// Groups with a null or empty name, or a name starting with "drawable-", are dropped.
			if (group.getName() != null && !("".equals(group.getName())) && !group.getName().startsWith("drawable-")) {
				group.setGroupPictureCount(groupCounts.get(group.getGroupID()));
				groupList.add(group);
			}
		}

		// Sorts by latest date descending: dates 300 and 500 compare as 500 - 300 = 200 > 0, so
		// the 500 group comes first.
		Collections.sort(groupList, new Comparator<VideoGroupItem>() {
			@Override
			public int compare(VideoGroupItem o1, VideoGroupItem o2) {
				return o2.getLatestDateAdded() - o1.getLatestDateAdded();
			}
		});
		return groupList;
	}

	private void initViews() {
		currentAttachmentsSize = getIntent().getIntExtra(VideoActivity.EXTRA_CURRENT_ATTACHMENTS_SIZE, 0);
		maxSizeEnabled = getIntent().getBooleanExtra(VideoActivity.EXTRA_IS_MAX_SIZE_ENABLE, true);
		imageMaxSize = getIntent().getIntExtra(VideoActivity.EXTRA_IMAGE_MAX_SIZE, 9);
		multiSelect = getIntent().getBooleanExtra("is_multi_select", true);
		contentResolver = getContentResolver();
		ImageButton closeButton = (ImageButton) findViewById(R.id.title_left_button);
		TextView titleText = (TextView) findViewById(R.id.title_name);
		MXThemeTitleBarButton title_right_cancel_button = (MXThemeTitleBarButton) findViewById(R.id.title_right_cancel_button);
		
		closeButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		title_right_cancel_button.setVisibility(View.VISIBLE);
		title_right_cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoGroupActivity.this.finish();
			}
		});

		titleText.setText(R.string.mx_video_title);
		groupGrid = (GridView) findViewById(R.id.media_gv);
		groupAdapter = new VideoGroupAdapter(this, groupItems);
		groupGrid.setAdapter(groupAdapter);
		groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// groupItems is the list the adapter displays, so the position maps straight to
				// the tapped group.
				VideoGroupItem videoGroupItem = groupItems.get(position);
				Intent it = new Intent(VideoGroupActivity.this,
						VideoActivity.class);
				it.putExtra("select_video_item_id", videoGroupItem.getGroupID());
				it.putExtra("is_multi_select", multiSelect);
				it.putExtra(VideoActivity.EXTRA_CURRENT_ATTACHMENTS_SIZE, currentAttachmentsSize);
				it.putExtra(VideoActivity.EXTRA_IS_MAX_SIZE_ENABLE, maxSizeEnabled);
				it.putExtra(VideoActivity.EXTRA_IMAGE_MAX_SIZE, imageMaxSize);
				// Request code 5 is the one onActivityResult forwards on RESULT_OK.
				startActivityForResult(it, 5);
			}
		});
		// Must exist before the thread starts, since the thread reads it to post the result.
		handler = new Handler();
		loaderThread = new GroupLoaderThread(this);
		loaderThread.start();
	}

	static class GroupLoaderThread extends Thread {
		private WeakReference<VideoGroupActivity> activityRef; 
		public GroupLoaderThread(VideoGroupActivity activity){
			activityRef = new WeakReference<VideoGroupActivity>(activity);
		}
		
		@Override
		public void run() {
			Looper.prepare();
			final List<VideoGroupItem> groups = activityRef.get().queryGroups();
			Handler handler = activityRef.get().handler;
			// onDestroy sets handler to null, so a load finishing after destruction skips the
			// update.
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {

				@Override
				public void run() { 
					// The list is changed in place because the adapter holds this same list
					// object.
					activityRef.get().groupItems.clear();
					activityRef.get().groupItems.addAll(groups);
					activityRef.get().groupAdapter.notifyDataSetChanged();
				}
			});
			Looper.myLooper().quit();
			Looper.loop();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 99 keeps this activity open with no action; a cancel closes it, and
		// RESULT_OK from either request code is handed back unchanged.
		if (resultCode == 99) {
		} else if (resultCode == RESULT_CANCELED) {// 后退
			finish();
		} else if (resultCode == RESULT_OK && requestCode == 5) {
			setResult(RESULT_OK, data);
			finish();
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIDEO){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mx_sd_card_media_folder);
		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(groupAdapter != null){
			groupAdapter.release();
		}
		if (handler != null) {
			// Clearing the field is what the loader thread checks before posting.
			handler = null;
		}
	}
}
