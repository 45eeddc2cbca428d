/*
 * Edits the list of people marked for special attention in one conversation. The launching Intent
 * supplies the conversation, the VIP id list and two people lists, which handleIntentData reads
 * before initView hands vipPeoples to a grid adapter. The adapter's handler receives add (what 3)
 * and remove (what 4) messages. Adds go through a people picker and then addVips; removals call
 * the service straight away. Both success callbacks rebuild vipPeoples from orgVipPeoples plus
 * placeholder tiles, update the conversation and save it locally, and the back key or title button
 * returns the edited state through saveAndFinish.
 */
package com.welbefen.kit.internal.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationSettingGridView;
import com.welbefen.kit.internal.core.AppSessionState;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.PersonCacheManager;
import unnamed.ChatDatabase;
import unnamed.MemberGridAdapter;

/**
 * 会话特别关注人员设置
 */
public class ConversationVipSettingActivity extends BaseActivity {

	/**
	 * These keys are read from the launching Intent in handleIntentData and written back to the
	 * result Intent in saveAndFinish, so the caller uses the same names both ways.
	 */
	public static final String EXTRA_ORG_CONVERSATION = "setting_org_conversation";
	public static final String EXTRA_ORG_VIP_DATA = "setting_org_vipdata";
	public static final String EXTRA_VIP_DATA = "setting_vipdata";
	public static final String EXTRA_ORG_PEOPLES = "setting_org_peoples";
	public static final String EXTRA_ORG_PEOPLE_ID = "org_peopleid";
	public static final String EXTRA_REFRESH = "setting_refresh";
	/**
	 * Matched in onActivityResult to recognise the result of the add-attention picker.
	 */
	private static final int REQUEST_CODE_ADD_VIP = 1008;
	private static final int REQUEST_CODE_RESERVED = 1009;
	public static final String EXTRA_ORG_VIP_ID = "org_vipid";

	private ConversationSettingGridView gridView = null;
	private TextView vipGridLabel = null;
	private MemberGridAdapter vipAdapter = null;
	/**
	 * Backing list of the grid: the real VIPs followed by the add and remove placeholder tiles.
	 * Callbacks refill it with clear and addAll so the adapter keeps the same list instance.
	 */
	private List<ContactPeople> vipPeoples = new ArrayList<ContactPeople>();
	private List<ContactPeople> interlocutorPeoples = null;
	/**
	 * Real VIPs only, without placeholders; vipPeoples is rebuilt from this list after each
	 * change.
	 */
	private List<ContactPeople> orgVipPeoples = null;
	/**
	 * Holds -999 until onCreate reads the signed-in identity; it is used to refuse removing
	 * oneself.
	 */
	private int currentIdentityId = -999;
	/**
	 * Person ids as strings; the picker receives them, and addVips uses them to skip people who
	 * are already VIPs.
	 */
	private ArrayList<String> vipIds = new ArrayList<String>();
	private ConversationService conversationService = null;
	private Conversation conversation = null;
	private TextView titleView;
	private ImageButton leftButton;
	/**
	 * Sentinel person ids that mark the add and remove tiles in vipPeoples.
	 */
	public static int ADD_PLACEHOLDER_ID = -10003;
	public static int REMOVE_PLACEHOLDER_ID = -10004;
	/**
	 * Set to true after any successful add or remove and returned under EXTRA_REFRESH so the
	 * caller knows the list changed; its starting value comes from the Intent.
	 */
	private Boolean refreshFlag;

