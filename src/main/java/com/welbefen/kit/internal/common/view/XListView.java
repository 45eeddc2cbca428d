/*
 * Turns a ListView into a list with a pull-down refresh header and a load-more footer. At the top
 * of the list, touch moves resize the header. A release past the trigger height starts refreshing:
 * the list calls IXListViewListener.onRefresh and keeps the header open until stopRefresh.
 * Scrolling to the footer, or tapping it, calls onLoadMore once and blocks further calls until
 * stopLoadMore; setHasMore and setPullLoadEnable decide what the footer shows. The list stays its
 * own platform scroll listener and forwards to the one set through setOnScrollListener.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;

/**
 * A list that refreshes when pulled down past its header and loads more when scrolled to its
 * footer. The owner reports the end of each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** A scroll listener that is also told while the refresh header is being pulled. */
    public interface OnXScrollListener extends AbsListView.OnScrollListener {
        /**
         * Called on every move event that resizes the header, with this list as the view.
         */
        void onXScrolling(View view);
    }

    /** A scroll listener that only cares about the scroll state. */
    public abstract static class ScrollStateListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Finger travel is divided by this: a 108 px drag grows the header by 60 px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * NORMAL means the header is below the trigger height, READY means it is past it and a release
     * refreshes, and REFRESHING means it is waiting for stopRefresh.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;

    private LinearLayout headerView;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    /**
     * Header height, 60 dp, that a pull must pass for its release to refresh; it is also the
     * height the header keeps while refreshing.
     */
    private int headerTriggerHeight;
    private int headerState = STATE_NORMAL;

    private LinearLayout footerView;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private TextView noDataView;
    /**
     * Keeps the footer from being added twice when setAdapter runs again.
     */
    private boolean footerAdded;

    private boolean pullRefreshEnabled = true;
    /**
     * Whether headerView is currently a header row of the list; setPullRefreshEnable keeps this in
     * step with pullRefreshEnabled.
     */
    private boolean headerInList;
    private boolean pullLoadEnabled = false;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean hasMore = true;
    /**
     * -1 means there is no touch position yet; onTouchEvent then takes the first raw Y it sees.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        // The super call registers this list itself, while the overridden setOnScrollListener only
        // stores the caller's listener. So onScroll here always runs first and then forwards.
        super.setOnScrollListener(this);
        headerTriggerHeight = dp(60);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.HORIZONTAL);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        content.addView(headerProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(8), 0, 0, 0);
        headerHint = new TextView(context);
        headerHint.setText(R.string.mx_xlistview_header_hint_normal);
        headerHint.setTextColor(Color.GRAY);
        headerTime = new TextView(context);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerHint);
        texts.addView(headerTime);
        content.addView(texts);
        // The content keeps the full trigger height while the outer header shrinks to 0; bottom
        // gravity makes it show from its bottom as the header grows.
        headerView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerTriggerHeight));
        // Starts with zero height, so the header cannot be seen until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, with no data object.
        addHeaderView(headerView, null, false);
        headerInList = true;

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.setGravity(Gravity.CENTER);
        LinearLayout footerRow = new LinearLayout(context);
        footerRow.setGravity(Gravity.CENTER);
        footerRow.setMinimumHeight(dp(48));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = new TextView(context);
        footerHint.setText(R.string.mx_xlistview_footer_hint_normal);
        footerHint.setTextColor(Color.GRAY);
        footerHint.setPadding(dp(8), 0, 0, 0);
        footerRow.addView(footerProgress);
        footerRow.addView(footerHint);
        footerView.addView(footerRow);
        noDataView = new TextView(context);
        noDataView.setText(R.string.mx_xlistview_no_data);
        noDataView.setTextColor(Color.GRAY);
        noDataView.setGravity(Gravity.CENTER);
        noDataView.setMinHeight(dp(120));
        noDataView.setVisibility(View.GONE);
        footerView.addView(noDataView);
        // Tapping the footer row loads more, under the same guards as scrolling to it.
        footerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer has to be in place before the adapter, so the list wraps it.
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        super.setAdapter(adapter);
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            // Collapses any open header first, so it does not stay visible.
            setHeaderHeight(0);
        }
        // The pull header is a list row only while pulling is on: a list that can't be pulled
        // hands its owner click positions that index its own rows.
        if (enable != headerInList) {
            if (enable) {
                addHeaderView(headerView, null, false);
            } else {
                removeHeaderView(headerView);
            }
            headerInList = enable;
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        updateFooter();
    }

    /** Whether the server has more items to load; without more, the footer says so. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    /** Shows or hides the "no data" note in the footer. */
    public void setAnaDataViewVisiable(boolean visible) {
        // Independent of the load-more row; both can show at the same time.
        noDataView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        // A null or empty time hides the time line.
        headerTime.setVisibility(time == null || time.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void stopRefresh() {
        // Also resets the header hint and collapses the header; the owner calls this when its
        // refresh ends.
        refreshing = false;
        setHeaderState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        // Child 0 is the load-more row; the no-data view below it is left alone.
        View row = footerView.getChildAt(0);
        row.setVisibility(pullLoadEnabled ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
        // The loading text wins; otherwise, without more data, the footer says there is no more.
        footerHint.setText(loadingMore ? R.string.mx_xlistview_footer_hint_loading
                : hasMore ? R.string.mx_xlistview_footer_hint_normal : R.string.mx_xlistview_footer_hint_no_more);
    }

    private void startLoadMore() {
        // One load at a time: none while refreshing, none when loading is off, and none when there
        // is nothing more. loadingMore stays true until stopLoadMore.
        if (!pullLoadEnabled || loadingMore || refreshing || !hasMore) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, height));
        }
        // Negative heights clamp to 0, so dragging back up past the top closes the header.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private int getHeaderHeight() {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        return params == null ? 0 : params.height;
    }

    private void setHeaderState(int state) {
        headerState = state;
        headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        headerHint.setText(state == STATE_REFRESHING ? R.string.mx_xlistview_header_hint_loading
                : state == STATE_READY ? R.string.mx_xlistview_header_hint_ready : R.string.mx_xlistview_header_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The first event after a reset starts from its own position, so its delta is 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls only while the list shows its top row. Once the header is open, any move
                // resizes it, even an upward one; a closed header needs a downward move to open.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // At density 2 the trigger is 120 px: a 300 px drag grows the header by 166 px
                    // (the cast drops the fraction) and switches the hint to READY.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    setHeaderState(getHeaderHeight() > headerTriggerHeight ? STATE_READY : STATE_NORMAL);
                    if (userScrollListener instanceof OnXScrollListener) {
                        ((OnXScrollListener) userScrollListener).onXScrolling(this);
                    }
                    // Keeps the header row at the top while it grows; returning true stops the
                    // list from also scrolling by the same move.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and clear lastY.
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    // Released past the trigger, the header snaps to trigger height and stays
                    // until stopRefresh; released below it, the header just closes.
                    if (headerState == STATE_READY) {
                        refreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        setHeaderHeight(headerTriggerHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Down events, and moves not used for pulling, go on to the list as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the footer asks for the next page.
        if (pullLoadEnabled && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount includes the header and footer rows, so the first test needs at least
            // one adapter row, and the second holds once the last row is on screen. onScroll fires
            // repeatedly, and the guards in startLoadMore keep this to one call.
            startLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
