/*
 * Shows a looping, auto-scrolling image carousel with a row of page dots, fed either by a
 * caller-supplied news list or by banner images loaded from CacheManager and then refreshed
 * through AppCenterService. Each data change goes through refreshPages, which resets the dot row,
 * the PagerAdapter and the auto-scroll state; the adapter then maps every raw pager position onto
 * one of at most five real pages. Auto-scroll is a runnable that posts to a main-looper Handler,
 * which moves one page forward and schedules the runnable again. Touch tracking in several
 * overrides sets isTouching, so a tick that arrives while the user holds the banner only
 * reschedules instead of turning the page.
 */
package com.welbefen.kit.internal.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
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
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class MXShadowBanner extends FrameLayout implements ViewPager.OnPageChangeListener {
    private BannerPagerAdapter adapter;
    private OcuImageInfo imageInfo;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * Number of real pages shown, capped at 5; it is the modulo divisor for every raw pager
     * position, so it must be set before the adapter is attached.
     */
    private int pageCount;
    // Integer.MAX_VALUE lets the pager loop endlessly when there is more than one page
    private int itemCount = Integer.MAX_VALUE;
    private int indicatorSize;
    private int indicatorMargin;
    /**
     * Raw ViewPager position, which can be far above pageCount; it is updated in onPageSelected
     * and read by the auto-scroll handler to pick the next item.
     */
    private int currentPosition = 0;
    private int intervalTime = 5000;
    private boolean isTouching = false;
    /**
     * The two Handler message codes: the first advances a page and reschedules, the second only
     * reschedules.
     */
    private int nextPageMessage = 100;
    private int resumeMessage = 101;
    private List<NewsCarouSal> newsList;
    private OnBannerEmptyListener listener;
    private boolean customData = false;
    private boolean wheelEnabled = false;
    private Handler handler = null;
    private Context context;
    private float downX, downY;
    private boolean usingDefaultBanner;
    /**
     * One auto-scroll tick: it never moves the pager itself but posts a message, and the handler
     * that receives it schedules the next tick, which keeps the cycle going.
     */
    Runnable autoScrollTask = () -> {
        if (isTouching) {
            handler.sendEmptyMessage(resumeMessage);
        }
        else {
            handler.sendEmptyMessage(nextPageMessage);
        }
    };

    public MXShadowBanner(Context context) {
        this(context, null);

    }

    public MXShadowBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXShadowBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public MXShadowBanner(MXAppCenterActivity context, AllAppAdapter allAppAdapter) {
        this(context);
    }

    /**
     * initView runs through this(context) with customData still false, so the cached or fetched
     * banner data is loaded first; this second refreshBanner then switches to the news list when
     * it is non-empty.
     */
    public MXShadowBanner(Context context, List<NewsCarouSal> newsCarouSaList, boolean isDefault) {
        this(context);
        this.customData = isDefault;
        this.newsList = newsCarouSaList;
        refreshBanner();
    }

    /**
     * Null or empty URLs are ignored; any other URL is resolved by ImageUtil and opened in
     * MXWebActivity with the MXKIT_WEB_LAUNCH_URL extra.
     */
    private void openUrl(String url) {
        if (url == null || "".equals(url)) {
            return;
        }
        Intent intent = new Intent(context, MXWebActivity.class);
        String navigationUrl = ImageUtil.resolveUrl(url);
        intent.putExtra("MXKIT_WEB_LAUNCH_URL", navigationUrl);
        context.startActivity(intent);
    }

    /**
     * Fills one card from the banner item at the given position; a null list leaves the card
     * unbound.
     */
    private void bindOcuItem(List<OcuImgItemInfo> ocuImgItemInfos, TextView tv, ImageView iv, View itemView, int position) {
        if (ocuImgItemInfos != null) {
            if (ocuImgItemInfos.size() > 5) {
                ocuImgItemInfos.subList(0, 4);
            }
            OcuImgItemInfo imgInfo = ocuImgItemInfos.get(position);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.mx_app_center_banner_default).error(R.drawable.mx_app_center_banner_default);
            ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(imgInfo.getPic_url()), iv, options);
            tv.setText(imgInfo.getTitle());
            String appUrl = ocuImgItemInfos.get(position).getApp_url();
            String url = ocuImgItemInfos.get(position).getUrl();
            // On click, an empty app_url opens the plain url in the web activity; otherwise both
            // URLs go to UrlAppLaunchHelper through a NativeOperation built from app_url.
            itemView.setOnClickListener((View view) -> {
                if (TextUtils.isEmpty(appUrl)) {
                    openUrl(url);
                }
                else {
                    NativeOperation nativeOperation = new NativeOperation();
                    nativeOperation.construct(appUrl);
                    UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, appUrl, url, false);
                }
            });
        }
    }

    /**
     * A position past the end of the list returns early and leaves the item view unfilled.
     */
    private void bindNewsItem(List<NewsCarouSal> nwsLists, TextView tv, ImageView iv, View itemView, int position) {
        if (nwsLists != null && position >= nwsLists.size()) {
            return;
        }
        if (nwsLists != null) {
            if (nwsLists.size() > 5) {
                nwsLists.subList(0, 5);
            }
            String imgUrl = ImageUtil.resolveUrl(nwsLists.get(position).getPicUrl());
            ImageLoader.getInstance().displayImage(imgUrl, iv);
            tv.setText(nwsLists.get(position).getTitle());
            String url = nwsLists.get(position).getUrl();
            itemView.setOnClickListener((View view) -> {
                openUrl(url);
            });
        }
    }

    /**
     * With zero pages it only tells the listener the banner is empty and keeps the current pager
     * and dots; otherwise it rebuilds the dots, attaches a new adapter, installs touch tracking
     * and switches auto-scroll on or off.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void refreshPages(int pages) {
        if (pages == 0) {
            if (listener != null) {
                listener.onEmptyChanged(true);
            }
            return;
        }
        else {
            if (listener != null) {
                listener.onEmptyChanged(false);
            }
        }
        // Several pages give an effectively endless count so the user can swipe in either
        // direction; a single page gives a count of 1, so it cannot be swiped.
        if (pages > 1) {
            itemCount = Integer.MAX_VALUE;
        }
        else {
            itemCount = pages;
        }
        // Detaching the old adapter first keeps the pager from asking for views with the old count
        // while pageCount and the dots are being rebuilt.
        viewPager.setAdapter(null);
        if (pages > 5) pages = 5;
        pageCount = pages;
        indicatorLayout.removeAllViews();
        for (int i = 0; i < pages; i++) {
            View indicator = new View(context);
            // The dot for the current raw position is marked selected; both branches use the same
            // size and margin, so only the selected and pressed state differs.
            if (currentPosition % pages == i) {
                indicator.setPressed(true);
                indicator.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                params.setMargins(indicatorMargin, 0, 0, 0);
                indicator.setLayoutParams(params);
            }
            else {
                indicator.setPressed(false);
                indicator.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                params.setMargins(indicatorMargin, 0, 0, 0);
                indicator.setLayoutParams(params);
            }
            indicator.setBackgroundResource(R.drawable.mx_indicator_layout_page);
            indicatorLayout.addView(indicator);
        }
        adapter = new BannerPagerAdapter(context);
        if (imageInfo != null && !imageInfo.getData().isEmpty()) {
            adapter.setData(imageInfo.getData());
        }
        viewPager.setAdapter(adapter);
        // Starting at pageCount * 100 leaves room to swipe backwards and still maps to page 0: for
        // 3 pages it selects item 300, and 300 % 3 = 0. With a count of 1 the pager limits this to
        // item 0.
        viewPager.setCurrentItem(pageCount * 100);
        // The listener only records whether a finger is down and always returns false, so the
        // ViewPager still gets every event and can scroll.
        viewPager.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                return false;
            }
            return false;
        });
        // setWheel ignores a call that does not change the state, so a refresh with several pages
        // does not post a second tick.
        if (pages>1) {
            setWheel(true);
        }
        else {
            setWheel(false);
        }
    }

    /**
     * News data wins only when customData is set and the list is non-empty; otherwise the banner
     * data cached for the current identity is shown at once and a network fetch is started to
     * replace it.
     */
    private void refreshBanner() {
        if (customData && newsList != null && newsList.size() != 0) {
            refreshPages(newsList.size());
        }
        else {
            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
            if (userAccount != null && userAccount.getCurrentIdentity() != null)
                imageInfo = CacheManager.getInstance().getOcuBannerInfo(userAccount.getCurrentIdentity().getId());
            if (imageInfo != null && imageInfo.getData() != null && !imageInfo.getData().isEmpty()) {
                usingDefaultBanner = false;
                refreshPages(imageInfo.getData().size());
            }
            else {
                usingDefaultBanner = false;
                refreshPages(0);
            }
            fetchBannerImages();
        }
    }

    /**
     * Builds the view tree, creates the handler and then loads data, so refreshBanner runs only
     * after viewPager, indicatorLayout and handler exist.
     */
    private void initView() {
        removeAllViews();
        View alphaBackground = new View(getContext());
        alphaBackground.setBackgroundResource(R.color.mx_white);
        // A 72dp white strip is added first, so it sits at the top behind the inflated banner
        // layout.
        FrameLayout.LayoutParams alphaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dip2px(getContext(), 72));
        addView(alphaBackground, alphaParams);


        // The interval comes from an integer resource when one exists; otherwise the 5000 ms
        // default is kept.
        intervalTime = ResourceUtils.getIntByNameOrDefault(context, "mx_news_viewpager_interval_time", intervalTime);
        View shadowBannerLayout = View.inflate(context, R.layout.mx_shadow_banner_layout, null);
        viewPager = (ViewPager) shadowBannerLayout.findViewById(R.id.banner_view_paper);
        viewPager.setOffscreenPageLimit(0);
        indicatorLayout = (LinearLayout) shadowBannerLayout.findViewById(R.id.banner_indicator_layout);
        // The context must be an Activity, because the next line casts it to read the display
        // metrics.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pager height is half the screen width, so the banner keeps a 2:1 width-to-height
        // ratio; inside a picture-in-picture overlay the app width is used instead.
        int viewPagerHeight = dm.widthPixels;
        if (WindowUtils.isPipWindowOverlay(context)) {
            viewPagerHeight = WindowUtils.getAppWidth((Activity) context);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, viewPagerHeight / 2);
        viewPager.setLayoutParams(layoutParams);
        this.addView(shadowBannerLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicatorSize = WindowUtils.dip2px(context, 4);
        indicatorMargin = WindowUtils.dip2px(context, 2);

        viewPager.addOnPageChangeListener(this);

        // Runs on the main looper, so page changes from auto-scroll happen on the UI thread. Each
        // branch removes any pending tick before posting a new one, so only one tick is ever
        // queued.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == nextPageMessage) {
                    // Moves one raw position forward with animation; because the count is endless,
                    // the last real page wraps to the first through the modulo.
                    viewPager.setCurrentItem(currentPosition + 1, true);
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, intervalTime);
                }
                if (msg.what == resumeMessage) {
                    handler.removeCallbacks(autoScrollTask);
                    handler.postDelayed(autoScrollTask, intervalTime);
                }
            }
        };

        refreshBanner();
    }

    /**
     * Each call creates a new AppCenterService request; failures change nothing.
     */
    public void fetchBannerImages() {
        AppCenterService appCenterService = new AppCenterService();
        appCenterService.getOcusImages(new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object object) {
                super.success(object);
                if (object == null) {
                    refreshPages(0);
                }
                else {
                    // A response carrying the same timestamp as the data already shown is ignored,
                    // so an unchanged server answer does not rebuild the pager.
                    if (imageInfo == null || !TextUtils.equals(((OcuImageInfo) object).getLast_timestamps(), imageInfo.getLast_timestamps())) {
                        if (((OcuImageInfo) object).getData() == null || ((OcuImageInfo) object).getData().size() == 0) {
                            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                            // An empty response clears the cached banner for the current identity.
                            if (userAccount != null && userAccount.getCurrentIdentity() != null)
                                CacheManager.getInstance().saveOcuBannerInfo(userAccount.getCurrentIdentity().getId(), null);
                            usingDefaultBanner = true;
                            // Two pages are requested because bindItemView draws built-in image 1
                            // for page 0 and image 2 for every other page while usingDefaultBanner
                            // is set.
                            refreshPages(2);
                        }
                        else {
                            imageInfo = (OcuImageInfo) object;
                            UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                            if (userAccount != null && userAccount.getCurrentIdentity() != null)
                                CacheManager.getInstance().saveOcuBannerInfo(userAccount.getCurrentIdentity().getId(), imageInfo);
                            usingDefaultBanner = false;
                            refreshPages(imageInfo.getData().size());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Keeps currentPosition in step with the pager, both for swipes and for auto-scroll, and moves
     * the selected state to the matching dot.
     */
    @Override
    public void onPageSelected(int i) {
        currentPosition = i;
        int count = indicatorLayout.getChildCount();
        for (int j = 0; j < count; j++) {
            View view = indicatorLayout.getChildAt(j);
            // The raw position is reduced to a dot index: with 4 pages, position 402 selects dot
            // 2.
            if (i % pageCount == j) {
                view.setSelected(true);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                params.setMargins(indicatorMargin, 0, 0, 0);
                view.setLayoutParams(params);
            }
            else {
                view.setSelected(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
                params.setMargins(indicatorMargin, 0, 0, 0);
                view.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returning false means the banner itself never consumes a touch; the ViewPager child handles
     * swipes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * A mainly horizontal drag keeps the parent from intercepting, so the carousel can swipe
     * inside a vertically scrolling parent. A mainly vertical drag hands the gesture back to the
     * parent. Lifting or cancelling always releases the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            else {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Marking the banner as touched and clearing the handler stops the auto-scroll cycle while
     * detached; it starts again when the banner is attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isTouching = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears the paused state set on detach and, when auto-scroll is enabled, queues exactly one
     * new tick.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isTouching = false;
        if (wheelEnabled) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, intervalTime);
        }
    }

    /**
     * Every event asks the parent not to intercept, and the touch state is recorded before
     * children see the event; the superclass result is returned, so children still get the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isTouching = true;
            break;
        case MotionEvent.ACTION_UP:
            isTouching = false;
            break;
        case MotionEvent.ACTION_MOVE:
            isTouching = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            isTouching = false;
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnBannerDataChanged(OnBannerEmptyListener listener) {
        this.listener = listener;
    }

    /**
     * Enabling posts the first tick, and the handler keeps the cycle going from there. Disabling
     * removes every pending tick and message from the handler.
     */
    public void setWheel(boolean isWheelEnabled) {
        if (this.wheelEnabled == isWheelEnabled) return;
        this.wheelEnabled = isWheelEnabled;
        if (this.wheelEnabled) {
            handler.postDelayed(autoScrollTask, intervalTime);
        }
        else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface OnBannerEmptyListener {
        void onEmptyChanged(boolean isEmpty);
    }

    /**
     * Serves one inflated card per raw position; the card content comes from the enclosing
     * banner's state, and the items list here is not read when binding.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private final List<OcuImgItemInfo> items = new ArrayList<>();
        private final LayoutInflater inflater;
        private int position = 0;

        public BannerPagerAdapter(Context context) {
            this(context, new ArrayList<OcuImgItemInfo>());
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
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The raw position can be far above pageCount, so it is reduced to a real page index
         * before binding.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int realPosition) {
            View itemView = inflater.inflate(R.layout.mx_banner_with_shadow_item_layout, container, false);
            int position = realPosition % pageCount;
            bindItemView(container, position, itemView);
            return itemView;
        }

        private void bindItemView(ViewGroup container, int position, View itemView) {
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            TextView textView = (TextView) itemView.findViewById(R.id.banner_title);
            // Sources are checked in a fixed order: the built-in default pages first, then the
            // news list when customData is set, and then the cached or fetched banner images.
            if (usingDefaultBanner) {
                if (position == 0) {
                    imageView.setBackgroundResource(R.drawable.mx_app_center_banner_default_1);
                    textView.setText(R.string.mx_app_center_banner_default_title_1);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.mx_app_center_banner_default_2);
                    textView.setText(R.string.mx_app_center_banner_default_title_2);
                }
            }
            else if (customData && newsList.size()!=0) {
                List<NewsCarouSal> imgItemList = newsList;
                bindNewsItem(imgItemList, textView, imageView, itemView, position);
            }
            else if (imageInfo != null) {
                List<OcuImgItemInfo> imgItemList = imageInfo.getData();
                bindOcuItem(imgItemList, textView, imageView, cardView, position);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
            cardView.setLayoutParams(params);
            // The item is added to the container here rather than in instantiateItem; destroyItem
            // removes the same view.
            container.addView(itemView);
        }

        public void setData(List<OcuImgItemInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Returns itemCount rather than the item list size: Integer.MAX_VALUE for several pages,
         * or 1 for a single page.
         */
        @Override
        public int getCount() {
            return itemCount;
        }

        public BannerPagerAdapter(Context context, List<OcuImgItemInfo> items) {
            inflater = LayoutInflater.from(context);
            this.items.addAll(items);
        }
    }
}
