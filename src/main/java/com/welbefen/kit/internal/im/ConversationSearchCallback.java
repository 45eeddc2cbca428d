/*
 * Handles the result of a conversation search for ConversationSearchListActivity. The response is
 * cast to a list, and search hits are highlighted on the callback's thread using the activity's
 * searchCondition. Then, on the main thread, the progress bar is hidden and the activity's
 * conversation list is replaced by the results and the adapter refreshed.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

class ConversationSearchCallback extends ServiceCallback {

	final ConversationSearchListActivity activity;

	ConversationSearchCallback(ConversationSearchListActivity act, Context mContext) {
		super(mContext);
		this.activity = act;
	}

	@Override
	public void success(Object response) {
		super.success(response);

		final List conversationList = (List) response;

		// The highlight step runs before the switch to the main thread and is passed the raw list,
		// which may be null.
		activity.highlightSearchHits(activity.searchCondition, conversationList);
		ThreadHelper.runOnMain(()->{
				activity.progressBar.setVisibility(View.GONE);
				// A null or empty result clears the shown list rather than leaving earlier results
				// in place; otherwise the old entries are replaced wholesale by the new ones.
				if (conversationList == null || conversationList.isEmpty()) {
					activity.conversations.clear();
					activity.resultAdapter.notifyDataSetChanged();
				} else {
					activity.conversations.clear();
					activity.conversations.addAll(conversationList);
					activity.resultAdapter.notifyDataSetChanged();
				}
			});
	}
}
