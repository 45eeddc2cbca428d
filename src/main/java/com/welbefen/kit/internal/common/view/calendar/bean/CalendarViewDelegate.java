/*
 * Holds one process-wide, mutable list of marked days that every calendar view reads from.
 */
package com.welbefen.kit.internal.common.view.calendar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The marked days every calendar view shows (days with to-dos); a view reads them again on
 * setSchemeDate().
 */
public class CalendarViewDelegate {
    public static final List<Calendar> schemeDates = new ArrayList<Calendar>();
}
