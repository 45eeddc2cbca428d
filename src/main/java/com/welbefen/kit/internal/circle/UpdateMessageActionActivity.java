/*
 * Edits an existing activity record attached to a message. onCreate fills the inherited title,
 * time, location and description fields from the message passed as the "message" extra, hides the
 * bottom bar and routes the modify button to checkAndSubmit. When uploads report their ids,
 * appendUploadedIds sends the edited fields to the record's own api url through
 * circleService.updateActivity. On success the returned record replaces the one in the message,
 * which is sent back with RESULT_OK before the activity finishes.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ViewCallBack;

import java.util.ArrayList;

public class UpdateMessageActionActivity extends NewMessageActionActivity {

    /**
     * Message under edit, read from the intent; activityVo is taken from it only when the extra is
     * present.
     */
    MessagePO message;
    ActivityAttachmentPO activityVo;

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        // The parent's finishWithResult runs first, and the update request below is still sent
        // afterwards with the current input values.
        super.finishWithResult(uploadedIds);
        String apiUrl = activityVo.getApi_url();
        String summary = descriptionInput.getText().toString();
        String title = titleInput.getText().toString();
        String location = locationInput.getText().toString();
        // Times come from the inherited startTime, endTime and confirmEndTime fields, which
        // onCreate seeds from the stored record.
        circleService.updateActivity(apiUrl, title,
                location, summary,
                startTime, endTime, confirmEndTime, new ViewCallBack(this, true,
                        getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void success(Object result) {
                        KitCommonUtils.showToast(UpdateMessageActionActivity.this,
                                UpdateMessageActionActivity.this.getResources().getString(R.string.mx_toast_change_success),
                                Toast.LENGTH_SHORT);

                        // The server's result replaces the activity record inside the message, so
                        // the caller receives the edited version.
                        message.getMessageItemPO().setActivityVO((ActivityAttachmentPO) result);
                        Intent resIntent = new Intent();
                        resIntent.putExtra("message", message);
                        UpdateMessageActionActivity.this.setResult(Activity.RESULT_OK, resIntent);
                        UpdateMessageActionActivity.this.refreshAttachments();
                        UpdateMessageActionActivity.this.finish();
                    }

                    @Override
                    public void failure(MXError error) {
                        // On failure the activity only shows the error and stays open.
                        super.failure(error);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        message = (MessagePO) it.getSerializableExtra("message");
        // Without the extra, the inputs keep their defaults and activityVo stays null.
        if (message != null) {
            activityVo = message.getMessageItemPO().getActivityVO();

            rightTitleButton.setText(R.string.mx_modify);
            // The raw times feed the update request; the formatted texts only feed the labels
            // below.
            startTime = activityVo.getStart(UpdateMessageActionActivity.this);
            endTime = activityVo.getEnd(UpdateMessageActionActivity.this);
            confirmEndTime = activityVo.getConfirm_end_time(UpdateMessageActionActivity.this);
            startTimeText = DateUtils.formatDateString(activityVo.getStart(UpdateMessageActionActivity.this),
                    getString(R.string.mx_date_format_y_m_d_h_m));
            endTimeText = DateUtils.formatDateString(activityVo.getEnd(UpdateMessageActionActivity.this),
                    getString(R.string.mx_date_format_y_m_d_h_m));
            confirmEndTimeText = DateUtils.formatDateString(activityVo.getConfirm_end_time(UpdateMessageActionActivity.this),
                    getString(R.string.mx_date_format_y_m_d_h_m));
            titleInput.setText(activityVo.getTitle());
            // Drops the year, the first 5 characters of the formatted date, and keeps the rest, so
            // each formatted text must be at least 5 characters long.
            startTimeView.setText(startTimeText.substring(5));
            endTimeView.setText(endTimeText.substring(5));
            confirmEndTimeView.setText(confirmEndTimeText.substring(5));
            locationInput.setText(activityVo.getLocation(UpdateMessageActionActivity.this));
            descriptionInput.setText(activityVo.getDescription(UpdateMessageActionActivity.this));
        }
        // Hidden whether or not a message was passed.
        newMessageBottomBar.setVisibility(View.GONE);
        rightTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modify button uses the parent's checkAndSubmit rather than a request of its
                // own; the update request is sent from appendUploadedIds.
                checkAndSubmit();
            }
        });

    }
}
