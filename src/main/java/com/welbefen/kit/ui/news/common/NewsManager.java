/*
 * Holds the shared state of the news screen: the current news activity, a header view, a
 * domain-name text view and one slot for each of six listener interfaces. Each slot is set and
 * read through plain accessors, so one part of the news code registers a callback here and another
 * part fetches and invokes it. Each setter replaces the earlier listener rather than adding to it,
 * and a getter returns null until something is set. Only switchNetwork calls a listener itself,
 * and getCurrentId reads the signed-in user's current identity from the cache manager.
 */
package com.welbefen.kit.ui.news.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.ui.news.activity.MXNewsActivity;

import unnamed.CacheManager;

/**
 * A plain holder with no synchronization; the accessors store and return the given objects as they
 * are.
 */
public class NewsManager {
    private MXNewsActivity mNewsActivity;

    public MXNewsActivity getmNewsActivity() {
        return mNewsActivity;
    }

    public void setmNewsActivity(MXNewsActivity mNewsActivity) {
        this.mNewsActivity = mNewsActivity;
    }

    private TextView domainNameView;
    private View headerView;
    /**
     * 搜索按钮点击事件
     */
    private OnSearchClickListener searchClickListener;
    /**
     * 新闻图文刷新监听
     */
    private OnNewsRefreshListener RefreshListener;

    /**
     * 新闻图文刷新完毕的回调结果
     */
    private OnNewsRefreshCompleListener refreshCompleListener;
    /**
     * 切换网络的监听
     */
    private NetworkSwitchListener networkSwitchListener;
    /**
     * 首页Back untils
     */
    private HomeScreenBackListener backListener;

    private TitlePositionChangeListener positionChangeListener;
    
    
    public HomeScreenBackListener getBackListener() {
        return backListener;
    }

    public NetworkSwitchListener getNetworkSwitchListener() {
        return networkSwitchListener;
    }

    public void setBackListener(HomeScreenBackListener backListener) {
        this.backListener = backListener;
    }

    public TextView getDomainNameView() {
        return domainNameView;
    }

    public OnNewsRefreshCompleListener getRefreshCompleListener() {
        return refreshCompleListener;
    }

    public void setRefreshCompleListener(OnNewsRefreshCompleListener refreshCompleListener) {
        this.refreshCompleListener = refreshCompleListener;
    }

    public void setNetworkSwitchListener(NetworkSwitchListener networkSwitchListener) {
        this.networkSwitchListener = networkSwitchListener;
    }

    public void setDomainNameView(TextView domainNameView) {
        this.domainNameView = domainNameView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Returns 0 rather than failing when no user is cached or the user has no current identity.
     * ChildFragment puts this value into its cache key, so cached news is kept apart per identity,
     * and every session without an identity shares the key for 0.
     */
    public int getCurrentId() {
        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            return userAccount.getCurrentIdentity().getId();
        } else {
            return 0;
        }
    }

    public OnSearchClickListener getSearchClickListener() {
        return searchClickListener;
    }

    public void setSearchClickListener(OnSearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * 点击搜索的回调监听
     */
    public interface OnSearchClickListener {
        public void onSearchClick();
    }

    public void setRefreshListener(OnNewsRefreshListener RefreshListener) {
        this.RefreshListener = RefreshListener;
    }

    /** 新闻图文刷新监听 */
    public interface OnNewsRefreshListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public OnNewsRefreshListener getRefreshListener() {
        return RefreshListener;
    }

    /**
     * Forwards pos unchanged to the registered network switch listener; with no listener set the
     * call does nothing.
     */
    public void switchNetwork(int pos) {
        if (networkSwitchListener != null) {
            networkSwitchListener.switchNetwork(pos);
        }
    }

    /** 切换网络时的监听 */
    public interface NetworkSwitchListener {
        public void switchNetwork(int pos);
    }

    /**
     * The boolean result of onBack is defined by the implementer; nothing shown here reads it.
     */
    public interface HomeScreenBackListener {
        public boolean onBack(Context context);
    }

    public interface OnNewsRefreshCompleListener {
        public void onRefreshComplete();
    }

	public TitlePositionChangeListener getPositionChangeListener() {
		return positionChangeListener;
	}

	public void setPositionChangeListener(
			TitlePositionChangeListener positionChangeListener) {
		this.positionChangeListener = positionChangeListener;
	}
    /**
     * Registered through setPositionChangeListener; the integer passed to onChange comes from
     * whoever invokes it.
     */
    public interface TitlePositionChangeListener {
        public void onChange(int position);
    }

}
