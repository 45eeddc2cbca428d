/*
 * Lets the user pick circle members to mention. The list shows an optional "@ current group" entry
 * followed by members loaded page by page from PersonInfoService, or only search results while the
 * search box has text. Tapping a member toggles it in selectedPeopleMap and adds or removes an
 * avatar chip in the horizontal strip; selectedViewMap links each person id to its chip so the
 * chip can be removed later. The finish button turns the selection into WBPersonPO objects inside
 * a ContactsResult, returned under result_for_choice. Picking the group entry instead returns one
 * entry carrying only the group name. Typing is debounced through searchHandler, and scrolling to
 * the list end loads the next page unless a search is active.
 */
package com.welbefen.kit.internal.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.contact.IContact.ContactType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.PersonInfoService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.CircleAtPersonAdapter;

/**
 * UseSparseArrays is suppressed because selectedPeopleMap uses Integer keys in a LinkedHashMap
 * rather than a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class CircleAtPersonActivity extends BaseActivity {

	// -- 常量
	public static final String EXTRA_GROUP_OBJECT = "group_object";

	// -- 变量
	private ImageView placeholderIcon;
	/**
	 * Toggles between the select-all and cancel-select-all icons and is hidden while the displayed
	 * list is empty; see updateSelectAllButton.
	 */
	private ImageButton selectAllButton;

	// 获取已经选择的人
	private Map<Integer, ContactPeople> selectedPeopleMap = new LinkedHashMap<>();
	// 已选择的view,PersonID与view对应关系
	private Map<String, View> selectedViewMap = new HashMap<String, View>();
	// 要显示的联系人列表
	private List<IContact> displayedContacts = new ArrayList<>();
	// 选项功能成员列表
	private List<ContactOption> optionContacts = new ArrayList<>();
	// 圈子用户列表
	private List<IContact> memberContacts = new ArrayList<>();
	// 搜索出来的用户列表，点击搜索的时候存在
	private List<IContact> searchResults = new ArrayList<>();
	// -- UI
	// 联系人列表
	private ListView contactListView = null;
	private EditText searchEditText = null;
	private ImageButton titleLeftButton = null;
	private Button finishButton = null;
	private ImageView removeIcon = null;

	private ImageView noDataView = null;
	private ProgressBar loadingProgress = null;

	// 已选择的布局
	private LinearLayout selectedContainer = null;
	private LinearLayout selectedAvatarLayout = null;
	private HorizontalScrollView selectedScrollView = null;

	// -- model
	private int resultCode = Activity.RESULT_CANCELED;
	/**
	 * The same intent is filled by both result paths: the finish button and the group entry.
	 */
	private Intent resultIntent = new Intent();
	private PersonInfoService circleService = null;
	private CircleAtPersonAdapter contactAdapter = null;
	/**
	 * Stays null when the intent has no group extra; groupId then stays -1 and no group entry is
	 * built.
	 */
	private GroupPO group = null;

	// 参数
	private int groupId = -1;

	// 分页加载相关
	private boolean hasMorePages = false;

	// 搜索加载相关
	private boolean searching = false;

	// 是否正在提交数据，防止多次点击使用
	private boolean submitting = true;

	// 搜索结果异步处理
	private Handler searchHandler = null;

	// 最后一次搜索的时间，防止搜索太快
	private long lastSearchTime = 0;

	// 搜索功能标志
	private boolean searchEnabled = true;

	// -- 函数
	/**
	 * 选择所有人
	 */
	private void selectAllUsers() {

		// Only PEOPLE entries count, so the group option is never selected. The decision compares
		// counts only: with 3 people shown and 3 selected, the click clears them all; with 3 shown
		// and 2 selected, it selects the missing one.
		ArrayList<ContactPeople> allPeoples = filterPeople(displayedContacts);

		if (selectedPeopleMap.size() == allPeoples.size()) { // 全部已选，这次点击之后全部取消

			selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
			Iterator<ContactPeople> it = allPeoples.iterator();
			while (it.hasNext()) {
				ContactPeople p = it.next();
				p.setChecked(false);
				// Removes the person from selectedPeopleMap and removes its chip.
				setPeopleSelected(false, p);
			}


		} else {// 取消全选，则全选所有人

			selectAllButton.setImageResource(R.drawable.mx_contact_cancel_select_all);

			Iterator<ContactPeople> it = allPeoples.iterator();
			while (it.hasNext()) {
				ContactPeople p = it.next();
				p.setChecked(true);
				// Skips people who are already selected, so nobody gets a second chip.
				if (!selectedPeopleMap.containsKey(p.getPerson_id())) {
					setPeopleSelected(true, p);
				}
			}
		}

		// Redraws the check marks changed by setChecked above.
		contactAdapter.notifyDataSetChanged();

	}

	/**
	 * 设置联系人选中状态
	 * 
	 * @param isSelect
	 * @param people
	 */
	private void setPeopleSelected(boolean isSelect, final ContactPeople people) {

		// Selecting inflates a chip holding the avatar and name, appends it to the strip and
		// records it in both maps. Deselecting removes the map entry and the chip.
		if (isSelect) {
			LinearLayout selectedLayout = (LinearLayout) View
					.inflate(this, R.layout.mx_contact_list_selected_item, null);
			ImageView avatarView = (ImageView) selectedLayout.findViewById(R.id.seleced_avatar);
			TextView nameView = (TextView) selectedLayout.findViewById(R.id.seleced_name);

			// 设置图标间距
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The size is read before the put below, so it counts the chips already present. The
			// first chip gets no left margin; later ones get 10 px on both sides.
			if (selectedPeopleMap.size() > 0) {
				lp.setMargins(10, 0, 10, 0);
			} else {
				lp.setMargins(0, 0, 10, 0);

			}
			selectedLayout.setLayoutParams(lp);

			// 加载图片
			ImageLoader.getInstance().displayImage(people.getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
			nameView.setText(people.getPerson_name());
			// The index equals the number of chips already added, so the new chip goes right after
			// them.
			selectedAvatarLayout.addView(selectedLayout, selectedPeopleMap.size());

			// view绑定事件
			selectedLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a chip deselects that person, the same as unticking them in the
					// list.
					people.setChecked(false);
					setPeopleSelected(false, people);
					// 刷新全选按钮图标
					updateSelectAllButton();
				}

			});

			selectedPeopleMap.put(people.getPerson_id(), people);

			// The chip is keyed by the id as a String; removal below looks it up the same way.
			selectedViewMap.put(String.valueOf(people.getPerson_id()), selectedLayout);

			// 滚动到结束
			scrollSelectedToEnd();

		} else {

			selectedPeopleMap.remove(people.getPerson_id());
			View selectedLayout = selectedViewMap.get(String.valueOf(people.getPerson_id()));

			// A null check lets deselecting a person who has no chip remove only the map entry.
			if (selectedLayout != null) {
				selectedAvatarLayout.removeView(selectedLayout);

				selectedViewMap.remove(String.valueOf(people.getPerson_id()));
			}
		}

		// 收起软键盘逻辑
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Shows or hides the selected strip and updates the count on the finish button.
		updateFinishButton();
		// 提醒刷新列表
		if (contactAdapter != null) {
			// contactAdapter is assigned in onCreate after initView; this check skips the refresh
			// while it is unset.
			contactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 组装选项功能数据
	 */
	private void buildOptionContacts() {

		// Cleared first, so repeated calls do not add the option twice.
		optionContacts.clear();

		// 优先判断开关是否开启
		boolean allowAtAll = MXUIEngine.getInstance().getCircleManager().isShowGroupAllowAtAll();

		// The entry appears only when a group was passed and the circle manager allows @all. Its
		// avatar URL is the server host followed by the group's avatar path.
		if (group != null && allowAtAll) {
			ContactOption option = new ContactOption(ContactType.OPTION_AT);
			option.setName("@" + getString(R.string.mx_at_current_group));
			option.setAvatarUrl(MXKit.getInstance().getKitConfiguration().getServerHost() + group.getAvatar_url());
			optionContacts.add(option);
		}

	}

	/**
	 * 加载成员列表
	 */
	private void loadMembers() {

		// Requests the page given by nextPageNumber, which is page 1 while memberContacts is
		// empty.
		loadingProgress.setVisibility(View.VISIBLE);
		circleService.loadGroupMembers(groupId, PAGE_SIZE, nextPageNumber(), new ServiceCallback(this) {

			@Override
			public void failure(MXError error) {
				hasMorePages = false;
				super.failure(error);
				loadingProgress.setVisibility(View.GONE);
			}

			@Override
			public void success(Object result) {
				loadingProgress.setVisibility(View.GONE);
				if (result != null) {
					List<ContactPeople> _members = (List<ContactPeople>) result;
					if (_members == null || _members.isEmpty()) { // 没有数据了
						refreshContacts(false);
						hasMorePages = false;
					} else {
						// This load replaces memberContacts rather than appending to it, and the
						// list jumps back to the top.
						memberContacts.clear();
						memberContacts.addAll(_members);
						refreshContacts(false);
						contactListView.setSelection(0);

						// 判断是否还需要分页
						if (_members.size() == PAGE_SIZE) {
							hasMorePages = true;
						} else {
							hasMorePages = false;
						}
					}

				} else { // 没有数据了
					// A null result empties the member list, leaving only the option entry.
					memberContacts.clear();
					refreshContacts(false);
					hasMorePages = false;
				}
			}
		});

	}

	// 设置事件
	private void initActions() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.mx_conversation_at_person);
		// 后退按钮
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		// The button label and its enabled state are set before any selection exists, so it starts
		// disabled with a count of zero.
		finishButton = (Button) findViewById(R.id.address_select_finish_btn);
		updateFinishButton();
		finishButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// submitting starts true, and the first click sets it false, so repeated taps
				// cannot call submitSelection twice.
				if (submitting) {
					// 防止多次提交
					submitting = false;
					if (!selectedPeopleMap.isEmpty()) {
						// submitSelection reads this field when it calls setResult.
						resultCode = Activity.RESULT_OK;
						submitSelection(selectedPeopleMap);
					}
				}

			}
		});

		// 全选按钮
		selectAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectAllUsers();
			}
		});

	}

	// 刷新联系人列表
	private void refreshContacts(boolean search) {
		// Refills displayedContacts in place, because the adapter was built on this same list
		// object. Search mode shows only searchResults; otherwise the group option comes first,
		// then the members.
		displayedContacts.clear();

		if (search) {
			displayedContacts.addAll(searchResults);
		} else {
			displayedContacts.addAll(optionContacts);
			displayedContacts.addAll(memberContacts);
		}

		if (displayedContacts.isEmpty()) {
			noDataView.setVisibility(View.VISIBLE);
		} else {
			noDataView.setVisibility(View.GONE);
		}

		// Recomputes the select-all icon, because the set of displayed people has just changed.
		updateSelectAllButton();
		// 刷新列表
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置完成按钮
	 */
	private void updateFinishButton() {

		// With zero selected, the strip is hidden and the button is disabled; any other count
		// shows the strip and enables the button.
		int selectedSize = selectedPeopleMap.size();

		// 控制已选择区域显示隐藏
		if (selectedSize > 0) {
			selectedContainer.setVisibility(View.VISIBLE);
		} else {
			selectedContainer.setVisibility(View.GONE);
		}

		// The count is formatted into the mx_common_ok_number string.
		finishButton.setText(String.format(getString(R.string.mx_common_ok_number), selectedPeopleMap.size()));

		if (selectedSize == 0) {
			finishButton.setEnabled(false);
		} else {
			finishButton.setEnabled(true);
		}

	}

	/**
	 * 清空所有选择
	 */
	private void clearSelection() {
		// Returns early when nothing is selected, so text changes with no selection cost nothing.
		if (selectedPeopleMap.size() == 0) {
			return;
		}

		selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
		selectedPeopleMap.clear();
		for (View selectedView : selectedViewMap.values()) {
			selectedAvatarLayout.removeView(selectedView);
		}
		selectedViewMap.clear();
		updateFinishButton();

		// 将所有联系人选中状态全部变为未选择
		Iterator<IContact> it = displayedContacts.iterator();
		while (it.hasNext()) {
			IContact ic = it.next();
			if (ic instanceof ContactPeople) {
				ContactPeople p = (ContactPeople) ic;
				p.setChecked(false);
			}

		}

		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * 滚动到起末端
	 */
	private void scrollSelectedToEnd() {
		// The scroll runs 10 ms later instead of right away, after the current call has added the
		// new chip.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// The target is the content width minus the visible width, plus 25 px when
					// positive. For example, 800 − 600 gives 225. A strip narrower than the view
					// gives 0.
					int scrollTo = selectedAvatarLayout.getMeasuredWidth() - selectedScrollView.getWidth();
					if (scrollTo < 0) {
						scrollTo = 0;
					} else if (scrollTo > 0) {
						scrollTo = scrollTo + 25;
					}
					selectedScrollView.smoothScrollTo(scrollTo, 0);
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
		}, 10);
	}

	/**
	 * 选择完成
	 */
	private void submitSelection(Map<Integer, ContactPeople> peoples) {

		// 转换类型
		List<WBPersonPO> persons = new ArrayList<WBPersonPO>();
		// Iterates in insertion order, so the output list follows the order of selection.
		Iterator<Entry<Integer, ContactPeople>> it = peoples.entrySet().iterator();
		while (it.hasNext()) {
			Entry<Integer, ContactPeople> m = it.next();
			ContactPeople contactPeople = m.getValue();
			WBPersonPO po = new WBPersonPO();
			copyPersonToPo(contactPeople, po);
			persons.add(po);
		}

		// 组装传递对象
		ContactsResult result = new ContactsResult();
		result.setPersonResult(persons);

		// Both result paths use the key result_for_choice.
		resultIntent.putExtra("result_for_choice", result);
		setResult(resultCode, resultIntent);

		finish();
	}

	/**
	 * 设置全选按钮图标
	 */
	private void updateSelectAllButton() {

		// An empty list hides the button entirely.
		if (displayedContacts.size() != 0) {
			selectAllButton.setVisibility(View.VISIBLE);

			// All displayed people count as selected when the counts are equal, so the icon then
			// offers "cancel select all".
			if (selectedPeopleMap.size() == filterPeople(displayedContacts).size()) {
				selectAllButton.setImageResource(R.drawable.mx_contact_cancel_select_all);
			} else {
				selectAllButton.setImageResource(R.drawable.mx_contact_select_all);
			}
		} else {
			selectAllButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 处理Intent传递数据
	 */
	private void handleIntentData() {
		// Without the extra, group stays null and groupId keeps its initial -1.
		group = (GroupPO) getIntent().getSerializableExtra(EXTRA_GROUP_OBJECT); // 圈子对象
		if (group != null) {
			groupId = group.getId();
		}
	}

	/**
	 * Builds the option entry and starts the first page request, then shows the option entry at
	 * once. Members arrive later, when loadMembers' callback calls refreshContacts again.
	 */
	private void initData() {

		noDataView.setVisibility(View.GONE);
		// 组装选项数据
		buildOptionContacts();
		loadMembers();

		refreshContacts(false);
	}

	/**
	 * Binds the views, the search watcher and searchHandler, then wires the title and bottom
	 * buttons through initActions. The watcher uses removeIcon and searchHandler, which are
	 * assigned further down in this method; it reads them only when the text changes.
	 */
	private void initView() {
		setContentView(R.layout.mx_circle_at_people);

		noDataView = (ImageView) findViewById(R.id.nodata);
		loadingProgress = (ProgressBar) findViewById(R.id.firstloading);

		contactListView = (ListView) findViewById(R.id.contact_list);

		selectedContainer = (LinearLayout) findViewById(R.id.contact_select_layout);
		selectedAvatarLayout = (LinearLayout) findViewById(R.id.address_selectd_avatar);

		placeholderIcon = (ImageView) findViewById(R.id.seleced_place_holder_icon);
		selectedScrollView = (HorizontalScrollView) findViewById(R.id.address_selectd_scroll);

		searchEditText = (EditText) findViewById(R.id.searchName);
		// 这个页面没有搜索图标按钮
		findViewById(R.id.mx_search_btn).setVisibility(View.GONE);
		selectAllButton = (ImageButton) findViewById(R.id.select_all_btn);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the query drops the current selection.
				clearSelection();

				// For blank text, pending searches are cancelled and a message carrying the blank
				// text is posted right away. handleMessage turns that into refreshContacts(false),
				// which brings the member list back.
				if (s.toString().trim().length() == 0) {
					removeIcon.setVisibility(View.GONE);
					searching = false;

					// 清除所有异步处理的消息
					searchHandler.removeMessages(0);

					// 只要显示字符，就搜索，不需要点击确定
					if (searchEnabled) {// 只有searchEnabled值为true时，才进行搜索异步处理
						Message message = searchHandler.obtainMessage(0, s.toString());
						searchHandler.sendMessage(message);
					}
				} else {
					removeIcon.setVisibility(View.VISIBLE);

					// 限制500ms内只能搜索一次，防止太快发送请求
					long nowSearchTime = System.currentTimeMillis();
					// Debounce example: "a" typed at t=0 and "ab" at t=300 fall within 500 ms, so
					// the pending "a" message is dropped and only "ab" runs, at about t=800. Edits
					// 500 ms or more apart each keep their own message.
					if (nowSearchTime - lastSearchTime < 500) {
						searchHandler.removeMessages(0);
					}
					lastSearchTime = nowSearchTime;

					// 只要显示字符，就搜索，不需要点击确定
					Message message = searchHandler.obtainMessage(0, s.toString());

					// 延迟发送搜索消息
					searchHandler.sendMessageDelayed(message, 500);
				}

				// 启动搜索功能
				searchEnabled = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		removeIcon = (ImageView) findViewById(R.id.remove_icon);
		removeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher above, which clears the selection and
				// restores the member list.
				searchEditText.setText("");
				searching = false;
				// 如果是有数据显示，点击搜索框的清除x就隐藏了留白效果
				noDataView.setVisibility(View.GONE);
			}
		});

		// 搜索结果异步处理init
		searchHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				// A blank key shows the normal list and sends no request.
				String key = (String) msg.obj;
				if (key == null || key.trim().length() == 0) {
					refreshContacts(false);
					return;
				}

				// 异步搜索去网络请求
				ThreadPoolManager.getGlobalThreadPool().submit(new Runnable() {

					@Override
					public void run() {
						try {
							// 切换UI线程，处理加载动画
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 开启搜索标识
									searching = true;

									// Setting searching to true blocks paging, both in the scroll
									// listener and in loadMoreMembers.
									searchResults.clear();
									loadingProgress.setVisibility(View.VISIBLE);
									// The query is the box's current text rather than msg.obj, so
									// it reflects the latest edit. One request asks for up to
									// SEARCH_PAGE_SIZE people.
									circleService.searchGroupMembers(groupId, SEARCH_PAGE_SIZE, searchEditText.getText().toString().trim(), new ServiceCallback(CircleAtPersonActivity.this) {

										@Override
										public void failure(MXError error) {
											super.failure(error);
											loadingProgress.setVisibility(View.GONE);

										}

										@SuppressWarnings("unchecked")
										public void success(Object result) {
											loadingProgress.setVisibility(View.GONE);
											List<ContactPeople> _members = (List<ContactPeople>) result;

											// searchResults was cleared just before the request,
											// so this holds only the current reply.
											if (_members != null && !_members.isEmpty()) {
												// 请注意，搜索数据的时候和显示的数据是四个对象，不要搞混淆了
												searchResults.addAll(_members);
											}

											if (searchResults.isEmpty()) {
												noDataView.setVisibility(View.VISIBLE);
											} else {
												noDataView.setVisibility(View.GONE);
											}

											// Switches the displayed list to the search results.
											refreshContacts(true);
										}
									});
								}
							});

						} catch (Exception e) {
							MXLog.e("mx_app_warning", e);
						}

					}
				});
			} // end handleMessage.
		};

		initActions();

	}

	/**
	 * Wires the list: item clicks toggle people or return the group entry, and the scroll listener
	 * hides the keyboard and triggers paging.
	 */
	private void setupListeners() {

		contactListView.setLongClickable(false);
		// 联系人列表item事件
		contactListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// This position is the footer divider added in onCreate, which has no contact
				// behind it.
				if (position == displayedContacts.size()) {
					return;
				}

				IContact contact = displayedContacts.get(position);

				switch (contact.getContactType()) {
					case OPTION_AT: // @当前小组

						// The group option exists only when group is non-null. It returns a single
						// WBPersonPO that has only the group name set.
						List<WBPersonPO> mergedISelected = new ArrayList<>();

						WBPersonPO gm = new WBPersonPO();
						gm.setName(group.getName());
						mergedISelected.add(gm);

						ContactsResult result = new ContactsResult();
						result.setPersonResult(mergedISelected);

						resultIntent.putExtra("result_for_choice", result);
						// Sent with RESULT_OK, like the finish button.
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
						break;
					case PEOPLE: // 普通用户
						ContactPeople people = (ContactPeople) contact;
						// Flips the person's checked state and applies the same change to the
						// chips and maps.
						boolean selected = people.isChecked();
						people.setChecked(!selected);
						setPeopleSelected(!selected, people);

						// 刷新全选按钮图标
						updateSelectAllButton();
						// 刷新联系人列表
						contactAdapter.notifyDataSetChanged();
						break;
				}

			}
		});

		contactListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The keyboard is hidden as soon as the user scrolls the list.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					KitCommonUtils.hideKeyboard(view.getContext(), searchEditText);
				}

				// 最后一条可见，并且还有更多页和搜索的情况不分页
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& contactListView.getLastVisiblePosition() == contactListView.getCount() - 1 && hasMorePages
						&& !searching) {

					// This fires only when the list is idle, the last row (the footer) is visible,
					// more pages are expected and no search is active.
					loadMoreMembers();

					// The flag is cleared right after the request so another idle event cannot
					// request the same page again. The callback sets it back only when a full page
					// arrives.
					hasMorePages = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * The avatar comes from getAvatar_urlForDB and the department id from getParentDeptID, not
	 * from the display getters.
	 */
	private void copyPersonToPo(ContactPeople p, WBPersonPO po) {
		po.setId(p.getPerson_id());
		po.setName(p.getPerson_name());
		po.setAvatar_url(p.getAvatar_urlForDB());
		po.setPinyin(p.getPinyin());
		po.setRole_code(p.getRole_code());
		po.setShort_pinyin(p.getShort_pinyin());
		po.setEmail(p.getEmail());
		po.setLogin_name(p.getLogin_name());
		po.setDept_id(p.getParentDeptID());
		po.setDept_name(p.getDept_name());
		po.setDept_code(p.getDept_code());
	}

	/**
	 * Returns a new list of only the PEOPLE entries, in list order. It is used to count and
	 * iterate the selectable people.
	 */
	private ArrayList<ContactPeople> filterPeople(List<IContact> contacts) {

		ArrayList<ContactPeople> peoples = new ArrayList<>();

		Iterator<IContact> it = contacts.iterator();
		while (it.hasNext()) {
			IContact c = it.next();
			if (c.getContactType() == ContactType.PEOPLE) {
				peoples.add((ContactPeople) c);
			}
		}

		return peoples;
	}

	/**
	 * 加载更多成员
	 */
	private synchronized void loadMoreMembers() {

		// 搜索的时候不分页
		if (searching) {
			return;
		}

		// Unlike loadMembers, this appends the next page to memberContacts.
		loadingProgress.setVisibility(View.VISIBLE);
		circleService.loadGroupMembers(groupId, PAGE_SIZE, nextPageNumber(), new ServiceCallback(this) {

			@Override
			public void failure(MXError error) {
				hasMorePages = false;

				super.failure(error);
				loadingProgress.setVisibility(View.GONE);
			}

			@Override
			public void success(Object result) {
				loadingProgress.setVisibility(View.GONE);
				// A reply that arrives after a search has started is dropped, and paging stops.
				if (result != null && !searching) {
					List<ContactPeople> _members = (List<ContactPeople>) result;
					if (_members != null && !_members.isEmpty()) {
						// 加载成员列表item
						memberContacts.addAll(_members);
						refreshContacts(false);

						// 判断是否还需要分页
						if (_members.size() == PAGE_SIZE) {
							hasMorePages = true;
						} else {
							hasMorePages = false;
						}
					} else {// 没有更多数据了
						hasMorePages = false;
					}

				} else { // 没有数据了
					hasMorePages = false;
				}

			}
		});
	}


	/**
	 * One page size is shared by both member loads and nextPageNumber.
	 */
	private static final int PAGE_SIZE = 15;
	private static final int SEARCH_PAGE_SIZE = 30;

	// -- 函数
	private int nextPageNumber() {
		// Integer division gives the next page number: 0 members gives page 1, 15 gives 2, 30
		// gives 3. 20 members also gives 2, but paging has already stopped after a short page.
		int COUNT = memberContacts.size();
		int maxPages = COUNT / PAGE_SIZE;
		return maxPages + 1;
	}


	/**
	 * InflateParams is suppressed for the footer, which is inflated with a null parent.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Order matters here. group must be read before initData builds the option entry, and
		// circleService and contactAdapter must exist before initData calls loadMembers and
		// refreshContacts.
		handleIntentData();

		// 初始化UI
		initView();

		// 实例化Service
		circleService = new PersonInfoService();

		// 联系人列表适配器
		contactAdapter = new CircleAtPersonAdapter(this, displayedContacts);

		// 设置底部间隔
		View v = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
		// The footer sits at position displayedContacts.size(), which the item click listener
		// ignores.
		contactListView.addFooterView(v);

		// 设置适配器
		contactListView.setAdapter(contactAdapter);

		// 初始化数据
		initData();

		// 设置监听器
		setupListeners();

	}

	/**
	 * Always clears the selection. With an empty search box it closes without setting a result, so
	 * RESULT_CANCELED applies. Otherwise it empties the box, which restores the member list, and
	 * stays open.
	 */
	private boolean handleBack() {
		clearSelection();

		// 清除搜索框
		if (searchEditText.getText().toString() == null || "".equals(searchEditText.getText().toString().trim())) {
			finish();
		} else {
			searchEditText.setText("");
			// 如果是有数据显示，点击搜索框的清除x就隐藏了留白效果
			noDataView.setVisibility(View.GONE);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true from handleBack consumes the back key, so the default back handling never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return handleBack();
		}
		return super.onKeyDown(keyCode, event);
	}

}
