/*
 * A reply composer screen: the user types text limited to a configurable length, inserts emoji or
 * @-mentions, and attaches photos, recorded videos, video files or album images, then sends
 * everything as a reply to the message given by the launching intent. Attachment tiles live in
 * attachmentLayout, where new tiles are inserted at index 0 and a single "add" tile created at
 * startup stays last, so every count subtracts one for it. Sending starts with
 * checkNetworkAndUpload; appendUploadedIds then posts the text and uploaded ids through
 * VoteService and, on success, returns the reply list to the caller and finishes. The typed text
 * is kept as a draft per user identity, saved in onPause and restored in onCreate.
 */
package com.welbefen.kit.internal.circle;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.emoji.EmojiPanel;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.AutoFeedLayout;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.common.view.ResizeFrameLayout;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.CacheManager;
import unnamed.AttachmentItem;
import unnamed.AccountHolder;
import unnamed.AttachmentPickerDialog;

public class MessageReplyActivity extends NewMessageBottomBarActivity {

	private TextView leftButton, rightButton;
	private AutoFeedLayout attachmentLayout;
	private ScrollView contentScrollView = null;
	private NewMessageBottomBar replyBottomBar;
	private LinearLayout smileyLayout = null;
	private EmojiPanel emojiPanel = null;
	private GroupPO sendGroup = null;
	private VoteService replyService;
	/**
	 * Set to false after a successful send so the onPause triggered by finish() does not write the
	 * sent text back as a draft; onResume sets it back to true.
	 */
	private boolean draftSavable = true;
	/**
	 * Stays -1 when there is no current user or identity, and then draft load, save and clear are
	 * all skipped.
	 */
	private int currentIdentityId = -1;
	private String taskItemId;
	private String repliedToId;
	private TextView countTips;
	/**
	 * Replaced in onCreate by the circle manager's limit, which then drives the input length
	 * filter and the "n/max" counter.
	 */
	private int maxWords = 140;
	private ConversationEditText inputEditText;
	private String replyToUser;
	private String replyToName;
	private boolean isConversationTopic = false;
	private String imageFileName;
	/**
	 * Target file for camera capture, assigned by createImageFile; when external storage is not
	 * mounted it keeps whatever value it held before.
	 */
	public File imageFile;

	private ResizeFrameLayout parentLayout;
	private LinearLayout atPersonLayout;
	/**
	 * Last keyboard height reported by ResizeFrameLayout and persisted under "key_board_height";
	 * the emoji panel is given this height so it takes the keyboard's place on screen.
	 */
	private int keyboardHeight = 787;
	private boolean keyboardVisible = false;

	public void hideAtPersonLayout() {
		atPersonLayout.setVisibility(View.GONE);
	}

	/**
	 * Any open picker is dismissed first so only one is ever on screen; a fresh dialog is built
	 * each time and shares one listener.
	 */
	private void showAttachDialog() {
		if (attachDialog != null) {
			attachDialog.dismiss();
			attachDialog = null;
		}
		attachDialog = new AttachmentPickerDialog(MessageReplyActivity.this, true, true);
		attachDialog.setOnActionListener(attachActionListener);
		attachDialog.show();
	}

