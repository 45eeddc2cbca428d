/*
 * Lets the user pick members of a conversation, either to @-mention one person or everyone, to
 * name a new admin, or to choose several people for removal or for a multi-select callback.
 * onCreate runs handleIntentData first, which reads the mode flags and builds allPeople from a
 * comma-separated id string and the person cache. It then runs initView, which filters allPeople
 * into shownPeople and wires the list, title bar, search entry and OK button. Multi-select state
 * lives in the static selectedPeople list, mirrored as chips in selectedContainer. Every exit
 * either finishes without a result or calls setResult with extras on resultIntent and then finish.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.ContactPeopleAdapter;
import unnamed.PersonCacheManager;
import unnamed.ConversationMessageHelper;

public class ConversationAtPersonActivity extends BaseActivity {

    /**
     * Boolean extra. When true, candidates come from the conversation's prohibited user ids
     * instead of its interlocutors, unless it is a department conversation in delete mode.
     */
    public static final String EXTRA_DELETE_PROHIBITED_USERS = "conversation_delete_prohibited_users";

    public static final String EXTRA_CONTACT_PEOPLES = "contact_peoples";

    public static final String EXTRA_CONTACT_PEOPLES_TITLE = "contact_peoples_title";

    /**
     * Caller-supplied int that every result path except the multiCallback one echoes back
     * unchanged, defaulting to -1 when absent.
     */
    public static final String EXTRA_CONTACT_AT_INDEX = "contact_at_index";

    /**
     * Set to true in the result only by finishWithAtAll.
     */
    public static final String EXTRA_CONTACT_AT_ALL = "contact_at_all";

    /**
     * Mention text in the result: the picked person's name, or the localized "all" label.
     */
    public static final String EXTRA_CONVERSATION_AT_RESULT = "conversation_at_result";

    /**
     * Carries the picked person in single mode, or the list of people in multi and delete mode.
     */
    public static final String EXTRA_CONVERSATION_PEOPLE_RESULT = "conversation_people_result";

    public static final String EXTRA_CONTACT_USER_ID = "contact_user_id";

    /**
     * In new-admin mode, a single pick first shows a confirmation dialog before finishing.
     */
    public static final String EXTRA_NEW_ADMIN = "new_admin";

    public static final String EXTRA_CHOICE_MODE_MULTIPLE = "choice_mode_multiple";

    public static final String EXTRA_CONVERSATION_AT_CONVERSATION = "conversation_at_conversation";

    /**
     * Person ids kept out of admin selection and not toggleable in multi-choice mode. They are
     * also handed to the adapter and the search screen.
     */
    public static final String EXTRA_CONTACT_VIP_DATA_ID = "contact_vip_data_id";

    /**
     * Delete mode, which skips the creator, can skip admins, and asks for confirmation before
     * returning the list.
     */
    public static final String EXTRA_CONVERSATION_DELETE_USERS = "conversation_delete_users";

    public static final String EXTRA_SELECT_CONVERSATION_ADMINS = "select_conversation_admins";

    public static final String EXTRA_ACTION_USER_SELECT_MULTI_CALLBACK = "action_user_select_multi_callback";

    /**
     * 结果传回的boolean的Key
     */
    public static final String EXTRA_CONTACT_SINGLE_PERSON_RESULT = "contact_single_person_result";

    /**
     * Request code for ConversationPersonSearchActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_PERSON = 10001;

    /**
     * 选中的联系人
     */
    public static List<ContactPeople> selectedPeople = new ArrayList<ContactPeople>();

    /**
     * 列表显示的人员数据
     */
    private List<ContactPeople> shownPeople = new ArrayList<ContactPeople>();

    /**
     * Filled once by handleIntentData: members with role code other than 5 that pass the filters
     * come first, then every role-5 member is appended.
     */
    private List<ContactPeople> allPeople = new ArrayList<ContactPeople>();

    /**
     * Person id as a string mapped to the chip view shown in selectedContainer.
     * addOrRemoveSelectedView checks it to avoid a second chip for the same person.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();

    private Map<String, ContactPeople> peopleById = new HashMap<String, ContactPeople>();

    /**
     * Replaced in handleIntentData by getStringArrayListExtra, which gives null when the extra is
     * absent, so every use checks for null.
     */
    private ArrayList<String> vipIds = new ArrayList();

    private Conversation conversation;

    private ListView contactList = null;

    private LinearLayout searchParentView = null;

    private ImageButton leftButton = null;

    private Button rightSaveButton = null;

    private ImageView placeholderImage = null;

    private ImageView noDataView = null;

    private LinearLayout atAllLayout = null;

    private TextView atAllText = null;

    private TextView deleteTipView;

    private View footerView;

    private MXThemeButton okButton;

    private HorizontalScrollView selectedScrollView;

    private LinearLayout selectedContainer;

    private int resultCode = 0;

    /**
     * One intent shared by every exit path. Each path adds its own extras just before setResult.
     */
    private Intent resultIntent = new Intent();

    private Handler handler = null;

    private Handler pendingHandler = null;

    private ContactPeopleAdapter peopleAdapter = null;

    /**
     * 标题是否是默认的
     */
    private boolean isDefaultTitle = true;

    private boolean deleteUsers;

    /**
     * Stays -1 unless a non-empty id string is split. After that it is the number of ids,
     * including ones later dropped.
     */
    private int candidateCount = -1;

    /**
     * Count of members with role code other than 5 found in the cache, taken before the VIP,
     * creator and current-user filters. updateAtAllCount reads it.
     */
    private int atAllCount = 0;

    private boolean multipleChoice;

    private boolean multiCallback;

    private String customParams;

    private boolean newAdmin;

    private boolean selectConversationAdmins;

    private boolean deleteProhibitedUsers;

    private ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Default avatar for chip images while loading and on failure.
     */
    private RequestOptions requestOptions = new RequestOptions().skipMemoryCache(false)
            .error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar);

    /**
     * Set from the "is_at_select_person" extra. It enables the multi-choice toggle in the title
     * bar and makes role-5 members visible.
     */
    private boolean isAtSelectPerson = false;

    private void updateOkButtonText() {
        // Fills the count placeholder of the OK label with the current selection size, e.g.
        // "OK(3)".
        okButton.setText(String.format(getResources().getString(R.string.mx_common_ok_number), selectedPeople.size()));
    }

    /**
     * The footer holding the chips and the OK button only shows while something is selected.
     */
    private void updateFooterVisibility() {

        if (selectedPeople.isEmpty())
            footerView.setVisibility(View.GONE);
        else
            footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes without setResult, so the caller sees a cancel. Returns true so onKeyDown reports
     * the back key as handled.
     */
    private boolean exitAndClearSelection() {
        this.finish();
        selectedPeople.clear();
        return true;
    }

    /**
     * Flips membership by person id, then refreshes the button, footer and list so the checkmarks
     * match selectedPeople.
     */
    private void toggleSelection(ContactPeople selectedTag) {
        if (!isPersonSelected(selectedTag)) {
            addOrRemoveSelectedView(selectedTag, true);
        } else {
            addOrRemoveSelectedView(selectedTag, false);
        }
        updateOkButtonText();
        updateFooterVisibility();

        peopleAdapter.notifyDataSetChanged();
    }

    /**
     * Adding inflates a chip, records it in selectedViews and selectedPeople, and makes the chip
     * remove the person when tapped. Removing drops both the list entry and the chip.
     */
    private void addOrRemoveSelectedView(ContactPeople people, boolean selected) {
        if (selected) {
            View view = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);

            ImageView iv_avatar = (ImageView) view.findViewById(R.id.seleced_avatar);
            TextView tv_name = (TextView) view.findViewById(R.id.seleced_name);

            view.setTag(people);// 用来在点击后，获取点击的联系人，并移除

            // A chip for this id already exists, so nothing is added and the scroll below is
            // skipped as well.
            if (selectedViews.keySet().contains(String.valueOf(people.getPerson_id())))
                return;

            ImageLoader.getInstance().displayImage(ImageUtil.formatUrl(people.getAvatar_url()), iv_avatar, requestOptions);
            tv_name.setText(people.getPerson_name());

            // restoreSelectedViews passes people already in selectedPeople, so this check keeps
            // the list free of duplicates.
            if (!isPersonSelected(people))
                selectedPeople.add(people);

            selectedViews.put(String.valueOf(people.getPerson_id()), view);

            selectedContainer.addView(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ContactPeople p = (ContactPeople) v.getTag();
                    // The chip only exists while its person is selected, so toggling here removes
                    // it.
                    toggleSelection(p);
                }
            });
        } else {
            removeSelectedPerson(people);
            View v = selectedViews.get(String.valueOf(people.getPerson_id()));
            if (v != null) {
                selectedContainer.removeView(v);
                selectedViews.remove(String.valueOf(people.getPerson_id()));
            }
        }
        // After either change, nudges the chip strip 50 dp further right from its current offset,
        // 500 ms later.
        selectedContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectedScrollView
                        .smoothScrollTo(selectedScrollView.getScrollX() + WindowUtils.dip2px(
                                ConversationAtPersonActivity.this, 50), 0);
            }
        }, 500);

    }

    /**
     * 人员列表单选时的点击事件处理
     */
    private void onPersonClicked(int position) {
        // The divider footer added in initView sits at index shownPeople.size(); a tap on it is
        // ignored.
        if (position == shownPeople.size()) {
            return;
        }
        // New-admin mode confirms through a dialog; otherwise the tap returns the person at once
        // with RESULT_OK.
        if (newAdmin) {
            confirmNewAdmin(shownPeople.get(position));
        } else {
            ContactPeople p = shownPeople.get(position);

            resultCode = Activity.RESULT_OK;
            finishWithSinglePerson(p);

        }
    }

    private boolean isPersonSelected(ContactPeople p) {
        // Matching is by person id, not by object identity, so a separate ContactPeople instance
        // for the same person still counts as selected.
        int person_id = p.getPerson_id();
        for (int i = 0; i < selectedPeople.size(); i++) {
            if (person_id == selectedPeople.get(i).getPerson_id())
                return true;
        }
        return false;
    }

    private void handleIntentData() {

        // Flags are read before the account check, so they are set even when the member list is
        // left empty.
        isAtSelectPerson = getIntent().getBooleanExtra("is_at_select_person", false);

        newAdmin = getIntent().getBooleanExtra(EXTRA_NEW_ADMIN, false);
        multipleChoice = getIntent().getBooleanExtra(EXTRA_CHOICE_MODE_MULTIPLE, false);
        vipIds = getIntent().getStringArrayListExtra(EXTRA_CONTACT_VIP_DATA_ID);
        conversation = (Conversation) getIntent().getSerializableExtra(EXTRA_CONVERSATION_AT_CONVERSATION);
        deleteUsers = getIntent().getBooleanExtra(EXTRA_CONVERSATION_DELETE_USERS, false);
        selectConversationAdmins = getIntent().getBooleanExtra(EXTRA_SELECT_CONVERSATION_ADMINS, false);
        multiCallback = getIntent().getBooleanExtra(ConversationAtPersonActivity.EXTRA_ACTION_USER_SELECT_MULTI_CALLBACK, false);

        customParams = getIntent().getStringExtra("custom_params");

        deleteProhibitedUsers = getIntent().getBooleanExtra(EXTRA_DELETE_PROHIBITED_USERS, false);

        UserAccount account = CacheManager.getInstance().getCurrentUser();

        // Without a current identity allPeople stays empty, and prepareViewData then shows the
        // no-data view.
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }
        List<String> admins = new ArrayList<String>();

        // Admins are collected only in delete mode, when the viewer has admin authority and is not
        // the creator. Those admin ids are then skipped, so only the creator is offered other
        // admins for removal.
        if ((deleteUsers && conversation.hasAdminAuthority() && conversation.getCreator_id() != account
                .getCurrentIdentity().getId())
                && !TextUtils.isEmpty(conversation.getAdmin_user_ids())) {
            admins = Arrays.asList(conversation.getAdmin_user_ids().split(","));
        }

        boolean isDeptConv = conversation.isIs_dept_conv();

        String interlocutor_user_ids = conversation.getInterlocutor_user_ids();

        // Id source: department guests for a department conversation in delete mode, prohibited
        // users when that flag is set, otherwise the interlocutors.
        if (isDeptConv && deleteUsers) {
            interlocutor_user_ids = conversation.getDept_guest_user_ids();
        } else {
            if (deleteProhibitedUsers) {
                interlocutor_user_ids = conversation.getProhibitedUserIds();
            }
        }

        int current_user_id = account.getCurrentIdentity().getId();

        if (interlocutor_user_ids != null && !"".equals(interlocutor_user_ids)) {
            List<ContactPeople> normalPeople = new ArrayList<ContactPeople>();
            List<ContactPeople> agentPeople = new ArrayList<ContactPeople>();
            // For example, "12,34,56" gives three candidate ids and candidateCount 3.
            String[] userIdUM = interlocutor_user_ids.split(",");
            this.candidateCount = userIdUM.length;
            for (int i = 0; i < candidateCount; i++) {
                // In delete mode the creator is always skipped, and so is any collected admin.
                if (deleteUsers && (admins.contains(userIdUM[i]) || String.valueOf(conversation.getCreator_id()).equals(userIdUM[i]))) {
                    // 如果是删除用户，则不能删除管理员和创建者账号
                    continue;
                }
                // Ids missing from the person cache are dropped silently.
                CachePerson cc = PersonCacheManager.getInstance().getPerson(this, userIdUM[i]);

                if (cc == null) {
                    continue;
                }
                ContactPeople c = new ContactPeople(IContact.ContactType.PEOPLE);
                c.setPerson_id(cc.getPersonID());
                c.setPerson_name(cc.getName());
                c.setLogin_name(cc.getLogin_name());
                c.setAvatar_url(cc.getAvatarUrlForDB());
                c.setPinyin(cc.getPinyin());
                c.setShort_pinyin(cc.getShort_pinyin());
                c.setRole_code(cc.getRole_code());
                // Role-5 people go to agentPeople, which later bypasses the VIP, creator and
                // current-user filters below.
                if (c.getRole_code() != 5) {
                    normalPeople.add(c);
                } else {
                    agentPeople.add(c);
                }

            }

            // Counted before the filters, so for example 5 cached non-role-5 members give 5 even
            // if the viewer and the creator are later removed.
            this.atAllCount = normalPeople.size();
            for (ContactPeople p : normalPeople) {

                if (p == null) {
                    continue;
                }
                // 如果请求过来的是选择“指定管理员”的界面，那么就不应该包含VIP人员
                if (selectConversationAdmins && vipIds != null && vipIds.contains(String.valueOf(p.getPerson_id()))) {
                    continue;
                }

                // 选择“指定管理员”时，满足条件则不包含创建者
                if (selectConversationAdmins && p.getPerson_id() == conversation.getCreator_id()
                        && ConversationMessageHelper.getInstance().matchesConversationUser(conversation, conversation.getCurrent_user_id())) {
                    continue;
                }

                // The viewer never appears in the list.
                if (p.getPerson_id() == current_user_id) {
                    continue;
                }

                allPeople.add(p);
            }
            // Role-5 people are appended after the others, in cache order.
            allPeople.addAll(agentPeople);
        }

    }

    private void updateAtAllCount() {
        // With atAllCount 5 the label shows (4). When atAllCount is 0 it falls back to
        // allPeople.size(), which can then only hold role-5 people.
        int atCount = this.atAllCount == 0 ? allPeople.size() : (this.atAllCount - 1);
        atAllText.setText("@" + getString(R.string.mx_conversation_person_at_all) + "(" + atCount + ")");
        atAllLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAtAll();
            }
        });
    }

    /**
     * The divider footer is added before setAdapter, so it occupies position shownPeople.size(),
     * which both click paths ignore. prepareViewData must run after setAdapter because it notifies
     * the adapter.
     */
    private void initView() {

        setContentView(R.layout.mx_conversation_at_people);

        searchParentView = (LinearLayout) findViewById(R.id.people_search_view_parent);

        noDataView = (ImageView) findViewById(R.id.nodata);

        contactList = (ListView) findViewById(R.id.contact_list);

        atAllLayout = (LinearLayout) findViewById(R.id.ll_mx_conversation_at_people_at_all);
        atAllText = (TextView) findViewById(R.id.tv_mx_conversation_at_people_all);
        selectedContainer = (LinearLayout) findViewById(R.id.selected_person_container);

        footerView = findViewById(R.id.footer);

        okButton = (MXThemeButton) findViewById(R.id.btn_ok);

        selectedScrollView = (HorizontalScrollView) findViewById(R.id.selectd_scroll);

        deleteTipView = (TextView) findViewById(R.id.mx_dept_group_delete_tip);

        searchParentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Forwards every mode flag so the search screen filters the same way. Its result
                // comes back through onActivityResult.
                Intent intent = new Intent(ConversationAtPersonActivity.this, ConversationPersonSearchActivity.class);
                intent.putExtra(ConversationAtPersonActivity.EXTRA_CHOICE_MODE_MULTIPLE, multipleChoice);
                intent.putStringArrayListExtra(ConversationAtPersonActivity.EXTRA_CONTACT_VIP_DATA_ID, vipIds);
                intent.putExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_AT_CONVERSATION, conversation);
                intent.putExtra(ConversationAtPersonActivity.EXTRA_SELECT_CONVERSATION_ADMINS, selectConversationAdmins);
                intent.putExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_DELETE_USERS, deleteUsers);
                intent.putExtra(ConversationAtPersonActivity.EXTRA_DELETE_PROHIBITED_USERS, deleteProhibitedUsers);
                intent.putExtra("is_at_select_person", isAtSelectPerson);
                startActivityForResult(intent, REQUEST_CODE_SELECT_PERSON);
            }
        });

        initTitleBar();

        peopleAdapter = new ContactPeopleAdapter(this, shownPeople);
        peopleAdapter.setMultipleChoice(multipleChoice);
        peopleAdapter.setVipIds(vipIds);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.mx_list_divider_footer, null);
        contactList.addFooterView(v);
        contactList.setAdapter(peopleAdapter);
        prepareViewData();

        // The tip is shown only in the same department-plus-delete case that switched the id
        // source to guests.
        if (conversation.isIs_dept_conv() && deleteUsers) {
            deleteTipView.setVisibility(View.VISIBLE);
        } else {
            deleteTipView.setVisibility(View.GONE);
        }

        // Only sets the label and the click handler, so a row hidden by initTitleBar or
        // prepareViewData stays hidden.
        updateAtAllCount();

        bindListeners();
    }

    private void initTitleBar() {
        String title = getIntent().getStringExtra(EXTRA_CONTACT_PEOPLES_TITLE);
        // An absent or empty title keeps the default one and leaves the @all row visible.
        if (title == null || "".equals(title)) {
            isDefaultTitle = true;
            ((TextView) findViewById(R.id.title_name)).setText(R.string.mx_conversation_at_person);
        } else {
            isDefaultTitle = false;
            ((TextView) findViewById(R.id.title_name)).setText(title);
            atAllLayout.setVisibility(View.GONE);
        }

        leftButton = (ImageButton) findViewById(R.id.title_left_button);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitAndClearSelection();
            }
        });

        // The multi-choice toggle exists only in @-select mode.
        if (isAtSelectPerson) {
            rightSaveButton = (Button) findViewById(R.id.title_right_save_button);
            rightSaveButton.setVisibility(View.VISIBLE);
            rightSaveButton.setText(R.string.mx_button_multi_choice);
            rightSaveButton.setOnClickListener((view) -> {
                        // Switching on forces multiCallback, so OK takes the RESULT_OK callback
                        // branch. Switching off clears the shared selection and its chips. The
                        // @all row is hidden while multiple choice is on.
                        multipleChoice = !multipleChoice;

                        if (multipleChoice) {
                            multiCallback = true;
                        } else {
                            selectedPeople.clear();
                            restoreSelectedViews();
                        }
                        rightSaveButton.setText(multipleChoice ? R.string.mx_button_multi_choice_cancel : R.string.mx_button_multi_choice);
                        atAllLayout.setVisibility(multipleChoice ? View.GONE : View.VISIBLE);

                        peopleAdapter.setMultipleChoice(multipleChoice);
                        peopleAdapter.notifyDataSetChanged();
                    }
            );
        }

    }

    /**
     * Discards every chip and rebuilds one per entry of selectedPeople, so the strip matches the
     * shared list after it changed elsewhere.
     */
    private void restoreSelectedViews() {
        selectedViews.clear();
        selectedContainer.removeAllViews();
        for (int i = 0; i < selectedPeople.size(); i++) {
            addOrRemoveSelectedView(selectedPeople.get(i), true);
        }

        updateOkButtonText();
        updateFooterVisibility();
        peopleAdapter.notifyDataSetChanged();
    }

    /**
     * Scans by person id and keeps the last match, so one call removes at most one entry.
     */
    private void removeSelectedPerson(ContactPeople p) {
        int person_id = p.getPerson_id();
        ContactPeople found = null;
        for (int i = 0; i < selectedPeople.size(); i++) {
            ContactPeople sec = selectedPeople.get(i);
            if (person_id == sec.getPerson_id()) {
                found = sec;
            }
        }
        if (found != null)
            selectedPeople.remove(found);
    }

    private void finishWithAtAll() {
        resultCode = RESULT_OK;
        resultIntent.putExtra(EXTRA_CONTACT_AT_ALL, true);
        resultIntent.putExtra(EXTRA_CONTACT_AT_INDEX, this.getIntent().getIntExtra(EXTRA_CONTACT_AT_INDEX, -1));
        resultIntent.putExtra(EXTRA_CONVERSATION_AT_RESULT, getString(R.string.mx_conversation_person_at_all));

        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Delete mode with an empty list returns without doing anything. Otherwise it confirms with a
     * dialog naming up to three people, and only the positive button sets the result. The other
     * branches finish at once.
     */
    private void finishWithPeopleList(final List<ContactPeople> people) {
        if (deleteUsers) {
            if (people.isEmpty()) {
                return;
            }
            List<String> name = new ArrayList<String>();
            int deleteNum = 0;
            // For example, five people give names "A、B、C" and the many-users message with the
            // total 5. Three or fewer use the short message.
            for (ContactPeople p : people) {
                name.add(p.getPerson_name());
                deleteNum++;
                if (deleteNum >= 3) {
                    break;
                }
            }
            String confirm_message = people.size() > 3 ? String.format(getResources().getString(R.string.mx_conversation_confirm_delete_many_users), ListLogFormatter.join(name, "、"), people.size()) : String.format(getResources().getString(R.string.mx_conversation_confirm_delete_users), ListLogFormatter.join(name, "、"));
            new MXDialog.Builder(this).setMessage(confirm_message).setPositiveButton(getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resultIntent.putExtra(EXTRA_CONVERSATION_PEOPLE_RESULT, (Serializable) people);
                    resultIntent.putExtra(EXTRA_CONTACT_AT_INDEX, getIntent().getIntExtra(EXTRA_CONTACT_AT_INDEX, -1));
                    setResult(resultCode, resultIntent);
                    ConversationAtPersonActivity.this.finish();
                    selectedPeople.clear();
                }
            }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();

        } else {
            if (multiCallback) {
                resultCode = Activity.RESULT_OK;
                // The callback branch adds custom_params and, unlike the plain branch, does not
                // echo the at index.
                resultIntent.putExtra(EXTRA_CONVERSATION_PEOPLE_RESULT, (Serializable) people);
                resultIntent.putExtra("custom_params", this.customParams);
                setResult(resultCode, resultIntent);
                ConversationAtPersonActivity.this.finish();
                selectedPeople.clear();
            } else {
                resultIntent.putExtra(EXTRA_CONVERSATION_PEOPLE_RESULT, (Serializable) people);
                resultIntent.putExtra(EXTRA_CONTACT_AT_INDEX, getIntent().getIntExtra(EXTRA_CONTACT_AT_INDEX, -1));
                setResult(resultCode, resultIntent);
                ConversationAtPersonActivity.this.finish();
                selectedPeople.clear();
            }
        }
    }

    /**
     * Callers set resultCode first. The person is returned as an id, a display name and the whole
     * object, plus a flag marking a single result.
     */
    private void finishWithSinglePerson(ContactPeople p) {
        resultIntent.putExtra(EXTRA_CONTACT_USER_ID, p.getPerson_id());
        resultIntent.putExtra(EXTRA_CONVERSATION_AT_RESULT, p.getPerson_name());
        resultIntent.putExtra(EXTRA_CONVERSATION_PEOPLE_RESULT, p);
        resultIntent.putExtra(EXTRA_CONTACT_SINGLE_PERSON_RESULT, true);
        resultIntent.putExtra(EXTRA_CONTACT_AT_INDEX, getIntent().getIntExtra(EXTRA_CONTACT_AT_INDEX, -1));

        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * 准备View数据元
     */
    private void prepareViewData() {
        // Always rebuilt from allPeople, so calling it again cannot duplicate rows.
        shownPeople.clear();
        if (!allPeople.isEmpty()) {
            noDataView.setVisibility(View.GONE);
            // @ 群成员选择场景下，显示全部人员
            if (!isAtSelectPerson) {
                for (ContactPeople contactPeople : allPeople) {
                    // 不显示 role_code 为 5 的人员
                    if (contactPeople != null && contactPeople.getRole_code() != 5) {
                        shownPeople.add(contactPeople);
                    }
                }
            } else {
                shownPeople.addAll(allPeople);
            }

            peopleAdapter.notifyDataSetChanged();
        } else {
            peopleAdapter.notifyDataSetChanged();
            noDataView.setVisibility(View.VISIBLE);
            // With no candidates, mentioning everyone is not offered.
            atAllLayout.setVisibility(View.GONE);
        }

    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithPeopleList(selectedPeople);
            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // In multi mode the footer row and VIP ids are ignored and any other row toggles.
                // Single mode goes through onPersonClicked.
                if (multipleChoice) {
                    if (arg2 == shownPeople.size()) {
                        return;
                    }
                    ContactPeople p = shownPeople.get(arg2);
                    if (vipIds != null && vipIds.contains(String.valueOf(p.getPerson_id()))) {
                        return;
                    }

                    toggleSelection(p);
                } else {
                    onPersonClicked(arg2);
                }
            }
        });
    }

    private void confirmNewAdmin(final ContactPeople p) {

        // The dialog text is filled with the candidate's name. Cancel only dismisses it, leaving
        // the screen open for another pick.
        new MXDialog.Builder(ConversationAtPersonActivity.this)
                .setMessage(
                        String.format(getResources().getString(R.string.mx_label_group_select_new_admin_detail),
                                p.getPerson_name()))
                .setPositiveButton(getResources().getString(R.string.mx_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resultCode = Activity.RESULT_OK;
                        finishWithSinglePerson(p);
                    }
                }).setNegativeButton(getResources().getString(R.string.mx_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the search screen acts. Multi mode returns the shared
        // selectedPeople at once, while single mode reads the picked person from the
        // "sing_selected_result" extra.
        if (requestCode == REQUEST_CODE_SELECT_PERSON && resultCode == RESULT_OK) {
            if (multipleChoice) {
                finishWithPeopleList(selectedPeople);
            } else {
                ContactPeople p = (ContactPeople) data
                        .getSerializableExtra("sing_selected_result");
                // A missing person leaves this screen open.
                if (p != null) {
                    if (newAdmin) {
                        confirmNewAdmin(p);
                    } else {
                        this.resultCode = Activity.RESULT_OK;
                        finishWithSinglePerson(p);
                    }

                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must precede initView, which reads conversation, vipIds, the flags and allPeople set
        // here.
        handleIntentData();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes through exitAndClearSelection, so the shared selection does not carry over
            // to the next opening.
            case KeyEvent.KEYCODE_BACK:
                return exitAndClearSelection();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds chips and counts on every return to the foreground, covering changes made to
        // selectedPeople while away.
        if (multipleChoice) {
            restoreSelectedViews();
        }
    }

}
