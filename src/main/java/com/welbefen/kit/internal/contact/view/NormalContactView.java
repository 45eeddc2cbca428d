/*
 * Contact list view that opens and browses contacts without selecting them. A tap acts by contact
 * type: people open their detail page, departments and the user's own department load that level,
 * the group, VIP and public-account options start their activities, and custom options go to the
 * contact manager's listener. Long presses go to ContactLongClickListener. On the root level
 * (department id -1) of mode 100 outside search, a letter index bar is shown: refreshList decides
 * its visibility, refreshIndexBar collects initials from people on top of contactStack,
 * getIndexView draws them, and the touch handler maps touch height to a letter and scrolls through
 * nameIndexMap.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.helper.ActivityUtils;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactOption;
import com.welbefen.kit.internal.common.bean.contact.ContactOptionDeptGroup;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.NameUtils;
import com.welbefen.kit.internal.common.util.LetterFirstComparator;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.GroupContactActivity;
import com.welbefen.kit.internal.contact.VipContactActivity;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CacheManager;

/**
 * 正常联系人视图
 */
public class NormalContactView extends BaseContactView {

	public static final int LEVEL_LIMIT = 7;
	/**
	 * 当前列表中所有联系人的首字母
	 */
	private List<String> indexLetters = new ArrayList<String>();

	/**
	 * 首字母视图中单个首字母视图的高度
	 */
	private int indexItemHeight = 50;

	/**
	 * Kept as a single field so the same Runnable can be removed before it is posted again.
	 */
	private final Runnable retryIndexBar = new Runnable() {
		@Override
		public void run() {
			refreshIndexBar();
		}
	};

	public NormalContactView(Context context) {
		super(context);
	}

	public NormalContactView(Context context, EditText et_search) {
		super(context, et_search);
	}

	public NormalContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 获取首字母视图
	 */
	private void getIndexView() {
		// Each letter gets a 15dp square with a 4dp top margin, so indexItemHeight is their sum
		// and the touch handler divides by it. At a density of 2 that is 30 + 8 = 38 px, so a
		// touch at y = 80 selects letter 80 / 38 = 2.
		indexBarLayout.removeAllViews();
		LinearLayout.LayoutParams params = null;
		TextView textIndex = null;
		int paddingSize = WindowUtils.dip2px(getContext(), 15);
		int paddingTopSize = WindowUtils.dip2px(getContext(), 4);
		indexItemHeight = paddingSize + paddingTopSize;
		// One LayoutParams object is shared by every letter view.
		params = new LinearLayout.LayoutParams(paddingSize, paddingSize);
		params.topMargin = paddingTopSize;

		for (int i = 0; i < indexLetters.size(); i++) {
			textIndex = new TextView(context);
			textIndex.setLayoutParams(params);
			textIndex.setGravity(Gravity.CENTER);
			textIndex.setTextColor(getContext().getResources().getColor(R.color.mx_text_common_dark));
			textIndex.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textIndex.setText(indexLetters.get(i));
			indexBarLayout.addView(textIndex);
		}
	}

	/**
	 * 加载 root 联系人标识
	 */
	@Override
	protected void loadRootContacts(int type) {
		super.loadRootContacts(type);
	}

	/**
	 * 刷新首字母
	 */
	public void refreshIndexBar() {
		List<IContact> datas = contactStack.peek().getList();
		indexLetters.clear();
		for (IContact contact : datas) {
			if (contact instanceof ContactPeople) {
				ContactPeople people = (ContactPeople) contact;
				String shortPinyin = people.getShort_pinyin();
				// The initial comes from the short pinyin; when that yields "#", the person's name
				// is used instead.
				shortPinyin = ListLogFormatter.getPinyinInitial(shortPinyin);
				if (TextUtils.equals("#", shortPinyin)) {
					shortPinyin = NameUtils.getNameInitial(people.getPerson_name());
				}
				// 加入首字母列表
				if (!indexLetters.contains(shortPinyin)) {
					indexLetters.add(shortPinyin);
				}
			}
		}
		// 对首字母进行排序
		Collections.sort(indexLetters, LetterFirstComparator.getInstance());
		// 先隐藏首字母视图
		indexBarLayout.setVisibility(View.INVISIBLE);
		// 首字母为空时延迟重试
		if (indexLetters.size() == 0) {
			// With no people on the current level this reschedules itself every second, and each
			// retry re-reads the top of the stack. Only one retry is pending at a time, and it is
			// posted on this view, so it waits while the view is detached.
			removeCallbacks(retryIndexBar);
			postDelayed(retryIndexBar, 1000);
		} else {
			// The bar is shown only in mode 100, at the root level and outside search, which is
			// the same test refreshList makes; otherwise it stays invisible.
			if (contactsParams.getMode() == 100 && contactStack.peek().getDepartID() == -1
					&& !contactsParams.isNeedSearch()) {
				indexBarLayout.setVisibility(View.VISIBLE);
				// 生成首字母视图
				getIndexView();
			}

		}
	}

