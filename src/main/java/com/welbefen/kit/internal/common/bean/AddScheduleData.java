/*
 * Plain serializable holder that pairs a schedule type with its text and date; it has no logic
 * beyond getters and setters.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * A schedule entered on the schedule screen, handed on as JSON: its type and its content (text
 * and date in epoch milliseconds, 0 when no date was chosen).
 */
public class AddScheduleData implements Serializable {

    /**
     * Fixed, so a serialized copy still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The type number is stored as given, and no values are checked here.
     */
    private int type;
    private ScheduleContent value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ScheduleContent getValue() {
        return value;
    }

    public void setValue(ScheduleContent value) {
        this.value = value;
    }

    public static class ScheduleContent implements Serializable {

        private static final long serialVersionUID = 1L;

        private String text;
        private long date;

        /**
         * The empty constructor leaves text null and date 0, the value used when no date was
         * chosen.
         */
        public ScheduleContent() {
        }

        public ScheduleContent(String text, long date) {
            this.text = text;
            this.date = date;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getDate() {
            return date;
        }

        public void setDate(long date) {
            this.date = date;
        }
    }
}
