/*
 * Shows a circle message's task attachment: a title line with due-date status, a progress bar, the
 * open check items, and a collapsible list of completed ones, where the user can tick items off.
 * createView inflates the layout and caches its views and the Resources, and it must run before
 * bindMessage. bindMessage rebuilds every item row from the message on each call and wires the
 * checkbox and expand handlers. A checkbox change goes through updateCheckItem, which sends it
 * through VoteService, copies the returned completion time into the item, and asks the listener to
 * redraw the message.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.helper.HttpLogHelper;
import com.welbefen.kit.internal.circle.UpdateMessageTaskActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.MessageActionListener;

/**
 * 任务消息插件
 */
public class TaskPlugin extends MessagePlugin {
    private View taskView;
    private MessagePO message;
    private WBTaskAttachmentPO task;
    private RelativeLayout statusLayout;
    private TextView nameView;
    private ProgressBar progressBar;
    private TextView progressValueView;
    private LinearLayout uncompletedCells;
    private LinearLayout completedCells;
    private TextView expireDateView;
    private LinearLayout expireLayout;
    private TextView progressTextView;
    /**
     * Comes from the surrounding message row, not from this plugin's layout; each bind decides
     * whether it shows.
     */
    private TextView modifyButton;
    private Context context;
    private VoteService taskService;
    private MessageActionListener listener;
    /**
     * Rows for checked items, rebuilt on every bind; they are attached to completedCells only
     * while the completed section is expanded.
     */
    private ArrayList<View> completedViews;
    /**
     * Tracks whether the completed section shows its rows; each bind resets it to collapsed, and
     * the count header flips it.
     */
    private boolean completedExpanded;
    /**
     * Cached in createView and read by the completed-section code in bindMessage, so a bind before
     * createView would fail there.
     */
    private Resources resources;


    public TaskPlugin(Context context, boolean can_tag_fix, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
        // Each plugin gets its own VoteService, which updateCheckItem uses to send check-item
        // changes.
        this.taskService = new VoteService();
    }

