/*
 * Runs the screen that composes or edits one safety deposit box as an ordered list of text, image,
 * video and file entries held in a RichTextEditor. initData fills the editor from entries passed
 * in the intent, and in update mode plays a scan-line and clip animation driven by a
 * CountDownTimer and progressHandler. Saving walks the editor entries: text becomes messages keyed
 * by editor position, local files are uploaded on the global thread pool and then looked up on the
 * server, and kept files are copied from the passed entries. orderMessages merges all of these
 * into messageList, which is encrypted and sent to create or update the box. Back navigation
 * compares the editor with a snapshot taken at load and asks before discarding changes.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.SafeBoxEditInfo;
import com.welbefen.kit.internal.common.bean.SafeDepositBoxInfo;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.view.pop.CollectionFileMenuPopup;
import com.welbefen.kit.internal.common.view.richtext.RichTextEditor;
import com.welbefen.kit.internal.core.downloader.DownloadCallback;
import com.welbefen.kit.internal.core.downloader.DownloadTask;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.SafetyDepositService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.MXButton;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AttachmentItem;
import unnamed.CacheManager;
import unnamed.ConversationMessageHelper;
import unnamed.FileUploader;

/**
 * One onClick handles the title back button, the three add buttons and the save button.
 */
public class SafetyDepositBoxEditActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Request codes passed to the video, file and image pickers; onActivityResult uses them to
	 * choose how to read the returned paths.
	 */
	private static final int REQUEST_VIDEO = 1024;
	private static final int REQUEST_FILE = 1025;
	private static final int REQUEST_IMAGE = 1026;
	private ProgressBar progressBar;
	private LinearLayout optionLayout;
	private ClipDrawable clipDrawable;
	private RichTextEditor richTextEditor;
	private ImageView scanLineView;
	private ImageView originalView;
	private ImageView coverView;
	private TextView percentText;
	/**
	 * Percent shown while decrypting; it starts at 1 and progressHandler raises it by one per
	 * tick, up to 100.
	 */
	private int progress = 1;
	/**
	 * Created in onAnimationStart and cancelled in onDestroy; its span is Integer.MAX_VALUE
	 * milliseconds, about 24.8 days, so it does not end by itself while the screen is open.
	 */
	private CountDownTimer decryptTimer;
	/**
	 * Attachments whose upload finished, in the order onSingleComplete reports them; submitEdit
	 * replaces the list on each save.
	 */
	private List<AttachmentItem> pendingUploads = new ArrayList<>();
	/**
	 * Messages of the box in final editor order; kept files are appended first, uploaded files are
	 * inserted at their slots, and orderMessages adds the text messages.
	 */
	private List<ConversationMessage> messageList = new ArrayList<>();
	private boolean isUpdate;
	/**
	 * Entries passed in through the intent, or null for a new box; prepareUploads looks kept files
	 * up here by file id.
	 */
	private List<CollectionObject> editData;
	/**
	 * Editor entries right after loading; hasSameContent compares against them when leaving an
	 * update.
	 */
	private List<SafeBoxEditInfo> initialInfos = new ArrayList<>();
	/**
	 * Id of the box being updated; -1 when the intent carries none.
	 */
	private int boxId;
	/**
	 * Text messages keyed by their editor position; a LinkedHashMap keeps them in ascending
	 * position, the order orderMessages inserts them in.
	 */
	private HashMap<Integer, ConversationMessage> indexedMessages;
	/**
	 * Already stored files kept on this save, matched from editData by file id.
	 */
	private List<CollectionObject> existingObjects;
	/**
	 * Position of each new attachment among the non-text entries, set in prepareUploads and used
	 * in buildMessagesAndSend.
	 */
	private HashMap<AttachmentItem, Integer> uploadSlots = new HashMap<>();

	/**
	 * Created with no looper argument, so it is bound to the thread that builds the activity, the
	 * main thread, where the views it changes live.
	 */
	final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			// Only code 99, which the decrypt timer sends on each tick, is handled.
			if(message.what == 99) {
				progress += 1;

				// A ClipDrawable level runs from 0 to 10000; starting from 10000 set in initView,
				// steps of 80 reach 0 after 125 ticks, about 1.25 s at the 10 ms timer interval.
				// At 0 the cover is fully clipped and the editor is shown.
				int level = clipDrawable.getLevel() - 80;
				if(level <= 0) {
					level = 0;
					richTextEditor.setVisibility(View.VISIBLE);
				}

				// The percent reaches 100 on the 99th tick, before the level reaches 0 on the
				// 125th, and then stays at 100.
				if(progress >= 100) {
					progress = 100;
				}

				percentText.setText(String.format(getString(R.string.mx_safebox_edit_decrypt), progress));
				clipDrawable.setLevel(level);
			}
		}
	};

	/**
	 * Runs the upload on the global thread pool so the network work stays off the main thread.
	 * Each finished file is added to pendingUploads, and when the uploader reports completion,
	 * fetchUploadedFiles looks the files up on the server, which carries the save on.
	 */
	private void uploadFiles(final List<AttachmentItem> attachments) {
		final UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Without a signed-in user and current identity nothing is uploaded.
		if(account == null || account.getCurrentIdentity() == null) {
			return;
		}

		ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {
			public void run() {
				new SafetyDepositService()
						.uploadFiles(SafetyDepositBoxEditActivity.this, attachments, new FileUploader.UploadListener() {
							@Override
							public void onProgress(AttachmentItem attachmentItem) {

							}

							@Override
							public void onComplete(AttachmentItem attachmentItem) {
								// Passes pendingUploads rather than the attachments argument, so
								// only files reported through onSingleComplete go on to the server
								// lookup.
								fetchUploadedFiles(pendingUploads);
							}

							@Override
							public void onSingleComplete(AttachmentItem attachmentItem, String response) {
								pendingUploads.add(attachmentItem);
							}

							@Override
							public void onFail(AttachmentItem attachmentItem, final MXError error) {
								// The uploader stops at a failed file, so the save ends here and the
								// user is told; tapping save again uploads every file anew.
								runOnUiThread(new Runnable() {
									public void run() {
										progressBar.setVisibility(View.GONE);
										KitCommonUtils.showToast(SafetyDepositBoxEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
									}
								});
							}

							@Override
							public void onReupload(AttachmentItem attachmentItem) {

							}
						});
			}
		});
	}

	/**
	 * Encrypts the whole messageList into one string and sends it as the new content of box boxId;
	 * on success finishWithResult closes the screen, on failure the progress bar is hidden and the
	 * base callback handles the error.
	 */
	private void updateSafeBox() {
		String messages = ConversationMessageHelper.getInstance()
				.constructEncryptedMessages(this, messageList);

		new SafetyDepositService()
				.updateSafeBox(messages, boxId, new ServiceCallback(this) {
					public void failure(MXError error) {
						progressBar.setVisibility(View.GONE);
						super.failure(error);
					}

					public void success(Object object) {
						super.success(object);

						progressBar.setVisibility(View.GONE);
						finishWithResult();
					}
				});
	}

	/**
	 * Each picker returns through onActivityResult with the request code given here.
	 */
	private void openFilePicker() {
		FilePickerActivity.startPicker(this, true, REQUEST_FILE);
	}

	private void openGallery() {
		GalleryActivity.start(this, REQUEST_IMAGE);
	}

	private void openVideoPicker() {
		VideoActivity.startForResult(this, REQUEST_VIDEO);
	}

	/**
	 * Builds one message per uploaded attachment by pairing attachments.get(i) with
	 * boxInfos.get(i), so it relies on the server list coming back in the order of the ids sent.
	 * Each message goes into messageList at the slot prepareUploads gave it, then orderMessages
	 * adds the text and the box is updated or created.
	 */
	private void buildMessagesAndSend(List<AttachmentItem> attachments, List<SafeDepositBoxInfo> boxInfos) {
		for(int i = 0; i < attachments.size(); ++i) {
			ConversationMessage message = new ConversationMessage();

			message.setFile_id(boxInfos.get(i).getBoxfileid());
			message.setName(boxInfos.get(i).getFilename());
			message.setSize((int) attachments.get(i).getUploadResult().getSize());

			// Only image, video and unknown file types get a message type and download URL set
			// here.
			if(FileType.IMAGE.equals(attachments.get(i).getUploadFile().getFileType())) {
				message.setMessage_type("image");
				message.setDownload_url(getDownloadUrl(boxInfos.get(i).getBoxfileid(), attachments.get(i).getUploadResult().getDownload_url()));

			} else if(FileType.VIDEO.equals(attachments.get(i).getUploadFile().getFileType())) {
				message.setMessage_type("video");
				message.setDownload_url(getDownloadUrl(boxInfos.get(i).getBoxfileid(), attachments.get(i).getUploadResult().getDownload_url()));

			} else if(FileType.UNKNOWN.equals(attachments.get(i).getUploadFile().getFileType())) {
				message.setMessage_type("file");
				File file = attachments.get(i).getUploadFile().getFile();
				// A plain file that still exists on the device is linked by its local path as a
				// file URL instead of a server link.
				if(file.exists()) {
					message.setDownload_url("file://" + file.getAbsolutePath());
				} else {
					message.setDownload_url(getDownloadUrl(boxInfos.get(i).getBoxfileid(), attachments.get(i).getUploadResult().getDownload_url()));
				}
			}

			message.setOwa_url("");
			message.setCreated_at(String.valueOf(System.currentTimeMillis()));

			UserAccount account = CacheManager.getInstance()
					.getCurrentUser();
			// Without a current user the method returns before orderMessages and before sending.
			if(account == null) {
				return;
			}
			message.setSender_id(account.getCurrentIdentity().getId());
			message.setUrl(attachments.get(i).getUploadFile().getFile().getAbsolutePath());
			// Example: editor [kept file A, new image B, text, new video D] gives slots B=1 and
			// D=2; with messageList [A], B goes in at 1 and D at 2, giving [A, B, D]. List.add
			// throws if a slot is larger than the current size.
			messageList.add(uploadSlots.get(attachments.get(i)), message);
		}

		orderMessages();

		// isUpdate picks between updating boxId and creating a new box.
		if(isUpdate) {
			updateSafeBox();
		} else {
			send();
		}
	}

	/**
	 * Stores one text message under its editor position in indexedMessages. Empty text only shows
	 * a toast and stores nothing, and the save still goes on without that entry.
	 */
	private void addTextMessage(int position, String text) {
		if(text.length() == 0) {
			KitCommonUtils.showToast(this,
					getResources().getString(
							R.string.mx_toast_message_content_needed),
					Toast.LENGTH_SHORT);
			return;
		}
		ConversationMessage textMessage = new ConversationMessage();
		textMessage.setMessage_type("text_message");
		if(ListLogFormatter.isSpecialText(text)) {
			textMessage.setBody_text(text);
		} else {
			textMessage.setBody_text(text);
		}
		textMessage.setCreated_at(String.valueOf(System.currentTimeMillis()));
		UserAccount account = CacheManager.getInstance()
				.getCurrentUser();
		if(account == null) {
			return;
		}
		textMessage.setSender_id(account.getCurrentIdentity().getId());

		indexedMessages.put(Integer.valueOf(position), textMessage);
	}

	private void finishWithResult() {
		// The toast shows only when at least one message was saved; either way RESULT_OK goes back
		// to the caller.
		if (messageList != null && messageList.size() > 0) {
			KitCommonUtils.showToast(this, getString(R.string.mx_safety_deposit_box_save),
					Toast.LENGTH_LONG);
		}

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Reads the box entries, box id and update flag from the intent, then fills the editor in
	 * entry order. It must run after initView, which finds the views used here.
	 */
	private void initData() {
		Intent intent = getIntent();
		editData = (List<CollectionObject>) intent.getSerializableExtra("safe_box_edit_data");
		boxId = intent.getIntExtra("safe_box_edit_id", -1);
		isUpdate = intent.getBooleanExtra("safe_box_edit_update", false);
		richTextEditor.setInsertText(isUpdate);

		// no data from editing entry, simply return
		if(editData == null) {
			// Without entries there is nothing to decrypt, so the editor shows at once and the
			// decrypt overlay views are hidden; no entry click listener is bound in this case.
			richTextEditor.setVisibility(View.VISIBLE);
			percentText.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			originalView.setVisibility(View.GONE);
			scanLineView.setVisibility(View.GONE);

			return;
		}

		for(int i = 0; i < editData.size(); i++) {
			CollectionObject object = editData.get(i);

			if("image".equals(object.getMessage_type())) {
				if(object.getThumbnail_url() != null && !"".equals(object.getThumbnail_url())) {
					String thumbnail = object.getThumbnail_url();
					// A thumbnail without an http or https scheme is prefixed with the server host
					// and gets the 1280x1280 size suffix; for example "/thumb" becomes host +
					// "/thumb/1280x1280".
					if(!thumbnail.startsWith("http://") && !thumbnail.startsWith("https://")) {
						thumbnail = MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail + "/1280x1280";
					}

					addImageItem(object, thumbnail, isUpdate);

				} else if(object.getUrl() != null) {
					addImageItem(object, object.getUrl(), isUpdate);
				} else {
					addImageItem(object, null, isUpdate);
				}
			} else if("video".equals(object.getMessage_type())) {
				if(object.getThumbnail_url() != null && !"".equals(object.getThumbnail_url())) {
					String thumbnail = object.getThumbnail_url();
					if(!thumbnail.startsWith("http://") && !thumbnail.startsWith("https://")) {
						thumbnail = MXKit.getInstance().getKitConfiguration().getServerHost() + thumbnail + "/1280x1280";
					}

					addVideoItem(object, thumbnail, isUpdate);

				} else if(object.getUrl() != null) {
					addVideoItem(object, object.getUrl(), isUpdate);
				} else {
					addVideoItem(object, null, isUpdate);
				}
			} else if("text_message".equals(object.getMessage_type())) {
				addTextItem(object);
			} else if("file".equals(object.getMessage_type())) {
				// File entries are inserted with a null path; message types other than the four
				// handled are left out of the editor.
				addFileItem(object, null, isUpdate);
			}
		}

		// Snapshot for the back-press comparison, taken before the user can change anything.
		initialInfos = richTextEditor.getEditInfos();
		if(isUpdate) {
			// Only an update plays the decrypt animation; the editor is then shown once
			// progressHandler has clipped the cover away.
			startScanAnimation();
		}
		bindEditorClick();
	}

	/**
	 * Finds the views and wires every button to this activity's onClick.
	 */
	private void initView() {
		ImageButton backButton = findViewById(R.id.title_left_button);

		ImageView imageBtn = findViewById(R.id.iv_safe_box_edit_image);
		ImageView videoBtn = findViewById(R.id.iv_safe_box_edit_video);
		ImageView fileBtn = findViewById(R.id.iv_safe_box_edit_file);
		MXButton finishEditBtn = findViewById(R.id.finish_edit_btn);
		progressBar = findViewById(R.id.firstloading);
		richTextEditor = findViewById(R.id.richeditor);
		percentText = findViewById(R.id.tv_percent);
		coverView = findViewById(R.id.iv_cover);
		scanLineView = findViewById(R.id.scan_line);
		originalView = findViewById(R.id.iv_original);
		optionLayout = findViewById(R.id.ll_safe_box_edit_option);

		finishEditBtn.setText(R.string.mx_save);
		finishEditBtn.setVisibility(View.VISIBLE);
		finishEditBtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		fileBtn.setOnClickListener(this);

		// The cover's drawable must be a ClipDrawable in the layout or this cast throws; level
		// 10000 shows it whole before the animation clips it down.
		clipDrawable = (ClipDrawable) coverView.getDrawable();
		clipDrawable.setLevel(10000);
	}

	/**
	 * A new box gets a server path built from the box file id, while an update keeps the download
	 * URL the uploader returned; for example box file id 42 gives
	 * "/api/v2/strongbox/downloadfile?boxfileid=42".
	 */
	private String getDownloadUrl(int fileId, String downloadUrl) {
		return !isUpdate ? "/api/v2/strongbox/downloadfile?boxfileid=" + fileId : downloadUrl;
	}

	private int resolveOwaMode(CollectionObject object) {
		if(object.getOwa_url().equals("")) {
			return 1;
		} else if(object.getOwa_url() == null) {
			return 3;
		}
		return 1;
	}

	/**
	 * Adds each picked path to the editor as a file entry, whatever its kind, so images and videos
	 * also go through insertFile. A failed size check shows the oversize toast with the configured
	 * limit in megabytes and skips that path. imageFlags and videoFlags are read with the same
	 * index as filePaths.
	 */
	private void handleFilePicked(FilePickerParcelObject pickedObject) {
		if (null == pickedObject || pickedObject.count <= 0) {

			return;
		}

		boolean[] isImage = pickedObject.imageFlags;
		boolean[] isVideo = pickedObject.videoFlags;
		List<String> filePathList = pickedObject.filePaths;
		int count = filePathList.size();

		for (int i = 0; i < count; i++) {
			if (isImage[i]) {
				String sourceImagePath = filePathList.get(i);
				if(sourceImagePath != null) {
					int result = KitCommonUtils.checkAttachmentSize(
							SafetyDepositBoxEditActivity.this, sourceImagePath);
					// Images and videos are skipped for any nonzero check result, other files only
					// for a positive one.
					if(result != 0) {
						int maxSize = KitCommonUtils.getUploadMaxSizeMb();
						KitCommonUtils.showToastWithOptions(
								SafetyDepositBoxEditActivity.this,
								String.format(SafetyDepositBoxEditActivity.this
										.getResources()
										.getString(
												R.string.mx_attachement_oversize),
										maxSize), Toast.LENGTH_SHORT, true);
						continue;
					}

					addFileItem(null, sourceImagePath, isUpdate);
				}
			} else if (isVideo[i]) {
				String videoFileName = filePathList.get(i);
				Bitmap videoBitmap = null;

				if (videoFileName != null && !"".equals(videoFileName)) {
					int result = KitCommonUtils.checkAttachmentSize(
							SafetyDepositBoxEditActivity.this, videoFileName);
					if (result != 0) {
						int maxSize = KitCommonUtils.getUploadMaxSizeMb();
						KitCommonUtils.showToastWithOptions(
								SafetyDepositBoxEditActivity.this,
								String.format(
										SafetyDepositBoxEditActivity.this
												.getResources().getString(
														R.string.mx_attachement_oversize),
										maxSize), Toast.LENGTH_SHORT, true);
						continue;
					}

					// A video is added only when ThumbnailUtils can make a mini thumbnail from it;
					// otherwise, and for a null or empty path, a read-failure toast is shown.
					videoBitmap = ThumbnailUtils.createVideoThumbnail(videoFileName, MediaStore.Video.Thumbnails.MINI_KIND);
				}

				if (videoBitmap == null) {
					KitCommonUtils.showToast(this, getString(R.string.mx_toast_video_read_fail_can_not_send), Toast.LENGTH_SHORT);

				} else {
					addFileItem(null, videoFileName, isUpdate);
				}
			} else {
				String fileName = filePathList.get(i);
				int result = KitCommonUtils.checkAttachmentSize(SafetyDepositBoxEditActivity.this, fileName);
				if(result > 0) {
					int maxSize = KitCommonUtils.getUploadMaxSizeMb();
					KitCommonUtils.showToastWithOptions(
							SafetyDepositBoxEditActivity.this,
							String.format(
									SafetyDepositBoxEditActivity.this
											.getResources().getString(
													R.string.mx_attachement_oversize),
									maxSize), Toast.LENGTH_SHORT, true);

				} else {
					CollectionObject object = new CollectionObject();
					object.setDownload_url(fileName);
					addFileItem(null, fileName, isUpdate);
				}
			}
		}
	}

	/**
	 * Routes taps on editor entries by type: unknown to openFileItem, video to openVideoItem,
	 * image to openImageItem; other types get no action here.
	 */
	private void bindEditorClick() {
		richTextEditor.setOnRichTextClickListener(new RichTextEditor.OnRichTextClickListener() {
			@Override
			public void onRichTextClick(final CollectionObject object, FileType type) {
				if(type.equals(FileType.UNKNOWN)) {
					openFileItem(object);
				} else if(type.equals(FileType.VIDEO)) {
					openVideoItem(object);
				} else if(type.equals(FileType.IMAGE)) {
					openImageItem(object);
				}
			}
		});
	}

	/**
	 * The add helpers only forward to the editor; the path may be local or remote, or null when an
	 * entry has neither.
	 */
	private void addImageItem(CollectionObject collection, String path, boolean isUpdate) {
		richTextEditor.insertImage(collection, path, isUpdate);
	}

	private void addFileItem(CollectionObject collection, String path, boolean isUpdate) {
		richTextEditor.insertFile(collection, path, isUpdate);
	}

	private void addTextItem(CollectionObject collection) {
		richTextEditor.insertText(collection);
	}

	private void addVideoItem(CollectionObject collection, String path, boolean isUpdate) {
		richTextEditor.insertVideo(collection, path, isUpdate);
	}

	/**
	 * Moves the scan line upward by 2.4 times its own height over 2 s at constant speed while the
	 * timer clips the cover. The option bar is hidden for that time and shown again when the
	 * line's animation ends.
	 */
	private void startScanAnimation() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -2.4f);

		translateAnimation.setDuration(2000);
		translateAnimation.setInterpolator(new LinearInterpolator());
		scanLineView.setAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				optionLayout.setVisibility(View.GONE);
				// Ticks every 10 ms; each tick posts one message to progressHandler until the
				// level reaches 0.
				decryptTimer = new CountDownTimer(2147483647L,10L) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Once the level is 0, each tick calls onFinish directly, hiding the
						// percent text and original image; the timer itself keeps running until
						// onDestroy cancels it.
						if(clipDrawable.getLevel() <= 0) {
							onFinish();
						} else {
							progressHandler.sendEmptyMessage(99);
						}
					}

					@Override
					public void onFinish() {
						percentText.setVisibility(View.GONE);
						originalView.setVisibility(View.GONE);
					}
				};
				decryptTimer.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				scanLineView.clearAnimation();
				scanLineView.setVisibility(View.GONE);
				optionLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Joins the server file ids of the uploaded attachments with commas, so ids 7 and 9 give
	 * "7,9", asks the service for their box file records, and passes these with the same list to
	 * buildMessagesAndSend.
	 */
	private void fetchUploadedFiles(final List<AttachmentItem> attachments) {
		StringBuilder builder = new StringBuilder();

		for(AttachmentItem item : attachments) {
			String fileId = String.valueOf(item.getUploadResult().getFile_id());
			if(TextUtils.isEmpty(fileId)) {
				continue;
			}
			if(builder.length() > 0) {
				builder.append(",");
				builder.append(fileId);
			} else {
				builder.append(fileId);
			}
		}
		String ids = builder.toString();

		new SafetyDepositService()
				.getBoxFiles(ids, new ServiceCallback(this) {
					public void failure(MXError error) {
						super.failure(error);
					}

					public void success(Object object) {
						super.success(object);

						List<SafeDepositBoxInfo> boxInfos = (List<SafeDepositBoxInfo>) object;
						buildMessagesAndSend(attachments, boxInfos);
					}
				});
	}

	/**
	 * Works like updateSafeBox but creates a new box from the encrypted messageList.
	 */
	private void send() {
		String messages = ConversationMessageHelper.getInstance()
				.constructEncryptedMessages(this, messageList);

		new SafetyDepositService()
				.createSafeBox(messages, new ServiceCallback(this) {
					public void failure(MXError error) {
						progressBar.setVisibility(View.GONE);
						super.failure(error);
					}

					public void success(Object object) {
						super.success(object);

						progressBar.setVisibility(View.GONE);
						finishWithResult();
					}
				});
	}

	/**
	 * Merges the text messages in indexedMessages into messageList. One placeholder with id -1 is
	 * appended per text message so that every editor position is a valid insert index, each text
	 * is inserted at its position in ascending order, and the placeholders are removed. Example:
	 * [A, B, D] with text C at 2 becomes [A, B, D, P], then [A, B, C, D, P], then [A, B, C, D].
	 */
	private void orderMessages() {
		if(indexedMessages.size() > 0) {
			for(int i = 0; i < indexedMessages.size(); ++i) {
				ConversationMessage message = new ConversationMessage();
				message.setId(-1);
				messageList.add(message);
			}
		}

		// An exception here is only logged, and the save goes on with messageList as far as it
		// got, placeholders included if the removal was not reached.
		try {
			for(Map.Entry<Integer, ConversationMessage> entry : indexedMessages.entrySet()) {
				int index = entry.getKey().intValue();
				ConversationMessage message = entry.getValue();

				if(messageList != null && messageList.size() > 0) {
					messageList.add(index, message);
				} else {
					if(messageList == null) {
						messageList = new ArrayList<ConversationMessage>();
					}
					messageList.add(message);
				}
			}

			Iterator<ConversationMessage> iterator = messageList.iterator();
			while(iterator.hasNext()) {
				ConversationMessage message = iterator.next();

				if(message.getId() == -1) {
					iterator.remove();
				}
			}
		} catch (Exception exception) {
			MXLog.log("mxdebug", "[SafetyDepositBoxEditActivity] reset conversationList order found a exception");
		}
	}

	/**
	 * indexedMessages, messageList and pendingUploads are rebuilt on every save, so a save tried
	 * again after a failed one sends each entry once. Text entries are keyed by their editor
	 * position, and everything else goes to upload or reuse.
	 */
	private void submitEdit() {
		// The service callbacks and the upload failure handler hide this bar again.
		progressBar.setVisibility(View.VISIBLE);

		List<SafeBoxEditInfo> fileInfos = new ArrayList<>();
		indexedMessages = new LinkedHashMap<>();
		messageList = new ArrayList<>();
		pendingUploads = new ArrayList<>();
		List<SafeBoxEditInfo> boxInfos = richTextEditor.getEditInfos();

		// An empty editor saves straight away with no messages.
		if(boxInfos != null && boxInfos.size() == 0) {
			if(isUpdate) {
				updateSafeBox();
			} else {
				send();
			}

			return;
		}

		// Text keys are editor positions counted over all entries, while the other entries keep
		// their relative order in fileInfos.
		for(int i = 0; i < boxInfos.size(); ++i) {
			if(boxInfos.get(i).getType() != null && boxInfos.get(i).getType().equals(FileType.TEXT)) {
				String message = boxInfos.get(i).getInputStr();
				addTextMessage(i, message);
			} else {
				fileInfos.add(boxInfos.get(i));
			}
		}

		// With no file entries only the text is ordered and sent.
		if(fileInfos.size() > 0) {
			prepareUploads(fileInfos);
		} else {
			orderMessages();
			if(isUpdate) {
				updateSafeBox();
			} else {
				send();
			}
		}
	}

	/**
	 * Splits the non-text entries into new local files, which get an AttachmentItem and a slot,
	 * and kept files with no local path, which are matched in editData by file id and turned into
	 * messages at once. An update with nothing new skips the uploader; every other case goes
	 * through uploadFiles.
	 */
	private void prepareUploads(List<SafeBoxEditInfo> boxInfos) {
		List<AttachmentItem> attachments = new ArrayList<>();
		existingObjects = new ArrayList<>();
		uploadSlots = new HashMap<>();

		for(SafeBoxEditInfo info : boxInfos) {
			if(info.getType().equals(FileType.TEXT)) {
				continue;
			}

			String path = info.getImagePath();
			if(!TextUtils.isEmpty(path)) {
				File file = new File(path);
				String name = file.getName();
				UploadFile uploadFile = new UploadFile(name, file);
				uploadFile.setFileType(info.getType());
				AttachmentItem item = new AttachmentItem(uploadFile);
				// Its place among the files: the ones above it, uploaded or reused.
				uploadSlots.put(item, attachments.size() + existingObjects.size());
				attachments.add(item);
			} else {
				for(int i = 0; i < editData.size(); i++) {
					// Every editData entry with that file id is taken, so a duplicated id in
					// editData yields more than one message.
					if(editData.get(i).getFile_id() == info.getFileId()) {
						existingObjects.add(editData.get(i));
					}
				}
			}
		}

		if(existingObjects != null && existingObjects.size() > 0) {
			for(CollectionObject object : existingObjects) {
				ConversationMessage message = new ConversationMessage();
				message.setFile_id(object.getFile_id());
				message.setName(object.getFile_name());
				message.setSize(object.getFile_size());
				message.setMessage_type(object.getMessage_type());
				message.setDownload_url(object.getDownload_url());
				message.setOwa_url(object.getOwa_url());

				// A stored thumbnail becomes the preview URL with the size suffix; messages for
				// new uploads get no preview URL in buildMessagesAndSend.
				if(!TextUtils.isEmpty(object.getThumbnail_url())) {
					message.setOpen_preview_url(object.getThumbnail_url() + "/1280x1280");
				}

				message.setCreated_at(String.valueOf(System.currentTimeMillis()));

				UserAccount account = CacheManager.getInstance()
						.getCurrentUser();
				if(account == null) {
					return;
				}
				message.setSender_id(account.getCurrentIdentity().getId());
				// Reused files go into messageList in editor order; each uploaded file is put
				// in among them at its slot in buildMessagesAndSend.
				messageList.add(message);
			}
		}

		if(attachments.size() == 0 && isUpdate) {
			orderMessages();
			updateSafeBox();
		} else {
			uploadFiles(attachments);
		}
	}

	/**
	 * Resolves where the file can be read: its own download URL, else a copy under the download
	 * root with the same name, else the server strongbox link; the result is written back into the
	 * entry so later taps reuse it. It then opens a menu, a web page or the file, depending on the
	 * download setting and on whether the entry has an owa URL.
	 */
	private void openFileItem(final CollectionObject object) {
		String host = MXKit.getInstance().getKitConfiguration().getServerHost();
		String downloadUrl;

		if(!TextUtils.isEmpty(object.getDownload_url())) {
			downloadUrl = object.getDownload_url();
		} else {
			File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + object.getFile_name());
			if(file.exists()) {
				downloadUrl = "file://" + file.getAbsolutePath();
			} else {
				downloadUrl = host + "/api/v2/strongbox/downloadfile?boxfileid=" + object.getFile_id();
			}
		}
		object.setDownload_url(downloadUrl);
		// Holds whether file download is enabled in the chat manager.
		boolean isPreview = MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled();
		if(isPreview && !TextUtils.isEmpty(object.getOwa_url())) {
			UserAccount account = CacheManager.getInstance()
					.getCurrentUser();
			if(account == null) {
				return;
			}

			CollectionFileMenuPopup collectionPopup = new CollectionFileMenuPopup(this, object, account.getCurrentIdentity().getId(), 6, resolveOwaMode(object));
			if(!collectionPopup.isShowing()) {
				collectionPopup.showAtLocation(richTextEditor, Gravity.BOTTOM, 0,
						KitCommonUtils.getSoftKeyHeight(this));
			}
		} else if(!TextUtils.isEmpty(object.getOwa_url())) {
			String url = MXKit.getInstance().getKitConfiguration().getServerHost() + object.getOwa_url();
			MXWebActivity.loadUrl(this, url);
		} else {
			if(isPreview) {
				FileOpener fileOpener = new FileOpener(this);
				// A file URL is opened straight from disk after its scheme is stripped; any other
				// URL is downloaded first, and created_at must then be a decimal number or
				// Long.parseLong throws.
				if(object.getDownload_url().startsWith("file://")) {
					fileOpener.openLocalFile(
							object.getDownload_url().replaceFirst(
									"file://", ""), object.getContent_type(),
							this);
				} else {
					FilePO filePO = new FilePO();
					filePO.setName(object.getFile_name());
					filePO.setCreated_at(DateUtils
							.formatIsoDateTime(Long.parseLong(object
									.getCreated_at())));
					filePO.setDownload_url(object.getDownload_url());
					filePO.setThumbnail_url(object.getThumbnail_url());
					filePO.setSize(object.getFile_size());
					filePO.setContent_type(object.getContent_type());
					filePO.setCreator_id(object.getSender_id());
					KitCommonUtils.downloadAndOpenFile(this, filePO, true);
				}
			} else {
				KitCommonUtils.showToastResId(this, R.string.mx_error_file_download_forbidden, Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Unlike openFileItem, a stored download URL is taken as a path and prefixed with the server
	 * host. The image is downloaded to the image engine path, then ImageDetailsActivity opens with
	 * a single ImageUrl.
	 */
	private void openImageItem(final CollectionObject object) {
		String host = MXKit.getInstance().getKitConfiguration().getServerHost();
		String enginePath = MXKit.getInstance().getKitConfiguration().getImageEnginePath();
		String downloadUrl;

		if(!TextUtils.isEmpty(object.getDownload_url())) {
			downloadUrl = host + object.getDownload_url();
		} else {
			downloadUrl = host + "/api/v2/strongbox/downloadfile?boxfileid=" + object.getFile_id();
		}

		DownloaderManager.getInstance(this)
				.downloadFromUrl(downloadUrl, object.getFile_name(), enginePath, false, new DownloadCallback.DownloadCallbackAdapter() {

					@Override
					public void errorDownload(DownloadTask downloadTask, MXError error) {
						KitCommonUtils.showToast(SafetyDepositBoxEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT);
					}

					@Override
					public void finishDownload(DownloadTask downloadTask) {
						String thumbnail;
						String normal;

						// Without a thumbnail the downloaded local file serves as both thumbnail
						// and normal image; with one, normal is its 1280x1280 variant. The
						// original falls back to normal when the task has no download URL.
						if(TextUtils.isEmpty(object.getThumbnail_url())) {
							normal = thumbnail = "file://" + downloadTask.getFileInfo().getLocal_file_path();
						} else {
							thumbnail = object.getThumbnail_url();
							normal = object.getThumbnail_url() + "/1280x1280";
						}

						Intent intent = new Intent(SafetyDepositBoxEditActivity.this, ImageDetailsActivity.class);
						ArrayList<ImageUrl> imageUrls = new ArrayList<>();

						ImageUrl imageUrl = new ImageUrl();
						String original = downloadTask.getFileInfo().getDownload_url();
						imageUrl.setThumbnailUrl(thumbnail);
						if(normal != null && !"".equals(normal)) {
							imageUrl.setNormalUrl(normal);
							if(original != null && !"".equals(original)) {
								imageUrl.setOrignalUrl(original);
							} else {
								imageUrl.setOrignalUrl(normal);
							}
						} else {
							imageUrl.setNormalUrl(thumbnail);
							imageUrl.setOrignalUrl(thumbnail);
						}

						imageUrls.add(imageUrl);
						intent.putExtra("image_position", 0);
						intent.putExtra("image_urls", imageUrls);
						intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
						startActivity(intent);
					}
				});
	}

	/**
	 * Confirm finishes without saving; cancel only closes the dialog.
	 */
	private void showDiscardDialog() {
		MXDialog.Builder dialogBuilder = new MXDialog.Builder(this);
		dialogBuilder.setMessage(R.string.mx_whether_to_abandon_modification);
		dialogBuilder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		dialogBuilder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Builds the video URL the same way as openImageItem and passes it to the preview activity
	 * with the file size as the length. The file name must contain a dot, since lastIndexOf
	 * returns -1 otherwise and substring throws.
	 */
	private void openVideoItem(final CollectionObject object) {
		String host = MXKit.getInstance().getKitConfiguration().getServerHost();
		String downloadUrl;
		if(!TextUtils.isEmpty(object.getDownload_url())) {
			downloadUrl = host + object.getDownload_url();
		} else {
			downloadUrl = host + "/api/v2/strongbox/downloadfile?boxfileid=" + object.getFile_id();
		}

		Intent intent = new Intent(this, ConversationMessageRecordPreviewActivity.class);
		String fileName = object.getFile_name();
		String extension = fileName.substring(fileName.lastIndexOf("."), fileName.length());

		intent.putExtra("fileName", object.getFile_id() + extension);
		intent.putExtra("fileName", object.getFile_id() + ".mp4");
		intent.putExtra("is_preview", false);
		intent.putExtra("message_id", object.getMessage_id());
		intent.putExtra("video_donwload_url", downloadUrl);
		intent.putExtra("video_length", (double) object.getFile_size());
		startActivity(intent);
	}

	/**
	 * Compares the two lists position by position: sizes and file ids must match, and text is
	 * compared only where the original text is not empty. Example: an entry that was empty and now
	 * reads "hi" still counts as the same.
	 */
	public boolean hasSameContent(List<SafeBoxEditInfo> origin, List<SafeBoxEditInfo> changed) {
		if(origin.size() != changed.size()) {
			return false;
		}

		for(int i = 0; i < origin.size(); i++) {
			if(origin.get(i).getFileId() != changed.get(i).getFileId()) {
				return false;
			}

			String originStr = origin.get(i).getInputStr();
			if(!TextUtils.isEmpty(originStr)) {
				if(!originStr.equals(changed.get(i).getInputStr())) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored.
		if(resultCode != RESULT_OK) {

			return;
		}

		if(requestCode == REQUEST_IMAGE) {
			String[] paths = data.getStringArrayExtra("all_path");
			boolean isOrgnImage = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);

			for(String path : paths) {
				// Unless the original-image option was chosen, each image is compressed first; a
				// null result skips it.
				if(!isOrgnImage) {
					path = KitCommonUtils.compressImageFile(path, 0, 0);
				}

				if(path != null) {
					new File(path).getName();

					int result = KitCommonUtils.checkAttachmentSize(SafetyDepositBoxEditActivity.this, path);
					if(result != 0) {
						int maxSize = KitCommonUtils.getUploadMaxSizeMb();
						KitCommonUtils.showToastWithOptions(
								SafetyDepositBoxEditActivity.this,
								String.format(SafetyDepositBoxEditActivity.this
										.getResources()
										.getString(
												R.string.mx_attachement_oversize),
										maxSize), Toast.LENGTH_SHORT, true);
						continue;
					}

					addImageItem(null, path, isUpdate);
				}
			}

		} else if(requestCode == REQUEST_VIDEO) {
			String[] paths = data.getStringArrayExtra("all_path");
			for(String path : paths) {
				// Video paths are resolved through FileUtil, and empty results are skipped.
				path = FileUtil.getVideoPath(this, path);
				if(!TextUtils.isEmpty(path)) {
					addVideoItem(null, path, isUpdate);
				}
			}
		} else if(requestCode == REQUEST_FILE) {
			// The picker result is stored under the canonical class name of FilePickerParcelObject
			// as its key.
			FilePickerParcelObject pickerParcelObject = data
					.getParcelableExtra(FilePickerParcelObject.class
							.getCanonicalName());

			handleFilePicked(pickerParcelObject);
		}
	}

	@Override
	public void onClick(View view) {
		// Back from a new box asks only when the editor has any entry; back from an update asks
		// only when hasSameContent finds a change. onKeyDown repeats this for the hardware back
		// key.
		if(view.getId() == R.id.title_left_button ) {
			if(!isUpdate) {
				List<SafeBoxEditInfo> changedInfos = richTextEditor.getEditInfos();
				if(changedInfos != null && changedInfos.size() > 0) {
					showDiscardDialog();
				} else {
					finish();
				}
			} else {
				List<SafeBoxEditInfo> changedInfos = richTextEditor.getEditInfos();
				if(hasSameContent(initialInfos, changedInfos)) {
					finish();
				} else {
					showDiscardDialog();
				}
			}
		} else if(view.getId() == R.id.iv_safe_box_edit_image) {
			openGallery();
		} else if(view.getId() == R.id.iv_safe_box_edit_video) {
			openVideoPicker();
		} else if(view.getId() == R.id.iv_safe_box_edit_file) {
			openFilePicker();
		} else if(view.getId() == R.id.finish_edit_btn) {
			submitEdit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_safe_deposit_box_edit);
		// initView must come before initData, which reads the views it finds.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null when no update animation has started.
		if(decryptTimer != null) {
			decryptTimer.cancel();
		}
	}

	/**
	 * Returning true consumes the back key, so the screen closes only through finish or the
	 * dialog; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isUpdate) {
				List<SafeBoxEditInfo> changedInfos = richTextEditor.getEditInfos();
				if(changedInfos != null && changedInfos.size() > 0) {
					showDiscardDialog();
				} else {
					finish();
				}
			} else {
				List<SafeBoxEditInfo> changedInfos = richTextEditor.getEditInfos();
				if(hasSameContent(initialInfos, changedInfos)) {
					finish();
				} else {
					showDiscardDialog();
				}
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
