/*
 * Pages through to-dos one day per page, over a window from a year before now to a year after,
 * opening on a chosen day. The start day comes from a serialized Calendar extra or else today; the
 * person and assistant value come from extras, with the person defaulting to the signed-in
 * identity. computeSelectedDateKey must run before buildDateKeys, which matches each generated key
 * against it to find the starting page. Swiping updates the title and the shared selectedDate,
 * which the create button passes on.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.wheel.DateTextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BackLogApi;
import unnamed.CacheManager;

/**
 * 待办日期过滤界面activity
 */
public class MXBackLogCalendarActivity extends BaseActivity {

	public static final String SELECT_CALENDAR_EXTRA = "select_calendar";
	public static final String PERSON_ID_EXTRA = "person_id";
	public static final String TODO_ASSISTANT_EXTRA = "todo_assistant";

	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;
	private TextView dateTitle;
	private ViewPager viewPager;

	/**
	 * Holds a 1-based month, unlike java.util.Calendar; it changes on each page change and is
	 * handed to the create screen.
	 */
	private Calendar selectedDate;
	private String selectedDateKey;
	/**
	 * Page shown first; it stays 0 when the selected day falls outside the generated window.
	 */
	private int selectedIndex = 0;
	private int personId;
	/**
	 * Replaced in handleIntent by the extra, or by -1 when the extra is absent.
	 */
	private int todoAssistant = 0;
	private List<BackLogTask> tasks = new ArrayList<BackLogTask>();

	/**
	 * One formatted date per page in ascending order; a page's index is its position in this list.
	 */
	public List<String> dateKeys = new ArrayList<String>();

	/**
	 * Opens on today for the given person; handleIntent lets personId override the signed-in
	 * identity.
	 */
	public static void startForPerson(Context context, int personId, int todoAssistant) {
		Intent intent = new Intent(context, MXBackLogCalendarActivity.class);
		intent.putExtra(PERSON_ID_EXTRA, personId);
		intent.putExtra(TODO_ASSISTANT_EXTRA, todoAssistant);
		context.startActivity(intent);
	}

	/**
	 * Opens on the given day; with no person extra, personId keeps the signed-in identity.
	 */
	public static void startForCalendar(Context context, Calendar calendar) {
		Intent intent = new Intent(context, MXBackLogCalendarActivity.class);
		intent.putExtra(SELECT_CALENDAR_EXTRA, calendar);
		context.startActivity(intent);
	}

	private void handleIntent() {
		selectedDate = (Calendar) getIntent().getSerializableExtra(SELECT_CALENDAR_EXTRA);
		if (null == selectedDate) {
			selectedDate = new Calendar();
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			int year = calendar.get(java.util.Calendar.YEAR);
			//转成适配展示的月份
			int month = calendar.get(java.util.Calendar.MONTH) + 1;
			int dayOfMonth = calendar.get(java.util.Calendar.DAY_OF_MONTH);
			selectedDate.setYear(year);
			selectedDate.setMonth(month);
			selectedDate.setDay(dayOfMonth);
			selectedDate.setCurrentDay(true);
		}
		// -1 marks an absent extra; personId then keeps the identity id that onCreate stored just
		// before this call.
		int pid = getIntent().getIntExtra(PERSON_ID_EXTRA, -1);
		if (pid != -1) {
			this.personId = pid;
		}
		// An absent extra yields -1, one of the values for which onCreate shows the create button.
		this.todoAssistant = getIntent().getIntExtra(TODO_ASSISTANT_EXTRA, -1);
	}

	void buildDateKeys() {
		// Both bounds are taken from now, one year back and one year ahead, giving about 731 daily
		// keys.
		java.util.Calendar startDate = java.util.Calendar.getInstance();
		java.util.Calendar endDate = java.util.Calendar.getInstance();
		startDate.add(java.util.Calendar.YEAR, -1);
		endDate.add(java.util.Calendar.YEAR, 1);
		dateKeys.clear();
		// The loop stops once startDate passes endDate. The day that contains endDate is still
		// added, because startDate is created first and so carries an equal or earlier time of
		// day.
		while (true) {
			if (startDate.after(endDate)) {
				break;
			}
			String key = DateTextUtils.formatDate(startDate.getTime());
			dateKeys.add(key);
			// Keys are distinct days, so indexOf finds the entry just added; a selected day
			// outside the window leaves selectedIndex unchanged.
			if (TextUtils.equals(key, selectedDateKey))
				selectedIndex = dateKeys.indexOf(key);
			startDate.add(java.util.Calendar.DATE, 1);
		}

	}