	private void initSmileyPanel() {
		smileyLayout = (LinearLayout) replyBottomBar.findViewById(R.id.add_smiley_layout);
		initEmojiPanel();
		ImageView addSmileyBtn = (ImageView) replyBottomBar.findViewById(R.id.add_smiley);
		// Toggles the panel: a visible panel is hidden, otherwise it is sized to keyboardHeight
		// and shown, and the soft keyboard is hidden first when it is up so the panel replaces it
		// instead of stacking under it.
		addSmileyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (emojiPanel.isShown()) {
					emojiPanel.setVisibility(View.GONE);
				} else if (keyboardVisible) {
					WindowUtils.hideSoftInput(inputEditText);
					if (emojiPanel != null) {
						ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
						params.height = keyboardHeight;
						emojiPanel.setVisibility(View.VISIBLE);
					}
				} else {
					if (emojiPanel != null) {
						ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
						params.height = keyboardHeight;
						emojiPanel.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		smileyLayout.setVisibility(View.VISIBLE);
	}

	private void selectImageFromAlbum() {
		Intent intent = new Intent(this, GalleryActivity.class);
		// Subtracting one leaves out the add tile, so with the add tile plus two images (3
		// children) the gallery is told 2 attachments already exist.
		intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);
		// Request code 3 marks the gallery result, apart from camera recording (4) and video file
		// picking (5).
		startActivityForResult(intent, 3);
	}

	private void initEmojiPanel() {
		emojiPanel = (EmojiPanel) findViewById(R.id.message_smiley_panel);
		emojiPanel.bindEditText(inputEditText);
		emojiPanel.setSendVisible(false);
	}

	private PermissionRequest permissionRequest;

	/**
	 * add an ADD icon view to the attachments
	 */
	private void addAddIconView() {
		RelativeLayout imageFrame = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mx_comm_draft_attach_icon, null);
		ImageView attachIcon = (ImageView) imageFrame.findViewById(R.id.attach_icon);
		ImageView addBtn = (ImageView) imageFrame.findViewById(R.id.add_btn);
		ImageView playIcon = (ImageView) imageFrame.findViewById(R.id.play_icon);
		ImageView uploadFinishIcon = (ImageView) imageFrame.findViewById(R.id.icon_upload_finish);
		TextView uploadProgress = (TextView) imageFrame.findViewById(R.id.upload_progress);
		ImageView deleteBtn = (ImageView) imageFrame.findViewById(R.id.del_btn);

		addBtn.setVisibility(View.VISIBLE);
		attachIcon.setVisibility(View.GONE);
		playIcon.setVisibility(View.GONE);
		uploadFinishIcon.setVisibility(View.GONE);
		uploadProgress.setVisibility(View.GONE);
		deleteBtn.setVisibility(View.GONE);

		// The "add_icon" tag is what refreshAttachments and updateItemProgress check to skip this
		// tile.
		imageFrame.setTag("add_icon");
		// Goes through onPersonCheckedChanged, which inserts at index 0; since this tile is added
		// first and later tiles also go to index 0, it ends up last, and the reported attachment
		// count starts at 0 (one child minus one).
		onPersonCheckedChanged(imageFrame, false);
		imageFrame.setOnClickListener((view) -> showAttachDialog());
	}

	/**
	 * add a new view into attachmentLayout with index 0, means the <b>latest
	 * added</b> is <b>first</b>
	 * 
	 * @param v
	 *          the view need to add
	 * @param isVideo
	 *          not used here
	 */
	@Override
	public void onPersonCheckedChanged(View v, boolean isVideo) {
		attachmentLayout.addView(v, 0);
		attachmentLayout.setVisibility(View.VISIBLE);
		// The count leaves out the add tile: add tile plus one new image gives 2 children, so 1 is
		// reported.
		replyBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
	}

	/**
	 * remove the view in index of attachmentLayout
	 * 
	 * @param index
	 */
	@Override
	public void onAttachmentRemoved(int index) {
		// index is a child position in attachmentLayout, which orders tiles newest first.
		attachmentLayout.removeViewAt(index);

		// Removing a real attachment still leaves the add tile, so the layout only becomes empty
		// if the add tile itself is removed.
		if (attachmentLayout.getChildCount() == 0) {
			attachmentLayout.setVisibility(View.GONE);
		}
		replyBottomBar.setAttachmentCount(attachmentLayout.getChildCount() - 1);
	}

	private void createImageFile(String suffix) {
		// The name is the current time in milliseconds plus the suffix, so two captures within the
		// same millisecond would share a name.
		imageFileName = System.currentTimeMillis() + "." + suffix;

		boolean available = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!available)
			return;

		String path = MXKit.getInstance().getKitConfiguration().getImageEnginePath();
		imageFile = new File(path, imageFileName);
		try {
			// A failed createNewFile is only logged; imageFile still points at the path and is
			// handed to the camera.
			imageFile.createNewFile();
		} catch (IOException e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	private void takePhoto() {
		createImageFile("jpg");
		getTakePhoto().onPickFromCapture(imageFile);
	}

	private AttachmentPickerDialog attachDialog;

	/**
	 * Each action first requests its runtime permissions and runs only in onGranted; in the
	 * rationale case a dialog lists the denied permissions, while onDenied takes no action.
	 */
	private final AttachmentPickerDialog.OnActionListener attachActionListener = new AttachmentPickerDialog.OnActionListener() {
		@Override
		public void onCamera() {
			// Photo capture needs storage write access besides the camera, because the image is
			// written to imageFile.
			permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener(){
						@Override public void onGranted() {
							takePhoto();
						}

						@Override public void onDenied(List<String> deniedPermission) {

						}

						@Override public void onShouldShowRationale(List<String> deniedPermission) {
							PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest
											.deniedPermissionToMsg(deniedPermission));
						}
					});
		}

