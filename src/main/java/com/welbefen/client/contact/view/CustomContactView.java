/*
 * Shows a two-pane picker: a department list and the people of the chosen department, both filled
 * by asynchronous calls to the contact manager. loadDepts fetches all departments, marks the first
 * as selected and loads its people; tapping a department reloads the person pane for it. A tap on
 * a person is handled by mode: open the person's profile, toggle them in a multi-selection, or
 * pick one and finish at once. Each selected person appears as an avatar chip in a horizontal
 * strip, tracked in selectedViews under the same key as the shared selection. Finishing turns the
 * whole selection into a ContactsResult.
 */
package com.welbefen.client.contact.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.DeptContact;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.CustomContactPersonAdapter;
import unnamed.DeptListAdapter;

/**
 * Department/person picker. The selection lives in the static CustomContactPersonAdapter.selectedContacts
 * map under keys "user"+id, so it is shared across instances and outlives this view. Results and
 * select-all state go out through the handler as MSG_* messages. setParam must be called before
 * initView, and initView before loadDepts.
 */
public class CustomContactView extends LinearLayout implements AdapterView.OnItemClickListener{

    /**
     * MSG_FINISH carries a ContactsResult in obj; the select and deselect codes carry no payload
     * and report whether the current department is fully selected.
     */
    public static final int MSG_FINISH = 1;
    public static final int MSG_DESELECT_ALL=2; 
    public static final int MSG_SELECT_ALL=3; 
    public static final int MSG_REFRESH=4;
    
    private LinearLayout selectLayout;

    private ProgressBar  deptLoading;

    private ProgressBar  personLoading;

    private ListView     deptList;

    private ListView     personList;

    private Button       finishButton;

    private LinearLayout selectedAvatarLayout;

    private DeptListAdapter deptAdapter;

    private CustomContactPersonAdapter personAdapter;

    private CustomContactParam param;

    public HorizontalScrollView selectedScroll;

    /**
     * Set in initView from the signed-in user; it blocks self-selection when param forbids it and
     * is the first id in the result's user id list.
     */
    private int currentUserId;
    
    private Handler handler;

    private Context context;
    
    /**
     * One avatar chip per selected key; unlike the static selection map it belongs to this
     * instance, which is why refreshSelectedAvatars rebuilds it from the map.
     */
    private Map<String, View> selectedViews = new HashMap<>();
    
    public CustomContactView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public CustomContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    
    /**
     * Returns false when the contact's id, compared as a string, appears in param's pre-selected
     * persons; in mode 101 those people are locked and taps on them are ignored. A null list locks
     * nobody.
     */
    private boolean isUnselected(PeopleContact contact)
    {
        if(param.getSelectedPersons() != null)
        {
            for(String id : param.getSelectedPersons())
            {
                if(TextUtils.equals(id, String.valueOf(contact.getId())))
                    return false;
            }
        }
        return true;
    }

