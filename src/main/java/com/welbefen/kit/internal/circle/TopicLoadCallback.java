/*
 * Handles the result of one search started by UiLoadRunnable and reaches the activity through that
 * runnable's chain of references. Both outcomes decrement the shared loadingCount and hide the
 * spinner only when it reaches zero, so overlapping searches keep it visible until the last one
 * returns.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.List;

class TopicLoadCallback extends ServiceCallback {

    private final UiLoadRunnable uiLoadRunnable;

    TopicLoadCallback(UiLoadRunnable uiLoadRunnable, Context context) {
        super(context);
        this.uiLoadRunnable = uiLoadRunnable;
    }

    @Override
    public void failure(MXError error) {
        super.failure(error);
        CircleTopicsListActivity.loadingCount--;
        if (CircleTopicsListActivity.loadingCount == 0) {
            uiLoadRunnable.searchRunnable.handler.activity.firstLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void success(Object data) {
        CircleTopicsListActivity.loadingCount--;
        if (CircleTopicsListActivity.loadingCount == 0) {
            uiLoadRunnable.searchRunnable.handler.activity.firstLoading.setVisibility(View.GONE);
        }
        // Results are appended to topics, which UiLoadRunnable emptied; the list is refreshed even
        // when nothing came back, which shows the empty image.
        if (data != null && ((List) data).size() != 0) {
            uiLoadRunnable.searchRunnable.handler.activity.topics.addAll((List<TopicAttachmentPO>) data);

        }
        // Search results are not paged: with canLoad false, scrolling to the end does nothing
        // until a reload succeeds.
        uiLoadRunnable.searchRunnable.handler.activity.canLoad = false;

        uiLoadRunnable.searchRunnable.handler.activity.refreshManagedWorkCircleList();

    }
}
