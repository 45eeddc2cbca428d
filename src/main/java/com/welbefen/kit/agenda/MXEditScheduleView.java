/*
 * Schedule entry widget built from an inflated layout with a text field, a confirm button and a
 * date chip. Typing keeps a copy of the text in scheduleContent and turns the confirm button on or
 * off. Tapping the chip opens ScheduleDateDialog, whose callback sets or clears scheduleDate, or
 * opens a DatePicker covering the next five years. Confirm packs the text and the chosen day at
 * 09:00 into AddScheduleData, serializes it with fastjson and hands the string to the registered
 * ScheduleCreateListener. The host can preload the date and the text through the public setters.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxEditScheduleViewBinding;
import com.welbefen.kit.internal.common.bean.AddScheduleData;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.widget.datepick.DatePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.AccountHolder;
import io.reactivex.functions.Consumer;
import unnamed.TextChangeEvent;
import unnamed.TextChangeObservable;

public class MXEditScheduleView extends FrameLayout {

    private MxEditScheduleViewBinding binding;
    /**
     * Day-only pattern, used both for the chip label and to drop the time of day before 09:00 is
     * appended.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the day string plus the fixed 09:00 back into a Date in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Null until the host registers one, and confirm clicks are ignored while it is null.
     */
    private ScheduleCreateListener createScheduleListener;
    /**
     * Starts empty, so the first text event goes through newline stripping in the text watcher.
     */
    private String scheduleContent = "";
    /**
     * Null means no day is chosen, and getScheduleTime then reports 0.
     */
    private Date scheduleDate;
    /**
     * Built lazily on first use and reused on later openings.
     */
    private DatePicker datePicker;

    public MXEditScheduleView(Context context) {
        this(context, null);
    }

    public MXEditScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXEditScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        // Attaches the layout to this view itself, so the binding's views become children of this
        // FrameLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.mx_edit_schedule_view, MXEditScheduleView.this, true);
        // Stays disabled until the text holds something other than newlines.
        binding.ibConfirm.setEnabled(false);
        binding.ibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AddScheduleData addScheduleData = new AddScheduleData();
                addScheduleData.setType(0);
                // The time comes from getScheduleTime, so it is 0 when no day is set; confirming
                // without a date still goes through.
                addScheduleData.setValue(new AddScheduleData.ScheduleContent(scheduleContent, getScheduleTime()));
                if (createScheduleListener != null) {
                    createScheduleListener.onCreateSchedule(JSON.toJSONString(addScheduleData));
                }
            }
        });
        binding.tvScheduleTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and its choice arrives in dateChoiceCallback.
                ScheduleDateDialog dateDialog = new ScheduleDateDialog(getContext());
                dateDialog.setCallback(dateChoiceCallback);
                dateDialog.show();
            }
        });

        // Each text change re-evaluates the confirm button and refreshes scheduleContent.
        TextChangeObservable.from(binding.etScheduleContent)
                .subscribe(new Consumer<TextChangeEvent>() {
                    @Override
                    public void accept(TextChangeEvent textChangeEvent) throws Exception {
                        Editable editable = textChangeEvent.editable();
                        if (editable != null) {
                            String content = editable.toString();
                            setConfirmEnabled(content);
                            // A text that starts with a newline loses all its newlines only while
                            // the stored copy is empty. After that the raw text is kept: a first
                            // "\na" is stored as "a", but a later change to "\nab" stores "\nab"
                            // unchanged.
                            if (TextUtils.isEmpty(scheduleContent)) {
                                scheduleContent = stripLeadingNewline(content);
                            } else {
                                scheduleContent = content;
                            }
                        }
                    }
                });
    }

    /**
     * Returns epoch millis for 09:00 on the chosen day. The day is formatted as yyyy-MM-dd, "
     * 09:00" is appended and the string is parsed, so a day picked at 15:42 yields 09:00 of that
     * day. The result is 0 when no day is set or the parse fails.
     */
    private long getScheduleTime() {
        if (scheduleDate != null) {
            String dateString = formatDate(scheduleDate, dateFormat) + " 09:00";
            Date date = parseDate(dateString, dateTimeFormat);
            if (date != null) {
                return date.getTime();
            }
        }
        return 0;
    }

    /**
     * True when the text is non-empty after stripLeadingNewline. A text of only newlines counts as
     * empty, while spaces count as content.
     */
    private boolean hasNonEmptyText(final String text) {
        String newString = stripLeadingNewline(text);
        return !TextUtils.isEmpty(newString);
    }

    /**
     * Restores the empty-chip look: the calendar icon with no text.
     */
    private void resetScheduleTimeView() {
        binding.tvScheduleTime.setBackgroundResource(R.drawable.mx_icon_schedule_time);
        binding.tvScheduleTime.setText(null);
    }

    private String formatDate(Date date, @NonNull DateFormat format) {
        return format.format(date);
    }

    /**
     * Returns null instead of throwing when the string doesn't match the pattern.
     */
    private Date parseDate(String dateString, @NonNull DateFormat format) {
        Date date;
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }

    /**
     * Only a string that begins with a newline is changed, and then every newline in it is
     * removed: "\nab\ncd" becomes "abcd". "ab\ncd", null and empty are returned unchanged.
     */
    private String stripLeadingNewline(final String originString) {
        if (!TextUtils.isEmpty(originString) && originString.startsWith("\n")) {
            return originString.replace("\n", "");
        } else {
            return originString;
        }
    }

    /**
     * Returns the two-digit day of month, the text after the last '-' of the yyyy-MM-dd string; a
     * string ending in "-07" gives "07".
     */
    private String formatTimeOfDay(Date date) {
        String dateString = formatDate(date, dateFormat);
        int index = dateString.lastIndexOf('-');
        return dateString.substring(index + 1);
    }

    /**
     * Enabling depends only on the text; the chosen date plays no part.
     */
    private void setConfirmEnabled(String content) {
        binding.ibConfirm.setEnabled(
                hasNonEmptyText(content));
    }

    /**
     * Shows the chosen day's number in a filled circle in place of the icon.
     */
    private void setScheduleTimeBgContent(Date date) {
        binding.tvScheduleTime.setBackgroundResource(R.drawable.mx_circle_solid_bg);
        binding.tvScheduleTime.setText(formatTimeOfDay(date));
    }

    /**
     * Receives the ScheduleDateDialog choice codes. Codes other than 1, 2, 4, 8 and 16 fall
     * through the switch and change nothing.
     */
    private DateChoiceOptions.DateChoiceCallback dateChoiceCallback =
            new DateChoiceOptions.DateChoiceCallback() {
                @Override
                public void onDateChosen(int type, Date date) {
                    switch (type) {
                        // today, tomorrow, next monday
                        case 1:
                        case 2:
                        case 4:
                            // The dialog's date carries the current time of day, which
                            // getScheduleTime later replaces with 09:00.
                            scheduleDate = date;
                            setScheduleTimeBgContent(scheduleDate);
                            setConfirmEnabled(binding.etScheduleContent.getText().toString());
                            showKeyboardDelayed();
                            break;
                        // pick a time
                        case 8:
                            // The day is set later by the picker's own callback in showDatePicker.
                            showDatePicker();
                            break;
                        // clear the time
                        case 16:
                            // Clearing turns the chip back into the icon and tells the user with a
                            // toast.
                            scheduleDate = null;
                            resetScheduleTimeView();
                            setConfirmEnabled(binding.etScheduleContent.getText().toString());
                            String clearMessage = getResources().getString(R.string.mx_schedule_clear_time_already);
                            KitCommonUtils.showToast(getContext(), clearMessage, Toast.LENGTH_SHORT);
                            showKeyboardDelayed();
                            break;
                    }
                }
            };

    /**
     * Focus and the keyboard are requested 100 ms later on the main thread. The dialog callbacks
     * run before the dialog's dismiss(), so the delay makes the request run after dismiss() has
     * been called.
     */
    private void showKeyboardDelayed() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final EditText etScheduleContent = binding.etScheduleContent;
                etScheduleContent.setFocusable(true);
                etScheduleContent.setFocusableInTouchMode(true);
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without the input method service, neither focus nor the keyboard is requested.
                if (manager != null) {
                    etScheduleContent.requestFocus();
                    manager.showSoftInput(etScheduleContent, 0);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnCreateScheduleListener(ScheduleCreateListener listener) {
        createScheduleListener = listener;
    }

    /**
     * 0 means no date and resets the chip. The confirm button is not re-evaluated here.
     */
    public void setScheduleDate(long dateLong) {
        if (dateLong != 0) {
            scheduleDate = new Date(dateLong);
            setScheduleTimeBgContent(scheduleDate);
        } else {
            scheduleDate = null;
            resetScheduleTimeView();
        }
    }

    /**
     * Null or empty text is ignored and leaves the field as it is. Other text is passed through
     * AccountHolder.formatText, and the cursor is put at its end.
     */
    public void setScheduleTextMessage(String textMessage) {
        if (!TextUtils.isEmpty(textMessage)) {
            String source = AccountHolder.formatText(textMessage);
            binding.etScheduleContent.setText(source);
            final EditText editText = binding.etScheduleContent;
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * The range runs from now to five years ahead. The picker opens on the chosen day, or on now
     * when there is none.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        long nowMillis = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, 5);
        long endMillis = calendar.getTimeInMillis();
        // The callback and range are bound only when the picker is first created; later calls
        // reuse this instance with the range computed then.
        if (datePicker == null) {
            datePicker = new DatePicker(getContext(), new DatePicker.Callback() {
                @Override
                public void onTimeSelected(long timestamp) {
                    scheduleDate = new Date(timestamp);
                    setScheduleTimeBgContent(scheduleDate);
                    setConfirmEnabled(binding.etScheduleContent.getText().toString());
                    showKeyboardDelayed();
                }
            }, nowMillis, endMillis);
        }
        // Set again on every opening, so dismissing the picker in any way asks for the keyboard.
        datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showKeyboardDelayed();
            }
        });
        datePicker.setCancelable(false);
        datePicker.setCanShowPreciseTime(false);
        datePicker.setScrollLoop(false);
        datePicker.setCanShowAnim(true);
        datePicker.show(scheduleDate != null ? scheduleDate.getTime() : nowMillis);
    }
}
