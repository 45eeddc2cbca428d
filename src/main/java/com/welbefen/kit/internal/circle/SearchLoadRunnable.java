/*
 * Runs on the UI thread to start one keyword search: it increments the shared load counter, shows
 * the spinner, empties the activity's topic list and starts the search, handing the results to a
 * callback tied to this runnable and the activity.
 */
package com.welbefen.kit.internal.circle;

import android.view.View;

import com.welbefen.kit.internal.core.service.VoteService;

class SearchLoadRunnable implements Runnable {
    final SearchTask searchTask;

    SearchLoadRunnable(SearchTask task) {
        this.searchTask = task;
    }

    public void run() {
        MessageTopicChangeActivity.loadingCount++;
        this.searchTask.searchHandler.activity.progressBar.setVisibility(View.VISIBLE);
        this.searchTask.searchHandler.activity.allTopics.clear();
        VoteService voteService = this.searchTask.searchHandler.activity.voteService;
        voteService.searchTopics(this.searchTask.keyword, new TopicSearchCallback(this, this.searchTask.searchHandler.activity));
    }
}
