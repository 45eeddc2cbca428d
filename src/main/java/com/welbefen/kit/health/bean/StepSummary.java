/*
 * Mutable holder for a timed interval with an integer type, start and end times as strings, a
 * remark and a duration. The fields are independent: duration is never derived from startTime and
 * endTime.
 */
package com.welbefen.kit.health.bean;

public class StepSummary {
    private int type;
    private String endTime;
    private String remark;
    private String startTime;
    /**
     * A long, so values beyond int range fit; this class does not fix its unit.
     */
    private long duration;

    public int getType() {
        return type;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
