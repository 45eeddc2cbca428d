/*
 * Holds a task's fields and its check items as plain values, plus one computed count.
 * getCompletedCount walks check_items and counts the items whose checked flag is set. No other
 * field takes part in that count.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.ArrayList;
import java.util.List;

/**
 * The task of a post: its items, due date and status; changes go to api_url.
 */
public class WBTaskAttachmentPO extends AbstractPO {
    private int id;
    private String title;
    /**
     * api_url is only stored here; nothing in this class calls it.
     */
    private String api_url;
    private String due_date;
    private String status;
    /**
     * finished is stored apart from status and from the items' flags. getCompletedCount never
     * reads it, and nothing here keeps the three in step.
     */
    private boolean finished;
    private boolean can_modify;
    /**
     * May be null; getCompletedCount then counts nothing.
     */
    private ArrayList<WBTaskItemPO> check_items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public ArrayList<WBTaskItemPO> getCheck_items() {
        return check_items;
    }

    public void setCheck_items(ArrayList<WBTaskItemPO> check_items) {
        this.check_items = check_items;
    }

    /**
     * How many items are ticked off.
     */
    public int getCompletedCount() {
        int count = 0;
        // A null list gives 0. For example, three items with two ticked give 2.
        if (check_items != null) {
            for (WBTaskItemPO item : check_items) {
                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }
}
