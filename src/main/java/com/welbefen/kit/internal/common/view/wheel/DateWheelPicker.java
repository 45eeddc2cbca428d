/*
 * Builds and shows bottom-sheet dialogs whose WheelView columns let the user pick a day and hour,
 * a date with minutes, a full date-time down to seconds, a date, or a year and month. Each show
 * method inflates its layout, fills every wheel with a string list and a starting index, and then
 * wires selection listeners so that a change on a higher unit rebuilds the lists of the units
 * below it. The range-aware pickers clip every list to the span from minDate to maxDate through
 * the build...InRange helpers, and each helper takes the values already chosen above it. On OK the
 * chosen values are written into the clicked view's tag before onConfirm runs, and both OK and
 * Cancel dismiss the dialog after their callback.
 */
package com.welbefen.kit.internal.common.view.wheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ListLogFormatter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All members are static, so no state is shared between calls; each dialog's state lives only in
 * its own wheels and in the listeners created for that call.
 */
public class DateWheelPicker {

    /**
     * Year suffix appended to each buildYearList item; updateDayWheel strips it again with replace
     * before parsing the year.
     */
    private static final String YEAR_UNIT = "年";

    /**
     * Month suffix appended by buildMonthList; updateDayWheel removes it before Integer.valueOf,
     * so "03" plus this suffix parses to 3.
     */
    private static final String MONTH_UNIT = "月";

    /**
     * Day suffix used both when building day lists and when looking up the day to keep selected,
     * so the two texts must be built the same way.
     */
    private static final String DAY_UNIT = "日";

    /**
     * Hour suffix added by buildHourList; the minute picker's OK handler replaces it with an empty
     * string to get bare two-digit hours.
     */
    private static final String HOUR_UNIT = "时";

    /**
     * Minute suffix added by buildMinuteList and removed on OK, so the tag ends in plain "HH:mm"
     * digits.
     */
    private static final String MINUTE_UNIT = "分";

    /**
     * String.replace swaps every occurrence of the localized today text with
     * DateTextUtils.formatDate of the current time, not just the first one; text without that word
     * comes back unchanged.
     */
    public static String replaceTodayText(Context context, String appResourceText) {
        if (appResourceText.contains(context.getString(R.string.mx_time_today))) {
            appResourceText = appResourceText.replace(context.getString(R.string.mx_time_today), DateTextUtils.formatDate(Calendar
                    .getInstance().getTime()));
        }
        return appResourceText;
    }

