/*
 * Shows the signed-in user's pending to-dos split into category tabs, with a draggable floating
 * entry to the done list. onCreate reads the current identity, seeds categories with a local "all"
 * tab, and starts one backlog query for page 1 with 20 items. Its success callback appends the
 * server categories and stores the first page of tasks. It then builds the pager adapter before
 * binding the tabs, because setupWithViewPager creates one tab per adapter page. Each page is a
 * BackLogListView built on demand; the "all" page reuses the prefetched tasks while
 * firstTabPending is true.
 */
package com.welbefen.kit.internal.backlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogCategory;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.backlog.view.BackLogListView;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackLogApi;
import unnamed.CacheManager;

/**
 * 待办全部任务分类列表activity
 */
public class AllBackLogActivity extends BaseActivity {

	/**
	 * Up to this many categories the tabs share the width in fixed mode; more switch the strip to
	 * scrollable. With the added "all" tab, 3 server categories give 4 tabs and stay fixed, while
	 * 4 give 5 and scroll.
	 */
	public final static int MAX_FIXED_TABS = 4;

	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;
	private ImageButton searchButton;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private RelativeLayout parentLayout;
	private ProgressBar loadingBar;
	private ImageView noDataView;

	//待办分类标签列表
	private List<BackLogCategory> categories;
	//初始接口查询得到的首屏待办任务，用于“全部”分类标签的首次展示
	private List<BackLogTask> tasks = new ArrayList<BackLogTask>();
	//当前登录用户的身份id
	private int identityId;

	//首次展示标识
	boolean firstTabPending = true;

	/**
	 * Converts dp to device pixels, rounding to nearest: at density 3.0, 60dp gives (int)(180 +
	 * 0.5) = 180, and 0.5dp at density 1.5 gives (int)(0.75 + 0.5) = 1.
	 */
	private static int dipToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Drag state shared by the floating button's touch callbacks. The offsets are the finger's
	 * distance from the button's left and top margins, taken on ACTION_DOWN so the grab point
	 * stays under the finger while moving. The down coordinates decide on ACTION_UP whether the
	 * gesture was a tap.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	private int touchDownX;
	private int touchDownY;

