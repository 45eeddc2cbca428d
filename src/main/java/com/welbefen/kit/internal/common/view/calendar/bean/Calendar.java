/*
 * Plain data for one calendar day and its marks. Days are compared and hashed only by year, month
 * and day, so a lookup finds a day whatever marks it carries. A day counts as marked through
 * either the single scheme string or the list of Scheme entries, which addScheme creates on first
 * use.
 */
package com.welbefen.kit.internal.common.view.calendar.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A calendar day (month 1-12) and its marks: a day with a scheme shows a dot in the calendar.
 */
public class Calendar implements Serializable {

    /** One mark on a day. */
    public static class Scheme implements Serializable {
        /**
         * Colour of this mark; it is 0 when the mark is built with the no-argument constructor.
         */
        private int shcemeColor;
        private String scheme;

        public Scheme() {
        }

        public Scheme(int color, String scheme) {
            this.shcemeColor = color;
            this.scheme = scheme;
        }

        public int getShcemeColor() {
            return shcemeColor;
        }

        public String getScheme() {
            return scheme;
        }
    }

    private int year;
    private int month;
    private int day;
    private boolean currentDay;
    private String scheme;
    private int schemeColor;
    private List<Scheme> schemes;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public List<Scheme> getSchemes() {
        return schemes;
    }

    /**
     * Creates the list lazily, so getSchemes returns null until the first call here.
     */
    public void addScheme(Scheme s) {
        if (schemes == null) {
            schemes = new ArrayList<Scheme>();
        }
        schemes.add(s);
    }

    public boolean hasScheme() {
        // Either source of marks is enough: a non-empty list or a non-empty scheme string.
        return (schemes != null && !schemes.isEmpty()) || (scheme != null && !scheme.isEmpty());
    }

    /** Two entries are the same day when year, month and day match. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Calendar)) {
            return false;
        }
        Calendar c = (Calendar) o;
        return year == c.year && month == c.month && day == c.day;
    }

    @Override
    public int hashCode() {
        // Packs the date into decimal digits. For example, year 1, month 2, day 3 gives (100 + 2)
        // * 100 + 3 = 10203. It uses the same fields as equals, so equal days hash alike.
        return (year * 100 + month) * 100 + day;
    }
}
