/*
 * Shows one news category as a pull-to-refresh article list, with an optional carousel banner
 * header and a row of sub-category tabs. When the view is created it draws any cached copy at
 * once, then requests page 0. Pull-to-refresh and tab clicks also request page 0, and scrolling to
 * the end requests the next page. getNewsData routes each answer to parserResult, which replaces
 * the article and carousel lists, or to parseLoadMoreResult, which appends, and each writes the
 * lists back to the cache. Page counters live on the category objects, or on the selected
 * sub-category when one applies.
 */
package com.welbefen.kit.ui.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsArticlesAdapter;
import com.welbefen.kit.ui.news.adapter.NewsSubcateAdapter;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemClickListener;

/**
 * Suppresses the lint check on the argument constructor below. That constructor also keeps its
 * values as arguments, so a fragment the system rebuilds with the empty one gets them back in
 * onCreate.
 */
@SuppressLint("ValidFragment")
public class ChildFragment extends Fragment implements IXListViewListener {

    /**
     * Page size sent with every request; invilidateView also compares the article count with it to
     * decide whether more pages can exist.
     */
    private int limit = 20;
    private String navBarColor = null;
    private int mTitleLineCount = 3;
    private XListView listView;
    private RecyclerView rvTab;
    private MXBannerViewPaper mxBannerViewPaper;//广告图片
    private NewsData newsData;
    /**
     * Scratch list that holds only the latest load-more page before it is appended to
     * articleLists.
     */
    private List<NewsArticles> articlesArrayList = new ArrayList<>();
    private List<NewsArticles> articleLists = new ArrayList<>();
    private List<NewsCarouSal> carouSalLists = new ArrayList<>();
    private List<NewsCategories> subcateList = new ArrayList<>();
    private Context context;
    private int position;
    private NewsArticlesAdapter adapter;
    /**
     * The list the current adapter was built on. setListView compares it by identity with
     * articleLists to choose between notifying the adapter and building a new one.
     */
    private List<NewsArticles> adapterArticles;
    private LinearLayout news_waiting;
    private TextView news_waitting_tips;
    /**
     * Set false when a load-more request starts, and set back to true after a page with data is
     * parsed or when a request fails.
     */
    private boolean loadingMore = true; // 是否可以加载更多，防止滑动到底部不停的请求
    /**
     * All categories of the screen. position indexes into this list, and the page counters kept on
     * its entries carry over from one request to the next.
     */
    private List<NewsCategories> categoryLists;
    private boolean isNetWorkSwitch = false;
    private String requestUrl;
    private String groupId;
    private MXCurrentUser currentUser;
    private NewsSubcateAdapter subcateAdapter;

    public ChildFragment() {
    }

    /**
     * Throws from List.get when position lies outside categoryLists; the null checks in the
     * callers cover only a null entry.
     */
    private NewsCategories getCurrentCategory() {
        return categoryLists.get(position);
    }

    /**
     * Reads the page counter of the selected sub-category. It falls back to the category itself
     * when the category has no sub-categories, no tab adapter exists yet, or the selected index is
     * past the end. For example, with three sub-categories, selection 1 reads the second one's
     * counter and selection 3 reads the parent's.
     */
    private int getCurrentCategoryNumber() {
        NewsCategories category = getCurrentCategory();
        if (null == category) {
            return 0;
        }
        List<NewsCategories> subcate = category.getSubcate();
        if (subcate == null || subcate.isEmpty() || subcateAdapter == null || subcateAdapter.getSelectedPosition() >= subcate.size()) {
            return category.getPageNumber();
        }
        return subcate.get(subcateAdapter.getSelectedPosition()).getPageNumber();
    }

    /**
     * Uses the same fallback as getCurrentCategoryNumber, so the id sent with a request belongs to
     * the same item whose counter is read and later written.
     */
    private String getCurrentCategoryId() {
        NewsCategories category = getCurrentCategory();
        if (category == null) {
            return "";
        }
        List<NewsCategories> subcate = category.getSubcate();
        if (subcate == null || subcate.isEmpty() || subcateAdapter == null || subcateAdapter.getSelectedPosition() >= subcate.size()) {
            return category.getId();
        }
        return subcate.get(subcateAdapter.getSelectedPosition()).getId();
    }

