/*
 * Starts one topic search on the UI thread. It counts the search in the shared loadingCount, shows
 * the spinner, and empties topics so that the results replace the old list. It then passes the
 * filter text to VoteService with a TopicLoadCallback, which decrements the count again.
 */
package com.welbefen.kit.internal.circle;

import android.view.View;

import com.welbefen.kit.internal.core.service.VoteService;

class UiLoadRunnable implements Runnable {

    final SearchRunnable searchRunnable;

    UiLoadRunnable(SearchRunnable searchRunnable) {
        this.searchRunnable = searchRunnable;
    }

    @Override
    public void run() {
        CircleTopicsListActivity.loadingCount++;
        searchRunnable.handler.activity.firstLoading.setVisibility(View.VISIBLE);

        searchRunnable.handler.activity.topics.clear();
        VoteService service = searchRunnable.handler.activity.service;
        service.searchTopics(
                searchRunnable.filterStr, new TopicLoadCallback(this, searchRunnable.handler.activity));

    }
}
