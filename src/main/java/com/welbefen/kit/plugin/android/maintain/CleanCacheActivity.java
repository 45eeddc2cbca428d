/*
 * Shows how much space the download and cache folders take and clears them on request. onCreate
 * resolves and creates the root folders and wires the views; 500 ms later it starts
 * CalculateFileSizeTask, which fills the shared counters mDownLoadFileSize and mCacheFileSize in
 * the background. validateView writes those counters to the screen, enables the buttons and closes
 * the shared progress dialog. "Clean all" chains DeleteDownLoadFileTask into DeleteCacheFileTask,
 * each behind a storage-permission request; "other cache" runs only the cache step, and the
 * browser entry only removes WebView cookies.
 */
package com.welbefen.kit.plugin.android.maintain;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.CleaningProgressDialog;
import com.welbefen.kit.internal.common.view.dialog.CleanCacheBottomDialog;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.List;

public class CleanCacheActivity extends RootActivity implements android.view.View.OnClickListener {

	private Button btnCleanAllCache;
	private TextView tvAllFileSize;
	private TextView tvDownloadFileSize;
	private TextView tvCacheFileSize;
	private TextView tvDownloadFile;
	private TextView tvOtherCacheFile;
	/**
	 * Bytes of the files recorded in the file database; set to 0 before each count and after the
	 * download folders are deleted.
	 */
	private long mDownLoadFileSize = 0;
	/**
	 * Bytes under the cache root plus the WebView cache size; set to 0 before each count and after
	 * the cache step.
	 */
	private long mCacheFileSize = 0;

	private File downloadRootFile;
	private File cacheRootFile;
	/**
	 * Mail attachment download folder, deleted together with downloadRootFile.
	 */
	private File mailDownloadRootFile;
	/**
	 * Voice cache folder; its path is passed to DeleteCacheFileTask as the second argument, after
	 * the cache root.
	 */
	private File audioCacheFile;
	/**
	 * One progress dialog shared by all three clean actions; it is created on the first confirm
	 * and closed by validateView.
	 */
	private CleaningProgressDialog progressDialog;
	private View llDownloadCache;
	private View llOtherCache;
	/**
	 * Request code for the download file screen, checked in onActivityResult.
	 */
	private final int REQUEST_CLEAN_DOWNLOAD_CACHE = 301;
	private PermissionRequest permissionRequest;

	private String fileSizeForShow(long size) {
		return FileUtil.formatFileSize(size);
	}

	private synchronized double getCacheFileSize() {
		long fileSIze = FileUtil.getFolderSize(cacheRootFile);
		double webViewSize = FileUtil.getWebViewCacheSize(CleanCacheActivity.this);
		return (fileSIze + webViewSize);
	}

