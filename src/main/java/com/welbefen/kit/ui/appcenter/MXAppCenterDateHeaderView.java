/*
 * Header that shows today's month and day, each padded to two digits, and a weekday label,
 * inflated from a fixed layout. The one- and two-argument constructors chain to the three-argument
 * one, which inflates the layout and looks up the child views. bindData must be called after that
 * to fill in the text, and it reads the clock each time it runs. The weather and location views
 * are looked up here but not filled.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.Calendar;
import java.util.Locale;

public class MXAppCenterDateHeaderView extends ConstraintLayout {


    private TextView tvMonth;
    private TextView tvDay;
    private TextView tvWeek;
    private TextView tvWeather;
    private ViewGroup llLocationContainer;
    private TextView tvLocation;

    public MXAppCenterDateHeaderView(Context context) {
        this(context, null);
    }

    public MXAppCenterDateHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXAppCenterDateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returns {month, day, "/ weekday"}. Calendar months start at zero, so one is added, and both
     * values are padded to two digits; the third of March gives "03" and "03".
     */
    private String[] getDate() {
        String[] result;
        Calendar c = Calendar.getInstance();

        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }

        String[] chinaStyledWeek = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        String[] engStyledWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        String weekOfDay = null;
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives an index into the
        // arrays, which start with Sunday.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        String currentLanguage = Locale.getDefault().getLanguage();
        // Chinese weekday names are used only for a Chinese default language; English and every
        // other language get the English names.
        if (TextUtils.equals(Locale.ENGLISH.getLanguage(), currentLanguage)) {
            weekOfDay = engStyledWeek[weekDay];
        } else if (TextUtils.equals(Locale.CHINESE.getLanguage(), currentLanguage)) {
            weekOfDay = chinaStyledWeek[weekDay];
        } else {
            weekOfDay = engStyledWeek[weekDay];
        }

        result = new String[]{
                month,
                day,
                "/ " + weekOfDay
        };
        return result;
    }


    private void initView() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = WindowUtils.dip2px(getContext(), 14);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.mx_white);


        // Inflates into this view itself, so the layout's views become direct children of the
        // header and findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.mx_app_center_header_view_by_rolling, this);
        tvMonth = (TextView) findViewById(R.id.tv_month);
        tvDay = (TextView) findViewById(R.id.tv_day);
        tvWeek = (TextView) findViewById(R.id.tv_week);
        tvWeather = (TextView) findViewById(R.id.tv_weather);
        llLocationContainer = (ViewGroup) findViewById(R.id.ll_location_container);
        tvLocation = (TextView) findViewById(R.id.tv_location);
    }

    public void bindData() {
        String[] date = getDate();
        tvMonth.setText(date[0]);
        tvDay.setText(date[1]);
        tvWeek.setText(date[2]);
    }
}
