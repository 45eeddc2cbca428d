/*
 * Shows the popup menu for a file in the user's collection, with the same three buttons as the
 * chat file menu. Button visibility and labels come from the two status codes, the file database,
 * and whether the file exists under the kit download root. Remote view and download first request
 * a runtime permission and act only in its granted callback. Remote view chooses between a stored
 * owa URL and a preview URL fetched from the safe deposit service. Saving to storage picks a
 * launcher type from the conversation the file came from.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.assist.FileOpener;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.core.service.SafetyDepositService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.io.File;
import java.util.List;

import unnamed.ChatDatabase;

public class CollectionFileMenuPopup extends PopupWindow {
	private Context context = null;

	private View rootView = null;

	private TextView remoteViewButton = null;

	private TextView downloadButton = null;

	private TextView storageSaveButton;

	/**
	 * Built from the context cast to Activity, so the constructor throws ClassCastException when
	 * given any other kind of context.
	 */
	private PermissionRequest permissionRequest;

	/**
	 * mConversationType is used only by the storage-save handler to look up the source
	 * conversation; the two status codes drive visibility as in the chat file menu.
	 */
	public CollectionFileMenuPopup(final Context context, final CollectionObject collection, int mConversationType,
			int storageSpaceStatus, int localPathLocation) {
		super(context);

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);

		remoteViewButton = (TextView) rootView.findViewById(R.id.remote_view_btn);
		downloadButton = (TextView) rootView.findViewById(R.id.download_btn);
		storageSaveButton = (TextView) rootView.findViewById(R.id.btn_storage_save);
		permissionRequest = new PermissionRequest((Activity) context);

		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.mx_popup_animation);

		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);

		setBackgroundDrawable(new BitmapDrawable());

		rootView.setClickable(true);
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
					dismiss();
					return true;
				}
				else {
					return false;
				}
			}
		});

		boolean isContains = FileDbService.getInstance(this.context).existsByDownloadUrl(collection.getDownload_url());
		if (isContains && fileExists(collection.getFile_name()) || collection.getDownload_url().startsWith("file://")) {
			downloadButton.setText(R.string.mx_chat_file_look);
		}
		// storage status: 5 offers saving to cloud storage, 6 hides it
		if (storageSpaceStatus == 5) {
			storageSaveButton.setVisibility(View.VISIBLE);
		}
		else if (storageSpaceStatus == 6) {
			storageSaveButton.setVisibility(View.GONE);
		}
		// file location decides which of remote view and download are offered
		if (localPathLocation == 1) {
			remoteViewButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		else if (localPathLocation == 2) {
			remoteViewButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
		}
		else if (localPathLocation == 3) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		else if (localPathLocation == 4) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText(R.string.mx_chat_file_look);
		}
		else if (localPathLocation == 7) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
		}
		remoteViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The READ_PHONE_STATE request gates the preview: on denial nothing happens, and
				// on rationale a dialog lists the denied permissions.
				permissionRequest.requestPermissions(new String[] {permission.READ_PHONE_STATE}, new PermissionListener() {

					@Override
					public void onGranted() {
						// Safe-deposit files with a non-zero message id use the stored owa URL
						// with the host always prepended; those with message id 0 first fetch a
						// preview URL by file id and name.
						if (collection.isSafe_deposit_box()) {
							if (collection.getMessage_id() != 0) {
								String attachment_url = "";
								attachment_url = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getOwa_url();

								MXWebActivity.loadUrl(context, attachment_url);
							}
							else {
								SafetyDepositService service = new SafetyDepositService();
								service.requestPreviewUrl(collection.getFile_id(), collection.getFile_name(),
										new ServiceCallback(context) {

											@Override
											public void failure(MXError error) {
												// A failed preview request shows the
												// download-forbidden toast instead of opening
												// anything.
												KitCommonUtils.showToastResId(context,
														R.string.mx_error_file_download_forbidden, 0);
											}

											@Override
											public void success(Object object) {
												// A null result is ignored; otherwise the returned
												// URL gets the host prepended unless it is empty or
												// already starts with http.
												if (object == null) {
													return;
												}
												String attachment_url = (String) object;
												if (!TextUtils.isEmpty(attachment_url) && !attachment_url.startsWith("http")) {
													attachment_url = MXKit.getInstance().getKitConfiguration().getServerHost() + attachment_url;
												}

												MXWebActivity.loadUrl(mContext, attachment_url);
											}
										});
							}

						}
						else {
							// Non-deposit files follow the chat menu rule: the host is prepended
							// only to a non-empty URL that doesn't start with http.
							String attachment_url = collection.getOwa_url();
							if (!TextUtils.isEmpty(collection.getOwa_url()) && !collection.getOwa_url().startsWith("http")) {
								attachment_url = MXKit.getInstance().getKitConfiguration().getServerHost() + collection.getOwa_url();
							}

							MXWebActivity.loadUrl(context, attachment_url);
						}
					}

					@Override
					public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {
					}
				});
				// The popup is dismissed as soon as the request is made, whatever the permission
				// outcome.
				dismiss();

			}
		});

		storageSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1000 stays as the launcher type when no conversation is found; a found
				// conversation switches it to 1002 when multi-user and to 1001 otherwise.
				int launcherType = 1000;
				if (collection != null) {
					// The conversation is looked up by the collection's conversation id and the
					// conversation type passed as a string.
					Conversation conversation = ChatDatabase.getInstance(context).findConversation(
							collection.getConversation_id(), String.valueOf(mConversationType));
					if (conversation != null) {
						if (conversation.isMultiUser()) {
							launcherType = 1002;
						}
						else {
							launcherType = 1001;
						}
					}
				}
				UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, collection.getFile_id(), launcherType);
				dismiss();
			}
		});

		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				permissionRequest.requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE},
						new PermissionListener() {

							@Override
							public void onGranted() {
								FileOpener opener = new FileOpener(context);
								if (collection.getDownload_url().startsWith("file://")) {
									opener.openFileByType(collection.getDownload_url().replaceFirst("file://", ""),
											collection.getContent_type(), context);
								}
								else {
									// Otherwise a FilePO is assembled from the collection fields
									// so the shared download-and-open helper can fetch and open
									// it.
									FilePO file = new FilePO();
									file.setName(collection.getFile_name());
									// created_at must be a numeric string, since Long.parseLong
									// throws NumberFormatException otherwise.
									file.setCreated_at(DateUtils.formatIsoDateTime(Long.parseLong(collection
											.getCreated_at())));
									file.setDownload_url(collection.getDownload_url());
									file.setThumbnail_url(collection.getThumbnail_url());
									file.setSize(collection.getFile_size());
									file.setContent_type(collection.getContent_type());
									file.setCreator_id(collection.getSender_id());
									KitCommonUtils.downloadAndOpenFile(context, file, true);
								}
							}

							@Override
							public void onShouldShowRationale(List<String> deniedPermissions) {
								PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
							}

							@Override
							public void onDenied(List<String> deniedPermissions) {
							}
						});
				dismiss();
			}
		});
	}

	/**
	 * Builds the path by plain concatenation with no separator added, so a root of '/dl' and the
	 * name 'a.pdf' give '/dla.pdf'; returns whether anything exists at that path.
	 */
	private boolean fileExists(String fileName) {
		boolean exists = false;
		File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + fileName);
		if (!file.exists()) {
			exists = false;
		}
		else {
			exists = true;
		}
		return exists;
	}
}
