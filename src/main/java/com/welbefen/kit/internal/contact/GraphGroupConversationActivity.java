/*
 * Lists conversations for a graph id from the intent and opens the chosen one in
 * ConversationActivity. Remote results from ConversationService are combined with the user's
 * locally stored multi-user conversations. Each onResume clears the shared list, notifies the
 * adapter and fetches again, and both callbacks then run onLoad. onLoad appends local
 * conversations and switches between the empty view and the footer with its count. With graph id
 * -1, the default when the extra is missing, no fetch runs and the list stays empty after the
 * clear.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.GraphGroupConversationAdapter;

public class GraphGroupConversationActivity extends BaseActivity {

    public static final String EXTRA_GRAPH_ID = "intent_graph_id";

    private List<Conversation> conversations = new ArrayList<Conversation>();

    private GraphGroupConversationAdapter adapter;
    private ListView listView = null;
    private ImageButton backButton = null;
    private View footerView = null;
    private TextView contactCountView = null;
    /**
     * -999 marks an unresolved user id; loadLocalConversations retries the lookup while it still
     * holds that value.
     */
    private int currentUserId = -999;
    private int graphId;

    private TextView emptyView = null;


    private ProgressBar progressBar = null;

    private boolean closeActivity() {
        finish();
        return true;
    }

    private void reloadConversations() {
        conversations.clear();
        adapter.notifyDataSetChanged();
        fetchRemoteConversations();
    }

    /**
     * If the user still cannot be resolved, the query runs with -999.
     */
    private List<Conversation> loadLocalConversations() {
        if (currentUserId == -999) {
            UserAccount account = CacheManager.getInstance().getCurrentUser();
            if (account != null && account.getCurrentIdentity() != null)
                currentUserId = account.getCurrentIdentity().getId();
        }
        return ChatDatabase.getInstance(this).getMultiUserConversations(currentUserId);
    }

    private void fetchRemoteConversations() {
        if (graphId == -1) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new ConversationService().fetchGraphConversations(new ServiceCallback(this) {
            @Override
            public void failure(MXError error) {
                progressBar.setVisibility(View.GONE);
                super.failure(error);
                progressBar.setVisibility(View.GONE);
                onLoad();
            }

            @Override
            public void success(Object obj) {
                progressBar.setVisibility(View.GONE);
                // Remote results are appended rather than replacing the list, relying on
                // reloadConversations having cleared it first.
                List<Conversation> list = (List<Conversation>) obj;
                conversations.addAll(list);
                onLoad();
            }
        }, graphId);
    }

    private void onLoad() {

        // Local conversations are appended after the remote ones, so remote entries come first;
        // e.g. 3 remote plus 2 local gives a count of 5.
        List<Conversation> localConversations = loadLocalConversations();

        if (localConversations != null && !localConversations.isEmpty()) {
            conversations.addAll(localConversations);
            contactCountView.setText(getString(R.string.mx_group_contact_count, conversations.size()));
        }

        if (conversations != null && conversations.size() > 0) {
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.VISIBLE);
            contactCountView.setText(getString(R.string.mx_group_contact_count, conversations.size()));
        } else {
            emptyView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_activity_graph_group_conversation);
        graphId = getIntent().getIntExtra(EXTRA_GRAPH_ID, -1);

        UserAccount account = CacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null)
            currentUserId = account.getCurrentIdentity().getId();

        listView = (ListView) findViewById(R.id.list);
        // Inflated without a parent and added before setAdapter, which older Android versions
        // require for footer views.
        footerView = LayoutInflater.from(this).inflate(R.layout.mx_group_contact_footer, null);
        contactCountView = (TextView) footerView.findViewById(R.id.contact_count);

        progressBar = (ProgressBar) findViewById(R.id.firstloading);

        emptyView = (TextView) findViewById(R.id.nodata);

        adapter = new GraphGroupConversationAdapter(this, conversations);

        listView.addFooterView(footerView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row's position equals conversations.size(), so taps on it are
                // ignored.
                if (position >= conversations.size()) {
                    return;
                }
                Conversation conversation = conversations.get(position);
                // The conversation is saved locally before the chat opens. FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing ConversationActivity in the task and drops the activities
                // above it.
                ChatDatabase.getInstance(GraphGroupConversationActivity.this).saveConversation(conversation, false);
                AppSessionState.getInstance().enterFullScreen();
                Intent intent = new Intent(GraphGroupConversationActivity.this, ConversationActivity.class);
                KitCommonUtils.refreshConversation(GraphGroupConversationActivity.this, conversation, intent);
                intent.putExtra("conversation_object", conversation);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        backButton = (ImageButton) findViewById(R.id.title_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, which does not fetch on
        // its own.
        reloadConversations();
    }
}
