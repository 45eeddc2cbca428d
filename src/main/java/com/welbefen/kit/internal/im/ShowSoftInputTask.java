/*
 * Timer task that shows the soft keyboard for the conversation screen's text input, passing 0 so
 * no extra show flags are requested.
 */
package com.welbefen.kit.internal.im;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowSoftInputTask extends TimerTask {
	
	final ConversationActivity activity;
	
	ShowSoftInputTask(ConversationActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) activity.inputEditText.getContext().getSystemService(
				android.content.Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.inputEditText, 0);
	}

}
