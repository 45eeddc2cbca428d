/*
 * Browses a paged server file list and uploads new files to it. Pages come from FileService:
 * onRefresh replaces files with page 1 and sets the title to match the query, and onLoadMore
 * appends later pages. Both stamp each file with its DownloaderManager status before the adapter
 * is notified. The centered title opens a popup of fixed query filters and joined groups; each
 * item sets queryType (and, for groups, groupId and currentGroup) and then refreshes. The upload
 * button opens UploadTypeDialog, and the picked file comes back through onActivityResult, which
 * uploads each path and refreshes on success.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.UploadTypeDialog;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.common.view.pop.GroupListPopup;
import com.welbefen.kit.internal.common.view.pop.VioletPopupLayoutGravity;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;
import unnamed.MessageActionListener;
import unnamed.FileListAdapter;

public class OnlineFileActivity extends BaseActivity implements IXListViewListener,
		MessageActionListener {
	private TextView titleView;
	private GroupListPopup popupWindow;
	private XListView listView;
	private FileListAdapter adapter;
	private ProgressBar progressBar;
	private ImageView emptyView;
	private UploadTypeDialog uploadDialog;
	/**
	 * Default filter; onRefresh shows its description as the title unless it is FILE_GROUP.
	 */
	private FileQueryType queryType = FileQueryType.FILE_FOLLOW_BY_ME;
	private com.welbefen.kit.internal.core.service.FileService fileServiceRef = new com.welbefen.kit.internal.core.service.FileService();
	/**
	 * Shared with the adapter from onCreate, so it is changed in place, never reassigned.
	 */
	private ArrayList<DecorateFilePO> files = new ArrayList<DecorateFilePO>();
	/**
	 * 1-based; incremented before a load-more query and rolled back if that query fails.
	 */
	private int currentPage = 1;
	private int groupId = -1;
	private LinearLayout middleTitle;
	private ImageButton leftButton;
	private MXThemeTitleBarButton rightButton;
	/**
	 * Set together with FILE_GROUP, and onRefresh reads its name for the title in that mode.
	 */
	private GroupPO currentGroup;

	/**
	 * Common end of a successful load: pull-to-load is enabled only when files is non-empty, and
	 * otherwise the empty image is shown.
	 */
	private void onLoad() {
		progressBar.setVisibility(View.GONE);
		listView.stopRefresh();
		listView.stopLoadMore();

		String tip = KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d));
		listView.setRefreshTime(tip);

		if (files.size() > 0) {
			listView.setPullLoadEnable(true);
			emptyView.setVisibility(View.GONE);
		} else {
			listView.setPullLoadEnable(false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the popup's fixed and group sections. Groups missing from the cached map are skipped,
	 * so the group section can hold fewer items than the user's joined ids.
	 */
	public void buildPopMenu() {
		final ArrayList<PopCenterEntity> pops = KitCommonUtils.getFileQueryPopItems(this);
		final ArrayList<PopCenterEntity> groupPops = new ArrayList<PopCenterEntity>();
		List<String> groupIds = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getJoined_groups();
		HashMap<String, GroupPO> groups = CacheManager.getInstance().getGroupMap();
		Iterator<String> iterator = groupIds.iterator();
		while (iterator.hasNext()) {
			PopCenterEntity item = new PopCenterEntity();
            final GroupPO group = groups.get(iterator.next());
			if (group == null) {
				continue;
			}
			item.setName(group.getName());
			item.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					groupId = group.getId();
					queryType = FileQueryType.FILE_GROUP;
					currentGroup = group;
					popupWindow.dismiss();
					progressBar.setVisibility(View.VISIBLE);
					onRefresh();
				}
			});
			groupPops.add(item);
		}

		Iterator<PopCenterEntity> pitems = pops.iterator();
		while (pitems.hasNext()) {
			PopCenterEntity item = pitems.next();
            final String itemName = item.getName();
			// Matches a fixed item to a query type by its display text. An unmatched name keeps
			// the current queryType and only refreshes.
			item.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemName.equals(FileQueryType.FILE_FOLLOW_BY_ME.getDesc(OnlineFileActivity.this))) {
						queryType = FileQueryType.FILE_FOLLOW_BY_ME;
					} else if (itemName.equals(FileQueryType.FILE_UPLOAD_BY_ME
                                               .getDesc(OnlineFileActivity.this))) {
						queryType = FileQueryType.FILE_UPLOAD_BY_ME;
					}
					popupWindow.dismiss();
					progressBar.setVisibility(View.VISIBLE);
					onRefresh();
				}

			});
		}

		popupWindow.addFixItems(pops);
		popupWindow.addGroupItems(groupPops);
	}

	/**
	 * Turns a returned result into file paths and uploads them. For any other request code, path
	 * and paths both stay null, so nothing is uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String path = null;
		String[] paths = null;

		// request 2 returns the upload dialog's temporary file, requests 3 to 7 a content uri or,
		// from the in-app picker, the picked files' paths
		if (requestCode == 2) {
			// uploadDialog is only set by the upload button. Without it, or without an OK result,
			// there is no temporary file to upload.
			if (resultCode != RESULT_OK || uploadDialog == null) {
				return;
			}
			path = uploadDialog.tempFile.getAbsolutePath();
		} else {
			if (data == null) {
				return;
			}

			if (requestCode == 3
					|| requestCode == 4
					|| requestCode == 5
					|| requestCode == 6
					|| requestCode == 7) {
				Uri uri = data.getData();
				if (uri == null) {
					// From the in-app picker, a multi-select returns an array under
					// GalleryActivity.ALL_PATH_KEY and a single pick returns a "single_path"
					// string. When the array is present it takes precedence below, and the single
					// path is ignored.
					paths = data.getStringArrayExtra(GalleryActivity.ALL_PATH_KEY);
					path = data.getStringExtra("single_path");
				} else {
					Cursor cursor = null;
					try {
						cursor = getContentResolver().query(uri, null, null, null, null);
						if (cursor != null) {
							// Only the first row is read, and the path comes from the _data column.
							// A provider without it, or a null value there, leaves path null, so no upload starts.
							int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
							if (cursor.moveToFirst() && dataIndex >= 0 && cursor.getString(dataIndex) != null) {
								path = cursor.getString(dataIndex);
							}
						}
					} finally {
						// Closed in finally so the cursor is released even if reading it throws.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		}

		// Uploads each path resolved. Success reloads from page 1 so the new file shows up, and
		// failure only shows a toast.
		for (String each : paths != null ? paths : new String[] { path }) {
			if (each == null) {
				continue;
			}
			// Each path gets its own upload and callback, so with several paths every successful
			// upload triggers its own refresh from page 1.
			fileServiceRef.uploadFile(each, new ServiceCallback(this, true, getString(R.string.mx_warning_dialog_title),
					getString(R.string.mx_toast_uploading)) {

				@Override
				public void failure(MXError error) {
					KitCommonUtils.showToast(OnlineFileActivity.this,
                                (getString(R.string.mx_toast_upload_fail)),
                                0);
				}

				@Override
				public void success(Object result) {
					progressBar.setVisibility(View.VISIBLE);
					onRefresh();
				}

			});

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_online_file);

		middleTitle = (LinearLayout) findViewById(R.id.middle_title);

		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(R.string.mx_onlinefile);
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.mx_upload);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadDialog = new UploadTypeDialog(OnlineFileActivity.this, R.style.mx_common_dialog);
				uploadDialog.show();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.firstloading);
		emptyView = (ImageView) findViewById(R.id.nodata);
		listView = ((XListView) findViewById(R.id.xlist));
		listView.setPullLoadEnable(false);
		adapter = new FileListAdapter(this, files);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		titleView.setText(queryType.getDesc(this));
		// The first query starts before the popup is created; its callbacks do not touch
		// popupWindow.
		onRefresh();

		View v = LayoutInflater.from(this).inflate(R.layout.mx_pop_center, null);
		// The popup's width and height come from dimension resources.
		popupWindow = new GroupListPopup(v, KitCommonUtils.getDimenPixels(this, R.dimen.mx_center_pop_width),
				KitCommonUtils.getDimenPixels(this, R.dimen.mx_center_pop_height), true);
		popupWindow.setContext(this);

		middleTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					popupWindow.showAtAnchor(v, VioletPopupLayoutGravity.CENTER);
				}
			}
		});
		// Built once, after popupWindow exists, because the menu adds its items to it.
		buildPopMenu();
	}

	@Override
	public void onLoadMore() {
		// For example, after page 2 has loaded, a failed request for page 3 puts currentPage back
		// to 2.
		currentPage++;
		fileServiceRef.queryFiles(queryType, groupId, -1, -1, currentPage, new ServiceCallback(this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				currentPage--;
				listView.stopLoadMore();
			}

			@Override
			@SuppressWarnings("unchecked")
			public void success(Object result) {
				ArrayList content = (ArrayList) result;
				if (content != null && !content.isEmpty()) {
					// Each new file gets its current DownloaderManager status before it reaches
					// the adapter, as onRefresh does for page 1.
					for (FilePO file : (ArrayList<FilePO>) content) {
						file.setStatus(DownloaderManager.getInstance(mContext).getStatus(file));
					}
					int size = files.size();
					files.addAll(size, content);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					// An empty or null page means the end: the indicators stop and pull-to-load
					// turns off, while the files already listed stay.
					progressBar.setVisibility(View.GONE);
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		fileServiceRef.queryFiles(queryType, groupId, -1, -1, currentPage, new ServiceCallback(
				this) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
				listView.stopRefresh();
				progressBar.setVisibility(View.GONE);
				// On failure the existing list stays, and the empty image appears only if nothing
				// had been loaded.
				if (files.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			public void success(Object result) {
				super.success(result);
				ArrayList content = (ArrayList) result;
				for (FilePO file : (ArrayList<FilePO>) content) {
					file.setStatus(DownloaderManager.getInstance(mContext).getStatus(file));
				}
                // The title follows the query that just loaded, so it changes only once data
                // arrives; for a group it shows the picked group's name.
                if(queryType != FileQueryType.FILE_GROUP) {
                    titleView.setText(queryType.getDesc(OnlineFileActivity.this));
                } else {
                    titleView.setText(currentGroup.getName());
                }
				// Replacing in place keeps the adapter's list instance, so page 1 fully replaces
				// the previous contents.
				files.clear();
				files.addAll(content);
				adapter.notifyDataSetChanged();
				onLoad();
			}
		});
	}

	@Override
	public void onMessageAttachClick(WBNormalMessageAttachmentPO attachment, int group,
			int childPosition) {
	}

	@Override
	public void onScrollTo(MessagePO message) {
	}

	@Override
	public void messageDataChange(Object messageOrCommentId) {
	}

	@Override
	public void messageShare(MessagePO message) {
	}

	@Override
	public void messageRemoved(MessagePO message) {
	}

	@Override
	public void messageReplyRemoved(MessagePO message,
			MessagePO resultMessage) {
	}

	@Override
	public void messageMoreOption(MessagePO messageOrCommentId) {
	}
}
