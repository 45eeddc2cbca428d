package com.welbefen.kit.plugin.web.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;

/**
 * Cordova plugin that turns activity results, selected by request code, into onImageSelectListener
 * calls and maps custom or injected URLs to local files or assets in remapUri.
 * onImageSelectListener must be set before any result arrives.
 */
public class MXCommon extends CordovaPlugin {
	
	private CallbackContext mCallbackHolder;
	
	private OnImageSelectListener onImageSelectListener;

	File targetFile = null;
	
	private String currentUrl;

	HashMap<String, String> mediaMap = new HashMap<String, String>();

	HashMap<String,LocalResource> localResMap = new HashMap<String, LocalResource>();
	
	private Boolean chooseFile = false;

	private boolean getPrivateResource = false;

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		// Any exception while handling a result is logged and reported once through onFail.
		try {
			switch (requestCode) {
				case 3:
					if (data == null) {
						return;
					}
					String[] paths = data.getStringArrayExtra("all_path");
					onImageSelectListener.onImageSelect(paths);
					break;

				case 7:
					// targetFile comes from ready(), which must run before the capture starts.
					// Otherwise this result is dropped.
					if (targetFile == null) {
						return;
					}
					MXLog.log("web_error",
							"[MXCommon] [onActivityResult] targetFile path {} ", targetFile.getAbsolutePath());
					String imagePath = targetFile.getAbsolutePath();
					// The stamp is drawn on the original, using the original's EXIF rotation,
					// before compression, so the compressed copy carries it. A stamping failure is
					// only logged and the unstamped image is still sent.
					if (chooseFile) {
						try {
							Bitmap watermarkpic = BitmapFactory
									.decodeFile(targetFile.getAbsolutePath());
							int rotation = ImageUtil.readExifRotation(targetFile
									.getAbsolutePath());
							makeRummberStamps(watermarkpic, rotation, imagePath);
						} catch (Exception e) {
							MXLog.log("web_error",
									"[MXCommon] [onActivityResult] make rummberstamp error {} ", e);
						}
					}
					String smallFilePath = KitCommonUtils.compressImageDefault(imagePath);
					MXLog.log("web_error",
							"[MXCommon] [onActivityResult] prepare small file path {} ", smallFilePath);
					if (smallFilePath == null) {
						return;
					}
					// Rotation is read from the compressed file and baked into the pixels, then
					// saved over that same file, so receivers get an upright image.
					int rotation = ImageUtil.readExifRotation(smallFilePath);
					Bitmap sendBitmap = BitmapFactory.decodeFile(smallFilePath);
					sendBitmap = ImageUtil.rotateBitmap(sendBitmap, rotation);
					ImageUtil.saveBitmapAsJpeg(sendBitmap, smallFilePath);
					onImageSelectListener.onImageSelect(new String[] { smallFilePath });

					break;

				case 15:
					if (data == null) {
						return;
					}
					FilePickerParcelObject fileParcelObject = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					// With no parcel or zero files the listener is not called at all.
					if (fileParcelObject != null && fileParcelObject.fileCount > 0) {
						boolean[] isImageArray = fileParcelObject.imageFlags;
						boolean[] isVideoArray = fileParcelObject.videoFlags;
						List<String> list = fileParcelObject.filePaths;
						List<String> nameList = fileParcelObject.fileNames;
						// Both arrays keep the picker's indexes. An entry skipped by `continue`
						// stays null at its index, so the listener must tolerate null holes. The
						// image and video flag arrays must be at least as long as filePaths.
						String[] path = new String[list.size()];
						String[] name = new String[nameList.size()];
						for (int i = 0; i < list.size(); i++) {
							String tempPath;
							String tempName;
							if (isImageArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								// A null image path skips the size check and is passed on as null.
								if (tempPath != null && KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							} else if (isVideoArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								Bitmap thumbnail = null;
								if (tempPath != null && !"".equals(tempPath)) {
									if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
										int maxSize = KitCommonUtils.getUploadMaxSizeMb();
										KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
										continue;
									}
									thumbnail = ThumbnailUtils.createVideoThumbnail(tempPath, 1);
								}
								if (thumbnail == null) {
									// 无法生成缩略图，视频文件无法读取
									KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
									continue;
								}
							} else {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							}
							path[i] = tempPath;
							name[i] = tempName;
						}
						onImageSelectListener.onFileSelect(path, name, 1);
					}
					break;

				case 16:
					if (targetFile == null) {
						return;
					}
					String cameraFilePath = KitCommonUtils.compressImageDefault(targetFile.getAbsolutePath());
					if (cameraFilePath == null) {
						return;
					}
					int cameraRotation = ImageUtil.readExifRotation(cameraFilePath);
					// Same rotate-and-overwrite as the other capture path, but reported through
					// onFileSelect with the file name taken from the path.
					ImageUtil.saveBitmapAsJpeg(ImageUtil.rotateBitmap(BitmapFactory.decodeFile(cameraFilePath), cameraRotation), cameraFilePath);
					onImageSelectListener.onFileSelect(new String[] { cameraFilePath },
							new String[] { getFileNameByPath(cameraFilePath) }, 0);

					break;

				case 17:
					if (data == null) {
						return;
					}
					String imagePaths[] = data.getStringArrayExtra("all_path");
					String names[] = new String[imagePaths.length];
					for (int i = 0; i < imagePaths.length; i++) {
						names[i] = getFileNameByPath(imagePaths[i]);
					}
					onImageSelectListener.onFileSelect(imagePaths, names, 0);

					break;

				case 202:
					String doucmentPath[] = data.getStringArrayExtra("all_path");
					// An absent or empty selection sends nothing to the listener.
					if (doucmentPath == null || doucmentPath.length < 1) {
						return;
					}
					String doucmentNames[] = new String[doucmentPath.length];
					// A path whose file does not exist is still sent, with a null name at that
					// index.
					for (int i = 0; i < doucmentPath.length; i++) {
						File file = new File(doucmentPath[i]);
						if (file.exists()) {
							doucmentNames[i] = file.getName();
						}
					}
					onImageSelectListener.onFileSelect(doucmentPath, doucmentNames, 1);

					break;

				case 203:
					String ImagePath = data.getStringExtra("send_file_path");
					String ImageName = data.getStringExtra("send_file_name");
					data.getStringExtra("thumbail_path");
					if (ImagePath == null) {
						return;
					}
					String mediaPath[] = new String[1];
					mediaPath[0] = ImagePath;
					String mediaName[] = new String[1];
					mediaName[0] = ImageName;

					onImageSelectListener.onFileSelect(mediaPath, mediaName, 1);
					break;

				case 20:
					if (data == null) {
						return;
					}
					FilePickerParcelObject panParcelObject = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					if (panParcelObject != null && panParcelObject.fileCount > 0) {
						boolean[] isImageArray = panParcelObject.imageFlags;
						boolean[] isVideoArray = panParcelObject.videoFlags;
						String panId = panParcelObject.panId;
						long panVersionId = panParcelObject.panVersionId;
						List<String> list = panParcelObject.filePaths;
						List<String> nameList = panParcelObject.fileNames;
						String[] path = new String[list.size()];
						String[] name = new String[nameList.size()];
						for (int i = 0; i < list.size(); i++) {
							String tempPath;
							String tempName;
							if (isImageArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (tempPath != null && KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							} else if (isVideoArray[i]) {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								Bitmap thumbnail = null;
								if (tempPath != null && !"".equals(tempPath)) {
									if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
										int maxSize = KitCommonUtils.getUploadMaxSizeMb();
										KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
										continue;
									}
									thumbnail = ThumbnailUtils.createVideoThumbnail(tempPath, 1);
								}
								if (thumbnail == null) {
									// 无法生成缩略图，视频文件无法读取
									KitCommonUtils.showToastResId(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
									continue;
								}
							} else {
								tempPath = list.get(i);
								tempName = nameList.get(i);
								if (KitCommonUtils.checkAttachmentSize(cordova.getActivity(), tempPath) != 0) {
									int maxSize = KitCommonUtils.getUploadMaxSizeMb();
									KitCommonUtils.showToastWithOptions(cordova.getActivity(), String.format(cordova.getActivity().getString(R.string.mx_attachement_oversize), maxSize), 0, true);
									continue;
								}
							}
							path[i] = tempPath;
							name[i] = tempName;
						}
						onImageSelectListener.onCloudDriveSelect(path, name, panId, panVersionId);
					}
					break;

				//  播放视频返回值
				case 624:
					if(mCallbackHolder != null && data != null){
						int videoTotalTime = data.getIntExtra("totalTime", -1);
						int playVideoTime = data.getIntExtra("playingTime", -1);
						JSONObject json = new JSONObject();
						// Milliseconds become rounded seconds: 61500 gives 62. A missing extra
						// defaults to -1, which rounds to 0.
						json.put("playVideoTime", Math.round(playVideoTime * 1.0f / 1000));
						json.put("totalVideoTime", Math.round(videoTotalTime * 1.0f / 1000));
						mCallbackHolder.success(json);
					}else if(mCallbackHolder != null){
						mCallbackHolder.error("playVideo callback error: no data return.");
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			onImageSelectListener.onFail();
		}

	}

	@Override
	public Object onMessage(String id, Object data) {

		// The host listener is only notified. Its result does not affect what this plugin returns.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().onMessage(cordova.getActivity(), id, data);
		}

		// currentUrl keeps the last started page. onPageFinished runs the three injections in this
		// order and returns null instead of the superclass result.
		if ("onPageStarted".equals(id)) {
			MXLog.log("web", "[MXCommon][onPageStarted] {}", data);
			currentUrl = String.valueOf(data);
		} else if ("onPageFinished".equals(id)) {
			MXLog.log("web", "[MXCommon][onPageFinished] {}", data);
			injectRemoteCordovaJSLibCheck(data);
			injectWaterMark(data);
			injectWebdebug();
			return null;
		} else if ("onPageStarted".equals(id)) {
			MXLog.e("Tag", "========" + data);
		}
		return super.onMessage(id, data);
	}

	@Override
	public boolean onOverrideUrlLoading(String url) {

		// The host listener is told of every navigation, but whether loading is overridden is left
		// to the superclass.
		WebManager webManager = MXUIEngine.getInstance().getWebManager();
		if (webManager != null && webManager.getMxWebviewListener() != null) {
			webManager.getMxWebviewListener().shouldOverrideUrlLoading(cordova.getActivity(), url);
		}
		return super.onOverrideUrlLoading(url);
	}

	public void ready(String fileFormat) {

		// The millisecond timestamp keeps successive temp names distinct, e.g. "<millis>TEMP.jpg".
		String fileName = System.currentTimeMillis() + "TEMP." + fileFormat;
		String state = Environment.getExternalStorageState();
		// Without mounted external storage targetFile is not reassigned and keeps any earlier
		// value.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ",
				MXKit.getInstance().getKitConfiguration()
						.getImageEnginePath());
		File dirPath = new File(MXKit.getInstance().getKitConfiguration()
				.getImageEnginePath());
		if (!dirPath.exists()) {
			dirPath.mkdirs();
		}
		targetFile = new File(MXKit.getInstance().getKitConfiguration()
				.getImageEnginePath()
				+ File.separator + fileName);
		try {
			// A failed create is only logged. targetFile still points at the intended path.
			targetFile.createNewFile();
		} catch (IOException e) {
			MXLog.e("mx_app_warning",e);
		}
	}
	
