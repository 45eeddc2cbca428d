/*
 * Lists the device's images grouped by folder in a grid, with one extra group covering every
 * image. onCreate reads the selection limits and flags from the launching intent, then init wires
 * the grid to the shared groups list and starts GroupLoaderThread. That thread queries MediaStore,
 * builds and sorts the groups, and posts the result to the handler made in init, which refills
 * groups and refreshes the adapter. Tapping a group opens GalleryActivity with that group's id and
 * the forwarded extras, and onActivityResult passes an OK result back to this activity's caller
 * before finishing.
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

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GalleryFolderAdapter;

public class GalleryGroupActivity extends BaseActivity {

	private GridView gridView;
	private Handler handler = null;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place, only inside the runnable
	 * posted to the handler, so the adapter keeps its reference.
	 */
	private List<GalleryGroupItem> groups = new ArrayList<GalleryGroupItem>();
	/**
	 * Keyed by bucket id and holding the item built from the first row seen for that bucket, while
	 * groupCounts holds that bucket's running count of non-empty files.
	 */
	private Map<String, GalleryGroupItem> groupMap = new HashMap<String, GalleryGroupItem>();
	private Map<String, Integer> groupCounts = new HashMap<String, Integer>();
	private GalleryFolderAdapter adapter;
	private ContentResolver contentResolver = null;
	private GroupLoaderThread loaderThread;
	public final static int REQUEST_CODE_GALLERY = 21;
	public final static String MULTI_SELECT_KEY = "is_multi_select";
	public final static String NO_IMAGE_EDIT_KEY = "MX_NO_IMAGEEDIT";
	public final static String COMPANY_MODE_KEY = "INTENT_KEY_COMPANY_MODE";
	private boolean noImageEdit = false;
	private boolean companyMode = false;
	/**
	 * These three are read from the intent with defaults 0, true and 9, and are only forwarded
	 * unchanged to GalleryActivity.
	 */
	private int currentAttachmentsSize;
	private boolean isMaxSizeEnabled;
	private int imageMaxSize;

	private void checkGroupsEmpty() {
		if (groups.isEmpty()) {

		}
	}

	/**
	 * Runs on the loader thread and returns the combined group first, then the folder groups, all
	 * sorted by newest image.
	 */
	private List<GalleryGroupItem> loadGalleryGroups() {
		// initialize
		Cursor cursor = null;
		String[] projections = new String[] {
		/* 添加时间 */
		MediaStore.Images.Media.DATE_ADDED,
		/* 图片组ID */
		MediaStore.Images.Media.BUCKET_ID,
		/* 图片组列表名称 */
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		/* 图片文件路径 */
		MediaStore.Images.Media.DATA };
		
		GalleryGroupItem group = new GalleryGroupItem();
		// select
		try {
			// Newest-first ordering means the first row met for any bucket is its newest image,
			// which is why that row alone sets the bucket's date and thumbnail.
			cursor = contentResolver.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
					"", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			
			group.setGroupID(getResources().getString(R.string.mx_gallery_title));
			group.setName(getResources().getString(R.string.mx_gallery_title));
			// The combined count is the raw row count and includes zero-length files, which the
			// per-bucket counts skip, so 5 rows with one empty file give 5 here but 4 across the
			// buckets.
			int groupPictureCount = cursor != null ? cursor.getCount() : 0;
			group.setGroupPictureCount(groupPictureCount);
			
			if (cursor != null && cursor.getCount() > 0) {
				// Reads the first row for the combined group's date and thumbnail, then steps back
				// so the while loop below also processes that row.
				if (cursor.moveToNext()) {
					group.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
					group.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
					cursor.moveToPrevious();
				}
				while (cursor.moveToNext()) {
					String bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					File f = new File(path);
					// File.length also returns 0 for a path that does not exist, so such rows are
					// skipped along with empty files.
					if(f.length() == 0){
						continue;
					}
					// A repeat bucket only bumps its count, so a bucket's name, date and thumbnail
					// always come from its newest non-empty image.
					if (groupMap.containsKey(bucket_id)) {
						int count = groupCounts.get(bucket_id);
						groupCounts.put(bucket_id, count + 1);
					} else {
						GalleryGroupItem g = new GalleryGroupItem();
						g.setGroupID(bucket_id);
						g.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
						g.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
						g.setGroupThumbnailPath(path);
						groupMap.put(bucket_id, g);
						groupCounts.put(bucket_id, 1);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<GalleryGroupItem> retGalleryGroups = new ArrayList<GalleryGroupItem>();
		retGalleryGroups.add(group);
		for (Map.Entry<String, GalleryGroupItem> entry : groupMap.entrySet()) {
			GalleryGroupItem g = entry.getValue();
			// 相册名称为 drawable-hdpi、drawable-xdpi 等多density的相册过滤不显示
			if(g.getName() != null && !"".equals(g.getName()) && !g.getName().startsWith("drawable-")){
				// Counts are attached only to the groups that pass the name filter.
				g.setGroupPictureCount(groupCounts.get(g.getGroupID()));
				retGalleryGroups.add(g);
			}
		}
		
		// Sorts descending by date, so lhs 150 and rhs 200 give 50 and put the 200 group first;
		// the combined group holds the overall newest date and was added first, and because the
		// sort is stable it stays ahead of any bucket with the same date.
		Collections.sort(retGalleryGroups, new Comparator<GalleryGroupItem>() {
			@Override
			public int compare(GalleryGroupItem lhs, GalleryGroupItem rhs) {

				int diff = rhs.getLatestDateAdded()
						- lhs.getLatestDateAdded();
				return diff;
			}
		});

		return retGalleryGroups;
	}

	private void init() {
		contentResolver = getContentResolver();
		this.gridView = (GridView) findViewById(R.id.media_gv);
		this.adapter = new GalleryFolderAdapter(this, groups);
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes groups directly because that list backs the adapter.
				GalleryGroupItem group = groups.get(position);
				Intent i = new Intent(GalleryGroupActivity.this,
						GalleryActivity.class);
				i.putExtra("SELECTED_GALLERY_ID",
						group.getGroupID());
				// Multi-select defaults to true when the caller did not set it.
				i.putExtra(MULTI_SELECT_KEY, getIntent().getBooleanExtra(MULTI_SELECT_KEY, true));
				i.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", currentAttachmentsSize);
				i.putExtra("IS_MAX_SIZE_ENABLE", isMaxSizeEnabled);
				i.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", imageMaxSize);
				i.putExtra(NO_IMAGE_EDIT_KEY, noImageEdit);
				i.putExtra(COMPANY_MODE_KEY, companyMode);
				// Request code 3 is the one onActivityResult matches for results from this launch.
				startActivityForResult(i, 3);
			}
		});
		this.handler = new Handler();
		this.loaderThread = new GroupLoaderThread(this);
		this.loaderThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 99 keeps this screen open, a cancel closes it, and an OK for request 3 or
		// REQUEST_CODE_GALLERY hands the data on to this activity's caller.
		if(resultCode == 99){
			// stay on this screen
		}else if (resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode == RESULT_OK && requestCode == 3) {
			setResult(RESULT_OK, data);
			finish();
		}
		else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GALLERY) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mx_sd_card_media_folder);
		currentAttachmentsSize = getIntent().getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
		isMaxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
		imageMaxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE",9);
		noImageEdit = getIntent().getBooleanExtra(NO_IMAGE_EDIT_KEY, false);
		companyMode = getIntent().getBooleanExtra(COMPANY_MODE_KEY, false);
		// init needs the content view for findViewById and also starts the loader, so it runs
		// last.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.adapter != null){
			this.adapter.recycleBitmaps();
		}
		if(this.handler != null){
			// Clearing the handler makes a loader thread that reaches its handler check after
			// destruction return without posting.
			this.handler = null;
		}
	}

	static class GroupLoaderThread extends Thread {
		/**
		 * A weak reference keeps the running thread from holding the activity alive.
		 */
		private WeakReference<GalleryGroupActivity> activityRef;

		public GroupLoaderThread(GalleryGroupActivity activity) {
			this.activityRef = new WeakReference<GalleryGroupActivity>(activity);
		}

		@Override
		public void run() {
			// Loading runs on this thread. Only the list update is posted to the handler created
			// in init, so it runs on that handler's thread.
			Looper.prepare();
			GalleryGroupActivity activity = activityRef.get();
			final List<GalleryGroupItem> loaded = activity.loadGalleryGroups();
			// The handler was created on the main thread in init, so the posted runnable touches
			// groups and the adapter there.
			Handler handler = activity.handler;
			if (handler == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					activityRef.get().groups.clear();
					activityRef.get().groups.addAll(loaded);
					activityRef.get().adapter.notifyDataSetChanged();
					activityRef.get().checkGroupsEmpty();
				}
			});
			Looper.myLooper().quit();
			Looper.loop();
		}
	}
}
