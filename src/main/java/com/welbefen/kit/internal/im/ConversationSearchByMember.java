/*
 * Shows the members of one conversation so the user can pick one and open that person's message
 * records in it. onCreate shows a watermark when the currently open conversation is a secrecy one,
 * then initView loads the conversation from the chat database by the "Conversation_id" extra. Each
 * interlocutor id becomes a ContactPeople built from the person cache, and the results fill
 * members and a search-string map. prepareViewData copies members into members_show, which backs
 * the adapter. A tapped row and a person returned from the search screen both start
 * ConversationPersonalMessageRecordActivity with the same extras.
 */
package com.welbefen.kit.internal.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CacheManager;
import unnamed.ContactPeopleAdapter;
import unnamed.PersonCacheManager;
import unnamed.ChatDatabase;
import unnamed.ChatMessageHelper;

public class ConversationSearchByMember extends BaseActivity {

	/**
	 * Request code for the person search screen; onActivityResult matches it to know the result
	 * carries a chosen person.
	 */
	public static final int REQUEST_CODE_SELECT_PERSON = 10001;
	public static String allUsersKey = "conversation_all_users_key";

	private TextView titleView;
	private int conversationId;
	private Conversation conversation;
	/**
	 * Backing list handed to the adapter; only prepareViewData refills it, so list row positions
	 * index straight into it.
	 */
	private List<ContactPeople> members_show = new ArrayList<ContactPeople>();
	private List<ContactPeople> members = new ArrayList<ContactPeople>();
	private List<ContactPeople> memberCache = new ArrayList<ContactPeople>();
	private List<String> memberNames = new ArrayList<String>();
	/**
	 * Keys join name, short pinyin and full pinyin with "|", e.g. "name|sp|pinyin"; two members
	 * that produce the same key keep only the later one.
	 */
	private Map<String, ContactPeople> map_group_members = new HashMap<String, ContactPeople>();

	private ListView memberListView;
	private ImageView emptyView = null;
	private ImageView clearIcon = null;
	private Handler mainHandler = null;
	private ImageButton backButton = null;

	private ExecutorService workerExecutor = Executors.newFixedThreadPool(10);
	private Handler workerHandler = null;

	private ContactPeopleAdapter memberAdapter = null;

