/*
 * Shows contacts matching a search condition from the intent, fetched once from ContactRepository
 * when the screen is created. The results land in a list shared with ContactSearchAdapter. Tapping
 * a person looks up the conversation with them and opens their contact detail. Tapping a
 * department builds params starting at that department and tries to open the activity class named
 * by a string resource, falling back to ContactIntentAdapter. Taps do nothing while no current
 * user or identity is cached.
 */
package com.welbefen.kit.internal.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.contacts.ContactIntentAdapter;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.ContactRepository;
import unnamed.ContactSearchAdapter;

public class ContactSearchListActivity extends BaseActivity {
    public static final String EXTRA_CONTACT_SEARCH_CONDITION = "contact_search_condition";
    private ProgressBar progressBar;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private XListView listView;
    private String searchCondition;
    private ContactSearchAdapter adapter;

    /**
     * Handed to the adapter in onCreate and only mutated in place with clear and addAll before
     * notifyDataSetChanged.
     */
    private List<IContact> contacts = new ArrayList<IContact>();

    private void search() {
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar is hidden on both outcomes. A null success result leaves the previous
        // list as it was; otherwise the list is replaced wholesale.
        ContactRepository.getInstance().searchPeople(searchCondition, -1, true, null, new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                progressBar.setVisibility(View.GONE);
                if (obj == null)
                    return;
                List<IContact> list = (List<IContact>) obj;
                contacts.clear();
                contacts.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Treats type as a fully qualified class name and launches it only when it loads and is an
     * Activity subclass, passing params serialized to JSON under "params". Returns false for an
     * empty name or a non-Activity class. It also returns false when an exception such as
     * ClassNotFoundException occurs, which is logged, so the caller can fall back.
     */
    public boolean startCustomActivity(Context context, String type, ContactsParams params) {
        if (!TextUtils.isEmpty(type)) {
            try {
                Class<?> clazz;
                clazz = Class.forName(type);

                if (clazz != null & Activity.class.isAssignableFrom(clazz)) {
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("params", ContactRepository.getInstance().buildParamsJson(params));
                    context.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
        return false;
    }

    void handleIntent() {
        Intent intent = getIntent();
        // May be null when the extra is absent; the value is passed as-is to both the adapter and
        // the search.
        searchCondition = intent.getStringExtra(EXTRA_CONTACT_SEARCH_CONDITION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_contact_search_list_layout);
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setText(R.string.mx_common_search_contact_tip);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.firstloading);
        handleIntent();
        // Both pull actions are disabled, so the single search in onCreate is the only load.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        adapter = new ContactSearchAdapter(this, contacts, searchCondition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as the index into contacts.
                IContact currentBean = contacts.get(position);
                UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
                if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                    if (currentBean instanceof ContactPeople) {
                        ChatDatabase.getInstance(ContactSearchListActivity.this).findConversationByInterlocutor(((ContactPeople) currentBean).getPerson_id(), currentUser.getCurrentIdentity().getId(), null, false);
                        KitCommonUtils.openContactDetailDefault(ContactSearchListActivity.this, ((ContactPeople) currentBean).getPerson_id());
                    } else if (currentBean instanceof ContactDepartment) {
                        // The string resource holds the class name tried first; if it is empty or
                        // cannot be launched, the default contact activity opens with the same
                        // params.
                        String customContact = ResourceUtils.getStringByName(ContactSearchListActivity.this, "mx_contact_activity_custom");
                        ContactsParams params = new ContactsParams.Builder().setStartDeptID(((ContactDepartment) currentBean).getDept_id()).build(ContactSearchListActivity.this);
                        if (!startCustomActivity(ContactSearchListActivity.this, customContact, params)) {
                            ContactIntentAdapter.getInstance().startContactActivity(ContactSearchListActivity.this, params);
                        }
                    }
                }
            }
        });
        // Runs after the adapter is set, so the success callback has an adapter to notify.
        search();
    }
}
