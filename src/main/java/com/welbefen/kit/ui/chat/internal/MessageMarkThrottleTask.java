/*
 * A ScheduledTask that also holds a list of message ids. The list starts empty. setMarkList
 * replaces it by reference, so later changes made through the caller's list show up here.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;

import com.welbefen.kit.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.List;

/**
 * ScheduledTask that also carries the ids of the messages it marks read.
 */
public class MessageMarkThrottleTask extends ScheduledTask {

    private List<Integer> markList = new ArrayList<>();

    public MessageMarkThrottleTask(String key, Context context) {
        super(key, context);
    }

    public List<Integer> getMarkList() {
        return markList;
    }

    public void setMarkList(List<Integer> markList) {
        this.markList = markList;
    }
}
