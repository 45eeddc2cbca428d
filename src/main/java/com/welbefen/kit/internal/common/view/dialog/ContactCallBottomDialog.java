/*
 * Shows one call row for each of a contact's phone numbers, plus an optional second row that dials
 * the number with a configured prefix. Rows are built in onCreate from the name, avatar and
 * numbers given to the constructor. A tap asks the UI engine's contact manager for a dial
 * listener, dials directly when none is registered, and then closes the sheet.
 */
package com.welbefen.kit.internal.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.ui.contacts.ContactManager;

public class ContactCallBottomDialog extends ContentVerticalBaseBottomDialog {
	private String[] mCallNumbers;
	private String mCallName;
    private String mCallAvatar;

	public ContactCallBottomDialog(@NonNull Context context,String callName,String callAvatar, String[] callNumbers) {
		super(context);
        mCallName = callName;
        mCallAvatar = callAvatar;
		mCallNumbers = callNumbers;
	}

	private void initChildViewByData() {
		String call = getContext().getResources().getString(R.string.mx_contact_list_call);
		// A null or empty array adds no rows, which leaves the sheet empty.
		if (mCallNumbers != null && mCallNumbers.length > 0) {
			for (final String callNumber : mCallNumbers) {
				// Only the label uses the formatted number; dialing uses the raw callNumber.
				String callNumberTran = KitCommonUtils.formatPhoneNumber(callNumber);
				TextView callNumberTextView = makeTextView();
				callNumberTextView.setText(call.concat(" ").concat(callNumberTran));
				callNumberTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
                        ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                        if(dialListener!=null){
                            dialListener.onDial(getContext(),mCallName,mCallAvatar,callNumber);
                        }else {
                            KitCommonUtils.dialPhone(getContext(),callNumber);
                        }
						dismiss();
					}
				});
				addView(callNumberTextView);
				// The prefixed row is offered only for a non-blank number that passes the mobile
				// check, and only when the prefix resource is not empty, so an empty prefix string
				// turns the row off.
				if (callNumber != null && !"".equals(callNumber.trim())) {
					if (ListLogFormatter.isMobileNumber(callNumber)) {
						final String plus = getContext().getString(R.string.mx_config_dial_plus);
						if (!"".equals(plus)) {
							TextView plusCallNumberTextView = makeTextView();
							// The label puts a space after the prefix and keeps the number
							// untrimmed, while the dialed string joins the prefix and the trimmed
							// number with no space.
							plusCallNumberTextView.setText(call.concat(" ").concat(plus.concat(" ").concat(callNumber)));
							plusCallNumberTextView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
                                    ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                                    if(dialListener!=null){
                                        dialListener.onDial(getContext(),mCallName,mCallAvatar,plus+callNumber.trim());
                                    }else {
                                        KitCommonUtils.dialPhone(getContext(),plus+callNumber.trim());
                                    }
									dismiss();
								}
							});
							addView(plusCallNumberTextView);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initChildViewByData();
	}

}