	private class VipActionHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			Intent intent;
			switch (msg.what) {
				// 添加关注人
				case 3: {
					// Opens the picker in multiple-choice mode with the current vipIds; the
					// selection comes back in onActivityResult under REQUEST_CODE_ADD_VIP.
					intent = new Intent(ConversationVipSettingActivity.this, ConversationAtPersonActivity.class);
					intent.putExtra("conversation_at_conversation", conversation);
					intent.putExtra("contact_peoples_title", getString(R.string.mx_title_add_attention));
					intent.putExtra("choice_mode_multiple", true);
					intent.putStringArrayListExtra("contact_vip_data_id", vipIds);

					startActivityForResult(intent, REQUEST_CODE_ADD_VIP);

					break;
				}

				// 移除关注人
				case 4: {
					// msg.obj carries the person id as a String. The user's own identity is
					// refused with a toast before any server call.
					final int personId = Integer.parseInt((String) msg.obj);
					if (personId == currentIdentityId) {
						KitCommonUtils.showToast(ConversationVipSettingActivity.this,
								ConversationVipSettingActivity.this.getString(R.string.mx_toast_cannot_remove_self),
								Toast.LENGTH_SHORT);
						return;
					}

					conversationService.deleteConversationVip(conversation.getConversation_id(),
							personId,
							new ServiceCallback(ConversationVipSettingActivity.this,
									true,
									ConversationVipSettingActivity.this.getString(R.string.mx_warning_dialog_title),
									ConversationVipSettingActivity.this.getString(R.string.mx_warning_dialog_in_progress)) {
						@Override
						public void failure(MXError error) {
							super.failure(error);
						}

						@Override
						public void success(Object result) {

							refreshFlag = true;
							// The snapshot is taken before the id leaves vipIds so
							// removeIdFromList sees the full array. That call also drops the
							// person from orgVipPeoples, which must happen before the rebuild
							// below.
							String[] vipArray = vipIds.toArray(new String[vipIds.size()]);
							vipIds.remove(String.valueOf(personId));
							conversation.setVip_ids(removeIdFromList(vipArray, personId));

							vipPeoples.clear();
							vipPeoples.addAll(orgVipPeoples);
							ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
							addPeople.setPerson_id(ADD_PLACEHOLDER_ID);
							vipPeoples.add(addPeople);
							// A size above 1 means the add tile plus at least one real VIP, so
							// removing the last VIP leaves only the add tile.
							if (vipPeoples.size() > 1) {
								ContactPeople removePeople = new ContactPeople(IContact.ContactType.PEOPLE);
								removePeople.setPerson_id(REMOVE_PLACEHOLDER_ID);
								vipPeoples.add(removePeople);
							}
							vipAdapter.notifyDataSetChanged();

							// Saves locally only after the server confirms, keeping the stored
							// conversation in step with the server.
							ChatDatabase.getInstance(mContext).saveConversation(conversation, false);

						}
					});

					break;
				}

				default: {
					break;
				}
			}
		}

	}

	/**
	 * Drops picked people whose id is already in vipIds and sends the rest in one call. For
	 * example, picking 5 and 7 with vipIds [5] sends only 7.
	 */
	private void addVips(final List<ContactPeople> peoples) {
		List<String> personIds = new ArrayList<String>();
		for (ContactPeople people : peoples) {
			if (vipIds.contains(String.valueOf(people.getPerson_id()))) {
				continue;
			}
			personIds.add(String.valueOf(people.getPerson_id()));
		}

		conversationService.addVip(conversation.getConversation_id(),
				ListLogFormatter.formatList(personIds),
				new ServiceCallback(ConversationVipSettingActivity.this,
						true,
						getResources().getString(R.string.mx_warning_dialog_title),
						getResources().getString(R.string.mx_warning_dialog_in_progress)) {

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object result) {
						// Only people whose id was sent are appended, so re-picking an existing
						// VIP does not duplicate them.
						for (ContactPeople people : peoples) {
							if (personIds.contains(String.valueOf(people.getPerson_id()))) {
								orgVipPeoples.add(people);
							}
						}
						vipPeoples.clear();
						vipPeoples.addAll(orgVipPeoples);
						ContactPeople addPeople = new ContactPeople(IContact.ContactType.PEOPLE);
						addPeople.setPerson_id(ADD_PLACEHOLDER_ID);
						vipPeoples.add(addPeople);
						// Unlike the removal path, the remove tile is appended here without a size
						// check.
						ContactPeople removePeople = new ContactPeople(IContact.ContactType.PEOPLE);
						removePeople.setPerson_id(REMOVE_PLACEHOLDER_ID);
						vipPeoples.add(removePeople);

						vipIds.addAll(personIds);
						refreshFlag = true;
						for (String id : personIds) {
							conversation.addVip(id);
						}
						vipAdapter.notifyDataSetChanged();

						ChatDatabase.getInstance(mContext).saveConversation(conversation, false);

					}
				});
	}

	/**
	 * The returned vipPeoples still contains the placeholder tiles, while orgVipPeoples holds only
	 * real VIPs.
	 */
	private void saveAndFinish() {
		Intent data = new Intent();
		data.putExtra(EXTRA_ORG_CONVERSATION, conversation);
		data.putExtra(EXTRA_VIP_DATA, (Serializable) vipPeoples);
		data.putExtra(EXTRA_ORG_VIP_DATA, (Serializable) orgVipPeoples);
		data.putStringArrayListExtra(EXTRA_ORG_VIP_ID, vipIds);
		data.putExtra(EXTRA_REFRESH, refreshFlag);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Removes the first matching person from orgVipPeoples, then joins every array entry not equal
	 * to locatedId with commas. For example, ["3","8","12"] with 8 gives "3,12". The trailing
	 * comma is trimmed only if a comma exists, so skipping every entry yields an empty string, and
	 * a non-numeric entry makes parseInt throw.
	 */
	private String removeIdFromList(String[] array, int locatedId) {
		int index = 0;
		for (index = 0; index < orgVipPeoples.size(); index++) {
			if (orgVipPeoples.get(index).getPerson_id() == locatedId) {
				orgVipPeoples.remove(index);
				break;
			}
		}

		StringBuffer newAdminIds = new StringBuffer();
		for (int i = 0; i < array.length; i++) {
			if (locatedId == Integer.parseInt(array[i])) {
				continue;
			}
			newAdminIds.append(array[i]);
			newAdminIds.append(",");
		}

		String ids = newAdminIds.toString();

		if (ids.indexOf(",") != -1) {
			ids = ids.substring(0, ids.length() - 1);
		}

		return ids;
	}

	@SuppressWarnings("unchecked")
	private void handleIntentData() {

		// The conversation extra must be present, because getInterlocutor_user_ids is called on it
		// below.
		Intent intent = getIntent();
		this.conversation = (Conversation) intent.getSerializableExtra(EXTRA_ORG_CONVERSATION);
		vipIds = getIntent().getStringArrayListExtra(EXTRA_ORG_VIP_ID);
		vipPeoples = (List<ContactPeople>) intent.getSerializableExtra(EXTRA_VIP_DATA);
		orgVipPeoples = (List<ContactPeople>) intent.getSerializableExtra(EXTRA_ORG_VIP_DATA);
		refreshFlag = getIntent().getBooleanExtra(EXTRA_REFRESH, false);

		// The interlocutor ids are comma separated, and each is looked up in the person cache; ids
		// missing from the cache are skipped.
		String interlocutorUserIds = conversation.getInterlocutor_user_ids();

		if (interlocutorUserIds != null && !"".equals(interlocutorUserIds)) {
			interlocutorPeoples = new ArrayList<ContactPeople>();
			String[] peopleIds = interlocutorUserIds.split(",");
			for (int i = 0; i < peopleIds.length; i++) {
				CachePerson cachePerson = PersonCacheManager.getInstance().getCachePerson(ConversationVipSettingActivity.this, peopleIds[i]);
				if (cachePerson != null) {
					ContactPeople people = new ContactPeople(IContact.ContactType.PEOPLE);
					people.setPerson_id(cachePerson.getPersonID());
					people.setPerson_name(cachePerson.getName());
					people.setLogin_name(cachePerson.getLogin_name());
					people.setAvatar_url(cachePerson.getAvatarUrlForDB());
					people.setPinyin(cachePerson.getPinyin());
					people.setShort_pinyin(cachePerson.getShort_pinyin());
					interlocutorPeoples.add(people);
				}
			}
		}

	}

	private void initView() {
		gridView = (ConversationSettingGridView) findViewById(R.id.vip_grid);
		vipGridLabel = (TextView) findViewById(R.id.vip_grid_label);

		// The adapter keeps a reference to vipPeoples, so later refills plus notifyDataSetChanged
		// redraw the grid. The handler routes tile taps to VipActionHandler.
		vipAdapter = new MemberGridAdapter(ConversationVipSettingActivity.this, vipPeoples);
		vipAdapter.setHandler(new VipActionHandler());
		vipAdapter.setEditMode(true);
		gridView.setAdapter(vipAdapter);
		vipAdapter.notifyDataSetChanged();

		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveAndFinish();
			}

		});
		titleView = (TextView) findViewById(R.id.title_name);
		titleView.setText(getResources().getString(R.string.mx_message_setting_vip));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//当其他页面返回时的处理
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		if (requestCode == REQUEST_CODE_ADD_VIP) {
			List<ContactPeople> peoples = (List<ContactPeople>) data.getSerializableExtra("conversation_people_result");
			if (peoples == null || peoples.isEmpty()) {
				return;
			}
			addVips(peoples);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_conversation_message_vipsetting);
		conversationService = new ConversationService();
		// The identity is read before the handler can receive remove messages. handleIntentData
		// must run before initView because the adapter is built from the vipPeoples it loads.
		currentIdentityId = CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
		handleIntentData();
		this.initView();
		AppSessionState.getInstance().enterFullScreen();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the result and finishes, and the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.saveAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