	/**
	 * Sums the lengths of the files listed in the file database instead of walking
	 * downloadRootFile. File.length() gives 0 for a path that no longer exists, so stale records
	 * add nothing. The screen refresh is posted only when the list has entries.
	 */
	private void getDownLoadFileFloderSize() {
		List<FilePO> list = FileDbService.getInstance(this).getAllFiles();
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				FilePO file = list.get(i);
				if (file != null) {
					File downloadFile = new File(file.getLocal_file_path());
					mDownLoadFileSize += downloadFile.length();
				}
			}
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					validateView();
				}
			});
		}
	}

	private synchronized double getDownLoadFileSize() {
		long fileSIze = FileUtil.getFolderSize(downloadRootFile);
		long mailSize = FileUtil.getFolderSize(mailDownloadRootFile);
		return (fileSIze + mailSize);
	}

	private void handleTitleLayout() {
		TextView tvTitle = (TextView) findViewById(R.id.title_name);
		tvTitle.setText(R.string.mx_setting_clean_cache);
		ImageButton ibtBack = (ImageButton) findViewById(R.id.title_left_button);
		ibtBack.setOnClickListener(this);
	}

	/**
	 * Each root is created when missing, so the later size scans and deletes start from an
	 * existing folder.
	 */
	private void initRootFile() {
		downloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
		if (!downloadRootFile.exists()) {
			downloadRootFile.mkdirs();
		}
		cacheRootFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot());
		if (!cacheRootFile.exists()) {
			cacheRootFile.mkdirs();
		}

		mailDownloadRootFile = new File(MXKit.getInstance().getKitConfiguration().getMailDownloadRoot());
		if (!mailDownloadRootFile.exists()) {
			mailDownloadRootFile.mkdirs();
		}

		audioCacheFile = new File(ConversationImageUtil.getVoiceCacheDir());

		if (!audioCacheFile.exists())
			audioCacheFile.mkdirs();
	}

	private void initView() {
		tvAllFileSize = (TextView) findViewById(R.id.allfile_size);
		tvDownloadFileSize = (TextView) findViewById(R.id.downloadfile_size);
		tvCacheFileSize = (TextView) findViewById(R.id.cachefile_size);
		tvDownloadFile = (TextView) findViewById(R.id.tv_download_file);
		tvOtherCacheFile = (TextView) findViewById(R.id.tv_othercache_file);
		btnCleanAllCache = (Button) findViewById(R.id.btn_clean_all_cache);
		llDownloadCache = findViewById(R.id.ll_download_cache);
		llOtherCache = findViewById(R.id.ll_other_cache);
		llOtherCache.setEnabled(false);
		btnCleanAllCache.setOnClickListener(this);
		llDownloadCache.setOnClickListener(this);
		llOtherCache.setOnClickListener(this);
		findViewById(R.id.llBrowserCache).setOnClickListener(this);

		// The same PermissionRequest serves both delete steps.
		permissionRequest = new PermissionRequest(this);
	}

	private void prepareFileData() {
		CalculateFileSizeTask calculateFileSizeTask = new CalculateFileSizeTask();
		calculateFileSizeTask.execute();
	}

	/**
	 * Cookie removal is posted to the main looper, and the view refresh follows 800 ms later. That
	 * refresh is what closes the progress dialog shown on confirm.
	 */
	private void startBrowserCacheClean() {
		CookieSyncManager.createInstance(this);
		if (getMainLooper() != null) {
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MXKit.getInstance().removeWebViewAllCookies(CleanCacheActivity.this);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							validateView();
						}
					}, 800);
				}
			});
		} else {
			Looper.prepare();
			MXKit.getInstance().removeWebViewAllCookies(this);
			Looper.loop();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					validateView();
				}
			}, 800);
		}
	}

	/**
	 * Deleting the cache folder waits for write-storage permission. If it is refused, with or
	 * without a rationale, the progress dialog is closed. The rationale case also shows a message
	 * built from the denied permissions.
	 */
	private void startCacheFileDelete() {
		permissionRequest.requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		}, new PermissionListener() {
			@Override
			public void onGranted() {
				DeleteCacheFileTask deleteDownLoadFileTask = new DeleteCacheFileTask();
				deleteDownLoadFileTask.execute(cacheRootFile.getAbsolutePath(), audioCacheFile.getAbsolutePath());
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermissions) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				PermissionRequest.showDialog(CleanCacheActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The same permission gate protects the download and mail folders. When it is granted, the
	 * task's completion goes on to startCacheFileDelete, which asks again before the cache step.
	 */
	private void startDownloadFileDelete() {
		permissionRequest.requestPermissions(new String[]{
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		}, new PermissionListener() {
			@Override
			public void onGranted() {
				DeleteDownLoadFileTask deleteDownLoadFileTask = new DeleteDownLoadFileTask();
				deleteDownLoadFileTask.execute(downloadRootFile.getAbsolutePath(), mailDownloadRootFile.getAbsolutePath());
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermissions) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				PermissionRequest.showDialog(CleanCacheActivity.this, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void updateButtonStatus() {
		String usedsize = FileUtil.formatFileSize(mDownLoadFileSize);
		String cacheFileStr = FileUtil.formatFileSize(mCacheFileSize);
	}

	/**
	 * Writes the three sizes: for example, 3,000,000 download bytes and 1,000,000 cache bytes give
	 * a total of 4,000,000, each formatted by FileUtil.
	 */
	private void validateView() {
		tvAllFileSize.setText(fileSizeForShow(mDownLoadFileSize + mCacheFileSize));
		tvDownloadFileSize.setText(fileSizeForShow(mDownLoadFileSize));
		tvCacheFileSize.setText(fileSizeForShow(mCacheFileSize));
		llOtherCache.setEnabled(true);// 只有缓存加载完成后 才能点击其它缓存
		// The button state is decided from the formatted total text. When that text begins with
		// the empty-result string, the clean-all button is disabled and relabelled.
		if (tvAllFileSize.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))) {
			btnCleanAllCache.setEnabled(false);
			btnCleanAllCache.setText(getString(R.string.mx_cache_no_cache));
		} else {
			btnCleanAllCache.setEnabled(true);
			btnCleanAllCache.setText(getString(R.string.mx_one_key_to_clean_all_cache));
		}
		// While a clean is in progress, the dialog is switched to its finished state. It is
		// dismissed 800 ms later and reset, so the next clean can reuse it.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.updateState(false, "", "");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					progressDialog.updateState(true, "", "");
				}
			}, 800);
		}
	}

	/**
	 * Walks the folder recursively, adding each plain file's length both to the returned size and
	 * to mCacheFileSize. Folders add only through the recursive call, so each file is counted
	 * once. A refresh is posted after every entry, so the shown totals change while the scan runs.
	 * When listFiles returns null or an empty array, the result is 0.
	 */
	public double getCacheFileFloderSize(File file) {
		File fl[] = file.listFiles();
		double size = 0;
		if (fl != null && fl.length > 0) {
			for (int i = 0; i < fl.length; i++) {
				if (fl[i].isDirectory()) {
					size = size + getCacheFileFloderSize(fl[i]);
				} else {
					size = size + fl[i].length();
					mCacheFileSize += fl[i].length();
				}
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						validateView();
					}
				});
			}
		}
		return size;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A recount, delayed by 500 ms, happens only on RESULT_OK from the download file screen
		// with isCacheChange set to true.
		switch (resultCode) {
			case RESULT_OK:
				if (requestCode == REQUEST_CLEAN_DOWNLOAD_CACHE && null != data) {
					if (data.getBooleanExtra("isCacheChange", false)) {
						new Handler(getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								prepareFileData();
							}
						}, 500);
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_button) {
			finish();
		} else if (id == R.id.ll_download_cache) {
			// 启动文件缓存界面
			startActivityForResult(new Intent(this, DownloadFileCacheActivity.class),
					REQUEST_CLEAN_DOWNLOAD_CACHE);
		} else if (id == R.id.btn_clean_all_cache) {
			// Confirming starts the full chain: the download and mail folders first, then the
			// cache folder.
			final CleanCacheBottomDialog cleanBottomDialog = new CleanCacheBottomDialog(this, true, true);
			cleanBottomDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
				@Override
				public void onConfirmClick() {
					if (null != cleanBottomDialog && cleanBottomDialog.isShowing()) {
						cleanBottomDialog.dismiss();
					}
					if (null == progressDialog) {
						progressDialog = new CleaningProgressDialog(CleanCacheActivity.this, R.style.MXCustomDialog);
						progressDialog.setDismissOptions(false, false);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}

					startDownloadFileDelete();

				}

				@Override
				public void onCancelClick() {
					cleanBottomDialog.dismiss();
				}

				@Override
				public void setName(TextView OkButton) {
					OkButton.setText(CleanCacheActivity.this.getString(R.string.mx_all_cache));
				}
			});
			if (!cleanBottomDialog.isShowing()) {
				cleanBottomDialog.show();
			}
		} else if (id == R.id.ll_other_cache) {
			// The check reads the formatted cache size text; when it starts with the empty-result
			// string, a toast is shown instead of the dialog.
			if (tvCacheFileSize.getText().toString().startsWith(getString(R.string.mx_clean_cache_empty_result))) {
				KitCommonUtils.showToast(this, this.getString(R.string.mx_no_need_for_clean_cache),
						Toast.LENGTH_SHORT);
				return;
			}
			final CleanCacheBottomDialog cleanCacheBottomDialog = new CleanCacheBottomDialog(this, true, true);
			cleanCacheBottomDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
				@Override
				public void onConfirmClick() {
					if (null != cleanCacheBottomDialog && cleanCacheBottomDialog.isShowing()) {
						cleanCacheBottomDialog.dismiss();
					}
					if (null == progressDialog) {
						progressDialog = new CleaningProgressDialog(CleanCacheActivity.this, R.style.MXCustomDialog);
						progressDialog.setDismissOptions(false, false);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}

					// Only the cache step runs here; the download counter keeps its value.
					startCacheFileDelete();

				}

				@Override
				public void onCancelClick() {
					cleanCacheBottomDialog.dismiss();
				}

				@Override
				public void setName(TextView OkButton) {
					OkButton.setText(CleanCacheActivity.this.getString(R.string.mx_othercachefile_clean_cache));
				}
			});
			if (!cleanCacheBottomDialog.isShowing()) {
				cleanCacheBottomDialog.show();
			}
		} else if (id == R.id.llBrowserCache) {// 清除浏览器缓存
			final CleanCacheBottomDialog clearBrowserCacheDialog = new CleanCacheBottomDialog(this, true, true);
			clearBrowserCacheDialog.setOnClickListener(new CleanCacheBottomDialog.OnClickListener() {
				@Override
				public void onConfirmClick() {
					if (null != clearBrowserCacheDialog && clearBrowserCacheDialog.isShowing()) {
						clearBrowserCacheDialog.dismiss();
					}
					if(null == progressDialog) {
						progressDialog = new CleaningProgressDialog(CleanCacheActivity.this, R.style.MXCustomDialog);
						progressDialog.setDismissOptions(false, false);
					}
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}

					startBrowserCacheClean();
				}

				@Override
				public void onCancelClick() {
					clearBrowserCacheDialog.dismiss();
				}

				@Override
				public void setName(TextView OkButton) {
					OkButton.setText(CleanCacheActivity.this.getString(R.string.mx_browser_clean_cache));
				}
			});
			if (!clearBrowserCacheDialog.isShowing()) {
				clearBrowserCacheDialog.show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_clean_cache_layout);
		handleTitleLayout();
		initRootFile();
		initView();
		// The first count is delayed by 500 ms after the layout is set.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				prepareFileData();
			}
		}, 500);
	}

	/**
	 * 用于获取缓存和下载文件夹的大小，并显示在界面上
	 */
	class CalculateFileSizeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * The counters are zeroed before the scan, so a recount after a clean or after
		 * onActivityResult does not add to old values. The download size comes from the file
		 * database; the cache size comes from walking cacheRootFile plus the WebView cache size.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			mDownLoadFileSize = 0;
			mCacheFileSize = 0;
			getDownLoadFileFloderSize();
			getCacheFileFloderSize(cacheRootFile);
			mCacheFileSize += FileUtil.getWebViewCacheSize(CleanCacheActivity.this);

			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					validateView();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			validateView();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			validateView();
		}
	}

	/**
	 * 用于删除下载文件夹和电邮附件下载文件夹
	 */
	class DeleteDownLoadFileTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Waits 2 seconds before deleting; an interrupt during the wait is logged and skips both
		 * deletes. params[0] is the download root and params[1] is the mail download root.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				Thread.sleep(2000);
				FileUtil.deleteFolder(new File(params[0]));
				FileUtil.deleteFolder(new File(params[1]));
			} catch (InterruptedException e) {
				MXLog.e("mx_app_warning", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The download counter is zeroed without a rescan. The chain then continues to the
			// cache step, which makes its own permission request.
			mDownLoadFileSize = 0;
			startCacheFileDelete();
		}
	}

	/**
	 * 用于删除缓存文件夹
	 */
	class DeleteCacheFileTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * params[0] is the cache root. After the 2-second wait, this step deletes that folder and
		 * clears the WebView cache and the image cache. An interrupt skips all three.
		 */
		@Override
		protected Void doInBackground(String... params) {
			try {
				Thread.sleep(2000);
				FileUtil.deleteFolder(new File(params[0]));
				FileUtil.clearWebViewCache(CleanCacheActivity.this);
				ImageCacheUtils.clearAll(CleanCacheActivity.this);
			} catch (InterruptedException e) {
				MXLog.e("mx_app_warning", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Zeroing the cache counter and refreshing closes the progress dialog. The new total
			// text then decides whether the clean-all button is disabled.
			mCacheFileSize = 0;
			validateView();
		}
	}
}
