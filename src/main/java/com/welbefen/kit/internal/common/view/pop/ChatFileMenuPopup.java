/*
 * Builds a full-width popup menu for a chat file attachment that offers remote preview, download
 * or look, and saving to cloud storage. The constructor inflates the shared file menu layout. It
 * then chooses which buttons show, and the download label, from the two status codes and the local
 * file database. Each button is bound to an action that finishes by dismissing the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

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
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

public class ChatFileMenuPopup extends PopupWindow {
	private Context context = null;

	private View rootView = null;

	private TextView remoteViewButton = null;

	private TextView downloadButton = null;

	private TextView storageSaveButton;

	/**
	 * storageEnableSatus and fileLocal are matched against fixed codes; any other value leaves the
	 * matching buttons as the layout declares them.
	 */
	public ChatFileMenuPopup(Context context, final WBNormalMessageAttachmentPO attachment, int storageEnableSatus, int fileLocal) {
		super(context);

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_file_click_pop_menu_layout, null);

		remoteViewButton = (TextView) rootView.findViewById(R.id.remote_view_btn);
		downloadButton = (TextView) rootView.findViewById(R.id.download_btn);
		storageSaveButton = (TextView) rootView.findViewById(R.id.btn_storage_save);

		setContentView(rootView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.mx_popup_animation);

		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);

		// A non-null background drawable lets the popup be dismissed by touches outside it and by
		// the back key.
		setBackgroundDrawable(new BitmapDrawable());

		rootView.setClickable(true);
		// Taps on the menu's own background, outside any button, close it.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// A download URL already recorded in the file database switches the download label to the
		// look text; fileLocal 4 below sets the same label whatever the database says.
		boolean isContains = FileDbService.getInstance(this.context).existsByDownloadUrl(attachment.getDownload_url());
		if (isContains) {
			downloadButton.setText(R.string.mx_chat_file_look);
		}

		// The root view must be focusable in touch mode to receive key events, so that the menu
		// key can close the popup while it is showing.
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

		// storage status: 5 offers saving to cloud storage, 6 hides it
		if (storageEnableSatus == 5) {
			storageSaveButton.setVisibility(View.VISIBLE);
		}
		else if (storageEnableSatus == 6) {
			storageSaveButton.setVisibility(View.GONE);
		}
		// file location decides which of remote view and download are offered
		if (fileLocal == 1) {
			remoteViewButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		else if (fileLocal == 2) {
			remoteViewButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
		}
		else if (fileLocal == 3) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		else if (fileLocal == 4) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setText(R.string.mx_chat_file_look);
		}
		else if (fileLocal == 7) {
			remoteViewButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
		}
		remoteViewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A relative preview URL gets the server host prepended, e.g. '/owa/x' becomes
				// host + '/owa/x'; URLs starting with http, which includes https, and empty ones
				// are passed on unchanged.
				String attachment_url = attachment.getOwa_url();
				if (!TextUtils.isEmpty(attachment_url) && !attachment_url.startsWith("http")) {
					attachment_url = MXKit.getInstance().getKitConfiguration().getServerHost() + attachment_url;
				}

				MXWebActivity.loadUrl(context, attachment_url);
				dismiss();
			}
		});

		storageSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int launcherType = 1008;

				UrlAppLaunchHelper.getInstance().launchCloudDriveApp(context, attachment.getId(), launcherType);
				dismiss();
			}
		});

		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KitCommonUtils.downloadCircleAttachment(context, attachment, true);
				dismiss();
			}
		});
	}
}
