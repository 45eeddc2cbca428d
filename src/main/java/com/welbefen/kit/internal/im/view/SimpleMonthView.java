/*
 * Draws one month, or the part of it from a given start day onward, as a seven-column calendar
 * grid, and turns a tap on a day into a message search for that day. setMonthParams fixes year,
 * month, startDay, maxDay and rowCount from the calendar passed in, and onMeasure sizes the view
 * from rowCount. In the current month, no day after today is drawn or counted. onDraw paints a
 * year-month title, a divider and the day numbers, greying days absent from recordDates and
 * putting a filled circle behind today or the selected date. The selected date lives in the static
 * ConversationSearchByDate.selectedCalendar, which drawDays reads and onDayTapped writes.
 */
package com.welbefen.kit.internal.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;
import com.welbefen.kit.internal.im.ConversationSearchByDate;
import com.welbefen.kit.internal.im.ConversationHelper;
import com.welbefen.kit.internal.im.util.DateUtils;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleMonthView extends View {

    /**
     * Used as rowCount until setMonthParams computes the real count.
     */
    protected static final int DEFAULT_WEEK_COUNT = 6;

    /**
     * Set to the first drawn date by setMonthParams, so getFirstDayOffset can read that date's
     * weekday.
     */
    private final Calendar tempCalendar;

    /**
     * Captured once at construction and never moved forward afterwards.
     */
    private final Calendar todayCalendar;

    protected Paint titlePaint;

    protected Paint dividerPaint;

    protected Paint dayPaint;

    /**
     * Used for day numbers that are absent from recordDates.
     */
    protected Paint noRecordDayPaint;

    /**
     * Draws the circle and the half-size label under today's number; drawDays changes its color
     * from cell to cell.
     */
    protected Paint todayPaint;

    /**
     * This pixel default and the ones below are all replaced from dimension resources in the
     * constructor.
     */
    private int titleHeight = 60;

    private int dividerHeight = 60;

    private int titleTextSize = 50;

    private int dayTextSize = 50;

    private int todayRadius = 50;

    /**
     * Horizontal inset applied on both sides of the grid, both in drawing and in tap hit-testing.
     */
    protected int paddingStart = 0;

    /**
     * Static, so every instance shares it; each constructor sets it to three times the day text
     * size, and onMeasure adds it as one extra row of space.
     */
    protected static int defaultRowHeight = 160;

    /**
     * Takes the static's value during field initialization, which runs before the constructor body
     * resets defaultRowHeight. It therefore gets 160 in the first instance, or the value left by
     * an earlier instance.
     */
    protected int rowHeight = defaultRowHeight;

    /**
     * Number of week rows actually needed, as computed by calculateRowCount.
     */
    private int rowCount = DEFAULT_WEEK_COUNT;

    private int titleColor;

    private int dividerColor;

    private int dayTextColor;

    private int noRecordDayTextColor;

    private int todayColor;

    protected int columnCount = 7;

    /**
     * Set in onSizeChanged and stays 0 until the first layout.
     */
    private int viewWidth;

    private int year;

    private int month;

    /**
     * Day of month the grid starts from; days before it are neither drawn nor tappable.
     */
    private int startDay;

    /**
     * Last day drawn: set to the month length in setMonthParams and lowered to today's date when
     * the month is the current one.
     */
    protected int maxDay = 7;

    private Context context;

    /**
     * Dates that have messages, in DateTextUtils.formatDate form, because hasRecord compares them
     * as strings.
     */
    private List<String> recordDates;

    /**
     * Passed through unchanged to openMessagesInRange.
     */
    private int mode;

    public SimpleMonthView(Context context, Calendar firstMonth, int mode, List<String> recordDates) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.recordDates = recordDates;
        this.tempCalendar = Calendar.getInstance();
        this.todayCalendar = Calendar.getInstance();
        this.todayCalendar.setTime(new Date());
        titleColor = ThemeUtils.currentColor(context);
        dividerColor = context.getResources().getColor(R.color.simple_calendar_divider_line);
        dayTextColor = context.getResources().getColor(R.color.simple_calendar_day_text);
        noRecordDayTextColor = context.getResources().getColor(R.color.simple_no_record_calendar_day_text);
        todayColor = ThemeUtils.currentColor(context);
        titleHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_title_height);
        dividerHeight = (int) context.getResources().getDimension(R.dimen.mx_calendar_divider_height);
        titleTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_month_text_size);
        dayTextSize = (int) context.getResources().getDimension(R.dimen.mx_calendar_num_text_size);
        todayRadius = (int) context.getResources().getDimension(R.dimen.mx_calendar_shallow_radios);
        // Written to the shared static, so it changes the extra space that onMeasure adds for
        // every instance.
        defaultRowHeight = dayTextSize * 3;
        // The paints need the sizes and colors read above, and setMonthParams needs tempCalendar
        // and todayCalendar, which are both set before it.
        initPaints();
        setMonthParams(firstMonth);
    }

    /**
     * Returns how many seven-day rows the drawn days fill, counting the empty cells before
     * startDay. It also lowers maxDay to today in the current month. For example, startDay 1,
     * maxDay 31 and offset 3 give 34 cells; 34 / 7 is 4 with remainder 6, so the result is 5 rows.
     */
    private int calculateRowCount() {
        final int columnCount = this.columnCount;
        final int offset = getFirstDayOffset();
        if (year == todayCalendar.get(Calendar.YEAR) && month == todayCalendar.get(Calendar.MONTH))
            maxDay = todayCalendar.get(Calendar.DAY_OF_MONTH);

        return (((maxDay - startDay + 1) + offset) / columnCount) + ((((maxDay - startDay + 1) + offset) % columnCount > 0) ? 1 : 0);
    }

    /**
     * Walks the days from startDay to maxDay one column at a time, wrapping to the next row after
     * seven. With no selection, today gets a circle, a white number and a label. Otherwise the
     * selected date gets the circle and a white number, and today keeps its label but has no
     * circle unless it is also selected. Every other day uses dayPaint or noRecordDayPaint
     * according to hasRecord.
     */
    private void drawDays(Canvas canvas) {
        // Text is vertically centered within the row height.
        int rowCenter = (rowHeight + dayTextSize) / 2;
        int rowNumber = 0;
        int day = startDay;

        // Half the width of one column.
        final int columnWidth = (viewWidth - paddingStart * 2) / (columnCount * 2);
        // Columns start at the start date's weekday offset. With a width of 1080 and no padding,
        // half a column is 77 px, so column 0 is centered at 77 and column 3 at 539.
        int columnNumber = getFirstDayOffset();
        int centerX = (columnNumber * 2 + 1) * columnWidth + paddingStart;
        while (day <= maxDay) {
            if (year == todayCalendar.get(Calendar.YEAR) && month == todayCalendar.get(Calendar.MONTH)) {
                // Stops at today even apart from the maxDay clamp in calculateRowCount.
                if (day > todayCalendar.get(Calendar.DAY_OF_MONTH)) break;
            }
            // centerY is the text baseline, half the text size below the row's middle and below
            // the title and divider bands.
            int centerY = rowCenter + rowNumber * rowHeight + (titleHeight + dividerHeight);
            if (ConversationSearchByDate.selectedCalendar == null) {
                if (year == todayCalendar.get(Calendar.YEAR) && month == todayCalendar.get(Calendar.MONTH) && day == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                    todayPaint.setColor(todayColor);
                    // The circle is centered a third of the text size above the baseline so that
                    // it sits behind the digits.
                    canvas.drawCircle(centerX, centerY - dayTextSize / 3, todayRadius, todayPaint);

                    dayPaint.setColor(Color.WHITE);
                    canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);

                    // The label sits below the number at half the day text size, in the circle's
                    // color.
                    canvas.drawText(context.getString(R.string.mx_conversation_search_by_date_today), centerX, centerY + dayTextSize + todayRadius / 3, todayPaint);
                } else {
                    dayPaint.setColor(dayTextColor);
                    if (hasRecord(year, month, day))
                        canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);
                    else
                        canvas.drawText(String.format("%d", day), centerX, centerY, noRecordDayPaint);

                }
            } else {
                //如果是今天
                if (year == todayCalendar.get(Calendar.YEAR) && month == todayCalendar.get(Calendar.MONTH) && day == todayCalendar.get(Calendar.DAY_OF_MONTH)) {

                    //如果是今天 并且 与选中的日期相等
                    if (year == ConversationSearchByDate.selectedCalendar.get(Calendar.YEAR) && month == ConversationSearchByDate.selectedCalendar.get(Calendar.MONTH) && day == ConversationSearchByDate.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {
                        todayPaint.setColor(todayColor);
                        canvas.drawCircle(centerX, centerY - dayTextSize / 3, todayRadius, todayPaint);

                        dayPaint.setColor(Color.WHITE);
                        canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);

                        canvas.drawText(context.getString(R.string.mx_conversation_search_by_date_today), centerX, centerY + dayTextSize + todayRadius / 3, todayPaint);
                    } else {
                        dayPaint.setColor(dayTextColor);
                        if (hasRecord(year, month, day)) {
                            // todayPaint is recolored to match the number, so the label under an
                            // unselected today follows the same record or no-record color.
                            todayPaint.setColor(dayTextColor);
                            canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);
                        } else {
                            todayPaint.setColor(noRecordDayTextColor);
                            canvas.drawText(String.format("%d", day), centerX, centerY, noRecordDayPaint);
                        }

                        canvas.drawText(context.getString(R.string.mx_conversation_search_by_date_today), centerX, centerY + dayTextSize + todayRadius / 3, todayPaint);

                    }
                } else if (year == ConversationSearchByDate.selectedCalendar.get(Calendar.YEAR) && month == ConversationSearchByDate.selectedCalendar.get(Calendar.MONTH) && day == ConversationSearchByDate.selectedCalendar.get(Calendar.DAY_OF_MONTH)) {  //如果是选中的日期

                    // Reset here because the today branch may have left todayPaint in a day-text
                    // color.
                    todayPaint.setColor(todayColor);
                    canvas.drawCircle(centerX, centerY - dayTextSize / 3, todayRadius, todayPaint);

                    dayPaint.setColor(Color.WHITE);
                    canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);
                } else {
                    dayPaint.setColor(dayTextColor);
                    if (hasRecord(year, month, day))
                        canvas.drawText(String.format("%d", day), centerX, centerY, dayPaint);
                    else
                        canvas.drawText(String.format("%d", day), centerX, centerY, noRecordDayPaint);

                }
            }
            // After the seventh column, the next day starts in column 0 of the next row.
            columnNumber++;
            if (columnNumber == columnCount) {
                columnNumber = 0;
                rowNumber++;
            }
            centerX = (2 * columnNumber + 1) * columnWidth + paddingStart;
            day++;
        }
    }

    /**
     * A full-width line centered in the divider band below the title.
     */
    private void drawDivider(Canvas canvas) {
        float startX = 0;
        float startY = titleHeight + dividerHeight / 2;
        canvas.drawLine(startX, startY, viewWidth, startY, dividerPaint);
    }

    private void drawTitle(Canvas canvas) {
        // The left-aligned title starts half the title text size to the left of the first column's
        // center.
        int left = (viewWidth - paddingStart * 2) / (columnCount * 2) + paddingStart - titleTextSize / 2;
        int bottom = titleHeight;

        final String monthAndDay;

        // Calendar.MONTH is zero-based, so 1 is added and single digits are zero-padded; a month
        // value of 2 yields "03".
        String month = String.valueOf((this.month + 1));
        if (month.length() == 1)
            month = "0" + month;

        monthAndDay = year + "-" + month;
        canvas.drawText(monthAndDay, left, bottom, titlePaint);
    }

    /**
     * Gives the column of the start date in a Sunday-first week. DAY_OF_WEEK runs from 1 for
     * Sunday to 7 for Saturday, so Sunday gives 0 and Saturday gives 6.
     */
    private int getFirstDayOffset() {
        tempCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
        final int weekDay = tempCalendar.get(Calendar.DAY_OF_WEEK);
        final int offset = (weekDay < tempCalendar.getFirstDayOfWeek()) ? weekDay + columnCount :
                weekDay;

        return offset - tempCalendar.getFirstDayOfWeek();
    }

    /**
     * The third argument is the day of month; the date is formatted with DateTextUtils.formatDate
     * and matched as a string against recordDates.
     */
    private boolean hasRecord(int year, int month, int maxDay) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, maxDay);
        String date = DateTextUtils.formatDate(c.getTime());
        return recordDates.contains(date);
    }

    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(titleColor);
        titlePaint.setTextAlign(Align.LEFT);
        titlePaint.setStyle(Style.FILL);
        titlePaint.setFakeBoldText(false);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Style.FILL);
        dividerPaint.setTextAlign(Align.CENTER);
        dividerPaint.setFakeBoldText(true);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(dayTextSize);
        dayPaint.setColor(dayTextColor);
        dayPaint.setStyle(Style.FILL);
        dayPaint.setTextAlign(Align.CENTER);
        dayPaint.setFakeBoldText(false);


        todayPaint = new Paint();
        todayPaint.setAntiAlias(true);
        todayPaint.setTextSize(dayTextSize / 2);
        todayPaint.setColor(todayColor);
        todayPaint.setStyle(Style.FILL);
        todayPaint.setTextAlign(Align.CENTER);
        todayPaint.setFakeBoldText(false);

        noRecordDayPaint = new Paint();
        noRecordDayPaint.setAntiAlias(true);
        noRecordDayPaint.setTextSize(dayTextSize);
        noRecordDayPaint.setColor(noRecordDayTextColor);
        noRecordDayPaint.setStyle(Style.FILL);
        noRecordDayPaint.setTextAlign(Align.CENTER);
        noRecordDayPaint.setFakeBoldText(false);
    }

    /**
     * The day of month in targetMonth becomes startDay, so the grid can begin in the middle of a
     * month.
     */
    private void setMonthParams(Calendar targetMonth) {
        year = targetMonth.get(Calendar.YEAR);
        month = targetMonth.get(Calendar.MONTH);
        startDay = targetMonth.get(Calendar.DAY_OF_MONTH);

        tempCalendar.set(Calendar.YEAR, year);
        tempCalendar.set(Calendar.MONTH, month);
        tempCalendar.set(Calendar.DAY_OF_MONTH, startDay);


        // Must be set before calculateRowCount, which may lower it to today and uses it to count
        // cells.
        maxDay = DateUtils.getDaysInMonth(month, year);

        rowCount = calculateRowCount();
    }

    /**
     * Calculates which day the user selected if they tapped inside this month
     * and, if that day is not in the future, opens the messages of that day.
     *
     * @param x the x coordinate of the user's touch event
     * @param y the y coordinate of the user's touch event
     */
    public void onDayTapped(final float x, final float y) {
        // Taps in the side padding or in the title and divider bands are ignored.
        if (x < paddingStart || x > viewWidth - paddingStart)
            return;

        if (y < titleHeight + dividerHeight)
            return;

        // The row and column come from the tap position, and the day adds back the empty cells
        // before the start date. For example, with startDay 1 and offset 3, a tap in row 1, column
        // 2 gives 2 - 3 + 1 + 7 + 0 = 7.
        final int row = ((int) (y - titleHeight - dividerHeight)) / rowHeight;
        final int column = ((int) ((x - paddingStart) * columnCount / (viewWidth - paddingStart - paddingStart)));
        final int day = (column - getFirstDayOffset()) + 1 + (row * columnCount) + (startDay - 1);

        // Day outside the month, do nothing.
        if (month > 11 || month < 0 || DateUtils.getDaysInMonth(month, year) < day || day < 1 || day < startDay) {
            return;
        }

        // Midnight of the tapped day. It is compared with todayCalendar, which holds the
        // construction time, so today itself is accepted and later days are ignored.
        final Calendar date = Calendar.getInstance();
        date.set(year, month, day, 0, 0, 0);
        if (date.after(todayCalendar)) {
            return;
        }

        final Calendar nextDate = Calendar.getInstance();
        // On the last day of a month, day + 1 rolls into the next month under the default lenient
        // Calendar, so the range is still one day long.
        nextDate.set(year, month, day + 1, 0, 0, 0);
        ConversationHelper.getInstance().openMessagesInRange(context, date, nextDate, mode);
        // Stored in the shared static that drawDays reads to mark the selection.
        ConversationSearchByDate.selectedCalendar = date;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTitle(canvas);
        drawDivider(canvas);
        drawDays(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height covers rowCount rows, the title and divider bands, and one extra
        // defaultRowHeight; the width is whatever the parent offers.
        int preferredHeight = rowHeight * rowCount + titleHeight + dividerHeight + defaultRowHeight;
        final int preferredWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(preferredWidth, preferredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width is kept, because drawing and tap hit-testing both use it.
        viewWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onDayTapped(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, lets the view receive the ACTION_UP that
        // triggers onDayTapped.
        return true;
    }

}
