/*
 * Searches for people by whatever is typed into the search box, lists the matches, and opens a
 * match's default contact detail when tapped. Each text change sends
 * ContactRepository.searchPeople with the trimmed text through a KeywordCallback that carries that
 * keyword. keywords holds only the latest keyword, so a response for older text is dropped.
 * Accepted results are copied into results, which the adapter shows and the item click indexes by
 * position.
 */
package com.welbefen.kit.internal.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.KeywordCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactQueryResultAdapter;
import unnamed.ContactRepository;

public class ContactQueryByAnyActivity extends BaseActivity {

    private ImageButton backButton;
    private EditText searchInput;
    private ListView resultList;
    private LinearLayout emptyView;
    private ProgressBar progressBar;
    private LinearLayout defaultTipsView;

    private ContactQueryResultAdapter resultAdapter;
    /**
     * Backs both the adapter and the click handler. Each accepted response replaces its contents.
     */
    private List<IContact> results = new ArrayList<>();

    /**
     * Holds at most one entry, the latest trimmed query. It is empty while the box is blank.
     */
    private List<String> keywords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry and stops the layout from resizing when it opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.mx_contact_query_layout);
        backButton = (ImageButton) findViewById(R.id.title_left_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        resultList = (ListView) findViewById(R.id.mx_contact_query_add_friend_list);
        emptyView = (LinearLayout) this.findViewById(R.id.nodata);
        progressBar = (ProgressBar) this.findViewById(R.id.firstloading);
        defaultTipsView = (LinearLayout) findViewById(R.id.default_tips);

        // The hint depends on whether adding new friends is enabled.
        if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
            searchInput.setHint(R.string.mx_conversation_all_user_list_search_hint);
        } else {
            searchInput.setHint(R.string.mx_contact_list_search_hint);
        }

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps into results, and each entry is cast to ContactPeople.
                ContactPeople cp = (ContactPeople) results.get(position);
                KitCommonUtils.openContactDetailDefault(ContactQueryByAnyActivity.this, cp.getPerson_id());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactQueryByAnyActivity.this.finish();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = s.toString().trim();
                // Empty or whitespace-only text clears keywords, so an in-flight response is
                // ignored, and the default tips are shown again.
                if (TextUtils.isEmpty(keyword)) {
                    keywords.clear();
                    resultList.setVisibility(View.GONE);
                    defaultTipsView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    keywords.clear();
                    keywords.add(keyword);
                    // Every text change sends a new search. Only the latest keyword's response
                    // is kept.
                    searchContacts(keyword);
                    defaultTipsView.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void searchContacts(String keyword) {
        progressBar.setVisibility(View.VISIBLE);
        // The callback remembers the keyword, and success reads it back with getKeyword to check
        // it is still current.
        ContactRepository.getInstance().searchPeople(keyword, -1, false, null, new KeywordCallback(this, keyword) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // A failure only hides the bar. The list shown before stays visible.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // The bar is hidden before the staleness check, so a discarded response hides it
                // too.
                progressBar.setVisibility(View.GONE);
                // Ignore results of a keyword that is no longer current
                if (!keywords.contains(getKeyword())) {
                    return;
                }
                if (result != null) {
                    // With overlapping requests, for example "an" then "ann", keywords holds only
                    // "ann", so the "an" response returns above before reaching this point.
                    List<IContact> results = (List<IContact>) result;
                    if (!results.isEmpty()) {
                        resultList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);

                        ContactQueryByAnyActivity.this.results.clear();
                        ContactQueryByAnyActivity.this.results.addAll(results);

                        // The adapter is created on the first non-empty result. Later results are
                        // passed in with updateData and then redrawn.
                        if (resultAdapter == null) {
                            resultAdapter = new ContactQueryResultAdapter(ContactQueryByAnyActivity.this, ContactQueryByAnyActivity.this.results);
                            resultList.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.updateData(ContactQueryByAnyActivity.this.results);
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty list and a null result both show the empty view and hide the
                        // list.
                        resultList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    resultList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