	/**
	 * 添加漂浮在右下角的可拖动的已完成待办界面入口
	 */
	private void addFloatingDoneButton() {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.mx_backlog_done);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dipToPx(this, 60), dipToPx(this, 60));
		WindowManager wm = this.getWindowManager();
		DisplayMetrics sm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(sm);
		int windWidth = sm.widthPixels;// 获取屏幕的宽
		int windHeight = sm.heightPixels;
		// The left edge sits 90dp from the screen's right and the top 120dp above its bottom, so
		// the 60dp icon ends 30dp in from the right. At 1080x1920 and density 3, the margins are
		// 810 and 1560.
		int leftMargin = windWidth - dipToPx(this, 90);
		int topMargin = windHeight - dipToPx(this, 120);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		// Negative right and bottom margins widen the space RelativeLayout measures the child
		// against, so large left and top margins do not squeeze it below 60dp; ACTION_MOVE sets
		// them again.
		lp.bottomMargin = -250;
		lp.rightMargin = -250;
		imageView.setLayoutParams(lp);
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen coordinates are used because the view itself moves during the drag,
				// so coordinates relative to the view would shift with it.
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					touchDownX = x;
					touchDownY = y;
					touchOffsetX = x - params.leftMargin;
					touchOffsetY = y - params.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					// A tap only counts if the finger ends within 10px of where it went down on
					// both axes. Down at (500,800) and up at (507,795) opens the done list; up at
					// (515,800) only moves the icon.
					if ((Math.abs(touchDownX - x) < 10 && Math.abs(touchDownY - y) < 10)) {
						BackLogDoneActivity.start(AllBackLogActivity.this);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
					// The new margin is the finger position minus the grab offset. With the left
					// margin at 810, grabbed at x 830 (offset 20), a finger at x 600 gives a left
					// margin of 580; the margins are not bounded by the parent size.
					layoutParams.leftMargin = x - touchOffsetX;
					layoutParams.topMargin = y - touchOffsetY;
					layoutParams.rightMargin = -250;
					layoutParams.bottomMargin = -250;
					v.setLayoutParams(layoutParams);
					break;
				}
				AllBackLogActivity.this.parentLayout.invalidate();
				// Returning true consumes the gesture so MOVE and UP events keep arriving; the tap
				// is detected by hand above rather than through a click listener.
				return true;
			}
		});
		// 加载页面的父布局
		parentLayout.addView(imageView);
	}

	/**
	 * 支持延迟加载，待数据拉取成功再初始化tab标签
	 *
	 */
	private void setupTabs() {
		// Must run after setupPager: setupWithViewPager builds one tab per adapter page, and
		// getTabAt(i) below expects the tab count to equal categories.size().
		tabLayout.setTabMode(this.categories.size() <= MAX_FIXED_TABS ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.holo_blue_dark));
		tabLayout.setSelectedTabIndicatorHeight((int) getResources().getDimension(R.dimen.mx_indicatorHeight));
		tabLayout.setupWithViewPager(this.viewPager);
		for (int i = 0; i < this.categories.size(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// Inflated with attachToRoot false, so the view is attached only through
			// setCustomView; it shows the category remark.
			TextView customTab = (TextView) LayoutInflater.from(this).inflate(R.layout.mx_backlog_tab_layout, tabLayout, false);
			customTab.setText(this.categories.get(i).getRemark());
			tab.setCustomView(customTab);
		}
	}

	/**
	 * 添加“全部”标签，可以展示所有代办
	 *
	 */
	private void initCategories() {
		// The local "all" tab; its due time is handed unchanged to BackLogListView.setup as this
		// page's filter.
		BackLogCategory defaultTab = new BackLogCategory();
		defaultTab.setRemark(getString(R.string.mx_all_backlog_cate_all));
		defaultTab.setDueTime(-9999L);
		// Replaces any existing list, so calling it again would drop server categories already
		// appended.
		this.categories = new ArrayList<BackLogCategory>();
		this.categories.add(defaultTab);
	}

	/**
	 * 设置进入view pager适配器，在异步查询分类数据成功后调用
	 *
	 */
	private void setupPager() {
		this.viewPager.setAdapter(new BackLogPagerAdapter());
	}

	/**
	 * 加载待办任务页面view pager适配器
	 * 每个标签页面展示对应分类的待办任务列表
	 *
	 */
	private class BackLogPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Zero pages while categories is null, so an adapter attached before any data shows
			// nothing.
			return categories == null ? 0 : categories.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, as returned by instantiateItem.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh list view is built each time a page enters the pager's window; none are
			// cached, so a page scrolled out and back is created again.
			BackLogListView listView = new BackLogListView(AllBackLogActivity.this);
			BackLogCategory category = categories.get(position);
			//“全部”标签首次查询可以使用从拉取分类数据的接口中获得的前{page.size=20}条数据
			if (position == 0 && AllBackLogActivity.this.firstTabPending) {
				// Gets the activity's tasks list, which loadBacklogData clears and refills in
				// place rather than replacing.
				listView.setup(AllBackLogActivity.this.tasks, category.getDueTime(), identityId, null);
			//其他分类列表首次查询都是去动态请求数据
			} else {
				listView.setup(category.getDueTime(), identityId, null);
			}
			// The position tag lets onResume find a page by index through findViewWithTag.
			listView.setTag(position);
			container.addView(listView);
			return listView;
		}
	}

	/**
	 * On failure, or on a null result, the spinner is hidden without building the pager. A null
	 * result keeps the local "all" tab, so updateEmptyView still shows the tabs area.
	 */
	private void loadBacklogData() {
		loadingBar.setVisibility(View.VISIBLE);
		BackLogApi api = new BackLogApi();
		api.queryBacklogs(null, false, null, null, 1, 20, new ServiceCallback(AllBackLogActivity.this) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void success(Object result) {
				super.success(result);
				if (result == null) {
					updateEmptyView();
					loadingBar.setVisibility(View.GONE);
				} else {
					BackLogBean backLogBean = (BackLogBean) result;
					// onCreate normally creates the "all" tab first, so the server categories land
					// after it, from index 1 onwards.
					if (categories == null) {
						initCategories();
					}
					categories.addAll(backLogBean.getCategories());
					tasks.clear();
					tasks.addAll(backLogBean.getTasks());
					// The adapter has to exist before setupTabs binds the TabLayout to the pager.
					setupPager();
					setupTabs();
					updateEmptyView();
					loadingBar.setVisibility(View.GONE);
				}
			}
		});
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AllBackLogActivity.class);
		context.startActivity(intent);
	}

	void updateEmptyView() {
		// After initCategories the list holds at least the "all" tab, so this takes the else
		// branch; the no-data image appears only for a null or empty list.
		if (categories == null || categories.isEmpty()) {
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}
	}

	void setRightButtonVisible(boolean visible) {
		if (visible) {
			rightButton.setVisibility(View.VISIBLE);
		}else{
			rightButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_all_backlog_layout);
		backButton = (ImageButton) findViewById(R.id.title_left_button);
		titleView = (TextView) findViewById(R.id.title_name);
		rightButton = (Button) findViewById(R.id.title_right_save_button);
		searchButton = (ImageButton) findViewById(R.id.mx_search_btn);
		tabLayout = (TabLayout) findViewById(R.id.mx_backlog_tab_layout);
		viewPager = (ViewPager) findViewById(R.id.mx_backlog_view_pager);
        loadingBar = (ProgressBar) findViewById(R.id.firstloading);
		noDataView = (ImageView) findViewById(R.id.nodata);
		parentLayout = (RelativeLayout) findViewById(R.id.mx_parent_layout);
		rightButton.setText(R.string.mx_backlog_new_text);
		titleView.setText(R.string.mx_all_backlog_title);
		rightButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchButton.getLayoutParams();
		layoutParams.rightMargin = dipToPx(this, 60);
		searchButton.setLayoutParams(layoutParams);
		UserAccount account = CacheManager.getInstance().getCurrentUser();
		// Without a current identity this returns early: no data loads, and no listeners or
		// floating button are attached, leaving only the title bar set up.
		if (account == null || account.getCurrentIdentity() == null) {
			return;
		}
		identityId = account.getCurrentIdentity().getId();
		//初始化默认展示的全部待办标签
		initCategories();
		// Runs after initCategories so the success callback appends to the list that already holds
		// the "all" tab.
		loadBacklogData();
		//back键的事件监听
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//新建待办的事件监听
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackLogActivity.start(AllBackLogActivity.this, 200);
			}
		});
		//搜索待办任务的事件监听
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackLogSearchActivity.start(AllBackLogActivity.this);
			}
		});
		//添加已完成待办任务的入口
		addFloatingDoneButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// needRefresh is a static flag on BackLogApi, shared with the other backlog screens; it is
		// only read here, not reset.
		if (BackLogApi.needRefresh) {
			// The current page and both neighbours are refreshed, since ViewPager keeps adjacent
			// pages alive by default; tags with no page, such as -1 at the start, give null and
			// are skipped.
			int currentIndex = viewPager.getCurrentItem();
			BackLogListView listView = (BackLogListView) viewPager.findViewWithTag(currentIndex);
			if (listView != null)
				listView.onRefresh();
			listView = (BackLogListView) viewPager.findViewWithTag(currentIndex - 1);
			if (listView != null)
				listView.onRefresh();
			listView = (BackLogListView) viewPager.findViewWithTag(currentIndex + 1);
			if (listView != null)
				listView.onRefresh();
			// When page 0 is current, or is the left neighbour of page 1, it was just refreshed
			// from the server, so later rebuilds of the "all" page stop reusing the prefetched
			// tasks.
			if (currentIndex == 0 || currentIndex - 1 == 0)
				firstTabPending = false;
		}
	}
}
