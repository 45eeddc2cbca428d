/*
 * Builds the picker sheet in code each time show runs and keeps the wheels in fields, so the
 * refill helpers and the OK handler can read them. Options must be set before show. show clamps
 * the first moment into the range, fills year, then month, then day, and rebuilds the month and
 * day lists whenever year or month changes. OK turns the wheel values back into milliseconds in
 * the default time zone, clamps them again and hands them to the callback after dismissing the
 * sheet.
 */
package com.welbefen.kit.ui.widget.datepick;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.wheel.ActionSheetDialog;
import com.welbefen.kit.internal.common.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A bottom sheet with year / month / day wheels (and hour / minute ones when precise time is on),
 * limited to the range it was made with. OK reports the picked moment in milliseconds.
 */
public class DatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context context;
    private final Callback callback;
    /**
     * An inclusive range in epoch milliseconds; both show and OK clamp into it.
     */
    private final long startMillis;
    private final long endMillis;
    private boolean cancelable = true;
    private boolean showPreciseTime = true;
    private boolean scrollLoop;
    private boolean showAnim;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Created in show. Hour and minute are made only when precise time is on, and OK reads a
     * missing one as 0.
     */
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;

    public DatePicker(Context context, Callback callback, long startMillis, long endMillis) {
        this.context = context;
        this.callback = callback;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean show) {
        this.showPreciseTime = show;
    }

    /** The wheels here stop at their ends; a looping wheel is not offered. */
    public void setScrollLoop(boolean loop) {
        this.scrollLoop = loop;
    }

    public void setCanShowAnim(boolean show) {
        this.showAnim = show;
    }

    private static List<String> range(int from, int to) {
        List<String> items = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            items.add(String.valueOf(i));
        }
        return items;
    }

    /**
     * Wheel items are the decimal strings made by range, so the selection parses straight back to
     * its number.
     */
    private int value(WheelView wheel) {
        return Integer.parseInt(wheel.getSelectedItem());
    }

    /** Opens the sheet at {@code selectedMillis} (kept inside the range). */
    public void show(long selectedMillis) {
        final Calendar start = Calendar.getInstance();
        start.setTimeInMillis(startMillis);
        final Calendar end = Calendar.getInstance();
        end.setTimeInMillis(endMillis);
        Calendar selected = Calendar.getInstance();
        // Clamped so the first selection always lies inside the lists built below.
        selected.setTimeInMillis(Math.max(startMillis, Math.min(endMillis, selectedMillis)));

        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        TextView cancel = new TextView(context);
        cancel.setText(R.string.mx_cancel);
        cancel.setPadding(pad, pad, pad, pad);
        TextView ok = new TextView(context);
        ok.setText(R.string.mx_ok);
        ok.setPadding(pad, pad, pad, pad);
        ok.setGravity(Gravity.END);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        year = addWheel(wheels);
        month = addWheel(wheels);
        day = addWheel(wheels);
        if (showPreciseTime) {
            hour = addWheel(wheels);
            minute = addWheel(wheels);
            // Hour and minute lists start at 0, so each value is also its index.
            hour.setItems(range(0, 23), selected.get(Calendar.HOUR_OF_DAY));
            minute.setItems(range(0, 59), selected.get(Calendar.MINUTE));
        }
        root.addView(wheels);

        // The year index is the offset from the start year: a start in 2020 and a selection in
        // 2022 give index 2. Months must be filled before days because fillDays reads the month
        // wheel.
        year.setItems(range(start.get(Calendar.YEAR), end.get(Calendar.YEAR)), selected.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        fillMonths(start, end, selected.get(Calendar.MONTH) + 1);
        fillDays(start, end, selected.get(Calendar.DAY_OF_MONTH));
        // Changing the year rebuilds months and then days. Each keeps its old value if it still
        // fits, otherwise it moves to the nearest bound.
        year.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                fillMonths(start, end, value(month));
                fillDays(start, end, value(day));
            }
        });
        month.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                fillDays(start, end, value(day));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // clear zeroes every field not set below, so milliseconds are 0; the month passed
                // is 0-based.
                picked.clear();
                picked.set(value(year), value(month) - 1, value(day),
                        hour != null ? value(hour) : 0, minute != null ? value(minute) : 0, 0);
                // Clamped again because the hour and minute lists are never narrowed. With a start
                // of 10:30 on the start day, picking 08:00 on that day returns the start itself.
                long millis = Math.max(startMillis, Math.min(endMillis, picked.getTimeInMillis()));
                // A null callback just closes the sheet.
                dialog.dismiss();
                if (callback != null) {
                    callback.onTimeSelected(millis);
                }
            }
        });
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setContentView(root);
        if (showAnim) {
            // Slides the content up over 200 ms from one of its own heights below its place.
            TranslateAnimation rise = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            rise.setDuration(200);
            root.startAnimation(rise);
        }
        dialog.show();
    }

    private WheelView addWheel(LinearLayout parent) {
        WheelView wheel = new WheelView(context);
        // Zero width with weight 1 gives every wheel an equal share of the row.
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void fillMonths(Calendar start, Calendar end, int keepMonth) {
        int y = value(year);
        // Months are narrowed only in the start and end years. For a range from March 2020 to
        // August 2022, 2020 offers 3-12, 2021 offers 1-12 and 2022 offers 1-8.
        int first = y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int last = y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        // The previous month is kept when it is still listed, otherwise it moves to the nearest
        // end, so 1 becomes 3 in 2020.
        int keep = Math.max(first, Math.min(last, keepMonth));
        month.setItems(range(first, last), keep - first);
    }

    private void fillDays(Calendar start, Calendar end, int keepDay) {
        int y = value(year);
        int m = value(month);
        Calendar c = Calendar.getInstance();
        c.clear();
        // The first of the chosen month is used only to read that month's length, such as 29 for
        // February 2024.
        c.set(y, m - 1, 1);
        // Days are narrowed only in the start and end months themselves.
        int first = y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1 ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int last = y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1
                ? end.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int keep = Math.max(first, Math.min(last, keepDay));
        day.setItems(range(first, last), keep - first);
    }
}
