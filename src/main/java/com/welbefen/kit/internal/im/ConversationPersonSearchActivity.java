/*
 * Lets the user search the members of a conversation by name, login name or pinyin, then pick one
 * person, pick several, or long-press one to remove them from the conversation. onCreate calls
 * handleIntentData, which builds a lookup map of eligible members. Each keystroke runs search over
 * that map and refills searchResults, the list the adapter shows. Multi-selection lives in the
 * static list ConversationAtPersonActivity.selectedPeople, shared with that class: toggling edits
 * it along with a strip of chips, and onResume rebuilds the strip from it. Removal goes through
 * DeleteUserClickListener and DeleteUserCallback, which edit this activity's conversation, map and
 * results directly.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.ContactPeopleAdapter;
import unnamed.PersonCacheManager;
import unnamed.ActivityResourceHolder;
import unnamed.ConversationMessageHelper;
import unnamed.ChatMessageHelper;

public class ConversationPersonSearchActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Keys shared with callers: the boolean and list extras are read in handleIntentData, and
     * EXTRA_SING_SELECTED_RESULT keys the person returned in single-choice mode.
     */
    public static final String EXTRA_CONVERSATION = "conversation_at_conversation";
    public static final String EXTRA_SELECTED_PEOPLE_IDS = "selected_people_ids";
    public static final String EXTRA_MULTI_SELECTED_RESULT = "multi_selected_result";
    public static final String EXTRA_SING_SELECTED_RESULT = "sing_selected_result";
    public static final String EXTRA_SELECT_CONVERSATION_ADMINS = "select_conversation_admins";
    // 是否是删除群成员，如果是删除管理员的话，就不能删除。
    public static final String EXTRA_CONVERSATION_DELETE_USERS = "conversation_delete_users";
    public static final String EXTRA_NEW_ADMIN = "new_admin";
    public static final String EXTRA_CHOICE_MODE_MULTIPLE = "choice_mode_multiple";
    /**
     * Key of the id list that handleIntentData stores in adminIds; those ids are skipped when
     * choosing admins and are also passed to the adapter.
     */
    public static final String EXTRA_CONTACT_VIP_DATA_ID = "contact_vip_data_id";
    // 通讯录列表
    private ListView contactListView;
    // 取消搜索移动框
    private ImageButton closeButton;
    // 搜索框
    private EditText searchInput;
    // 显示没有搜索结果的内容
    LinearLayout noDataView;
    /**
     * Horizontal strip holding one chip view per selected person, inside selectedScrollView.
     */
    private LinearLayout selectedContainer;
    /**
     * Holds the confirm button and is shown only while the shared selection list is non-empty.
     */
    private View footerView;
    private MXThemeButton confirmButton;
    private HorizontalScrollView selectedScrollView;
    // 是否添加管理员
    private boolean isNewAdmin;
    // 是否能够多选
    private boolean isMultipleChoice;
    // 是否是删除群成员
    private boolean isDeleteUsers;
    // 是否是删除禁言成员
    private boolean isDeleteProhibited;
    // 管理员列表Id
    private ArrayList<String> adminIds = new ArrayList<String>();
    // 可供搜索的对话成员
    private List<ContactPeople> selectedPeople = new ArrayList<ContactPeople>();
    // <联系人Name, ContactPeople>
    Map<String, ContactPeople> peopleByName = new HashMap<String, ContactPeople>();
    // 是否是选择@的人
    private boolean isAtSelectPerson = false;

    /**
     * 正在搜索的结果，全部
     */
    List<ContactPeople> searchResults = new ArrayList<ContactPeople>();
    /**
     * Number of ids in the member id string, set in handleIntentData; it stays -1 when that string
     * is null or empty.
     */
    private int selectedTotal = -1;
    // 联系人列表的adapter
    ContactPeopleAdapter adapter = null;
    /**
     * Read from the intent; DeleteUserCallback rewrites its interlocutor ids after a successful
     * removal.
     */
    Conversation conversation;

    // 直接已经选择的联系人：
    private Map<String, View> selectedViews = new HashMap<String, View>();
    /**
     * Built at the end of onCreate and released in onDestroy.
     */
    private ActivityResourceHolder activityResourceHolder;
    /**
     * Avatar options for the chips: the default avatar shows while loading and on error.
     */
    private RequestOptions imageOptions = new RequestOptions()
            .skipMemoryCache(false)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar);

    /**
     * Puts the size of the shared selection list into the confirm button text through a format
     * string resource.
     */
    private void updateOkButtonText() {
        confirmButton.setText(String.format(getResources()
                        .getString(R.string.mx_common_ok_number),
                ConversationAtPersonActivity.selectedPeople.size()));
    }

    private void updateFooterVisibility() {
        if(ConversationAtPersonActivity.selectedPeople.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rewrites each selected person's name from HTML markup to plain text in place, in the shared
     * static list. It then finishes with RESULT_OK and an Intent with no extras, so the
     * multi-selection travels only through that static list.
     */
    private void confirmSelection() {
        //对所有已选联系人的人名进行html转换
        for (ContactPeople p : ConversationAtPersonActivity.selectedPeople) {
            Spanned spanName = Html.fromHtml(p.getPerson_name());
            p.setPerson_name(spanName.toString());
        }
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Single-choice exit: returns the tapped person, a copy made in search, under
     * EXTRA_SING_SELECTED_RESULT.
     */
    private void returnSingleResult(ContactPeople result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SING_SELECTED_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    // 删除已经选择的成员
    final String removeIdFromIds(String[] ids, int removedId) {
        // Called by DeleteUserCallback after the server removes a member. It drops the first entry
        // with that person_id from the searchable member list, then rebuilds the comma-separated
        // id string without it.
        for (int i = 0; i < selectedPeople.size(); i++) {
            if (selectedPeople.get(i).getPerson_id() == removedId) {
                selectedPeople.remove(i);
                break;
            }
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            // Every id must parse as an int, or parseInt throws NumberFormatException; every
            // occurrence of removedId is dropped.
            if (removedId != Integer.parseInt(ids[i])) {
                result.append(ids[i]);
                result.append(",");
            }
        }
        String re = result.toString();
        // Strips the trailing comma: ids {"3","7","9"} with removedId 7 build "3,9," and return
        // "3,9". If nothing is kept, the buffer is "" and is returned as is.
        return re.indexOf(",") != -1 ? re.substring(0, re.length() - 1) : re;
    }

    /**
     * Add listeners to the views
     */
    private void addListener() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // An empty box hides both the list and the no-result view instead of searching,
                // since every key contains "" and a search would list all members.
                if (TextUtils.isEmpty(key)) {
                    contactListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    search(key);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 取消搜索
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击联系人触发
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes searchResults, the adapter's data list. A tap toggles in
                // multi-choice mode; otherwise it returns that person and finishes.
                if (isMultipleChoice) {// 多选
                    toggleSelection(searchResults.get(position));
                } else {
                    returnSingleResult(searchResults.get(position));
                }
            }
        });
        // 点击确定返回数据
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                confirmSelection();
            }
        });
        // 滑动的时候，软键盘消失
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard on any scroll state change, including the start of a drag.
                KitCommonUtils.hideKeyboard(ConversationPersonSearchActivity.this,
                        searchInput);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Adds or removes the person depending on whether its person_id is already in the shared list,
     * then refreshes the count, footer and list check marks. A chip's click listener calls this
     * too, so tapping a chip deselects that person.
     */
    private void toggleSelection(ContactPeople people) {
        if (isSelected(people)) {// 已经选上
            updateSelectedView(people, false);
        } else {
            updateSelectedView(people, true);
        }
        updateOkButtonText();
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    private void updateSelectedView(ContactPeople people, boolean isSelected) {
        if (isSelected) {// 选中
            View selectedItem = LayoutInflater.from(this).inflate(
                    R.layout.mx_contact_list_selected_item, null);
            ImageView selectedIcon = (ImageView) selectedItem.findViewById(R.id.seleced_avatar);
            TextView selectedName = (TextView) selectedItem.findViewById(R.id.seleced_name);
            selectedItem.setTag(people);
            // A chip already exists for this id: it returns before touching the shared list or the
            // strip, so repeated calls never add a second chip.
            if (selectedViews.keySet().contains(String.valueOf(people.getPerson_id()))) {
                return;
            }
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(people.getAvatar_url()), selectedIcon, imageOptions);
            selectedName.setText(Html.fromHtml(people.getPerson_name()));
            // refreshSelectedViews passes entries of the shared list itself; without this check
            // each resume would append duplicates.
            if (!isSelected(people)) {
                ConversationAtPersonActivity.selectedPeople.add(people);
            }
            // Chips are keyed by person_id as a String, matching the lookup in the removal branch.
            selectedViews.put(String.valueOf(people.getPerson_id()), selectedItem);
            selectedContainer.addView(selectedItem);
            selectedItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the person on the chip, so toggleSelection sees them as
                    // selected and removes them.
                    ContactPeople p = (ContactPeople) v.getTag();
                    toggleSelection(p);
                }
            });
        } else {
            // Removal goes by person_id, because the passed person is usually a copy from search,
            // not the stored object.
            removeSelectedPerson(people);
            View selectedItem = selectedViews.get(String.valueOf(people.getPerson_id()));
            if (selectedItem != null) {
                selectedContainer.removeView(selectedItem);
                selectedViews.remove(String.valueOf(people.getPerson_id()));
            }
        }
        selectedContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms it scrolls the strip; HorizontalScrollView clamps the large x
                // offset to its range, so the strip ends at its right edge.
                selectedScrollView.smoothScrollTo(9999, 0);
            }
        }, 500);
    }

    /**
     * 用于判断当前checkbox是否勾上
     */
    private boolean isSelected(ContactPeople people) {
        // Compares by person_id, not by reference, because search hands out copies; this is a
        // linear scan of the shared list.
        int id = people.getPerson_id();
        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            if (id == ConversationAtPersonActivity.selectedPeople.get(i).getPerson_id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 新建一个联系人
     */
    private ContactPeople copyPeople(ContactPeople c) {
        // Makes a new ContactPeople with the same field values, so the adapter and the result
        // Intent get objects other than the entries in peopleByName. search calls it for every
        // hit.
        ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
        people.setId(c.getId());
        people.setPerson_id(c.getPerson_id());
        people.setAccount_id(c.getAccount_id());
        people.setPerson_name(c.getPerson_name());
        people.setMobile_number(c.getMobile_number());
        people.setWork_number(c.getWork_number());
        people.setPreferred_mobile(c.getPreferred_mobile());
        people.setPinyin(c.getPinyin());
        people.setShort_pinyin(c.getShort_pinyin());
        people.setRole_code(c.getRole_code());
        people.setAvatar_url(c.getAvatar_url());
        people.setDept_name(c.getDept_name());
        people.setPosition(c.getPosition());
        people.setDept_id(c.getDept_id());
        people.setDept_code(c.getDept_code());
        people.setDisplay_order(c.getDisplay_order());
        people.setNetwork_id(c.getNetwork_id());
        people.setCreated_at(c.getCreated_at());
        people.setUpdated_at(c.getUpdated_at());
        people.setHidden(c.getHidden());
        people.setEmail(c.getEmail());
        people.setEmp_code(c.getEmp_code());
        people.setLogin_name(c.getLogin_name());
        people.setCall_phones(c.getCall_phones());
        people.setEmail_exts(c.getEmail_exts());
        people.setAuto_subscribed(c.isAuto_subscribed());
        people.setAdmin(c.isAdmin());
        people.setPermission(c.getPermission());
        people.setOnline(c.getOnline());
        people.setTitle(c.getTitle());
        people.setChecked(c.isChecked());
        return people;
    }

    /**
     * Rebuilds the strip from scratch out of the shared list. Clearing selectedViews first
     * matters, since updateSelectedView returns early for ids still present there. It needs
     * adapter, which onCreate creates before onResume calls this.
     */
    private void refreshSelectedViews() {
        selectedViews.clear();
        selectedContainer.removeAllViews();
        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            updateSelectedView(ConversationAtPersonActivity.selectedPeople.get(i), true);
        }
        updateOkButtonText();
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * 按person_id从已选联系人中移除
     */
    private void removeSelectedPerson(ContactPeople people) {
        // Finds the stored entry by person_id (the last one if several match) and removes that
        // object, because the argument may be a copy.
        int removeId = people.getPerson_id();
        ContactPeople removePeople = null;
        for (int i = 0; i < ConversationAtPersonActivity.selectedPeople.size(); i++) {
            ContactPeople p = ConversationAtPersonActivity.selectedPeople.get(i);
            if (removeId == p.getPerson_id()) {
                removePeople = p;
            }
        }
        if (removePeople != null) {
            ConversationAtPersonActivity.selectedPeople.remove(removePeople);
        }
    }

    private void handleIntentData() {
        Intent intent = getIntent();
        // In @-mention mode, members with role code 5 are kept; otherwise they are left out
        // further down.
        isAtSelectPerson = intent.getBooleanExtra("is_at_select_person", false);
        isNewAdmin = getIntent().getBooleanExtra(EXTRA_NEW_ADMIN, false);
        isMultipleChoice = getIntent().getBooleanExtra(EXTRA_CHOICE_MODE_MULTIPLE, false);
        adminIds = getIntent().getStringArrayListExtra(EXTRA_CONTACT_VIP_DATA_ID);
        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_CONVERSATION);
        boolean isSelectConversationAdmins = getIntent().getBooleanExtra(EXTRA_SELECT_CONVERSATION_ADMINS, false);
        isDeleteUsers = getIntent().getBooleanExtra(EXTRA_CONVERSATION_DELETE_USERS, false);
        isDeleteProhibited = getIntent().getBooleanExtra("conversation_delete_prohibited_users", false);
        // Members are built only when a current user with an identity exists; otherwise the map
        // stays empty and every search shows no results. The intent must carry a Conversation, as
        // it is dereferenced below.
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            List adminUserList = new ArrayList();
            // True only when deleting members, hasAdminAuthority() returns true and the current
            // identity is not the creator. Only then are admin ids collected, which hides those
            // admins from the delete list; the creator is hidden in every delete-members case.
            boolean isDeleteConvUserCreadtor = isDeleteUsers && conversation.hasAdminAuthority()
                    && conversation.getCreator_id() != userAccount.getCurrentIdentity().getId() ? true
                    : false;
            if (isDeleteConvUserCreadtor && !TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
                adminUserList = Arrays.asList(conversation.getAdmin_user_ids().split(","));
            }
            boolean isDeptGuest = conversation.isIs_dept_conv();
            String interlocutorIds = conversation.getInterlocutor_user_ids();
            // 部门对话显示guestids
            if (isDeptGuest && isDeleteUsers) {
                // Chooses the source of member ids: department guest ids when deleting members of
                // a department conversation, prohibited user ids when removing prohibited users,
                // otherwise the interlocutor ids.
                interlocutorIds = conversation.getDept_guest_user_ids();
            } else if (isDeleteProhibited) {
                interlocutorIds = conversation.getProhibitedUserIds();
            }
            int currentId = userAccount.getCurrentIdentity().getId();
            List<ContactPeople> list = new ArrayList<ContactPeople>();
            if (interlocutorIds != null && !"".equals(interlocutorIds)) {
                String[] ids = interlocutorIds.split(",");
                // Counts all ids before any are skipped.
                selectedTotal = ids.length;
                for (int i = 0; i < selectedTotal; i++) {
                    if (isDeleteUsers
                            && (adminUserList.contains(ids[i]) || String.valueOf(conversation.getCreator_id()).equals(ids[i]))) {
                        continue;
                    }
                    String database_id = ids[i];
                    // Ids with no cached person are skipped, so the list can be shorter than
                    // selectedTotal.
                    CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(this, database_id);
                    if (cachePerson != null) {
                        ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                        people.setPerson_id(cachePerson.getPersonID());
                        people.setPerson_name(cachePerson.getName());
                        people.setLogin_name(cachePerson.getLogin_name());
                        people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                        people.setPinyin(cachePerson.getPinyin());
                        people.setShort_pinyin(cachePerson.getShort_pinyin());
                        int role_code = cachePerson.getRole_code();
                        people.setRole_code(role_code);
                        if (isAtSelectPerson) {// 选择@的人
                            list.add(people);
                        } else {
                            // Outside @-mention mode, members with role code 5 are not listed.
                            if (role_code != 5) {
                                list.add(people);
                            }
                        }
                    }
                }

                for (ContactPeople people : list) {
                    if (people != null) {
                        if (isSelectConversationAdmins) {
                            // When choosing admins, ids already in adminIds are left out.
                            if (adminIds != null && adminIds.contains(String.valueOf(people.getPerson_id()))) {
                                continue;
                            }
                        }
                        // 选择管理员时，符合条件的创建者不加入列表
                        if (isSelectConversationAdmins
                                && people.getPerson_id() == conversation.getCreator_id()
                                && ConversationMessageHelper.getInstance().isAdmin(conversation, conversation.getCurrent_user_id())) {
                            continue;
                        }
                        // The search key joins name, login name and pinyin with "|"; for example,
                        // name "Wang Fang", login "wangf" and pinyin "wangfang" give "Wang
                        // Fang|wangf|wangfang". DeleteUserCallback rebuilds the same key to remove
                        // an entry, so both must stay in step.
                        String key = people.getPerson_name();
                        if (!TextUtils.isEmpty(people.getLogin_name())) {
                            key += "|" + people.getLogin_name();
                        }
                        if ((people.getPinyin() != null) && !"".equals(people.getPinyin())) {
                            key += "|" + people.getPinyin();
                        }

                        // 自己不能够选择自己
                        if (people.getPerson_id() == currentId) {
                            // The current identity is never offered.
                            continue;
                        }
                        // Equal keys overwrite: of two members with the same name, login and
                        // pinyin, only the later one stays searchable.
                        peopleByName.put(key, people);
                        selectedPeople.add(people);
                    }
                }
            }
        }
    }

    /**
     * 即时查询联系人
     */
    private synchronized void search(String key) {
        // Case-sensitive substring match on the joined key, so part of a name, login name or
        // pinyin finds the person. A query spanning the separator, such as "g|w", can match too.
        searchResults.clear();
        List<ContactPeople> admins = new ArrayList<ContactPeople>();
        for (String name : peopleByName.keySet()) {
            if (name.contains(key)) {
                ContactPeople p = peopleByName.get(name);
                // Hits with role code 5 are gathered apart and appended after the others; within
                // each group, order follows HashMap iteration, which is unsorted.
                if (p.getRole_code() == 5) {
                    admins.add(copyPeople(p));
                } else {
                    searchResults.add(copyPeople(p));
                }
            }
        }
        searchResults.addAll(admins);
        if (searchResults.isEmpty()) {
            contactListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            contactListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            // The adapter gets the key for display; its list is the same searchResults object,
            // refilled in place.
            adapter.setSearchKey(key);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_conversation_people_search_layout);
        // Shows a watermark overlay when the currently open chat conversation is a secrecy one.
        if (ChatMessageHelper.isSecrecyConversation(MXUIEngine.getInstance()
                .getChatManager().getCurrentOpenConversation())) {
            findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            KitCommonUtils.addWaterMark(findViewById(R.id.mx_conversation_water),
                    WindowUtils.getDisplayMetrics(this).density);
        } else {
            findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        contactListView = (ListView) findViewById(R.id.contact_list);
        closeButton = (ImageButton) findViewById(R.id.title_left_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        noDataView = (LinearLayout) findViewById(R.id.nodata);
        selectedContainer = (LinearLayout) findViewById(R.id.selected_person_container);
        footerView = findViewById(R.id.footer);
        confirmButton = (MXThemeButton) findViewById(R.id.btn_ok);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.selectd_scroll);
        // handleIntentData runs before the adapter is built, and addListener needs only the views
        // found above.
        handleIntentData();
        addListener();
        adapter = new ContactPeopleAdapter(this, searchResults);
        adapter.setMultipleChoice(isMultipleChoice);
        adapter.setAdminIds(adminIds);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemLongClickListener(this);
        // 自动弹开关键盘
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the keyboard on the search box 200 ms after creation.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 2);
            }
        }, 200);
        activityResourceHolder = new ActivityResourceHolder.Builder(this).withDefaultOptions()
                .build();
    }

    @Override
    protected void onDestroy() {
        // Releases the holder once and clears the reference.
        if (activityResourceHolder != null) {
            activityResourceHolder.release();
            activityResourceHolder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> arg0, View arg1,
                                   int position, long arg3) {
        // Asks for confirmation before removing the pressed search result from the conversation;
        // OK hands it to DeleteUserClickListener. Returning true consumes the long press, so no
        // item click follows.
        MXDialog.Builder builder = new MXDialog.Builder(this);
        final ContactPeople showProvinceModal = searchResults.get(position);
        builder.setMessage(R.string.mx_message_setting_alluser_ask_delete);
        builder.setPositiveButton(R.string.mx_ok,
                new DeleteUserClickListener(this, showProvinceModal));
        builder.setNegativeButton(R.string.mx_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground.
        KitCommonUtils.hideKeyboard(ConversationPersonSearchActivity.this,
                searchInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the strip, count and footer with the shared selection list on every resume,
        // including the first one after onCreate.
        refreshSelectedViews();
    }
}
