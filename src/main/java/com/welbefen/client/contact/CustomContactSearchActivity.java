/*
 * Drives the contact search screen. A non-empty keyword is recorded in searchKeywords and passed
 * to searchContacts, whose callback fills the adapter only if that keyword is still current. Row
 * taps pass mode, preset, permission, email and self rules, then change the static selection map
 * through updateSelectedView, which keeps the avatar strip and selectedViews in step.
 * finishWithSelection turns the map into a ContactsResult for the caller. handleIntent runs before
 * the adapter and onResume read params.
 */
package com.welbefen.client.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;
import com.welbefen.client.contact.bean.CustomContactParam;
import com.welbefen.client.contact.bean.ICustomContact;
import com.welbefen.client.contact.bean.PeopleContact;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.CustomContactPersonAdapter;
import unnamed.ContactSearchCallback;

/**
 * Searches contacts as the user types and acts on a tapped row according to mode. Mode 100 opens
 * the person's info, 101 toggles the person in the shared CustomContactPersonAdapter.selectedContacts
 * map, and 102 picks one person and returns at once. Selection keys are "user" followed by the
 * person id.
 */
public class CustomContactSearchActivity extends RootActivity {

	private TextView titleView;

	private ImageButton backButton;

	private EditText searchInput;

	private ImageView clearIcon;

	private TextView cancelButton;

	private ListView resultList;

	private LinearLayout defaultTips;

	private ImageView emptyView;

	private CustomContactParam params;

	private CustomContactPersonAdapter adapter;

	/**
	 * Set from the current user in onCreate; blocks self-selection and starts the user id list in
	 * finishWithSelection.
	 */
	private int currentUserId;

	private LinearLayout selectLayout;

	public HorizontalScrollView selectedScroll;

	private Button finishButton;

	/**
	 * Maps each selection key, "user" plus id, to its avatar in the strip so deselecting can find
	 * and remove that view.
	 */
	private Map<String, View> selectedViews = new HashMap<>();

	/**
	 * Holds at most the latest non-empty keyword, since each text change clears it first. If "li"
	 * then "lin" is typed, a late answer for "li" finds only "lin" here and is dropped.
	 */
	private List<String> searchKeywords = new ArrayList<>();

	private LinearLayout selectedAvatarContainer;

	/**
	 * 判断该人员是否可被选择。已在默认选中成员中的人员不可被选择,否则可选
	 */
	private boolean isSelectablePerson(PeopleContact person) {
		// With no preset list every person is selectable; each preset id is compared as text with
		// the person's id turned to a string.
		if (this.params.getSelectedPersons() != null) {
			for (String pid : this.params.getSelectedPersons()) {
				if (TextUtils.equals(pid, String.valueOf(person.getId()))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Asks the engine to search with the given type; the callback keeps its keyword so onSuccess
	 * can tell whether the answer is stale.
	 */
	private void searchContacts(final String keyword, int type) {

		MXUIEngine.getInstance().getContactManager().searchContact(this, keyword, type, true, false, new ContactSearchCallback(keyword) {

			@Override
			public void mxError(Object object) {
				emptyView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object object) {
				// Stale answers are ignored, as is any answer after the field was cleared, because
				// clearing also empties searchKeywords.
				if(!searchKeywords.contains(this.keyword())) return;
				if (object == null) {
					emptyView.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
				} else {
					List<ICustomContact> contacts = PeopleContact.parseList(object);
					// A non-empty list replaces the adapter contents; a null or empty result hides
					// the list and shows the empty image.
					if (!contacts.isEmpty()) {
						adapter.setContacts(contacts);

					} else {
						emptyView.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);
					}
				}

			}
		});

	}

	/**
	 * Adds or removes one person in the selection map and the strip, then updates the finish
	 * button. On add, an avatar made while the map is empty gets margins 0,0,10,0 and later ones
	 * 10,0,10,0. A key already in selectedViews makes the add return early, so neither the map nor
	 * the button changes.
	 */
	private void updateSelectedView(boolean add, final PeopleContact contact) {

		if (add) {
			final LinearLayout item = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
			ImageView avatar = (ImageView) item.findViewById(R.id.seleced_avatar);
			TextView name = (TextView) item.findViewById(R.id.seleced_name);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (CustomContactPersonAdapter.selectedContacts.size() > 0) {
				param.setMargins(10, 0, 10, 0);
			} else {
				param.setMargins(0, 0, 10, 0);
			}

			item.setLayoutParams(param);

			ImageLoader.getInstance().displayImage(contact.getAvatarUrl(), avatar);
			name.setText(contact.getName());
			if (selectedViews.keySet().contains("user" + String.valueOf(contact.getId()))) {
				return;
			}

			// Inserting at childCount minus one places the avatar before the last child, the
			// add-member icon from refreshSelectedViews; with only that icon present the index is
			// 0.
			this.selectedAvatarContainer.addView(item, this.selectedAvatarContainer.getChildCount() - 1);
			CustomContactPersonAdapter.selectedContacts.put("user" + String.valueOf(contact.getId()), contact);

			selectedViews.put("user" + String.valueOf(contact.getId()), item);
			// Tapping an avatar deselects the person and redraws the list so the row's checkbox
			// clears.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateSelectedView(false, contact);
					adapter.notifyDataSetChanged();
				}
			});

			scrollSelectedToEnd();

		} else {
			// The map entry is removed even if no avatar view is recorded for it.
			CustomContactPersonAdapter.selectedContacts.remove("user" + String.valueOf(contact.getId()));
			View view = selectedViews.get("user" + String.valueOf(contact.getId()));
			if (view != null) {
				this.selectedAvatarContainer.removeView(view);
				selectedViews.remove("user" + contact.getId());
			}
		}
		updateOkButton();
	}

