/*
 * Lists calendar months for one conversation so a date with messages can be chosen. onCreate reads
 * the conversation id from the intent, asks ChatDatabase for the dates with messages under the
 * current identity, and builds the month list from the first of the month of the first returned
 * date. When there are no dates the list gets no adapter and stays empty. selectedCalendar is
 * static and shared, and is cleared when this screen is destroyed.
 */
package com.welbefen.kit.internal.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;
import com.welbefen.kit.internal.im.util.CalendarMonthUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CacheManager;
import unnamed.CalendarMonthAdapter;
import unnamed.ChatDatabase;

public class ConversationSearchByDate extends BaseActivity implements View.OnClickListener {

    public final static String conversationIdKey = "conversation_id";
    private ImageButton leftButton;
    private TextView titleView;
    private ListView calendarList;
    private CalendarMonthAdapter calendarAdapter;
    private Calendar firstDay;
    public static Calendar selectedCalendar;
    private int conversationId;

    private void handleIntent() {
        // -999 is used when the caller passes no conversation id.
        conversationId = getIntent().getIntExtra(conversationIdKey, -999);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_search_by_date_layout);

        calendarList = (ListView) findViewById(R.id.simple_calendar_list);
        titleView = (TextView) findViewById(R.id.title_name);
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        handleIntent();

        titleView.setText(R.string.mx_conversation_search_by_date);
        leftButton.setOnClickListener(this);


        UserAccount mxUser = CacheManager.getInstance().getCurrentUser();
        // Identity 0 is queried when no user or identity is signed in.
        int identityId = (mxUser != null && mxUser.getCurrentIdentity() != null) ? mxUser.getCurrentIdentity().getId() : 0;

        List<String> dateList = ChatDatabase.getInstance(this).listMessageDates(this.conversationId, identityId);

        if (dateList == null || dateList.isEmpty()) {
            return;
        }

        String firstMessageDate = dateList.get(0);
        Date firstMessageDateObj = DateTextUtils.parseDate(firstMessageDate);

        this.firstDay = Calendar.getInstance();
        this.firstDay.setTime(firstMessageDateObj);
        // Moved to day 1 so the month list is built from the start of that month.
        this.firstDay.set(Calendar.DATE, 1);

        List<Calendar> months = new ArrayList<Calendar>();
        if (firstDay != null) {
            months = CalendarMonthUtils.buildMonthList(this.firstDay);
        }
        calendarAdapter = new CalendarMonthAdapter(this, months, dateList);
        // The adapter receives the months, the dates that have messages and the conversation id.
        this.calendarAdapter.setConversationId(this.conversationId);
        calendarList.setAdapter(calendarAdapter);
        // Scroll to the most recent month
        calendarList.setSelection(months.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next time this screen opens it does not start from a stale selection.
        selectedCalendar = null;
    }
}
