/*
 * The platform CalendarView with no added behaviour; both constructors pass straight to it, so its
 * attributes and listeners apply unchanged.
 */
package com.welbefen.kit.internal.common.view.cal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

/**
 * A month calendar for picking a task item's due day.
 */
public class CalendarPicker extends CalendarView {

    public CalendarPicker(Context context) {
        super(context);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