    /**
     * Deselects only the people of the current department; selections made in other departments
     * stay in the shared map.
     */
    private void clearSelection() {
        for (ICustomContact item : personAdapter.getContacts()) {
            updateSelectedItem(false, (PeopleContact) item);
        }
        personAdapter.notifyDataSetChanged();
        // Relies on a department having been selected, which loadDepts does once departments
        // arrive.
        DeptContact dept = deptAdapter.getSelectedDept();
        dept.setAllSelected(false);
        
        Message msg = Message.obtain();
        msg.what = MSG_DESELECT_ALL;
        if(handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Fetches the department's people, replaces the person list, then sets the department's
     * all-selected flag from the shared selection and reports it to the handler.
     */
    private void loadDeptPersons(int deptId) {

        personLoading.setVisibility(android.view.View.VISIBLE);
        
        MXUIEngine.getInstance().getContactManager().getPersonInfoByDeptID(context, deptId, false, true, true, new MXCommonCallBack(){

            @Override
            public void mxError(Object data) {
                personLoading.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                personLoading.setVisibility(android.view.View.GONE);
                List<ICustomContact> dataList = PeopleContact.parseList(data);
                personAdapter.setContacts(dataList);
                DeptContact dept = deptAdapter.getSelectedDept();
                // Starts as all-selected and drops to false at the first person missing from the
                // selection, so a department with no people counts as all selected.
                dept.setAllSelected(true);
                for (ICustomContact contact : dataList) {
                    PeopleContact item = (PeopleContact) contact;
                    if(!CustomContactPersonAdapter.selectedContacts.containsKey("user"+String.valueOf(item.getId())))
                    {
                        dept.setAllSelected(false);
                        break;
                    }
                }
                if(dept.isAllSelected()){
                    Message msg = Message.obtain();
                    msg.what = MSG_SELECT_ALL;
                    if(CustomContactView.this.handler != null)
                        CustomContactView.this.handler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain();
                    msg.what = MSG_DESELECT_ALL;
                    if(handler != null)
                        handler.sendMessage(msg);
                }
            }
            
        });
    }

    /**
     * Seeds the shared selection from the contact manager's already-selected persons, using the
     * same key as updateSelectedItem. It adds to whatever the map holds and creates no chips.
     */
    private void restoreSelected() {

        List<ICustomContact> selectedList = PeopleContact.fromContactPeople(MXUIEngine.getInstance().getContactManager().getHasSelectedPersons());
        for (ICustomContact contact : selectedList) {
            PeopleContact item = (PeopleContact) contact;
            CustomContactPersonAdapter.selectedContacts.put("user"+String.valueOf(item.getId()), item);
        }

    }

    /**
     * Adds or removes one person in both the shared selection and the avatar strip, then refreshes
     * the finish button.
     */
    private void updateSelectedItem(boolean selected, final PeopleContact contact) {
        if (selected) {
            LinearLayout itemLayout = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
            ImageView avatar = (ImageView) itemLayout.findViewById(R.id.seleced_avatar);
            TextView name = (TextView) itemLayout.findViewById(R.id.seleced_name);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The size is read before this person is added: with an empty selection the chip gets
            // a left margin of 0, otherwise 10.
            if (CustomContactPersonAdapter.selectedContacts.size() > 0) {
                lp.setMargins(10, 0, 10, 0);
            } else {
                lp.setMargins(0, 0, 10, 0);
            }
            itemLayout.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(contact.getAvatarUrl(), avatar);
            name.setText(contact.getName());
            // A person who already has a chip returns here, after the chip was inflated. A
            // repeated select therefore adds no second chip, does not re-put the map entry and
            // skips the count refresh.
            if(selectedViews.keySet().contains("user"+String.valueOf(contact.getId())))
                return;
            // Inserting before the last child keeps the add-member placeholder added by
            // refreshSelectedAvatars at the end of the strip.
            selectedAvatarLayout.addView(itemLayout, selectedAvatarLayout.getChildCount() - 1);
            CustomContactPersonAdapter.selectedContacts.put("user"+String.valueOf(contact.getId()), contact);
            selectedViews.put("user"+String.valueOf(contact.getId()), itemLayout);

            // Tapping the chip deselects the person and redraws the list so the row's checkbox
            // clears too.
            itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateSelectedItem(false, contact);
                    personAdapter.notifyDataSetChanged();
                }
            });
            scrollSelectedToEnd();
        }else{
            // Removal from the map works even when no chip exists, as for entries put by
            // restoreSelected or by mode 102.
            CustomContactPersonAdapter.selectedContacts.remove("user"+String.valueOf(contact.getId()));
            View view = selectedViews.get("user"+String.valueOf(contact.getId()));
            if(view!=null)
            {
                selectedAvatarLayout.removeView(view);
                selectedViews.remove("user"+contact.getId());
            }
        }
        refreshSelectedCount();
    }

    /**
     * Shows the size of the whole selection, across departments, through the ok_number format
     * string. The button is disabled only when the count is 0 and param does not allow finishing
     * with nobody selected.
     */
    private void refreshSelectedCount() {
        int selectCount = CustomContactPersonAdapter.selectedContacts.size();
        finishButton.setText(String.format(context.getString(R.string.ok_number), selectCount));
        if (selectCount == 0) {
            if (param.isAllowSelectNoPerson())
                finishButton.setEnabled(true);
            else
                finishButton.setEnabled(false);
        }else{
            finishButton.setEnabled(true);
        }
    }

    /**
     * Posts the scroll 10 ms later so the chip just added has been measured. The offset is the
     * strip's width minus the visible width, plus 25 when positive: a 900-wide strip in a 600-wide
     * viewport scrolls to 325, and a strip narrower than the viewport scrolls to 0.
     */
    private void scrollSelectedToEnd() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    int offset = selectedAvatarLayout.getMeasuredWidth() - selectedScroll.getWidth();
                    if (offset < 0) {
                        offset = 0;
                    } else if (offset > 0) {
                        offset += 25;
                    }
                    selectedScroll.smoothScrollTo(offset, 0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
        }, 10);
    }

    /**
     * Adds every person of the current department through updateSelectedItem directly, so the
     * per-person checks that onItemClick makes in mode 101 are not applied here.
     */
    private void selectAll() {
        for (ICustomContact item : personAdapter.getContacts()) {
            updateSelectedItem(true, (PeopleContact) item);
        }
        personAdapter.notifyDataSetChanged();
        DeptContact dept = deptAdapter.getSelectedDept();
        dept.setAllSelected(true);
        
        Message msg = Message.obtain();
        msg.what = MSG_SELECT_ALL;
        if(handler != null)
            handler.sendMessage(msg);
    }

    private void finishSelect() {
        sendResult(MSG_FINISH);
    }

    /**
     * Tells the two lists apart by the parent's view id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.contact_dept_list) {
            DeptContact dept = (DeptContact) deptAdapter.getItem(position);
            deptAdapter.setSelectedDept(dept);
            deptAdapter.notifyDataSetChanged();
            loadDeptPersons(dept.getDeptId());
        } else if (parent.getId() == R.id.contact_person_list) {
            PeopleContact contact = (PeopleContact) personAdapter.getItem(position);
            // 100: view details, 101: multi select, 102: direct single select
            if (param.getMode() == 100) {
                MXAPI.getInstance(context).viewPersonInfo(contact.getId());
            } else if (param.getMode() == 101) {
                // People in param's pre-selected list are locked and ignore taps.
                if(!isUnselected(contact))
                    return;
                if (param.isJudgeImPermission() && !((contact.getPermission() & 0x02) == 0x02)) {
                    return;
                }
                if (param.isJudgeMailPermission() && !((contact.getPermission() & 0x04) == 0x04)) {
                    return;
                }
                // With the mail check on, a person with no valid email also gets a toast
                // explaining why the tap did nothing.
                if (param.isJudgeMailPermission()
                        && (contact.getEmail() == null || "".equals(contact.getEmail()) || !AppUtils
                                .isValidEmail(contact.getEmail()))) {
                    AppUtils.showToastMessage(context,
                            context.getString(R.string.toast_contact_selected_not_set_mail_address_pls_set),
                            Toast.LENGTH_SHORT);
                    return;
                }
				if(!param.isAllowSelectSelf()&&contact.getId()==currentUserId){
					return;
				}
                // The row's checkbox icon is flipped directly on the tapped view, with no
                // notifyDataSetChanged on this path.
                ImageView selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
                if (CustomContactPersonAdapter.selectedContacts.keySet().contains("user"+String.valueOf(contact.getId()))) {
                    selectIcon.setBackgroundResource(R.drawable.icon_checkbox_no_check);
                    updateSelectedItem(false, contact);
                } else {
                    selectIcon.setBackgroundResource(R.drawable.icon_checkbox_selected);
                    updateSelectedItem(true, contact);
                }
            }else if (param.getMode() == 102) {
                // Mode 102 runs the same checks except the pre-selected lock. It then puts the
                // person into the shared selection without a chip and finishes at once, so
                // anything already in the map is sent too.
                if (param.isJudgeImPermission() && !((contact.getPermission() & 0x02) == 0x02)) {
                    return;
                }
                if (param.isJudgeMailPermission() && !((contact.getPermission() & 0x04) == 0x04)) {
                    return;
                }
                if (param.isJudgeMailPermission()
                        && (contact.getEmail() == null || "".equals(contact.getEmail()) || !AppUtils
                                .isValidEmail(contact.getEmail()))) {
                    AppUtils.showToastMessage(context,
                            context.getString(R.string.toast_contact_selected_not_set_mail_address_pls_set),
                            Toast.LENGTH_SHORT);
                    return;
                }
				if(!param.isAllowSelectSelf()&&contact.getId()==currentUserId){
					return;
				}
                CustomContactPersonAdapter.selectedContacts.put("user"+String.valueOf(contact.getId()), contact);
                finishSelect();
            }
        }
    }

    /**
     * Switches between all and none using the flag that loadDeptPersons, selectAll and
     * clearSelection keep current for the selected department.
     */
    public void onSelectAllToggle(){
        DeptContact dept = deptAdapter.getSelectedDept();
        if (dept.isAllSelected()) {
            clearSelection();
        } else {
            selectAll();
        }
    }

    /**
     * param must already be set. In mode 101 the selection strip is shown and pre-selected persons
     * are restored before the adapters exist; in other modes the strip is hidden.
     */
    public void initView() {
        View view = View.inflate(context, R.layout.contact_view_layout, null);
        selectLayout = (LinearLayout) view.findViewById(R.id.contact_select_layout);
        deptLoading = (ProgressBar) view.findViewById(R.id.contact_dept_loading);
        personLoading = (ProgressBar) view.findViewById(R.id.contact_person_loading);
        deptList = (ListView) view.findViewById(R.id.contact_dept_list);
        personList = (ListView) view.findViewById(R.id.contact_person_list);
        finishButton = (Button) view.findViewById(R.id.select_finish_btn);
        selectedAvatarLayout = (LinearLayout) view.findViewById(R.id.selectd_avatar);
        selectedScroll = (HorizontalScrollView) view.findViewById(R.id.selectd_scroll);

        // 配置选人窗口
        if (param.getMode() == 101) {
            selectLayout.setVisibility(android.view.View.VISIBLE);
            restoreSelected();
            refreshSelectedCount();
        } else {
            selectLayout.setVisibility(android.view.View.GONE);
        }

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The adapters and list listeners below are set up only when a user is signed in.
        MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
        if (currentUser == null)
            return;
        currentUserId = currentUser.getId();
        deptAdapter = new DeptListAdapter(context);
        deptList.setAdapter(deptAdapter);

        personAdapter = new CustomContactPersonAdapter(context);
        personAdapter.setContactParam(param);
        personList.setAdapter(personAdapter);

        deptList.setOnItemClickListener(this);
        personList.setOnItemClickListener(this);

        finishButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishSelect();
            }
        });

    }

    /**
     * Both spinners show until departments arrive. The person spinner stays on while the first
     * department's people load, or is hidden at once when there are no departments.
     */
    public void loadDepts() {
        deptLoading.setVisibility(android.view.View.VISIBLE);
        personLoading.setVisibility(android.view.View.VISIBLE);
        
        MXUIEngine.getInstance().getContactManager().getContactAllDept(context, new MXCommonCallBack(){

            @Override
            public void mxError(Object data) {
                deptLoading.setVisibility(android.view.View.GONE);
                personLoading.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onSuccess(Object data) {
                deptLoading.setVisibility(android.view.View.GONE);
                String result = (String) data;
                List<ICustomContact> dataList = DeptContact.parseDepts(result);
                if(!dataList.isEmpty())
                {
                    // The first department is selected before the list reaches the adapter, and
                    // loadDeptPersons then reads that selection to set its all-selected flag.
                    DeptContact firstDept = (DeptContact) dataList.get(0);
                    deptAdapter.setSelectedDept(firstDept);
                    deptAdapter.setDepts(dataList);
                    
                    loadDeptPersons(firstDept.getDeptId());
                }else{
                    personLoading.setVisibility(android.view.View.GONE);
                }
            }
        });
    }

    public void setParam(CustomContactParam param) {
        this.param = param;
    }
    
    public void setViewHandle(Handler handle){
        this.handler = handle;
    }
    
    /**
     * The avatar is copied as the full URL from getAvatarUrl, and the mobile number goes into
     * cellvoice1.
     */
    protected void copyToPo(PeopleContact contact, WBPersonPO po) {
        po.setId(contact.getId());
        po.setName(contact.getName());
        po.setAvatar_url(contact.getAvatarUrl());
        po.setPinyin(contact.getPinyin());
        po.setRole_code(contact.getRoleCode());
        po.setEmail(contact.getEmail());
        po.setLogin_name(contact.getLoginName());
        po.setDept_id(contact.getDeptId());
        po.setDept_name(contact.getDeptName());
        po.setDept_code(contact.getDeptCode());
        po.setCellvoice1(contact.getMobileNumber());
    }
    
    /**
     * Builds the result from every PeopleContact in the shared selection, across all departments,
     * and caches each person through MXAPI. deptList and deptIdSB stay empty here.
     */
    public void sendResult(int msgId) {
        List<WBPersonPO> personList = new ArrayList<WBPersonPO>();
        ArrayList<ContactDepartment> deptList = new ArrayList<ContactDepartment>();
        // The id list starts with the current user, then each selected id after a comma in the
        // map's iteration order: user 7 with 12 and 30 selected gives "7,12,30" or "7,30,12".
        StringBuffer userIdSB = new StringBuffer(String.valueOf(currentUserId));
        StringBuffer deptIdSB = new StringBuffer();
        for (Map.Entry<String, ICustomContact> entry : CustomContactPersonAdapter.selectedContacts.entrySet()) {
            ICustomContact itemContact = entry.getValue();
            if (itemContact instanceof PeopleContact) {
                PeopleContact base = (PeopleContact) itemContact;
                WBPersonPO contact = new WBPersonPO();
                copyToPo(base, contact);
                personList.add(contact);
                userIdSB.append(",").append(contact.getId());
                MXAPI.getInstance(context).saveCachePerson(context,base .getId(),
                        base.getName(),
                        base.getPinyin(),
                        base.getAvatarUrl(),
                        base.getLoginName());
            }
        }
        ContactsResult contactsResult = new ContactsResult();
        contactsResult.setDepartmentResult(deptList);
        contactsResult.setPersonResult(personList);
        contactsResult.setDeptidSB(deptIdSB);
        contactsResult.setUseridSB(userIdSB);

        Message message = Message.obtain();
        message.what = msgId;
        message.obj = contactsResult;
        // The shared selection is cleared only when a handler received the result; without a
        // handler it is kept.
        if(handler != null){
            handler.sendMessage(message);
            CustomContactPersonAdapter.selectedContacts.clear();
        }
    }
    
    /**
     * Rebuilds the strip from the shared selection. It clears the chips, adds the add-member
     * placeholder first, then adds a chip per entry through updateSelectedItem, which inserts each
     * one before the placeholder.
     */
    public void refreshSelectedAvatars(){
        if (CustomContactPersonAdapter.selectedContacts.isEmpty()) {
            selectedViews.clear();
            selectedAvatarLayout.removeAllViews();
            LinearLayout itemLayout = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
            ImageView avatar = (ImageView) itemLayout.findViewById(R.id.seleced_avatar);
            avatar.setImageResource(R.drawable.icon_add_member);
            selectedAvatarLayout.addView(itemLayout);
            return;
        }
        
        selectedViews.clear();
        selectedAvatarLayout.removeAllViews();
        LinearLayout itemLayout = (LinearLayout) View.inflate(context, R.layout.contact_list_selected_item, null);
        ImageView avatar = (ImageView) itemLayout.findViewById(R.id.seleced_avatar);
        avatar.setImageResource(R.drawable.icon_add_member);
        selectedAvatarLayout.addView(itemLayout);
        for(Map.Entry<String, ICustomContact> relation : CustomContactPersonAdapter.selectedContacts.entrySet()){
            updateSelectedItem(true, (PeopleContact) relation.getValue());
        }
    }
}
