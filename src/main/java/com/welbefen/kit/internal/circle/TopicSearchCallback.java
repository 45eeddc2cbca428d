/*
 * Handles the reply to one keyword search started by SearchLoadRunnable, reaching the search
 * screen through the chain loadRunnable.searchTask.searchHandler.activity. Success and failure
 * both decrement the static MessageTopicChangeActivity.loadingCount, so the bar hides only if each
 * started search gets exactly one reply. On success, returned topics whose names match the user's
 * current selection are marked checked and appended to allTopics, and then the list is redrawn.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

/**
 * Callback for one keyword search. Both outcomes decrement loadingCount, and the progress bar
 * hides only when no other search is still running.
 */
class TopicSearchCallback extends ServiceCallback {
    /**
     * The runnable that started this search; it is kept only to reach the activity.
     */
    final SearchLoadRunnable loadRunnable;

    TopicSearchCallback(SearchLoadRunnable runnable, Context context) {
        super(context);
        this.loadRunnable = runnable;
    }

    public void failure(MXError error) {
        // Base handling runs first; on failure no results are added and the list is not refreshed.
        super.failure(error);
        MessageTopicChangeActivity.loadingCount--;
        // With two searches in flight, the first reply takes the count from 2 to 1 and the bar
        // stays; the second takes it from 1 to 0 and hides it.
        if(MessageTopicChangeActivity.loadingCount == 0) {
            this.loadRunnable.searchTask.searchHandler.activity.progressBar.setVisibility(View.GONE);
        }
    }

    public void success(Object result) {
        MessageTopicChangeActivity.loadingCount--;
        if(MessageTopicChangeActivity.loadingCount == 0) {
            this.loadRunnable.searchTask.searchHandler.activity.progressBar.setVisibility(View.GONE);
        }

        if(result != null) {
            // Unchecked cast: the service is expected to deliver a List of TopicAttachmentPO here.
            List<TopicAttachmentPO> resultList = (List)result;
            // The adapter's current checked topics replace selectedTopics before the results are
            // marked.
            this.loadRunnable.searchTask.searchHandler.activity.selectedTopics = this.loadRunnable.searchTask.searchHandler.activity.adapter.getSelectedTopics();
            List<TopicAttachmentPO> curSelectedTopics = this.loadRunnable.searchTask.searchHandler.activity.selectedTopics;
            //将已选的话题对应的资源，置为已选中
            List<TopicAttachmentPO> temp = resultList;
            // The loops are nested, so the cost grows with selected times results. Every result
            // sharing a name with a selected topic is checked, duplicates included.
            for (TopicAttachmentPO curSel_topic: curSelectedTopics){
                for (TopicAttachmentPO topic :temp){
                    // Matched by name, since the search returns new objects.
                    if (topic.getName().equals(curSel_topic.getName())){
                        topic.setChecked(true);
                    }
                }
            }
            //获取的内容追加到缓存中
            if(resultList != null && !resultList.isEmpty()) {
                // Appended because SearchLoadRunnable cleared allTopics when this search started.
                this.loadRunnable.searchTask.searchHandler.activity.allTopics.addAll(resultList);
            }
        }

        // Runs even when result is null, so the list and empty image are always refreshed.
        this.loadRunnable.searchTask.searchHandler.activity.refreshList();
    }
}
