/*
 * Lists a conversation's members and lets the user open a member's contact detail, invite more
 * people, or long-press to remove someone when the screen is opened as conversation admin.
 * onCreate reads the intent and builds four member collections from the conversation's
 * comma-separated interlocutor ids. It then inflates the views and feeds the adapter through
 * prepareViewData. The collections, the conversation and the service are package-visible because
 * MemberLongClickListener, DeleteMemberDialogListener and DeleteMemberCallback read and change
 * them when a removal runs. Each membership change sets conversationChanged, and leaving by back
 * then returns the updated conversation to the caller.
 */
package com.welbefen.kit.internal.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AccountHolder;
import unnamed.ChatDatabase;
import unnamed.ContactPeopleAdapter;
import unnamed.PersonCacheManager;

@SuppressLint("UseSparseArrays")
public class ConversationSettingAllUserActivity extends BaseActivity {
    /**
     * List handed to the adapter; prepareViewData clears and refills it from visibleMembers, so it
     * is changed in place and never replaced.
     */
    private List<ContactPeople> adapterData = new ArrayList<ContactPeople>();
    /**
     * Package-visible because the removal classes read its id and rewrite its interlocutor ids;
     * invite and search results replace it with the conversation they return.
     */
    Conversation conversation = null;
    /**
     * Set after a successful invite or removal, or when search returns a conversation; handleBack
     * uses it to choose between returning the conversation with RESULT_OK and finishing with no
     * result.
     */
    boolean conversationChanged = false;
    /**
     * From EXTRA_ADMIN: switches the screen to listing only admins, with the admin title and no
     * add button.
     */
    private boolean isAdmin;
    /**
     * From EXTRA_IS_ADMIN: the long-press removal listener is installed only when this is true.
     */
    private boolean isConversationAdmin = false;
    private ListView listView = null;
    private ImageButton leftButton = null;
    private ImageButton rightButton = null;
    private ImageView headerImageView = null;
    private ImageView noDataView = null;
    private int resultCode = 0;
    private Intent resultIntent = new Intent();
    private ContactPeopleAdapter adapter = null;
    public static final String EXTRA_USERS_KEY = "conversation_users_key";
    public static final String EXTRA_CONVERSATION_KEY = "conversation_key";
    public static final String EXTRA_IS_ADMIN = "conversation_is_admin";
    public static final String EXTRA_RESULT_KEY = "conversation_result_key";
    public static final String EXTRA_ADMIN = "admin";
    private static final int REQUEST_CONTACTS = 1010;
    public static final int REQUEST_PERSON_SEARCH = 10001;
    /**
     * Rows currently shown, in list order; list positions index into it, and a position equal to
     * its size is the footer divider.
     */
    List<ContactPeople> visibleMembers = new ArrayList<ContactPeople>();

    /**
     * Every loaded member; its size is the count shown in the title, and removeIdFromIds deletes
     * from it.
     */
    List<ContactPeople> allMembers = new ArrayList<ContactPeople>();
    /**
     * Member ids as strings, used to skip people who are already members and to preselect them in
     * the contact picker.
     */
    List<String> memberIds = new ArrayList<String>();

    /**
     * Search index keyed by name, short pinyin and full pinyin joined with '|', for example name
     * Li, short l, pinyin li give Li|l|li; members with the same key overwrite one another, and
     * removal must rebuild the key the same way.
     */
    Map<String, ContactPeople> memberByKey = new HashMap<String, ContactPeople>();

    private PermissionRequest permissionRequest;

