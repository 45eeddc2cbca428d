/*
 * Hosts a contact picker list that browses a department tree, paged member lists and search
 * results through one stack of ContactsPO levels. Loaders fetch a level through ContactRepository
 * callbacks, push it onto contactStack and call refreshList. refreshList shows the top entry in
 * contactListView through one shared ContactListAdapter and sets paging and title visibility from
 * that entry's department id. Back navigation (backOneLevel, popLevels, backToRootLevel, goBack
 * and the title click handler) pops entries and redraws, and reloads when the wanted parent is not
 * on the stack. onLoadMore appends pages to the top entry, gated by loadFinished and a one-second
 * spacing. setParams must run before initView, which dereferences contactsParams, and initView
 * must run before any loader, since every loader uses the views it binds.
 */
package com.welbefen.kit.internal.contact.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.NameLetterUtils;
import com.welbefen.kit.internal.common.util.LetterFirstComparator;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.SearchServiceCallback;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ChatSelectHistoryActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.CacheManager;
import unnamed.ContactListAdapter;
import unnamed.ContactRepository;

/**
 * initView registers this view as the list's IXListViewListener, so pull-to-load on
 * contactListView arrives at onLoadMore and pull-to-refresh at onRefresh.
 */
public class BaseContactView extends RelativeLayout implements IXListViewListener {
    public Context context;
    /**
     * Page size sent to loadChatMembers and the threshold for paging. A fetched or shown list
     * shorter than this turns pull-to-load off: 13 items disable it, while 20 items leave it on.
     */
    public static final int         PAGE_SIZE        = 20;
    public static final int         SEARCH_PAGE_SIZE = 50;
    public              ContactsParams contactsParams;
    public    LinearLayout      indexBarLayout      = null;
    public    LinearLayout      indexLayout         = null;
    public    TextView          headToastText       = null;
    public    View              addPersonDividerView;
    public    LinearLayout      contactSelectLayout;
    public    XListView         contactListView;
    //选中人员的滑动栏
    public    HorizontalScrollView selectedScrollView;
    //选中人员头像列表
    public    LinearLayout      selectedAvatarLayout;
    //选中人员完成按钮
    public    Button            selectFinishButton;
    //搜索提示界面
    public    LinearLayout      searchTipsLayout;
    public    ProgressBar       loadingProgress;
    public    ImageView         noDataView;
    //显示组织结构层级的布局
    public    ContactDeptLevelView deptTitleLayout;
    /**
     * Maps each sort letter to the list position of the first person under it. loadRootContacts
     * rebuilds it over the whole root list, so positions count the option items placed before the
     * people.
     */
    public    Map<String, Integer> nameIndexMap     = new HashMap<>();
    /**
     * Current identity id taken from CacheManager. It keys repository queries and refresh marks,
     * and forms the "identityId-deptId" keys used for department cache lookups, e.g. identity 5
     * and department 31 give "5-31".
     */
    protected int identityId;
    public    ContactManager  contactManager;
    //记录每级收起需要显示的contactsPO信息
    protected Stack<ContactsPO> contactStack = new Stack<ContactsPO>();
    protected ContactViewStateListener stateListener;
    /**
     * Stays false until a server sync started by loadRootContacts succeeds. reloadContacts resets
     * it, so the next root load asks the server again.
     */
    protected boolean initLoaded;
    /**
     * Created by the first refreshList and reused after that. Paging callbacks test it for null
     * because they may run before any redraw has created it.
     */
    protected ContactListAdapter contactAdapter;
    private   BroadcastReceiver  refreshReceiver;
    /**
     * Set through setParent_id and passed as the parent id of every search result level.
     */
    private   int                parentId;
    /**
     * Only the last view given to addListHeader is kept here. removeListHeader removes that one
     * view when a department level loads.
     */
    private   View               headerView;
    /**
     * Empty-state footer. refreshList shows it only for department -1 in mode 100, outside search,
     * when noContactsFlag is set.
     */
    private   View               emptyView;
    /**
     * Holds at most the latest non-empty search key. A remote search callback whose getKeyword()
     * is no longer in this list returns without touching the stack, so a late reply for an older
     * key cannot replace newer results.
     */
    private   List<String>       searchKeywords      = new ArrayList<String>();
    //检测是否无通讯录
    private   boolean            noContactsFlag      = true;
    private   TextView           searchTipsTitle;
    private   TextView           searchTipsContent;
    public    EditText           searchEditText;
    private   TextView           chatHistoryButton;
    /**
     * Passed unchanged to ChatSelectHistoryActivity.start when the chat history button is tapped.
     */
    private   String             selectHistoryMessageIds;
    /**
     * Key last given to loadDeptPage or setCustomTypeDept. onLoadMore uses it to page department
     * -99, and searchRemote passes it to searchPeople.
     */
    private   String             customTypeDept;
    //记录上次加载需要加载的时间
    long lastLoadMoreTime = 0;
    //判断上次数据是否加载完毕
    boolean loadFinished  = true;
    // 判断加载数据是否为第一次加载
    protected boolean firstLoad;

    protected int getHeaderViewsCount() {
        return contactListView.getHeaderViewsCount();
    }

    /**
     * Each constructor keeps the context and takes the shared ContactManager from MXUIEngine. No
     * child views exist until initView inflates them.
     */
    public BaseContactView(Context context) {
        super(context);
        this.context = context;
        contactManager = MXUIEngine.getInstance().getContactManager();
    }