	/**
	 * Shows the selection count in the label; with zero selected the button is enabled only when
	 * params allow an empty selection.
	 */
	private void updateOkButton() {
		int number = CustomContactPersonAdapter.selectedContacts.size();

		this.finishButton.setText(String.format(getString(R.string.ok_number), number));

		if (number == 0) {
			if (this.params.isAllowSelectNoPerson()) {
				this.finishButton.setEnabled(true);
			} else {
				this.finishButton.setEnabled(false);
			}
		} else {
			this.finishButton.setEnabled(true);
		}

	}

	private void handleIntent() {
		this.params = (CustomContactParam) getIntent().getSerializableExtra("params");
	}

	/**
	 * Runs 10 ms later so the new avatar has been measured. The offset is content width minus
	 * visible width, held at 0 when negative and padded by 25 when positive: 600 and 400 give 225.
	 * Errors are logged, not thrown.
	 */
	private void scrollSelectedToEnd() {

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					int offset = CustomContactSearchActivity.this.selectedAvatarContainer.getMeasuredWidth() - selectedScroll.getWidth();
					if (offset < 0)
						offset = 0;
					else if (offset > 0) {
						offset += 25;
					}
					selectedScroll.smoothScrollTo(offset, 0);
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
		}, 10);

	}

	/**
	 * Builds the result from every entry in the shared map, keeping only PeopleContact entries as
	 * WBPersonPO. The user id text starts with the current user and adds each selected id after a
	 * comma in map order, so user 7 with picks 12 and 30 gives "7,12,30". The department list and
	 * department id text stay empty, and the map is not cleared here.
	 */
	private void finishWithSelection() {

		List<WBPersonPO> selectedResults = new ArrayList();
		ArrayList<ContactDepartment> selectedDepatmentResults = new ArrayList<ContactDepartment>();

		StringBuffer useridSBuffer = new StringBuffer(String.valueOf(this.currentUserId));
		StringBuffer deptidSBuffer = new StringBuffer();

		for (Map.Entry<String, ICustomContact> entry : CustomContactPersonAdapter.selectedContacts.entrySet()) {
			ICustomContact contact = entry.getValue();

			if (contact instanceof PeopleContact) {

				PeopleContact people = (PeopleContact) contact;
				WBPersonPO person = new WBPersonPO();
				this.copyToPerson(people, person);
				selectedResults.add(person);
				useridSBuffer.append(",");
				useridSBuffer.append(person.getId());
			}
		}

		ContactsResult result = new ContactsResult();
		result.setDepartmentResult(selectedDepatmentResults);
		result.setPersonResult(selectedResults);
		result.setDeptidSB(deptidSBuffer);
		result.setUseridSB(useridSBuffer);

		Intent output = new Intent();
		output.putExtra("result_for_choice", result);

		if (!TextUtils.isEmpty(this.params.getCallbackIndex())) {

			output.putExtra("callbackIndex", this.params.getCallbackIndex());
		}

		this.setResult(RESULT_OK, output);
		this.finish();

	}

	/**
	 * Copies the contact's fields one to one; the mobile number goes into cellvoice1.
	 */
	protected void copyToPerson(PeopleContact contact, WBPersonPO person) {
		person.setId(contact.getId());
		person.setName(contact.getName());
		person.setAvatar_url(contact.getAvatarUrl());
		person.setPinyin(contact.getPinyin());
		person.setRole_code(contact.getRoleCode());
		person.setEmail(contact.getEmail());
		person.setLogin_name(contact.getLoginName());
		person.setDept_id(contact.getDeptId());
		person.setDept_name(contact.getDeptName());
		person.setDept_code(contact.getDeptCode());
		person.setCellvoice1(contact.getMobileNumber());
	}

    /**
     * Rebuilds the strip from the shared map: clears it and selectedViews, adds the add-member
     * icon as the only child, then re-adds each entry before that icon. Each entry is cast to
     * PeopleContact, and since the map is not empty here every rebuilt avatar gets the 10-pixel
     * left margin.
     */
    public void refreshSelectedViews() {
        if (CustomContactPersonAdapter.selectedContacts.isEmpty()) {
            selectedViews.clear();
            selectedAvatarContainer.removeAllViews();
            LinearLayout item = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
            ImageView avatar = (ImageView)item.findViewById(R.id.seleced_avatar);
            avatar.setImageResource(R.drawable.icon_add_member);
            selectedAvatarContainer.addView(item);
        }else{

            selectedViews.clear();
            selectedAvatarContainer.removeAllViews();
            LinearLayout item = (LinearLayout) View.inflate(this, R.layout.contact_list_selected_item, null);
            ImageView avatar = (ImageView)item.findViewById(R.id.seleced_avatar);
            avatar.setImageResource(R.drawable.icon_add_member);
            selectedAvatarContainer.addView(item);
            for (Map.Entry<String,ICustomContact> iCustomContactEntry : CustomContactPersonAdapter.selectedContacts.entrySet()) {
                PeopleContact contact = (PeopleContact) iCustomContactEntry.getValue();
                updateSelectedView(true,contact);
            }
        }

    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_contact_search_layout);
		this.titleView = (TextView) this.findViewById(R.id.title);
		this.backButton = (ImageButton) this.findViewById(R.id.title_left_button);
		this.titleView.setText(getString(R.string.contact_search_header));
		this.searchInput = (EditText) this.findViewById(R.id.search_input);
		this.clearIcon = (ImageView) this.findViewById(R.id.remove_icon);
		this.cancelButton = (TextView) this.findViewById(R.id.cancel_btn);
		this.resultList = (ListView) this.findViewById(R.id.search_list);
		this.defaultTips = (LinearLayout) this.findViewById(R.id.contact_search_default_tips);
		this.emptyView = (ImageView) this.findViewById(R.id.nodata);
		this.selectLayout = (LinearLayout) this.findViewById(R.id.contact_select_layout);
		this.selectedScroll = (HorizontalScrollView) this.findViewById(R.id.selectd_scroll);
		this.finishButton = (Button) this.findViewById(R.id.select_finish_btn);
		this.selectedAvatarContainer = (LinearLayout) this.findViewById(R.id.selectd_avatar);

		// params is read here, before the adapter receives it below and before onResume checks the
		// mode.
		this.handleIntent();
		this.resultList.setVisibility(View.GONE);
		defaultTips.setVisibility(View.VISIBLE);
		this.backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomContactSearchActivity.this.finish();
			}
		});

		final MXCurrentUser user = MXAPI.getInstance(this).currentUser();
		// Without a current user, onCreate stops here, before the search, click and finish
		// listeners and the adapter are set.
		if (user == null) {
			return;
		}
		currentUserId = user.getId();
		// Any change of scroll state hides the soft keyboard.
		this.resultList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) CustomContactSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		this.searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The keyword is trimmed, so spaces alone count as empty and bring back the
				// default tips.
				String keyword = s.toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					CustomContactSearchActivity.this.clearIcon.setVisibility(View.VISIBLE);
					defaultTips.setVisibility(View.GONE);
					resultList.setVisibility(View.VISIBLE);
					CustomContactSearchActivity.this.searchKeywords.clear();
					CustomContactSearchActivity.this.searchKeywords.add(keyword);
					emptyView.setVisibility(View.GONE);
					searchContacts(keyword, -1);
				} else {
					CustomContactSearchActivity.this.searchKeywords.clear();
					emptyView.setVisibility(View.GONE);
					CustomContactSearchActivity.this.clearIcon.setVisibility(View.GONE);
					defaultTips.setVisibility(View.VISIBLE);
					resultList.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		this.cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomContactSearchActivity.this.finish();

			}
		});

		this.clearIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Setting empty text fires onTextChanged, which resets the screen to its default
				// tips.
				CustomContactSearchActivity.this.searchInput.setText("");

			}
		});

		this.adapter = new CustomContactPersonAdapter(this);
		this.adapter.setContactParam(this.params);
		this.adapter.setHideOnlineStatus(true);
		this.resultList.setAdapter(this.adapter);

		this.resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				// Mode 100 opens the person's info. Modes 101 and 102 apply the same checks in
				// order and return quietly on the first failure, except the email check, which
				// shows a toast. The person must not be preset (101 only), must have permission
				// bit 2 when IM is judged and bit 4 when mail is judged, must have a valid email
				// when mail is judged, and must not be the current user unless self-selection is
				// allowed. Permission 6 passes both bit checks; 2 passes only the first.
				PeopleContact contact = (PeopleContact) CustomContactSearchActivity.this.adapter.getItem(pos);
				// 100: 查看人员, 101: 多选人员, 102: 单选并直接返回
				if (CustomContactSearchActivity.this.params.getMode() == 100) {
					selectLayout.setVisibility(View.GONE);
					MXAPI.getInstance(CustomContactSearchActivity.this).viewPersonInfo(contact.getId());

				} else if (CustomContactSearchActivity.this.params.getMode() == 101) {
					selectLayout.setVisibility(View.VISIBLE);
					if (!CustomContactSearchActivity.this.isSelectablePerson(contact)) {
						return;
					}

					if (CustomContactSearchActivity.this.params.isJudgeImPermission()) {
						if ((contact.getPermission() & 2) != 2) {
							return;
						}
					}

					if (CustomContactSearchActivity.this.params.isJudgeMailPermission()) {
						if ((contact.getPermission() & 4) != 4) {
							return;
						}


					}
					/**
					 * 判断邮箱是否为空，邮箱格式是否正确
					 */
					if (CustomContactSearchActivity.this.params.isJudgeMailPermission()
							&&(contact.getEmail() == null || "".equals(contact.getEmail()) || (contact.getEmail() != null && !AppUtils.isValidEmail(contact.getEmail())))){

						AppUtils.showToastMessage(CustomContactSearchActivity.this,getString(R.string.toast_contact_selected_not_set_mail_address_pls_set),Toast.LENGTH_SHORT);
						return ;

					}

					if (!CustomContactSearchActivity.this.params.isAllowSelectSelf() && contact.getId() == currentUserId) {
						return;
					}

					ImageView selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
					// The tapped row's checkbox is changed directly, and the selection toggles on
					// the "user" plus id key.
					if (CustomContactPersonAdapter.selectedContacts.keySet().contains("user" + String.valueOf(contact.getId()))) {
						selectIcon.setBackgroundResource(R.drawable.icon_checkbox_no_check);
						updateSelectedView(false, contact);
					} else {
						selectIcon.setBackgroundResource(R.drawable.icon_checkbox_selected);
						updateSelectedView(true, contact);
					}


				} else if (CustomContactSearchActivity.this.params.getMode() == 102) {
					selectLayout.setVisibility(View.GONE);
					if (CustomContactSearchActivity.this.params.isJudgeImPermission()) {
						if ((contact.getPermission() & 2) != 2) {
							return;
						}

					}
					if (CustomContactSearchActivity.this.params.isJudgeMailPermission()) {
						if ((contact.getPermission() & 4) != 4) {
							return;
						}

					}
					/**
					 * 判断邮箱是否为空，邮箱格式是否正确
					 */
					if (CustomContactSearchActivity.this.params.isJudgeMailPermission()
							&& (contact.getEmail() == null || "".equals(contact.getEmail()) || (contact.getEmail() != null && !AppUtils.isValidEmail(contact.getEmail())))){

						AppUtils.showToastMessage(CustomContactSearchActivity.this,getString(R.string.toast_contact_selected_not_set_mail_address_pls_set),Toast.LENGTH_SHORT);
						return;
					}

					if (!CustomContactSearchActivity.this.params.isAllowSelectSelf() && contact.getId() == currentUserId) {
						return;
					}
					// Mode 102 adds the person and returns at once; any entries already in the
					// shared map are returned with it.
					CustomContactPersonAdapter.selectedContacts.put("user" + String.valueOf(contact.getId()), contact);
					finishWithSelection();
				}

			}
		});

		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CustomContactSearchActivity.this.finishWithSelection();
			}
		});

		// Shows the keyboard 200 ms after creation, posted on the main looper.
		new Handler(this.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);

			}
		}, 200);

	}

	@Override
	protected void onPause() {

		super.onPause();
		// The keyboard is hidden whenever the screen pauses.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// In mode 101 the strip and the button are rebuilt from the shared map each time the
		// screen shows, picking up changes made elsewhere; other modes hide the selection bar.
		if (this.params.getMode() == 101) {
			this.selectLayout.setVisibility(View.VISIBLE);
			updateOkButton();
			refreshSelectedViews();
		}else{
			this.selectLayout.setVisibility(View.GONE);
		}
	}
}
