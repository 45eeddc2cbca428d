/*
 * Plain serializable holder for one item of a task in the composer, set field by field and read
 * back the same way. None of the fields is derived from another or checked.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.WBPersonPO;
import java.io.Serializable;

/**
 * An item being written in the task composer: its text, who is to do it and by when.
 */
public class WBNewTaskItemPO implements Serializable {
    /**
     * ID stays 0 until it is set; nothing here assigns it.
     */
    private int ID;
    private String taskItemContent;
    private WBPersonPO person;
    /**
     * The completion date is kept as a string; no format is parsed or checked here.
     */
    private String completeDate;
    /**
     * checked is a flag stored with the item and is independent of the person and the date.
     */
    private boolean checked;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTaskItemContent() {
        return taskItemContent;
    }

    public void setTaskItemContent(String taskItemContent) {
        this.taskItemContent = taskItemContent;
    }

    public WBPersonPO getPerson() {
        return person;
    }

    public void setPerson(WBPersonPO person) {
        this.person = person;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
