/*
 * Searches people by name as the user types. RxTextView text changes are debounced by 500 ms and,
 * on the main thread, call searchByInput, which validates the text and hands it to searchContacts.
 * searchContacts stores the keyword in latestKeyword, empties the shared contacts list and calls
 * PersonInfoService.searchPeople. Its success callback drops any reply whose keyword is no longer
 * the latest; otherwise it refills contacts and rebuilds the adapter in prepareViewData. Tapping a
 * row opens ContactDetailActivity for the entry at that position in contacts, and DialHandler
 * turns a position carried in a message into a direct dial or a number-choice dialog.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.contacts.ContactManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import unnamed.ContactListAdapter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jakewharton.rxbinding2.widget.RxTextView;
import io.reactivex.functions.Consumer;

@SuppressLint("UseSparseArrays")
public class ContactQueryByNameActivity extends BaseActivity {

    private ListView resultList = null;

    private EditText searchEdit = null;

    private ImageButton leftButton = null;

    private ImageView clearIcon = null;

    private TextView titleText = null;

    private LinearLayout noDataLayout = null;

    private ProgressBar loadingProgress = null;

    /**
     * This list is cleared and refilled in place rather than reassigned, and the adapter built in
     * prepareViewData, the item click listener and DialHandler all index into this same object.
     */
    private List<IContact> contacts = new ArrayList<IContact>();

    private Map<String, IContact> contactMap = new LinkedHashMap<String, IContact>();

    private ContactListAdapter adapter = null;

    private PersonInfoService contactService = null;

    /**
     * Keyword of the most recent request; success replies are checked against it so that a slow
     * reply for "ann" arriving after "anna" was sent does not overwrite the newer results.
     */
    private String latestKeyword = null;

    private ContactCallBottomDialog callDialog = null;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a ContactDetailActivity is already in the task, the
     * activities above it are closed and it receives this intent, instead of a new copy being
     * stacked.
     */
    private void openDetail(ContactPeople people) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("person_id", people.getPerson_id());
        intent.putExtra("searched_person_detail", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void searchContacts(final String keyword) {
        loadingProgress.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // Old results are dropped before the request, so the list is empty while the search runs.
        // Success replaces the contents of this same list.
        latestKeyword = keyword;
        contacts.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        contactService.searchPeople(keyword, new ServiceCallback(this) {

            @Override
            public void failure(MXError error) {
                // Failure runs the base class handling first and then hides the spinner; the list
                // emptied by searchContacts stays empty.
                super.failure(error);
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                // A newer search has changed latestKeyword since this one started, so this reply
                // is stale; returning early also leaves the spinner showing for the newer request
                // that is still running.
                if (!keyword.equals(latestKeyword)) {
                    return;
                }
                loadingProgress.setVisibility(View.GONE);
                List resultList = (List) result;
                // Clearing before addAll makes the list hold exactly this reply, whatever was put
                // into it after the request was sent.
                contacts.clear();
                contacts.addAll(resultList);
                if (contacts.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    noDataLayout.setVisibility(View.GONE);
                }
                // prepareViewData builds a fresh adapter each time rather than only notifying the
                // existing one.
                prepareViewData();
            }

        });

    }


    /**
     * Chooses among three outcomes for the current text. Blank or whitespace-only text clears the
     * results and hides the no-data view without sending a request. Text that
     * ListLogFormatter.isInvalidKeyword flags gets a toast and no request. Anything else starts
     * searchContacts.
     */
    private void searchByInput() {

        String keyword;
        keyword = searchEdit.getText().toString();
        if (keyword != null && keyword.trim().length() != 0) {
            if (ListLogFormatter.isInvalidKeyword(keyword)) {
                KitCommonUtils.showToast(ContactQueryByNameActivity.this, getString(R.string.mx_toast_please_input_name_to_search), Toast.LENGTH_SHORT);
            } else {
                searchContacts(keyword);
            }
        } else {
            contacts.clear();
            prepareViewData();//清空界面操作
            noDataLayout.setVisibility(View.GONE);
        }
    }


    private void initView() {
        setContentView(R.layout.mx_contact_search_name);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        resultList = (ListView) findViewById(R.id.contact_list);

        searchEdit = (EditText) findViewById(R.id.searchName);

        // search again once the input has been idle for 500 ms
        RxTextView.textChanges(searchEdit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    // textChanges also emits the current text when subscribed, so the initial
                    // empty value reaches searchByInput after the debounce and takes the blank
                    // branch; the observeOn above is needed because debounce delivers on RxJava's
                    // computation scheduler and searchByInput touches views.
                    @Override
                    public void accept(CharSequence o) throws Exception {
                        searchByInput();
                    }
                });

        clearIcon = (ImageView) findViewById(R.id.remove_icon);
        // Empties the results at once; setText("") then fires a text change too, which after the
        // debounce runs searchByInput's blank branch and rebuilds the empty adapter.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contacts != null && contacts.size() > 0) {
                    contacts.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                searchEdit.setText("");
                clearIcon.setImageResource(R.drawable.mx_comm_delete_up);
            }
        });


        leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setText(R.string.mx_search_name);
    }


    /**
     * Called after each successful search and after blank input; it reassigns the adapter field
     * that searchContacts and the clear button later notify, passing contacts and this activity
     * plus fixed constructor values.
     */
    private void prepareViewData() {

        adapter = new ContactListAdapter(contacts, this, 100, 200, false, 0, null, null);
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        contactService = new PersonInfoService();

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contacts directly and the entry is cast to ContactPeople,
                // so the adapter's rows must map one to one onto this list.
                ContactPeople people = (ContactPeople) contacts.get(position);
                openDetail(people);
            }

        });

    }

    /**
     * Handles messages whose what is 0 and whose obj is a String holding a list position.
     * call_phones is split on ";", so "123;456" yields two numbers and always shows
     * ContactCallBottomDialog. A single number shows the dialog only when mx_config_dial_plus is
     * non-empty and ListLogFormatter.isDialPlusApplicable accepts the number; otherwise it is
     * dialled directly.
     */
    class DialHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                // obj must be a String of digits that is a valid index into contacts; anything
                // else throws from the cast, parseInt or get.
                int index = Integer.parseInt((String) msg.obj);
                ContactPeople people = (ContactPeople) contacts.get(index);
                String call_phones = people.getCall_phones();
                if (call_phones != null && !"".equals(call_phones)) {
                    String[] call_phonesItems = call_phones.split(";");

                    if (call_phonesItems.length == 1) {
                        String config_dial_plus = getString(R.string.mx_config_dial_plus);
                        if (config_dial_plus != null && !"".equals(config_dial_plus) && ListLogFormatter.isDialPlusApplicable(call_phonesItems[0])) {
                            callDialog = new ContactCallBottomDialog(ContactQueryByNameActivity.this, people.getPerson_name(), people.getAvatar_url(), call_phonesItems);
                            if (!callDialog.isShowing()) {
                                callDialog.show();
                            }
                        } else {
                            // A dial listener registered on the ContactManager takes precedence;
                            // only when none is set does the activity dial the number itself
                            // through KitCommonUtils.dialPhone.
                            ContactManager.ContactDialListener dialListener = MXUIEngine.getInstance().getContactManager().getDialListener();
                            if (dialListener != null) {
                                dialListener.onDial(ContactQueryByNameActivity.this, people.getPerson_name(), people.getAvatar_url(), call_phonesItems[0]);
                            } else {
                                KitCommonUtils.dialPhone(ContactQueryByNameActivity.this, call_phonesItems[0]);
                            }
                        }
                    } else if (call_phonesItems.length > 1) {
                        callDialog = new ContactCallBottomDialog(ContactQueryByNameActivity.this, people.getPerson_name(), people.getAvatar_url(), call_phonesItems);
                        if (!callDialog.isShowing()) {
                            callDialog.show();
                        }
                    }
                }


            }
        }

    }


    /**
     * Returning true consumes the back key after finish(); any other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }
}
