/*
 * Text search over circle posts, built in code as an input above a list. Each edit trims the text
 * and runs search, which asks VoteService for matches. Replies that arrive after the text has
 * moved on are discarded. results and the adapter's rows are filled together in the same order, so
 * a clicked row's position indexes straight into results.
 */
package com.welbefen.kit.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the posts of the circle by their text; a hit opens the post.
 */
public class CircleSearchActivity extends BaseActivity {

    /**
     * Kept parallel to the adapter's rows. Both are cleared and refilled together.
     */
    private final List<MessagePO> results = new ArrayList<MessagePO>();
    private ArrayAdapter<CharSequence> adapter;
    /**
     * The last text passed to search. Replies are checked against it to drop outdated ones.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setHint(R.string.mx_common_search);
        root.addView(input);
        ListView listView = new ListView(this);
        root.addView(listView);
        setContentView(root);
        // The adapter is given its own growable list so that clear and add can replace the rows.
        adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, new ArrayList<CharSequence>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CircleSearchActivity.this, MessageDetailActivity.class);
                // The row position indexes results, which is valid because the rows were added
                // from results in order.
                intent.putExtra("message", results.get(position));
                startActivity(intent);
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns whitespace-only input into an empty keyword, which clears the
                // list without a request.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Starts one request per edit. Earlier requests are not cancelled, but their replies are
     * ignored once keyword has changed.
     */
    private void search(final String text) {
        keyword = text;
        // Empty input clears both lists at once so that positions stay aligned.
        if (TextUtils.isEmpty(text)) {
            results.clear();
            adapter.clear();
            return;
        }
        new VoteService().searchMessages(text, new ServiceCallback(this) {
            @Override
            public void success(Object result) {
                // an answer to an older keyword is dropped
                if (!text.equals(keyword) || result == null) {
                    return;
                }
                results.clear();
                results.addAll((List<MessagePO>) result);
                adapter.clear();
                for (MessagePO message : results) {
                    // Rows show the post's rich body rendered from HTML. A null body becomes an
                    // empty row so indices still match results.
                    String body = message.getMessageItemPO().getBody().getRich();
                    adapter.add(Html.fromHtml(body == null ? "" : body));
                }
            }
        });
    }
}
