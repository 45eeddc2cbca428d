/*
 * Renders an activity card inside a message row and lets the current user open a dialog to answer
 * it. createView inflates the card into the row container and keeps references to its views.
 * bindMessage then fills those views from the message's activity data, so createView has to run
 * first on the same instance. The answer button's label and style come from the user's recorded
 * response, the confirmation end time and the schedule status of the end time. Clicking the button
 * opens an ActionDialog with the listener and the message.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.ActionDialog;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;

import unnamed.CacheManager;
import unnamed.MessageActionListener;

/**
 * One instance holds the views of a single card, and its view fields stay null until createView
 * assigns them.
 */
public class ActionPlugin extends MessagePlugin {
    private Context context;
    private LinearLayout contentLayout;
    private SpannableTextView descriptionView;
    private TextView timeText = null;
    private TextView locationText = null;
    private TextView confirmText = null;
    private TextView responseText = null;
    private Button answerButton = null;
    private TextView titleText;
    /**
     * Handed to the dialog opened by the answer button; nothing else in this class calls it.
     */
    private MessageActionListener listener;

    public ActionPlugin(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public void bindMessage(final MessagePO message, boolean isInvite) {
        // Returns early, with every view left unchanged, when the message carries no activity.
        ActivityAttachmentPO data = message.getMessageItemPO().getActivityVO();
        if (data == null) {
            return;
        }
        String title = data.getTitle();
        String start = data.getStart(context);
        String end = data.getEnd(context);
        String confirmEndTime = data.getConfirm_end_time(context);
        String location = data.getLocation(context);
        String description = data.getDescription(context);

        // The three displayed times share the month-day-hour-minute format from resources, while
        // the status below is computed from the end time in a full year-to-seconds pattern.
        String startText = DateUtils.formatDateString(start, context.getString(R.string.mx_date_format_m_d_h_m));
        String endText = DateUtils.formatDateString(end, context.getString(R.string.mx_date_format_m_d_h_m));
        String confirmEndText = DateUtils.formatDateString(confirmEndTime, context.getString(R.string.mx_date_format_m_d_h_m));
        ScheduleStatus status = ScheduleStatus.getActionStatus(context, DateUtils.formatDateString(end, context.getString(R.string.mx_date_format_y_m_d_h_m_s)));

        // The title is shown wrapped in hashes, so Lunch becomes #Lunch#, and a null or empty
        // title leaves the previous text in place.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText("#".concat(title).concat("#"));
        }

        // Start and end are joined as start~end.
        timeText.setText(startText.concat("~").concat(endText));
        locationText.setText(location);

        // Hides the description block for a null or whitespace-only description such as two
        // spaces, although the text is still set below.
        if (description == null || "".equals(description.trim())) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

        descriptionView.setText(description);
        confirmText.setText(confirmEndText);

        ActivityResponsePO responses = message.getMessageItemPO()
                .getActivityVO().getResponses();

        // With no responses, or with all three lists null, the method stops here and leaves the
        // button label, style, click handler and response counts as they were.
        if (responses == null) {
            return;
        }
        MessageAttributePO yes = responses.getYes();
        MessageAttributePO no = responses.getNo();
        MessageAttributePO maybe = responses.getMaybe();

        if (yes == null && no == null && maybe == null) {
            return;
        }

        // Falls back to 0 when no user or identity is cached. The ids lists hold strings, so the
        // id is compared as text: 42 matches "42".
        int userId = 0;
        if (CacheManager.getInstance().getCurrentUser() != null && CacheManager.getInstance().getCurrentUser().getCurrentIdentity() != null) {
            userId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
        }

        // Any recorded answer, whether yes, no or maybe, gives the same modify label, and only a
        // user absent from all three lists gets the confirm-now label.
        if (yes != null && yes.getIds().contains(String.valueOf(userId))) {
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));

        } else if (no != null && no.getIds().contains(String.valueOf(userId))) {
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));

        } else if (maybe != null && maybe.getIds().contains(String.valueOf(userId))) {
            answerButton.setText(context.getResources().getString(R.string.mx_modify_selected));

        } else {

            answerButton.setText(context.getResources().getString(R.string.mx_confirm_now));

        }

        // Labels are applied in order and later ones override earlier ones. Past the confirmation
        // end time, the result label replaces the answer label, and an overdue status then
        // replaces that with the out-of-date label.
        long deadline = System.currentTimeMillis();
        long confirmTime = DateUtils.parseSimpleDateTime(DateUtils.formatDateString(confirmEndTime, "yyyy-M-d HH:mm:ss"));

        if (deadline > confirmTime) {
            answerButton.setText(context.getResources().getString(R.string.mx_work_circle_action_status_result));

        }

        // Only ACTION_OVERDUE switches to the expired frame and color; every other status gets the
        // blue frame.
        if (status == ScheduleStatus.ACTION_OVERDUE) {
            int green = R.color.mx_task_state_expired_color;
            answerButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_expired_frame_normal));
            answerButton.setText(context.getResources().getString(R.string.mx_out_of_date));
            answerButton.setTextColor(ContextCompat.getColor(context, green));

        } else {
            int green = R.color.mx_text_circle_name_color;
            answerButton.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal));
            answerButton.setTextColor(ContextCompat.getColor(context, green));
        }
        answerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new ActionDialog(context, listener, message, R.style.mx_common_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // Counts are passed to the response format string in yes, maybe, no order, with a null
        // list counting as 0. For example, 3 yes, no maybe list and 1 no gives 3, 0, 1.
        responseText.setText(String.format(context.getString(R.string.mx_work_circle_action_response),
                yes == null ? 0 : yes.getIds().size(), maybe == null ? 0 : maybe.getIds().size(),
                no == null ? 0 : no.getIds().size()));
    }

    @SuppressLint("NewApi")
    @Override
    public void createView(View container, RelativeLayout convertView) {
        // Inflated with no parent and then added to convertView, and this must happen before
        // bindMessage can fill these views.
        View item = LayoutInflater.from(context).inflate(R.layout.mx_message_type_action_item, null);
        contentLayout = (LinearLayout) item.findViewById(R.id.schedual_content_layout);
        descriptionView = (SpannableTextView) item.findViewById(R.id.desc);
        timeText = (TextView) item.findViewById(R.id.schedual_time);
        locationText = (TextView) item.findViewById(R.id.schedual_location);
        confirmText = (TextView) item.findViewById(R.id.schedual_confirm);
        titleText = (TextView) item.findViewById(R.id.schedual_title);
        responseText = (TextView) item.findViewById(R.id.action_response);
        answerButton = (Button) item.findViewById(R.id.answer_button);

        convertView.addView(item);

    }

}
