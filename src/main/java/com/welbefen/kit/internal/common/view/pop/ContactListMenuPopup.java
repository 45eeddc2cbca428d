/*
 * Builds a popup listing one row per phone number of a contact. Each row has a call action and,
 * for valid numbers when a dial prefix is configured, a prefixed-call action. Rows are inflated
 * into a LinearLayout that serves as the popup content. Dialing uses the contact manager's dial
 * listener when present and dials directly otherwise, then closes the popup.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.ui.contacts.ContactManager.ContactDialListener;

public class ContactListMenuPopup extends PopupWindow {

	private Context context = null;

	private LinearLayout itemContainer = null;

	public ContactListMenuPopup(final Context context, final String contactId, final String contactName, final String[] numberList) {
		super(context);

		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		itemContainer = (LinearLayout) inflater.inflate(R.layout.mx_contact_list_menu_layout, null);
		String call = this.context.getResources().getString(R.string.mx_contact_list_call);

		// A null or empty array yields an empty menu that only closes on an outside touch or the
		// menu key.
		if (numberList != null && numberList.length > 0) {
			for (int i = 0; i < numberList.length; i++) {
				View convertView = inflater.inflate(R.layout.mx_contact_list_menu_item, null);
				final String number = numberList[i];
				// The row shows the formatted number, but both dial actions use the raw array
				// entry.
				final String phone = KitCommonUtils.formatPhoneNumber(number);
				TextView callPhone = (TextView) convertView.findViewById(R.id.callnumber);
				TextView plusCallPhone = (TextView) convertView.findViewById(R.id.callplus);
				callPhone.setText(call + " " + phone);
				callPhone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ContactDialListener listener = MXUIEngine.getInstance().getContactManager()
								.getDialListener();
						if (listener != null) {
							listener.onDial(context, contactId, contactName, number);
						}
						else {
							KitCommonUtils.dialPhone(context, number);
						}
						dismiss();
					}

				});
				// The prefixed-call button is wired only for non-blank numbers that pass the
				// validity check and when the dial-plus config string is non-empty; otherwise it
				// keeps its layout visibility.
				if (number != null && !"".equals(number.trim())) {
					if (!ListLogFormatter.isValidNumber(number)) {
						;
					}
					else {
						final String dialPlus = context.getString(R.string.mx_config_dial_plus);
						if (dialPlus != null && !"".equals(dialPlus)) {
							plusCallPhone.setVisibility(View.VISIBLE);
							plusCallPhone.setText(context.getString(R.string.mx_contact_call_plus) + " " + dialPlus);
							plusCallPhone.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									ContactDialListener listener = MXUIEngine.getInstance().getContactManager()
											.getDialListener();
									if (listener != null) {
										// The prefix is prepended to the trimmed number, e.g. 'P'
										// and ' 123 ' become 'P123'.
										listener.onDial(context, contactId, contactName, dialPlus + number.trim());
									}
									else {
										KitCommonUtils.dialPhone(context, dialPlus + number.trim());
									}
									dismiss();
								}
							});
						}
					}
				}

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

		// Taps on the container outside any row close the menu.
		itemContainer.setClickable(true);
		itemContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Focus in touch mode lets the container receive key events, so the menu key closes the
		// popup while it is showing.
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
