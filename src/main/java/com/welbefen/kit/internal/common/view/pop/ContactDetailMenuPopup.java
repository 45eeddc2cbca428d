/*
 * Provides the action menu for a single contact phone number: call, call with a configured prefix,
 * SMS, call-back, and add to the phone's contacts. Dialing goes to the dial listener registered
 * with the contact manager when there is one, and otherwise dials directly. The call-back and
 * add-to-mobile actions are handed to a ContactDetailListener set through setListener, so they do
 * nothing until one is set. Every button action closes the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactManager.ContactDialListener;

import java.util.List;

public class ContactDetailMenuPopup extends PopupWindow {

	/**
	 * Receives the actions the popup does not carry out itself; both methods get the phone number
	 * exactly as passed in, untrimmed.
	 */
	public static interface ContactDetailListener {

		public void onClickDialBack(String phoneNum);

		public void onAddToMobile(String phoneNum);
	}

	private Context context = null;

	private View rootView = null;

	private ContactDetailListener listener = null;

	private TextView callButton = null;

	private TextView smsButton = null;

	private TextView callPlusButton = null;

	private TextView waitCallButton = null;

	private TextView addToMobileButton = null;

	private PermissionRequest permissionRequest = null;

	/**
	 * PhoneNumber may be null or blank; calling and SMS then only close the popup, and the
	 * call-plus button is never wired.
	 */
	public ContactDetailMenuPopup(final Context context, final String contactId, final String contactName, final String PhoneNumber) {
		super(context);

		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_contact_detail_menu_layout, null);

		callButton = (TextView) rootView.findViewById(R.id.call_btn);
		smsButton = (TextView) rootView.findViewById(R.id.sms_btn);
		callPlusButton = (TextView) rootView.findViewById(R.id.call_plus_btn);
		waitCallButton = (TextView) rootView.findViewById(R.id.wait_call_btn);
		// The call-back label is made by formatting the app name into the free-call string
		// resource.
		waitCallButton.setText(String.format(this.context.getString(R.string.mx_menu_call_with_free),
				this.context.getString(R.string.mx_app_name)));

		// The cast means this popup must be built from an Activity context.
		permissionRequest = new PermissionRequest((Activity) this.context);
		addToMobileButton = (TextView) rootView.findViewById(R.id.add_to_mobile_btn);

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

		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank numbers are skipped, but the trimmed value is only used for this check;
				// the untrimmed number is what gets dialed.
				if (PhoneNumber != null && !"".equals(PhoneNumber.trim())) {
					ContactDialListener listener = MXUIEngine.getInstance().getContactManager()
							.getDialListener();
					if (listener != null) {
						listener.onDial(context, contactId, contactName, PhoneNumber);
					}
					else {
						KitCommonUtils.dialPhone(context, PhoneNumber);
					}
				}
				dismiss();
			}
		});
		if (PhoneNumber != null && !"".equals(PhoneNumber.trim())) {
			// Invalid numbers leave the call-plus button untouched; valid ones show it only when
			// the dial-plus config string is non-empty.
			if (!ListLogFormatter.isValidNumber(PhoneNumber)) {
				;
			}
			else {

				final String dialPlus = this.context.getString(R.string.mx_config_dial_plus);
				if (dialPlus != null && !"".equals(dialPlus)) {
					callPlusButton.setVisibility(View.VISIBLE);
					callPlusButton.setText(this.context.getString(R.string.mx_contact_call_plus) + " " + dialPlus);
					callPlusButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The prefix is joined to the trimmed number, e.g. prefix 'P' and '
							// 123 ' dial 'P123'.
							dismiss();
							ContactDialListener listener = MXUIEngine.getInstance().getContactManager()
									.getDialListener();
							if (listener != null) {
								listener.onDial(context, contactId, contactName, dialPlus + PhoneNumber.trim());
							}
							else {
								KitCommonUtils.dialPhone(context, dialPlus + PhoneNumber.trim());
							}
						}
					});
				}
			}
		}

		smsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PhoneNumber != null && !"".equals(PhoneNumber.trim())) {
					// The smsto: URI carries the trimmed number, so the messaging app opens
					// already addressed to it.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + PhoneNumber.trim()));

					ContactDetailMenuPopup.this.context.startActivity(intent);

				}
				dismiss();
			}
		});

		// When wait-call is disabled in preferences the button is hidden. When it is enabled, the
		// click reads the listener field at click time, so setListener may be called after
		// construction.
		if (MXPreferenceEngine.getInstance(context).isDialWaitCallEnable()) {
			waitCallButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onClickDialBack(PhoneNumber);
					}

					dismiss();
				}
			});
		}
		else {
			waitCallButton.setVisibility(View.GONE);
		}

		addToMobileButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Here the popup closes before the WRITE_CONTACTS request is made; the listener is
				// told only on grant.
				dismiss();
				permissionRequest.requestPermissions(new String[] {permission.WRITE_CONTACTS},
						new PermissionListener() {

							@Override
							public void onGranted() {
								if (listener != null) {
									listener.onAddToMobile(PhoneNumber);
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

			}
		});
	}

	public void setListener(ContactDetailListener l) {
		this.listener = l;
	}

}
