/*
 * Wraps ItemTouchHelper and keeps its TouchCallback, so drag and swipe can be switched on or off
 * after construction. startDrag only forwards to the base class.
 */
package com.welbefen.kit.ui.appcenter.internal;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AppCenterTouchHelper extends ItemTouchHelper {

	private TouchCallback callback;

	public AppCenterTouchHelper(TouchCallback callback) {
		super(callback);
		this.callback = callback;
	}

	public void setEnableDrag(boolean enableDrag) {
		callback.setEnableDrag(enableDrag);
	}

	public void setEnableSwipe(boolean enableSwipe) {
		callback.setEnableSwipe(enableSwipe);
	}

	@Override
	public void startDrag(RecyclerView.ViewHolder viewHolder) {
		super.startDrag(viewHolder);
	}
}
