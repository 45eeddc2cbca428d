/*
 * Receives share and view intents from other apps and passes their content to the circle-sharing
 * API. onCreate checks the network and copies the intent's action and MIME type into fields. On
 * Android 11 and later it first makes sure a persisted tree URI grant exists, and if none does it
 * asks for one through a dialog and the system folder picker. handleIntent then picks a share
 * method by action and MIME type. Each share method turns the payload into text, a URI, a path or
 * a list, stores it in the App2AppDataStore singleton and calls shareByType. shareByType reads the
 * payload back and shares it directly, routes it through password entry, or opens the login
 * screen.
 */
package com.welbefen.client.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.screenlock.BackgroundDetector;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.App2AppDataStore;
import com.welbefen.kit.internal.common.util.FileUtil;
import unnamed.AppUtils;
import unnamed.ShareUriTask;

public class LaunchShareCircleActivity extends RootActivity {

	/**
	 * Set once in onCreate before any dispatch; handleIntent, and onActivityResult through it,
	 * read these rather than calling getIntent again.
	 */
	private String action;
	private String mimeType;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Without a network nothing is attempted: the activity shows the toast and closes
			// before the intent is read, so the fields stay null.
			if (!AppUtils.isNetworkConnected(LaunchShareCircleActivity.this)) {
				AppUtils.showToastMessage(LaunchShareCircleActivity.this,
						getString(R.string.error_no_network),
						Toast.LENGTH_SHORT);
				finish();
				return;
			}
			intent = getIntent();
			action = intent.getAction();
			mimeType = intent.getType();
			// On Android 11 (API 30) and later, dispatch waits for the persisted URI grant. Older
			// versions dispatch at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (hasDataFolderPermission(this)) {
					handleIntent();
				} else {
					MXDialog.Builder builder = new MXDialog.Builder(this);
					builder.setTitle(
							getString(
									R.string.mx_launch_share_request_permission_title));
					View view =
							LayoutInflater.from(this).inflate(R.layout.share_request_sys_permission, null);
					TextView tvPermissionTips = view.findViewById(R.id.tv_launch_share_permission_tips);
					String tips = getString(R.string.mx_launch_share_request_permission);
					// 设置关键字样式
					SpannableString spannableString = new SpannableString(tips);
					ForegroundColorSpan foregroundColorSpan =
							new ForegroundColorSpan(getColor(R.color.launch_share_permission_tips));
					// The highlight covers characters 28 through 33 of the tips string. The string
					// needs at least 34 characters, or setSpan throws and the outer catch logs it
					// before the dialog is shown.
					spannableString.setSpan(foregroundColorSpan, 28, 34,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					tvPermissionTips.setText(spannableString);
					builder.setView(view);
					builder.setPositiveButton(getString(R.string.go_to_permission),
							(dialog, which) -> {
								try {
									// The picker opens on the document form of the same location
									// whose tree form hasDataFolderPermission looks for.
									Uri uri = Uri.parse(
											"content://com.android.externalstorage" + ".documents/document/primary%3AAndroid%2Fdata");
									Intent intent = new Intent(
											"android.intent.action.OPEN_DOCUMENT_TREE");
									intent.putExtra("android.provider.extra.INITIAL_URI", uri);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
													Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
													Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									// The result comes back through onActivityResult, which does
									// not check the request code.
									startActivityForResult(intent, 6666);
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							});
					builder.setNegativeButton(getString(R.string.cancel),
							(dialog, which) -> {
								// Cancelling closes the activity without sharing anything.
								finish();
								dialog.dismiss();
							});
					builder.create().show();
				}
			} else {
				handleIntent();
			}
		} catch (Exception e) {
			// Any setup exception is only logged; the activity is not finished here.
			MXLog.e("mx_app_warning", e);
			return;
		}

	}

	/**
	 * Needs an exact string match against one tree URI, so a grant on a parent or child tree does
	 * not count. An empty grant list returns false.
	 */
	public boolean hasDataFolderPermission(Context context) {
		ContentResolver contentResolver = context.getContentResolver();
		List<UriPermission> permissions = contentResolver.getPersistedUriPermissions();
		for (UriPermission permission : permissions) {
			if (permission.getUri().toString().equals(
					"content://com.android.externalstorage" + ".documents/tree/primary" + "%3AAndroid%2Fdata")) {
				return true;
			}
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK leaves the activity open with nothing shared.
		if (resultCode == Activity.RESULT_OK) {
			// Persisting the grant lets hasDataFolderPermission return true on later launches, so
			// the dialog is skipped next time.
			getContentResolver().takePersistableUriPermission(data.getData(),
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// handleIntent runs as soon as execute returns, without waiting for anything the task
			// produces.
			ShareUriTask.create(this, data.getData()).execute();
			handleIntent();
		}
	}

	/**
	 * ACTION_SEND goes to text, single image, link or, for any other type, stream handling.
	 * ACTION_SEND_MULTIPLE goes to images or mixed URIs. The two custom actions share only links.
	 * ACTION_VIEW shares only the eight listed document types. An intent that matches none of
	 * these returns without finishing the activity.
	 */
	private void handleIntent() {
		if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
			// Handle text being sent
			if (mimeType.startsWith("text/")) {
				shareText(intent);
				return;
			}
			// Handle single image being sent
			if (mimeType.startsWith("image/")) {
				shareSingleImage(intent);
				return;
			}
			if ("application/mx-share".equals(mimeType)) {
				shareLinkToCircle(intent);
				return;
			}


			// Any other MIME type under ACTION_SEND is treated as a single file stream.
			shareStreamUri(intent);
			return;
		}
		if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
			// Handle multiple images being sent
			if (mimeType.startsWith("image/")) {
				shareMultipleImages(intent);
				return;
			}
			shareMultipleUris(intent);
			return;
		}

		// With any other MIME type these actions fall through to the ACTION_VIEW check, which
		// cannot match, so nothing is shared.
		if ("com.welbefen.intent.action.SHARE".equals(action) || "com.welbefen.intent.action.share.CIRCLE".equals(
				action)) {
			if (mimeType != null) {

				if ("application/mx-share".equals(mimeType)) {
					shareLinkToCircle(intent);
					return;
				}
			}
		}
		//文档
		if (Intent.ACTION_VIEW.equals(action) && mimeType != null) {
			// The action decides the route, not the type alone: text/plain sent with ACTION_SEND
			// goes to shareText, but under ACTION_VIEW it is shared as a document file.
			if ("application/msword".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)
					|| "text/plain".equals(mimeType)
					|| "application/vnd.ms-powerpoint".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)
					|| "application/vnd.ms-excel".equals(mimeType)
					|| "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)
					|| "application/pdf".equals(mimeType)) {
				shareDocument(intent);
			}
		}
	}

	private void shareDocument(Intent intent) {
		Uri data = intent.getData();
		// Content URIs are turned into a file path through FileUtil; any other scheme uses the
		// URI's path as it is. An empty result shows the unsupported toast.
		String filePath = ContentResolver.SCHEME_CONTENT.equals(data.getScheme())
				? FileUtil.getPathFromUri(this, data) : data.getPath();
		if (!TextUtils.isEmpty(filePath)) {
			App2AppDataStore.getInstance().put(filePath);
			// The document is shared as type 10, the same kind used for single streamed files.
			shareByType(10);
		} else {
			AppUtils.showToastMessage(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport),
					Toast.LENGTH_SHORT);
		}
		finish();
	}

	private void shareLinkToCircle(Intent intent) {
		// A signed-in user gets a ShareLink built from the four string extras and shared at once.
		// Otherwise only the app-to-app flag goes to the login screen, not the link data.
		MXCurrentUser user = MXAPI.getInstance(LaunchShareCircleActivity.this).currentUser();
		if (user != null) {
			String title = intent.getStringExtra("com.welbefen.intent.action.data.share.TITLE");
			String url = intent.getStringExtra("com.welbefen.intent.action.data.share.URL");
			String desc = intent.getStringExtra("com.welbefen.intent.action.data.share.DESCRIPTION");
			String thumbnail = intent.getStringExtra("com.welbefen.intent.action.data.share.THUMBNAIL_URL");
			String appName = intent.getStringExtra("com.welbefen.intent.share.APP_NAME");

			// 已登录，直接分享
			intent.putExtra("com.welbefen.intent.share.APP_NAME", appName);
			ShareLink shareLink = new ShareLink();
			shareLink.setTitle(title);
			shareLink.setThumbnail(thumbnail);
			shareLink.setUrl(url);
			shareLink.setDesc(desc);
			MXAPI.getInstance(LaunchShareCircleActivity.this).shareToCircle(LaunchShareCircleActivity.this,
					shareLink, appName, true);
		} else {

			// 鉴权未通过，先显示登录页面
			Intent loginIntent = new Intent(LaunchShareCircleActivity.this, PasswordAuthActivity.class);
			loginIntent.putExtra("start_type_app2app", true);
			startActivity(loginIntent);
		}

		finish();
	}

	private void shareSingleImage(Intent intent) {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			// The Uri itself is stored, not a path, which is why type 5 in shareByType casts the
			// stored value to Uri.
			App2AppDataStore.getInstance().put(uri);
			shareByType(5);
		} else {
			AppUtils.showToastMessage(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport),
					Toast.LENGTH_SHORT);
		}
		finish();
	}

	private void shareMultipleUris(Intent intent) {
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		Uri imageUri = null;
		ArrayList<Uri> appList = new ArrayList<>();
		boolean isImageMultiple = true;
		for (Iterator<Uri> iterator = uris.iterator(); iterator.hasNext(); ) {
			Uri uri = iterator.next();
			String path = "";
			if (uri.toString().startsWith("content://")) {
				imageUri = Uri.parse(uri.toString());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// 如果是高版本的Android系统，使用新的Uri获取方式
					// 获取路径
					path = FileUtil.getPathFromUri(this, imageUri);
					// The compat resolver is tried only when the first lookup gives an empty path
					// or a file that does not exist.
					if (TextUtils.isEmpty(path) || !new File(path).exists()) {
						path = FileUtil.getPathFromUriCompat(this, imageUri);
					}
					if (path != null && new File(path).exists()) {
						if (!FileUtil.isImage(path)
								|| FileUtil.isWordFile(path, null)
								|| FileUtil.isPptFile(path, null)
								|| FileUtil.isExcelFile(path, null)
								|| FileUtil.isPdfFile(path, null)) {
							isImageMultiple = false;
						}
						appList.add(Uri.parse("file://" + path));
					}
				} else {
					// 如果是低版本的Android系统，使用旧的Uri获取方式
					Cursor cursor = managedQuery(imageUri, new String[] { MediaStore.Images.ImageColumns.MIME_TYPE },
							null, null, null);
					if (cursor.moveToFirst()) {
						String mimeType = cursor.getString(
								cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE)
						);
						if (mimeType.startsWith("image/")) {
							appList.add(uri);
						}
					}
				}
			} else if (uri.toString().startsWith("file://")) {
				try {
					path = URLDecoder.decode(uri.toString().replaceAll("file://", ""), "UTF-8");
					// Files inside this app's own data directory are never added, even when they
					// exist.
					if (new File(path).exists() && !isPrivateFile(new File(path))) {
						appList.add(uri);
						isImageMultiple = false;
					}
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
		}
		if (!appList.isEmpty()) {
			App2AppDataStore.getInstance().put(appList);
			if (isImageMultiple) {
				shareByType(6);
			} else {
				shareByType(13);
			}
		} else {
			AppUtils.showToastMessage(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport),
					Toast.LENGTH_SHORT);
		}
		finish();
	}


	private void shareMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Unlike shareMultipleUris, the list is stored as received, with no path resolution or
		// filtering.
		if (imageUris != null && !imageUris.isEmpty()) {
			App2AppDataStore.getInstance().put(imageUris);
			shareByType(6);
		} else {
			AppUtils.showToastMessage(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport),
					Toast.LENGTH_SHORT);
		}
		finish();

	}


	private void shareText(Intent intent) {
		String stringExtra = intent.getStringExtra(Intent.EXTRA_TEXT);
		// With no EXTRA_TEXT the intent is handled as a stream; shareStreamUri finishes the
		// activity on its own as well.
		if (stringExtra != null) {
			App2AppDataStore.getInstance().put(stringExtra);
			shareByType(4);
		} else {
			shareStreamUri(intent);
		}
		finish();
	}

	private void shareStreamUri(Intent intent) {
		Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		String path = "";

		if (uri != null) {
			try {
				if (uri.toString().startsWith("content://")) {
					// The content is copied into the kit's download root, named after the decoded
					// last segment of the URI. Example: .../docs%2Freport.pdf decodes to
					// docs/report.pdf, getName gives report.pdf, and the path is root +
					// "report.pdf". The root must end with a separator for this join to work. A
					// failed copy is only logged; the existence check after it decides the
					// outcome.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						String fileName = new File(
								Uri.decode(uri.toString().substring(uri.toString().lastIndexOf("/") + 1))).getName();
						path = Uri.decode(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot()) + fileName;
						InputStream inputStream = null;
						try {
							inputStream = getContentResolver().openInputStream(uri);
							FileUtil.copyStreamToFile(new File(path), inputStream);
						} catch (Exception ex) {
							MXLog.e("mx_app_warning", ex);
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
						}
						if (new File(path).exists()) {
							App2AppDataStore.getInstance().put(path);
							shareByType(10);
						} else {
							AppUtils.showToastMessage(LaunchShareCircleActivity.this,
									getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
						}
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// 如果是高版本的Android系统，使用新的Uri获取方式
						// 获取路径
						path = FileUtil.getPathFromUri(this, uri);
						// Falls back to the compat resolver only when the first result is null or
						// the file is missing.
						if (path == null || !new File(path).exists()) {
							path = FileUtil.getPathFromUriCompat(this, uri);
						}

						if (path != null && new File(path).exists()) {
							App2AppDataStore.getInstance().put(path);
							shareByType(10);
						} else {
							AppUtils.showToastMessage(LaunchShareCircleActivity.this,
									getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
						}
					} else {
						// 如果是低版本的Android系统，使用旧的Uri获取方式
						Cursor cursor = managedQuery(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null,
								null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
								path = cursor.getString(columnIndex);
								if (new File(path).exists()) {
									App2AppDataStore.getInstance().put(path);
									shareByType(10);
								} else {
									AppUtils.showToastMessage(LaunchShareCircleActivity.this,
											getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
								}
							} else {
								AppUtils.showToastMessage(LaunchShareCircleActivity.this,
										getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
							}
						} else {
							AppUtils.showToastMessage(LaunchShareCircleActivity.this,
									getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
						}
					}
				} else if (uri.toString().startsWith("file://")) {
					path = URLDecoder.decode(uri.toString().replaceAll("file://", ""), "UTF-8");
					if (new File(path).exists() && !isPrivateFile(new File(path))) {
						App2AppDataStore.getInstance().put(path);
						shareByType(10);
					} else {
						AppUtils.showToastMessage(LaunchShareCircleActivity.this,
								getString(R.string.share_message_unsupport), Toast.LENGTH_SHORT);
					}
				}
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
		} else {
			AppUtils.showToastMessage(LaunchShareCircleActivity.this, getString(R.string.share_message_unsupport),
					Toast.LENGTH_SHORT);
		}
		finish();
	}


	/**
	 * Canonical paths resolve symlinks and "..", so a path that only reaches the data directory
	 * through them is still caught. The added separator stops a sibling from matching: with
	 * dataDir /data/user/0/app, /data/user/0/app2/f fails the prefix test.
	 */
	private boolean isPrivateFile(File file) throws IOException {
		String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
		return file.getCanonicalPath().startsWith(dataDir + File.separator);
	}

	// 分享类型：4 文本，5 单张图片，6 多张图片，10 单个文件，13 多个文件
	private void shareByType(int shareType) {
		// Callers must store the payload in App2AppDataStore before calling this, because every
		// direct-share branch reads it back from there.
		MXCurrentUser user = MXAPI.getInstance(LaunchShareCircleActivity.this).currentUser();

		if (user != null) {
			if (MXKit.getInstance().needShowPwdEntry(LaunchShareCircleActivity.this, user.getLoginName())) {
				if (BackgroundDetector.getInstance().isOverTimes() || !BackgroundDetector.getInstance().isInitDetector()) {
					// Only shareType is passed on; the payload stays in App2AppDataStore.
					MXKit.getInstance().showPasswordEntry(LaunchShareCircleActivity.this, user.getLoginName(), -1,
							shareType);
				} else {
					// Each cast must match what the caller stored: String for 4 and 10, Uri for 5,
					// a List for 6 and 13. A mismatch throws ClassCastException. Any other type
					// value does nothing.
					switch (shareType) {
						case 4: {
							MXAPI.getInstance(LaunchShareCircleActivity.this)
									.shareTextToCircle(LaunchShareCircleActivity.this,
											(String) App2AppDataStore.getInstance().get());
							break;
						}
						case 5: {
							MXAPI.getInstance(LaunchShareCircleActivity.this)
									.shareImageToCircle(LaunchShareCircleActivity.this,
											(Uri) App2AppDataStore.getInstance().get());
							break;
						}
						case 6: {
							MXAPI.getInstance(LaunchShareCircleActivity.this)
									.shareImagesToCircle(LaunchShareCircleActivity.this,
											(List) App2AppDataStore.getInstance().get());
							break;
						}
						case 10:
							MXAPI.getInstance(LaunchShareCircleActivity.this)
									.shareFileToCircle(LaunchShareCircleActivity.this,
											(String) App2AppDataStore.getInstance().get());
							break;
						case 13:
							MXAPI.getInstance(LaunchShareCircleActivity.this)
									.shareFilesToCircle(LaunchShareCircleActivity.this,
											(List) App2AppDataStore.getInstance().get());
							break;
					}
				}
			} else {
				// The same dispatch, used when no password entry is needed.
				switch (shareType) {
					case 4: {
						MXAPI.getInstance(LaunchShareCircleActivity.this)
								.shareTextToCircle(LaunchShareCircleActivity.this,
										(String) App2AppDataStore.getInstance().get());
						break;
					}
					case 5: {
						MXAPI.getInstance(LaunchShareCircleActivity.this)
								.shareImageToCircle(LaunchShareCircleActivity.this,
										(Uri) App2AppDataStore.getInstance().get());
						break;
					}
					case 6: {
						MXAPI.getInstance(LaunchShareCircleActivity.this)
								.shareImagesToCircle(LaunchShareCircleActivity.this,
										(List) App2AppDataStore.getInstance().get());
						break;
					}
					case 10:
						MXAPI.getInstance(LaunchShareCircleActivity.this)
								.shareFileToCircle(LaunchShareCircleActivity.this,
										(String) App2AppDataStore.getInstance().get());
						break;
					case 13:
						MXAPI.getInstance(LaunchShareCircleActivity.this)
								.shareFilesToCircle(LaunchShareCircleActivity.this,
										(List) App2AppDataStore.getInstance().get());
						break;
				}
			}
		} else {
			// 鉴权未通过，先显示登录页面
			Intent loginIntent = new Intent(LaunchShareCircleActivity.this, PasswordAuthActivity.class);
			loginIntent.putExtra("start_type_app2app", true);
			// The type goes to the login screen; the payload stays in App2AppDataStore.
			loginIntent.putExtra("app2app_data_type", shareType);
			startActivity(loginIntent);
		}

	}
}
