/*
 * Shows the device's local contacts as a checkable list with a search box and a side letter index,
 * and returns the checked contacts to the caller. onCreate builds the views and the adapter, then
 * loadContacts fetches and sorts the contacts on a global thread pool. prepareViewData then copies
 * them into displayedContacts, which the adapter reads, and builds the letter positions and the
 * side bar. Each non-empty edit of the search box posts a message that fires 500 ms later; its
 * handler filters names by substring on a single-thread executor and writes the result back on the
 * UI thread. Checked state lives in both selectedIds and selectedContacts, and the OK button
 * returns the map's values.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.LocalContact;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.SortKeyUtil;
import com.welbefen.kit.internal.core.service.LocalContactManager;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.LocalContactAdapter;

/**
 * 类似微信 通讯录《-显示列表页面
 */
@SuppressLint("UseSparseArrays")
public class LocalContactListActivity extends BaseActivity {

	/**
	 * Static, so one worker thread is shared by every instance of this screen, and searches run
	 * one at a time in the order they were submitted.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/** 选中的用户列表 */
	private List<String> selectedIds = new ArrayList<String>();
	/**
	 * A LinkedHashMap keeps entries in the order contacts were checked, so the returned list
	 * follows tap order. The adapter also receives this map.
	 */
	private Map<String, LocalContact> selectedContacts = new LinkedHashMap<String, LocalContact>();
	/**
	 * The adapter holds this same list object, so every refresh clears and refills it in place
	 * rather than assigning a new list.
	 */
	private List<LocalContact> displayedContacts = new ArrayList<LocalContact>(); // 正在显示的通讯录列表
	/** 本地所有通讯录列表 */
	private List<LocalContact> allContacts = new ArrayList<LocalContact>();
	// ---------------------搜索输入框----------------------
	private EditText searchInput = null;
	private ImageView removeIcon = null;

	// -----------------查询结果列表---------------------
	private ListView contactListView = null;

	// ---------------------------------------------------
	private ImageButton leftButton = null;
	private MXThemeTitleBarButton rightButton = null;
	private ProgressBar loadingProgress = null; // 加载progress bar
	private LinearLayout indexBar = null; // 侧边索引工具
	private int resultCode = 0; // 返回码
	private Intent resultIntent = new Intent(); // 返回结果
	private LocalContactAdapter adapter = null;
	private Handler searchHandler = null;
	/**
	 * Compared against the current time on each keystroke to decide whether the pending search
	 * message should be dropped.
	 */
	private long lastSearchTime = 0L; // 用户最近一次输入搜索关键字的时间
	private List<String> sideBarLetters = new ArrayList<String>(); // 侧边栏字符列表
	/**
	 * Used both as the height of each letter row and as the divisor for touch positions, so the
	 * two must stay equal for touches to map to the right letter.
	 */
	private int sideBarItemHeight = 50; // 侧边栏每个字母的高度
	/**
	 * Holds only the first list index found for each letter, because buildLetterPositions skips
	 * letters that are already present.
	 */
	private Map<String, Integer> letterPositions = new HashMap<String, Integer>(); // 从字符到该字符对应列表的index的映射
	private LinearLayout indexLayout = null;
	private TextView headToastText = null;
	private TextView emptyWarningView = null;

	private void initData() {
		loadData();
	}

