/*
 * Shows the signed-in identity's VIP contacts as a sorted list with a letter index bar, and lets
 * the user add contacts through the contact picker or remove them by long-press. loadData reads
 * the locally stored list into contacts, sorts it and refreshes the adapter. On the first load
 * after creation, or after an add, loadData also calls syncVipContacts, whose success sets
 * dataSynced and runs loadData again so that onLoad builds letterPositions and the index bar. Adds
 * come back through onActivityResult and removals go through PersonInfoService, and both then
 * reload. The search box debounces typing through searchHandler, and Back first clears the search
 * text before closing the screen.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.common.util.ContactPeopleComparator;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.VipContactAdapter;

/**
 * contacts is the one list shared by the adapter, the index bar and the click handlers; loadData
 * clears and refills it in place rather than replacing it, so the adapter built in onCreate keeps
 * seeing the current rows.
 */
@SuppressLint("UseSparseArrays")
public class VipContactActivity extends BaseActivity {

    /**
     * Static, so one worker thread is shared by every instance of this screen and outlives any one
     * of them; searchHandler submits to it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private List<ContactPeople> contacts = new ArrayList<>();
    private ListView contactListView = null;
    private EditText searchEditText = null;
    private ImageButton leftButton = null;
    private ImageButton rightButton = null;
    private View titleDivideView;
    private ImageView clearSearchIcon = null;
    private LinearLayout noDataLayout;
    private ProgressBar loadingProgressBar = null;
    private UserAccount userAccount;
    private LinearLayout indexBar = null;
    private Handler searchHandler = null;
    /**
     * Time of the last non-blank keystroke in milliseconds; onTextChanged compares the gap since
     * then against 500 ms to decide whether to drop the pending search.
     */
    private long lastSearchTime = 0;
    private PersonInfoService service = null;
    private VipContactAdapter adapter = null;
    /**
     * False until a server sync has finished, in success or failure; while false, loadData hands
     * over to syncVipContacts instead of reaching onLoad. onActivityResult sets it back to false
     * after adding people so the next load syncs again.
     */
    private boolean dataSynced = false;
    /**
     * Distinct index letters in the order they first appear in the sorted contacts; entry i is the
     * i-th row of indexBar and the i-th touch band.
     */
    private List<String> indexLetters = new ArrayList<>();

    /**
     * Kept as one shared instance so refreshIndexBar can cancel a pending retry with
     * removeCallbacks before posting a new one.
     */
    private final Runnable retryIndexBar = new Runnable() {
        @Override
        public void run() {
            refreshIndexBar();
        }
    };