	/**
	 * Returns members whose joined key contains name as a case-sensitive substring, so one query
	 * can hit the name or either pinyin part. An empty name matches every entry, and the order
	 * follows HashMap iteration, not member order.
	 */
	private List<ContactPeople> filterMembersByName(String name) {
		List<ContactPeople> filteredMembers = new ArrayList<ContactPeople>();
		Iterator<Entry<String, ContactPeople>> it = map_group_members
				.entrySet().iterator();

		while (it.hasNext()) {
			Entry<String, ContactPeople> entry = it.next();
			String key = entry.getKey();
			if (key.contains(name)) {
				filteredMembers.add(entry.getValue());
			}
		}
		return filteredMembers;
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void handleIntentData() {
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Without a logged-in identity nothing is loaded, so members stays empty and
		// prepareViewData shows the empty view.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		// -999 marks the extra as missing, and in that case conversation stays null.
		int conversationIdTemp = getIntent().getIntExtra("Conversation_id",
				-999);
		if (conversationIdTemp != -999) {
			conversation = ChatDatabase.getInstance(this).getConversation(
					conversationIdTemp, account.getCurrentIdentity().getId());
			String userIds = conversation.getInterlocutor_user_ids();
			if (userIds != null && !"".equals(userIds)) {
				List<ContactPeople> users = new ArrayList<ContactPeople>();
				// Ids are comma-separated; ids the person cache cannot resolve are skipped.
				String[] userIdsList = userIds.split(",");
				for (int i = 0; i < userIdsList.length; i++) {
					CachePerson cPeople = PersonCacheManager.getInstance().getPerson(this,
							userIdsList[i]);
					if (cPeople == null) {
						continue;
					}
					ContactPeople people = new ContactPeople(
							IContact.ContactType.PEOPLE);
					people.setPerson_id(cPeople.getPersonID());
					people.setPerson_name(cPeople.getName());
					people.setLogin_name(cPeople.getLogin_name());
					people.setAvatar_url(cPeople.getAvatarUrlForDB());
					people.setPinyin(cPeople.getPinyin());
					people.setShort_pinyin(cPeople.getShort_pinyin());
					people.setRole_code(cPeople.getRole_code());
					// 角色代码为5的成员不显示
					if (people.getRole_code() != 5) {
						users.add(people);
					}
				}
				if (!users.isEmpty()) {
					for (ContactPeople people : users) {
						if (people != null) {
							String searchStr = people.getPerson_name();
							// Short pinyin and pinyin are appended only when non-empty, so a
							// person with neither is keyed by name alone.
							if (people.getShort_pinyin() != null
									&& !"".equals(people.getShort_pinyin())) {
								searchStr += "|" + people.getShort_pinyin();
							}
							if (people.getPinyin() != null
									&& !"".equals(people.getPinyin())) {
								searchStr += "|" + people.getPinyin();
							}

							map_group_members.put(searchStr, people);
							memberCache.add(people);
							memberNames.add(String.valueOf(people
									.getPerson_id()));
							members.add(people);
						}
					}
				}
			}
		}
	}

	private void initView() {
		// Data must be loaded before prepareViewData reads members and before the search click
		// handler captures conversation.
		handleIntentData();
		findViewById(R.id.mx_dept_group_delete_tip).setVisibility(View.GONE);
		emptyView = (ImageView) findViewById(R.id.nodata);
		memberListView = (ListView) findViewById(R.id.contact_list);
		LinearLayout peopleSearchView = (LinearLayout) findViewById(R.id.people_search_view_parent);
		clearIcon = (ImageView) findViewById(R.id.remove_icon);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(getResources().getString(
				R.string.mx_conversation_search_by_member));
		LinearLayout atAllPeopleBtn = (LinearLayout) findViewById(R.id.ll_mx_conversation_at_people_at_all);
		atAllPeopleBtn.setVisibility(View.GONE);
		// The adapter is created before prepareViewData because that method calls
		// notifyDataSetChanged on it.
		memberAdapter = new ContactPeopleAdapter(ConversationSearchByMember.this, members_show);
		prepareViewData();

		View footerView = LayoutInflater.from(this).inflate(
				R.layout.mx_list_divider_footer, null);
		// The footer sits at position members_show.size(), which the item click handler ignores.
		memberListView.addFooterView(footerView);
		memberListView.setAdapter(memberAdapter);
		peopleSearchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ConversationSearchByMember.this, ConversationPersonSearchActivity.class);
				// The current conversation goes to the search screen, and the chosen person comes
				// back through onActivityResult.
				intent.putExtra("conversation_at_conversation",
						conversation);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PERSON);
			}
		});

		memberListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position == members_show.size()) {
							return;
						}
						Intent intent = new Intent(ConversationSearchByMember.this,
								ConversationPersonalMessageRecordActivity.class);
						// The id is read again from the intent, with -900 as the default, rather
						// than taken from conversation.
						conversationId = getIntent().getIntExtra(
								"Conversation_id", -900);
						intent.putExtra("ConversationID", conversationId);
						intent.putExtra("userId",
								members_show.get(position).getPerson_id());
						intent.putExtra("avatar_url",
								members_show.get(position).getAvatar_url());
						intent.putExtra("search_personal_name",
								members_show.get(position).getPerson_name());
						startActivity(intent);
					}
				});
		setupBackButton();
	}

	/**
	 * 根据数据加载情况准备展示的数据
	 */
	private void prepareViewData() {
		// Clearing first keeps repeated calls from duplicating rows.
		members_show.clear();
		if (!members.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			members_show.addAll(members);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SELECT_PERSON) {
			if (resultCode == Activity.RESULT_OK) {
				// "sing_selected_result" holds the chosen ContactPeople; without it no screen is
				// opened.
				ContactPeople people = (ContactPeople) data
						.getSerializableExtra("sing_selected_result");
				if (people == null) {
					return;
				}
				Intent intent = new Intent(this,
						ConversationPersonalMessageRecordActivity.class);
				conversationId = getIntent().getIntExtra("Conversation_id", -900);
				intent.putExtra("ConversationID", conversationId);
				intent.putExtra("userId", people.getPerson_id());
				intent.putExtra("avatar_url", people.getAvatar_url());
				intent.putExtra("search_personal_name", people.getPerson_name());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_at_people);
		if (ChatMessageHelper.isSecrecyConversation(MXUIEngine
				.getInstance().getChatManager().getCurrentOpenConversation())) {
			findViewById(R.id.mx_conversation_water).setVisibility(View.VISIBLE);
			KitCommonUtils.addWaterMark(findViewById(R.id.mx_conversation_water),
					WindowUtils.getDisplayMetrics(this).density);
		} else {
			findViewById(R.id.mx_conversation_water).setVisibility(View.GONE);
		}
		// initView runs after setContentView because it looks up views from that layout.
		initView();
	}

}
