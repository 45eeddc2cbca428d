/*
 * Plain mutable record of a backlog category: id, name, count, level, remark, urgency and three
 * timestamps held as longs. Each field has one getter and one setter, with no validation and no
 * derived values.
 */
package com.welbefen.kit.internal.backlog.bean;

public class BackLogCategory {
    private int id;
    private String name;
    /**
     * The three time fields are raw longs, and nothing here fixes their unit or keeps them in
     * order.
     */
    private long createTime;
    /**
     * Plain int set by callers; nothing here ties it to the length of any list.
     */
    private int count;
    private int level;
    private long dueTime;
    private String remark;
    private long updateTime;
    private boolean urgent;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public long getDueTime() {
        return dueTime;
    }

    public String getRemark() {
        return remark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Stores the flag as given; it defaults to false until set.
     */
    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDueTime(long dueTime) {
        this.dueTime = dueTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