    /**
     * Height in pixels of each letter row; buildIndexBar uses it both to lay out the rows and to
     * map a touch's y coordinate back to a letter, so both stay aligned only while they share this
     * one value.
     */
    private int indexItemHeight = 50;
    /**
     * Must run before the adapter is set and before setupListeners, since both use
     * contactListView, which is looked up here.
     */
    private void initView() {
        setContentView(R.layout.mx_vip_contacts);

        titleDivideView = findViewById(R.id.mx_system_title_divide_view);

        // The title-bar button and the empty-state link below both open the same add flow.
        rightButton = (ImageButton) findViewById(R.id.right_btn_new_public_account);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addMembers();
            }
        });

        noDataLayout = (LinearLayout) findViewById(R.id.vip_contact_no_data_layout);
        findViewById(R.id.vip_contact_add_member_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addMembers();
            }
        });
        loadingProgressBar = (ProgressBar) findViewById(R.id.firstloading);

        contactListView = (ListView) findViewById(R.id.contact_list);

        indexBar = (LinearLayout) findViewById(R.id.index_bar);
        indexPopupLayout = (LinearLayout) findViewById(R.id.index);
        popupText = (TextView) findViewById(R.id.show_head_toast_text);

        searchEditText = (EditText) findViewById(R.id.searchName);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int iActionId, KeyEvent keyEvent) {
                // Next and Done are consumed so the keyboard action does nothing more; other
                // actions fall through to the default handling.
                if (iActionId == EditorInfo.IME_ACTION_NEXT || iActionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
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
                // Blank text searches at once: any pending delayed search is dropped and a message
                // carrying the raw text is sent immediately, which the handler treats as a request
                // for the full list.
                if (s.toString().trim().length() == 0) {
                    clearSearchIcon.setVisibility(View.GONE);
                    searchHandler.removeMessages(0);
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessage(msg);
                } else {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                    // Non-blank text is debounced: a keystroke within 500 ms of the previous one
                    // removes the still pending message before a new one is queued 500 ms ahead.
                    // Keystrokes at 0 and 300 ms yield one search at 800 ms; keystrokes 600 ms
                    // apart yield two, since the first already fired at 500 ms.
                    long currentTime = System.currentTimeMillis();
                    long during = currentTime - lastSearchTime;
                    if (during < 500) {
                        searchHandler.removeMessages(0);
                    }
                    lastSearchTime = currentTime;
                    Message msg = searchHandler.obtainMessage(0, s.toString());
                    searchHandler.sendMessageDelayed(msg, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearchIcon = (ImageView) findViewById(R.id.remove_icon);
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing hides the empty-state layout and divider; setText then fires
                // onTextChanged with blank text, which reloads the full list.
                noDataLayout.setVisibility(View.GONE);
                titleDivideView.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });

        // Created from onCreate, so it is bound to the main thread's looper and handleMessage runs
        // there; message code 0 is the only kind sent to it.
        searchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String keyWord = (String) msg.obj;
                // A missing or blank keyword restores the full VIP list from local storage through
                // loadData.
                if (keyWord == null || keyWord.trim().length() == 0) {
                    loadData();
                } else {
                    executor.submit(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingProgressBar.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (Exception e) {
                                MXLog.e("mx_app_warning", e);
                            }
                        }
                    });
                }
            }
        };
        setupTitleBar();
    }

    /**
     * Both listeners index straight into contacts, so the rows must follow that list's order.
     */
    private void setupListeners() {
        // show Delete dialog on longClick item
        contactListView.setLongClickable(true);
        contactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // row after the last contact
                if (position == contacts.size()) {
                    return true;
                }

                // Removal runs in two steps: the server update comes first, and only on its
                // success is the local record deleted, the toolbar's VIP state switched off when
                // no VIP conversations remain, and the list reloaded.
                MXDialog.Builder builder = new MXDialog.Builder(VipContactActivity.this);
                // The contact is captured when the dialog opens, so confirming removes the row
                // that was pressed even if contacts is refilled meanwhile.
                final ContactPeople person = contacts.get(position);
                builder.setMessage(R.string.mx_ask_delete_vip);
                builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        service.updateVipPerson(false, String.valueOf(person.getPerson_id()), new ServiceCallback(VipContactActivity.this) {
                            @Override
                            public void success(Object o) {
                                service.deleteVipPerson(VipContactActivity.this, userAccount.getCurrentIdentity().getId(), person.getPerson_id());
                                // Query vip conversation
                                List<ConversationMessage> vipMessages = ChatToolBarHelper.getInstance().queryVipMessages(VipContactActivity.this);
                                if (null == vipMessages || vipMessages.size() <= 0) {
                                    ChatToolBarHelper.getInstance().updateToolBarVipStatus(VipContactActivity.this, false);
                                }
                                loadData();
                            }
                        });
                        // The dialog closes right away; the outcome of the removal arrives later
                        // through the callback.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();

                return true;
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // row after the last contact
                if (position == contacts.size()) {
                    return;
                }
                ContactPeople contactPeople = contacts.get(position);
                openPersonDetail(contactPeople.getPerson_id());
            }
        });
    }

    /**
     * Collects the current contacts' ids as strings so the picker can show them as already chosen.
     */
    private void addMembers() {
        final List<String> ids = new ArrayList<>();
        for (ContactPeople person : contacts) {
            ids.add(person.getPerson_id() + "");
        }

        MXSharePreferenceUtils preferences = new MXSharePreferenceUtils(this);
        // The first-time flag is keyed by identity id, so each identity sees the explanatory
        // dialog once; it is cleared before the dialog is shown, so the dialog does not return
        // even if the picker is never opened from it.
        boolean isFirstOpenVIPContact = preferences.getBoolean("is_first_open_vip_contact_" + userAccount.getCurrentIdentity().getId(), true);
        if (isFirstOpenVIPContact) {
            preferences.saveBoolean("is_first_open_vip_contact_" + userAccount.getCurrentIdentity().getId(), false);
            MXDialog.Builder builder = new MXDialog.Builder(this);
            builder.setTitle(R.string.mx_vip_contact_dialog_title);
            builder.setMessage(R.string.mx_vip_contact_add_member_alert_message);
            builder.setPositiveButton(R.string.mx_conversation_iknow_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    launchContactPicker(ids);
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            launchContactPicker(ids);
        }

    }

    /**
     * Reads the stored VIP list for the current identity. Empty and unsynced starts a sync and
     * returns without touching the list; empty and synced clears the list; non-empty refills and
     * sorts the list, then syncs if unsynced. From here onLoad is reached only once dataSynced is
     * true; syncVipContacts calls it itself when offline.
     */
    private void loadData() {
        // Without a current identity nothing is loaded and the list keeps its last contents.
        if (userAccount == null || userAccount.getCurrentIdentity() == null)
            return;

        List<ContactPeople> people = service.getVipContacts(VipContactActivity.this, userAccount.getCurrentIdentity().getId());
        if (null == people || people.isEmpty()) {
            if (!dataSynced) {
                // is this activity first load
                syncVipContacts(null);
                return;
            } else {
                contacts.clear();
                prepareViewData();
            }
        } else {
            contacts.clear();
            contacts.addAll(people);
            prepareViewData();
            if (!dataSynced) {
                // is this activity first load
                syncVipContacts(people);
                return;
            }
        }
        onLoad();
    }

    /**
     * Maps each index letter to the first list position with that letter; onLoad fills it and the
     * index bar's touch handler reads it.
     */
    private Map<String, Integer> letterPositions = new HashMap<>();
    /**
     * Replaces the bar's rows with one TextView per entry of indexLetters, in order, and installs
     * the touch handler that scrolls the list.
     */
    private void buildIndexBar() {
        indexBar.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, indexItemHeight);
        for (int i = 0; i < indexLetters.size(); i++) {
            TextView letterTextView = new TextView(this);
            letterTextView.setTextColor(getResources().getColor(R.color.mx_text_common_dark));
            letterTextView.setLayoutParams(params);
            letterTextView.setPadding(0, 0, 0, 0);
            letterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            letterTextView.setText(indexLetters.get(i));
            indexBar.addView(letterTextView);
        }


        indexBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch's y divided by the row height picks the letter: with 50-pixel rows, y
                // = 120 gives 2, the third letter. The int cast truncates toward zero, so any y
                // between -50 and 50 gives 0, and the range check drops positions outside the
                // bar's letters.
                int currentPosition = (int) (motionEvent.getY() / indexItemHeight);
                if (currentPosition > -1 && currentPosition < indexLetters.size()) {
                    String name = indexLetters.get(currentPosition);
                    if (letterPositions.containsKey(name)) {
                        int position = letterPositions.get(name);
                        // Header rows come before the contacts in the ListView, so the contact
                        // position is shifted by their count.
                        if (contactListView.getHeaderViewsCount() > 0) {
                            contactListView.setSelectionFromTop(position + contactListView.getHeaderViewsCount(), 0);
                        } else {
                            contactListView.setSelectionFromTop(position, 0);
                        }
                    } else if (name.equals("#")) {
                        contactListView.setSelectionFromTop(0, 0);
                    }
                    // The popup follows the letter under the finger on every event in range; only
                    // ACTION_UP hides it and clears the bar's background.
                    indexPopupLayout.setVisibility(View.VISIBLE);
                    popupText.setText(indexLetters.get(currentPosition));
                }

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
                        break;
                    case MotionEvent.ACTION_UP:
                        indexBar.setBackgroundResource(0);
                        indexPopupLayout.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes the gesture, so the bar keeps receiving move events
                // after the initial touch.
                return true;
            }
        });
    }

    /**
     * A non-blank search is cleared instead of closing, and the clearing reloads the full list
     * through the text watcher; otherwise the activity finishes. It returns true either way, so
     * onKeyDown always consumes Back.
     */
    private boolean handleBackPress() {
        if (searchEditText.getText().toString() != null && !"".equals(searchEditText.getText().toString().trim())) {
            searchEditText.setText("");
            return true;
        } else {
            finish();
            return true;
        }
    }

    private void setupTitleBar() {
        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        ((TextView)findViewById(R.id.title_name)).setText(R.string.mx_vip_contact);
    }

    private void syncVipContacts(List<ContactPeople> people) {
        // Offline, it shows whatever contacts already holds and leaves dataSynced false, so the
        // next loadData, such as on resume, tries again.
        if (!KitCommonUtils.isNetworkAvailable(this)) {
            onLoad();
            return;
        }

        loadingProgressBar.setVisibility(View.VISIBLE);

        // The ids of the locally stored contacts go with the request; a null or empty list sends
        // an empty id list.
        List<String> existIds = new ArrayList<>();
        if (null != people && !people.isEmpty()) {
            for (ContactPeople person : people) {
                existIds.add(String.valueOf(person.getPerson_id()));
            }
        }
        service.fetchVipContacts(userAccount.getCurrentIdentity().getId(), existIds, new ServiceCallback(VipContactActivity.this) {
            @Override
            public void failure(MXError error) {
                // Failure also marks the sync as done, so later loads no longer try to sync.
                dataSynced = true;
                super.failure(error);
                loadingProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object o) {
                loadingProgressBar.setVisibility(View.GONE);
                // dataSynced must be set before loadData, or loadData would start another sync
                // instead of reaching onLoad.
                dataSynced = true;
                loadData();
            }
        });
    }

    // ****************************  __IndexBar (start)  ************************************ //
    private LinearLayout indexPopupLayout = null; // 弹出提示层
    private TextView popupText = null; // 弹出提示文字


    /**
     * Derives the letters from contacts in list order, so the list must already be sorted for the
     * bar to read top to bottom like the list.
     */
    private void refreshIndexBar() {
        indexLetters.clear();
        for (ContactPeople contactPeople : contacts) {
            String firstLetter = ListLogFormatter.getPinyinIndex(contactPeople.getShort_pinyin());
            if (!indexLetters.contains(firstLetter))
                indexLetters.add(firstLetter);
        }

        indexBar.setVisibility(View.INVISIBLE);
        // With an empty contacts list no letters are found; the retry in the else branch then
        // reposts itself every second until contacts has entries.
        if (indexLetters.size() != 0) {
            indexBar.setVisibility(View.VISIBLE);
            buildIndexBar();
        } else {
            // repeat to build indexBar after 1s. Only one retry is pending at a time, and it is
            // posted on the bar, so it waits while the screen's views are detached.
            indexBar.removeCallbacks(retryIndexBar);
            indexBar.postDelayed(retryIndexBar, 1000);
        }
    }
    //******************************  __IndexBar (end)  ******************************** //

    private int requestCode = 18887;
    /**
     * Opens the picker under request code 18887, preselecting the given ids only when there are
     * any; the choice returns through onActivityResult.
     */
    private void launchContactPicker(List<String> existIds) {
        ContactsParams.Builder builder = new ContactsParams.Builder();
        builder.setMode(101);
        if (existIds.size() > 0) {
            builder.setSelectedPersons(existIds);
        }
        ContactsParams params = builder.build(this);
        ContactIntentAdapter.getInstance().startContactActivityForResult(VipContactActivity.this, params, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this screen's own request code is handled; anything else
        // stops after the base class has seen it.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                Object result = data.getSerializableExtra("result_for_choice");
                final List<WBPersonPO> selected = ((ContactsResult) result).getPersonResult();
                StringBuilder builder = new StringBuilder();
                for (WBPersonPO po : selected) {
                    builder.append(String.valueOf(po.getId()));
                    builder.append(",");
                }
                // The ids are joined with commas and the trailing comma is dropped: ids 3 and 7
                // give "3,7", and an empty selection gives an empty string.
                String person_ids = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
                service.updateVipPerson(true, person_ids, new ServiceCallback(VipContactActivity.this, true, getResources().getString(R.string.mx_warning_dialog_title),
                        getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                    }

                    @Override
                    public void success(Object o) {
                        // Resetting dataSynced makes this loadData start a server sync when the
                        // network is available, and that sync's success reloads the list again;
                        // the local saves below run after this first loadData call.
                        dataSynced = false;
                        loadData();
                        for (WBPersonPO po : selected) {
                            List<ContactPeople> peoples = new ArrayList<>();
                            // Each selected person is stored separately under its own id, as a
                            // one-element list.
                            peoples.add(toContactPeople(po));
                            service.saveVipPeople(VipContactActivity.this, po.getId(), peoples);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The user may be null here; onResume then skips loading.
        userAccount = CacheManager.getInstance().getCurrentUser();

        initView();

        // The service must exist before onResume's loadData and before any list click, since both
        // use it.
        service = new PersonInfoService();

        // The adapter receives the contacts list object itself; loadData refills that list in
        // place and prepareViewData then notifies the adapter.
        adapter = new VipContactAdapter(VipContactActivity.this, contacts);
        contactListView.setAdapter(adapter);

        setupListeners();
    }

    /**
     * Copies the picker's person fields one by one into a new people-type ContactPeople for local
     * storage.
     */
    private ContactPeople toContactPeople(WBPersonPO po) {
        ContactPeople contact = new ContactPeople(IContact.ContactType.PEOPLE);
        contact.setPerson_id(po.getId());
        contact.setPerson_name(po.getName());
        contact.setMobile_number(po.getCellvoice1());
        contact.setPinyin(po.getPinyin());
        contact.setShort_pinyin(po.getShort_pinyin());
        contact.setRole_code(po.getRole_code());
        contact.setAvatar_url(po.getAvatar_urlForDB());
        contact.setEmail(po.getEmail());
        contact.setLogin_name(po.getLogin_name());
        return contact;
    }

    /**
     * With contacts, hides the empty state, records each letter's first position and rebuilds the
     * bar; with none, shows the empty layout and divider and hides the bar.
     */
    private void onLoad(){
        if (contacts != null && contacts.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            titleDivideView.setVisibility(View.GONE);
            // The first index of each letter in the sorted list is recorded, afresh for each load.
            // For sorted letters A, A, B this gives A→0 and B→2.
            letterPositions.clear();
            for (int i = 0; i < contacts.size(); i++) {
                ContactPeople contact = contacts.get(i);
                String currentStr = ListLogFormatter.getPinyinIndex(contact.getShort_pinyin());
                if (!letterPositions.keySet().contains(currentStr)) {
                    letterPositions.put(currentStr, i);
                }
            }
            refreshIndexBar();
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            titleDivideView.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each change posts its own delayed rebuild on a new main-looper Handler; unlike retryIndexBar
     * these are never removed, so several changes in quick succession queue several rebuilds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // repeat to build indexBar again
        Handler timeHandler = new Handler(getMainLooper());
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIndexBar();
            }
        }, 250);
    }

    private void openPersonDetail(int person_id) {
        KitCommonUtils.openContactDetailDefault(this, person_id);
    }

    /**
     * Sorts in place with ContactPeopleComparator, the order letterPositions and the index bar
     * depend on; the adapter is notified even when the list is empty, so cleared rows disappear.
     */
    private void prepareViewData() {
        if (contacts != null && !contacts.isEmpty()) {
            Collections.sort(contacts, new ContactPeopleComparator());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return handleBackPress();
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Without a current identity, resume skips both the load and the index rebuild.
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            super.onResume();
            return;
        }

        // Every resume reloads from local storage, so the first resume after creation is what
        // starts the initial sync.
        loadData();

        super.onResume();

        // repeat to build indexBar again
        Handler timeHandler = new Handler(getMainLooper());
        // Rebuilds the bar once more 250 ms later, on top of any rebuild onLoad already did.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIndexBar();
            }
        }, 250);
    }
}