    @Override
    public void bindMessage(final MessagePO message, boolean rebinded) {
        long currentTime = System.currentTimeMillis();

        // The message is kept in a field, so the click handlers and the update callback act on
        // whichever message this plugin holds when they fire, not only on the one bound here.
        this.message = message;
        completedExpanded = false;
        WBTaskAttachmentPO task = message.getMessageItemPO().getTaskVO();
        this.task = task;
        // With no task, or with no item list, the method returns before touching any view, so the
        // views keep the previous bind's content.
        if (task == null) {
            return;
        }
        ArrayList<WBTaskItemPO> taskItems = task
                .getCheck_items();
        if (taskItems == null) {
            return;
        }
        String expire_time = task.getDue_date();

        // Hidden at the start of each bind; it shows only when the task can be modified and its
        // group is found in the cached group map keyed by the group id as a string.
        modifyButton.setVisibility(View.GONE);
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateMessageTaskActivity.class);
                // The whole message is passed to the edit screen, which is started for a result
                // with request code 1; the context must be an Activity for this cast to succeed.
                intent.putExtra("message_key", message);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });

        if (task.isCan_modify() && message.getGroupPO() != null) {

            GroupPO groupPO = CacheManager.getInstance().getGroupMap().get(String
                    .valueOf(message.getGroupPO().getId()));
            if (groupPO != null) {
                // In a group that limits posting, the button shows only if the current identity's
                // id, as a string, is in the group's allowed list; other users get INVISIBLE,
                // which keeps its space in the row, unlike GONE.
                if (groupPO.isLimit_post_reply()) {
                    String loginUserId = Integer.toString(CacheManager.getInstance().getCurrentUser()
                            .getCurrentIdentity().getId());
                    if (groupPO.getCan_post_user_ids().contains(loginUserId)) {
                        modifyButton.setVisibility(View.VISIBLE);
                    } else {
                        modifyButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    modifyButton.setVisibility(View.VISIBLE);
                }
            }
        }

        ScheduleStatus status = null;
        // A finished task counts as completed whatever status string the server sent; otherwise
        // the status string is parsed.
        if (task.isFinished()) {
            // 已完成
            status = ScheduleStatus.COMPLETED;
        } else {
            status = KitCommonUtils.parseScheduleStatus(task.getStatus());
        }

        SpannableStringBuilder statusBuilder = new SpannableStringBuilder();
        // A non-empty title is wrapped in # marks, so Report becomes #Report#; an empty title adds
        // nothing.
        String title = TextUtils.isEmpty(task.getTitle()) ? "" : "#" + task.getTitle() + "#";
        // With no due date, the expiry row is hidden and the name line holds only the title, with
        // no status prefix.
        if (expire_time == null || "".equals(expire_time)) {
            expireLayout.setVisibility(View.GONE);
            statusBuilder.append(title);
        } else {
            expireLayout.setVisibility(View.VISIBLE);
            String status_str = "";
            if (status != null && (status == ScheduleStatus.OVERDUE)) {
                status_str = this.context.getResources().getString(
                        R.string.mx_work_circle_task_status_expired);
                statusBuilder.append(status_str + " ");
                statusBuilder.append(title);
                // The colour span runs from 0 to status_str.length(), so only the status word is
                // tinted; the space and the title after it keep the default colour.
                statusBuilder
                        .setSpan(
                                new ForegroundColorSpan(
                                        ContextCompat.getColor(this.context,R.color.mx_task_state_expired_color)),
                                0, status_str.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else if (status != null && (status == ScheduleStatus.ENDING)) {
                status_str = this.context.getResources().getString(
                        R.string.mx_work_circle_task_status_will_expire);
                statusBuilder.append(status_str + " ");
                statusBuilder.append(title);
                // This uses the same span layout as the overdue case, with the imminent-expiry
                // colour.
                statusBuilder
                        .setSpan(
                                new ForegroundColorSpan(
                                        ContextCompat.getColor(this.context,R.color.mx_task_state_imminent_expiry_color)),
                                0, status_str.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                statusBuilder.append(title);
            }
            // The due date is reformatted with the month-day pattern from resources and appended
            // to the expire label.
            String expire_date_str = DateUtils.formatDateString(expire_time,
                    this.context.getString(R.string.mx_date_format_m_d));// mx_date_format_m_d
            expireDateView.setText(this.context.getResources().getString(
                    R.string.mx_work_circle_task_expire_time)
                    + expire_date_str);
        }
        nameView.setText(statusBuilder);

        int completedCount = task.getCompletedCount();

        int total = task.getCheck_items() == null ? 0 : task
                .getCheck_items().size();
        if (total > 0) {
            // Rounds the percentage to one decimal. For 1 of 3 done: 1*100.0/3 = 33.33, times 10 =
            // 333.3, rounded to 333, divided by 10 = 33.3. The bar then gets 33 and the label
            // reads 33.3%.
            double dVal = Math.round(completedCount * 100.0 / total * 10.0) / 10.0;
            // The completed and total counts are shown as a fraction, for example 1/3, after the
            // progress label.
            String progressValue = completedCount + "/" + total;
            int nProgress = (int) dVal;
            if (nProgress > 0)
                progressBar.setProgress(nProgress);
            else
                progressBar.setProgress(0);
            progressValueView.setText(dVal + "%");
            progressTextView.setText(this.context.getResources().getString(
                    R.string.mx_work_circle_task_progress)
                    + progressValue);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            // With no items, the bar and labels are still reset to zero so no numbers carry over
            // from an earlier bind, and the whole progress block is hidden.
            progressBar.setProgress(0);
            progressValueView.setText("0.0%");
            progressTextView.setText(this.context.getResources().getString(
                    R.string.mx_work_circle_task_progress)
                    + "0/0");
            statusLayout.setVisibility(View.GONE);
        }

        // The open-item section is cleared and hidden first; it becomes visible again only when an
        // unchecked item is added to it below.
        uncompletedCells.removeAllViews();
        uncompletedCells.setVisibility(View.GONE);
        completedViews = new ArrayList<View>();

        for (int i = 0; i < taskItems.size(); i++) {
            final WBTaskItemPO po = taskItems.get(i);
            View view;
            // Checked and unchecked items use different cell layouts; the rest of the loop finds
            // the same view ids in both.
            if (po.isChecked()) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.mx_message_type_task_cell_complete, null);
            } else {
                view = LayoutInflater.from(context).inflate(
                        R.layout.mx_message_type_task_cell, null);
            }
            TextView orderNameView = (TextView) view
                    .findViewById(R.id.cell_order);
            TextView cellTitleView = (TextView) view
                    .findViewById(R.id.cell_title);
            TextView main_principalView = (TextView) view
                    .findViewById(R.id.cell_director);
            TextView cellDateView = (TextView) view
                    .findViewById(R.id.cell_date);
            final CheckBox checkbox = (CheckBox) view
                    .findViewById(R.id.cell_check);

            if (po.isChecked()) {
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.mx_task_status_checkbox_bg_complete);
                // The completed checkbox image is tinted with the current theme colour; SRC_IN
                // keeps the drawable's shape and replaces its colour.
                drawable.setColorFilter(ThemeUtils.currentColor(context), PorterDuff.Mode.SRC_IN);
                checkbox.setButtonDrawable(drawable);
            } else {
                checkbox.setButtonDrawable(R.drawable.mx_task_status_checkbox_bg);
            }

            orderNameView.setText("#" + po.getNumber());
            cellTitleView.setText(po.getContent());
            // The assignee is looked up in the person cache by assignee id; with no cached person,
            // the director text stays blank.
            CachePerson userInfo = PersonCacheManager.getInstance().getPerson(context, po.getAssignee_id());

            main_principalView.setText("");
            if (userInfo != null) {
                main_principalView.setText(userInfo.getName() + "    ");
            }
            cellDateView.setText(DateUtils.formatDateString(po
                            .getDue_date(),
                    this.context.getString(R.string.mx_date_format_m_d)));
            if (userInfo == null) {
                if ("".equals(cellDateView.getText().toString()))
                    main_principalView.setText("");
            }

            Drawable circleDrawable = null;
            int colorId = R.color.mx_text_circle_name_color;
            ScheduleStatus _status = KitCommonUtils.parseScheduleStatus(po
                    .getStatus());

            // The item's own status chooses its number badge and text colour; any status other
            // than ONGOING, ENDING or OVERDUE takes the default blue style.
            switch (_status) {
                case ONGOING:
                    colorId = R.color.mx_text_circle_name_color;
                    circleDrawable = this.context.getResources().getDrawable(
                            R.drawable.mx_btn_circle_blue_frame_normal);
                    break;

                case ENDING:
                    colorId = R.color.mx_task_state_imminent_expiry_color;
                    circleDrawable = this.context.getResources().getDrawable(
                            R.drawable.mx_btn_circle_immediately_expire_frame_normal);

                    break;

                case OVERDUE:
                    colorId = R.color.mx_task_state_expired_color;
                    circleDrawable = this.context.getResources().getDrawable(
                            R.drawable.mx_btn_circle_expired_frame_normal);
                    break;

                default:
                    colorId = R.color.mx_text_circle_name_color;
                    circleDrawable = this.context.getResources().getDrawable(
                            R.drawable.mx_btn_circle_blue_frame_normal);
                    break;
            }
            orderNameView.setBackground(circleDrawable);
            orderNameView.setTextColor(this.context.getResources().getColor(colorId));

            checkbox.setChecked(po.isChecked());
            if (po.isChecked()) {
                // The item is stored as the row's tag so the expand handler can read its completer
                // and completion date later.
                view.setTag(po);
                int textColorId;
                Drawable completedCircleDrawable;
                // Both timestamps stay 0 when their date string is empty.
                long finishTime = 0;
                long expire_timestamp = 0;
                if (!TextUtils.isEmpty(po.getCompleted_at())) {

                    finishTime = DateUtils.parseLocalizedDateTime(this.context, po
                            .getCompleted_at());
                }

                if (!TextUtils.isEmpty(po.getDue_date())) {
                    expire_timestamp = DateUtils.parseLocalizedDateTime(
                            this.context, po.getDue_date());
                }

                // Finishing after the due date counts as late only when a due date exists. With no
                // due date, expire_timestamp is 0, so any finish time is larger, but the inner
                // check still routes the item to the on-time colours.
                if (finishTime > expire_timestamp) {// 逾期完成
                    if (expire_timestamp != 0L) {
                        textColorId = R.color.mx_task_state_expired_color;
                        completedCircleDrawable = this.context.getResources()
                                .getDrawable(
                                        R.drawable.mx_btn_circle_expired_frame_normal);
                    } else {// 按时完成
                        textColorId = R.color.mx_text_circle_name_color;
                        completedCircleDrawable = this.context.getResources()
                                .getDrawable(
                                        R.drawable.mx_btn_circle_blue_frame_normal);
                    }
                } else {// 按时完成
                    textColorId = R.color.mx_text_circle_name_color;
                    completedCircleDrawable = this.context.getResources().getDrawable(
                            R.drawable.mx_btn_circle_blue_frame_normal);
                }
                // For completed rows, these colours replace the status-based badge set above.
                orderNameView.setBackground(completedCircleDrawable);
                orderNameView.setTextColor(this.context.getResources()
                        .getColor(textColorId));
                completedViews.add(view);
            } else {
                // Unchecked rows are attached right away, and the open section is shown once it
                // has at least one.
                uncompletedCells.addView(view);
                uncompletedCells.setVisibility(View.VISIBLE);
            }
            checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unticking sends the change at once, and the box is shown unchecked before
                    // the request goes out. The API URL is read from the message this plugin holds
                    // at click time.
                    if (po.isChecked()) {
                        checkbox.setChecked(false);
                        updateCheckItem(TaskPlugin.this.message.getMessageItemPO()
                                .getTaskVO().getApi_url(), po, false);
                    } else {
                        // Ticking needs confirmation. The box is reset to unchecked until the user
                        // presses OK, which checks it and sends the update. Cancel, or back since
                        // the dialog is cancelable, leaves it unchecked with no request sent.
                        checkbox.setChecked(false);
                        MXDialog.Builder smartBuilder = new MXDialog.Builder(
                                context);
                        smartBuilder.setTitle(context.getResources().getString(
                                R.string.mx_warning_dialog_title));
                        smartBuilder
                                .setMessage(R.string.mx_work_circle_task_complete_alert);
                        smartBuilder.setPositiveButton(R.string.mx_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        checkbox.setChecked(true);
                                        updateCheckItem(TaskPlugin.this.message
                                                .getMessageItemPO()
                                                .getTaskVO().getApi_url(),
                                                po, true);
                                        dialog.dismiss();
                                    }
                                });

                        smartBuilder.setNegativeButton(R.string.mx_cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        Dialog dialog = smartBuilder.create();
                        dialog.setCancelable(true);
                        dialog.show();
                    }

                }
            });
        }
        // With no completed rows the section is hidden; otherwise it is rebuilt collapsed, holding
        // only the count header.
        if (completedViews.size() == 0) {
            completedCells.setVisibility(View.GONE);
            completedCells.removeAllViews();
        } else {
            completedCells.setVisibility(View.VISIBLE);
            completedCells.removeAllViews();
            final LinearLayout countLayout = (LinearLayout) LayoutInflater
                    .from(context).inflate(
                            R.layout.mx_work_circle_task_complete_count, null);
            TextView countText = (TextView) countLayout
                    .findViewById(R.id.completed_count);
            countText
                    .setTextColor(resources.getColor(R.color.mx_circle_item_task_complete_label));
            // The header number comes from task.getCompletedCount(), not from the size of
            // completedViews.
            countText
                    .setText(String
                            .format(resources
                                            .getString(R.string.mx_task_completed_count_str),
                                    String.valueOf(completedCount)));
            completedCells.addView(countLayout);

            countLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Expanding re-adds the header and then every completed row, and rewrites each
                    // row's director and date text to show who completed it and when. Collapsing
                    // leaves only the header.
                    if (!completedExpanded) {
                        completedCells.removeAllViews();
                        completedCells.addView(countLayout);
                        for (View item : completedViews) {
                            completedCells.addView(item);
                            TextView cellDateView = (TextView) item
                                    .findViewById(R.id.cell_date);
                            TextView main_principalView = (TextView) item
                                    .findViewById(R.id.cell_director);
                            // The tag set during bind gives back this row's item.
                            WBTaskItemPO po = (WBTaskItemPO) item.getTag();
                            String completedDate = DateUtils.formatDateString(
                                    po.getCompleted_at(),
                                    resources
                                            .getString(R.string.mx_date_format_m_d));

                            CachePerson userInfo = null;
                            userInfo = PersonCacheManager.getInstance().getPerson(context, po.getCompleter_id());
                            // The completer line is rewritten only when the cached person has a
                            // name; otherwise the row keeps the assignee text set during bind.
                            if (userInfo != null && userInfo.getName() != null) {
                                main_principalView
                                        .setText(resources
                                                .getString(
                                                        R.string.mx_work_circle_task_complete_time_at,
                                                        userInfo.getName()));
                            }
                            cellDateView
                                    .setText(resources
                                            .getString(
                                                    R.string.mx_work_circle_task_complete_time_complete,
                                                    completedDate));
                        }
                    } else {
                        completedCells.removeAllViews();
                        completedCells.addView(countLayout);
                    }
                    completedExpanded = !completedExpanded;
                }
            });
        }
        // Logs how long this bind took, in milliseconds from the start of the method.
        String msg = "circle -> " + (System.currentTimeMillis() - currentTime) + "ms";
        HttpLogHelper.logDebug("initTaskPlugin", msg);
    }

    @Override
    public void createView(View parentView,RelativeLayout container) {
        // The task layout is inflated with no parent and added to the container below.
        taskView = LayoutInflater.from(context).inflate(
                R.layout.mx_message_type_task_item, null);
        statusLayout = (RelativeLayout) taskView
                .findViewById(R.id.task_status_director_progress);
        nameView = (TextView) taskView.findViewById(R.id.task_name);
        progressBar = (ProgressBar) taskView.findViewById(R.id.task_progress_bar);
        progressValueView = (TextView) taskView
                .findViewById(R.id.task_progress_value1);
        uncompletedCells = (LinearLayout) taskView
                .findViewById(R.id.uncompleted_cells);
        completedCells = (LinearLayout) taskView
                .findViewById(R.id.completed_cells);
        expireDateView = (TextView) taskView
                .findViewById(R.id.task_expiration_date);
        expireLayout = (LinearLayout) taskView.findViewById(R.id.task_status);
        progressTextView = (TextView) taskView.findViewById(R.id.task_progress);
        // Found through parentView because the modify button belongs to the surrounding message
        // row.
        modifyButton = (TextView) parentView.findViewById(R.id.circle_btn_modify);
        resources = context.getResources();

        container.addView(taskView);
    }

    /**
     * Sends one check item's new state to task_url, then mirrors the server's answer into the
     * local item and tells the listener the message changed.
     */
    public void updateCheckItem(String task_url, final WBTaskItemPO item,
                                final boolean isChecked) {
        taskService.updateTaskItem(task_url, item.getId(),
                isChecked, new ServiceCallback(context, true, context.getResources()
                .getString(R.string.mx_warning_dialog_title), this.context
                .getResources().getString(R.string.mx_warning_dialog_in_progress)) {

            @Override
            public void success(Object response) {
                super.success(response);
                if (response != null) {
                    try {
                        // Walks response items, then each item's check_items, for the entry whose
                        // id matches, and copies its completed_at. The break leaves only the inner
                        // loop, so later items are still scanned.
                        JSONArray networks = ((JSONObject) response).getJSONArray("items");
                        for (int i = 0; i < networks.size(); i++) {
                            JSONArray network = ((JSONObject) networks.get(i)).getJSONArray("check_items");
                            for (int j = 0; j < network.size(); j++) {
                                if (item.getId() == ((JSONObject) network.get(j)).getIntValue("id")) {
                                    item.setCompleted_at(((JSONObject) network.get(j)).getString("completed_at"));
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // A response of another shape is printed and skipped; the local item is
                        // still updated below.
                        e.printStackTrace();
                    }
                }
                // The checked flag, and the current identity as completer, are set whatever the
                // response held, also when unchecking.
                item.setChecked(isChecked);
                Integer identity = new Integer(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
                item.setCompleter_id(identity.toString());
                // The listener gets the whole message so the host can redraw it with the new item
                // state.
                listener.messageDataChange(message);
            }

            @Override
            public void failure(MXError error) {
                // Failures are left to the base callback; the item and the checkbox are not
                // changed here.
                super.failure(error);
            }
        });
    }
}