	/**
	 * 计算默认情况下要展示的日期key
	 *
	 */
	void computeSelectedDateKey() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// Converts back to the 0-based month of java.util.Calendar: stored month 3 sets MONTH 2.
		// The time of day stays at now, and only the formatted date is kept.
		calendar.set(selectedDate.getYear(), selectedDate.getMonth() - 1, selectedDate.getDay());
		selectedDateKey = DateTextUtils.formatDate(calendar.getTime());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_backlog_calendar_layout);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleView = (TextView) findViewById(R.id.title_name);
		rightButton = (Button) findViewById(R.id.title_right_save_button);
		viewPager = (ViewPager) findViewById(R.id.mx_backlog_view_pager);
		dateTitle = (TextView) findViewById(R.id.calendar_date_title);
		rightButton.setText(R.string.mx_backlog_new_text);
		titleView.setText(R.string.mx_backlog_calendar_title);
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Without an identity, the pager, title and listeners are never set up.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		// Set before handleIntent so that a person extra can override it.
		this.personId = account.getCurrentIdentity().getId();
		handleIntent();
		// The create button is shown only for assistant values 2, 6 or -1 (extra absent); any
		// other value hides it.
		if (todoAssistant == 2 || todoAssistant == 6 || todoAssistant == -1)
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
		// Must run before buildDateKeys, which compares each key with selectedDateKey to set
		// selectedIndex.
		computeSelectedDateKey();
		buildDateKeys();
		dateTitle.setText("< " + selectedDate.getYear() + getResources().getString(R.string.mx_calendar_year) + selectedDate.getMonth()
                + getResources().getString(R.string.mx_calendar_month) + selectedDate.getDay()
                + getResources().getString(R.string.mx_calendar_day) + " >");
		viewPager.setAdapter(new CalendarPagerAdapter());
		// Jumps to the chosen day, or stays on page 0, the day one year back, when it was not
		// found.
		viewPager.setCurrentItem(selectedIndex);
		//back键的事件监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新建待办的事件监听
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes selectedDate, which onPageSelected keeps in step with the visible page.
                BackLogActivity.startForResult(MXBackLogCalendarActivity.this, selectedDate, BackLogActivity.MODE_CREATE, personId, todoAssistant);
            }
        });
        //ViewPager的滑动监听器，用来切换日历标题
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The day is rebuilt from the page's own key rather than by counting offsets, so
                // the title matches the key the page loaded with.
                String dateKey = dateKeys.get(position);
                Date date = DateTextUtils.parseDate(dateKey);
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(date);
                dateTitle.setText("< " + calendar.get(java.util.Calendar.YEAR) + getResources().getString(R.string.mx_calendar_year) + (calendar.get(java.util.Calendar.MONTH) + 1) + getResources().getString(R.string.mx_calendar_month) + calendar.get(java.util.Calendar.DAY_OF_MONTH) + getResources().getString(R.string.mx_calendar_day) + " >");
                selectedDate.setYear(calendar.get(java.util.Calendar.YEAR));
                selectedDate.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
                selectedDate.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
                // Flags whether the visible day is today by comparing it with a fresh current
                // time.
                if (DateTextUtils.isSameDay(calendar, java.util.Calendar.getInstance())) {
                    selectedDate.setCurrentDay(true);
                } else {
                    selectedDate.setCurrentDay(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same refresh as the category pager: the current page and the two neighbours
		// ViewPager keeps alive, with missing tags skipped as null.
		if (BackLogApi.needRefresh) {
			int currentIndex = viewPager.getCurrentItem();
			BackLogListView listView = (BackLogListView) viewPager.findViewWithTag(currentIndex);
			if (listView != null)
				listView.onRefresh();
			listView = (BackLogListView) viewPager.findViewWithTag(currentIndex - 1);
			if (listView != null)
				listView.onRefresh();
			listView = (BackLogListView) viewPager.findViewWithTag(currentIndex + 1);
			if (listView != null)
				listView.onRefresh();
		}
	}

	//view pager滑动适配器
	private class CalendarPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per day key; the list is filled in onCreate before this adapter is
			// attached.
			return dateKeys.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BackLogListView listView = new BackLogListView(MXBackLogCalendarActivity.this);
			String dateKey = dateKeys.get(position);
			// Each page loads its own list for one day and for personId, with -1L passed as given.
			listView.setup(-1L, personId, dateKey);
			// The position tag lets onResume find a page by index.
			listView.setTag(position);
			// The assistant value is forwarded unchanged after setup.
			listView.setTodo_assistant(todoAssistant);
			container.addView(listView);
			return listView;
		}
	}
}
