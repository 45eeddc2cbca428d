/*
 * Lets the user search the members of one conversation and pick one or several of them. onCreate
 * reads the options from the intent, builds the views, loads members from the person cache into
 * allPeople and peopleByKey, and then rebuilds chips for ids that are already selected. Each text
 * change runs search, which refills the list the adapter shows. Clicks go through toggleSelection,
 * which edits the shared selectedIds, adds or removes a chip through updateSelectedItem, and
 * refreshes the OK count and the footer. The screen closes with RESULT_OK, a single picked person,
 * or result code 2001.
 */
package com.welbefen.kit.internal.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.welbefen.kit.internal.common.view.NoDataView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ConversationMemberSelectAdapter;
import unnamed.ChatMessageHelper;

/**
 * Search screen for picking conversation members. Selection state lives in the shared static
 * ConversationMemberSelectActivity.selectedIds, so every change made here shows up in that
 * list even if this screen is cancelled.
 */
public class ConversationMemberSelectSearchActivity extends BaseActivity {
    private ImageButton titleLeftButton;
    private Conversation conversation;
    private EditText searchInput;
    private RecyclerView contactList;
    private ConversationMemberSelectAdapter adapter;
    private NoDataView noDataView;
    private View conversationWaterView;
    private LinearLayout multiChooseFooter;
    private Button okButton;
    /**
     * Identity id of the logged-in user, set in onCreate; loadConversationMembers uses it to drop
     * the user's own entry when allow_select_self is false.
     */
    private int currentPersonId;
    private RequestOptions avatarOptions = (new RequestOptions()).skipMemoryCache(false).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar);
    /**
     * Ids passed in as already selected; unless canRemoveSelectedUsers is true, toggleSelection
     * ignores clicks on them, so they can be neither added nor removed here.
     */
    private ArrayList<String> selectedUserIds;
    private LinearLayout selectedPersonContainer;
    private HorizontalScrollView selectedScrollView;
    private boolean canRemoveSelectedUsers = false;
    private boolean multiChoose = true;
    private boolean allowSelectSelf = true;
    /**
     * A value of zero or less means no limit; the intent default is -1.
     */
    private int selectMostCount;

    private void updateOkButton() {
        // The count covers every id in selectedIds, including ids that have no chip because they
        // are not members of this conversation.
        this.okButton.setText(String.format(this.getResources().getString(R.string.mx_common_ok_number), ConversationMemberSelectActivity.selectedIds.size()));
    }

    private void updateFooterVisibility() {
        if (ConversationMemberSelectActivity.selectedIds.isEmpty()) {
            this.multiChooseFooter.setVisibility(View.GONE);
        } else {
            this.multiChooseFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the same list instance handed to the adapter in initView, so search must clear and
     * refill it in place rather than assign a new list.
     */
    private List<ContactPeople> displayedPeople = new ArrayList<>();
    private List<ContactPeople> allPeople = new ArrayList<>();
    /**
     * Keys are the combined name|login name|pinyin strings, so two members with identical keys
     * overwrite each other and only the last one stays searchable.
     */
    private Map<String, ContactPeople> peopleByKey = new HashMap<>();
    /**
     * Maps a person id string to its chip view in the selected strip; it is used to avoid
     * duplicate chips and to find the chip to remove.
     */
    private Map<String, View> selectedViews = new HashMap<>();

    /**
     * Linear scan of allPeople that compares the int person id, as a decimal string, with the
     * given id; it returns null when no member matches.
     */
    private ContactPeople findPersonById(String personId) {
        Iterator iterator = this.allPeople.iterator();

        ContactPeople result;
        while (true) {
            if (!iterator.hasNext()) {
                result = null;
                break;
            }

            ContactPeople people = (ContactPeople) iterator.next();
            if (people != null && TextUtils.equals(String.valueOf(people.getPerson_id()), personId)) {
                result = people;
                break;
            }
        }

        return result;
    }

    /**
     * Sets result code 2001 with no data and closes the screen; any selection changes already made
     * to the shared list are kept.
     */
    private boolean exitWithCancel() {
        this.setResult(2001);
        this.finish();
        return true;
    }

    /**
     * checkLimit is true for list clicks and false for chip clicks, so removing through a chip
     * never triggers the limit toast.
     */
    private void toggleSelection(final ContactPeople contactPeople, boolean checkLimit) {
        int personId = contactPeople.getPerson_id();
        // Ids in selectedUserIds are locked unless removal is allowed; when the list is null,
        // every member can be toggled.
        if (this.canRemoveSelectedUsers || this.selectedUserIds == null || !this.selectedUserIds.contains(String.valueOf(personId))) {
            if (ConversationMemberSelectActivity.selectedIds.contains(String.valueOf(personId))) {
                ConversationMemberSelectActivity.selectedIds.remove(String.valueOf(personId));
                this.updateSelectedItem(contactPeople, false);
            } else {
                // Example: with selectMostCount 3 and three ids already selected, a fourth click
                // shows the limit toast and returns before anything changes, so the count and
                // footer stay as they are.
                if (this.selectMostCount > 0 && checkLimit && ConversationMemberSelectActivity.selectedIds.size() >= this.selectMostCount) {
                    KitCommonUtils.showToast(ConversationMemberSelectSearchActivity.this, ConversationMemberSelectSearchActivity.this.getString(R.string.mx_contact_most_limit_count_tip, this.selectMostCount), Toast.LENGTH_SHORT);
                    return;
                }

                ConversationMemberSelectActivity.selectedIds.add(String.valueOf(personId));
                this.updateSelectedItem(contactPeople, true);
            }

            this.updateOkButton();
            this.updateFooterVisibility();
            // Redraws the whole list so the rows' check state follows the shared selection.
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds or removes a person's chip in the horizontal strip; the chip is keyed by person id, so
     * copies made by search and the original members map to the same chip.
     */
    private void updateSelectedItem(final ContactPeople contactPeople, boolean selected) {
        View v;
        if (selected) {
            // The view is inflated before the duplicate check, so for an already shown person it
            // is discarded and the method returns without scrolling.
            v = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView avatar = v.findViewById(R.id.seleced_avatar);
            TextView name = v.findViewById(R.id.seleced_name);
            v.setTag(contactPeople);
            if (this.selectedViews.keySet().contains(String.valueOf(contactPeople.getPerson_id()))) {
                return;
            }

            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(contactPeople.getAvatar_url()), avatar, this.avatarOptions);
            name.setText(contactPeople.getPerson_name());
            this.selectedViews.put(String.valueOf(contactPeople.getPerson_id()), v);
            this.selectedPersonContainer.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ContactPeople tag = (ContactPeople) view.getTag();
                    // Clicking a chip toggles its person again, which removes the selection
                    // because a chip exists only while the person is selected.
                    ConversationMemberSelectSearchActivity.this.toggleSelection(tag, false);
                }
            });
        } else {
            v = this.selectedViews.get(String.valueOf(contactPeople.getPerson_id()));
            if (v != null) {
                this.selectedPersonContainer.removeView(v);
                this.selectedViews.remove(String.valueOf(contactPeople.getPerson_id()));
            }
        }

        // After half a second the strip scrolls 50dp further right so that a newly added chip
        // comes into view; this also runs after a removal.
        this.selectedPersonContainer.postDelayed(new Runnable() {
            public void run() {
                ConversationMemberSelectSearchActivity.this.selectedScrollView.smoothScrollTo(ConversationMemberSelectSearchActivity.this.selectedScrollView.getScrollX() + WindowUtils.dip2px(ConversationMemberSelectSearchActivity.this, 50.0F), 0);
            }
        }, 500L);
    }

    /**
     * Rebuilds chips for the shared selection when the screen opens; it needs both initView and
     * loadConversationMembers to have run, because it uses the views and searches allPeople.
     */
    private void restoreSelectedViews() {
        Iterator iterator = ConversationMemberSelectActivity.selectedIds.iterator();

        while (iterator.hasNext()) {
            String personId = (String) iterator.next();
            ContactPeople people = this.findPersonById(personId);
            // Selected ids that do not belong to this conversation's loaded members get no chip.
            if (people != null) {
                this.updateSelectedItem(people, true);
            }
        }

        this.updateOkButton();
        this.updateFooterVisibility();
    }

    /**
     * Field-by-field copy, so the rows shown by search are separate objects from the entries in
     * allPeople and peopleByKey.
     */
    private ContactPeople copyPerson(ContactPeople original) {
        ContactPeople copy = new ContactPeople(IContact.ContactType.PEOPLE);
        copy.setId(original.getId());
        copy.setPerson_id(original.getPerson_id());
        copy.setAccount_id(original.getAccount_id());
        copy.setPerson_name(original.getPerson_name());
        copy.setMobile_number(original.getMobile_number());
        copy.setWork_number(original.getWork_number());
        copy.setPreferred_mobile(original.getPreferred_mobile());
        copy.setPinyin(original.getPinyin());
        copy.setShort_pinyin(original.getShort_pinyin());
        copy.setRole_code(original.getRole_code());
        copy.setAvatar_url(original.getAvatar_url());
        copy.setDept_name(original.getDept_name());
        copy.setPosition(original.getPosition());
        copy.setDept_id(original.getDept_id());
        copy.setDept_code(original.getDept_code());
        copy.setDisplay_order(original.getDisplay_order());
        copy.setNetwork_id(original.getNetwork_id());
        copy.setCreated_at(original.getCreated_at());
        copy.setUpdated_at(original.getUpdated_at());
        copy.setHidden(original.getHidden());
        copy.setEmail(original.getEmail());
        copy.setEmp_code(original.getEmp_code());
        copy.setLogin_name(original.getLogin_name());
        copy.setCall_phones(original.getCall_phones());
        copy.setEmail_exts(original.getEmail_exts());
        copy.setAuto_subscribed(original.isAuto_subscribed());
        copy.setAdmin(original.isAdmin());
        copy.setPermission(original.getPermission());
        copy.setOnline(original.getOnline());
        copy.setTitle(original.getTitle());
        copy.setChecked(original.isChecked());
        return copy;
    }

    /**
     * Builds the member list from the conversation's comma-separated user ids by looking up each
     * one in the person cache; ids missing from the cache are skipped.
     */
    private void loadConversationMembers() {
        List<ContactPeople> members = new ArrayList();
        String userIds = this.conversation.getInterlocutor_user_ids();
        // With a null or empty id string, both collections stay empty and every search shows the
        // no-data view.
        if (userIds != null && !"".equals(userIds)) {
            String[] ids = userIds.split(",");
            String[] idArray = ids;
            int count = ids.length;

            int index;
            for (index = 0; index < count; ++index) {
                String userId = idArray[index];
                CachePerson cachePerson = PersonCacheManager.getInstance().getPerson(this, userId);
                if (cachePerson != null) {
                    ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
                    people.setPerson_id(cachePerson.getPersonID());
                    people.setPerson_name(cachePerson.getName());
                    people.setLogin_name(cachePerson.getLogin_name());
                    people.setAvatar_url(cachePerson.getAvatarUrlForDB());
                    people.setPinyin(cachePerson.getPinyin());
                    people.setShort_pinyin(cachePerson.getShort_pinyin());
                    people.setRole_code(cachePerson.getRole_code());
                    if (people.getPerson_id() != this.currentPersonId || this.allowSelectSelf) //过滤掉自己
                        if (people.getRole_code() != 5) {
                            members.add(people);
                        }
                }
            }

            for (Iterator iterator = members.iterator(); iterator.hasNext(); ) {
                ContactPeople people = (ContactPeople) iterator.next();
                if (people != null) {
                    // 搜索键：姓名|登录名|拼音
                    String searchKey = people.getPerson_name();
                    if (!TextUtils.isEmpty(people.getLogin_name())) {
                        searchKey = searchKey + "|" + people.getLogin_name();
                    }

                    if (people.getPinyin() != null && !"".equals(people.getPinyin())) {
                        searchKey = searchKey + "|" + people.getPinyin();
                    }

                    this.allPeople.add(people);
                    this.peopleByKey.put(searchKey, people);
                }
            }

        }
    }

    /**
     * Defaults when an extra is absent: multi choice on, selecting oneself allowed, no removal of
     * preselected users, and a limit of -1, which means none.
     */
    private void handleIntentData() {
        this.conversation = (Conversation) this.getIntent().getSerializableExtra("conversation");
        this.canRemoveSelectedUsers = this.getIntent().getBooleanExtra("can_remove_selected_users", false);
        this.multiChoose = this.getIntent().getBooleanExtra("multi_choose", true);
        this.allowSelectSelf = this.getIntent().getBooleanExtra("allow_select_self", true);
        this.selectedUserIds = this.getIntent().getStringArrayListExtra("selected_user_ids");
        this.selectMostCount = this.getIntent().getIntExtra("select_person_most_count", -1);
    }

    private void initView() {
        this.titleLeftButton = findViewById(R.id.title_left_button);
        this.titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ConversationMemberSelectSearchActivity.this.exitWithCancel();
            }
        });
        this.searchInput = findViewById(R.id.search_input);
        this.contactList = findViewById(R.id.contact_list);
        this.noDataView = findViewById(R.id.nodata);
        this.conversationWaterView = findViewById(R.id.mx_conversation_water);
        this.multiChooseFooter = findViewById(R.id.mx_multi_choose_footer);
        this.okButton = findViewById(R.id.btn_ok);
        this.selectedPersonContainer = findViewById(R.id.selected_person_container);
        this.selectedScrollView = findViewById(R.id.selectd_scroll);
        this.contactList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same flags as this activity so that row state matches what
        // toggleSelection allows.
        this.adapter = new ConversationMemberSelectAdapter(this.displayedPeople);
        this.adapter.setMultiChoose(this.multiChoose);
        this.adapter.setSelectedUserIds(this.selectedUserIds);
        this.adapter.setCanRemoveSelected(this.canRemoveSelectedUsers);
        this.contactList.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener((adapter, view, position) -> {
            final ContactPeople people = displayedPeople.get(position);
            if (people != null) {
                // In single-choice mode the clicked row, a copy made by search, is returned under
                // single_result and the screen closes without touching the shared selection.
                if (!multiChoose) {
                    Intent data = new Intent();
                    data.putExtra("single_result", people);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    toggleSelection(people, true);
                }

            }
        });
        this.okButton.setOnClickListener(view -> {
            // The result carries no data; the caller reads the choice from the shared selectedIds.
            setResult(RESULT_OK, new Intent());
            finish();
        });

    }

    /**
     * Matching is a case-sensitive substring test against each combined key. Iteration follows
     * HashMap order, so the order of the results is not fixed from one run to the next.
     */
    private void search(String keyword) {
        this.displayedPeople.clear();
        List<ContactPeople> roleFivePeople = new ArrayList();
        Iterator iterator = this.peopleByKey.keySet().iterator();

        while(iterator.hasNext()) {
            String key = (String)iterator.next();
            if (key.contains(keyword)) {
                ContactPeople people = this.peopleByKey.get(key);
                if (people.getRole_code() == 5) {
                    roleFivePeople.add(this.copyPerson(people));
                } else{
                    this.displayedPeople.add(this.copyPerson(people));

                }
            }
        }
        // Role-5 matches are appended after all other matches.
        this.displayedPeople.addAll(roleFivePeople);

        // The adapter keyword and refresh run only when there are matches; with none, the list is
        // hidden instead.
        if (this.displayedPeople.isEmpty()) {
            this.contactList.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.VISIBLE);
        } else {
            this.contactList.setVisibility(View.VISIBLE);
            this.noDataView.setVisibility(View.GONE);
            this.adapter.setSearchKeyword(keyword);
            this.adapter.notifyDataSetChanged();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_conversation_member_select_search_layout);
        // The watermark depends on the chat manager's currently open conversation, not on the
        // conversation passed in the intent.
        Conversation openConversation = MXUIEngine.getInstance().getChatManager().getCurrentOpenConversation();
        if (ChatMessageHelper.isSecrecyConversation(openConversation)) {
            this.findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
            KitCommonUtils.addWaterMark(this.findViewById(R.id.mx_conversation_water), WindowUtils.getDisplayMetrics(ConversationMemberSelectSearchActivity.this).density);
        } else {
            this.findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
        }
        this.handleIntentData();
        // Without a conversation or a current identity, no views are bound and no listeners are
        // set, so only the back key (through onKeyDown) closes the screen.
        if (this.conversation != null) {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account != null && account.getCurrentIdentity() != null) {
                this.currentPersonId = account.getCurrentIdentity().getId();
                this.initView();
                this.loadConversationMembers();
                this.restoreSelectedViews();
                this.searchInput.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                        String text = sequence.toString();
                        // Clearing the text hides both the list and the no-data view, which leaves
                        // only the chip strip and footer visible; search is never called with an
                        // empty keyword.
                        if (TextUtils.isEmpty(text)) {
                            ConversationMemberSelectSearchActivity.this.contactList.setVisibility(View.GONE);
                            ConversationMemberSelectSearchActivity.this.noDataView.setVisibility(View.GONE);
                        } else {
                            ConversationMemberSelectSearchActivity.this.search(text);
                        }

                    }

                    public void afterTextChanged(Editable editable) {
                    }
                });
                (new Handler(this.getMainLooper())).postDelayed(new Runnable() {
                    public void run() {
                        ((InputMethodManager) ConversationMemberSelectSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ConversationMemberSelectSearchActivity.this.searchInput, InputMethodManager.SHOW_FORCED);
                    }
                }, 200L);
            }

        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns the cancel result and consumes the
        // event.
        return keyCode != KeyEvent.KEYCODE_BACK ? super.onKeyDown(keyCode, event) : this.exitWithCancel();
    }
}
