/*
 * Screen for creating, viewing and editing one backlog task, switching between three modes held in
 * the mode field. Static launchers put the calendar day, mode, person id, and a task or task id
 * into intent extras. onCreate reads them through handleIntent, then fills default times, copies a
 * passed task into the views, or fetches the task by id. The update methods redraw the screen from
 * mode, backLogTask and person, so each change to those fields is followed by the matching update
 * calls. The bottom button and the more menu call BackLogApi, and the success callbacks change
 * that state and set BackLogApi.needRefresh.
 */
package com.welbefen.kit.internal.backlog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.calendar.bean.Calendar;
import com.welbefen.kit.internal.common.view.wheel.DateRange;
import com.welbefen.kit.internal.common.view.wheel.WheelDateUtils;
import com.welbefen.kit.internal.common.view.wheel.WheelPickerDialog;
import com.welbefen.kit.internal.common.view.wheel.WheelView;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.BackLogApi;

/**
 * One instance is the click listener for every tappable row and button, and the TextWatcher for
 * both edit boxes, so onClick dispatches on view id and onTextChanged refreshes both counters
 * whichever box changed.
 */
public class BackLogActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Picker types passed to showTimePicker; they decide which text view and which of
     * startAtValue, endAtValue or remindAtValue the confirmed choice writes to.
     */
    private static final int START_PICKER = 1;
    private static final int END_PICKER = 2;
    private static final int REMIND_PICKER = 3;


    public static final String EXTRA_DEFAULT_CALENDAR = "default_calendat";
    public static final String EXTRA_SHOW_MODEL = "show_model";
    public static final String EXTRA_SHOW_BACKLOG = "show_backlog";
    public static final String EXTRA_SHOW_BACKLOG_ID = "show_backlog_id";
    public static final String EXTRA_PERSON_ID = "person_id";
    public static final String EXTRA_TODO_ASSISTANT = "todo_assistant";
    public static final String EXTRA_FINISH_RESULT_KEY = "finish_result_key";
    public static final int REQUEST_FINISH = 10000;
    public static final int REQUEST_CREATE = 10002;
    public static final int REQUEST_EDIT = 10003;
    /**
     * Values carried in EXTRA_SHOW_MODEL and held in mode; any value other than these three leaves
     * the title, more button and bottom button untouched by their update methods.
     */
    public static final int MODE_DETAIL = 100;
    public static final int MODE_CREATE = 200;
    public static final int MODE_EDIT = 300;

    private Calendar defaultCalendar;
    private int mode = MODE_CREATE;
    private BackLogTask backLogTask;

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton moreButton;

    private EditText titleEdit;
    private EditText remarkEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    /**
     * Numeric timestamp kept as a string and sent to BackLogApi as is; set by
     * fillDefaultStartTime, fillBackLogFields or the start picker, and parsed back with
     * Long.parseLong when an end time is chosen.
     */
    private String startAtValue;
    private RelativeLayout confirmTimeLayout;
    private TextView confirmTimeText;
    private RelativeLayout remindLayout;
    private TextView remindText;
    private LinearLayout bottomButtonLayout;
    private TextView bottomButtonText;
    private ImageView bottomButtonIcon;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView sourceText;
    private TextView remarkText;
    private TextView titleCountText;
    private TextView remarkCountText;
    private CachePerson person;
    /**
     * -99 means no person id was passed; handleIntent replaces it with the current user's id.
     */
    private int personId = -99;

    private RelativeLayout publicLayout;
    private TextView publicText;

    /**
     * Null means no end time and no reminder; these nulls are what createBackLog and saveEdit send
     * when the user picks none.
     */
    private String endAtValue = null;
    private String remindAtValue = null;

    /**
     * Caps applied as input length filters in onCreate and shown as the denominator of the counter
     * texts.
     */
    protected int titleMaxLength = 500;
    protected int remarkMaxLength = 140;

    /**
     * Stays -1 unless the launcher passed EXTRA_TODO_ASSISTANT; updateMoreButton hides the menu
     * when it is 0 or 4.
     */
    private int todoAssistant = -1;
    /**
     * Sent to the API only when person is non-null; otherwise createBackLog and saveEdit pass null
     * for the public flag.
     */
    private boolean isPublic = true;

    private String backLogId = null;

    /**
     * Stays 0 when no user or identity is cached, which also makes an unset personId resolve to 0.
     */
    private int currentUserId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before handleIntent because handleIntent already sets publicLayout's
        // visibility.
        this.setContentView(R.layout.mx_new_backlog_layout);

        backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        titleView = (TextView) this.findViewById(R.id.title_name);
        moreButton = (ImageButton) this.findViewById(R.id.title_right_more);
        titleEdit = (EditText) this.findViewById(R.id.mx_backlog_title_edit_text);
        remarkEdit = (EditText) this.findViewById(R.id.mx_backlog_remark_edit_text);
        startTimeLayout = (RelativeLayout) this.findViewById(R.id.trans_start_time_layout);
        startTimeText = (TextView) this.findViewById(R.id.trans_start_time);
        confirmTimeLayout = (RelativeLayout) this.findViewById(R.id.trans_confirm_layout);
        confirmTimeText = (TextView) this.findViewById(R.id.trans_confirm);
        remindLayout = (RelativeLayout) this.findViewById(R.id.trans_remind_layout);
        remindText = (TextView) this.findViewById(R.id.mx_trans_remind);
        bottomButtonLayout = (LinearLayout) this.findViewById(R.id.mx_backlog_bottom_btn);
        bottomButtonText = (TextView) this.findViewById(R.id.mx_backlog_bottom_btn_text);
        bottomButtonIcon = (ImageView) this.findViewById(R.id.mx_backlog_bottom_btn_icon);
        titleLayout = (RelativeLayout) this.findViewById(R.id.mx_backlog_title_rl);
        titleText = (TextView) this.findViewById(R.id.mx_backlog_title_tv);
        sourceText = (TextView) this.findViewById(R.id.mx_backlog_source_tv);
        remarkText = (TextView) this.findViewById(R.id.mx_backlog_remark_tv);
        titleCountText = (TextView) this.findViewById(R.id.title_count_tips);
        remarkCountText = (TextView) this.findViewById(R.id.remark_count_tips);
        publicLayout = (RelativeLayout) this.findViewById(R.id.chose_public_layout);
        publicText = (TextView) this.findViewById(R.id.mx_chose_public);

        // read the extras, including the default calendar
        handleIntent();

        //set max length
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(titleMaxLength)});
        // A LengthFilter limits raw characters, spaces included, while the counters show trimmed
        // length, so the counter can read below the cap when the box is full.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(remarkMaxLength)});
        //fill out title
        updateTitle();

        //when creating, fill the fields with defaults
        if (mode == MODE_CREATE) {
            fillDefaultStartTime();
            confirmTimeText.setText(R.string.mx_new_backlog_no_end_time);
            remindText.setText(R.string.mx_new_backlog_no_remind);
        } else {
            if (backLogTask != null) {
                // A task passed in the intent is shown at once; without one, loadBackLog fetches
                // it by backLogId, and if that id is also null the fields stay empty.
                fillBackLogFields();
            } else {
                loadBackLog();
            }
        }
        // In detail mode with a fetched task, the first call here sees backLogTask still null and
        // hides the button; loadBackLog's success calls updateMoreButton again.
        updateMoreButton();
        //show or hide parts by mode
        updateViewMode();
        // Counters are set explicitly because the text watchers are attached only below, so text
        // set while filling fields did not trigger onTextChanged.
        updateCountTips();
        //bottom button text update
        updateBottomButton();

        backButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        confirmTimeLayout.setOnClickListener(this);
        remindLayout.setOnClickListener(this);
        bottomButtonLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        // Attached last so that setText calls made during setup do not fire the watcher before
        // every view is ready.
        titleEdit.addTextChangedListener(this);
        remarkEdit.addTextChangedListener(this);
    }

    /**
     * Date span offered by the picker wheel, from three months before now to nine months after,
     * about a year in total around the current day.
     */
    private DateRange getTimeRange() {
        java.util.Calendar startMonth = java.util.Calendar.getInstance();
        startMonth.add(java.util.Calendar.MONTH, -3);

        java.util.Calendar endMonth = java.util.Calendar.getInstance();
        endMonth.add(java.util.Calendar.MONTH, 9);

        DateRange dateRange = new DateRange();
        dateRange.setStartDate(startMonth.getTime());
        dateRange.setEndDate(endMonth.getTime());
        return dateRange;
    }

    /**
     * Reads every extra and resolves who the backlog is for. With no calendar extra, today's date
     * is built with a 1-based month, matching fillDefaultStartTime, which subtracts 1 again. A
     * personId equal to the current user hides the public row; a different id looks the person up
     * in CacheEngine and shows the row; a missing id (-99) becomes the current user and leaves the
     * row as the layout declares it.
     */
    private void handleIntent() {
        defaultCalendar = (Calendar) getIntent().getSerializableExtra(EXTRA_DEFAULT_CALENDAR);
        mode = getIntent().getIntExtra(EXTRA_SHOW_MODEL, MODE_CREATE);
        backLogTask = (BackLogTask) getIntent().getSerializableExtra(EXTRA_SHOW_BACKLOG);
        personId = getIntent().getIntExtra(EXTRA_PERSON_ID, -99);
        backLogId = getIntent().getStringExtra(EXTRA_SHOW_BACKLOG_ID);
        if (defaultCalendar == null) {
            defaultCalendar = new Calendar();
            java.util.Calendar today = java.util.Calendar.getInstance();
            int year = today.get(java.util.Calendar.YEAR);
            // java.util.Calendar months run from 0, so March reads as 2 and is stored as 3.
            int month = today.get(java.util.Calendar.MONTH) + 1;
            int day = today.get(java.util.Calendar.DATE);
            defaultCalendar.setYear(year);
            defaultCalendar.setMonth(month);
            defaultCalendar.setDay(day);
            defaultCalendar.setCurrentDay(true);
        }
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            currentUserId = userAccount.getCurrentIdentity().getId();
        }

        // -99: no person given, the backlog belongs to the current user
        if(personId == -99){
            personId = currentUserId;
        }else if(personId != currentUserId){
            // The lookup may return null, in which case createBackLog and saveEdit treat the task
            // as the user's own and updateTitle keeps the plain mode title.
            person = CacheEngine.getInstance(this).getPersonById(personId);
            publicLayout.setVisibility(View.VISIBLE);
        }else{
            publicLayout.setVisibility(View.GONE);
        }

        todoAssistant = getIntent().getIntExtra(EXTRA_TODO_ASSISTANT, -1);
    }

    /**
     * Picker and default texts use the localized today label instead of a date; parseDateTime
     * needs a real date, so the label is replaced by today's formatted date. Any string without
     * the label is returned unchanged.
     */
    private String handleSelectedDateStr(String selectedStr) {
        if (selectedStr.contains(getString(R.string.mx_time_today))) {
            String todayFormatTime = WheelDateUtils.formatDate(java.util.Calendar.getInstance().getTime());
            selectedStr = selectedStr.replace(getString(R.string.mx_time_today), todayFormatTime);
        }
        return selectedStr;
    }

    /**
     * Proposes the next whole hour as the start. At 14:35, nextHourCal reads hour 15, so the text
     * becomes the today label plus " 15:00" for the current day, or the chosen calendar date plus
     * " 15:00" otherwise, and startAtValue holds that text parsed by WheelDateUtils.
     */
    private void fillDefaultStartTime() {
        //fill next hour
        java.util.Calendar nextHourCal = java.util.Calendar.getInstance();
        nextHourCal.add(java.util.Calendar.HOUR_OF_DAY, 1);
        java.util.Calendar selectedDate = java.util.Calendar.getInstance();
        // The stored month is 1-based, so 1 is subtracted for java.util.Calendar.
        selectedDate.set(defaultCalendar.getYear(), defaultCalendar.getMonth() - 1, defaultCalendar.getDay());
        if (defaultCalendar.isCurrentDay()) {
            String showStatText = getString(R.string.mx_time_today) + " " + nextHourCal.get(java.util.Calendar.HOUR_OF_DAY) + ":00";
            startTimeText.setText(showStatText);
            //replace "today" with the date before parsing
            startAtValue = String.valueOf(WheelDateUtils.parseDateTime(handleSelectedDateStr(showStatText)));
        } else {
            // Only the date of selectedDate is used; the hour always comes from the current time
            // plus one.
            String selectedFormttedStr = WheelDateUtils.formatDate(selectedDate.getTime()) + " " + nextHourCal.get(java.util.Calendar.HOUR_OF_DAY) + ":00";
            startTimeText.setText(selectedFormttedStr);
            startAtValue = String.valueOf(WheelDateUtils.parseDateTime(selectedFormttedStr));
        }

    }

    /**
     * Launch for creating a task for a given person; the result comes back under REQUEST_CREATE.
     */
    public static void startForResult(Activity context, Calendar calendar, int mode, int personId, int todoAssistant) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(EXTRA_DEFAULT_CALENDAR, calendar);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        intent.putExtra(EXTRA_PERSON_ID, personId);
        intent.putExtra(EXTRA_TODO_ASSISTANT, todoAssistant);
        context.startActivityForResult(intent, REQUEST_CREATE);
    }

    /**
     * Launch with a task already in hand, for a result under REQUEST_EDIT. No person id is passed,
     * so handleIntent resolves the owner to the current user.
     */
    public static void startEditForResult(Activity context, Calendar calendar, int mode, BackLogTask task) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(EXTRA_DEFAULT_CALENDAR, calendar);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        intent.putExtra(EXTRA_SHOW_BACKLOG, task);
        context.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Plain launch, without a result, that shows the given task without fetching it.
     */
    public static void startWithTask(Context context, Calendar calendar, int mode, int personId, int todoAssistant, BackLogTask task) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(EXTRA_DEFAULT_CALENDAR, calendar);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        intent.putExtra(EXTRA_PERSON_ID, personId);
        intent.putExtra(EXTRA_TODO_ASSISTANT, todoAssistant);
        intent.putExtra(EXTRA_SHOW_BACKLOG, task);
        context.startActivity(intent);
    }

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        context.startActivity(intent);
    }

    /**
     * Launch with only an id; onCreate then calls loadBackLog to fetch the task.
     */
    public static void startWithBacklogId(Context context, Calendar calendar, int mode, int personId, int todoAssistant, String backlogId) {
        Intent intent = new Intent(context, BackLogActivity.class);
        intent.putExtra(EXTRA_DEFAULT_CALENDAR, calendar);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        intent.putExtra(EXTRA_PERSON_ID, personId);
        intent.putExtra(EXTRA_TODO_ASSISTANT, todoAssistant);
        intent.putExtra(EXTRA_SHOW_BACKLOG_ID, backlogId);
        context.startActivity(intent);
    }

    public static void startForResultSimple(Activity activity, Calendar calendar, int mode) {
        Intent intent = new Intent(activity, BackLogActivity.class);
        intent.putExtra(EXTRA_DEFAULT_CALENDAR, calendar);
        intent.putExtra(EXTRA_SHOW_MODEL, mode);
        activity.startActivityForResult(intent, REQUEST_CREATE);
    }

    /**
     * Acts as a permit: true lets createBackLog start a request, and it stays false while a
     * request is in flight so repeated taps cannot add the same task twice.
     */
    boolean submitting = true;

    /**
     * Rejects a blank trimmed title with a toast before taking the permit. For the user's own
     * backlog, person is null and both the person id and the public flag go to the API as null.
     * The permit is given back on failure and on a non-null success, which also closes the screen.
     */
    void createBackLog() {
        if (!submitting) return;
        String title = titleEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            KitCommonUtils.showToast(BackLogActivity.this, getString(R.string.mx_new_backlog_title_is_empty_tip), Toast.LENGTH_SHORT);
            return;
        }
        submitting = false;
        BackLogApi api = new BackLogApi();
        api.addBacklog(title, startAtValue, endAtValue, remindAtValue, remark, person == null?null:String.valueOf(person.getPersonID()), person == null?null: Boolean.valueOf(isPublic), new ServiceCallback(this, true, this.getResources().getString(R.string.mx_warning_dialog_title), this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                submitting = true;
            }

            @Override
            public void success(Object addedTask) {
                super.success(addedTask);
                // A null result returns early, keeping the screen open and the permit taken.
                if (addedTask == null) return;
                // Static flag that other code can read to know the backlog data changed and
                // reload.
                BackLogApi.needRefresh = true;
                submitting = true;
                BackLogActivity.this.finish();
            }
        });
    }

    /**
     * Called only after the user confirms in confirmDelete. It needs a loaded task, and closes the
     * screen on success.
     */
    void deleteBackLog() {
        if (backLogTask == null) return;
        BackLogApi api = new BackLogApi();
        api.deleteBacklog(String.valueOf(backLogTask.getId()), new ServiceCallback(this, true, this.getResources().getString(R.string.mx_warning_dialog_title), this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object oId) {
                super.success(oId);
                BackLogApi.needRefresh = true;
                BackLogActivity.this.finish();
            }
        });
    }

    /**
     * Shared by the back key and the title back button. In edit mode it returns to detail and
     * refills the views from backLogTask, dropping unsaved edits; in any other mode it closes the
     * screen.
     */
    void exitOrBack() {
        if (mode == MODE_EDIT) {
            mode = MODE_DETAIL;
            updateViewMode();
            updateBottomButton();
            updateMoreButton();
            fillBackLogFields();
        } else {
            finish();
        }
    }

    /**
     * Create and edit show a plain submit label. Detail shows a toggle whose text, color and icon
     * reflect backLogTask.isCompleted(), and goes blank while the task is not loaded yet.
     */
    void updateBottomButton() {
        if (mode == MODE_CREATE) {
            bottomButtonText.setText(R.string.mx_new_backlog_compelte);
            bottomButtonText.setTextColor(getResources().getColor(R.color.mx_create_backlog_bottom_btn_text_color));
            bottomButtonIcon.setVisibility(View.GONE);
        } else if (mode == MODE_EDIT) {
            bottomButtonText.setText(R.string.mx_backlog_update_complete);
            bottomButtonText.setTextColor(getResources().getColor(R.color.mx_create_backlog_bottom_btn_text_color));
            bottomButtonIcon.setVisibility(View.GONE);
        } else if (mode == MODE_DETAIL) {
            if (backLogTask != null) {
                if (backLogTask.isCompleted()) {
                    bottomButtonText.setText(R.string.mx_backlog_detail_complete_btn);
                    bottomButtonText.setTextColor(getResources().getColor(R.color.mx_backlog_detail_complete_btn_text_color));
                    bottomButtonIcon.setImageResource(R.drawable.mx_backlog_sign_todo);
                    bottomButtonIcon.setVisibility(View.VISIBLE);
                } else {
                    bottomButtonText.setText(R.string.mx_backlog_detail_no_complete_btn);
                    bottomButtonText.setTextColor(getResources().getColor(R.color.mx_backlog_detail_no_complete_btn_text_color));
                    bottomButtonIcon.setImageResource(R.drawable.mx_backlog_sign_done);
                    bottomButtonIcon.setVisibility(View.VISIBLE);
                }
            } else {
                bottomButtonText.setText("");
                bottomButtonIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts trimmed text, so "  ab " in the title shows "2/500".
     */
    void updateCountTips() {
        int titleCount = titleEdit.getText().toString().trim().length();
        int remarkCount = remarkEdit.getText().toString().trim().length();
        titleCountText.setText(String.valueOf(titleCount) + "/" + String.valueOf(titleMaxLength));
        remarkCountText.setText(String.valueOf(remarkCount) + "/" + String.valueOf(remarkMaxLength));
    }

    /**
     * Detail shows read-only text views with the source line; create and edit show the edit boxes
     * with their counters. Both sets of views hold the same title and remark, so switching modes
     * only changes visibility.
     */
    void updateViewMode() {
        if (mode == MODE_DETAIL) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            sourceText.setVisibility(View.VISIBLE);
            remarkText.setVisibility(View.VISIBLE);
            remarkEdit.setVisibility(View.GONE);
            titleEdit.setVisibility(View.GONE);
            titleCountText.setVisibility(View.GONE);
            remarkCountText.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);
            remarkText.setVisibility(View.GONE);
            remarkEdit.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.VISIBLE);
            titleCountText.setVisibility(View.VISIBLE);
            remarkCountText.setVisibility(View.VISIBLE);
        }
    }

    void updateMoreButton() {
        if (mode == MODE_DETAIL) {
            if (todoAssistant == 0 || todoAssistant == 4) {
                moreButton.setVisibility(View.GONE);
            }else {
                if(person == null){
                    if(backLogTask == null){
                        moreButton.setVisibility(View.GONE);
                        return;
                    }
                    if(backLogTask.getCreateUserId() != currentUserId) {
                        moreButton.setVisibility(View.GONE);
                        return;
                    }
                }
                moreButton.setVisibility(View.VISIBLE);
            }
           } else {
            moreButton.setVisibility(View.GONE);
        }
    }


    /**
     * The public row is visible only when handleIntent resolved a different person, so a non-null
     * person there replaces the mode title with one naming that person.
     */
    void updateTitle() {
        if (mode == MODE_CREATE) {
            titleView.setText(R.string.mx_new_backlog_title);
        } else if (mode == MODE_DETAIL) {
            titleView.setText(R.string.mx_backlog_detail_title);
        }else if (mode == MODE_EDIT) {
            titleView.setText(R.string.mx_common_edit);
        }

        if(publicLayout.getVisibility() == View.VISIBLE && person != null){
            titleView.setText(getString(R.string.mx_create_leader_backlog_title,person.getName()));
        }
    }


    /**
     * Asynchronous fetch by backLogId. On success the first task of the returned bean becomes
     * backLogTask and the views that depend on it are redrawn. A null result leaves the screen
     * unchanged.
     */
    void loadBackLog() {
        if (backLogId == null) return;
        BackLogApi api = new BackLogApi();
        api.queryDetail(backLogId, new ServiceCallback(this, true, this.getResources().getString(R.string.mx_warning_dialog_title), this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                if (result == null) return;
                BackLogBean backLogBean = (BackLogBean) result;
                BackLogActivity.this.backLogTask = backLogBean.getTasks().get(0);
                fillBackLogFields();
                updateBottomButton();
                updateMoreButton();
            }
        });
    }

    /**
     * Needs backLogTask set. Copies the title and remark into both the read-only and the edit
     * views, so either mode shows the same values.
     */
    void fillBackLogFields() {
        titleText.setText(backLogTask.getTitle());
        sourceText.setText(getString(R.string.mx_backlog_list_item_source, backLogTask.getSource()));
        remarkText.setText(backLogTask.getRemark());
        titleEdit.setText(backLogTask.getTitle());
        remarkEdit.setText(backLogTask.getRemark());

        // times are stored in seconds
        long startTime = backLogTask.getStartAt();

        // A start of 0 counts as unset and gets the next-hour default instead.
        if (startTime == 0) {
            fillDefaultStartTime();
        } else {
            startAtValue = String.valueOf(startTime);
            // The ×1000 turns the seconds value into what formatDateTime takes; a stored
            // 1,700,000,000 is formatted from 1,700,000,000,000.
            String showStatText = WheelDateUtils.formatDateTime(startTime * 1000);
            startTimeText.setText(showStatText);
        }

        long endTime = backLogTask.getEndAt();
        // Zero means no end time; endAtValue is then left as it was.
        if (endTime == 0) {
            confirmTimeText.setText(R.string.mx_new_backlog_no_end_time);
        } else {
            endAtValue = String.valueOf(endTime);
            String showEndTime = WheelDateUtils.formatDateTime(endTime * 1000);
            confirmTimeText.setText(showEndTime);
        }


        List<Long> remindDates = backLogTask.getRemindTimes();
        if (remindDates == null || remindDates.isEmpty()) {
            remindText.setText(R.string.mx_new_backlog_no_remind);
        } else {
            // Only the first reminder is shown and kept; any further entries in the list are not
            // used here.
            long remindDate = remindDates.get(0);
            remindAtValue = String.valueOf(remindDate);
            String remindDateStr = WheelDateUtils.formatDateTime(remindDate * 1000);
            remindText.setText(remindDateStr);
        }

    }

    /**
     * Builds a fresh two-wheel dialog of date and hour, preset to today and the next whole hour.
     * OK writes the choice to the field chosen by pickerType. The no-remind button is visible only
     * for reminders and clears remindAtValue.
     */
    void showTimePicker(final int pickerType) {
        final WheelPickerDialog dialog = new WheelPickerDialog(BackLogActivity.this, R.style.ActionSheetDialogStyle);
        View timePickerLayout = LayoutInflater.from(BackLogActivity.this).inflate(R.layout.mx_date_hour_wheel_layout, null);
        final WheelView leftWheel = (WheelView) timePickerLayout.findViewById(R.id.mx_wv_left);
        final WheelView rightWheel = (WheelView) timePickerLayout.findViewById(R.id.mx_wv_right);
        ArrayList<String> dates = WheelDateUtils.getDateItems(BackLogActivity.this, getTimeRange());
        ArrayList<String> formattedHours = WheelDateUtils.getHourItems();
        // The wheel lists today under the localized today label, so its index is found by that
        // label rather than by a date.
        int dateIdx = dates.indexOf(getString(R.string.mx_time_today));
        java.util.Calendar nextHourCal = java.util.Calendar.getInstance();
        nextHourCal.add(java.util.Calendar.HOUR_OF_DAY, 1);
        // The hour is matched as text with no leading zero, e.g. "9:00" at 8:xx.
        int hourIdx = formattedHours.indexOf(nextHourCal.get(java.util.Calendar.HOUR_OF_DAY) + ":00");
        leftWheel.setItems(dates, dateIdx);
        rightWheel.setItems(formattedHours, hourIdx);

        TextView okButton = (TextView) timePickerLayout.findViewById(R.id.tv_ok);
        TextView cancelButton = (TextView) timePickerLayout.findViewById(R.id.tv_cancel);
        TextView noRemindBtn = (TextView) timePickerLayout.findViewById(R.id.tv_no_remind);
        if (pickerType == REMIND_PICKER) {
            noRemindBtn.setVisibility(View.VISIBLE);
        } else {
            noRemindBtn.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before validation, so a rejected end time closes the picker and the
                // user has to reopen it.
                dialog.dismiss();
                String selectedStr = leftWheel.getSelectedItem() + " " + rightWheel.getSelectedItem();
                if (pickerType == START_PICKER) {
                    startTimeText.setText(selectedStr);
                    // The today label stays in the visible text; only the parsed value gets the
                    // real date.
                    startAtValue = String.valueOf(WheelDateUtils.parseDateTime(handleSelectedDateStr(selectedStr)));
                } else if (pickerType == END_PICKER) {
                    long newEndData = WheelDateUtils.parseDateTime(handleSelectedDateStr(selectedStr));
                    // Relies on startAtValue being set, which onCreate or fillBackLogFields does.
                    // An end equal to or before the start shows a toast and keeps the old
                    // endAtValue and text.
                    if (newEndData <= Long.parseLong(startAtValue)) {
                        KitCommonUtils.showToast(BackLogActivity.this, getString(R.string.mx_new_backlog_endAt_before_startAt_tip), Toast.LENGTH_SHORT);
                        return;
                    }
                    endAtValue = String.valueOf(newEndData);
                    confirmTimeText.setText(selectedStr);
                } else if (pickerType == REMIND_PICKER) {
                    remindText.setText(selectedStr);
                    remindAtValue = String.valueOf(WheelDateUtils.parseDateTime(handleSelectedDateStr(selectedStr)));
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        noRemindBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (pickerType == REMIND_PICKER) {
                    remindText.setText(R.string.mx_new_backlog_no_remind);
                    remindAtValue = null;
                }
            }
        });
        if (dialog.isShowing()) {
            return;
        }
        dialog.setContentView(timePickerLayout);
        dialog.show();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateCountTips();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Delete runs only from the positive button of the confirmation; no negative handler is
     * passed.
     */
    void confirmDelete() {
        KitCommonUtils.showConfirmDialog(this, getString(R.string.mx_backlog_delete_warn_title), getString(R.string.mx_backlog_delete_warn_msg), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackLogActivity.this.deleteBackLog();
            }
        }, null, true);
    }

    /**
     * The chosen row is matched by its label text, so adding or reordering items needs no index
     * changes. Edit copies the displayed texts into the edit boxes before switching views, then
     * refreshes every mode-dependent view.
     */
    void showMoreMenu() {
        final MXDialog.Builder builder = new MXDialog.Builder(this);
        final List<String> items = new ArrayList<String>();
        items.add(getString(R.string.mx_backlog_edit));
        items.add(getString(R.string.mx_backlog_delete));
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.equals(items.get(which), getString(R.string.mx_backlog_edit))) {
                    mode = MODE_EDIT;
                    String currentTitle = titleText.getText().toString().trim();
                    String currentRemark = remarkText.getText().toString().trim();
                    titleEdit.setText(currentTitle);
                    remarkEdit.setText(currentRemark);
                    updateViewMode();
                    updateBottomButton();
                    updateMoreButton();
                    updateTitle();
                    updateCountTips();
                } else if (TextUtils.equals(items.get(which), getString(R.string.mx_backlog_delete))) {
                    confirmDelete();
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Changes only isPublic and its label; the value is sent later by createBackLog or saveEdit,
     * and only for a task for another person.
     */
    void showPublicChooser(){
        final MXDialog.Builder builder = new MXDialog.Builder(this);
        final List<String> items = new ArrayList<String>();
        items.add(getString(R.string.mx_backlog_is_public));
        items.add(getString(R.string.mx_backlog_is_not_public));
        builder.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.equals(items.get(which), getString(R.string.mx_backlog_is_public))) {
                    isPublic = true;
                    publicText.setText(R.string.mx_backlog_is_public);
                } else if (TextUtils.equals(items.get(which), getString(R.string.mx_backlog_is_not_public))) {
                    isPublic = false;
                    publicText.setText(R.string.mx_backlog_is_not_public);
                }
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onBackPressed(){
        exitOrBack();
    }

    @Override
    public void onClick(View v) {
        // Time rows and the public row do nothing in detail mode, so a task is read-only until
        // edit is chosen from the menu.
        int viewId = v.getId();
        if (viewId == R.id.trans_start_time_layout) {
            if (mode == MODE_DETAIL) return;
            showTimePicker(START_PICKER);
        } else if (viewId == R.id.trans_confirm_layout) {
            if (mode == MODE_DETAIL) return;
            showTimePicker(END_PICKER);
        } else if (viewId == R.id.trans_remind_layout) {
            if (mode == MODE_DETAIL) return;
            showTimePicker(REMIND_PICKER);
        } else if (viewId == R.id.mx_backlog_bottom_btn) {
            // The single bottom button means submit, save or toggle depending on mode.
            if (mode == MODE_CREATE) {
                createBackLog();
            } else if (mode == MODE_EDIT) {
                saveEdit();
            } else if (mode == MODE_DETAIL) {
                toggleComplete();
            }
        } else if (viewId == R.id.title_right_more) {
            showMoreMenu();
        } else if (viewId == R.id.title_left_button) {
            exitOrBack();
        } else if(viewId == R.id.chose_public_layout){
            if (mode == MODE_DETAIL) return;
            showPublicChooser();
        }
    }

    /**
     * Sends the opposite of the current completion state, captured before the call. On success it
     * flips the local flag and redraws the button without fetching the task again.
     */
    void toggleComplete() {
        if (backLogTask == null) return;
        final boolean wasComplete = backLogTask.isCompleted();
        BackLogApi api = new BackLogApi();
        api.completeBacklog(String.valueOf(backLogTask.getId()), !wasComplete, new ServiceCallback(this, true, this.getResources().getString(R.string.mx_warning_dialog_title), this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object task) {
                super.success(task);
                backLogTask.setCompleted(!wasComplete);
                updateBottomButton();
                BackLogApi.needRefresh = true;
            }
        });
    }

    /**
     * Sends the edit boxes' trimmed texts and the current time values with the task id. On success
     * it takes the returned object as the new backLogTask, writes the texts to the read-only
     * views, and goes back to detail mode.
     */
    void saveEdit() {
        if (backLogTask == null) return;
        // Final so the callback can write the values that were sent into the detail views.
        final String title = titleEdit.getText().toString().trim();
        final String remark = remarkEdit.getText().toString().trim();
        BackLogApi api = new BackLogApi();
        api.updateBacklog(String.valueOf(backLogTask.getId()), title, startAtValue, endAtValue, remindAtValue, remark, person == null?null:String.valueOf(person.getPersonID()),person == null?null: Boolean.valueOf(isPublic), new ServiceCallback(this, true, this.getResources().getString(R.string.mx_warning_dialog_title), this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object task) {
                super.success(task);
                mode = MODE_DETAIL;
                titleText.setText(title);
                remarkText.setText(remark);
                // The returned object replaces the local task, so later toggles and edits use the
                // server's copy.
                backLogTask = (BackLogTask) task;
                updateViewMode();
                updateBottomButton();
                updateMoreButton();
                updateCountTips();
                BackLogApi.needRefresh = true;
            }
        });
    }


}
