/*
 * Plays a chat message's video from a local file, and downloads the file first when it is not
 * already on the device. onCreate reads the intent and resolves the target file, either from the
 * video cache directory plus a file name or from a preview path. initView then wires up the
 * controls and, when the file is absent, calls startDownload. startDownload shows a thumbnail mask
 * and a progress ring while DownloaderManager fetches the file. The completion callback marks the
 * message read, stores the local path as its preview URL and starts playback. Back and cancel go
 * through a discard dialog while a download is unfinished, and a long press offers to save the
 * file. Every call to finish returns the last playing and total time to the caller.
 */
package com.welbefen.kit.internal.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.util.ConversationImageUtil;
import com.welbefen.kit.internal.im.util.OrientationManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatController;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.MXVariableTextView;
import com.welbefen.kit.ui.widget.customvideoview.BDVideoView;
import com.welbefen.kit.ui.widget.customvideoview.utils.StringUtils;
import com.welbefen.kit.ui.widget.customvideoview.view.CircleProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatDatabase;
import unnamed.CacheManager;
import unnamed.ChatMessageHelper;
import unnamed.MessageCache;
import io.reactivex.functions.Consumer;

public class ConversationMessageRecordPreviewActivity extends BaseActivity
		implements View.OnTouchListener {
	private BDVideoView videoView;
	private CircleProgressView progressView;
	private int fileId;
	private OrientationManager readTracker;
	private LinearLayout downloadMask = null;
	private ImageView downloadingIcon = null;
	private String fileName = null;
	private File localFile = null;
	private DownloaderManager downloader = null;
	private String downloadUrl = null;
	private GestureDetector gestureDetector;
	/**
	 * True when the resolved local file did not exist at creation. It decides whether initView
	 * starts a download or onCreate plays the file at once.
	 */
	private boolean needsDownload;
	/**
	 * Set only by the download completion callback. Back handling, the cancel button and the
	 * discard dialog read it to decide whether to prompt or to cancel the task.
	 */
	private boolean downloaded;
	private boolean alreadySaved;
	/**
	 * Read from the is_need_update extra (default true). It gates the read marking and the
	 * database update after a download.
	 */
	private boolean needUpdate;
	/**
	 * Assigned only inside the download completion callback when a message update runs. Otherwise
	 * it stays null, so the long-press check and the cloud-drive type fall back to their defaults.
	 */
	private ConversationMessage previewMessage;
	private ImageButton cancelButton;
	private MXVariableTextView titleView;
	private boolean cancelable;
	private int fileIndex;
	private int resultCode = 0;
	/**
	 * Cleared by updateSaveState or by a failed download. Only the album-save option checks it.
	 */
	private boolean saveEnabled = true;
	private int retryCount = 0;
	private boolean paused = false;
	private boolean loadStarted = false;
	private String previewTitle;
	/**
	 * -999 means the id was not supplied. Both ids are read from the intent only when a download
	 * is needed, and completed() skips the message update unless both are set.
	 */
	private int messageId = -999, conversationId = -999;
	private double videoLength;
	private String thumbnailUrl;
	private boolean secretChat;
	/**
	 * Defaults to true. With nothing to download and cancelable off, back finishes without a
	 * dialog.
	 */
	private boolean previewOnly = true;
	/**
	 * When false, the touch listener is never attached, so the long-press save options cannot
	 * appear.
	 */
	private boolean hasExtraOps = true;
	public static final String EXTRA_HAS_EXTRA_OPS = "has_extra_ops";
	/**
	 * -1 is what the result extras carry when the video view had no play info at finish.
	 */
	private int savedTotalTime = -1;
	private int savedPlayingTime = -1;

	/**
	 * Saving is disabled for a file that is already saved or for a cancelable preview.
	 */
	private void updateSaveState() {
		if (alreadySaved || cancelable) {
			saveEnabled = false;
		} else {
			saveEnabled = true;
		}
	}

	/**
	 * In pure preview mode with nothing to download, this finishes at once. Otherwise it asks
	 * first only while a download URL exists and the file is not yet downloaded. downloadUrl is
	 * assigned only when a download was needed, so an existing file always finishes directly.
	 */
	private void handleBackRequest(boolean requestedByBackButton) {
		if (previewOnly && !needsDownload && !cancelable) {
			this.finish();
			return;
		}
		if (downloadUrl != null && !"".equals(downloadUrl) && !downloaded) {
			showDiscardDialog();
		} else {
			this.finish();
		}
	}

	/**
	 * Shows the progress ring and the mask, loads the thumbnail as the mask background and spins
	 * the loading icon. It then queues the download into the video cache directory under fileName.
	 * It can run again from the discard dialog's continue button while the file is still missing.
	 */
	private void startDownload() {
		progressView.setVisibility(View.VISIBLE);
		String tempUrl = thumbnailUrl;
		progressView.bringToFront();
		downloadMask.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(thumbnailUrl)) {
		} else {
			if (!tempUrl.startsWith("file://")) {
				if (tempUrl.startsWith("/")) {
					tempUrl = MXKit.getInstance().getKitConfiguration()
							.getServerHost()
							+ thumbnailUrl;
				}
			}
			ImageLoader.getInstance()
					.loadImageAsync(this, tempUrl, BitmapDrawable.class)
					.subscribe(new Consumer<BitmapDrawable>() {
						@Override
						public void accept(BitmapDrawable drawable) throws Exception {
							int imageWidth = drawable.getBitmap().getWidth();
							int imageHeight = drawable.getBitmap().getHeight();
							DisplayMetrics dm = getResources()
									.getDisplayMetrics();
							int h_screen = dm.heightPixels;
							int w_screen = dm.widthPixels;
							// Keeps the thumbnail's aspect ratio at full screen width. For
							// example, a 320x240 image on a 1080-pixel-wide screen gives
							// 240*1080/320 = 810 pixels of height, in integer math.
							int maskHeight = imageHeight * w_screen / imageWidth;

							FrameLayout.LayoutParams vl = new FrameLayout.LayoutParams(w_screen, maskHeight);
							vl.gravity = Gravity.CENTER;
							// Pushes the mask 25dp down from its centered position.
							vl.setMargins(0, WindowUtils.dip2px
									(ConversationMessageRecordPreviewActivity.this, (float) 25.0), 0, 0);
							downloadMask.setLayoutParams(vl);
							downloadMask.setBackgroundDrawable(drawable);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {

						}
					});
		}
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.mx_loading);
		downloadingIcon.startAnimation(animation);
		FilePO fp = new FilePO();
		fp.setDownload_url(downloadUrl);
		fp.setName(fileName);
		// The double from the video_length extra is truncated to a long and passed as the expected
		// file size.
		long size = (long) videoLength;
		fp.setSize(size);
		fp.setListener(new DownloadObserver() {
			@Override
			public void start() {
				// Lets the cancel button prompt only after the downloader has reported that it
				// started.
				loadStarted = true;
				KitCommonUtils
						.showToast(ConversationMessageRecordPreviewActivity.this,
								ConversationMessageRecordPreviewActivity.this
										.getString
												(R.string.mx_toast_video_loading),
								Toast.LENGTH_SHORT);
			}

			@Override
			public void progress(long current, long total) {
				// The ratio from StringUtils.div is scaled by 100 and truncated to an int for the
				// progress ring.
				double result = StringUtils.div(current, total, 2) * 100.0d;
				progressView.setmCurrent((int) result);
			}

			@Override
			public void completed() {
				downloaded = true;
				ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(), MediaStore
						.Images.Thumbnails.MINI_KIND);
				// Only a preview opened with both ids and needUpdate gets its read state and
				// stored preview path updated.
				if (needUpdate && messageId != -999 && conversationId != -999) {
					// Uses the cached message when there is one. Otherwise a bare message holding
					// only the id and the local path is built, so the database write below still
					// has a record.
					previewMessage = MessageCache.getInstance()
							.getMessageById(conversationId,
									messageId);
					if (null != previewMessage) {
						previewMessage.setPreview_url(localFile
								.getAbsolutePath());
					} else {
						previewMessage = new ConversationMessage();
						previewMessage.setMessage_id(messageId);
						previewMessage.setPreview_url(localFile
								.getAbsolutePath());

					}
					UserAccount ua = CacheManager.getInstance()
							.getCurrentUser();
					// With no current user or no identity, the callback returns here, so nothing
					// after this point runs, including the spinner reset, the mask hiding and
					// playback.
					if (ua == null) {
						return;
					}
					if (ua.getCurrentIdentity() == null) {
						return;
					}
					ChatController chatController = ChatController.getInstance();
					Conversation conversation = chatController.getConversationByID
							(ConversationMessageRecordPreviewActivity.this, conversationId,
									ua.getCurrentIdentity().getId());
					// For a secret conversation where isNotDelSecretMsgByLocal is true, the
					// message goes through destroySyncAfterMarkRead. Otherwise a group
					// conversation marks by message id and a single conversation goes through
					// MessageReadMarker.
					if (conversation.isSecretChat() && MXUIEngine.getInstance()
							.getChatManager().isNotDelSecretMsgByLocal()) {
						MessageReadMarker.getInstance().destroySyncAfterMarkRead(
								ConversationMessageRecordPreviewActivity.this,
								previewMessage, String.valueOf(previewMessage.getFile_id()),
								conversation.isMultiUser(), previewMessage.isSecretChat(),
								conversation.getOcu_id() > 0);
					} else {
						if (conversation.isMultiUser()) {
							chatController
									.markReadMultiConversationMessage(
											ConversationMessageRecordPreviewActivity.this,
											String.valueOf(previewMessage.getMessage_id()),
											null);
						} else {
							MessageReadMarker.getInstance().markRead(ConversationMessageRecordPreviewActivity.this,
									previewMessage, conversation.isMultiUser(),
									previewMessage.isSecretChat(), conversation.getOcu_id() > 0);
						}
					}

					ChatDatabase db = ChatDatabase
							.getInstance(ConversationMessageRecordPreviewActivity.this);
					// Writes the local path set above into the message's preview URL in
					// ChatDatabase.
					db.updatePreviewUrl(previewMessage);

				}

				downloadingIcon.clearAnimation();
				// The progress ring is hidden right away by playVideo, while the mask stays up for
				// another 500 ms on the main looper.
				Handler handler = new Handler(getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadMask.setVisibility(View.GONE);
					}
				}, 500);
				playVideo(localFile);
			}

			@Override
			public void error(String error) {
				// A failure hides the mask and disables album saving, but the activity stays open.
				downloadingIcon.clearAnimation();
				downloadMask.setVisibility(View.GONE);
				saveEnabled = false;
				KitCommonUtils
						.showToast(ConversationMessageRecordPreviewActivity.this,
								getResources().getString(R.string.mx_toast_load_data_fail), Toast.LENGTH_SHORT);

			}
		});
		// The downloader may ask for confirmation first. Declining through cancel finishes the
		// activity, while positive needs no action here.
		downloader.downloadWithNetworkCheck(this, fp,
				ConversationImageUtil.getVideoCacheDir() + File.separator,
				false, new DownloaderManager.ConfirmListener() {
					@Override
					public void positive() {
					}

					@Override
					public void cancel() {
						finish();
					}
				});
	}

	/**
	 * Looks up the views and attaches the touch handler only when hasExtraOps is set. It reads the
	 * download URL and the message ids from the intent right before startDownload, so these stay
	 * null or -999 when the file already exists.
	 */
	private void initView() {
		videoView = (BDVideoView) this
				.findViewById(R.id.custom_surface_camera);
		if (hasExtraOps) {
			videoView.setOnTouchListener(this);
		}
		downloadMask = (LinearLayout) this.findViewById(R.id.download_mask);
		downloadingIcon = (ImageView) this.findViewById(R.id.downloading);
		cancelButton = (ImageButton) this
				.findViewById(R.id.btn_mx_video_recoder_preview_cancel);
		titleView = (MXVariableTextView) this
				.findViewById(R.id.tv_mx_video_recoder_preview_title);
		if (!TextUtils.isEmpty(previewTitle)) {
			titleView.setText(previewTitle);
		}
		progressView = (CircleProgressView) this
				.findViewById(R.id.recorder_preview_progressbar);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the back key, the cancel button prompts only after the downloader has
				// reported its start. Before that, it finishes directly.
				if (downloadUrl != null && !"".equals(downloadUrl)
						&& loadStarted && !downloaded) {
					showDiscardDialog();
				} else {
					finish();
				}

			}
		});
		updateSaveState();
		if (needsDownload) {
			downloadUrl = getIntent().getStringExtra("video_donwload_url");
			messageId = getIntent().getIntExtra("message_id", -999);
			conversationId = getIntent().getIntExtra("conversation_id",
					-999);
			startDownload();
		}
	}

	private void playVideo(File video) {
		progressView.setVisibility(View.GONE);
		videoView.startPlayVideo(video.getAbsolutePath());
	}

	private void finishWithResult() {
		resultCode = RESULT_OK;
		this.setResult(RESULT_OK, null);
		this.finish();
	}

	/**
	 * Continue keeps the activity open and restarts the download only if the file is still
	 * missing. Back cancels the unfinished download task by its URL and then finishes.
	 */
	private void showDiscardDialog() {
		MXDialog.Builder builder = new MXDialog.Builder(
				ConversationMessageRecordPreviewActivity.this);
		builder.setMessage(R.string.mx_message_record_preview_dialog_message);
		builder.setPositiveButton(
				R.string.mx_message_record_preview_continue_download,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (localFile != null && localFile.exists()) {
							dialog.dismiss();
						} else {
							startDownload();
							dialog.dismiss();
						}
					}
				});
		builder.setNegativeButton(R.string.mx_message_record_preview_back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(downloadUrl) && !downloaded) {
							downloader.cancelTask(downloadUrl);
						}
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog dialog = builder.create();
		// Without cancelation, the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Index 0 is always save-to-album. Index 1, the storage save, exists only when a cloud drive
	 * is available, so the else branch below means cloud-drive save.
	 */
	private void showSaveOptions() {
		List<CharSequence> items = new ArrayList<CharSequence>();

		if (KitCommonUtils.hasCloudDrive(ConversationMessageRecordPreviewActivity.this)) {
			items.add(getResources().getString(
					R.string.mx_album_save));
			items.add(getResources().getString(
					R.string.mx_storage_save));

		} else {
			items.add(getResources().getString(
					R.string.mx_album_save));
		}

		CharSequence[] optionsStringArray = items.toArray(new CharSequence[items.size()]);
		final MXDialog.Builder builder = new MXDialog.Builder(
				ConversationMessageRecordPreviewActivity.this);

		builder.setItems(optionsStringArray,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (i == 0) {
							// Saving to the album needs saving enabled and a non-empty local file.
							if (saveEnabled && localFile.exists() && localFile.length() > 0) {
								FileUtil.saveToAlbum
										(ConversationMessageRecordPreviewActivity.this, localFile);
							}

						} else {
							// Cloud drive source type: 1000 by default, 1002 for group and 1001 for single conversations
							int fileType = 1000;
							// previewMessage is only set after a download with a message update,
							// so a file played directly keeps the default type.
							if (previewMessage != null) {
								ChatDatabase db = ChatDatabase
										.getInstance(ConversationMessageRecordPreviewActivity.this);
								Conversation conversation = db.getConversation(
										previewMessage.getConversation_id(),
										previewMessage.getCurrent_user_id());
								if (conversation != null) {
									if (conversation.isMultiUser()) {
										fileType = 1002;
									} else {
										fileType = 1001;
									}
								}
							}
							// fileId comes from the fileId extra and is 0 when the extra is
							// absent.
							UrlAppLaunchHelper.getInstance().launchCloudDriveApp(ConversationMessageRecordPreviewActivity.this,
									fileId, fileType);

						}
						dialogInterface.dismiss();
					}
				}).show();
	}

	/**
	 * Runs on every exit path and replaces any result set earlier with RESULT_OK plus the
	 * playingTime and totalTime extras.
	 */
	@Override
	public void finish() {
		// videoView is still null when onCreate finishes before initView, because no file could be
		// resolved.
		BDVideoView.PlayInfo playInfo = videoView != null ? videoView.getPlayInfo() : null;
		if (playInfo != null) {
			savedTotalTime = playInfo.totalTime;
			savedPlayingTime = playInfo.playingTime;
		}
		Intent intent = new Intent();
		intent.putExtra("playingTime", savedPlayingTime);
		intent.putExtra("totalTime", savedTotalTime);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point m_viewSize = new Point();
		if (wm != null) {
			wm.getDefaultDisplay().getSize(m_viewSize);
		}
		int statusHeight = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		float realHeight = 48;
		if (resourceId > 0) {
			statusHeight = getResources().getDimensionPixelSize(resourceId);
			realHeight = WindowUtils.dip2px(ConversationMessageRecordPreviewActivity.this, realHeight);
		}


	}

	/**
	 * Every intent extra is read before initView, because initView and startDownload depend on
	 * those fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_video_recorder_preview);
		this.fileId = this.getIntent().getIntExtra("fileId", 0);
		this.fileName = this.getIntent().getStringExtra("fileName");
		this.previewOnly = this.getIntent().getBooleanExtra("is_preview", true);
		this.alreadySaved = this.getIntent().getBooleanExtra("is_already_saved", false);
		this.needUpdate = this.getIntent().getBooleanExtra("is_need_update", true);
		this.cancelable = this.getIntent().getBooleanExtra("INTENT_KEY_CANCELABLE", false);
		this.fileIndex = this.getIntent().getIntExtra("INTENT_KEY_FILE_INDEX", -1);
		String previewUrl = this.getIntent().getStringExtra("previewFilePath");
		videoLength = this.getIntent().getDoubleExtra("video_length", 0);
		thumbnailUrl = this.getIntent()
				.getStringExtra("thumbnail_url");
		previewTitle = this.getIntent()
				.getStringExtra("preview_title");
		secretChat = this.getIntent().getBooleanExtra("is_secret_conversation", false);
		hasExtraOps = this.getIntent().getBooleanExtra("has_extra_ops", true);
		if (this.fileName != null && !"".equals(this.fileName)) {
			this.localFile = new File(ConversationImageUtil.getVideoCacheDir() + File.separator + fileName);
		} else if (!TextUtils.isEmpty(previewUrl)) {
			this.localFile = new File(previewUrl.replace("file://", ""));
		} else {
			finish();
			return;
		}
		if (localFile != null && localFile.exists()) {
			needsDownload = false;
		} else {
			needsDownload = true;
		}
		downloader = DownloaderManager.getInstance(this);
		initView();
		readTracker = OrientationManager.getInstance();
		// An existing file plays immediately, and no mask or download is shown.
		if (!needsDownload) {
			playVideo(localFile);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.onDestroy();
		}
	}

	/**
	 * Back is consumed here and routed through handleBackRequest instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				handleBackRequest(true);
				return true;
			}
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// readTracker is enabled only between onStart and onStop.
		readTracker.enable(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		readTracker.disable();
	}

	/**
	 * The gesture detector is created lazily on the first touch, and every event goes through it.
	 * Its result tells the view whether the event was consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent m) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

					return super.onScroll(e1, e2, distanceX, distanceY);
				}

				// Save options are withheld for a secret message, for a chat flagged secret in the
				// intent, and when the open conversation is a secrecy conversation. Otherwise they
				// appear only when the local file exists.
				@Override
				public void onLongPress(MotionEvent e) {
					super.onLongPress(e);
					if (previewMessage != null) {
						if (previewMessage.isSecretChat()) {
							return;
						}
					}
					if (secretChat) {
						return;
					}
					if
							(ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance()
							.getChatManager().getCurrentOpenConversation())) {
						return;
					}
					if (localFile != null && localFile.exists()) {
						showSaveOptions();
					}

				}

			});
			// Single and double taps are reported as handled but trigger no action.
			gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onDoubleTapEvent(MotionEvent e) {
					return false;
				}
			});
		}
		return gestureDetector.onTouchEvent(m);
	}
}
