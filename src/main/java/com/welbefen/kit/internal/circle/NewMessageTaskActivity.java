/*
 * Composes a task message: a required subject plus an ordered list of task items, each with
 * content, an optional completion date and an optional person. Items are added and edited in
 * NewMessageTaskItemActivity through startActivityForResult, and the results are merged into
 * taskItems, which refreshTaskItems redraws as numbered rows. doSend requires at least one item
 * and starts the network check and upload. appendUploadedIds then runs the superclass's handling
 * of the uploaded ids and sends the task with its group, topics and share flag, reporting the send
 * duration on success.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMessageTaskActivity extends NewMessageActivity {

    /**
     * Request codes that tell the add and edit launches of the item editor apart in
     * onActivityResult.
     */
    private static final int ADD_TASK_ITEM_REQUEST = 20001;
    private static final int EDIT_TASK_ITEM_REQUEST = 20002;
    EditText taskThemeInput;
    /**
     * Shared with the row listeners: deleting, adding and editing all change this same list and
     * then rebuild the views from it.
     */
    ArrayList<WBNewTaskItemPO> taskItems = new ArrayList<WBNewTaskItemPO>();
    LinearLayout optionsLayout;
    RelativeLayout clickAddView;
    /**
     * Whether others may share the task; starts true and follows the switch set up in onCreate.
     */
    private boolean allowShare = true;

    @Override
    public void appendUploadedIds(ArrayList<String> attachments) {

        // Taken before the request is sent, so the success callback can report the elapsed time,
        // as computed by DateUtils.ceilDifference, as the mx_circles_task_send event.
        final long startTime = System.currentTimeMillis();

        submitBase(attachments);
        String subject = taskThemeInput.getText().toString();
        int groupID = -1;
        if (needSendContact && this.selectedGroup != null)
            groupID = this.selectedGroup.getId();
        else
            groupID = this.selectedGroupId;

        ServiceCallback serviceCallback = new ServiceCallback(
                NewMessageTaskActivity.this,
                true,
                getResources().getString(
                        R.string.mx_warning_dialog_title),
                getResources().getString(
                        R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object messagePOs) {
                final long endTime = System.currentTimeMillis();

                HashMap<String,String> map = new HashMap<String,String>();
                MXKit.getInstance().callBackCountDurationEvent(context, "mx_circles_task_send",map, DateUtils.ceilDifference(endTime,startTime));
                KitCommonUtils.showToastResId(NewMessageTaskActivity.this, R.string.mx_message_create_complete_toast_task, Toast.LENGTH_SHORT);
                saveSelectedGroup();
                Intent intent = new Intent();
                // The result is cast to a list, and its first created message is returned to the
                // caller under "messagePO".
                intent.putExtra("messagePO", (Serializable) ((ArrayList) messagePOs).get(0));
                setResult(RESULT_OK, intent);
                finish();
                refreshAttachments();
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
            }
        };
        serviceHelper.sendTaskMessage(groupID, subject, taskItems, attachments, selectedTopics, allowShare, serviceCallback);
    }

    @Override
    protected boolean canSend() {
        String dis = taskThemeInput.getText().toString();
        // A whitespace-only subject counts as empty and blocks sending with a toast.
        boolean isVaild = dis != null && dis.trim().length() != 0;
        if (!isVaild)
            KitCommonUtils.showToastResId(this, R.string.mx_toast_task_task_subject_needed, Toast.LENGTH_SHORT);
        return isVaild;
    }

    @Override
    public void doSend() {
        // An empty item list stops here with a prompt; otherwise the send goes through
        // checkNetworkAndUpload as a non-draft.
        if (taskItems == null || taskItems.isEmpty()) {
            KitCommonUtils.showToastResId(this, R.string.mx_plx_input_task_content, Toast.LENGTH_SHORT);
            return;
        }
        submitChecked(false);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ADD_TASK_ITEM_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<WBNewTaskItemPO> returnedItems = (List<WBNewTaskItemPO>) data.getSerializableExtra("taskItemPOList");
                    // New items are appended after the existing ones.
                    taskItems.addAll(returnedItems);
                    refreshTaskItems(taskItems);
                }
                break;
            case EDIT_TASK_ITEM_REQUEST:
                if (resultCode == RESULT_OK) {
                    final List<WBNewTaskItemPO> returnedItems = (List<WBNewTaskItemPO>) data.getSerializableExtra("taskItemPOList");
                    final int taskItemIndex = data.getIntExtra("taskItemIndex", 0);//获取的方式必须与传给activity时保持一致
                    // The item at its old index is replaced by the first returned item, and any
                    // further returned items are appended at the end. For example, items [A, B, C]
                    // edited at index 1 with [X, Y] returned become [A, X, C, Y].
                    taskItems.remove(taskItemIndex);
                    taskItems.add(taskItemIndex, returnedItems.get(0));
                    List<WBNewTaskItemPO> temp = new ArrayList<WBNewTaskItemPO>();
                    for (int i = 0; i < returnedItems.size(); i++) {
                        if (i != 0)
                            temp.add(returnedItems.get(i));
                    }
                    taskItems.addAll(temp);
                    refreshTaskItems(taskItems);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leftTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setVisibility(View.VISIBLE);
        rightTitleButton.setText(R.string.mx_send);
        RelativeLayout pluginLayout = (RelativeLayout) rootView
                .findViewById(R.id.plugin);

        // The task form is inflated into the plugin container, and tapping the add row opens the
        // item editor for a new item.
        View pluginView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_task,
                null);
        pluginLayout.addView(pluginView);

        taskThemeInput = (EditText) pluginView.findViewById(R.id.task_theme);
        optionsLayout = (LinearLayout) pluginView.findViewById(R.id.options_layout);
        clickAddView = (RelativeLayout) pluginView.findViewById(R.id.click_add);
        clickAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent();
                addIntent.setClass(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                startActivityForResult(addIntent, ADD_TASK_ITEM_REQUEST);
            }
        });

        hideAtPersonBar();

        MXThemeSwitch swit = (MXThemeSwitch)this.findViewById(R.id.switch_mx_allow_share);
        swit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                allowShare = b;
            }
        });
    }

    protected void submitChecked(boolean isDraft) {
        checkNetworkAndUpload(isDraft);
    }

    public void submitBase(ArrayList<String> attachments) {
        super.appendUploadedIds(attachments);
    }

    public void refreshTaskItems(final ArrayList<WBNewTaskItemPO> items) {
        // All rows are rebuilt from scratch, so the row numbers and the indexes captured for
        // editing match the list's order at this call.
        optionsLayout.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            // b freezes this row's index for the edit intent; it matches the list only until the
            // list changes without another refresh.
            final int b = i;
            final WBNewTaskItemPO item = items.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_task_option_item, null);
            TextView textView = (TextView) itemView.findViewById(R.id.task_option_item_content);
            TextView director = (TextView) itemView.findViewById(R.id.director);
            TextView completeDate = (TextView) itemView.findViewById(R.id.completed_date);
            // Rows are numbered from 1 with an ideographic comma, for example "2、" before the
            // second item's content.
            textView.setText((i + 1) + "、" + item.getTaskItemContent());
            // The date view is filled only for a non-empty completion date, shown as month-day
            // such as "03-15".
            if (item.getCompleteDate() != null && !"".equals(item.getCompleteDate())) {
                String sendDate = item.getCompleteDate();
                completeDate.setText(DateUtils.formatDateString(sendDate,"MM-dd"));
            }
            if (item.getPerson() != null)
                director.setText(item.getPerson().getName());

            // A long press offers to delete this item from the same list the rows were built from.
            itemView.setOnLongClickListener(new TaskOptionLongClickListener(this, items, item, itemView));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent taskItemIntent = new Intent(NewMessageTaskActivity.this, NewMessageTaskItemActivity.class);
                    taskItemIntent.putExtra("taskItemPO", item);
                    taskItemIntent.putExtra("taskItemIndex", b);
                    startActivityForResult(taskItemIntent, EDIT_TASK_ITEM_REQUEST);
                }
            });
            optionsLayout.addView(itemView);
        }
    }
}
