/*
 * Builds one row of seven day cells for the week containing today, once, in the constructor, so
 * the view keeps that week for its lifetime. Each cell holds a bean Calendar. Taps and long
 * presses store it as the selected day and invalidate every cell. Each cell's onDraw then paints
 * its mark dot from the shared CalendarViewDelegate.schemeDates list, and a grey overlay if it is
 * the selected day. Marks are not reloaded here on their own: callers change schemeDates and then
 * call setSchemeDate.
 */
package com.welbefen.kit.internal.common.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.calendar.bean.CalendarViewDelegate;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * The current week, Sunday to Saturday: each day with its weekday, today in the theme colour and
 * a dot under days that have a mark (CalendarViewDelegate.schemeDates). A tap selects the day,
 * a long press reports it.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnDateLongClickListener {
        void onDateLongClick(Calendar calendar);
    }

    private OnDateSelectedListener selectedListener;
    private OnDateLongClickListener longClickListener;
    /**
     * When true, a long press only reports the day and leaves the selection as it was.
     */
    private boolean preventLongPressedSelected;
    /**
     * The day drawn highlighted; it is null until the first tap, so no cell starts highlighted.
     */
    private Calendar selected;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        buildWeek();
    }

    public void setDateSelectedListener(OnDateSelectedListener listener) {
        this.selectedListener = listener;
    }

    /** With preventLongPressedSelected a long press does not also select the day. */
    public void setDateLongClickListener(OnDateLongClickListener listener, boolean preventLongPressedSelected) {
        this.longClickListener = listener;
        this.preventLongPressedSelected = preventLongPressedSelected;
    }

    /** Redraws the marks after CalendarViewDelegate.schemeDates changed. */
    public void setSchemeDate() {
        for (int i = 0; i < getChildCount(); i++) {
            // Marks and the highlight are drawn in each cell's onDraw, so invalidating every cell
            // is enough to redraw them.
            getChildAt(i).invalidate();
        }
    }

    private void buildWeek() {
        removeAllViews();
        java.util.Calendar day = java.util.Calendar.getInstance();
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Steps back to Sunday: SUNDAY is 1, so on a Wednesday (4) this adds -3 days.
        day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        // The short weekday array is indexed by DAY_OF_WEEK values 1 to 7, so the code below reads
        // it with that value.
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            final Calendar cal = new Calendar();
            cal.setYear(day.get(java.util.Calendar.YEAR));
            // java.util.Calendar months start at 0; the bean gets 1 to 12.
            cal.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            cal.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            // Today is matched by year and day of year, so a week that crosses the new year still
            // compares correctly.
            cal.setCurrentDay(day.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && day.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR));
            DayCell cell = new DayCell(getContext(), cal, weekdays[day.get(java.util.Calendar.DAY_OF_WEEK)]);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = cal;
                    // Every cell is redrawn because the previous selection may be in any of them.
                    setSchemeDate();
                    if (selectedListener != null) {
                        selectedListener.onDateSelected(cal, true);
                    }
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!preventLongPressedSelected) {
                        selected = cal;
                        setSchemeDate();
                    }
                    if (longClickListener != null) {
                        longClickListener.onDateLongClick(cal);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Advancing the same Calendar carries the days across month and year ends.
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private class DayCell extends LinearLayout {
        private final Calendar cal;
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        DayCell(Context context, Calendar cal, String weekday) {
            super(context);
            this.cal = cal;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setWillNotDraw(false);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            // The double bottom padding leaves room for the mark dot under the number.
            setPadding(0, pad, 0, pad * 2);
            TextView week = new TextView(context);
            week.setText(weekday);
            week.setTextColor(Color.GRAY);
            // setTextSize with one argument takes sp.
            week.setTextSize(12);
            week.setGravity(Gravity.CENTER);
            TextView number = new TextView(context);
            number.setText(String.valueOf(cal.getDay()));
            number.setGravity(Gravity.CENTER);
            number.setTextColor(cal.isCurrentDay() ? MXThemeSkinPreferenceUtil.getThemeColor(context) : Color.BLACK);
            addView(week);
            addView(number);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Found with indexOf, so matching relies on the bean Calendar's equals; the stored
            // entry supplies the colour.
            int index = CalendarViewDelegate.schemeDates.indexOf(cal);
            if (index >= 0) {
                Calendar marked = CalendarViewDelegate.schemeDates.get(index);
                // A scheme colour of 0 falls back to the theme colour.
                dotPaint.setColor(marked.getSchemeColor() != 0 ? marked.getSchemeColor() : MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
                float r = getResources().getDisplayMetrics().density * 2.5f;
                // The radius is 2.5 dp and the centre sits three radii above the bottom: at
                // density 2 that is a 5 px radius 15 px up, inside the 24 px bottom padding.
                canvas.drawCircle(getWidth() / 2f, getHeight() - r * 3, r, dotPaint);
            }
            // Uses the same equals as the mark lookup. The translucent rectangle greys the whole
            // cell and is drawn before the child texts, which dispatchDraw paints afterwards.
            if (cal.equals(selected)) {
                dotPaint.setColor(0x22000000);
                canvas.drawRect(0, 0, getWidth(), getHeight(), dotPaint);
            }
        }
    }
}
