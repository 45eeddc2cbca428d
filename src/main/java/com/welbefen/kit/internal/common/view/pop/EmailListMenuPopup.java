/*
 * Shows a popup with one row per email address, each opening a mail compose screen for that
 * address. A tap builds a mailto send intent. When no app can handle it, a toast appears and the
 * popup stays open; otherwise the intent is started. It is routed to the in-app composer when both
 * the mail feature and the in-app mail app are enabled.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.FeatureChecker;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;

import java.util.List;

public class EmailListMenuPopup extends PopupWindow {

	private Context context = null;

	private LinearLayout itemContainer = null;

	public EmailListMenuPopup(final Context context, final List<String> mailAddressList) {
		super(context);

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		itemContainer = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		String email = this.context.getResources().getString(R.string.mx_contact_list_mail);

		// A null or empty list produces an empty menu.
		if (mailAddressList != null && !mailAddressList.isEmpty()) {
			for (int i = 0; i < mailAddressList.size(); i++) {
				View convertView = inflater.inflate(R.layout.mx_contact_list_menu_item_mail, null);

				final String address = mailAddressList.get(i);

				TextView emailAddress = (TextView) convertView.findViewById(R.id.email_address);
				emailAddress.setText(email + " " + address);
				emailAddress.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("mailto:" + address);
						PackageManager packageManager = EmailListMenuPopup.this.context.getPackageManager();
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
						// The extra carries this app's package name as the browser application id.
						emailIntent.putExtra("com.android.browser.application_id", EmailListMenuPopup.this.context.getPackageName());
						// The resolve check runs on the implicit intent before any redirect, so an
						// external mail handler must exist even when the in-app composer will be
						// used.
						if (packageManager.resolveActivity(emailIntent, 0) == null) {

							KitCommonUtils.showToast(
									EmailListMenuPopup.this.context,
									EmailListMenuPopup.this.context
											.getString(R.string.mx_toast_please_install_mail_app), 0);
						}
						else {
							if (FeatureChecker.getInstance(EmailListMenuPopup.this.context)
									.isMailEnabled() && MXMail.isMailAppEnable(EmailListMenuPopup.this.context)) {
								// setClass makes the intent explicit but keeps the mailto data, so
								// the composer still receives the address.
								emailIntent.setClass(EmailListMenuPopup.this.context,
										MessageCompose.class);
							}
							EmailListMenuPopup.this.context.startActivity(emailIntent);
							// Only a successful launch dismisses the popup; the no-app path leaves
							// it showing.
							dismiss();
						}
					}
				});

				itemContainer.addView(convertView);
			}
		}
		setContentView(itemContainer);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		setAnimationStyle(R.style.mx_popup_animation);

		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);

		setBackgroundDrawable(new BitmapDrawable());

		itemContainer.setClickable(true);
		itemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		itemContainer.setFocusableInTouchMode(true);
		itemContainer.setOnKeyListener(new View.OnKeyListener() {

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

	}
}
