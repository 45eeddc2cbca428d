/*
 * A mutable holder for the inclusive first and last day of a date wheel; both are null until set.
 */
package com.welbefen.kit.internal.common.view.wheel;

import java.util.Date;

/**
 * The first and last day a date wheel offers.
 */
public class DateRange {
    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * The Date-suffixed accessors read and write the same two fields as getStart/setStart and
     * getEnd/setEnd, so the two pairs can be used interchangeably.
     */
    public Date getStartDate() {
        return start;
    }

    public void setStartDate(Date start) {
        this.start = start;
    }

    public Date getEndDate() {
        return end;
    }

    public void setEndDate(Date end) {
        this.end = end;
    }
}
