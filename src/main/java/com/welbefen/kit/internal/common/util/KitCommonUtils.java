/*
 * Static helpers used across the kit: clearing local data at logout, downloading and opening chat
 * and circle attachments through DownloaderManager and FileOpener, compressing and rotating
 * images, masking phone numbers, deriving hashed device identifiers, building dialogs and toasts,
 * and applying circle screen results to a shown message list. Most folders come from MXKit's kit
 * configuration and the current user from CacheManager, so methods that read them assume the kit
 * has been set up. Two pieces of static state are shared: a debouncing pool that carries chat
 * download progress to the chat listener, and a lock that serializes writes and deletes in the
 * serializable cache folder. Toasts are posted to the main looper and, unless asked to run
 * asynchronously, shown only while MXKit reports the app in the foreground. The methods at the end
 * of the class forward to earlier ones under other names.
 */
package com.welbefen.kit.internal.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.circle.MessageOperator;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.circle.plugin.ScheduleStatus;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.WaitForCallActivity;
import com.welbefen.kit.internal.common.assist.DownloadHelper;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.PopCenterEntity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBNotificationPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBRequestPO;
import com.welbefen.kit.internal.common.bean.circle.WBTargetPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.contact.ContactDetailMeActivity;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.internal.core.PushConnectService;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.downloader.StorageUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.TunnelUrlFetcher;
import com.welbefen.kit.internal.core.imageloader.cache.ImageCacheUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.RequestService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.bean.ChatScenesConfig;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.push.PushUtil;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.chat.internal.ChatTplConfigHelper;
import com.welbefen.kit.ui.chat.internal.MXChatFileOperationHelper;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ScheduledTask;
import com.welbefen.kit.utils.TaskDebouncer;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatCache;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;
import unnamed.CircleMessageAdapter;
import unnamed.ConversationSynchronizer;
import unnamed.ImageCompressListener;
import unnamed.ImageCompressor;
import unnamed.MessageActionListener;
import unnamed.PersonCacheManager;

public class KitCommonUtils {
	/**
	 * Shared by every chat-file download: each progress update is submitted here as a
	 * ScheduledTask tagged download_progress instead of calling the chat listener straight from
	 * the downloader's callback. The constructor arguments are used as they stand.
	 */
	private static TaskDebouncer workerPool = new TaskDebouncer(2, 200, 200, true, 1000L);
	/**
	 * Taken by writeObjectToCache and deleteCachedObject so a write and a delete in the
	 * serializable folder cannot interleave; readObjectFromCache does not take it.
	 */
	private final static Object fileLock = new Object();