    /**
     * Sends one page request and routes the answer. The list spinners stop first, then callBack
     * runs with a null result, and only after that is a non-empty body parsed: appended when
     * loadMore is set, otherwise replacing the lists and rebinding the view. Because callBack runs
     * before parsing, the caller's page-counter update happens even when the body is empty.
     */
    private void getNewsData(String keyword, final String category, int limit, int pageNumber, final boolean loadMore, final boolean isRefresh, final MXRequestCallBack callBack) {
        NewsHttpUtils.getInstance(context).geteNewsRsult(requestUrl, keyword, category, null, limit, pageNumber, groupId, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                if (isRefresh) {
                    MXLog.e("===kkkkooo==", "cate=" + category + "   " + result);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                if (callBack != null)
                    callBack.onSuccess(null);
                if (!TextUtils.isEmpty(result)) {
                    if (loadMore) {
                        //加载更多
                        parseLoadMoreResult(result);
                    } else {
                        //刷新
                        parserResult(result, isRefresh);
                        setListView(isRefresh);
                    }
                }
            }

            @Override
            public void onFailure(MXError error) {
                KitCommonUtils.showToast(context, error.getMessage() + "", Toast.LENGTH_SHORT);
                loadingMore = true; //加载失败也把flag还原
                listView.stopRefresh();
                listView.stopLoadMore();
                // The waiting panel is hidden here, and invilidateView may show it again with the
                // no-data tip when both held lists are empty.
                news_waiting.setVisibility(View.GONE);
                invilidateView(articleLists, carouSalLists);
                if (callBack != null)
                    callBack.onFailure(null);
            }
        });
    }

    /**
     * Builds the cache key from the login name, the identity id from NewsManager and the tab
     * position; login user1, identity 7 and position 2 give news_data_keyuser1_7_2. currentUser
     * must already be set, and initView sets it before the first read.
     */
    private String getNewsKey() {
        return "news_data_key" + currentUser.getLoginName() + "_" + MXUIEngine.getInstance().getNewsManager().getCurrentId() + "_" + position;
    }

    /**
     * Sets up the list and tab views, then fills the list. After a network switch it goes straight
     * to the server. Otherwise a cached copy that has articles is shown at once, and the request
     * follows.
     */
    private void initView() {
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setRefreshTime(KitCommonUtils.formatCurrentTime(getString(R.string.mx_refresh_format_m_d)));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        rvTab.setLayoutManager(manager);
        subcateAdapter = new NewsSubcateAdapter(subcateList);
        rvTab.setAdapter(subcateAdapter);
        // The selection is stored first so that the page-0 request that follows picks up the newly
        // selected sub-category's id; the tabs are then redrawn to show the selection.
        subcateAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickadapter, View view, int i) {
                subcateAdapter.setSelectedPosition(i);
                refreshData(position, false, false);
                subcateAdapter.notifyDataSetChanged();
            }
        });
        //取出当前帐号的下的信息组信息
        news_waiting.setVisibility(View.VISIBLE);
        // currentUser must be read before getNewsKey is used below.
        currentUser = MXAPI.getInstance(context).currentUser();
        if (isNetWorkSwitch) {
            refreshData(position, false, false);
        } else {
            newsData = (NewsData) KitCommonUtils.readObjectFromCache(getNewsKey());
            if (null != newsData) {
                articleLists = newsData.getArticles();
                carouSalLists = newsData.getCarouselFigures();
                if (null != articleLists && articleLists.size() != 0) {
                    news_waiting.setVisibility(View.GONE);
                    setListView(false);
                }
                // Fresh lists replace the cached ones only after they are bound. The adapter keeps
                // showing the cached items while the request runs, and setListView later sees a
                // different list instance, so it binds a new adapter instead of only notifying the
                // old one.
                articleLists = new ArrayList<>();
                carouSalLists = new ArrayList<>();
                refreshData(position, false, false);
            } else {
                articleLists = new ArrayList<>();
                carouSalLists = new ArrayList<>();
                refreshData(position, false, false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Redraws with change set, so the banner header is rebuilt and an adapter still built on
        // articleLists is only notified.
        setListView(true);
    }

    /**
     * Sets the footer and waiting panel from the article count. With limit 20: 0 articles shows
     * the no-data tip and stops loading more; 12 articles hides the panel but also stops loading
     * more because the page was short; 20 or more keeps loading enabled. The second check then
     * decides the panel: it is shown only when the carousels and the articles are both empty, so a
     * banner with no articles hides it.
     */
    private void invilidateView(List<NewsArticles> articles, List<NewsCarouSal> carouSals) {
        if (articles.size() == 0) { //更多的时候边没有值了就不在请求了
            news_waiting.setVisibility(View.VISIBLE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
            // getResources needs the fragment attached to a host, so the tip text is set only
            // while isAdded is true.
            if (isAdded()) {
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        } else if (articles.size() != 0 && articles.size() < limit) {
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
        } else {
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            listView.setHasMore(true);
        }
        if (carouSals.size() == 0 && articles.size() == 0) {
            news_waiting.setVisibility(View.VISIBLE);
            if (isAdded()) {
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        } else {
            news_waiting.setVisibility(View.GONE);
        }
    }

    /**
     * Parses one appended page. Articles go into the scratch list and then onto articleLists,
     * which the adapter already holds, so a notify is enough to show them. A response without
     * data, or a page with no articles, turns off pull-to-load. Unlike parserResult, this method
     * does not read article_type and leaves the carousel untouched.
     */
    private void parseLoadMoreResult(String result) {
        try {
            JSONObject response = JSON.parseObject(result);
            JSONObject data = response.getJSONObject("data");
            if (null != data && data.size() != 0) {
                if (articlesArrayList.size() != 0) {
                    articlesArrayList.clear();
                }
                JSONArray articles = data.getJSONArray("articles");
                if (articles != null && !articles.isEmpty()) {
                    for (int i = 0; i < articles.size(); i++) {
                        NewsArticles article = new NewsArticles();
                        String content = articles.getJSONObject(i).getString("content");
                        Long created = articles.getJSONObject(i).getLong("created");
                        String id = articles.getJSONObject(i).getString("id");
                        String pic_url = articles.getJSONObject(i).getString("pic_url");
                        int reading = articles.getJSONObject(i).getIntValue("reading");
                        String title = articles.getJSONObject(i).getString("title");
                        String titleUrl = articles.getJSONObject(i).getString("url");
                        JSONArray pic_urls = articles.getJSONObject(i).getJSONArray("pic_urls");
                        List<String> urlLists = new ArrayList<>();
                        if (pic_urls != null && !pic_urls.isEmpty()) {
                            for (int j = 0; j < pic_urls.size(); j++) {
                                String picUrls = pic_urls.getString(j);
                                urlLists.add(picUrls);
                            }
                        }
                        article.setPic_urls(urlLists);
                        article.setContent(content);
                        article.setCreated(created);
                        article.setId(id);
                        article.setPicUrl(pic_url);
                        article.setReading(reading);
                        article.setTitle(title);
                        article.setUrl(titleUrl);
                        if (!TextUtils.isEmpty(articles.getJSONObject(i).getString("author"))) {
                            String author = articles.getJSONObject(i).getString("author");
                            article.setAuthor(author);
                        }
                        if (articles.getJSONObject(i).containsKey("displayTop")) {
                            Boolean displayTop = articles.getJSONObject(i).getBoolean("displayTop");
                            article.setDisplayTop(displayTop);
                        }
                        articlesArrayList.add(article);
                    }
                    articleLists.addAll(articlesArrayList);
                }
                if (articlesArrayList.size() == 0) {
                    listView.setHasMore(false);
                    listView.setPullLoadEnable(false);
                }
                // The merged list is cached, so the next initView for this key draws every article
                // loaded so far.
                adapter.notifyDataSetChanged();
                loadingMore = true;
                NewsData newsData = new NewsData();
                newsData.setArticles(articleLists);
                newsData.setCarouselFigures(carouSalLists);
                newsData.setCategories(categoryLists);
                KitCommonUtils.writeObjectToCache(getNewsKey(), newsData);
            } else {
                listView.setHasMore(false);
                listView.setPullLoadEnable(false);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Replaces the page-0 content. Both lists are cleared in place and refilled, so an adapter
     * already built on these list objects sees the new items after a notify. A response with no
     * data object, or an empty one, leaves both lists as they were and writes no cache. The
     * waiting panel is hidden before parsing, and setListView afterwards decides whether to show
     * it again.
     */
    private void parserResult(String result, boolean isRefresh) {
        news_waiting.setVisibility(View.GONE);
        try {
            JSONObject response = JSON.parseObject(result);
            JSONObject data = response.getJSONObject("data");
            if (null != data && data.size() != 0) {
                if (articleLists.size() != 0) {
                    articleLists.clear();
                }
                if (carouSalLists.size() != 0) {
                    carouSalLists.clear();
                }
                JSONArray articles = data.getJSONArray("articles");
                if (articles != null && !articles.isEmpty()) {
                    for (int i = 0; i < articles.size(); i++) {
                        NewsArticles article = new NewsArticles();
                        String content = articles.getJSONObject(i).getString("content");
                        Long created = articles.getJSONObject(i).getLong("created");
                        String id = articles.getJSONObject(i).getString("id");
                        String pic_url = articles.getJSONObject(i).getString("pic_url");
                        int reading = articles.getJSONObject(i).getIntValue("reading");
                        String title = articles.getJSONObject(i).getString("title");
                        String titleUrl = articles.getJSONObject(i).getString("url");
                        String article_type = articles.getJSONObject(i).getString("article_type");
                        JSONArray pic_urls = articles.getJSONObject(i).getJSONArray("pic_urls");
                        List<String> urlLists = new ArrayList<>();
                        if (pic_urls != null && !pic_urls.isEmpty()) {
                            for (int j = 0; j < pic_urls.size(); j++) {
                                String picUrls = pic_urls.getString(j);
                                urlLists.add(picUrls);
                            }
                        }
                        article.setPic_urls(urlLists);
                        article.setContent(content);
                        article.setCreated(created);
                        article.setId(id);
                        article.setPicUrl(pic_url);
                        article.setReading(reading);
                        article.setTitle(title);
                        article.setUrl(titleUrl);
                        article.setArticle_type(article_type);
                        // author is set only when it is present and non-empty, and displayTop only
                        // when its key exists; otherwise the article keeps the NewsArticles
                        // defaults.
                        if (!TextUtils.isEmpty(articles.getJSONObject(i).getString("author"))) {
                            String author = articles.getJSONObject(i).getString("author");
                            article.setAuthor(author);
                        }
                        if (articles.getJSONObject(i).containsKey("displayTop")) {
                            Boolean displayTop = articles.getJSONObject(i).getBoolean("displayTop");
                            article.setDisplayTop(displayTop);
                        }
                        articleLists.add(article);
                    }
                }
                // Each carousel entry keeps only url, title and pic_url.
                JSONArray carouselFigures = data.getJSONArray("carousel_figures");
                if (carouselFigures != null && carouselFigures.size() != 0) {
                    for (int i = 0; i < carouselFigures.size(); i++) {
                        NewsCarouSal sal = new NewsCarouSal();
                        String url = carouselFigures.getJSONObject(i).getString("url");
                        String titleAd = carouselFigures.getJSONObject(i).getString("title");
                        String picUrlAd = carouselFigures.getJSONObject(i).getString("pic_url");
                        sal.setUrl(url);
                        sal.setTitle(titleAd);
                        sal.setPicUrl(picUrlAd);
                        carouSalLists.add(sal);
                    }
                }
                //首先处理保存
                NewsData newsData = new NewsData();
                newsData.setCategories(categoryLists);
                newsData.setCarouselFigures(carouSalLists);
                newsData.setArticles(articleLists);
                KitCommonUtils.writeObjectToCache(getNewsKey(), newsData);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Does nothing when there are no categories. Load-more asks for the counter plus one and
     * stores that number once the server answers: a counter of 2 requests page 3 and then becomes
     * 3. While a load-more is running, a second one is dropped by the loadingMore gate. Refreshes
     * and first loads ask for page 0, and on success they reset both the parent category's counter
     * and the selected sub-category's.
     */
    private void refreshData(final int position, final boolean loadMore, final boolean isRefresh) {
        if (categoryLists == null || categoryLists.size() == 0) return;
        if (loadMore) {
            if (loadingMore) {
                loadingMore = false;
               final  int pageNumber = getCurrentCategoryNumber() + 1;
                getNewsData(null, String.valueOf(getCurrentCategoryId()), limit, pageNumber, loadMore, isRefresh, new MXRequestCallBack(context) {
                    @Override
                    public void onSuccess(String result) {
                        setCurrentCategoryNumber(pageNumber);
                    }

                    @Override
                    public void onFailure(MXError error) {
                        //do nothing;
                    }
                });
            }
        } else {
            getNewsData(null, String.valueOf(getCurrentCategoryId()), limit, 0, loadMore, isRefresh, new MXRequestCallBack(context) {
                @Override
                public void onSuccess(String result) {
                    // Guards the index before resetting the parent category's counter, which
                    // setCurrentCategoryNumber alone skips when a sub-category is selected.
                    if (categoryLists != null && position < categoryLists.size()) {
                        categoryLists.get(position).setPageNumber(0);
                        setCurrentCategoryNumber(0);
                    }
                }

                @Override
                public void onFailure(MXError error) {
                    //do nothing
                }
            });
        }
    }

    /**
     * Writes the counter to the same item that getCurrentCategoryNumber reads, using the identical
     * fallback rule.
     */
    private void setCurrentCategoryNumber(int pageNumber) {
        NewsCategories category = getCurrentCategory();
        if (null == category) {
            return;
        }
        List<NewsCategories> subcate = category.getSubcate();
        if (subcate == null || subcate.isEmpty() || subcateAdapter == null || subcateAdapter.getSelectedPosition() >= subcate.size()) {
            category.setPageNumber(pageNumber);
        } else {
            subcate.get(subcateAdapter.getSelectedPosition()).setPageNumber(pageNumber);
        }
    }

    /**
     * When change is true and an adapter exists over the current articleLists, the adapter is only
     * notified. Otherwise a new adapter is bound to the current articleLists. Returns early when the fragment was built
     * without a context.
     */
    private void setListView(boolean change) {
        if (context == null) {
            return;
        }
        // The previous banner is removed before a new one is made, so at most one banner header is
        // present, and with no carousels the list is left without one.
        if (listView != null && mxBannerViewPaper != null) {
            listView.removeHeaderView(mxBannerViewPaper);
        }
        if (carouSalLists != null && carouSalLists.size() > 0) {
            mxBannerViewPaper = new MXBannerViewPaper(context, carouSalLists, true);
            mxBannerViewPaper.setNavBarColor(navBarColor);
            listView.addHeaderView(mxBannerViewPaper);
        }
        // Footer and waiting-panel state is set before binding, from the lists about to be shown.
        invilidateView(articleLists, carouSalLists);
        if (change && adapter != null && adapterArticles == articleLists) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NewsArticlesAdapter(context, articleLists, mTitleLineCount);
            adapterArticles = articleLists;
            adapter.setNavBarColor(navBarColor);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Sub-category tabs are filled only once, from the category at position, while subcateList
        // is still empty; later redraws keep the existing tabs.
        if (subcateList.isEmpty() && categoryLists != null && categoryLists.size() > position) {
            NewsCategories category = categoryLists.get(position);
            if (category != null && category.getSubcate() != null && !category.getSubcate().isEmpty()) {
                subcateList.addAll(category.getSubcate());
                subcateAdapter.notifyDataSetChanged();
            }
        }
        if (subcateList.isEmpty()) {
            rvTab.setVisibility(View.GONE);
        } else {
            rvTab.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. All four views are looked up before initView, which uses
        // them.
        View view = inflater.inflate(R.layout.child_fragment, null);
        listView = view.findViewById(R.id.home_list);
        rvTab = view.findViewById(R.id.rvTab);
        news_waiting = view.findViewById(R.id.news_waiting);
        news_waitting_tips = view.findViewById(R.id.news_waitting_tips);
        initView();
        return view;
    }

    @Override
    public void onLoadMore() {
        // Called by the list when it is scrolled to the end; the gate in refreshData keeps
        // load-more to one request at a time.
        refreshData(position, true, false);
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh requests page 0 with isRefresh set, so the redraw only notifies the
        // adapter while it still holds articleLists.
        refreshData(position, false, true);
    }

    /**
     * Keeps the given values both in fields and in the argument bundle. The categories are copied
     * into an ArrayList so the bundle holds a serializable list, while the field keeps the
     * caller's list.
     */
    public ChildFragment(Context context, List<NewsCategories> categories, int i, boolean isNetWorkSwitch, String groupId, String requestUrl, String navBarColor) {
        this.context = context;
        this.position = i;
        this.categoryLists = categories;
        this.isNetWorkSwitch = isNetWorkSwitch;
        this.groupId = groupId;
        this.requestUrl = requestUrl;
        this.navBarColor = navBarColor;
        Bundle args = new Bundle();
        args.putSerializable("categories", categories == null ? null : new ArrayList<>(categories));
        args.putInt("position", i);
        args.putBoolean("isNetWorkSwitch", isNetWorkSwitch);
        args.putString("groupId", groupId);
        args.putString("requestUrl", requestUrl);
        args.putString("navBarColor", navBarColor);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores values only when context is null, which is the case after the empty
        // constructor; a fragment built with the argument constructor keeps its fields. onCreate
        // runs before onCreateView, so initView finds the values in place.
        if (context == null && args != null) {
            context = getContext();
            position = args.getInt("position");
            categoryLists = (List<NewsCategories>) args.getSerializable("categories");
            isNetWorkSwitch = args.getBoolean("isNetWorkSwitch");
            groupId = args.getString("groupId");
            requestUrl = args.getString("requestUrl");
            navBarColor = args.getString("navBarColor");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mxBannerViewPaper != null) {
            // The banner's wheel is turned off while the fragment is paused and turned back on in
            // onResume.
            mxBannerViewPaper.setWheel(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mxBannerViewPaper != null) {
            mxBannerViewPaper.setWheel(true);
        }
    }
}