	private void initView() {
		setContentView(R.layout.mx_local_contact_list);
		loadingProgress = (ProgressBar) findViewById(R.id.firstloading);
		contactListView = (ListView) findViewById(R.id.contact_list);
		indexBar = (LinearLayout) findViewById(R.id.index_bar);
		indexLayout = (LinearLayout) findViewById(R.id.index);
		headToastText = (TextView) findViewById(R.id.show_head_toast_text);
		emptyWarningView = (TextView) findViewById(R.id.contacts_empty_warnning);

		initTitleBar();

		// 搜索输入框输入事件
		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// An empty or whitespace-only box cancels any pending search and restores the full
				// list.
				if (s.toString().trim().length() == 0) {
					removeIcon.setVisibility(View.GONE);
					searchHandler.removeMessages(0);
					// 未输入搜索关键字，显示全部联系人
					prepareViewData();
				} else {
					removeIcon.setVisibility(View.VISIBLE);
					// 防抖
					long curTime = System.currentTimeMillis();
					// Debounce example: typing "a" at t=0 posts a search for t=500. Typing "ab" at
					// t=300 is within 500 ms, so that message is removed and only "ab" is
					// searched, at t=800.
					if (curTime - lastSearchTime < 500) {
						searchHandler.removeMessages(0);
					}
					lastSearchTime = curTime;
					Message message = searchHandler.obtainMessage(0, s.toString());
					searchHandler.sendMessageDelayed(message, 500);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// 清除输入框
		removeIcon = (ImageView) findViewById(R.id.remove_icon);
		removeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}

		});

		searchHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// A null or blank keyword is ignored, so the displayed list stays as it was.
				final String keyword = (String) msg.obj;
				if (keyword == null || keyword.trim().length() <= 0) {
					return;
				}
				executor.submit(new Runnable() {
					@Override
					public void run() {
						final List<LocalContact> resultList = new ArrayList<LocalContact>();
						// The match is a case-sensitive substring test on the name, and contacts
						// with an empty name are never matched.
						for (LocalContact contact : allContacts) {
							if (TextUtils.isEmpty(contact.getName())) {
								continue;
							}
							if (contact.getName().contains(keyword)) {
								resultList.add(contact);
							}
						}

						// The shared list and the adapter are touched only on the UI thread.
						// Search mode also hides the index bar, whose positions were built from
						// the full list.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displayedContacts.clear();
								displayedContacts.addAll(resultList);
								adapter.setSearchMode(true);
								adapter.notifyDataSetChanged();
								indexBar.setVisibility(View.GONE);
							}
						});
					}
				});

			}
		};
	}

	/**
	 * 构建侧边的工具条
	 */
	private void buildSideBar() {
		// 清空索引 sidebar
		indexBar.removeAllViews();
		// 添加bar
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, sideBarItemHeight);
		// One TextView per letter, each exactly sideBarItemHeight tall, so the letter under a
		// touch is y divided by that height.
		for (int i = 0; i < sideBarLetters.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(params);
			textView.setPadding(0, 0, 0, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.welbefen.kit.R.dimen.mx_contact_sidebar_font_size));
			textView.setText(sideBarLetters.get(i));

			indexBar.addView(textView);
		}

		// 添加触摸事件
		indexBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a touch at y=130 with 50 px rows gives 130/50 = 2, the third letter.
				// The bounds check drops touches above or below the letters.
				int pos = (int) (event.getY() / sideBarItemHeight);
				if (pos > -1 && pos < sideBarLetters.size()) {
					String key = sideBarLetters.get(pos);
					if (letterPositions.containsKey(key)) {
						int position = letterPositions.get(key);

						// 处理多个header view
						if (contactListView.getHeaderViewsCount() > 0) {
							contactListView.setSelectionFromTop(position + contactListView.getHeaderViewsCount(), 0);
						} else {
							contactListView.setSelectionFromTop(position, 0);
						}
					} else {
						// 没有对应位置的 # 滚动到列表顶部
						if (key.equals("#")) {
							contactListView.setSelectionFromTop(0, 0);
						}
					}

					// 设置头部显示信息
					indexLayout.setVisibility(View.VISIBLE);
					headToastText.setText(sideBarLetters.get(pos));

				}

				// DOWN highlights the bar and UP clears the highlight and hides the letter popup.
				// Returning true consumes the gesture, so the MOVE and UP events keep arriving
				// here.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					// 刷新
					indexBar.setBackgroundResource(0);
					indexLayout.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_DOWN:
					indexBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.mx_contact_sidebar));
					break;
				}
				return true;
			}

		});
	}

	/**
	 * 退出contact模块
	 */
	private boolean exitActivity() {

		finish();
		return true;
	}

	// 设置联系人列表项的选中状态
	private void setContactChecked(boolean checked, LocalContact contact, ImageView imageView) {
		// The ID list and the map are changed together, and the row's icon is updated directly
		// without notifying the adapter.
		if (checked) {
			imageView.setImageResource(R.drawable.mx_icon_checkbox_selected);
			selectedIds.add(contact.getId());
			selectedContacts.put(contact.getId(), contact);
		} else {
			imageView.setImageResource(R.drawable.mx_icon_checkbox_normal);
			selectedIds.remove(contact.getId());
			selectedContacts.remove(contact.getId());
		}
	}

	/**
	 * 构建索引字符与在列表中位置的映射
	 * 
	 * @param contacts
	 */
	private void buildLetterPositions(List<LocalContact> contacts) {
		// The list is sorted, so the first index recorded per letter is where that letter's run
		// begins. For example, if [Alex, Anna, Bob] map to A, A and B, the result is A→0 and B→2.
		for (int i = 0; i < contacts.size(); i++) {
			String nameInitials = ListLogFormatter.getIndexLetter(SortKeyUtil.getSortKey(contacts.get(i).getName()));
			if (!letterPositions.keySet().contains(nameInitials)) {
				letterPositions.put(nameInitials, i);
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView titleName = (TextView) findViewById(R.id.title_name);
		Intent intent = this.getIntent();
		// The title comes from the caller's "page_title" extra.
		String pageTitle = intent.getStringExtra("page_title");
		titleName.setText(pageTitle);

		leftButton = (ImageButton) findViewById(R.id.title_left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});

		rightButton = (MXThemeTitleBarButton) findViewById(R.id.title_right_button);
		rightButton.setText(R.string.mx_ok);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing OK with nothing checked does nothing and the screen stays open.
				if (!selectedContacts.isEmpty()) {
					resultCode = RESULT_OK;
					returnSelectedContacts(selectedContacts);
				}
			}
		});
	}

	private void loadContacts() {
		loadingProgress.setVisibility(View.VISIBLE);
		ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs off the UI thread. The field is replaced by the manager's list and then
					// sorted by LocalContact's natural order.
					allContacts.clear();
					allContacts = LocalContactManager.getInstance().loadContacts(LocalContactListActivity.this);

					// 排序
					Collections.sort(allContacts);

					// On success the list is shown on the UI thread. Any Throwable is only
					// printed, and the finally block still runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingProgress.setVisibility(View.GONE);
							prepareViewData();
						}
					});

				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// Runs on success and on failure alike. An empty list shows a warning with the
					// app name filled in three times; otherwise the index bar is shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (allContacts.isEmpty()) {
								String mxPlatformName = getString(R.string.mx_app_name);
								String emptyMsg = String.format(getString(R.string.contacts_empty_warnning_msg), mxPlatformName, mxPlatformName, mxPlatformName);
								emptyWarningView.setText(emptyMsg);
								emptyWarningView.setVisibility(View.VISIBLE);
								indexBar.setVisibility(View.GONE);
							} else {
								emptyWarningView.setVisibility(View.GONE);
								indexBar.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 组合数据
	 */
	private void prepareViewData() {

		// Restores the full list and leaves search mode.
		displayedContacts.clear();
		displayedContacts.addAll(allContacts);
		adapter.setSearchMode(false);
		adapter.notifyDataSetChanged();

		// The letter map and the side bar are built only when there is at least one contact.
		if (!displayedContacts.isEmpty()) {
			buildLetterPositions(displayedContacts); // 构建字符映射
			refreshSideBar();
		}
	}

	/**
	 * 加载通讯录数据
	 */
	private void loadData() {
		loadContacts();
	}

	/**
	 * 返回通讯录选取结果
	 */
	private void returnSelectedContacts(Map<String, LocalContact> contacts) {
		// Map values are copied in the map's insertion order into an ArrayList and passed as an
		// Intent extra.
		ArrayList<LocalContact> list = new ArrayList<LocalContact>();
		for (Map.Entry<String, LocalContact> entry : contacts.entrySet()) {
			list.add(entry.getValue());
		}

		resultIntent.putExtra("selected_local_contacts", list);
		// 此次如果为调用来的，需要将callback对应的索引返回
		String callbackIndex = getIntent().getStringExtra("callbackIndex");
		if (callbackIndex != null && !"".equals(callbackIndex)) {
			resultIntent.putExtra("callbackIndex", callbackIndex);
		}
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * 初始化并显示右侧工具条
	 */
	private void refreshSideBar() {

		// Rebuilt from the displayed list, keeping each letter once in first-seen order.
		sideBarLetters.clear();

		for (LocalContact contact : displayedContacts) {
			String initial = ListLogFormatter.getIndexLetter(SortKeyUtil.getSortKey(contact.getName()));
			if (!sideBarLetters.contains(initial)) {
				sideBarLetters.add(initial);
			}
		}
		// With no letters the bar stays invisible and the rebuild is retried after one second,
		// repeating each second until letters appear.
		indexBar.setVisibility(View.INVISIBLE);
		if (sideBarLetters.size() != 0) {
			indexBar.setVisibility(View.VISIBLE);
			buildSideBar();
		} else {// 延迟侧边栏刷新
			Handler timer = new Handler();
			timer.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshSideBar();
				}
			}, 1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initView calls; Android rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initView();

		// Created before initData, because the load callback and prepareViewData call methods on
		// the adapter.
		adapter = new LocalContactAdapter(this, displayedContacts, selectedContacts);
		View view = LayoutInflater.from(this).inflate(R.layout.mx_list_divider_footer, null);
		// Added before setAdapter. The footer takes position displayedContacts.size(), which the
		// click handler skips.
		contactListView.addFooterView(view);
		contactListView.setAdapter(adapter);
		// 列表项点击事件
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == displayedContacts.size()) { // footer view，不做处理
					return;
				}

				LocalContact contact = displayedContacts.get(position);
				ImageView selectIcon = (ImageView) view.findViewById(R.id.selectIcon);

				// Each tap toggles the contact between checked and unchecked.
				if (selectedIds.contains(contact.getId())) {
					setContactChecked(false, contact, selectIcon);
				} else {
					setContactChecked(true, contact, selectIcon);
				}
			}
		});

		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes without calling setResult, so the caller receives a cancelled result.
		case KeyEvent.KEYCODE_BACK:
			return exitActivity();
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
