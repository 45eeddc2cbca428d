/*
 * Reuses the inherited task-creation screen to edit an existing task message. onCreate reads the
 * serialized MessagePO and fills in the group, title and check items, then hides the video and
 * camera entries. Sending calls submitChecked(true). appendUploadedIds submits the base data with
 * the given ids and updates the task through serviceHelper. On success the updated message is
 * returned to the caller with the UPDATE operator. The fields taskItems, taskThemeInput,
 * rightTitleButton, selectedGroupId and serviceHelper come from the parent.
 */
package com.welbefen.kit.internal.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.core.service.ViewCallBack;

import java.util.ArrayList;

import unnamed.PersonCacheManager;

public class UpdateMessageTaskActivity extends NewMessageTaskActivity {

    /**
     * Intent extra key that holds the serialized MessagePO being edited.
     */
    public static final String MESSAGE_KEY = "message_key";

    private MessagePO message;

    private WBTaskAttachmentPO taskAttachment;

    @Override
    public void doSend() {
        submitChecked(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first because the parent's views and taskItems list are used right after.
        super.onCreate(savedInstanceState);
        message = (MessagePO) getIntent().getSerializableExtra(MESSAGE_KEY);
        // Without the extra the form stays blank and taskAttachment stays null, but the video and
        // camera entries are still hidden below.
        if (null != message) {
            taskAttachment = message.getMessageItemPO().getTaskVO();
            selectedGroupId = message.getGroupPO().getId();
            rightTitleButton.setText(R.string.mx_modify);
            String title = taskAttachment.getTitle();
            taskThemeInput.setText(title);
            // Puts the cursor at the end of the title; a null title skips this.
            if (title != null) {
                taskThemeInput.setSelection(title.length());
            }
            // Each check item is copied with its checked state, content, id and due date. The
            // assignee is resolved from the person cache, and an item whose assignee is not cached
            // is left without a person.
            for (WBTaskItemPO taskItem : taskAttachment.getCheck_items()) {
                WBNewTaskItemPO item = new WBNewTaskItemPO();
                item.setChecked(taskItem.isChecked());
                item.setTaskItemContent(taskItem.getContent());
                String assigneeId = taskItem.getAssignee_id();
                PersonCacheManager personCacheManager = PersonCacheManager.getInstance();
                CachePerson cachePersonTask = personCacheManager.getCachePerson(this, assigneeId);
                if (null != cachePersonTask) {
                    WBPersonPO taskPerson = new WBPersonPO();
                    taskPerson.setId(cachePersonTask.getPersonID());
                    taskPerson.setName(cachePersonTask.getName());
                    taskPerson.setAvatar_url(cachePersonTask.getAvatarUrlForDB());
                    item.setPerson(taskPerson);
                }
                item.setID(taskItem.getId());
                item.setCompleteDate(taskItem.getDue_date());
                taskItems.add(item);
            }
            refreshTaskItems(taskItems);
        }
        newMessageBottomBar.findViewById(R.id.add_video).setVisibility(View.GONE);
        newMessageBottomBar.findViewById(R.id.add_camera).setVisibility(View.GONE);
    }

    @Override
    public void appendUploadedIds(ArrayList<String> uploadedIds) {
        // The base submission with the uploaded ids runs before the task update request.
        super.submitBase(uploadedIds);
        int task_id = taskAttachment.getId();
        ArrayList<WBNewTaskItemPO> tmp_taskItems = taskItems;
        String task_title = taskThemeInput.getText().toString();

        // The result is expected to be a list whose first element is the updated task. That task
        // replaces the one in the message, and the message goes back under "message" with
        // RESULT_OK and operator UPDATE before the screen finishes.
        serviceHelper.updateTask(task_id, tmp_taskItems, task_title, new ViewCallBack(UpdateMessageTaskActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                getResources().getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void success(Object object) {
                ArrayList<?> objects = (ArrayList<?>) object;
                WBTaskAttachmentPO newTaskVO = (WBTaskAttachmentPO) objects.get(0);
                message.getMessageItemPO().setTaskVO(newTaskVO);
                Intent data = new Intent();
                data.putExtra("message", message);
                data.putExtra("operator", MessageOperator.UPDATE);
                setResult(Activity.RESULT_OK, data);
                refreshAttachments();
                finish();
            }
        });
    }

}