		@Override
		public void onVideo() {
			permissionRequest.requestPermissions(new String[] { Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO }, new PermissionListener(){
						@Override public void onGranted() {
							Intent intent = new Intent(MessageReplyActivity.this, ConversationMessageCameraActivity.class);
							// Recording needs both camera and microphone; request code 4 marks
							// this result.
							startActivityForResult(intent, 4);
						}

						@Override public void onDenied(List<String> deniedPermission) {

						}

						@Override public void onShouldShowRationale(List<String> deniedPermission) {
							PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest
											.deniedPermissionToMsg(deniedPermission));
						}
					});
		}

		@Override
		public void onVideoFile() {
			permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener(){

						@Override public void onGranted() {
							Intent intent = new Intent(MessageReplyActivity.this, VideoActivity.class);
							// Passes the same real-attachment count as the album path, leaving out
							// the add tile.
							intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentLayout.getChildCount() - 1);
							startActivityForResult(intent, 5);
						}

						@Override public void onDenied(List<String> deniedPermission) {

						}

						@Override public void onShouldShowRationale(List<String> deniedPermission) {
							PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest
											.deniedPermissionToMsg(deniedPermission));
						}
					});
		}

		@Override
		public void onAlbum() {
			permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener(){
						@Override public void onGranted() {
							selectImageFromAlbum();
						}

						@Override public void onDenied(List<String> deniedPermission) {

						}

						@Override public void onShouldShowRationale(List<String> deniedPermission) {
							PermissionRequest.showDialog(MessageReplyActivity.this, PermissionRequest
											.deniedPermissionToMsg(deniedPermission));
						}
					});
		}

	};

	/**
	 * update the ui that the uploading is finished, just to show "OK"
	 */
	@Override
	public void refreshAttachments() {

		// Marks every real tile as finished, skipping null children and the tagged add tile; an
		// empty layout returns at once.
		int attachmentCount = attachmentLayout.getChildCount();
		if (attachmentCount == 0) {
			return;
		}

		ViewGroup item;
		for (int i = 0; i < attachmentCount; i++) {
			item = (ViewGroup) attachmentLayout.getChildAt(i);
			if (item == null) {
				continue;
			}
			Object tag = item.getTag();
			if (tag instanceof String && TextUtils.equals((String) tag, "add_icon")) {
				continue;
			}
			TextView uploadProgress = (TextView) item.findViewById(R.id.upload_progress);
			uploadProgress.setVisibility(View.VISIBLE);
			uploadProgress.setText("OK");
		}

		attachmentLayout.invalidate();
	}

	/**
	 * update attachment progress
	 * 
	 * @param item
	 */
	@Override
	public void updateItemProgress(AttachmentItem item) {

		// The item's position in getAttachments is reused as a child position in attachmentLayout;
		// if indexOf gives -1, getChildAt returns null and the method returns.
		List<AttachmentItem> attachmentsItems = getAttachments();
		int index = attachmentsItems.indexOf(item);

		ViewGroup part = (ViewGroup) attachmentLayout.getChildAt(index);
		if (part == null) {
			return;
		}
		Object tag = part.getTag();
		if (tag instanceof String && TextUtils.equals((String) tag, "add_icon")) {
			return;
		}

		TextView uploadProgress = (TextView) part.findViewById(R.id.upload_progress);
		uploadProgress.setVisibility(View.VISIBLE);
		// Progress of 100 or more shows "OK"; otherwise the number with a percent sign, e.g. 42
		// shows "42%".
		uploadProgress.setText(item.getProgress() >= 100 ? "OK" : item.getProgress() + "%");
		uploadProgress.invalidate();

	}

	@Override
	public void appendUploadedIds(ArrayList<String> uploadIds) {
		super.appendUploadedIds(uploadIds);
		String contentToSend = inputEditText.getText().toString().trim();
		// Sending is blocked only when the trimmed text is empty and there are also no uploaded
		// ids, so text alone or attachments alone are both accepted; "   " with a null list shows
		// the toast and returns.
		if (contentToSend.length() == 0 && (uploadIds == null || uploadIds.isEmpty())) {
			Resources res = getResources();
			KitCommonUtils.showToast(MessageReplyActivity.this, res.getString(
					R.string.mx_toast_reply_input_message),
					Toast.LENGTH_SHORT);
			return;
		}

		replyService.replyMessage(contentToSend, uploadIds, repliedToId, taskItemId, replyToUser,
				new ServiceCallback(MessageReplyActivity.this,
				true, getResources().getString(R.string.mx_warning_dialog_title),
				getResources().getString(R.string.mx_warning_dialog_in_progress)) {

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object t) {
						KitCommonUtils.showToast(MessageReplyActivity.this,
								MessageReplyActivity.this.getResources().getString(R.string.mx_toast_reply_success),
								Toast.LENGTH_SHORT);
						Intent replyResult = new Intent();
						// The service result is cast to ArrayList and handed back to the caller
						// under the "reply" extra with RESULT_OK.
						replyResult.putExtra("reply", (ArrayList<?>) t);
						MessageReplyActivity.this.setResult(Activity.RESULT_OK, replyResult);

						refreshAttachments();
						// draftSavable is cleared before finish() so the following onPause does
						// not save the sent text, and the stored draft for this identity is
						// removed.
						draftSavable = false;
						if (currentIdentityId != -1)
							MXPreferenceEngine.getInstance(mContext).clearCircleReplyDraft(currentIdentityId);
						MessageReplyActivity.this.finish();


					}
				});
	}

	@Override
	public void onPersonsSelected(List<WBPersonPO> persons) {
		insertAtPersons(inputEditText, persons);
	}

	/**
	 * The left button asks for confirmation only when more than one child exists, that is, at
	 * least one real attachment; typed text alone needs no prompt because onPause keeps it as a
	 * draft. The right button logs the "mx_circles_comment" click event with an empty map and then
	 * starts the upload-and-send flow.
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.title_left_button) {
				if (attachmentLayout.getChildCount() > 1) {
					KitCommonUtils.showConfirmDialog(MessageReplyActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_message_reply_cancel),
							new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, null, true);
				} else {
					finish();
				}
			} else if (id == R.id.title_right_button) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				MXKit.getInstance().callBackClickNumberEvent(MessageReplyActivity.this, "mx_circles_comment", map);
				checkNetworkAndUpload(false);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Same rule as the left title button: confirm only when a real attachment would be lost,
		// otherwise go back at once.
		if (attachmentLayout.getChildCount() > 1) {
			KitCommonUtils.showConfirmDialog(MessageReplyActivity.this, getResources().getString(R.string.mx_warning_dialog_title), getString(R.string.mx_dialog_message_reply_cancel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MessageReplyActivity.super.onBackPressed();
				}
			}, null, true);
		} else {
			super.onBackPressed();
		}
	}

	private static final String replyTag = "MessageReplyActivityTag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_message_reply);
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which is what lets
		// ResizeFrameLayout measure and report the keyboard height.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		permissionRequest = new PermissionRequest(MessageReplyActivity.this);
		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		if (userAccount != null && userAccount.getCurrentIdentity() != null) {
			currentIdentityId = userAccount.getCurrentIdentity().getId();
		}

		Intent intent = getIntent();
		repliedToId = intent.getStringExtra("replied_to_id");
		sendGroup = (GroupPO) intent.getSerializableExtra("send_group_key");
		isConversationTopic = intent.getBooleanExtra("isConversationTopic", false);
		taskItemId = intent.getStringExtra("taskItemId");
		replyToName = intent.getStringExtra("reply_to_name");
		replyToUser = intent.getStringExtra("reply_to_user");

		replyService = new VoteService();
		leftButton = (TextView) findViewById(R.id.title_left_button);
		rightButton = (TextView) findViewById(R.id.title_right_button);
		String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
		GradientDrawable mx_send = ThemeUtils.changeCircleShapeDrawableColor(this,
				R.drawable.mx_circle_new_msg_send_btn_bg, color);
		rightButton.setBackground(mx_send);

		countTips = (TextView) findViewById(R.id.count_tips);
		contentScrollView = (ScrollView) findViewById(R.id.mx_scroll_content);
		parentLayout = (ResizeFrameLayout) findViewById(R.id.mx_message_reply_parent_layout);
		atPersonLayout = (LinearLayout) findViewById(R.id.at_person_layout);
		// Falls back to the field's default when no height has been stored yet.
		keyboardHeight = new MXSharePreferenceUtils(MessageReplyActivity.this).getInteger("key_board_height", 787);

		// Both callbacks write the height to preferences only when it changed, then cache it for
		// sizing the emoji panel.
		parentLayout.setKeyboardListener(new ResizeFrameLayout.KeyboardListener() {
			@Override
			public void onKeyboardHidden(int height) {
				keyboardVisible = false;
				if (keyboardHeight != height) {
					new MXSharePreferenceUtils(MessageReplyActivity.this).saveInteger("key_board_height", height);
				}
				keyboardHeight = height;
			}

			@Override
			public void onKeyboardShown(int height) {
				keyboardVisible = true;
				if (keyboardHeight != height) {
					new MXSharePreferenceUtils(MessageReplyActivity.this).saveInteger("key_board_height", height);
				}
				keyboardHeight = height;
			}
		});
		maxWords = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
		countTips.setText("0/" + maxWords);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.mx_send);
		replyBottomBar = (NewMessageBottomBar) findViewById(R.id.new_message_bottombar);
		replyBottomBar.setSendGroup(sendGroup);
		replyBottomBar.hideTopicLayout();
		if (isConversationTopic) {
			hideAtPersonLayout();
		}
		leftButton.setOnClickListener(titleClickListener);
		rightButton.setOnClickListener(titleClickListener);
		inputEditText = (ConversationEditText) findViewById(R.id.text);

		// setFilters replaces any existing input filters, so this length filter is the only one
		// left on the field.
		inputEditText.setMaxLength(maxWords);
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(maxWords);
		inputEditText.setFilters(new InputFilter[] { lengthFilter });

		// In landscape the Done action closes the keyboard; returning false in every case lets the
		// default editor handling run as well.
		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Configuration cfg = getResources().getConfiguration();
				if (cfg != null) {
					if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
						switch (actionId) {
							case EditorInfo.IME_ACTION_DONE:
								KitCommonUtils.hideKeyboard(getApplication(), inputEditText);
								break;
						}
					}
				}
				return false;
			}
		});

		// The draft is restored before the TextWatcher is attached further down, so the counter
		// has to be set by hand here, e.g. a 12-character draft with a limit of 140 shows
		// "12/140".
		if (currentIdentityId != -1) {
			String draftcontent = MXPreferenceEngine.getInstance(this).getCircleReplyDraft(currentIdentityId);

			if (draftcontent != null && !"".equals(draftcontent)) {
				// Stored draft text is turned back into emoji spans sized to the input's text size
				// before being appended.
				inputEditText.getEditableText().append(AccountHolder.toEmojiText(getApplication(), draftcontent, inputEditText.getTextSize()));

				String num = String.valueOf(inputEditText.getText());
				if (num.length() == 0) {
					countTips.setText("0/" + maxWords);
				} else {
					countTips.setText(num.length() + "/" + maxWords);
				}
			}
		}

		atPersonLayout.setOnClickListener((view) -> selectAtPerson(sendGroup));
		// Tapping the input closes an open emoji panel and brings up the keyboard in its place.
		inputEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (emojiPanel.isShown()) {
					if (emojiPanel != null) {
						emojiPanel.setVisibility(View.GONE);
					}
					WindowUtils.showKeyBoard(inputEditText);
				} else {
					WindowUtils.showKeyBoard(inputEditText);
				}
			}
		});

		// A space goes between the reply word and the name only for English; other languages join
		// them directly.
		if (replyToName != null && !"".equals(replyToName)) {
			String useLanguage = Locale.getDefault().getLanguage();
			if (TextUtils.equals(Locale.ENGLISH.getLanguage(), useLanguage)) {
				inputEditText.setHint(getResources().getString(R.string.mx_reply) + " " + replyToName);
			} else {
				inputEditText.setHint(getResources().getString(R.string.mx_reply) + replyToName);
			}
		}

		// attachmentLayout must be found before addAddIconView runs, and initSmileyPanel needs
		// replyBottomBar and inputEditText already set, since the panel binds to the edit text.
		attachmentLayout = (AutoFeedLayout) this.findViewById(R.id.attachement_file);
		initSmileyPanel();
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts every character of the current text, so the counter moves in step with
				// the length filter's limit.
				int number = s.length();
				countTips.setText(number + "/" + maxWords);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The add tile is created last, once attachmentLayout and replyBottomBar both exist, and
		// stays the last child as attachments are added.
		addAddIconView();
	}

	@Override
	protected void onPause() {
		// The trimmed text is saved for the identity on each pause unless a send has just
		// succeeded; an empty string is saved as well.
		String content = inputEditText.getText().toString().trim();
		if (currentIdentityId != -1 && draftSavable)
			MXPreferenceEngine.getInstance(this).saveCircleReplyDraft(content, currentIdentityId);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-enables draft saving when the screen comes back, undoing the flag cleared after a
		// successful send.
		draftSavable = true;
		super.onResume();
	}

}
