/*
 * Live app search screen: each non-blank edit of the input starts a new thread running one shared
 * SearchRunnabel, which queries the local database for the current identity and posts the matches
 * to the main thread, where handleSearchResult fills the list that AppSearchAdapter reads. If the
 * database holds no non-common apps for the identity, the first search instead asks
 * AppCenterService to load all apps and restarts the runnable when that call returns.
 * allAppReadyStatus is shared by the UI thread, the search threads and the service callback.
 * Tapping a result passes an installing check, a one-second debounce and an optional host listener
 * before AppcenterLaunchHelper launches the app.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.AppCenterService;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.ui.appcenter.internal.AppcenterLaunchHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;
import unnamed.ChatDatabase;

public class AppSearchActivity extends BaseActivity {

    private   ImageButton leftBtn = null;
    private   EditText search_input = null;
    private   ListView searchResultListView;
    private   AppSearchAdapter adapter;
    private List<AppInfo> searchResult = new ArrayList<>();
    private long lastTimeClick = 0;
    private ProgressBar loadingView;
    private LinearLayout nodata;
    private int currentUseId;
    private SearchRunnabel searchRunnabel;
    private Thread searchThread;
    /**
     * Takes one of the three constants below: NO_READY means the full app list must be loaded
     * before searching, READYING means that load is in flight, and READY means searches go
     * straight to the database.
     */
    private int allAppReadyStatus = ALL_APP_NO_READY;// 是否首次获取所有应用成功；
    private static final int ALL_APP_NO_READY = 100;
    private static final int ALL_APP_READYING = 101;
    private static final int ALL_APP_READY = 102;
    private ImageView searchInputDelete;
    private LinearLayout default_tips;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mx_app_search_layout);

        // Without a current user and identity onCreate stops here, so no listeners or adapter are
        // attached and typing does nothing.
        UserAccount currentUser =  CacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null) {
            return;
        }
        currentUseId = currentUser.getCurrentIdentity().getId() ;

       // True means the identity's full app list is already stored locally, so searching can start
       // in the READY state without a remote load.
       boolean firstReadAllApp =  ChatDatabase.getInstance(this).hasNonCommonApps(currentUseId) ;
       if(!firstReadAllApp){
           allAppReadyStatus = ALL_APP_NO_READY;
       }else{
           allAppReadyStatus = ALL_APP_READY;
       }

        // This one runnable serves every search; search() only swaps its condition, so a thread
        // reads whatever condition is current when it runs.
        searchRunnabel = new SearchRunnabel(this) ;

        leftBtn = (ImageButton) findViewById(R.id.title_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.mx_loading);
        search_input = (EditText) findViewById(R.id.search_input);
        searchResultListView = (ListView)findViewById(R.id.mx_app_search_result_view) ;
        nodata = findViewById(R.id.nodata);
        default_tips = findViewById(R.id.default_tips);
        search_input.setHint(R.string.mx_app_search_hint);
        searchInputDelete = (ImageView)findViewById(R.id.mx_search_input_delete) ;
        searchInputDelete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                search_input.setText("");
            }
        });
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed first, so input of only spaces counts as empty: the delete icon, results
                // and no-data view are hidden and the default tips return without any search.
                String str = s.toString().trim();
                if (TextUtils.isEmpty(str)) {
                    searchInputDelete.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.GONE);
                    nodata.setVisibility(View.GONE);
                    default_tips.setVisibility(View.VISIBLE);
                } else {
                    searchInputDelete.setVisibility(View.VISIBLE);
                    search(str);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter keeps a reference to searchResult, which handleSearchResult clears and
        // refills in place before notifying; the highlight condition starts empty.
        adapter = new AppSearchAdapter(this,searchResult,"") ;
        searchResultListView.setAdapter(adapter);
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResult, the same list the adapter draws from.
                AppInfo app = searchResult.get(position);
                if(AppcenterLaunchHelper.getInstance().getInstallingApps().contains(app.getApp_id())){
                    return ;
                }
                long currentClickTime = System.currentTimeMillis();
                // Taps less than 1000 ms after the last accepted tap are dropped, and only
                // accepted taps move lastTimeClick: with taps at 5000, 5600 and 6100 ms, the
                // second is ignored and the third is accepted because 6100 - 5000 = 1100.
                if (currentClickTime - lastTimeClick < 1000) {
                    return;
                } else {
                    lastTimeClick = currentClickTime;
                }
                AppCenterManager.OnAppClickListener onAppClickListener = MXUIEngine.getInstance().getAppCenterManager().getAppListener();
                // With no host listener the default install or launch runs; a listener that
                // returns false takes over the tap and stops it.
                boolean continueExc = true;
                if (onAppClickListener != null) {
                    continueExc = onAppClickListener.onClick(AppSearchActivity.this, app.getApp_id());
                }
                if (continueExc) {
                    appInstallOrUpdate(app, view, true, true);
                }
            }
        });

        searchResultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard, so the list isn't covered
                // while scrolling.
                if (search_input != null) {
                    KitCommonUtils.hideKeyboard(AppSearchActivity.this, search_input);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Returns early when there is no row view, when the helper is already loading this app, or
     * when the app's progress text contains a percent sign. Otherwise it shows the spinner and
     * hands the spinner and adapter to the shared launch helper before launching.
     */
    private void appInstallOrUpdate(AppInfo app, View view, boolean needLaunch, boolean isPush) {
        if (view == null) {
            return;
        }
        if(AppcenterLaunchHelper.getInstance().loadingAppContain(app.getApp_id())){
            return ;
        }
        TextView textView = (TextView) view.findViewById(R.id.app_upgrade_progress);
        String progress = app.getProgressText();
        if ((!TextUtils.isEmpty(progress) && progress.contains("%"))) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        AppcenterLaunchHelper.getInstance().setLoadingView(loadingView);
        AppcenterLaunchHelper.getInstance().setAdapter(adapter);
        AppcenterLaunchHelper.getInstance().launch(AppSearchActivity.this, app, needLaunch,isPush);
    }


    /**
     * Runs on a worker thread and reads the activity's allAppReadyStatus to decide between loading
     * all apps and querying the database.
     */
    class SearchRunnabel implements Runnable {
        String condition;
        Context context;

        public SearchRunnabel(Context context,String condition) {
            this.condition = condition;
            this.context = context;
        }

        public SearchRunnabel(Context context) {
            this.context = context;
        }
        @Override
        public void run() {
            // READYING matches no case, so a search started while the load is in flight does
            // nothing; the callback in startReadyAllApps runs the runnable again with the latest
            // condition.
            switch (allAppReadyStatus) {
                case ALL_APP_NO_READY:
                    startReadyAllApps();
                    break;
                case ALL_APP_READY:
                    UserAccount currentUser =  CacheManager.getInstance().getCurrentUser();
                    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
                        return;
                    }

                    // The database query runs off the main thread; only the view update is posted
                    // to the main looper, because handleSearchResult touches views.
                    List<AppInfo> results =  ChatDatabase.getInstance(context).searchApps(currentUser.getCurrentIdentity().getId(),condition) ;
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override public void run() {
                            // condition is read from the runnable's field when this posted task
                            // runs, not when the query ran.
                            handleSearchResult(results, condition);
                        }
                    });
                    break;
            }
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }

    /**
     * Runs on the main thread. It hides the spinner and empties the shared list; a null or empty
     * result shows the no-data view, and otherwise the list is refilled and the adapter gets the
     * condition for highlighting before it is notified.
     */
    private void handleSearchResult(List<AppInfo> results, String condition) {
        loadingView.setVisibility(View.GONE);
        searchResult.clear();
        if(results == null || results.size() == 0){
            searchResultListView.setVisibility(View.GONE);
            default_tips.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }else{
            searchResult.addAll(results) ;
            searchResultListView.setVisibility(View.VISIBLE);
            default_tips.setVisibility(View.GONE);
            nodata.setVisibility(View.GONE);
            adapter.setCondition(condition);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a null runnable gets a new instance; otherwise the existing one takes the new
     * condition. Each call starts its own thread, and searchThread keeps only the latest one.
     */
    private void search(String condition) {
        if(searchRunnabel == null){
            searchRunnabel = new SearchRunnabel(this,condition) ;
        }else{
           searchRunnabel.setCondition(condition);
        }
        loadingView.setVisibility(View.VISIBLE);

        searchThread = new Thread(searchRunnabel);
        searchThread.start();
    }


    /**
     * Sets READYING before the remote call so that search threads started meanwhile skip their
     * work. Success and failure both set READY and start a new search thread, so after a failure
     * the search runs on whatever data is stored locally.
     */
    private  void startReadyAllApps(){
        allAppReadyStatus = ALL_APP_READYING;
        AppCenterService appCenterService = new AppCenterService() ;
        appCenterService.loadAllApps(new ServiceCallback(this){
            @Override public void failure(MXError mxError) {
                super.failure(mxError);
                allAppReadyStatus = ALL_APP_READY;
                new Thread(searchRunnabel).start();
            }

            @Override public void success(Object o) {
                super.success(o);
                allAppReadyStatus = ALL_APP_READY;
                new Thread(searchRunnabel).start();
            }
        });
    }

}
