/*
 * Plain holder for one check item of a task. It stores state only, with no logic tying the checked
 * flag to completed_at or completer_id.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * An item of a task post: its number and text, who does it by when, and who ticked it off when.
 */
public class WBTaskItemPO extends AbstractPO {
    private int id;
    /**
     * number is kept apart from id; nothing here derives one from the other or orders items by
     * either.
     */
    private int number;
    private String content;
    /**
     * The assignee and the completer ids are strings, unlike the int id of the item itself.
     */
    private String assignee_id;
    private String due_date;
    private String status;
    /**
     * WBTaskAttachmentPO.getCompletedCount reads this flag to count ticked items; completed_at
     * does not affect that count.
     */
    private boolean checked;
    /**
     * Stored as a string as given; it is not set or cleared when checked changes.
     */
    private String completed_at;
    private String completer_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAssignee_id() {
        return assignee_id;
    }

    public void setAssignee_id(String assignee_id) {
        this.assignee_id = assignee_id;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCompleted_at() {
        return completed_at;
    }

    public void setCompleted_at(String completed_at) {
        this.completed_at = completed_at;
    }

    public String getCompleter_id() {
        return completer_id;
    }

    public void setCompleter_id(String completer_id) {
        this.completer_id = completer_id;
    }
}