    public static void showDateHourPicker(final Context context, final OnClickListener onConfirm,
                                          final OnClickListener onCancel) {
        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView leftWheel = (WheelView) view.findViewById(R.id.mx_wv_left);
        final WheelView rightWheel = (WheelView) view.findViewById(R.id.mx_wv_right);

        // The left wheel spans createDefaultRange, three months before now to nine months after,
        // and opens on the entry equal to the localized today text.
        DateRange dateRange = createDefaultRange();
        ArrayList<String> displayDateDayList = DateTextUtils.getDisplayDayList(context, dateRange);
        int currentDayIndex = displayDateDayList.indexOf(context.getString(R.string.mx_time_today));
        leftWheel.setItems(displayDateDayList, currentDayIndex);

        final List<String> hours = DateTextUtils.getHourList();
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The lookup text is the unpadded hour plus ":00", so at 14:20 it searches for "14:00".
        int hourIndex = hours.indexOf(currentHour + ":00");
        // Opens one entry past the current hour, e.g. the item after "14:00"; if the text is not
        // in the list, indexOf gives -1 and the wheel opens at index 0.
        rightWheel.setItems(hours, hourIndex + 1);

        leftWheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, final String item) {
                // Any day change resets the hour wheel to the same list and the same index
                // computed when the dialog opened, so an hour picked earlier is replaced.
                rightWheel.setItems(hours, hourIndex + 1);
            }
        });

        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirm != null) {
                    // The tag is the two displayed texts joined by one space, and it is set only
                    // when onConfirm is non-null.
                    v.setTag(leftWheel.getSelectedItem() + " " + rightWheel.getSelectedItem());
                    onConfirm.onClick(v);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancel != null) {
                    onCancel.onClick(v);
                }
                dialog.dismiss();
            }
        });

        if (dialog.isShowing()) return;
        dialog.setContentView(view);
        dialog.show();

    }

    public static void showDateMinutePicker(final Context context, final OnClickListener onConfirm,
                                            final OnClickListener onCancel) {
        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.mx_date_minutes_wheel_layout, null);
        final WheelView wvYear = (WheelView) view.findViewById(R.id.wvYear);
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.wvMonth);
        final WheelView wvDay = (WheelView) view.findViewById(R.id.wvDay);
        final WheelView wvHour = (WheelView) view.findViewById(R.id.wvHour);
        final WheelView wvMinute = (WheelView) view.findViewById(R.id.wvMinutes);

        // Years run from five before to five after the current year with the year suffix, so the
        // current year sits at index 5; each wheel opens on the current value formatted exactly
        // like its list entries.
        List<String> years = buildYearList();
        wvYear.setItems(years, years.indexOf(getCurrentYear() + YEAR_UNIT));

        List<String> months = buildMonthList();
        wvMonth.setItems(months, months.indexOf(getCurrentMonth() + MONTH_UNIT));

        // The day list is sized for the current month only; the year and month listeners below
        // resize it when either changes.
        List<String> days = getCurrentMonthDays();
        wvDay.setItems(days, days.indexOf(getCurrentDay() + DAY_UNIT));

        List<String> hours = buildHourList();
        wvHour.setItems(hours, hours.indexOf(getCurrentHour() + HOUR_UNIT));

        List<String> minutes = buildMinuteList();
        wvMinute.setItems(minutes, minutes.indexOf(getCurrentMinute() + MINUTE_UNIT));

        // Year and month changes both rebuild the day wheel because month length depends on both,
        // for example February's length on the year; hour and minute lists are fixed and get no
        // listener.
        wvYear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int selectedIndex, String item) {
                updateDayWheel(wvYear, wvMonth, wvDay);
            }
        });
        wvMonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int selectedIndex, String item) {
                updateDayWheel(wvYear, wvMonth, wvDay);
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirm != null) {
                    String year = wvYear.getSelectedItem();
                    String month = wvMonth.getSelectedItem();
                    String day = wvDay.getSelectedItem();
                    String hour = wvHour.getSelectedItem();
                    String minute = wvMinute.getSelectedItem();
                    // The year, month and day texts keep their suffixes, while hour and minute
                    // lose them, so hour "09" with its suffix and minute "05" with its suffix end
                    // the tag as "09:05" after a space.
                    v.setTag(year + month + day + " " + hour.replace(HOUR_UNIT, "") + ":"
                            + minute.replace(MINUTE_UNIT, ""));
                    onConfirm.onClick(v);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancel != null) {
                    onCancel.onClick(v);
                }
                dialog.dismiss();
            }
        });

        if (dialog.isShowing()) return;
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Shows year through second wheels limited to minDate..maxDate and opens on selectDate, or on
     * now when selectDate is 0. minDate's year must not be after maxDate's year, otherwise the
     * year list is empty and years.get below throws. On OK the tag holds the chosen instant as
     * epoch milliseconds in decimal text.
     */
    public static void showFullDateTimePicker(final Context context, long selectDate, long minDate, long maxDate, final OnClickListener onConfirm,
                                              final OnClickListener onCancel) {

        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);

        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.mx_card_view_date_time_pick_wheel_layout, null);
        final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);
        final WheelView wvDay = (WheelView) view.findViewById(R.id.mx_wv_day);
        final WheelView wvHour = (WheelView) view.findViewById(R.id.mx_wv_hour);
        final WheelView wvMinute = (WheelView) view.findViewById(R.id.mx_wv_minute);
        final WheelView wvSecond = (WheelView) view.findViewById(R.id.mx_wv_second);

        Calendar selectCal = Calendar.getInstance();
        // Any nonzero selectDate is used as is; when it lies outside the range, each lookup below
        // misses and falls back to index 0 of its wheel.
        if (selectDate != 0) {
            selectCal.setTimeInMillis(selectDate);
        }
        String year = String.valueOf(selectCal.get(Calendar.YEAR));
        // Calendar months are 0-based, hence the +1; these texts are unpadded so they match the
        // unpadded month and day lists, while hour, minute and second get padded at lookup time.
        String month = String.valueOf(selectCal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(selectCal.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(selectCal.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(selectCal.get(Calendar.MINUTE));
        String second = String.valueOf(selectCal.get(Calendar.SECOND));
        List<String> years = new ArrayList<>();
        // This loop advances minCal one year per pass, so minCal no longer holds minDate
        // afterwards; every later range call takes minDate itself. The list holds each year from
        // minDate's to maxDate's inclusive.
        while (minCal.get(Calendar.YEAR) <= maxCal.get(Calendar.YEAR)) {
            years.add(String.valueOf(minCal.get(Calendar.YEAR)));
            minCal.add(Calendar.YEAR, 1);
        }

        int defaultIndex = years.indexOf(year);
        // A selected year outside the range falls back to the first year, and all lower wheels are
        // then built for that year.
        defaultIndex = (defaultIndex == -1) ? 0 : defaultIndex;
        wvYear.setItems(years, defaultIndex);

        // buildMonthListInRange returns bare numbers such as "3", so the lookup uses the unpadded
        // month; the padded copy built next is only for display.
        List<String> months = buildMonthListInRange(Integer.parseInt(years.get(defaultIndex)), minDate, maxDate);
        int monthDefaultIndex = months.indexOf(month);
        monthDefaultIndex = (monthDefaultIndex == -1) ? 0 : monthDefaultIndex;
        List<String> resultMonths = new ArrayList<>();
        for (String m : months) {
            // Pads single digits for display, "3" becoming "03"; listeners later parse the padded
            // text, which Integer.parseInt reads back as 3.
            if (Integer.parseInt(m) > 9) {
                resultMonths.add(m);
            } else {
                resultMonths.add("0" + m);
            }
        }

        wvMonth.setItems(resultMonths, monthDefaultIndex);

        // Days are built from the raw month at the chosen index, so they follow the month actually
        // shown rather than the requested one.
        List<String> days = buildDayListInRange(Integer.parseInt(years.get(defaultIndex)),
                Integer.parseInt(months.get(monthDefaultIndex)), minDate, maxDate);
        int dayDefaultIndex = days.indexOf(day);
        dayDefaultIndex = (dayDefaultIndex == -1) ? 0 : dayDefaultIndex;
        List<String> resultDays = new ArrayList<>();
        for (String d : days) {
            if (Integer.parseInt(d) > 9) {
                resultDays.add(d);
            } else {
                resultDays.add("0" + d);
            }
        }

        wvDay.setItems(resultDays, dayDefaultIndex);

        List<String> hours = buildHourListInRange(Integer.parseInt(years.get(defaultIndex)),
                Integer.parseInt(months.get(monthDefaultIndex)),
                Integer.parseInt(days.get(dayDefaultIndex)),
                minDate,
                maxDate
        );
        // Hours come back padded, so the selected hour is padded the same way before lookup: 7
        // becomes "07".
        int hourDefaultIndex = hours.indexOf(Integer.parseInt(hour) > 9 ? hour : "0" + hour);
        hourDefaultIndex = (hourDefaultIndex == -1) ? 0 : hourDefaultIndex;
        wvHour.setItems(hours, hourDefaultIndex);

        List<String> minutes = buildMinuteListInRange(Integer.parseInt(years.get(defaultIndex)),
                Integer.parseInt(months.get(monthDefaultIndex)),
                Integer.parseInt(days.get(dayDefaultIndex)),
                Integer.parseInt(hours.get(hourDefaultIndex)),
                minDate,
                maxDate
        );
        int minuteDefaultIndex = minutes.indexOf(Integer.parseInt(minute) > 9 ? minute : "0" + minute);
        minuteDefaultIndex = (minuteDefaultIndex == -1) ? 0 : minuteDefaultIndex;
        wvMinute.setItems(minutes, minuteDefaultIndex);

        List<String> seconds = buildSecondListInRange(Integer.parseInt(years.get(defaultIndex)),
                Integer.parseInt(months.get(monthDefaultIndex)),
                Integer.parseInt(days.get(dayDefaultIndex)),
                Integer.parseInt(hours.get(hourDefaultIndex)),
                Integer.parseInt(minutes.get(minuteDefaultIndex)),
                minDate,
                maxDate
        );
        // Seconds are padded like hours and minutes, so a selected second of 5 is looked up as
        // "05".
        int secondDefaultIndex = seconds.indexOf(Integer.parseInt(second) > 9 ? second : "0" + second);
        secondDefaultIndex = (secondDefaultIndex == -1) ? 0 : secondDefaultIndex;
        wvSecond.setItems(seconds, secondDefaultIndex);

        // Year change cascades downward: each lower list is rebuilt from the index just chosen for
        // the list above it, so the order month, day, hour, minute, second matters. A wheel keeps
        // its old text when that text is still in the new list, otherwise it moves to index 0.
        wvYear.setOnItemSelectedListener((index, item) -> {
            List<String> monthsUpdate = buildMonthListInRange(Integer.parseInt(item), minDate, maxDate);
            List<String> resultMonthsUpdate = new ArrayList<>();
            for (String mUp : monthsUpdate) {
                if (Integer.parseInt(mUp) > 9) {
                    resultMonthsUpdate.add(mUp);
                } else {
                    resultMonthsUpdate.add("0" + mUp);
                }
            }
            // wvMonth still shows the previous padded text such as "03", which is compared against
            // the new padded list before the wheel is refilled.
            int monthIndex = resultMonthsUpdate.indexOf(wvMonth.getSelectedItem());
            monthIndex = (monthIndex < 0) ? 0 : monthIndex;
            wvMonth.setItems(resultMonthsUpdate, monthIndex);
            List<String> daysUpdate = buildDayListInRange(Integer.parseInt(item),
                    Integer.parseInt(resultMonthsUpdate.get(monthIndex)), minDate, maxDate);
            List<String> resultDaysUpdate = new ArrayList<>();
            for (String dUp : daysUpdate) {
                if (Integer.parseInt(dUp) > 9) {
                    resultDaysUpdate.add(dUp);
                } else {
                    resultDaysUpdate.add("0" + dUp);
                }
            }
            int dayIndex = resultDaysUpdate.indexOf(wvDay.getSelectedItem());
            dayIndex = (dayIndex < 0) ? 0 : dayIndex;
            wvDay.setItems(resultDaysUpdate, dayIndex);

            // The unpadded monthsUpdate entry parses to the same number as the padded one used for
            // days.
            List<String> hoursUpdate = buildHourListInRange(Integer.parseInt(item),
                    Integer.parseInt(monthsUpdate.get(monthIndex)),
                    Integer.parseInt(resultDaysUpdate.get(dayIndex)),
                    minDate,
                    maxDate
            );
            int hourIndex = hoursUpdate.indexOf(wvHour.getSelectedItem());
            hourIndex = (hourIndex < 0) ? 0 : hourIndex;
            wvHour.setItems(hoursUpdate, hourIndex);

            List<String> minutesUpdate = buildMinuteListInRange(Integer.parseInt(item),
                    Integer.parseInt(monthsUpdate.get(monthIndex)),
                    Integer.parseInt(daysUpdate.get(dayIndex)),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    minDate,
                    maxDate
            );
            int minutesIndex = minutesUpdate.indexOf(wvMinute.getSelectedItem());
            minutesIndex = (minutesIndex < 0) ? 0 : minutesIndex;
            wvMinute.setItems(minutesUpdate, minutesIndex);

            List<String> secondsUpdate = buildSecondListInRange(Integer.parseInt(item),
                    Integer.parseInt(monthsUpdate.get(monthIndex)),
                    Integer.parseInt(daysUpdate.get(dayIndex)),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    Integer.parseInt(minutesUpdate.get(minutesIndex)),
                    minDate,
                    maxDate
            );
            int secondsIndex = secondsUpdate.indexOf(wvSecond.getSelectedItem());
            secondsIndex = (secondsIndex < 0) ? 0 : secondsIndex;
            wvSecond.setItems(secondsUpdate, secondsIndex);
        });

        // Shared month listener: item is the padded month text, and parseInt of "03" gives 3. It
        // rebuilds day, hour, minute and second in that order while keeping the year shown on
        // wvYear.
        WheelView.OnItemSelectedListener listener = (index, item) -> {
            String selectYear = wvYear.getSelectedItem();
            List<String> daysUpdate = buildDayListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(item),
                    minDate,
                    maxDate
            );

            List<String> resultDaysUpdate = new ArrayList<>();
            for (String dUp : daysUpdate) {
                if (Integer.parseInt(dUp) > 9) {
                    resultDaysUpdate.add(dUp);
                } else {
                    resultDaysUpdate.add("0" + dUp);
                }
            }
            // The old day text stays selected when the new month still contains it; otherwise the
            // first allowed day is taken.
            int dayIndex = resultDaysUpdate.indexOf(wvDay.getSelectedItem());
            dayIndex = (dayIndex < 0) ? 0 : dayIndex;
            wvDay.setItems(resultDaysUpdate, dayIndex);

            List<String> hoursUpdate = buildHourListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(item),
                    Integer.parseInt(daysUpdate.get(dayIndex)),
                    minDate,
                    maxDate
            );
            int hourIndex = hoursUpdate.indexOf(wvHour.getSelectedItem());
            hourIndex = (hourIndex < 0) ? 0 : hourIndex;
            wvHour.setItems(hoursUpdate, hourIndex);

            List<String> minutesUpdate = buildMinuteListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(item),
                    Integer.parseInt(daysUpdate.get(dayIndex)),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    minDate,
                    maxDate
            );
            int minutesIndex = minutesUpdate.indexOf(wvMinute.getSelectedItem());
            minutesIndex = (minutesIndex < 0) ? 0 : minutesIndex;
            wvMinute.setItems(minutesUpdate, minutesIndex);

            List<String> secondsUpdate = buildSecondListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(item),
                    Integer.parseInt(daysUpdate.get(dayIndex)),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    Integer.parseInt(minutesUpdate.get(minutesIndex)),
                    minDate,
                    maxDate
            );
            int secondsIndex = secondsUpdate.indexOf(wvSecond.getSelectedItem());
            secondsIndex = (secondsIndex < 0) ? 0 : secondsIndex;
            wvSecond.setItems(secondsUpdate, secondsIndex);
        };

        wvMonth.setOnItemSelectedListener(listener);

        // Day change rebuilds only hour, minute and second, reading the year and month texts
        // currently on their wheels.
        wvDay.setOnItemSelectedListener((index, item) -> {
            String selectYear = wvYear.getSelectedItem();
            String selectMonth = wvMonth.getSelectedItem();
            List<String> hoursUpdate = buildHourListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(item),
                    minDate,
                    maxDate
            );
            int hourIndex = hoursUpdate.indexOf(wvHour.getSelectedItem());
            hourIndex = (hourIndex < 0) ? 0 : hourIndex;
            wvHour.setItems(hoursUpdate, hourIndex);

            List<String> minutesUpdate = buildMinuteListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(item),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    minDate,
                    maxDate
            );
            int minutesIndex = minutesUpdate.indexOf(wvMinute.getSelectedItem());
            minutesIndex = (minutesIndex < 0) ? 0 : minutesIndex;
            wvMinute.setItems(minutesUpdate, minutesIndex);

            List<String> secondsUpdate = buildSecondListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(item),
                    Integer.parseInt(hoursUpdate.get(hourIndex)),
                    Integer.parseInt(minutesUpdate.get(minutesIndex)),
                    minDate,
                    maxDate
            );
            int secondsIndex = secondsUpdate.indexOf(wvSecond.getSelectedItem());
            secondsIndex = (secondsIndex < 0) ? 0 : secondsIndex;
            wvSecond.setItems(secondsUpdate, secondsIndex);
        });

        // Hour change rebuilds minute and then second, so the second list always matches the
        // minute just chosen.
        wvHour.setOnItemSelectedListener((index, item) -> {
            String selectYear = wvYear.getSelectedItem();
            String selectMonth = wvMonth.getSelectedItem();
            String selectDay = wvDay.getSelectedItem();
            List<String> minutesUpdate = buildMinuteListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(selectDay),
                    Integer.parseInt(item),
                    minDate,
                    maxDate
            );

            int minutesIndex = minutesUpdate.indexOf(wvMinute.getSelectedItem());
            minutesIndex = (minutesIndex < 0) ? 0 : minutesIndex;
            wvMinute.setItems(minutesUpdate, minutesIndex);

            List<String> secondsUpdate = buildSecondListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(selectDay),
                    Integer.parseInt(item),
                    Integer.parseInt(minutesUpdate.get(minutesIndex)),
                    minDate,
                    maxDate
            );
            int secondsIndex = secondsUpdate.indexOf(wvSecond.getSelectedItem());
            secondsIndex = (secondsIndex < 0) ? 0 : secondsIndex;
            wvSecond.setItems(secondsUpdate, secondsIndex);
        });

        // Last link of the cascade; the second wheel gets no listener since no wheel is built from
        // it.
        wvMinute.setOnItemSelectedListener((index, item) -> {
            String selectYear = wvYear.getSelectedItem();
            String selectMonth = wvMonth.getSelectedItem();
            String selectDay = wvDay.getSelectedItem();
            String selectHour = wvHour.getSelectedItem();
            List<String> secondsUpdate = buildSecondListInRange(Integer.parseInt(selectYear),
                    Integer.parseInt(selectMonth),
                    Integer.parseInt(selectDay),
                    Integer.parseInt(selectHour),
                    Integer.parseInt(item),
                    minDate,
                    maxDate
            );
            int secondsIndex = secondsUpdate.indexOf(wvSecond.getSelectedItem());
            secondsIndex = (secondsIndex < 0) ? 0 : secondsIndex;
            wvSecond.setItems(secondsUpdate, secondsIndex);
        });

        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

        ok.setOnClickListener(v -> {
            if (onConfirm != null) {
                String yearValue = wvYear.getSelectedItem();
                String monthValue = wvMonth.getSelectedItem();
                String dayValue = wvDay.getSelectedItem();
                String hourValue = wvHour.getSelectedItem();
                String minuteValue = wvMinute.getSelectedItem();
                String secondValue = wvSecond.getSelectedItem();
                Calendar calendar = Calendar.getInstance();
                // Month goes back to 0-based with -1; this set overload does not touch the
                // millisecond field, so the millisecond of the moment OK was pressed stays in the
                // result.
                calendar.set(Integer.parseInt(yearValue), Integer.parseInt(monthValue) - 1, Integer.parseInt(dayValue), Integer.parseInt(hourValue), Integer.parseInt(minuteValue), Integer.parseInt(secondValue));
                // The tag carries epoch milliseconds as text, which the caller must parse back
                // with Long.parseLong.
                v.setTag(String.valueOf(calendar.getTimeInMillis()));
                onConfirm.onClick(v);
            }
            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> {
            if (onCancel != null) {
                onCancel.onClick(v);
            }
            dialog.dismiss();
        });

        if (dialog.isShowing()) return;
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows year, month and day wheels limited to minDate..maxDate, opening on selectDate or on
     * today when selectDate is 0. Items carry localized suffixes from string resources, so every
     * read passes the text through ListLogFormatter.extractNumber before Integer.parseInt. The
     * same precondition on the year range as in showFullDateTimePicker applies.
     */
    public static void showDatePicker(final Context context, long selectDate, long minDate, long maxDate, final OnClickListener onConfirm,
                                      final OnClickListener onCancel) {

        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);

        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.mx_card_view_date_pick_wheel_layout, null);
        final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);
        final WheelView wvDay = (WheelView) view.findViewById(R.id.mx_wv_day);

        Calendar selectCal = Calendar.getInstance();
        if (selectDate != 0) {
            selectCal.setTimeInMillis(selectDate);
        }
        String year = String.valueOf(selectCal.get(Calendar.YEAR));
        String month = String.valueOf(selectCal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(selectCal.get(Calendar.DAY_OF_MONTH));

        List<String> years = new ArrayList<>();
        while (minCal.get(Calendar.YEAR) <= maxCal.get(Calendar.YEAR)) {
            years.add(String.valueOf(minCal.get(Calendar.YEAR)));
            minCal.add(Calendar.YEAR, 1);
        }

        int defaultIndex = years.indexOf(year);
        defaultIndex = (defaultIndex == -1) ? 0 : defaultIndex;
        // The display list gets the year suffix, while the raw years list keeps bare numbers for
        // the range helpers below.
        List<String> resultYears = new ArrayList<>();
        for (String y : years) {
            resultYears.add(y + context.getString(R.string.mx_calendar_year));
        }
        wvYear.setItems(resultYears, defaultIndex);

        List<String> months = buildMonthListInRange(Integer.parseInt(years.get(defaultIndex)), minDate, maxDate);
        // Both the month text and the month list are unpadded here, so a selected month of 3 finds
        // "3".
        int monthDefaultIndex = months.indexOf(month);
        monthDefaultIndex = (monthDefaultIndex == -1) ? 0 : monthDefaultIndex;
        List<String> resultMonths = new ArrayList<>();
        for (String m : months) {
            resultMonths.add(m + context.getString(R.string.mx_calendar_month));
        }
        wvMonth.setItems(resultMonths, monthDefaultIndex);

        List<String> days = buildDayListInRange(Integer.parseInt(years.get(defaultIndex)), Integer.parseInt(months.get(monthDefaultIndex)), minDate, maxDate);
        int dayDefaultIndex = days.indexOf(day);
        dayDefaultIndex = (dayDefaultIndex == -1) ? 0 : dayDefaultIndex;
        List<String> resultDays = new ArrayList<>();
        for (String d : days) {
            resultDays.add(d + context.getString(R.string.mx_calendar_day));
        }
        wvDay.setItems(resultDays, dayDefaultIndex);

        // Year listener: rebuilds months for the new year, then days for the month finally chosen,
        // keeping each old text when it is still present.
        WheelView.OnItemSelectedListener listener = (index, item) -> {
            List<String> monthsSub = buildMonthListInRange(Integer.parseInt(ListLogFormatter.extractNumber(item)), minDate, maxDate);
            String selectedMonth = wvMonth.getSelectedItem();
            List<String> resultMonthsSub = new ArrayList<>();
            for (String mU : monthsSub) {
                resultMonthsSub.add(mU + context.getString(R.string.mx_calendar_month));
            }
            // Matching works on the suffixed text because the old selection and the new items
            // carry the same suffix.
            int monthIndex = resultMonthsSub.indexOf(selectedMonth);
            monthIndex = (monthIndex < 0) ? 0 : monthIndex;
            wvMonth.setItems(resultMonthsSub, monthIndex);

            List<String> daysSub = buildDayListInRange(Integer.parseInt(ListLogFormatter.extractNumber(item)), Integer.parseInt(ListLogFormatter.extractNumber(monthsSub.get(monthIndex))), minDate, maxDate);
            String selectedDay = wvDay.getSelectedItem();
            List<String> resultDaysSub = new ArrayList<>();
            for (String dU : daysSub) {
                resultDaysSub.add(dU + context.getString(R.string.mx_calendar_day));
            }
            int dayIndex = resultDaysSub.indexOf(selectedDay);
            // Falls back to the first allowed day when the old day is missing, for instance a day
            // 31 after switching to a shorter month.
            dayIndex = (dayIndex >= 0) ? dayIndex : 0;
            wvDay.setItems(resultDaysSub, dayIndex);
        };

        wvYear.setOnItemSelectedListener(listener);

        // Month listener: only the day wheel depends on the month, so only it is rebuilt, using
        // the year text currently shown.
        WheelView.OnItemSelectedListener dayListener = (index, item) -> {
            List<String> daysSub = buildDayListInRange(Integer.parseInt(ListLogFormatter.extractNumber(wvYear.getSelectedItem())), Integer.parseInt(ListLogFormatter.extractNumber(item)), minDate, maxDate);
            String selectedDay = wvDay.getSelectedItem();
            List<String> resultDaysSub = new ArrayList<>();
            for (String dU : daysSub) {
                resultDaysSub.add(dU + context.getString(R.string.mx_calendar_day));
            }
            int dayIndex = resultDaysSub.indexOf(selectedDay);
            dayIndex = (dayIndex < 0) ? 0 : dayIndex;
            wvDay.setItems(resultDaysSub, dayIndex);
        };

        wvMonth.setOnItemSelectedListener(dayListener);

        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

        ok.setOnClickListener(v -> {
            if (onConfirm != null) {
                String yearValue = wvYear.getSelectedItem();
                String monthValue = wvMonth.getSelectedItem();
                String dayValue = wvDay.getSelectedItem();
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the hour, minute, second and millisecond of
                // the moment OK is pressed stay in the tag's value.
                calendar.set(Integer.parseInt(ListLogFormatter.extractNumber(yearValue)), Integer.parseInt(ListLogFormatter.extractNumber(monthValue)) - 1, Integer.parseInt(ListLogFormatter.extractNumber(dayValue)));
                v.setTag(String.valueOf(calendar.getTimeInMillis()));
                onConfirm.onClick(v);
            }
            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> {
            if (onCancel != null) {
                onCancel.onClick(v);
            }
            dialog.dismiss();
        });

        if (dialog.isShowing()) return;
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Offers each month from entryDate's month up to the current month, across the years from
     * entryDate's year to the current year. On OK the tag is the first day of the chosen month
     * formatted as yyyy-MM-dd.
     */
    public static void showYearMonthPicker(final Context context, Calendar entryDate, final OnClickListener onConfirm,
                                           final OnClickListener onCancel) {
        final ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.mx_date_wheel_layout, null);
        final WheelView wvYear = (WheelView) view.findViewById(R.id.mx_wv_year);
        final WheelView wvMonth = (WheelView) view.findViewById(R.id.mx_wv_month);

        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);
        final String year = String.valueOf(currentYear);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        final String month = String.valueOf(currentMonth);

        List<String> years = new ArrayList<String>();
        // The calendar starts at now and moves back one year per pass, so currentYear and
        // currentMonth must be read before this loop. Each year is prepended, giving an ascending
        // list that ends at the current year. It holds every year from entryDate's year up to the
        // current year, and it is empty when entryDate's year is after the current year.
        while (calendar.get(Calendar.YEAR) >= entryDate.get(Calendar.YEAR)) {
            years.add(0, String.valueOf(calendar.get(Calendar.YEAR)));
            calendar.add(Calendar.YEAR, -1);
        }

        // The current year is the last entry, so the wheel opens on it.
        wvYear.setItems(years, years.indexOf(year));

        // For the current year the months are capped at currentMonth: with entryDate in the same
        // year at month 4 and the current month 9, the list is "4" to "9".
        List<String> months = buildMonthListUpTo(currentYear, entryDate, currentMonth);
        wvMonth.setItems(months, months.indexOf(month));
        wvYear.setOnItemSelectedListener((index, item) -> {
            List<String> monthsSub;
            // Only the current year is capped at currentMonth; any earlier year offers months up
            // to 12, still filtered by entryDate so the first year starts at entryDate's month.
            if (TextUtils.equals(item, year)) {
                monthsSub = buildMonthListUpTo(currentYear, entryDate, currentMonth);
            } else {
                monthsSub = buildMonthListUpTo(Integer.parseInt(item), entryDate, 12);
            }
            int monthIndex = monthsSub.indexOf(wvMonth.getSelectedItem());
            monthIndex = (monthIndex < 0) ? 0 : monthIndex;
            wvMonth.setItems(monthsSub, monthIndex);
        });

        TextView ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        ok.setOnClickListener(v -> {
            if (onConfirm != null) {
                String yearValue = wvYear.getSelectedItem();
                String monthValue = wvMonth.getSelectedItem();

                Calendar firstOfMonth = Calendar.getInstance();
                // Month texts are unpadded, so "3" maps to Calendar month 2; day 1 makes the tag
                // end in "-03-01".
                firstOfMonth.set(Integer.parseInt(yearValue), Integer.parseInt(monthValue) - 1, 1);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                v.setTag(simpleDateFormat.format(firstOfMonth.getTime()));
                onConfirm.onClick(v);
            }
            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> {
            if (onCancel != null) {
                onCancel.onClick(v);
            }
            dialog.dismiss();
        });
        if (dialog.isShowing()) return;
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Pads to two digits so the value plus its suffix equals a list entry: day 7 gives "07",
     * matching buildDayList's seventh item.
     */
    private static String getCurrentDay() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        return new DecimalFormat("00").format(day);
    }

    private static String getCurrentHour() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return new DecimalFormat("00").format(hour);
    }

    private static String getCurrentMinute() {
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        return new DecimalFormat("00").format(minute);
    }

    private static String getCurrentMonth() {
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        return new DecimalFormat("00").format(month);
    }

    /**
     * The year is left unpadded because buildYearList does not pad either.
     */
    private static String getCurrentYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return String.valueOf(year);
    }

    /**
     * Gives the day list of the month now current, used only as the minute picker's starting day
     * wheel.
     */
    private static List<String> getCurrentMonthDays() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        return buildDayList(year, month);
    }

    /**
     * Builds one padded, suffixed entry per day; a 30-day month yields 30 items from "01" to "30",
     * each with the day suffix.
     */
    private static List<String> buildDayList(int year, int month) {
        List<String> days = new ArrayList<>();
        int dayCount = DateWheelPicker.getDaysInMonth(year, month);
        DecimalFormat format = new DecimalFormat("00");
        for (int i = 1; i <= dayCount; i++) {
            days.add(format.format(i) + DAY_UNIT);
        }
        return days;
    }

    /**
     * Twenty-four entries, "00" to "23", each with the hour suffix.
     */
    private static List<String> buildHourList() {
        List<String> hours = new ArrayList<>();
        DecimalFormat format = new DecimalFormat("00");
        for (int i = 0; i <= 23; i++) {
            hours.add(format.format(i) + HOUR_UNIT);
        }
        return hours;
    }

    /**
     * Sixty entries, "00" to "59", each with the minute suffix.
     */
    private static List<String> buildMinuteList() {
        List<String> minutes = new ArrayList<>();
        DecimalFormat format = new DecimalFormat("00");
        for (int i = 0; i <= 59; i++) {
            minutes.add(format.format(i) + MINUTE_UNIT);
        }
        return minutes;
    }

    /**
     * Twelve entries, "01" to "12", each with the month suffix.
     */
    private static List<String> buildMonthList() {
        List<String> months = new ArrayList<>();
        DecimalFormat format = new DecimalFormat("00");
        for (int i = 1; i <= 12; i++) {
            months.add(format.format(i) + MONTH_UNIT);
        }
        return months;
    }

    /**
     * Eleven entries centred on the current year, from five years back to five ahead.
     */
    private static List<String> buildYearList() {
        List<String> years = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = -5; i <= 5; i++) {
            years.add((currentYear + i) + YEAR_UNIT);
        }
        return years;
    }

    /**
     * Lists unpadded day numbers from cal's day to the end of its month, stopping earlier at the
     * first instant not before now plus one day. cal is advanced in place, so the caller's
     * Calendar ends on the day after the last listed one; with cal on the 28th of a 30-day month
     * and tomorrow later, it yields "28", "29", "30".
     */
    private static List<String> buildDayListFrom(Calendar cal) {
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.DAY_OF_YEAR, 1);
        List<String> result = new ArrayList<>();
        int startMonth = cal.get(Calendar.MONTH);
        int currentMonth = cal.get(Calendar.MONTH);
        while (cal.before(maxCal) && currentMonth == startMonth) {
            result.add(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            cal.add(Calendar.DAY_OF_YEAR, 1);
            currentMonth = cal.get(Calendar.MONTH);
        }
        return result;
    }

    /**
     * month is 1-based, from 1 to 12; returns the number of days in that month of that year.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);
        time.set(Calendar.DATE, 1);
        // roll wraps within the month without changing it, so day 1 rolled back by one becomes the
        // month's last day: 28 or 29 for February, 31 for January.
        time.roll(Calendar.DATE, -1);
        return time.get(Calendar.DATE);
    }

    /**
     * Keeps each month from 1 to toMonth of fromYear that is not before entryDate's month.
     * Results are unpadded ("3"). Each month is taken at its first day, so no month rolls over.
     */
    private static List<String> buildMonthListUpTo(int fromYear, Calendar entryDate, int toMonth) {
        List<String> months = new ArrayList<>();
        Calendar temp;
        for (int i = 1; i <= toMonth; i++) {
            temp = Calendar.getInstance();
            temp.set(fromYear, i - 1, 1);
            // Months are compared as year*12 + monthIndex so the day is ignored; with entryDate in
            // month index 4 of fromYear and toMonth 12, the result is "5" to "12".
            if (temp.get(Calendar.YEAR) * 12 + temp.get(Calendar.MONTH)
                    >= entryDate.get(Calendar.YEAR) * 12 + entryDate.get(Calendar.MONTH)) { // not before
                months.add(String.valueOf(i));
            }
        }
        return months;
    }

    /**
     * Returns unpadded day numbers of the given month, keeping each day that does not fall before
     * minDate at minDate's clock time and stopping at the first day past maxDate. fromMonth is
     * 1-based. With minDate on the 10th at 08:00 and maxDate in a later month, days 1 to 9 are
     * skipped and the list starts at "10".
     */
    private static List<String> buildDayListInRange(int fromYear, int fromMonth, long minDate, long maxDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);
        List<String> result = new ArrayList<>();
        Calendar fromTime = Calendar.getInstance();
        fromTime.set(fromYear, fromMonth - 1, 1);
        Calendar toTime = Calendar.getInstance();
        toTime.set(fromYear, fromMonth - 1, 1);
        toTime.add(Calendar.MONTH, 1);
        // 当前需要显示的日期
        int currentDay;
        // 将当前月份的最小时间和最大Calendar对象的小时、分钟、秒设置相部分一致
        Calendar currentTime;
        // fromTime walks one day at a time from the 1st until it reaches the same day of the
        // following month, so the loop covers every day of the month once.
        while (fromTime.before(toTime)) {
            currentDay = fromTime.get(Calendar.DAY_OF_MONTH);
            currentTime = Calendar.getInstance();
            currentTime.set(fromYear, fromMonth - 1, currentDay, minCal.get(Calendar.HOUR_OF_DAY), minCal.get(Calendar.MINUTE), minCal.get(Calendar.SECOND));
            // Calendar.getInstance carries the current millisecond, which set leaves alone, so it
            // is overwritten with minCal's to let an exact boundary compare equal rather than fall
            // on either side.
            currentTime.set(Calendar.MILLISECOND, minCal.get(Calendar.MILLISECOND));
            if (currentTime.before(minCal)) { // 小于
                fromTime.add(Calendar.DAY_OF_MONTH, 1);
                continue;
            }
            currentTime.set(fromYear, fromMonth - 1, currentDay, maxCal.get(Calendar.HOUR), maxCal.get(Calendar.MINUTE), maxCal.get(Calendar.SECOND));
            currentTime.set(Calendar.MILLISECOND, maxCal.get(Calendar.MILLISECOND));
            // Days rise through the loop, so the first day past maxCal ends it; every later day
            // would be past it too.
            if (currentTime.after(maxCal)) { // 大于
                break;
            }

            result.add(String.valueOf(currentDay));
            fromTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Returns padded hours of the given day that fit the range: an hour is kept when the hour at
     * minDate's minute and second is not before minDate and the hour at maxDate's minute and
     * second is not after maxDate. With minDate at 08:30 that day, hour 07 is skipped and "08" is
     * the first entry.
     */
    private static List<String> buildHourListInRange(int fromYear, int fromMonth, int fromDay, long minDate, long maxDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);
        List<String> result = new ArrayList<>();
        Calendar fromTime = Calendar.getInstance();
        // Steps from midnight to the next midnight one hour at a time, giving up to 24 candidates.
        fromTime.set(fromYear, fromMonth - 1, fromDay, 0, 0, 0);

        Calendar toTime = Calendar.getInstance();
        toTime.set(fromYear, fromMonth - 1, fromDay, 0, 0, 0);
        toTime.add(Calendar.DAY_OF_MONTH, 1);

        // 当前需要显示的小时
        int currentHour;
        Calendar currentTime;
        while (fromTime.before(toTime)) {
            currentHour = fromTime.get(Calendar.HOUR_OF_DAY);
            currentTime = Calendar.getInstance();
            currentTime.set(fromYear, fromMonth - 1, fromDay, currentHour, minCal.get(Calendar.MINUTE), minCal.get(Calendar.SECOND));
            // Millisecond copied from minCal for the same reason as in the day helper:
            // getInstance's current millisecond would otherwise shift the comparison.
            currentTime.set(Calendar.MILLISECOND, minCal.get(Calendar.MILLISECOND));
            if (currentTime.before(minCal)) { // 小于
                fromTime.add(Calendar.HOUR_OF_DAY, 1);
                continue;
            }
            // With maxDate at 17:45 that day, hour 17 at 17:45 equals maxCal and is kept, while
            // hour 18 at 18:45 is after it and ends the loop.
            currentTime.set(fromYear, fromMonth - 1, fromDay, currentHour, maxCal.get(Calendar.MINUTE), maxCal.get(Calendar.SECOND));
            currentTime.set(Calendar.MILLISECOND, maxCal.get(Calendar.MILLISECOND));
            if (currentTime.after(maxCal)) { // 大于
                break;
            }
            if (currentHour > 9) {
                result.add(String.valueOf(currentHour));
            } else {
                result.add("0" + currentHour);
            }
            fromTime.add(Calendar.HOUR_OF_DAY, 1);
        }
        return result;
    }

    /**
     * Returns padded minutes of the given hour within the range, checking each minute at minDate's
     * and maxDate's second and millisecond. With minDate at 10:15:30 in that hour, minute 14 at
     * 14:30 is skipped and "15" is the first entry.
     */
    private static List<String> buildMinuteListInRange(int fromYear, int fromMonth, int fromDay, int fromHour, long minDate, long maxDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);
        List<String> result = new ArrayList<>();
        Calendar fromTime = Calendar.getInstance();
        fromTime.set(fromYear, fromMonth - 1, fromDay, fromHour, 0, 0);

        Calendar toTime = Calendar.getInstance();
        toTime.set(fromYear, fromMonth - 1, fromDay, fromHour, 0, 0);
        toTime.add(Calendar.HOUR_OF_DAY, 1);
        // 当前需要显示的分钟
        int currentMinute;

        Calendar currentTime;
        // Runs from minute 0 up to the next hour, so at most 60 entries.
        while (fromTime.before(toTime)) {
            currentMinute = fromTime.get(Calendar.MINUTE);
            currentTime = Calendar.getInstance();
            currentTime.set(fromYear, fromMonth - 1, fromDay, fromHour, currentMinute, minCal.get(Calendar.SECOND));
            currentTime.set(Calendar.MILLISECOND, minCal.get(Calendar.MILLISECOND));
            if (currentTime.before(minCal)) { // 小于
                fromTime.add(Calendar.MINUTE, 1);
                continue;
            }
            currentTime.set(fromYear, fromMonth - 1, fromDay, fromHour, currentMinute, maxCal.get(Calendar.SECOND));
            currentTime.set(Calendar.MILLISECOND, maxCal.get(Calendar.MILLISECOND));
            // Minutes rise through the loop, so the first one past maxCal ends the list.
            if (currentTime.after(maxCal)) { // 大于
                break;
            }
            if (currentMinute > 9) {
                result.add(String.valueOf(currentMinute));
            } else {
                result.add("0" + currentMinute);
            }
            fromTime.add(Calendar.MINUTE, 1);
        }
        return result;
    }

    /**
     * Returns unpadded month numbers of fromYear: a month is tested at minDate's day and clock
     * time against minDate, then at maxDate's day and clock fields against maxDate. With minDate
     * on the 15th of March and maxDate on the 15th of August of that year, both at midnight, the
     * result is "3" to "8".
     */
    private static List<String> buildMonthListInRange(int fromYear, long minDate, long maxDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);
        List<String> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Calendar temp = Calendar.getInstance();
            temp.set(fromYear, i, minCal.get(Calendar.DAY_OF_MONTH), minCal.get(Calendar.HOUR_OF_DAY), minCal.get(Calendar.MINUTE),
                    minCal.get(Calendar.SECOND));
            temp.set(Calendar.MILLISECOND, minCal.get(Calendar.MILLISECOND));
            // Months whose version at minDate's day and time is before minDate are skipped without
            // ending the loop, since later months may still qualify.
            if (!temp.before(minCal) || temp.equals(minCal)) { // 不小于
                temp.set(fromYear, i, maxCal.get(Calendar.DATE), maxCal.get(Calendar.HOUR), maxCal.get(Calendar.MINUTE), maxCal.get(Calendar.SECOND));
                temp.set(Calendar.MILLISECOND, maxCal.get(Calendar.MILLISECOND));
                // Months rise through the loop, so the first month past maxCal ends it.
                if (temp.after(maxCal)) { // 大于
                    break;
                }
                months.add(String.valueOf(i + 1));
            }
        }
        return months;
    }

    /**
     * Returns padded seconds of the given minute within the range, each second compared with
     * minDate's and maxDate's millisecond. With minDate at second 20 of that minute, seconds 00 to
     * 19 are skipped and "20" is the first entry.
     */
    private static List<String> buildSecondListInRange(int fromYear, int fromMonth, int fromDay, int fromHour, int fromMinute, long minDate, long maxDate) {
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeInMillis(minDate);

        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);
        List<String> result = new ArrayList<>();
        Calendar fromTime = Calendar.getInstance();
        fromTime.set(fromYear, fromMonth - 1, fromDay, fromHour, fromMinute, 0);

        Calendar toTime = Calendar.getInstance();
        toTime.set(fromYear, fromMonth - 1, fromDay, fromHour, fromMinute, 0);
        toTime.add(Calendar.MINUTE, 1);
        // 当前需要显示的秒
        int currentSecond;
        Calendar currentTime;
        // Runs from second 0 to the next minute, giving at most 60 entries.
        while (fromTime.before(toTime)) {
            currentSecond = fromTime.get(Calendar.SECOND);
            currentTime = Calendar.getInstance();
            currentTime.set(fromYear, fromMonth - 1, fromDay, fromHour, fromMinute, currentSecond);
            currentTime.set(Calendar.MILLISECOND, minCal.get(Calendar.MILLISECOND));
            if (currentTime.before(minCal)) { // 小于
                fromTime.add(Calendar.SECOND, 1);
                continue;
            }
            currentTime.set(fromYear, fromMonth - 1, fromDay, fromHour, fromMinute, currentSecond);
            // Same second, now with maxDate's millisecond, so a second equal to maxDate's is kept
            // and the next one stops the loop.
            currentTime.set(Calendar.MILLISECOND, maxCal.get(Calendar.MILLISECOND));
            if (currentTime.after(maxCal)) { // 大于
                break;
            }
            if (currentSecond > 9) {
                result.add(String.valueOf(currentSecond));
            } else {
                result.add("0" + currentSecond);
            }
            fromTime.add(Calendar.SECOND, 1);
        }
        return result;
    }

    /**
     * Range for showDateHourPicker's day wheel: three months before now to nine months after, both
     * at the current time of day.
     */
    private static DateRange createDefaultRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -3);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.MONTH, 9);
        DateRange dateRange = new DateRange();
        dateRange.setStartDate(calendar.getTime());
        dateRange.setEndDate(endCalendar.getTime());
        return dateRange;
    }

    /**
     * 当选择年份或者月份发生变化时，更新天数的信息，尽量保持停留在原来选择的位置
     */
    private static void updateDayWheel(WheelView wvYear, WheelView wvMonth, WheelView wvDay) {
        // Suffixes are stripped before parsing, so a year text with its suffix becomes the bare
        // number and "03" with the month suffix becomes 3.
        int year = Integer.valueOf(wvYear.getSelectedItem().replace(YEAR_UNIT, ""));
        int month = Integer.valueOf(wvMonth.getSelectedItem().replace(MONTH_UNIT, ""));
        int day = Integer.valueOf(wvDay.getSelectedItem().replace(DAY_UNIT, ""));
        List<String> days = buildDayList(year, month);
        // The old day is padded and suffixed again so it can be found in the new list built the
        // same way.
        int currDayIndex = days.indexOf(new DecimalFormat("00").format(day) + DAY_UNIT);
        if (currDayIndex < 0) {
            // A day missing from the new month moves to its last day: day 31 switched to a 30-day
            // month selects index 29, the 30th.
            currDayIndex = days.size() - 1;
        }
        wvDay.setItems(days, currDayIndex);
    }

}
