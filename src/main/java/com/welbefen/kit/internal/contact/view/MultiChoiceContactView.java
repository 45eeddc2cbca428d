/*
 * Implements multi-select contact picking on top of BaseContactView: tapping a department row
 * drills into it, tapping a person row toggles that person, and option rows start a custom
 * activity or load a department. Every selection change goes through updateSelection, which keeps
 * the selectedContacts map and the selectedViews map of avatar chips in step and refreshes the
 * confirm button. Bulk select and deselect work on the level at the top of contactStack, either
 * reusing its held list or reloading the whole department, and then replace that stack entry.
 * Confirming turns the selection into a ContactsResult for stateListener, and
 * restoreSelectedContacts rebuilds the chip row from cached preselected people and the map.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ContactListAdapter;
import unnamed.ContactRepository;
import unnamed.PersonCacheManager;

/**
 * Keys in both maps follow one scheme: "department" plus dept id for departments, and for people
 * "user" plus person id when getAtMostFromOneDept() is 0, or "user" plus person id, "-" and dept
 * id otherwise. For example, person 12 in dept 5 is "user12" or "user12-5". Any lookup or removal
 * must build the key the same way, or it will miss.
 */
public class MultiChoiceContactView extends BaseContactView {

    /**
     * Avatar chips shown in selectedAvatarLayout, keyed like selectedContacts; updateSelection
     * uses this map, not selectedContacts, to detect an already shown selection.
     */
    private Map<String, View> selectedViews = new HashMap<>();
    /**
     * Taken from the ContactRepository singleton when the view is built, so entries written here
     * go into the map the repository handed out, and anything already in it counts as selected.
     */
    private Map<String, IContact> selectedContacts = ContactRepository.getInstance().getContacts();
    /**
     * Assigned only in setupListeners and handed to the adapter in refreshList, so per-row
     * selection controls in the list route back into updateSelection.
     */
    private SelectionListener selectionListener;

    public MultiChoiceContactView(Context context) {
        super(context);
    }
    public MultiChoiceContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MultiChoiceContactView(Context context, EditText editText) {
        super(context, editText);
    }
    /**
     * Callbacks the list adapter fires when a row's own control selects or deselects a contact.
     */
    public interface SelectionListener {
        void onContactSelected(IContact contact);
        void onContactDeselected(IContact contact);
    }

    @Override
    public void initView() {
        // Base setup runs first; the button label is then set from whatever the shared map already
        // holds, before the click handlers are attached.
        super.initView();
        updateConfirmButton();
        setupListeners();
    }

    @Override
    protected void refreshList(boolean reload) {
        // After the base refresh, whichever adapter is now in contactAdapter gets the selection
        // listener.
        super.refreshList(reload);
        ContactListAdapter adapter = this.contactAdapter;
        if (adapter != null) {
            adapter.setMultiChoiceListener(selectionListener);
        }
    }

