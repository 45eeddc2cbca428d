/*
 * Lets the user create or edit one task item: its text, a completion date and any number of
 * responsible people, returning the result to the calling screen. onCreate fills the form from an
 * optional "taskItemPO" extra and wires the click handlers. The date picker callback sets
 * selectedDate, while the contact picker result in onActivityResult and long presses on the name
 * chips both change selectedPersons. On save, buildTaskItems turns that shared state into a list
 * of items, which goes back as an activity result before the screen finishes.
 */
package com.welbefen.kit.internal.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.cal.CalendarPicker;
import com.welbefen.kit.internal.common.view.wheel.DateWheelPicker;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.skin.MXThemeRoundCornerStrokeTextView;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewMessageTaskItemActivity extends BaseActivity {

    private ImageButton backButton;
    private MXThemeTitleBarButton rightButton;
    private TextView titleView;
    private EditText contentEdit;
    private TextView completedDateView;
    private RelativeLayout completedDateLayout;
    private RelativeLayout directorLayout;
    private LinearLayout directorContainer;
    private CalendarPicker calendarPicker;

    /**
     * Parsed completion date from the wheel picker; stays null until the user picks a date, so
     * when editing, buildTaskItems falls back to the original item's date.
     */
    private String selectedDate = null;
    /**
     * Display form of the date, as shown in completedDateView.
     */
    private String selectedDateText = null;
    /**
     * Starts empty rather than null, so the contact picker and buildTaskItems can iterate it
     * directly; each entry has one chip in directorContainer.
     */
    private List<WBPersonPO> selectedPersons = new ArrayList<>();
    /**
     * Replaced with a fresh list on every save, so repeated presses never accumulate items.
     */
    private List<WBNewTaskItemPO> taskItems;
    private PermissionRequest permissionRequest;
    private WBPersonPO person;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_new_message_task_item);
        backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        rightButton = (MXThemeTitleBarButton) this.findViewById(R.id.title_right_button);
        titleView = (TextView) this.findViewById(R.id.title_name);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.mx_circle_create_new_header_right);

        contentEdit = (EditText) this.findViewById(R.id.single_task_content);
        completedDateView = (TextView) this.findViewById(R.id.completed_date);
        completedDateLayout = (RelativeLayout) this.findViewById(R.id.single_task_completed_date);
        directorContainer = (LinearLayout) this.findViewById(R.id.director_container);

        // A non-null extra means edit mode; null means a new item is being created.
        final WBNewTaskItemPO taskItemPO = (WBNewTaskItemPO) this.getIntent().getSerializableExtra("taskItemPO");
        // Defaults to 0 when absent, but the index is only echoed back in edit mode.
        final int taskItemIndex = this.getIntent().getIntExtra("taskItemIndex", 0);

        if (taskItemPO != null) {
            contentEdit.setText(taskItemPO.getTaskItemContent());
            // Puts the cursor after the existing text so typing continues at the end.
            contentEdit.setSelection(taskItemPO.getTaskItemContent().length());
            person = taskItemPO.getPerson();
            if (person != null) {
                directorContainer.setVisibility(View.VISIBLE);
                selectedPersons.add(person);
                // The edited item's single person becomes the initial selection and its chip is
                // shown, so the contact picker opens with that person preselected.
                addPersonChip(person);
            }
            // Only the display text is set here; selectedDate stays null, and the original date
            // string is reused on save unless a new one is picked.
            selectedDateText = DateUtils.formatDateString(taskItemPO.getCompleteDate(), getString(R.string.mx_date_format_y_m_d_h_m));
            completedDateView.setText(selectedDateText);
            titleView.setText(R.string.mx_edit_single_task_item);
        } else {
            titleView.setText(R.string.mx_new_single_task_item);
        }

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewMessageTaskItemActivity.this.finish();
            }
        });

        permissionRequest = new PermissionRequest(this);
        directorLayout = (RelativeLayout) this.findViewById(R.id.single_task_director);
        directorLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact picker is only opened once WRITE_EXTERNAL_STORAGE is granted; a
                // denial leaves the selection unchanged.
                permissionRequest.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Passes the current selection as ID strings so the picker opens with
                        // these people already ticked.
                        List<String> personIds = new ArrayList<>();
                        if (selectedPersons != null && selectedPersons.size() > 0) {
                            for (WBPersonPO wbPersonPO : selectedPersons) {
                                personIds.add(String.valueOf(wbPersonPO.getId()));
                            }
                        }
                        ContactsParams contactsParams = new ContactsParams.Builder().setMode(101).setAllowSelectSelf(true).setSelectedPersons(personIds).build(NewMessageTaskItemActivity.this);
                        // Request code 20 must match the check in onActivityResult, or the chosen
                        // people are ignored.
                        ContactIntentAdapter.getInstance().startContactActivityForResult(NewMessageTaskItemActivity.this, contactsParams, 20);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> shouldShowRationalePermissions) {
                        // Shows an explanatory dialog built from the permissions that need a
                        // rationale, instead of launching the picker.
                        PermissionRequest.showDialog(NewMessageTaskItemActivity.this, PermissionRequest.deniedPermissionToMsg(shouldShowRationalePermissions));
                    }
                });
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                // Whitespace-only content counts as empty and produces a toast instead of a
                // result.
                if (content != null && content.trim().length() != 0) {
                    taskItems = new ArrayList<>();
                    buildTaskItems(taskItemPO, content);
                    Intent intent = new Intent();
                    // The list is sent as a single Serializable extra; one item per selected
                    // person, or exactly one item when nobody is selected.
                    intent.putExtra("taskItemPOList", (Serializable) taskItems);
                    if (taskItemPO != null) {
                        // Only set in edit mode, so the caller can tell a replacement at this
                        // index from new items to append.
                        intent.putExtra("taskItemIndex", taskItemIndex);
                    }
                    NewMessageTaskItemActivity.this.setResult(Activity.RESULT_OK, intent);
                    NewMessageTaskItemActivity.this.finish();
                } else {
                    KitCommonUtils.showToast(NewMessageTaskItemActivity.this, getResources().getString(R.string.mx_toast_task_task_item_needed), Toast.LENGTH_SHORT);
                }
            }

        });

        completedDateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DateWheelPicker.showDateHourPicker(NewMessageTaskItemActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker passes the chosen date text through the clicked view's tag.
                        String str = (String) v.getTag();
                        completedDateView.setText(str);
                        // The shown text is normalised through replaceTodayText before parsing, so
                        // it can differ from what completedDateView displays.
                        selectedDateText = DateWheelPicker.replaceTodayText(NewMessageTaskItemActivity.this, str);
                        // The picker gives minutes only, so ":00" is appended to match the pattern
                        // with seconds.
                        selectedDate = DateUtils.parseDateTimeWithPattern(getString(R.string.mx_date_format_y_m_d_h_m_s), selectedDateText + ":00");
                    }
                }, null);
            }
        });

    }


    /**
     * Builds taskItems from the form state; every item is unchecked and shares the same content
     * and date. Example: editing an item with ID 7 and two people selected gives two items, the
     * first keeping ID 7 and the second without an ID; with no people selected, a single item
     * keeps ID 7 and has no person.
     */
    private void buildTaskItems(WBNewTaskItemPO taskItemPO, String content) {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            // One task item per selected person; only the first keeps the edited item's ID
            for (int i = 0; i < selectedPersons.size(); i++) {
                WBNewTaskItemPO taskItem = new WBNewTaskItemPO();
                taskItem.setTaskItemContent(content);
                // A newly picked date wins; otherwise the edited item's original date is kept, and
                // a new item with no picked date gets none.
                if (selectedDate != null && !"".equals(selectedDate)) {
                    taskItem.setCompleteDate(selectedDate);
                } else {
                    if (taskItemPO != null) taskItem.setCompleteDate(taskItemPO.getCompleteDate());
                }

                if (taskItemPO != null && i == 0) taskItem.setID(taskItemPO.getID());
                taskItem.setPerson(selectedPersons.get(i));
                taskItem.setChecked(false);
                taskItems.add(taskItem);
            }
        } else {
            // No person selected: a single item without a person.
            WBNewTaskItemPO taskItem = new WBNewTaskItemPO();
            taskItem.setTaskItemContent(content);
            if (selectedDate != null && !"".equals(selectedDate)) {
                taskItem.setCompleteDate(selectedDate);
            } else {
                if (taskItemPO != null) taskItem.setCompleteDate(taskItemPO.getCompleteDate());
            }

            if (taskItemPO != null) taskItem.setID(taskItemPO.getID());
            taskItem.setChecked(false);
            taskItems.add(taskItem);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, and the current selection is left as it is.
        if (data == null) {
            return;
        }
        if (requestCode == 20) {
            ContactsResult contactsResult = (ContactsResult) data.getSerializableExtra("result_for_choice");
            // This local list shadows the field, so the field is reached through this.
            List<WBPersonPO> selectedPersons = contactsResult.getPersonResult();
            if (selectedPersons != null && selectedPersons.size() > 0) {
                // Appends the returned people to the existing selection, then rebuilds every chip
                // from the full list, because the container is cleared first.
                directorContainer.setVisibility(View.VISIBLE);
                directorContainer.removeAllViews();
                this.selectedPersons.addAll(selectedPersons);
                for (WBPersonPO selectedPerson : this.selectedPersons) {
                    addPersonChip(selectedPerson);
                }
            }
        }
    }

    /**
     * Adds one removable name chip for the person to directorContainer, with 10dp horizontal and
     * 2dp vertical padding and a 10dp left margin between chips.
     */
    private void addPersonChip(final WBPersonPO person) {
        MXThemeRoundCornerStrokeTextView name = new MXThemeRoundCornerStrokeTextView(this);
        name.setText(person.getName());
        // The dimension is read in pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it twice.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.mx_middle_textsize));
        name.setPadding(WindowUtils.dip2px(this, 10), WindowUtils.dip2px(this, 2), WindowUtils.dip2px(this, 10), WindowUtils.dip2px(this, 2));
        // Long press removes the person from the selection
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Removes the chip first, then every selected entry whose ID matches this chip's
                // person, so the next contact picker launch and save no longer include them.
                directorContainer.removeView(view);
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    for (Iterator<WBPersonPO> iterator = selectedPersons.listIterator(); iterator.hasNext(); ) {
                        WBPersonPO item = iterator.next();
                        if (person != null && item.getId() == person.getId()) {
                            iterator.remove();
                        }
                    }
                }
                // Returning true consumes the long press, so no normal click follows.
                return true;
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(WindowUtils.dip2px(this, 10), 0, 0, 0);
        directorContainer.addView(name, params);
    }

}