    public BaseContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        contactManager = MXUIEngine.getInstance().getContactManager();
    }

    /**
     * The only constructor that sets searchEditText. Without a search field, setupSearchListeners
     * returns at once and every keyboard step is skipped.
     */
    public BaseContactView(Context context, EditText et) {
        super(context);
        this.context = context;
        this.searchEditText = et;
        contactManager = MXUIEngine.getInstance().getContactManager();
    }

    /**
     * Pull-to-load is switched off before the pop, and the next refreshList decides paging for the
     * new top. Stack.pop throws EmptyStackException when the stack is empty.
     */
    private ContactsPO popTopContacts() {
        contactListView.setPullLoadEnable(false);
        return contactStack.pop();
    }

    /**
     * Pops until the top entry's full name equals the target's, which leaves that entry on top.
     * TextUtils.equals treats two null names as equal. If no entry matches, the loop empties the
     * stack and peek throws EmptyStackException, so the target must be on the stack.
     */
    private void popToDept(ContactsPO contactsPO) {
        String deptNameFull = contactsPO.getDeptFullName();
        ContactsPO contactsPOPeek = contactStack.peek();
        while (!TextUtils.equals(contactsPOPeek.getDeptFullName(), deptNameFull)) {
            contactStack.pop();
            contactsPOPeek = contactStack.peek();
        }
    }

    /**
     * Keeps the bottom pos + 1 entries. For example, six entries and pos 3 pop twice and leave
     * four. A pos below 1 or at least the stack size leaves the stack unchanged.
     */
    private void popToLevel(int pos) {
        if (pos >= contactStack.size()) {
            return;
        }
        if (pos < 1) {
            return;
        }
        while (contactStack.size() != pos + 1) {
            contactStack.pop();
            if (contactStack.size() == 2) {
                break;
            }
        }
    }

    /**
     * The IME search action and every text change follow the same path. A non-empty trimmed key
     * becomes the only entry in searchKeywords. It goes to searchLocal when adding new friends is
     * enabled, otherwise to searchRemote. An empty key in search mode brings back the tips layout
     * and hides both the list and the no-data image.
     */
    private void setupSearchListeners() {
        if (searchEditText == null) {
            return;
        }
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns false for every action, so the event is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KitCommonUtils.hideKeyboard(context, searchEditText);
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        searchTipsLayout.setVisibility(View.GONE);
                        searchKeywords.clear();
                        searchKeywords.add(key);
                        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(context)) {
                            searchLocal(key, parentId);
                        } else {
                            searchRemote(key, parentId);
                        }
                    } else {
                        if (contactsParams.isNeedSearch()) {
                            searchKeywords.clear();
                            searchTipsLayout.setVisibility(View.VISIBLE);
                            contactListView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    searchTipsLayout.setVisibility(View.GONE);
                    searchKeywords.clear();
                    searchKeywords.add(key);
                    if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(context)) {
                        searchLocal(key, parentId);
                    } else {
                        searchRemote(key, parentId);
                    }
                } else {
                    if (contactsParams.isNeedSearch()) {
                        searchKeywords.clear();
                        // Only the text-change path clears the stack on an empty key. This drops
                        // the result level pushed by the last search.
                        contactStack.clear();
                        searchTipsLayout.setVisibility(View.VISIBLE);
                        contactListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Left empty. initView and the loaders that get a short list turn pull-to-refresh off on the
     * list.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Queries ContactRepository synchronously on the calling thread and reports the elapsed time
     * as an "mx_contacts_search" duration event. On hits, the whole stack is replaced by one level
     * under parent_id. An empty or null result shows the no-data image and leaves the stack as it
     * was. Pull-to-load ends off after either outcome.
     */
    private void searchLocal(String key, final int parent_id) {
        loadingProgress.setVisibility(View.VISIBLE);
        long start = System.currentTimeMillis();
        final List<IContact> list = ContactRepository.getInstance().queryContacts(context, identityId, key);
        long end = System.currentTimeMillis();
        HashMap<String, String> par = new HashMap<>();
        MXKit.getInstance().callBackCountDurationEvent(context, "mx_contacts_search", par, DateUtils.ceilDifference(end, start));
        loadingProgress.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            contactListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            contactStack.clear();
            contactStack.push(new ContactsPO(parent_id, list));
            refreshList(true);
        } else {
            contactListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        contactListView.setPullLoadEnable(false);
    }

    /**
     * Loads the custom department list named by param and pushes it, without clearing the stack,
     * as a level with department id -2. refreshList then hides the title and disables paging. A
     * null result shows the no-data image. A failure only hides the progress bar.
     */
    protected void loadCustomDeptIds(String param) {
        loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadGroup(-1, -1, -1, param, contactsParams.isAllDept(),
                contactsParams.isCustomPersonalContactEnable(), new ServiceCallback(context) {

                    @Override
                    public void success(Object object) {
                        super.success(object);
                        loadingProgress.setVisibility(View.GONE);
                        if (object != null) {
                            @SuppressWarnings("unchecked")
                            List<IContact> list = (List<IContact>) object;
                            noDataView.setVisibility(View.GONE);
                            contactListView.setVisibility(View.VISIBLE);
                            contactStack.push(new ContactsPO(-2, list));
                            refreshList(true);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            contactListView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fetches a PAGE_SIZE page of members for parent_dept_id and stores key in customTypeDept for
     * later pages. An offset of -1 marks a first page, which is pushed as a new level and
     * announced through goChildDept. Any other offset appends to the top level. Both callbacks set
     * loadFinished so onLoadMore can run again.
     */
    protected void loadDeptPage(final int parent_dept_id, final int offset, String key) {
        customTypeDept = key;
        loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadChatMembers(offset, parent_dept_id, key, contactsParams.isAllDept(),
                String.valueOf(PAGE_SIZE), new ServiceCallback(context) {

                    @Override
                    public void success(Object object) {
                        super.success(object);
                        loadingProgress.setVisibility(View.GONE);
                        if (object != null) {
                            @SuppressWarnings("unchecked")
                            List<IContact> list = (List<IContact>) object;
                            noDataView.setVisibility(View.GONE);
                            contactListView.setVisibility(View.VISIBLE);
                            if (offset != -1) {
                                // containsAll is also true for an empty page. Such a page, or one
                                // already shown, returns here without redrawing and leaves
                                // pull-to-load as it was.
                                if (contactStack.peek().getList().containsAll(list)) {
                                    loadFinished = true;
                                    return;
                                }
                                contactStack.peek().getList().addAll(list);
                                // A short page, e.g. 13 of 20, is taken as the last page and
                                // switches pull-to-load off. A full page keeps it on.
                                if (list.size() < PAGE_SIZE) {
                                    contactListView.setPullLoadEnable(false);
                                } else {
                                    contactListView.setPullLoadEnable(true);
                                }

                                if (contactAdapter != null) {
                                    contactAdapter.setContacts(contactStack.peek().getList());
                                    contactAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ContactsPO po = new ContactsPO(parent_dept_id, list);
                                contactStack.push(po);
                                refreshList(true);
                                if (stateListener != null) {
                                    stateListener.goChildDept(po);
                                }
                            }

                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            contactListView.setVisibility(View.GONE);
                        }
                        loadFinished = true;
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        loadingProgress.setVisibility(View.GONE);
                        loadFinished = true;
                    }
                });
    }

    /**
     * A null or empty id list shows the no-data image without sending a request. Otherwise the
     * people are pushed as a level with department id -3, which refreshList shows without title or
     * paging.
     */
    protected void loadCustomUserIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.GONE);
            return;
        }
        loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadPersonsByIds(ids, new ServiceCallback(context) {
            @Override
            public void success(Object object) {
                super.success(object);
                loadingProgress.setVisibility(View.GONE);
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<IContact> list = (List<IContact>) object;
                    noDataView.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                    contactStack.push(new ContactsPO(-3, list));
                    refreshList(true);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    contactListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Loads the children of parent_dept_id through loadDeptTree and pushes them as a new level
     * tagged with full name, ref id and level. The timing from the call to the reply is reported
     * as "mx_contacts_loading". The push is announced through goChildDept. A failure only hides
     * the progress bar.
     */
    protected void loadDeptChildren(final int parent_dept_id, final int level, String ref_id, final String fullName) {
        long time = System.currentTimeMillis();
        loadingProgress.setVisibility(View.VISIBLE);
        int stack_size = contactStack.size();
        // The third argument is true only when the stack holds fewer entries than level. For the
        // -1 level sent by loadDept it is always false.
        ContactRepository.getInstance().loadDeptTree(context, identityId, stack_size < level, parent_dept_id,
                contactsParams.isAllDept(), contactsParams.isOnlySelectDeptments(), new
                        ServiceCallback(context) {

                            @Override
                            public void success(Object object) {
                                super.success(object);
                                long endTime = System.currentTimeMillis();
                                HashMap<String, String> param = new HashMap<>();
                                MXKit.getInstance().callBackCountDurationEvent(context, "mx_contacts_loading", param, DateUtils
                                        .ceilDifference
                                                (endTime, time));
                                loadingProgress.setVisibility(View.GONE);
                                if (object != null) {
                                    @SuppressWarnings("unchecked")
                                    List<IContact> list = (List<IContact>) object;
                                    noDataView.setVisibility(View.GONE);
                                    contactListView.setVisibility(View.VISIBLE);
                                	removeListHeader();
                                    ContactsPO po = new ContactsPO(parent_dept_id, list);

                                    // The new level is flagged all-selected up front when
                                    // isAllContactsSelected holds. An empty list is never flagged.
                                    if (!list.isEmpty() && isAllContactsSelected(list)) {
                                        po.setAllSelected(true);
                                    }
                                    if (!TextUtils.isEmpty(fullName)) {
                                        po.setDeptFullName(fullName);
                                    }

                                    if (!TextUtils.isEmpty(ref_id)) {
                                        po.setRef_id(ref_id);
                                    }

                                    // Only a non-negative level is stored on the entry. For level
                                    // -1, a reload of the department already on top pops the old
                                    // entry first. For example, loadDept(12) with 12 on top leaves
                                    // a single 12 entry, not two.
                                    if (level >= 0) {
                                        po.setLevel(level);
                                    } else if (!contactStack.isEmpty() && contactStack.peek().getDepartID() == parent_dept_id) {
                                        // a reload of the level on top (a picker's onResume goBack
                                        // while its first load is on the way) replaces it
                                        contactStack.pop();
                                    }

                                    contactStack.push(po);
                                    // Fewer than PAGE_SIZE children also turns pull-to-refresh
                                    // off. refreshList right after applies the same size test to
                                    // pull-to-load for ordinary ids.
                                    if (list.size() < PAGE_SIZE) {
                                        contactListView.setPullLoadEnable(false);
                                        contactListView.setPullRefreshEnable(false);
                                    } else {
                                        contactListView.setPullLoadEnable(true);
                                    }
                                    refreshList(true);
                                    if (stateListener != null) {
                                        stateListener.goChildDept(po);
                                    }
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                    contactListView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                                loadingProgress.setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * Rebuilds the root level. The stack is cleared, then the option items from contactsParams and
     * the locally stored people, sorted by letter, are pushed as one entry under parent_dept_id.
     * Before the first sync, with a network and a visible app session, the method also asks the
     * server to sync the stored person ids. On success it runs again, so the root is built twice.
     * Nothing is loaded when there is no current user identity.
     */
    protected void loadRootContacts(final int parent_dept_id) {
        contactStack.clear();
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user != null && user.getCurrentIdentity() != null) {
            identityId = user.getCurrentIdentity().getId();
            noDataView.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            boolean foreground = AppSessionState.getInstance().isVisible();
            List<IContact> list = new ArrayList<IContact>();
            list.addAll(contactsParams.getOptionList());
            List<ContactPeople> persons = ContactRepository.getInstance().getPeopleInDept(context, identityId);
            // 记录是否需要从服务器同步用户通讯录
            if (!initLoaded && KitCommonUtils.isNetworkAvailable(context) && foreground) {
                List<String> peopleInfo = new ArrayList<String>();
                if (persons != null && !persons.isEmpty()) {
                    for (ContactPeople people : persons) {
                        peopleInfo.add(String.valueOf(people.getPerson_id()));
                    }
                }

                loadingProgress.setVisibility(View.VISIBLE);
                boolean showAllPeople = MXKit.getInstance().getKitConfiguration().isShowAllSyncPersonalContact();
                ContactRepository.getInstance().loadMembersByIds(identityId, peopleInfo, showAllPeople, new
                        ServiceCallback(context) {
                            public void success(Object object) {
                                super.success(object);
                                loadingProgress.setVisibility(View.GONE);
                                // A successful sync clears the identity's refresh mark and sets
                                // initLoaded, so the rerun below skips this branch and builds the
                                // root from the synced people.
                                MXPreferenceEngine.getInstance(mContext).clearContactRefreshMark(identityId);
                                AppSessionState.getInstance().hide();
                                initLoaded = true;
                                loadRootContacts(parent_dept_id);
                            }

                            public void failure(MXError error) {
                                super.failure(error);
                                loadingProgress.setVisibility(View.GONE);
                                // A failed sync saves the refresh mark. The root built further
                                // down from local data stays on screen.
                                MXPreferenceEngine.getInstance(mContext).saveContactRefreshMark(identityId);
                            }
                        });
            } else {
                if (foreground) {
                    MXPreferenceEngine.getInstance(context).saveContactRefreshMark(identityId);
                }
            }

            // 只选择部门时，不需要加载和显示通讯录联系人
            if (contactsParams.isOnlySelectDeptments() && persons != null && !persons.isEmpty()) {
            	// People are collected first and removed after the loop, so the index loop never
            	// removes from the list it is walking. removeAll then edits the list returned by
            	// getPeopleInDept in place.
            	List<IContact> tempPersons = new ArrayList<IContact>();
                for (int i = 0; i < persons.size(); i++) {
                    IContact contact = persons.get(i);
                    switch (contact.getContactType()) {
                        case PEOPLE:
                            tempPersons.add(contact);
                            break;
                        default:
                            break;
                    }
                }
                persons.removeAll(tempPersons);
            }

            if (persons != null) {
                // The sort key is the letter from short pinyin. When that letter is "#", the first
                // letter of the name is used instead, and keys are compared by
                // LetterFirstComparator. nameIndexMap below uses the same key rule, so its
                // positions follow this order.
                Collections.sort(persons, new Comparator<ContactPeople>() {
                    public int compare(ContactPeople a, ContactPeople b) {
                        String a_pinyin = ListLogFormatter.getSortLetter(a.getShort_pinyin());
                        if (TextUtils.equals("#", a_pinyin)) {
                            a_pinyin = NameLetterUtils.getFirstLetter(a.getPerson_name());
                        }
                        String b_pinyin = ListLogFormatter.getSortLetter(b.getShort_pinyin());
                        if (TextUtils.equals("#", b_pinyin)) {
                            b_pinyin = NameLetterUtils.getFirstLetter(b.getPerson_name());
                        }
                        return LetterFirstComparator.getInstance().compare(a_pinyin, b_pinyin);
                    }
                });
                list.addAll(persons);
            }

            if (persons != null && !persons.isEmpty()) {
                noContactsFlag = false;
            } else {
                noContactsFlag = true;
            }

            // Only people produce keys. Option items and other contact types are skipped but still
            // count as positions.
            nameIndexMap.clear();
            for (int i = 0; i < list.size(); i++) {
                IContact contact = list.get(i);
                String key = null;
                switch (contact.getContactType()) {
                    case PEOPLE:
                        ContactPeople p = (ContactPeople) contact;
                        key = ListLogFormatter.getSortLetter(p.getShort_pinyin());
                        if (TextUtils.equals("#", key)) {
                            key = NameLetterUtils.getFirstLetter(p.getPerson_name());
                        }
                        break;
                    default:
                        break;
                }

                // Keeps the first position seen per letter. For example, letters A, A, B at
                // positions 2, 3, 4 store A -> 2 and B -> 4.
                if (!TextUtils.isEmpty(key) && !nameIndexMap.keySet().contains(key)) {
                    nameIndexMap.put(key, i);
                }
            }

            // The root level is flagged all-selected when every entry is already chosen.
            // Afterwards the refresh mark is cleared whatever path ran above.
            ContactsPO po = new ContactsPO(parent_dept_id, list);
            if (!list.isEmpty() && isAllContactsSelected(list)) {
                po.setAllSelected(true);
            }
            contactStack.push(po);
            MXPreferenceEngine.getInstance(context).clearContactRefreshMark(identityId);
            refreshList(!firstLoad);
        }
    }

    /**
     * Requests the page after the last department or person of the top level through loadGroup.
     * For department -2 the custom department ids are sent again. New items are appended and
     * redrawn. An empty or null reply turns pull-to-load off. loadFinished is set back to true in
     * every callback path.
     */
    protected void loadMoreCustomDepts(int lastDeptId, int offset, int deptId) {
        ContactRepository.getInstance().loadGroup(lastDeptId, offset, deptId, deptId == -2 ? contactsParams
                .getCustomDeptIDs() : null, contactsParams.isAllDept(), false, new ServiceCallback(context) {

            @Override
            public void success(Object object) {
                super.success(object);
                contactListView.stopLoadMore();
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    List<IContact> list = (List<IContact>) object;
                    if (!list.isEmpty()) {
                        // An empty reply takes the else branch, so this test is true only for a
                        // page that is already shown. Returning here skips the all-selected check
                        // below.
                        if (contactStack.peek().getList().containsAll(list)) {
                            loadFinished = true;
                            return;
                        }
                        contactStack.peek().getList().addAll(list);
                        if (list.size() < PAGE_SIZE) {
                            contactListView.setPullLoadEnable(false);
                        } else {
                            contactListView.setPullLoadEnable(true);
                        }

                        if (contactAdapter != null) {
                            contactAdapter.setContacts(contactStack.peek().getList());
                            contactAdapter.notifyDataSetChanged();
                        }
                    } else {
                        contactListView.setPullLoadEnable(false);
                    }
                } else {
                    contactListView.setPullLoadEnable(false);
                }
                // An unflagged top level becomes all-selected once every entry, including the
                // appended page, is chosen. stateListener is then told to show its all-selected
                // icon.
                if (!contactStack.empty()) {
                    ContactsPO po = contactStack.peek();
                    if (!po.isAllSelected()) {
                        List<IContact> li = po.getList();
                        if (isAllContactsSelected(li)) {
                            po.setAllSelected(true);
                            if (stateListener != null) {
                                stateListener.refreshAllSelectedIcon(true);
                            }
                        } else {
                            updateAllSelectedState();
                        }
                    }
                }
                loadFinished = true;
            }

            @Override
            public void failure(MXError error) {
                super.failure(error);
                loadFinished = true;
            }
        });
    }

    /**
     * Same paging flow as loadMoreCustomDepts, but through loadPeople, with the last department id
     * and last person id that onLoadMore took from the top level.
     */
    protected void loadMoreContacts(final int lastDeptId, final int offset, final int deptId) {

        ContactRepository.getInstance().loadPeople(lastDeptId, offset, deptId, contactsParams.isAllDept(),
                contactsParams.isOnlySelectDeptments(), new ServiceCallback(context) {
                    @Override
                    public void success(Object object) {
                        super.success(object);
                        contactListView.stopLoadMore();
                        if (object != null) {
                            @SuppressWarnings("unchecked")
                            List<IContact> list = (List<IContact>) object;
                            if (!list.isEmpty()) {
                                // Unlike the other pagers, a page that is already shown also
                                // switches pull-to-load off here.
                                if (contactStack.peek().getList().containsAll(list)) {
                                    contactListView.setPullLoadEnable(false);
                                    loadFinished = true;
                                    return;
                                }
                                contactStack.peek().getList().addAll(list);
                                if (list.size() < PAGE_SIZE) {
                                    contactListView.setPullLoadEnable(false);
                                } else {
                                    contactListView.setPullLoadEnable(true);
                                }

                                if (contactAdapter != null) {
                                    contactAdapter.setContacts(contactStack.peek().getList());
                                    contactAdapter.notifyDataSetChanged();
                                }
                            } else {
                                contactListView.setPullLoadEnable(false);
                            }
                        } else {
                            contactListView.setPullLoadEnable(false);
                        }
                        if (!contactStack.empty()) {
                            ContactsPO po = contactStack.peek();
                            if (!po.isAllSelected()) {
                                List<IContact> li = po.getList();
                                if (isAllContactsSelected(li)) {
                                    po.setAllSelected(true);
                                    if (stateListener != null) {
                                        stateListener.refreshAllSelectedIcon(true);
                                    }
                                } else {
                                    updateAllSelectedState();
                                }
                            }
                        }
                        loadFinished = true;
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        loadFinished = true;
                    }
                });
    }

    /**
     * Clears the top level's all-selected flag and tells stateListener to reset its icon, but only
     * when the flag was set. An empty stack does nothing.
     */
    public void updateAllSelectedState() {
        if (contactStack.empty()) {

        } else {
            ContactsPO po = contactStack.peek();
            if (po.isAllSelected()) {
                po.setAllSelected(false);
                if (stateListener != null) {
                    stateListener.refreshAllSelectedIcon(false);
                }
            }
        }
    }

    /**
     * Must follow registerRefreshReceiver on the same context. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, for example when this runs
     * before registration.
     */
    public void unregisterRefreshReceiver() {
        context.unregisterReceiver(refreshReceiver);
    }

    /**
     * 更新选择聊天消息数量按钮
     *
     * @param number 选中的消息条数
     */
    public void updateChatHistoryButton(int number) {
        // Both icons are mutated before tinting, so the theme color filter changes only these
        // copies and not the state shared by other users of the same drawable resources.
        if (chatHistoryButton != null) {
            Drawable firstDrawable = getResources().getDrawable(R.drawable.mx_contact_history_msg_icon).mutate();
            Drawable secondDrawable = getResources().getDrawable(R.drawable.mx_contact_history_msg_arrow_icon).mutate();
            firstDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode
                    .SRC_IN);
            secondDrawable.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode
                    .SRC_IN);

            // A positive count shows the message icon and puts the count into the label. Zero or a
            // negative count shows only the arrow and the plain label.
            if (number > 0) {
                chatHistoryButton.setCompoundDrawablesWithIntrinsicBounds(firstDrawable, null, secondDrawable, null);
                chatHistoryButton.setText(getContext().getString(R.string.mx_select_chat_history_msg_num_btn_text, number));
            } else {
                chatHistoryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, secondDrawable, null);
                chatHistoryButton.setText(getContext().getString(R.string.mx_select_chat_history_msg_btn_text));
            }
        }
    }

    /**
     * Each call adds another header to the list but keeps only the newest view for
     * removeListHeader. Earlier headers stay in the list.
     */
    public void addListHeader(View view) {
        if (view != null) {
            headerView = view;
            contactListView.addHeaderView(view);
        }
    }

    /**
     * 判断列表中的联系人是否都被选中
     *
     * @return true需要全选，否则不需要
     */
    public boolean isAllContactsSelected(List<IContact> l) {
        // Selection is read from the repository's selected-contacts map. People use the key
        // "user<id>", or "user<id>-<deptId>" when getAtMostFromOneDept() is non-zero. Departments
        // use "department<id>". For example, person 42 in department 7 under the per-department
        // rule needs "user42-7". Any missing person or department returns false at once.
        Map<String, ?> selected = ContactRepository.getInstance().getContacts();
        boolean hasSelectedPerson = false;
        for (IContact c : l) {
            if (c instanceof ContactPeople) {
                ContactPeople p = (ContactPeople) c;
                int value = p.getPerson_id();
                int deptId = p.getDept_id();
                if (contactsParams.getAtMostFromOneDept() == 0 ? !selected.keySet().contains("user" + String.valueOf
                        (value)) : !selected.keySet().contains("user" + String.valueOf(value) + "-" + String
                        .valueOf(deptId))) {
                    return false;
                }
                hasSelectedPerson = true;
            } else if (c instanceof ContactDepartment) {
                // Departments are checked only when they are selectable. Otherwise they neither
                // block nor count toward the result.
                if (contactsParams.isDeptSelectAble()) {
                    ContactDepartment d = (ContactDepartment) c;
                    int deptId = d.getDept_id();
                    if (!selected.keySet().contains("department" + String.valueOf(deptId))) {
                        return false;
                    }
                }
            }
        }

        // 可以选部门时直接全选，不能选部门时需至少有一个已选中的成员
        if (contactsParams.isDeptSelectAble() || hasSelectedPerson) {
            // A list holding only departments is all-selected only when departments are
            // selectable. An empty list is all-selected exactly when departments are selectable.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the top level's department in ContactManager by its "identityId-deptId" key. For a
     * department with a non-zero parent there are three cases. A level-2 department with three
     * entries pops one. If the parent is found on the stack, the stack is popped down to it. If
     * not, the top is popped and the parent is reloaded from the cache. A missing department, or
     * one whose parent id is 0, pops the top and goBack then reloads the next entry.
     */
    public void backOneLevel() {
        // Throws EmptyStackException when the stack is empty.
        int id = contactStack.peek().getDepartID();
        StringBuilder builder = new StringBuilder();
        builder.append(identityId).append("-").append(id);
        String key = builder.toString();
        ContactDepartment dept = MXUIEngine.getInstance().getContactManager().getContactDepartmentByKey(key);
        if (dept != null && dept.getParentDeptID()!=0) {
            if (dept.getLevel() == 2 && contactStack.size() == 3) {
                popTopContacts();
                refreshList(false);
                if (stateListener != null && contactStack != null) {
                    stateListener.backToParent(contactStack.peek());
                }
                return;
            }
            // Scans from the bottom of the stack and takes the first entry whose department id is
            // the parent's.
            ContactsPO po = null;
            for (ContactsPO stackEntry : contactStack) {
                if (dept.getParentDeptID() == stackEntry.getDepartID()) {
                    po = stackEntry;
                    break;
                }
            }
            if (po != null) {
                popToDept(po);
                refreshList(false);
                if (stateListener != null && contactStack != null) {
                    stateListener.backToParent(contactStack.peek());
                }
            } else {
                popTopContacts();
                int parent_dept_id = dept.getParentDeptID();
                StringBuilder parentKeyBuilder = new StringBuilder();
                parentKeyBuilder.append(identityId).append("-").append(parent_dept_id);
                String parentKey = parentKeyBuilder.toString();
                ContactDepartment dep_parent = MXUIEngine.getInstance().getContactManager().getContactDepartmentByKey
                        (parentKey);
                // The reload pushes the parent as a fresh entry, using the level, ref id and full
                // name cached for it.
                loadDeptWithParams(parent_dept_id, dep_parent.getLevel(), dep_parent.getRef_id(), dep_parent
                        .getFull_name());
            }
        } else {
            // After this pop, goBack pops the next entry too and reloads that same department. The
            // reload replaces that entry with fresh data.
            popTopContacts();
            goBack();
            // 返回到当前节点的父节点
            if (stateListener != null && contactStack != null) {
                stateListener.backToParent(contactStack.peek());
            }
        }
    }

    public Stack<ContactsPO> getContactStack() {
        return contactStack;
    }

    public String getCustomTypeDept() {
        return customTypeDept;
    }

    /**
     * Trims only when more than two entries are on the stack. It keeps level + 1 entries, as
     * popToLevel does, then redraws and reports the new top through backToParent.
     */
    public void popLevels(int level) {
        if (level < 1) {
            return;
        }
        if (contactStack.size() > 2) {
            popToLevel(level);
            refreshList(false);
            if (stateListener != null && contactStack != null) {
                stateListener.backToParent(contactStack.peek());
            }
        }
    }

    /**
     * Pops down to the bottom entry. In mode 100 started at department -1, goBack pops that last
     * entry and rebuilds the root. Otherwise the remaining entry is just redrawn. backToRoot then
     * receives the top entry.
     */
    public void backToRootLevel() {
        while (contactStack.size() > 1) {
            popTopContacts();
        }
        if (contactStack.size() == 1 && contactsParams.getMode() == 100 && contactsParams
                .getStartDeptID() == -1) {
            goBack();
        } else {
            refreshList(false);
        }
        if (stateListener != null) {
            stateListener.backToRoot(contactStack.peek());
        }
    }

    /**
     * 远程搜索
     */
    protected void searchRemote(final String key, final int parent_id) {
        loadingProgress.setVisibility(View.VISIBLE);
        final long start = System.currentTimeMillis();
        if (contactsParams.isCustomDept()) { //获取自定部门人员信息
            ContactRepository.getInstance().loadUserByKey(key, parent_id, contactsParams
                    .getCustomDeptIDs(), new SearchServiceCallback(context, key) {

                @Override
                public void success(Object object) {
                    super.success(object);
                    long end = System.currentTimeMillis();
                    HashMap<String, String> par = new HashMap<>();
                    MXKit.getInstance().callBackCountDurationEvent(context, "mx_contacts_search", par, DateUtils.ceilDifference
                            (end, start));
                    loadingProgress.setVisibility(View.GONE);
                    if (!searchKeywords.contains(getKeyword())) {
                        return;
                    }
                    if (object != null) {
                        @SuppressWarnings("unchecked")
                        List<IContact> list = (List<IContact>) object;
                        if (!list.isEmpty()) {
                            contactListView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            contactStack.clear();
                            // When custom user ids are set, people outside them are removed, e.g.
                            // ids {3, 8} and results 3, 5, 8 leave 3 and 8. Non-person items stay.
                            // The filter runs after the empty check, so a fully filtered reply
                            // still pushes an empty level.
                            if (contactsParams.getCustomUserIDs() != null && !contactsParams.getCustomUserIDs()
                                    .isEmpty()) {
                            	// 添加用户搜索只能搜索到选中的用户
                            	List<IContact> temp = new ArrayList<IContact>();
                                for (IContact contact : list) {
                                    if (contact instanceof ContactPeople) {
                                        int id = ((ContactPeople) contact).getPerson_id();
                                        if (!contactsParams.getCustomUserIDs().contains(String.valueOf(id))) {
                                            temp.add(contact);
                                        }
                                    }
                                }
                                list.removeAll(temp);
                            }
                            contactStack.push(new ContactsPO(parent_id, list));
                            refreshList(true);
                            if (list.size() < SEARCH_PAGE_SIZE) {
                                contactListView.setPullLoadEnable(false);
                            } else {
                                contactListView.setPullLoadEnable(false);
                            }
                        } else {
                            contactListView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        contactListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        } else {
            ContactRepository.getInstance().searchPeople(key, parent_id, true, customTypeDept, new SearchServiceCallback(context, key) {

                @Override
                public void success(Object object) {
                    super.success(object);
                    long end = System.currentTimeMillis();
                    HashMap<String, String> par = new HashMap<>();
                    MXKit.getInstance().callBackCountDurationEvent(context, "mx_contacts_search", par, DateUtils.ceilDifference
                            (end, start));
                    loadingProgress.setVisibility(View.GONE);
                    if (!searchKeywords.contains(getKeyword())) {
                        return;
                    }
                    if (object != null) {
                        @SuppressWarnings("unchecked")
                        List<IContact> list = (List<IContact>) object;
                        if (!list.isEmpty()) {
                            contactListView.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            contactStack.clear();
                            contactStack.push(new ContactsPO(parent_id, list));
                            refreshList(true);
                            if (list.size() < SEARCH_PAGE_SIZE) {
                                contactListView.setPullLoadEnable(false);
                            } else {
                                contactListView.setPullLoadEnable(false);
                            }
                        } else {
                            contactListView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        contactListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    loadingProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Copies a person into a WBPersonPO. The department id comes from getParentDeptID, and the
     * mobile number goes to cellvoice1. parentLevel is copied only when it is positive, so zero or
     * a negative value leaves the target's own value.
     */
    protected void copyPersonToPO(ContactPeople p, WBPersonPO po) {
        po.setId(p.getPerson_id());
        po.setName(p.getPerson_name());
        po.setAvatar_url(p.getAvatar_urlForDB());
        po.setPinyin(p.getPinyin());
        po.setRole_code(p.getRole_code());
        po.setShort_pinyin(p.getShort_pinyin());
        po.setEmail(p.getEmail());
        po.setLogin_name(p.getLogin_name());
        po.setDept_id(p.getParentDeptID());
        po.setDept_name(p.getDept_name());
        po.setDept_code(p.getDept_code());
        po.setCellvoice1(p.getMobile_number());
        if (p.getParentLevel() > 0) {
            po.setParentLevel(p.getParentLevel());
        }
        po.setParentRefId(p.getParentRefId());
    }

    /**
     * Inflates the contact screen, binds every view field, and sets up the chat-history entry and
     * the search tips from contactsParams. It then adds the layout to this view at full size. When
     * there is no current user identity it returns before identityId is set and before the scroll,
     * title-click and chat-history listeners are installed.
     */
    public void initView() {
        View layout = View.inflate(context, R.layout.mx_contacts_screen, null);
        contactListView = (XListView) layout.findViewById(R.id.mx_contact_list);

        // The empty-state view is wrapped and added as a list footer, so refreshList can toggle it
        // inside the list without hiding the list itself.
        emptyView = View.inflate(context, R.layout.mx_cmcontact_person_empty, null);
        RelativeLayout emptyLayout = new RelativeLayout(context);
        emptyLayout.addView(emptyView);
        contactListView.addFooterView(emptyLayout);
        TextView titleTextView = (TextView) emptyView.findViewById(R.id
                .tv_contact_person_empty_top_title);
        TextView firstTextView = (TextView) emptyView.findViewById(R.id
                .tv_contact_person_empty_first);
        TextView secondTextView = (TextView) emptyView.findViewById(R.id
                .tv_contact_person_empty_second);
        TextView tipsTextView = (TextView) emptyView.findViewById(R.id
                .tv_contact_person_empty_tips);


        searchTipsLayout = (LinearLayout) layout.findViewById(R.id.mx_contact_search_default_tips);

        addPersonDividerView = layout.findViewById(R.id.mx_contact_add_person_divider_view);
        contactSelectLayout = (LinearLayout) layout.findViewById(R.id.contact_select_layout);

        selectedScrollView = (HorizontalScrollView) layout.findViewById(R.id.selectd_scroll);
        selectedAvatarLayout = (LinearLayout) layout.findViewById(R.id.selectd_avatar);
        selectFinishButton = (Button) layout.findViewById(R.id.select_finish_btn);
        // The finish button shows the themed background while enabled and the normal one
        // otherwise.
        Drawable checkedDrawable = ThemeUtils.getThemeColorDrawable(context, R.drawable.mx_contact_confirm_bg_selected);
        Drawable uncheckedDrawable = context.getResources().getDrawable(R.drawable.mx_contact_confirm_bg_normal);
        StateListDrawable stateListDrawable = ThemeUtils.addStateDrawable(context, uncheckedDrawable,
                checkedDrawable, android.R.attr.state_enabled);
        selectFinishButton.setBackground(stateListDrawable);
        loadingProgress = (ProgressBar) layout.findViewById(R.id.firstloading);
        noDataView = (ImageView) layout.findViewById(R.id.nodata);
        searchTipsTitle = (TextView) layout.findViewById(R.id.tv_contacts_screen_default_tips_title);
        searchTipsContent = (TextView) layout.findViewById(R.id.tv_contacts_screen_default_tips_content);
        chatHistoryButton = (TextView) layout.findViewById(R.id.mx_contact_add_person_share_chat_msg);
        // The chat-history row and the selection bar are shown only when the invite parameter
        // parses to JSON with a non-zero message_num. A null parse result, a zero count or an
        // empty parameter hides both.
        if (contactsParams != null && !TextUtils.isEmpty(contactsParams.getInviteToConversationParam())) {
            JSONObject json = JSON.parseObject(contactsParams.getInviteToConversationParam());
            if (json == null) {
                chatHistoryButton.setVisibility(View.GONE);
                contactSelectLayout.setVisibility(View.GONE);
            } else {
                if (json.getIntValue("message_num") == 0) {
                    chatHistoryButton.setVisibility(View.GONE);
                    contactSelectLayout.setVisibility(View.GONE);
                } else {
                    Drawable arrow = getResources().getDrawable(R.drawable.mx_contact_history_msg_arrow_icon).mutate();
                    arrow.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(getContext()), PorterDuff.Mode
                            .SRC_IN);
                    chatHistoryButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
                    chatHistoryButton.setVisibility(View.VISIBLE);
                    contactSelectLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            chatHistoryButton.setVisibility(View.GONE);
            contactSelectLayout.setVisibility(View.GONE);
        }
        // Friend mode also replaces the four texts of the empty-state footer.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(context)) {
            searchTipsTitle.setText(context.getResources().getString(R.string.mx_contact_friend_search_default_tips_title));
            searchTipsContent.setText(context.getResources().getString(R.string.mx_contact_friend_search_chat_tips_content));
            titleTextView.setText(context.getResources().getString(R.string.mx_top_friend_system_contacts));
            firstTextView.setText(context.getResources().getString(R.string.mx_top_friend_system_contacts_a));
            secondTextView.setText(context.getResources().getString(R.string.mx_top_friend_system_contacts_b));
            tipsTextView.setText(context.getResources().getString(R.string.mx_top_friend_system_contacts_operation_hints));
        }
        if (contactsParams.isOnlySelectDeptments()) {
            searchTipsTitle.setText(context.getResources().getString(R.string.mx_contact_search_dept_tips_title));
            searchTipsContent.setText(context.getResources().getString(R.string.mx_contact_search_dept_tips_content));
        } else {
            searchTipsTitle.setText(context.getResources().getString(R.string.mx_contact_search_default_tips_title));
            searchTipsContent.setText(context.getResources().getString(R.string.mx_contact_search_default_tips_content));
        }
        loadingProgress.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        indexBarLayout = (LinearLayout) layout.findViewById(R.id.index_bar);
        indexLayout = (LinearLayout) layout.findViewById(R.id.index);
        headToastText = (TextView) layout.findViewById(R.id.show_head_toast_text);
        deptTitleLayout = (ContactDeptLevelView) layout.findViewById(R.id.dept_title_layout);
        addView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contactListView.setXListViewListener(this);
        contactListView.setPullRefreshEnable(false);
        // Search mode starts with the tips layout in place of the list and shows the keyboard
        // after 200 ms. Browse mode shows the list and hides the keyboard after the same delay.
        // Both are posted on the main looper.
        if (this.contactsParams.isNeedSearch()) {
            searchTipsLayout.setVisibility(View.VISIBLE);
            contactListView.setVisibility(View.GONE);
            if (searchEditText != null) {
                Handler mHandler = new Handler(context.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.showKeyboard(context, searchEditText);
                    }
                }, 200);
            }
        } else {
            searchTipsLayout.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
            if (searchEditText != null) {
                Handler mHandler = new Handler(context.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KitCommonUtils.hideKeyboard(context, searchEditText);
                    }
                }, 200);
            }
        }

        // Search listeners are installed only in search mode, so typing elsewhere triggers no
        // search.
        if (this.contactsParams.isNeedSearch()) {
            setupSearchListeners();
        }
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        identityId = user.getCurrentIdentity().getId();

        // Any change of scroll state hides the keyboard.
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (searchEditText != null) {
                    KitCommonUtils.hideKeyboard(context, searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 部门标题点击事件
        deptTitleLayout.setOnDepartmentClickListener((position, level, fullName) -> {
            // A title whose level is below the stack size trims the stack to the tapped level,
            // counted from the top (the stack may hold entries below the first title); for
            // example, five entries, level 3 and position 1 call popLevels(3). Otherwise the
            // department is looked up by full name, first in the stack and then in the cache.
            int desLevelPosition = contactStack.size();
            // target is the first entry, counted from the bottom of the stack, whose full name
            // equals the tapped title's.
            ContactsPO target = null;
            for (ContactsPO contactsPO : contactStack) {
                if (TextUtils.equals(fullName, contactsPO.getDeptFullName())) {
                    target = contactsPO;
                    break;
                }
            }
            if (desLevelPosition - 1 >= level) {
                popLevels(desLevelPosition - level + position);
            } else if (null != target) {
                popToDept(target);
                refreshList(false);
                if (stateListener != null && contactStack != null) {
                    stateListener.backToParent(contactStack.peek());
                }
            } else {
                ContactDepartment department = MXUIEngine.getInstance().getContactManager().getContactDepartment
                        (fullName);
                if (department != null) {
                    // A department found only in the cache is loaded fresh after popping down to
                    // the bottom entry. A null lookup leaves everything as it was.
                    while (contactStack.size() != 1) {
                        contactStack.pop();
                    }
                    loadDeptWithParams(department.getDept_id(), department.getLevel(),
                            department.getRef_id(), department.getFull_name());
                }
            }
        });

        // Opens the history picker only when contactsParams is set, the selection is non-empty and
        // the invite parameter parses. The context is cast to Activity for
        // ChatSelectHistoryActivity.start.
        chatHistoryButton.setOnClickListener(v -> {
            if (contactsParams == null) {
                return;
            }
            Map<String, ?> selected = ContactRepository.getInstance().getContacts();
            if (selected.isEmpty()) {
                return;
            }
            String param = contactsParams.getInviteToConversationParam();
            if (TextUtils.isEmpty(param)) {
                return;
            }
            JSONObject json = JSON.parseObject(param);
            if (json == null) {
                return;
            }
            if (searchEditText != null) {
                KitCommonUtils.hideKeyboard(context, searchEditText);
            }
            int conversation_id = json.getIntValue("conversation_id");
            int message_num = json.getIntValue("message_num");
            ChatSelectHistoryActivity.start((Activity) context, conversation_id, message_num, selectHistoryMessageIds);
        });
    }

    /**
     * Resolves name by reflection and, if it is an Activity subclass, starts it for result with
     * contactsParams serialized under the "params" extra. Returns false for an empty name or a
     * class that is not an Activity. Any exception is logged and also returns false, including an
     * unknown class or a context that is not an Activity.
     */
    public boolean startActivityForResultByName(Context context, String name,
                                                int requestCode) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        boolean flag = false;
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz != null & Activity.class
                    .isAssignableFrom(clazz)) {
                Intent intent = new Intent(context, clazz);
                intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(contactsParams));
                ((Activity) context).startActivityForResult(intent, requestCode);
                flag = true;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return flag;
    }

    /**
     * Follows the same steps, with the same results, as startActivityForResultByName.
     */
    public boolean startActivityForResultByNameAlt(Context context, String name,
                                                int requestCode) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        boolean flag = false;
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz != null & Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(context, clazz);
                intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(contactsParams));
                ((Activity) context).startActivityForResult(intent, requestCode);
                flag = true;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return flag;
    }

    @Override
    public void onLoadMore() {
        //两次加载之间至少间隔1秒钟，避免重复加载
        long currentLoadMoreTime = System.currentTimeMillis();
        // Every call stores its time, rejected calls included, so a run of calls less than 1000 ms
        // apart keeps being dropped. For example, with calls at 0, 600 and 1700 ms, the one at 600
        // is dropped and the one at 1700 runs.
        if (currentLoadMoreTime - lastLoadMoreTime < 1000) {
            lastLoadMoreTime = currentLoadMoreTime;
            return;
        }
        lastLoadMoreTime = currentLoadMoreTime;
        //上次加载尚未完成，不执行
        if (!loadFinished) {
            contactListView.setPullLoadEnable(false);
            return;
        }
        // The paging cursor is the last item of the top level. A person sets last_handle and a
        // department sets last_dept_id, while the other value stays -1. An empty top list makes
        // list.get throw an index exception.
        List<IContact> list = contactStack.peek().getList();
        int deptId = contactStack.peek().getDepartID();
        IContact contact = list.get(list.size() - 1);
        int last_handle = -1;
        int last_dept_id = -1;
        if (contact instanceof ContactPeople) {
            ContactPeople p = (ContactPeople) contact;
            last_handle = p.getPerson_id();

        } else if (contact instanceof ContactDepartment) {
            ContactDepartment d = (ContactDepartment) contact;
            last_dept_id = d.getDept_id();
        }
        if (!contactsParams.isCustomDept()) {
            // Department -99 with a stored key pages through loadDeptPage, using the last
            // department id as offset. If the last item is a person, that offset is -1, and
            // loadDeptPage pushes a new level instead of appending. Other non-custom levels page
            // people, and custom modes page custom departments.
            if (deptId == -99 && !TextUtils.isEmpty(customTypeDept)) {
                loadDeptPage(deptId, last_dept_id, customTypeDept);
                loadFinished = false;
            } else {
                loadMoreContacts(last_dept_id, last_handle, deptId);
                loadFinished = false;
            }
        } else {
            loadMoreCustomDepts(last_dept_id, last_handle, deptId);
            loadFinished = false;
        }
    }

    /**
     * Same resolution and failure handling as the for-result variant, but it starts the activity
     * with Context.startActivity, so no result comes back.
     */
    public boolean startActivityByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        boolean flag = false;
        try {
            Class<?> clazz = Class.forName(name);
            if (clazz != null & Activity.class
                    .isAssignableFrom(clazz)) {
                Intent intent = new Intent(context, clazz);
                intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(contactsParams));
                context.startActivity(intent);
                flag = true;
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return flag;
    }

    /**
     * Forces a fresh load from the start department. initLoaded is cleared so a root load syncs
     * with the server again, AppSessionState.show() is called, and the stack is emptied before
     * loading.
     */
    public void reloadContacts() {
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        initLoaded = false;
        identityId = user.getCurrentIdentity().getId();
        AppSessionState.getInstance().show();
        contactStack.clear();
        loadDept(contactsParams.getStartDeptID());
    }

    public void setCustomTypeDept(String type) {
        this.customTypeDept = type;
    }

    public void setInitLoaded(boolean flag) {
        this.initLoaded = flag;
    }

    public void setOnContactViewStateChangeListener(ContactViewStateListener onContactViewListener) {
        this.stateListener = onContactViewListener;
    }

    public void setParams(ContactsParams params) {
        this.contactsParams = params;
    }

    public void setParent_id(int id) {
        this.parentId = id;
    }

    public void setSelectHistoryMessageIds(String historyMessageIds) {
        this.selectHistoryMessageIds = historyMessageIds;
    }

    /**
     * Pops the top level and reloads that same department, so the top is replaced with fresh data.
     * With an empty stack it loads the start department.
     */
    public void goBack() {
        if (!contactStack.isEmpty()) {
            loadDept(popTopContacts().getDepartID());
        } else {
            loadDept(contactsParams.getStartDeptID());
        }
    }

    public void loadDept(int departmentId) {
        loadDeptWithParams(departmentId, -1, null, null);
    }

    /**
     * Routes by mode and id. Without custom departments, -1 builds the root synchronously and any
     * other id loads that department's children. With custom departments, -2 and -3 load the
     * configured department and user id lists, and any other id loads that department's members.
     */
    public void loadDeptWithParams(int departmentId, int level, String ref_id, String fullName) {
        if (!contactsParams.isCustomDept()) {
            if (departmentId == -1) {
                loadRootContacts(departmentId);
            } else {
                loadDeptChildren(departmentId, level, ref_id, fullName);
            }
        } else {
            if (departmentId == -2) {
                loadCustomDeptIds(contactsParams.getCustomDeptIDs());
            } else if (departmentId == -3) {
                loadCustomUserIds(contactsParams.getCustomUserIDs());
            } else {
                loadDeptUsers(departmentId, fullName);
            }
        }
    }

    /**
     * Shows the top stack entry. An empty list still shows the list view when it belongs to the
     * start department. The method then toggles the empty footer, feeds the adapter and the title,
     * and sets paging by department id. Ids -1, -2 and -3 never page, while 0 and ordinary ids
     * page only when the list holds at least PAGE_SIZE items.
     */
    protected void refreshList(boolean needGoTop) {
        if (contactStack.isEmpty()) {
            return;
        }
        List<IContact> list = contactStack.peek().getList();
        int currentDeptId = contactStack.peek().getDepartID();
        String currentDeptFullName = contactStack.peek().getDeptFullName();

        if (list.isEmpty()) {
            if (currentDeptId == contactsParams.getStartDeptID()) {
                noDataView.setVisibility(View.GONE);
                contactListView.setVisibility(View.VISIBLE);
            } else {
                contactListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }

        } else {
            noDataView.setVisibility(View.GONE);
            contactListView.setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            if (currentDeptId == -1 && contactsParams.getMode() == 100 && !contactsParams
                    .isNeedSearch() && this.noContactsFlag) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
        // 只加载部门时，不对列表中的联系人进行显示
        if (contactsParams.isOnlySelectDeptments() && list != null && !list.isEmpty()) {
        	// People are removed from the stored level list itself, so they stay out on later
        	// redraws and from later paging checks.
        	List<IContact> tempPersons = new ArrayList<IContact>();
            for (int i = 0; i < list.size(); i++) {
                IContact contact = list.get(i);
                switch (contact.getContactType()) {
                    case PEOPLE:
                        tempPersons.add(contact);
                        break;
                    default:
                        break;
                }
            }
            list.removeAll(tempPersons);
        }

        // The first call builds the adapter from the mode, selection and department settings in
        // contactsParams. Later calls only swap in the new list and notify.
        if (contactAdapter == null) {
            contactAdapter = new ContactListAdapter(list, context, contactsParams.getMode(), contactsParams.getPersonInfo
                    (), contactsParams.isDeptSelectAble(), contactsParams.getStartDeptID(), contactsParams.getSelectedPersons(), contactsParams.getSelectedDeptIds());
            contactAdapter.setContactsParams(contactsParams);
            contactListView.setAdapter(contactAdapter);
        } else {
            contactAdapter.setContacts(list);
            contactAdapter.notifyDataSetChanged();
        }
        // The current search text is passed to the adapter as its keyword on every redraw.
        if (searchEditText != null) {
            contactAdapter.setKeyword(searchEditText.getText().toString());
        }
        if (needGoTop) {
            contactListView.setSelection(0);
        }
        // An entry without a full name leaves the title text from the previous level in place.
        if (!TextUtils.isEmpty(currentDeptFullName)) {
            deptTitleLayout.setFullDepartmentName(currentDeptFullName);
        }
        if (currentDeptId == -1) {
            contactListView.setPullLoadEnable(false);
            deptTitleLayout.setVisibility(View.GONE);
        } else if (currentDeptId == 0) {
            deptTitleLayout.setVisibility(View.GONE);
            if (list.size() < PAGE_SIZE) {
                contactListView.setPullLoadEnable(false);
            } else {
                contactListView.setPullLoadEnable(true);
            }
        } else if (currentDeptId == -2) {
            deptTitleLayout.setVisibility(View.GONE);
            contactListView.setPullLoadEnable(false);
        } else if (currentDeptId == -3) {
            deptTitleLayout.setVisibility(View.GONE);
            contactListView.setPullLoadEnable(false);
        } else {
            if (list.size() < PAGE_SIZE) {
                contactListView.setPullLoadEnable(false);
            } else {
                contactListView.setPullLoadEnable(true);
            }
        }
        //第一次加载之后，firstLoad设置为false
        firstLoad=false;
    }

    /**
     * Reloads the top level through goBack on each "com.welbefen.refresh.contact" broadcast.
     */
    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welbefen.refresh.contact");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.welbefen.refresh.contact".equals(intent.getAction())) {
                    goBack();
                }
            }
        };
        // The app signature permission is passed as the broadcast permission, so only senders
        // holding it reach this receiver. A null scheduler delivers on the main thread.
        context.registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null);
    }

    /**
     * Callbacks through which a host follows navigation and selection state. This class itself
     * calls only backToParent, goChildDept, backToRoot and refreshAllSelectedIcon.
     */
    public interface ContactViewStateListener {
        void backToParent(ContactsPO data);

        void goChildDept(ContactsPO data);

        void backToRoot(ContactsPO data);

        void refreshAllSelectedIcon(boolean allSelected);

        void searchCancel();

        void selectConfirm(ContactsResult result);
    }

    public void removeListHeader() {
    	if (headerView != null) {
    		contactListView.removeHeaderView(headerView);
    	}
    }

    /**
     * Loads one custom department's members through loadGroup and pushes them as a level named
     * fullName. A short list turns both pull actions off. The push is announced through
     * goChildDept.
     */
    protected void loadDeptUsers(final int deptId, String fullName) {
        loadingProgress.setVisibility(View.VISIBLE);
        ContactRepository.getInstance().loadGroup(-1, -1, deptId, null, contactsParams.isAllDept(), false,
                new ServiceCallback(context) {

                    @Override
                    public void success(Object object) {
                        super.success(object);
                        loadingProgress.setVisibility(View.GONE);
                        if (object != null) {
                            @SuppressWarnings("unchecked")
                            List<IContact> list = (List<IContact>) object;
                            noDataView.setVisibility(View.GONE);
                            contactListView.setVisibility(View.VISIBLE);
                            ContactsPO po = new ContactsPO(deptId, list);
                            if (!TextUtils.isEmpty(fullName)) {
                                po.setDeptFullName(fullName);
                            }

                            contactStack.push(po);
                            if (list.size() < PAGE_SIZE) {
                                contactListView.setPullLoadEnable(false);
                                contactListView.setPullRefreshEnable(false);
                            } else {
                                contactListView.setPullLoadEnable(true);
                            }
                            refreshList(true);
                            if (stateListener != null) {
                                stateListener.goChildDept(po);
                            }
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            contactListView.setVisibility(View.GONE);
                        }

                        // This check runs after either outcome. On a null reply it tests whatever
                        // level was already on top.
                        if (!contactStack.empty()) {
                            ContactsPO po = contactStack.peek();
                            if (!po.isAllSelected()) {
                                List<IContact> li = po.getList();
                                if (isAllContactsSelected(li)) {
                                    po.setAllSelected(true);
                                    if (stateListener != null) {
                                        stateListener.refreshAllSelectedIcon(true);
                                    }
                                } else {
                                    updateAllSelectedState();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        loadingProgress.setVisibility(View.GONE);
                    }
                });
    }

}
