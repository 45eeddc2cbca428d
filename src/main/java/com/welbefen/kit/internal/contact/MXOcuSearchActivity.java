/*
 * Searches the current identity's subscribed official accounts as the user types, and opens a
 * conversation with the account that is tapped. onCreate returns right after setting the layout
 * when there is no current user or identity, and then no listeners are attached. Each non-empty
 * edit sets the adapter's keyword and calls search, which asks ChatService for matches and swaps
 * them into owners on the main looper. A tap first looks for a stored conversation; if there is
 * none, it asks ConversationService for one before opening ConversationActivity.
 */
package com.welbefen.kit.internal.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.ui.chat.ChatService;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.OcuSearchAdapter;

public class MXOcuSearchActivity extends BaseActivity {

	private ImageButton leftButton = null;
	private EditText searchInput = null;
	private ProgressBar loadingBar;
	private ListView resultListView;
	private OcuSearchAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so results are copied into it rather than
	 * replacing it.
	 */
	private List<ConversationOCUOwner> owners = new ArrayList<ConversationOCUOwner>();
	private LinearLayout noDataView;
	private LinearLayout defaultTips;
	/**
	 * The current identity's ID, used both for the search and for the local conversation lookup.
	 */
	private int identityId;

	private void search(String keyword) {

		// The default tips are hidden as soon as a search starts, before any result arrives.
		defaultTips.setVisibility(View.GONE);

		// Integer.MAX_VALUE is passed as the limit, so the request is not capped. Every non-empty
		// edit sends a new request with no debounce.
		ChatService.getInstance().searchSubscribedOcu(identityId, keyword, Integer.MAX_VALUE, new ServiceCallback(this) {
			@Override
			public void success(Object o) {
				super.success(o);
				final List<ConversationOCUOwner> users = (List<ConversationOCUOwner>) o;
				// owners is the list the adapter reads. It and the views are changed on the main
				// looper.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						owners.clear();
						owners.addAll(users);

						// No matches shows the "no data" view in place of the list.
						if (owners.isEmpty()) {
							resultListView.setVisibility(View.GONE);
							noDataView.setVisibility(View.VISIBLE);
						} else {
							resultListView.setVisibility(View.VISIBLE);
							noDataView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}

					}
				});

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_ocu_search_layout);

		UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
		// Without a current identity, the screen shows only its layout and nothing is wired.
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		}

		identityId = userAccount.getCurrentIdentity().getId();
		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingBar = (ProgressBar) findViewById(R.id.mx_loading);
		searchInput = (EditText) findViewById(R.id.search_input);
		resultListView = (ListView) findViewById(R.id.mx_ocu_search_result_view);
		noDataView = (LinearLayout) findViewById(R.id.nodata);
		defaultTips = (LinearLayout) findViewById(R.id.default_tips);
		searchInput.setHint(R.string.mx_ocu_search);
		adapter = new OcuSearchAdapter(this, owners);
		resultListView.setAdapter(adapter);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String key = s.toString().trim();
				// A blank or whitespace-only box restores the default tips and hides both the
				// results and the empty view.
				if (TextUtils.isEmpty(key)) {
					resultListView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					defaultTips.setVisibility(View.VISIBLE);
				} else {
					// The keyword is handed to the adapter before the search, so the adapter
					// already has it when the results refresh the list.
					adapter.setKeyword(key);
					search(key);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long id) {

				// Placeholder rows are ignored.
				ConversationOCUOwner clickedUser = owners.get(postion);
				if (clickedUser.isPlaceHolder()) {
					return;
				}
				// Looks up an existing conversation in the local database by the account's public
				// person ID and the current identity.
				Conversation conversation = ChatDatabase.getInstance(MXOcuSearchActivity.this).findConversationByInterlocutor(clickedUser.getPublic_person_id(), identityId, null,
						false);

				final Intent intent = new Intent(MXOcuSearchActivity.this, ConversationActivity.class);

				// A stored conversation is attached, refreshed through KitCommonUtils, and opened
				// at once.
				if (conversation != null) {
					intent.putExtra("conversation_object", conversation);
					KitCommonUtils.refreshConversation(MXOcuSearchActivity.this, conversation, intent);
					MXOcuSearchActivity.this.startActivity(intent);
				} else {
					// 要获取对应conversation
					ConversationService service = new ConversationService();
					// With no stored conversation, the server is asked for one while a progress
					// dialog with the given title and message is shown. A null result opens
					// nothing.
					service.queryConversationByOcu(clickedUser.getPublic_person_id(), new ServiceCallback(MXOcuSearchActivity.this, true,
							MXOcuSearchActivity.this.getResources().getString(R.string.mx_warning_dialog_title),
							MXOcuSearchActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object o) {
							Conversation newConversation = (Conversation) o;
							if (newConversation != null) {
								// The new conversation's draft is set to "true" before it is put
								// in the Intent.
								newConversation.setDraft("true");
								intent.putExtra("conversation_object", newConversation);
								mContext.startActivity(intent);
							}
						}
					});
				}
			}
		});
	}
}
