/*
 * Shows a horizontally swiping banner carousel of up to five pages with an indicator dot strip,
 * and pages through them on a timer. The pages come from a supplied news list, from per-identity
 * banner data cached in CacheManager, or from two built-in default pages; the cached or default
 * pages are shown first and then replaced by AppCenterService results. setupPages rebuilds the
 * dots and a fresh BannerPagerAdapter, which maps an effectively endless position range onto the
 * real pages with a modulo. A main-looper Handler and autoScrollTask form a self-reposting loop
 * that advances one page per interval unless a touch is in progress. Touch handling claims
 * horizontal drags from the parent, and attach/detach callbacks pause and restore the loop.
 */
package com.welbefen.kit.internal.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.OcuImageInfo;
import com.welbefen.kit.internal.common.bean.appstore.OcuImgItemInfo;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.AllAppAdapter;
import com.welbefen.kit.ui.appcenter.MXAppCenterActivity;
import com.welbefen.kit.ui.news.Uitls.ScreenWidthUtil;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.List;

import unnamed.CacheManager;

/**
 * All construction paths end in initView, which builds the layout and the handler and then calls
 * loadBanners, so pages are set up during construction.
 */
public class MXBannerViewPaper extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * Adapter count; Integer.MAX_VALUE lets the pager keep moving forward while instantiateItem
	 * wraps each position onto the real pages.
	 */
	private int totalCount = Integer.MAX_VALUE;
	/**
	 * Raw adapter position of the selected page, not a 0..pageCount-1 index; the timer advances
	 * from it by one.
	 */
	private int currentPage = 0;
	private Context context;
	/**
	 * Number of real pages, capped at 5 by setupPages; used as the modulo divisor for positions
	 * and dots.
	 */
	private int pageCount;
	/**
	 * Milliseconds between automatic page turns; initView may replace it with an integer resource
	 * value.
	 */
	private int intervalTime = 5000;
	private boolean userTouching = false;
	/**
	 * Message codes for the handler: nextWhat turns the page, rescheduleWhat only re-arms the
	 * timer.
	 */
	private int nextWhat = 100;
	private BannerPagerAdapter pagerAdapter;
	private int rescheduleWhat = 101;
	private int indicatorWidth;
	private int indicatorHeight;
	private LinearLayout indicatorLayout;
	private OcuImageInfo imageInfo;
	/**
	 * When true, instantiateItem ignores all data and shows the two bundled default images.
	 */
	private boolean defaultBanners;
	private List<NewsCarouSal> newsList;
	private boolean usingNewsList = false;
	/**
	 * Tracks whether the timer loop is running so setWheel can ignore repeated calls with the same
	 * value.
	 */
	private boolean wheelEnabled = false;
	/**
	 * Set on detach to remember that the loop was on, so onAttachedToWindow can restart it.
	 */
	private boolean resumeWheel = false;

	private Handler handler = null;
	private String navBarColor = null;

	/**
	 * Each run posts one message; the handler reposts this task after every message, so the loop
	 * continues until setWheel(false) clears the queue.
	 */
	Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (userTouching) {
				handler.sendEmptyMessage(rescheduleWhat);
			} else {
				handler.sendEmptyMessage(nextWhat);
			}
		}
	};

	public MXBannerViewPaper(Context context) {
		this(context, null);
	}

	public MXBannerViewPaper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MXBannerViewPaper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	/**
	 * Passing true with a non-empty list makes loadBanners show the news items and skip the cache
	 * and network fetch.
	 */
	public MXBannerViewPaper(Context context, List<NewsCarouSal> newslist, boolean isSetNewsList) {
		super(context);
		this.context = context;
		this.usingNewsList = isSetNewsList;
		newsList = newslist;
		initView();
	}

	/**
	 * Asynchronous refresh; results are stored per current identity so the next loadBanners can
	 * show them at once.
	 */
	private void fetchBanners() {
		new AppCenterService().getOcusImages(new ServiceCallback(context) {
			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			@Override
			public void success(Object returnedObject) {
				super.success(returnedObject);

				if (returnedObject == null) {
					return;
				}

				// An unchanged last timestamp means the shown banners are current, so the pager is
				// not rebuilt.
				if (imageInfo != null && TextUtils.equals(((OcuImageInfo) returnedObject).getLast_timestamps(), imageInfo.getLast_timestamps())) {
					return;
				}

				// An empty result clears the cached entry for this identity and falls back to the
				// two default pages.
				if (((OcuImageInfo) returnedObject).getData() == null || ((OcuImageInfo) returnedObject).getData().size() == 0) {
					UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

					if (currentUser != null && currentUser.getCurrentIdentity() != null) {
						CacheManager
								.getInstance()
								.saveOcuBannerInfo(currentUser.getCurrentIdentity().getId(), null);
					}

					defaultBanners = true;
					setupPages(2);
				} else {
					imageInfo = (OcuImageInfo) returnedObject;
					UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

					if (currentUser != null && currentUser.getCurrentIdentity() != null) {
						CacheManager
								.getInstance()
								.saveOcuBannerInfo(currentUser.getCurrentIdentity().getId(), imageInfo);
					}

					defaultBanners = false;
					setupPages(imageInfo.getData().size());
				}
			}
		});
	}

	/**
	 * Null or empty URLs do nothing; otherwise the web activity opens the resolved URL with the
	 * nav bar colour set through setNavBarColor.
	 */
	private void openUrl(String url) {
		if (url == null || "".equals(url)) {
			return;
		}

		Intent intent = new Intent(context, MXWebActivity.class);
		intent.putExtra("MXKIT_WEB_LAUNCH_URL", ImageUtil.resolveUrl(url));
		intent.putExtra("mx_web_launch_header_bg_color", navBarColor);
		context.startActivity(intent);

	}

	/**
	 * Binds the image, title and click target of one banner item; pageIndex is already reduced
	 * modulo pageCount by the adapter.
	 */
	private void bindOcuItem(List<OcuImgItemInfo> temp, TextView image_title, ImageView item_image, View item_layout, int pageIndex) {
		if (temp != null) {
			if (temp.size() > 5) {
				temp.subList(0, 4);
			}
			ImageLoader.getInstance()
					.displayImage(ImageUtil.resolveUrl(temp.get(pageIndex).getPic_url()), item_image);
			image_title.setText(temp.get(pageIndex).getTitle());
			final String url = temp.get(pageIndex).getUrl();
			item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openUrl(url);

				}
			});
		}
	}

	/**
	 * Like bindOcuItem but for news items, and leaves the page blank when pageIndex is past the
	 * list end.
	 */
	private void bindNewsItem(List<NewsCarouSal> temp_news, TextView image_title, ImageView item_image, View item_layout, int pageIndex) {
		if (temp_news != null) {
			if (pageIndex >= temp_news.size())
				return;

			if (temp_news.size() > 5) {
				temp_news.subList(0, 5);
			}
			String pic_URL = ImageUtil.resolveUrl(temp_news.get(pageIndex).getPicUrl());
			String logMessage = "pic url is " + pic_URL;
			ImageLoader.getInstance()
					.displayImage(pic_URL, item_image);
			image_title.setText(temp_news.get(pageIndex).getTitle());
			final String url = temp_news.get(pageIndex).getUrl();
			item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					openUrl(url);
				}
			});
		}
	}

	/**
	 * 通过重写dispatchTouchEvent解决与父容器的滑动冲突
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Claims the gesture on down, then keeps or releases the claim by the dominant direction,
		// e.g. a move of 30 px across and 10 px down keeps it, so the parent can still scroll
		// vertically.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float diffX = Math.abs(ev.getX() - downX);
				float diffY = Math.abs(ev.getY() - downY);
				if (diffX > diffY) {
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				} else {
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;

			default:
				break;
		}
		// The decision only affects the parent; the event is always dispatched to the children as
		// usual.
		return super.dispatchTouchEvent(ev);
	}

	private float downX;
	private float downY;

	/**
	 * Rebuilds everything that depends on the page count; callers set defaultBanners, imageInfo or
	 * newsList before calling.
	 */
	private void setupPages(int size) {
		// Detaches the old adapter before pageCount changes so the modulo in instantiateItem never
		// runs on a stale count.
		viewPager.setAdapter(null);
		if (size > 5) {
			pageCount = 5;
		} else {
			pageCount = size;
		}

		int gap = WindowUtils.dip2px(this.getContext(), 3.0f);

		// One dot per real page; dots are recreated from scratch on every rebuild.
		indicatorLayout.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			View dot = new View(context);

			if (currentPage == i) {
				dot.setPressed(true);
				dot.setSelected(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
				params.setMargins(gap, 0, 0, 0);
				dot.setLayoutParams(params);
			} else {
				dot.setPressed(false);
				dot.setSelected(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
				params.setMargins(gap, 0, 0, 0);
				dot.setLayoutParams(params);
			}
			dot.setBackgroundResource(R.drawable.mx_indicator_layout_page);
			indicatorLayout.addView(dot);
		}

		pagerAdapter = new BannerPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		// Starts at a multiple of pageCount far from zero so backward swipes are possible and the
		// first page shows, e.g. 3 pages gives item 300 and 300 % 3 = 0.
		viewPager.setCurrentItem(pageCount * 100);

		// Flags an active touch so autoScrollTask only re-arms the timer instead of turning the
		// page; returning false leaves the swipe to the pager.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						userTouching = true;
						break;
					case MotionEvent.ACTION_MOVE:
						userTouching = true;
						break;
					case MotionEvent.ACTION_UP:
						userTouching = false;
						break;
					case MotionEvent.ACTION_CANCEL:
						userTouching = false;
						break;
					default:
						break;
				}
				return false;
			}
		});

		// A single page gets no timer, since turning it would show the same content.
		if (pageCount == 1) {
			return;
		}

		setWheel(true);
	}

	/**
	 * Prefers the news list, then the cached banners for the current identity, then the defaults,
	 * and in the last two cases also starts a network refresh.
	 */
	private void loadBanners() {
		if (usingNewsList && newsList != null && newsList.size() != 0) {
			setupPages(newsList.size());
			return;
		}

		UserAccount currentUser = CacheManager.getInstance().getCurrentUser();

		if (currentUser != null && currentUser.getCurrentIdentity() != null) {
			imageInfo = CacheManager.getInstance().getOcuBannerInfo(currentUser.getCurrentIdentity().getId());
		}

		if (imageInfo != null && imageInfo.getData() != null && !imageInfo.getData().isEmpty()) {
			defaultBanners = false;
			setupPages(imageInfo.getData().size());
		} else {
			defaultBanners = true;
			setupPages(2);
		}

		fetchBanners();
	}

	private void initView() {
		removeAllViews();
		// The resource lookup falls back to the current value, 5000 ms, when the named integer is
		// absent.
		intervalTime = ResourceUtils.getIntByNameOrDefault(context, "mx_news_viewpager_interval_time", intervalTime);

		View view = View.inflate(this.context, R.layout.mx_banner_layout, null);
		viewPager = (ViewPager) view.findViewById(R.id.banner_view_paper);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.banner_indicator_layout);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Height is half the screen width less 20 dp; a 1080 px wide screen gives 540 px less that
		// offset.
		this.addView(view, new ViewGroup.LayoutParams(
				width, width * 1 / 2 - ScreenWidthUtil.dp2px(this.context, 20.0f)));
		indicatorWidth = WindowUtils.dip2px(this.context, 6f);
		indicatorHeight = WindowUtils.dip2px(this.context, 2.0f);

		viewPager.setOnPageChangeListener(this);

		// Bound to the main looper so page changes from the timer run on the UI thread.
		handler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Advances by one from the raw position and re-arms the timer; removing first
				// keeps only one pending run.
				if (msg.what == nextWhat) {
					viewPager.setCurrentItem(currentPage + 1, true);
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalTime);
				}
				if (msg.what == rescheduleWhat) {
					handler.removeCallbacks(autoScrollTask);
					handler.postDelayed(autoScrollTask, intervalTime);
				}
			}
		};

		loadBanners();
	}

	// 解决滑动冲突
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Also mirrors the touch state into userTouching, because these events may be intercepted
		// before reaching the pager's touch listener.
		getParent().requestDisallowInterceptTouchEvent(true);
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				userTouching = true;
				break;
			case MotionEvent.ACTION_MOVE:
				userTouching = true;
				break;
			case MotionEvent.ACTION_UP:
				userTouching = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				userTouching = false;
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The frame itself never consumes touches; swipes are handled by the inner pager.
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if the loop was on at detach; userTouching is cleared because detach set
		// it.
		if (resumeWheel) {
			resumeWheel = false;
			userTouching = false;
			setWheel(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Marking the view as touched and stopping the wheel keeps it from paging while the view is
		// detached; the wheel starts again when the view is attached.
		userTouching = true;
		resumeWheel = wheelEnabled;
		setWheel(false);
	}


	/**
	 * Creates a new item view for each position instead of recycling; the view is its own key
	 * object.
	 */
	class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return totalCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Maps the endless position onto a real page, e.g. position 302 with 3 pages gives
			// page 2.
			final int pageIndex = position % pageCount;
			List<OcuImgItemInfo> temp;
			View view = View.inflate(context, R.layout.mx_banner_item_layout, null);
			ImageView item_image = (ImageView) view.findViewById(R.id.banner_image);
			TextView image_title = (TextView) view.findViewById(R.id.banner_title);

			if (defaultBanners) {
				// Only two default pages exist, so index 0 shows the first and any other index the
				// second.
				if (pageIndex == 0) {
					item_image.setBackgroundResource(R.drawable.mx_app_center_banner_default_1);
					image_title.setText(R.string.mx_app_center_banner_default_title_1);
				} else {
					item_image.setBackgroundResource(R.drawable.mx_app_center_banner_default_2);
					image_title.setText(R.string.mx_app_center_banner_default_title_2);
				}
			} else {
				if (usingNewsList && newsList != null && newsList.size() != 0) {
					List<NewsCarouSal> temp_news = newsList;
					bindNewsItem(temp_news, image_title, item_image, view, pageIndex);
				} else if (imageInfo != null) {
					temp = imageInfo.getData();
					bindOcuItem(temp, image_title, item_image, view, pageIndex);

				}
			}

			// The item must be added to the container here; destroyItem removes the same view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the raw position so the next automatic turn continues from the page the user
		// swiped to.
		currentPage = position;
		int childCount = indicatorLayout.getChildCount();

		int gap = WindowUtils.dip2px(this.getContext(), 3.0f);
		for (int i = 0; i < childCount; i++) {
			View childView = indicatorLayout.getChildAt(i);
			// Selects the dot for the real page, e.g. position 301 with 3 pages selects dot 1.
			if (position % pageCount == i) {
				childView.setSelected(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
				params.setMargins(gap, 0, 0, 0);
				childView.setLayoutParams(params);
			} else {
				childView.setSelected(false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
				params.setMargins(gap, 0, 0, 0);
				childView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void setNavBarColor(String color) {
		this.navBarColor = color;
	}

	/**
	 * Turning on posts the first delayed run; turning off clears every pending runnable and
	 * message on this handler.
	 */
	public void setWheel(boolean wheel) {
		if (this.wheelEnabled == wheel)
			return;

		this.wheelEnabled = wheel;

		if (this.wheelEnabled) {
			handler.postDelayed(autoScrollTask, intervalTime);
		} else {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Delegates to the single-context constructor; the adapter argument is not used.
	 */
	public MXBannerViewPaper(MXAppCenterActivity mxAppCenterActivity, AllAppAdapter allAppAdapter) {
		this(mxAppCenterActivity);
	}
}
