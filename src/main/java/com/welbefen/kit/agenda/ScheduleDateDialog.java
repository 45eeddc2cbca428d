/*
 * Dialog offering day shortcuts for a schedule: today, tomorrow, next Monday, pick a time and
 * clear. Each row reports a type code and a date to the DateChoiceOptions callback, then
 * dismisses; the callback runs before dismiss(). MXEditScheduleView treats codes 1, 2 and 4 as
 * setting the day, 8 as opening its own picker and 16 as clearing. The window width is fixed in
 * the constructor, while the content is inflated on first show.
 */
package com.welbefen.kit.agenda;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBinding;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Calendar;
import java.util.Date;

import io.reactivex.functions.Consumer;
import unnamed.ViewClickObservable;

public class ScheduleDateDialog extends Dialog {

    private MxDialogFragmentDateChoiseBinding binding;
    /**
     * Optional; without it, choices are dropped.
     */
    private DateChoiceOptions.DateChoiceCallback callback;

    public ScheduleDateDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        // Sets the window to 320 dp wide with no decor padding before any content exists.
        Window window = getWindow();
        if (window != null) {
            View view = window.getDecorView();
            view.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowUtils.dip2px(context, 320);
            window.setAttributes(layoutParams);
        }
    }

    public void setCallback(DateChoiceOptions.DateChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated only when the dialog is first shown, so binding is null until then.
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.mx_dialog_fragment_date_choise, null, false);
        setContentView(binding.getRoot());
        bindClicks();
    }

    private void notifyChoice(int type, Date date) {
        if (callback != null) {
            callback.onDateChosen(type, date);
        }
    }

    @SuppressLint("CheckResult")
    private void bindClicks() {
        ViewClickObservable
                .clicks(binding.llToday)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The current moment, time of day included.
                        Calendar calendar = Calendar.getInstance();
                        notifyChoice(1, calendar.getTime());
                        dismiss();
                    }
                });
        ViewClickObservable
                .clicks(binding.llTomorrow)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Calendar calendar = Calendar.getInstance();
                        // Same time of day, one day later; Calendar rolls over month and year as
                        // needed.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        notifyChoice(2, calendar.getTime());
                        dismiss();
                    }
                });
        ViewClickObservable
                .clicks(binding.llNextMonday)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 取得当前星期（周日为1，周一为2，周二为3，周三为4，周四为5，周五为6，周六为7）
                        Calendar calendar = Calendar.getInstance();
                        // Worked example: on Wednesday day is 4, which becomes 3; going back 2
                        // days reaches Monday, and adding 7 gives next Monday. On Sunday day
                        // becomes 7, so 6 days back and 7 forward lands on the following day.
                        int day = calendar.get(Calendar.DAY_OF_WEEK);

                        // 将周日作为整周的结束，周一作为开始（周一为1，周二为2，周三为3，周四为4，周五为5，周六为6，周日为7）
                        day = (day == 1) ? 7 : (day - 1);
                        // 取得当前周的周一
                        calendar.add(Calendar.DATE, -(day - 1));
                        // 取得下周的周一
                        calendar.add(Calendar.DATE, 7);
                        // 得到下周一的日期
                        notifyChoice(4, calendar.getTime());
                        dismiss();
                    }
                });
        ViewClickObservable
                .clicks(binding.llClearTime)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Clearing carries no date.
                        notifyChoice(16, null);
                        dismiss();
                    }
                });
        ViewClickObservable
                .clicks(binding.llSelectTime)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Carries no date, because the receiver opens its own picker.
                        notifyChoice(8, null);
                        dismiss();
                    }
                });
    }
}
