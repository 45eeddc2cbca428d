/*
 * Lets the user pick videos from the device's MediaStore, shown in a grid and narrowed to one
 * folder (bucket) chosen from a drop-down popup under the title. init() wires the views and
 * listeners, then starts VideoLoaderThread, which runs queryVideos() off the main thread and posts
 * the list to the adapter through handler. Dismissing the popup changes bucketId and queries again
 * on the main thread. In multi-select mode the send button returns arrays of video and thumbnail
 * paths as the result; in single-select mode one tap returns a single path.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.pop.VideoFolderPopup;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.VideoPickerAdapter;

public class VideoActivity extends BaseActivity {
	
	/**
	 * 视频缩略图路径
	 */
	public static final String EXTRA_THUMBNAIL_PATH = "THUMBNAIL_PATH";
	
	/**
	 * 所有选中视频的原始路径
	 */
	public static final String EXTRA_ALL_PATH = "all_path";
	
	/**
	 * 当前消息的附件个数
	 */
	public static final String EXTRA_CURRENT_ATTACHMENTS_SIZE = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";
	
	/**
	 * 是否开启最大数量上传
	 */
	public static final String EXTRA_IS_MAX_SIZE_ENABLE = "IS_MAX_SIZE_ENABLE";
 
	/**
	 * 最大值
	 */
	public static final String EXTRA_IMAGE_MAX_SIZE = "INTENT_KEY_IMAGE_MAX_SIZE";
	
	private GridView mediaGrid = null;
	private Handler handler = null;
	private VideoPickerAdapter adapter = null;
	private TextView titleView = null;
	private LinearLayout middleTitleLayout = null;
	private VideoFolderPopup folderPopup = null;
	private MXThemeButton sendButton = null;
	private TextView okView = null;
	/**
	 * Bucket shown in the grid; the text of R.string.mx_video_title is a marker that queryVideos()
	 * reads as "every video" rather than as a bucket id.
	 */
	private String bucketId = null;
	private ContentResolver contentResolver = null;
	private VideoLoaderThread loaderThread;
	/**
	 * Chooses which grid click listener init() installs and whether the send button and check
	 * boxes are shown.
	 */
	private boolean multiSelect = true;
	/**
	 * 当前视频消息的附件个数
	 */
	private int currentAttachmentsSize;
	private boolean maxSizeEnabled = true;
	/**
	 * 最大值
	 */
	private int imageMaxSize;
	
	/**
	 * Only written by the popup's dismiss handler; the loader thread passes its list straight to
	 * the adapter instead.
	 */
	private List<VideoItem> videoItems = new ArrayList<VideoItem>();
	
	/**
	 * No extras are added, so handleIntentData() falls back to multi-select, limit enabled, 0
	 * current attachments and a maximum of 9.
	 */
	public static void startForResult(Activity activity, int requestCode){
        Intent it = new Intent(activity, VideoActivity.class);
        activity.startActivityForResult(it, requestCode);
    }
 

	/**
	 * Builds one VideoItem per MediaStore row, newest _ID first, from the DATA, _ID and SIZE
	 * columns; rows with SIZE 0 are left out.
	 */
	private ArrayList<VideoItem> queryVideos() {
		ArrayList<VideoItem> filePaths = new ArrayList<VideoItem>();
		Cursor cursor = null;
		try {
			String[] sArgs = new String[] { bucketId };
			String[] proj = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media._ID,
					MediaStore.MediaColumns.SIZE };
			// The marker title selects the unfiltered query; any other value is bound as the
			// BUCKET_ID argument.
			if (bucketId.equals(getResources().getString(
					R.string.mx_video_title))) {
				cursor = contentResolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
						"", null, MediaStore.Video.Media._ID + " DESC");
			} else {
				cursor = contentResolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
						MediaStore.Video.Media.BUCKET_ID + " = ?", sArgs,
						MediaStore.Video.Media._ID + " DESC");
			}
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					VideoItem videoItem = new VideoItem();
					videoItem
							.setId(cursor.getString(cursor
									.getColumnIndex(MediaStore.Video.Media._ID)));
					videoItem
							.setSdcardPath(cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
					videoItem
					.setLength(cursor.getLong(cursor
							.getColumnIndex(MediaStore.MediaColumns.SIZE)));
					// The thumbnail path is read from the same DATA column as the video path, so
					// both fields hold the video file's path.
					videoItem
							.setSdcardThumbnailPath(cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
					if(videoItem.getLength() != 0){
						filePaths.add(videoItem);
					}
					
				}
			}
		} catch (Exception e) {
			// A failure partway through returns the items gathered before it rather than an empty
			// list.
			MXLog.e("mx_app_warning", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return filePaths;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mx_sd_card_media_folder_preview);
		handleIntentData();
		if (bucketId == null || "".equals(bucketId)) {
			finish();
		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Adapter and handler are null if init() never ran, hence the checks.
		if(adapter != null){
			adapter.clearThumbnails();
		}
		if (handler != null) {
			// Drops pending posts, including the loader's list update if it has not run yet.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes without setting a result, so the caller receives RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies each selected item's video path and thumbnail path into two parallel arrays at the
	 * same index and returns both with RESULT_OK; with nothing selected it only shows a toast and
	 * stays open.
	 */
	View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			List<VideoItem> selectedList = adapter.getSelectedItems();
			if (selectedList.size() == 0) {
				KitCommonUtils.showToast(VideoActivity.this,
						getString(R.string.mx_toast_select_video_you_want_send),
						Toast.LENGTH_SHORT);
				return;
			}

			VideoItem videoItem = null;
			String[] result = new String[selectedList.size()];
			String[] thumbnailPaths = new String[selectedList.size()]; 
			for (int i = 0, l = result.length; i < l; i++) {
				videoItem = selectedList.get(i);
				result[i] = videoItem.getSdcardPath();
				thumbnailPaths[i] = videoItem.getSdcardThumbnailPath(); 
				// A null thumbnail falls back to the video's own path, so both arrays always have
				// entries for every index.
				if(thumbnailPaths[i] == null){
					thumbnailPaths[i] = result[i];
				}
			}
			Intent data = new Intent();
			data.putExtra(EXTRA_ALL_PATH, result);
			data.putExtra(EXTRA_THUMBNAIL_PATH, thumbnailPaths);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	/**
	 * After toggling the tapped cell, the button label shows the count, e.g. three selected gives
	 * the mx_send text followed by "(3)", and the button is disabled again at zero.
	 */
	AdapterView.OnItemClickListener multiSelectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			adapter.toggleSelection(view,position);

			int selectSize = adapter.getSelectedItems().size();

			if (selectSize > 0) {
				okView.setText(getResources().getString(R.string.mx_send)
						+ "(" + String.valueOf(selectSize) + ")");
				sendButton.setEnabled(true);
			} else {
				okView.setText(getResources().getString(R.string.mx_send));
				sendButton.setEnabled(false);
			}
		}

	};
	/**
	 * Returns the tapped video's path under "single_path" and closes at once; no selection state
	 * is kept.
	 */
	AdapterView.OnItemClickListener singleSelectListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			VideoItem videoItem = adapter.getItem(position);
			
			Intent data = new Intent();
			data.putExtra("single_path", videoItem.getSdcardPath());
			setResult(RESULT_OK, data);
			finish();
		}

	};

	private void handleIntentData() {
		// Every start shows all videos, since bucketId is always set to the marker title here.
		this.bucketId = getResources().getString(R.string.mx_video_title);
		multiSelect = getIntent().getBooleanExtra("is_multi_select", true);
		maxSizeEnabled = getIntent().getBooleanExtra(EXTRA_IS_MAX_SIZE_ENABLE, true);
		currentAttachmentsSize = getIntent().getIntExtra(EXTRA_CURRENT_ATTACHMENTS_SIZE, 0);
		imageMaxSize = getIntent().getIntExtra(EXTRA_IMAGE_MAX_SIZE, 9);
	}

	private void init() {
		contentResolver = getContentResolver();
		// Created on the main thread, so runnables posted by the loader thread run there and may
		// touch the adapter.
		handler = new Handler();

		mediaGrid = (GridView) findViewById(R.id.media_in_folder_gv);

		adapter = new VideoPickerAdapter(VideoActivity.this);
		adapter.setLimitEnabled(maxSizeEnabled);
		// The adapter receives the maximum and the count already attached, e.g. 9 and 2, together
		// with the enable flag.
		adapter.setMaxSelectCount(imageMaxSize);
		adapter.setPreSelectedCount(currentAttachmentsSize);
		CheckBox orignSend = (CheckBox) findViewById(R.id.orign_send);
		// 视频不显示原图发送
		orignSend.setVisibility(View.GONE);
		ImageButton closeButton = (ImageButton) findViewById(R.id.title_left_button);
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
			}
		});
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.mx_video_title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.mx_btn_arrow_down, 0);
		folderPopup = new VideoFolderPopup(this);
		// On dismiss the arrow is reset; if the popup's chosen group has a non-null id different
		// from bucketId, the grid scrolls to the top, the title shows the group name and the list
		// is reloaded for that bucket.
		folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mx_btn_arrow_down, 0);
				VideoGroupItem videoGroupItem = folderPopup.getSelectedGroup();
				// equals(null) is false, so a null group id passes the first test and is stopped
				// by the second.
				if (!bucketId.equals(videoGroupItem.getGroupID())
						&& videoGroupItem.getGroupID() != null) {
					mediaGrid.smoothScrollToPosition(0);
					bucketId = videoGroupItem.getGroupID();
					titleView.setText(videoGroupItem.getName());
					// This reload runs queryVideos() synchronously on the main thread, unlike the
					// first load.
					videoItems = queryVideos();
					adapter.setVideoList(videoItems);
				}
			}
		});
		middleTitleLayout = (LinearLayout) findViewById(R.id.middle_title);
		final View systemTitle = findViewById(R.id.system_title);
		middleTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!folderPopup.isShowing()) {
					titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.mx_btn_arrow_up, 0);
					WindowUtils.showAsDropDown(folderPopup, systemTitle, 0, 0, Gravity.START | Gravity.TOP);
				}
			}
		});
		sendButton = (MXThemeButton) findViewById(R.id.media_send);
		sendButton.setEnabled(false);
		// okView and sendButton are the same object, so label changes land on the send button.
		okView = sendButton;
		sendButton.setOnClickListener(doneListener);
		if (multiSelect) {
			mediaGrid.setOnItemClickListener(multiSelectListener);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			mediaGrid.setOnItemClickListener(singleSelectListener);
			sendButton.setVisibility(View.GONE);
		}
		adapter.setCheckVisible(multiSelect);
		mediaGrid.setAdapter(adapter);
		// Started last so that contentResolver, handler and adapter exist before the thread reads
		// them.
		loaderThread = new VideoLoaderThread(this);
		loaderThread.start();
	}

	/**
	 * Keeps only a weak reference to the activity so the running thread does not hold it.
	 */
	static class VideoLoaderThread extends Thread {
		private WeakReference<VideoActivity> activityRef; 
		public VideoLoaderThread(VideoActivity activity){
			activityRef = new WeakReference<VideoActivity>(activity);
		}
		
		@Override
		public void run() {
			Looper.prepare();
			// The query runs on this thread; only the adapter update is posted to the thread that
			// created handler in init().
			final ArrayList<VideoItem> videos = activityRef.get().queryVideos();
			activityRef.get().handler.post(new Runnable() {

				@Override
				public void run() { 
					activityRef.get().adapter.setVideoList(videos);
				}
			});
			Looper.myLooper().quit();
		}

	}
}