    /**
     * 绑定item点击事件处理函数
     */
    private void setupItemListeners() {
        // Tapping a member row opens that person's contact detail.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == visibleMembers.size()) { // 列表底部的分隔视图
                    return;
                }
                ContactPeople contactPeople = visibleMembers.get(position);
                KitCommonUtils.openContactDetailDefault(ConversationSettingAllUserActivity.this, contactPeople.getPerson_id());
            }
        });
        // Long-press removal is wired only here, once, so handleIntentData must have set the flag
        // before this runs.
        if (isConversationAdmin) {
            listView.setOnItemLongClickListener(new MemberLongClickListener(this));
        }
    }

    private List<ContactPeople> searchMembers(String query) {
        List<ContactPeople> result = new ArrayList<ContactPeople>();
        for (Map.Entry<String, ContactPeople> entry : memberByKey.entrySet()) {
            String indexKey = entry.getKey();
            if (indexKey.contains(query)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    /**
     * Returns true in both branches so onKeyDown treats the back key as consumed.
     */
    private boolean handleBack() {
        if (conversationChanged) {
            finishWithResult();
        } else {
            finish();
        }
        return true;
    }

    /**
     * 将删除的员工id从员工id字符串中去掉
     */
    final String removeIdFromIds(String[] intit_user_ids, int person_id) {
        // Removes only the first member with this id from allMembers, so the title count drops by
        // one.
        for (int i = 0; i < allMembers.size(); i++) {
            if (allMembers.get(i).getPerson_id() == person_id) {
                allMembers.remove(i);
                break;
            }
        }
        StringBuffer sb = new StringBuffer();
        // Each id string must parse as an int or parseInt throws; every entry equal to person_id
        // is skipped.
        for (int i = 0; i < intit_user_ids.length; i++) {
            if (person_id != Integer.parseInt(intit_user_ids[i])) {
                sb.append(intit_user_ids[i]).append(",");
            }
        }
        String result = sb.toString();
        // Cuts the trailing comma the loop leaves: ids 3,7,9 with person 7 build "3,9," and return
        // "3,9"; when every id is removed the buffer is empty and is returned as is.
        if (result.indexOf(",") != -1) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The title shows allMembers.size(), so members must already be loaded; onCreate loads them
     * before initView calls this.
     */
    private void setupTitleAndButtons() {
        if (isAdmin) {
            ((TextView) this.findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_admin_title), allMembers.size()));
        } else {
            ((TextView) this.findViewById(R.id.title_name)).setText(String.format(getString(R.string.mx_message_setting_alluser_title), allMembers.size()));
        }
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        rightButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        // The add button is also hidden when listing admins.
        if (isFixedMultiUserConversation() || isAdmin) { // 固定群组不允许加人
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inviting starts only once the storage permission is granted; a denial does
                // nothing, and the rationale case shows a dialog built from the affected
                // permissions.
                permissionRequest.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        ContactsParams params;
                        // The count of non-system messages is passed to the picker as a JSON
                        // parameter together with the conversation id.
                        int messageNum = ChatDatabase.getInstance(ConversationSettingAllUserActivity.this).countMessagesExcludingSystem(conversation.getConversation_id(), conversation.getCurrent_user_id());

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("message_num", messageNum);
                        jsonObject.put("conversation_id", conversation.getConversation_id());
                        // Mode 101 with current member ids preselected and departments selectable;
                        // the picker's result comes back in onActivityResult under
                        // REQUEST_CONTACTS.
                        params = new ContactsParams.Builder().setMode(101).setSelectedPersons(memberIds).setDeptSelectAble(true).setInviteToConversationParam(jsonObject.toJSONString()).build(ConversationSettingAllUserActivity.this);
                        MXContactsActivity.startContactActivityForResult(ConversationSettingAllUserActivity.this, params, REQUEST_CONTACTS);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> shouldPermissions) {
                        PermissionRequest.showDialog(ConversationSettingAllUserActivity.this, PermissionRequest.deniedPermissionToMsg(shouldPermissions));
                    }
                });


            }

        });

    }

    /**
     * Null and single-user conversations count as not fixed.
     */
    private boolean isFixedMultiUserConversation() {
        if (conversation == null) {
            return false;
        }
        if (!conversation.isMultiUser()) {
            return false;
        }
        return conversation.isFixed();
    }

    /**
     * 判断是否应从管理员列表中排除该用户,群主返回true
     */
    private boolean isNotAdmin(int user_id) {
        if (conversation.getCreator_id() == user_id) { // 群主
            return true;
        }
        String admin_user_idsStr = conversation.getAdmin_user_ids();
        // Returns true when no admin ids are set.
        if (TextUtils.isEmpty(admin_user_idsStr)) { // 没有管理员
            return true;
        }
        // Exact string match on the split ids: admin ids "4,12" with user 12 give false, with user
        // 1 give true.
        List<String> admin_user_ids = Arrays.asList(admin_user_idsStr.split(","));
        return !admin_user_ids.contains(String.valueOf(user_id));
    }

    /**
     * Appends to the four member collections without clearing them, so a reload must clear them
     * first, as the search-result branch does. Returns early, adding nothing, when there is no
     * current identity or no interlocutor ids.
     */
    private void loadMembersFromInterlocutors() {
        String interlocutor_user_ids = conversation.getInterlocutor_user_ids();
        String[] user_ids;

        UserAccount account = AccountHolder.getInstance().getCurrentUser();

        int current_person_id;
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        current_person_id = account.getCurrentIdentity().getId();

        if (interlocutor_user_ids == null || "".equals(interlocutor_user_ids)) {
            return;
        }
        List<ContactPeople> users = new ArrayList<ContactPeople>();
        user_ids = interlocutor_user_ids.split(",");
        for (int i = 0; i < user_ids.length; i++) {
            // Ids missing from the person cache, and people with role code 5, are skipped.
            CachePerson person = PersonCacheManager.getInstance().getCachedPerson(this, user_ids[i]);
            if (person != null && 5 != person.getRole_code()) {
                // In admin-list mode only listed admins who are not the creator pass; otherwise
                // everyone passes.
                if (!isAdmin || !isNotAdmin(person.getPersonID())) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(person.getPersonID());
                    people.setPerson_name(person.getName());
                    people.setLogin_name(person.getLogin_name());
                    people.setAvatar_url(person.getAvatarUrlForDB());
                    people.setPinyin(person.getPinyin());
                    people.setShort_pinyin(person.getShort_pinyin());
                    users.add(people);
                }
            }
        }
        if (users.isEmpty()) {
            return;
        }
        for (ContactPeople people : users) {
            if (people == null) {
                continue;
            }
            // Same key format as the invite and delete paths; with empty pinyin parts the key is
            // just the name.
            String indexKey = people.getPerson_name();
            if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
                indexKey = indexKey + "|" + people.getShort_pinyin();
            }
            if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                indexKey = indexKey + "|" + people.getPinyin();
            }

            memberByKey.put(indexKey, people);
            allMembers.add(people);
            memberIds.add(String.valueOf(people.getPerson_id()));
            visibleMembers.add(people);
        }
    }

    /**
     * Hands the possibly updated conversation back under EXTRA_RESULT_KEY.
     */
    private void finishWithResult() {
        resultCode = Activity.RESULT_OK;
        resultIntent.putExtra(EXTRA_RESULT_KEY, conversation);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Must run before members are loaded, because the conversation and isAdmin decide who is
     * listed.
     */
    private void handleIntentData() {
        isConversationAdmin = getIntent().getBooleanExtra(EXTRA_IS_ADMIN, false);
        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_CONVERSATION_KEY);

        isAdmin = getIntent().getBooleanExtra(EXTRA_ADMIN, false);

    }

    /**
     * The search bar only acts as a button: tapping it opens ConversationPersonSearchActivity with
     * the current conversation, and its result arrives under REQUEST_PERSON_SEARCH.
     */
    private void initView() {
        setContentView(R.layout.mx_conversation_at_people);

        noDataView = (ImageView) findViewById(R.id.nodata);

        listView = (ListView) this.findViewById(R.id.contact_list);

        (findViewById(R.id.mx_dept_group_delete_tip)).setVisibility(View.GONE);
        LinearLayout searchLayout = ((LinearLayout) findViewById(R.id.people_search_view_parent));
        ((LinearLayout) findViewById(R.id.ll_mx_conversation_at_people_at_all)).setVisibility(View.GONE);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationSettingAllUserActivity.this, ConversationPersonSearchActivity.class);
                intent.putExtra("conversation_at_conversation", conversation);
                startActivityForResult(intent, REQUEST_PERSON_SEARCH);
            }
        });
        setupTitleAndButtons();
    }

    /**
     * 准备需要显示的数据
     */
    final void prepareViewData() {
        // Needs the adapter to exist; shows the empty-state image when no members are visible.
        adapterData.clear();
        if (!visibleMembers.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            adapterData.addAll(visibleMembers);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; the contact branch below does not check resultCode.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTACTS) {// 添加联系人

            ContactsResult result = (ContactsResult) data.getSerializableExtra("result_for_choice");
            String invite_code = data.getStringExtra("select_history_message");

            final List<WBPersonPO> persons = result.getPersonResult();
            List<ContactDepartment> departments = result.getDepartmentResult();
            final List<String> peopleIds = new ArrayList<String>();
            // People already in memberIds are dropped, while every chosen department is passed on.
            for (int i = 0; i < persons.size(); i++) {
                String id_str = String.valueOf(persons.get(i).getId());
                if (!this.memberIds.contains(id_str)) { // 去掉重复的用户
                    peopleIds.add(id_str);
                }
            }
            List<String> deptIds = new ArrayList<String>();
            for (int i = 0; i < departments.size(); i++) {
                deptIds.add(String.valueOf(departments.get(i).getDept_id()));
            }
            // With nothing new to invite, no server call is made.
            if (peopleIds.isEmpty() && deptIds.isEmpty()) {
                return;
            }
            String[] ic = null;
            // An empty invite code string gives a null array to the service.
            if (!TextUtils.isEmpty(invite_code)) {
                ic = invite_code.split(",");
            }
            conversationService.inviteToConversation(conversation.getConversation_id(), peopleIds, deptIds, ic, null, null, new ServiceCallback(this, true, getResources().getString(R.string.mx_warning_dialog_title), getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                @Override
                public void success(Object data) {
                    if (data == null) {
                        return;
                    }
                    Conversation api_conversation = (Conversation) data;
                    conversationChanged = true;
                    // The server's conversation replaces the local one but keeps the local notify,
                    // top and state values.
                    api_conversation.setNotify(conversation.getNotify());
                    api_conversation.setTop_at((conversation.getTop_at()));
                    api_conversation.setState(conversation.getState());
                    conversation = api_conversation;
                    // This check still sees the old memberIds, since the new ids are added only
                    // after the loop.
                    for (int i = 0; i < persons.size(); i++) {
                        String id_str = String.valueOf(persons.get(i).getId());
                        if (!memberIds.contains(id_str)) {
                            ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                            people.setPerson_id(persons.get(i).getId());
                            people.setPerson_name(persons.get(i).getName());
                            people.setLogin_name(persons.get(i).getLogin_name());
                            people.setAvatar_url(persons.get(i).getAvatar_urlForDB());
                            people.setPinyin(persons.get(i).getPinyin());
                            people.setShort_pinyin(persons.get(i).getShort_pinyin());
                            String indexKey = people.getPerson_name();
                            if (people.getShort_pinyin() != null && !"".equals(people.getShort_pinyin())) {
                                indexKey = indexKey + "|" + people.getShort_pinyin();
                            }
                            if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                                indexKey = indexKey + "|" + people.getPinyin();
                            }
                            memberByKey.put(indexKey, people);
                            allMembers.add(people);
                        }
                    }

                    memberIds.addAll(peopleIds);

                    // The shown list is reset to all members, now including the invited people.
                    visibleMembers.clear();
                    visibleMembers.addAll(allMembers);

                    ((TextView) ConversationSettingAllUserActivity.this.findViewById(R.id.title_name)).setText(String.format(ConversationSettingAllUserActivity.this.getString(R.string.mx_message_setting_alluser_title), allMembers.size()));

                    prepareViewData();
                    // Evicts the cached image at the conversation's avatar URL, built from the
                    // server host and the avatar path.
                    KitCommonUtils.clearImageDiskCache(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url());
                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

            });
        } else if (requestCode == REQUEST_PERSON_SEARCH && resultCode == Activity.RESULT_OK) {
            // A returned conversation means membership changed during search, so all four
            // collections are cleared and rebuilt from its interlocutor ids; otherwise the extra
            // holds one chosen person whose detail is opened.
            Conversation conversation = (Conversation) data.getSerializableExtra("conversation");
            if (conversation != null) {
                this.conversation = conversation;
                conversationChanged = true;
                visibleMembers.clear();
                allMembers.clear();
                memberIds.clear();
                memberByKey.clear();
                loadMembersFromInterlocutors();
                prepareViewData();
            } else {
                ContactPeople person = (ContactPeople) data.getSerializableExtra("sing_selected_result");
                KitCommonUtils.openContactDetailDefault(ConversationSettingAllUserActivity.this, person.getPerson_id());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initView calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntentData();
        // Members load before initView because the title shows allMembers.size().
        loadMembersFromInterlocutors();
        permissionRequest = new PermissionRequest(this);

        initView();

        // Created after initView; it is only used from click and result callbacks.
        conversationService = new ConversationService();

        adapter = new ContactPeopleAdapter(this, adapterData);
        View headView = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
        // This footer is the divider whose position equals visibleMembers.size(); it is added
        // before setAdapter.
        listView.addFooterView(headView);
        listView.setAdapter(adapter);

        prepareViewData();

        setupItemListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                return handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private ExecutorService executor = Executors.newFixedThreadPool(10);

    /**
     * Package-visible because DeleteMemberDialogListener sends the removal request through it.
     */
    ConversationService conversationService = null;

}
