/*
 * Carries three int counters and a fastjson JSONArray of entries as a Serializable bean; the
 * counters default to 0 and the array to null.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

/**
 * The unified to-do counts (to do, to read, sent by me) and the first entries.
 */
public class GTaskInfo implements Serializable {

    private int needToDoNum;
    private int needToReadNum;
    private int launchNum;
    /**
     * taskList is kept as a raw JSONArray, so its elements stay untyped JSON until a caller
     * converts them; the getter returns the stored array itself.
     */
    private JSONArray taskList;

    public int getNeedToDoNum() {
        return needToDoNum;
    }

    public void setNeedToDoNum(int needToDoNum) {
        this.needToDoNum = needToDoNum;
    }

    public int getNeedToReadNum() {
        return needToReadNum;
    }

    public void setNeedToReadNum(int needToReadNum) {
        this.needToReadNum = needToReadNum;
    }

    public int getLaunchNum() {
        return launchNum;
    }

    public void setLaunchNum(int launchNum) {
        this.launchNum = launchNum;
    }

    public JSONArray getTaskList() {
        return taskList;
    }

    public void setTaskList(JSONArray taskList) {
        this.taskList = taskList;
    }
}
