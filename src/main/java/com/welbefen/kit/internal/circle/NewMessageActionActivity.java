/*
 * Extends the general post composer with an event form. onCreate adds title, place and description
 * inputs and three time rows to the plugin area; each row opens pickTime, and setTime stores both
 * the ISO value and a display text. Sending runs doSend, then checkAndSubmit, then the inherited
 * checkNetworkAndUpload. appendUploadedIds, given the uploaded attachment ids, first runs the
 * superclass's own handling and then posts the event through VoteService. On success the new post
 * goes back to the caller as the messagePO extra and the screen closes.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Composes an event (activity) post: its title, place, description, start and end, and the time
 * until which people may answer (the end when none is picked). Times are kept as ISO date-times, as the server sends them.
 */
public class NewMessageActionActivity extends NewMessageActivity {

    protected VoteService circleService;
    protected EditText titleInput;
    protected EditText locationInput;
    protected EditText descriptionInput;
    protected TextView startTimeView;
    protected TextView endTimeView;
    protected TextView confirmEndTimeView;
    protected String startTime;
    protected String endTime;
    protected String confirmEndTime;
    protected String startTimeText;
    protected String endTimeText;
    protected String confirmEndTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleService = new VoteService();
        // The title bar buttons are inherited; here the right one is relabelled Send.
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_send);
        RelativeLayout pluginLayout = (RelativeLayout) rootView.findViewById(R.id.plugin);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        titleInput = input(form, R.string.mx_circle_event_title_hint);
        locationInput = input(form, R.string.mx_circle_event_location_hint);
        descriptionInput = input(form, R.string.mx_circle_event_description_hint);
        // Each row's click listener captures its index and passes it unchanged through pickTime to
        // setTime.
        startTimeView = timeRow(form, R.string.mx_circle_event_start, 0);
        endTimeView = timeRow(form, R.string.mx_circle_event_end, 1);
        confirmEndTimeView = timeRow(form, R.string.mx_circle_event_confirm_end, 2);
        pluginLayout.addView(form);
        hideAtPersonBar();
    }

    private EditText input(LinearLayout form, int hint) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        form.addView(editText);
        return editText;
    }

    private TextView timeRow(LinearLayout form, int label, final int which) {
        TextView view = new TextView(this);
        // The label is a hint, so it shows until setTime puts text in the row.
        view.setHint(label);
        view.setPadding(0, 24, 0, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(which);
            }
        });
        form.addView(view);
        return view;
    }

    /** Asks for a date, then a time, for the start (0), the end (1) or the answer deadline (2). */
    private void pickTime(final int which) {
        // The pickers open at the current date and time, and the same calendar carries the chosen
        // date into the time step.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are 0-based like Calendar's, so month passes through with no
                // adjustment.
                calendar.set(year, month, day);
                new TimePickerDialog(NewMessageActionActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed; milliseconds are left as they are, but the pattern
                        // drops them. Locale.US keeps the digits ASCII, and the time is local with
                        // no zone offset, so 14:30 becomes ...T14:30:00.
                        calendar.set(Calendar.SECOND, 0);
                        setTime(which, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    protected void setTime(int which, String time) {
        String text = DateUtils.formatDateString(time, getString(R.string.mx_date_format_y_m_d_h_m));
        // Any index other than 0 or 1 falls to the deadline branch.
        if (which == 0) {
            startTime = time;
            startTimeText = text;
            startTimeView.setText(text);
        } else if (which == 1) {
            endTime = time;
            endTimeText = text;
            endTimeView.setText(text);
        } else {
            confirmEndTime = time;
            confirmEndTimeText = text;
            confirmEndTimeView.setText(text);
        }
    }

    @Override
    public void doSend() {
        checkAndSubmit();
    }

    /** Needs a title and both start and end; then uploads the attachments and posts. */
    protected void checkAndSubmit() {
        // Trimming rejects a title made only of spaces.
        if (titleInput.getText().toString().trim().length() == 0) {
            KitCommonUtils.showToastResId(this, R.string.mx_circle_event_need_title, Toast.LENGTH_SHORT);
            return;
        }
        // The deadline is optional here, because the send falls back to the end time.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            KitCommonUtils.showToastResId(this, R.string.mx_circle_event_need_time, Toast.LENGTH_SHORT);
            return;
        }
        checkNetworkAndUpload(false);
    }

    /** Adds the ids of the files uploaded before, as every composer does. */
    protected void finishWithResult(ArrayList<String> uploadedIds) {
        // Calls the superclass directly: calling appendUploadedIds here would land back in the
        // override below and recurse without end.
        super.appendUploadedIds(uploadedIds);
    }

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        finishWithResult(uploadedIds);
        // With needSendContact set and a group chosen, that group's id is used; otherwise
        // selectedGroupId is used.
        int groupId = needSendContact && selectedGroup != null ? selectedGroup.getId() : selectedGroupId;
        // When confirmEndTime is empty, endTime fills the deadline argument, so an event ending at
        // 18:00 with no deadline closes answers at 18:00.
        circleService.sendActivity(groupId, titleInput.getText().toString(), locationInput.getText().toString(),
                descriptionInput.getText().toString(), startTime, endTime, TextUtils.isEmpty(confirmEndTime) ? endTime : confirmEndTime, uploadedIds, selectedTopics, true,
                new ServiceCallback(this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        saveSelectedGroup();
                        Intent intent = new Intent();
                        // The result is taken as a list whose first element is the created post;
                        // it must be Serializable to go in the intent.
                        intent.putExtra("messagePO", (Serializable) ((ArrayList<?>) result).get(0));
                        setResult(Activity.RESULT_OK, intent);
                        // The group is saved and the attachments refreshed before finish, so both
                        // happen only after a successful post.
                        refreshAttachments();
                        finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        // Failure is left to ServiceCallback's own handling, and since finish is
                        // not called, the screen stays open.
                        super.failure(error);
                    }
                });
    }
}
