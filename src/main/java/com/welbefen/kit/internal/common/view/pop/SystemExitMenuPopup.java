/*
 * Shows a full-width menu whose exit entry only closes the popup. The root view is made focusable
 * in touch mode so it receives keys. Pressing Menu while the popup is showing closes it and
 * consumes the key, and other keys go on to other handlers.
 */
package com.welbefen.kit.internal.common.view.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class SystemExitMenuPopup extends PopupWindow{
	
	private Context context;
	
	private View exitView = null;

	public SystemExitMenuPopup(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.mx_system_exit_menu_layout, null);

		setContentView(view);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.mx_popup_animation);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
	
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU) && SystemExitMenuPopup.this.isShowing()) {
					SystemExitMenuPopup.this.dismiss();
					return true;
				}
				return false;
			}
		});
		
		exitView = view.findViewById(R.id.menu_exit);
		exitView.setClickable(true);
		// Within this class, closing the popup is the exit entry's only action.
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemExitMenuPopup.this.dismiss();
			}
		});
		
	}

	
}
