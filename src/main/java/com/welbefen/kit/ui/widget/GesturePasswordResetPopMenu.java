/*
 * Pops up a full-width menu on the gesture password screen with a relogin action and a cancel
 * action. Every path out of the menu dismisses it: the relogin button after calling back into the
 * activity, the cancel button, a tap on the content, a touch outside, and the menu key.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

public class GesturePasswordResetPopMenu extends PopupWindow {

	private Context mContext = null;
	private View contentView = null;
	private TextView relogin_btn = null;
	private TextView cancel_btn = null;

	public GesturePasswordResetPopMenu(final Context context) {
		super(context);
		mContext = context;

		contentView = LayoutInflater.from(context).inflate(R.layout.mx_gesture_password_reset_menu_layout, null);
		relogin_btn = (TextView)contentView.findViewById(R.id.relogin_btn);
		cancel_btn = (TextView)contentView.findViewById(R.id.cancel_btn);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// Together with the non-null background set below, focus and outside touch let taps
		// outside the popup and the back key close it.
		setAnimationStyle(R.style.popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());

		// A tap on any part of the content not claimed by a button closes the menu.
		contentView.setClickable(true);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The content must take focus in touch mode, or the key listener would never see the menu
		// key.
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && isShowing()) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		// The context must be a GesturePasswordActivity, since resetPassword(false, true) is
		// called through a cast before the menu closes.
		relogin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GesturePasswordActivity)mContext).resetPassword(false, true);
				dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