	@Override
	public Uri remapUri(Uri uri) {

		// Null means the URI is left unmapped.
		if (uri == null || uri.getPath() == null){
			return null;
		}
		String mxJS="http://android_asset/appstore/plugin/core/www/mx_watermark.js";
		String url = uri.toString();
		MXLog.log("web", "[MXCommon][remapUri] url: {} ", url);

		String trimUrl = trimPublicLocalResUrl(url);

		// Checks run in order. An empty content type, the private-resource flag or a path under
		// CameraCache serve the local file directly. Images with a download URL get a placeholder
		// drawable. Videos use their thumbnail. Other known entries map to a server mime-type
		// path. Unknown ids give null.
		if (uri.getScheme().equals("mxlocalresources")) {
			String localPath =  getLocalUrlByLocalId(trimUrl);
			String asyncPreviewCachePath  = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator+ "CameraCache";
			if(localResMap.get(localPath) != null && (localResMap.get(localPath).getContentType() == null || "" .equals(localResMap.get(localPath).getContentType()))){
				try {
					localPath = encodeFileNameInUrl(localPath);
				}catch (Exception e){
					MXLog.e("mx_app_warning",e);
				}
				return Uri.parse("file://" + localPath);
			}

			if(getPrivateResource || isInsideFolder(localPath, asyncPreviewCachePath)){
				try {
					localPath = encodeFileNameInUrl(localPath);
				}catch (Exception e){
					e.printStackTrace();
				}
				return Uri.parse("file://" + localPath);
			}
			if (localResMap.get(localPath)!= null && localResMap.get(localPath).getContentType().startsWith("image/")){
				if(localResMap.get(localPath).getDownloadUrl() != null){
					return ResourceUtils.getResourceUri(cordova.getActivity(), R.drawable.mx_file_image_90x90);
				}else {
					try {
						localPath = encodeFileNameInUrl(localPath);
					}catch (Exception e){
						MXLog.e("mx_app_warning",e);
					}
					return Uri.parse("file://" + localPath);
				}
			}else if(localResMap.get(localPath)!= null && localResMap.get(localPath).getContentType().startsWith("video/") ){
				String videoThumbnailUrl = localResMap.get(localPath).getThumbnailUrl();
				if(videoThumbnailUrl != null){
					return Uri.parse("file://" + videoThumbnailUrl);
				}else {
					return Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost() + FileUtil.getMimeTypePath(localResMap.get(localPath).getContentType()));
				}

			}else if(localResMap.get(localPath) != null){
				return Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost() + FileUtil.getMimeTypePath(localResMap.get(localPath).getContentType()));
			}else{
				return null;
			}
		} else if (uri.getScheme().equals("mxResource")) {
			return Uri.parse(convertLocalNativeUrl(trimUrl));
		} else if (trimUrl.endsWith("?mxinject")) {
			trimUrl = trimUrl.replace("?mxinject", "");
			String strPath;
			if (!trimUrl.contains("/plugins/")) {
				strPath = trimUrl.substring(0, trimUrl.lastIndexOf("/"));
			} else {
				strPath = trimUrl.substring(0, trimUrl.lastIndexOf("/plugins/"));
			}
			return Uri.parse(trimUrl.replace(strPath, "file:///android_asset/appstore/plugin/core/www"));

		} else if (trimUrl.contains(mxJS)) {
			return Uri.parse(trimUrl.replace("http://", "file:///"));
		} else if (trimUrl.contains("mxLocalResources://")) {
			// The part after "://" is the key into mediaMap.
			String mxLocalResources[] = trimUrl.split("://");
			return Uri
					.parse(mediaMap.get(mxLocalResources[1]));
		} else {
			return null;
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The trailing separator stops
	 * "/x/CameraCache2" from counting as inside "/x/CameraCache". Any I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String path, String folder) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			MXLog.e("mx_app_warning", e);
			return false;
		}
	}

}
