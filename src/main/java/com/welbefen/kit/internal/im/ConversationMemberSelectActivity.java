/*
 * Lets the user pick members of one chat conversation and returns them as JSON, either one person
 * immediately or a multi-person set confirmed with the OK button. onCreate reads the options from
 * the launching intent, loads the conversation's cached people into peopleList and marks any
 * preselected users. A tap goes through toggleSelection, which updates the static selectedIds set,
 * the chip row in the footer, the OK label and the list. A search screen is started for result
 * 1001 and its reply either rebuilds the chips or finishes. Every result goes both to the contact
 * manager callback and to setResult.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ConversationMemberSelectAdapter;
import unnamed.ChatDatabase;

public class ConversationMemberSelectActivity
        extends BaseActivity {
    private RecyclerView contactList;
    private ImageView noDataView;

    private View watermarkView;
    private int conversationId;
    private ImageButton backButton;

    private TextView titleView;

    /**
     * Static, so the set outlives this activity instance and can be read through isSelected; back,
     * single result and multi result each clear it, otherwise the next opening would start with
     * stale ids. Entries are person ids as strings.
     */
    public static List<String> selectedIds = new ArrayList<>();

    private Button okButton;

    private LinearLayout footerView;
    private LinearLayout selectedContainer;
    private HorizontalScrollView selectedScrollView;

    private RequestOptions avatarOptions = new RequestOptions()
            .skipMemoryCache(false)
            .error(R.drawable.mx_default_icon_avatar)
            .placeholder(R.drawable.mx_default_icon_avatar);

    private int currentPersonId;
    private Conversation conversation;

    /**
     * When false, ids in selectedUserIds are locked: toggleSelection ignores taps on them and
     * restoreSelectedPeople does nothing.
     */
    private boolean canRemoveSelected = false;
    /**
     * Preselected ids from the intent; may be null, and every use checks for that.
     */
    private ArrayList<String> selectedUserIds;
    private boolean multiChoose = true;
    private boolean allowSelectSelf = true;

    /**
     * Upper bound on the selection size; zero or below, including the default -1, means no limit.
     * It is enforced only when toggleSelection is called with checkMost true.
     */
    private int mostCount;

    private String callbackIndex;
    private ConversationMemberSelectAdapter adapter;

    private LinearLayout searchViewParent;

    /**
     * The resource string is used as a format pattern with the current count, so three selected
     * ids fill it with 3.
     */
    private void updateOkButtonText() {
        String fromat = getResources().getString(R.string.mx_common_ok_number);
        okButton.setText(String.format(fromat, selectedIds.size()));
    }

    private void updateFooterVisibility() {
        if (selectedIds.isEmpty()) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the comma-separated member ids and builds a row from each cached person. Ids not
     * found in the cache are skipped, and a null or empty id string gives an empty list. For
     * "12,34" with only 12 cached, one row is returned.
     */
    private List<ContactPeople> loadConversationPeople(Conversation conversation) {
        String ids = conversation.getInterlocutor_user_ids();
        List<ContactPeople> ls = new ArrayList<>();
        if (ids == null || "".equals(ids)) {

            return ls;
        }
        String[] idsArr = ids.split(",");
        for (String id : idsArr) {
            CachePerson person = PersonCacheManager.getInstance().getPerson(this, id);

            if (person == null) {
                continue;
            }
            ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
            contactPeople.setPerson_id(person.getPersonID());
            contactPeople.setPerson_name(person.getName());
            contactPeople.setLogin_name(person.getLogin_name());
            contactPeople.setAvatar_url(person.getAvatarUrlForDB());

            contactPeople.setPinyin(person.getPinyin());
            contactPeople.setShort_pinyin(person.getShort_pinyin());
            contactPeople.setRole_code(person.getRole_code());
            // Self is dropped only after the row is built, because the check compares the row's
            // int person id with currentPersonId.
            if (!allowSelectSelf && contactPeople.getPerson_id() == currentPersonId) {
                continue;
            }

            if (contactPeople.getRole_code() == 5) {
                continue;
            }

            ls.add(contactPeople);

        }

        return ls;

    }

    /**
     * The adapter is built on this same list instance, so initData clears and refills it in place
     * rather than assigning a new list.
     */
    private List<ContactPeople> peopleList = new ArrayList<>();

    /**
     * Linear search comparing the string form of each row's id. It returns null for people not
     * loaded, for example filtered out by role or self, and every caller skips those.
     */
    private ContactPeople findPeopleById(String id) {
        for (ContactPeople item : peopleList) {
            if (item == null) {
                continue;
            }
            if (TextUtils.equals(String.valueOf(item.getPerson_id()), id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returning true lets onKeyDown consume the back key instead of passing it on.
     */
    private boolean exitSelection() {
        ConversationMemberSelectActivity.this.finish();
        selectedIds.clear();
        return true;
    }

    /**
     * Maps person id strings to their chip views in the footer, so a person never gets two chips
     * and a removal can find its view.
     */
    private Map<String, View> selectedViews = new HashMap<>();

    /**
     * Removes the id if present and otherwise adds it, then refreshes the label, footer and list.
     * Chip taps and restoring pass checkMost false, so only list taps hit the limit. With
     * mostCount 3 and three selected, tapping a fourth row shows the toast and changes nothing,
     * while tapping a selected row still removes it.
     */
    private void toggleSelection(ContactPeople item, boolean checkMost) {
        int personId = item.getPerson_id();

        if (!canRemoveSelected) {
            if (selectedUserIds != null && selectedUserIds.contains(String.valueOf(personId))) {
                return;
            }
        }

        if (selectedIds.contains(String.valueOf(personId))) {
            selectedIds.remove(String.valueOf(personId));
            updateSelectedView(item, false);
        } else {
            // The limit applies only to additions; removals never reach this check.
            if (mostCount > 0 && checkMost && selectedIds.size() >= mostCount) {
                KitCommonUtils.showToast(this, getString(R.string.mx_contact_most_limit_count_tip, mostCount), Toast.LENGTH_SHORT);
                return;
            }
            selectedIds.add(String.valueOf(personId));
            updateSelectedView(item, true);
        }
        updateOkButtonText();
        updateFooterVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * Adding inflates a chip tagged with the person and shows avatar and name. If a chip already
     * exists for that id it returns early and skips the scroll. Removing drops the chip and its
     * map entry if one exists.
     */
    private void updateSelectedView(ContactPeople item, boolean add) {
        if (add) {
            View selectedView = LayoutInflater.from(this).inflate(R.layout.mx_contact_list_selected_item, null);
            ImageView selectedAvatarView = (ImageView) selectedView.findViewById(R.id.seleced_avatar);
            TextView selectedNameView = (TextView) selectedView.findViewById(R.id.seleced_name);
            selectedView.setTag(item);
            if (selectedViews.keySet().contains(String.valueOf(item.getPerson_id()))) {
                return;
            }

            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(item.getAvatar_url()), selectedAvatarView, avatarOptions);

            selectedNameView.setText(item.getPerson_name());

            selectedViews.put(String.valueOf(item.getPerson_id()), selectedView);
            selectedContainer.addView(selectedView);
            selectedView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ContactPeople people = (ContactPeople) arg0.getTag();
                    // The chip carries its person as its tag, so the tap toggles that person;
                    // since a chip exists only for a selected id, this removes it.
                    toggleSelection(people, false);
                }
            });


        } else {

            View selectedView = selectedViews.get(String.valueOf(item.getPerson_id()));
            if (selectedView != null) {
                selectedContainer.removeView(selectedView);
                selectedViews.remove(String.valueOf(item.getPerson_id()));
            }
        }
        // The 500 ms delay gives the row time to lay out the change before scrolling 50 dp further
        // right.
        selectedContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectedScrollView.smoothScrollTo(selectedScrollView.getScrollX() + WindowUtils.dip2px(ConversationMemberSelectActivity.this, 50), 0);
            }
        }, 500);

    }

    /**
     * Applies the intent's preselected ids only when they may later be removed. Ids already in
     * selectedIds only get their chip and the labels rebuilt. Others go through toggleSelection
     * without the limit, so a preselection larger than mostCount is kept whole. Ids not in
     * peopleList are skipped.
     */
    private void restoreSelectedPeople() {

        if (!canRemoveSelected) {
            return;
        }
        if (selectedUserIds == null) {
            return;
        }

        Iterator<String> iterator = selectedUserIds.iterator();

        while (iterator.hasNext()) {
            String id = iterator.next();
            ContactPeople people = findPeopleById(id);

            if (people == null) {
                continue;
            }
            if (selectedIds.contains(id)) {
                updateSelectedView(people, true);
                updateOkButtonText();
                updateFooterVisibility();
                continue;
            }
            toggleSelection(people, false);
        }
    }

    /**
     * Looks the person up by the string form of the id, matching how selectedIds stores it.
     */
    public static boolean isSelected(int personId) {
        return selectedIds.contains(String.valueOf(personId));
    }

    /**
     * Ids that no longer resolve to a loaded person are left out of the array without notice. A
     * failing put skips only that person. The same JSON string goes to the callback, flagged as
     * multi, and into the result intent.
     */
    private void finishWithMultiResult() {
        JSONArray result = new JSONArray();
        Iterator<String> iterator = selectedIds.iterator();

        while (iterator.hasNext()) {
            String id = iterator.next();

            if (id == null) {
                continue;
            }
            ContactPeople item = findPeopleById(id);

            if (item == null) {
                continue;
            }
            try {
                JSONObject ret = new JSONObject();
                ret.put("id", item.getPerson_id());
                ret.put("name", item.getPerson_name());
                ret.put("login_name", item.getLogin_name());
                ret.put("avatar_url", item.getAvatar_url());
                ret.put("dept_id", item.getDept_id());
                ret.put("dept_code", item.getDept_code());
                ret.put("dept_name", item.getDept_name());
                ret.put("type", "user");

                result.put(ret);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The callback is keyed by callbackIndex from the intent, which may be null when the
        // caller sent none.
        MXUIEngine.getInstance().getContactManager().onConversationMemberSelectResult(callbackIndex, true, result.toString());

        Intent retIntent = new Intent();
        retIntent.putExtra("multi_choose", true);
        retIntent.putExtra("choose_result", result.toString());
        setResult(RESULT_OK, retIntent);
        selectedIds.clear();
        finish();

    }

    /**
     * A null item returns without finishing, so the screen stays open.
     */
    private void finishWithSingleResult(ContactPeople item) {
        if (item == null) {
            return;
        }
        // If a put fails, the object is still sent with whatever fields were set before the
        // failure.
        JSONObject ret = new JSONObject();
        try {
            ret.put("id", item.getPerson_id());
            ret.put("name", item.getPerson_name());
            ret.put("login_name", item.getLogin_name());
            ret.put("avatar_url", item.getAvatar_url());
            ret.put("dept_id", item.getDept_id());
            ret.put("dept_code", item.getDept_code());
            ret.put("dept_name", item.getDept_name());
            ret.put("type", "user");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MXUIEngine.getInstance().getContactManager().onConversationMemberSelectResult(callbackIndex, false, ret.toString());

        Intent retIntent = new Intent();
        retIntent.putExtra("multi_choose", false);
        retIntent.putExtra("choose_result", ret.toString());
        setResult(RESULT_OK, retIntent);
        selectedIds.clear();
        finish();

    }

    /**
     * A missing conversation id reads as -999, the value onCreate checks to stop early. The other
     * defaults are multi-choice on, self allowed, removal locked and no limit.
     */
    private void handleIntentData() {
        conversationId = getIntent().getIntExtra("conversation_id", -999);
        canRemoveSelected = getIntent().getBooleanExtra("can_remove_selected_users", false);
        multiChoose = getIntent().getBooleanExtra("multi_choose", true);
        allowSelectSelf = getIntent().getBooleanExtra("allow_select_self", true);
        selectedUserIds = getIntent().getStringArrayListExtra("selected_user_ids");
        callbackIndex = getIntent().getStringExtra("callbackIndex");
        mostCount = getIntent().getIntExtra("select_person_most_count", -1);
    }

    /**
     * Needs currentPersonId set and the adapter created, so it runs after onCreate reads the
     * account and after initView.
     */
    private void initData() {

        conversation = ChatDatabase.getInstance(this).getConversation(conversationId, currentPersonId);

        List<ContactPeople> items = loadConversationPeople(conversation);
        peopleList.clear();
        peopleList.addAll(items);
        adapter.notifyDataSetChanged();
    }


    /**
     * The adapter gets the mode flags and preselected ids before it is attached, so the first
     * layout already knows them.
     */
    private void initView() {
        setContentView(R.layout.mx_conversation_member_select_layout);
        titleView = findViewById(R.id.title_name);
        titleView.setText(R.string.mx_conversation_select_member_header_title);

        backButton = findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                exitSelection();
            }

        });
        searchViewParent = findViewById(R.id.people_search_view_parent);

        contactList = (RecyclerView) findViewById(R.id.contact_list);
        noDataView = (ImageView) findViewById(R.id.nodata);
        watermarkView = findViewById(R.id.mx_conversation_water);

        footerView = (LinearLayout) findViewById(R.id.mx_multi_choose_footer);
        okButton = (Button) findViewById(R.id.btn_ok);

        selectedContainer = (LinearLayout) findViewById(R.id.selected_person_container);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.selectd_scroll);

        contactList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConversationMemberSelectAdapter(peopleList);
        adapter.setMultiChoose(multiChoose);
        adapter.setSelectedUserIds(selectedUserIds);
        adapter.setCanRemoveSelected(canRemoveSelected);
        contactList.setAdapter(adapter);

        // In single mode a row tap finishes at once with that person; in multi mode it toggles
        // with the limit applied.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            ContactPeople item = peopleList.get(position);
            if (item == null) {
                return;
            }
            if (!multiChoose) {
                finishWithSingleResult(item);
                return;
            }
            toggleSelection(item, true);
        });

        okButton.setOnClickListener(v -> {
            finishWithMultiResult();
        });

        // The search screen gets the conversation and the same options under the same keys,
        // including the original preselected ids rather than the current picks, and answers
        // through onActivityResult with request 1001.
        searchViewParent.setOnClickListener(v -> {
            Intent intent = new Intent(ConversationMemberSelectActivity.this, ConversationMemberSelectSearchActivity.class);
            intent.putExtra("conversation", conversation);
            intent.putExtra("can_remove_selected_users", canRemoveSelected);
            intent.putExtra("multi_choose", multiChoose);
            intent.putExtra("allow_select_self", allowSelectSelf);
            intent.putStringArrayListExtra("selected_user_ids", selectedUserIds);
            intent.putExtra("select_person_most_count", mostCount);
            startActivityForResult(intent, 1001);
        });

    }

    /**
     * Only replies to request 1001 are handled. Result 2001 rebuilds the whole chip row from
     * selectedIds instead of patching it, so the footer matches whatever the set now holds.
     * RESULT_OK finishes: single mode with the person from "single_result", multi mode with the
     * current set. Any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == 2001) {
                //清空后重新初始化状态
                if (multiChoose) {
                    selectedViews.clear();
                    selectedContainer.removeAllViews();
                    for (String id : selectedIds) {
                        ContactPeople item = findPeopleById(id);
                        if (item == null) {
                            continue;
                        }
                        updateSelectedView(item, true);
                    }
                    updateOkButtonText();
                    updateFooterVisibility();
                    adapter.notifyDataSetChanged();
                }
            } else {

                if (resultCode == RESULT_OK) {
                    if (!multiChoose) {
                        if (data != null) {

                            ContactPeople item = (ContactPeople) data.getSerializableExtra("single_result");
                            finishWithSingleResult(item);
                        }
                    } else {
                        //直接确认
                        finishWithMultiResult();
                        return;
                    }
                }

            }
        }
    }

    /**
     * The order matters: options are read first, then the early exits for a missing conversation
     * or account, which leave the activity without any content view. Then views and adapter are
     * built, data is loaded, and preselection is restored last because findPeopleById needs
     * peopleList filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntentData();

        if (conversationId == -999) {
            return;
        }

        UserAccount account = CacheManager.getInstance().getCurrentUserAccount();
        if (account == null || account.getCurrentIdentity() == null) {
            return;
        }

        currentPersonId = account.getCurrentIdentity().getId();

        initView();
        initData();
        restoreSelectedPeople();

    }

    /**
     * The back key goes through exitSelection, so the static selection is cleared and the key is
     * consumed; other keys fall through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return exitSelection();
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
