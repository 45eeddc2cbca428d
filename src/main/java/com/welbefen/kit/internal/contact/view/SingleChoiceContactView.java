/*
 * A contact picker built on BaseContactView where tapping a person confirms that one person at
 * once through stateListener, after self-selection and permission-bit checks. Tapping a department
 * drills into it, and option rows open the organisation chart, the user's own department or a
 * department-group page. Selected chips are kept in two maps under the same keys: selectedContacts
 * holds the contacts and selectedViews holds their chip views. The adapter adds and removes chips
 * through selectionListener. In department-only mode the finish button confirms the whole map.
 * initView must run before any of this, because it wires the listeners after the base view is
 * built.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ContactRepository;

public class SingleChoiceContactView extends BaseContactView {

  /**
   * Callback the adapter receives in refreshList; the implementation built in setupItemListeners
   * adds or removes a chip and then refreshes the list.
   */
  public interface SelectionListener {
    public void onContactSelected(IContact contact);

    public void onContactDeselected(IContact contact);
  }

  /**
   * Null until setupItemListeners runs, so refreshList before initView hands the adapter a null
   * listener.
   */
  private SelectionListener selectionListener;
  /**
   * Keyed "user<personId>", "user<personId>-<deptId>" when atMostFromOneDept is non-zero, or
   * "department<deptId>"; its size drives the confirm button.
   */
  private Map<String, IContact> selectedContacts;
  /**
   * Same keys as selectedContacts, mapping each to its chip view in selectedAvatarLayout so the
   * chip can be removed on deselect.
   */
  private Map<String, View> selectedViews = new HashMap<String, View>();

  /**
   * Each constructor takes the selection map from the ContactRepository instance, so selections
   * are read from and written to that map.
   */
  public SingleChoiceContactView(Context context, AttributeSet attrs) {
    super(context, attrs);
    selectedContacts = ContactRepository.getInstance().getContacts();
  }

  public SingleChoiceContactView(Context context) {
    super(context);
    selectedContacts = ContactRepository.getInstance().getContacts();
  }

  public SingleChoiceContactView(Context context, EditText searchBox) {
    super(context, searchBox);
    selectedContacts = ContactRepository.getInstance().getContacts();
  }

  private void setupItemListeners() {

    contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> viewParent, View view, int position, long rowID) {

        // The tapped position indexes the list of the page on top of contactStack, which is the
        // page currently shown.
        List<IContact> list = contactStack.peek().getList();
        switch (list.get(position).getContactType()) {
          case PEOPLE:
            ContactPeople people = (ContactPeople) list.get(position);
            // 如果不能选择自己，并且选择的是自己，则返回，不作处理
            if (!contactsParams.isAllowSelectSelf()
                && people.getPerson_id() == identityId) {
              return;
            }
            // 2 = chat permission bit
            if (contactsParams.isJudgeImPermission()) {
              // Example: permission 5 (binary 101) fails this test and shows the toast, while 6
              // (binary 110) passes.
              if ((people.getPermission() & 2) != 2) {
                KitCommonUtils.showToastResId(context, R.string.mx_creat_chat_with_leader_no_permission_tip, Toast.LENGTH_SHORT);
                return;
              }
            }

            // 4 = mail permission bit
            if (contactsParams.isJudgeMailPermission()) {
              // Unlike the chat check, a missing mail bit rejects the tap silently with no toast.
              if ((people.getPermission() & 4) != 4) {
                return;
              }
            }
            ContactsPO p = contactStack.peek();
            // Records the page the person was picked from, its ref id and a level above zero, on
            // the person before it is confirmed.
            if (p != null && !TextUtils.isEmpty(p.getRef_id())) {
              people.setParentRefId(p.getRef_id());
            }
            if (p != null && p.getLevel() > 0) {
              people.setParentLevel(p.getLevel());
            }
            // 始终只有一个选中者
            confirmSingleSelection((IContact) people);
            break;
          case DEPARTMENT:
            // 如果不能进入部门的详情
            ContactDepartment department = (ContactDepartment) list.get(position);
            if (contactsParams.isOnlySelectDeptments()) {
              // In department-only mode a department that is already selected cannot be opened, so
              // a dialog is shown instead.
              if (selectedContacts.keySet().contains("department" + department.getDept_id())) {
                KitCommonUtils.showOkDialog(context, context.getString(R.string.mx_contact_select_not_allow_into_dept_title),
                    context.getString(R.string.mx_contact_select_not_allow_into_dept_tip), null, false);
                return;
              }
            }
            int dept_id = department.getDept_id();
            // Example: identity 7 and department 12 give the key "7-12".
            String cacheKey = String.valueOf(identityId).concat("-").concat(String.valueOf(dept_id));
            MXUIEngine.getInstance().getContactManager().addContactDepartment(cacheKey, department);
            loadDeptWithParams(dept_id,department.getLevel(),department.getRef_id(),department.getFull_name());
            break;
          case OPTION_COMPANY:
            String customActivityName = ResourceUtils.getStringByName(context, "mx_contact_activity_custom");
            // Tries the activity named by the resource string with request code 100100; when that
            // call returns false, the root department 0 is loaded instead.
            if(!startActivityForResultByNameAlt(context, customActivityName, 100100)) {
              loadDept(0);
            }
            // 组织架构
            break;
          case OPTION_MINE_DEPT:
            // 我的部门
            UserAccount ac = CacheManager.getInstance().getCurrentUser();
            // With no current user or identity the tap does nothing.
            if (ac != null && ac.getCurrentIdentity() != null) {
              loadDept(ac.getCurrentIdentity().getDept_id());
            }
            break;
          case OPTION_DEPT_GROUP:
            ContactOption deptGroup = (ContactOptionDeptGroup) list.get(position);
            if(deptGroup==null){
              return;
            }
            String key = deptGroup.getCustomKey();
            // Opens the group's page using its custom key.
            loadDeptPage(-99, -1, key);
            break;
          default:
            break;
        }
      }
    });
    selectionListener = new SelectionListener() {
      @Override
      public void onContactSelected(IContact delta) {
        setContactSelected(true, delta);
        refreshList(false);
      }

      @Override
      public void onContactDeselected(IContact delta) {
        setContactSelected(false, delta);
        refreshList(false);
      }
    };
    // 事件监听
    if (contactsParams.isOnlySelectDeptments()) {
      selectFinishButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          confirmSelection(selectedContacts);
        }
      });
    }

  }

  /**
   * The strip is made visible first, even on deselect, and is hidden again only when the map
   * becomes empty. The duplicate tests read selectedViews, and on a duplicate the method returns
   * early without updating the confirm button.
   */
  private void setContactSelected(boolean selected, final IContact contact) {
    contactSelectLayout.setVisibility(View.VISIBLE);
    if (selected) {
      LinearLayout itemLayout = (LinearLayout) View.inflate(context, R.layout.mx_contact_list_selected_item, null);
      ImageView avatar = (ImageView) itemLayout.findViewById(R.id.seleced_avatar);
      TextView title = (TextView) itemLayout.findViewById(R.id.seleced_name);
      if (contact instanceof ContactPeople) {
        ImageLoader.getInstance().displayImage(((ContactPeople) contact).getAvatar_url(), avatar,
            MXKit.getInstance().getAvatarDisplayImageOptions());
        title.setText(((ContactPeople) contact).getPerson_name());
        if (contactsParams.getAtMostFromOneDept() == 0) {
          if (selectedViews.keySet().contains("user" + String.valueOf(((ContactPeople) contact).getPerson_id()))) {
            return;
          }
          // Inserting at childCount - 1 keeps the layout's existing last child at the end.
          selectedAvatarLayout.addView(itemLayout, selectedAvatarLayout.getChildCount() - 1);
          // Example: person 42 gives "user42".
          selectedContacts.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), contact);
          selectedViews.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id()), itemLayout);
        } else {
          if (selectedViews.keySet().contains(
              "user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-" + ((ContactPeople) contact).getDept_id())) {
            return;
          }
          selectedAvatarLayout.addView(itemLayout, selectedAvatarLayout.getChildCount() - 1);
          // The concatenation happens inside valueOf, which yields the same key as the test above.
          // Example: person 42 in department 3 gives "user42-3".
          selectedContacts.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id()),
              contact);
          selectedViews.put("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id()),
              itemLayout);
        }
      } else if (contact instanceof ContactDepartment) {
        ImageLoader.getInstance().displayImage(Integer.valueOf(R.drawable.mx_icon_department), avatar,
            MXKit.getInstance().getAvatarDisplayImageOptions());
        title.setText(((ContactDepartment) contact).getShort_name());
        if (selectedViews.keySet().contains("department" + String.valueOf(((ContactDepartment) contact).getDept_id()))) {
          return;
        }

        selectedAvatarLayout.addView(itemLayout, selectedAvatarLayout.getChildCount() - 1);
        selectedContacts.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()), contact);
        selectedViews.put("department" + String.valueOf(((ContactDepartment) contact).getDept_id()), itemLayout);
      }

      // Tapping a chip deselects its contact and refreshes the list.
      itemLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          setContactSelected(false, contact);
          refreshList(false);
        }
      });
      scrollSelectedToEnd();
    } else {
      if (contact instanceof ContactPeople) {
        if (contactsParams.getAtMostFromOneDept() == 0) {
          // The map entry is removed even when no chip exists; the view is removed only if one was
          // recorded.
          selectedContacts.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
          View itemView = selectedViews.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id()));
          if (itemView != null) {
            selectedAvatarLayout.removeView(itemView);
            selectedViews.remove(("user" + ((ContactPeople) contact).getPerson_id()));
          }
        } else {
          selectedContacts.remove("user" + String.valueOf(((ContactPeople) contact).getPerson_id()) + "-"
              + ((ContactPeople) contact).getDept_id());

          View itemView = selectedViews.get("user" + String.valueOf(((ContactPeople) contact).getPerson_id() + "-"
              + ((ContactPeople) contact).getDept_id()));
          if (itemView != null) {
            selectedAvatarLayout.removeView(itemView);
            selectedViews.remove("user" + ((ContactPeople) contact).getPerson_id() + "-" + ((ContactPeople) contact).getDept_id());
          }
        }

      } else if (contact instanceof ContactDepartment) {
        selectedContacts.remove("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
        View itemView = selectedViews.get("department" + String.valueOf(((ContactDepartment) contact).getDept_id()));
        if (itemView != null) {
          selectedAvatarLayout.removeView(itemView);
          selectedViews.remove("department" + ((ContactDepartment) contact).getDept_id());
        }
      }
      if (selectedContacts.isEmpty()) {
        contactSelectLayout.setVisibility(View.GONE);
      }
    }
    updateConfirmButton();
  }

  private void updateConfirmButton() {
    int selContactsSize = selectedContacts.size();
    // The label shows the count, for example 3 selected formats the string with 3.
    selectFinishButton.setText(String.format(context.getString(R.string.mx_common_ok_number), selectedContacts.size()));
    if (selContactsSize == 0) {
      // An empty selection enables the button only when selecting no one is allowed.
      if (contactsParams.isAllowSelectNoPerson()) {
        selectFinishButton.setEnabled(true);
      } else {
        selectFinishButton.setEnabled(false);
      }
    } else {
      selectFinishButton.setEnabled(true);
    }
  }

  private void scrollSelectedToEnd() {
    // Delayed 10 ms so the newly added chip is measured before the scroll target is computed.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          // Example: content 500 px wide in a 360 px viewport gives 140, plus 25 makes 165.
          // Content narrower than the viewport clamps to 0.
          int max = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
          if(max < 0) {
            max = 0;
          }else if(max > 0) {
            max = max + 25;
          }
          selectedScrollView.smoothScrollTo(max, 0);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }, 10);
  }

  /**
   * Builds one result from every entry of the map, in its iteration order, and skips contacts that
   * are neither people nor departments.
   */
  private void confirmSelection(Map<String, IContact> selectedAllUsers) {
    List<WBPersonPO> activitySelectUsers = new ArrayList<WBPersonPO>();
    List<ContactDepartment> activitySelectDepts = new ArrayList<ContactDepartment>();
    // User ids start with identityId, then ",id" for each person. Example: identity 7 with persons
    // 42 and 43 gives "7,42,43".
    StringBuffer userids = new StringBuffer(String.valueOf(identityId));
    StringBuffer deptids = new StringBuffer();
    ContactsResult result = null;
    for (Map.Entry<String, IContact> map : selectedAllUsers.entrySet()) {
      IContact contact = map.getValue();
      if (contact.getContactType() == IContact.ContactType.PEOPLE) {
        ContactPeople cPerson = (ContactPeople) contact;
        WBPersonPO person = new WBPersonPO();
        copyPersonToPO(cPerson, person);
        activitySelectUsers.add(person);
        userids.append(",").append(person.getId());
        CacheEngine.getInstance(context).savePersonFromContact(cPerson);
      } else if (contact.getContactType() == IContact.ContactType.DEPARTMENT) {
        ContactDepartment cDept = (ContactDepartment) contact;
        activitySelectDepts.add((ContactDepartment) contact);
        // Department ids each get a trailing comma. Example: departments 3 and 5 give "3,5,".
        deptids.append(cDept.getDept_id()).append(",");
      }
    }

    result = new ContactsResult();
    result.setDepartmentResult(activitySelectDepts);
    result.setPersonResult(activitySelectUsers);
    result.setDeptidSB(deptids);
    result.setUseridSB(userids);
    stateListener.selectConfirm(result);

  }

  /**
   * Same result shape as confirmSelection, but each list holds at most the one tapped contact.
   */
  private void confirmSingleSelection(IContact contact) {
    List<WBPersonPO> activitySelectUsers = new ArrayList<WBPersonPO>();
    List<ContactDepartment> activitySelectDepts = new ArrayList<ContactDepartment>();
    StringBuffer userids = new StringBuffer(String.valueOf(identityId));
    StringBuffer deptids = new StringBuffer();
    ContactsResult result = null;
    if (contact instanceof ContactPeople) {
      WBPersonPO person = new WBPersonPO();
      ContactPeople cPerson = (ContactPeople) contact;
      copyPersonToPO(cPerson, person);
      activitySelectUsers.add(person);
      userids.append(",").append(person.getId());
      CacheEngine.getInstance(context).savePersonFromContact(cPerson);
    } else if (contact instanceof ContactDepartment) {
      ContactDepartment cDept = (ContactDepartment) contact;
      activitySelectDepts.add((ContactDepartment) contact);
      deptids.append(cDept.getDept_id()).append(",");
    }
    result = new ContactsResult();
    result.setDepartmentResult(activitySelectDepts);
    result.setPersonResult(activitySelectUsers);
    result.setDeptidSB(deptids);
    result.setUseridSB(userids);
    stateListener.selectConfirm(result);

  }

  @Override
  public void initView() {
    // setupItemListeners needs the list view and buttons that the base initView creates, so the
    // order matters.
    super.initView();
    contactSelectLayout.setVisibility(View.GONE);
    updateConfirmButton();
    setupItemListeners();
  }

  @Override
  protected void refreshList(boolean flag) {
    // The adapter is given the listener again after every refresh; when there is no adapter, this
    // step is skipped.
    super.refreshList(flag);
    if (contactAdapter != null) {
      contactAdapter.setSingleChoiceListener(selectionListener);
    }
  }
}