    private void setupListeners() {
        contactListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Rows are read from the level on top of contactStack, so position indexes the
                // list currently shown.
                List<IContact> list = MultiChoiceContactView.this.contactStack.peek().getList();
                switch (list.get(position).getContactType()) {
                    case DEPARTMENT:
                        // When selecting a department also covers its children, a department that
                        // is already selected cannot be opened; a dialog explains this and the
                        // click ends.
                        if (contactsParams.isSelectDeptContainChild() && selectedContacts.keySet()
                                .contains("department" + String.valueOf(((ContactDepartment) list.get(position)).getDept_id()))) {
                            KitCommonUtils.showOkDialog(context,
                                    MultiChoiceContactView.this.context.getString(R.string.mx_contact_select_not_allow_into_dept_title),
                                    MultiChoiceContactView.this.context.getString(R.string.mx_contact_select_not_allow_into_dept_tip),
                                    null, false);
                            return;
                        }
                        int targetID = ((ContactDepartment) list.get(position)).getDept_id();
                        // The department is registered with the contact manager under the key
                        // identityId + "-" + deptId, e.g. "10-7", before its page is loaded.
                        MXUIEngine.getInstance().getContactManager().addContactDepartment(
                                String.valueOf(identityId).concat("-").concat(String.valueOf(targetID)),
                                (ContactDepartment) list.get(position));
                        loadDeptWithParams(targetID,
                                ((ContactDepartment) list.get(position)).getLevel(),
                                ((ContactDepartment) list.get(position)).getRef_id(),
                                ((ContactDepartment) list.get(position)).getFull_name());
                        return;
                    case PEOPLE:
                        // The checks below run in order and each may end the click: preselected
                        // and not removable, IM permission, mail permission, usable email, and
                        // self-selection.
                        ContactPeople people = (ContactPeople) list.get(position);
                        // canDeselectPerson is consulted for both directions, so a preselected
                        // person who may not be removed ignores taps altogether.
                        if (!canDeselectPerson(people)) {
                            return;
                        }
                        // Permission is a bit mask: bit value 2 is needed when IM permission is
                        // judged, and bit value 4 when mail permission is judged; the mail case
                        // returns with no message.
                        if (MultiChoiceContactView.this.contactsParams.isJudgeImPermission() && (people.getPermission() & 2) != 2) {
                            KitCommonUtils.showToastResId(MultiChoiceContactView.this.context, R.string.mx_creat_chat_with_leader_no_permission_tip, Toast.LENGTH_SHORT);
                            return;
                        }
                        if (MultiChoiceContactView.this.contactsParams.isJudgeMailPermission() && (people.getPermission() & 4) != 4) {
                            return;
                        }
                        // With mail permission judged, a null, empty or invalid email shows a
                        // toast asking for an address to be set.
                        if (MultiChoiceContactView.this.contactsParams.isJudgeMailPermission()
                                && (
                                (((ContactPeople) list.get(position)).getEmail() == null) || ("".equals(((ContactPeople) list.get(position)).getEmail())) || !ListLogFormatter
                                        .isValidEmail(((ContactPeople) list.get(position)).getEmail()))) {
                            KitCommonUtils.showToast(context, MultiChoiceContactView.this.context.getString(R.string.mx_toast_contact_selected_not_set_mail_address_pls_set), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (!(MultiChoiceContactView.this.contactsParams.isAllowSelectSelf()) && (people.getPerson_id() == identityId)) {
                            return;
                        }

                        ImageView selectIcon = itemView.findViewById(R.id.selectIcon);
                        // The key built here depends on the per-department limit mode; if it is
                        // already in the map the tap deselects, otherwise it selects.
                        if (MultiChoiceContactView.this.contactsParams.getAtMostFromOneDept() == 0 ? selectedContacts.keySet()
                                .contains("user".concat(String.valueOf(((ContactPeople) list.get(position)).getPerson_id()))) : selectedContacts.keySet()
                                .contains("user".concat(String.valueOf(((ContactPeople) list.get(position)).getPerson_id())).concat("-").concat(String.valueOf(((ContactPeople) list.get(position)).getDept_id())))) {
                            // The row icon is changed directly so the tapped row reflects the new
                            // state without a list refresh.
                            selectIcon.setBackgroundResource(R.drawable.mx_icon_checkbox_normal);
                            updateSelection(false, people);
                        } else {
                            // Checked only when adding: the per-department limit first, then the
                            // overall maximum. The overall count includes selected departments, so
                            // with a maximum of 5 and 4 people plus 1 department selected, a new
                            // person is refused.
                            if (isDeptLimitReached(people)) {
                                KitCommonUtils.showToast(context, context.getString(R.string.mx_contact_dept_at_most_limit_tip, contactsParams.getAtMostFromOneDept()), Toast.LENGTH_SHORT);
                                return;
                            }
                            if (contactsParams.getSelectMaxNum() > 0 && selectedContacts.size() >= contactsParams.getSelectMaxNum()) {
                                KitCommonUtils.showToast(context, context.getString(R.string.mx_contact_most_limit_count_tip, contactsParams.getSelectMaxNum()), Toast.LENGTH_SHORT);
                                return;
                            }
                            // The selected checkbox is tinted with the theme color through SRC_IN,
                            // so only its shape keeps the drawable's look.
                            Drawable drawable = context.getResources().getDrawable(R.drawable.mx_icon_checkbox_selected);
                            drawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
                            selectIcon.setBackground(drawable);
                            updateSelection(true, people);
                        }
                        return;
                    case OPTION_COMPANY:
                        // The custom activity is looked up by a string resource name and started
                        // with request code 100100; if it cannot be started, the top-level
                        // department 0 is loaded instead.
                        String customString = ResourceUtils.getStringByName(context, "mx_contact_activity_custom");
                        if (!startActivityForResultByName(MultiChoiceContactView.this.context,
                                customString, 100100)) {
                            loadDept(0);
                        }
                        return;
                    case OPTION_DEPT_GROUP:
                        // A department group option opens a department page using the option's
                        // custom key.
                        ContactOption option = (ContactOptionDeptGroup) list.get(position);
                        if (option == null) {
                            return;
                        }
                        String key = option.getCustomKey();

                        MultiChoiceContactView.this.loadDeptPage(-99, -1, key);
                        return;
                    case OPTION_MINE_DEPT:
                        // Loads the department of the current identity; nothing happens if there
                        // is no current user or identity.
                        UserAccount account = CacheManager.getInstance().getCurrentUser();
                        if (account == null || account.getCurrentIdentity() == null) {
                            return;
                        }
                        MultiChoiceContactView.this.loadDept(account.getCurrentIdentity().getDept_id());
                        return;
                    default:
                        return;
                }
            }
        });
        selectionListener = new SelectionListener() {
            // Adapter-driven changes also refresh the list so row checkboxes match the maps.
            public void onContactSelected(IContact item) {
                MultiChoiceContactView.this.updateSelection(true, item);
                MultiChoiceContactView.this.refreshList(false);
            }

            public void onContactDeselected(IContact item) {
                MultiChoiceContactView.this.updateSelection(false, item);
                MultiChoiceContactView.this.refreshList(false);
            }
        };
        selectFinishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Nothing is confirmed while the selection is empty, unless an empty selection is allowed.
                if (selectedContacts.isEmpty() && !contactsParams.isAllowSelectNoPerson()) {
                    return;
                }
                confirmSelection(selectedContacts);
            }
        });
    }
    /**
     * Reloads a department via searchPersons and then bulk-selects or bulk-deselects it. Callers
     * push the level's entry back before calling, and success pops it because selectAllInList and
     * deselectAllInList push a fresh entry for the loaded list. On failure or a null result the
     * pushed-back entry stays on the stack unchanged.
     */
    private void loadDeptContacts(int deptID, String key, boolean isClear) {
        loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().searchPersons(deptID, key,
                contactsParams.isAllDept(),false, new ServiceCallback(context) {
                    public void success(Object result) {
                        super.success(result);
                        loadingProgress.setVisibility(View.GONE);
                        if (result == null) { return; }
                        contactStack.pop();
                        List<IContact> list = (List<IContact>) result;
                        if (isClear) {
                            deselectAllInList(list, deptID);
                        } else {
                            selectAllInList(list, deptID);
                        }
                    }
                    public void failure(MXError error) {
                        super.failure(error);
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Pushes a new stack entry marked not all selected, removes each person or department key in
     * the current key mode, then runs updateSelection(false) per item so chips go away too.
     * Departments are removed whether or not department selection is enabled, and the list is
     * refreshed once at the end.
     */
    private void deselectAllInList(List<IContact> list, int deptID) {
        ContactsPO po = new ContactsPO(deptID, list);
        po.setAllSelected(false);
        contactStack.push(po);

        for (IContact item : list) {
            if (item instanceof ContactPeople) {
                if (contactsParams.getAtMostFromOneDept() == 0) {
                    if (selectedContacts.keySet()
                            .contains("user" + ((ContactPeople) item).getPerson_id())) {
                        selectedContacts.remove("user" + ((ContactPeople) item).getPerson_id());
                    }
                } else {
                    if (selectedContacts.keySet().contains("user"
                            + ((ContactPeople) item).getPerson_id() +
                            "-" + ((ContactPeople) item).getDept_id())) {
                        selectedContacts.remove("user" + ((ContactPeople) item).getPerson_id() + "-" + ((ContactPeople) item).getDept_id());
                    }
                }
            } else if (item instanceof ContactDepartment) {
                if (selectedContacts.keySet().contains("department" + ((ContactDepartment) item).getDept_id())) {
                    selectedContacts.remove("department" + ((ContactDepartment) item).getDept_id());
                }
            }
            updateSelection(false, item);
        }
        refreshList(false);
    }
    /**
     * Pushes a new stack entry marked all selected and adds each eligible item, then refreshes
     * once. People are skipped if already selected, self when self is disallowed, lacking mail
     * permission bit 4 or a valid email when mail is judged, or preselected and not removable.
     * Departments are skipped unless selectable, already selected, or listed in
     * getSelectedDeptIds.
     */
    private void selectAllInList(List<IContact> list, int deptID) {
        ContactsPO po = new ContactsPO(deptID, list);
        po.setAllSelected(true);
        contactStack.push(po);

        for (IContact item : list) {
            if (item instanceof ContactPeople) {
                if (contactsParams.getAtMostFromOneDept() == 0) {
                    if (selectedContacts.keySet().contains("user" + ((ContactPeople) item).getPerson_id())) {
                        continue;
                    }
                } else {
                    if (selectedContacts.keySet().contains("user" + ((ContactPeople) item).getPerson_id() + "-" + ((ContactPeople) item).getDept_id())) {
                        continue;
                    }
                }
                if ((!contactsParams.isAllowSelectSelf() && (((ContactPeople) item).getPerson_id() == identityId)) || (contactsParams
                        .isJudgeMailPermission() && (((ContactPeople) item).getPermission() & 4) != 4)) {
                    continue;
                }
                if (contactsParams.isJudgeMailPermission() && (
                        (((ContactPeople) item).getEmail() == null) || ("".equals(((ContactPeople) item).getEmail())) || !ListLogFormatter
                                .isValidEmail(((ContactPeople) item).getEmail()))) {
                    continue;
                }
                if (!contactsParams.isCanRemoveSelectedUsers() && contactsParams.getSelectedPersons() != null && contactsParams.getSelectedPersons()
                        .contains(String.valueOf(((ContactPeople) item).getPerson_id()))) {
                    continue;
                }
                // Once the maximum is reached the method returns at once with a toast, so the
                // remaining items are not added and this method does not refresh the list.
                if (contactsParams.getSelectMaxNum() > 0 && selectedContacts.size() >= contactsParams.getSelectMaxNum()) {
                    KitCommonUtils
                            .showToast(context, context.getString(R.string.mx_contact_most_limit_count_tip, contactsParams.getSelectMaxNum()), Toast.LENGTH_SHORT);
                    return;
                }
            } else if (item instanceof ContactDepartment) {
                if (!contactsParams.isDeptSelectAble()) {
                    continue;
                }
                if (selectedContacts.keySet().contains("department" + ((ContactDepartment) item).getDept_id())) {
                    continue;
                }
                if ((contactsParams.getSelectedDeptIds() != null) && contactsParams.getSelectedDeptIds()
                        .contains(String.valueOf(((ContactDepartment) item).getDept_id()))) { continue; }
            }
            updateSelection(true, item);
        }
        refreshList(false);
    }

    /**
     * Counts selected people whose dept id matches this person's; a limit of 0 turns the check
     * off. For example, with limit 2 and two people from dept 7 already selected, the count
     * reaches 2 and a third from dept 7 is refused.
     */
    private boolean isDeptLimitReached(ContactPeople people) {
        int limit = contactsParams.getAtMostFromOneDept();
        if (limit==0) return false;

        int thisDeptId = people.getDept_id();
        int count = 0;

        for (IContact contact : selectedContacts.values()) {
            if (contact instanceof ContactPeople) {
                ContactPeople p = (ContactPeople) contact;
                if (p.getDept_id() == thisDeptId) {
                    count++;
                    if (count >= limit) return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a chip from the selected-item layout with its padding removed and its first child
     * narrowed to 1 pixel. It is kept as the last child of selectedAvatarLayout, and new chips are
     * inserted at getChildCount() - 1, so they land before it.
     */
    private View createPlaceholderView() {
        ViewGroup item = (ViewGroup) View.inflate(context, R.layout.mx_contact_list_selected_item, null);
        ViewGroup subItem = (ViewGroup) item.getChildAt(0);
        subItem.setPadding(0, 0, 0, 0);
        View view = subItem.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = 1;
            view.setLayoutParams(layoutParams);
        }
        return item;
    }
    /**
     * The single path for changing the selection: it shows the strip, then adds or removes the
     * contact in selectedContacts and selectedViews together with its chip, and finally updates
     * the confirm button. Adding a contact whose key is already in selectedViews returns early and
     * changes nothing, including the button.
     */
    private void updateSelection(boolean select, IContact item) {
        contactSelectLayout.setVisibility(View.VISIBLE);
        selectedScrollView.setVisibility(View.VISIBLE);
        addPersonDividerView.setVisibility(View.VISIBLE);

        if (select) {
            // A new chip is inflated per selection and filled with an avatar or department icon
            // and an HTML-rendered name.
            LinearLayout imageLayout = (LinearLayout) View.inflate(context, R.layout.mx_contact_list_selected_item, null);
            ImageView avatarView = imageLayout.findViewById(R.id.seleced_avatar);
            TextView nameView = imageLayout.findViewById(R.id.seleced_name);
            if (item instanceof ContactPeople) {
                ImageLoader.getInstance().displayImage(((ContactPeople) item).getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
                nameView.setText(Html.fromHtml(((ContactPeople) item).getPerson_name()));

                if (contactsParams.getAtMostFromOneDept() == 0) {
                    if (selectedViews.keySet().contains("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())))) {
                        return;
                    }
                    // Index getChildCount() - 1 puts the chip before the last child; on an empty
                    // layout it is -1, which ViewGroup.addView treats as appending.
                    selectedAvatarLayout.addView(imageLayout, selectedAvatarLayout.getChildCount() - 1);
                    // In the plain key mode the person is tagged with the ref id and a positive
                    // level of the level they were chosen from, when those are set; the
                    // per-department mode adds no such tags.
                    if (!contactStack.empty()) {
                        ContactsPO parentPO = this.contactStack.peek();
                        if (parentPO != null && !TextUtils.isEmpty(parentPO.getRef_id())) {
                            ((ContactPeople) item).setParentRefId(parentPO.getRef_id());
                        }
                        if (parentPO != null && parentPO.getLevel() > 0) {
                            ((ContactPeople) item).setParentLevel(parentPO.getLevel());
                        }
                    }
                    selectedContacts.put("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())), item);
                    selectedViews.put("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())), imageLayout);
                } else {
                    if (selectedViews.keySet()
                            .contains("user" + String.valueOf(((ContactPeople) item).getPerson_id()) +
                                    "-" + String.valueOf(((ContactPeople) item).getDept_id()))) {
                        return;
                    }
                    selectedAvatarLayout.addView(imageLayout, selectedAvatarLayout.getChildCount() - 1);
                    selectedContacts.put("user" + String.valueOf(((ContactPeople) item).getPerson_id() +
                            "-" + String.valueOf(((ContactPeople) item).getDept_id())), item);
                    selectedViews.put("user" + String.valueOf(((ContactPeople) item).getPerson_id() +
                            "-" + String.valueOf(((ContactPeople) item).getDept_id())), imageLayout);
                }
            } else if (item instanceof ContactDepartment) {
                ImageLoader.getInstance().displayImage(R.drawable.mx_icon_department, avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
                nameView.setText(Html.fromHtml(((ContactDepartment) item).getShort_name()));

                if (selectedViews.keySet().contains("department" + String.valueOf(((ContactDepartment) item).getDept_id()))) { return; }

                selectedAvatarLayout.addView(imageLayout, selectedAvatarLayout.getChildCount() - 1);
                selectedContacts.put("department" + String.valueOf(((ContactDepartment) item).getDept_id()), item);
                selectedViews.put("department" + String.valueOf(((ContactDepartment) item).getDept_id()), imageLayout);
            }
            final IContact clickItem = item;
            // Tapping a chip deselects its contact and refreshes the list so the row checkbox
            // clears.
            imageLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MultiChoiceContactView.this.updateSelection(false, clickItem);
                    MultiChoiceContactView.this.refreshList(false);
                }
            });
            // If the level shown is not yet marked all selected but every item in it now is, it is
            // marked and stateListener is told to update its select-all icon.
            if (!contactStack.empty()) {
                ContactsPO po = this.contactStack.peek();
                if (!po.isAllSelected() && isAllContactsSelected(po.getList())) {
                    po.setAllSelected(true);
                    if (stateListener != null) {
                        stateListener.refreshAllSelectedIcon(true);
                    }
                }
            }
            scrollSelectedToEnd();
        } else {
            if (item instanceof ContactPeople) {
                // Removal builds the key in the same mode as insertion; a chip is removed only if
                // one is recorded for that key.
                if (this.contactsParams.getAtMostFromOneDept() == 0) {
                    selectedContacts.remove("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())));

                    View subView = selectedViews.get("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())));
                    if (subView != null) {
                        selectedAvatarLayout.removeView(subView);
                        selectedViews.remove("user".concat(String.valueOf(((ContactPeople) item).getPerson_id())));
                    }
                } else {
                    selectedContacts.remove("user".concat(String.valueOf(((ContactPeople) item).getPerson_id()))
                            .concat("-").concat(String.valueOf(((ContactPeople) item).getDept_id())));

                    View subView = selectedViews.get("user".concat(String.valueOf(((ContactPeople) item).getPerson_id()))
                            .concat("-").concat(String.valueOf(((ContactPeople) item).getDept_id())));
                    if (subView != null) {
                        selectedAvatarLayout.removeView(subView);
                        selectedViews.remove("user".concat(String.valueOf(((ContactPeople) item).getPerson_id()))
                                .concat("-").concat(String.valueOf(((ContactPeople) item).getDept_id())));
                    }
                }
            } else if (item instanceof ContactDepartment) {
                selectedContacts.remove("department" + String.valueOf(((ContactDepartment) item).getDept_id()));
                View subView = selectedViews.get("department" + String.valueOf(((ContactDepartment) item).getDept_id()));
                if (subView != null) {
                    selectedAvatarLayout.removeView(subView);
                    selectedViews.remove("department" + String.valueOf(((ContactDepartment) item).getDept_id()));
                }
            }
            // The strip and divider are hidden once nothing is selected; the select-all state is
            // then recomputed by the base class.
            if (selectedContacts.isEmpty()) {
                selectedScrollView.setVisibility(View.GONE);
                addPersonDividerView.setVisibility(View.GONE);
            }
            updateAllSelectedState();
        }
        updateConfirmButton();
    }
    /**
     * Returns false only when removing preselected users is not allowed and the person's id, as a
     * string, appears in getSelectedPersons; a null list allows everything.
     */
    private boolean canDeselectPerson(ContactPeople people) {
        if (this.contactsParams.isCanRemoveSelectedUsers()) {
            return true;
        }
        if (this.contactsParams.getSelectedPersons() != null) {
             for (String str : this.contactsParams.getSelectedPersons()) {
                if (TextUtils.equals(str, String.valueOf(people.getPerson_id()))) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * The label always shows the count, e.g. a count of 3 formats mx_common_ok_number with 3. With
     * nothing selected the button is enabled and the strip shown only if an empty selection is
     * allowed.
     */
    private void updateConfirmButton() {
        int keySize = selectedContacts.size();
        selectFinishButton.setText(String.format(context.getString(R.string.mx_common_ok_number), selectedContacts.size()));

        if (keySize == 0) {
            if (contactsParams.isAllowSelectNoPerson()) {
                this.selectedScrollView.setVisibility(View.VISIBLE);
                this.addPersonDividerView.setVisibility(View.VISIBLE);
                this.contactSelectLayout.setVisibility(View.VISIBLE);
                this.selectFinishButton.setEnabled(true);
            } else {
                this.selectFinishButton.setEnabled(false);
            }
        } else {
            this.selectFinishButton.setEnabled(true);
        }
    }
    /**
     * Runs 10 ms later so the newly added chip has been measured. The scroll target is content
     * width minus viewport width, clamped at 0 and padded by 25 when positive; e.g. 800 - 600
     * gives 225. Errors are logged rather than thrown.
     */
    private void scrollSelectedToEnd() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    int distance = MultiChoiceContactView.this.selectedAvatarLayout.getMeasuredWidth() - MultiChoiceContactView.this.selectedScrollView.getWidth();
                    if (distance < 0) {
                        distance = 0;
                    } else if (distance > 0) {
                        distance += 25;
                    }
                    MultiChoiceContactView.this.selectedScrollView.smoothScrollTo(distance, 0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }, 10);
    }
    /**
     * Uses a strict greater-than against the maximum, so reaching exactly the maximum can still be
     * confirmed.
     */
    private void confirmSelection(Map<String, IContact> selectedContacts) {
        if (contactsParams.getSelectMaxNum() > 0 && selectedContacts.size() > contactsParams.getSelectMaxNum()) {
            KitCommonUtils.showToast(context, context.getString(R.string.mx_contact_most_limit_count_tip, contactsParams.getSelectMaxNum()), Toast.LENGTH_SHORT);
            return;
        }
        List<WBPersonPO> personList = new ArrayList<>();
        List<ContactDepartment> deptList = new ArrayList<>();
        // The people id list starts with the user's own identityId and each person adds ",id",
        // e.g. identity 10 with people 3 and 5 gives "10,3,5"; department ids are written as "id,"
        // each, e.g. "7,9,". Their order follows the map's iteration order.
        StringBuffer peopleIdsSB = new StringBuffer(String.valueOf(identityId));
        StringBuffer deptIdsSB = new StringBuffer();
        for (Map.Entry<String, IContact> entry : selectedContacts.entrySet()) {
            IContact item = entry.getValue();
            if (item.getContactType() == IContact.ContactType.PEOPLE) {
                ContactPeople people = (ContactPeople) item;
                WBPersonPO po = new WBPersonPO();
                copyPersonToPO(people, po);
                personList.add(po);
                peopleIdsSB.append(",").append(po.getId());
                // Each chosen person is also saved to the local person cache from their contact
                // record.
                CacheEngine.getInstance(context).savePersonFromContact(people);
            } else if (item.getContactType() == IContact.ContactType.DEPARTMENT) {
                ContactDepartment dept = (ContactDepartment) item;
                deptList.add(dept);
                deptIdsSB.append(dept.getDept_id()).append(",");
            }
        }
        ContactsResult result = new ContactsResult();
        result.setDepartmentResult(deptList);
        result.setPersonResult(personList);
        result.setDeptidSB(deptIdsSB);
        result.setUseridSB(peopleIdsSB);
        stateListener.selectConfirm(result);
    }
    /**
     * Clears selection for the level on top of contactStack. In custom-department mode ids -2 and
     * -3, and otherwise id -1, reuse the list that entry already holds; other ids push the entry
     * back and reload the whole department, passing Integer.MAX_VALUE as a string for the key,
     * before deselecting.
     */
    public void navigateBackDeselect() {
        ContactsPO po = contactStack.pop();
        int deptID = po.getDepartID();
        int persons = Integer.MAX_VALUE;

        if (contactsParams.isCustomDept()) {
            if (deptID == -2) {
                deselectAllInList(po.getList(), deptID);
            } else if (deptID == -3) {
                deselectAllInList(po.getList(), deptID);
            } else {
                contactStack.push(po);
                loadDeptContacts(deptID, String.valueOf(persons), true);
            }
        } else if (deptID == -1) {
            deselectAllInList(po.getList(), deptID);
        } else {
            contactStack.push(po);
            loadDeptContactsSelectable(deptID, String.valueOf(persons), true);
        }
    }
    /**
     * Same flow as loadDeptContacts but fetches through loadPeopleByName, passing the
     * all-departments and departments-only options; success pops the pushed-back entry before the
     * bulk step pushes its own.
     */
    private void loadDeptContactsSelectable(int deptID, String key, final boolean isClear) {
        this.loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadPeopleByName(deptID, this.contactsParams.isAllDept(), this.contactsParams.isOnlySelectDeptments(), key, new ServiceCallback(this.context) {
            public void success(Object result) {
                super.success(result);
                MultiChoiceContactView.this.loadingProgress.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                MultiChoiceContactView.this.contactStack.pop();
                List list = (List) result;
                if (isClear) {
                    MultiChoiceContactView.this.deselectAllInList(list, deptID);
                } else {
                    MultiChoiceContactView.this.selectAllInList(list, deptID);
                }

            }

            public void failure(MXError error) {
                super.failure(error);
                MultiChoiceContactView.this.loadingProgress.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Selects everything in the level on top of contactStack, choosing between the held list and a
     * reload by the same ids as navigateBackDeselect.
     */
    public void navigateBackSelect() {
        ContactsPO po = this.contactStack.pop();
        int deptID = po.getDepartID();
        int persons = Integer.MAX_VALUE;

        if (contactsParams.isCustomDept()) {
            if (deptID == -2) {
                selectAllInList(po.getList(), deptID);
            } else if (deptID == -3) {
                selectAllInList(po.getList(), deptID);
            } else {
                this.contactStack.push(po);
                loadDeptContacts(deptID, String.valueOf(persons), false);
            }
        } else if (deptID == -1) {
            selectAllInList(po.getList(), deptID);
        } else {
            this.contactStack.push(po);
            this.loadDeptContactsSelectable(deptID, String.valueOf(persons), false);
        }

    }
    /**
     * Only when preselected users may be removed and no per-department limit applies, each
     * preselected id found in the person cache is rebuilt as a ContactPeople and selected,
     * skipping the user's own id if self-selection is not allowed.
     */
    public void restoreSelectedContacts() {
        CachePerson cachePerson;
        if (this.contactsParams.isCanRemoveSelectedUsers() && this.contactsParams.getAtMostFromOneDept() == 0) {
            List<String> members = this.contactsParams.getSelectedPersons();
            if (members != null && !members.isEmpty()) {
                for (int i = 0; i < members.size(); ++i) {
                    String personID = members.get(i);
                    ContactPeople newOne = null;
                    cachePerson = PersonCacheManager.getInstance().getCachedPerson(this.context, personID);
                    if (cachePerson != null) {
                        newOne = new ContactPeople(IContact.ContactType.PEOPLE);
                        newOne.setPerson_id(cachePerson.getPersonID());
                        newOne.setPerson_name(cachePerson.getName());
                        newOne.setLogin_name(cachePerson.getLogin_name());
                        newOne.setAvatar_url(cachePerson.getAvatarUrlForDB());
                        newOne.setPinyin(cachePerson.getPinyin());
                        newOne.setShort_pinyin(cachePerson.getShort_pinyin());
                        newOne.setRole_code(cachePerson.getRole_code());
                        if (newOne.getPerson_id() == this.identityId && !this.contactsParams.isAllowSelectSelf()) {
                            continue;
                        }
                    }
                    updateSelection(true, newOne);
                }
            }
        }
        // Chips added while restoring are not kept: the row is rebuilt below, with the placeholder
        // added first so that every chip is inserted before it.
        if (this.selectedContacts.isEmpty()) {
            this.selectedAvatarLayout.removeAllViews();
            this.selectedViews.clear();
            this.selectedAvatarLayout.addView(createPlaceholderView());
            this.updateConfirmButton();
            return;
        }
        this.selectedScrollView.setVisibility(View.VISIBLE);
        this.addPersonDividerView.setVisibility(View.VISIBLE);
        this.contactSelectLayout.setVisibility(View.VISIBLE);
        // selectedViews is cleared before replaying the map, because updateSelection skips any key
        // already present there and would otherwise add no chips.
        this.selectedViews.clear();
        this.selectedAvatarLayout.removeAllViews();
        this.selectedAvatarLayout.addView(createPlaceholderView());
        for (Map.Entry<String, IContact> entry : this.selectedContacts.entrySet()) {
            this.updateSelection(true, entry.getValue());
        }

    }
}