	/**
	 * 绑定监听事件
	 */
	private void bindListeners() {
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				try {
					// Rows are looked up by position in the top level's list, while the custom and
					// department-group cases below look them up by id.
					List<IContact> contactList = contactStack.peek().getList();

					switch (contactList.get(position).getContactType()) {

						// 联系人
						case PEOPLE: {
							ContactPeople contactPeople = (ContactPeople) contactList.get(position);
							KitCommonUtils.openContactDetailDefault(context, contactPeople.getPerson_id());
							//隐藏键盘
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(NormalContactView.this.getWindowToken(), 0);
						}
						break;

						// 部门
						case DEPARTMENT: {
							ContactDepartment contactDepartment = (ContactDepartment) contactList.get(position);
							int dept_id = contactDepartment.getDept_id();
							// The cache key joins identity and department id, so identity 12 and
							// department 305 give "12-305"; the department is stored under that
							// key before its level is loaded.
							String deptCacheKey = String.valueOf(identityId).concat("-").concat(String.valueOf(dept_id));

							MXUIEngine.getInstance().getContactManager().addContactDepartment(deptCacheKey, contactDepartment);
							loadDeptWithParams(dept_id, contactDepartment.getLevel(), contactDepartment.getRef_id(), contactDepartment.getFull_name());
						}
						break;

						// 多人
						case OPTION_MULTICHAT: {
							ActivityUtils.start(context, GroupContactActivity.class);
						}
						break;

						// VIP 联系人
						case OPTION_VIP: {
							Intent intent = new Intent(context, VipContactActivity.class);
							context.startActivity(intent);
						}
						break;

						// 公众号联系人
						case OPTION_SERVICE: {
							Intent intent = new Intent(context, ContactPublicGridActivity.class);
							context.startActivity(intent);
						}
						break;

						// 企业联系人
						case OPTION_COMPANY: {
							// 跳转自定义Activity
							String custom = ResourceUtils.getStringByName(context,
									"mx_contact_activity_custom");
							// When the activity named by the mx_contact_activity_custom string
							// cannot be started, department 0 is loaded in this view instead.
							if (!startActivityByName(context, custom)) {
								loadDept(0);
							}
						}
						break;

						// 我的部门
						case OPTION_MINE_DEPT: {
							UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
							if (null == userAccount || null == userAccount.getCurrentIdentity()) {
								// Without a current user or identity, the tap does nothing.
								return;
							}
							UserIdentity userIdentity = userAccount.getCurrentIdentity();
							int departID = userIdentity.getDept_id();
							String refID = userIdentity.getDept_ref_id();
							String dept_full_name = userIdentity.getDept_name();
							int level = 0;
							// The level is the number of path segments, so "A/B/C" gives 3, and a
							// null name leaves 0.
							if (dept_full_name != null) {
								String[] array = dept_full_name.split("/");
								level = array.length;
							}
							loadDeptWithParams(departID, level, refID, dept_full_name); // 加载部门
						}
						break;
						// 自定义
						case OPTION_CUSTOM: {
							ContactOption contactItem = (ContactOption) contactList.get((int) id);
							ContactManager.CustomOptionClickListener optionListener = contactManager.getCustomOptionClickListener();
							if (optionListener != null) {
								optionListener.onClick(context, contactItem.getCustomKey());
							}
						}
						break;
						// 部门组列表条目
						case OPTION_DEPT_GROUP: {
							ContactOptionDeptGroup contactItem = (ContactOptionDeptGroup) contactList.get((int) id);
							if (contactItem == null) return;
							String groupKey = contactItem.getCustomKey();

							loadDeptPage(-99, -1, groupKey);
						}
						break;
						default:
							break;
					}

				} catch (Exception e) {
					// Any exception from a bad index, cast or call is logged here instead of
					// reaching the list's click dispatch.
					MXLog.e("mx_app_warning", e);
				}
			}
		});

		// 重写了长按事件
		contactListView.setOnItemLongClickListener(new ContactLongClickListener(NormalContactView.this));

		// 首字母右侧导航的拖动事件
		indexBarLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Casting to int truncates toward zero, so a touch slightly above the bar (y = -10
				// with 38 px items) still maps to index 0; the bounds check drops rows past the
				// last letter.
				int index = (int) (event.getY() / indexItemHeight);
				if (index > -1 && index < indexLetters.size()) {
					String key = indexLetters.get(index);
					if (nameIndexMap.containsKey(key)) {
						int pos = nameIndexMap.get(key);
						// Header rows shift list positions, so their count is added to the
						// position stored in nameIndexMap.
						if (contactListView.getHeaderViewsCount() > 0) {
							contactListView.setSelectionFromTop(pos + contactListView.getHeaderViewsCount(), 0);
						} else {
							contactListView.setSelectionFromTop(pos, 0);
						}
					} else {
						// A "#" with no mapped row jumps to the top of the list.
						if (key.equals("#")) {
							contactListView.setSelectionFromTop(0, 0);
						}
					}
					indexLayout.setVisibility(View.VISIBLE);
					headToastText.setText(indexLetters.get(index));
				}
				// The sidebar background shows from the press until release or cancel, which also
				// hides the letter popup; returning true keeps the move events coming to this
				// listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						indexBarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						indexBarLayout.setBackgroundResource(0);
						indexLayout.setVisibility(View.GONE);
						break;
				}
				return true;
			}
		});

	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		super.initView();

		// 隐藏选择视图
		contactSelectLayout.setVisibility(View.GONE);

		// 绑定监听事件
		bindListeners();
	}

	/**
	 * 刷新数据列表
	 */
	@Override
	protected void refreshList(boolean isBottmListEmpty) {
		// After the base refresh, the index bar is rebuilt only for the root level of mode 100
		// outside search and is hidden otherwise; refreshIndexBar then hides it again until it has
		// letters.
		super.refreshList(isBottmListEmpty);
		if (contactsParams.getMode() == 100 && contactStack.peek().getDepartID() == -1 && !contactsParams.isNeedSearch()) {
			indexBarLayout.setVisibility(View.VISIBLE);
			refreshIndexBar();
		} else {
			indexBarLayout.setVisibility(View.GONE);
		}
	}
}