	/**
	 * Clear all local data.
	 * 
	 */
	public static void clearAllData(final Context context, boolean keepChatDB) {
		// CookieSyncManager.createInstance comes first because older Android versions require it
		// before CookieManager is used. Cookies are removed and the 'finish' broadcast is sent
		// before any file is deleted.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
		context.sendBroadcast(new Intent("finish"));

		// disable the web activity
		setWebActivityEnabled(context, false);

		// With keepChatDB false (logout) the chat database, the preference engine and the cache
		// engine are closed before their folders go; with true (exitApp) they stay open, yet the
		// databases folder below is deleted in both cases.
		if (!keepChatDB) {
			ChatDatabase database = ChatDatabase.getInstance(context);
			database.closeDatabase();
			MXPreferenceEngine.getInstance(context).close();
			CacheEngine.getInstance(context).release();

		}

		// Three trees are removed whatever keepChatDB says: the SD-card folder, and the
		// serializable and databases folders under the app ROM cache, the same folders used by
		// writeObjectToCache, readObjectFromCache and databaseExists.
		StorageUtils.deleteRecursively(new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder()));
		StorageUtils.deleteRecursively(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable"));
		StorageUtils.deleteRecursively(new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases"));

		// The kit's clear callback runs last, after every deletion has been attempted.
		MXKit.getInstance().callbackKitMasterClear();
	}

	/**
	 * Scans every installed package and compares names exactly; an empty installed list gives
	 * false, and a null pckname throws NullPointerException at the first package compared.
	 */
	public static boolean isPackageInstalled(Context context, String pckname) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (pckname.equals(packageInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Open public contact detail.
	 * 
	 */
	public static void openPublicContactDetail(Context context, int personId) {
		// Without an active connection only the no-network toast is shown and no screen opens;
		// openContactDetailMe and openContactDetailOrPublic use the same guard.
		if (!isNetworkAvailable(context)) {
			showToastResId(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(context, ContactDetailPublicActivity.class);
		intent.putExtra("person_id", personId);
		context.startActivity(intent);
	}

	/**
	 * Builds a FilePO from the circle attachment, then either opens a file DownloaderManager
	 * already holds or starts a download whose observer shows a progress dialog and opens the file
	 * when it completes. The original type is '4' here, while downloadChatFile uses 1, 2 or 3 by
	 * conversation kind.
	 */
	public static void downloadCircleAttachment(final Context context, final WBNormalMessageAttachmentPO attachment, boolean showDialog) {
		// 组装成FilePO
		FilePO po = new FilePO();
		po.setCreated_at(attachment.getCreated_at());
		po.setDownload_url(attachment.getDownload_url());
		po.setThumbnail_url(attachment.getThumbnail_url());
		po.setSize(attachment.getSize());
		// toLocalFileName keeps only the last path segment, so an attachment named
		// '../x/report.pdf' is stored as 'report.pdf' under the download root.
		String localName = toLocalFileName(attachment.getName());
		po.setName(localName);
		po.setContent_type(attachment.getContent_type());
		po.setCatalog(attachment.getCatalog());
		po.setCreator_id(attachment.getSender_id());
		po.setOriginal_id(String.valueOf(attachment.getGroup_id()));
		po.setLocal_file_path(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + File.separator + localName);
		po.setOriginal_type(String.valueOf(4));

		final DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
		final FileOpener fileOpener = new FileOpener(context);

		// DOWNLOADED means DownloaderManager already has this file; it is opened straight away and
		// no FileDbService row is touched.
		if (downloaderManager.getStatus(po) == FileStatus.DOWNLOADED) {
			fileOpener.openCircleAttachment(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName(), attachment, context);
		} else {
			FileDbService fileDbService = FileDbService.getInstance(context);
			// Any earlier record for the same download URL is deleted before the new download
			// starts; getFileIdByUrl returns -1 when there is none.
			int id = fileDbService.getFileIdByUrl(attachment.getDownload_url());
			if (id != -1) {
				fileDbService.deleteById(id);
			}
			po.setListener(new DownloadObserver() {
				// Holds the dialog created in start; error and completed dismiss it.
				ProgressDialog dialog = null;

				@Override
				public void start() {
					po.setStatus(FileStatus.DOWNLOADING);
					dialog = ProgressDialog.show(context, context.getString(R.string.mx_dialog_please_wait), context.getString(R.string.mx_dialog_attachment_loading), true, true);
				}

				@Override
				public void progress(long totel, long size) {
					po.setStatus(FileStatus.DOWNLOADING);
					String message = "totel=" + totel + "," + "size=" + size;

				}

				@Override
				public void error(String msg) {
					// A failed download marks the FilePO as not downloaded, so the next call takes
					// the download branch again.
					po.setStatus(FileStatus.UNDOWNLOAD);
					dialog.dismiss();
				}

				@Override
				public void completed() {
					// Completion toasts the attachment's original name, not the local name, and
					// then opens the file from the download root.
					po.setStatus(FileStatus.DOWNLOADED);
					showToast(
						context,
						context.getString(R.string.mx_toast_file) + attachment.getName() + context.getString(R.string.mx_toast_file_download_complete),
						Toast.LENGTH_SHORT);
					dialog.dismiss();
					fileOpener.openCircleAttachment(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName(), attachment, context);
				}
			});
			// showDialog chooses downloadWithPrompt, which gets the context for its prompt, over a
			// plain download; both write under the download root.
			if (showDialog) {
				downloaderManager.downloadWithPrompt(context, po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
			} else {
				downloaderManager.download(po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
			}
		}

	}

	/* 当前身份是否开通了云盘 */
	public static boolean hasCloudDrive(Context context) {
		boolean result = false;
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		if (currentUser != null && currentUser.getCurrentIdentity() != null) {
			int iID = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
			if (CacheManager.getInstance().findAppConfigByScheme("cloud_drive://", iID) != null) {
				result = true;
			}
		}
		return result;
	}

	public static void downloadChatMessageFile(final Context context, ConversationMessage message, boolean showDialog) {
		// autoOpen is true, count and total are both 0 and there is no listener, so in
		// downloadChatFile every error clears the downloading entry and notifies the chat
		// listener, and completion opens the file.
		downloadChatFile(context, message, showDialog, true, 0, 0, null);
	}

	public static boolean isInWebParamWhiteList(Context context, String url) {
		boolean result = false;
		// Prefix match against the mx_web_param_white_list string array; an empty or null url is
		// never listed, and the first matching prefix ends the scan. isExternalUrl is the
		// negation, so it calls an empty url external.
		if (TextUtils.isEmpty(url)) {
			return result;
		}
		String[] stringArray = context.getResources().getStringArray(R.array.mx_web_param_white_list);
		for (int i = 0 ; i < stringArray.length ; i++) {
			if (url.startsWith(stringArray[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static void downloadChatFile(final Context context, ConversationMessage message, boolean showDialog, final boolean autoOpen, final int count, final int total, final DownloadHelper.DownloadListener downloadListener) {
		String fileName = message.getName();
		// 组装成FilePO
		final FilePO po = new FilePO();
		// created_at holds epoch milliseconds as text; Long.parseLong throws NumberFormatException
		// on anything else, before any download work starts.
		po.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(message.getCreated_at())));
		po.setDownload_url(message.getDownload_url());
		po.setThumbnail_url(message.getThumbnail_url());
		po.setSize(message.getSize());
		po.setContent_type(message.getContent_type());
		po.setCreator_id(message.getSender_id());
		po.setOriginal_id(String.valueOf(message.getConversation_id()));

		// The conversation is read from ChatDatabase by conversation id and current user id; its
		// kind decides both the note's conversation type and the FilePO original type (multi 1,
		// ocu 3, single 2).
		Conversation conversation = ChatDatabase.getInstance(context).getConversation(message.getConversation_id(), message.getCurrent_user_id());
		final FileOpenNote note = new FileOpenNote();
		note.setSourceType("chat");
		note.setOwaUrl(message.getOwa_url());
		note.setMessageId(String.valueOf(message.getMessage_id()));
		note.setCurrentUserId(String.valueOf(message.getCurrent_user_id()));
		note.setConversationId(String.valueOf(conversation.getConversation_id()));
		// Multi-user is tested before OCU, so a conversation flagged as both is recorded as multi
		// in the note and as type 1 in the FilePO.
		if (conversation.isMultiUser()) {
			note.setConversationType("multi");
		} else if (conversation.isOCUConversation()) {
			note.setConversationType("ocu");
		} else {
			note.setConversationType("single");
		}
		note.setFileId(String.valueOf(message.getFile_id()));
		// Without a conversation name, as in a one-to-one chat, the note's source name falls back
		// to the other party's user name.
		if (!TextUtils.isEmpty(conversation.getConversation_name())) {
			note.setSourceName(conversation.getConversation_name());
		} else {
			note.setSourceName(conversation.getInterlocutor_user_name());
		}
		if (conversation.isMultiUser()) {
			po.setOriginal_type(String.valueOf(1));
		} else if (conversation.isOCUConversation()) {
			po.setOriginal_type(String.valueOf(3));
		} else {
			po.setOriginal_type(String.valueOf(2));
		}
		final FileOpener fileOpener = new FileOpener(context);

		if (message.getDownload_url().startsWith("file://")) {
			String path = message.getDownload_url().replaceFirst("file://", "");

			fileOpener.openChatFile(path, message, context);

			note.setFileName(message.getName());
			note.setOpenTime(String.valueOf(System.currentTimeMillis()));
			note.setDownloadUrl(message.getDownload_url());
			note.setLocalUrl(path);
			// The note is saved off the calling thread; downloadListener is called at once without
			// waiting for the save.
			ThreadHelper.runOnWorker(new Runnable() {
				@Override
				public void run() {
					FileDbService.getInstance(context).saveOpenNote(note);
				}
			});
			if (downloadListener != null) {
				downloadListener.onComplete(new File(path));
			}
			return;
		}

		DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
		// A downloaded file keeps the name DownloaderManager recorded for its URL; a new download
		// gets a name not yet used in the download root, e.g. 'report(1).pdf' when 'report.pdf' is
		// already there.
		if (downloaderManager.getStatus(po) == FileStatus.DOWNLOADED) {
			fileName = downloaderManager.getFileName(po.getDownload_url());
		} else {
			fileName = getUniqueFileName(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), fileName);
		}

		po.setName(fileName);
		po.setLocal_file_path(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + File.separator + fileName);
		// Status is read again now that po carries its name and local path; this branch opens the
		// file and records the note without touching FileDbService rows.
		if (downloaderManager.getStatus(po) == FileStatus.DOWNLOADED) {
			String fileUrl = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName();
			fileOpener.openChatFile(fileUrl, message, context);
			if (downloadListener != null) {
				downloadListener.onComplete(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName()));
			}
			note.setFileName(po.getName());
			note.setOpenTime(String.valueOf(System.currentTimeMillis()));
			note.setDownloadUrl(message.getDownload_url());
			note.setLocalUrl(fileUrl);
			ThreadHelper.runOnWorker(new Runnable() {
				@Override
				public void run() {
					FileDbService.getInstance(context).saveOpenNote(note);
				}
			});
		} else {
			FileDbService fileDbService = FileDbService.getInstance(context);
			// An earlier record for the same URL is removed before downloading; -1 from
			// getFileIdByUrl means there is none.
			int id = fileDbService.getFileIdByUrl(message.getDownload_url());
			if (id != -1) {
				fileDbService.deleteById(id);
			}
			// Key shared with MXChatFileOperationHelper and the chat listener: current user id, an
			// underscore, then the original file id, or the file id when the original id is 0.
			// User 12 with file 345 and no original gives '12_345'.
			final String key = message.getCurrent_user_id() + "_" + (message.getOriginal_file_id() == 0 ? message.getFile_id() : message.getOriginal_file_id());
			po.setListener(new DownloadObserver() {

				@Override
				public void start() {
					po.setStatus(FileStatus.DOWNLOADING);
					// The file is registered as downloading at 0 percent before any progress
					// arrives, so the helper knows of it from the start.
					MXChatFileOperationHelper.getInstance().addDownLoadingFile(key, Double.parseDouble("0.0"));
					ChatManager.OnChatFileDownLoadListener onChatFileDownLoadListener = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
					if (onChatFileDownLoadListener != null) {
						onChatFileDownLoadListener.onFileDownLoadStart(key);
					}
				}

				@Override
				public void progress(long totel, long size) {
					po.setStatus(FileStatus.DOWNLOADING);
					// A zero size returns early, which keeps the percentage division below from
					// dividing by zero.
					if (size == 0) {
						return;
					}
					double bfb = 0.0;
					if (size != 0) {
						// Whole-number percent computed in long arithmetic before widening to
						// double: totel 512 and size 2048 give 25.0, and totel 1000 with size 3000
						// give 33.0, not 33.33.
						bfb = ((totel * 100) / size);
						MXChatFileOperationHelper.getInstance().addDownLoadingFile(key, bfb);
					}

					final double finalBfb = bfb;
					// The helper's stored percent is updated on every call, but the listener is
					// reached through workerPool under the tag download_progress rather than from
					// this callback.
					KitCommonUtils.workerPool.submit(new ScheduledTask("download_progress", context) {
						@Override
						public void run() {
							ChatManager.OnChatFileDownLoadListener onChatFileDownLoadListener = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
							if (onChatFileDownLoadListener != null) {
								onChatFileDownLoadListener.onFileDownLoadProgress(key, finalBfb);
							}
						}
					});
				}

				@Override
				public void error(String msg) {
					po.setStatus(FileStatus.UNDOWNLOAD);
					// With autoOpen false the caller's listener hears of every error, but the
					// downloading entry is cleared and the chat listener told only when count
					// equals total; with autoOpen true both always happen.
					if (!autoOpen) {
						if (downloadListener != null) {
							downloadListener.onError(msg);
						}
						if (count != total) {
							return;
						}
					}
					MXChatFileOperationHelper.getInstance().removeDownLoadingFile(key);
					ChatManager.OnChatFileDownLoadListener onChatFileDownLoadListener = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
					if (onChatFileDownLoadListener != null) {
						onChatFileDownLoadListener.onFileDownLoadError(key);
					}
				}

				@Override
				public void completed() {
					po.setStatus(FileStatus.DOWNLOADED);
					// The downloading entry is cleared before the chat listener is notified; the
					// file is then opened only when autoOpen is set, handed to downloadListener,
					// and recorded as an open note on a worker.
					MXChatFileOperationHelper.getInstance().removeDownLoadingFile(key);
					ChatManager.OnChatFileDownLoadListener onChatFileDownLoadListener = MXUIEngine.getInstance().getChatManager().getOnChatFileDownLoadListener();
					if (onChatFileDownLoadListener != null) {
						onChatFileDownLoadListener.onFileDownLoadComplete(key);
					}
					String fileUrl = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName();
					if (autoOpen) {
						fileOpener.openChatFile(fileUrl, message, context);
					}
					if (downloadListener != null) {
						downloadListener.onComplete(new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName()));
					}
					note.setFileName(po.getName());
					note.setOpenTime(String.valueOf(System.currentTimeMillis()));
					note.setDownloadUrl(message.getDownload_url());
					note.setLocalUrl(fileUrl);
					ThreadHelper.runOnWorker(new Runnable() {
						@Override
						public void run() {
							FileDbService.getInstance(context).saveOpenNote(note);
						}
					});
				}
			});
			if (showDialog) {
				// Secret chats go through downloadWithNetworkCheck with false and null as passed
				// here, other chats through the prompt; with showDialog false both use a plain
				// download.
				if (message.isSecretChat()) {
					downloaderManager.downloadWithNetworkCheck(context, po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), false, null);
				} else {
					downloaderManager.downloadWithPrompt(context, po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
				}
			} else {
				downloaderManager.download(po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
			}
		}

	}

	/**
	 * 是否是哀悼模式
	 * 
	 * @return
	 */
	public static boolean isMourningMode() {
		// Read from the client settings stored for the account id; false when there is no user, no
		// current identity or no settings.
		boolean isMourningMode = false;
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		if (currentUser == null || currentUser.getCurrentIdentity() == null) {
			isMourningMode = false;
		} else {
			int iUserId = currentUser.getAccount_id();
			ClientSettings settings = CacheManager.getInstance().getClientSettings(iUserId);
			if (settings == null) {
				return false;
			}
			isMourningMode = settings.isMourning_mode();
		}
		return isMourningMode;
	}

	public static void downloadAndOpenFile(Context context, FilePO po, boolean showDialog) {
		String fileName = po.getName();

		final FileOpener fileOpener = new FileOpener(context);
		if (po.getDownload_url().startsWith("file://")) {
			String path = po.getDownload_url().replaceFirst("file://", "");
			fileOpener.openFilePo(path, po, context);
			return;
		}

		DownloaderManager downloaderManager = DownloaderManager.getInstance(context);

		// A known file keeps its recorded name; a new download gets the first unused name in the
		// download root.
		if (downloaderManager.getStatus(po) == FileStatus.DOWNLOADED) {
			fileName = downloaderManager.getFileName(po.getDownload_url());
		} else {
			fileName = getUniqueFileName(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), fileName);
		}
		po.setName(fileName);

		if (downloaderManager.getStatus(po) == FileStatus.DOWNLOADED) {
			String fileUrl = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + po.getName();
			fileOpener.openFilePo(fileUrl, po, context);
		} else {
			po.setListener(new DownloadProgressListener(po, context, downloaderManager, fileOpener));
			if (showDialog) {
				downloaderManager.downloadWithPrompt(context, po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
			} else {
				downloaderManager.download(po, MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
			}
		}
	}

	/**
	 * Network available.
	 * 
	 * @return true, if connect WiFi or 3g network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Connected means the active network reports isConnected; with no active network the
		// answer is false. isNetworkConnected returns the same value.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			return info.isConnected();
		}

		return false;
	}

	public static Bitmap captureViewBitmap(View view) {
		// Draws the view at its current laid-out size into a new ARGB_8888 bitmap; before layout
		// its width or height is 0, and Bitmap.createBitmap throws IllegalArgumentException for
		// that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static boolean isAutoUploadEnabled(Context context) {
		// Enabled only when the mx_auto_upload_interval_time resource parses as an integer above
		// zero: ' 30 ' gives true after trimming, while '', '0', '-5' or 'abc' give false.
		String val = ResourceUtils.getString(context, "mx_auto_upload_interval_time");
		val = val == null ? "" : val.trim();
		boolean enabled = TextUtils.isEmpty(val) || "0".equalsIgnoreCase(val) ? false : true;
		if (enabled) {
			try {
				int interval = Integer.parseInt(val);
				enabled = interval > 0 ? true : false;
			} catch (Exception e) {
				enabled = false;
			}
		}
		return enabled;
	}

	/**
	 * Writes the int big-endian into four bytes and returns their CRC32 as an unsigned decimal
	 * string, so the result lies between 0 and 4294967295 and the same int always yields the same
	 * text.
	 */
	public static String hashIntToCrc(int i) {
		String crcString = null;
		ByteBuffer intBuffer = ByteBuffer.allocate(4);
		intBuffer.putInt(0, i);
		byte[] bytes = intBuffer.array();

		CRC32 crc32 = new CRC32();
		crc32.update(bytes);
		long crc32Value = crc32.getValue();
		crcString = Long.toString(crc32Value);
		return crcString;
	}

	/**
	 * 判断手机是否锁屏
	 */
	public static boolean isScreenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// 如果为true，则表示屏幕亮着
		boolean isScreenOn = pm.isScreenOn();
		return !isScreenOn;
	}

	/**
	 * 获取会话的副标题
	 * 
	 * @param context
	 * @param conversation
	 * @return
	 */
	public static String getConversationSubtitle(Context context, Conversation conversation, String[] namePinyin) {
		// Only multi-user conversations get a subtitle; any other kind returns ''. With no member
		// keys the generic title string is used; otherwise the member count excludes robots, so
		// keys [a, b, r] where r is a robot give 2.
		String subTitle = "";

		if ((namePinyin == null || namePinyin.length == 0) && conversation.isMultiUser()) {
			subTitle = context.getResources().getString(R.string.mx_conversation_title_name);
		} else if (conversation.isMultiUser()) {

			int size = 0;
			if (namePinyin != null) {
				for (int i = 0; i < namePinyin.length; i++) {
					// The chat config is looked up for each key; when it lists robot ids only that
					// list is consulted and the person cache is skipped, and when it does not, a
					// cached person with role code 5 is left out.
					ChatScenesConfig chatConfigCache = ChatTplConfigHelper.getInstance().getChatConfigCache(conversation.getCurrent_user_id(), conversation.getConversation_id());
					CachePerson person;
					if (chatConfigCache != null && chatConfigCache.getRobot_user_ids() != null) {
						if (chatConfigCache.getRobot_user_ids().contains(namePinyin[i])) {
							continue;
						}
					} else {
						person = PersonCacheManager.getInstance().getPersonByKey(context, namePinyin[i]);
						// role code 5: robot
						if (person != null && person.getRole_code() == 5) {
							continue;
						}
					}

					size++;
				}
			}

			subTitle = String.format(context.getResources().getString(R.string.mx_conversation_multi_title_detail), size);
		}
		return subTitle;
	}

	/**
	 * 按长度生成随机字符串，前方加current identity
	 * 
	 * @param length
	 * @return
	 */
	synchronized public static String generateRandomKey(int length) {
		// Builds length characters from 0-9 and A-Z; with a current identity the result is
		// '<identity id>_<current millis><random>', e.g. identity 7 and length 4 give '7_'
		// followed by the millis and something like 'Q3ZK'. Without an identity only the random
		// part is returned. static synchronized takes the class monitor, which the compress
		// methods also hold.
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		char[] numbersAndLetters = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
				'X', 'Y', 'Z' };
		Random randGen = new Random();
		StringBuffer randomKey = new StringBuffer();
		for (int i = 0; i < length; i++) {
			randomKey.append(numbersAndLetters[randGen.nextInt(numbersAndLetters.length)]);
		}
		String ret = "";
		long millisTime = System.currentTimeMillis();
		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			ret = userAccount.getCurrentIdentity().getId() + "_" + millisTime + randomKey.toString();
		} else {
			ret = "" + randomKey.toString();
		}
		return ret;
	}

	/**
	 * 获取会话对象的名称
	 * 
	 * @param context
	 * @param conversation
	 * @return
	 */
	public static String getConversationTitle(Context context, Conversation conversation, String[] namePinyin) {
		// Multi-user chats use their name or a generic label; other chats use their set name, then
		// the name of the first key found in the person cache, then ''.
		String targetTitle = null;
		if (conversation.isMultiUser()) {
			targetTitle = conversation.getConversation_name() != null ? conversation.getConversation_name() : context.getResources().getString(R.string.mx_conversation_multi_title_label);
		} else {
			if (conversation != null && conversation.getConversation_name() != null) {
				targetTitle = conversation.getConversation_name();
			} else {
				// namePinyin must be non-null on this path, since its length is read directly.
				for (int i = 0; i < namePinyin.length; i++) {
					CachePerson person = PersonCacheManager.getInstance().getPersonByKey(context, namePinyin[i]);
					if (person != null) {
						targetTitle = person.getName();
						break;
					}
				}
				if (targetTitle == null) {
					targetTitle = "";
				}
			}
		}
		return targetTitle;
	}

	public static void toggleLike(final Context context, final MessagePO po, final MessageActionListener listener) {
		// The new state comes from whether the current identity id is already in liked_by: present
		// means unlike, absent means like. A missing liked_by returns before any request; the
		// current user and identity must exist.
		final int messageId = po.getMessageItemPO().getId();
		final MessageAttributePO likedBy = po.getMessageItemPO().getLiked_by();

		final List<String> userIds;
		if (likedBy == null) {
			return;
		}
		userIds = likedBy.getIds();
		final int currentUserId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

		final boolean liked;
		if (userIds.contains(String.valueOf(currentUserId))) {
			liked = false;
		} else {
			liked = true;
		}

		VoteService service = new VoteService();
		service.likeMessage(messageId, liked, new ServiceCallback(context) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object obj) {
				super.success(obj);
				// The local list and count change only after the server succeeds, so a failed
				// request leaves po as it was. The count moves one step with the id list, e.g. 4
				// likes become 5, and a new like's id goes to the front.
				int count = likedBy.getCount();
				if (liked) {
					userIds.add(0, String.valueOf(currentUserId));
					likedBy.setCount(++count);
				} else {
					userIds.remove(String.valueOf(currentUserId));
					likedBy.setCount(--count);
				}
				listener.messageDataChange(po);
			}
		});
	}

	/**
	 * Returns the joined network whose id equals the current identity's network id; null when
	 * there is no user or no match.
	 */
	public static WBNetworkPO getCurrentNetwork() {
		WBNetworkPO currentNetwork = null;
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			return null;
		}
		int currentNetworkId = userAccount.getCurrentIdentity().getNetwork_id();
		List<WBNetworkPO> networks = userAccount.getJoined_networks();
		for (WBNetworkPO network : networks) {
			if (network.getId() == currentNetworkId) {
				currentNetwork = network;
				break;
			}
		}
		return currentNetwork;
	}

	/**
	 * Reads the whole URL content into memory, decodes only the bounds to learn the height, then
	 * decodes with a sample size taken from the requested height. A malformed URL or a null url
	 * gives null.
	 */
	public static Bitmap loadSampledBitmapFromUrl(String url, int height) {
		if (url == null) {
			return null;
		}
		ByteArrayOutputStream out = null;
		try {
			InputStream in;
			URL websiteUrl = new URL(url);
			in = (InputStream) websiteUrl.getContent();
			BufferedInputStream bufIn = new BufferedInputStream(in, 4 * 1024);
			byte[] temp = new byte[1024];
			int size = 0;
			out = new ByteArrayOutputStream();
			while ((size = bufIn.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			out.close();
			bufIn.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (out == null) {
			return null;
		}
		byte[] array = out.toByteArray();
		int sampleSize = 0;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(array, 0, array.length, options);
		options.inJustDecodeBounds = false;

		// Truncated ratio of real to requested height, capped at 3 and at least 1: a 2400-pixel
		// image with height 600 gives 4, capped to 3; a 500-pixel image gives 0, so 1.
		sampleSize = (int) (options.outHeight / (float) height);
		if (sampleSize > 0) {
			options.inSampleSize = sampleSize > 3 ? 3 : sampleSize;
		} else {
			options.inSampleSize = 1;
		}

		// 防止OOM
		Bitmap scaledBitmap;
		// An OutOfMemoryError while decoding yields null instead of propagating.
		try {
			scaledBitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
		} catch (OutOfMemoryError e) {
			scaledBitmap = null;
			System.gc();
		}
		return scaledBitmap;
	}

	/**
	 * NameNotFoundException reaches the caller; getPackageInfo does the same lookup.
	 */
	public static PackageInfo getAppPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packageInfo;
	}

	public static void exitApp(Context context) {
		// Clears data with keepChatDB true, then, unless push runs in dependent mode, kills the
		// process PushUtil reports for PushConnectService; any exception there is only logged.
		clearAllData(context, true);

		try {
			if (!MXKit.getInstance().isPushDependentMode()) {
				int servicePID = PushUtil.getServicePid(context, PushConnectService.class);
				android.os.Process.killProcess(servicePID);
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	public static String getDbCipherKey(Context ctx) {
		// Source preference: the telephony device id, then Build.SERIAL, then getFallbackDeviceId;
		// the chosen text is hashed with sha1 twice. Any failure, including a SecurityException
		// from getDeviceId, is logged and '' is returned.
		TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		try {
			String uuid = TelephonyMgr.getDeviceId();
			MXLog.log("mxdebug", "WBSysUtils [getDBCipherKey]uuid empty:" + TextUtils.isEmpty(uuid));
			String strId = TextUtils.isEmpty(uuid) ? Build.SERIAL : uuid;
			if (TextUtils.isEmpty(strId)) {
				strId = KitCommonUtils.getFallbackDeviceId(ctx);
			}
			MXLog.log("mxdebug", "WBSysUtils [getDBCipherKey]uuid empty:" + TextUtils.isEmpty(strId));
			return HashUtils.sha1(HashUtils.sha1(strId));
		} catch (NoSuchAlgorithmException e) {
			MXLog.log("error", "WBSysUtils [NoSuchAlgorithmException]Exception:{}" + e);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			MXLog.log("error", "WBSysUtils [UnsupportedEncodingException]Exception:{}" + e);
		} catch (Exception e) {
			MXLog.log("error", "WBSysUtils [getDBCipherKey]Exception:{}" + e);
		}
		return "";
	}

	public static void handleCircleActivityResult(Context context, List<MessagePO> messages, CircleMessageAdapter messageAdapter, int requestCode, int resultCode, Intent data, int currentGroupId) {
		// Applies a finished circle screen's result to the shown list by request code: 0 adds a
		// draft, 1 deletes or updates a thread and prepends shares, 3 counts a share and prepends
		// shares, 2 attaches replies, and 10003 replaces or drops a reported message. Null data
		// returns at once; other codes change nothing.
		if (data == null) {
			return;
		}
		MessagePO po = null;
		switch (requestCode) {
			case 0:
				// Any other result leaves the list alone.
				if (resultCode == Activity.RESULT_OK) {
					// Code 0 inserts the returned message at the top as a draft, only on RESULT_OK
					// and only when the extra is present.
					MessagePO messagePO = (MessagePO) data.getSerializableExtra("messagePO");
					if (messagePO != null) {
						messagePO.setDraftItem(true);
						messages.add(0, messagePO);
						messageAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				// Code 1 needs an operator; without one the method returns before the share
				// handling below.
				MessageOperator operator = (MessageOperator) data.getSerializableExtra("operator");
				if (operator == null) {
					return;
				}
				MessagePO message = (MessagePO) data.getSerializableExtra("message");
				int position = 0;
				// One pass marks shared copies of the changed message as deleted and finds the
				// first thread with the same thread id; the loop stops at that thread, so shared
				// copies after it are not marked.
				for (int i = 0; i < messages.size(); i++) {
					MessagePO tmp = messages.get(i);
					MessageItemPO messageITemPO = tmp.getSharedMessagePO();
					if (messageITemPO != null) {
						if (messageITemPO.getId() == message.getMessageItemPO().getId()) {
							if (operator == MessageOperator.DELETE) {
								messageITemPO.getBody().setPlain(context.getString(R.string.mx_warnning_message_have_been_deleted));
								messageITemPO.getBody().setRich(context.getString(R.string.mx_warnning_message_have_been_deleted));
							}
						}
					}
					// 有回复的更新
					if (message.getThreadVO() != null && messages.get(i).getThreadVO().getId() == message.getThreadVO().getId()) {
						po = messages.get(i);
						position = i;
						break;
					}
				}
				// The found entry is removed for both operators; only UPDATE fires the
				// mx_circles_topic click event and puts the new message back at the same index.
				if (po != null) {
					messages.remove(po);
					switch (operator) {
						case DELETE:
							messageAdapter.notifyDataSetChanged();
							break;
						case UPDATE:
							HashMap<String, String> eventParams = new HashMap<String, String>();
							MXKit.getInstance().callBackClickNumberEvent(context, "mx_circles_topic", eventParams);
							messages.add(position, message);
							messageAdapter.notifyDataSetChanged();
							break;
					}
				}
				ArrayList<MessagePO> shareList = (ArrayList<MessagePO>) data.getSerializableExtra("share");
				// 刷新消息状态
				if (shareList == null) {
					return;
				}
				// When currentGroupId is not -1 only shares posted to that group are prepended; -1
				// prepends every share.
				if (shareList.size() > 0) {
					if (currentGroupId != -1) {
						List<MessagePO> messagePOs = new ArrayList<MessagePO>();
						for (MessagePO po1 : shareList) {
							if (po1.getGroupPO() != null && po1.getGroupPO().getId() == currentGroupId) {
								messagePOs.add(po1);
							}
						}
						if (!messagePOs.isEmpty()) {
							messages.addAll(0, messagePOs);
							messageAdapter.notifyDataSetChanged();
						}
					} else {
						messages.addAll(0, shareList);
						messageAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				shareList = (ArrayList<MessagePO>) data.getSerializableExtra("share");
				String rid = data.getStringExtra("messageID");
				for (MessagePO messagePO : messages) {
					// messageID arrives as text and is parsed per message; every thread with that
					// id gets one more share.
					if (messagePO.getThreadVO().getId() == Integer.valueOf(rid)) {
						WBThreadStatusPO stats = messagePO.getThreadVO().getStats();
						stats.setShares(stats.getShares() + 1);
					}
				}
				if (shareList != null && !shareList.isEmpty()) {
					if (currentGroupId != -1) {
						List<MessagePO> messagePOs = new ArrayList<MessagePO>();
						for (MessagePO po1 : shareList) {
							if (po1.getGroupPO() != null && po1.getGroupPO().getId() == currentGroupId) {
								messagePOs.add(po1);
							}
						}
						if (!messagePOs.isEmpty()) {
							messages.addAll(0, messagePOs);
						}
					} else {
						messages.addAll(0, shareList);
					}
				}
				// Code 3 always refreshes the adapter, even when nothing matched.
				messageAdapter.notifyDataSetChanged();
				break;
			case 2:
				shareList = (ArrayList<MessagePO>) data.getSerializableExtra("reply");
				if (shareList != null && !shareList.isEmpty()) {
					// Each reply is attached to the first thread with its thread id: the reply
					// list is created if absent, the update count rises by one, and the thread
					// object is replaced by the reply's.
					for (MessagePO messagePO : shareList) {
						int sid = messagePO.getThreadVO().getId();
						for (MessagePO po1 : messages) {
							if (po1.getThreadVO().getId() == sid) {
								if (po1.getReplyList() == null) {
									po1.setReplyList(new ArrayList<MessagePO>());
								}
								po1.getReplyList().add(messagePO);
								int updates = po1.getThreadVO().getStats().getUpdates();
								po1.getThreadVO().getStats().setUpdates(updates + 1);
								po1.setThreadVO(messagePO.getThreadVO());
								// With mx_disable_circle_show_all_reply on and at least three
								// earlier updates, the reply list is trimmed: exactly three
								// entries lose the oldest, leaving two; longer lists lose entries
								// from the front until two remain, so five replies lose three.
								if (ResourceUtils.getBoolean(context, "mx_disable_circle_show_all_reply", false)) {
									if (updates >= 3) {
										if (po1.getReplyList().size() == 3) {
											po1.getReplyList().remove(0);
										} else {
											ArrayList<MessagePO> replies = po1.getReplyList();
											for (int j = replies.size() - 2; j > 0; j--) {
												replies.remove(0);
											}
										}
									}
								}
								break;
							}
						}
					}
				}
				messageAdapter.notifyDataSetChanged();
				break;
			case 10003:
				// Code 10003: the reported message takes the place of the entry with the same
				// thread id only when the circle manager displays reported messages; otherwise the
				// entry is just removed. No match returns without a refresh.
				int reportedPosition = 0;
				MessagePO reportedMessage = (MessagePO) data.getSerializableExtra("message");
				for (int i = 0; i < messages.size(); i++) {
					if (messages.get(i).getThreadVO().getId() == reportedMessage.getThreadVO().getId()) {
						reportedPosition = i;
						po = messages.get(i);
						break;
					}
				}
				if (po != null) {
					messages.remove(po);
					if (MXUIEngine.getInstance().getCircleManager().isDisplayReported()) {
						messages.add(reportedPosition, reportedMessage);
					}
				} else {
					return;
				}
				messageAdapter.notifyDataSetChanged();
				return;
		}
	}

	public static String getDatabasePath(String fileName) {
		// Same folder that clearAllData deletes and databaseExists and deleteDatabase look in.
		return MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/" + fileName;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String dateString, String format) {
		// A new SimpleDateFormat is made on each call; text that does not fit the pattern, such as
		// 'abc' against 'yyyy-MM-dd', returns null.
		SimpleDateFormat formater = new SimpleDateFormat(format);
		try {
			Date date = formater.parse(dateString);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = MediaStore.Images.Media.DATA;
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			// Reads the DATA column of the first row only; a null cursor or no rows give null, and
			// the cursor is closed in every case.
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String fileProviderStr = context.getPackageName() + ".fileprovider";
		String result = null;
		// For this app's '.fileprovider' authority every 'camera_photos/' in the path is removed,
		// e.g. '/camera_photos/x.jpg' becomes '/x.jpg'; other URIs return their path unchanged.
		// This authority differs from getFileProviderAuthority's '.mx.file.provider'.
		if (TextUtils.equals(uri.getAuthority(), fileProviderStr)) {
			result = new File(uri.getPath().replace("camera_photos/", ""))
					.getAbsolutePath();
		} else {
			result = uri.getPath();
		}
		return result;
	}

	/**
	 * Concatenates device id, serial and package name and hashes them with sha1 twice; a device id
	 * call that throws leaves '', a null id contributes the text 'null', and a hashing failure
	 * returns the raw concatenation.
	 */
	public static String getDeviceIdentifier(Context ctx) {
		String imei = "";

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String serial = "" + android.os.Build.SERIAL;
		String packageName = ctx.getPackageName();
		String uuidSrc = imei + serial + packageName;

		String uuid = uuidSrc;
		try {
			uuid = HashUtils.sha1(HashUtils.sha1(uuidSrc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return uuid;
	}

	public synchronized static String compressImageDefault(String filePath) {
		// Fixed target box of 480 by 800 pixels; the result and failure cases are those of
		// compressImageFile.
		return compressImageFile(filePath, 480, 800);
	}

	public static int getDimenPixels(Context context, int id) {
		// getDimension returns a float and the cast truncates, so 12.7 pixels become 12.
		return (int) context.getResources().getDimension(id);
	}

	/**
	 * Decodes bounds first, sets a sample size from calculateInSampleSize, decodes, rotates by the
	 * EXIF tag and writes a JPEG at quality 90 named by the current millis into the conversation
	 * image cache. Returns that path, or null when the bitmap cannot be decoded or memory runs
	 * out.
	 */
	public synchronized static String compressImageFile(String filePath, int reqWidth, int reqHeight) {
		long start = System.currentTimeMillis();

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The path may be URI-encoded; '%20' becomes a space before the file is opened.
		filePath = Uri.decode(filePath);
		BitmapFactory.decodeFile(filePath, options);

		// With a width that is not positive no sample size is set and the image decodes at full
		// size.
		if (reqWidth > 0 && reqWidth > 0) {
			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		}
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bm = null;
		String smallPath = null;
		try {
			bm = BitmapFactory.decodeFile(filePath, options);

			try {
				ExifInterface exif = new ExifInterface(filePath);
				// Only the 90, 180 and 270 degree EXIF tags rotate; mirrored tags or a missing tag
				// (-1) leave the bitmap as decoded, and an unreadable EXIF is only printed.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int orientationInDegrees = 0;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					orientationInDegrees = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					orientationInDegrees = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					orientationInDegrees = 270;
				}
				if (orientationInDegrees != 0) {
					if (bm != null) {
						Matrix m = new Matrix();
						// Rotation about the centre; createBitmap with the matrix gives the turned
						// pixels, and the source is recycled only when a distinct bitmap came
						// back.
						m.setRotate(orientationInDegrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
						Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
						if (newBm != bm) {
							bm.recycle();
							bm = newBm;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// File names come from the current millis, so two images written in the same
			// millisecond get the same name.
			File file = new File(ConversationImageUtil.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream fosout = null;
			try {
				file.createNewFile();
				fosout = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fosout);
				try {
					fosout.flush();
					fosout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!bm.isRecycled()) {
					bm.recycle();
				}
				smallPath = file.getAbsolutePath();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		long elapsedSmall = System.currentTimeMillis() - start;
		String strTime = "prepare small image: " + elapsedSmall;

		return smallPath;
	}

	public static String maskPhone(String phone) {
		// The kit's encrypt-cellphone setting 'start,end' gives the digit range to star out.
		// Dashes are removed and only the last 11 characters kept; masking happens only when start
		// < end, both are at most 10, and the result passes isValidPhone. With '3,7',
		// '138-1234-5678' becomes '138****5678'. Any other setting, or text that does not parse,
		// returns the input unchanged, dashes included.
		String encryptCellphone = MXKit.getInstance().getKitConfiguration().getEncryptCellphone();
		if (encryptCellphone == null || "".equals(encryptCellphone)) {
			return phone;
		}

		String[] split = encryptCellphone.split(",");

		if (split.length != 2) {
			return phone;
		}

		String result;

		try {

			String mask = "";
			int start = Integer.parseInt(split[0]);
			int end = Integer.parseInt(split[1]);

			String substring = phone.replaceAll("-", "");

			if (substring.length() > 11) {
				substring = substring.substring(substring.length() - 11);
			}

			if (!(start < end && start <= 10 && end <= 10 && ListLogFormatter.isValidPhone(substring))) {
				return phone;
			}

			for (int i = 0; i < end - start; i++) {
				mask += "*";
			}

			StringBuilder builder = new StringBuilder(substring);
			builder.replace(start, end, mask);

			result = builder.toString();

		} catch (NumberFormatException e) {
			e.printStackTrace();
			return phone;
		}
		return result;
	}

	/**
	 * Same decode, EXIF rotation and JPEG quality 90 steps as compressImageFile at a fixed 480 by
	 * 800, without URI-decoding the path; when nothing is written the source path is returned
	 * instead of null.
	 */
	public static String compressImageAndRotate(String sourceFilePath) {
		Bitmap bm = null;
		String smallPath = null;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourceFilePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		try {
			bm = BitmapFactory.decodeFile(sourceFilePath, options);

			try {
				ExifInterface exif = new ExifInterface(sourceFilePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				int orientationInDegrees = 0;
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					orientationInDegrees = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					orientationInDegrees = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					orientationInDegrees = 270;
				}
				if (orientationInDegrees != 0) {
					if (bm != null) {
						Matrix m = new Matrix();
						m.setRotate(orientationInDegrees, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
						Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
						if (newBm != bm) {
							bm.recycle();
							bm = newBm;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			File file = new File(ConversationImageUtil.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream fosout = null;
			try {
				file.createNewFile();
				fosout = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fosout);
				try {
					fosout.flush();
					fosout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				bm.recycle();

				smallPath = file.getAbsolutePath();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(smallPath)) {
			return sourceFilePath;
		} else {
			return smallPath;
		}
	}

	/**
	 * 将异常信息转化为字符串
	 * 
	 * @param e
	 * @return
	 */
	public static String stackTraceToString(Exception e) {
		// Captures printStackTrace output in memory and converts it with the platform default
		// charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(baos));
		return baos.toString();
	}

	public static Serializable readObjectFromCache(String objectName) {
		long start = System.currentTimeMillis();
		Serializable serializable = null;
		ObjectInputStream in = null;
		try {
			// Reads '<app ROM cache>/serializable/<name>.so' as written by writeObjectToCache. A
			// missing file, or any failure such as a stored class that no longer matches, gives
			// null; the stream is closed in finally.
			File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + objectName + ".so");
			if (file.exists()) {
				in = new ObjectInputStream(new FileInputStream(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + objectName + ".so"));
				serializable = (Serializable) in.readObject();

				long timeSpan = System.currentTimeMillis() - start;
				HttpLogHelper.logDebug("readObj", objectName + " -> " + Thread.currentThread().getName() + " " + timeSpan + "ms");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}

		}
		return serializable;
	}

	public static String getDataPathFromUri(Context context, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}

		String filePath = null;
		// Unlike getDataColumn, a null cursor throws IllegalArgumentException, and the path is
		// read only when exactly one row comes back; zero or several rows give null. The cursor is
		// closed in every case.
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null,
				null);
		if (cursor == null) {
			throw new IllegalArgumentException("Query on " + contentUri + " returns null result.");
		}
		try {
			if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
				return filePath;
			}
			filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} finally {
			cursor.close();
		}
		return filePath;
	}

	public static void addAuthHeaders(Context context, Map<String, String> params) {
		if (params == null) {
			return;
		}
		// Adds 'Authorization: Bearer <token>', NETWORK_ID and tenant_id only when there is a
		// current identity and a stored access token; otherwise params is left as it was.
		// updateTunnelRequestHeaders builds the same headers for the image tunnel.
		UserAccount userInfo = CacheManager.getInstance().getCurrentUser();
		if (userInfo == null || userInfo.getCurrentIdentity() == null) {
			return;
		}

		MXPreferenceEngine settings = MXPreferenceEngine.getInstance(context);
		UserToken crt = settings.getUserToken();
		if (crt != null && crt.getAccess_token() != null) {

			params.put("Authorization", "Bearer " + crt.getAccess_token());
			params.put("NETWORK_ID", String.valueOf(userInfo.getCurrentIdentity().getNetwork_id()));
			params.put("tenant_id", userInfo.getCurrentIdentity().getNetwork_unique_name());
		}
	}

	public static String getFileProviderAuthority(Context context) {
		// installApk passes this to FileProvider.getUriForFile, which needs it to match a provider
		// authority declared for the app.
		return context.getPackageName() + ".mx.file.provider";
	}

	public static void editContactWithPhone(Context mContext, String strName, String strPhone) {

		// Each setType replaces the previous one, so only the raw_contact type is sent; strName is
		// not put into the intent.
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intent.setType("vnd.android.cursor.item/person");
		intent.setType("vnd.android.cursor.item/contact");
		intent.setType("vnd.android.cursor.item/raw_contact");
		intent.putExtra("phone", strPhone);
		// 3: work phone
		intent.putExtra("phone_type", 3);
		mContext.startActivity(intent);
	}

	public static String formatFileSize(double value) {
		// value is bytes: 1,572,864 gives '1.50MB', 512 gives '0.50KB', and anything above 1024 MB
		// is shown in GB. Exactly 1 MB shows as '1024.00KB' because the MB branch needs more than
		// 1. The decimal separator follows the default locale.
		double kb = value / 1024;
		double mb = kb / 1024;
		DecimalFormat df = new DecimalFormat("#0.00");
		if (mb > 1024) {
			double gb = mb / 1024;
			return df.format(gb) + "GB";
		} else if (mb > 1) {
			return df.format(mb) + "MB";
		} else {
			return df.format(kb) + "KB";
		}
	}

	public static void writeObjectToCache(String objectName, Serializable serialObject) {
		long start = System.currentTimeMillis();
		// fileLock is held for the whole write so it cannot overlap deleteCachedObject; the folder
		// and file are created when absent and the file is then overwritten with the serialized
		// object. Failures are only printed, so callers cannot tell whether the write happened.
		synchronized (fileLock) {
			try {
				File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/");
				if (!file.exists()) {
					file.mkdirs();
				}
				File soFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + objectName + ".so");
				if (!soFile.exists()) {
					soFile.createNewFile();
				}

				ObjectOutputStream out = null;
				try {
					out = new ObjectOutputStream(new FileOutputStream(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + objectName + ".so"));
					out.writeObject(serialObject);
					out.flush();
					out.close();

					long timeSpan = System.currentTimeMillis() - start;
					HttpLogHelper.logDebug("saveObj", objectName + " -> " + Thread.currentThread().getName() + " " + timeSpan + "ms");
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static File uriToFile(Uri uri, Activity aty) {
		String img_path = null;
		Cursor cursor = null;
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] proj = { MediaStore.Images.Media.DATA };
			try {
				cursor = aty.getContentResolver().query(uri, proj, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndex(proj[0]);
					if (column_index >= 0) {
						img_path = cursor.getString(column_index);
					} else {
						String fileProviderStr = aty.getPackageName() + ".fileprovider";
						if (TextUtils.equals(uri.getAuthority(), fileProviderStr)) {
							img_path = getPathFromUri(aty, uri);
						}
					}

				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			img_path = uri.getPath();
		}
		if (!TextUtils.isEmpty(img_path)) {
			return new File(img_path);
		} else {
			return null;
		}
	}

	public static void sendUnreadDispatch(final Context context, boolean refresh) {
		final Intent i = new Intent();
		// With refresh the broadcast waits for RequestService to succeed, so a failed request
		// sends nothing; without it the broadcast goes out at once. updateConversationBadge and
		// setCircleUnreadMark call this.
		i.setAction("com.welbefen.kit.dispatch.unread");
		if (refresh) {
			RequestService service = new RequestService();
			service.execute(new ServiceCallback(context) {

				@Override
				public void success(Object obj) {
					// after success request,send broadcast to dispatch all
					context.sendBroadcast(i);
				}
			});
		} else {
			context.sendBroadcast(i);
		}
	}

	public static InputMethodManager getInputMethodManager(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public static void updateTunnelRequestHeaders(Context context) {
		// Replaces TunnelUrlFetcher's static header map as a whole; without a user, a token or an
		// identity the old map stays. Unlike addAuthHeaders, NETWORK_ID and tenant_id are set even
		// when the access token is empty.
		UserAccount userAcccount = CacheManager.getInstance().getCurrentUser();
		MXPreferenceEngine settings = MXPreferenceEngine.getInstance(context);
		UserToken crt = settings.getUserToken();

		if (userAcccount == null || crt == null || userAcccount.getCurrentIdentity() == null) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();

		if (crt.getAccess_token() != null && !"".equals(crt.getAccess_token())) {
			headers.put("Authorization", "Bearer " + crt.getAccess_token());
		}
		headers.put("NETWORK_ID", String.valueOf(userAcccount.getCurrentIdentity().getNetwork_id()));
		headers.put("tenant_id", userAcccount.getCurrentIdentity().getNetwork_unique_name());
		TunnelUrlFetcher.requestHeaders = headers;
	}

	public static MessageType parseMessageType(String messageType) {
		// Unknown types and null fall through to MESSAGE_TYPE_THIRDPART.
		if ("update".equals(messageType)) {
			return MessageType.MESSAGE_TYPE_TEXT;
		} else if ("mini_task".equals(messageType)) {
			return MessageType.MESSAGE_TYPE_TASK;
		} else if ("event".equals(messageType)) {
			return MessageType.MESSAGE_TYPE_ACTIVITY;
		} else if ("poll".equals(messageType)) {
			return MessageType.MESSAGE_TYPE_POLL;
		} else if ("announcement".equals(messageType)) {
			return MessageType.MESSAGE_TYPE_ANNOUCEMENT;
		} else {
			return MessageType.MESSAGE_TYPE_THIRDPART;
		}
	}

	public static void setMaskedText(TextView tv, String text) {
		// Keeps the first three and the last three characters and stars the rest: '13812345678'
		// (11 characters) shows as '138*****678'; text of six characters or fewer is shown
		// unchanged.
		if (TextUtils.isEmpty(text)) {
			tv.setText("");
		} else {
			char[] charText = text.toCharArray();
			String newText = "";
			for (int i = 0; i < charText.length; i++) {
				if (i < 3 || i > charText.length - 4)
					newText += charText[i];
				else {
					newText += "*";
				}
			}
			tv.setText(newText);
		}
	}

	/**
	 * 获取模拟器虚拟按键
	 */
	private static String getQemuMainKeys() {
		// Reads the hidden qemu.hw.mainkeys system property through reflection; below KitKat or on
		// any failure the result is null, which hasNavigationBar treats as no override.
		String string = null;
		// 反射获取系统属性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getDeclaredMethod("get", String.class);
				get.setAccessible(true);
				string = (String) get.invoke(null, "qemu.hw.mainkeys");
			} catch (Throwable e) {
			}
		}
		return string;
	}

	public static void setOfficeActivitiesEnabled(Context context, boolean enabled) {

		List<Class<?>> classes = new ArrayList<Class<?>>();
		// All four viewer classes are looked up before any is added, so if one is missing the
		// exception skips the adds and none is toggled.
		try {
			Class<?> WORD = Class.forName("com.olivephone.sdk.demo.WordActivity");
			Class<?> SPREADSHEET = Class.forName("com.olivephone.sdk.demo.SpreadsheetActivity");
			Class<?> PDF = Class.forName("com.olivephone.sdk.demo.PDFActivity");
			Class<?> PRESENTATION = Class.forName("com.olivephone.sdk.demo.PresentationActivity");

			if (WORD != null) {
				classes.add(WORD);
			}
			if (SPREADSHEET != null) {
				classes.add(SPREADSHEET);
			}
			if (PDF != null) {
				classes.add(PDF);
			}
			if (PRESENTATION != null) {
				classes.add(PRESENTATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		PackageManager pkgMgr = context.getPackageManager();
		for (Class<?> cls : classes) {
			// A component in its manifest default state reports DEFAULT, which counts as not
			// enabled here, so enabling writes an explicit ENABLED state; only components whose
			// state differs are changed, with DONT_KILL_APP.
			boolean originalEnabled = (pkgMgr.getComponentEnabledSetting(new ComponentName(context,
					cls)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
			if (enabled != originalEnabled) {
				pkgMgr.setComponentEnabledSetting(
						new ComponentName(context, cls),
						enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			}
		}

	}

	public static String saveEditedBitmap(Bitmap bitmap, String name) {
		// Writes '<Constant.buildInfo>/<name>edittemp.jpg' at JPEG quality 90 when external
		// storage is mounted, replacing any existing file; returns null when storage is unmounted
		// or the file cannot be opened. mkdir creates only the last folder level.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检测sdcard是否可用
			File dir = new File(Constant.buildInfo);

			if (!dir.exists()) { // 目录不存在则创建
				dir.mkdir();
			}

			File file = new File(Constant.buildInfo + File.separator + name + "edittemp.jpg");
			if (file.exists()) // 若文件存在则先删除再创建
			{
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();
				}

				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 获取虚拟按键的高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		// The system dimen navigation_bar_height is read only when hasNavigationBar reports a bar;
		// otherwise, or when the resource is absent, the height is 0.
		if (hasNavigationBar(context)) {
			Resources res = context.getResources();
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = res.getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	public static void setWebActivityEnabled(Context context, boolean enabled) {

		Class<?> activityClass;
		// clearAllData disables MXWebActivity through this; as in setOfficeActivitiesEnabled, a
		// manifest default state counts as not enabled.
		Class<?>[] enabledClasses = { MXWebActivity.class };

		PackageManager pkgMgr = context.getPackageManager();

		for (int i = 0; i < enabledClasses.length; i++) {
			activityClass = enabledClasses[i];
			boolean originalEnabled = (pkgMgr.getComponentEnabledSetting(new ComponentName(context,
					activityClass)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

			if (enabled != originalEnabled) {
				pkgMgr.setComponentEnabledSetting(
						new ComponentName(context, activityClass),
						enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
								: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
			}
		}
	}

	public static String saveBitmapToPath(Bitmap bitmap, String filePath) {
		// Writes to the given path rather than under Constant.buildInfo, though that folder is
		// still created; the parent folder of filePath must already exist.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 检测sdcard是否可用
			File dir = new File(Constant.buildInfo);

			if (!dir.exists()) { // 目录不存在则创建
				dir.mkdir();
			}

			File file = new File(filePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					out.flush();
					out.close();
				}

				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String getNoNetworkMessage(Context context) {
		String message = context.getString(R.string.mx_error_no_network);
		return message;
	}

	public static void showToastResIdShort(Context context, int resId) {
		showToastResId(context, resId, Toast.LENGTH_SHORT);
	}
	
	public static String[] buildNotificationText(WBNotificationPO notification,
                                                 HashMap<String, WBPersonPO> persons,
                                                 HashMap<String, GroupPO> groups) {
		// Returns two HTML fragments: [0] links every actor found in persons, [1] links targets
		// chosen by notification type. Message notifications link the first message's group unless
		// it is deleted; NOTIFICATION_OTHERS links each group or user target; any other type links
		// request targets (network, group or user) and then every group in the activity's targets
		// array. Ids missing from the maps are skipped and each link ends with a space.
		String target = "";
		String payloadContent = "";

		JSONArray actor_ids = notification.getActivityPO().getActor_ids();

		for (int i = 0; i < actor_ids.size(); i++) {
			// Actor ids are read as Integer from the JSON array and looked up by their decimal
			// string, the key form persons uses.
			WBPersonPO person = persons
					.get(String.valueOf((Integer) actor_ids.get(i)));
			if (person != null) {
				payloadContent += "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
			}
		}
		if (notification.getNotificationType().equals(NotificationType.NOTIFICATION_MESSAGE)) {
			if (notification.getMessagePOList() != null && notification.getMessagePOList().size() > 0) {
				MessagePO message = notification.getMessagePOList().get(0);
				if (!message.isDeleted()) {
					GroupPO group = groups.get(String.valueOf(message.getMessageItemPO().getGroup_id()));
					if (group != null) {
						target = "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
					}
				}
			}
		} else if (notification.getNotificationType().equals(NotificationType.NOTIFICATION_OTHERS)) {
			for (WBTargetPO targetPO : notification.getActivityPO().getTargetList()) {
				if (targetPO.getType().equals("group")) {
					GroupPO group = groups.get(String.valueOf(targetPO.getId()));
					if (group != null) {
						target = target + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
					}
				} else if (targetPO.getType().equals("user")) {
					WBPersonPO person = persons.get(String.valueOf(targetPO.getId()));
					if (person != null) {
						target = target + "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
					}
				}
			}
		} else {
			for (WBRequestPO request : notification.getRequestPOList()) {
				if (request.getTargetPO().getType().equals("network")) {
					target = target + "<a href='network:" + request.getNetworkPO().getId() + "'>" + request.getNetworkPO().getName() + "</a> ";
				} else if (request.getTargetPO().getType().equals("group")) {
					GroupPO group = groups.get(String.valueOf(request.getTargetPO().getId()));
					if (group != null) {
						target = target + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
					}
				} else if (request.getTargetPO().getType().equals("user")) {
					WBPersonPO person = persons.get(String.valueOf(request.getTargetPO().getId()));
					if (person != null) {
						target = target + "<a href='#users/" + person.getId() + "'>" + person.getName() + "</a> ";
					}
				}
			}
			JSONArray jsonArray = notification.getActivityPO().getTargets();
			for (int i = 0; i < jsonArray.size(); i++) {
				GroupPO group = groups.get(String.valueOf(((JSONObject) jsonArray.get(i)).getIntValue("id")));
				if (group != null) {
					target = target + "<a href='group:" + group.getId() + "'>" + group.getName() + "</a> ";
				}
			}
		}
		return new String[]{payloadContent, target};
	}

	public static void showToastCharSequence(Context context, CharSequence content) {
		// String.valueOf turns null into 'null', which showToastWithOptions then suppresses.
		showToast(context, String.valueOf(content), Toast.LENGTH_SHORT);
	}

	/**
	 * 选择格式显示弹出框
	 * 
	 * @param
	 */
	public static void showAudioPicker(final Context context) {
		new MXDialog.Builder(context)
				.setTitle(context.getString(R.string.mx_dialog_title_please_select_voice_src))
				.setItems(
						new String[]{context.getString(R.string.mx_dialog_option_from_sound_recorder), context.getString(R.string.mx_dialog_option_from_media_library)},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Option 0 asks for any audio with request code 6, option 1 for
								// AMR through a chooser with code 7; context must be an Activity,
								// since the results come back to it.
								if (which == 0) {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("audio/*");
									((Activity) context).startActivityForResult(intent, 6);

								} else {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType("audio/amr");
									Intent wrapperintent = Intent.createChooser(intent, null);
									((Activity) context).startActivityForResult(wrapperintent,
											7);
								}
							}
						}
						).show();
	}

	/**
	 * * 格式化时间显示格式
	 * 
	 * @param formatStr
	 * @return
	 */
	public static String formatCurrentTime(String formatStr) {
		// Uses the default locale and time zone for the current moment.
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		Date date = new Date();
		String time = format.format(date);
		return time;
	}

	/**
	 * 弹出提示信息
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void showMessageDialog(Context context, String title,
			String msg) {
		MXDialog.Builder b = new MXDialog.Builder(context);
		// The title is optional; the OK button only dismisses.
		if (title != null) {
			b.setTitle(title);
		}
		b.setMessage(msg);
		b.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.create().show();
	}

	public static void showImagePicker(final Context context) {
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_pic_src))
				.setItems(
						new String[]{context.getString(R.string.mx_dialog_option_from_camera), context.getString(R.string.mx_dialog_option_from_media_library)},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The camera option refreshes the kit's init timestamp before
								// starting capture with code 2; the gallery uses code 3. This
								// picker uses the platform AlertDialog rather than MXDialog.
								if (which == 0) {
									MXKit.getInstance().refreshInitTimestamp();
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									((Activity) context).startActivityForResult(intent, 2);
								} else {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									((Activity) context).startActivityForResult(intent, 3);
								}
							}
						}
						).show();
	}

	/**
	 * 获取包信息,判断应用是否已经安装
	 * 
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static PackageInfo getPackageInfoByName(Context context, String packagename) {
		// Same scan as isPackageInstalled but returns the matching PackageInfo; an empty name
		// returns null before the scan.
		if (TextUtils.isEmpty(packagename)) {
			return null;
		}
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo packageInfo = packages.get(i);
				if (packagename.equals(packageInfo.packageName)) {
					return packageInfo;
				}
			}
		}
		return null;
	}

	public static void showKeyboard(Context c, View view) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, e.g. through
		// hideKeyboard.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static void addContact(Context mContext, String strName, String strPhone) {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		// Opens the contacts insert screen with the name and phone passed as the 'name' and
		// 'phone' extras.
		Intent intent = new Intent(Intent.ACTION_INSERT, uri);
		intent.putExtra("name", strName);
		intent.putExtra("phone", strPhone);
		mContext.startActivity(intent);
	}

	/**
	 * 获取不重名的file.
	 */
	public static String getUniqueFileName(String dir, String fileName) {
		// The name is cut to its last path segment and split at its last dot; while a file of that
		// name exists, a counter in brackets starting at 1 goes before the extension. With
		// 'a.tar.gz' and 'a.tar(1).gz' present the result is 'a.tar(2).gz'; a name without a dot
		// gets the counter at the end.
		fileName = toLocalFileName(fileName);
		StringBuffer sb = new StringBuffer();
		int index = fileName.lastIndexOf(".");
		String suffix = "";
		String fileNameWithoutExt = "";
		if (index != -1) {
			fileNameWithoutExt = fileName.substring(0, index);
			suffix = fileName.substring(index);
		} else {
			fileNameWithoutExt = fileName;
			suffix = "";
		}

		String newfileName = fileNameWithoutExt + suffix;
		File file = new File(dir, newfileName);
		int i = 1;
		while (file.exists()) {
			sb.setLength(0);
			sb.append(fileNameWithoutExt).append("(").append(i++).append(")").append(suffix);
			newfileName = sb.toString();
			file = new File(dir, newfileName);
		}

		return newfileName;
	}

	private static String toLocalFileName(String name) {
		if (name == null) {
			return null;
		}
		// Keeps only the final path segment, so '../x/report.pdf' becomes 'report.pdf'; a bare '.'
		// or '..' becomes '_' or '__'. A null name returns null.
		String baseName = new File(name).getName();
		if (".".equals(baseName) || "..".equals(baseName)) {
			return baseName.replace('.', '_');
		}
		return baseName;
	}

	public static void showSuccessHint(final Context context) {
		// A toast-styled dialog that dismisses itself after 1500 ms; the Handler is bound to the
		// calling thread, which must have a Looper.
		final Dialog dialog = new Dialog(context, R.style.mx_like_toast_dialog_style);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_success_hint, null);
		TextView tv_hint = (TextView) v.findViewById(R.id.tv_hint);
		dialog.setContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
			}
		}, 1500);
	}

	public static void showContactOptions(final Context context, final JSONObject o) {
		if (o == null) {
			return;
		}
		// Item 0 needs a non-empty name and mobile before offering contact actions; item 1 dials
		// only when mobile is non-empty. The dialog is dismissed in both cases.
		final String name = o.getString("name");
		final String mobile = o.getString("mobile");
		MXDialog.Builder builder = new MXDialog.Builder(context);
		String[] items = { context.getString(R.string.mx_dialog_operation_item_add_to_contacts), context.getString(R.string.mx_dialog_operation_item_dial) };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						dialog.dismiss();
						if ("".equals(name) || "".equals(mobile)) {
							showToast(context, context.getString(R.string.mx_toast_please_complete_contact_info), Toast.LENGTH_SHORT);
							return;
						}
						showContactActions(context, name, mobile);
						break;
					case 1:
						if (mobile != null && !"".equals(mobile)) {
							dialPhone(context, mobile);
						}
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		};
		builder.setItems(items, listener);
		builder.show();
	}

	/**
	 * 获取屏幕实际高度与可用高度之差
	 * 
	 * @param activity
	 * @return
	 */
	public static int getSoftKeyHeight(Activity activity) {
		// Difference between the real display height and the usable height, e.g. real 2340 and
		// usable 2214 give 126; below Jelly Bean MR1 getRealMetrics does not exist, so 0 is
		// returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return 0;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int oldSize = metrics.heightPixels;
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int newSize = metrics.heightPixels;
		if (newSize > oldSize) {
			return newSize - oldSize;
		} else {
			return 0;
		}
	}

	public static void showToastWithOptions(final Context context,
													final String message, int duration, boolean async) {
		// Empty text and the literal 'null' in any letter case are suppressed. async posts the
		// toast unconditionally; otherwise it is posted only while MXKit reports the app in the
		// foreground. Either way it is shown on the main looper, so callers may be on any thread.
		if (!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message)) {
			try {
				if (async) {
					new Handler(context.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(context, "", duration);
							toast.setText(message);
							toast.show();
						}
					});
				} else {
					MXKit kit = MXKit.getInstance();
					boolean foreground = kit.isForeground();
					if (foreground) {
						new Handler(context.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(context, "", duration);
								toast.setText(message);
								toast.show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showConfirmDialog(final Context context, String title, String msg,
										 final DialogInterface.OnClickListener onOk,
										 final DialogInterface.OnClickListener onCancel, boolean isCancelable) {
		// Fixed OK and Cancel labels from resources; onCancel may be null.
		showTextButtonsDialog(context, title, msg, context.getString(R.string.mx_ok), context.getString(R.string.mx_cancel), onOk, onCancel, isCancelable);
	}

	public static void showVideoPicker(final Context context, final int currentAttachmentsSize) {
		// Recording needs CAMERA and RECORD_AUDIO and opens the camera screen with code 4; the
		// library needs WRITE_EXTERNAL_STORAGE and opens VideoActivity with code 5, passing the
		// current attachment count. context must be an Activity, and a denial without rationale
		// does nothing.
		final PermissionRequest request = new PermissionRequest((Activity) context);
		new MXDialog.Builder(context).setTitle(context.getString(R.string.mx_dialog_title_please_select_video_src))
				.setItems(
						new String[]{context.getString(R.string.mx_dialog_option_from_camcorder), context.getString(R.string.mx_dialog_option_from_media_library)},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// camera
									request.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, new PermissionListener() {
										@Override
										public void onGranted() {
											// 有权限去执行操作
											Intent intent = new Intent(context, ConversationMessageCameraActivity.class);
											((Activity) context).startActivityForResult(intent, 4);
										}

										@Override
										public void onShouldShowRationale(List<String> deniedPermissions) {
											String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
											PermissionRequest.showDialog(context, msg);
										}

										@Override
										public void onDenied(List<String> deniedPermissions) {

										}
									});

								} else {
									request.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
										@Override
										public void onGranted() {
											Intent intent = new Intent(context, VideoActivity.class);
											intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", currentAttachmentsSize);
											((Activity) context).startActivityForResult(
													intent,
													5);
										}

										@Override
										public void onShouldShowRationale(List<String> deniedPermissions) {
											String msg = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
											PermissionRequest.showDialog(context, msg);
										}

										@Override
										public void onDenied(List<String> deniedPermissions) {

										}
									});

								}
							}
						}
						).show();
	}

	public static String getFallbackDeviceId(Context ctx) {
		// Serial, device id and package name joined without hashing; getDbCipherKey hashes the
		// result. getDeviceId sits outside the try, so its exception reaches the caller, where
		// getDbCipherKey catches it.
		TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String serial = "";
		try {
			serial = android.os.Build.SERIAL;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String imei = TelephonyMgr.getDeviceId();
		String packageName = ctx.getPackageName();
		String uuidSrc = serial + imei + packageName;
		return uuidSrc;
	}

	public static void showCharSequenceDialog(final Context context, String title, String msg, final CharSequence positive, final CharSequence negative,
			final DialogInterface.OnClickListener onPositive, final DialogInterface.OnClickListener onNegative, boolean isCancelable) {
		// onPositive is required and onNegative may be null; both buttons dismiss after the
		// callback, and any exception while building or showing is printed and swallowed.
		try {
			MXDialog.Builder b = new MXDialog.Builder(context);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPositive.onClick(dialog, which);
					dialog.dismiss();
				}
			});

			b.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onNegative != null) {
						onNegative.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});

			AlertDialog dlg = b.create();
			dlg.setCancelable(isCancelable);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void compressFileWithProgress(String filePath, final ProgressDialog progressDialog, final ImageCompressListener listener) {
		long start = System.currentTimeMillis();
		filePath = Uri.decode(filePath);
		File file = new File(filePath);
		Log.e("WBSysUtils", "source file size is " + file.length());
		// Files under 3 MB (3,145,728 bytes) go straight to listener.onSuccess without a dialog;
		// larger ones are compressed asynchronously by ImageCompressor into the thumbnail cache at
		// no more than 1920 by 1080 and 3 MB, with the dialog shown on start.
		if (file.length() < 3 * 1024 * 1024) {
			listener.onSuccess(file);
			return;
		}

		String dir = ConversationImageUtil.getThumbCacheDir();
		ImageCompressor.create(file, new File(dir)).maxSize(3 * 1024 * 1024).maxWidth(1920).maxHeight(1080).format(Bitmap.CompressFormat.JPEG).quality(4).listener(new ImageCompressListener() {
			@Override
			public void onError(Throwable e) {
				// On a compression error only the dialog is dismissed; the caller's listener is
				// not called.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				if (progressDialog != null) {
					progressDialog.show();
				}
			}

			@Override
			public void onSuccess(File compressFile) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listener.onSuccess(compressFile);
			}
		});
	}

	/**
	 * Device id, Android id, serial and package name, hashed with sha1 twice; a source that throws
	 * contributes '', a null one the text 'null'. The log line runs only when hashing fails and
	 * the raw text is returned.
	 */
	public static String getUniqueIdentifier(Context ctx) {
		String uuidSrc = "";
		String imei = "";
		String androidId = "";

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sNum = Build.SERIAL;
		String packageName = ctx.getPackageName();
		uuidSrc = imei + androidId + sNum + packageName;
		try {
			return HashUtils.sha1(HashUtils.sha1(uuidSrc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MXLog.log("mxdebug", "##[WBSysUtils][getUniqueIdentifier]deviceId is {} and androidId is {} SerialNum is {} and packageName is {}|uuid:{}", imei, androidId, sNum, packageName, uuidSrc);
		return uuidSrc;
	}

	public static void showTextButtonsDialog(final Context context, String title, String msg, final String positive, final String negative, final DialogInterface.OnClickListener onPositive,
			final DialogInterface.OnClickListener onNegative, boolean isCancelable) {
		// Same behaviour as showCharSequenceDialog with String labels: onPositive required,
		// onNegative optional, exceptions swallowed. showConfirmDialog and showSystemDialog end
		// here.
		try {
			MXDialog.Builder b = new MXDialog.Builder(context);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					onPositive.onClick(dialog, which);
					dialog.dismiss();
				}
			});

			b.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onNegative != null) {
						onNegative.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});

			AlertDialog dlg = b.create();
			dlg.setCancelable(isCancelable);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Rounded ratios of real to requested size, taking the smaller: 3000 by 4000 against 480
		// by 800 gives width 6.25 to 6 and height 5, so 5. An image within both bounds keeps 1.
		// BitmapFactory rounds the value down to a power of two, so 5 acts as 4.
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static String getUniqueIdentifierByPref(Context ctx) {
		MXSharePreferenceUtils sharePref = new MXSharePreferenceUtils(ctx);
		String isValid = sharePref.getString("UNIQUE_IDENTIFIER");
		MXLog.log("mxdebug", "WBSysUtils [getUniqueIdentifierByPre]getUniqueIdentifierByPre is {}", isValid);
		// Only the stored value 'NO_UNIQUE_IDENTIFIER' makes this compute and save a new id
		// through getUniqueIdentifier; any other stored value is returned as it is.
		if (TextUtils.equals(isValid, "NO_UNIQUE_IDENTIFIER")) {
			String uniqueIdentifier = getUniqueIdentifier(ctx);
			sharePref.saveString("UNIQUE_IDENTIFIER", uniqueIdentifier);
			MXLog.log("mxdebug", "WBSysUtils[getUniqueIdentifierByPre]saveString {}", uniqueIdentifier);
			return uniqueIdentifier;
		} else {
			return isValid;
		}
	}

	public static Dialog createConfirmDialog(final Context context, String title, String msg, final String positive, final String negative,
			final DialogInterface.OnClickListener onPositive, final DialogInterface.OnClickListener onNegative, boolean isCancelable) {
		// Builds but does not show the dialog; both callbacks are optional, and null comes back if
		// building throws.
		Dialog dlg = null;
		try {
			MXDialog.Builder b = new MXDialog.Builder(context);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onPositive != null) {
						onPositive.onClick(dialog, which);
					}
					dialog.dismiss();

				}
			});

			b.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onNegative != null) {
						onNegative.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});

			dlg = b.create();
			dlg.setCancelable(isCancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dlg;
	}

	public static int checkAttachmentSize(Context context, String url) {
		// Returns 1 when the file is missing, 0 when it fits the upload limit, and -1 when the url
		// is empty or the file is larger: with a 50 MB limit a 60 MB file gives -1.
		if (url != null && !"".equals(url)) {
			File file = new File(url);
			if (!file.exists()) {
				MXLog.log("mxdebug", "[checkAttachementSize] file not exist");
				return 1;
			}

			int uploadedFileMaxSize = getUploadMaxSizeMb();

			MXLog.log("mxdebug", "[checkAttachementSize] file length {} and uploadedFileMaxSize is {}", file.length(), uploadedFileMaxSize);

			if (file.length() <= uploadedFileMaxSize * 1024 * 1024) {
				return 0;
			}
		}
		MXLog.log("mxdebug", "[checkAttachementSize] filePath is null");
		return -1;
	}

	@SuppressWarnings("unused")
	private static String getHashedDeviceId(Context ctx) {
		// Same sources and double sha1 as getUniqueIdentifier, returning the raw concatenation
		// when hashing fails, without logging.
		String uuidSrc = "";
		String imei = "";
		String androidId = "";

		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sNum = Build.SERIAL;
		String packageName = ctx.getPackageName();
		uuidSrc = imei + androidId + sNum + packageName;
		try {
			return HashUtils.sha1(HashUtils.sha1(uuidSrc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return uuidSrc;
	}

	public static void showOkDialog(Context context, String title, String msg, final DialogInterface.OnClickListener onOk, boolean cancelable) {
		// onOk may be null; the button always dismisses, and showAlertDialog forwards here.
		try {
			MXDialog.Builder b = new MXDialog.Builder(context);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onOk != null) {
						onOk.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});

			AlertDialog dlg = b.create();
			dlg.setCancelable(cancelable);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean databaseExists(String fileName) {
		// Looks in the same databases folder that clearAllData removes.
		File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", fileName);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Android id, serial and package name only, so no telephony call is made; hashed with sha1
	 * twice, or logged and returned raw when hashing fails.
	 */
	public static String getUniqueIdentifierWithoutDeviceId(Context ctx) {
		String uuidSrc = "";
		String androidId = "";
		try {
			androidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sNum = Build.SERIAL;
		String packageName = ctx.getPackageName();
		uuidSrc = androidId + sNum + packageName;
		try {
			return HashUtils.sha1(HashUtils.sha1(uuidSrc));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		MXLog.log("mxdebug", "####[WBSysUtils][getUniqueIdentifierWithoutDeviceID] androidId is {} SerialNum is {} and packageName is {}|uuid:{}", androidId, sNum, packageName, uuidSrc);
		return uuidSrc;
	}

	public static void showOkTextDialog(Context context, String title, String msg, final String positive, final DialogInterface.OnClickListener onOk, boolean isCancelable) {
		// Like showOkDialog but with caller-supplied button text.
		try {
			MXDialog.Builder b = new MXDialog.Builder(context);
			b.setTitle(title);
			b.setMessage(msg);
			b.setPositiveButton(positive, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (onOk != null) {
						onOk.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});

			AlertDialog dlg = b.create();
			dlg.setCancelable(isCancelable);
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isVpnKitAvailable() {
		boolean vpnKitAvailable = false;
		// The VPN module counts as present when its manager class loads; a ClassNotFoundException
		// means absent. isTunnelEnable also needs the configuration switch.
		try {
			Class<?> MXVPNKitClass = Class.forName("com.welbefen.mxsocks.manager.MXVPNKit");
			if (MXVPNKitClass != null) {
				vpnKitAvailable = true;
			}
		} catch (Exception e) {
		}
		return vpnKitAvailable;
	}

	public static String getUrlParam(String url, String key) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		// Splits the text after the first '?' on '&' and takes the first pair containing key, with
		// 'key=' removed; without a '?' the whole url is scanned. 'a?x=1&y=2' with key 'y' gives
		// '2'; no match or an empty url gives ''.
		int questionPos = url.indexOf("?");
		String paramUrl = url.substring(questionPos + 1);
		String[] paramArray = paramUrl.split("&");
		String value = "";
		for (String param : paramArray) {
			if (param.contains(key)) {
				value = param.replace(key + "=", "");
				break;
			}
		}
		return value;
	}

	public static Dialog showLoadingDialog(Context context, boolean cancelable, String showMsg) {
		// Shows the sending text when showMsg is empty; touching outside never cancels it and the
		// back key does only when cancelable. The caller owns the returned dialog and must dismiss
		// it.
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getString(R.string.mx_warning_dialog_title));
		builder.setMessage(null);
		View views = View.inflate(context, R.layout.mx_mail_action_dialog_loading, null);
		TextView tvLoading = (TextView) views.findViewById(R.id.tv_mx_mail_dialog_loading);
		if (!TextUtils.isEmpty(showMsg)) {
			tvLoading.setText(showMsg);
		} else {
			tvLoading.setText(context.getString(R.string.mx_dialog_sending));
		}
		builder.setView(views);
		Dialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static boolean deleteDatabase(String fileName) {
		// false both when the file is absent and when deletion fails.
		File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static ScheduleStatus parseScheduleStatus(String status) {
		// Any other text, including null, gives null.
		ScheduleStatus scheduleStatus = null;
		if (TextUtils.equals(status, "ongoing")) {
			scheduleStatus = ScheduleStatus.ONGOING;
		} else if (TextUtils.equals(status, "ending")) {
			scheduleStatus = ScheduleStatus.ENDING;
		} else if (TextUtils.equals(status, "overdue")) {
			scheduleStatus = ScheduleStatus.OVERDUE;
		} else if (TextUtils.equals(status, "unsetting")) {
			scheduleStatus = ScheduleStatus.UNSETTING;
		}
		return scheduleStatus;
	}

	@SuppressLint("CheckResult")
	public static void addWaterMark(final View view, float opacity) {
		// The runtime switch is used when MXKit has one, otherwise the configuration's; a
		// watermark is added when that switch is on and the view is non-null, or when the open
		// conversation is a secrecy conversation.
		if ((MXKit.getInstance().isWaterMarkExist() ? MXKit.getInstance().isWaterMarkEnable() : MXKit.getInstance().getKitConfiguration().isWaterMarkEnable()) && view != null
				|| ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation())) {
			final String waterMarkUrl = getWatermarkUrl();
			// mx_water_mark_columns is a string resource parsed as an int; zero or less turns the
			// watermark off before any listener is added.
			final int columns = Integer.parseInt(view.getContext().getResources().getString(R.string.mx_water_mark_columns));
			if (columns <= 0) {
				return;
			}
			// Waits for a layout with a non-zero width, loads the watermark image at its original
			// size, scales it to one column wide with the height kept in ratio, and tiles it as
			// the background. Width 1080 with 3 columns gives 360-pixel columns, so a 720 by 240
			// image becomes 360 by 120. Load errors are ignored.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("CheckResult")
				@Override
				public void onGlobalLayout() {
					int measureWidth = view.getWidth();
					if (measureWidth > 0) {
						ImageLoader.getInstance().loadImageAsync(view.getContext(), waterMarkUrl, ImageLoader.DEFAULT_OPTIONS.override(Integer.MIN_VALUE)
								, Bitmap.class)
								.map(bitmap -> {
									// Integer division happens before the float conversion: width
									// 1000 with 3 columns gives 333, not 333.33.
									final float columnWidth = measureWidth / columns;
									final float scale = columnWidth / bitmap.getWidth();
									Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) columnWidth, (int) (bitmap.getHeight() * scale), true);
									BitmapDrawable drawable = new BitmapDrawable(scaledBitmap);
									drawable.setTargetDensity(scaledBitmap.getDensity());
									drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
									drawable.setDither(true);
									return drawable;
								}).subscribe(drawable -> {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										view.setBackground(drawable);
									} else {
										view.setBackgroundDrawable(drawable);
									}
								}, throwable -> {
								});
						// The listener removes itself after the first layout with a width, so the
						// image is loaded once per call.
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
		}
		return;
	}

	/**
	 * 清空缓存图片
	 */
	public static void clearImageDiskCache(final String cachePath) {
		// Runs on the global pool and returns at once; clearImageCache does the same work on the
		// calling thread.
		ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				ImageCacheUtils.clearDiskCache(cachePath);
			}
		});
	}

	public static String getWatermarkUrl() {
		// Server host plus /photos/watermark with the URL-encoded login name as loginname and the
		// encoded display name as a bare query part: login 'a b' and name 'n' give
		// '<host>/photos/watermark?loginname=a+b&n'. null when there is no user.
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		if (userAccount == null) {
			return null;
		}
		String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
		String name = userAccount.getCurrentIdentity().getName();
		try {
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String loginname = userAccount.getLogin_name();
		try {
			loginname = URLEncoder.encode(loginname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String param = "/photos/watermark?loginname=" + loginname + "&" + name;
		return serverHost + param;
	}

	public static void installApk(Context context, String path) {
		try {
			File file = new File(path);
			// Builds a content URI through the kit's file provider and grants read access to the
			// installer; any failure, such as a path outside the provider's configured folders, is
			// logged and dropped.
			Uri apkUri = FileProvider.getUriForFile(context, KitCommonUtils.getFileProviderAuthority(context), file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			MXLog.log("mxdebug", "[WBSysUtils][installApk]Exceptionis {}", e);
			e.printStackTrace();
		}
	}

	public static MXAppInfo toMXAppInfo(AppInfo info) {
		// Copies five fields; the other MXAppInfo fields keep their defaults.
		MXAppInfo result = new MXAppInfo();
		result.setAppID(info.getApp_id());
		result.setAvatarUrl(info.getAvatar_url());
		result.setChatDisplayOrder(info.getApp_order());
		result.setId(info.getId());
		result.setName(info.getName());
		return result;
	}

	public static void openUri(Context context, Uri uri) {
		// mailto links go to the in-kit composer when the feature checker enables mail and the
		// mail app is on, otherwise to the system handler; if nothing resolves the intent a toast
		// asks to install a mail app. Other URIs, and a null uri, open with ACTION_VIEW.
		if (uri != null && "mailto".equals(uri.getScheme())) {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			ResolveInfo info = pm.resolveActivity(intent, 0);
			if (info == null) {
				KitCommonUtils.showToastResId(context, R.string.mx_toast_please_install_mail_app, Toast.LENGTH_SHORT);
			} else {
				if (FeatureChecker.getInstance(context).isMailEnabled()) {
					if (MXMail.isMailAppEnable(context)) {
						intent.setClass(context, MessageCompose.class);
					}
				}

				context.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			context.startActivity(intent);
		}
	}

	public static String getThreadName() {
		// Compares thread ids, so any thread other than the main one reports 'WorkThread'.
		return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId() ? "MainThread" : "WorkThread";
	}

	public static org.json.JSONArray toJsonArray(List<MXAppInfo> list) {
		// A null list gives null; a put that throws ends the loop, and the entries built so far
		// are returned.
		if (list == null) {
			return null;
		}
		org.json.JSONArray jsonArray = new org.json.JSONArray();
		try {
			for (MXAppInfo info : list) {
				org.json.JSONObject json = new org.json.JSONObject();
				json.put("id", info.getId());
				json.put("appID", info.getAppID());
				json.put("name", info.getName());
				json.put("avatarUrl", info.getAvatarUrl());
				json.put("chatDisplayOrder", info.getChatDisplayOrder());
				json.put("type", info.getType());
				json.put("version_code", info.getVersion_code());
				json.put("oid", info.getOid());
				json.put("package_name", info.getPackage_name());
				json.put("android_launcher", info.getAndroid_launcher());
				json.put("url", info.getUrl());
				json.put("auth_enable", info.isAuth_enable());
				json.put("is_default_install", info.is_default_install());
				jsonArray.put(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	public static void refreshConversation(final Context context, final Conversation conversation, Intent intent) {
		// Puts the unread count into intent for the screen being opened, then on a new thread
		// clears unread state step by step; each step runs only when its flag is set.
		if (conversation == null) {
			return;
		}
		final int unReadMsgCount = conversation.getUnread_messages_count();
		if (unReadMsgCount > 0 && intent != null) {
			intent.putExtra("conversation_unread", unReadMsgCount);
		}
		MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) refresh chat start");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The count is read again on the worker; the database is written before the object
				// is set to 0, and the remote read mark, the local badge and the notification
				// follow.
				if (conversation.getUnread_messages_count() > 0) {
					ChatDatabase.getInstance(context).updateConversationUnreadCount(conversation, 0);
					conversation.setUnread_messages_count(0);

					// clear remote numeric badge
					new ConversationService().markRead(conversation.getLast_msg_id(), new ServiceCallback(context));
					// clear local numeric badge
					ConversationSynchronizer.getInstance().removeSyncMessageNumber(conversation.getConversation_id());
					// remove notification
					MXKit.MXChatNotificationListener notificationListener = MXKit.getInstance().getChatNotifyListener();
					if (notificationListener != null) {
						notificationListener.dismissNotification(context, conversation.getConversation_id());
					}

				}
				// The @me flag is handled by the tool bar helper, cleared on the object and in the
				// database, and the chat list is refreshed.
				if (conversation.isSomeoneAtMe()) {
					// clear @me info.
					ChatToolBarHelper.getInstance().handleAtMeConversationClick(context, conversation);
					conversation.setSomeoneAtMe(false);
					ChatDatabase.getInstance(context).updateSomeoneAtMe(conversation);
					ChatController.getInstance().refreshChatList(context);
				}
				if (conversation.isUnreadVipMsg()) {
					// handle vip conversation click.
					ChatToolBarHelper.getInstance().handleVipConversationClick(context, conversation);
					conversation.setUnreadVipMsg(false);
					ChatDatabase.getInstance(context).updateConversationUnreadVip(conversation);
				}
				if (conversation.isNoticeUnRead()) {
					// update notice info.
					conversation.setNoticeUnRead(false);
					ChatDatabase.getInstance(context).updateNoticeUnread(conversation.getConversation_id(), conversation.getCurrent_user_id(), false);
				}
				// The chat cache keeps its own unread mark, cleared last.
				if (ChatCache.getInstance().isUnRead(context, conversation.getConversation_id())) {
					ChatCache.getInstance().markRead(context, conversation.getConversation_id());
				}

				// The broadcast is posted to the main looper after every database update, without
				// a server refresh.
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) sendDispatchUnseen start");
						sendUnreadDispatch(context, false);
						MXLog.log("mxdebug", "[MXChatActivity][onItemClick](Slow) sendDispatchUnseen end");
					}
				});
			}
		}).start();
	}

	public static void showToastResId(Context context, int resId, int duration) {
		// The no-network string goes through the text path, any other resource through
		// showToastInternal; both skip the toast when the app is not in the foreground.
		if (resId == R.string.mx_error_no_network) {
			showToastWithOptions(context, getNoNetworkMessage(context), duration, false);
		} else {
			showToastInternal(context, resId, duration, false);
		}
	}

	public static void copyFile(File sourceFile, File targetFile) {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		// Copies in 5 KB chunks; any failure is swallowed, so the target may be partial or
		// missing, and both streams are closed in finally.
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourceFile));

			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));

			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} catch (Exception e) {
		} finally {
			if (inBuff != null) {
				try {
					inBuff.close();
				} catch (IOException e) {
				}
			}
			if (outBuff != null) {
				try {
					outBuff.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 检查设备是否存在虚拟按键栏
	 * 
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean hasNavigationBar(Context context) {
		// The system config_showNavigationBar decides when present, unless qemu.hw.mainkeys says
		// '1' (no bar) or '0' (bar); without that resource a device with no permanent menu key is
		// taken to have a bar.
		boolean hasNavigationBar = true;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id != 0) {
			boolean showNavigationBar = rs.getBoolean(id);

			// qemu.hw.mainkeys overrides the resource value
			String sNavBarOverride = getQemuMainKeys();
			if ("1".equals(sNavBarOverride)) {
				hasNavigationBar = false;
			} else if (!"0".equals(sNavBarOverride)) {
				hasNavigationBar = showNavigationBar;
			}
			return hasNavigationBar;
		}

		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	public static void showToastInternal(final Context context,
										  final int resId, final int duration, boolean async) {
		// Same foreground and async rules as showToastWithOptions, with the text taken from a
		// resource id.
		try {
			if (async) {
				new Handler(context.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(context, "", duration);
						toast.setText(resId);
						toast.show();
					}
				});
			} else {
				MXKit kit = MXKit.getInstance();
				boolean foreground = kit.isForeground();
				if (foreground) {
					new Handler(context.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(context, "", duration);
							toast.setText(resId);
							toast.show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showContactActions(final Context context, final String name, final String phone) {
		// context must be an Activity for the permission request; ContactDialogClickListener
		// handles the two choices.
		final PermissionRequest request = new PermissionRequest((Activity) context);

		MXDialog.Builder builder = new MXDialog.Builder(context);
		String[] items = new String[] { context.getString(R.string.mx_dialog_operation_item_save_contacts), context.getString(R.string.mx_dialog_operation_item_add_new_contacts) };

		builder.setItems(items, new ContactDialogClickListener(request, context, name, phone));
		builder.show();
	}

	public static void hideKeyboard(Context context, View targetView) {
		// A null view returns early, since its window token is needed.
		if (targetView == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
	}

	public static void showToast(Context context, String content, int duration) {
		showToastWithOptions(context, content, duration, false);
	}

	public static String compressImageIfNeeded(String filePath) {
		// The result follows compressImageSync.
		return compressImageSync(filePath);
	}

	public static void displayOrnament(String imgUrl, ImageView imageView) {
		// The URL goes through ImageUtil.resolveUrl before loading with the ornament display
		// options.
		ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(imgUrl), imageView, MXKit.getInstance().getOrnamentDisplayImageOptions());
	}

	private synchronized static String compressImageSync(String filePath) {
		long start = System.currentTimeMillis();
		// Files under 4 MB (4,194,304 bytes) come back as the decoded path; larger ones are
		// compressed synchronously into the thumbnail cache at no more than 1920 by 1080 and 4 MB.
		// If compression throws or returns null the decoded source path is returned. Like the
		// other static synchronized methods, this holds the class monitor.
		filePath = Uri.decode(filePath);
		File file = new File(filePath);
		Log.e("WBSysUtils", "source file size is " + file.length());
		if (file.length() < 4 * 1024 * 1024) {
			return filePath;
		}

		String dir = ConversationImageUtil.getThumbCacheDir();
		File targetFile = new File(dir);
		try {
			File compressedFile = ImageCompressor.create(file, targetFile).maxSize(4 * 1024 * 1024).maxWidth(1920).maxHeight(1080).format(Bitmap.CompressFormat.JPEG).quality(4).compress();
			
			if (compressedFile != null) {
				Log.e("WBSysUtils", "target file size is " + compressedFile.length());
				filePath = compressedFile.getAbsolutePath();
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		long elapsedSmall = System.currentTimeMillis() - start;
		String strTime = "prepare small image: " + elapsedSmall;

		return filePath;
	}

	public static ArrayList<PopCenterEntity> getFileQueryPopItems(Context context) {
		ArrayList<PopCenterEntity> popCenterEntities = new ArrayList<>();

		// Order matters to the caller: followed-by-me first, then uploaded-by-me.
		PopCenterEntity fileFollowByMeQueryEntity = new PopCenterEntity();
		fileFollowByMeQueryEntity.setName(FileQueryType.FILE_FOLLOW_BY_ME.getDesc(context));
		PopCenterEntity fileReportByMeQueryEntity = new PopCenterEntity();
		fileReportByMeQueryEntity.setName(FileQueryType.FILE_UPLOAD_BY_ME.getDesc(context));
		popCenterEntities.add(fileFollowByMeQueryEntity);
		popCenterEntities.add(fileReportByMeQueryEntity);

		return popCenterEntities;
	}

	public static void saveUniqueIdentifier(Context context, String uniqueIdentifier) {
		MXSharePreferenceUtils sharePref = new MXSharePreferenceUtils(context);
		// Overwrites whatever getUniqueIdentifierByPref would return next.
		sharePref.saveString("UNIQUE_IDENTIFIER", uniqueIdentifier);
		MXLog.log("mxdebug", "WBSysUtils [updateUniqueIdentifierByPre]uniqueIdentifier is {}", uniqueIdentifier);
		MXLog.log("mxdebug", "WBSysUtils [updateUniqueIdentifierByPre]Success!!");

	}

	/**
	 * judge whether have three file
	 * 
	 * @return
	 */
	public static boolean hasAllDatabases() {
		// All three ciphered database files must exist under the databases folder.
		boolean preferenceExists = KitCommonUtils.databaseExists("PREFERENCE_CIPHERED.db");
		boolean localcacheExists = KitCommonUtils.databaseExists("LOCALCACHE_CIPHERED.db");
		boolean conversationExists = KitCommonUtils.databaseExists("CONVERSATION_CIPHERED.db");
		return preferenceExists && localcacheExists && conversationExists;
	}

	public static void displayAvatar(String imgUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, MXKit.getInstance().getAvatarDisplayImageOptions());
	}

	public static int getUploadMaxSizeMb() {
		// 50 MB unless there is a current user, in which case the client settings value for the
		// account is used.
		int uploadedFileMaxSize = 50;
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			int current_user_id = userAccount.getAccount_id();
			ClientSettings settings = CacheManager.getInstance().getClientSettings(current_user_id);
			uploadedFileMaxSize = settings.getUploaded_file_max_size();
		}
		return uploadedFileMaxSize;
	}

	public static void deleteCachedObject(final String cachedName) {
		long start = System.currentTimeMillis();
		synchronized (fileLock) {
			// The exact '<name>.so' is deleted when present; otherwise every file in the
			// serializable folder whose name starts with cachedName, so 'chat' removes 'chat_1.so'
			// and 'chatlist.so'. fileLock is held throughout.
			File file = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable/" + cachedName + ".so");

			if (file.exists()) {
				file.delete();
			} else {
				// 删除以该名称开头的缓存文件
				File folder = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/serializable");
				if (folder.exists() && folder.isDirectory()) {
					File[] matchedFiles = folder.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							if (name.startsWith(cachedName)) {
								return true;
							}
							return false;
						}
					});
					if (matchedFiles.length > 0) {
						for (int i = 0; i < matchedFiles.length; i++) {
							if (matchedFiles[i].exists()) {
								matchedFiles[i].delete();
							}
						}
					}
				}
			}
			long duration = System.currentTimeMillis() - start;
			HttpLogHelper.logDebug("deleteObj", cachedName + " -> " + Thread.currentThread().getName() + " " + duration + "ms");
		}
	}

	public static ArrayList<PopCenterEntity> getMessageQueryPopItems(Context context) {
		ArrayList<PopCenterEntity> popCenterEntities = new ArrayList<>();

		// Four entries in the order attention, all, myself, store.
		PopCenterEntity attentionQueryEntity = new PopCenterEntity();
		attentionQueryEntity.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MY_ATTENTION.getDesc(context));

		PopCenterEntity officalQueryEntity = new PopCenterEntity();
		officalQueryEntity.setName(MessageQueryType.MESSAGE_QUERY_TYPE_ALL.getDesc(context));
		PopCenterEntity myReplyQueryEntity = new PopCenterEntity();
		myReplyQueryEntity.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MYSELF.getDesc(context));
		PopCenterEntity myStore = new PopCenterEntity();
		myStore.setName(MessageQueryType.MESSAGE_QUERY_TYPE_MY_STORE.getDesc(context));
		popCenterEntities.add(attentionQueryEntity);
		popCenterEntities.add(officalQueryEntity);
		popCenterEntities.add(myReplyQueryEntity);
		popCenterEntities.add(myStore);
		return popCenterEntities;
	}

	public static void openContactDetailMe(Context context, int personId) {
		if (!isNetworkAvailable(context)) {
			showToastResId(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
			return;
		}

		// Opens the own-profile screen after the same network check as the other contact helpers.
		Intent intent = new Intent(context, ContactDetailMeActivity.class);
		intent.putExtra("person_id", personId);
		context.startActivity(intent);
	}

	public static void dialPhone(Context context, String phoneNum) {
		// Trims the number; ACTION_DIAL only fills the dialer, and an empty number does nothing.
		if (phoneNum != null && !"".equals(phoneNum.trim())) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNum.trim()));
			context.startActivity(intent);
		}
	}

	public static void displayLinkThumbnail(String imgUrl, ImageView imageView) {
		ImageLoader.getInstance().displayImage(imgUrl, imageView, Constant.linkAvatarOptions);
	}

	public static void openContactDetailDefault(Context context, int personId) {
		// Forwards with needResumeActivity and showSendButton both true.
		openContactDetailOrPublic(context, personId, true, true);
	}

	public static void startWaitForCall(final Context context, String name, String avatar, String call_number) {
		// Opens the waiting screen only when a non-empty call number is given.
		if (call_number != null && !"".equals(call_number.trim())) {
			Intent intent = new Intent(context, WaitForCallActivity.class);
			intent.putExtra("call_name", name);
			intent.putExtra("call_avatar", avatar);
			intent.putExtra("call_number", call_number);
			context.startActivity(intent);
		}
	}

	public static void installApkFile(Context context, String filePath) {
		MXLog.log("app", "[WBSysUtils][installApk] start to install apk!");
		// The session is marked authorized before the install intent starts.
		AppSessionState.getInstance().setAuthorized(true);
		MXLog.log("mxdebug", "[WBSysUtils][installApk]filePath is {}", filePath);
		installApk(context, filePath);
		MXLog.log("mxdebug", "[WBSysUtils][installApk]Build.VERSION.SDK_INT is {}", Build.VERSION.SDK_INT);
	}

	public static void openContactDetailWithRole(Context context, int personId, boolean needResumeActivity) {
		openContactDetailOrPublic(context, personId, needResumeActivity, true);
	}

	public static void logout(Context context) {
		// keepChatDB false closes the chat database, preference engine and cache engine before
		// deleting.
		clearAllData(context, false);
	}

	/**
	 * 在线文档屏幕截屏权限
	 * 
	 * @return
	 */
	public static boolean isScreenshotAllowed() {
		// true when there is no user; otherwise the client settings value for the account.
		boolean isAllownecloud = true;
		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
		if (currentUser != null) {
			int iUserId = currentUser.getAccount_id();
			ClientSettings settings = CacheManager.getInstance().getClientSettings(iUserId);
			isAllownecloud = settings.isAndroid_Allowed_Sceenshot();
		}

		return isAllownecloud;
	}

	public static void openContactDetailOrPublic(Context context, int personId, boolean needResumeActivity, boolean showSendButton) {
		// Role code 3 opens the public-account detail, role 5 opens nothing, and any other role or
		// an uncached person opens the regular detail, with CLEAR_TOP when needResumeActivity is
		// set.
		if (!isNetworkAvailable(context)) {
			showToastResId(context, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
			return;
		}
		CachePerson person = PersonCacheManager.getInstance().getPersonById(context, personId);
		if (person != null && person.getRole_code() == 3) {
			Intent intent = new Intent(context, ConversationActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Intent contactDetailIntent = new Intent(context, ContactDetailPublicActivity.class);
			contactDetailIntent.putExtra("person_id", personId);
			context.startActivity(contactDetailIntent);
		} else if (person != null && person.getRole_code() == 5) {
			// robots have no contact detail
		} else {
			Intent intent = new Intent(context, ContactDetailActivity.class);
			intent.putExtra("person_id", personId);

			if (needResumeActivity) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			intent.putExtra("show_send_button", showSendButton);
			context.startActivity(intent);
		}
	}

	// The kit's screens name some of the helpers above in other forms; these hand on to them.

	public static void toRead(Context context, Conversation conversation, Intent intent) {
		refreshConversation(context, conversation, intent);
	}

	public static void prepareConversationIntent(Context context, Conversation conversation, Intent intent) {
		refreshConversation(context, conversation, intent);
	}

	public static void drawWatermark(View view, float opacity) {
		addWaterMark(view, opacity);
	}

	public static void downloadFile(Context context, ConversationMessage message, boolean showDialog) {
		downloadChatMessageFile(context, message, showDialog);
	}

	public static void openFile(Context context, ConversationMessage message, boolean showDialog) {
		downloadChatMessageFile(context, message, showDialog);
	}

	/** With a cloud drive a file tap offers the file menu (save to the drive and so on). */
	public static boolean shouldShowFileDialog(Context context) {
		return hasCloudDrive(context);
	}

	public static boolean isFileClickHandledInApp(Context context) {
		return hasCloudDrive(context);
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** A phone number as shown in lists, masked as configured. */
	public static String formatPhoneNumber(String phone) {
		return maskPhone(phone);
	}

	public static String formatDisplayValue(String value) {
		return maskPhone(value);
	}

	/** The largest attachment the server takes, in MB. */
	public static int getMaxAttachmentSize() {
		return getUploadMaxSizeMb();
	}

	/** A smaller copy of the image for upload (null when it can't be read). */
	public static String compressImage(String filePath, int width, int height) {
		// width and height are not passed on; the result is the decoded input path unless the file
		// is 4 MB or more and compression returns a file.
		return compressImageIfNeeded(filePath);
	}

	public static String getWaterMarkUrl() {
		return getWatermarkUrl();
	}

	public static void openPersonDetail(Context context, int personId) {
		openContactDetailOrPublic(context, personId, false, true);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToastResId(context, resId, duration);
	}

	public static void showToastRes(Context context, int resId, int duration) {
		showToastResId(context, resId, duration);
	}

	public static void showResToast(Context context, int resId, int duration) {
		showToastResId(context, resId, duration);
	}

	public static void showTextToast(Context context, String text, int duration) {
		showToast(context, text, duration);
	}

	public static void showAlertDialog(Context context, String title, String message) {
		showOkDialog(context, title, message, null, true);
	}

	public static void showAlertDialog(Context context, String title, String message,
									   DialogInterface.OnClickListener onOk, boolean cancelable) {
		showOkDialog(context, title, message, onOk, cancelable);
	}

	public static void showSystemDialog(Context context, String title, String message, String positive, String negative,
										DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
										boolean cancelable) {
		showTextButtonsDialog(context, title, message, positive, negative, onPositive, onNegative, cancelable);
	}

	/** Tells the tab bar to recount unread messages; with refresh, after asking the server. */
	public static void updateConversationBadge(Context context, boolean refresh) {
		sendUnreadDispatch(context, refresh);
	}

	public static void showConfirmDialog(Context context, String title, String message, String positive, String negative,
										 DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
										 boolean cancelable) {
		showTextButtonsDialog(context, title, message, positive, negative, onPositive, onNegative, cancelable);
	}

	/** A link outside the hosts that may receive the kit's parameters. */
	public static boolean isExternalUrl(Context context, String url) {
		return !isInWebParamWhiteList(context, url);
	}

	/**
	 * The circle's unread mark was set or cleared in the preferences; the host's tab bar is told to
	 * read it again.
	 */
	public static void setCircleUnreadMark(Context context, boolean hasUnread) {
		sendUnreadDispatch(context, false);
	}

	/** The id this device logs in and registers with. */
	public static String getDeviceUniqueId(Context context) {
		return com.welbefen.kit.utils.DeviceInfoHelper.getDeviceId(context);
	}

	public static android.content.pm.PackageInfo getPackageInfo(Context context) throws android.content.pm.PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/** Drops the cached copy of an image (such as a conversation avatar that changed). */
	public static void clearImageCache(String url) {
		// Runs on the calling thread, unlike clearImageDiskCache.
		ImageCacheUtils.clearDiskCache(url);
	}

	/**
	 * Restores the logged-in account from its cached copy before a token login uses it.
	 */
	public static void initLoginState(Context context) {
		CacheManager.getInstance().getCurrentUser();
	}

	/**
	 * Records whether the kit finished setting up a session (login, or start with a saved token).
	 */
	public static void setInitComplete(Context context, boolean complete) {
		// Stored in the private mx_kit_state preferences under init_complete; apply writes to disk
		// in the background.
		context.getSharedPreferences("mx_kit_state", Context.MODE_PRIVATE).edit().putBoolean("init_complete", complete).apply();
	}

	/**
	 * Requests go through the VPN tunnel only when its module is installed and the configuration
	 * turns it on.
	 */
	public static boolean isTunnelEnable() {
		// The configuration is checked for null before isVpnEnable is called with the app context.
		return isVpnKitAvailable() && MXKit.getInstance().getKitConfiguration() != null
				&& MXKit.getInstance().getKitConfiguration().isVpnEnable(MXKit.getAppContext());
	}

	/**
	 * Reads a module's cached data once, so its first screen need not wait for the disk.
	 */
	public static void preloadModule(String module) {
		// The object read is discarded; a missing file simply yields null.
		readObjectFromCache(module);
	}
}
